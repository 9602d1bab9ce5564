/*
 * Edits a CandleCodeIndicator through Swing fields: two period counts, a standard deviation, a
 * moving-average type, a color and fourteen candle weights. The constructor copies the indicator's
 * values into the fields and into a local weights array. The weights are edited one at a time:
 * valueCombo picks the entry and weightField holds its number. isInputValid is meant to run before
 * pushToSettings, which writes every field and weight back to the same indicator object and then
 * notifies changeListener, while color picks go to the indicator at once through actionPerformed.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * weights is a working copy of the indicator's fourteen codes in the same order as itemLabels, so
 * weights[i] belongs to itemLabels[i]; the block that copies codes in and the one that copies them
 * out must keep that same index mapping.
 */
final class BollingerPanel extends IndicatorOptionsPanel implements ActionListener, KeyListener {
	
	/**
	 * Alvo.
	 */
	private CandleCodeIndicator indicator = null;
	
	/**
	 * Valores.
	 */
	private int[] weights = new int[14];
	
	/**
	 * Valores.
	 */
	private String[] itemLabels = {
			"Corpo: grande", "Corpo: médio", "Corpo: pequeno", "Corpo: nenhum",
			"Corpo: cor positiva", "Corpo: cor negativa",
			"Sombra superior: grande", "Sombra superior: média", "Sombra superior: pequena", "Sombra superior: nenhuma",
			"Sombra inferior: grande", "Sombra inferior: média", "Sombra inferior: pequena", "Sombra inferior: nenhuma",
	};
	
	/**
	 * Construtor.
	 * @param indicator alvo.
	 * @param embedded verdadeiro caso incorporado.
	 */
	BollingerPanel(CandleCodeIndicator indicator, boolean embedded) { 
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = embedded;
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel periodsLabel2 = new JLabel("Períodos Bollinger");
		JLabel methodLabel = new JLabel("Tipo da média móvel");
		JLabel stdDevLabel = new JLabel("Desvio padrão");
		JLabel weightsLabel = new JLabel("Pesos");
		JLabel valueLabel = new JLabel("Valor");
		JLabel colorLabel = new JLabel("Cor");
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(this);
		
		bollingerPeriodsField = new JTextField();
		bollingerPeriodsField.addKeyListener(new TextInputFilter(3, false));
		bollingerPeriodsField.addKeyListener(this);
		
		stdDevField = new JTextField();
		stdDevField.addKeyListener(new TextInputFilter(5, true));
		stdDevField.addKeyListener(this);
		
		weightField = new JTextField();
		weightField.addKeyListener(new TextInputFilter(3, false));
		weightField.addKeyListener(this);
		
		typeCombo = createMovingAverageBox();
		
		valueCombo = new JComboBox();
		valueCombo.setMaximumRowCount(20);
		for (int i = 0; i < itemLabels.length; ++i) {
			valueCombo.addItem(itemLabels[i]);
		}
		
		firstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleBox.setOpaque(false);
		firstRuleBox.setVisible(false);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		periodsLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		periodsLabel2.setBounds(130 + 12, 15, 120, 14);
		bollingerPeriodsField.setBounds(130 + 12, 30, 120, 20);
	
		stdDevLabel.setBounds(10, 60, 120, 14);
		stdDevField.setBounds(10, 75, 120, 20);
		methodLabel.setBounds(130 + 12, 60, 120, 14);
		typeCombo.setBounds(130 + 12, 75, 120, 20);
		
		weightsLabel.setBounds(10, 105, 190, 14);
		valueCombo.setBounds(10, 120, 190, 20);
		valueLabel.setBounds(192 + 20, 105, 50, 14);
		weightField.setBounds(192 + 20, 120, 50, 20);
		
		colorLabel.setBounds(10, 135 + 15, 100, 14);
		colorButton.setBounds(10, 150 + 15, 120, 21);
		
		firstRuleBox.setBounds(1 + 5, 137 + 15, 250, 17);

		add(periodsLabel);
		add(periodsField);
		
		add(periodsLabel2);
		add(bollingerPeriodsField);
		
		add(stdDevLabel);
		add(stdDevField);
		add(methodLabel);
		add(typeCombo);
		
		add(weightsLabel);
		add(valueCombo);
		add(valueLabel);
		add(weightField);
		
		// Only a standalone panel shows the color button and the line options, placed below the
		// color row at y = 197 (182 + 15).
		if (!this.embedded) {
			add(colorLabel);
			add(colorButton);
			
			layoutLineOptions(182 + 15);
		}
		
		add(firstRuleBox);
		
		/**
		 * Cria pesos.
		 */
		weights[0] = indicator.largeBodyCode;
		weights[1] = indicator.mediumBodyCode;
		weights[2] = indicator.smallBodyCode;
		weights[3] = indicator.noBodyCode;
		weights[4] = indicator.bullishCode;
		weights[5] = indicator.bearishCode;
		weights[6] = indicator.largeUpperShadowCode;
		weights[7] = indicator.mediumUpperShadowCode;
		weights[8] = indicator.smallUpperShadowCode;
		weights[9] = indicator.noUpperShadowCode;
		weights[10] = indicator.largeLowerShadowCode;
		weights[11] = indicator.mediumLowerShadowCode;
		weights[12] = indicator.smallLowerShadowCode;
		weights[13] = indicator.noLowerShadowCode;
		
		/**
		 * Atualiza componente.
		 */
		periodsField.setText(Integer.toString(indicator.getCount()));
		// "%1.2f" formats with the default locale, so the field may show a comma as decimal
		// separator, such as 2,00; the parsing steps accept that by turning commas into dots.
		bollingerPeriodsField.setText(Integer.toString(indicator.period));
		stdDevField.setText(String.format("%1.2f", indicator.smoothing));
		firstRuleBox.setSelected(indicator.isLocked());
		
		selectMethod(typeCombo, indicator.method);
		updateSelection();
		
		/**
		 * Adiciona ouvintes de eventos.
		 */
		valueCombo.addActionListener(this);
		// The listener is added before this call so that the action event JComboBox fires on
		// setSelectedIndex, even when index 0 is already selected, reaches actionPerformed and
		// fills weightField with weights[0].
		valueCombo.setSelectedIndex(0);
		
		/**
		 * Não aplicável a incorporados.
		 */
		if (!this.embedded) {
			firstRuleBox.setVisible(false);
		}
	}
	
	/**
	 * @see IndicatorOptionsPanel.getSettings()
	 */
	@Override
	ChartSeries getSettings() {
		return this.indicator;
	}
	
	/**
	 * @see IndicatorOptionsPanel.validateInput()
	 */
	@Override
	boolean isInputValid() {
		// Checks run in order and stop at the first failure, which leaves its message in msg and,
		// for text fields, the field in textField.
		if (!requireField(periodsField, "número de períodos")) {
			return false;
		}
		
		if (!requireField(bollingerPeriodsField, "número de períodos bollinger")) {
			return false;
		}
		
		if (!validateField(stdDevField, "desvio padrão", "o", 0)) {
			return false;
		}
		
		// The comma becomes a dot before parsing, so "2,5" and "2.5" both read as 2.5; text that
		// still fails to parse is reported as an invalid deviation.
		try {
			Float.parseFloat(stdDevField.getText().replace(',', '.'));
		}
		catch(Exception e) {
			msg = "O desvio padrão é inválido.";
			textField = stdDevField;
			return false;
		}
		
		float stdDev = Float.parseFloat(stdDevField.getText().replace(',', '.'));
		// Zero and negative deviations are rejected, so "0,00" fails here.
		if (stdDev <= 0) {
			msg = "O desvio padrão não pode ser menor ou igual a 0.";
			textField = stdDevField;
			return false;
		}
		
		// Every weight must lie in 0 to 100. At the first one outside, selecting its entry fires
		// the combo's action event, which loads that weight into weightField, so the marked field
		// shows the bad value; for example weights[6] = 150 selects the large upper shadow entry
		// and shows 150.
		for (int i = 0; i < weights.length; ++i) {
			if (weights[i] >= 0 && weights[i] <= 100) continue;
			msg = "O valor do peso deve estar entre 0 e 100.";
			valueCombo.setSelectedIndex(i);
			textField = weightField;
			return false;
		}
		return true;
	}
	
	/**
	 * @see IndicatorOptionsPanel.apply()
	 */
	@Override
	void pushToSettings() {
		// Expects input already accepted by isInputValid. Any exception ends the method silently:
		// assignments made before it stay, while the later ones and the change event do not
		// happen.
		try {
			super.pushToSettings();
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			
			indicator.period = Integer.parseInt(bollingerPeriodsField.getText());
			indicator.smoothing = Float.parseFloat(stdDevField.getText().replace(",", "."));
			indicator.method = getSelectedMethod(typeCombo);
			
			/**
			 * Atualiza pesos.
			 */			
			indicator.largeBodyCode = weights[0];
			indicator.mediumBodyCode = weights[1];
			indicator.smallBodyCode = weights[2];
			indicator.noBodyCode = weights[3];
			indicator.bullishCode = weights[4];
			indicator.bearishCode = weights[5];
			indicator.largeUpperShadowCode = weights[6];
			indicator.mediumUpperShadowCode = weights[7];
			indicator.smallUpperShadowCode = weights[8];
			indicator.noUpperShadowCode = weights[9];
			indicator.largeLowerShadowCode = weights[10];
			indicator.mediumLowerShadowCode = weights[11];
			indicator.smallLowerShadowCode = weights[12];
			indicator.noLowerShadowCode = weights[13];
				
			// The lock is cleared first and set again from the checkbox only when the panel is
			// embedded and the checkbox is visible; otherwise the indicator ends up unlocked.
			indicator.setLocked(false);
			if (this.embedded && firstRuleBox.isVisible()) {
				indicator.setLocked(firstRuleBox.isSelected());
			}

			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new ChangeEvent(indicator));
		}
		catch(Exception e) { }
	}

	/**
	 * @see IndicatorOptionsPanel.updateSelection()
	 */
	@Override
	void updateSelection() {
		// Slot 0 is the only color this panel reads or writes.
		colorButton.setColor(indicator.getColor(0));
	}
	
	/**
	 * @see ActionListener.actionPerformed()
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// A color pick writes colorButton.color straight into slot 0, without waiting for
		// pushToSettings.
		if (e.getSource().equals(colorButton)) {
			indicator.putColor(0, colorButton.color, true);
		}
		else if (e.getSource().equals(valueCombo)) {
			int index = valueCombo.getSelectedIndex();
			// getSelectedIndex returns -1 when nothing is selected; that, like any index past the
			// array, leaves weightField unchanged.
			if (index < 0 || index >= weights.length) {
				return;
			}
			weightField.setText(Integer.toString(weights[index]));
		}
	}
	
	/**
	 * @see KeyListener.keyTyped()
	 */
	@Override
	public final void keyTyped(KeyEvent e) { }
	
	/**
	 * @see KeyListener.keyPressed()
	 */
	@Override
	public final void keyPressed(KeyEvent e) { }
	
	/**
	 * @see KeyListener.keyReleased()
	 */
	@Override
	public final void keyReleased(KeyEvent e) {
		// Each key release in weightField stores the current text into the weight of the selected
		// entry, so switching entries keeps what was typed. Empty or unparsable text stores 0; for
		// example typing 45 with the medium body entry selected sets weights[1] to 45. Keys from
		// the other fields go to the parent handler.
		if (e.getSource().equals(weightField)) {
			int index = valueCombo.getSelectedIndex();
			if (index < 0 || index >= weights.length) return;
			
			String value = weightField.getText();
			int len = 0;
			
			try {
				if (value != null && value.length() > 0) {
					len = Integer.parseInt(value);
				}
			}
			catch(Exception f) { }
			weights[index] = len;
		}
		else super.keyReleased(e);
	}
	
	/**
	 * Número de períodos.
	 */
	private JTextField periodsField;
	
	/**
	 * Número de períodos bollinger.
	 */
	private JTextField bollingerPeriodsField;
	
	/**
	 * Desvio padrão.
	 */
	private JTextField stdDevField;
	
	/**
	 * Valor dos pesos.
	 */
	private JTextField weightField;
	
	/**
	 * Campo de seleção dos valores dos pesos dos candles.
	 */
	private JComboBox valueCombo;
	
	/**
	 * Caixa de seleção dos tipos da média móvel.
	 */
	private JComboBox typeCombo;
	
	/**
	 * Campo de seleção para exibição do indicador da primeira regra.
	 */
	private JCheckBox firstRuleBox;
}
