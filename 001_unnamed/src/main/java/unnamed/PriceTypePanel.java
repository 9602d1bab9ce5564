/*
 * Builds the options form for a VhfIndicator, with a period count, a price source picked from a
 * five-item combo box, and one color. The constructor loads the indicator's values, isInputValid
 * only requires the period field, and pushToSettings writes the count and source back and notifies
 * the inherited changeListener. Changing the combo box pushes the settings at once, while the
 * color picker stores color 0 directly. Embedded mode omits the color label, picker and line
 * options.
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

final class PriceTypePanel extends IndicatorOptionsPanel implements ActionListener {
	private JComboBox priceTypeCombo;
	private JTextField periodsField;
	private JCheckBox useFirstRuleCheck;
	
	private VhfIndicator indicator = null;

	PriceTypePanel(VhfIndicator indicator, boolean isEmbedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = isEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel lblPeriods = new JLabel("Períodos");
		JLabel lblPrice = new JLabel("Valor");
		JLabel lblColor = new JLabel("Cor");

		this.periodsField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.periodsField.addKeyListener(this);

		this.priceTypeCombo = new JComboBox<String>();
		// Item order is fixed: the constructor and pushToSettings both map indices 0 to 4 to
		// Fechamento, Abertura, Maximo, Minimo and Medio, so a reorder must change both chains.
		this.priceTypeCombo.addItem("Fechamento");
		this.priceTypeCombo.addItem("Abertura");
		this.priceTypeCombo.addItem("Máximo");
		this.priceTypeCombo.addItem("Mínimo");
		this.priceTypeCombo.addItem("Médio");

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		lblPeriods.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		lblPrice.setBounds(142, 15, 50, 14);
		this.priceTypeCombo.setBounds(142, 30, 120, 20);
		lblColor.setBounds(10, 60, 100, 14);
		this.colorButton.setBounds(10, 75, 120, 21);
		// y 62 is the color label's spot, free only when embedded.
		this.useFirstRuleCheck.setBounds(6, 62, 250, 17);
		
		this.add(lblPeriods);
		this.add(this.periodsField);
		this.add(lblPrice);
		this.add(this.priceTypeCombo);
		
		if(!this.embedded) {
			this.add(lblColor);
			this.add(this.colorButton);
			this.layoutLineOptions(105);
		}
		
		this.add(this.useFirstRuleCheck);

		this.periodsField.setText(Integer.toString(this.indicator.getCount()));
		this.useFirstRuleCheck.setSelected(this.indicator.isLocked());

		// A priceSource outside these five leaves the combo box on its first item, which it
		// selected when that item was added.
		if (this.indicator.priceSource == PriceSource.Fechamento)
			this.priceTypeCombo.setSelectedIndex(0);
		else if (this.indicator.priceSource == PriceSource.Abertura)
			this.priceTypeCombo.setSelectedIndex(1);
		else if (this.indicator.priceSource == PriceSource.Maximo)
			this.priceTypeCombo.setSelectedIndex(2);
		else if (this.indicator.priceSource == PriceSource.Minimo)
			this.priceTypeCombo.setSelectedIndex(3);
		else if (this.indicator.priceSource == PriceSource.Medio)
			this.priceTypeCombo.setSelectedIndex(4);
		
		this.updateSelection();

		// The listener is added only after the initial selection, because setSelectedIndex fires
		// action events and would otherwise push settings during construction.
		this.priceTypeCombo.addActionListener(this);
		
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
		try {
			super.pushToSettings();
			
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));

			// For example, selecting "Máximo" gives index 2 and sets PriceSource.Maximo.
			if (this.priceTypeCombo.getSelectedIndex() == 0)
				this.indicator.priceSource = PriceSource.Fechamento;
			else if (this.priceTypeCombo.getSelectedIndex() == 1)
				this.indicator.priceSource = PriceSource.Abertura;
			else if (this.priceTypeCombo.getSelectedIndex() == 2)
				this.indicator.priceSource = PriceSource.Maximo;
			else if (this.priceTypeCombo.getSelectedIndex() == 3)
				this.indicator.priceSource = PriceSource.Minimo;
			else if (this.priceTypeCombo.getSelectedIndex() == 4)
				this.indicator.priceSource = PriceSource.Medio;

			// The lock is cleared first and set again only from a visible first-rule box in
			// embedded mode.
			this.indicator.setLocked(false);

			// Determina se o indicador deve utilizar a configuração de exibição
			// da primeira regra
			if(this.embedded && this.useFirstRuleCheck.isVisible())
				this.indicator.setLocked(this.useFirstRuleCheck.isSelected());

			if(this.changeListener != null)
				this.changeListener.stateChanged(new ChangeEvent(this.indicator));
		} catch (Exception _e) {
		}
	}

	@Override
	final void updateSelection() {
		this.colorButton.setColor(this.indicator.getColor(0));		
	}

	@Override
	public final void actionPerformed(ActionEvent _e) {
		// A combo change pushes every field, so if the period count cannot be parsed at that
		// moment, the exception is swallowed and the new source is not stored either.
		if (_e.getSource().equals(this.colorButton))
			this.indicator.putColor(0, this.colorButton.color, true);
		else if (_e.getSource().equals(this.priceTypeCombo))
			this.pushToSettings();
	}
}
