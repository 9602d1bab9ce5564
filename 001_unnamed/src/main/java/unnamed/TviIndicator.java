/*
 * Builds a cumulative series from `TradeRecord` entries and keeps it in `doubleData`. Each record
 * adds or subtracts its `maxDrawdown` depending on whether its capital change passes `threshold`.
 * The threshold and style settings round-trip through numbered key/value pairs in the string
 * constructor and `toString`. `setValueList` must run before `computeValues` and `getLabelAt`.
 * `offset` stays 0, so every bar can be drawn.
 */
package unnamed;

final class TviIndicator extends ChartSeries {

    /**
     * The smallest change, in either direction, that moves the running total. Key 1, written
     * through `appendPercentField`, default 0.1.
     */
    float threshold = 0.1f;

    TviIndicator() {
        this.init();
    }

    TviIndicator(String value) {
        this.init();
        String vals[];
        int i;
        if ((vals = MovingAverages.splitFields(value)) != null && vals.length > 0) {
            // Pairs are read from index 2 onward; key 1 is parsed as a float, not an integer.
            for (i = 2; i < vals.length - 1; i += 2)
                if (vals[i].equals("1"))
                    threshold = MovingAverages.getFloat(vals[i + 1]);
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
        // Sets `factor` to 72 and allocates one color slot, which holds the line color.
        factor = 72;
        this.allocateColors(1);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendPercentField(sb, 1, threshold, (float) 0.1);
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
        TviIndicator indicator = new TviIndicator();
        indicator.threshold = threshold;
        indicator.lineStyle = lineStyle;
        indicator.lineWidth = lineWidth;
        indicator.locked = locked;
        indicator.currentIndex = currentIndex;
        indicator.group = group;
        this.copyColorsTo(indicator);
        return indicator;
    }

    java.lang.String buildTitle() {
        return String.format("TVI (%,.2f)", threshold);
    }

    /**
     * Values of one million or more drop their decimals, so 2500000 shows as "[2,500,000]".
     * Smaller values use `casasDecimais` places.
     */
    java.lang.String getLabelAt(int casasDecimais) {
        String title, valuePattern;
        title = buildTitle();
        if (doubleData != null && doubleData[0].length > offset) {
            int index = doubleData[0].length - 1;
            double cur = doubleData[0][index];
            if (cur >= 1000000)
                valuePattern = "%s - [%,.0f]";
            else {
                valuePattern = "%s - [%,.*f]";
                valuePattern =
                        valuePattern.replace("*", String.format("%d", casasDecimais));
            }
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
        offset = 0;
        if (entries == null || entries.size() == 0)
            return;
        TradeRecord p1, p2;
        int tam = entries.size();
        doubleData = new double[1][tam];
        double[] values = doubleData[0];
        float thres = threshold;
        int e = tam - 1;
        double acum;
        int i = 0;
        // At least two records are required. With a single record, `doubleData` still exists but
        // holds only 0.
        if (entries != null && entries.size() >= 2 && e < entries.size()) {
            // The total starts from the first record's `maxDrawdown`, and the loop below processes
            // record 0 as well, so that amount can be counted twice or cancelled.
            acum = ((TradeRecord) entries.get(0)).maxDrawdown;
            // add on a rise of at least the threshold, subtract on a fall beyond it
            for (; i <= e; i++) {
                p2 = ((TradeRecord) entries.get(i));
                // `p1` and `p2` are the same record, so the variation is that record's
                // `finalCapital` minus its own `previousFinal`. With `threshold` 0.1, a change of
                // 0.5 adds `maxDrawdown`, a change of -0.5 subtracts it, and 0.05 changes nothing.
                // Because the rise test uses >= and the fall test uses <, a change of exactly -0.1
                // also changes nothing.
                p1 = p2;
                float variation;
                if ((variation = (p2.finalCapital -
                        p1.previousFinal)) >= thres) {
                    acum += p1.maxDrawdown;
                } else if (variation < -thres) {
                    acum -= p1.maxDrawdown;
                }
                values[i] = acum;
            }
        }
    }

    java.util.ArrayList computeValues(int index, int plotMode) {
        java.util.ArrayList pointList = new java.util.ArrayList();
        if (chart != null && doubleData != null &&
                index >= offset &&
                index < doubleData[0].length) {
            double maxVal = 0.0;
            if (chart != null) {
                maxVal = chart.maxValue;
            }
            // Exactly one point is produced per valid index, always in color slot 0.
            pointList.add(new PlotPoint(doubleData[0][index], maxVal,
                    getColor(0), chart.valueToCoord(doubleData[0][index]),
                    source.labelColor, plotMode));
        }
        return pointList;
    }

    IndicatorOptionsPanel createLegend(boolean forceClose) {
        return new MinVariationPanel(this, forceClose);
    }
}
