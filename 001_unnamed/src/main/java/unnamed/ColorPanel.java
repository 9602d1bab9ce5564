/*
 * Shows a single color picker for a HighMinusLowIndicator and keeps it bound to color slot 0.
 * Picking a color writes it into the indicator at once through actionPerformed. pushToSettings
 * runs the superclass step, clears the lock flag, sets it from the first-rule checkbox only when
 * embedded and that box is visible, and then notifies the change listener. When embedded, the
 * color label, the picker and the line options are not added to the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

/**
 * Panel to set the color of the indicator. Methods to save changes and
 * validate data are also included.
 */

final class ColorPanel extends IndicatorOptionsPanel implements ActionListener {
    // Interface Components
    private JCheckBox firstRuleCheck;

    // Indicator whose settings are displayed.
    private HighMinusLowIndicator indicator = null;

    ColorPanel(HighMinusLowIndicator diff, boolean showRulePart) {
        indicator = diff;
        // The superclass helpers work through settings, so it is assigned before any of them run.
        settings = indicator;
        embedded = showRulePart;

        // With a null layout, every component needs the explicit bounds given below.
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        // Rule editor
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);

        JLabel lblCor1 = new JLabel("Cor");

        // Passing this as the listener routes each pick to actionPerformed.
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        lblCor1.setBounds(10, 15, 100, 14);
        colorButton.setBounds(10, 30, 120, 21);

        // Rule editor
        firstRuleCheck.setBounds(6, 17, 250, 17);

        if (!embedded) {
            this.add(lblCor1);
            this.add(colorButton);

            // Places the superclass line options at y 60, just below the picker, which ends at y
            // 51.
            layoutLineOptions(60);
        }

        // Rule editor
        this.add(firstRuleCheck);

        firstRuleCheck.setSelected(indicator.isLocked());

        // Loads the current slot 0 color into the picker.
        updateSelection();

        // Rule editor
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    /**
     * There is nothing to validate, so the input is always valid.
     */
    @Override
    final boolean isInputValid() {
        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // Rule editor
            indicator.setLocked(false);
            if (embedded && firstRuleCheck.isVisible()) {
                indicator.setLocked(firstRuleCheck.isSelected());
            }

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));

        } catch (Exception err) {
        }
    }

    @Override
    final void updateSelection() {
        colorButton.setColor(indicator.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(colorButton)) {
            Color pickedColor = colorButton.color;
            // The pick takes effect immediately, without waiting for pushToSettings.
            indicator.putColor(0, pickedColor, true);
        }
    }
}
