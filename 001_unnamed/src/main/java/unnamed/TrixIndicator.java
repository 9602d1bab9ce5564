/*
 * Builds a Trix oscillator series and draws it on a chart. It runs either as a single line or, in
 * the "M" mode, as the change in the Trix value over `period` bars. The string constructor reads
 * settings as numbered key/value pairs, and `toString` writes the same keys back, so the two must
 * keep their numbering in step. `load` binds a `ThemeColors` palette and fills four color slots.
 * `setValueList` must run before `computeValues`, `getFlags` and `getLabelAt`, because they all
 * read the `floatData` and `offset` it sets.
 */
package unnamed;

import java.awt.Color;

final class TrixIndicator extends ChartSeries implements ValueProvider {
    /**
     * The `colorMode` values are 0 for the plain Trix line and 1 for the Trix M difference. The
     * same constants also index the color slots: slot 0 is the line, and slots 1, 2 and 3 hold the
     * positive, negative and info colors.
     */
    private static final int COLOR_SINGLE = 0;
    private static final int COLOR_DOUBLE = 1;

    /**
     * `getDerived` passes this color to the extra moving average. `load` fills it from
     * `dangerColor` when it is still null or when colors are forced.
     */
    private Color baseColor;
    private Color color = null;
    /**
     * Serialized as key 11. `getValue` also exposes it, and it picks both the title format and the
     * computation in `setValueList`.
     */
    int colorMode = COLOR_SINGLE;
    /**
     * The lag in bars between the two Trix values that are subtracted; it is used only when
     * `colorMode` is 1. Key 12, default 1.
     */
    int period = 1;

    MovingAverageType maType = MovingAverageType.Exponencial;
    PriceSource priceSource = PriceSource.Fechamento;

    TrixIndicator() {
        this.setDefaults(9,false);
    }

    // the argument is ignored; this constructor always builds the "Trix M" variant
    TrixIndicator(int mode) {
        this.setDefaults(9,false);
        // Because `colorMode` is set to 1 just before the chain below, only the `blueTwo` branch
        // can run.
        colorMode = COLOR_DOUBLE;
        if (colorMode == COLOR_SINGLE)
            color = ThemePalette.orangeBright;
        else if (colorMode == COLOR_DOUBLE)
            color = ThemePalette.blueTwo;
    }

    TrixIndicator(String value) {
        this.setDefaults(9,false);
        String vals[];
        int i;
        if ((vals = MovingAverages.splitFields(value)) != null && vals.length > 0) {
            // Pairs are read from index 2 onward, so `vals[0]` and `vals[1]` are skipped. Each key
            // `vals[i]` is followed by its value `vals[i+1]`, and the bound `vals.length - 1`
            // drops a trailing key that has no value. Unknown keys are ignored, and a repeated key
            // overwrites the earlier one.
            for (i = 2; i < vals.length - 1; i += 2)
                if (vals[i].equals("1"))
                    count = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("2"))
                    selected = MovingAverages.getBoolean(vals[i + 1]);
                else if (vals[i].equals("3"))
                    this.setColor(0, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("4"))
                    this.setColor(1, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("5"))
                    this.setColor(2, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("6"))
                    this.setColor(3, MovingAverages.getColor(vals[i + 1]));
                else if (vals[i].equals("7"))
                    lineStyle = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("8"))
                    lineWidth = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("9"))
                    pointSize = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("10"))
                    priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(vals[i + 1]));
                else if (vals[i].equals("11"))
                    colorMode = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("12"))
                    period = MovingAverages.getInteger(vals[i + 1]);
                else if (vals[i].equals("13"))
                    maType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(vals[i + 1]));
                else if (vals[i].equals("14"))
                    locked = MovingAverages.getBoolean(vals[i + 1]);
                else if (vals[i].equals("30"))
                    group = MovingAverages.getInteger(vals[i + 1]);
        }
    }

    /**
     * Both parameters are unused. The method always sets `count` to 9, `selected` to false, the
     * main color to `orangeBright` and `factor` to 7, and allocates four color slots.
     */
    private void setDefaults(int changeperiod, boolean value) {
        count = 9;
        selected = false;
        color = ThemePalette.orangeBright;
        factor = 7;
        this.allocateColors(4);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // If no palette is bound yet, a fresh `ThemeColors` is created so its colors can serve as
        // the defaults for keys 4 to 6.
        if (source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, count, 9);
        MovingAverages.appendBooleanField(sb, 2, selected, false);
        MovingAverages.appendColorField(sb, 3, getColor(COLOR_SINGLE), null);
        MovingAverages.appendColorField(sb, 4, getColor(COLOR_DOUBLE + 0), source.greenBright);
        MovingAverages.appendColorField(sb, 5, getColor(COLOR_DOUBLE + 1), source.redBright);
        MovingAverages.appendColorField(sb, 6, getColor(COLOR_DOUBLE + 2), source.infoColor);
        MovingAverages.appendIntField(sb, 7, lineStyle, 0);
        MovingAverages.appendIntField(sb, 8, lineWidth, 0);
        MovingAverages.appendIntField(sb, 9, pointSize, 0);
        MovingAverages.appendIntField(sb, 10, MovingAverages.fromPriceSource(priceSource), 0);
        MovingAverages.appendIntField(sb, 11, colorMode, 0);
        MovingAverages.appendIntField(sb, 12, period, 1);
        MovingAverages.appendIntField(sb, 13, MovingAverages.fromMovingAverageType(maType), 1);
        MovingAverages.appendBooleanField(sb, 14, locked, false);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    /**
     * When `forceColors` is true, the main color becomes the theme's `noticeColor` in either mode;
     * otherwise it keeps its current value. The flag is passed to `putColor` for all four slots.
     */
    void load(ThemeColors theme, boolean forceColors) {
        source = theme;
        if (forceColors) {
            if (colorMode == COLOR_SINGLE)
                color = source.noticeColor;
            else if (colorMode == COLOR_DOUBLE)
                color = source.noticeColor;
        }
        putColor(0, color, forceColors);
        putColor(COLOR_DOUBLE + 0, source.greenBright, forceColors);
        putColor(COLOR_DOUBLE + 1, source.redBright, forceColors);
        putColor(COLOR_DOUBLE + 2, source.infoColor, forceColors);

        if (baseColor == null || forceColors)
            baseColor = source.dangerColor;
    }

    /**
     * Copies the settings field by field. `factor` comes from the no-arg constructor and the
     * colors go through `copyColorsTo`. `floatData` is not copied, so the copy needs
     * `setValueList` before it can draw.
     */
    public final ChartSeries newInstance() {
        TrixIndicator trix = new TrixIndicator();
        trix.baseColor = baseColor;
        trix.colorMode = colorMode;
        trix.count = count;
        trix.period = period;
        trix.maType = maType;
        trix.priceSource = priceSource;
        trix.selected = selected;
        trix.lineStyle = lineStyle;
        trix.lineWidth = lineWidth;
        trix.pointSize = pointSize;
        trix.locked = locked;
        trix.currentIndex = currentIndex;
        trix.group = group;
        this.copyColorsTo(trix);
        return trix;
    }

    public final int getValue() {
        return colorMode;
    }

    /**
     * Example with `count` 9, `period` 1 and `selected` true: mode 0 gives "Trix Histograma (9)"
     * and mode 1 gives "TrixM Histograma (9,1)".
     */
    java.lang.String buildTitle() {
        String title, sel = "";
        title = "Trix";
        if (selected)
            sel = " Histograma";
        if (colorMode == COLOR_SINGLE)
            title = String.format("%s%s (%d)", title, sel, count);
        else
            title = String.format("%sM%s (%d,%d)", title, sel, count, period);
        return title;
    }

    java.lang.String getLabelAt(int casasDecimais) {
        String title, valuePattern = "%,.*f", sel = "";
        title = "Trix";
        if (selected)
            sel = " Histograma";
        // The last value is appended only once the series is longer than `offset`. The `*` in
        // `%,.*f` is replaced by `casasDecimais`, so 2 turns a last value of 0.1234 into "Trix (9)
        // - [0.12]".
        if (floatData != null && floatData[0].length > offset) {
            valuePattern = valuePattern.replace("*", String.format("%d", casasDecimais));
            if (colorMode == COLOR_SINGLE) {
                valuePattern = "%s%s (%d) - [" + valuePattern + "]";
                title = String.format(valuePattern, title, sel, count, floatData[0][floatData[0].length - 1]);
            } else {
                valuePattern = "%sM%s (%d,%d) - [" + valuePattern + "]";
                title = String.format(valuePattern, title, sel, count, period, floatData[0][floatData[0].length - 1]);
            }
        }
        return title;
    }

    boolean isWeighted() {
        return true;
    }

    /**
     * Only when `selected` is false does this return an extra 5-bar arithmetic average over the
     * same price source, drawn in `baseColor`; in histogram mode it returns null.
     */
    ChartSeries getDerived() {
        if (!selected) {
            return new MovingAverage(5, MovingAverageType.Aritmetica, priceSource, baseColor);
        }
        return null;
    }

    /**
     * Marks each bar whose value is zero or above, rebuilding the array on every call while data
     * exists. Without data, the previously stored `flags` (possibly null) are returned.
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
        // `offset` is the first index that `computeValues` will draw. The default `count` of 9
        // gives 9*3+3 = 30, and Trix M adds `period`, giving 31 when `period` is 1.
        offset = count * 3 + 3;
        // Empty or null input leaves `floatData` null, so `computeValues` returns empty lists and
        // `getFlags` keeps the old flags.
        if (entries == null || entries.size() == 0)
            return;
        int tam = entries.size();
        floatData = new float[1][tam];

        if (colorMode == COLOR_SINGLE) {
            // single-line Trix
            StrategyRunner.trix(entries, tam - 1, count, maType, priceSource, floatData[0]);
        } else {
            // Trix M: difference between the Trix value and the one "period" bars earlier
            offset += period;

            int init = count;
            float[] avgR = floatData[0];
            int maEnd = tam - 1;
            int varEnd;
            if (maEnd < entries.size() &&
                    maEnd < entries.size()) {
                float[] avg;

                avg = new float[maEnd + 1];

                // The Trix line is written into the scratch array `avg` rather than straight into
                // the output.
                StrategyRunner.trix(entries, maEnd, init, maType, priceSource, avg);

                // Each slot from `init + period` onward holds the difference `avg[i] - avg[i -
                // period]`. With `count` 9 and `period` 1, `avgR[10] = avg[10] - avg[9]`. Slots
                // before that stay 0 from array creation.
                for (varEnd = init + period; varEnd <= maEnd; varEnd++)
                    avgR[varEnd] = (avg[varEnd] - avg[varEnd - period]);
            }
        }
    }

    /**
     * Returns at most one `PlotPoint` for `index`. The list is empty when there is no chart or
     * data, or when the index is before `offset` or past the end. In histogram mode, values >= 0
     * use slot 1 and negative values use slot 2; otherwise slot 0 is used.
     */
    java.util.ArrayList computeValues(int index, int plotMode) {
        java.util.ArrayList pointList = new java.util.ArrayList();
        if (chart != null && floatData != null && index >= offset &&
                index < floatData[0].length) {
            double maxVal = 0.0;
            if (chart != null) {
                maxVal = chart.maxValue;
            }
            if (selected) {
                Color color;
                if (floatData[0][index] >= 0.0)
                    color = getColor(COLOR_DOUBLE + 0);
                else
                    color = getColor(COLOR_DOUBLE + 1);
                pointList.add(new PlotPoint(floatData[0][index], maxVal,
                        color,
                        chart.valueToCoord(floatData[0][index]),
                        source.labelColor,plotMode));
            } else
                pointList.add(new PlotPoint(floatData[0][index], maxVal,
                        getColor(0),
                        chart.valueToCoord(floatData[0][index]),
                        source.labelColor,plotMode));
        }
        return pointList;
    }

    IndicatorOptionsPanel createLegend(boolean forceClose) {
        // `forceClose` is passed through unchanged to the options panel.
        return new MovingAveragePanel9(this, forceClose);
    }
}
