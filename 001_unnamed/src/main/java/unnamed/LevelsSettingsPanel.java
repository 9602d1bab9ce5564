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

/** Painel para ajuste dos parâmetros do indicador Níveis Vortex. */
final class LevelsSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	
	private JList itemList;                        /** Lista de itens */
	private JTextField periodField;                /** Número de períodos (barras) */
	private JCheckBox histogramCheckBox;           /** Utilizar histograma de níveis */
	private JComboBox seriesCombo;                 /** Item (série) do indicador */
	private JLabel seriesLabel;                    /** Rótulo para o combo de série */
    private JCheckBox firstRuleCheckBox;           /** Utilizar o indicador da primeira regra */
    private Vortex vortexSettings =                /** Objeto com parâmetros do indicador */
        null;
    /**
     * Colors are indexed by position: 0 Alta, 1 Baixa, 2 Limite. Limite is listed only while the
     * histogram is on.
     */
    private String[] levelNames = {                /** Itens de seleção da cor */
    	"Alta", "Baixa", "Limite"};
    
    /** Cria um painel de configurações para o indicador de Níveis Vortex */
    LevelsSettingsPanel(
        Vortex settings, boolean embedded) {
    	
        this.vortexSettings = settings;
        // Both fields refer to the same object. createBox below reads its labels through settings.
        this.settings = settings;
        this.embedded = embedded;
        
        /* Cria os campos de configuração do painel */
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);
        JLabel periodLabel =
        	new JLabel("Períodos");
        JLabel colorLabel =
        	new JLabel("Cores");
        periodField =
        	new JTextField();
        periodField.addKeyListener(
            new TextInputFilter(3, false));
        periodField.addKeyListener(this);
        seriesCombo = createBox(this.settings.getLabels());
        histogramCheckBox =
    		new JCheckBox("Histograma");
        histogramCheckBox.setOpaque(false);
        histogramCheckBox.addActionListener(this);
        firstRuleCheckBox =
            new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheckBox.setOpaque(false);
        firstRuleCheckBox.setVisible(false);
        itemList =
        	new JList();
        itemList.setSelectionMode(
    		ListSelectionModel.SINGLE_SELECTION);
        itemList.setModel(new DefaultListModel());
        // These bounds only size the scroll pane below. The list itself is not added directly.
        itemList.setBounds(0, 0, 120, 50);
        itemList.addListSelectionListener(this);
        JScrollPane scroll = new JScrollPane(itemList);
        colorButton =
	    	new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText(
            "Clique aqui para alterar a cor");
        
        /* Organiza os campos de configuração no painel */
        periodLabel.setBounds(10, 15, 120, 14);
        periodField.setBounds(10, 30, 120, 20);
        histogramCheckBox.setBounds(138, 30, 120, 20);
        colorLabel.setBounds(10, 60, 100, 14);
        scroll.setBounds(
            10, 75, itemList.getWidth(), itemList.getHeight());
        colorButton.setBounds(142, 75, 120, 21);
        firstRuleCheckBox.setBounds(6, 107, 250, 17);
        add(periodLabel);
        add(periodField);
        add(histogramCheckBox);
        if (!this.embedded) {
        	add(colorLabel);
        	add(scroll);
        	add(colorButton);
        }
        else {
            seriesLabel =
            	new JLabel("Item (série)");
            seriesLabel.setBounds(10, 60, 120, 14);
            seriesCombo.setBounds(10, 75, 120, 20);
            add(seriesLabel);
            add(seriesCombo);
            if (vortexSettings.getSourceIndex() == 0)
            	vortexSettings.setSourceIndex(0);
        }
        add(firstRuleCheckBox);
        
        /* Carrega o valor de configuração para os campos de edição */
        periodField.setText(Integer.toString(vortexSettings.getCount()));
        // The selected flag of the settings is the histogram switch.
        histogramCheckBox.setSelected(vortexSettings.isSelected());
        firstRuleCheckBox.setSelected(vortexSettings.isLocked());
        selectIndex(seriesCombo, vortexSettings.getSourceIndex());
        // This must come after the embedded branch above. When embedded it uses seriesLabel, which
        // exists only in that branch.
        updateSeriesVisibility(vortexSettings.isSelected());
        // refreshLevelItems ends in applySettings. Building the panel therefore writes the field
        // values back and notifies any listener already set.
        refreshLevelItems();
        
    	/* Mostra ou oculta a opção de uso do indicador da primeira regra */
        if (!this.embedded)
            firstRuleCheckBox.setVisible(false);
    }
    
    /** Retorna a configuração modificada */
    @Override
    final ChartSeries getSettings() {
    	return vortexSettings;
    }

    /** Oculta os campos específicos deste painel */
    @Override
    final void onShow() {
    	
        // This hides the series, histogram and rule controls whether or not the panel is embedded.
        super.onShow();
            
        /* Oculta o campo de seleção da série */ 
        if (seriesCombo != null)
        	seriesCombo.setVisible(false);
        if (seriesLabel != null)
        	seriesLabel.setVisible(false);
        
        /* Oculta o campo "Histograma" */
        if (histogramCheckBox != null)
        	histogramCheckBox.setVisible(false);
        if (firstRuleCheckBox != null)
            firstRuleCheckBox.setVisible(false);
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
    	try {
            super.pushToSettings();
    		vortexSettings.setCount(Integer.parseInt(periodField.getText()));
		    vortexSettings.setSelected(histogramCheckBox.isSelected());
            // A series index is kept only when embedded, the combo is visible and the histogram is
            // off. Every other case stores -1. After onShow hides the combo, the else branch
            // always runs.
            if (embedded && seriesCombo.isVisible()) {
            	if (!vortexSettings.isSelected())
                    vortexSettings.setSourceIndex(seriesCombo.getSelectedIndex());
                else
                    vortexSettings.setSourceIndex(-1);
                // Locked is changed only inside this branch; elsewhere it keeps its stored value.
                if (firstRuleCheckBox.isVisible())
                    vortexSettings.setLocked(firstRuleCheckBox.isSelected());
            }
            else
                vortexSettings.setSourceIndex(-1);
    		if (changeListener == null)
    			return;
    		changeListener.stateChanged(
    			new ChangeEvent(vortexSettings));
    	}
    	catch (Exception ex) { }
    }

    /** Torna visíveis ou não os campos conforme o uso do histograma */
    private void updateSeriesVisibility(boolean histogram) {

    	// Only the group that fits the display type gets y 136 (75 + 50 + 11). The other gets -1.
    	if (!embedded) {
	    	if (histogram) {
		    	layoutLineOptions(-1);
		    	layoutBarOptions(136);
	    	}
	    	else {
		    	layoutLineOptions(136);
		    	layoutBarOptions(-1);
	    	}
    	}
    	else {
    		/* Mostra ou oculta campos para seleção da série */
	    	seriesLabel.setVisible(!histogram);
		    seriesCombo.setVisible(!histogram);
    	}
    }

    /** Atualiza lista de valores conforme o uso do histograma */
    private void refreshLevelItems() {
    		
        DefaultListModel model =
    		(DefaultListModel)itemList.getModel();
        model.clear();
        if (!histogramCheckBox.isSelected()) {
    	    // Without the histogram only Alta and Baixa are offered, so the Limite color cannot be
    	    // picked.
    	    for (int value = 0; value < 2; value++)
    	        model.addElement(levelNames[value]);
        }
        else {
    	    for (int value = 0; value < levelNames.length; value++)
    	        model.addElement(levelNames[value]);
        }
    	// Clearing drops the selection. Reselecting 0 fires valueChanged, which reloads the button
    	// color.
    	itemList.setSelectedIndex(0);
        // This stores the new histogram flag and source index right after the list changes.
        pushToSettings();
    }
    
	/** Atualiza o botão de cor com a cor configurada para o item selecionado */
    @Override
    final void updateSelection() {
		// The index follows the list order, which matches levelNames.
		colorButton.setColor(
			vortexSettings.getColor(itemList.getSelectedIndex()));
    }
    
    /** Recebe eventos gerados na interface do painel */
    @Override
    public final void actionPerformed(ActionEvent event) {
    	
    	if (event.getSource().equals(colorButton))
			vortexSettings.putColor(
				itemList.getSelectedIndex(), colorButton.color, true);
    	else if (event.getSource().equals(histogramCheckBox)) {
    		// Visibility is updated before refreshLevelItems, because applySettings there checks
    		// whether seriesCombo is visible.
    		updateSeriesVisibility(histogramCheckBox.isSelected());
            refreshLevelItems();
    	}
    }
    
    /** Recebe eventos de alteração de estados dos componentes */
    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(itemList))
        	updateSelection();
    }
}
