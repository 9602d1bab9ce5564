/*
 * Edits a SupportResistance indicator: the number of supports and resistances, a percentage
 * margin, a display position, and one color per level. The constructor places absolute-positioned
 * controls. When not embedded it adds the display combo, a Suporte/Resistência list with a color
 * picker, and line options; when embedded it adds a series combo instead. Fields are filled from
 * the indicator, checked by isInputValid, and written back by pushToSettings, which fires
 * changeListener. Choosing a level shows its color, and picking a color stores it at that level's
 * index. Key releases in the count fields push settings at once and rebuild the series combo.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.event.ListSelectionListener;

final class SupportLevelPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private javax.swing.JList levelList;
	private javax.swing.JTextField supportCountField;
	private javax.swing.JTextField resistanceCountField;
	private javax.swing.JTextField marginField;
	private javax.swing.JComboBox displayCombo;
	private javax.swing.JCheckBox firstRuleIndicatorCheck;

	private javax.swing.JComboBox seriesCombo;
	private javax.swing.JLabel seriesLabel;

	private SupportResistance supportResistance = null;
	/**
	 * The array order sets the list index, which is also the color index: 0 for support, 1 for
	 * resistance.
	 */
	private String[] levelNames = { "Suporte", "Resistência" };

	SupportLevelPanel(SupportResistance indicator, boolean embed) {
		this.supportResistance = indicator;
		this.settings = supportResistance;
		this.embedded = embed;

		setLayout(null);
		this.setOpaque(false);

		this.setBounds(7, 7, 280, 300);

		final javax.swing.JLabel supportCountLabel = new javax.swing.JLabel("Nº de Suportes");
		final javax.swing.JLabel resistanceCountLabel = new javax.swing.JLabel("Nº de Resistências");
		final javax.swing.JLabel marginLabel = new javax.swing.JLabel("Margem (%)");
		final javax.swing.JLabel valueLabel = new javax.swing.JLabel("Valor");
		final javax.swing.JLabel colorLabel = new javax.swing.JLabel("Cores");

		supportCountField = new javax.swing.JTextField();
		resistanceCountField = new javax.swing.JTextField();
		marginField = new javax.swing.JTextField();
		supportCountField.addKeyListener(new TextInputFilter(2, false));
		resistanceCountField.addKeyListener(new TextInputFilter(2, false));
		marginField.addKeyListener(new TextInputFilter(5, true, false));

		// The series combo is created in both modes but added to the panel only when embedded.
		seriesCombo = createBox(settings.getLabels());

		displayCombo = new javax.swing.JComboBox();
		displayCombo.addItem("Exibir à esquerda");
		displayCombo.addItem("Exibir à direita");
		displayCombo.addItem("Exibir na escala");
		displayCombo.addItem("Não exibir");

		this.firstRuleIndicatorCheck = new javax.swing.JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleIndicatorCheck.setOpaque(false);
		this.firstRuleIndicatorCheck.setVisible(false);

		levelList = new javax.swing.JList();
		levelList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		levelList.setModel(new javax.swing.DefaultListModel());
		// These bounds are used only to size the scroll pane below, which lays out the list
		// itself.
		levelList.setBounds(0, 0, 120, 34);
		levelList.addListSelectionListener(this);

		javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) levelList.getModel();

		for (int i = 0; i < levelNames.length; i++)
			model.addElement(levelNames[i]);

		javax.swing.JScrollPane pane = new javax.swing.JScrollPane(levelList);

		this.colorButton = new ColorPickerPanel(this.owner, java.awt.Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		supportCountLabel.setBounds(10, 15, 120, 14);
		supportCountField.setBounds(10, 30, 120, 20);
		resistanceCountLabel.setBounds(142, 15, 120, 14);
		resistanceCountField.setBounds(142, 30, 120, 20);
		marginLabel.setBounds(10, 60, 120, 14);
		marginField.setBounds(10, 75, 120, 20);
		valueLabel.setBounds(142, 60, 120, 14);
		displayCombo.setBounds(142, 75, 120, 20);
		this.firstRuleIndicatorCheck.setBounds(6, 107, 250, 17);
		colorLabel.setBounds(10, 105, 100, 14);
		pane.setBounds(10, 120, levelList.getWidth(), levelList.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);

		this.add(supportCountLabel);
		this.add(supportCountField);
		this.add(resistanceCountLabel);
		this.add(resistanceCountField);
		this.add(marginLabel);
		this.add(marginField);

		if (!embedded) {
			this.add(valueLabel);
			this.add(displayCombo);
			this.add(colorLabel);
			this.add(pane);
			this.add(this.colorButton);
			layoutLineOptions(165);
		} else {
			seriesLabel = new javax.swing.JLabel("Item (série)");
			seriesLabel.setBounds(142, 60, 120, 14);
			seriesCombo.setBounds(142, 75, 120, 20);
			this.add(seriesLabel);
			this.add(seriesCombo);

			if (supportResistance.getSourceIndex() == 0)
				supportResistance.setSourceIndex(0);
		}

		this.add(firstRuleIndicatorCheck);

		supportCountField.setText(Integer.toString(supportResistance.supportCount));
		resistanceCountField.setText(Integer.toString(supportResistance.resistanceCount));
		marginField.setText(String.format("%1.2f", supportResistance.tolerance));
		// displayMode picks the combo entry as follows: 0 is "Não exibir", 1 is the scale, 2 is
		// left, 3 is right. Any other mode leaves the first entry (left) selected, which
		// pushToSettings turns into mode 2.
		firstRuleIndicatorCheck.setSelected(supportResistance.isLocked());

		// display mode to combo entry
		if (supportResistance.displayMode == 0)
			displayCombo.setSelectedIndex(3);
		else if (supportResistance.displayMode == 1)
			displayCombo.setSelectedIndex(2);
		else if (supportResistance.displayMode == 2)
			displayCombo.setSelectedIndex(0);
		else if (supportResistance.displayMode == 3)
			displayCombo.setSelectedIndex(1);

		selectIndex(seriesCombo, supportResistance.getSourceIndex());

		// The selection listener is already attached, so this shows the support color on the color
		// button.
		levelList.setSelectedIndex(0);
		// Only the two count fields get the panel's key handling; the margin field does not.
		supportCountField.addKeyListener(this);
		resistanceCountField.addKeyListener(this);

		if (!embedded)
			firstRuleIndicatorCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return this.supportResistance;
	}

	@Override
	final boolean isInputValid() {
		if (!this.validateField(supportCountField, "número de suportes", "o", 0))
			return false;

		if (!this.validateField(resistanceCountField, "número de resistências", "o", 0))
			return false;

		if (!this.validateField(marginField, "margem", "a", 0))
			return false;

		// The margin is parsed here with a comma accepted as the decimal separator; the counts are
		// parsed only in pushToSettings.
		try {
			Float.parseFloat(marginField.getText().replace(',', '.'));
		} catch (Exception ex) {
			msg = "A margem é inválida.";
			textField = marginField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			// A count that is not an integer throws here, so the later fields are not written and
			// no change event fires.
			this.supportResistance.supportCount = Integer.parseInt(supportCountField.getText());
			this.supportResistance.resistanceCount = Integer.parseInt(resistanceCountField.getText());
			this.supportResistance.tolerance = Float.parseFloat(marginField.getText().replace(",", "."));

			// combo entry to display mode
			if (displayCombo.getSelectedIndex() == 3)
				this.supportResistance.displayMode = 0;
			else if (displayCombo.getSelectedIndex() == 2)
				this.supportResistance.displayMode = 1;
			else if (displayCombo.getSelectedIndex() == 0)
				this.supportResistance.displayMode = 2;
			else if (displayCombo.getSelectedIndex() == 1)
				this.supportResistance.displayMode = 3;

			// The lock is reset first and is set from the check box only in embedded mode when
			// both the combo and the box are visible.
			this.supportResistance.setLocked(false);

			if (this.embedded && seriesCombo.isVisible()) {
				this.supportResistance.setSourceIndex(seriesCombo.getSelectedIndex());

				if (firstRuleIndicatorCheck.isVisible())
					this.supportResistance.setLocked(this.firstRuleIndicatorCheck.isSelected());
			}

			if (this.changeListener == null)
				return;

			this.changeListener.stateChanged(new javax.swing.event.ChangeEvent(supportResistance));
		} catch (Exception ex) {
			return;
		}
	}

	@Override
	final void updateSelection() {
		// Shows the stored color of the selected level: index 0 for support, 1 for resistance.
		this.colorButton.setColor(this.supportResistance.getColor(levelList.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource().equals(this.colorButton))
			supportResistance.putColor(levelList.getSelectedIndex(), this.colorButton.color, true);
	}

	@Override
	public final void valueChanged(javax.swing.event.ListSelectionEvent ev) {
		if (ev.getSource().equals(this.levelList))
			updateSelection();
	}

	@Override
	public final void keyReleased(KeyEvent ev) {
		try {
			// Does nothing without a visible series combo; invalid input is also ignored rather
			// than reported.
			if (this.seriesCombo == null || !seriesCombo.isVisible())
				return;

			if (!this.isInputValid())
				return;

			this.pushToSettings();
			// The combo is refilled from the indicator's labels after the new settings have been
			// pushed, then reselects the source index.
			seriesCombo.removeAllItems();

			String[] labels = this.settings.getLabels();

			if (labels != null && labels.length > 0)
				for (int i = 0; i < labels.length; i++)
					seriesCombo.addItem(labels[i]);

			// If the index falls outside the rebuilt list, JComboBox throws
			// IllegalArgumentException and the catch absorbs it.
			seriesCombo.setSelectedIndex(this.supportResistance.getSourceIndex());
		} catch (Exception ex) {
			return;
		}
	}
}
