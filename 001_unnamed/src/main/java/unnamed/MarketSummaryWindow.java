/*
 * Shows a ranking window of market quotes: one combo picks a category and the other picks one of
 * five rankings. One of five tables, all stacked at the same bounds, is filled from the matching
 * HistoryCache series and shown while the others are hidden. A one-second Swing timer asks the
 * controller to update history at most once per 30 seconds. refresh, which nothing in this class
 * calls, rebuilds the tables when HistoryCache reports it is active, and on its first pass it
 * shows the window and clears the controller's busy flag. The chart button or a double-click opens
 * a chart for the selected asset, and the export button writes the visible table to a file.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * Janela de Resumo do Mercado
 */
final class MarketSummaryWindow extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener {

	/**
	 * Content pane background, applied once while init builds the first table.
	 */
	private Color backgroundColor = new Color(235, 235, 235);

	// ordenações
	private RowSorter.SortKey altasSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
	/**
	 * The five sort keys remember each table's last sort so updateTables can restore it after
	 * clearing the model. All default to column 2 (the percentage or count column), descending,
	 * except the falls table, which defaults to ascending.
	 */
	private RowSorter.SortKey baixasSortKey = new RowSorter.SortKey(2, SortOrder.ASCENDING);
	private RowSorter.SortKey negociadosSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
	private RowSorter.SortKey volumesSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
	private RowSorter.SortKey quantidadesSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);

	/**
	 * Laid out along the bottom-right edge by init; all three buttons report to actionPerformed.
	 */
	private javax.swing.JButton closeButton = null;
	private javax.swing.JButton exportButton = null;
	private javax.swing.JButton chartButton = null;

	/**
	 * categoryCombo picks the HistoryCache series and rankingCombo picks the table and entry list;
	 * an action on either rebuilds through updateTables.
	 */
	private javax.swing.JComboBox categoryCombo = null;
	private javax.swing.JComboBox rankingCombo = null;

	/**
	 * Shows the size of the last rebuilt entry list, or stays blank when there was none.
	 */
	private javax.swing.JLabel totalLabel = null;

	/**
	 * One table per ranking, in the same order as the rankingCombo items (indexes 0 to 4); only
	 * the selected one's scroll pane is visible.
	 */
	private javax.swing.JTable altasTable = null;
	private javax.swing.JTable baixasTable = null;
	private javax.swing.JTable negociadosTable = null;
	private javax.swing.JTable volumesTable = null;
	private javax.swing.JTable quantidadesTable = null;

	private javax.swing.JScrollPane altasScroll = null;
	private javax.swing.JScrollPane baixasScroll = null;
	private javax.swing.JScrollPane negociadosScroll = null;
	private javax.swing.JScrollPane volumesScroll = null;
	private javax.swing.JScrollPane quantidadesScroll = null;

	/**
	 * Receives the busy flag, history update requests, chart requests and the close notification.
	 */
	private AppController controller = null;

	/**
	 * Ticks every second for the window's lifetime; its ticks arrive in actionPerformed alongside
	 * the button and combo events.
	 */
	private Timer timer;

	/**
	 * Time of the last history request; starting at 0 lets the very first tick pass the 30-second
	 * check.
	 */
	private long lastUpdateMillis = 0;

	/**
	 * Content pane size used for layout; -1 until init runs, which falls back to 555 x 494 while
	 * the pane still reports zero.
	 */
	private int width = -1;
	private int height = -1;

	private int spareCounterOne = 0;
	private int spareCounterTwo = 0;
	private int spareCounterThree = 0;

	/**
	 * firstTime limits the focus request to the first activation. firstUpdate stays true until
	 * refresh first rebuilds, so the timer may request history and refresh may show the window
	 * even though the window starts hidden.
	 */
	private boolean firstTime = true;
	private boolean firstUpdate = true;
	/**
	 * Reentrancy guards for refresh and updateTables, cleared in finally blocks so an exception
	 * cannot leave them set.
	 */
	private boolean refreshing = false;
	private boolean rebuilding = false;

	/**
	 * Static, so one chooser, with its filters and current folder, is shared by every instance; it
	 * is created on the first export.
	 */
	private static javax.swing.JFileChooser exportChooser = null;

	/**
	 * init leaves the window hidden; within this class, refresh is what makes it visible.
	 */
	MarketSummaryWindow(AppController controller) {
		this.controller = controller;
		init();
	}

	/**
	 * Each component group is created only while its field is still null. The constructor
	 * therefore builds everything, while later calls from componentResized only recompute the
	 * bounds and the column resize mode below.
	 */
	private void init() {
		// combo's e label de informações
		if (this.rankingCombo == null) {
			this.categoryCombo = new javax.swing.JComboBox();
			this.categoryCombo.setMaximumRowCount(20);
			this.categoryCombo.addItem("Ações");
			this.categoryCombo.addItem("Opções");
			this.categoryCombo.addItem("Termo");
			this.categoryCombo.addItem("Fracionário");
			this.categoryCombo.addItem("Índices");
			this.categoryCombo.addItem("Contratos Futuros e Mercadorias");
			this.categoryCombo.setSelectedIndex(0);
			// The listener is added after the initial selection so that setSelectedIndex fires no
			// updateTables before the tables exist.
			this.categoryCombo.addActionListener(this);
			this.rankingCombo = new javax.swing.JComboBox();
			this.rankingCombo.addItem("Maiores Altas");
			this.rankingCombo.addItem("Maiores Baixas");
			this.rankingCombo.addItem("Mais Negociados");
			this.rankingCombo.addItem("Maiores Volumes");
			this.rankingCombo.addItem("Maiores Quantidades");
			this.rankingCombo.setSelectedIndex(0);
			this.rankingCombo.addActionListener(this);
			this.totalLabel = new javax.swing.JLabel();
			this.add(this.categoryCombo);
			this.add(this.rankingCombo);
			this.add(this.totalLabel);
		}
		// maiores altas
		if (this.altasTable == null) {
			// tabela
			String[] altasHdr = new String[] { "Ativo", "Descrição", "%", "Preço", "Data e hora" };
			// These column widths sum to 490, the same figure used as the auto-resize threshold
			// further down.
			this.altasTable = UiUtils.createTable(5, altasHdr, new int[] { 80, 155, 65, 80, 110 });
			this.altasTable.addMouseListener(this);
			// The cast requires the table's default Object renderer to be a CellRenderer.
			// Otherwise a ClassCastException is thrown during construction.
			CellRenderer altasDefaultRenderer = (CellRenderer)this.altasTable.getDefaultRenderer(Object.class);
			altasDefaultRenderer.highlightEnabled = false;
			// scroll
			this.altasScroll = UiUtils.wrapScroll(this.altasTable);
			this.altasScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// configurações da janela
			this.setLayout(null);
			this.setVisible(false);
			this.setTitle("Resumo do Mercado");
			this.getContentPane().setBackground(this.backgroundColor);
			// registra ESC para fechar a janela
			this.getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.setSize(555, 494);
			this.addWindowListener(this);
			this.addComponentListener(this);
			// Busy while the window is being prepared; refresh clears it when the window is first
			// shown.
			this.controller.setBusy(true);
			this.add(this.altasScroll);
			UiUtils.setAppIcons(this);
			// Centers the frame: on a 1920 x 1080 screen it lands at ((1920-555)/2, (1080-494)/2)
			// = (682, 293).
			Rectangle appRect = this.getBounds();
			Dimension screen = this.getToolkit().getScreenSize();
			this.setLocation((screen.width - appRect.width) / 2, (screen.height - appRect.height) / 2);
		}
		// maiores baixas
		if (this.baixasTable == null) {
			// tabela
			String[] baixasHdr = new String[] { "Ativo", "Descrição", "%", "Preço", "Data e hora" };
			this.baixasTable = UiUtils.createTable(5, baixasHdr, new int[] { 80, 155, 65, 80, 110 });
			this.baixasTable.addMouseListener(this);
			CellRenderer baixasDefaultRenderer = (CellRenderer)this.baixasTable.getDefaultRenderer(Object.class);
			baixasDefaultRenderer.highlightEnabled = false;
			// scroll
			this.baixasScroll = UiUtils.wrapScroll(this.baixasTable);
			this.baixasScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.add(this.baixasScroll);
		}
		// mais negociados
		if (this.negociadosTable == null) {
			// tabela
			String[] negociadosHdr = new String[] { "Ativo", "Descrição", "Negócios", "Data e hora" };
			// Four-column rankings; these widths also total 490.
			this.negociadosTable = UiUtils.createTable(5, negociadosHdr, new int[] { 80, 165, 135, 110 });
			this.negociadosTable.addMouseListener(this);
			CellRenderer negociadosDefaultRenderer = (CellRenderer)this.negociadosTable.getDefaultRenderer(Object.class);
			negociadosDefaultRenderer.highlightEnabled = false;
			// scroll
			this.negociadosScroll = UiUtils.wrapScroll(this.negociadosTable);
			this.negociadosScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.add(this.negociadosScroll);
		}
		// maiores volumes
		if (this.volumesTable == null) {
			// tabela
			String[] volumesHdr = new String[] { "Ativo", "Descrição", "Volume", "Data e hora" };
			this.volumesTable = UiUtils.createTable(5, volumesHdr, new int[] { 80, 165, 135, 110 });
			this.volumesTable.addMouseListener(this);
			CellRenderer volumesDefaultRenderer = (CellRenderer)this.volumesTable.getDefaultRenderer(Object.class);
			volumesDefaultRenderer.highlightEnabled = false;
			// scroll
			this.volumesScroll = UiUtils.wrapScroll(this.volumesTable);
			this.volumesScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.add(this.volumesScroll);
		}
		// maiores quantidades
		if (this.quantidadesTable == null) {
			// tabela
			String[] quantidadesHdr = new String[] { "Ativo", "Descrição", "Quantidade", "Data e hora" };
			this.quantidadesTable = UiUtils.createTable(5, quantidadesHdr, new int[] { 80, 165, 135, 110 });
			this.quantidadesTable.addMouseListener(this);
			CellRenderer quantidadesDefaultRenderer = (CellRenderer)this.quantidadesTable.getDefaultRenderer(Object.class);
			quantidadesDefaultRenderer.highlightEnabled = false;
			// scroll
			this.quantidadesScroll = UiUtils.wrapScroll(this.quantidadesTable);
			this.quantidadesScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.add(this.quantidadesScroll);
		}
		// botão fechar
		if (this.closeButton == null) {
			this.closeButton = new javax.swing.JButton("Fechar");
			this.closeButton.addActionListener(this);
			// define o tamanho dos botões explicitamente
			this.closeButton.setSize(75, 24);
			this.closeButton.setPreferredSize(this.closeButton.getSize());
			this.closeButton.setFont(UiUtils.getFont());
			this.chartButton = new javax.swing.JButton("Visualizar gráfico");
			this.chartButton.addActionListener(this);
			this.chartButton.setSize(120, 24);
			this.chartButton.setPreferredSize(this.chartButton.getSize());
			this.chartButton.setFont(UiUtils.getFont());
			this.exportButton = new javax.swing.JButton("Exportar");
			this.exportButton.addActionListener(this);
			this.exportButton.setSize(75, 24);
			this.exportButton.setPreferredSize(this.exportButton.getSize());
			this.exportButton.setFont(UiUtils.getFont());
			this.exportButton.setToolTipText("Exportar resumo do mercado para arquivo");
			this.add(this.closeButton);
			this.add(this.chartButton);
			this.add(this.exportButton);
		}
		// define coordenadas dos componentes da janela
		this.width = this.getContentPane().getWidth();
		this.height = this.getContentPane().getHeight();
		if (this.width == 0) {
			this.width = 555;
		}
		if (this.height == 0) {
			this.height = 494;
		}
		// define os tamanhos dos controles na janela
		this.closeButton.setBounds(this.width - 88, this.height - 35, 75, 24);
		this.chartButton.setBounds(this.width - 220, this.height - 35, 120, 24);
		this.exportButton.setBounds(this.width - 307, this.height - 35, 75, 24);
		this.categoryCombo.setBounds(14, 14, 200, 21);
		this.rankingCombo.setBounds(224, 14, 178, 21);
		this.totalLabel.setBounds(14, this.height - 30, 100, 14);
		// All five scroll panes share these bounds below the combos; with 555 x 494 each is 527 x
		// 404.
		this.altasScroll.setBounds(14, 44, this.width - 28, this.height - 90);
		this.baixasScroll.setBounds(14, 44, this.width - 28, this.height - 90);
		this.negociadosScroll.setBounds(14, 44, this.width - 28, this.height - 90);
		this.volumesScroll.setBounds(14, 44, this.width - 28, this.height - 90);
		this.quantidadesScroll.setBounds(14, 44, this.width - 28, this.height - 90);
		this.altasTable.setBounds(0, 0, this.altasScroll.getWidth(), this.altasScroll.getHeight());
		this.baixasTable.setBounds(0, 0, this.baixasScroll.getWidth(), this.baixasScroll.getHeight());
		this.negociadosTable.setBounds(0, 0, this.negociadosScroll.getWidth(), this.negociadosScroll.getHeight());
		this.volumesTable.setBounds(0, 0, this.volumesScroll.getWidth(), this.volumesScroll.getHeight());
		this.quantidadesTable.setBounds(0, 0, this.quantidadesScroll.getWidth(), this.quantidadesScroll.getHeight());
		// redimensiona colunas da tabela
		if (this.width - 30 < 490) {
			this.altasTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.baixasTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.negociadosTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.volumesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.quantidadesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			this.altasTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.baixasTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.negociadosTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.volumesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.quantidadesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		// timer
		if (this.timer == null) {
			UiUtils.applyFonts(this);
			this.timer = new Timer(1000, this);
			this.timer.setInitialDelay(0);
			this.timer.start();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Close and ESC only hide the window, then notify the controller with this window as the
		// event source.
		if (e.getSource().equals(this.closeButton) || e.getSource().equals(this.getRootPane())) {
			this.setVisible(false);
			this.controller.stateChanged(new ChangeEvent(this));
			return;
		}
		// atualiza dados
		if (e.getSource().equals(this.timer)) {
			// With lastUpdateMillis at 0 the first tick passes. After a request at time t, every
			// tick until t + 30000 returns without doing anything.
			if ((System.currentTimeMillis() - this.lastUpdateMillis) > 30000) {
				// atualiza quando a janela está visível e a sessão é válida,
				// ou se é a primeira vez que a janela será exibida
				if ((!this.firstUpdate) && ((!this.isVisible()) || (!MarketState.isLoggedIn()))) {
					return;
				}
				// atualiza o histórico
				this.controller.updateHistory();
				this.lastUpdateMillis = System.currentTimeMillis();
			}
			return;
		}
		// evento de mudança no combo
		if ((e.getSource().equals(this.categoryCombo)) || (e.getSource().equals(this.rankingCombo))) {
			// updateTables reads both combos, so either change rebuilds the table for the current
			// pair.
			this.updateTables();
			return;
		}
		// visualizar gráfico
		if (e.getSource().equals(this.chartButton)) {
			try {
				JTable curTable = null;

				// Ranking index picks the table in the same order as the combo items.
				if (this.rankingCombo.getSelectedIndex() == 0) {
					curTable = this.altasTable;
				} else if (this.rankingCombo.getSelectedIndex() == 1) {
					curTable = this.baixasTable;
				} else if (this.rankingCombo.getSelectedIndex() == 2) {
					curTable = this.negociadosTable;
				} else if (this.rankingCombo.getSelectedIndex() == 3) {
					curTable = this.volumesTable;
				} else if (this.rankingCombo.getSelectedIndex() == 4) {
					curTable = this.quantidadesTable;
				}
				int selectedRow = -1;
				// Both selectedRow and the getValueAt call below use view coordinates, so they
				// stay paired while the table is sorted.
				if ((selectedRow = curTable.getSelectedRow()) < 0) {
					UiUtils.showWarning(this, "É necessário selecionar um ativo.");
					curTable.requestFocus();
					return;
				}
				// The series starts from the toolbar's current settings string; only its name is
				// replaced below.
				SeriesConfig serie = new SeriesConfig(this.controller.toolbar.settings.toString());
				// procura à coluna que contem o nome do ativo
				String txtSymbol = null;
				// The symbol column is found by its "Ativo" header instead of a fixed index, and
				// trim drops the leading space that updateTables adds. If no such column exists,
				// the series keeps the name it was given by its settings.
				for (int col = 0; (col < curTable.getColumnCount()) && (txtSymbol == null); col++) {
					Object colValue = curTable.getColumnModel().getColumn(col).getHeaderValue();
					if (colValue.equals("Ativo")) {
						txtSymbol = curTable.getValueAt(selectedRow, col).toString().trim();
					}
				}
				if (txtSymbol != null) {
					serie.name = txtSymbol;
				}
				this.controller.openChart(serie, null, null, null);
			} catch (Exception ex) {
				// Any exception while resolving the table, the row or the chart ends in this
				// warning.
				UiUtils.showWarning(this, "Falha ao abrir o gráfico do ativo.");
			}
			return;
		}
		// exportar
		if (e.getSource().equals(this.exportButton)) {
			boolean saved = false;
			// Created on the first export with CSV and text filters, with CSV preselected.
			if (MarketSummaryWindow.exportChooser == null) {
				MarketSummaryWindow.exportChooser = new OverwriteFileChooser4(this);
				FileNameExtensionFilter csvFilter = new FileNameExtensionFilter("Arquivo CSV (*.csv)", "csv");
				FileNameExtensionFilter txtFilter = new FileNameExtensionFilter("Arquivo Texto (*.txt)", "txt");
				MarketSummaryWindow.exportChooser.setMultiSelectionEnabled(false);
				MarketSummaryWindow.exportChooser.setDialogTitle("Exportar para arquivo");
				MarketSummaryWindow.exportChooser.addChoosableFileFilter(csvFilter);
				MarketSummaryWindow.exportChooser.addChoosableFileFilter(txtFilter);
				MarketSummaryWindow.exportChooser.setFileFilter(csvFilter);
			}
			// The default file name is reset on every export, replacing whatever was chosen last
			// time.
			MarketSummaryWindow.exportChooser.setSelectedFile(new File("ResumoMercado.csv"));
			if (MarketSummaryWindow.exportChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					JTable curTable = null;

					if (this.rankingCombo.getSelectedIndex() == 0) {
						curTable = this.altasTable;
					} else if (this.rankingCombo.getSelectedIndex() == 1) {
						curTable = this.baixasTable;
					} else if (this.rankingCombo.getSelectedIndex() == 2) {
						curTable = this.negociadosTable;
					} else if (this.rankingCombo.getSelectedIndex() == 3) {
						curTable = this.volumesTable;
					} else if (this.rankingCombo.getSelectedIndex() == 4) {
						curTable = this.quantidadesTable;
					}

					// saved stays false if exportTable throws or returns false, so the finally
					// block shows the failure message; cancelling the dialog shows neither
					// message.
					saved = AppController.exportTable(MarketSummaryWindow.exportChooser.getSelectedFile(), curTable, true);
				} catch (Exception ex) {
				} finally {
					if (saved) {
						UiUtils.showWarning(this, "Resumo do Mercado exportado com sucesso.");
					} else {
						UiUtils.showWarning(this, "Falha ao exportar Resumo do Mercado para arquivo.");
					}
				}
			}
		}
	}

	@Override
	public final void stateChanged(ChangeEvent e) {

	}

	/**
	 * Rebuilds only when HistoryCache reports it is active, or on the first call. It then
	 * deactivates the cache, so the next call skips the rebuild unless the cache reports active
	 * again.
	 */
	final void refresh() {
		// evita que o método seja chamado mais de uma vez enquanto outra
		// de suas chamadas ainda está em execução
		if (this.refreshing) {
			return;
		}
		try {
			this.refreshing = true;
			if ((HistoryCache.isActive()) || (this.firstUpdate)) {
				this.updateTables();
				// A window hidden by Fechar or ESC is shown again here, and the busy flag is
				// cleared in the same step.
				if ((this.firstUpdate) || (!this.isVisible())) {
					this.setVisible(true);
					this.repaint();
					this.controller.setBusy(false);
				}
				// desativa a consulta de histórico
				HistoryCache.deactivate();
				// já não será mais a primeira atualização
				this.firstUpdate = false;
			}
		} catch (Exception ex) {
		} finally {
			this.refreshing = false;
		}
	}

	/**
	 * Reconstruir o conteúdo da janela de resumo de mercado
	 */
	private void updateTables() {
		// evita que o método seja chamado mais de uma vez enquanto outra
		// de suas chamadas ainda está em execução
		if (this.rebuilding) {
			return;
		}
		// Picks the series for the category, then rebuilds only the selected ranking's table: save
		// its sort, clear the model, refill it from one entry list, and restore the sort. The
		// other tables keep their old rows until they are selected again.
		try {
			this.rebuilding = true;
			int rowCount = 0;
			EntryTable acoesSeries = null;
			// Category index to series: Ações uses the primary series, Opções the secondary, Termo
			// the third, Fracionário the sixth, Índices the fourth and Contratos the fifth. An
			// unmatched index leaves the series null, which empties the table.
			if (this.categoryCombo.getSelectedIndex() == 0) {
				acoesSeries = HistoryCache.getPrimarySeries();
			} else if (this.categoryCombo.getSelectedIndex() == 1) {
				acoesSeries = HistoryCache.getSecondarySeries();
			} else if (this.categoryCombo.getSelectedIndex() == 2) {
				acoesSeries = HistoryCache.getThirdSeries();
			} else if (this.categoryCombo.getSelectedIndex() == 3) {
				acoesSeries = HistoryCache.getSixthSeries();
			} else if (this.categoryCombo.getSelectedIndex() == 4) {
				acoesSeries = HistoryCache.getFourthSeries();
			} else if (this.categoryCombo.getSelectedIndex() == 5) {
				acoesSeries = HistoryCache.getFifthSeries();
			}
			ArrayList altasList = null;
			// Ranking index picks both the table and the entry list: 0 uses fixedEntries, 1
			// variableEntries, 2 dateEntries, 3 rangeEntries and 4 limitEntries.
			if (this.rankingCombo.getSelectedIndex() == 0) {
				// captura a ordenação e remove a temporariamente
				if (this.altasTable.getRowSorter() != null) {
					this.altasSortKey = this.altasTable.getRowSorter().getSortKeys().get(0);
					this.altasTable.setRowSorter(null);
				} else {
					// With no sorter yet, as on the first rebuild, the sort falls back to column
					// 2, descending.
					this.altasSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
				}
				// atualiza os preços na tabela
				DefaultTableModel model = (DefaultTableModel)this.altasTable.getModel();
				// limpa a tabela
				model.setNumRows(0);
				if (acoesSeries != null) {
					altasList = acoesSeries.fixedEntries;
				}
				if ((altasList != null) && (altasList.size() > 0)) {
					StockQuote quote = null;
					Asset inInfo = null;
					rowCount = altasList.size();
					for (int c = 0; c < rowCount; c++) {
						quote = (StockQuote)altasList.get(c);
						Vector row = new Vector();
						// Quotes whose symbol has no AssetCatalog entry get no row.
						if ((inInfo = AssetCatalog.getItem(quote.symbol)) == null) {
							continue;
						}
						// código
						row.add(String.format(" %s", inInfo.code));
						// descrição
						row.add(String.format(" %s", inInfo.group));
						// variação percentual
						row.add(String.format("%,.2f ", quote.getReturnPercent()));
						// preço
						row.add(String.format("%,.2f ", quote.finalCapital));
						// data e hora
						row.add(String.format("%s", MarketSummaryWindow.formatDateTime(quote.date)));
						model.addRow(row);
					}
				}
				// restaura a ordenação da tabela
				UiUtils.applySort(this.altasTable, this.altasSortKey);
			} else if (this.rankingCombo.getSelectedIndex() == 1) {
				// captura a ordenação e remove a temporariamente
				if (this.baixasTable.getRowSorter() != null) {
					this.baixasSortKey = this.baixasTable.getRowSorter().getSortKeys().get(0);
					this.baixasTable.setRowSorter(null);
				} else {
					// The falls table defaults to ascending on column 2.
					this.baixasSortKey = new RowSorter.SortKey(2, SortOrder.ASCENDING);
				}
				// atualiza os preços na tabela
				DefaultTableModel model = (DefaultTableModel)this.baixasTable.getModel();
				// limpa a tabela
				model.setNumRows(0);
				if (acoesSeries != null) {
					altasList = acoesSeries.variableEntries;
				}
				if ((altasList != null) && (altasList.size() > 0)) {
					StockQuote quote = null;
					Asset inInfo = null;
					rowCount = altasList.size();
					for (int c = 0; c < rowCount; c++) {
						quote = (StockQuote)altasList.get(c);
						Vector row = new Vector();
						if ((inInfo = AssetCatalog.getItem(quote.symbol)) == null) {
							continue;
						}
						// código
						row.add(String.format(" %s", inInfo.code));
						// descrição
						row.add(String.format(" %s", inInfo.group));
						// variação percentual
						row.add(String.format("%,.2f ", quote.getReturnPercent()));
						// preço
						row.add(String.format("%,.2f ", quote.finalCapital));
						// data e hora
						row.add(String.format("%s", MarketSummaryWindow.formatDateTime(quote.date)));
						model.addRow(row);
					}
				}
				// restaura a ordenação da tabela
				UiUtils.applySort(this.baixasTable, this.baixasSortKey);
			} else if (this.rankingCombo.getSelectedIndex() == 2) {
				// captura a ordenação e remove a temporariamente
				if (this.negociadosTable.getRowSorter() != null) {
					this.negociadosSortKey = this.negociadosTable.getRowSorter().getSortKeys().get(0);
					this.negociadosTable.setRowSorter(null);
				} else {
					this.negociadosSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
				}
				// atualiza os preços na tabela
				DefaultTableModel model = (DefaultTableModel)this.negociadosTable.getModel();
				// limpa a tabela
				model.setNumRows(0);
				if (acoesSeries != null) {
					altasList = acoesSeries.dateEntries;
				}
				if ((altasList != null) && (altasList.size() > 0)) {
					StockQuote quote = null;
					Asset inInfo = null;
					rowCount = altasList.size();
					for (int c = 0; c < rowCount; c++) {
						quote = (StockQuote)altasList.get(c);
						Vector row = new Vector();
						if ((inInfo = AssetCatalog.getItem(quote.symbol)) == null) {
							continue;
						}
						// código
						row.add(String.format(" %s", inInfo.code));
						// descrição
						row.add(String.format(" %s", inInfo.group));
						// número de negócios
						row.add(String.format("%,d ", quote.count));
						// data e hora
						row.add(String.format("%s", MarketSummaryWindow.formatDateTime(quote.date)));
						model.addRow(row);
					}
				}
				// restaura a ordenação da tabela
				UiUtils.applySort(this.negociadosTable, this.negociadosSortKey);
			} else if (this.rankingCombo.getSelectedIndex() == 3) {
				// captura a ordenação e remove a temporariamente
				if (this.volumesTable.getRowSorter() != null) {
					this.volumesSortKey = this.volumesTable.getRowSorter().getSortKeys().get(0);
					this.volumesTable.setRowSorter(null);
				} else {
					this.volumesSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
				}
				// atualiza os preços na tabela
				DefaultTableModel model = (DefaultTableModel)this.volumesTable.getModel();
				// limpa a tabela
				model.setNumRows(0);
				if (acoesSeries != null) {
					altasList = acoesSeries.rangeEntries;
				}
				if ((altasList != null) && (altasList.size() > 0)) {
					StockQuote quote = null;
					Asset inInfo = null;
					rowCount = altasList.size();
					for (int c = 0; c < rowCount; c++) {
						quote = (StockQuote)altasList.get(c);
						Vector row = new Vector();
						if ((inInfo = AssetCatalog.getItem(quote.symbol)) == null) {
							continue;
						}
						// código
						row.add(String.format(" %s", inInfo.code));
						// descrição
						row.add(String.format(" %s", inInfo.group));
						// volume
						row.add(String.format("%,.0f ", quote.maxDrawdown));
						// data e hora
						row.add(String.format("%s", MarketSummaryWindow.formatDateTime(quote.date)));
						model.addRow(row);
					}
				}
				// restaura a ordenação da tabela
				UiUtils.applySort(this.volumesTable, this.volumesSortKey);
			} else if (this.rankingCombo.getSelectedIndex() == 4) {
				// captura a ordenação e remove a temporariamente
				if (this.quantidadesTable.getRowSorter() != null) {
					this.quantidadesSortKey = this.quantidadesTable.getRowSorter().getSortKeys().get(0);
					this.quantidadesTable.setRowSorter(null);
				} else {
					this.quantidadesSortKey = new RowSorter.SortKey(2, SortOrder.DESCENDING);
				}
				// atualiza os preços na tabela
				DefaultTableModel model = (DefaultTableModel)this.quantidadesTable.getModel();
				// limpa a tabela
				model.setNumRows(0);
				if (acoesSeries != null) {
					altasList = acoesSeries.limitEntries;
				}
				if ((altasList != null) && (altasList.size() > 0)) {
					StockQuote quote = null;
					Asset inInfo = null;
					rowCount = altasList.size();
					for (int c = 0; c < rowCount; c++) {
						quote = (StockQuote)altasList.get(c);
						Vector row = new Vector();
						if ((inInfo = AssetCatalog.getItem(quote.symbol)) == null) {
							continue;
						}
						// código
						row.add(String.format(" %s", inInfo.code));
						// descrição
						row.add(String.format(" %s", inInfo.group));
						// quantidade
						row.add(String.format("%,d ", quote.quantity));
						// data e hora
						row.add(String.format("%s", MarketSummaryWindow.formatDateTime(quote.date)));
						model.addRow(row);
					}
				}
				// restaura a ordenação da tabela
				UiUtils.applySort(this.quantidadesTable, this.quantidadesSortKey);
			}
			// exibe a tabela selecionada
			this.altasScroll.setVisible(this.rankingCombo.getSelectedIndex() == 0);
			this.baixasScroll.setVisible(this.rankingCombo.getSelectedIndex() == 1);
			this.negociadosScroll.setVisible(this.rankingCombo.getSelectedIndex() == 2);
			this.volumesScroll.setVisible(this.rankingCombo.getSelectedIndex() == 3);
			this.quantidadesScroll.setVisible(this.rankingCombo.getSelectedIndex() == 4);
			// rowCount stays 0 when no list was found or the list was empty, which blanks the
			// label; a list of 1234 entries shows "Total: 1,234".
			if (rowCount > 0) {
				this.totalLabel.setText(String.format("Total: %,d", rowCount));
			} else {
				this.totalLabel.setText("");
			}
		} catch (Exception ex) {
		} finally {
			// configura como não refrescando
			this.rebuilding = false;
		}
	}

	/**
	 * The same Calendar is passed once for each of the five conversions, giving padded
	 * day/month/four-digit year, two spaces, then 24-hour hour:minute.
	 */
	private static String formatDateTime(Calendar date) {
		return String.format(" %td/%tm/%tY  %tH:%tM ", date, date, date, date, date);
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// A double-click on any table is replayed as a chart-button event, so the row picked by
		// the first click is the one charted.
		if (e.getClickCount() == 2) {
			this.actionPerformed(new ActionEvent(this.chartButton, 0, ""));
		}
	}

	@Override
	public final void mouseExited(MouseEvent e) {

	}

	@Override
	public final void mousePressed(MouseEvent e) {

	}

	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	@Override
	public final void mouseReleased(MouseEvent e) {

	}

	@Override
	public final void componentResized(ComponentEvent e) {
		// Resizing reruns init; its null guards skip construction, so only bounds and the column
		// resize mode are recomputed.
		this.init();
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void windowActivated(WindowEvent e) {
		// Moves focus to the close button on the first activation only.
		if (this.firstTime) {
			this.closeButton.requestFocus();
			this.firstTime = false;
		}
	}

	@Override
	public final void windowOpened(WindowEvent e) {
	}

	@Override
	public final void windowClosed(WindowEvent e) {
	}

	@Override
	public final void windowClosing(WindowEvent e) {
	}

	@Override
	public final void windowIconified(WindowEvent e) {
	}

	@Override
	public final void windowDeactivated(WindowEvent e) {
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {
	}
}
