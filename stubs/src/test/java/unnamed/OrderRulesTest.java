package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The rules the order window, the day-trade ticket and the chart ticket rest on: the result of
 * the fills at their average cost, the history that joins the past orders with today's fills,
 * and the day's loss limit that blocks new positions.
 */
public class OrderRulesTest {

    static Order fill(String symbol, int side, float quantity, float price, int daysAgo) {
        Order order = new Order();
        order.symbol = symbol;
        order.side = side;
        order.quantity = order.filledQuantity = quantity;
        order.price = order.fillPrice = price;
        order.status = "2";
        order.clientOrderId = symbol + side + quantity + price + daysAgo;
        order.orderDate = Calendar.getInstance();
        order.orderDate.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return order;
    }

    @Test
    public void profitFollowsTheAverageCostThroughATurn() {
        AverageCost cost = new AverageCost();
        cost.ticker = "XPTO3";
        cost.addTrade(fill("XPTO3", 1, 100, 10, 0));
        cost.addTrade(fill("XPTO3", 1, 100, 12, 0));
        cost.addTrade(fill("XPTO3", 2, 150, 13, 0));
        // 150 sold at 13 against the average of 11
        assertEquals(300f, cost.getRealizedProfit(), 0.001f);
        // 100 more sold at 10: 50 close at a loss, 50 open a sold position at 10
        cost.addTrade(fill("XPTO3", 2, 100, 10, 0));
        assertEquals(250f, cost.getRealizedProfit(), 0.001f);
        cost.price = 9;
        assertEquals(50f, cost.getUnrealizedProfit(), 0.001f);
        assertEquals(300f, cost.getTotalProfit(), 0.001f);
        assertEquals(4, cost.tradeCount);
        // an order without fills changes nothing
        Order open = fill("XPTO3", 1, 100, 9, 0);
        open.filledQuantity = 0;
        cost.addTrade(open);
        assertEquals(4, cost.tradeCount);
    }

    @Test
    public void historyJoinsPastOrdersWithTodaysFillsAndTheLossLimitBlocks() {
        ArrayList past = new ArrayList();
        past.add(fill("XPTO3", 1, 100, 20, 3));
        MarketState.setSecondaryOrders(past);
        assertSame(past, MarketState.getMergedOrders());

        ArrayList today = new ArrayList();
        today.add(fill("ABCD4", 1, 100, 10, 0));
        today.add(fill("ABCD4", 2, 100, 8, 0));
        Order open = fill("ABCD4", 1, 100, 7, 0);
        open.filledQuantity = 0;
        open.status = "0";
        today.add(open);
        MarketState.setOrders(today);
        // the history holds the past order and today's two fills, not the open order
        assertEquals(3, MarketState.getMergedOrders().size());
        assertFalse(MarketState.getMergedOrders().contains(open));
        assertEquals(-200f, MarketState.getAggregate("ABCD4", true).getRealizedProfit(), 0.001f);
        assertEquals(null, MarketState.getAggregate("XPTO3", true));
        assertEquals(0f, MarketState.getAggregate("XPTO3", false).getRealizedProfit(), 0.001f);

        // "Prejuízo máximo no dia": 200 lost today blocks a limit of 150, not one of 250
        MarketState.setSession(new TradeSetup());
        MarketState.setMaxLoss(150);
        assertTrue(MarketState.isOrderEligible(open));
        MarketState.setMaxLoss(250);
        assertFalse(MarketState.isOrderEligible(open));
        MarketState.setMaxLoss(0);
        assertFalse(MarketState.isOrderEligible(open));
        // not while the intraday position of the asset is open
        MarketState.setMaxLoss(150);
        Position position = new Position();
        position.ticker = "ABCD4";
        position.buyQuantity = 100;
        Hashtable positions = new Hashtable();
        positions.put("ABCD4", position);
        MarketState.setPositions(positions);
        assertFalse(MarketState.isOrderEligible(open));
    }
}
