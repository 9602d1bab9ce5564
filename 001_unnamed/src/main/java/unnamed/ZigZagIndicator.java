/*
 * Computes a zigzag line over a list of trade records and describes it as a chart series.
 * setValueList marks swing highs (taken from open) and swing lows (taken from close) whenever
 * price reverses by at least the deviation percentage. It then fills the bars between marks by
 * linear interpolation into floatData. computeValues reads that array one index at a time, and it
 * uses the colour source that load stores, so both calls must come before it. The line constructor
 * and toString read and write the same numbered key/value fields.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Indicateur ZigZag : un serpentin reliant les sommets et les creux.
 * param 1 = niveau de variation en pourcent ;
 * conserver les points hauts et bas dont la variation est supérieure ou égale à ce niveau
 * param 2 = couleur ; 3 = style de ligne ; 4 = épaisseur ; 5 = verrou ; 30 = groupe.
 */
final class ZigZagIndicator extends ChartSeries {

    /** The minimum percentage change required to take action. */
    float deviation = 2.0f;
    private String name = "ZigZag";

    /**
     * Default constructor.
     */
    ZigZagIndicator() {
        init();
    }

    /**
     * Builds the series from a saved definition line.
     * @param line the definition line
     */
    ZigZagIndicator(final String line) {
        init();

        String[] fields;
        // A null or empty definition returns early, keeping the defaults set by init.
        if ((fields = MovingAverages.splitFields(line)) == null || fields.length <= 0) {
            return;
        }

        // Fields from index 2 are read as key/value pairs. The bound l - 1 ensures each key has a
        // value, so a trailing lone key is ignored. Unknown keys are skipped, and a repeated key
        // overwrites the earlier value.
        for (int k = 2, l = fields.length; k < l - 1; k += 2) {
            if (fields[k].equals("1")) { //$NON-NLS-1$
                deviation = MovingAverages.getFloat(fields[k + 1]);
                continue;
            }
            if (fields[k].equals("2")) { //$NON-NLS-1$
                setColor(0, MovingAverages.getColor(fields[k + 1]));
                continue;
            }
            if (fields[k].equals("3")) { //$NON-NLS-1$
                lineStyle = MovingAverages.getInteger(fields[k + 1]);
                continue;
            }
            if (fields[k].equals("4")) { //$NON-NLS-1$
                lineWidth = MovingAverages.getInteger(fields[k + 1]);
                continue;
            }
            if (fields[k].equals("5")) { //$NON-NLS-1$
                locked = MovingAverages.getBoolean(fields[k + 1]);
                continue;
            }
            if (fields[k].equals("30")) { //$NON-NLS-1$
                group = MovingAverages.getInteger(fields[k + 1]);
                continue;
            }
        }
    }

    /**
     * Set the fixed properties.
     */
    private void init() {
        lineStyle = 1;
        lineWidth = 2;
        // factor is the code that toString turns into the leading ID field through codeToIndex.
        factor = 61;
        allocateColors(1);
    }

    /**
     * Output this series in user file format.
     * @return a single line of output
     */
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();

        // Provide a fallback color source.
        if (source == null) {
            // Gives a colour source when load has not run, so the caretColor default below can be
            // read.
            source = new ThemeColors();
        }

        // Start with the unique ID.
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), 0 - 1);
        // The deviation percentage.
        MovingAverages.appendPercentField(sb, 1, deviation, 2.0f);
        // Color.
        MovingAverages.appendColorField(sb, 2, getColor(0), source.caretColor);
        // Line style.
        MovingAverages.appendIntField(sb, 3, lineStyle, 1);
        // Line width.
        MovingAverages.appendIntField(sb, 4, lineWidth, 2);
        // Lock.
        MovingAverages.appendBooleanField(sb, 5, locked, false);
        // Group.
        MovingAverages.appendIntField(sb, 30, group, 0);

        return sb.toString();
    }

    /**
     * Stores the colour source and puts its caretColor into colour slot 0, passing useFactSet
     * through.
     */
    @Override
    final void load(final ThemeColors rs, final boolean useFactSet) {
        source = rs;
        putColor(0, source.caretColor, useFactSet);
    }

    @Override
    public final ChartSeries newInstance() {
        // The new instance runs init, then takes these settings. floatData is not copied, so
        // computed values must be rebuilt with setValueList.
        final ZigZagIndicator mc = new ZigZagIndicator();
        mc.deviation = deviation;

        mc.lineStyle = lineStyle;
        mc.lineWidth = lineWidth;
        mc.locked = locked;
        mc.currentIndex = currentIndex;
        mc.group = group;
        copyColorsTo(mc);
        return mc;
    }

    @Override
    final String buildTitle() {
        String fmt = "%s (%,.0f)"; //$NON-NLS-1$
        // For a deviation of 2.0 the title is "ZigZag (2)"; for 2.5 it is "ZigZag (2.50)".
        if (deviation != (int) deviation) {
            fmt = fmt.replace("(%,.0f)", "(%,.2f)"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return String.format(fmt, name, deviation);
    }

    @Override
    final String getLabelAt(final int x) {
        String val = name;
        // x becomes the decimal count of the bracketed value, so x = 3 gives "%s (%,.0f) -
        // [%,.3f]". The value shown is always the series' last element.
        String fmt = "%s (%,.0f) - [%,.*f]".replace("*", String.format("%d", x));
        if (deviation != (int) deviation) {
            fmt = fmt.replace("(%,.0f)", "(%,.2f)");
        }
        if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
            final float v = floatData[0][floatData[0].length - 1];
            val = String.format(fmt, val, deviation, v);
        }
        return val;
    }

    @Override
    final boolean isSub() {
        return true;
    }

    @Override
    final boolean isLegendVisible() {
        return false;
    }

    @Override
    final boolean isCandle() {
        return true;
    }

    /**
     * Ignored, because values come only from the trade records given to setValueList.
     */
    @Override
    final void setFloatValues(final float[] vals) {
    }

    @Override
    final void setDoubleValues(final double[] vals) {
    }

    @Override
    final void setValueList(final ArrayList dataSeries) {
        floatData = null;
        doubleData = null;
        offset = 0;
        // A null or empty list leaves floatData null and offset 0.
        if (dataSeries == null || dataSeries.size() == 0) {
            return;
        }
        final int len = dataSeries.size();
        floatData = new float[1][len];

        float deviation = this.deviation;
        final float[] output = floatData[0];
        float nBack = deviation;
        int nSize = len - 1;
        ArrayList input = dataSeries;

        // With one record nSize is 0, so the method returns before marking, and the one-element
        // array keeps its default of zero.
        if (input == null || nSize >= input.size() || nSize <= 0) {
            return;
        }

        // A deviation of 2 gives upper 1.02 and lower 0.98.
        float upper = 1.0f + nBack / 100.0f;
        float lower = 1.0f - nBack / 100.0f;

        // Clear all old values.
        for (int i = 0; i <= nSize; i++) {
            // Float.MIN_VALUE marks "no point". The interpolation pass and computeValues both test
            // for it.
            output[i] = Float.MIN_VALUE;
        }

        TradeRecord period = (TradeRecord) input.get(0);
        TradeRecord base = (TradeRecord) input.get(1);
        int swingLow = 0;
        int swingHigh = 0;
        // The starting trend compares the opens of the first two records. The high extreme starts
        // at the first open and the low extreme at the first close.
        int trend = (base.open > period.open) ? 1 : -1;
        float maxHigh = period.open;
        float minLow = period.close;

        for (int i = 1; i <= nSize; i++) {
            boolean newHigh = false;
            boolean newLow = false;
            period = (TradeRecord) input.get(i);
            if (period.open > maxHigh) {
                maxHigh = period.open;
                swingHigh = i;
                newHigh = true;
            }
            if (period.close < minLow) {
                minLow = period.close;
                swingLow = i;
                newLow = true;
            }
            // The extreme opposite to the trend follows the current bar.
            if (trend == 1) {
                // The extreme opposite the trend is reset to the current bar, so each reversal is
                // measured from the latest bar.
                minLow = period.close;
            } else {
                maxHigh = period.open;
            }
            // For example, in an uptrend with maxHigh 100, a close below 98 on a bar that set no
            // new high marks 100 at swingHigh and switches to a downtrend.
            if (trend == 1 && minLow < lower * maxHigh && !newHigh) {
                output[swingHigh] = maxHigh;
                swingLow = i;
                trend = -1;
            } else if (trend == -1 && maxHigh > upper * minLow && !newLow) {
                output[swingLow] = minLow;
                swingHigh = i;
                trend = 1;
            }
        }

        // The last bar is always marked, so the line reaches the end of the data.
        if (trend == 1) {
            output[nSize] = ((TradeRecord) input.get(nSize)).open;
        } else {
            output[nSize] = ((TradeRecord) input.get(nSize)).close;
        }

        // Now compute all the connecting values.
        int index0 = -1;
        int index1 = -1;
        float value0 = Float.MIN_VALUE;
        float value1 = Float.MIN_VALUE;

        // The pass keeps the last two marked indices and fills between them. With value 10 at
        // index 2 and value 16 at index 5, a = (10-16)/(2-5) = 2 and b = 10-4 = 6, so indices 3
        // and 4 get 12 and 14. Indices before the first mark keep the marker.
        for (int i = 0; i <= nSize; i++) {
            if (output[i] != Float.MIN_VALUE) {
                index0 = index1;
                index1 = i;
                value0 = value1;
                value1 = output[i];
            }
            if (index0 != -1 && index1 != -1 && index0 != index1) {
                float a = (value0 - value1) / (index0 - (float) index1);
                float b = value0 - a * index0;
                for (int k = index0 + 1; k < index1; k++) {
                    output[k] = (a * k + b);
                }
            }
        }
    }

    @Override
    final ArrayList computeValues(final int startIndex, final int endIndex) {
        final ArrayList series = new ArrayList();

        if (chart == null || floatData == null || floatData.length <= 0) {
            return series;
        }
        // startIndex must lie between offset and the array end, otherwise the list is empty.
        if (startIndex < offset || startIndex >= floatData[0].length) {
            return series;
        }
        double bottomY = 0;
        if (chart != null) {
            bottomY = chart.maxValue;
        }
        // An index still holding the marker yields no point. Otherwise, one point is built using
        // colour slot 0, the screen coordinate of the value, and chart.maxValue as its bottom.
        if (floatData[0][startIndex] != Float.MIN_VALUE) {
            final PlotPoint point = new PlotPoint(floatData[0][startIndex], bottomY, colors[0],
                    chart.valueToCoord(floatData[0][startIndex]), source.labelColor, endIndex);
            series.add(point);
        }
        return series;
    }

    @Override
    final IndicatorOptionsPanel createLegend(final boolean isNew) {
        // The options panel gets this series and the isNew flag.
        return new LimitVariationPanel(this, isNew);
    }
}
// EOF
