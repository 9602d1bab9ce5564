/*
 * Modal dialog that asks for a period in whole minutes and accepts only values from 1 to 600. The
 * OK and Cancel buttons, and Enter and Escape on the root pane (with commands "ENTER" and "ESC"),
 * all go to actionPerformed, which tells them apart by event source and command. Because the
 * dialog is modal, the caller's setVisible(true) returns only after the dialog hides. The caller
 * then reads accepted and minutes. On the first activation of the window, focus goes to the text
 * field.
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
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class PeriodInputDialog extends AutoSizeDialog implements ActionListener, WindowListener {

    private Color background = new Color(230, 230, 230);
    private JButton cancelButton;
    private JButton okButton;
    private JTextField periodField;
    /**
     * Becomes true only when OK or Enter passes validation; Cancel and Escape leave it unchanged.
     */
    boolean accepted = false;
    /**
     * Limits the focus request in windowActivated to the first activation.
     */
    private boolean firstTime = true;
    /**
     * Stays -1 until a value is accepted; after that it holds a value from 1 to 600.
     */
    int minutes = -1;

    /**
     * Cria a janela.
     */
    PeriodInputDialog(Window owner) {
        super(owner);
        init();
    }

    /**
     * Inicializa os componentes necessários.
     */
    private void init() {
        // Modal, so the caller blocks in setVisible(true) until one of the hide calls in
        // actionPerformed runs.
        setModal(true);
        // No layout manager: each component is placed with setBounds using fixed pixel
        // coordinates.
        setLayout(null);
        // The size must be set before the centering code below reads getBounds.
        setSize(234, 134);
        setResizable(false);
        addWindowListener(this);
        setTitle("Personalizar período");

        getContentPane().setBackground(background);

        //Escape deve fechar para simular o botão Cancelar
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        //Enter simula o botão OK.
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel periodLabel = new JLabel("Período (de 1 a 600 minutos)");

        periodField = new JTextField();

        TextInputFilter periodFilter = new TextInputFilter(3, false);

        periodField.addKeyListener(periodFilter);

        periodLabel.setBounds(14, 12, 200, 14);
        periodField.setBounds(14, 27, 200, 20);
        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);

        okButton.setBounds(140, 64, 75, 24);
        cancelButton.setBounds(53, 64, 75, 24);

        //Adiciona todos os componentes
        add(periodLabel);
        add(periodField);
        add(cancelButton);
        add(okButton);

        //Centraliza a janela na tela
        Rectangle bounds = getBounds();
        Dimension screenSize = getToolkit().getScreenSize();

        // Centres the dialog; for example, a 1920x1080 screen and a 234x134 dialog give location
        // (843, 473).
        setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);

        UiUtils.applyFonts(this);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String command = event.getActionCommand();

        // Hides without touching accepted or minutes.
        if (source.equals(cancelButton) || (source.equals(getRootPane()) && command.equals("ESC"))) {
            this.setVisible(false);
        } else if (source.equals(okButton) || (source.equals(getRootPane()) && command.equals("ENTER"))) {
            // When requireText returns false, the handler stops and the dialog stays open.
            if (!UiUtils.requireText(this, periodField, "É necessário especificar o período.")) {
                return;
            }

            int minutes;
            // Text that does not parse, including numbers too large for int, becomes 0, so the
            // range check below rejects it. For example, "abc" gives 0 and a warning.
            try {
                minutes = Integer.parseInt(periodField.getText());
            } catch (NumberFormatException e) {
                minutes = 0;
            }

            // The bound 60 * 10 is 600: 600 passes, 601 and 0 fail. On failure, focus returns to
            // the field and the dialog stays open.
            if ((minutes <= 0) || (minutes > 60 * 10)) {
                JOptionPane.showMessageDialog(this, "O período deve estar entre 1 e 600 minutos.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                periodField.requestFocus();

                return;
            }

            // The local variable shadows the field; the field is written only after the value
            // passes the range check.
            this.minutes = minutes;

            this.accepted = true;
            this.setVisible(false);
        }
    }

    @Override
    public final void windowActivated(WindowEvent event) {
        // Clearing the flag first means later activations leave focus where it is.
        if (firstTime) {
            firstTime = false;
            periodField.requestFocus();
        }
    }

    /**
     * This and the remaining WindowListener methods have empty bodies; they exist only to satisfy
     * the interface.
     */
    @Override
    public final void windowOpened(WindowEvent event) {
    }

    @Override
    public final void windowClosed(WindowEvent event) {
    }

    @Override
    public final void windowClosing(WindowEvent event) {
    }

    @Override
    public final void windowIconified(WindowEvent event) {
    }

    @Override
    public final void windowDeactivated(WindowEvent event) {
    }

    @Override
    public final void windowDeiconified(WindowEvent event) {
    }
}
