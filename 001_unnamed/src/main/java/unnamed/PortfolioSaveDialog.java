/*
 * Asks for the name of the portfolio the assets are saved into, plus an optional quantity, and
 * lists the keys from AssetCatalog.getOrphanKeys as suggestions. Choosing a list entry copies it
 * into the name field. OK or Enter requires a non-blank name and reads the quantity only when its
 * field has text. It asks before replacing a name that AssetCatalog.getGroup already returns, then
 * sets confirmed and hides the modal dialog; Cancel or Escape only hides it. The caller reads
 * confirmed, name and quantity directly once setVisible(true) returns.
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
 * Captura o nome e a quantidade (opcional) do portfólio
 * que está sendo salvo.
 */
final class PortfolioSaveDialog extends AutoSizeDialog 
implements ActionListener, WindowListener, ListSelectionListener
{
	private Color background = new Color(230, 230, 230);
	
	/**
	 * Left false by Cancel, Escape and a declined overwrite, so callers must check it before using
	 * name and quantity.
	 */
	boolean confirmed = false;
	private boolean firstTime = true;
	
	private JList portfolioList;
	private JTextField nameField;
	private JTextField quantityField;
	private JScrollPane listScroll;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Assigned before the overwrite prompt, so it can hold a name even when confirmed stays false.
	 */
	String name = "";
	/**
	 * -1 means no quantity: it stays -1 while the field is blank, and -1 is also the fallback
	 * passed to UiUtils.readIntOr.
	 */
	int quantity = -1;
	
	PortfolioSaveDialog(Window window) {
		super(window);
		this.setModal(true);
		this.setLayout(null);
		this.setSize(467, 386);
		this.setResizable(false);
		this.addWindowListener(this);
		this.getContentPane().setBackground(this.background);
		this.setTitle("Salvar ativos localizados em portfólio");
		// The "ESC" and "ENTER" commands let actionPerformed tell the two keys apart, since both
		// arrive with the root pane as source.
		this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.nameField = new JTextField();
		this.quantityField = new JTextField();
		this.quantityField.addKeyListener(new TextInputFilter(3, false));
		this.portfolioList = new JList();
		this.portfolioList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.portfolioList.setModel(new DefaultListModel());
		this.portfolioList.addListSelectionListener(this);
		final JLabel name = new JLabel("Nome do portfólio");
		final JLabel qtde = new JLabel("Qtde. (opcional)");
		this.listScroll = new JScrollPane(this.portfolioList);
		final TextInputFilter symbolFilter; (symbolFilter = new TextInputFilter(50)).upperCase = true; this.nameField.addKeyListener(symbolFilter);
		name.setBounds(14, 12, 321, 14);
		this.nameField.setBounds(14, 27, 321, 20);
		qtde.setBounds(347, 12, 100, 14);
		this.quantityField.setBounds(347, 27, 100, 20);
		// These 433x242 bounds serve only to size the scroll pane placed at (14, 59).
		this.portfolioList.setBounds(0, 0, 433, 242); 
		this.listScroll.setBounds(14, 59, this.portfolioList.getWidth(), this.portfolioList.getHeight());
		(this.okButton = new JButton("OK")).addActionListener(this);
		this.okButton.setBounds(373, 317, 75, 24);
		(this.cancelButton = new JButton("Cancelar")).addActionListener(this);
		this.cancelButton.setBounds(286, 317, 75, 24);
		this.add(name);
		this.add(this.nameField);
		this.add(qtde);
		this.add(this.quantityField);
		this.add(this.listScroll);
		this.add(this.cancelButton);
		this.add(this.okButton);
		this.refreshPortfolioList();
		final Rectangle bounds = this.getBounds();
		final Dimension dimension = this.getToolkit().getScreenSize();
		this.setLocation((dimension.width - bounds.width) / 2, (dimension.height - bounds.height) / 2);
		UiUtils.applyFonts((Container) this);
	}
	
	/**
	 * Atualiza a lista de portfólios.
	 */
	private void refreshPortfolioList() {
		// Clears and refills the model each time; a null or empty result leaves the list empty.
		final DefaultListModel model; (model = (DefaultListModel)this.portfolioList.getModel()).clear();
		final ArrayList orphans;
		// The list shows only the keys from AssetCatalog.getOrphanKeys. The overwrite check in
		// actionPerformed uses getGroup instead.
		if((orphans = AssetCatalog.getOrphanKeys()) != null && orphans.size() > 0) {
			for (int i = 0; i < orphans.size(); i++) {
				model.addElement(orphans.get(i));
			}
			orphans.clear();
		}
		// Starts with nothing selected, so valueChanged leaves the name field empty.
		this.portfolioList.setSelectedIndex(-1);
	}
	
	@Override
	public final void valueChanged(final ListSelectionEvent event) {
		// Index -1 arrives when the selection is cleared and is ignored, so typed text is kept.
		if (this.portfolioList.getSelectedIndex() >= 0) {
			this.nameField.setText(this.portfolioList.getSelectedValue().toString());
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
			if (!UiUtils.requireText(this, this.nameField,  "É necessário especificar o nome do portfólio.")) {
				return;
			}
			this.name = this.nameField.getText().trim();
			// A blank quantity field leaves quantity as it was, which is -1 on the first attempt.
			if (this.quantityField.getText() != null && this.quantityField.getText().trim().length() > 0) {
				this.quantity = UiUtils.readIntOr(this.quantityField, -1);
			}
			if (AssetCatalog.getGroup(this.name) != null) {
				// Closing the prompt returns -1, which is not 1 and is treated as a refusal; "Sim"
				// is preselected.
				final Object [] options = { "Não" , "Sim" };
				// índice 1 corresponde à opção "Sim"
				if (JOptionPane.showOptionDialog(this,  "Este portfólio já existe, deseja substituir ?",
						"Atenção", JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE, null, options, options[1]) != 1) {
					this.nameField.requestFocus(); 
					return;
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
		// Runs once, so later activations, such as after the overwrite prompt closes, do not pull
		// focus back to the name field.
		if (this.firstTime) {
			this.firstTime = false;
			this.nameField.requestFocus();
		}
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {}

}
