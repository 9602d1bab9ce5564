/*
 * Edits a MacdIndicator: moving-average type, price source, fast, slow and signal periods, and a
 * histogram flag. Standalone panels also edit per-series colors, while embedded panels edit a
 * series item and a first-rule lock instead. The constructor builds fixed-position widgets, copies
 * the indicator into them, applies the histogram layout and calls refreshList, which pushes the
 * fields back. pushToSettings writes the fields, source index and lock, and it reads widget
 * visibility, so onShow hiding the series controls changes what it stores. onHide moves rows into
 * a tighter layout, and color edits go straight to the indicator through putColor.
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

final class MovingAverageConfigPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    private JList valueList;
    private JComboBox sourceCombo;
    private JComboBox priceCombo;
    private JTextField shortPeriodField;
    private JTextField longPeriodField;
    private JTextField signalField;
    private JComboBox seriesItemCombo;
    /**
     * Created only for embedded panels; it stays null otherwise, which is why onHide checks it
     * before use.
     */
    private JLabel seriesItemLabel;
    private JCheckBox histogramCheck;
    /**
     * Starts hidden and is hidden again at the end of the constructor for standalone panels.
     * pushToSettings copies its state to the lock only while it is visible.
     */
    private JCheckBox firstRuleCheck;
    private JLabel typeLabel;
    private JLabel shortPeriodLabel;
    private JLabel longPeriodLabel;
    private JLabel signalLabel;
    private JLabel valueLabel;
    private MacdIndicator indicator = null;
    /**
     * Color-list labels: indexes 0 and 1 are used in line mode, 2 and 3 in histogram mode, and 4
     * is appended in both modes.
     */
    private String[] listItems = new String[]{"Valor", "Média", "Alta", "Baixa", "Limite"};

    MovingAverageConfigPanel(final MacdIndicator settings, final boolean embedded) {
        this.indicator = settings;
        this.settings = settings;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        this.typeLabel = new JLabel("Tipo da média móvel");
        this.shortPeriodLabel = new JLabel("Período curto");
        this.longPeriodLabel = new JLabel("Período longo");
        this.signalLabel = new JLabel("Sinal");
        this.valueLabel = new JLabel("Valor");
        final JLabel colorsLabel = new JLabel("Cores");
        // Holds the moving-average types; the price choice is priceCombo below.
        this.sourceCombo = createMovingAverageBox();
        (this.priceCombo = new JComboBox()).addItem("Fechamento");
        this.priceCombo.addItem("Abertura");
        this.priceCombo.addItem("Máximo");
        this.priceCombo.addItem("Mínimo");
        this.priceCombo.addItem("Médio");
        this.shortPeriodField = new JTextField();
        this.longPeriodField = new JTextField();
        this.signalField = new JTextField();
        this.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
        this.longPeriodField.addKeyListener(new TextInputFilter(3, false));
        this.signalField.addKeyListener(new TextInputFilter(3, false));
        this.shortPeriodField.addKeyListener(this);
        this.longPeriodField.addKeyListener(this);
        this.signalField.addKeyListener(this);
        (this.histogramCheck = new JCheckBox("Histograma")).setOpaque(false);
        this.histogramCheck.addActionListener(this);
        (this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra")).setOpaque(false);
        this.firstRuleCheck.setVisible(false);
        // Built in every mode from the settings' labels, but placed on the panel only when
        // embedded.
        this.seriesItemCombo = createBox(this.settings.getLabels());
        this.valueList = new JList();
        this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.valueList.setModel(new DefaultListModel());
        this.valueList.setBounds(0, 0, 120, 50);
        this.valueList.addListSelectionListener(this);
        final JScrollPane scrollPane = new JScrollPane(this.valueList);
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        this.typeLabel.setBounds(10, 15, 120, 14);
        this.sourceCombo.setBounds(10, 30, 120, 20);
        this.valueLabel.setBounds(142, 15, 50, 14);
        this.priceCombo.setBounds(142, 30, 120, 20);
        this.shortPeriodLabel.setBounds(10, 60, 120, 14);
        this.shortPeriodField.setBounds(10, 75, 120, 20);
        this.longPeriodLabel.setBounds(142, 60, 120, 14);
        this.longPeriodField.setBounds(142, 75, 120, 20);
        this.signalLabel.setBounds(10, 105, 120, 14);
        this.signalField.setBounds(10, 120, 120, 20);
        this.histogramCheck.setBounds(138, 120, 120, 20);
        colorsLabel.setBounds(10, 150, 100, 14);
        scrollPane.setBounds(10, 165, this.valueList.getWidth(), this.valueList.getHeight());
        this.colorButton.setBounds(142, 165, 120, 21);
        this.firstRuleCheck.setBounds(6, 197, 250, 17);
        this.add(this.typeLabel);
        this.add(this.sourceCombo);
        this.add(this.valueLabel);
        this.add(this.priceCombo);
        this.add(this.shortPeriodLabel);
        this.add(this.shortPeriodField);
        this.add(this.longPeriodLabel);
        this.add(this.longPeriodField);
        this.add(this.signalLabel);
        this.add(this.signalField);
        this.add(this.histogramCheck);
        // Standalone panels get the color widgets; embedded panels get the series item picker in
        // their place, at the same height.
        if (!this.embedded) {
            this.add(colorsLabel);
            this.add(scrollPane);
            this.add(this.colorButton);
        }
        else {
            (this.seriesItemLabel = new JLabel("Item (série)")).setBounds(10, 150, 120, 14);
            this.seriesItemCombo.setBounds(10, 165, 120, 20);
            this.add(this.seriesItemLabel);
            this.add(this.seriesItemCombo);
            if (this.indicator.getSourceIndex() == 0) {
                this.indicator.setSourceIndex(0);
            }
        }
        this.add(this.firstRuleCheck);
        this.selectMethod(this.sourceCombo, this.indicator.movingAverageType);
        this.shortPeriodField.setText(Integer.toString(this.indicator.fastPeriod));
        this.longPeriodField.setText(Integer.toString(this.indicator.slowPeriod));
        this.signalField.setText(Integer.toString(this.indicator.signalPeriod));
        this.histogramCheck.setSelected(this.indicator.isSelected());
        this.firstRuleCheck.setSelected(this.indicator.isLocked());
        // A price source outside these five leaves the combo on its first entry, "Fechamento",
        // which the push from refreshList then writes back.
        if (this.indicator.priceSource == PriceSource.Fechamento) {
            this.priceCombo.setSelectedIndex(0);
        }
        else if (this.indicator.priceSource == PriceSource.Abertura) {
            this.priceCombo.setSelectedIndex(1);
        }
        else if (this.indicator.priceSource == PriceSource.Maximo) {
            this.priceCombo.setSelectedIndex(2);
        }
        else if (this.indicator.priceSource == PriceSource.Minimo) {
            this.priceCombo.setSelectedIndex(3);
        }
        else if (this.indicator.priceSource == PriceSource.Medio) {
            this.priceCombo.setSelectedIndex(4);
        }
        this.selectIndex(this.seriesItemCombo, this.indicator.getSourceIndex());
        // In embedded mode this hides the series item controls while the histogram is on and shows
        // them when it is off.
        this.layoutForHistogram(this.indicator.isSelected());
        // The list exists even on embedded panels, so this still selects a row and pushes the
        // loaded values, including the source index and lock rules in pushToSettings.
        this.refreshList();
        if (!this.embedded) {
            this.firstRuleCheck.setVisible(false);
        }
    }
    
    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }
    
    /**
     * Moves the panel up 3 pixels and shifts the period, signal, histogram and series item rows up
     * by 6 to 18 pixels. For example, the signal field goes from 120 to 108. The color widgets are
     * not moved.
     */
    @Override
    final void onHide() {
        this.setBounds(7, 4, 280, 300);
        if (this.typeLabel != null) {
            this.typeLabel.setBounds(10, 15, 120, 14);
        }
        if (this.sourceCombo != null) {
            this.sourceCombo.setBounds(10, 30, 120, 20);
        }
        if (this.valueLabel != null) {
            this.valueLabel.setBounds(142, 15, 50, 14);
        }
        if (this.priceCombo != null) {
            this.priceCombo.setBounds(142, 30, 120, 20);
        }
        if (this.shortPeriodLabel != null) {
            this.shortPeriodLabel.setBounds(10, 54, 120, 14);
        }
        if (this.shortPeriodField != null) {
            this.shortPeriodField.setBounds(10, 69, 120, 20);
        }
        if (this.longPeriodLabel != null) {
            this.longPeriodLabel.setBounds(142, 54, 120, 14);
        }
        if (this.longPeriodField != null) {
            this.longPeriodField.setBounds(142, 69, 120, 20);
        }
        if (this.signalLabel != null) {
            this.signalLabel.setBounds(10, 93, 120, 14);
        }
        if (this.signalField != null) {
            this.signalField.setBounds(10, 108, 120, 20);
        }
        if (this.histogramCheck != null) {
            this.histogramCheck.setBounds(138, 108, 120, 20);
        }
        // The series item label is null on standalone panels; the other widgets are all assigned
        // in the constructor.
        if (this.seriesItemLabel != null) {
            this.seriesItemLabel.setBounds(10, 132, 120, 14);
        }
        if (this.seriesItemCombo != null) {
            this.seriesItemCombo.setBounds(10, 147, 120, 20);
        }
    }
    
    @Override
    final void onShow() {
        // After the base class runs, the series item, histogram and lock controls are hidden. With
        // the series combo hidden, pushToSettings stores source index -1 and leaves the lock off.
        super.onShow();
        if (this.seriesItemCombo != null) {
            this.seriesItemCombo.setVisible(false);
        }
        if (this.seriesItemLabel != null) {
            this.seriesItemLabel.setVisible(false);
        }
        if (this.histogramCheck != null) {
            this.histogramCheck.setVisible(false);
        }
        if (this.firstRuleCheck != null) {
            this.firstRuleCheck.setVisible(false);
        }
    }
    
    @Override
    final boolean isInputValid() {
        // Checks stop at the first failing field, so only one problem is reported at a time.
        if (!this.requireField(this.shortPeriodField, "período curto")) {
            return false;
        }
        if (!this.requireField(this.longPeriodField, "período longo")) {
            return false;
        }
        if (!this.validateField(this.signalField, "sinal", "o", 1)) {
            return false;
        }
        return true;
    }
    
    @Override
    final void pushToSettings() {
        // Any exception, such as a NumberFormatException from an empty field, ends the push
        // silently, keeps earlier assignments and sends no change event. Because the signal is
        // parsed before the fast and slow periods, a bad signal value leaves all three periods
        // unchanged.
        try {
            super.pushToSettings();
            this.indicator.movingAverageType = this.getSelectedMethod(this.sourceCombo);
            this.indicator.signalPeriod = Integer.parseInt(this.signalField.getText());
            this.indicator.fastPeriod = Integer.parseInt(this.shortPeriodField.getText());
            this.indicator.slowPeriod = Integer.parseInt(this.longPeriodField.getText());
            // This runs before the source-index branch below reads isSelected, so that branch sees
            // the checkbox's current state.
            this.indicator.setSelected(this.histogramCheck.isSelected());
            if (this.priceCombo.getSelectedIndex() == 0) {
                this.indicator.priceSource = PriceSource.Fechamento;
            }
            else if (this.priceCombo.getSelectedIndex() == 1) {
                this.indicator.priceSource = PriceSource.Abertura;
            }
            else if (this.priceCombo.getSelectedIndex() == 2) {
                this.indicator.priceSource = PriceSource.Maximo;
            }
            else if (this.priceCombo.getSelectedIndex() == 3) {
                this.indicator.priceSource = PriceSource.Minimo;
            }
            else if (this.priceCombo.getSelectedIndex() == 4) {
                this.indicator.priceSource = PriceSource.Medio;
            }
            // The lock is cleared on every push. It is set again only when the panel is embedded
            // and both the series combo and the lock box are visible.
            this.indicator.setLocked(false);
            // Standalone panels, or panels whose series combo is hidden, store -1. Embedded panels
            // with the histogram on also store -1. Only an embedded line-mode panel with the combo
            // visible stores the combo's selected index.
            if (!this.embedded || !this.seriesItemCombo.isVisible()) {
                this.indicator.setSourceIndex(-1);
            }
            else {
                if (!this.indicator.isSelected()) {
                    this.indicator.setSourceIndex(this.seriesItemCombo.getSelectedIndex());
                }
                else {
                    this.indicator.setSourceIndex(-1);
                }
                if (this.firstRuleCheck.isVisible()) {
                    this.indicator.setLocked(this.firstRuleCheck.isSelected());
                }
            }
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
        }
        catch (Exception ex) {
            return;
        }
    }
    
    /**
     * Standalone panels switch between the line and bar option groups, giving the matching one 225
     * and the other -1. Embedded panels instead show the series item picker only in line mode.
     */
    private void layoutForHistogram(final boolean selected) {
        if (!this.embedded) {
            if (selected) {
                this.layoutLineOptions(-1);
                this.layoutBarOptions(225);
            }
            else {
                this.layoutLineOptions(225);
                this.layoutBarOptions(-1);
            }
        }
        else {
            this.seriesItemLabel.setVisible(!selected);
            this.seriesItemCombo.setVisible(!selected);
        }
    }
    
    // Line mode lists "Valor"/"Média", histogram mode "Alta"/"Baixa"; "Limite" is always last.
    private void refreshList() {
        final DefaultListModel defaultListModel = (DefaultListModel)this.valueList.getModel();
        defaultListModel.clear();
        if (!this.histogramCheck.isSelected()) {
            for (int i = 0; i < 2; ++i) {
                defaultListModel.addElement(this.listItems[i]);
            }
        }
        else {
            for (int i = 2; i < 4; ++i) {
                defaultListModel.addElement(this.listItems[i]);
            }
        }
        defaultListModel.addElement(this.listItems[4]);
        // Selecting row 0 fires valueChanged, so the color button shows row 0's color before the
        // push runs.
        this.valueList.setSelectedIndex(0);
        this.pushToSettings();
    }
    
    /**
     * Line-mode rows 0 and 1 use slots 0 and 1, and histogram rows 0 and 1 use slots 2 and 3. The
     * row-2 check sits outside the mode branch because "Limite" is row 2 in both modes, and it
     * always maps to slot 4.
     */
    @Override
    final void updateSelection() {
        int selectedIndex = this.valueList.getSelectedIndex();
        // A cleared selection reads -1 and is treated as row 0.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (!this.histogramCheck.isSelected()) {
            if (selectedIndex == 0) {
                this.colorButton.setColor(this.indicator.getColor(0));
            }
            else if (selectedIndex == 1) {
                this.colorButton.setColor(this.indicator.getColor(1));
            }
        }
        else if (selectedIndex == 0) {
            this.colorButton.setColor(this.indicator.getColor(2));
        }
        else if (selectedIndex == 1) {
            this.colorButton.setColor(this.indicator.getColor(3));
        }
        if (selectedIndex == 2) {
            this.colorButton.setColor(this.indicator.getColor(4));
        }
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // Writes through the same row-to-slot mapping that updateSelection reads, including row 2
        // to slot 4 in either mode.
        if (actionEvent.getSource().equals(this.colorButton)) {
            int selectedIndex = this.valueList.getSelectedIndex();
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            final Color color = this.colorButton.color;
            if (!this.histogramCheck.isSelected()) {
                if (selectedIndex == 0) {
                    this.indicator.putColor(0, color, true);
                }
                else if (selectedIndex == 1) {
                    this.indicator.putColor(1, color, true);
                }
            }
            else if (selectedIndex == 0) {
                this.indicator.putColor(2, color, true);
            }
            else if (selectedIndex == 1) {
                this.indicator.putColor(3, color, true);
            }
            if (selectedIndex == 2) {
                this.indicator.putColor(4, color, true);
            }
        }
        else if (actionEvent.getSource().equals(this.histogramCheck)) {
            // Toggling the histogram redoes the layout and rebuilds the list. The list's push
            // stores the new flag and the matching source index.
            this.layoutForHistogram(this.histogramCheck.isSelected());
            this.refreshList();
        }
    }
    
    @Override
    public final void valueChanged(final ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getSource().equals(this.valueList)) {
            this.updateSelection();
        }
    }
}
