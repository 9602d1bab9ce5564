/*
 * Builds the options form for a HistoricalVolatility indicator, with a period count, a method
 * chosen through the inherited moving-average combo box, one color and two check boxes. The
 * constructor loads each control from the indicator, isInputValid only requires the period field,
 * and pushToSettings writes every control back and notifies the inherited changeListener. Embedded
 * mode leaves out the color picker and line options and moves the check boxes up into the freed
 * space.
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

final class OptionsPanel extends IndicatorOptionsPanel implements ActionListener {
	private JComboBox typeCombo;
	private JTextField periodsField;
	private JCheckBox annualBaseCheck, percentCheck, useFirstRuleCheck;
	
	private HistoricalVolatility indicator = null;

	OptionsPanel(HistoricalVolatility indicator, boolean isEmbedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = isEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel lblPeriods = new JLabel("Períodos");
		JLabel lblType = new JLabel("Tipo");
		JLabel lblColor = new JLabel("Cor");

		this.periodsField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.periodsField.addKeyListener(this);

		this.typeCombo = this.createMovingAverageBox();

		this.annualBaseCheck = new JCheckBox("Converter para base anual");
		this.annualBaseCheck.setOpaque(false);
		this.annualBaseCheck.addActionListener(this);

		this.percentCheck = new JCheckBox("Exibir em percentual (%)");
		this.percentCheck.setOpaque(false);
		this.percentCheck.addActionListener(this);

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		// Check boxes stack 22 pixels apart from this base: 150, 172 and 194 normally, or 58, 80
		// and 102 when embedded, where the color row is not shown.
		int firstOption = 150;
		
		if (this.embedded)
			firstOption = 58;
		
		lblPeriods.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		lblType.setBounds(142, 15, 120, 14);
		this.typeCombo.setBounds(142, 30, 120, 20);
		lblColor.setBounds(10, 60, 100, 14);
		this.colorButton.setBounds(10, 75, 120, 21);
		this.annualBaseCheck.setBounds(6, firstOption, 200, 21);
		this.percentCheck.setBounds(6, firstOption + 22, 200, 21);
		this.useFirstRuleCheck.setBounds(6, firstOption + 44, 250, 21);

		this.add(lblPeriods);
		this.add(this.periodsField);
		this.add(lblType);
		this.add(this.typeCombo);

		if(!this.embedded) {
			this.add(lblColor);
			this.add(this.colorButton);
			this.layoutLineOptions(105);
		}

		this.add(this.annualBaseCheck);
		this.add(this.percentCheck);
		this.add(this.useFirstRuleCheck);
		
		this.selectMethod(this.typeCombo, this.indicator.method);

		this.periodsField.setText(Integer.toString(this.indicator.getCount()));
		// The annual-base box mirrors includeCurrent and the percent box mirrors includePrevious;
		// pushToSettings writes them back in the same pairing.
		this.annualBaseCheck.setSelected(this.indicator.includeCurrent);
		this.percentCheck.setSelected(this.indicator.includePrevious);
		this.useFirstRuleCheck.setSelected(this.indicator.isLocked());

		this.updateSelection();
		
		if(!this.embedded) {
			this.useFirstRuleCheck.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	final boolean isInputValid() {
		if(!this.requireField(this.periodsField, "número de períodos"))
			return false;

		return true;
	}

	@Override
	final void pushToSettings() {
		// If the period text does not parse, the exception is swallowed before the method, flags
		// or lock change, and no change event is sent.
		try {
			super.pushToSettings();
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
			this.indicator.method = this.getSelectedMethod(this.typeCombo);
			this.indicator.includeCurrent = this.annualBaseCheck.isSelected();
			this.indicator.includePrevious = this.percentCheck.isSelected();
			// The lock is reset each time and set again only from a visible first-rule box in
			// embedded mode.
			this.indicator.setLocked(false);

			// Determina se o indicador deve utilizar a configuração de exibição
			// da primeira regra
			if(this.embedded && this.useFirstRuleCheck.isVisible())
				this.indicator.setLocked(this.useFirstRuleCheck.isSelected());

			if(this.changeListener != null)
				this.changeListener.stateChanged(new ChangeEvent(this.indicator));
		} catch (Exception e) {
		}
	}

	@Override
	final void updateSelection() {
		this.colorButton.setColor(this.indicator.getColor(0));
		
	}

	@Override
	public final void actionPerformed(ActionEvent _e) {
		// Only the color picker is handled here. The check boxes also send actions to this panel,
		// but their state is stored only on the next pushToSettings.
		if (_e.getSource().equals(this.colorButton))
			this.indicator.putColor(0, this.colorButton.color, true);
	}
}
