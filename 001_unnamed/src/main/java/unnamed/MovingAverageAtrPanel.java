/*
 * Builds a Swing options panel for KeltnerChannels: two moving-average types, the price source,
 * the period count, the ATR period count and the ATR factor. Outside embedded mode it adds
 * per-line colors and a center-line box; in embedded mode it adds a series item combo instead. The
 * constructor loads the indicator into the widgets before attaching most action listeners.
 * isInputValid checks the text fields, pushToSettings parses them back into the indicator and
 * notifies changeListener, and actionPerformed triggers a push when a combo or the check box
 * changes. Line colors go through the values table, which maps each row of lineColorCombo to a
 * color slot of the indicator.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class MovingAverageAtrPanel extends IndicatorOptionsPanel implements ActionListener {

    /** Configurações do indicador editadas por este painel */
    private KeltnerChannels indicator = null;

    /** Combos do tipo da média móvel e da média móvel ATR */
    private JComboBox sourceCombo1, sourceCombo2;

    /** Campo dos períodos ATR */
    private JTextField atrPeriodsField;

    /** Etiqueta dos valores */
    private JLabel valueLabel;

    /** Combo dos preços */
    private JComboBox priceCombo;

    /** Campo dos períodos */
    private JTextField periodsField;

    /** Campo do fator ATR */
    private JTextField atrFactorField;

    /** Caixa de seleção da linha central */
    private JCheckBox centerLineCheck;

    /** Combo das cores de cada linha */
    private JComboBox lineColorCombo;

    /** Utilizar indicador da primeira regra */
    private JCheckBox firstRuleCheck;

    /** Combo do item (série) */
    private JComboBox itemCombo;

    /** Índices das cores de cada linha */
    private int values[] = new int[4];

    /** Nomes das linhas */
    private String lineNames[] = new String[] { "Linha superior", "Linha central", "Linha inferior", "Preenchimento" };

    /** Cria painel de configuração do indicador */
    MovingAverageAtrPanel(KeltnerChannels settings, boolean mkEmbedded) {
        // values maps lineColorCombo rows to color slots: Linha superior 1, Linha central 2, Linha
        // inferior 3, and Preenchimento keeps the default 0.
        values[0] = 1;
        values[1] = 2;
        values[2] = 3;

        indicator = settings;
        settings = indicator;
        embedded = mkEmbedded;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel maLabel = new JLabel("Tipo da média móvel");
        JLabel maAtrLabel = new JLabel("Média móvel ATR");
        JLabel countLabel = new JLabel("Períodos");
        JLabel lengthLabel = new JLabel("Períodos ATR");
        JLabel bandLabel = new JLabel("Fator ATR");
        JLabel colorsLabel = new JLabel("Cores");
        valueLabel = new JLabel("Valor");

        sourceCombo1 = createMovingAverageBox();
        sourceCombo2 = createMovingAverageBox();
        // The item combo is built from the indicator's own labels, and its selection is read back
        // only in embedded mode.
        itemCombo = createBox(settings.getLabels());

        // The item order here must match the PriceSource order used in the constructor and in
        // pushToSettings: index 0 is Fechamento and index 4 is Medio.
        priceCombo = new JComboBox();
        priceCombo.addItem("Fechamento");
        priceCombo.addItem("Abertura");
        priceCombo.addItem("Máximo");
        priceCombo.addItem("Mínimo");
        priceCombo.addItem("Médio");

        periodsField = new JTextField();
        atrPeriodsField = new JTextField();
        atrFactorField = new JTextField();
        // The factor field's filter is built with different arguments (5, true) from the filters
        // on the two period fields.
        periodsField.addKeyListener(new TextInputFilter(3, false));
        atrPeriodsField.addKeyListener(new TextInputFilter(3, false));
        atrFactorField.addKeyListener(new TextInputFilter(5, true));
        periodsField.addKeyListener(this);
        atrPeriodsField.addKeyListener(this);
        atrFactorField.addKeyListener(this);

        centerLineCheck = new JCheckBox("Exibir linha central");
        centerLineCheck.setOpaque(false);
        // setSelected on a check box produces no ActionEvent, so attaching this listener before
        // the value is loaded does not trigger a push.
        centerLineCheck.addActionListener(this);

        firstRuleCheck = new JCheckBox("Indicador 1ª regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);
        firstRuleCheck.setToolTipText("Utilizar indicador da primeira regra");

        lineColorCombo = new JComboBox();
        lineColorCombo.setMaximumRowCount(10);
        for (int i = 0; i < lineNames.length; i++) {
            lineColorCombo.addItem(lineNames[i]);
        }

        this.colorButton = new ColorPickerPanel(owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");

        maLabel.setBounds(10, 15, 120, 14);
        sourceCombo1.setBounds(10, 30, 120, 20);
        valueLabel.setBounds(142, 15, 120, 14);
        priceCombo.setBounds(142, 30, 120, 20);
        countLabel.setBounds(10, 60, 120, 14);
        periodsField.setBounds(10, 75, 120, 20);
        bandLabel.setBounds(142, 60, 120, 14);
        atrFactorField.setBounds(142, 75, 120, 20);
        lengthLabel.setBounds(10, 105, 120, 14);
        atrPeriodsField.setBounds(10, 120, 120, 20);
        maAtrLabel.setBounds(142, 105, 120, 14);
        sourceCombo2.setBounds(142, 120, 120, 20);
        colorsLabel.setBounds(10, 150, 120, 14);
        lineColorCombo.setBounds(10, 165, 120, 21);
        colorButton.setBounds(142, 165, 120, 21);
        centerLineCheck.setBounds(6, 242, 120, 17);
        firstRuleCheck.setBounds(138, 152, 250, 17);

        add(maLabel);
        add(sourceCombo1);
        add(valueLabel);
        add(priceCombo);
        add(countLabel);
        add(periodsField);
        add(bandLabel);
        add(atrFactorField);
        add(maAtrLabel);
        add(sourceCombo2);
        add(lengthLabel);
        add(atrPeriodsField);

        // Outside embedded mode the color widgets and the center-line box are added, with the line
        // options placed at y 196. Embedded mode leaves them out and moves the lower fields up 5
        // pixels (periodsField from y 75 to 70) to make room for the item combo at y 150.
        if (!embedded) {
            add(colorsLabel);
            add(lineColorCombo);
            add(colorButton);
            layoutLineOptions(196);
            add(centerLineCheck);
        } else {
            JLabel serieLabel = new JLabel("Item (série)");

            countLabel.setBounds(10, 55, 120, 14);
            periodsField.setBounds(10, 70, 120, 20);
            bandLabel.setBounds(142, 55, 120, 14);
            atrFactorField.setBounds(142, 70, 120, 20);
            lengthLabel.setBounds(10, 95, 120, 14);
            atrPeriodsField.setBounds(10, 110, 120, 20);
            maAtrLabel.setBounds(142, 95, 120, 14);
            sourceCombo2.setBounds(142, 110, 120, 20);
            
            serieLabel.setBounds(10, 135, 120, 14);
            itemCombo.setBounds(10, 150, 120, 20);
            
            add(serieLabel);
            add(itemCombo);

            if (indicator.getSourceIndex() == 0) {
                indicator.setSourceIndex(0);
            }
        }
        
        add(firstRuleCheck);

        selectMethod(sourceCombo1, indicator.bandMaType);
        selectMethod(sourceCombo2, indicator.midMaType);
        selectIndex(itemCombo, indicator.getSourceIndex());
        
        // If priceSource matches none of the five, the combo keeps Fechamento, which was selected
        // when the first item was added.
        if (indicator.priceSource == PriceSource.Fechamento) {
            priceCombo.setSelectedIndex(0);
        } else if (indicator.priceSource == PriceSource.Abertura) {
            priceCombo.setSelectedIndex(1);
        } else if (indicator.priceSource == PriceSource.Maximo) {
            priceCombo.setSelectedIndex(2);
        } else if (indicator.priceSource == PriceSource.Minimo) {
            priceCombo.setSelectedIndex(3);
        } else if (indicator.priceSource == PriceSource.Medio) {
            priceCombo.setSelectedIndex(4);
        }

        periodsField.setText(Integer.toString(indicator.getCount()));
        atrPeriodsField.setText(Integer.toString(indicator.maLength));
        // String.format uses the default locale, which may write a comma as the decimal separator
        // (2.5 becomes "2,50"); isInputValid and pushToSettings turn commas back into dots before
        // parsing.
        atrFactorField.setText(String.format("%1.2f", indicator.bandWidth));
        // The center-line box is read from and written back to showLowerBand.
        centerLineCheck.setSelected(indicator.showLowerBand);
        
        firstRuleCheck.setSelected(indicator.isLocked());

        // Listeners are attached only after the initial values are loaded, so the setSelected
        // calls above do not run applyChanges.
        sourceCombo1.addActionListener(this);
        sourceCombo2.addActionListener(this);
        priceCombo.addActionListener(this);
        lineColorCombo.addActionListener(this);
        // With the listener now attached, this selection fires actionPerformed, which loads Linha
        // superior's color (slot 1) into colorButton.
        lineColorCombo.setSelectedIndex(0);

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
        // Checks run in order and stop at the first failure, which records the message in msg and
        // the field in textField. For the factor, "0,00" parses to 0.0 and is rejected, while
        // "1,5" becomes 1.5 and passes.
        if (!requireField(periodsField, "número de períodos")) {
            return false;
        }
        if (!requireField(atrPeriodsField, "número de períodos do ATR")) {
            return false;
        }
        if (!validateField(atrFactorField, "fator ATR", "o", 0)) {
            return false;
        }

        float atrFactor;
        try {
            atrFactor = Float.parseFloat(atrFactorField.getText().replace(',', '.'));
        } catch (Exception e) {
            msg = "O fator ATR é inválido.";
            textField = atrFactorField;
            return false;
        }

        if (atrFactor <= 0) {
            msg = "O fator ATR não pode ser menor ou igual a 0.";
            textField = atrFactorField;
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();
            // Combo indices map to PriceSource in the same order as in the constructor; an index
            // outside 0 to 4 leaves priceSource unchanged.
            if (priceCombo.getSelectedIndex() == 0) {
                indicator.priceSource = PriceSource.Fechamento;
            } else if (priceCombo.getSelectedIndex() == 1) {
                indicator.priceSource = PriceSource.Abertura;
            } else if (priceCombo.getSelectedIndex() == 2) {
                indicator.priceSource = PriceSource.Maximo;
            } else if (priceCombo.getSelectedIndex() == 3) {
                indicator.priceSource = PriceSource.Minimo;
            } else if (priceCombo.getSelectedIndex() == 4) {
                indicator.priceSource = PriceSource.Medio;
            }

            // A parse error here, such as an empty field, stops the push silently: priceSource is
            // already set, the later fields are skipped and no event is sent.
            indicator.setCount(Integer.parseInt(periodsField.getText()));
            indicator.maLength = Integer.parseInt(atrPeriodsField.getText());
            indicator.bandMaType = getSelectedMethod(sourceCombo1);
            indicator.midMaType = getSelectedMethod(sourceCombo2);
            indicator.bandWidth = Float.parseFloat(atrFactorField.getText().replace(",", "."));
            indicator.showLowerBand = centerLineCheck.isSelected();
            
            // Only embedded mode writes the series index. The lock flag changes only while
            // firstRuleCheck is visible, and the constructor leaves it hidden.
            if (embedded) {
                indicator.setSourceIndex(itemCombo.getSelectedIndex());
                if (firstRuleCheck.isVisible()) {
                    indicator.setLocked(firstRuleCheck.isSelected());
                }
            }

            if (changeListener == null) {
                return;
            }
            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception e) { }
    }

    /** {@inheritDoc} */
    @Override
    final void updateSelection() {
        // For example, Preenchimento (row 3) reads slot values[3], which is 0.
        colorButton.setColor(indicator.getColor(values[lineColorCombo.getSelectedIndex()]));
    }

    /** {@inheritDoc} */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // A change in the line combo only refreshes the picker; the two average combos, the price
        // combo and the center-line box push settings. Text fields reach the panel as key events,
        // not here.
        if (event.getSource().equals(lineColorCombo)) {
            updateSelection();
        } else if (event.getSource().equals(sourceCombo1) || event.getSource().equals(sourceCombo2)) {
            pushToSettings();
        } else if (event.getSource().equals(priceCombo)) {
            pushToSettings();
        } else if (event.getSource().equals(colorButton)) {
            // For example, with Linha inferior selected, the chosen color is stored in slot 3.
            indicator.putColor(values[lineColorCombo.getSelectedIndex()], colorButton.color, true);
        } else if (event.getSource().equals(centerLineCheck)) {
            pushToSettings();
        }
    }
}
