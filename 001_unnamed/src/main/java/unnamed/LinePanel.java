/*
 * Edits a HiLoIndicator: high and low periods, offset (stored in smoothing), discount (stored in
 * tolerance), and one color per line. isInputValid checks the text fields in order and stops at
 * the first bad one, leaving msg and textField set for the caller. pushToSettings parses them into
 * the indicator, writes source index and lock only in embedded mode, and notifies the change
 * listener. A two-entry list chooses which color slot the picker shows and edits: 0 for the high
 * line, 1 for the low line. In embedded mode an item (series) combo replaces the color controls.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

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
 * Panel to set the colors, periods, offset and discount of the high and low
 * lines. Methods to save changes and validate data are also included.
 */

final class LinePanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    // Interface Components
    private JList lineList;
    private JTextField highPeriodsField;
    private JTextField lowPeriodsField;
    private JTextField offsetField;
    private JTextField discountField;
    private JCheckBox firstRuleCheck;
    private JComboBox itemCombo;
    private JLabel itemLabel;

    // Indicator whose settings are displayed.
    private HiLoIndicator indicator = null;

    // List contents
    private String[] lineNames = { "Linha High", "Linha Low" };

    LinePanel(HiLoIndicator hiLo, boolean showRulePart) {
        indicator = hiLo;
        settings = indicator;
        embedded = showRulePart;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel lblPr1 = new JLabel("Períodos (High)");
        JLabel lblPr2 = new JLabel("Períodos (Low)");
        JLabel lblOffset = new JLabel("Deslocamento");
        JLabel lblDiscount = new JLabel("Desconto (%)");
        JLabel lblCor = new JLabel("Cores");
        highPeriodsField = new JTextField();
        lowPeriodsField = new JTextField();
        offsetField = new JTextField();
        discountField = new JTextField();

        highPeriodsField.addKeyListener(new TextInputFilter(4, false));
        lowPeriodsField.addKeyListener(new TextInputFilter(4, false));
        offsetField.addKeyListener(new TextInputFilter(3, false, true));
        discountField.addKeyListener(new TextInputFilter(5, true, true));

        // Registering this passes key releases to keyReleased below; discountField is not
        // registered, so typing there never reaches it.
        highPeriodsField.addKeyListener(this);
        lowPeriodsField.addKeyListener(this);
        offsetField.addKeyListener(this);

        // Uses settings.getLabels(), so settings must already be assigned.
        itemCombo = createBox(settings.getLabels());

        // Rule editor
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);

        lineList = new JList();
        lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lineList.setModel(new DefaultListModel());
        // These bounds are read back at the scroll pane placement to size it as 120 by 34.
        lineList.setBounds(0, 0, 120, 34);
        lineList.addListSelectionListener(this);

        DefaultListModel model = (DefaultListModel) lineList.getModel();
        // List position doubles as the color slot index in updateSelection and actionPerformed.
        for (int i = 0; i < lineNames.length; i++)
            model.addElement(lineNames[i]);

        JScrollPane scrollPane = new JScrollPane(lineList);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        lblPr1.setBounds(10, 15, 120, 14);
        highPeriodsField.setBounds(10, 30, 120, 20);

        lblPr2.setBounds(142, 15, 120, 14);
        lowPeriodsField.setBounds(142, 30, 120, 20);

        lblOffset.setBounds(10, 60, 120, 14);
        offsetField.setBounds(10, 75, 120, 20);

        lblDiscount.setBounds(142, 60, 120, 14);
        discountField.setBounds(142, 75, 120, 20);

        // Rule editor
        firstRuleCheck.setBounds(6, 152, 250, 17);

        lblCor.setBounds(10, 105, 100, 14);
        scrollPane.setBounds(10, 120, lineList.getWidth(), lineList.getHeight());
        colorButton.setBounds(142, 120, 120, 21);

        this.add(lblPr1);
        this.add(highPeriodsField);
        this.add(lblPr2);
        this.add(lowPeriodsField);
        this.add(lblOffset);
        this.add(offsetField);
        this.add(lblDiscount);
        this.add(discountField);

        if (!embedded) {
            this.add(lblCor);
            this.add(scrollPane);
            this.add(colorButton);
            // Line options go at y 165, below the color area and the first-rule checkbox row.
            layoutLineOptions(165);
        } else {
            itemLabel = new JLabel("Item (série)");
            itemLabel.setBounds(10, 105, 120, 14);
            itemCombo.setBounds(10, 120, 120, 20);

            this.add(itemLabel);
            this.add(itemCombo);

            if (indicator.getSourceIndex() == 0)
                indicator.setSourceIndex(0);
        }

        // Rule editor
        this.add(firstRuleCheck);

        this.highPeriodsField.setText(Integer.toString(indicator.highPeriod));
        this.lowPeriodsField.setText(Integer.toString(indicator.lowPeriod));
        this.offsetField.setText(Integer.toString(indicator.smoothing));
        // String.format uses the default locale and may write a comma as the decimal separator,
        // which is why parsing replaces "," with ".".
        this.discountField.setText(String.format("%1.2f", indicator.tolerance));

        selectIndex(itemCombo, indicator.getSourceIndex());
        firstRuleCheck.setSelected(indicator.isLocked());

        // Changing the selection fires valueChanged, which loads the high-line color into the
        // picker.
        lineList.setSelectedIndex(0);

        // Rule editor
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    /**
     * Hides the item selector, its label and the first rule option.
     */
    @Override
    final void onShow() {
        // Once these are hidden, pushToSettings no longer writes the source index or the lock,
        // because it checks itemCombo.isVisible().
        super.onShow();

        // Rule editor
        if (itemCombo != null)
            itemCombo.setVisible(false);

        if (itemLabel != null)
            itemLabel.setVisible(false);

        if (firstRuleCheck != null)
            firstRuleCheck.setVisible(false);
    }

    /**
     * Verifies if the numbers of periods, the offset and the discount are
     * valid.
     */
    @Override
    final boolean isInputValid() {
        // Checks run in order; the first failing field decides the message and the field to focus.
        if (!requireField(highPeriodsField, "número de períodos (High)"))
            return false;

        if (!requireField(lowPeriodsField, "número de períodos (Low)"))
            return false;

        if (!validateField(offsetField, "deslocamento", "", Integer.MIN_VALUE))
            return false;

        if (!validateField(discountField, "percentual de desconto", "", Integer.MIN_VALUE))
            return false;

        try {
            // Checks the discount parses after swapping the comma: "1,5" becomes 1.5 and passes,
            // while "1,5,0" becomes "1.5.0" and fails.
            Float.parseFloat(discountField.getText().replace(",", "."));
        } catch (Exception err) {
            msg = "O percentual de desconto é inválido.";
            textField = discountField;

            return false;
        }

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // Parsing relies on isInputValid having passed. A parse error is caught below, keeping
            // any fields already assigned and skipping the listener.
            indicator.highPeriod = Integer.parseInt(highPeriodsField.getText());
            indicator.lowPeriod = Integer.parseInt(lowPeriodsField.getText());
            indicator.smoothing = Integer.parseInt(offsetField.getText());
            indicator.tolerance = Float.parseFloat(discountField.getText().replace(",", "."));

            // Rule editor
            indicator.setLocked(false);
            // The item combo exists only in embedded mode as shown, and onShow hides it. So the
            // source index and lock are written only before onShow.
            if (embedded && itemCombo.isVisible()) {
                indicator.setSourceIndex(itemCombo.getSelectedIndex());
                // Rule editor
                if (firstRuleCheck.isVisible()) {
                    indicator.setLocked(firstRuleCheck.isSelected());
                }
            }

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception err) {
        }
    }

    @Override
    final void updateSelection() {
        // The list position is used directly as the color slot.
        colorButton.setColor(indicator.getColor(lineList.getSelectedIndex()));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(colorButton)) {
            Color pickedColor = colorButton.color;
            indicator.putColor(lineList.getSelectedIndex(), pickedColor, true);
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(lineList))
            updateSelection();
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        // Each key release in the high field copies its text into the low field. The low period
        // therefore mirrors the high one unless the low field is edited afterwards.
        if (event.getSource().equals(highPeriodsField))
            lowPeriodsField.setText(highPeriodsField.getText());

        // Runs after the copy, so the superclass handler sees the updated low field.
        super.keyReleased(event);
    }
}
