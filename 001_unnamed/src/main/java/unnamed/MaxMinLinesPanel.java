/*
 * Builds the options form for an indicator that has separate max and min period counts, a shift,
 * two percentages and one color per line, and moves values between that form and a
 * MinimaxIndicator. The constructor places controls at fixed positions, fills them from the
 * indicator and selects the first line, which through valueChanged loads that line's color into
 * the picker. isInputValid checks the text before pushToSettings parses it back into the indicator
 * and notifies the change listener. When embedded, the color controls are left out and a
 * series-item combo is shown instead, and only then are the source index and lock written back.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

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

final class MaxMinLinesPanel extends IndicatorOptionsPanel
		implements ActionListener, ListSelectionListener
{
	/**
	 * Two-entry list whose selected index, 0 for the max line and 1 for the min line as ordered in
	 * listItems, picks which color the picker shows and edits.
	 */
	private JList					lineList;
	private JTextField				maxPeriodsField;
	private JTextField				minPeriodsField;
	private JTextField				offsetField;
	private JTextField				discountField;
	private JTextField				distanceField;

	/**
	 * Offers the inherited settings' labels; its selected index becomes the rule's source index,
	 * and it is added to the panel only when embedded.
	 */
	private JComboBox				seriesItemCombo;
	private JCheckBox				useFirstRuleCheck;
	private MinimaxIndicator		rule = null;
	/**
	 * Position in this array is the color index passed to getColor and putColor, so the order must
	 * match the indicator's lines.
	 */
	private String[]				listItems = {"Linha Max", "Linha Min"};

	MaxMinLinesPanel(MinimaxIndicator rule, boolean embedded)
	{
		this.rule = rule;
		// The inherited settings field must point at the same indicator before createBox reads its
		// labels further down.
		settings = rule;
		this.embedded = embedded;

		JLabel maxPeriodsLabel;
		JLabel minPeriodsLabel;
		JLabel offsetLabel;
		JLabel discountLabel;
		JLabel distanceLabel;
		JLabel colorLabel;
		JScrollPane listScroll;
		DefaultListModel listModel;

		// Null layout: every control is placed with explicit setBounds coordinates inside a 280 by
		// 300 area.
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		maxPeriodsLabel = new JLabel("Períodos (Max)");
		minPeriodsLabel = new JLabel("Períodos (Min)");
		offsetLabel = new JLabel("Deslocamento");
		discountLabel = new JLabel("Desconto (%)");
		distanceLabel = new JLabel("Afastamento (%)");
		colorLabel = new JLabel("Cores");

		this.minPeriodsField = new JTextField();
		this.maxPeriodsField = new JTextField();
		this.offsetField = new JTextField();
		this.discountField = new JTextField();
		this.distanceField = new JTextField();

		this.maxPeriodsField
				.addKeyListener(new TextInputFilter(3, false));
		this.minPeriodsField
				.addKeyListener(new TextInputFilter(3, false));
		this.offsetField
				.addKeyListener(new TextInputFilter(3, false, true));
		this.discountField.addKeyListener(new TextInputFilter(5, true, true));
		this.distanceField.addKeyListener(new TextInputFilter(5, true));
		// The panel also listens to keys on the three integer fields; keyReleased uses this to
		// copy max into min.
		this.maxPeriodsField.addKeyListener(this);
		this.minPeriodsField.addKeyListener(this);
		this.offsetField.addKeyListener(this);

		this.seriesItemCombo = createBox(this.settings.getLabels());
		this.useFirstRuleCheck = new JCheckBox(
				"Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.lineList = new JList();

		this.lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.lineList.setModel(new DefaultListModel());
		// The list is sized only so the scroll pane below can copy its 120 by 34 width and height.
		this.lineList.setBounds(0, 0, 120, 34);
		// Registered before setSelectedIndex(0) at the end of the constructor, so that initial
		// selection fires valueChanged and loads the first line's color.
		this.lineList.addListSelectionListener(this);

		listModel = (DefaultListModel) this.lineList.getModel();

		for (int i = 0; i < this.listItems.length; i++)
			listModel.addElement(this.listItems[i]);

		listScroll = new JScrollPane(this.lineList);

		// Starts white; updateSelection loads the real color once the list has a selection.
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		maxPeriodsLabel.setBounds(10, 15, 120, 14);
		this.maxPeriodsField.setBounds(10, 30, 120, 20);
		minPeriodsLabel.setBounds(142, 15, 120, 14);
		this.minPeriodsField.setBounds(142, 30, 120, 20);
		offsetLabel.setBounds(10, 60, 120, 14);
		this.offsetField.setBounds(10, 75, 120, 20);
		discountLabel.setBounds(142, 60, 120, 14);
		this.discountField.setBounds(142, 75, 120, 20);
		distanceLabel.setBounds(10, 105, 120, 14);
		this.distanceField.setBounds(10, 120, 120, 20);
		colorLabel.setBounds(10, 150, 100, 14);
		listScroll.setBounds(10, 165, this.lineList.getWidth(), this.lineList
				.getHeight());
		this.colorButton.setBounds(142, 165, 120, 21);
		this.useFirstRuleCheck.setBounds(6, 152, 250, 17);

		this.add(maxPeriodsLabel);
		this.add(this.maxPeriodsField);
		this.add(minPeriodsLabel);
		this.add(this.minPeriodsField);
		this.add(offsetLabel);
		this.add(this.offsetField);
		this.add(discountLabel);
		this.add(this.discountField);
		this.add(distanceLabel);
		this.add(this.distanceField);

		// Color controls exist only in the standalone form; the embedded form uses the right
		// column at row 105 for the series item instead.
		if (!this.embedded)
		{
			this.add(colorLabel);
			this.add(listScroll);
			this.add(this.colorButton);
			this.layoutLineOptions(210);
		}
		else
		{
			JLabel itemLabel = new JLabel("Item (série)");

			itemLabel.setBounds(142, 105, 120, 14);
			this.seriesItemCombo.setBounds(142, 120, 120, 20);
			this.add(itemLabel);
			this.add(this.seriesItemCombo);

			if (this.rule.getSourceIndex() == 0)
				this.rule.setSourceIndex(0);
		}

		this.add(this.useFirstRuleCheck);

		this.maxPeriodsField.setText(Integer.toString(this.rule.maxPeriod));
		this.minPeriodsField.setText(Integer.toString(this.rule.minPeriod));
		this.offsetField.setText(Integer.toString(this.rule.shift));
		// Percentages show two decimals, e.g. 2.5 becomes 2.50, or 2,50 under a comma-decimal
		// default locale, which is why parsing later swaps commas for dots.
		this.discountField.setText(String.format("%1.2f", this.rule.smoothing));
		this.distanceField.setText(String.format("%1.2f", this.rule.bandPercent));
		this.selectIndex(this.seriesItemCombo, this.rule.getSourceIndex());
		this.useFirstRuleCheck.setSelected(this.rule.isLocked());
		this.lineList.setSelectedIndex(0);

		if (!this.embedded)
			this.useFirstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings()
	{
		return rule;
	}

	@Override
	final boolean isInputValid()
	{
		// Checks run top to bottom and stop at the first failure, so only the earliest bad field
		// is reported.
		if (!requireField(maxPeriodsField, "número de períodos (Max)"))
			return false;

		if (!requireField(minPeriodsField, "número de períodos (Min)"))
			return false;

		if (!validateField(offsetField, "deslocamento", "", Integer.MIN_VALUE))
			return false;

		if (!validateField(discountField, "percentual de desconto", "",
				Integer.MIN_VALUE))
			return false;

		if (!validateField(distanceField, "percentual de afastamento", "",
				Integer.MIN_VALUE))
			return false;

		// Parses the percentage after swapping the decimal comma, e.g. "1,75" becomes 1.75; on
		// failure msg and textField record the error and the field.
		try
		{
			Float.parseFloat(discountField.getText().replace(",", "."));
		}
		catch (Exception exc)
		{
			msg = "O percentual de desconto é inválido.";
			textField = discountField;
			
			return false;
		}

		try
		{
			Float.parseFloat(distanceField.getText().replace(",", "."));
		}
		catch (Exception exc)
		{
			msg = "O percentual de afastamento é inválido.";
			textField = distanceField;
			
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings()
	{
		try
		{
			// If any parse throws, the catch returns silently: fields assigned before the failure
			// keep their new values and the change listener is not called.
			super.pushToSettings();

			rule.maxPeriod = Integer.parseInt(maxPeriodsField.getText());
			rule.minPeriod = Integer.parseInt(minPeriodsField.getText());
			rule.shift = Integer.parseInt(offsetField.getText());
			rule.smoothing = Float.parseFloat(discountField.getText().replace(
					",", "."));
			rule.bandPercent = Float
					.parseFloat(distanceField.getText().replace(",", "."));

			if (embedded)
			{
				// Only embedded panels show the combo, so the source index is written back only in
				// that case.
				rule.setSourceIndex(seriesItemCombo.getSelectedIndex());

				if (useFirstRuleCheck.isVisible() == true)
					rule.setLocked(useFirstRuleCheck.isSelected());
			}

			if (changeListener == null)
				return;

			// Fired with the indicator as its source after all values are stored.
			changeListener.stateChanged(new ChangeEvent(rule));
		}
		catch (Exception exc)
		{
			return;
		}
	}

	@Override
	final void updateSelection()
	{
		this.colorButton.setColor(rule.getColor(lineList.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (!e.getSource().equals(colorButton))
			return;

		// Stores the picked color for the selected list entry, 0 for max or 1 for min.
		rule.putColor(lineList.getSelectedIndex(), colorButton.color, true);
	}

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (!e.getSource().equals(lineList))
			return;

		updateSelection();
	}

	/**
	 * The copy runs before the inherited handler; a min value typed afterwards stays until the max
	 * field is typed into again, e.g. typing 20 in max sets min to 20, which can then be changed
	 * to 10.
	 */
	@Override
	public final void keyReleased(KeyEvent e)
	{
		// Typing the max periods also copies the value into the min periods
		if (e.getSource().equals(maxPeriodsField) == true)
			minPeriodsField.setText(maxPeriodsField.getText());

		super.keyReleased(e);
	}
}
