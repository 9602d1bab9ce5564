/*
 * Builds the options panel for a StochasticMomentum indicator with a period count, two smoothing
 * lengths, their moving-average types and a single color. The constructor loads each control from
 * the indicator and calls updateSelection to show its color. pushToSettings parses the fields back
 * and notifies changeListener, and isInputValid checks the text first. The type combos have no
 * listener here, so a changed average type reaches the indicator only when pushToSettings runs.
 * When embedded, the color label and picker are left off the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class TwoAveragePanel extends IndicatorOptionsPanel implements ActionListener {
	
	private JComboBox mean1TypeCombo;
	private JComboBox mean2TypeCombo;
	private JTextField periodsField;
	private JTextField mean1Field;
	private JTextField mean2Field;
	private JCheckBox useFirstRuleCheck;
	/**
	 * Holds the same object as the inherited settings field, typed for the StochasticMomentum
	 * fields assigned below.
	 */
	private StochasticMomentum indicator = null;
	
	TwoAveragePanel(StochasticMomentum indicator, boolean embedded) {
		
		this.indicator = indicator;
		settings	   = indicator;
		this.embedded  = embedded;
		
		JLabel mean1Label = new JLabel("Média 1");
		JLabel mean2Label = new JLabel("Média 2");
		JLabel mean1TypeLabel = new JLabel("Tipo da média 1");
		JLabel mean2TypeLabel = new JLabel("Tipo da média 2");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel colorLabel = new JLabel("Cor");
		
		mean1TypeCombo  = createMovingAverageBox();
		mean2TypeCombo  = createMovingAverageBox();
		
		mean1Field 		= new JTextField();
		mean2Field 		= new JTextField();
		periodsField	= new JTextField();
		
		mean1Field.addKeyListener(new TextInputFilter(3, false));
		mean2Field.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(new TextInputFilter(3, false));
		
		mean1Field.addKeyListener(this);
		mean2Field.addKeyListener(this);
		periodsField.addKeyListener(this);

		useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		useFirstRuleCheck.setOpaque(false);
		useFirstRuleCheck.setVisible(false);
		
		// The picker is created even when embedded, where it is not added, because updateSelection
		// and actionPerformed use it in both modes.
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		periodsLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		
		mean1Label.setBounds(142, 15, 54, 14);
		mean1Field.setBounds(142, 30, 54, 20);
		mean2Label.setBounds(208, 15, 54, 14);
		mean2Field.setBounds(208, 30, 54, 20);
		mean1TypeLabel.setBounds(10, 60, 120, 14);
		mean1TypeCombo.setBounds(10, 75, 120, 20);
		mean2TypeLabel.setBounds(142, 60, 120, 14);
		mean2TypeCombo.setBounds(142, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		colorButton.setBounds(10, 120, 120, 21);
		// Shares space with the color controls below the type combos; it is placed at y 107 while
		// the picker sits at y 120.
		useFirstRuleCheck.setBounds(6, 107, 250, 17);

		add(periodsLabel);
		add(periodsField);
		add(mean1Label);
		add(mean1Field);
		add(mean2Label);
		add(mean2Field);
		add(mean1TypeLabel);
		add(mean1TypeCombo);
		add(mean2TypeLabel);
		add(mean2TypeCombo);
		
		if (!this.embedded) {
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(150);
		}
		
		add(useFirstRuleCheck);
		
		mean1Field.setText(Integer.toString(indicator.firstSmoothing));
		mean2Field.setText(Integer.toString(indicator.secondSmoothing));
		periodsField.setText(Integer.toString(indicator.getCount()));
		useFirstRuleCheck.setSelected(indicator.isLocked());
		selectMethod(mean1TypeCombo, indicator.firstMaType);
		selectMethod(mean2TypeCombo, indicator.secondMaType);
		
		updateSelection();
		
		if (!this.embedded) {
			useFirstRuleCheck.setVisible(false);
		}
		
	}
	
	@Override
	final ChartSeries getSettings() {
		return indicator;
	}
	
	@Override
	final boolean isInputValid() {
		
		if (!requireField(periodsField, "número de períodos")) { return false; }
		if (!validateField(mean1Field, "média 1", "a", 1)) { return false; }
		if (!validateField(mean2Field, "média 2", "a", 1)) { return false; }
		return true;
	}
	
	@Override
	final void pushToSettings() {
		
		// A parse failure jumps to the empty catch, keeping assignments made before it and sending
		// no change event.
		try {
			super.pushToSettings();
			indicator.firstSmoothing  = Integer.parseInt(mean1Field.getText());
			indicator.secondSmoothing = Integer.parseInt(mean2Field.getText());
			indicator.firstMaType  		  = getSelectedMethod(mean1TypeCombo);
			indicator.secondMaType  	  = getSelectedMethod(mean2TypeCombo);
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			// The lock is cleared on every push and restored from the checkbox only when embedded
			// and the checkbox is visible.
			indicator.setLocked(false);
			if (embedded) {
				if (useFirstRuleCheck.isVisible()) {
					indicator.setLocked(useFirstRuleCheck.isSelected());
				}
			}
			if (changeListener == null) { return; }
			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception ex) {
		}
	}
	
	@Override
	final void updateSelection() {
		// Color slot 0 is the only slot this panel reads or writes.
		colorButton.setColor(indicator.getColor(0));
	}
	
	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource().equals(colorButton)) {
			// Pressing the picker stores its color in slot 0; other action sources are ignored.
			indicator.putColor(0, colorButton.color, true);
		}
	}
}
