/*
 * Computes an oscillator from closing prices and draws it as a histogram whose bar colour depends
 * on the sign of each value. Ten chained 2-bar averages are built over the closes. Each bar's
 * oscillator is the close's distance from the mean of those ten averages, scaled by the 10-bar
 * high-low range. That raw series is then smoothed over count bars into floatData[0]. getFlags and
 * computeValues both read floatData[0] and split it at zero the same way. Settings are read as
 * key/value text by the string constructor and written back by toString.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class RmoIndicator extends ChartSeries {
    /**
     * Shared by buildTitle and getLabelAt, e.g. "RMO (81)".
     */
    private String label = "RMO";

    RmoIndicator() {
        this.init(81);
    }

    RmoIndicator(String settings) {
        this.init(81);
        String[] fields;
        if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
            int i;
            // Reads key/value pairs from index 2; keys 3 to 6 fill colour slots 0 to 3 in order.
            for(i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.selected = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("4")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("5")) {
                    this.setColor(2, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("6")) {
                    this.setColor(3, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("7")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("9")) {
                    this.pointSize = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("10")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    /**
     * Sets the defaults: a smoothing length of 81, selected on so the two-colour split is used,
     * and four colour slots.
     */
    private void init(int period) {
        this.count = 81;
        this.factor = 105;
        this.selected = true;
        this.allocateColors(4);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // The default colours written below come from source, so one is made if load has not
        // supplied it.
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        // Each key matches one the constructor parses; the last arguments repeat the init values
        // and the theme colours load assigns to slots 0 to 3.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 81);
        MovingAverages.appendBooleanField(buffer, 2, this.selected, true);
        MovingAverages.appendColorField(buffer, 3, this.getColor(0), this.source.orangeThree);
        MovingAverages.appendColorField(buffer, 4, this.getColor(1), this.source.tealTwo);
        MovingAverages.appendColorField(buffer, 5, this.getColor(2), this.source.redFour);
        MovingAverages.appendColorField(buffer, 6, this.getColor(3), this.source.greenThree);
        MovingAverages.appendIntField(buffer, 7, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 8, this.lineWidth, 0);
        MovingAverages.appendIntField(buffer, 9, this.pointSize, 0);
        MovingAverages.appendBooleanField(buffer, 10, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean force) {
        this.source = theme;
        this.putColor(0, this.source.orangeThree, force);
        this.putColor(1, this.source.tealTwo, force);
        this.putColor(2, this.source.redFour, force);
        this.putColor(3, this.source.greenThree, force);
    }

    @Override
    public final ChartSeries newInstance() {
        RmoIndicator copy;
        (copy = new RmoIndicator()).count = this.count;
        copy.selected = this.selected;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.pointSize = this.pointSize;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String buildTitle() {
        return String.format("%s (%d)", this.label, this.count);
    }

    @Override
    final String getLabelAt(int decimals) {
        String title = this.label;
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            float lastValue = this.floatData[0][this.floatData[0].length - 1];
            title = String.format("%s (%d) - [%,.*f]".replace("*", String.format("%d", decimals)), title, this.count, lastValue);
        }

        return title;
    }

    @Override
    final boolean isWeighted() {
        return true;
    }

    @Override
    final boolean[] getFlags() {
        // Rebuilt on each call from floatData[0]: true where the value is at or above zero. When
        // floatData is null, the flags field is returned unchanged.
        if (this.floatData != null) {
            int length = this.floatData[0].length;
            this.flags = new boolean[length];

            for(int i = 0; i < length; ++i) {
                this.flags[i] = this.floatData[0][i] >= 0.0F;
            }
        }

        return this.flags;
    }

    @Override
    final void setFloatValues(float[] values) {
    }

    @Override
    final void setDoubleValues(double[] values) {
    }

    @Override
    final void setValueList(ArrayList bars) {
        this.floatData = null;
        this.doubleData = null;
        // Defaults give 82, so computeValues draws nothing for bars 0..81.
        this.offset = this.count + 1;
        if (bars != null && bars.size() != 0) {
            int size = bars.size();
            this.floatData = new float[1][size];
            int period = this.count;
            float[] values = this.floatData[0];
            int last = size - 1;
            if (bars != null && last < bars.size()) {
                // One slot per bar. average1 is taken over the closes and each later buffer over
                // the one before it.
                float[] average1 = new float[last + 1];
                float[] average2 = new float[last + 1];
                float[] average3 = new float[last + 1];
                float[] average4 = new float[last + 1];
                float[] average5 = new float[last + 1];
                float[] average6 = new float[last + 1];
                float[] average7 = new float[last + 1];
                float[] average8 = new float[last + 1];
                float[] average9 = new float[last + 1];
                float[] average10 = new float[last + 1];
                float[] oscillator = new float[last + 1];
                // ten successive 2-period averages, each taken over the previous one
                float[] closes = MovingAverages.extractPrices(bars, PriceSource.Fechamento);
                MovingAverages.simpleAverage(closes, last, 2, average1);
                MovingAverages.simpleAverage(average1, last, 2, average2);
                MovingAverages.simpleAverage(average2, last, 2, average3);
                MovingAverages.simpleAverage(average3, last, 2, average4);
                MovingAverages.simpleAverage(average4, last, 2, average5);
                MovingAverages.simpleAverage(average5, last, 2, average6);
                MovingAverages.simpleAverage(average6, last, 2, average7);
                MovingAverages.simpleAverage(average7, last, 2, average8);
                MovingAverages.simpleAverage(average8, last, 2, average9);
                MovingAverages.simpleAverage(average9, last, 2, average10);

                // Starts at bar 10, so the 10-bar window i-9..i never reaches below index 0.
                // Oscillator entries 0..9 stay 0.
                for(int i = 0 + 9 + 1; i <= last; ++i) {
                    float lowest = Float.MAX_VALUE;
                    float highest = -Float.MAX_VALUE;

                    for(int j = i - 10 + 1; j >= 0 && j <= i; ++j) {
                        if (closes[j] > highest) {
                            highest = closes[j];
                        }

                        if (closes[j] < lowest) {
                            lowest = closes[j];
                        }
                    }

                    // Close 105, a mean of the ten averages of 100, a window high of 110 and a low
                    // of 90 give 100 * 5 / 20 = 25. A flat window would divide by zero, so it
                    // yields 0 instead.
                    if (highest != lowest) {
                        float mean = (average1[i] + average2[i] + average3[i] + average4[i] + average5[i] + average6[i] + average7[i] + average8[i] + average9[i] + average10[i]) / 10.0F;
                        oscillator[i] = 100.0F * (closes[i] - mean) / (highest - lowest);
                    } else {
                        oscillator[i] = 0.0F;
                    }
                }

                // Smoothed over count bars straight into floatData[0], the array getFlags and
                // computeValues read.
                MovingAverages.exponentialAverage(oscillator, last, period, values);
            }
        }

    }

    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList points = new ArrayList();
        // Empty unless a chart is attached and index lies in [offset, length).
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double scaleMax = 0.0D;
            if (this.chart != null) {
                scaleMax = this.chart.maxValue;
            }

            Color color;
            // With selected on, colour 1 marks values at or above zero and colour 2 marks values
            // below it. Otherwise every bar uses colour 0.
            if (this.selected) {
                // Same at-or-above-zero test as getFlags, so the flags and the bar colours agree
                // for every bar.
                if (this.floatData[0][index] >= 0.0D) {
                    color = this.getColor(1);
                } else {
                    color = this.getColor(2);
                }

                points.add(new PlotPoint(this.floatData[0][index], scaleMax, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            } else {
                points.add(new PlotPoint(this.floatData[0][index], scaleMax, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            }
        }

        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean flag) {
        return new HistogramPanel3(this, flag);
    }
}
