/*
 * Modal login form that checks an e-mail and password through a QuoteServerClient and reports the
 * outcome through package-visible fields. The constructor copies the caller's preferences into the
 * checkboxes and, when remembering is on, prefills the e-mail from the saved credentials. OK or
 * Enter validates both fields, calls login and branches on the returned account's category and
 * active flag: most outcomes hide the dialog with a warning, a short category keeps it open for
 * another try, and only the last case sets confirmed. The static dialogOpen flag, kept by the
 * window events and the hide paths, tells other code whether a login dialog is showing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class LoginDialog extends AutoSizeDialog implements ActionListener, MouseListener, WindowListener {

// instance data ----------------------------------------------------------------------------------------

    private Color backgroundColor = new Color(230, 230, 230);

    /**
     * Account returned by the last login attempt or by a saved registration; callers should check
     * confirmed before using it.
     */
    DatedEntry account;
    boolean confirmed = false;
    private boolean firstTime = true;
    /**
     * Set whenever the new-account button is pressed, whether or not the registration is saved.
     */
    boolean createAccountRequested = false;
    /**
     * Inputs on construction and outputs after a confirmed login, when they take the checkbox
     * states; every other exit leaves the values passed in.
     */
    boolean autoLogin;
    boolean rememberEmail;

    private String savedCredentials;

    // controls
    private JTextField emailField;
    private JPasswordField passwordField;
    private JCheckBox autoLoginCheck;
    private JCheckBox rememberCheck;
    private HoverLabel forgotLink;
    private JButton okButton;
    private JButton newAccountButton;
    private JButton cancelButton;

    private QuoteServerClient accountService;
    /**
     * Static, so it is shared by every LoginDialog; set true on opening and activation, false on
     * closing and on each path that hides the dialog.
     */
    private static boolean dialogOpen = false;

// constructor(s) ------------------------------------------------------------------------------------------------------

    LoginDialog(final Window owner, final QuoteServerClient accountService, boolean autoLogin, boolean rememberEmail, final String savedCredentials) {
        super(owner);

        this.accountService = accountService;
        this.autoLogin = autoLogin;
        this.rememberEmail = rememberEmail;
        this.savedCredentials = savedCredentials;

        setModal(true);
        setLayout(null);
        setSize(350, 237);
        this.setTitle("Login");
        setResizable(false);

        addWindowListener(this);

        this.getContentPane().setBackground(backgroundColor);

        // add keystrokes
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // create controls (buttons and label)
        JLabel emailLabel = new JLabel("e-mail");
        JLabel passwordLabel = new JLabel("Senha");

        emailField = new JTextField();
        passwordField = new JPasswordField();

        TextInputFilter filter = new TextInputFilter(50);
        TextInputFilter passwordFilter = new TextInputFilter(20);
        filter.lowerCase = true;
        emailField.addKeyListener(filter);
        passwordField.addKeyListener(passwordFilter);

        emailLabel.setBounds(14, 12, 80, 14);
        passwordLabel.setBounds(14, 57, 80, 14);
        emailField.setBounds(14, 27, 316, 20);
        passwordField.setBounds(14, 72, 200, 20);

        autoLoginCheck = new JCheckBox("Efetuar login automaticamente");
        autoLoginCheck.setBackground(backgroundColor);
        autoLoginCheck.setBounds(10, 108, 200, 14);

        rememberCheck = new JCheckBox("Lembrar meu e-mail");
        rememberCheck.setBackground(backgroundColor);
        rememberCheck.setBounds(10, 130, 200, 14);

        // "Esqueci minha senha" label bounds
        forgotLink = new HoverLabel("Esqueci minha senha", Color.black, Color.blue);
        forgotLink.setToolTipText("Cliqui aqui para receber sua senha por e-mail");
        forgotLink.setBounds(225, 76, 105, 14);
        forgotLink.addMouseListener(this);

        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(256, 167, 75, 24);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(169, 167, 75, 24);

        newAccountButton = new JButton("Nova Conta");
        newAccountButton.setToolTipText("Criar nova conta de usu\u00e1rio para teste gratuito");
        newAccountButton.addActionListener(this);
        newAccountButton.setBounds(14, 167, 90, 24);

        this.add(emailLabel);
        this.add(emailField);
        this.add(passwordLabel);
        this.add(passwordField);
        this.add(autoLoginCheck);
        this.add(rememberCheck);
        this.add(forgotLink);
        this.add(cancelButton);
        this.add(newAccountButton);
        this.add(okButton);

        // The checkboxes start from the caller's values and are copied back only on a confirmed
        // login.
        autoLoginCheck.setSelected(autoLogin);
        rememberCheck.setSelected(rememberEmail);

        if (rememberEmail && savedCredentials != null) {
            // restore the remembered e-mail, stored after a dash in the saved credentials
            String[] loginData;
            // The remembered e-mail is the second part of the decoded credentials split on "-";
            // when the split does not give exactly two parts, for example with no dash or with
            // two, the field stays empty.
            String loginString = UiUtils.decode(savedCredentials);
            loginData = loginString.split("-");

            if (loginData != null && loginData.length == 2)
                emailField.setText(loginData[1]);
        }

        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();

        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);

        UiUtils.applyFonts(this);
    }

// methods -------------------------------------------------------------------------------------------------------------

    static boolean getDialogOpen() {
        // Lets code outside the dialog check whether a login dialog is currently showing.
        return dialogOpen;
    }

    /**
     * Handles events triggered by controls on this dialog (buttons and keystrokes).
     *
     * @param evt the event generated.
     */
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        String cmd = evt.getActionCommand();

        // Cancel and Escape clear the shared flag before hiding, leaving confirmed false.
        if (source.equals(cancelButton) || (source.equals(this.getRootPane()) && cmd.equals("ESC"))) {
            // close dialog as a cancel action
            dialogOpen = false;
            setVisible(false);
        }
        else if (source.equals(okButton) || (source.equals(this.getRootPane()) && cmd.equals("ENTER"))) {
            // check for input errors: e-mail and password
            if (!UiUtils.requireText(this, emailField, "\u00c9 necess\u00e1rio especificar o e-mail."))
                return;

            // Each check returns false on an empty field, and the handler then stops with the
            // dialog still open.
            if (!UiUtils.requireText(this, passwordField, "\u00c9 necess\u00e1rio especificar a senha."))
                return;

            String email = UiUtils.readText(emailField);
            String password = UiUtils.readText(passwordField);

            // account takes whatever login returns, so a failed attempt replaces an earlier value
            // with null.
            account = accountService.login(email, password);

            // handle login errors
            if (account == null) {
                // After this warning the code falls through to the hide at the end of the branch,
                // so a null result closes the dialog with confirmed false.
                UiUtils.showWarning(this, "Falha no login de usu\u00e1rio.");
            }
            else if (account.category.equals("11")) {
                // This and the next three branches each hide the dialog, warn and return with
                // confirmed false; the category is compared as a string.
                dialogOpen = false;
                setVisible(false);
                UiUtils.showWarning(this, "Seu login j\u00e1 est\u00e1 em uso.");
                return;
            }
            else if (account.category.equals("22")) {
                dialogOpen = false;
                // Disables the new-account button, which matters only if this dialog is shown
                // again.
                newAccountButton.setEnabled(false);
                setVisible(false);
                String s;

                // Uses the service's own message when it returns non-empty text, otherwise the
                // fixed subscription warning.
                if ((s = accountService.getSubscriptionMessage()) != null && s.length() > 0) {
                    UiUtils.showWarning(this, s);
                }
                else {
                    UiUtils.showWarning(this, "Para continuar utilizando a plataforma \u00e9 necess\u00e1rio fazer uma assinatura.");
                }

                return;
            }
            else if (account.category.equals("33")) {
                dialogOpen = false;
                setVisible(false);
                UiUtils.showWarning(this, "Sua conta de usu\u00e1rio foi bloqueada.");
                return;
            }
            else if (!account.active) {
                dialogOpen = false;
                newAccountButton.setEnabled(false);
                setVisible(false);
                UiUtils.showWarning(this, "Sua conta de usu\u00e1rio foi desativada.");
                return;
            }
            else if (account.category.length() < 16) {
                // Any other category shorter than 16 characters is reported as a wrong e-mail or
                // password: the password is cleared and the dialog stays open for a retry.
                passwordField.setText("");
                UiUtils.showMessage(this, "e-mail ou senha inv\u00e1lidos.", true);
                UiUtils.showMessage(this, "Depois de 3 tentativas consecutivas erradas, sua conta ser\u00e1 bloqueada.", true);
                passwordField.requestFocus();
                return;
            }
            else {
                // The only branch that confirms, taking the current checkbox states as the new
                // preferences.
                confirmed = true;
                autoLogin = autoLoginCheck.isSelected();
                rememberEmail = rememberCheck.isSelected();
            }

            // Reached by the successful branch and by a null account.
            dialogOpen = false;
            setVisible(false);
        }
        else if (source.equals(newAccountButton)) {
            // The login dialog hides before the registration dialog is shown, with this dialog as
            // its owner.
            dialogOpen = false;
            setVisible(false);
            createAccountRequested = true;
            AccountRegistrationDialog dlg = new AccountRegistrationDialog(this, accountService, null);
            dlg.setVisible(true);

            // account and confirmed change only when the registration dialog reports it saved;
            // otherwise confirmed stays false.
            if (dlg.saved) {
                account = dlg.account;
                confirmed = dlg.saved;
            }
        }
    }

//-------------------------------------------------------------------------

    public final void mouseClicked(MouseEvent e) {
        if (e.getSource().equals(forgotLink)) {
            // An empty e-mail field gives a warning and keeps the dialog open instead of sending.
            if (emailField.getText().length() == 0) {
                UiUtils.showWarning(this, "\u00c9 necess\u00e1rio especificar o e-mail.");
                emailField.requestFocus();
                return;
            }

            // hide login dialog taking care of setting "dialogOpen=false"
            dialogOpen = false;
            // The dialog is hidden before the request and stays hidden whichever warning follows,
            // leaving confirmed false for the caller.
            setVisible(false);
            // send password to specified address
            boolean ok = accountService.sendPassword(emailField.getText());

            if (ok) {
                UiUtils.showWarning(this, "Sua senha foi enviada para o seu endere\u00e7o de e-mail.");
            }
            else {
                UiUtils.showWarning(this, "Falha no envio da senha para o seu endere\u00e7o de e-mail.");
            }
        }
    }

    public final void mouseExited(MouseEvent e) {}
    public final void mouseEntered(MouseEvent e) {}
    public final void mousePressed(MouseEvent e) {}
    public final void mouseReleased(MouseEvent e) {}

//-------------------------------------------------------------------------

    public final void windowActivated(WindowEvent e) {
        // Re-asserts the shared flag on every activation, not only the first.
        dialogOpen = true;

        if (firstTime) {
            firstTime = false;

            // With a remembered e-mail already filled in, focus starts on the password; otherwise
            // on the e-mail.
            if (rememberEmail && emailField.getText().length() > 0) {
                passwordField.requestFocus();
            }
            else {
                emailField.requestFocus();
            }
        }
    }

    public final void windowOpened(WindowEvent e) {
        dialogOpen = true;
    }

    public final void windowClosed(WindowEvent e) {
        // Both closed and closing clear the flag, covering a title-bar close that never reaches
        // actionPerformed.
        dialogOpen = false;
    }

    public final void windowClosing(WindowEvent e) {
        dialogOpen = false;
    }

    public final void windowIconified(WindowEvent e) {}
    public final void windowDeactivated(WindowEvent e) {}
    public final void windowDeiconified(WindowEvent e) {}
}
