/*
 * Edits a PercentOscillator's moving-average settings in a fixed-layout Swing panel. The settings
 * it covers are the averaging method, the price field or volume kind, the short and long periods,
 * the histogram mode and the per-line colors. The constructor builds the widgets and loads their
 * state from the settings object. It then calls refreshList, which fills the color list and writes
 * everything back through pushToSettings. Later combo and check-box actions also go through
 * pushToSettings, but color picks write straight into the settings. The row-to-color-slot mapping
 * depends on the histogram check box, so refreshList, updateSelection and actionPerformed must
 * agree on it.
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

final class MovingAverageSettingsPanel4 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
    private PercentOscillator averageSettings = null;
    /**
     * Row texts for the color list: index 0 is the plain line, 1 and 2 are the histogram rows, and
     * the last entry is appended in every mode. Row position, not text, decides the color slot in
     * updateSelection and actionPerformed.
     */
    private String[] labels = { "Valor", "Alta", "Baixa", "Limite" };

    private JList valueList;
    private JLabel valueLabel;
    private JComboBox sourceCombo, typeCombo;
    private JTextField shortPeriodField, longPeriodField;
    private JCheckBox histogramCheck, firstRuleCheck;

    /**
     * When embedded, only the method, source and period controls and the first-rule check box are
     * added. The histogram and color controls are still built, and pushToSettings still reads the
     * histogram box.
     */
    MovingAverageSettingsPanel4(PercentOscillator averageSettings, boolean embedded)
    {
        this.averageSettings = averageSettings;

        this.settings = averageSettings;
        this.embedded = embedded;

        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        JLabel methodLabel = new JLabel("Tipo da m\u00e9dia m\u00f3vel");
        JLabel shortPeriodLabel = new JLabel("Per\u00edodo curto");
        JLabel longPeriodLabel = new JLabel("Per\u00edodo longo");
        JLabel colorLabel = new JLabel("Cores");
        this.valueLabel = new JLabel("Valor");
        this.sourceCombo = this.createMovingAverageBox();
        this.typeCombo = new JComboBox();
        // A sourceType of 0 offers five price fields. Any other value switches the second combo to
        // three volume kinds and retitles its label.
        if (this.averageSettings.sourceType == 0)
        {
            this.typeCombo.addItem("Fechamento");
            this.typeCombo.addItem("Abertura");
            this.typeCombo.addItem("M\u00e1ximo");
            this.typeCombo.addItem("M\u00ednimo");
            this.typeCombo.addItem("M\u00e9dio");
        }
        else
        {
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
        this.valueList = new JList();
        // Single selection, so one row maps to one color slot.
        this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.valueList.setModel(new DefaultListModel());
        this.valueList.setBounds(0, 0, 120, 50);
        this.valueList.addListSelectionListener(this);
        JScrollPane valueListScrollPane = new JScrollPane(this.valueList); 
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        methodLabel.setBounds(10, 15, 120, 14);
        this.sourceCombo.setBounds(10, 30, 120, 20);
        this.valueLabel.setBounds(142, 15, 120, 14);
        this.typeCombo.setBounds(142, 30, 120, 20);
        shortPeriodLabel.setBounds(10, 60, 120, 14);
        this.shortPeriodField.setBounds(10, 75, 120, 20);
        longPeriodLabel.setBounds(142, 60, 120, 14);
        this.longPeriodField.setBounds(142, 75, 120, 20);
        this.histogramCheck.setBounds(6, 103, 120, 20);
        colorLabel.setBounds(10, 130, 100, 14);
        // The scroll pane copies the 120 by 50 size given to the list above, so it must be sized
        // after the list's own setBounds call.
        valueListScrollPane.setBounds(10, 145, this.valueList.getWidth(), this.valueList.getHeight());
        this.colorButton.setBounds(142, 145, 120, 21);
        this.firstRuleCheck.setBounds(6, 107, 250, 17);
        this.add(methodLabel);
        this.add(this.sourceCombo);
        this.add(this.valueLabel);
        this.add(this.typeCombo);
        this.add(shortPeriodLabel);
        this.add(this.shortPeriodField);
        this.add(longPeriodLabel);
        this.add(this.longPeriodField);
        if (!this.embedded)
        {
            this.add(this.histogramCheck);
            this.add(colorLabel);
            this.add(valueListScrollPane);
            this.add(this.colorButton);
        }
        this.add(this.firstRuleCheck);
        // Saved selections are restored before the combo action listeners are attached below. This
        // keeps each restored selection from firing pushToSettings.
        this.selectMethod(this.sourceCombo, this.averageSettings.movingAverageType);
        // Combo positions follow the item order added above: Fechamento 0 to Medio 4 for prices,
        // Financeiro 0 to Quantidade 2 for volume. An unmatched value leaves the combo on its
        // first item, which addItem selected.
        if (this.averageSettings.sourceType == 0)
        {
            if (this.averageSettings.priceField == PriceSource.Fechamento)
            {
                this.typeCombo.setSelectedIndex(0);
            }
            else if (this.averageSettings.priceField == PriceSource.Abertura)
            {
                this.typeCombo.setSelectedIndex(1);
            }
            else if (this.averageSettings.priceField == PriceSource.Maximo)
            {
                this.typeCombo.setSelectedIndex(2);
            }
            else if (this.averageSettings.priceField == PriceSource.Minimo)
            {
                this.typeCombo.setSelectedIndex(3);
            }
            else if (this.averageSettings.priceField == PriceSource.Medio)
            {
                this.typeCombo.setSelectedIndex(4);
            }
        }
        else if (this.averageSettings.volumeType == ChartCategory.Financeiro)
        {
            this.typeCombo.setSelectedIndex(0);
        }
        else if (this.averageSettings.volumeType == ChartCategory.Negocios)
        {
            this.typeCombo.setSelectedIndex(1);
        }
        else if (this.averageSettings.volumeType == ChartCategory.Quantidade)
        {
            this.typeCombo.setSelectedIndex(2);
        }
        this.shortPeriodField.setText(Integer.toString(this.averageSettings.shortPeriod));
        this.longPeriodField.setText(Integer.toString(this.averageSettings.longPeriod));
        this.histogramCheck.setSelected(this.averageSettings.isSelected());
        this.firstRuleCheck.setSelected(this.averageSettings.isLocked());
        // refreshList ends with pushToSettings, so building the panel writes the loaded values
        // straight back. It also notifies changeListener if one is already set.
        this.updateLayout(this.averageSettings.isSelected());
        this.refreshList();
        this.sourceCombo.addActionListener(this);
        this.typeCombo.addActionListener(this);
        if (!this.embedded) this.firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings()
    {
        return this.averageSettings;
    }

    /**
     * Checks the short period first and returns on the first field that requireField rejects. The
     * long period is therefore not checked when the short one fails.
     */
    @Override
    final boolean isInputValid()
    {
        if (!this.requireField(this.shortPeriodField, "per\u00edodo curto")) return false;
        if (!this.requireField(this.longPeriodField, "per\u00edodo longo")) return false;
        return true;
    }

    @Override
    final void pushToSettings()
    {
        // Fields are written in order. An exception, such as NumberFormatException from a
        // non-numeric period, ends the update there: earlier fields keep their new values, while
        // the rest and the change notification are skipped.
        try
        {
            super.pushToSettings();
            this.averageSettings.movingAverageType = this.getSelectedMethod(this.sourceCombo);
            if (this.averageSettings.sourceType == 0)
            {
                // This index-to-enum mapping is the inverse of the constructor's; a selected index
                // of -1 writes nothing.
                if (this.typeCombo.getSelectedIndex() == 0)
                {
                    this.averageSettings.priceField = PriceSource.Fechamento;
                }
                else if (this.typeCombo.getSelectedIndex() == 1)
                {
                    this.averageSettings.priceField = PriceSource.Abertura;
                }
                else if (this.typeCombo.getSelectedIndex() == 2)
                {
                    this.averageSettings.priceField = PriceSource.Maximo;
                }
                else if (this.typeCombo.getSelectedIndex() == 3)
                {
                    this.averageSettings.priceField = PriceSource.Minimo;
                }
                else if (this.typeCombo.getSelectedIndex() == 4)
                {
                    this.averageSettings.priceField = PriceSource.Medio;
                }
            }
            else
            {
                if (this.typeCombo.getSelectedIndex() == 0)
                {
                    this.averageSettings.volumeType = ChartCategory.Financeiro;
                }
                else if (this.typeCombo.getSelectedIndex() == 1)
                {
                    this.averageSettings.volumeType = ChartCategory.Negocios;
                }
                else if (this.typeCombo.getSelectedIndex() == 2)
                {
                    this.averageSettings.volumeType = ChartCategory.Quantidade;
                }
            }
            this.averageSettings.shortPeriod = Integer.parseInt(this.shortPeriodField.getText());
            this.averageSettings.longPeriod = Integer.parseInt(this.longPeriodField.getText());
            this.averageSettings.setSelected(this.histogramCheck.isSelected());
            // Locked is cleared first and only re-applied from the check box when the panel is
            // embedded and the box has been made visible, so a hidden box never leaves the
            // settings locked.
            this.averageSettings.setLocked(false);
            if (this.embedded && this.firstRuleCheck.isVisible())
            {
                this.averageSettings.setLocked(this.firstRuleCheck.isSelected());
            }
            if (this.changeListener == null) return;
            this.changeListener.stateChanged(new ChangeEvent(this.averageSettings));
        }
        catch (Exception _ex)
        {
        }
    }

    /**
     * Rebuilds the color rows: with the histogram on they are Alta, Baixa, Limite; with it off,
     * Valor, Limite. Selecting row 0 fires valueChanged, which loads that row's color into the
     * picker before the final push.
     */
    private void refreshList()
    {
        DefaultListModel model = (DefaultListModel)this.valueList.getModel();
        model.clear();
        if (this.histogramCheck.isSelected())
        {
            for (int i = 1; i < 3; i++)
            {
                model.addElement(this.labels[i]);
            }
        }
        else
        {
            model.addElement(this.labels[0]);
        }
        model.addElement(this.labels[this.labels.length - 1]);
        this.valueList.setSelectedIndex(0);
        this.pushToSettings();
    }

    /**
     * Only the standalone panel places the extra option groups. Without the histogram the line
     * group gets y 205; with it the bar group gets 205. The other group is passed -1.
     */
    private void updateLayout(boolean histogram)
    {
        if (!this.embedded)
        {
            if (histogram)
            {
                this.layoutLineOptions(-1);
                this.layoutBarOptions(205);
            }
            else
            {
                this.layoutLineOptions(205);
                this.layoutBarOptions(-1);
            }
        }
    }

    /**
     * No selection counts as row 0. Without the histogram, rows 0 and 1 read slots 0 and 3; with
     * it, rows 0, 1 and 2 read slots 1, 2 and 3. For example, with the histogram on, selecting
     * Limite (row 2) shows slot 3.
     */
    @Override
    final void updateSelection()
    {
        int index;
        if ((index = this.valueList.getSelectedIndex()) < 0) index = 0;
        if (!this.histogramCheck.isSelected())
        {
            if (index == 0)
            {
                this.colorButton.setColor(this.averageSettings.getColor(0));
            }
            else if (index == 1)
            {
                this.colorButton.setColor(this.averageSettings.getColor(3));
            }
        }
        else
        {
            if (index == 0)
            {
                this.colorButton.setColor(this.averageSettings.getColor(1));
            }
            else if (index == 1)
            {
                this.colorButton.setColor(this.averageSettings.getColor(2));
            }
            else if (index == 2)
            {
                this.colorButton.setColor(this.averageSettings.getColor(3));
            }
        }
    }

    /**
     * A color pick stores the picker's color in the slot the selected row maps to, using the same
     * table as updateSelection, and does not call pushToSettings. Toggling the histogram re-lays
     * out the panel and rebuilds the list, which then pushes. Combo changes push directly.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(this.colorButton))
        {
            int index;
            if ((index = this.valueList.getSelectedIndex()) < 0) index = 0;
            Color color = this.colorButton.color;
            if (!this.histogramCheck.isSelected())
            {
                if (index == 0)
                {
                    this.averageSettings.putColor(0, color, true);
                }
                else if (index == 1)
                {
                    this.averageSettings.putColor(3, color, true);
                }
            }
            else
            {
                if (index == 0)
                {
                    this.averageSettings.putColor(1, color, true);
                }
                else if (index == 1)
                {
                    this.averageSettings.putColor(2, color, true);
                }
                else if (index == 2)
                {
                    this.averageSettings.putColor(3, color, true);
                }
            }
        }
        else if (e.getSource().equals(this.histogramCheck))
        {
            this.updateLayout(this.histogramCheck.isSelected());
            this.refreshList();
        }
        else if (e.getSource().equals(this.sourceCombo) || e.getSource().equals(this.typeCombo))
        {
            this.pushToSettings();
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
        if (e.getSource().equals(this.sourceCombo))
        {
            this.pushToSettings();
        }
        else if (e.getSource().equals(this.typeCombo))
        {
            this.pushToSettings();
        }
        else if (e.getSource().equals(this.valueList))
        {
            this.updateSelection();
        }
    }
}
