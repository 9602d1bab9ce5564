package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The options window's prices and greeks against values worked out by hand from the Black & Scholes
 * formula: S 100, K 100, r 5%, T 1 year, volatility 20% give d1 0.35, d2 0.15, N(d1) 0.63683,
 * N(d2) 0.55962, call 10.4506, put 5.5735.
 */
public class OptionPricerTest {

    private static final double CALL = 10.450584, PUT = 5.573526;

    @Test
    public void blackScholesPricesCallAndPut() {
        assertEquals(CALL, OptionPricer.simulatePrice(0, true, 100, 100, 0.05, 1, 0.2), 1e-4);
        assertEquals(PUT, OptionPricer.simulatePrice(0, false, 100, 100, 0.05, 1, 0.2), 1e-4);
        // out of the money: S 40, K 45, r 10%, T 0.5, volatility 30%
        assertEquals(2.270909, OptionPricer.simulatePrice(0, true, 40, 45, 0.1, 0.5, 0.3), 1e-4);
        assertEquals(5.076233, OptionPricer.simulatePrice(0, false, 40, 45, 0.1, 0.5, 0.3), 1e-4);
    }

    @Test
    public void binomialTreeConvergesOnTheClosedForm() {
        // 1024 steps: the error of the tree is of the order of 1/1024 of the price.
        assertEquals(CALL, OptionPricer.simulatePrice(1, true, 100, 100, 0.05, 1, 0.2), 0.01);
        assertEquals(PUT, OptionPricer.simulatePrice(1, false, 100, 100, 0.05, 1, 0.2), 0.01);
        assertEquals(2.270909, OptionPricer.simulatePrice(1, true, 40, 45, 0.1, 0.5, 0.3), 0.01);
    }

    @Test
    public void monteCarloLiesWithinItsStatisticalError() {
        // 10000 paths, seeded from the clock: the standard error is the payoff's standard deviation
        // (about 14.7 for the call and 8.6 for the put) over 100; four of them are allowed.
        assertEquals(CALL, OptionPricer.simulatePrice(2, true, 100, 100, 0.05, 1, 0.2), 0.6);
        assertEquals(PUT, OptionPricer.simulatePrice(2, false, 100, 100, 0.05, 1, 0.2), 0.35);
    }

    @Test
    public void anUnknownModelPricesNothing() {
        assertEquals(0, OptionPricer.simulatePrice(3, true, 100, 100, 0.05, 1, 0.2), 0);
    }

    @Test
    public void greeksAndImpliedVolatilityOfACall() {
        PositionState call = OptionPricer.priceWithGreeks("TESTCALL", 0, true, 100, 100, 0.05, 1, 0.2, CALL);
        assertEquals(CALL, call.peakPrice, 1e-4);
        assertEquals(0.636831, call.unrealizedPnl, 1e-5);     // delta N(d1)
        assertEquals(0.018762, call.realizedPnl, 1e-5);       // gamma φ(d1) / (S σ √T)
        assertEquals(0.375240, call.exposure, 1e-5);          // vega per volatility point
        assertEquals(-0.025452, call.dailyPnl, 1e-5);         // theta per trading day
        assertEquals(0.532325, call.weightedCost, 1e-5);      // rho per rate point
        assertEquals(20, call.totalCost, 0.1);                // implied volatility (%) of the price paid
        assertEquals(20, call.quantity, 0);                   // volatility used (%)
        assertEquals(2, call.getStatus(true));                // at the money
    }

    @Test
    public void greeksOfAPutHaveTheirSigns() {
        PositionState put = OptionPricer.priceWithGreeks("TESTPUT", 0, false, 100, 100, 0.05, 1, 0.2, PUT);
        assertEquals(PUT, put.peakPrice, 1e-4);
        assertEquals(-0.363169, put.unrealizedPnl, 1e-5);
        assertEquals(0.018762, put.realizedPnl, 1e-5);
        assertEquals(-0.006579, put.dailyPnl, 1e-4);
        assertEquals(-0.418905, put.weightedCost, 1e-5);
        assertEquals(20, put.totalCost, 0.1);
    }

    @Test
    public void impliedVolatilityFollowsThePricePaid() {
        // A dearer call implies a higher volatility: 14.2313 is the price at 30%.
        PositionState dear = OptionPricer.priceWithGreeks("TESTDEAR", 0, true, 100, 100, 0.05, 1, 0.2, 14.2313);
        assertEquals(30, dear.totalCost, 0.1);
        assertEquals(1.5, dear.getAveragePrice(), 0.01);      // implied over historical volatility
    }

    @Test
    public void moneynessOfCallsAndPuts() {
        PositionState itmCall = OptionPricer.priceWithGreeks("TESTITM", 0, true, 110, 100, 0.05, 0.25, 0.2, 11);
        assertEquals(1, itmCall.getStatus(true));
        assertEquals(10, itmCall.getGain(true), 1e-9);                   // intrinsic value
        assertEquals(1, itmCall.getRemainingBalance(true), 1e-9);        // extrinsic value
        PositionState otmPut = OptionPricer.priceWithGreeks("TESTOTM", 0, false, 110, 100, 0.05, 0.25, 0.2, 0.5);
        assertEquals(3, otmPut.getStatus(false));
        assertEquals(0, otmPut.getGain(false), 0);
    }

    @Test
    public void aZeroInputOnlyEchoesTheInputs() {
        // No rate (no SELIC quote and none typed): nothing is priced.
        PositionState state = OptionPricer.priceWithGreeks("TESTZERO", 0, true, 100, 100, 0, 1, 0.2, 10);
        assertEquals(0, state.peakPrice, 0);
        assertEquals(100, state.entryPrice, 0);
        assertEquals(10, state.available, 0);
        assertEquals(0, OptionPricer.blackScholesPrice(100, 100, 0.05, 1, 0), 0);
    }

    @Test
    public void theProbabilityInputIsNOfD1() {
        assertEquals(0.636831, OptionPricer.blackScholesPrice(100, 100, 0.05, 1, 0.2), 1e-5);
        // a time at or before expiry counts as one trading day
        assertTrue(OptionPricer.blackScholesPrice(100, 99, 0.05, 0, 0.2) > 0.5);
    }
}
