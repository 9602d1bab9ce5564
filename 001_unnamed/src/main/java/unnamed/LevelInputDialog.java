/*
 * Asks for one decimal number in a small modal dialog and hands it back through two package
 * fields. The constructor lays out a label, a filtered text field and OK/Cancel buttons at fixed
 * positions and centres the dialog. actionPerformed handles both the buttons and the Escape/Enter
 * strokes. Being modal, setVisible(true) blocks until the dialog hides itself; confirmed then says
 * whether levelValue holds a parsed entry.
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

final class LevelInputDialog extends AutoSizeDialog implements ActionListener, WindowListener {
    private JTextField valueField;
    private JButton okButton;
    private JButton cancelButton;
    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Becomes true only after a successful parse; Cancel and Escape hide the dialog with it still
     * false.
     */
    boolean confirmed = false;
    private boolean firstTime = true;
    /**
     * Meaningful only when confirmed is true; otherwise it keeps 0 or an earlier value.
     */
    float levelValue = 0.0F;

    LevelInputDialog(Window ownerWindow) {
        super(ownerWindow);

        this.setModal(true);
        // With a null layout every child below must be placed by its own setBounds call.
        this.setLayout(null);
        this.setSize(234, 134);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Inserir nível");
        this.getContentPane().setBackground(this.backgroundColor);
        // WHEN_IN_FOCUSED_WINDOW fires Escape and Enter
        // whichever child has focus, and the event's source is then the root pane.
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JLabel valueLabel = new JLabel("Valor");
        this.valueField = new JTextField();
        TextInputFilter valueFilter = new TextInputFilter(6, true, true);
        this.valueField.addKeyListener(valueFilter);
        valueLabel.setBounds(14, 12, 200, 14);
        this.valueField.setBounds(14, 27, 200, 20);
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.okButton.setBounds(140, 64, 75, 24);
        this.cancelButton.setBounds(53, 64, 75, 24);
        this.add(valueLabel);
        this.add(this.valueField);
        this.add(this.cancelButton);
        this.add(this.okButton);
        Rectangle dialogBounds = this.getBounds();
        Dimension screenSize = this.getToolkit().getScreenSize();
        // Centres on the screen using the size set above; on a 1920x1080 screen the 234x134 dialog
        // lands at ((1920-234)/2, (1080-134)/2) = (843, 473).
        this.setLocation((screenSize.width - dialogBounds.width) / 2, (screenSize.height - dialogBounds.height) / 2);
        UiUtils.applyFonts((Container)this);
    }

    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String actionCommand = event.getActionCommand();
        // Cancel and Escape share one path that hides the dialog without touching levelValue or
        // confirmed.
        if (source.equals(this.cancelButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ESC"))) {
            this.setVisible(false);
        } else if (source.equals(this.okButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ENTER"))) {
            // A false result from UiUtils.requireText ends the handler with the dialog still open.
            if (!UiUtils.requireText(this, this.valueField, "É necessário especificar o valor.")) {
                return;
            }
            try {
                // The comma becomes a dot, so "12,5" parses as 12.5; a parse failure shows a
                // warning and keeps the dialog open.
                this.levelValue = Float.parseFloat(this.valueField.getText().replace(',', '.'));
            } catch (Exception e) {
                UiUtils.showWarning(this, "Valor inválido.");
                return;
            }
            this.confirmed = true;
            this.setVisible(false);
        }
    }

    public final void windowOpened(WindowEvent event) {
    }

    public final void windowClosing(WindowEvent event) {
    }

    public final void windowClosed(WindowEvent event) {
    }

    public final void windowIconified(WindowEvent event) {
    }

    public final void windowDeiconified(WindowEvent event) {
    }

    public final void windowActivated(WindowEvent event) {
        // Focus moves to the value field on the first activation only, so later reactivations,
        // such as returning from another window, leave focus alone.
        if (this.firstTime) {
            this.firstTime = false;
            this.valueField.requestFocus();
        }

    }

    public final void windowDeactivated(WindowEvent event) {
    }
}
