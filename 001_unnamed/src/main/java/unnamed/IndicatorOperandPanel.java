/*
 * Edits the two operands and the operation of an ArithmeticIndicator, working on copies until they
 * are written back. The constructor reads the stored operands, operation and colour into local
 * fields and read-only text fields. Each "..." button opens IndicatorDialog on one side's copy and
 * fixed value, and a confirmed pick is written back at once through pushToSettings, which stores
 * the operands as text and notifies changeListener. The displayed texts are then re-read from the
 * indicator, so they always show what was stored.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for an ArithmeticIndicator ("Operação entre Indicadores"). Each operand is an
 * indicator or a fixed value picked through IndicatorDialog in fixed mode; combo index i is
 * operation i + 1.
 */
final class IndicatorOperandPanel extends IndicatorOptionsPanel implements
		ActionListener {

	private JTextField leftField;
	private JTextField rightField;
	private JButton leftButton;
	private JButton rightButton;
	private JComboBox operationCombo;
	/**
	 * Working copies made with newInstance, so changes in the chooser reach the indicator only
	 * through pushToSettings.
	 */
	private ChartSeries leftIndicator = null;
	private ChartSeries rightIndicator = null;
	/**
	 * Starts at Float.MIN_VALUE, the same value the dialog returns alongside a picked indicator.
	 */
	private float leftConstant = Float.MIN_VALUE;
	private float rightConstant = Float.MIN_VALUE;
	private ArithmeticIndicator indicator = null;

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	IndicatorOperandPanel(ArithmeticIndicator indicatorSettings, boolean embedded) {
		// settings and indicator are the same object, held once as the base type and once as
		// ArithmeticIndicator.
		this.settings = indicatorSettings;
		this.indicator = indicatorSettings;
		this.embedded = embedded;

		setLayout(null);

		this.setOpaque(false);

		this.setBounds(7, 7, 280, 300);

		JLabel leftLabel = new JLabel("Primeiro operando");
		JLabel operationLabel = new JLabel("Operação");
		JLabel rightLabel = new JLabel("Segundo operando");
		JLabel colorLabel = new JLabel("Cor");

		leftField = new JTextField();
		leftField.setEditable(false);
		rightField = new JTextField();
		rightField.setEditable(false);

		leftButton = new JButton("...");
		leftButton.setToolTipText("Clique aqui para selecionar");
		leftButton.addActionListener(this);
		rightButton = new JButton("...");
		rightButton.setToolTipText("Clique aqui para selecionar");
		rightButton.addActionListener(this);

		operationCombo = createBox(new String[] { "Multiplicar", "Dividir",
				"Somar", "Subtrair", "Diferença absoluta", "Máximo", "Mínimo" });

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		leftLabel.setBounds(10, 15, 216, 14);
		leftField.setBounds(10, 30, 216, 20);
		leftButton.setBounds(233, 29, 30, 22);
		operationLabel.setBounds(10, 60, 120, 14);
		operationCombo.setBounds(10, 75, 120, 20);
		rightLabel.setBounds(10, 105, 216, 14);
		rightField.setBounds(10, 120, 216, 20);
		rightButton.setBounds(233, 119, 30, 22);
		colorLabel.setBounds(10, 150, 100, 14);
		colorButton.setBounds(10, 165, 120, 21);

		add(leftLabel);
		add(leftField);
		add(leftButton);
		add(operationLabel);
		add(operationCombo);
		add(rightLabel);
		add(rightField);
		add(rightButton);

		// An embedded panel leaves out the colour and line options and shows only the operands and
		// the operation.
		if (!embedded) {
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(195);
		}

		// getLeftText and getRightText parse the stored operands, so the panel can open the
		// chooser on a copy of each.
		leftField.setText(indicator.getLeftText());
		rightField.setText(indicator.getRightText());
		if (indicator.leftIndicator != null) {
			leftIndicator = indicator.leftIndicator.newInstance();
		}
		if (indicator.rightIndicator != null) {
			rightIndicator = indicator.rightIndicator.newInstance();
		}
		leftConstant = indicator.leftConstant;
		rightConstant = indicator.rightConstant;
		// Operation codes start at 1, so code 3 selects index 2, "Somar".
		selectIndex(operationCombo, indicator.operation - 1);

		updateSelection();
	}

	@Override
	final boolean isInputValid() {
		// Both fields are read-only, so this checks the text taken from the indicator; the first
		// failing field stops the check.
		if (!validateField(leftField, "primeiro operando", "o",
				Integer.MIN_VALUE))
			return false;

		if (!validateField(rightField, "segundo operando", "o",
				Integer.MIN_VALUE))
			return false;

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			// The base settings are written first, then the operands, so the listener below sees a
			// complete indicator.
			super.pushToSettings();

			// An indicator operand is stored as its text; otherwise the fixed value is kept.
			if (leftIndicator != null) {
				indicator.setLeftInput(leftIndicator.toString());
			} else {
				// No indicator clears the text input, leaving the fixed value below as the
				// operand.
				indicator.setLeftInput("");
			}
			indicator.leftConstant = leftConstant;
			if (rightIndicator != null) {
				indicator.setRightInput(rightIndicator.toString());
			} else {
				indicator.setRightInput("");
			}
			indicator.rightConstant = rightConstant;

			// Index 6, "Mínimo", is stored as operation 7.
			indicator.operation = operationCombo.getSelectedIndex() + 1;

			// Without a listener the settings are still written; only the notification is skipped.
			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	@Override
	final void updateSelection() {
		// The line colour lives in slot 0, the only slot this panel edits.
		colorButton.setColor(indicator.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(colorButton)) {
			Color color = colorButton.color;
			// The picked colour goes straight into the indicator, replacing slot 0.
			indicator.putColor(0, color, true);
		} else if (event.getSource().equals(leftButton)
				|| event.getSource().equals(rightButton)) {
			boolean left = event.getSource().equals(leftButton);
			// The dialog receives the side's working copy and its fixed value, so it opens on the
			// current choice.
			IndicatorDialog dialog = new IndicatorDialog(
					SwingUtilities.windowForComponent(owner),
					left ? leftIndicator : rightIndicator,
					left ? leftConstant : rightConstant);
			dialog.setVisible(true);

			// A cancelled dialog leaves the operand as it was. A picked indicator comes back with
			// fixedValue at Float.MIN_VALUE, a fixed value with a null indicator.
			if (dialog.confirmed) {
				if (left) {
					leftIndicator = dialog.indicator;
					leftConstant = dialog.fixedValue;
				} else {
					rightIndicator = dialog.indicator;
					rightConstant = dialog.fixedValue;
				}
				// Writing first is required: getLeftText and getRightText read the operands stored
				// in the indicator, not the working copies.
				pushToSettings();
				leftField.setText(indicator.getLeftText());
				rightField.setText(indicator.getRightText());
			}
		}
	}
}
