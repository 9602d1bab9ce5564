/*
 * Builds the options panel for a Stochastic indicator: period count, %K and %D smoothing periods
 * with their moving-average types, overbought and oversold levels, and one color per plotted
 * series. The constructor fills every control from the indicator, and pushToSettings parses the
 * controls back into the same fields. isInputValid checks the text that pushToSettings will parse
 * and fills a blank %D field with 0. The two average-type combos push settings as soon as they
 * change. List selection and the color picker move colors through the values table. When embedded,
 * the level and color controls are left out and a source-series combo is added.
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

final class StochasticPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	
	private JList seriesList;
	private JComboBox kTypeCombo;
	private JComboBox dTypeCombo;
	private JComboBox itemCombo;
	private JTextField periodsField;
	private JTextField kField;
	private JTextField dField;
	private JTextField overboughtField;
	private JTextField oversoldField;
	private JCheckBox useFirstRuleCheck;
	private Stochastic indicator = null;
	/**
	 * Maps color-list rows to the indicator's color slots: %K uses slot 0, %D slot 2 and Limite
	 * slot 1, so entries must stay aligned with seriesNames.
	 */
	private int[] values = {0, 2, 1};
	private String[] seriesNames = {"%K", "%D", "Limite"};
	
	StochasticPanel(Stochastic indicator, boolean embedded) {
		
		this.indicator = indicator;
		settings	   = indicator;
		this.embedded  = embedded;
		
		JLabel kLabel = new JLabel("%K");
		JLabel dLabel = new JLabel("%D");
		JLabel kTypeLabel = new JLabel("Tipo da média %K");
		JLabel dTypeLabel = new JLabel("Tipo da média %D");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel overboughtLabel = new JLabel("Sobrecompra");
		JLabel oversoldLabel = new JLabel("Sobrevenda");
		JLabel colorsLabel = new JLabel("Cores");
		JLabel itemLabel;
		
		kTypeCombo = createMovingAverageBox();
		dTypeCombo = createMovingAverageBox();
		itemCombo  = createBox(settings.getLabels());
		
		kField 		   = new JTextField();
		dField 		   = new JTextField();
		periodsField   = new JTextField();
		overboughtField = new JTextField();
		oversoldField   = new JTextField();
		
		kField.addKeyListener(new TextInputFilter(3, false));
		dField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(new TextInputFilter(3, false));
		overboughtField.addKeyListener(new TextInputFilter(5, true));
		oversoldField.addKeyListener(new TextInputFilter(5, true));
		
		kField.addKeyListener(this);
		dField.addKeyListener(this);
		periodsField.addKeyListener(this);

		useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		useFirstRuleCheck.setOpaque(false);
		useFirstRuleCheck.setVisible(false);
		
		seriesList = new JList();
		seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		seriesList.setModel(new DefaultListModel());
		// Gives the list a 120 by 50 size, which the scroll pane copies when placed.
		seriesList.setBounds(0, 0, 120, 50);
		seriesList.addListSelectionListener(this);
		
		DefaultListModel model = (DefaultListModel)seriesList.getModel();
		for (int i = 0; i < seriesNames.length; i++) {
			model.addElement(seriesNames[i]);
		}
		
		JScrollPane scroller = new JScrollPane(seriesList);
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		periodsLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		
		kLabel.setBounds(142, 15, 54, 14);
		kField.setBounds(142, 30, 54, 20);
		dLabel.setBounds(208, 15, 54, 14);
		dField.setBounds(208, 30, 54, 20);
		kTypeLabel.setBounds(10, 60, 120, 14);
		kTypeCombo.setBounds(10, 75, 120, 20);
		dTypeLabel.setBounds(142, 60, 120, 14);
		dTypeCombo.setBounds(142, 75, 120, 20);
		overboughtLabel.setBounds(10, 102, 120, 14);
		overboughtField.setBounds(10, 118, 120, 20);
		oversoldLabel.setBounds(142, 102, 120, 14);
		oversoldField.setBounds(142, 118, 120, 20);
		colorsLabel.setBounds(10, 146, 100, 14);
		scroller.setBounds(10, 160, seriesList.getWidth(), seriesList.getHeight());
		colorButton.setBounds(142, 160, 120, 21);
		useFirstRuleCheck.setBounds(6, 152, 250, 17);
		
		add(periodsLabel);
		add(periodsField);
		add(kLabel);
		add(kField);
		add(dLabel);
		add(dField);
		add(kTypeLabel);
		add(kTypeCombo);
		add(dTypeLabel);
		add(dTypeCombo);
		
		if (!this.embedded) {
			add(overboughtLabel);
			add(overboughtField);
			add(oversoldLabel);
			add(oversoldField);
			add(colorsLabel);
			add(scroller);
			add(colorButton);
			layoutLineOptions(218);
		} else {
			itemLabel = new JLabel("Item (série)");
			itemLabel.setBounds(10, 105, 120, 14);
			itemCombo.setBounds(10, 120, 120, 20);
			add(itemLabel);
			add(itemCombo);
			if (indicator.getSourceIndex() == 0) {
				indicator.setSourceIndex(0);
			}
		}
		
		add(useFirstRuleCheck);
		
		kField.setText(Integer.toString(indicator.smoothingPeriod));
		dField.setText(Integer.toString(indicator.signalPeriod));
		periodsField.setText(Integer.toString(indicator.getCount()));
		// %1.2f uses the default locale, so 80 may appear as 80,00; the parsers below swap commas
		// for dots so such text reads back as 80.0.
		overboughtField.setText(String.format("%1.2f", indicator.upperLevel));
		oversoldField.setText(String.format("%1.2f", indicator.lowerLevel));
		useFirstRuleCheck.setSelected(indicator.isLocked());
		selectMethod(kTypeCombo, indicator.kAverageType);
		selectMethod(dTypeCombo, indicator.dAverageType);
		selectIndex(itemCombo, indicator.getSourceIndex());
		
		// Selecting the first row fires valueChanged, so the picker starts with the %K color.
		seriesList.setSelectedIndex(0);

		// Listeners are attached only after the combos are preset, so presetting them does not
		// trigger pushToSettings.
		kTypeCombo.addActionListener(this);
		dTypeCombo.addActionListener(this);
		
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
		if (!requireField(kField, "%K")) { return false; }
		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1)) { return false; }
		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1)) { return false; }
		// The inner parse runs only after the overbought level parses, so each failure names its
		// own field through msg and textField. Equal levels pass; only overbought strictly below
		// oversold, such as 20 against 80, is rejected.
		try {
			float over = Float.parseFloat(overboughtField.getText().replace(',', '.'));
			try {
				float sell = Float.parseFloat(oversoldField.getText().replace(',', '.'));
				if (over < sell) {
					msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
					textField = overboughtField;
					return false;
				}
			} catch (Exception ex) {
				msg = "O nível de sobreVenda é inválido.";
				textField = oversoldField;
				return false;
			}
			
		} catch (Exception ex) {
			msg = "O nível de sobrecompra é inválido.";
			textField = overboughtField;
			return false;
		}
		
		// %D is not required: a blank field becomes 0, so Integer.parseInt in pushToSettings
		// succeeds and sets signalPeriod to 0.
		if (dField.getText().trim().length() == 0) {
			dField.setText("0");
		}
		
		return true;
	}
	
	@Override
	final void pushToSettings() {
		
		// Fields are assigned in order inside one try; a parse failure keeps earlier assignments,
		// skips the rest and sends no change event.
		try {
			super.pushToSettings();
			indicator.smoothingPeriod = Integer.parseInt(kField.getText());
			indicator.signalPeriod	  = Integer.parseInt(dField.getText());
			indicator.kAverageType		  = getSelectedMethod(kTypeCombo);
			indicator.dAverageType		  = getSelectedMethod(dTypeCombo);
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			// When embedded, the level fields are never added, but they still hold the text loaded
			// in the constructor, so these parses still succeed.
			indicator.upperLevel   = Float.parseFloat(overboughtField.getText().replace(",", "."));
			indicator.lowerLevel   = Float.parseFloat(oversoldField.getText().replace(",", "."));
			indicator.setLocked(false);
			if (embedded) {
				// The source-series choice is stored only when embedded, the only case where
				// itemCombo is on the panel.
				indicator.setSourceIndex(itemCombo.getSelectedIndex());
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
		// With no selected row nothing changes; otherwise values turns the row into a slot, so row
		// 1 (%D) shows slot 2.
		if (seriesList.getSelectedIndex() >= 0)
			colorButton.setColor(indicator.getColor(values[seriesList.getSelectedIndex()]));
	}
	
	@Override
	public final void actionPerformed(ActionEvent ev) {
		// Picker presses store the color in the slot that values gives for the selected row;
		// average-type changes are pushed at once through pushToSettings.
		if (ev.getSource().equals(colorButton)) {
			if (seriesList.getSelectedIndex() >= 0)
				indicator.putColor(values[seriesList.getSelectedIndex()], colorButton.color, true);
		} else if (ev.getSource().equals(kTypeCombo)) {
			pushToSettings();
		} else if (ev.getSource().equals(dTypeCombo)) {
			pushToSettings();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent ev) {
		if (ev.getSource().equals(seriesList)) {
			updateSelection();
		}
	}
}
