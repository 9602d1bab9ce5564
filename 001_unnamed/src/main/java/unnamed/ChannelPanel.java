/*
 * Swing options panel for a channel indicator. It shows two period fields and a moving-average
 * type, plus either a display mode with a colour list and picker or, when embedded, a series combo
 * in their place. Values flow from the RwiIndicator into the widgets in the constructor and back
 * through pushToSettings, which also notifies the inherited change listener. The mode combo drives
 * the rest: choosing Histograma (index 4) swaps the option layout, reloads the list with the last
 * three labels and maps list rows to different colour slots. Selecting a list row loads its colour
 * into the picker, and picking a colour writes it back to that slot.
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

final class ChannelPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
    private JList seriesList;
    private JComboBox sourceCombo;
    private JComboBox modeCombo;
    private JComboBox seriesCombo;
    private JLabel seriesLabel;

    private JTextField minPeriodsField;
    private JTextField maxPeriodsField;

    private JCheckBox useFirstRuleCheckBox;

    /**
     * Same object as the inherited settings, kept with its concrete type so RwiIndicator fields
     * and methods can be reached without casts.
     */
    private RwiIndicator indicator = null;

    /**
     * Entries 0 to 2 are listed for every mode except Histograma, and entries 3 to 5 only for
     * Histograma; see populateList.
     */
    private String[] optionLabels = { "Máximo", "Mínimo", "Máximo - Mínimo",
                                      "Alta", "Baixa", "Limite" };

    ChannelPanel(RwiIndicator settings, boolean embedded)
    {
        this.indicator = settings; this.settings = settings; this.embedded = embedded;

        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);

        JLabel minPeriodsLabel = new JLabel("Período mínimo");
        JLabel maxPeriodsLabel = new JLabel("Período máximo");

        JLabel typeLabel = new JLabel("Tipo da média móvel");

        JLabel displayLabel = new JLabel("Exibir");
        JLabel colorsLabel  = new JLabel("Cores");

        this.minPeriodsField = new JTextField();
        this.minPeriodsField.addKeyListener(new TextInputFilter(3, false));
        this.minPeriodsField.addKeyListener(this);

        this.maxPeriodsField = new JTextField();
        this.maxPeriodsField.addKeyListener(new TextInputFilter(3, false));
        this.maxPeriodsField.addKeyListener(this);

        this.sourceCombo = createMovingAverageBox();

        // Built from the settings' labels; it is only added, and only read in pushToSettings, when
        // the panel is embedded.
        seriesCombo = this.createBox(this.settings.getLabels());

        this.modeCombo = new JComboBox();

        this.modeCombo.addItem("Máximo e Mínimo");
        this.modeCombo.addItem("Máximo - Mínimo");
        this.modeCombo.addItem("Máximo");
        this.modeCombo.addItem("Mínimo");
        this.modeCombo.addItem("Histograma");

        this.useFirstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
        this.useFirstRuleCheckBox.setOpaque(false);
        // Hidden from the start; onShow hides it again, and pushToSettings reads it only while it
        // is visible.
        this.useFirstRuleCheckBox.setVisible(false);

        this.seriesList = new JList();
        this.seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.seriesList.setModel(new DefaultListModel());
        this.seriesList.setBounds(0, 0, 120, 50);
        this.seriesList.addListSelectionListener(this);

        JScrollPane scrollPane = new JScrollPane(this.seriesList);

        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");

        minPeriodsLabel.setBounds(10, 15, 120, 14);
        this.minPeriodsField.setBounds(10, 30, 120, 20);

        maxPeriodsLabel.setBounds(142, 15, 120, 14);
        this.maxPeriodsField.setBounds(142, 30, 120, 20);

        typeLabel.setBounds(10, 60, 120, 14);
        this.sourceCombo.setBounds(10, 75, 120, 20);

        displayLabel.setBounds(142, 60, 120, 14);
        this.modeCombo.setBounds(142, 75, 120, 20);

        colorsLabel.setBounds(10, 105, 100, 14);

        // The scroll pane takes the list's 120 by 50 size, set a few lines above, as its own width
        // and height.
        scrollPane.setBounds(10, 120, this.seriesList.getWidth(),
                                      this.seriesList.getHeight());
        this.colorButton.setBounds(142, 120, 120, 21);

        this.useFirstRuleCheckBox.setBounds(6, 107, 250, 17);

        this.add(minPeriodsLabel);
        this.add(this.minPeriodsField);
        this.add(maxPeriodsLabel);
        this.add(this.maxPeriodsField);
        this.add(typeLabel);
        this.add(this.sourceCombo);

        // Standalone panels get the display mode, colour list and picker. Embedded panels get the
        // series label and combo at the display mode's position instead, so the colour controls
        // never appear there.
        if (!embedded)
        {
            this.add(displayLabel);
            this.add(this.modeCombo);
            this.add(colorsLabel);
            this.add(scrollPane);
            this.add(this.colorButton);
        }
        else
        {
            this.seriesLabel = new JLabel("Item (série)");
            this.seriesLabel.setBounds(142, 60, 120, 14);
            this.seriesCombo.setBounds(142, 75, 120, 20);

            this.add(this.seriesLabel);
            this.add(this.seriesCombo);

            if (this.indicator.getSourceIndex() == 0)
                this.indicator.setSourceIndex(0);
        }
        this.add(this.useFirstRuleCheckBox);

        this.minPeriodsField.setText(Integer.toString(this.indicator.shortPeriod));
        this.maxPeriodsField.setText(Integer.toString(this.indicator.longPeriod));

        this.selectMethod(this.sourceCombo, this.indicator.smoothingType);
        this.selectIndex(this.seriesCombo, this.indicator.getSourceIndex());
        this.modeCombo.setSelectedIndex(this.indicator.calcMode);
        // Registered only after the initial selection, so loading calcMode does not run
        // actionPerformed; the constructor does the layout and list rebuild once below instead.
        this.modeCombo.addActionListener(this);

        this.useFirstRuleCheckBox.setSelected(this.indicator.isLocked());

        // isSelected is the histogram flag that pushToSettings sets when the mode index is 4.
        this.updateLayout(this.indicator.isSelected());

        // Fills the list, selects row 0 (which loads its colour into the picker) and calls
        // pushToSettings. As a result, building the panel writes the field values straight back to
        // the indicator and fires the change listener if one is set.
        this.populateList();

        if (!embedded) this.useFirstRuleCheckBox.setVisible(false);
    }

   @Override
   final ChartSeries getSettings()
    {
        return indicator;
    }

    @Override
    final void onShow()
    {
        super.onShow();

        // After the inherited show step, the series combo, its label and the rule check box are
        // hidden, each only if it has been created.
        if (seriesCombo != null) seriesCombo.setVisible(false);
        if (seriesLabel != null) seriesLabel.setVisible(false);

        if (useFirstRuleCheckBox != null) useFirstRuleCheckBox.setVisible(false);
    }

    @Override
    final boolean isInputValid()
    {
        // On each failure, msg and textField are set for the caller to report, and checking stops
        // at the first failing field.
        if (!validateField(minPeriodsField, "número de períodos mínimo", "o", 2))
            return false;
        if (!requireField(maxPeriodsField, "número de períodos máximo"))
            return false;

        int shortPeriod = 0, longPeriod = 0;

        try
        {
            shortPeriod = Integer.parseInt(minPeriodsField.getText());
        }
        catch (Exception e)
        {
            msg = "O número de períodos mínimo é inválido.";
            textField = minPeriodsField;
            return false;
        }
        try
        {
            longPeriod = Integer.parseInt(maxPeriodsField.getText());
        }
        catch (Exception e)
        {
            msg = "O número de períodos máximo é inválido.";
            textField = maxPeriodsField;
            return false;
        }
        // Equal periods pass. For example, a minimum of 20 with a maximum of 10 fails and points
        // at the minimum field.
        if (longPeriod < shortPeriod)
        {
            msg = "O número de períodos mínimo não deve ser maior que o máximo.";
            textField = minPeriodsField;
            return false;
        }
        return true;
    }

    @Override
    final void pushToSettings()
    {
        try
        {
            // The inherited values are pushed first. An exception anywhere in this block ends the
            // push with no message, and the change listener is then not told.
            super.pushToSettings();

            indicator.shortPeriod = Integer.parseInt(minPeriodsField.getText());
            indicator.longPeriod  = Integer.parseInt(maxPeriodsField.getText());

            indicator.smoothingType = getSelectedMethod(sourceCombo);
            indicator.calcMode = modeCombo.getSelectedIndex();
            // The histogram flag follows the mode combo: index 4 (Histograma) sets it, and any
            // other mode clears it.
            indicator.setSelected(modeCombo.getSelectedIndex() == 4);
            // The lock is cleared first and only set again from the check box when embedded and
            // visible.
            indicator.setLocked(false);

            // After onShow the series combo is hidden, so this branch is skipped and calcMode
            // stays as read from the mode combo.
            if (embedded && seriesCombo.isVisible())
            {
                indicator.setSourceIndex(seriesCombo.getSelectedIndex());

                // Here calcMode comes from the series choice instead of the mode combo: series
                // index 2 gives 1, and any other index gives 0.
                indicator.calcMode = (indicator.getSourceIndex() != 2 ? 0 : 1);
                if (useFirstRuleCheckBox.isVisible())
                    indicator.setLocked(useFirstRuleCheckBox.isSelected());
            }
            if (changeListener == null) return;
            ChangeEvent e = new ChangeEvent(indicator);
            changeListener.stateChanged(e);
            }
            catch (Exception ex) { }
    }

    private void updateLayout(boolean selected)
    {
        // Only standalone panels switch groups. In histogram mode the line options get -1 and the
        // bar options are placed at 180; otherwise it is the reverse. Embedded panels keep their
        // layout.
        if (!embedded)
        {
            if (selected)
            {
                layoutLineOptions(-1);
                layoutBarOptions(180);
            }
            else
            {
                layoutLineOptions(180);
                layoutBarOptions(-1);
            }
        }
    }

    private void populateList()
    {
        DefaultListModel model = (DefaultListModel) seriesList.getModel();
        model.clear();

        // With Histograma the list shows Alta, Baixa and Limite; any other mode shows Máximo,
        // Mínimo and Máximo - Mínimo.
        if (modeCombo.getSelectedIndex() != 4)
        {
            for (int j = 0; j < 3; j++)
                model.addElement(optionLabels[j]);
        }
        else
        {
            for (int j = 3; j < optionLabels.length; j++)
                model.addElement(optionLabels[j]);
        }
        // Selecting row 0 on the refilled list fires valueChanged, which loads that row's colour
        // into the picker.
        seriesList.setSelectedIndex(0);

        // Stores the current mode and fields, so the indicator follows every list rebuild.
        pushToSettings();
    }

    @Override
    final void updateSelection()
    {
        int rule = seriesList.getSelectedIndex();
        // No selection is treated as row 0.
        if (rule < 0) rule = 0;

        // In line modes, rows map to colour slots 0, 1 and 2. In histogram mode the third row,
        // Limite, maps to slot 3, so slot 2 is not reachable there.
        if (modeCombo.getSelectedIndex() != 4)
        {
            if (rule == 0)
                colorButton.setColor(indicator.getColor(0));
            else if (rule == 1)
                colorButton.setColor(indicator.getColor(1));
            else if (rule == 2)
                colorButton.setColor(indicator.getColor(2));
        }
        else
        {
            if (rule == 0)
                colorButton.setColor(indicator.getColor(0));
            else if (rule == 1)
                colorButton.setColor(indicator.getColor(1));
            else if (rule == 2)
                colorButton.setColor(indicator.getColor(3));
        }
    }

    /*
       * implements ActionListener
       * (non-Javadoc)
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource().equals(this.colorButton))
        {
            int rule = seriesList.getSelectedIndex();
            // Uses the same row-to-slot mapping as updateSelection. For example, with Histograma
            // and Limite selected, the colour is stored in slot 3.
            if (rule < 0) rule = 0;

            Color color = this.colorButton.color;
            if (modeCombo.getSelectedIndex() != 4)
            {
                if (rule == 0)
                {
                    indicator.putColor(0, color, true);
                }
                else if (rule == 1)
                {
                    indicator.putColor(1, color, true);
                }
                else if (rule == 2)
                {
                    indicator.putColor(2, color, true);
                }
            }
            else
            {
                if (rule == 0)
                {
                    indicator.putColor(0, color, true);
                }
                else if (rule == 1)
                {
                    indicator.putColor(1, color, true);
                }
                else if (rule == 2)
                {
                    indicator.putColor(3, color, true);
                }
            }
        }
        else if (event.getSource().equals(modeCombo))
        {
            // A mode change re-lays out the option groups and reloads the list, which also pushes
            // the settings.
            updateLayout(modeCombo.getSelectedIndex() == 4);
            populateList();
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
        // Only events from the series list update the picker.
        if (e.getSource().equals(seriesList))
            updateSelection();
    }

}
