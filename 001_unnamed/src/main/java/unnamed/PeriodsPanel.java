/*
 * Builds the options form for an UlcerIndexIndicator with a period count and one color. The
 * constructor loads the count and color 0, isInputValid only requires the period field, and
 * pushToSettings stores the count, resets the lock and notifies the inherited changeListener.
 * Embedded mode shows just the period field and the first-rule check box.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class PeriodsPanel extends IndicatorOptionsPanel implements ActionListener {
	private JTextField periodsField;
	private JCheckBox useFirstRuleCheck;
	
	private UlcerIndexIndicator indicator = null;

	PeriodsPanel(UlcerIndexIndicator indicator, boolean isEmbedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = isEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel lblPeriods = new JLabel("Períodos");
		JLabel lblColor = new JLabel("Cor");

		this.periodsField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.periodsField.addKeyListener(this);

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		lblPeriods.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		lblColor.setBounds(10, 60, 100, 14);
		this.colorButton.setBounds(10, 75, 120, 21);
		// The check box takes y 62, the color label's spot, which is empty only when embedded.
		this.useFirstRuleCheck.setBounds(6, 62, 250, 17);
		
		this.add(lblPeriods);
		this.add(this.periodsField);
		
		if(!this.embedded) {
			this.add(lblColor);
			this.add(this.colorButton);
			this.layoutLineOptions(105);
		}

		this.add(this.useFirstRuleCheck);
		
		this.periodsField.setText(Integer.toString(this.indicator.getCount()));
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
		try {
			super.pushToSettings();
			// A non-numeric count throws here, and the empty catch then skips the lock reset and
			// the change event.
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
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
		// Color slot 0 is the only one this panel edits.
		this.colorButton.setColor(this.indicator.getColor(0));
		
	}

	@Override
	public final void actionPerformed(ActionEvent _e) {
		if (_e.getSource().equals(this.colorButton))
			this.indicator.putColor(0, this.colorButton.color, true);
	}
}
