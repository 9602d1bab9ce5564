/*
 * Computes the difference between two moving averages of price or volume, and plots it either as a
 * line or as a histogram coloured by sign. Settings are read from and written to keyed field text,
 * and the String constructor and toString share the field numbers. setValueList fills floatData[0]
 * with the first average minus the second, starting at the larger period. computeValues turns one
 * bar of that row into a PlotPoint for the chart. sourceType picks price or volume and is also
 * what getValue returns, while selected switches on histogram mode.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class OscillatorIndicator extends ChartSeries implements ValueProvider {

    /**
     * A value of 0 means price and any other value means volume. It decides both the extraction in
     * setValueList and the word used in the title.
     */
    int sourceType = 0;
    /**
     * Goes to toPriceSource when sourceType is 0 and to toChartCategory otherwise, so its meaning
     * depends on sourceType.
     */
    int priceField = 0;
    /**
     * setValueList stores the average over firstPeriod minus the average over secondPeriod.
     */
    int firstPeriod = 9;
    int secondPeriod = 21;
    MovingAverageType method = MovingAverageType.Aritmetica;

    /**
     * This is the line colour that load writes into colour slot 0.
     */
    private Color color = null;

    OscillatorIndicator() {
        super();
        init();
    }

    OscillatorIndicator(int sourceType) {
        super();
        init();
        // the source type picks the price or the volume variant
        this.sourceType = sourceType;
        // This colour is set before any theme exists. Calling load with reset replaces it with the
        // theme's noticeColor.
        if (this.sourceType == 0)
            this.color = ThemePalette.orangeAccent;
        else
            this.color = ThemePalette.orangeThree;
    }

    /**
     * Uses the same key/value layout as the other series. Key 3 is mapped through
     * toMovingAverageType, which toString reverses with fromMovingAverageType. Keys 5 to 8 fill
     * the four colour slots.
     */
    OscillatorIndicator(String text) {
        super();
        init();
        String[] values;
        if ((values = MovingAverages.splitFields(text)) != null &&
                values.length > 0) {
            int i = 2;
            while (i < values.length - 1) {
                if (values[i].equals("1"))
                    this.firstPeriod = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("2"))
                    this.secondPeriod = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("3"))
                    this.method = MovingAverages.toMovingAverageType(MovingAverages.getInteger(values[i + 1]));
                else if (values[i].equals("4"))
                    this.selected = MovingAverages.getBoolean(values[i + 1]);
                else if (values[i].equals("5"))
                    this.setColor(0, MovingAverages.getColor(values[i + 1]));
                else if (values[i].equals("6"))
                    this.setColor(1, MovingAverages.getColor(values[i + 1]));
                else if (values[i].equals("7"))
                    this.setColor(2, MovingAverages.getColor(values[i + 1]));
                else if (values[i].equals("8"))
                    this.setColor(3, MovingAverages.getColor(values[i + 1]));
                else if (values[i].equals("9"))
                    this.lineStyle = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("10"))
                    this.lineWidth = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("11"))
                    this.pointSize = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("12"))
                    this.priceField = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("13"))
                    this.sourceType = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("14"))
                    this.locked = MovingAverages.getBoolean(values[i + 1]);
                else if (values[i].equals("30"))
                    this.group = MovingAverages.getInteger(values[i + 1]);
                i += 2;
            }
        }
    }

    private void init() {
        this.selected = false;
        this.color = ThemePalette.orangeAccent;
        this.factor = 48;
        // Four colour slots are allocated. Slot 0 is the line, slot 1 is a non-negative histogram
        // bar and slot 2 a negative one. Slot 3 receives infoColor in load.
        this.allocateColors(4);
    }

    @Override
    public final String toString() {
        // The integer defaults passed here equal the starting field values. Colour field 5 has a
        // null default, while fields 6 to 8 default to theme colours.
        int source;
        StringBuffer buf = new StringBuffer();
        if (this.source == null)
            this.source = new ThemeColors();
        MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buf, 1, this.firstPeriod, 9);
        MovingAverages.appendIntField(buf, 2, this.secondPeriod, 21);
        source = MovingAverages.fromMovingAverageType(this.method);
        MovingAverages.appendIntField(buf, 3, source, 0);
        MovingAverages.appendBooleanField(buf, 4, this.selected, false);
        MovingAverages.appendColorField(buf, 5, this.getColor(0), null);
        MovingAverages.appendColorField(buf, 6, this.getColor(1), this.source.greenBright);
        MovingAverages.appendColorField(buf, 7, this.getColor(2), this.source.redBright);
        MovingAverages.appendColorField(buf, 8, this.getColor(3), this.source.infoColor);
        MovingAverages.appendIntField(buf, 9, this.lineStyle, 0);
        MovingAverages.appendIntField(buf, 10, this.lineWidth, 0);
        MovingAverages.appendIntField(buf, 11, this.pointSize, 0);
        MovingAverages.appendIntField(buf, 12, this.priceField, 0);
        MovingAverages.appendIntField(buf, 13, this.sourceType, 0);
        MovingAverages.appendBooleanField(buf, 14, this.locked, false);
        MovingAverages.appendIntField(buf, 30, this.group, 0);
        return buf.toString();
    }

    @Override
    final void load(ThemeColors scheme, boolean reset) {
        this.source = scheme;
        // With reset, color is replaced by the theme's noticeColor before being stored in slot 0.
        // The reset flag is passed to putColor for all four slots.
        if (reset) {
            if (this.sourceType == 0)
                this.color = this.source.noticeColor;
            else
                this.color = this.source.noticeColor;
        }
        this.putColor(0, this.color, reset);
        this.putColor(1, this.source.greenBright, reset);
        this.putColor(2, this.source.redBright, reset);
        this.putColor(3, this.source.infoColor, reset);
    }

    @Override
    public final ChartSeries newInstance() {
        // The private color field is not copied, so the copy keeps the value from init. Its colour
        // slots come over through copyColorsTo.
        OscillatorIndicator ser = new OscillatorIndicator();
        ser.sourceType = this.sourceType;
        ser.priceField = this.priceField;
        ser.firstPeriod = this.firstPeriod;
        ser.secondPeriod = this.secondPeriod;
        ser.method = this.method;
        ser.selected = this.selected;
        ser.lineStyle = this.lineStyle;
        ser.lineWidth = this.lineWidth;
        ser.pointSize = this.pointSize;
        ser.locked = this.locked;
        ser.currentIndex = this.currentIndex;
        ser.group = this.group;
        this.copyColorsTo(ser);
        return ser;
    }

    @Override
    public final int getValue() {
        return this.sourceType;

    }

    /**
     * With the defaults this gives "Preço Oscilador  (9,21)", with two spaces because
     * histogramLabel stays empty unless selected.
     */
    @Override
    final String buildTitle() {
        String sourceLabel, histogramLabel;
        if (this.sourceType == 0)
            sourceLabel = "Preço";
        else
            sourceLabel = "Volume";
        histogramLabel = "";
        if (this.selected)
            histogramLabel = "Histograma";
        return String.format("%s Oscilador %s (%d,%d)", sourceLabel, histogramLabel, this.firstPeriod, this.secondPeriod);
    }

    @Override
    final String getLabelAt(int decimals) {
        String s = this.buildTitle();
        // The last bar's value is appended only when the row is longer than offset. With decimals
        // 2, the pattern becomes "%s - [%,.2f]". Grouping and decimal separators follow the
        // default locale.
        if (this.floatData != null && this.floatData[0].length > this.offset) {
            float f = this.floatData[0][this.floatData[0].length - 1];
            String pattern = "%s - [%,.*f]".replace("*", String.format("%d", decimals));
            s = String.format(pattern, s, f);
        }
        return s;
    }

    @Override
    final boolean isWeighted() {
        return true;
    }

    @Override
    final void setFloatValues(float[] values) {

    }

    @Override
    final void setDoubleValues(double[] values) {

    }

    @Override
    final void setValueList(ArrayList list) {
        int i;
        float[] result;
        float[] sourceValues;

        this.floatData = null;
        this.doubleData = null;

        // offset is the larger period. computeValues plots no bar before it, and getLabelAt needs
        // a row longer than it.
        this.offset = Math.max(this.firstPeriod, this.secondPeriod);
        // A null or empty list leaves floatData null, so computeValues returns an empty list.
        if (list == null || list.size() == 0)
            return;
        i = list.size();
        // A new zeroed row is made. Bars below the start index are never written and stay 0.
        this.floatData = new float[1][i];
        int source = this.sourceType;
        int f = this.firstPeriod;
        int s = this.secondPeriod;
        MovingAverageType type = this.method;
        int last = this.priceField;

        result = this.floatData[0];

        int offset = last;
        MovingAverageType mt = type;
        int second = s;
        int first = f;
        int range = i - 1;
        ArrayList data = list;
        int src = source;

        if (data == null || range >= data.size())
            return;

        float[] firstMovingAverage = new float[range + 1];
        float[] secondMovingAverage = new float[range + 1];
        if (src == 0)
            sourceValues = MovingAverages.extractPrices(data, MovingAverages.toPriceSource(offset));
        else
            sourceValues = MovingAverages.extractVolumes(data, MovingAverages.toChartCategory(offset));
        // VolumeAdjusted weights each average by Financeiro volumes. Every other type goes to
        // smoothSeries with that type. Each call gets the last index and its own period.
        if (mt != MovingAverageType.VolumeAdjusted) {
            MovingAverages.smoothSeries(sourceValues, range, first, mt, firstMovingAverage);
            MovingAverages.smoothSeries(sourceValues, range, second, mt, secondMovingAverage);
        } else {
            float[] volumes = MovingAverages.extractVolumes(data, ChartCategory.Financeiro);
            MovingAverages.volumeWeightedAverage(sourceValues, volumes, range, first, firstMovingAverage);
            MovingAverages.volumeWeightedAverage(sourceValues, volumes, range, second, secondMovingAverage);
        }
        // Example: 30 bars with periods 9 and 21 give start 21. result[21..29] holds the
        // differences and result[0..20] stays 0.
        int start = Math.max(first, second);
        for (int j = start; j <= i - 1; j++)
            result[j] = firstMovingAverage[j] - secondMovingAverage[j];
    }

    @Override
    final ArrayList computeValues(int metric, int location) {
        ArrayList points = new ArrayList();

        // An empty list is returned when there is no chart or data, or when metric falls outside
        // offset to length - 1. source must already be set by load, because labelColor is read
        // from it.
        if (this.chart == null || this.floatData == null || metric < this.offset || metric >= this.floatData[0].length)
            return points;

        double base = 0.0;

        if (this.chart != null)
            base = this.chart.maxValue;

        if (this.selected) {

            Color color;

            // In histogram mode, a value of 0 or more takes slot 1 and a negative value such as
            // -0.5 takes slot 2. Line mode always uses slot 0.
            if (this.floatData[0][metric] >= 0.0) {
                color = this.getColor(1);
            } else {
                color = this.getColor(2);
            }

            points.add(new PlotPoint(this.floatData[0][metric], base, color, this.chart.valueToCoord(this.floatData[0][metric]), this.source.labelColor, location));
        } else {
            points.add(new PlotPoint(this.floatData[0][metric], base, this.getColor(0), this.chart.valueToCoord(this.floatData[0][metric]), this.source.labelColor, location));
        }
        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean full) {
        // Options are edited through the moving-average panel.
        return new MovingAveragePanel7(this, full);
    }
}
