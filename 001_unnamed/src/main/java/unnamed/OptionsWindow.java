/*
 * Shows option quotes and option strategy simulations for one underlying asset, and modeCombo
 * switches between the two views. Index 0 shows the underlying's quote row and the filtered option
 * chain; index 1 shows the strategy controls, the result list, the legs table and two charts.
 * refresh rebuilds the expiry lists and option assets from the underlying's sibling codes, and it
 * must run once before any quotes appear, because updateQuotes does nothing while initialLoad is
 * set. After that, a 500 ms Swing timer and each quote filter change call updateQuotes, which
 * rebuilds both quote tables and, through buildStrategies, prices each accepted option with the
 * underlying price and historical volatility it has just read. Strategy selectors go through
 * startStrategyCalculation to a SimulationLoader, whose results come back through loadSimulations,
 * and clicking a result row fills the legs table and both charts.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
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
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The window is its own listener for every button, combo, table, the asset label, the timer and
 * its own window and component events, so actionPerformed and mouseClicked dispatch by comparing
 * the event source with each field.
 */
final class OptionsWindow extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener {
	private Color backgroundColor = new Color(235, 235, 235);
	RowSorter.SortKey sortKey = new RowSorter.SortKey(5, SortOrder.DESCENDING);
	private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private JButton closeButton = null;
	private JButton configButton = null;
	private JButton exportButton = null;
	private JButton chartButton = null;
	private JButton quantityButton = null;
	private JComboBox modeCombo = null;
	private JComboBox expiryCombo = null;
	JComboBox strategyExpiryCombo = null;
	private JComboBox optionTypeCombo = null;
	JComboBox optionSideCombo = null;
	private JComboBox moneynessCombo = null;
	JComboBox strategyCombo = null;
	JComboBox criteriaCombo = null;
	JComboBox priceSourceCombo = null;
	private JTextField quantityField = null;
	private JLabel assetLabel = null;
	JLabel countLabel = null;
	private JLabel chartLabel = null;
	private JLabel operationsLabel = null;
	private QuoteTable optionsTable = null;
	private QuoteTable chainTable = null;
	QuoteTable resultTable = null;
	private QuoteTable legsTable = null;
	private JScrollPane optionsScroll = null;
	private JScrollPane chainScroll = null;
	private JScrollPane resultScroll = null;
	private JScrollPane legsScroll = null;
	CostSummaryPanel payoffChart = null;
	ResultChartPanel resultChart = null;
	private AppController controller = null;
	private Timer timer;
	/**
	 * The underlying whose options are listed; the constructor accepts only assets of kind 1, and
	 * asset selection replaces it only when the chosen code differs.
	 */
	Asset selectedAsset = null;
	/**
	 * Created on the first click on the asset label and reused afterwards, so the entry types
	 * hidden there stay hidden in later dialogs.
	 */
	private EntryFilter selectionFilter;
	private CurveSeries selectedStrategy = null;
	/**
	 * Set by loadSimulations; mouseClicked maps a result-table model row to the item at the same
	 * index, so its order must match the order in which rows were added.
	 */
	ArrayList strategies = null;
	/**
	 * Option assets found by refresh with an expiry on or after today; buildStrategies walks them
	 * on every quote update.
	 */
	private ArrayList optionAssets = new ArrayList();
	/**
	 * Input of loadSimulations, passed unchanged to StrategyBuilder.buildStrategies.
	 */
	ArrayList resultList = new ArrayList();
	/**
	 * Distinct expiries sorted ascending; entry i backs item i + 1 of expiryCombo and item i of
	 * strategyExpiryCombo, because item 0 of expiryCombo is the all-expiries entry.
	 */
	ArrayList expiryDates = new ArrayList();
	/**
	 * Business days to expiry keyed by the expiry Calendar, taken from the first option seen with
	 * that expiry and used only to label the combo items.
	 */
	private Hashtable businessDaysByExpiry = new Hashtable();
	/**
	 * Set by updateQuotes from the last bar before buildStrategies prices the options with it; it
	 * stays 0 when neither a bar nor a quote exists.
	 */
	private float underlyingPrice = 0.0F;
	private double historicalVolatility = 0.0D;
	/**
	 * Content pane size captured by init, -1 until the first layout; updateLayout reuses width for
	 * the quote table.
	 */
	private int width = -1;
	private int height = -1;
	private int layoutPadX = 0;
	private int layoutPadY = 0;
	private int layoutGap = 0;
	/**
	 * Kept by the component and window listeners and read through isShown.
	 */
	boolean shown = true;
	/**
	 * Lets windowActivated move focus to the close button only on the first activation.
	 */
	private boolean firstTime = true;
	/**
	 * Raised by componentResized around init so a resize redoes the layout without rerunning
	 * updateModeVisibility, which would start a new strategy calculation.
	 */
	private boolean resizing = false;
	/**
	 * Stays true until refresh finishes its first pass; updateQuotes returns at once while it is
	 * set.
	 */
	private boolean initialLoad = true;
	/**
	 * Re-entry guard: set while refresh or updateQuotes runs, so the action events fired by
	 * filling the combos, and the timer ticks, do not start a nested quote update.
	 */
	boolean refreshing = false;
	boolean pendingRefresh = false;
	/**
	 * Static, so one chooser and its last folder are shared by every instance; it is created on
	 * the first export.
	 */
	private static JFileChooser exportChooser = null;
	/**
	 * Base column widths, one per header in the same order; chainColumnWidths is also passed to
	 * scaleFont in updateLayout, and its 25 values add up to 1675 pixels.
	 */
	private int[] optionsColumnWidths = new int[]{75, 75, 50, 60, 70, 70, 70, 70, 85, 80, 80, 75, 75, 75};
	private int[] chainColumnWidths = new int[]{80, 60, 60, 60, 70, 60, 75, 70, 75, 60, 50, 50, 50, 50, 50,
			70, 75, 75, 85, 80, 80, 80, 75, 55, 80};
	private int[] resultColumnWidths = new int[]{100, 100, 100, 100, 100, 100, 100, 100};
	private int[] legsColumnWidths = new int[]{75, 100, 70, 100, 70};

	/**
	 * An asset of another kind, or none, falls back to the catalog entry for PETR4; init then
	 * builds the window hidden and marks the controller busy until refresh runs.
	 */
	OptionsWindow(AppController controller, Asset asset) {
		this.controller = controller;
		if(asset != null && asset.kind == 1) {
			this.selectedAsset = asset;
		} else {
			this.selectedAsset = AssetCatalog.getItem("PETR4");
		}

		this.init();
	}

	final Asset getSelectedAsset() {
		return this.selectedAsset;
	}

	final boolean isShown() {
		return this.shown;
	}

	/**
	 * Builds each group of components only when its field is still null, so the same method serves
	 * as first-time setup and as the relayout that componentResized triggers; the bounds below are
	 * recomputed on every call.
	 */
	private void init() {
		// Controls for both modes are added here at once; updateModeVisibility later shows only
		// the group for the selected mode.
		if(this.modeCombo == null) {
			this.modeCombo = new JComboBox();
			this.modeCombo.addItem("Cotações");
			this.modeCombo.addItem("Estratégias");
			this.modeCombo.setSelectedIndex(0);
			this.expiryCombo = new JComboBox();
			this.expiryCombo.addItem("Todos vencimentos");
			this.expiryCombo.setSelectedIndex(0);
			this.expiryCombo.setMaximumRowCount(20);
			this.expiryCombo.setToolTipText("Data de vencimento");
			this.strategyExpiryCombo = new JComboBox();
			this.strategyExpiryCombo.setMaximumRowCount(20);
			this.strategyExpiryCombo.setToolTipText("Data de vencimento");
			this.optionTypeCombo = new JComboBox();
			this.optionTypeCombo.addItem("Call e Put");
			this.optionTypeCombo.addItem("Call");
			this.optionTypeCombo.addItem("Put");
			this.optionTypeCombo.setSelectedIndex(0);
			this.optionTypeCombo.setToolTipText("Tipo da opção: call (compra) ou put (venda)");
			this.moneynessCombo = new JComboBox();
			this.moneynessCombo.addItem("Todas situações");
			this.moneynessCombo.addItem("Dentro do dinheiro (ITM)");
			this.moneynessCombo.addItem("No dinheiro (ATM)");
			this.moneynessCombo.addItem("Fora do dinheiro (OTM)");
			this.moneynessCombo.setSelectedIndex(0);
			this.moneynessCombo.setToolTipText("Situação: dentro do dinheiro (ITM), no dinheiro (ATM) ou fora do dinheiro (OTM)");
			// StrategyBuilder.buildStrategies and startStrategyCalculation receive the strategy,
			// criteria, side and price source selections as plain indexes, so the order of these
			// items must not change.
			this.strategyCombo = new JComboBox();
			this.strategyCombo.setMaximumRowCount(15);
			this.strategyCombo.addItem("Trava de Alta");
			this.strategyCombo.addItem("Trava de Baixa");
			this.strategyCombo.addItem("Borboleta Long");
			this.strategyCombo.addItem("Borboleta Short");
			this.strategyCombo.addItem("Condor Long");
			this.strategyCombo.addItem("Condor Short");
			this.strategyCombo.addItem("Compra Coberta");
			this.strategyCombo.addItem("Venda Coberta");
			this.strategyCombo.setSelectedIndex(0);
			this.strategyCombo.setToolTipText("Tipo da estratégia");
			this.criteriaCombo = new JComboBox();
			this.criteriaCombo.addItem("Todas opções");
			this.criteriaCombo.addItem("Opções negociadas");
			this.criteriaCombo.addItem("Opções ATM");
			this.criteriaCombo.addItem("Opções ITM");
			this.criteriaCombo.addItem("Opções OTM");
			this.criteriaCombo.setSelectedIndex(1);
			this.criteriaCombo.setToolTipText("Critério de negociação");
			this.optionSideCombo = new JComboBox();
			this.optionSideCombo.addItem("Opções de compra (Call)");
			this.optionSideCombo.addItem("Opções de venda (Put)");
			this.optionSideCombo.setSelectedIndex(0);
			this.optionSideCombo.setToolTipText("Tipo da opção");
			this.priceSourceCombo = new JComboBox();
			this.priceSourceCombo.addItem("Último negócio");
			this.priceSourceCombo.addItem("Melhor oferta");
			this.priceSourceCombo.addItem("Preço teórico");
			this.priceSourceCombo.setToolTipText("Preço a ser utilizado");
			this.quantityButton = new JButton("Quantidade");
			this.quantityButton.setToolTipText("Alterar quantidade");
			this.quantityButton.setFont(UiUtils.getFont());
			this.quantityField = new JTextField();
			this.quantityField.setEditable(false);
			// The %,d format uses the default locale's grouping, so a limit of 10000 appears as
			// 10,000 or 10.000 depending on the locale.
			this.quantityField.setText(String.format("%,d", new Object[]{Integer.valueOf(StrategyBuilder.getBarLimit())}));
			this.quantityField.setToolTipText("Alterar quantidade");
			this.assetLabel = new HoverLabel("Selecionar ativo", Color.black, Color.blue);
			this.assetLabel.setToolTipText("Selecionar ativo");
			this.countLabel = new JLabel();
			this.add(this.modeCombo);
			this.add(this.expiryCombo);
			this.add(this.optionTypeCombo);
			this.add(this.moneynessCombo);
			this.add(this.strategyCombo);
			this.add(this.strategyExpiryCombo);
			this.add(this.criteriaCombo);
			this.add(this.optionSideCombo);
			this.add(this.priceSourceCombo);
			this.add(this.quantityButton);
			this.add(this.quantityField);
			this.add(this.assetLabel);
			this.add(this.countLabel);
		}

		if(this.optionsTable == null) {
			// With a null layout every component is placed by setBounds, which is why init must
			// recompute the bounds after each resize.
			this.setLayout(null);
			// The frame stays hidden until refresh has filled the lists; refresh is what makes it
			// visible.
			this.setVisible(false);
			this.setTitle("Opções");
			this.getContentPane().setBackground(this.backgroundColor);
			// The event arrives
			// with the root pane as its source and is handled like the close button.
			this.getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.setSize(982, 622);
			this.setMinimumSize(new Dimension(800, 592));
			// The busy state and wait cursor set here are cleared only at the end of refresh.
			this.controller.setBusy(true);
			this.setCursor(this.waitCursor);
			String[] headers = new String[]{"Ativo", "Preço", "%", "Hora", "Abertura", "Máximo", "Mínimo", "Médio",
					"Volume", "Negócios", "Qtde. total", "Of. compra", "Of. venda", "Volat. hist."};
			String[] tooltips = new String[]{"Código do ativo", "Preço do último negócio", "Variação percentual no dia (%)",
					"Hora do último negócio", "Preço de abertura", "Preço máximo", "Preço mínimo", "Preço médio",
					"Volume financeiro", "Número de negócios", "Qtde. total", "Melhor oferta de compra",
					"Melhor oferta de venda", "Volatilidade histórica (%)"};
			// The underlying table holds a single row; its scroll pane is sized below for the
			// header plus one row.
			this.optionsTable = UiUtils.createTable(5, headers, this.optionsColumnWidths);
			this.optionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			JTableHeader tableHeader = this.optionsTable.getTableHeader();
			HeaderTooltipHandler tooltipHandler = new HeaderTooltipHandler();

			// Each loop bound must equal both the header count and the tooltip count of its table:
			// 14 here, then 25, 8 and 5 for the other tables.
			for(int i = 0; i < 14; ++i) {
				tooltipHandler.setColumnTooltip(this.optionsTable.getColumnModel().getColumn(i), tooltips[i]);
			}

			tableHeader.addMouseMotionListener(tooltipHandler);
			tableHeader.setReorderingAllowed(true);
			this.optionsScroll = UiUtils.wrapScroll(this.optionsTable);
			this.optionsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			this.add(this.optionsScroll);
			UiUtils.applyFonts(this);
			// Centres the frame; with a 1920×1080 screen and the 982×622 size, the location is
			// (469, 229).
			Rectangle bounds = this.getBounds();
			Dimension screenSize = this.getToolkit().getScreenSize();
			this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
		}

		if(this.chainTable == null) {
			String[] headers = new String[]{"Ativo", "Strike", "Preço", "Teórico", "%", "Hora", "Of. compra",
					"Of. venda", "Volat. imp.", "VI / VH", "Delta", "Gama", "Vega", "Theta", "Rho", "Intrínseco",
					"Extrínseco", "Situação", "Volume", "Negócios", "Qtde. total", "Data venc.", "Dias úteis",
					"Tipo", "Exercício"};
			String[] tooltips = new String[]{"Código do ativo", "Preço de exercício", "Preço do último negócio",
					"Preço teórico", "Variação percentual no dia (%)", "Hora do último negócio",
					"Melhor oferta de compra", "Melhor oferta de venda", "Volatilidade implícita (%)",
					"Volatilidade implícita / volatilidade histórica", "Delta", "Gama", "Vega", "Theta", "Rho",
					"Valor intrínseco", "Valor extrínseco",
					"Situação: dentro do dinheiro (ITM), no dinheiro (ATM) ou fora do dinheiro (OTM)",
					"Volume financeiro", "Número de negócios", "Qtde. total", "Data de vencimento",
					"Número de dias úteis até o vencimento", "Tipo: call (compra) ou put (venda)",
					"Forma de exercício: Americana ou Européia"};
			this.chainTable = UiUtils.createTable(5, headers, this.chainColumnWidths);
			// Column 18 is Volume, so the chain opens sorted by traded volume, highest first.
			UiUtils.applySort(this.chainTable, new RowSorter.SortKey(18, SortOrder.DESCENDING));
			JTableHeader tableHeader = this.chainTable.getTableHeader();
			HeaderTooltipHandler tooltipHandler = new HeaderTooltipHandler();

			for(int i = 0; i < 25; ++i) {
				tooltipHandler.setColumnTooltip(this.chainTable.getColumnModel().getColumn(i), tooltips[i]);
			}

			tableHeader.addMouseMotionListener(tooltipHandler);
			tableHeader.setReorderingAllowed(true);
			this.chainScroll = UiUtils.wrapScroll(this.chainTable);
			// A horizontal bar appears only after updateLayout has turned auto-resize off because
			// the columns are wider than the view.
			this.chainScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.add(this.chainScroll);
		}

		if(this.resultTable == null) {
			// The four empty headers are leg columns; loadSimulations fills them in this order,
			// followed by the four values.
			String[] headers = new String[]{"", "", "", "", "Custo", "Lucro máx.", "Prejuízo máx.", "Prob. lucro (%)"};
			String[] tooltips = new String[]{"", "", "", "", "Custo da operação", "Lucro máximo", "Prejuízo máximo",
					"Probilidade de lucro (%)"};
			this.resultTable = UiUtils.createTable(5, headers, this.resultColumnWidths);
			// These casts require createTable to install a CellRenderer as the default Object
			// renderer.
			CellRenderer renderer = (CellRenderer)this.resultTable.getDefaultRenderer(Object.class);
			renderer.highlightEnabled = false;
			renderer.showCosts = true;
			JTableHeader tableHeader = this.resultTable.getTableHeader();
			HeaderTooltipHandler tooltipHandler = new HeaderTooltipHandler();

			for(int i = 0; i < 8; ++i) {
				tooltipHandler.setColumnTooltip(this.resultTable.getColumnModel().getColumn(i), tooltips[i]);
			}

			tableHeader.setPreferredSize(new Dimension(200, 25));
			tableHeader.addMouseMotionListener(tooltipHandler);
			this.resultScroll = UiUtils.wrapScroll(this.resultTable);
			this.resultScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.add(this.resultScroll);
		}

		if(this.legsTable == null) {
			String[] headers = new String[]{"Tipo", "Ativo", "Strike", "Qtde.", "Preço "};
			String[] tooltips = new String[]{"Tipo da operação: compra ou venda", "Código do ativo", "Preço de exercício",
					"Quantidade da operação", "Preço da operação"};
			this.legsTable = UiUtils.createTable(5, headers, this.legsColumnWidths);
			CellRenderer renderer = (CellRenderer)this.legsTable.getDefaultRenderer(Object.class);
			renderer.highlightEnabled = false;
			JTableHeader tableHeader = this.legsTable.getTableHeader();
			HeaderTooltipHandler tooltipHandler = new HeaderTooltipHandler();

			for(int i = 0; i < 5; ++i) {
				tooltipHandler.setColumnTooltip(this.legsTable.getColumnModel().getColumn(i), tooltips[i]);
			}

			tableHeader.addMouseMotionListener(tooltipHandler);
			this.legsScroll = UiUtils.wrapScroll(this.legsTable);
			// There are no scroll bars, because the pane is sized in init and updateLayout for the
			// header plus four rows.
			this.legsScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			this.legsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			this.operationsLabel = new JLabel("Operações da simulação");
			this.add(this.legsScroll);
			this.add(this.operationsLabel);
		}

		if(this.payoffChart == null) {
			this.payoffChart = new CostSummaryPanel();
			this.add(this.payoffChart);
		}

		if(this.resultChart == null) {
			this.resultChart = new ResultChartPanel();
			this.chartLabel = new JLabel("Gráfico do resultado X preço do ativo");
			this.add(this.resultChart);
			this.add(this.chartLabel);
		}

		if(this.closeButton == null) {
			this.closeButton = new JButton("Fechar");
			this.closeButton.setSize(75, 24);
			this.closeButton.setPreferredSize(this.closeButton.getSize());
			this.closeButton.setFont(UiUtils.getFont());
			this.configButton = new JButton("Configurar");
			this.configButton.setSize(80, 24);
			this.configButton.setPreferredSize(this.configButton.getSize());
			this.configButton.setFont(UiUtils.getFont());
			this.chartButton = new JButton("Visualizar gráfico");
			this.chartButton.setSize(120, 24);
			this.chartButton.setPreferredSize(this.chartButton.getSize());
			this.chartButton.setFont(UiUtils.getFont());
			this.exportButton = new JButton("Exportar");
			this.exportButton.setSize(75, 24);
			this.exportButton.setPreferredSize(this.exportButton.getSize());
			this.exportButton.setFont(UiUtils.getFont());
			this.exportButton.setToolTipText("Exportar cotações para arquivo");
			this.add(this.closeButton);
			this.add(this.configButton);
			this.add(this.chartButton);
			this.add(this.exportButton);
		}

		// Before the frame is realized the content pane reports 0, so 555 by 494 is used for the
		// first layout.
		this.width = this.getContentPane().getWidth();
		this.height = this.getContentPane().getHeight();
		if(this.width == 0) {
			this.width = 555;
		}

		if(this.height == 0) {
			this.height = 494;
		}

		// Strategy mode splits the width; a 966-pixel content width gives leftWidth 338 and
		// chartWidth 627 after truncation, with the legs and cost panel on the left and the result
		// chart from leftWidth rightwards.
		int chartWidth = (int)((float)this.width * 0.65F);
		int leftWidth = (int)((float)this.width * 0.35F);
		// The buttons are anchored to the bottom-right corner, 35 pixels above the bottom edge,
		// each placed to the left of the previous one.
		this.closeButton.setBounds(this.width - 88, this.height - 35, 75, 24);
		this.configButton.setBounds(this.width - 178, this.height - 35, 80, 24);
		this.chartButton.setBounds(this.width - 308, this.height - 35, 120, 24);
		this.exportButton.setBounds(this.width - 393, this.height - 35, 75, 24);
		this.countLabel.setBounds(14, this.height - 30, 200, 14);
		// Quote-mode and strategy-mode components share coordinates (optionsScroll and
		// strategyCombo both start at 14, 44), which works only because just one group is visible
		// at a time.
		this.modeCombo.setBounds(14, 14, 100, 21);
		this.moneynessCombo.setBounds(this.width - 169, 14, 155, 21);
		this.optionTypeCombo.setBounds(this.width - 261, 14, 80, 21);
		this.expiryCombo.setBounds(this.width - 443, 14, 170, 21);
		this.assetLabel.setBounds(124, 16, 250, 14);
		this.strategyCombo.setBounds(14, 44, 170, 21);
		this.strategyExpiryCombo.setBounds(14, 74, 170, 21);
		this.criteriaCombo.setBounds(14, 104, 170, 21);
		this.optionSideCombo.setBounds(14, 134, 170, 21);
		this.priceSourceCombo.setBounds(14, 164, 170, 21);
		this.quantityButton.setBounds(13, 193, 90, 23);
		this.quantityField.setBounds(111, 194, 73, 21);
		// The underlying table gets 25 pixels of header plus one row, and the chain runs from y 99
		// down to 47 pixels above the bottom edge.
		this.optionsScroll.setBounds(14, 44, this.width - 28, 25 + this.optionsTable.getRowHeight());
		this.chainScroll.setBounds(14, 99, this.width - 28, this.height - 146);
		this.resultScroll.setBounds(194, 44, this.width - 208, 171);
		// The << 2 multiplies the row height by four, so a 16-pixel row gives 25 + 64 = 89 pixels.
		this.legsScroll.setBounds(14, this.resultScroll.getY() + this.resultScroll.getHeight() + 25, leftWidth - 24, 25 + (this.legsTable.getRowHeight() << 2));
		this.optionsTable.setBounds(0, 0, this.optionsScroll.getWidth(), this.optionsScroll.getHeight());
		this.chainTable.setBounds(0, 0, this.chainScroll.getWidth(), this.chainScroll.getHeight());
		this.resultTable.setBounds(0, 0, this.resultScroll.getWidth(), this.resultScroll.getHeight());
		this.legsTable.setBounds(0, 0, this.legsScroll.getWidth(), this.legsScroll.getHeight());
		this.operationsLabel.setBounds(14, this.resultScroll.getY() + this.resultScroll.getHeight() + 10, 150, 15);
		this.chartLabel.setBounds(leftWidth, this.resultScroll.getY() + this.resultScroll.getHeight() + 10, 250, 15);
		this.payoffChart.setBounds(14, this.legsScroll.getY() + this.legsScroll.getHeight() + 10, this.legsScroll.getWidth(), this.payoffChart.getHeight());
		// The result chart starts 25 pixels below the result table and ends 10 pixels above the
		// buttons.
		this.resultChart.setBounds(leftWidth, this.resultScroll.getY() + this.resultScroll.getHeight() + 25, chartWidth - 14,
				this.closeButton.getY() - (this.resultScroll.getY() + this.resultScroll.getHeight() + 35));
		// updateLayout runs after the bounds are set because it reads optionsScroll's width and
		// legsScroll's position from them.
		this.updateLayout();
		if(!this.resizing) {
			this.updateModeVisibility();
		}

		// The timer is created last, so this block registers listeners only once; they are
		// attached after every combo has its initial selection, so those selections trigger no
		// handler.
		if(this.timer == null) {
			this.addWindowListener(this);
			this.addComponentListener(this);
			this.modeCombo.addActionListener(this);
			this.expiryCombo.addActionListener(this);
			this.strategyExpiryCombo.addActionListener(this);
			this.optionTypeCombo.addActionListener(this);
			this.moneynessCombo.addActionListener(this);
			this.strategyCombo.addActionListener(this);
			this.criteriaCombo.addActionListener(this);
			this.optionSideCombo.addActionListener(this);
			this.priceSourceCombo.addActionListener(this);
			this.quantityButton.addActionListener(this);
			this.closeButton.addActionListener(this);
			this.configButton.addActionListener(this);
			this.chartButton.addActionListener(this);
			this.exportButton.addActionListener(this);
			this.optionsTable.addMouseListener(this);
			this.chainTable.addMouseListener(this);
			this.chainTable.addKeyListener(new TableTypeAheadListener(this.chainTable, "Ativo"));
			this.resultTable.addMouseListener(this);
			this.assetLabel.addMouseListener(this);
			UiUtils.setAppIcons(this);
			if(this.selectedAsset != null) {
				this.assetLabel.setText(this.selectedAsset.toString());
			}

			// Fires every 500 ms on the event thread; actionPerformed routes it to updateQuotes,
			// which skips the work unless quote mode is showing.
			this.timer = new Timer(500, this);
			this.timer.start();
		}

	}

	/**
	 * The three quote filters rebuild the quote tables at once, the five strategy selectors
	 * restart the strategy calculation, and the timer reaches the last check in the innermost
	 * branch.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source;
		// The root pane is the source of the Escape action registered in init; after hiding, the
		// controller is told through a ChangeEvent that carries this window.
		if((source = event.getSource()).equals(this.closeButton) || source.equals(this.getRootPane())) {
			this.setVisible(false);
			this.controller.stateChanged(new ChangeEvent(this));
		} else if(source.equals(this.modeCombo)) {
			this.updateModeVisibility();
		} else if(!source.equals(this.expiryCombo) && !source.equals(this.optionTypeCombo) && !source.equals(this.moneynessCombo)) {
			if(!source.equals(this.strategyCombo) && !source.equals(this.strategyExpiryCombo) && !source.equals(this.criteriaCombo)
					&& !source.equals(this.optionSideCombo) && !source.equals(this.priceSourceCombo)) {
				if(source.equals(this.chartButton)) {
					try {
						String symbol = null;
						int selectedRow;
						// With no chain row selected, the chart opens for the underlying;
						// otherwise the Ativo column is found by header so reordered columns still
						// work, and getValueAt takes view indexes.
						if((selectedRow = this.chainTable.getSelectedRow()) < 0) {
							symbol = this.selectedAsset.code;
						} else {
							for(int i = 0; i < this.chainTable.getColumnCount() && symbol == null; ++i) {
								if(this.chainTable.getColumnModel().getColumn(i).getHeaderValue().equals("Ativo")) {
									symbol = this.chainTable.getValueAt(selectedRow, i).toString().trim();
								}
							}
						}

						if(symbol == null) {
							return;
						}

						// The request copies the toolbar's current settings through their string
						// form, and only the symbol and period 0 are replaced.
						SeriesConfig request = new SeriesConfig(this.controller.toolbar.settings.toString());
						request.name = symbol;
						request.period = 0;
						this.controller.openChart(request, null, null, null);
					} catch (Exception e) {
						UiUtils.showWarning(this, "Falha ao abrir o gráfico.");
					}
				} else if(source.equals(this.exportButton)) {
					boolean exported = false;
					// The filters are built once with the chooser, and CSV is the default.
					if(exportChooser == null) {
						exportChooser = new OverwriteConfirmFileChooser(this);
						FileNameExtensionFilter csvFilter = new FileNameExtensionFilter("Arquivo CSV (*.csv)", "csv");
						FileNameExtensionFilter txtFilter = new FileNameExtensionFilter("Arquivo Texto (*.txt)", "txt");
						exportChooser.setMultiSelectionEnabled(false);
						exportChooser.setDialogTitle("Exportar para arquivo");
						exportChooser.addChoosableFileFilter(csvFilter);
						exportChooser.addChoosableFileFilter(txtFilter);
						exportChooser.setFileFilter(csvFilter);
					}

					// Each export suggests Opcoes.csv again, whatever name was chosen last time.
					exportChooser.setSelectedFile(new File("Opcoes.csv"));
					// A cancel exports nothing and shows no
					// message.
					if(exportChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
						try {
							// The chain table is exported, and the boolean that exportTable
							// returns decides which message follows.
							exported = AppController.exportTable(exportChooser.getSelectedFile(), this.chainTable, true);
						} catch (Exception e) {
							UiUtils.showWarning(this, "Falha ao exportar cotações para arquivo.");
							return;
						} catch (Throwable t) {
							// Errors that are not exceptions still show the warning before they
							// propagate.
							UiUtils.showWarning(this, "Falha ao exportar cotações para arquivo.");
							throw t;
						}

						if(exported) {
							UiUtils.showWarning(this, "Cotações exportados com sucesso.");
						} else {
							UiUtils.showWarning(this, "Falha ao exportar cotações para arquivo.");
						}
					}
				} else if(source.equals(this.configButton)) {
					OptionsDialog optionsDialog;
					(optionsDialog = new OptionsDialog(this)).setVisible(true);
					// Only a confirmed dialog triggers the rebuild: refresh reloads expiries and
					// quotes, and updateLayout reapplies the font scale read from
					// StrategyBuilder.getExtra.
					if(optionsDialog.result) {
						this.refresh();
						this.updateLayout();
						this.controller.notifyChanged();
					}
				} else if(source.equals(this.quantityButton)) {
					QuantityDialog quantityDialog;
					(quantityDialog = new QuantityDialog(this, StrategyBuilder.getBarLimit())).setVisible(true);
					// The new limit is stored in StrategyBuilder before the recalculation, so
					// loadSimulations reads it through getBarLimit.
					if(quantityDialog.confirmed) {
						StrategyBuilder.setBarLimit(quantityDialog.quantity);
						this.quantityField.setText(String.format("%,d", new Object[]{quantityDialog.quantity}));
						this.startStrategyCalculation();
						this.controller.notifyChanged();
					}
				} else if(source.equals(this.timer)) {
					this.updateQuotes();
				}

			} else {
				// Any strategy selector change reruns the calculation, which returns at once in
				// quote mode.
				this.startStrategyCalculation();
			}
		} else {
			// The expiry, type and moneyness filters take effect through a full rebuild of the
			// quote tables.
			this.updateQuotes();
		}
	}

	/**
	 * Rebuilds the expiry and option lists for the selected asset, then shows the window, ends the
	 * initial load and fills the quote tables. Exceptions are swallowed, and the finally block
	 * always clears refreshing.
	 */
	final void refresh() {
		try {
			try {
				// This is set first, so the action events fired below by removing, adding and
				// selecting expiry items do not run updateQuotes in the middle of the rebuild.
				this.refreshing = true;
				int selectedIndex = this.expiryCombo.getSelectedIndex();

				// Item 0, the all-expiries entry, is never removed.
				while(this.expiryCombo.getItemCount() > 1) {
					this.expiryCombo.removeItemAt(1);
				}

				ArrayList symbols = StrategyBuilder.findSiblings(this.selectedAsset);
				this.businessDaysByExpiry.clear();
				this.optionAssets.clear();
				this.expiryDates.clear();
				Calendar today = UiUtils.getToday();
				// Only options whose quote has an expiry on or after today are kept. An option
				// missing from AssetCatalog still adds its expiry but not itself.
				if(symbols.size() > 0) {
					for(int i = 0; i < symbols.size(); ++i) {
						StockQuote quote;
						if((quote = HistoryCache.getInstrument((String)symbols.get(i))) != null
								&& quote.expiryDate != null && quote.expiryDate.compareTo(today) >= 0) {
							Calendar expiry = quote.expiryDate;
							// contains relies on Calendar.equals, which compares the instant and
							// calendar settings, so two expiries that differ only in time of day
							// count as distinct.
							if(!this.expiryDates.contains(expiry)) {
								this.expiryDates.add(expiry);
								this.businessDaysByExpiry.put(expiry, new Integer(quote.businessDaysToExpiry));
							}

							Asset option;
							if((option = AssetCatalog.getItem((String)symbols.get(i))) != null) {
								this.optionAssets.add(option);
							}
						}
					}
				}

				if(this.expiryDates.size() > 0) {
					// Calendar is Comparable by time, so this sorts the earliest expiry first and
					// fixes the item order of both combos.
					Collections.sort(this.expiryDates);

					for(int i = 0; i < this.expiryDates.size(); ++i) {
						int businessDays = 0;
						Calendar expiry = (Calendar)this.expiryDates.get(i);
						if(this.businessDaysByExpiry.containsKey(expiry)) {
							businessDays = ((Integer)this.businessDaysByExpiry.get(expiry)).intValue();
						}

						// Exactly one business day uses the singular label "(1 dia útil)"; any
						// other count, including 0, uses the plural form with the number.
						if(businessDays == 1) {
							this.expiryCombo.addItem(String.format("%s (1 dia útil)",
									new Object[]{UiUtils.formatDateOnly(expiry).trim()}));
						} else {
							this.expiryCombo.addItem(String.format("%s (%d dias úteis)",
									new Object[]{UiUtils.formatDateOnly(expiry).trim(), Integer.valueOf(businessDays)}));
						}
					}
				}

				// The previous selection is restored by position, not by date, so if an earlier
				// expiry dropped out, the same index now names the next one; an index past the end
				// leaves the combo's own selection.
				if(selectedIndex < this.expiryCombo.getItemCount()) {
					this.expiryCombo.setSelectedIndex(selectedIndex);
				}

				this.expiryCombo.repaint();
				this.strategyExpiryCombo.removeAllItems();

				// strategyExpiryCombo mirrors items 1 onward, so its index i matches expiryDates
				// entry i; with no expiries it stays empty.
				if(this.expiryCombo.getItemCount() > 1) {
					for(int i = 1; i < this.expiryCombo.getItemCount(); ++i) {
						this.strategyExpiryCombo.addItem(this.expiryCombo.getItemAt(i));
					}

					this.strategyExpiryCombo.setSelectedIndex(0);
				}
			} catch (Exception e) {
			} finally {
				this.refreshing = false;
			}

			if(!this.isVisible()) {
				this.setVisible(true);
				this.repaint();
			}

			// initialLoad must drop before updateQuotes, which returns at once while it is set.
			this.initialLoad = false;
			this.updateQuotes();
			// This releases the busy state and wait cursor that init set when the window was first
			// built.
			this.controller.setBusy(false);
			this.setCursor(this.defaultCursor);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only after the first refresh, in quote mode, while the window is visible and no other
	 * refresh is running; otherwise the call does nothing.
	 */
	private void updateQuotes() {
		if(!this.refreshing && !this.initialLoad && this.modeCombo.getSelectedIndex() == 0 && this.isVisible()) {
			try {
				this.refreshing = true;
				// Only a selection on row 0 is tracked, since the table holds a single row.
				boolean reselect = this.optionsTable.getSelectedRow() == 0;
				QuoteTableModel quoteModel = (QuoteTableModel)this.optionsTable.getModel();
				quoteModel.setNumRows(0);
				TradeRecord lastBar = null;
				StockQuote quote = HistoryCache.getInstrument(this.selectedAsset.code);
				ArrayList bars = HistoryCache.getBars(this.selectedAsset.code, TimeFrame.Diario, 0);
				// The last daily bar is preferred; the live quote is used only when no history
				// exists, and in that case the controller's lastSymbol is set to this asset.
				if(bars != null && bars.size() > 0) {
					lastBar = (TradeRecord)bars.get(bars.size() - 1);
				} else if(quote != null) {
					lastBar = quote;
					this.controller.lastSymbol = this.selectedAsset.code;
				}

				// underlyingPrice is reset before the row is built so that, with no bar,
				// buildStrategies prices options against 0; historical volatility comes from
				// StrategyBuilder.computeLastValue.
				this.underlyingPrice = 0.0F;
				this.historicalVolatility = StrategyBuilder.computeLastValue(this.selectedAsset.code);
				if(this.selectedAsset != null) {
					Vector row = new Vector();
					if(lastBar != null) {
						// Values fill the 14 headers in order, so initialCapital lands under
						// Abertura, open under Máximo, close under Mínimo, and maxDrawdown, count
						// and extra under Volume, Negócios and Qtde. total.
						row.add(String.format(" %s", new Object[]{this.selectedAsset.code}));
						row.add(String.format("%,.2f ", new Object[]{lastBar.finalCapital}));
						row.add(String.format("%,.2f ", new Object[]{Float.valueOf(lastBar.getReturnPercent())}));
						// The quote time is shown only when its minute of the day is below what
						// MarginSchedule.getMaxMargin returns for this asset and today; otherwise
						// a zero time is shown.
						if(quote != null && UiUtils.minutesOfDay(((TradeRecord)quote).date) < MarginSchedule.getMaxMargin(this.selectedAsset.code,
								UiUtils.getToday())) {
							row.add(UiUtils.formatTime(((TradeRecord)quote).date));
						} else {
							row.add(" 00:00:00 ");
						}

						row.add(String.format("%,.2f ", new Object[]{lastBar.initialCapital}));
						row.add(String.format("%,.2f ", new Object[]{lastBar.open}));
						row.add(String.format("%,.2f ", new Object[]{lastBar.close}));
						row.add(String.format("%,.2f ", new Object[]{Float.valueOf(lastBar.getMidpoint())}));
						row.add(UiUtils.formatFloat(lastBar.maxDrawdown, false));
						row.add(UiUtils.formatFloat(lastBar.count, false));
						row.add(UiUtils.formatFloat(lastBar.extra, false));
						if(quote != null) {
							row.add(UiUtils.formatFloat(quote.bestBid, true));
							row.add(UiUtils.formatFloat(quote.bestAsk, true));
						} else {
							row.add(" - ");
							row.add(" - ");
						}

						this.underlyingPrice = lastBar.finalCapital;
						row.add(UiUtils.formatFloat((float)this.historicalVolatility, true));
						quoteModel.addRow(row);
						if(reselect) {
							this.optionsTable.setRowSelectionInterval(0, 0);
						}
					}
				}

				int optionCount = 0;
				int symbolColumn = 0;
				String selectedSymbol = null;
				QuoteTableModel chainModel = (QuoteTableModel)this.chainTable.getModel();
				chainModel.updating = true;
				int selectedRow;
				// Before the rows are cleared, the selected option's code is read through the
				// model so it can be reselected after refilling. The Ativo column is found by
				// header because columns can be reordered, and the view row is converted because
				// the chain is sorted.
				if(!this.initialLoad && (selectedRow = this.chainTable.getSelectedRow()) >= 0) {
					TableColumnModel columnModel = this.chainTable.getColumnModel();
					int modelRow = this.chainTable.convertRowIndexToModel(selectedRow);

					for(int i = 0; i < columnModel.getColumnCount() && selectedSymbol == null; ++i) {
						if(columnModel.getColumn(i).getHeaderValue().toString().equals("Ativo")) {
							symbolColumn = this.chainTable.convertColumnIndexToModel(i);
							selectedSymbol = chainModel.getValueAt(modelRow, symbolColumn).toString().trim();
						}
					}
				}

				chainModel.setNumRows(0);
				ArrayList positions;
				// buildStrategies applies the expiry, type and moneyness filters and returns
				// priced positions; null or an empty list leaves the chain empty.
				if((positions = this.buildStrategies()) != null && positions.size() > 0) {
					// These track the strike closest to the underlying price. The test is strict,
					// so on a tie the first row wins: with the price at 30.50, strikes 30 and 31
					// are both 0.50 away, and 30 is kept if it is listed first.
					float minDistance = Float.MAX_VALUE;
					float nearestStrike = Float.MIN_VALUE;
					CellRenderer renderer = (CellRenderer)this.chainTable.getDefaultRenderer(Object.class);

					// Row values follow the 25 chain headers in order: peakPrice fills Teórico,
					// totalCost Volat. imp., the average price VI / VH, the five fields from
					// unrealizedPnl to weightedCost Delta to Rho, getGain Intrínseco, and
					// getRemainingBalance Extrínseco.
					for(int i = 0; i < positions.size(); ++i) {
						PositionState position = (PositionState)positions.get(i);
						StockQuote entry;
						if((entry = position.entry) != null) {
							Vector row = new Vector();
							boolean closed = position.closed;
							int status = position.getStatus(closed);
							row.add(String.format(" %s", new Object[]{entry.symbol}));
							row.add(String.format("%,.2f ", new Object[]{Float.valueOf(entry.strikePrice)}));
							row.add(String.format("%,.2f ", new Object[]{entry.finalCapital}));
							// Prices below 100 get four decimals, so 0.1234 stays 0.1234 instead
							// of 0.12; larger prices get two.
							if(position.peakPrice < 100.0D) {
								row.add(String.format("%,.4f ", new Object[]{position.peakPrice}));
							} else {
								row.add(String.format("%,.2f ", new Object[]{position.peakPrice}));
							}

							row.add(String.format("%,.2f ", new Object[]{Float.valueOf(entry.getReturnPercent())}));
							row.add(UiUtils.formatTime(((TradeRecord)entry).date));
							row.add(UiUtils.formatFloat(entry.bestBid, true));
							row.add(UiUtils.formatFloat(entry.bestAsk, true));
							row.add(String.format("%,.2f ", new Object[]{position.totalCost}));
							row.add(String.format("%,.2f ",
									new Object[]{Double.valueOf(position.getAveragePrice())}));
							row.add(String.format("%,.4f ", new Object[]{position.unrealizedPnl}));
							row.add(String.format("%,.4f ", new Object[]{position.realizedPnl}));
							row.add(String.format("%,.4f ", new Object[]{position.exposure}));
							row.add(String.format("%,.4f ", new Object[]{position.dailyPnl}));
							row.add(String.format("%,.4f ", new Object[]{position.weightedCost}));
							row.add(String.format("%,.2f ", new Object[]{Double.valueOf(position.getGain(closed))}));
							row.add(String.format("%,.2f ",
									new Object[]{Double.valueOf(position.getRemainingBalance(closed))}));
							// A status of 1 shows ITM and 2 shows ATM; any other value is shown as
							// OTM.
							if(status == 1) {
								row.add(" ITM ");
							} else if(status == 2) {
								row.add(" ATM ");
							} else {
								row.add(" OTM ");
							}

							// Trade statistics are shown only when the quote carries a time of day
							if(((TradeRecord)entry).date.get(Calendar.HOUR_OF_DAY) != 0) {
								row.add(UiUtils.formatFloat(entry.maxDrawdown, false));
								row.add(UiUtils.formatFloat(entry.count, false));
								row.add(UiUtils.formatFloat(entry.extra, false));
							} else {
								row.add(" - ");
								row.add(" - ");
								row.add(" - ");
							}

							row.add(UiUtils.formatDateOnly(entry.expiryDate));
							row.add(String.format("%d ", new Object[]{entry.businessDaysToExpiry}));
							// The position's closed flag picks the type column: true shows Call,
							// false shows Put.
							if(closed) {
								row.add(" Call ");
							} else {
								row.add(" Put ");
							}

							// An optionStyle of 0 is shown as American exercise, and any other
							// value as European.
							if(entry.optionStyle == 0) {
								row.add(" Americana ");
							} else {
								row.add(" Européia ");
							}

							chainModel.addRow(row);
							++optionCount;
							if(entry.strikePrice > 0.0F) {
								float distance;
								if((distance = Math.abs(this.underlyingPrice - entry.strikePrice)) < minDistance) {
									minDistance = distance;
									nearestStrike = entry.strikePrice;
								}
							}
						}
					}

					renderer.strikePrice = nearestStrike;
				}

				// This pairs with the updating flag set before the rows were cleared; the rows are
				// refilled in between.
				chainModel.endUpdate();
				// The saved code is searched in model order and converted to a view row, so the
				// same option stays selected even when sorting moves it; if the option is gone, no
				// row is selected.
				if(!this.initialLoad && selectedSymbol != null) {
					boolean found = false;

					for(int i = 0; i < chainModel.getRowCount() && !found; ++i) {
						if(selectedSymbol.equals(chainModel.getValueAt(i, symbolColumn).toString().trim())) {
							found = true;
							int viewRow = this.chainTable.convertRowIndexToView(i);
							this.chainTable.setRowSelectionInterval(viewRow, viewRow);
						}
					}
				}

				// The count label is set only in quote mode, and zero options clears it; these
				// returns still run the finally block that resets refreshing.
				if(this.modeCombo.getSelectedIndex() == 0) {
					if(optionCount > 0) {
						this.countLabel.setText(String.format("Total de opções: %,d", new Object[]{Integer.valueOf(optionCount)}));
						return;
					}

					this.countLabel.setText("");
					return;
				}
			} catch (Exception e) {
			} finally {
				this.refreshing = false;
			}

		}
	}

	/**
	 * Does nothing in quote mode. The covered strategies fix the side: index 6 (Compra Coberta)
	 * forces side 0, calls, and index 7 (Venda Coberta) forces side 1, puts, before a new
	 * SimulationLoader starts.
	 */
	private void startStrategyCalculation() {
		if(this.modeCombo.getSelectedIndex() != 1) {
			return;
		}
		if(this.strategyCombo.getSelectedIndex() == 6 && this.optionSideCombo.getSelectedIndex() != 0) {
			this.optionSideCombo.setSelectedIndex(0);
		} else if(this.strategyCombo.getSelectedIndex() == 7 && this.optionSideCombo.getSelectedIndex() != 1) {
			this.optionSideCombo.setSelectedIndex(1);
		}
		new SimulationLoader(this).start();
	}

	/**
	 * Called by SimulationLoader once resultList holds the options of the selected expiry and
	 * side: builds the selected strategy from them and lists each one with its legs, cost,
	 * maximum profit, maximum loss and probability of profit.
	 */
	static void loadSimulations(OptionsWindow owner, double referencePrice, float marketPrice) {
		// The selections reach StrategyBuilder as indexes, together with the bar limit and the two
		// prices passed in by the caller.
		owner.strategies = StrategyBuilder.buildStrategies(owner.strategyCombo.getSelectedIndex(), owner.selectedAsset.code,
				owner.resultList, StrategyBuilder.getBarLimit(), owner.criteriaCombo.getSelectedIndex(),
				owner.priceSourceCombo.getSelectedIndex(), marketPrice, referencePrice);
		QuoteTableModel model = (QuoteTableModel)owner.resultTable.getModel();
		model.setNumRows(0);
		// A null strategies list leaves the result table empty.
		for(int i = 0; owner.strategies != null && i < owner.strategies.size(); ++i) {
			CurveSeries strategy = (CurveSeries)owner.strategies.get(i);
			Vector row = new Vector();
			// There are always four leg columns, and a missing point leaves its cell empty; a
			// point with index 0 is labelled Compra, and any other is labelled Venda.
			for(int leg = 0; leg < 4; ++leg) {
				CurvePoint point = strategy.getPoint(leg);
				row.add(point == null ? "" : String.format(" %s %s", point.index == 0 ? "Compra" : "Venda", point.label));
			}
			// xMax, yMax, scale and pctA fill Custo, Lucro máx., Prejuízo máx. and Prob. lucro, in
			// that order.
			row.add(String.format("%,.2f ", strategy.xMax));
			row.add(String.format("%,.2f ", strategy.yMax));
			row.add(String.format("%,.2f ", strategy.scale));
			row.add(String.format("%,.2f ", strategy.pctA));
			model.addRow(row);
		}
	}

	/**
	 * Mode 0 shows the quote widgets plus the chart and export buttons, and mode 1 shows the
	 * strategy widgets, tables and charts. The closing startStrategyCalculation returns at once in
	 * mode 0 and recalculates in mode 1.
	 */
	private void updateModeVisibility() {
		boolean quotesMode = this.modeCombo.getSelectedIndex() == 0;
		boolean strategiesMode = this.modeCombo.getSelectedIndex() == 1;
		this.optionsScroll.setVisible(quotesMode);
		this.chainScroll.setVisible(quotesMode);
		this.expiryCombo.setVisible(quotesMode);
		this.optionTypeCombo.setVisible(quotesMode);
		this.moneynessCombo.setVisible(quotesMode);
		this.chartButton.setVisible(quotesMode);
		this.exportButton.setVisible(quotesMode);
		this.strategyCombo.setVisible(strategiesMode);
		this.strategyExpiryCombo.setVisible(strategiesMode);
		this.criteriaCombo.setVisible(strategiesMode);
		this.optionSideCombo.setVisible(strategiesMode);
		this.priceSourceCombo.setVisible(strategiesMode);
		this.quantityButton.setVisible(strategiesMode);
		this.quantityField.setVisible(strategiesMode);
		this.resultScroll.setVisible(strategiesMode);
		this.operationsLabel.setVisible(strategiesMode);
		this.legsScroll.setVisible(strategiesMode);
		this.chartLabel.setVisible(strategiesMode);
		this.resultChart.setVisible(strategiesMode);
		this.payoffChart.setVisible(strategiesMode);
		this.startStrategyCalculation();
	}

	/**
	 * Reapplies the font scale to the four tables and both panels, then recomputes the heights
	 * that depend on the row height, since scaling changes that height.
	 */
	private void updateLayout() {
		int fontScale = StrategyBuilder.getExtra();
		this.optionsTable.scaleFont(fontScale, (int[])null);
		this.chainTable.scaleFont(fontScale, this.chainColumnWidths);
		this.resultTable.scaleFont(fontScale, (int[])null);
		this.legsTable.scaleFont(fontScale, (int[])null);
		this.resultChart.applyFontSize(fontScale);
		this.payoffChart.setFontScale(fontScale);
		this.optionsScroll.setBounds(14, 44, this.width - 28, 25 + this.optionsTable.getRowHeight());
		this.optionsTable.setBounds(0, 0, this.optionsScroll.getWidth(), this.optionsScroll.getHeight());
		// Keeps legsScroll's position and width from init and recomputes only its height, for the
		// header plus four rows.
		this.legsScroll.setBounds(14, this.legsScroll.getY(), this.legsScroll.getWidth(), 25 + (this.legsTable.getRowHeight() << 2));
		this.legsTable.setBounds(0, 0, this.legsScroll.getWidth(), this.legsScroll.getHeight());
		this.payoffChart.setBounds(14, this.legsScroll.getY() + this.legsScroll.getHeight() + 10, this.legsScroll.getWidth(), this.payoffChart.getHeight());
		// The available width is read from optionsScroll, which has the same width (width - 28) as
		// chainScroll.
		int availableWidth = this.optionsScroll.getWidth();
		int totalWidth = 0;
		TableColumnModel columnModel;
		if((columnModel = this.chainTable.getColumnModel()) != null) {
			for(int i = 0; i < columnModel.getColumnCount(); ++i) {
				totalWidth += columnModel.getColumn(i).getPreferredWidth();
			}
		}

		// When the preferred widths overflow, auto-resize is turned off so the columns keep their
		// widths and the chain scrolls sideways; for example, the 1675 pixels of base widths
		// exceed the 954 available in a 982-pixel content width.
		if(availableWidth < totalWidth) {
			this.chainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			this.chainTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}

		this.chainTable.validate();
		this.optionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.legsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	/**
	 * Shows or hides one column of a QuoteTable. A visible column gets baseWidth times the table's
	 * fontScale (80 at 1.25 gives 100 pixels), with a maximum of five times that; a hidden column
	 * gets maximum and preferred width 0. A null table or out-of-range column is ignored, and the
	 * header text changes only for visible columns.
	 */
	static void configureColumn(QuoteTable table, int column, boolean visible, int baseWidth, String header) {
		if(table != null) {
			TableColumnModel columnModel = table.getColumnModel();
			if(column >= 0 && column < columnModel.getColumnCount()) {
				int columnWidth = 0;
				if(visible) {
					columnWidth = (int)((float)baseWidth * table.fontScale);
				}

				columnModel.getColumn(column).setMinWidth(0);
				columnModel.getColumn(column).setMaxWidth(columnWidth * 5);
				columnModel.getColumn(column).setPreferredWidth(columnWidth);
				if(visible) {
					JTableHeader tableHeader = table.getTableHeader();
					tableHeader.getColumnModel().getColumn(column).setHeaderValue(header);
				}

			}
		}
	}

	/**
	 * Filters the option assets found by refresh and prices each one that passes. Returns null
	 * when there are no assets or on any exception; otherwise it returns the positions that also
	 * pass the moneyness filter.
	 */
	private ArrayList buildStrategies() {
		ArrayList result = null;

		try {
			if(this.optionAssets == null || this.optionAssets.size() <= 0) {
				return null;
			}

			Calendar expiry = null;
			// Index 0 means all expiries, so item n maps to expiryDates entry n - 1.
			if(this.expiryCombo.getSelectedIndex() > 0) {
				expiry = (Calendar)this.expiryDates.get(this.expiryCombo.getSelectedIndex() - 1);
			}

			Calendar indexDate = null;
			TradeRecord indexQuote;
			// The IBOV quote date is used below to drop options not quoted on the same day while
			// StrategyBuilder.isEnabled is true.
			if((indexQuote = HistoryCache.getInstrument("IBOV")) != null) {
				indexDate = indexQuote.date;
			}

			result = new ArrayList();

			for(int i = 0; i < this.optionAssets.size(); ++i) {
				Asset option = (Asset)this.optionAssets.get(i);
				StockQuote quote;
				// Options with no cached quote or with a non-positive strike are skipped.
				if((quote = HistoryCache.getInstrument(option.code)) != null && quote.strikePrice > 0.0F) {
					boolean accepted = true;
					boolean isPut = StrategyBuilder.isOptionCode(option);
					// The checks run in order: expiry must match when one is selected; type index
					// 1 keeps options for which isOptionCode is true and index 2 those for which
					// it is false; a lookback of 3 accepts any exercise style, while any other
					// value must equal the quote's optionStyle.
					if(expiry != null && !expiry.equals(quote.expiryDate)) {
						accepted = false;
					} else if(this.optionTypeCombo.getSelectedIndex() == 1 && !isPut) {
						accepted = false;
					} else if(this.optionTypeCombo.getSelectedIndex() == 2 && isPut) {
						accepted = false;
					} else if(StrategyBuilder.getLookback() != 3 && StrategyBuilder.getLookback() != quote.optionStyle) {
						accepted = false;
					}

					if(accepted && StrategyBuilder.isEnabled() && indexDate != null
							&& !UiUtils.sameDay(indexDate, ((TradeRecord)quote).date)) {
						accepted = false;
					}

					if(accepted) {
						PositionState position;
						// Inputs are converted to fractions: the rate in percent is divided by
						// 100, business days are divided by 252 to give years (21 days give
						// 0.0833), and historical volatility in percent is divided by 100.
						int status = (position = OptionPricer.priceWithGreeks(option.code, StrategyBuilder.getScaleCode(),
								isPut, this.underlyingPrice, quote.strikePrice, StrategyBuilder.getRate() / 100.0D,
								quote.businessDaysToExpiry / 252.0D, this.historicalVolatility / 100.0D, quote.finalCapital))
								.getStatus(isPut);
						// Moneyness indexes 1 to 3 are compared directly with the status, and
						// index 0 keeps every option.
						if(this.moneynessCombo.getSelectedIndex() == 0 || this.moneynessCombo.getSelectedIndex() == status) {
							position.entry = quote;
							result.add(position);
						}

						// The priced position is stored in StrategyBuilder for every accepted
						// option, including ones the moneyness filter left out of the result.
						if(position != null) {
							StrategyBuilder.putResult(option.code, position);
						}
					}
				}
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * A click on a result row selects a strategy for the legs table and both charts, a
	 * double-click on the chain acts like the chart button, and a click on the asset label opens
	 * the asset dialog.
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		if(event.getSource().equals(this.resultTable)) {
			// The selected view row is converted to a model row so a sorted result table still
			// picks the matching entry of strategies; an out-of-range row clears the selection,
			// and both charts receive null.
			int modelRow = this.resultTable.convertRowIndexToModel(this.resultTable.getSelectedRow());
			if(this.strategies != null && modelRow >= 0 && modelRow < this.strategies.size()) {
				this.selectedStrategy = (CurveSeries)this.strategies.get(modelRow);
			} else {
				this.selectedStrategy = null;
			}

			CurveSeries strategy = this.selectedStrategy;

			try {
				QuoteTableModel legsModel;
				(legsModel = (QuoteTableModel)this.legsTable.getModel()).setNumRows(0);
				if(strategy != null && strategy.getPointCount() > 0) {
					// Each leg fills Tipo, Ativo, Strike, Qtde. and Preço in order from index,
					// label, weight, xValue and yValue, and quantities are shown without decimals.
					for(int i = 0; i < strategy.getPointCount(); ++i) {
						CurvePoint leg = strategy.getPoint(i);
						Vector row;
						(row = new Vector()).add(String.format(" %s",
								new Object[]{leg.index == 0 ? "Compra" : "Venda"}));
						row.add(String.format(" %s", new Object[]{leg.label}));
						row.add(UiUtils.formatFloat(leg.weight, true));
						row.add(String.format("%,.0f ", new Object[]{leg.xValue}));
						row.add(String.format("%,.2f ", new Object[]{leg.yValue}));
						legsModel.addRow(row);
					}
				}
			} catch (Exception e) {
			}

			// The charts update even when filling the legs failed, because that exception is
			// swallowed above.
			this.resultChart.setData(this.selectedStrategy);
			CostSummaryPanel summaryPanel = this.payoffChart;
			summaryPanel.result = this.selectedStrategy;
			summaryPanel.repaint();
		} else if(event.getSource().equals(this.chainTable) && event.getClickCount() == 2) {
			this.actionPerformed(new ActionEvent(this.chartButton, 0, ""));
		} else if(event.getSource().equals(this.assetLabel)) {
			// The asset dialog hides entry types 2, 3, 5, 6 and 8.
			if(this.selectionFilter == null) {
				this.selectionFilter = new EntryFilter();
				this.selectionFilter.setShowType2(false);
				this.selectionFilter.setShowType6(false);
				this.selectionFilter.setShowType5(false);
				this.selectionFilter.setShowType8(false);
				this.selectionFilter.setShowType3(false);
			}

			AssetDialog dialog;
			(dialog = new AssetDialog(this, this.selectedAsset, this.selectionFilter, true, false))
					.setTitle("Selecionar ativo");
			dialog.setVisible(true);
			Asset chosen;
			// Only a confirmed dialog with a different code switches assets; the cached expiries
			// and option assets are cleared and stay empty until refresh rebuilds them for the new
			// asset.
			if(dialog.result && (chosen = dialog.selectedAsset) != null
					&& !chosen.code.equals(this.selectedAsset.code)) {
				this.selectedAsset = chosen;
				this.assetLabel.setText(this.selectedAsset.toString());
				this.businessDaysByExpiry.clear();
				this.optionAssets.clear();
				this.expiryDates.clear();
				this.setCursor(this.waitCursor);
				this.controller.lastSymbol = this.selectedAsset.code;
			}
		}

	}

	@Override
	public final void mouseExited(MouseEvent event) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
	}

	/**
	 * Calls init with resizing set, so the bounds are recomputed without rerunning
	 * updateModeVisibility; the finally block clears the flag even when init fails.
	 */
	@Override
	public final void componentResized(ComponentEvent event) {
		try {
			this.resizing = true;
			this.init();
		} catch (Exception e) {
		} finally {
			this.resizing = false;
		}

	}

	@Override
	public final void componentHidden(ComponentEvent event) {
		this.shown = false;
	}

	@Override
	public final void componentMoved(ComponentEvent event) {
	}

	@Override
	public final void componentShown(ComponentEvent event) {
		this.shown = true;
	}

	/**
	 * Focus moves to the close button only on the first activation, while every activation marks
	 * the window as shown.
	 */
	@Override
	public final void windowActivated(WindowEvent event) {
		if(this.firstTime) {
			this.closeButton.requestFocus();
			this.firstTime = false;
		}

		this.shown = true;
	}

	@Override
	public final void windowOpened(WindowEvent event) {
		this.shown = true;
	}

	/**
	 * Closing, closed and hidden events all clear shown.
	 */
	@Override
	public final void windowClosed(WindowEvent event) {
		this.shown = false;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		this.shown = false;
	}

	@Override
	public final void windowIconified(WindowEvent event) {
	}

	@Override
	public final void windowDeactivated(WindowEvent event) {
	}

	@Override
	public final void windowDeiconified(WindowEvent event) {
	}
}
