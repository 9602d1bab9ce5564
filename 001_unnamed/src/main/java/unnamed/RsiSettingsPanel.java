/*
 * Edits a DerivativeOscillator: period, smoothing type, three average periods, a histogram flag
 * and several color slots. A list names the color targets, and the names it holds depend on the
 * histogram flag. The color picker reads and writes the slot mapped to the selected entry.
 * Toggling the histogram re-lays out the line or bar options, rebuilds the list and pushes every
 * field into the indicator. onHide moves the average rows into a tighter layout and hides the
 * first-rule checkbox.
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

final class RsiSettingsPanel extends IndicatorOptionsPanel implements
		ActionListener, ListSelectionListener {

	private JList levelList;
	private JTextField periodField;
	private JTextField mean1Field;
	private JTextField mean2Field;
	private JTextField mean3Field;
	private JComboBox typeCombo;
	private JCheckBox histogramCheck;
	private JCheckBox firstRuleCheck;
	private JLabel periodLabel;
	private JLabel typeLabel;
	private JLabel mean1Label;
	private JLabel mean2Label;
	private JLabel mean3Label;
	private DerivativeOscillator indicator = null;
	/**
	 * Index 0 is used only without the histogram, 1 and 2 only with it, and 3 ("Limite") always
	 * comes last. refreshLevels picks from this array.
	 */
	private String[] levelNames = { "Valor", "Alta", "Baixa", "Limite" };

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	RsiSettingsPanel(DerivativeOscillator indicator, boolean embedded) {
		this.settings = indicator;
		this.indicator = indicator;
		this.embedded = embedded;

		setLayout(null);

		this.setOpaque(false);

		this.setBounds(7, 7, 280, 300);

		periodLabel = new JLabel("Períodos IFR");
		typeLabel = new JLabel("Tipo do IFR");
		mean1Label = new JLabel("Média 1");
		mean2Label = new JLabel("Média 2");
		mean3Label = new JLabel("Média 3");
		JLabel colorLabel = new JLabel("Cores");

		periodField = new JTextField();
		mean1Field = new JTextField();
		mean2Field = new JTextField();
		mean3Field = new JTextField();

		periodField.addKeyListener(new TextInputFilter(3, false));
		mean1Field.addKeyListener(new TextInputFilter(3, false));
		mean2Field.addKeyListener(new TextInputFilter(3, false));
		mean3Field.addKeyListener(new TextInputFilter(3, false));
		periodField.addKeyListener(this);
		mean1Field.addKeyListener(this);
		mean2Field.addKeyListener(this);
		mean3Field.addKeyListener(this);

		typeCombo = new JComboBox();

		typeCombo.addItem("Simples (Cutler)");
		typeCombo.addItem("Clássico (Wilder)");

		// actionPerformed handles only the color button and the histogram checkbox. A type change
		// therefore reaches the indicator only on the next pushToSettings.
		typeCombo.addActionListener(this);

		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);

		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		levelList = new JList();
		levelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		levelList.setModel(new DefaultListModel());
		// These 120x50 bounds matter only because the scroll pane below copies the list's width
		// and height as its own size.
		levelList.setBounds(0, 0, 120, 50);
		levelList.addListSelectionListener(this);

		JScrollPane listScroll = new JScrollPane(levelList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodLabel.setBounds(10, 15, 120, 14);
		periodField.setBounds(10, 30, 120, 20);

		typeLabel.setBounds(142, 15, 120, 14);
		typeCombo.setBounds(142, 30, 120, 20);

		mean1Label.setBounds(10, 60, 120, 14);
		mean1Field.setBounds(10, 75, 120, 20);

		mean2Label.setBounds(142, 60, 120, 14);
		mean2Field.setBounds(142, 75, 120, 20);

		mean3Label.setBounds(10, 105, 120, 14);
		mean3Field.setBounds(10, 120, 120, 20);

		histogramCheck.setBounds(138, 120, 120, 20);

		colorLabel.setBounds(10, 150, 100, 14);
		listScroll.setBounds(10, 165, levelList.getWidth(), levelList
				.getHeight());
		colorButton.setBounds(142, 165, 120, 21);

		firstRuleCheck.setBounds(6, 135, 250, 17);

		add(periodLabel);
		add(periodField);
		add(typeLabel);
		add(typeCombo);
		add(mean1Label);
		add(mean1Field);
		add(mean2Label);
		add(mean2Field);
		add(mean3Label);
		add(mean3Field);

		if (!embedded) {
			add(histogramCheck);
			add(colorLabel);
			add(listScroll);
			add(colorButton);
		}

		add(firstRuleCheck);

		periodField.setText(Integer.toString(this.indicator.getCount()));
		mean1Field.setText(Integer.toString(this.indicator.firstPeriod));
		mean2Field.setText(Integer.toString(this.indicator.secondPeriod));
		mean3Field.setText(Integer.toString(this.indicator.signalPeriod));
		histogramCheck.setSelected(this.indicator.isSelected());
		firstRuleCheck.setSelected(this.indicator.isLocked());

		// Method codes 1 and 2 map to indexes 0 and 1. Any other code leaves the first item
		// selected, and the next push then writes 1.
		if (this.indicator.smoothingMethod == 1) {
			typeCombo.setSelectedIndex(0);
		} else if (this.indicator.smoothingMethod == 2) {
			typeCombo.setSelectedIndex(1);
		}

		// Both calls read the histogram box, so they must follow its setSelected. refreshLevels
		// also pushes, so the loaded values are written straight back and the change listener, if
		// set, is notified.
		updateSizes(this.indicator.isSelected());
		refreshLevels();

		if (!embedded) {
			firstRuleCheck.setVisible(false);
		}
	}

	/**
	 * Shifts the three average rows up (labels to 54 and 93, fields to 69 and 108, instead of
	 * 60/105 and 75/120) and hides the checkbox. The null checks let it run even before the
	 * widgets exist.
	 */
	@Override
	final void onHide() {
		this.setBounds(7, 4, 280, 300);

		if (periodLabel != null)
			periodLabel.setBounds(10, 15, 120, 14);

		if (periodField != null)
			periodField.setBounds(10, 30, 120, 20);

		if (typeLabel != null)
			typeLabel.setBounds(142, 15, 120, 14);

		if (typeCombo != null)
			typeCombo.setBounds(142, 30, 120, 20);

		if (mean1Label != null)
			mean1Label.setBounds(10, 54, 120, 14);

		if (mean1Field != null)
			mean1Field.setBounds(10, 69, 120, 20);

		if (mean2Label != null)
			mean2Label.setBounds(142, 54, 120, 14);

		if (mean2Field != null)
			mean2Field.setBounds(142, 69, 120, 20);

		if (mean3Label != null)
			mean3Label.setBounds(10, 93, 120, 14);

		if (mean3Field != null)
			mean3Field.setBounds(10, 108, 120, 20);

		if (firstRuleCheck != null)
			firstRuleCheck.setVisible(false);
	}

	@Override
	final boolean isInputValid() {
		if (!requireField(periodField, "períodos IFR"))
			return false;

		if (!validateField(mean1Field, "média 1", "a", 1))
			return false;

		if (!validateField(mean2Field, "média 2", "a", 1))
			return false;

		if (!validateField(mean3Field, "média 3", "a", 1))
			return false;

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// A parse failure ends the push at that field. Later fields, the histogram flag,
			// smoothing type, lock and notification are then left unchanged.
			indicator.setCount(Integer.parseInt(periodField.getText()));
			indicator.firstPeriod = Integer.parseInt(mean1Field.getText());
			indicator.secondPeriod = Integer.parseInt(mean2Field.getText());
			indicator.signalPeriod = Integer.parseInt(mean3Field.getText());
			indicator.setSelected(histogramCheck.isSelected());

			// This is the reverse of the constructor's mapping; another index leaves
			// smoothingMethod as it was.
			if (typeCombo.getSelectedIndex() == 0) {
				indicator.smoothingMethod = 1;
			} else if (typeCombo.getSelectedIndex() == 1) {
				indicator.smoothingMethod = 2;
			}

			indicator.setLocked(false);

			if (embedded && firstRuleCheck.isVisible()) {
				indicator.setLocked(firstRuleCheck.isSelected());
			}

			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	/**
	 * Embedded panels place neither option group. Otherwise the group matching the histogram state
	 * gets y=225 and the other gets -1.
	 */
	private void updateSizes(boolean selected) {
		if (embedded)
			return;

		if (selected) {
			layoutLineOptions(-1);
			layoutBarOptions(225);
		} else {
			layoutLineOptions(225);
			layoutBarOptions(-1);
		}
	}

	/**
	 * Without the histogram the list becomes "Valor", "Limite"; with it, "Alta", "Baixa",
	 * "Limite". The bound i <= 0 adds only index 0. Selecting entry 0 fires valueChanged, which
	 * loads the picker color, and the push then stores the current widgets.
	 */
	private void refreshLevels() {
		DefaultListModel model = (DefaultListModel) levelList.getModel();
		model.clear();

		if (!histogramCheck.isSelected()) {
			for (int i = 0; i <= 0; ++i) {
				model.addElement(levelNames[i]);
			}
		} else {
			for (int i = 1; i < 3; ++i) {
				model.addElement(levelNames[i]);
			}
		}

		model.addElement(levelNames[3]);

		levelList.setSelectedIndex(0);
		pushToSettings();
	}

	@Override
	final void updateSelection() {
		int selected = levelList.getSelectedIndex();

		// No selection, as while the list is being cleared and refilled, falls back to the first
		// entry.
		if (selected < 0)
			selected = 0;

		// List entries map to color slots: value (0) or high/low (1, 2), then limit (3)
		if (!histogramCheck.isSelected()) {
			// Without the histogram, entry 1 is "Limite", hence slot 3. With it, "Limite" is entry
			// 2.
			if (selected == 0) {
				colorButton.setColor(indicator.getColor(0));
			} else if (selected == 1) {
				colorButton.setColor(indicator.getColor(3));
			}
		} else {
			if (selected == 0) {
				colorButton.setColor(indicator.getColor(1));
			} else if (selected == 1) {
				colorButton.setColor(indicator.getColor(2));
			} else if (selected == 2) {
				colorButton.setColor(indicator.getColor(3));
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(colorButton)) {
			int selected = levelList.getSelectedIndex();

			if (selected < 0)
				selected = 0;

			Color color = colorButton.color;

			// This mapping must mirror updateSelection, or the picker would show one slot while
			// writing another.
			if (!histogramCheck.isSelected()) {
				if (selected == 0) {
					indicator.putColor(0, color, true);
				} else if (selected == 1) {
					indicator.putColor(3, color, true);
				}
			} else {
				if (selected == 0) {
					indicator.putColor(1, color, true);
				} else if (selected == 1) {
					indicator.putColor(2, color, true);
				} else if (selected == 2) {
					indicator.putColor(3, color, true);
				}
			}
		} else if (event.getSource().equals(histogramCheck)) {
			// The flag reaches the indicator through the push at the end of refreshLevels.
			updateSizes(histogramCheck.isSelected());
			refreshLevels();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent event) {
		if (event.getSource().equals(levelList)) {
			updateSelection();
		}
	}
}
