package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The day-trade ticket ("Boleta Day Trade") and its stop configuration, routed to the stand-in's broker. */
public class DayTradeTest {

    static AppController controller;
    static DayTradeTicketFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        IndicatorsTest.routing("Ativar", "Roteamento de Ordens ativado com sucesso.");
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Boleta Day Trade")));
        frame = StandIn.window(DayTradeTicketFrame.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIn.stop();
    }

    static String label(String name) throws Exception {
        return ((JLabel) StandIn.get(frame, name)).getText().trim();
    }

    /** Presses one of the ticket's buttons as a click does. */
    static void press(String name) throws Exception {
        Object button = StandIn.get(frame, name);
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(button, 0, "")));
    }

    /** Adds an asset tab through the "|+" tab and the asset dialog. */
    static void addAsset(String code) throws Exception {
        TabBar tabs = (TabBar) StandIn.get(frame, "sideTabs");
        SwingUtilities.invokeLater(() -> {
            tabs.selectedIndex = 1;
            frame.stateChanged(new ChangeEvent(tabs));
        });
        AssetDialog dialog = StandIn.window(AssetDialog.class);
        JList list = (JList) StandIn.get(dialog, "assetList");
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (((Asset) list.getModel().getElementAt(i)).code.equals(code))
                    list.setSelectedIndex(i);
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> frame.selectedEntry != null && code.equals(frame.selectedEntry.name), 5000);
    }

    @Test
    public void buysReversesAndFlattensAtMarket() throws Exception {
        addAsset("ITUB4");
        JTextField quantity = (JTextField) StandIn.get(frame, "quantityField");
        StandIn.waitFor(() -> quantity.getText().equals("100"), 5000);

        press("buyMarketButton");
        StandIn.waitFor(() -> MarketState.getPosition("ITUB4") != null && MarketState.getPosition("ITUB4").sellQuantity == 100, 10000);
        StandIn.waitFor(() -> {
            try {
                return label("sideValueLabel").equals("C") && label("positionQuantityValueLabel").equals("100");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        // a market buy goes at the ask plus the limit variation, down to the tick
        Order buy = (Order) MarketState.getOrders().get(MarketState.getOrders().size() - 1);
        StockQuote quote = HistoryCache.getInstrument("ITUB4");
        float limit = quote.bestAsk + quote.bestAsk / 100 * frame.selectedEntry.ratio;
        assertEquals((int) (limit / AssetCatalog.getItem("ITUB4").getTickSize()) * AssetCatalog.getItem("ITUB4").getTickSize(), buy.price, 0.001);

        press("invertPositionButton");
        StandIn.waitFor(() -> MarketState.getPosition("ITUB4").sellQuantity == -100, 10000);
        assertEquals(2, ((Order) MarketState.getOrders().get(MarketState.getOrders().size() - 1)).side);
        assertEquals(200f, ((Order) MarketState.getOrders().get(MarketState.getOrders().size() - 1)).quantity, 0f);

        press("zeroPositionButton");
        StandIn.waitFor(() -> MarketState.getPosition("ITUB4").sellQuantity == 0, 10000);
        press("zeroPositionButton");
        assertEquals("Posição do ativo já está zerada.", StandIn.takeMessage());
    }

    /** The ticket's 100 default shares of CODE bought by BUTTON, waited for in the position. */
    private static void buy100(String code, String button) throws Exception {
        addAsset(code);
        JTextField quantity = (JTextField) StandIn.get(frame, "quantityField");
        StandIn.waitFor(() -> quantity.getText().equals("100"), 5000);
        Position before = MarketState.getPosition(code);
        float held = before != null ? before.sellQuantity : 0;
        press(button);
        StandIn.waitFor(() -> MarketState.getPosition(code) != null && MarketState.getPosition(code).sellQuantity == held + 100, 10000);
    }

    @Test
    public void flattensAllAtTheBidAsTheSingleZeroDoes() throws Exception {
        buy100("ITUB4", "buyMarketButton");

        press("zeroAllButton");
        StandIn.waitFor(() -> MarketState.getPosition("ITUB4").sellQuantity == 0, 10000);
        // closing a bought position sells at the bid less the limit variation, down to the tick
        Order sell = null;
        for (Object o : MarketState.getOrders())
            if (((Order) o).symbol.equals("ITUB4"))
                sell = (Order) o;
        assertEquals(2, sell.side);
        StockQuote quote = HistoryCache.getInstrument("ITUB4");
        float limit = quote.bestBid - quote.bestBid / 100 * frame.selectedEntry.ratio;
        double tick = AssetCatalog.getItem("ITUB4").getTickSize();
        assertEquals((int) (limit / tick) * tick, sell.price, 0.001);
    }

    @Test
    public void buysAtTheAsk() throws Exception {
        // a buy at the best offer (46.78, not exact in a float) fills as a crossing order does
        buy100("PETR4", "buyAskButton");
        Order buy = (Order) MarketState.getOrders().get(MarketState.getOrders().size() - 1);
        assertEquals(46.78f, buy.price, 0);
    }

    @Test
    public void buysAtMarketWithNoVariationAtTheAsk() throws Exception {
        addAsset("PETR4");
        float ratio = frame.selectedEntry.ratio;
        frame.selectedEntry.ratio = 0;
        try {
            int sent = MarketState.getOrders().size();
            Position before = MarketState.getPosition("PETR4");
            float held = before != null ? before.sellQuantity : 0;
            press("buyMarketButton");
            StandIn.waitFor(() -> MarketState.getOrders().size() > sent, 10000);
            // the ask, 46.78, is on a tick and stays there, so the buy fills
            assertEquals(46.78f, ((Order) MarketState.getOrders().get(sent)).price, 0);
            StandIn.waitFor(() -> MarketState.getPosition("PETR4").sellQuantity == held + 100, 10000);
        } finally {
            frame.selectedEntry.ratio = ratio;
        }
    }

    @Test
    public void configuresTheStopsSentWithTheOrders() throws Exception {
        addAsset("VALE3");
        addAsset("PETR4F");
        // back to the VALE3 tab, which is not the last one
        TabBar symbols = (TabBar) StandIn.get(frame, "symbolTabs");
        SwingUtilities.invokeAndWait(() -> {
            symbols.setSelectedIndex(symbols.tabTitles.indexOf("VALE3"));
            frame.stateChanged(new ChangeEvent(symbols));
        });
        assertEquals("VALE3", frame.selectedEntry.name);
        SwingUtilities.invokeLater(() -> {
            try {
                frame.actionPerformed(new ActionEvent(StandIn.get(frame, "configMenuItem"), 0, ""));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StopConfigDialog dialog = StandIn.window(StopConfigDialog.class);
        assertEquals("Configurar Boleta Day Trade", dialog.getTitle());
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComboBox) StandIn.get(dialog, "stopLossTypeCombo")).setSelectedIndex(2);
                ((JComboBox) StandIn.get(dialog, "stopGainTypeCombo")).setSelectedIndex(2);
                ((JComboBox) StandIn.get(dialog, "positionCombo")).setSelectedIndex(1);
                ((JTextField) StandIn.get(dialog, "stopLossField")).setText("0,50");
                ((JTextField) StandIn.get(dialog, "stopGainField")).setText("1,00");
                ((javax.swing.JCheckBox) StandIn.get(dialog, "movingStopCheck")).setSelected(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click((AbstractButton) StandIn.get(dialog, "movingStopButton"));
        TrailingStopDialog trailing = StandIn.window(TrailingStopDialog.class);
        assertEquals("Configurar Stop Móvel (pts)", trailing.getTitle());
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) StandIn.get(trailing, "gainField")).setText("0,80");
                ((JTextField) StandIn.get(trailing, "distanceField")).setText("0,20");
                ((JTextField) StandIn.get(trailing, "frequencyField")).setText("0,10");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click((AbstractButton) StandIn.get(trailing, "okButton"));
        StandIn.waitFor(() -> !trailing.isShowing(), 5000);
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);

        TradeRule rule = AppController.findRule("VALE3");
        assertNotNull(rule);
        assertEquals(2, rule.stopLossType);
        assertEquals(0.5f, rule.stopLoss, 0.001f);
        assertEquals(1f, rule.stopGain, 0.001f);
        assertTrue(rule.intraday);
        // the moving stop comes back with the rule
        assertEquals(2, rule.movingStopType);
        assertEquals(0.8f, rule.movingStopPoints, 0.001f);
        assertEquals(0.1f, rule.movingStopLimit, 0.001f);
        assertEquals("Posição Intraday", StandIn.get(StandIn.get(frame, "positionPanel"), "title"));
        // each tab still stands for the rule at its index
        assertEquals(symbols.tabTitles.indexOf("VALE3"), MarketState.getSession().rules.indexOf(rule));

        // the intraday position of the order sent with the stop rule
        press("buyMarketButton");
        StandIn.waitFor(() -> MarketState.getPosition("VALE3") != null && MarketState.getPosition("VALE3").buyQuantity == 100, 10000);
        StandIn.waitFor(() -> {
            try {
                return label("sideValueLabel").equals("C");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    @Test
    public void tradesFromTheChartTicket() throws Exception {
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Novo Gráfico")));
        ChartFrame chart = StandIn.window(ChartFrame.class);
        OrderEntryPanel panel = chart.chartOperationPanel;
        StandIn.waitFor(() -> panel.isVisible() && panel.selectedPosition != null, 10000);
        String symbol = panel.selectedPosition.name;
        assertEquals("PETR4", symbol);
        Position before = MarketState.getPosition(symbol);
        float held = before != null ? before.sellQuantity : 0;
        Object button = StandIn.get(panel, "buyMarketButton");
        SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(button, 0, "")));
        StandIn.waitFor(() -> MarketState.getPosition(symbol) != null && MarketState.getPosition(symbol).sellQuantity == held + 100, 10000);
        SwingUtilities.invokeAndWait(() -> chart.setVisible(false));
    }

    @Test
    public void cancelsTheOpenOrders() throws Exception {
        addAsset("BBDC4");
        // a buy at the bid stays open in the book
        press("buyBidButton");
        StandIn.waitFor(() -> OrdersTest.order("BBDC4") != null && OrdersTest.order("BBDC4").isActive(), 10000);
        Object item = StandIn.get(frame, "cancelOrdersMenuItem");
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(item, 0, "")));
        StandIn.waitFor(() -> OrdersTest.order("BBDC4").getStatusLabel().equals("Cancelada"), 10000);
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(item, 0, "")));
        assertEquals("Nenhuma ordem a ser cancelada.", StandIn.takeMessage());
    }
}
