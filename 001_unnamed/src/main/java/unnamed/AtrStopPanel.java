/*
 * Edits the settings of a ChandelierExitsIndicator in a fixed-position Swing panel: period count,
 * ATR factor, exit direction, moving-average type and a color per direction. The constructor
 * builds and places the controls, copies the current settings into them and syncs the color
 * picker. isInputValid checks the text before pushToSettings parses it back into the same shared
 * config object and notifies changeListener. Embedded panels leave out the color picker and line
 * options. actionPerformed handles direction changes and color picks, keying colors by the
 * selected direction index.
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

final class AtrStopPanel extends IndicatorOptionsPanel implements ActionListener  {

	private JComboBox        directionCombo, maTypeCombo;
	private JTextField       periodsField, atrFactorField;
	private JCheckBox        firstRuleCheck;
	/**
	 * Held twice, here with its concrete type and in the inherited settings field; the constructor
	 * sets both to the same object.
	 */
	private ChandelierExitsIndicator     config   = null;


	AtrStopPanel(ChandelierExitsIndicator config, boolean embedded) {
        this.config = config;
        settings = config;
        this.embedded = embedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel periodsLabel     = new JLabel("Períodos");
		JLabel directionLabel   = new JLabel("Tipo da saída");
		JLabel maTypeLabel      = new JLabel("Tipo da média móvel");
		JLabel atrFactorLabel   = new JLabel("Fator ATR");
		JLabel colorLabel       = new JLabel("Cor");
		
		periodsField   = new JTextField();
		atrFactorField = new JTextField();
		
	    TextInputFilter length3 = new TextInputFilter(3, false);
		periodsField.addKeyListener(length3);
		
	    TextInputFilter length5 = new TextInputFilter(5, true);
	    atrFactorField.addKeyListener(length5);

		periodsField.addKeyListener(this);
	    atrFactorField.addKeyListener(this);

	    maTypeCombo = createMovingAverageBox();

	    directionCombo = new JComboBox();
		directionCombo.addItem("Long");
	    directionCombo.addItem("Short");
	    directionCombo.addActionListener(this);

	    firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		periodsLabel.setBounds(10,  15, 120, 14);
		periodsField.setBounds(10,  30, 120, 20);
		directionLabel.setBounds(142, 15, 120, 14);
		directionCombo.setBounds(142, 30, 120, 20);
		atrFactorLabel.setBounds(10,  60, 120, 14);
		atrFactorField.setBounds(10,  75, 120, 20);
		maTypeLabel.setBounds(142, 60, 120, 14);
		maTypeCombo.setBounds(142, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		colorButton.setBounds(10, 120, 120, 21);
		firstRuleCheck.setBounds(6, 107, 250, 17);

        add(periodsLabel);
        add(periodsField);
        add(directionLabel);
        add(directionCombo);
        add(atrFactorLabel);
        add(atrFactorField);
        add(maTypeLabel);
        add(maTypeCombo);
		
		// Embedded panels omit the color picker and line options, so colors can only be edited in
		// the standalone panel.
		if (!this.embedded) {
			add(colorLabel);
			add(colorButton);
		
			layoutLineOptions(150);
		}

		add(firstRuleCheck);

		// Values are loaded after all controls exist. %1.2f formats with the default locale, so a
		// multiplier of 2.5 may appear as "2,50"; the comma replacement in isInputValid and
		// pushToSettings turns it back into 2.5.
		periodsField.setText(Integer.toString(config.getCount()));
		atrFactorField.setText(String.format("%1.2f", config.multiplier));
		directionCombo.setSelectedIndex(config.direction);
		firstRuleCheck.setSelected(config.isLocked());
		selectMethod(maTypeCombo, config.smoothing);
		// Shows the color for the direction just loaded into the combo.
		updateSelection();

		if (!this.embedded)
			firstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return config;
	}

	@Override
	final boolean isInputValid() {
        if (!requireField(periodsField, "número de períodos"))
            return false;
		if (!validateField(atrFactorField, "fator ATR", "o", 0))
			return false;

		// This parse only checks the format; swapping comma for dot accepts either decimal
		// separator.
		try {
			Float.parseFloat(atrFactorField.getText().replace(',', '.'));
		} catch (Exception exc) {
			// The message and the field it concerns go into the inherited msg and textField.
			msg = "O fator ATR é inválido.";
			textField = atrFactorField;
			return false;
		}		
		// Zero is rejected along with negatives: "0,00" fails and "0,01" passes.
		if (Float.parseFloat(atrFactorField.getText().replace(',', '.')) <= 0) {
			msg = "O fator ATR não pode ser menor ou igual a 0.";
			textField = atrFactorField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// If this parse throws, the catch below ends the method, so no later assignment is
			// made and no change event is sent.
			config.setCount(Integer.parseInt(periodsField.getText()));
			config.multiplier = Float.parseFloat(atrFactorField.getText().replace(",", "."));
			config.direction = directionCombo.getSelectedIndex();
			config.smoothing = getSelectedMethod(maTypeCombo);
			// The lock is cleared first and is only restored from the checkbox when the panel is
			// embedded and the checkbox is visible.
			config.setLocked(false);
			if (embedded && firstRuleCheck.isVisible())
				config.setLocked(firstRuleCheck.isSelected());

			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(config));

		} catch(Exception exc) {
		}
	}

	// each exit direction has its own color
	@Override
	final void updateSelection() {
		colorButton.setColor(config.getColor(directionCombo.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == colorButton) {
			// Stores the picked color under the current direction index (0 for Long, 1 for Short),
			// so each direction keeps its own color.
			config.putColor(directionCombo.getSelectedIndex(), colorButton.color, true);

		} else if (e.getSource() == directionCombo) {
            updateSelection();
		}
	}

}
