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

/** Painel com opções para ajuste dos parâmetros do indicador Oscilador. */
final class OscillatorSettingsPanel3 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JList levelList;                      /** Lista de valores com cores específicas */
    private JTextField periodField;               /** Número de períodos (barras) */
    private JTextField overboughtField;           /** Limite de sobrecomprado */
    private JTextField oversoldField;              /** Limite de sobrevendido */
    private JCheckBox firstRuleCheckBox;          /** Utilizar o indicador da primeira regra */
    private WilliamsRIndicator williamsSettings = /** Objeto com parâmetros do indicador */
        null;
    /**
     * Color slots by position: 0 Valor, 1 Limite.
     */
    private String[] levelNames = {               /** Nome de cada cor de alteração */
    	"Valor", "Limite"};
    
    /** Cria um painel de configurações para o indicador Oscilador */
    OscillatorSettingsPanel3(WilliamsRIndicator settings, boolean embedded) {
    	
        this.williamsSettings = settings;
        this.settings = settings;
        this.embedded = embedded;
        
        /* Cria os campos de configuração do painel */
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);
        JLabel periodLabel =
        	new JLabel("Períodos");
        JLabel overboughtLabel =
        	new JLabel("Sobrecompra");
        JLabel oversoldLabel =
        	new JLabel("Sobrevenda");
        JLabel colorLabel =
        	new JLabel("Cores");
        periodField =
        	new JTextField();
        overboughtField =
        	new JTextField();
        oversoldField =
        	new JTextField();
        periodField.addKeyListener(
            new TextInputFilter(3, false));
        overboughtField.addKeyListener(
            new TextInputFilter(5, true, true));
        oversoldField.addKeyListener(
            new TextInputFilter(5, true, true));
        periodField.addKeyListener(this);
        firstRuleCheckBox =
            new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheckBox.setOpaque(false);
        firstRuleCheckBox.setVisible(false);
    	levelList =
	    	new JList();
	    levelList.setSelectionMode(
	    	ListSelectionModel.SINGLE_SELECTION);
	    levelList.setModel(new DefaultListModel());
	    levelList.setBounds(0, 0, 120, 34);
	    levelList.addListSelectionListener(this);
	    // Both levels always apply here, so the list is filled once and never refreshed.
	    DefaultListModel model =
	    	(DefaultListModel)levelList.getModel();
	    for (int value = 0; value < levelNames.length; value++)
	        model.addElement(levelNames[value]);
    	JScrollPane scroll = new JScrollPane(levelList);
    	colorButton =
	    	new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText(
            "Clique aqui para alterar a cor"
            );
        
        /* Organiza os campos de configuração no painel */
        periodLabel.setBounds(10, 15, 120, 14);
        periodField.setBounds(10, 30, 120, 20);
        overboughtLabel.setBounds(10, 60, 120, 14);
        overboughtField.setBounds(10, 75, 120, 20);
        oversoldLabel.setBounds(142, 60, 120, 14);
        oversoldField.setBounds(142, 75, 120, 20);
        colorLabel.setBounds(10, 105, 100, 14);
        scroll.setBounds(
            10, 120, levelList.getWidth(), levelList.getHeight());
        colorButton.setBounds(142, 120, 120, 21);
        // This overlaps the overbought row. That row is added only when not embedded, and then the
        // check box stays hidden.
        firstRuleCheckBox.setBounds(6, 62, 250, 17);
        add(periodLabel);
        add(periodField);
        // Embedded panels show only the period; limits, colors and line options are left out. 165
        // = 120 + 34 + 11.
        if (!this.embedded) {
        	add(overboughtLabel);
        	add(overboughtField);
        	add(oversoldLabel);
       		add(oversoldField);
        	add(colorLabel);
        	add(scroll);
        	add(colorButton);
        	layoutLineOptions(165);
        }
        add(firstRuleCheckBox);
        
        /* Carrega o valor de configuração para os campos de edição */
        periodField.setText(Integer.toString(williamsSettings.getCount()));
        // %1.2f formats with the default locale and may write a comma, e.g. "-20,00". That is why
        // every parse replaces ',' with '.'.
        overboughtField.setText(String.format("%1.2f", williamsSettings.upperLevel));
        oversoldField.setText(String.format("%1.2f", williamsSettings.lowerLevel));
        firstRuleCheckBox.setSelected(williamsSettings.isLocked());
        // Selecting the first level fires valueChanged, which loads its color into the button.
        levelList.setSelectedIndex(0);
        
    	/* Mostra ou oculta a opção de uso do indicador da primeira regra */
        if (!this.embedded)
            firstRuleCheckBox.setVisible(false);
    }
    
    /** Retorna a configuração modificada */
    @Override
    final ChartSeries getSettings() {
    	return williamsSettings;
    }
    
    /** Verifica se as configurações estão corretas */
    @Override
    final boolean isInputValid() {

        /* Verifica o número de períodos */
        if (!requireField(periodField, "número de períodos"))
            return false;
        /* Verifica o nível de sobrecompra */
        if (!validateField(overboughtField, "nível de sobrecompra",
            null, -100))
            return false;
        /* Verifica o nível de sobrevenda */
        if (!validateField(oversoldField, "nível de sobrevenda",
            null, -100))
            return false;
        /* Verifica os níveis de sobrecompra e sobrevenda */
        float overbought, oversold;
        // The limits are parsed again because the order check below needs numbers. "-20,00"
        // becomes -20.0.
        try {
            overbought = Float.parseFloat(
                overboughtField.getText().replace(',', '.'));
        }
        catch (Exception ex) {
        	// The first failing check sets the message and field and stops further checks.
        	msg = "O nível de sobrecompra é inválido.";
        	textField = overboughtField;
        	return false;
        }
        try {
            oversold = Float.parseFloat(
                oversoldField.getText().replace(',', '.'));
        }
        catch (Exception ex) {
        	msg = "O nível de sobreVenda é inválido.";
        	textField = oversoldField;
            return false;
        }
        // Equal limits pass. Overbought -80 with oversold -20 fails.
        if (overbought < oversold) {
        	msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
        	textField = overboughtField;
            return false;
        }
        return true;
    }

    /** Atualiza os valores dos parâmetros a partir dos campos de edição */
    @Override
    final void pushToSettings() {
    	try {
            super.pushToSettings();
    		// The period is parsed without comma handling; a failure here skips both limits and
    		// the event.
    		williamsSettings.setCount(Integer.parseInt(periodField.getText()));
    		williamsSettings.upperLevel = Float.parseFloat(
	    		overboughtField.getText().replace(",", "."));
    		williamsSettings.lowerLevel = Float.parseFloat(
	    		oversoldField.getText().replace(",", "."));
		    // Locked is reset, then taken from the check box only when embedded and visible.
		    williamsSettings.setLocked(false);
            if (embedded && firstRuleCheckBox.isVisible())
                williamsSettings.setLocked(firstRuleCheckBox.isSelected());
    		if (changeListener == null)
    			return;
    		changeListener.stateChanged(
    			new ChangeEvent(williamsSettings));
    	}
    	catch (Exception ex) { }
    }

	/** Atualiza o botão de cor com a cor configurada para o item selecionado */
    @Override
    final void updateSelection() {
		colorButton.setColor(
			williamsSettings.getColor(levelList.getSelectedIndex()));
    }
    
    /** Recebe eventos gerados na interface do painel */
    @Override
    public final void actionPerformed(ActionEvent event) {
    	// The color goes to the level selected in the list, using the same index as levelNames.
    	if (event.getSource().equals(colorButton))
			williamsSettings.putColor(
				levelList.getSelectedIndex(), colorButton.color, true);
    }
    
    /** Recebe eventos de alteração de estados dos componentes */
    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(levelList))
        	updateSelection();
    }
}
