package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for a MomentumIndicator. It edits one period count and a single color stored at
 * index 0.
 */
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

		SinglePeriodPanel panel = this;
		JLabel periodsLabel;
		JLabel colorLabel;

		panel.setLayout(null);
		panel.setOpaque(false);
		panel.setBounds(7, 7, 280, 300);

		periodsLabel = new JLabel("Períodos");
		colorLabel = new JLabel("Cor");
		panel.periodsField = new JTextField();
		panel.periodsField.addKeyListener(new TextInputFilter(3, false));
		panel.periodsField.addKeyListener(panel);
		panel.useFirstRuleCheck = new JCheckBox(
				"Utilizar indicador da primeira regra");
		panel.useFirstRuleCheck.setOpaque(false);
		panel.useFirstRuleCheck.setVisible(false);
		panel.colorButton = new ColorPickerPanel(panel.owner, Color.white, panel);
		panel.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(10, 15, 120, 14);
		panel.periodsField.setBounds(10, 30, 120, 20);
		colorLabel.setBounds(10, 60, 100, 14);
		panel.colorButton.setBounds(10, 75, 120, 21);
		panel.useFirstRuleCheck.setBounds(6, 62, 250, 17);

		panel.add(periodsLabel);
		panel.add(panel.periodsField);

		// The color controls and line options (at y=105) appear only when standalone. Embedded
		// shows the period field alone.
		if (!panel.embedded)
		{
			panel.add(colorLabel);
			panel.add(panel.colorButton);
			panel.layoutLineOptions(105);
		}

		panel.add(panel.useFirstRuleCheck);

		panel.periodsField.setText(Integer.toString(this.rule.getCount()));
		panel.useFirstRuleCheck.setSelected(this.rule.isLocked());
		// There is no list here, so the color is loaded directly rather than through a selection
		// event.
		panel.updateSelection();

		if (!panel.embedded)
			panel.useFirstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings()
	{
		return rule;
	}

	@Override
	final boolean isInputValid()
	{
		if (!requireField(periodsField, "número de períodos"))
			return false;

		return true;
	}

	@Override
	final void pushToSettings()
	{
		// A bad period number aborts the method before the lock and the listener are touched.
		try
		{
			super.pushToSettings();

			rule.setCount(Integer.parseInt(periodsField.getText()));
			// The lock is cleared first, so it stays false unless the panel is embedded and the
			// checkbox is shown.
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
		if (!e.getSource().equals(this.colorButton) == true)
			return;

		rule.putColor(0, colorButton.color, true);
	}
}
