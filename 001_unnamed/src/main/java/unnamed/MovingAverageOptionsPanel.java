/*
 * Swing panel that edits an ErgodicIndicator: three periods, the smoothing type, the histogram
 * flag, the source series and the colors of its plotted values. The constructor lays out
 * components at fixed coordinates and loads the indicator's current values into them. It then
 * calls refreshValueList, which fills the value list and writes the panel back through
 * pushToSettings. Afterwards the histogram check rebuilds the layout and the list, the type combo
 * pushes settings, and the value list and color button read or write one color slot. Embedded mode
 * replaces the histogram and color controls with a series combo.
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

final class MovingAverageOptionsPanel extends IndicatorOptionsPanel implements
        ActionListener, ListSelectionListener {

    /**
     * Lists the plotted values whose color can be edited; its entries depend on the histogram
     * check and the indicator's oscillatorMode.
     */
    private JList valueList;
    private JLabel seriesLabel;
    private JComboBox typeCombo;
    private JComboBox seriesCombo;
    private JTextField shortPeriodField, longPeriodField, averagePeriodField;
    private JCheckBox histogramCheck;
    private JCheckBox useFirstRuleCheck;
    /**
     * Same object as the inherited settings field, kept with its concrete type so the periods and
     * smoothing can be reached directly.
     */
    private ErgodicIndicator indicator = null;
    /**
     * Indexed by position: 0 and 1 are used without the histogram, 2 and 3 with it, and 4 is
     * always appended last.
     */
    private String[] valueLabels = new String[]{"Valor", "Média", "Alta", "Baixa", "Limite"};

    MovingAverageOptionsPanel(ErgodicIndicator indicator, boolean embedded) {
        super();
        this.indicator = indicator;
        // The superclass works through settings, so both references must point at the one
        // indicator.
        this.settings = indicator;
        this.embedded = embedded;

        setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);

        JLabel shortPeriodLabel = new JLabel("Período curto");
        JLabel longPeriodLabel = new JLabel("Período longo");
        JLabel averagePeriodLabel = new JLabel("Média");
        JLabel typeLabel = new JLabel("Tipo da média móvel");
        JLabel colorsLabel = new JLabel("Cores");

        typeCombo = createMovingAverageBox();
        seriesCombo = createBox(settings.getLabels());
        shortPeriodField = new JTextField();
        longPeriodField = new JTextField();
        averagePeriodField = new JTextField();
        // Each field gets an input filter plus this panel as a key listener; the filter is added
        // first, so it is registered ahead of the panel.
        shortPeriodField.addKeyListener(new TextInputFilter(3, false));
        longPeriodField.addKeyListener(new TextInputFilter(3, false));
        averagePeriodField.addKeyListener(new TextInputFilter(3, false));
        shortPeriodField.addKeyListener(this);
        longPeriodField.addKeyListener(this);
        averagePeriodField.addKeyListener(this);
        histogramCheck = new JCheckBox("Histograma");
        histogramCheck.setOpaque(false);
        histogramCheck.addActionListener(this);
        useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        useFirstRuleCheck.setOpaque(false);
        useFirstRuleCheck.setVisible(false);

        valueList = new JList();
        valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        valueList.setModel(new DefaultListModel());
        valueList.setBounds(0, 0, 120, 50);
        valueList.addListSelectionListener(this);
        JScrollPane valuesScrollPane = new JScrollPane(valueList);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        shortPeriodLabel.setBounds(10, 15, 120, 14);
        shortPeriodField.setBounds(10, 30, 120, 20);
        longPeriodLabel.setBounds(142, 15, 120, 14);
        longPeriodField.setBounds(142, 30, 120, 20);
        averagePeriodLabel.setBounds(10, 60, 120, 14);
        averagePeriodField.setBounds(10, 75, 120, 20);
        typeLabel.setBounds(142, 60, 120, 14);
        typeCombo.setBounds(142, 75, 120, 20);

        histogramCheck.setBounds(6, 103, 120, 20);
        colorsLabel.setBounds(10, 130, 100, 14);
        // Sizes the scroll pane from the list bounds set above, so both must be set before this
        // line.
        valuesScrollPane.setBounds(10, 145, valueList.getWidth(), valueList.getHeight());
        colorButton.setBounds(142, 145, 120, 21);

        useFirstRuleCheck.setBounds(6, 152, 250, 17);

        this.add(shortPeriodLabel);
        this.add(shortPeriodField);
        this.add(longPeriodLabel);
        this.add(longPeriodField);
        this.add(averagePeriodLabel);
        this.add(averagePeriodField);
        this.add(typeLabel);
        this.add(typeCombo);
        // Histogram, colors and value list are added only when standalone; embedded panels get the
        // source series combo at the same height instead.
        if (!embedded) {
            this.add(histogramCheck);
            this.add(colorsLabel);
            this.add(valuesScrollPane);
            this.add(colorButton);
        } else {
            seriesLabel = new JLabel("Item (série)");
            seriesLabel.setBounds(10, 105, 120, 14);
            seriesCombo.setBounds(10, 120, 120, 20);
            this.add(seriesLabel);
            this.add(seriesCombo);

            if (this.indicator.getSourceIndex() == 0) {
                this.indicator.setSourceIndex(0);
            }
        }
        this.add(useFirstRuleCheck);

        // The fields are filled from the indicator before any action listener is attached to
        // typeCombo, so loading them does not trigger a push.
        shortPeriodField.setText(Integer.toString(this.indicator.firstPeriod));
        longPeriodField.setText(Integer.toString(this.indicator.secondPeriod));
        averagePeriodField.setText(Integer.toString(this.indicator.thirdPeriod));
        selectMethod(typeCombo, this.indicator.smoothing);
        selectIndex(seriesCombo, this.indicator.getSourceIndex());
        histogramCheck.setSelected(this.indicator.isSelected());
        useFirstRuleCheck.setSelected(this.indicator.isLocked());
        // Must run before refreshValueList, which reads the histogram check to pick the list
        // entries.
        layoutForHistogram(this.indicator.isSelected());
        refreshValueList();

        // Registered last so that selectMethod above does not fire pushToSettings while the panel
        // is still being filled.
        typeCombo.addActionListener(this);

        if (!embedded) {
            useFirstRuleCheck.setVisible(false);
        }
    }

    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }

    @Override
    final void onShow() {
        super.onShow();
        if (seriesCombo != null) {
            seriesCombo.setVisible(false);
        }
        if (seriesLabel != null) {
            seriesLabel.setVisible(false);
        }
        if (useFirstRuleCheck != null) {
            useFirstRuleCheck.setVisible(false);
        }
    }

    /**
     * Verifica se os dados introduzidos são válidos.
     *
     * @return Retorna <code>true</code> se a configuração é satisfatória,
     * <code>false</code> em caso contrário.
     */
    @Override
    final boolean isInputValid() {
        if (!requireField(shortPeriodField, "período curto")) {
            return false;
        }
        if (!requireField(longPeriodField, "período longo")) {
            return false;
        }
        if (!validateField(averagePeriodField, "média", "a", 1)) {
            return false;
        }
        return true;
    }

    /**
     * Aplica as configurações ao indicador.
     */
    @Override
    final void pushToSettings() {
        // Any exception, such as a non-numeric period from parseInt, is caught. The indicator then
        // keeps the values written so far and no change event is sent.
        try {
            super.pushToSettings();
            this.indicator.firstPeriod = Integer.parseInt(shortPeriodField.getText());
            this.indicator.secondPeriod = Integer.parseInt(longPeriodField.getText());
            this.indicator.thirdPeriod = Integer.parseInt(averagePeriodField.getText());
            this.indicator.smoothing = getSelectedMethod(typeCombo);
            this.indicator.setSelected(histogramCheck.isSelected());
            // The lock is cleared first and set again only for an embedded panel whose rule check
            // is visible.
            this.indicator.setLocked(false);
            if (embedded && seriesCombo.isVisible()) {
                // The chosen series is kept only for a line (not histogram) in oscillatorMode 0.
                // Example: embedded with histogram on gives source -1, whatever the combo shows.
                if (!this.indicator.isSelected() && this.indicator.oscillatorMode == 0) {
                    this.indicator.setSourceIndex(seriesCombo.getSelectedIndex());
                } else {
                    this.indicator.setSourceIndex(-1);
                }
                if (useFirstRuleCheck.isVisible()) {
                    this.indicator.setLocked(useFirstRuleCheck.isSelected());
                }
            } else {
                this.indicator.setSourceIndex(-1);
            }

            // With no listener the settings are still applied; only the notification is skipped.
            if (this.changeListener == null) {
                return;
            }
            ChangeEvent evt = new ChangeEvent(this.indicator);
            this.changeListener.stateChanged(evt);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Without the histogram and with oscillatorMode 0 the list holds Valor, Média, Limite; with
     * another mode, Valor, Limite; with the histogram, Alta, Baixa, Limite. Limite is always last.
     */
    private void refreshValueList() {
        DefaultListModel model = ((DefaultListModel) valueList.getModel());
        model.clear();
        if (!histogramCheck.isSelected()) {
            model.addElement(valueLabels[0]);
            if (indicator.oscillatorMode == 0) {
                model.addElement(valueLabels[1]);
            }
        } else {
            model.addElement(valueLabels[2]);
            model.addElement(valueLabels[3]);
        }
        model.addElement(valueLabels[4]);
        // Selecting the first entry after clearing makes the list fire a selection event, which
        // calls updateSelection to show that entry's color.
        valueList.setSelectedIndex(0);
        // Pushes settings so the indicator follows the histogram state as soon as the list is
        // rebuilt.
        pushToSettings();
    }

    private void layoutForHistogram(boolean histogram) {
        if (embedded) {
            return;
        }
        // Calls the superclass version only, so the period fields are not parsed while the layout
        // changes.
        super.pushToSettings();

        // Exactly one of the line or bar option groups is placed at y 205; the other gets -1.
        if (histogram) {
            layoutLineOptions(-1);
            layoutBarOptions(205);
        } else {
            layoutLineOptions(205);
            layoutBarOptions(-1);
        }
    }

    @Override
    final void updateSelection() {
        // A negative index (no selection) is treated as the first entry.
        int idx = valueList.getSelectedIndex();
        if (idx < 0) {
            idx = 0;
        }

        // Maps the list position to a color slot. List entries are 0, 1 and Limite→4 without the
        // histogram in mode 0; 0 and Limite→4 in other modes; 2, 3 and 4 with the histogram.
        // Example: histogram on, second entry Baixa → slot 3.
        if (!histogramCheck.isSelected()) {

            if (indicator.oscillatorMode == 0) {
                if (idx == 0) {
                    colorButton.setColor(this.indicator.getColor(0));
                } else if (idx == 1) {
                    colorButton.setColor(this.indicator.getColor(1));
                } else if (idx == 2) {
                    colorButton.setColor(this.indicator.getColor(4));
                }
            } else {
                if (idx == 0) {
                    colorButton.setColor(this.indicator.getColor(0));
                } else if (idx == 1) {
                    colorButton.setColor(this.indicator.getColor(4));
                }
            }
        } else {
            if (idx == 0) {
                colorButton.setColor(this.indicator.getColor(2));
            } else if (idx == 1) {
                colorButton.setColor(this.indicator.getColor(3));
            } else if (idx == 2) {
                colorButton.setColor(this.indicator.getColor(4));
            }
        }
    }

    /**
     * Chamado quando ocorre uma ação com um componente.
     *
     * @param evt Informações do evento.
     */
    public final void actionPerformed(ActionEvent evt) {
        // Stores the picked color in the slot that updateSelection reads for the same list
        // position, so both mappings must change together.
        if (evt.getSource().equals(colorButton)) {
            int idx = valueList.getSelectedIndex();
            if (idx < 0) {
                idx = 0;
            }
            Color color = colorButton.color;
            if (!histogramCheck.isSelected()) {
                if (indicator.oscillatorMode == 0) {
                    if (idx == 0) {
                        indicator.putColor(0, color, true);
                    } else if (idx == 1) {
                        indicator.putColor(1, color, true);
                    } else if (idx == 2) {
                        indicator.putColor(4, color, true);
                    }
                } else {
                    if (idx == 0) {
                        indicator.putColor(0, color, true);
                    } else if (idx == 1) {
                        indicator.putColor(4, color, true);
                    }
                }
            } else {
                if (idx == 0) {
                    indicator.putColor(2, color, true);
                } else if (idx == 1) {
                    indicator.putColor(3, color, true);
                } else if (idx == 2) {
                    indicator.putColor(4, color, true);
                }
            }
        } else if (evt.getSource().equals(histogramCheck)) {
            // The layout is redrawn before the list is rebuilt, because refreshValueList ends with
            // a full pushToSettings.
            layoutForHistogram(histogramCheck.isSelected());
            refreshValueList();
        } else if (evt.getSource().equals(typeCombo)) {
            pushToSettings();
        }
    }

    /**
     * Chamado quando ocorre uma mudança na seleção de um componente de
     * seleção.
     *
     * @param evt Informações do evento.
     */
    public final void valueChanged(ListSelectionEvent evt) {
        if (evt.getSource().equals(typeCombo)) {
            pushToSettings();
        } else if (evt.getSource().equals(valueList)) {
            updateSelection();
        }
    }
}
