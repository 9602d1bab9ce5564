package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Painel para ajuste dos parâmetros do indicador de Bandas VWAP. */
final class VwapSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	
	private JList bandList;                        /** Lista de bandas */
	private JComboBox periodCombo;                 /** Seleção de período diário, semanal ou mensal */
    private JComboBox seriesCombo;                 /** Série de cálculo */
    private VwapBands bandSettings =               /** Objeto com parâmetros do indicador */
        null;
    /**
     * Color slots by position: 0 upper band, 1 lower band.
     */
    private String[] bandNames = {                 /** Itens de seleção da cor */
    	"Banda superior", "Banda inferior"};
    
    /** Cria um painel de configurações para o indicador de Bandas VWAP */
    VwapSettingsPanel(
        VwapBands settings, boolean embedded) {
    	
        this.bandSettings = settings;
        this.settings = settings;
        this.embedded = embedded;
        
        /* Cria os campos de configuração do painel */
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);
        JLabel periodLabel =
        	new JLabel("VWAP");
        JLabel colorLabel =
        	new JLabel("Cores");
        periodCombo =
        	new JComboBox();
        periodCombo.addItem("Diário");      
        periodCombo.addItem("Semanal");
        periodCombo.addItem("Mensal");
        seriesCombo =
        	createBox(bandSettings.getLabels());
    	bandList =
    		new JList();
    	bandList.setSelectionMode(
    		ListSelectionModel.SINGLE_SELECTION);
    	bandList.setModel(new DefaultListModel());
    	// The height of 34 sizes the scroll pane for the two band rows.
    	bandList.setBounds(0, 0, 120, 34);
    	bandList.addListSelectionListener(this);
    	JScrollPane scroll = new JScrollPane(bandList);
    	colorButton =
	    	new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText(
            "Clique aqui para alterar a cor");
        
        /* Organiza os campos de configuração no painel */
        periodLabel.setBounds(10, 15, 50, 14);
        periodCombo.setBounds(10, 30, 120, 20);
        colorLabel.setBounds(10, 60, 100, 14);
        scroll.setBounds(
            10, 75, bandList.getWidth(), bandList.getHeight());
        colorButton.setBounds(142, 75, 120, 21);
        add(periodLabel);
        add(periodCombo);
        if (!this.embedded) {
        	add(colorLabel);
        	add(scroll);
        	add(colorButton);
            // 120 is the y below the band list: 75 + 34 + 11.
            layoutLineOptions(120);
        }
        else {
        	JLabel seriesLabel = 
        		new JLabel("Item (série)");
        	seriesLabel.setBounds(142, 15, 120, 14);
        	seriesCombo.setBounds(142, 30, 120, 20);
        	add(seriesLabel);
        	add(seriesCombo);
            selectIndex(seriesCombo, bandSettings.getSourceIndex());
        }
        
        /* Carrega o valor de configuração para os campos de edição */
        periodCombo.setSelectedIndex(bandSettings.period);
        // Selecting band 0 there fires valueChanged before applySettings writes the button color
        // back into band 0.
        refreshBandItems();
    }
    
    /** Retorna a configuração modificada */
    @Override
    final ChartSeries getSettings() {
    	return bandSettings;
    }
    
    /** Verifica se as configurações estão corretas */
    @Override
    final boolean isInputValid() {
    	return true;
    }

    /** Atualiza os valores dos parâmetros a partir dos campos de edição */
    @Override
    final void pushToSettings() {
    	try {
            super.pushToSettings();
            // The button color is written into the selected band on every apply, not only after a
            // color pick.
            applySelectedColor();
            bandSettings.period =
            	periodCombo.getSelectedIndex();
            // Only embedded panels store the series. A standalone panel keeps its current source
            // index.
            if (embedded)
            	bandSettings.setSourceIndex(seriesCombo.getSelectedIndex());
    		if (changeListener == null)
    			return;
    		changeListener.stateChanged(
    			new ChangeEvent(bandSettings));
    	}
    	catch (Exception ex) { }
    }

    /** Atualiza lista de valores a serem alterados */
    private void refreshBandItems() {
    	
        DefaultListModel model =
    		(DefaultListModel)bandList.getModel();
        model.clear();
        // Both band names are always listed; the list never changes with other options.
        for (int value = 0; value < 2; value++)
            model.addElement(bandNames[value]);
    	bandList.setSelectedIndex(0);
        pushToSettings();
    }
    
	/** Atualiza o botão de cor com a cor configurada para a banda selecionada */
    @Override
    final void updateSelection() {
		colorButton.setColor(
			bandSettings.getColor(bandList.getSelectedIndex()));
    }
    
    /** Aplica a cor selecionada ao item da lista atual */
    private void applySelectedColor() {
		bandSettings.putColor(
			bandList.getSelectedIndex(), colorButton.color, true);
    }
    
    /** Recebe eventos gerados na interface do painel */
    @Override
    public final void actionPerformed(ActionEvent event) {
    	// Any ColorButton source is accepted, not only colorButton.
    	if (event.getSource() instanceof ColorPickerPanel)
    		applySelectedColor();
    }

    /** Recebe eventos de alteração de estados dos componentes */
    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(bandList))
        	updateSelection();
    }
}
