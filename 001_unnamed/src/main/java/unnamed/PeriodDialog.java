/*
 * Lets the user enter an optional start and end date, typing them or picking them from a calendar
 * dialog opened by the icon beside each field. The constructor fills the fields from the given
 * Calendar values. OK or Enter parses both fields into startDate and endDate and sets confirmed
 * only when both are valid and in order. An empty field yields null for that end, and the clear
 * button empties both fields and dates without closing the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class PeriodDialog extends AutoSizeDialog implements ActionListener, MouseListener, WindowListener{
	private Color backgroundColor = new Color(230,230,230);
	/**
	 * Hand cursor shared by both calendar icon labels.
	 */
	private final Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Set only by a successful OK or Enter.
	 */
	boolean confirmed = false;
	private boolean firstTime = true;
	/**
	 * Inputs and results, where null means no bound on that side; a confirmed calendar pick writes
	 * here at once, before OK.
	 */
	Calendar startDate = null, endDate = null;
	private JTextField startField, endField;
	private JLabel startIconLabel, endIconLabel;
	private JButton okButton, cancelButton, clearButton;
	
	PeriodDialog(Window owner, Calendar startDate, Calendar endDate){
		super(owner);
		this.startDate = startDate;
		this.endDate = endDate;
		int width = 282, height = 125;
		setModal(true);
		setLayout(null);
		setSize(width, height);
		setResizable(false);
		addWindowListener(this);
		setTitle("Selecionar período");
		getContentPane().setBackground(backgroundColor);
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
		getRootPane().registerKeyboardAction(this,"ESC",k,JComponent.WHEN_IN_FOCUSED_WINDOW);
		k = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
		getRootPane().registerKeyboardAction(this,"ENTER",k,JComponent.WHEN_IN_FOCUSED_WINDOW);
		JLabel lbl1 = new JLabel("Data inicial");
		JLabel lbl2 = new JLabel("Data final");
		startField = new JTextField();
		endField = new JTextField();
		// Each field gets its own filter instance rather than sharing one.
		TextInputFilter filter = new TextInputFilter(10,false);
		TextInputFilter filter2 = new TextInputFilter(10,false);
		startField.addKeyListener(filter);
		endField.addKeyListener(filter2);
		
		lbl1.setBounds(14,12,99,14);
		startField.setBounds(14,27,99,20);
		lbl2.setBounds(145,12,99,14);
		endField.setBounds(145,27,99,20);
		ImageIcon icon = new ImageIcon(PngImageBank.CALENDAR_ICON);
		startIconLabel = new JLabel(icon);
		startIconLabel.setBounds(113,27,20,20);
		startIconLabel.setToolTipText("Selecionar data");
		startIconLabel.addMouseListener(this);
		startIconLabel.setCursor(cursor);
		endIconLabel = new JLabel(icon);
		endIconLabel.setBounds(244,27,20,20);
		endIconLabel.setToolTipText("Selecionar data");
		endIconLabel.addMouseListener(this);
		endIconLabel.setCursor(cursor);
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setBounds(188,60,75,24);
		cancelButton = new JButton("Cancelar");
		cancelButton.addActionListener(this);
		cancelButton.setBounds(101,60,75,24);
		clearButton = new JButton("Limpar");
		clearButton.addActionListener(this);
		clearButton.setBounds(13,60,76,24);
		
	    add(lbl1);
		add(startField);
		add(startIconLabel);
		add(lbl2);
		add(endField);
		add(endIconLabel);
		add(clearButton);
		add(cancelButton);
		add(okButton);
		
		// Centering reads the size set above; on a 1920x1080 screen the 282x125 dialog lands at
		// (819, 477).
		Rectangle r = getBounds();
		Dimension d = getToolkit().getScreenSize();
		this.setLocation((d.width-r.width)/2,(d.height-r.height)/2);
		UiUtils.applyFonts(this);
		// Formatted dates are trimmed of surrounding whitespace before display.
		if(startDate != null) startField.setText(UiUtils.formatDateOnly(startDate).trim());
		if(endDate != null) endField.setText(UiUtils.formatDateOnly(endDate).trim());
    }
	
	
	/**
	 * Escape or cancel hides the dialog with confirmed false; OK or Enter validates; clear resets
	 * without closing.
	 */
	public final void actionPerformed(ActionEvent e){
	  Object o = e.getSource();
	  String cmd = e.getActionCommand();
	  if(o.equals(cancelButton) || (o.equals(getRootPane()) && cmd.equals("ESC"))){
	     this.setVisible(false);
	     return;
	  }
	  if(o.equals(okButton) || (o.equals(getRootPane()) && cmd.equals("ENTER"))){
	    String date1 = startField.getText();
	    String date2 = endField.getText();
	    // An empty field clears that date to null rather than keeping the earlier value, and a
	    // non-empty one must pass UiUtils.isValidDate before it is parsed. The first invalid field
	    // stops processing with a warning and focus on it.
	    if((date1 != null) && (date1.length() > 0)){
	      if(!UiUtils.isValidDate(date1)){
	    	UiUtils.showWarning(this,"Data inicial inválida (dd/mm/aaaa).");
	    	startField.requestFocus();
	    	return;
	      }else startDate = UiUtils.parseDate(date1);
	    }else startDate = null;
	    if((date2 != null) && (date2.length() > 0)){
	      if(!UiUtils.isValidDate(date2)){
	    	UiUtils.showWarning(this,"Data final inválida (dd/mm/aaaa).");
	    	endField.requestFocus();
	    	return;
	      }else endDate = UiUtils.parseDate(date2);
	    }else endDate = null;		
	    // Order is checked only when both ends are set: a start later than the end gives a
	    // positive compareTo and is rejected, while equal dates give 0 and pass. Both fields were
	    // already assigned above, so a rejected pair stays in startDate and endDate while the
	    // dialog remains open.
	    if((startDate != null) && (endDate != null) && (startDate.compareTo(endDate) > 0)){
	  	  UiUtils.showWarning(this,"A data inicial não pode ser maior que a data final.");
	  	  startField.requestFocus();
	  	  return;
	    }
	    confirmed = true;
	    this.setVisible(false);
	    return;
	  }
	  // Clear leaves the dialog open and confirmed unchanged.
	  if(o.equals(clearButton)){
		 startField.setText("");
		 endField.setText("");
		 startDate = null;
		 endDate = null;
	  }
	}
	
	public final void windowActivated(java.awt.event.WindowEvent e) {
	    if(firstTime){
			okButton.requestFocus();
			firstTime = false;
	    }
	}
	
	public final void windowOpened(java.awt.event.WindowEvent e) {}
	public final void windowClosed(java.awt.event.WindowEvent e) {}
	public final void windowClosing(java.awt.event.WindowEvent e) {}
	public final void windowIconified(java.awt.event.WindowEvent e) {}
	public final void windowDeactivated(java.awt.event.WindowEvent e) {}
	public final void windowDeiconified(java.awt.event.WindowEvent e) {}
	
	/**
	 * Opens a modal CalendarDialog seeded with the clicked side's current date. When it is
	 * confirmed, the picked date replaces startDate or endDate at once and is written into the
	 * field; a null pick clears the date but leaves the field text as it was. No order check
	 * happens here; OK performs it.
	 */
	public final void mouseClicked(MouseEvent e) {
   	  if(e.getSource().equals(startIconLabel)){
 	    CalendarDialog cd = new CalendarDialog(this,null,startDate);
      	cd.setVisible(true);
        if(cd.confirmed){
      	  startDate = cd.calendarPanel.getSelectedDate();
      	  if(startDate != null)
      	  	startField.setText(UiUtils.formatDateOnly(startDate).trim());
        }
      }else if(e.getSource().equals(endIconLabel)){
   	    CalendarDialog cd = new CalendarDialog(this,null,endDate);
      	cd.setVisible(true);
        if(cd.confirmed){
      	  endDate = cd.calendarPanel.getSelectedDate();
      	  if(endDate != null)
      		endField.setText(UiUtils.formatDateOnly(endDate).trim());
        }
      }
	}
		
	public final void mouseExited(MouseEvent e) {}
	public final void mouseEntered(MouseEvent e) {}
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {}
}
