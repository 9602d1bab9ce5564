/*
 * Edits the single color of a PriceTypeIndicator and its first-rule lock in a fixed-layout Swing
 * panel. Standalone, it adds a color picker and places the shared line options at y 60. Embedded,
 * only the first-rule check box is added. Color picks write slot 0 right away, while
 * pushToSettings sets the lock and notifies changeListener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

final class SingleColorSettingsPanel extends IndicatorOptionsPanel implements ActionListener
{
    private PriceTypeIndicator colorSettings = null;
    private JCheckBox firstRuleCheck;

    SingleColorSettingsPanel(PriceTypeIndicator colorSettings, boolean embedded)
    {
        this.colorSettings = colorSettings;

        this.settings = colorSettings;
        this.embedded = embedded;

        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        // Hidden from creation and hidden again below when standalone. Its state is read only if
        // other code makes it visible while the panel is embedded.
        this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        this.firstRuleCheck.setOpaque(false);
        this.firstRuleCheck.setVisible(false);
        JLabel colorLabel = new JLabel("Cor");
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        colorLabel.setBounds(10, 15, 100, 14);
        this.colorButton.setBounds(10, 30, 120, 21);
        this.firstRuleCheck.setBounds(6, 17, 250, 17);
        if (!this.embedded)
        {
            this.add(colorLabel);
            this.add(this.colorButton);
            this.layoutLineOptions(60);
        }
        this.add(this.firstRuleCheck);
        this.firstRuleCheck.setSelected(this.colorSettings.isLocked());
        // Replaces the picker's white default with stored slot 0.
        this.updateSelection();
        if (!this.embedded) this.firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings()
    {
        return this.colorSettings;
    }

    @Override
    final boolean isInputValid()
    {
        return true;
    }

    @Override
    final void pushToSettings()
    {
        try
        {
            super.pushToSettings();
            // The lock is reset on every push and re-applied only from a visible embedded check
            // box. An exception aborts the push before the notification.
            this.colorSettings.setLocked(false);
            if (this.embedded && this.firstRuleCheck.isVisible())
            {
                this.colorSettings.setLocked(this.firstRuleCheck.isSelected());
            }
            if (this.changeListener == null) return;
            this.changeListener.stateChanged(new ChangeEvent(this.colorSettings));
        }
        catch (Exception _ex)
        {
        }
    }

    @Override
    final void updateSelection()
    {
        this.colorButton.setColor(this.colorSettings.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(this.colorButton))
        {
            // The chosen color goes into slot 0 immediately, without a change notification.
            this.colorSettings.putColor(0, this.colorButton.color, true);
        }
    }
}
