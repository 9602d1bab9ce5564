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

/**
 * Options panel for a MoneyFlowIndex. It edits the period count, the overbought and oversold
 * levels, the fixed 0-100 scale flag, and colors for the value and limit lines.
 */
final class OverboughtOversoldPanel extends IndicatorOptionsPanel
		implements ActionListener, ListSelectionListener
{
	private JList					levelsList;
	private JTextField				periodsField;
	private JTextField				overboughtField;
	private JTextField				oversoldField;
	private JCheckBox				fixedScaleCheck;
	private JCheckBox				useFirstRuleCheck;
	private MoneyFlowIndex			rule = null;
	/**
	 * Row 0 colors the value line and row 1 the limits. That row index is what getColor and
	 * putColor receive.
	 */
	private String[]				listItems = {"Valor", "Limite"};

	OverboughtOversoldPanel(MoneyFlowIndex rule, boolean embedded)
	{
		this.rule = rule;
		settings = rule;
		this.embedded = embedded;

		OverboughtOversoldPanel panel = this;
		JLabel periodsLabel;
		JLabel overboughtLabel;
		JLabel oversoldLabel;
		JLabel levelsLabel;
		JScrollPane listScroll;
		DefaultListModel listModel;

		panel.setLayout(null);
		panel.setOpaque(false);
		panel.setBounds(7, 7, 280, 300);

		periodsLabel = new JLabel("Períodos");
		overboughtLabel = new JLabel("Sobrecompra");
		oversoldLabel = new JLabel("Sobrevenda");
		levelsLabel = new JLabel("Cores");

		panel.periodsField = new JTextField();
		panel.overboughtField = new JTextField();
		panel.oversoldField = new JTextField();

		panel.periodsField.addKeyListener(new TextInputFilter(3, false));
		panel.overboughtField.addKeyListener(new TextInputFilter(5, true));
		panel.oversoldField.addKeyListener(new TextInputFilter(5, true));
		panel.periodsField.addKeyListener(panel);
		panel.fixedScaleCheck = new JCheckBox("Escala fixa (0 a 100)");
		panel.fixedScaleCheck.setOpaque(false);
		panel.fixedScaleCheck.addActionListener(panel);
		panel.useFirstRuleCheck = new JCheckBox(
				"Utilizar indicador da primeira regra");
		panel.useFirstRuleCheck.setOpaque(false);
		panel.useFirstRuleCheck.setVisible(false);

		panel.levelsList = new JList();

		panel.levelsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.levelsList.setModel(new DefaultListModel());
		panel.levelsList.setBounds(0, 0, 120, 34);
		panel.levelsList.addListSelectionListener(panel);

		listModel = (DefaultListModel) panel.levelsList.getModel();

		for (int i = 0; i < panel.listItems.length; i++)
			listModel.addElement(panel.listItems[i]);

		listScroll = new JScrollPane(panel.levelsList);

		panel.colorButton = new ColorPickerPanel(panel.owner, Color.white, panel);
		panel.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(10, 15, 120, 14);
		panel.periodsField.setBounds(10, 30, 120, 20);
		overboughtLabel.setBounds(10, 60, 120, 14);
		panel.overboughtField.setBounds(10, 75, 120, 20);
		oversoldLabel.setBounds(142, 60, 120, 14);
		panel.oversoldField.setBounds(142, 75, 120, 20);
		levelsLabel.setBounds(10, 105, 100, 14);
		listScroll.setBounds(10, 120, panel.levelsList.getWidth(), panel.levelsList
				.getHeight());
		panel.colorButton.setBounds(142, 120, 120, 21);
		panel.fixedScaleCheck.setBounds(6, 210, 140, 17);
		panel.useFirstRuleCheck.setBounds(6, 62, 250, 17);

		panel.add(periodsLabel);
		panel.add(panel.periodsField);

		// Embedded shows only periods. The hidden level fields are still validated and read back
		// by apply, so a level of 70.456 comes back as 70.46 after the two-decimal round trip.
		if (!panel.embedded)
		{
			panel.add(overboughtLabel);
			panel.add(panel.overboughtField);
			panel.add(oversoldLabel);
			panel.add(panel.oversoldField);
			panel.add(levelsLabel);
			panel.add(listScroll);
			panel.add(panel.colorButton);
			panel.layoutLineOptions(165);
			panel.add(panel.fixedScaleCheck);
		}

		panel.add(panel.useFirstRuleCheck);

		panel.periodsField.setText(Integer.toString(panel.rule.getCount()));
		// Levels are formatted with the default locale and may use a comma. Parsing replaces it
		// with a dot.
		panel.overboughtField.setText(String.format("%1.2f",
				panel.rule.upperLevel));
		panel.oversoldField.setText(String.format("%1.2f", panel.rule.lowerLevel));
		panel.fixedScaleCheck.setSelected(panel.rule.isEnabled());
		panel.useFirstRuleCheck.setSelected(panel.rule.isLocked());
		panel.levelsList.setSelectedIndex(0);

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

		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1))
			return false;

		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1))
			return false;

		float overbought;

		try
		{
			overbought = Float
					.parseFloat(overboughtField.getText().replace(',', '.'));
		}
		catch (Exception exc)
		{
			msg = "O nível de sobrecompra é inválido.";
			textField = overboughtField;
			
			return false;
		}

		float oversold;

		try
		{
			oversold = Float.parseFloat(oversoldField.getText()
					.replace(',', '.'));
		}
		catch (Exception exc)
		{
			msg = "O nível de sobreVenda é inválido.";
			textField = oversoldField;
			
			return false;
		}

		// Equal levels pass; only oversold above overbought is rejected. For example, 80/20 passes
		// and 20/80 fails.
		if (oversold > overbought)
		{
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = overboughtField;
			
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings()
	{
		try
		{
			super.pushToSettings();

			// Any parse failure leaves earlier assignments in place and skips the lock and the
			// listener.
			rule.setCount(Integer.parseInt(periodsField.getText()));
			rule.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			rule.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
			rule.setEnabled(fixedScaleCheck.isSelected());
			// The lock is cleared first, so it only turns on when the panel is embedded and the
			// checkbox is visible and selected.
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
		this.colorButton.setColor(rule.getColor(levelsList.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Two sources arrive here: the color button and the fixed-scale checkbox. Anything else is
		// ignored.
		if (!e.getSource().equals(colorButton) == true)
		{
			if (!e.getSource().equals(fixedScaleCheck) == true)
				return;

			// Toggling the fixed scale applies the settings at once
			pushToSettings();
			return;
		}

		// Stores the picked color for the selected row, either value or limit.
		rule.putColor(levelsList.getSelectedIndex(), colorButton.color, true);
	}

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (!e.getSource().equals(levelsList))
			return;

		updateSelection();
	}
}
