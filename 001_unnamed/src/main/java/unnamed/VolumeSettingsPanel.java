package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/** Painel para ajuste dos parâmetros do indicador Volume. */
final class VolumeSettingsPanel extends IndicatorOptionsPanel implements ActionListener {
	
	private JTextField periodField;                  /** Número de períodos (barras) */
	private JComboBox volumeTypeCombo;               /** Tipo de volume (financeiro/negócios/quantidade) */
	private JCheckBox firstRuleCheckBox;             /** Utilizar o indicador da primeira regra */
    private VolumeRoc volumeSettings =               /** Objeto com parâmetros do indicador */
        null;

    /** Cria um painel de configurações para o indicador Volume */
    VolumeSettingsPanel(VolumeRoc settings, boolean embedded) {
        // Both the typed field and the inherited settings field point to the same object.
        this.volumeSettings = settings;
        this.settings = settings;
        this.embedded = embedded;
        
        /* Cria os campos de configuração do painel */
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);
        JLabel periodLabel =
        	new JLabel("Períodos");
        JLabel volumeLabel =
        	new JLabel("Tipo do volume");
        JLabel colorLabel =
	    	new JLabel("Cor");
        periodField =
        	new JTextField();
        periodField.addKeyListener(
            new TextInputFilter(3, false));
        periodField.addKeyListener(this);
    	volumeTypeCombo =
    		new JComboBox();
    	// The item order is the index mapping used below and in applySettings: 0 Financeiro, 1
    	// Negocios, 2 Quantidade.
    	volumeTypeCombo.addItem("Financeiro");      
    	volumeTypeCombo.addItem("Negócios");
    	volumeTypeCombo.addItem("Quantidade");
        firstRuleCheckBox =
            new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheckBox.setOpaque(false);
        // Hidden by default. No code in this class shows it again.
        firstRuleCheckBox.setVisible(false);
        colorButton =
	    	new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText(
            "Clique aqui para alterar a cor");
        
        /* Organiza os campos de configuração no painel */
        periodLabel.setBounds(10, 15, 120, 14); 
        periodField.setBounds(10, 30, 120, 20);
        volumeLabel.setBounds(142, 15, 120, 14);
        volumeTypeCombo.setBounds(142, 30, 120, 20);
        colorLabel.setBounds(10, 60, 100, 14);
        colorButton.setBounds(10, 75, 120, 21);
        // This shares the row of the color label. Outside embedded mode the label is added here,
        // but the check box stays hidden.
        firstRuleCheckBox.setBounds(6, 62, 250, 17);
        add(periodLabel);
        add(periodField);
        add(volumeLabel);
        add(volumeTypeCombo);
        // Embedded panels show only the period and type. 105 is the y below the color button: 75 +
        // 21 + 9.
        if (!this.embedded) {
        	add(colorLabel);
        	add(colorButton);
            layoutLineOptions(105);
        }
        add(firstRuleCheckBox);
        
        /* Carrega o valor de configuração para os campos de edição */
        periodField.setText(Integer.toString(volumeSettings.getCount()));
        firstRuleCheckBox.setSelected(volumeSettings.isLocked());
        // A basis other than these three leaves the combo on its first item, since the first item
        // added becomes selected. Applying then stores Financeiro.
        if (volumeSettings.priceBasis == ChartCategory.Financeiro)
        	volumeTypeCombo.setSelectedIndex(0);
        else if (volumeSettings.priceBasis == ChartCategory.Negocios)
        	volumeTypeCombo.setSelectedIndex(1);
        else if (volumeSettings.priceBasis == ChartCategory.Quantidade)
        	volumeTypeCombo.setSelectedIndex(2);
        // This runs before the combo listener is attached, so loading the stored type does not
        // call applySettings or fire a change event during construction.
        updateSelection();
        
        /* Configura tratadores de eventos nos campos */
        volumeTypeCombo.addActionListener(this);
        
    	/* Mostra ou oculta a opção de uso do indicador da primeira regra */
        if (!this.embedded)
            firstRuleCheckBox.setVisible(false);
    }
    
    /** Retorna a configuração modificada */
    @Override
    final ChartSeries getSettings() {
    	return volumeSettings;
    }
    
    /** Verifica se as configurações estão corretas */
    @Override
    final boolean isInputValid() {

        /* Verifica o número de períodos */
        if (!requireField(periodField, "número de períodos"))
            return false;
        return true;
    }

    /** Atualiza os valores dos parâmetros a partir dos campos de edição */
    @Override
    final void pushToSettings() {
    	// Any exception, such as a non-numeric period, ends the method. Values after that point
    	// keep their old settings and no change event is sent.
    	try {
            super.pushToSettings();
		    volumeSettings.setCount(Integer.parseInt(periodField.getText()));
	    	if (volumeTypeCombo.getSelectedIndex() == 0)
	    		volumeSettings.priceBasis = ChartCategory.Financeiro;
	    	else if (volumeTypeCombo.getSelectedIndex() == 1)
	    		volumeSettings.priceBasis = ChartCategory.Negocios;
	    	else if (volumeTypeCombo.getSelectedIndex() == 2)
	    		volumeSettings.priceBasis = ChartCategory.Quantidade;
		    // Locked is reset first and set from the check box only when embedded and visible. A
		    // standalone panel therefore always stores unlocked.
		    volumeSettings.setLocked(false);
            if (embedded && firstRuleCheckBox.isVisible())
                volumeSettings.setLocked(firstRuleCheckBox.isSelected());
    		// With no listener the values are still stored; only the notification is skipped.
    		if (changeListener == null)
    			return;
    		changeListener.stateChanged(
    			new ChangeEvent(volumeSettings));
    	}
    	catch (Exception ex) { }
    }
    
	/** Atualiza o botão de cor com a cor configurada no indicador */
    @Override
    final void updateSelection() {
		colorButton.setColor(
			volumeSettings.getColor(0));
    }
    
    /** Recebe eventos gerados na interface do painel */
    @Override
    public final void actionPerformed(ActionEvent event) {
    	// Choosing a type applies every field, including the period text. A color pick only writes
    	// slot 0.
    	if (event.getSource().equals(colorButton))
			volumeSettings.putColor(
				0, colorButton.color, true);
    	else if (event.getSource().equals(volumeTypeCombo))
    		pushToSettings();
    }
}
