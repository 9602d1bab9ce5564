package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The workspace saved to the server with SAVECONFIG and read back at the next login. */
public class WorkspaceTest {

    private static AppController controller;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void aSavedPortfolioComesBackAtTheNextLogin() throws Exception {
        controller.savePortfolio("Favoritos", new ArrayList(Arrays.asList("PETR4", "VALE3")));

        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        other.login("demo@selsatec.local", "demo123");
        byte[] saved = other.fetchRaw("config/demo@selsatec.local/Portfolios");
        assertTrue(new String(saved, StandardCharsets.UTF_8).contains("Favoritos=PETR4,VALE3|"));

        AssetCatalog.getGroups().remove("Favoritos");
        controller.initComponents();
        assertEquals(Arrays.asList("PETR4", "VALE3"), AssetCatalog.getGroup("Favoritos"));
    }

    @Test
    public void aDraggedChartTabTakesItsChartAlong() throws Exception {
        // Cotações > Portfólios: a chart tab for each asset of IBOV, the first one shown
        TabBar bar = controller.tabBar;
        int n = bar.getTabCount();
        StandIn.click(OptionsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Portfólios"));
        OpenPortfolioDialog open = StandIn.window(OpenPortfolioDialog.class);
        SwingUtilities.invokeAndWait(() -> ((JComboBox) OptionsTest.field(open, "portfolioCombo")).setSelectedItem("IBOV"));
        StandIn.click(StandIn.button(open.getContentPane(), "OK"));
        StandIn.waitFor(() -> bar.getTabCount() == n + 4 && ((int[]) OptionsTest.field(bar, "tabEdges")).length == n + 5, 10000);
        assertEquals("PETR4", controller.charts[0].settings.name);

        // PETR4 held down past half a second and dragged onto the third tab of the portfolio
        int[] edges = (int[]) OptionsTest.field(bar, "tabEdges");
        mouse(bar, MouseEvent.MOUSE_PRESSED, (edges[n] + edges[n + 1]) / 2);
        Thread.sleep(600);
        mouse(bar, MouseEvent.MOUSE_DRAGGED, (edges[n + 2] + edges[n + 3]) / 2);
        mouse(bar, MouseEvent.MOUSE_RELEASED, (edges[n + 2] + edges[n + 3]) / 2);
        List<String> order = Arrays.asList("VALE3", "ITUB4", "PETR4", "BBDC4");
        assertEquals(order, bar.tabTitles.subList(n, n + 4));
        assertEquals(n + 2, bar.getSelectedIndex());
        assertEquals("PETR4", controller.charts[0].settings.name);

        // each tab shows its own asset, and the workspace keeps the new order
        for (int i = 0; i < 4; i++) {
            int index = n + i;
            SwingUtilities.invokeAndWait(() -> bar.setSelectedIndex(index));
            assertEquals(order.get(i), controller.charts[0].settings.name);
        }
        StandIn.waitFor(() -> {
            String[] tabs = new String(controller.client.fetchRaw("config/demo@selsatec.local/Graficos"), StandardCharsets.UTF_8)
                    .split("-");
            List<String> names = new ArrayList<>();
            for (int i = n; i < tabs.length; i++)
                names.add(new SeriesConfig(tabs[i]).name);
            return names.equals(order);
        }, 10000);
    }

    private static void mouse(TabBar bar, int id, int x) throws Exception {
        SwingUtilities.invokeAndWait(() -> bar.dispatchEvent(new MouseEvent(bar, id, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, x, 10, 1, false, MouseEvent.BUTTON1)));
    }
}
