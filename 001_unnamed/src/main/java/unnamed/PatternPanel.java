/*
 * Edits a GapIndicator: gap mode chosen from its modeNames, tolerance (stored in gapThreshold),
 * the "Exibir nome" flag (stored in invert) and color slot 0. Choosing a mode calls pushToSettings
 * at once, and color picks are written directly. The tolerance and the flag reach the indicator
 * only through pushToSettings. In embedded mode the flag, the color controls and the line options
 * are left off the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Panel to set the pattern, tolerance and color of the indicator. Methods to
 * save changes and validate data are also included.
 */

final class PatternPanel extends IndicatorOptionsPanel implements ActionListener {
    // Interface Components
    private JComboBox styleCombo;
    private JCheckBox showNameCheck;
    private JCheckBox firstRuleCheck;

    private JTextField toleranceField;

    // Indicator whose settings are displayed.
    private GapIndicator indicator = null;

    PatternPanel(GapIndicator gapping, boolean showRulePart) {
        indicator = gapping;
        settings = indicator;
        embedded = showRulePart;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel lblPattern = new JLabel("Padrão");
        JLabel lblTolerance = new JLabel("Tolerância (%)");
        JLabel lblColor = new JLabel("Cor");

        // Combo indices follow modeNames order, so the selected index is stored directly as
        // gapMode.
        String[] patternModes = indicator.modeNames;

        styleCombo = new JComboBox();
        // Shows up to 20 modes before the popup scrolls.
        styleCombo.setMaximumRowCount(20);
        for (int i = 0; i < patternModes.length; i++)
            styleCombo.addItem(patternModes[i]);

        toleranceField = new JTextField();
        toleranceField.addKeyListener(new TextInputFilter(5, true));
        toleranceField.addKeyListener(this);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        showNameCheck = new JCheckBox("Exibir nome");
        showNameCheck.setOpaque(false);

        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);

        lblPattern.setBounds(10, 15, 120, 14);
        styleCombo.setBounds(10, 30, 120, 20);

        lblTolerance.setBounds(142, 15, 120, 14);
        toleranceField.setBounds(142, 30, 120, 20);

        showNameCheck.setBounds(138, 75, 120, 20);

        lblColor.setBounds(10, 60, 120, 14);
        colorButton.setBounds(10, 75, 120, 21);

        // Rule editor
        firstRuleCheck.setBounds(6, 62, 250, 17);

        this.add(lblPattern);
        this.add(styleCombo);

        this.add(lblTolerance);
        this.add(toleranceField);

        if (!embedded) {
            this.add(showNameCheck);
            this.add(lblColor);
            this.add(colorButton);

            // Line options go at y 105, below the color picker row.
            layoutLineOptions(105);
        }

        // Rule editor
        this.add(firstRuleCheck);

        // JComboBox throws IllegalArgumentException if gapMode is below -1 or not less than the
        // number of mode names.
        styleCombo.setSelectedIndex(indicator.gapMode);
        showNameCheck.setSelected(indicator.invert);
        firstRuleCheck.setSelected(indicator.isLocked());
        // String.format uses the default locale and may write a comma, which parsing later
        // replaces with ".".
        toleranceField.setText(String.format("%1.2f", indicator.gapThreshold));

        updateSelection();
        // The listener is added after the initial selection, so loading gapMode does not trigger a
        // push.
        styleCombo.addActionListener(this);

        // Rule editor
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    /**
     * Verifies if the tolerance is valid.
     */
    @Override
    final boolean isInputValid() {
        if (!validateField(toleranceField, "tolerância", "a", 0))
            return false;

        try {
            // Accepts a comma decimal such as "2,5" as 2.5; on failure it leaves msg and textField
            // set for the caller.
            Float.parseFloat(toleranceField.getText().replace(",", "."));
        } catch (Exception err) {
            msg = "A tolerância é inválida.";
            textField = toleranceField;

            return false;
        }

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // gapMode and invert are set before the tolerance is parsed, so a bad tolerance still
            // changes them while the listener is skipped.
            indicator.gapMode = styleCombo.getSelectedIndex();
            indicator.invert = showNameCheck.isSelected();
            indicator.gapThreshold = Float.parseFloat(toleranceField.getText().replace(",", "."));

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
            indicator.putColor(0, pickedColor, true);
        } else if (event.getSource().equals(styleCombo))
            pushToSettings();
    }
}
