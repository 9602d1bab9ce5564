/*
 * Computes a Coppock-style curve from closes. Two percent-change series, over shortRocPeriod and
 * longRocPeriod bars, are added together and smoothed with a weighted moving average over
 * wmaPeriod bars. selected switches the output between a line in color 0 and a histogram whose
 * bars take color 1 or 2 by sign, and getFlags exposes the same sign for each bar. Settings use
 * the same numbered key/value config that toString writes, newInstance copies them through the
 * private constructor, and load fills four theme colors. computeValues, getLabelAt and getFlags
 * return data only after setValueList has run.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class CoppockCurve extends ChartSeries {

    /**
     * The three periods default to 11, 14 and 10 through configure. toString uses the same numbers
     * as its field defaults.
     */
    int shortRocPeriod;
    int longRocPeriod;
    int wmaPeriod;

    CoppockCurve() {

        this.configure(11, 14, 10, false);
    }

    /**
     * This constructor is used only by newInstance, so a copy starts with the same periods and
     * mode before the drawing settings are copied.
     */
    private CoppockCurve(final int i, final int j, final int k, final boolean flag) {

        this.configure(i, j, k, flag);
    }

    /**
     * configure sets the defaults before parsing, so keys present in the config override them.
     * Pairs are read from field 2 on, as key then value. Key 4 sets the histogram mode, keys 5 to
     * 8 set the four color slots, and unknown keys are ignored.
     */
    CoppockCurve(final String config) {

        String[] fields;
        this.configure(11, 14, 10, false);
        if ((fields = MovingAverages.splitFields(config)) != null 
                    && fields.length > 0) {
            for (int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.shortRocPeriod = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.longRocPeriod = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.wmaPeriod = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("4")) {
                    this.selected = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("6")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("7")) {
                    this.setColor(2, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("8")) {
                    this.setColor(3, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("9")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("10")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("11")) {
                    this.pointSize = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("12")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    /**
     * Sets factor 34 and four color slots. By the order used in load and computeValues, slot 0 is
     * the line, slot 1 the non-negative histogram bar, slot 2 the negative bar, and slot 3 takes
     * dividerColor.
     */
    private void configure(final int i, final int j, final int k, final boolean flag) {

        this.shortRocPeriod = i;
        this.longRocPeriod = j;
        this.wmaPeriod = k;
        this.selected = flag;
        this.factor = 34;
        this.allocateColors(4);
    }

    @Override
    public final String toString() {

        final StringBuffer stringbuffer = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }
        MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(stringbuffer, 1, this.shortRocPeriod, 11);
        MovingAverages.appendIntField(stringbuffer, 2, this.longRocPeriod, 14);
        MovingAverages.appendIntField(stringbuffer, 3, this.wmaPeriod, 10);
        MovingAverages.appendBooleanField(stringbuffer, 4, this.selected, false);
        MovingAverages.appendColorField(stringbuffer, 5, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendColorField(stringbuffer, 6, this.getColor(1), this.source.greenBright);
        MovingAverages.appendColorField(stringbuffer, 7, this.getColor(2), this.source.redBright);
        MovingAverages.appendColorField(stringbuffer, 8, this.getColor(3), this.source.dividerColor);
        MovingAverages.appendIntField(stringbuffer, 9, this.lineStyle, 0);
        MovingAverages.appendIntField(stringbuffer, 10, this.lineWidth, 0);
        MovingAverages.appendIntField(stringbuffer, 11, this.pointSize, 0);
        MovingAverages.appendBooleanField(stringbuffer, 12, this.locked, false);
        MovingAverages.appendIntField(stringbuffer, 30, this.group, 0);
        return stringbuffer.toString();
    }

    @Override
    final void load(final ThemeColors source, final boolean flag) {

        this.source = source;
        this.putColor(0, this.source.noticeColor, flag);
        this.putColor(1, this.source.greenBright, flag);
        this.putColor(2, this.source.redBright, flag);
        this.putColor(3, this.source.dividerColor, flag);
    }

    @Override
    public final ChartSeries newInstance() {

        final CoppockCurve coppockcurve;
        (coppockcurve = new CoppockCurve(this.shortRocPeriod, this.longRocPeriod, this.wmaPeriod, this.selected)).lineStyle = this.lineStyle;
        coppockcurve.lineWidth = this.lineWidth;
        coppockcurve.pointSize = this.pointSize;
        coppockcurve.locked = this.locked;
        coppockcurve.currentIndex = this.currentIndex;
        coppockcurve.group = this.group;
        this.copyColorsTo(coppockcurve);
        return coppockcurve;
    }

    @Override
    final String buildTitle() {

        final String s = "Coppock Curve";
        String title;
        // With default settings this gives "Coppock Curve (11,14,10)", or "Coppock Curve
        // Histograma (11,14,10)" in histogram mode.
        if (this.selected) {
            title = String.format("%s Histograma (%d,%d,%d)", 
                    s, this.shortRocPeriod, this.longRocPeriod, 
                    this.wmaPeriod);
        } else {
            title = String.format("%s (%d,%d,%d)", 
                    s, this.shortRocPeriod, this.longRocPeriod, 
                    this.wmaPeriod);
        }
        return title;
    }

    @Override
    final String getLabelAt(final int i) {

        final String s = "Coppock Curve";
        String label = s;
        // As in the title, "*" becomes the decimal count i: i = 3 ends the pattern in "[%,.3f]".
        // The value shown is the last one in the series. Until there are more values than offset,
        // only the bare name is returned.
        if (this.floatData != null 
                                && this.floatData.length > 0
                                && this.floatData[0].length > this.offset) {
            final float f = this.floatData[0][this.floatData[0].length - 1];
            String pattern;
            if (this.selected) {
                pattern = "%s Histograma (%d,%d,%d) - [%,.*f]"
                        .replace("*", String.format("%d", i));
                label = String.format(pattern, s, this.shortRocPeriod, 
                        this.longRocPeriod, this.wmaPeriod, f);
            } else {
                pattern = "%s (%d,%d,%d) - [%,.*f]"
                        .replace("*", String.format("%d", i));
                label = String.format(pattern, s, this.shortRocPeriod, 
                        this.longRocPeriod, this.wmaPeriod, f);
            }
        }
        return label;
    }

    @Override
    final boolean isWeighted() {

        return true;
    }

    @Override
    final boolean[] getFlags() {

        // flags is rebuilt on every call from the current data, with zero counted as positive.
        // When there is no data, whatever array flags held before is returned.
        if (this.floatData != null) {
            final int length = this.floatData[0].length;
            this.flags = new boolean[length];
            for (int j = 0; j < length; j++) {
                this.flags[j] = this.floatData[0][j] >= 0.0f;
            }
        }
        return this.flags;
    }

    @Override
    final void setFloatValues(final float af[]) {
    }

    @Override
    final void setDoubleValues(final double ad[]) {
    }

    @Override
    final void setValueList(final ArrayList arraylist) {

        this.floatData = null;
        this.doubleData = null;
        // The shift by 1 doubles the largest period: with the defaults, max(11, 14, 10) = 14 gives
        // an offset of 29, so the first 29 bars are not plotted.
        this.offset = (Math.max(this.shortRocPeriod, 
                Math.max(this.longRocPeriod, this.wmaPeriod)) << 1) + 1;
        if (arraylist == null 
                            || arraylist.size() == 0) {
            return;
        }
        final int size = arraylist.size();
        this.floatData = new float[1][size];
        final int shortLength = this.shortRocPeriod;
        final int longLength = this.longRocPeriod;
        final int wmaLength = this.wmaPeriod;
        final float values[] = this.floatData[0];
        final ArrayList bars = arraylist;
        final int last = size - 1;
        if (bars != null 
                            && last < bars.size()) {
            final float shortRoc[] = new float[last + 1];
            final float longRoc[] = new float[last + 1];
            final float rocSum[] = new float[last + 1];
            // Both changes are taken from closing prices (PriceSource.Fechamento) up to index
            // last, then summed element by element.
            MovingAverages.computePercentChange(bars, last, shortLength, 
                                            PriceSource.Fechamento, shortRoc);
            MovingAverages.computePercentChange(bars, last, longLength, 
                                            PriceSource.Fechamento, longRoc);
            for (int n = 0; n <= last; n++) {
                rocSum[n] = shortRoc[n] + longRoc[n];
            }

            // values is floatData[0] itself, so the weighted (Ponderada) average of rocSum lands
            // directly in the series' data.
            MovingAverages.smoothSeries(rocSum, last, wmaLength, 
                                            MovingAverageType.Ponderada, values);
        }
    }

    @Override
    final ArrayList computeValues(final int i, final int j) {

        final ArrayList arraylist = new ArrayList();
        // The list is empty before offset, past the data, or with no chart or data; otherwise it
        // holds one point per index.
        if (this.chart == null 
                                || this.floatData == null 
                                || this.floatData.length == 0
                                || i < this.offset
                                || i >= this.floatData[0].length) {
            return arraylist;
        }
        double d = 0.0;
        if (this.chart != null) {
            d = this.chart.maxValue;
        }
        if (this.selected) {
            // histogram bars take the positive or the negative color
            final Color color;
            // A value of exactly 0 takes the positive color, which agrees with getFlags treating 0
            // as true.
            if (this.floatData[0][i] >= 0.0) {
                color = this.getColor(1);
            } else {
                color = this.getColor(2);
            }
            arraylist.add(new PlotPoint(this.floatData[0][i], d, color, 
                    this.chart.valueToCoord(this.floatData[0][i]), 
                            this.source.labelColor, j));
        } else {
            arraylist.add(new PlotPoint(this.floatData[0][i], d, this
                    .getColor(0), 
                    this.chart.valueToCoord(this.floatData[0][i]), 
                            this.source.labelColor, j));
        }
        return arraylist;
    }

    @Override
    final IndicatorOptionsPanel createLegend(final boolean flag) {

        return new RocPanel(this, flag);
    }

}
