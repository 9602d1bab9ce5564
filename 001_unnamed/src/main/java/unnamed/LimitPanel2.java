/*
 * Edits a CciIndicator's period count, upper and lower limits, histogram mode and colors in a
 * fixed-position Swing panel. A list of named levels chooses which color slot the picker edits.
 * Its contents depend on the histogram checkbox, and updateSelection and actionPerformed translate
 * a list index into a color slot of config. Toggling the histogram rebuilds the layout and the
 * list, and refreshList ends by pushing every field back into config and notifying changeListener,
 * so each toggle rewrites the shared config. Embedded panels add only the period field and the
 * first-rule checkbox.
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

final class LimitPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener  {

	private JList            valueList;
	private JTextField       periodsField, upperField, lowerField;
	private JCheckBox        histogramCheck, firstRuleCheck;

	private CciIndicator     config   = null;
	/**
	 * Level labels: refreshList shows index 0 alone or indexes 1 and 2, and always appends the
	 * last entry.
	 */
	private String[]         levelNames = new String[]{
		"Valor", "Alta", "Baixa", "Limite"
	};


	LimitPanel2(CciIndicator config, boolean embedded) {
        this.config = config;
        settings = config;
        this.embedded = embedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel periodsLabel = new JLabel("Períodos");
		JLabel upperLabel   = new JLabel("Limite superior");
		JLabel lowerLabel   = new JLabel("Limite inferior");
		JLabel colorLabel   = new JLabel("Cores");
		
		periodsField  = new JTextField();
		upperField    = new JTextField();
		lowerField    = new JTextField();
		
	    TextInputFilter length3 = new TextInputFilter(3, false);
		periodsField.addKeyListener(length3);
		periodsField.addKeyListener(this);
		
		TextInputFilter signedAccceptedDecimalFilter = new TextInputFilter(6,true);
		upperField.addKeyListener(signedAccceptedDecimalFilter);
		upperField.addKeyListener(this);
	
		TextInputFilter signedAccceptedDecimalFilter2 = new TextInputFilter(7,true, true);
		lowerField.addKeyListener(signedAccceptedDecimalFilter2);
		lowerField.addKeyListener(this);
		
		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);
		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		valueList = new JList();
		valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		valueList.setModel(new DefaultListModel());
		valueList.setBounds(0, 0, 120, 50);
		valueList.addListSelectionListener(this);
		JScrollPane valueListSP = new JScrollPane(valueList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(10,  15, 120, 14);
		periodsField.setBounds(10,  30, 120, 20);
		histogramCheck.setBounds(138, 30, 120, 20);
		upperLabel.setBounds(10,  60, 120, 14);
		upperField.setBounds(10,  75, 120, 20);
		lowerLabel.setBounds(142, 60, 120, 14);
		lowerField.setBounds(142, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		valueListSP.setBounds(10, 120, valueList.getWidth(), valueList.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		firstRuleCheck.setBounds(6, 62, 250, 17);

        add(periodsLabel);
        add(periodsField);

		// Embedded panels expose only the period count; limits, histogram and colors keep the
		// values loaded from config.
		if (!this.embedded) {
			add(histogramCheck);
			add(upperLabel);
			add(upperField);
			add(lowerLabel);
			add(lowerField);
			add(colorLabel);
			add(valueListSP);
			add(colorButton);
		}

		add(firstRuleCheck);

		// The fields are filled before refreshList because it calls pushToSettings, which parses
		// them. With an empty period field the parse would throw and the remaining settings would
		// not be written.
		periodsField.setText(Integer.toString(config.getCount()));
		upperField.setText(String.format("%1.2f", config.upperLimit));
		lowerField.setText(String.format("%1.2f", config.lowerLimit));
		histogramCheck.setSelected(config.isSelected());
		firstRuleCheck.setSelected(config.isLocked());

        adjustLayout(config.isSelected());
		refreshList();

		if (!this.embedded)
			firstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return config;
	}

	@Override
	final boolean isInputValid() {
        if (!requireField(periodsField, "número de períodos"))
            return false;
        if (!requireField(upperField, "limite superior"))
            return false;
		if (!validateField(lowerField, "limite inferior", "o", -1000))
			return false;

		float upperLimit, lowerLimit;
		try {
			upperLimit = Float.parseFloat(upperField.getText().replace(',', '.'));
		} catch (Exception exc) {
			msg = "O limite superior é inválido.";
			textField = upperField;
			return false;
		}		
		try {
			lowerLimit = Float.parseFloat(lowerField.getText().replace(',', '.'));
		} catch (Exception exc) {
			msg = "O limite inferior é inválido.";
			textField = lowerField;
			return false;
		}		
		// Equal limits pass. An upper limit of -50 with a lower limit of 0 fails, and the message
		// points at the upper field.
		if (upperLimit < lowerLimit) {
			msg = "O limite superior não deve ser menor que o limite inferior.";
			textField = upperField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// A parse failure here or in the next two lines ends the method through the catch,
			// skipping the remaining assignments and the event.
			config.setCount(Integer.parseInt(periodsField.getText()));
			config.upperLimit = Float.parseFloat(upperField.getText().replace(",", "."));
			config.lowerLimit = Float.parseFloat(lowerField.getText().replace(",", "."));
			config.setSelected(histogramCheck.isSelected());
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
     * Switches between line and bar options in the standalone panel: the active group gets 180 and
     * the other gets -1. Embedded panels lay out neither.
     */
    private void adjustLayout(boolean selected) {
		if (!embedded)
			if (selected) {
				layoutLineOptions(-1);
				layoutBarOptions(180);
			} else {
				layoutLineOptions(180);
				layoutBarOptions(-1);
			}
    }

	/**
	 * Rebuilds the level list for the current histogram state: unchecked gives Valor, Limite and
	 * checked gives Alta, Baixa, Limite. It then selects the first entry so the picker shows a
	 * color, and writes the panel back into config.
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
		// Clearing the model can leave no selection, so index -1 is treated as the first entry.
		int selected = valueList.getSelectedIndex();
		if (selected < 0)
			selected = 0;

		// Without histogram the list is Valor, Limite and maps to color slots 0 and 3. With
		// histogram, Alta, Baixa, Limite map to slots 1, 2 and 3, so slot 3 is the limit color in
		// both modes.
		if (!histogramCheck.isSelected()) {
			if (selected == 0) {
				colorButton.setColor(config.getColor(0));
			} else if (selected == 1) {
				colorButton.setColor(config.getColor(3));
			}
		} else {
			if (selected == 0) {
				colorButton.setColor(config.getColor(1));
			} else if (selected == 1) {
				colorButton.setColor(config.getColor(2));
			} else if (selected == 2) {
				colorButton.setColor(config.getColor(3));
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == colorButton) {

			int selected = valueList.getSelectedIndex();
			if (selected < 0)
				selected = 0;

			Color color = colorButton.color;

			// Uses the same index-to-slot mapping as updateSelection; if the two differ, the
			// picker would show one slot and store into another.
			if (!histogramCheck.isSelected()) {
				if (selected == 0)
					config.putColor(0, color, true);
				else if (selected == 1)
					config.putColor(3, color, true);
			} else {
				if (selected == 0)
					config.putColor(1, color, true);
				else if (selected == 1)
					config.putColor(2, color, true);
				else if (selected == 2)
					config.putColor(3, color, true);
			}

		} else if (e.getSource() == histogramCheck) {
            // The layout is adjusted first, then the list is rebuilt, which also pushes the new
            // histogram state into config.
            adjustLayout(histogramCheck.isSelected());
			refreshList();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == valueList) {
			updateSelection();
		}
	}

}
