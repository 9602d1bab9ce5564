/*
 * Tracks where a fast moving average of the chosen price is at or above a slow one. setValueList
 * averages the prices twice with the same type, shifts both results by shift bars, and writes one
 * flag per bar. No floatData is built, and computeValues returns null. Settings are numbered
 * key/value fields read by the string constructor and written by toString.
 */
package unnamed;

import java.util.ArrayList;

final class MovingAverageCrossover extends ChartSeries {

    int fastPeriod;
    int slowPeriod;
    /**
     * Number of bars to move both averages: a positive value moves them later and a negative value
     * earlier. It also enters offset.
     */
    int shift;
    MovingAverageType maType;
    PriceSource priceSource;

    MovingAverageCrossover() {
        fastPeriod = 9;
        slowPeriod = 21;
        shift = 0;
        maType = MovingAverageType.Exponencial;
        priceSource = PriceSource.Fechamento;
        factor = (int)'f';
    }

    MovingAverageCrossover(String s) {
        fastPeriod = 9;
        slowPeriod = 21;
        shift = 0;
        maType = MovingAverageType.Exponencial;
        priceSource = PriceSource.Fechamento;
        factor = (int)'f';
        String fields[];
        if((fields = MovingAverages.splitFields(s)) != null && fields.length > 0) {
            int i = 2;
            do {
                // Keys start at index 2 with one value after each; a key with nothing after it
                // ends the loop.
                if(i >= fields.length - 1)
                    break;
                if(fields[i].equals("1"))
                    fastPeriod = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("2"))
                    slowPeriod = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("3"))
                    maType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
                else
                if(fields[i].equals("4"))
                    priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[i + 1]));
                else
                if(fields[i].equals("5"))
                    shift = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("30"))
                    group = MovingAverages.getInteger(fields[i + 1]);
                i += 2;
            } while(true);
        }
    }

    /**
     * maType and priceSource are written as integer codes through fromMovingAverageType and
     * fromPriceSource.
     */
    @Override
    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        if(source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(stringbuffer, 1, fastPeriod, 9);
        MovingAverages.appendIntField(stringbuffer, 2, slowPeriod, 21);
        MovingAverages.appendIntField(stringbuffer, 3, MovingAverages.fromMovingAverageType(maType), 1);
        MovingAverages.appendIntField(stringbuffer, 4, MovingAverages.fromPriceSource(priceSource), 0);
        MovingAverages.appendIntField(stringbuffer, 5, shift, 0);
        MovingAverages.appendIntField(stringbuffer, 30, group, 0);
        return stringbuffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean f) {
        super.source = theme;
    }

    /**
     * Copies settings only; flags is rebuilt by setValueList.
     */
    @Override
    public final ChartSeries newInstance() {
        MovingAverageCrossover movingaveragecrossover;
        (movingaveragecrossover = new MovingAverageCrossover()).fastPeriod = fastPeriod;
        movingaveragecrossover.slowPeriod = slowPeriod;
        movingaveragecrossover.maType = maType;
        movingaveragecrossover.priceSource = priceSource;
        movingaveragecrossover.shift = shift;
        movingaveragecrossover.group = group;
        copyColorsTo(movingaveragecrossover);
        return movingaveragecrossover;
    }

    @Override
    final String buildTitle() {
        return("Cruzamento de M\u00e9dias");
    }

    @Override
    final String getLabelAt(int i) {
        return buildTitle();
    }

    @Override
    final void setFloatValues(float f[]) {
    }

    @Override
    final void setDoubleValues(double d[]) {
    }

    @Override
    final void setValueList(ArrayList list) {
        floatData = (float[][])null;
        doubleData = (double[][])null;
        // Example: periods 9 and 21 with shift 0 give 21 * 2 + 0 + 1 = 43; a shift below -43 would
        // make it negative, hence the clamp to 0.
        offset = (Math.max(fastPeriod, slowPeriod) << 1) + shift + 1;
        if(offset < 0)
            offset = 0;
        if(list == null || list.size() == 0)
            return;
        int size = list.size();
        float fastAverage[] = new float[size];
        float slowAverage[] = new float[size];
        float prices[] = MovingAverages.extractPrices(list, priceSource);
        // Both averages use size - 1 as the last index and the same maType, so they differ only in
        // period.
        MovingAverages.smoothSeries(prices, size - 1, fastPeriod, maType, fastAverage);
        MovingAverages.smoothSeries(prices, size - 1, slowPeriod, maType, slowAverage);
        float shiftedFast[] = shiftArray(shift, fastAverage);
        float shiftedSlow[] = shiftArray(shift, slowAverage);
        // With shift > 0 the Float.MIN_VALUE fillers sit before index shift, below offset, so they
        // are never compared. With shift < 0 they sit where j - shift >= size, which the test
        // routes to the carried flag. Example: with shift -3 and 100 bars, bars 97 to 99 carry bar
        // 96's flag.
        flags = new boolean[size];
        // Bars before offset stay false. Bars past the averages moved back by a negative shift
        // keep the last flag, so no crossover shows there.
        for(int j = offset; j < size; j++)
            flags[j] = j - shift < size ? shiftedFast[j] >= shiftedSlow[j] : j > 0 && flags[j - 1];

    }

    // Moves the values by the given number of bars; positions without a source value get Float.MIN_VALUE.
    private static float[] shiftArray(int i, float values[]) {
        // Example: shift 2 on [a, b, c, d] gives [MIN, MIN, a, b], and shift -1 gives [b, c, d,
        // MIN]. Shift 0 returns the same array, not a copy.
        if(i == 0)
            return values;
        int length = values.length;
        float shifted[] = new float[length];
        for(int k = 0; k < length; k++) {
            int l;
            if((l = k - i) >= 0 && l < length)
                shifted[k] = values[l];
            else
                shifted[k] = Float.MIN_VALUE;
        }

        return shifted;
    }

    /**
     * Returns null rather than an empty list, since this series keeps no values to draw.
     */
    @Override
    final ArrayList computeValues(int index, int position) {
        return null;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean newColors) {
        return new MovingAveragePanel6(this, newColors);
    }

}
