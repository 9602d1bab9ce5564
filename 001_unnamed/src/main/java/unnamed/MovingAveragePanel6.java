package unnamed;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for a MovingAverageCrossover, covering fast and slow periods, average type, price
 * source and shift. It has no color controls, so updateSelection does nothing.
 */
final class MovingAveragePanel6 extends IndicatorOptionsPanel {

	private JComboBox typeCombo;
	private JComboBox priceCombo;
	private JTextField shortPeriodField;
	private JTextField longPeriodField;
	private JTextField displacementField;
	private JLabel shortPeriodLabel;
	private JLabel longPeriodLabel;
	private JLabel typeLabel;
	private JLabel valueLabel;
	private JLabel displacementLabel;

	private MovingAverageCrossover indicator = null;

	MovingAveragePanel6(MovingAverageCrossover indicator, boolean embedded) {
		this.indicator = indicator;
		settings = indicator;
		this.embedded = embedded;

		MovingAveragePanel6 container = this;
		container.setLayout(null);
		container.setOpaque(false);
		container.setBounds(7, 7, 280, 300);

		container.shortPeriodLabel = new JLabel("Período curto");
		container.longPeriodLabel = new JLabel("Período longo");
		container.typeLabel = new JLabel("Tipo da Média móvel");
		container.valueLabel = new JLabel("Valor");
		container.displacementLabel = new JLabel("Deslocamento");
		container.shortPeriodField = new JTextField();
		container.longPeriodField = new JTextField();
		container.shortPeriodField.addKeyListener(new TextInputFilter(4, false));
		container.longPeriodField.addKeyListener(new TextInputFilter(4, false));
		container.shortPeriodField.addKeyListener(this);
		container.longPeriodField.addKeyListener(this);
		container.typeCombo = createMovingAverageBox();
		// Neither combo gets an action listener, so a new choice reaches the indicator only when
		// applySettings runs.
		container.priceCombo = new JComboBox();
		container.priceCombo.setMaximumRowCount(20);
		fillPriceSourceBox(container.priceCombo);
		container.displacementField = new JTextField();
		container.displacementField.addKeyListener(new TextInputFilter(3, false, true));

		container.shortPeriodLabel.setBounds(10, 15, 120, 14);
		container.shortPeriodField.setBounds(10, 30, 120, 20);
		container.longPeriodLabel.setBounds(142, 15, 120, 14);
		container.longPeriodField.setBounds(142, 30, 120, 20);
		container.typeLabel.setBounds(10, 60, 120, 14);
		container.typeCombo.setBounds(10, 75, 120, 20);
		container.valueLabel.setBounds(142, 60, 120, 14);
		container.priceCombo.setBounds(142, 75, 120, 20);
		container.displacementLabel.setBounds(10, 105, 120, 14);
		container.displacementField.setBounds(10, 120, 120, 20);

		container.add(container.shortPeriodLabel);
		container.add(container.shortPeriodField);
		container.add(container.longPeriodLabel);
		container.add(container.longPeriodField);
		container.add(container.typeLabel);
		container.add(container.typeCombo);
		container.add(container.valueLabel);
		container.add(container.priceCombo);
		container.add(container.displacementLabel);
		container.add(container.displacementField);

		// The constructor only loads values. Unlike RocPanel, it never calls applySettings, so the
		// indicator stays untouched until applySettings runs.
		container.shortPeriodField.setText(Integer.toString(container.indicator.fastPeriod));
		container.longPeriodField.setText(Integer.toString(container.indicator.slowPeriod));
		container.displacementField.setText(Integer.toString(container.indicator.shift));
		container.selectMethod(container.typeCombo, container.indicator.maType);
		// Indexes 0 to 4 map to Fechamento, Abertura, Maximo, Minimo and Medio, the same as in
		// applySettings. Any other source leaves the combo on its default selection.
		if (container.indicator.priceSource == PriceSource.Fechamento) {
			container.priceCombo.setSelectedIndex(0);
		} else if (container.indicator.priceSource == PriceSource.Abertura) {
			container.priceCombo.setSelectedIndex(1);
		} else if (container.indicator.priceSource == PriceSource.Maximo) {
			container.priceCombo.setSelectedIndex(2);
		} else if (container.indicator.priceSource == PriceSource.Minimo) {
			container.priceCombo.setSelectedIndex(3);
		} else if (container.indicator.priceSource == PriceSource.Medio) {
			container.priceCombo.setSelectedIndex(4);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final void onHide() {
		this.setBounds(7, 4, 280, 300);
		if (shortPeriodLabel != null) {
			shortPeriodLabel.setBounds(10, 15, 120, 14);
		}
		if (shortPeriodField != null) {
			shortPeriodField.setBounds(10, 30, 120, 20);
		}
		if (longPeriodLabel != null) {
			longPeriodLabel.setBounds(142, 15, 120, 14);
		}
		if (longPeriodField != null) {
			longPeriodField.setBounds(142, 30, 120, 20);
		}
		if (typeLabel != null) {
			typeLabel.setBounds(10, 54, 120, 14);
		}
		if (typeCombo != null) {
			typeCombo.setBounds(10, 69, 120, 20);
		}
		if (valueLabel != null) {
			valueLabel.setBounds(142, 54, 120, 14);
		}
		if (priceCombo != null) {
			priceCombo.setBounds(142, 69, 120, 20);
		}
		if (displacementLabel != null) {
			displacementLabel.setBounds(10, 93, 120, 14);
		}
		if (displacementField != null) {
			displacementField.setBounds(10, 108, 120, 20);
		}
	}

	@Override
	final boolean isInputValid() {
		if (!requireField(shortPeriodField, "período curto")) {
			return false;
		}
		if (!requireField(longPeriodField, "período longo")) {
			return false;
		}
		if (!validateField(displacementField, "deslocamento", "", Integer.MIN_VALUE)) {
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			// Fields are parsed in order. A bad short period leaves every value below unchanged,
			// while a bad shift keeps the new periods. The exception is swallowed, and no change
			// event is sent.
			indicator.fastPeriod = Integer.parseInt(shortPeriodField.getText());
			indicator.slowPeriod = Integer.parseInt(longPeriodField.getText());
			indicator.shift = Integer.parseInt(displacementField.getText());
			indicator.maType = getSelectedMethod(typeCombo);
			if (priceCombo.getSelectedIndex() == 0) {
				indicator.priceSource = PriceSource.Fechamento;
			} else if (priceCombo.getSelectedIndex() == 1) {
				indicator.priceSource = PriceSource.Abertura;
			} else if (priceCombo.getSelectedIndex() == 2) {
				indicator.priceSource = PriceSource.Maximo;
			} else if (priceCombo.getSelectedIndex() == 3) {
				indicator.priceSource = PriceSource.Minimo;
			} else if (priceCombo.getSelectedIndex() == 4) {
				indicator.priceSource = PriceSource.Medio;
			}
			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	@Override
	final void updateSelection() {
	}
}
