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
    private GapIndicator settings27 = null;

    PatternPanel(GapIndicator gapping, boolean showRulePart) {
        settings27 = gapping;
        settings = settings27;
        embedded = showRulePart;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel lblPr1 = new JLabel("Padrão");
        JLabel lblPr2 = new JLabel("Tolerância (%)");
        JLabel lblSource = new JLabel("Cor");

        // Combo positions follow modeNames, and gapMode indexes into it. setSelectedIndex below
        // throws IllegalArgumentException if gapMode is below -1 or not less than the number of
        // names.
        String[] patternModes = settings27.modeNames;

        styleCombo = new JComboBox();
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

        lblPr1.setBounds(10, 15, 120, 14);
        styleCombo.setBounds(10, 30, 120, 20);

        lblPr2.setBounds(142, 15, 120, 14);
        toleranceField.setBounds(142, 30, 120, 20);

        showNameCheck.setBounds(138, 75, 120, 20);

        lblSource.setBounds(10, 60, 120, 14);
        colorButton.setBounds(10, 75, 120, 21);

        // Rule editor
        firstRuleCheck.setBounds(6, 62, 250, 17);

        this.add(lblPr1);
        this.add(styleCombo);

        this.add(lblPr2);
        this.add(toleranceField);

        if (!embedded) {
            this.add(showNameCheck);
            this.add(lblSource);
            this.add(colorButton);

            layoutLineOptions(105);
        }

        // Rule editor
        this.add(firstRuleCheck);

        styleCombo.setSelectedIndex(settings27.gapMode);
        // showNameCheck mirrors invert. It has no listener, so a change is stored only on the next
        // apply().
        showNameCheck.setSelected(settings27.invert);
        firstRuleCheck.setSelected(settings27.isLocked());
        // Formatting uses the default locale and may write a comma, e.g. 2.5 becomes "2,50".
        // apply() turns the comma back into a dot before parsing.
        toleranceField.setText(String.format("%1.2f", settings27.gapThreshold));

        updateSelection();
        // Registered after the initial selection, so the constructor does not fire apply().
        styleCombo.addActionListener(this);

        // Rule editor
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return settings27;
    }

    /**
     * Verifies if the tolerance is valid.
     */
    @Override
    final boolean isInputValid() {
        if (!validateField(toleranceField, "tolerância", "a", 0))
            return false;

        try {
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
            // A bad tolerance throws after gapMode and invert are already stored. The exception is
            // swallowed and no change event follows.
            super.pushToSettings();

            settings27.gapMode = styleCombo.getSelectedIndex();
            settings27.invert = showNameCheck.isSelected();
            settings27.gapThreshold = Float.parseFloat(toleranceField.getText().replace(",", "."));

            // Rule editor
            settings27.setLocked(false);
            if (embedded && firstRuleCheck.isVisible()) {
                settings27.setLocked(firstRuleCheck.isSelected());
            }

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(settings27));
        } catch (Exception err) {
        }
    }

    @Override
    final void updateSelection() {
        colorButton.setColor(settings27.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(colorButton)) {
            Color pickedColor = colorButton.color;
            // Only slot 0 is used, and no apply() or change event follows a color pick.
            settings27.putColor(0, pickedColor, true);
        } else if (event.getSource().equals(styleCombo))
            pushToSettings();
    }
}
