/*
 * Edits a TradeRule in place through a modal dialog. The constructor copies position, stop loss,
 * stop gain, moving stop and limit variation from config into the controls. actionPerformed then
 * reacts to control changes and, on OK or Enter, validates every entry before writing any of them
 * back. Moving stop settings travel through three private fields, from the constructor to the
 * trailing stop sub-dialog to the save, so they reach config only on a confirmed OK. Being modal,
 * setVisible(true) blocks until the dialog hides itself; confirmed then tells the caller whether
 * config changed.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

final class StopConfigDialog extends AutoSizeDialog implements ActionListener, WindowListener {
    private JLabel positionLabel;
    private JComboBox positionCombo;
    private JLabel maxVariationLabel;
    private JTextField maxVariationField;
    private JTextField stopLossField;
    private JTextField stopGainField;
    private JComboBox stopLossTypeCombo;
    private JComboBox stopGainTypeCombo;
    private JLabel stopLossTypeLabel;
    private JLabel stopGainTypeLabel;
    private JLabel stopLossValueLabel;
    private JLabel stopGainValueLabel;
    private JCheckBox movingStopCheck;
    private JButton movingStopButton;
    private JButton okButton;
    private JButton cancelButton;
    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Set only after every check has passed and config has been written; Cancel, Escape and any
     * failed check leave it false.
     */
    boolean confirmed = false;
    /**
     * Lets windowActivated move focus to OK on the first activation only, not on later ones.
     */
    private boolean firstTime = true;
    /**
     * The caller's own rule object, not a copy: the save step assigns straight into its fields, so
     * whoever passed it in sees the changes.
     */
    TradeRule config;
    /**
     * Working values for the moving stop. They are loaded from config when movingStopType is
     * positive and zeroed otherwise, replaced when the trailing stop dialog is confirmed, and
     * copied into config only by a successful OK with a stop loss type set.
     */
    private float movingStopPoints;
    private float movingStopIncrement;
    private float movingStopLimit;

    StopConfigDialog(Window ownerWindow, TradeRule config) {
        super(ownerWindow);
        this.config = null;
        this.config = config;
        this.setModal(true);
        // With null layouts here and in both titled panels, every control is placed by setBounds;
        // the children of a panel use coordinates relative to that panel.
        this.setLayout(null);
        this.setSize(293, 283);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Configurar Boleta Day Trade");
        this.getContentPane().setBackground(this.backgroundColor);
        // Both strokes arrive at actionPerformed with the root pane as source and are told apart
        // by the command string.
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.stopLossValueLabel = new JLabel("Valor");
        this.stopGainValueLabel = new JLabel("Valor");
        this.stopLossTypeLabel = new JLabel("Tipo");
        this.stopGainTypeLabel = new JLabel("Tipo");
        this.maxVariationLabel = new JLabel("Variação limite (%)");
        this.positionLabel = new JLabel("Posição");
        this.stopLossField = new JTextField();
        TextInputFilter stopLossFilter = new TextInputFilter(8, true, false);
        this.stopLossField.addKeyListener(stopLossFilter);
        this.stopGainField = new JTextField();
        TextInputFilter stopGainFilter = new TextInputFilter(8, true, false);
        this.stopGainField.addKeyListener(stopGainFilter);
        this.maxVariationField = new JTextField();
        TextInputFilter maxVariationFilter = new TextInputFilter(8, true, false);
        this.maxVariationField.addKeyListener(maxVariationFilter);
        // Item indexes are stored as-is in stopLossType and stopGainType: 0 none, 1 percent, 2
        // fixed points, 3 ticks. Reordering these items changes the meaning of saved rules.
        this.stopLossTypeCombo = new JComboBox();
        this.stopLossTypeCombo.addItem("Nenhum");
        this.stopLossTypeCombo.addItem("Percentual");
        this.stopLossTypeCombo.addItem("Valor fixo (pts)");
        this.stopLossTypeCombo.addItem("Ticks");
        // The listener is attached only after the items are added, so filling the list runs no
        // handler; the setSelectedIndex calls near the end of the constructor are what first
        // trigger it.
        this.stopLossTypeCombo.addActionListener(this);
        this.stopGainTypeCombo = new JComboBox();
        this.stopGainTypeCombo.addItem("Nenhum");
        this.stopGainTypeCombo.addItem("Percentual");
        this.stopGainTypeCombo.addItem("Valor fixo (pts)");
        this.stopGainTypeCombo.addItem("Ticks");
        this.stopGainTypeCombo.addActionListener(this);
        this.movingStopCheck = new JCheckBox("Stop Móvel");
        this.movingStopCheck.setOpaque(false);
        // A user click on the checkbox fires an action event that shows or hides the button;
        // programmatic setSelected calls fire none.
        this.movingStopCheck.addActionListener(this);
        this.movingStopButton = new JButton("...");
        this.movingStopButton.addActionListener(this);
        this.movingStopButton.setToolTipText("Configurar stop móvel");
        this.positionCombo = new JComboBox();
        // Index 1 ("Intraday") maps to config.intraday being true, and index 0 to false.
        this.positionCombo.addItem("Geral");
        this.positionCombo.addItem("Intraday");
        JPanel stopLossPanel = new JPanel();
        stopLossPanel.setLayout(null);
        stopLossPanel.setOpaque(false);
        stopLossPanel.setBounds(12, 57, 127, 145);
        stopLossPanel.setBorder(new TitledBorder("Stop Loss"));
        JPanel stopGainPanel = new JPanel();
        stopGainPanel.setLayout(null);
        stopGainPanel.setOpaque(false);
        stopGainPanel.setBounds(148, 57, 127, 112);
        stopGainPanel.setBorder(new TitledBorder("Stop Gain"));
        stopLossPanel.add(this.stopLossTypeLabel);
        stopLossPanel.add(this.stopLossTypeCombo);
        stopLossPanel.add(this.stopLossValueLabel);
        stopLossPanel.add(this.stopLossField);
        stopLossPanel.add(this.movingStopCheck);
        stopLossPanel.add(this.movingStopButton);
        stopGainPanel.add(this.stopGainTypeLabel);
        stopGainPanel.add(this.stopGainTypeCombo);
        stopGainPanel.add(this.stopGainValueLabel);
        stopGainPanel.add(this.stopGainField);
        this.positionLabel.setBounds(14, 12, 123, 14);
        this.positionCombo.setBounds(14, 27, 123, 21);
        this.maxVariationLabel.setBounds(150, 12, 123, 14);
        this.maxVariationField.setBounds(150, 27, 123, 21);
        this.maxVariationField.setToolTipText("Variação limite para operações de compra e venda a mercado");
        this.stopLossTypeLabel.setBounds(11, 19, 105, 14);
        this.stopLossTypeCombo.setBounds(11, 35, 105, 20);
        this.stopLossValueLabel.setBounds(11, 64, 105, 14);
        this.stopLossField.setBounds(11, 80, 105, 20);
        this.movingStopCheck.setBounds(7, 113, 80, 20);
        this.movingStopButton.setBounds(89, 112, 28, 22);
        this.stopGainTypeLabel.setBounds(11, 19, 105, 14);
        this.stopGainTypeCombo.setBounds(11, 35, 105, 20);
        this.stopGainValueLabel.setBounds(11, 64, 105, 14);
        this.stopGainField.setBounds(11, 80, 105, 20);
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.okButton.setBounds(199, 218, 75, 24);
        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(112, 218, 75, 24);
        this.add(this.positionLabel);
        this.add(this.positionCombo);
        this.add(this.maxVariationLabel);
        this.add(this.maxVariationField);
        this.add(stopLossPanel);
        this.add(stopGainPanel);
        this.add(this.cancelButton);
        this.add(this.okButton);
        Rectangle dialogBounds = this.getBounds();
        Dimension screenSize = this.getToolkit().getScreenSize();
        // Centres on the screen using the size set above; on a 1920x1080 screen the 293x283 dialog
        // lands at ((1920-293)/2, (1080-283)/2) = (813, 398), integer division dropping the half.
        this.setLocation((screenSize.width - dialogBounds.width) / 2, (screenSize.height - dialogBounds.height) / 2);
        UiUtils.applyFonts((Container)this);
        this.config = config;
        this.confirmed = false;
        // JComboBox.setSelectedIndex fires an action event even when the index is unchanged, so
        // actionPerformed runs here before any saved value is written into a field. It sets each
        // value field's editability and unit label, and for stop loss type 0 it unchecks and
        // disables the moving stop box. An index outside 0 to 3 makes setSelectedIndex throw
        // IllegalArgumentException.
        this.stopLossTypeCombo.setSelectedIndex(this.config.stopLossType);
        this.stopGainTypeCombo.setSelectedIndex(this.config.stopGainType);
        String format;
        // Ticks are shown without decimals and the other types with two: a tick stop of 15 reads
        // "15", a percent stop of 0.5 reads "0.50". String.format uses the default locale, so a
        // comma-decimal locale gives "0,50", which the save step reads back as 0.5 by replacing
        // ',' with '.'. Type 0 leaves the field empty.
        if (this.config.stopLossType > 0) {
            format = "%1.2f";
            if (this.config.stopLossType == 3) {
                format = "%1.0f";
            }

            this.stopLossField.setText(String.format(format, this.config.stopLoss));
        }

        if (this.config.stopGainType > 0) {
            format = "%1.2f";
            if (this.config.stopGainType == 3) {
                format = "%1.0f";
            }

            this.stopGainField.setText(String.format(format, this.config.stopGain));
        }

        // A positive movingStopType means a moving stop is active. On save, it holds the stop loss
        // type, so it is 0 whenever the stop loss type is none.
        if (this.config.movingStopType > 0) {
            // setSelected fires no action event, so the button's visibility has to be set here
            // directly instead of through the checkbox handler.
            this.movingStopCheck.setSelected(true);
            this.movingStopButton.setVisible(true);
            this.movingStopPoints = this.config.movingStopPoints;
            this.movingStopIncrement = this.config.movingStopIncrement;
            this.movingStopLimit = this.config.movingStopLimit;
        } else {
            this.movingStopCheck.setSelected(false);
            this.movingStopButton.setVisible(false);
            // Starting from zeros means a box ticked later cannot be saved until the trailing stop
            // dialog has been confirmed with non-zero points and limit; the OK check enforces
            // this.
            this.movingStopPoints = 0.0F;
            this.movingStopIncrement = 0.0F;
            this.movingStopLimit = 0.0F;
        }

        if (config.intraday) {
            this.positionCombo.setSelectedIndex(1);
        } else {
            this.positionCombo.setSelectedIndex(0);
        }

        // Always filled, so the limit variation field is never empty when the dialog opens.
        this.maxVariationField.setText(String.format("%1.2f", this.config.ratio));
    }

    /**
     * Dispatches on the event source. Cancel or Escape hides the dialog with config untouched;
     * combo, checkbox and "..." events adjust the controls; OK or Enter falls through to the final
     * else, which validates and saves.
     */
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String actionCommand = event.getActionCommand();
        if (source.equals(this.cancelButton) || source.equals(this.getRootPane()) && actionCommand.equals("ESC")) {
            this.setVisible(false);
        } else if (!source.equals(this.okButton) && (!source.equals(this.getRootPane()) || !actionCommand.equals("ENTER"))) {
            if (source.equals(this.stopLossTypeCombo)) {
                // Type none empties and locks the value field and unchecks and disables the moving
                // stop box, so the box cannot be ticked again until a stop loss type is chosen.
                if (this.stopLossTypeCombo.getSelectedIndex() == 0) {
                    this.stopLossField.setEditable(false);
                    this.stopLossField.setText("");
                    this.movingStopCheck.setSelected(false);
                    this.movingStopCheck.setEnabled(false);
                } else {
                    this.stopLossField.setEditable(true);
                    this.movingStopCheck.setEnabled(true);
                    // The value label names the unit that the chosen type gives to the number
                    // typed below it.
                    if (this.stopLossTypeCombo.getSelectedIndex() == 1) {
                        this.stopLossValueLabel.setText("Valor (%)");
                    } else if (this.stopLossTypeCombo.getSelectedIndex() == 2) {
                        this.stopLossValueLabel.setText("Valor (pts)");
                    } else if (this.stopLossTypeCombo.getSelectedIndex() == 3) {
                        this.stopLossValueLabel.setText("Valor (ticks)");
                    }
                }
            } else if (source.equals(this.stopGainTypeCombo)) {
                // Stop gain mirrors stop loss here but has no moving stop tied to it.
                if (this.stopGainTypeCombo.getSelectedIndex() == 0) {
                    this.stopGainField.setEditable(false);
                    this.stopGainField.setText("");
                } else {
                    this.stopGainField.setEditable(true);
                    if (this.stopGainTypeCombo.getSelectedIndex() == 1) {
                        this.stopGainValueLabel.setText("Valor (%)");
                    } else if (this.stopGainTypeCombo.getSelectedIndex() == 2) {
                        this.stopGainValueLabel.setText("Valor (pts)");
                    } else if (this.stopGainTypeCombo.getSelectedIndex() == 3) {
                        this.stopGainValueLabel.setText("Valor (ticks)");
                    }
                }
            } else if (source.equals(this.movingStopCheck)) {
                // Only the button's visibility changes and the working moving stop values are
                // kept. Unticking and reticking before OK brings back the last confirmed settings,
                // while saving with the box unticked zeroes them in config.
                if (this.movingStopCheck.isSelected()) {
                    this.movingStopButton.setVisible(true);
                } else {
                    this.movingStopButton.setVisible(false);
                }
            } else if (source.equals(this.movingStopButton)) {
                // The trailing stop dialog receives the current stop loss type index and the
                // working values. Its confirmed flag and fields are read right after
                // setVisible(true) returns, and only a confirmed result replaces the working
                // values.
                TrailingStopDialog trailingDialog;
                (trailingDialog = new TrailingStopDialog(this, this.stopLossTypeCombo.getSelectedIndex(), this.movingStopPoints, this.movingStopIncrement, this.movingStopLimit)).setVisible(true);
                if (trailingDialog.confirmed) {
                    // Mapping as stored: gain to points, distance to increment, frequency to
                    // limit.
                    this.movingStopPoints = trailingDialog.gain;
                    this.movingStopIncrement = trailingDialog.distance;
                    this.movingStopLimit = trailingDialog.frequency;
                }
            }

        } else {
            // parsedValue only serves the range checks; the numbers stored in config are read
            // again from the fields by UiUtils.readFloatOr once every check has passed.
            float parsedValue;
            // a stop loss value is required whenever a stop loss type is chosen
            if (this.stopLossTypeCombo.getSelectedIndex() > 0) {
                // A false result from UiUtils.requireText ends the handler with the dialog still
                // open and nothing saved.
                if (!UiUtils.requireText(this, this.stopLossField, "É necessário especificar o stop loss.")) {
                    return;
                }

                try {
                    // The comma becomes a dot, so "2,5" parses as 2.5.
                    parsedValue = Float.parseFloat(this.stopLossField.getText().replace(',', '.'));
                } catch (Exception e) {
                    UiUtils.showWarning(this, "Valor inválido.");
                    this.stopLossField.requestFocus();
                    return;
                }

                // Zero and negative values are refused, and focus returns to the field for
                // correction.
                if (parsedValue <= 0.0F) {
                    UiUtils.showWarning(this, "O stop loss deve ser maior que 0.");
                    this.stopLossField.requestFocus();
                    return;
                }
            }

            // Points and limit must both be non-zero while the box is ticked; increment may stay
            // 0. Ticking the box on a rule that had no moving stop, without confirming the "..."
            // dialog, leaves both at 0 and stops the save here.
            if (this.movingStopCheck.isSelected() && (this.movingStopPoints == 0.0F || this.movingStopLimit == 0.0F)) {
                UiUtils.showWarning(this, "É necessário configurar o stop móvel.");
                this.movingStopButton.requestFocus();
            } else {
                // Stop gain follows the same rules as stop loss: text required, a parsable number,
                // above zero.
                if (this.stopGainTypeCombo.getSelectedIndex() > 0) {
                    if (!UiUtils.requireText(this, this.stopGainField, "É necessário especificar o stop gain.")) {
                        return;
                    }

                    try {
                        parsedValue = Float.parseFloat(this.stopGainField.getText().replace(',', '.'));
                    } catch (Exception e) {
                        UiUtils.showWarning(this, "Valor inválido.");
                        this.stopGainField.requestFocus();
                        return;
                    }

                    if (parsedValue <= 0.0F) {
                        UiUtils.showWarning(this, "O stop gain deve ser maior que 0.");
                        this.stopGainField.requestFocus();
                        return;
                    }
                }

                // The limit variation is always required and must parse, but no range is checked,
                // so "0" passes.
                if (!UiUtils.requireText(this, this.maxVariationField, "É necessário especificar a variação limite.")) {
                    return;
                }

                try {
                    // The parsed value is discarded; this only proves the text is numeric before
                    // readFloatOr stores it below.
                    Float.parseFloat(this.maxVariationField.getText().replace(',', '.'));
                } catch (Exception e) {
                    UiUtils.showWarning(this, "Valor inválido.");
                    this.maxVariationField.requestFocus();
                    return;
                }

                // Writing to config starts here; every check above returns first, so a rejected OK
                // leaves the rule exactly as it was.
                this.config.intraday = this.positionCombo.getSelectedIndex() == 1;
                this.config.stopLossType = this.stopLossTypeCombo.getSelectedIndex();
                this.config.stopGainType = this.stopGainTypeCombo.getSelectedIndex();
                // A type of none stores a stop loss of 0, whatever the field holds.
                if (this.stopLossTypeCombo.getSelectedIndex() > 0) {
                    this.config.stopLoss = UiUtils.readFloatOr(this.stopLossField, 0.0F);
                } else {
                    this.config.stopLoss = 0.0F;
                }

                // movingStopType takes the stop loss type, so the next load sees it > 0 and reopens with
                // the checkbox set and these three values restored.
                if (this.stopLossTypeCombo.getSelectedIndex() > 0 && this.movingStopCheck.isSelected()) {
                    this.config.movingStopType = this.config.stopLossType;
                    this.config.movingStopPoints = this.movingStopPoints;
                    this.config.movingStopIncrement = this.movingStopIncrement;
                    this.config.movingStopLimit = this.movingStopLimit;
                } else {
                    this.config.movingStopType = 0;
                    this.config.movingStopPoints = 0.0F;
                    this.config.movingStopIncrement = 0.0F;
                    this.config.movingStopLimit = 0.0F;
                }

                // Same rule for stop gain: type none stores 0.
                if (this.stopGainTypeCombo.getSelectedIndex() > 0) {
                    this.config.stopGain = UiUtils.readFloatOr(this.stopGainField, 0.0F);
                } else {
                    this.config.stopGain = 0.0F;
                }

                this.config.ratio = UiUtils.readFloatOr(this.maxVariationField, 0.0F);
                // confirmed is set before hiding, since hiding is what lets the modal setVisible
                // call return to the caller, who then reads it.
                this.confirmed = true;
                this.setVisible(false);
            }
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
        if (this.firstTime) {
            this.firstTime = false;
            // Focus goes to OK once, on the first activation; later reactivations leave focus
            // where the user put it.
            this.okButton.requestFocus();
        }

    }

    public final void windowDeactivated(WindowEvent event) {
    }
}
