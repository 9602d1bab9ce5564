package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The formulas that the indicators share, on values worked out by hand: the moving averages of
 * MovingAverages, the RSI and stochastic oscillators, and the Know Sure Thing's weighting.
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
}
