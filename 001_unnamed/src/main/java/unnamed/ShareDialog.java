/*
 * Modal dialog that asks for the login of the user to share a backtest or a robot with. tipo only
 * picks the title: 1 means backtest, anything else means robot. OK or Enter passes the field
 * through UiUtils.requireText, normalizes the text into usuario and refuses the current user's own
 * login, and only then sets confirmado. Both OK and Cancel hide and dispose the dialog; confirmado
 * and usuario stay readable on the disposed instance.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class ShareDialog extends AutoSizeDialog implements ActionListener,
        WindowListener {

    private Color background = new Color(230, 230, 230);
    private JButton btOK, btCancelar;
    private JTextField tbLogin;
    private int tipo;
    String usuario;
    boolean confirmado = false;
    private boolean primeira = true;

    ShareDialog(Window pai, int tipo) {
        super(pai);
        this.tipo = tipo;
        setModal(true);
        setLayout(null);
        setSize(311, 128);
        setResizable(false);
        addWindowListener(this);
        getContentPane().setBackground(background);
        getRootPane().registerKeyboardAction(this, "ESC",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (tipo == 1) {
            setTitle("Compartilhar Backtest");
        } else {
            setTitle("Compartilhar Robô");
        }
        JLabel lbLogin = new JLabel("Login do usuário (e-mail)");
        lbLogin.setBounds(14, 14, 117, 14);
        btOK = new JButton("OK");
        btCancelar = new JButton("Cancelar");
        TextInputFilter f = new TextInputFilter(50);
        tbLogin = new JTextField();
        tbLogin.addKeyListener(f);
        tbLogin.setBounds(14, 29, 277, 21);
        btOK.setBounds(217, 63, 75, 24);
        btCancelar.setBounds(124, 63, 80, 24);
        btOK.addActionListener(this);
        btCancelar.addActionListener(this);
        add(lbLogin);
        add(tbLogin);
        add(btCancelar);
        add(btOK);
        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();
        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
        UiUtils.applyFonts((Container) this);
    }

    /**
     * Always returns 0, independent of any instance.
     */
    static int getAba() {
        return 0;
    }

    public final void actionPerformed(ActionEvent ace) {
        Object origem = ace.getSource();
        String actionCommand = ace.getActionCommand();
        if (origem.equals(btCancelar)
                || (origem.equals(getRootPane())
                        && actionCommand.equals("ESC"))) {
            setVisible(false);
            dispose();
        } else if (origem.equals(btOK)
                || (origem.equals(getRootPane()) && actionCommand
                        .equals("ENTER"))) {
            // When requireText returns false, the dialog stays open and confirmado stays false.
            if (!UiUtils.requireText(this, tbLogin,
                    "É necessário especificar o login do usuário.")) {
                return;
            }
            // Trimmed and lower-cased, so " Abc " becomes "abc". The comparison with getUserLogin
            // is exact, so it matches only when getUserLogin returns the login in that same form.
            usuario = tbLogin.getText().trim().toLowerCase();
            // usuario is already set when this check rejects the login, so only confirmado tells
            // whether the result is valid.
            if (usuario.equals(AppController.getInstance().getUserLogin())) {
                UiUtils.showWarning(this,
                        "Não é possível compartilhar com voce mesmo.");
                return;
            }
            confirmado = true;
            setVisible(false);
            dispose();
        }
    }

    /**
     * Focuses the login field on the first activation only.
     */
    public final void windowActivated(WindowEvent windowEvent) {
        if (primeira) {
            primeira = false;
            tbLogin.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent windowEvent) {
    }

    public final void windowClosed(WindowEvent windowEvent) {
    }

    public final void windowClosing(WindowEvent windowEvent) {
    }

    public final void windowIconified(WindowEvent windowEvent) {
    }

    public final void windowDeactivated(WindowEvent windowEvent) {
    }

    public final void windowDeiconified(WindowEvent windowEvent) {
    }
}
