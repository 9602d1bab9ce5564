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
    private TradePositionIndicator settings12 = null;

    PositionPanel(TradePositionIndicator settings12, boolean embedded) {
        this.settings12 = settings12;
        this.settings = settings12;
        this.embedded = embedded;
        PositionPanel panel = this;
        panel.setLayout(null);
        panel.setOpaque(false);
        panel.setBounds(7, 7, 280, 300);
        JLabel jLabel = new JLabel("Tipo da posi\u00e7\u00e3o");
        JLabel jLabel2 = new JLabel("Valor");
        JLabel jLabel3 = new JLabel("Cor");
        // Both combo indexes are stored as is, in sideIndex and metricType, so item order defines
        // the stored values.
        panel.positionTypeCombo = new JComboBox();
        panel.positionTypeCombo.addItem("Geral");
        panel.positionTypeCombo.addItem("Intraday");
        panel.valueCombo = new JComboBox();
        panel.valueCombo.addItem("Pre\u00e7o m\u00e9dio");
        panel.valueCombo.addItem("L/P Projetado");
        panel.valueCombo.addItem("Qtde.");
        panel.valueCombo.addItem("Lado");
        panel.colorButton = new ColorPickerPanel(panel.owner, Color.white, panel);
        panel.colorButton.setToolTipText("Clique aqui para alterar a cor");
        jLabel.setBounds(10, 15, 120, 14);
        panel.positionTypeCombo.setBounds(10, 30, 120, 20);
        jLabel2.setBounds(142, 15, 50, 14);
        panel.valueCombo.setBounds(142, 30, 120, 20);
        jLabel3.setBounds(10, 60, 100, 14);
        panel.colorButton.setBounds(10, 75, 120, 21);
        panel.add(jLabel);
        panel.add(panel.positionTypeCombo);
        panel.add(jLabel2);
        panel.add(panel.valueCombo);
        if (!panel.embedded) {
            panel.add(jLabel3);
            panel.add(panel.colorButton);
            // Line options start at y 105, just below the colour row.
            panel.layoutLineOptions(105);
        }
        // The stored indexes must fit the combos (0-1 and 0-3). JComboBox rejects any other index
        // with IllegalArgumentException.
        panel.positionTypeCombo.setSelectedIndex(panel.settings12.sideIndex);
        panel.valueCombo.setSelectedIndex(panel.settings12.metricType);
        panel.positionTypeCombo.addActionListener(panel);
        panel.valueCombo.addActionListener(panel);
        panel.updateSelection();
    }

    @Override
    final ChartSeries getSettings() {
        return this.settings12;
    }

    @Override
    final boolean isInputValid() {
        // Both inputs are combos with fixed items, so there is nothing to reject.
        return true;
    }

    @Override
    final void pushToSettings() {
        // Exceptions are swallowed, and a failure means no change event is sent.
        try {
            super.pushToSettings();
            this.settings12.sideIndex = this.positionTypeCombo.getSelectedIndex();
            this.settings12.metricType = this.valueCombo.getSelectedIndex();
            if (this.changeListener == null) {
                return;
            }
            this.changeListener.stateChanged(new ChangeEvent(this.settings12));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    final void updateSelection() {
        this.colorButton.setColor(this.settings12.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource().equals(this.colorButton)) {
            this.settings12.putColor(0, this.colorButton.color, true);
            return;
        }
        if (actionEvent.getSource().equals(this.valueCombo) || actionEvent.getSource().equals(this.positionTypeCombo)) {
            this.pushToSettings();
        }
    }
}
