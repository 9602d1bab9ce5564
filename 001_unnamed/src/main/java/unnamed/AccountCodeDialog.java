/*
 * Modal dialog that asks for the verification code sent by e-mail and checks it through the
 * QuoteServerClient before reporting success. The constructor builds a fixed-position layout,
 * binds Esc and Enter on the root pane and centers the window. actionPerformed then handles both
 * the buttons and those key bindings. The caller shows the dialog, which blocks because it is
 * modal, and afterwards reads confirmed, which is true only when the server check passed.
 * windowActivated moves focus to the code field on the first activation only.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
final class AccountCodeDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    /**
     * Server client used once per OK press to check the typed code against the account.
     */
    private final QuoteServerClient verifier;
    /**
     * Supplies account.code, the first argument of the server check.
     */
    private final DatedEntry account;

    private JTextField codeField;

    private JButton okButton;
    private JButton cancelButton;

    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Cleared on the first windowActivated, so the initial focus move happens only once.
     */
    private boolean firstTime = true;
    /**
     * Result flag read by the caller after the modal dialog returns; it stays false on Cancel, Esc
     * or a failed check.
     */
    boolean confirmed = false;


    AccountCodeDialog(Window parent, QuoteServerClient verifier, DatedEntry account)
    {
        super(parent);
        this.verifier = verifier;
        this.account = account;

        // Because the dialog is modal, setVisible(true) blocks the caller until one of the
        // actionPerformed branches hides the window.
        setModal(true);

        // With a null layout every component needs explicit bounds, which is why each one below
        // gets setBounds before it is added.
        setLayout(null);
        setSize(350, 320);
        setResizable(false);

        addWindowListener(this);
        setTitle("Nova Conta de Usuário");

        // Cria todos os componentes da janela
        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);

        getContentPane().setBackground(backgroundColor);

        // Define os atalhos do teclado
        getRootPane().registerKeyboardAction(this, "ESC",   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),  JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Both bindings arrive with the root pane as the event source and "ESC" or "ENTER" as the
        // command, which is how actionPerformed tells them apart from button clicks.
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  0),  JComponent.WHEN_IN_FOCUSED_WINDOW);

        Font defaultFont14 = UiUtils.fontFor("Arial", false, 14f);                                                 // Major
        Font defaultFont12 = UiUtils.fontFor("Arial", false, 12f);                                                 // Minor
        JLabel codeLabel = new JLabel("Código de verificação");

        JTextArea topTextArea = new JTextArea();
        topTextArea.setLineWrap(true);
        topTextArea.setEditable(false);
        topTextArea.setWrapStyleWord(true);
        topTextArea.setBackground(backgroundColor);
        topTextArea.setBounds(14, 12, 316, 60);
        topTextArea.setBorder(null);
        topTextArea.setText("Foi enviado um e-mail para você contendo um código de verificação. " +
                "Após receber este e-mail basta digitar o código no campo abaixo:");

        JTextArea bottomTextArea = new JTextArea();
        bottomTextArea.setLineWrap(true);
        bottomTextArea.setEditable(false);
        bottomTextArea.setWrapStyleWord(true);
        bottomTextArea.setBounds(14, 130, 316, 120);
        bottomTextArea.setBorder(null);
        bottomTextArea.setBackground(backgroundColor);
        bottomTextArea.setForeground(Color.red);
        bottomTextArea.setText("Atenção: se você possui conta no gmail.com e não recebeu o código de " +
                "verificação então experimente adicionar o e-mail comercial@vendor.example na " +
                "sua lista de contatos. Verifique também se o e-mail não está na caixa de Spam " +
                "ou na Lixeira. Para receber outro código de verificação é só iniciar o " +
                "processo de cadastro novamente.");


        // Key filter attached to the code field; the 30 and the upper-case flag are passed to it
        // as they stand.
        TextInputFilter keyFilter = new TextInputFilter(30);
        keyFilter.upperCase = true;

        codeLabel.setBounds(14,  78, 150, 14);
        codeField = new JTextField();
        codeField.setBounds(14,  93, 316, 20);
        codeField.addKeyListener(keyFilter);

        okButton.setBounds(256, 250,  75, 24);
        cancelButton.setBounds(169, 250,  75, 24);

        // Adiciona todos os componentes na janela
        add(topTextArea);
        add(bottomTextArea);
        add(codeLabel);
        add(codeField);
        add(cancelButton);
        add(okButton);


        // Centraliza a janela na tela
        Rectangle bounds = getBounds();
        Dimension screen = getToolkit().getScreenSize();

        setLocation((screen.width - bounds.width) / 2, (screen.height - bounds.height) / 2);

        // The two text-area fonts are set after this call, so they override whatever fonts it
        // applies to the window's components.
        UiUtils.applyFonts(this);

        topTextArea.setFont(defaultFont14);
        bottomTextArea.setFont(defaultFont12);

    }

    /**
     * Cancel and Esc hide the window without touching confirmed. OK and Enter validate first and
     * leave the dialog open on any failure, so the user can try again.
     */
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        String comm = event.getActionCommand();

        if(source.equals(cancelButton) || (source.equals(getRootPane()) && comm.equals("ESC")))
        {
            setVisible(false);

        }
        else if(source.equals(okButton) || (source.equals(getRootPane()) && comm.equals("ENTER")))
        {
            // An empty field stops here with the dialog still open; requireText shows its own
            // message.
            if(!UiUtils.requireText(this, codeField, "É necessário especificar o código de verificação."))
                return;

            // The server decides whether the code matches; only a true result closes the dialog as
            // confirmed.
            if(verifier.checkEmailAvailable(account.code, codeField.getText()))
            {
                confirmed = true;
                setVisible(false);

            }
            else
            {
                // On a mismatch the window stays visible and focus returns to the field for
                // another try.
                UiUtils.showWarning(this, "O código de verificação não confere.");
                codeField.requestFocus();
                return;
            }
        }
    }

    /**
     * Focus is moved here rather than in the constructor because the field can only take focus
     * once the window is showing.
     */
    public final void windowActivated(WindowEvent event)
    {
        if(firstTime)
        {
            firstTime = false;
            codeField.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent event)                                                                                                                                                                              {}
    public final void windowClosed(WindowEvent event)                                                                                                                                                                              {}
    public final void windowClosing(WindowEvent event)                                                                                                                                                                             {}
    public final void windowIconified(WindowEvent event)                                                                                                                                                                           {}
    public final void windowDeactivated(WindowEvent event)                                                                                                                                                                         {}
    public final void windowDeiconified(WindowEvent event)                                                                                                                                                                         {}
}
