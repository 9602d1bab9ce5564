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

/**
 * Options panel for an RwiIndicator: minimum and maximum periods, smoothing method, display mode
 * and one color per list row. Mode index 4 (Histograma) switches the list rows, the color slots
 * and the layout.
 */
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

    private RwiIndicator indicator = null;

    /**
     * The first three labels are listed for modes 0 to 3, and the last three only for Histograma.
     * List row 2 maps to color slot 2 in the first case and slot 3 in the second.
     */
    private String[] optionLabels = { "Máximo", "Mínimo", "Máximo - Mínimo",
                                      "Alta", "Baixa", "Limite" };

    ChannelPanel(RwiIndicator settings, boolean embedded)
    {
        this.indicator = settings; this.settings = settings; this.embedded = embedded;

        ChannelPanel e = this; // alias

        e.setLayout(null);
        e.setOpaque(false);
        e.setBounds(7, 7, 280, 300);

        JLabel minPeriodsLabel = new JLabel("Período mínimo");
        JLabel maxPeriodsLabel = new JLabel("Período máximo");

        JLabel typeLabel = new JLabel("Tipo da média móvel");

        JLabel displayLabel = new JLabel("Exibir");
        JLabel colorsLabel  = new JLabel("Cores");

        e.minPeriodsField = new JTextField();
        e.minPeriodsField.addKeyListener(new TextInputFilter(3, false));
        e.minPeriodsField.addKeyListener(e);

        e.maxPeriodsField = new JTextField();
        e.maxPeriodsField.addKeyListener(new TextInputFilter(3, false));
        e.maxPeriodsField.addKeyListener(e);

        e.sourceCombo = createMovingAverageBox();

        // The series box is always created, even when not embedded, because the constructor later
        // calls selectIndex on it unconditionally.
        seriesCombo = e.createBox(e.settings.getLabels());

        e.modeCombo = new JComboBox();

        e.modeCombo.addItem("Máximo e Mínimo");
        e.modeCombo.addItem("Máximo - Mínimo");
        e.modeCombo.addItem("Máximo");
        e.modeCombo.addItem("Mínimo");
        // The order of these items is stored as calcMode, and index 4 is tested as Histograma
        // throughout this class.
        e.modeCombo.addItem("Histograma");

        e.useFirstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
        e.useFirstRuleCheckBox.setOpaque(false);
        // The checkbox starts hidden. onShow and the non-embedded branch below hide it again, so
        // it is only seen if shown from elsewhere.
        e.useFirstRuleCheckBox.setVisible(false);

        e.seriesList = new JList();
        e.seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        e.seriesList.setModel(new DefaultListModel());
        e.seriesList.setBounds(0, 0, 120, 50);
        e.seriesList.addListSelectionListener(e);

        JScrollPane scrollPane = new JScrollPane(e.seriesList);

        e.colorButton = new ColorPickerPanel(e.owner, Color.white, e);
        e.colorButton.setToolTipText("Clique aqui para alterar a cor");

        minPeriodsLabel.setBounds(10, 15, 120, 14);
        e.minPeriodsField.setBounds(10, 30, 120, 20);

        maxPeriodsLabel.setBounds(142, 15, 120, 14);
        e.maxPeriodsField.setBounds(142, 30, 120, 20);

        typeLabel.setBounds(10, 60, 120, 14);
        e.sourceCombo.setBounds(10, 75, 120, 20);

        displayLabel.setBounds(142, 60, 120, 14);
        e.modeCombo.setBounds(142, 75, 120, 20);

        colorsLabel.setBounds(10, 105, 100, 14);

        // The scroll pane takes the 120 x 50 size set on the list above.
        scrollPane.setBounds(10, 120, e.seriesList.getWidth(),
                                      e.seriesList.getHeight());
        e.colorButton.setBounds(142, 120, 120, 21);

        e.useFirstRuleCheckBox.setBounds(6, 107, 250, 17);

        e.add(minPeriodsLabel);
        e.add(e.minPeriodsField);
        e.add(maxPeriodsLabel);
        e.add(e.maxPeriodsField);
        e.add(typeLabel);
        e.add(e.sourceCombo);

        if (!embedded)
        {
            e.add(displayLabel);
            e.add(e.modeCombo);
            e.add(colorsLabel);
            e.add(scrollPane);
            e.add(e.colorButton);
        }
        else
        {
            e.seriesLabel = new JLabel("Item (série)");
            e.seriesLabel.setBounds(142, 60, 120, 14);
            e.seriesCombo.setBounds(142, 75, 120, 20);

            e.add(e.seriesLabel);
            e.add(e.seriesCombo);

            if (e.indicator.getSourceIndex() == 0)
                e.indicator.setSourceIndex(0);
        }
        e.add(e.useFirstRuleCheckBox);

        e.minPeriodsField.setText(Integer.toString(e.indicator.shortPeriod));
        e.maxPeriodsField.setText(Integer.toString(e.indicator.longPeriod));

        e.selectMethod(e.sourceCombo, e.indicator.smoothingType);
        e.selectIndex(e.seriesCombo, e.indicator.getSourceIndex());
        e.modeCombo.setSelectedIndex(e.indicator.calcMode);
        // The mode listener is attached after the initial selection, so restoring calcMode does
        // not trigger populateList a second time.
        e.modeCombo.addActionListener(e);

        e.useFirstRuleCheckBox.setSelected(e.indicator.isLocked());

        // isSelected() is the flag applyChanges sets when Histograma is chosen, so this restores
        // the matching layout.
        e.updateLayout(e.indicator.isSelected());

        // populateList ends with applyChanges, so building the panel writes the shown values back
        // into the indicator.
        e.populateList();

        if (!embedded) e.useFirstRuleCheckBox.setVisible(false);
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

        if (seriesCombo != null) seriesCombo.setVisible(false);
        if (seriesLabel != null) seriesLabel.setVisible(false);

        if (useFirstRuleCheckBox != null) useFirstRuleCheckBox.setVisible(false);
    }

    @Override
    final boolean isInputValid()
    {
        // The minimum period goes through validateField, while the maximum is only required. Both
        // are then parsed here, setting msg and textField for the caller on failure.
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
        // Equal minimum and maximum periods are accepted.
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
            super.pushToSettings();

            indicator.shortPeriod = Integer.parseInt(minPeriodsField.getText());
            indicator.longPeriod  = Integer.parseInt(maxPeriodsField.getText());

            indicator.smoothingType = getSelectedMethod(sourceCombo);
            indicator.calcMode = modeCombo.getSelectedIndex();
            // The selected flag is true only in Histograma mode. updateLayout reads it back on the
            // next construction.
            indicator.setSelected(modeCombo.getSelectedIndex() == 4);
            // The lock is cleared on every apply and restored only in the embedded branch when its
            // checkbox is visible.
            indicator.setLocked(false);

            if (embedded && seriesCombo.isVisible())
            {
                indicator.setSourceIndex(seriesCombo.getSelectedIndex());

                // This overrides the mode box: source index 2 gives calcMode 1 (Máximo - Mínimo),
                // any other index gives 0.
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

    /**
     * Standalone only. Histograma places the bar options at y = 180 and hides the line options
     * (-1); other modes do the reverse.
     */
    private void updateLayout(boolean selected)
    {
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

    /**
     * Rebuilds the list for the current mode, then applies the changes.
     */
    private void populateList()
    {
        DefaultListModel model = (DefaultListModel) seriesList.getModel();
        model.clear();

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
        // Selecting row 0 fires valueChanged, which updates the color button for the new rows.
        seriesList.setSelectedIndex(0);

        pushToSettings();
    }

    @Override
    final void updateSelection()
    {
        // The index is -1 while the list is cleared or empty, and falls back to row 0.
        int rule = seriesList.getSelectedIndex();
        if (rule < 0) rule = 0;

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
            // The row maps to a color slot the same way as in updateSelection, so both must change
            // together.
            int rule = seriesList.getSelectedIndex();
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
            // The layout is switched before repopulating, since populateList applies changes using
            // the new mode.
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
        if (e.getSource().equals(seriesList))
            updateSelection();
    }

}
