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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Dialog to change a quantity
 */
final class QuantityDialog extends AutoSizeDialog implements ActionListener, WindowListener {

	
	private Color background = new Color(230, 230, 230);
	/**
	 * This is true only after a positive quantity is accepted. Cancel, ESC and closing the window
	 * leave it false and leave quantity at its initial value.
	 */
	boolean confirmed = false;
	
	private JTextField quantityField;
	
	private JButton okButton;
	private JButton cancelButton;
	private boolean firstTime = true;
	
	/**
	 * Holds -1 until the constructor stores qntdade. After a confirmed OK it holds the parsed
	 * value, always 1 or more.
	 */
	int quantity = -1;
	
	QuantityDialog(Window parent,int qntdade) {
		
		super(parent);
		
		quantity = qntdade;
		
		this.setModal(true);
		// With a null layout, every component needs explicit setBounds below. The fixed 234x134
		// size is chosen to fit those bounds.
		this.setLayout(null);
		this.setSize(234, 134);
		this.setResizable(false);
		this.addWindowListener(this);
		this.setTitle("Alterar quantidade");

		// set background
		this.getContentPane().setBackground(background);
		
		// set ESC and ENTER hotkeys
		this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// component to enter the quantity
		JLabel quantityLabel = new JLabel("Quantidade");
		quantityField = new JTextField();
		TextInputFilter qtt = new TextInputFilter(8, false);
		quantityField.addKeyListener(qtt);
		
		// components to confirm or cancel the operation
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancelar");
		cancelButton.addActionListener(this);
			
		// positioning components
		quantityLabel.setBounds(14, 12, 200, 14);
		quantityField.setBounds(14, 27, 200, 20);

		okButton.setBounds(140, 64, 75, 24);
		// Cancel sits left of OK on the same row: x 53–128 and 140–215.
		cancelButton.setBounds(53, 64, 75, 24);
			
		// add components to panel
		this.add(quantityLabel);
		this.add(quantityField);
		this.add(cancelButton);
		this.add(okButton);
			
		// Pre-filling the field with the current quantity lets OK without edits keep it, provided
		// it is positive.
		quantityField.setText(String.format("%d", quantity));
		

		// set the dialog in the center of the screen
		Rectangle bounds = this.getBounds();
		Dimension screen = getToolkit().getScreenSize();
		// For example, on a 1920-wide screen a 234-wide dialog gets x = (1920-234)/2 = 843.
		setLocation((screen.width-bounds.width)/2,(screen.height-bounds.height)/2);

		// set fonts
		UiUtils.applyFonts((Container) this);
		
	}

	@Override public final void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		final String command = e.getActionCommand();
		// Root-pane key bindings arrive with the root pane as source and "ESC" or "ENTER" as the
		// command.
		if(source.equals(cancelButton) || (source.equals(getRootPane()) && command.equals("ESC"))) {
			// when the cancel button is clicked, close the dialog
			setVisible(false);
		} 
		else if(source.equals(okButton) || (source.equals(getRootPane()) && command.equals("ENTER"))) {
			// when the OK button is clicked, if everything is ok, close the dialog
			if(!UiUtils.requireText(this, quantityField,
					"\u00c9 necess\u00e1rio especificar a quantidade.")) return;
				int q = Integer.parseInt(quantityField.getText());
				
				// Zero and negative values are rejected. The dialog stays open with focus back in
				// the field.
				if( q <= 0) {
					JOptionPane.showMessageDialog(this, "A quantidade n\u00e3o pode ser menor que 1.", "Aten\u00e7\u00e3o", JOptionPane.INFORMATION_MESSAGE);
					quantityField.requestFocus();
					return;
				}
			
			this.quantity = q;
			confirmed = true;
			
			setVisible(false);
		}
		
	}

	@Override public final void windowActivated(WindowEvent e) {
		// when the window gets focus, if it's the first time, set focus to the quantity field
		if(firstTime) {
			firstTime = false;
			quantityField.requestFocus();
		}
	}

	@Override public final void windowClosed(WindowEvent e) {}
	@Override public final void windowClosing(WindowEvent e) {}
	@Override public final void windowDeactivated(WindowEvent e) {}
	@Override public final void windowDeiconified(WindowEvent e) {}
	@Override public final void windowIconified(WindowEvent e) {}
	@Override public final void windowOpened(WindowEvent e) {}
	
}
