/*
 * A Swing options panel that edits a ChoppinessIndicator: period count, moving-average type, upper
 * and lower limits, and two colors. The constructor fills every control from the indicator.
 * isInputValid checks the periods and both limits and requires upper to be at least lower.
 * pushToSettings parses and writes all values and then notifies changeListener. The two list rows
 * map straight to color slots 0 and 1. When embedded, only periods and average type are added,
 * plus a "first rule" checkbox that pushToSettings reads only when embedded and visible.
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

@SuppressWarnings("serial")
final class LimitsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JTextField               periodsField, upperField, lowerField;
	private JComboBox                typeCombo;
	private JList                    valueList;
	private JCheckBox                useFirstRuleBox;
	private ChoppinessIndicator      indicator = null;
	/**
	 * Row i in the list edits color slot i of the indicator.
	 */
	private String[]                 valueLabels = { "Valor", "Limite" };


	LimitsPanel(ChoppinessIndicator indicator, boolean embedded) {

		super.settings = this.indicator = indicator;
		super.embedded = embedded;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel periodsLabel = new JLabel("Períodos");
		JLabel methodLabel  = new JLabel("Tipo da média móvel");
		JLabel upperLabel   = new JLabel("Limite superior");
		JLabel lowerLabel   = new JLabel("Limite inferior");
		JLabel colorsLabel  = new JLabel("Cores");

		this.periodsField = new JTextField();
		// The input filter and this panel both listen for keys on the field.
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.periodsField.addKeyListener(this);
		this.typeCombo   = createMovingAverageBox();
		this.upperField  = new JTextField();
		this.upperField.addKeyListener(new TextInputFilter(6, true));
		this.upperField.addKeyListener(this);
		this.lowerField  = new JTextField();
		this.lowerField.addKeyListener(new TextInputFilter(7, true, true));
		this.lowerField.addKeyListener(this);
		
		this.useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleBox.setOpaque(false);
		// This class only ever hides the box. Whether it counts depends on its visibility when
		// pushToSettings runs.
		this.useFirstRuleBox.setVisible(false);

		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		this.valueList.setBounds(0, 0, 120, 34);
		this.valueList.addListSelectionListener(this);
		// The two rows are fixed, unlike the histogram panel, so the list is filled once here.
		DefaultListModel model = (DefaultListModel) this.valueList.getModel();
		for (int i=0; i<this.valueLabels.length; i++) model.addElement(this.valueLabels[i]);
		JScrollPane valueScroller = new JScrollPane(this.valueList);

		this.colorButton = new ColorPickerPanel(owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds( 10, 15,  120, 14);
		this.periodsField.setBounds( 10, 30,  120, 20);
		  methodLabel.setBounds(142, 15,  120, 14);
		this.typeCombo.setBounds  (142, 30,  120, 20);
		  upperLabel.setBounds( 10, 60,  120, 14);
		this.upperField.setBounds( 10, 75,  120, 20);
		  lowerLabel.setBounds(142, 60,  120, 14);
		this.lowerField.setBounds(142, 75,  120, 20);
		 colorsLabel.setBounds( 10, 105, 100, 14);
		   valueScroller.setBounds(10,
		                           120,
		                           this.valueList.getWidth(),
		                           this.valueList.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);
		// Its position overlaps the limits row, which is added only when not embedded.
		this.useFirstRuleBox.setBounds(6, 62, 250, 17);

		this.add(periodsLabel);
		this.add(this.periodsField);
		this.add(methodLabel);
		this.add(this.typeCombo);
		if (!this.embedded) {
			this.add(upperLabel);
			this.add(this.upperField);
			  this.add(lowerLabel);
			this.add(this.lowerField);
			this.add(colorsLabel);
			this.add(valueScroller);
			 this.add(this.colorButton);
			// The inherited line-options layout starts at y=165, below the color controls.
			this.layoutLineOptions(165);
		}
		   
		this.add(this.useFirstRuleBox);

		selectMethod( this.typeCombo, this.indicator.smoothing);
		this.periodsField.setText(Integer.toString(this.indicator.getCount()));
		  // "%1.2f" uses the default locale, so the text may contain a comma, such as "0,50".
		  // isInputValid and pushToSettings turn the comma into a dot before parsing.
		  this.upperField.setText(String.format("%1.2f", this.indicator.upperRatio));
		  this.lowerField.setText(String.format("%1.2f", this.indicator.lowerRatio));
		  this.useFirstRuleBox.setSelected(this.indicator.isLocked());
		  this.valueList.setSelectedIndex(0);
		  
		// When not embedded the box stays hidden, so pushToSettings never uses it to set the lock.
		if (!this.embedded)
			this.useFirstRuleBox.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() { return this.indicator; }

	@Override
	final boolean isInputValid() {
		
		// validateField must pass on each field before any text is parsed, and a failure returns
		// at once.
		if (!validateField(this.periodsField, "número de períodos",  "o", 2)) return false;

		float upper, lower;
		if (!validateField(this.upperField, "limite superior",  "o", -1)) return false;
		if (!validateField(this.lowerField, "limite inferior",  "o", -1)) return false;
		try {
			upper = Float.parseFloat(this.upperField.getText().replace( ',', '.'));
		} catch (Exception ex) {
			msg = "O limite superior é inválido.";
			textField = this.upperField;
			return false;
		}
		try {
			lower = Float.parseFloat(this.lowerField.getText().replace( ',', '.'));
		} catch (Exception ex) {
			msg = "O limite inferior é inválido.";
			textField = this.lowerField;
			return false;
		}
		// Equal limits pass. Upper 0.4 with lower 0.6 is rejected, with the upper field reported
		// through textField.
		if (upper < lower) {
			msg = "O limite superior não deve ser menor que o limite inferior.";
			textField = this.upperField;
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {

		try {
			super.pushToSettings();
			// The assignments run in order, so a parse failure on a later field leaves the earlier
			// ones already written. Nothing is notified in that case.
			this.indicator.smoothing = getSelectedMethod(this.typeCombo);
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
			this.indicator.upperRatio  = Float.parseFloat(this.upperField.getText().replace(",", "."));
			this.indicator.lowerRatio  = Float.parseFloat(this.lowerField.getText().replace(",", "."));
			// The lock is cleared on every push and set again from the box only in the embedded,
			// visible case.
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

		int index = this.valueList.getSelectedIndex();
		if (index < 0) index = 0;
		// Row 0 shows slot 0 and row 1 shows slot 1. With no selection, row 0 is used.
		if (index == 0)
			this.colorButton.setColor(this.indicator.getColor(0));
		else if (index == 1)
			this.colorButton.setColor(this.indicator.getColor(1));
	}


	@Override
	public final void actionPerformed(ActionEvent event) {

		// Only color-picker events are handled, and the chosen color goes to the slot of the
		// selected row.
		if (event.getSource().equals(this.colorButton)) {
			int index = this.valueList.getSelectedIndex();
			if (index < 0) index = 0;
			Color color = this.colorButton.color;
			if (index == 0) this.indicator.putColor(0, color, true);
			else if (index == 1)
				this.indicator.putColor(1, color, true);
		}


	}


	@Override
	public final void valueChanged(ListSelectionEvent event) {

		// Events from other sources are ignored.
		if (event.getSource().equals(this.valueList)) updateSelection();
	}

}
