/*
 * Edits a DiIndicator's period count, histogram mode, colors and, when embedded, its source
 * series. The constructor copies the indicator into the controls and then rebuilds the color list,
 * and toggling the histogram box also rebuilds it. Selecting a list entry loads its color into the
 * picker, and a pick stores it at that entry's position. When embedded, the color list and picker
 * are left out and a series combo takes their place.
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

final class DirectionalIndexSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	private JList list;
	private JTextField periodsField;
	private JLabel itemLabel;
	private JComboBox itemCombo;
	private JCheckBox histogramCheck;
	private JCheckBox firstRuleCheck;
	
	private DiIndicator indicator = null;
	/**
	 * Line mode lists the first two labels and histogram mode the last three; refreshList picks
	 * the range, and the list position is also the color index.
	 */
	private String[] labels = new String[] { "DI+", "DI-", "Alta", "Baixa", "Limite" };
	
	DirectionalIndexSettingsPanel(DiIndicator pSettings, boolean pEmbedded)
	{
		indicator = pSettings;
		settings = pSettings;
		embedded = pEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel countLabel = new JLabel("Períodos");
		JLabel colorsLabel = new JLabel("Cores");
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(this);
		
		// Built in both modes but placed and added only when embedded, which is the only case
		// pushToSettings reads it.
		itemCombo = createBox(settings.getLabels());
		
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
		
		// Passing this sends the picker's events to actionPerformed, which checks for colorButton
		// as the source.
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		countLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		histogramCheck.setBounds(138, 30, 120, 20);
		colorsLabel.setBounds(10, 60, 100, 14);
		listScroller.setBounds(10, 75, list.getWidth(), list.getHeight());
		colorButton.setBounds(142, 75, 120, 21);
		firstRuleCheck.setBounds(6, 107, 250, 17);
		
		add(countLabel);
		add(periodsField);
		add(histogramCheck);
		
		if (!embedded)
		{
			add(colorsLabel);
			add(listScroller);
			add(colorButton);
		}
		else {
			
			itemLabel = new JLabel("Item (série)");
			itemLabel.setBounds(10, 60, 120, 14);
			itemCombo.setBounds(10, 75, 120, 20);

			add(itemLabel);
			add(itemCombo);
			
			if (indicator.getSourceIndex() == 0) {
				indicator.setSourceIndex(0);
			}
		}
		
		add(firstRuleCheck);
		
		// The controls must hold the indicator's values before refreshList runs, since its
		// pushToSettings copies them back into indicator.
		periodsField.setText(Integer.toString(indicator.getCount()));
		histogramCheck.setSelected(indicator.isSelected());
		firstRuleCheck.setSelected(indicator.isLocked());
		
		selectIndex(itemCombo, indicator.getSourceIndex());
		
		updateLayout(indicator.isSelected());
		// refreshList ends in apply, so construction writes the controls back into indicator and
		// notifies the listener.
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

	/**
	 * Only the period field is checked, and a false from requireField ends the check.
	 */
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
	 * Copies the controls into indicator and then notifies changeListener with indicator as the
	 * source. The source index is the combo selection only when embedded outside histogram mode,
	 * and -1 otherwise. Locked is cleared and then taken from firstRuleCheck only while that box
	 * is visible. Any exception ends the method silently, so changeListener is not called.
	 */
	@Override
	final void pushToSettings()
	{
		try {
		
			super.pushToSettings();
			
			// An invalid count throws here, before any other field of indicator is set in this
			// method.
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			indicator.setSelected(histogramCheck.isSelected());
			indicator.setLocked(false);

			if (embedded) {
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
	 * When not embedded, the histogram flag decides whether the line or the bar options get 136 (7
	 * + 129), and the other gets -1. When embedded, the series combo is hidden in histogram mode,
	 * where pushToSettings ignores it.
	 */
	private void updateLayout(boolean pHislogram)
	{
		if (!embedded) {
			if (pHislogram) {
				layoutLineOptions(-1);
				layoutBarOptions(7 + 129);
			} else {
				layoutLineOptions(7 + 129);
				layoutBarOptions(-1);
			}
		} else {
			itemLabel.setVisible(!pHislogram);
			itemCombo.setVisible(!pHislogram);
		}
	}
	
	/**
	 * Without histogram this lists DI+ and DI- (labels 0 to 1), and with it Alta, Baixa and Limite
	 * (labels 2 to 4). Selecting entry 0 then loads its color.
	 */
	private void refreshList()
	{
		DefaultListModel model = (DefaultListModel) list.getModel();
		model.clear();
		
		if (!histogramCheck.isSelected()) {
			int f = 0, l = 1 + 1;
			
			for (int i = f; i < l; i++) {
				model.addElement(labels[i]);
			}
		} else {
			int f = 2, l = labels.length;
			
			for (int i = f; i < l; i++) {
				model.addElement(labels[i]);
			}
		}
		
		list.setSelectedIndex(0);
		pushToSettings();
	}
	
	@Override
	final void updateSelection()
	{
		// The list position is passed unchanged to getColor, so histogram-mode Alta reads slot 0,
		// the same slot as DI+.
		colorButton.setColor(indicator.getColor(list.getSelectedIndex()));
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getSource().equals(colorButton)) {
			// Writes to the same position-based slot that updateSelection reads.
			indicator.putColor(list.getSelectedIndex(), colorButton.color, true);
		} else if (event.getSource().equals(histogramCheck)) {
			// Relayout first, then refreshList, which swaps the labels and pushes the new flag.
			updateLayout(histogramCheck.isSelected());
			refreshList();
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
