package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

/** Painel para ajuste dos parâmetros do indicador VWAP. */
final class PeriodSettingsPanel extends IndicatorOptionsPanel implements ActionListener {

	private JComboBox periodCombo;      /** Seleção de período diário, semanal ou mensal */
	private JCheckBox firstRuleCheckBox;/** Utilizar o indicador da primeira regra */
	private Vwap vwapSettings =         /** Objeto com parâmetros do indicador */
		null;

	/** Cria um painel de configurações para o indicador VWAP */
	PeriodSettingsPanel(
			Vwap settings, boolean embedded) {

		this.vwapSettings = settings;
		this.settings = settings;
		this.embedded = embedded;

		/* Cria os campos de configuração do painel */
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		JLabel periodLabel = new JLabel("Período");
		JLabel colorLabel = new JLabel("Cor");
		periodCombo = new JComboBox();
		// The item order is the value stored in period: 0 Diário, 1 Semanal, 2 Mensal.
		periodCombo.addItem("Diário");
		periodCombo.addItem("Semanal");
		periodCombo.addItem("Mensal");
		firstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheckBox.setOpaque(false);
		firstRuleCheckBox.setVisible(false);
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		/* Organiza os campos de configuração no painel */
		periodLabel.setBounds(10, 15, 120, 14);
		periodCombo.setBounds(10, 30, 120, 20);
		colorLabel.setBounds(10, 60, 100, 14);
		colorButton.setBounds(10, 75, 120, 21);
		// This shares the color label row; the check box stays hidden whenever that label is
		// added.
		firstRuleCheckBox.setBounds(6, 62, 250, 17);
		add(periodLabel);
		add(periodCombo);
		if (!this.embedded) {
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(105);
		}
		add(firstRuleCheckBox);

		/* Carrega o valor de configuração para os campos de edição */
		periodCombo.setSelectedIndex(vwapSettings.period);
		firstRuleCheckBox.setSelected(vwapSettings.isLocked());
		updateSelection();

		/* Mostra ou oculta a opção de uso do indicador da primeira regra */
		if (!this.embedded)
			firstRuleCheckBox.setVisible(false);
	}

	/** Retorna a configuração modificada */
	@Override
	final ChartSeries getSettings() {
		return vwapSettings;
	}

	/** Verifica se as configurações estão corretas */
	@Override
	final boolean isInputValid() {
		// Nothing typed needs checking, because the combo offers only its three items.
		return true;
	}

	/** Atualiza os valores dos parâmetros a partir dos campos de edição */
	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			vwapSettings.period =
					periodCombo.getSelectedIndex();
			// Locked is reset, then taken from the check box only when embedded and visible.
			vwapSettings.setLocked(false);
			if (embedded && firstRuleCheckBox.isVisible())
				vwapSettings.setLocked(firstRuleCheckBox.isSelected());
			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(vwapSettings));
		}
		catch (Exception ex) { }
	}
    
	/** Atualiza o botão de cor com a cor configurada no indicador */
    @Override
    final void updateSelection() {
		colorButton.setColor(
			vwapSettings.getColor(0));
    }
    
    /** Recebe eventos gerados na interface do painel */
    @Override
    public final void actionPerformed(ActionEvent event) {
    	// The combo has no listener, so a new period is stored only when applySettings runs.
    	if (event.getSource().equals(colorButton))
			vwapSettings.putColor(
				0, colorButton.color, true);
    }
}
