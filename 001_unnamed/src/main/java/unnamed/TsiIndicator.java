/*
 * Provides a TSI oscillator series controlled by two periods. `setValueList` fills one float row
 * through `SeriesPoint.computeRatio`, and `computeValues` turns each bar from `offset` onward into
 * a `PlotPoint`. The string constructor reads settings as numbered key/value pairs, and `toString`
 * writes them with the same numbering. `load` binds the theme and seeds four color slots: line,
 * positive, negative and info. `newInstance` copies settings and colors but not the computed data.
 */
package unnamed;

import java.awt.Color;

final class TsiIndicator extends ChartSeries {
    /**
     * Serialized as keys 1 and 2. Both are passed to `computeRatio` and together determine
     * `offset`.
     */
    int firstPeriod = 3;
    int secondPeriod = 9;

    TsiIndicator() {
        this.setDefaults(3,9);
    }

    TsiIndicator(String value) {
        this.setDefaults(3,9);
        String vals[];
        int i;
        if ((vals = MovingAverages.splitFields(value)) != null && vals.length > 0) {
            // Pairs are read from index 2 onward. The key numbering differs from the Trix
            // indicator: here key 6 is `selected` and keys 8 to 10 are color slots 1 to 3,
            // matching this class's `toString`.
            for (i = 2; i < vals.length - 1; i += 2)
                if (vals[i].equals("1"))
                    firstPeriod = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("2"))
                    secondPeriod = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("3"))
                    this.setColor(0, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("4"))
                    lineStyle = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("5"))
                    lineWidth = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("6"))
                    selected = MovingAverages.getBoolean(vals[i + 1]);
                else if (vals[i].equals("7"))
                    pointSize = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("8"))
                    this.setColor(1, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("9"))
                    this.setColor(2, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("10"))
                    this.setColor(3, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("11"))
                    locked = MovingAverages.getBoolean(vals[i + 1]);
                else if (vals[i].equals("30"))
                    group = MovingAverages.getInteger(vals[i + 1]);
        }
    }

    /**
     * Both parameters are ignored. The fixed defaults 3 and 9 are used, `factor` is set to 50 and
     * four color slots are allocated.
     */
    private void setDefaults(int period12, int secondPeriod) {
        firstPeriod = 3;
        this.secondPeriod = 9;
        factor = 50;
        this.allocateColors(4);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // If no palette is bound, one is created so that `noticeColor`, `greenBright`, `redBright`
        // and `infoColor` can act as color defaults.
        if (source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, firstPeriod, 3);
        MovingAverages.appendIntField(sb, 2, secondPeriod, 9);
        MovingAverages.appendColorField(sb, 3, getColor(0), source.noticeColor);
        MovingAverages.appendIntField(sb, 4, lineStyle, 0);
        MovingAverages.appendIntField(sb, 5, lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 6, selected, false);
        MovingAverages.appendIntField(sb, 7, pointSize, 0);
        MovingAverages.appendColorField(sb, 8, getColor(1), source.greenBright);
        MovingAverages.appendColorField(sb, 9, getColor(2), source.redBright);
        MovingAverages.appendColorField(sb, 10, getColor(3), source.infoColor);
        MovingAverages.appendBooleanField(sb, 11, locked, false);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    /**
     * Each slot receives its theme color, and `forceColors` decides through `putColor` whether
     * that color replaces the current one.
     */
    void load(ThemeColors theme, boolean forceColors) {
        source = theme;
        putColor(0, source.noticeColor, forceColors);
        putColor(1, source.greenBright, forceColors);
        putColor(2, source.redBright, forceColors);
        putColor(3, source.infoColor, forceColors);
    }

    public final ChartSeries newInstance() {
        TsiIndicator indicator = new TsiIndicator();
        indicator.firstPeriod = firstPeriod;
        indicator.secondPeriod = secondPeriod;
        indicator.selected = selected;
        indicator.lineStyle = lineStyle;
        indicator.lineWidth = lineWidth;
        indicator.pointSize = pointSize;
        indicator.locked = locked;
        indicator.currentIndex = currentIndex;
        indicator.group = group;
        this.copyColorsTo(indicator);
        return indicator;
    }

    java.lang.String buildTitle() {
        String title, sel = "";
        title = "TSI";
        if (selected)
            sel = " Histograma";
        // The initial "TSI" assignment is overwritten here. For example, periods 3 and 9 with
        // `selected` true give "TSI Histograma (3,9)".
        title = String.format("TSI%s (%d,%d)",sel, firstPeriod,
                secondPeriod);
        return title;
    }

    java.lang.String getLabelAt(int casasDecimais) {
        String title, valuePattern = "%s - [%,.*f]", sel = "";
        title = "TSI";
        if (selected)
            sel = " Histograma";
        title = String.format("TSI%s (%d,%d)",sel, firstPeriod,
                secondPeriod);
        // The value is appended only when the row is longer than `offset`. With `casasDecimais` 2
        // the pattern becomes `%s - [%,.2f]`, so a last value of 12.3456 shows as "TSI (3,9) -
        // [12.35]".
        if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
            float curRatio = floatData[0][floatData[0].length - 1];
            valuePattern = valuePattern.replace("*", String.format("%d", casasDecimais));
            return String.format(valuePattern, title, curRatio);
        }
        return title;
    }

    boolean isWeighted() {
        return true;
    }

    /**
     * Marks each bar whose value is zero or above. Without data, the previously stored `flags` are
     * returned unchanged.
     */
    boolean[] getFlags() {
        if (floatData != null) {
            int i, tam = floatData[0].length;
            flags = new boolean[tam];
            for (i = 0; i < tam; i++)
                flags[i] = (floatData[0][i] >= 0.0f);
        }
        return flags;
    }

    void setFloatValues(float[] values) {
    }

    void setDoubleValues(double[] values) {
    }

    void setValueList(java.util.ArrayList entries) {
        floatData = null;
        doubleData = null;
        // The defaults give an offset of 3+9+1 = 13. The local `count` declared below shadows the
        // inherited field for the rest of this method.
        offset = firstPeriod + secondPeriod + 1;
        if (entries == null || entries.size() == 0)
            return;
        int count = entries.size();
        floatData = new float[1][count];
        SeriesPoint.computeRatio(entries, count - 1, firstPeriod, secondPeriod, floatData[0]);
    }

    /**
     * Histogram mode colors each point by sign, using slot 1 for values >= 0 and slot 2 for
     * negatives; otherwise slot 0 is used. The list is empty outside `offset` to length-1, or when
     * there is no chart or data.
     */
    java.util.ArrayList computeValues(int index, int plotMode) {
        java.util.ArrayList pointList = new java.util.ArrayList();
        if (chart != null && floatData != null && floatData.length > 0 &&
                index >= offset &&
                index < floatData[0].length) {
            double maxVal = 0.0;
            if (chart != null) {
                maxVal = chart.maxValue;
            }
            if (selected) {
                Color color;
                if (floatData[0][index] >= 0.0)
                    color = getColor(1);
                else
                    color = getColor(2);
                pointList.add(new PlotPoint(floatData[0][index], maxVal,
                        color, chart.valueToCoord(floatData[0][index]),
                        source.labelColor, plotMode));
            } else
                pointList.add(new PlotPoint(floatData[0][index], maxVal,
                        getColor(0),
                        chart.valueToCoord(floatData[0][index]),
                        source.labelColor, plotMode));
        }
        return pointList;
    }

    IndicatorOptionsPanel createLegend(boolean forceClose) {
        // Options panel that edits the two periods; `forceClose` is passed through unchanged.
        return new DualPeriodPanel(this, forceClose);
    }
}
