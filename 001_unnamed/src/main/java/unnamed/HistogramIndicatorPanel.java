/*
 * Builds a Swing options panel for a KlingerOscillator: its short and long periods and
 * moving-average type, plus, outside embedded mode, a histogram toggle, a list of series that can
 * be colored and a color picker. The constructor loads the indicator's values into the widgets and
 * then calls rebuildSeriesList, which writes them straight back. Later edits reach the indicator
 * through pushToSettings, which copies the widgets into it and notifies changeListener. The
 * histogram toggle decides which names the series list holds. updateSelection and actionPerformed
 * map the selected row to one of four color slots on the indicator.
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

final class HistogramIndicatorPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

    /** Nomes dos itens */
    private String itemNames[] = new String[] { "Valor", "Alta", "Baixa", "Limite" };
    
    /** Configurações do indicador editadas por este painel */
    private KlingerOscillator indicator = null;
    
    /** Campo do período curto */
    private JTextField shortPeriodField;
    
    /** Campo do período longo */
    private JTextField longPeriodField;
    
    /** Combo do tipo da média */
    private JComboBox typeCombo;
    
    /** Caixa de seleção do histograma */
    private JCheckBox histogramCheck;
    
    /** Utilizar indicador da primeira regra */
    private JCheckBox firstRuleCheck;
    
    /** Lista de séries */
    private JList seriesList;
    
    /** Cria painel de configuração do indicador */
    HistogramIndicatorPanel(final KlingerOscillator settings, boolean mkEmbedded) {
        // indicator and the base class's settings field point at the same object, so getSettings
        // and the base class work on one oscillator.
        indicator = settings;
        this.settings = indicator;
        // embedded decides which widgets are added below, and it makes updateLayout return without
        // doing anything.
        embedded = mkEmbedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);
        
        JLabel shortPeriodLabel = new JLabel("Período curto");
        JLabel longPeriodLabel = new JLabel("Período longo");
        JLabel typeLabel = new JLabel("Tipo da média móvel");
        JLabel colorsLabel = new JLabel("Cores");
        
        shortPeriodField = new JTextField();
        longPeriodField = new JTextField();
        // Each period field gets a TextInputFilter built with 3 and false, and the panel itself is
        // also registered as a key listener through its base class.
        shortPeriodField.addKeyListener(new TextInputFilter(3, false));
        longPeriodField.addKeyListener(new TextInputFilter(3, false));
        shortPeriodField.addKeyListener(this);
        longPeriodField.addKeyListener(this);
        
        typeCombo = createMovingAverageBox();
        
        this.histogramCheck = new JCheckBox("Histograma");
        this.histogramCheck.setOpaque(false);
        this.histogramCheck.addActionListener(this);
        
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);
        
        seriesList = new JList();
        seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        seriesList.setModel(new DefaultListModel());
        // The scroll pane is later sized from these bounds (120 by 50), so they must be set before
        // that.
        seriesList.setBounds(0, 0, 120, 50);
        seriesList.addListSelectionListener(this);
        JScrollPane seriesPane = new JScrollPane(seriesList);
        
        // The picker receives this panel, and actionPerformed handles the events whose source is
        // colorButton.
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");
        
        shortPeriodLabel.setBounds(10, 15, 120, 14);
        shortPeriodField.setBounds(10, 30, 120, 20);
        longPeriodLabel.setBounds(142, 15, 120, 14);
        longPeriodField.setBounds(142, 30, 120, 20);
        typeLabel.setBounds(10, 60, 120, 14);
        typeCombo.setBounds(10, 75, 120, 20);
        histogramCheck.setBounds(138, 75, 120, 20);
        colorsLabel.setBounds(10, 105, 100, 14);
        seriesPane.setBounds(10, 120, seriesList.getWidth(), seriesList.getHeight());
        colorButton.setBounds(142, 120, 120, 21);
        firstRuleCheck.setBounds(6, 107, 250, 17);

        add(shortPeriodLabel);
        add(shortPeriodField);
        add(longPeriodLabel);
        add(longPeriodField);
        add(typeLabel);
        add(typeCombo);
        // In embedded mode only the period fields, the average type and the first-rule box are
        // added; the histogram box, colors label, series list and color button are created but
        // stay off the panel.
        if (!embedded) {
            add(histogramCheck);
            add(colorsLabel);
            add(seriesPane);
            add(colorButton);
        }
        add(firstRuleCheck);
        
        shortPeriodField.setText(Integer.toString(indicator.shortPeriod));
        longPeriodField.setText(Integer.toString(indicator.longPeriod));

        // histogramCheck must be loaded before rebuildSeriesList runs, because that method picks
        // the list contents from its state.
        histogramCheck.setSelected(indicator.isSelected());
        firstRuleCheck.setSelected(indicator.isLocked());

        selectMethod(typeCombo, indicator.smoothing);
        updateLayout(indicator.isSelected());
        // This runs applyChanges, so building the panel writes the shown values back into
        // indicator. It also notifies the listener if one is already set.
        rebuildSeriesList();
        
        // firstRuleCheck was already hidden when it was created; outside embedded mode it stays
        // hidden.
        if (!embedded) {
            firstRuleCheck.setVisible(false);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    final ChartSeries getSettings() {
        return indicator;
    }
    
    /** {@inheritDoc} */
    @Override
    final boolean isInputValid() {
        // Fields are checked in order, short period first, and the first one that fails
        // requireField ends the check with false.
        if (!requireField(shortPeriodField, "período curto")) {
            return false;
        }
        
        if (!requireField(longPeriodField, "período longo")) {
            return false;
        }
        
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    final void pushToSettings() {
        // Any exception, for example parseInt on an empty field, ends the write silently: earlier
        // assignments stay, later ones are skipped and no event is sent.
        try {
            super.pushToSettings();
            indicator.shortPeriod = Integer.parseInt(shortPeriodField.getText());
            indicator.longPeriod =  Integer.parseInt(longPeriodField.getText());
            indicator.setSelected(histogramCheck.isSelected());
            indicator.smoothing = getSelectedMethod(typeCombo);
            // The lock flag is cleared on every write and set again only in embedded mode when
            // firstRuleCheck is visible; as built, the box is hidden, so a write leaves the flag
            // false.
            indicator.setLocked(false);

            if (embedded) {
                if (firstRuleCheck.isVisible()) {
                    indicator.setLocked(firstRuleCheck.isSelected());
                }
            }

            if (changeListener == null) {
                return;
            }

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception ex) { }
    }
    
    /** Atualiza configuração das opções de exibição do oscilador */
    private void updateLayout(boolean histogram) {
        if (embedded) {
            return;
        } 
        
        // The option group not in use gets -1 and the active one is placed at y 180: histogram on
        // places the bar options, histogram off places the line options.
        if (histogram) {
            layoutLineOptions(-1);
            layoutBarOptions(180);
        } else {
            layoutLineOptions(180);
            layoutBarOptions(-1);
        }
    }
    
    /** Constrói lista de séries */
    private void rebuildSeriesList() {
        // Rows follow itemNames: without histogram the list is Valor, Limite; with it, Alta,
        // Baixa, Limite. Limite is last in both cases.
        DefaultListModel listModel = (DefaultListModel)seriesList.getModel();
        listModel.clear();
        if (!histogramCheck.isSelected()) {
            for (int i = 0; i <= 0; i++) {
                listModel.addElement(itemNames[i]);
            }
        } else {
            for (int i = 1; i < 3; i++) {
                listModel.addElement(itemNames[i]);
            }
        }
        
        listModel.addElement(itemNames[3]);
        // Selecting the first row fires valueChanged, so the color button shows that row's color;
        // pushToSettings then saves the histogram flag and the other fields and notifies the
        // listener.
        seriesList.setSelectedIndex(0);
        pushToSettings();
    }
    
    /** {@inheritDoc} */
    @Override
    final void updateSelection() {
        // With no selection the first row is used. Each row maps to a color slot: without
        // histogram, row 0 is slot 0 and row 1 is slot 3; with histogram, rows 0, 1 and 2 are
        // slots 1, 2 and 3, so slot 3 (Limite) is shared by both modes.
        int index = seriesList.getSelectedIndex();
        if (index < 0) {
            index = 0;
        }
        
        if (!histogramCheck.isSelected()) {
            if (index == 0) {
                colorButton.setColor(indicator.getColor(0));
            } else if (index == 1) {
                colorButton.setColor(indicator.getColor(3));
            }
        } else {
            if (index == 0) {
                colorButton.setColor(indicator.getColor(1));
            } else if (index == 1) {
                colorButton.setColor(indicator.getColor(2));
            } else if (index == 2) {
                colorButton.setColor(indicator.getColor(3));
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(colorButton)) {
            // This uses the same row-to-slot mapping as updateSelection; for example, with
            // histogram on and Baixa (row 1) selected, the chosen color goes to slot 2.
            int index = seriesList.getSelectedIndex();
            if (index < 0) {
                index = 0;
            }
            
            Color color = colorButton.color;
            
            if (!histogramCheck.isSelected()) {
                if (index == 0) {
                    indicator.putColor(0, color, true);
                } else if (index == 1) {
                    indicator.putColor(3, color, true);
                }
            } else {
                if (index == 0) {
                    indicator.putColor(1, color, true);
                } else if (index == 1) {
                    indicator.putColor(2, color, true);
                } else if (index == 2) {
                    indicator.putColor(3, color, true);
                }
            }
        } else if (event.getSource().equals(histogramCheck)) {
            // The layout is updated before the rebuild, and the rebuild resets the selection to
            // the first row and pushes the new histogram flag into the indicator.
            updateLayout(histogramCheck.isSelected());
            rebuildSeriesList();
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(seriesList)) {
            updateSelection();
        }
    }
}
