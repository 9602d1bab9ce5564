/*
 * Edits BollingerBands in one of three output modes read from outputMode. Mode 0 shows four color
 * rows for the bands and the fill, mode 1 a single color, and mode 2 two rows named Valor and
 * Limite. The constructor builds a fixed layout that depends on the mode and on whether the panel
 * is embedded, then loads the indicator's values. Through the SettingsPanelHost methods a host can
 * refill the price box with entries from another series (notifyChange) and turn the price source
 * on or off (setDirty), which shows or hides the price box. pushToSettings writes the controls
 * back and notifies changeListener; price choices go into priceSource and indicator entries into
 * the current index.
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

final class MovingAveragePanel3 extends IndicatorOptionsPanel implements SettingsPanelHost, ActionListener, ListSelectionListener {
    private JList levelList;
    private JLabel valueLabel;
    private JComboBox typeCombo;
    private JComboBox priceCombo;
    private JComboBox seriesCombo;
    private JTextField periodField;
    private JTextField deviationField;
    private JCheckBox showCenterLineCheck;
    private JCheckBox useFirstRuleCheck;

    /**
     * Controls whether the price box and its caption are visible. It starts true in modes 1 and 2,
     * and isDirty reports it in those modes.
     */
    private boolean sourceEnabled = false;
    /**
     * True only while notifyChange runs. While it is set, pushToSettings does not overwrite the
     * stored current index with the box selection.
     */
    private boolean updatingSources = false;
    private BollingerBands config = null;
    // color slots for the four list entries shown in the full output mode
    private int[] values = new int[]{1, 2, 3, 0};
    /**
     * Rows 0 to 3 are listed in mode 0 and rows 4 and 5 in mode 2; mode 1 lists none.
     */
    private String[] levelNames = new String[]{"Linha superior", "Linha central", "Linha inferior", "Preenchimento", "Valor", "Limite"};

    MovingAveragePanel3(BollingerBands indicator, boolean inRule) {
        this.config = indicator;
        settings = indicator;
        embedded = inRule;

        if (indicator.outputMode != 0)
            sourceEnabled = true;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel typeCaption = new JLabel("Tipo da média móvel");
        JLabel limitCaption = new JLabel("Períodos");
        JLabel deviationCaption = new JLabel("Desvio padrão");
        JLabel levelsCaption = new JLabel("Cores");

        valueLabel = new JLabel("Valor");

        typeCombo = createMovingAverageBox();
        seriesCombo = createBox(settings.getLabels());

        priceCombo = new JComboBox();
        priceCombo.setMaximumRowCount(20);
        priceCombo.addItem("Fechamento");
        priceCombo.addItem("Abertura");
        priceCombo.addItem("Máximo");
        priceCombo.addItem("Mínimo");
        priceCombo.addItem("Médio");

        periodField = new JTextField();
        deviationField = new JTextField();
        periodField.addKeyListener(new TextInputFilter(3, false));
        deviationField.addKeyListener(new TextInputFilter(5, true));
        periodField.addKeyListener(this);
        deviationField.addKeyListener(this);

        showCenterLineCheck = new JCheckBox("Exibir linha central");
        showCenterLineCheck.setOpaque(false);
        showCenterLineCheck.addActionListener(this);

        useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        useFirstRuleCheck.setOpaque(false);
        useFirstRuleCheck.setVisible(false);

        levelList = new JList();
        levelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        levelList.setModel(new DefaultListModel());
        levelList.addListSelectionListener(this);

        // Mode 0 needs a list tall enough for four rows (66) and puts the checkbox lower, at y
        // 152. The other modes use two rows (34) and y 107.
        if (config.outputMode == 0) {
            levelList.setBounds(0, 0, 120, 66);
            useFirstRuleCheck.setBounds(6, 152, 250, 17);
        } else {
            levelList.setBounds(0, 0, 120, 34);
            useFirstRuleCheck.setBounds(6, 107, 250, 17);
        }

        // Mode 1 has one color, so the caption reads Cor, and the list stays empty and is never
        // added.
        if (config.outputMode == 1) {
            levelsCaption.setText("Cor");
        } else {
            DefaultListModel model = (DefaultListModel) levelList.getModel();

            if (config.outputMode == 0) {
                for (int i = 0; i < 4; i++)
                    model.addElement(levelNames[i]);
            } else {
                for (int i = 4; i < 6; i++)
                    model.addElement(levelNames[i]);
            }
        }

        JScrollPane listPanel = new JScrollPane(levelList);

        int top = 60;

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        typeCaption.setBounds(10, top - 45, 120, 14);
        typeCombo.setBounds(10, top - 30, 120, 20);

        valueLabel.setBounds(142, top - 45, 50, 14);
        priceCombo.setBounds(142, top - 30, 120, 20);

        limitCaption.setBounds(10, top, 50, 14);
        periodField.setBounds(10, top + 15, 120, 20);

        deviationCaption.setBounds(142, top, 120, 14);
        deviationField.setBounds(142, top + 15, 120, 20);

        levelsCaption.setBounds(10, top + 45, 100, 14);
        // The scroll pane copies the list's width and height set above.
        listPanel.setBounds(10, top + 60, levelList.getWidth(), levelList.getHeight());

        // With no list in mode 1, the color button takes the list's place at x 10.
        if (config.outputMode != 1)
            colorButton.setBounds(142, top + 60, 120, 21);
        else
            colorButton.setBounds(10, top + 60, 120, 21);

        // Added only in mode 0 on a standalone panel, at y 243 below the line options.
        showCenterLineCheck.setBounds(6, top + 183, 120, 17);

        add(typeCaption);
        add(typeCombo);
        add(valueLabel);
        add(priceCombo);
        add(limitCaption);
        add(periodField);
        add(deviationCaption);
        add(deviationField);

        if (!embedded) {
            add(levelsCaption);

            if (config.outputMode != 1)
                add(listPanel);

            add(colorButton);

            // The line options start lower as the color area grows: y 197 in mode 0 with the
            // center-line box, 150 in mode 1 and 165 in mode 2.
            if (config.outputMode == 0) {
                layoutLineOptions(top + 137);
                add(showCenterLineCheck);
            } else if (config.outputMode == 1)
                layoutLineOptions(top + 90);
            else
                layoutLineOptions(top + 105);
        } else if (config.outputMode == 0) {
            // Embedded mode 0 shows a series selector in the row the color controls would
            // otherwise use.
            JLabel seriesCaption = new JLabel("Item (série)");
            seriesCaption.setBounds(10, top + 45, 120, 14);
            seriesCombo.setBounds(10, top + 60, 120, 20);
            add(seriesCaption);
            add(seriesCombo);
            if (config.getSourceIndex() == 0)
                config.setSourceIndex(0);
        }

        add(useFirstRuleCheck);

        selectMethod(typeCombo, config.maType);
        selectIndex(seriesCombo, config.getSourceIndex());

        // Uses the same 0 to 4 mapping as pushToSettings; any other price source keeps the first
        // added item.
        if (config.priceSource == PriceSource.Fechamento)
            priceCombo.setSelectedIndex(0);
        else if (config.priceSource == PriceSource.Abertura)
            priceCombo.setSelectedIndex(1);
        else if (config.priceSource == PriceSource.Maximo)
            priceCombo.setSelectedIndex(2);
        else if (config.priceSource == PriceSource.Minimo)
            priceCombo.setSelectedIndex(3);
        else if (config.priceSource == PriceSource.Medio)
            priceCombo.setSelectedIndex(4);

        periodField.setText(Integer.toString(config.getCount()));
        // The text depends on the locale, so 2.0 may show as "2,00"; validation and pushToSettings
        // swap the comma for a dot.
        deviationField.setText(String.format("%1.2f", config.deviation));

        showCenterLineCheck.setSelected(config.showMiddleLine);
        useFirstRuleCheck.setSelected(config.isLocked());

        // Selecting row 0 fires valueChanged and so updateSelection. Mode 1 has no rows, so
        // updateSelection is called directly.
        if (config.outputMode != 1)
            levelList.setSelectedIndex(0);
        else
            updateSelection();

        // Attached after the initial selections, so loading the values sends no action events to
        // this panel.
        typeCombo.addActionListener(this);
        priceCombo.addActionListener(this);

        updateVisibility();

        if (!embedded)
            useFirstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return config;
    }

    @Override
    public final boolean isDirty() {
        // Mode 0 always reports false; the other modes report whether the price source is enabled.
        if (config.outputMode != 0)
            return sourceEnabled;

        return false;
    }

    @Override
    public final void notifyChange(boolean enabled, ChartSeries source) {
        try {
            // Set inside try/finally so the flag is cleared even if the refill throws.
            updatingSources = true;

            fillPriceSourceBox(priceCombo);

            // For a non-price source, one Ind.[label] entry is appended per label. A source with
            // no labels gets one entry with its display name, or with its built title when the
            // name is null or empty.
            if (source != null && !(source instanceof PriceSeries)) {
                String displayName = source.getDisplayName();
                String[] labels = source.getLabels();

                if (displayName == null || displayName.length() == 0)
                    displayName = source.buildTitle();

                if (labels != null) {
                    for (int i = 0; i < labels.length; i++)
                        priceCombo.addItem(String.format("Ind.[%s]", labels[i]));
                } else
                    priceCombo.addItem(displayName);
            }

            setDirty(enabled);

            // && binds tighter than ||, so the stored index is restored when the panel is
            // embedded, or in modes 1 and 2 once the box has more than five entries. In both cases
            // the index must also be valid. Example: if the refill gives five price entries and
            // the source has labels A and B, the box holds seven items, and a stored index of 6
            // reselects Ind.[B].
            if ((embedded || config.outputMode != 0 && priceCombo.getItemCount() > 5) && config.getCurrentIndex() >= 0 && config.getCurrentIndex() < priceCombo.getItemCount())
                priceCombo.setSelectedIndex(config.getCurrentIndex());
        } finally {
            updatingSources = false;
        }
    }

    @Override
    public final void setDirty(boolean value) {
        // Disabling resets both the box and priceSource to Fechamento before hiding the box;
        // enabling only shows it, whatever the mode.
        sourceEnabled = value;

        if (!sourceEnabled) {
            priceCombo.setSelectedIndex(0);
            config.priceSource = PriceSource.Fechamento;
        }

        updateVisibility();
    }

    private void updateVisibility() {
        priceCombo.setVisible(sourceEnabled);
        valueLabel.setVisible(sourceEnabled);
    }

    @Override
    final boolean isInputValid() {
        if (!requireField(periodField, "número de períodos"))
            return false;

        if (!validateField(deviationField, "desvio padrão", "o", 0))
            return false;

        try {
            Float.parseFloat(deviationField.getText().replace(',', '.'));
        } catch (Exception ex) {
            msg = "O desvio padrão é inválido.";
            textField = deviationField;
            return false;
        }

        // Example: "0,5" parses as 0.5 and passes, while "0,00" gives 0 and is rejected, as is any
        // negative value.
        if (Float.parseFloat(deviationField.getText().replace(',', '.')) <= 0) {
            msg = "O desvio padrão não pode ser menor ou igual a 0.";
            textField = deviationField;
            return false;
        }

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // Indices 0 to 4 set priceSource; an indicator entry at 5 or above leaves priceSource
            // as it was.
            if (priceCombo.getSelectedIndex() == 0)
                config.priceSource = PriceSource.Fechamento;
            else if (priceCombo.getSelectedIndex() == 1)
                config.priceSource = PriceSource.Abertura;
            else if (priceCombo.getSelectedIndex() == 2)
                config.priceSource = PriceSource.Maximo;
            else if (priceCombo.getSelectedIndex() == 3)
                config.priceSource = PriceSource.Minimo;
            else if (priceCombo.getSelectedIndex() == 4)
                config.priceSource = PriceSource.Medio;

            config.setCount(Integer.parseInt(periodField.getText()));
            config.maType = getSelectedMethod(typeCombo);
            config.deviation = Float.parseFloat(deviationField.getText().replace(",", "."));
            config.showMiddleLine = showCenterLineCheck.isSelected();

            config.setLocked(false);

            // Uses the same condition as notifyChange. Only in this case are the series index, the
            // current index and the lock taken from the controls.
            if (embedded || config.outputMode != 0 && priceCombo.getItemCount() > 5) {
                config.setSourceIndex(seriesCombo.getSelectedIndex());

                if (!updatingSources)
                    config.setCurrentIndex(priceCombo.getSelectedIndex());

                if (useFirstRuleCheck.isVisible())
                    config.setLocked(useFirstRuleCheck.isSelected());
            }

            // Indices below 5 are plain prices already carried by priceSource, so the current
            // index is reset to 0. For example, choosing Máximo (2) stores Maximo and index 0,
            // while an entry at 6 keeps index 6.
            if (config.getCurrentIndex() < 5)
                config.setCurrentIndex(0);

            if (changeListener == null)
                return;

            // If parsing failed above, the catch skips this event.
            changeListener.stateChanged(new ChangeEvent(config));
        } catch (Exception ex) {
        }
    }

    @Override
    final void updateSelection() {
        // Mode 0 maps the selected row through values, so row 3 Preenchimento shows slot 0. Mode 1
        // always uses slot 4, and mode 2 uses slots 4 and 5 for rows 0 and 1.
        if (config.outputMode == 0 && levelList.getSelectedIndex() >= 0)
            colorButton.setColor(config.getColor(values[levelList.getSelectedIndex()]));
        else if (config.outputMode == 1)
            colorButton.setColor(config.getColor(4));
        else if (config.outputMode == 2) {
            if (levelList.getSelectedIndex() == 0)
                colorButton.setColor(config.getColor(4));
            else if (levelList.getSelectedIndex() == 1)
                colorButton.setColor(config.getColor(5));
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(colorButton)) {
            // Writes the same slot that updateSelection reads for the current mode and row,
            // without a change event.
            if (config.outputMode == 0 && levelList.getSelectedIndex() >= 0) {
                config.putColor(values[levelList.getSelectedIndex()], colorButton.color, true);
            } else if (config.outputMode == 1) {
                config.putColor(4, colorButton.color, true);
            } else if (config.outputMode == 2) {
                if (levelList.getSelectedIndex() == 0)
                    config.putColor(4, colorButton.color, true);
                else if (levelList.getSelectedIndex() == 1)
                    config.putColor(5, colorButton.color, true);
            }
        } else if (e.getSource().equals(showCenterLineCheck)) {
            // Toggling the center line pushes all settings at once, so the listener sees the
            // change without another edit.
            pushToSettings();
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // A row change reloads the button with that row's color.
        if (e.getSource().equals(levelList)) {
            updateSelection();
        } else if (e.getSource().equals(typeCombo)) {
            pushToSettings();
        } else if (e.getSource().equals(priceCombo)) {
            pushToSettings();
        }
    }
}
