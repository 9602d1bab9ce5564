package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Backtests: BacktestFrame ("Operações → Backtests") with its configurations, BacktestDialog,
 * ExamplesDialog, a run over the stand-in's daily history (ExecutionThread, StrategyRunner), one
 * asset's result (BacktestWindow), its chart, the portfolio of the result, sharing and export.
 */
public class BacktestsTest {

    static final String EXAMPLE = "Exemplo: Cruzamento de médias 9 e 21";

    static AppController controller;
    static BacktestFrame frame;

    @BeforeClass
    public static void logIn() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Backtests")));
        frame = StandIn.window(BacktestFrame.class);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    /** Every test starts with the example "Cruzamento de médias 9 e 21" alone, imported as the user does. */
    @Before
    public void theExampleAlone() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            IndicatorRegistry.clear();
            frame.mainTabs.setSelectedIndex(0);
        });
        StandIn.click(StandIn.button(frame.getContentPane(), "Exemplos"));
        ExamplesDialog examples = StandIn.window(ExamplesDialog.class);
        JList list = StandIn.find(examples.getContentPane(), JList.class);
        assertEquals(2, list.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("Cruzamento de médias 9 e 21", false));
        StandIn.click(StandIn.button(examples.getContentPane(), "Importar"));
        StandIn.waitFor(() -> !examples.isShowing() && configTable().getRowCount() == 1, 10000);
        assertNotNull(DataStore.findCategory(IndicatorRegistry.get(EXAMPLE).entrySetup));
    }

    static JTable configTable() {
        try {
            Field f = BacktestFrame.class.getDeclaredField("configTable");
            f.setAccessible(true);
            return (JTable) f.get(frame);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void select(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = configTable();
            for (int r = 0; r < table.getRowCount(); r++)
                if (table.getValueAt(r, 0).toString().trim().equals(name))
                    table.setRowSelectionInterval(r, r);
        });
    }

    static void run(String name) throws Exception {
        select(name);
        StandIn.click(StandIn.button(frame.getContentPane(), "Executar"));
        StandIn.waitFor(() -> frame.busy, 10000);
        StandIn.waitFor(() -> !frame.busy, 60000);
    }

    static String cell(JTable table, int row, int column) {
        return table.getValueAt(row, column).toString().trim();
    }

    /** The row of the summary table with this description. */
    static String summary(String description) {
        for (int r = 0; r < frame.summaryTable.getRowCount(); r++)
            if (cell(frame.summaryTable, r, 0).equals(description))
                return cell(frame.summaryTable, r, 1);
        return null;
    }

    /**
     * The rule: long while the 9-day simple average of the close is above the 21-day one, at the
     * close of the crossing bars, 100,000 per trade (at most the balance) in lots of 100. The bars:
     * PETR4's sessions of stubs/data/daily.csv from the one after the down-cross of 2023-08-23.
     * Worked out by hand from the file (closes; bar numbers of the file, first = 0):
     * up 60 52.36 -> down 76 50.62, 1900 (99,484 / 100,000), -3,306, 17 bars, balance 96,694;
     * up 103 43.04 -> 116 40.59, 2200 (96,694 / 43.04 = 2246), -5,390, 14 bars, 91,304;
     * up 143 38.67 -> 172 45.10, 2300, +14,789, 30 bars, 106,093;
     * up 185 44.80 -> 193 43.04, 2200, -3,872, 9 bars, 102,221;
     * up 200 46.78 -> 223 46.52, 2100, -546, 24 bars, 101,675;
     * up 244 46.68 -> 256 44.66, 2100, -4,242, 13 bars, 97,433; up 265 47.44 still open
     * (2000, at today's last price 46.77: -1,340, bars 265..269 = 5).
     * Drawdown: 100,000 -> 91,304 = 8,696 (8.70 %); payoff 14,789 / (17,356 / 5) = 4.26; profit
     * factor 14,789 / 17,356 = 0.85; expectation -2,567 / 6 = -427.83.
     */
    @Test
    public void runsAKnownRuleOverKnownBarsAndExportsIt() throws Exception {
        Profile profile = IndicatorRegistry.get(EXAMPLE);
        ArrayList bars = HistoryCache.getBars("PETR4", TimeFrame.Diario, 0);
        assertNotNull(bars);
        TradeRecord downCross = (TradeRecord) bars.get(57);
        assertEquals(52.23f, downCross.finalCapital, 0.001f);
        profile.startDate = ((TradeRecord) bars.get(58)).date;
        profile.extras = new ArrayList<>(Arrays.asList("PETR4"));

        run(EXAMPLE);
        JTable trades = frame.tradesTable;
        assertEquals(6, trades.getRowCount());
        String[][] expected = {
                { "0006", "PETR4", "46.68", "44.66", "2,100", "-4,242.00", "-4.33", "13", "8,696.00", "8.70", "97,433.00" },
                { "0005", "PETR4", "46.78", "46.52", "2,100", "-546.00", "-0.56", "24", "8,696.00", "8.70", "101,675.00" },
                { "0004", "PETR4", "44.80", "43.04", "2,200", "-3,872.00", "-3.93", "9", "8,696.00", "8.70", "102,221.00" },
                { "0003", "PETR4", "38.67", "45.10", "2,300", "14,789.00", "16.63", "30", "8,696.00", "8.70", "106,093.00" },
                { "0002", "PETR4", "43.04", "40.59", "2,200", "-5,390.00", "-5.69", "14", "8,696.00", "8.70", "91,304.00" },
                { "0001", "PETR4", "52.36", "50.62", "1,900", "-3,306.00", "-3.32", "17", "3,306.00", "3.31", "96,694.00" } };
        int[] columns = { 0, 3, 4, 5, 6, 7, 8, 14, 15, 16, 17 };
        for (int r = 0; r < expected.length; r++) {
            for (int c = 0; c < columns.length; c++)
                assertEquals("row " + r + " column " + columns[c], expected[r][c], cell(trades, r, columns[c]));
            assertEquals("Comprada", cell(trades, r, 11));
            assertEquals("Setup", cell(trades, r, 12));
        }
        assertEquals("6", summary("Total de trades executados"));
        assertEquals("1", summary("Total de trades com lucro (positivos)"));
        assertEquals("97,433.00", summary("Capital final (saldo)"));
        assertEquals("-2,567.00", summary("Resultado"));
        assertEquals("8,696.00", summary("Max Drawdown"));
        assertEquals("8.70", summary("Max Drawdown (%)"));
        assertEquals("30", summary("Trade mais longo (nº candles/barras)"));
        assertEquals("9", summary("Trade mais curto (nº candles/barras)"));
        assertEquals("16.67", summary("Taxa de acerto (%)"));
        assertEquals("4.26", summary("Payoff"));
        assertEquals("0.85", summary("Profit factor"));
        assertEquals("-427.83", summary("Expectativa matemática"));
        assertEquals("3", summary("Maior sequência de trades com prejuízo"));
        assertEquals(1, frame.walletTable.getRowCount());
        assertEquals("47.44", cell(frame.walletTable, 0, 4));
        assertEquals("2,000", cell(frame.walletTable, 0, 6));
        assertEquals("5", cell(frame.walletTable, 0, 13));
        // one asset: no per-asset tabs; the equity chart (Gráfico) paints the result
        assertEquals(4, frame.resultTabs.getTabCount());
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(600, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            frame.resultTabs.setSelectedIndex(2);
            frame.chartView.setSize(600, 300);
            frame.chartView.paint(image.getGraphics());
            frame.resultTabs.setSelectedIndex(0);
        });
        assertTrue(IndicatorRegistry.get(EXAMPLE).tag.length() > 0);

        // export: the trades tab to Backtest.csv
        File file = new File("target/Backtest.csv").getAbsoluteFile();
        file.delete();
        StandIn.click(StandIn.button(frame.getContentPane(), "Exportar"));
        JFileChooser chooser = StandIn.chooser();
        assertEquals("Backtest.csv", chooser.getSelectedFile().getName());
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertEquals("Resultado do backtest exportado com sucesso.", StandIn.takeMessage());
        List<String> lines = Files.readAllLines(file.toPath(), Charset.forName("ISO-8859-1"));
        assertEquals(7, lines.size());
        assertTrue(lines.get(0).startsWith("Nº;Data de entrada;Data de saída;Ativo"));
        assertTrue(lines.get(6), lines.get(6).contains("52.36") && lines.get(6).contains("-3,306.00"));
    }

    /** Over the four assets: per-asset tabs, one asset's window with its chart, the result saved as a portfolio. */
    @Test
    public void oneAssetsResultItsChartAndThePortfolioOfTheResult() throws Exception {
        run(EXAMPLE);
        assertEquals(6, frame.resultTabs.getTabCount());
        assertEquals(4, frame.detailsTable.getRowCount());
        int total = 0;
        for (int r = 0; r < frame.assetsTable.getRowCount(); r++)
            total += Integer.parseInt(cell(frame.assetsTable, r, 1));
        assertEquals(frame.tradesTable.getRowCount(), total);

        SwingUtilities.invokeAndWait(() -> frame.resultTabs.setSelectedIndex(5));
        StandIn.click(StandIn.button(frame.getContentPane(), "Detalhes"));
        assertEquals("É necessário selecionar um ativo.", StandIn.takeMessage());
        int[] row = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < frame.detailsTable.getRowCount(); r++)
                if (cell(frame.detailsTable, r, 0).equals("PETR4"))
                    frame.detailsTable.setRowSelectionInterval(row[0] = r, r);
        });
        String petrTrades = cell(frame.detailsTable, row[0], 1);
        StandIn.click(StandIn.button(frame.getContentPane(), "Detalhes"));
        BacktestWindow window = StandIn.window(BacktestWindow.class);
        // the table fills row by row
        StandIn.waitFor(() -> window.tradesTable.getRowCount() >= Integer.parseInt(petrTrades), 5000);
        // read on the event thread: a resize before the window's first activation fills the table again
        List<String[]> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < window.tradesTable.getRowCount(); r++)
                rows.add(new String[] { cell(window.tradesTable, r, 1), cell(window.tradesTable, r, 2), cell(window.tradesTable, r, 3) });
        });
        assertEquals(Integer.parseInt(petrTrades), rows.size());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd/MM/yyyy");
        for (String[] trade : rows) {
            assertEquals("PETR4", trade[2]);
            // "Data de entrada" holds the entry, "Data de saída" the later exit
            assertFalse(day.parse(trade[0]).after(day.parse(trade[1])));
        }
        StandIn.click(StandIn.button(window.getContentPane(), "Gráfico"));
        ChartFrame chart = StandIn.window(ChartFrame.class);
        // the chart of PETR4 carries the asset's trades
        StandIn.waitFor(() -> chart.chart != null && chart.chart.chart != null && chart.chart.chart.backtestResult != null, 10000);
        assertEquals(Integer.parseInt(petrTrades), chart.chart.chart.backtestResult.getTrades().size());
        // its price pane draws each trade's line (on for a backtest's chart) from the entry bar at
        // the entry price: at the line's height half a bar after the newest trade's entry bar, the
        // gap after the bar is covered, the gap before it is not
        ChartCanvas canvas = chart.chart.chart;
        StandIn.waitFor(() -> canvas.asset != null && canvas.asset.getValues() != null
                && canvas.asset.getValues().size() == HistoryCache.getBars("PETR4", TimeFrame.Diario, 0).size()
                && !(boolean) StandIn.get(canvas, "dragging"), 20000);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(canvas.getWidth(), canvas.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
        ArrayList items = canvas.asset.getValues();
        ArrayList trades = canvas.backtestResult.getTrades();
        Trade2 trade = (Trade2) trades.get(trades.size() - 1);
        java.lang.reflect.Method xForIndex = ChartCanvas.class.getDeclaredMethod("xForIndex", int.class);
        xForIndex.setAccessible(true);
        int entryX = (int) xForIndex.invoke(canvas, trade.findEntryBarIndex(items, false));
        int exitX = (int) xForIndex.invoke(canvas, trade.findExitBarIndex(items, false));
        Chart price = (Chart) canvas.charts.get(0);
        int half = (int) StandIn.get(canvas, "barSpacing") / 2;
        int entryY = price.valueToCoord(trade.getEntryPrice());
        int y = entryY + (price.valueToCoord(trade.getExitPrice()) - entryY) * half / (exitX - entryX);
        assertNotEquals(image.getRGB(entryX - half, y), image.getRGB(entryX + half, y));
        SwingUtilities.invokeAndWait(() -> {
            chart.dispose();
            window.dispose();
        });

        // export of "Backtest individual": the table, then each asset's trades in Backtest_<asset>.csv
        File dir = new File("target/individual").getAbsoluteFile();
        dir.mkdirs();
        for (File f : dir.listFiles())
            f.delete();
        StandIn.click(StandIn.button(frame.getContentPane(), "Exportar"));
        JFileChooser chooser = StandIn.chooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(dir, "Backtest.csv"));
            chooser.approveSelection();
        });
        assertEquals("Resultado do backtest exportado com sucesso.", StandIn.takeMessage());
        assertEquals(5, dir.listFiles().length);
        List<String> petr = Files.readAllLines(new File(dir, "Backtest_PETR4.csv").toPath(), Charset.forName("ISO-8859-1"));
        assertEquals(Integer.parseInt(petrTrades) + 1, petr.size());
        assertEquals(5, Files.readAllLines(new File(dir, "Backtest.csv").toPath(), Charset.forName("ISO-8859-1")).size());

        // the first two assets of the per-asset table, saved as a portfolio
        SwingUtilities.invokeAndWait(() -> frame.resultTabs.setSelectedIndex(4));
        StandIn.click(StandIn.button(frame.getContentPane(), "Portfólio"));
        PortfolioSaveDialog save = StandIn.window(PortfolioSaveDialog.class);
        JTextField name = (JTextField) StandIn.get(save, "nameField");
        JTextField quantity = (JTextField) StandIn.get(save, "quantityField");
        SwingUtilities.invokeAndWait(() -> {
            name.setText("Resultado");
            quantity.setText("2");
        });
        List<String> firstTwo = new ArrayList<>(Arrays.asList(cell(frame.assetsTable, 0, 0), cell(frame.assetsTable, 1, 0)));
        java.util.Collections.sort(firstTwo);
        StandIn.click(StandIn.button(save.getContentPane(), "OK"));
        assertEquals("Portfólio salvo com sucesso.", StandIn.takeMessage());
        assertEquals(firstTwo, AssetCatalog.getGroup("Resultado"));
    }

    /** A test that failed leaves no dialog open for the next. */
    @org.junit.After
    public void closeDialogs() throws Exception {
        StandIn.closeDialogs();
    }

    /** Copy, edit (rename), remove: the dialog keeps every field, and the list is saved with the workspace. */
    @Test
    public void managesConfigurationsKeptWithTheWorkspace() throws Exception {
        Profile example = IndicatorRegistry.get(EXAMPLE);
        select(EXAMPLE);
        StandIn.click(StandIn.button(frame.getContentPane(), "Copiar"));
        BacktestDialog dialog = StandIn.window(BacktestDialog.class);
        JTextField name = (JTextField) StandIn.get(dialog, "nameField");
        assertEquals("", name.getText());
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("É necessário especificar o nome.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> name.setText("Cópia"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> configTable().getRowCount() == 2, 5000);
        Profile copy = IndicatorRegistry.get("Cópia");
        assertNotNull(copy);
        // every field comes through the dialog; the off options (max bars, stop factors) are cleared
        Profile expected = example.copy();
        expected.label = "Cópia";
        expected.tag = "";
        expected.maxCandles = 0;
        expected.scaleA = expected.scaleB = 0;
        assertEquals(expected.toString(), copy.toString());

        // a new one may not take an existing name
        StandIn.click(StandIn.button(frame.getContentPane(), "Inserir"));
        BacktestDialog insert = StandIn.window(BacktestDialog.class);
        JTextField insertName = (JTextField) StandIn.get(insert, "nameField");
        SwingUtilities.invokeAndWait(() -> insertName.setText(EXAMPLE));
        StandIn.click(StandIn.button(insert.getContentPane(), "OK"));
        assertEquals("Já existe um backtest com este nome.", StandIn.takeMessage());
        StandIn.click(StandIn.button(insert.getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !insert.isShowing(), 5000);
        assertEquals(2, IndicatorRegistry.size());

        // kept with the saved workspace (SAVECONFIG "Backtests")
        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        other.login("demo@selsatec.local", "demo123");
        StandIn.waitFor(() -> IndicatorRegistry.getStringValue().equals(saved(other)), 5000);
        // read back as at the next login (restoreConfig)
        String text = saved(other);
        IndicatorRegistry.clear();
        IndicatorRegistry.parse(text);
        assertEquals(2, IndicatorRegistry.size());
        assertEquals(copy.toString(), IndicatorRegistry.get("Cópia").toString());
        assertEquals(example.toString(), IndicatorRegistry.get(EXAMPLE).toString());
        SwingUtilities.invokeAndWait(frame::reloadTables);

        // edit: a rename replaces the old entry
        select("Cópia");
        StandIn.click(StandIn.button(frame.getContentPane(), "Alterar"));
        BacktestDialog edit = StandIn.window(BacktestDialog.class);
        JTextField editName = (JTextField) StandIn.get(edit, "nameField");
        assertEquals("Cópia", editName.getText());
        SwingUtilities.invokeAndWait(() -> editName.setText("Renomeado"));
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        StandIn.waitFor(() -> IndicatorRegistry.get("Renomeado") != null, 5000);
        assertNull(IndicatorRegistry.get("Cópia"));
        assertEquals(2, IndicatorRegistry.size());

        // remove the selected one, then "Tudo"
        select("Renomeado");
        StandIn.click(StandIn.button(frame.getContentPane(), "Remover"));
        StandIn.answer("Sim");
        StandIn.waitFor(() -> IndicatorRegistry.size() == 1 && configTable().getRowCount() == 1, 5000);
        assertNotNull(IndicatorRegistry.get(EXAMPLE));
        select(EXAMPLE);
        StandIn.click(StandIn.button(frame.getContentPane(), "Remover"));
        StandIn.answer("Tudo");
        StandIn.waitFor(() -> IndicatorRegistry.size() == 0 && configTable().getRowCount() == 0, 5000);
        StandIn.waitFor(() -> "".equals(saved(other)) || saved(other) == null, 5000);

        // nothing selected
        StandIn.click(StandIn.button(frame.getContentPane(), "Executar"));
        assertEquals("É necessário selecionar uma configuração de backtest.", StandIn.takeMessage());
    }

    static String saved(QuoteServerClient client) {
        byte[] data = client.fetchRaw("config/demo@selsatec.local/Backtests");
        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    /** Sharing goes to the stand-in (SHR): an unknown login is refused, a known one gets it. */
    @Test
    public void sharesABacktestWithAnotherUser() throws Exception {
        select(EXAMPLE);
        StandIn.share(frame.getContentPane(), "ninguem@selsatec.local");
        assertEquals("Usuário (login) não localizado.", StandIn.takeMessage());
        StandIn.share(frame.getContentPane(), "teste@selsatec.local");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
    }

    /**
     * A new backtest through BacktestDialog: its checks, the setups, the portfolio picker, the
     * ranking (ClassificationDialog) and the tick period prompt, all kept in the saved Profile.
     */
    @Test
    public void definesANewBacktestWithItsPickers() throws Exception {
        Profile example = IndicatorRegistry.get(EXAMPLE);
        StandIn.click(StandIn.button(frame.getContentPane(), "Inserir"));
        BacktestDialog dialog = StandIn.window(BacktestDialog.class);
        JTextField name = (JTextField) StandIn.get(dialog, "nameField");
        JTextField start = (JTextField) StandIn.get(dialog, "startDateField");
        JTextField end = (JTextField) StandIn.get(dialog, "endDateField");
        SwingUtilities.invokeAndWait(() -> {
            name.setText("Definido");
            start.setText("10/02/2024");
            end.setText("01/02/2024");
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("Data inicial não pode ser maior que a data final.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> end.setText("10/06/2024"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("É necessário selecionar o setup de entrada.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) StandIn.get(dialog, "entrySetupBox")).setSelectedItem(example.entrySetup);
            ((JComboBox) StandIn.get(dialog, "exitSetupBox")).setSelectedItem(example.entrySetup);
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("O setup de entrada deve ser diferente do setup de saída.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> ((JComboBox) StandIn.get(dialog, "exitSetupBox")).setSelectedItem(example.exitSetup));

        // the assets of the portfolio IBOV
        StandIn.click(StandIn.button(dialog.getContentPane(), "Portfólio"));
        PortfolioDialog portfolio = StandIn.window(PortfolioDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JComboBox combo = StandIn.find(portfolio.getContentPane(), JComboBox.class);
            for (int i = 0; i < combo.getItemCount(); i++)
                if (combo.getItemAt(i) instanceof Asset && ((Asset) combo.getItemAt(i)).code.equals("IBOV"))
                    combo.setSelectedIndex(i);
        });
        StandIn.click(StandIn.button(portfolio.getContentPane(), "OK"));
        StandIn.waitFor(() -> ((JComboBox) StandIn.get(dialog, "assetBox")).getItemCount() == 4, 5000);

        // ranking: historical volatility (22), lowest first
        StandIn.click(StandIn.button(dialog.getContentPane(), "Classificação"));
        ClassificationDialog ranking = StandIn.window(ClassificationDialog.class);
        List<JComboBox> combos = new ArrayList<>();
        collect(ranking.getContentPane(), combos);
        SwingUtilities.invokeAndWait(() -> combos.get(0).setSelectedIndex(2));
        StandIn.click(StandIn.button(ranking.getContentPane(), "OK"));
        assertEquals("É necessário selecionar a ordem.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> {
            combos.get(0).setSelectedIndex(3);
            combos.get(1).setSelectedIndex(1);
        });
        StandIn.click(StandIn.button(ranking.getContentPane(), "OK"));
        StandIn.waitFor(() -> !ranking.isShowing(), 5000);

        // period: 50 ticks, asked by the prompt
        SwingUtilities.invokeLater(() -> dialog.timeframeBox.setSelectedIndex(20));
        TradeCountDialog ticks = StandIn.window(TradeCountDialog.class);
        SwingUtilities.invokeAndWait(() -> StandIn.find(ticks.getContentPane(), JTextField.class).setText("50"));
        StandIn.click(StandIn.button(ticks.getContentPane(), "OK"));
        StandIn.waitFor(() -> dialog.timeframeBox.getItemCount() == 22 && dialog.timeframeBox.getSelectedIndex() == 21, 5000);
        assertEquals("50 ticks", dialog.timeframeBox.getSelectedItem());

        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> IndicatorRegistry.get("Definido") != null, 5000);
        Profile saved = IndicatorRegistry.get("Definido");
        assertEquals(Arrays.asList("BBDC4", "ITUB4", "PETR4", "VALE3"), saved.extras);
        assertEquals(example.entrySetup, saved.entrySetup);
        assertEquals(example.exitSetup, saved.exitSetup);
        assertEquals(3, saved.weightA);
        assertEquals(1, saved.weightC);
        assertEquals(20, saved.periodIndex);
        assertEquals(50, saved.periodCount);
        assertEquals(10, saved.startDate.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(java.util.Calendar.JUNE, saved.endDate.get(java.util.Calendar.MONTH));

        // opened again, the dialog shows what was saved
        select("Definido");
        StandIn.click(StandIn.button(frame.getContentPane(), "Alterar"));
        BacktestDialog edit = StandIn.window(BacktestDialog.class);
        assertEquals("50 ticks", edit.timeframeBox.getSelectedItem());
        assertEquals(4, ((JComboBox) StandIn.get(edit, "assetBox")).getItemCount());
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        StandIn.waitFor(() -> !edit.isShowing(), 5000);
        assertEquals(saved.toString(), IndicatorRegistry.get("Definido").toString());
    }

    /** A stop gain alone, with the stop loss left at "Nenhum", is saved. */
    @Test
    public void savesAStopGainWithoutAStopLoss() throws Exception {
        select(EXAMPLE);
        StandIn.click(StandIn.button(frame.getContentPane(), "Copiar"));
        BacktestDialog dialog = StandIn.window(BacktestDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) StandIn.get(dialog, "nameField")).setText("Só gain");
            ((JComboBox) StandIn.get(dialog, "stopLossTypeBox")).setSelectedIndex(0);
            ((JComboBox) StandIn.get(dialog, "stopGainTypeBox")).setSelectedIndex(1);
            ((JTextField) StandIn.get(dialog, "stopGainField")).setText("5");
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> IndicatorRegistry.get("Só gain") != null, 5000);
        Profile saved = IndicatorRegistry.get("Só gain");
        assertEquals(0, saved.stopLossType);
        assertEquals(1, saved.stopGainType);
        assertEquals(5f, saved.highRate, 0f);
    }

    /**
     * The same rule and bars with a stop loss of 3 % (Percentual): the first trade, long at 52.36
     * (bar 60), has its stop at 52.36 - 3 % = 50.7892; the first later low at or under it is bar
     * 74's 50.62 (opened at 53.16, above the stop), so it ends there, at the price step of 0.01:
     * 50.79; (50.79 - 52.36) x 1900 = -2,983.00, bars 60..74 = 15.
     */
    @Test
    public void aStopLossEndsATradeAtItsLevel() throws Exception {
        Profile profile = IndicatorRegistry.get(EXAMPLE);
        profile.startDate = ((TradeRecord) HistoryCache.getBars("PETR4", TimeFrame.Diario, 0).get(58)).date;
        profile.extras = new ArrayList<>(Arrays.asList("PETR4"));
        profile.stopLossType = 1;
        profile.lowRate = 3;
        run(EXAMPLE);
        JTable trades = frame.tradesTable;
        int first = trades.getRowCount() - 1;
        assertEquals("0001", cell(trades, first, 0));
        assertEquals("52.36", cell(trades, first, 4));
        assertEquals("50.79", cell(trades, first, 5));
        assertEquals("-2,983.00", cell(trades, first, 7));
        assertEquals("Stop Loss", cell(trades, first, 12));
        assertEquals("15", cell(trades, first, 14));
    }

    /**
     * The same rule and bars sold short ("Vendida"): the trades of the long run, with the gain
     * reversed. First: 1900 sold at 52.36, bought back at 50.62: +3,306.00 (balance 103,306);
     * second: 100,000 / 43.04 = 2323 -> 2300 at 43.04, back at 40.59: +5,635.00.
     */
    @Test
    public void sellsShortWithTheSameRule() throws Exception {
        Profile profile = IndicatorRegistry.get(EXAMPLE);
        profile.startDate = ((TradeRecord) HistoryCache.getBars("PETR4", TimeFrame.Diario, 0).get(58)).date;
        profile.extras = new ArrayList<>(Arrays.asList("PETR4"));
        profile.kind = 1;
        run(EXAMPLE);
        JTable trades = frame.tradesTable;
        assertEquals(6, trades.getRowCount());
        int first = trades.getRowCount() - 1;
        assertEquals("Vendida", cell(trades, first, 11));
        assertEquals("52.36", cell(trades, first, 4));
        assertEquals("50.62", cell(trades, first, 5));
        assertEquals("1,900", cell(trades, first, 6));
        assertEquals("3,306.00", cell(trades, first, 7));
        assertEquals("103,306.00", cell(trades, first, 17));
        assertEquals("2,300", cell(trades, first - 1, 6));
        assertEquals("5,635.00", cell(trades, first - 1, 7));
    }

    /**
     * On bars of 5 ticks ("Ticks", 5) of PETR4, long while the 9-bar average is under the 21-bar one
     * (the example's setups swapped: it holds on most of the session's bars): the position is
     * held at the close of a bar of 5 of the stand-in's trades (stubs/data/trades.csv, in time
     * order), and counts the bars from there to the last.
     */
    @Test
    public void runsOnBarsOfTicks() throws Exception {
        Profile profile = IndicatorRegistry.get(EXAMPLE);
        profile.extras = new ArrayList<>(Arrays.asList("PETR4"));
        profile.periodIndex = 20;
        profile.periodCount = 5;
        String entry = profile.entrySetup;
        profile.entrySetup = profile.exitSetup;
        profile.exitSetup = entry;
        run(EXAMPLE);
        assertEquals(1, frame.walletTable.getRowCount());
        List<String[]> ticks = new ArrayList<>();
        for (String line : Files.readAllLines(new File("data/trades.csv").toPath()))
            if (line.startsWith("PETR4,"))
                ticks.add(line.split(","));
        ticks.sort((a, b) -> a[1].compareTo(b[1]));
        List<String[]> closes = new ArrayList<>();
        for (int i = 0; i < ticks.size(); i += 5)
            closes.add(ticks.get(Math.min(ticks.size(), i + 5) - 1));
        int at = -1;
        for (int i = 0; i < closes.size(); i++)
            if (cell(frame.walletTable, 0, 1).endsWith(" " + closes.get(i)[1]))
                at = i;
        assertTrue(cell(frame.walletTable, 0, 1), at >= 0);
        assertEquals(String.format("%.2f", Double.parseDouble(closes.get(at)[2])), cell(frame.walletTable, 0, 4));
        assertEquals(String.format("%.2f", Double.parseDouble(ticks.get(ticks.size() - 1)[2])), cell(frame.walletTable, 0, 5));
        assertEquals(String.valueOf(closes.size() - at), cell(frame.walletTable, 0, 13));
    }

    /** The entry price by an indicator ("Indicador" → IndicatorSelectionDialog): kept and shown again. */
    @Test
    public void keepsAnEntryPriceByIndicator() throws Exception {
        select(EXAMPLE);
        StandIn.click(StandIn.button(frame.getContentPane(), "Copiar"));
        BacktestDialog dialog = StandIn.window(BacktestDialog.class);
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(dialog, "nameField")).setText("Preço"));
        SwingUtilities.invokeLater(() -> dialog.entryPriceBox.setSelectedIndex(11));
        IndicatorSelectionDialog picker = StandIn.window(IndicatorSelectionDialog.class);
        String chosen = String.valueOf(StandIn.find(picker.getContentPane(), JComboBox.class).getSelectedItem());
        StandIn.click(StandIn.button(picker.getContentPane(), "OK"));
        StandIn.waitFor(() -> dialog.entryPriceBox.getItemCount() == 13 && dialog.entryPriceBox.getSelectedIndex() == 12, 5000);
        String name = String.valueOf(dialog.entryPriceBox.getSelectedItem());
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> IndicatorRegistry.get("Preço") != null, 5000);
        Profile saved = IndicatorRegistry.get("Preço");
        assertEquals(11, saved.entryPriceType);
        assertNotNull(chosen, saved.primaryRule);
        assertEquals(name, saved.primaryRule.getDisplayName());

        // read back from the saved text, as at the next login
        Profile parsed = new Profile(saved.toString());
        assertEquals(saved.primaryRule.toString(), parsed.primaryRule.toString());
        select("Preço");
        StandIn.click(StandIn.button(frame.getContentPane(), "Alterar"));
        BacktestDialog edit = StandIn.window(BacktestDialog.class);
        assertEquals(12, edit.entryPriceBox.getSelectedIndex());
        assertEquals(name, edit.entryPriceBox.getSelectedItem());
    }

    static void collect(java.awt.Container container, List<JComboBox> combos) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JComboBox)
                combos.add((JComboBox) c);
            else if (c instanceof java.awt.Container)
                collect((java.awt.Container) c, combos);
        }
    }
}
