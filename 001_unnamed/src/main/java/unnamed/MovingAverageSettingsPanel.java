/*
 * Edits a StdDevIndicator: moving-average type, price source, period count, deviation factor and
 * the color in slot 0. The constructor lays out widgets at fixed coordinates and fills them from
 * the indicator. It attaches the combo action listeners only afterwards, so the initial
 * selectIndex calls do not trigger a push. isInputValid checks the text fields. pushToSettings
 * writes every widget back into the indicator, resets the lock and notifies the change listener.
 * Combo changes push immediately, while a color pick writes slot 0 directly.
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MovingAverageSettingsPanel extends IndicatorOptionsPanel implements
		ActionListener, ListSelectionListener {
	private JLabel valueLabel;
	private JComboBox sourceCombo;
	private JComboBox priceTypeCombo;
	private JTextField periodsField;
	private JTextField factorField;
	private JCheckBox firstRuleCheck;

	private StdDevIndicator indicator = null;

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	MovingAverageSettingsPanel(StdDevIndicator indicator, boolean embedded) {
		this.settings = indicator;
		this.indicator = indicator;
		this.embedded = embedded;

		setLayout(null);

		setOpaque(false);

		setBounds(7, 7, 280, 300);

		JLabel sourceLabel = new JLabel("Tipo da média móvel");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel factorLabel = new JLabel("Fator");
		JLabel colorLabel = new JLabel("Cor");
		valueLabel = new JLabel("Valor");

		sourceCombo = createMovingAverageBox();
		priceTypeCombo = new JComboBox();

		priceTypeCombo.addItem("Fechamento");
		priceTypeCombo.addItem("Abertura");
		priceTypeCombo.addItem("Máximo");
		priceTypeCombo.addItem("Mínimo");
		priceTypeCombo.addItem("Médio");

		periodsField = new JTextField();
		factorField = new JTextField();

		periodsField.addKeyListener(new TextInputFilter(3, false));
		factorField.addKeyListener(new TextInputFilter(5, true));

		periodsField.addKeyListener(this);
		factorField.addKeyListener(this);

		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		sourceLabel.setBounds(10, 15, 120, 14);
		sourceCombo.setBounds(10, 30, 120, 20);
		valueLabel.setBounds(142, 15, 50, 14);
		priceTypeCombo.setBounds(142, 30, 120, 20);
		periodsLabel.setBounds(10, 60, 50, 14);
		periodsField.setBounds(10, 75, 120, 20);
		factorLabel.setBounds(142, 60, 120, 14);
		factorField.setBounds(142, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		colorButton.setBounds(10, 120, 120, 21);

		// The checkbox shares the color label's row (y=107 against 105). They are never visible
		// together: the color controls are added only when not embedded, and the checkbox is
		// hidden in that case.
		firstRuleCheck.setBounds(6, 107, 250, 17);

		add(sourceLabel);
		add(sourceCombo);
		add(valueLabel);
		add(priceTypeCombo);
		add(periodsLabel);
		add(periodsField);
		add(factorLabel);
		add(factorField);

		if (!embedded) {
			add(colorLabel);
			add(colorButton);

			// Line options start at y=150, just below the color button, which ends at 120+21=141.
			layoutLineOptions(150);
		}

		add(firstRuleCheck);

		selectMethod(sourceCombo, this.indicator.averageType);

		// The enum-to-index order must match the order the items were added, and pushToSettings
		// holds the reverse mapping, so all three must change together. A source not listed keeps
		// the first item, which addItem selected automatically.
		if (this.indicator.priceSource == PriceSource.Fechamento) {
			priceTypeCombo.setSelectedIndex(0);
		} else if (this.indicator.priceSource == PriceSource.Abertura) {
			priceTypeCombo.setSelectedIndex(1);
		} else if (this.indicator.priceSource == PriceSource.Maximo) {
			priceTypeCombo.setSelectedIndex(2);
		} else if (this.indicator.priceSource == PriceSource.Minimo) {
			priceTypeCombo.setSelectedIndex(3);
		} else if (this.indicator.priceSource == PriceSource.Medio) {
			priceTypeCombo.setSelectedIndex(4);
		}

		periodsField.setText(Integer.toString(this.indicator.getCount()));
		// %1.2f uses the default locale, so a deviation of 1.5 can show as "1,50". Validation and
		// the push therefore swap ',' for '.' before parsing.
		factorField.setText(String.format("%1.2f",
				this.indicator.deviation));

		firstRuleCheck.setSelected(this.indicator.isLocked());

		updateSelection();

		sourceCombo.addActionListener(this);
		priceTypeCombo.addActionListener(this);

		if (!embedded) {
			firstRuleCheck.setVisible(false);
		}
	}

	@Override
	final boolean isInputValid() {
		if (!requireField(periodsField, "número de períodos"))
			return false;

		if (!validateField(factorField, "fator", "o", 0))
			return false;

		// For example, "2,5" is read as 2.5. Text Float cannot read sets the message and focuses
		// the factor field through textField.
		try {
			Float.parseFloat(factorField.getText().replace(',', '.'));
		} catch (Exception e) {
			msg = "O desvio padrão é inválido.";
			textField = factorField;
			return false;
		}

		// Zero and negatives are refused. For example, "0,00" parses to 0 and fails here.
		if (Float.parseFloat(factorField.getText().replace(',', '.')) <= 0) {
			msg = "O fator não pode ser menor ou igual a 0.";
			textField = factorField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			if (priceTypeCombo.getSelectedIndex() == 0) {
				indicator.priceSource = PriceSource.Fechamento;
			} else if (priceTypeCombo.getSelectedIndex() == 1) {
				indicator.priceSource = PriceSource.Abertura;
			} else if (priceTypeCombo.getSelectedIndex() == 2) {
				indicator.priceSource = PriceSource.Maximo;
			} else if (priceTypeCombo.getSelectedIndex() == 3) {
				indicator.priceSource = PriceSource.Minimo;
			} else if (priceTypeCombo.getSelectedIndex() == 4) {
				indicator.priceSource = PriceSource.Medio;
			}

			// parseInt throws on empty or non-numeric text. The catch below then ends the push
			// here, after the price source is stored but before the count, average type,
			// deviation, lock and notification.
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			indicator.averageType = getSelectedMethod(sourceCombo);
			indicator.deviation = Float.parseFloat(factorField.getText()
					.replace(",", "."));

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
		if (event.getSource().equals(colorButton)) {
			Color color = colorButton.color;
			indicator.putColor(0, color, true);
		} else if (event.getSource().equals(sourceCombo)
				|| event.getSource().equals(priceTypeCombo)) {
			// Selecting in either combo pushes the whole form, so bad text in the periods or
			// factor field stops that push at its parse step.
			pushToSettings();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent event) {
		if (event.getSource().equals(sourceCombo)) {
			pushToSettings();
		} else if (event.getSource().equals(priceTypeCombo)) {
			pushToSettings();
		}
	}
}
