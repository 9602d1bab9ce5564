package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The drawing jobs on a chart window opened from the main window: each of the 22 tools of the
 * drawing toolbar drawn with the mouse, the eraser, the canvas popup (configure, duplicate, remove,
 * breakout alarm), the study dialogs, the magnet, and the drawings saved with the workspace
 * (SAVECONFIG "Estudos") and back on the chart after they are read again.
 */
public class DrawingsTest {

    /** The toolbar buttons of the 22 tools and the drawing type each one makes. */
    static final Object[][] TOOLS = { { "ferramenta08", 1 }, { "ferramenta09", 2 }, { "ferramenta10", 3 },
            { "ferramenta11", 4 }, { "ferramenta12", 6 }, { "ferramenta13", 7 }, { "ferramenta14", 8 },
            { "ferramenta15", 9 }, { "ferramenta16", 26 }, { "ferramenta17", 10 }, { "ferramenta18", 11 },
            { "ferramenta19", 12 }, { "ferramenta20", 13 }, { "ferramenta21", 14 }, { "ferramenta22", 19 },
            { "ferramenta23", 20 }, { "ferramenta24", 15 }, { "ferramenta25", 16 }, { "ferramenta26", 17 },
            { "ferramenta27", 18 }, { "ferramenta28", 21 }, { "ferramenta29", 22 } };

    static AppController controller;
    static ChartFrame frame;
    static ChartCanvas canvas;

    @BeforeClass
    public static void openChart() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        StandIn.click(IndicatorsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Novo Gráfico"));
        frame = StandIn.window(ChartFrame.class);
        canvas = frame.chart.getChart();
        StandIn.waitFor(() -> canvas.asset != null && canvas.asset.getValues() != null
                && canvas.asset.getValues().size() > 50 && canvas.getWidth() > 300, 30000);
        Thread.sleep(500);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    static ArrayList items() {
        try {
            return (ArrayList) StandIn.get(canvas, "items");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void tool(String name) throws Exception {
        Object button = StandIn.get(frame, name);
        SwingUtilities.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(button, 0, "")));
    }

    static void mouse(int id, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
                id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
    }

    /** A point of the price pane, by fractions of its width and height. */
    static int[] at(double fx, double fy) {
        Chart price = (Chart) canvas.charts.get(0);
        return new int[] { (int) ((canvas.getWidth() - 80) * fx), (int) (price.originY + price.height * fy) };
    }

    /** Press, drag and release from the first point to the second, then a click on the third. */
    static void draw(int[] p1, int[] p2, int[] p3, int before) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, p1[0], p1[1]);
        mouse(MouseEvent.MOUSE_PRESSED, p1[0], p1[1]);
        if (items().size() > before) {
            mouse(MouseEvent.MOUSE_RELEASED, p1[0], p1[1]);
            return;
        }
        mouse(MouseEvent.MOUSE_DRAGGED, (p1[0] + p2[0]) / 2, (p1[1] + p2[1]) / 2);
        mouse(MouseEvent.MOUSE_DRAGGED, p2[0], p2[1]);
        mouse(MouseEvent.MOUSE_RELEASED, p2[0], p2[1]);
        if (items().size() > before)
            return;
        mouse(MouseEvent.MOUSE_MOVED, p3[0], p3[1]);
        mouse(MouseEvent.MOUSE_PRESSED, p3[0], p3[1]);
        mouse(MouseEvent.MOUSE_RELEASED, p3[0], p3[1]);
    }

    /** A press of the text tool at the point, the text typed in its field, then Enter. */
    static void write(int[] p, String words) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, p[0], p[1]);
        JTextField text = StandIn.find(canvas, JTextField.class);
        assertNotNull(text);
        SwingUtilities.invokeAndWait(() -> {
            text.setText(words);
            canvas.keyTyped(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
        });
    }

    @Test
    public void drawsEachToolAndErases() throws Exception {
        for (Object[] t : TOOLS) {
            String name = (String) t[0];
            int type = (Integer) t[1];
            int before = items().size();
            tool(name);
            assertEquals(name, type, canvas.selectedTool);
            if (type == 1)
                write(at(0.3, 0.3), "Suporte");
            else
                draw(at(0.3, 0.3), at(0.6, 0.6), at(0.5, 0.2), before);
            assertEquals(name, before + 1, items().size());
            ChartElement drawn = (ChartElement) items().get(before);
            assertEquals(name, type, drawn.type);
            assertEquals(name, TimeFrame.Diario, drawn.period);
            assertNotNull(name, drawn.date1);
            if (type == 1)
                assertEquals("Suporte", drawn.text);
            // the saved form reads back as the same drawing
            ChartElement read = new ChartElement(drawn.toString());
            assertEquals(name, type, read.type);
            assertEquals(name, drawn.toString(), read.toString());
            ChartsTest.frame = frame;
            ChartsTest.paint();
            // the same button again releases the tool
            tool(name);
            assertEquals(27, canvas.selectedTool);
        }

        // the eraser removes one drawing under the cursor
        int before = items().size();
        tool("ferramenta30");
        assertEquals(25, canvas.selectedTool);
        int[] p = at(0.3, 0.3);
        mouse(MouseEvent.MOUSE_PRESSED, p[0] + 40, p[1]);
        mouse(MouseEvent.MOUSE_RELEASED, p[0] + 40, p[1]);
        assertEquals(before - 1, items().size());
        tool("ferramenta30");

        // a regression line with its ends on one bar, then on two bars side by side (8 px at the
        // default spacing), has prices at its ends
        int[] top = at(0.5, 0.3), bottom = at(0.5, 0.6);
        for (int bars = 0; bars < 2; bars++) {
            tool("ferramenta23");
            draw(top, bottom, bottom, items().size());
            tool("ferramenta23");
            ChartElement fit = (ChartElement) items().get(items().size() - 1);
            assertEquals(bars, Math.abs(fit.getIndex2() - fit.getIndex1()));
            ChartsTest.paint();
            assertFalse(bars + " bars apart: " + fit.y1 + ", " + fit.y2, Double.isNaN(fit.y1) || Double.isNaN(fit.y2));
            popup("removeItem", fit);
            StandIn.waitFor(() -> !items().contains(fit), 5000);
            bottom[0] += 8;
        }
    }

    @Test
    public void savedWithTheWorkspaceAndBack() throws Exception {
        // a text with chars above 0xFF
        tool("ferramenta08");
        write(at(0.3, 0.6), "Alvo — 30 €");
        tool("ferramenta08");
        tool("ferramenta13");
        draw(at(0.2, 0.4), at(0.4, 0.7), at(0.3, 0.5), items().size());
        tool("ferramenta13");
        tool("ferramenta11");
        draw(at(0.5, 0.5), at(0.5, 0.5), at(0.5, 0.5), items().size());
        tool("ferramenta11");
        String code = frame.chart.settings.name;
        ArrayList drawn = new ArrayList(items());
        assertTrue(drawn.size() >= 2);

        // the refresher sends the workspace once a drawing has changed it
        StandIn.waitFor(() -> {
            byte[] saved = controller.client.fetchRaw(String.format("config/%s/Estudos", controller.account.code));
            return saved != null && new String(saved, java.nio.charset.StandardCharsets.UTF_8)
                    .contains(((ChartElement) drawn.get(drawn.size() - 1)).toString());
        }, 30000);
        String saved = new String(controller.client.fetchRaw(String.format("config/%s/Estudos", controller.account.code)),
                java.nio.charset.StandardCharsets.UTF_8);
        ArrayList sent = new ArrayList();
        for (Object o : drawn)
            sent.add(o.toString());

        // read back as the login does, the drawings are those of the asset's next chart
        ItemStore.loadItems(saved);
        SwingUtilities.invokeAndWait(() -> frame.chart.loadAsset(frame.symbol));
        StandIn.click(IndicatorsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Novo Gráfico"));
        StandIn.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof ChartFrame && w != frame && w.isShowing())
                    return true;
            return false;
        }, 20000);
        ChartFrame second = null;
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof ChartFrame && w != frame && w.isShowing())
                second = (ChartFrame) w;
        ChartCanvas other = second.chart.getChart();
        StandIn.waitFor(() -> other.asset != null && other.asset.getValues() != null, 20000);
        ArrayList back = (ArrayList) StandIn.get(other, "items");
        assertEquals(code, second.chart.settings.name);
        assertEquals(drawn.size(), back.size());
        for (int i = 0; i < drawn.size(); i++) {
            assertEquals(((ChartElement) drawn.get(i)).type, ((ChartElement) back.get(i)).type);
            assertEquals(((ChartElement) drawn.get(i)).date1, ((ChartElement) back.get(i)).date1);
            assertEquals(((ChartElement) drawn.get(i)).text, ((ChartElement) back.get(i)).text);
        }
        assertTrue(saved.contains((String) sent.get(sent.size() - 1)));
        ChartFrame close = second;
        SwingUtilities.invokeAndWait(close::dispose);
    }

    @Test
    public void intradayDrawingsExpire() throws Exception {
        String store = ItemStore.serialize(false);
        ChartElement old = new ChartElement();
        old.setType(4);
        old.period = TimeFrame.Intra5;
        old.date1 = UiUtils.copyDate(UiUtils.getToday());
        old.date1.add(java.util.Calendar.DATE, -30);
        ChartElement quarter = new ChartElement(old.toString());
        quarter.period = TimeFrame.Intra15;
        ChartElement daily = new ChartElement(old.toString());
        daily.period = TimeFrame.Diario;
        daily.date1.add(java.util.Calendar.YEAR, -5);
        ChartElement recent = new ChartElement(old.toString());
        recent.date1 = UiUtils.copyDate(UiUtils.getToday());

        ItemStore.loadItems("I-ZZZZ3-" + old + "-" + quarter + "-" + daily + "-" + recent + "-");
        ArrayList kept = ItemStore.getOrCreateList("ZZZZ3");
        assertEquals(3, kept.size());
        assertEquals(TimeFrame.Intra15, ((ChartElement) kept.get(0)).period);
        assertEquals(TimeFrame.Diario, ((ChartElement) kept.get(1)).period);
        assertEquals(TimeFrame.Intra5, ((ChartElement) kept.get(2)).period);
        ItemStore.loadItems(ItemStore.serialize(false).replace("ZZZZ3-", "ZZZZ4-"));
        assertEquals(3, ItemStore.getOrCreateList("ZZZZ4").size());
        ItemStore.loadItems(store);
        SwingUtilities.invokeAndWait(() -> frame.chart.loadAsset(frame.symbol));
    }

    static void popup(String item, ChartElement target) throws Exception {
        popup(canvas, item, target);
    }

    /** An item of the drawing's popup menu on the given chart. */
    static void popup(ChartCanvas on, String item, ChartElement target) throws Exception {
        java.lang.reflect.Field f = ChartCanvas.class.getDeclaredField("editedItem");
        f.setAccessible(true);
        f.set(on, target);
        Object menuItem = StandIn.get(on, item);
        SwingUtilities.invokeLater(() -> on.actionPerformed(new ActionEvent(menuItem, 0, "")));
    }

    @Test
    public void duplicatesRemovesAndConfigures() throws Exception {
        tool("ferramenta11");
        draw(at(0.7, 0.5), at(0.7, 0.5), at(0.7, 0.5), items().size());
        tool("ferramenta11");
        ChartElement line = (ChartElement) items().get(items().size() - 1);
        int n = items().size();

        popup("duplicateItem", line);
        StandIn.waitFor(() -> items().size() == n + 1, 5000);
        ChartElement copy = (ChartElement) items().get(n);
        assertEquals(4, copy.type);
        assertEquals(line.getIndex1(), copy.getIndex1());
        assertTrue(copy.y1 < line.y1);

        popup("removeItem", copy);
        StandIn.waitFor(() -> items().size() == n, 5000);
        assertFalse(items().contains(copy));
        assertTrue(items().contains(line));

        // "Configurar": the study dialog edits a copy of the line, OK puts it in the chart; a Y1
        // that reads as no number is refused first
        configure(canvas, line, "-", "12,34");
        assertEquals(n, items().size());
    }

    @Test
    public void configuresADrawingOnTheMainWindowChart() throws Exception {
        // a line of the chart window's asset stands on the main window's chart of that asset too
        tool("ferramenta11");
        draw(at(0.6, 0.4), at(0.6, 0.4), at(0.6, 0.4), items().size());
        tool("ferramenta11");
        ChartElement line = (ChartElement) items().get(items().size() - 1);
        ChartCanvas main = controller.charts[0].getChart();
        StandIn.waitFor(() -> {
            try {
                return StandIn.get(main, "items") == items();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10000);
        // its "Configurar" there, as in the chart window
        configure(main, line, null, "23,45");
    }

    /**
     * The drawing's "Configurar" on the chart: its low price set in the study dialog, then OK. A
     * wrong price, if given, is tried first: OK then shows the message and keeps the dialog open.
     */
    static void configure(ChartCanvas on, ChartElement line, String wrong, String price) throws Exception {
        popup(on, "configureItem", line);
        StudyConfigDialog dialog = StandIn.window(StudyConfigDialog.class);
        DrawingsPanel panel = StandIn.find(dialog.getContentPane(), DrawingsPanel.class);
        SeriesSettingsPanel2[] edit = new SeriesSettingsPanel2[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < panel.studyList.getModel().getSize() && edit[0] == null; row++) {
                panel.studyList.setSelectedIndex(row);
                SeriesSettingsPanel2 shown;
                try {
                    shown = (SeriesSettingsPanel2) StandIn.get(panel, "selectedPanel");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                if (shown != null && shown.series != null && shown.series.type == 4 && Math.abs(shown.series.y1 - line.y1) < 0.01
                        && shown.series.getIndex1() == line.getIndex1())
                    edit[0] = shown;
            }
        });
        assertNotNull(edit[0]);
        if (wrong != null) {
            SwingUtilities.invokeAndWait(() -> edit[0].tdLower.setText(wrong));
            StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
            assertEquals("Y1 inválido.", StandIn.takeMessage());
            assertTrue(dialog.isShowing());
        }
        SwingUtilities.invokeAndWait(() -> edit[0].tdLower.setText(price));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);
        float value = Float.parseFloat(price.replace(',', '.'));
        StandIn.waitFor(() -> {
            for (Object o : items())
                if (((ChartElement) o).type == 4 && Math.abs(((ChartElement) o).y1 - value) < 0.001)
                    return true;
            return false;
        }, 5000);
    }

    @Test
    public void breakoutAlarmOnALine() throws Exception {
        tool("ferramenta10");
        draw(at(0.1, 0.6), at(0.5, 0.3), at(0.3, 0.3), items().size());
        tool("ferramenta10");
        ChartElement line = (ChartElement) items().get(items().size() - 1);
        assertEquals(3, line.type);
        int alarms = DataStore.getEntries().size();

        popup("breakoutAlarmItem", line);
        StandIn.waitFor(() -> line.highlight != -1 && DataStore.getEntries().size() == alarms + 1, 5000);
        ChartSpec alarm = DataStore.findEntryById(line.highlight);
        assertEquals(frame.chart.settings.name, alarm.name);
        Rule rule = (Rule) alarm.entries.get(0);
        assertTrue(rule.leftIndicator instanceof BreakoutDrawing);
        assertEquals(TimeFrame.Diario, rule.periodicity);

        // checked again, the alarm goes
        int id = line.highlight;
        popup("breakoutAlarmItem", line);
        StandIn.waitFor(() -> line.highlight == -1, 5000);
        assertEquals(null, DataStore.findEntryById(id));
        assertEquals(alarms, DataStore.getEntries().size());
    }

    @Test
    public void magnetSnapsAndTopsBottomsMark() throws Exception {
        // a Y value without the magnet keeps the price under the cursor
        tool("ferramenta09");
        int[] p = at(0.45, 0.5);
        draw(p, p, p, items().size());
        ChartElement free = (ChartElement) items().get(items().size() - 1);
        TradeRecord bar = (TradeRecord) canvas.asset.getValues().get(free.getIndex1());
        Chart price = (Chart) canvas.charts.get(0);
        int y = price.valueToCoord(bar.finalCapital) + 3;
        draw(new int[] { p[0], y }, p, p, items().size());
        ChartElement near = (ChartElement) items().get(items().size() - 1);
        assertEquals(free.getIndex1(), near.getIndex1());
        assertTrue(near.y1 != bar.finalCapital);

        // with the magnet, the same press takes the bar's close
        tool("ferramenta03");
        assertTrue(canvas.showLegend);
        assertFalse(canvas.showCrosshair);
        draw(new int[] { p[0], y }, p, p, items().size());
        ChartElement snapped = (ChartElement) items().get(items().size() - 1);
        assertEquals(bar.finalCapital, snapped.y1, 0.0001);
        tool("ferramenta03");
        tool("ferramenta09");

        // tops and bottoms: the price series marks its peaks and valleys
        tool("ferramenta31");
        assertTrue(canvas.showCrosshair);
        assertFalse(canvas.showLegend);
        PriceSeries series = (PriceSeries) price.getSeries(0);
        StandIn.waitFor(() -> series.upMarks != null && series.upMarks.size() > 0
                && series.downMarks != null && series.downMarks.size() > 0, 5000);
        ChartsTest.frame = frame;
        ChartsTest.paint();
        tool("ferramenta31");
        assertFalse(canvas.showCrosshair);
    }

    @Test
    public void aToolPickedAgainAfterAnotherButton() throws Exception {
        // the default cursor releases the tool, and the same tool picked again is active
        tool("ferramenta11");
        tool("ferramenta01");
        assertEquals(27, canvas.selectedTool);
        tool("ferramenta11");
        assertEquals(4, canvas.selectedTool);

        // percent variation releases it too; picking the tool turns percent variation off, so
        // one click on percent variation turns it on again
        tool("ferramenta32");
        assertEquals(27, canvas.selectedTool);
        assertTrue(canvas.showTooltip);
        tool("ferramenta11");
        assertEquals(4, canvas.selectedTool);
        assertFalse(canvas.showTooltip);
        tool("ferramenta32");
        assertTrue(canvas.showTooltip);
        tool("ferramenta32");
        assertFalse(canvas.showTooltip);
    }

    @Test
    public void settingsStudiesTabRemovesAStudy() throws Exception {
        tool("ferramenta11");
        draw(at(0.2, 0.8), at(0.2, 0.8), at(0.2, 0.8), items().size());
        tool("ferramenta11");
        ChartElement line = (ChartElement) items().get(items().size() - 1);
        popup("breakoutAlarmItem", line);
        StandIn.waitFor(() -> line.highlight != -1, 5000);
        int id = line.highlight;
        assertNotNull(DataStore.findEntryById(id));

        // "Configurar" of the chart, tab "Estudos": the study row of the price pane and Remover
        SwingUtilities.invokeLater(() -> frame.stateChanged(new javax.swing.event.ChangeEvent("Config")));
        ChartSettingsDialog dialog = StandIn.window(ChartSettingsDialog.class);
        DrawingsPanel panel = (DrawingsPanel) StandIn.get(dialog, "studiesPanel");
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JTabbedPane) StandIn.find(dialog.getContentPane(), javax.swing.JTabbedPane.class)).setSelectedIndex(2);
            panel.studyList.setSelectedIndex(0);
        });
        assertTrue(String.valueOf(panel.studyList.getSelectedValue()).startsWith("► "));
        StandIn.click(StandIn.button(panel, "Remover"));
        StandIn.waitFor(() -> !contains(panel.visibleDrawings, line.group), 5000);
        assertTrue(contains(items(), line.group));
        StandIn.click((javax.swing.AbstractButton) StandIn.get(dialog, "okButton"));
        StandIn.waitFor(() -> !dialog.isShowing() && !contains(items(), line.group), 5000);
        assertEquals(null, DataStore.findEntryById(id));
        // the drawings of other panes stay, with their alarms
        for (Object o : items())
            if (((ChartElement) o).highlight != -1)
                assertNotNull(DataStore.findEntryById(((ChartElement) o).highlight));
    }

    static boolean contains(ArrayList drawings, int group) {
        for (Object o : drawings)
            if (((ChartElement) o).group == group)
                return true;
        return false;
    }

    @Test
    public void drawingOnAnIndicatorPaneStaysThere() throws Exception {
        // an ATR pane through the chart's "Indicador" label
        int panes = canvas.charts.size();
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame.chart, 0, "Indicador")));
        InsertIndicatorDialog insert = StandIn.window(InsertIndicatorDialog.class);
        javax.swing.JList list = (javax.swing.JList) StandIn.get(insert, "indicatorList");
        javax.swing.JComboBox windows = (javax.swing.JComboBox) StandIn.get(insert, "windowCombo");
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedValue("Average True Range (ATR)", true);
            for (int i = 0; i < windows.getItemCount(); i++)
                if ("Nova".equals(String.valueOf(windows.getItemAt(i))))
                    windows.setSelectedIndex(i);
        });
        StandIn.click((javax.swing.AbstractButton) StandIn.get(insert, "insertButton"));
        assertEquals("Indicador inserido.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(insert::dispose);
        StandIn.waitFor(() -> canvas.charts.size() == panes + 1, 10000);
        ChartsTest.frame = frame;
        ChartsTest.paint();
        Chart atr = (Chart) canvas.charts.get(panes);

        // a horizontal line pressed in that pane belongs to its series, not to the price pane
        tool("ferramenta11");
        int x = (int) ((canvas.getWidth() - 80) * 0.5);
        int y = (int) (atr.originY + atr.height * 0.5);
        draw(new int[] { x, y }, new int[] { x, y }, new int[] { x, y }, items().size());
        tool("ferramenta11");
        ChartElement line = (ChartElement) items().get(items().size() - 1);
        assertEquals(MovingAverages.codeToIndex(atr.getSeries(0).getFactor()), line.group);
        assertTrue(line.group != MovingAverages.codeToIndex(((Chart) canvas.charts.get(0)).getSeries(0).getFactor()));
        popup("breakoutAlarmItem", line);
        StandIn.waitFor(() -> line.highlight != -1, 5000);
        int alarm = line.highlight;

        // the study dialog lists it under the ATR study
        popup("configureItem", null);
        StudyConfigDialog dialog = StandIn.window(StudyConfigDialog.class);
        DrawingsPanel panel = StandIn.find(dialog.getContentPane(), DrawingsPanel.class);
        String study = null;
        boolean listed = false;
        for (int row = 0; row < panel.studyList.getModel().getSize(); row++) {
            String text = String.valueOf(panel.studyList.getModel().getElementAt(row));
            if (text.startsWith("► "))
                study = text;
            else if (text.contains("Reta Horizontal") && study != null && study.contains("ATR"))
                listed = true;
        }
        assertTrue(listed);
        StandIn.click(StandIn.button(dialog.getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);

        // removing the price pane's study in the chart settings keeps this line and its alarm
        tool("ferramenta11");
        int[] p = at(0.6, 0.4);
        draw(p, p, p, items().size());
        tool("ferramenta11");
        SwingUtilities.invokeLater(() -> frame.stateChanged(new javax.swing.event.ChangeEvent("Config")));
        ChartSettingsDialog settings = StandIn.window(ChartSettingsDialog.class);
        DrawingsPanel studies = (DrawingsPanel) StandIn.get(settings, "studiesPanel");
        SwingUtilities.invokeAndWait(() -> studies.studyList.setSelectedIndex(0));
        assertTrue(String.valueOf(studies.studyList.getSelectedValue()).startsWith("► Pre"));
        StandIn.click(StandIn.button(studies, "Remover"));
        StandIn.click((javax.swing.AbstractButton) StandIn.get(settings, "okButton"));
        StandIn.waitFor(() -> !settings.isShowing() && !contains(items(), 0), 5000);
        assertEquals(1, items().size());
        assertEquals(alarm, ((ChartElement) items().get(0)).highlight);
        assertNotNull(DataStore.findEntryById(alarm));
    }
}
