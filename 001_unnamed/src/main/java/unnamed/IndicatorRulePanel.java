/*
 * Edits a TrendFollowing rule: the indicator it follows, the timeframe, and the rising and falling
 * colours. It hosts one embedded options panel per available indicator inside a holder panel. Only
 * the panel for the indicator chosen in the combo is shown, and that panel becomes activePanel.
 * Validation delegates to the active panel and, on success, has it push its own settings.
 * pushToSettings records the chosen code, the timeframe and the active panel's settings text on
 * the rule, then notifies the change listener.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

final class IndicatorRulePanel extends IndicatorOptionsPanel implements ActionListener{

	private JComboBox indicatorCombo, sourceCombo;
	private ColorPickerPanel colorAbove = null, colorBelow = null;
	
	private JPanel indicatorHolder;
	private IndicatorOptionsPanel activePanel = null;
	private IndicatorOptionsPanel[] indicatorPanels;
	
	private TrendFollowing ruleSettings = null;
	private ArrayList indicators;
	/**
	 * Set by onHide; once true, every later refreshVisibility calls onHide on the active panel
	 * before refreshing it, which embedded mode always does.
	 */
	private boolean changed = false;

	IndicatorRulePanel(TrendFollowing rule, boolean embed){
		ruleSettings = rule;
		embedded = embed;
		settings = ruleSettings;
		
		
		this.setLayout(null); 
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel lblType = new JLabel("Tipo");
		JLabel lblPeriod = new JLabel("Período");		
		JLabel lblRising = new JLabel("Tendência de alta");
		JLabel lblFalling = new JLabel("Tendência de baixa");

		// tipo
		this.indicatorCombo = new JComboBox();
		this.indicatorCombo.setMaximumRowCount(30);
		indicators = ruleSettings.getSortedIndicators();
		// Combo items and indicatorPanels share indexes, so the combo's selected index picks the
		// panel directly.
		for(int i = 0; indicators != null &&  i < indicators.size(); i++){
			this.indicatorCombo.addItem(indicators.get(i));
		}
		
		this.sourceCombo = new JComboBox();
		this.sourceCombo.setMaximumRowCount(20);
		String[] timeframes = ruleSettings.timeframeNames;
		for(int i = 0; timeframes != null && i < timeframes.length; i++)
			this.sourceCombo.addItem(timeframes[i]);
		
		// cores
		this.colorAbove = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorAbove.setToolTipText("Clique aqui para alterar a cor");
		this.colorBelow = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorBelow.setToolTipText("Clique aqui para alterar a cor");
		
		this.indicatorHolder = new JPanel();
		this.indicatorHolder.setLayout(null);
		this.indicatorHolder.setOpaque(false);
		this.indicatorHolder.setBounds(-7, 85, 285, 200);
		
		// inicializa os paineis dos indicadores
		this.indicatorPanels = new IndicatorOptionsPanel[indicators.size()];
		for(int i = 0; i < indicators.size(); i++){
				NamedEntry ref = (NamedEntry) indicators.get(i);
				// Every indicator first gets a default embedded panel built from its payload; for
				// the stored indicator, the block below replaces it.
				this.indicatorPanels[i] = ref.payload.createLegend(true);
				this.indicatorPanels[i].applyItem(ruleSettings.getSource(), true);
				this.indicatorPanels[i].onShow();
		}
		
		int code = ruleSettings.indicatorIndex;
		// A negative stored code leaves the combo at its default selection and every panel at its
		// defaults.
		if(code >= 0){
			int done = 0;
			ChartSeries def = null;
			String defText = ruleSettings.subStudyName;
			if(defText != null && defText.length() > 0){
				// subStudyName holds the text pushToSettings took from the active panel's
				// settings, so reopening the rule rebuilds that panel from saved values instead of
				// the entry's defaults.
				def = MovingAverages.createSeries(defText);
			}
			// Stops at the first entry whose code matches. The replacement happens before panels
			// are added to the holder, so the discarded default panel is never added.
			for(int i = 0; i < indicators.size() && done == 0; i++){
				NamedEntry ref = (NamedEntry) indicators.get(i);
				if(code == ref.code){
					if(def == null) def = ref.payload;
					this.indicatorPanels[i] = def.createLegend(true);
					this.indicatorPanels[i].applyItem(ruleSettings.getSource(), true);
					this.indicatorPanels[i].onShow();
					this.indicatorPanels[i].setOwner(this.owner);
					this.indicatorCombo.setSelectedIndex(i);
					done = 1;
					
				}
			}
		}
		
		lblType.setBounds(10, 15, 120, 14);
		this.indicatorCombo.setBounds(10, 30, 120, 20);		
		lblPeriod.setBounds(10 + 132, 15, 50, 14);
		this.sourceCombo.setBounds(10 + 132, 30, 120, 20);
		
		lblRising.setBounds(10, 60, 120, 14);
		this.colorAbove.setBounds(10, 75, 120, 21);

		lblFalling.setBounds(10 + 132, 60, 120, 14);
		this.colorBelow.setBounds(10 + 132, 75, 120, 21);
		
		this.add(lblType);
		this.add(this.indicatorCombo);
		this.add(lblPeriod);
		this.add(this.sourceCombo);
		if(this.embedded == false){
			this.add(lblRising);
			this.add(this.colorAbove);
			this.add(lblFalling);
			this.add(this.colorBelow);
		}else{
			// Embedded mode omits the colour pickers, so the indicator options move up from y 85
			// to y 38.
			this.indicatorHolder.setBounds(-7, 38, 285, 200);
		}

		for(int i = 0; i < this.indicatorPanels.length; i++)
			this.indicatorHolder.add(this.indicatorPanels[i]);
		this.add(this.indicatorHolder);

		int tfIndex = ruleSettings.timeframeIndex;
		// Both combos get their listeners only after their initial selections, so the selections
		// made here trigger neither refreshVisibility nor pushToSettings.
		this.sourceCombo.setSelectedIndex(tfIndex);

		this.indicatorCombo.addActionListener(this);
		this.sourceCombo.addActionListener(this);
		
		this.updateSelection();
		this.refreshVisibility();
	}

	@Override
	final ChartSeries getSettings(){
		return ruleSettings;
	}
	
	@Override
	final void onHide(){
		this.changed = true;
	}
	
	private void refreshVisibility(){
		// With no selection the first panel is shown; if the array is empty, activePanel keeps its
		// previous value.
		int index = indicatorCombo.getSelectedIndex();
		if(index < 0) index = 0;
		for(int i = 0; i < indicatorPanels.length; i++){
				boolean show = (i == index);
				indicatorPanels[i].setVisible(show);
				if(show) activePanel = indicatorPanels[i];
		}
		UiUtils.applyFonts((Container) indicatorHolder);
		
		if(activePanel != null){
			if(changed || embedded) activePanel.onHide();
			activePanel.refresh();
		}
		
		pushToSettings();
	}
	
	@Override
	final boolean isInputValid(){
		// verifica se devem ser aplicadas as configuracoes do painel ativo
		if(activePanel != null){
				// On failure, the nested panel's message and field are copied here so the caller
				// reports the nested error. On success its settings are pushed, so a passing check
				// also saves them.
				if(activePanel.isInputValid() == false){
					msg = activePanel.getMessage();
					textField = activePanel.getTextField();
					return false;
				}else
					activePanel.pushToSettings();	
		}
		
		return true;
	}
	
	@Override
	final void pushToSettings(){
		try{
			super.pushToSettings();
			
			// The rule stores the entry's code, not its combo index; the constructor matches on
			// that code.
			NamedEntry ref = (NamedEntry) indicatorCombo.getSelectedItem();
			ruleSettings.timeframeIndex = sourceCombo.getSelectedIndex();
			ruleSettings.indicatorIndex = ref.code;
			
			if(activePanel != null){
				ruleSettings.subStudyName = activePanel.getSettings().toString();
			}
			
			if(changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(ruleSettings));
		}catch(Exception e){}
	}
	
	@Override
	final void updateSelection(){
		colorAbove.setColor(ruleSettings.getColor(0));
		colorBelow.setColor(ruleSettings.getColor(1));
	}
	
	/**
	 * Both colours are written whichever picker fired, so the rule always matches both buttons.
	 */
	private void saveColors(){
		ruleSettings.putColor(0, colorAbove.color, true);
		ruleSettings.putColor(1, colorBelow.color, true);
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae){
		if(ae.getSource().equals(indicatorCombo))
			refreshVisibility();
		else if(ae.getSource().equals(sourceCombo))
			pushToSettings();
		else if(ae.getSource().equals(colorAbove))
			saveColors();
		else if(ae.getSource().equals(colorBelow))
			saveColors();
	}
}
