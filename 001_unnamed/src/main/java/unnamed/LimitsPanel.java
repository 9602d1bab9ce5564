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

/**
 * Options panel for a ChoppinessIndicator. The color list has two entries, "Valor" and "Limite",
 * and each list index is also the indicator color slot it edits (0 and 1).
 */
@SuppressWarnings("serial")
final class LimitsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JTextField               periodsField, upperField, lowerField;
	private JComboBox                typeCombo;
	private JList                    valueList;
	private JCheckBox                useFirstRuleBox;
	private ChoppinessIndicator      indicator = null;
	private String[]                 valueLabels = { "Valor", "Limite" };


	LimitsPanel(ChoppinessIndicator indicator, boolean embedded) {

		// Both fields point to the same indicator, so super.apply() and the assignments below work
		// on one object.
		super.settings = this.indicator = indicator;
		LimitsPanel component = this;
		super.embedded = embedded;
		component.setLayout(null);
		component.setOpaque(false);
		component.setBounds(7, 7, 280, 300);

		JLabel periodsLabel = new JLabel("Períodos");
		JLabel methodLabel  = new JLabel("Tipo da média móvel");
		JLabel upperLabel   = new JLabel("Limite superior");
		JLabel lowerLabel   = new JLabel("Limite inferior");
		JLabel colorsLabel  = new JLabel("Cores");

		component.periodsField = new JTextField();
		component.periodsField.addKeyListener(new TextInputFilter(3, false));
		component.periodsField.addKeyListener(component);
		component.typeCombo   = createMovingAverageBox();
		component.upperField  = new JTextField();
		component.upperField.addKeyListener(new TextInputFilter(6, true));
		component.upperField.addKeyListener(component);
		component.lowerField  = new JTextField();
		component.lowerField.addKeyListener(new TextInputFilter(7, true, true));
		component.lowerField.addKeyListener(component);
		
		component.useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		component.useFirstRuleBox.setOpaque(false);
		// Starts hidden. apply() reads the box only while it is visible and the panel is embedded.
		component.useFirstRuleBox.setVisible(false);

		component.valueList = new JList();
		component.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		component.valueList.setModel(new DefaultListModel());
		// This size exists so the scroller below can copy it (120x34, about two rows). Inside the
		// scroll pane the list is sized by the viewport.
		component.valueList.setBounds(0, 0, 120, 34);
		component.valueList.addListSelectionListener(component);
		DefaultListModel model = (DefaultListModel) component.valueList.getModel();
		for (int i=0; i<component.valueLabels.length; i++) model.addElement(component.valueLabels[i]);
		JScrollPane valueScroller = new JScrollPane(component.valueList);

		component.colorButton = new ColorPickerPanel(owner, Color.white, component);
		component.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds( 10, 15,  120, 14);
		component.periodsField.setBounds( 10, 30,  120, 20);
		  methodLabel.setBounds(142, 15,  120, 14);
		component.typeCombo.setBounds  (142, 30,  120, 20);
		  upperLabel.setBounds( 10, 60,  120, 14);
		component.upperField.setBounds( 10, 75,  120, 20);
		  lowerLabel.setBounds(142, 60,  120, 14);
		component.lowerField.setBounds(142, 75,  120, 20);
		 colorsLabel.setBounds( 10, 105, 100, 14);
		   valueScroller.setBounds(10,
		                           120,
		                           component.valueList.getWidth(),
		                           component.valueList.getHeight());
		component.colorButton.setBounds(142, 120, 120, 21);
		// Shares the row of the limit fields. This works because those fields are only added when
		// the panel is not embedded.
		component.useFirstRuleBox.setBounds(6, 62, 250, 17);

		component.add(periodsLabel);
		component.add(component.periodsField);
		component.add(methodLabel);
		component.add(component.typeCombo);
		// The limits, colors and line options appear only in the standalone panel. The line
		// options go below the color picker, at y 165.
		if (!component.embedded) {
			component.add(upperLabel);
			component.add(component.upperField);
			  component.add(lowerLabel);
			component.add(component.lowerField);
			component.add(colorsLabel);
			component.add(valueScroller);
			 component.add(component.colorButton);
			component.layoutLineOptions(165);
		}
		   
		component.add(component.useFirstRuleBox);

		selectMethod( component.typeCombo, component.indicator.smoothing);
		component.periodsField.setText(Integer.toString(component.indicator.getCount()));
		  // "%1.2f" follows the default locale and may write a decimal comma. That is why every
		  // parse of these fields first replaces ',' with '.'.
		  component.upperField.setText(String.format("%1.2f", component.indicator.upperRatio));
		  component.lowerField.setText(String.format("%1.2f", component.indicator.lowerRatio));
		  component.useFirstRuleBox.setSelected(component.indicator.isLocked());
		  // Selecting the first entry fires valueChanged, so the color button starts out showing
		  // color slot 0.
		  component.valueList.setSelectedIndex(0);
		  
		if (!component.embedded)
			component.useFirstRuleBox.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() { return this.indicator; }

	@Override
	final boolean isInputValid() {
		
		if (!validateField(this.periodsField, "número de períodos",  "o", 2)) return false;

		float upper, lower;
		if (!validateField(this.upperField, "limite superior",  "o", -1)) return false;
		if (!validateField(this.lowerField, "limite inferior",  "o", -1)) return false;
		// Passing validateField does not guarantee the text parses as a float, so each limit is
		// also parsed here.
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
		// Equal limits are accepted; only upper below lower is rejected.
		if (upper < lower) {
			msg = "O limite superior não deve ser menor que o limite inferior.";
			textField = this.upperField;
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {

		// An exception ends apply at that point. Values assigned before it stay applied, and the
		// listener is not notified.
		try {
			super.pushToSettings();
			this.indicator.smoothing = getSelectedMethod(this.typeCombo);
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
			this.indicator.upperRatio  = Float.parseFloat(this.upperField.getText().replace(",", "."));
			this.indicator.lowerRatio  = Float.parseFloat(this.lowerField.getText().replace(",", "."));
			// The lock is cleared first, so it stays false unless the embedded, visible box is
			// checked.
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
		// No selection is treated as the first entry, so the button always shows some color.
		if (index < 0) index = 0;
		if (index == 0)
			this.colorButton.setColor(this.indicator.getColor(0));
		else if (index == 1)
			this.colorButton.setColor(this.indicator.getColor(1));
	}


	@Override
	public final void actionPerformed(ActionEvent event) {

		// A color pick is stored in the slot of the selected list entry, defaulting to slot 0.
		if (event.getSource().equals(this.colorButton)) {
			int index = this.valueList.getSelectedIndex();
			if (index < 0) index = 0;
			LimitsPanel component = this;
			Color color = this.colorButton.color;
			if (index == 0) component.indicator.putColor(0, color, true);
			else if (index == 1)
				component.indicator.putColor(1, color, true);
		}


	}


	@Override
	public final void valueChanged(ListSelectionEvent event) {

		if (event.getSource().equals(this.valueList)) updateSelection();
	}

}
