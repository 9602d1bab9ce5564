/*
 * Builds the options form for a MomentumIndicator that has one period count and one color.
 * pushToSettings writes the period and lock back after the inherited settings and notifies the
 * change listener. With no line list, updateSelection always reads color index 0 and
 * actionPerformed always writes it. Embedded panels show only the period field, with the lock
 * check box added but starting hidden.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class SinglePeriodPanel extends IndicatorOptionsPanel
		implements ActionListener
{
	private JTextField				periodsField;
	private JCheckBox				useFirstRuleCheck;
	private MomentumIndicator		rule = null;

	SinglePeriodPanel(MomentumIndicator rule, boolean embedded)
	{
		this.rule = rule;
		settings = rule;
		this.embedded = embedded;

		JLabel periodsLabel;
		JLabel colorLabel;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		periodsLabel = new JLabel("Períodos");
		colorLabel = new JLabel("Cor");
		this.periodsField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.periodsField.addKeyListener(this);
		this.useFirstRuleCheck = new JCheckBox(
				"Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		colorLabel.setBounds(10, 60, 100, 14);
		this.colorButton.setBounds(10, 75, 120, 21);
		// Shares the color row's position; the check box is added in both modes but starts hidden.
		this.useFirstRuleCheck.setBounds(6, 62, 250, 17);

		this.add(periodsLabel);
		this.add(this.periodsField);

		if (!this.embedded)
		{
			this.add(colorLabel);
			this.add(this.colorButton);
			this.layoutLineOptions(105);
		}

		this.add(this.useFirstRuleCheck);

		this.periodsField.setText(Integer.toString(this.rule.getCount()));
		this.useFirstRuleCheck.setSelected(this.rule.isLocked());
		// Called directly because there is no list selection to trigger it.
		this.updateSelection();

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
		// Only the period count is checked; the lock box needs no validation.
		if (!requireField(periodsField, "número de períodos"))
			return false;

		return true;
	}

	@Override
	final void pushToSettings()
	{
		try
		{
			// If the period fails to parse, the catch returns before the lock is reset and before
			// the listener runs.
			super.pushToSettings();

			rule.setCount(Integer.parseInt(periodsField.getText()));
			// Cleared first, so the lock is set only from a visible check box in an embedded
			// panel.
			rule.setLocked(false);

			if ((embedded == true) && (useFirstRuleCheck.isVisible() == true))
				rule.setLocked(useFirstRuleCheck.isSelected());

			if (changeListener == null)
				return;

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
		this.colorButton.setColor(rule.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Ignores any action source other than the color picker.
		if (!e.getSource().equals(this.colorButton) == true)
			return;

		rule.putColor(0, colorButton.color, true);
	}
}
