/*
 * Swing panel that edits a MovingAverage rule: average type, value source, periods, shift,
 * discount, factor, two trend colors and a first-rule lock. The constructor fills every widget
 * from the rule before it registers the combos' action listeners, so loading values does not push
 * anything back. Changing the type reloads the factor default and pushes, and changing the source
 * pushes directly. pushToSettings parses all fields into the rule and fires changeListener.
 * notifyChange rebuilds the source list with another series' labels. It sets updatingSource while
 * doing so, so the combo events from the rebuild cannot overwrite the rule's stored source index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ListSelectionListener;

final class MovingAverageEditor extends IndicatorOptionsPanel implements SettingsPanelHost, ActionListener, ListSelectionListener {
	private javax.swing.JList list;
	private javax.swing.JCheckBox firstRuleCheck;
	private javax.swing.JLabel valueLabel;
	private javax.swing.JTextField periodsField;
	private javax.swing.JTextField shiftField;
	private javax.swing.JTextField discountField;
	private javax.swing.JTextField factorField;
	private javax.swing.JComboBox smoothingCombo;
	private javax.swing.JComboBox sourceCombo;

	/**
	 * Controls whether the source combo and its label are shown, and is what isDirty reports.
	 */
	private boolean indicatorVisible = false;
	/**
	 * True only while notifyChange rebuilds the source combo; pushToSettings then skips storing
	 * the combo index.
	 */
	private boolean updatingSource = false;
	private ChartSeries pendingSource = null;
	private MovingAverage rule = null;

	/**
	 * List position picks the rule's color slot: 0 for "Alta", 1 for "Baixa".
	 */
	private String[] trendOptions = { "Alta", "Baixa" };

	MovingAverageEditor(MovingAverage settings, boolean embedded) {
		super();
		this.rule = settings;
		this.settings = settings;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		javax.swing.JLabel methodLabel = new javax.swing.JLabel("Tipo");
		javax.swing.JLabel periodsLabel = new javax.swing.JLabel("Períodos");
		javax.swing.JLabel shiftLabel = new javax.swing.JLabel("Deslocamento");
		javax.swing.JLabel discountLabel = new javax.swing.JLabel("Desconto (%)");
		javax.swing.JLabel factorLabel = new javax.swing.JLabel("Fator");
		javax.swing.JLabel trendLabel = new javax.swing.JLabel("Cores");
		valueLabel = new javax.swing.JLabel("Valor");

		smoothingCombo = createMovingAverageBox();
		sourceCombo = new JComboBox();
		sourceCombo.setMaximumRowCount(20);
		fillPriceSourceBox(sourceCombo);
		periodsField = new javax.swing.JTextField();
		shiftField = new javax.swing.JTextField();
		discountField = new javax.swing.JTextField();
		factorField = new javax.swing.JTextField();
		periodsField.addKeyListener(new TextInputFilter(4, false));
		shiftField.addKeyListener(new TextInputFilter(4, false, true));
		discountField.addKeyListener(new TextInputFilter(5, true, true));
		factorField.addKeyListener(new TextInputFilter(5, true));
		periodsField.addKeyListener(this);

		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		list = new javax.swing.JList();
		list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		list.setModel(new javax.swing.DefaultListModel());
		// These bounds only size the scroll pane below, 120 by 34.
		list.setBounds(0, 0, 120, 34);
		list.addListSelectionListener(this);
		javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) list.getModel();
		for (int i = 0; i < trendOptions.length; i++) {
			model.addElement(trendOptions[i]);
		}
		javax.swing.JScrollPane listScroll = new javax.swing.JScrollPane(list);
		this.colorButton = new ColorPickerPanel(owner, java.awt.Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		methodLabel.setBounds(10, 15, 50, 14);
		smoothingCombo.setBounds(10, 30, 120, 20);
		valueLabel.setBounds(142, 15, 50, 14);
		sourceCombo.setBounds(142, 30, 120, 20);
		periodsLabel.setBounds(10, 60, 100, 14);
		periodsField.setBounds(10, 75, 120, 21);
		shiftLabel.setBounds(142, 60, 100, 14);
		shiftField.setBounds(142, 75, 120, 21);
		discountLabel.setBounds(10, 105, 100, 14);
		discountField.setBounds(10, 120, 120, 21);
		factorLabel.setBounds(142, 105, 100, 14);
		factorField.setBounds(142, 120, 120, 21);
		// At y 152 it overlaps the trend label and colors, which are only added when not embedded.
		firstRuleCheck.setBounds(6, 17 + 135, 250, 17);
		trendLabel.setBounds(10, 150, 100, 14);
		listScroll.setBounds(10, 165, list.getWidth(), list.getHeight());
		colorButton.setBounds(142, 165, 120, 21);

		this.add(methodLabel);
		this.add(smoothingCombo);
		this.add(valueLabel);
		this.add(sourceCombo);
		this.add(periodsLabel);
		this.add(periodsField);
		this.add(shiftLabel);
		this.add(shiftField);
		this.add(discountLabel);
		this.add(discountField);
		this.add(factorLabel);
		this.add(factorField);
		if (!this.embedded) {
			this.add(trendLabel);
			this.add(listScroll);
			this.add(colorButton);
			this.layoutLineOptions(17 + 191);
		}
		this.add(firstRuleCheck);

		selectMethod(smoothingCombo, rule.m);

		// The mapping to indexes 0 to 4 must match fillPriceSourceBox's order and the reverse
		// mapping in pushToSettings. Any other source leaves the combo's default selection.
		if (rule.priceSource == PriceSource.Fechamento) {
			sourceCombo.setSelectedIndex(0);
		} else if (rule.priceSource == PriceSource.Abertura) {
			sourceCombo.setSelectedIndex(1);
		} else if (rule.priceSource == PriceSource.Maximo) {
			sourceCombo.setSelectedIndex(2);
		} else if (rule.priceSource == PriceSource.Minimo) {
			sourceCombo.setSelectedIndex(3);
		} else if (rule.priceSource == PriceSource.Medio) {
			sourceCombo.setSelectedIndex(4);
		}

		// Runs before the text fields are filled, so the rule's stored volume factor written below
		// replaces the type's default text.
		updateFactor(false);
		periodsField.setText(Integer.toString(this.rule.getCount()));
		shiftField.setText(Integer.toString(this.rule.displacement));
		discountField.setText(String.format("%1.2f", this.rule.smoothing));
		factorField.setText(String.format("%1.2f", this.rule.volumeFactor));
		firstRuleCheck.setSelected(rule.isLocked());
		updateSelection();
		smoothingCombo.addActionListener(this);
		sourceCombo.addActionListener(this);
		updateVisibility();
		if (this.embedded) {
			firstRuleCheck.addActionListener(this);
		} else {
			firstRuleCheck.setVisible(false);
		}
		// Selecting the first entry fires valueChanged, which loads the "Alta" color into the
		// color button.
		list.setSelectedIndex(0);
	}

	@Override
	final ChartSeries getSettings() {
		return rule;
	}

	// Only some average types use the factor; each of them has its own default
	private void updateFactor(boolean apply) {
		final MovingAverageType selectedOption = getSelectedMethod(smoothingCombo);
		boolean enabled = false;
		float defaultFactor = 0f;

		if (selectedOption == MovingAverageType.Variavel) {
			defaultFactor = 0.78f;
			enabled = true;

		} else if (selectedOption == MovingAverageType.Vidya) {
			defaultFactor = 0.65f;
			enabled = true;

		} else if (selectedOption == MovingAverageType.GeneralizedDema) {
			defaultFactor = 1f;
			enabled = true;

		} else if (selectedOption == MovingAverageType.Tillson) {
			defaultFactor = 0.7f;
			enabled = true;
		}

		factorField.setEnabled(enabled);
		factorField.setText(String.format("%1.2f", defaultFactor));

		// Only a type change from the combo passes true; the constructor passes false to avoid
		// pushing during setup.
		if (apply) {
			pushToSettings();
		}
	}

	@Override
	public final boolean isDirty() {
		return this.indicatorVisible;
	}

	@Override
	public final void notifyChange(boolean selectIndicator, ChartSeries settings) {
		try {
			updatingSource = true;
			fillPriceSourceBox(sourceCombo);

			if (settings != null && !(settings instanceof PriceSeries)) {
				String text = settings.getDisplayName();
				String[] labels = settings.getLabels();
				if (text == null || text.length() == 0) {
					text = settings.buildTitle();
				}
				if (labels != null) {
					for (int i = 0; i < labels.length; i++) {
						sourceCombo.addItem(String.format("Ind.[%s]", labels[i]));
					}
				} else {
					sourceCombo.addItem(text);
				}
			}

			setDirty(selectIndicator);

			if (this.embedded) {
				// Restores the rule's stored source index only if it still exists in the rebuilt
				// list.
				if (this.rule.getCurrentIndex() >= 0 && this.rule.getCurrentIndex() < this.sourceCombo.getItemCount()) {
					this.sourceCombo.setSelectedIndex(this.rule.getCurrentIndex());
				}
			}
		} finally {
			updatingSource = false;
		}
	}

	@Override
	public final void setDirty(boolean value) {
		// Hiding the source outside embedded mode resets it to the first item and to closing
		// price, since indicator entries are then unavailable.
		indicatorVisible = value;

		if (!indicatorVisible && !this.embedded) {
			sourceCombo.setSelectedIndex(0);
			rule.priceSource = PriceSource.Fechamento;
		}

		updateVisibility();
	}

	private void updateVisibility() {
		sourceCombo.setVisible(indicatorVisible);
		valueLabel.setVisible(indicatorVisible);
	}

	@Override
	final boolean isInputValid() {
		String text;

		// Each failed check leaves its message in msg and the failing field in textField for the
		// caller to report.
		if (!requireField(periodsField, "número de períodos")) {
			return false;
		}

		if (!validateField(shiftField, "deslocamento", "", Integer.MIN_VALUE)) {
			return false;
		}

		if (!validateField(discountField, "percentual de desconto", "", Integer.MIN_VALUE)) {
			return false;
		} else {
			try {
				text = discountField.getText();
			} catch (Exception ex) {
				msg = "O percentual de desconto é inválido.";
				textField = discountField;
				return false;
			}
		}

		// The factor is checked only for types that use it. The text is parsed with comma changed
		// to dot, so "0,00" parses to 0 and is rejected like any value at or below zero.
		if (factorField.isEnabled()) {
			if (!validateField(factorField, "fator", "o", 0)) {
				return false;
			} else {
				try {
					text = factorField.getText();
				} catch (Exception ex) {
					msg = "O fator é inválido.";
					textField = factorField;
					return false;
				}
				float factor = Float.parseFloat(text.replace(',', '.'));
				if (factor <= 0) {
					msg = "O fator não pode ser igual a 0.";
					textField = factorField;
					return false;
				}
			}
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// Indexes above 4 are indicator entries; they leave priceSource unchanged, and only
			// embedded mode records the index through setCurrentIndex.
			if (sourceCombo.getSelectedIndex() == 0) {
				rule.priceSource = PriceSource.Fechamento;
			} else if (sourceCombo.getSelectedIndex() == 1) {
				rule.priceSource = PriceSource.Abertura;
			} else if (sourceCombo.getSelectedIndex() == 2) {
				rule.priceSource = PriceSource.Maximo;
			} else if (sourceCombo.getSelectedIndex() == 3) {
				rule.priceSource = PriceSource.Minimo;
			} else if (sourceCombo.getSelectedIndex() == 4) {
				rule.priceSource = PriceSource.Medio;
			}

			rule.m = getSelectedMethod(smoothingCombo);
			rule.setCount(Integer.parseInt(periodsField.getText()));
			rule.displacement = Integer.parseInt(shiftField.getText());
			rule.smoothing = Float.parseFloat(discountField.getText().replace(",", "."));
			rule.volumeFactor = Float.parseFloat(factorField.getText().replace(",", "."));
			
			// Reset first, so the lock is set only when embedded, outside a source rebuild, and
			// the first-rule box is visible.
			rule.setLocked(false);

			if (this.embedded && !updatingSource) {
				rule.setCurrentIndex(sourceCombo.getSelectedIndex());
				if (firstRuleCheck.isVisible()) {
					rule.setLocked(firstRuleCheck.isSelected());
				}
			}

			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new javax.swing.event.ChangeEvent(rule));

		} catch (Exception ex) {
		}
	}

	@Override
	final void updateSelection() {
		colorButton.setColor(rule.getColor(list.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source.equals(this.colorButton)) {
			// Both old colors are read before the write, so the comparison sees the previous
			// values. For example, if up and down are both red and blue is picked for "Alta", both
			// become blue. If down was already green, only slot 0 changes.
			int trend = list.getSelectedIndex();
			java.awt.Color up = rule.getColor(0);
			java.awt.Color down = rule.getColor(1);
			rule.putColor(trend, this.colorButton.color, true);
			// The second color follows the first while it is unset or still equal to it
			if (trend == 0 && (down == null || up.equals(down))) {
				rule.putColor(1, this.colorButton.color, true);
			}
		} else if (source.equals(smoothingCombo)) {
			updateFactor(true);
		} else if (source.equals(sourceCombo)) {
			pushToSettings();
		}
	}

	@Override
	public final void valueChanged(javax.swing.event.ListSelectionEvent event) {
		Object source = event.getSource();
		if (source.equals(list)) {
			updateSelection();
		}
	}
}
