/*
 * Runs the Swing window where backtest configurations are listed, created, copied, edited,
 * removed, shared and run, and where a run's trades, open positions, summary and per-asset figures
 * are shown, exported, charted or saved as a portfolio. The window uses absolute positioning: init
 * builds whatever is still null and recomputes the bounds from the current size, and it runs from
 * the constructor and again on each resize. Button clicks, the Escape key and double-clicks on the
 * listening tables reach actionPerformed, which dispatches on the event source. Tab changes reach
 * stateChanged, which swaps the bottom buttons, the run button's role and the status text.
 * reloadTables fills the configuration table from IndicatorRegistry, while the static
 * fillResultTables fills the result tables from a frame's result, assetResults and detailResults
 * fields.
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
import java.util.Vector;

import javax.swing.JButton;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/** Tela principal de Backtests */

final class BacktestFrame extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener {

    /**
     * Light grey painted behind the tab panes; the panels inside the tabs are set to white
     * instead.
     */
    private Color backgroundColor;

    /**
     * Sort key that reloadTables saves from the configuration table before rebuilding it and
     * applies again afterwards, so the user's chosen column and direction survive a reload; it
     * starts as the name column in ascending order.
     */
    private RowSorter.SortKey configSortKey;

    /**
     * Saved sort key of the trades table, kept across fillResultTables calls in the same way; it
     * starts descending on column 0, so with the zero-padded numbers the latest trade comes first,
     * for example 0012 above 0003.
     */
    RowSorter.SortKey tradesSortKey;

    /**
     * Saved sort key of the wallet table, also starting descending on the row number column.
     */
    RowSorter.SortKey walletSortKey;

    /**
     * Saved sort key of the per-asset results table, starting ascending on the asset name column.
     */
    RowSorter.SortKey assetsSortKey;

    /**
     * Saved sort key of the detailed results table, starting ascending on the asset name column.
     */
    RowSorter.SortKey detailsSortKey;

    /** Cursor de espera */
    final Cursor waitCursor;

    /** Cursor padrão */
    final Cursor defaultCursor;

    /** Painel de configuração */
    private JPanel configPanel;

    /** Painel de resultados */
    JPanel resultsPanel;

    /** Painel de trades */
    private JPanel tradesPanel;

    /** Painel da carteira */
    private JPanel walletPanel;

    /** Painel do gráfico */
    private JPanel chartPanel;

    /** Painel do resumo */
    private JPanel summaryPanel;

    /** Painel de resultados por ativo */
    JPanel assetsPanel;

    /** Painel de detalhes do resultado */
    JPanel detailsPanel;

    /** Scroll de configuração */
    private JScrollPane configScroll;

    /** Scroll de trades */
    private JScrollPane tradesScroll;

    /** Scroll de carteira */
    private JScrollPane walletScroll;

    /** Scroll de resumo */
    private JScrollPane summaryScroll;

    /** Scroll de resultados */
    private JScrollPane assetsScroll;

    /** Scroll de resultado detalhado */
    private JScrollPane detailsScroll;

    /** Tabela de configuração */
    private JTable configTable;

    /** Tabela de trades */
    JTable tradesTable;

    /** Tabela de carteira */
    JTable walletTable;

    /** Tabela de resumo */
    JTable summaryTable;

    /** Tabela de resultados por ativo */
    JTable assetsTable;

    /** Tabela de resultado detalhado */
    JTable detailsTable;

    /** Componente do gráfico de resultado */
    EquityChartPanel chartView;

    /** Controlador principal da aplicação */
    AppController controller;

    /** Janela de setups */
    private SetupManagerDialog setupsDialog;

    /** Janela de exemplos de backtests */
    private ExamplesDialog examplesDialog;

    /**
     * Chooser for exports, created on the first export and then shared by every frame because it
     * is static; its title and filters are set once, while the proposed file name is set again
     * before each dialog.
     */
    private static JFileChooser exportChooser;

    /**
     * Run context of the last backtest. The chart action reads its configuration and its four rule
     * lists, and the export and details actions hand it to BacktestWindow; the chart action checks
     * it for null before use.
     */
    StrategyRunner context;

    /**
     * Overall result of the last run: fillResultTables reads its trades, open positions and
     * statistics from it, and stateChanged shows its summary or portfolio text in the status
     * label.
     */
    TradeSummary2 result;

    /**
     * Summary items, one per asset, that fill the assets table and feed the status line on the
     * assets tab.
     */
    ArrayList assetResults;

    /**
     * Summary items holding each asset's own run: label names the asset and source holds that
     * asset's result. The details, chart and export actions find an asset here by comparing its
     * name with label.
     */
    ArrayList detailResults;

    /** Largura atual */
    private int width;

    /** Altura atual */
    private int height;

    private int scratchA;

    private int scratchB;

    private int scratchC;

    /** Flag de verificaçao inicial de execução */
    private boolean firstTime;

    /**
     * Written by setNeedsRefresh (always to true) and cleared by markRefreshed; the methods in
     * this document only write it.
     */
    boolean needsRefresh;

    /** Título da coluna de configuração */
    private String[] configColumnNames;

    /** Título das colunas de trades */
    private String[] tradesColumnNames;

    /** Títulos das colunas da carteira */
    private String[] walletColumnNames;

    /** Largura das colunas de configuração */
    private int[] configColumnWidths;

    /** Título das colunas de resumo */
    private String[] summaryColumnNames;

    /** Título das colunas de resultados por ativo */
    private String[] assetsColumnNames;

    /** Título das colunas de resultado detalhado */
    private String[] detailsColumnNames;

    /** Largura das colunas de trades */
    private int[] tradesColumnWidths;

    /** Largura das colunas da carteira */
    private int[] walletColumnWidths;

    /** Largura das colunas de resumo */
    private int[] summaryColumnWidths;

    /** Largura das colunas de resultados por ativo */
    private int[] assetsColumnWidths;

    /** Largura das colunas de resultado detalhado */
    private int[] detailsColumnWidths;

    /** Botão de fechar */
    private JButton closeButton;

    /** Botão de copiar */
    private JButton copyButton;

    /** Botão de Inserir */
    private JButton insertButton;

    /** Botão de alterar */
    private JButton editButton;

    /** Botão de remover */
    private JButton removeButton;

    /** Botão de executar */
    private JButton runButton;

    /** Botão para visualização do gráfico */
    private JButton chartButton;

    /** Botão para visualização dos detalhes */
    private JButton detailsButton;

    /** Botão de acesso aos setups */
    private JButton setupsButton;

    /** Botão de exemplos */
    private JButton examplesButton;

    /** Botão de portfólio */
    private JButton portfolioButton;

    /**
     * Share button, 90 pixels wide where the others are 75, and only visible on the configuration
     * tab.
     */
    private JButton shareButton;

    /** Etiqueta de status/resumo de negociações */
    private JLabel statusLabel;

    /** Tabbed panes */
    JTabbedPane mainTabs;

    /**
     * Inner tab pane placed on the results panel; stateChanged listens to it as well as to
     * mainTabs, so picking another result tab also updates the buttons and the status line.
     */
    JTabbedPane resultTabs;

    /**
     * Every component reference starts null, because init builds only what is still null and
     * therefore creates the whole window on this first call. The column titles and widths must be
     * assigned before init runs, since it hands them to UiUtils.createTable; each width array has
     * exactly one entry per title, for example 18 for the trades table and 16 for the details
     * table. width and height start at -1 and are replaced by init from the content pane.
     */
    BacktestFrame(AppController controller) {
        this.backgroundColor = new Color(235, 235, 235);
        this.configSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
        this.tradesSortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
        this.walletSortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
        this.assetsSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
        this.detailsSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
        this.waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        this.defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.configPanel = null;
        this.resultsPanel = null;
        this.tradesPanel = null;
        this.walletPanel = null;
        this.chartPanel = null;
        this.summaryPanel = null;
        this.assetsPanel = null;
        this.detailsPanel = null;
        this.configScroll = null;
        this.tradesScroll = null;
        this.walletScroll = null;
        this.summaryScroll = null;
        this.assetsScroll = null;
        this.detailsScroll = null;
        this.mainTabs = null;
        this.resultTabs = null;
        this.closeButton = null;
        this.copyButton = null;
        this.insertButton = null;
        this.editButton = null;
        this.removeButton = null;
        this.runButton = null;
        this.chartButton = null;
        this.detailsButton = null;
        this.setupsButton = null;
        this.examplesButton = null;
        this.portfolioButton = null;
        this.shareButton = null;
        this.statusLabel = null;
        this.configTable = null;
        this.tradesTable = null;
        this.walletTable = null;
        this.summaryTable = null;
        this.assetsTable = null;
        this.detailsTable = null;
        this.chartView = null;
        this.controller = null;
        this.setupsDialog = null;
        this.examplesDialog = null;
        this.context = null;
        this.result = null;
        this.width = -1;
        this.height = -1;
        this.scratchA = 0;
        this.scratchB = 0;
        this.scratchC = 0;
        this.firstTime = true;
        this.needsRefresh = false;
        this.configColumnWidths = new int[]{350, 350};
        this.tradesColumnWidths = new int[]{45, 115, 115, 70, 115, 105, 65, 100, 62, 120, 120, 80, 100, 80, 130, 110, 130, 100};
        this.walletColumnWidths = new int[]{45, 115, 115, 70, 115, 105, 65, 100, 62, 120, 120, 80, 80, 120};
        this.summaryColumnWidths = new int[]{600, 300};
        this.assetsColumnWidths = new int[]{80, 130, 130, 130, 130, 70};
        this.detailsColumnWidths = new int[]{80, 100, 115, 125, 103, 70, 100, 100, 110, 130, 100, 100, 130, 160, 120, 130};
        this.configColumnNames = new String[]{"Nome", "Última execução"};
        this.tradesColumnNames = new String[]{"Nº", "Data de entrada", "Data de saída", "Ativo", "Preço de entrada", "Preço de saída", "Qtde.", "Lucro/Prejuízo", "%", "Capital de entrada", "Capital de saída", "Posição", "Tipo de saída", "Despesa", "Nº Candles/Barras", "Max Drawdown", "Max Drawdown (%)", "Saldo"};
        this.walletColumnNames = new String[]{"Nº", "Data de entrada", "Data atual", "Ativo", "Preço de entrada", "Preço atual", "Qtde.", "Lucro/Prejuízo", "%", "Capital de entrada", "Capital atual", "Posição", "Despesa", "Nº Candles/Barras"};
        this.summaryColumnNames = new String[]{"Descrição", "Valor"};
        this.assetsColumnNames = new String[]{"Ativo", "Total de trades", "Trades com lucro", "Taxa de acerto (%)", "Resultado", "%"};
        this.detailsColumnNames = new String[]{"Ativo", "Total de trades", "Trades com lucro", "Taxa de acerto (%)", "Resultado", "%", "Saldo máximo", "Saldo mínimo", "Max Drawdown", "Max Drawdown (%)", "Payoff", "Profit factor", "Expec. matemática", "Expec. mat. lucratividade", "Maior seq. lucro", "Maior seq. prejuízo"};
        this.firstTime = true;
        this.controller = controller;
        // init ends with setVisible(true), so constructing the frame also shows it.
        init();
    }

    /**
     * Static, so a single flag is shared by every frame; it starts false and is read through
     * isBusy.
     */
    static boolean busy = false;

    static boolean isBusy() {
        return busy;
    }

    /** Inicializa a janela */
    private void init() {
        // First call only: the frame gets a null layout, so each child appears only where the
        // setBounds calls further down place it, and it stays hidden while it is being assembled.
        if (this.mainTabs == null) {
            setLayout(null);
            setVisible(false);
            setTitle("Backtests");
            getContentPane().setBackground(this.backgroundColor);
            // Escape is bound with WHEN_IN_FOCUSED_WINDOW. The
            // resulting action has the root pane as its source, which actionPerformed treats like
            // the close button.
            getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            // Default size, matching the fallback used below when the content pane still reports a
            // zero size.
            setSize(895, 510);
            addWindowListener(this);
            addComponentListener(this);
            this.mainTabs = new JTabbedPane();
            this.mainTabs.addChangeListener(this);
            add(this.mainTabs);
            UiUtils.setAppIcons(this);
            // Centres the frame on the screen: on a 1920 by 1080 screen the 895 by 510 frame lands
            // at (1025 / 2, 570 / 2) = (512, 285), using integer division.
            Rectangle r = getBounds();
            Dimension d = getToolkit().getScreenSize();
            setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
        }
        // The configuration panel is the first tab of mainTabs, so it has index 0, which
        // stateChanged checks to choose the configuration buttons.
        if (this.configPanel == null) {
            this.configPanel = new JPanel();
            this.configPanel.setLayout(null);
            this.configPanel.setBackground(Color.white);
            this.mainTabs.addTab("Configuração", this.configPanel);
        }
        // Result tabs are added in a fixed order: Trades is index 0, Carteira 1, Gráfico 2 and
        // Resumo 3. The export, chart and portfolio code pick tables by these indices, and treat
        // index 4 as the assets table and index 5 as the details table.
        if (this.resultsPanel == null) {
            if (this.resultTabs == null) {
                this.resultTabs = new JTabbedPane();
                this.resultTabs.addChangeListener(this);
            }
            this.resultsPanel = new JPanel();
            this.resultsPanel.setLayout(null);
            this.resultsPanel.setBackground(Color.white);
            this.resultsPanel.add(this.resultTabs);
            // create panels
            this.tradesPanel = new JPanel();
            this.tradesPanel.setLayout(null);
            this.tradesPanel.setBackground(Color.white);
            this.walletPanel = new JPanel();
            this.walletPanel.setLayout(null);
            this.walletPanel.setBackground(Color.white);
            this.chartPanel = new JPanel();
            this.chartPanel.setLayout(null);
            this.chartPanel.setBackground(Color.white);
            this.summaryPanel = new JPanel();
            this.summaryPanel.setLayout(null);
            this.summaryPanel.setBackground(Color.white);
            this.assetsPanel = new JPanel();
            this.assetsPanel.setLayout(null);
            this.assetsPanel.setBackground(Color.white);
            this.detailsPanel = new JPanel();
            this.detailsPanel.setLayout(null);
            this.detailsPanel.setBackground(Color.white);
            this.resultTabs.addTab("Trades", this.tradesPanel);
            this.resultTabs.addTab("Carteira", this.walletPanel);
            this.resultTabs.addTab("Gráfico", this.chartPanel);
            this.resultTabs.addTab("Resumo", this.summaryPanel);
        }
        // obtém tamanhos atuais
        this.width = getContentPane().getWidth();
        this.height = getContentPane().getHeight();
        if (this.width == 0) {
            this.width = 895;
        }
        if (this.height == 0) {
            this.height = 510;
        }
        // Each table is created once; later init calls only move and resize it. The mouse listener
        // lets double-clicks reach mouseClicked.
        if (this.configTable == null) {
            this.configTable = UiUtils.createTable(10, this.configColumnNames, this.configColumnWidths);
            this.configTable.setGridColor(new Color(192, 192, 192));
            this.configTable.addMouseListener(this);
            this.configScroll = UiUtils.wrapScroll(this.configTable);
            this.configPanel.add(this.configScroll);
        }
        if (this.tradesTable == null) {
            this.tradesTable = UiUtils.createTable(99, this.tradesColumnNames, this.tradesColumnWidths);
            this.tradesTable.setGridColor(new Color(192, 192, 192));
            this.tradesTable.addMouseListener(this);
            this.tradesScroll = UiUtils.wrapScroll(this.tradesTable);
            this.tradesScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.tradesPanel.add(this.tradesScroll);
        }
        if (this.walletTable == null) {
            this.walletTable = UiUtils.createTable(98, this.walletColumnNames, this.walletColumnWidths);
            this.walletTable.setGridColor(new Color(192, 192, 192));
            this.walletTable.addMouseListener(this);
            this.walletScroll = UiUtils.wrapScroll(this.walletTable);
            this.walletScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.walletPanel.add(this.walletScroll);
        }
        if (this.summaryTable == null) {
            this.summaryTable = UiUtils.createTable(97, this.summaryColumnNames, this.summaryColumnWidths);
            this.summaryTable.setGridColor(new Color(192, 192, 192));
            this.summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            // The summary table has no header and, unlike the other tables, no mouse listener, so
            // double-clicking it does nothing.
            this.summaryTable.setTableHeader(null);//hide header
            this.summaryScroll = UiUtils.wrapScroll(this.summaryTable);
            this.summaryScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.summaryPanel.add(this.summaryScroll);
        }
        if (this.assetsTable == null) {
            this.assetsTable = UiUtils.createTable(96, this.assetsColumnNames, this.assetsColumnWidths);
            this.assetsTable.setGridColor(new Color(192, 192, 192));
            this.assetsTable.addMouseListener(this);
            this.assetsScroll = UiUtils.wrapScroll(this.assetsTable);
            this.assetsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.assetsPanel.add(this.assetsScroll);
        }
        if (this.detailsTable == null) {
            this.detailsTable = UiUtils.createTable(96, this.detailsColumnNames, this.detailsColumnWidths);
            this.detailsTable.setGridColor(new Color(192, 192, 192));
            this.detailsTable.addMouseListener(this);
            this.detailsScroll = UiUtils.wrapScroll(this.detailsTable);
            this.detailsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.detailsPanel.add(this.detailsScroll);
        }
        // The equity chart component sits alone in the chart tab and is sized like the scroll
        // panes below.
        if (this.chartView == null) {
            this.chartView = new EquityChartPanel();
            this.chartPanel.add(this.chartView);
        }
        // All buttons are created together, guarded by closeButton alone. Chart, details, examples
        // and share start hidden; stateChanged decides their visibility once the tabs report a
        // selection.
        if (this.closeButton == null) {
            this.closeButton = new JButton("Fechar");// fechar
            this.closeButton.addActionListener(this);
            this.closeButton.setSize(75, 24);
            this.closeButton.setPreferredSize(this.closeButton.getSize());
            this.closeButton.setFont(UiUtils.getFont());
            this.runButton = new JButton("Executar");// executar, exportar
            this.runButton.addActionListener(this);
            this.runButton.setSize(75, 24);
            this.runButton.setPreferredSize(this.runButton.getSize());
            this.runButton.setFont(UiUtils.getFont());
            this.runButton.setToolTipText("Executar configuração de backtest selecionada");
            this.insertButton = new JButton("Inserir");// inserir
            this.insertButton.addActionListener(this);
            this.insertButton.setSize(75, 24);
            this.insertButton.setPreferredSize(this.insertButton.getSize());
            this.insertButton.setFont(UiUtils.getFont());
            this.insertButton.setToolTipText("Inserir nova configuração de backtest");
            this.copyButton = new JButton("Copiar");// copiar
            this.copyButton.addActionListener(this);
            this.copyButton.setSize(75, 24);
            this.copyButton.setPreferredSize(this.copyButton.getSize());
            this.copyButton.setFont(UiUtils.getFont());
            this.copyButton.setToolTipText("Copiar configuração de backtest selecionada");
            this.editButton = new JButton("Alterar");// alterar
            this.editButton.addActionListener(this);
            this.editButton.setSize(75, 24);
            this.editButton.setPreferredSize(this.editButton.getSize());
            this.editButton.setFont(UiUtils.getFont());
            this.editButton.setToolTipText("Alterar configuração de backtest selecionada");
            this.removeButton = new JButton("Remover");// remover
            this.removeButton.addActionListener(this);
            this.removeButton.setSize(75, 24);
            this.removeButton.setPreferredSize(this.removeButton.getSize());
            this.removeButton.setFont(UiUtils.getFont());
            this.removeButton.setToolTipText("Remover configuração de backtest selecionada");
            this.setupsButton = new JButton("Setups");// setups
            this.setupsButton.addActionListener(this);
            this.setupsButton.setSize(75, 24);
            this.setupsButton.setPreferredSize(this.setupsButton.getSize());
            this.setupsButton.setFont(UiUtils.getFont());
            this.setupsButton.setToolTipText("Configuração de setups");
            this.portfolioButton = new JButton("Portfólio");// Portfólio
            this.portfolioButton.addActionListener(this);
            this.portfolioButton.setSize(75, 24);
            this.portfolioButton.setPreferredSize(this.portfolioButton.getSize());
            this.portfolioButton.setFont(UiUtils.getFont());
            this.portfolioButton.setToolTipText("Cria portfólio de ativos a partir do resultado do backtest");
            this.chartButton = new JButton("Gráfico");// gráfico
            this.chartButton.addActionListener(this);
            this.chartButton.setSize(75, 24);
            this.chartButton.setPreferredSize(this.chartButton.getSize());
            this.chartButton.setFont(UiUtils.getFont());
            this.chartButton.setVisible(false);
            this.chartButton.setToolTipText("Visualizar gráfico com resultado do backtest para o ativo selecionado");
            this.detailsButton = new JButton("Detalhes");// detalhes
            this.detailsButton.addActionListener(this);
            this.detailsButton.setSize(75, 24);
            this.detailsButton.setPreferredSize(this.detailsButton.getSize());
            this.detailsButton.setFont(UiUtils.getFont());
            this.detailsButton.setVisible(false);
            this.detailsButton.setToolTipText("Visualizar resultado do backtest individual para o ativo selecionado");
            this.examplesButton = new JButton("Exemplos");// exemplos
            this.examplesButton.addActionListener(this);
            this.examplesButton.setSize(75, 24);
            this.examplesButton.setPreferredSize(this.examplesButton.getSize());
            this.examplesButton.setFont(UiUtils.getFont());
            this.examplesButton.setVisible(false);
            this.examplesButton.setToolTipText("Importar exemplos prontos de configurações de backtest");
            this.shareButton = new JButton("Compartilhar");
            this.shareButton.addActionListener(this);
            this.shareButton.setSize(90, 24);
            this.shareButton.setPreferredSize(this.shareButton.getSize());
            this.shareButton.setFont(UiUtils.getFont());
            this.shareButton.setVisible(false);
            this.shareButton.setToolTipText("Compartilhar backtest com outro usuário");
            this.statusLabel = new JLabel();
            add(this.shareButton);
            add(this.examplesButton);
            add(this.removeButton);
            add(this.editButton);
            add(this.copyButton);
            add(this.insertButton);
            add(this.detailsButton);
            add(this.chartButton);
            add(this.setupsButton);
            add(this.portfolioButton);
            add(this.runButton);
            add(this.closeButton);
            add(this.statusLabel);
        }
        // seta os bounds dos componentes
        this.mainTabs.setBounds(14, 14, this.width - 26, this.height - 60);
        this.resultTabs.setBounds(8, 5, this.width - 46, this.height - 100);
        this.statusLabel.setBounds(14, this.height - 30, 500, 14);
        this.closeButton.setBounds((this.width - 88), this.height - 35, 75, 24);
        this.runButton.setBounds((this.width - 173), this.height - 35, 75, 24);
        this.setupsButton.setBounds((this.width - 258), this.height - 35, 75, 24);
        // Portfolio shares the setups slot, chart shares the insert slot and details shares the
        // copy slot; stateChanged keeps at most one of each pair visible, so they never overlap on
        // screen.
        this.portfolioButton.setBounds((this.width - 258), this.height - 35, 75, 24);
        this.chartButton.setBounds((this.width - 343), this.height - 35, 75, 24);
        this.insertButton.setBounds((this.width - 343), this.height - 35, 75, 24);
        this.detailsButton.setBounds((this.width - 428), this.height - 35, 75, 24);
        this.copyButton.setBounds((this.width - 428), this.height - 35, 75, 24);
        this.editButton.setBounds((this.width - 513), this.height - 35, 75, 24);
        this.removeButton.setBounds((this.width - 598), this.height - 35, 75, 24);
        this.examplesButton.setBounds((this.width - 683), this.height - 35, 75, 24);
        this.shareButton.setBounds((this.width - 783), this.height - 35, 90, 24);
        // Each scroll pane fills its tab, inset by 8 and 6 pixels. The result panes are sized from
        // resultTabs, which is why resultTabs has to be bounded before them.
        this.configScroll.setBounds(8, 6, (this.mainTabs.getWidth() - 22), (this.mainTabs.getHeight() - 41));
        this.tradesScroll.setBounds(8, 6, (this.resultTabs.getWidth() - 22), (this.resultTabs.getHeight() - 42));
        this.walletScroll.setBounds(8, 6, (this.resultTabs.getWidth() - 22), (this.resultTabs.getHeight() - 42));
        this.summaryScroll.setBounds(8, 6, (this.resultTabs.getWidth() - 22), (this.resultTabs.getHeight() - 42));
        this.assetsScroll.setBounds(8, 6, (this.resultTabs.getWidth() - 22), (this.resultTabs.getHeight() - 42));
        this.detailsScroll.setBounds(8, 6, (this.resultTabs.getWidth() - 22), (this.resultTabs.getHeight() - 42));
        this.chartView.setBounds(8, 6, (this.resultTabs.getWidth() - 22), (this.resultTabs.getHeight() - 42));
        // With the default 895-pixel width, 895 - 30 = 865 < 900. The wide tables then keep their
        // fixed column widths and scroll horizontally. Wider windows stretch
        // all columns.
        if ((this.width - 30) < 900) {
            this.tradesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.walletTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            this.tradesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            this.walletTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            this.detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        // Only while firstTime holds does init load the configuration table; windowActivated
        // clears it, so later resizes just lay the window out again.
        if (this.firstTime) {
            reloadTables();
        }
        // Fonts are applied again and the frame is shown and repainted on every call, including
        // each resize.
        UiUtils.applyFonts(this);
        setVisible(true);
        repaint();
    }

    /**
     * Clears the mark that setNeedsRefresh sets.
     */
    final void markRefreshed() {
        this.needsRefresh = false;
    }

    /**
     * Rebuilds only the configuration table, and through reloadTables the bottom buttons and
     * status line; the result tables are filled by fillResultTables, and needsRefresh is left
     * unchanged.
     */
    final void refresh() {
        reloadTables();
    }

    /* --------------------------- Eventos ---------------------------- */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The root pane is the source of the Escape binding made in init, so Escape hides the
        // frame exactly like Fechar; the frame is hidden, not disposed, and can be shown again
        // with its state intact.
        if (e.getSource().equals(closeButton) || e.getSource().equals(getRootPane())) {// fechar
            setVisible(false);
        } else if (e.getSource().equals(runButton)) {// executar, exportar resultado
            // The run button's caption, set by stateChanged, chooses its role: Executar on the
            // configuration tab, Exportar on the results tab.
            if (runButton.getText().equals("Executar")) {
                int selected = configTable.getSelectedRow();
                if (selected < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar uma configuração de backtest.");
                    configTable.requestFocus();
                    return;
                }
                // reloadTables stores each cell with a leading space, so the name is trimmed
                // before it serves as the configuration name.
                String name = configTable.getValueAt(selected, 0).toString().trim();// Nome
                // executa estratégia
                new ExecutionThread(this, name, this).start();
            } else if (runButton.getText().equals("Exportar")) {
                // Tracks whether the exports so far succeeded; it decides which message is shown
                // at the end, and a false value stops the per-asset loop.
                boolean result = false;
                if (exportChooser == null) {
                    exportChooser = new OverwriteFileChooser(this);// cria janela para selecionar arquivo
                    FileNameExtensionFilter csv = new FileNameExtensionFilter("Arquivo CSV (*.csv)", "csv");
                    FileNameExtensionFilter txt = new FileNameExtensionFilter("Arquivo Texto (*.txt)", "txt");
                    exportChooser.setMultiSelectionEnabled(false);
                    exportChooser.setDialogTitle("Exportar para arquivo");
                    exportChooser.addChoosableFileFilter(csv);
                    exportChooser.addChoosableFileFilter(txt);
                    exportChooser.setFileFilter(csv);
                }
                // The proposed name is reset to Backtest.csv on each export, even though the
                // chooser object itself is reused.
                exportChooser.setSelectedFile(new File("Backtest.csv"));
                if (exportChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        JTable tab = null;
                        // The table to write is picked from the selected result tab: 0 and 2 give
                        // the trades table, 1 the wallet, 3 the summary, 4 the assets and 5 the
                        // details table. With any other index tab stays null, nothing is written
                        // and the failure message follows.
                        if (this.resultTabs.getSelectedIndex() == 0) {
                            tab = this.tradesTable;
                        } else if (this.resultTabs.getSelectedIndex() == 1) {
                            tab = this.walletTable;
                        } else if (this.resultTabs.getSelectedIndex() == 2) {
                            tab = this.tradesTable;
                        } else if (this.resultTabs.getSelectedIndex() == 3) {
                            tab = this.summaryTable;
                        } else if (this.resultTabs.getSelectedIndex() == 4) {
                            tab = this.assetsTable;
                        } else if (this.resultTabs.getSelectedIndex() == 5) {
                            tab = this.detailsTable;
                        }
                        if (tab != null) {
                            result = AppController.exportTable(exportChooser.getSelectedFile(), tab, true);
                        }
                        // exporta resultados individuais
                        if (this.resultTabs.getSelectedIndex() == 5) {
                            for (int i = 0; i < this.detailResults.size() && result; i++) {
                                String label = ((Summary) this.detailResults.get(i)).label;
                                TradeSummary2 backtest = ((Summary) this.detailResults.get(i)).source;
                                BacktestWindow dialog = new BacktestWindow(this.controller, this.context, backtest);
                                // acrescenta o ativo apenas no nome do arquivo
                                File selectedFile = exportChooser.getSelectedFile();
                                // Each dot in the chosen name gets the asset label placed before
                                // it, in the same folder: Backtest.csv with label ABC becomes
                                // Backtest_ABC.csv, and a name such as a.b.csv becomes
                                // a_ABC.b_ABC.csv.
                                String path = new File(selectedFile.getParentFile(), selectedFile.getName().replace(".", String.format("_%s.", label))).getAbsolutePath();
                                result = AppController.exportTable(new File(path), dialog.tradesTable, true);
                            }
                        }
                    } catch (Exception ex) {
                        UiUtils.showWarning(this, "Falha ao exportar resultado do backtest para arquivo.");
                        return;
                    } catch (Throwable ex) {
                        if (result) {
                            UiUtils.showWarning(this, "Resultado do backtest exportado com sucesso.");
                        } else {
                            UiUtils.showWarning(this, "Falha ao exportar resultado do backtest para arquivo.");
                        }
                        throw ex;
                    }
                    if (result) {
                        UiUtils.showWarning(this, "Resultado do backtest exportado com sucesso.");
                    } else {
                        UiUtils.showWarning(this, "Falha ao exportar resultado do backtest para arquivo.");
                    }
                }
            }
        } else if (e.getSource().equals(insertButton)) {// inserir
            // A null configuration opens the dialog for a brand-new backtest, and the two asset
            // flags come from the controller. Only a confirmed dialog changes the registry, after
            // which the table is rebuilt and the controller notified.
            BacktestDialog dialog = new BacktestDialog(this, null, this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets());
            dialog.setVisible(true);
            if (dialog.confirmed) {
                IndicatorRegistry.put(dialog.backtest);
                reloadTables();
                this.controller.notifyChanged();
            }
        } else if (e.getSource().equals(copyButton)) {// copiar
            int selected = configTable.getSelectedRow();
            if (selected < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de backtest.");
                configTable.requestFocus();
                return;
            }
            String key = configTable.getValueAt(selected, 0).toString().trim();
            // The dialog receives a copy with label and tag cleared; reloadTables shows these as
            // the name and last-execution columns, so the new entry starts with neither, and the
            // configuration it was copied from is left as it was.
            Profile config = IndicatorRegistry.get(key).copy();
            config.label = "";
            config.tag = "";
            BacktestDialog dialog = new BacktestDialog(this, config, this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets());
            dialog.setVisible(true);
            if (dialog.confirmed) {
                IndicatorRegistry.put(dialog.backtest);
                reloadTables();
                this.controller.notifyChanged();
            }
        } else if (e.getSource().equals(editButton)) {// alterar
            int selected = configTable.getSelectedRow();
            if (selected < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de backtest.");
                configTable.requestFocus();
                return;
            }
            String key = configTable.getValueAt(selected, 0).toString().trim();
            Profile config = IndicatorRegistry.get(key);
            // The dialog edits a copy, so cancelling leaves the stored configuration untouched.
            BacktestDialog dialog = new BacktestDialog(this, config.copy(), this.controller.acceptsRegularAssets(), this.controller.acceptsType5Assets());
            dialog.setVisible(true);
            if (dialog.confirmed) {
                // On a rename the entry stored under the old label is removed before the edited
                // configuration is put.
                if (!config.label.equals(dialog.backtest.label)) {
                    IndicatorRegistry.remove(config.label);
                }
                IndicatorRegistry.put(dialog.backtest);
                reloadTables();
                this.controller.notifyChanged();
            }
        } else if (e.getSource().equals(removeButton)) {// remover
            int selected = configTable.getSelectedRow();
            if (selected < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de backtest.");
                configTable.requestFocus();
                return;
            }
            // The options return 0 (Não), 1 (Sim) and 2 (Tudo), and closing the dialog returns -1,
            // so option > 0 excludes both a refusal and a closed dialog. Tudo clears every
            // configuration, not only the selected one.
            Object[] options = {"Não", "Sim", "Tudo"};
            int option = JOptionPane.showOptionDialog(this, "Confirma a remoção da configuração de backtest selecionada ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            this.requestFocus();
            if (option > 0) {
                if (option == 1) {
                    String key = configTable.getValueAt(selected, 0).toString().trim();
                    IndicatorRegistry.remove(key);
                } else {
                    IndicatorRegistry.clear();
                }
                reloadTables();
                this.controller.notifyChanged();
            }
        } else if (e.getSource().equals(setupsButton)) {// setups
            // The setups dialog is created once and reused; on later uses setup() prepares it
            // again before it is shown. Its modified flag is read right after setVisible returns,
            // and only when it is set are the controller's setups reloaded.
            if (this.setupsDialog == null) {
                this.setupsDialog = new SetupManagerDialog(this);
            } else {
                this.setupsDialog.setup();
            }
            this.setupsDialog.setVisible(true);
            this.requestFocus();
            if (this.setupsDialog.modified) {                // atualizou
                this.controller.reloadSetups();
            }
        } else if (e.getSource().equals(portfolioButton)) {// portfólio

            // The save dialog supplies the portfolio name and the wanted number of assets; nothing
            // is saved unless it is confirmed.
            PortfolioSaveDialog dialog = new PortfolioSaveDialog(this);
            dialog.setTitle("Salvar ativos do resultado em portfólio");
            dialog.setVisible(true);
            if (dialog.confirmed) {// confirmou: executa operação
                try {
                    // At most 200 assets are saved: the dialog's quantity is used only when it
                    // lies between 1 and 199, so 0, 200 or 250 all give 200 while 50 gives 50.
                    int maxQuantity = 200;
                    JTable table = null;
                    String name = dialog.name;
                    ArrayList assets = new ArrayList();
                    if ((dialog.quantity > 0) && (dialog.quantity < 200)) {
                        maxQuantity = dialog.quantity;
                    }
                    // obtém tabela de resultados
                    if (this.resultTabs.getSelectedIndex() == 4) {
                        table = this.assetsTable;// ativos
                    } else if (this.resultTabs.getSelectedIndex() == 5) {
                        table = this.detailsTable;// detalhes
                    }
                    // Rows are read in the table's current view order, so the top rows of whatever
                    // sort is shown are taken; the names are then sorted alphabetically before
                    // saving, and any exception ends with the failure warning.
                    for (int i = 0; (table != null && i < Math.min(maxQuantity, table.getRowCount())); i++) {
                        assets.add(table.getValueAt(i, 0).toString().trim());
                    }
                    Collections.sort(assets);
                    this.controller.savePortfolio(name, assets);
                    UiUtils.showWarning(this, "Portfólio salvo com sucesso.");
                } catch (Exception ex) {
                    UiUtils.showWarning(this, "Falha ao salvar portfólio.");
                }
            }
        } else if (e.getSource().equals(examplesButton)) {// exemplos
            // The examples dialog is created once and reused, with setup() preparing it again on
            // later uses. If the dialog reports an import, the configuration table, the controller
            // and the setups are all refreshed.
            if (this.examplesDialog == null) {
                this.examplesDialog = new ExamplesDialog(this);
            } else {
                this.examplesDialog.setup();
            }
            this.examplesDialog.setVisible(true);
            this.requestFocus();
            if (ExamplesDialog.wasImported()) {
                reloadTables();// atualiza tabelas
                this.controller.notifyChanged();
                this.controller.reloadSetups();// atualiza setups
            }
        } else if (e.getSource().equals(this.shareButton)) {// compartilhar
            int selected = configTable.getSelectedRow();
            if (selected < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma configuração de backtest.");
                configTable.requestFocus();
                return;
            }
            String key = configTable.getValueAt(selected, 0).toString().trim();
            Profile config = IndicatorRegistry.get(key);
            if (config != null) {
                // Configurations rejected by IndicatorRegistry.isUnrestricted cannot be shared:
                // the user is warned and the table gets the focus back. A name with no
                // configuration does nothing.
                if (!IndicatorRegistry.isUnrestricted(config)) {
                    UiUtils.showWarning(this, "Não é possível compartilhar esta configuração de backtest.");
                    configTable.requestFocus();
                    return;
                }
                // obtém usuário
                ShareDialog dialog = new ShareDialog(this, 1);
                dialog.setVisible(true);
                if (dialog.confirmado) {// compartilha
                    ShareDialog.getAba();
                    // After the share request to the controller, an OperationStatusTask is queued
                    // with invokeLater, so it runs on the event thread after this handler has
                    // returned.
                    this.controller.shareConfig(10, dialog.usuario, config);// compartilha
                    SwingUtilities.invokeLater(new OperationStatusTask(this, this));
                }
            }
        } else if (e.getSource().equals(detailsButton)) {// detalhes
            // The asset name in column 0 is matched against each Summary label in detailResults;
            // the first match opens in a BacktestWindow, and no match does nothing.
            int selected = this.detailsTable.getSelectedRow();
            if (selected < 0) {
                UiUtils.showWarning(this, "É necessário selecionar um ativo.");
                this.detailsTable.requestFocus();
                return;
            }
            String target = this.detailsTable.getValueAt(selected, 0).toString().trim();
            TradeSummary2 backtest = null;
            for (int i = 0; i < this.detailResults.size() && backtest == null; i++) {
                if (target.equals(((Summary) this.detailResults.get(i)).label)) {
                    backtest = ((Summary) this.detailResults.get(i)).source;
                }
            }
            if (backtest != null) {
                BacktestWindow dialog = new BacktestWindow(this.controller, this.context, backtest);
                dialog.setVisible(true);
            }
        } else if (e.getSource().equals(this.chartButton)) {// gráfico

            String target = null;
            // When the run's configuration has exactly one entry in extras, that entry is the
            // asset charted, whatever tab or row is selected, and no selection is needed.
            if ((this.context != null) && (this.context.config != null) && (this.context.config.extras != null) && (this.context.config.extras.size() == 1)) {
                // backtest de um ativo: obtém ativo
                target = this.context.config.extras.get(0);
            } else if (this.resultTabs.getSelectedIndex() == 0) {// trades
                int selected = this.tradesTable.getSelectedRow();
                if (selected < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar um trade.");
                    this.tradesTable.requestFocus();
                    return;
                }
                target = this.tradesTable.getValueAt(selected, 3).toString().trim();
            } else if (this.resultTabs.getSelectedIndex() == 1) {// carteira
                int selected = this.walletTable.getSelectedRow();
                if (selected < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar um ativo.");
                    this.walletTable.requestFocus();
                    return;
                }
                target = this.walletTable.getValueAt(selected, 3).toString().trim();
            } else if (this.resultTabs.getSelectedIndex() == 4) {// resultados
                int selected = this.assetsTable.getSelectedRow();
                if (selected < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar um ativo.");
                    this.assetsTable.requestFocus();
                    return;
                }
                target = this.assetsTable.getValueAt(selected, 0).toString().trim();
            } else if (this.resultTabs.getSelectedIndex() == 5) {// detalhes
                int selected = this.detailsTable.getSelectedRow();
                if (selected < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar um ativo.");
                    this.detailsTable.requestFocus();
                    return;
                }
                target = this.detailsTable.getValueAt(selected, 0).toString().trim();
            }
            try {
                // configura gráfico e ativo
                SeriesConfig config = null;
                // The four rule lists (long entry, long exit, short entry, short exit) go into one
                // ChartSpec, each skipped when it or its entries is null, and the spec is named
                // after the asset.
                if (this.context != null) {
                    ChartSpec spec = new ChartSpec();
                    if ((this.context.entryRule != null) && (this.context.entryRule.entries != null)) {
                        for (int i = 0; i < this.context.entryRule.entries.size(); i++) {
                            spec.addEntry(((Rule) this.context.entryRule.entries.get(i)));
                        }
                    }
                    if ((this.context.exitRule != null) && (this.context.exitRule.entries != null)) {
                        for (int i = 0; i < this.context.exitRule.entries.size(); i++) {
                            spec.addEntry(((Rule) this.context.exitRule.entries.get(i)));
                        }
                    }
                    if ((this.context.shortEntryRule != null) && (this.context.shortEntryRule.entries != null)) {
                        for (int i = 0; i < this.context.shortEntryRule.entries.size(); i++) {
                            spec.addEntry(((Rule) this.context.shortEntryRule.entries.get(i)));
                        }
                    }
                    if ((this.context.shortExitRule != null) && (this.context.shortExitRule.entries != null)) {
                        for (int i = 0; i < this.context.shortExitRule.entries.size(); i++) {
                            spec.addEntry(((Rule) this.context.shortExitRule.entries.get(i)));
                        }
                    }
                    spec.setName(target);
                    // buildDisplayData also receives whether IndicatorRegistry.isBlank holds for
                    // the configuration; without a context the fallback below builds a
                    // SeriesConfig from the toolbar settings text instead.
                    config = DataStore.buildDisplayData(spec, IndicatorRegistry.isBlank(this.context.config));
                }
                if (config == null) {
                    config = new SeriesConfig(this.controller.toolbar.settings.toString());
                }
                if (config == null) {
                    return;
                }
                // cria estudo de fibonacci
                FibonacciRetracement retracement = new FibonacciRetracement(config.description);
                // The overall result is charted unless the details tab is selected and a Summary
                // with the same label exists, in which case that asset's own run is used.
                TradeSummary2 backtest = this.result;
                // identifica backtest do ativo
                if (this.resultTabs.getSelectedIndex() == 5 && this.detailResults != null) {
                    boolean find = false;
                    for (int i = 0; i < this.detailResults.size() && !find; i++) {
                        if (((Summary) this.detailResults.get(i)).label.equals(target)) {
                            backtest = ((Summary) this.detailResults.get(i)).source;
                            find = true;
                        }
                    }
                }
                // cria legenda
                Annotation legend = new Annotation();
                // The legend uses the light green of ThemePalette as fill and the light red as
                // alternate colour, with both its label and its reference key taken from the
                // backtest listener's label.
                legend.setType(3);
                legend.mode = 1;
                legend.fillColor = ThemePalette.greenLight;
                legend.altColor = ThemePalette.redLight;
                // This needs a non-null backtest. Any exception in this block ends the action
                // with a warning.
                legend.label = backtest.listener.label;
                legend.refKey = backtest.listener.label;
                legend.showLabels = true;
                legend.showBorder = true;
                ArrayList tags = new ArrayList();
                tags.add(legend);
                retracement.setTags(tags);
                // seta configuração
                config.name = target;
                config.description = retracement.toString();
                // The backtest's timeframe is turned into a frequency index with
                // SeriesConfig.indexOfFrequency, and its period is copied unchanged into
                // subPeriod.
                config.period = SeriesConfig.indexOfFrequency(backtest.timeframe);
                config.subPeriod = backtest.period;
                ArrayList trades = null;
                ArrayList assets = null;
                trades = backtest.trades;
                assets = backtest.assets;
                // Each trade and each open position gets resetPos before the chart is opened with
                // this backtest.
                if (trades != null && trades.size() > 0) {// reseta posição dos trades
                    for (int i = 0; i < trades.size(); i++) {
                        ((Trade2) trades.get(i)).resetPos();
                    }
                }
                if (assets != null && assets.size() > 0) {// reseta posição dos ativos
                    for (int i = 0; i < assets.size(); i++) {
                        ((Trade2) assets.get(i)).resetPos();
                    }
                }
                this.controller.openChart(config, null, backtest, null);// abre gráfico
            } catch (Exception ex) {
                UiUtils.showWarning(this, "Falha ao abrir o gráfico.");
                return;
            }
        }
    }

    /* --------------------------- Eventos ---------------------------- */
    @Override
    public final void stateChanged(ChangeEvent e) {
        // Both tab panes report here, and reloadTables also calls this with mainTabs as source to
        // refresh the bottom bar. The button null check skips the events fired while init is still
        // adding tabs, before any button exists.
        if (e.getSource().equals(this.mainTabs) || e.getSource().equals(this.resultTabs)) {
            // Width and height are taken from the root pane here; init overwrites them with the
            // content pane's size on its next call.
            this.width = getRootPane().getWidth();
            this.height = getRootPane().getHeight();
            if ((this.removeButton != null) && (this.insertButton != null)) {
                if (this.mainTabs.getSelectedIndex() == 0) {
                    // ajusta botões
                    this.shareButton.setVisible(true);
                    this.examplesButton.setVisible(true);
                    this.copyButton.setVisible(true);
                    this.removeButton.setVisible(true);
                    this.editButton.setVisible(true);
                    this.insertButton.setVisible(true);
                    this.setupsButton.setVisible(true);
                    this.chartButton.setVisible(false);
                    this.detailsButton.setVisible(false);
                    this.portfolioButton.setVisible(false);
                    this.runButton.setText("Executar");
                    this.runButton.setToolTipText("Executar configuração de backtest selecionada");
                    // atualiza status bar
                    int s = IndicatorRegistry.size();
                    // Shows the number of configurations with digit grouping, such as Total: 1,234
                    // in a locale that groups with commas; with none the label is cleared.
                    if (s > 0) {
                        this.statusLabel.setText(String.format("Total: %,d", s));
                    } else {
                        this.statusLabel.setText("");
                    }
                } else if (this.mainTabs.getSelectedIndex() == 1) {
                    // ajusta botões
                    this.shareButton.setVisible(false);
                    this.examplesButton.setVisible(false);
                    this.copyButton.setVisible(false);
                    this.removeButton.setVisible(false);
                    this.editButton.setVisible(false);
                    this.insertButton.setVisible(false);
                    // On the results tab the chart button shows for trades, wallet, assets and
                    // details (indices 0, 1, 4, 5), details only for 5, setups for 0 to 3 and
                    // portfolio from 4 on.
                    this.chartButton.setVisible(this.resultTabs.getSelectedIndex() < 2 || this.resultTabs.getSelectedIndex() >= 4);
                    this.detailsButton.setVisible(this.resultTabs.getSelectedIndex() == 5);
                    this.setupsButton.setVisible(this.resultTabs.getSelectedIndex() <= 3);
                    this.portfolioButton.setVisible(this.resultTabs.getSelectedIndex() > 3);
                    this.runButton.setText("Exportar");
                    this.runButton.setToolTipText("Exportar resultado para arquivo");
                    // Tabs 0 to 3 describe the overall result: the wallet tab shows its portfolio
                    // text and the others its summary text, and without a result the label is
                    // cleared.
                    if (this.resultTabs.getSelectedIndex() < 4) {
                        if (this.result != null) {// atualiza status bar
                            if (this.resultTabs.getSelectedIndex() != 1) {// resultado e trades
                                this.statusLabel.setText(this.result.htmlSummary);
                            } else {// carteira
                                this.statusLabel.setText(this.result.portfolioText);
                            }
                        } else {
                            this.statusLabel.setText("");
                        }
                    } else {
                        // obtém resultados dos ativos
                        ArrayList list = null;
                        if (this.resultTabs.getSelectedIndex() == 4) {
                            list = this.assetResults;// resultados
                        } else if (this.resultTabs.getSelectedIndex() == 5) {
                            list = this.detailResults;// detalhes
                        }
                        // atualiza status bar
                        if (list != null && list.size() > 0) {
                            int size = list.size();
                            int totalPositives = 0;
                            double avgMatch = 0.0d;
                            for (int i = 0; i < size; i++) {
                                if (((Summary) list.get(i)).getRange() >= 0.0d) {
                                    totalPositives++;
                                }
                                avgMatch += ((Summary) list.get(i)).getPercent();
                            }
                            String msg = String.format("Ativos: %,d,  Resultados positivos: %,d (%,.2f %c), Nível de acerto médio: %,.2f %c", size, totalPositives, ((((double) totalPositives) / ((double) size)) * 100.0d), '%', (avgMatch / ((double) size)), '%');
                            this.statusLabel.setText(msg);
                        } else {
                            this.statusLabel.setText("");
                        }
                    }
                }
            }
        }
    }


    /**
     * Recarrega tabelas
     */
    final void reloadTables() {
        DefaultTableModel t;
        int i;
        String key;
        Profile config;
        Vector<String> v;
        int selected;
        ArrayList list;
        try {
            // Reads the registry keys, then rebuilds the configuration table from scratch.
            list = IndicatorRegistry.keys();
            // The selected view row is remembered by position; after the rebuild the same row
            // index is selected again if it still exists, whatever configuration now sits there.
            selected = this.configTable.getSelectedRow();
            // desativa sorts
            if (this.configTable.getRowSorter() != null) {
                this.configSortKey = this.configTable.getRowSorter().getSortKeys().get(0);
                this.configTable.setRowSorter(null);
            }
            t = (DefaultTableModel) this.configTable.getModel();
            t.setNumRows(0);
            // adiciona backtests
            if (list != null && list.size() > 0) {
                for (i = 0; i < list.size(); i++) {
                    key = (String) list.get(i);
                    config = IndicatorRegistry.get(key);
                    // Keys with no configuration are skipped. Both cells get a leading space,
                    // which the actions trim away again before lookups.
                    if (config != null) {
                        v = new Vector<String>();
                        v.add(String.format(" %s", config.label));
                        v.add(String.format(" %s", config.tag));
                        t.addRow(v);
                    }
                }
            }
            // reativa sorts
            UiUtils.applySort(this.configTable, configSortKey);
            if (selected >= 0 && selected < t.getRowCount()) {
                this.configTable.setRowSelectionInterval(selected, selected);
            }
            // Refreshes the buttons and the configuration count in the status label for the new
            // content.
            stateChanged(new ChangeEvent(this.mainTabs));
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Formata data
     *
     * @param calendar
     * @param full
     * @param showSeconds
     * @return data formatada
     */
    static String formatDate(Calendar calendar, boolean full, boolean showSeconds) {
        // Gives day/month/year with a two-digit day and month and a four-digit year, preceded by a
        // space; full adds hours and minutes on a 24-hour clock, and showSeconds adds seconds but
        // only when full is also set.
        String result = null;
        if (full) {
            if (showSeconds) {
                // Each %t conversion consumes its own argument, which is why the same calendar is
                // passed once per field.
                result = String.format(" %td/%tm/%tY %tH:%tM:%tS", calendar, calendar, calendar, calendar, calendar, calendar);
            } else {
                result = String.format(" %td/%tm/%tY %tH:%tM", calendar, calendar, calendar, calendar, calendar);
            }
        } else {
            result = String.format(" %td/%tm/%tY", calendar, calendar, calendar);
        }
        return result;
    }


    @Override
    public final void mouseClicked(MouseEvent e) {
        // Only double-clicks act. They become synthetic ActionEvents with the matching button as
        // source, so they pass through the same checks as a real click, including the warnings
        // about a missing selection.
        if (e.getClickCount() == 2) {
            if (e.getSource().equals(this.configTable)) {// alterar
                actionPerformed(new ActionEvent(this.editButton, 0, ""));
            } else if (e.getSource().equals(this.tradesTable)) {// gráfico
                actionPerformed(new ActionEvent(this.chartButton, 0, ""));
            } else if (e.getSource().equals(this.walletTable)) {// gráfico
                actionPerformed(new ActionEvent(this.chartButton, 0, ""));
            } else if (e.getSource().equals(this.assetsTable)) {// gráfico
                actionPerformed(new ActionEvent(this.chartButton, 0, ""));
            } else if (e.getSource().equals(this.detailsTable)) {// detalhes
                actionPerformed(new ActionEvent(this.detailsButton, 0, ""));
            }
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
        // Every resize reruns init, which by then only lays the window out again, because all
        // components already exist.
        init();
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
        // On the first activation the close button gets the focus and firstTime is cleared, which
        // stops later init calls from reloading the configuration table.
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

    /** Marca a janela para atualização (o valor informado não é usado) */
    static void setNeedsRefresh(BacktestFrame frame, boolean value) {
        // Static helper, so code holding a frame can mark it; markRefreshed clears the mark again.
        frame.needsRefresh = true;
    }

    /**
     * Preenche as tabelas de trades, carteira, resumo e resultados por ativo
     */
    static void fillResultTables(BacktestFrame frame) {
        // Each table is rebuilt the same way as in reloadTables: save the first sort key, drop the
        // sorter, clear the model, add rows, apply the key again. Any exception abandons the
        // remaining tables silently, so a failure in the trades table leaves the later tables as
        // they were.
        try {
            // trades
            ArrayList list = null;
            // With no result the trades list stays null and the table is only cleared; the row
            // loop runs only when result, and hence the list, exists.
            if (frame.result != null) {
                list = frame.result.trades;
            }
            if (frame.tradesTable.getRowSorter() != null) {
                frame.tradesSortKey = frame.tradesTable.getRowSorter().getSortKeys().get(0);
                frame.tradesTable.setRowSorter(null);
            }
            DefaultTableModel model = (DefaultTableModel) frame.tradesTable.getModel();
            model.setNumRows(0);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Trade2 trade = (Trade2) list.get(i);
                    Vector<String> v = new Vector<String>();
                    // Trade numbers are zero-padded to four digits, so the descending default sort
                    // on this text column keeps them in number order, such as 0012 above 0003.
                    v.add(String.format(" %04d", i + 1));
                    // result.active and result.enabled are passed as formatDate's full and
                    // showSeconds flags, so every date of one run shares one format.
                    v.add(formatDate(trade.entryDate, frame.result.active, frame.result.enabled));
                    v.add(formatDate(trade.exitDate, frame.result.active, frame.result.enabled));
                    v.add(String.format(" %s", trade.symbol));
                    // Numeric cells carry two decimals with digit grouping and a trailing space,
                    // while text cells carry a leading space.
                    v.add(String.format("%,.2f ", trade.getEntryPrice()));
                    v.add(String.format("%,.2f ", trade.getExitPrice()));
                    // Quantities are shown without decimals but with grouping, so 1500 becomes
                    // 1,500 in a locale that groups with commas.
                    v.add(String.format("%,.0f ", trade.quantity));
                    v.add(String.format("%,.2f ", trade.getProfitLoss()));
                    v.add(String.format("%,.2f ", trade.getProfitPercent()));
                    v.add(String.format("%,.2f ", trade.getEntryValue()));
                    v.add(String.format("%,.2f ", trade.getExitValue()));
                    v.add(String.format(" %s", trade.getSideDescription()));
                    v.add(String.format(" %s", trade.getExitReasonDescription()));
                    v.add(String.format("%,.2f ", trade.cost));
                    v.add(String.format("%d ", trade.getBarCount()));
                    v.add(String.format("%,.2f ", trade.maxDrawdown));
                    v.add(String.format("%,.2f ", trade.maxDrawdownPercent));
                    v.add(String.format("%,.2f ", trade.balance));
                    model.addRow(v);
                }
            }
            UiUtils.applySort(frame.tradesTable, frame.tradesSortKey);
            // carteira
            ArrayList wallet = null;
            if (frame.result != null) {
                wallet = frame.result.assets;
            }
            if (frame.walletTable.getRowSorter() != null) {
                frame.walletSortKey = frame.walletTable.getRowSorter().getSortKeys().get(0);
                frame.walletTable.setRowSorter(null);
            }
            DefaultTableModel walletModel = (DefaultTableModel) frame.walletTable.getModel();
            walletModel.setNumRows(0);
            if (wallet != null && wallet.size() > 0) {
                for (int i = 0; i < wallet.size(); i++) {
                    Trade2 trade = (Trade2) wallet.get(i);
                    Vector<String> v = new Vector<String>();
                    // Open positions are numbered with at least two digits, such as 01.
                    v.add(String.format(" %02d", i + 1));
                    v.add(formatDate(trade.entryDate, frame.result.active, frame.result.enabled));
                    // For an open position the exit date fills the Data atual column and the exit
                    // price and value the current price and capital columns.
                    v.add(formatDate(trade.exitDate, frame.result.active, frame.result.enabled));
                    v.add(String.format(" %s", trade.symbol));
                    v.add(String.format("%,.2f ", trade.getEntryPrice()));
                    v.add(String.format("%,.2f ", trade.getExitPrice()));
                    v.add(String.format("%,.0f ", trade.quantity));
                    v.add(String.format("%,.2f ", trade.getProfitLoss()));
                    v.add(String.format("%,.2f ", trade.getProfitPercent()));
                    v.add(String.format("%,.2f ", trade.getEntryValue()));
                    v.add(String.format("%,.2f ", trade.getExitValue()));
                    v.add(String.format(" %s", trade.getSideDescription()));
                    v.add(String.format("%,.2f ", trade.cost));
                    v.add(String.format("%d ", trade.getBarCount()));
                    walletModel.addRow(v);
                }
            }
            UiUtils.applySort(frame.walletTable, frame.walletSortKey);
            // resumo
            DefaultTableModel summaryModel = (DefaultTableModel) frame.summaryTable.getModel();
            summaryModel.setNumRows(0);
            // The 27 labels line up by position with the 27 values below, and the loop writes
            // exactly 27 rows, so adding a row means adding to both arrays and raising the loop
            // bound.
            String[] descriptions = {" Total de trades executados", " Total de trades com lucro (positivos)",
                    " Total de trades com prejuízo (negativos)", " Capital inicial", " Capital final (saldo)",
                    " Resultado", " Variação (%)", " Total de lucro nos trades",
                    " Total de prejuízo nos trades", " Total de despesa", " Max Drawdown", " Max Drawdown (%)",
                    " Trade com maior lucro", " Trade com maior prejuízo", " Lucro médio por trade",
                    " Prejuízo médio por trade", " Trade mais longo (nº candles/barras)",
                    " Trade mais curto (nº candles/barras)", " Trade médio (nº candles/barras)",
                    " Taxa de acerto (%)", " Taxa de erro (%)", " Payoff", " Profit factor",
                    " Expectativa matemática", " Expectativa matemática da lucratividade",
                    " Maior sequência de trades com lucro", " Maior sequência de trades com prejuízo"};
            // The summary rows need a non-null result. Without one the summary stays empty and
            // the remaining tables are still filled.
            TradeSummary2 summary = frame.result;
            if (summary != null) {
            // Values come from the overall result in the same order as the labels, counts without
            // decimals and amounts with two.
            String[] values = {String.format("%,d ", summary.tradeCount()),
                    String.format("%,d ", frame.result.winCount),
                    String.format("%,d ", frame.result.lossCount),
                    String.format("%,.2f ", frame.result.initialCapital),
                    String.format("%,.2f ", frame.result.equity),
                    String.format("%,.2f ", frame.result.getProfit()),
                    String.format("%,.2f ", frame.result.getReturnPercent()),
                    String.format("%,.2f ", frame.result.grossProfit),
                    String.format("%,.2f ", frame.result.grossLoss),
                    String.format("%,.2f ", frame.result.totalCost),
                    String.format("%,.2f ", frame.result.maxDrawdownValue),
                    String.format("%,.2f ", frame.result.maxDrawdownPercent),
                    String.format("%,.2f ", frame.result.maxGain),
                    String.format("%,.2f ", frame.result.maxLoss),
                    String.format("%,.2f ", frame.result.avgGain),
                    String.format("%,.2f ", frame.result.avgLoss),
                    String.format("%,d ", frame.result.maxDuration),
                    String.format("%,d ", frame.result.minDuration),
                    String.format("%,d ", frame.result.avgDuration),
                    String.format("%,.2f ", frame.result.winRate),
                    String.format("%,.2f ", frame.result.lossRate),
                    String.format("%,.2f ", frame.result.avgRatio),
                    String.format("%,.2f ", frame.result.profitFactor),
                    String.format("%,.2f ", frame.result.expectancy),
                    String.format("%,.2f ", frame.result.expectancyPercent),
                    String.format("%,d ", frame.result.maxWinStreak),
                    String.format("%,d ", frame.result.maxLossStreak)};
            // Each summary row pairs one label with its value in the Descrição and Valor columns.
            for (int i = 0; i < 27; i++) {
                Vector<String> v = new Vector<String>();
                v.add(descriptions[i]);
                v.add(values[i]);
                summaryModel.addRow(v);
            }
            }
            // resultados por ativo
            if (frame.assetsTable.getRowSorter() != null) {
                frame.assetsSortKey = frame.assetsTable.getRowSorter().getSortKeys().get(0);
                frame.assetsTable.setRowSorter(null);
            }
            DefaultTableModel assetsModel = (DefaultTableModel) frame.assetsTable.getModel();
            assetsModel.setNumRows(0);
            // Columns follow the headers: name, sampleCount as total trades, hitCount as winning
            // trades, getPercent as hit rate, getRange as result and getChangePercent as the
            // percentage.
            if (frame.assetResults != null && frame.assetResults.size() > 0) {
                for (int i = 0; i < frame.assetResults.size(); i++) {
                    Summary item = (Summary) frame.assetResults.get(i);
                    Vector<String> v = new Vector<String>();
                    v.add(String.format(" %s", item.label));
                    v.add(String.format("%,d ", item.sampleCount));
                    v.add(String.format("%,d ", item.hitCount));
                    v.add(String.format("%,.2f ", item.getPercent()));
                    v.add(String.format("%,.2f ", item.getRange()));
                    v.add(String.format("%,.2f ", item.getChangePercent()));
                    assetsModel.addRow(v);
                }
            }
            UiUtils.applySort(frame.assetsTable, frame.assetsSortKey);
            // resultado detalhado
            if (frame.detailsTable.getRowSorter() != null) {
                frame.detailsSortKey = frame.detailsTable.getRowSorter().getSortKeys().get(0);
                frame.detailsTable.setRowSorter(null);
            }
            DefaultTableModel detailsModel = (DefaultTableModel) frame.detailsTable.getModel();
            detailsModel.setNumRows(0);
            if (frame.detailResults != null && frame.detailResults.size() > 0) {
                for (int i = 0; i < frame.detailResults.size(); i++) {
                    Summary item = (Summary) frame.detailResults.get(i);
                    Vector<String> v = new Vector<String>();
                    // The first six cells match the assets table; the rest add the per-asset
                    // statistics.
                    v.add(String.format(" %s", item.label));
                    v.add(String.format("%,d ", item.sampleCount));
                    v.add(String.format("%,d ", item.hitCount));
                    v.add(String.format("%,.2f ", item.getPercent()));
                    v.add(String.format("%,.2f ", item.getRange()));
                    v.add(String.format("%,.2f ", item.getChangePercent()));
                    // From the seventh column on, in header order: Saldo máximo gets valueB, Saldo
                    // mínimo valueA, Max Drawdown valueD, Max Drawdown (%) valueC, Payoff valueE,
                    // Profit factor valueF, the two expectancies valueG and valueH, and the
                    // longest winning and losing streaks lowIndex and highIndex.
                    v.add(String.format("%,.2f ", item.valueB));
                    v.add(String.format("%,.2f ", item.valueA));
                    v.add(String.format("%,.2f ", item.valueD));
                    v.add(String.format("%,.2f ", item.valueC));
                    v.add(String.format("%,.2f ", item.valueE));
                    v.add(String.format("%,.2f ", item.valueF));
                    v.add(String.format("%,.2f ", item.valueG));
                    v.add(String.format("%,.2f ", item.valueH));
                    v.add(String.format("%,d ", item.lowIndex));
                    v.add(String.format("%,d ", item.highIndex));
                    detailsModel.addRow(v);
                }
            }
            UiUtils.applySort(frame.detailsTable, frame.detailsSortKey);
        } catch (Exception e) {
            return;
        }
    }
}
