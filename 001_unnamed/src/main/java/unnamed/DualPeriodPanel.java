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

/**
 * Options for a TsiIndicator: short and long periods, a histogram toggle and one color per listed
 * series.
 */
final class DualPeriodPanel extends IndicatorOptionsPanel 
		implements ActionListener, ListSelectionListener{

	private JList seriesList;
	private JTextField shortPeriodField, longPeriodField;
	private JCheckBox histogramBox, firstRuleBox;
	
	private TsiIndicator tsiSettings = null;
	/**
	 * A name's position is also its color slot: 0 is the line value, 1 and 2 the histogram high
	 * and low, and 3 the limit.
	 */
	private String[] seriesNames = {"Valor", "Alta", "Baixa", "Limite"};
	
	DualPeriodPanel(TsiIndicator settings, boolean embed){
		tsiSettings = settings;
		this.settings = tsiSettings;
		this.embedded = embed;
		
		DualPeriodPanel self = this;
		
		self.setLayout(null);
		self.setOpaque(false);
		self.setBounds(7, 7, 280, 300);
		
		JLabel lblShort = new JLabel("Período curto");
		JLabel lblLong = new JLabel("Período longo");
		JLabel lblColors = new JLabel("Cores");

		self.shortPeriodField = new JTextField();
		self.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
		self.shortPeriodField.addKeyListener(self);
		
		self.longPeriodField = new JTextField();
		self.longPeriodField.addKeyListener(new TextInputFilter(3, false));
		self.longPeriodField.addKeyListener(self);
		
		self.histogramBox = new JCheckBox("Histograma");
		self.histogramBox.setOpaque(false);
		self.histogramBox.addActionListener(self);
		
		self.firstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		self.firstRuleBox.setOpaque(false);
		self.firstRuleBox.setVisible(false);
		
		self.seriesList = new JList();
		self.seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		self.seriesList.setModel(new DefaultListModel());
		self.seriesList.setBounds(0, 0, 120, 50);
		self.seriesList.addListSelectionListener(self);
		
		JScrollPane scroll = new JScrollPane(self.seriesList);
		self.colorButton = new ColorPickerPanel(self.owner, Color.white, self);
		self.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		// posicoes
		lblShort.setBounds(10, 15, 120, 14);
		self.shortPeriodField.setBounds(10, 30, 120, 20);
		lblLong.setBounds(10, 60, 120, 14);
		self.longPeriodField.setBounds(10, 75, 120, 20);

		self.histogramBox.setBounds(5 + 133, 75, 120, 20);
		lblColors.setBounds(10, 105, 100, 14);
		scroll.setBounds(10, 120, self.seriesList.getWidth(), self.seriesList.getHeight());
		self.colorButton.setBounds(142, 120, 120, 21);
		// Embedded panels put the long period beside the short one, which leaves the second row
		// free for this box.
		self.firstRuleBox.setBounds(6, 62, 250, 17);
		
		// adiciona componentes 
		self.add(lblShort);
		self.add(self.shortPeriodField);		
		self.add(lblLong);
		self.add(self.longPeriodField);		
		if(self.embedded == false){
			self.add(self.histogramBox);			
			self.add(lblColors);
			self.add(scroll);		
			self.add(self.colorButton);	
		}else{
			lblLong.setBounds(10 + 132, 15, 120, 14);
			self.longPeriodField.setBounds(10 + 132, 30, 120, 20);
		}
		self.add(self.firstRuleBox);
		
		self.shortPeriodField.setText(Integer.toString(tsiSettings.firstPeriod));
		self.longPeriodField.setText(Integer.toString(tsiSettings.secondPeriod));
		// setSelected fires no action event, so the layout and the series list are set up
		// explicitly below.
		self.histogramBox.setSelected(tsiSettings.isSelected());
		self.firstRuleBox.setSelected(tsiSettings.isLocked());
		
		self.adjustLayout(tsiSettings.isSelected());
		
		// This also calls applySettings, so construction writes the field values back and notifies
		// any listener.
		self.rebuildSeriesList();
		
		if(self.embedded == false) self.firstRuleBox.setVisible(false);
	}
	
	@Override
	final ChartSeries getSettings(){
		return tsiSettings;
	}
	
	@Override
	final boolean isInputValid(){
		// Both periods must be filled, since applySettings parses both with Integer.parseInt.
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

			// If the long period cannot be parsed, the update stops after the short period is
			// already stored, and the listener is not notified.
			tsiSettings.firstPeriod = Integer.parseInt(shortPeriodField.getText());
			tsiSettings.secondPeriod = Integer.parseInt(longPeriodField.getText());
			tsiSettings.setSelected(histogramBox.isSelected());
			// The lock is cleared unless an embedded panel shows the first-rule box, in which case
			// the box decides.
			tsiSettings.setLocked(false);
			if(embedded && firstRuleBox.isVisible())
				tsiSettings.setLocked(firstRuleBox.isSelected());

			if(changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(tsiSettings));
			
		}catch(Exception e){}
	}
	
	/**
	 * Histogram mode places the bar options at y 180 and passes -1 for the line options; otherwise
	 * the reverse. Embedded panels leave both unchanged.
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
	 * Histogram mode lists Alta, Baixa and Limite; otherwise the list is Valor and Limite.
	 * Selecting row 0 refreshes the color button through valueChanged.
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
		// Without the histogram, row 0 maps to slot 0 and row 1 to slot 3; with it, rows 0 to 2
		// map to slots 1 to 3.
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
		// Uses the same row-to-slot mapping as updateSelection.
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
