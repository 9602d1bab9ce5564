/*
 * Edits a single numeric limit on a SwingIndex indicator and, when the panel is not embedded, its
 * color and line options. The constructor places fixed-position controls and fills the field from
 * indicator.period. isInputValid accepts text that parses as a number no smaller than 1, with a
 * comma allowed as the decimal separator. pushToSettings writes that number back to period and
 * notifies changeListener. A color chosen with the color button goes straight to color slot 0
 * through actionPerformed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LimitPanel3 extends IndicatorOptionsPanel implements ActionListener {

	private javax.swing.JTextField limitField;
	private javax.swing.JCheckBox firstRuleIndicatorCheck;
	private SwingIndex indicator = null;

	LimitPanel3(SwingIndex indicator, boolean embed) {
		this.indicator = indicator;
		// settings and indicator refer to the same object, so base-class work on settings affects
		// this indicator.
		this.settings = this.indicator;
		this.embedded = embed;

		setLayout(null);
		this.setOpaque(false);

		this.setBounds(7, 7, 280, 300);

		final javax.swing.JLabel limitLabel = new javax.swing.JLabel("Limite");
		final javax.swing.JLabel colorLabel = new javax.swing.JLabel("Cor");

		limitField = new javax.swing.JTextField();
		limitField.addKeyListener(new TextInputFilter(5, true));
		limitField.addKeyListener(this);

		this.firstRuleIndicatorCheck = new javax.swing.JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleIndicatorCheck.setOpaque(false);
		this.firstRuleIndicatorCheck.setVisible(false);

		this.colorButton = new ColorPickerPanel(this.owner, java.awt.Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		limitLabel.setBounds(10, 15, 120, 14);
		limitField.setBounds(10, 30, 120, 20);
		colorLabel.setBounds(142, 15, 100, 14);
		this.colorButton.setBounds(142, 30, 120, 21);
		this.firstRuleIndicatorCheck.setBounds(6, 62, 250, 17);

		this.add(limitLabel);
		this.add(limitField);

		if (!embedded) {
			this.add(colorLabel);
			this.add(this.colorButton);
			layoutLineOptions(60);
		}

		this.add(firstRuleIndicatorCheck);
		// The default locale can format the value with a comma, for example 14 as "14,00", which
		// is why the parsers below replace ',' with '.'.
		limitField.setText(String.format("%1.2f", this.indicator.period));
		firstRuleIndicatorCheck.setSelected(this.indicator.isLocked());
		this.updateSelection();

		if (!embedded)
			firstRuleIndicatorCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	final boolean isInputValid() {
		if (!this.requireField(limitField, "limite"))
			return false;

		try {
			Float.parseFloat(limitField.getText().replace(',', '.'));
		} catch (Exception ex) {
			msg = "O limite é inválido.";
			textField = limitField;
			return false;
		}

		// For example, "0,5" parses to 0.5 and is rejected, while "1,5" becomes 1.5 and passes.
		if (Float.parseFloat(limitField.getText().replace(',', '.')) < 1.0d) {
			msg = "O limite não pode ser menor que 1.";
			textField = limitField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		// An exception at any step ends the method silently, which skips the remaining writes and
		// the change notification.
		try {
			super.pushToSettings();

			this.indicator.period = Float.parseFloat(limitField.getText().replace(",", "."));
			this.indicator.setLocked(false);

			// The lock comes from the check box only when embedded and the box is visible;
			// otherwise the indicator stays unlocked from the line above.
			if (this.embedded && firstRuleIndicatorCheck.isVisible())
				this.indicator.setLocked(this.firstRuleIndicatorCheck.isSelected());

			if (this.changeListener == null)
				return;

			this.changeListener.stateChanged(new javax.swing.event.ChangeEvent(this.indicator));
		} catch (Exception ex) {
			return;
		}
	}

	@Override
	final void updateSelection() {
		// This panel uses only color slot 0.
		this.colorButton.setColor(this.indicator.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource().equals(this.colorButton))
			this.indicator.putColor(0, this.colorButton.color, true);
	}
}
