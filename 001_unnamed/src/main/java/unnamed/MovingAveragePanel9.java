/*
 * Edits a TrixIndicator: moving-average type, price field, period count, optional momentum,
 * histogram and lock flags, and series colours, on a Swing panel with fixed positions. The
 * constructor builds and places the widgets, shifting rows by yOffset when colorMode is 1 so a
 * momentum row fits. It then loads stored values, adjusts the layout and rebuilds the colour list,
 * which ends in pushToSettings. After that, histogram toggles rebuild the list, and list selection
 * loads a colour into the button. Colour choices go to the matching slot, and price-field changes
 * push every value and notify the change listener.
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

final class MovingAveragePanel9 extends IndicatorOptionsPanel 
		implements ActionListener, ListSelectionListener{

	private JList seriesList;
	private JComboBox sourceCombo, priceFieldCombo;
	private JTextField periodField, momentumField;
	private JCheckBox histogramBox, firstRuleBox;
	
	/**
	 * Vertical shift for the colours block and the line or bar options: 0 normally, 45 when
	 * colorMode is 1. Example: the momentum row sits at y 105 and 120, so the colours move from
	 * 105 and 120 to 150 and 165.
	 */
	private int yOffset = 0;
	private TrixIndicator trixSettings = null;
	private String[] seriesNames = {"Valor", "Alta", "Baixa", "Limite"};
	
	MovingAveragePanel9(TrixIndicator settings, boolean embed){
		trixSettings = settings;
		this.settings = trixSettings;
		this.embedded = embed;
		
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel lblType = new JLabel("Tipo da média móvel");
		JLabel lblPeriod = new JLabel("Períodos");
		JLabel lblMomentum = new JLabel("Momentum");
		JLabel lblColors = new JLabel("Cores");
		JLabel lblValue = new JLabel("Valor");
		
		this.periodField = new JTextField();
		this.periodField.addKeyListener(new TextInputFilter(3, false));
		this.periodField.addKeyListener(this);
		
		this.momentumField = new JTextField();
		this.momentumField.addKeyListener(new TextInputFilter(3, false));
		this.momentumField.addKeyListener(this);
		
		this.sourceCombo = createMovingAverageBox();
		
		// The item order here is the contract for the index-to-PriceSource mapping in the
		// constructor and in pushToSettings; reordering items means changing all three places.
		this.priceFieldCombo = new JComboBox();
		this.priceFieldCombo.addItem("Fechamento");
		this.priceFieldCombo.addItem("Abertura");
		this.priceFieldCombo.addItem("Máximo");
		this.priceFieldCombo.addItem("Mínimo");
		this.priceFieldCombo.addItem("Médio");
		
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
		
		if(trixSettings.colorMode == 1) yOffset = 45;
		
		// posicoes
		lblType.setBounds(10, 15, 120, 14);
		this.sourceCombo.setBounds(10, 30, 120, 20);
		lblValue.setBounds(10 + 132, 15, 50, 14);
		this.priceFieldCombo.setBounds(10 + 132, 30, 120, 20);
		lblPeriod.setBounds(10, 60, 50, 14);
		this.periodField.setBounds(10, 75, 120, 20);

		this.histogramBox.setBounds(5 + 133, 75, 120, 20);
		lblMomentum.setBounds(10, 105, 120, 14);
		this.momentumField.setBounds(10, 120, 120, 20);

		lblColors.setBounds(10, 105 + yOffset, 100, 14);
		scroll.setBounds(10, 120 + yOffset, this.seriesList.getWidth(), this.seriesList.getHeight());
		this.colorButton.setBounds(142, 120 + yOffset, 120, 21);
		this.firstRuleBox.setBounds(6, 107, 250, 17);
		
		// adiciona componentes 
		this.add(lblType);
		this.add(this.sourceCombo);		
		this.add(lblValue);
		this.add(this.priceFieldCombo);		
		this.add(lblPeriod);
		this.add(this.periodField);		
		// The histogram box is only added outside embedded mode. It is still loaded from the
		// settings, so pushToSettings writes the stored flag back unchanged.
		if(this.embedded == false) this.add(this.histogramBox);			
		// The momentum row exists only in colorMode 1; when embedded it moves beside the period
		// field, to x 142 on the y 60 row.
		if(trixSettings.colorMode == 1){
			this.add(lblMomentum);
			this.add(this.momentumField);
			if(this.embedded){
				lblMomentum.setBounds(10 + 132, 60, 120, 14);
				this.momentumField.setBounds(10 + 132, 75, 120, 20);
			}
		}
		if(this.embedded == false){
			this.add(lblColors);
			this.add(scroll);		
			this.add(this.colorButton);	
		}	
		this.add(this.firstRuleBox);
		
		// selectMethod and getSelectedMethod are the inherited pair that translate maType to and
		// from the combo built by createMovingAverageBox.
		this.selectMethod(this.sourceCombo, trixSettings.maType);
		// The period field edits the count through getCount and setCount, while the momentum field
		// edits the settings' period field.
		this.periodField.setText(Integer.toString(trixSettings.getCount()));
		this.momentumField.setText(Integer.toString(trixSettings.period));
		this.histogramBox.setSelected(trixSettings.isSelected());
		this.firstRuleBox.setSelected(trixSettings.isLocked());
		
		// A PriceSource outside these five leaves the combo on its first item, "Fechamento", so
		// the next push stores Fechamento.
		if(trixSettings.priceSource == PriceSource.Fechamento)
			this.priceFieldCombo.setSelectedIndex(0);
		else if(trixSettings.priceSource == PriceSource.Abertura)
			this.priceFieldCombo.setSelectedIndex(1);
		else if(trixSettings.priceSource == PriceSource.Maximo)
			this.priceFieldCombo.setSelectedIndex(2);
		else if(trixSettings.priceSource == PriceSource.Minimo)
			this.priceFieldCombo.setSelectedIndex(3);
		else if(trixSettings.priceSource == PriceSource.Medio)
				this.priceFieldCombo.setSelectedIndex(4);
		
		
		this.adjustLayout(trixSettings.isSelected());
		
		this.rebuildSeriesList();
		
		// Registered after the initial selection, so loading the stored value does not trigger
		// pushToSettings.
		this.priceFieldCombo.addActionListener(this);
		if(this.embedded == false) this.firstRuleBox.setVisible(false);
	}
	
	@Override
	final ChartSeries getSettings(){
		return trixSettings;
	}
	
	@Override
	final boolean isInputValid(){
		// Momentum is only required in colorMode 1, the only mode where it is shown and read.
		if(!requireField(periodField, "número de períodos"))
			return false;
		else if((trixSettings.colorMode == 1) && (!requireField(momentumField, "momentum")))
				return false;
		else
			return true;
	}

	@Override
	final void pushToSettings(){
		try{
			super.pushToSettings();

			// Values are written in order. A parseInt failure on either text field jumps to the
			// catch, so price source, flags and the change event are skipped for that call.
			trixSettings.maType = getSelectedMethod(sourceCombo);
			trixSettings.setCount(Integer.parseInt(periodField.getText()));
			// Outside colorMode 1 the stored period keeps its previous value.
			if(trixSettings.colorMode == 1)
				trixSettings.period = Integer.parseInt(momentumField.getText());
			
			if(priceFieldCombo.getSelectedIndex() == 0)
				trixSettings.priceSource = PriceSource.Fechamento;
			else if(priceFieldCombo.getSelectedIndex() == 1)
				trixSettings.priceSource = PriceSource.Abertura;
			else if(priceFieldCombo.getSelectedIndex() == 2)
				trixSettings.priceSource = PriceSource.Maximo;
			else if(priceFieldCombo.getSelectedIndex() == 3)
				trixSettings.priceSource = PriceSource.Minimo ;
			else if(priceFieldCombo.getSelectedIndex() == 4)
				trixSettings.priceSource = PriceSource.Medio;
			
			trixSettings.setSelected(histogramBox.isSelected());
			// Lock is cleared and only restored from the checkbox when embedded and the box is
			// visible.
			trixSettings.setLocked(false);
			if(embedded && firstRuleBox.isVisible())
				trixSettings.setLocked(firstRuleBox.isSelected());

			if(changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(trixSettings));
			
		}catch(Exception e){}
	}
	
	/**
	 * Outside embedded mode, passes 180 + yOffset to one inherited layout method and -1 to the
	 * other, chosen by the histogram flag. Example: colorMode 1 with the histogram on calls
	 * layoutBarOptions(225).
	 */
	private void adjustLayout(boolean show){
		if(embedded == false){
			if(show){
				layoutLineOptions(-1);
				layoutBarOptions(180 + yOffset);
			}else{
				layoutLineOptions(180 + yOffset);
				layoutBarOptions(-1);
			}
		}
	}
	
	/**
	 * Histogram off lists "Valor", "Limite"; on lists "Alta", "Baixa", "Limite". Selecting index 0
	 * fires valueChanged to load that colour, then pushToSettings stores the histogram flag.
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
				colorButton.setColor(trixSettings.getColor(0));
			else if(index == 1)
				colorButton.setColor(trixSettings.getColor(3));
		}else{
			if(index == 0)
				colorButton.setColor(trixSettings.getColor(1));
			else if(index == 1)
				colorButton.setColor(trixSettings.getColor(2));
			else if(index == 2)
				colorButton.setColor(trixSettings.getColor(3));
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae){
		// Same position-to-slot mapping as updateSelection; the two must change together.
		if(ae.getSource().equals(colorButton)){
			int index = seriesList.getSelectedIndex();
			if(index < 0) index = 0;
			Color choice = colorButton.color;
			if(histogramBox.isSelected() == false){
				if(index == 0)
					trixSettings.putColor(0, choice, true);
				else if(index == 1)
					trixSettings.putColor(3, choice, true);
			}else{
				if(index == 0)
					trixSettings.putColor(1, choice, true);
				else if(index == 1)
					trixSettings.putColor(2, choice, true);
				else if(index == 2)
					trixSettings.putColor(3, choice, true);
			}
		}else if(ae.getSource().equals(histogramBox)){
			adjustLayout(histogramBox.isSelected());
			rebuildSeriesList();
		}else if(ae.getSource().equals(priceFieldCombo)){
			pushToSettings();
		}
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent lse){
		if(lse.getSource().equals(seriesList)){
			updateSelection();
		}
	}
}
