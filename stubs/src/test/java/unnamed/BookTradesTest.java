package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The offer book and the times & trades of an asset, in their windows and in the main window,
 * with their settings, against the stand-in's book.csv and trades.csv.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookTradesTest {

    private static AppController controller;

    @BeforeClass
    public static void logIn() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    static String cell(JTable table, int row, int column) {
        return String.valueOf(table.getValueAt(row, column)).trim();
    }

    static void click(Object listener, JComponent source) {
        SwingUtilities.invokeLater(() -> ((java.awt.event.MouseListener) listener)
                .mouseClicked(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    }

    /** Bought and sold quantity of each broker in the stand-in's trades of PETR4. */
    static Map<Integer, double[]> brokerTotals() throws Exception {
        Map<Integer, double[]> totals = new HashMap<>();
        for (String line : Files.readAllLines(new File("data/trades.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] r = line.split(",");
            if (!r[0].equals("PETR4") || Double.parseDouble(r[3]) <= 0)
                continue;
            totals.computeIfAbsent(Integer.parseInt(r[4]), k -> new double[2])[0] += Double.parseDouble(r[3]);
            totals.computeIfAbsent(Integer.parseInt(r[5]), k -> new double[2])[1] += Double.parseDouble(r[3]);
        }
        return totals;
    }

    @Test
    public void aBookWindowShowsTheSummaryAndTheOrdersByBroker() throws Exception {
        QuotesTest.menu("Livro de Ofertas");
        OrderBookFrame frame = StandIn.window(OrderBookFrame.class);
        JTable summary = (JTable) StandIn.get(frame, "tabela");
        JTable full = (JTable) StandIn.get(frame, "brokers");
        StandIn.waitFor(() -> summary.getRowCount() == 8, 20000);
        assertEquals("Livro de Ofertas: PETR4", frame.getTitle().trim());
        // best bid and best ask side by side, with the count of their orders
        assertEquals("2", cell(summary, 0, 0));
        assertEquals("600", cell(summary, 0, 1));
        assertEquals("46.76", cell(summary, 0, 2));
        assertEquals("46.78", cell(summary, 0, 3));
        assertEquals("5,400", cell(summary, 0, 4));
        assertEquals("9", cell(summary, 0, 5));
        // the full book: one row per order, with the broker's code and name
        StandIn.waitFor(() -> full.getRowCount() > 8, 20000);
        assertEquals("003", cell(full, 0, 0));
        assertEquals("XP INVESTIMENTOS", cell(full, 0, 1));
        assertEquals("300", cell(full, 0, 2));
        assertEquals("46.76", cell(full, 0, 3));
        assertEquals("46.78", cell(full, 0, 4));

        // settings: a minimum lot drops the smaller orders
        click(frame, (JComponent) StandIn.get(frame, "settingsImg"));
        OfferBookConfigDialog dialog = StandIn.window(OfferBookConfigDialog.class);
        QuotesTest.edt(() -> {
            try {
                ((JTextField) StandIn.get(dialog, "minLotField")).setText("500");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 20000);
        StandIn.waitFor(() -> !"46.76".equals(cell(summary, 0, 2)), 20000);
        for (int r = 0; r < full.getRowCount(); r++) {
            String quantity = cell(full, r, 2);
            assertTrue(quantity.isEmpty() || Double.parseDouble(quantity.replace(",", "")) >= 500);
        }

        // the broker filter, from the broker names of PLAYERLIST, keeps that broker's orders
        click(frame, (JComponent) StandIn.get(frame, "settingsImg"));
        OfferBookConfigDialog brokers = StandIn.window(OfferBookConfigDialog.class);
        StandIn.click(StandIn.button(brokers.getContentPane(), "Filtrar"));
        BrokerFilterDialog filter = StandIn.window(BrokerFilterDialog.class);
        JList available = (JList) StandIn.get(filter, "availableList");
        QuotesTest.edt(() -> {
            for (int i = 0; i < available.getModel().getSize(); i++)
                if (available.getModel().getElementAt(i).toString().contains("XP INVESTIMENTOS"))
                    available.setSelectedIndex(i);
            StandIn.button(filter.getContentPane(), "\u25C4").doClick();
        });
        StandIn.waitFor(() -> {
            try {
                return ((JList) StandIn.get(filter, "selectedList")).getModel().getSize() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        StandIn.click(StandIn.button(filter.getContentPane(), "OK"));
        StandIn.waitFor(() -> !filter.isShowing(), 20000);
        StandIn.click(StandIn.button(brokers.getContentPane(), "OK"));
        StandIn.waitFor(() -> !brokers.isShowing(), 20000);
        StandIn.waitFor(() -> {
            for (int r = 0; r < full.getRowCount(); r++)
                if (!cell(full, r, 0).isEmpty() && !cell(full, r, 0).equals("003")
                        || !cell(full, r, 7).isEmpty() && !cell(full, r, 7).equals("003"))
                    return false;
            return full.getRowCount() > 0;
        }, 20000);
        QuotesTest.edt(frame::dispose);
    }

    @Test
    public void bTimesAndTradesShowsTheTapeAndTheBrokersOfEachSide() throws Exception {
        QuotesTest.menu("Times & Trades");
        TimesAndTradesFrame frame = StandIn.window(TimesAndTradesFrame.class);
        JTable tape = (JTable) StandIn.get(frame, "tradesTable");
        JTable buyers = (JTable) StandIn.get(frame, "tradeBrokerTable");
        JTable sellers = (JTable) StandIn.get(frame, "sellerBrokerTable");
        JTable prices = (JTable) StandIn.get(frame, "priceTable");
        StandIn.waitFor(() -> tape.getRowCount() == 256 && buyers.getRowCount() > 0 && prices.getRowCount() > 0, 20000);
        assertEquals("16:58:23", cell(tape, 0, 1));
        assertEquals("46.77", cell(tape, 0, 2));

        Map<Integer, double[]> totals = brokerTotals();
        for (int r = 0; r < buyers.getRowCount(); r++) {
            int code = Integer.parseInt(cell(buyers, r, 0));
            assertEquals(totals.get(code)[0], Double.parseDouble(cell(buyers, r, 4).replace(",", "")), 0.5);
        }
        for (int r = 0; r < sellers.getRowCount(); r++) {
            int code = Integer.parseInt(cell(sellers, r, 0));
            assertEquals(totals.get(code)[1], Double.parseDouble(cell(sellers, r, 4).replace(",", "")), 0.5);
        }
        double atPrices = 0;
        for (int r = 0; r < prices.getRowCount(); r++)
            atPrices += Double.parseDouble(cell(prices, r, 1).replace(",", ""));
        double all = 0;
        for (double[] t : totals.values())
            all += t[0];
        assertEquals(all, atPrices, 0.5);

        // settings: only the last 10 trades
        click(frame, (JComponent) StandIn.get(frame, "settingsButton"));
        ConfigDialog config = StandIn.window(ConfigDialog.class);
        StandIn.click(StandIn.button(config.getContentPane(), "Intervalo"));
        TradeIntervalDialog interval = StandIn.window(TradeIntervalDialog.class);
        QuotesTest.edt(() -> {
            try {
                ((JComboBox) StandIn.get(interval, "typeCombo")).setSelectedIndex(2);
                ((JTextField) StandIn.get(interval, "fromField")).setText("10");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click(StandIn.button(interval.getContentPane(), "OK"));
        StandIn.waitFor(() -> !interval.isShowing(), 20000);
        StandIn.click(StandIn.button(config.getContentPane(), "OK"));
        StandIn.waitFor(() -> !config.isShowing(), 20000);
        StandIn.waitFor(() -> tape.getRowCount() == 10, 20000);
        assertEquals("46.77", cell(tape, 0, 2));
        QuotesTest.edt(frame::dispose);
    }

    @Test
    public void cTheMainWindowBookAndTradesFollowItsAssetAndAreExported() throws Exception {
        StandIn.waitFor(() -> controller.firstBookTable.getRowCount() > 0 && controller.firstTradeTable.getRowCount() > 0
                && controller.secondTradeTable.getRowCount() > 0, 20000);
        String symbol = controller.getMarketSymbol();
        StockQuote quote = HistoryCache.getInstrument(symbol);
        assertEquals(String.format("%,.2f", quote.finalCapital), cell(controller.firstTradeTable, 0, 2));
        // the book has room for its rows beside the trades
        assertTrue(controller.firstBookTable.getVisibleRect().height >= controller.firstBookTable.getRowHeight());

        File file = new File("target/times-trades-export.csv").getAbsoluteFile();
        file.delete();
        QuotesTest.edt(() -> controller.tradeTabs.setSelectedIndex(1));
        QuotesTest.menu("Exportar");
        ExportDialog dialog = StandIn.window(ExportDialog.class);
        QuotesTest.edt(() -> StandIn.find(dialog.getContentPane(), JComboBox.class).setSelectedItem("Times & Trades"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        QuotesTest.chooseFile(file);
        assertEquals("Exportação concluída com sucesso.", StandIn.takeMessage());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        assertEquals("Cód.;Corretora;Negócios;Preço;Qtde.;Volume;%", lines.get(0));
        assertEquals(controller.secondTradeTable.getRowCount() + 1, lines.size());
    }

    @Test
    public void dTheMainWindowVolumeAtPriceIsTheWindowsTab() throws Exception {
        QuotesTest.menu("Times & Trades");
        TimesAndTradesFrame frame = StandIn.window(TimesAndTradesFrame.class);
        JTable prices = (JTable) StandIn.get(frame, "priceTable");
        JTable pane = controller.fifthTradeTable;
        // by price, the highest first, as the window's tab sorts them
        StandIn.waitFor(() -> {
            for (int r = 0; r < prices.getRowCount(); r++)
                for (int c = 0; c < 4; c++)
                    if (!prices.getValueAt(r, c).equals(pane.getValueAt(r, c)))
                        return false;
            return prices.getRowCount() > 1 && pane.getRowCount() == prices.getRowCount();
        }, 20000);
        // each level's bar
        Object[] bar = new Object[1];
        QuotesTest.edt(() -> bar[0] = pane.prepareRenderer(pane.getCellRenderer(0, 3), 0, 3));
        assertTrue(bar[0] instanceof ProfitBar);
        QuotesTest.edt(frame::dispose);
    }
}
