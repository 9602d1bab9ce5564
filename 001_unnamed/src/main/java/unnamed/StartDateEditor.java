/*
 * Swing panel that edits an AnchoredAverage's starting point, value type and color. The start is
 * either one of four presets or "Outra..." with a typed date and time. The constructor reads the
 * rule's anchorDate, or its numeric anchorText, into these controls. pushToSettings writes back
 * either the typed date's digits or the preset index as text through setAnchor, then notifies
 * changeListener. The date field and its hint are shown only while "Outra..." is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartDateEditor extends IndicatorOptionsPanel implements ActionListener {
	private javax.swing.JComboBox priceTypeCombo;
	private javax.swing.JComboBox presetCombo;	
	private javax.swing.JTextField dateField;
	private javax.swing.JLabel dateHint;
	
	private AnchoredAverage rule = null;

	StartDateEditor(AnchoredAverage settings, boolean embedded) {
		super();
		this.rule = settings;
		this.settings = settings;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		javax.swing.JLabel dateLabel = new javax.swing.JLabel("Data inicial");
		javax.swing.JLabel priceTypeLabel = new javax.swing.JLabel("Valor");
		javax.swing.JLabel colorLabel = new javax.swing.JLabel("Cor");
		
		dateHint = new javax.swing.JLabel("dd/mm/aaaa hh:mm");
		presetCombo = new javax.swing.JComboBox();
		presetCombo.addItem("Último dia");
		presetCombo.addItem("Esta semana");
		presetCombo.addItem("Este mês");
		presetCombo.addItem("Este ano");
		presetCombo.addItem("Outra...");
		presetCombo.addActionListener(this);
		
		priceTypeCombo = new javax.swing.JComboBox();
		priceTypeCombo.addItem("Fechamento");
		priceTypeCombo.addItem("Abertura");
		priceTypeCombo.addItem("Máximo");
		priceTypeCombo.addItem("Mínimo");
		priceTypeCombo.addItem("Médio");
		priceTypeCombo.addItem("(H + L + C) / 3");
		priceTypeCombo.addItem("(O + H + L + C) / 4");
		
		dateField = new javax.swing.JTextField();
		dateField.addKeyListener(new TextInputFilter(16));
		
		this.colorButton = new ColorPickerPanel(owner, java.awt.Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		dateLabel.setBounds(10, 15, 120, 14);
		presetCombo.setBounds(10, 30, 120, 20);
		dateHint.setBounds(142, 15, 120, 14);
		dateField.setBounds(142, 30, 120, 20);
		priceTypeLabel.setBounds(10, 60, 120, 14);
		priceTypeCombo.setBounds(10, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		colorButton.setBounds(10, 120, 120, 21);

		this.add(dateLabel);
		this.add(presetCombo);
		this.add(dateHint);
		this.add(dateField);	
		this.add(priceTypeLabel);
		this.add(priceTypeCombo);
		if (!this.embedded) {
			this.add(colorLabel);
			this.add(colorButton);
			this.layoutLineOptions(150);
		}
		
		// A fixed date selects "Outra..."; otherwise the anchor text holds the preset index
		if (rule.anchorDate != null) {
			int dayOfMonth = rule.anchorDate.get(java.util.Calendar.DAY_OF_MONTH);
			int month = rule.anchorDate.get(java.util.Calendar.MONTH) + 1;
			int year = rule.anchorDate.get(java.util.Calendar.YEAR);
			int hour = rule.anchorDate.get(java.util.Calendar.HOUR_OF_DAY);
			int minute = rule.anchorDate.get(java.util.Calendar.MINUTE);
			// Calendar months start at 0, hence the +1. Each field is zero-padded, giving the
			// dd/mm/aaaa hh:mm form shown in the hint.
			dateField.setText(String.format("%02d/%02d/%04d %02d:%02d", dayOfMonth, month, year, hour, minute));
			// The preset combo's listener is already registered, so this selection also runs
			// actionPerformed and sets the date field's visibility.
			presetCombo.setSelectedIndex(4);
		} else {
			// anchorText holds a preset index here. An index outside 0 to 4 falls back to "Último
			// dia".
			int number = Integer.parseInt(rule.anchorText);
			if (number >= 0 && number < 5) {
				presetCombo.setSelectedIndex(number);				
			} else {
				presetCombo.setSelectedIndex(0);
			}
		}
		
		// period indexes the seven value types in the order they were added, from "Fechamento" to
		// "(O + H + L + C) / 4".
		priceTypeCombo.setSelectedIndex(rule.period);
		updateSelection();
	}

	@Override
	final ChartSeries getSettings() {
		return rule;
	}

	@Override
	final boolean isInputValid() {
		// Only a custom date needs checking; presets are always accepted.
		if (presetCombo.getSelectedIndex() == 4) {
			if (!validateField(dateField, "data", "a", 0)) {
				return false;
			} else if (!UiUtils.isValidDateTime(dateField.getText())) {
				msg = "Data inválida.";
				textField = dateField;
				return false;
			}
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			
			rule.period = priceTypeCombo.getSelectedIndex();
			if (presetCombo.getSelectedIndex() == 4) {
				String text = dateField.getText();
				// Stripping slashes, colon and space turns the 16-character text into 12 digits in
				// day, month, year, hour, minute order.
				text = text.replace("/", "").replace(":", "").replace(" ", "");
				rule.setAnchor(text);				
			} else {
				int index = presetCombo.getSelectedIndex();
				// Stores the index as decimal text, for example "2" for "Este mês", which the
				// constructor parses back.
				rule.setAnchor(String.format("%d", index));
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
		colorButton.setColor(rule.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(this.colorButton)) {
			rule.putColor(0, this.colorButton.color, true);
		} else if (event.getSource().equals(this.presetCombo)) {
			// Only "Outra..." shows the date entry; the other presets hide it.
			if (presetCombo.getSelectedIndex() == 4) {
				dateHint.setVisible(true);
				dateField.setVisible(true);	
			} else {
				dateHint.setVisible(false);
				dateField.setVisible(false);	
			}
		}
	}
}
