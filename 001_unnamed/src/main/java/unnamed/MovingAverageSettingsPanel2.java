/*
 * Edits a HistogramIndicator's moving-average type, price source, period count, histogram mode and
 * colors. The constructor loads the indicator into the controls and attaches the combo listeners.
 * It then rebuilds the color list, whose pushToSettings writes everything back. Combo changes and
 * histogram toggles push again. List selections and color picks go through a position-to-slot
 * mapping that depends on the histogram mode. When embedded, the histogram box, list and picker
 * are not added, but the box still carries the indicator's histogram flag into pushToSettings.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MovingAverageSettingsPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	private JList list;
	private JLabel valueLabel;
	private JComboBox sourceCombo;
	private JComboBox priceCombo;
	private JTextField periodsField;
	private JCheckBox histogramCheck;
	private JCheckBox firstRuleCheck;
	
	private HistogramIndicator indicator = null;
	/**
	 * Valor is used only in line mode and Alta and Baixa only in histogram mode. Limite (index 3)
	 * is appended in both modes and always maps to color slot 1.
	 */
	private String[] labels = new String[] { "Valor", "Alta", "Baixa",  "Limite" };
	
	MovingAverageSettingsPanel2(HistogramIndicator pSettings, boolean pEmbedded)
	{
		indicator = pSettings;
		settings = pSettings;
		embedded = pEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel methodLabel = new JLabel("Tipo da média móvel");
		JLabel countLabel = new JLabel("Períodos");
		JLabel colorsLabel = new JLabel("Cores");
		
		valueLabel = new JLabel("Valor");
				
		sourceCombo = createMovingAverageBox();
		
		// The item order must match the PriceSource mapping in the constructor and pushToSettings,
		// from index 0 Fechamento to 4 Medio.
		priceCombo = new JComboBox();
		priceCombo.addItem("Fechamento");
		priceCombo.addItem("Abertura");
		priceCombo.addItem("Máximo");
		priceCombo.addItem("Mínimo");
		priceCombo.addItem("Médio");
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(this);
		
		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);
		
		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);
		
		list = new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setModel(new DefaultListModel());
		list.setBounds(0, 0, 120, 50);
		list.addListSelectionListener(this);
		
		JScrollPane listScroller = new JScrollPane(list);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		methodLabel.setBounds(10, 15, 120, 14);
		sourceCombo.setBounds(10, 30, 120, 20);
		valueLabel.setBounds(142, 15, 50, 14);
		priceCombo.setBounds(142, 30, 120, 20);
		countLabel.setBounds(10, 60, 50, 14);
		periodsField.setBounds(10, 75, 120, 20);
		histogramCheck.setBounds(138, 75, 120, 20);
		colorsLabel.setBounds(10, 105, 100, 14);
		listScroller.setBounds(10, 120, list.getWidth(), list.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		firstRuleCheck.setBounds(6, 107, 250, 17);
		
		add(methodLabel);
		add(sourceCombo);
		add(valueLabel);
		add(priceCombo);
		add(countLabel);
		add(periodsField);
		
		if (!embedded) {
			add(histogramCheck);
			add(colorsLabel);
			add(listScroller);
			add(colorButton);
		}
		
		add(firstRuleCheck);
		
		selectMethod(sourceCombo, indicator.averageType);
		// A price source outside these five leaves the combo on its first item, which JComboBox
		// selects when that item is added, so the next push stores Fechamento.
		if (indicator.priceSource == PriceSource.Fechamento) {
			priceCombo.setSelectedIndex(0);
		} else if (indicator.priceSource == PriceSource.Abertura) {
			priceCombo.setSelectedIndex(1);
		} else if (indicator.priceSource == PriceSource.Maximo) {
			priceCombo.setSelectedIndex(2);
		} else if (indicator.priceSource == PriceSource.Minimo) {
			priceCombo.setSelectedIndex(3);
		} else if (indicator.priceSource == PriceSource.Medio) {
			priceCombo.setSelectedIndex(4);
		}
		
		periodsField.setText(Integer.toString(indicator.getCount()));
		histogramCheck.setSelected(indicator.isSelected());
		firstRuleCheck.setSelected(indicator.isLocked());
		
		// The list is still empty here, so the selection of -1 is clamped to 0 and the picker
		// shows slot 0 (line mode) or slot 2 (histogram mode).
		updateSelection();
		// The listeners are attached only now, because selectMethod and setSelectedIndex above
		// would otherwise call pushToSettings before the period field and boxes are filled.
		sourceCombo.addActionListener(this);
		priceCombo.addActionListener(this);
		
		updateLayout(indicator.isSelected());
		// Rebuilding the list ends in apply, so opening the panel writes every control back into
		// indicator and notifies the listener.
		refreshList();
		
		if (!embedded) {
			firstRuleCheck.setVisible(false);	
		}
	}
	
	@Override
	final ChartSeries getSettings()
	{
		return indicator;
	}

	@Override
	final boolean isInputValid()
	{
		// verificar quantidade de períodos
		
		if (!requireField(periodsField, "número de períodos")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The price source is written first, so a count that fails to parse still changes the price
	 * source. The average type, flag and lock then keep their old values, and changeListener is
	 * not called. A combo index outside 0 to 4 leaves the price source unchanged. The source index
	 * is never written here.
	 */
	@Override
	final void pushToSettings()
	{
		try {
		
			super.pushToSettings();
			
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
			
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			indicator.averageType = getSelectedMethod(sourceCombo);
			indicator.setSelected(histogramCheck.isSelected());
			indicator.setLocked(false);
			
			// Locked stays false unless the panel is embedded and firstRuleCheck is visible.
			if (embedded && firstRuleCheck.isVisible()) {
				indicator.setLocked(firstRuleCheck.isSelected());	
			}
			
			if (changeListener == null) {
				return;
			}
			
			changeListener.stateChanged(new ChangeEvent(indicator));
		
		} catch (Exception exception) {
			// ignora entradas inválidas
		}
	}
	
	/**
	 * Only the non-embedded layout changes: the histogram flag decides whether the line or the bar
	 * options get 180, and the other gets -1.
	 */
	private void updateLayout(boolean pHislogram)
	{
		if (!embedded) {
			if (pHislogram) {
				layoutLineOptions(-1);
				layoutBarOptions(180);
			} else {
				layoutLineOptions(180);
				layoutBarOptions(-1);
			}
		}
	}
	
	/**
	 * Without histogram this lists Valor and then Limite, and with it Alta, Baixa and then Limite.
	 * Selecting entry 0 fires valueChanged, and the final push stores the current histogram flag.
	 */
	private void refreshList()
	{
		DefaultListModel model = (DefaultListModel) list.getModel();
		model.clear();
		
		if (!histogramCheck.isSelected()) {
			int f = 0, l = 0 + 1;
			
			for (int i = f; i < l; i++) {
				model.addElement(labels[i]);
			}
		} else {
			int f = 1, l = 3;
			
			for (int i = f; i < l; i++) {
				model.addElement(labels[i]);
			}
		}
		
		model.addElement(labels[3]);
		list.setSelectedIndex(0);
		pushToSettings();
	}
	
	/**
	 * In line mode, position 0 (Valor) maps to slot 0 and position 1 (Limite) to slot 1. In
	 * histogram mode, positions 0, 1 and 2 map to slots 2, 3 and 1. A position outside the mode's
	 * range leaves the picker unchanged.
	 */
	@Override
	final void updateSelection()
	{
		int selection = list.getSelectedIndex();
		if (selection < 0)
			selection = 0;
		
		if (!histogramCheck.isSelected()) {
			if (selection == 0) {
				colorButton.setColor(indicator.getColor(0));
			} else if (selection == 1) {
				colorButton.setColor(indicator.getColor(1));
			}
		} else {
			if (selection == 0) {
				colorButton.setColor(indicator.getColor(2));
			} else if (selection == 1) {
				colorButton.setColor(indicator.getColor(3));
			} else if (selection == 2) {
				colorButton.setColor(indicator.getColor(1));
			}
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Uses the same mapping that updateSelection reads, so reselecting an entry shows the
		// color just set. For example, Baixa in histogram mode is position 1 and writes slot 3.
		if (event.getSource().equals(colorButton)) {
			
			int selection = list.getSelectedIndex();
			if (selection < 0)
				selection = 0;
			
			Color color = colorButton.color;
			
			if (!histogramCheck.isSelected()) {
				if (selection == 0) {
					indicator.putColor(0, color, true);
				} else if (selection == 1) {
					indicator.putColor(1, color, true);
				}
			} else {
				if (selection == 0) {
					indicator.putColor(2, color, true);
				} else if (selection == 1) {
					indicator.putColor(3, color, true);
				} else if (selection == 2) {
					indicator.putColor(1, color, true);
				}
			}
			
		} else if (event.getSource().equals(histogramCheck)) {
			
			updateLayout(histogramCheck.isSelected());
			refreshList();
			
		} else if (event.getSource().equals(sourceCombo) || event.getSource().equals(priceCombo)) {
			
			// A change in either combo pushes every setting at once, the period field included.
			pushToSettings();
			
		}
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource().equals(sourceCombo)) {
			
			pushToSettings();
			
		} else if (e.getSource().equals(priceCombo)) {
			
			pushToSettings();
			
		} else if (e.getSource().equals(list)) { 
			
			// A list selection only refreshes the picker and writes nothing to indicator.
			updateSelection();
		
		}
	}
}
