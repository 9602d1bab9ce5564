package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The formulas that the indicators share, on values worked out by hand: the moving averages of
 * MovingAverages, the true range, the RSI and stochastic oscillators, the Know Sure Thing's
 * weighting, the Klinger oscillator, the Random Walk Index, the advance/decline line, Williams %R
 * and the volume's rate of change on idle days, and the projection of today's volume.
 */
public class IndicatorFormulasTest {

    private static final float[] LINE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    private static float[] average(MovingAverageType type, int period) {
        float[] out = new float[LINE.length];
        MovingAverages.computeMovingAverage(LINE, LINE.length - 1, period, type, 0, out);
        return out;
    }

    private static ArrayList bars(float... closes) {
        ArrayList list = new ArrayList();
        for (float c : closes) {
            TradeRecord r = new TradeRecord();
            r.open = r.close = r.initialCapital = r.finalCapital = c;
            list.add(r);
        }
        return list;
    }

    @Test
    public void movingAveragesOfEachKind() {
        // arithmetic: the first full window is written at index period, (2+3+4)/3
        float[] sma = average(MovingAverageType.Aritmetica, 3);
        assertEquals(0, sma[2], 0);
        assertEquals(3, sma[3], 1e-5);
        assertEquals(9, sma[9], 1e-5);
        // weighted 1,2,3: (2*1+3*2+4*3)/6
        assertEquals(20f / 6, average(MovingAverageType.Ponderada, 3)[3], 1e-5);
        // exponential, seeded with the window mean 3 at index 3, alpha 2/(3+1): 5*.5+3*.5, 6*.5+4*.5
        float[] ema = average(MovingAverageType.Exponencial, 3);
        assertEquals(4, ema[4], 1e-5);
        assertEquals(5, ema[5], 1e-5);
        // Wilder, weight 1/3 from the same seed: 3+(5-3)/3, then +(6-11/3)/3
        float[] wilder = average(MovingAverageType.Wilder, 3);
        assertEquals(11f / 3, wilder[4], 1e-5);
        assertEquals(11f / 3 + (6 - 11f / 3) / 3, wilder[5], 1e-5);
        // triangular of 4: twice an average of 3 bars, which lags a straight line by two bars
        assertEquals(4, average(MovingAverageType.Triangular, 4)[5], 1e-5);
        // time series forecast over 3 bars: the line's next value
        assertEquals(5, average(MovingAverageType.TimeSeries, 3)[3], 1e-4);
        // every other kind follows a rising line with its last value inside the line's range
        for (MovingAverageType type : MovingAverageType.values()) {
            if (type == MovingAverageType.VolumeAdjusted)
                continue; // weighted by the bars' volume, through volumeWeightedAverage
            float last = average(type, 3)[9];
            assertTrue(type + " " + last, last > 5 && last < 12);
        }
    }

    @Test
    public void relativeStrengthAndStochastic() {
        // changes +1, -1, +2 over 3 bars: gains 1, losses 1/3, RS 3, RSI 75
        float[] rsi = new float[4];
        MovingAverages.computeRsi(bars(10, 11, 10, 12), 3, 3, PriceSource.Fechamento, rsi);
        assertEquals(75, rsi[3], 1e-3);
        assertEquals(0, rsi[2], 0);
        // flat closes: no gain and no loss, RSI 50 (not 0/0)
        MovingAverages.computeRsi(bars(10, 10, 10, 10), 3, 3, PriceSource.Fechamento, rsi);
        assertEquals(50, rsi[3], 0);
        // %K over 3 bars, first at index 3 (as the averages): (5-2)/(5-2), (4-2)/(5-2); a flat
        // window gives 0
        float[] k = new float[7];
        MovingAverages.computeStochasticK(new float[] { 1, 3, 2, 5, 4, 4, 4 }, 6, 3, k);
        assertEquals(100, k[3], 1e-4);
        assertEquals(200f / 3, k[4], 1e-3);
        k = new float[] { -1, -1, -1, -1 };
        MovingAverages.computeStochasticK(new float[] { 1, 2, 2, 2 }, 3, 3, k);
        assertEquals(-1, k[2], 0);
        assertEquals(0, k[3], 0);
        // a window below zero, as a difference of two averages: (-1+3)/(-1+3)
        MovingAverages.computeStochasticK(new float[] { -4, -2, -3, -1 }, 3, 3, k);
        assertEquals(100, k[3], 1e-4);
    }

    @Test
    public void smoothedRsiAveragesItsWindow() {
        // RSI of 3 bars is 75 at bar 3 (as above) and 50 at bar 4 (-1, +2, -1); smoothed over 2
        RsiIndicator rsi = new RsiIndicator(3, 1);
        rsi.smoothingEnabled = true;
        rsi.smoothingPeriod = 2;
        rsi.setValueList(bars(10, 11, 10, 12, 11));
        assertEquals(62.5, rsi.getFloatData()[0][4], 1e-3);
    }

    @Test
    public void idleDaysGiveFiniteValues() {
        // no trade for 3 days: the price stays flat, so Williams %R has no range and takes the
        // middle of its scale
        WilliamsRIndicator wr = new WilliamsRIndicator();
        wr.count = 3;
        wr.setValueList(bars(5, 5, 5, 5));
        assertEquals(-50, wr.getFloatData()[0][3], 0);
        // a day without volume, then 100 and 150: the change against the idle day is 0, not
        // infinite
        VolumeRoc roc = new VolumeRoc();
        roc.count = 1;
        ArrayList days = bars(5, 5, 5);
        for (int i = 0; i < 3; i++)
            ((TradeRecord) days.get(i)).setMaxDrawdown(new float[] { 0, 100, 150 }[i]);
        roc.setValueList(days);
        assertEquals(0, roc.getFloatData()[0][1], 0);
        assertEquals(50, roc.getFloatData()[0][2], 1e-4);
    }

    private static double projection(TimeFrame period, int hour, int minute) {
        // today's bar of an asset with the default session, 10:00 to 17:00, and 100 of volume
        VolumeIndicator volume = new VolumeIndicator();
        volume.setup("TSTVOL", period, 0);
        Calendar now = Calendar.getInstance();
        ArrayList bar = bars(5);
        ((TradeRecord) bar.get(0)).date = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), hour, minute);
        ((TradeRecord) bar.get(0)).setMaxDrawdown(100);
        volume.setValueList(bar);
        return volume.projectedValue;
    }

    @Test
    public void volumeProjectionOfTodaysBar() {
        // halfway through the session the day's volume doubles
        assertEquals(200, projection(TimeFrame.Diario, 13, 30), 1e-6);
        // before the session opens no part of a 15-minute bar has elapsed
        assertEquals(0, projection(TimeFrame.Intra15, 9, 30), 0);
    }

    @Test
    public void trueRangeOfFlatBarsThatGap() {
        // one price a day, 2 above the last: the bar's own range is 0 and its gap to the previous
        // close is 2 on both sides, so the true range is 2
        AtrIndicator atr = new AtrIndicator(1);
        ArrayList bars = bars(10, 12, 14, 16);
        for (int i = 1; i < bars.size(); i++)
            ((TradeRecord) bars.get(i)).previousFinal = ((TradeRecord) bars.get(i - 1)).finalCapital;
        atr.setValueList(bars);
        assertEquals(2, atr.getFloatData()[0][1], 1e-5);
        assertEquals(2, atr.getFloatData()[0][3], 1e-5);
    }

    @Test
    public void knowSureThingWeighsItsRates() {
        // closes doubling each bar: rates of change of 1..4 bars are 100, 300, 700 and 1500%,
        // constant, so their averages are too; weighted 1..4 they make 8800
        KnowSureThing kst = new KnowSureThing();
        kst.rocPeriod1 = 1;
        kst.rocPeriod2 = 2;
        kst.rocPeriod3 = 3;
        kst.rocPeriod4 = 4;
        kst.smoothPeriod1 = kst.smoothPeriod2 = kst.smoothPeriod3 = kst.smoothPeriod4 = 2;
        kst.smoothing = MovingAverageType.Aritmetica;
        float[] closes = new float[12];
        for (int i = 0; i < closes.length; i++)
            closes[i] = 1 << i;
        kst.setValueList(bars(closes));
        float[] value = kst.getFloatData()[0];
        assertEquals(Float.MIN_VALUE, value[5], 0);
        assertEquals(8800, value[6], 1e-2);
        assertEquals(8800, value[11], 1e-2);
    }

    @Test
    public void randomWalkIndexOfASteadyRise() {
        // closes 10, 11, 12 ... with highs +1 and lows -1: every true range is 2; over 2 bars the
        // high is 4 above the low of 2 bars before, (4)/(2*sqrt 2), and the low is never below
        RwiIndicator rwi = new RwiIndicator();
        rwi.shortPeriod = 2;
        rwi.longPeriod = 2;
        rwi.smoothingType = MovingAverageType.Aritmetica;
        ArrayList bars = new ArrayList();
        for (int i = 0; i < 8; i++) {
            TradeRecord r = new TradeRecord();
            r.finalCapital = r.initialCapital = 10 + i;
            r.open = 11 + i; // the high
            r.close = 9 + i; // the low
            bars.add(r);
        }
        rwi.setValueList(bars);
        assertEquals(Float.MIN_VALUE, rwi.getFloatData()[0][2], 0);
        assertEquals(Math.sqrt(2), rwi.getFloatData()[0][5], 1e-5);
        assertEquals(0, rwi.getFloatData()[1][5], 1e-5);
    }

    @Test
    public void advanceDeclineLineSumsTheBreadth() {
        // advances (maxDrawdown) less declines (count), summed: 3-1, then 1-3, then 4-0; a bar
        // before the first breadth record has no value, a bar between two records takes the earlier
        ArrayList breadth = new ArrayList();
        int[][] advDec = { { 3, 1 }, { 1, 3 }, { 4, 0 } };
        int[] days = { 2, 3, 6 };
        for (int i = 0; i < advDec.length; i++) {
            TradeRecord r = new TradeRecord();
            r.setMaxDrawdown(advDec[i][0]);
            r.setCount(advDec[i][1]);
            r.date = new java.util.GregorianCalendar(2024, 0, days[i]);
            breadth.add(r);
        }
        HistoryCache.putBars("TSTADVDEC", breadth, TimeFrame.Diario);
        ArrayList bars = new ArrayList();
        for (int day : new int[] { 1, 2, 3, 4, 6 }) {
            TradeRecord r = new TradeRecord();
            r.date = new java.util.GregorianCalendar(2024, 0, day);
            bars.add(r);
        }
        AdvanceDeclineLine line = new AdvanceDeclineLine();
        line.indexSymbol = "TST";
        line.setup("PETR4", TimeFrame.Diario, 0);
        line.setValueList(bars);
        float[] value = line.getFloatData()[0];
        assertEquals(Float.MIN_VALUE, value[0], 0);
        assertEquals(2, value[1], 0);
        assertEquals(0, value[2], 0);
        assertEquals(0, value[3], 0);
        assertEquals(4, value[4], 0);
    }

    @Test
    public void klingerForceOfASteadyRise() {
        // range 2 a bar, rising, financial volume 1: the trend holds, so the accumulated range
        // grows 4, 6, 8, 10 and the force is |2*2/cm - 1|*100: 0, 33.3, 50, 60; at bar 4 the
        // 2-bar average (55) less the 3-bar one (143.3/3)
        KlingerOscillator kvo = new KlingerOscillator();
        kvo.shortPeriod = 2;
        kvo.longPeriod = 3;
        kvo.smoothing = MovingAverageType.Aritmetica;
        ArrayList bars = new ArrayList();
        for (int i = 0; i < 6; i++) {
            TradeRecord r = new TradeRecord();
            r.finalCapital = r.initialCapital = 10 + i;
            r.open = 11 + i;
            r.close = 9 + i;
            r.setMaxDrawdown(1);
            bars.add(r);
        }
        kvo.setValueList(bars);
        assertEquals(Float.MIN_VALUE, kvo.getFloatData()[0][3], 0);
        assertEquals(55 - (100f / 3 + 50 + 60) / 3, kvo.getFloatData()[0][4], 1e-3);
    }
}
