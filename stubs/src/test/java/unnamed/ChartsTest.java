package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chart jobs: a chart window opened from the main window ("Gráficos / Novo Gráfico") against
 * the stand-in; its periods (keys, combo, custom minutes, ticks), chart types, zoom and scroll,
 * cursor modes, quote history with its CSV export and the PNG export.
 */
public class ChartsTest {

    static AppController controller;
    static ChartFrame frame;

    @BeforeClass
    public static void openChart() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        StandIn.click(IndicatorsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Novo Gráfico"));
        frame = StandIn.window(ChartFrame.class);
        StandIn.waitFor(() -> bars() != null && bars().size() > 50, 30000);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    static ArrayList bars() {
        try {
            return (ArrayList) StandIn.get(frame.chart.getChart(), "drawings");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void key(String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(frame.getRootPane(), 0, command)));
    }

    static void tool(Object button) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(button, 0, "")));
    }

    /** Waits until the chart shows the period and its bars are loaded. */
    static ArrayList waitBars(TimeFrame period) throws Exception {
        StandIn.waitFor(() -> frame.chart.getPeriod() == period && bars() != null && bars().size() > 0
                && HistoryCache.getBars(frame.chart.settings.name, period, frame.chart.getTickSize()) != null
                && bars().size() == HistoryCache.getBars(frame.chart.settings.name, period, frame.chart.getTickSize()).size()
                && loaded(), 30000);
        return bars();
    }

    /** The chart's load is over: its fetch thread has ended and the window's next tick has redrawn it. */
    static boolean loaded() {
        boolean[] done = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    done[0] = !(boolean) StandIn.get(frame.chart.getChart(), "dragging")
                            && !(boolean) StandIn.get(frame, "forceRefresh");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return done[0];
    }

    static BufferedImage paint() throws Exception {
        BufferedImage image = new BufferedImage(frame.chart.getChart().getWidth(), frame.chart.getChart().getHeight(),
                BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics2D g = image.createGraphics();
            frame.chart.getChart().paint(g);
            g.dispose();
        });
        return image;
    }

    @Test
    public void periodsFromKeysAndCombo() throws Exception {
        int daily = waitBars(TimeFrame.Diario).size();
        key("K21");
        int weekly = waitBars(TimeFrame.Semanal).size();
        assertTrue(weekly < daily && weekly > daily / 6);
        assertEquals("Gráfico: " + frame.symbol + " [Semanal]", frame.getTitle());

        SwingUtilities.invokeAndWait(() -> frame.chart.selectPeriodIndex(9));
        int five = waitBars(TimeFrame.Intra5).size();
        int one = HistoryCache.getBars(frame.chart.settings.name, TimeFrame.Intra1, 0).size();
        assertTrue(five > 1 && five < one / 3);

        key("K20");
        assertEquals(daily, waitBars(TimeFrame.Diario).size());

        // I: from a daily period to 15 minutes, then the next intraday period, and from 120
        // minutes back to 1 minute; P: the next period, from 60 minutes back to Diário
        key("K25");
        assertEquals(TimeFrame.Intra15, frame.chart.getPeriod());
        key("K25");
        assertEquals(TimeFrame.Intra20, frame.chart.getPeriod());
        SwingUtilities.invokeAndWait(() -> frame.chart.selectPeriodIndex(17));
        key("K25");
        assertEquals(TimeFrame.Intra1, frame.chart.getPeriod());
        SwingUtilities.invokeAndWait(() -> frame.chart.selectPeriodIndex(15));
        key("K26");
        assertEquals(TimeFrame.Diario, frame.chart.getPeriod());
        key("K26");
        assertEquals(TimeFrame.Semanal, frame.chart.getPeriod());
        key("K20");
        waitBars(TimeFrame.Diario);
    }

    @Test
    public void dateFieldScrollsToTheDay() throws Exception {
        key("K20");
        ArrayList bars = waitBars(TimeFrame.Diario);
        int n = bars.size();
        Calendar day = (Calendar) ((TradeRecord) bars.get(n - 40)).date.clone();
        DatePicker picker = (DatePicker) StandIn.get(frame.chart, "dateField");
        java.lang.reflect.Method select = DatePicker.class.getDeclaredMethod("selectDate", Calendar.class);
        select.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                select.invoke(picker, day);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(n - 39, frame.chart.getScrollPosition());
        // a day after the last bar pins the chart to the newest bar again
        Calendar later = (Calendar) ((TradeRecord) bars.get(n - 1)).date.clone();
        later.add(Calendar.DATE, 3);
        SwingUtilities.invokeAndWait(() -> {
            try {
                select.invoke(picker, later);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(-1, frame.chart.getScrollPosition());
    }

    @Test
    public void customMinutesAndTicks() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.chart.selectPeriodIndex(18));
        PeriodInputDialog minutes = StandIn.window(PeriodInputDialog.class);
        JTextField field = StandIn.find(minutes.getContentPane(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> field.setText("0"));
        StandIn.click(StandIn.button(minutes.getContentPane(), "OK"));
        assertEquals("O período deve estar entre 1 e 600 minutos.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> field.setText("7"));
        StandIn.click(StandIn.button(minutes.getContentPane(), "OK"));
        waitBars(TimeFrame.CustomTime);
        // the day's own bars come after the history of the period: wait for both
        StandIn.waitFor(() -> loaded() && bars() != null && bars().size() > 1, 20000);
        ArrayList seven = bars();
        assertEquals(7, frame.chart.getTickSize());
        assertEquals("Gráfico: " + frame.symbol + " [7 minutos]", frame.getTitle());
        assertTrue(seven.size() > 1);
        // its quote history shows the time of each bar
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(field("ferramenta04"), 0, "")));
        QuoteHistoryDialog history = StandIn.window(QuoteHistoryDialog.class);
        assertEquals("Histórico de cotações: " + frame.symbol + " [7 minutos]", history.getTitle());
        javax.swing.JTable rows = StandIn.find(history.getContentPane(), javax.swing.JTable.class);
        TradeRecord last = (TradeRecord) seven.get(seven.size() - 1);
        assertEquals(seven.size(), rows.getRowCount());
        assertTrue(String.valueOf(rows.getValueAt(0, 0)).contains(String.format("%tH:%tM", last.date, last.date)));
        SwingUtilities.invokeAndWait(history::dispose);

        SwingUtilities.invokeAndWait(() -> frame.chart.selectPeriodIndex(19));
        TradeCountDialog ticks = StandIn.window(TradeCountDialog.class);
        JTextField count = StandIn.find(ticks.getContentPane(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> count.setText("5"));
        StandIn.click(StandIn.button(ticks.getContentPane(), "OK"));
        ArrayList five = waitBars(TimeFrame.CustomTicks);
        assertTrue(five.size() > 1);
        int total = 0;
        for (Object bar : five)
            total += ((TradeRecord) bar).getCount();
        assertTrue(total > five.size());

        key("K20");
        waitBars(TimeFrame.Diario);
    }

    @Test
    public void chartTypes() throws Exception {
        key("K20");
        waitBars(TimeFrame.Diario);
        int n = bars().size();
        for (int i = 0; i < 11; i++) {
            final int type = i;
            SwingUtilities.invokeAndWait(() -> frame.chart.typeCombo.setSelectedIndex(type));
            assertEquals(SeriesConfig.shiftIndex(i), frame.chart.getChartType());
            assertEquals(i, frame.chart.settings.symbolId);
            assertTrue(frame.chart.typeCombo.isVisible());      // the combo stays, to pick another type
            StandIn.waitFor(() -> frame.chart.getChart().asset.getValues() != null
                    && frame.chart.getChart().asset.getValues().size() > 0, 20000);
            paint();
            if (i == 8) {
                // Renko "em T": the server's bricks of the asset's "_R" history, all of one size
                StandIn.waitFor(() -> frame.chart.getChart().asset.getValues() != null
                        && frame.chart.getChart().asset.getValues().size() > 2, 10000);
                ArrayList bricks = new ArrayList(frame.chart.getChart().asset.getValues());
                TradeRecord first = (TradeRecord) bricks.get(0);
                float size = Math.abs(first.finalCapital - first.initialCapital);
                assertTrue(size > 0);
                for (Object o : bricks)
                    assertEquals(size, Math.abs(((TradeRecord) o).finalCapital - ((TradeRecord) o).initialCapital), 0.0001);
            }
        }
        SwingUtilities.invokeAndWait(() -> frame.chart.typeCombo.setSelectedIndex(0));
        assertEquals(1, frame.chart.getChartType());
        assertEquals(n, bars().size());
    }

    /** A font that keeps each text measured with it: the crosshair box measures each of its values. */
    static class Measured extends java.awt.Font {
        final List<String> texts = new ArrayList<>();

        Measured(java.awt.Font font) {
            super(font);
        }

        @Override
        public java.awt.geom.Rectangle2D getStringBounds(String text, java.awt.font.FontRenderContext context) {
            texts.add(text);
            return super.getStringBounds(text, context);
        }
    }

    @Test
    public void theCrosshairBoxShowsTheBarOfTheStatusLine() throws Exception {
        key("K20");
        waitBars(TimeFrame.Diario);
        tool(StandIn.get(frame, "ferramenta02"));
        ChartCanvas canvas = frame.chart.getChart();
        List<String[]> data = new ArrayList<>();
        for (String line : Files.readAllLines(new File("data/daily.csv").toPath()))
            if (line.startsWith(frame.chart.settings.name + ","))
                data.add(line.split(","));
        Object line = StandIn.get(canvas, "statusBar");
        for (int x : new int[] { canvas.getWidth() / 3, canvas.getWidth() / 2 }) {
            // the mouse over a bar of the history: the status line under the chart shows the bar
            String before = (String) StandIn.get(line, "text");
            SwingUtilities.invokeAndWait(() -> {
                canvas.mouseEntered(null);
                canvas.mouseMoved(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_MOVED,
                        System.currentTimeMillis(), 0, x, canvas.getHeight() / 3, 0, false));
            });
            StandIn.waitFor(() -> !before.equals(StandIn.get(line, "text")), 5000);
            String status = (String) StandIn.get(line, "text");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Abertura: (\\S+)   Máximo: (\\S+)   Mínimo: (\\S+)   "
                    + "Fechamento: (\\S+)   Variação: (\\S+) ").matcher(status);
            assertTrue(status, m.find());

            // the crosshair box of the same bar, once the mouse has rested: its values, as it measures them
            Thread.sleep(600);
            java.awt.Font plain = (java.awt.Font) StandIn.get(canvas, "arialBoldFont11");
            Measured font = new Measured(plain);
            IndicatorsTest.set(canvas, "arialBoldFont11", font);
            paint();
            IndicatorsTest.set(canvas, "arialBoldFont11", plain);
            int at = 0;
            while (at + 4 < font.texts.size() && !font.texts.get(at + 4).matches("\\S+ \\(\\S+%\\)"))
                at++;
            assertTrue(font.texts.toString(), at + 4 < font.texts.size());
            for (int v = 0; v < 4; v++)
                assertEquals(m.group(v + 1), font.texts.get(at + v));
            assertTrue(font.texts.get(at + 4).startsWith(m.group(5) + " ("));

            // both are the stand-in's bar of that close: open, high, low, close
            boolean found = false;
            for (String[] row : data)
                if (Float.parseFloat(row[5]) == Float.parseFloat(m.group(4).replace(",", ""))
                        && Float.parseFloat(row[2]) == Float.parseFloat(m.group(1).replace(",", ""))) {
                    for (int v = 0; v < 4; v++)
                        assertEquals(Float.parseFloat(row[2 + v]), Float.parseFloat(font.texts.get(at + v).replace(",", "")), 0.001);
                    found = true;
                }
            assertTrue(found);
        }
    }

    @Test
    public void zoomScrollAndCursorModes() throws Exception {
        key("K20");
        waitBars(TimeFrame.Diario);
        ChartCanvas canvas = frame.chart.getChart();
        int zoom = canvas.zoomLevel;
        tool(StandIn.get(frame, "ferramenta06"));
        assertEquals(zoom + 1, canvas.zoomLevel);
        assertEquals(zoom + 1, frame.chart.settings.precision);
        key("K02");
        assertEquals(zoom, canvas.zoomLevel);

        key("K11");
        assertEquals(frame.chart.getMaxIndex() - 1, frame.chart.getScrollPosition());
        assertEquals(frame.chart.getScrollPosition(), frame.chart.settings.lastIndex);
        key("K15");
        assertEquals(-1, frame.chart.settings.lastIndex);

        tool(StandIn.get(frame, "ferramenta02"));
        assertTrue(canvas.autoScale);
        tool(StandIn.get(frame, "ferramenta01"));
        assertFalse(canvas.autoScale);
        tool(StandIn.get(frame, "ferramenta32"));
        assertTrue(canvas.showTooltip);
        paint();
        tool(StandIn.get(frame, "ferramenta32"));
        assertFalse(canvas.showTooltip);
    }

    @Test
    public void quoteHistoryAndCsvExport() throws Exception {
        key("K20");
        int n = waitBars(TimeFrame.Diario).size();
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(field("ferramenta04"), 0, "")));
        QuoteHistoryDialog dialog = StandIn.window(QuoteHistoryDialog.class);
        assertEquals("Histórico de cotações: " + frame.symbol + " [Diário]", dialog.getTitle());
        javax.swing.JTable table = StandIn.find(dialog.getContentPane(), javax.swing.JTable.class);
        assertEquals(n, table.getRowCount());
        TradeRecord newest = (TradeRecord) bars().get(n - 1);
        assertTrue(String.valueOf(table.getValueAt(0, 0)).contains(String.format("%td/%tm/%tY", newest.date, newest.date, newest.date)));

        File csv = new File("target/history.csv").getAbsoluteFile();
        csv.delete();
        StandIn.click(StandIn.button(dialog.getContentPane(), "Exportar"));
        save(csv);
        StandIn.takeMessage();
        List<String> lines = Files.readAllLines(csv.toPath(), java.nio.charset.Charset.defaultCharset());
        assertEquals("Data;Variação;Abertura;Máximo;Mínimo;Fechamento;Negócios;Quantidade;Volume", lines.get(0));
        assertEquals(n + 1, lines.size());
        assertTrue(lines.get(1).startsWith(String.format("%td/%tm/%tY;", newest.date, newest.date, newest.date)));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    public void savesThePngFile() throws Exception {
        File png = new File("target/chart.png").getAbsoluteFile();
        png.delete();
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(field("ferramenta05"), 0, "")));
        save(png);
        assertEquals("Gráfico salvo em arquivo com sucesso.", StandIn.takeMessage());
        BufferedImage image = javax.imageio.ImageIO.read(png);
        assertNotNull(image);
        assertTrue(image.getWidth() > 500 && image.getHeight() > 400);
    }

    static Object field(String name) {
        return StandIn.get(frame, name);
    }

    /** Picks the file in the showing save dialog. */
    static void save(File file) throws Exception {
        javax.swing.JFileChooser chooser = StandIn.chooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void changesTheAssetWithCtrlA() throws Exception {
        key("K20");
        waitBars(TimeFrame.Diario);
        String before = frame.chart.settings.name;
        String other = "PETR4".equals(before) ? "VALE3" : "PETR4";
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame.getRootPane(), 0, "K09")));
        AssetDialog dialog = StandIn.window(AssetDialog.class);
        javax.swing.JList list = StandIn.find(dialog.getContentPane(), javax.swing.JList.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (other.equals(((Asset) list.getModel().getElementAt(i)).code))
                    list.setSelectedIndex(i);
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> other.equals(frame.chart.settings.name) && StandIn.get(frame.chart.getChart(), "instrument") != null
                && other.equals(((Asset) StandIn.get(frame.chart.getChart(), "instrument")).code), 20000);
        ArrayList shown = waitBars(TimeFrame.Diario);
        ArrayList history = HistoryCache.getBars(other, TimeFrame.Diario, 0);
        assertEquals(((TradeRecord) history.get(history.size() - 1)).finalCapital,
                ((TradeRecord) shown.get(shown.size() - 1)).finalCapital, 0.0001);
        assertTrue(frame.getTitle().startsWith("Gráfico: " + AssetCatalog.getItem(other)));
    }

    @Test
    public void settingsDialogChecksAndApplies() throws Exception {
        SwingUtilities.invokeLater(() -> frame.stateChanged(new javax.swing.event.ChangeEvent("Config")));
        ChartSettingsDialog dialog = StandIn.window(ChartSettingsDialog.class);
        JTextField top = (JTextField) StandIn.get(dialog, "topMarginField");
        JTextField bottom = (JTextField) StandIn.get(dialog, "bottomMarginField");
        SwingUtilities.invokeAndWait(() -> {
            top.setText("50");
            bottom.setText("45");
        });
        StandIn.click((javax.swing.AbstractButton) StandIn.get(dialog, "okButton"));
        assertEquals("A soma das margens superior e inferior não pode ser maior que 90%.", StandIn.takeMessage());
        assertTrue(dialog.isShowing());

        // a Fibonacci level through LevelInputDialog
        StandIn.click((javax.swing.AbstractButton) StandIn.get(dialog, "addPriceLevelButton"));
        LevelInputDialog level = StandIn.window(LevelInputDialog.class);
        JTextField value = StandIn.find(level.getContentPane(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> value.setText("55,5"));
        StandIn.click(StandIn.button(level.getContentPane(), "OK"));
        StandIn.waitFor(() -> !level.isShowing(), 5000);

        javax.swing.JCheckBox grid = (javax.swing.JCheckBox) StandIn.get(dialog, "showHorizontalGrid");
        javax.swing.JRadioButton log = (javax.swing.JRadioButton) StandIn.get(dialog, "logarithmicRadio");
        boolean gridWas = grid.isSelected();
        SwingUtilities.invokeAndWait(() -> {
            top.setText("10");
            bottom.setText("10");
            grid.setSelected(!gridWas);
            log.setSelected(true);
        });
        StandIn.click((javax.swing.AbstractButton) StandIn.get(dialog, "okButton"));
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);
        FibonacciRetracement model = frame.chart.getChart().chartModel;
        assertEquals(2, model.anchorMode);
        assertEquals(!gridWas, model.showPrices);
        boolean found = false;
        for (float f : model.levels)
            found |= Math.abs(f - 55.5f) < 0.001;
        assertTrue(found);
        assertEquals(model.toString(), frame.chart.settings.description);
        // back to the arithmetic scale
        SwingUtilities.invokeAndWait(() -> frame.chart.setLogScale(false));
    }

    /**
     * With order routing on ("Minha Conta", broker "Simulador"), the chart trading labels of a
     * window from "Novo Gráfico" (chart trading on) leave what is painted after them, such as the
     * panel border, outside the price pane; Shift above the last price prepares a buy stop that
     * the arrow keys move by its trigger.
     */
    @Test
    public void chartTradingKeepsThePanelBorderOutsideThePricePane() throws Exception {
        key("K20");
        waitBars(TimeFrame.Diario);
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Minha Conta")));
        AccountDialog account = StandIn.window(AccountDialog.class);
        SwingUtilities.invokeAndWait(() -> account.brokerCombo.setSelectedIndex(0));
        StandIn.click(StandIn.button(account.getContentPane(), "Ativar"));
        assertEquals("Roteamento de Ordens ativado com sucesso.", StandIn.takeMessage());
        ChartCanvas canvas = frame.chart.getChart();
        assertTrue(MarketState.isLoggedIn() && canvas.keyboardEnabled);
        BufferedImage image = paint();
        // Shift with the pointer above the last price prepares a buy stop triggered at the price under
        // the pointer, its limit the stop spread above; Escape then drops it unsent
        SwingUtilities.invokeAndWait(() -> frame.setSize(frame.getWidth() + 1, frame.getHeight()));
        StandIn.waitFor(() -> frame.chartOperationPanel.isVisible() && frame.chartOperationPanel.selectedPosition != null, 10000);
        SwingUtilities.invokeAndWait(() -> ((JSpinner) StandIn.get(frame.chartOperationPanel, "quantitySpinner")).setValue(1));
        Chart pane = (Chart) canvas.charts.get(0);
        Asset asset = (Asset) StandIn.get(canvas, "instrument");
        int y = pane.valueToPixel(HistoryCache.getInstrument(AssetCatalog.getDisplayName(asset.code)).finalCapital) - 20;
        float trigger = (int) ((float) pane.coordToValue(y) / asset.getTickSize()) * asset.getTickSize();
        SwingUtilities.invokeAndWait(() -> {
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_ENTERED, 0, 0, 100, y, 0, false));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 100, y, 0, false));
            canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
            canvas.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
        });
        Order order = (Order) StandIn.get(canvas, "selectedOrder");
        assertEquals(trigger, order.triggerPrice, 0.0001);
        assertEquals(trigger + asset.getTickSize() * MarketState.getStopSpread(asset), order.avgPrice, 0.0001);
        assertEquals(order.avgPrice, order.price, 0);
        // Up moves the stop's trigger one tick; moved below the last price it is a plain order at its price
        SwingUtilities.invokeAndWait(() -> canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(trigger + asset.getTickSize(), order.triggerPrice, 0.0001);
        for (int i = 0; i < 100 && order.kind == 2; i++)
            SwingUtilities.invokeAndWait(() -> canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(order.price, order.getEffectivePrice(), 0);
        SwingUtilities.invokeAndWait(() -> {
            canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            canvas.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(null, StandIn.get(canvas, "selectedOrder"));
        StandIn.waitFor(() -> StandIn.button(account.getContentPane(), "Desativar") != null, 5000);
        StandIn.click(StandIn.button(account.getContentPane(), "Desativar"));
        assertEquals("Roteamento de Ordens desativado com sucesso.", StandIn.takeMessage());
        StandIn.click(StandIn.button(account.getContentPane(), "Fechar"));
        StandIn.waitFor(() -> !account.isShowing(), 5000);
        // the panel border's left line, beside the date strip
        assertEquals(canvas.colorScheme.titleColor.getRGB(), image.getRGB(0, canvas.getHeight() - 10));
    }

    @Test
    public void groupedChartsFollowAssetAndPeriod() throws Exception {
        key("K20");
        waitBars(TimeFrame.Diario);
        StandIn.click(IndicatorsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Novo Gráfico"));
        StandIn.waitFor(() -> second() != null, 20000);
        ChartFrame other = second();

        StandIn.click(IndicatorsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Agrupar Gráficos"));
        GroupDialog groups = StandIn.window(GroupDialog.class);
        javax.swing.JTable table = StandIn.find(groups.getContentPane(), javax.swing.JTable.class);
        for (int row = 0; row < table.getRowCount(); row++) {
            if (!String.valueOf(table.getValueAt(row, 0)).startsWith(" Avulso: "))
                continue;
            final int r = row;
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(r, r));
            StandIn.click(StandIn.button(groups.getContentPane(), "Alterar"));
            GroupingDialog grouping = StandIn.window(GroupingDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                ((javax.swing.JComboBox) StandIn.get(grouping, "assetCombo")).setSelectedIndex(1);
                ((javax.swing.JComboBox) StandIn.get(grouping, "periodCombo")).setSelectedIndex(1);
            });
            StandIn.click(StandIn.button(grouping.getContentPane(), "OK"));
            StandIn.waitFor(() -> !grouping.isShowing(), 5000);
            assertEquals(" Grupo 01", table.getValueAt(row, 1));
        }
        StandIn.click(StandIn.button(groups.getContentPane(), "OK"));
        StandIn.waitFor(() -> !groups.isShowing(), 5000);
        assertEquals("01", frame.chart.settings.commentFirst);
        assertEquals("01", other.chart.settings.commentSecond);

        key("K22");
        waitBars(TimeFrame.Mensal);
        StandIn.waitFor(() -> other.chart.getPeriod() == TimeFrame.Mensal, 10000);
        StandIn.waitFor(() -> other.getTitle().endsWith("[Mensal]"), 10000);

        String code = "VALE3".equals(frame.chart.settings.name) ? "PETR4" : "VALE3";
        SwingUtilities.invokeAndWait(() -> {
            frame.loadSymbol(AssetCatalog.getItem(code));
            controller.recordChart(frame.chart, code, frame.chart.settings.commentFirst);
        });
        StandIn.waitFor(() -> code.equals(other.chart.settings.name), 10000);
        assertEquals(AssetCatalog.getItem(code), other.symbol);

        SwingUtilities.invokeAndWait(() -> {
            frame.chart.settings.commentFirst = frame.chart.settings.commentSecond = "";
            other.dispose();
        });
        key("K20");
    }

    static ChartFrame second() {
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof ChartFrame && w != frame && w.isShowing())
                return (ChartFrame) w;
        return null;
    }

    @Test
    public void modelsSavedAppliedAndFound() throws Exception {
        java.awt.Window main = SwingUtilities.getWindowAncestor(controller);
        StandIn.click(IndicatorsTest.menuItem(main, "Salvar Modelo"));
        ModelSaveDialog save = StandIn.window(ModelSaveDialog.class);
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(save, "nameField")).setText("Modelo A"));
        StandIn.click(StandIn.button(save.getContentPane(), "OK"));
        StandIn.waitFor(() -> DataStore2.get("Modelo A") != null, 5000);
        String saved = DataStore2.get("Modelo A").description;
        assertEquals(controller.charts[0].settings.description, saved);

        // applied to all charts: the chart window takes the model's layout and keeps its asset
        String code = frame.chart.settings.name;
        StandIn.click(IndicatorsTest.menuItem(main, "Aplicar Modelo"));
        ModelDialog apply = StandIn.window(ModelDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JComboBox) StandIn.get(apply, "modelCombo")).setSelectedItem("Modelo A");
            ((javax.swing.JComboBox) StandIn.get(apply, "optionCombo")).setSelectedIndex(2);
        });
        StandIn.click(StandIn.button(apply.getContentPane(), "OK"));
        StandIn.waitFor(() -> saved.equals(frame.chart.settings.description), 10000);
        assertEquals(code, frame.chart.settings.name);

        // "Modelos": renamed through TemplateDialog, kept and saved with the workspace
        StandIn.click(IndicatorsTest.menuItem(main, "Modelos"));
        ModelsDialog models = StandIn.window(ModelsDialog.class);
        javax.swing.JList names = StandIn.find(models.getContentPane(), javax.swing.JList.class);
        SwingUtilities.invokeAndWait(() -> names.setSelectedValue("Modelo A", false));
        StandIn.click(StandIn.button(models.getContentPane(), "Alterar"));
        TemplateDialog rename = StandIn.window(TemplateDialog.class);
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(rename, "nameField")).setText("Modelo B"));
        StandIn.click(StandIn.button(rename.getContentPane(), "OK"));
        StandIn.waitFor(() -> !rename.isShowing(), 5000);
        StandIn.click(StandIn.button(models.getContentPane(), "OK"));
        StandIn.waitFor(() -> DataStore2.get("Modelo B") != null && DataStore2.get("Modelo A") == null, 5000);
        assertEquals(saved, DataStore2.get("Modelo B").description);
        StandIn.waitFor(() -> new String(controller.client.fetchRaw(String.format("config/%s/Modelos", controller.account.code)),
                java.nio.charset.StandardCharsets.UTF_8).equals(DataStore2.getStringValue()), 10000);

        // "Localizar Gráfico" lists the charts of the main window and makes the chosen one active
        StandIn.click(IndicatorsTest.menuItem(main, "Localizar Gráfico"));
        ChartSearchDialog search = StandIn.window(ChartSearchDialog.class);
        javax.swing.JList list = StandIn.find(search.getContentPane(), javax.swing.JList.class);
        assertEquals(1, list.getModel().getSize());
        StandIn.click(StandIn.button(search.getContentPane(), "OK"));
        assertEquals("É necessário selecionar um gráfico.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        assertEquals(controller.charts[0].settings.name, ((SeriesConfig) list.getSelectedValue()).name);
        StandIn.click(StandIn.button(search.getContentPane(), "OK"));
        StandIn.waitFor(() -> !search.isShowing(), 5000);
        assertTrue(search.getResult());
        assertEquals(controller.charts[0], controller.toolbar);
    }

    @Test
    public void mainWindowCellAndOpenChart() throws Exception {
        // the chart cell of the main window: its period combo loads the bars of the new period
        ChartToolbar cell = controller.charts[0];
        // restored after the login (ChartRefreshThread), it takes the mouse again
        StandIn.waitFor(() -> !controller.refreshing, 10000);
        StandIn.waitFor(() -> !(Boolean) StandIn.get(cell.getChart(), "dragging"), 10000);
        SwingUtilities.invokeAndWait(() -> cell.selectPeriodIndex(11));
        StandIn.waitFor(() -> cell.getPeriod() == TimeFrame.Intra15 && cell.getChart().asset != null
                && cell.getChart().asset.getValues() != null && cell.getChart().asset.getValues().size() > 1
                && HistoryCache.getBars(cell.settings.name, TimeFrame.Intra15, 0) != null, 20000);
        assertEquals(11, cell.settings.period);
        SwingUtilities.invokeAndWait(() -> cell.selectPeriodIndex(0));

        // a chart window opened by another window (alarms, backtests...) through openChart
        SeriesConfig config = AppController.newChartConfig("VALE3");
        config.period = 1;
        SwingUtilities.invokeAndWait(() -> controller.openChart(config, null, null, null));
        StandIn.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof ChartFrame && w.isShowing() && ((ChartFrame) w).chart.settings == config
                        && ((ChartFrame) w).chart.getChart().asset != null
                        && ((ChartFrame) w).chart.getChart().asset.getValues() != null
                        && ((ChartFrame) w).chart.getChart().asset.getValues().size() > 10)
                    return true;
            return false;
        }, 40000);
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof ChartFrame && ((ChartFrame) w).chart.settings == config) {
                assertEquals("Gráfico: " + AssetCatalog.getItem("VALE3") + " [Semanal]", ((ChartFrame) w).getTitle());
                SwingUtilities.invokeAndWait(w::dispose);
            }
    }
}
