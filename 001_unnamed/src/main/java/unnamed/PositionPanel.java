/*
 * Options panel for a TradePositionIndicator. It holds a position type stored as sideIndex, a
 * value kind stored as metricType, and colour index 0 on a standalone panel. Combo indexes map
 * straight onto the indicator fields. Listeners are attached only after the stored indexes are
 * selected, so loading is silent. After that, every combo change calls pushToSettings, which
 * copies both indexes and notifies the change listener. Colour changes are written at once.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

final class PositionPanel
extends IndicatorOptionsPanel
implements ActionListener {

    private JComboBox positionTypeCombo;
    private JComboBox valueCombo;
    private TradePositionIndicator indicator = null;

    PositionPanel(TradePositionIndicator indicator, boolean embedded) {
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;
        this.setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);
        JLabel positionTypeLabel = new JLabel("Tipo da posi\u00e7\u00e3o");
        JLabel valueLabel = new JLabel("Valor");
        JLabel colorLabel = new JLabel("Cor");
        this.positionTypeCombo = new JComboBox();
        // Item order is the sideIndex value: 0 is "Geral" and 1 is "Intraday".
        this.positionTypeCombo.addItem("Geral");
        this.positionTypeCombo.addItem("Intraday");
        this.valueCombo = new JComboBox();
        // Item order is the metricType value, 0 to 3. A stored value outside that range makes
        // setSelectedIndex below throw.
        this.valueCombo.addItem("Pre\u00e7o m\u00e9dio");
        this.valueCombo.addItem("L/P Projetado");
        this.valueCombo.addItem("Qtde.");
        this.valueCombo.addItem("Lado");
        this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        this.colorButton.setToolTipText("Clique aqui para alterar a cor");
        positionTypeLabel.setBounds(10, 15, 120, 14);
        this.positionTypeCombo.setBounds(10, 30, 120, 20);
        valueLabel.setBounds(142, 15, 50, 14);
        this.valueCombo.setBounds(142, 30, 120, 20);
        colorLabel.setBounds(10, 60, 100, 14);
        this.colorButton.setBounds(10, 75, 120, 21);
        this.add(positionTypeLabel);
        this.add(this.positionTypeCombo);
        this.add(valueLabel);
        this.add(this.valueCombo);
        if (!this.embedded) {
            this.add(colorLabel);
            this.add(this.colorButton);
            this.layoutLineOptions(105);
        }
        this.positionTypeCombo.setSelectedIndex(this.indicator.sideIndex);
        this.valueCombo.setSelectedIndex(this.indicator.metricType);
        this.positionTypeCombo.addActionListener(this);
        this.valueCombo.addActionListener(this);
        this.updateSelection();
    }

    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }

    @Override
    final boolean isInputValid() {
        // Always valid, because both inputs are combos with a fixed item set and nothing is typed.
        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            // Any exception is swallowed, which skips the change event.
            super.pushToSettings();
            this.indicator.sideIndex = this.positionTypeCombo.getSelectedIndex();
            this.indicator.metricType = this.valueCombo.getSelectedIndex();
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    final void updateSelection() {
        this.colorButton.setColor(this.indicator.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource().equals(this.colorButton)) {
            this.indicator.putColor(0, this.colorButton.color, true);
            return;
        }
        // A change in either combo pushes both indexes immediately.
        if (actionEvent.getSource().equals(this.valueCombo) || actionEvent.getSource().equals(this.positionTypeCombo)) {
            this.pushToSettings();
        }
    }
}
