/*
 * Edits a ForceIndex: period count, momentum (stored in smoothingPeriod), price source, histogram
 * mode and colors. The histogram checkbox switches between line and bar option layouts and
 * rebuilds the color list. List entries map to different color slots in each mode: in line mode
 * Valor is slot 0 and Limite slot 3; in histogram mode Alta is 1, Baixa 2 and Limite 3.
 * refreshList ends with pushToSettings, so toggling the histogram, changing the price combo or
 * building the panel writes every field into the indicator at once.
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

/**
 * Panel to set the colors, number of periods and momentum of the indicator.
 * Methods to save changes and validate data are also included.
 */

final class MomentumPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    // Interface Components
    private JList lineList;
    private JComboBox priceCombo;
    private JTextField periodsField;
    private JTextField momentumField;
    private JCheckBox histogramCheck;
    private JCheckBox firstRuleCheck;

    // Indicator whose settings are displayed.
    private ForceIndex indicator = null;

    /**
     * Index 0 is used only in line mode and indices 1 and 2 only in histogram mode; the last entry
     * is appended in both modes.
     */
    private String[] listLabels = { "Valor", "Alta", "Baixa", "Limite" };

    MomentumPanel(ForceIndex force, boolean showRulePart) {
        indicator = force;
        settings = indicator;
        embedded = showRulePart;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel lblPr1 = new JLabel("Períodos");
        JLabel lblPr2 = new JLabel("Momentum");
        JLabel lblCor = new JLabel("Cores");
        JLabel lblSource = new JLabel("Valor");

        periodsField = new JTextField();
        periodsField.addKeyListener(new TextInputFilter(3, false));
        periodsField.addKeyListener(this);

        momentumField = new JTextField();
        momentumField.addKeyListener(new TextInputFilter(3, false));
        momentumField.addKeyListener(this);

        // Item order must match the PriceSource mapping in the constructor and in pushToSettings:
        // 0 Fechamento, 1 Abertura, 2 Maximo, 3 Minimo, 4 Medio.
        priceCombo = new JComboBox();
        priceCombo.addItem("Fechamento");
        priceCombo.addItem("Abertura");
        priceCombo.addItem("Máximo");
        priceCombo.addItem("Mínimo");
        priceCombo.addItem("Médio");

        histogramCheck = new JCheckBox("Histograma");
        histogramCheck.setOpaque(false);
        // A toggle reaches actionPerformed, which switches the layout and rebuilds the list.
        histogramCheck.addActionListener(this);

        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);

        lineList = new JList();
        lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lineList.setModel(new DefaultListModel());
        // These bounds are read back to size the scroll pane as 120 by 50.
        lineList.setBounds(0, 0, 120, 50);
        lineList.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(lineList);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        lblPr1.setBounds(10, 15, 120, 14);
        periodsField.setBounds(10, 30, 120, 20);

        lblPr2.setBounds(142, 15, 120, 14);
        momentumField.setBounds(142, 30, 120, 20);

        lblSource.setBounds(10, 60, 120, 14);
        priceCombo.setBounds(10, 75, 120, 20);

        histogramCheck.setBounds(138, 75, 120, 20);

        lblCor.setBounds(10, 105, 100, 14);
        scrollPane.setBounds(10, 120, lineList.getWidth(), lineList.getHeight());
        colorButton.setBounds(142, 120, 120, 21);

        // Rule editor
        firstRuleCheck.setBounds(6, 107, 250, 17);

        this.add(lblPr1);
        this.add(periodsField);
        this.add(lblPr2);
        this.add(momentumField);

        this.add(lblSource);
        this.add(priceCombo);

        // In embedded mode the histogram box and color controls are left off the panel, and
        // setCompactLayout returns early.
        if (!embedded) {
            this.add(histogramCheck);
            this.add(lblCor);
            this.add(scrollPane);
            this.add(colorButton);
        }

        // Rule editor
        this.add(firstRuleCheck);

        this.periodsField.setText(Integer.toString(indicator.getCount()));
        this.momentumField.setText(Integer.toString(indicator.smoothingPeriod));
        // The indicator's isSelected flag holds the histogram mode.
        this.histogramCheck.setSelected(indicator.isSelected());
        this.firstRuleCheck.setSelected(indicator.isLocked());

        // If the price source matches none of the five, the combo stays on its first item,
        // Fechamento.
        if (indicator.priceSource == PriceSource.Fechamento)
            priceCombo.setSelectedIndex(0);
        else if (indicator.priceSource == PriceSource.Abertura)
            priceCombo.setSelectedIndex(1);
        else if (indicator.priceSource == PriceSource.Maximo)
            priceCombo.setSelectedIndex(2);
        else if (indicator.priceSource == PriceSource.Minimo)
            priceCombo.setSelectedIndex(3);
        else if (indicator.priceSource == PriceSource.Medio)
            priceCombo.setSelectedIndex(4);

        // refreshList also calls pushToSettings, so building the panel writes the displayed values
        // back and notifies changeListener if it is already set.
        setCompactLayout(indicator.isSelected());
        refreshList();

        // The listener is added after the initial selection, so loading the price source does not
        // trigger a push.
        priceCombo.addActionListener(this);

        // Rule editor
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    /**
     * Verifies if the number of periods and the momentum are valid.
     */
    @Override
    final boolean isInputValid() {
        // ... number of periods
        if (!requireField(periodsField, "número de períodos"))
            return false;

        // ... momentum
        if (!requireField(momentumField, "momentum"))
            return false;

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // A parse failure is caught below; values assigned before it stay changed and the
            // listener is skipped.
            indicator.setCount(Integer.parseInt(periodsField.getText()));
            indicator.smoothingPeriod = Integer.parseInt(momentumField.getText());

            // Reverses the constructor's price mapping by combo index.
            if (priceCombo.getSelectedIndex() == 0)
                indicator.priceSource = PriceSource.Fechamento;
            else if (priceCombo.getSelectedIndex() == 1)
                indicator.priceSource = PriceSource.Abertura;
            else if (priceCombo.getSelectedIndex() == 2)
                indicator.priceSource = PriceSource.Maximo;
            else if (priceCombo.getSelectedIndex() == 3)
                indicator.priceSource = PriceSource.Minimo;
            else if (priceCombo.getSelectedIndex() == 4)
                indicator.priceSource = PriceSource.Medio;

            indicator.setSelected(histogramCheck.isSelected());

            // Rule editor
            indicator.setLocked(false);
            if (embedded && firstRuleCheck.isVisible()) {
                indicator.setLocked(firstRuleCheck.isSelected());
            }

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception err) {
        }
    }

    /**
     * Gives 180 to the option group for the current mode and -1 to the other: bar options in
     * histogram mode, line options otherwise.
     */
    private void setCompactLayout(boolean isBar) {
        if (embedded)
            return;

        if (isBar) {
            layoutLineOptions(-1);
            layoutBarOptions(180);
        } else {
            layoutLineOptions(180);
            layoutBarOptions(-1);
        }
    }

    /**
     * Rebuilds the color list for the current mode, for example Alta, Baixa, Limite with the
     * histogram on and Valor, Limite with it off.
     */
    private void refreshList() {
        DefaultListModel model = (DefaultListModel) lineList.getModel();
        model.clear();

        if (histogramCheck.isSelected()) {
            for (int i = 1; i < 3; i++)
                model.addElement(listLabels[i]);
        } else
            model.addElement(listLabels[0]);

        model.addElement(listLabels[listLabels.length - 1]);

        // Selecting the first entry fires valueChanged, so the picker shows that entry's color.
        lineList.setSelectedIndex(0);

        pushToSettings();
    }

    @Override
    final void updateSelection() {
        // A missing selection (-1) is treated as the first entry.
        int index = lineList.getSelectedIndex();
        if (index < 0)
            index = 0;

        // Line mode example: index 1 (Limite) shows slot 3; in histogram mode Limite is index 2
        // and also shows slot 3.
        if (!histogramCheck.isSelected()) {
            if (index == 0) {
                colorButton.setColor(indicator.getColor(0));
                return;
            } else if (index == 1) {
                colorButton.setColor(indicator.getColor(3));
                return;
            }
        } else {
            if (index == 0) {
                colorButton.setColor(indicator.getColor(1));
                return;
            } else if (index == 1) {
                colorButton.setColor(indicator.getColor(2));
                return;
            } else if (index == 2) {
                colorButton.setColor(indicator.getColor(3));
                return;
            }
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(colorButton)) {
            // Same index-to-slot mapping as updateSelection, so the picker edits the color it
            // displays.
            int index = lineList.getSelectedIndex();
            if (index < 0)
                index = 0;

            Color pickedColor = colorButton.color;

            // Store the picked color in the slot matching the item selected
            // in the list.
            if (!histogramCheck.isSelected()) {
                if (index == 0) {
                    indicator.putColor(0, pickedColor, true);
                    return;
                } else if (index == 1) {
                    indicator.putColor(3, pickedColor, true);
                    return;
                }
            } else {
                if (index == 0) {
                    indicator.putColor(1, pickedColor, true);
                    return;
                } else if (index == 1) {
                    indicator.putColor(2, pickedColor, true);
                    return;
                } else if (index == 2) {
                    indicator.putColor(3, pickedColor, true);
                    return;
                }
            }
            return;
        }

        if (event.getSource().equals(histogramCheck)) {
            // The layout is switched first; refreshList then rebuilds the entries and pushes all
            // settings.
            setCompactLayout(histogramCheck.isSelected());
            refreshList();
        } else if (event.getSource().equals(priceCombo))
            pushToSettings();
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(lineList))
            updateSelection();
    }
}
