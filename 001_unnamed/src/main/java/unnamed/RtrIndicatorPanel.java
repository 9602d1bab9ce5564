/*
 * Swing options panel for an RtrIndicator. It lets the user choose a price value, a moving-average
 * type with an extra last entry, Nenhuma, meaning no smoothing, a period count, a colour, and
 * whether to show the result in percent. The constructor copies the indicator into the controls,
 * and pushToSettings copies them back and notifies the inherited change listener. Choosing a
 * smoothing entry makes the period field editable and, if the input validates, pushes at once;
 * choosing Nenhuma locks the field.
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

final class RtrIndicatorPanel extends IndicatorOptionsPanel implements ActionListener
{
    private JLabel valueLabel;

    private JComboBox sourceCombo;
    private JComboBox priceCombo;
    private JTextField periodsField;
    private JCheckBox percentCheckBox;

    /**
     * Same object as the inherited settings, kept with its concrete type for direct field access.
     */
    private RtrIndicator indicator = null;

    RtrIndicatorPanel(RtrIndicator settings, boolean embedded)
    {
        this.indicator = settings; this.settings = settings; this.embedded = embedded;

        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);

        JLabel typeLabel    = new JLabel("Tipo da média móvel");
        JLabel periodsLabel = new JLabel("Períodos");
        JLabel colorLabel   = new JLabel("Cor");

        this.valueLabel = new JLabel("Valor");

        this.sourceCombo = createMovingAverageBox();
        // Appended after the moving-average types, so throughout this class the last index means
        // no smoothing.
        this.sourceCombo.addItem("Nenhuma");

        this.priceCombo = new JComboBox();
        this.priceCombo.setMaximumRowCount(20);
        this.priceCombo.addItem("Fechamento");
        this.priceCombo.addItem("Abertura");
        this.priceCombo.addItem("Máximo");
        this.priceCombo.addItem("Mínimo");
        this.priceCombo.addItem("Médio");
        this.priceCombo.addItem("Típico");
        this.priceCombo.addItem("Fechamento ant.");
        this.priceCombo.addItem("Abertura ant.");
        this.priceCombo.addItem("Máximo ant.");
        this.priceCombo.addItem("Mínimo ant.");
        this.priceCombo.addItem("Médio ant.");
        this.priceCombo.addItem("Típico ant.");

        this.periodsField = new JTextField();
        this.periodsField.addKeyListener(new TextInputFilter(3, false));
        this.periodsField.addKeyListener(this);

        this.percentCheckBox = new JCheckBox("Exibir em percentual (%)");
        this.percentCheckBox.setOpaque(false);
        this.percentCheckBox.addActionListener(this);

        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");

        // Vertical base for the percent check box: it lands at 195 when standalone and at 104 when
        // embedded, where the colour row is not added.
        int h = 173; if (embedded) h = 82;

        this.valueLabel.setBounds(10, 15, 120, 14);
        this.priceCombo.setBounds(10, 30, 120, 20);

        typeLabel.setBounds(10, 60, 120, 14);
        this.sourceCombo.setBounds(10, 75, 120, 20);
        periodsLabel.setBounds(142, 60, 50, 14);
        this.periodsField.setBounds(142, 75, 120, 20);

        colorLabel.setBounds(10, 105, 100, 14);
        this.colorButton.setBounds(10, 120, 120, 21);
        this.percentCheckBox.setBounds(6, h + 22, 200, 21);

        this.add(this.valueLabel);
        this.add(this.priceCombo);
        this.add(typeLabel);
        this.add(this.sourceCombo);
        this.add(periodsLabel);
        this.add(this.periodsField);
        if (!embedded)
        {
            this.add(colorLabel);
            this.add(this.colorButton);
            // Standalone panels also place the inherited line options at 150.
            this.layoutLineOptions(150);
        }
        this.add(this.percentCheckBox);

        this.periodsField.setText(Integer.toString(this.indicator.getCount()));

        // When showPeriod is false, Nenhuma is selected and the period field is locked, so the
        // stored smoothingType is not shown.
        if (this.indicator.showPeriod)
        {
            selectMethod(this.sourceCombo, this.indicator.smoothingType);
            this.periodsField.setEditable(true);
        }
        else
        {
            this.sourceCombo.setSelectedIndex(this.sourceCombo.getItemCount() - 1);
            this.periodsField.setEditable(false);
        }
        // The price combo's index is kept in smoothLength, and pushToSettings writes it back
        // there.
        this.priceCombo.setSelectedIndex(this.indicator.smoothLength);
        this.percentCheckBox.setSelected(this.indicator.asPercent);

        this.updateSelection();
        // Added last, so the initial selections above do not call actionPerformed and push the
        // values back.
        this.sourceCombo.addActionListener(this);
    }

    @Override
    final ChartSeries getSettings() { return indicator; }

    @Override
    final boolean isInputValid()
    {
        // A period count is required only when a smoothing type is chosen.
        if (sourceCombo.getSelectedIndex() != sourceCombo.getItemCount() - 1)
        {
            if (!requireField(periodsField, "número de períodos")) return false;
        }
        return true;
    }

    @Override
    final void pushToSettings()
    {
        try
        {
            // An exception in this block, such as a count that does not parse, ends the push
            // without notifying the change listener.
            super.pushToSettings();

            indicator.smoothLength = priceCombo.getSelectedIndex();
            indicator.asPercent = percentCheckBox.isSelected();

            // With Nenhuma, only showPeriod is cleared; smoothingType and the count keep their
            // previous values.
            if (sourceCombo.getSelectedIndex() != sourceCombo.getItemCount() - 1)
            {
                indicator.showPeriod   = true;
                indicator.smoothingType = getSelectedMethod(sourceCombo);
                indicator.setCount(Integer.parseInt(periodsField.getText()));
            }
            else
                indicator.showPeriod = false;

            if (changeListener == null) return;
            ChangeEvent e = new ChangeEvent(indicator);
            changeListener.stateChanged(e);
        }
        catch (Exception ex) { }
   }

    @Override
    final void updateSelection()
    {
        colorButton.setColor(indicator.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Switching the source toggles whether periods can be typed, then pushes at once if the
        // input is valid; with Nenhuma no count is needed, so validation passes.
        if (event.getSource().equals(sourceCombo))
        {
            if(sourceCombo.getSelectedIndex() != sourceCombo.getItemCount() - 1)
                periodsField.setEditable(true);
            else
                periodsField.setEditable(false);
            if (isInputValid()) pushToSettings();
        }
        else if (event.getSource().equals(this.colorButton))
        {
            // Colour changes go to slot 0, the only slot this panel shows.
            indicator.putColor(0, this.colorButton.color, true);
        }
    }

}
