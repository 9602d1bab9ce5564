package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for an RtrIndicator. The last entry of the moving-average box means "no
 * smoothing", and every check below depends on it staying last.
 */
final class RtrIndicatorPanel extends IndicatorOptionsPanel implements ActionListener
{
    private JLabel valueLabel;

    private JComboBox sourceCombo;
    private JComboBox priceCombo;
    private JTextField periodsField;
    private JCheckBox percentCheckBox;

    private RtrIndicator indicator = null;

    RtrIndicatorPanel(RtrIndicator settings, boolean embedded)
    {
        this.indicator = settings; this.settings = settings; this.embedded = embedded;

        RtrIndicatorPanel e = this; // alias

        e.setLayout(null);
        e.setOpaque(false);
        e.setBounds(7, 7, 280, 300);

        JLabel typeLabel    = new JLabel("Tipo da média móvel");
        JLabel periodsLabel = new JLabel("Períodos");
        JLabel colorLabel   = new JLabel("Cor");

        e.valueLabel = new JLabel("Valor");

        e.sourceCombo = createMovingAverageBox();
        // This entry must be added after createMovingAverageBox() fills the box, because
        // validateInput, applyChanges and actionPerformed all treat the last index as "Nenhuma".
        e.sourceCombo.addItem("Nenhuma");

        e.priceCombo = new JComboBox();
        e.priceCombo.setMaximumRowCount(20);
        e.priceCombo.addItem("Fechamento");
        e.priceCombo.addItem("Abertura");
        e.priceCombo.addItem("Máximo");
        e.priceCombo.addItem("Mínimo");
        e.priceCombo.addItem("Médio");
        e.priceCombo.addItem("Típico");
        e.priceCombo.addItem("Fechamento ant.");
        e.priceCombo.addItem("Abertura ant.");
        e.priceCombo.addItem("Máximo ant.");
        e.priceCombo.addItem("Mínimo ant.");
        e.priceCombo.addItem("Médio ant.");
        e.priceCombo.addItem("Típico ant.");

        e.periodsField = new JTextField();
        e.periodsField.addKeyListener(new TextInputFilter(3, false));
        e.periodsField.addKeyListener(e);

        e.percentCheckBox = new JCheckBox("Exibir em percentual (%)");
        e.percentCheckBox.setOpaque(false);
        e.percentCheckBox.addActionListener(e);

        e.colorButton = new ColorPickerPanel(e.owner, Color.white, e);
        e.colorButton.setToolTipText("Clique aqui para alterar a cor");

        // This is the base height for the percent checkbox. The checkbox lands at y = 195
        // standalone (173 + 22) and at y = 104 when embedded, where the color row is not added.
        int h = 173; if (embedded) h = 82;

        e.valueLabel.setBounds(10, 15, 120, 14);
        e.priceCombo.setBounds(10, 30, 120, 20);

        typeLabel.setBounds(10, 60, 120, 14);
        e.sourceCombo.setBounds(10, 75, 120, 20);
        periodsLabel.setBounds(142, 60, 50, 14);
        e.periodsField.setBounds(142, 75, 120, 20);

        colorLabel.setBounds(10, 105, 100, 14);
        e.colorButton.setBounds(10, 120, 120, 21);
        e.percentCheckBox.setBounds(6, h + 22, 200, 21);

        e.add(e.valueLabel);
        e.add(e.priceCombo);
        e.add(typeLabel);
        e.add(e.sourceCombo);
        e.add(periodsLabel);
        e.add(e.periodsField);
        if (!embedded)
        {
            e.add(colorLabel);
            e.add(e.colorButton);
            e.layoutLineOptions(150);
        }
        e.add(e.percentCheckBox);

        e.periodsField.setText(Integer.toString(e.indicator.getCount()));

        // When showPeriod is false the box shows "Nenhuma" and the periods field is read-only,
        // matching what actionPerformed does on later changes.
        if (e.indicator.showPeriod)
        {
            selectMethod(e.sourceCombo, e.indicator.smoothingType);
            e.periodsField.setEditable(true);
        }
        else
        {
            e.sourceCombo.setSelectedIndex(e.sourceCombo.getItemCount() - 1);
            e.periodsField.setEditable(false);
        }
        // smoothLength stores the price box index directly, so the order of the twelve price items
        // above must not change.
        e.priceCombo.setSelectedIndex(e.indicator.smoothLength);
        e.percentCheckBox.setSelected(e.indicator.asPercent);

        // The source listener is attached only after the initial selection, so setting the saved
        // values does not call applyChanges during construction.
        e.updateSelection();
        e.sourceCombo.addActionListener(e);
    }

    @Override
    final ChartSeries getSettings() { return indicator; }

    @Override
    final boolean isInputValid()
    {
        // The period count is required only when a moving average is selected.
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
            super.pushToSettings();

            indicator.smoothLength = priceCombo.getSelectedIndex();
            indicator.asPercent = percentCheckBox.isSelected();

            if (sourceCombo.getSelectedIndex() != sourceCombo.getItemCount() - 1)
            {
                indicator.showPeriod   = true;
                indicator.smoothingType = getSelectedMethod(sourceCombo);
                // A parse failure here is caught below and dropped. Fields set earlier stay
                // applied, and the change listener is not notified.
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
        if (event.getSource().equals(sourceCombo))
        {
            if(sourceCombo.getSelectedIndex() != sourceCombo.getItemCount() - 1)
                periodsField.setEditable(true);
            else
                periodsField.setEditable(false);
            // Changing the source applies at once rather than waiting for a confirm.
            if (isInputValid()) pushToSettings();
        }
        else if (event.getSource().equals(this.colorButton))
        {
            indicator.putColor(0, this.colorButton.color, true);
        }
    }

}
