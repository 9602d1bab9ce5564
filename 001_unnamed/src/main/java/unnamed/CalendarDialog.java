/*
 * Shows a modal, fixed-size date picker and reports the chosen date to a ChangeListener.
 * Construction builds and embeds a DatePicker, removes its text field and icon so only the
 * calendar popup is shown, and registers the dialog as the picker's action listener. When the
 * picker fires, actionPerformed hides the dialog and sets confirmed. Unless the command is
 * "Close", it also passes the picker's selected date to the listener as the event's source. Escape
 * on the root pane hides and disposes the dialog.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Exibe um calendário para o usuário selecionar uma data e
 * retorna em um evento de mudança de estado (caso selecionada
 * uma data válida).
 * 
 * @see ChangeEvent
 * @see Calendar
 * @see DatePicker
 */
final class CalendarDialog extends AutoSizeDialog implements ActionListener
{
	/**
	 * Set whenever the picker fires an action, including a "Close" command that notifies no
	 * listener; Escape leaves it false.
	 */
	boolean confirmed = false;
	private Calendar initialDate = null;
	
	DatePicker calendarPanel;
	private ChangeListener listener;
	
	CalendarDialog(Window owner, ChangeListener listener) {
		super(owner);
		this.listener = listener;
		this.init();
	}
	
	CalendarDialog(Window owner, ChangeListener listener, Calendar initialDate) {
		super(owner);
		this.listener = listener;
		this.initialDate = initialDate;
		this.init();
	}
	
	private void init() {
		setModal(true);
		setLayout(null);
		setSize(202, 222);
		setResizable(false);
		setTitle("Selecionar data");
		this.getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		UiUtils.setAppIcons(this);
		calendarPanel = new DatePicker();
		if (initialDate != null) {
			calendarPanel.setSelectedDate(initialDate);
		}
		calendarPanel.embedded = true;
		calendarPanel.remove(calendarPanel.iconLabel);
		calendarPanel.remove(calendarPanel.textField);
		// Without an initial date the picker starts on the current date. The view date is a clone,
		// so paging through months does not move the selection.
		if (calendarPanel.selectedDate == null) {
			calendarPanel.selectedDate = GregorianCalendar.getInstance();
		}
		calendarPanel.viewDate = (Calendar) calendarPanel.selectedDate.clone();
		calendarPanel.setViewMode(0);
		calendarPanel.add(calendarPanel.popup);
		calendarPanel.popup.setBounds(0, 0, calendarPanel.getWidth(), calendarPanel.getHeight());
		calendarPanel.addActionListener(this);
		calendarPanel.setBounds(0, 0, getWidth(), getHeight());
		add(calendarPanel);
		final Rectangle bounds = getBounds();
		final Dimension dimension = getToolkit().getScreenSize();
		// Centres the dialog on screen: a 1920x1080 screen and the 202x222 size give (859, 429).
		setLocation((dimension.width - bounds.width) / 2, (dimension.height - bounds.height) / 2);
		UiUtils.applyFonts((Container) this);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(getRootPane())) {
			setVisible(false); this.dispose();
			return;
		}
		if (event.getSource().equals(calendarPanel)) {
			confirmed = true;
			setVisible(false);
			String command = event.getActionCommand();
			if (command == null || !command.equals("Close")) {
				if (this.listener != null) {
					this.listener.stateChanged(new ChangeEvent(calendarPanel.getSelectedDate()));
				}
			}
		}
	}
}
