/*
 * Options panel for an OscillatorIndicator. It edits the averaging method, a price or volume
 * field, short and long periods, histogram mode and line colours. Colours are edited one row at a
 * time: the list names the lines in use, and its selection picks which indicator colour the colour
 * button shows and writes. Those rows change when the histogram box is toggled. Changing either
 * combo, toggling the histogram or rebuilding the list calls pushToSettings at once, which copies
 * every field into the indicator and notifies the change listener.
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

final class MovingAveragePanel7
extends IndicatorOptionsPanel
implements ActionListener,
ListSelectionListener {

    private JList list;
    /**
     * Heading over typeCombo. It reads "Tipo do volume" instead when the indicator uses volume.
     */
    private JLabel valueLabel;
    /**
     * Averaging method, filled by the inherited createMovingAverageBox and read and written
     * through selectMethod and getSelectedMethod.
     */
    private JComboBox sourceCombo;
    private JComboBox typeCombo;
    private JTextField shortPeriodField;
    private JTextField longPeriodField;
    private JCheckBox histogramCheck;
    private JCheckBox firstRuleCheck;
    private OscillatorIndicator indicator = null;
    /**
     * Row names for the colour list. Index 0 is used only without a histogram, 1 and 2 only with
     * one, and the last name is always appended.
     */
    private String[] labels = new String[]{"Valor", "Alta", "Baixa", "Limite"};

    MovingAveragePanel7(OscillatorIndicator indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        JLabel jLabel = new JLabel("Tipo da m\u00e9dia m\u00f3vel");
        JLabel jLabel2 = new JLabel("Per\u00edodo curto");
        JLabel jLabel3 = new JLabel("Per\u00edodo longo");
        JLabel jLabel4 = new JLabel("Cores");
        this.valueLabel = new JLabel("Valor");
        this.sourceCombo = createMovingAverageBox();
        this.typeCombo = new JComboBox();
        // sourceType picks the field list. 0 offers five price fields; any other value offers three
        // volume types under a relabelled heading.
        if (this.indicator.sourceType == 0) {
            this.typeCombo.addItem("Fechamento");
            this.typeCombo.addItem("Abertura");
            this.typeCombo.addItem("M\u00e1ximo");
            this.typeCombo.addItem("M\u00ednimo");
            this.typeCombo.addItem("M\u00e9dio");
        } else {
            this.typeCombo.addItem("Financeiro");
            this.typeCombo.addItem("Neg\u00f3cios");
            this.typeCombo.addItem("Quantidade");
            this.valueLabel.setText("Tipo do volume");
        }
        this.shortPeriodField = new JTextField();
        this.longPeriodField = new JTextField();
        this.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
        this.longPeriodField.addKeyListener(new TextInputFilter(3, false));
        this.shortPeriodField.addKeyListener(this);
        this.longPeriodField.addKeyListener(this);
        this.histogramCheck = new JCheckBox("Histograma");
        this.histogramCheck.setOpaque(false);
        this.histogramCheck.addActionListener(this);
        this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        this.firstRuleCheck.setOpaque(false);
        this.firstRuleCheck.setVisible(false);
        this.list = new JList();
        // Single selection, so only one colour row is edited at a time.
        this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.list.setModel(new DefaultListModel());
        // The list's own size is set here only so that the scroll pane below can copy it as its
        // 120 by 50 bounds.
        this.list.setBounds(0, 0, 120, 50);
        this.list.addListSelectionListener(this);
        JScrollPane jScrollPane = new JScrollPane(this.list);
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        jLabel.setBounds(10, 15, 120, 14);
        this.sourceCombo.setBounds(10, 30, 120, 20);
        this.valueLabel.setBounds(142, 15, 120, 14);
        this.typeCombo.setBounds(142, 30, 120, 20);
        jLabel2.setBounds(10, 60, 120, 14);
        this.shortPeriodField.setBounds(10, 75, 120, 20);
        jLabel3.setBounds(142, 60, 120, 14);
        this.longPeriodField.setBounds(142, 75, 120, 20);
        this.histogramCheck.setBounds(6, 103, 120, 20);
        jLabel4.setBounds(10, 130, 100, 14);
        jScrollPane.setBounds(10, 145, this.list.getWidth(), this.list.getHeight());
        this.colorButton.setBounds(142, 145, 120, 21);
        this.firstRuleCheck.setBounds(6, 107, 250, 17);
        this.add(jLabel);
        this.add(this.sourceCombo);
        this.add(this.valueLabel);
        this.add(this.typeCombo);
        this.add(jLabel2);
        this.add(this.shortPeriodField);
        this.add(jLabel3);
        this.add(this.longPeriodField);
        if (!this.embedded) {
            this.add(this.histogramCheck);
            this.add(jLabel4);
            this.add(jScrollPane);
            this.add(this.colorButton);
        }
        this.add(this.firstRuleCheck);
        // Initial values are set before the combo action listeners are attached further down, so
        // loading them does not push.
        selectMethod(this.sourceCombo, this.indicator.method);
        // priceField indexes whichever list was built: 0-4 for prices, 0-2 for volume. JComboBox
        // throws IllegalArgumentException for an index outside it.
        this.typeCombo.setSelectedIndex(this.indicator.priceField);
        this.shortPeriodField.setText(Integer.toString(this.indicator.firstPeriod));
        this.longPeriodField.setText(Integer.toString(this.indicator.secondPeriod));
        this.histogramCheck.setSelected(this.indicator.isSelected());
        this.firstRuleCheck.setSelected(this.indicator.isLocked());
        this.updateDependentRows(this.indicator.isSelected());
        // Rebuilding the list selects row 0, which fires valueChanged and so updateSelection. It
        // also calls pushToSettings, so construction writes the loaded values back and fires the
        // change listener if one is set.
        this.refreshLabelList();
        // From here on, any selection change in either combo pushes all settings.
        this.sourceCombo.addActionListener(this);
        this.typeCombo.addActionListener(this);
        if (!this.embedded) {
            this.firstRuleCheck.setVisible(false);
        }
    }

    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }

    @Override
    final boolean isInputValid() {
        // The short period is checked first and stops the check on failure. The long period is
        // checked only when the short one passes.
        if (!this.requireField(this.shortPeriodField, "per\u00edodo curto")) {
            return false;
        }
        if (!this.requireField(this.longPeriodField, "per\u00edodo longo")) {
            return false;
        }
        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();
            // Index into whichever field list was built; method, periods and histogram follow. A
            // non-numeric period makes parseInt throw, and the catch swallows it. The fields after
            // it and the change event are then skipped.
            this.indicator.priceField = this.typeCombo.getSelectedIndex();
            this.indicator.method = getSelectedMethod(this.sourceCombo);
            this.indicator.firstPeriod = Integer.parseInt(this.shortPeriodField.getText());
            this.indicator.secondPeriod = Integer.parseInt(this.longPeriodField.getText());
            this.indicator.setSelected(this.histogramCheck.isSelected());
            // Locked is cleared on each push and set from the box only when the panel is embedded
            // and the box visible.
            this.indicator.setLocked(false);
            if (this.embedded && this.firstRuleCheck.isVisible()) {
                this.indicator.setLocked(this.firstRuleCheck.isSelected());
            }
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Rebuilds the colour rows from the histogram box: "Valor" and "Limite" without it, "Alta",
     * "Baixa" and "Limite" with it. Example with the box checked: the loop adds labels[1] and
     * labels[2], then labels[3] is appended, giving three rows.
     */
    private void refreshLabelList() {
        DefaultListModel defaultListModel = (DefaultListModel)this.list.getModel();
        defaultListModel.clear();
        if (this.histogramCheck.isSelected()) {
            int n = 1;
            while (n < 3) {
                defaultListModel.addElement(this.labels[n]);
                ++n;
            }
        } else {
            defaultListModel.addElement(this.labels[0]);
        }
        defaultListModel.addElement(this.labels[this.labels.length - 1]);
        // Selecting row 0 fires valueChanged, which refreshes the colour button for that row.
        this.list.setSelectedIndex(0);
        // This push writes every field, so toggling the histogram takes effect at once.
        this.pushToSettings();
    }

    private void updateDependentRows(boolean histogram) {
        if (!this.embedded) {
            if (histogram) {
                this.layoutLineOptions(-1);
                this.layoutBarOptions(205);
                return;
            }
            this.layoutLineOptions(205);
            this.layoutBarOptions(-1);
        }
    }

    @Override
    final void updateSelection() {
        // No selection is treated as row 0.
        int n = this.list.getSelectedIndex();
        if (n < 0) {
            n = 0;
        }
        // Row to colour index: without a histogram, row 0 is colour 0 and row 1 is colour 3. With
        // a histogram, rows 0, 1 and 2 are colours 1, 2 and 3. "Limite" is therefore colour 3 in
        // either mode.
        if (!this.histogramCheck.isSelected()) {
            if (n == 0) {
                this.colorButton.setColor(this.indicator.getColor(0));
            } else if (n == 1) {
                this.colorButton.setColor(this.indicator.getColor(3));
            }
        } else if (n == 0) {
            this.colorButton.setColor(this.indicator.getColor(1));
        } else if (n == 1) {
            this.colorButton.setColor(this.indicator.getColor(2));
        } else if (n == 2) {
            this.colorButton.setColor(this.indicator.getColor(3));
        }
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource().equals(this.colorButton)) {
            // Uses the same row-to-colour mapping as updateSelection, so the button writes to the
            // colour it was showing. The write is immediate.
            int n = this.list.getSelectedIndex();
            if (n < 0) {
                n = 0;
            }
            Color color = this.colorButton.color;
            if (!this.histogramCheck.isSelected()) {
                if (n == 0) {
                    this.indicator.putColor(0, color, true);
                } else if (n == 1) {
                    this.indicator.putColor(3, color, true);
                }
            } else if (n == 0) {
                this.indicator.putColor(1, color, true);
            } else if (n == 1) {
                this.indicator.putColor(2, color, true);
            } else if (n == 2) {
                this.indicator.putColor(3, color, true);
            }
            return;
        }
        if (actionEvent.getSource().equals(this.histogramCheck)) {
            // The layout is switched before the rows are rebuilt. refreshLabelList then pushes the
            // settings.
            this.updateDependentRows(this.histogramCheck.isSelected());
            this.refreshLabelList();
        }
        if (actionEvent.getSource().equals(this.sourceCombo) || actionEvent.getSource().equals(this.typeCombo)) {
            this.pushToSettings();
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getSource().equals(this.sourceCombo)) {
            this.pushToSettings();
            return;
        }
        if (listSelectionEvent.getSource().equals(this.typeCombo)) {
            this.pushToSettings();
            return;
        }
        // Selection changes in the colour list refresh the colour button without pushing settings.
        if (listSelectionEvent.getSource().equals(this.list)) {
            this.updateSelection();
        }
    }
}
