package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for an AdvanceDeclineLine2: index symbol, period count, moving-average type and a
 * single color in slot 0.
 */
final class IndexMovingAveragePanel extends IndicatorOptionsPanel implements ActionListener
{
	private JComboBox indexCombo;
	private JTextField periodsField;
	private JComboBox maTypeCombo;
	private AdvanceDeclineLine2 indicator = null;
	/**
	 * Becomes true once the index combo has items; until then refresh keeps refilling it, and
	 * combo actions do not apply settings.
	 */
	private boolean initialized = false;

	IndexMovingAveragePanel(AdvanceDeclineLine2 settings, boolean embed)
	{
		super();

		this.indicator = settings;
		super.settings = settings;
		super.embedded = embed;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		// Componentes
		JLabel lblIndex = new JLabel("Índice, setor, subsetor ou segmento");
		JLabel lblPeriods = new JLabel("Períodos");
		JLabel lblMAType = new JLabel("Tipo da média móvel");
		JLabel lblColor = new JLabel("Cor");

		this.indexCombo = new JComboBox();
		this.indexCombo.setMaximumRowCount(20);
		this.periodsField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.periodsField.addKeyListener(this);
		this.maTypeCombo = createMovingAverageBox();
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		// Localizações
		lblIndex.setBounds(10, 15, 252, 14);
		this.indexCombo.setBounds(10, 30, 252, 20);
		lblPeriods.setBounds(10, 60, 120, 14);
		this.periodsField.setBounds(10, 75, 120, 20);
		lblMAType.setBounds(142, 60, 120, 14);
		this.maTypeCombo.setBounds(142, 75, 120, 20);
		lblColor.setBounds(10, 105, 100, 14);
		this.colorButton.setBounds(10, 120, 120, 21);

		this.add(lblIndex);
		this.add(this.indexCombo);
		this.add(lblPeriods);
		this.add(this.periodsField);
		this.add(lblMAType);
		this.add(this.maTypeCombo);
		if (!this.embedded)
		{
			this.add(lblColor);
			this.add(this.colorButton);
			// Line options start at y 150, below the color button, which ends at 120 + 21 = 141.
			this.layoutLineOptions(150);
		}
		
		// The combo is filled before the action listener is added below, so populating it here
		// never triggers applySettings.
		this.refresh();

		// Carrega as definições atuais
		this.periodsField.setText(Integer.toString(indicator.getCount()));
		this.selectMethod(this.maTypeCombo, indicator.maType);
		this.updateSelection();

		this.indexCombo.addActionListener(this);
	}

	@Override
	final ChartSeries getSettings()
	{
		return this.indicator;
	}

	@Override
	final void refresh()
	{
		// Preenche a lista de índices até que ela tenha sido carregada.
		if (!this.initialized) 
		{
			fillIndexBox(this.indexCombo, this.indicator.symbol);

			// Só fica inicializado quando a lista recebeu algum item.
			if (this.indexCombo.getItemCount() > 0)
				this.initialized = true;
		}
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
		// The combo stays empty until the index list has items, so this also catches a list that
		// has not loaded; no text field is marked for this error.
		if (this.indexCombo.getSelectedIndex() < 0)
		{
			this.msg = "É necessário selecionar um índice, setor, subsetor ou segmento.";
			return false;
		}

		if (!requireField(this.periodsField, "número de períodos"))
			return false;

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
			// A null selection or a non-Asset item throws here, and the catch below drops the
			// whole update.
			Asset asset = (Asset) indexCombo.getSelectedItem();
			int count = Integer.parseInt(periodsField.getText());

			super.pushToSettings();

			indicator.symbol = asset.code;
			indicator.setCount(count);
			indicator.maType = getSelectedMethod(maTypeCombo);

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
		this.colorButton.setColor(this.indicator.getColor(0));
	}

	/**
	 * Aplica a cor do botão seletor de cor e, quando o índice muda após a
	 * inicialização, aplica os valores do formulário.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.colorButton))
		{
			this.indicator.putColor(0, this.colorButton.color, true);
		}
		else if (e.getSource().equals(indexCombo) && initialized)
		{
			pushToSettings();
		}
	}
}
