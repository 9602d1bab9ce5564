package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for a CandlePatternIndicator. An embedded panel shows only the pattern combo; the
 * name check, colour button and line options are added only when the panel is not embedded.
 */
final class IndicatorColorPanel extends IndicatorOptionsPanel
	implements ActionListener {	
	private CandlePatternIndicator settings = null;
	private JComboBox styleCombo;
	private JCheckBox showNameCheck;
	private JCheckBox firstRuleCheck;

	IndicatorColorPanel(CandlePatternIndicator settings, boolean embedded) {		
		this.settings = settings;
		super.settings = settings;		
		this.embedded = embedded;
		setLayout(null);

		final int lf = 10, tf1 = 15, tf2 = 30, lt = 60, tt = 75;
		final int lt2 = lf + 116 + 12;
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		JLabel patternLabel = new JLabel("Padrão");
		JLabel colorLabel = new JLabel("Cor");

		final String[] items = settings.patternNames;
		styleCombo = new JComboBox();
		styleCombo.setMaximumRowCount(20);

		for (int i = 0; i < items.length; i++) {
			styleCombo.addItem(items[i]);
		}

		// Colour button clicks come back to this panel through actionPerformed.
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		showNameCheck = new JCheckBox("Exibir nome");
		showNameCheck.setOpaque(false);

		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		patternLabel.setBounds(lf, tf1, 120, 14);
		styleCombo.setBounds(lf, tf2, 120, 20);
		showNameCheck.setBounds(lt2, tf2, 120, 20);

		colorLabel.setBounds(lf, lt, 100, 14);
		colorButton.setBounds(lf, tt, 120, 21);
		firstRuleCheck.setBounds(lf - 4, tt - 13, 250, 17);
			
		add(patternLabel);
		add(styleCombo);

		if (!embedded) {
			add(showNameCheck);
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(105);
		}
		add(firstRuleCheck);		

		// patternIndex must index settings.patternNames, or be -1; JComboBox throws
		// IllegalArgumentException for any other index.
		styleCombo.setSelectedIndex(settings.patternIndex);
		showNameCheck.setSelected(settings.useFilter);
		firstRuleCheck.setSelected(settings.isLocked());
		updateSelection();
		// The listener is added only after the stored pattern is selected, so loading the panel
		// does not run applySettings or fire a change.
		styleCombo.addActionListener(this);
		if (!embedded) {
			firstRuleCheck.setVisible(false);
		}		
	}	
	
	@Override
	ChartSeries getSettings() {
		return settings;	
	}
	
	/**
	 * Valida os campos e determina se as informações estão corretas.
	 * @return Será <i>true</i> caso os dados estejam corretos, caso contrário será <i>false</i>.
	 */
	@Override
	boolean isInputValid() {
		return true;
	}

	/**
	 * Transfere os dados informado nos campos para o objeto que guarda as configurações do indicador.
	 */
	@Override
	void pushToSettings() {
		try {
			super.pushToSettings();			

			settings.patternIndex = styleCombo.getSelectedIndex();
			settings.useFilter = showNameCheck.isSelected();			
			// The lock is cleared first. Only an embedded panel whose first-rule check is visible
			// may set it again.
			settings.setLocked(false);

			if (embedded) {
				if (firstRuleCheck.isVisible()) {
					settings.setLocked(firstRuleCheck.isSelected());
				}				
			}
			// Without a listener the settings are still written; only the notification is skipped.
			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(settings));
		}
		catch (Exception e) {			
		}
	}

	/**
	 * Atualiza o painel após alteração no indicador selecionado.
	 */
	@Override
	void updateSelection() {
		// This panel edits colour slot 0 only.
		colorButton.setColor(settings.getColor(0));
	}	

	/**
	 * Recebe e trata eventos de ações ocorridas nos controles.
	 */	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			settings.putColor(0, colorButton.color, true);
		} else if (e.getSource().equals(styleCombo)) {
			// Picking a pattern applies it at once, without waiting for confirmation.
			pushToSettings();
		}
	}
}
