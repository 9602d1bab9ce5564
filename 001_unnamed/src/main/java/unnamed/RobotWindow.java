/*
 * Builds the robot manager frame with absolute positioning and keeps its tables in step with
 * ItemCache. init creates each component only when its field is still null, and always recomputes
 * every bound from the current size, so componentResized can simply call it again. Only the first
 * call loads robots and results and starts the timer and the worker thread. actionPerformed
 * dispatches on the event source: it either edits configurations through robotStore and then calls
 * refreshRobots, or it raises resultsDirty, executionDirty and refreshPending. The timer tick runs
 * update for the visible tab, and run performs the heavy execution rebuild on the event thread.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * This is the robot manager window, with three main tabs: the configuration list, results per
 * robot, and execution detail for one robot. A one-second timer drives event-thread refreshes, and
 * the heavier execution rebuild is requested through refreshPending, which a polling thread hands
 * to the event thread.
 */
final class RobotWindow extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, Runnable, ChangeListener {
    /**
     * Painted only on the frame's content pane; the tab panels set their own white background in
     * init.
     */
    private Color backgroundColor = new Color(235, 235, 235);
    /**
     * Each table's sort key is kept here across rebuilds. A refresh reads key 0 from the current
     * sorter, drops the sorter, refills the model, and then hands the saved key to
     * UiUtils.applySort. These initial values only matter before a table has a sorter.
     * refreshResults resets resultSortKey to column 0 ascending whenever the result table has no
     * sorter.
     */
    private RowSorter.SortKey robotSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
    private RowSorter.SortKey tradeSortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
    private RowSorter.SortKey assetSortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
    private RowSorter.SortKey individualSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
    private RowSorter.SortKey resultSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
    /**
     * init shows the wait cursor only around the first robot and result load, and restores the
     * default cursor at the end of every init call.
     */
    final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private JPanel configPanel = null;
    private JPanel executionPanel = null;
    private JPanel tradesPanel = null;
    private JPanel portfolioPanel = null;
    private JPanel chartPanel = null;
    private JPanel summaryPanel = null;
    private JPanel individualPanel = null;
    private JPanel resultPanel = null;
    private JScrollPane robotScroll = null;
    private JScrollPane tradesScroll = null;
    private JScrollPane assetsScroll = null;
    private JScrollPane summaryScroll = null;
    private JScrollPane individualScroll = null;
    private JScrollPane resultScroll = null;
    private JScrollPane resultSummaryScroll = null;
    private JTabbedPane mainTabs = null;
    private JTabbedPane executionTabs = null;
    private JButton closeButton = null;
    private JButton importButton = null;
    private JButton copyButton = null;
    private JButton insertButton = null;
    private JButton editButton = null;
    private JButton removeButton = null;
    private JButton chartButton = null;
    private JButton setupsButton = null;
    private JButton exportButton = null;
    private JButton maintenanceButton = null;
    private JButton shareButton = null;
    /**
     * The period combos share one item order that other code depends on. Index 0 is the "Período"
     * placeholder, 1 is last day (which refreshes DateFilter reference dates before each use), 2
     * to 4 are week, month and year, and 5 is the custom choice handed to a task instead of being
     * applied directly.
     */
    JComboBox resultPeriodCombo;
    private JComboBox resultAssetCombo;
    private JComboBox resultMarketCombo;
    private JComboBox robotCombo;
    JComboBox executionPeriodCombo;
    private JComboBox executionAssetCombo;
    private JComboBox executionMarketCombo;
    private JLabel statusLabel = null;
    private JTable robotTable = null;
    private JTable tradesTable = null;
    private JTable assetsTable = null;
    private JTable summaryTable = null;
    private JTable individualTable = null;
    private QuoteTable resultTable = null;
    private QuoteTable resultSummaryTable = null;
    /**
     * After each execution rebuild, run sets its series field to the selected TradeStatistics and
     * repaints it.
     */
    private DrawdownChart chartView = null;
    AppController controller = null;
    private SetupManagerDialog setupDialog = null;
    private ImportBacktestDialog importDialog = null;
    /**
     * Static, so every instance of this window shares one chooser. It is built lazily on the first
     * export, with the CSV filter as the default.
     */
    private static JFileChooser exportFileChooser = null;
    /**
     * Fires every 1000 ms with this window as listener, so each tick reaches the timer branch of
     * actionPerformed and then update.
     */
    private Timer timer;
    /**
     * selectedRobot is assigned only by the run pass. selectedResult is assigned by both the run
     * pass and update's execution branch. The chart and maintenance actions read both fields, and
     * either may be null when nothing matches the combo.
     */
    private RobotConfig selectedRobot = null;
    private TradeStatistics selectedResult = null;
    /**
     * Persists configuration changes: insert, copy, edit and import save through it, remove
     * deletes through it, and maintenance adjusts through it. Each call returns a success flag.
     */
    private QuoteServerClient robotStore = null;
    /**
     * Together with selectedRobotId, lastTradeTotal and lastTradeCount, this is a snapshot of the
     * previous run pass. The next pass compares against it to decide whether the trade, summary
     * and individual tables need rebuilding.
     */
    private Calendar lastTradeTime = null;
    /**
     * Custom period bounds, passed straight to DateFilter.configure with the period index. They
     * may be null.
     */
    Calendar resultStartDate = null;
    Calendar resultEndDate = null;
    Calendar executionStartDate = null;
    Calendar executionEndDate = null;
    /**
     * Each filter is created on the first configure and then reused. resultFilter stays null until
     * a period, asset or market change marks results dirty, and until then null is what summarize
     * receives.
     */
    private DateFilter resultFilter = null;
    private DateFilter executionFilter = null;
    /**
     * Starts at -1 so the first comparison against a robot's kind differs. After each pass it
     * holds the kind of the robot just shown.
     */
    private int selectedRobotId = -1;
    /**
     * A single field shared by both period combos: it holds the index of whichever combo changed
     * last, excluding the custom choice.
     */
    int periodIndex = 0;
    /**
     * Item and portfolio totals from ItemCache at the last results refresh. The result asset combo
     * is rebuilt only when either total changes.
     */
    private int lastRobotTotal = 0;
    private int lastAssetTotal = 0;
    private int lastTradeTotal = 0;
    private int lastTradeCount = 0;
    private int width = -1;
    private int height = -1;
    private int pendingRowsA = 0;
    private int pendingRowsB = 0;
    private int pendingRowsC = 0;
    private boolean pendingFlag = false;
    /**
     * Cleared by the first init, which is the only call that loads data and shows the wait cursor.
     */
    private boolean firstTime = true;
    /**
     * Set on the event thread by combos, tab changes and update. The worker thread polls it every
     * 500 ms, and the run pass clears it before rebuilding.
     */
    boolean refreshPending = false;
    /**
     * Makes update return at once when a call is already in progress, and is reset in its finally
     * block.
     */
    private boolean updating = false;
    /**
     * True while either asset combo is being refilled. The item events fired by removeAllItems,
     * addItem and setSelectedIndex are then ignored in actionPerformed, and neither refill method
     * starts while the other runs.
     */
    private boolean updatingCombos = false;
    boolean ignoreEvents = false;
    /**
     * resultsDirty makes refreshResults reconfigure resultFilter. executionDirty makes the run
     * pass and update call applyExecutionFilter, which also recalculates the statistics.
     */
    boolean resultsDirty = false;
    boolean executionDirty = false;
    // Column widths for tables
    private int[] robotColumnWidths = new int[] { 280, 330, 70, 0 };
    /**
     * There are 18 trade widths for 18 names and for the 18 values added per trade row in run. The
     * asset table uses 14 of each, filled in update.
     */
    private int[] tradeColumnWidths = new int[] { 45, 115, 115, 70, 115, 105, 65, 100, 62, 120, 120, 80, 100, 80, 130, 110, 130, 100 };
    private int[] assetColumnWidths = new int[] { 45, 115, 115, 70, 115, 105, 65, 100, 62, 120, 120, 80, 80, 120 };
    private int[] summaryColumnWidths = new int[] { 600, 300 };
    private int[] individualColumnWidths = new int[] { 80, 130, 130, 130, 130, 70 };
    /**
     * The totals strip reuses these seven widths and names, so its cells sit under the matching
     * result columns.
     */
    private int[] resultColumnWidths = new int[] { 240, 30, 30, 70, 70, 70, 70 };
    // Column names for tables
    private String[] robotColumnNames = new String[] { "Nome", "Execução", "Estado", "Código" };
    /**
     * Trade column 0 holds the one-based list position that maintenance parses back into an index,
     * and column 3 holds the symbol the chart action reads.
     */
    private String[] tradeColumnNames = new String[] { "Nº", "Data de entrada", "Data de saída", "Ativo", "Preço de entrada", "Preço de saída", "Qtde.", "Lucro/Prejuízo", "%", "Capital de entrada", "Capital de saída", "Posição", "Tipo de saída", "Despesa", "Nº Candles/Barras", "Max Drawdown", "Max Drawdown (%)", "Saldo" };
    private String[] assetColumnNames = new String[] { "Nº", "Data de entrada", "Data atual", "Ativo", "Preço de entrada", "Preço atual", "Qtde.", "Lucro/Prejuízo", "%", "Capital de entrada", "Capital atual", "Posição", "Despesa", "Nº Candles/Barras" };
    private String[] summaryColumnNames = new String[] { "Descrição", "Valor" };
    /**
     * Column 0 is the asset label; the chart action reads it when the individual tab is selected.
     */
    private String[] individualColumnNames = new String[] { "Ativo", "Total de trades", "Trades com lucro", "Taxa de acerto (%)", "Resultado", "%" };
    /**
     * Column 0 holds the robot label. A double click matches it against the robotCombo items to
     * jump to that robot's execution.
     */
    private String[] resultColumnNames = new String[] { "Robô", "Trades", "Carteira", "Saldo em Caixa", "L/P Apurado", "L/P Projetado", "L/P Total" };

    /**
     * Construction runs init, which also makes the window visible and, on this first call, starts
     * the timer and the worker thread.
     */
    RobotWindow(AppController controller, QuoteServerClient robotStore) {
        this.controller = controller;
        this.robotStore = robotStore;
        init();
    }

    /**
     * Can be called any number of times. Every component block first checks its field for null,
     * while the bounds section below always runs, so a resize lays everything out again from the
     * new size. The bounds section reads the sizes of mainTabs and executionTabs after setting
     * them, so those two must keep their place ahead of the scroll panes.
     */
    private void init() {
        if (mainTabs == null) {
            // With a null layout, every child needs explicit bounds from the section further down;
            // a child without them is left at zero size.
            setLayout(null);
            setVisible(false);
            setTitle("Robôs");
            getContentPane().setBackground(backgroundColor);
            // Escape hides the window. The key works
            // whatever has focus. The event's source is the root pane, which actionPerformed
            // checks for.
            getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            // The requested frame size exceeds the content area. The fallbacks used when the
            // content pane still reports zero are 895 by 510.
            setSize(895, 522);
            addWindowListener(this);
            addComponentListener(this);
            mainTabs = new JTabbedPane();
            // The listener is registered before the buttons exist. Adding the first tab below
            // selects it and fires stateChanged, which is why stateChanged returns early while
            // removeButton or insertButton is still null.
            mainTabs.addChangeListener(this);
            add(mainTabs);
            UiUtils.setAppIcons(this);
            
            // Centres the frame. For example, a 1920 by 1080 screen with an 895 by 522 frame gives
            // a location of (512, 279).
            Rectangle windowBounds = getBounds();
            Dimension screenSize = getToolkit().getScreenSize();
            setLocation((screenSize.width - windowBounds.width) / 2, (screenSize.height - windowBounds.height) / 2);
        }
        
        if (configPanel == null) {
            configPanel = new JPanel();
            configPanel.setLayout(null);
            configPanel.setBackground(Color.white);
            mainTabs.addTab("Configuração", configPanel);
        }
        
        // The four sub-tabs have fixed indexes: 0 trades, 1 portfolio, 2 chart, 3 summary. Index
        // 4, "Desempenho individual", is added and removed by run. Export, chart, maintenance and
        // updateStatus all compare against these numbers.
        if (executionPanel == null) {
            if (executionTabs == null) {
                executionTabs = new JTabbedPane();
                executionTabs.addChangeListener(this);
            }
            executionPanel = new JPanel();
            executionPanel.setLayout(null);
            executionPanel.setBackground(Color.white);
            executionPanel.add(executionTabs);
            tradesPanel = new JPanel();
            tradesPanel.setLayout(null);
            tradesPanel.setBackground(Color.white);
            portfolioPanel = new JPanel();
            portfolioPanel.setLayout(null);
            portfolioPanel.setBackground(Color.white);
            chartPanel = new JPanel();
            chartPanel.setLayout(null);
            chartPanel.setBackground(Color.white);
            summaryPanel = new JPanel();
            summaryPanel.setLayout(null);
            summaryPanel.setBackground(Color.white);
            individualPanel = new JPanel();
            individualPanel.setLayout(null);
            individualPanel.setBackground(Color.white);
            executionTabs.addTab("Trades", tradesPanel);
            executionTabs.addTab("Carteira", portfolioPanel);
            executionTabs.addTab("Gráfico", chartPanel);
            executionTabs.addTab("Resumo", summaryPanel);
            executionTabs.setSelectedIndex(0);
        }
        
        // The result panel is not added to mainTabs here. refreshRobots adds the result and
        // execution tabs only when at least one robot exists.
        if (resultPanel == null) {
            resultPanel = new JPanel();
            resultPanel.setLayout(null);
            resultPanel.setBackground(Color.white);
        }
        
        width = getContentPane().getWidth();
        height = getContentPane().getHeight();
        // Before the frame is realised the content pane reports zero size, so the layout falls
        // back to fixed values.
        if (width == 0) {
            width = 895;
        }
        if (height == 0) {
            height = 510;
        }
        
        if (robotTable == null) {
            // Column 3 keeps the robot's kind. Once hidden, it is only read through getValueAt,
            // which update, the buttons and the edit actions use to look the robot up in
            // ItemCache.
            robotTable = UiUtils.createTable(95, robotColumnNames, robotColumnWidths);
            robotTable.setGridColor(new Color(192, 192, 192));
            robotTable.addMouseListener(this);
            UiUtils.hideColumn(robotTable, 3);
            robotScroll = UiUtils.wrapScroll(robotTable);
            configPanel.add(robotScroll);
        }
        
        if (tradesTable == null) {
            tradesTable = UiUtils.createTable(99, tradeColumnNames, tradeColumnWidths);
            tradesTable.setGridColor(new Color(192, 192, 192));
            // The mouse listener lets a double click on a trade row act like the chart button.
            tradesTable.addMouseListener(this);
            tradesScroll = UiUtils.wrapScroll(tradesTable);
            // The as-needed scrollbar pairs with the AUTO_RESIZE_OFF switch for
            // narrow windows further down.
            tradesScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            tradesPanel.add(tradesScroll);
        }
        
        if (assetsTable == null) {
            assetsTable = UiUtils.createTable(98, assetColumnNames, assetColumnWidths);
            assetsTable.setGridColor(new Color(192, 192, 192));
            assetsTable.addMouseListener(this);
            assetsScroll = UiUtils.wrapScroll(assetsTable);
            assetsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            portfolioPanel.add(assetsScroll);
        }
        
        if (summaryTable == null) {
            // The summary table gets no mouse listener, so a double click there does nothing.
            summaryTable = UiUtils.createTable(97, summaryColumnNames, summaryColumnWidths);
            summaryTable.setGridColor(new Color(192, 192, 192));
            // The header is removed because this is a two-column
            // label and value list.
            summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            summaryTable.setTableHeader(null);
            summaryScroll = UiUtils.wrapScroll(summaryTable);
            summaryScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            summaryPanel.add(summaryScroll);
        }
        
        if (individualTable == null) {
            individualTable = UiUtils.createTable(96, individualColumnNames, individualColumnWidths);
            individualTable.setGridColor(new Color(192, 192, 192));
            individualTable.addMouseListener(this);
            individualScroll = UiUtils.wrapScroll(individualTable);
            individualScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            individualPanel.add(individualScroll);
        }
        
        if (resultTable == null) {
            resultTable = UiUtils.createTable(94, resultColumnNames, resultColumnWidths);
            resultTable.setGridColor(new Color(192, 192, 192));
            resultTable.addMouseListener(this);
            resultScroll = UiUtils.wrapScroll(resultTable);
            resultPanel.add(resultScroll);
        }
        
        if (resultSummaryTable == null) {
            // Uses the same names and widths as the result table; only its single " Geral" row is
            // ever added, in refreshResults.
            resultSummaryTable = UiUtils.createTable(93, resultColumnNames, resultColumnWidths);
            resultSummaryTable.setGridColor(new Color(192, 192, 192));
            resultSummaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            resultSummaryTable.setTableHeader(null);
            resultSummaryScroll = UiUtils.wrapScroll(resultSummaryTable);
            // The totals
            // table is a fixed strip one row high.
            resultSummaryScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            resultSummaryScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            resultPanel.add(resultSummaryScroll);
        }
        
        if (chartView == null) {
            chartView = new DrawdownChart();
            chartPanel.add(chartView);
        }
        
        // All seven combos are built together behind this one check, so after the first init none
        // of them is null.
        if (resultAssetCombo == null) {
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
            // Selecting the placeholder before registering the listener keeps construction from
            // firing a period event.
            resultPeriodCombo.setSelectedIndex(0);
            resultPeriodCombo.addActionListener(this);
            
            // Starts empty. refreshAssetCombo fills it with the "Ativo" placeholder followed by
            // the asset names.
            resultAssetCombo = new JComboBox();
            resultAssetCombo.setToolTipText("Ativo");
            resultAssetCombo.setFocusable(false);
            resultAssetCombo.setMaximumRowCount(20);
            resultAssetCombo.addActionListener(this);
            
            resultMarketCombo = new JComboBox();
            resultMarketCombo.setToolTipText("Mercado");
            resultMarketCombo.setFocusable(false);
            resultMarketCombo.addItem("Mercado");
            resultMarketCombo.addItem("Ações");
            resultMarketCombo.addItem("Contratos futuros");
            resultMarketCombo.setMaximumRowCount(20);
            resultMarketCombo.setSelectedIndex(0);
            resultMarketCombo.addActionListener(this);
            
            // The filter combos sit in a strip at y 6; the result table starts at y 36, just below
            // them.
            resultPeriodCombo.setBounds(8, 6, 190, 21);
            resultAssetCombo.setBounds(208, 6, 130, 21);
            resultMarketCombo.setBounds(348, 6, 130, 21);
            resultPanel.add(resultPeriodCombo);
            resultPanel.add(resultAssetCombo);
            resultPanel.add(resultMarketCombo);
            
            // Filled by refreshRobots, with "Robô" at index 0 and robot labels after it in the
            // robot table's view order.
            robotCombo = new JComboBox();
            robotCombo.setToolTipText("Robô");
            robotCombo.setFocusable(false);
            robotCombo.setMaximumRowCount(20);
            robotCombo.addActionListener(this);
            
            executionPeriodCombo = new JComboBox();
            executionPeriodCombo.setToolTipText("Período");
            executionPeriodCombo.setFocusable(false);
            executionPeriodCombo.addItem("Período");
            executionPeriodCombo.addItem("Último dia");
            executionPeriodCombo.addItem("Esta semana");
            executionPeriodCombo.addItem("Este mês");
            executionPeriodCombo.addItem("Este ano");
            executionPeriodCombo.addItem("Outro...");
            executionPeriodCombo.setMaximumRowCount(20);
            executionPeriodCombo.setSelectedIndex(0);
            executionPeriodCombo.addActionListener(this);
            
            executionAssetCombo = new JComboBox();
            executionAssetCombo.setToolTipText("Ativo");
            executionAssetCombo.setFocusable(false);
            executionAssetCombo.setMaximumRowCount(20);
            executionAssetCombo.addActionListener(this);
            
            executionMarketCombo = new JComboBox();
            executionMarketCombo.setToolTipText("Mercado");
            executionMarketCombo.setFocusable(false);
            executionMarketCombo.addItem("Mercado");
            executionMarketCombo.addItem("Ações");
            executionMarketCombo.addItem("Contratos futuros");
            executionMarketCombo.setMaximumRowCount(20);
            executionMarketCombo.setSelectedIndex(0);
            executionMarketCombo.addActionListener(this);
            
            robotCombo.setBounds(8, 6, 351, 21);
            executionPeriodCombo.setBounds(369, 6, 190, 21);
            executionAssetCombo.setBounds(569, 6, 130, 21);
            executionMarketCombo.setBounds(709, 6, 130, 21);
            executionPanel.add(robotCombo);
            executionPanel.add(executionPeriodCombo);
            executionPanel.add(executionAssetCombo);
            executionPanel.add(executionMarketCombo);
        }
        
        // Every button is built behind this single check. Share, chart, export and maintenance
        // start hidden, and stateChanged then sets visibility for each tab.
        if (closeButton == null) {
            closeButton = new JButton("Fechar");
            closeButton.addActionListener(this);
            closeButton.setSize(75, 24);
            closeButton.setPreferredSize(closeButton.getSize());
            closeButton.setFont(UiUtils.getFont());
            
            insertButton = new JButton("Inserir");
            insertButton.addActionListener(this);
            insertButton.setSize(75, 24);
            insertButton.setPreferredSize(insertButton.getSize());
            insertButton.setFont(UiUtils.getFont());
            insertButton.setToolTipText("Inserir nova configuração de robô");
            
            copyButton = new JButton("Copiar");
            copyButton.addActionListener(this);
            copyButton.setSize(75, 24);
            copyButton.setPreferredSize(copyButton.getSize());
            copyButton.setFont(UiUtils.getFont());
            copyButton.setToolTipText("Copiar configuração de robô selecionada");
            
            importButton = new JButton("Importar Backtest");
            importButton.addActionListener(this);
            importButton.setSize(120, 24);
            importButton.setPreferredSize(importButton.getSize());
            importButton.setFont(UiUtils.getFont());
            importButton.setToolTipText("Importar configuração de backtest");
            
            editButton = new JButton("Alterar");
            editButton.addActionListener(this);
            editButton.setSize(75, 24);
            editButton.setPreferredSize(editButton.getSize());
            editButton.setFont(UiUtils.getFont());
            editButton.setToolTipText("Alterar configuração de robô selecionada");
            
            removeButton = new JButton("Remover");
            removeButton.addActionListener(this);
            removeButton.setSize(75, 24);
            removeButton.setPreferredSize(removeButton.getSize());
            removeButton.setFont(UiUtils.getFont());
            removeButton.setToolTipText("Remover configuração de robô selecionada");
            
            setupsButton = new JButton("Setups");
            setupsButton.addActionListener(this);
            setupsButton.setSize(75, 24);
            setupsButton.setPreferredSize(setupsButton.getSize());
            setupsButton.setFont(UiUtils.getFont());
            setupsButton.setToolTipText("Configuração de setups");
            
            chartButton = new JButton("Gráfico");
            chartButton.addActionListener(this);
            chartButton.setSize(75, 24);
            chartButton.setPreferredSize(chartButton.getSize());
            chartButton.setFont(UiUtils.getFont());
            chartButton.setVisible(false);
            chartButton.setToolTipText("Visualizar gráfico com resultado do robô para o ativo selecionado");
            
            exportButton = new JButton("Exportar");
            exportButton.addActionListener(this);
            exportButton.setSize(75, 24);
            exportButton.setPreferredSize(exportButton.getSize());
            exportButton.setFont(UiUtils.getFont());
            exportButton.setVisible(false);
            exportButton.setToolTipText("Exportar resultado para arquivo");
            
            maintenanceButton = new JButton("Manutenção");
            maintenanceButton.addActionListener(this);
            maintenanceButton.setSize(95, 24);
            maintenanceButton.setPreferredSize(maintenanceButton.getSize());
            maintenanceButton.setFont(UiUtils.getFont());
            maintenanceButton.setVisible(false);
            maintenanceButton.setToolTipText("Realizar ajustes nas operações do robô");
            
            shareButton = new JButton("Compartilhar");
            shareButton.addActionListener(this);
            shareButton.setSize(90, 24);
            shareButton.setPreferredSize(shareButton.getSize());
            shareButton.setFont(UiUtils.getFont());
            shareButton.setVisible(false);
            shareButton.setToolTipText("Compartilhar robô com outro usuário");
            
            statusLabel = new JLabel();
            // The buttons and status label are added to the frame itself rather than to a tab
            // panel, so they stay below the tabs whichever tab is shown.
            add(shareButton);
            add(importButton);
            add(removeButton);
            add(editButton);
            add(copyButton);
            add(insertButton);
            add(chartButton);
            add(maintenanceButton);
            add(exportButton);
            add(setupsButton);
            add(closeButton);
            add(statusLabel);
        }
        
        // Worked example at the 895 by 510 fallback: mainTabs sits at (14, 14) with size 869 by
        // 450, and executionTabs inside it at (8, 35) with size 849 by 380. The status label is at
        // y 480 and the close button at (807, 475).
        mainTabs.setBounds(14, 14, width - 26, height - 60);
        executionTabs.setBounds(8, 35, width - 46, height - 130);
        statusLabel.setBounds(14, height - 30, 460, 14);
        closeButton.setBounds(width - 88, height - 35, 75, 24);
        setupsButton.setBounds(width - 173, height - 35, 75, 24);
        exportButton.setBounds(width - 258, height - 35, 75, 24);
        // Insert and export share one slot, as do copy and maintenance; edit and chart sit 20
        // pixels apart. stateChanged never shows both buttons of a pair on the same tab.
        insertButton.setBounds(width - 258, height - 35, 75, 24);
        copyButton.setBounds(width - 343, height - 35, 75, 24);
        maintenanceButton.setBounds(width - 363, height - 35, 95, 24);
        editButton.setBounds(width - 428, height - 35, 75, 24);
        chartButton.setBounds(width - 448, height - 35, 75, 24);
        removeButton.setBounds(width - 513, height - 35, 75, 24);
        importButton.setBounds(width - 643, height - 35, 120, 24);
        shareButton.setBounds(width - 743, height - 35, 90, 24);
        // At the fallback size the robot scroll pane is 847 by 409, and the execution scroll panes
        // are 827 by 338.
        robotScroll.setBounds(8, 6, mainTabs.getWidth() - 22, mainTabs.getHeight() - 41);
        tradesScroll.setBounds(8, 6, executionTabs.getWidth() - 22, executionTabs.getHeight() - 42);
        assetsScroll.setBounds(8, 6, executionTabs.getWidth() - 22, executionTabs.getHeight() - 42);
        summaryScroll.setBounds(8, 6, executionTabs.getWidth() - 22, executionTabs.getHeight() - 42);
        individualScroll.setBounds(8, 6, executionTabs.getWidth() - 22, executionTabs.getHeight() - 42);
        resultScroll.setBounds(8, 36, mainTabs.getWidth() - 22, mainTabs.getHeight() - 88);
        // The totals strip sits one pixel above the bottom of the result table. With mainTabs 450
        // high, resultScroll spans y 36 to 398 and the strip starts at y 397 with height 18.
        resultSummaryScroll.setBounds(8, 36 + mainTabs.getHeight() - 89, mainTabs.getWidth() - 22, 18);
        
        // Keep the totals row aligned with the result table, leaving room for its scroll bar
        if (resultScroll != null && resultScroll.getVerticalScrollBar() != null) {
            int targetWidth = resultScroll.getWidth();
            if (resultScroll.getVerticalScrollBar().isVisible()) {
                // The 17 pixels stand for the vertical scroll bar. For example, a result pane 847
                // wide with its bar showing gives a totals strip 830 wide.
                targetWidth -= 17;
            }
            if (resultSummaryScroll.getWidth() != targetWidth) {
                resultSummaryScroll.setSize(targetWidth, 18);
                resultSummaryScroll.repaint();
            }
        }
        
        chartView.setBounds(8, 6, executionTabs.getWidth() - 22, executionTabs.getHeight() - 42);

        // The switch happens at a content width of 930. At the 895 fallback, 865 is below 900, so
        // the trade and asset columns keep their widths and scroll sideways.
        if (width - 30 < 900) {
        	tradesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        	assetsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
        	tradesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        	assetsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        
        // Runs only on the first init. It prepares the DateFilter calendars, then loads the robot
        // table (which also adds the result and execution tabs when robots exist) and the result
        // table under the wait cursor.
        if (firstTime) {
            firstTime = false;
            DateFilter.initCalendars();
            setCursor(waitCursor);
            refreshRobots();
            refreshResults();
        }
        // setVisible runs on every init, so a resize of a hidden window would show it again.
        UiUtils.applyFonts(this);
        setVisible(true);
        repaint();
        setCursor(defaultCursor);
        // The timer and the worker thread are each started only once, because later init calls
        // find the timer already set.
        if (timer == null) {
            UiUtils.applyFonts(this);
            timer = new Timer(1000, this);
            timer.setInitialDelay(0);
            timer.start();
            Thread workerThread = new Thread(this);
            workerThread.start();
        }
    }

    @Override
    public final void run() {
        // This is the worker loop, started once from init. It polls every 500 ms and only does
        // work while the window is visible and refreshPending has been set by a combo, a tab
        // change or a timer tick. The pass itself touches the Swing tables, so the worker hands
        // it to the event thread, where this method runs one pass and returns. Exceptions are
        // swallowed at both levels, so a failing pass never ends the loop.
        while (true) {
            try {
                if (isVisible() && refreshPending) {
                    if (!SwingUtilities.isEventDispatchThread()) {
                        // invokeAndWait blocks the worker until the event-thread pass returns. The
                        // continue then rechecks immediately; since the pass cleared the flag, the
                        // loop normally falls through to the sleep.
                        SwingUtilities.invokeAndWait(this);
                        continue;
                    }
                    // Clearing the flag before the work means a pass that throws is not repeated
                    // until a tick, combo or tab change sets the flag again.
                    refreshPending = false;
                    try {
                        String robotName = null;
                        ArrayList trades = null;
                        ArrayList assetStats = null;
        
                        // With "Último dia" selected, the reference dates are refreshed on every
                        // pass, so the window follows the day as time passes.
                        if (this.executionPeriodCombo.getSelectedIndex() == 1) {
                            DateFilter.initReferenceDates();
                        }
        
                        // Index 0 is the "Robô" placeholder and leaves robotName null. The lookups
                        // below then run with null, and when no group matches, the result falls
                        // back to ItemCache.getSharedGroup.
                        int comboIndex = this.robotCombo.getSelectedIndex();
                        if (comboIndex > 0) {
                            robotName = this.robotCombo.getSelectedItem().toString();
                        }
        
                        this.selectedRobot = ItemCache.findItemByName(robotName);
                        this.selectedResult = ItemCache.getGroupByName(robotName);
                        if (this.selectedResult == null) {
                            this.selectedResult = ItemCache.getSharedGroup();
                        }
        
                        if (this.selectedResult != null) {
                            trades = this.selectedResult.trades;
                            assetStats = this.selectedResult.assetStats;
                            // applyExecutionFilter recalculates by itself, which is why the
                            // rebuild below skips recalculate while executionDirty is still set.
                            if (this.executionDirty) {
                                this.applyExecutionFilter();
                            }
                        }
        
                        // The rebuild is skipped only when robot and result are both present,
                        // nothing is dirty, and the snapshot matches. For example, if kind 7 had
                        // 12 trades and 3 portfolio entries last pass and still has them, with the
                        // stored date not before firstDate, the tables are left untouched.
                        boolean needsRecalc = true;
                        if (this.selectedRobot != null && this.selectedResult != null && !this.executionDirty) {
                            if (this.selectedRobotId == this.selectedRobot.kind && 
                                this.lastTradeTotal == this.selectedResult.tradeCount && 
                                this.lastTradeCount == this.selectedResult.portfolioCount && 
                                this.lastTradeTime != null && this.selectedResult.firstDate != null && 
                                (this.lastTradeTime == null || this.selectedResult.firstDate == null || 
                                 this.lastTradeTime.getTimeInMillis() >= this.selectedResult.firstDate.getTimeInMillis())) {
                                needsRecalc = false;
                            }
                        }
        
                        if (needsRecalc) {
                            if (!this.executionDirty) {
                                this.selectedResult.recalculate();
                            }
        
                            // Selection is restored by view row position, not by trade, so after
                            // new rows arrive the same position may show a different trade.
                            int selectedTradeRow = this.tradesTable.getSelectedRow();
                            // The sorter is removed before the model is cleared and refilled, and
                            // the saved key is handed back to applySort once every row is in.
                            if (this.tradesTable.getRowSorter() != null) {
                                this.tradeSortKey = this.tradesTable.getRowSorter().getSortKeys().get(0);
                                this.tradesTable.setRowSorter(null);
                            }
        
                            DefaultTableModel tradesModel = (DefaultTableModel)this.tradesTable.getModel();
                            tradesModel.setNumRows(0);
        
                            // Only trades accepted by matchesFilter become rows, but the number
                            // column uses the unfiltered list position. For example, the third
                            // trade shows " 0003" even when the first two are filtered out, and
                            // maintenance relies on this to map the row back to the list.
                            if (trades != null && trades.size() > 0) {
                                for (int i = 0; i < trades.size(); i++) {
                                	Trade2 trade = (Trade2)trades.get(i);
                                    if (this.selectedResult.matchesFilter(trade)) {
                                        Vector row = new Vector();
                                        row.add(String.format(" %04d", i + 1));
                                        row.add(formatDate(trade.exitDate));
                                        row.add(formatDate(trade.entryDate));
                                        row.add(String.format(" %s", trade.symbol));
                                        row.add(String.format("%,.4f ", trade.getEntryPrice()));
                                        row.add(String.format("%,.4f ", trade.getExitPrice()));
                                        row.add(String.format("%,.0f ", trade.quantity));
                                        row.add(String.format("%,.2f ", trade.getProfitLoss()));
                                        row.add(String.format("%,.2f ", trade.getProfitPercent()));
                                        row.add(String.format("%,.2f ", trade.getEntryValue()));
                                        row.add(String.format("%,.2f ", trade.getExitValue()));
                                        row.add(String.format(" %s", trade.getSideDescription()));
                                        row.add(String.format(" %s", trade.getExitReasonDescription()));
                                        row.add(String.format("%,.2f ", trade.cost));
                                        row.add(String.format("%d ", trade.getBarCount()));
                                        row.add(String.format("%,.2f ", trade.maxDrawdown));
                                        row.add(String.format("%,.2f ", trade.maxDrawdownPercent));
                                        row.add(String.format("%,.2f ", trade.balance));
                                        tradesModel.addRow(row);
                                    }
                                }
                            }
        
                            UiUtils.applySort(this.tradesTable, this.tradeSortKey);
                            if (selectedTradeRow >= 0 && selectedTradeRow < this.tradesTable.getRowCount()) {
                                this.tradesTable.setRowSelectionInterval(selectedTradeRow, selectedTradeRow);
                            }
        
                            // The summary table has no sorter, so only its selected row is carried
                            // over the rebuild.
                            int selectedSummaryRow = this.summaryTable.getSelectedRow();
                            DefaultTableModel summaryModel = (DefaultTableModel)this.summaryTable.getModel();
                            summaryModel.setNumRows(0);
        
                            // Labels and values are parallel arrays of 27 entries each, paired by
                            // index in the loop below; an entry must be added or removed in both.
                            String[] labels = new String[] {
                                " Total de trades executados", 
                                " Total de trades com lucro (positivos)", 
                                " Total de trades com prejuízo (negativos)", 
                                " Capital inicial", 
                                " Capital final (saldo)", 
                                " Resultado", 
                                " Variação (%)", 
                                " Total de lucro nos trades", 
                                " Total de prejuízo nos trades", 
                                " Total de despesa", 
                                " Max Drawdown", 
                                " Max Drawdown (%)", 
                                " Trade com maior lucro", 
                                " Trade com maior prejuízo", 
                                " Lucro médio por trade", 
                                " Prejuízo médio por trade", 
                                " Trade mais longo (nº candles/barras)", 
                                " Trade mais curto (nº candles/barras)", 
                                " Trade médio (nº candles/barras)", 
                                " Taxa de acerto (%)", 
                                " Taxa de erro (%)", 
                                " Payoff", 
                                " Profit factor", 
                                " Expectativa matemática", 
                                " Expectativa matemática da lucratividade", 
                                " Maior sequência de trades com lucro", 
                                " Maior sequência de trades com prejuízo"
                            };
        
                            // With no trades, "Capital final" shows the initial capital and
                            // "Resultado" shows 0.00. For example, an initial 10,000.00 gives a
                            // final 10,000.00 rather than whatever equity holds.
                            String[] values = new String[] {
                                String.format("%,d ", this.selectedResult.tradeCount), 
                                String.format("%,d ", this.selectedResult.winCount), 
                                String.format("%,d ", this.selectedResult.lossCount), 
                                String.format("%,.2f ", this.selectedResult.initialCapital), 
                                String.format("%,.2f ", this.selectedResult.tradeCount > 0 ? this.selectedResult.equity : this.selectedResult.initialCapital), 
                                String.format("%,.2f ", this.selectedResult.tradeCount > 0 ? this.selectedResult.equity - this.selectedResult.initialCapital : 0.0), 
                                String.format("%,.2f ", this.selectedResult.getReturnPercent()), 
                                String.format("%,.2f ", this.selectedResult.totalGains), 
                                String.format("%,.2f ", this.selectedResult.totalLosses), 
                                String.format("%,.2f ", this.selectedResult.totalCost), 
                                String.format("%,.2f ", this.selectedResult.maxDrawdown), 
                                String.format("%,.2f ", this.selectedResult.maxDrawdownPercent), 
                                String.format("%,.2f ", this.selectedResult.maxGain), 
                                String.format("%,.2f ", this.selectedResult.maxLoss), 
                                String.format("%,.2f ", this.selectedResult.averageGain), 
                                String.format("%,.2f ", this.selectedResult.averageLoss), 
                                String.format("%,d ", this.selectedResult.maxDuration), 
                                String.format("%,d ", this.selectedResult.minDuration), 
                                String.format("%,d ", this.selectedResult.averageDuration), 
                                String.format("%,.2f ", this.selectedResult.winRate), 
                                String.format("%,.2f ", this.selectedResult.lossRate), 
                                String.format("%,.2f ", this.selectedResult.payoffRatio), 
                                String.format("%,.2f ", this.selectedResult.profitFactor), 
                                String.format("%,.2f ", this.selectedResult.expectancy), 
                                String.format("%,.2f ", this.selectedResult.expectancyRatio), 
                                String.format("%,d ", this.selectedResult.maxConsecutiveWins), 
                                String.format("%,d ", this.selectedResult.maxConsecutiveLosses)
                            };
        
                            for (int i = 0; i < labels.length; i++) {
                                Vector row = new Vector();
                                row.add(labels[i]);
                                row.add(values[i]);
                                summaryModel.addRow(row);
                            }
        
                            if (selectedSummaryRow >= 0 && selectedSummaryRow < this.summaryTable.getRowCount()) {
                                this.summaryTable.setRowSelectionInterval(selectedSummaryRow, selectedSummaryRow);
                            }
        
                            int selectedIndividualRow = this.individualTable.getSelectedRow();
                            if (this.individualTable.getRowSorter() != null) {
                                this.individualSortKey = this.individualTable.getRowSorter().getSortKeys().get(0);
                                this.individualTable.setRowSorter(null);
                            }
        
                            DefaultTableModel individualModel = (DefaultTableModel)this.individualTable.getModel();
                            individualModel.setNumRows(0);
        
                            // The fifth sub-tab exists only while there are asset statistics. It
                            // is added at index 4 when rows exist and removed when the list is
                            // empty or null, so the tab count is either 4 or 5.
                            if (assetStats != null && assetStats.size() > 0) {
                                for (int i = 0; i < assetStats.size(); i++) {
                                	Summary summary = (Summary)assetStats.get(i);
                                    Vector row = new Vector();
                                    row.add(String.format(" %s", summary.label));
                                    row.add(String.format("%,d ", summary.sampleCount));
                                    row.add(String.format("%,d ", summary.hitCount));
                                    row.add(String.format("%,.2f ", summary.getPercent()));
                                    row.add(String.format("%,.2f ", summary.getRange()));
                                    row.add(String.format("%,.2f ", summary.getChangePercent()));
                                    individualModel.addRow(row);
                                }
        
                                if (this.executionTabs.getTabCount() != 5) {
                                    this.executionTabs.addTab("Desempenho individual", this.individualPanel);
                                }
                            } else if (this.executionTabs.getTabCount() == 5) {
                                this.executionTabs.removeTabAt(4);
                            }
        
                            UiUtils.applySort(this.individualTable, this.individualSortKey);
                            if (selectedIndividualRow >= 0 && selectedIndividualRow < this.individualTable.getRowCount()) {
                                this.individualTable.setRowSelectionInterval(selectedIndividualRow, selectedIndividualRow);
                            }
        
                            // The chart tab draws the same statistics object that the tables were
                            // built from.
                            this.chartView.series = this.selectedResult;
                            this.chartView.repaint();
                        }
        
                        // Runs whether or not a rebuild happened, so the portfolio status text is
                        // refreshed on every pass while that sub-tab is selected.
                        if (this.executionTabs.getSelectedIndex() == 1) {
                            this.statusLabel.setText(this.selectedResult.portfolioText);
                        }
        
                        if (this.selectedRobot != null) {
                            // Stored after the comparison above, so the next pass compares against
                            // this robot.
                            this.selectedRobotId = this.selectedRobot.kind;
                        }
        
                        if (this.selectedResult != null) {
                            // The counts compared at the start of the pass are replaced here. The
                            // execution asset combo is refilled only when the trade or portfolio
                            // count changed.
                            this.lastTradeTime = this.selectedResult.firstDate;
                            int tradeCount = this.selectedResult.tradeCount;
                            int portfolioCount = this.selectedResult.portfolioCount;
                            if (this.lastTradeTotal != tradeCount || this.lastTradeCount != portfolioCount) {
                                this.lastTradeTotal = tradeCount;
                                this.lastTradeCount = portfolioCount;
                                this.refreshExecutionAssetCombo();
                            }
                        }
        
                        this.updateStatus();
                        // executionDirty is cleared only at the end of a pass that completes, so
                        // after an exception the next pass filters again.
                        this.executionDirty = false;
                    } catch (Exception exception) {
                    }
                }
                // On the event thread the method returns after its single pass, so that thread
                // never reaches the 500 ms sleep.
                if (SwingUtilities.isEventDispatchThread())
                    return;
                Thread.sleep(500);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Queues a RefreshTask on the event thread and returns immediately, so any thread may call it.
     */
    final void refresh() {
        SwingUtilities.invokeLater(new RefreshTask(this));
    }

    /**
     * Called on every timer tick, and the work depends on the selected main tab. The updating flag
     * makes a nested call return without doing anything.
     */
    final void update() {
        if (updating) {
            return;
        }
        try {
            updating = true;
            // On the configuration tab only the execution text in column 1 of existing rows is
            // rewritten. Adding or removing rows is left to refreshRobots.
            if (mainTabs.getSelectedIndex() == 0) {
                Hashtable hashtable;
                if ((hashtable = ItemCache.getItems()) != null && hashtable.size() > 0) {
                    for (int i = 0; i < robotTable.getRowCount(); i++) {
						RobotConfig strategySettings;
						// Each row is matched to its robot through the hidden kind in column 3, so
						// the current sort order does not matter; rows whose kind is no longer
						// cached are skipped.
						if ((strategySettings = (RobotConfig) hashtable.get(Integer.parseInt(robotTable.getValueAt(i, 3).toString().trim()))) != null) {
                            String executionText = "";
                            TradeSummary tradeSummary;
                            if ((tradeSummary = ItemCache.getTally(strategySettings.kind)) != null) {
                                executionText = tradeSummary.label;
                            }
                            if (executionText == null || executionText.length() == 0) {
                                executionText = "";
                            }
                            robotTable.setValueAt(String.format(" %s", executionText), i, 1);
                        }
                    }
                }
            } else if (mainTabs.getSelectedIndex() == 1) {
                // While the result tab is open, the whole result table and its totals strip are
                // rebuilt once per second.
                refreshResults();
            } else if (mainTabs.getSelectedIndex() == 2) {
				// On the execution tab, the portfolio table is rebuilt on every tick, and then
				// refreshPending asks the worker for a run pass that covers the trades, summary
				// and individual tables.
				try {
					String robotName = null;
					if (this.executionPeriodCombo.getSelectedIndex() == 1) {
						DateFilter.initReferenceDates();
					}
					int comboIndex;
					if ((comboIndex = this.robotCombo.getSelectedIndex()) > 0) {
						robotName = this.robotCombo.getSelectedItem().toString();
					}
					this.selectedResult = ItemCache.getGroupByName(robotName);
					if (this.selectedResult == null) {
						this.selectedResult = ItemCache.getSharedGroup();
					}
					ArrayList assets = null;
					if (this.selectedResult != null) {
						assets = this.selectedResult.assets;
						if (this.executionDirty) {
							this.applyExecutionFilter();
						}
					}
					int selectedAssetRow = this.assetsTable.getSelectedRow();
					if (this.assetsTable.getRowSorter() != null) {
						this.assetSortKey = (RowSorter.SortKey) this.assetsTable.getRowSorter().getSortKeys().get(0);
						this.assetsTable.setRowSorter(null);
					}
					DefaultTableModel defaultTableModel = (DefaultTableModel) this.assetsTable.getModel();
					defaultTableModel.setNumRows(0);
					if (assets != null && assets.size() > 0) {
						for (int i = 0; i < assets.size(); i++) {
							Trade2 trade = (Trade2) assets.get(i);
							if (this.selectedResult.matchesFilter(trade)) {
								Vector row;
								(row = new Vector()).add(String.format(" %02d", i + 1));
								row.add(formatDate(trade.exitDate));
								row.add(formatDate(trade.entryDate));
								row.add(String.format(" %s", trade.symbol));
								row.add(String.format("%,.4f ", trade.getEntryPrice()));
								row.add(String.format("%,.4f ", trade.getExitPrice()));
								row.add(String.format("%,.0f ", trade.quantity));
								row.add(String.format("%,.2f ", trade.getProfitLoss()));
								row.add(String.format("%,.2f ", trade.getProfitPercent()));
								row.add(String.format("%,.2f ", trade.getEntryValue()));
								row.add(String.format("%,.2f ", trade.getExitValue()));
								row.add(String.format(" %s", trade.getSideDescription()));
								row.add(String.format("%,.2f ", trade.cost));
								row.add(String.format("%d ", trade.getBarCount()));
								defaultTableModel.addRow(row);
							}
						}
					}
					UiUtils.applySort(this.assetsTable, this.assetSortKey);
					if (selectedAssetRow >= 0 && selectedAssetRow < this.assetsTable.getRowCount()) {
						this.assetsTable.setRowSelectionInterval(selectedAssetRow, selectedAssetRow);
					}
					this.updateStatus();
					this.executionDirty = false;
				} catch (Exception exception) {
				}
				// Set after the inner catch, so the run pass is requested even when the portfolio
				// rebuild fails.
				refreshPending = true;
			}   
        }  
		catch (Exception exception) {  
        }  
        finally {  
            updating = false;  
        }  
    }  
    
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Escape is delivered with the root pane as source, so Escape and the close button both
        // just hide the window; the timer and worker keep running.
        if (event.getSource().equals(this.closeButton) || event.getSource().equals(getRootPane())) {
            setVisible(false);
            return;
        } 
        if (event.getSource().equals(this.exportButton)) {
            boolean exported = false;
            if (exportFileChooser == null) {
                exportFileChooser = new ExportFileChooser2(this);
                FileNameExtensionFilter csvFilter = new FileNameExtensionFilter("Arquivo CSV (*.csv)", new String[] { "csv" });
                FileNameExtensionFilter textFilter = new FileNameExtensionFilter("Arquivo Texto (*.txt)", new String[] { "txt" });
                exportFileChooser.setMultiSelectionEnabled(false);
                exportFileChooser.setDialogTitle("Exportar para arquivo");
                exportFileChooser.addChoosableFileFilter(csvFilter);
                exportFileChooser.addChoosableFileFilter(textFilter);
                exportFileChooser.setFileFilter(csvFilter);
            } 
            // The suggested file name is reset to "Robo.csv" on every export, while the chosen
            // filter is kept between uses.
            exportFileChooser.setSelectedFile(new File("Robo.csv"));
            // Cancelling skips the export and shows no message.
            if (exportFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                try {
                    JTable table = null;
                    QuoteTable totalsTable = null;
                    // The result tab exports the result table followed by its totals strip. On the
                    // execution tab, sub-tabs 0 and 2 both export the trade table, and 1, 3 and 4
                    // export the portfolio, summary and individual tables. On the configuration
                    // tab the export button is hidden.
                    if (this.mainTabs.getSelectedIndex() == 1) {
                        table = this.resultTable;
                        totalsTable = this.resultSummaryTable;
                    } else if (this.mainTabs.getSelectedIndex() == 2) {
                        if (this.executionTabs.getSelectedIndex() == 0) {
                            table = this.tradesTable;
                        } else if (this.executionTabs.getSelectedIndex() == 1) {
                            table = this.assetsTable;
                        } else if (this.executionTabs.getSelectedIndex() == 2) {
                            table = this.tradesTable;
                        } else if (this.executionTabs.getSelectedIndex() == 3) {
                            table = this.summaryTable;
                        } else if (this.executionTabs.getSelectedIndex() == 4) {
                            table = this.individualTable;
                        } 
                    } 
                    if (table != null) {
                        File file = exportFileChooser.getSelectedFile();
                        exported = AppController.exportTable(file, table, true);
                        // For the result tab, exported is replaced by the outcome of the totals
                        // export into the same file, and the message below reports that second
                        // call.
                        if (totalsTable != null) {
                            file = exportFileChooser.getSelectedFile();
                            exported = AppController.exportScalableTable(file, totalsTable, true);
                        } 
                    } 
                } catch (Exception exception) {
                    // Any exception during export ends with a failure message and skips the
                    // success check below.
                    if (this.mainTabs.getSelectedIndex() == 1) {
                        UiUtils.showWarning(this, "Falha ao exportar resultado dos robôs para arquivo.");
                    } else if (this.mainTabs.getSelectedIndex() == 2) {
                        UiUtils.showWarning(this, "Falha ao exportar execução do robô para arquivo.");
                    }
                    return;
                }
                if (exported) {
                    if (this.mainTabs.getSelectedIndex() == 1) {
                        UiUtils.showWarning(this, "Resultado dos robôs exportado com sucesso.");
                    } else if (this.mainTabs.getSelectedIndex() == 2) {
                        UiUtils.showWarning(this, "Execução do robô exportada com sucesso.");
                    } 
                } else if (this.mainTabs.getSelectedIndex() == 1) {
                    UiUtils.showWarning(this, "Falha ao exportar resultado dos robôs para arquivo.");
                } else if (this.mainTabs.getSelectedIndex() == 2) {
                    UiUtils.showWarning(this, "Falha ao exportar execução do robô para arquivo.");
                } 
            }
            return;
        }   
        if (event.getSource().equals(this.insertButton)) {
            // A null configuration opens the editor for a new robot. The two asset flags come from
            // the controller, and the final false marks this as not an import.
            RobotEditorDialog editor = new RobotEditorDialog(this, null, this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets(), false);
            editor.setVisible(true);
            // confirmed is read once setVisible returns. Cancelling saves nothing, and a
            // successful save reloads the robot table.
            if (editor.confirmed) {
                if (this.robotStore.saveRboConfig(editor.robot)) {
                    refreshRobots();
                } else {
                    UiUtils.showWarning(this, "Falha ao inserir configuração de robô.");
                } 
            }
            return;
        }   
        if (event.getSource().equals(this.copyButton)) {
            int i;
            if ((i = this.robotTable.getSelectedRow()) < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de robô.");
                this.robotTable.requestFocus();
                return;
            } 
            // The hidden column 3 gives the kind, which is parsed and boxed as the ItemCache key;
            // the editor receives the result of copy.
            RobotConfig settings = ItemCache.getItem(Integer.valueOf(Integer.parseInt(this.robotTable.getValueAt(i, 3).toString().trim()))).copy();
            // Label, kind, note and enabled flag are reset, so the editor opens with kind -1 and a
            // disabled state.
            settings.label = "";
            settings.kind = -1;
            settings.note = "";
            settings.enabledFlag = false;
            RobotEditorDialog editor = new RobotEditorDialog(this, settings, this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets(), false);
            editor.setVisible(true);
            if (editor.confirmed) {
                if (this.robotStore.saveRboConfig(editor.robot)) {
                    refreshRobots();
                } else {
                    UiUtils.showWarning(this, "Falha ao copiar configuração de robô.");
                } 
            }
            return;
        }   
        if (event.getSource().equals(this.editButton)) {
            int i;
            if ((i = this.robotTable.getSelectedRow()) < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de robô.");
                this.robotTable.requestFocus();
                return;
            } 
            RobotConfig settings = ItemCache.getItem(Integer.valueOf(Integer.parseInt(this.robotTable.getValueAt(i, 3).toString().trim()))).copy();
            RobotEditorDialog editor = new RobotEditorDialog(this, settings, this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets(), false);
            editor.setVisible(true);
            if (editor.confirmed) {
                if (this.robotStore.saveRboConfig(editor.robot)) {
                    refreshRobots();
                } else {
                    UiUtils.showWarning(this, "Falha ao alterar configuração de robô.");
                } 
            }
            return;
        }   
        if (event.getSource().equals(this.removeButton)) {
            int i;
            if ((i = this.robotTable.getSelectedRow()) < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de robô.");
                this.robotTable.requestFocus();
                return;
            } 
            String[] options = { "Não", "Sim", "Tudo" };
            // The returned value is an index into
            // options, or -1 when the dialog is closed; like "Não", that removes nothing because
            // only values above 0 act.
            int choice = JOptionPane.showOptionDialog(this, "Confirma a remoção do robô selecionado e seu histórico de execução ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            requestFocus();
            // Only choices above 0 act. "Sim" passes the selected row's kind, while "Tudo" leaves
            // robotId at -1 and passes that instead.
            if (choice > 0) {
                int robotId = -1;
                if (choice == 1)
                    robotId = Integer.parseInt(this.robotTable.getValueAt(i, 3).toString().trim()); 
                if (this.robotStore.deleteRboConfig(robotId)) {
                    refreshRobots();
                } else {
                    UiUtils.showWarning(this, "Falha ao remover configuração de robô.");
                } 
            } 
            return;
        }   
        if (event.getSource().equals(this.setupsButton)) {
            // The setup dialog is created once and then reused, with setup called before each
            // later showing.
            if (this.setupDialog == null) {
                this.setupDialog = new SetupManagerDialog(this);
            } else {
                this.setupDialog.setup();
            } 
            this.setupDialog.setVisible(true);
            requestFocus();
            // When the dialog reports a change, the controller reloads setups once the dialog has
            // closed.
            if (this.setupDialog.modified) {
                this.controller.reloadSetups();
            }
            return;
        }   
        if (event.getSource().equals(this.importButton)) {
            if (this.importDialog == null) {
                this.importDialog = new ImportBacktestDialog(this);
            } else {
                this.importDialog.setup();
            } 
            this.importDialog.setVisible(true);
            requestFocus();
            RobotConfig settings;
            if (this.importDialog.confirmed) {
                // A missing source combo counts as index 0, which copies the registry entry; any
                // other index copies an example.
                int source = 0;
                if (this.importDialog.sourceCombo != null)
                    source = this.importDialog.sourceCombo.getSelectedIndex(); 
                if (source == 0) {
					settings = ItemCache.copyItem(IndicatorRegistry.get(this.importDialog.selectedName));
                } else {
                    settings = ItemCache.copyItem(ExamplesDialog.loadExample(this.importDialog.selectedName));
                    // Example imports get their label prefixed, so a label "Cruzamento" becomes
                    // "Exemplo: Cruzamento".
                    settings.label = String.format("Exemplo: %s", settings.label);
                    ExamplesDialog.resetSelection();
                    if (ExamplesDialog.hasChanges())
                        this.controller.reloadSetups();
                }  
                // The editor receives true as its last argument, unlike insert, copy and edit; the
                // save and refresh that follow work the same way.
                RobotEditorDialog editor = new RobotEditorDialog(this, settings, this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets(), true);
                editor.setVisible(true);
                if (editor.confirmed) {
                    if (this.robotStore.saveRboConfig(editor.robot)) {
                        refreshRobots();
                    } else {
                        UiUtils.showWarning(this, "Falha ao importar configuração de backtest.");
                    }
                } 
            }  
            return;
        }   
        if (event.getSource().equals(this.shareButton)) {
            int i;
            if ((i = this.robotTable.getSelectedRow()) < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de robô.");
                this.robotTable.requestFocus();
                return;
            }          
			RobotConfig strategySettings;
			if((strategySettings = ItemCache.getItem(Integer.valueOf(Integer.parseInt(this.robotTable.getValueAt(i, 3).toString().trim())))) != null) {
                // Configurations that ItemCache.passesFilter rejects stop here with a warning and
                // never open the share dialog.
                if (!ItemCache.passesFilter(strategySettings)) {
                    UiUtils.showWarning(this, "Não é possível compartilhar esta configuração de robô.");
                    this.robotTable.requestFocus();
                    return;
                } 
                ShareDialog shareDialog = new ShareDialog(this, 2);
                shareDialog.setVisible(true);
                if (shareDialog.confirmado) {
                    ShareDialog.getAba();
                    this.controller.shareConfig(20, shareDialog.usuario, strategySettings);
                    // The notification is posted with invokeLater, so it runs after this handler
                    // returns.
                    SwingUtilities.invokeLater(new ShareNotifyTask(this, this));
                } 
            } 
            return;
        } 
		if (event.getSource().equals(this.chartButton)) {
			String symbol = null;
			// The symbol comes from the robot's single tag when it has exactly one. Otherwise it
			// comes from the selected row: column 3 on sub-tabs 0 and 1, column 0 on sub-tab 4. On
			// sub-tabs 2 and 3 with several tags, the symbol stays null.
			if (this.selectedRobot != null && this.selectedRobot.tags != null && this.selectedRobot.tags.size() == 1) {
				symbol = ((String) this.selectedRobot.tags.get(0));
			} else if (this.executionTabs.getSelectedIndex() == 0) {
				int i;
				if ((i = this.tradesTable.getSelectedRow()) < 0) {
					UiUtils.showWarning(this, "É necessário selecionar um trade.");
					this.tradesTable.requestFocus();
					return;
				}
				symbol = this.tradesTable.getValueAt(i, 3).toString().trim();
			} else if (this.executionTabs.getSelectedIndex() == 1) {
				int i;
				if ((i = this.assetsTable.getSelectedRow()) < 0) {
					UiUtils.showWarning(this, "É necessário selecionar um ativo.");
					this.assetsTable.requestFocus();
					return;
				}
				symbol = this.assetsTable.getValueAt(i, 3).toString().trim();
			} else if (this.executionTabs.getSelectedIndex() == 4) {
				int i;
				if ((i = this.individualTable.getSelectedRow()) < 0) {
					UiUtils.showWarning(this, "É necessário selecionar um ativo.");
					this.individualTable.requestFocus();
					return;
				}
				symbol = this.individualTable.getValueAt(i, 0).toString().trim();
			}
			// Any exception while building or opening the chart, including one caused by a missing
			// robot, ends in the "Falha ao abrir o gráfico." warning.
			try {
				int customValue = 0;
				TimeFrame timeFrame = TimeFrame.Diario;
				SeriesConfig seriesConfig = null;
				if (this.selectedRobot != null) {
					ChartSpec chartSpec = new ChartSpec();
					IndicatorConfig exitConfig = DataStore.findCategory(this.selectedRobot.exitSetup);
					IndicatorConfig shortExitConfig = DataStore.findCategory(this.selectedRobot.shortExitSetup);
					IndicatorConfig entryConfig = DataStore.findCategory(this.selectedRobot.entrySetup);
					IndicatorConfig shortEntryConfig = DataStore.findCategory(this.selectedRobot.shortEntrySetup);
					// Rules are added in the order entry, exit, short entry, short exit. The first entry rule
					// supplies the default timeframe and custom value; only a nonzero periodIndex below
					// changes them.
					if (entryConfig != null && entryConfig.entries != null) {
						ArrayList entries = entryConfig.entries;
						for (int i = 0; i < entries.size(); i++) {
							chartSpec.addEntry((Rule) entries.get(i));
						}
						if (entries.size() > 0) {
							timeFrame = ((Rule) entries.get(0)).periodicity;
							customValue = ((Rule) entries.get(0)).customValue;
						}
					}
					if (exitConfig != null && exitConfig.entries != null) {
						ArrayList entries = exitConfig.entries;
						for (int i = 0; i < entries.size(); i++) {
							chartSpec.addEntry((Rule) entries.get(i));
						}
					}
					if (shortEntryConfig != null && shortEntryConfig.entries != null) {
						ArrayList entries = shortEntryConfig.entries;
						for (int i = 0; i < entries.size(); i++) {
							chartSpec.addEntry((Rule) entries.get(i));
						}
					}
					if (shortExitConfig != null && shortExitConfig.entries != null) {
						ArrayList entries = shortExitConfig.entries;
						for (int i = 0; i < entries.size(); i++) {
							chartSpec.addEntry((Rule) entries.get(i));
						}
					}
					chartSpec.setName(symbol);
					seriesConfig = DataStore.buildDisplayData(chartSpec, ItemCache.isAllowed(this.selectedRobot));
				}
				// Without a robot, the series configuration is built from the controller toolbar's
				// current settings text.
				if (seriesConfig == null) {
					seriesConfig = new SeriesConfig(this.controller.toolbar.settings.toString());
				}
				if (seriesConfig == null) {
					return;
				}
				// The legend annotation is wrapped in the retracement object, and its toString
				// replaces the description that was read when the wrapper was built.
				FibonacciRetracement fibonacciRetracement = new FibonacciRetracement(seriesConfig.description);
				Annotation legend;
				(legend = new Annotation()).setType(4);
				legend.mode = 1;
				legend.fillColor = ThemePalette.greenLight;
				legend.altColor = ThemePalette.redLight;
				legend.label = this.selectedRobot.label;
				legend.refKey = this.selectedRobot.label;
				legend.showLabels = true;
				legend.showBorder = true;
				ArrayList<Annotation> legends = new ArrayList<>();
				legends.add(legend);
				fibonacciRetracement.setTags(legends);
				// A nonzero periodIndex overrides the timeframe taken from the first entry rule. periodIndex is
				// one-based here, so periodIndex 1 maps to frequency index 0. periodCount then replaces the
				// custom value.
				if (this.selectedRobot.periodIndex != 0) {
					timeFrame = SeriesConfig.frequencyFromIndex(this.selectedRobot.periodIndex - 1);
					customValue = this.selectedRobot.periodCount;
				}
				// The chart receives the chosen symbol, the timeframe converted to its frequency
				// index, and customValue as the sub-period.
				seriesConfig.name = symbol;
				seriesConfig.description = fibonacciRetracement.toString();
				seriesConfig.period = SeriesConfig.indexOfFrequency(timeFrame);
				seriesConfig.subPeriod = customValue;
				ArrayList tradeList = this.selectedResult.trades;
				ArrayList assetList = this.selectedResult.assets;
				// Every trade and portfolio entry has its position reset before the statistics are
				// handed to the chart.
				if (tradeList != null && tradeList.size() > 0) {
					for (int i = 0; i < tradeList.size(); i++) {
						((Trade2) tradeList.get(i)).resetPos();
					}
				}
				if (assetList != null && assetList.size() > 0) {
					for (int i = 0; i < assetList.size(); i++) {
						((Trade2) assetList.get(i)).resetPos();
					}
				}
				// setSettings must come first, because the symbol check below reads the entry and
				// exit setups from statistics.settings.
				this.selectedResult.setSettings(this.selectedRobot);
				TradeStatistics statistics = this.selectedResult;
				// flagged (same symbol) becomes true only when both the entry and exit setup categories exist, both
				// are periodic, neither has a mismatch, and their first symbols are equal. In that
				// case the shared symbol goes into the statistics. If it parses as a PriceSeries,
				// its box size is stored in pendingCount, truncated to int. When neither category is periodic,
				// flagged stays false.
				statistics.flagged = false;
				boolean symbolsMatch = true;
				IndicatorConfig entryCategory = DataStore.findCategory(statistics.settings.entrySetup);
				IndicatorConfig exitCategory = DataStore.findCategory(statistics.settings.exitSetup);
				if (entryCategory != null && exitCategory != null) {
					boolean entryPeriodic = entryCategory.hasData();
					boolean exitPeriodic = exitCategory.hasData();
					if (entryPeriodic || exitPeriodic) {
						if (entryPeriodic == exitPeriodic) {
							boolean entryMismatch = entryCategory.hasMismatch();
							boolean exitMismatch = exitCategory.hasMismatch();
							if (!entryMismatch && !exitMismatch) {
								String entrySymbol = entryCategory.firstSymbol();
								String exitSymbol = exitCategory.firstSymbol();
								if (entrySymbol != null && exitSymbol != null && entrySymbol.equals(exitSymbol)) {
									statistics.flagged = true;
									statistics.note = entrySymbol;
									PriceSeries priceSeries;
									if ((priceSeries = (PriceSeries) MovingAverages.createSeries(statistics.note)) != null) {
										statistics.pendingCount = (int) priceSeries.boxSize;
									}
								} else {
									symbolsMatch = false;
								}
							} else {
								symbolsMatch = false;
							}
						} else {
							symbolsMatch = false;
						}
					}
				}
				// The short-side categories are examined only after the entry and exit categories
				// agreed on a symbol.
				if (statistics.flagged) {
					IndicatorConfig shortEntryCategory = DataStore.findCategory(statistics.settings.shortEntrySetup);
					IndicatorConfig shortExitCategory = DataStore.findCategory(statistics.settings.shortExitSetup);
					if (shortEntryCategory != null && shortExitCategory != null) {
						boolean shortEntryMismatch = shortEntryCategory.hasMismatch();
						boolean shortExitMismatch = shortExitCategory.hasMismatch();
						if (!shortEntryMismatch && !shortExitMismatch) {
							String shortEntrySymbol = shortEntryCategory.firstSymbol();
							String shortExitSymbol = shortExitCategory.firstSymbol();
							if (shortEntrySymbol == null || !shortEntrySymbol.equals(statistics.note)) {
								symbolsMatch = false;
							}
							if (shortExitSymbol == null || !shortExitSymbol.equals(statistics.note)) {
								symbolsMatch = false;
							}
						} else {
							symbolsMatch = false;
						}
					}
				}
				// The chart receives the same TradeStatistics object the tables use, not a copy
				// made here.
				this.controller.openChart(seriesConfig, null, null, this.selectedResult);
			} catch (Exception exception) {
				UiUtils.showWarning(this, "Falha ao abrir o gráfico.");
			}  
			return;
		}
        if (event.getSource().equals(this.maintenanceButton)) {
            // Without a selected result the button does nothing. It is shown only on sub-tabs 0
            // and 1.
            if (this.selectedResult != null) {
                int i = -1;
                Trade2 trade = null;
                boolean portfolio = false;
                ArrayList list = null;
                if (this.executionTabs.getSelectedIndex() == 0) {
                    if (this.tradesTable.getSelectedRow() < 0) {
                        UiUtils.showWarning(this, "É necessário selecionar um trade.");
                        return;
                    } 
                    // Column 0 holds the one-based unfiltered list position, so subtracting 1
                    // gives the index. For example, " 0005" maps to trades.get(4) even after
                    // filtering and sorting.
                    i = Integer.parseInt(this.tradesTable.getValueAt(this.tradesTable.getSelectedRow(), 0).toString().trim()) - 1;
                    list = this.selectedResult.trades;
                    portfolio = false;
                } else if (this.executionTabs.getSelectedIndex() == 1) {
                    // On the portfolio tab no selection is needed: the dialog then opens with a
                    // null trade, index -1 and portfolio true.
                    if (this.assetsTable.getSelectedRow() >= 0) {
                        i = Integer.parseInt(this.assetsTable.getValueAt(this.assetsTable.getSelectedRow(), 0).toString().trim()) - 1;
                        list = this.selectedResult.assets;
                    } 
                    portfolio = true;
                } 
                // An index outside the list leaves trade null instead of throwing.
                if (list != null && list.size() > 0 && i >= 0 && i < list.size()) {
                    trade = (Trade2) list.get(i);
                } 
                Asset asset = null;
                RobotConfig settings;
                // An asset is looked up only when the robot has exactly one tag; otherwise the
                // dialog gets null.
                if ((settings = this.selectedResult.settings) != null && settings.tags != null && settings.tags.size() == 1) {
                    asset = AssetCatalog.getItem((String) settings.tags.get(0));
                } 
                TradeMaintenanceDialog tradeMaintenanceDialog = new TradeMaintenanceDialog(this, trade, asset, portfolio);
                tradeMaintenanceDialog.setVisible(true);
                if (tradeMaintenanceDialog.confirmed) {
                    String message = null;
                    String[] options = { "Não", "Sim" };
                    // Actions 0 to 5 each get their own confirmation text. Any other action leaves
                    // message null, so nothing is asked and nothing is sent.
                    if (tradeMaintenanceDialog.action == 0) {
                        message = "Confirma a remoção do trade selecionado ?";
                    } else if (tradeMaintenanceDialog.action == 1) {
                        message = "Confirma a remoção de todos os trades ?";
                    } else if (tradeMaintenanceDialog.action == 2) {
                        message = "Confirma o ajuste/alteração da posição ?";
                    } else if (tradeMaintenanceDialog.action == 3) {
                        message = "Confirma a inversão da posição ?";
                    } else if (tradeMaintenanceDialog.action == 4) {
                        message = "Confirma o encerramento da posição ?";
                    } else if (tradeMaintenanceDialog.action == 5) {
                        message = "Confirma a abertura da posição ?";
                    } 
                    if (message != null) {
                        int choice = JOptionPane.showOptionDialog(this, message, "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                        requestFocus();
                        // Only "Sim" (index 1) proceeds, and adjustRbo is called only when a robot
                        // is selected. Without one, the failure message is shown.
                        if (choice == 1) {
                            if (this.selectedRobot != null && this.robotStore.adjustRbo(this.selectedRobot.kind, tradeMaintenanceDialog.action, i, portfolio, tradeMaintenanceDialog.price, tradeMaintenanceDialog.quantity, tradeMaintenanceDialog.order)) {
                                UiUtils.showWarning(this, "Operação executada com sucesso.");
                            } else {
                                UiUtils.showWarning(this, "Falha na execução da operação.");
                            }
                        }
                    }
                }
            }
            return;
        } 
        if (event.getSource().equals(this.timer)) {
            // Each tick refreshes only the visible main tab; see update.
            update();
            return;
        } 
        if (event.getSource().equals(this.robotCombo)) {
            // The robot change is applied by the next run pass; only the execution asset combo is
            // refilled here, from the currently stored selectedRobot.
            this.executionDirty = true;
            this.refreshPending = true;
            refreshExecutionAssetCombo();
            return;
        } 
        if (event.getSource().equals(this.resultPeriodCombo)) {
            if (this.ignoreEvents)
                return; 
            // The custom choice is handed to a task queued with invokeLater, and none of the flags
            // below are touched.
            if (this.resultPeriodCombo.getSelectedIndex() == 5) {
                SwingUtilities.invokeLater(new ResultCustomPeriodTask(this, this));
                return;
            } 
            // Result period changes are applied at once by refreshResults, whereas execution
            // changes wait for the worker's next poll.
            this.periodIndex = this.resultPeriodCombo.getSelectedIndex();
            this.resultsDirty = true;
            refreshResults();
            return;
        } 
        if (event.getSource().equals(this.executionPeriodCombo)) {
            if (this.ignoreEvents)
                return; 
            if (this.executionPeriodCombo.getSelectedIndex() == 5) {
                SwingUtilities.invokeLater(new ExecutionCustomPeriodTask(this, this));
                return;
            } 
            this.periodIndex = this.executionPeriodCombo.getSelectedIndex();
            this.executionDirty = true;
            this.refreshPending = true;
            return;
        } 
        if (event.getSource().equals(this.resultAssetCombo)) {
            // Refills of the asset combos fire events while updatingCombos is set; the guard stops
            // those refills from marking anything dirty.
            if (!this.updatingCombos) {
                this.resultsDirty = true;
                this.refreshPending = true;
            } 
        } else if (event.getSource().equals(this.executionAssetCombo)) {
            if (!this.updatingCombos) {
                this.executionDirty = true;
                this.refreshPending = true;
            } 
        } else if (event.getSource().equals(this.resultMarketCombo)) {
            // The market combos are never refilled, so they need no updatingCombos guard.
            this.resultsDirty = true;
            refreshResults();
        } else if (event.getSource().equals(this.executionMarketCombo)) {
            this.executionDirty = true;
            this.refreshPending = true;
        } 
    }
    
    @Override
    public final void stateChanged(ChangeEvent event) {
        if (event.getSource().equals(this.mainTabs) || event.getSource().equals(this.executionTabs)) {
            // The root pane size is stored in width and height and used below to place the chart
            // button; init later overwrites both with the content pane size.
            this.width = getRootPane().getWidth();
            this.height = getRootPane().getHeight();
            // The first addTab in init fires this event before the buttons exist, so the method
            // returns until they are built.
            if (this.removeButton == null || this.insertButton == null)
                return; 
            if (this.mainTabs.getSelectedIndex() == 0) {
                this.shareButton.setVisible(true);
                this.importButton.setVisible(true);
                this.removeButton.setVisible(true);
                this.copyButton.setVisible(true);
                this.editButton.setVisible(true);
                this.insertButton.setVisible(true);
                this.chartButton.setVisible(false);
                this.exportButton.setVisible(false);
                this.maintenanceButton.setVisible(false);
                int i;
                // Configuration and result tabs show the cached robot count, for example "Total:
                // 3"; the status is empty when there are none.
                if ((i = ItemCache.getItemCount()) > 0) {
                    this.statusLabel.setText(String.format("Total: %,d", i));
                } else {
                    this.statusLabel.setText("");
                }
            } else if (this.mainTabs.getSelectedIndex() == 1) {
                this.shareButton.setVisible(false);
                this.importButton.setVisible(false);
                this.removeButton.setVisible(false);
                this.copyButton.setVisible(false);
                this.editButton.setVisible(false);
                this.insertButton.setVisible(false);
                this.chartButton.setVisible(false);
                this.exportButton.setVisible(true);
                this.maintenanceButton.setVisible(false);
                int i;
                if ((i = ItemCache.getItemCount()) > 0) {
                    this.statusLabel.setText(String.format("Total: %,d", i));
                } else {
                    this.statusLabel.setText("");
                } 
                // The result table is rebuilt here only when the main tab itself changed, not on
                // sub-tab events.
                if (event.getSource().equals(this.mainTabs)) {
                    refreshResults();
                } 
            } else if (this.mainTabs.getSelectedIndex() == 2) {
                this.shareButton.setVisible(false);
                this.importButton.setVisible(false);
                this.removeButton.setVisible(false);
                this.copyButton.setVisible(false);
                this.editButton.setVisible(false);
                this.insertButton.setVisible(false);
                // The chart button is shown for sub-tabs 0, 1 and 4, and maintenance only for 0
                // and 1.
                this.chartButton.setVisible((this.executionTabs.getSelectedIndex() < 2 || this.executionTabs.getSelectedIndex() >= 4));
                this.exportButton.setVisible(true);
                this.maintenanceButton.setVisible((this.executionTabs.getSelectedIndex() < 2));
                // Entering the execution tab requests a full run pass, while switching sub-tabs
                // only updates the status text.
                if (event.getSource().equals(this.mainTabs)) {
                    this.refreshPending = true;
                } else {
                    updateStatus();
                } 
                // On sub-tab 4 maintenance is hidden, so the chart button moves into its slot.
                // With a root pane 895 wide, the x position goes from 447 to 552.
                if (this.executionTabs.getSelectedIndex() < 4) {
                    this.chartButton.setBounds(this.width - 448, this.height - 35, 75, 24);
                } else {
                    this.chartButton.setBounds(this.width - 343, this.height - 35, 75, 24);
                } 
            } 
        } 
    }
    
    /**
     * Rebuilds the robot table, tab set, robot combo and both asset combos from ItemCache. It is
     * called after every successful save or delete. Exceptions are swallowed, leaving whatever
     * state was reached.
     */
    final void refreshRobots() {
        try {
            Hashtable hashtable = ItemCache.getItems();
            int i = this.robotTable.getSelectedRow();
            if (this.robotTable.getRowSorter() != null) {
                this.robotSortKey = this.robotTable.getRowSorter().getSortKeys().get(0);
                this.robotTable.setRowSorter(null);
            } 
            DefaultTableModel defaultTableModel = (DefaultTableModel) this.robotTable.getModel();
            defaultTableModel.setNumRows(0);
            if (hashtable != null && hashtable.size() > 0) {
                // Hashtable keys come in no fixed order; applySort below imposes the saved sort
                // key.
                Enumeration enumeration = hashtable.keys();
                while (enumeration.hasMoreElements()) {
                    RobotConfig strategySettings;
                    if ((strategySettings = (RobotConfig) hashtable.get((Integer) enumeration.nextElement())) != null) {
                        String executionText = "";
                        Vector<String> vector = new Vector<>();
                        TradeSummary tradeSummary;
                        if ((tradeSummary = ItemCache.getTally(strategySettings.kind)) != null) {
                            executionText = tradeSummary.label;
                        }
                        if (executionText == null || executionText.length() == 0) {
                            executionText = "";
                        }
                        vector.add(String.format(" %s", strategySettings.label));
                        vector.add(String.format(" %s", executionText));
                        if (strategySettings.enabledFlag) {
                            vector.add(" Ativado");
                        } else {
                            vector.add(" Desativado");
                        } 
                        // The kind is written without the leading space the other columns get, and
                        // update, the buttons and the edit actions parse it back after trimming.
                        vector.add(String.format("%d", strategySettings.kind));
                        defaultTableModel.addRow(vector);
                    } 
                } 
            } 
            UiUtils.applySort(this.robotTable, this.robotSortKey);
            // The old selection is restored by row position only, so after an insert or delete the
            // same position can hold another robot.
            if (i >= 0 && i < defaultTableModel.getRowCount()) 
                this.robotTable.setRowSelectionInterval(i, i); 
            // The selected tab is remembered before the tab set may change. stateChanged runs
            // first so that the buttons and status text match the configuration tab.
            i = this.mainTabs.getSelectedIndex();
            stateChanged(new ChangeEvent(this.mainTabs));
            // With no robots only the configuration tab remains. The result and execution tabs are
            // re-added as a pair, once, when robots appear.
            if (hashtable == null || hashtable.size() <= 0) {
                while (this.mainTabs.getTabCount() > 1)
                    this.mainTabs.remove(1); 
            } else if (this.mainTabs.getTabCount() == 1) {
                this.mainTabs.addTab("Resultado", this.resultPanel);
                this.mainTabs.addTab("Execução", this.executionPanel);
            } 
            if (i >= 0 && i < this.mainTabs.getTabCount()) {
                this.mainTabs.setSelectedIndex(i);
            }
            // The combo is refilled from the table's view order, behind the "Robô" placeholder.
            // The old index is kept if still valid; otherwise the first robot is selected, or the
            // placeholder when there are none.
            int j = this.robotCombo.getSelectedIndex();
            this.robotCombo.removeAllItems();
            this.robotCombo.addItem("Robô");
            for (int row = 0; row < this.robotTable.getRowCount(); row++) {
                Object valueAt;
                if ((valueAt = this.robotTable.getValueAt(row, 0)) != null) {
                    this.robotCombo.addItem(valueAt.toString().trim());
                }
            }
            if (j >= 0 && j < this.robotCombo.getItemCount()) {
                this.robotCombo.setSelectedIndex(j);
            } else if (this.robotCombo.getItemCount() > 1) {
                this.robotCombo.setSelectedIndex(1);
            } else {
                this.robotCombo.setSelectedIndex(0);
            }
            // Both asset combos are refilled at the end; each returns early if the other refill is
            // still running.
            refreshAssetCombo();
            refreshExecutionAssetCombo();
            // Copy, insert and import are disabled once the table holds
            // ItemCache.getMaxGroupSize() rows or more.
            this.copyButton.setEnabled((this.robotTable.getRowCount() < ItemCache.getMaxGroupSize()));
            this.insertButton.setEnabled((this.robotTable.getRowCount() < ItemCache.getMaxGroupSize()));
            this.importButton.setEnabled((this.robotTable.getRowCount() < ItemCache.getMaxGroupSize()));
        } catch (Exception exception) {
        }
    }
    
    /**
     * Rebuilds the per-robot result table and its one-row totals strip for the current filter.
     * Exceptions are swallowed, which also leaves resultsDirty set.
     */
    final void refreshResults() {
        try {
            if (this.resultPeriodCombo.getSelectedIndex() == 1) {
                DateFilter.initReferenceDates();
            }
            DefaultTableModel defaultTableModel = (DefaultTableModel) this.resultTable.getModel();
            DefaultTableModel totalsModel = (DefaultTableModel) this.resultSummaryTable.getModel();
            int i = this.resultTable.getSelectedRow();
            if (this.resultTable.getRowSorter() != null) {
                this.resultSortKey = this.resultTable.getRowSorter().getSortKeys().get(0);
                this.resultTable.setRowSorter(null);
            } else {
                this.resultSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
            }
            defaultTableModel.setNumRows(0);
            totalsModel.setNumRows(0);
            // A fresh TradeSummary accumulates the totals, so the " Geral" row reflects only the
            // rows built in this call.
            TradeSummary tradeSummary = new TradeSummary();
            Hashtable hashtable = ItemCache.getItems();
            // The filter is reconfigured only when a result combo marked it dirty; otherwise the
            // previous filter is reused as is.
            if (this.resultsDirty) {
                String assetName = null;
                if (this.resultAssetCombo.getSelectedIndex() > 0) {
                    assetName = this.resultAssetCombo.getSelectedItem().toString();
                }
                if (this.resultFilter == null) {
                    this.resultFilter = new DateFilter();
                }
                this.resultFilter.configure(assetName, this.resultStartDate, this.resultEndDate, this.resultPeriodCombo.getSelectedIndex(), this.resultMarketCombo.getSelectedIndex());
            }
            if (hashtable != null && hashtable.size() > 0) {
                Enumeration enumeration = hashtable.keys();
                while (enumeration.hasMoreElements()) {
                    Integer integer = (Integer) enumeration.nextElement();
                    RobotConfig strategySettings;
                    if ((strategySettings = (RobotConfig) hashtable.get(integer)) != null) {
                        TradeSummary aggregateSummary = ItemCache.getTally(integer);
                        TradeStatistics group = ItemCache.getGroup(integer);
                        Vector<String> vector = new Vector<>();
                        vector.add(String.format(" %s", strategySettings.label));
                        // A robot without a tally or a group gets " - " in all six value columns
                        // and adds nothing to the totals.
                        if (aggregateSummary != null && group != null) {
                            TradeSummary periodSummary = group.summarize(aggregateSummary, resultFilter);
                            vector.add(UiUtils.formatInt(periodSummary.count));
                            vector.add(UiUtils.formatInt(periodSummary.portfolioCount));
                            // With zero trades in the period, every amount goes through
                            // UiUtils.formatDouble with true instead of the fixed two-decimal
                            // format. The projected column uses it too whenever the portfolio
                            // count is zero.
                            if (periodSummary.count == 0) {
                                vector.add(UiUtils.formatDouble(periodSummary.totalBase, true));
                                vector.add(UiUtils.formatDouble(periodSummary.totalGain, true));
                                vector.add(UiUtils.formatDouble(periodSummary.totalProjected, true));
                                vector.add(UiUtils.formatDouble(periodSummary.totalGain + periodSummary.totalProjected, true));
                            } else {
                                vector.add(String.format("%,.2f ", periodSummary.totalBase));
                                vector.add(String.format("%,.2f ", periodSummary.totalGain));
                                if (periodSummary.portfolioCount == 0) {
                                    vector.add(UiUtils.formatDouble(periodSummary.totalProjected, true));
                                } else {
                                    vector.add(String.format("%,.2f ", periodSummary.totalProjected));
                                } 
                                vector.add(String.format("%,.2f ", periodSummary.totalGain + periodSummary.totalProjected));
                            } 
                            // Only values that are nonzero and differ from the sentinel in each
                            // test are added to the totals.
                            if (periodSummary.count != 0 && periodSummary.count != Integer.MIN_VALUE)
                                tradeSummary.count += periodSummary.count; 
                            if (periodSummary.portfolioCount != 0 && periodSummary.portfolioCount != Integer.MIN_VALUE)
                                tradeSummary.portfolioCount += periodSummary.portfolioCount; 
                            if (periodSummary.totalBase != 0.0D && periodSummary.count != Float.MIN_VALUE)
                                tradeSummary.totalBase += periodSummary.totalBase; 
                            if (periodSummary.totalGain != 0.0D && periodSummary.totalGain != Float.MIN_VALUE)
                                tradeSummary.totalGain += periodSummary.totalGain; 
                            if (periodSummary.totalProjected != 0.0D && periodSummary.totalProjected != Float.MIN_VALUE)
                                tradeSummary.totalProjected += periodSummary.totalProjected;
                        } else {
                            vector.add(" - ");
                            vector.add(" - ");
                            vector.add(" - ");
                            vector.add(" - ");
                            vector.add(" - ");
                            vector.add(" - ");
                        } 
                        defaultTableModel.addRow(vector);
                    } 
                } 
            } 
            Vector<String> vector;
            (vector = new Vector<>()).add(" Geral");
            vector.add(UiUtils.formatInt(tradeSummary.count));
            vector.add(UiUtils.formatInt(tradeSummary.portfolioCount));
            vector.add(UiUtils.formatDouble(tradeSummary.totalBase, true));
            vector.add(UiUtils.formatDouble(tradeSummary.totalGain, true));
            vector.add(UiUtils.formatDouble(tradeSummary.totalProjected, true));
            vector.add(UiUtils.formatDouble(tradeSummary.totalGain + tradeSummary.totalProjected, true));
            totalsModel.addRow(vector);
            UiUtils.applySort(this.resultTable, this.resultSortKey);
            if (i >= 0 && i < this.resultTable.getRowCount()) 
                this.resultTable.setRowSelectionInterval(i, i); 
            // The asset combo is refilled only when ItemCache's total or portfolio count changed
            // since the last call, not on every tick.
            i = ItemCache.getTotalCount();
            int j = ItemCache.getTotalPortfolioCount();
            if (this.lastRobotTotal != i || this.lastAssetTotal != j) {
                this.lastRobotTotal = i;
                this.lastAssetTotal = j;
                refreshAssetCombo();
            } 
            this.resultsDirty = false;
        } catch (Exception exception) {
        }
    }
    
    /**
     * Sets the status only on the execution tab. Sub-tab 1 shows portfolioText, sub-tab 4 and
     * beyond show assetsText, and the rest show resultText; the text is empty without a result.
     */
    private void updateStatus() {
        if (this.mainTabs.getSelectedIndex() == 2) {
            if (this.executionTabs.getSelectedIndex() < 4) {
                if (this.selectedResult != null) {
                    if (this.executionTabs.getSelectedIndex() != 1) {
                        this.statusLabel.setText(this.selectedResult.resultText);
                    } else {
                        this.statusLabel.setText(this.selectedResult.portfolioText);
                    } 
                } else {
                    this.statusLabel.setText("");
                } 
            } else if (this.selectedResult != null) {
                this.statusLabel.setText(this.selectedResult.assetsText);
            } else {
                this.statusLabel.setText("");
            } 
        } 
    }
    
    /**
     * Builds the execution filter from the asset, date, period and market selections, attaches it
     * to the selected result, and recalculates. The asset placeholder at index 0 passes null.
     */
    private void applyExecutionFilter() {
        String assetName = null;
        if (this.executionAssetCombo.getSelectedIndex() > 0) {
            assetName = this.executionAssetCombo.getSelectedItem().toString();
        }
        if (this.executionFilter == null) {
            this.executionFilter = new DateFilter();
        }
        this.executionFilter.configure(assetName, this.executionStartDate, this.executionEndDate, this.executionPeriodCombo.getSelectedIndex(), this.executionMarketCombo.getSelectedIndex());
        if (this.selectedResult != null) {
            this.selectedResult.tradeFilter = this.executionFilter;
            this.selectedResult.recalculate();
        } 
    }
    
    /**
     * Refills the result asset combo with every group member behind the "Ativo" placeholder. The
     * previous selection is restored by text, and the first matching name wins.
     */
    private void refreshAssetCombo() {
        if (this.updatingCombos)
            return; 
        try {
            this.updatingCombos = true;
            String previousSelection = selectedText(this.resultAssetCombo);
            ArrayList<?> arrayList = ItemCache.getAllGroupMembers();
            this.resultAssetCombo.removeAllItems();
            this.resultAssetCombo.addItem("Ativo");
            if (arrayList != null && arrayList.size() > 0)
                for (int i = 0; i < arrayList.size(); i++) {
                    String str = (String)arrayList.get(i);
                    this.resultAssetCombo.addItem(str);
                    // Index i + 1 skips the placeholder. For example, if the previous text matches
                    // the third name (i 2), combo index 3 is selected.
                    if (this.resultAssetCombo.getSelectedIndex() <= 0 && previousSelection != null && previousSelection.equals(str))
                        this.resultAssetCombo.setSelectedIndex(i + 1); 
                }  
        } finally {
            this.updatingCombos = false;
        } 
    }
    
    /**
     * Refills the execution asset combo with the members of the selected robot's group only. When
     * there is no robot or no members, just the placeholder remains.
     */
    private void refreshExecutionAssetCombo() {
        if (this.updatingCombos)
            return; 
        try {
            this.updatingCombos = true;
            String previousSelection = selectedText(this.executionAssetCombo);
            ArrayList<?> arrayList = null;
            this.executionAssetCombo.removeAllItems();
            this.executionAssetCombo.addItem("Ativo");
            if (this.selectedRobot != null && (arrayList = ItemCache.getGroupMembers(this.selectedRobot.kind)) != null && arrayList.size() > 0)
                for (int i = 0; i < arrayList.size(); i++) {
                    String str = (String)arrayList.get(i);
                    this.executionAssetCombo.addItem(str);
                    if (this.executionAssetCombo.getSelectedIndex() <= 0 && previousSelection != null && previousSelection.equals(str))
                        this.executionAssetCombo.setSelectedIndex(i + 1); 
                }  
        } finally {
            this.updatingCombos = false;
        } 
    }
    
    /**
     * Returns the selected item's trimmed text, or null when there is no combo, no selection or a
     * null item.
     */
    private static String selectedText(JComboBox comboBox) {
        String str = null;
        if (comboBox != null && comboBox.getSelectedIndex() >= 0) {
            Object object;
            if ((object = comboBox.getSelectedItem()) != null)
                str = object.toString().trim(); 
        } 
        return str;
    }
    
    /**
     * Each of the six fields needs its own argument because none of the conversions uses an
     * explicit index. The output is a leading space, two-digit day, month and year separated by
     * slashes, two spaces, then 24-hour time.
     */
    private static String formatDate(Calendar calendar) {
        return String.format(" %td/%tm/%ty  %tH:%tM:%tS", new Object[] { calendar, calendar, calendar, calendar, calendar, calendar });
    }
    
    @Override
    public final void mouseClicked(MouseEvent event) {
        // Only double clicks act. The robot table acts like the edit button, and the trade,
        // portfolio and individual tables act like the chart button.
        if (event.getClickCount() == 2) {
            if (event.getSource().equals(this.robotTable)) {
                actionPerformed(new ActionEvent(this.editButton, 0, ""));
            } else if (event.getSource().equals(this.tradesTable)) {
                actionPerformed(new ActionEvent(this.chartButton, 0, ""));
            } else if (event.getSource().equals(this.assetsTable)) {
                actionPerformed(new ActionEvent(this.chartButton, 0, ""));
            } else if (event.getSource().equals(this.individualTable)) {
                actionPerformed(new ActionEvent(this.chartButton, 0, ""));
            } else if (event.getSource().equals(this.resultTable)) {
                int i;
                if ((i = this.resultTable.getSelectedRow()) >= 0 && i < this.resultTable.getRowCount()) {
                    Object object;
                    if ((object = this.resultTable.getValueAt(i, 0)) != null) {
                        String str = object.toString().trim();
                        boolean found = false;
                        int index = 1;
                        // The search starts at index 1 to skip the placeholder. Labels in both
                        // places are trimmed, and the first match selects that robot and opens the
                        // execution tab.
                        while (index < this.robotCombo.getItemCount() && !found) {
                            if (str.equals(this.robotCombo.getItemAt(index))) {
                                this.robotCombo.setSelectedIndex(index);
                                this.mainTabs.setSelectedIndex(2);
                                // Calling stateChanged with mainTabs as source sets
                                // refreshPending, so the worker rebuilds for the newly chosen
                                // robot.
                                stateChanged(new ChangeEvent(this.mainTabs));
                                found = true;
                            } 
                            index++;
                        } 
                    } 
                } 
            } 
        } 
    }
    
    @Override
    public final void mouseExited(MouseEvent event) {}
    
    @Override
    public final void mousePressed(MouseEvent event) {}
    
    @Override
    public final void mouseEntered(MouseEvent event) {}
    
    @Override
    public final void mouseReleased(MouseEvent event) {}
    
    @Override
    public final void componentResized(ComponentEvent event) {
        // Every resize reruns init, which skips construction and the first-time load and only
        // recomputes bounds and column resize modes.
        init();
    }
    
    @Override
    public final void componentHidden(ComponentEvent event) {}
    
    @Override
    public final void componentMoved(ComponentEvent event) {}
    
    @Override
    public final void componentShown(ComponentEvent event) {}
    
    @Override
    public final void windowActivated(WindowEvent event) {
        // Focuses the close button only while firstTime is still set.
        if (this.firstTime) {
            this.closeButton.requestFocus();
            this.firstTime = false;
        } 
    }
    
    @Override
    public final void windowOpened(WindowEvent event) {}
    
    @Override
    public final void windowClosed(WindowEvent event) {}
    
    @Override
    public final void windowClosing(WindowEvent event) {}
    
    @Override
    public final void windowIconified(WindowEvent event) {}
    
    @Override
    public final void windowDeactivated(WindowEvent event) {}
    
    @Override
    public final void windowDeiconified(WindowEvent event) {}
}
