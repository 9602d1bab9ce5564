package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
            return (ArrayList) IndicatorsTest.field(frame.chart.getChart(), "drawings");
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
                && bars().size() == HistoryCache.getBars(frame.chart.settings.name, period, frame.chart.getTickSize()).size(), 30000);
        return bars();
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
        ArrayList five = waitBars(TimeFrame.Intra5);
        for (Object bar : five)
            assertEquals(0, ((TradeRecord) bar).date.get(Calendar.MINUTE) % 5);

        key("K20");
        assertEquals(daily, waitBars(TimeFrame.Diario).size());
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
        ArrayList seven = waitBars(TimeFrame.CustomTime);
        assertEquals(7, frame.chart.getTickSize());
        assertEquals("Gráfico: " + frame.symbol + " [7 minutos]", frame.getTitle());
        assertTrue(seven.size() > 1);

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
        waitBars(TimeFrame.Diario);
        int n = bars().size();
        for (int i = 0; i < 11; i++) {
            final int type = i;
            SwingUtilities.invokeAndWait(() -> frame.chart.typeCombo.setSelectedIndex(type));
            assertEquals(SeriesConfig.shiftIndex(i), frame.chart.getChartType());
            assertEquals(i, frame.chart.settings.symbolId);
            paint();
        }
        SwingUtilities.invokeAndWait(() -> frame.chart.typeCombo.setSelectedIndex(0));
        assertEquals(n, bars().size());
    }
}
