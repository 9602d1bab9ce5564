/*
 * Edits a HistogramIndicator2's three period lengths, histogram flag, colors and, when embedded,
 * its source series. The constructor copies the indicator into the controls and selects the first
 * color entry, and indicator changes only when pushToSettings runs. Selecting an entry or picking
 * a color goes through a position-to-slot mapping that depends on the histogram box, with Limite
 * on slot 4 in both modes. onShow hides the series combo, histogram box and rule box, which makes
 * pushToSettings store a source index of -1.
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

final class MultiPeriodSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	private JList list;
	private JTextField periodsField1;
	private JTextField periodsField2;
	private JTextField periodsField3;
	private JLabel itemLabel;
	private JComboBox itemCombo;
	private JCheckBox histogramCheck;
	private JCheckBox firstRuleCheck;
	
	private HistogramIndicator2 indicator = null;
	/**
	 * These are loaded into the list once in the constructor and never rebuilt. The histogram mode
	 * changes only which slots positions 0 and 1 use.
	 */
	private String[] labels = new String[] { "Alta", "Baixa", "Limite" };
	
	MultiPeriodSettingsPanel(HistogramIndicator2 pSettings, boolean pEmbedded)
	{
		indicator = pSettings;
		settings = pSettings;
		embedded = pEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel countLabel1 = new JLabel("Períodos 1");
		JLabel countLabel2 = new JLabel("Períodos 2");
		JLabel countLabel3 = new JLabel("Períodos 3");
		JLabel colorsLabel = new JLabel("Cores");
		
		periodsField1 = new JTextField();
		periodsField2 = new JTextField();
		periodsField3 = new JTextField();
		
		periodsField1.addKeyListener(new TextInputFilter(3, false));
		periodsField2.addKeyListener(new TextInputFilter(3, false));
		periodsField3.addKeyListener(new TextInputFilter(3, false));
		
		periodsField1.addKeyListener(this);
		periodsField2.addKeyListener(this);
		periodsField3.addKeyListener(this);
		
		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);
		
		// Built in both modes but added only when embedded, and pushToSettings reads it only while
		// it is visible.
		itemCombo = createBox(settings.getLabels());
		
		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);
		
		list = new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setModel(new DefaultListModel());
		list.setBounds(0, 0, 120, 50);
		list.addListSelectionListener(this);
		
		DefaultListModel model = (DefaultListModel) list.getModel();
		for (int i = 0; i < labels.length; i++) {
			model.addElement(labels[i]);
		}
		
		JScrollPane listScroller = new JScrollPane(list);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		countLabel1.setBounds(10, 15, 120, 14);
		periodsField1.setBounds(10, 30, 120, 20);
		countLabel2.setBounds(142, 15, 120, 14);
		periodsField2.setBounds(142, 30, 120, 20);
		countLabel3.setBounds(10, 60, 120, 14);
		periodsField3.setBounds(10, 75, 120, 20);
		histogramCheck.setBounds(138, 75, 120, 20);
		colorsLabel.setBounds(10, 105, 100, 14);
		listScroller.setBounds(10, 120, list.getWidth(), list.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		firstRuleCheck.setBounds(6, 152, 250, 17);
		
		add(countLabel1);
		add(periodsField1);
		add(countLabel2);
		add(periodsField2);
		add(countLabel3);
		add(periodsField3);
		add(histogramCheck);
		
		if (!embedded)
		{
			add(colorsLabel);
			add(listScroller);
			add(colorButton);
		}
		else {
			
			itemLabel = new JLabel("Item (série)");
			itemLabel.setBounds(10, 105, 120, 14);
			itemCombo.setBounds(10, 120, 120, 20);

			add(itemLabel);
			add(itemCombo);
			
			if (indicator.getSourceIndex() == 0) {
				indicator.setSourceIndex(0);
			}
		}
		
		add(firstRuleCheck);
		
		periodsField1.setText(Integer.toString(indicator.shortPeriod));
		periodsField2.setText(Integer.toString(indicator.midPeriod));
		periodsField3.setText(Integer.toString(indicator.longPeriod));
		histogramCheck.setSelected(indicator.isSelected());
		firstRuleCheck.setSelected(indicator.isLocked());
		
		selectIndex(itemCombo, indicator.getSourceIndex());
		
		updateLayout(indicator.isSelected());
		// Selecting the first entry fires valueChanged, which loads its color into the button.
		// Construction never calls apply, so indicator is not written here.
		list.setSelectedIndex(0);
		
		if (!embedded) {
			firstRuleCheck.setVisible(false);
		}
	}
	
	@Override
	final ChartSeries getSettings()
	{
		return indicator;
	}
	
    /**
     * After super.onShow() this hides the series combo and label, the histogram box and the rule
     * box. itemLabel is null when the panel is not embedded, hence the null checks. With itemCombo
     * hidden, pushToSettings stores a source index of -1, while the hidden histogram box still
     * supplies its last state.
     */
    @Override
    final void onShow()
    {
    	super.onShow();
    	
		if (itemCombo != null) itemCombo.setVisible(false);
		if (itemLabel != null) itemLabel.setVisible(false);
		if (histogramCheck != null) histogramCheck.setVisible(false);
		if (firstRuleCheck != null) firstRuleCheck.setVisible(false);
    }

	/**
	 * The three fields are checked in order, and the first rejection by requireField ends the
	 * check, so later fields are not checked.
	 */
	@Override
	final boolean isInputValid()
	{
		// verificar quantidades de períodos
		
		if (!requireField(periodsField1, "primeiro número de períodos")) {
			return false;
		}
		if (!requireField(periodsField2, "segundo número de períodos")) {
			return false;
		}
		if (!requireField(periodsField3, "terceiro número de períodos")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each period is parsed straight into indicator, so a bad later field leaves the earlier ones
	 * updated. With 10, empty and 30, shortPeriod becomes 10 and midPeriod throws. longPeriod, the
	 * flag and the lock then keep their old values, and changeListener is not called.
	 */
	@Override
	final void pushToSettings()
	{
		try {
		
			super.pushToSettings();
			
			indicator.shortPeriod = Integer.parseInt(periodsField1.getText());
			indicator.midPeriod = Integer.parseInt(periodsField2.getText());
			indicator.longPeriod = Integer.parseInt(periodsField3.getText());
			indicator.setSelected(histogramCheck.isSelected());
			indicator.setLocked(false);
			
			// The combo is read only when it is visible and histogram mode is off. Once
			// updateLayout or onShow hides it, the source index becomes -1.
			if (embedded && itemCombo.isVisible()) {
				if (!indicator.isSelected()) {
					indicator.setSourceIndex(itemCombo.getSelectedIndex());
				} else {
					indicator.setSourceIndex(-1);
				}
				if (firstRuleCheck.isVisible()) {
					indicator.setLocked(firstRuleCheck.isSelected());	
				}
			} else {
				indicator.setSourceIndex(-1);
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
	 * When not embedded, the flag decides whether the line or the bar options get 180, and the
	 * other gets -1. When embedded, the series combo shows only outside histogram mode, which also
	 * decides whether pushToSettings reads it.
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
		} else {
			itemLabel.setVisible(!pHislogram);
			itemCombo.setVisible(!pHislogram);
		}
	}
	
	/**
	 * In line mode, positions 0 and 1 map to slots 0 and 1, and in histogram mode to slots 2 and
	 * 3. Position 2 (Limite) reads slot 4 in both modes. A missing selection counts as position 0.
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
			}
		}
		
		if (selection == 2) {
			colorButton.setColor(indicator.getColor(4));
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Uses the same mapping that updateSelection reads. For example, Baixa in histogram mode
		// is position 1 and goes to slot 3.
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
				}
			}
			
			if (selection == 2) {
				indicator.putColor(4, color, true);
			}
			
		} else if (event.getSource().equals(histogramCheck)) {
			
			// Toggling histogram does not call apply. The new mode reaches indicator only on the
			// next apply.
			updateLayout(histogramCheck.isSelected());
			// The picker is reloaded because the same list position now maps to a different slot.
			updateSelection();
			
		}
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource().equals(list)) { 
			
			updateSelection();
			
		}
	}
}
