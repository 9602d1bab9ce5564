/*
 * Computes a one-line oscillator from closing prices. The difference of two exponential averages
 * goes through a stochastic pass, a half-weight smoothing, a second stochastic pass and a second
 * smoothing. setValueList writes the result to row 0 of floatData and sets a warm-up offset, below
 * which computeValues draws nothing. The String constructor and toString share the same numbered
 * keys, and load supplies the theme colors for both slots.
 */
package unnamed;

import java.util.ArrayList;

final class StcIndicator extends ChartSeries {

    /**
     * Period of the first exponential average of closes; fastPeriod sets the second average and
     * slowPeriod the stochastic window.
     */
    int cyclePeriod = 23;
    int fastPeriod = 50;
    int slowPeriod = 10;
    /**
     * Level values, written by toString through appendPercentField rather than as plain numbers.
     */
    float upperLevel = 75.0F;
    float lowerLevel = 25.0F;

    StcIndicator() {
        this.init();
    }

    /**
     * Same pair layout as the other indicators: keys at even positions from index 2, each followed
     * by its value, with unknown keys skipped.
     */
    StcIndicator(String s) {
        this.init();
        String[] arr = MovingAverages.splitFields(s);
        if (arr == null || arr.length <= 0) return;
        for (int i = 2; i < arr.length - 1; i += 2)
            if (arr[i].equals("1"))
                this.cyclePeriod = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("2"))
                this.fastPeriod = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("3"))
                this.slowPeriod = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("4"))
                this.upperLevel = MovingAverages.getFloat(arr[(i + 1)]);
            else if (arr[i].equals("5"))
                this.lowerLevel = MovingAverages.getFloat(arr[(i + 1)]);
            else if (arr[i].equals("6"))
                this.setColor(0, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("7"))
                this.setColor(1, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("8"))
                this.lineStyle = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("9"))
                this.lineWidth = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("10"))
                this.locked = MovingAverages.getBoolean(arr[(i + 1)]);
            else if (arr[i].equals("30"))
                this.group = MovingAverages.getInteger(arr[(i + 1)]);
    }

    private void init() {
        this.factor = 79;
        this.allocateColors(2);
    }

    /**
     * The defaults passed per field match the field initializers; the orange accent and green
     * shade theme colors are the defaults for the two color slots.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.source == null)
            this.source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, this.cyclePeriod, 23);
        MovingAverages.appendIntField(sb, 2, this.fastPeriod, 50);
        MovingAverages.appendIntField(sb, 3, this.slowPeriod, 10);
        MovingAverages.appendPercentField(sb, 4, this.upperLevel, 75.0F);
        MovingAverages.appendPercentField(sb, 5, this.lowerLevel, 25.0F);
        MovingAverages.appendColorField(sb, 6, this.getColor(0), this.source.orangeAccent);
        MovingAverages.appendColorField(sb, 7, this.getColor(1), this.source.greenShade);
        MovingAverages.appendIntField(sb, 8, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 9, this.lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 10, this.locked, false);
        MovingAverages.appendIntField(sb, 30, this.group, 0);
        return sb.toString();
    }

    final void load(ThemeColors theme, boolean b) {
        this.source = theme;
        this.putColor(0, this.source.orangeAccent, b);
        this.putColor(1, this.source.greenShade, b);
    }

    final boolean isStacked() {
        return true;
    }

    /**
     * The copy starts without computed data until setValueList runs on it.
     */
    public final ChartSeries newInstance() {
        StcIndicator copy = new StcIndicator();
        copy.cyclePeriod = this.cyclePeriod;
        copy.fastPeriod = this.fastPeriod;
        copy.slowPeriod = this.slowPeriod;
        copy.lowerLevel = this.lowerLevel;
        copy.upperLevel = this.upperLevel;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    final String buildTitle() {
        return String.format("STC (%d,%d,%d)", this.cyclePeriod, this.fastPeriod, this.slowPeriod);
    }

    /**
     * The last value is appended only once row 0 is longer than the warm-up offset.
     */
    final String getLabelAt(int decimals) {
        String label = this.buildTitle();
        if (this.floatData != null && this.floatData[0].length > this.offset) {
            float last = this.floatData[0][this.floatData[0].length - 1];
            label = String.format("%s - [%,.*f]".replace("*", String.format("%d", decimals)), label, last);
        }

        return label;
    }

    final void setFloatValues(float[] values) {
    }

    final void setDoubleValues(double[] values) {
    }

    final void setValueList(ArrayList quotes) {
        this.floatData = null;
        this.doubleData = null;
        // Warm-up is twice the largest period plus one: with the defaults, max(23, 50, 10) = 50,
        // so the offset is 101.
        this.offset = (Math.max(this.cyclePeriod, Math.max(this.fastPeriod, this.slowPeriod)) << 1) + 1;
        if (quotes != null && quotes.size() != 0) {
            int size = quotes.size();
            this.floatData = new float[1][size];
            int cyclePeriod = this.cyclePeriod;
            int fastPeriod = this.fastPeriod;
            int slowPeriod = this.slowPeriod;
            float[] stc = this.floatData[0];
            int last = size - 1;
            // The calculation needs last to reach the offset, so with the defaults at least 102
            // bars. With fewer bars row 0 stays zeros, and computeValues draws nothing because no
            // index below size reaches 101.
            if (quotes != null && last < quotes.size() && last >= (Math.max(cyclePeriod, Math.max(fastPeriod, slowPeriod)) << 1) + 1) {
                float[] firstAverage = new float[last + 1];
                float[] secondAverage = new float[last + 1];
                float[] difference = new float[last + 1];
                float[] firstStochastic = new float[last + 1];
                float[] secondStochastic = new float[last + 1];
                float[] smoothed = new float[last + 1];
                MovingAverages.exponentialFromList(quotes, last, cyclePeriod, PriceSource.Fechamento, firstAverage);
                MovingAverages.exponentialFromList(quotes, last, fastPeriod, PriceSource.Fechamento, secondAverage);
                for (int i = 0; i <= last; i++) {
                    // Gap between the cycle-period and fast-period averages, which the first
                    // stochastic pass measures over slowPeriod bars.
                    difference[i] = firstAverage[i] - secondAverage[i];
                }
                MovingAverages.computeStochasticK(difference, last, slowPeriod, firstStochastic);
                // half-weight smoothing of each stochastic pass
                smoothed[0] = firstStochastic[0];
                smoothed[1] = firstStochastic[1];
                // Each step moves halfway toward the new value: a previous value of 40 and a new
                // one of 60 give 50. The first two entries are copied as seeds.
                for (int i = 2; i <= last; i++) {
                    smoothed[i] = smoothed[i - 1] + 0.5F * (firstStochastic[i] - smoothed[i - 1]);
                }
                // The second stochastic runs over the smoothed first pass, with the same
                // slowPeriod window.
                MovingAverages.computeStochasticK(smoothed, last, slowPeriod, secondStochastic);
                stc[0] = secondStochastic[0];
                stc[1] = secondStochastic[1];
                // The same halfway smoothing, applied to the second pass, gives the final line.
                for (int i = 2; i <= last; i++) {
                    stc[i] = stc[i - 1] + 0.5F * (secondStochastic[i] - stc[i - 1]);
                }
            }
        }
    }

    /**
     * Draws one point in the slot 0 color for each index from the offset up to the last bar.
     */
    final ArrayList computeValues(int index, int column) {
        ArrayList list = new ArrayList();
        if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0D;
            if (this.chart != null) {
                Chart chart = this.chart;
                maxValue = chart.maxValue;
            }

            list.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, column));
        }

        return list;
    }

    final IndicatorOptionsPanel createLegend(boolean b) {
        return new DualPeriodOscillatorPanel(this, b);
    }
}
