/*
 * Shows a modal password prompt that works in one of two modes chosen at construction. In
 * protected mode it compares the typed text with the stored password and sets accepted to true
 * only on a match. Otherwise it lets the user enter a new password, and a blank entry turns the
 * password off. Because the dialog is modal, a caller's setVisible(true) returns only after
 * actionPerformed hides it, and the caller then reads accepted and password. windowActivated picks
 * the initial focus once.
 */
package unnamed;

import java.awt.Color;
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class PasswordDialog extends AutoSizeDialog implements ActionListener, WindowListener {
	private Color backgroundColor = new Color(230,230,230);
	private boolean protectedMode = false;
	/**
	 * Starts false and is left as is by Cancel or Escape, so a fresh dialog that is dismissed
	 * reports not accepted.
	 */
	boolean accepted = false;
	private boolean firstTime = true;
	/**
	 * In protected mode this is the value to match; in define mode OK replaces it with the trimmed
	 * entry, which may be empty.
	 */
	String password;
	private JTextField newPasswordField;
	private JPasswordField passwordInput;
	private JButton okButton, cancelButton;
	
	PasswordDialog(Window parent, String pwd, boolean mode){
		super(parent);
		password = pwd;
		protectedMode = mode;
		setModal(true);
		setLayout(null);
		setSize(259,135);
		setResizable(false);
		addWindowListener(this);
		getContentPane().setBackground(backgroundColor);
		// Escape and Enter are bound on the root pane, so those events arrive with the root pane
		// as source and "ESC" or "ENTER" as the command; actionPerformed checks for these
		// alongside the buttons.
		getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JLabel infoLabel;
		TextInputFilter tif = new TextInputFilter(20);
		
		if(protectedMode){
			setTitle("Setup protegido");
			infoLabel = new JLabel("Entre com a senha de acesso");
			passwordInput = new JPasswordField();
			passwordInput.addKeyListener(tif);
			passwordInput.setBounds(14,27,225,20);
		}
		else{
			setTitle("Definir Senha");
			infoLabel = new JLabel("Senha de acesso para este Setup");
			newPasswordField = new JTextField();
			newPasswordField.addKeyListener(tif);
			newPasswordField.setBounds(14,27,225,20);
			
			// Prefills the current password so that pressing OK without editing keeps it.
			if(password != null && password.length() > 0)
				newPasswordField.setText(password);
		}
		infoLabel.setBounds(14,12,200,14);
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setBounds(165,65,75,24);
		
		cancelButton = new JButton("Cancelar");
		cancelButton.addActionListener(this);
		cancelButton.setBounds(78,65,75,24);

		add(infoLabel);
		if(protectedMode)
			add(passwordInput);
		else
			add(newPasswordField);
		add(cancelButton);
		add(okButton);
		
		Rectangle rectf = this.getBounds();
		Dimension ss = this.getToolkit().getScreenSize();
		// Centers the dialog on the screen using the size fixed above; for example, a 1920x1080
		// screen gives (830, 472).
		setLocation((ss.width-rectf.width)/2,(ss.height-rectf.height)/2); 
		
		UiUtils.applyFonts(this);
	}
	public final void actionPerformed(ActionEvent e){
		Object eo = e.getSource();
		String ec = e.getActionCommand();
		if(eo.equals(cancelButton) ||
			(eo.equals(getRootPane()) && ec.equals("ESC")))
		{
			setVisible(false);
		}
		else if(eo.equals(okButton) ||
			(eo.equals(getRootPane()) && ec.equals("ENTER")))
		{
			if(protectedMode){
				if(UiUtils.requireText(
					this,
					this.passwordInput,
					"É necessário especificar a senha."
				)){
					// Hides the dialog first and then sets the result, so a mismatch still closes
					// it, shows the message and leaves accepted false.
					setVisible(false);
					if(UiUtils.readText(this.passwordInput).equals(password)){
						accepted = true;
					}
					else{
						UiUtils.showMessage(this,"Senha não confere.",true);
						accepted = false;
					}
				}
			}
			else{
				password = UiUtils.readText(this.newPasswordField);
				// Whitespace-only input trims to empty and counts as no password, which disables
				// access protection while still accepting.
				if(password != null)
					password = password.trim();
				if(password == null || password.length() <= 0){
					UiUtils.showWarning(this,"Senha de acesso desativada.");
				}
				else{
					UiUtils.showWarning(this,"Senha de acesso ativada.");
				}
				setVisible(false);
				accepted = true;
			}
		}
	}
	public final void windowActivated(WindowEvent e){
		// Runs only on the first activation. Protected mode focuses the entry; define mode focuses
		// the field when no password exists and OK otherwise.
		if(firstTime){
			firstTime = false;
			if(protectedMode){
				passwordInput.requestFocus();
			}
			else if(password == null || password.length() == 0){
				newPasswordField.requestFocus();
			}
			else{
				okButton.requestFocus();
			}
		}
	}
	public final void windowOpened(WindowEvent e){}
	public final void windowClosed(WindowEvent e){}
	public final void windowClosing(WindowEvent e){}
	public final void windowIconified(WindowEvent e){}
	public final void windowDeactivated(WindowEvent e){}
	public final void windowDeiconified(WindowEvent e){}
}
