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
 * Options panel for an StcIndicator: three periods, overbought and oversold levels, and one color
 * for each entry of options.
 */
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
	 * Entry order is the color index passed to getColor and putColor: 0 for "Valor", 1 for
	 * "Limite".
	 */
	private String[] options = new String[] { "Valor", "Limite" };

	DualPeriodOscillatorPanel(StcIndicator settings, boolean embed)
	{
		super();

		this.indicator = settings;
		super.settings = settings;
		super.embedded = embed;
		final DualPeriodOscillatorPanel panel = this;
		panel.setLayout(null);
		panel.setOpaque(false);
		panel.setBounds(7, 7, 280, 300);

		JLabel lblF = new JLabel("Período curto");
		JLabel lblL = new JLabel("Período longo");
		JLabel lblT = new JLabel("Ciclo");
		JLabel lblH = new JLabel("Sobrecompra");
		JLabel lblb = new JLabel("Sobrevenda");
		JLabel lblColors = new JLabel("Cores");

		panel.shortPeriodField = new JTextField();
		panel.longPeriodField = new JTextField();
		panel.cycleField = new JTextField();
		panel.overboughtField = new JTextField();
		panel.oversoldField = new JTextField();

		panel.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
		panel.longPeriodField.addKeyListener(new TextInputFilter(3, false));
		panel.cycleField.addKeyListener(new TextInputFilter(3, false));
		panel.overboughtField.addKeyListener(new TextInputFilter(5, true));
		panel.oversoldField.addKeyListener(new TextInputFilter(5, true));
		
		panel.shortPeriodField.addKeyListener(this);
		panel.longPeriodField.addKeyListener(this);
		panel.cycleField.addKeyListener(this);

		panel.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		panel.useFirstRuleCheck.setOpaque(false);
		panel.useFirstRuleCheck.setVisible(false);

		panel.valueList = new JList();
		panel.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.valueList.setModel(new DefaultListModel());
		panel.valueList.setBounds(0, 0, 120, 34);
		panel.valueList.addListSelectionListener(this);
		DefaultListModel listModel = (DefaultListModel) panel.valueList.getModel();

		for (int i = 0; i < this.options.length; i++)
			listModel.addElement(this.options[i]);

		JScrollPane scrollPane = new JScrollPane(panel.valueList);
		panel.colorButton = new ColorPickerPanel(panel.owner, Color.white, panel);
		panel.colorButton.setToolTipText("Clique aqui para alterar a cor");

		// Localizações
		lblF.setBounds(10, 15, 120, 14);
		panel.shortPeriodField.setBounds(10, 30, 120, 20);
		lblL.setBounds(142, 15, 120, 14);
		panel.longPeriodField.setBounds(142, 30, 120, 20);
		lblT.setBounds(10, 60, 120, 14);
		panel.cycleField.setBounds(10, 75, 120, 20);
		lblH.setBounds(10, 105, 120, 14);
		panel.overboughtField.setBounds(10, 120, 120, 20);
		lblb.setBounds(142, 105, 120, 14);
		panel.oversoldField.setBounds(142, 120, 120, 20);
		lblColors.setBounds(10, 150, 100, 14);
		// The scroll pane takes the list's size set above (120 by 34), so the list's setBounds
		// must stay before this line.
		scrollPane.setBounds(10, 165, panel.valueList.getWidth(), panel.valueList.getHeight());
		panel.colorButton.setBounds(142, 165, 120, 21);
		// Shares its y with the overbought row, which is added only when not embedded; in that
		// case the checkbox is hidden again at the end of the constructor.
		panel.useFirstRuleCheck.setBounds(6, 107, 250, 17);

		panel.add(lblF);
		panel.add(panel.shortPeriodField);
		panel.add(lblL);
		panel.add(panel.longPeriodField);
		panel.add(lblT);
		panel.add(panel.cycleField);

		if (!panel.embedded)
		{
			panel.add(lblH);
			panel.add(panel.overboughtField);
			panel.add(lblb);
			panel.add(panel.oversoldField);
			panel.add(lblColors);
			panel.add(scrollPane);
			panel.add(panel.colorButton);
			// Line options start at y 210, just below the color list, which ends at 165 + 34 =
			// 199.
			panel.layoutLineOptions(210);
		}
		
		panel.add(panel.useFirstRuleCheck);

		// These field-to-property pairs must match the ones in applySettings: short period holds
		// cyclePeriod, long period holds fastPeriod, cycle holds slowPeriod.
		panel.shortPeriodField.setText(Integer.toString(indicator.cyclePeriod));
		panel.longPeriodField.setText(Integer.toString(indicator.fastPeriod));
		panel.cycleField.setText(Integer.toString(indicator.slowPeriod));
		// "%1.2f" uses the default locale and may write a comma, e.g. 70.0 as "70,00"; the parsers
		// below swap the comma for a dot before Float.parseFloat.
		panel.overboughtField.setText(String.format("%1.2f", indicator.upperLevel));
		panel.oversoldField.setText(String.format("%1.2f", indicator.lowerLevel));
		panel.useFirstRuleCheck.setSelected(indicator.isLocked());
		// Selecting the first entry fires valueChanged, which loads that entry's color into
		// colorButton, so colorButton must already exist here.
		panel.valueList.setSelectedIndex(0);

		if (!panel.embedded)
			panel.useFirstRuleCheck.setVisible(false);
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
		if (!requireField(shortPeriodField, "período curto"))
			return false;

		if (!requireField(longPeriodField, "período longo"))
			return false;

		if (!requireField(cycleField, "ciclo"))
			return false;

		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1))
			return false;

		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1))
			return false;

		float level1;
		float level2;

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

		// Equal levels pass; only overbought below oversold is rejected, e.g. 20 against 80.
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
		// Any exception ends the update silently: values assigned before it stay, and the listener
		// is not notified.
		try
		{
			super.pushToSettings();
			indicator.cyclePeriod = Integer.parseInt(shortPeriodField.getText());
			indicator.fastPeriod = Integer.parseInt(longPeriodField.getText());
			indicator.slowPeriod = Integer.parseInt(cycleField.getText());
			indicator.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			indicator.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
			// Reset first, so the lock is kept only when the panel is embedded and the checkbox is
			// visible.
			indicator.setLocked(false);

			if (this.embedded)
			{
				if(this.useFirstRuleCheck.isVisible())
					indicator.setLocked(this.useFirstRuleCheck.isSelected());
			}

			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(indicator));
		}
		catch (Exception exc)
		{
		}
	}

	@Override
	final void updateSelection()
	{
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
			DualPeriodOscillatorPanel panel = this;
			panel.indicator.putColor(panel.valueList.getSelectedIndex(), panel.colorButton.color, true);
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource().equals(this.valueList))
			this.updateSelection();
	}
}
