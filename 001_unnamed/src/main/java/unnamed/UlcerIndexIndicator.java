/*
 * Computes an Ulcer-style index from `TradeRecord.finalCapital` values. First it finds each bar's
 * percent distance below the highest value in its trailing `count` bars, then it takes the root
 * mean square of those distances over the next `count` bars. `setValueList` fills `floatData` and
 * `offset`, which `computeValues` and `getLabelAt` read. `count` and the style settings round-trip
 * through the numbered key/value string constructor and `toString`.
 */
package unnamed;

final class UlcerIndexIndicator extends ChartSeries {
    UlcerIndexIndicator() {
        this.init();
    }

    UlcerIndexIndicator(String value) {
        this.init();
        String vals[];
        int i;
        if ((vals = MovingAverages.splitFields(value)) != null && vals.length > 0) {
            for (i = 2; i < vals.length - 1; i += 2)
                if (vals[i].equals("1"))
                    count = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("2"))
                    this.setColor(0, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("3"))
                    lineStyle = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("4"))
                    lineWidth = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("5"))
                    locked = MovingAverages.getBoolean(vals[i + 1]);
                else if (vals[i].equals("30"))
                    group = MovingAverages.getInteger(vals[i + 1]);
        }
    }

    private void init() {
        // `count` defaults to 14. `factor` is set to 86 and one color slot is allocated for the
        // line.
        count = 14;
        factor = 86;
        this.allocateColors(1);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, count, 14);
        MovingAverages.appendColorField(sb, 2, getColor(0), source.noticeColor);
        MovingAverages.appendIntField(sb, 3, lineStyle, 0);
        MovingAverages.appendIntField(sb, 4, lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 5, locked, false);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    void load(ThemeColors theme, boolean forceColors) {
        source = theme;
        putColor(0, source.noticeColor, forceColors);
    }

    public final ChartSeries newInstance() {
        UlcerIndexIndicator indicator = new UlcerIndexIndicator();
        indicator.count = count;
        indicator.lineStyle = lineStyle;
        indicator.lineWidth = lineWidth;
        indicator.locked = locked;
        indicator.currentIndex = currentIndex;
        indicator.group = group;
        this.copyColorsTo(indicator);
        return indicator;
    }

    java.lang.String buildTitle() {
        return String.format("Ulcer Index (%d)", count);
    }

    java.lang.String getLabelAt(int casasDecimais) {
        String title;
        title = buildTitle();
        if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
            int index = floatData[0].length - 1;
            float cur = floatData[0][index];
            String valuePattern = "%s - [%,.*f]";
            valuePattern = valuePattern.replace("*", String.format("%d", casasDecimais));
            return String.format(valuePattern, title, cur);
        }
        return title;
    }

    boolean isNumeric() {
        return true;
    }

    void setFloatValues(float[] values) {
    }

    void setDoubleValues(double[] values) {
    }

    void setValueList(java.util.ArrayList entries) {
        floatData = null;
        doubleData = null;
        // `offset` is 2*`count`+1, which is 29 for 14. The first root-mean-square value lands at
        // index 28, but drawing starts at 29.
        offset = (count << 1) + 1;
        if (entries == null || entries.size() == 0)
            return;
        TradeRecord record;
        int init;
        int tam = entries.size();
        floatData = new float[1][tam];
        float[] values = floatData[0];
        int period = count;
        int e = tam - 1;
        int i = 0;

        if (entries != null && e < entries.size()) {
            // `curCount` holds the period as a float so the mean is divided in float arithmetic.
            // `highs` keeps the percent drop for each bar.
            float curCount = period, highs[] = new float[e + 1];
            // percent distance from the highest value of the period
            for (init = period; init <= e; init++) {
                // `Float.MIN_VALUE` is used as "no value yet", so the first record in the window
                // always sets the maximum.
                float highestValue = Float.MIN_VALUE;
                // The window covers `init-period+1` to `init`, which is `period` bars; with
                // `period` 14 and `init` 14 it spans bars 1 to 14.
                for (i = init - period + 1; i >= 0 && i <= init; i++) {
                    record = ((TradeRecord) entries.get(i));
                    if (highestValue == Float.MIN_VALUE || record.finalCapital > highestValue)
                        highestValue = record.finalCapital;
                }
                record = ((TradeRecord) entries.get(init));
                // Example: a highest value of 200 and a current value of 180 give
                // (180-200)/200*100 = -10. The result is zero or negative.
                highs[init] = (record.finalCapital - highestValue) / highestValue * 100.0f;
            }
            // root mean square of those percentages over the period
            for (init = period << 1; init <= e; init++) {
                float acum = 0.0f;
                for (i = init - period + 1; i >= 0 && i <= init; i++)
                    acum += highs[i] * highs[i];
                values[init] = (float) Math.sqrt(acum / curCount);
            }
        }
    }

    java.util.ArrayList computeValues(int index, int plotMode) {
        java.util.ArrayList pointList = new java.util.ArrayList();
        if (chart != null && floatData != null && floatData.length > 0 &&
                index >= offset &&
                index < floatData[0].length) {
            double maxVal = 0.0;
            if (chart != null) {
                maxVal = chart.maxValue;
            }
            // Reads `colors[0]` directly instead of going through `getColor`.
            pointList.add(new PlotPoint(floatData[0][index], maxVal,
                    colors[0], chart.valueToCoord(floatData[0][index]),
                    source.labelColor, plotMode));
        }
        return pointList;
    }

    IndicatorOptionsPanel createLegend(boolean forceClose) {
        // Options panel for the single `count` period; `forceClose` is passed through unchanged.
        return new PeriodsPanel(this, forceClose);
    }
}
