/*
 * Edits a CoppockCurve: the short and long ROC periods, the weighted-average period, a histogram
 * switch and the colors of its plotted values. The histogram checkbox decides which inherited
 * style options are laid out and which entries the value list shows. Picking an entry loads its
 * color into the picker, and picking a color writes it to the matching color slot. pushToSettings
 * parses the fields, stores the flags and notifies the change listener, and refreshValues calls it
 * every time the list is rebuilt.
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

final class RocPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JList valueList;
	private JTextField shortPeriodField;
	private JTextField longPeriodField;
	private JTextField weightField;
	private JCheckBox histogramCheck;
	private JCheckBox firstRuleCheck;

	private CoppockCurve indicator = null;
	/**
	 * Texts by position: 0 in line mode, 1 and 2 in histogram mode, 3 in both.
	 */
	private String[] valueLabels = {
		"Valor", "Alta", "Baixa", "Limite"
	};

	RocPanel(CoppockCurve indicator, boolean embedded) {
		this.indicator = indicator;
		settings = indicator;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel shortLabel = new JLabel("Período ROC curto");
		JLabel longLabel = new JLabel("Período ROC longo");
		JLabel weightLabel = new JLabel("Média ponderada");
		JLabel colorLabel = new JLabel("Cores");

		this.shortPeriodField = new JTextField();
		this.longPeriodField = new JTextField();
		this.weightField = new JTextField();
		this.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.longPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.weightField.addKeyListener(new TextInputFilter(3, false));
		this.shortPeriodField.addKeyListener(this);
		this.longPeriodField.addKeyListener(this);
		this.weightField.addKeyListener(this);

		this.histogramCheck = new JCheckBox("Histograma");
		this.histogramCheck.setOpaque(false);
		this.histogramCheck.addActionListener(this);

		this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleCheck.setOpaque(false);
		// Starts hidden. Nothing in this class makes it visible, and pushToSettings reads it only
		// while it is visible.
		this.firstRuleCheck.setVisible(false);

		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		// These bounds only size the scroll pane, which copies the list's 120 by 50.
		this.valueList.setBounds(0, 0, 120, 50);
		this.valueList.addListSelectionListener(this);

		JScrollPane valueScroll = new JScrollPane(this.valueList);
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		shortLabel.setBounds(10, 15, 120, 14);
		this.shortPeriodField.setBounds(10, 30, 120, 20);
		longLabel.setBounds(142, 15, 120, 14);
		this.longPeriodField.setBounds(142, 30, 120, 20);
		weightLabel.setBounds(10, 60, 120, 14);
		this.weightField.setBounds(10, 75, 120, 20);
		this.histogramCheck.setBounds(138, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		valueScroll.setBounds(10, 120, this.valueList.getWidth(), this.valueList.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);
		this.firstRuleCheck.setBounds(6, 107, 250, 17);

		this.add(shortLabel);
		this.add(this.shortPeriodField);
		this.add(longLabel);
		this.add(this.longPeriodField);
		this.add(weightLabel);
		this.add(this.weightField);
		if (!this.embedded) {
			this.add(this.histogramCheck);
			this.add(colorLabel);
			this.add(valueScroll);
			this.add(this.colorButton);
		}
		this.add(this.firstRuleCheck);

		// The fields must be filled before refreshValues runs below, because it ends in
		// pushToSettings, which parses them.
		this.shortPeriodField.setText(Integer.toString(this.indicator.shortRocPeriod));
		this.longPeriodField.setText(Integer.toString(this.indicator.longRocPeriod));
		this.weightField.setText(Integer.toString(this.indicator.wmaPeriod));
		// JCheckBox.setSelected fires no action event, so the layout and the list are set up by
		// explicit calls. refreshValues reads this checkbox, so it must already hold the
		// indicator's value.
		this.histogramCheck.setSelected(this.indicator.isSelected());
		this.firstRuleCheck.setSelected(this.indicator.isLocked());
		this.updateLayout(this.indicator.isSelected());
		this.refreshValues();
		if (!this.embedded) {
			this.firstRuleCheck.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final boolean isInputValid() {
		// The checks stop at the first bad field. The weight goes through validateField with "a"
		// and 1, while the ROC periods use requireField.
		if (!requireField(shortPeriodField, "período ROC curto")) {
			return false;
		}
		if (!requireField(longPeriodField, "período ROC longo")) {
			return false;
		}
		if (!validateField(weightField, "média ponderada", "a", 1)) {
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			// The periods are only written when all three fields parse; otherwise they keep their
			// old values, and the rest of the settings are still saved.
			try {
				int shortPeriod = Integer.parseInt(shortPeriodField.getText());
				int longPeriod = Integer.parseInt(longPeriodField.getText());
				int wmaPeriod = Integer.parseInt(weightField.getText());
				indicator.shortRocPeriod = shortPeriod;
				indicator.longRocPeriod = longPeriod;
				indicator.wmaPeriod = wmaPeriod;
			} catch (NumberFormatException e) {
			}
			indicator.setSelected(histogramCheck.isSelected());
			// Locked is cleared first and set from the checkbox only when embedded and visible, so
			// a hidden checkbox cannot leave an old lock in place.
			indicator.setLocked(false);
			if (embedded && firstRuleCheck.isVisible()) {
				indicator.setLocked(firstRuleCheck.isSelected());
			}
			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	/**
	 * With the histogram on, the bar options get 180 and the line options -1; with it off, the
	 * reverse. Embedded panels skip this.
	 */
	private void updateLayout(final boolean visible) {
		if (embedded) {
			return;
		}
		if (visible) {
			layoutLineOptions(-1);
			layoutBarOptions(180);
		} else {
			layoutLineOptions(180);
			layoutBarOptions(-1);
		}
	}

	/**
	 * Line mode lists Valor and Limite; histogram mode lists Alta, Baixa and Limite. Selecting
	 * entry 0 fires valueChanged, which loads that entry's color into the picker. The closing
	 * pushToSettings saves the checkbox state, which is how a histogram toggle reaches the
	 * indicator.
	 */
	private void refreshValues() {
		int index;
		DefaultListModel listModel = (DefaultListModel) valueList.getModel();
		listModel.clear();
		if (!histogramCheck.isSelected()) {
			for (index = 0; index <= 0; index++) {
				listModel.addElement(valueLabels[index]);
			}
		} else {
			for (index = 1; index < 3; index++) {
				listModel.addElement(valueLabels[index]);
			}
		}
		listModel.addElement(valueLabels[3]);
		valueList.setSelectedIndex(0);
		pushToSettings();
	}

	@Override
	final void updateSelection() {
		// An empty selection, as while the list is rebuilt, counts as the first entry.
		int index = valueList.getSelectedIndex();
		if (index < 0) {
			index = 0;
		}
		// List index maps to color slot: in line mode 0 goes to 0 and 1 to 3; in histogram mode 0
		// goes to 1, 1 to 2 and 2 to 3, so Limite always uses slot 3. actionPerformed uses the
		// same table, so change both together.
		if (!histogramCheck.isSelected()) {
			if (index == 0) {
				colorButton.setColor(indicator.getColor(0));
				return;
			}
			if (index == 1) {
				colorButton.setColor(indicator.getColor(3));
				return;
			}
		} else {
			if (index == 0) {
				colorButton.setColor(indicator.getColor(1));
				return;
			}
			if (index == 1) {
				colorButton.setColor(indicator.getColor(2));
				return;
			}
			if (index == 2) {
				colorButton.setColor(indicator.getColor(3));
				return;
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Writes the chosen color into the slot the selected entry maps to. For example, with the
		// histogram on and Baixa (index 1) selected, the color goes to slot 2.
		if (event.getSource().equals(colorButton)) {
			int index = valueList.getSelectedIndex();
			if (index < 0) {
				index = 0;
			}
			Color color = colorButton.color;
			if (!histogramCheck.isSelected()) {
				if (index == 0) {
					indicator.putColor(0, color, true);
					return;
				}
				if (index == 1) {
					indicator.putColor(3, color, true);
					return;
				}
			} else {
				if (index == 0) {
					indicator.putColor(1, color, true);
					return;
				}
				if (index == 1) {
					indicator.putColor(2, color, true);
					return;
				}
				if (index == 2) {
					indicator.putColor(3, color, true);
					return;
				}
			}
			return;
		}
		// A toggle re-lays out the style options and rebuilds the list, whose pushToSettings call
		// stores the new flag.
		if (event.getSource().equals(histogramCheck)) {
			updateLayout(histogramCheck.isSelected());
			refreshValues();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent event) {
		if (event.getSource().equals(valueList)) {
			updateSelection();
		}
	}
}
