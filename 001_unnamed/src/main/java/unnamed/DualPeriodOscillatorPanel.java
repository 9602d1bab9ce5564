/*
 * Edits an StcIndicator: its three periods, its overbought and oversold levels, and the colors of
 * its two listed items. The constructor places fixed-position controls, copies the indicator
 * fields into the texts and selects the first color entry. The level fields and color controls are
 * added only when the panel stands alone. Even when embedded, those level fields are still filled,
 * validated and written back. isInputValid checks every field and the ordering of the two levels.
 * pushToSettings parses the same texts into the shared indicator, applies the lock and notifies
 * the change listener.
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

final class DualPeriodOscillatorPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	private JList valueList;
	private JTextField shortPeriodField;
	private JTextField longPeriodField;
	private JTextField cycleField;
	private JTextField overboughtField;
	private JTextField oversoldField;
	private JCheckBox useFirstRuleCheck;
	
	private StcIndicator indicator = null;
	/**
	 * Each label's list position is the color index passed to getColor and putColor.
	 */
	private String[] options = new String[] { "Valor", "Limite" };

	DualPeriodOscillatorPanel(StcIndicator settings, boolean embed)
	{
		super();

		this.indicator = settings;
		super.settings = settings;
		super.embedded = embed;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel lblF = new JLabel("Período curto");
		JLabel lblL = new JLabel("Período longo");
		JLabel lblT = new JLabel("Ciclo");
		JLabel lblH = new JLabel("Sobrecompra");
		JLabel lblb = new JLabel("Sobrevenda");
		JLabel lblColors = new JLabel("Cores");

		this.shortPeriodField = new JTextField();
		this.longPeriodField = new JTextField();
		this.cycleField = new JTextField();
		this.overboughtField = new JTextField();
		this.oversoldField = new JTextField();

		this.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.longPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.cycleField.addKeyListener(new TextInputFilter(3, false));
		this.overboughtField.addKeyListener(new TextInputFilter(5, true));
		this.oversoldField.addKeyListener(new TextInputFilter(5, true));
		
		// Only the three period fields get the panel as key listener; the two level fields rely on
		// their input filters alone.
		this.shortPeriodField.addKeyListener(this);
		this.longPeriodField.addKeyListener(this);
		this.cycleField.addKeyListener(this);

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		this.valueList.setBounds(0, 0, 120, 34);
		this.valueList.addListSelectionListener(this);
		DefaultListModel listModel = (DefaultListModel) this.valueList.getModel();

		for (int i = 0; i < this.options.length; i++)
			listModel.addElement(this.options[i]);

		JScrollPane scrollPane = new JScrollPane(this.valueList);
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		// Localizações
		lblF.setBounds(10, 15, 120, 14);
		this.shortPeriodField.setBounds(10, 30, 120, 20);
		lblL.setBounds(142, 15, 120, 14);
		this.longPeriodField.setBounds(142, 30, 120, 20);
		lblT.setBounds(10, 60, 120, 14);
		this.cycleField.setBounds(10, 75, 120, 20);
		lblH.setBounds(10, 105, 120, 14);
		this.overboughtField.setBounds(10, 120, 120, 20);
		lblb.setBounds(142, 105, 120, 14);
		this.oversoldField.setBounds(142, 120, 120, 20);
		lblColors.setBounds(10, 150, 100, 14);
		scrollPane.setBounds(10, 165, this.valueList.getWidth(), this.valueList.getHeight());
		this.colorButton.setBounds(142, 165, 120, 21);
		this.useFirstRuleCheck.setBounds(6, 107, 250, 17);

		this.add(lblF);
		this.add(this.shortPeriodField);
		this.add(lblL);
		this.add(this.longPeriodField);
		this.add(lblT);
		this.add(this.cycleField);

		if (!this.embedded)
		{
			this.add(lblH);
			this.add(this.overboughtField);
			this.add(lblb);
			this.add(this.oversoldField);
			this.add(lblColors);
			this.add(scrollPane);
			this.add(this.colorButton);
			this.layoutLineOptions(210);
		}
		
		this.add(this.useFirstRuleCheck);

		// The short-period field shows cyclePeriod, the long-period field fastPeriod and the cycle
		// field slowPeriod; pushToSettings writes each field back to the same member, so the
		// values round-trip unchanged.
		this.shortPeriodField.setText(Integer.toString(indicator.cyclePeriod));
		this.longPeriodField.setText(Integer.toString(indicator.fastPeriod));
		this.cycleField.setText(Integer.toString(indicator.slowPeriod));
		// Two decimals in the default locale, e.g. 70.125 shows as "70.13" or "70,13"; pushing the
		// form back stores the rounded value, even when these fields are not on the panel.
		this.overboughtField.setText(String.format("%1.2f", indicator.upperLevel));
		this.oversoldField.setText(String.format("%1.2f", indicator.lowerLevel));
		this.useFirstRuleCheck.setSelected(indicator.isLocked());
		// The selection listener is already registered, so this fires valueChanged, which loads
		// color 0 into the picker.
		this.valueList.setSelectedIndex(0);

		// Standalone panels hide the check box again, so only an embedded panel can have
		// pushToSettings read it.
		if (!this.embedded)
			this.useFirstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings()
	{
		return this.indicator;
	}

	/**
	 * Verifica se o estado do formulário é válido. Bem como se os dados
	 * informados estão dentro da faixa correta e coerentes entre si.
	 * 
	 * @see #msg
	 * @see #textField
	 */
	@Override
	final boolean isInputValid()
	{
		// The three period fields need the same presence check; each failure names its own field
		// in msg.
		if (!requireField(shortPeriodField, "período curto"))
			return false;

		if (!requireField(longPeriodField, "período longo"))
			return false;

		if (!requireField(cycleField, "ciclo"))
			return false;

		// These fields are checked even on embedded panels where they are not shown, which works
		// because the constructor filled them from the indicator.
		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1))
			return false;

		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1))
			return false;

		float level1;
		float level2;

		// Each level is parsed in its own try so the error message and textField point at the
		// field that failed; a comma decimal mark is accepted by swapping it for a dot.
		try
		{
			level1 = Float.parseFloat(overboughtField.getText().replace(',', '.'));
		}
		catch (Exception exc)
		{
			msg = "O nível de sobrecompra é inválido.";
			textField = overboughtField;
			return false;
		}

		try
		{
			level2 = Float.parseFloat(oversoldField.getText().replace(',', '.'));
		}
		catch (Exception exc)
		{
			msg = "O nível de sobreVenda é inválido.";
			textField = oversoldField;
			return false;
		}

		// Equal levels pass; e.g. overbought 30 with oversold 70 is rejected, and textField is set
		// to the overbought field.
		if (level1 < level2)
		{
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = overboughtField;
			return false;
		}

		return true;
	}

	/**
	 * Aplica os valores do formulário ao indicador e notifica o ouvinte de
	 * alterações.
	 */
	@Override
	final void pushToSettings()
	{
		try
		{
			// The assignments run in order inside the try, so text that fails to parse stops the
			// copy part way and the change event is skipped; isInputValid checks these texts
			// first.
			super.pushToSettings();
			indicator.cyclePeriod = Integer.parseInt(shortPeriodField.getText());
			indicator.fastPeriod = Integer.parseInt(longPeriodField.getText());
			indicator.slowPeriod = Integer.parseInt(cycleField.getText());
			indicator.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			indicator.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
			// Cleared first, then restored from the check box only on an embedded panel whose
			// check box is visible.
			indicator.setLocked(false);

			if (this.embedded)
			{
				if(this.useFirstRuleCheck.isVisible())
					indicator.setLocked(this.useFirstRuleCheck.isSelected());
			}

			if (changeListener == null)
				return;

			// The event carries the indicator itself as source, so listeners read the updated
			// values from it.
			changeListener.stateChanged(new ChangeEvent(indicator));
		}
		catch (Exception exc)
		{
		}
	}

	@Override
	final void updateSelection()
	{
		// Reads the color at the selected list position, which is 0 right after construction.
		this.colorButton.setColor(this.indicator.getColor(valueList.getSelectedIndex()));
	}

	/**
	 * Aplica a cor do botão seletor de cor ao item selecionado na lista.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.colorButton))
		{
			// Stores the picked color at the selected list position, so the list entry and the
			// indicator color stay matched.
			this.indicator.putColor(this.valueList.getSelectedIndex(), this.colorButton.color, true);
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		// Only events from the item list reload the picker; each one fetches the newly selected
		// item's color.
		if (e.getSource().equals(this.valueList))
			this.updateSelection();
	}
}
