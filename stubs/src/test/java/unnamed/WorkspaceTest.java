package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The workspace saved to the server with SAVECONFIG and read back at the next login. */
public class WorkspaceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void aSavedPortfolioComesBackAtTheNextLogin() throws Exception {
        AppController controller = StandIn.logIn("demo@selsatec.local", "demo123");
        controller.savePortfolio("Favoritos", new ArrayList(Arrays.asList("PETR4", "VALE3")));

        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        other.login("demo@selsatec.local", "demo123");
        byte[] saved = other.fetchRaw("config/demo@selsatec.local/Portfolios");
        assertTrue(new String(saved, StandardCharsets.UTF_8).contains("Favoritos=PETR4,VALE3|"));

        AssetCatalog.getGroups().remove("Favoritos");
        controller.initComponents();
        assertEquals(Arrays.asList("PETR4", "VALE3"), AssetCatalog.getGroup("Favoritos"));
    }
}
