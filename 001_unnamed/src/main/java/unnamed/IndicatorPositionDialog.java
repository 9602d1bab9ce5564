/*
 * Modal dialog that lets the user choose between two indicator placements, kept as the combo box
 * index in position. The constructor preselects the given index and lays out a fixed-size form. OK
 * or Enter copies the combo selection into position and sets confirmed, while Cancel or Escape
 * hides the dialog and leaves the caller's original index in place. Callers read the
 * package-visible confirmed and position fields after the dialog closes.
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

final class IndicatorPositionDialog extends AutoSizeDialog implements ActionListener, WindowListener {

// instance data -----------------------------------------------------------------------------------------------------------------

    private Color backgroundColor = new Color(230, 230, 230);

    /**
     * Package-visible so the caller can read it after the modal dialog returns; true only after OK
     * or Enter.
     */
    boolean confirmed = false;
    private boolean firstTime = true;
    /**
     * Index into the combo, 0 for the first item and 1 for the second; holds the constructor
     * argument until OK replaces it.
     */
    int position = 0;
    private JComboBox positionCombo;
    private JButton okButton;
    private JButton cancelButton;

// constructor(s) ------------------------------------------------------------------------------------------------------

    IndicatorPositionDialog(final Window owner, int position) {
        super(owner);

        this.position = position;

        setModal(true);
        setLayout(null);
        setSize(194, 115);
        setResizable(false);

        addWindowListener(this);

        this.setTitle("Local do indicador");
        this.getContentPane().setBackground(backgroundColor);

        // add keystrokes
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        positionCombo = new JComboBox();
        positionCombo.addItem("Abaixo do anterior");
        positionCombo.addItem("Ao lado");
        // The two items above make 0 and 1 the valid indices; -1 leaves nothing selected, and any
        // other value makes JComboBox throw IllegalArgumentException.
        positionCombo.setSelectedIndex(position);
        positionCombo.setBounds(14, 12, 160, 21);

        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);

        okButton.setBounds(100, 49, 75, 24);
        cancelButton.setBounds(13, 49, 75, 24);

        this.add(positionCombo);
        this.add(cancelButton);
        this.add(okButton);

        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();

        // Centers using the size set above: 194 by 115 on a 1920 by 1080 screen lands at (863,
        // 482).
        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);

        UiUtils.applyFonts(this);
    }

// methods -------------------------------------------------------------------------------------------------------------

    /**
     * Handles events triggered by controls on this dialog (buttons and keystrokes).
     *
     * @param evt the event generated.
     */
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        String cmd = evt.getActionCommand();

        // Cancel hides without touching position, so it keeps the value passed in.
        if (source.equals(cancelButton) || (source.equals(this.getRootPane()) && cmd.equals("ESC"))) {
            // close dialog as a cancel action
            setVisible(false);
        }
        else if (source.equals(okButton) || (source.equals(this.getRootPane()) && cmd.equals("ENTER"))) {
            // Stores the index, not the label, so the saved value depends on the order the items
            // were added.
            position = positionCombo.getSelectedIndex();
            confirmed = true;
            setVisible(false);
        }
    }

//-------------------------------------------------------------------------

    public final void windowActivated(WindowEvent e) {
        // Focus goes to OK on the first activation, so the preselected position can be confirmed
        // straight from the keyboard.
        if (firstTime) {
            firstTime = false;
            okButton.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent e) {}
    public final void windowClosed(WindowEvent e) {}
    public final void windowClosing(WindowEvent e) {}
    public final void windowIconified(WindowEvent e) {}
    public final void windowDeactivated(WindowEvent e) {}
    public final void windowDeiconified(WindowEvent e) {}
}
