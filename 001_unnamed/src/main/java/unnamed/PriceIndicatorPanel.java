/*
 * Edits a PeriodPrice indicator, which takes a source series chosen through IndicatorDialog, a
 * period type and a price value. The constructor builds the form and copies the indicator's values
 * into it. It also resolves the source series, creating it from sourceText when no series object
 * is set yet. Changes to the type or price combo, a picked color and a confirmed dialog are
 * written straight back. pushToSettings stores the source as its toString text, along with the
 * other selections, and notifies the change listener. Embedded panels show an item combo instead
 * of the color and line options.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

final class PriceIndicatorPanel extends IndicatorOptionsPanel implements ActionListener {

	private PeriodPrice indicator = null;
	/**
	 * Source series the panel shows and edits. It is replaced when the dialog is confirmed and
	 * handed to the indicator as text by pushToSettings.
	 */
	private ChartSeries selectedIndicator = null;
	private JTextField sourceField;
	private JButton chooseButton;
	private JComboBox typeCombo;
	private JComboBox priceCombo;
	private JComboBox itemCombo;
	private JCheckBox lastValueCheck;

	PriceIndicatorPanel(PeriodPrice indicator, boolean embedded) {
		this.indicator = indicator;
		settings = indicator;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel indicatorLabel = new JLabel("Indicador");
		JLabel typeLabel = new JLabel("Tipo");
		JLabel priceLabel = new JLabel("Valor");
		JLabel colorLabel = new JLabel("Cor");
		// The type combo follows typeNames order, because its selected index is stored directly as
		// periodIndex.
		String[] values = this.indicator.periodNames;

		// Read-only, so its text changes only through the chooser button.
		this.sourceField = new JTextField();
		this.sourceField.setEditable(false);

		this.chooseButton = new JButton("...");
		this.chooseButton.setToolTipText("Clique aqui para selecionar");
		this.chooseButton.addActionListener(this);

		this.typeCombo = new JComboBox();
		this.typeCombo.setMaximumRowCount(30);
		for (int index = 0; index < values.length; index++) {
			this.typeCombo.addItem(values[index]);
		}

		this.priceCombo = new JComboBox();
		this.priceCombo.setMaximumRowCount(20);
		fillPriceSourceBox(this.priceCombo);

		this.itemCombo = createBox(this.settings.getLabels());
		this.lastValueCheck = new JCheckBox("Último valor");
		this.lastValueCheck.setOpaque(false);
		// The picker reports to this panel's actionPerformed, which stores its color as slot 0. It
		// is created in both modes but added only when not embedded.
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		indicatorLabel.setBounds(10, 15, 216, 14);
		this.sourceField.setBounds(10, 30, 216, 20);
		this.chooseButton.setBounds(233, 29, 30, 22);
		typeLabel.setBounds(10, 60, 50, 14);
		this.typeCombo.setBounds(10, 75, 120, 20);
		priceLabel.setBounds(142, 60, 50, 14);
		this.priceCombo.setBounds(142, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		this.colorButton.setBounds(10, 120, 120, 21);
		this.lastValueCheck.setBounds(138, 122, 120, 17);

		this.add(indicatorLabel);
		this.add(this.sourceField);
		this.add(this.chooseButton);
		this.add(typeLabel);
		this.add(this.typeCombo);
		this.add(priceLabel);
		this.add(this.priceCombo);

		// Embedded panels put an item combo where the color row would be, and its index is saved
		// only in this mode.
		if (!this.embedded) {
			this.add(colorLabel);
			this.add(this.colorButton);
			this.layoutLineOptions(150);
		} else {
			JLabel itemLabel = new JLabel("Item (série)");
			itemLabel.setBounds(10, 105, 120, 14);
			this.itemCombo.setBounds(10, 120, 120, 20);
			this.add(itemLabel);
			this.add(this.itemCombo);
			if (this.indicator.getSourceIndex() == 0) {
				this.indicator.setSourceIndex(0);
			}
		}
		this.add(this.lastValueCheck);

		String sourceName = this.indicator.getSourceLabel();
		if ((sourceName == null) || (sourceName.length() <= 0)) {
			this.sourceField.setText("Preço");
		} else {
			this.sourceField.setText(sourceName);
		}
		this.typeCombo.setSelectedIndex(this.indicator.periodIndex);
		this.lastValueCheck.setSelected(this.indicator.flag);
		if (this.indicator.priceField == PriceSource.Fechamento) {
			this.priceCombo.setSelectedIndex(0);
		} else if (this.indicator.priceField == PriceSource.Abertura) {
			this.priceCombo.setSelectedIndex(1);
		} else if (this.indicator.priceField == PriceSource.Maximo) {
			this.priceCombo.setSelectedIndex(2);
		} else if (this.indicator.priceField == PriceSource.Minimo) {
			this.priceCombo.setSelectedIndex(3);
		} else if (this.indicator.priceField == PriceSource.Medio) {
			this.priceCombo.setSelectedIndex(4);
		}
		selectIndex(this.itemCombo, this.indicator.getSourceIndex());

		// An existing sourceIndicator wins; otherwise a non-empty sourceText is turned into one by
		// MovingAverages.createSeries and kept on the indicator. The panel then holds the result
		// of newInstance rather than the indicator's own object.
		this.selectedIndicator = this.indicator.sourceIndicator;
		if ((this.indicator.sourceText != null)
				&& (this.indicator.sourceText.length() > 0)) {
			if (this.selectedIndicator == null) {
				this.indicator.sourceIndicator = MovingAverages.createSeries(this.indicator.sourceText);
			}
			this.selectedIndicator = this.indicator.sourceIndicator;
		}
		if (this.selectedIndicator != null) {
			this.selectedIndicator = this.selectedIndicator.newInstance();
		}
		this.updateSelection();
		// Listeners are attached only after the initial setSelectedIndex calls. A JComboBox fires
		// action events when its selection changes, which would otherwise run pushToSettings while
		// the panel is still being filled.
		this.typeCombo.addActionListener(this);
		this.priceCombo.addActionListener(this);
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final boolean isInputValid() {
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			// No chosen series is stored as the empty string.
			if (selectedIndicator != null) {
				indicator.setSource(selectedIndicator.toString());
			} else {
				indicator.setSource("");
			}
			indicator.periodIndex = typeCombo.getSelectedIndex();
			indicator.flag = lastValueCheck.isSelected();
			// Same index order as the constructor; an index outside 0 to 4 keeps the old
			// priceField.
			if (priceCombo.getSelectedIndex() == 0) {
				indicator.priceField = PriceSource.Fechamento;
			} else if (priceCombo.getSelectedIndex() == 1) {
				indicator.priceField = PriceSource.Abertura;
			} else if (priceCombo.getSelectedIndex() == 2) {
				indicator.priceField = PriceSource.Maximo;
			} else if (priceCombo.getSelectedIndex() == 3) {
				indicator.priceField = PriceSource.Minimo;
			} else if (priceCombo.getSelectedIndex() == 4) {
				indicator.priceField = PriceSource.Medio;
			}
			if (embedded) {
				indicator.setSourceIndex(itemCombo.getSelectedIndex());
			}
			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	@Override
	final void updateSelection() {
		colorButton.setColor(indicator.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// A picked color goes straight to the indicator without a change event, while type and
		// price changes save everything at once.
		if (event.getSource().equals(colorButton)) {
			indicator.putColor(0, colorButton.color, true);
			return;
		}
		if (event.getSource().equals(typeCombo)) {
			pushToSettings();
			return;
		}
		if (event.getSource().equals(priceCombo)) {
			pushToSettings();
			return;
		}
		if (event.getSource().equals(chooseButton)) {
			// The dialog starts from the current selection, and its result is read right after
			// setVisible returns. On confirm, the field shows the display name, or the built title
			// if that name is null or empty, or nothing when no series came back. pushToSettings
			// then stores it. On cancel nothing changes.
			IndicatorDialog indicatorDialog = new IndicatorDialog(
					SwingUtilities.windowForComponent(owner), selectedIndicator);
			indicatorDialog.setVisible(true);
			if (indicatorDialog.confirmed) {
				selectedIndicator = indicatorDialog.indicator;
				String sourceText = "";
				if (selectedIndicator != null) {
					sourceText = selectedIndicator.getDisplayName();
					if (sourceText == null || sourceText.length() == 0) {
						sourceText = selectedIndicator.buildTitle();
					}
				}
				sourceField.setText(sourceText);
				pushToSettings();
			}
		}
	}
}
