/*
 * Builds a row of finalCapital minus initialCapital for each trade record and smooths it over
 * count records. Every type except VolumeAdjusted uses MovingAverages.smoothSeries; VolumeAdjusted
 * uses volumeWeightedAverage with volumes from extractVolumes. When selected is true,
 * computeValues colours each point by the sign of its value; otherwise it uses the line colour.
 * The averaging type is saved as an integer through fromMovingAverageType and read back through
 * toMovingAverageType.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Qstick: média móvel da diferença entre finalCapital e initialCapital de cada registro.
 */
final class Qstick extends ChartSeries {

    /**
     * Read by setValueList to choose the averaging routine; saved as field 10.
     */
    MovingAverageType averageType;

    private String title = "Qstick";

    Qstick() {
        super();
        // configure leaves count at 8, which matches the default toString passes for field 1.
        configure(8, MovingAverageType.Aritmetica);
    }

    Qstick(String indParams) {
        super();
        configure(8, MovingAverageType.Aritmetica);
        String params[] = MovingAverages.splitFields(indParams);

        if (params != null && params.length > 0) {
            // Pairs start at index 2, and unknown keys are ignored. Field 1 sets the averaging
            // length, and field 10 arrives as an integer converted by toMovingAverageType.
            for (int i = 2; i < params.length - 1; i += 2) {
                if (params[i].equals("1")) {
                    count = MovingAverages.getInteger(params[i + 1]);
                } else if (params[i].equals("2")) {
                    selected = MovingAverages.getBoolean(params[i + 1]);
                } else if (params[i].equals("3")) {
                    setColor(0, MovingAverages.getColor(params[i + 1]));
                } else if (params[i].equals("4")) {
                    setColor(1, MovingAverages.getColor(params[i + 1]));
                } else if (params[i].equals("5")) {
                    setColor(2, MovingAverages.getColor(params[i + 1]));
                } else if (params[i].equals("6")) {
                    setColor(3, MovingAverages.getColor(params[i + 1]));
                } else if (params[i].equals("7")) {
                    lineStyle = MovingAverages.getInteger(params[i + 1]);
                } else if (params[i].equals("8")) {
                    lineWidth = MovingAverages.getInteger(params[i + 1]);
                } else if (params[i].equals("9")) {
                    pointSize = MovingAverages.getInteger(params[i + 1]);
                } else if (params[i].equals("10")) {
                    averageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(params[i + 1]));
                } else if (params[i].equals("11")) {
                    locked = MovingAverages.getBoolean(params[i + 1]);
                } else if (params[i].equals("30")) {
                    group = MovingAverages.getInteger(params[i + 1]);
                }
            }
        }
    }

    private void configure(int p, MovingAverageType movingAverageType) {
        // count is set to 8 no matter what is passed. Slot 0 is the plain line colour; slots 1 and
        // 2 are the colours computeValues uses for non-negative and negative values when selected
        // is true.
        count = 8;
        this.averageType = movingAverageType;
        factor = 59;
        allocateColors(4);
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (source == null) {
            source = new ThemeColors();
        }
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, count, 8);
        MovingAverages.appendBooleanField(sb, 2, selected, false);
        // Colour defaults follow the slot order used by load: noticeColor, greenBright, redBright,
        // infoColor.
        MovingAverages.appendColorField(sb, 3, getColor(0), source.noticeColor);
        MovingAverages.appendColorField(sb, 4, getColor(1), source.greenBright);
        MovingAverages.appendColorField(sb, 5, getColor(2), source.redBright);
        MovingAverages.appendColorField(sb, 6, getColor(3), source.infoColor);
        MovingAverages.appendIntField(sb, 7, lineStyle, 0);
        MovingAverages.appendIntField(sb, 8, lineWidth, 0);
        MovingAverages.appendIntField(sb, 9, pointSize, 0);
        MovingAverages.appendIntField(sb, 10, MovingAverages.fromMovingAverageType(averageType), 0);
        MovingAverages.appendBooleanField(sb, 11, locked, false);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    @Override
    final void load(ThemeColors colors, boolean fill) {
        source = colors;
        putColor(0, source.noticeColor, fill);
        putColor(1, source.greenBright, fill);
        putColor(2, source.redBright, fill);
        putColor(3, source.infoColor, fill);
    }

    @Override
    public final ChartSeries newInstance() {
        // The new object starts from configure's defaults, then takes this one's settings and
        // colours. Computed data, chart and source must be set again.
        Qstick instance = new Qstick();
        instance.count = count;
        instance.averageType = averageType;
        instance.selected = selected;
        instance.lineStyle = lineStyle;
        instance.lineWidth = lineWidth;
        instance.pointSize = pointSize;
        instance.locked = locked;
        instance.currentIndex = currentIndex;
        instance.group = group;
        copyColorsTo(instance);
        return instance;
    }

    @Override
    final String buildTitle() {
        // With the default count, this gives "Qstick (8)".
        return String.format("%s (%d)", title, count);
    }

    @Override
    final boolean isWeighted() {
        return true;
    }

    @Override
    final void setFloatValues(float[] floatValues) {
    }

    @Override
    final void setDoubleValues(double[] doubleValues) {
    }

    @Override
    final void setValueList(ArrayList trades) {
        floatData = null;
        doubleData = null;
        // With count 8, offset is 9, so computeValues returns nothing for indices 0 to 8. It is
        // set before the empty check, so it holds even when no data is built.
        offset = count + 1;

        if (trades == null || trades.size() == 0) {
            return;
        }

        int n = trades.size();

        floatData = new float[1][n];

        // Field values are copied into locals once, so the whole pass uses one consistent length
        // and averaging type.
        int count = this.count;
        MovingAverageType averageType = this.averageType;
        // Alias of the row just allocated: both averaging routines write their output straight
        // into the plotted data.
        float[] results = floatData[0];

        MovingAverageType maType = averageType;
        int period = count;
        int last = n - 1;

        java.util.ArrayList items = trades;
        if (items == null || last >= items.size()) {
            return;
        }

        float[] floatResults = new float[last + 1];
        for (int i = 0; i <= last; i++) {
            TradeRecord tr = (TradeRecord)items.get(i);
            // Example: finalCapital 105 and initialCapital 100 store 5; a drop to 98 stores -2.
            floatResults[i] = tr.finalCapital - tr.initialCapital;
        }
        if (maType != MovingAverageType.VolumeAdjusted) {
            MovingAverages.smoothSeries(floatResults, last, period, maType, results);
        } else {
            MovingAverages.volumeWeightedAverage(floatResults,
                    MovingAverages.extractVolumes(items, ChartCategory.Financeiro), last, period, results);
        }
    }

    @Override
    final ArrayList computeValues(int d, int x) {
        ArrayList points = new ArrayList();

        if (chart == null || floatData == null) {
            return points;
        }

        if (d < offset || d >= floatData[0].length) {
            return points;
        }
        double p = 0;
        if (chart != null) {
            p = chart.maxValue;
        }
        // Zero counts as non-negative and uses slot 1; only values below zero use slot 2.
        if (selected) {
            Color color;
            if (floatData[0][d] >= 0) {
                color = getColor(1);
            } else {
                color = getColor(2);
            }
            points.add(new PlotPoint(floatData[0][d], p, color,
            		chart.valueToCoord(floatData[0][d]), source.labelColor, x));
        } else {
            points.add(new PlotPoint(floatData[0][d], p, getColor(0),
            		chart.valueToCoord(floatData[0][d]), source.labelColor, x));
        }
        return points;
    }

    @Override
    final String getLabelAt(int index) {
        String label = title;
        // The label shows count and the last smoothed value, with index inserted as the decimal
        // count: count 8, index 2 and value 3.5 give "Qstick (8) - [3.50]".
        if (floatData != null && floatData.length > 0
        		&& floatData[0].length > offset) {
            label = String.format("%s (%d) - [%,.*f]".replace("*",
                    String.format("%d", index)),
                    label, count, floatData[0][floatData[0].length - 1]);
        }
        return label;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean fill) {
        // The settings panel receives this series and the fill flag.
        return new MovingAverageConfigPanel2(this, fill);
    }
}
