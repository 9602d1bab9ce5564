package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor for the working copy of the chart groups. Each group's series are listed in order, its
 * first series marked with arrowPrefix. Row k of the list matches panel k in indicatorPanels, and
 * rows run group by group, so a row index is also a flat series index.
 */
final class IndicatorListPanel extends JPanel implements ActionListener, ChangeListener, ListSelectionListener {
	// Cor de fundo
	private Color panelBackground = new Color(236, 236, 236);
	
	private Font titleFont = null, boldFont = null;
	private Font plainFont = null;
	
	private JButton addButton, removeButton,
					moveUpButton, moveDownButton, positionButton;
	JList indicatorList;
	private JCheckBox applyToAllCheckBox;
	private InsertIndicatorDialog editorDialog;
	
	private JDialog parentDialog;
	private JPanel parametersPanel;
	
	private ArrayList indicatorPanels = new ArrayList();
	
	private IndicatorOptionsPanel currentPanel = null;
	
	// Lista especial de gráficos/indicadores para o diálogo
	ArrayList groups = null;
	/**
	 * Source of the chart items; groups is built from their copies and handed to the insert
	 * dialog.
	 */
	private ChartToolbar container = null;
	
	// Prefixo indicando a série pai (principal)
	private String arrowPrefix = "► ";
	
	/**
	 * Set while add applies every panel, so the change events those panels fire do not retitle the
	 * selected row.
	 */
	private boolean suppressEvents = false;
	private boolean isMoving = false;
	private boolean initialized = false;
	boolean applyToAll = false;
	
	private boolean fullMode = false;
	
	IndicatorListPanel(JDialog dialog, ChartToolbar toolBar, boolean full) {
		parentDialog = dialog;
		fullMode = full;
		
		this.titleFont = UiUtils.fontFor("Arial", true, 14.0F);
		this.boldFont = UiUtils.fontFor("Arial", true, 11.0F);
		this.plainFont = UiUtils.fontFor("Arial", false, 11.0F);		
		
		setContainer(toolBar);
	}
	
	/**
	 * Modifica o container de gráficos e indicadores para o diálogo.
	 * @param toolBar nova barra de ferramentas especial
	 */
	final void setContainer(ChartToolbar toolBar) {
		this.container = toolBar;
		
		if(this.container != null) {
			// Copia o conteúdo existente
			ArrayList items;
			
			// groups is only replaced when the toolbar has at least one item; otherwise the
			// previous groups stay in place.
			if((items = this.container.getChartItems()) != null) {
				if(items.size() > 0) {
					groups = new ArrayList();
					for(int i = 0; i < items.size(); i ++) {
						groups.add(((Chart) items.get(i)).copy());
						((Chart) items.get(i)).setSelected(false);
					}
				}
			}
			// Atualiza estados
			toolBar.refresh();
		}
		
		// Components are built only on the first call; later calls only refill the list from the
		// new groups.
		if (!initialized) {
			// Painel da lista de indicadores
			int height = 274;
			int firstButtonTop = 309;
			int panelWidth = 0;
			
			// Layout
			setLayout(null);

			// Compact mode: the list is 32 px shorter, the buttons sit 31 px higher and the
			// parameters panel is 35 px wider.
			if(fullMode == true) {
				setBackground(panelBackground);
			}
			else {
				setOpaque(false);
				height -= 32;
				firstButtonTop -= 31;
				panelWidth += 35;
			}
			
			// Botões
			addButton = new JButton("+");
			removeButton = new JButton("–");
			moveUpButton = new JButton("▲");
			moveDownButton = new JButton("▼");
			positionButton = new JButton("L");

			// Lista/painel de indicadores
			indicatorList = new JList();
			indicatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			indicatorList.setModel(new DefaultListModel());
			indicatorList.setBounds(0, 0, 261, height);
			indicatorList.addListSelectionListener(this);

			// Checkbox de aplicação a todos
			applyToAllCheckBox = new JCheckBox("Aplicar estas configurações aos demais gráficos");
			applyToAllCheckBox.setBounds(285, 313, 270, 17);
			applyToAllCheckBox.setOpaque(false);
			
			// Views
			JScrollPane scroller = new JScrollPane(indicatorList);
			scroller.setBounds(14, 27, indicatorList.getWidth(), indicatorList.getHeight());
			
			JLabel label = new JLabel("Indicador");
			label.setBounds(14, 12, 100, 14);

			parametersPanel = new JPanel();
			parametersPanel.setLayout(null);
			parametersPanel.setOpaque(false);
			parametersPanel.setBounds(287, 20, 286 + panelWidth, 284);
			parametersPanel.setBorder(new TitledBorder("Parâmetros"));

			addButton.setBounds(14, firstButtonTop, 45, 24);
			removeButton.setBounds(69, firstButtonTop, 45, 24);
			moveUpButton.setBounds(124, firstButtonTop, 44, 24);
			moveDownButton.setBounds(178, firstButtonTop, 44, 24);
			positionButton.setBounds(232, firstButtonTop, 44, 24);
			
			// Assistentes
			addButton.addActionListener(this);
			removeButton.addActionListener(this);
			moveUpButton.addActionListener(this);
			moveDownButton.addActionListener(this);
			positionButton.addActionListener(this);

			addButton.setToolTipText("Inserir indicador");
			removeButton.setToolTipText("Remover indicador");
			moveUpButton.setToolTipText("Mover indicador para cima");
			moveDownButton.setToolTipText("Mover indicador para baixo");
			positionButton.setToolTipText("Local do indicador: abaixo do anterior ou ao lado");
									
			// Painel
			add(scroller);
			add(label);
			add(parametersPanel);
			add(applyToAllCheckBox);
			add(addButton);
			add(removeButton);
			add(moveUpButton);
			add(moveDownButton);
			add(positionButton);
			
			if(fullMode == false) {
				label.setVisible(false);
				applyToAllCheckBox.setVisible(false);
			}
			
			rebuildList();
		}
		else rebuildList();
	}

	/**
	 * Gera novamente a lista de indicadores e seus parâmetros.
	 */
	final void rebuildList() {
		try {
			// Cleared so the selection events fired by clear and setSelectedIndex skip
			// updateControls while the rows and panels are half built; finally runs it once at the
			// end.
			initialized = false;
			
			if(groups != null) {
				// Limpa lista de indicadores
				DefaultListModel model = (DefaultListModel) indicatorList.getModel();
				model.clear();
				
				// Remove painéis existentes
				while(indicatorPanels.size() > 0) {
					IndicatorOptionsPanel panel = (IndicatorOptionsPanel) indicatorPanels.get(0);
					
					parametersPanel.remove(panel);
					indicatorPanels.remove(panel);
				}
				
				// Cria nova lista
				int currentSeries = ChartCanvas.getStoredB();
				int totalSeries = 0;
				
				for(int k = 0; k < groups.size(); k ++) {
					Chart currentGroup = (Chart) groups.get(k);
					
					for(int j = 0; j < currentGroup.getSeriesCount(); j ++) {
						ChartSeries currentSerie = currentGroup.getSeries(j);
						String prefix;
						
						// Other methods tell main rows from child rows only by this prefix, so
						// every title must keep it.
						if(j == 0) prefix = arrowPrefix;
						else prefix = "     ";
						
						model.addElement(String.format("%s%s", prefix, currentSerie.buildTitle()));
						
						// Later matches override earlier ones, so the last matching row ends up
						// selected.
						if ((j == 0 && currentGroup.selected) || currentSerie.dirty || (totalSeries + j) == currentSeries) {
							indicatorList.setSelectedIndex(model.getSize() - 1);
						}
						
						// Cria um painel de parâmetros
						IndicatorOptionsPanel panel;
						
						if((panel = currentSerie.createLegend(false)) != null) {
							panel.setChangeListener(this);
							panel.setOwner(parentDialog);						
							indicatorPanels.add(panel);
														
							// Painel oculto
							parametersPanel.add(panel);
						}
					}
					totalSeries += currentGroup.getSeriesCount();
				}
			}
			
			// Seleciona o primeiro item, exceto no painel global
			if(fullMode == false) indicatorList.setSelectedIndex(0);
			
			// Desmarca a caixa de "aplicar a todas"
			applyToAllCheckBox.setSelected(false);
		}
		finally {
			initialized = true;
			
			updateControls();
		}
	}
	
	/**
	 * Atualiza estados dos botões.
	 */
	private void updateControls() {
		// Skipped while rebuildList is running.
		if (!initialized) return;
		
		int previousIndex, index = indicatorList.getSelectedIndex();
		boolean mainSeries = false;
		boolean childSeries = false, lastChild = false;
		int totalMainSeries = 0;
		
		// An empty list only gets its fonts updated; with no selection row 0 is used.
		if(indicatorList.getModel().getSize() == 0) {
			updateFonts();
			return;
		}
		if(index < 0) index = 0;
		
		previousIndex = index;
		
		// Modelo de lista da lista de indicadores
		DefaultListModel model = (DefaultListModel) indicatorList.getModel();
		String strValue = model.get(index).toString();
		
		// Confere se o item selecionado é uma série-pai ou não
		if(strValue.startsWith(arrowPrefix)) mainSeries = true;
		
		// Oculta todos os painéis e mostra apenas o indicado
		for(int k = 0; k < indicatorPanels.size(); k ++) {
			IndicatorOptionsPanel panel = (IndicatorOptionsPanel) indicatorPanels.get(k);
			boolean visible = (k == index);
			
			panel.setVisible(visible);
			
			if(visible == true) currentPanel = panel;
		}
		
		// Confere se há outra série-pai abaixo da selecionada 
		for(int k = index + 1; k < model.size() && !childSeries; k ++) {
			strValue = model.get(k).toString();
			
			if(strValue.startsWith(arrowPrefix)) childSeries = true;
		}
		
		// Totaliza o número de séries pai
		for(int k = 0; k < model.size(); k ++) {
			strValue = model.get(k).toString();
			
			if(strValue.startsWith(arrowPrefix)) totalMainSeries ++;
		}
		
		// Indica que não há outra série-pai abaixo
		if(!childSeries) lastChild = true;
		
		// Configuração da série selecionada
		IndicatorOptionsPanel panel = (IndicatorOptionsPanel) indicatorPanels.get(index);
		ChartSeries settings = panel.getSettings(); 
		
		// Habilita ou desabilita controles de posição
		moveUpButton.setEnabled((index > 1 || (index == 1 && mainSeries)));
		// A main row moves down only when another group follows it.
		moveDownButton.setEnabled(!(index == model.getSize() - 1) && (!mainSeries || lastChild == false));
		// The only remaining main series cannot be removed.
		removeButton.setEnabled((totalMainSeries > 1 || mainSeries == false));
		// At most 20 groups.
		addButton.setEnabled((groups.size() < 20));
		positionButton.setEnabled(mainSeries);
		
		// Restringe movimentos junto a séries-pai
		boolean invalid = false, renkoError = false;
		
		if(settings.getChart() != null) {
			int type = settings.getChart().getSeriesType();
			 
			// A child whose factor equals its chart's series type, or a candle child on a type 1
			// chart, may move within its group but cannot cross a main row.
			if(mainSeries == false && settings.getFactor() == type) invalid = true;
			if((settings.isCandle() == true) && (type == 1)) renkoError = true; 
		}
		
		if(invalid == true || renkoError == true) {
			if ((previousIndex > 0) && model.get(index - 1).toString().startsWith(arrowPrefix)) moveUpButton.setEnabled(false);
			if((previousIndex < model.size() - 1) && model.get(index + 1).toString().startsWith(arrowPrefix)) moveDownButton.setEnabled(false);
		}

		// Reinicializa configurações para o painel atual
		if(currentPanel != null) {
			if(currentPanel instanceof SettingsPanelHost) {
				boolean changed = ((SettingsPanelHost) currentPanel).isDirty();
				boolean stop = false;
				
				// Walk up to the parent row; a parent whose title contains "Preço" always marks
				// the panel as changed.
				index --;
				
				while(index >= 0 && !stop) {
					strValue = model.get(index).toString();
					
					// Se encontrou a série pai, notifica alterações apenas se for um preço
					if(strValue.startsWith(arrowPrefix) == true) {
						if(strValue.indexOf("Preço") != -1) changed = true;
						
						stop = true;
					}
					
					index --;
				}
				
				// Atualiza estado
				if((mainSeries == false) && settings.getChart() != null && changed == true)
					 ((SettingsPanelHost) currentPanel).notifyChange(changed, settings.getChart().getSeries(0));
				else ((SettingsPanelHost) currentPanel).setDirty(changed);
			}
			
			currentPanel.refresh();
		}
		
		// Atualiza fontes
		updateFonts();
	}
	
	/**
	 * Atualiza fontes dos elementos.
	 */
	final void updateFonts() {
		// Painel
		UiUtils.applyFonts(this);
		
		// Botões
		positionButton.setFont(titleFont);
		addButton.setFont(titleFont);
		removeButton.setFont(titleFont);
		moveUpButton.setFont(boldFont);
		moveDownButton.setFont(boldFont);
		indicatorList.setFont(plainFont);
	}
	
	/**
	 * Indica se há um erro na validação dos valores informados nos
	 * painéis de configuração.
	 * 
	 * @return <b>true</b> se os parâmetros são válidos, <b>false</b> caso contrário
	 */
	final boolean validateParameters() {
		// Panels are applied one by one, so those before the first invalid one keep their applied
		// values.
		IndicatorOptionsPanel panel;
		ChartSeries params;
		int priceIndicators = 0, renkoCharts = 0; 
		
		for (int k = 0; k < indicatorPanels.size(); k ++) {
			panel = (IndicatorOptionsPanel) indicatorPanels.get(k);
			
			// Motivo de uma falha de validação
			if(!panel.isInputValid()) {
				indicatorList.setSelectedIndex(k);
				updateControls();
				showWarning(panel.getMessage());
				if (panel.getTextField() != null)
					 panel.getTextField().requestFocus();
				else requestFocus();
				
				return false;
			}
			panel.pushToSettings();
			
			// Verifica se altera gráficos de preço
			params = panel.getSettings();
			
			if(params != null) {
				// Factor 1 counts as a price series. The warning below names chartType values 9, 10
				// and 11 as Renko/Range.
				if (params.getFactor() == 1) {
					priceIndicators ++;
					
					// Tipos de gráfico que não podem ser combinados
					if(((PriceSeries) params).chartType == 9 ||
							((PriceSeries) params).chartType == 10 ||
							((PriceSeries) params).chartType == 11)
						renkoCharts ++;
				}
			}
		}
		
		// Renko/Range não podem ser combinados com outros gráficos de preço
		if(renkoCharts > 0 && priceIndicators > 1) {
			int index = indicatorList.getSelectedIndex();
			
			// Rebuilding changes the selection, so the previous row is selected again afterwards.
			rebuildList();
			indicatorList.setSelectedIndex(index);
			
			showWarning("Gráficos do tipo Renko/Range não podem ser combinados com outros indicadores \"Preço\".");
						
			return false;
		}
				
		// Verifica cópia para todos
		if(applyToAllCheckBox != null) applyToAll = applyToAllCheckBox.isSelected();
		
		return true;
	}

	/**
	 * Levanta uma mensagem de aviso.
	 * 
	 * @param warning texto com a mensagem
	 */
	private void showWarning(String warning) {
		JOptionPane.showMessageDialog(this, warning, 
				"Atenção", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Desloca a posição de um indicador na lista.
	 * @param distance 1 (abaixo), -1 (acima)
	 */
	private void moveIndicator(int distance) {
		int index, groupIndex = 0;
		boolean mainSeries = false;
		Chart group = null;
		int lastSubIndicators = 1, subIndicators = 1;
		int increment = distance;
		
		// Confere a série selecionada
		index = indicatorList.getSelectedIndex();
		
		// isMoving blocks a second move from starting while one is in progress.
		if(index < 0 || isMoving == true) return;
		
		try {
			isMoving = true;
			
			// Modelo de lista da lista de indicadores
			DefaultListModel model = (DefaultListModel) indicatorList.getModel();
			String strValue = model.get(index).toString();
			
			// Confere se o item selecionado é uma série-pai ou não
			if(strValue.startsWith(arrowPrefix)) mainSeries = true;
			
			if(mainSeries == false) {
				boolean done = false;
				int k, j;
				
				k = 0;
				
				while(k < groups.size() && !done) {
					// Recupera o grupo atual
					group = (Chart) groups.get(k);
					
					j = 0;
					
					while(j < group.getSeriesCount() && !done) {
						// Encontra a série subordinada
						if(index == groupIndex) {
							// Recupera a série
							ChartSeries series = group.getSeries(j);
							
							// Remove a série atual
							group.removeSeries(j);
							
							// Move acima
							if(distance == -1) {
								// Up from j = 1 appends to the end of the previous group. This
								// relies on updateControls disabling the button for a child of the
								// first group.
								if(j > 1) group.insertSeries(j - 1, series);
								else {
									// Primeira sub-série
									group = (Chart) groups.get(k - 1);
									group.addSeries(series);
								}
							}
							
							// Abaixo
							else {
								// After removeSeries the next series is now at j, so inserting at
								// j + 1 swaps the two. From the last position the series goes
								// right after the next group's main series.
								if(j < group.getSeriesCount()) group.insertSeries(j + 1, series);
								else {
									// Passa para o grupo seguinte
									group = (Chart) groups.get(k + 1);
									
									if(group.getSeriesCount() > 1) group.insertSeries(1, series);
									else group.addSeries(series);
								}
							}
							
							done = true;
						}
						else groupIndex ++;
						
						j ++;
					}
					
					k ++;
				}
			}
			// Série-pai
			else {
				boolean done = false;
				int k, j;
				
				k = 0;
				
				while(k < groups.size() && !done) {
					// Recupera o grupo atual
					group = (Chart) groups.get(k);
					
					// Grupo de uma série-pai
					if(index == groupIndex) {
						// A main row moves with all its children. The rows shift by the
						// neighbouring group's size; moving past the first or last group relies on
						// the button being disabled.
						subIndicators = group.getSeriesCount();
						
						// Acima
						if(distance == -1) {
							if(k > 0) {
								group = (Chart) groups.get(k - 1);
								lastSubIndicators = group.getSeriesCount();
							}
						}
						
						// Abaixo
						else {
							if(k < groups.size() - 1) {
								group = (Chart) groups.get(k + 1);
								lastSubIndicators = group.getSeriesCount();
							}
						}
						
						// Recupera o grupo atual, sem as séries filhas
						group = (Chart) groups.remove(k);
						
						// Reinsere o grupo uma posição acima ou abaixo
						if(distance == -1) groups.add(k - 1, group);
						else groups.add(k + 1, group);
						
						done = true;
					}
					else groupIndex += group.getSeriesCount();
					
					k ++;
				}
			}
			
			// Move a séries e os painéis
			ArrayList storedValues, storedPanels;
			
			// Recupera as séries e painéis
			storedValues = new ArrayList();
			storedPanels = new ArrayList();
			
			// Rows are removed before they are reinserted, so the target index refers to the
			// shorter model. With a 2-row group above a 3-row group at rows 2 to 4, moving up
			// reinserts at 2 + 2 × (-1) = 0.
			for(int k = 0; k < subIndicators; k ++) {
				storedValues.add(model.get(index));
				storedPanels.add((IndicatorOptionsPanel) indicatorPanels.get(index));
				
				indicatorPanels.remove(index);
				model.remove(index);
			}
			
			// Insere na nova posição
			for(int k = 0; k < subIndicators; k ++) {
				model.insertElementAt(storedValues.get(k), index + (lastSubIndicators * increment) + k);
				indicatorPanels.add(index + (lastSubIndicators * increment) + k,
									(IndicatorOptionsPanel) storedPanels.get(k));
			}
			
			// Libera a memória alocada
			storedValues.clear();
			storedPanels.clear();
			
			// Seleciona a entrada movida
			indicatorList.setSelectedIndex(index + (lastSubIndicators * increment));
			indicatorList.requestFocus();
		}
		finally{
			isMoving = false;
		}
	}
	
	/**
	 * Recebe a chamada para controles e botões de ação.
	 * @param event evento para análise
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		
		if(source.equals(addButton)) {
			int x = 295;
			
			// Aplica os valores de todos os painéis
			suppressEvents = true;
			
			// Applies pending edits before the insert dialog reads groups; event suppression keeps
			// the events from overwriting the selected row's title.
			for (int k = 0; k < indicatorPanels.size(); k ++) {
				IndicatorOptionsPanel panel = (IndicatorOptionsPanel) indicatorPanels.get(k);
				
				panel.pushToSettings();
			}
			suppressEvents = false;
			
			// Exibe um diálogo para a criação do indicador
			if(editorDialog == null)
				 editorDialog = new InsertIndicatorDialog(parentDialog, container, groups);
			else editorDialog.updateContext(container, groups);
			
			// Dialog offset from the parent: 295 px, or 309 px in compact mode.
			if(!fullMode) x += 14;
			
			editorDialog.setBounds(parentDialog.getX() + x, parentDialog.getY() + 45,
								   editorDialog.getWidth(), editorDialog.getHeight());
			editorDialog.setModal(true);
			// The modal dialog reports additions back through stateChanged with "IndAdded-"
			// sources.
			editorDialog.listener = this;
			editorDialog.setVisible(true);
		}
		else if(source.equals(removeButton)) {
			int childToRemove = 1;
			boolean done = false, mainSeriesToDelete = false;
			int index, groupIndex = 0;
			Chart group = null;
			
			index = indicatorList.getSelectedIndex();
			if(index >= 0) {
				// Modelo de lista obtido da lista de indicadores
				DefaultListModel model = (DefaultListModel) indicatorList.getModel();
				String strValue = model.get(index).toString();
				
				// Confere se o item selecionado é uma série-pai ou não
				if(strValue.startsWith(arrowPrefix)) mainSeriesToDelete = true;
				
				if(mainSeriesToDelete == false) {
					int k, j;
					
					k = 0;
					while(k < groups.size() && !done) {
						// Recupera o grupo atual
						group = (Chart) groups.get(k);
						
						j = 0;
						while(j < group.getSeriesCount() && !done) {
							// Encontra a série subordinada
							if(index == groupIndex) {
								// Remove a série
								group.removeSeries(j);
								done = true;
							}
							else groupIndex ++;
							
							j ++;
						}
						
						k ++;
					}
				}
				else {
					// Grupo a ser removido
					done = false;
					int k = 0;
					
					while(k < groups.size() && !done) {
						group = (Chart) groups.get(k);
						
						if(index == groupIndex) {
							// A main row takes all of its group's rows and panels with it.
							childToRemove = group.getSeriesCount();
							groups.remove(k);
							
							done = true;
						}
						
						groupIndex += group.getSeriesCount();
						k ++;
					}
				}
				for(int k = 0; k < childToRemove; k ++) {
					// Oculta e remove os painéis
					IndicatorOptionsPanel panel;
					
					panel = (IndicatorOptionsPanel) indicatorPanels.get(index);
					panel.setVisible(false);
					
					indicatorPanels.remove(index);
					
					// Remove o item da lista
					model.remove(index);
				}
				
				// Seleciona outro item da lista
				if(mainSeriesToDelete == false) {
					// After removing a child, its old index is kept if another child slid into it;
					// otherwise the previous row is selected.
					boolean nextIsMain = true;
					
					if(index < model.size())
						if(model.get(index).toString().startsWith(arrowPrefix) == false) nextIsMain = false;
					
					if(nextIsMain == true && index > 0) index --;
				}
				else if(index >= model.size()) index --;
				
				indicatorList.setSelectedIndex(index);
				indicatorList.requestFocus();
			}
		}
		else if(source.equals(moveUpButton)) moveIndicator(-1);
		else if(source.equals(moveDownButton)) moveIndicator(1);
		else if(source.equals(positionButton)) {
			if(currentPanel != null) {
				IndicatorPositionDialog dialog = new IndicatorPositionDialog(parentDialog, currentPanel.getSettings().getGroup());
				
				dialog.setVisible(true);
				
				// The group position changes only when the dialog is confirmed.
				if(dialog.confirmed == true) {
					currentPanel.getSettings().setGroup(dialog.position);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent event) {
		if(suppressEvents == true) return;
		
		// Notificação para paineis de configuração
		Object source = event.getSource();
		String strValue;
		
		// É uma série
		if(source instanceof ChartSeries) {
			// Atualiza o título da série selecionada na lista principal
			int index = indicatorList.getSelectedIndex();
			
			if(index < 0) return;
			
			// Atualiza o nome exibido
			ChartSeries series = (ChartSeries) event.getSource();
			DefaultListModel model = (DefaultListModel) indicatorList.getModel();
			strValue = model.get(index).toString();
			
			String prefix;
			
			if (strValue.startsWith(arrowPrefix)) prefix = arrowPrefix;
			else prefix = "     ";
			
			model.setElementAt(String.format("%s%s", prefix, series.buildTitle()), index);
		}
		
		// Notificação de indicador adicionado
		if(source.toString().startsWith("IndAdded-")) {
			rebuildList();

			// Seleciona o indicador adicionado
			DefaultListModel model = (DefaultListModel) indicatorList.getModel();
			
			strValue = source.toString();
			
			// "Nova" selects the last row, or the row before it when "SubInd" is present.
			if(strValue.indexOf("Nova") != -1) {
				int index = model.size() - 1;
				
				if(strValue.indexOf("SubInd") != -1) index --;
				
				indicatorList.setSelectedIndex(index);
			}
			else if(strValue.length() > 10) {
				boolean done = false;
				int k, index = 0, groupIndex = -1;
				
				strValue = strValue.substring("IndAdded-".length());
				
				String[] values = strValue.split(";");
				
				if(values != null && values.length >= 0) {
					strValue = values[0];
					
					try {
						groupIndex = Integer.parseInt(values[1]);
					}
					catch(Exception exception) {
						// Usa o comportamento padrão de seleção
						groupIndex = -1;
					}
				}
				
				k = 0;
				while(k < groups.size() && !done) {
					Chart group = (Chart) groups.get(k);
					
					index += group.getSeriesCount();
					
					if(strValue.equals(group.getSeries(0).buildTitle())) {
						// Verifica a posição de direcionamento do título
						if(groupIndex == -1 || groupIndex == k) {
							indicatorList.setSelectedIndex(index - 1);
							done = true;
						}
					}
					
					k ++;
				}
			}
		}
		
		// Simples pedido de foco
		if(source.toString().equals("Focus")) requestFocus();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public final void valueChanged(ListSelectionEvent event) {
		// Atualiza lista de indicadores
		Object source = event.getSource();
		
		if(source.equals(indicatorList)) updateControls();
	}
}
