/*
 * Edits a MassIndexIndicator: a moving-average period count, a sum period count, one color in
 * standalone mode and, when embedded, an optional first-rule lock. The constructor fills the
 * fields from the indicator and shows its color, but does not call pushToSettings. The field
 * values therefore reach the indicator through a later push, while color edits are stored
 * immediately through putColor.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class PeriodsConfigPanel extends IndicatorOptionsPanel implements ActionListener {
    private JTextField movingAvgPeriodsField;
    private JTextField sumPeriodsField;
    private JCheckBox firstRuleCheck;
    private MassIndexIndicator indicator = null;

    PeriodsConfigPanel(final MassIndexIndicator settings, final boolean embedded) {
        this.indicator = settings;
        this.settings = settings;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        final JLabel label = new JLabel("Períodos (média móvel)");
        final JLabel label2 = new JLabel("Períodos (soma)");
        final JLabel colorLabel = new JLabel("Cor");
        (this.movingAvgPeriodsField = new JTextField()).addKeyListener(new TextInputFilter(3, false));
        this.movingAvgPeriodsField.addKeyListener(this);
        (this.sumPeriodsField = new JTextField()).addKeyListener(new TextInputFilter(3, false));
        this.sumPeriodsField.addKeyListener(this);
        (this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra")).setOpaque(false);
        this.firstRuleCheck.setVisible(false);
        // The color button is built even for embedded panels, where it is never added, so
        // updateSelection can always set its color.
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        label.setBounds(10, 15, 120, 14);
        this.movingAvgPeriodsField.setBounds(10, 30, 120, 20);
        label2.setBounds(142, 15, 120, 14);
        this.sumPeriodsField.setBounds(142, 30, 120, 20);
        colorLabel.setBounds(10, 60, 100, 14);
        this.colorButton.setBounds(10, 75, 120, 21);
        // The lock box sits where the color widgets go in standalone mode. It starts hidden and
        // affects the lock only while visible on an embedded panel.
        this.firstRuleCheck.setBounds(6, 62, 250, 17);
        this.add(label);
        this.add(this.movingAvgPeriodsField);
        this.add(label2);
        this.add(this.sumPeriodsField);
        if (!this.embedded) {
            this.add(colorLabel);
            this.add(this.colorButton);
            this.layoutLineOptions(105);
        }
        this.add(this.firstRuleCheck);
        this.movingAvgPeriodsField.setText(Integer.toString(this.indicator.getCount()));
        this.sumPeriodsField.setText(Integer.toString(this.indicator.sumPeriod));
        this.firstRuleCheck.setSelected(this.indicator.isLocked());
        // Loads slot 0 into the color button; nothing is written to the indicator here.
        this.updateSelection();
    }
    
    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }
    
    @Override
    final boolean isInputValid() {
        if (!this.requireField(this.movingAvgPeriodsField, "número de períodos (média móvel)")) {
            return false;
        }
        if (!this.requireField(this.sumPeriodsField, "número de períodos (soma)")) {
            return false;
        }
        return true;
    }
    
    @Override
    final void pushToSettings() {
        // Any exception, such as a NumberFormatException from an empty field, ends the push
        // silently with no change event. Because setCount runs first, a bad sum value leaves the
        // new count in place.
        try {
            super.pushToSettings();
            this.indicator.setCount(Integer.parseInt(this.movingAvgPeriodsField.getText()));
            this.indicator.sumPeriod = Integer.parseInt(this.sumPeriodsField.getText());
            // The lock is reset on every push and restored from the box only when the panel is
            // embedded and the box is visible.
            this.indicator.setLocked(false);
            if (this.embedded && this.firstRuleCheck.isVisible()) {
                this.indicator.setLocked(this.firstRuleCheck.isSelected());
            }
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
        }
        catch (Exception ex) {
            return;
        }
    }
    
    @Override
    final void updateSelection() {
        this.colorButton.setColor(this.indicator.getColor(0));
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // The single color lives in slot 0, which updateSelection reads and this branch writes.
        if (actionEvent.getSource().equals(this.colorButton)) {
            final Color color = this.colorButton.color;
            this.indicator.putColor(0, color, true);
        }
    }
}
