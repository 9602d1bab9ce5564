/*
 * Builds the options form for a TviIndicator with one minimum-variation value and a single color.
 * The constructor fills the field from the indicator's threshold and the picker from color 0.
 * isInputValid requires a positive number, and pushToSettings writes the threshold back and
 * notifies the inherited changeListener. In embedded mode the color label, picker and line options
 * are not added.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class MinVariationPanel extends IndicatorOptionsPanel implements ActionListener {
	private JTextField minVariationField;
	private JCheckBox useFirstRuleCheck;
	
	private TviIndicator indicator = null;

	MinVariationPanel(TviIndicator indicator, boolean isEmbedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = isEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel lblMinVariation = new JLabel("Variação mínima");
		JLabel lblColor = new JLabel("Cor");

		this.minVariationField = new JTextField();
		this.minVariationField.addKeyListener(new TextInputFilter(5, true));
		this.minVariationField.addKeyListener(this);

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		lblMinVariation.setBounds(10, 15, 120, 14);
		this.minVariationField.setBounds(10, 30, 120, 20);
		lblColor.setBounds(142, 15, 100, 14);
		this.colorButton.setBounds(142, 30, 120, 21);
		this.useFirstRuleCheck.setBounds(6, 62, 250, 17);
		
		this.add(lblMinVariation);
		this.add(this.minVariationField);
		
		if(!this.embedded) {
			this.add(lblColor);
			this.add(this.colorButton);
			this.layoutLineOptions(60);
		}

		this.add(this.useFirstRuleCheck);
		
		// The default-locale format may write a comma, e.g. 0,50, which validation and
		// pushToSettings accept by turning ',' into '.'.
		this.minVariationField.setText(String.format("%1.2f", this.indicator.threshold));
		this.useFirstRuleCheck.setSelected(this.indicator.isLocked());
		
		// With no selection list, the picker always shows color 0.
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
		if(!this.validateField(this.minVariationField, "variação mínima", "a", 0))
			return false;
		
		// This first parse only tests the text. The value is parsed again below for the range
		// check, which runs only after this parse has succeeded.
		try {
			Float.parseFloat(this.minVariationField.getText().replace(',', '.'));
		} catch (Exception _e) {
			msg = "A variação mínima é inválida.";
			textField = this.minVariationField;
			return false;
		}
		
		// Zero and negative values fail: "0,00" parses to 0.0 and is rejected, while "0,5" gives
		// 0.5 and passes.
		if (Float.parseFloat(this.minVariationField.getText().replace(',', '.')) <= 0) {
			msg = "A variação mínima não pode ser menor ou igual a 0.";
			textField = this.minVariationField;
			return false;
		}
		
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			
			// A parse failure is swallowed by the empty catch, so the threshold and lock stay
			// untouched and no change event is sent.
			this.indicator.threshold = Float.parseFloat(this.minVariationField.getText().replace(",", "."));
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
		// Color slot 0 is the only one this panel edits.
		if (_e.getSource().equals(this.colorButton))
			this.indicator.putColor(0, this.colorButton.color, true);
	}
}
