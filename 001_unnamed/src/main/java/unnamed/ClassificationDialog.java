/*
 * Shows a modal dialog where the user picks a ranking criterion from six entries, the first
 * meaning none, and a sort order from two, and hands the choice back through package-visible
 * fields. The constructor seeds both combos from the indexes it receives. actionPerformed handles
 * OK, Cancel, Enter, Escape and criterion changes, and windowActivated focuses OK once. Because
 * the dialog is modal, setVisible(true) returns only after it is hidden, so a caller can then read
 * confirmed, criterionIndex and orderIndex. Within this class, confirmed is set only by an OK or
 * Enter that passes validation.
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog for configuring asset ranking criteria and sort order.
 */
final class ClassificationDialog extends AutoSizeDialog implements ActionListener, WindowListener {
    private Color backgroundColor = new Color(236, 236, 236);
    private JButton okButton;
    private JButton cancelButton;
    private JComboBox criterionCombo;
    private JComboBox orderCombo;
    /**
     * These are combo positions rather than labels: 0 to 5 for the criterion and 0 or 1 for the
     * order, with -1 meaning no selection. The values given to the constructor survive unchanged
     * when the dialog is cancelled.
     */
    int criterionIndex;
    int secondIndex;
    int orderIndex;
    boolean confirmed = false;
    /**
     * Cleared on the first activation so the focus request in windowActivated happens only once.
     */
    private boolean firstTime = true;

    ClassificationDialog(Window window, int criterionIndex, int secondIndex, int orderIndex) {
        super(window);
        this.criterionIndex = criterionIndex;
        this.secondIndex = secondIndex;
        this.orderIndex = orderIndex;
        setModal(true);
        setLayout(null);
        setSize(320, 128);
        setResizable(false);
        setTitle("Classifica\u00e7\u00e3o de ativos");
        // The keys work whichever child has focus. The "ESC" and "ENTER" commands tell them apart in
        // actionPerformed.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setBounds(0, 0, this.getWidth(), this.getHeight());
        panel.setBackground(this.backgroundColor);
        JLabel criterionLabel = new JLabel("Crit\u00e9rio");
        JLabel orderLabel = new JLabel("Ordem");
        criterionLabel.setBounds(14, 14, 117, 14);
        orderLabel.setBounds(195, 14, 117, 14);
        this.okButton = new JButton("OK");
        this.cancelButton = new JButton("Cancelar");
        this.criterionCombo = new JComboBox<>();
        this.criterionCombo.addItem("Nenhum");
        this.criterionCombo.addItem("Desvio Padr\u00e3o (9,1) / Pre\u00e7o");
        this.criterionCombo.addItem("Pre\u00e7o / MMA 100");
        this.criterionCombo.addItem("Volatilidade Hist\u00f3rica (22)");
        this.criterionCombo.addItem("IFR Cl\u00e1ssico (9)");
        this.criterionCombo.addItem("ADX (9,9)");
        this.criterionCombo.setMaximumRowCount(20);
        this.criterionCombo.setBounds(14, 29, 168, 21);
        this.criterionCombo.addActionListener(this);
        this.orderCombo = new JComboBox<>();
        this.orderCombo.addItem("Maior primeiro");
        this.orderCombo.addItem("Menor primeiro");
        this.orderCombo.setBounds(195, 29, 105, 21);
        this.okButton.setBounds(224, 63, 77, 24);
        this.cancelButton.setBounds(137, 63, 74, 24);
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        panel.add(criterionLabel);
        panel.add(this.criterionCombo);
        panel.add(orderLabel);
        panel.add(this.orderCombo);
        panel.add(this.cancelButton);
        panel.add(this.okButton);
        this.add(panel);
        this.addWindowListener(this);
        Rectangle bounds = this.getBounds();
        Dimension screenSize = this.getToolkit().getScreenSize();
        // Centres the dialog on the screen; for example, 320 by 128 on a 1920 by 1080 screen lands
        // at (800, 476).
        this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
        UiUtils.applyFonts((Container) this);
        // JComboBox rejects an index below -1 or past the last item, so criterionIndex must be -1
        // to 5 and orderIndex -1 to 1. With the first criterion the order is left blank whatever
        // orderIndex says.
        this.criterionCombo.setSelectedIndex(this.criterionIndex);
        if (this.criterionCombo.getSelectedIndex() == 0) {
            this.orderCombo.setSelectedIndex(-1);
        } else {
            this.orderCombo.setSelectedIndex(this.orderIndex);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        Object eventSource = actionEvent.getSource();
        String command = actionEvent.getActionCommand();
        // Cancel and Escape close without touching confirmed or the index fields, so the caller
        // sees the values it passed in.
        if (eventSource.equals(this.cancelButton) || (eventSource.equals(this.getRootPane()) && command.equals("ESC"))) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        if (eventSource.equals(this.okButton) || (eventSource.equals(this.getRootPane()) && command.equals("ENTER"))) {
            boolean valid = true;
            // A negative criterion index can only come from the constructor receiving -1, since
            // the non-editable combo offers the user no way to clear it.
            if (this.criterionCombo.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar o crit\u00e9rio.");
                this.criterionCombo.requestFocus();
                valid = false;
            } else if (this.criterionCombo.getSelectedIndex() > 0 && this.orderCombo.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar a ordem.");
                this.orderCombo.requestFocus();
                valid = false;
            }
            // On failure the warning has been shown and the dialog stays open, with focus on the
            // combo that needs a value.
            if (valid) {
                this.criterionIndex = this.criterionCombo.getSelectedIndex();
                this.orderIndex = this.orderCombo.getSelectedIndex();
                this.confirmed = true;
                this.setVisible(false);
                this.dispose();
            }
            return;
        }
        // Choosing the first criterion blanks the order. Picking another criterion does not
        // restore an order, so the OK check may then ask for one.
        if (eventSource.equals(this.criterionCombo) && this.criterionCombo.getSelectedIndex() == 0) {
            this.orderCombo.setSelectedIndex(-1);
        }
    }

    @Override
    public final void windowActivated(WindowEvent windowEvent) {
        // Only the first activation moves focus to OK; later ones, for instance after another
        // window had focus, leave focus where it was.
        if (this.firstTime) {
            this.firstTime = false;
            this.okButton.requestFocus();
        }
    }

    @Override
    public final void windowOpened(WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosed(WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(WindowEvent windowEvent) {
    }
}
