/*
 * Builds the options form for a MoneyFlowIndex: a period count, overbought and oversold levels,
 * colors for the value and limit lines, and a fixed 0 to 100 scale flag. The constructor places
 * controls at fixed coordinates, fills them from the indicator and selects the first list entry so
 * its color reaches the picker through valueChanged. isInputValid checks the fields and their
 * order before pushToSettings parses them back and notifies the change listener. Ticking the
 * fixed-scale box applies the settings at once through that same method. When embedded, only the
 * period field and the hidden lock check box are added.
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

final class OverboughtOversoldPanel extends IndicatorOptionsPanel
		implements ActionListener, ListSelectionListener
{
	/**
	 * Index 0 selects the value line's color and 1 the limit line's, following listItems.
	 */
	private JList					levelsList;
	private JTextField				periodsField;
	private JTextField				overboughtField;
	private JTextField				oversoldField;
	private JCheckBox				fixedScaleCheck;
	private JCheckBox				useFirstRuleCheck;
	private MoneyFlowIndex			rule = null;
	private String[]				listItems = {"Valor", "Limite"};

	OverboughtOversoldPanel(MoneyFlowIndex rule, boolean embedded)
	{
		this.rule = rule;
		settings = rule;
		this.embedded = embedded;

		JLabel periodsLabel;
		JLabel overboughtLabel;
		JLabel oversoldLabel;
		JLabel levelsLabel;
		JScrollPane listScroll;
		DefaultListModel listModel;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		periodsLabel = new JLabel("Períodos");
		overboughtLabel = new JLabel("Sobrecompra");
		oversoldLabel = new JLabel("Sobrevenda");
		levelsLabel = new JLabel("Cores");

		this.periodsField = new JTextField();
		this.overboughtField = new JTextField();
		this.oversoldField = new JTextField();

		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.overboughtField.addKeyListener(new TextInputFilter(5, true));
		this.oversoldField.addKeyListener(new TextInputFilter(5, true));
		this.periodsField.addKeyListener(this);
		this.fixedScaleCheck = new JCheckBox("Escala fixa (0 a 100)");
		this.fixedScaleCheck.setOpaque(false);
		// The panel handles this box's action events itself; see actionPerformed.
		this.fixedScaleCheck.addActionListener(this);
		this.useFirstRuleCheck = new JCheckBox(
				"Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.levelsList = new JList();

		this.levelsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.levelsList.setModel(new DefaultListModel());
		// Sized only so the scroll pane can copy its 120 by 34 width and height.
		this.levelsList.setBounds(0, 0, 120, 34);
		this.levelsList.addListSelectionListener(this);

		listModel = (DefaultListModel) this.levelsList.getModel();

		for (int i = 0; i < this.listItems.length; i++)
			listModel.addElement(this.listItems[i]);

		listScroll = new JScrollPane(this.levelsList);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		overboughtLabel.setBounds(10, 60, 120, 14);
		this.overboughtField.setBounds(10, 75, 120, 20);
		oversoldLabel.setBounds(142, 60, 120, 14);
		this.oversoldField.setBounds(142, 75, 120, 20);
		levelsLabel.setBounds(10, 105, 100, 14);
		listScroll.setBounds(10, 120, this.levelsList.getWidth(), this.levelsList
				.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);
		this.fixedScaleCheck.setBounds(6, 210, 140, 17);
		this.useFirstRuleCheck.setBounds(6, 62, 250, 17);

		this.add(periodsLabel);
		this.add(this.periodsField);

		// Embedded panels leave out the level fields, colors and scale box, yet those fields are
		// still filled and parsed, so they carry the indicator's current values through
		// pushToSettings.
		if (!this.embedded)
		{
			this.add(overboughtLabel);
			this.add(this.overboughtField);
			this.add(oversoldLabel);
			this.add(this.oversoldField);
			this.add(levelsLabel);
			this.add(listScroll);
			this.add(this.colorButton);
			this.layoutLineOptions(165);
			this.add(this.fixedScaleCheck);
		}

		this.add(this.useFirstRuleCheck);

		this.periodsField.setText(Integer.toString(this.rule.getCount()));
		// The two-decimal display may use a comma under the default locale; parsing swaps it back
		// to a dot.
		this.overboughtField.setText(String.format("%1.2f",
				this.rule.upperLevel));
		this.oversoldField.setText(String.format("%1.2f", this.rule.lowerLevel));
		this.fixedScaleCheck.setSelected(this.rule.isEnabled());
		this.useFirstRuleCheck.setSelected(this.rule.isLocked());
		this.levelsList.setSelectedIndex(0);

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

		// Equal levels pass and only an oversold level above the overbought one is rejected: 70
		// overbought with 30 oversold passes, but 30 with 70 fails and flags the overbought field.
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
			// A parse failure ends the method through the catch, leaving earlier assignments in
			// place and skipping the listener.
			super.pushToSettings();

			rule.setCount(Integer.parseInt(periodsField.getText()));
			rule.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			rule.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
			rule.setEnabled(fixedScaleCheck.isSelected());
			// The lock is cleared first, so it stays off unless an embedded panel shows the check
			// box.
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
		// Any source other than the color picker is ignored unless it is the fixed-scale box.
		if (!e.getSource().equals(colorButton) == true)
		{
			if (!e.getSource().equals(fixedScaleCheck) == true)
				return;

			// Toggling the fixed scale applies the settings at once
			pushToSettings();
			return;
		}

		// Stores the picked color for the selected entry, 0 for value or 1 for limit.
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
