/*
 * JUnit tests for the trade filters and totals, trade grouping, the Tmt cache file, the book
 * filters and the trading-hour limits. privateHome points user.home at target/rules-home before
 * any test runs, so cache files are written there. The trade and store helpers put five trades
 * from 10:00 to 10:30, with ids 1 to 5, into DataService under a symbol, and ids returns the ids a
 * filter keeps. Each test uses its own symbol, from TESTE1 to TESTE5, so stored records don't mix
 * between tests. The cache test expects a file of 4 bytes plus 16 per record, and getRecords
 * returning null after one byte is overwritten.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the book and the times & trades rest on: the trade filters and totals, the
 * Tmt cache file, the book's lot, broker and grouping filters, the trading-hour limits.
 */
public class QuoteRulesTest {

    private static File home;

    @BeforeClass
    public static void privateHome() {
        home = new File("target/rules-home").getAbsoluteFile();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    static Trade trade(int minute, float price, float volume, int buyer, int seller) {
        Trade t = new Trade();
        t.hour = 10;
        t.minute = (byte) minute;
        t.price = price;
        t.volume = volume;
        t.buyerCode = (short) buyer;
        t.sellerCode = (short) seller;
        return t;
    }

    /** Five trades from 10:00 to 10:30 of one symbol, stored as the client stores them. */
    static String store(String symbol) {
        ArrayList list = new ArrayList(Arrays.asList(trade(0, 10f, 100, 3, 8), trade(5, 10.5f, 500, 8, 8),
                trade(10, 10.2f, 200, 3, 15), trade(20, 10.2f, 1000, 15, 3), trade(30, 10.4f, 300, 8, 27)));
        for (int i = 0; i < list.size(); i++)
            ((Trade) list.get(i)).id = i + 1;
        DataService.putRecords(symbol, list);
        return symbol;
    }

    static List<Integer> ids(IndicatorStyle filter, String symbol) {
        List<Integer> ids = new ArrayList<>();
        for (Object t : DataService.query(symbol, filter).entries)
            ids.add(((Trade) t).id);
        return ids;
    }

    @Test
    public void theIntervalVolumeDirectAndBrokerFiltersKeepTheAskedTrades() {
        String symbol = store("TESTE1");
        IndicatorStyle filter = new IndicatorStyle();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(filter, symbol));
        filter.extraA = 1; // last N minutes
        filter.extraB = 15;
        assertEquals(Arrays.asList(4, 5), ids(filter, symbol));
        filter.extraA = 2; // last N trades
        filter.extraB = 2;
        assertEquals(Arrays.asList(4, 5), ids(filter, symbol));
        filter.extraA = 3; // first N minutes
        filter.extraB = 5;
        assertEquals(Arrays.asList(1, 2), ids(filter, symbol));
        filter.extraA = 4; // first N trades
        filter.extraB = 3;
        assertEquals(Arrays.asList(1, 2, 3), ids(filter, symbol));
        filter.extraA = 5; // minutes X to Y of the session (stocks open at 10:00)
        filter.extraB = 10;
        filter.extraC = 20;
        assertEquals(Arrays.asList(3, 4), ids(filter, symbol));
        filter.extraA = 6; // trades X to Y
        filter.extraB = 2;
        filter.extraC = 3;
        assertEquals(Arrays.asList(2, 3), ids(filter, symbol));

        filter.extraA = 0;
        filter.period = 300; // minimum volume
        assertEquals(Arrays.asList(2, 4, 5), ids(filter, symbol));
        filter.period = 1;
        filter.reversed = true; // direct orders (same broker on both sides) left out
        assertEquals(Arrays.asList(1, 3, 4, 5), ids(filter, symbol));
        filter.reversed = false;
        filter.setValues(new ArrayList(Collections.singletonList(15)));
        assertEquals(Arrays.asList(3, 4), ids(filter, symbol));
    }

    @Test
    public void brokerAndPriceTotalsAndTheSideOfEachTrade() {
        String symbol = store("TESTE2");
        SeriesData2 data = DataService.query(symbol, new IndicatorStyle());
        PriceInterval broker3 = (PriceInterval) data.byName.get(3);
        assertEquals(300, broker3.getHigh(), 0); // bought
        assertEquals(2, broker3.getEndIndex());
        assertEquals(1000, broker3.getLow(), 0); // sold
        assertEquals(1, broker3.getStartIndex());
        Rectangle2 at102 = (Rectangle2) data.byTime.get(10.2f);
        assertEquals(1200, at102.height, 0);
        // without a previous close the first trade has no side; then up ticks buy, down ticks sell
        List<Integer> sides = new ArrayList<>();
        for (Object t : data.entries)
            sides.add((int) ((Trade) t).side);
        assertEquals(Arrays.asList(0, 1, 2, 0, 1), sides);
        float up = 10.5f * 500 + 10.4f * 300, down = 10.2f * 200;
        assertEquals(up / (up + down) * 100, data.maxValue, 0.01);
    }

    @Test
    public void groupingJoinsTradesOfTheSameSecondPriceAndBroker() {
        ArrayList list = new ArrayList(Arrays.asList(trade(1, 10f, 100, 3, 8), trade(1, 10f, 200, 3, 15),
                trade(1, 10.1f, 300, 3, 15)));
        DataService.putRecords("TESTE3", list);
        IndicatorStyle filter = new IndicatorStyle();
        filter.enabled = true;
        ArrayList merged = DataService.query("TESTE3", filter).entries;
        assertEquals(2, merged.size());
        Trade first = (Trade) merged.get(0);
        assertEquals(300, first.volume, 0);
        assertEquals(3, first.buyerCode);
        assertEquals(0, first.sellerCode);
        assertEquals(100, ((Trade) list.get(0)).volume, 0);
    }

    @Test
    public void theTradesCacheFileIsReadBackAndRejectedWhenDamaged() throws Exception {
        DataService.enablePersistence(true);
        File file = new File(UiUtils.getAppFile("Tmt-TESTE4.db"));
        file.delete();
        store("TESTE4");
        StandIn.waitFor(() -> file.length() == 4 + 5 * 16, 10000);
        DataService.clear();
        ArrayList back = DataService.getRecords("TESTE4");
        assertEquals(5, back.size());
        Trade fourth = (Trade) back.get(3);
        assertEquals(4, fourth.id);
        assertEquals(20, fourth.minute);
        assertEquals(10.2f, fourth.price, 0);
        assertEquals(15, fourth.buyerCode);
        assertEquals(3, fourth.sellerCode);

        try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
            raw.seek(4 + 16 * 2 + 15); // side byte of the third record
            raw.write(7);
        }
        DataService.clear();
        assertNull(DataService.getRecords("TESTE4"));
    }

    static PriceLevel order(int broker, float price, float quantity) {
        PriceLevel level = new PriceLevel();
        level.count = (short) broker;
        level.price = price;
        level.quantity = quantity;
        return level;
    }

    @Test
    public void theBookKeepsTheLotAndBrokersAskedAndGroupsEqualPrices() {
        ReportData book = new ReportData();
        book.summaryRowsA.addAll(Arrays.asList(order(3, 20.1f, 100), order(8, 20.1f, 600), order(15, 20.2f, 500)));
        book.summaryRowsB.addAll(Arrays.asList(order(8, 20f, 1000), order(3, 19.9f, 200), order(3, 19.8f, 700)));
        SessionCache.put("TESTE5", book);

        ChartStyle style = new ChartStyle();
        ReportData all = SessionCache.getWithContext("TESTE5", style);
        assertEquals(2, all.bottomRowsA.size());
        PriceLevel best = (PriceLevel) all.bottomRowsA.get(0);
        assertEquals(2, best.level);
        assertEquals(700, best.quantity, 0);
        assertEquals(3, all.bottomRowsB.size());

        style.mode = 500; // minimum lot
        ReportData lot = SessionCache.getWithContext("TESTE5", style);
        assertEquals(2, lot.getActiveRows().size());
        assertEquals(2, lot.getActiveAltRows().size());
        assertEquals(1, ((PriceLevel) lot.bottomRowsA.get(0)).level);

        style.mode = 1;
        style.setIndexes(new ArrayList(Collections.singletonList(3))); // brokers
        ReportData broker = SessionCache.getWithContext("TESTE5", style);
        assertEquals(1, broker.getActiveRows().size());
        assertEquals(2, broker.getActiveAltRows().size());

        style.setIndexes(null);
        style.interval = 1; // price levels shown per side
        ReportData one = SessionCache.getWithContext("TESTE5", style);
        assertEquals(1, one.bottomRowsA.size());
        assertEquals(1, one.bottomRowsB.size());
        // share of the buy side in the shown levels: 20 x 1000 against 20.1 x 700
        assertEquals(20f * 1000 / (20f * 1000 + 20.1f * 700) * 100, one.totalB, 0.01);
        assertEquals(3, book.summaryRowsA.size());
    }

    @Test
    public void forwardContractsCloseLaterThanTheirStock() {
        MarginSchedule.loadConfig(new String[] { "GERAL-BOV=10:00,17:00", "TERMO=45" });
        GregorianCalendar day = new GregorianCalendar(2024, 5, 14);
        assertEquals(17 * 60, MarginSchedule.getMaxMargin("PETR4", day));
        assertEquals(17 * 60 + 45, MarginSchedule.getMaxMargin("PETR4T", day));
        assertTrue(MarginSchedule.getMinMargin("PETR4T", day) == 10 * 60);
    }
}
