/*
 * Edits a BalanceOfPower indicator: a period count, a moving-average type, a histogram switch and
 * the color slots that apply to the current mode. A color list names those colors, and its
 * selected row decides which slot the single color button shows and writes. Toggling the histogram
 * box rebuilds that list and the layout and applies all settings at once through pushToSettings,
 * as construction also does. Embedded panels leave out the histogram box, the color controls and
 * the line and bar options.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MovingAveragePanel4 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	/**
	 * Alvo.
	 */
	private BalanceOfPower indicator = null;
	
	/**
	 * Valores.
	 */
	private String[] options = {
			"Valor", "Alta", "Baixa", "Limite",
	};
	
	/**
	 * Construtor.
	 * @param indicator alvo.
	 * @param embedded verdadeiro caso incorporado.
	 */
	MovingAveragePanel4(BalanceOfPower indicator, boolean embedded) { 
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = embedded;
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel typeLabel = new JLabel("Tipo da média móvel");
		JLabel colorsLabel = new JLabel("Cores");
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(this);
		
		histogramBox = new JCheckBox("Histograma");
		histogramBox.setOpaque(false);
		histogramBox.addActionListener(this);
		
		typeCombo = createMovingAverageBox();
		
		firstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleBox.setOpaque(false);
		firstRuleBox.setVisible(false);
		
		list = new JList();
		list.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		list.setModel(new DefaultListModel());
		list.setBounds(0, 0, 120, 50);
		list.addListSelectionListener(this);
		
		JScrollPane listScroller = new JScrollPane(list);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		periodsLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		
		typeLabel.setBounds(10, 60, 120, 14);
		typeCombo.setBounds(10, 75, 120, 20);
		
		histogramBox.setBounds(130 + 8, 75, 120, 20);
		
		colorsLabel.setBounds(10, 105, 100, 14);
		// The scroll pane takes the 120 by 50 size given to the list above.
		listScroller.setBounds(10, 120, list.getWidth(), list.getHeight());
		colorButton.setBounds(130 + 12, 120, 120, 21);
		
		firstRuleBox.setBounds(1 + 5, 100 + 7, 250, 17);

		add(periodsLabel);
		add(periodsField);
		
		add(typeLabel);
		add(typeCombo);
		
		if (!this.embedded) {
			add(histogramBox);
			
			add(colorsLabel);
			add(listScroller);
			add(colorButton);
		}
		
		add(firstRuleBox);
		
		// The histogram box is set from the indicator before populateList runs, since the list
		// rows and the first color shown depend on it.
		periodsField.setText(Integer.toString(indicator.getCount()));
		histogramBox.setSelected(indicator.isSelected());
		firstRuleBox.setSelected(indicator.isLocked());
		
		selectMethod(typeCombo, indicator.maType);
		updateLayout(indicator.isSelected());
		populateList();
		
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
		// Any exception is swallowed. An empty or unparsable periods field keeps the previous
		// count, while the remaining settings are still applied and the change event is sent.
		try {
			super.pushToSettings();
			try {
				indicator.setCount(Integer.parseInt(periodsField.getText()));
			}
			catch (NumberFormatException nfe) { }
			indicator.setSelected(histogramBox.isSelected());
			
			indicator.maType = getSelectedMethod(this.typeCombo);
			// The lock is cleared and then set from the checkbox only for embedded panels where
			// the box is visible.
			indicator.setLocked(false);
			
			if (this.embedded && firstRuleBox.isVisible()) {
				indicator.setLocked(firstRuleBox.isSelected());
			}
			
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(indicator));
		}
		catch(Exception e) { }
	}
	
	/**
	 * Atualiza o componente.
	 * @param histogram verdadeiro caso histograma.
	 */
	private void updateLayout(boolean histogram) {
		// Histogram mode places the bar options at y = 180 and passes -1 for the line options;
		// line mode does the reverse.
		if (this.embedded) return;
		/**
		 * Cria aparência.
		 */
		if (histogram) {
			layoutLineOptions(-1);
			layoutBarOptions(180);
		}
		else {
			layoutLineOptions(180);
			layoutBarOptions(-1);
		}
	}
	
	/**
	 * Preenche a lista de cores.
	 */
	private void populateList() {
		// Builds the rows for the current mode: without histogram "Valor" and "Limite", with
		// histogram "Alta", "Baixa" and "Limite". The row order must match the row-to-slot mapping
		// in updateSelection and actionPerformed.
		DefaultListModel listModel = (DefaultListModel)(list.getModel());
		listModel.clear();

		if (histogramBox.isSelected()) {
			for (int i = 1; i < 3; i++) {
				listModel.addElement(options[i]);
			}
		}
		else {
			listModel.addElement(options[0]);
		}
		
		/**
		 * Último item.
		 */
		listModel.addElement(options[options.length-1]);
		
		/**
		 * Atualiza cor.
		 */
		list.setSelectedIndex(0);
		// Selecting row 0 above fires valueChanged, which shows that row's color. pushToSettings
		// then stores the histogram flag and the other fields, so a toggle takes effect without a
		// separate apply step and sends a change event when a listener is set.
		pushToSettings();
	}

	/**
	 * @see IndicatorOptionsPanel.updateSelection()
	 */
	@Override
	void updateSelection() {
		// With no selection the first row is assumed. Without histogram, row 0 maps to slot 0 and
		// row 1 to slot 3; with histogram, rows 0, 1 and 2 map to slots 1, 2 and 3. For example
		// "Limite" is row 1 in line mode and row 2 in histogram mode, but slot 3 in both.
		int index = list.getSelectedIndex();
		if (index < 0) index = 0;

		if (!histogramBox.isSelected()) {
			if (index == 0) {
				colorButton.setColor(indicator.getColor(0));
			}
			else if (index == 1) {
				colorButton.setColor(indicator.getColor(3));
			}
		}
		else {
			if (index == 0) {
				colorButton.setColor(indicator.getColor(1));
			}
			else if (index == 1) {
				colorButton.setColor(indicator.getColor(2));
			}
			else if (index == 2) {
				colorButton.setColor(indicator.getColor(3));
			}
		}
	}

	/**
	 * @see ActionListener.actionPerformed()
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			// Uses the same row-to-slot mapping as updateSelection, so the color the button showed
			// is the one replaced.
			int index = list.getSelectedIndex();
			if (index < 0) index = 0;

			Color color = colorButton.color;
			
			if (!histogramBox.isSelected()) {
				if (index == 0) {
					indicator.putColor(0, color, true);
				}
				else if (index == 1) {
					indicator.putColor(3, color, true);
				}
			}
			else {
				if (index == 0) {
					indicator.putColor(1, color, true);
				}
				else if (index == 1) {
					indicator.putColor(2, color, true);
				}
				else if (index == 2) {
					indicator.putColor(3, color, true);
				}
			}
		}
		else if (e.getSource().equals(histogramBox)) {
			// The layout is updated before the list is rebuilt, and the rebuild also applies the
			// settings.
			updateLayout(histogramBox.isSelected());
			populateList();
		}
	}
	
	/**
	 * @see ListSelectionListener.valueChanged().
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Only events from the color list change the button color.
		if (e.getSource().equals(list)) {
			updateSelection();
		}
	}
	
	/**
	 * Lista dos itens de cor.
	 */
	private JList list;
	
	/**
	 * Caixa de seleção dos tipos da média móvel.
	 */
	private JComboBox typeCombo;
	
	/**
	 * Número de períodos.
	 */
	private JTextField periodsField;
	
	/**
	 * Campo de seleção para exibição do indicador em histograma.
	 */
	private JCheckBox histogramBox;
	
	/**
	 * Campo de seleção para exibição do indicador da primeira regra.
	 */
	private JCheckBox firstRuleBox;
}
