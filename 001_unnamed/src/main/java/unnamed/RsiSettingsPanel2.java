/*
 * Builds a fixed-position Swing editor for an RsiIndicator. It covers calculation type, price
 * source, period count, overbought and oversold levels, a fixed-scale switch, an optional
 * cumulative period and per-series colors. The constructor maps the indicator's fields onto combo
 * indexes and text, isInputValid parses and cross-checks the levels, and pushToSettings maps the
 * controls back and fires the change listener. Some controls act at once: changing the type or the
 * fixed-scale box pushes all settings, and toggling the cumulative box resets the level values.
 * The list and the color picker edit one series' color at a time, and embedded panels show only
 * type, source, periods and cumulative controls.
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

/**
 * Classe que fornece um componente que encapsula a edição do indicador de força relativa (IFR).
 */

final class RsiSettingsPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	/**
	 * Holds the inherited settings object, typed concretely.
	 */
	private RsiIndicator rsi = null;

	private JList seriesList;
	private JComboBox typeCombo;
	private JComboBox sourceCombo;
	private JTextField periodsField;
	private JTextField cumulativeField;
	private JTextField overboughtField;
	private JTextField oversoldField;
	private JCheckBox fixedScaleBox;
	private JCheckBox cumulativeBox;

	/*
	 * Séries disponíveis nesta área de estudos.
	 */

	private String[] seriesNames = { "Valor", "Limite" };

	/**
	 * Cria um novo painel de propriedades do IFR.
	 * @param settings as opções do IFR.
	 * @param embedded indica se o painel será adicionado em um componente visual.
	 */

	RsiSettingsPanel2(RsiIndicator settings, boolean embedded)
	{
		super();

		this.rsi = settings;
		this.settings = settings;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel typeLabel = new JLabel("Tipo");
		JLabel valueLabel = new JLabel("Valor");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel overboughtLabel = new JLabel("Sobrecompra");
		JLabel oversoldLabel = new JLabel("Sobrevenda");
		JLabel colorsLabel = new JLabel("Cores");

		if (this.rsi.mode == 1)
		{
			typeLabel.setText("Tipo do IFR");
		}

		// Item order matters: index 0 maps to variant 1 and index 1 to variant 2, both in the
		// constructor and in pushToSettings.
		this.typeCombo = new JComboBox();
		this.typeCombo.addItem("Simples (Cutler)");
		this.typeCombo.addItem("Clássico (Wilder)");
		this.typeCombo.addActionListener(this);

		// Item order must match the PriceSource mapping used in the constructor and in
		// pushToSettings, from 0 for Fechamento through 4 for Medio.
		this.sourceCombo = new JComboBox();
		this.sourceCombo.setMaximumRowCount(20);
		this.sourceCombo.addItem("Fechamento");
		this.sourceCombo.addItem("Abertura");
		this.sourceCombo.addItem("Máximo");
		this.sourceCombo.addItem("Mínimo");
		this.sourceCombo.addItem("Médio");

		this.periodsField = new JTextField();
		this.cumulativeField = new JTextField();
		this.overboughtField = new JTextField();
		this.oversoldField = new JTextField();

		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.cumulativeField.addKeyListener(new TextInputFilter(2, false));

		this.overboughtField.addKeyListener(new TextInputFilter(5, true));
		this.oversoldField.addKeyListener(new TextInputFilter(5, true));

		this.periodsField.addKeyListener(this);
		this.cumulativeField.addKeyListener(this);
		this.cumulativeField.setToolTipText("Períodos (cumulativo)");

		this.fixedScaleBox = new JCheckBox("Escala fixa (0 a 100)");
		this.fixedScaleBox.setOpaque(false);
		this.fixedScaleBox.addActionListener(this);

		this.cumulativeBox = new JCheckBox("Cumulativo");
		this.cumulativeBox.setOpaque(false);
		this.cumulativeBox.addActionListener(this);

		this.seriesList = new JList();
		this.seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.seriesList.setModel(new DefaultListModel());
		this.seriesList.setBounds(0, 0, 120, 34);
		this.seriesList.addListSelectionListener(this);

		DefaultListModel model = (DefaultListModel) this.seriesList.getModel();

		for (int i = 0; i < this.seriesNames.length; i++)
		{
			model.addElement(this.seriesNames[i]);
		}

		JScrollPane listScrollPane = new JScrollPane(this.seriesList);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		typeLabel.setBounds(10, 15, 120, 14);
		this.typeCombo.setBounds(10, 30, 120, 20);

		valueLabel.setBounds(142, 15, 120, 14);
		this.sourceCombo.setBounds(142, 30, 120, 20);

		periodsLabel.setBounds(10, 60, 120, 14);
		this.periodsField.setBounds(10, 75, 120, 20);

		overboughtLabel.setBounds(10, 110, 120, 14);
		this.overboughtField.setBounds(10, 125, 120, 20);

		oversoldLabel.setBounds(142, 110, 120, 14);
		this.oversoldField.setBounds(142, 125, 120, 20);

		colorsLabel.setBounds(10, 155, 100, 14);

		// Reuses the list size set earlier, giving a 120x34 viewport for the two entries, so the
		// list must be sized before this line.
		listScrollPane.setBounds(10, 170, this.seriesList.getWidth(), this.seriesList.getHeight());
		this.colorButton.setBounds(142, 170, 120, 21);

		this.fixedScaleBox.setBounds(138, 64, 140, 17);
		this.cumulativeBox.setBounds(138, 86, 100, 17);
		this.cumulativeField.setBounds(222, 84, 40, 20);

		this.add(typeLabel);
		this.add(this.typeCombo);
		this.add(valueLabel);
		this.add(this.sourceCombo);
		this.add(periodsLabel);
		this.add(this.periodsField);

		// Embedded panels omit levels, colors and the fixed-scale box, but those fields still hold
		// the loaded values, so validation and pushToSettings still parse them.
		if (!this.embedded)
		{
			this.add(overboughtLabel);
			this.add(this.overboughtField);
			this.add(oversoldLabel);
			this.add(this.oversoldField);
			this.add(colorsLabel);
			this.add(listScrollPane);
			this.add(this.colorButton);

			this.layoutLineOptions(215);
			this.add(this.fixedScaleBox);
		}
		else
		{
			// With the level row gone, the cumulative controls move up 9 pixels to line up with
			// the periods field.
			this.cumulativeBox.setBounds(138, 77, 100, 17);
			this.cumulativeField.setBounds(222, 75, 40, 20);
		}

		this.add(this.cumulativeBox);
		this.add(this.cumulativeField);

		// Carrega as configurações

		if (this.rsi.priceSource == PriceSource.Fechamento)
		{
			this.sourceCombo.setSelectedIndex(0);
		}
		else if (this.rsi.priceSource == PriceSource.Abertura)
		{
			this.sourceCombo.setSelectedIndex(1);
		}
		else if (this.rsi.priceSource == PriceSource.Maximo)
		{
			this.sourceCombo.setSelectedIndex(2);
		}
		else if (this.rsi.priceSource == PriceSource.Minimo)
		{
			this.sourceCombo.setSelectedIndex(3);
		}
		else if (this.rsi.priceSource == PriceSource.Medio)
		{
			this.sourceCombo.setSelectedIndex(4);
		}

		// A variant other than 1 or 2 leaves the first type selected, and pushToSettings will then
		// store variant 1.
		if (this.rsi.variant == 1)
		{
			this.typeCombo.setSelectedIndex(0);
		}
		else if (this.rsi.variant == 2)
		{
			this.typeCombo.setSelectedIndex(1);
		}

		this.periodsField.setText(Integer.toString(this.rsi.getCount()));
		this.cumulativeField.setText(Integer.toString(this.rsi.smoothingPeriod));
		// The %1.2f format follows the default locale, so 70 may appear as 70,00; every parser
		// below replaces the comma before parsing.
		this.overboughtField.setText(String.format("%1.2f", this.rsi.upperLevel));
		this.oversoldField.setText(String.format("%1.2f", this.rsi.lowerLevel));
		this.fixedScaleBox.setSelected(this.rsi.isEnabled());
		this.cumulativeBox.setSelected(this.rsi.smoothingEnabled);

		// Selecting the first series fires valueChanged, which loads that series' color into the
		// picker.
		this.seriesList.setSelectedIndex(0);
		// Passing false keeps the loaded levels, so only the field's visibility follows the box.
		this.updateCumulativeFields(false);
	}

	@Override
	final ChartSeries getSettings()
	{
		return this.rsi;
	}

	/**
	 * With updateLevels true, ticking the box sets both levels to 0 and unticking sets 30 and 70,
	 * overwriting whatever was typed.
	 */
	private void updateCumulativeFields(boolean updateLevels)
	{
		this.cumulativeField.setVisible(this.cumulativeBox.isSelected());

		if (updateLevels)
		{
			if (this.cumulativeBox.isSelected())
			{
				this.oversoldField.setText("0");
				this.overboughtField.setText("0");
			}
			else
			{
				this.oversoldField.setText("30");
				this.overboughtField.setText("70");
			}
		}
	}

	@Override
	final boolean isInputValid()
	{
		if (!requireField(this.periodsField, "número de períodos"))
		{
			return false;
		}

		if (!validateField(this.overboughtField, "nível de sobrecompra", "o", -1))
		{
			return false;
		}

		if (!validateField(this.oversoldField, "nível de sobrevenda", "o", -1))
		{
			return false;
		}

		// The cumulative period is required only while its box is ticked, because the field is
		// hidden otherwise.
		if (this.cumulativeBox.isSelected())
		{
			if (!requireField(this.cumulativeField, "número de períodos (cumulativo)"))
			{
				return false;
			}
		}

		/*
		 * Verifica se os níveis de sobrecompra e sobrevenda estão corretos.
		 */

		float overboughtValue = 0;
		float oversoldValue = 0;

		try
		{
			// A comma is accepted as the decimal separator, so 70,5 becomes 70.5.
			String fixValue = this.overboughtField.getText().replace(',', '.');
			overboughtValue = Float.parseFloat(fixValue);
		}
		catch (Exception ex)
		{
			// On failure the message and the offending field are left in the inherited msg and
			// textField fields, and checking stops.
			this.msg = "O nível de sobrecompra é inválido.";
			this.textField = this.overboughtField;
			return false;
		}

		try
		{
			String fixValue = this.oversoldField.getText().replace(',', '.');
			oversoldValue = Float.parseFloat(fixValue);
		}
		catch (Exception ex)
		{
			this.msg = "O nível de sobreVenda é inválido.";
			this.textField = this.oversoldField;
			return false;
		}

		// Equal levels pass, so the 0 and 0 set in cumulative mode are accepted; an overbought of
		// 30 with an oversold of 70 fails here.
		if (overboughtValue < oversoldValue)
		{
			this.msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			this.textField = this.overboughtField;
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

			// Reverses the constructor mapping; a selected index of -1 leaves variant unchanged.
			if (this.typeCombo.getSelectedIndex() == 0)
			{
				this.rsi.variant = 1;
			}
			else if (this.typeCombo.getSelectedIndex() == 1)
			{
				this.rsi.variant = 2;
			}

			if (this.sourceCombo.getSelectedIndex() == 0)
			{
				this.rsi.priceSource = PriceSource.Fechamento;
			}
			else if (this.sourceCombo.getSelectedIndex() == 1)
			{
				this.rsi.priceSource = PriceSource.Abertura;
			}
			else if (this.sourceCombo.getSelectedIndex() == 2)
			{
				this.rsi.priceSource = PriceSource.Maximo;
			}
			else if (this.sourceCombo.getSelectedIndex() == 3)
			{
				this.rsi.priceSource = PriceSource.Minimo;
			}
			else if (this.sourceCombo.getSelectedIndex() == 4)
			{
				this.rsi.priceSource = PriceSource.Medio;
			}

			// A parse failure here or below throws into the empty catch: earlier assignments stay,
			// the rest are skipped, and no change event fires.
			this.rsi.setCount(Integer.parseInt(this.periodsField.getText()));
			// The cumulative period is read only while its box is on, as isInputValid checks it.
			if (this.cumulativeBox.isSelected())
			{
				this.rsi.smoothingPeriod = Integer.parseInt(this.cumulativeField.getText());
			}
			this.rsi.upperLevel = Float.parseFloat(this.overboughtField.getText().replace(",", "."));
			this.rsi.lowerLevel = Float.parseFloat(this.oversoldField.getText().replace(",", "."));
			// The fixed 0 to 100 scale flag is stored through setEnabled.
			this.rsi.setEnabled(this.fixedScaleBox.isSelected());
			this.rsi.smoothingEnabled = this.cumulativeBox.isSelected();

			if (this.changeListener == null)
			{
				return;
			}

			// The listener is optional; without it, the indicator is still updated.
			this.changeListener.stateChanged(new ChangeEvent(this.rsi));
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	final void updateSelection()
	{
		// Shows the color of whichever series is selected in the list.
		this.colorButton.setColor(this.rsi.getColor(this.seriesList.getSelectedIndex()));
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.colorButton))
		{
			// The picked color goes to the selected series only.
			this.rsi.putColor(this.seriesList.getSelectedIndex(), this.colorButton.color, true);
		}
		else if (e.getSource().equals(this.typeCombo))
		{
			// Type and fixed-scale changes are applied at once, so the change listener sees them
			// without a separate push.
			this.pushToSettings();
		}
		else if (e.getSource().equals(this.fixedScaleBox))
		{
			this.pushToSettings();
		}
		else if (e.getSource().equals(this.cumulativeBox))
		{
			// Only shows or hides the cumulative field and resets the levels; nothing is pushed
			// yet.
			this.updateCumulativeFields(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource().equals(this.seriesList))
		{
			this.updateSelection();
		}
	}
}
