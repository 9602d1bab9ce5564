/*
 * Edits one color of an EvolutionIndicator, which serves both as the base-class settings and as
 * the result of getSettings. The constructor places the widgets at fixed coordinates. It adds the
 * color picker and line options only when not embedded, then loads slot 0 into the picker through
 * updateSelection. Picking a color writes slot 0 at once. pushToSettings copies the base-class
 * options, resets the lock flag and notifies the change listener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

final class ColorOnlyPanel extends IndicatorOptionsPanel implements
		ActionListener {
	private JCheckBox firstRuleCheck;
	private EvolutionIndicator indicator = null;

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	ColorOnlyPanel(EvolutionIndicator indicator, boolean embedded) {
		this.settings = indicator;
		this.indicator = indicator;
		this.embedded = embedded;

		setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		JLabel colorLabel = new JLabel("Cor");

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		colorLabel.setBounds(10, 15, 100, 14);
		colorButton.setBounds(10, 30, 120, 21);

		firstRuleCheck.setBounds(6, 17, 250, 17);

		if (!embedded) {
			add(colorLabel);
			add(colorButton);

			layoutLineOptions(60);
		}

		add(firstRuleCheck);

		firstRuleCheck.setSelected(this.indicator.isLocked());

		updateSelection();

		if (!embedded) {
			firstRuleCheck.setVisible(false);
		}
	}

	@Override
	final boolean isInputValid() {
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// The lock is cleared on every push. The first-rule checkbox starts hidden, and this
			// class only ever hides it. So the lock stays false unless the checkbox is made
			// visible from outside while the panel is embedded.
			indicator.setLocked(false);

			if (embedded && firstRuleCheck.isVisible()) {
				indicator.setLocked(firstRuleCheck.isSelected());
			}

			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	@Override
	final void updateSelection() {
		colorButton.setColor(indicator.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The picker passes this panel as its listener, so a click reaching here carries the color
		// it already holds in its color field.
		if (event.getSource().equals(colorButton)) {
			Color color = colorButton.color;
			indicator.putColor(0, color, true);
		}
	}
}
