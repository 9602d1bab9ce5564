/*
 * Options panel that edits a SignalCountIndicator: which value to annotate, a period count, a list
 * of up to five setup names, an optional cancel-signal setup and, when shown standalone, histogram
 * mode and colour. The constructor lays out widgets at fixed positions, copies the indicator's
 * current state into them, and only then attaches the add and remove listeners. Edits stay in the
 * panel until pushToSettings copies them into the indicator and notifies the change listener.
 * Colour is the exception and is written at once. isInputValid rejects a bad period or an empty
 * setup list. Setup names are chosen in a modal SetupManagerDialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

final class AnnotationPanel
extends IndicatorOptionsPanel
implements ActionListener {

    private JTextField periodField;
    private JTextField cancelSignalField;
    private JCheckBox histogramCheck;
    private JComboBox typeCombo;
    private JComboBox setupCombo;
    private JButton addButton;
    private JButton removeButton;
    private JButton selectButton;
    /**
     * Working copy of the setup names shown in setupCombo, kept in the same order so that an index
     * means the same entry in both. It is null when the indicator starts with no names and stays
     * null until the first add.
     */
    private ArrayList setups = null;
    /**
     * Same object as the inherited settings field, held here with its concrete type.
     */
    private SignalCountIndicator indicator = null;

    /**
     * When embedded is true, the histogram box, colour label and colour button are never added,
     * and updateDependentRows does nothing.
     */
    AnnotationPanel(SignalCountIndicator indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        JLabel jLabel = new JLabel("Anotar valor");
        JLabel jLabel2 = new JLabel("Per\u00edodos");
        JLabel jLabel3 = new JLabel("Setups");
        JLabel jLabel4 = new JLabel("Cancelar Sinais (opcional)");
        JLabel jLabel5 = new JLabel("Cor");
        this.typeCombo = new JComboBox();
        this.typeCombo.setMaximumRowCount(20);
        // Item order is the index stored in indicator.mode, from 0 for "Nenhum" up to 13. The
        // constructor selects by that index, so a stored mode outside 0 to 13 makes
        // setSelectedIndex throw.
        this.typeCombo.addItem("Nenhum");
        this.typeCombo.addItem("Setup");
        this.typeCombo.addItem("Fechamento");
        this.typeCombo.addItem("Abertura");
        this.typeCombo.addItem("M\u00e1ximo");
        this.typeCombo.addItem("M\u00ednimo");
        this.typeCombo.addItem("M\u00e9dio");
        this.typeCombo.addItem("T\u00edpico");
        this.typeCombo.addItem("Fechamento ant.");
        this.typeCombo.addItem("Abertura ant.");
        this.typeCombo.addItem("M\u00e1ximo ant.");
        this.typeCombo.addItem("M\u00ednimo ant.");
        this.typeCombo.addItem("M\u00e9dio ant.");
        this.typeCombo.addItem("T\u00edpico ant.");
        this.periodField = new JTextField();
        this.periodField.addKeyListener(new TextInputFilter(3, false));
        this.periodField.addKeyListener(this);
        this.cancelSignalField = new JTextField();
        // Not editable, so the text changes only through the select button's dialog.
        this.cancelSignalField.setEditable(false);
        this.histogramCheck = new JCheckBox("Histograma");
        this.histogramCheck.setOpaque(false);
        this.histogramCheck.addActionListener(this);
        this.setupCombo = new JComboBox();
        this.setupCombo.setMaximumRowCount(20);
        Font font = UiUtils.fontFor("Arial", true, 14.0f);
        this.addButton = new JButton("+");
        this.addButton.setFont(font);
        this.addButton.setToolTipText("Inserir setup");
        this.removeButton = new JButton("\u2013");
        this.removeButton.setFont(font);
        this.removeButton.setToolTipText("Remover setup");
        this.selectButton = new JButton("...");
        this.selectButton.setToolTipText("Selecionar setup");
        this.selectButton.addActionListener(this);
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        jLabel.setBounds(10, 15, 120, 14);
        this.typeCombo.setBounds(10, 30, 120, 20);
        jLabel2.setBounds(142, 15, 120, 14);
        this.periodField.setBounds(142, 30, 120, 20);
        jLabel3.setBounds(10, 60, 120, 14);
        this.setupCombo.setBounds(10, 75, 252, 21);
        this.addButton.setBounds(9, 102, 30, 21);
        this.removeButton.setBounds(44, 102, 30, 21);
        jLabel4.setBounds(10, 132, 216, 14);
        this.cancelSignalField.setBounds(10, 147, 216, 20);
        this.selectButton.setBounds(233, 146, 30, 22);
        jLabel5.setBounds(10, 177, 100, 14);
        this.colorButton.setBounds(10, 192, 120, 21);
        this.histogramCheck.setBounds(138, 192, 120, 20);
        this.add(jLabel);
        this.add(this.typeCombo);
        this.add(jLabel2);
        this.add(this.periodField);
        this.add(jLabel3);
        this.add(this.setupCombo);
        this.add(this.addButton);
        this.add(this.removeButton);
        this.add(jLabel4);
        this.add(this.cancelSignalField);
        this.add(this.selectButton);
        if (!this.embedded) {
            this.add(this.histogramCheck);
            this.add(jLabel5);
            this.add(this.colorButton);
        }
        // A missing or empty name list leaves setups null rather than empty. Later code treats
        // both cases as having no setups.
        if (this.indicator.inputNames == null || this.indicator.inputNames.size() <= 0) {
            this.setups = null;
        } else {
            this.setups = new ArrayList();
            int n = 0;
            while (n < this.indicator.inputNames.size()) {
                this.setups.add((String)this.indicator.inputNames.get(n));
                this.setupCombo.addItem(this.setups.get(n));
                ++n;
            }
        }
        // Five setups is the cap. The button is disabled at five and re-evaluated after each add
        // or remove.
        this.addButton.setEnabled(this.setups == null || this.setups.size() < 5);
        // These calls run before the add and remove listeners are attached, and typeCombo has no
        // listener. setSelected on a check box fires no ActionEvent, so loading the state never
        // reaches actionPerformed.
        this.typeCombo.setSelectedIndex(this.indicator.mode);
        this.periodField.setText(Integer.toString(this.indicator.getCount()));
        this.cancelSignalField.setText(this.indicator.secondaryName);
        this.histogramCheck.setSelected(this.indicator.isSelected());
        this.updateDependentRows(this.indicator.isSelected());
        this.updateSelection();
        this.addButton.addActionListener(this);
        this.removeButton.addActionListener(this);
    }

    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }

    @Override
    final boolean isInputValid() {
        // Checks stop at the first failure. The period goes through the inherited validateField;
        // an empty or null setup list is rejected with its own text in msg.
        if (!this.validateField(this.periodField, "n\u00famero de per\u00edodos", "", 0)) {
            return false;
        }
        if (this.setups == null || this.setups.size() == 0) {
            this.msg = "\u00c9 neces\u00e1rio inserir pelo menos um setup.";
            return false;
        }
        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            // Inherited settings are written first. Any exception is swallowed, such as a
            // NumberFormatException from parsing the period. Fields written before it stay
            // changed, the rest keep their old values, and no change event is sent.
            super.pushToSettings();
            this.indicator.mode = this.typeCombo.getSelectedIndex();
            this.indicator.setCount(Integer.parseInt(this.periodField.getText()));
            this.indicator.setSelected(this.histogramCheck.isSelected());
            this.indicator.secondaryName = this.cancelSignalField.getText();
            // Both resolved inputs are set to null whenever the names are replaced, so none
            // derived from the previous names is kept.
            this.indicator.secondaryInput = null;
            // The indicator gets its own copy, so later add and remove clicks do not change
            // inputNames until the next apply.
            this.indicator.inputNames = this.setups == null ? null : new ArrayList(this.setups);
            this.indicator.inputs = null;
            if (this.changeListener == null) {
                return;
            }
            // The listener is notified, with the indicator as source, only after every field has
            // been written.
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Acts only on a standalone panel. The histogram flag decides which of the two inherited
     * option groups is given 222 and which is given -1.
     */
    private void updateDependentRows(boolean histogram) {
        if (!this.embedded) {
            if (histogram) {
                this.layoutLineOptions(-1);
                this.layoutBarOptions(222);
                return;
            }
            this.layoutLineOptions(222);
            this.layoutBarOptions(-1);
        }
    }

    @Override
    final void updateSelection() {
        this.colorButton.setColor(this.indicator.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Colour is written straight into the indicator at index 0, without waiting for
        // pushToSettings.
        if (actionEvent.getSource().equals(this.colorButton)) {
            this.indicator.putColor(0, this.colorButton.color, true);
            return;
        }
        if (actionEvent.getSource().equals(this.histogramCheck)) {
            this.updateDependentRows(this.histogramCheck.isSelected());
            return;
        }
        if (actionEvent.getSource().equals(this.addButton)) {
            // The dialog is modal, so setVisible blocks until it closes; confirmed and
            // selectedSetup are read afterwards.
            SetupManagerDialog dialog = new SetupManagerDialog(SwingUtilities.windowForComponent(this.owner), true, false);
            dialog.setVisible(true);
            if (!dialog.confirmed) {
                return;
            }
            // Confirming with no selection changes nothing. A name already in the list only raises
            // a warning. A new name is appended to both the list and the combo and then selected,
            // which keeps the two in step.
            if (dialog.selectedSetup != null) {
                boolean isNew = true;
                String name = dialog.selectedSetup.label;
                if (this.setups == null) {
                    this.setups = new ArrayList();
                }
                if (this.setups.contains(name)) {
                    UiUtils.showWarning(this, "Este setup j\u00e1 foi inserido.");
                    isNew = false;
                }
                if (isNew) {
                    this.setups.add(name);
                    this.setupCombo.addItem(name);
                    this.setupCombo.setSelectedIndex(this.setupCombo.getItemCount() - 1);
                }
            }
            this.addButton.setEnabled(this.setups == null || this.setups.size() < 5);
            return;
        }
        if (actionEvent.getSource().equals(this.removeButton)) {
            // With an empty combo the index is -1 and only the warning shows, so setups.remove is
            // never reached while setups is null.
            int n = this.setupCombo.getSelectedIndex();
            if (n < 0 || n >= this.setupCombo.getItemCount()) {
                UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um setup.");
            } else {
                // Removes the same index from the combo and the list. Example: with three setups
                // and index 2 selected, the combo drops to 2 items; 2 >= 2, so index 1 is
                // selected. Removing the only item calls setSelectedIndex(-1), which clears the
                // selection.
                this.setupCombo.removeItemAt(n);
                this.setups.remove(n);
                if (n >= this.setupCombo.getItemCount()) {
                    this.setupCombo.setSelectedIndex(n - 1);
                }
            }
            if (this.setups != null && this.setups.size() >= 5) {
                this.addButton.setEnabled(false);
            }
            // Re-enables the add button once the count falls below five.
            this.addButton.setEnabled(this.setups == null || this.setups.size() < 5);
            return;
        }
        if (actionEvent.getSource().equals(this.selectButton)) {
            SetupManagerDialog dialog = new SetupManagerDialog(SwingUtilities.windowForComponent(this.owner), true, false);
            dialog.setVisible(true);
            // Cancelling the dialog clears the cancel-signal name, so cancel means none.
            // Confirming with no selection keeps the current name.
            if (dialog.confirmed) {
                if (dialog.selectedSetup != null) {
                    this.cancelSignalField.setText(dialog.selectedSetup.label);
                }
            } else {
                this.cancelSignalField.setText("");
            }
        }
    }
}
