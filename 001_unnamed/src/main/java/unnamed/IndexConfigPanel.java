/*
 * Edits a McClellanIndicator: an index picked from a combo, short and long periods, a
 * moving-average type, a histogram flag and, outside embedded mode, per-series colors. The
 * constructor lays out fixed-position widgets and copies the indicator's values into them. It then
 * calls refreshList, which rebuilds the color list for the current mode and pushes the fields back
 * into the indicator. pushToSettings is the one path that writes the fields, and the index combo,
 * the histogram box and refreshList all reach it. Color edits bypass it and go straight to the
 * indicator through putColor.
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

final class IndexConfigPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    private JList valueList;
    private JCheckBox histogramCheck;
    private JComboBox indexCombo;
    private JTextField shortPeriodField;
    private JTextField longPeriodField;
    private JComboBox typeCombo;
    /**
     * The same object is also stored in the inherited settings field; this typed reference gives
     * direct access to the McClellan fields.
     */
    private McClellanIndicator indicator = null;
    private boolean initialized = false;
    /**
     * Labels for the color list. Which of them appear depends on the histogram mode, and the last
     * one, "Limite", is appended in both modes.
     */
    private String[] listItems = new String[] { "Valor", "Alta", "Baixa", "Limite" };

    IndexConfigPanel(final McClellanIndicator settings, final boolean embedded) {
        this.indicator = settings;
        this.settings = settings;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        final JLabel label = new JLabel("\u00cdndice, setor, subsetor ou segmento");
        final JLabel label2 = new JLabel("Per\u00edodo curto");
        final JLabel label3 = new JLabel("Per\u00edodo longo");
        final JLabel movingAverageTypeLabel = new JLabel("Tipo da m\u00e9dia m\u00f3vel");
        final JLabel label4 = new JLabel("Cores");
        (this.indexCombo = new JComboBox()).setMaximumRowCount(20);
        (this.shortPeriodField = new JTextField()).addKeyListener(new TextInputFilter(3, false));
        this.shortPeriodField.addKeyListener(this);
        (this.longPeriodField = new JTextField()).addKeyListener(new TextInputFilter(3, false));
        this.longPeriodField.addKeyListener(this);
        this.typeCombo = createMovingAverageBox();
        (this.histogramCheck = new JCheckBox("Histograma")).setOpaque(false);
        this.histogramCheck.addActionListener(this);
        this.valueList = new JList();
        this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.valueList.setModel(new DefaultListModel());
        this.valueList.setBounds(0, 0, 120, 50);
        this.valueList.addListSelectionListener(this);
        final JScrollPane scrollPane = new JScrollPane(this.valueList);
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        label.setBounds(10, 15, 252, 14);
        this.indexCombo.setBounds(10, 30, 252, 20);
        label2.setBounds(10, 60, 120, 14);
        this.shortPeriodField.setBounds(10, 75, 120, 20);
        label3.setBounds(142, 60, 120, 14);
        this.longPeriodField.setBounds(142, 75, 120, 20);
        movingAverageTypeLabel.setBounds(10, 105, 120, 14);
        this.typeCombo.setBounds(10, 120, 120, 20);
        this.histogramCheck.setBounds(138, 120, 120, 20);
        label4.setBounds(10, 150, 100, 14);
        scrollPane.setBounds(10, 165, this.valueList.getWidth(), this.valueList.getHeight());
        this.colorButton.setBounds(142, 165, 120, 21);
        this.add(label);
        this.add(this.indexCombo);
        this.add(label2);
        this.add(this.shortPeriodField);
        this.add(label3);
        this.add(this.longPeriodField);
        this.add(movingAverageTypeLabel);
        this.add(this.typeCombo);
        // Embedded panels never add the histogram box or the color widgets, but all of them are
        // still built, so later calls such as refreshList and updateSelection can use them without
        // null checks.
        if (!this.embedded) {
            this.add(this.histogramCheck);
            this.add(label4);
            this.add(scrollPane);
            this.add(this.colorButton);
        }
        // The combo is filled and its initial entry selected before its action listener is added
        // at the end of the constructor, so this does not trigger pushToSettings.
        this.refresh();
        this.shortPeriodField.setText(Integer.toString(this.indicator.shortPeriod));
        this.longPeriodField.setText(Integer.toString(this.indicator.longPeriod));
        this.selectMethod(this.typeCombo, this.indicator.movingAverageType);
        // setSelected changes the box without firing an ActionEvent, so actionPerformed does not
        // run here; the two calls below do the layout and list work explicitly.
        this.histogramCheck.setSelected(this.indicator.isSelected());
        this.layoutForHistogram(this.indicator.isSelected());
        // Besides rebuilding the list, this pushes the just-loaded field values back into the
        // indicator and notifies the change listener if one is set.
        this.refreshList();
        this.indexCombo.addActionListener(this);
    }
    
    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }
    
    // Fills the index list once; retried until it has any entries.
    @Override
    final void refresh() {
        if (!this.initialized) {
            this.fillIndexBox(this.indexCombo, this.indicator.symbol);
            if (this.indexCombo.getItemCount() > 0) {
                this.initialized = true;
            }
        }
    }
    
    @Override
    final boolean isInputValid() {
        // The index check comes first, so with no index chosen the period fields are not checked
        // at all and this message is the one reported.
        if (this.indexCombo.getSelectedIndex() < 0) {
            this.msg = "\u00c9 necess\u00e1rio selecionar um \u00edndice, setor, subsetor ou segmento.";
            return false;
        }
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
        // Any exception ends the push silently, for example a NumberFormatException from an empty
        // period field or a NullPointerException when no index is selected. Fields assigned before
        // the failure keep their new values, and no change event is sent.
        try {
            super.pushToSettings();
            final Asset asset = (Asset)this.indexCombo.getSelectedItem();
            this.indicator.symbol = asset.code;
            this.indicator.shortPeriod = Integer.parseInt(this.shortPeriodField.getText());
            this.indicator.longPeriod = Integer.parseInt(this.longPeriodField.getText());
            this.indicator.movingAverageType = this.getSelectedMethod(this.typeCombo);
            this.indicator.setSelected(this.histogramCheck.isSelected());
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
     * Only the standalone layout switches between the line and bar option groups; the group
     * matching the mode receives 225 and the other receives -1.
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
    }
    
    /**
     * Line mode lists "Valor" and "Limite"; histogram mode lists "Alta", "Baixa" and "Limite".
     * Selecting row 0 fires valueChanged, so updateSelection loads that row's color into the
     * button.
     */
    private void refreshList() {
        final DefaultListModel defaultListModel = (DefaultListModel)this.valueList.getModel();
        defaultListModel.clear();
        if (this.histogramCheck.isSelected()) {
            for (int i = 1; i < 3; ++i) {
                defaultListModel.addElement(this.listItems[i]);
            }
        }
        else {
            defaultListModel.addElement(this.listItems[0]);
        }
        defaultListModel.addElement(this.listItems[this.listItems.length - 1]);
        this.valueList.setSelectedIndex(0);
        // Every histogram toggle leads here, so this push is what stores the new histogram flag in
        // the indicator.
        this.pushToSettings();
    }
    
    /**
     * Maps the list row to the indicator's color slot: slot 0 for the line value, 1 and 2 for the
     * histogram's high and low, and 3 for the limit. For example, "Limite" is row 1 in line mode
     * and row 2 in histogram mode, and both resolve to slot 3.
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
                return;
            }
            if (selectedIndex == 1) {
                this.colorButton.setColor(this.indicator.getColor(3));
                return;
            }
        }
        else {
            if (selectedIndex == 0) {
                this.colorButton.setColor(this.indicator.getColor(1));
                return;
            }
            if (selectedIndex == 1) {
                this.colorButton.setColor(this.indicator.getColor(2));
                return;
            }
            if (selectedIndex == 2) {
                this.colorButton.setColor(this.indicator.getColor(3));
            }
        }
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // Writes through the same row-to-slot mapping that updateSelection reads, so the color
        // shown and the color stored refer to the same slot in both modes.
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
                    this.indicator.putColor(3, color, true);
                }
            }
            else if (selectedIndex == 0) {
                this.indicator.putColor(1, color, true);
            }
            else if (selectedIndex == 1) {
                this.indicator.putColor(2, color, true);
            }
            else if (selectedIndex == 2) {
                this.indicator.putColor(3, color, true);
            }
        }
        else if (actionEvent.getSource().equals(this.indexCombo)) {
            // Events are ignored until the combo has been filled once, so selections made while
            // the index list loads are not applied, and while the input is not valid.
            if (!this.initialized || !this.isInputValid()) {
                return;
            }
            this.pushToSettings();
        }
        else if (actionEvent.getSource().equals(this.histogramCheck)) {
            // Toggling the histogram swaps the option groups; refreshList then rebuilds the rows
            // and pushes the new flag.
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
