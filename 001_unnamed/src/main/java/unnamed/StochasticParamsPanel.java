/*
 * Builds the options panel for a DoubleStochastic indicator: four period fields, %K and %D
 * average-type combos, overbought and oversold levels, and a three-row list that picks which color
 * slot the color button edits. The constructor lays out fixed-position components, loads the
 * indicator's values and only then wires the average combos. isInputValid checks the text and may
 * fill an empty %D field with 0, and pushToSettings parses everything back and notifies
 * changeListener. Changing either average type pushes all settings at once, while color edits go
 * straight to the indicator.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class StochasticParamsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    private JList lineList;
    private JComboBox kAverageCombo;
    private JComboBox dAverageCombo;
    private JComboBox seriesCombo;
    private JTextField ifrPeriodsField;
    private JTextField stochPeriodsField;
    private JTextField kPeriodsField;
    private JTextField dPeriodsField;
    private JTextField overboughtField;
    private JTextField oversoldField;

    private DoubleStochastic indicator = null;

    /**
     * Row index equals color slot: %K is slot 0, %D slot 1 and Limite slot 2.
     */
    private String[] labels = {
        "%K",
        "%D",
        "Limite"
    };

    StochasticParamsPanel(DoubleStochastic indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel periodALabel = new JLabel("%K");
        JLabel periodDLabel = new JLabel("%D");
        JLabel averageKLabel = new JLabel("Tipo da média %K");
        JLabel averageDLabel = new JLabel("Tipo da média %D");
        JLabel rsiLabel = new JLabel("Per. IFR");
        JLabel stochLabel = new JLabel("Per. Est.");
        JLabel overboughtLabel = new JLabel("Sobrecompra");
        JLabel oversoldLabel = new JLabel("Sobrevenda");
        JLabel colorsLabel = new JLabel("Cores");

        kAverageCombo = createMovingAverageBox();
        dAverageCombo = createMovingAverageBox();
        seriesCombo = createBox(settings.getLabels());
        kPeriodsField = new JTextField();
        dPeriodsField = new JTextField();
        ifrPeriodsField = new JTextField();
        stochPeriodsField = new JTextField();
        overboughtField = new JTextField();
        oversoldField = new JTextField();

        kPeriodsField.setToolTipText("Períodos %K");
        dPeriodsField.setToolTipText("Períodos %D");
        ifrPeriodsField.setToolTipText("Períodos do IFR");
        stochPeriodsField.setToolTipText("Períodos do Estocástico");

        kPeriodsField.addKeyListener(new TextInputFilter(3, false));
        dPeriodsField.addKeyListener(new TextInputFilter(3, false));
        stochPeriodsField.addKeyListener(new TextInputFilter(3, false));
        ifrPeriodsField.addKeyListener(new TextInputFilter(3, false));
        overboughtField.addKeyListener(new TextInputFilter(5, true));
        oversoldField.addKeyListener(new TextInputFilter(5, true));

        kPeriodsField.addKeyListener(this);
        dPeriodsField.addKeyListener(this);
        ifrPeriodsField.addKeyListener(this);
        stochPeriodsField.addKeyListener(this);

        lineList = new JList();
        lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lineList.setModel(new DefaultListModel());
        lineList.setBounds(0, 0, 120, 50);
        lineList.addListSelectionListener(this);

        DefaultListModel model = (DefaultListModel)lineList.getModel();

        for (int i = 0;i < labels.length;i++)
            model.addElement(labels[i]);

        JScrollPane scroll = new JScrollPane(lineList);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        rsiLabel.setBounds(10, 15, 54, 14);
        ifrPeriodsField.setBounds(10, 30, 54, 20);

        stochLabel.setBounds(76, 15, 54, 14);
        stochPeriodsField.setBounds(76, 30, 54, 20);

        periodALabel.setBounds(142, 15, 54, 14);
        kPeriodsField.setBounds(142, 30, 54, 20);

        periodDLabel.setBounds(208, 15, 54, 14);
        dPeriodsField.setBounds(208, 30, 54, 20);

        averageKLabel.setBounds(10, 60, 120, 14);
        kAverageCombo.setBounds(10, 75, 120, 20);

        averageDLabel.setBounds(142, 60, 120, 14);
        dAverageCombo.setBounds(142, 75, 120, 20);

        overboughtLabel.setBounds(10, 102, 120, 14);
        overboughtField.setBounds(10, 118, 120, 20);

        oversoldLabel.setBounds(142, 102, 120, 14);
        oversoldField.setBounds(142, 118, 120, 20);

        colorsLabel.setBounds(10, 146, 100, 14);
        scroll.setBounds(10, 160, lineList.getWidth(), lineList.getHeight());
        colorButton.setBounds(142, 160, 120, 21);

        add(rsiLabel);
        add(ifrPeriodsField);
        add(stochLabel);
        add(stochPeriodsField);
        add(periodALabel);
        add(kPeriodsField);
        add(periodDLabel);
        add(dPeriodsField);
        add(averageKLabel);
        add(kAverageCombo);
        add(averageDLabel);
        add(dAverageCombo);

        // Embedded panels drop the levels and the colors and show a series combo in their place at
        // row 105/120.
        if (!embedded) {
            add(overboughtLabel);
            add(overboughtField);
            add(oversoldLabel);
            add(oversoldField);
            add(colorsLabel);
            add(scroll);
            add(colorButton);

            layoutLineOptions(218);
        } else {
            JLabel seriesLabel = new JLabel("Item (série)");
            seriesLabel.setBounds(10, 105, 120, 14);
            seriesCombo.setBounds(10, 120, 120, 20);

            add(seriesLabel);
            add(seriesCombo);

            if (indicator.getSourceIndex() == 0)
                indicator.setSourceIndex(0);
        }

        // The code pairs fields and members this way: the %K field holds dPeriod, %D holds
        // dSmoothing, the IFR field holds kPeriod and the Est. field holds kSmoothing.
        // pushToSettings writes them back in the same pairing, so both ends must change together.
        kPeriodsField.setText(Integer.toString(indicator.dPeriod));
        dPeriodsField.setText(Integer.toString(indicator.dSmoothing));
        ifrPeriodsField.setText(Integer.toString(indicator.kPeriod));
        stochPeriodsField.setText(Integer.toString(indicator.kSmoothing));
        // String.format uses the default locale, so 80 may show as 80,00. The parsers replace the
        // comma with a dot before reading it.
        overboughtField.setText(String.format("%1.2f", indicator.upperLevel));
        oversoldField.setText(String.format("%1.2f", indicator.lowerLevel));

        selectMethod(kAverageCombo, indicator.kMethod);
        selectMethod(dAverageCombo, indicator.dMethod);
        selectIndex(seriesCombo, indicator.getSourceIndex());

        // Selecting row 0 fires valueChanged, which loads slot 0's color into the button.
        lineList.setSelectedIndex(0);

        // The combo listeners are added only after loading, so setting the initial selections
        // cannot trigger pushToSettings.
        kAverageCombo.addActionListener(this);
        dAverageCombo.addActionListener(this);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    @Override
    final boolean isInputValid() {
        // Checks run in order and stop at the first failure. The %D field is not validated and
        // only gets a default below.
        if (!validateField(ifrPeriodsField, "períodos do IFR", "os", 1))
            return false;

        if (!validateField(stochPeriodsField, "períodos do Estocástico", "os", 1))
            return false;

        if (!requireField(kPeriodsField, "%K"))
            return false;

        if (!validateField(overboughtField, "nível de sobrecompra", "o", -1))
            return false;

        if (!validateField(oversoldField, "nível de sobrevenda", "o", -1))
            return false;

        // Both levels are parsed again with the comma turned into a dot. On failure, the message
        // and the offending field are stored in the inherited msg and textField.
        float overbought = 0;
        float oversold = 0;

        try {
            overbought = Float.parseFloat(overboughtField.getText().replace(',', '.'));
        } catch (Exception exception) {
            msg = "O nível de sobrecompra é inválido.";
            textField = overboughtField;

            return false;
        }

        try {
            oversold = Float.parseFloat(oversoldField.getText().replace(',', '.'));
        } catch (Exception exception) {
            msg = "O nível de sobreVenda é inválido.";
            textField = oversoldField;

            return false;
        }

        // Equal levels pass, and only overbought below oversold fails, for example 20 against 80.
        if (overbought < oversold) {
            msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
            textField = overboughtField;

            return false;
        }

        // An empty %D field becomes 0, so Integer.parseInt in pushToSettings succeeds instead of
        // aborting the push.
        if (dPeriodsField.getText().trim().length() == 0)
            dPeriodsField.setText("0");

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            // The empty catch ends the push at the first field that cannot be parsed. Members
            // written before it keep their new values, and changeListener is not called.
            super.pushToSettings();

            int periodD = Integer.parseInt(kPeriodsField.getText());
            indicator.dPeriod = periodD;

            int periodZ = Integer.parseInt(dPeriodsField.getText());
            indicator.dSmoothing = periodZ;

            MovingAverageType kMethod = getSelectedMethod(kAverageCombo);
            indicator.kMethod = kMethod;

            MovingAverageType dMethod = getSelectedMethod(dAverageCombo);
            indicator.dMethod = dMethod;

            int periodK = Integer.parseInt(ifrPeriodsField.getText());
            indicator.kPeriod = periodK;

            int periodS = Integer.parseInt(stochPeriodsField.getText());
            indicator.kSmoothing = periodS;

            float overbought = Float.parseFloat(overboughtField.getText().replace(",", "."));
            indicator.upperLevel = overbought;

            float oversold = Float.parseFloat(oversoldField.getText().replace(",", "."));
            indicator.lowerLevel = oversold;

            if (embedded)
                indicator.setSourceIndex(seriesCombo.getSelectedIndex());

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception exception) { }
    }

    /**
     * The slot is the selected row index, matching the order of labels.
     */
    @Override
    final void updateSelection() {
        colorButton.setColor(indicator.getColor(lineList.getSelectedIndex()));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The color button writes the selected row's slot at once. A change in either average
        // combo pushes every field, not just the method.
        if (event.getSource().equals(colorButton))
            indicator.putColor(lineList.getSelectedIndex(), colorButton.color, true);
        else
            if (event.getSource().equals(kAverageCombo))
                pushToSettings();
            else
                if (event.getSource().equals(dAverageCombo))
                    pushToSettings();
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(lineList))
            updateSelection();
    }
}
