/*
 * Lets the user pick an index, sector, subsector or segment for a BreadthThrust indicator, along
 * with a period count, a moving-average type and a color. The constructor fills the index combo
 * through refresh and loads the stored count and type. Only after that does it listen to the
 * combo, so the first fill sends no events to this panel. From then on each combo choice is
 * validated and applied at once, while the other fields reach the indicator only when
 * pushToSettings is called.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class IndexPanel extends IndicatorOptionsPanel implements ActionListener {
	
	/**
	 * Alvo.
	 */
	private BreadthThrust indicator = null;
		
	/**
	 * Construtor.
	 * @param indicator alvo.
	 * @param embedded verdadeiro caso incorporado.
	 */
	IndexPanel(BreadthThrust indicator, boolean embedded) { 
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = embedded;
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		JLabel indexLabel = new JLabel("Índice, setor, subsetor ou segmento");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel typeLabel = new JLabel("Tipo da média móvel");
		JLabel colorLabel = new JLabel("Cor");
		
		/**
		 * Cria campos.
		 */
		indexCombo = new JComboBox();
		indexCombo.setMaximumRowCount(20);
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(this);
		
		typeCombo = createMovingAverageBox();
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
	
		/**
		 * Cria limites.
		 */
		indexLabel.setBounds(10, 15, 240 + 12, 14);
		indexCombo.setBounds(10, 30, 240 + 12, 20);
		
		periodsLabel.setBounds(10, 60, 120, 14);
		periodsField.setBounds(10, 75, 120, 20);
		typeLabel.setBounds(130 + 12, 60, 120, 14);
		typeCombo.setBounds(130 + 12, 75, 120, 20);
		
		colorLabel.setBounds(10, 100 + 5, 100, 14);
		colorButton.setBounds(10, 100 + 20, 120, 21);
		
		add(indexLabel);
		add(indexCombo);
		
		add(periodsLabel);
		add(periodsField);
		add(typeLabel);
		add(typeCombo);
		
		if (!this.embedded) {
			add(colorLabel);
			add(colorButton);
			
			// The line options start at y = 150, below the color row.
			layoutLineOptions(150);
		}
		
		/**
		 * Cria índices.
		 */
		refresh();
		
		/**
		 * Atualiza campos.
		 */
		periodsField.setText(Integer.toString(indicator.getCount()));
		selectMethod(typeCombo, indicator.averageType);
		updateSelection();
		
		/**
		 * Adiciona ouvintes de eventos.
		 */
		indexCombo.addActionListener(this);
	}
	
	/**
	 * @see IndicatorOptionsPanel.getSettings()
	 */
	@Override
	ChartSeries getSettings() {
		return this.indicator;
	}
	
	/**
	 * @see IndicatorOptionsPanel.refresh()
	 */
	@Override
	void refresh() {
		// The combo is filled only until it first holds items: a call that leaves it empty keeps
		// initialized false, so the next refresh tries again, and later calls neither refill it
		// nor reset the user's choice.
		if (!initialized) {
			fillIndexBox(indexCombo, indicator.indexSymbol);
			if (indexCombo.getItemCount() > 0) {
				initialized = true;
			}
		}
	}
	
	/**
	 * @see IndicatorOptionsPanel.validateInput()
	 */
	@Override
	boolean isInputValid() {
		// An empty selection sets only msg; textField is left as it is because the failing control
		// is a combo, not a text field.
		if (indexCombo.getSelectedIndex() < 0) {
			msg = "É necessário selecionar um índice, setor, subsetor ou segmento.";
			return false;
		}
		
		if (!requireField(periodsField, "número de períodos")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @see IndicatorOptionsPanel.apply()
	 */
	@Override
	void pushToSettings() {
		try {
			super.pushToSettings();
			
			// Only the code of the selected Asset is stored. A null selection or an item of
			// another type throws here, and the catch then skips the remaining assignments and the
			// change event.
			Asset index = (Asset)(indexCombo.getSelectedItem());
			indicator.indexSymbol = index.code;
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			
			indicator.averageType = getSelectedMethod(typeCombo);
			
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
		// Slot 0 is the only color this panel uses, and the color button mirrors it.
		colorButton.setColor(indicator.getColor(0));
	}

	/**
	 * @see ActionListener.actionPerformed()
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			// The picked color is stored in slot 0 immediately, without waiting for
			// pushToSettings.
			indicator.putColor(0, colorButton.color, true);
		}
		else if (e.getSource().equals(indexCombo)) {
			// Ignores events fired while the combo is still being filled, before initialized
			// becomes true, and while the input is not valid.
			if (initialized && isInputValid()) {
				pushToSettings();
			}
		}
	}
	
	/**
	 * Caixa de seleção dos índices.
	 */
	private JComboBox indexCombo;
	
	/**
	 * Número de períodos.
	 */
	private JTextField periodsField;
	
	/**
	 * Caixa de seleção dos tipos da média móvel.
	 */
	private JComboBox typeCombo;
	
	/**
	 * Verdadeiro caso índices iniciados.
	 */
	private boolean initialized = false;
}
