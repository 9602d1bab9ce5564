/*
 * Edits an Envelope's settings: moving average type, period count, percent variation, price source
 * and one color per line (upper, center, lower). The constructor fills the widgets from the
 * indicator, isInputValid checks them, and pushToSettings writes them back and notifies the change
 * listener. A single color picker serves all three lines, and the list selection decides which
 * line's color updateSelection loads and actionPerformed stores. The price combo and its label are
 * shown only while the shown flag, set through setDirty, is true. notifyChange rebuilds the
 * combo's items from another series and sets updating, so that a push during the rebuild leaves
 * the stored current index alone.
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

final class MovingAveragePanel8 extends IndicatorOptionsPanel implements SettingsPanelHost,
		ActionListener, ListSelectionListener {
	private JLabel valueLabel;
	private JList lineList;
	private JComboBox sourceCombo;
	private JComboBox priceCombo;
	private JComboBox seriesCombo;
	private JTextField periodsField;
	private JTextField variationField;
	private JCheckBox centerLineCheck;
	private JCheckBox firstRuleCheck;
	private Envelope indicator;
	/**
	 * Backs isDirty and controls whether the price combo and its label are visible.
	 */
	private boolean shown;
	/**
	 * True only inside notifyChange. While it is set, pushToSettings skips setCurrentIndex,
	 * because the combo selection then reflects the rebuild rather than a choice made in the
	 * panel.
	 */
	private boolean updating;
	private String[] lineNames;

	MovingAveragePanel8(final Envelope settings, final boolean embedded) {
		super();
		this.indicator = null;
		this.shown = false;
		this.updating = false;
		// Fixed order of the list rows. A row's index is the line index passed to getColor and
		// putColor.
		this.lineNames = new String[] { "Linha superior", "Linha central", "Linha inferior" };
		this.indicator = settings;
		super.settings = settings;
		super.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		final JLabel label = new JLabel("Tipo da m\u00E9dia m\u00F3vel");
		final JLabel label2 = new JLabel("Per\u00EDodos");
		final JLabel label3 = new JLabel("Varia\u00E7\u00E3o (%)");
		final JLabel label4 = new JLabel("Cores");
		this.valueLabel = new JLabel("Valor");
		this.sourceCombo = createMovingAverageBox();
		this.seriesCombo = createBox(this.indicator.getLabels());
		this.priceCombo = new JComboBox();
		this.priceCombo.setMaximumRowCount(20);
		this.priceCombo.addItem("Fechamento");
		this.priceCombo.addItem("Abertura");
		this.priceCombo.addItem("M\u00E1ximo");
		this.priceCombo.addItem("M\u00EDnimo");
		this.priceCombo.addItem("M\u00E9dio");
		this.periodsField = new JTextField();
		this.variationField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		// The variation value is a decimal; it is parsed later, after any comma is replaced with a
		// dot.
		this.variationField.addKeyListener(new TextInputFilter(5, true));
		this.periodsField.addKeyListener(this);
		this.variationField.addKeyListener(this);
		this.centerLineCheck = new JCheckBox("Exibir linha central");
		this.centerLineCheck.setOpaque(false);
		this.centerLineCheck.addActionListener(this);
		this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleCheck.setOpaque(false);
		this.firstRuleCheck.setVisible(false);
		this.lineList = new JList();
		// Single selection, so the selected index always names one line, or -1 when none
		// is selected.
		this.lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.lineList.setModel(new DefaultListModel());
		// The list's own bounds only supply the size used for the scroll pane below.
		this.lineList.setBounds(0, 0, 120, 50);
		this.lineList.addListSelectionListener(this);
		final DefaultListModel model = (DefaultListModel) this.lineList.getModel();
		for (int i = 0; i < this.lineNames.length; ++i)
			model.addElement(this.lineNames[i]);

		final JScrollPane scrollPane = new JScrollPane(this.lineList);
		// This panel is the picker's listener, so color changes come back to actionPerformed.
		this.colorButton = new ColorPickerPanel(this.owner, Color.WHITE, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		label.setBounds(10, 15, 120, 14);
		this.sourceCombo.setBounds(10, 30, 120, 20);
		this.valueLabel.setBounds(142, 15, 50, 14);
		this.priceCombo.setBounds(142, 30, 120, 20);
		label2.setBounds(10, 60, 100, 14);
		this.periodsField.setBounds(10, 75, 120, 21);
		label3.setBounds(142, 60, 100, 14);
		this.variationField.setBounds(142, 75, 120, 21);
		label4.setBounds(10, 105, 100, 14);
		scrollPane.setBounds(10, 120, this.lineList.getWidth(), this.lineList.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);
		this.centerLineCheck.setBounds(6, 226, 120, 17);
		this.firstRuleCheck.setBounds(6, 152, 250, 17);
		this.add(label);
		this.add(this.sourceCombo);
		this.add(this.valueLabel);
		this.add(this.priceCombo);
		this.add(label2);
		this.add(this.periodsField);
		this.add(label3);
		this.add(this.variationField);
		// The standalone layout shows the color controls, the line options at y 180 and the center
		// line checkbox. The embedded layout puts the series combo in their place.
		if (!this.embedded) {
			this.add(label4);
			this.add(scrollPane);
			this.add(this.colorButton);
			this.layoutLineOptions(180);
			this.add(this.centerLineCheck);
		} else {
			final JLabel seriesLabel = new JLabel("Item (s\u00E9rie)");
			seriesLabel.setBounds(10, 105, 120, 14);
			this.seriesCombo.setBounds(10, 120, 120, 20);
			this.add(seriesLabel);
			this.add(this.seriesCombo);
			if (this.indicator.getSourceIndex() == 0)
				this.indicator.setSourceIndex(0);
		}
		this.add(this.firstRuleCheck);

		selectMethod(this.sourceCombo, this.indicator.averageType);
		selectIndex(this.seriesCombo, this.indicator.getSourceIndex());

		// PriceSource maps to combo rows 0 to 4 in the order the items were added, and
		// pushToSettings uses the same mapping in reverse.
		if (this.indicator.priceSource == PriceSource.Fechamento) {
			this.priceCombo.setSelectedIndex(0);
		} else if (this.indicator.priceSource == PriceSource.Abertura) {
			this.priceCombo.setSelectedIndex(1);
		} else if (this.indicator.priceSource == PriceSource.Maximo) {
			this.priceCombo.setSelectedIndex(2);
		} else if (this.indicator.priceSource == PriceSource.Minimo) {
			this.priceCombo.setSelectedIndex(3);
		} else if (this.indicator.priceSource == PriceSource.Medio) {
			this.priceCombo.setSelectedIndex(4);
		}
		this.periodsField.setText(Integer.toString(this.indicator.getCount()));
		// Formats with two decimals in the default locale, which may use a comma. Both readers
		// replace a comma with a dot before parsing, so 2,50 is read as 2.5.
		this.variationField.setText(String.format("%1.2f", this.indicator.envelopePercent));
		this.centerLineCheck.setSelected(this.indicator.showMiddleLine);
		this.firstRuleCheck.setSelected(this.indicator.isLocked());
		// Selecting row 0 fires valueChanged, which loads the upper line's color into the picker.
		this.lineList.setSelectedIndex(0);
		// Applies the current shown flag, which is false at this point, so the price combo starts
		// hidden.
		this.updateVisibility();
		if (!this.embedded)
			this.firstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	public final boolean isDirty() {
		return this.shown;
	}

	@Override
	public final void notifyChange(final boolean b, final ChartSeries chartSeries) {
		try {
			this.updating = true;
			// The inherited helper refills the combo first. For a non-price series, items are then
			// appended: one Ind.[label] entry per label (labels K and D give Ind.[K] and Ind.[D]),
			// or the series title when it has no labels.
			fillPriceSourceBox(this.priceCombo);
			if (chartSeries != null && !(chartSeries instanceof PriceSeries)) {
				final String mainTitle = chartSeries.getDisplayName();
				final String[] labels = chartSeries.getLabels();
				// A null or empty display name falls back to buildTitle.
				final String s = (mainTitle == null || mainTitle.length() == 0) ? chartSeries.buildTitle()
						: mainTitle;
				if (labels != null)
					for (int i = 0; i < labels.length; ++i)
						this.priceCombo.addItem(String.format("Ind.[%s]", labels[i]));
				else
					this.priceCombo.addItem(s);
			}
			// setDirty(false) also resets the combo to row 0 and priceSource to Fechamento.
			this.setDirty(b);
			// Restores the stored current index only when it is a valid row of the rebuilt combo,
			// such as 6 with seven items. Otherwise the selection is left as it is.
			if (this.embedded
					&& this.indicator.getCurrentIndex() >= 0 && this.indicator.getCurrentIndex() < this.priceCombo.getItemCount())
				this.priceCombo.setSelectedIndex(this.indicator.getCurrentIndex());
		} finally {
			this.updating = false;
		}
	}

	@Override
	public final void setDirty(final boolean shown) {
		this.shown = shown;
		// Hiding the price choice forces the closing price, so a hidden combo never leaves another
		// source in effect.
		if (!this.shown) {
			this.priceCombo.setSelectedIndex(0);
			this.indicator.priceSource = PriceSource.Fechamento;
		}
		this.updateVisibility();
	}

	private void updateVisibility() {
		this.priceCombo.setVisible(this.shown);
		this.valueLabel.setVisible(this.shown);
	}

	@Override
	final boolean isInputValid() {
		// The periods field must be filled, and then the variation field must pass validateField.
		// A final parse accepts a comma as the decimal separator and sets msg and textField if the
		// text is still not a number.
		if (!this.requireField(this.periodsField, "n\u00FAmero de per\u00EDodos"))
			return false;
		if (!this.validateField(this.variationField, "percentual de varia\u00E7\u00E3o", "", 0))
			return false;
		try {
			Float.parseFloat(this.variationField.getText().replace(",", "."));
			return true;
		} catch (Exception ex) {
			this.msg = "O percentual de varia\u00E7\u00E3o \u00E9 inv\u00E1lido.";
			this.textField = this.variationField;
			return false;
		}
	}

	@Override
	final void pushToSettings() {
		// Any exception, such as a bad number, ends the push silently: earlier assignments stay
		// applied and the listener is not called.
		try {
			super.pushToSettings();
			// Rows 0 to 4 select a PriceSource. A higher row, from the indicator items appended by
			// notifyChange, leaves priceSource unchanged and is kept only through setCurrentIndex
			// in embedded mode.
			if (this.priceCombo.getSelectedIndex() == 0) {
				this.indicator.priceSource = PriceSource.Fechamento;
			} else if (this.priceCombo.getSelectedIndex() == 1) {
				this.indicator.priceSource = PriceSource.Abertura;
			} else if (this.priceCombo.getSelectedIndex() == 2) {
				this.indicator.priceSource = PriceSource.Maximo;
			} else if (this.priceCombo.getSelectedIndex() == 3) {
				this.indicator.priceSource = PriceSource.Minimo;
			} else if (this.priceCombo.getSelectedIndex() == 4) {
				this.indicator.priceSource = PriceSource.Medio;
			}
			this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
			this.indicator.averageType = getSelectedMethod(this.sourceCombo);
			this.indicator.envelopePercent = Float.parseFloat(this.variationField.getText()
					.replace(",", "."));
			this.indicator.showMiddleLine = this.centerLineCheck.isSelected();
			// The lock is cleared on every push. It is set again only from a visible first-rule
			// checkbox in embedded mode.
			this.indicator.setLocked(false);
			if (this.embedded) {
				this.indicator.setSourceIndex(this.seriesCombo.getSelectedIndex());
				if (!this.updating)
					this.indicator.setCurrentIndex(this.priceCombo.getSelectedIndex());
				if (this.firstRuleCheck.isVisible())
					this.indicator.setLocked(this.firstRuleCheck.isSelected());
			}
			if (super.changeListener == null)
				return;
			final ChangeEvent changeEvent = new ChangeEvent(this.indicator);
			super.changeListener.stateChanged(changeEvent);
		} catch (final Exception exception) {
		}
	}

	@Override
	final void updateSelection() {
		// Loads the color of the selected line; with single selection the index is 0, 1 or 2 once
		// a row is selected.
		this.colorButton.setColor(this.indicator.getColor(this.lineList.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		// The picker stores its color under the selected line, while the center line checkbox
		// pushes all the settings at once.
		if (actionEvent.getSource().equals(this.colorButton))
			this.indicator.putColor(this.lineList.getSelectedIndex(), this.colorButton.color, true);
		else if (actionEvent.getSource().equals(this.centerLineCheck))
			this.pushToSettings();
	}

	@Override
	public final void valueChanged(final ListSelectionEvent listSelectionEvent) {
		// Only the line list triggers a color refresh.
		if (listSelectionEvent.getSource().equals(this.lineList))
			this.updateSelection();
	}
}
