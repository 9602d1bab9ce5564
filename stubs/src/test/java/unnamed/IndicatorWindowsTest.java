package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs around an inserted indicator: an IFR inserted in a new pane of a chart window gets
 * another period and its place through "Configurar indicador", then the pane's header buttons
 * maximise and close it (the canvas marks the pane and fires IndMaximize / IndClose); a "Preço"
 * indexed by another asset through its indexing options; and the main window's own chart, whose
 * "Indicador" label inserts through the same dialog and whose canvas' pane events configure,
 * maximise and close there too; and a search in the dialog that matches no entry inserts nothing.
 * A "TPO Profile" on the price pane still leaves drawn the bars that a backtest shown on them
 * leaves uncolored.
 */
public class IndicatorWindowsTest {

    static ChartFrame frame;

    @BeforeClass
    public static void openChart() throws Exception {
        frame = IndicatorsTest.openChartWindow();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    private static Chart pane(int index) throws Exception {
        Chart[] pane = new Chart[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = (Chart) frame.chart.getChartItems().get(index));
        return pane[0];
    }

    @Test
    public void configuresMaximisesAndClosesAnIndicator() throws Exception {
        // "Indicador": the IFR in a new pane
        InsertIndicatorDialog insert = openInsert("Índice de Força Relativa (IFR)");
        JComboBox windows = (JComboBox) StandIn.get(insert, "windowCombo");
        SwingUtilities.invokeAndWait(() -> windows.setSelectedItem("Nova"));
        insertAndClose(insert, "Indicador inserido.");
        StandIn.waitFor(() -> frame.chart.getChartItems().size() == 2, 5000);
        RsiIndicator rsi = (RsiIndicator) pane(1).getSeries(0);
        assertEquals(9, rsi.count);
        float before = rsi.getFloatData()[0][rsi.getFloatData()[0].length - 1];

        // the legend's "Configurar": period 9 -> 5
        SwingUtilities.invokeLater(() -> frame.stateChanged(new ChangeEvent("IndConfig")));
        IndicatorConfigDialog config = StandIn.window(IndicatorConfigDialog.class);
        IndicatorListPanel panel = (IndicatorListPanel) StandIn.get(config, "indicatorPanel");
        SwingUtilities.invokeAndWait(() -> panel.indicatorList.setSelectedIndex(1));
        type(panel, "periodsField", "5");
        // its place, "L": beside the pane before it
        StandIn.click(StandIn.button(config.getContentPane(), "L"));
        IndicatorPositionDialog position = StandIn.window(IndicatorPositionDialog.class);
        SwingUtilities.invokeAndWait(() -> StandIn.find(position.getContentPane(), JComboBox.class).setSelectedItem("Ao lado"));
        StandIn.click(StandIn.button(position.getContentPane(), "OK"));
        StandIn.waitFor(() -> !position.isShowing(), 5000);
        StandIn.click(StandIn.button(config.getContentPane(), "OK"));
        StandIn.waitFor(() -> !config.isShowing(), 5000);
        StandIn.waitFor(() -> ((Chart) frame.chart.getChartItems().get(1)).getSeries(0) instanceof RsiIndicator
                && ((RsiIndicator) ((Chart) frame.chart.getChartItems().get(1)).getSeries(0)).count == 5, 5000);
        RsiIndicator changed = (RsiIndicator) pane(1).getSeries(0);
        StandIn.waitFor(() -> changed.getFloatData() != null, 5000);
        float after = changed.getFloatData()[0][changed.getFloatData()[0].length - 1];
        assertTrue(after > 0 && after < 100);
        assertEquals(1, changed.getGroup());
        assertTrue(before != after);
        assertTrue(frame.chart.settings.description, frame.chart.settings.description.contains(changed.toString()));

        // the pane's maximise button, twice, on the pane that the chart holds then
        boolean[] compact = new boolean[2];
        for (int i = 0; i < 2; i++) {
            int time = i;
            SwingUtilities.invokeAndWait(() -> {
                Chart rsiPane = (Chart) frame.chart.getChartItems().get(1);
                rsiPane.stacked = true;
                frame.stateChanged(new ChangeEvent("IndMaximize"));
                compact[time] = rsiPane.compact;
            });
            assertEquals(time == 0 ? 1 : -1, frame.chart.settings.spare);
        }
        assertTrue(compact[0]);
        assertFalse(compact[1]);

        // the pane's close button
        SwingUtilities.invokeAndWait(() -> {
            ((Chart) frame.chart.getChartItems().get(1)).highlighted = true;
            frame.stateChanged(new ChangeEvent("IndClose"));
        });
        StandIn.waitFor(() -> frame.chart.getChartItems().size() == 1, 5000);
        assertFalse(frame.chart.settings.description.contains(changed.toString()));
    }

    @Test
    public void insertsConfiguresMaximisesAndClosesOnTheMainWindowChart() throws Exception {
        // the "Indicador" label of the main window's chart: a MACD in a new pane
        AppController controller = AppController.getInstance();
        ChartToolbar cell = controller.charts[0];
        StandIn.waitFor(() -> cell.getChart().asset != null, 20000);
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(cell, 0, "Indicador")));
        InsertIndicatorDialog insert = StandIn.window(InsertIndicatorDialog.class);
        JList list = (JList) StandIn.get(insert, "indicatorList");
        JComboBox windows = (JComboBox) StandIn.get(insert, "windowCombo");
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedValue("MACD", false);
            windows.setSelectedItem("Nova");
        });
        int panes = cell.getChartItems().size();
        insertAndClose(insert, "Indicador inserido.");
        StandIn.waitFor(() -> cell.getChartItems().size() == panes + 1
                && ((Chart) cell.getChartItems().get(panes)).getSeries(0) instanceof MacdIndicator
                && IndicatorsTest.hasValues(((Chart) cell.getChartItems().get(panes)).getSeries(0)), 10000);
        assertTrue(cell.settings.description.contains(((Chart) cell.getChartItems().get(panes)).getSeries(0).toString()));

        // the pane's "Configurar", as the canvas fires it to its listeners: short period 12 -> 5
        SwingUtilities.invokeLater(() -> fire(cell, "IndConfig"));
        IndicatorConfigDialog config = StandIn.window(IndicatorConfigDialog.class);
        IndicatorListPanel panel = (IndicatorListPanel) StandIn.get(config, "indicatorPanel");
        SwingUtilities.invokeAndWait(() -> panel.indicatorList.setSelectedIndex(panel.indicatorList.getModel().getSize() - 1));
        type(panel, "shortPeriodField", "5");
        StandIn.click(StandIn.button(config.getContentPane(), "OK"));
        StandIn.waitFor(() -> !config.isShowing(), 5000);
        StandIn.waitFor(() -> cell.getChartItems().size() == panes + 1
                && ((MacdIndicator) ((Chart) cell.getChartItems().get(panes)).getSeries(0)).fastPeriod == 5
                && IndicatorsTest.hasValues(((Chart) cell.getChartItems().get(panes)).getSeries(0)), 10000);
        Chart macdPane = (Chart) cell.getChartItems().get(panes);
        String macd = macdPane.getSeries(0).toString();
        assertTrue(cell.settings.description.contains(macd));

        // its maximise and close buttons, on the pane that the cell holds then (a reload builds new ones)
        boolean[] compact = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            Chart pane = (Chart) cell.getChartItems().get(panes);
            pane.stacked = true;
            fire(cell, "IndMaximize");
            compact[0] = pane.compact;
        });
        assertTrue(compact[0]);
        assertEquals(panes, cell.settings.spare);
        SwingUtilities.invokeAndWait(() -> {
            ((Chart) cell.getChartItems().get(panes)).highlighted = true;
            fire(cell, "IndClose");
        });
        StandIn.waitFor(() -> cell.getChartItems().size() == panes, 5000);
        assertFalse(cell.settings.description.contains(macd));
    }

    @Test
    public void insertsNothingWhenTheSearchFindsNoIndicator() throws Exception {
        // "Indicador": a search that no entry matches, then "Inserir"
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame.chart, 0, "Indicador")));
        InsertIndicatorDialog insert = StandIn.window(InsertIndicatorDialog.class);
        JList list = (JList) StandIn.get(insert, "indicatorList");
        int panes = frame.chart.getChartItems().size();
        int series = pane(0).getSeriesCount();
        search(insert, "xyz");
        try {
            assertEquals(0, list.getModel().getSize());
            StandIn.click((AbstractButton) StandIn.get(insert, "insertButton"));
            SwingUtilities.invokeAndWait(() -> { });
            for (Window w : Window.getWindows())
                assertFalse(w.isShowing() && StandIn.find(w, JOptionPane.class) != null);
            assertEquals(panes, frame.chart.getChartItems().size());
            assertEquals(series, pane(0).getSeriesCount());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && StandIn.find(w, JOptionPane.class) != null)
                        w.dispose();
            });
            search(insert, "");
            StandIn.click(StandIn.button(insert.getContentPane(), "Fechar"));
            StandIn.waitFor(() -> !insert.isShowing(), 5000);
        }
    }

    /** "Indicador" on the chart window, with NAME picked in the dialog's list. */
    private static InsertIndicatorDialog openInsert(String name) throws Exception {
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame.chart, 0, "Indicador")));
        InsertIndicatorDialog insert = StandIn.window(InsertIndicatorDialog.class);
        JList list = (JList) StandIn.get(insert, "indicatorList");
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue(name, false));
        return insert;
    }

    /** "Inserir", the dialog's answer, then "Fechar". */
    private static void insertAndClose(InsertIndicatorDialog insert, String answer) throws Exception {
        StandIn.click((AbstractButton) StandIn.get(insert, "insertButton"));
        assertEquals(answer, StandIn.takeMessage());
        StandIn.click(StandIn.button(insert.getContentPane(), "Fechar"));
        StandIn.waitFor(() -> !insert.isShowing(), 5000);
    }

    /** Pane INDEX, the last one, closed by its header button. */
    private static void closePane(int index) throws Exception {
        Chart pane = pane(index);
        SwingUtilities.invokeAndWait(() -> {
            pane.highlighted = true;
            frame.stateChanged(new ChangeEvent("IndClose"));
        });
        StandIn.waitFor(() -> frame.chart.getChartItems().size() == index, 5000);
    }

    /** Types a search term into the dialog's search field, as the key releases filter the list. */
    private static void search(InsertIndicatorDialog insert, String text) throws Exception {
        JTextField field = (JTextField) StandIn.get(insert, "searchField");
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_Z, 'z'));
        });
    }

    /** Types into a field of the options panel that the dialog's list shows. */
    private static void type(IndicatorListPanel panel, String field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                Object options = StandIn.get(panel, "currentPanel");
                ((JTextField) StandIn.get(options, field)).setText(text);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** What the canvas' fireChange does: each of its change listeners hears the command. */
    private static void fire(ChartToolbar cell, String command) {
        for (Object listener : cell.getChart().changeListeners)
            ((javax.swing.event.ChangeListener) listener).stateChanged(new ChangeEvent(command));
    }

    @Test
    public void insertsAPriceIndexedByAnotherAsset() throws Exception {
        // "Preço" with "Indexar ativo" VALE3, divided field by field ("..." opens the indexing options);
        // "Períodos ATR" emptied under "Renko" first, then hidden again by "Candlestick"
        InsertIndicatorDialog insert = openInsert("Preço");
        JComboBox windows = (JComboBox) StandIn.get(insert, "windowCombo");
        IndicatorOptionsPanel2 price = (IndicatorOptionsPanel2) StandIn.get(insert, "currentPanel");
        SwingUtilities.invokeAndWait(() -> {
            try {
                JComboBox type = (JComboBox) StandIn.get(price, "typeCombo");
                type.setSelectedItem("Renko");
                ((JTextField) StandIn.get(price, "atrPeriodsField")).setText("");
                type.setSelectedItem("Candlestick");
                ((javax.swing.JCheckBox) StandIn.get(price, "indexCheck")).doClick();
                IndicatorsTest.choose(price);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click((AbstractButton) StandIn.get(price, "optionsButton"));
        IndexingOptionsDialog options = StandIn.window(IndexingOptionsDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((AbstractButton) StandIn.get(options, "pairBasedRadio")).doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click(StandIn.button(options.getContentPane(), "OK"));
        StandIn.waitFor(() -> !options.isShowing(), 5000);
        SwingUtilities.invokeAndWait(() -> windows.setSelectedItem("Nova"));
        int panes = frame.chart.getChartItems().size();
        insertAndClose(insert, "Indicador inserido.");
        StandIn.waitFor(() -> frame.chart.getChartItems().size() == panes + 1
                && ((Chart) frame.chart.getChartItems().get(panes)).getSeries(0).getValues() != null, 10000);
        PriceSeries indexed = (PriceSeries) pane(panes).getSeries(0);
        assertEquals("VALE3", indexed.indexName);
        assertEquals(1, indexed.indexShift);
        ArrayList own = HistoryCache.getBars(frame.chart.settings.name, TimeFrame.Diario, 0);
        ArrayList divisor = HistoryCache.getBars("VALE3", TimeFrame.Diario, 0);
        TradeRecord last = (TradeRecord) indexed.getValues().get(indexed.getValues().size() - 1);
        assertEquals(((TradeRecord) own.get(own.size() - 1)).finalCapital
                / ((TradeRecord) divisor.get(divisor.size() - 1)).finalCapital, last.finalCapital, 1e-4);

        // closed again by its header button
        closePane(panes);
    }

    @Test
    public void insertsAnIfrWithItsLevelsAfterTheCumulativeBoxIsTurnedOff() throws Exception {
        // "Cumulativo" on, its period emptied, off again; then "Sobrecompra" 80
        InsertIndicatorDialog insert = openInsert("Índice de Força Relativa (IFR)");
        JComboBox windows = (JComboBox) StandIn.get(insert, "windowCombo");
        Object rsi = StandIn.get(insert, "currentPanel");
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton cumulative = (AbstractButton) StandIn.get(rsi, "cumulativeBox");
            cumulative.doClick();
            ((JTextField) StandIn.get(rsi, "cumulativeField")).setText("");
            cumulative.doClick();
            ((JTextField) StandIn.get(rsi, "overboughtField")).setText("80");
            windows.setSelectedItem("Nova");
        });
        int panes = frame.chart.getChartItems().size();
        insertAndClose(insert, "Indicador inserido.");
        StandIn.waitFor(() -> frame.chart.getChartItems().size() == panes + 1, 5000);
        RsiIndicator inserted = (RsiIndicator) pane(panes).getSeries(0);
        closePane(panes);
        assertEquals(80f, inserted.upperLevel, 0f);
    }

    @Test
    public void betaAgainstAShorterHistoryHasNoNaN() throws Exception {
        // "Beta" against an option listed long after the chart's first bar: bars before the
        // option's history have no beta, the later ones a finite one
        InsertIndicatorDialog insert = openInsert("Beta");
        JComboBox windows = (JComboBox) StandIn.get(insert, "windowCombo");
        IndicatorSourcePanel panel = (IndicatorSourcePanel) StandIn.get(insert, "currentPanel");
        java.lang.reflect.Method setAsset = IndicatorSourcePanel.class.getDeclaredMethod("setAsset", Asset.class);
        setAsset.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                setAsset.invoke(panel, AssetCatalog.getItem("PETRG50"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            windows.setSelectedItem("Nova");
        });
        int panes = frame.chart.getChartItems().size();
        insertAndClose(insert, "Indicador inserido.");
        StandIn.waitFor(() -> frame.chart.getChartItems().size() == panes + 1
                && IndicatorsTest.hasValues(((Chart) frame.chart.getChartItems().get(panes)).getSeries(0)), 10000);
        float[] beta = pane(panes).getSeries(0).getFloatData()[0];
        closePane(panes);
        for (int i = 0; i < beta.length; i++)
            assertFalse("bar " + i, Float.isNaN(beta[i]) || Float.isInfinite(beta[i]));
        assertTrue(beta[beta.length - 1] != Float.MIN_VALUE);
    }

    @Test
    public void elderImpulseLeavesTheBarsBeforeItsFirstStateUncolored() throws Exception {
        // "Elder Impulse System" on the price pane colors a bar only from its first computed state
        InsertIndicatorDialog insert = openInsert("Elder Impulse System");
        insertAndClose(insert, "Indicador inserido.");
        Chart price = pane(0);
        StandIn.waitFor(() -> price.getSeries(price.getSeriesCount() - 1) instanceof ElderImpulse
                && price.getSeries(price.getSeriesCount() - 1).getFloatData() != null, 10000);
        int bars = price.getSeries(price.getSeriesCount() - 1).getFloatData()[0].length;
        java.awt.Color[] colors = new java.awt.Color[2];
        SwingUtilities.invokeAndWait(() -> {
            colors[0] = price.getColor(0, 1);
            colors[1] = price.getColor(0, bars - 1);
            // the series goes again, as the chart's settings keep it
            price.removeSeries(price.getSeriesCount() - 1);
            frame.chart.getChart().chartModel.setLevelItems(frame.chart.getChartItems());
            frame.chart.settings.description = frame.chart.getChart().chartModel.toString();
            frame.chart.setSettings(frame.chart.settings);
        });
        assertEquals(null, colors[0]);
        assertTrue(colors[1] != null);
    }

    @Test
    public void tpoProfileOnThePricePaneKeepsTheBarsThatABacktestLeavesUncolored() throws Exception {
        // an example backtest imported ("Backtests", "Exemplos") and run on the chart's bars
        // ("Configurar", "Execução de Setups", "Inserir": a "Backtest" shown on "Indicador")
        AppController controller = AppController.getInstance();
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Backtests")));
        BacktestFrame backtests = StandIn.window(BacktestFrame.class);
        StandIn.click(StandIn.button(backtests.getContentPane(), "Exemplos"));
        ExamplesDialog examples = StandIn.window(ExamplesDialog.class);
        SwingUtilities.invokeAndWait(() -> StandIn.find(examples.getContentPane(), JList.class).setSelectedIndex(0));
        StandIn.click(StandIn.button(examples.getContentPane(), "Importar"));
        StandIn.waitFor(() -> !examples.isShowing() && IndicatorRegistry.keys().size() > 0, 10000);
        SwingUtilities.invokeAndWait(backtests::dispose);
        SwingUtilities.invokeLater(() -> frame.stateChanged(new ChangeEvent("Config")));
        ChartSettingsDialog settings = StandIn.window(ChartSettingsDialog.class);
        StandIn.click(StandIn.button((java.awt.Container) StandIn.get(settings, "setupsPanel"), "Inserir"));
        ExecutionDialog execution = StandIn.window(ExecutionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) StandIn.get(execution, "nameField")).setText("Médias");
            ((JComboBox) StandIn.get(execution, "typeCombo")).setSelectedItem("Backtest");
            ((JComboBox) StandIn.get(execution, "backtestCombo")).setSelectedIndex(0);
            ((JComboBox) StandIn.get(execution, "backgroundCombo")).setSelectedItem("Indicador");
        });
        StandIn.click(StandIn.button(execution.getContentPane(), "OK"));
        StandIn.waitFor(() -> !execution.isShowing(), 5000);
        StandIn.click((AbstractButton) StandIn.get(settings, "okButton"));
        StandIn.waitFor(() -> !settings.isShowing(), 10000);
        // "TPO Profile" on the price pane
        insertAndClose(openInsert("TPO Profile"), "Indicador inserido.");
        ChartCanvas canvas = frame.chart.getChart();
        StandIn.waitFor(() -> canvas.compactMode
                && ((Chart) frame.chart.getChartItems().get(0)).getSeries(0).getEntryCount() > 0, 10000);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(canvas.getWidth(), canvas.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
        // a bar in the middle of the view is drawn across its range, over the pane's background
        ArrayList items = canvas.asset.getValues();
        int middle = ((int) StandIn.get(canvas, "firstBar") + items.size()) / 2;
        TradeRecord bar = (TradeRecord) items.get(middle);
        java.lang.reflect.Method xForIndex = ChartCanvas.class.getDeclaredMethod("xForIndex", int.class);
        xForIndex.setAccessible(true);
        int y = pane(0).valueToCoord((bar.open + bar.close) / 2);
        int drawn = image.getRGB((int) xForIndex.invoke(canvas, middle), y), background = image.getRGB(1, y);
        // the TPO Profile and the execution go again, as the chart's settings keep them
        SwingUtilities.invokeAndWait(() -> {
            Chart price = (Chart) frame.chart.getChartItems().get(0);
            price.removeSeries(price.getSeriesCount() - 1);
            canvas.chartModel.setLevelItems(frame.chart.getChartItems());
            canvas.chartModel.setTags(null);
            frame.chart.settings.description = canvas.chartModel.toString();
            frame.chart.setSettings(frame.chart.settings);
        });
        assertTrue("bar " + middle + " is drawn", drawn != background);
    }

    @Test
    public void refusesAnAtrFactorOfOnlyTheDecimalComma() throws Exception {
        // "Canais de Keltner" with "," alone in "Fator ATR": the dialog says why it inserts nothing
        InsertIndicatorDialog insert = openInsert("Canais de Keltner");
        Object keltner = StandIn.get(insert, "currentPanel");
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(keltner, "atrFactorField")).setText(","));
        insertAndClose(insert, "O fator ATR é inválido.");
    }
}
