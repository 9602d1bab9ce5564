/*
 * Edits PivotPoints settings in a fixed-layout Swing panel: pivot formula, price position, name
 * and last-value flags, the previous-hour option, and per-line visibility and colors. The
 * constructor builds one check box and one color picker per label from getLabels. It loads every
 * control from the settings, then fills the pickers through updateSelection. pushToSettings copies
 * all controls back and notifies changeListener, while picker actions only copy colors through
 * applyColors. In embedded mode the per-line controls are hidden but keep their loaded state and
 * are still written back.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

final class PriceLinesSettingsPanel extends IndicatorOptionsPanel implements ActionListener
{
    private PivotPoints seriesSettings = null;
    /**
     * Number of labels from getLabels; it sizes both per-line arrays and bounds every loop over
     * them.
     */
    private int seriesCount = 0;

    private JComboBox typeCombo, positionCombo, seriesCombo;
    private JCheckBox showNameCheck, lastValueCheck, previousHourCheck;
    private JCheckBox[] seriesChecks;
    private ColorPickerPanel[] colorButtons;

    PriceLinesSettingsPanel(PivotPoints seriesSettings, boolean embedded)
    {
        this.seriesSettings = seriesSettings;

        this.settings = seriesSettings;
        this.embedded = embedded;

        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        JLabel typeLabel = new JLabel("Tipo");
        JLabel valueLabel = new JLabel("Valor");
        this.typeCombo = new JComboBox();
        this.typeCombo.addItem("(H + L + C) / 3");
        this.typeCombo.addItem("(O + H + L + C) / 4");
        this.typeCombo.addItem("(H + L + O + O) / 4");
        this.typeCombo.addItem("(H + L + C + C) / 4");
        this.positionCombo = new JComboBox();
        this.positionCombo.addItem("Exibir \u00e0 esquerda");
        this.positionCombo.addItem("Exibir \u00e0 direita");
        this.positionCombo.addItem("Exibir na escala");
        this.positionCombo.addItem("N\u00e3o exibir");
        this.showNameCheck = new JCheckBox("Exibir nome");
        this.showNameCheck.setOpaque(false);
        this.lastValueCheck = new JCheckBox("Somente \u00faltimo valor");
        this.lastValueCheck.setOpaque(false);
        this.previousHourCheck = new JCheckBox("Hora anterior");
        this.previousHourCheck.setOpaque(false);
        this.previousHourCheck.setToolTipText("Gr\u00e1fico intraday: utilizar hora anterior como base no c\u00e1lculo");
        // Built in both modes but added only when embedded, where it chooses the source series.
        this.seriesCombo = this.createBox(this.settings.getLabels());
        typeLabel.setBounds(10, 15, 50, 14);
        this.typeCombo.setBounds(10, 30, 120, 20);
        valueLabel.setBounds(142, 15, 120, 14);
        this.positionCombo.setBounds(142, 30, 120, 20);
        this.showNameCheck.setBounds(138, 64, 140, 14);
        this.lastValueCheck.setBounds(138, 84, 140, 14);
        this.previousHourCheck.setBounds(138, 104, 140, 14);
        this.add(typeLabel);
        this.add(this.typeCombo);
        if (!this.embedded)
        {
            this.add(valueLabel);
            this.add(this.positionCombo);
            this.add(this.showNameCheck);
            this.add(this.lastValueCheck);
            this.add(this.previousHourCheck);
        }
        else
        {
            JLabel itemLabel = new JLabel("Item (s\u00e9rie)");
            itemLabel.setBounds(142, 15, 120, 14);
            this.seriesCombo.setBounds(142, 30, 120, 20);
            // Embedded mode moves the previous-hour box to the left column, under the formula
            // combo.
            this.previousHourCheck.setBounds(6, 60, 140, 14);
            this.add(itemLabel);
            this.add(this.seriesCombo);
            this.add(this.previousHourCheck);
            if (this.seriesSettings.getSourceIndex() == 0) this.seriesSettings.setSourceIndex(0);
        }
        String[] labels = this.seriesSettings.getLabels();
        this.seriesCount = labels.length;
        this.seriesChecks = new JCheckBox[this.seriesCount];
        this.colorButtons = new ColorPickerPanel[this.seriesCount];
        boolean[] visibility = this.seriesSettings.getVisibleLines();
        // Each row sits 20 pixels below the previous one, starting at y 64 for the box and 62 for
        // its picker; row 3, for example, is at 124 and 122. Pickers start white and get their
        // real colors from updateSelection at the end of the constructor.
        for (int i = 0; i < this.seriesCount; i++)
        {
            this.seriesChecks[i] = new JCheckBox(labels[i]);
            this.seriesChecks[i].setBounds(6, 64 + i * 20, 60, 14);
            this.seriesChecks[i].setSelected(visibility[i]);
            this.seriesChecks[i].setOpaque(false);
            this.colorButtons[i] = new ColorPickerPanel(this.owner, Color.white, this);
            this.colorButtons[i].setBounds(70, 62 + i * 20, 60, 18);
            this.colorButtons[i].setToolTipText("Clique aqui para alterar a cor");
            if (!this.embedded)
            {
                this.add(this.seriesChecks[i]);
                this.add(this.colorButtons[i]);
            }
        }
        this.typeCombo.setSelectedIndex(this.seriesSettings.pivotType);
        this.showNameCheck.setSelected(this.seriesSettings.showLabels);
        this.lastValueCheck.setSelected(this.seriesSettings.showPrices);
        this.previousHourCheck.setSelected(this.seriesSettings.extendLines);
        this.selectIndex(this.seriesCombo, this.seriesSettings.getSourceIndex());
        // Maps drawMode to a combo position: 0 to 3 (Não exibir), 1 to 2 (na escala), 2 to 0 (à
        // esquerda), 3 to 1 (à direita). Any other value keeps the first item.
        if (this.seriesSettings.drawMode == 0)
        {
            this.positionCombo.setSelectedIndex(3);
        }
        else if (this.seriesSettings.drawMode == 1)
        {
            this.positionCombo.setSelectedIndex(2);
        }
        else if (this.seriesSettings.drawMode == 2)
        {
            this.positionCombo.setSelectedIndex(0);
        }
        else if (this.seriesSettings.drawMode == 3)
        {
            this.positionCombo.setSelectedIndex(1);
        }
        // updateSelection must run after all pickers exist and before any applyColors. Otherwise
        // the white defaults would overwrite the stored colors.
        if (!this.embedded) this.layoutLineOptions(215);
        this.updateSelection();
    }

    @Override
    final ChartSeries getSettings()
    {
        return this.seriesSettings;
    }

    @Override
    final boolean isInputValid()
    {
        return true;
    }

    @Override
    final void pushToSettings()
    {
        // Expects at least seven labels for the fixed pivot, R1 to R3 and S1 to S3 slots. With
        // fewer, the index exception is swallowed, and the later fields, source index and
        // notification are skipped. Colors are stored before everything else.
        try
        {
            super.pushToSettings();
            this.applyColors();
            this.seriesSettings.pivotType = this.typeCombo.getSelectedIndex();
            this.seriesSettings.showPivot = this.seriesChecks[0].isSelected();
            this.seriesSettings.showR1 = this.seriesChecks[1].isSelected();
            this.seriesSettings.showS1 = this.seriesChecks[2].isSelected();
            this.seriesSettings.showR2 = this.seriesChecks[3].isSelected();
            this.seriesSettings.showS2 = this.seriesChecks[4].isSelected();
            this.seriesSettings.showR3 = this.seriesChecks[5].isSelected();
            this.seriesSettings.showS3 = this.seriesChecks[6].isSelected();
            this.seriesSettings.showLabels = this.showNameCheck.isSelected();
            this.seriesSettings.showPrices = this.lastValueCheck.isSelected();
            this.seriesSettings.extendLines = this.previousHourCheck.isSelected();
            // Inverse of the constructor's drawMode mapping; an index of -1 leaves drawMode
            // unchanged.
            if (this.positionCombo.getSelectedIndex() == 3)
            {
                this.seriesSettings.drawMode = 0;
            }
            else if (this.positionCombo.getSelectedIndex() == 2)
            {
                this.seriesSettings.drawMode = 1;
            }
            else if (this.positionCombo.getSelectedIndex() == 0)
            {
                this.seriesSettings.drawMode = 2;
            }
            else if (this.positionCombo.getSelectedIndex() == 1)
            {
                this.seriesSettings.drawMode = 3;
            }
            // The source index is written only when embedded, the only mode in which seriesCombo
            // is shown.
            if (this.embedded) this.seriesSettings.setSourceIndex(this.seriesCombo.getSelectedIndex());
            if (this.changeListener == null) return;
            this.changeListener.stateChanged(new ChangeEvent(this.seriesSettings));
        }
        catch (Exception _ex)
        {
        }
    }

    /**
     * Copies color slot i into picker i, the reverse of applyColors.
     */
    @Override
    final void updateSelection()
    {
        for (int i = 0; i < this.seriesCount; i++)
        {
            this.colorButtons[i].setColor(this.seriesSettings.getColor(i));
        }
    }

    private void applyColors()
    {
        for (int i = 0; i < this.seriesCount; i++)
        {
            this.seriesSettings.putColor(i, this.colorButtons[i].color, true);
        }
    }

    /**
     * Any picker change stores every picker's color at once without notifying changeListener.
     * Other controls have no listener here and reach the settings only through pushToSettings.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof ColorPickerPanel)
        {
            this.applyColors();
        }
    }
}
