package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portfolio and asset pickers: a portfolio created in Cotações > Cotações, then picked in
 * Cotações > Portfólios and in the "Selecionar portfólio" dialog; the chart's asset picked in
 * "Selecionar ativo" with its filter; the filter's rules.
 */
public class PortfoliosTest {

    private static AppController controller;
    private static Window main;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        main = SwingUtilities.getWindowAncestor(controller);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void aNewPortfolioIsOfferedByThePickers() throws Exception {
        StandIn.click(OptionsTest.menuItem(main, "Cotações"));
        PortfolioConfigDialog config = StandIn.window(PortfolioConfigDialog.class);
        StandIn.click(StandIn.button(config.getContentPane(), "Inserir"));
        PortfolioNameDialog name = StandIn.window(PortfolioNameDialog.class);
        JTextField nameField = (JTextField) StandIn.get(name, "nameField");
        SwingUtilities.invokeAndWait(() -> nameField.setText("VALE3"));
        StandIn.click(StandIn.button(name.getContentPane(), "OK"));
        assertEquals("Não é possível inserir um portfólio com nome de ativo.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> {
            nameField.setText("Bancos");
            JComboBox source = (JComboBox) StandIn.get(name, "sourceCombo");
            for (int i = 0; i < source.getItemCount(); i++)
                if (source.getItemAt(i) instanceof Asset && ((Asset) source.getItemAt(i)).code.equals("IBOV"))
                    source.setSelectedIndex(i);             // "Importar ativos de…" the index
        });
        StandIn.click(StandIn.button(name.getContentPane(), "OK"));
        StandIn.waitFor(() -> !name.isShowing(), 5000);
        StandIn.click(StandIn.button(config.getContentPane(), "OK"));
        StandIn.waitFor(() -> !config.isShowing(), 5000);
        assertEquals(Arrays.asList("PETR4", "VALE3", "ITUB4", "BBDC4"), AssetCatalog.getGroup("Bancos"));

        // Cotações > Portfólios: two portfolios, so one must be picked
        StandIn.click(OptionsTest.menuItem(main, "Portfólios"));
        OpenPortfolioDialog open = StandIn.window(OpenPortfolioDialog.class);
        StandIn.click(StandIn.button(open.getContentPane(), "OK"));
        assertEquals("É necessário selecionar um portfólio.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> ((JComboBox) StandIn.get(open, "portfolioCombo")).setSelectedItem("Bancos"));
        StandIn.click(StandIn.button(open.getContentPane(), "OK"));
        StandIn.waitFor(() -> "Bancos".equals(controller.searchOptions.getSelectedItem()), 10000);
        assertTrue(open.getResult());
        assertNull(open.getSelectedModel());                    // "Gráfico atual"
        StandIn.waitFor(() -> controller.quoteTable.getRowCount() == 4, 10000);

        // "Selecionar portfólio", as the alarm and backtest dialogs open it: names first, then assets
        PortfolioDialog[] picker = new PortfolioDialog[1];
        SwingUtilities.invokeLater(() -> (picker[0] = new PortfolioDialog(main, "Bancos")).setVisible(true));
        StandIn.window(PortfolioDialog.class);
        JComboBox combo = (JComboBox) StandIn.get(picker[0], "portfolioCombo");
        assertEquals("Bancos", combo.getItemAt(0));
        assertEquals("Bancos", combo.getSelectedItem());
        assertEquals("IBOV", ((Asset) combo.getItemAt(1)).code);
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(1));
        StandIn.click(StandIn.button(picker[0].getContentPane(), "OK"));
        StandIn.waitFor(() -> !picker[0].isShowing(), 5000);
        assertTrue(picker[0].confirmed);
        assertEquals("IBOV", ((Asset) picker[0].selectedPortfolio).code);
    }

    @Test
    public void aModelIsAppliedWithThePortfolio() throws Exception {
        String symbol = controller.charts[0].settings.name;
        SeriesConfig model = new SeriesConfig(controller.charts[0].settings.toString());
        model.period = 1;                                       // weekly
        DataStore2.put("Semanal", model);
        StandIn.click(OptionsTest.menuItem(main, "Portfólios"));
        OpenPortfolioDialog open = StandIn.window(OpenPortfolioDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) StandIn.get(open, "portfolioCombo")).setSelectedItem("IBOV");
            ((JComboBox) StandIn.get(open, "modelCombo")).setSelectedItem("Semanal");
        });
        StandIn.click(StandIn.button(open.getContentPane(), "OK"));
        StandIn.waitFor(() -> controller.charts[0].settings.period == 1, 10000);
        assertEquals("Semanal", open.getSelectedModel());
        assertEquals("IBOV", controller.searchOptions.getSelectedItem());

        // each asset of the portfolio in a chart tab of its own; the first one is shown
        ArrayList members = AssetCatalog.getGroup("IBOV");
        assertEquals(1 + members.size(), controller.tabBar.getTabCount());
        assertEquals(members.get(0), controller.charts[0].settings.name);
        assertEquals(1, controller.tabBar.getSelectedIndex());
        SwingUtilities.invokeAndWait(() -> {
            controller.tabBar.setSelectedIndex(2);
            controller.stateChanged(new ChangeEvent(controller.tabBar));
        });
        assertEquals(members.get(1), controller.charts[0].settings.name);
        assertEquals(1, controller.charts[0].settings.period);
        // the close cross removes the tab shown and shows the next one
        SwingUtilities.invokeAndWait(() -> controller.stateChanged(new ChangeEvent("RemoveTab")));
        assertEquals(members.size(), controller.tabBar.getTabCount());
        assertEquals(members.get(2), controller.charts[0].settings.name);
        assertEquals(symbol, controller.savedSeries.get(0) instanceof SeriesConfig
                ? ((SeriesConfig) controller.savedSeries.get(0)).name : null);     // the first tab keeps its asset
    }

    @Test
    public void aPortfolioMustBePicked() throws Exception {
        PortfolioDialog[] picker = new PortfolioDialog[1];
        SwingUtilities.invokeLater(() -> (picker[0] = new PortfolioDialog(main, null)).setVisible(true));
        StandIn.window(PortfolioDialog.class);
        StandIn.click(StandIn.button(picker[0].getContentPane(), "OK"));
        assertEquals("É necessário selecionar um portfólio.", StandIn.takeMessage());
        StandIn.click(StandIn.button(picker[0].getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !picker[0].isShowing(), 5000);
        assertFalse(picker[0].confirmed);
    }

    @Test
    public void theChartsAssetIsPickedWithItsFilter() throws Exception {
        ChartToolbar chart = controller.charts[0];
        Object symbolLabel = StandIn.get(chart, "symbolButton");
        SwingUtilities.invokeLater(() -> chart.mouseClicked(
                new MouseEvent((java.awt.Component) symbolLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        AssetDialog dialog = StandIn.window(AssetDialog.class);
        JList list = (JList) StandIn.get(dialog, "assetList");
        assertEquals(chart.settings.name, ((Asset) list.getSelectedValue()).code);

        // Filtrar: only the index's stocks
        StandIn.click(StandIn.button(dialog.getContentPane(), "Filtrar"));
        FilterDialog filter = StandIn.window(FilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JComboBox index = (JComboBox) StandIn.get(filter, "indexCombo");
            index.setSelectedItem("IBOV INDICE BOVESPA");
            ((JCheckBox) StandIn.get(filter, "fractionalCheck")).setSelected(false);
        });
        StandIn.click(StandIn.button(filter.getContentPane(), "OK"));
        StandIn.waitFor(() -> !filter.isShowing() && list.getModel().getSize() == 4, 5000);
        ArrayList codes = new ArrayList();
        for (int i = 0; i < list.getModel().getSize(); i++)
            codes.add(((Asset) list.getModel().getElementAt(i)).code);
        assertEquals(Arrays.asList("PETR4", "VALE3", "ITUB4", "BBDC4"), codes);   // in catalog order

        // a code typed that nothing matches, then one that does
        JTextField text = (JTextField) StandIn.get(dialog, "filterField");
        SwingUtilities.invokeAndWait(() -> {
            text.setText("XYZ");
            dialog.keyReleased(null);
        });
        assertEquals(0, list.getModel().getSize());
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("É necessário selecionar um ativo.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> {
            text.setText("VAL");
            dialog.keyReleased(null);
        });
        assertEquals("VALE3", ((Asset) list.getSelectedValue()).code);
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> "VALE3".equals(chart.settings.name), 10000);
    }

    @Test
    public void theFilterRules() {
        Asset stock = asset("PETR4", "PETROBRAS PN", 1, 100);
        Asset option = asset("PETRG38", "PETROBRAS CALL PN 38,00", 2, 100);
        EntryFilter filter = new EntryFilter();
        assertTrue(filter.matches(stock));
        assertFalse(filter.matches(null));
        assertFalse(filter.matches(asset("X", "X", 7, 1)));       // kind 7 never
        filter.setShowType2(false);
        assertTrue(filter.matches(stock));
        assertFalse(filter.matches(option));

        filter = new EntryFilter();
        filter.setLevel(100);                                      // standard lot
        assertTrue(filter.matches(stock));
        assertFalse(filter.matches(asset("PETR4F", "PETROBRAS PN FRAC", 8, 1)));
        filter.setLevel(0);
        filter.setText("CALL");                                    // name: part of the description
        assertTrue(filter.matches(option));
        assertFalse(filter.matches(stock));

        filter = new EntryFilter();
        filter.setCategory("IBOV");                                // index: its members only
        assertTrue(filter.matches(stock));
        assertFalse(filter.matches(option));
        filter.setCategory("NENHUM");                              // an unknown index filters nothing
        assertTrue(filter.matches(option));

        filter = new EntryFilter();
        stock.sector = "Petróleo";
        filter.setTagFilter("Petr");                               // sector
        assertTrue(filter.matches(stock));
        assertFalse(filter.matches(option));
    }

    private static Asset asset(String code, String group, int kind, int lot) {
        Asset asset = new Asset();
        asset.code = code;
        asset.group = group;
        asset.kind = kind;
        asset.lotSize = lot;
        return asset;
    }
}
