package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsatec.SelsaTec;

/**
 * "Efetuar login automaticamente": with the flag and the token of an earlier login kept in
 * Login.db (as AccountTest sees them written), the next start logs in without the dialog.
 */
public class AutoLoginTest {

    private static String home;

    @BeforeClass
    public static void startServer() throws Exception {
        home = AccountTest.useTemporaryHome();
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
        System.setProperty("user.home", home);
    }

    @Test
    public void theNextStartLogsInByItself() throws Exception {
        // an earlier run of the program, which ended
        QuoteServerClient earlier = new QuoteServerClient(new URL(StandIn.URL));
        DatedEntry entry = earlier.login("demo@selsatec.local", "demo123");
        earlier.close();
        Thread.sleep(500);
        UiUtils.writeAppFile("Login.db", ("1\n1\n" + entry.category).getBytes());

        SelsaTec.main(new String[0]);
        StandIn.waitFor(() -> AppController.getInstance() != null && AppController.getInstance().chartsLoaded
               , 30000);
        assertEquals("Usuario Demo", AppController.getInstance().getUserName());
        for (Window w : Window.getWindows())
            assertTrue(!(w instanceof LoginDialog) || !w.isShowing());
        assertEquals("1\n1\n" + AppController.getInstance().account.category,
                new String(java.nio.file.Files.readAllBytes(AccountTest.appFile("Login.db"))));
    }
}
