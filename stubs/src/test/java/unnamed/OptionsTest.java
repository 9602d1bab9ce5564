package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The options window opened from the menu Cotações > Opções: the chain of PETR4 (the stand-in's calls
 * PETRG38 to PETRG50 and puts PETRS40 to PETRS48, PETRG48 and PETRG50 untraded today), its filters, the
 * settings dialog, the strategy simulator, chart and export.
 */
public class OptionsTest {

    private static final String[] CALLS = { "PETRG38", "PETRG40", "PETRG42", "PETRG44", "PETRG46", "PETRG47", "PETRG48", "PETRG50" };

    private static AppController controller;
    private static OptionsWindow window;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        StandIn.click(menuItem(SwingUtilities.getWindowAncestor(controller), "Opções"));
        window = StandIn.window(OptionsWindow.class);
        StandIn.waitFor(() -> shownCodes().size() == 13, 20000);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SwingUtilities.invokeAndWait(() -> window.dispose());
        StandIn.stop();
    }

    @Test
    public void chainOfTheUnderlyingPricedByTheModel() throws Exception {
        assertEquals("PETR4", window.getSelectedAsset().code);
        assertEquals("Total de opções: 13", window.countLabel.getText());
        StockQuote quote = HistoryCache.getInstrument("PETRG38");
        assertEquals(38f, quote.strikePrice, 0);
        assertTrue(quote.businessDaysToExpiry > 0);
        String[] row = row("PETRG38");
        assertEquals(String.format("%,.2f", 38f), row[1]);
        assertEquals("Call", row[23]);
        assertEquals("Americana", row[24]);
        assertEquals(String.valueOf(quote.businessDaysToExpiry), row[22]);
        // no SELIC quote: the rate is 0 and nothing is priced until one is typed
        StrategyBuilder.setRate(0);
        assertEquals(0, StrategyBuilder.getRate(), 0);
        StandIn.waitFor(() -> row("PETRG38")[3].equals(String.format("%,.4f", 0.0)), 5000);

        OptionsDialog dialog = openSettings();
        setText(dialog, "interestRateField", "10");
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !row("PETRG38")[3].equals(String.format("%,.4f", 0.0)), 10000);

        ArrayList bars = HistoryCache.getBars("PETR4", TimeFrame.Diario, 0);
        double spot = ((TradeRecord) bars.get(bars.size() - 1)).finalCapital;
        double volatility = StrategyBuilder.computeLastValue("PETR4") / 100.0;
        double price = OptionPricer.simulatePrice(0, true, spot, 38, 0.1, quote.businessDaysToExpiry / 252.0, volatility);
        row = row("PETRG38");
        assertEquals(String.format("%,.4f", price), row[3]);
        assertEquals(String.format("%,.2f", spot - 38), row[15]);             // intrinsic value
        assertEquals("ITM", row[17]);
    }

    @Test
    public void callPutAndMoneynessFilters() throws Exception {
        JComboBox type = (JComboBox) StandIn.get(window, "optionTypeCombo");
        JComboBox moneyness = (JComboBox) StandIn.get(window, "moneynessCombo");
        select(type, 2);
        StandIn.waitFor(() -> shownCodes().equals(java.util.Arrays.asList("PETRS40", "PETRS42", "PETRS44", "PETRS46", "PETRS48")), 5000);
        select(type, 1);
        StandIn.waitFor(() -> shownCodes().equals(java.util.Arrays.asList(CALLS)), 5000);
        // at the money within 2.5% of the underlying's price, else in or out of the money
        ArrayList bars = HistoryCache.getBars("PETR4", TimeFrame.Diario, 0);
        float spot = ((TradeRecord) bars.get(bars.size() - 1)).finalCapital;
        try {
            for (int status = 1; status <= 3; status++) {
                ArrayList expected = new ArrayList();
                for (String code : CALLS) {
                    float strike = Float.parseFloat(code.substring(5));
                    if (status == (Math.abs(spot - strike) < spot * 0.025 ? 2 : spot > strike ? 1 : 3))
                        expected.add(code);
                }
                select(moneyness, status);
                StandIn.waitFor(() -> shownCodes().equals(expected), 5000);
            }
        } finally {
            select(moneyness, 0);
            select(type, 0);
        }
        StandIn.waitFor(() -> shownCodes().size() == 13, 5000);
    }

    @Test
    public void settingsAreCheckedAndTheExerciseStyleFilters() throws Exception {
        OptionsDialog dialog = openSettings();
        setText(dialog, "periodsField", "1");
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("O número de períodos não pode ser menor ou igual a 1.", StandIn.takeMessage());
        setText(dialog, "periodsField", "22");
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) StandIn.get(dialog, "americanCheck")).setSelected(false));
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) StandIn.get(dialog, "europeanCheck")).setSelected(false));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("É necessário selecionar pelo menos uma forma de exercício.", StandIn.takeMessage());
        // only European options: the stand-in's are American
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) StandIn.get(dialog, "europeanCheck")).setSelected(true));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> shownCodes().size() == 0, 5000);
        assertEquals(1, StrategyBuilder.getLookback());

        OptionsDialog again = openSettings();
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) StandIn.get(again, "americanCheck")).setSelected(true));
        StandIn.click(StandIn.button(again.getContentPane(), "OK"));
        StandIn.waitFor(() -> shownCodes().size() == 13, 5000);
        assertEquals(3, StrategyBuilder.getLookback());

        // saved with the workspace, as the next login reads it back
        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        other.login("demo@selsatec.local", "demo123");
        StandIn.waitFor(() -> StrategyBuilder.getStringValue().equals(saved(other)), 5000);
        StrategyBuilder.setLookback(1);
        StrategyBuilder.load(saved(other));
        assertEquals(3, StrategyBuilder.getLookback());
    }

    private static String saved(QuoteServerClient client) {
        byte[] data = client.fetchRaw("config/demo@selsatec.local/Opcoes");
        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    @Test
    public void bullSpreadsAtTheTheoreticalPriceWithTheirPayoff() throws Exception {
        StrategyBuilder.setRate(10);
        select((JComboBox) StandIn.get(window, "modeCombo"), 1);
        // Quantidade: at least 1
        StandIn.click(StandIn.button(window.getContentPane(), "Quantidade"));
        QuantityDialog quantityDialog = StandIn.window(QuantityDialog.class);
        setText(quantityDialog, "quantityField", "0");
        StandIn.click(StandIn.button(quantityDialog.getContentPane(), "OK"));
        assertEquals("A quantidade não pode ser menor que 1.", StandIn.takeMessage());
        setText(quantityDialog, "quantityField", "200");
        StandIn.click(StandIn.button(quantityDialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> StrategyBuilder.getBarLimit() == 200, 5000);
        assertEquals(String.format("%,d", 200), ((JTextField) StandIn.get(window, "quantityField")).getText());

        select(window.priceSourceCombo, 2);                     // theoretical price
        select(window.strategyCombo, 0);                        // Trava de Alta
        StandIn.waitFor(() -> !window.pendingRefresh, 5000);
        new SimulationLoader(window).run();
        // long the lower strike, short the higher: each pair of the six calls traded today
        assertEquals(15, window.strategies.size());
        assertEquals(15, window.resultTable.getRowCount());
        for (int i = 0; i < window.strategies.size(); i++) {
            CurveSeries spread = (CurveSeries) window.strategies.get(i);
            CurvePoint longLeg = spread.getPoint(0), shortLeg = spread.getPoint(1);
            assertEquals(0, longLeg.index);
            assertEquals(1, shortLeg.index);
            assertTrue(longLeg.weight < shortLeg.weight);
            int quantity = StrategyBuilder.getBarLimit();
            assertEquals(quantity, longLeg.xValue, 0);
            float cost = quantity * (shortLeg.yValue - longLeg.yValue);
            assertEquals(cost, spread.xMax, 1e-3);
            assertEquals(cost + quantity * (shortLeg.weight - longLeg.weight), spread.yMax, 1e-3);   // maximum profit
            assertEquals(cost, spread.scale, 1e-3);                                              // maximum loss
        }

        showFirstStrategy();
        JTable legs = (JTable) StandIn.get(window, "legsTable");
        assertEquals(2, legs.getRowCount());
        assertEquals("Compra", legs.getValueAt(0, 0).toString().trim());
        assertEquals("Venda", legs.getValueAt(1, 0).toString().trim());

        // Compra Coberta: the stock bought at its price and a call above it sold
        select(window.optionSideCombo, 1);
        select(window.strategyCombo, 6);
        assertEquals(0, window.optionSideCombo.getSelectedIndex());   // calls, whatever was chosen
        StandIn.waitFor(() -> !window.pendingRefresh, 5000);
        new SimulationLoader(window).run();
        ArrayList bars = HistoryCache.getBars("PETR4", TimeFrame.Diario, 0);
        float spot = ((TradeRecord) bars.get(bars.size() - 1)).finalCapital;
        assertEquals(1, window.strategies.size());                   // PETRG47, the one traded call above
        for (int i = 0; i < window.strategies.size(); i++) {
            CurveSeries covered = (CurveSeries) window.strategies.get(i);
            CurvePoint stock = covered.getPoint(0), call = covered.getPoint(1);
            assertEquals("PETR4", stock.label);
            assertEquals(spot, stock.yValue, 0);
            assertTrue(call.weight > spot);
            assertEquals(spot - call.yValue, covered.xMin, 1e-3);                                  // break-even
            assertEquals(200 * (call.weight - spot + call.yValue), covered.yMax, 1e-2);            // maximum profit
        }
        select(window.strategyCombo, 0);
        select((JComboBox) StandIn.get(window, "modeCombo"), 0);
    }

    @Test
    public void everyStrategyAtTheLastTradePrice() throws Exception {
        select((JComboBox) StandIn.get(window, "modeCombo"), 1);
        select(window.priceSourceCombo, 0);                     // Último negócio, the default
        try {
            for (int kind = 0; kind < 8; kind++) {
                int mode = kind;
                select(window.strategyCombo, kind);
                StandIn.waitFor(() -> !window.pendingRefresh, 5000);
                new SimulationLoader(window).run();
                StandIn.waitFor(() -> !window.pendingRefresh && window.strategies != null && !window.strategies.isEmpty()
                        && ((CurveSeries) window.strategies.get(0)).seriesId == mode, 10000);
                for (Object strategy : window.strategies) {
                    CurveSeries series = (CurveSeries) strategy;
                    for (int leg = 0; leg < series.getPointCount(); leg++) {
                        // the options traded today ("Opções negociadas"), each at its last trade
                        StockQuote quote = HistoryCache.getInstrument(series.getPoint(leg).label);
                        assertEquals(quote.finalCapital, series.getPoint(leg).yValue, 0);
                        assertTrue(series.getPoint(leg).label, quote.count > 0);
                    }
                }
                showFirstStrategy();
            }
        } finally {
            select(window.strategyCombo, 0);
            select(window.optionSideCombo, 0);
            select((JComboBox) StandIn.get(window, "modeCombo"), 0);
        }
    }

    @Test
    public void tradedOnlyDropsTheOptionsNotTradedToday() throws Exception {
        OptionsDialog dialog = openSettings();
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) StandIn.get(dialog, "tradedOnlyCheck")).setSelected(true));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        try {
            StandIn.waitFor(() -> shownCodes().size() == 11 && !shownCodes().contains("PETRG48") && !shownCodes().contains("PETRG50"), 5000);
        } finally {
            OptionsDialog again = openSettings();
            SwingUtilities.invokeAndWait(() -> ((JCheckBox) StandIn.get(again, "tradedOnlyCheck")).setSelected(false));
            StandIn.click(StandIn.button(again.getContentPane(), "OK"));
        }
        StandIn.waitFor(() -> shownCodes().size() == 13, 5000);
    }

    @Test
    public void anotherUnderlyingIsPicked() throws Exception {
        Object label = StandIn.get(window, "assetLabel");
        for (String code : new String[] { "VALE3", "PETR4" }) {
            SwingUtilities.invokeLater(() -> window.mouseClicked(
                    new MouseEvent((java.awt.Component) label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            AssetDialog dialog = StandIn.window(AssetDialog.class);
            JTextField text = (JTextField) StandIn.get(dialog, "filterField");
            SwingUtilities.invokeAndWait(() -> {
                text.setText(code);
                dialog.keyReleased(null);
            });
            StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
            StandIn.waitFor(() -> code.equals(window.getSelectedAsset().code), 5000);
            JTable underlying = (JTable) StandIn.get(window, "optionsTable");
            StandIn.waitFor(() -> onEventThread(() -> underlying.getRowCount() == 1
                    && underlying.getValueAt(0, 0).toString().trim().equals(code)), 10000);
        }
        // VALE3 has no options in the stand-in; PETR4's come back
        StandIn.waitFor(() -> shownCodes().size() == 13, 10000);
        assertEquals("Total de opções: 13", window.countLabel.getText());
    }

    @Test
    public void closedAndOpenedAgain() throws Exception {
        StandIn.click(StandIn.button(window.getContentPane(), "Fechar"));
        StandIn.waitFor(() -> !window.isShowing(), 5000);
        StandIn.click(menuItem(SwingUtilities.getWindowAncestor(controller), "Opções"));
        assertEquals(window, StandIn.window(OptionsWindow.class));     // the same window, shown again
        StandIn.waitFor(() -> shownCodes().size() == 13, 10000);
    }

    @Test
    public void chartOfTheSelectedOption() throws Exception {
        JTable chain = chain();
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < chain.getRowCount(); r++)
                if (chain.getValueAt(r, 0).toString().trim().equals("PETRG38"))
                    chain.setRowSelectionInterval(r, r);
        });
        StandIn.click(StandIn.button(window.getContentPane(), "Visualizar gráfico"));
        ChartFrame frame = StandIn.window(ChartFrame.class);
        assertEquals("PETRG38", ((SeriesConfig) StandIn.get(frame, "chartConfig")).name);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Test
    public void exportsTheChainToOpcoesCsv() throws Exception {
        File file = new File("target/Opcoes.csv").getAbsoluteFile();
        file.delete();
        JFileChooser chooser = export();
        assertEquals("Opcoes.csv", chooser.getSelectedFile().getName());
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertEquals("Cotações exportados com sucesso.", StandIn.takeMessage());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("Ativo;Strike;Preço;Teórico;"));
        assertEquals(14, text.split("\r?\n").length);
        assertTrue(text.contains("PETRG48;"));

        // the file exists: "Não" or closing the prompt cancels the export, "Sim" replaces the file
        for (String answer : new String[] { "Não", null, "Sim" }) {
            Files.write(file.toPath(), new byte[] { 'x' });
            JFileChooser again = export();
            SwingUtilities.invokeLater(() -> {
                again.setSelectedFile(file);
                again.approveSelection();
            });
            javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
            StandIn.waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && (pane[0] = StandIn.find(w, javax.swing.JOptionPane.class)) != null)
                        return true;
                return false;
            }, 10000);
            assertEquals("Este arquivo já existe, deseja substituir ?", pane[0].getMessage());
            Window prompt = SwingUtilities.getWindowAncestor(pane[0]);
            if (answer == null)
                SwingUtilities.invokeLater(() -> prompt.dispatchEvent(new java.awt.event.WindowEvent(prompt, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            else
                StandIn.click(StandIn.button(pane[0], answer));
            StandIn.waitFor(() -> !prompt.isShowing(), 5000);
            if ("Sim".equals(answer))
                assertEquals("Cotações exportados com sucesso.", StandIn.takeMessage());
            StandIn.waitFor(() -> !again.isShowing(), 5000);
            assertEquals("Sim".equals(answer) ? text.length() : 1, Files.readAllBytes(file.toPath()).length);
        }
    }

    private static JFileChooser export() throws Exception {
        StandIn.click(StandIn.button(window.getContentPane(), "Exportar"));
        javax.swing.JFileChooser chooser = StandIn.chooser();
        return chooser;
    }

    // ---------------------------------------------------------------------------------------------

    /** Picks the first strategy of the results: its payoff chart and summary take it and paint. */
    private static void showFirstStrategy() throws Exception {
        JTable results = window.resultTable;
        // read in the click's own event; a reload off the event thread may still replace the
        // results meanwhile, and the click is then made again
        Object[] shown = new Object[4];
        for (int tries = 0; tries == 0 || shown[3] != window.strategies && tries < 5; tries++)
            SwingUtilities.invokeAndWait(() -> {
            shown[3] = window.strategies;
            results.setRowSelectionInterval(0, 0);
            window.mouseClicked(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            shown[0] = window.strategies.get(results.convertRowIndexToModel(0));
            shown[1] = window.payoffChart.result;
            try {
                shown[2] = StandIn.get(window.resultChart, "data");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (shown[3] != window.strategies) shown[3] = null;
        });
        assertEquals(shown[0], shown[1]);
        assertEquals(shown[0], shown[2]);
        SwingUtilities.invokeAndWait(() -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(600, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
            window.resultChart.setSize(600, 300);
            window.resultChart.paint(image.getGraphics());
            window.payoffChart.setSize(300, 150);
            window.payoffChart.paint(image.getGraphics());
        });
    }

    private static OptionsDialog openSettings() throws Exception {
        StandIn.click(StandIn.button(window.getContentPane(), "Configurar"));
        OptionsDialog dialog = StandIn.window(OptionsDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    private static JTable chain() {
        return (JTable) StandIn.get(window, "chainTable");
    }

    private static ArrayList shownCodes() {
        return onEventThread(() -> {
            JTable chain = chain();
            ArrayList codes = new ArrayList();
            for (int r = 0; r < chain.getRowCount(); r++)
                codes.add(chain.getModel().getValueAt(r, 0).toString().trim());
            java.util.Collections.sort(codes);
            return codes;
        });
    }

    /** The chain row of the code, its cells trimmed (read on the event thread, which rebuilds the chain). */
    private static String[] row(String code) {
        return onEventThread(() -> {
            JTable chain = chain();
            for (int r = 0; r < chain.getRowCount(); r++)
                if (chain.getValueAt(r, 0).toString().trim().equals(code)) {
                    String[] cells = new String[chain.getColumnCount()];
                    for (int c = 0; c < cells.length; c++)
                        cells[c] = chain.getValueAt(r, c).toString().trim();
                    return cells;
                }
            throw new AssertionError(code + " not in the chain");
        });
    }

    private static <T> T onEventThread(java.util.function.Supplier<T> read) {
        Object[] value = new Object[1];
        RuntimeException[] failure = new RuntimeException[1];
        AssertionError[] assertion = new AssertionError[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    value[0] = read.get();
                } catch (RuntimeException e) {
                    failure[0] = e;
                } catch (AssertionError e) {
                    assertion[0] = e;
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null)
            throw failure[0];
        if (assertion[0] != null)
            throw assertion[0];
        return (T) value[0];
    }

    private static void select(JComboBox combo, int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(index));
    }

    private static void setText(Object owner, String name, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(owner, name)).setText(text));
    }

    static AbstractButton menuItem(Window window, String text) {
        JMenuBar bar = ((RootPaneContainer) window).getRootPane().getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                    return menu.getItem(i);
        }
        throw new AssertionError(text + " not in the menus");
    }
}
