/*
 * An options panel for a KnowSureThing config with four ROC terms, each holding a ROC period and a
 * smoothing period. One pair of text fields serves all four terms: termCombo picks the term on
 * show, and refreshFields saves the fields into the term at termIndex before it loads the newly
 * picked one. The histogram checkbox switches between line and bar options and rebuilds the list
 * of colour targets, and the colour button reads or writes the config colour slot mapped from the
 * list selection. pushToSettings gathers the periods, the smoothing type and the histogram and
 * locked flags, then notifies changeListener.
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

final class RocPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	
	private KnowSureThing config = null;
	
	private JLabel rocLabel;
	private JLabel averageLabel;
	private JComboBox typeCombo;
	private JComboBox termCombo;
	private JTextField rocField;
	private JTextField averageField;
	private JCheckBox histogramCheck;
	private JCheckBox firstRuleCheck;
	private JList valueList;
	/**
	 * This is the term whose values the fields show. It lags the termCombo selection until
	 * refreshFields runs, and that lag is what lets the previous term's edits be saved.
	 */
	private int termIndex = 0;
	/**
	 * The first entry is used in line mode, the middle two in histogram mode, and the last is
	 * always appended.
	 */
	private String[] labels = { "Valor", "Alta", "Baixa", "Limite" };

	RocPanel2(KnowSureThing pConfig, boolean pEmbedded) {
		
		config = pConfig;
		settings = config;
		embedded = pEmbedded;
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		JLabel typeLabel = new JLabel("Tipo da média móvel");
		JLabel termLabel = new JLabel("Termo (ROC e média)");
		JLabel colorLabel = new JLabel("Cores");
		
		rocLabel = new JLabel();
		averageLabel = new JLabel();
		typeCombo = createMovingAverageBox();
		termCombo = new JComboBox();
		termCombo.addItem("1");
		termCombo.addItem("2");
		termCombo.addItem("3");
		termCombo.addItem("4");
		termCombo.setSelectedIndex(0);
		
		rocField = new JTextField();
		averageField = new JTextField();
		rocField.addKeyListener(new TextInputFilter(3, false));
		averageField.addKeyListener(new TextInputFilter(3, false));
		
		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);
		
		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		// It starts hidden, and pushToSettings reads it only when the panel is embedded and the
		// checkbox is visible.
		firstRuleCheck.setVisible(false);
		
		valueList = new JList();
		valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		valueList.setModel(new DefaultListModel());
		// These bounds are set only so the scroll pane below can copy the list's 120x50 size.
		valueList.setBounds(0, 0, 120, 50);
		valueList.addListSelectionListener(this);
		JScrollPane valueScroll = new JScrollPane(valueList);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
				
		termLabel.setBounds(10, 15, 120, 14);
		termCombo.setBounds(10, 30, 120, 20);
		typeLabel.setBounds(142, 15, 120, 14);
		typeCombo.setBounds(142, 30, 120, 20);
		rocLabel.setBounds(10, 60, 120, 14);
		rocField.setBounds(10, 75, 120, 20);
		averageLabel.setBounds(142, 60, 120, 14);
		averageField.setBounds(142, 75, 120, 20);
		histogramCheck.setBounds(6, 103, 120, 20);
		colorLabel.setBounds(10, 130, 100, 14);
		valueScroll.setBounds(10, 145, valueList.getWidth(), valueList.getHeight());
		colorButton.setBounds(142, 145, 120, 21);
		firstRuleCheck.setBounds(6, 107, 250, 17);
		
		add(termLabel);
		add(termCombo);
		add(typeLabel);
		add(typeCombo);
		add(rocLabel);
		add(rocField);
		add(averageLabel);
		add(averageField);
		if (! embedded) {
			add(histogramCheck);
			add(colorLabel);
			add(valueScroll);
			add(colorButton);
		}
		add(firstRuleCheck);
		
		// The controls are loaded from config before the typeCombo and termCombo listeners are
		// registered, so this setup fires no events on them. refreshValueList also calls
		// pushToSettings, which loads the term 1 values into the fields through refreshFields.
		selectMethod(typeCombo, config.smoothing);
		histogramCheck.setSelected(config.isHistogram());
		firstRuleCheck.setSelected(config.isLocked());
		applyHistogramLayout(config.isHistogram());
		refreshValueList();
		
		typeCombo.addActionListener(this);
		termCombo.addActionListener(this);
		
		// This saves the term 1 values already in the fields back to term 1, reloads them and sets
		// the labels to "ROC 1" and "Média ROC 1".
		termIndex = 0;
		refreshFields();
		
		if (! embedded)
			firstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return config;
	}
	
	@Override
	final boolean isInputValid() {
		// The term number is 1-based for messages; for example, termIndex 2 gives "ROC 3".
		int termValue = termIndex + 1;
		if (! requireField(rocField, String.format("ROC %d", termValue))) {
			return false;
		} else if (! validateField(averageField, String.format("Média ROC %d", termValue), "a", 1)) {
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			// The on-screen term is stored first. termIndex normally equals the combo selection
			// here, so the same term is saved and then reloaded.
			refreshFields();
			config.smoothing = getSelectedMethod(typeCombo);
			config.setSelected(histogramCheck.isSelected());
			// The locked flag is reset on every push; only an embedded panel with the checkbox
			// visible can set it to true.
			config.setLocked(false);
			if (embedded && firstRuleCheck.isVisible())
				config.setLocked(firstRuleCheck.isSelected());
			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(config));
		} catch (Exception ex) {}
	}
	
	// Stores the periods of the term being edited, then loads the newly selected term
	private void refreshFields() {
		
		// When the fields fail validation, edits to the current term are dropped and the fields
		// are overwritten with the stored values of the selected term.
		if (isInputValid()) {
			if (termIndex == 0) {
				config.rocPeriod1 = Integer.parseInt(rocField.getText());
				config.smoothPeriod1 = Integer.parseInt(averageField.getText());
			} else if (termIndex == 1) {
				config.rocPeriod2 = Integer.parseInt(rocField.getText());
				config.smoothPeriod2 = Integer.parseInt(averageField.getText());
			} else if (termIndex == 2) {
				config.rocPeriod3 = Integer.parseInt(rocField.getText());
				config.smoothPeriod3 = Integer.parseInt(averageField.getText());
			} else if (termIndex == 3) {
				config.rocPeriod4 = Integer.parseInt(rocField.getText());
				config.smoothPeriod4 = Integer.parseInt(averageField.getText());
			}
		}
		
		// For example, if the user is on term 1 and picks "3", the fields are saved into
		// rocPeriod1 and smoothPeriod1, termIndex becomes 2, and the fields show rocPeriod3 and
		// smoothPeriod3 under the label "ROC 3".
		termIndex = termCombo.getSelectedIndex();
		if (termIndex == 0) {
			rocField.setText(Integer.toString(config.rocPeriod1));
			averageField.setText(Integer.toString(config.smoothPeriod1));
		} else if (termIndex == 1) {
			rocField.setText(Integer.toString(config.rocPeriod2));
			averageField.setText(Integer.toString(config.smoothPeriod2));
		} else if (termIndex == 2) {
			rocField.setText(Integer.toString(config.rocPeriod3));
			averageField.setText(Integer.toString(config.smoothPeriod3));
		} else if (termIndex == 3) {
			rocField.setText(Integer.toString(config.rocPeriod4));
			averageField.setText(Integer.toString(config.smoothPeriod4));
		}
		rocLabel.setText(String.format("ROC %d", termIndex + 1));
		averageLabel.setText(String.format("Média ROC %d", termIndex + 1));
	}

	private void refreshValueList() {
		
		DefaultListModel listModel = (DefaultListModel)valueList.getModel();
		listModel.clear();

		// In histogram mode the list becomes Alta, Baixa, Limite; otherwise it becomes Valor,
		// Limite.
		if (histogramCheck.isSelected())
			for (int i = 1; i < 3; i++)
				listModel.addElement(labels[i]);
		else
			listModel.addElement(labels[0]);
		listModel.addElement(labels[labels.length - 1]);
		
		// The first entry is selected, then settings are pushed so the config's histogram flag
		// follows the checkbox.
		valueList.setSelectedIndex(0);
		pushToSettings();
	}
	
	private void applyHistogramLayout(boolean pHistogram) {
		if (embedded)
			return;
		// Only the option set that matches the current mode is placed at y=205, and the other set
		// gets -1.
		if (pHistogram) {
			layoutLineOptions(-1);
			layoutBarOptions(205);
		} else {
			layoutLineOptions(205);
			layoutBarOptions(-1);
		}
	}
	
	@Override
	final void updateSelection() {
		
		// When nothing is selected, the first entry is used.
		int selectedIndex = valueList.getSelectedIndex();
		if (selectedIndex < 0)
			selectedIndex = 0;

		// In line mode, Valor maps to slot 0 and Limite to slot 3. In histogram mode, Alta maps to
		// 1, Baixa to 2 and Limite to 3, so Limite is always slot 3.
		if (! histogramCheck.isSelected()) {
			if (selectedIndex == 0) {
				colorButton.setColor(config.getColor(0));
			} else if (selectedIndex == 1) {
				colorButton.setColor(config.getColor(3));
			}
		} else {
	    	if (selectedIndex == 0) {
	    		colorButton.setColor(config.getColor(1));
	    	} else if (selectedIndex == 1) {
	    		colorButton.setColor(config.getColor(2));
	    	} else if (selectedIndex == 2) {
	    		colorButton.setColor(config.getColor(3));
	    	}
	    }
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(termCombo)) {
			refreshFields();
		} else if (e.getSource().equals(colorButton)) {
			// This uses the same list-to-slot mapping as updateSelection and writes the chosen
			// colour into that slot.
			int selectedIndex = valueList.getSelectedIndex();
			if (selectedIndex < 0)
				selectedIndex = 0;
			Color selectedColor = colorButton.color;
			if (! histogramCheck.isSelected()) {
	    		if (selectedIndex == 0) {
	    			config.putColor(0, selectedColor, true);
	    		} else if (selectedIndex == 1) {
	    			config.putColor(3, selectedColor, true);
	    		}
		    } else {
		    	if (selectedIndex == 0) {
		    		config.putColor(1, selectedColor, true);
		    	} else if (selectedIndex == 1) {
		    		config.putColor(2, selectedColor, true);
		    	} else if (selectedIndex == 2) {
		    		config.putColor(3, selectedColor, true);
		    	}
		    }
		} else if (e.getSource().equals(histogramCheck)) {
			// The layout is swapped before the list is rebuilt; the rebuild also pushes settings.
			applyHistogramLayout(histogramCheck.isSelected());
			refreshValueList();
		} else if (e.getSource().equals(typeCombo)) {
			pushToSettings();
		}
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(typeCombo)) {
			pushToSettings();
		} else if (e.getSource().equals(valueList)) {
			updateSelection();
		}
	}
	
}
