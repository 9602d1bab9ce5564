/*
 * Edits the settings of a JurikRsx indicator: the period count, the price source, the overbought
 * and oversold levels, and the colors of its two color slots. The constructor fills the fields
 * from the indicator. isInputValid must pass before pushToSettings parses the fields back into the
 * indicator and notifies the change listener. The color list and the picker work through
 * updateSelection and actionPerformed, using the list index directly as the color slot.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class OscillatorSettingsPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JList list;
	private JComboBox cbPriceSource;
	private JTextField tdPeriods, tdOverbought, tdOversold;
	private JurikRsx indicator = null;
	/**
	 * The list position is passed unchanged to getColor and putColor, so "Valor" is slot 0 and
	 * "Limite" is slot 1.
	 */
	private String[] labels = { "Valor", "Limite" }; 

	OscillatorSettingsPanel2(JurikRsx indicator, boolean embedded) {
		
		JLabel lPeriods, lRSI, lOverbought, lOversold, lColor;
		JScrollPane scrList;
		
		// Initialize
		this.indicator = indicator;
		this.settings = this.indicator;
		this.embedded = embedded;
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		// Create components
		lPeriods = new JLabel("Períodos");
		lRSI = new JLabel("Valor");
		lOverbought = new JLabel("Sobrecompra");
		lOversold = new JLabel("Sobrevenda");
		lColor = new JLabel("Cores");
		tdPeriods = new JTextField();
		tdOverbought = new JTextField();
		tdOversold = new JTextField();
		// Each text field gets a key filter. The period field uses different filter arguments from
		// the two level fields.
		tdPeriods.addKeyListener(new TextInputFilter(3, false));
		tdOverbought.addKeyListener(new TextInputFilter(5, true));
		tdOversold.addKeyListener(new TextInputFilter(5, true));
		cbPriceSource = new JComboBox();
		// The order of these items defines the values of priceType, because the combo index is
		// read and written directly as that field.
		cbPriceSource.addItem("Fechamento");
		cbPriceSource.addItem("Abertura");
		cbPriceSource.addItem("Máximo");
		cbPriceSource.addItem("Mínimo");
		cbPriceSource.addItem("Médio");
		cbPriceSource.addItem("(H + L + C) / 3");
		cbPriceSource.addItem("(O + H + L + C) / 4");		
		list = new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setModel(new DefaultListModel());
		list.setBounds(0, 0, 120, 34);
		list.addListSelectionListener(this);
		DefaultListModel listModel = (DefaultListModel) list.getModel();
		for(int i = 0; i < labels.length; i++)
			listModel.addElement(labels[i]);
		scrList = new JScrollPane(list);
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		// Layout components
		lPeriods.setBounds(10, 15, 120, 14);		
		tdPeriods.setBounds(10, 30, 120, 20);
		lRSI.setBounds(142, 15, 120, 14);
		cbPriceSource.setBounds(142, 30, 120, 20);
		lOverbought.setBounds(10, 60, 120, 14);
		tdOverbought.setBounds(10, 75, 120, 20);
		lOversold.setBounds(142, 60, 120, 14);
		tdOversold.setBounds(142, 75, 120, 20);
		lColor.setBounds(10, 105, 100, 14);		
		scrList.setBounds(10, 120, list.getWidth(), list.getHeight());		
		colorButton.setBounds(142, 120, 120, 21);

		// Attach controls
		add(lPeriods);
		add(tdPeriods);
		add(lRSI);
		add(cbPriceSource);
		
		if(!embedded) {
			add(lOverbought);
			add(tdOverbought);
			add(lOversold);
			add(tdOversold);
			add(lColor);
			add(scrList);
			add(colorButton);		
			// The line options are placed at y = 165, below the color row that starts at 120.
			layoutLineOptions(165);
		}
		
		// Initialize controls
		tdPeriods.setText(Integer.toString(this.indicator.getCount()));
		// priceType is used directly as a combo index, so it must lie within the seven price
		// sources, 0 to 6.
		cbPriceSource.setSelectedIndex(this.indicator.priceType);
		// String.format uses the default locale, so the decimal separator may come out as a comma.
		// Both isInputValid and pushToSettings replace commas with dots before parsing, so that
		// such text reads back as a number.
		tdOverbought.setText(String.format("%1.2f", this.indicator.upperLevel));
		tdOversold.setText(String.format("%1.2f", this.indicator.lowerLevel));
		list.setSelectedIndex(0);
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	/**
	 * Stops at the first failure and leaves msg and textField pointing at it. Overbought may equal
	 * oversold but not fall below it.
	 */
	@Override
	final boolean isInputValid() {
		
		// The checks run in field order, so msg and textField describe the first bad field, going
		// from top to bottom.
		if(! requireField(tdPeriods, "número de períodos"))
			return false;

		if(! validateField(tdOverbought, "nível de sobrecompra", "o", -1))
			return false;

		if(! validateField(tdOversold, "nível de sobrevenda", "o", -1))
			return false;
		
		float upper = 0;
		
		try {
			// The level is parsed again here, even though validateField already checked the field,
			// because the numeric value is needed for the comparison below.
			upper = Float.parseFloat(tdOverbought.getText().replace(',', '.'));
		}
		catch(Exception e) {
			msg = "O nível de sobrecompra é inválido.";
			textField = tdOverbought;
			return false;			
		}

		float lower = 0;
		
		try {
			lower = Float.parseFloat(tdOversold.getText().replace(',', '.'));
		}
		catch(Exception e) {
			msg = "O nível de sobreVenda é inválido.";
			textField = tdOversold;
			return false;			
		}

		// For example, overbought 30 with oversold 70 is rejected and the overbought field is the
		// one reported.
		if(upper < lower) {
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = tdOverbought;
			return false;			
		}				
		return true;
	}
	
	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			
			// The period count is parsed with no comma handling and is assigned first. If it is
			// not an integer, the exception skips every later assignment and the notification.
			indicator.setCount(Integer.parseInt(tdPeriods.getText()));
			indicator.priceType = cbPriceSource.getSelectedIndex();
			indicator.upperLevel = Float.parseFloat(tdOverbought.getText().replace(",", "."));
			indicator.lowerLevel = Float.parseFloat(tdOversold.getText().replace(",", "."));

			if(changeListener == null)  
				return;
			changeListener.stateChanged(new ChangeEvent(indicator));				
		}
		catch(Exception e) {
		}
	}
	
	@Override
	final void updateSelection() {
		// The picker shows the color of the slot at the selected row. This runs on each selection
		// change from valueChanged.
		colorButton.setColor(indicator.getColor(list.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// A click on the picker stores its color into the slot of the selected row.
		if(e.getSource().equals(colorButton))
			indicator.putColor(list.getSelectedIndex(), colorButton.color, true);
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if(e.getSource().equals(list))
			updateSelection();
	}
}
