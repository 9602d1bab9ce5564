/*
 * Holds the settings of a seven-level price-line series (levels named Pivot, R1, S1, R2, S2, R3
 * and S3), saves and restores them as numbered key/value fields, and fills its data from a trade
 * list. The string constructor and toString use the same field numbers, so a saved string can be
 * read back into an equal configuration. setValueList builds a seven-row float matrix through
 * MovingAverages.fillIndicatorSeries, and computeValues reads one column of it, emitting one point
 * per level whose show flag is set. Colour slot i, data row i, levelNames[i] and
 * getVisibleLines()[i] all refer to the same level, in the order Pivot, R1, S1, R2, S2, R3, S3.
 */
package unnamed;

import java.util.ArrayList;

final class PivotPoints extends ChartSeries {

    // Configuration parameters
    int pivotType = 0;
    /**
     * Saved as field 22; computeValues builds points only when this equals 1.
     */
    int drawMode = 0;

    /**
     * Each show flag feeds one slot of getVisibleLines. The initial values here must match the
     * defaults toString passes for fields 2 to 10, or a freshly built series would not read back
     * the same way.
     */
    boolean showR1 = true;
    boolean showS1 = true;
    boolean showR2 = true;
    boolean showS2 = true;

    // These remain disabled by default
    boolean showR3 = false;
    boolean showS3 = false;

    boolean showPivot = true;
    boolean showLabels = false;
    boolean extendLines = false;
    boolean showPrices = false;

    /**
     * Base text shared by buildTitle, getDisplayName and getLabelAt.
     */
    private String title = "Pontos de Pivot";
    /**
     * getLabels returns this same array object rather than a copy, so any change made through it
     * also changes what getDisplayName prints.
     */
    String[] levelNames = { "Pivot", "R1", "S1", "R2", "S2", "R3", "S3" };

    PivotPoints() {
        super();
        // init runs before parsing, so its lineStyle and lineWidth are only defaults that parsed
        // fields 18 and 19 then overwrite.
        init();
    }

    PivotPoints(String configString) {
        super();
        init();
        String[] parts = MovingAverages.splitFields(configString);
        if (parts != null && parts.length > 0) {
            // Pairs are read from index 2 onward, so whatever sits at indexes 0 and 1 is not
            // parsed here. The bound length - 1 keeps parts[i + 1] in range, so an odd trailing
            // key is dropped. Keys not listed below are ignored. Example: parts
            // {"a","b","1","2","9","true"} sets pivotType from "2" at i = 2, then showLabels from
            // "true" at i = 4.
            for (int i = 2; i < parts.length - 1; i += 2) {
                if (parts[i].equals("1"))
                    pivotType = MovingAverages.getInteger(parts[i + 1]);
                else if (parts[i].equals("2"))
                    showPivot = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("3"))
                    showR1 = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("4"))
                    showS1 = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("5"))
                    showR2 = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("6"))
                    showS2 = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("7"))
                    showR3 = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("8"))
                    showS3 = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("9"))
                    showLabels = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("10"))
                    showPrices = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("11"))
                    setColor(0, MovingAverages.getColor(parts[i + 1])); // Pivot
                else if (parts[i].equals("12"))
                    setColor(1, MovingAverages.getColor(parts[i + 1])); // R1
                else if (parts[i].equals("13"))
                    setColor(2, MovingAverages.getColor(parts[i + 1])); // S1
                else if (parts[i].equals("14"))
                    setColor(3, MovingAverages.getColor(parts[i + 1])); // R2
                else if (parts[i].equals("15"))
                    setColor(4, MovingAverages.getColor(parts[i + 1])); // S2
                else if (parts[i].equals("16"))
                    setColor(5, MovingAverages.getColor(parts[i + 1])); // R3
                else if (parts[i].equals("17"))
                    setColor(6, MovingAverages.getColor(parts[i + 1])); // S3
                else if (parts[i].equals("18"))
                    lineStyle = MovingAverages.getInteger(parts[i + 1]);
                else if (parts[i].equals("19"))
                    lineWidth = MovingAverages.getInteger(parts[i + 1]);
                else if (parts[i].equals("20"))
                    sourceIndex = MovingAverages.getInteger(parts[i + 1]);
                else if (parts[i].equals("21"))
                    locked = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("22"))
                    drawMode = MovingAverages.getInteger(parts[i + 1]);
                else if (parts[i].equals("23"))
                    extendLines = MovingAverages.getBoolean(parts[i + 1]);
                else if (parts[i].equals("30"))
                    group = MovingAverages.getInteger(parts[i + 1]);
            }
        }
    }

    private void init() {
        // These match the defaults toString passes for fields 18 (1) and 19 (0). factor is saved
        // as field 0 through codeToIndex.
        lineStyle = 1;
        lineWidth = 0;
        factor = 54;
        allocateColors(7);
    }

    @Override
    public final String toString() {
        // Fields are appended in ascending key order, and each append call receives the current
        // value together with its default. A missing source is replaced by a new ThemeColors so
        // the colour defaults for fields 11 to 17 can be read; this assigns the source field as a
        // side effect.
        StringBuffer sb = new StringBuffer();
        if (source == null) {
            source = new ThemeColors();
        }

        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, pivotType, 0);
        MovingAverages.appendBooleanField(sb, 2, showPivot, true);
        MovingAverages.appendBooleanField(sb, 3, showR1, true);
        MovingAverages.appendBooleanField(sb, 4, showS1, true);
        MovingAverages.appendBooleanField(sb, 5, showR2, true);
        MovingAverages.appendBooleanField(sb, 6, showS2, true);
        MovingAverages.appendBooleanField(sb, 7, showR3, false);
        MovingAverages.appendBooleanField(sb, 8, showS3, false);
        MovingAverages.appendBooleanField(sb, 9, showLabels, false);
        MovingAverages.appendBooleanField(sb, 10, showPrices, false);

        // These colour defaults mirror load: noticeColor for Pivot and dangerColor for the six
        // other levels.
        MovingAverages.appendColorField(sb, 11, getColor(0), source.noticeColor); // Pivot
        MovingAverages.appendColorField(sb, 12, getColor(1), source.dangerColor); // R1
        MovingAverages.appendColorField(sb, 13, getColor(2), source.dangerColor); // S1
        MovingAverages.appendColorField(sb, 14, getColor(3), source.dangerColor); // R2
        MovingAverages.appendColorField(sb, 15, getColor(4), source.dangerColor); // S2
        MovingAverages.appendColorField(sb, 16, getColor(5), source.dangerColor); // R3
        MovingAverages.appendColorField(sb, 17, getColor(6), source.dangerColor); // S3

        MovingAverages.appendIntField(sb, 18, lineStyle, 1);
        MovingAverages.appendIntField(sb, 19, lineWidth, 0);
        MovingAverages.appendIntField(sb, 20, sourceIndex, -1);
        MovingAverages.appendBooleanField(sb, 21, locked, false);
        MovingAverages.appendIntField(sb, 22, drawMode, 0);
        MovingAverages.appendBooleanField(sb, 23, extendLines, false);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    @Override
    final void load(ThemeColors colors, boolean isViewOnly) {
        // Stores the theme for later use as the label colour in computeValues and the colour
        // defaults in toString. It then gives slot 0 noticeColor and slots 1 to 6 dangerColor,
        // passing isViewOnly through to putColor.
        source = colors;
        putColor(0, source.noticeColor, isViewOnly); // Pivot
        putColor(1, source.dangerColor, isViewOnly); // R1
        putColor(2, source.dangerColor, isViewOnly); // S1
        putColor(3, source.dangerColor, isViewOnly); // R2
        putColor(4, source.dangerColor, isViewOnly); // S2
        putColor(5, source.dangerColor, isViewOnly); // R3
        putColor(6, source.dangerColor, isViewOnly); // S3
    }

    @Override
    public final ChartSeries newInstance() {
        // The constructor's init sets factor, so only the user settings and colours are copied.
        // Computed data (floatData, offset), chart and source are not carried over and must be
        // filled again through load and setValueList.
        PivotPoints instance = new PivotPoints();
        instance.pivotType = pivotType;
        instance.showR1 = showR1;
        instance.showS1 = showS1;
        instance.showR2 = showR2;
        instance.showS2 = showS2;
        instance.showR3 = showR3;
        instance.showS3 = showS3;
        instance.showPivot = showPivot;
        instance.showLabels = showLabels;
        instance.drawMode = drawMode;
        instance.showPrices = showPrices;
        instance.extendLines = extendLines;
        instance.lineStyle = lineStyle;
        instance.lineWidth = lineWidth;
        instance.sourceIndex = sourceIndex;
        instance.locked = locked;
        instance.currentIndex = currentIndex;
        instance.group = group;
        copyColorsTo(instance);
        return instance;
    }

    @Override
    final String[] getLabels() {
        return levelNames;
    }

    @Override
    final String buildTitle() {
        return title;
    }

    @Override
    final String getDisplayName() {
        String name = title;
        // Only a positive sourceIndex adds a suffix. For example, sourceIndex 2 gives "Pontos de
        // Pivot [S1]".
        if (sourceIndex > 0) {
            name = String.format("%s [%s]", name, levelNames[sourceIndex]);
        }
        return name;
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
     * Values come only from setValueList; this class ignores direct float and double input.
     */
    @Override
    final void setFloatValues(float[] values) {
    }

    @Override
    final void setDoubleValues(double[] values) {
    }

    @Override
    final void setValueList(ArrayList trades) {
        // Data is cleared before the empty check, so a null or empty list leaves no stale rows
        // behind and offset at 0.
        floatData = null;
        doubleData = null;
        offset = 0;
        if (trades == null || trades.size() == 0) {
            return;
        }

        int n = trades.size();
        // One row per level and one column per trade record. fillIndicatorSeries receives n - 1 as
        // the last index to fill, along with the inherited type.
        floatData = new float[7][n];

        MovingAverages.fillIndicatorSeries(
                trades,
                n - 1,
                pivotType,
                type,
                showPrices,
                extendLines,
                floatData);
    }

    @Override
    final ArrayList computeValues(int bar, int pixelX) {
        // Starts as null, so any drawMode other than 1 returns null rather than an empty list;
        // callers must accept both.
        ArrayList points = null;

        if (drawMode == 1) {
            points = new ArrayList();

            if (chart == null || floatData == null)
                return points;

            // Columns before offset or past the data length yield an empty list.
            if (bar < offset || bar >= floatData[0].length)
                return points;

            double maxP = chart != null ? chart.maxValue : 0;
            // With the default flags, Pivot, R1, S1, R2 and S2 are visible, so five points are
            // added in that order.
            boolean[] visible = getVisibleLines();

            for (int i = 0; i < 7; i++) {
                if (visible[i]) {
                    points.add(new PlotPoint(
                            floatData[i][bar],
                            maxP,
                            getColor(i),
                            chart.valueToCoord(floatData[i][bar]),
                            source.labelColor,
                            pixelX));
                }
            }
        }

        return points;
    }

    final boolean[] getVisibleLines() {
        // A fresh array is built on each call, so callers may change it without affecting the
        // flags.
        boolean lines[] = new boolean[7];
        lines[0] = showPivot;
        lines[1] = showR1;
        lines[2] = showS1;
        lines[3] = showR2;
        lines[4] = showS2;
        lines[5] = showR3;
        lines[6] = showS3;
        return lines;
    }

    final boolean isShowLabels() {
        return showLabels;
    }

    final int getDrawMode() {
        return drawMode;
    }

    final boolean isShowPrices() {
        return showPrices;
    }

    @Override
    final String getLabelAt(int bar) {
        String label = title;
        // The label shows the last value of row 0 (Pivot), not the value at the given bar. The bar
        // number is inserted as the decimal count of the format: bar 2 turns the pattern into "%s
        // - [%,.2f]". Annual time frames, and data no longer than offset, get the bare title.
        if (type != TimeFrame.Anual && floatData != null && floatData[0].length > offset) {
            label = String.format("%s - [%,.*f]".replace("*",
                    String.format("%d", bar)), label, floatData[0][floatData[0].length - 1]);
        }
        return label;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean isViewOnly) {
        // The settings panel receives this series and the view-only flag.
        return new PriceLinesSettingsPanel(this, isViewOnly);
    }

}
