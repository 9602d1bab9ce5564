/*
 * Edits the settings of an AtrStop indicator: period count, moving-average type and multiplier.
 * When embedded, it also edits which series item the indicator reads. The constructor places
 * fixed-position controls, loads the current values, and selects the first entry of a two-item
 * list. The index of that list picks which of the indicator's colors the picker edits.
 * isInputValid checks the texts, and pushToSettings then parses them into the shared indicator
 * before firing the change listener. onShow hides the series controls and the check box; after
 * that, pushToSettings leaves the source index untouched and the lock cleared.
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

final class ChannelPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	private JList valueList;
	private JComboBox maTypeCombo;
	private JTextField periodsField;
	private JTextField deviationField;
	private JComboBox seriesItemCombo;
	private JLabel seriesLabel;
	private JCheckBox useFirstRuleCheck;

	private AtrStop indicator = null;
	/**
	 * Each label's list position is used directly as the indicator's color index in getColor and
	 * putColor.
	 */
	private String[] options = new String[] { "Linha High", "Linha Low" };

	ChannelPanel2(AtrStop settings, boolean embed)
	{
		super();

		this.indicator = settings;
		super.settings = settings;
		super.embedded = embed;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		// Componentes
		JLabel lblPeriods = new JLabel("Períodos");
		JLabel lblMAType = new JLabel("Tipo da média móvel");
		JLabel lblDeviation = new JLabel("Desvio");
		JLabel lblColors = new JLabel("Cores");

		this.periodsField = new JTextField();
		this.deviationField = new JTextField();

		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.deviationField.addKeyListener(new TextInputFilter(5, true));
		this.periodsField.addKeyListener(this);
		this.deviationField.addKeyListener(this);

		this.maTypeCombo = createMovingAverageBox();
		// Created for every panel but added to it only when embedded.
		this.seriesItemCombo = createBox(this.settings.getLabels());

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		// These bounds are read back below to size the enclosing scroll pane at 120 by 34; the
		// list itself is shown only through that pane.
		this.valueList.setBounds(0, 0, 120, 34);
		this.valueList.addListSelectionListener(this);
		DefaultListModel listModel = (DefaultListModel) this.valueList.getModel();

		for (int i = 0; i < this.options.length; i++)
			listModel.addElement(this.options[i]);

		JScrollPane scrollPane = new JScrollPane(this.valueList);
		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		// Localizações
		lblPeriods.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		lblMAType.setBounds(142, 15, 120, 14);
		this.maTypeCombo.setBounds(142, 30, 120, 20);
		lblDeviation.setBounds(10, 60, 120, 14);
		this.deviationField.setBounds(10, 75, 120, 20);
		lblColors.setBounds(10, 105, 100, 14);
		scrollPane.setBounds(10, 120, this.valueList.getWidth(), this.valueList.getHeight());
		this.colorButton.setBounds(142, 120, 120, 21);
		this.useFirstRuleCheck.setBounds(6, 152, 250, 17);

		this.add(lblPeriods);
		this.add(this.periodsField);
		this.add(lblMAType);
		this.add(this.maTypeCombo);
		this.add(lblDeviation);
		this.add(this.deviationField);

		if (!this.embedded)
		{
			this.add(lblColors);
			this.add(scrollPane);
			this.add(this.colorButton);
			this.layoutLineOptions(165);
		}
		else
		{
			// Created only in embedded mode, which is why onShow tests it for null.
			this.seriesLabel = new JLabel("Item (série)");
			this.seriesLabel.setBounds(10, 105, 120, 14);
			this.seriesItemCombo.setBounds(10, 120, 120, 20);
			this.add(this.seriesLabel);
			this.add(this.seriesItemCombo);

			if (indicator.getSourceIndex() == 0)
				indicator.setSourceIndex(0);
		}
		this.add(this.useFirstRuleCheck);

		this.periodsField.setText(Integer.toString(indicator.getCount()));
		this.selectMethod(this.maTypeCombo, indicator.maType);
		this.deviationField.setText(String.format("%1.2f", indicator.multiplier));
		this.selectIndex(this.seriesItemCombo, this.indicator.getSourceIndex());
		this.useFirstRuleCheck.setSelected(this.indicator.isLocked());
		// The selection listener is already registered, so this fires valueChanged, which loads
		// color 0 into the picker; no direct updateSelection call is needed.
		this.valueList.setSelectedIndex(0);

		if (!this.embedded)
			this.useFirstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings()
	{
		return this.indicator;
	}

	/**
	 * Oculta o seletor de item da série, seu rótulo e a opção da primeira
	 * regra.
	 */
	@Override
	final void onShow()
	{
		// The null checks allow for seriesLabel, which exists only on embedded panels.
		super.onShow();

		if (this.seriesItemCombo != null)
			this.seriesItemCombo.setVisible(false);

		if (this.seriesLabel != null)
			this.seriesLabel.setVisible(false);

		if (this.useFirstRuleCheck != null)
			this.useFirstRuleCheck.setVisible(false);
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
		if (!requireField(periodsField, "número de períodos"))
			return false;

		if (!validateField(deviationField, "desvio", "o", 0))
			return false;

		try
		{
			// The explicit parse gives deviation its own error message; the test after it rejects
			// zero and negatives, e.g. "0,00" parses to 0.0 and fails.
			Float.parseFloat(deviationField.getText().replace(',', '.'));
		}
		catch (Exception exc)
		{
			msg = "O desvio padrão é inválido.";
			textField = deviationField;
			return false;
		}

		if (Float.parseFloat(deviationField.getText().replace(',', '.')) <= 0)
		{
			msg = "O desvio padrão não pode ser menor ou igual a 0.";
			textField = deviationField;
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
			// copy part way and no change event is sent.
			super.pushToSettings();
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			indicator.maType = this.getSelectedMethod(this.maTypeCombo);
			indicator.multiplier = Float.parseFloat(deviationField.getText().replace(",", "."));
			// Cleared first, and set again only on an embedded panel whose series combo and check
			// box are both visible.
			indicator.setLocked(false);

			if (this.embedded)
			{
				// When the combo is hidden, the indicator keeps its previous source index.
				if (seriesItemCombo.isVisible())
				{
					// The combo's position becomes the source index, e.g. picking its third label
					// stores 2.
					indicator.setSourceIndex(seriesItemCombo.getSelectedIndex());

					if (useFirstRuleCheck.isVisible())
						indicator.setLocked(useFirstRuleCheck.isSelected());
				}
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
		// With no selection, getSelectedIndex returns -1, so the guard leaves the picker unchanged
		// instead of asking for color -1.
		if (valueList.getSelectedIndex() >= 0)
			this.colorButton.setColor(this.indicator.getColor(valueList.getSelectedIndex()));
	}

	/**
	 * Aplica a cor do botão seletor de cor ao item selecionado na lista.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Same guard as updateSelection: with nothing selected in the list, a picked color is not
		// stored.
		if (e.getSource().equals(this.colorButton) && this.valueList.getSelectedIndex() >= 0)
		{
			this.indicator.putColor(this.valueList.getSelectedIndex(), this.colorButton.color, true);
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		// Only the item list drives the picker; each change of selection reloads the color of the
		// newly selected item.
		if (e.getSource().equals(this.valueList))
			this.updateSelection();
	}
}
