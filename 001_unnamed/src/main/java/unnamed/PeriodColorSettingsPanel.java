/*
 * Edits a SchwagerVolatility indicator's period count and its single color in a fixed-layout Swing
 * panel. The constructor copies the count, lock state and color into the controls, and
 * isInputValid requires a period count. pushToSettings writes the count and lock state back and
 * notifies changeListener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class PeriodColorSettingsPanel extends IndicatorOptionsPanel implements ActionListener {

	private SchwagerVolatility indicator = null;
	private JTextField periodField;
	private JCheckBox firstRuleCheckBox;

	PeriodColorSettingsPanel(SchwagerVolatility st, boolean dlg) {
		settings = indicator = st;
		embedded = dlg;

		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		JLabel lbPeriodos = new JLabel("Períodos");
		JLabel lbCor = new JLabel("Cor");

		periodField = new JTextField();
		periodField.addKeyListener(new TextInputFilter(3, false));
		periodField.addKeyListener(this);

		firstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheckBox.setOpaque(false);
		// pushToSettings reads this box only when the panel is embedded and the box is visible.
		firstRuleCheckBox.setVisible(false);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		lbPeriodos.setBounds(10, 15, 120, 14);
		periodField.setBounds(10, 30, 120, 20);

		lbCor.setBounds(142, 15, 100, 14);
		colorButton.setBounds(142, 30, 120, 21);

		firstRuleCheckBox.setBounds(6, 62, 250, 17);

		add(lbPeriodos);
		add(periodField);

		if (!embedded) {
			add(lbCor);
			add(colorButton);

			layoutLineOptions(60);
		}

		add(firstRuleCheckBox);

		periodField.setText(Integer.toString(indicator.getCount()));

		firstRuleCheckBox.setSelected(indicator.isLocked());

		// Loads color 0 into colorButton, which must already exist at this point.
		updateSelection();

		if (!embedded) {
			firstRuleCheckBox.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final boolean isInputValid() {
		if (!requireField(periodField, "número de períodos")) {
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// Integer.parseInt throws on empty or non-numeric text. The catch below then drops the
			// lock update and the change notification.
			indicator.setCount(Integer.parseInt(periodField.getText()));
			// The lock is cleared first, so it stays false unless the embedded panel shows the
			// check box and it is ticked.
			indicator.setLocked(false);

			if (embedded && firstRuleCheckBox.isVisible()) {
				indicator.setLocked(firstRuleCheckBox.isSelected());
			}

			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(indicator));
			}
		} catch (Exception ignore) {
		}
	}

	@Override
	final void updateSelection() {
		colorButton.setColor(indicator.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			indicator.putColor(0, colorButton.color, true);
		}
	}
}
