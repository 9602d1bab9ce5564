/*
 * A modal dialog edits a trade display interval as a type index (0-6, in combo order) plus up to
 * two integer bounds, starting from the values passed in. Changing the type shows only the fields
 * that type uses and clears them. OK or Enter checks the fields the chosen type needs, then writes
 * intervalType, intervalFrom and intervalTo and sets confirmed. Cancel or Escape hides the dialog
 * and leaves those fields as given, so the caller can read them back either way once the modal
 * show returns.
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class TradeIntervalDialog extends AutoSizeDialog implements ActionListener, WindowListener {
    private Color backgroundColor;
    boolean confirmed;
    private boolean firstTime;
    /**
     * Combo index, used both as input to preselect the combo and as output on OK. It must be a
     * valid index, or the constructor's setSelectedIndex throws IllegalArgumentException.
     */
    int intervalType;
    /**
     * On OK this holds the N count for types 1-4, the start bound for types 5 and 6, and 0 for
     * type 0.
     */
    int intervalFrom;
    /**
     * Set only for types 5 and 6; it is 0 for every other type after OK.
     */
    int intervalTo;
    private JComboBox typeCombo;
    private JTextField fromField;
    private JTextField toField;
    private JLabel fromLabel;
    private JLabel toLabel;
    private JButton okButton;
    private JButton cancelButton;

    TradeIntervalDialog(final Window window, final int intervalType, final int intervalFrom, final int intervalTo) {
        super(window);
        this.backgroundColor = new Color(230, 230, 230);
        this.confirmed = false;
        this.firstTime = true;
        this.intervalType = 0;
        this.intervalFrom = 0;
        this.intervalTo = 0;
        this.intervalType = intervalType;
        this.intervalFrom = intervalFrom;
        this.intervalTo = intervalTo;
        this.setModal(true);
        this.setLayout(null);
        this.setSize(271, 163);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Intervalo de exibição dos negócios");
        this.getContentPane().setBackground(this.backgroundColor);
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        final JLabel typeLabel;
        (typeLabel = new JLabel("Tipo do intervalo")).setBounds(14, 12, 100, 14);
        this.fromLabel = new JLabel();
        this.toLabel = new JLabel();
        this.fromField = new JTextField();
        this.toField = new JTextField();
        final TextInputFilter numericKeyFilter = new TextInputFilter(6, false);
        final TextInputFilter numericKeyFilter2 = new TextInputFilter(6, false);
        this.fromField.addKeyListener(numericKeyFilter);
        this.toField.addKeyListener(numericKeyFilter2);
        this.fromLabel.setBounds(14, 52, 60, 14);
        this.fromField.setBounds(14, 67, 68, 20);
        this.toLabel.setBounds(96, 52, 60, 14);
        this.toField.setBounds(96, 67, 68, 20);
        (this.typeCombo = new JComboBox()).addItem("Todos os negócios");
        this.typeCombo.addItem("Últimos [N] minutos");
        this.typeCombo.addItem("Últimos [N] negócios");
        this.typeCombo.addItem("Primeiros [N] minutos");
        this.typeCombo.addItem("Primeiros [N] negócios");
        this.typeCombo.addItem("Do minuto [X] ao minuto [Y]");
        this.typeCombo.addItem("Do negócio [X] ao negócio [Y]");
        this.typeCombo.setBounds(14, 27, 237, 21);
        (this.okButton = new JButton("OK")).addActionListener(this);
        this.okButton.setBounds(177, 98, 75, 24);
        (this.cancelButton = new JButton("Cancelar")).addActionListener(this);
        this.cancelButton.setBounds(90, 98, 75, 24);
        this.add(typeLabel);
        this.add(this.typeCombo);
        this.add(this.fromLabel);
        this.add(this.fromField);
        this.add(this.toLabel);
        this.add(this.toField);
        this.add(this.cancelButton);
        this.add(this.okButton);
        final Rectangle bounds = this.getBounds();
        final Dimension screenSize = this.getToolkit().getScreenSize();
        this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
        UiUtils.applyFonts((Container) this);
        // The listener is attached before the initial selection so that setSelectedIndex fires it
        // and shows the right fields. Because that handler empties both fields, their texts must
        // be set afterwards; swapping these lines would leave the fields blank.
        this.typeCombo.addActionListener(this);
        this.typeCombo.setSelectedIndex(this.intervalType);
        this.fromField.setText(Integer.toString(this.intervalFrom));
        this.toField.setText(Integer.toString(this.intervalTo));
    }

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        final String actionCommand = actionEvent.getActionCommand();
        if (source.equals(this.cancelButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ESC"))) {
            this.setVisible(false);
            return;
        }
        if (source.equals(this.okButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ENTER"))) {
            // Types 1 and 3 need only a minute count, 2 and 4 only a trade count, and 5 and 6 both
            // bounds; type 0 needs nothing.
            if (this.typeCombo.getSelectedIndex() != 1 && this.typeCombo.getSelectedIndex() != 3) {
                if (this.typeCombo.getSelectedIndex() != 2 && this.typeCombo.getSelectedIndex() != 4) {
                    if (this.typeCombo.getSelectedIndex() == 5) {
                        if (!UiUtils.requireText(this, this.fromField, "É necessário especificar o minuto inicial.")) {
                            return;
                        }
                        if (!UiUtils.requireText(this, this.toField, "É necessário especificar o minuto final.")) {
                            return;
                        }
                        // The start may not exceed the end. From 10 to 5 is refused; from 5 to 5
                        // passes.
                        final int startMinute = Integer.parseInt(this.fromField.getText());
                        final int endMinute = Integer.parseInt(this.toField.getText());
                        if (startMinute > endMinute) {
                            UiUtils.showWarning(this, "O minuto inicial não pode ser maior que o minuto final");
                            this.fromField.requestFocus();
                            return;
                        }
                    } else if (this.typeCombo.getSelectedIndex() == 6) {
                        if (!UiUtils.requireText(this, this.fromField, "É necessário especificar o negócio inicial.")) {
                            return;
                        }
                        if (!UiUtils.requireText(this, this.toField, "É necessário especificar o negócio final.")) {
                            return;
                        }
                        // Same rule for trade numbers: the start may not exceed the end.
                        final int startTrade = Integer.parseInt(this.fromField.getText());
                        if (startTrade > Integer.parseInt(this.toField.getText())) {
                            UiUtils.showWarning(this, "O negócio inicial não pode ser maior que o negócio final");
                            this.fromField.requestFocus();
                            return;
                        }
                    }
                } else {
                    if (!UiUtils.requireText(this, this.fromField, "É necessário especificar a quantidade de negócios.")) {
                        return;
                    }
                }
            } else {
                if (!UiUtils.requireText(this, this.fromField, "É necessário especificar a quantidade de minutos.")) {
                    return;
                }
            }
            // Results are written only after every check has passed. Unused bounds are forced to
            // 0, so a hidden field's text never leaks into the output.
            this.intervalType = this.typeCombo.getSelectedIndex();
            if (this.intervalType == 0) {
                this.intervalFrom = 0;
                this.intervalTo = 0;
            } else if (this.intervalType == 5 || this.intervalType == 6) {
                this.intervalFrom = Integer.parseInt(this.fromField.getText());
                this.intervalTo = Integer.parseInt(this.toField.getText());
            } else {
                this.intervalFrom = Integer.parseInt(this.fromField.getText());
                this.intervalTo = 0;
            }
            this.confirmed = true;
            this.setVisible(false);
            return;
        }
        // Choosing a type shows the matching fields and labels. Types 5 and 6 fall into the last
        // branch and show both bounds.
        if (source.equals(this.typeCombo)) {
            if (this.typeCombo.getSelectedIndex() == 0) {
                this.fromLabel.setVisible(false);
                this.fromField.setVisible(false);
                this.toLabel.setVisible(false);
                this.toField.setVisible(false);
            } else if (this.typeCombo.getSelectedIndex() == 1 || this.typeCombo.getSelectedIndex() == 3) {
                this.fromLabel.setVisible(true);
                this.fromField.setVisible(true);
                this.toLabel.setVisible(false);
                this.toField.setVisible(false);
                this.fromLabel.setText("Minutos");
            } else if (this.typeCombo.getSelectedIndex() == 2 || this.typeCombo.getSelectedIndex() == 4) {
                this.fromLabel.setVisible(true);
                this.fromField.setVisible(true);
                this.toLabel.setVisible(false);
                this.toField.setVisible(false);
                this.fromLabel.setText("Negócios");
            } else {
                this.fromLabel.setVisible(true);
                this.fromField.setVisible(true);
                this.toLabel.setVisible(true);
                this.toField.setVisible(true);
                this.fromLabel.setText("De");
                this.toLabel.setText("até");
            }
            // Both fields are emptied on every type change, so stale bounds never carry over to
            // the new type.
            this.fromField.setText("");
            this.toField.setText("");
        }
    }

    @Override
    public final void windowActivated(final WindowEvent windowEvent) {
        // On the first activation only, focus starts on OK rather than on a text field.
        if (this.firstTime) {
            this.firstTime = false;
            this.okButton.requestFocus();
        }
    }

    /**
     * These window handlers exist only to satisfy WindowListener and do nothing.
     */
    @Override
    public final void windowOpened(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosed(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(final WindowEvent windowEvent) {
    }
}
