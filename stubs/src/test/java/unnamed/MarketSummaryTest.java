package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The market summary, the dividends and adjustments, and the trading hours, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketSummaryTest {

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

    static ChartFrame chartOf(String symbol) throws Exception {
        ChartFrame[] found = new ChartFrame[1];
        StandIn.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof ChartFrame && w.isShowing() && ((ChartFrame) w).getChart().settings != null
                        && symbol.equals(((ChartFrame) w).getChart().settings.name))
                    found[0] = (ChartFrame) w;
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    @Test
    public void aMarketSummaryRanksExportsAndChartsTheAssets() throws Exception {
        QuotesTest.menu("Resumo do Mercado");
        MarketSummaryWindow window = StandIn.window(MarketSummaryWindow.class);
        JTable gainers = (JTable) StandIn.get(window, "altasTable");
        StandIn.waitFor(() -> gainers.getRowCount() == 4, 20000);
        assertEquals("BBDC4", BookTradesTest.cell(gainers, 0, 0));
        assertEquals(String.format("%,.2f", HistoryCache.getInstrument("BBDC4").getReturnPercent()), BookTradesTest.cell(gainers, 0, 2));
        assertEquals("PETR4", BookTradesTest.cell(gainers, 3, 0));

        JComboBox ranking = (JComboBox) StandIn.get(window, "rankingCombo");
        JTable volumes = (JTable) StandIn.get(window, "volumesTable");
        QuotesTest.edt(() -> ranking.setSelectedIndex(3));
        StandIn.waitFor(() -> volumes.getRowCount() == 4, 20000);
        for (int r = 1; r < 4; r++)
            assertTrue(Double.parseDouble(BookTradesTest.cell(volumes, r - 1, 2).replace(",", ""))
                    >= Double.parseDouble(BookTradesTest.cell(volumes, r, 2).replace(",", "")));
        // the odd lot market holds only PETR4F
        JComboBox category = (JComboBox) StandIn.get(window, "categoryCombo");
        QuotesTest.edt(() -> category.setSelectedIndex(3));
        StandIn.waitFor(() -> volumes.getRowCount() == 1 && "PETR4F".equals(BookTradesTest.cell(volumes, 0, 0)), 20000);

        File file = new File("target/ResumoMercado.csv").getAbsoluteFile();
        file.delete();
        StandIn.click(StandIn.button(window.getContentPane(), "Exportar"));
        QuotesTest.chooseFile(file);
        assertEquals("Resumo do Mercado exportado com sucesso.", StandIn.takeMessage());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        assertEquals("Ativo;Descrição;Volume;Data e hora", lines.get(0));
        assertTrue(lines.get(1).startsWith("PETR4F;"));

        StandIn.click(StandIn.button(window.getContentPane(), "Visualizar gráfico"));
        assertEquals("É necessário selecionar um ativo.", StandIn.takeMessage());
        QuotesTest.edt(() -> volumes.setRowSelectionInterval(0, 0));
        StandIn.click(StandIn.button(window.getContentPane(), "Visualizar gráfico"));
        QuotesTest.edt(chartOf("PETR4F")::dispose);
        QuotesTest.edt(window::dispose);
    }

    @Test
    public void bDividendsByDateAndByAssetWithChartAndExport() throws Exception {
        QuotesTest.menu("Proventos");
        DividendsFrame frame = StandIn.window(DividendsFrame.class);
        JTable byDate = (JTable) StandIn.get(frame, "provTable");
        // the latest ex date holds the events of PETR4 and PETR4F
        StandIn.waitFor(() -> byDate.getRowCount() == 2, 20000);
        assertEquals("PETR4", BookTradesTest.cell(byDate, 0, 0));
        assertEquals("PETR4F", BookTradesTest.cell(byDate, 1, 0));
        double now = Double.parseDouble(BookTradesTest.cell(byDate, 0, 1).replace(",", ""));
        double before = Double.parseDouble(BookTradesTest.cell(byDate, 0, 2).replace(",", ""));
        assertEquals(0.972, now / before, 0.001);
        assertEquals(-2.8, Double.parseDouble(BookTradesTest.cell(byDate, 0, 4)), 0.001);
        assertEquals("Provento", BookTradesTest.cell(byDate, 0, 5));

        JComboBox source = (JComboBox) StandIn.get(frame, "sourceCombo");
        JTable byAsset = (JTable) StandIn.get(frame, "adjTable");
        QuotesTest.edt(() -> source.setSelectedIndex(1));
        StandIn.waitFor(() -> byAsset.getRowCount() == 2, 20000);
        double first = Double.parseDouble(BookTradesTest.cell(byAsset, 0, 4));
        double second = Double.parseDouble(BookTradesTest.cell(byAsset, 1, 4));
        assertEquals(-2.8 - 1.5, first + second, 0.001);

        File file = new File("target/Proventos_ajustes.csv").getAbsoluteFile();
        file.delete();
        StandIn.click(StandIn.button(frame.getContentPane(), "Exportar"));
        QuotesTest.chooseFile(file);
        assertEquals("Proventos e Ajustes exportados com sucesso.", StandIn.takeMessage());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        assertEquals(3, lines.size());
        assertEquals("Data;Preço atual;Preço anterior;Valor;%;Tipo", lines.get(0));

        StandIn.click(StandIn.button(frame.getContentPane(), "Visualizar gráfico"));
        ChartFrame chart = chartOf("PETR4");
        assertEquals(0, chart.getChart().settings.period);
        QuotesTest.edt(chart::dispose);
        QuotesTest.edt(frame::dispose);
    }

    @Test
    public void cTradingHoursComeFromTheServer() throws Exception {
        Calendar today = UiUtils.getToday();
        assertEquals(9 * 60, MarginSchedule.getMinMargin("WINFUT", today));
        assertEquals(18 * 60 + 25, MarginSchedule.getMaxMargin("WINFUT", today));
        assertEquals(10 * 60, MarginSchedule.getMinMargin("PETR4", today));
    }
}
