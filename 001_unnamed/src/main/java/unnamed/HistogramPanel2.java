/*
 * Builds the options panel for a FisherTransform indicator. It loads the period count, histogram
 * flag, lock flag and series colors into Swing controls, and pushToSettings writes them back.
 * Toggling the histogram checkbox re-runs adjustPanelSize and refreshSeriesList. That rebuilds the
 * color list, selects its first row and pushes settings, so the indicator's selected flag follows
 * the checkbox at once. Picking a row shows that series' color in the picker, and pressing the
 * picker stores a color back into the matching slot. When embedded, only the period field and the
 * rule checkbox are added.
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

final class HistogramPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	
	private JList seriesList;
	private JTextField periodsField;
	private JCheckBox histogramCheck;
	private JCheckBox useFirstRuleCheck;
	/**
	 * Holds the same object as the inherited settings field, typed so FisherTransform calls need
	 * no cast.
	 */
	private FisherTransform indicator = null;
	/**
	 * Row labels for the color list: refreshSeriesList shows entries 0 and 1 in histogram mode or
	 * entry 2 otherwise, and adds the last entry in both modes.
	 */
	private String[] seriesNames = {"Alta", "Baixa", "Valor", "Limite"};
	
	HistogramPanel2(FisherTransform indicator, boolean embedded) {
		
		this.indicator = indicator;
		settings	   = indicator;
		this.embedded  = embedded;

		JLabel periodsLabel = new JLabel("Períodos");
		JLabel colorsLabel = new JLabel("Cores");
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		periodsField.addKeyListener(this);
		
		histogramCheck = new JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);
		
		useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		useFirstRuleCheck.setOpaque(false);
		useFirstRuleCheck.setVisible(false);
		
		seriesList = new JList();
		seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		seriesList.setModel(new DefaultListModel());
		// These bounds supply the 120 by 50 size that the scroll pane copies below.
		seriesList.setBounds(0, 0, 120, 50);
		seriesList.addListSelectionListener(this);

		JScrollPane scroller = new JScrollPane(seriesList);
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		periodsLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		histogramCheck.setBounds(138, 30, 120, 20);
		
		colorsLabel.setBounds(10, 60, 100, 14);
		scroller.setBounds(10, 75, seriesList.getWidth(), seriesList.getHeight());
		colorButton.setBounds(142, 75, 120, 21);
		useFirstRuleCheck.setBounds(6, 62, 250, 17);
		
		add(periodsLabel);
		add(periodsField);
		if (!this.embedded) {
			add(histogramCheck);
			add(colorsLabel);
			add(scroller);
			add(colorButton);
		}
		add(useFirstRuleCheck);
		
		// The checkbox must hold the indicator's state before refreshSeriesList, which reads it to
		// pick row names; setSelected fires no ActionEvent, so this preset does not reach
		// actionPerformed.
		periodsField.setText(Integer.toString(indicator.getCount()));
		histogramCheck.setSelected(indicator.isSelected());
		useFirstRuleCheck.setSelected(indicator.isLocked());
		adjustPanelSize(indicator.isSelected());
		refreshSeriesList();
		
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
		return true;
	}
	
	@Override
	final void pushToSettings() {
		
		// If a number fails to parse, the empty catch ends the push after the superclass step,
		// skips the remaining assignments and sends no change event.
		try {
			super.pushToSettings();
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			indicator.setSelected(histogramCheck.isSelected());
			// The lock is cleared first and is taken from the checkbox only when embedded and the
			// checkbox is visible; otherwise each push leaves the indicator unlocked.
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
	
	/**
	 * Passes 135 to the layout of the active drawing style and -1 to the other; nothing is laid
	 * out when embedded.
	 */
	private void adjustPanelSize(boolean histogram) {
		if (!embedded) {
			if (histogram) {
				layoutLineOptions(-1);
				layoutBarOptions(135);
			} else {
				layoutLineOptions(135);
				layoutBarOptions(-1);
			}
		}
	}
	
	private void refreshSeriesList() {
		DefaultListModel model = (DefaultListModel)seriesList.getModel();
		model.clear();
		if (histogramCheck.isSelected()) {
			for (int i = 0; i < 2; i++) {
				model.addElement(seriesNames[i]);
			}
		} else {
			model.addElement(seriesNames[2]);
		}
		model.addElement(seriesNames[(seriesNames.length - 1)]);
		// Selecting row 0 fires valueChanged, which refreshes the picker for the new rows; the
		// following pushToSettings copies the checkbox state into the indicator.
		seriesList.setSelectedIndex(0);
		pushToSettings();
	}
	
	@Override
	final void updateSelection() {
		Color color;
		int index = seriesList.getSelectedIndex();
		// An empty selection, as while the model is cleared, is treated as the first row.
		if (index < 0) { index = 0; }
		// Rows map to color slots by mode. Without histogram, row 0 is slot 0 and row 1 is slot 3.
		// With histogram, rows 0, 1 and 2 are slots 1, 2 and 3, so picking Baixa reads slot 2.
		if (!histogramCheck.isSelected()) {
			if (index == 0) {
				color = indicator.getColor(0);
			} else if (index == 1) {
				color = indicator.getColor(3);
			} else {
				return;
			}
		} else {
			if (index == 0) {
				color = indicator.getColor(1);
			} else if (index == 1) {
				color = indicator.getColor(2);
			} else if (index == 2) {
				color = indicator.getColor(3);
			} else {
				return;
			}
		}
		colorButton.setColor(color);
	}
	
	@Override
	public final void actionPerformed(ActionEvent ev) {
		Color color;
		if (ev.getSource().equals(colorButton)) {
			int index = seriesList.getSelectedIndex();
			if (index < 0) { index = 0; }
			color = colorButton.color;
			// Uses the same row-to-slot mapping as updateSelection, so a color picked for row 1
			// without histogram is written to slot 3.
			if (!histogramCheck.isSelected()) {
				if (index == 0) {
					indicator.putColor(0, color, true);
				} else if (index == 1) {
					indicator.putColor(3, color, true);
				} else {
					return;
				}
			} else {
				if (index == 0) {
					indicator.putColor(1, color, true);
				} else if (index == 1) {
					indicator.putColor(2, color, true);
				} else if (index == 2) {
					indicator.putColor(3, color, true);
				} else {
					return;
				}
			}
		} else if (ev.getSource().equals(histogramCheck)) {
			adjustPanelSize(histogramCheck.isSelected());
			refreshSeriesList();
		}
		
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(seriesList)) {
			updateSelection();
		}
	}
}
