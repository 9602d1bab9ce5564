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

/**
 * Options panel for a SignalCountIndicator. It holds the annotation type, the period count, up to
 * five setup names and an optional cancel-signal setup. The colour and histogram controls appear
 * only when the panel is not embedded.
 */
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
     * Setup names kept in the same order as setupCombo's items, so one index addresses both. Null
     * until the first setup exists.
     */
    private ArrayList setups = null;
    private SignalCountIndicator settings11 = null;

    AnnotationPanel(SignalCountIndicator settings11, boolean embedded) {
        this.settings11 = settings11;
        this.settings = settings11;
        this.embedded = embedded;
        AnnotationPanel panel = this;
        panel.setLayout(null);
        panel.setOpaque(false);
        panel.setBounds(7, 7, 280, 300);
        JLabel jLabel = new JLabel("Anotar valor");
        JLabel jLabel2 = new JLabel("Per\u00edodos");
        JLabel jLabel3 = new JLabel("Setups");
        JLabel jLabel4 = new JLabel("Cancelar Sinais (opcional)");
        JLabel jLabel5 = new JLabel("Cor");
        panel.typeCombo = new JComboBox();
        panel.typeCombo.setMaximumRowCount(20);
        panel.typeCombo.addItem("Nenhum");
        panel.typeCombo.addItem("Setup");
        panel.typeCombo.addItem("Fechamento");
        panel.typeCombo.addItem("Abertura");
        panel.typeCombo.addItem("M\u00e1ximo");
        panel.typeCombo.addItem("M\u00ednimo");
        panel.typeCombo.addItem("M\u00e9dio");
        panel.typeCombo.addItem("T\u00edpico");
        panel.typeCombo.addItem("Fechamento ant.");
        panel.typeCombo.addItem("Abertura ant.");
        panel.typeCombo.addItem("M\u00e1ximo ant.");
        panel.typeCombo.addItem("M\u00ednimo ant.");
        panel.typeCombo.addItem("M\u00e9dio ant.");
        panel.typeCombo.addItem("T\u00edpico ant.");
        panel.periodField = new JTextField();
        panel.periodField.addKeyListener(new TextInputFilter(3, false));
        panel.periodField.addKeyListener(panel);
        panel.cancelSignalField = new JTextField();
        // Read-only: the text changes only through the select button's dialog, which either sets
        // it or clears it.
        panel.cancelSignalField.setEditable(false);
        panel.histogramCheck = new JCheckBox("Histograma");
        panel.histogramCheck.setOpaque(false);
        panel.histogramCheck.addActionListener(panel);
        panel.setupCombo = new JComboBox();
        panel.setupCombo.setMaximumRowCount(20);
        Font font = UiUtils.fontFor("Arial", true, 14.0f);
        panel.addButton = new JButton("+");
        panel.addButton.setFont(font);
        panel.addButton.setToolTipText("Inserir setup");
        panel.removeButton = new JButton("\u2013");
        panel.removeButton.setFont(font);
        panel.removeButton.setToolTipText("Remover setup");
        panel.selectButton = new JButton("...");
        panel.selectButton.setToolTipText("Selecionar setup");
        panel.selectButton.addActionListener(panel);
        panel.colorButton = new ColorPickerPanel(panel.owner, Color.white, panel);
        panel.colorButton.setToolTipText("Clique aqui para alterar a cor");
        jLabel.setBounds(10, 15, 120, 14);
        panel.typeCombo.setBounds(10, 30, 120, 20);
        jLabel2.setBounds(142, 15, 120, 14);
        panel.periodField.setBounds(142, 30, 120, 20);
        jLabel3.setBounds(10, 60, 120, 14);
        panel.setupCombo.setBounds(10, 75, 252, 21);
        panel.addButton.setBounds(9, 102, 30, 21);
        panel.removeButton.setBounds(44, 102, 30, 21);
        jLabel4.setBounds(10, 132, 216, 14);
        panel.cancelSignalField.setBounds(10, 147, 216, 20);
        panel.selectButton.setBounds(233, 146, 30, 22);
        jLabel5.setBounds(10, 177, 100, 14);
        panel.colorButton.setBounds(10, 192, 120, 21);
        panel.histogramCheck.setBounds(138, 192, 120, 20);
        panel.add(jLabel);
        panel.add(panel.typeCombo);
        panel.add(jLabel2);
        panel.add(panel.periodField);
        panel.add(jLabel3);
        panel.add(panel.setupCombo);
        panel.add(panel.addButton);
        panel.add(panel.removeButton);
        panel.add(jLabel4);
        panel.add(panel.cancelSignalField);
        panel.add(panel.selectButton);
        if (!panel.embedded) {
            panel.add(panel.histogramCheck);
            panel.add(jLabel5);
            panel.add(panel.colorButton);
        }
        // A private copy of inputNames, so adds and removes here do not reach the indicator until
        // applySettings hands this list over.
        if (panel.settings11.inputNames == null || panel.settings11.inputNames.size() <= 0) {
            panel.setups = null;
        } else {
            panel.setups = new ArrayList();
            int n = 0;
            while (n < panel.settings11.inputNames.size()) {
                panel.setups.add((String)panel.settings11.inputNames.get(n));
                panel.setupCombo.addItem(panel.setups.get(n));
                ++n;
            }
        }
        // Five setups is the limit: adding is disabled once the list holds five.
        panel.addButton.setEnabled(panel.setups == null || panel.setups.size() < 5);
        // mode is used directly as an index into the fourteen entries above, so their order
        // defines the stored value.
        panel.typeCombo.setSelectedIndex(panel.settings11.mode);
        panel.periodField.setText(Integer.toString(panel.settings11.getCount()));
        panel.cancelSignalField.setText(panel.settings11.secondaryName);
        panel.histogramCheck.setSelected(panel.settings11.isSelected());
        panel.updateDependentRows(panel.settings11.isSelected());
        panel.updateSelection();
        panel.addButton.addActionListener(panel);
        panel.removeButton.addActionListener(panel);
    }

    @Override
    final ChartSeries getSettings() {
        return this.settings11;
    }

    @Override
    final boolean isInputValid() {
        if (!this.validateField(this.periodField, "n\u00famero de per\u00edodos", "", 0)) {
            return false;
        }
        // A null or empty list fails. The message is left in msg for the caller.
        if (this.setups == null || this.setups.size() == 0) {
            this.msg = "\u00c9 neces\u00e1rio inserir pelo menos um setup.";
            return false;
        }
        return true;
    }

    @Override
    final void pushToSettings() {
        // Any exception, such as parseInt on a non-numeric period, ends the method silently.
        // Fields written before it keep their new values, and no change event is sent.
        try {
            super.pushToSettings();
            this.settings11.mode = this.typeCombo.getSelectedIndex();
            this.settings11.setCount(Integer.parseInt(this.periodField.getText()));
            this.settings11.setSelected(this.histogramCheck.isSelected());
            this.settings11.secondaryName = this.cancelSignalField.getText();
            // Both resolved input fields are reset to null together with the names.
            this.settings11.secondaryInput = null;
            // The indicator gets its own copy, so later add and remove clicks do not change
            // inputNames until the next apply.
            this.settings11.inputNames = this.setups == null ? null : new ArrayList(this.setups);
            this.settings11.inputs = null;
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.settings11));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Only when standalone: one of the line or bar option groups takes the row at y 222 and the
     * other is given -1. Embedded panels touch neither.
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
        this.colorButton.setColor(this.settings11.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource().equals(this.colorButton)) {
            this.settings11.putColor(0, this.colorButton.color, true);
            return;
        }
        if (actionEvent.getSource().equals(this.histogramCheck)) {
            this.updateDependentRows(this.histogramCheck.isSelected());
            return;
        }
        if (actionEvent.getSource().equals(this.addButton)) {
            // The result fields are read as soon as setVisible returns.
            SetupManagerDialog dialog = new SetupManagerDialog(SwingUtilities.windowForComponent(this.owner), true, false);
            dialog.setVisible(true);
            if (!dialog.confirmed) {
                return;
            }
            if (dialog.selectedSetup != null) {
                boolean isNew = true;
                String name = dialog.selectedSetup.label;
                if (this.setups == null) {
                    this.setups = new ArrayList();
                }
                // A duplicate name is refused with a warning and the list stays unchanged.
                if (this.setups.contains(name)) {
                    UiUtils.showWarning(this, "Este setup j\u00e1 foi inserido.");
                    isNew = false;
                }
                if (isNew) {
                    // List and combo are appended together to keep their indexes aligned, and the
                    // new entry becomes the selection.
                    this.setups.add(name);
                    this.setupCombo.addItem(name);
                    this.setupCombo.setSelectedIndex(this.setupCombo.getItemCount() - 1);
                }
            }
            this.addButton.setEnabled(this.setups == null || this.setups.size() < 5);
            return;
        }
        if (actionEvent.getSource().equals(this.removeButton)) {
            int n = this.setupCombo.getSelectedIndex();
            // With no setups the combo is empty and the index is -1, so this path also covers a
            // null list.
            if (n < 0 || n >= this.setupCombo.getItemCount()) {
                UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um setup.");
            } else {
                this.setupCombo.removeItemAt(n);
                // Uses the combo's index, which relies on the two staying aligned.
                this.setups.remove(n);
                // Removing the last item moves the selection to the new last one. When none
                // remain, n - 1 is -1, which clears the selection.
                if (n >= this.setupCombo.getItemCount()) {
                    this.setupCombo.setSelectedIndex(n - 1);
                }
            }
            if (this.setups != null && this.setups.size() >= 5) {
                this.addButton.setEnabled(false);
            }
            // A removal always frees a slot, so adding is enabled again once the count is below
            // five.
            this.addButton.setEnabled(this.setups == null || this.setups.size() < 5);
            return;
        }
        if (actionEvent.getSource().equals(this.selectButton)) {
            SetupManagerDialog dialog = new SetupManagerDialog(SwingUtilities.windowForComponent(this.owner), true, false);
            dialog.setVisible(true);
            // Cancelling the dialog clears the cancel-signal setup. Confirming without a selection
            // keeps the current text.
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
