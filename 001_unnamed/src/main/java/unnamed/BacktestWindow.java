/*
 * Shows the outcome of one strategy backtest in a Swing frame with four inner tabs: closed trades,
 * still-open positions, an equity chart and a summary of aggregate statistics. The constructor
 * stores the controller, the strategy runner and the result, then calls init. init builds each
 * component only while its field is still null and recomputes every absolute bound from the
 * content pane size, and componentResized calls it again to relayout. On the first pass init fills
 * the three tables, hands the result to the chart panel and forces a tab change so stateChanged
 * sets the status line. Button clicks, the Escape key and table double-clicks all route through
 * actionPerformed, which hides the window, exports the visible table, edits setups or opens a full
 * chart.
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The frame is its own listener for actions, resizing, mouse, window and tab events, so each
 * handler compares e.getSource() against the fields to tell the events apart.
 */
final class BacktestWindow
        extends JFrame
        implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener
{
    /**
     * Light gray fill for the content pane around the outer tabs; every inner panel uses white
     * instead.
     */
    private Color backgroundColor = new java.awt.Color(235, 235, 235);
    /**
     * Sort key reapplied to the trades table after each refill. It starts as descending on the
     * first column, the zero-padded trade number, and fillTables replaces it with the user's
     * current key before rebuilding.
     */
    private RowSorter.SortKey descendingSortKey = new RowSorter.SortKey(0, SortOrder.DESCENDING);
    /**
     * Same role for the wallet table, starting as ascending on its first column.
     */
    private RowSorter.SortKey ascendingSortKey = new RowSorter.SortKey(0, SortOrder.ASCENDING);
    private JPanel resultPanel = null;
    private JPanel tradesPanel = null;
    private JPanel walletPanel = null;
    private JPanel chartTabPanel = null;
    private JPanel summaryPanel = null;
    private JScrollPane tradesScroll = null;
    private JScrollPane walletScroll = null;
    private JScrollPane summaryScroll = null;
    private JTabbedPane mainTabs = null;
    private JTabbedPane innerTabs = null;
    private JButton closeButton = null;
    private JButton exportButton = null;
    private JButton chartButton = null;
    private JButton setupsButton = null;
    private JLabel statusLabel = null;
    /**
     * Package-private, unlike the other tables, so other code in the package can reach the trades
     * table directly.
     */
    JTable tradesTable = null;
    private JTable walletTable = null;
    private JTable summaryTable = null;
    /**
     * Created once by init and given the result on the first pass; it fills the chart tab.
     */
    private EquityChartPanel chartPanel = null;
    private AppController controller = null;
    /**
     * Created on the first Setups click and reused afterwards, so its state and its modified flag
     * carry over between clicks.
     */
    private SetupManagerDialog setupDialog = null;
    /**
     * First element of the result listener's extras, or null when there are none; a non-empty
     * value adds a suffix to the title and is required for the chart action to do anything.
     */
    private String strategyName = null;
    /**
     * Static, so one chooser, with its filters and current directory, is shared by every backtest
     * window; its owner is the window that exported first.
     */
    private static JFileChooser fileChooser = null;
    private StrategyRunner strategyData = null;
    private TradeSummary2 result = null;
    /**
     * Content pane size used by init for layout; -1 until init first reads it, and replaced by 895
     * and 510 while the pane still reports zero.
     */
    private int width = -1;
    private int height = -1;
    private int spacingA = 0;
    private int spacingB = 0;
    private int spacingC = 0;
    /**
     * Stays true until the window is first activated; while true, every init call refills the
     * tables and wires the tab listener, and windowActivated clears it after focusing Close.
     */
    private boolean firstTime = true;

    /**
     * One width per trades column, in tradesHeaders order; both arrays hold 18 entries and must
     * change together.
     */
    private int[] tradesColumnWidths = {
        45, 115, 115, 70, 115, 105, 65, 100, 62, 120, 120, 80, 100, 80, 130, 110, 130, 100
    };

    /**
     * 14 widths, one per walletHeaders entry.
     */
    private int[] walletColumnWidths = {
        45, 115, 115, 70, 115, 105, 65, 100, 80, 120, 120, 80, 80, 120
    };

    /**
     * Starting widths of the summary's description and value columns; that table uses
     * AUTO_RESIZE_ALL_COLUMNS, so these are adjusted to the viewport.
     */
    private int[] summaryColumnWidths = {
        600, 300
    };

    /**
     * Column order must match the order in which fillTables adds the cells of each trade row; the
     * last column, "Saldo", shows the trade's balance field.
     */
    private String[] tradesHeaders = {
        "Nº", "Data de entrada", "Data de saída", "Ativo",
        "Preço de entrada", "Preço de saída", "Qtde.", "Lucro/Prejuízo", "%",
        "Capital de entrada", "Capital de saída", "Posição",
        "Tipo de saída", "Despesa", "Nº Candles/Barras", "Max Drawdown",
        "Max Drawdown (%)", "Saldo"
    };

    /**
     * Wallet rows reuse the trade layout without exit type, drawdowns and balance; the "atual"
     * date and price columns are filled from each open trade's exit date and exit price.
     */
    private String[] walletHeaders = {
        "Nº", "Data de entrada", "Data atual", "Ativo",
        "Preço de entrada", "Preço atual", "Qtde.", "Lucro/Prejuízo", "%",
        "Capital de entrada", "Capital atual", "Posição",
        "Despesa", "Nº Candles/Barras"
    };
    
    private String[] summaryHeaders = {
        "Descrição", "Valor"
    };

    /**
     * The strategy name is taken only when result, its listener and a non-empty extras list all
     * exist; otherwise it stays null, leaving the plain title and making the chart action return
     * early.
     */
    BacktestWindow(AppController controller, StrategyRunner data, TradeSummary2 result)
    {
        this.controller = controller;
        this.strategyData = data;
        this.result = result;
        
        if ((result != null) &&
            (result.listener != null) &&
            (result.listener.extras != null) &&
            (result.listener.extras.size() > 0))
        {
            this.strategyName = result.listener.extras.get(0);
        }

        // Everything is built here, so all components exist once the constructor returns.
        init();
    }

    private void init()
    {
        // This block runs once, with mainTabs as the built marker: frame settings, the Escape
        // binding, an initial 895 by 510 size, the outer tab pane and the icons.
        if (mainTabs == null)
        {
            // With a null layout every child needs explicit bounds, which is why init recomputes
            // them on each resize.
            setLayout(null);
            setTitle("Backtest Individual");
            getContentPane().setBackground(backgroundColor);
            // Escape produces an ActionEvent whose source is the root pane; actionPerformed treats
            // that source like the Close button and hides the window.
            getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            setSize(895, 510);
            addWindowListener(this);
            addComponentListener(this);
            
            if ((strategyName != null) &&
                (strategyName.length() > 0))
            {
                // Same value as strategyName, read again from the extras list.
                setTitle(String.format("Backtest Individual [%s]", result.listener.extras.get(0)));
            }

            mainTabs = new JTabbedPane();
            add(mainTabs);
            UiUtils.setAppIcons(this);

            // Centers the frame on screen: for a 1920 by 1080 screen and the 895 by 510 frame the
            // location is (1920-895)/2 = 512 and (1080-510)/2 = 285, using integer division.
            Rectangle windowRectangle = getBounds();
            Dimension deviceDimension = getToolkit().getScreenSize();
            setLocation((deviceDimension.width - windowRectangle.width) / 2, (deviceDimension.height - windowRectangle.height) / 2);
        }

        // Built once; the order of addTab fixes the indices 0 trades, 1 wallet, 2 chart and 3
        // summary that actionPerformed and stateChanged rely on.
        if (resultPanel == null)
        {
            if (innerTabs == null)
            {
                innerTabs = new JTabbedPane();
            }

            resultPanel = new JPanel();
            resultPanel.setLayout(null);
            resultPanel.setBackground(Color.white);
            resultPanel.add(innerTabs);
            
            tradesPanel = new JPanel();
            tradesPanel.setLayout(null);
            tradesPanel.setBackground(Color.white);

            walletPanel = new JPanel();
            walletPanel.setLayout(null);
            walletPanel.setBackground(Color.white);
            
            chartTabPanel = new JPanel();
            chartTabPanel.setLayout(null);
            chartTabPanel.setBackground(Color.white);

            summaryPanel = new JPanel();
            summaryPanel.setLayout(null);
            summaryPanel.setBackground(Color.white);
            
            innerTabs.addTab("Trades", tradesPanel);
            innerTabs.addTab("Carteira", walletPanel);
            innerTabs.addTab("Gráfico", chartTabPanel);
            innerTabs.addTab("Resumo", summaryPanel);

            // Outer tab caption defaults to "Resultado" and switches to the listener's label
            // whenever the result has a listener, even if that label is null.
            String tabLabel = "Resultado";
            
            if (result != null)
            {
                if (result.listener != null)
                {
                    tabLabel = result.listener.label;
                }
            }

            mainTabs.addTab(tabLabel, resultPanel);
        }

        // Before the frame is realized the content pane reports zero, so the fallback below reuses
        // the numbers given to setSize, although those describe the whole frame.
        width = getContentPane().getWidth();
        height = getContentPane().getHeight();

        if (width == 0)
        {
            width = 895;
        }

        if (height == 0)
        {
            height = 510;
        }

        if (tradesTable == null)
        {
            // The mouse listener lets a double-click on a trade row open the chart through
            // mouseClicked.
            tradesTable = UiUtils.createTable(99, tradesHeaders, tradesColumnWidths);
            tradesTable.setGridColor(new Color(192, 192, 192));
            tradesTable.addMouseListener(this);
            tradesScroll = UiUtils.wrapScroll(tradesTable);
            tradesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            tradesPanel.add(tradesScroll);
        }

        if (walletTable == null)
        {
            walletTable = UiUtils.createTable(98, walletHeaders, walletColumnWidths);
            walletTable.setGridColor(new Color(192, 192, 192));
            // Wallet rows open the chart on double-click as well.
            walletTable.addMouseListener(this);
            walletScroll = UiUtils.wrapScroll(walletTable);
            walletScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            walletPanel.add(walletScroll);
        }

        if (summaryTable == null)
        {
            summaryTable = UiUtils.createTable(97, summaryHeaders, summaryColumnWidths);
            summaryTable.setGridColor(new Color(192, 192, 192));
            summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            // No header row for the summary; the first column already names each statistic.
            summaryTable.setTableHeader(null);
            summaryScroll = UiUtils.wrapScroll(summaryTable);
            summaryScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            summaryPanel.add(summaryScroll);
        }

        if (chartPanel == null)
        {
            chartPanel = new EquityChartPanel();
            chartTabPanel.add(chartPanel);
        }

        // closeButton guards the creation of all four buttons and the status label, which are
        // created together, so a non-null closeButton means all of them exist.
        if (closeButton == null)
        {
            closeButton = new JButton("Fechar");
            closeButton.addActionListener(this);
            closeButton.setSize(75, 24);
            closeButton.setPreferredSize(closeButton.getSize());
            closeButton.setFont(UiUtils.getFont());
            
            exportButton = new JButton("Exportar");
            exportButton.addActionListener(this);
            exportButton.setSize(75, 24);
            exportButton.setPreferredSize(exportButton.getSize());
            exportButton.setFont(UiUtils.getFont());
            exportButton.setToolTipText("Exportar resultado para arquivo");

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
            // Hidden until stateChanged shows it for the trades and wallet tabs.
            chartButton.setVisible(false);

            statusLabel = new JLabel();
            add(chartButton);
            add(setupsButton);
            add(exportButton);
            add(closeButton);
            add(statusLabel);
        }

        // Layout for the 895 by 510 fallback: outer tabs 869 by 450, inner tabs 849 by 410, each
        // scroll pane and the chart 827 by 368, and buttons 85 px apart at x = 807, 722, 637 and
        // 552, all at y = 475.
        mainTabs.setBounds(14, 14, width - 26, height - 60);
        innerTabs.setBounds(8, 5, width - 46, height - 100);
        statusLabel.setBounds(14, height - 30, 430, 14);
        closeButton.setBounds(width - 88, height - 35, 75, 24);
        exportButton.setBounds(width - 173, height - 35, 75, 24);
        setupsButton.setBounds(width - 258, height - 35, 75, 24);
        chartButton.setBounds(width - 343, height - 35, 75, 24);
        // These sizes are read back from innerTabs, so innerTabs.setBounds must run first.
        tradesScroll.setBounds(8, 6, innerTabs.getWidth() - 22, innerTabs.getHeight() - 42);
        walletScroll.setBounds(8, 6, innerTabs.getWidth() - 22, innerTabs.getHeight() - 42);
        summaryScroll.setBounds(8, 6, innerTabs.getWidth() - 22, innerTabs.getHeight() - 42);
        chartPanel.setBounds(8, 6, innerTabs.getWidth() - 22, innerTabs.getHeight() - 42);
        
        // Below a content width of 930 the two wide tables keep their fixed column widths and
        // scroll sideways; at 930 or more their columns stretch to fill the view.
        if ((width - 30) < 900)
        {
            tradesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            walletTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        else
        {
            tradesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            walletTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        
        // Because firstTime clears only on activation, a resize that arrives before the window is
        // activated repeats this block.
        if (firstTime)
        {
            fillTables();
            chartPanel.setBacktest(result);
            statusLabel.setText(result.htmlSummary);
            innerTabs.addChangeListener(this);
            // The first added tab is already selected, so setting 0 directly would not fire a
            // change; passing through -1 forces stateChanged to run once and set the chart button
            // and the status text.
            innerTabs.setSelectedIndex(-1);
            innerTabs.setSelectedIndex(0);
        }
        
        UiUtils.applyFonts(BacktestWindow.this);
        repaint();
    }
    
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Close and Escape only call setVisible(false); the frame is not disposed here and can be
        // shown again.
        if (e.getSource().equals(closeButton) ||
            e.getSource().equals(getRootPane()))
        {
            setVisible(false);
        }
        else if (e.getSource().equals(exportButton))
        {
            boolean success = false;
            
            // The shared chooser is built on the first export from any window, with CSV
            // preselected and TXT offered.
            if (fileChooser == null)
            {
                fileChooser = new ConfirmFileChooser(BacktestWindow.this);
                FileNameExtensionFilter fileFilter1 = new FileNameExtensionFilter("Arquivo CSV (*.csv)", "csv");
                FileNameExtensionFilter fileFilter2 = new FileNameExtensionFilter("Arquivo Texto (*.txt)", "txt");
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("Exportar para arquivo");
                fileChooser.addChoosableFileFilter(fileFilter1);
                fileChooser.addChoosableFileFilter(fileFilter2);
                fileChooser.setFileFilter(fileFilter1);
            }

            // The suggested name resets to "Backtest.csv" on each export, even after the TXT
            // filter was chosen.
            fileChooser.setSelectedFile(new File("Backtest.csv"));
            
            if (fileChooser.showSaveDialog(BacktestWindow.this) == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    // Maps the visible inner tab to the table written: the chart tab exports the
                    // trades table, and index -1 leaves sourceTable null, which ends in the
                    // failure message.
                    JTable sourceTable = null;
                    
                    if (innerTabs.getSelectedIndex() == 0)
                    {
                        sourceTable = tradesTable;
                    }
                    else if (innerTabs.getSelectedIndex() == 1)
                    {
                        sourceTable = walletTable;
                    }
                    else if (innerTabs.getSelectedIndex() == 2)
                    {
                        sourceTable = tradesTable;
                    }
                    else if (innerTabs.getSelectedIndex() == 3)
                    {
                        sourceTable = summaryTable;
                    }
                    
                    if (sourceTable != null)
                    {
                        success = AppController.exportTable(fileChooser.getSelectedFile(), sourceTable, true);
                    }
                }
                catch (Exception ex)
                {
                    // failure is reported below
                }
                finally
                {
                    // Runs in finally, so exactly one message appears: success only when
                    // exportTable returned true, failure after a false return, a null table or any
                    // exception.
                    if (success)
                    {
                        UiUtils.showWarning(BacktestWindow.this, "Resultado do backtest exportado com sucesso.");
                    }
                    else
                    {
                        UiUtils.showWarning(BacktestWindow.this, "Falha ao exportar resultado do backtest para arquivo.");
                    }
                }
            }
        }
        else if (e.getSource().equals(setupsButton))
        {
            // The first click constructs the dialog; later clicks call setup() on the existing one
            // before showing it again.
            if (setupDialog == null)
            {
                setupDialog = new SetupManagerDialog(BacktestWindow.this);
            }
            else
            {
                setupDialog.setup();
            }

            setupDialog.setVisible(true);
            requestFocus();
            
            // modified is read as soon as setVisible(true) returns, and a true value makes the
            // controller reload its setups.
            if (setupDialog.modified)
            {
                controller.reloadSetups();
            }
        }
        else if (e.getSource().equals(chartButton))
        {
            try
            {
                // Without a strategy name the click ends here and no chart opens.
                if ((strategyName == null) ||
                    (strategyName.length() <= 0))
                {
                    return;
                }
                
                SeriesConfig data = null;
            
                if (strategyData != null)
                {
                    ChartSpec chart = new ChartSpec();
                    
                    // Rule entries are added in a fixed order: long entry, long exit, short entry,
                    // short exit. Each list holds raw elements cast to Rule, and a wrong
                    // element type throws into the catch below.
                    if ((strategyData.entryRule != null) &&
                        (strategyData.entryRule.entries != null))
                    {
                        ArrayList rules = strategyData.entryRule.entries;
                        
                        for (int index = 0; index < rules.size(); index++)
                        {
                            chart.addEntry((Rule) rules.get(index));
                        }
                    }

                    if ((strategyData.exitRule != null) &&
                        (strategyData.exitRule.entries != null))
                    {
                        ArrayList rules = strategyData.exitRule.entries;
                        
                        for (int index = 0; index < rules.size(); index++)
                        {
                            chart.addEntry((Rule) rules.get(index));
                        }
                    }

                    if ((strategyData.shortEntryRule != null) &&
                        (strategyData.shortEntryRule.entries != null))
                    {
                        ArrayList rules = strategyData.shortEntryRule.entries;
                        
                        for (int index = 0; index < rules.size(); index++)
                        {
                            chart.addEntry((Rule) rules.get(index));
                        }
                    }

                    if ((strategyData.shortExitRule != null) &&
                        (strategyData.shortExitRule.entries != null))
                    {
                        ArrayList rules = strategyData.shortExitRule.entries;
                        
                        for (int index = 0; index < rules.size(); index++)
                        {
                            chart.addEntry((Rule) rules.get(index));
                        }
                    }
                    
                    // The chart spec carries the strategy name and all collected rules; the second
                    // argument comes from IndicatorRegistry.isUnrestricted on the runner's config.
                    chart.setName(strategyName);
                    data = DataStore.buildDisplayData(chart, IndicatorRegistry.isUnrestricted(strategyData.config));
                }
                
                // Without a runner, or when buildDisplayData returns null, the chart falls back to
                // a SeriesConfig built from the toolbar settings text.
                if (data == null)
                {
                    data = new SeriesConfig(controller.toolbar.settings.toString());
                }
                
                if (data == null)
                {
                    return;
                }
                else
                {
                    // The old description goes into a FibonacciRetracement, which gets one
                    // annotation: type 3, mode 1, light green and light red fills, label and key
                    // from the result's listener label, labels and border shown. The description
                    // is then replaced by info.toString().
                    FibonacciRetracement info = new FibonacciRetracement(data.description);
                    ArrayList tags = new ArrayList();
                    Annotation tag = new Annotation();
                    tag.setType(3);
                    tag.mode = 1;
                    tag.fillColor = ThemePalette.greenLight;
                    tag.altColor = ThemePalette.redLight;
                    tag.label = result.listener.label;
                    tag.refKey = result.listener.label;
                    tag.showLabels = true;
                    tag.showBorder = true;
                    tags.add(tag);
                    info.setTags(tags);

                    data.name = strategyName;
                    data.description = info.toString();
                    // Period is what SeriesConfig.indexOfFrequency returns for the result's
                    // timeframe, and subPeriod copies the result's period unchanged.
                    data.period = SeriesConfig.indexOfFrequency(result.timeframe);
                    data.subPeriod = result.period;
                
                    // Passes the prepared series and the result to the controller, with null for
                    // the other two arguments.
                    controller.openChart(data, null, result, null);
                }
            }
            catch (Exception ex)
            {
                // Any exception in this branch, such as a non-Rule list element or a null listener
                // on the result, ends with this warning and no chart.
                UiUtils.showWarning(this, "Falha ao abrir o gráfico.");
            }
        }
    }

    @Override
    public final void stateChanged(ChangeEvent e)
    {
        // Only innerTabs has this listener, and it is added after the first table fill.
        if (e.getSource().equals(innerTabs))
        {
            width = getRootPane().getWidth();
            height = getRootPane().getHeight();
            // Chart button is visible for the trades (0) and wallet (1) tabs and hidden on the
            // chart and summary tabs and at index -1.
            chartButton.setVisible(innerTabs.getSelectedIndex() < 2);

            // The wallet tab shows portfolioText in the status line; every other tab shows
            // htmlSummary.
            if (innerTabs.getSelectedIndex() != 1)
            {
                statusLabel.setText(result.htmlSummary);
            }
            else
            {
                statusLabel.setText(result.portfolioText);
            }
        }
    }

    /**
     * Rebuilds all three table models from result; the trades and wallet tables keep the user's
     * chosen sort across the rebuild. Any exception stops the fill silently, leaving rows added so
     * far.
     */
    private void fillTables()
    {
        try
        {
            ArrayList trades = null;
            
            if (result != null)
            {
                trades = result.trades;
            }
            
            // The user's first sort key is saved and the sorter removed before clearing, then
            // applySort reinstalls sorting with it; the sorter must hold at least one key because
            // only the first is read.
            if (tradesTable.getRowSorter() != null)
            {
                descendingSortKey = tradesTable.getRowSorter().getSortKeys().get(0);
                tradesTable.setRowSorter(null);
            }

            DefaultTableModel tradesTableModel = (DefaultTableModel) tradesTable.getModel();
            tradesTableModel.setNumRows(0);

            if ((trades != null) &&
                (trades.size() > 0))
            {
                for (int index = 0; index < trades.size(); index++)
                {
                    Trade2 trade = (Trade2) trades.get(index);
                    Vector tradeInfo = new Vector();
                    // Row numbers are 1-based, zero-padded to four digits after a space: index 8
                    // gives " 0009", so text order matches numeric order up to 9999 rows.
                    tradeInfo.add(String.format(" %04d", index + 1));
                    // result.active selects a date-and-time display and result.enabled adds
                    // seconds; see formatDate.
                    tradeInfo.add(formatDate(trade.entryDate, result.active, result.enabled));
                    tradeInfo.add(formatDate(trade.exitDate, result.active, result.enabled));
                    tradeInfo.add(String.format(" %s", trade.symbol));
                    // Numeric cells use grouping and two decimals with a trailing space, text
                    // cells a leading space; in an English default locale 12345.678 becomes
                    // "12,345.68 ".
                    tradeInfo.add(String.format("%,.2f ", trade.getEntryPrice()));
                    tradeInfo.add(String.format("%,.2f ", trade.getExitPrice()));
                    // %,.0f needs a floating value and drops decimals: 1500.0 prints as "1,500 "
                    // in that locale.
                    tradeInfo.add(String.format("%,.0f ", trade.quantity));
                    tradeInfo.add(String.format("%,.2f ", trade.getProfitLoss()));
                    tradeInfo.add(String.format("%,.2f ", trade.getProfitPercent()));
                    tradeInfo.add(String.format("%,.2f ", trade.getEntryValue()));
                    tradeInfo.add(String.format("%,.2f ", trade.getExitValue()));
                    tradeInfo.add(String.format(" %s", trade.getSideDescription()));
                    tradeInfo.add(String.format(" %s", trade.getExitReasonDescription()));
                    tradeInfo.add(String.format("%,.2f ", trade.cost));
                    // %d needs an integral value; a floating one throws and stops the whole fill.
                    tradeInfo.add(String.format("%d ", trade.getBarCount()));
                    tradeInfo.add(String.format("%,.2f ", trade.maxDrawdown));
                    tradeInfo.add(String.format("%,.2f ", trade.maxDrawdownPercent));
                    tradeInfo.add(String.format("%,.2f ", trade.balance));
                    tradesTableModel.addRow(tradeInfo);
                }
            }

            // Reapplies the sort key saved above, or the descending default when none was saved.
            UiUtils.applySort(tradesTable, descendingSortKey);

            ArrayList assets = null;

            if (result != null)
            {
                assets = result.assets;
            }

            if (walletTable.getRowSorter() != null)
            {
                ascendingSortKey = walletTable.getRowSorter().getSortKeys().get(0);
                walletTable.setRowSorter(null);
            }
            
            DefaultTableModel walletTableModel = (DefaultTableModel) walletTable.getModel();
            walletTableModel.setNumRows(0);
            
            if ((assets != null) &&
                (assets.size() > 0))
            {
                for (int index = 0; index < assets.size(); index++)
                {
                    Trade2 trade = (Trade2) assets.get(index);
                    Vector tradeInfo = new Vector();
                    // Wallet numbers pad to two digits only: index 6 gives " 07".
                    tradeInfo.add(String.format(" %02d", index + 1));
                    tradeInfo.add(formatDate(trade.entryDate, result.active, result.enabled));
                    // The wallet's current-date column is filled from exitDate.
                    tradeInfo.add(formatDate(trade.exitDate, result.active, result.enabled));
                    tradeInfo.add(String.format(" %s", trade.symbol));
                    tradeInfo.add(String.format("%,.2f ", trade.getEntryPrice()));
                    tradeInfo.add(String.format("%,.2f ", trade.getExitPrice()));
                    tradeInfo.add(String.format("%,.0f ", trade.quantity));
                    tradeInfo.add(String.format("%,.2f ", trade.getProfitLoss()));
                    tradeInfo.add(String.format("%,.2f ", trade.getProfitPercent()));
                    tradeInfo.add(String.format("%,.2f ", trade.getEntryValue()));
                    tradeInfo.add(String.format("%,.2f ", trade.getExitValue()));
                    tradeInfo.add(String.format(" %s", trade.getSideDescription()));
                    tradeInfo.add(String.format("%,.2f ", trade.cost));
                    tradeInfo.add(String.format("%d ", trade.getBarCount()));
                    walletTableModel.addRow(tradeInfo);
                }
            }

            UiUtils.applySort(walletTable, ascendingSortKey);
            // The summary has no sort step; its model is simply cleared and refilled.
            DefaultTableModel summaryTableModel = (DefaultTableModel) summaryTable.getModel();
            summaryTableModel.setNumRows(0);

            // fields and values are parallel arrays of 27 entries: entry i of each forms row i, so
            // a new statistic needs a label and a value at the same position.
            String[] fields = new String[] {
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
        
            // %,d entries need integral fields and %,.2f entries floating ones; a mismatch throws
            // while this array is built, before any row is added, so the summary stays empty.
            String[] values = new String[] {
                String.format("%,d ", result.tradeCount()),
                String.format("%,d ", result.winCount),
                String.format("%,d ", result.lossCount),
                String.format("%,.2f ", result.initialCapital),
                String.format("%,.2f ", result.equity),
                String.format("%,.2f ", result.getProfit()),
                String.format("%,.2f ", result.getReturnPercent()),
                String.format("%,.2f ", result.grossProfit),
                String.format("%,.2f ", result.grossLoss),
                String.format("%,.2f ", result.totalCost),
                String.format("%,.2f ", result.maxDrawdownValue),
                String.format("%,.2f ", result.maxDrawdownPercent),
                String.format("%,.2f ", result.maxGain),
                String.format("%,.2f ", result.maxLoss),
                String.format("%,.2f ", result.avgGain),
                String.format("%,.2f ", result.avgLoss),
                String.format("%,d ", result.maxDuration),
                String.format("%,d ", result.minDuration),
                String.format("%,d ", result.avgDuration),
                String.format("%,.2f ", result.winRate),
                String.format("%,.2f ", result.lossRate),
                String.format("%,.2f ", result.avgRatio),
                String.format("%,.2f ", result.profitFactor),
                String.format("%,.2f ", result.expectancy),
                String.format("%,.2f ", result.expectancyPercent),
                String.format("%,d ", result.maxWinStreak),
                String.format("%,d ", result.maxLossStreak)
            };

            // Loops over fields.length, so values must be at least as long.
            for (int index = 0; index < fields.length; index++)
            {
                Vector summaryInfo = new Vector();
                summaryInfo.add(fields[index]);
                summaryInfo.add(values[index]);
                summaryTableModel.addRow(summaryInfo);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Dates print as a leading space then day/month/year with two-digit day and month; intraday
     * adds 24-hour hour and minute, and includeSeconds adds seconds only in that case. A null date
     * prints "null" for every field.
     */
    private static String formatDate(Calendar date, boolean timeFrameIntraDay, boolean includeSeconds)
    {
        if (timeFrameIntraDay)
        {
            if (includeSeconds)
            {
                return String.format(" %td/%tm/%tY %tH:%tM:%tS", date, date, date, date, date, date);
            }
            else
            {
                return String.format(" %td/%tm/%tY %tH:%tM", date, date, date, date, date);
            }
        }
        else
        {
            return String.format(" %td/%tm/%tY", date, date, date);
        }
    }
    
    @Override
    public final void mouseClicked(MouseEvent e)
    {
        // Only double-clicks act; both tables reuse the chart button path, so the clicked row is
        // not read and the chart shown is the strategy's.
        if (e.getClickCount() == 2)
        {
            if (e.getSource().equals(tradesTable))
            {
                actionPerformed(new ActionEvent(chartButton, 0, ""));
            }
            else if (e.getSource().equals(walletTable))
            {
                actionPerformed(new ActionEvent(chartButton, 0, ""));
            }
        }
    }

    @Override
    public final void mouseExited(MouseEvent e) {}

    @Override
    public final void mousePressed(MouseEvent e) {}

    @Override
    public final void mouseEntered(MouseEvent e) {}

    @Override
    public final void mouseReleased(MouseEvent e) {}

    @Override
    public final void componentResized(ComponentEvent e)
    {
        // Each resize reruns init; with everything built, it only resets bounds, the auto-resize
        // mode and fonts, plus the refill while firstTime is true.
        init();
    }

    @Override
    public final void componentHidden(ComponentEvent e) {}

    @Override
    public final void componentMoved(ComponentEvent e) {}

    @Override
    public final void componentShown(ComponentEvent e) {}

    @Override
    public final void windowActivated(WindowEvent e)
    {
        // On first activation the Close button takes focus and firstTime is cleared, so later init
        // calls skip the refill.
        if (firstTime)
        {
            closeButton.requestFocus();
            firstTime = false;
        }
    }

    @Override
    public final void windowOpened(WindowEvent e) {}

    @Override
    public final void windowClosed(WindowEvent e) {}

    @Override
    public final void windowClosing(WindowEvent e) {}

    @Override
    public final void windowIconified(WindowEvent e) {}

    @Override
    public final void windowDeactivated(WindowEvent e) {}

    @Override
    public final void windowDeiconified(WindowEvent e) {}
}
