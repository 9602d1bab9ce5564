/*
 * Builds and drives the options form for an AtrIndicator in three layouts chosen by
 * indicator.variant: variants 0 and 1 show a single color, and variant 2 adds deviation, price
 * type and a four-entry color list. The constructor places controls with absolute bounds, adds
 * only those the variant and the embedded flag call for, then loads the controls from the
 * indicator. isInputValid checks the text fields, and pushToSettings parses them back into the
 * indicator and notifies changeListener. Color edits take a separate path: actionPerformed writes
 * the picked color straight into the indicator for the selected list entry.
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
final class MovingAveragePanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JComboBox sourceCombo;
	private JComboBox priceTypeCombo;
	private JComboBox seriesCombo;
	private JTextField periodField;
	private JTextField deviationField;
	private JCheckBox centerLineBox;
	private JCheckBox useFirstRuleBox;
	private JList itemList;

	private AtrIndicator indicator = null;
	/**
	 * Maps each itemList row to a color slot of the indicator: row 0 (upper line) uses slot 1,
	 * rows 1 and 2 use slots 2 and 3, and row 3 (fill) uses slot 0; its order must match
	 * itemNames.
	 */
	private int[] values = { // list item index to color array index
			1, 2, 3, 0 };

	/**
	 * Listed only for variant 2; values is indexed by this order.
	 */
	private String[] itemNames = { "Linha superior", "Linha central", "Linha inferior", "Preenchimento" };

	MovingAveragePanel2(AtrIndicator indicator, boolean embedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = embedded;

		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		JLabel label0 = new JLabel("Valor");
		JLabel label1 = new JLabel("Desvio");
		JLabel label2 = new JLabel("Períodos");
		JLabel label3 = new JLabel("Tipo da média móvel");
		JLabel label4 = new JLabel("Cor");

		periodField = new JTextField();
		deviationField = new JTextField();

		periodField.addKeyListener(new TextInputFilter(3, false));
		deviationField.addKeyListener(new TextInputFilter(5, true));

		periodField.addKeyListener(this);
		deviationField.addKeyListener(this);

		priceTypeCombo = new JComboBox();
		priceTypeCombo.setMaximumRowCount(20);
		priceTypeCombo.addItem("Fechamento");
		priceTypeCombo.addItem("Abertura");
		priceTypeCombo.addItem("Máximo");
		priceTypeCombo.addItem("Mínimo");
		priceTypeCombo.addItem("Médio");

		sourceCombo = createMovingAverageBox();

		this.seriesCombo = createBox(settings.getLabels());

		useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		useFirstRuleBox.setOpaque(false);
		useFirstRuleBox.setVisible(false);

		colorButton = new ColorPickerPanel(owner, Color.WHITE, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		centerLineBox = new JCheckBox("Exibir linha central");
		centerLineBox.setOpaque(false);
		centerLineBox.addActionListener(this);

		// create and fill item list
		itemList = new JList();
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.setModel(new DefaultListModel());
		itemList.addListSelectionListener(this);
		if (indicator.variant == 0) {
			itemList.setBounds(0, 0, 120, 66);
		} else {
			itemList.setBounds(0, 0, 120, 34);
		}

		// Only variant 2 fills the list, so for the other variants it stays empty and
		// updateSelection does not read it.
		if (indicator.variant == 2) {
			DefaultListModel model = (DefaultListModel) itemList.getModel();
			for (int i = 0; i < itemNames.length; i++) {
				model.addElement(itemNames[i]);
			}
			label4.setText("Cores");
		}
		JScrollPane listScroll = new JScrollPane(itemList);

		label2.setBounds(10, 15, 120, 14);
		periodField.setBounds(10, 30, 120, 20);
		label3.setBounds(142, 15, 120, 14);
		sourceCombo.setBounds(142, 30, 120, 20);
		centerLineBox.setBounds(6, 243, 120, 17);

		// Variants 0 and 1 only place the color row; variant 2 moves period and method down one
		// row so that deviation and price type sit on top.
		if (indicator.variant == 0) {
			label4.setBounds(10, 60, 100, 14);
			colorButton.setBounds(10, 75, 120, 21);
			useFirstRuleBox.setBounds(6, 62, 250, 17);
		} else if (indicator.variant == 1) {
			label4.setBounds(10, 15, 100, 14);
			colorButton.setBounds(10, 30, 120, 21);
			useFirstRuleBox.setBounds(6, 17, 250, 17);
		} else {
			label1.setBounds(10, 15, 120, 14);
			deviationField.setBounds(10, 30, 120, 20);
			label0.setBounds(142, 15, 120, 14);
			priceTypeCombo.setBounds(142, 30, 120, 20);
			label2.setBounds(10, 60, 120, 14);
			periodField.setBounds(10, 75, 120, 20);
			label3.setBounds(142, 60, 120, 14);
			sourceCombo.setBounds(142, 75, 120, 20);
			label4.setBounds(10, 105, 100, 14);

			// Variant 2 got the 34-pixel height in the earlier branch; this sets 66 again before
			// the scroll pane copies the list size, giving 120 by 66.
			itemList.setBounds(0, 0, 120, 66);
			listScroll.setBounds(10, 120, itemList.getWidth(), itemList.getHeight());

			colorButton.setBounds(142, 120, 120, 21);
			useFirstRuleBox.setBounds(6, 107, 250, 17);
		}

		// Variant 1 adds no period or method controls, so pushToSettings writes back the period
		// the field was loaded with.
		if (indicator.variant != 1) {
			if (indicator.variant == 2) {
				add(label1);
				add(deviationField);
				add(label0);
				add(priceTypeCombo);
			}
			add(label2);
			add(periodField);
			add(label3);
			add(sourceCombo);
		}

		// Color controls appear only in the standalone form; the embedded form shows the inputs
		// plus, for variant 2, the series selector.
		if (!embedded) {
			add(label4);
			if (indicator.variant == 2) {
				add(listScroll);
			}
			add(colorButton);
			if (indicator.variant == 0) {
				// Each argument lies just below the variant's lowest color control: the button
				// ends at 96 for variant 0 and at 51 for variant 1, and variant 2's list ends at
				// 186.
				layoutLineOptions(105);
			} else if (indicator.variant == 1) {
				layoutLineOptions(60);
			} else {
				this.layoutLineOptions(197);
				add(centerLineBox);
			}
		} else {
			if (indicator.variant == 2) {
				JLabel seriesLabel = new JLabel("Item (série)");
				seriesLabel.setBounds(10, 105, 120, 14);
				seriesCombo.setBounds(10, 120, 120, 20);
				add(seriesLabel);
				add(seriesCombo);
				if (indicator.getSourceIndex() == 0) {
					indicator.setSourceIndex(0);
				}
			}
		}
		add(useFirstRuleBox);

		if (indicator.variant == 2) {
			// String.format uses the default locale, which may write a comma as the decimal
			// separator; the parsers replace ',' with '.' so that such text reads back.
			deviationField.setText(String.format("%1.2f", Float.valueOf(indicator.multiplier)));
			// Combo indexes follow the order the items were added, 0 for closing through 4 for
			// average; an unmatched source leaves the combo's default first item.
			if (indicator.priceSource == PriceSource.Fechamento) {
				priceTypeCombo.setSelectedIndex(0);
			} else if (indicator.priceSource == PriceSource.Abertura) {
				priceTypeCombo.setSelectedIndex(1);
			} else if (indicator.priceSource == PriceSource.Maximo) {
				priceTypeCombo.setSelectedIndex(2);
			} else if (indicator.priceSource == PriceSource.Minimo) {
				priceTypeCombo.setSelectedIndex(3);
			} else if (indicator.priceSource == PriceSource.Medio) {
				priceTypeCombo.setSelectedIndex(4);
			}
		}
		periodField.setText(Integer.toString(indicator.getCount()));
		selectMethod(sourceCombo, indicator.smoothingMethod);
		selectIndex(seriesCombo, indicator.getSourceIndex());
		centerLineBox.setSelected(indicator.showMiddleBand);

		useFirstRuleBox.setSelected(indicator.isLocked());

		// For variant 2, selecting row 0 fires valueChanged, which calls updateSelection and shows
		// color slot 1, the upper line.
		if (indicator.variant != 2) {
			updateSelection();
		} else {
			itemList.setSelectedIndex(0);
		}

		// pushToSettings reads useFirstRuleBox only while it is visible, so a push from a
		// standalone panel clears the lock.
		if (!embedded) {
			useFirstRuleBox.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	final boolean isInputValid() {
		// periods
		if (!requireField(this.periodField, "número de períodos")) {
			return false;
		}

		// Deviation is checked only for variant 2, the only layout that adds that field.
		if (indicator.variant == 2) {
			// deviation
			if (!validateField(this.deviationField, "desvio", "o", 0)) {
				return false;
			} else {
				// The comma swap accepts "1,50" as 1.5; a parse failure stores the message and the
				// field for the caller to report.
				try {
					Float.parseFloat(deviationField.getText().replace(',', '.'));
				} catch (Exception ex) {
					this.msg = "O desvio é inválido.";
					this.textField = deviationField;
					return false;
				}
				// Zero or negative values are rejected, for example "0,00", which parses to 0.0.
				if (Float.parseFloat(deviationField.getText().replace(',', '.')) <= 0.00) {
					this.msg = "O desvio não pode ser menor ou igual a 0.";
					this.textField = deviationField;
					return false;
				}
			}
		}
		return true;
	}

	@Override
	final void pushToSettings() {
		// Any exception, such as a NumberFormatException from a non-numeric period, is swallowed:
		// fields assigned before it keep their new values and no change event is sent.
		try {
			super.pushToSettings();
			if (indicator.variant == 2) {
				// deviation
				indicator.multiplier = Float.parseFloat(deviationField.getText().replace(",", "."));
				// source
				if (priceTypeCombo.getSelectedIndex() == 0) {
					indicator.priceSource = PriceSource.Fechamento;
				} else if (priceTypeCombo.getSelectedIndex() == 1) {
					indicator.priceSource = PriceSource.Abertura;
				} else if (priceTypeCombo.getSelectedIndex() == 2) {
					indicator.priceSource = PriceSource.Maximo;
				} else if (priceTypeCombo.getSelectedIndex() == 3) {
					indicator.priceSource = PriceSource.Minimo;
				} else if (priceTypeCombo.getSelectedIndex() == 4) {
					indicator.priceSource = PriceSource.Medio;
				}
			}
			// periods
			indicator.setCount(Integer.parseInt(periodField.getText()));

			// method
			indicator.smoothingMethod = getSelectedMethod(sourceCombo);
			indicator.showMiddleBand = centerLineBox.isSelected();
			// Cleared first, so only an embedded panel with a visible checkbox can set the lock
			// again.
			indicator.setLocked(false);
			// The series index is read in every embedded panel, although the combo is added only
			// for variant 2.
			if (embedded) {
				indicator.setSourceIndex(seriesCombo.getSelectedIndex());
				if (useFirstRuleBox.isVisible()) {
					indicator.setLocked(useFirstRuleBox.isSelected());
				}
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

	@Override
	final void updateSelection() {
		if (indicator.variant == 2) {
			if (itemList.getSelectedIndex() >= 0) {
				// values turns the row into a color slot; with no row selected the button keeps
				// its current color.
				colorButton.setColor(indicator.getColor(values[itemList.getSelectedIndex()]));
			}
		} else {
			// Single-color variants always use slot 0.
			colorButton.setColor(indicator.getColor(0));
		}
	}

	@Override
	public final void actionPerformed(ActionEvent arg) {
		// Colors go straight into the indicator without passing through pushToSettings; events
		// from centerLineBox also arrive here but fall through, and its state is read in
		// pushToSettings.
		if (arg.getSource().equals(colorButton)) {
			if (indicator.variant == 2) {
				if (itemList.getSelectedIndex() >= 0) {
					indicator.putColor(values[itemList.getSelectedIndex()], colorButton.color, true);
				}
			} else {
				indicator.putColor(0, colorButton.color, true);
			}
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent arg) {
		if (arg.getSource().equals(itemList)) {
			updateSelection();
		}
	}
}
