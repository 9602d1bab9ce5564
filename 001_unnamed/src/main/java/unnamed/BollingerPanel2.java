/*
 * Builds the options form for a SafeZoneStop indicator and writes the form back to it. The form
 * shows the indicator's period count, multiplier and lookback as text. The constructor places each
 * control at a fixed position and loads the indicator's current values. isInputValid checks the
 * texts, and pushToSettings then parses them into the shared indicator object and fires the change
 * listener. The color picker and line options are added only when the panel stands alone. When the
 * panel is embedded, the check box is the only extra control that pushToSettings may read.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class BollingerPanel2 extends IndicatorOptionsPanel implements ActionListener
{
	private JTextField periodsField;
	private JTextField deviationField;
	private JTextField shiftField;
	private JCheckBox useFirstRuleCheck;

	/**
	 * Same object as the base class's settings field, kept with its concrete type so SafeZoneStop
	 * members can be read and written without casts.
	 */
	private SafeZoneStop indicator = null;

	BollingerPanel2(SafeZoneStop settings, boolean embed)
	{
		super();

		this.indicator = settings;
		super.settings = settings;
		super.embedded = embed;
		// With a null layout every child relies on its explicit setBounds call below; a control
		// left without one would have zero size.
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel lblPeriods = new JLabel("Períodos");
		JLabel lblDeviation = new JLabel("Desvio");
		JLabel lblShift = new JLabel("Deslocamento");
		JLabel lblColor = new JLabel("Cor");

		this.periodsField = new JTextField();
		this.deviationField = new JTextField();
		this.shiftField = new JTextField();

		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.deviationField.addKeyListener(new TextInputFilter(5, true));
		this.shiftField.addKeyListener(new TextInputFilter(3, false, true));

		// The class itself declares only ActionListener, so the KeyListener role comes from the
		// base class; key presses in the three fields reach it as well as the input filters.
		this.periodsField.addKeyListener(this);
		this.deviationField.addKeyListener(this);
		this.shiftField.addKeyListener(this);

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		// Nothing in this class makes it visible, and pushToSettings reads it only while it is
		// visible.
		this.useFirstRuleCheck.setVisible(false);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		lblPeriods.setBounds(10, 15, 120, 14);
		this.periodsField.setBounds(10, 30, 120, 20);
		lblDeviation.setBounds(10, 60, 120, 14);
		this.deviationField.setBounds(10, 75, 120, 20);
		lblShift.setBounds(142, 60, 120, 14);
		this.shiftField.setBounds(142, 75, 120, 20);
		lblColor.setBounds(10, 105, 100, 14);
		this.colorButton.setBounds(10, 120, 120, 21);
		this.useFirstRuleCheck.setBounds(6, 107, 250, 17);

		this.add(lblPeriods);
		this.add(this.periodsField);
		this.add(lblDeviation);
		this.add(this.deviationField);
		this.add(lblShift);
		this.add(this.shiftField);

		if (!this.embedded)
		{
			this.add(lblColor);
			this.add(this.colorButton);
			this.layoutLineOptions(150);
		}

		this.add(this.useFirstRuleCheck);

		this.periodsField.setText(Integer.toString(indicator.getCount()));
		// %1.2f formats in the default locale, so the text may use a comma as decimal mark, e.g.
		// 2.5 shows as "2,50"; the parsing code turns commas back into dots.
		this.deviationField.setText(String.format("%1.2f", indicator.multiplier));
		this.shiftField.setText(Integer.toString(indicator.lookback));
		this.useFirstRuleCheck.setSelected(this.indicator.isLocked());
		// There is no item list here, so the picker is loaded directly with the color of the trend
		// item.
		this.updateSelection();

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
		if (!requireField(periodsField, "número de períodos"))
			return false;

		if (!validateField(deviationField, "desvio", "o", 0))
			return false;

		if (!validateField(shiftField, "deslocamento", "", Integer.MIN_VALUE))
			return false;

		// The explicit parse reports unparsable text with its own message; the next test rejects
		// zero and negatives, e.g. "0,00" becomes 0.0 and fails.
		try
		{
			Float.parseFloat(deviationField.getText().replace(',', '.'));
		}
		catch (Exception exc)
		{
			msg = "O desvio padrão é inválido.";
			textField = deviationField;
			return false;
		}

		// This parse cannot throw, because the try block above already parsed the same text.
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
			// copy part way and skips the change event.
			super.pushToSettings();
			indicator.setCount(Integer.parseInt(periodsField.getText()));
			indicator.multiplier = Float.parseFloat(deviationField.getText().replace(",", "."));
			indicator.lookback = Integer.parseInt(shiftField.getText());
			// Cleared first, so a standalone panel, or an embedded one whose check box is hidden,
			// always ends unlocked.
			indicator.setLocked(false);

			if (this.embedded)
			{
				if (this.useFirstRuleCheck.isVisible())
					indicator.setLocked(this.useFirstRuleCheck.isSelected());
			}
			if (changeListener == null)
				return;

			// The event source is the indicator itself, so listeners receive the updated settings
			// object.
			changeListener.stateChanged(new ChangeEvent(indicator));
		}
		catch (Exception exc)
		{
		}
	}

	@Override
	final void updateSelection()
	{
		this.colorButton.setColor(this.indicator.getColor(this.indicator.trend));
	}

	/**
	 * Aplica a cor do botão seletor de cor ao item atual do indicador.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.colorButton))
		{
			// Stores the picked color under the same trend item that updateSelection reads,
			// keeping picker and indicator in step.
			this.indicator.putColor(this.indicator.trend, this.colorButton.color, true);
		}
	}
}
