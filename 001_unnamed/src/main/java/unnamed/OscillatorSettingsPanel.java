/*
 * Shows a Swing form for editing a ConnorsRsi config: three period fields, overbought and oversold
 * levels, and one color per plotted value. The constructor fills the fields from the config.
 * isInputValid checks them and, on failure, stores the message and the offending field in the
 * inherited msg and textField. pushToSettings writes the fields back and then notifies
 * changeListener. Colors skip that path: picking an entry in the two-row list shows its color, and
 * a color-button action stores the new color in the config at that row's index straight away.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class OscillatorSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	// controls
	
	private JList valueList;
	private JTextField rsiPeriodsField;
	private JTextField upDownPeriodsField;
	private JTextField rocPeriodsField;
	private JTextField overboughtField;
	private JTextField oversoldField;
	
	// state
	
	private ConnorsRsi config = null;
	/**
	 * Row index doubles as the color index passed to getColor and putColor, so "Valor" is color 0
	 * and "Limite" is color 1.
	 */
	private String[] labels = { "Valor", "Limite" };
	
	// constructor
	/**
	 * Cria um novo painel para o controle do indicador.
	 * 
	 * config:		configuração inicial
	 * embedded:	true se o painel está embutido.
	 */
	OscillatorSettingsPanel(ConnorsRsi config, boolean embedded)
	{
		this.config = config;
		// The inherited settings field gets the same object as config, so this class's writes and
		// inherited code work on one instance.
		this.settings = config;
		this.embedded = embedded;
		
		// setup
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		// create controls
		JLabel rsiPeriodsLabel = new JLabel("Períodos RSI");
		JLabel updownPeriodsLabel = new JLabel("Períodos Up Down");
		JLabel rocPeriodsLabel = new JLabel("Períodos ROC");
		JLabel overboughtLabel = new JLabel("Sobrecompra");
		JLabel oversoldLabel = new JLabel("Sobrevenda");
		JLabel colorLabel = new JLabel("Cores");
		
		this.rsiPeriodsField = new JTextField();
		this.upDownPeriodsField = new JTextField();
		this.rocPeriodsField = new JTextField();
		this.overboughtField = new JTextField();
		this.oversoldField = new JTextField();
		this.rsiPeriodsField.addKeyListener(new TextInputFilter(3, false));
		this.upDownPeriodsField.addKeyListener(new TextInputFilter(3, false));
		this.rocPeriodsField.addKeyListener(new TextInputFilter(3, false));
		this.overboughtField.addKeyListener(new TextInputFilter(5, true));
		this.oversoldField.addKeyListener(new TextInputFilter(5, true));
		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		// These bounds are only used to size the scroll pane below, which therefore becomes 120 by
		// 34 pixels.
		this.valueList.setBounds(0, 0, 120, 34);
		this.valueList.addListSelectionListener(this);
		DefaultListModel valueModel = (DefaultListModel) this.valueList.getModel();
		
		for (int i = 0; i < this.labels.length; i++)
			valueModel.addElement(this.labels[i]);
			
		JScrollPane valueScroll = new JScrollPane(this.valueList);
		this.colorButton = new ColorPickerPanel(this.owner, Color.WHITE, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		// position controls
		rsiPeriodsLabel.setBounds(10, 15, 120, 14);
		this.rsiPeriodsField.setBounds(10, 30, 120, 20);
		updownPeriodsLabel.setBounds(142, 15, 120, 14);
		this.upDownPeriodsField.setBounds(142, 30, 120, 20);
		rocPeriodsLabel.setBounds(10, 60, 120, 14);
		this.rocPeriodsField.setBounds(10, 75, 120, 20);
		overboughtLabel.setBounds(10, 105, 120, 14);
		this.overboughtField.setBounds(10, 120, 120, 20);
		oversoldLabel.setBounds(142, 105, 120, 14);
		this.oversoldField.setBounds(142, 120, 120, 20);
		colorLabel.setBounds(10, 150, 100, 14);
		valueScroll.setBounds(10, 165, this.valueList.getWidth(), this.valueList.getHeight());
		this.colorButton.setBounds(142, 165, 120, 21);
		
		this.add(rsiPeriodsLabel);
		this.add(this.rsiPeriodsField);
		this.add(updownPeriodsLabel);
		this.add(this.upDownPeriodsField);
		this.add(rocPeriodsLabel);
		this.add(this.rocPeriodsField);
		// When embedded, the level fields and color controls are never added, but they are still
		// created and filled from the config, so isInputValid and pushToSettings read the stored
		// levels back unchanged.
		if (!this.embedded) {
			this.add(overboughtLabel);
			this.add(this.overboughtField);
			this.add(oversoldLabel);
			this.add(this.oversoldField);
			this.add(colorLabel);
			this.add(valueScroll);
			this.add(this.colorButton);
			this.layoutLineOptions(210);
		}
		
		// update controls
		this.rsiPeriodsField.setText(Integer.toString(this.config.rsiPeriod));
		this.upDownPeriodsField.setText(Integer.toString(this.config.streakPeriod));
		this.rocPeriodsField.setText(Integer.toString(this.config.rankPeriod));
		// String.format uses the default locale and may write a comma decimal, for example 70 as
		// "70,00", which is why the parsing code swaps ',' for '.' before Float.parseFloat.
		this.overboughtField.setText(String.format("%1.2f", this.config.upperLevel));
		this.oversoldField.setText(String.format("%1.2f", this.config.lowerLevel));
		
		// The selection listener is already registered, so this fires valueChanged and the color
		// button starts with the color of "Valor".
		this.valueList.setSelectedIndex(0);
	}

	// public
	
	@Override
	final ChartSeries getSettings()
	{
		return this.config;
	}
	
	/**
	 * Retorna true se as configurações são válidas.
	 */
	@Override
	final boolean isInputValid()
	{
		// Checks run in order and stop at the first failure, so only one message is reported at a
		// time.
		if (!requireField(rsiPeriodsField, "número de períodos RSI"))
			return false;
		if (!requireField(upDownPeriodsField, "número de períodos Up Down"))
			return false;
		if (!requireField(rocPeriodsField, "número de períodos ROC"))
			return false;
		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1))
			return false;
		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1))
			return false;
			
		float overb = 0, overs = 0;
		
		try
		{
			// Parsed again here because the two levels must be compared as numbers; a comma
			// decimal such as "80,5" becomes 80.5.
			overb = Float.parseFloat(overboughtField.getText().replace(',', '.'));
		}
		catch (Exception ex)
		{
			msg = "O nível de sobrecompra é inválido.";
			textField = overboughtField;
			return false;
		}
		
		try
		{
			overs = Float.parseFloat(oversoldField.getText().replace(',', '.'));
		}
		catch (Exception ex)
		{
			msg = "O nível de sobreVenda é inválido.";
			textField = oversoldField;
			return false;
		}
		
		// Equal levels pass; for example, overbought 30 and oversold 70 fail and are reported
		// against the overbought field, while 70 and 30 pass.
		if (overb < overs)
		{
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = overboughtField;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Aplica os valores definidos ao painel.
	 */
	@Override
	final void pushToSettings()
	{
		try
		{
			// Any parse failure below jumps to the empty catch, leaving fields that were already
			// assigned updated and skipping the listener; for example, bad ROC text still leaves
			// rsiPeriod and streakPeriod changed.
			super.pushToSettings();

			config.rsiPeriod = Integer.parseInt(rsiPeriodsField.getText());
			config.streakPeriod = Integer.parseInt(upDownPeriodsField.getText());
			config.rankPeriod = Integer.parseInt(rocPeriodsField.getText());
			config.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			config.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
				
			if (changeListener == null) return;
			// The event source is the config itself, not this panel.
			changeListener.stateChanged(new ChangeEvent(config));
		}
		catch (Exception ex)
		{
		}
	}
		
	// internal	
	
	/**
	 * Atualiza o painel com base na configuração da série ativa (selecionada).
	 */
	@Override
	final void updateSelection()
	{
		colorButton.setColor(config.getColor(valueList.getSelectedIndex()));
	}
		
	// action events
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object obj = event.getSource();
		
		if (obj.equals(colorButton))
		{
			// The true flag is passed along with the color, and the change reaches the config
			// immediately rather than waiting for pushToSettings.
			config.putColor(valueList.getSelectedIndex(), colorButton.color, true);
		}
	}
	
	// list events
	
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource().equals(valueList))
			updateSelection();
	}
}
