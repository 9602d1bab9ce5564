/*
 * Builds a fixed-position Swing editor for an IchimokuIndicator. It has three period fields, plus
 * one visibility check box and one color picker per series label. The constructor loads the
 * indicator's periods, source index, lock flag and colors into the controls. isInputValid checks
 * the period fields, and pushToSettings writes everything back and notifies the change listener.
 * Each pick in a color picker goes straight to the indicator through actionPerformed, so colors
 * change even if the other edits are never pushed. In embedded mode the per-series rows are left
 * out and a series combo is shown instead.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Classe que fornece um componente que encapsula a edição de um indicador com três períodos e
 * cores customizáveis para cada série.
 */

final class ColorPeriodPanel extends IndicatorOptionsPanel implements ActionListener
{
	/**
	 * Holds the same object as the inherited settings field, typed concretely so that periods and
	 * visibility flags can be reached directly.
	 */
	private IchimokuIndicator ichimoku = null;

	private JCheckBox[] checkBoxes;
	private ColorPickerPanel[] colorButtons;
	private JTextField shortPeriodField;
	private JTextField defaultPeriodField;
	private JTextField spanBField;
	private JComboBox seriesCombo;

	private JCheckBox firstRuleBox;

	/**
	 * Holds the number of series labels; it sizes checkBoxes and colorButtons and bounds every
	 * loop over them.
	 */
	private int ruleCount = 0;

	/**
	 * Cria um novo painel de propriedades no contexto do componente embutido.
	 * @param settings as opções customizáveis.
	 * @param embedded indica se o painel será adicionado em um componente visual.
	 */

	ColorPeriodPanel(IchimokuIndicator settings, boolean embedded)
	{
		super();

		this.ichimoku = settings;
		this.settings = settings;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel shortPeriodLabel = new JLabel("Período curto");
		JLabel defaultPeriodLabel = new JLabel("Período padrão");
		JLabel spanBLabel = new JLabel("Span B");

		this.shortPeriodField = new JTextField();
		this.defaultPeriodField = new JTextField();
		this.spanBField = new JTextField();

		this.shortPeriodField.addKeyListener(new TextInputFilter(4, false));
		this.defaultPeriodField.addKeyListener(new TextInputFilter(4, false));
		this.spanBField.addKeyListener(new TextInputFilter(4, false));

		this.shortPeriodField.addKeyListener(this);
		this.defaultPeriodField.addKeyListener(this);
		this.spanBField.addKeyListener(this);

		this.seriesCombo = createBox(this.settings.getLabels());

		// Standalone, the period fields start at y 142, below the series rows placed at 17 + i*20;
		// with six rows the last row ends at 117 + 14 = 131. Embedded, those rows are not added,
		// so the fields move up to y 15.
		int topMargin = 18 + 124;
		int periodBottomMargin = 0;

		if (this.embedded)
		{
			topMargin = 15;
			periodBottomMargin = 2;
		}

		/*
		 * Layout dos campos de período.
		 */

		shortPeriodLabel.setBounds(10, topMargin, 120, 14);
		this.shortPeriodField.setBounds(10, topMargin + 15, 120, 20);

		defaultPeriodLabel.setBounds(142, topMargin, 120, 14);
		this.defaultPeriodField.setBounds(142, topMargin + 15, 120, 20);

		spanBLabel.setBounds(10, topMargin + 43 + periodBottomMargin, 120, 14);
		this.spanBField.setBounds(10, topMargin + 58 + periodBottomMargin, 120, 20);

		this.firstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleBox.setOpaque(false);
		this.firstRuleBox.setVisible(false);

		/*
		 * Componentes para exibição das séries do indicador.
		 */

		String[] ruleNames = this.ichimoku.getLabels();
		this.ruleCount = ruleNames.length;

		this.checkBoxes = new JCheckBox[this.ruleCount];
		this.colorButtons = new ColorPickerPanel[this.ruleCount];

		boolean[] displayArray = this.ichimoku.getLineVisibility();

		// The controls are created in both modes so that pushToSettings, updateSelection and
		// applyColors can index them, but they are only added to the panel when not embedded.
		for (int i = 0; i < this.ruleCount; i++)
		{
			this.checkBoxes[i] = new JCheckBox(ruleNames[i]);
			this.checkBoxes[i].setBounds(6, 17 + (i * 20), 110, 14);
			this.checkBoxes[i].setSelected(displayArray[i]);
			this.checkBoxes[i].setOpaque(false);

			// Starts white; updateSelection at the end of the constructor replaces this with the
			// stored series color.
			this.colorButtons[i] = new ColorPickerPanel(this.owner, Color.white, this);
			this.colorButtons[i].setBounds(142, 15 + (i * 20), 120, 18);
			this.colorButtons[i].setToolTipText("Clique aqui para alterar a cor");

			if (!this.embedded)
			{
				this.add(this.checkBoxes[i]);
				this.add(this.colorButtons[i]);
			}
		}

		// Primeira regra

		this.firstRuleBox.setBounds(6, 107, 250, 17);

		this.add(shortPeriodLabel);
		this.add(this.shortPeriodField);
		this.add(defaultPeriodLabel);
		this.add(this.defaultPeriodField);
		this.add(spanBLabel);
		this.add(this.spanBField);

		if (!this.embedded)
		{
			this.layoutLineOptions(228);
		}
		else
		{
			JLabel returnLabel = new JLabel("Item (série)");
			returnLabel.setBounds(142, 60, 120, 14);

			this.seriesCombo.setBounds(142, 75, 120, 20);

			this.add(returnLabel);
			this.add(this.seriesCombo);

			if (this.ichimoku.getSourceIndex() == 0)
			{
				this.ichimoku.setSourceIndex(0);
			}
		}

		this.add(this.firstRuleBox);

		// Carrega as configurações

		this.shortPeriodField.setText(Integer.toString(this.ichimoku.tenkanPeriod));
		this.defaultPeriodField.setText(Integer.toString(this.ichimoku.kijunPeriod));
		this.spanBField.setText(Integer.toString(this.ichimoku.senkouPeriod));

		selectIndex(this.seriesCombo, this.ichimoku.getSourceIndex());

		this.firstRuleBox.setSelected(this.ichimoku.isLocked());

		this.updateSelection();

		if (!this.embedded)
		{
			this.firstRuleBox.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings()
	{
		return this.ichimoku;
	}

	@Override
	final boolean isInputValid()
	{
		// Checks run in screen order and stop at the first field that fails.
		if (!requireField(this.shortPeriodField, "período curto"))
		{
			return false;
		}

		if (!requireField(this.defaultPeriodField, "período padrão"))
		{
			return false;
		}

		if (!requireField(this.spanBField, "Span B"))
		{
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings()
	{
		try
		{
			// Inherited settings are pushed first, then the picker colors are copied into the
			// indicator.
			super.pushToSettings();
			this.applyColors();

			// The six visibility flags are read by fixed position, so getLabels must return at
			// least six labels in this order; with fewer, the index throws into the empty catch
			// below and the rest of the update is dropped.
			this.ichimoku.tenkanVisible = this.checkBoxes[0].isSelected();
			this.ichimoku.kijunVisible = this.checkBoxes[1].isSelected();
			this.ichimoku.senkouAVisible = this.checkBoxes[2].isSelected();
			this.ichimoku.senkouBVisible = this.checkBoxes[3].isSelected();
			this.ichimoku.chikouVisible = this.checkBoxes[4].isSelected();
			this.ichimoku.cloudVisible = this.checkBoxes[5].isSelected();
			// A parse failure is also swallowed by the catch: fields assigned before it keep their
			// new values, later ones are skipped, and no change event is sent.
			this.ichimoku.tenkanPeriod = Integer.parseInt(this.shortPeriodField.getText());
			this.ichimoku.kijunPeriod = Integer.parseInt(this.defaultPeriodField.getText());
			this.ichimoku.senkouPeriod = Integer.parseInt(this.spanBField.getText());

			if (this.embedded)
			{
				this.ichimoku.setSourceIndex(this.seriesCombo.getSelectedIndex());

				// The lock flag is written only while its check box is shown.
				if (this.firstRuleBox.isVisible())
				{
					this.ichimoku.setLocked(this.firstRuleBox.isSelected());
				}
			}

			if (this.changeListener == null)
			{
				return;
			}

			this.changeListener.stateChanged(new ChangeEvent(this.ichimoku));
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	final void updateSelection()
	{
		for (int i = 0; i < this.ruleCount; i++)
		{
			// Index i of the pickers matches label i, so each picker shows the color stored for
			// its series.
			this.colorButtons[i].setColor(this.ichimoku.getColor(i));
		}
	}

	private void applyColors()
	{
		// Copies every picker's color back, not just the one that changed.
		for (int i = 0; i < this.ruleCount; i++)
		{
			this.ichimoku.putColor(i, this.colorButtons[i].color, true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// A click on any picker in the panel writes back all colors; other event sources are
		// ignored.
		if (e.getSource() instanceof ColorPickerPanel)
		{
			this.applyColors();
		}
	}
}
