/*
 * Runs a fixed-size modal form with absolute positions that edits one Annotation. It shows one
 * widget group for each entry of typeCombo, copies config into the widgets on load and copies them
 * back into config on OK. Most behaviour runs through actionPerformed and valueChanged. A
 * JComboBox fires its action listener whenever its selection is set, so refreshForm,
 * refreshPlotCombos and the per-combo branches trigger one another in a chain, each rebuilding its
 * dependent combos from setups, DataStore, IndicatorRegistry or ItemCache. Two flags coordinate
 * that chain: loadingConfig stops saveSetupSelection while loadConfig fills the form, and
 * loadingSetup stops the list and combo handlers from reacting to changes the code makes itself.
 * Status entries are LegendItems in config.items, edited in place as the list selection moves; the
 * other types reach config only when OK passes validation.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal editor for one Annotation. The five typeCombo entries each own a group of widgets: 0 Status, 1
 * Cruzamento, 2 Entrada e Saída, 3 Backtest and 4 Robô. Only the selected type's group is visible,
 * and OK writes only that type's fields of config. confirmed tells the caller whether OK
 * completed.
 */
final class ExecutionDialog extends AutoSizeDialog implements ActionListener, WindowListener, ListSelectionListener {

    /**
     * Reset to false by every loadConfig call and set to true only at the end of a successful OK.
     * Cancel and ESC hide the dialog with it still false.
     */
    boolean confirmed = false;
    private Color backgroundColor = new Color(230, 230, 230);
    private Font font = null;
    /**
     * Lets windowActivated move focus to OK on the first activation only. loadConfig does not
     * reset it, so reloading the same dialog does not refocus OK.
     */
    private boolean firstTime = true;
    /**
     * True while the code itself is changing the setup list or its combos. valueChanged and the
     * plotCombo, backgroundCombo, indicatorCombo and valueCombo branches of actionPerformed then
     * return early, so half-loaded widget values are not written back into a LegendItem.
     */
    private boolean loadingSetup = false;
    /**
     * True for the length of loadConfig. saveSetupSelection checks it and returns, so the
     * selection events loadConfig causes cannot overwrite config.items with widget defaults.
     */
    private boolean loadingConfig = false;
    /**
     * Item positions 0 to 4 are the values stored in config.type; every type test in this class
     * compares this index.
     */
    private JComboBox typeCombo;
    private JComboBox plotCombo;
    private JComboBox backgroundCombo;
    private JComboBox valueCombo;
    private JComboBox buyValueCombo;
    private JComboBox sellValueCombo;
    private JComboBox exitValueCombo;
    private JComboBox entrySetupCombo;
    private JComboBox exitSetupCombo;
    /**
     * Holds "Todas" followed by the setups, except for type 1, where "Todas" is left out; its
     * index is stored as config.scope.
     */
    private JComboBox setupCombo;
    private JComboBox operationCombo;
    /**
     * Item 1 is relabelled by refreshForm for each type; the selected index is stored as
     * config.mode.
     */
    private JComboBox periodCombo;
    private JComboBox backtestCombo;
    private JComboBox indicatorCombo;
    private JComboBox buyIndicatorCombo;
    private JComboBox sellIndicatorCombo;
    private JComboBox exitIndicatorCombo;
    private JLabel localLabel;
    private JLabel setupsLabel;
    private JLabel seriesLabel;
    private JLabel indicatorLabel;
    private JLabel colorLabel;
    private JLabel buySeriesLabel;
    private JLabel sellSeriesLabel;
    private JLabel valueLabel;
    private JLabel sellValueLabel;
    private JLabel buyIndicatorLabel;
    private JLabel sellIndicatorLabel;
    private JLabel buyColorLabel;
    private JLabel sellColorLabel;
    private JLabel entrySetupLabel;
    private JLabel exitSetupLabel;
    private JLabel exitLocalLabel;
    private JLabel exitSeriesLabel;
    private JLabel positionLabel;
    private JLabel stopLossLabel;
    private JLabel stopGainLabel;
    private JLabel exitIndicatorLabel;
    private JLabel profitLabel;
    private JLabel lossLabel;
    private JLabel backtestLabel;
    private JCheckBox arrowCheckBox;
    private JCheckBox linkCheckBox;
    private JTextField nameField;
    private JTextField buyValueField;
    private JTextField sellValueField;
    private JTextField stopLossField;
    private JTextField stopGainField;
    private ColorPickerPanel backgroundColorButton;
    private ColorPickerPanel buyColorButton;
    private ColorPickerPanel sellColorButton;
    private ColorPickerPanel entryColorButton;
    private ColorPickerPanel exitColorButton;
    /**
     * Lists the names of config.items in the same order, so a list index is also an index into
     * config.items.
     */
    private JList setupList;
    private JScrollPane setupScroll;
    private JButton okButton;
    private JButton cancelButton;
    private JButton addButton;
    private JButton removeButton;
    /**
     * Created on the first click of the + button and reused on later clicks.
     */
    private SetupManagerDialog setupPicker = null;
    /**
     * The Annotation being edited; OK writes into this object in place, and loadConfig creates a
     * new one when given null.
     */
    Annotation config = null;
    /**
     * Elements are cast to Chart wherever they are read. Index i is shown at setupCombo position
     * i+1 when "Todas" is present, and at i when it is not.
     */
    private ArrayList setups = null;

    /**
     * setups holds the Chart objects listed in setupCombo. config may be null, in which case
     * loadConfig creates a new Annotation to insert.
     */
    ExecutionDialog(Window w, ArrayList setups, Annotation config) {
        super(w);
        this.config = config;
        this.setups = setups;
        // Applied only to the + and – buttons, after the bulk font pass further down.
        font = UiUtils.fontFor("Arial", true, 14f);
        setModal(true);
        // A null layout means every widget below is placed with setBounds; the fixed,
        // non-resizable 472×374 size keeps those coordinates valid.
        setLayout(null);
        setSize(472, 374);
        setResizable(false);
        addWindowListener(this);
        getContentPane().setBackground(backgroundColor);
        // Both keys report this dialog as listener with the root pane as source and "ESC" or
        // "ENTER" as command; actionPerformed tests that pair to treat them as Cancel and OK from
        // any focused widget.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel lblName = new JLabel("Nome");
        JLabel lblType = new JLabel("Tipo");
        JLabel lblScope = new JLabel("Janela");
        JLabel lblOperation = new JLabel("Período");
        colorLabel = new JLabel("Cor");
        buyColorLabel = new JLabel("Cor");
        sellColorLabel = new JLabel("Cor");
        localLabel = new JLabel("Local");
        exitLocalLabel = new JLabel("Local");
        setupsLabel = new JLabel("Setups");
        seriesLabel = new JLabel("Item (Série)");
        buySeriesLabel = new JLabel("Item (Série)");
        sellSeriesLabel = new JLabel("Item (Série)");
        exitSeriesLabel = new JLabel("Item (Série)");
        indicatorLabel = new JLabel("Indicador");
        indicatorLabel = new JLabel("Indicador");
        buyIndicatorLabel = new JLabel("Indicador de Alta");
        sellIndicatorLabel = new JLabel("Indicador de Baixa");
        exitIndicatorLabel = new JLabel("Indicador");
        valueLabel = new JLabel("Valor");
        sellValueLabel = new JLabel("Valor");
        entrySetupLabel = new JLabel("Setup de Entrada");
        exitSetupLabel = new JLabel("Setup de Saída");
        profitLabel = new JLabel("Lucro");
        lossLabel = new JLabel("Prejuízo");
        positionLabel = new JLabel("Posição");
        stopLossLabel = new JLabel("Stop Loss (%)");
        stopGainLabel = new JLabel("Stop Gain (%)");
        backtestLabel = new JLabel("Backtest");

        nameField = new JTextField();
        nameField.addKeyListener(new TextInputFilter(50));
        buyValueField = new JTextField();
        buyValueField.addKeyListener(new TextInputFilter(14, true, true));
        sellValueField = new JTextField();
        sellValueField.addKeyListener(new TextInputFilter(14, true, true));
        stopLossField = new JTextField();
        stopLossField.addKeyListener(new TextInputFilter(8, true, false));
        stopGainField = new JTextField();
        stopGainField.addKeyListener(new TextInputFilter(8, true, false));

        // The order must match the Annotation.type values that loadConfig and actionPerformed use
        // as indices.
        typeCombo = new JComboBox();
        typeCombo.addItem("Status");
        typeCombo.addItem("Cruzamento");
        typeCombo.addItem("Entrada e Saída");
        typeCombo.addItem("Backtest");
        typeCombo.addItem("Robô");

        // Only index 1 is type-dependent; refreshForm swaps its label to "Setup", "Backtest" or
        // "Robô" while keeping the selected index.
        periodCombo = new JComboBox();
        periodCombo.addItem("Gráfico");
        periodCombo.addItem("Setup");
        periodCombo.setToolTipText("Utilizar período do gráfico ou do setup");

        plotCombo = new JComboBox();
        plotCombo.addItem("Indicador");
        plotCombo.addItem("Fundo do gráfico");
        plotCombo.addItem("Indicador e fundo do gráfico");
        plotCombo.addItem("Régua");
        // Index 0 ("Indicador") and 2 ("Indicador e fundo do gráfico") make refreshPlotCombos show
        // the indicator and series pickers; the default 1 hides them. The value is stored per
        // LegendItem as item.type.
        plotCombo.setSelectedIndex(1);

        backgroundCombo = new JComboBox();
        backgroundCombo.addItem("Indicador");
        backgroundCombo.addItem("Fundo do gráfico");
        backgroundCombo.addItem("Indicador e fundo do gráfico");
        backgroundCombo.addItem("Régua");
        // Same four choices as plotCombo, but used by types 2 to 4: its index is stored as
        // config.valueType and drives the exit indicator pickers in the same way.
        backgroundCombo.setSelectedIndex(1);

        // Index 0 or 1 is stored as config.repeat for type 2.
        operationCombo = new JComboBox();
        operationCombo.addItem("Comprada");
        operationCombo.addItem("Vendida");

        // This combo and the ones below start empty and are filled from the chosen setup or from
        // the data sources when the form is refreshed.
        valueCombo = new JComboBox();

        buyValueCombo = new JComboBox();
        sellValueCombo = new JComboBox();
        exitValueCombo = new JComboBox();
        entrySetupCombo = new JComboBox();
        exitSetupCombo = new JComboBox();
        setupCombo = new JComboBox();
        backtestCombo = new JComboBox();
        indicatorCombo = new JComboBox();
        buyIndicatorCombo = new JComboBox();
        sellIndicatorCombo = new JComboBox();
        exitIndicatorCombo = new JComboBox();
        entrySetupCombo.setMaximumRowCount(20);
        exitSetupCombo.setMaximumRowCount(20);
        backtestCombo.setMaximumRowCount(20);

        setupList = new JList();
        setupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setupList.setModel(new DefaultListModel());
        // These bounds are not used by the null layout for the list itself; they only supply the
        // 372×82 size given to setupScroll below.
        setupList.setBounds(0, 0, 372, 82);
        setupScroll = new JScrollPane(setupList);
        backgroundColorButton = new ColorPickerPanel(this, Color.white, this);
        backgroundColorButton.setToolTipText("Clique aqui para alterar a cor");
        // The starting colors only remain for new annotations; loadConfig overwrites them from
        // config.fillColor and config.altColor for the types that store colors.
        buyColorButton = new ColorPickerPanel(this, ThemePalette.greenLight, this);
        buyColorButton.setToolTipText("Clique aqui para alterar a cor");
        sellColorButton = new ColorPickerPanel(this, ThemePalette.redLight, this);
        sellColorButton.setToolTipText("Clique aqui para alterar a cor");
        entryColorButton = new ColorPickerPanel(this, ThemePalette.greenLight, this);
        entryColorButton.setToolTipText("Clique aqui para alterar a cor");
        exitColorButton = new ColorPickerPanel(this, ThemePalette.redLight, this);
        exitColorButton.setToolTipText("Clique aqui para alterar a cor");

        arrowCheckBox = new JCheckBox("Pontos de entrada e saída: exibir seta");
        arrowCheckBox.setOpaque(false);
        linkCheckBox = new JCheckBox("Pontos de entrada e saída: interligar");
        linkCheckBox.setOpaque(false);

        addButton = new JButton("+");
        addButton.addActionListener(this);
        addButton.setToolTipText("Inserir setup");
        removeButton = new JButton("–");
        removeButton.addActionListener(this);
        removeButton.setToolTipText("Remover setup");

        // Several groups reuse the same rectangles. For example, y 98 and 113 hold the Status
        // setups list, the Cruzamento buy row, the entry setup row and the backtest row.
        // refreshForm shows only one group at a time, so they never appear together.
        lblName.setBounds(14, 12, 180, 14);
        nameField.setBounds(14, 27, 233, 20);
        lblType.setBounds(261, 12, 191, 14);
        typeCombo.setBounds(261, 27, 191, 20);
        lblScope.setBounds(14, 55, 233, 14);
        setupCombo.setBounds(14, 70, 233, 20);
        lblOperation.setBounds(261, 55, 191, 14);
        periodCombo.setBounds(261, 70, 191, 20);
        setupsLabel.setBounds(14, 98, 120, 14);
        setupScroll.setBounds(14, 113, setupList.getWidth(), setupList.getHeight());
        addButton.setBounds(399, 113, 54, 24);
        removeButton.setBounds(399, 149, 54, 24);
        colorLabel.setBounds(14, 203, 120, 14);
        backgroundColorButton.setBounds(14, 218, 120, 21);
        localLabel.setBounds(148, 203, 238, 14);
        plotCombo.setBounds(148, 218, 238, 20);
        indicatorLabel.setBounds(14, 246, 233, 14);
        indicatorCombo.setBounds(14, 261, 233, 20);
        seriesLabel.setBounds(261, 246, 125, 14);
        valueCombo.setBounds(261, 261, 125, 20);
        // The series pair (buySeriesLabel, buyValueCombo) and the fixed-value pair (valueLabel,
        // buyValueField) share one rectangle; the buyIndicatorCombo branch of actionPerformed
        // shows the field for "Valor Fixo" and the combo for a real series.
        buyIndicatorLabel.setBounds(14, 98, 120, 14);
        buyIndicatorCombo.setBounds(14, 113, 233, 20);
        buySeriesLabel.setBounds(261, 98, 125, 14);
        buyValueCombo.setBounds(261, 113, 125, 20);
        valueLabel.setBounds(261, 98, 125, 14);
        buyValueField.setBounds(261, 113, 125, 20);
        buyColorLabel.setBounds(400, 98, 52, 14);
        buyColorButton.setBounds(400, 113, 52, 21);
        sellIndicatorLabel.setBounds(14, 141, 120, 14);
        sellIndicatorCombo.setBounds(14, 156, 233, 20);
        sellSeriesLabel.setBounds(261, 141, 125, 14);
        sellValueCombo.setBounds(261, 156, 125, 20);
        sellValueLabel.setBounds(261, 141, 125, 14);
        sellValueField.setBounds(261, 156, 125, 20);
        sellColorLabel.setBounds(400, 141, 52, 14);
        sellColorButton.setBounds(400, 156, 52, 21);
        entrySetupLabel.setBounds(14, 98, 120, 14);
        entrySetupCombo.setBounds(14, 113, 345, 20);
        exitSetupLabel.setBounds(14, 141, 120, 14);
        exitSetupCombo.setBounds(14, 156, 345, 20);
        // 14 + 359 = 373 puts the stop fields just right of the 345-wide setup combos, which end
        // at 359, leaving a 14-pixel gap.
        stopLossLabel.setBounds(14 + 359, 98, 79, 14);
        stopLossField.setBounds(14 + 359, 113, 79, 20);
        stopGainLabel.setBounds(14 + 359, 141, 79, 14);
        stopGainField.setBounds(14 + 359, 156, 79, 20);
        // The profit and loss color pickers and the rows below are shared by types 2, 3 and 4; OK
        // stores them as config.fillColor and config.altColor.
        profitLabel.setBounds(14, 184, 58, 14);
        entryColorButton.setBounds(14, 199, 58, 20);
        lossLabel.setBounds(14 + 72, 184, 58, 14);
        exitColorButton.setBounds(14 + 72, 199, 58, 20);
        exitLocalLabel.setBounds(158, 184, 201, 14);
        backgroundCombo.setBounds(158, 199, 201, 20);
        positionLabel.setBounds(14 + 359, 184, 79, 14);
        operationCombo.setBounds(14 + 359, 199, 79, 20);
        exitIndicatorLabel.setBounds(14, 227, 233, 14);
        exitIndicatorCombo.setBounds(14, 242, 233, 20);
        exitSeriesLabel.setBounds(261, 227, 191, 14);
        exitValueCombo.setBounds(261, 242, 191, 20);
        backtestLabel.setBounds(14, 98, 120, 14);
        backtestCombo.setBounds(14, 113, 345, 20);
        arrowCheckBox.setBounds(10, 140, 250, 17);
        linkCheckBox.setBounds(10, 161, 250, 17);

        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(378, 309, 75, 24);
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(291, 309, 75, 24);

        JPanel buttonPanel;
        (buttonPanel = new JPanel()).setLayout(null);
        buttonPanel.setOpaque(false);
        // The panel runs from x −10 to 490 against a 472-wide dialog, so its side edges fall
        // outside the visible area and its titled border acts as a separator above OK and Cancel.
        buttonPanel.setBounds(-10, 294, 500, 80);
        buttonPanel.setBorder(new TitledBorder(""));

        add(lblName);
        add(nameField);
        add(lblType);
        add(typeCombo);
        add(lblScope);
        add(setupCombo);
        add(lblOperation);
        add(periodCombo);
        add(setupsLabel);
        add(setupScroll);
        add(addButton);
        add(removeButton);
        add(backgroundColorButton);
        add(colorLabel);
        add(localLabel);
        add(plotCombo);
        add(indicatorLabel);
        add(indicatorCombo);
        add(seriesLabel);
        add(valueCombo);
        add(buyIndicatorLabel);
        add(buyIndicatorCombo);
        add(buySeriesLabel);
        add(buyValueCombo);
        add(valueLabel);
        add(buyValueField);
        add(buyColorLabel);
        add(buyColorButton);
        add(sellIndicatorLabel);
        add(sellIndicatorCombo);
        add(sellSeriesLabel);
        add(sellValueCombo);
        add(sellColorLabel);
        add(sellColorButton);
        add(sellValueLabel);
        add(sellValueField);
        add(entrySetupLabel);
        add(entrySetupCombo);
        add(exitSetupLabel);
        add(exitSetupCombo);
        add(stopLossLabel);
        add(stopLossField);
        add(stopGainLabel);
        add(stopGainField);
        add(profitLabel);
        add(entryColorButton);
        add(lossLabel);
        add(exitColorButton);
        add(exitLocalLabel);
        add(backgroundCombo);
        add(positionLabel);
        add(operationCombo);
        add(exitIndicatorLabel);
        add(exitIndicatorCombo);
        add(exitSeriesLabel);
        add(exitValueCombo);
        add(backtestLabel);
        add(backtestCombo);
        add(arrowCheckBox);
        add(linkCheckBox);
        add(buttonPanel);
        add(cancelButton);
        add(okButton);

        // centraliza a janela
        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();
        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);

        // fontes
        UiUtils.applyFonts((Container)this);
        // Set after the UiUtils.applyFonts call, so any font that call gives these two buttons is
        // replaced by font.
        addButton.setFont(font);
        removeButton.setFont(font);

        // eventos
        typeCombo.addActionListener(this);
        valueCombo.addActionListener(this);
        plotCombo.addActionListener(this);
        backgroundCombo.addActionListener(this);
        setupCombo.addActionListener(this);
        indicatorCombo.addActionListener(this);
        buyIndicatorCombo.addActionListener(this);
        sellIndicatorCombo.addActionListener(this);
        exitIndicatorCombo.addActionListener(this);
        setupList.addListSelectionListener(this);

        // Runs last because it reads and fills every widget created above.
        loadConfig(config);
    }

    /**
     * Copies config, or a new Annotation when it is null, into the widgets. It is package-visible,
     * so it can be called again on a dialog that is already built.
     */
    final void loadConfig(Annotation config) {
        this.config = config;
        // Clears any earlier OK so that a reloaded dialog starts unconfirmed.
        confirmed = false;
        // Held until the end of the method, so saveSetupSelection ignores every event fired while
        // the stored values are being applied.
        loadingConfig = true;
        if (this.config == null) {
            this.setTitle("Inserir execução de setups");
            this.config = new Annotation();
        } else {
            this.setTitle("Alterar execução de setups");
        }
        nameField.setText(this.config.label);
        // Setting the type fires typeCombo's action listener, which already runs refreshForm. The
        // explicit call below rebuilds the form for this type even so, and it has to come before
        // the scope, period and type-specific selections are restored, because it clears them.
        typeCombo.setSelectedIndex(this.config.type);
        refreshForm();
        // config.scope is a setupCombo index. If setups now has fewer entries than when it was
        // saved, the first item is chosen instead.
        if (this.config.scope < setupCombo.getItemCount()) {
            setupCombo.setSelectedIndex(this.config.scope);
        } else {
            setupCombo.setSelectedIndex(0);
        }
        // refreshForm has already given periodCombo its type-specific second item, so mode 1
        // selects "Setup", "Backtest" or "Robô" as fits the type.
        periodCombo.setSelectedIndex(this.config.mode);
        if (this.config.type == 0) {
            // JList ignores an index past the end of its model, so an annotation with no items
            // leaves nothing selected, and the valueChanged call that follows returns without
            // loading anything.
            setupList.setSelectedIndex(0);
            valueChanged(null);
        } else if (this.config.type == 1) {
            // rowStart is a buyIndicatorCombo index: 0 is "Valor Fixo" and k ≥ 1 is series k−1.
            // Selecting it fires the buyIndicatorCombo branch, which shows the right pair of
            // widgets and fills buyValueCombo before colStart is applied further down.
            if (this.config.rowStart < buyIndicatorCombo.getItemCount()) {
                buyIndicatorCombo.setSelectedIndex(this.config.rowStart);
            } else {
                buyIndicatorCombo.setSelectedIndex(-1);
            }
            if (this.config.rowEnd < sellIndicatorCombo.getItemCount()) {
                sellIndicatorCombo.setSelectedIndex(this.config.rowEnd);
            } else {
                sellIndicatorCombo.setSelectedIndex(-1);
            }
            buyColorButton.setColor(this.config.fillColor);
            sellColorButton.setColor(this.config.altColor);
            // A fixed buy value is shown with four decimals in the default locale. For example,
            // 2.5 becomes "2.5000", or "2,5000" under a comma locale; the OK check turns commas
            // into dots before parsing.
            if (this.config.rowStart == 0) {
                buyValueField.setText(String.format("%1.4f", this.config.lowerBound));
            } else {
                // colStart only matters when a series was chosen. An index beyond the refilled
                // buyValueCombo clears the selection rather than failing.
                if (this.config.colStart < buyValueCombo.getItemCount()) {
                    buyValueCombo.setSelectedIndex(this.config.colStart);
                } else {
                    buyValueCombo.setSelectedIndex(-1);
                }
            }
            if (this.config.rowEnd == 0) {
                sellValueField.setText(String.format("%1.4f", this.config.upperBound));
            } else {
                if (this.config.colEnd < sellValueCombo.getItemCount()) {
                    sellValueCombo.setSelectedIndex(this.config.colEnd);
                } else {
                    sellValueCombo.setSelectedIndex(-1);
                }
            }
        } else if (this.config.type == 2) {
            // Selects the first entry whose name equals primaryKey; the flag i stops the loop at
            // that point.
            int i = 0;
            for (int k = 0; k < entrySetupCombo.getItemCount() && i == 0; k++) {
                String s = entrySetupCombo.getItemAt(k).toString();
                if (this.config.primaryKey.equals(s)) {
                    entrySetupCombo.setSelectedIndex(k);
                    i = 1;
                }
            }
            // This loop has no early stop, so if the name occurs more than once the last match is
            // the one selected.
            for (int k = 0; k < exitSetupCombo.getItemCount(); k++) {
                String s = exitSetupCombo.getItemAt(k).toString();
                if (this.config.secondaryKey.equals(s)) {
                    exitSetupCombo.setSelectedIndex(k);
                }
            }
            // A zero stop is shown as an empty field rather than "0.00". A nonzero one uses two
            // decimals, for example 1.5 becomes "1.50" (or "1,50").
            if (this.config.offsetX != 0) {
                stopLossField.setText(String.format("%1.2f", this.config.offsetX));
            } else {
                stopLossField.setText("");
            }
            if (this.config.offsetY != 0) {
                stopGainField.setText(String.format("%1.2f", this.config.offsetY));
            } else {
                stopGainField.setText("");
            }
            entryColorButton.setColor(this.config.fillColor);
            exitColorButton.setColor(this.config.altColor);
            // Type 2 keeps the long/short position choice in config.repeat.
            operationCombo.setSelectedIndex(this.config.repeat);
            // Selecting backgroundCombo fires actionPerformed, which runs refreshPlotCombos and
            // refills exitIndicatorCombo for the chosen setup. It must therefore come before the
            // saved exit index is applied below.
            backgroundCombo.setSelectedIndex(this.config.valueType);
            // A scope of 0 is "Todas", for which refreshPlotCombos keeps the exit indicator
            // pickers hidden, so the saved indices are applied only for a specific setup.
            if (this.config.scope != 0) {
                // Selecting the exit indicator fires its actionPerformed branch, which refills
                // exitValueCombo; only after that can subIndex be matched against the right item
                // count.
                if (this.config.index < exitIndicatorCombo.getItemCount()) {
                    exitIndicatorCombo.setSelectedIndex(this.config.index);
                } else {
                    exitIndicatorCombo.setSelectedIndex(-1);
                }
                if (this.config.subIndex < exitValueCombo.getItemCount()) {
                    exitValueCombo.setSelectedIndex(this.config.subIndex);
                } else {
                    exitValueCombo.setSelectedIndex(-1);
                }
            }
        } else if (this.config.type == 3 || this.config.type == 4) {
            // Same first-match search as for the entry setup, applied to refKey within the
            // backtest or robot names that refreshForm loaded for this type.
            int i = 0;
            for (int k = 0; k < backtestCombo.getItemCount() && i == 0; k++) {
                String s = backtestCombo.getItemAt(k).toString();
                if (this.config.refKey.equals(s)) {
                    backtestCombo.setSelectedIndex(k);
                    i = 1;
                }
            }
            // showLabels and showBorder hold the two check boxes for types 3 and 4, arrows and
            // linking lines respectively.
            arrowCheckBox.setSelected(this.config.showLabels);
            linkCheckBox.setSelected(this.config.showBorder);
            entryColorButton.setColor(this.config.fillColor);
            exitColorButton.setColor(this.config.altColor);
            // As for type 2, this selection refills the exit indicator pickers before the saved
            // indices are applied.
            backgroundCombo.setSelectedIndex(this.config.valueType);
            if (this.config.scope != 0) {
                if (this.config.index < exitIndicatorCombo.getItemCount()) {
                    exitIndicatorCombo.setSelectedIndex(this.config.index);
                } else {
                    exitIndicatorCombo.setSelectedIndex(-1);
                }
                if (this.config.subIndex < exitValueCombo.getItemCount()) {
                    exitValueCombo.setSelectedIndex(this.config.subIndex);
                } else {
                    exitValueCombo.setSelectedIndex(-1);
                }
            }
        }
        // From here on, widget events write into config.items again.
        loadingConfig = false;
    }

    /**
     * Rebuilds the form for the current typeCombo index: which widgets are visible, periodCombo's
     * second label, and the contents of setupCombo, the entry and exit setup lists and the
     * backtest list. All of their selections are reset, so loadConfig restores its values after
     * calling this.
     */
    private void refreshForm() {
        boolean visibleStatus = typeCombo.getSelectedIndex() == 0;
        boolean visibleCrossover = typeCombo.getSelectedIndex() == 1;
        boolean visibleEntryAndExit = typeCombo.getSelectedIndex() == 2;
        boolean visibleBacktest = typeCombo.getSelectedIndex() == 3 || typeCombo.getSelectedIndex() == 4;

        // The index is saved before item 1 is swapped. For example, if "Setup" (1) is selected and
        // the type changes to 3, removing the item moves the selection to 0, "Backtest" is added,
        // and restoring op selects "Backtest".
        int op = periodCombo.getSelectedIndex();
        if (periodCombo.getItemCount() == 2) {
            periodCombo.removeItemAt(1);
        }
        if (typeCombo.getSelectedIndex() == 3) {
            backtestLabel.setText("Backtest");
            periodCombo.addItem("Backtest");
        } else if (typeCombo.getSelectedIndex() == 4) {
            backtestLabel.setText("Robô");
            periodCombo.addItem("Robô");
        } else {
            periodCombo.addItem("Setup");
        }
        periodCombo.setSelectedIndex(op);

        // The Status widgets are switched on here as a group; refreshSetupList then hides the
        // per-item pickers again when no list entry is selected.
        setupsLabel.setVisible(visibleStatus);
        setupScroll.setVisible(visibleStatus);
        addButton.setVisible(visibleStatus);
        removeButton.setVisible(visibleStatus);
        backgroundColorButton.setVisible(visibleStatus);
        colorLabel.setVisible(visibleStatus);
        localLabel.setVisible(visibleStatus);
        plotCombo.setVisible(visibleStatus);
        indicatorLabel.setVisible(visibleStatus);
        indicatorCombo.setVisible(visibleStatus);
        seriesLabel.setVisible(visibleStatus);
        valueCombo.setVisible(visibleStatus);

        buyIndicatorLabel.setVisible(visibleCrossover);
        buyIndicatorCombo.setVisible(visibleCrossover);
        buySeriesLabel.setVisible(visibleCrossover);
        buyValueCombo.setVisible(visibleCrossover);
        valueLabel.setVisible(visibleCrossover);
        buyValueField.setVisible(visibleCrossover);
        buyColorLabel.setVisible(visibleCrossover);
        buyColorButton.setVisible(visibleCrossover);
        sellIndicatorLabel.setVisible(visibleCrossover);
        sellIndicatorCombo.setVisible(visibleCrossover);
        sellSeriesLabel.setVisible(visibleCrossover);
        sellValueCombo.setVisible(visibleCrossover);
        sellValueLabel.setVisible(visibleCrossover);
        sellValueField.setVisible(visibleCrossover);
        sellColorLabel.setVisible(visibleCrossover);
        sellColorButton.setVisible(visibleCrossover);

        entrySetupLabel.setVisible(visibleEntryAndExit);
        entrySetupCombo.setVisible(visibleEntryAndExit);
        positionLabel.setVisible(visibleEntryAndExit);
        operationCombo.setVisible(visibleEntryAndExit);
        exitSetupLabel.setVisible(visibleEntryAndExit);
        exitSetupCombo.setVisible(visibleEntryAndExit);
        stopLossLabel.setVisible(visibleEntryAndExit);
        stopLossField.setVisible(visibleEntryAndExit);
        stopGainLabel.setVisible(visibleEntryAndExit);
        stopGainField.setVisible(visibleEntryAndExit);

        backtestLabel.setVisible(visibleBacktest);
        backtestCombo.setVisible(visibleBacktest);
        arrowCheckBox.setVisible(visibleBacktest);
        linkCheckBox.setVisible(visibleBacktest);

        // Types 2, 3 and 4 share the color, location and exit indicator rows; refreshPlotCombos
        // further narrows the visibility of the exit indicator rows.
        profitLabel.setVisible(visibleEntryAndExit || visibleBacktest);
        entryColorButton.setVisible(visibleEntryAndExit || visibleBacktest);
        lossLabel.setVisible(visibleEntryAndExit || visibleBacktest);
        exitColorButton.setVisible(visibleEntryAndExit || visibleBacktest);
        exitLocalLabel.setVisible(visibleEntryAndExit || visibleBacktest);
        backgroundCombo.setVisible(visibleEntryAndExit || visibleBacktest);
        exitIndicatorLabel.setVisible(visibleEntryAndExit || visibleBacktest);
        exitIndicatorCombo.setVisible(visibleEntryAndExit || visibleBacktest);
        exitSeriesLabel.setVisible(visibleEntryAndExit || visibleBacktest);
        exitValueCombo.setVisible(visibleEntryAndExit || visibleBacktest);

        // For types other than 1, "Todas" comes first, so with three setups the combo reads Todas,
        // s0, s1, s2 and index 2 means setups.get(1). Type 1 has no "Todas", so index 2 means
        // setups.get(2). Changing these items fires setupCombo's action listener, which runs
        // refreshPlotCombos.
        setupCombo.removeAllItems();
        if (setups != null && setups.size() > 0) {
            if (typeCombo.getSelectedIndex() != 1) {
                setupCombo.addItem("Todas");
            }
            for (int i = 0; i < setups.size(); i++) {
                setupCombo.addItem(setups.get(i));
            }
        }

        entrySetupCombo.removeAllItems();
        exitSetupCombo.removeAllItems();
        ArrayList categories;
        // Only the label of each IndicatorConfig is kept. Both setup combos get the same
        // case-insensitively sorted list, so equal indices in the two combos mean the same setup,
        // which the OK check relies on.
        if ((categories = DataStore.getCategories()) != null && categories.size() > 0) {
            ArrayList<String> names = new ArrayList<String>(categories.size());
            for (int i = 0; i < categories.size(); i++) {
                IndicatorConfig cf = (IndicatorConfig)categories.get(i);
                names.add(cf.label);
            }
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < names.size(); i++) {
                String setupName = names.get(i);
                entrySetupCombo.addItem(setupName);
                exitSetupCombo.addItem(setupName);
            }
            // Left unselected so that type 2 needs an explicit choice; loadConfig selects the
            // saved names by text.
            entrySetupCombo.setSelectedIndex(-1);
            exitSetupCombo.setSelectedIndex(-1);
        }

        backtestCombo.removeAllItems();
        ArrayList sources = null;
        // Type 3 lists IndicatorRegistry keys and type 4 lists ItemCache item names. Any other
        // type leaves backtestCombo empty.
        if (typeCombo.getSelectedIndex() == 3) {
            sources = IndicatorRegistry.keys();
        } else if (typeCombo.getSelectedIndex() == 4) {
            sources = ItemCache.getItemNames();
        }
        if (sources != null && sources.size() > 0) {
            for (int i = 0; i < sources.size(); i++) {
                backtestCombo.addItem(sources.get(i));
            }
            backtestCombo.setSelectedIndex(-1);
        }

        // Selects "Todas" or, for type 1, the first setup. The type-specific fills below read this
        // selection, so it must be set first.
        if (setupCombo.getItemCount() > 0) {
            setupCombo.setSelectedIndex(0);
        } else {
            setupCombo.setSelectedIndex(-1);
        }

        if (typeCombo.getSelectedIndex() == 0) {
            refreshSetupList();
        }
        if (typeCombo.getSelectedIndex() == 1) {
            fillIndicatorCombos();
        }
    }

    /**
     * Reloads setupList from config.items, selects the first entry, shows the per-item pickers
     * only when a valid entry is selected, and then loads that entry's values into them.
     */
    private void refreshSetupList() {
        boolean b;
        ArrayList items = config.items;
        DefaultListModel model;
        (model = (DefaultListModel)setupList.getModel()).clear();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                LegendItem item;
                // Only the LegendItem name is shown; color, plot type and indices stay in the item
                // and are read back by valueChanged.
                model.addElement((item = (LegendItem)items.get(i)).name);
            }
            if (model.size() > 0) {
                setupList.setSelectedIndex(0);
            }
        }

        int selIdx = setupList.getSelectedIndex();
        // b is false for an empty list or a lost selection. Remove is then disabled and the color,
        // location and indicator pickers are hidden, so nothing can be edited without a target
        // item.
        b = model.size() > 0 && selIdx >= 0 && selIdx < model.size();
        removeButton.setEnabled(b);
        colorLabel.setVisible(b);
        backgroundColorButton.setVisible(b);
        localLabel.setVisible(b);
        plotCombo.setVisible(b);
        indicatorLabel.setVisible(b);
        indicatorCombo.setVisible(b);
        seriesLabel.setVisible(b);
        valueCombo.setVisible(b);
        if (!b) {
            // Clearing plotCombo keeps refreshPlotCombos from showing indicator pickers for a
            // missing item.
            plotCombo.setSelectedIndex(-1);
        }

        // The previous value is restored rather than reset to false, so the add-setup handler,
        // which sets loadingSetup itself, keeps its guard. In that case the valueChanged call
        // below returns at once, and the handler calls it again after lowering the flag.
        boolean wasLoading = loadingSetup;
        loadingSetup = true;
        refreshPlotCombos();
        loadingSetup = wasLoading;
        valueChanged(null);
    }

    /**
     * Fills both Cruzamento indicator combos for the setup at setupCombo's own index, which
     * matches setups directly because type 1 has no "Todas". "Valor Fixo" comes first, so combo
     * index k ≥ 1 is series k−1.
     */
    private void fillIndicatorCombos() {
        Chart setup;
        int scope = setupCombo.getSelectedIndex();
        buyIndicatorCombo.removeAllItems();
        sellIndicatorCombo.removeAllItems();
        if (setups != null && scope >= 0 && scope < setups.size()) {
            setup = (Chart)setups.get(scope);
            buyIndicatorCombo.addItem("Valor Fixo");
            sellIndicatorCombo.addItem("Valor Fixo");
            for (int j = 0; j < setup.getSeriesCount(); j++) {
                String espaco = "";
                ChartSeries series = setup.getSeries(j);
                // Series j gets j trailing spaces, so even two series with the same title, such as
                // "MA" and "MA ", are distinct strings. getSelectedIndex returns the first item
                // equal to the selection, so without this it would always report the first of
                // them.
                for (int k = 0; k < j; k++) {
                    espaco += " ";
                }
                buyIndicatorCombo.addItem(series.buildTitle() + espaco);
                sellIndicatorCombo.addItem(series.buildTitle() + espaco);
            }
        }
        // Both start unselected; OK refuses to continue until the user picks each one, and
        // loadConfig restores saved indices after this.
        buyIndicatorCombo.setSelectedIndex(-1);
        sellIndicatorCombo.setSelectedIndex(-1);
    }

    /**
     * Writes the current Status pickers into the LegendItem selected in setupList. It does nothing
     * while loadConfig runs, for types other than 0, or when no entry is selected.
     */
    private void saveSetupSelection() {
        if (loadingConfig) {
            return;
        }
        if (typeCombo.getSelectedIndex() == 0) {
            int selIdx = setupList.getSelectedIndex();
            if (selIdx < 0) {
                return;
            }
            ArrayList items = config.items;
            if (selIdx < items.size()) {
                LegendItem item = (LegendItem)items.get(selIdx);
                item.color = backgroundColorButton.color;
                item.type = plotCombo.getSelectedIndex();
                // Hidden or unselected pickers leave item.index and item.subIndex untouched. An
                // item whose plot type hides the indicator rows therefore keeps its earlier
                // indices.
                if (indicatorCombo.isVisible() && indicatorCombo.getSelectedIndex() >= 0) {
                    item.index = indicatorCombo.getSelectedIndex();
                }
                if (valueCombo.isVisible() && valueCombo.getSelectedIndex() >= 0) {
                    item.subIndex = valueCombo.getSelectedIndex();
                }
            }
        }
    }

    /**
     * Shows or hides the indicator pickers under plotCombo (Status) and backgroundCombo (types 2
     * to 4) and refills them from the chosen setup. For type 1 it refills the crossover combos
     * instead.
     */
    private void refreshPlotCombos() {
        if (plotCombo.isVisible()) {
            // Pickers appear only for a specific setup (index > 0, not "Todas") and a plot choice
            // that involves the indicator (0 or 2). For example, setup index 2 with plot 2 shows
            // them and lists the series of setups.get(1).
            boolean b = setupCombo.getSelectedIndex() > 0
                && (plotCombo.getSelectedIndex() == 0 || plotCombo.getSelectedIndex() == 2);
            indicatorLabel.setVisible(b);
            indicatorCombo.setVisible(b);
            seriesLabel.setVisible(b);
            valueCombo.setVisible(b);
            if (b) {
                int scope = setupCombo.getSelectedIndex() - 1;
                indicatorCombo.removeAllItems();
                if (setups != null && scope >= 0 && scope < setups.size()) {
                    Chart setup = (Chart)setups.get(scope);
                    for (int j = 0; j < setup.getSeriesCount(); j++) {
                        ChartSeries series = setup.getSeries(j);
                        indicatorCombo.addItem(series.buildTitle());
                    }
                    if (indicatorCombo.getItemCount() > 0) {
                        // Selecting the first series fires indicatorCombo's action branch, which
                        // refills valueCombo unless loadingSetup is set; valueChanged then refills
                        // it itself in the right order.
                        indicatorCombo.setSelectedIndex(0);
                    } else {
                        indicatorCombo.setSelectedIndex(-1);
                    }
                }
            }
        }
        if (backgroundCombo.isVisible()) {
            boolean b = setupCombo.getSelectedIndex() > 0
                && (backgroundCombo.getSelectedIndex() == 0 || backgroundCombo.getSelectedIndex() == 2);
            exitIndicatorLabel.setVisible(b);
            exitIndicatorCombo.setVisible(b);
            exitSeriesLabel.setVisible(b);
            exitValueCombo.setVisible(b);
            if (b) {
                int scope = setupCombo.getSelectedIndex() - 1;
                exitIndicatorCombo.removeAllItems();
                if (setups != null && scope >= 0 && scope < setups.size()) {
                    Chart setup = (Chart)setups.get(scope);
                    for (int j = 0; j < setup.getSeriesCount(); j++) {
                        ChartSeries series = setup.getSeries(j);
                        exitIndicatorCombo.addItem(series.buildTitle());
                    }
                    if (exitIndicatorCombo.getItemCount() > 0) {
                        // This selection fires the exitIndicatorCombo branch of actionPerformed,
                        // which refills exitValueCombo with that series' labels.
                        exitIndicatorCombo.setSelectedIndex(0);
                    } else {
                        exitIndicatorCombo.setSelectedIndex(-1);
                    }
                }
            }
        }
        if (typeCombo.getSelectedIndex() == 1) {
            fillIndicatorCombos();
        }
    }

    /**
     * Lists the value names of the series chosen in indicatorCombo, or a single "Valor" when the
     * series has no labels, and selects the first one. The setup index is reduced by 1 for
     * "Todas".
     */
    private void refreshValueCombo() {
        if (indicatorCombo.isVisible()) {
            int scope = setupCombo.getSelectedIndex() - 1;
            int key = indicatorCombo.getSelectedIndex();
            valueCombo.removeAllItems();
            if (setups != null && scope >= 0 && scope < setups.size()) {
                Chart setup = (Chart)setups.get(scope);
                if (key >= 0 && key < setup.getSeriesCount()) {
                    ChartSeries series = setup.getSeries(key);
                    String[] labels;
                    if ((labels = series.getLabels()) != null) {
                        for (int l = 0; l < labels.length; l++) {
                            valueCombo.addItem(labels[l]);
                        }
                    } else {
                        valueCombo.addItem("Valor");
                    }
                }
                if (valueCombo.getItemCount() > 0) {
                    valueCombo.setSelectedIndex(0);
                } else {
                    // Reached only when the series index is out of range, which leaves valueCombo
                    // empty.
                    valueCombo.setSelectedIndex(-1);
                }
            }
        }
    }

    /**
     * Loads the LegendItem selected in setupList into the Status pickers. It runs both as the list
     * listener and through direct calls with a null event, which is never read.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if (loadingSetup) {
            return;
        }
        int index = setupList.getSelectedIndex();
        if (index >= 0) {
            try {
                // Raised during the load so that the combo events fired below do not run
                // saveSetupSelection and write a half-loaded state into this same item.
                loadingSetup = true;
                ArrayList items = config.items;
                if (index < items.size()) {
                    LegendItem item = (LegendItem)items.get(index);
                    backgroundColorButton.setColor(item.color);
                    plotCombo.setSelectedIndex(item.type);
                    // Must run after the plot type is set and before the indicator index is
                    // applied, because it decides whether indicatorCombo is visible and refills it
                    // for the current setup.
                    refreshPlotCombos();
                    if (indicatorCombo.isVisible()) {
                        if (item.index < indicatorCombo.getItemCount()) {
                            indicatorCombo.setSelectedIndex(item.index);
                        } else {
                            indicatorCombo.setSelectedIndex(-1);
                        }
                    }
                    // The value list depends on the indicator just selected, so it is rebuilt here
                    // before item.subIndex is matched against its size.
                    refreshValueCombo();
                    if (valueCombo.isVisible()) {
                        if (item.subIndex < valueCombo.getItemCount()) {
                            valueCombo.setSelectedIndex(item.subIndex);
                        } else {
                            valueCombo.setSelectedIndex(-1);
                        }
                    }
                }
            } finally {
                // Reset to false in finally, so an exception while loading cannot leave the list
                // handlers switched off.
                loadingSetup = false;
            }
        }
    }

    /**
     * Central handler for buttons, the ESC and ENTER keys, and every combo with a listener; each
     * branch returns, so exactly one branch runs per event.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        String cmd = e.getActionCommand();

        if (src.equals(cancelButton) || (src.equals(getRootPane()) && cmd.equals("ESC"))) {
            // Hiding the modal dialog returns control to the caller that showed it, with confirmed
            // still false from loadConfig.
            setVisible(false);
            return;
        }

        if (src.equals(okButton) || (src.equals(getRootPane()) && cmd.equals("ENTER"))) {
            // The name only has to be non-blank once trimmed; it is stored below exactly as typed.
            if (nameField.getText().trim().length() == 0) {
                UiUtils.showWarning(this, "É necessário especificar o nome.");
                nameField.requestFocus();
                return;
            }

            if (typeCombo.getSelectedIndex() == 0) {
                if (config.items == null || config.items.size() == 0) {
                    UiUtils.showWarning(this, "É necessário inserir pelo menos um setup.");
                    addButton.requestFocus();
                    return;
                }

                // Flushes the pickers into the selected item, because changes to them are
                // otherwise saved only by widget events.
                saveSetupSelection();

            } else if (typeCombo.getSelectedIndex() == 1) {

                if (buyIndicatorCombo.getSelectedIndex() < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar o indicador de alta.");
                    buyIndicatorCombo.requestFocus();
                    return;
                }
                // Index 0 is "Valor Fixo", so a number must be typed. Commas are turned into dots
                // before the test parse, so "12,5" passes as 12.5.
                if (buyIndicatorCombo.getSelectedIndex() == 0) {
                    if (!UiUtils.requireText(this, buyValueField, "É necessário especificar o valor.")) {
                        return;
                    }
                    try {
                        Float.parseFloat(buyValueField.getText().replace(',', '.'));
                    } catch (Exception exc) {
                        UiUtils.showWarning(this, "Valor inválido.");
                        buyValueField.requestFocus();
                        return;
                    }
                }
                if (sellIndicatorCombo.getSelectedIndex() < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar o indicador de baixa.");
                    sellIndicatorCombo.requestFocus();
                    return;
                }
                if (sellIndicatorCombo.getSelectedIndex() == 0) {
                    if (!UiUtils.requireText(this, sellValueField, "É necessário especificar o valor.")) {
                        return;
                    }
                    try {
                        Float.parseFloat(sellValueField.getText().replace(',', '.'));
                    } catch (Exception exc) {
                        UiUtils.showWarning(this, "Valor inválido.");
                        sellValueField.requestFocus();
                        return;
                    }
                }

                // Buy and sell must differ. With both on "Valor Fixo", equal numbers are refused,
                // for example 10 and 10, while 10 and 12 pass. With the same series on both sides,
                // the chosen value columns must differ.
                if (buyIndicatorCombo.getSelectedIndex() == sellIndicatorCombo.getSelectedIndex()) {
                    if (buyIndicatorCombo.getSelectedIndex() == 0) {
                        float fSellValue = 0f;
                        float fBuyValue = 0f;
                        fBuyValue = UiUtils.readFloatOr(buyValueField, 0f);
                        fSellValue = UiUtils.readFloatOr(sellValueField, 0f);
                        if (fBuyValue == fSellValue) {
                            UiUtils.showWarning(this,
                                "O indicador de alta deve ser diferente do indicador de baixa.");
                            return;
                        }
                    } else if (buyValueCombo.getSelectedIndex() == sellValueCombo.getSelectedIndex()) {
                        UiUtils.showWarning(this,
                            "O indicador de alta deve ser diferente do indicador de baixa.");
                        return;
                    }
                }

                // Only the fields that fit each side are written: lowerBound or upperBound for a
                // fixed value, colStart or colEnd for a series. The other field keeps its previous
                // value.
                config.rowStart = buyIndicatorCombo.getSelectedIndex();
                config.rowEnd = sellIndicatorCombo.getSelectedIndex();
                config.fillColor = buyColorButton.color;
                config.altColor = sellColorButton.color;
                if (buyIndicatorCombo.getSelectedIndex() == 0) {
                    config.lowerBound = UiUtils.readFloatOr(buyValueField, 0f);
                } else {
                    config.colStart = buyValueCombo.getSelectedIndex();
                }
                if (sellIndicatorCombo.getSelectedIndex() == 0) {
                    config.upperBound = UiUtils.readFloatOr(sellValueField, 0f);
                } else {
                    config.colEnd = sellValueCombo.getSelectedIndex();
                }

            } else if (typeCombo.getSelectedIndex() == 2) {

                if (entrySetupCombo.getSelectedIndex() < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar o setup de entrada.");
                    entrySetupCombo.requestFocus();
                    return;
                }
                if (exitSetupCombo.getSelectedIndex() < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar o setup de saída.");
                    exitSetupCombo.requestFocus();
                    return;
                }
                // Both combos hold the same sorted name list, so equal indices mean the same setup
                // was chosen for entry and exit.
                if (entrySetupCombo.getSelectedIndex() == exitSetupCombo.getSelectedIndex()) {
                    UiUtils.showWarning(this, "O setup de entrada deve ser diferente do setup de saída.");
                    return;
                }

                config.primaryKey = entrySetupCombo.getSelectedItem().toString();
                config.secondaryKey = exitSetupCombo.getSelectedItem().toString();
                // The stop fields are read with a fallback of 0f, the value loadConfig shows as an
                // empty field.
                config.offsetX = UiUtils.readFloatOr(stopLossField, 0f);
                config.offsetY = UiUtils.readFloatOr(stopGainField, 0f);
                config.repeat = operationCombo.getSelectedIndex();
                config.fillColor = entryColorButton.color;
                config.altColor = exitColorButton.color;
                config.valueType = backgroundCombo.getSelectedIndex();
                // With "Todas" as scope the exit indicator pickers are hidden, so both indices are
                // stored as 0 instead of their stale selections.
                if (setupCombo.getSelectedIndex() == 0) {
                    config.setIndex(0);
                    config.setSubIndex(0);
                } else {
                    config.setIndex(exitIndicatorCombo.getSelectedIndex());
                    config.setSubIndex(exitValueCombo.getSelectedIndex());
                }

            } else if (typeCombo.getSelectedIndex() == 3 || typeCombo.getSelectedIndex() == 4) {

                // The same combo holds backtests for type 3 and robots for type 4, so only the
                // warning text differs.
                if (backtestCombo.getSelectedIndex() < 0) {
                    if (typeCombo.getSelectedIndex() == 3) {
                        UiUtils.showWarning(this, "É necessário selecionar um backtest.");
                    } else {
                        UiUtils.showWarning(this, "É necessário selecionar um robô.");
                    }
                    backtestCombo.requestFocus();
                    return;
                }

                config.refKey = backtestCombo.getSelectedItem().toString();
                config.fillColor = entryColorButton.color;
                config.altColor = exitColorButton.color;
                config.valueType = backgroundCombo.getSelectedIndex();
                config.showLabels = arrowCheckBox.isSelected();
                config.showBorder = linkCheckBox.isSelected();
                if (setupCombo.getSelectedIndex() == 0) {
                    config.setIndex(0);
                    config.setSubIndex(0);
                } else {
                    config.setIndex(exitIndicatorCombo.getSelectedIndex());
                    config.setSubIndex(exitValueCombo.getSelectedIndex());
                }
            }

            config.label = nameField.getText();
            // The common fields are written last, after the type-specific ones, and only once
            // every check above has passed.
            config.setType(typeCombo.getSelectedIndex());
            config.scope = setupCombo.getSelectedIndex();
            config.mode = periodCombo.getSelectedIndex();

            confirmed = true;
            setVisible(false);
            return;
        }

        // The remaining branches react to user changes. Several also fire during programmatic
        // selections, which is why loadingSetup and loadingConfig guard the ones that write into
        // LegendItems.
        if (src.equals(setupCombo)) {
            refreshPlotCombos();
            return;
        } else if (src.equals(typeCombo)) {
            refreshForm();
            return;
        } else if (src.equals(plotCombo) || src.equals(backgroundCombo)) {
            if (!loadingSetup) {
                refreshPlotCombos();
                saveSetupSelection();
            }
            return;
        } else if (src.equals(backgroundColorButton)) {
            saveSetupSelection();
            return;
        } else if (src.equals(indicatorCombo)) {
            if (!loadingSetup) {
                refreshValueCombo();
                saveSetupSelection();
            }
            return;
        } else if (src.equals(valueCombo)) {
            if (!loadingSetup) {
                saveSetupSelection();
            }
            return;
        } else if (src.equals(buyIndicatorCombo)) {
            // Index 0 ("Valor Fixo") shows the number field, a higher index shows the series value
            // combo, and no selection (−1) hides both together with the color picker.
            boolean visibleValue = buyIndicatorCombo.getSelectedIndex() == 0;
            boolean visibleIndicator = buyIndicatorCombo.getSelectedIndex() > 0;
            valueLabel.setVisible(visibleValue);
            buyValueField.setVisible(visibleValue);
            buyValueCombo.setVisible(visibleValue);
            buySeriesLabel.setVisible(visibleIndicator);
            buyValueCombo.setVisible(visibleIndicator);
            buyColorLabel.setVisible(visibleValue || visibleIndicator);
            buyColorButton.setVisible(visibleValue || visibleIndicator);
            if (visibleIndicator) {
                int scope = setupCombo.getSelectedIndex();
                // Subtracts 1 because "Valor Fixo" occupies item 0; for example, index 3 refers to
                // series 2 of the setup. scope is not reduced, since type 1 has no "Todas".
                int key = buyIndicatorCombo.getSelectedIndex() - 1;
                buyValueCombo.removeAllItems();
                if (setups != null && scope >= 0 && scope < setups.size()) {
                    Chart setup = (Chart)setups.get(scope);
                    if (key >= 0 && key < setup.getSeriesCount()) {
                        ChartSeries series = setup.getSeries(key);
                        String[] labels;
                        if ((labels = series.getLabels()) != null) {
                            for (int l = 0; l < labels.length; l++) {
                                buyValueCombo.addItem(labels[l]);
                            }
                        } else {
                            buyValueCombo.addItem("Valor");
                        }
                    }
                    if (buyValueCombo.getItemCount() > 0) {
                        // Selects the first value, or clears the selection when the series index
                        // was out of range and nothing was added.
                        buyValueCombo.setSelectedIndex(0);
                    } else {
                        buyValueCombo.setSelectedIndex(-1);
                    }
                }
            }
            return;
        } else if (src.equals(sellIndicatorCombo)) {
            // Mirrors the buy branch for the sell side, with the same index rules.
            boolean visibleValue = sellIndicatorCombo.getSelectedIndex() == 0;
            boolean visibleIndicator = sellIndicatorCombo.getSelectedIndex() > 0;
            sellValueLabel.setVisible(visibleValue);
            sellValueField.setVisible(visibleValue);
            sellValueCombo.setVisible(visibleValue);
            sellSeriesLabel.setVisible(visibleIndicator);
            sellValueCombo.setVisible(visibleIndicator);
            sellColorLabel.setVisible(visibleValue || visibleIndicator);
            sellColorButton.setVisible(visibleValue || visibleIndicator);
            if (visibleIndicator) {
                int scope = setupCombo.getSelectedIndex();
                int key = sellIndicatorCombo.getSelectedIndex() - 1;
                sellValueCombo.removeAllItems();
                if (setups != null && scope >= 0 && scope < setups.size()) {
                    Chart setup = (Chart)setups.get(scope);
                    if (key >= 0 && key < setup.getSeriesCount()) {
                        ChartSeries series = setup.getSeries(key);
                        String[] labels;
                        if ((labels = series.getLabels()) != null) {
                            for (int l = 0; l < labels.length; l++) {
                                sellValueCombo.addItem(labels[l]);
                            }
                        } else {
                            sellValueCombo.addItem("Valor");
                        }
                    }
                    if (sellValueCombo.getItemCount() > 0) {
                        sellValueCombo.setSelectedIndex(0);
                    } else {
                        sellValueCombo.setSelectedIndex(-1);
                    }
                }
            }
            return;
        } else if (src.equals(exitIndicatorCombo)) {
            // Here scope is reduced by 1 for "Todas" and key is used as it is, because
            // exitIndicatorCombo has no fixed-value entry.
            int scope = setupCombo.getSelectedIndex() - 1;
            int key = exitIndicatorCombo.getSelectedIndex();
            exitValueCombo.removeAllItems();
            if (setups != null && scope >= 0 && scope < setups.size()) {
                Chart setup = (Chart)setups.get(scope);
                if (key >= 0 && key < setup.getSeriesCount()) {
                    ChartSeries series = setup.getSeries(key);
                    String[] labels;
                    if ((labels = series.getLabels()) != null) {
                        for (int l = 0; l < labels.length; l++) {
                            exitValueCombo.addItem(labels[l]);
                        }
                    } else {
                        exitValueCombo.addItem("Valor");
                    }
                }
                if (exitValueCombo.getItemCount() > 0) {
                    exitValueCombo.setSelectedIndex(0);
                } else {
                    exitValueCombo.setSelectedIndex(-1);
                }
            }
            return;
        } else if (src.equals(addButton)) {
            if (setupPicker == null) {
                // Later clicks call setup() on the existing picker before showing it again. The
                // result is read as soon as setVisible returns.
                setupPicker = new SetupManagerDialog(this, true, false);
            } else {
                setupPicker.setup();
            }
            setupPicker.setVisible(true);
            requestFocus();
            if (setupPicker.confirmed && setupPicker.selectedSetup != null) {
                String name = setupPicker.selectedSetup.label;
                ArrayList items;
                // A new annotation may have no item list yet; it is created on demand and attached
                // to config.
                if ((items = config.items) == null) {
                    items = new ArrayList();
                    config.items = items;
                }
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        LegendItem item = (LegendItem)items.get(i);
                        // Setup names must be unique within the annotation; a duplicate is refused
                        // before anything changes.
                        if (name.equals(item.name)) {
                            UiUtils.showWarning(this, "Este setup já foi inserido.");
                            return;
                        }
                    }
                }
                // Set while the list is rebuilt and the new entry is selected, so those selection
                // events are ignored. The explicit valueChanged call after the flag is lowered
                // then loads the new item's values into the pickers.
                loadingSetup = true;
                LegendItem item = new LegendItem();
                item.name = name;
                item.color = ThemePalette.warnColor;
                items.add(item);
                refreshSetupList();
                DefaultListModel model;
                // refreshSetupList selects the first entry; this moves the selection to the item
                // just added, which is last.
                if ((model = (DefaultListModel)setupList.getModel()).size() > 0) {
                    setupList.setSelectedIndex(model.size() - 1);
                }
                loadingSetup = false;
                valueChanged(null);
            }
            return;
        } else if (src.equals(removeButton)) {
            int index;
            ArrayList items;
            if ((items = config.items) != null && items.size() > 0) {
                if ((index = setupList.getSelectedIndex()) >= 0 && index < items.size()) {
                    // The list is rebuilt, and the selection stays at the same position or moves
                    // to the new last entry. For example, removing index 2 of three items selects
                    // index 1, while removing index 0 selects the item that was at index 1.
                    items.remove(index);
                    refreshSetupList();
                    DefaultListModel model;
                    if ((model = (DefaultListModel)setupList.getModel()).size() > 0) {
                        if (index < model.size()) {
                            setupList.setSelectedIndex(index);
                        } else {
                            setupList.setSelectedIndex(model.size() - 1);
                        }
                    }
                }
            }
            return;
        }
    }

    @Override
    public final void windowActivated(WindowEvent e) {
        // Focus goes to OK only on the first activation of this dialog object.
        if (firstTime) {
            firstTime = false;
            okButton.requestFocus();
        }
    }

    /**
     * WindowListener requires these methods; none of these window events needs handling here.
     */
    @Override
    public final void windowOpened(WindowEvent e) { }
    @Override
    public final void windowClosed(WindowEvent e) { }
    @Override
    public final void windowClosing(WindowEvent e) { }
    @Override
    public final void windowDeactivated(WindowEvent e) { }
    @Override
    public final void windowDeiconified(WindowEvent e) { }
    @Override
    public final void windowIconified(WindowEvent e) { }
}
