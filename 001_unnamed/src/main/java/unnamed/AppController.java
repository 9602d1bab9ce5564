/*
 * Builds the main window's widgets, runs the login and then drives the session from one background
 * refresh thread. init creates the server client, reads the saved login settings, prepares the
 * local caches and widgets, and then opens the login on the event thread. The login thread calls
 * initComponents to load data and the saved workspace, and finishLoad starts the refresher. Other
 * windows mostly leave requests in package fields (routing flags, a cancel, alarm flags,
 * configDirty). Each second the refresher sends those requests, pings the server and pushes quote,
 * book and trade updates to the widgets through invokeLater. A single controller is expected: the
 * static instance and window fields are overwritten by every construction.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

/**
 * Content pane of the main window, in the desktop frame or in the applet. It owns the server
 * client, runs the login, holds the quote and news tables, the book, times & trades and order
 * tables under their tab bars, the chart cells and the ticker, opens every other window from its
 * toolbar, and does the server requests that those windows hand it through its fields and
 * methods. Its refresh thread keeps the session alive and brings the quotes in.
 */
public final class AppController extends JPanel implements ChangeListener, ActionListener {

    /** System property with the server's URL; its host is used, the port stays the client's. */
    static final String SERVER_PROPERTY = "selsatec.server";

    /**
     * Set by init before anything else runs, so getInstance, getSession and the static helpers see
     * this controller while it is still being built.
     */
    private static AppController instance = null;
    private static Container owner = null;
    private static JFrame host = null;
    private static JApplet applet = null;

    /**
     * contractText and exportFileChooser are static, so they are shared by every window that
     * reaches them through the class.
     */
    static String contractText = null;
    static JFileChooser exportFileChooser = null;

    /** Names under which the workspace is saved (SAVECONFIG) and read back (fetchRaw). */
    private static final String[] CONFIG_NAMES = { "Cotacoes", "Carteira", "Portfolios", "Graficos", "Simultaneos",
            "Estudos", "Modelos", "Backtests", "Opcoes", "Boletas" };

    // login and session
    QuoteServerClient client;
    /**
     * Starts as the same object as client; login requests go through this field.
     */
    QuoteServerClient accountService;
    DatedEntry account = null;
    String category = null;
    long loginStartTime = 0;
    boolean loggingIn = false;
    boolean syncEnabled = false;
    boolean pending = false;
    boolean autoLogin = false;
    boolean rememberEmail = false;
    boolean cancelled = false;
    /**
     * Third line of Login.db: either the auto-login token or the encoded "-" plus remembered
     * e-mail that writeLoginSettings builds.
     */
    private String savedCredentials = null;
    private boolean loginBusy = false;
    private boolean loginRunning = false;
    private boolean loginReset = false;
    private boolean loggedIn = false;
    /**
     * Auto-login is tried only once per run, so a login that is reset or refused afterwards shows
     * the dialog instead of repeating the attempt.
     */
    private boolean autoLoginTried = false;

    // order routing
    int routingMode = 0;
    /**
     * Set by the routing windows and cleared by serveRequests before it sends the request;
     * requestSucceeded holds the answer and requestPending is cleared once it is in.
     */
    boolean routingEnableRequested = false;
    boolean routingDisableRequested = false;
    boolean requestPending = false;
    boolean requestSucceeded = false;
    String routingParameter = "";
    boolean tradingEnabled = false;
    OrderWindow orderWindow = null;
    /**
     * Raised while an order request is out; for a cancel it is only cleared by serveRequests on
     * the refresh thread.
     */
    boolean busy = false;
    boolean cancelSucceeded = false;
    /**
     * Result of shareConfig; it reads -1 while the request is pending.
     */
    int status = 0;
    private boolean orderRoutingActive = false;
    private OrderEntryDialog orderDialog = null;
    private InsertIndicatorDialog indicatorDialog = null;
    private IndicatorConfigDialog indicatorConfigDialog = null;
    private StudyConfigDialog studyConfigDialog = null;
    /**
     * A cancel waiting for the refresh thread; null when none is pending.
     */
    private Order cancelRequest = null;

    // main window widgets
    QuoteTable quoteTable;
    QuoteTable newsTable;
    TabBar bookTabs;
    QuoteTable firstBookTable, secondBookTable;
    TabBar tradeTabs;
    QuoteTable firstTradeTable, secondTradeTable, thirdTradeTable, fourthTradeTable, fifthTradeTable;
    TabBar orderTabs;
    QuoteTable firstOrderTable, secondOrderTable, thirdOrderTable, mergedOrderTable, assetTable;
    JComboBox periodCombo;
    Calendar periodStart = null, periodEnd = null;
    boolean periodDialogOpen = false;
    int lastPeriodIndex = 0;
    Component mainComponent;
    Component mainPanel;
    Object changeSource;
    JFileChooser fileChooser = null;
    boolean sidePanelVisible = true;
    boolean exportEnabled = true;
    private TickerPanel ticker;
    private JPanel orderCards;
    private JPanel bookCards, tradeCards;
    /**
     * -1 means no trades shown yet, so the first updateMarketTables always loads the trades table;
     * this and marketTradeSymbol detect when the trade list has to be reloaded.
     */
    private int marketTradeCount = -1;
    private String marketTradeSymbol = null;
    private JLabel statusLabel;
    private ArrayList newsItems = new ArrayList();
    private boolean newsBmf = true, newsBovespa = true;
    private String newsSearch = "";
    private int newsTextSize = 0;
    private String tickerPortfolio = null;
    private int tickerSpeed = 1;
    private boolean tickerName = true, tickerPrice = true, tickerVariation = true;

    // charts
    boolean refreshing = false;
    ChartToolbar[] charts;
    boolean offline = false;
    int linkedIndex = -1;
    Calendar linkedDate = null;
    Asset selectedAsset = null;
    boolean chartsLoaded = false;
    /**
     * One settings entry per chart tab, in the order of tabBar's tabs; the entry of the shown tab
     * may be stale until selectChartTab or configValue copies charts[0]'s settings back into it.
     */
    ArrayList savedSeries = new ArrayList();
    TabBar tabBar;
    ChartToolbar activeChart;
    ChartToolbar toolbar;
    boolean ready = false;
    boolean suspended = false;
    Component popupOne, popupTwo;
    boolean restoreFocus = false;
    JComponent displayPanel;
    StrategyRunner chartPrototype = null;
    boolean loaded = false;
    boolean configDirty = false;
    String requestedLabel = null;
    TimeFrame requestedTimeFrame = null;
    String lastSymbol = null;
    OptionsWindow optionsWindow = null;
    private String optionsSymbol = null;
    boolean dividendsAvailable = true;
    private GradientTextPanel chartHeader;
    private ArrayList detachedCharts = new ArrayList();
    private int chartIndex = -1;
    /**
     * Index of the chart tab shown in charts[0]; -1 right after a tab is removed, so
     * selectChartTab does not write the shown settings over a neighbouring tab.
     */
    private int chartTab = 0;
    private int panelIndex = -1;
    private boolean panelsLocked = false;
    private boolean chartReloadRequested = false;
    private boolean layoutRequested = false;
    private boolean titlesRequested = false;
    private boolean focusRequested = false;

    // alarms
    JComboBox searchOptions;
    ChartSpec searchSpec = null;
    Object searchTarget = null;
    boolean searchRequested = false;
    Asset editorContext = null;
    boolean removeFiredAlarm = false;
    int firedAlarmIndex = -1;
    boolean clearFiredAlarms = false;
    boolean processingAlarms = false;
    private AlarmsWindow alarmsWindow = null;

    // quotes and portfolios
    private TableLayout tableLayout = new TableLayout();
    private String portfolioName = null;
    /**
     * Incremented on each refresher tick and passed to resetQuoteListWatch; selectPortfolio sets
     * it back to 0 after a new quote list request.
     */
    private int quotesKey = 0;
    private Thread refresher = null;
    /**
     * Nesting depth of setBusy calls; the wait cursor stays until every true has been matched by a
     * false.
     */
    private int busyCount = 0;
    /**
     * Portfolios that already existed in AssetCatalog before restoreConfig; configValue leaves
     * them out of the saved "Portfolios" value, so only the user's own are stored.
     */
    private HashSet serverPortfolios = new HashSet();

    public AppController(JFrame frame) {
        host = frame;
        init(frame);
    }

    public AppController(JApplet owningApplet) {
        applet = owningApplet;
        init(owningApplet);
    }

    private void init(Container container) {
        // owner must be set before buildComponents, which casts it to RootPaneContainer to attach
        // the menu bar; both JFrame and JApplet qualify.
        owner = container;
        instance = this;
        UiUtils.setLookAndFeel();
        // the updater (002_updater) reads the jar's path from here
        if (UiUtils.getJarPath() != null)
            UiUtils.writeAppFile("AppPath.db", UiUtils.getJarPath().getBytes());
        // The client is created before the login settings are read and before the widgets exist,
        // because the login and buildComponents's news window both use it.
        client = createClient();
        accountService = client;
        readLoginSettings();
        startCaches();
        buildComponents();
        // The login is opened later on the event thread, so the window is built before the login
        // dialog is placed over it.
        new RuleDialog();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showLogin();
            }
        });
    }

    /** The local caches under ~/investcharts: those of an earlier day are deleted, today's are read back. */
    private static void startCaches() {
        // Persistence is enabled before the stale files are deleted and purged, then today's date
        // is recorded in CacheCtrl.db for the next start to compare against.
        HistoryCache.enablePersistence(true);
        DataService.enablePersistence(true);
        HistoryCache.deleteHistoryFiles();
        DataService.purgeFiles();
        UiUtils.writeAppFile("CacheCtrl.db", UiUtils.getTodayString().getBytes());
        UiUtils.clearCachedDates();
    }

    /**
     * The applet talks to the host it came from; the desktop program to the one named by the
     * selsatec.server property, else to the client's own default host.
     */
    private QuoteServerClient createClient() {
        URL url = null;
        try {
            // The applet case is checked first, so the system property has no effect when running
            // as an applet.
            if (applet != null)
                url = applet.getCodeBase();
            else if (System.getProperty(SERVER_PROPERTY) != null)
                url = new URL(System.getProperty(SERVER_PROPERTY));
        } catch (Exception e) {
            // A malformed URL or any other failure falls back to the client's default host rather
            // than aborting startup.
            url = null;
        }
        return url != null ? new QuoteServerClient(url) : new QuoteServerClient();
    }

    // ---------------------------------------------------------------------------------------------
    // static access

    static AppController getInstance() {
        return instance;
    }

    static Window getWindow() {
        if (instance != null) {
            // Before the pane is inside a window, the desktop frame is returned instead; in the
            // applet that fallback is null because host is never set there.
            Window w = SwingUtilities.getWindowAncestor(instance);
            if (w != null)
                return w;
        }
        return host;
    }

    static JFrame getMainFrame() {
        return host;
    }

    static JFrame getHost() {
        return host;
    }

    static JApplet getApplet() {
        return applet;
    }

    static Object getWebContext() {
        return applet;
    }

    static Object getOwner() {
        // In the applet and in the desktop program owner is the container passed to init; the
        // controller itself is returned only before init has run.
        return owner != null ? owner : instance;
    }

    static DatedEntry getSession() {
        return instance != null ? instance.account : null;
    }

    static byte[] loadResourceBytes(String name) {
        // The leading "/" makes the name absolute on the class path; a missing resource or a read
        // error yields null instead of an exception.
        try (InputStream in = AppController.class.getResourceAsStream("/" + name)) {
            return in != null ? in.readAllBytes() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the table as it is shown (column and row order of the view), separated by ';', with
     * the column names first when header is set.
     */
    static boolean exportTable(File file, JTable table, boolean header) {
        return writeTable(file, table, header, false);
    }

    /** Appends the table, as exportTable writes it, to the end of the file. */
    static boolean exportScalableTable(File file, JTable table, boolean header) {
        return writeTable(file, table, header, true);
    }

    private static boolean writeTable(File file, JTable table, boolean header, boolean append) {
        // The file is written in ISO-8859-1; with append false it is truncated first, with true
        // new lines go after the existing content.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, append), "ISO-8859-1"))) {
            StringBuffer line = new StringBuffer();
            // Row -1 stands for the header line of column names. For example, columns "A" and "B"
            // with one row holding 1 and " x " write "A;B" and then "1;x", since each value is
            // trimmed and null becomes an empty field.
            for (int r = header ? -1 : 0; r < table.getRowCount(); r++) {
                line.setLength(0);
                for (int c = 0; c < table.getColumnCount(); c++) {
                    Object value = r < 0 ? table.getColumnName(c) : table.getValueAt(r, c);
                    if (c > 0)
                        line.append(';');
                    line.append(value != null ? value.toString().trim() : "");
                }
                out.println(line);
            }
            // checkError flushes the writer and reports any earlier write failure, which
            // PrintWriter does not throw; that failure and any exception both return false.
            return !out.checkError();
        } catch (Exception e) {
            return false;
        }
    }

    // per-symbol trading rules

    /** The trading rule (quantity, stops) of a symbol, from the ticket settings of the session. */
    static TradeRule findRule(String symbol) {
        TradeSetup setup = MarketState.getSession();
        // A linear search that returns the first rule with that exact name; null when there is no
        // session, no rule list or no match.
        for (int i = 0; setup != null && setup.rules != null && i < setup.rules.size(); i++)
            if (((TradeRule) setup.rules.get(i)).name.equals(symbol))
                return (TradeRule) setup.rules.get(i);
        return null;
    }

    static void persistRule(TradeRule rule) {
        if (rule == null || rule.name == null)
            return;
        // The session and its rule list are created on demand, so a rule can be stored before any
        // ticket settings exist.
        if (MarketState.getSession() == null)
            MarketState.setSession(new TradeSetup());
        TradeSetup setup = MarketState.getSession();
        if (setup.rules == null)
            setup.rules = new ArrayList();
        TradeRule old = findRule(rule.name);
        // A new name is appended; an existing one is replaced at its index, so the rule list never
        // holds two rules of the same name.
        if (old == null)
            setup.rules.add(rule);
        else if (old != rule)
            setup.rules.set(setup.rules.indexOf(old), rule);
        // The change is only marked as dirty; the refresh thread saves it on its next tick.
        if (instance != null)
            instance.configDirty = true;
    }

    /**
     * Quote access of the logged-in account for an asset: 1 (Bovespa) or 3 (BM&F) in real time,
     * 0 delayed, -1 without an asset or a session.
     */
    static int getAccessLevel(Asset asset) {
        if (asset == null || instance == null || instance.account == null)
            return -1;
        // The asset kind is checked before the account rights, so a kind 5 asset depends only on
        // acceptsType5Assets and every other kind only on acceptsRegularAssets.
        if (asset.kind == 5)
            return instance.acceptsType5Assets() ? 3 : 0;
        return instance.acceptsRegularAssets() ? 1 : 0;
    }

    // ---------------------------------------------------------------------------------------------
    // login

    private void readLoginSettings() {
        byte[] data = UiUtils.readFile("Login.db");
        if (data == null)
            return;
        // Login.db holds three lines: auto-login flag, remember-e-mail flag, credentials. A file
        // with fewer lines leaves all three at their defaults.
        String[] fields = new String(data).split("\n");
        if (fields.length >= 3) {
            autoLogin = fields[0].equals("1");
            rememberEmail = fields[1].equals("1");
            savedCredentials = fields[2];
        }
    }

    private void writeLoginSettings() {
        // The e-mail is kept only when rememberEmail is set; otherwise the stored value is the
        // encoding of a bare "-".
        String email = rememberEmail && account != null && account.code != null ? account.code : "";
        // auto-login keeps the login reply's token ("<key>-<e-mail>", encoded), which login("AUTO", token) hands back
        savedCredentials = autoLogin && account != null ? account.category : UiUtils.encode(String.format("-%s", email));
        UiUtils.writeAppFile("Login.db", String.format("%s\n%s\n%s", autoLogin ? "1" : "0", rememberEmail ? "1" : "0",
                savedCredentials).getBytes());
    }

    private void showLogin() {
        loginReset = false;
        LoginDialog dialog = new LoginDialog(getWindow(), accountService, autoLogin, rememberEmail, savedCredentials);
        if (autoLogin && !autoLoginTried && savedCredentials != null) {
            autoLoginTried = true;
            dialog.account = accountService.login("AUTO", savedCredentials);
            // An auto-login counts as confirmed only for an active account whose category token is
            // at least 16 characters long; otherwise the dialog opens as a normal login.
            dialog.confirmed = dialog.account != null && dialog.account.active && dialog.account.category.length() >= 16;
        }
        if (!dialog.confirmed)
            dialog.setVisible(true);
        // The login thread starts only with an account from the dialog or from the auto-login;
        // Cancel leaves the window without a session.
        if (dialog.confirmed && dialog.account != null)
            new LoginThread(this, dialog).start();
    }

    /**
     * These static setters give the login thread access to the private login state.
     */
    static void setLoginBusy(AppController controller, boolean value) {
        controller.loginBusy = value;
        controller.setBusy(value);
    }

    static void setLoginRunning(AppController controller, boolean value) {
        controller.loginRunning = value;
    }

    static void setLoginReset(AppController controller, boolean value) {
        controller.loginReset = value;
        // Clears one busy level in any case; a reset (true) opens the login again on the event
        // thread.
        controller.setBusy(false);
        if (value)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    instance.showLogin();
                }
            });
    }

    static void showLoginError(AppController controller, String message, Color color) {
        controller.statusLabel.setForeground(color);
        controller.statusLabel.setText(message);
    }

    /**
     * After the login: loads the asset list, portfolios, trading hours, news and quotes, fills the
     * tables and the charts, and clears loggingIn when done.
     */
    void initComponents() {
        // The trading hours, asset list and server portfolios are loaded before restoreConfig,
        // which records the existing portfolios as the server's and merges the saved ones into the
        // same catalog. restoreConfig needs account.code, so this requires a logged-in account. It
        // also waits on the event thread with invokeAndWait, so this method must not run on the
        // event thread.
        client.loadTradingSchedule();
        client.loadStockList();
        client.loadPortfolioList();
        client.loadPlayerList();
        restoreConfig();
        // the order ticket settings of a first session (routing options of Minha Conta, rules)
        if (MarketState.getSession() == null)
            MarketState.createSession("");
        DataStore.load(account, client.loadAlarm(account.code));
        client.loadRboConfigList();
        // The combo is filled before selectPortfolio, because fillPortfolioCombo picks the first
        // portfolio name when none was restored.
        fillPortfolioCombo();
        selectPortfolio(portfolioName);
        loadNews(true);
        ArrayList symbols = portfolioName != null ? AssetCatalog.getGroup(portfolioName) : null;
        for (int i = 0; i < charts.length; i++) {
            // A chart cell with no saved layout opens on the first asset of the current portfolio
            // with the plain price pane.
            if (charts[i].settings == null && symbols != null && symbols.size() > 0)
                charts[i].applySettings(newChartConfig((String) symbols.get(0)), true);
            if (charts[i].settings != null)
                fetchChartData(charts[i].settings.name, charts[i].getPeriod());
        }
        // Tab 0 always gets an entry, so selectChartTab and configValue find the shown chart's
        // settings at index 0.
        if (savedSeries.isEmpty())
            savedSeries.add(charts[0].settings);
        // order routing kept active ("Manter ativado") from an earlier session
        if (client.loadOrderContext(routingAccount()) && MarketState.isLoggedIn()) {
            routingMode = 1;
            new Thread(new OrderRoutingTask(this)).start();
        }
        chartsLoaded = true;
        loggedIn = true;
        // loggedIn is set before the chart refresh starts, and loggingIn is cleared last, so
        // windows waiting on it see a finished load.
        new ChartRefreshThread(this, true).start();
        loggingIn = false;
    }

    static void finishLoad(AppController controller) {
        controller.setBusy(false);
        controller.statusLabel.setForeground(Color.black);
        controller.statusLabel.setText(controller.account != null && controller.account.name != null
                ? controller.account.name : "");
        controller.writeLoginSettings();
        LinkDdeServer.restoreState();
        controller.startRefresher();
        Calendar expiry = controller.account != null ? DatedEntry.parseValidUntil(controller.account.url) : null;
        if (expiry != null) {
            // Whole days are counted by integer division, so an expiry three and a half days ahead
            // counts as 3. The warning shows for 0 to 5 days; a past expiry gives a negative count
            // and no message.
            long days = (expiry.getTimeInMillis() - System.currentTimeMillis()) / 86400000L;
            if (days >= 0 && days <= 5)
                SwingUtilities.invokeLater(new ExpiryMessageTask(controller, (int) days, expiry, controller));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // main window

    private void buildComponents() {
        setLayout(new BorderLayout());

        // the menus, in the window that holds this pane, open every other window
        String[][] menus = {
                { "Cotações", "Cotações", "Portfólios", "Notícias", "Ticker", "Livro de Ofertas", "Times & Trades",
                        "Resumo do Mercado", "Proventos", "Opções", "Exportar" },
                { "Gráficos", "Novo Gráfico", "Salvar Modelo", "Aplicar Modelo", "Modelos", "Localizar Gráfico", "Agrupar Gráficos" },
                { "Operações", "Alarmes", "Ordens", "Boleta Day Trade", "Backtests", "Robôs" },
                { "Conta", "Login", "Minha Conta", "Alterar Senha", "Sobre" } };
        JMenuBar menuBar = new JMenuBar();
        // The first entry of each row is the menu's title and the rest are its items. Each item's
        // text is the action command that actionPerformed compares against, so renaming an item
        // needs the same string there.
        for (int m = 0; m < menus.length; m++) {
            JMenu menu = new JMenu(menus[m][0]);
            for (int i = 1; i < menus[m].length; i++) {
                JMenuItem item = new JMenuItem(menus[m][i]);
                item.addActionListener(this);
                menu.add(item);
            }
            menuBar.add(menu);
        }
        ((RootPaneContainer) owner).getRootPane().setJMenuBar(menuBar);

        // quotes on the left, with the portfolio picker above them
        quoteTable = newTable();
        // A double click opens the asset of the selected row in the active chart cell.
        quoteTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    selectQuoteRow();
            }
        });
        quoteTable.addKeyListener(new TableTypeAheadListener(quoteTable, TableLayout.getColumnHeader(0)));
        // This combo is the portfolio picker above the quotes table; its selections reach
        // selectPortfolio through actionPerformed.
        searchOptions = new JComboBox();
        searchOptions.addActionListener(this);
        JPanel quotes = new JPanel(new BorderLayout());
        quotes.add(searchOptions, BorderLayout.NORTH);
        quotes.add(UiUtils.wrapScroll(quoteTable), BorderLayout.CENTER);

        newsTable = newTable(new String[] { "Data", "Notícia" });
        newsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && newsTable.getSelectedRow() >= 0)
                    new NoticeFrame(newsTable, newsItems, client, AppController.this).setVisible(true);
            }
        });

        // book, times & trades and orders under their tab bars
        bookTabs = newTabBar(new String[] { "Resumido", "Completo" });
        firstBookTable = newTable();
        secondBookTable = newTable();
        tradeTabs = newTabBar(new String[] { "Negócios", "Compradores", "Vendedores", "Saldo", "Volume no Preço" });
        firstTradeTable = newTable();
        secondTradeTable = newTable();
        thirdTradeTable = newTable();
        fourthTradeTable = newTable();
        fifthTradeTable = newTable();
        CellRenderer bars = new CellRenderer(new Color(231, 232, 219));
        bars.colorByRange = true;
        bars.colorScheme = new IndicatorStyle(); // the style the Times & Trades window opens with
        // The volume-at-price table draws its last column as coloured bars by value range,
        // matching the cell text that updateMarketTables builds.
        fifthTradeTable.setDefaultRenderer(Object.class, bars);
        orderTabs = newTabBar(new String[] { "Execução", "Automáticas", "Histórico", "Ordens", "Posição" });
        firstOrderTable = newTable();
        secondOrderTable = newTable();
        thirdOrderTable = newTable();
        mergedOrderTable = newTable();
        assetTable = newTable();

        bookCards = new JPanel(new java.awt.CardLayout());
        tradeCards = new JPanel(new java.awt.CardLayout());
        JSplitPane market = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                tabbedTables(bookTabs, bookCards, new QuoteTable[] { firstBookTable, secondBookTable }),
                tabbedTables(tradeTabs, tradeCards, new QuoteTable[] { firstTradeTable, secondTradeTable, thirdTradeTable,
                        fourthTradeTable, fifthTradeTable }));
        market.setResizeWeight(0.5); // the book and the trades share the height, as the news does
        JSplitPane news = new JSplitPane(JSplitPane.VERTICAL_SPLIT, UiUtils.wrapScroll(newsTable), market);
        news.setResizeWeight(0.3);
        JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, quotes, news);
        left.setResizeWeight(0.7);
        left.setPreferredSize(new Dimension(440, 480));

        // the chart cells on the right, under the chart tab bar
        tabBar = new TabBar(this);
        tabBar.enableDragging(true);
        tabBar.addTab("Gráfico 1");
        tabBar.setPreferredSize(new Dimension(100, 22));
        JPanel chartArea = new JPanel();
        // The chart area has no layout manager: each ChartToolbar places its own components, and
        // the resize listener below lays every cell out again.
        chartArea.setLayout(null);
        chartArea.setPreferredSize(new Dimension(500, 480));
        displayPanel = chartArea;
        chartHeader = new GradientTextPanel();
        // displayPanel and chartHeader must exist before this call, which builds one empty chart
        // cell into them and makes it the active chart.
        layoutCharts(new SeriesConfig[1]);
        chartArea.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                for (int i = 0; i < charts.length; i++) {
                    charts[i].layoutComponents(false, false);
                    charts[i].resize();
                }
            }
        });
        JPanel chartCell = new JPanel(new BorderLayout());
        chartCell.add(tabBar, BorderLayout.NORTH);
        chartCell.add(chartArea, BorderLayout.CENTER);
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chartCell, buildOrderPanel());
        right.setResizeWeight(0.75);

        JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        center.setResizeWeight(0.3);
        mainPanel = center;
        mainComponent = quoteTable;
        add(center, BorderLayout.CENTER);

        JPanel south = new JPanel(new BorderLayout());
        ticker = new TickerPanel();
        ticker.addActionListener(this);
        ticker.setPreferredSize(new Dimension(100, 30)); // the names line is drawn at y 25
        statusLabel = new JLabel(" ");
        south.add(ticker, BorderLayout.CENTER);
        south.add(statusLabel, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);

        fileChooser = new ConfirmOverwriteFileChooser2(this);
        // The two choosers are separate: chart images go through fileChooser, table exports
        // through the static exportFileChooser.
        exportFileChooser = new OverwriteFileChooser5(this);
    }

    /**
     * The order tables under their tab bar: orders by status, automatic orders, history, all
     * orders (column 10 holds the index into MarketState.getMergedOrders) and positions (column 0
     * the symbol), with the buttons that insert, change and remove them and the history period.
     */
    private JPanel buildOrderPanel() {
        final QuoteTable[] tables = { firstOrderTable, secondOrderTable, thirdOrderTable, mergedOrderTable, assetTable };
        final JPanel cards = new JPanel(new java.awt.CardLayout());
        for (int i = 0; i < tables.length; i++)
            cards.add(UiUtils.wrapScroll(tables[i]), Integer.toString(i));
        orderCards = cards;
        // Indexes 0 to 4 are fixed ranges that inPeriod turns into dates; index 5 asks for a
        // custom range in actionPerformed.
        periodCombo = new JComboBox(new String[] { "Hoje", "Ontem", "Últimos 7 dias", "Últimos 30 dias",
                "Últimos 90 dias", "Personalizar" });
        periodCombo.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // The button text is the action command handled in actionPerformed, which acts according
        // to the selected order tab.
        String[] commands = { "Inserir", "Alterar", "Remover" };
        for (int i = 0; i < commands.length; i++) {
            JButton button = new JButton(commands[i]);
            button.addActionListener(this);
            buttons.add(button);
        }
        buttons.add(periodCombo);
        JPanel top = new JPanel(new BorderLayout());
        orderTabs.setPreferredSize(new Dimension(100, 22));
        top.add(orderTabs, BorderLayout.CENTER);
        top.add(buttons, BorderLayout.EAST);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(cards, BorderLayout.CENTER);
        return panel;
    }

    /** Fills the order tables from the lists that the order requests left in MarketState. */
    private void updateOrderTables() {
        String[] orderColumns = { "Ativo", "Lado", "Quantidade", "Preço", "Executada", "Preço médio", "Situação", "Data" };
        // Each table gets a fresh model every call; setRows decides whether it actually replaces
        // the shown one.
        QuoteTableModel orders = new ReadOnlyTableModel(null, orderColumns, 0);
        ArrayList list = MarketState.getOrders();
        for (int i = 0; list != null && i < list.size(); i++)
            orders.addRow(orderRow((Order) list.get(i), -1));
        setRows(firstOrderTable, orders);

        QuoteTableModel autos = new ReadOnlyTableModel(null, new String[] { "Alarme", "Lado", "Qtde.", "Posição" }, 0);
        list = MarketState.getAutoOrders();
        for (int i = 0; list != null && i < list.size(); i++) {
            AlarmOrder auto = (AlarmOrder) list.get(i);
            // the alarm that the key stands for, as the Ordens window names it
            ChartSpec alarm = DataStore.findEntryById(auto.orderKey);
            autos.addRow(new Object[] { alarm != null ? new IndicatorLabel(alarm) : "", auto.getSideLabel(), auto.threshold,
                    auto.enabled ? "Intraday" : "Geral" });
        }
        setRows(secondOrderTable, autos);

        // The combined table has the eight order columns plus the client order id, the order id
        // and the order's position in the full list.
        String[] mergedColumns = new String[orderColumns.length + 3];
        System.arraycopy(orderColumns, 0, mergedColumns, 0, orderColumns.length);
        mergedColumns[8] = "Número";
        mergedColumns[9] = "Id";
        mergedColumns[10] = "Índice";
        QuoteTableModel history = new ReadOnlyTableModel(null, orderColumns, 0);
        QuoteTableModel merged = new ReadOnlyTableModel(null, mergedColumns, 0);
        list = MarketState.getMergedOrders();
        for (int i = 0; list != null && i < list.size(); i++) {
            // History and combined rows are filtered by the period, but column 10 keeps the index
            // in the unfiltered list, so row numbers and list indexes differ once anything is
            // filtered out.
            if (!inPeriod(((Order) list.get(i)).orderDate))
                continue;
            history.addRow(orderRow((Order) list.get(i), -1));
            merged.addRow(orderRow((Order) list.get(i), i));
        }
        setRows(thirdOrderTable, history);
        setRows(mergedOrderTable, merged);

        QuoteTableModel positions = new ReadOnlyTableModel(null, new String[] { "Ativo", "Intraday", "Preço médio", "Geral",
                "Preço médio", "L/P Projetado" }, 0);
        Hashtable table = MarketState.getPositions();
        if (table != null)
            for (Object value : table.values()) {
                Position position = (Position) value;
                positions.addRow(new Object[] { position.ticker, position.buyQuantity, position.buyPrice,
                        position.sellQuantity, position.sellPrice, position.getSellProfit() });
            }
        setRows(assetTable, positions);
    }

    /**
     * Shows the rows in the order table, the user's selected row kept: the model is replaced only
     * when its rows have changed, and the row selected before is selected again.
     */
    private void setRows(QuoteTable table, QuoteTableModel model) {
        QuoteTableModel shown = (QuoteTableModel) table.getModel();
        // Models are compared by column count and cell-by-cell data; an unchanged list keeps the
        // current model, and with it the user's sorting and scrolling.
        if (shown.getColumnCount() == model.getColumnCount() && shown.getDataVector().equals(model.getDataVector()))
            return;
        int selected = table.getSelectedRow();
        table.setModel(model);
        // The selection is restored by row number, not by order, so after rows are inserted above
        // it the selection can move to a different order.
        if (selected >= 0 && selected < model.getRowCount())
            table.setRowSelectionInterval(selected, selected);
    }

    /**
     * Whether a date falls in the history period of periodCombo: today, yesterday, the last 7, 30
     * or 90 days, or the custom range (periodStart, periodEnd, both days included).
     */
    private boolean inPeriod(Calendar date) {
        int index = periodCombo.getSelectedIndex();
        Calendar start = periodStart, end = periodEnd;
        // Index 0 starts today with no end and index 1 runs from yesterday up to, but not
        // including, today. Indexes 2 to 4 go back 7, 30 or 90 days with no end date. With index 5
        // and no custom dates chosen, both bounds stay null and every dated order passes.
        if (index >= 0 && index < 5) {
            int[] days = { 0, 1, 7, 30, 90 };
            start = UiUtils.copyDate(UiUtils.getToday());
            start.add(Calendar.DAY_OF_MONTH, -days[index]);
            end = index == 1 ? UiUtils.copyDate(UiUtils.getToday()) : null;
        } else if (end != null) {
            end = UiUtils.copyDate(end);
            // The custom end is moved one day forward and compared exclusively, so orders from any
            // time on the end date still pass.
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        return date != null && (start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) < 0);
    }

    private Object[] orderRow(Order order, int index) {
        // index -1 gives the eight-column history row; any index from 0 up gives the eleven-column
        // row of the combined table.
        Object[] row = new Object[index >= 0 ? 11 : 8];
        row[0] = order.symbol;
        row[1] = order.getSideLabel();
        row[2] = order.quantity;
        row[3] = order.price;
        row[4] = order.filledQuantity;
        row[5] = order.fillPrice;
        row[6] = order.getStatusLabel();
        row[7] = order.getFormattedDate();
        if (index >= 0) {
            row[8] = order.clientOrderId;
            row[9] = order.id;
            row[10] = index;
        }
        return row;
    }

    /** A tab bar over the cards of its tables, one card per tab. */
    private JPanel tabbedTables(TabBar bar, JPanel cards, QuoteTable[] tables) {
        // Card names are the tab indexes as strings, which stateChanged shows when the bar's
        // selection changes.
        for (int i = 0; i < tables.length; i++)
            cards.add(UiUtils.wrapScroll(tables[i]), Integer.toString(i));
        bar.setPreferredSize(new Dimension(100, 22));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(bar, BorderLayout.NORTH);
        panel.add(cards, BorderLayout.CENTER);
        return panel;
    }

    /** The asset of the main window's book and times & trades: the selected one, else the chart's. */
    String getMarketSymbol() {
        if (selectedAsset != null)
            return selectedAsset.code;
        // Only the first chart cell counts here, not the active one, when no asset has been
        // picked.
        return charts[0].settings != null ? charts[0].settings.name : null;
    }

    /**
     * The main window's book and times & trades tables for its asset, filled as OrderBookFrame
     * and TimesAndTradesFrame fill theirs, with the settings of the main window's panels.
     */
    private void updateMarketTables(String code) {
        // Called on the event thread with the symbol that the refresher has just requested.
        // Without a book the book tables keep their previous models.
        ReportData books = SessionCache.getWithContext(code, SessionCache.getCurrent());
        String[][] headers = { { "Ofertas", "Qtde.", "Compra", "Venda", "Qtde.", "Ofertas" },
                { "Cód.", "Corretora", "Qtde.", "Compra", "Venda", "Qtde.", "Corretora", "Cód." } };
        QuoteTable[] bookTables = { firstBookTable, secondBookTable };
        for (int t = 0; books != null && t < bookTables.length; t++) {
            // The summary tab has as many rows as the longer of its two bottom lists; the full tab
            // uses the longer of the two active row lists.
            int rows = t == 0 ? Math.max(books.bottomRowsA.size(), books.bottomRowsB.size())
                    : Math.max(books.getActiveRows().size(), books.getActiveAltRows().size());
            QuoteTableModel model = new ReadOnlyTableModel(null, headers[t], 0);
            for (int r = 0; r < rows; r++) {
                Object[] row = new Object[headers[t].length];
                for (int c = 0; c < row.length; c++)
                    row[c] = new ReportCell(books, t == 1, c, r);
                model.addRow(row);
            }
            bookTables[t].setModel(model);
        }
        SeriesData2 trades = DataService.query(code, DataService.getFilter());
        // Without trade entries the method stops before touching any trades table, so they keep
        // showing the last data.
        if (trades.entries == null)
            return;
        // The trade model and its sorter (column 0, descending) are installed only once; later
        // calls reuse them.
        if (!(firstTradeTable.getModel() instanceof TradeTableModel)) {
            firstTradeTable.setModel(new TradeTableModel());
            ColumnComparator.installSorter(firstTradeTable, new javax.swing.RowSorter.SortKey(0, javax.swing.SortOrder.DESCENDING));
        }
        // The trade rows are reloaded only when the number of trades or the symbol differs from
        // the previous call.
        if (trades.entries.size() != marketTradeCount || !code.equals(marketTradeSymbol)) {
            marketTradeCount = trades.entries.size();
            marketTradeSymbol = code;
            ((TradeTableModel) firstTradeTable.getModel()).setTrades(trades.entries);
        }
        String[] columns = { "Cód.", "Corretora", "Negócios", "Preço", "Qtde.", "Volume", "%" };
        QuoteTableModel buyers = new ReadOnlyTableModel(null, columns, 0), sellers = new ReadOnlyTableModel(null, columns, 0),
                balance = new ReadOnlyTableModel(null, columns, 0);
        for (Object key : trades.byName.keySet()) {
            PriceInterval info = (PriceInterval) trades.byName.get(key);
            // The broker number is padded to three digits, so broker 7 shows as " 007  ".
            String broker = String.format(" %03d  ", key), caption = " " + DataService.getLabel((Integer) key);
            balance.addRow(new Object[] { broker, caption, String.format("%,d ", info.indexSpan()), String.format("%,.2f ", info.moveSlope()),
                    String.format(" %,.0f ", info.priceSpan()), String.format("%,.2f ", info.moveSpan()), String.format("%,.4f ", info.rangePercent()) });
            // A broker appears among the buyers only with a positive high move, and among the
            // sellers only with a positive low move; the balance tab lists every broker.
            if (info.getHighMove() > 0)
                buyers.addRow(new Object[] { broker, caption, String.format("%,d ", info.getEndIndex()), String.format("%,.2f ", info.highRatio()),
                        String.format(" %,.0f ", info.getHigh()), String.format("%,.2f ", info.getHighMove()), String.format("%,.4f ", info.highPercent()) });
            if (info.getLowMove() > 0)
                sellers.addRow(new Object[] { broker, caption, String.format("%,d ", info.getStartIndex()), String.format("%,.2f ", info.lowRatio()),
                        String.format(" %,.0f ", info.getLow()), String.format("%,.2f ", info.getLowMove()), String.format("%,.4f ", info.lowPercent()) });
        }
        secondTradeTable.setModel(buyers);
        thirdTradeTable.setModel(sellers);
        fourthTradeTable.setModel(balance);
        // max starts at 1, so the bar length never divides by zero and stays between 0 and 100.
        // For example, an area of 50 with a largest area of 200 gives the bar text "025.00".
        float max = 1;
        for (Object value : trades.byTime.values())
            max = Math.max(max, ((Rectangle2) value).getArea());
        QuoteTableModel prices = new ReadOnlyTableModel(null, new String[] { "Preço", "Qtde.", "Volume", "" }, 0);
        // as the Times & Trades window's tab: the highest price first, the last price's level
        // marked by its leading space, the bar split between the buyers' and sellers' quantities
        float last = DataService.getLastValue(code);
        for (Object value : new java.util.TreeMap(trades.byTime).descendingMap().values()) {
            Rectangle2 level = (Rectangle2) value;
            prices.addRow(new Object[] { String.format(level.width == last ? " %,.2f " : "%,.2f ", level.width),
                    String.format("%,.0f ", level.height), String.format("%,.2f ", level.getArea()),
                    String.format("%06.2f %.0f %.0f ", level.getArea() / max * 100, level.positionY, level.positionX) });
        }
        fifthTradeTable.setModel(prices);
    }

    private QuoteTable newTable() {
        return newTable(new String[0]);
    }

    private QuoteTable newTable(String[] columns) {
        QuoteTable table = new QuoteTable();
        table.setModel(new ReadOnlyTableModel(null, columns, 0));
        // The tables are built without a change listener, so edits or model swaps here report
        // nothing back.
        table.changeListener = null;
        return table;
    }

    private TabBar newTabBar(String[] titles) {
        TabBar bar = new TabBar(this);
        for (int i = 0; i < titles.length; i++)
            bar.addTab(titles[i]);
        // These fixed tab bars cannot be closed; only the chart tab bar sends "RemoveTab".
        bar.disableClosing(true);
        return bar;
    }

    private void fillPortfolioCombo() {
        Hashtable groups = AssetCatalog.getGroups();
        ArrayList names = groups != null ? new ArrayList(groups.keySet()) : new ArrayList();
        Collections.sort(names);
        // The listener is removed while the combo is refilled, so the add and select events do not
        // each call selectPortfolio; it is added back at the end.
        searchOptions.removeActionListener(this);
        searchOptions.removeAllItems();
        for (int i = 0; i < names.size(); i++)
            if (isPortfolioShown((String) names.get(i)))
                searchOptions.addItem(names.get(i));
        // With no restored portfolio the first name in alphabetical order is chosen, even when its
        // family is hidden from the combo.
        if (portfolioName == null && names.size() > 0)
            portfolioName = (String) names.get(0);
        searchOptions.setSelectedItem(portfolioName);
        searchOptions.addActionListener(this);
    }

    /**
     * Whether the quotes dialog's options show the portfolio's family: general, Bovespa indices,
     * sectors, subsectors, segments (told apart as FilterDialog does), or the user's own.
     */
    private boolean isPortfolioShown(String name) {
        Asset asset = AssetCatalog.getItem(name);
        // A name without a catalog asset is one of the user's own portfolios. The checks run in
        // order, so a kind 4 asset is an index whatever its group prefix says.
        if (asset == null)
            return tableLayout.auxFlag5;
        if (asset.kind == 4)
            return tableLayout.auxFlag1;
        if (asset.group.startsWith("SETOR:"))
            return tableLayout.auxFlag2;
        if (asset.group.startsWith("SUBSETOR:"))
            return tableLayout.auxFlag3;
        if (asset.group.startsWith("SEGMENTO:"))
            return tableLayout.auxFlag4;
        return tableLayout.auxFlag0;
    }

    /** Asks the server for the quotes of the portfolio's assets and shows them. */
    private void selectPortfolio(String name) {
        if (name == null)
            return;
        portfolioName = name;
        client.clearQuoteListKey();
        // The options watched for the options window are requested with the portfolio; only when
        // the request succeeds is the quote watch restarted at key 0.
        if (client.requestQuoteList(name, true, null, false, new ArrayList(), false, optionCodes())) {
            quotesKey = 0;
            client.resetQuoteListWatch(quotesKey);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateQuoteTable();
                updateTicker();
            }
        });
    }

    /** The options window's underlying and its options, watched beside the portfolio. */
    private ArrayList optionCodes() {
        if (optionsWindow == null || lastSymbol == null)
            return null;
        // The underlying is appended after its siblings so its own quote is watched too.
        ArrayList codes = StrategyBuilder.findSiblings(AssetCatalog.getItem(lastSymbol));
        codes.add(lastSymbol);
        return codes;
    }

    /**
     * Watches the quotes of the options window's underlying when it opens or changes (the window then
     * waits, with the wait cursor, for its refresh), and shows them.
     */
    private void loadOptions() {
        // Runs on every refresher tick: nothing happens unless the options window's underlying
        // differs from the one last requested, or the window still shows the wait cursor.
        if (optionsWindow == null || lastSymbol == null
                || lastSymbol.equals(optionsSymbol) && optionsWindow.getCursor().getType() != Cursor.WAIT_CURSOR)
            return;
        // Recorded before the request, so the next ticks skip this until the underlying changes
        // again.
        optionsSymbol = lastSymbol;
        selectPortfolio(portfolioName);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                optionsWindow.refresh();
            }
        });
    }

    /** Rows of the quote table: the portfolio's assets, columns as the table layout says. */
    private void updateQuoteTable() {
        ArrayList symbols = portfolioName != null ? AssetCatalog.getGroup(portfolioName) : null;
        int[] order = tableLayout.getColumnOrder();
        boolean[] visible = tableLayout.getColumnVisibility();
        // order[i] is the display position of column i
        Integer[] byPosition = new Integer[order.length];
        // order maps column to display position, so it is inverted here. For example, order {2, 0,
        // 1} with all columns visible gives byPosition {1, 2, 0}, which lists column 1 first.
        // Hidden columns and positions beyond the array leave gaps that are skipped below.
        for (int i = 0; i < order.length; i++)
            if (visible[i] && order[i] < byPosition.length)
                byPosition[order[i]] = i;
        ArrayList columns = new ArrayList();
        for (int i = 0; i < byPosition.length; i++)
            if (byPosition[i] != null)
                columns.add(byPosition[i]);
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = TableLayout.getColumnHeader((Integer) columns.get(i));
        QuoteTableModel model = new ReadOnlyTableModel(null, names, 0);
        for (int r = 0; symbols != null && r < symbols.size(); r++) {
            StockQuote quote = HistoryCache.getInstrument((String) symbols.get(r));
            // Assets without a cached quote are left out, so the table can have fewer rows than
            // the portfolio has assets.
            if (quote == null)
                continue;
            Object[] row = new Object[names.length];
            for (int c = 0; c < names.length; c++)
                row[c] = new QuoteCellFormatter(quote, (Integer) columns.get(c));
            model.addRow(row);
        }
        int selected = quoteTable.getSelectedRow();
        // the order the user chose by the header is kept in the layout, as the dialog's is
        if (quoteTable.getRowSorter() != null && !quoteTable.getRowSorter().getSortKeys().isEmpty()) {
            javax.swing.RowSorter.SortKey key = (javax.swing.RowSorter.SortKey) quoteTable.getRowSorter().getSortKeys().get(0);
            if (key.getColumn() < quoteTable.getModel().getColumnCount()) {
                tableLayout.sortColumnIndex = TableLayout.indexOfColumnHeader(quoteTable.getModel().getColumnName(key.getColumn()));
                tableLayout.sortOrder = key.getSortOrder();
            }
            quoteTable.setRowSorter(null);
        }
        quoteTable.setModel(model);
        quoteTable.scaleFont(tableLayout.extraDigit, null);
        // The saved sort is applied again only if its column is still visible, at that column's
        // new position.
        if (tableLayout.sortActive && columns.indexOf(tableLayout.sortColumnIndex) >= 0)
            QuoteComparator.applySortKey(quoteTable, new javax.swing.RowSorter.SortKey(columns.indexOf(tableLayout.sortColumnIndex),
                    tableLayout.sortOrder));
        if (selected >= 0 && selected < model.getRowCount())
            quoteTable.setRowSelectionInterval(selected, selected);
    }

    /** The ticker shows the assets of the portfolio chosen for the quote table. */
    private void updateTicker() {
        String name = tickerPortfolio != null ? tickerPortfolio : portfolioName;
        if (name == null)
            return;
        ticker.setSymbols(name, tickerSpeed, tickerName, tickerPrice, tickerVariation);
        if (!ticker.isRunning())
            ticker.start();
    }

    /** Double click on a quote: its chart in the main chart cell. */
    private void selectQuoteRow() {
        int row = quoteTable.getSelectedRow();
        if (row < 0)
            return;
        // The row is converted to the model's index because a sorter may reorder the view; model
        // column 0 holds the quote's cell formatter.
        Object cell = quoteTable.getModel().getValueAt(quoteTable.convertRowIndexToModel(row), 0);
        if (cell instanceof QuoteCellFormatter)
            showAsset(AssetCatalog.getItem(((QuoteCellFormatter) cell).quote.symbol));
    }

    private void showAsset(Asset asset) {
        if (asset == null)
            return;
        // The editor context follows the picked asset so dialogs opened next start from it.
        selectedAsset = editorContext = asset;
        activeChart.loadAsset(asset);
        activeChart.updateHeader(asset);
        loadChart(activeChart);
        // Only marks the workspace dirty; the refresh thread saves it.
        persistConfig(false);
        // the charts of its asset group, and those that follow the quotes ("C")
        followAsset(linkedCharts(activeChart, activeChart.settings != null ? activeChart.settings.commentFirst : null, true), asset);
        followAsset(linkedCharts(activeChart, "C", true), asset);
    }

    private void loadNews(boolean reset) {
        ArrayList list = client.loadNewsList(newsBovespa, newsBmf, newsSearch);
        // A failed request keeps the current news unless reset is asked, in which case the table
        // is emptied.
        if (list == null && !reset)
            return;
        // The model is built on the event thread from newsItems, so the table is only touched on
        // that thread.
        newsItems = list != null ? list : new ArrayList();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                QuoteTableModel model = new ReadOnlyTableModel(null, new String[] { "Data", "Notícia" }, 0);
                for (int i = 0; i < newsItems.size(); i++) {
                    CurrencyInfo item = (CurrencyInfo) newsItems.get(i);
                    model.addRow(new Object[] { UiUtils.formatDate(item.date, true), item.symbol });
                }
                newsTable.setModel(model);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // charts

    /** Brings the bars of the chart's asset and period from the server, then redraws it. */
    void loadChart(final ChartToolbar cell) {
        if (cell == null || cell.settings == null || cell.settings.name == null)
            return;
        // the chart tab's title follows the chart shown
        if (cell == charts[0] && chartTab >= 0 && chartTab < tabBar.getTabCount())
            titleChartTab(chartTab, cell.settings);
        final String symbol = cell.settings.name;
        final TimeFrame period = UiUtils.normalizeTimeFrame(cell.getPeriod(), cell.getTickSize());
        final ArrayList symbols = cell.getAvailableSymbols();
        // the intraday history that a series asked for while it was laid out (TpoProfile)
        final String requested = requestedLabel;
        final TimeFrame requestedPeriod = requestedTimeFrame;
        requestedLabel = null;
        new Thread() {
            public void run() {
                // The fetches run on their own thread; finally makes sure the cell leaves its busy
                // state even when a fetch throws.
                cell.setBusy(true);
                try {
                    for (int i = 0; i < symbols.size(); i++)
                        fetchChartData((String) symbols.get(i), period);
                    if (requested != null)
                        fetchChartData(requested, requestedPeriod);
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            cell.setBusy(false);
                            // unless the cell shows another asset by now (another tab, another pick)
                            if (cell.settings != null && symbol.equals(cell.settings.name)) {
                                cell.loadAsset(AssetCatalog.getItem(symbol));
                                cell.updateHeader(AssetCatalog.getItem(symbol));
                            }
                            cell.refresh();
                            // a chart window waits, dirty, until its data is here
                            Window window = SwingUtilities.getWindowAncestor(cell.getChart());
                            if (window instanceof ChartFrame)
                                ((ChartFrame) window).requestRedraw();
                            // A request that arrived during the load, and differs from the one
                            // just fetched, makes the cell load again.
                            if (requestedLabel != null && !requestedLabel.equals(requested))
                                loadChart(cell);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * A chart tab's title and tooltip, as at login: the asset and period of its chart.
     */
    private void titleChartTab(int index, SeriesConfig config) {
        tabBar.setTabTitle(index, formatSeriesTitle(this, config.name, config.period, config.subPeriod, config.count));
        tabBar.setTabTooltip(index, String.format("%s [%s]", AssetCatalog.getItem(config.name),
                activeChart.formatPeriod(config.period, config.subPeriod, config.count)));
    }

    /**
     * Shows the chart of a tab in the chart cell; the tab it leaves keeps its chart's settings.
     */
    private void selectChartTab(int index) {
        // The settings of the tab being left are written back first; chartTab -1, as set after a
        // removal, skips that step. index must be below savedSeries.size().
        if (chartTab >= 0 && chartTab < savedSeries.size() && charts[0].settings != null)
            savedSeries.set(chartTab, charts[0].settings);
        chartTab = index;
        tabBar.setSelectedIndex(index);
        SeriesConfig config = (SeriesConfig) savedSeries.get(index);
        // A tab without a saved configuration keeps whatever charts[0] shows.
        if (config != null) {
            charts[0].applySettings(config, true);
            loadChart(charts[0]);
        }
        tabBar.repaint();
    }

    /**
     * One chart cell per series in the chart area, each a chart of its own: one cell fills it,
     * two to four take ChartToolbar's layouts (side by side, one left and two right, a grid). The
     * active chart keeps its place where the cells still reach it.
     */
    private void layoutCharts(SeriesConfig[] series) {
        // The active cell's position is remembered before the old cells are finished; if it was
        // not among them, or the new layout has fewer cells, the first cell becomes active.
        int active = charts != null ? java.util.Arrays.asList(charts).indexOf(activeChart) : 0;
        for (int i = 0; charts != null && i < charts.length; i++)
            charts[i].finish();
        charts = new ChartToolbar[series.length];
        for (int i = 0; i < charts.length; i++) {
            // The last argument is the number of cells when there are several, or 0 for a single
            // cell that fills the area.
            charts[i] = new ChartToolbar((JPanel) displayPanel, chartHeader, i, charts.length > 1 ? charts.length : 0);
            charts[i].showConfig = true;
            charts[i].addActionListener(this);
            charts[i].addChangeListener(this);
            if (series[i] != null)
                charts[i].applySettings(series[i], true);
            charts[i].applyTheme();
            charts[i].layoutComponents(false, false);
        }
        activeChart = toolbar = charts[active >= 0 && active < charts.length ? active : 0];
        displayPanel.repaint();
    }

    /** The simultaneous charts of "Configurar gráfico": the cells there keep their charts, a new one starts as a copy of the active chart. */
    private void setChartCount(int count) {
        SeriesConfig[] series = new SeriesConfig[count];
        for (int i = 0; i < count; i++)
            series[i] = i < charts.length ? charts[i].settings
                    : activeChart.settings != null ? new SeriesConfig(activeChart.settings.toString()) : null;
        layoutCharts(series);
        for (int i = 0; i < charts.length; i++)
            loadChart(charts[i]);
    }

    /** The layout of a chart that has none saved: the price pane alone. */
    static SeriesConfig newChartConfig(String symbol) {
        // The model holds a single pane with the price series, coloured by the current theme, and
        // its text becomes the configuration's description.
        FibonacciRetracement model = new FibonacciRetracement();
        model.setKind(ThemePalette.getThemeId());
        Chart price = new Chart();
        price.addSeries(new PriceSeries());
        ArrayList panes = new ArrayList();
        panes.add(price);
        model.setLevelItems(panes);
        SeriesConfig config = new SeriesConfig();
        config.name = symbol;
        config.description = model.toString();
        return config;
    }

    private void fetchChartData(String symbol, TimeFrame period) {
        // Daily history is always requested; intraday data is added only for intraday periods,
        // then the day's quote.
        client.loadStockHistory(symbol, period, 0);
        if (HistoryCache.isIntraday(period))
            client.loadIntradayData(symbol, period);
        client.loadStockDay(symbol);
    }

    /** A saved model on the active chart (option 0) or on every chart, each keeping its asset. */
    private void applyModel(SeriesConfig model, int option) {
        ArrayList cells = new ArrayList();
        if (option == 0)
            cells.add(activeChart);
        else {
            // Option 1 takes only the main window's cells; every higher option adds the detached
            // chart windows too.
            cells.addAll(java.util.Arrays.asList(charts));
            // 1: the simultaneous charts of the main window; 2: all; 3 to 12: the charts of group 01 to 10
            if (option != 1)
                cells.addAll(detachedCharts);
        }
        for (int i = 0; model != null && i < cells.size(); i++) {
            ChartToolbar cell = (ChartToolbar) cells.get(i);
            // Options from 3 on name a group: option 3 becomes "01" and option 12 "10". A cell
            // matches when its asset group or its period group equals it, and cells without
            // settings are skipped.
            String group = String.format("%02d", option - 2);
            if (option >= 3 && (cell.settings == null || !group.equals(cell.settings.commentFirst) && !group.equals(cell.settings.commentSecond)))
                continue;
            SeriesConfig config = new SeriesConfig(model.toString());
            // The model is applied to a fresh copy with the cell's own asset, so each chart keeps
            // its symbol and takes only the layout.
            if (cell.settings != null)
                config.name = cell.settings.name;
            cell.applySettings(config, true);
            loadChart(cell);
        }
    }

    /** Symbols that the open charts, books and times & trades show, kept in the history cache. */
    ArrayList getActiveSymbols() {
        // The list can contain the same symbol several times, once for each view that shows it.
        ArrayList symbols = new ArrayList();
        for (int i = 0; i < charts.length; i++)
            symbols.addAll(charts[i].getAvailableSymbols());
        for (int i = 0; i < detachedCharts.size(); i++)
            symbols.addAll(((ChartToolbar) detachedCharts.get(i)).getAvailableSymbols());
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof OrderBookFrame && windows[i].isVisible())
                symbols.add(((OrderBookFrame) windows[i]).stock.code);
            else if (windows[i] instanceof TimesAndTradesFrame && windows[i].isVisible())
                symbols.add(((TimesAndTradesFrame) windows[i]).getSecurity().code);
        }
        return symbols;
    }

    /** The history that a backtest about to run asks for (its assets, at its period). */
    private void loadBacktestData() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Each waiting backtest window is served with the assets of chartPrototype at its
            // period, then marked as refreshed so the next tick skips it.
            if (windows[i] instanceof BacktestFrame && ((BacktestFrame) windows[i]).needsRefresh) {
                StrategyRunner runner = chartPrototype;
                ArrayList names = runner != null ? runner.config.getExtras() : null;
                for (int n = 0; names != null && n < names.size(); n++)
                    fetchChartData((String) names.get(n), UiUtils.normalizeTimeFrame(runner.timeframe, runner.periodSize));
                ((BacktestFrame) windows[i]).markRefreshed();
            }
        }
    }

    /** The robots' tallies (RBOSTS) and the trades and positions each has gained (RBORES), for RobotWindow and the charts. */
    private void loadRobotResults() {
        Hashtable robots = ItemCache.getItems();
        // Without known robots no status or result request is sent.
        if (robots == null || robots.isEmpty())
            return;
        client.loadRboStatus(-1);
        ArrayList keys = new ArrayList(robots.keySet());
        for (int i = 0; i < keys.size(); i++)
            client.loadRboResults((Integer) keys.get(i), false, false);
    }

    boolean checkChart(ChartToolbar cell) {
        return cell != null && cell.settings != null && HistoryCache.getBars(cell.settings.name, cell.getPeriod(), 0) != null;
    }

    boolean tryAddChart(ChartToolbar cell) {
        // A window's chart is recorded once even when this is called again for it; the result is
        // always true.
        if (!detachedCharts.contains(cell))
            detachedCharts.add(cell);
        loadChart(cell);
        return true;
    }

    void removeFrame(ChartFrame frame) {
        detachedCharts.remove(frame.getChart());
    }

    /** The asset of a chart goes to the other charts of its asset group (GroupDialog). */
    void recordChart(ChartToolbar cell, String code, String comment) {
        loadChart(cell);
        followAsset(linkedCharts(cell, comment, true), AssetCatalog.getItem(code));
    }

    /** The period of a chart goes to the other charts of its period group. */
    void recordPeriod(ChartToolbar cell, TimeFrame period, int tickSize, int count) {
        // a chart window leaves the list when its period changes (removeFrame) and is back here
        if (!java.util.Arrays.asList(charts).contains(cell) && !detachedCharts.contains(cell))
            detachedCharts.add(cell);
        loadChart(cell);
        ArrayList cells = linkedCharts(cell, cell.settings != null ? cell.settings.commentSecond : null, false);
        for (int i = 0; i < cells.size(); i++) {
            ChartToolbar other = (ChartToolbar) cells.get(i);
            // Charts already on this period and tick size are skipped. Period indexes below 18 go
            // through the chart's own period selector; higher ones are written into its settings
            // with the tick size and loaded directly.
            if (other.getPeriod() == period && other.getTickSize() == tickSize)
                continue;
            int index = SeriesConfig.indexOfFrequency(period);
            if (index < 18) {
                other.selectPeriodIndex(index);
            } else {
                other.settings.period = index;
                other.settings.subPeriod = tickSize;
                other.applySettings(other.settings, true);
                loadChart(other);
            }
        }
    }

    /** The charts (cells and chart windows) other than cell whose asset or period group is group. */
    private ArrayList linkedCharts(ChartToolbar cell, String group, boolean asset) {
        ArrayList cells = new ArrayList();
        // Only the main window's cells and visible chart windows are searched; hidden chart
        // windows are not linked.
        ArrayList all = new ArrayList(java.util.Arrays.asList(charts));
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof ChartFrame && windows[i].isVisible())
                all.add(((ChartFrame) windows[i]).getChart());
        // A null or empty group links nothing. asset selects the asset group (commentFirst) or the
        // period group (commentSecond), and the starting cell itself is never included.
        for (int i = 0; group != null && group.length() > 0 && i < all.size(); i++) {
            ChartToolbar other = (ChartToolbar) all.get(i);
            if (other != cell && other.settings != null && !cells.contains(other)
                    && group.equals(asset ? other.settings.commentFirst : other.settings.commentSecond))
                cells.add(other);
        }
        return cells;
    }

    private void followAsset(ArrayList cells, Asset asset) {
        for (int i = 0; asset != null && i < cells.size(); i++) {
            ChartToolbar other = (ChartToolbar) cells.get(i);
            // Charts already showing the asset are skipped, which also stops group members from
            // reloading each other.
            if (asset.code.equals(other.settings.name))
                continue;
            ChartFrame frame = null;
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++)
                if (windows[w] instanceof ChartFrame && ((ChartFrame) windows[w]).getChart() == other)
                    frame = (ChartFrame) windows[w];
            // A chart inside a chart window changes asset through that window, so the window
            // updates its own title and state; main-window cells load directly.
            if (frame != null) {
                frame.loadSymbol(asset);
            } else {
                other.loadAsset(asset);
                other.updateHeader(asset);
                loadChart(other);
            }
        }
    }

    void openChart(SeriesConfig config, ChartSpec alarm, TradeSummary2 backtest, TradeStatistics trades) {
        ChartFrame frame = new ChartFrame(this, config, alarm, backtest, trades);
        frame.setVisible(true);
        loadChart(frame.getChart());
    }

    void exportChart(JPanel panel, ChartToolbar cell, ChartToolbar[] cells, GradientTextPanel header, Asset legend,
            boolean legendToolbar) {
        // The image is written on its own thread after a file is approved; Cancel does nothing.
        if (fileChooser.showSaveDialog(getWindow()) == JFileChooser.APPROVE_OPTION)
            new ChartImageSaver(this, cells, panel, legendToolbar, header, cell, cell.getTheme()).start();
    }

    static void refreshCharts(AppController controller, boolean zoom) {
        for (int i = 0; i < controller.charts.length; i++) {
            controller.charts[i].layoutComponents(false, false);
            controller.charts[i].refresh();
        }
    }

    static void setChartIndex(AppController controller, int index) {
        controller.chartIndex = index;
    }

    static void setPanelIndex(AppController controller, int index) {
        controller.panelIndex = index;
    }

    static void setSelectedAsset(AppController controller, Asset asset) {
        controller.selectedAsset = controller.editorContext = asset;
    }

    static void updateAssetPanels(AppController controller, Asset asset) {
        controller.showAsset(asset);
    }

    static String formatSeriesTitle(AppController controller, String name, int interval, int count, int option) {
        return String.format("%s [%s]", name, controller.activeChart.formatPeriod(interval, count, option));
    }

    static void setPanelsLocked(AppController controller, boolean locked) {
        controller.panelsLocked = locked;
    }

    static void setRefreshFlag1(AppController controller, boolean value) {
        controller.chartReloadRequested = value;
    }

    static void setRefreshFlag2(AppController controller, boolean value) {
        controller.layoutRequested = value;
    }

    static void setRefreshFlag3(AppController controller, boolean value) {
        controller.titlesRequested = value;
    }

    static void setRefreshFlag4(AppController controller, boolean value) {
        controller.focusRequested = value;
    }

    void refreshAll() {
        for (int i = 0; i < charts.length; i++)
            charts[i].refresh();
        for (int i = 0; i < detachedCharts.size(); i++)
            ((ChartToolbar) detachedCharts.get(i)).refresh();
    }

    void updateStatus() {
        statusLabel.setText(MarketState.isLoggedIn() && account != null && account.name != null ? account.name : " ");
    }

    // ---------------------------------------------------------------------------------------------
    // busy state and saved settings

    void setBusy(boolean value) {
        busy = value;
        // The count never drops below 0, so an extra false only restores the normal cursor; the
        // busy field itself keeps only the last value passed.
        busyCount = Math.max(0, busyCount + (value ? 1 : -1));
        setCursor(Cursor.getPredefinedCursor(busyCount > 0 ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /** Saves the workspace to the server now, or marks it to be saved by the refresh thread. */
    void persistConfig(boolean now) {
        // The dirty flag is always set. Without now, or before login, nothing is sent and the
        // refresh thread saves on a later tick.
        configDirty = true;
        if (!now || account == null)
            return;
        // The flag is cleared before the values are sent, so a change made during the save marks
        // the workspace dirty again for the next tick.
        configDirty = false;
        for (int i = 0; i < CONFIG_NAMES.length; i++) {
            String value = configValue(CONFIG_NAMES[i]);
            // A null value, such as no portfolio chosen, is not sent, so the server keeps its
            // earlier value for that name.
            if (value != null)
                client.saveConfig(CONFIG_NAMES[i], value);
        }
    }

    private String configValue(String name) {
        switch (name) {
        case "Cotacoes":
            return tableLayout.toString();
        case "Carteira":
            return portfolioName;
        case "Portfolios":
            StringBuffer list = new StringBuffer();
            Hashtable groups = AssetCatalog.getGroups();
            for (Object key : groups != null ? groups.keySet() : new HashSet()) {
                if (serverPortfolios.contains(key))
                    continue;
                // Each user portfolio is written as name=symbol,symbol and closed with '|', e.g.
                // "Mine=A,B|Other=C|"; restoreConfig splits it the same way.
                list.append(key).append('=');
                ArrayList symbols = (ArrayList) groups.get(key);
                for (int i = 0; i < symbols.size(); i++)
                    list.append(i > 0 ? "," : "").append(symbols.get(i));
                list.append('|');
            }
            return list.toString();
        case "Graficos":
            // the chart of each tab; a chart's settings hold no "-"
            if (chartTab >= 0 && chartTab < savedSeries.size() && charts[0].settings != null)
                savedSeries.set(chartTab, charts[0].settings);
            StringBuffer tabs = new StringBuffer();
            for (int i = 0; i < savedSeries.size(); i++)
                if (savedSeries.get(i) != null)
                    tabs.append(savedSeries.get(i)).append('-');
            return tabs.toString();
        case "Simultaneos":
            // the number of chart cells, then the series of each cell after the first (the tab's)
            StringBuffer cells = new StringBuffer().append(charts.length).append('-');
            for (int i = 1; i < charts.length; i++)
                cells.append(charts[i].settings != null ? charts[i].settings : "").append('-');
            return cells.toString();
        case "Estudos":
            return ItemStore.serialize(false);
        case "Modelos":
            return DataStore2.getStringValue();
        case "Backtests":
            return IndicatorRegistry.getStringValue();
        case "Opcoes":
            return StrategyBuilder.getStringValue();
        // The last name, "Boletas", falls here and stores the order ticket session.
        default:
            return MarketState.getStringValue();
        }
    }

    /** The workspace saved by persistConfig, read back after the login. */
    private void restoreConfig() {
        // Portfolios already present before the saved ones are merged are the server's; they are
        // remembered so configValue does not save them as the user's own.
        serverPortfolios = new HashSet(AssetCatalog.getGroups() != null ? AssetCatalog.getGroups().keySet() : new HashSet());
        for (int i = 0; i < CONFIG_NAMES.length; i++) {
            // Each name is read from config/<login>/<name>; a missing or empty value keeps the
            // current state for that name.
            byte[] data = client.fetchRaw(String.format("config/%s/%s", account.code, CONFIG_NAMES[i]));
            String value = data != null && data.length > 0 ? new String(data, java.nio.charset.StandardCharsets.UTF_8) : null;
            if (value == null)
                continue;
            switch (CONFIG_NAMES[i]) {
            case "Cotacoes":
                tableLayout = new TableLayout(value);
                break;
            case "Carteira":
                portfolioName = value;
                break;
            case "Portfolios":
                Hashtable groups = AssetCatalog.getGroups();
                String[] entries = value.split("\\|");
                // Entries without '=' or with an empty name are skipped; a saved name equal to a
                // server portfolio replaces its list.
                for (int e = 0; groups != null && e < entries.length; e++) {
                    int p = entries[e].indexOf('=');
                    if (p > 0)
                        groups.put(entries[e].substring(0, p),
                                new ArrayList(java.util.Arrays.asList(entries[e].substring(p + 1).split(","))));
                }
                break;
            case "Graficos":
                savedSeries.clear();
                String[] tabs = value.split("-");
                for (int t = 0; t < tabs.length; t++)
                    if (tabs[t].length() > 0)
                        savedSeries.add(new SeriesConfig(tabs[t]));
                try {
                    // The tab bar and the first cell belong to the event thread, so they are
                    // rebuilt there; invokeAndWait holds the loop until that is done. An exception
                    // from it is ignored and the loop goes on to the next name.
                    SwingUtilities.invokeAndWait(() -> {
                        tabBar.clear();
                        for (int t = 0; t < savedSeries.size(); t++)
                            tabBar.addTab(((SeriesConfig) savedSeries.get(t)).name);
                        chartTab = 0;
                        tabBar.setSelectedIndex(0);
                        if (!savedSeries.isEmpty())
                            charts[0].applySettings((SeriesConfig) savedSeries.get(0), true);
                    });
                } catch (Exception e) {
                }
                break;
            case "Simultaneos":
                String[] cells = value.split("-");
                // "Graficos" comes before "Simultaneos" in the names, so charts[0] already shows
                // the first tab's chart when the layout takes it as cell 0. Cells missing from the
                // value start empty.
                SeriesConfig[] series = new SeriesConfig[Integer.parseInt(cells[0])];
                for (int c = 1; c < series.length; c++)
                    series[c] = c < cells.length && cells[c].length() > 0 ? new SeriesConfig(cells[c]) : null;
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        series[0] = charts[0].settings;
                        layoutCharts(series);
                    });
                } catch (Exception e) {
                }
                break;
            case "Estudos":
                ItemStore.loadItems(value);
                break;
            case "Modelos":
                DataStore2.load(value);
                break;
            case "Backtests":
                IndicatorRegistry.parse(value);
                break;
            case "Opcoes":
                StrategyBuilder.load(value);
                break;
            default:
                // Every name not matched above, which is "Boletas", restores the order ticket
                // session.
                MarketState.setSession(new TradeSetup(value));
            }
        }
    }

    void alarmsChanged() {
        // The refresh thread sends the alarms on its next tick and clears the flag.
        processingAlarms = true;
    }

    void notifyChanged() {
        persistConfig(true);
    }

    void ensureLoaded() {
        // Dividends are requested only once their index has not been loaded; the open dividends
        // windows are refreshed either way.
        if (!QuoteIndex.isLoaded())
            client.loadDividends();
        refreshWindows(DividendsFrame.class);
    }

    /** The open dividends or market summary windows show the data just loaded. */
    private void refreshWindows(final Class type) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (type.isInstance(windows[i]) && windows[i].isVisible()) {
                        // Only DividendsFrame and MarketSummaryWindow are handled: any other type
                        // would be cast to MarketSummaryWindow.
                        if (windows[i] instanceof DividendsFrame)
                            ((DividendsFrame) windows[i]).refresh();
                        else
                            ((MarketSummaryWindow) windows[i]).refresh();
                    }
            }
        });
    }

    /** Whether the account may pick assets other than BM&F ones (kind 5): Bovespa in real time. */
    boolean acceptsRegularAssets() {
        return account != null && account.url != null && account.url.length() > 0;
    }

    /** Whether the account may pick BM&F assets (kind 5): BM&F in real time. */
    boolean acceptsType5Assets() {
        return account != null && account.language != null && account.language.length() > 0;
    }

    boolean isSetupsEnabled() {
        return account != null && (account.recurring || account.movable);
    }

    boolean isExecutionEnabled() {
        return account != null && (account.recurring || account.movable);
    }

    String getUserName() {
        return account != null ? account.name : null;
    }

    String getUserLogin() {
        // The login is lower-cased; null without an account or a login code.
        return account != null && account.code != null ? account.code.toLowerCase() : null;
    }

    void savePortfolio(String name, ArrayList symbols) {
        Hashtable groups = AssetCatalog.getGroups();
        if (groups == null)
            return;
        // The list is copied, so later changes to the caller's list do not reach the catalog; the
        // combo is refilled and the workspace saved at once.
        groups.put(name, new ArrayList(symbols));
        AssetCatalog.setGroups(groups);
        fillPortfolioCombo();
        persistConfig(true);
    }

    void updateHistory() {
        client.loadMarketOverview();
        refreshWindows(MarketSummaryWindow.class);
    }

    // ---------------------------------------------------------------------------------------------
    // orders

    OrderEntryDialog getOrderDialog() {
        // Created on first use and reused afterwards, so the dialog keeps its tab and fields
        // between openings.
        if (orderDialog == null)
            orderDialog = new OrderEntryDialog(null, this);
        return orderDialog;
    }

    /** The account that the order requests name: the login of the session. */
    private String routingAccount() {
        // Without a session the requests name an empty account.
        return account != null ? account.code : "";
    }

    void sendOrder(Order order) {
        busy = true;
        // The order is sent and the order list reloaded on the caller's thread; busy covers both
        // steps.
        client.sendOrder(routingAccount(), order);
        loadOrders();
        busy = false;
    }

    void submitOrder(Order order, TradeRule rule) {
        sendOrder(order);
        // The stop order for the rule is sent only after the main order and its list reload.
        if (rule != null)
            client.sendStopOrder(routingAccount(), rule);
    }

    /** Leaves the cancel to the refresh thread, which clears busy once it is answered. */
    void cancelOrder(Order order) {
        busy = true;
        // cancelSucceeded is reset so a window polling busy reads the new answer, which
        // serveRequests stores.
        cancelSucceeded = false;
        cancelRequest = order;
    }

    void insertOrder(Order order) {
        client.insertOrder(routingAccount(), order);
        loadAccounts();
    }

    void removeOrder(String symbol, String orderId) {
        client.deleteOrder(routingAccount(), symbol, orderId);
        loadAccounts();
    }

    void saveAutoOrder(AlarmOrder order) {
        client.setAutoOrder(routingAccount(), order);
        // The automatic order list is read back after each change, so MarketState shows what the
        // server now holds.
        MarketState.setAutoOrders(client.loadAutoOrders(routingAccount()));
    }

    void removeAutoOrder(AlarmOrder order) {
        client.deleteAutoOrder(routingAccount(), order);
        MarketState.setAutoOrders(client.loadAutoOrders(routingAccount()));
    }

    /** Sends the changed price or quantity of an order (dragged on the chart). */
    void modifyOrder(Order order) {
        client.modifyOrder(routingAccount(), order);
        loadOrders();
    }

    /** Tells the order views that the lists in MarketState have changed. */
    void updateOrderView() {
        MarketState.fireOrderListChanged(true);
    }

    /** The account's order history and automatic orders. */
    void loadAccounts() {
        client.loadOrderHistory(routingAccount());
        client.loadAutoOrders(routingAccount());
    }

    /** The history period chosen in periodCombo (periodStart, periodEnd for the custom one). */
    void applyPeriod() {
        loadAccounts();
        updateOrderView();
    }

    void updateRouting() {
        // The routing refresh runs on its own thread, so the caller is not held by the server
        // requests.
        new Thread(new RefreshTask2(this, true, true, true)).start();
    }

    void clearRouting() {
        orderRoutingActive = false;
        // Trading is switched off and the order window hidden; the window object is kept for
        // showOrders.
        MarketState.setTradingEnabled(false);
        if (orderWindow != null)
            orderWindow.setVisible(false);
    }

    void resetState() {
        routingMode = 0;
        orderRoutingActive = false;
        MarketState.clear();
    }

    /** Shares a backtest (kind 10) or a robot (kind 20) with another user; the result in status. */
    void shareConfig(int kind, String user, Object config) {
        status = -1;
        // status is -1 while the request is out and then holds the server's answer.
        status = client.sendHoldingUpdate(kind, user, config);
    }

    void reloadSetups() {
        DataStore.rebuildCategoryIndex();
        processingAlarms = true;
    }

    /**
     * The alarm requests of AlarmsWindow: saves the changed alarms and setups (SAVEALARM), removes
     * one or all fired alarms (REMOVEALARM, CLEARALARM), then brings in the alarms fired since the
     * last call (STSALARM), with their sound and popup as the alarm options set them.
     */
    private void serveAlarms() {
        if (account == null)
            return;
        if (processingAlarms) {
            // Pending alarm changes are sent first, before any removal, so the server works on the
            // current alarm list.
            client.saveAlarm(account.code, DataStore.getStringValue());
            processingAlarms = false;
        }
        if (removeFiredAlarm) {
            removeFiredAlarm = false;
            client.removeAlarm(account.code, firedAlarmIndex);
        }
        if (clearFiredAlarms) {
            clearFiredAlarms = false;
            client.clearAlarm(account.code);
        }
        // The number of fired alarms already known is sent so that only newer ones come back; a
        // negative count sends no status request.
        int known = DataStore.getScheduleCount();
        String fired = known >= 0 ? client.getAlarmStatus(account.code, known) : null;
        if (fired == null)
            return;
        DataStore.loadSchedules(fired);
        AlarmsWindow.forceRefresh();
        ArrayList schedules = DataStore.getSchedules();
        NotificationSettings config = DataStore.getConfig();
        // Only alarms from the previously known count onward are announced. For example, with 3
        // known and 5 after the load, alarms 3 and 4 sound or pop up.
        for (int i = Math.max(known, 0); schedules != null && i < schedules.size(); i++) {
            final ChartSpec alarm = (ChartSpec) schedules.get(i);
            // An alarm's own sound file is used when it has one, otherwise the default file from
            // the alarm options.
            if (config.soundEnabled)
                UiUtils.notifyInBackground(null, alarm.suffix != null && alarm.suffix.length() > 0 ? alarm.suffix : config.soundFile,
                        config.repeatCount, config.intervalMillis);
            if (config.popupEnabled)
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        javax.swing.JOptionPane.showMessageDialog(getWindow(), String.format("%s - %s", alarm.name, alarm.description),
                                "Alarme", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                    }
                });
        }
    }

    void setReady(boolean value) {
        ready = value;
    }

    void setConfigDirty(boolean value) {
        configDirty = value;
    }

    /** Books of the open offer book windows, and trades of the open times & trades windows. */
    void refreshOfferBooks() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof OrderBookFrame && windows[i].isVisible())
                client.loadOrderBook(((OrderBookFrame) windows[i]).stock.code);
    }

    void notifyTradesChanged() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof TimesAndTradesFrame && windows[i].isVisible())
                client.loadAggregatedTrades(((TimesAndTradesFrame) windows[i]).getSecurity().code);
    }

    void loadOrders() {
        client.loadOrderList(routingAccount());
    }

    void loadPositions() {
        MarketState.setPositions(client.loadOrderPositions(routingAccount()));
    }

    void showOrders() {
        // Created once and reused; stateChanged drops it when the window reports that it is
        // hidden.
        if (orderWindow == null)
            orderWindow = new OrderWindow(this);
        orderWindow.setVisible(true);
        orderWindow.toFront();
    }

    static void setOrderRoutingActive(AppController controller, boolean value) {
        controller.orderRoutingActive = value;
    }

    // ---------------------------------------------------------------------------------------------
    // refresh thread: keep-alive, quotes and the requests the windows leave in the fields

    private void startRefresher() {
        // At most one refresh thread runs; later calls, such as after a reconnect, return here.
        if (refresher != null)
            return;
        refresher = new Thread("AppController refresh") {
            public void run() {
                long lastPing = System.currentTimeMillis();
                // The loop ends when loggedIn is cleared; any exception in a tick is swallowed and
                // the next tick runs after the usual pause.
                while (loggedIn) {
                    try {
                        Thread.sleep(1000);
                        // The keep-alive ping goes out every 30 seconds, and an expired or broken
                        // session is reconnected right after it.
                        if (System.currentTimeMillis() - lastPing > 30000) {
                            client.pingServer();
                            lastPing = System.currentTimeMillis();
                            if (client.isSessionExpired() || client.needsReconnect())
                                client.reconnect();
                        }
                        // After a reconnect the data load runs again on its own thread.
                        if (client.consumeReconnected())
                            new ComponentInitThread(AppController.this).start();
                        // The key is incremented on every tick; a non-null answer means the quotes
                        // changed. The change is passed to stateChanged as the source "Cotacoes"
                        // on the event thread.
                        if (client.resetQuoteListWatch(++quotesKey) != null) {
                            changeSource = "Cotacoes";
                            SwingUtilities.invokeLater(new ChangeNotifier(AppController.this));
                        }
                        if (orderRoutingActive)
                            new RefreshTask2(AppController.this, true, true, false).run();
                        // the broker ended the routing session (the order list answers "not logged in")
                        if (orderRoutingActive && !MarketState.isLoggedIn()) {
                            orderRoutingActive = false;
                            new Thread(new OrderRoutingDisabledTask(AppController.this)).start();
                        }
                        if (configDirty)
                            persistConfig(true);
                        loadBacktestData();
                        loadRobotResults();
                        refreshOfferBooks();
                        notifyTradesChanged();
                        // The main window's book and trades are requested here and drawn on the
                        // event thread, after the open book and trades windows have been served.
                        final String market = getMarketSymbol();
                        if (market != null) {
                            client.loadOrderBook(market);
                            client.loadAggregatedTrades(market);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    updateMarketTables(market);
                                }
                            });
                        }
                        serveRequests();
                        loadOptions();
                    } catch (Exception e) {
                    }
                }
            }
        };
        // A daemon thread, so it does not keep the program alive once the windows are gone.
        refresher.setDaemon(true);
        refresher.start();
    }

    private void serveRequests() {
        if (routingEnableRequested) {
            // Each flag is cleared before its request is sent, so a request made during the call
            // is served on the next tick.
            routingEnableRequested = false;
            requestSucceeded = client.sendStopOrderWithKey(routingAccount(), routingMode, routingParameter, tradingEnabled);
            if (requestSucceeded) {
                // After routing is switched on, the routing task runs on its own thread and the
                // refresh thread goes on to the other requests.
                routingMode = 1;
                new Thread(new OrderRoutingTask(this)).start();
            }
            requestPending = false;
        }
        if (routingDisableRequested) {
            routingDisableRequested = false;
            requestSucceeded = client.deleteOrderTicket(routingAccount());
            if (requestSucceeded)
                clearRouting();
            requestPending = false;
        }
        if (cancelRequest != null) {
            cancelSucceeded = client.cancelOrder(routingAccount(), cancelRequest);
            // The cancel is dropped after one attempt, whatever the answer; the order list is
            // reloaded and busy cleared so the waiting window can read cancelSucceeded.
            cancelRequest = null;
            loadOrders();
            busy = false;
        }
        if (searchRequested) {
            searchRequested = false;
            client.scanAlarms(searchTarget != null ? searchTarget.toString() : "", searchSpec, searchTarget);
        }
        serveAlarms();
        // The cache clear comes last, after the alarms, so nothing served in this tick reloads
        // stale data.
        if (cancelled) {
            cancelled = false;
            HistoryCache.clearCache();
            DataService.clearCache();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // listeners

    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        // Sources are either strings sent by windows or the objects that changed; string sources
        // are compared by value.
        if ("OrdemCompra".equals(source) || "OrdemVenda".equals(source)) {
            OrderEntryDialog dialog = getOrderDialog();
            dialog.setTabIndex("OrdemCompra".equals(source) ? 0 : 1);
            dialog.setVisible(true);
        } else if ("OrdemEnable".equals(source)) {
            // routing turned on or off (from the routing threads): the chart windows lay out again,
            // their order side panel with them
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++)
                        if (windows[i] instanceof ChartFrame && windows[i].isVisible())
                            ((ChartFrame) windows[i]).init();
                }
            });
        } else if (source == bookTabs || source == tradeTabs) {
            JPanel cards = source == bookTabs ? bookCards : tradeCards;
            ((java.awt.CardLayout) cards.getLayout()).show(cards, Integer.toString(((TabBar) source).getSelectedIndex()));
        } else if (source == tabBar) {
            // A selection is ignored when it is already the shown tab or when no saved chart
            // exists for it.
            if (tabBar.getSelectedIndex() != chartTab && tabBar.getSelectedIndex() < savedSeries.size())
                selectChartTab(tabBar.getSelectedIndex());
        } else if ("RemoveTab".equals(source) && tabBar.getTabCount() > 1) {
            // the close cross of the selected chart tab
            int index = tabBar.getSelectedIndex();
            // The tab's settings and the tab are removed together so their indexes stay aligned.
            // For example, closing tab 2 of three selects tab 1, the new last one. The last
            // remaining tab cannot be closed.
            savedSeries.remove(index);
            tabBar.removeTab(index);
            chartTab = -1;
            selectChartTab(Math.min(index, savedSeries.size() - 1));
            persistConfig(false);
        } else if (source instanceof Offset) {
            // a chart tab dragged from dx to dy (the tab bar has moved its title): its chart follows
            Offset offset = (Offset) source;
            // Moving the settings from dx to dy keeps savedSeries in the tab bar's new order; the
            // shown chart follows to its new index.
            savedSeries.add(offset.dy, savedSeries.remove(offset.dx));
            chartTab = offset.dy;
            persistConfig(false);
        } else if (source == orderTabs) {
            ((java.awt.CardLayout) orderCards.getLayout()).show(orderCards, Integer.toString(orderTabs.getSelectedIndex()));
        } else if ("Cotacoes".equals(source)) {
            // A quote change refreshes the quotes, the order tables and every chart in one pass.
            updateQuoteTable();
            updateOrderTables();
            refreshAll();
        } else if (source == tableLayout) {
            // the user portfolios as the quotes dialog left them (created, renamed, deleted)
            Hashtable groups = AssetCatalog.getGroups();
            // Portfolios without a catalog item are the user's; they are all replaced by the
            // dialog's lists, and the chosen portfolio is dropped if it no longer exists.
            for (Object name : new ArrayList(groups.keySet()))
                if (AssetCatalog.getItem((String) name) == null)
                    groups.remove(name);
            if (tableLayout.keyedLists != null)
                groups.putAll(tableLayout.keyedLists);
            if (portfolioName != null && !groups.containsKey(portfolioName))
                portfolioName = null;
            ThemePalette.applyTheme(tableLayout.extraValue);
            fillPortfolioCombo();
            selectPortfolio(portfolioName);
            persistConfig(true);
        } else if (source instanceof TickerConfigDialog) {
            TickerConfigDialog dialog = (TickerConfigDialog) source;
            tickerPortfolio = dialog.portfolioName;
            tickerSpeed = dialog.speed;
            tickerName = dialog.showName;
            tickerPrice = dialog.showPrice;
            tickerVariation = dialog.showVariation;
            updateTicker();
        } else if (source instanceof NotificationsDialog) {
            NotificationsDialog dialog = (NotificationsDialog) source;
            newsBmf = dialog.getBmfSelected();
            newsBovespa = dialog.getBovespaSelected();
            newsSearch = dialog.getSearchText();
            newsTextSize = dialog.textSize;
            // The news start id is reset so the reload fetches the whole list with the new filter.
            newsTable.scaleFont(newsTextSize, null);
            client.newsStartId = 0;
            loadNews(true);
        } else if (source instanceof ChartCanvas || source instanceof ChartFrame) {
            persistConfig(false);
        } else if ("Config".equals(source)) {
            // the active chart's settings (colour scheme, scale, indicators), as a chart window
            // opens them, with the number of simultaneous charts of the main window
            new ChartSettingsDialog(getWindow(), activeChart, charts.length, true, true, true, 0, false, true, this).setVisible(true);
        } else if (source instanceof ChartSettingsDialog) {
            if (activeChart.settings != null) {
                // as a chart window takes its dialog: the chart shows the settings at once, in its place
                activeChart.settings.description = activeChart.chart.chartModel.toString();
                activeChart.settings.lastIndex = activeChart.chart.selectedSeries;
                ChartFrame.applyChartSettings(activeChart, (ChartSettingsDialog) source, this);
                loadChart(activeChart);
                activeChart.switchAsset(AssetCatalog.getItem(activeChart.settings.name), false);
                activeChart.applyTheme();
                activeChart.setScrollPosition(activeChart.settings.lastIndex);
                activeChart.chart.resize();
            }
            // A changed number of simultaneous charts rebuilds the cells; the existing ones keep
            // their charts.
            if (((ChartSettingsDialog) source).getSimultaneousChartCount() != charts.length)
                setChartCount(((ChartSettingsDialog) source).getSimultaneousChartCount());
            persistConfig(true);
        } else if (String.valueOf(source).startsWith("IndAdded") && activeChart.settings != null) {
            // as a chart window does: the panes, the new one with them, become the chart's model
            activeChart.getChart().chartModel.setLevelItems(indicatorDialog.indicators);
            activeChart.settings.description = activeChart.getChart().chartModel.toString();
            activeChart.setSettings(activeChart.settings);
            loadChart(activeChart);
        } else if ("IndConfig".equals(source)) {
            // a pane's popup or header buttons on the chart, as a chart window handles them
            IndicatorOptionsPanel.setSharedItem(activeChart.settings != null ? AssetCatalog.getItem(activeChart.settings.name) : null);
            indicatorConfigDialog = new IndicatorConfigDialog(getWindow(), activeChart, this);
            indicatorConfigDialog.setVisible(true);
        } else if ("IndConfigEnd".equals(source)) {
            ChartFrame.applyIndicatorConfig(activeChart, indicatorConfigDialog, this);
        } else if ("IndMaximize".equals(source)) {
            ChartFrame.maximizeIndicator(activeChart);
        } else if ("IndClose".equals(source)) {
            ChartFrame.closeIndicator(activeChart);
        } else if ("ItemGraficoConfig".equals(source)) {
            // a drawing's "Configurar" on the chart, as a chart window handles it
            studyConfigDialog = new StudyConfigDialog(getWindow(), activeChart, this);
            studyConfigDialog.setVisible(true);
        } else if ("ItemGraficoConfigEnd".equals(source) && activeChart.chart.chartModel != null) {
            ChartFrame.applyStudyConfig(activeChart, studyConfigDialog, this,
                    activeChart.settings != null ? AssetCatalog.getItem(activeChart.settings.name) : null);
        } else if ("NewWindow".equals(source)) {
            // the pane's "Abrir este gráfico em nova janela" button of a cell among several
            actionPerformed(new ActionEvent(this, 0, "Novo Gráfico"));
        } else if (source instanceof ChartToolbar) {
            ChartToolbar cell = (ChartToolbar) source;
            // A period change in a chart cell is passed on to the other charts of its period
            // group.
            recordPeriod(cell, cell.getPeriod(), cell.getTickSize(), cell.settings != null ? cell.settings.count : 0);
        } else if (source == orderWindow && orderWindow != null && !orderWindow.isVisible()) {
            // The hidden order window is dropped, so showOrders creates a new one next time.
            orderWindow = null;
        }
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        Window window = getWindow();
        // The portfolio combo, the ticker and the period combo are handled by their source, before
        // the login check below.
        if (event.getSource() == searchOptions) {
            if (searchOptions.getSelectedItem() != null)
                selectPortfolio(searchOptions.getSelectedItem().toString());
            return;
        }
        if (event.getSource() == ticker) {
            String symbol = ticker.getSelectedSymbol();
            boolean inTable = false;
            for (int r = 0; symbol != null && r < quoteTable.getRowCount(); r++) {
                Object cell = quoteTable.getValueAt(r, 0);
                // Every matching row is selected in turn, so the last match remains selected; the
                // queued double click then opens it as a double click on the table would.
                if (cell instanceof QuoteCellFormatter && symbol.equals(((QuoteCellFormatter) cell).quote.symbol)) {
                    quoteTable.setRowSelectionInterval(r, r);
                    SwingUtilities.invokeLater(new DoubleClickTask(this));
                    inTable = true;
                }
            }
            // the ticker may show another portfolio than the quotes table
            if (symbol != null && !inTable)
                showAsset(AssetCatalog.getItem(symbol));
            return;
        }
        if (event.getSource() == periodCombo) {
            int index = periodCombo.getSelectedIndex();
            if (index == 5)
                SwingUtilities.invokeLater(new DateRangeTask(this));
            else if (index >= 0 && index != lastPeriodIndex && index < 5) {
                lastPeriodIndex = index;
                periodStart = periodEnd = null;
                applyPeriod();
            }
            return;
        }
        if ("Login".equals(command)) {
            // after a refused login or Cancel, the login dialog again
            if (!loggedIn && !loggingIn && !LoginDialog.getDialogOpen())
                showLogin();
            return;
        }
        // Before the login only "Login" and "Sobre" get past this point.
        if (!loggedIn && !"Sobre".equals(command))
            return;
        int orderTab = orderTabs.getSelectedIndex();
        if ("Inserir".equals(command)) {
            // "Inserir" acts only on the automatic orders tab (1) and the history tab (2); on the
            // other tabs it does nothing.
            if (orderTab == 1)
                SwingUtilities.invokeLater(new FilterDialogTask(this));
            else if (orderTab == 2)
                SwingUtilities.invokeLater(new ReportDialogTask(this));
            return;
        }
        if ("Alterar".equals(command)) {
            int row = secondOrderTable.getSelectedRow();
            ArrayList autos = MarketState.getAutoOrders();
            // The selected row is checked against the list size as shown, then converted to the
            // model index before the order is taken from the list.
            if (orderTab == 1 && row >= 0 && autos != null && row < autos.size())
                SwingUtilities.invokeLater(new EditDialogTask(this, (AlarmOrder) autos.get(secondOrderTable.convertRowIndexToModel(row))));
            return;
        }
        if ("Remover".equals(command)) {
            int row = secondOrderTable.getSelectedRow();
            ArrayList autos = MarketState.getAutoOrders();
            if (orderTab == 1 && row >= 0 && autos != null && row < autos.size())
                removeAutoOrder((AlarmOrder) autos.get(secondOrderTable.convertRowIndexToModel(row)));
            else if (orderTab == 3 || orderTab == 4)
                SwingUtilities.invokeLater(new RemoveItemTask(this, this));
            return;
        }
        // a click in a chart cell (its chart, asset or indicator) makes it the active chart
        if (event.getSource() instanceof ChartToolbar)
            activeChart = toolbar = (ChartToolbar) event.getSource();
        if ("Ativo".equals(command)) {
            Asset shown = activeChart.settings != null ? AssetCatalog.getItem(activeChart.settings.name) : null;
            AssetDialog dialog = new AssetDialog(window, shown != null ? shown : selectedAsset, new EntryFilter());
            dialog.setVisible(true);
            // The picked asset is shown only when the dialog was confirmed.
            if (dialog.getResult())
                showAsset(dialog.getSelectedAsset());
        } else if ("Indicador".equals(command)) {
            indicatorDialog = new InsertIndicatorDialog(window, activeChart, activeChart.getChartItems());
            indicatorDialog.listener = this;
            indicatorDialog.setVisible(true);
        } else if ("Novo Gráfico".equals(command)) {
            SeriesConfig config = new SeriesConfig(activeChart.settings != null ? activeChart.settings.toString() : "");
            // The new window starts from a copy of the active chart's settings, or from empty
            // settings when the cell has none.
            new ChartFrame(this, config, true, true, true, 0).setVisible(true);
        } else if ("Cotações".equals(command)) {
            new PortfolioConfigDialog(window, tableLayout, AssetCatalog.getGroups(), portfolioName, this).setVisible(true);
            // The quotes table is rebuilt after the dialog closes; the dialog's other changes come
            // back through stateChanged.
            updateQuoteTable();
        } else if ("Portfólios".equals(command)) {
            OpenPortfolioDialog dialog = new OpenPortfolioDialog(window, searchOptions);
            dialog.setVisible(true);
            if (dialog.getResult()) {
                // each asset of the portfolio in a chart tab of its own, with the chosen model
                searchOptions.setSelectedItem(dialog.getSelectedPortfolio());
                ArrayList symbols = AssetCatalog.getGroup(String.valueOf(dialog.getSelectedPortfolio()));
                // The chosen model is used as the layout; without one, the first cell's settings
                // are copied for every asset, and with neither each asset gets the plain price
                // pane.
                SeriesConfig model = dialog.getSelectedModel() != null ? DataStore2.get(dialog.getSelectedModel())
                        : charts[0].settings;
                for (int i = 0; symbols != null && i < symbols.size(); i++) {
                    SeriesConfig config = model != null ? new SeriesConfig(model.toString()) : newChartConfig((String) symbols.get(i));
                    config.name = (String) symbols.get(i);
                    savedSeries.add(config);
                    tabBar.addTab(config.name);
                    titleChartTab(savedSeries.size() - 1, config);
                }
                // The first of the new tabs is selected: with 2 tabs before and 3 assets added,
                // tab 2 opens.
                if (symbols != null && symbols.size() > 0)
                    selectChartTab(savedSeries.size() - symbols.size());
            }
        } else if ("Notícias".equals(command)) {
            new NotificationsDialog(window, newsBmf, newsBovespa, newsSearch, newsTextSize, this).setVisible(true);
        } else if ("Ticker".equals(command)) {
            TickerConfigDialog dialog = new TickerConfigDialog(window, tickerPortfolio != null ? tickerPortfolio : portfolioName,
                    tickerSpeed, tickerName, tickerPrice, tickerVariation, this);
            dialog.setVisible(true);
        } else if ("Livro de Ofertas".equals(command)) {
            new OrderBookFrame(this, new ChartStyle(), selectedAsset).setVisible(true);
        } else if ("Times & Trades".equals(command)) {
            new TimesAndTradesFrame(this, new IndicatorStyle(), selectedAsset, 0).setVisible(true);
        } else if ("Resumo do Mercado".equals(command)) {
            new MarketSummaryWindow(this).setVisible(true);
        } else if ("Proventos".equals(command)) {
            new DividendsFrame(this).setVisible(true);
        } else if ("Opções".equals(command)) {
            // The options window is created once; clearing optionsSymbol makes the refresh thread
            // request the underlying's options on its next tick.
            if (optionsWindow == null)
                optionsWindow = new OptionsWindow(this, selectedAsset);
            lastSymbol = optionsWindow.getSelectedAsset().code;
            optionsSymbol = null;
        } else if ("Alarmes".equals(command)) {
            if (alarmsWindow == null)
                alarmsWindow = new AlarmsWindow(this);
            alarmsWindow.setVisible(true);
            alarmsWindow.toFront();
        } else if ("Ordens".equals(command)) {
            showOrders();
        } else if ("Boleta Day Trade".equals(command)) {
            new DayTradeTicketFrame(this).setVisible(true);
        } else if ("Backtests".equals(command)) {
            new BacktestFrame(this).setVisible(true);
        } else if ("Robôs".equals(command)) {
            new RobotWindow(this, client).setVisible(true);
        } else if ("Salvar Modelo".equals(command)) {
            ModelSaveDialog dialog = new ModelSaveDialog(window);
            dialog.setVisible(true);
            // The model is stored as a copy of the active chart's settings, so later edits to the
            // chart do not change it.
            if (dialog.getResult() && activeChart.settings != null) {
                DataStore2.put(dialog.getModelName(), new SeriesConfig(activeChart.settings.toString()));
                persistConfig(true);
            }
        } else if ("Aplicar Modelo".equals(command)) {
            // Without saved models the dialog does not open.
            if (DataStore2.count() > 0) {
                ModelDialog dialog = new ModelDialog(window);
                dialog.setVisible(true);
                if (dialog.getResult())
                    applyModel(DataStore2.get(dialog.getSelectedModel()), dialog.getSelectedOption());
            }
        } else if ("Modelos".equals(command)) {
            ModelsDialog dialog = new ModelsDialog(window);
            dialog.setVisible(true);
            if (dialog.getResult())
                persistConfig(true);
        } else if ("Agrupar Gráficos".equals(command)) {
            ArrayList tabs = new ArrayList();
            ArrayList frames = new ArrayList();
            for (int i = 0; i < charts.length; i++)
                if (charts[i].settings != null)
                    tabs.add(charts[i].settings);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof ChartFrame && windows[i].isVisible())
                    frames.add(windows[i]);
            GroupDialog dialog = new GroupDialog(window, tabs, frames);
            dialog.setVisible(true);
            if (dialog.getResult())
                persistConfig(true);
        } else if ("Localizar Gráfico".equals(command)) {
            ArrayList configs = new ArrayList();
            // The list stops at the first cell without settings, and the found chart's tabIndex is
            // used as the index into charts.
            for (int i = 0; i < charts.length && charts[i].settings != null; i++)
                configs.add(charts[i].settings);
            ChartSearchDialog dialog = new ChartSearchDialog(window, configs);
            dialog.setVisible(true);
            if (dialog.getResult())
                activeChart = toolbar = charts[dialog.getSelectedChart().tabIndex];
        } else if ("Exportar".equals(command)) {
            ExportDialog dialog = new ExportDialog(window, true, true, true, true, true);
            dialog.setVisible(true);
            // The export starts only when the dialog was confirmed and a file was chosen.
            if (dialog.getResult()
                    && exportFileChooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION)
                new ExportThread(this, this, dialog).start();
        } else if ("Minha Conta".equals(command)) {
            new AccountDialog(window, account, this).setVisible(true);
        } else if ("Alterar Senha".equals(command)) {
            new PasswordChangeDialog(window, account, client).setVisible(true);
        } else if ("Sobre".equals(command)) {
            new AboutDialog(window).setVisible(true);
        }
    }
}
