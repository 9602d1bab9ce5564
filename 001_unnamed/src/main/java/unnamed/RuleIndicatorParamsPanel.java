/*
 * Builds the options panel for an EaseOfMovement indicator, with one period field, color slot 0
 * and, unless embedded, the inherited line options. pushToSettings parses the period back, resets
 * the locked flag and notifies changeListener, while color edits go straight to the indicator in
 * actionPerformed.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class RuleIndicatorParamsPanel extends IndicatorOptionsPanel implements ActionListener {
    private JTextField periodsField;

    private JCheckBox useFirstRuleCheckBox;

    private EaseOfMovement indicator = null;

    RuleIndicatorParamsPanel(EaseOfMovement indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel periodsLabel = new JLabel("Períodos");
        JLabel colorLabel = new JLabel("Cor");

        periodsField = new JTextField();
        periodsField.addKeyListener(new TextInputFilter(3, false));
        periodsField.addKeyListener(this);

        useFirstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
        useFirstRuleCheckBox.setOpaque(false);
        useFirstRuleCheckBox.setVisible(false);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        periodsLabel.setBounds(10, 15, 120, 14);
        periodsField.setBounds(10, 30, 120, 20);

        colorLabel.setBounds(10, 60, 100, 14);
        colorButton.setBounds(10, 75, 120, 21);

        useFirstRuleCheckBox.setBounds(6, 62, 250, 17);

        add(periodsLabel);
        add(periodsField);

        // Embedded panels omit the color controls. colorButton is still created because
        // updateSelection uses it.
        if (!embedded) {
            add(colorLabel);
            add(colorButton);
            layoutLineOptions(105);
        }

        add(useFirstRuleCheckBox);

        periodsField.setText(Integer.toString(indicator.getCount()));
        // The checkbox mirrors isLocked(), so a visible box keeps the current lock state on push.
        useFirstRuleCheckBox.setSelected(indicator.isLocked());

        updateSelection();

        if (!embedded)
            useFirstRuleCheckBox.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    @Override
    final boolean isInputValid() {
        if (!requireField(periodsField,"número de períodos"))
            return false;

        return true;
    }

    @Override
    final void pushToSettings() {
        // A period that fails to parse ends in the empty catch. The count and lock flag are then
        // left unchanged and the listener is not notified.
        try {
            super.pushToSettings();

            int periods = Integer.parseInt(periodsField.getText());
            indicator.setCount(periods);

            // Locked is cleared on every push. It is set again from the checkbox only when the
            // panel is embedded and the checkbox is visible.
            indicator.setLocked(false);

            if (embedded && useFirstRuleCheckBox.isVisible())
                indicator.setLocked(useFirstRuleCheckBox.isSelected());

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception exception) {
        }
    }

    @Override
    final void updateSelection() {
        colorButton.setColor(indicator.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Only the color button is handled here, and it writes slot 0 immediately, outside
        // pushToSettings.
        if (event.getSource().equals(colorButton))
            indicator.putColor(0, colorButton.color, true);
    }
}
