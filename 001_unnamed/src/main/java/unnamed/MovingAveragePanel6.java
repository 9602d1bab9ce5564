/*
 * Shows and edits a MovingAverageCrossover's short and long period, displacement, average type and
 * price value in a fixed-position Swing form. The constructor builds and places the controls and
 * copies the indicator's current values into them. isInputValid checks the text fields, and
 * pushToSettings parses them back into the same indicator object before notifying the inherited
 * change listener. onHide moves the lower rows up into a tighter layout.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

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

	/**
	 * The edited indicator; the constructor also stores it in the inherited settings field, so the
	 * base class and this panel work on one object.
	 */
	private MovingAverageCrossover indicator = null;

	MovingAveragePanel6(MovingAverageCrossover indicator, boolean embedded) {
		this.indicator = indicator;
		settings = indicator;
		this.embedded = embedded;

		// With a null layout every control needs explicit bounds; the two columns start at x 10
		// and x 142, each 120 wide.
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		this.shortPeriodLabel = new JLabel("Período curto");
		this.longPeriodLabel = new JLabel("Período longo");
		this.typeLabel = new JLabel("Tipo da Média móvel");
		this.valueLabel = new JLabel("Valor");
		this.displacementLabel = new JLabel("Deslocamento");
		this.shortPeriodField = new JTextField();
		this.longPeriodField = new JTextField();
		this.shortPeriodField.addKeyListener(new TextInputFilter(4, false));
		this.longPeriodField.addKeyListener(new TextInputFilter(4, false));
		// The period fields send key events to this panel as well as to their filters; the
		// displacement field only has a filter.
		this.shortPeriodField.addKeyListener(this);
		this.longPeriodField.addKeyListener(this);
		this.typeCombo = createMovingAverageBox();
		this.priceCombo = new JComboBox();
		this.priceCombo.setMaximumRowCount(20);
		fillPriceSourceBox(this.priceCombo);
		this.displacementField = new JTextField();
		this.displacementField.addKeyListener(new TextInputFilter(3, false, true));

		this.shortPeriodLabel.setBounds(10, 15, 120, 14);
		this.shortPeriodField.setBounds(10, 30, 120, 20);
		this.longPeriodLabel.setBounds(142, 15, 120, 14);
		this.longPeriodField.setBounds(142, 30, 120, 20);
		this.typeLabel.setBounds(10, 60, 120, 14);
		this.typeCombo.setBounds(10, 75, 120, 20);
		this.valueLabel.setBounds(142, 60, 120, 14);
		this.priceCombo.setBounds(142, 75, 120, 20);
		this.displacementLabel.setBounds(10, 105, 120, 14);
		this.displacementField.setBounds(10, 120, 120, 20);

		this.add(this.shortPeriodLabel);
		this.add(this.shortPeriodField);
		this.add(this.longPeriodLabel);
		this.add(this.longPeriodField);
		this.add(this.typeLabel);
		this.add(this.typeCombo);
		this.add(this.valueLabel);
		this.add(this.priceCombo);
		this.add(this.displacementLabel);
		this.add(this.displacementField);

		this.shortPeriodField.setText(Integer.toString(this.indicator.fastPeriod));
		this.longPeriodField.setText(Integer.toString(this.indicator.slowPeriod));
		this.displacementField.setText(Integer.toString(this.indicator.shift));
		this.selectMethod(this.typeCombo, this.indicator.maType);
		// Index order Fechamento 0, Abertura 1, Maximo 2, Minimo 3, Medio 4 must match
		// pushToSettings; any other price source leaves the combo's default selection.
		if (this.indicator.priceSource == PriceSource.Fechamento) {
			this.priceCombo.setSelectedIndex(0);
		} else if (this.indicator.priceSource == PriceSource.Abertura) {
			this.priceCombo.setSelectedIndex(1);
		} else if (this.indicator.priceSource == PriceSource.Maximo) {
			this.priceCombo.setSelectedIndex(2);
		} else if (this.indicator.priceSource == PriceSource.Minimo) {
			this.priceCombo.setSelectedIndex(3);
		} else if (this.indicator.priceSource == PriceSource.Medio) {
			this.priceCombo.setSelectedIndex(4);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final void onHide() {
		// The type row moves from y 60/75 to 54/69, the displacement row from 105/120 to 93/108,
		// and the panel from y 7 to y 4; the period row keeps its place.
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
		// The checks stop at the first failure, so at most one field is reported per call.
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
			// A field that fails to parse throws, and the exception is swallowed. For example, a
			// short field of "12" with an empty long field stores fastPeriod 12, leaves the slow
			// period, shift, type and price unchanged, and sends no change event.
			indicator.fastPeriod = Integer.parseInt(shortPeriodField.getText());
			indicator.slowPeriod = Integer.parseInt(longPeriodField.getText());
			indicator.shift = Integer.parseInt(displacementField.getText());
			indicator.maType = getSelectedMethod(typeCombo);
			// An index outside 0 to 4, such as -1 with nothing selected, keeps the old
			// priceSource.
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
			// Listeners are told only after every value was written, with the indicator as event
			// source.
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
