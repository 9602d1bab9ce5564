/*
 * A Swing options panel that edits a CmoIndicator: period count, overbought and oversold levels,
 * and two colors. The constructor fills the fields from the indicator. isInputValid requires
 * periods, validates both levels and requires overbought to be at least oversold. pushToSettings
 * parses and writes the values, sets the lock and notifies changeListener. The selected list row
 * is used directly as the color slot index for both reading and writing. When embedded, only
 * periods is shown, plus a hidden "first rule" checkbox that is read only when embedded and
 * visible.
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

@SuppressWarnings("serial")
final class OscillatorLevelsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JTextField       periodsField, overboughtField, oversoldField;
	private JList            valueList;
	private JCheckBox        useFirstRuleBox;
	private CmoIndicator     indicator = null;
	private String[]         valueLabels = { "Valor", "Limite" };


	OscillatorLevelsPanel(CmoIndicator indicator, boolean embedded) {

		super.settings = this.indicator = indicator;
		super.embedded = embedded;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel   periodsLabel = new JLabel("Períodos");
		JLabel   upperLabel   = new JLabel("Sobrecompra");
		JLabel   lowerLabel   = new JLabel("Sobrevenda");
		JLabel   colorsLabel  = new JLabel("Cores");

		this.periodsField    = new JTextField();
		this.overboughtField = new JTextField();
		this.oversoldField   = new JTextField();
		this.periodsField   .addKeyListener(new TextInputFilter(3, false));
		this.overboughtField.addKeyListener(new TextInputFilter(6, true, true));
		this.oversoldField  .addKeyListener(new TextInputFilter(6, true, true));
		// Only the periods field sends key events to this panel. The level fields have just their
		// input filters.
		this.periodsField   .addKeyListener(this);
		 
		this.useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleBox.setOpaque(false);
		this.useFirstRuleBox.setVisible(false);

		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		this.valueList.setBounds(0, 0, 120, 34);
		this.valueList.addListSelectionListener(this);
		DefaultListModel model = (DefaultListModel) this.valueList.getModel();
		for (int i=0; i<this.valueLabels.length; i++) model.addElement(this.valueLabels[i]);
		JScrollPane valueScroller = new JScrollPane(this.valueList);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds( 10, 15,  120, 14);
		 periodsField.setBounds( 10, 30,  120, 20);
		   upperLabel.setBounds( 10, 60,  120, 14);
		overboughtField.setBounds( 10, 75,  120, 20);
		   lowerLabel.setBounds(142, 60,  120, 14);
		  oversoldField.setBounds(142, 75,  120, 20);
		  colorsLabel.setBounds( 10, 105, 100, 14);
		valueScroller.setBounds( 10, 120, this.valueList.getWidth(), this.valueList.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		useFirstRuleBox.setBounds(6, 62, 250, 17);

		this.add(periodsLabel);
		this.add( periodsField);
		if (!this.embedded) {
			this.add(   upperLabel);
			this.add(overboughtField);
			this.add(   lowerLabel);
			this.add( oversoldField);
			this.add(colorsLabel);
			this.add(valueScroller);
			this.add(colorButton);
			// The inherited line-options layout is placed at y=165, below the color row.
			this.layoutLineOptions(165);
		}
		// Added in both modes. It stays hidden unless something outside the constructor makes it
		// visible.
		this.add(useFirstRuleBox);
		 
		this.periodsField.setText(Integer.toString(     this.indicator.getCount()));
		// Formatting uses the default locale, and parsing later accepts a comma by replacing it
		// with a dot.
		this.overboughtField.setText(String.format("%1.2f",this.indicator.upperLevel));
		this.oversoldField.setText(String.format("%1.2f",  this.indicator.lowerLevel));
		this.useFirstRuleBox.setSelected(this.indicator.isLocked());
		// Selecting row 0 here loads slot 0's color into the picker through valueChanged.
		this.valueList.setSelectedIndex(0);
		
		if (!this.embedded)
			this.useFirstRuleBox.setVisible(false);
 
	}
 

	@Override
	final ChartSeries getSettings() { return this.indicator; }
 

	@Override
	final boolean isInputValid() {
		
		// The checks stop at the first failing field, so only that field's message is left.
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
		// Equal levels pass. Overbought 30 with oversold 70 is rejected, with the overbought field
		// reported.
		if (upper < lower) {
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = this.overboughtField;
			return false;
		}
		return true;
	}


	@Override
	final void pushToSettings() {

		try {
			super.pushToSettings();
			// The values are written in this order. If periods fails to parse, the levels and lock
			// stay as they were and no listener is notified, though super.pushToSettings has
			// already run.
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
			this.indicator.upperLevel = Float.parseFloat(this.overboughtField.getText().replace(",", "."));
			this.indicator.lowerLevel = Float.parseFloat(this.oversoldField  .getText().replace(",", "."));
			// The lock is cleared each time and set again only when embedded with the box visible.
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

		// Row 0 is slot 0 and row 1 is slot 1. The index goes straight to getColor with no
		// fallback for an empty selection.
		this.colorButton.setColor(this.indicator.getColor(this.valueList.getSelectedIndex()));
	}


	@Override
	public final void actionPerformed(ActionEvent event) {

		if (event.getSource().equals(this.colorButton)) {
			Color color = this.colorButton.color;
			// The write uses the same row-to-slot rule as updateSelection, so both stay in step.
			this.indicator.putColor(this.valueList.getSelectedIndex(), color, true);
		}
	}

	
	@Override
	public final void valueChanged(ListSelectionEvent event) {
		
		if (event.getSource().equals(this.valueList)) updateSelection();
	}

}
