package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Painel para configuração de regras de cores.
 */
final class ColorRulePanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	// Lista de cores
	private JList colorList;
	// Caixas que definem a regra
	private JCheckBox onlyPreviousBarCheckBox, useFirstRuleCheckBox;
	// Regra de cores
	private InsideBarIndicator colorRule = null;
	// Descrição das cores
	private String[] colorNames = {
		"Alta: contorno", "Alta: interior", "Baixa: contorno", "Baixa: interior"
	};

	/**
	 * Cria um painel de configurações de cores de barras.
	 * @param rule regra para modificações
	 * @param embedded indica se deve criar de forma incorporada
	 */
	ColorRulePanel(InsideBarIndicator rule, boolean embedded) {
		colorRule = rule;
		// settings and colorRule are the same object, so base-class logic sees this rule.
		settings = rule;
		this.embedded = embedded;
		
		// Layout
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		// Etiquetas
		JLabel colorLabel = new JLabel("Cores");
		
		// Caixa de marcação da primeira barra
		onlyPreviousBarCheckBox = new JCheckBox("Somente barra ou candle anterior");
		onlyPreviousBarCheckBox.setOpaque(false);
		onlyPreviousBarCheckBox.addActionListener(this);
		
		// Caixa para utilização como outro indicador
		useFirstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
		useFirstRuleCheckBox.setOpaque(false);
		useFirstRuleCheckBox.setVisible(false);
		
		// Lista de cores
		colorList = new JList();
		colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		colorList.setModel(new DefaultListModel());
		colorList.setBounds(0, 0, 120, 66);
		colorList.addListSelectionListener(this);
		
		DefaultListModel model = (DefaultListModel) colorList.getModel();
		
		for(int k = 0; k < colorNames.length; k ++) model.addElement(colorNames[k]);
		
		// Barras de rolagem
		JScrollPane colorPane = new JScrollPane(colorList);
		
		// Botões de cor
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		// Disposição dos componentes
		onlyPreviousBarCheckBox.setBounds(6, 15, 200, 20);
		colorLabel.setBounds(10, 45, 100, 14);
		colorPane.setBounds(10, 60, colorList.getWidth(), colorList.getHeight());
		colorButton.setBounds(142, 60, 120, 21);
		useFirstRuleCheckBox.setBounds(6, 40, 250, 17);
		
		// Montagem
		add(onlyPreviousBarCheckBox);
		
		// Embedded panels show only the checkboxes; the colour list and button are built but not
		// added.
		if(this.embedded == false) {
			add(colorLabel);
			add(colorPane);
			add(colorButton);
		}
		
		add(useFirstRuleCheckBox);
		
		// Valores atuais da regra
		onlyPreviousBarCheckBox.setSelected(colorRule.compareToPrevious);
		useFirstRuleCheckBox.setSelected(colorRule.isLocked());
		
		// Seleciona o primeiro item
		colorList.setSelectedIndex(0);
		
		if(this.embedded == false) useFirstRuleCheckBox.setVisible(false);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.IndicatorOptionsPanel#getSettings()
	 */
	@Override
	final ChartSeries getSettings() { return colorRule; }
	
	/* (non-Javadoc)
	 * @see unnamed.IndicatorOptionsPanel#hasValidValues()
	 */
	@Override
	final boolean isInputValid() { return true; }
	
	/* (non-Javadoc)
	 * @see unnamed.IndicatorOptionsPanel#applyValues()
	 */
	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			
			// Somente primeira regra
			colorRule.compareToPrevious = onlyPreviousBarCheckBox.isSelected();
			// The lock is cleared on every apply and is only set again from the checkbox when the
			// panel is embedded and the box has been made visible.
			colorRule.setLocked(false);
			
			// Bloqueio pela primeira regra
			if (embedded && useFirstRuleCheckBox.isVisible()) {
				colorRule.setLocked(useFirstRuleCheckBox.isSelected());
			}
			
			if(changeListener == null) return;
			
			// The source is the rule itself, so the list panel retitles its selected row. Any
			// exception from applying or notifying is reported here, so applyValues never throws.
			changeListener.stateChanged(new ChangeEvent(colorRule));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.IndicatorOptionsPanel#updateSelection()
	 */
	@Override
	final void updateSelection() {
		// Cor atual
		colorButton.setColor(colorRule.getColor(colorList.getSelectedIndex()));
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// The index is always valid because the list uses single selection and starts at row 0.
		if(event.getSource().equals(colorButton)) {
			// Altera a cor
			colorRule.putColor(colorList.getSelectedIndex(), colorButton.color, true);
		}
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Atualiza a cor
		if(e.getSource().equals(colorList)) updateSelection();
	}
}
