package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The workspace saved to the server with SAVECONFIG and read back at the next login. */
public class WorkspaceTest {

    static AppController controller;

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
        TabBar bar = controller.tabBar;
        int n = openIbovTabs();

        // PETR4 held down past half a second and dragged onto the third tab of the portfolio
        int[] edges = (int[]) StandIn.get(bar, "tabEdges");
        mouse(bar, MouseEvent.MOUSE_PRESSED, (edges[n] + edges[n + 1]) / 2);
        Thread.sleep(600);
        mouse(bar, MouseEvent.MOUSE_DRAGGED, (edges[n + 2] + edges[n + 3]) / 2);
        mouse(bar, MouseEvent.MOUSE_RELEASED, (edges[n + 2] + edges[n + 3]) / 2);
        List<String> order = Arrays.asList("VALE3", "ITUB4", "PETR4", "BBDC4");
        for (int i = 0; i < 4; i++)                              // each tab titled with its asset and period
            assertTrue(((String) bar.tabTitles.get(n + i)).startsWith(order.get(i) + " ["));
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

    @Test
    public void simultaneousChartsInTheMainWindowComeBackAtTheNextLogin() throws Exception {
        StandIn.waitFor(() -> !controller.refreshing && loaded(controller.charts[0], controller.charts[0].settings.name), 30000);
        String code = controller.charts[0].settings.name;
        String other = "PETR4".equals(code) ? "VALE3" : "PETR4";

        // "Configurar gráfico" from the cell's icon, 2 simultaneous charts: a second cell beside
        // the first, with a copy of its chart
        configure(controller.charts[0], 2);
        StandIn.waitFor(() -> controller.charts.length == 2 && loaded(controller.charts[0], code) && loaded(controller.charts[1], code), 30000);
        assertTrue(controller.charts[1].getChart().getX() > controller.charts[0].getChart().getX() + controller.charts[0].getChart().getWidth() / 2);
        String saved = new String(controller.client.fetchRaw("config/demo@selsatec.local/Simultaneos"), StandardCharsets.UTF_8);
        assertTrue(saved.startsWith("2-" + code + "@"));

        // the asset of the second cell, picked from its header: that cell becomes the active chart and shows it alone
        ChartToolbar second = controller.charts[1];
        pick(second, other);
        StandIn.waitFor(() -> loaded(second, other), 30000);
        assertSame(second, controller.activeChart);
        assertEquals(code, controller.charts[0].settings.name);

        // its pane's "Abrir este gráfico em nova janela" button: a chart window of the same chart
        ChartCanvas canvas = second.getChart();
        SwingUtilities.invokeAndWait(() -> {
            try {
                IndicatorsTest.set(canvas, "showPeriods", true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 10, 10, 1,
                    false, MouseEvent.BUTTON1));
        });
        ChartFrame window = StandIn.window(ChartFrame.class);
        assertEquals(other, window.chart.settings.name);
        SwingUtilities.invokeAndWait(window::dispose);

        // back to one cell, from the second cell's settings: the first keeps its chart
        configure(second, 1);
        StandIn.waitFor(() -> controller.charts.length == 1, 10000);
        assertEquals(code, controller.charts[0].settings.name);
        assertTrue(new String(controller.client.fetchRaw("config/demo@selsatec.local/Simultaneos"), StandardCharsets.UTF_8).startsWith("1-"));

        // the workspace saved with the two cells, read back at the next login
        controller.client.saveConfig("Simultaneos", saved);
        controller.initComponents();
        StandIn.waitFor(() -> controller.charts.length == 2 && loaded(controller.charts[1], code), 30000);
    }

    @Test
    public void aChartTabFollowsItsChartAndClosesWithItsCross() throws Exception {
        TabBar bar = controller.tabBar;
        int n = openIbovTabs();
        ChartToolbar cell = controller.charts[0];
        String period = cell.formatPeriod(cell.settings.period, cell.settings.subPeriod, cell.settings.count);
        assertEquals("PETR4 [" + period + "]", bar.getTabTitle(n));

        // the tab's title follows its chart's period and asset
        SwingUtilities.invokeAndWait(() -> cell.selectPeriodIndex(11));
        assertEquals("PETR4 [15 minutos]", bar.getTabTitle(n));
        pick(cell, "VALE3");
        StandIn.waitFor(() -> "VALE3 [15 minutos]".equals(bar.getTabTitle(n)), 10000);

        // its close cross, under the mouse, then pressed: the tab and its chart go, the next tab's chart shows
        SwingUtilities.invokeAndWait(() -> bar.paint(new java.awt.image.BufferedImage(bar.getWidth(), bar.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics()));
        int cross = ((int[]) StandIn.get(bar, "tabEdges"))[n + 1] - 10;
        mouse(bar, MouseEvent.MOUSE_MOVED, cross);
        mouse(bar, MouseEvent.MOUSE_PRESSED, cross);
        assertEquals(n + 3, bar.getTabCount());
        assertEquals(n + 3, controller.savedSeries.size());
        assertEquals("VALE3 [" + period + "]", bar.getTabTitle(n));
        assertEquals("VALE3", controller.charts[0].settings.name);
    }

    @Test
    public void theMainChartTakesItsSettingsAtOnce() throws Exception {
        // "Configurar gráfico" from the chart's icon: the decimals show on the chart as the dialog closes
        ChartToolbar cell = controller.charts[0];
        click((Component) StandIn.get(cell, "configButton"));
        ChartSettingsDialog dialog = StandIn.window(ChartSettingsDialog.class);
        int decimals = cell.getChart().lineWidth == 4 ? 3 : 4;
        SwingUtilities.invokeAndWait(() -> ((JComboBox) StandIn.get(dialog, "decimalsCombo")).setSelectedIndex(decimals));
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));
        StandIn.waitFor(() -> !dialog.isShowing(), 10000);
        assertEquals(decimals, cell.getChart().lineWidth);
    }

    /** Cotações > Portfólios: a chart tab for each asset of IBOV, the first one (PETR4) shown; the tabs before them. */
    static int openIbovTabs() throws Exception {
        TabBar bar = controller.tabBar;
        int n = bar.getTabCount();
        StandIn.click(OptionsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Portfólios"));
        OpenPortfolioDialog open = StandIn.window(OpenPortfolioDialog.class);
        SwingUtilities.invokeAndWait(() -> ((JComboBox) StandIn.get(open, "portfolioCombo")).setSelectedItem("IBOV"));
        StandIn.click(StandIn.button(open.getContentPane(), "OK"));
        StandIn.waitFor(() -> bar.getTabCount() == n + 4 && ((int[]) StandIn.get(bar, "tabEdges")).length == n + 5
                && "PETR4".equals(controller.charts[0].settings.name), 10000);
        return n;
    }

    /** Picks the asset for the cell from its header, in the asset dialog. */
    static void pick(ChartToolbar cell, String code) throws Exception {
        click((Component) StandIn.get(cell, "symbolButton"));
        AssetDialog dialog = StandIn.window(AssetDialog.class);
        JList list = StandIn.find(dialog.getContentPane(), JList.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (code.equals(((Asset) list.getModel().getElementAt(i)).code))
                    list.setSelectedIndex(i);
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
    }

    /** Opens the cell's settings from its header icon and sets the number of simultaneous charts. */
    static void configure(ChartToolbar cell, int count) throws Exception {
        Component icon = (Component) StandIn.get(cell, "configButton");
        assertTrue(icon.isShowing());
        click(icon);
        ChartSettingsDialog dialog = StandIn.window(ChartSettingsDialog.class);
        assertSame(cell, StandIn.get(dialog, "chartContext"));
        JComboBox combo = (JComboBox) StandIn.get(dialog, "simultaneousChartsCombo");
        assertTrue(combo.isEnabled());
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(count - 1));
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));
        StandIn.waitFor(() -> !dialog.isShowing(), 10000);
    }

    /** A press and a click of the mouse on a header label, later on the event thread. */
    static void click(Component label) {
        SwingUtilities.invokeLater(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Whether the cell shows the asset with the bars of its period, as the history holds them. */
    static boolean loaded(ChartToolbar cell, String code) {
        ArrayList shown = (ArrayList) StandIn.get(cell.getChart(), "drawings");
        ArrayList history = HistoryCache.getBars(code, cell.getPeriod(), cell.getTickSize());
        return code.equals(cell.settings.name) && shown != null && history != null && shown.size() > 1
                && shown.size() == history.size() && cell.getChart().asset.getValues().size() == history.size()
                && ((TradeRecord) shown.get(shown.size() - 1)).finalCapital == ((TradeRecord) history.get(history.size() - 1)).finalCapital;
    }
}
