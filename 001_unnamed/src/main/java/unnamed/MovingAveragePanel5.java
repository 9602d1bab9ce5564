/*
 * Edits a ChaikinIndicator in a fixed-position Swing panel whose controls depend on
 * config.variant. Variant 0 shows a period count, variants 2 and up add a moving-average type and
 * a second period, and variant 1 shows only a single color. For variants other than 1, a level
 * list chooses which of four color slots the picker edits, and refreshList rebuilds that list when
 * the histogram checkbox changes. The constructor reads the stored values into the controls, then
 * refreshList or updateSelection syncs the picker. pushToSettings writes the controls back into
 * the shared config and notifies changeListener.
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

final class MovingAveragePanel5 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener  {

	private JList            valueList;

	private JComboBox        typeCombo;
	private JTextField       periodsField, longPeriodField;

	private JCheckBox        histogramCheck, firstRuleCheck;

	private ChaikinIndicator config   = null;
	/**
	 * Level labels: index 0 alone or indexes 1 and 2 are shown depending on the histogram,
	 * followed by the last entry.
	 */
	private String[]         levelNames = new String[]{
		"Valor", "Alta", "Baixa", "Limite"
	};


	MovingAveragePanel5(ChaikinIndicator config, boolean embedded) {
        this.config = config;
        settings = config;
        this.embedded = embedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel typeLabel    = new JLabel("Tipo da média móvel");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel longLabel    = new JLabel("Período longo");
		JLabel colorLabel   = new JLabel("Cor");

		typeCombo = createMovingAverageBox();
		
		periodsField  = new JTextField();
		longPeriodField    = new JTextField();
	
		TextInputFilter length3 = new TextInputFilter(3, false);
		periodsField.addKeyListener(length3);
		periodsField.addKeyListener(this);

		TextInputFilter length32 = new TextInputFilter(3, false);
		longPeriodField.addKeyListener(length32);
		longPeriodField.addKeyListener(this);

		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);
		
		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		valueList = new JList();
		valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		valueList.setModel(new DefaultListModel());
		valueList.setBounds(0, 0, 120, 50);
		valueList.addListSelectionListener(this);
		JScrollPane valueListSP = new JScrollPane(valueList);
		
		histogramCheck.setBounds(138, 30, 120, 20);

		// Each branch places and adds only the controls its variant uses. The rest are created but
		// not added, for example the type combo and long period field for variant 0.
		if (config.variant == 0) {

			periodsLabel.setBounds(10,  15, 120, 14);
			periodsField.setBounds(10,  30, 120, 20);
			colorLabel.setBounds(10,  60, 100, 14);
			valueListSP.setBounds(10,  75, valueList.getWidth(), valueList.getHeight());
			colorButton.setBounds(142, 75, 120, 21);
			firstRuleCheck.setBounds(6, 62, 250, 17);
			colorLabel.setText("Cores");

	        add(periodsLabel);
	        add(periodsField);

			if (!this.embedded) {
				add(histogramCheck);
				add(colorLabel);
				add(valueListSP);
				add(colorButton);
			}

		} else if (config.variant >= 2) {
			
			colorLabel.setText("Cores");
			// Variant 3 relabels the second field as ROC and keeps the default periods label. Any
			// other variant from 2 up keeps "Período longo" and renames the first field instead.
			if (config.variant == 3)
				longLabel.setText("Rate of Change (ROC)");
			else
				periodsLabel.setText("Período curto");

			typeLabel.setBounds(10,  15, 120, 14);
			typeCombo.setBounds(10, 30, 120, 20);
			periodsLabel.setBounds(10,  60, 120, 14);
			periodsField.setBounds(10,  75, 120, 20);
			longLabel.setBounds(142, 60, 120, 14);
			longPeriodField.setBounds(142, 75, 120, 20);
			colorLabel.setBounds(10, 105, 100, 14);
			valueListSP.setBounds(10, 120, valueList.getWidth(), valueList.getHeight());
			colorButton.setBounds(142, 120, 120, 21);
			firstRuleCheck.setBounds(6, 107, 250, 17);

	        add(typeLabel);
	        add(typeCombo);
	        add(periodsLabel);
	        add(periodsField);
	        add(longLabel);
	        add(longPeriodField);

			if (!this.embedded) {
				add(histogramCheck);
				add(colorLabel);
				add(valueListSP);
				add(colorButton);
			}

		} else {

			// variant 1 has a single color and no period settings
			colorLabel.setBounds(10,  15, 100, 14);
			colorButton.setBounds(10,  30, 120, 21);
			firstRuleCheck.setBounds(6, 17, 250, 17);

			if (!this.embedded) {
				add(colorLabel);
				add(colorButton);
				
				layoutLineOptions(60);
			}
		}

		add(firstRuleCheck);
		
		firstRuleCheck.setSelected(config.isLocked());

		// Only the controls this variant shows are loaded: variant 1 has no period, and the second
		// period and smoothing exist only from variant 2.
		if (config.variant != 1)
			periodsField.setText(Integer.toString(config.getCount()));

		if (config.variant >= 2) {
			longPeriodField.setText(Integer.toString(config.secondPeriod));
			selectMethod(typeCombo, config.smoothing);
		}

		// refreshList pushes the controls back into config, so the histogram box is set first;
		// otherwise its unchecked default would overwrite the stored histogram setting. Variant 1
		// just loads its single color.
		if (config.variant != 1) {
			histogramCheck.setSelected(config.isSelected());
	
	        adjustLayout(config.isSelected());
			refreshList();
		} else {
			updateSelection();
		}

		if (!this.embedded)
			firstRuleCheck.setVisible(false);

		// Registered last, so loading the stored smoothing into the combo above does not trigger
		// pushToSettings during construction.
		typeCombo.addActionListener(this);
	}

	@Override
	final ChartSeries getSettings() {
		return config;
	}

	@Override
	final boolean isInputValid() {
		// Variant 1 needs no input. Variants 2 and 3 check both period fields under their own
		// labels, and any other variant checks only the period count.
		if (config.variant == 3) {
	        if (!requireField(periodsField, "número de períodos"))
	            return false;
	        if (!requireField(longPeriodField, "rate of change (ROC)"))
	            return false;
		} else if (config.variant == 2) {
	        if (!requireField(periodsField, "período curto"))
	            return false;
	        if (!requireField(longPeriodField, "período longo"))
	            return false;
		} else if (config.variant != 1) {
	        if (!requireField(periodsField, "número de períodos"))
	            return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		// A period field that does not parse keeps its previous value; the remaining settings are
		// still applied and the change event is sent.
		try {
			super.pushToSettings();

			if (config.variant != 1)
				try {
					config.setCount(Integer.parseInt(periodsField.getText()));
				} catch (NumberFormatException nfe) {
				}

			// The smoothing is still taken from the combo even when the second period does not
			// parse.
			if (config.variant >= 2) {
				try {
					config.secondPeriod = Integer.parseInt(longPeriodField.getText());
				} catch (NumberFormatException nfe) {
				}
				config.smoothing = getSelectedMethod(typeCombo);
			}

			if (config.variant != 1)
				config.setSelected(histogramCheck.isSelected());

			// The lock is reset first and is only taken from the checkbox when the panel is
			// embedded and the checkbox is visible.
			config.setLocked(false);
			if (embedded && firstRuleCheck.isVisible())
				config.setLocked(firstRuleCheck.isSelected());

			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(config));

		} catch(Exception exc) {
		}
	}

    /**
     * Variant 0 places the active line or bar group at 135 and variants 2 and up at 180, with -1
     * for the other group. Variant 1 is laid out once in the constructor and skipped here.
     */
    private void adjustLayout(boolean selected) {
		if (!embedded)
			if (config.variant == 0) {
				if (selected) {
					layoutLineOptions(-1);
					layoutBarOptions(135);
				} else {
					layoutLineOptions(135);
					layoutBarOptions(-1);
				}
			} else if (config.variant >= 2) {
				if (selected) {
					layoutLineOptions(-1);
					layoutBarOptions(180);
				} else {
					layoutLineOptions(180);
					layoutBarOptions(-1);
				}
			}
    }

	/**
	 * Rebuilds the list (Valor, Limite without histogram; Alta, Baixa, Limite with it), selects
	 * the first entry to refresh the picker, then writes everything back into config.
	 */
	private void refreshList() {
        DefaultListModel model = (DefaultListModel)valueList.getModel();
		model.clear();

		if (histogramCheck.isSelected()) {
			for (int i = 1; i < 3; i++)
				model.addElement(levelNames[i]);
		} else {
			model.addElement(levelNames[0]);
		}
		model.addElement(levelNames[levelNames.length - 1]);
		valueList.setSelectedIndex(0);
		pushToSettings();
	}

	@Override
	final void updateSelection() {
		if (config.variant == 1) {
			colorButton.setColor(config.getColor(0));
			return;
		}

		// An empty selection, as right after the model is cleared, is treated as the first entry.
		int selected = valueList.getSelectedIndex();
		if (selected < 0)
			selected = 0;

		// Without histogram, Valor and Limite use slots 0 and 1. With histogram, Alta, Baixa and
		// Limite use slots 2, 3 and 1, so slot 1 holds the limit color in both modes.
		if (!histogramCheck.isSelected()) {
			if (selected == 0) {
				colorButton.setColor(config.getColor(0));
			} else if (selected == 1) {
				colorButton.setColor(config.getColor(1));
			}
		} else {
			if (selected == 0) {
				colorButton.setColor(config.getColor(2));
			} else if (selected == 1) {
				colorButton.setColor(config.getColor(3));
			} else if (selected == 2) {
				colorButton.setColor(config.getColor(1));
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == colorButton) {

			if (config.variant == 1) {
				config.putColor(0, colorButton.color, true);
				return;
			}

			int selected = valueList.getSelectedIndex();
			if (selected < 0)
				selected = 0;

			Color color = colorButton.color;

			// Mirrors the mapping in updateSelection; if the two differ, the picker would show one
			// slot and write another.
			if (!histogramCheck.isSelected()) {
				if (selected == 0)
					config.putColor(0, color, true);
				else if (selected == 1)
					config.putColor(1, color, true);
			} else {
				if (selected == 0)
					config.putColor(2, color, true);
				else if (selected == 1)
					config.putColor(3, color, true);
				else if (selected == 2)
					config.putColor(1, color, true);
			}

		} else if (e.getSource() == histogramCheck) {
            adjustLayout(histogramCheck.isSelected());
			refreshList();
		} else if (e.getSource() == typeCombo) {
			pushToSettings();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == valueList)
			updateSelection();
		else if (e.getSource() == typeCombo)
			pushToSettings();
	}

}
