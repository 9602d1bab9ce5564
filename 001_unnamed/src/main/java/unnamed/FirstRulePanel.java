/*
 * Options panel for an OnBalanceTrueRangeIndicator whose only visible setting is colour index 0.
 * That setting is shown only on a standalone panel, with the inherited line options laid out
 * beneath it. A first-rule check box is created hidden. pushToSettings clears the indicator's
 * locked flag, sets it from the box only when the panel is embedded and the box visible, then
 * notifies the change listener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

final class FirstRulePanel
extends IndicatorOptionsPanel
implements ActionListener {

    private JCheckBox firstRuleCheck;
    private OnBalanceTrueRangeIndicator indicator = null;

    FirstRulePanel(OnBalanceTrueRangeIndicator indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        this.firstRuleCheck.setOpaque(false);
        this.firstRuleCheck.setVisible(false);
        JLabel jLabel = new JLabel("Cor");
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        jLabel.setBounds(10, 15, 100, 14);
        this.colorButton.setBounds(10, 30, 120, 21);
        this.firstRuleCheck.setBounds(6, 17, 250, 17);
        if (!this.embedded) {
            this.add(jLabel);
            this.add(this.colorButton);
            this.layoutLineOptions(60);
        }
        this.add(this.firstRuleCheck);
        // Loads the current locked state into the box, even though the box stays hidden in this
        // panel.
        this.firstRuleCheck.setSelected(this.indicator.isLocked());
        this.updateSelection();
        if (!this.embedded) {
            this.firstRuleCheck.setVisible(false);
        }
    }

    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }

    @Override
    final boolean isInputValid() {
        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();
            // Locked is reset to false on every push, so it stays set only when the embedded,
            // visible box is checked.
            this.indicator.setLocked(false);
            if (this.embedded && this.firstRuleCheck.isVisible()) {
                this.indicator.setLocked(this.firstRuleCheck.isSelected());
            }
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    final void updateSelection() {
        this.colorButton.setColor(this.indicator.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource().equals(this.colorButton)) {
            // Colour is written to the indicator at once, not on push.
            this.indicator.putColor(0, this.colorButton.color, true);
            return;
        }
    }
}
