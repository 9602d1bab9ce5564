package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local quote link for other programs (127.0.0.1:7750): its state restored at the start from
 * LinkDDE.db, the three handshakes and the quote record of each, and the DDE helper, which is not
 * shipped, so the program says it is missing. The "Link DDE" tab of My Account is built on Windows
 * only, so the link is driven here through LinkDdeServer as its button does.
 */
public class LinkDdeTest {

    private static String home;

    @BeforeClass
    public static void startServer() throws Exception {
        home = AccountTest.useTemporaryHome();
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        LinkDdeServer.stop();
        StandIn.stop();
        System.setProperty("user.home", home);
    }

    /** Sends one line and reads the reply: its 2-byte length, then the record. */
    private static byte[] ask(Socket socket, String line) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\r").getBytes("ISO-8859-1"));
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] record = new byte[in.readShort()];
        in.readFully(record);
        return record;
    }

    private static void handshake(Socket socket, String name) throws Exception {
        socket.setSoTimeout(10000);
        socket.getOutputStream().write((name + "\r").getBytes("ISO-8859-1"));
    }

    @Test
    public void servesTheQuotesOfEachHandshake() throws Exception {
        UiUtils.writeAppFile("LinkDDE.db", "ativado".getBytes());
        AppController controller = StandIn.logIn("demo@selsatec.local", "demo123");
        StandIn.waitFor(LinkDdeServer::isRunning, 10000);
        assertEquals("N\u00e3o foi poss\u00edvel encontrar o arquivo SelsaTecDDEv3.exe", StandIn.takeMessage());
        assertFalse(Files.exists(AccountTest.appFile("SelsaTecDDEv3.exe")));

        String symbol = "PETR4";
        StandIn.waitFor(() -> HistoryCache.getInstrument(symbol) != null, 20000);
        StockQuote quote = HistoryCache.getInstrument(symbol);
        Asset asset = AssetCatalog.getItem(symbol);
        assertNotNull(asset);

        String[] names = { "SelsaTecQuoteClient", "InvestChartsQuoteClientVersion2", "InvestChartsQuoteClientVersion3" };
        int[] lengths = { 128, 179, 191 };
        for (int v = 0; v < names.length; v++) {
            try (Socket socket = new Socket("127.0.0.1", 7750)) {
                handshake(socket, names[v]);
                ByteBuffer record = ByteBuffer.wrap(ask(socket, symbol.toLowerCase()));
                assertEquals(lengths[v], record.capacity());
                assertEquals(quote.previousFinal, record.getFloat(24), 0f);
                float last = record.getFloat(20);
                assertTrue(last > 0);
                if (v == 2) {
                    assertEquals(asset.getWeekVariation(last), record.getFloat(179), 0f);
                    assertEquals(asset.getMonthVariation(last), record.getFloat(183), 0f);
                    assertEquals(asset.getYearVariation(last), record.getFloat(187), 0f);
                }
                // an unknown symbol gets an empty record
                assertEquals(0, ask(socket, "NAOEXISTE9").length);
            }
        }

        // any other greeting is closed without a reply
        try (Socket socket = new Socket("127.0.0.1", 7750)) {
            handshake(socket, "OutroCliente");
            assertEquals(-1, socket.getInputStream().read());
        }

        // off, as the "Desativar" button does: the state is kept for the next start
        LinkDdeServer.stop();
        LinkDdeServer.saveState();
        assertFalse(LinkDdeServer.isRunning());
        assertEquals("desativado", new String(Files.readAllBytes(AccountTest.appFile("LinkDDE.db"))));
        StandIn.waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 7750)) {
                return false;
            } catch (Exception e) {
                return true;
            }
        }, 5000);
        assertTrue(controller.account != null);
    }
}
