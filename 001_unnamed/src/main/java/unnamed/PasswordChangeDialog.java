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
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Janela modal para alteração da senha de acesso
 */
final class PasswordChangeDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    /**
     * Cor de fundo
     */
    private Color backgroundColor;

    /**
     * Indica que a senha foi alterada com sucesso
     */
    boolean passwordChanged;

    /**
     * Indicação se for primeira vez
     */
    private boolean firstTime;

    /**
     * Dados cadastrais do usuário
     */
    private DatedEntry user;

    /**
     * Nova senha
     */
    String newPassword;

    /**
     * Resultado da alteração de senha
     */
    String changeResult;

    /**
     * Campo de edição para a nova senha
     */
    private JPasswordField newPasswordField;

    /**
     * Campo de edição para a confirmação de senha
     */
    private JPasswordField confirmPasswordField;

    /**
     * Botão OK (confirmação)
     */
    private JButton okButton;

    /**
     * Botão cancelar
     */
    private JButton cancelButton;

    /**
     * Serviço usado para a troca de senha
     */
    private QuoteServerClient passwordService;

    /**
     * Construtor padrão
     *
     * @param parent Frame pai desta janela
     * @param user   Entidade com os dados cadastrais do usuário
     * @param client Cliente do serviço
     */
    PasswordChangeDialog(Window parent, DatedEntry user, QuoteServerClient client)
    {
        // Modal dialog for changing the user's password. After it is hidden, the caller reads
        // passwordChanged, newPassword and changeResult. passwordChanged is true only when the
        // server accepted the change.
        super(parent);

        this.backgroundColor = new Color(230, 230, 230);
        this.passwordChanged = false;
        this.firstTime = true;
        this.user = user;
        this.passwordService = client;

        setModal(true);
        setLayout(null);
        setSize(259, 180);
        setResizable(false);
        addWindowListener(this);
        setTitle("Alterar Senha");
        getContentPane().setBackground(this.backgroundColor);

        // Escape and Enter are bound on the root pane with the commands "ESC" and "ENTER".
        // actionPerformed tells them apart by source and command string, so these strings must
        // match there. WHEN_IN_FOCUSED_WINDOW makes them fire even while a password field has
        // focus.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel newPasswordLabel = new JLabel("Nova senha (mínimo de 6 caracteres)");
        JLabel confirmPasswordLabel = new JLabel("Confirmação da senha");

        this.newPasswordField = new JPasswordField();
        this.confirmPasswordField = new JPasswordField();

        // One filter instance is shared by both password fields.
        TextInputFilter filter = new TextInputFilter(20);

        this.newPasswordField.addKeyListener(filter);
        this.confirmPasswordField.addKeyListener(filter);

        newPasswordLabel.setBounds(14, 12, 200, 14);
        confirmPasswordLabel.setBounds(14, 57, 200, 14);

        this.newPasswordField.setBounds(14, 27, 225, 20);
        this.confirmPasswordField.setBounds(14, 72, 225, 20);

        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.okButton.setBounds(165, 110, 75, 24);

        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(78, 110, 75, 24);

        add(newPasswordLabel);
        add(this.newPasswordField);
        add(confirmPasswordLabel);
        add(this.confirmPasswordField);
        add(this.cancelButton);
        add(this.okButton);

        // exibe o aviso sobre a senha atual do usuário
        if (this.user.special && this.user.hidden)
        {
            // Shown only for users with both special and hidden set. If the current password
            // already meets the strength rule, the notice is about expiry; otherwise it states the
            // composition rule.
            String strong = isStrongPassword(user.notes) ? "<html>Sua senha expirou. Após 45 dias é necessário trocar a senha.</html>" : "<html>Sua senha deve conter letras maiúsculas, minúsculas e números.</html>";
            JLabel strongPassword = new JLabel(strong);

            strongPassword.setForeground(ThemePalette.darkRed);
            strongPassword.setVerticalAlignment(SwingConstants.TOP);
            strongPassword.setBounds(14, 12, 225, 40);

            add(strongPassword);
            // The notice takes the top 40 px, so the dialog grows from 180 to 220 and every
            // control moves down by 40.
            setSize(259, 220);
            newPasswordLabel.setBounds(14, 52, 200, 14);
            confirmPasswordLabel.setBounds(14, 97, 200, 14);
            newPasswordField.setBounds(14, 67, 225, 20);
            confirmPasswordField.setBounds(14, 112, 225, 20);
            this.okButton.setBounds(165, 150, 75, 24);
            this.cancelButton.setBounds(78, 150, 75, 24);
        }

        // Centering must come after the final setSize, because getBounds reads the current size.
        // Example: a 1920x1080 screen with a 259x220 dialog gives (830, 430).
        Rectangle sz = getBounds();
        Dimension screen = getToolkit().getScreenSize();

        setLocation((screen.width - sz.width) / 2, (screen.height - sz.height) / 2);

        UiUtils.applyFonts((Container) this);
    }

    // ActionListener

    /**
     * Processa ações em tempo de execução
     *
     * @param evt Evento associado
     */
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        String cmd = evt.getActionCommand();

        // Cancel or Escape only hides the dialog, so passwordChanged stays false.
        if (src.equals(this.cancelButton) || (src.equals(getRootPane()) && cmd.equals("ESC")))
        {
            setVisible(false);
        }
        else if (src.equals(this.okButton) || (src.equals(getRootPane()) && cmd.equals("ENTER")))
        {
            // verifica senha em branco
            if (!UiUtils.requireText(this, this.newPasswordField, "É necessário especificar a senha."))
            {
                return;
            }

            // Checks run in this order: blank, length, slash, blank confirmation, match, strength,
            // then the server. Each rejection clears both fields and refocuses the first one, so
            // the user retypes both.
            String newPassword = UiUtils.readText(this.newPasswordField);

            // verifica tamanho da senha
            if (newPassword.length() < 6)
            {
                UiUtils.showMessage(this, "A senha deve ter pelo menos 6 caracteres.", true);
                this.newPasswordField.setText("");
                this.confirmPasswordField.setText("");
                this.newPasswordField.requestFocus();

                return;
            }

            // verifica se a senha contém barra
            if (newPassword.indexOf("/") != -1)
            {
                UiUtils.showMessage(this, "A senha não pode conter barra: /", true);
                this.newPasswordField.setText("");
                this.confirmPasswordField.setText("");
                this.newPasswordField.requestFocus();

                return;
            }

            // verifica se a confirmação da senha está em branco
            if (!UiUtils.requireText(this, this.confirmPasswordField, "É necessário especificar a confirmação da senha."))
            {
                return;
            }

            String confirmPassword = UiUtils.readText(this.confirmPasswordField);

            // compara as senhas
            if (!newPassword.equals(confirmPassword))
            {
                UiUtils.showMessage(this, "Senha não confere.", true);
                this.newPasswordField.setText("");
                this.confirmPasswordField.setText("");
                this.newPasswordField.requestFocus();

                return;
            }

            // quando exigido para o usuário, verifica a consistência da senha
            if (this.user.hidden)
            {
                // The strength rule is enforced only for users with hidden set. Others only need
                // 6+ characters without '/'.
                if (!isStrongPassword(newPassword))
                {
                    UiUtils.showMessage(this, "A senha deve conter letras maiúsculas, minúsculas e números.", true);
                    this.newPasswordField.setText("");
                    this.confirmPasswordField.setText("");
                    this.newPasswordField.requestFocus();
                    return;
                }
            }

            // Stored before the server call, so this field holds the typed value even when the
            // change fails. Callers should check passwordChanged.
            this.newPassword = newPassword;

            // envia ao servidor a troca de senha
            String result = this.passwordService.changePassword(this.user.code, this.newPassword);

            // A null result shows a failure message and still closes the dialog, with
            // passwordChanged left false.
            if (result == null)
            {
                UiUtils.showMessage(this, "Falha na alteração da senha.", true);
            }
            else
            {
                // Result "11" is treated as reuse of a recent password. The dialog stays open for
                // another attempt.
                if (result.equals("11"))
                {
                    UiUtils.showMessage(this, "Voce não pode repetir as últimas 6 senhas.", true);
                    this.newPasswordField.setText("");
                    this.confirmPasswordField.setText("");
                    this.newPasswordField.requestFocus();

                    return;
                }

                // Any other non-null result counts as success and is kept in changeResult.
                UiUtils.showWarning(this, "Senha alterada com sucesso.");
                this.changeResult = result;
                this.passwordChanged = true;
            }

            setVisible(false);
        }
    }

    /**
     * Verifica se a senha informada está de acordo com a regra: letras maiúsculas, minúsculas e dígitos
     *
     * @param password Senha a ser verificada
     * @return Status de verificação
     */
    private static boolean isStrongPassword(String password)
    {
        // Only ASCII A-Z, a-z and 0-9 count. Accented letters and symbols are ignored. "Abc123"
        // passes; "abc123" and "" fail.
        boolean matchUpper = false;
        boolean matchLower = false;
        boolean matchDigit = false;

        for (int i = 0; i < password.length(); i++)
        {
            char ch = password.charAt(i);

            if (ch >= 65 && ch <= 90)
            {
                matchUpper = true;
            }
            else if (ch >= 97 && ch <= 122)
            {
                matchLower = true;
            }
            else if (ch >= 48 && ch <= 57)
            {
                matchDigit = true;
            }
        }
        return matchUpper && matchLower && matchDigit;
    }

    // WindowListener

    /**
     * Evento de fechamento de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowClosing(WindowEvent evt)
    {
    }

    /**
     * Evento de ativação de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowActivated(WindowEvent evt)
    {
        // Focus goes to the new password field only on the first activation. Later reactivations,
        // such as after a message box, keep the focus the handlers set.
        if (this.firstTime)
        {
            this.firstTime = false;
            this.newPasswordField.requestFocus();
        }
    }

    /**
     * Evento de desativação de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowDeactivated(WindowEvent evt)
    {
    }

    /**
     * Evento de abertura de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowOpened(WindowEvent evt)
    {
    }

    /**
     * Evento de fechamento de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowClosed(WindowEvent evt)
    {
    }

    /**
     * Evento de minimização de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowIconified(WindowEvent evt)
    {
    }

    /**
     * Evento de restauração de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowDeiconified(WindowEvent evt)
    {
    }
}
