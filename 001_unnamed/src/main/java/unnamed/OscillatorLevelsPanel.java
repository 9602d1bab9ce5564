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
 * Options panel for a CmoIndicator with overbought and oversold levels. Here too the color list
 * index is the color slot itself: Valor is 0 and Limite is 1.
 */
@SuppressWarnings("serial")
final class OscillatorLevelsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JTextField       periodsField, overboughtField, oversoldField;
	private JList            valueList;
	private JCheckBox        useFirstRuleBox;
	private CmoIndicator     indicator = null;
	private String[]         valueLabels = { "Valor", "Limite" };


	OscillatorLevelsPanel(CmoIndicator indicator, boolean embedded) {

		// Both fields point to the same indicator, so the base class and this panel edit one
		// object.
		super.settings = this.indicator = indicator;
		OscillatorLevelsPanel component = this;
		super.embedded = embedded;
		component.setLayout(null);
		component.setOpaque(false);
		component.setBounds(7, 7, 280, 300);

		JLabel   periodsLabel = new JLabel("Períodos");
		JLabel   upperLabel   = new JLabel("Sobrecompra");
		JLabel   lowerLabel   = new JLabel("Sobrevenda");
		JLabel   colorsLabel  = new JLabel("Cores");

		component.periodsField    = new JTextField();
		component.overboughtField = new JTextField();
		component.oversoldField   = new JTextField();
		component.periodsField   .addKeyListener(new TextInputFilter(3, false));
		component.overboughtField.addKeyListener(new TextInputFilter(6, true, true));
		component.oversoldField  .addKeyListener(new TextInputFilter(6, true, true));
		component.periodsField   .addKeyListener(component);
		 
		component.useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		component.useFirstRuleBox.setOpaque(false);
		component.useFirstRuleBox.setVisible(false);

		component.valueList = new JList();
		component.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		component.valueList.setModel(new DefaultListModel());
		component.valueList.setBounds(0, 0, 120, 34);
		component.valueList.addListSelectionListener(component);
		DefaultListModel model = (DefaultListModel) component.valueList.getModel();
		for (int i=0; i<component.valueLabels.length; i++) model.addElement(component.valueLabels[i]);
		JScrollPane valueScroller = new JScrollPane(component.valueList);

		component.colorButton = new ColorPickerPanel(component.owner, Color.white, component);
		component.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds( 10, 15,  120, 14);
		 periodsField.setBounds( 10, 30,  120, 20);
		   upperLabel.setBounds( 10, 60,  120, 14);
		overboughtField.setBounds( 10, 75,  120, 20);
		   lowerLabel.setBounds(142, 60,  120, 14);
		  oversoldField.setBounds(142, 75,  120, 20);
		  colorsLabel.setBounds( 10, 105, 100, 14);
		valueScroller.setBounds( 10, 120, component.valueList.getWidth(), component.valueList.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		// Shares the row of the level fields, which are only added when the panel is not embedded.
		useFirstRuleBox.setBounds(6, 62, 250, 17);

		component.add(periodsLabel);
		component.add( periodsField);
		// Levels, colors and line options appear only in the standalone panel. The line options go
		// at y 165.
		if (!component.embedded) {
			component.add(   upperLabel);
			component.add(overboughtField);
			component.add(   lowerLabel);
			component.add( oversoldField);
			component.add(colorsLabel);
			component.add(valueScroller);
			component.add(colorButton);
			component.layoutLineOptions(165);
		}
		component.add(useFirstRuleBox);
		 
		component.periodsField.setText(Integer.toString(     component.indicator.getCount()));
		// The text may carry a decimal comma from the default locale. Parsing in validateInput and
		// apply converts it back.
		component.overboughtField.setText(String.format("%1.2f",component.indicator.upperLevel));
		component.oversoldField.setText(String.format("%1.2f",  component.indicator.lowerLevel));
		component.useFirstRuleBox.setSelected(component.indicator.isLocked());
		// Fires valueChanged, so the color button starts out showing slot 0.
		component.valueList.setSelectedIndex(0);
		
		if (!component.embedded)
			component.useFirstRuleBox.setVisible(false);
 
	}
 

	@Override
	final ChartSeries getSettings() { return this.indicator; }
 

	@Override
	final boolean isInputValid() {
		
		// Checks run in order, so only the first failing field is reported.
		if (!requireField(this.periodsField, "número de períodos") ||
			!validateField(this.overboughtField, "nível de sobrecompra", "o", -100) ||
			!validateField(this.oversoldField,    "nível de sobrevenda", "o", -100)) return false;
		float upper, lower;
		try {
			upper = Float.parseFloat(this.overboughtField.getText().replace( ',', '.'));
		} catch (Exception ex) {
			msg = "O nível de sobrecompra é inválido.";
			textField = this.overboughtField;
			return false;
		}
		try {
			lower = Float.parseFloat(this.oversoldField.getText().replace( ',', '.'));
		} catch (Exception ex) {
			msg = "O nível de sobreVenda é inválido.";
			textField = this.oversoldField;
			return false;
		}
		// Equal levels pass; only overbought below oversold fails.
		if (upper < lower) {
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = this.overboughtField;
			return false;
		}
		return true;
	}


	@Override
	final void pushToSettings() {

		// An exception stops apply at that step. Earlier assignments stay applied and no change
		// event is sent.
		try {
			super.pushToSettings();
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
			this.indicator.upperLevel = Float.parseFloat(this.overboughtField.getText().replace(",", "."));
			this.indicator.lowerLevel = Float.parseFloat(this.oversoldField  .getText().replace(",", "."));
			// The lock is reset so that only a visible box in an embedded panel can set it.
			this.indicator.setLocked(false);
			if (embedded && useFirstRuleBox.isVisible()) this.indicator.setLocked(useFirstRuleBox.isSelected());
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(this.indicator));
		} catch (Exception ex) {
			// invalid input is ignored
		}
	}


	@Override
	final void updateSelection() {

		// The selected list index is used directly as the color slot.
		this.colorButton.setColor(this.indicator.getColor(this.valueList.getSelectedIndex()));
	}


	@Override
	public final void actionPerformed(ActionEvent event) {

		if (event.getSource().equals(this.colorButton)) {
			OscillatorLevelsPanel component = this;
			Color color = this.colorButton.color;
			// Writes the picked color into the slot of the selected entry.
			component.indicator.putColor(component.valueList.getSelectedIndex(), color, true);
		}
	}

	
	@Override
	public final void valueChanged(ListSelectionEvent event) {
		
		if (event.getSource().equals(this.valueList)) updateSelection();
	}

}
