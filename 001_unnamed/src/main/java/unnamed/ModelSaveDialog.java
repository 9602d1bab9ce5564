/*
 * Asks for the name under which the current chart is saved as a model, and lists the names from
 * DataStore2.keys() as choices. Picking a list entry copies it into the name field. OK or Enter
 * checks that the name is not blank and asks before overwriting a name that DataStore2.get already
 * finds; it then sets confirmed and hides the modal dialog. Cancel or Escape hides it with
 * confirmed left false. The caller reads getResult and getModelName once setVisible(true) returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Solicita do usuário o nome do modelo que será salvo.
 * 
 * @see DataStore2#get(String)
 */
final class ModelSaveDialog  extends AutoSizeDialog
implements ActionListener, WindowListener, ListSelectionListener
{
	private Color background = new Color(230, 230, 230);
	
	
	private boolean confirmed = false;
	/**
	 * Limits the focus request in windowActivated to the first activation, so reactivating the
	 * dialog after the overwrite prompt or a switch to another window does not move focus.
	 */
	private boolean firstTime = true;
	
	private JList modelList;
	private JTextField nameField;
	private JScrollPane listScroll;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Stays empty until OK or Enter passes the blank check. After that it keeps its value even if
	 * the overwrite is declined, so read it only when getResult is true.
	 */
	private String name = "";
	
	ModelSaveDialog(Window window) {
		super(window);
		this.setModal(true);
		this.setLayout(null);
		this.setSize(467, 386);
		this.setResizable(false);
		this.addWindowListener(this);
		this.getContentPane().setBackground(this.background);
		this.setTitle("Salvar gráfico atual como modelo");
		// The "ESC" and "ENTER" commands let actionPerformed tell the two keys apart, since both
		// arrive with the root pane as source.
		this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.nameField = new JTextField();
		this.modelList = new JList();
		this.modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.modelList.setModel(new DefaultListModel());
		this.modelList.addListSelectionListener(this);
		final JLabel name = new JLabel("Nome");
		this.listScroll = new JScrollPane(this.modelList);
		final TextInputFilter nameFilter; (nameFilter = new TextInputFilter(50)).upperCase = true; this.nameField.addKeyListener(nameFilter);
		name.setBounds(14, 12, 180, 14);
		this.nameField.setBounds(14, 27, 433, 20);
		// The list's bounds serve only to size the scroll pane, which copies its 433x242.
		this.modelList.setBounds(0, 0, 433, 242); 
		this.listScroll.setBounds(14, 59, this.modelList.getWidth(), this.modelList.getHeight());
		(this.okButton = new JButton("OK")).addActionListener(this);
		this.okButton.setBounds(373, 317, 75, 24);
		(this.cancelButton = new JButton("Cancelar")).addActionListener(this);
		this.cancelButton.setBounds(286, 317, 75, 24);
		this.add(name);
		this.add(this.nameField);
		this.add(this.listScroll);
		this.add(this.cancelButton);
		this.add(this.okButton);
		this.refreshModelList();
		final Rectangle bounds = this.getBounds();
		final Dimension dimension = this.getToolkit().getScreenSize();
		this.setLocation((dimension.width - bounds.width) / 2, (dimension.height - bounds.height) / 2);
		UiUtils.applyFonts((Container) this);
	}
	
	/** Indica se uma escolha válida foi feita.	 **/
	final boolean getResult() {
		return this.confirmed;
	}
	
	/** Indica o nome do modelo. **/
	final String getModelName() {
		return this.name;
	}
	
	/**
	 * Atualiza a lista de modelos disponíveis.
	 * @see DataStore2#keys()
	 */
	private void refreshModelList() {
		// Rebuilds the model from scratch; a null or empty key list leaves the list empty.
		final DefaultListModel model; (model = (DefaultListModel)this.modelList.getModel()).clear();
		final ArrayList keys;
		if((keys = DataStore2.keys()) != null && keys.size() > 0) {
			for (int i = 0; i < keys.size(); i++) {
				model.addElement(keys.get(i));
			}
			keys.clear();
		}
		// No entry starts selected, so valueChanged does not fill the name field.
		this.modelList.setSelectedIndex(-1);
	}
	
	@Override
	public final void valueChanged(final ListSelectionEvent event) {
		// Clearing the selection fires with index -1, which is skipped so the field keeps what the
		// user typed.
		if (this.modelList.getSelectedIndex() >= 0) {
			this.nameField.setText(this.modelList.getSelectedValue().toString());
			this.nameField.requestFocus();
		}
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		final Object source = event.getSource();
		final String action = event.getActionCommand();
		if (source.equals(this.cancelButton) || (source.equals(this.getRootPane()) && action.equals("ESC"))) {
			this.setVisible(false); return;
		}
		if (source.equals(this.okButton) || (source.equals(this.getRootPane()) && action.equals("ENTER"))) {
			if (!UiUtils.requireText(this, this.nameField,  "É necessário especificar o nome do modelo.")) {
				return;
			}
			this.name = this.nameField.getText().trim();
			if (DataStore2.get(this.name) != null) {
				final Object [] options = { "Não" , "Sim" };
				// índice 1 corresponde à opção "Sim"
				if (JOptionPane.showOptionDialog(this,  "Este modelo já existe, deseja substituir ?",
						"Atenção", JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE, null, options, options[1]) != 1) {
					this.nameField.requestFocus(); return;
				}
			}
			this.confirmed = true;
			this.setVisible(false);
		}
	}

	@Override
	public final void windowOpened(WindowEvent e) {	}
	@Override
	public final void windowClosed(WindowEvent e) {}
	@Override
	public final void windowClosing(WindowEvent e) {}

	@Override
	public final void windowIconified(WindowEvent e) {}

	@Override
	public final void windowDeactivated(WindowEvent e) {}

	@Override
	public final void windowActivated(WindowEvent e) {
		if (this.firstTime) {
			this.firstTime = false;
			this.nameField.requestFocus();
		}
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {}
}
