package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local caches under ~/investcharts (user.home is the build's target/home): Hst*.db written when
 * history is loaded and read back by HistoryCache, Tmt-*.db written by CacheWriter and read back by
 * DataService, CacheCtrl.db marking the day they are valid for; deleted at the start of another day,
 * by "Limpar dados/cache" and, for the daily files, by the login flag `optional`.
 */
public class CachesTest {

    private static File folder;
    private static AppController controller;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
        folder = new File(UiUtils.getAppFile("")).getAbsoluteFile();
        // caches left by an earlier day
        write("CacheCtrl.db", "01/01/2000".getBytes(StandardCharsets.ISO_8859_1));
        write("HstD-OLD3.db", new byte[] { 'H', 'S', 'T', 'v', '1', 0, 0, 0, 0 });
        write("HstF-OLD3.db", new byte[] { 'H', 'S', 'T', 'v', '1', 0, 0, 0, 0 });
        write("Tmt-OLD3.db", new byte[4]);
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void theCachesOfAnEarlierDayAreDeletedAtTheStart() throws Exception {
        assertFalse(file("HstD-OLD3.db").exists());
        assertFalse(file("HstF-OLD3.db").exists());
        assertFalse(file("Tmt-OLD3.db").exists());
        assertEquals(UiUtils.getTodayString(), new String(UiUtils.readFile("CacheCtrl.db"), StandardCharsets.ISO_8859_1));
        assertTrue(UiUtils.isCacheValid());
    }

    @Test
    public void historyIsWrittenAndReadBack() throws Exception {
        controller.client.loadStockHistory("BBDC4", TimeFrame.Diario, 0);
        ArrayList bars = HistoryCache.getBars("BBDC4", TimeFrame.Diario, 0);
        int count = bars.size();
        assertTrue(count > 200);
        // 5 header bytes, the count, the first record's previous close, 31 bytes a day
        StandIn.waitFor(() -> file("HstD-BBDC4.db").length() == 13 + 31 * count, 10000);
        float[] closes = new float[count];
        long[] dates = new long[count];
        for (int i = 0; i < count; i++) {
            closes[i] = ((TradeRecord) bars.get(i)).finalCapital;
            dates[i] = ((TradeRecord) bars.get(i)).date.getTimeInMillis();
        }
        float firstPrevious = ((TradeRecord) bars.get(0)).previousFinal;

        HistoryCache.clear();                                   // as after a restart: memory empty
        ArrayList read = HistoryCache.getBars("BBDC4", TimeFrame.Diario, 0);
        assertEquals(count, read.size());
        for (int i = 0; i < count - 1; i++) {                  // the last bar takes the current quote
            assertEquals(closes[i], ((TradeRecord) read.get(i)).finalCapital, 0);
            assertEquals(dates[i], ((TradeRecord) read.get(i)).date.getTimeInMillis());
        }
        assertEquals(firstPrevious, ((TradeRecord) read.get(0)).previousFinal, 0);
        assertEquals(closes[0], ((TradeRecord) read.get(1)).previousFinal, 0);
    }

    @Test
    public void aFileWithAnotherHeaderIsNotRead() throws Exception {
        write("HstD-ZZZZ3.db", "XXXXX\u0001\u0000\u0000\u0000".getBytes(StandardCharsets.ISO_8859_1));
        assertNull(HistoryCache.getBars("ZZZZ3", TimeFrame.Diario, 0));
    }

    @Test
    public void theTradesTapeIsWrittenAndReadBack() throws Exception {
        controller.client.loadAggregatedTrades("VALE3");
        ArrayList tape = DataService.getRecords("VALE3");
        int count = tape.size();
        assertTrue(count > 100);
        // the record count, then 16 bytes a trade
        StandIn.waitFor(() -> file("Tmt-VALE3.db").length() == 4 + 16 * count, 10000);
        Trade first = (Trade) tape.get(0), last = (Trade) tape.get(count - 1);
        float firstPrice = first.price, lastVolume = last.volume;
        int firstSecond = first.getTimeInSeconds();
        short buyer = last.buyerCode, seller = last.sellerCode;

        DataService.clear();
        ArrayList read = DataService.getRecords("VALE3");
        assertEquals(count, read.size());
        assertEquals(firstPrice, ((Trade) read.get(0)).price, 0);
        assertEquals(firstSecond, ((Trade) read.get(0)).getTimeInSeconds());
        assertEquals(lastVolume, ((Trade) read.get(count - 1)).volume, 0);
        assertEquals(buyer, ((Trade) read.get(count - 1)).buyerCode);
        assertEquals(seller, ((Trade) read.get(count - 1)).sellerCode);
        // only the trades after those held are asked for: none
        assertNull(controller.client.loadAggregatedTrades("VALE3"));
    }

    @Test
    public void theLoginFlagDeletesTheDailyFiles() throws Exception {
        write("HstD-FLAG3.db", new byte[9]);
        write("HstF-FLAG3.db", new byte[9]);
        new QuoteServerClient(new URL(StandIn.URL)).login("demo@selsatec.local", "demo123");
        assertTrue(file("HstD-FLAG3.db").exists());
        // the account flag `optional`: the daily files only
        new QuoteServerClient(new URL(StandIn.URL)).login("limpeza@selsatec.local", "demo123");
        assertFalse(file("HstD-FLAG3.db").exists());
        assertTrue(file("HstF-FLAG3.db").exists());
    }

    @Test
    public void theCacheOfTodayIsKept() throws Exception {
        write("HstD-KEEP3.db", new byte[9]);
        write("HstF-KEEP3.db", new byte[9]);
        write("Tmt-KEEP3.db", new byte[4]);
        // valid today: nothing is purged
        HistoryCache.deleteHistoryFiles();
        DataService.purgeFiles();
        assertTrue(file("HstD-KEEP3.db").exists() && file("HstF-KEEP3.db").exists() && file("Tmt-KEEP3.db").exists());
    }

    private static File file(String name) {
        return new File(folder, name);
    }

    private static void write(String name, byte[] data) throws Exception {
        folder.mkdirs();
        Files.write(file(name).toPath(), data);
    }
}
