/*
 * Builds and runs a Swing window with five tabs of order data: live orders (index 0), automatic
 * orders (1), positions (2), order history (3) and results (4), each shown as a filterable table.
 * A 500 ms Swing timer polls MarketState and rebuilds only the tables whose data changed, while
 * filter combos, controller events and dialog confirmations call the same refresh methods
 * directly. Each refresh saves the selected row's key and the current sort key, clears and refills
 * the table model, reapplies the sort, reselects by key and then calls valueChanged. valueChanged
 * shows or hides the shared bottom row of buttons for the current tab and selection. Button
 * actions map the selected row back to the shared order or alarm list through an index kept in a
 * hidden column, then hand the work to AppController or to a dialog, and the window stays hidden
 * until the first timer tick completes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Registers itself as the action, component, mouse, window, change and list-selection listener on
 * most of its own components. Each handler therefore dispatches by comparing the event source with
 * fields or with string sources, and an event from a source it does not recognise passes through
 * without effect.
 */
final  class OrderWindow extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener, ListSelectionListener {

	/**
	 * The grey is used only for the frame's content pane. The tab panels and tables set white
	 * backgrounds of their own, so this colour shows around the tabs and behind the bottom row of
	 * buttons.
	 */
	private Color backgroundColor = new Color(235,235,235);
	/**
	 * Each key holds the first sort key read from a table's row sorter just before a refresh
	 * removes that sorter, so the user's chosen column and direction survive the model being
	 * cleared. When a table has no sorter, the refresh supplies a default on column 0: descending
	 * for the live-order and history tables, ascending for the others.
	 */
	private RowSorter.SortKey executionSortKey = null;
	private RowSorter.SortKey historySortKey = null;
	private RowSorter.SortKey positionSortKey = null;
	private RowSorter.SortKey resultSortKey = null;
	private RowSorter.SortKey autoOrderSortKey = null;
    /**
     * These cursors are swapped in around the blocking cancel request in actionPerformed. The
     * finally block there puts the default cursor back even when cancelOrder throws.
     */
    private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Tab indices are fixed by the order in which init adds the panels: 0 live orders, 1 automatic
	 * orders, 2 positions, 3 history, 4 results. Every getSelectedIndex comparison in
	 * actionPerformed, stateChanged and valueChanged relies on this order, so inserting or
	 * reordering a tab means updating all of those comparisons.
	 */
	JTabbedPane tabbedPane = null;
	private JPanel positionPanel = null;
	private JPanel executionPanel = null;
	private JPanel historyPanel = null;
	private JPanel resultPanel = null;
	private JPanel autoOrderPanel = null;
	private JScrollPane positionScroll = null;
	private JScrollPane executionScroll = null;
	private JScrollPane historyScroll = null;
	private JScrollPane resultScroll = null;
	private JScrollPane autoOrderScroll = null;
	private JScrollPane resultTotalScroll = null;
	/**
	 * All buttons sit in the frame's bottom row rather than inside a tab. Several of them share
	 * the same x position, and valueChanged decides which of them is visible for the current tab
	 * and selection.
	 */
	private JButton closeButton = null;
	private JButton sellButton = null;
	private JButton buyButton = null;
	private JButton editButton = null;
	private JButton cancelButton = null;
	private JButton zeroButton = null;
	private JButton insertAutoButton = null;
	private JButton editAutoButton = null;
	private JButton removeAutoButton = null;
	private JButton alarmButton = null;
	private JButton removeButton = null;
	private JButton insertButton = null;
	/**
	 * orderStatusCombo filters by comparing its selected label text with Order.getStatusLabel, so
	 * its items must spell each status exactly as that method returns it. The position type and
	 * result type combos hold fixed choices whose indices the refresh methods test directly.
	 */
	private JComboBox orderStatusCombo, positionTypeCombo, resultTypeCombo;
	/**
	 * Each side combo comes from newSideCombo, where index 1 keeps only side 1 and index 2 keeps
	 * only side 2.
	 */
	private JComboBox positionSideCombo, executionSideCombo, historySideCombo, autoSideCombo;
	/**
	 * The asset combos start with only the placeholder "Ativo" and are refilled by the refresh
	 * methods from the symbols of their lists. positionAssetCombo is the exception: it is built by
	 * newMarketCombo and acts as a market-type filter.
	 */
	private JComboBox executionAssetCombo, historyAssetCombo, resultAssetCombo, autoAssetCombo, positionAssetCombo;
	private JComboBox executionMarketCombo, historyMarketCombo, resultMarketCombo, autoMarketCombo;
	/**
	 * These two combos are package-private, unlike most combos here. Item 5 ("Outro...") does not
	 * filter by itself but posts a PeriodSelectionTask or a SecondPeriodSelectionTask. The refresh
	 * methods also handle an index 6, which the six items built in init do not provide.
	 */
	JComboBox historyPeriodCombo, resultPeriodCombo;
	private JLabel totalLabel = null;
	/**
	 * These tables are package-private. The two order tables keep the index into their source list
	 * in hidden column 10 and the order id in hidden column 11. The automatic-order table keeps
	 * its list index in hidden column 5.
	 */
	QuoteTable positionTable = null;
	QuoteTable executionTable = null;
	QuoteTable historyTable = null;
    QuoteTable resultTable = null;
    QuoteTable autoOrderTable = null;
    /**
     * A single-row table without a header, placed under resultTable, that shows the summed
     * realized, projected and total results. refreshResults clears and refills it on every run.
     */
    private QuoteTable resultTotalTable = null;
    private AppController controller = null;
	/**
	 * At most one order dialog opened from this window is kept: a new edit request hides the
	 * visible dialog before replacing the reference.
	 */
	private OrderEntryDialog orderDetailWindow = null;
	/**
	 * Polls MarketState every 500 ms. It is created once in init with an initial delay of 0, so
	 * the first tick, which fills the tables and shows the window, runs as soon as the event queue
	 * reaches it.
	 */
	private Timer timer;

    /**
     * Custom range bounds used when a period combo's index is 6. Both end dates count as inclusive
     * days, because the refresh methods copy them and add one day to form an exclusive upper
     * bound. In refreshHistory a null start or end leaves that side of the range open.
     */
    Calendar historyStartDate = null;
	Calendar historyEndDate = null;
	Calendar resultStartDate = null;
	Calendar resultEndDate = null;

	/**
	 * Content-pane size captured by init, -1 before the first call. valueChanged reuses these
	 * values to place insertButton and removeButton, so they must match the last layout.
	 */
	private int width = -1;
    private int height = -1;
    /**
     * Sums of preferred column widths computed in init. The values are 1165 for orders, 1003 for
     * positions and 715 for automatic orders. executionColumnsWidth also decides the history
     * table's resize mode, since both tables use orderColumnWidths.
     */
    private int executionColumnsWidth = 0;
    private int positionColumnsWidth = 0;
    private int historyColumnsWidth = 0;
    private int autoOrderColumnsWidth = 0;
    /**
     * Written by whichever period combo last picked one of items 0 to 4; the history and result
     * tabs share this one value.
     */
    int selectedPeriodIndex = 0;
    private int resultColumnsWidth = 0;
    private int spareWidthA = 0;
    private int spareWidthB = 0;
	/**
	 * Cleared on the first windowActivated, so only the first activation moves focus to
	 * closeButton.
	 */
	private boolean firstTime = true;
	/**
	 * True until the first timer tick completes. While it is true, each tick refreshes all five
	 * tables whatever MarketState's change flags say, and the window stays hidden.
	 */
	private boolean firstUpdate = true;
	/**
	 * Re-entry guard for the timer branch of actionPerformed; that branch clears it in its finally
	 * block.
	 */
	private  boolean timerRunning = false;
	/**
	 * Set after an automatic order is saved or removed, or by an "OrderAuto" change event. The
	 * next timer tick then rebuilds the automatic-order table and clears the flag.
	 */
	private  boolean needsRefresh = false;
	/**
	 * One re-entry flag per table refresh. Each refresh may repopulate its asset combo, which
	 * fires actionPerformed and would call the same refresh again; the flag makes that nested call
	 * return at once.
	 */
	private boolean executionRefreshing = false;
	private boolean positionRefreshing = false;
	/**
	 * While true, refreshHistory and refreshResults return without doing anything, and the two
	 * period combos ignore their action events. This class only reads the flag; it never sets it.
	 */
	boolean ignoreEvents = false;
	private boolean historyRefreshing = false;
	private boolean resultRefreshing = false;
	private boolean autoOrderRefreshing = false;

	/**
	 * One width per order column. The two trailing 0 widths belong to hidden key columns 10 and
	 * 11, and the visible widths add up to 1165 pixels.
	 */
	private int[] orderColumnWidths = new int[]{ 95, 75, 50, 70, 70, 85, 80, 90, 150, 400, 0, 0};
	/**
	 * Shared by the live-order and history tables, so both models have the same 12 columns and the
	 * same hidden-column indices.
	 */
	private String[] orderColumnNames = new String[] { "Data e hora", "Ativo", "Lado", "Preço", "Qtde.", "Preço médio", "Qtde. exec.", "Validade", "Status", "Observação", "Key", "Id"};
	/**
	 * Twelve widths summing to 1003 pixels, matching the twelve values refreshPositions adds to
	 * each row.
	 */
	private int[] positionColumnWidths = new int[] { 75, 50, 85, 70, 85, 85, 100, 65, 94, 94, 100, 100};
	private String[] positionColumnNames = new String[] { "Ativo", "Lado", "Preço médio", "Qtde.", "Total", "Último", "L/P Projetado", "%", "Compra exec.", "Venda exec.", "Compra aberta", "Venda aberta"};
	/**
	 * Six columns used by both resultTable and resultTotalTable, so the totals line up under the
	 * result columns.
	 */
	private int[] resultColumnWidths = new int[] { 100, 100, 100, 100, 100, 100};
    private String[] resultColumnNames = new String[] { "Ativo", "Nº Operações", "Último", "L/P Apurado", "L/P Projetado","L/P Total"};
	/**
	 * The widths sum to 715. The final 0 belongs to hidden column 5, which stores the index into
	 * MarketState.getAutoOrders().
	 */
	private int[] autoOrderColumnWidths = new int[] { 75, 50, 130, 70, 390, 0};
	private String[] autoOrderColumnNames = new String[] { "Ativo", "Lado", "Tipo do preço", "Qtde.", "Alarme", "Key" };
	
	/**
	 * Builds all components and starts the polling timer through init. The frame stays invisible
	 * until the first timer tick.
	 */
	OrderWindow(AppController controller) {
		this.controller = controller;
		init();
	}
	
	/**
	 * Called from the constructor and from every componentResized. Each component group is created
	 * only while its field is still null, so later calls just recompute bounds and resize modes
	 * from the current content-pane size. The tables and scroll panes must exist before the layout
	 * steps at the end run.
	 */
	private void init() {
		if (tabbedPane == null) {
			// Null layout: every child is positioned with setBounds in this method, which is why a
			// resize has to run it again.
			this.setLayout(null);
			this.setVisible(false);
			this.getContentPane().setBackground(backgroundColor);
			// Escape anywhere in the window fires actionPerformed with the root pane as source,
			// which hides the window the same way closeButton does.
			this.getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.setSize(820, 464);
			this.addWindowListener(this);
			this.addComponentListener(this);
			this.tabbedPane = new JTabbedPane();
			this.tabbedPane.addChangeListener(this);
			this.add(tabbedPane);
			UiUtils.setAppIcons(this);
			Rectangle frameRect = this.getBounds();
			Dimension screenSize = this.getToolkit().getScreenSize();
			// Centres the 820 x 464 frame on the screen; on a 1920 x 1080 screen its top-left
			// corner lands at (550, 308).
			this.setLocation((screenSize.width - frameRect.width) / 2,
					(screenSize.height - frameRect.height) / 2);
			// Registers for MarketState change events; stateChanged reacts to the
			// "OrderList_changed" and "OrderAuto" sources.
			MarketState.addChangeListener(this);
		}
		// Tabs are added in this fixed order, which gives the indices the rest of the class
		// compares against.
		if (executionPanel == null) {
			executionPanel = new JPanel();
			executionPanel.setLayout(null);
			executionPanel.setBackground(Color.white);
			tabbedPane.addTab("Execução", executionPanel);
		}
		if (autoOrderPanel == null) {
			autoOrderPanel = new JPanel();
			autoOrderPanel.setLayout(null);
			autoOrderPanel.setBackground(Color.white);
			tabbedPane.addTab("Automáticas", autoOrderPanel);
		}
		if (positionPanel == null) {
			positionPanel = new JPanel();
			positionPanel.setLayout(null);
			positionPanel.setBackground(Color.white);
			tabbedPane.addTab("Posição", positionPanel);
		}
		if (historyPanel == null) {
			historyPanel = new JPanel();
			historyPanel.setLayout(null);
			historyPanel.setBackground(Color.white);
			tabbedPane.addTab("Histórico", historyPanel);
		}
		if (resultPanel == null) {
			resultPanel = new JPanel();
			resultPanel.setLayout(null);
			resultPanel.setBackground(Color.white);
			tabbedPane.addTab("Resultado", resultPanel);
		}
		// All filter combos are created together. Each panel gets its own set in a row at y = 6,
		// above the table scroll that starts at y = 36.
		if (executionSideCombo == null) {
			executionSideCombo = newSideCombo();
			executionSideCombo.setBounds(8, 6, 80, 21);
			// Index 0 "Status" disables the filter; every other item is matched as text against
			// each order's status label.
			orderStatusCombo = new JComboBox();
			orderStatusCombo.setMaximumRowCount(20);
			orderStatusCombo.setToolTipText("Status da ordem");
			orderStatusCombo.setFocusable(false);
			orderStatusCombo.addItem("Status");
			orderStatusCombo.addItem("Registrada");
			orderStatusCombo.addItem("Parcialmente executada");
			orderStatusCombo.addItem("Totalmente executada");
			orderStatusCombo.addItem("Cancelada");
			orderStatusCombo.addItem("Cancelamento pendente");
			orderStatusCombo.addItem("Rejeitada");
			orderStatusCombo.addItem("Congelada");
			orderStatusCombo.addItem("Agendada");
			orderStatusCombo.addItem("Registro pendente");
			orderStatusCombo.addItem("Expirada");
			orderStatusCombo.addItem("Alteração pendente");
			orderStatusCombo.addItem("Sem reposta");
			orderStatusCombo.setSelectedIndex(0);
			orderStatusCombo.setBounds(98, 6, 160, 21);
			orderStatusCombo.addActionListener(this);
			executionAssetCombo = newAssetCombo();
			executionAssetCombo.setBounds(268, 6, 100, 21);
			executionMarketCombo = newMarketCombo();
			executionMarketCombo.setBounds(378, 6, 100, 21);
			// Index 0 "Geral" and index 1 "Intraday" choose which half of each Position is read,
			// both by refreshPositions and by the zero action.
			positionTypeCombo = new JComboBox();
			positionTypeCombo.setToolTipText("Posição");
			positionTypeCombo.setFocusable(false);
			positionTypeCombo.addItem("Geral");
			positionTypeCombo.addItem("Intraday");
			positionTypeCombo.setSelectedIndex(0);
			positionTypeCombo.setBounds(8, 6, 80, 21);
			positionTypeCombo.addActionListener(this);
			positionSideCombo = newSideCombo();
			positionSideCombo.setBounds(98, 6, 80, 21);
			// Built as a market-type combo despite its name; refreshPositions passes its selected
			// index to AssetCatalog.matchesType.
			positionAssetCombo = newMarketCombo();
			positionAssetCombo.setBounds(188, 6, 100, 21);
			historySideCombo = newSideCombo();
			historySideCombo.setBounds(8, 6, 80, 21);
			// Items 1 to 4 select last day, this week, this month and this year. Item 5 opens a
			// custom-range task instead of filtering.
			this.historyPeriodCombo = new JComboBox();
			this.historyPeriodCombo.setToolTipText("Período");
			this.historyPeriodCombo.setFocusable(false);
			this.historyPeriodCombo.addItem("Período");
			this.historyPeriodCombo.addItem("Último dia");
			this.historyPeriodCombo.addItem("Esta semana");
			this.historyPeriodCombo.addItem("Este mês");
			this.historyPeriodCombo.addItem("Este ano");
			this.historyPeriodCombo.addItem("Outro...");
			this.historyPeriodCombo.setMaximumRowCount(20);
			this.historyPeriodCombo.setSelectedIndex(0);
			this.historyPeriodCombo.setBounds(98, 6, 160, 21);
			this.historyPeriodCombo.addActionListener(this);
			historyAssetCombo = newAssetCombo();
			historyAssetCombo.setBounds(268, 6, 100, 21);
			historyMarketCombo = newMarketCombo();
			historyMarketCombo.setBounds(378, 6, 100, 21);
			// Index 0 keeps every asset and fills all three result columns. Index 1 keeps only
			// assets with a nonzero realized result, and index 2 only those with a nonzero
			// projected result.
			resultTypeCombo = new JComboBox();
			resultTypeCombo.setToolTipText("Tipo do resultado");
			resultTypeCombo.setFocusable(false);
			resultTypeCombo.addItem("Geral");
			resultTypeCombo.addItem("Apurado");
			resultTypeCombo.addItem("Projetado");
			resultTypeCombo.setSelectedIndex(0);
			resultTypeCombo.setBounds(8, 6, 80, 21);
			resultTypeCombo.addActionListener(this);
			resultPeriodCombo = new JComboBox();
			resultPeriodCombo.setToolTipText("Período");
			resultPeriodCombo.setFocusable(false);
			resultPeriodCombo.addItem("Período");
			resultPeriodCombo.addItem("Último dia");
			resultPeriodCombo.addItem("Esta semana");
			resultPeriodCombo.addItem("Este mês");
			resultPeriodCombo.addItem("Este ano");
			resultPeriodCombo.addItem("Outro...");
			resultPeriodCombo.setMaximumRowCount(20);
			resultPeriodCombo.setSelectedIndex(0);
			resultPeriodCombo.setBounds(98, 6, 160, 21);
			resultPeriodCombo.addActionListener(this);
			resultAssetCombo = newAssetCombo();
			resultAssetCombo.setBounds(268, 6, 100, 21);
			resultMarketCombo = newMarketCombo();
			resultMarketCombo.setBounds(378, 6, 100, 21);
			autoSideCombo = newSideCombo();
			autoSideCombo.setBounds(8, 6, 80, 21);
			autoAssetCombo = newAssetCombo();
			autoAssetCombo.setBounds(98, 6, 100, 21);
			autoMarketCombo = newMarketCombo();
			autoMarketCombo.setBounds(208, 6, 100, 21);
			executionPanel.add(executionSideCombo);
			executionPanel.add(orderStatusCombo);
			executionPanel.add(executionAssetCombo);
			executionPanel.add(executionMarketCombo);
			autoOrderPanel.add(autoSideCombo);
			autoOrderPanel.add(autoAssetCombo);
			autoOrderPanel.add(autoMarketCombo);
			positionPanel.add(positionTypeCombo);
			positionPanel.add(positionSideCombo);
			positionPanel.add(positionAssetCombo);
			historyPanel.add(historySideCombo);
			historyPanel.add(historyPeriodCombo);
			historyPanel.add(historyAssetCombo);
			historyPanel.add(historyMarketCombo);
			resultPanel.add(resultTypeCombo);
			resultPanel.add(resultPeriodCombo);
			resultPanel.add(resultAssetCombo);
			resultPanel.add(resultMarketCombo);
		}
		// The five order tables share the same look and single selection. Each one registers this
		// window for selection changes and for double-clicks.
		if (executionTable == null) {
			executionTable = new QuoteTable();
			executionTable.setRowHeight(18);
			executionTable.setShowGrid(true);
			executionTable.setFocusable(true);
			executionTable.setBackground(Color.WHITE);
			executionTable.setGridColor(new Color(192, 192, 192));
			executionTable.setSelectionForeground(Color.BLACK);
			executionTable.setSelectionBackground(new Color(216, 228, 248));
			// Single selection matches the refreshes restoring at
			// most one selected row by key.
			executionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			executionTable.getTableHeader().setUI(new DraggableTableHeaderUI());
			executionTable.getTableHeader().setFont(UiUtils.getFont());
			executionTable.getTableHeader().setReorderingAllowed(false);
			executionTable.setFont(UiUtils.getFont());
			executionTable.getSelectionModel().addListSelectionListener(this);
			executionTable.addMouseListener(this);
			executionTable.setModel(new ReadOnlyTableModelA(this, orderColumnNames, 0));
			TableCellRenderer renderer = executionTable.getTableHeader().getDefaultRenderer();
			executionTable.getTableHeader().setPreferredSize(new Dimension(200, 23));
			executionTable.getTableHeader().setDefaultRenderer(new CellRenderer(0, renderer));
			executionTable.setDefaultRenderer(Object.class, new CellRenderer(50, executionTable));
            // Hides key columns 10 and 11. They stay in the model, where the button actions and
            // the refreshes read them.
            UiUtils.hideColumn(executionTable, 10);
            UiUtils.hideColumn(executionTable, 11);
            executionColumnsWidth = 0;
			// Sets preferred widths for all twelve columns and keeps their sum for the resize-mode
			// choice made later in this method.
			for (int i = 0; i < orderColumnWidths.length; i++) {
				executionTable.getColumnModel().getColumn(i).setPreferredWidth(orderColumnWidths[i]);
				executionColumnsWidth += orderColumnWidths[i];
			}
            // Each refresh overwrites this key before sorting, taking it either from the table's
            // sorter or from a default.
            executionSortKey = null;
			if (!UiUtils.isWindowsOs()) {
				executionTable.setFont(UiUtils.getFont());
				executionTable.getTableHeader().setFont(UiUtils.getFont());
			}
			executionScroll = UiUtils.wrapScroll(executionTable);
			executionScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			executionPanel.add(executionScroll);
		}
		// Automatic-order table: same setup as the live-order table, with hidden key column 5.
		if (autoOrderTable == null) {
			autoOrderTable = new QuoteTable();
			autoOrderTable.setRowHeight(18);
			autoOrderTable.setShowGrid(true);
			autoOrderTable.setFocusable(true);
			autoOrderTable.setBackground(Color.WHITE);
			autoOrderTable.setGridColor(new Color(192, 192, 192));
			autoOrderTable.setSelectionForeground(Color.BLACK);
			autoOrderTable.setSelectionBackground(new Color(216, 228, 248));
			autoOrderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			autoOrderTable.getTableHeader().setUI(new DraggableTableHeaderUI());
			autoOrderTable.getTableHeader().setFont(UiUtils.getFont());
			autoOrderTable.getTableHeader().setReorderingAllowed(false);
			autoOrderTable.setFont(UiUtils.getFont());
			autoOrderTable.getSelectionModel().addListSelectionListener(this);
			autoOrderTable.addMouseListener(this);
			autoOrderTable.setModel(new ReadOnlyTableModelB(this, autoOrderColumnNames, 0));
			TableCellRenderer renderer = autoOrderTable.getTableHeader().getDefaultRenderer();
			autoOrderTable.getTableHeader().setPreferredSize(new Dimension(200, 23));
			autoOrderTable.getTableHeader().setDefaultRenderer(new CellRenderer(0, renderer));
			autoOrderTable.setDefaultRenderer(Object.class, new CellRenderer(55, autoOrderTable));
            UiUtils.hideColumn(autoOrderTable, 5);
            autoOrderColumnsWidth = 0;
			for (int i = 0; i < autoOrderColumnWidths.length; i++) {
				autoOrderTable.getColumnModel().getColumn(i).setPreferredWidth(autoOrderColumnWidths[i]);
				autoOrderColumnsWidth += autoOrderColumnWidths[i];
			}
            autoOrderSortKey = null;
			if (!UiUtils.isWindowsOs()) {
				autoOrderTable.setFont(UiUtils.getFont());
				autoOrderTable.getTableHeader().setFont(UiUtils.getFont());
			}
			autoOrderScroll = UiUtils.wrapScroll(autoOrderTable);
			autoOrderScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			autoOrderPanel.add(autoOrderScroll);
		}
		// The position table has no hidden column; rows are matched back to positions by the
		// ticker text in column 0.
		if (positionTable == null) {
			positionTable = new QuoteTable();
			positionTable.setRowHeight(18);
			positionTable.setShowGrid(true);
			positionTable.setFocusable(true);
			positionTable.setBackground(Color.WHITE);
			positionTable.setGridColor(new Color(192, 192, 192));
			positionTable.setSelectionForeground(Color.BLACK);
			positionTable.setSelectionBackground(new Color(216, 228, 248));
			positionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			positionTable.getTableHeader().setUI(new DraggableTableHeaderUI());
			positionTable.getTableHeader().setFont(UiUtils.getFont());
			positionTable.getTableHeader().setReorderingAllowed(false);
			positionTable.setFont(UiUtils.getFont());
			positionTable.getSelectionModel().addListSelectionListener(this);
			positionTable.addMouseListener(this);
			positionTable.setModel(new ReadOnlyTableModelC(this, this.positionColumnNames, 0));
			TableCellRenderer renderer = positionTable.getTableHeader().getDefaultRenderer();
			positionTable.getTableHeader().setPreferredSize(new Dimension(200, 23));
			positionTable.getTableHeader().setDefaultRenderer(new CellRenderer(0, renderer));
			positionTable.setDefaultRenderer(Object.class, new CellRenderer(51, positionTable));
            positionColumnsWidth = 0;
			for (int i = 0; i < this.positionColumnWidths.length; i++) {
				positionTable.getColumnModel().getColumn(i).setPreferredWidth(this.positionColumnWidths[i]);
				positionColumnsWidth += this.positionColumnWidths[i];
			}
            positionSortKey = null;
			if (!UiUtils.isWindowsOs()) {
				positionTable.setFont(UiUtils.getFont());
				positionTable.getTableHeader().setFont(UiUtils.getFont());
			}
			this.positionScroll = UiUtils.wrapScroll(this.positionTable);
			this.positionScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.positionPanel.add(this.positionScroll);
		}
		// History table: it shares orderColumnNames and the column widths with the live-order
		// table but does not sum them.
		if (historyTable == null) {
			historyTable = new QuoteTable();
			historyTable.setRowHeight(18);
			historyTable.setShowGrid(true);
			historyTable.setFocusable(true);
			historyTable.setBackground(Color.WHITE);
			historyTable.setGridColor(new Color(192, 192, 192));
			historyTable.setSelectionForeground(Color.BLACK);
			historyTable.setSelectionBackground(new Color(216, 228, 248));
			historyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			historyTable.getTableHeader().setUI(new DraggableTableHeaderUI());
			historyTable.getTableHeader().setFont(UiUtils.getFont());
			historyTable.getTableHeader().setReorderingAllowed(false);
			historyTable.setFont(UiUtils.getFont());
			historyTable.getSelectionModel().addListSelectionListener(this);
			historyTable.addMouseListener(this);
			historyTable.setModel(new ReadOnlyTableModelD(this, orderColumnNames, 0));
			TableCellRenderer renderer = historyTable.getTableHeader().getDefaultRenderer();
			historyTable.getTableHeader().setPreferredSize(new Dimension(200, 23));
			historyTable.getTableHeader().setDefaultRenderer(new CellRenderer(0, renderer));
			historyTable.setDefaultRenderer(Object.class, new CellRenderer(52, historyTable));
            UiUtils.hideColumn(historyTable, 10);
            UiUtils.hideColumn(historyTable, 11);
			for (int i = 0; i < orderColumnWidths.length; i++) {
				historyTable.getColumnModel().getColumn(i).setPreferredWidth(orderColumnWidths[i]);
			}
            historySortKey = null;
			if (!UiUtils.isWindowsOs()) {
				historyTable.setFont(UiUtils.getFont());
				historyTable.getTableHeader().setFont(UiUtils.getFont());
			}
			this.historyScroll = UiUtils.wrapScroll(this.historyTable);
			this.historyScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.historyPanel.add(this.historyScroll);
		}
		if (this.resultTable == null) {
			this.resultTable = new QuoteTable();
			this.resultTable.setRowHeight(18);
			this.resultTable.setShowGrid(true);
			this.resultTable.setFocusable(true);
			this.resultTable.setBackground(Color.WHITE);
			this.resultTable.setGridColor(new Color(192, 192, 192));
			this.resultTable.setSelectionForeground(Color.BLACK);
			this.resultTable.setSelectionBackground(new Color(216, 228, 248));
			this.resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.resultTable.getTableHeader().setUI(new DraggableTableHeaderUI());
			this.resultTable.getTableHeader().setFont(UiUtils.getFont());
			this.resultTable.getTableHeader().setReorderingAllowed(false);
			this.resultTable.setFont(UiUtils.getFont());
			this.resultTable.getSelectionModel().addListSelectionListener(this);
			// resultTable reports back through stateChanged with itself as source; that branch
			// resizes the totals row.
			this.resultTable.changeListener = this;
			this.resultTable.addMouseListener(this);
			this.resultTable.setModel(new ReadOnlyTableModelE(this, this.resultColumnNames, 0));
			TableCellRenderer renderer = this.resultTable.getTableHeader().getDefaultRenderer();
			this.resultTable.getTableHeader().setPreferredSize(new Dimension(200, 23));
			this.resultTable.getTableHeader().setDefaultRenderer(new CellRenderer(0, renderer));
			this.resultTable.setDefaultRenderer(Object.class, new CellRenderer(53, this.resultTable));
			for (int i = 0; i < this.resultColumnWidths.length; i++) {
				this.resultTable.getColumnModel().getColumn(i).setPreferredWidth(this.resultColumnWidths[i]);
			}
            resultSortKey = null;
			if (!UiUtils.isWindowsOs()) {
				this.resultTable.setFont(UiUtils.getFont());
				this.resultTable.getTableHeader().setFont(UiUtils.getFont());
			}
			this.resultScroll = UiUtils.wrapScroll(this.resultTable);
			this.resultScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.resultPanel.add(this.resultScroll);
		}
		// The totals row is built by UiUtils with the same names and widths, no header and no
		// scroll bars, so only its single row shows under resultScroll.
		if (resultTotalTable == null) {
			resultTotalTable = UiUtils.createTable(54, this.resultColumnNames, this.resultColumnWidths);
			resultTotalTable.setGridColor(new Color(192, 192, 192));
			resultTotalTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			resultTotalTable.setTableHeader(null);
			resultTotalScroll = UiUtils.wrapScroll(resultTotalTable);
			resultTotalScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			resultTotalScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			resultPanel.add(resultTotalScroll);
		}
		// Buttons are created and added to the frame once; their positions are set in the layout
		// part further down on every call.
		if (closeButton == null) {
			closeButton = new JButton("Fechar");
			closeButton.addActionListener(this);
			closeButton.setSize(75, 24);
			closeButton.setPreferredSize(closeButton.getSize());
			closeButton.setFont(UiUtils.getFont());
			cancelButton = new JButton("Cancelar");
			cancelButton.addActionListener(this);
			cancelButton.setSize(75, 24);
			cancelButton.setPreferredSize(cancelButton.getSize());
			cancelButton.setFont(UiUtils.getFont());
			cancelButton.setToolTipText("Cancelar Ordem selecionada");
			editButton = new JButton("Alterar");
			editButton.addActionListener(this);
			editButton.setSize(75, 24);
			editButton.setPreferredSize(editButton.getSize());
			editButton.setFont(UiUtils.getFont());
			editButton.setToolTipText("Alterar Ordem selecionada");
			buyButton = new JButton("Comprar");
			buyButton.addActionListener(this);
			buyButton.setSize(75, 24);
			buyButton.setPreferredSize(buyButton.getSize());
			buyButton.setFont(UiUtils.getFont());
			buyButton.setToolTipText("Enviar Ordem de Compra");
			sellButton = new JButton("Vender");
			sellButton.addActionListener(this);
			sellButton.setSize(75, 24);
			sellButton.setPreferredSize(sellButton.getSize());
			sellButton.setFont(UiUtils.getFont());
			sellButton.setToolTipText("Enviar Ordem de Venda");
			zeroButton = new JButton("Zerar");
			zeroButton.addActionListener(this);
			zeroButton.setSize(75, 24);
			zeroButton.setPreferredSize(zeroButton.getSize());
			zeroButton.setFont(UiUtils.getFont());
			zeroButton.setToolTipText("Zerar Posição selecionada");
			alarmButton = new JButton("Alarmes");
			alarmButton.addActionListener(this);
			alarmButton.setSize(75, 24);
			alarmButton.setPreferredSize(alarmButton.getSize());
			alarmButton.setFont(UiUtils.getFont());
			alarmButton.setToolTipText("Configurações de alarmes");
			insertAutoButton = new JButton("Inserir");
			insertAutoButton.addActionListener(this);
			insertAutoButton.setSize(75, 24);
			insertAutoButton.setPreferredSize(insertAutoButton.getSize());
			insertAutoButton.setFont(UiUtils.getFont());
			insertAutoButton.setToolTipText("Inserir Ordem Automática");
			editAutoButton = new JButton("Alterar");
			editAutoButton.addActionListener(this);
			editAutoButton.setSize(75, 24);
			editAutoButton.setPreferredSize(editAutoButton.getSize());
			editAutoButton.setFont(UiUtils.getFont());
			editAutoButton.setToolTipText("Alterar Ordem Automática");
			removeAutoButton = new JButton("Remover");
			removeAutoButton.addActionListener(this);
			removeAutoButton.setSize(75, 24);
			removeAutoButton.setPreferredSize(removeAutoButton.getSize());
			removeAutoButton.setFont(UiUtils.getFont());
			removeAutoButton.setToolTipText("Remover Ordem Automática");
			this.insertButton = new JButton("Inserir");
			this.insertButton.addActionListener(this);
			this.insertButton.setSize(75, 24);
			this.insertButton.setPreferredSize(this.insertButton.getSize());
			this.insertButton.setFont(UiUtils.getFont());
			this.insertButton.setToolTipText("Inserir Ordem");
			this.removeButton = new JButton("Remover");
			this.removeButton.addActionListener(this);
			this.removeButton.setSize(75, 24);
			this.removeButton.setPreferredSize(this.removeButton.getSize());
			this.removeButton.setFont(UiUtils.getFont());
			// Shows the row count of the selected tab's table, set by stateChanged.
			this.totalLabel = new JLabel();
			this.add(this.removeButton);
			this.add(this.insertButton);
			this.add(this.alarmButton);
			this.add(this.removeAutoButton);
			this.add(this.editAutoButton);
			this.add(this.insertAutoButton);
			this.add(this.cancelButton);
			this.add(this.zeroButton);
			this.add(this.editButton);
			this.add(this.buyButton);
			this.add(this.sellButton);
			this.add(this.closeButton);
			this.add(this.totalLabel);
		}
		// Before the frame is shown the content pane reports 0 x 0, so 790 x 380 are used instead
		// for the layout below.
		this.width = this.getContentPane().getWidth();
		this.height = this.getContentPane().getHeight();
		if (this.width == 0) {
			this.width = 790;
		}
		if (this.height == 0) {
			this.height = 380;
		}
		// With width 790 and height 380, tabbedPane is 764 x 320 and the order and position
		// scrolls are 742 x 248. resultScroll is 742 x 230, and the 18-pixel totals row sits at y
		// = 265, under resultScroll.
		this.tabbedPane.setBounds(14, 14, this.width - 26, this.height - 60);
		this.positionScroll.setBounds(8, 36, this.tabbedPane.getWidth() - 22, this.tabbedPane.getHeight() - 72);
		this.executionScroll.setBounds(8, 36, this.tabbedPane.getWidth() - 22, this.tabbedPane.getHeight() - 72);
		this.historyScroll.setBounds(8, 36, this.tabbedPane.getWidth() - 22, this.tabbedPane.getHeight() - 72);
		this.resultScroll.setBounds(8, 36, this.tabbedPane.getWidth() - 22, this.tabbedPane.getHeight() - 90);
		this.autoOrderScroll.setBounds(8, 36, this.tabbedPane.getWidth() - 22, this.tabbedPane.getHeight() - 72);
		this.resultTotalScroll.setBounds(8, 36 + this.tabbedPane.getHeight() - 91, this.tabbedPane.getWidth() - 22, 18);
		// Bottom row, counted from the right edge in 85-pixel steps: closeButton at width - 88,
		// then sell or alarm, buy or insertAuto, edit or zero or editAuto, then cancel or remove
		// or removeAuto. insertButton sits at width - 509. valueChanged picks which button of each
		// shared slot shows for a tab.
		this.closeButton.setBounds(this.width - 88, this.height - 35, 75, 24);
		this.sellButton.setBounds(this.width - 173, this.height - 35, 75, 24);
		this.buyButton.setBounds(this.width - 258, this.height - 35, 75, 24);
		this.editButton.setBounds(this.width - 343, this.height - 35, 75, 24);
		this.zeroButton.setBounds(this.width - 343, this.height - 35, 75, 24);
		this.cancelButton.setBounds(this.width - 428, this.height - 35, 75, 24);
		this.removeButton.setBounds(this.width - 428, this.height - 35, 75, 24);
		this.insertButton.setBounds(this.width - 509, this.height - 35, 75, 24);
		this.alarmButton.setBounds(this.width - 173, this.height - 35, 75, 24);
		this.insertAutoButton.setBounds(this.width - 258, this.height - 35, 75, 24);
		this.editAutoButton.setBounds(this.width - 343, this.height - 35, 75, 24);
		this.removeAutoButton.setBounds(this.width - 428, this.height - 35, 75, 24);
		this.totalLabel.setBounds(14, this.height - 30, 100, 14);
		// Sets the initial button visibility before the tables are populated.
		this.valueChanged(null);
		// AUTO_RESIZE_OFF gives a horizontal scroll bar. At width
		// 790, 760 is below 1165 and 1003, so the execution, history and position tables scroll,
		// while the automatic-order table (715) stretches to fit.
		if (this.width - 30 < this.executionColumnsWidth) {
			this.executionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			this.executionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		if (this.width - 30 < this.autoOrderColumnsWidth) {
			this.autoOrderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			this.autoOrderTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		if (this.width - 30 < this.positionColumnsWidth) {
			this.positionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			this.positionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		// Compared with 0, so the result tables stay in AUTO_RESIZE_ALL_COLUMNS unless the content is narrower than
		// 30 px.
		if (this.width - 30 < 0) {
			this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.resultTotalTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.resultTotalTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		// Creates the timer on the first call only; later resizes leave it running.
		if (this.timer == null) {
			UiUtils.applyFonts(this);
			this.timer = new Timer(500, this);
			this.timer.setInitialDelay(0);
			this.timer.start();
		}
	}
	
	/**
	 * Asset filter combo with only the "Ativo" placeholder at index 0. The refresh methods append
	 * the symbols, and index 0 means no asset filter.
	 */
	private JComboBox newAssetCombo() {
		JComboBox m;
		(m = new JComboBox()).setToolTipText("Ativo da Ordem");
		m.setFocusable(false);
		m.addItem("Ativo");
		m.setMaximumRowCount(20);
		m.setSelectedIndex(0);
		m.addActionListener(this);
		return m;
	}
	
	/**
	 * Index 0 "Lado" means no side filter. Indices 1 "Compra" and 2 "Venda" are compared directly
	 * with the numeric side of orders and alarms.
	 */
	private JComboBox newSideCombo() {
		JComboBox m;
		(m = new JComboBox()).setToolTipText("Lado");
		m.setFocusable(false);
		m.addItem("Lado");
		m.addItem("Compra");
		m.addItem("Venda");
		m.setSelectedIndex(0);
		m.addActionListener(this);
		return m;
	}
	
	/**
	 * Six items, with "Mercado" at index 0. Callers never read the item text; they only pass the
	 * selected index to AssetCatalog.matchesType or MarketState.buildAggregates.
	 */
	private JComboBox newMarketCombo() {
		JComboBox m;
		(m = new JComboBox()).setToolTipText("Tipo do Mercado");
		m.setFocusable(false);
		m.addItem("Mercado");
		m.addItem("Vista");
		m.addItem("Fracionário");
		m.addItem("Opções");
		m.addItem("Termo");
		m.addItem("BM&F");
		m.setMaximumRowCount(20);
		m.setSelectedIndex(0);
		m.addActionListener(this);
		return m;
	}
	
	/**
	 * Single dispatcher for every button, combo, the Escape binding and timer ticks, chosen by
	 * event source in a fixed order. Buttons that act on a selection read the selected view row
	 * and convert it to a model row. They then take a list index from a hidden column, and they
	 * warn when nothing is selected.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Close and Escape hide the window rather than dispose it, and tell the controller with
		// this window as the event source.
		if (e.getSource().equals(this.closeButton) || e.getSource().equals(this.getRootPane())) {
			this.setVisible(false);
			this.controller.stateChanged(new ChangeEvent(this));
			return;
		}
		if (e.getSource().equals(this.alarmButton)) {
			// the alarms that fire the automatic orders
			new AlarmsWindow(this.controller).setVisible(true);
			return;
		}
		// The dialog's result is read right after setVisible returns, so the dialog must block
		// until it is closed. The table is refreshed later by the timer because of needsRefresh.
		if (e.getSource().equals(this.insertAutoButton)) {
			final AutoOrderDialog w;
			(w = new AutoOrderDialog(this, null)).setVisible(true);
			if (w.confirmed) {
				this.controller.saveAutoOrder(w.order);
				this.needsRefresh = true;
				return;
			}
			return;
		}
		if (e.getSource().equals(this.editAutoButton)) {
			final int row;
			if ((row = this.autoOrderTable.getSelectedRow()) < 0) {
				UiUtils.showWarning(this, "É necessário selecionar uma ordem.");
				this.autoOrderTable.requestFocus();
				return;
			}
			// Starts as the model row and is replaced by the list index in hidden column 5; if
			// parsing fails, the model row is used as the index. Example: a selected row holding
			// "3" edits MarketState.getAutoOrders().get(3).
			int key = this.autoOrderTable.convertRowIndexToModel(row);
			try {
				final DefaultTableModel m;
				key = Integer.parseInt((m = (DefaultTableModel) this.autoOrderTable.getModel()).getValueAt(key, 5).toString());
			}
			catch (Exception ex) {}
			// The index is checked against the current list, so an index that no longer fits
			// simply opens no dialog.
			final ArrayList alarms = MarketState.getAutoOrders();
			if (key >= 0 && alarms != null && key < alarms.size()) {
				final AlarmOrder alarm = (AlarmOrder) alarms.get(key);
				final AutoOrderDialog w;
				(w = new AutoOrderDialog(this, alarm)).setVisible(true);
				if (w.confirmed) {
					this.controller.saveAutoOrder(w.order);
					this.needsRefresh = true;
					return;
				}
			}
			return;
		}
		// Same selection-to-index mapping as editAutoButton. The confirmation offers "Não" (0),
		// "Sim" (1) and "Tudo" (2).
		if (e.getSource().equals(this.removeAutoButton)) {
			final int row;
			if ((row = this.autoOrderTable.getSelectedRow()) < 0) {
				UiUtils.showWarning(this, "É necessário selecionar uma ordem.");
				this.autoOrderTable.requestFocus();
				return;
			}
			int key = this.autoOrderTable.convertRowIndexToModel(row);
			try {
				final DefaultTableModel m;
				key = Integer.parseInt((m = (DefaultTableModel) this.autoOrderTable.getModel()).getValueAt(key, 5).toString());
			}
			catch (Exception ex) {}
			final ArrayList alarms;
			alarms = MarketState.getAutoOrders();
			// The option order fixes the returned indices that the checks below depend on.
			final Object[] options = { "Não", "Sim", "Tudo" };
			final int choice;
			choice = JOptionPane.showOptionDialog(this, "Confirma a remoção da ordem selecionada ?", "Atenção",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			this.requestFocus();
			// showOptionDialog returns -1 when the dialog is closed, so a closed dialog is treated
			// like "Não".
			if (choice <= 0) {
				return;
			}
			// For "Sim", alarm stays null when the index is out of range, and nothing is removed.
			// For "Tudo", a new AlarmOrder with orderKey -1 is passed instead of a listed entry.
			AlarmOrder alarm = null;
			if (choice == 1) {
				if (key >= 0 && alarms != null && key < alarms.size()) {
					alarm = (AlarmOrder) alarms.get(key);
				}
			}
			else {
				(alarm = new AlarmOrder()).orderKey = -1;
			}
			if (alarm != null) {
				this.controller.removeAutoOrder(alarm);
				this.needsRefresh = true;
			}
			return;
		}
		else {
			// Buy and sell are not handled in this window: the controller receives a ChangeEvent
			// whose source is the string "OrdemCompra" or "OrdemVenda".
			if (e.getSource().equals(this.buyButton)) {
				this.controller.stateChanged(new ChangeEvent("OrdemCompra"));
				return;
			}
			if (e.getSource().equals(this.sellButton)) {
				this.controller.stateChanged(new ChangeEvent("OrdemVenda"));
				return;
			}
			// Serves both the "Alterar" and the "Detalhes" labels. Only tabs 0 and 3 have an order
			// table, and on any other tab the action has no effect.
			if (e.getSource().equals(this.editButton)) {
				JTable table = null;
				if (this.tabbedPane.getSelectedIndex() == 0) {
					table = this.executionTable;
				}
				else if (this.tabbedPane.getSelectedIndex() == 3) {
					table = this.historyTable;
				}
				if (table != null) {
					final int row;
					if ((row = table.getSelectedRow()) < 0) {
						UiUtils.showWarning(this, "É necessário selecionar uma ordem.");
						return;
					}
					// Despite its name, this holds the list index read from hidden column 10, and
					// falls back to the model row when the cell does not parse.
					int column;
					column = table.convertRowIndexToModel(row);
					try {
						column = Integer.parseInt(((DefaultTableModel) table.getModel()).getValueAt(column, 10).toString());
					}
					catch (Exception ex) {}
					// The list must be the one the table was built from, getOrders for live orders
					// and getMergedOrders for history, because column 10 indexes into that list.
					ArrayList orders = null;
					if (this.tabbedPane.getSelectedIndex() == 0) {
						orders = MarketState.getOrders();
					}
					else if (this.tabbedPane.getSelectedIndex() == 3) {
						orders = MarketState.getMergedOrders();
					}
					if (column >= 0 && orders != null && column < orders.size()) {
						final Order order = (Order) orders.get(column);
						if (this.orderDetailWindow != null && this.orderDetailWindow.isVisible()) {
							this.orderDetailWindow.setVisible(false);
						}
						// Any open order dialog is hidden and a new one is created for the chosen
						// order, so only one is referenced at a time.
						this.orderDetailWindow = new OrderEntryDialog(order, this.controller);
						this.orderDetailWindow.setVisible(true);
						return;
					}
				}
			}
			else {
				// Cancel reads the live-order table and MarketState.getOrders, whatever tab is
				// selected.
				if (e.getSource().equals(this.cancelButton)) {
					final int row;
					if ((row = this.executionTable.getSelectedRow()) < 0) {
						UiUtils.showWarning(this, "É necessário selecionar uma ordem.");
						return;
					}
					int column = this.executionTable.convertRowIndexToModel(row);
					try {
						column = Integer.parseInt(((DefaultTableModel) this.executionTable.getModel()).getValueAt(column, 10).toString());
					}
					catch (Exception ex) {}
					final ArrayList orders;
					orders = MarketState.getOrders();
					if (column >= 0 && orders != null && column < orders.size()) {
						final Order order = (Order) orders.get(column);
						// Only orders whose isActive returns true are sent; any other order gets
						// the warning below.
						if (order.isActive()) {
							boolean sent = false;
							try {
								this.setCursor(this.waitCursor);
								// Busy is set before the request is sent. A secondary loop keeps
								// events dispatched while a timer polls every 100 ms until the
								// controller clears busy or the window is hidden. The finally
								// block always clears busy and restores the cursor.
								this.controller.setBusy(true);
								this.controller.cancelOrder(order);
								// Set only when cancelOrder returns without throwing. The success
								// message also needs controller.cancelSucceeded, which is read
								// after the wait loop ends.
								sent = true;
								// wait until the cancel request is answered or the window is hidden
								final SecondaryLoop loop = this.getToolkit().getSystemEventQueue().createSecondaryLoop();
								final Timer poll = new Timer(100, null);
								poll.addActionListener(new ActionListener() {
									@Override
									public void actionPerformed(final ActionEvent ev) {
										if (!OrderWindow.this.isVisible() || !controller.busy) {
											poll.stop();
											loop.exit();
										}
									}
								});
								poll.start();
								loop.enter();
							}
							catch (Exception ex) {}
							finally {
								this.controller.setBusy(false);
								this.setCursor(this.defaultCursor);
							}
							// The message is chosen after busy has been cleared and the cursor
							// restored, so both outcomes leave the window usable.
							if (sent && this.controller.cancelSucceeded) {
								UiUtils.showWarning(this, "Cancelamento de ordem enviado com sucesso.");
							}
							else {
								UiUtils.showWarning(this, "Falha no envio do cancelamento de ordem.");
							}
							return;
						}
						UiUtils.showWarning(this, "Esta ordem não pode ser cancelada.");
						return;
					}
				}
				else if (e.getSource().equals(this.zeroButton)) {
					// The position is looked up by ticker. Column 0 holds the ticker with a
					// leading space, so it is trimmed before MarketState.getPosition.
					final int row;
					if ((row = this.positionTable.getSelectedRow()) < 0) {
						UiUtils.showWarning(this, "É necessário selecionar uma posição.");
						return;
					}
					final int modelRow;
					modelRow = this.positionTable.convertRowIndexToModel(row);
					final String ticker;
					ticker = ((DefaultTableModel) this.positionTable.getModel()).getValueAt(modelRow, 0).toString().trim();
					final Position position;
					if ((position = MarketState.getPosition(ticker)) != null) {
						final OrderEntryDialog w;
						// Reuses the controller's order dialog; if the controller returns null,
						// nothing happens.
						if ((w = this.controller.getOrderDialog()) != null) {
							// "Geral" (index 0) reads the sell-prefixed quantity and side of the
							// Position, and "Intraday" reads the buy-prefixed ones. This is the
							// same split refreshPositions uses to build its rows.
							if (this.positionTypeCombo.getSelectedIndex() == 0) {
								// Side 1 opens the dialog on tab 1 and side 2 on tab 0; any other
								// side value keeps the dialog's current tab. The quantity is the
								// absolute position size, so a -300 position fills 300, and the
								// price is the value shown under "Último".
								if (position.getSellSide() == 1) {
									w.setTabIndex(1);
								}
								else if (position.getSellSide() == 2) {
									w.setTabIndex(0);
								}
								w.fillFromAsset(AssetCatalog.getItem(ticker), Math.abs(position.sellQuantity), position.price);
							}
							else {
								if (position.getBuySide() == 1) {
									w.setTabIndex(1);
								}
								else if (position.getBuySide() == 2) {
									w.setTabIndex(0);
								}
								w.fillFromAsset(AssetCatalog.getItem(ticker), Math.abs(position.buyQuantity), position.price);
							}
							w.focusRequested = true;
							w.setVisible(true);
							return;
						}
						return;
					}
				}
				else if (e.getSource().equals(this.insertButton)) {
					// The insert dialog's confirmed flag is read after setVisible returns; only a
					// confirmed order goes to controller.insertOrder.
					final OrderInsertDialog w;
					(w = new OrderInsertDialog(this)).setVisible(true);
					if (w.confirmed) {
						this.controller.insertOrder(w.order);
						return;
					}
				}
				else {
					if (e.getSource().equals(this.removeButton)) {
						String orderId = "";
						String assetKey = "";
						final Object[] options;
						options = new Object[] { "Não", "Sim" };
						// On the history tab the order id goes into orderId, and assetKey keeps its
						// initial value. Otherwise, which valueChanged allows only on the results
						// tab, the ticker goes into assetKey and orderId keeps its initial value.
						if (this.tabbedPane.getSelectedIndex() == 3) {
							final int row;
							if ((row = this.historyTable.getSelectedRow()) < 0) {
								UiUtils.showWarning(this, "É necessário selecionar uma ordem.");
								return;
							}
							int index = this.historyTable.convertRowIndexToModel(row);
							try {
								index = Integer.parseInt(((DefaultTableModel) this.historyTable.getModel()).getValueAt(index, 10).toString());
							}
							catch (Exception ex) {}
							final ArrayList orders = MarketState.getMergedOrders();
							if (index >= 0 && orders != null && index < orders.size()) {
								final Order order = (Order) orders.get(index);
								orderId = order.id;
							}
							final int choice;
							choice = JOptionPane.showOptionDialog(this, "Confirma a remoção da ordem selecionada ?", "Atenção",
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
							this.requestFocus();
							// Only "Sim" (index 1) continues; "Não" and a closed dialog (-1)
							// return.
							if (choice != 1) {
								return;
							}
						}
						else {
							final int row;
							if ((row = this.resultTable.getSelectedRow()) < 0) {
								UiUtils.showWarning(this, "É necessário selecionar um ativo.");
								return;
							}
							final int modelRow = this.resultTable.convertRowIndexToModel(row);
							try {
								assetKey = ((DefaultTableModel) this.resultTable.getModel()).getValueAt(modelRow, 0).toString().trim();
							}
							catch (Exception ex) {}
							final int choice;
							choice = JOptionPane.showOptionDialog(this, "Confirma a remoção do ativo selecionado ?", "Atenção",
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
							this.requestFocus();
							if (choice != 1) {
								return;
							}
						}
						// The controller receives both values, with only the one that belongs to
						// the current tab filled from the table.
						this.controller.removeOrder(assetKey, orderId);
						return;
					}
					// Timer tick: pulls fresh values from MarketState and rebuilds only the tables
					// that depend on what changed.
					if (e.getSource().equals(this.timer)) {
						if (this.timerRunning) {
							return;
						}
						try {
							this.timerRunning = true;
							MarketState.refreshValues();
							// Both change calls run on every tick, because they come before the ||
							// operator, and firstUpdate forces a full refresh on the first tick. A
							// list change rebuilds the order tables, and either kind of change
							// rebuilds positions and results, since those depend on prices.
							final boolean listsChanged = MarketState.consumeListsChanged() || this.firstUpdate;
							final boolean priceChanged = MarketState.consumePriceChanged() || this.firstUpdate;
							if (listsChanged) {
								this.refreshExecutionOrders();
								this.refreshHistory();
							}
							if (listsChanged || priceChanged) {
								this.refreshPositions();
								this.refreshResults();
							}
							// Automatic orders have no MarketState flag in this method; they are
							// rebuilt only when needsRefresh was set, or on the first tick.
							if (this.needsRefresh || this.firstUpdate) {
								this.refreshAutoOrders();
								this.needsRefresh = false;
							}
							// On the first successful tick the window becomes visible with filled
							// tables, the controller's busy state is cleared, and the controller
							// is told the window is up.
							if (this.firstUpdate) {
								this.setVisible(true);
								this.repaint();
								this.controller.setBusy(false);
								this.controller.stateChanged(new ChangeEvent(this));
								this.firstUpdate = false;
							}
							return;
						}
						catch (Exception ex2) {
							// Errors end the tick silently. If this was the first tick,
							// firstUpdate stays true and the next tick retries the full refresh.
							return;
						}
						finally {
							this.timerRunning = false;
						}
					}
					// Each filter combo rebuilds only its own table. These events also fire when a
					// refresh repopulates an asset combo, which is why every refresh guards
					// against re-entry.
					if (e.getSource().equals(this.executionSideCombo) || e.getSource().equals(this.orderStatusCombo) || e.getSource().equals(this.executionAssetCombo) || e.getSource().equals(this.executionMarketCombo)) {
						this.refreshExecutionOrders();
						return;
					}
					if (e.getSource().equals(this.positionTypeCombo) || e.getSource().equals(this.positionSideCombo) || e.getSource().equals(this.positionAssetCombo)) {
						this.refreshPositions();
						return;
					}
					if (e.getSource().equals(this.historySideCombo) || e.getSource().equals(this.historyAssetCombo) || e.getSource().equals(this.historyMarketCombo)) {
						this.refreshHistory();
						return;
					}
					if (e.getSource().equals(this.resultTypeCombo) || e.getSource().equals(this.resultAssetCombo) || e.getSource().equals(this.resultMarketCombo)) {
						this.refreshResults();
						return;
					}
					if (e.getSource().equals(this.autoSideCombo) || e.getSource().equals(this.autoAssetCombo) || e.getSource().equals(this.autoMarketCombo)) {
						this.refreshAutoOrders();
						return;
					}
					// Returns early under ignoreEvents. Item 5 defers the custom-range selection
					// to a task on the event queue and does not refresh here.
					if (e.getSource().equals(this.historyPeriodCombo)) {
						if (this.ignoreEvents) {
							return;
						}
						if (this.historyPeriodCombo.getSelectedIndex() == 5) {
							SwingUtilities.invokeLater(new PeriodSelectionTask(this, this));
							return;
						}
						// Items 0 to 4 are recorded in selectedPeriodIndex and applied right away.
						this.selectedPeriodIndex = this.historyPeriodCombo.getSelectedIndex();
						this.refreshHistory();
						return;
					}
					else if (e.getSource().equals(this.resultPeriodCombo)) {
						if (this.ignoreEvents) {
							return;
						}
						if (this.resultPeriodCombo.getSelectedIndex() == 5) {
							SwingUtilities.invokeLater(new SecondPeriodSelectionTask(this, this));
							return;
						}
						this.selectedPeriodIndex = this.resultPeriodCombo.getSelectedIndex();
						this.refreshResults();
					}
				}
			}
		}
	}
	
	/**
	 * Handles change events from MarketState, the tabbed pane and resultTable. String sources are
	 * compared with equals, so a source must be exactly the expected text.
	 */
	@Override
	public final void stateChanged(final ChangeEvent e) {
		// A list change rebuilds all five tables at once, without waiting for the timer.
		if (e.getSource().equals("OrderList_changed")) {
			this.refreshExecutionOrders();
			this.refreshPositions();
			this.refreshHistory();
			this.refreshResults();
			this.refreshAutoOrders();
			return;
		}
		// Each refresh also calls this after rebuilding a table, so the total follows both tab
		// switches and data changes. The count is of view rows, that is, after the filters.
		if (e.getSource().equals(this.tabbedPane)) {
			int total = 0;
			if (this.tabbedPane.getSelectedIndex() == 0 && this.executionTable != null) {
				total = this.executionTable.getRowCount();
			}
			else if (this.tabbedPane.getSelectedIndex() == 1 && this.autoOrderTable != null) {
				total = this.autoOrderTable.getRowCount();
			}
			else if (this.tabbedPane.getSelectedIndex() == 2 && this.positionTable != null) {
				total = this.positionTable.getRowCount();
			}
			else if (this.tabbedPane.getSelectedIndex() == 3 && this.historyTable != null) {
				total = this.historyTable.getRowCount();
			}
			else if (this.tabbedPane.getSelectedIndex() == 4 && this.resultTable != null) {
				total = this.resultTable.getRowCount();
			}
			if (this.totalLabel != null) {
				// The number is grouped using the default locale, so 1234 rows give "Total: 1,234"
				// in an English locale; zero rows clear the label.
				if (total > 0) {
					this.totalLabel.setText(String.format("Total: %,d", total));
				}
				else {
					this.totalLabel.setText("");
				}
			}
			this.valueChanged(null);
			return;
		}
		if (e.getSource().equals(this.resultTable)) {
			// keep the totals row as wide as the visible part of the result table
			if (this.resultScroll != null && this.resultScroll.getVerticalScrollBar() != null) {
				// The totals row keeps the result scroll's width, minus 17 pixels when the
				// vertical bar shows; a 742-pixel scroll with the bar visible gives 725.
				int w = this.resultScroll.getWidth();
				if (this.resultScroll.getVerticalScrollBar().isVisible()) {
					w -= 17;
				}
				if (this.resultTotalScroll.getWidth() != w) {
					this.resultTotalScroll.setSize(w, 18);
					this.resultTotalScroll.repaint();
				}
			}
			return;
		}
		// Only flags the automatic orders; the rebuild happens on the next timer tick.
		if (e.getSource().equals("OrderAuto")) {
			this.needsRefresh = true;
		}
	}

	/**
	 * Rebuilds the live-order table from MarketState.getOrders using the current side, status,
	 * asset and market filters, while keeping the sort order and the selection. The steps are:
	 * save the selected order id, save and remove the sorter, clear the model, refill, update the
	 * total, reapply the sort, reselect, then update the buttons.
	 */
	final void refreshExecutionOrders() {
		if (executionRefreshing) {
			return;
		}
		try {
			executionRefreshing = true;
			DefaultTableModel model = (DefaultTableModel) executionTable.getModel();
			// The selection is remembered by order id (column 11) rather than by row, because rows
			// are rebuilt and may move after filtering and sorting.
			String selectedKey = null;
			int viewRow = executionTable.getSelectedRow();
			if (viewRow >= 0) {
				selectedKey = model.getValueAt(executionTable.convertRowIndexToModel(viewRow), 11).toString().trim();
			}
			ArrayList orders = MarketState.getOrders();
			// The sorter is removed while rows are added and is reinstalled afterwards by
			// UiUtils.applySort with the saved key. A table without a sorter gets column 0, the
			// DateStamp cells, in descending order.
			if (executionTable.getRowSorter() != null) {
                executionSortKey = (RowSorter.SortKey) executionTable.getRowSorter().getSortKeys().get(0);
				executionTable.setRowSorter(null);
			}
			else {
                executionSortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
			}
			// The model is cleared even when the order list is empty or null, which leaves an
			// empty table.
			model.setNumRows(0);
			if (orders != null && orders.size() > 0) {
				String filterAsset = null;
				// The filter is captured before the combo may be rebuilt, so the user's choice can
				// be selected again in the new list.
				if (executionAssetCombo.getSelectedIndex() > 0) {
					filterAsset = executionAssetCombo.getSelectedItem().toString();
				}
				ArrayList symbols = MarketState.getOrderNames();
				// The combo is rebuilt only when its symbol count, items minus the "Ativo"
				// placeholder, differs from the list size; with 4 symbols and 5 items nothing
				// changes.
				if (symbols != null && symbols.size() != executionAssetCombo.getItemCount() - 1) {
					executionAssetCombo.removeAllItems();
					executionAssetCombo.addItem("Ativo");
					for (int k = 0; k < symbols.size(); k++) {
						String name = (String) symbols.get(k);
						// k + 1 accounts for the placeholder; the symbol at list position 2 is
						// combo index 3.
						executionAssetCombo.addItem(name);
						if (filterAsset != null && name.equals(filterAsset)) {
							executionAssetCombo.setSelectedIndex(k + 1);
						}
					}
					if (executionAssetCombo.getSelectedIndex() < 0) {
						executionAssetCombo.setSelectedIndex(0);
					}
				}
				// i is the position in the full list, not in the table. It goes into hidden column
				// 10 so the actions can reach the right order after filtering.
				for (int i = 0; i < orders.size(); i++) {
					boolean include = true;
                    Order order = (Order) orders.get(i);
					// Filters are applied in the order market, side, asset, status; once one
					// fails, the include flag skips the remaining tests.
					if (!AssetCatalog.matchesType(order.symbol, executionMarketCombo.getSelectedIndex())) {
						include = false;
					}
					if (include && executionSideCombo.getSelectedIndex() > 0) {
						if (executionSideCombo.getSelectedIndex() == 1 && order.side != 1) {
							include = false;
						}
						if (executionSideCombo.getSelectedIndex() == 2 && order.side != 2) {
							include = false;
						}
					}

					if (include && filterAsset != null && !order.symbol.equals(filterAsset)) {
						include = false;
					}
					if (include && orderStatusCombo.getSelectedIndex() > 0) {
						String statusText = orderStatusCombo.getSelectedItem().toString();
						if (!statusText.equals(order.getStatusLabel())) {
							include = false;
						}
					}
					if (include) {
						// Numbers use grouping: the price has 2 decimals, the average fill price 4
						// and the quantities none. Leading and trailing spaces pad the cells.
						Vector row = new Vector();
						row.add(new DateStamp(order));
						row.add(String.format(" %s", order.symbol));
						row.add(String.format("%s", order.getSideLabel()));
						row.add(String.format("%,.2f ", order.price));
						row.add(String.format("%,.0f ", order.quantity));
						row.add(String.format("%,.4f ", order.fillPrice));
						row.add(String.format("%,.0f ", order.filledQuantity));
						row.add(String.format(" %s ", order.getFormattedDate()));
						row.add(String.format(" %s", order.getStatusLabel()));
						row.add(String.format(" %s", order.comment));
						// hidden columns: index in the order list and order id
						row.add(String.format("%d", i));
						row.add(String.format("%s", order.id));
						model.addRow(row);
					}
				}
			}
			// Updates the total label before sorting, since the row count does not depend on the
			// sorter.
			stateChanged(new ChangeEvent(tabbedPane));
            UiUtils.applySort(executionTable, executionSortKey);
			// Scans the model for the saved id and selects its view row; if the order was filtered
			// out, nothing is selected.
			if (selectedKey != null) {
				boolean found = false;
				for (int i = 0; i < model.getRowCount() && !found; i++) {
					if (selectedKey.equals(model.getValueAt(i, 11).toString().trim())) {
						found = true;
						int mapped = executionTable.convertRowIndexToView(i);
						executionTable.setRowSelectionInterval(mapped, mapped);
					}
				}
			}
		}
		catch (Exception ex) {
		}
		finally {
			// Runs even after an exception, so the flag cannot stay set and the buttons match the
			// new selection.
			executionRefreshing = false;
			valueChanged(null);
		}
	}
	
	/**
	 * Rebuilds the automatic-order table from MarketState.getAutoOrders with the same save, clear,
	 * refill, sort and reselect sequence as refreshExecutionOrders.
	 */
	final void refreshAutoOrders() {
		if (autoOrderRefreshing) {
			return;
		}
		try {
			autoOrderRefreshing = true;
			DefaultTableModel model = (DefaultTableModel) autoOrderTable.getModel();
			String selectKey = null;
			int viewRow = autoOrderTable.getSelectedRow();
			if (viewRow >= 0) {
				// The key is the list index in column 5, so the row reselected after the rebuild
				// is the one at the same list position.
				selectKey = model.getValueAt(autoOrderTable.convertRowIndexToModel(viewRow), 5).toString().trim();
			}
			ArrayList autoOrders = MarketState.getAutoOrders();
			if (autoOrderTable.getRowSorter() != null) {
                autoOrderSortKey = (RowSorter.SortKey) autoOrderTable.getRowSorter().getSortKeys().get(0);
				autoOrderTable.setRowSorter(null);
			}
			else {
                // With no sorter, rows are sorted by asset name (column 0) in ascending order.
                autoOrderSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
			}
			model.setNumRows(0);
			if (autoOrders != null && autoOrders.size() > 0) {
				String assetFilter = null;
				if (autoAssetCombo.getSelectedIndex() > 0) {
					assetFilter = autoAssetCombo.getSelectedItem().toString();
				}
				ArrayList orderNames;
				// Asset names come from MarketState.getAutoSymbols and are compared by count with
				// the combo items minus the placeholder.
				if ((orderNames = MarketState.getAutoSymbols()).size() != autoAssetCombo.getItemCount() - 1) {
					autoAssetCombo.removeAllItems();
					autoAssetCombo.addItem("Ativo");
					for (int i = 0; i < orderNames.size(); i++) {
						String symbol = (String) orderNames.get(i);
						autoAssetCombo.addItem(symbol);
						if (assetFilter != null && symbol.equals(assetFilter)) {
							autoAssetCombo.setSelectedIndex(i + 1);
						}
					}
					if (autoAssetCombo.getSelectedIndex() < 0) {
						autoAssetCombo.setSelectedIndex(0);
					}
				}
				for (int i = 0; i < autoOrders.size(); i++) {
					boolean include = true;
					final AlarmOrder alarm = (AlarmOrder) autoOrders.get(i);
					final ChartSpec entry;
					// Alarms whose orderKey has no DataStore entry are left out whatever the
					// filters. The entry supplies the asset name used for the type and asset
					// filters.
					if ((entry = DataStore.findEntryById(alarm.orderKey)) != null) {
						if (!AssetCatalog.matchesType(entry.name, autoMarketCombo.getSelectedIndex())) {
							include = false;
						}
						if (include && autoSideCombo.getSelectedIndex() > 0) {
							if (autoSideCombo.getSelectedIndex() == 1 && alarm.side != 1) {
								include = false;
							}
							if (autoSideCombo.getSelectedIndex() == 2 && alarm.side != 2) {
								include = false;
							}
						}
						if (include && assetFilter != null && !entry.name.equals(assetFilter)) {
							include = false;
						}
						if (include) {
							final Vector row = new Vector();
							// The threshold is shown as a grouped integer, and the last cell
							// stores i for the edit and remove actions.
							row.add(String.format(" %s", entry.name));
							row.add(String.format("%s", alarm.getSideLabel()));
							row.add(String.format(" %s", alarm.getTriggerKindLabel()));
							row.add(String.format("%,.0f ", alarm.threshold));
							row.add(String.format(" %s", IndicatorLabel.resolveName(entry)));
							row.add(String.format("%d", i));
							model.addRow(row);
						}
					}
				}
			}
			stateChanged(new ChangeEvent(tabbedPane));
            UiUtils.applySort(autoOrderTable, autoOrderSortKey);
			if (selectKey != null) {
				boolean selected = false;
				for (int i = 0; i < model.getRowCount() && !selected; i++) {
					if (selectKey.equals(model.getValueAt(i, 5).toString().trim())) {
						selected = true;
						final int mapped;
						mapped = autoOrderTable.convertRowIndexToView(i);
						autoOrderTable.setRowSelectionInterval(mapped, mapped);
					}
				}
			}
		}
		catch (Exception ex) {
		}
		finally {
			autoOrderRefreshing = false;
			this.valueChanged(null);
		}
	}

	/**
	 * Rebuilds the position table from MarketState.getPositions using the type, side and market
	 * filters; rows are keyed by ticker for reselection.
	 */
	private void refreshPositions() {
		if (positionRefreshing) {
			return;
		}
		try {
			positionRefreshing = true;
			DefaultTableModel model = (DefaultTableModel) positionTable.getModel();
			String selectedTicker= null;
			int viewRow = positionTable.getSelectedRow();
			if (viewRow >= 0) {
				selectedTicker= model.getValueAt(positionTable.convertRowIndexToModel(viewRow), 0).toString().trim();
			}
			// Hashtable keys come in no defined order, so the row order on screen comes from the
			// reapplied sort.
			Hashtable positions = MarketState.getPositions();
			if (positionTable.getRowSorter() != null) {
				positionSortKey = (RowSorter.SortKey) positionTable.getRowSorter().getSortKeys().get(0);
				positionTable.setRowSorter(null);
			}
			else {
				positionSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
			}
			model.setNumRows(0);
			if (positions != null && positions.size() > 0) {
				// Compares the selected item's text with "Geral" rather than its index.
				boolean isGeneral = positionTypeCombo.getSelectedItem().equals("Geral");
				Enumeration keys = positions.keys();
				while (keys.hasMoreElements()) {
					boolean include = true;
					Position position = (Position) positions.get((String) keys.nextElement());
					// A position that fails the market-type test adds no row in either mode.
					if (AssetCatalog.matchesType(position.ticker, positionAssetCombo.getSelectedIndex())) {
						if (isGeneral) {
							MarketState.isAvailable();
							// A zero quantity means nothing is open in this mode, so the ticker is
							// skipped; a sellQuantity of -150 is kept and shown as 150.
							if (Math.abs(position.sellQuantity) == 0.0f) {
								include = false;
							}
							else if (positionSideCombo.getSelectedIndex() > 0) {
								// Side 1 keeps positions for which isSellPositive holds, and side
								// 2 those for which isSellNegative holds.
								if (positionSideCombo.getSelectedIndex() == 1 && !position.isSellPositive()) {
									include = false;
								}
								else if (positionSideCombo.getSelectedIndex() == 2 && !position.isSellNegative()) {
									include = false;
								}
							}
							if (include) {
								Vector row = new Vector();
								row.add(String.format(" %s", position.ticker));
								row.add(String.format("%s", position.getSellSideLabel()));
								row.add(String.format("%,.4f ", position.sellPrice));
								row.add(String.format("%,.0f ", Math.abs(position.sellQuantity)));
								row.add(UiUtils.formatFloat(position.getSellResult(), true));
								row.add(UiUtils.formatFloat(position.price, true));
								row.add(String.format("%,.2f ", position.getSellProfit()));
								row.add(String.format("%,.2f ", position.getSellProfitPercent()));
								row.add(UiUtils.formatFloat(position.marketValue, false));
								row.add(UiUtils.formatFloat(position.bookCost, false));
								row.add(UiUtils.formatFloat(position.dayChangePct, false));
								row.add(UiUtils.formatFloat(position.dayChange, false));
								model.addRow(row);
							}
							// Skips the intraday block below, which reads the buy-prefixed fields.
							continue;
						}
						// Intraday mode: the same rules as the general mode, applied to
						// buyQuantity, isBuyPositive and isBuyNegative.
						if (Math.abs(position.buyQuantity) == 0.0f) {
							include = false;
						}
						else if (positionSideCombo.getSelectedIndex() > 0) {
							if (positionSideCombo.getSelectedIndex() == 1 && !position.isBuyPositive()) {
								include = false;
							}
							else if (positionSideCombo.getSelectedIndex() == 2 && !position.isBuyNegative()) {
								include = false;
							}
						}
						if (include) {
							Vector row = new Vector();
							row.add(String.format(" %s", position.ticker));
							row.add(String.format("%s", position.getBuySideLabel()));
							row.add(String.format("%,.4f ", position.buyPrice));
							row.add(String.format("%,.0f ", Math.abs(position.buyQuantity)));
							row.add(UiUtils.formatFloat(position.getBuyResult(), true));
							row.add(UiUtils.formatFloat(position.price, true));
							row.add(String.format("%,.2f ", position.getBuyProfit()));
							row.add(String.format("%,.2f ", position.getBuyProfitPercent()));
							row.add(UiUtils.formatFloat(position.marketValue, false));
							row.add(UiUtils.formatFloat(position.bookCost, false));
							row.add(UiUtils.formatFloat(position.dayChangePct, false));
							row.add(UiUtils.formatFloat(position.dayChange, false));
							model.addRow(row);
						}
					}
				}
			}
			this.stateChanged(new ChangeEvent(this.tabbedPane));
            UiUtils.applySort(positionTable, positionSortKey);
			if (selectedTicker!= null) {
				boolean found = false;
				for (int i = 0; i < model.getRowCount() && !found; i++) {
					if (selectedTicker.equals(model.getValueAt(i, 0).toString().trim())) {
						found = true;
						int mapped = positionTable.convertRowIndexToView(i);
						positionTable.setRowSelectionInterval(mapped, mapped);
					}
				}
			}
		}
		catch (Exception ex) {
		}
		finally {
			positionRefreshing = false;
			this.valueChanged(null);
		}
	}
	
	/**
	 * Rebuilds the history table from MarketState.getMergedOrders using the side, period, asset
	 * and market filters, keeping the sort and the selection by order id as refreshExecutionOrders
	 * does.
	 */
	final void refreshHistory() {
		if (historyRefreshing ||ignoreEvents ) {
			return;
		}
		try {
			this.historyRefreshing = true;
			DefaultTableModel model = (DefaultTableModel) historyTable.getModel();
			String selectedKey = null;
			int viewRow = historyTable.getSelectedRow();
			if (viewRow >= 0) {
				selectedKey = model.getValueAt(historyTable.convertRowIndexToModel(viewRow), 11).toString().trim();
			}
			ArrayList orders = MarketState.getMergedOrders();
			if (historyTable.getRowSorter() != null) {
                this.historySortKey = (RowSorter.SortKey) historyTable.getRowSorter().getSortKeys().get(0);
				historyTable.setRowSorter(null);
			}
			else {
                this.historySortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
			}
			model.setNumRows(0);
			if (orders != null && orders.size() > 0) {
				int year = -1;
				int month = -1;
                int filterSide = -1;
				String filterAsset = null;
				Calendar filterDate = null;
                Calendar startDate = null;
                Calendar endDate = null;
				Calendar today;
				today = UiUtils.copyDate(Calendar.getInstance());
				// The side combo index is used as the side value itself: 1 or 2, or -1 for no
				// filter.
				if (this.historySideCombo.getSelectedIndex() > 0) {
                    filterSide = this.historySideCombo.getSelectedIndex();
				}
				if (this.historyPeriodCombo.getSelectedIndex() > 0) {
					// "Último dia" takes the date of the last order in the merged list and keeps
					// the orders on that same day, tested with UiUtils.sameDay.
					if (this.historyPeriodCombo.getSelectedIndex() == 1) {
						filterDate = ((Order) orders.get(orders.size() - 1)).orderDate;
					}
					else if (this.historyPeriodCombo.getSelectedIndex() == 2) {
						startDate = UiUtils.copyDate(today);
						endDate = UiUtils.copyDate(today);
						// The week runs from Sunday up to the
						// following Sunday, exclusive. For a Wednesday, the start moves back 3
						// days and the end moves forward 3 days plus 1.
						while (startDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
							startDate.add(Calendar.DAY_OF_MONTH, -1);
						}
						while (endDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
							endDate.add(Calendar.DAY_OF_MONTH, 1);
						}
						endDate.add(Calendar.DAY_OF_MONTH, 1);
					}
					else if (this.historyPeriodCombo.getSelectedIndex() == 3) {
						// Month filter: the year and month of today. The checks below drop orders
						// from other years and from other months of the same year.
						year = today.get(Calendar.YEAR);
						month = today.get(Calendar.MONTH);
					}
					else if (this.historyPeriodCombo.getSelectedIndex() == 4) {
						// Year filter: only today's year is set, so month stays -1.
						year = today.get(Calendar.YEAR);
					}
					else if (this.historyPeriodCombo.getSelectedIndex() == 6) {
						// Custom range from historyStartDate and historyEndDate. One day is added
						// to the end, so orders on the last chosen day fall below the exclusive
						// bound.
						startDate = UiUtils.copyDate(this.historyStartDate);
						endDate = UiUtils.copyDate(this.historyEndDate);
						if (endDate != null) {
							endDate.add(Calendar.DAY_OF_MONTH, 1);
						}
					}
				}
				if (this.historyAssetCombo.getSelectedIndex() > 0) {
					filterAsset = this.historyAssetCombo.getSelectedItem().toString();
				}
				ArrayList names = MarketState.getMergedNames();
				if (names != null && names.size() != this.historyAssetCombo.getItemCount() - 1) {
					this.historyAssetCombo.removeAllItems();
					this.historyAssetCombo.addItem("Ativo");
					for (int i = 0; i < names.size(); i++) {
						String nameStr = (String) names.get(i);
						this.historyAssetCombo.addItem(nameStr);
						if (filterAsset != null && nameStr.equals(filterAsset)) {
							this.historyAssetCombo.setSelectedIndex(i + 1);
						}
					}
					if (this.historyAssetCombo.getSelectedIndex() < 0) {
						this.historyAssetCombo.setSelectedIndex(0);
					}
				}
				for (int i = 0; i < orders.size(); i++) {
					boolean include = true;
					Order order = (Order) orders.get(i);
					if (!AssetCatalog.matchesType(order.symbol, this.historyMarketCombo.getSelectedIndex())) {
						include = false;
					}
					if (include && filterSide != -1 && filterSide != order.side) {
						include = false;
					}
					if (include && filterAsset != null && !order.symbol.equals(filterAsset)) {
						include = false;
					}
					// With both set, an order must match the year and the month. For year Y and
					// month M, an order in Y/M passes, while other months of Y and any other year
					// fail.
					if (include && month != -1 && year != -1) {
						if (order.orderDate.get(Calendar.YEAR) == year && order.orderDate.get(Calendar.MONTH) != month) {
							include = false;
						}
						else if (!(order.orderDate.get(Calendar.YEAR) == year)) {
							include = false;
						}
					}
					else if (include && month == -1 && year != -1 && !(order.orderDate.get(Calendar.YEAR) == year)) {
						include = false;
					}
					if (include && filterDate != null && !UiUtils.sameDay(order.orderDate, filterDate)) {
						include = false;
					}
					// A range with both ends keeps start <= date < end; when one end is missing,
					// only the other bound applies.
					if (include && startDate != null && endDate != null) {
						if (!(order.orderDate.compareTo(startDate) >= 0) || !(order.orderDate.compareTo(endDate) < 0)) {
							include = false;
						}
					}
					else if (include && startDate != null && endDate == null) {
						if (!(order.orderDate.compareTo(startDate) >= 0)) {
							include = false;
						}
					}
					else if (include && startDate == null && endDate != null && !(order.orderDate.compareTo(endDate) < 0)) {
						include = false;
					}

					if (include) {
						Vector row = new Vector();
						row.add(new DateStamp(order));
						row.add(String.format(" %s", order.symbol));
						row.add(String.format("%s", order.getSideLabel()));
						row.add(String.format("%,.2f ", order.price));
						row.add(String.format("%,.0f ", order.quantity));
						row.add(String.format("%,.4f ", order.fillPrice));
						row.add(String.format("%,.0f ", order.filledQuantity));
						row.add(String.format(" %s ", order.getFormattedDate()));
						row.add(String.format(" %s", order.getStatusLabel()));
						row.add(String.format(" %s", order.comment));
						// hidden columns: index in the order list and order id
						row.add(String.format("%d", i));
						row.add(String.format("%s", order.id));
						model.addRow(row);
					}
				}
			}
			stateChanged(new ChangeEvent(tabbedPane));
            UiUtils.applySort(historyTable, this.historySortKey);
			if (selectedKey != null) {
				boolean found = false;
				for (int i = 0; i < model.getRowCount() && !found; i++) {
					if (selectedKey.equals(model.getValueAt(i, 11).toString().trim())) {
						found = true;
						int mapped = historyTable.convertRowIndexToView(i);
						historyTable.setRowSelectionInterval(mapped, mapped);
					}
				}
			}
		}
		catch (Exception ex) {
		}
		finally {
			this.historyRefreshing = false;
			this.valueChanged(null);
		}
	}
	
	/**
	 * Rebuilds the per-asset result table and its totals row from MarketState.buildAggregates for
	 * the selected period, asset and market, then filters by result type. The totals row is added
	 * on every run, with zero sums when nothing matches.
	 */
	final void refreshResults() {
		if (resultRefreshing ||ignoreEvents ) {
			return;
		}
		try {
			this.resultRefreshing = true;
			DefaultTableModel model = (DefaultTableModel) this.resultTable.getModel();
			DefaultTableModel totalModel = (DefaultTableModel) resultTotalTable.getModel();
			String selectedKey = null;
			int viewRow = this.resultTable.getSelectedRow();
			if (viewRow >= 0) {
				selectedKey = model.getValueAt(this.resultTable.convertRowIndexToModel(viewRow), 0).toString().trim();
			}
			if (this.resultTable.getRowSorter() != null) {
                resultSortKey = (RowSorter.SortKey) this.resultTable.getRowSorter().getSortKeys().get(0);
				this.resultTable.setRowSorter(null);
			}
			else {
                resultSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
			}
			model.setNumRows(0);
			totalModel.setNumRows(0);
			// Running sums for the totals row. They include only the rows that were added, and
			// only the result kinds the current type shows.
			float realized = 0.0f;
			float unrealized = 0.0f;
			ArrayList aggregates;
			if ((aggregates = MarketState.getMergedOrders()) != null && aggregates.size() > 0) {
				String assetFilter = null;
				Calendar startDate = null;
				Calendar endDate  = null;
				Calendar today = UiUtils.copyDate(Calendar.getInstance());
				if (this.resultPeriodCombo.getSelectedIndex() > 0) {
					final int year = today.get(Calendar.YEAR);
					final int month = today.get(Calendar.MONTH);
					today.get(Calendar.DAY_OF_MONTH);
					// Last day: from midnight of the last merged order's date to midnight of the
					// next day.
					if (this.resultPeriodCombo.getSelectedIndex() == 1) {
						final Order lastOrder = (Order) aggregates.get(aggregates.size() - 1);
						final Calendar lastDate = lastOrder.orderDate;
						int lastYear = lastDate.get(Calendar.YEAR);
						int lastMonth = lastDate.get(Calendar.MONTH);
						int lastDay = lastDate.get(Calendar.DAY_OF_MONTH);
						startDate = new GregorianCalendar(lastYear, lastMonth, lastDay);
						endDate = new GregorianCalendar(lastYear, lastMonth, lastDay);
						endDate.add(Calendar.DAY_OF_MONTH, 1);
					}
					else if (this.resultPeriodCombo.getSelectedIndex() == 2) {
						startDate = UiUtils.copyDate(today);
						endDate = UiUtils.copyDate(today);
						while (startDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
							startDate.add(Calendar.DAY_OF_MONTH, -1);
						}
						while (endDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
							endDate.add(Calendar.DAY_OF_MONTH, 1);
						}
						endDate.add(Calendar.DAY_OF_MONTH, 1);
					}
					else if (this.resultPeriodCombo.getSelectedIndex() == 3) {
						// This month: day 1 of the current month up to day 1 of the next month.
						// Adding a month in December moves into the next year.
						startDate = new GregorianCalendar(year, month, 1);
						endDate = new GregorianCalendar(year, month, 1);
						endDate.add(Calendar.MONTH, 1);
					}
					else if (this.resultPeriodCombo.getSelectedIndex() == 4) {
						// This year: January 1 to December 31, both at midnight.
						startDate = new GregorianCalendar(year, Calendar.JANUARY, 1);
						endDate = new GregorianCalendar(year, Calendar.DECEMBER, 31);
					}
					else if (this.resultPeriodCombo.getSelectedIndex() == 6) {
						// Custom range from resultStartDate and resultEndDate, with the end
						// extended by one day as in refreshHistory.
						startDate = UiUtils.copyDate(this.resultStartDate);
						endDate = UiUtils.copyDate(this.resultEndDate);
						if (endDate != null) {
							endDate.add(Calendar.DAY_OF_MONTH, 1);
						}
					}
				}
				if (this.resultAssetCombo.getSelectedIndex() > 0) {
					assetFilter = this.resultAssetCombo.getSelectedItem().toString();
				}
				ArrayList names;
				if ((names = MarketState.getMergedNames()) != null && names.size() != this.resultAssetCombo.getItemCount() - 1) {
					this.resultAssetCombo.removeAllItems();
					this.resultAssetCombo.addItem("Ativo");
					for (int i = 0; i < names.size(); i++) {
						String nameStr = (String) names.get(i);
						this.resultAssetCombo.addItem(nameStr);
						if (assetFilter != null && nameStr.equals(assetFilter)) {
							this.resultAssetCombo.setSelectedIndex(i + 1);
						}
					}
					if (this.resultAssetCombo.getSelectedIndex() < 0) {
						this.resultAssetCombo.setSelectedIndex(0);
					}
				}
				final Hashtable costs;
				// The aggregates for the whole filter come from one call, keyed by asset, with the
				// market combo index passed through.
				if ((costs = MarketState.buildAggregates(assetFilter, startDate, endDate, this.resultMarketCombo.getSelectedIndex())) != null && costs.size() > 0) {
					Enumeration keys = costs.keys();
					while (keys.hasMoreElements()) {
						boolean include = true;
						AverageCost avg;
						avg = (AverageCost) costs.get((String) keys.nextElement());
						final Vector row;
						row = new Vector();
						// Type "Apurado" drops assets with a zero realized result, and "Projetado"
						// drops those with a zero projected result.
						if (this.resultTypeCombo.getSelectedIndex() == 1 && avg.getRealizedProfit() == 0.0f) {
							include = false;
						}
						else if (this.resultTypeCombo.getSelectedIndex() == 2 && avg.getUnrealizedProfit() == 0.0f) {
							include = false;
						}
						if (include) {
							row.add(String.format(" %s", avg.ticker));
							row.add(String.format("%,d ", avg.tradeCount));
							row.add(UiUtils.formatFloat(avg.price, true));
							// The general type fills realized, projected and their total; realized
							// 100 and projected -30 show 70 in the last column.
							if (this.resultTypeCombo.getSelectedIndex() == 0) {
								row.add(UiUtils.formatFloat(avg.getRealizedProfit(), true));
								row.add(UiUtils.formatFloat(avg.getUnrealizedProfit(), true));
								row.add(UiUtils.formatFloat(avg.getTotalProfit(), true));
								realized += avg.getRealizedProfit();
								unrealized += avg.getUnrealizedProfit();
							}
							else if (this.resultTypeCombo.getSelectedIndex() == 1) {
								// Realized only: the projected column shows " - " and the total
								// equals the realized value.
								row.add(UiUtils.formatFloat(avg.getRealizedProfit(), true));
								row.add(" - ");
								row.add(UiUtils.formatFloat(avg.getRealizedProfit(), true));
								realized += avg.getRealizedProfit();
							}
							// Projected only: the realized column shows " - " and the total equals
							// the projected value.
							if (this.resultTypeCombo.getSelectedIndex() == 2) {
								row.add(" - ");
								row.add(UiUtils.formatFloat(avg.getUnrealizedProfit(), true));
								row.add(UiUtils.formatFloat(avg.getUnrealizedProfit(), true));
								unrealized += avg.getUnrealizedProfit();
							}
							model.addRow(row);
						}
					}
				}
			}
			// Totals row: a label, two blanks, then the summed realized, projected and overall
			// values. Two assets with realized 100 and -40 and projected 20 each give 60, 40 and
			// 100.
			Vector totalRow;
			(totalRow = new Vector()).add(" Total");
			totalRow.add("");
			totalRow.add("");
			totalRow.add(UiUtils.formatFloat(realized, true));
			totalRow.add(UiUtils.formatFloat(unrealized, true));
			totalRow.add(UiUtils.formatFloat(realized + unrealized, true));
			totalModel.addRow(totalRow);
			this.stateChanged(new ChangeEvent(this.tabbedPane));
            UiUtils.applySort(this.resultTable, resultSortKey);
			if (selectedKey != null) {
				boolean found = false;
				for (int i = 0; i < model.getRowCount() && !found; ++i) {
					if (selectedKey.equals(model.getValueAt(i, 0).toString().trim())) {
						found = true;
						int mapped = this.resultTable.convertRowIndexToView(i);
						this.resultTable.setRowSelectionInterval(mapped, mapped);
					}
				}
			}
		}
        catch (Exception ignored) {
		}
		finally {
			this.resultRefreshing = false;
			this.valueChanged(null);
		}
	}
	
	/**
	 * Keeps the bottom-row buttons consistent with the current tab and selection. The selection
	 * listeners call it with an event; init, the refreshes and tab changes call it with null. The
	 * null checks let it run from tab-change events that can arrive while init is still building
	 * the tables and buttons.
	 */
	@Override
	public final void valueChanged(final ListSelectionEvent e) {
		if (this.executionTable != null && this.historyTable != null) {
			int row = -1;
			JTable table = null;
			// With an event, the table is chosen from the selection model that fired it. With
			// null, it is chosen from the selected tab: 0 for live orders, 3 for history.
			if (e != null) {
				if (this.executionTable != null && e.getSource().equals(this.executionTable.getSelectionModel())) {
					table = this.executionTable;
				}
				else if (this.historyTable != null && e.getSource().equals(this.historyTable.getSelectionModel())) {
					table = this.historyTable;
				}
			}
			else if (this.tabbedPane.getSelectedIndex() == 0) {
				table = this.executionTable;
			}
			else if (this.tabbedPane.getSelectedIndex() == 3) {
				table = this.historyTable;
			}
			if (table != null) {
				row = table.getSelectedRow();
			}
			if (table != null && row >= 0) {
				this.editButton.setText("Alterar");
				this.editButton.setVisible(true);
				this.cancelButton.setVisible(true);
				// Maps the view row to the list index in hidden column 10; if parsing fails, the
				// model row is used.
				row = table.convertRowIndexToModel(row);
				try {
					final DefaultTableModel m;
					row = Integer.parseInt((m = (DefaultTableModel) table.getModel()).getValueAt(row, 10).toString());
				}
				catch (Exception ex) {}
				ArrayList orders = null;
				if (this.tabbedPane.getSelectedIndex() == 0) {
					orders = MarketState.getOrders();
				}
				else if (this.tabbedPane.getSelectedIndex() == 3) {
					orders = MarketState.getMergedOrders();
				}
				// For an order that isActive reports as inactive, edit becomes "Detalhes" and
				// cancel is hidden; an active order keeps "Alterar" and cancel.
				if (row >= 0 && orders != null && row < orders.size()) {
					final Order order;
					if (!(order = (Order) orders.get(row)).isActive()) {
						this.editButton.setText("Detalhes");
						this.cancelButton.setVisible(false);
					}
				}
			}
			else {
				this.editButton.setVisible(false);
				this.cancelButton.setVisible(false);
			}
		}
		if (this.tabbedPane != null) {
			if (this.sellButton != null) {
				// Buy and sell show on every tab except automatic orders, where alarmButton and
				// insertAutoButton take their slots.
				this.sellButton.setVisible(this.tabbedPane.getSelectedIndex() != 1);
			}
			if (this.buyButton != null) {
				this.buyButton.setVisible(this.tabbedPane.getSelectedIndex() != 1);
			}
			// On history the insert button moves next to whichever buttons are visible. It goes to
			// width - 509, left of cancel, for an active order, and to width - 428, cancel's slot,
			// for an inactive one, while remove then takes width - 509. With nothing selected it
			// sits at width - 343.
			if (this.insertButton != null) {
				this.insertButton.setVisible(this.tabbedPane.getSelectedIndex() == 3);
				if (this.insertButton.isVisible()) {
					if (this.historyTable.getSelectedRow() >= 0 && this.editButton.getText().equals("Alterar")) {
						this.insertButton.setBounds(this.width - 509, this.height - 35, 75, 24);
					}
					else if (this.historyTable.getSelectedRow() >= 0 && this.editButton.getText().equals("Detalhes")) {
						this.insertButton.setBounds(this.width - 428, this.height - 35, 75, 24);
					}
					else {
						this.insertButton.setBounds(this.width - 343, this.height - 35, 75, 24);
					}
				}
			}
			if (this.removeButton != null) {
				// Remove shows on history only for a selected inactive order, and on results for
				// any selected asset; its position and tooltip follow the tab.
				this.removeButton.setVisible((this.tabbedPane.getSelectedIndex() == 3 && this.historyTable.getSelectedRow() >= 0 && this.editButton.getText().equals("Detalhes")) || (this.tabbedPane.getSelectedIndex() == 4 && this.resultTable.getSelectedRow() >= 0));
				if (this.removeButton.isVisible()) {
					if (this.tabbedPane.getSelectedIndex() == 3) {
						this.removeButton.setBounds(this.width - 509, this.height - 35, 75, 24);
						this.removeButton.setToolTipText("Remover Ordem selecionada");
					}
					else if (this.tabbedPane.getSelectedIndex() == 4) {
						this.removeButton.setBounds(this.width - 343, this.height - 35, 75, 24);
						this.removeButton.setToolTipText("Remover Ativo selecionado");
					}
				}
			}
		}
		if (this.autoOrderTable != null) {
			final int row;
			row = this.autoOrderTable.getSelectedRow();
			this.alarmButton.setVisible(this.tabbedPane.getSelectedIndex() == 1);
			this.insertAutoButton.setVisible(this.tabbedPane.getSelectedIndex() == 1);
			// Edit and remove for automatic orders need a selected row; the alarms and insert
			// buttons show on that tab regardless.
			this.editAutoButton.setVisible(this.tabbedPane.getSelectedIndex() == 1 && row >= 0);
			this.removeAutoButton.setVisible(this.tabbedPane.getSelectedIndex() == 1 && row >= 0);
		}
		if (this.positionTable != null) {
			// Zero shows only on the position tab, and only with a row selected.
			this.zeroButton.setVisible(this.tabbedPane.getSelectedIndex() == 2 && this.positionTable.getSelectedRow() >= 0);
		}
	}
	
	/**
	 * A double-click forwards to the matching button's action through a synthetic event: edit for
	 * the order tables, zero for positions and editAuto for automatic orders. The action runs even
	 * when the button is hidden, and it re-reads the selection itself.
	 */
	@Override
	public final void mouseClicked(final MouseEvent e) {
		if (e.getClickCount() == 2) {
			if (e.getSource().equals(this.executionTable) || e.getSource().equals(this.historyTable)) {
				this.actionPerformed(new ActionEvent(this.editButton, 0, ""));
				return;
			}
			if (e.getSource().equals(this.positionTable)) {
				this.actionPerformed(new ActionEvent(this.zeroButton, 0, ""));
				return;
			}
			if (e.getSource().equals(this.autoOrderTable)) {
				this.actionPerformed(new ActionEvent(this.editAutoButton, 0, ""));
			}
		}
	}
	
	/**
	 * The other mouse events are not used; the interface requires these methods.
	 */
	@Override
	public final void mouseExited(final MouseEvent e) {
	}
	
	@Override
	public final void mousePressed(final MouseEvent e) {
	}
	
	@Override
	public final void mouseEntered(final MouseEvent e) {
	}
	
	@Override
	public final void mouseReleased(final MouseEvent e) {
	}
	
	/**
	 * Reruns init so the null-layout bounds and resize modes follow the new size; no components
	 * are recreated.
	 */
	@Override
	public final void componentResized(final ComponentEvent e) {
		this.init();
	}
	
	/**
	 * ComponentListener callbacks that have no work to do here.
	 */
	@Override
	public final void componentHidden(final ComponentEvent e) {
	}
	
	@Override
	public final void componentMoved(final ComponentEvent e) {
	}
	
	@Override
	public final void componentShown(final ComponentEvent e) {
	}
	
	/**
	 * The title is rebuilt on every activation from MarketState.getSessionLabel.
	 */
	@Override
	public final void windowActivated(final WindowEvent e) {
		this.setTitle(String.format("Ordens - %s", MarketState.getSessionLabel()));
		if (this.firstTime) {
			this.closeButton.requestFocus();
			this.firstTime = false;
		}
	}
	
	/**
	 * Hides the frame and notifies the controller, like closeButton, so the window keeps its
	 * components and state for the next time it is shown.
	 */
	@Override
	public final void windowClosed(final WindowEvent e) {
		this.setVisible(false);
		this.controller.stateChanged(new ChangeEvent(this));
	}
	
	/**
	 * The close request itself hides the frame and notifies the controller, the same path as
	 * closeButton and Escape.
	 */
	@Override
	public final void windowClosing(final WindowEvent e) {
		this.setVisible(false);
		this.controller.stateChanged(new ChangeEvent(this));
	}
	
	/**
	 * WindowListener callbacks that have no work to do here.
	 */
	@Override
	public final void windowOpened(final WindowEvent e) {
	}
	
	@Override
	public final void windowIconified(final WindowEvent e) {
	}
	
	@Override
	public final void windowDeactivated(final WindowEvent e) {
	}
	
	@Override
	public final void windowDeiconified(final WindowEvent e) {
	}
}
