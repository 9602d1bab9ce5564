package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.selsatec.SelsaTec;

/**
 * The job "insert an indicator on a chart": each of InsertIndicatorDialog's entries is inserted
 * through the dialog, on a chart window opened from the main window ("Gráficos / Novo Gráfico")
 * with the stand-in's history, and its series must hold values computed from those bars.
 */
@RunWith(Parameterized.class)
public class IndicatorsTest {

    @Parameters(name = "{index}")
    public static List<Object[]> entries() {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int i = 0; i < 148; i++)
            list.add(new Object[] { i });
        return list;
    }

    private final int entry;

    public IndicatorsTest(int entry) {
        this.entry = entry;
    }

    static ChartFrame frame;
    static InsertIndicatorDialog dialog;
    static String symbol;

    @BeforeClass
    public static void openChart() throws Exception {
        frame = openChartWindow();
        symbol = frame.chart.settings.name;
    }

    /** Logs in and opens a chart window from the main window ("Gráficos / Novo Gráfico"). */
    static ChartFrame openChartWindow() throws Exception {
        StandIn.start();
        SelsaTec.main(new String[0]);
        LoginDialog login = StandIn.window(LoginDialog.class);
        JTextField email = StandIn.find(login.getContentPane(), JTextField.class);
        JPasswordField password = StandIn.find(login.getContentPane(), JPasswordField.class);
        SwingUtilities.invokeAndWait(() -> {
            email.setText("demo@selsatec.local");
            password.setText("demo123");
        });
        StandIn.click(StandIn.button(login.getContentPane(), "OK"));
        AppController controller = AppController.getInstance();
        StandIn.waitFor(() -> controller.quoteTable.getRowCount() > 0
                && controller.charts[0].getChart().charts != null, 30000);

        StandIn.click(menuItem(SwingUtilities.getWindowAncestor(controller), "Novo Gráfico"));
        ChartFrame chartFrame = StandIn.window(ChartFrame.class);
        StandIn.waitFor(() -> chartFrame.chart.getChart().asset != null
                && chartFrame.chart.getChart().asset.getValues() != null
                && chartFrame.chart.getChart().asset.getValues().size() > 50, 30000);
        return chartFrame;
    }

    /** The chart's "Indicador" label opens the dialog on the chart's current panes. */
    @org.junit.Before
    public void openDialog() throws Exception {
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame.chart, 0, "Indicador")));
        dialog = StandIn.window(InsertIndicatorDialog.class);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    static AbstractButton menuItem(Window window, String text) {
        JMenuBar bar = ((RootPaneContainer) window).getRootPane().getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                    return menu.getItem(i);
        }
        return null;
    }

    /** True when the series holds a computed value: a finite number that is no "no value" mark. */
    static boolean hasValues(ChartSeries series) {
        if (series instanceof VolumeProfile) // built when it is drawn, from the chart's bars
            return ((VolumeProfile) series).buildProfile(frame.chart.getChart().asset.getValues(), 0,
                    frame.chart.getChart().asset.getValues().size()) != null;
        float[][] f = series.getFloatData();
        for (int r = 0; f != null && r < f.length; r++)
            for (int i = 0; f[r] != null && i < f[r].length; i++)
                if (!Float.isNaN(f[r][i]) && !Float.isInfinite(f[r][i]) && f[r][i] != Float.MIN_VALUE
                        && f[r][i] != Float.MAX_VALUE && f[r][i] != -Float.MAX_VALUE && f[r][i] != 0)
                    return true;
        double[][] d = series.getDoubleData();
        for (int r = 0; d != null && r < d.length; r++)
            for (int i = 0; d[r] != null && i < d[r].length; i++)
                if (!Double.isNaN(d[r][i]) && !Double.isInfinite(d[r][i]) && d[r][i] != Float.MIN_VALUE
                        && d[r][i] != Float.MAX_VALUE && d[r][i] != -Float.MAX_VALUE && d[r][i] != 0)
                    return true;
        boolean[] flags = series.getFlags();
        for (int i = 0; flags != null && i < flags.length; i++)
            if (flags[i])
                return true;
        return series.getEntryCount() > 0 || (series.getValues() != null && series.getValues().size() > 0);
    }

    static ChartSeries last;
    static int panes;

    /** The pane or series goes again, so that the next entry finds room, on the chart's first asset. */
    @org.junit.After
    public void removeInserted() throws Exception {
        StandIn.click(StandIn.button(dialog.getContentPane(), "Fechar"));
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);
        if (!symbol.equals(frame.chart.settings.name) || frame.chart.getPeriod() != TimeFrame.Diario)
            show(symbol, TimeFrame.Diario);
        if (MarketState.isLoggedIn())
            routing("Desativar", "Roteamento de Ordens desativado com sucesso.");
        SwingUtilities.invokeAndWait(() -> {
            ArrayList now = frame.chart.getChartItems();
            while (now.size() > 1)
                now.remove(now.size() - 1);
            while (((Chart) now.get(0)).getSeriesCount() > 1)
                ((Chart) now.get(0)).removeSeries(((Chart) now.get(0)).getSeriesCount() - 1);
            frame.chart.getChart().chartModel.setLevelItems(now);
            frame.chart.settings.description = frame.chart.getChart().chartModel.toString();
            frame.chart.setSettings(frame.chart.settings);
            last = null;
        });
    }

    /** Shows an asset (Ctrl+A, as the user picks it) and a period (the period combo) on the chart, with its bars. */
    static void show(String code, TimeFrame period) throws Exception {
        if (!code.equals(frame.chart.settings.name)) {
            SwingUtilities.invokeLater(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame.getRootPane(), 0, "K09")));
            AssetDialog assets = StandIn.window(AssetDialog.class);
            JList list = StandIn.find(assets.getContentPane(), JList.class);
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (code.equals(((Asset) list.getModel().getElementAt(i)).code))
                        list.setSelectedIndex(i);
            });
            StandIn.click(StandIn.button(assets.getContentPane(), "OK"));
            StandIn.waitFor(() -> code.equals(frame.chart.settings.name), 20000);
        }
        if (frame.chart.getPeriod() != period)
            SwingUtilities.invokeAndWait(() -> frame.chart.selectPeriodIndex(period.ordinal()));
        StandIn.waitFor(() -> frame.chart.getPeriod() == period && frame.chart.getChart().asset != null
                && HistoryCache.getBars(code, period, 0) != null
                && frame.chart.getChart().asset.getValues().size() == HistoryCache.getBars(code, period, 0).size(), 30000);
    }

    /** Order routing turned on or off in Minha Conta ("Ativar", "Desativar"), to the broker stand-in. */
    static void routing(String button, String message) throws Exception {
        AppController controller = AppController.getInstance();
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new java.awt.event.ActionEvent(controller, 0, "Minha Conta")));
        AccountDialog account = StandIn.window(AccountDialog.class);
        if (button.equals("Ativar"))
            SwingUtilities.invokeAndWait(() -> account.brokerCombo.setSelectedIndex(0));
        StandIn.click(StandIn.button(account.getContentPane(), button));
        assertEquals(message, StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> account.setVisible(false));
    }

    /** Order routing turned on and the chart's asset bought from the chart's own ticket. */
    static void buyFromTheChart() throws Exception {
        routing("Ativar", "Roteamento de Ordens ativado com sucesso.");
        // ChartFrame.init lays out again only when the frame's size differs from its root pane's,
        // as under a window manager's decorations; Xvfb has none, so the test gives it a new size
        SwingUtilities.invokeAndWait(() -> frame.setSize(frame.getWidth() + 1, frame.getHeight()));
        OrderEntryPanel ticket = frame.chartOperationPanel;
        StandIn.waitFor(() -> ticket.isVisible() && ticket.selectedPosition != null, 10000);
        Object button = StandIn.get(ticket, "buyMarketButton");
        SwingUtilities.invokeLater(() -> ticket.actionPerformed(new java.awt.event.ActionEvent(button, 0, "")));
        StandIn.waitFor(() -> MarketState.getPosition(symbol) != null && MarketState.getPosition(symbol).sellQuantity > 0, 10000);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * The choices that a panel leaves to the user, made as its pickers make them: a second asset
     * (AssetDialog's result goes to the panel's Asset setter), an indicator operand (IndicatorDialog's
     * result goes to the selection field and its name to the text field).
     */
    static void choose(IndicatorOptionsPanel panel) throws Exception {
        for (java.lang.reflect.Method m : panel.getClass().getDeclaredMethods())
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Asset.class) {
                m.setAccessible(true);
                m.invoke(panel, AssetCatalog.getItem("VALE3"));
            }
        if (panel instanceof ReferencePanel) {
            set(panel, "selectedIndicator", new MovingAverage());
            ((JTextField) StandIn.get(panel, "indicatorNameField")).setText("Média Móvel");
        }
        if (panel instanceof IndicatorColorPanel)
            ((JComboBox) StandIn.get(panel, "styleCombo")).setSelectedIndex(0);
        if (panel instanceof IndicatorOperandPanel) {
            set(panel, "leftIndicator", new MovingAverage());
            ((JTextField) StandIn.get(panel, "leftField")).setText("Média Móvel");
            set(panel, "rightIndicator", new RsiIndicator());
            ((JTextField) StandIn.get(panel, "rightField")).setText("IFR");
        }
    }

    @Test
    public void insertsAndComputes() throws Exception {
        JList list = (JList) StandIn.get(dialog, "indicatorList");
        JComboBox windows = (JComboBox) StandIn.get(dialog, "windowCombo");
        AbstractButton insert = (AbstractButton) StandIn.get(dialog, "insertButton");
        ArrayList panes = frame.chart.getChartItems();
        String[] name = new String[1];
        int[] before = new int[2];
        SwingUtilities.invokeAndWait(() -> name[0] = String.valueOf(list.getModel().getElementAt(entry)));
        // signals of the mini index against the mini dollar, on 15 minutes
        if (name[0].equals("Algoritmo (Futuros)"))
            show("WINFUT", TimeFrame.Intra15);
        // the user's position in the chart's asset
        if (name[0].equals("Negociação/Posição"))
            buyFromTheChart();
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedIndex(entry);
            try {
                choose((IndicatorOptionsPanel) ((Object[]) StandIn.get(dialog, "filteredPanels"))[entry]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // a new pane where the indicator may have one, else the price pane
            int target = -1;
            for (int i = 0; i < windows.getItemCount(); i++)
                if ("Nova".equals(String.valueOf(windows.getItemAt(i))) && target < 0)
                    target = i;
            if (target < 0 && windows.getItemCount() > 0)
                target = 0;
            windows.setSelectedIndex(target);
            before[0] = panes.size();
            before[1] = ((Chart) panes.get(0)).getSeriesCount();
        });
        StandIn.click(insert);
        if (name[0].equals("Múltiplos Setups")) {
            // plots the signals of the user's setups: none are saved yet
            assertEquals("É necesário inserir pelo menos um setup.", StandIn.takeMessage());
            return;
        }
        assertEquals(name[0], "Indicador inserido.", StandIn.takeMessage());
        StandIn.waitFor(() -> frame.chart.getChart().asset != null, 10000);
        ChartSeries[] added = new ChartSeries[1];
        SwingUtilities.invokeAndWait(() -> {
            ArrayList now = frame.chart.getChartItems();
            if (now.size() > before[0])
                added[0] = ((Chart) now.get(now.size() - 1)).getSeries(0);
            else
                added[0] = ((Chart) now.get(0)).getSeries(((Chart) now.get(0)).getSeriesCount() - 1);
        });
        assertNotNull(name[0], added[0]);
        last = added[0];
        StandIn.waitFor(() -> hasValues(added[0]), 5000);

    }
}
