/*
 * Builds the options panel for a DonchianChannels indicator, and its mode field picks one of two
 * layouts. Mode 0 has separate upper and lower period fields, a four-row list of lines that share
 * one color button, and a center-line checkbox. Any other mode has one period field, a price
 * source combo and a single color slot 0. The constructor lays out fixed-position components and
 * then loads the indicator's values into them. pushToSettings parses the fields back without
 * checks of its own, so isInputValid should pass first; it then notifies changeListener, while
 * color edits go straight to the indicator from actionPerformed.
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

final class BandsParamsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    private JList lineList;
    private JTextField periodsField;
    private JTextField lowerPeriodsField;
    private JTextField displacementField;
    private JComboBox priceCombo;
    private JComboBox seriesCombo;
    private JCheckBox centerLineCheckBox;

    private DonchianChannels indicator = null;

    // color index of the indicator for each entry of lineNames
    private int[] values = {1, 3, 2, 0};

    /**
     * Row labels of lineList, added only in mode 0. A row's index picks its color slot through
     * values, so row 1, the center line, edits slot values[1] = 3, and row 3, the fill, edits slot
     * 0. Reordering either array breaks that pairing.
     */
    private String[] lineNames = {
        "Linha superior",
        "Linha central",
        "Linha inferior",
        "Preenchimento"
    };

    /**
     * settings must be assigned before createBox reads settings.getLabels() below. When embedded,
     * the color controls are left out, and in mode 0 a series combo is shown instead.
     */
    BandsParamsPanel(DonchianChannels indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;

        // With a null layout every component needs explicit bounds. The first block of setBounds
        // calls is the default placement, and the mode 0 branch below moves several of them to
        // make room for the lower periods field.
        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel periodsLabel = new JLabel("Períodos");
        JLabel displacementLabel = new JLabel("Deslocamento");
        JLabel priceLabel = new JLabel("Valor");
        JLabel colorsLabel = new JLabel("Cores");

        periodsField = new JTextField();
        periodsField.addKeyListener(new TextInputFilter(4, false));
        periodsField.addKeyListener(this);

        displacementField = new JTextField();
        displacementField.addKeyListener(new TextInputFilter(3, false, true));
        displacementField.addKeyListener(this);

        centerLineCheckBox = new JCheckBox("Exibir linha central");
        centerLineCheckBox.setOpaque(false);
        centerLineCheckBox.addActionListener(this);

        priceCombo = new JComboBox();
        priceCombo.setMaximumRowCount(20);
        fillPriceSourceBox(priceCombo);

        seriesCombo = createBox(settings.getLabels());

        lineList = new JList();
        lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lineList.setModel(new DefaultListModel());
        lineList.setBounds(0, 0, 120, 66);
        lineList.addListSelectionListener(this);

        // Only mode 0 has several lines to color. Otherwise the list stays empty and is never
        // added, and the label reads singular.
        if (indicator.mode == 0) {
            DefaultListModel model = (DefaultListModel)lineList.getModel();

            for (int i = 0;i < lineNames.length;i++)
                model.addElement(lineNames[i]);
        } else
            colorsLabel.setText("Cor");

        JScrollPane scroll = new JScrollPane(lineList);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        periodsLabel.setBounds(10, 15, 120, 14);
        periodsField.setBounds(10, 30, 120, 20);

        displacementLabel.setBounds(142, 15, 120, 14);
        displacementField.setBounds(142, 30, 120, 20);

        colorsLabel.setBounds(10, 60, 100, 14);
        scroll.setBounds(10, 75, lineList.getWidth(), lineList.getHeight());

        centerLineCheckBox.setBounds(6, 195, 120, 17);

        if (indicator.mode == 0)
            colorButton.setBounds(142, 75, 120, 21);
        else
            colorButton.setBounds(10, 75, 120, 21);

        // Position handed to layoutLineOptions. Mode 0 raises it to 197 because its rows below the
        // period fields sit lower.
        int x = 151;

        add(periodsLabel);
        add(periodsField);

        // Mode 0 puts the upper and lower period fields side by side, which pushes displacement to
        // the second row and colors to the third.
        if (indicator.mode == 0) {
            JLabel lowerPeriodsLabel = new JLabel("Períodos (Inf.)");
            periodsField.addKeyListener(this);

            lowerPeriodsField = new JTextField();
            lowerPeriodsField.addKeyListener(new TextInputFilter(4, false));
            lowerPeriodsField.addKeyListener(this);

            periodsLabel.setText("Períodos (Sup.)");

            lowerPeriodsLabel.setBounds(142, 15, 120, 14);
            lowerPeriodsField.setBounds(142, 30, 120, 20);

            displacementLabel.setBounds(10, 60, 120, 14);
            displacementField.setBounds(10, 75, 120, 20);

            colorsLabel.setBounds(10, 105, 100, 14);
            scroll.setBounds(10, 120, lineList.getWidth(), lineList.getHeight());
            colorButton.setBounds(142, 120, 120, 21);

            centerLineCheckBox.setBounds(6, 243 , 120, 17);

            x = 197;

            add(lowerPeriodsLabel);
            add(lowerPeriodsField);
        } else
            if (embedded) {
                priceLabel.setBounds(10, 60, 120, 14);
                priceCombo.setBounds(10, 75, 120, 20);
            } else {
                priceLabel.setBounds(142, 60, 120, 14);
                priceCombo.setBounds(142, 75, 120, 20);
            }

        add(displacementLabel);
        add(displacementField);

        if (indicator.mode != 0) {
            add(priceLabel);
            add(priceCombo);
        }

        if (!embedded) {
            add(colorsLabel);
            if (indicator.mode == 0)
                add(scroll);
            add(colorButton);

            if (indicator.mode == 0) {
                layoutLineOptions(x);
                add(centerLineCheckBox);
            } else
                layoutLineOptions(105);
        } else
            if (indicator.mode == 0) {
                JLabel seriesLabel = new JLabel("Item (série)");
                seriesLabel.setBounds(142, 60, 120, 14);
                seriesCombo.setBounds(142, 75, 120, 20);

                add(seriesLabel);
                add(seriesCombo);

                if (indicator.getSourceIndex() == 0)
                    indicator.setSourceIndex(0);
            }

        periodsField.setText(Integer.toString(indicator.getCount()));
        displacementField.setText(Integer.toString(indicator.shift));

        centerLineCheckBox.setSelected(indicator.showMiddle);

        selectIndex(seriesCombo, indicator.getSourceIndex());

        if (indicator.mode == 0) {
            lineList.setSelectedIndex(0);

            // A secondPeriod of -1 means the lower period equals the upper one, so the field then
            // shows getCount(). pushToSettings reverses this mapping.
            int lowerPeriods = indicator.secondPeriod;
            if (lowerPeriods == -1)
                lowerPeriods = indicator.getCount();

            lowerPeriodsField.setText(Integer.toString(lowerPeriods));
        } else {
            // The combo index order is Fechamento, Abertura, Maximo, Minimo, Medio, and it must
            // match the chain in pushToSettings. Any other price source leaves the combo's own
            // selection untouched.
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

            // Mode 0 gets its color through valueChanged, fired by setSelectedIndex(0) above. The
            // other mode has no list, so the button is loaded here.
            updateSelection();
        }
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    @Override
    final boolean isInputValid() {
        // Checks stop at the first failing field. The lower periods field exists only in mode 0,
        // hence the null test.
        if (!requireField(periodsField,"número de períodos"))
            return false;

        if (lowerPeriodsField != null)
            if (!requireField(lowerPeriodsField,"número de períodos (Inf.)"))
                return false;

        if (!validateField(displacementField, "deslocamento", "", Integer.MIN_VALUE))
            return false;

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            // Inherited settings are pushed first. A parse failure after that throws into the
            // empty catch, which stops the remaining writes and skips the notification but keeps
            // the values already stored.
            super.pushToSettings();

            int periods = Integer.parseInt(periodsField.getText());
            indicator.setCount(periods);

            int displacement = Integer.parseInt(displacementField.getText());
            indicator.shift = displacement;

            boolean showMiddle = centerLineCheckBox.isSelected();
            indicator.showMiddle = showMiddle;

            if (indicator.mode != 0) {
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
            }

            if (lowerPeriodsField != null) {
                int lowerPeriods = Integer.parseInt(lowerPeriodsField.getText());

                // A lower period equal to the upper count is stored as -1: with 20 and 20
                // secondPeriod becomes -1, and with 20 and 10 it becomes 10. getCount() is read
                // after setCount above, so it sees the new upper value.
                if (lowerPeriods != indicator.getCount())
                    indicator.secondPeriod = lowerPeriods;
                else
                    indicator.secondPeriod = -1;
            }

            // Only embedded panels write the source index. Outside mode 0 the series combo is
            // never shown and still holds the selection made in the constructor.
            if (embedded)
                indicator.setSourceIndex(seriesCombo.getSelectedIndex());

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception exception) {
        }
    }

    @Override
    final void updateSelection() {
        // Mode 0 reads the selected row's slot; with the selection cleared the button is left as
        // it is. The constructor selects row 0.
        if (indicator.mode != 0)
            colorButton.setColor(indicator.getColor(0));
        else if (lineList.getSelectedIndex() >= 0)
            colorButton.setColor(indicator.getColor(values[lineList.getSelectedIndex()]));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Color changes are written at once: in mode 0 to the slot mapped through values, and to
        // slot 0 otherwise. With no row selected nothing changes. The checkbox also reports here
        // but is ignored, since its state is read only in pushToSettings.
        if (event.getSource().equals(colorButton))
            if (indicator.mode == 0) {
                if (lineList.getSelectedIndex() >= 0)
                    indicator.putColor(values[lineList.getSelectedIndex()], colorButton.color, true);
            } else
                indicator.putColor(0, colorButton.color, true);
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(lineList))
            updateSelection();
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        // Typing an upper period overwrites the lower field with the same text, so the two stay
        // equal until the lower field is edited. Outside mode 0 lowerPeriodsField is null and this
        // step is skipped.
        if (event.getSource().equals(periodsField) && lowerPeriodsField != null)
            lowerPeriodsField.setText(periodsField.getText());

        super.keyReleased(event);
    }
}
