/*
 * Shows a live order book for one asset in a Swing window with two tabs: a first tab holding the
 * price-level table, or a single theoretical-price row while an auction is detected, and a second
 * tab holding the per-broker table. A 200 ms Swing timer repeatedly re-applies the theme and calls
 * loadStock, which fetches the session's book data and rebuilds the table models only when the row
 * count changes, then updates the header labels, tab title and percentage bar. init lays out every
 * component and runs again on each root-pane resize and after confirmed settings changes. Clicking
 * a table row works out a side, price and amount and reports them to the controller through
 * stateChanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Janela do Livro de Ofertas (abas Resumido/Leilão e Completo).
 */
final class OrderBookFrame
        extends JFrame
        implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener, ListSelectionListener
{
    /**
     * Initial panel and content-pane background; applyTheme later replaces the panel's background
     * with the theme header color.
     */
    private Color backgroundColor = new Color(0xEC, 0xEC, 0xEC);
    private AppController agent;
    private AssetDialog dialog;
    /**
     * Tab strip whose selectedIndex and tab-0 title decide, in updateViewMode, which scroll pane
     * is shown.
     */
    private TabBar offerbookKind;
    private QuoteTable summaryTable;
    private QuoteTable tabela;
    private QuoteTable brokers;
    private JScrollPane summaryScroll;
    private JScrollPane tabelaScroll;
    private JScrollPane brokersScroll;
    /**
     * Percentage bar drawn above the tables only when settings.visible is set.
     */
    private PercentBar semaphore;
    private HoverLabel currentStock;
    private HoverLabel settingsImg;
    private JLabel totalBottom;
    private JLabel totalTop;
    private JLabel varBottom;
    /**
     * Placeholder panel with the loading text; it stays visible while the tables are hidden.
     */
    private JPanel freeze;
    private JPanel basePanel = null;
    private Timer timer;
    Asset stock;
    private EntryFilter filter;
    /**
     * Side of the last clicked row: 1 for the buy-side columns, 0 for the sell side or when
     * nothing was computed.
     */
    private int offerBookKind = 0;
    /**
     * Set by valueChanged just before the controller is notified: either a cumulative quantity or
     * the asset's lot size.
     */
    float selectedAmount = 0.0F;
    float selectedPrice = 0.0F;
    /**
     * Side totals copied from the report data in loadStock and passed to the percentage bar by
     * updateViewMode.
     */
    private float totalVarA = 0.0F;
    private float totalVarB = 0.0F;
    /**
     * Row count of the last rebuilt book; -1 forces the next loadStock to rebuild both tables.
     */
    private int lastCount = -1;
    /**
     * Re-entrance guard for loadStock, reset in its finally block.
     */
    private boolean working = false;
    /**
     * Root-pane size recorded by the last layout; -1 makes sure the first init call never returns
     * early.
     */
    private int baseWidth = -1;
    private int baseHeight = -1;
    /**
     * Theme id last applied; -1 makes the first applyTheme call always repaint the colors.
     */
    private int lastDarkTheme = -1;
    ChartStyle settings = null;
    private OfferBookConfigDialog settingsDialog;

    private final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    private final Cursor defCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Builds the settings from byteBook's string form when one is given, otherwise from defaults,
     * and then runs the full first layout and load through init.
     */
    OrderBookFrame(AppController controller, ChartStyle byteBook, Asset loadedStock)
    {
        agent = controller;
        stock = loadedStock;
        if (byteBook != null) settings = new ChartStyle(byteBook.toString());
        else settings = new ChartStyle();
        init();
    }

    final Asset getStock()
    {
        return stock;
    }

    final int getBookKind()
    {
        return offerBookKind;
    }

    /**
     * Re-applies settings-dependent looks to the tables. The hand cursor marks rows as clickable
     * only when logged in, which matches valueChanged acting only in that state. Grid lines are
     * shown when the settings report no content. The renderer casts depend on createTable having
     * installed a CellRenderer.
     */
    final void reloadStock()
    {
        if (MarketState.isLoggedIn()) {
            if (tabela != null) tabela.setCursor(handCursor);
            if (brokers != null) brokers.setCursor(handCursor);
        }
        else {
            if (tabela != null) tabela.setCursor(defCursor);
            if (brokers != null) brokers.setCursor(defCursor);
        }
        setGrid(tabela, !settings.hasContent());
        setGrid(brokers, !settings.hasContent());
        semaphore.setFillColor(settings.lineColor);
        semaphore.setPartialColor(settings.fillColor);
        ((CellRenderer) tabela.getDefaultRenderer(Object.class)).colorRules = settings;
        ((CellRenderer) brokers.getDefaultRenderer(Object.class)).colorRules = settings;
        if (summaryTable != null) summaryTable.scaleFont(settings.offset, null);
        if (tabela != null) tabela.scaleFont(settings.offset, null);
        if (brokers != null) brokers.scaleFont(settings.offset, null);
    }

    /**
     * Both builds and lays out the window. The first pass creates the frame, the tables and the
     * timer, and later passes only recompute bounds. It returns early only when the frame's
     * current size equals the root-pane size stored by the last layout. The busy flag on the
     * controller brackets the whole call.
     */
    private void init()
    {
        if (getWidth() == baseWidth && getHeight() == baseHeight) return;
        agent.setBusy(true);
        // One-time frame setup: null layouts, a 600x482 size, window and resize listeners, and
        // centering on the screen.
        if (basePanel == null) {
            basePanel = new JPanel();
            basePanel.setLayout(null);
            basePanel.setBackground(backgroundColor);
            UiUtils.setAppIcons(this);
            setLayout(null);
            setSize(600, 482);
            getContentPane().setBackground(backgroundColor);
            // Escape is delivered to actionPerformed.
            getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            addWindowListener(this);
            add(basePanel);
            getRootPane().addComponentListener(this);
            Rectangle jdialogPos = getBounds();
            Dimension desktopPos = getToolkit().getScreenSize();
            // Centers the frame; for example, a 1920x1080 screen places the 600x482 frame at (660,
            // 299).
            setLocation((desktopPos.width - jdialogPos.width) / 2, (desktopPos.height - jdialogPos.height) / 2);
        }
        // freeze is created in this block, so its null check makes the tables, labels, tabs and
        // timer get built only once.
        if (freeze == null) {
            summaryTable = createTable(new String[]{"Término", "Variação (%)", "Qtde. teórica", "Preço teórico"}, new Color(231, 232, 219));
            ((CellRenderer) summaryTable.getDefaultRenderer(Object.class)).setFlashColors(Color.orange, new Color(0, 76, 0));
            tabela = createTable(new String[]{"Ofertas", "Qtde.", "Compra", "Venda", "Qtde.", "Ofertas"}, new Color(231, 232, 219));
            tabela.getTableHeader().setReorderingAllowed(false);
            tabela.getSelectionModel().addListSelectionListener(this);
            brokers = createTable(new String[]{"Cód.", "Corretora", "Qtde.", "Compra", "Venda", "Qtde.", "Corretora", "Cód."}, new Color(231, 232, 219));
            // Fixed preferred widths for the eight broker columns, symmetric around the two price
            // columns.
            brokers.getColumnModel().getColumn(0).setPreferredWidth(36);
            brokers.getColumnModel().getColumn(1).setPreferredWidth(135);
            brokers.getColumnModel().getColumn(2).setPreferredWidth(60);
            brokers.getColumnModel().getColumn(3).setPreferredWidth(75);
            brokers.getColumnModel().getColumn(4).setPreferredWidth(75);
            brokers.getColumnModel().getColumn(5).setPreferredWidth(60);
            brokers.getColumnModel().getColumn(6).setPreferredWidth(135);
            brokers.getColumnModel().getColumn(7).setPreferredWidth(36);
            brokers.getTableHeader().setReorderingAllowed(false);
            brokers.getSelectionModel().addListSelectionListener(this);
            summaryScroll = UiUtils.wrapScroll(summaryTable);
            tabelaScroll = UiUtils.wrapScroll(tabela);
            brokersScroll = UiUtils.wrapScroll(brokers);
            currentStock = new HoverLabel("", true);
            currentStock.setToolTipText("Selecionar ativo");
            currentStock.addMouseListener(this);
            settingsImg = UiUtils.addIconButton(basePanel, UiUtils.getResources().settingsIcon, "Configurar", this);

            // The tab bar receives this frame as its listener, and tab changes arrive in
            // stateChanged.
            offerbookKind = new TabBar(this);
            offerbookKind.closable = false;
            offerbookKind.altTheme = true;
            offerbookKind.addTab("Resumido");
            offerbookKind.addTab("Completo");

            semaphore = new PercentBar();
            basePanel.add(currentStock);
            basePanel.add(offerbookKind);
            basePanel.add(summaryScroll);
            basePanel.add(tabelaScroll);
            basePanel.add(brokersScroll);
            basePanel.add(semaphore);
            // Added after the scroll panes, so it sits below them in Swing's z-order and shows
            // through only while they are hidden.
            freeze = UiUtils.addColorPanel(basePanel, ThemePalette.lightGray220, 0, 0, 1, 1);
            freeze.setBorder(new LineBorder(new Color(160, 171, 182)));
            totalTop = UiUtils.addLabel(basePanel, "", Color.black, UiUtils.getFont(), 0, 0, 1, 1);
            totalBottom = UiUtils.addLabel(basePanel, "", Color.black, UiUtils.getFont(), 0, 0, 1, 1);
            varBottom = UiUtils.addLabel(basePanel, "", Color.black, UiUtils.getBoldFont(), 0, 0, 1, 1);
            totalTop.setHorizontalAlignment(SwingConstants.RIGHT);
            totalBottom.setHorizontalAlignment(SwingConstants.CENTER);
            varBottom.setHorizontalAlignment(SwingConstants.RIGHT);
            totalTop.setToolTipText("Data e horário do último negócio");
            UiUtils.addLabel(freeze, "Aguarde, carregando dados...", Color.black, UiUtils.getFont(), 8, 4, 150, 14);
            applyTheme();
            // Every 200 ms tick reaches actionPerformed, which reloads the book; windowClosing
            // stops it.
            timer = new Timer(200, this);
            timer.start();
        }
        baseWidth = getRootPane().getWidth();
        baseHeight = getRootPane().getHeight();
        basePanel.setBounds(0, 0, baseWidth, baseHeight);
        // Vertical offset that reserves an 18-pixel strip for the percentage bar when it is
        // enabled, otherwise 0.
        int desktopPos = 0;
        if (settings.visible) desktopPos = 18;
        // All three scroll panes share one rectangle. For example, a 600x450 root pane with the
        // bar on gives (1, 58, 598, 391), and with the bar off gives (1, 40, 598, 409).
        tabelaScroll.setBounds(1, desktopPos + 40, baseWidth - 2, baseHeight - (desktopPos + 41));
        summaryScroll.setBounds(tabelaScroll.getBounds());
        brokersScroll.setBounds(tabelaScroll.getBounds());
        // The placeholder covers the table area plus the bar strip, so with the bar on it starts
        // at y 40 like the bar does.
        freeze.setBounds(1, tabelaScroll.getY() - desktopPos, tabelaScroll.getWidth(), tabelaScroll.getHeight() + desktopPos);
        settingsImg.setBounds(6, 3, 16, 14);
        currentStock.setBounds(30, 4, currentStock.getWidth(), 14);
        // The width is clamped to at least 1, so narrow windows below 230 pixels never get a zero
        // or negative width.
        totalBottom.setBounds(117, 23, Math.max(baseWidth - 229, 1), 14);
        totalTop.setBounds(basePanel.getWidth() - 138, 4, 130, 14);
        varBottom.setBounds(basePanel.getWidth() - 138, 23, 130, 14);
        tabela.setBounds(0, 0, tabelaScroll.getWidth(), tabelaScroll.getHeight());
        brokers.setBounds(0, 0, brokersScroll.getWidth(), brokersScroll.getHeight());
        offerbookKind.setBounds(1, 19, 145, 21);
        semaphore.setBounds(1, tabelaScroll.getY() - 18, tabelaScroll.getWidth(), 19);
        // After the layout, the book is loaded, the styling re-applied and the title refreshed, so
        // a resize also refreshes the data.
        loadStock(stock);
        reloadStock();
        updateTitle();
        agent.setBusy(false);
        requestFocus();
    }

    /**
     * Recolors the header only when the palette's theme id differs from the last applied one,
     * which keeps the 200 ms timer calls cheap.
     */
    private void applyTheme()
    {
        if (lastDarkTheme != ThemePalette.getThemeId()) {
            basePanel.setBackground(ThemePalette.headerColor);
            currentStock.refresh();
            totalTop.setForeground(ThemePalette.caretColor);
            totalBottom.setForeground(ThemePalette.caretColor);
            lastDarkTheme = ThemePalette.getThemeId();
        }
    }

    /**
     * Loads the book for an asset and refreshes the tables, labels and tab. Assets of kind 4, and
     * null, are replaced by the catalog entry for "PETR4". Any exception is swallowed, so a failed
     * load leaves the previous contents as they were. The working flag drops calls made while a
     * load is running.
     */
    private void loadStock(Asset t)
    {
        if (working) return;
        try {
            working = true;
            if (t != null && t.kind != 4) stock = t;
            else stock = AssetCatalog.getItem("PETR4");
            if (stock != null) updateStock();
            // With stock still null after the fallback, this dereference throws and the catch ends
            // the load.
            ReportData books = SessionCache.getWithContext(stock.code, settings);
            // No data yet: all tables and labels are hidden so only the loading panel shows, and
            // the controller is asked to refresh the books; the next timer tick retries.
            if (books == null) {
                totalTop.setVisible(false);
                totalBottom.setVisible(false);
                varBottom.setVisible(false);
                tabelaScroll.setVisible(false);
                brokersScroll.setVisible(false);
                summaryScroll.setVisible(false);
                semaphore.setVisible(false);
                agent.refreshOfferBooks();
                return;
            }
            // only rebuild the tables when the book has changed
            if (!books.detailed && lastCount != books.rowCount) {
                lastCount = books.rowCount;
                totalTop.setVisible(true);
                totalBottom.setVisible(true);
                varBottom.setVisible(true);
                semaphore.setVisible(settings.visible);
                // The updating flag is set before clearing and is closed by endUpdate once all
                // rows are added.
                QuoteTableModel template = (QuoteTableModel) tabela.getModel();
                template.updating = true;
                template.setRowCount(0);
                ArrayList buyOrders = books.bottomRowsB;
                ArrayList sellOrders = books.bottomRowsA;
                if (buyOrders != null && sellOrders != null) {
                    // Rows run to the longer side, so with 5 buy and 3 sell levels there are 5
                    // rows. Each cell stores the book, a broker flag, the column and the row, not
                    // a value.
                    int rowTotal = Math.max(buyOrders.size(), sellOrders.size());
                    for (int i = 0; i < rowTotal; ++i) {
                        Vector newOrderRow = new Vector(6);
                        newOrderRow.add(new ReportCell(books, false, 0, i));
                        newOrderRow.add(new ReportCell(books, false, 1, i));
                        newOrderRow.add(new ReportCell(books, false, 2, i));
                        newOrderRow.add(new ReportCell(books, false, 3, i));
                        newOrderRow.add(new ReportCell(books, false, 4, i));
                        newOrderRow.add(new ReportCell(books, false, 5, i));
                        template.addRow(newOrderRow);
                    }
                }

                template.endUpdate();
                // Same rebuild for the broker table, with the broker flag set to true and eight
                // columns per row.
                template = (QuoteTableModel) brokers.getModel();
                template.updating = true;
                template.setRowCount(0);
                // The side counts stay 0 when either broker list is null and then show as zero
                // totals.
                int buyTotal = 0;
                int sellTotal = 0;
                ArrayList buyBrokers = books.getActiveAltRows();
                ArrayList sellBrokers = books.getActiveRows();
                if (buyBrokers != null && sellBrokers != null) {
                    sellTotal = sellBrokers.size();
                    buyTotal = buyBrokers.size();
                    int rowTotal = Math.max(buyTotal, sellTotal);

                    for (int i = 0; i < rowTotal; ++i) {
                        Vector newBrokerRow = new Vector(8);
                        newBrokerRow.add(new ReportCell(books, true, 0, i));
                        newBrokerRow.add(new ReportCell(books, true, 1, i));
                        newBrokerRow.add(new ReportCell(books, true, 2, i));
                        newBrokerRow.add(new ReportCell(books, true, 3, i));
                        newBrokerRow.add(new ReportCell(books, true, 4, i));
                        newBrokerRow.add(new ReportCell(books, true, 5, i));
                        newBrokerRow.add(new ReportCell(books, true, 6, i));
                        newBrokerRow.add(new ReportCell(books, true, 7, i));
                        template.addRow(newBrokerRow);
                    }
                }

                template.endUpdate();
                StockQuote quote = HistoryCache.getInstrument(stock.code);
                if (quote != null) {
                    Calendar lastTrade = quote.date;
                    float lastPrice = quote.finalCapital;
                    float variation = quote.getReturnPercent();
                    // Prints the last price and the percent change with two decimals and grouping,
                    // for example "12.34  1.50%" in an English locale.
                    varBottom.setText(String.format("%,.2f  %,.2f%s", lastPrice, variation, "%"));
                    totalTop.setText(String.format("%td/%tm/%tY  %tH:%tM:%tS", lastTrade, lastTrade, lastTrade, lastTrade, lastTrade, lastTrade));
                    // The buy/sell totals line is shown only when the panel is wider than 435
                    // pixels; otherwise it is blanked.
                    if (basePanel.getWidth() > 435) {
                        totalBottom.setText(String.format("Total compra: %,d,  Total venda: %,d", buyTotal, sellTotal));
                    }
                    else {
                        totalBottom.setText("");
                    }

                    // Green, red and white on dark themes; light mode uses dark green for gains
                    // and black when there is no change, while red stays for losses.
                    Color upColor = Color.green;
                    Color downColor = Color.red;
                    Color flatColor = Color.white;
                    if (ThemePalette.isLightMode()) {
                        upColor = ThemePalette.darkGreen;
                        flatColor = Color.black;
                    }

                    if (variation > 0.0F) {
                        varBottom.setForeground(upColor);
                    }
                    else if (variation < 0.0F) {
                        varBottom.setForeground(downColor);
                    }
                    else {
                        varBottom.setForeground(flatColor);
                    }

                    // during an auction the first tab shows the theoretical price instead of the summary
                    boolean auction = false;
                    // An auction row is shown only when the trading state is 3, the phase is not
                    // 0, 2 or 4, and both the theoretical quantity and price are nonzero.
                    if (quote.getTradingState() == 3 && quote.phase != 0 && quote.phase != 2 && quote.phase != 4) {
                        float theoreticalQty = quote.theoreticalQuantity;
                        float theoreticalPrice = quote.theoreticalPrice;
                        if (theoreticalQty != 0.0F && theoreticalPrice != 0.0F) {
                            QuoteTableModel summaryModel = (QuoteTableModel) summaryTable.getModel();
                            summaryModel.setRowCount(0);
                            Vector auctionRow = new Vector(4);
                            // The auction row's time comes from the session calendar, formatted as
                            // HH:MM:SS with a leading space.
                            int hour = quote.getSessionCalendar().get(Calendar.HOUR_OF_DAY);
                            int minute = quote.getSessionCalendar().get(Calendar.MINUTE);
                            int second = quote.getSessionCalendar().get(Calendar.SECOND);
                            auctionRow.add(String.format(" %02d:%02d:%02d", hour, minute, second));
                            auctionRow.add(String.format("%,.2f ", quote.getChangePercent()));
                            auctionRow.add(String.format("%,.0f ", theoreticalQty));
                            auctionRow.add(String.format("%,.2f ", theoreticalPrice));
                            summaryModel.addRow(auctionRow);
                            auction = true;
                        }
                    }

                    // The first tab is renamed only when its title differs, so it switches between
                    // "Leilão" and "Resumido" without repainting every tick.
                    String tabTitle;
                    if (auction) {
                        tabTitle = "Leilão";
                        summaryScroll.setVisible(true);
                    }
                    else {
                        tabTitle = "Resumido";
                        summaryScroll.setVisible(false);
                    }

                    if (!offerbookKind.getTabTitle(0).equals(tabTitle)) {
                        offerbookKind.setTabTitle(0, tabTitle);
                        offerbookKind.invalidate();
                    }
                }

                // These totals only change when the book is rebuilt, and updateViewMode then sets
                // the pane visibility from the tab selection.
                totalVarB = books.totalB;
                totalVarA = books.totalA;
                updateViewMode();
                return;
            }
        }
        catch (Exception ignored) {
        }
        finally {
            working = false;
        }
    }

    /**
     * Shows exactly one scroll pane, matching the selected tab and the first tab's current title.
     * If the tab bar is hidden, all three flags stay false and every pane is hidden.
     */
    private void updateViewMode()
    {
        boolean auction = false;
        boolean simple = false;
        boolean complete = false;
        if (offerbookKind.isVisible()) {
            if (offerbookKind.selectedIndex == 0) {
                if (offerbookKind.getTabTitle(0).equals("Resumido")) simple = true;
                else auction = true;
            } else if (offerbookKind.selectedIndex == 1) {
                complete = true;
            }
        }
        // In auction view the bar gets -1; the simple view shows totalVarB and the complete view
        // totalVarA.
        if (settings.visible && stock != null) {
            if (auction) semaphore.setPercent(-1.0F);
            else if (simple) semaphore.setPercent(totalVarB);
            else if (complete) semaphore.setPercent(totalVarA);
        }

        summaryScroll.setVisible(auction);
        brokersScroll.setVisible(complete);
        tabelaScroll.setVisible(simple);
        updateStock();
    }

    /**
     * Puts the asset's text on the header label and returns true when the label changed. The full
     * text is used unless it leaves under 150 pixels of panel width, in which case only the code
     * is shown. For example, a 600-pixel panel and a 480-pixel text leave 120, so the code is
     * used.
     */
    private boolean updateStock()
    {
        boolean i = false;
        if (stock != null && currentStock != null) {
            String text = stock.toString();
            Font font = currentStock.getFont();
            if (basePanel.getWidth() - UiUtils.stringWidth(text, font) < 150) {
                text = stock.code;
            }

            // Resets the label only when the new text is not contained in it, or when its rendered
            // width differs. The label is resized to the exact text width, since the panel has no
            // layout manager.
            if (currentStock.getText().indexOf(text) == -1 || UiUtils.stringWidth(text, font) != UiUtils.stringWidth(currentStock.getText(), font)) {
                currentStock.setText(text);
                currentStock.setSize(UiUtils.stringWidth(text, font), 14);
                i = true;
            }
        }

        return i;
    }

    /**
     * Builds a table with the shared look: single selection, 18-pixel rows, a read-only model with
     * the given headers, and this frame as its mouse listener. loadStock casts the installed model
     * to QuoteTableModel. The bg color goes only to the cell renderer.
     */
    private QuoteTable createTable(String[] label, Color bg)
    {
        QuoteTable t = new QuoteTable();
        t.addKeyListener(new TableTypeAheadListener(t, ""));
        t.setRowHeight(18);
        t.setShowGrid(true);
        t.setFocusable(true);
        t.setBackground(Color.WHITE);
        t.setGridColor(new Color(192, 192, 192));
        t.setSelectionForeground(Color.BLACK);
        t.setSelectionBackground(new Color(216, 228, 248));
        t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        t.getTableHeader().setUI(new DraggableTableHeaderUI());
        t.getTableHeader().setFont(UiUtils.getBaseFont());
        t.setFont(UiUtils.getFont());
        t.setModel(new ReadOnlyTableModel(this, label, 0));
        TableCellRenderer headerRenderer = t.getTableHeader().getDefaultRenderer();
        t.getTableHeader().setPreferredSize(new Dimension(200, 23));
        t.getTableHeader().setDefaultRenderer(new CellRenderer(0, headerRenderer));
        // init and reloadStock cast the default renderer to CellRenderer, which relies on
        // this line.
        t.setDefaultRenderer(Object.class, new CellRenderer(bg));
        t.addMouseListener(this);
        t.clearSelection();
        return t;
    }

    /**
     * Toggles the grid lines together with a 1-pixel or 0-pixel cell spacing, so hidden lines
     * leave no gaps; null tables are ignored.
     */
    private static void setGrid(JTable t, boolean visible)
    {
        if (t != null) {
            if (visible) {
                t.setShowGrid(true);
                t.setIntercellSpacing(new Dimension(1, 1));
            }
            else {
                t.setShowGrid(false);
                t.setIntercellSpacing(new Dimension(0, 0));
            }
        }
    }

    /**
     * Only timer ticks do anything here: each one re-checks the theme and reloads the current
     * asset. Any exception is swallowed so the timer keeps running.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        try {
            Object common;
            if ((common = e.getSource()).equals(timer)) {
                applyTheme();
                loadStock(stock);
            }
        }
        catch (Exception ignored) {
            ;
        }
    }

    /**
     * Tab changes from the tab bar re-select the visible pane; other sources are ignored.
     */
    @Override
    public final void stateChanged(ChangeEvent evt)
    {
        try {
            Object source;
            if ((source = evt.getSource()).equals(offerbookKind)) {
                updateViewMode();
            }
        }
        catch (Exception ignored) {
            ;
        }
    }

    /**
     * The title adds a lot-size suffix only when settings.mode is above 1; for example, a mode of
     * 100 gives "Livro de Ofertas: <code> (Lote: 100)".
     */
    private void updateTitle()
    {
        String char_meta = "";
        if (settings.mode > 1) char_meta = String.format("(Lote: %d)", settings.mode);

        setTitle(String.format("Livro de Ofertas: %s %s", stock.code, char_meta));
    }

    /**
     * Each root-pane resize re-runs init, which recomputes the bounds and reloads the book.
     */
    @Override
    public final void componentResized(ComponentEvent e)
    {
        init();
    }

    @Override
    public final void componentHidden(ComponentEvent e)
    {
    }

    @Override
    public final void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public final void componentShown(ComponentEvent e)
    {
    }

    /**
     * Turns a click on a table cell into a side, price and amount for the controller, but only
     * while logged in. The selection is always cleared afterwards, so the same cell can be clicked
     * again. The event raised by that clearing sees row -1 and skips the computation.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
        if (e.getSource().equals(tabela.getSelectionModel())) {
            int i = tabela.getSelectedRow();
            if (i >= 0 && MarketState.isLoggedIn()) {
                offerBookKind = 0;
                selectedAmount = 0.0F;
                selectedPrice = 0.0F;
                try {
                    ReportData books = SessionCache.getWithContext(stock.code, settings);
                    // Columns 0-2 are the buy side, read from bottomRowsB; columns 3-5 are the
                    // sell side, read from bottomRowsA.
                    if (tabela.getSelectedColumn() < 3) {
                        offerBookKind = 1;
                        Asset asset;
                        // Clicking the quantity column adds up the levels from the top through the
                        // clicked row; for example, quantities 100, 200, 300 and a click on row 2
                        // give 600.
                        if (tabela.getSelectedColumn() == 1) {
                            for (int row = 0; row <= i; ++row) {
                                if (row < books.bottomRowsB.size()) {
                                    selectedAmount += ((PriceLevel) books.bottomRowsB.get(row)).quantity;
                                }
                            }
                        }
                        else if (stock != null) {
                            asset = AssetCatalog.getItem(stock.code);
                            // Other columns take the asset's getLotSize() as the amount.
                            if (asset != null) selectedAmount = asset.getLotSize();
                        }

                        // The price is taken from the clicked row only when that side has a level
                        // there; otherwise it stays 0, for example on the shorter side's padding
                        // rows.
                        if (i < books.bottomRowsB.size()) {
                            selectedPrice = ((PriceLevel) books.bottomRowsB.get(i)).price;
                        }
                    }
                    else {
                        offerBookKind = 0;
                        Asset asset;
                        // Column 4 is the sell-side quantity column; it is summed like column 1 on
                        // the buy side.
                        if (tabela.getSelectedColumn() == 4) {
                            for (int row = 0; row <= i; ++row) {
                                if (row < books.bottomRowsA.size()) {
                                    selectedAmount += ((PriceLevel) books.bottomRowsA.get(row)).quantity;
                                }
                            }
                        }
                        else if (stock != null) {
                            asset = AssetCatalog.getItem(stock.code);
                            if (asset != null) selectedAmount = asset.getLotSize();
                        }

                        if (i < books.bottomRowsA.size()) {
                            selectedPrice = ((PriceLevel) books.bottomRowsA.get(i)).price;
                        }
                    }
                } catch (Exception ignored) {
                    ;
                }

                // The controller is notified even when the calculation threw partway, so it may
                // receive zero values.
                agent.stateChanged(new ChangeEvent(this));
            }

            tabela.clearSelection();
        }
        else if (e.getSource().equals(brokers.getSelectionModel())) {
            int selectedRow = brokers.getSelectedRow();
            if (selectedRow >= 0 && MarketState.isLoggedIn()) {
                offerBookKind = 0;
                selectedAmount = 0.0F;
                selectedPrice = 0.0F;
                try {
                    ReportData books = SessionCache.getWithContext(stock.code, settings);
                    Asset asset;
                    // For broker rows, columns 0-3 are the buy side, read from getActiveAltRows
                    // with column 2 summed; columns 4-7 are the sell side, read from getActiveRows
                    // with column 5 summed.
                    if (brokers.getSelectedColumn() < 4) {
                        offerBookKind = 1;
                        if (brokers.getSelectedColumn() == 2) {
                            for (int row = 0; row <= selectedRow; ++row) {
                                if (row < books.getActiveAltRows().size()) {
                                    selectedAmount += ((PriceLevel) books.getActiveAltRows().get(row)).quantity;
                                }
                            }
                        }
                        else if (stock != null) {
                            asset = AssetCatalog.getItem(stock.code);
                            if (asset != null) selectedAmount = asset.getLotSize();
                        }

                        if (selectedRow < books.getActiveAltRows().size()) {
                            selectedPrice = ((PriceLevel) books.getActiveAltRows().get(selectedRow)).price;
                        }
                    }
                    else {
                        offerBookKind = 0;
                        if (brokers.getSelectedColumn() == 5) {
                            for (int row = 0; row <= selectedRow; ++row) {
                                if (row < books.getActiveRows().size()) {
                                    selectedAmount += ((PriceLevel) books.getActiveRows().get(row)).quantity;
                                }
                            }
                        }
                        else if (stock != null) {
                            asset = AssetCatalog.getItem(stock.code);
                            if (asset != null) selectedAmount = asset.getLotSize();
                        }

                        if (selectedRow < books.getActiveRows().size()) {
                            selectedPrice = ((PriceLevel) books.getActiveRows().get(selectedRow)).price;
                        }
                    }
                } catch (Exception ignored) {
                    ;
                }

                agent.stateChanged(new ChangeEvent(this));
            }

            brokers.clearSelection();
        }
    }

    /**
     * Clicking the asset label opens an asset chooser and loads the chosen asset. Clicking the
     * settings icon opens the configuration dialog. A confirmed choice in either one resets
     * lastCount, so the next load rebuilds the tables.
     */
    @Override
    public final void mouseClicked(MouseEvent e)
    {
        if (e.getSource().equals(currentStock)) {
            // The filter is created once, with type 4 hidden, and then reused, so it keeps its
            // state between dialogs.
            if (filter == null) {
                filter = new EntryFilter();
                filter.setShowType4(false);
            }

            dialog = new AssetDialog(this, stock, filter);
            dialog.setVisible(true);
            requestFocus();
            // The result is read right after setVisible returns; on success the controller
            // refreshes the books before the new asset is loaded.
            if (dialog.result) {
                lastCount = -1;
                agent.refreshOfferBooks();
                loadStock(dialog.selectedAsset);
                updateTitle();
            }
        }
        else if (e.getSource().equals(settingsImg)) {
            // A dialog that is still visible is reused instead of opening a second one.
            if (settingsDialog == null || !settingsDialog.isVisible()) {
                settingsDialog = new OfferBookConfigDialog(this, settings, false);
            }

            settingsDialog.setVisible(true);
            if (settingsDialog.confirmed) {
                lastCount = -1;
                // New settings go through init, so the layout, grid, colors and font scale are all
                // re-applied.
                settings = settingsDialog.settings;
                init();
            }
        }
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
    }

    @Override
    public final void mouseExited(MouseEvent e)
    {
    }

    @Override
    public final void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Closing asks the controller to refresh the books and stops the timer, so no further loads
     * run for this window.
     */
    @Override
    public final void windowClosing(WindowEvent e)
    {
        if (agent != null) agent.refreshOfferBooks();
        if (timer != null && timer.isRunning()) timer.stop();
    }

    @Override
    public final void windowOpened(WindowEvent e)
    {
    }

    @Override
    public final void windowClosed(WindowEvent e)
    {
    }

    @Override
    public final void windowActivated(WindowEvent e)
    {
    }

    @Override
    public final void windowIconified(WindowEvent e)
    {
    }

    @Override
    public final void windowDeactivated(WindowEvent e)
    {
    }

    @Override
    public final void windowDeiconified(WindowEvent e)
    {
    }
}
