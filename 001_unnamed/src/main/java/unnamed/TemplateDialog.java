/*
 * Modal dialog that asks for a template name, in one of two modes chosen by the constructor's name
 * argument. With no name it adds a template: the combo box lists the keys from DataStore2 to
 * import settings from, and OK rejects a name already stored. With a name it renames: the combo
 * and its label are hidden, the form is shorter and the field is prefilled. In both modes OK
 * stores the entered text in templateName and sets confirmed; callers read those fields and
 * templateCombo after the dialog closes.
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
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class TemplateDialog extends AutoSizeDialog implements ActionListener, WindowListener {

// instance data ----------------------------------------------------------------------------------------

    private Color backgroundColor = new Color(230, 230, 230);

    /**
     * True only after OK or Enter passes the checks.
     */
    boolean confirmed = false;
    private boolean firstTime = true;
    /**
     * Index preselected in the template combo in add mode; rename mode does not use it.
     */
    private int pos = 0;
    /**
     * Null selects add mode and a non-empty name selects rename mode as the prefilled text; after
     * confirmation it holds the entered name.
     */
    String templateName;

    // controls
    private JTextField nameField;
    /**
     * Package-visible so the caller can read which existing template was chosen.
     */
    JComboBox templateCombo;
    private JButton okButton;
    private JButton cancelButton;

// constructor(s) ------------------------------------------------------------------------------------------------------

    TemplateDialog(final Window ownerWindow, String name, int pos) {
        super(ownerWindow);

        // An empty string is treated like null, so it opens add mode.
        if (name != null && name.length() > 0)
            templateName = name;
        else
            templateName = null;

        this.pos = pos;

        // The layout depends on templateName, so it must be set before init runs.
        init();
    }

    private void init() {
        setModal(true);
        setLayout(null);
        setResizable(false);

        addWindowListener(this);

        getContentPane().setBackground(backgroundColor);

        // add keystrokes
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel nameLabel = new JLabel("Nome");
        final JLabel existingLabel = new JLabel("Importar configura\u00e7\u00f5es de...");

        // create controls
        nameField = new JTextField();

        TextInputFilter filter = new TextInputFilter(50);
        filter.upperCase = true;
        nameField.addKeyListener(filter);

        templateCombo = new JComboBox();
        // Shows up to 20 rows before the drop-down scrolls.
        templateCombo.setMaximumRowCount(20);

        // set control bounds:
        nameLabel.setBounds(14, 12, 200, 14);
        existingLabel.setBounds(14, 57, 200, 14);
        nameField.setBounds(14, 27, 387, 20);
        templateCombo.setBounds(14, 72, 387, 21);

        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);

        this.add(nameLabel);
        this.add(nameField);
        this.add(existingLabel);
        this.add(templateCombo);
        this.add(cancelButton);
        this.add(okButton);

        if (templateName == null) { // user wants to add a new template
            setSize(421, 185);
            setTitle("Inserir modelo");
            ArrayList templates;

            // Each key from the store becomes a combo item in the order returned; with none, the
            // combo stays empty.
            if ((templates = DataStore2.keys()) != null && templates.size() > 0) {
                for (int i = 0; i < templates.size(); i++) {
                    templateCombo.addItem(templates.get(i));
                }
            }

            // pos must be a valid index or -1 for no selection; with an empty combo only -1 is
            // accepted, and other values make JComboBox throw IllegalArgumentException.
            templateCombo.setSelectedIndex(pos);

            okButton.setBounds(327, 115, 75, 24);
            cancelButton.setBounds(240, 115, 75, 24);
        }
        else { // user wants to change an existing template name
            // Rename mode drops the combo row, so the dialog is 46 pixels shorter and the buttons
            // move up by the same 46 pixels.
            setSize(421, 139);
            setTitle("Alterar nome do modelo");
            existingLabel.setVisible(false);
            templateCombo.setVisible(false);
            okButton.setBounds(327, 69, 75, 24);
            cancelButton.setBounds(240, 69, 75, 24);
            nameField.setText(templateName);
        }

        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();

        // The size is set in both branches before this line: in add mode the 421 by 185 dialog
        // centers at (749, 447) on a 1920 by 1080 screen.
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

        if (source.equals(cancelButton) || (source.equals(this.getRootPane()) && cmd.equals("ESC"))) {
            // close dialog as a cancel action
            setVisible(false);
        }
        else if (source.equals(okButton) || (source.equals(this.getRootPane()) && cmd.equals("ENTER"))) {
            // check for input errors: name
            if (!UiUtils.requireText(this, nameField, "\u00c9 necess\u00e1rio especificar o nome.")) {
                return;
            }

            String name = UiUtils.readText(nameField);
            SeriesConfig existingTemplate;

            // The duplicate check runs only in add mode; a rename is accepted with any non-empty
            // name, including one already stored.
            if (templateName == null) {
                existingTemplate = DataStore2.get(name);

                if (existingTemplate != null) {
                    UiUtils.showWarning(this, "J\u00e1 existe um modelo com esse nome.");
                    nameField.requestFocus();
                    return;
                }
            }

            confirmed = true;
            // Replaces the constructor's name with the entered text, so in rename mode it becomes
            // the new name.
            templateName = name;

            setVisible(false);
        }
    }

//-------------------------------------------------------------------------

    public final void windowActivated(WindowEvent e) {
        // The first activation puts focus in the name field.
        if (firstTime) {
            firstTime = false;
            nameField.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent e) {}
    public final void windowClosed(WindowEvent e) {}
    public final void windowClosing(WindowEvent e) {}
    public final void windowIconified(WindowEvent e) {}
    public final void windowDeactivated(WindowEvent e) {}
    public final void windowDeiconified(WindowEvent e) {}
}
