/*
 * Computes the Aroon indicator over a list of TradeRecord bars and serves it to the chart as a
 * ChartSeries, either as two lines (variant 0) or as one oscillator equal to their difference
 * (variant 1). setValueList fills floatData. getLabelAt, getFlags and computeValues only read
 * floatData, so they return defaults or empty results until setValueList has run with data.
 * Settings round-trip through a key/value spec: the String constructor reads the same numeric keys
 * that toString writes. Colors come from the ThemeColors held in source, which load assigns.
 * computeValues dereferences source, so load must run before the series is rendered.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class AroonIndicator extends ChartSeries implements ValueProvider {
    /**
     * Selects the output: 0 gives separate up and down rows, 1 gives the oscillator. It also
     * decides isStacked, isNumeric, isWeighted, getValue and both titles.
     */
    int variant;
    /**
     * Suffixes that getDisplayName appends for sourceIndex 0 and 1; getLabels returns this same
     * array.
     */
    private String[] labels = new String[]{"Alta", "Baixa"};

    AroonIndicator() {
        this.variant = 0;
        this.init(14);
    }

    /**
     * Whatever mode is passed, this constructor yields the oscillator variant after init has set
     * the shared defaults.
     */
    AroonIndicator(int mode) {
        this.variant = 0;
        this.init(14);
        this.variant = 1;
    }

    /**
     * Starts from the defaults and overrides them from spec. Fields are read as key/value pairs
     * beginning at index 2, so the first two entries are skipped. Keys 1 to 12 and 30 match those
     * toString writes, and unknown keys are ignored. A trailing key with no value is dropped by
     * the loop bound.
     */
    AroonIndicator(String spec) {
        this.variant = 0;
        this.init(14);
        String[] fields;
        if ((fields = MovingAverages.splitFields(spec)) != null && fields.length > 0) {
            for (int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("3")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("4")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("6")) {
                    this.variant = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("7")) {
                    this.selected = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.setColor(2, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("9")) {
                    this.setColor(3, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("10")) {
                    this.pointSize = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("11")) {
                    this.sourceIndex = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("12")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }
        }
    }

    /**
     * count is always set to 14 here, whatever period is passed, and factor to 22. Four color
     * slots are allocated for load and toString to fill with theme defaults.
     */
    private void init(int period) {
        this.count = 14;
        this.factor = 22;
        this.allocateColors(4);
    }

    @Override
    public final String toString() {
        // Each setting is written under the key the String constructor reads, with that field's
        // default as the last argument. Key 0 carries codeToIndex(factor) rather than a parsed
        // setting.
        StringBuffer buffer = new StringBuffer();
        // The theme is created on demand so the color defaults can be read even before load has
        // been called.
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 14);
        MovingAverages.appendColorField(buffer, 2, this.getColor(0), this.source.greenBright);
        MovingAverages.appendColorField(buffer, 3, this.getColor(1), this.source.redBright);
        MovingAverages.appendIntField(buffer, 4, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 5, this.lineWidth, 0);
        MovingAverages.appendIntField(buffer, 6, this.variant, 0);
        MovingAverages.appendBooleanField(buffer, 7, this.selected, false);
        MovingAverages.appendColorField(buffer, 8, this.getColor(2), this.source.noticeColor);
        MovingAverages.appendColorField(buffer, 9, this.getColor(3), this.source.infoColor);
        MovingAverages.appendIntField(buffer, 10, this.pointSize, 0);
        MovingAverages.appendIntField(buffer, 11, this.sourceIndex, -1);
        MovingAverages.appendBooleanField(buffer, 12, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean overwrite) {
        // Keeps the theme for rendering and offers its colors to all four slots; overwrite is
        // passed through to each putColor call.
        this.source = theme;
        this.putColor(0, this.source.greenBright, overwrite);
        this.putColor(1, this.source.redBright, overwrite);
        this.putColor(2, this.source.noticeColor, overwrite);
        this.putColor(3, this.source.infoColor, overwrite);
    }

    @Override
    final boolean isStacked() {
        return this.variant == 0;
    }

    @Override
    final boolean isNumeric() {
        return this.variant == 0;
    }

    @Override
    final boolean isWeighted() {
        return this.variant == 1;
    }

    @Override
    public final int getValue() {
        return this.variant;
    }

    @Override
    public final ChartSeries newInstance() {
        // Copies settings into a fresh default instance. factor comes from the constructor's init,
        // and source is not copied, so the copy needs load before it can render.
        AroonIndicator copy = new AroonIndicator();
        copy.variant = this.variant;
        copy.count = this.count;
        copy.selected = this.selected;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.pointSize = this.pointSize;
        copy.sourceIndex = this.sourceIndex;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String[] getLabels() {
        return this.labels;
    }

    @Override
    final String getDisplayName() {
        // Appends the label for sourceIndex 0 or 1; any other value leaves the bare title.
        String name = this.buildTitle();
        if (this.sourceIndex == 0) {
            name = name + " [" + this.labels[0] + "]";
        } else if (this.sourceIndex == 1) {
            name = name + " [" + this.labels[1] + "]";
        }

        return name;
    }

    @Override
    final String buildTitle() {
        return this.variant == 0 ? String.format("Aroon (%d)", this.count) : String.format("Aroon Oscilador (%d)", this.count);
    }

    @Override
    final String getLabelAt(int decimals) {
        // decimals is spliced into the format in place of each *, so 2 turns %,.*f into %,.2f. The
        // values shown are the last entries of the rows. The plain name is returned when no data
        // reaches past offset.
        String label = "Aroon";
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            float lastUp = this.floatData[0][this.floatData[0].length - 1];
            float lastDown;
            if (this.variant == 0 && this.floatData.length > 0) {
                lastDown = this.floatData[1][this.floatData[1].length - 1];
                String format = "%s (%d) - [%,.*f  %,.*f]";
                format = format.replace("*", String.format("%d", decimals));
                label = String.format(format, label, this.count, lastUp, lastDown);
            } else {
                String format = "%s Oscilador (%d) - [%,.*f]";
                format = format.replace("*", String.format("%d", decimals));
                label = String.format(format, label, this.count, lastUp);
            }
        }

        return label;
    }

    @Override
    final boolean[] getFlags() {
        // Marks each bar as non-negative or not. With selected set, the test uses row 0 alone;
        // otherwise it uses row 0 minus row 1, so up 71.4 and down 28.6 give true. When floatData
        // is null, the previous flags array is returned unchanged.
        if (this.floatData != null) {
            int length = this.floatData[0].length;
            this.flags = new boolean[length];

            for (int i = 0; i < length; ++i) {
                float value = this.selected ? this.floatData[0][i] : this.floatData[0][i] - this.floatData[1][i];
                this.flags[i] = value >= 0.0F;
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
    final void setValueList(ArrayList list) {
        // Earlier results are cleared first, so a null or empty list leaves no data. offset =
        // count + 1 is the first bar that the renderers accept.
        this.floatData = null;
        this.doubleData = null;
        this.offset = this.count + 1;
        if (list != null && list.size() != 0) {
            int size = list.size();
            this.floatData = new float[2][size];
            float[][] values = this.floatData;
            int period = this.count;
            int last = size - 1;
            ArrayList records = list;
            // A full window needs at least count + 1 records; with fewer, both rows stay all zero.
            // Bars before index count are never written and stay zero.
            if (list != null && last < records.size() && period < records.size()) {
                for (int bar = period; bar <= last; ++bar) {
                    // bars elapsed since the highest value and since the lowest value in the window
                    int highAge = 0;
                    int lowAge = 0;
                    float high = 0.0F;
                    float low = 0.0F;
                    // first forces the window's oldest record to seed both extremes. age starts at
                    // period for that record and falls to 0 at the current bar.
                    int first = 1;
                    int age = period;

                    // The window spans count + 1 records, from bar - period through bar inclusive.
                    for (int k = bar - period; k >= 0 && k <= bar; ++k) {
                        TradeRecord record = (TradeRecord) records.get(k);
                        // The high is tracked on record.open and the low on record.close. Strict
                        // comparisons keep the older record on ties, so a repeated extreme counts
                        // from its first appearance in the window.
                        if (first == 0 ? record.open > high : true) {
                            high = record.open;
                            highAge = age;
                        }

                        if (first == 0 ? record.close < low : true) {
                            low = record.close;
                            lowAge = age;
                        }

                        first = 0;
                        --age;
                    }

                    // Example with period 14: a highest open 4 bars back gives highAge 4 and (14 -
                    // 4) / 14 * 100 ≈ 71.4. A high at the current bar gives 100, and one at the
                    // window's oldest bar gives 0.
                    values[0][bar] = (float) (period - highAge) / period * 100.0F;
                    values[1][bar] = (float) (period - lowAge) / period * 100.0F;
                }
            }

            float difference;
            // The oscillator overwrites both rows with up minus down, so callers can read either
            // row. The range is -100 to 100; for example, 71.4 - 28.6 = 42.8. Only bars from
            // offset onward are converted.
            if (this.variant == 1) {
                for (int i = this.offset; i < size; ++i) {
                    difference = this.floatData[0][i] - this.floatData[1][i];
                    this.floatData[0][i] = difference;
                    this.floatData[1][i] = difference;
                }
            }
        }
    }

    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList points = new ArrayList();
        // No points are produced without a chart and data, or for an index outside offset through
        // the last bar. Values are placed with chart.valueToCoord and scaled against
        // chart.maxValue.
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0D;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }

            if (this.variant == 0) {
                if (this.floatData.length >= 2) {
                    points.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
                    points.add(new PlotPoint(this.floatData[1][index], maxValue, this.getColor(1), this.chart.valueToCoord(this.floatData[1][index]), this.source.labelColor, position));
                }
            } else {
                // The oscillator uses color 2 unless selected is set. When selected is set,
                // non-negative values take color 0 and negative ones take color 1.
                Color color = this.getColor(2);
                if (this.selected) {
                    if (this.floatData[0][index] >= 0.0D) {
                        color = this.getColor(0);
                    } else {
                        color = this.getColor(1);
                    }
                }

                points.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            }
        }

        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean editable) {
        return new OscillatorPanel(this, editable);
    }
}
