/*
 * Builds and drives the options form for an AroonIndicator in two variants: variant 0 colors two
 * lines, while variant 1 adds a histogram checkbox that swaps the color list between a
 * value-and-limit set and an up, down and limit set. The constructor loads the controls from the
 * indicator and then calls refreshItems, which rebuilds the list, selects its first row and pushes
 * the form back into the indicator. Each list row maps to a fixed color slot, and updateSelection
 * and actionPerformed apply the same mapping to read and to write colors. Toggling the histogram
 * reruns the layout and the list rebuild.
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
final class OscillatorPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JList itemList;
	private JTextField periodField;
	private JCheckBox histogramBox;
	private JCheckBox useFirstRuleBox;
	private JComboBox seriesCombo;
	private JLabel seriesLabel;

	private AroonIndicator indicator = null;

	/**
	 * Rows 0 and 1 are listed with the histogram or in variant 0, row 2 without it, and row 3 only
	 * in variant 1.
	 */
	private String[] itemNames = {
			"Alta",
			"Baixa",
			"Valor",
			"Limite"
	};

	OscillatorPanel(AroonIndicator indicator, boolean embedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = embedded;

		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		JLabel label0 = new JLabel("Períodos");
		JLabel label1 = new JLabel("Cores");

		periodField = new JTextField();
		periodField.addKeyListener(new TextInputFilter(3, false));
		periodField.addKeyListener(this);

		histogramBox = new JCheckBox("Histograma");
		histogramBox.setOpaque(false);
		histogramBox.addActionListener(this);

		this.seriesCombo = createBox(settings.getLabels());

		useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		useFirstRuleBox.setOpaque(false);
		useFirstRuleBox.setVisible(false);

		itemList = new JList();
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.setModel(new DefaultListModel());
		// Height 34 holds the two rows of variant 0; variant 1 can list three.
		if (indicator.variant == 0) {
			itemList.setBounds(0, 0, 120, 34);
		} else {
			itemList.setBounds(0, 0, 120, 50);
		}
		itemList.addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(itemList);

		colorButton = new ColorPickerPanel(owner, Color.WHITE, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		label0.setBounds(10, 15, 120, 14);
		periodField.setBounds(10, 30, 120, 20);
		histogramBox.setBounds(138, 30, 120, 20);

		label1.setBounds(10, 60, 100, 14);
		scrollPane.setBounds(10, 75, itemList.getWidth(), itemList.getHeight());
		colorButton.setBounds(142, 75, 120, 21);

		useFirstRuleBox.setBounds(6, 62, 250, 17);

		add(label0);
		add(periodField);

		// The histogram box is added only to the standalone form and is hidden there for variant
		// 0, whose list refreshItems builds from the first two names whatever the box holds.
		if (!embedded) {
			add(histogramBox);
			add(label1);
			add(scrollPane);
			add(colorButton);
			if (indicator.variant == 0) {
				histogramBox.setVisible(false);
				// 120 lies below the list, which ends at 109 with variant 0's 34-pixel height.
				this.layoutLineOptions(120);
			}
		} else {
			if (indicator.variant == 0) {
				seriesLabel = new JLabel("Item (série)");
				seriesLabel.setBounds(142, 15, 120, 14);
				seriesCombo.setBounds(142, 30, 120, 20);
				add(seriesLabel);
				add(seriesCombo);
				if (indicator.getSourceIndex() == 0) {
					indicator.setSourceIndex(0);
				}
			}
		}
		add(useFirstRuleBox);

		periodField.setText(Integer.toString(indicator.getCount()));
		// isSelected holds the histogram state; it must be loaded before refreshItems, which reads
		// the box to pick the rows.
		histogramBox.setSelected(indicator.isSelected());
		useFirstRuleBox.setSelected(indicator.isLocked());
		selectIndex(seriesCombo, indicator.getSourceIndex());

		updateLayout(indicator.isSelected());
		// Also pushes the just-loaded values back into the indicator through pushToSettings.
		refreshItems();

		if (!embedded) {
			useFirstRuleBox.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	final void onShow() {
		super.onShow();
		// seriesLabel exists only for an embedded variant 0 panel, hence the null checks; hiding
		// seriesCombo here also makes pushToSettings skip the series index from then on.
		if (this.seriesCombo != null) {
			this.seriesCombo.setVisible(false);
		}
		if (this.seriesLabel != null) {
			this.seriesLabel.setVisible(false);
		}
		if (this.histogramBox != null) {
			this.histogramBox.setVisible(false);
		}
		if (this.useFirstRuleBox != null) {
			this.useFirstRuleBox.setVisible(false);
		}
	}

	@Override
	final boolean isInputValid() {
		// periods
		if (!requireField(this.periodField, "número de períodos")) {
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {
		// Exceptions, for example from an empty or non-numeric period, are swallowed; earlier
		// assignments stay and no change event goes out.
		try {
			super.pushToSettings();
			// periods
			this.indicator.setCount(Integer.parseInt(this.periodField.getText()));
			// Cleared first; only an embedded panel whose series combo and first-rule box are both
			// visible can set it again.
			this.indicator.setLocked(false);
			if (embedded) {
				if (this.seriesCombo.isVisible()) {
					this.indicator.setSourceIndex(this.seriesCombo.getSelectedIndex());
					if (this.useFirstRuleBox.isVisible()) {
						this.indicator.setLocked(this.useFirstRuleBox.isSelected());
					}
				}
			}
			// Only variant 1 stores the histogram flag; variant 0 leaves the indicator's value as
			// it is.
			if (this.indicator.variant == 1) {
				this.indicator.setSelected(histogramBox.isSelected());
			}

			// Should I notify the parent dialog
			if (changeListener == null)
				return;

			// Notify dialog
			ChangeEvent e = new ChangeEvent(this.indicator);
			changeListener.stateChanged(e);
		} catch (Exception ex) {
		}
	}

	/**
	 * For variant 1, line options and bar options trade places at y 135, below the list that ends
	 * at 125, and -1 goes to the set not in use; embedded panels and variant 0 are left unchanged.
	 */
	private void updateLayout(boolean selected) {
		if (embedded) {
			return;
		}
		if (indicator.variant == 1) {
			if (selected) {
				layoutLineOptions(-1);
				layoutBarOptions(135);
			} else {
				layoutLineOptions(135);
				layoutBarOptions(-1);
			}
		}
	}

	private void refreshItems() {
		DefaultListModel model = (DefaultListModel) itemList.getModel();
		model.clear();
		// For example, variant 1 without histogram lists Valor and Limite, with it Alta, Baixa and
		// Limite, and variant 0 lists Alta and Baixa.
		if (indicator.variant == 0 || histogramBox.isSelected()) {
			for (int i = 0; i < 2; i++) {
				model.addElement(itemNames[i]);
			}
		} else {
			model.addElement(itemNames[2]);
		}
		if (indicator.variant == 1) {
			model.addElement(itemNames[itemNames.length - 1]);
		}
		// Selecting row 0 fires valueChanged so the color button follows; the push then records
		// the histogram state in the indicator.
		itemList.setSelectedIndex(0);
		pushToSettings();
	}

	@Override
	final void updateSelection() {
		// In variant 0 the row index is the color slot itself.
		if (indicator.variant == 0) {
			colorButton.setColor(indicator.getColor(itemList.getSelectedIndex()));
		} else {
			// No selection falls back to row 0; without histogram rows 0 and 1 are slots 2 and 3,
			// with it rows 0, 1 and 2 are slots 0, 1 and 3, matching the rows refreshItems builds.
			int index = itemList.getSelectedIndex();
			if (index < 0) {
				index = 0;
			}
			if (!histogramBox.isSelected()) {
				if (index == 0) {
					colorButton.setColor(indicator.getColor(2));
				} else if (index == 1) {
					colorButton.setColor(indicator.getColor(3));
				}
			} else {
				if (index == 0) {
					colorButton.setColor(indicator.getColor(0));
				} else if (index == 1) {
					colorButton.setColor(indicator.getColor(1));
				} else if (index == 2) {
					colorButton.setColor(indicator.getColor(3));
				}
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent arg) {
		if (arg.getSource().equals(colorButton)) {

			if (indicator.variant == 0) {
				indicator.putColor(itemList.getSelectedIndex(), colorButton.color, true);
			} else {
				// Same row-to-slot table as updateSelection, used here for writing.
				int index = itemList.getSelectedIndex();
				if (index < 0) {
					index = 0;
				}
				Color color = colorButton.color;
				if (!histogramBox.isSelected()) {
					if (index == 0) {
						indicator.putColor(2, color, true);
					} else if (index == 1) {
						indicator.putColor(3, color, true);
					}
				} else {
					if (index == 0) {
						indicator.putColor(0, color, true);
					} else if (index == 1) {
						indicator.putColor(1, color, true);
					} else if (index == 2) {
						indicator.putColor(3, color, true);
					}
				}
			}
		} else if (arg.getSource().equals(histogramBox)) {
			// Layout first, then the list rebuild, which also pushes the new histogram flag into
			// the indicator.
			updateLayout(histogramBox.isSelected());
			refreshItems();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent arg) {
		if (arg.getSource().equals(itemList)) {
			updateSelection();
		}
	}
}
