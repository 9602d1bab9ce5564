/*
 * Edits a TsiIndicator's two periods, histogram flag, lock flag and series colours on a Swing
 * panel with fixed positions. The constructor builds the widgets, loads values from the settings
 * object, then calls adjustLayout and rebuildSeriesList. That rebuild ends in pushToSettings, so
 * values are written back and the change listener, if set, is told once during construction.
 * Afterwards, toggling the histogram rebuilds the series list, picking a list entry loads its
 * colour into the colour button, and a colour choice is stored in the matching colour slot.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class DualPeriodPanel extends IndicatorOptionsPanel 
		implements ActionListener, ListSelectionListener{

	private JList seriesList;
	private JTextField shortPeriodField, longPeriodField;
	private JCheckBox histogramBox, firstRuleBox;
	
	/**
	 * Same object as the inherited settings field, kept with its concrete type so the period
	 * fields can be read and written without casts.
	 */
	private TsiIndicator tsiSettings = null;
	/**
	 * Display names for the colour list: the histogram state picks entries from the first three,
	 * and the last one is always appended (see rebuildSeriesList).
	 */
	private String[] seriesNames = {"Valor", "Alta", "Baixa", "Limite"};
	
	DualPeriodPanel(TsiIndicator settings, boolean embed){
		tsiSettings = settings;
		this.settings = tsiSettings;
		this.embedded = embed;
		
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel lblShort = new JLabel("Período curto");
		JLabel lblLong = new JLabel("Período longo");
		JLabel lblColors = new JLabel("Cores");

		this.shortPeriodField = new JTextField();
		this.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.shortPeriodField.addKeyListener(this);
		
		this.longPeriodField = new JTextField();
		this.longPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.longPeriodField.addKeyListener(this);
		
		this.histogramBox = new JCheckBox("Histograma");
		this.histogramBox.setOpaque(false);
		this.histogramBox.addActionListener(this);
		
		this.firstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleBox.setOpaque(false);
		this.firstRuleBox.setVisible(false);
		
		this.seriesList = new JList();
		this.seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.seriesList.setModel(new DefaultListModel());
		this.seriesList.setBounds(0, 0, 120, 50);
		this.seriesList.addListSelectionListener(this);
		
		JScrollPane scroll = new JScrollPane(this.seriesList);
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		// posicoes
		lblShort.setBounds(10, 15, 120, 14);
		this.shortPeriodField.setBounds(10, 30, 120, 20);
		lblLong.setBounds(10, 60, 120, 14);
		this.longPeriodField.setBounds(10, 75, 120, 20);

		this.histogramBox.setBounds(5 + 133, 75, 120, 20);
		lblColors.setBounds(10, 105, 100, 14);
		scroll.setBounds(10, 120, this.seriesList.getWidth(), this.seriesList.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);
		this.firstRuleBox.setBounds(6, 62, 250, 17);
		
		// adiciona componentes 
		this.add(lblShort);
		this.add(this.shortPeriodField);		
		this.add(lblLong);
		this.add(this.longPeriodField);		
		// When embedded, the histogram box, colour list and colour button are never added, and the
		// long-period label and field move up beside the short period on the first row, at x 142.
		if(this.embedded == false){
			this.add(this.histogramBox);			
			this.add(lblColors);
			this.add(scroll);		
			this.add(this.colorButton);	
		}else{
			lblLong.setBounds(10 + 132, 15, 120, 14);
			this.longPeriodField.setBounds(10 + 132, 30, 120, 20);
		}
		this.add(this.firstRuleBox);
		
		this.shortPeriodField.setText(Integer.toString(tsiSettings.firstPeriod));
		this.longPeriodField.setText(Integer.toString(tsiSettings.secondPeriod));
		this.histogramBox.setSelected(tsiSettings.isSelected());
		this.firstRuleBox.setSelected(tsiSettings.isLocked());
		
		// Runs after the checkbox is loaded, because the layout depends on the stored histogram
		// flag.
		this.adjustLayout(tsiSettings.isSelected());
		
		this.rebuildSeriesList();
		
		if(this.embedded == false) this.firstRuleBox.setVisible(false);
	}
	
	@Override
	final ChartSeries getSettings(){
		return tsiSettings;
	}
	
	@Override
	final boolean isInputValid(){
		// The short field is checked first, so its message is the one reported when both fields
		// fail.
		if(!requireField(shortPeriodField, "período curto"))
			return false;
		if(!requireField(longPeriodField, "período longo"))
			return false;
		return true;
	}

	@Override
	final void pushToSettings(){
		try{
			super.pushToSettings();

			// Integer.parseInt throws on empty or non-numeric text; the catch below then ends the
			// update with the short period possibly already stored and no change event sent.
			tsiSettings.firstPeriod = Integer.parseInt(shortPeriodField.getText());
			tsiSettings.secondPeriod = Integer.parseInt(longPeriodField.getText());
			tsiSettings.setSelected(histogramBox.isSelected());
			// Lock is cleared first and only set again from the checkbox when embedded and the box
			// is visible, so in every other case the stored flag ends false.
			tsiSettings.setLocked(false);
			if(embedded && firstRuleBox.isVisible())
				tsiSettings.setLocked(firstRuleBox.isSelected());

			if(changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(tsiSettings));
			
		}catch(Exception e){}
	}
	
	/**
	 * Only acts outside embedded mode: passes 180 to one inherited layout method and -1 to the
	 * other, chosen by the histogram flag.
	 */
	private void adjustLayout(boolean show){
		if(embedded == false){
			if(show){
				layoutLineOptions(-1);
				layoutBarOptions(180);
			}else{
				layoutLineOptions(180);
				layoutBarOptions(-1);
			}
		}
	}
	
	/**
	 * Rebuilds the colour list for the current histogram state: off gives "Valor", "Limite"; on
	 * gives "Alta", "Baixa", "Limite". Selecting index 0 fires valueChanged, which loads that
	 * entry's colour, and the closing pushToSettings stores the histogram flag.
	 */
	private void rebuildSeriesList(){
		DefaultListModel model = (DefaultListModel) seriesList.getModel();
		model.clear();
		if(histogramBox.isSelected()){
			for(int i = 1; i < 3; i++)
				model.addElement(seriesNames[i]);
		}else{
			model.addElement(seriesNames[0]);
		}
		model.addElement(seriesNames[seriesNames.length - 1]);
		seriesList.setSelectedIndex(0);
		pushToSettings();
	}
	
	@Override
	final void updateSelection(){
		int index = seriesList.getSelectedIndex();
		if(index < 0) index = 0;
		if(histogramBox.isSelected() == false){
			if(index == 0)
				colorButton.setColor(tsiSettings.getColor(0));
			else if(index == 1)
				colorButton.setColor(tsiSettings.getColor(3));
		}else{
			if(index == 0)
				colorButton.setColor(tsiSettings.getColor(1));
			else if(index == 1)
				colorButton.setColor(tsiSettings.getColor(2));
			else if(index == 2)
				colorButton.setColor(tsiSettings.getColor(3));
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae){
		// Uses the same position-to-slot mapping as updateSelection, so the two must change
		// together.
		if(ae.getSource().equals(colorButton)){
			int index = seriesList.getSelectedIndex();
			if(index < 0) index = 0;
			Color choice = colorButton.color;
			if(histogramBox.isSelected() == false){
				if(index == 0)
					tsiSettings.putColor(0, choice, true);
				else if(index == 1)
					tsiSettings.putColor(3, choice, true);
			}else{
				if(index == 0)
					tsiSettings.putColor(1, choice, true);
				else if(index == 1)
					tsiSettings.putColor(2, choice, true);
				else if(index == 2)
					tsiSettings.putColor(3, choice, true);
			}
		}else if(ae.getSource().equals(histogramBox)){
			// The layout is adjusted first; the rebuild then pushes the new histogram flag to the
			// settings.
			adjustLayout(histogramBox.isSelected());
			rebuildSeriesList();
		}
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent lse){
		if(lse.getSource().equals(seriesList)){
			updateSelection();
		}
	}
}
