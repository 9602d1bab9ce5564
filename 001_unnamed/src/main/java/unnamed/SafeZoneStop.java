/*
 * Computes a SafeZone-style stop line over a list of TradeRecord bars: a stop below price for an
 * uptrend or above it for a downtrend. The settings (period count, multiplier, lookback, trend,
 * colors, line style) come from key/value text in the constructor, and toString writes them back
 * under the same keys. setValueList builds two rows of stops in floatData and sets offset.
 * valueAt, getLabelAt and computeValues then read the row chosen by trend, so none of them shows
 * data before setValueList has run. The ThemeColors source set by load supplies the default colors
 * and the label color.
 */
package unnamed;

import java.util.ArrayList;

final class SafeZoneStop extends ChartSeries implements ValueProvider {
    /**
     * Scales the average move when a candidate stop is placed away from the previous bar's price.
     * Whole values print without decimals in titles.
     */
    float multiplier = 2.0F;
    /**
     * Passed to shiftFloat after the stops are computed. When above zero it appears as a third
     * number in the title.
     */
    int lookback = 0;
    /**
     * 0 means uptrend and reads stop row 1; any other value means downtrend and reads row 0. In
     * computeValues it also picks the color slot.
     */
    int trend = 0;

    SafeZoneStop() {
        this.setDefaults(10, 2.0F);
    }

    SafeZoneStop(int trend) {
        this.setDefaults(10, 2.0F);
        this.trend = trend;
    }

    /**
     * Reads text from splitFields as key/value pairs starting at index 2. Keys 1 to 9 and 30 set
     * the same fields that toString writes under those keys, and unknown keys are skipped. A key
     * in the last position with no value after it is not read, because the loop stops at
     * fields.length - 1.
     */
    SafeZoneStop(String text) {
        this.setDefaults(10, 2.0F);
        String[] fields;
        if ((fields = MovingAverages.splitFields(text)) != null && fields.length > 0) {
            for(int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.multiplier = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("4")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("5")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("6")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("7")) {
                    this.trend = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.lookback = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("9")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    /**
     * Sets count 10, multiplier 2.0, factor code 63 and two color slots: slot 0 for the uptrend
     * stop and slot 1 for the downtrend stop.
     */
    private void setDefaults(int count, float multiplier) {
        this.count = 10;
        this.multiplier = 2.0F;
        this.factor = 63;
        this.allocateColors(2);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // Creates a default ThemeColors when load has not run yet, so the colors can be compared
        // with the theme defaults.
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        // Each append gets a key, the current value and that field's default. Key 0 carries the
        // index of the factor code.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 10);
        MovingAverages.appendPercentField(buffer, 2, this.multiplier, 2.0F);
        MovingAverages.appendColorField(buffer, 3, this.getColor(0), this.source.progressColor);
        MovingAverages.appendColorField(buffer, 4, this.getColor(1), this.source.orangeThree);
        MovingAverages.appendIntField(buffer, 5, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 6, this.lineWidth, 0);
        MovingAverages.appendIntField(buffer, 7, this.trend, 0);
        MovingAverages.appendIntField(buffer, 8, this.lookback, 0);
        MovingAverages.appendBooleanField(buffer, 9, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors source, boolean reset) {
        this.source = source;
        // Slot 0 takes the theme's progressColor and slot 1 its orangeThree; reset is passed on to
        // putColor.
        this.putColor(0, this.source.progressColor, reset);
        this.putColor(1, this.source.orangeThree, reset);
    }

    @Override
    final boolean isLegendVisible() {
        return false;
    }

    @Override
    final boolean isCandle() {
        return true;
    }

    @Override
    public final int getValue() {
        return this.trend;
    }

    @Override
    public final ChartSeries newInstance() {
        SafeZoneStop copy;
        (copy = new SafeZoneStop()).trend = this.trend;
        copy.multiplier = this.multiplier;
        copy.count = this.count;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.lookback = this.lookback;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String buildTitle() {
        String trendName;
        // For count 10, multiplier 2.0 and lookback 3 this yields Stop SafeZone Uptrend (10,2,3).
        String format = "Stop SafeZone %s (%d,%,.0f%s)";
        trendName = this.trend == 0 ? "Uptrend" : "Downtrend";
        String suffix = "";
        if (this.lookback > 0) {
            suffix = String.format(",%d", this.lookback);
        }

        // A fractional multiplier switches to two decimals after a space. Count 10, multiplier 2.5
        // and lookback 0 give Stop SafeZone Uptrend (10 2.50).
        if ((float)(int)this.multiplier != this.multiplier) {
            format = format.replace(",%,.0f%s)", " %,.2f%s)");
        }

        return String.format(format, trendName, this.count, this.multiplier, suffix);
    }

    @Override
    final String getLabelAt(int decimals) {
        String label = "";
        // Needs both rows and at least one bar, and the last bar must lie past offset.
        if (this.floatData != null && this.floatData.length >= 2 && this.floatData[0].length > 0) {
            int last = this.floatData[0].length - 1;
            if (last > this.offset) {
                float value;
                // A stop of zero or below means none was computed for that bar, so the label stays
                // empty.
                if ((value = this.floatData[this.trend == 0 ? 1 : 0][last]) > 0.0F) {
                    String suffix = "";
                    String format = "Stop SafeZone %s (%d,%,.0f%s) - [%,.*f]";
                    String trendName = this.trend == 0 ? "Uptrend" : "Downtrend";
                    if (this.lookback > 0) {
                        suffix = String.format(",%d", this.lookback);
                    }

                    if ((float)(int)this.multiplier != this.multiplier) {
                        format = format.replace(",%,.0f%s)", " %,.2f%s)");
                    }

                    // The * in the value format becomes the decimals count, so decimals 2 prints
                    // the stop with %,.2f.
                    label = String.format(format = format.replace("*", String.format("%d", decimals)), trendName, this.count, this.multiplier, suffix, value);
                }
            }
        }

        return label;
    }

    @Override
    final double valueAt(int series, int index, int shift) {
        // Float.MIN_VALUE is returned when series or index is negative, when there is no data, or
        // when the shifted position falls before offset or past the end.
        double value = Float.MIN_VALUE;
        if (series >= 0 && index >= 0) {
            if (this.floatData != null && this.floatData.length > 0) {
                // series only bounds the length check; the value always comes from the row chosen
                // by trend.
                int length = this.floatData[series].length;
                // shift looks back from index: index 20 with shift 3 reads bar 17.
                int position = index - shift;
                if (length > 0 && position >= this.offset && position < length) {
                    if (this.trend == 0) {
                        value = (double)this.floatData[1][position];
                    } else {
                        value = (double)this.floatData[0][position];
                    }
                }
            }

            return value;
        } else {
            return value;
        }
    }

    /**
     * Stops are derived only from the record list in setValueList, so arrays passed here are
     * ignored.
     */
    @Override
    final void setFloatValues(float[] newValues) {
    }

    @Override
    final void setDoubleValues(double[] newValues) {
    }

    @Override
    final void setValueList(ArrayList list) {
        // Clearing first leaves the series empty when list is null or empty.
        this.floatData = null;
        this.doubleData = null;
        // Stops are complete only from count + 4 on. At i = count + 1 and count + 2 the three-bar
        // window still reaches raw moves, and averages[count] is never filled, so the candidate at
        // count + 1 is still in the window at count + 3. With count 10 the first shown bar is 14.
        this.offset = this.count + 4;
        if (list != null && list.size() != 0) {
            int size = list.size();
            // Row 0 holds stops above the previous open and row 1 holds stops below the previous
            // close. Bars before period + 1 stay 0.
            this.floatData = new float[2][size];
            int period = this.count;
            float multiplier = this.multiplier;
            float[][] stops = this.floatData;
            int last = size - 1;
            if (list != null && last < list.size() && (stops != null && stops[0].length >= last)) {
                // moves first holds the raw bar-to-bar moves and is later overwritten with stop
                // candidates.
                float[][] moves = new float[2][last + 1];
                float[][] averages = new float[2][last + 1];

                // Bar-to-bar moves beyond the previous record in each direction
                int i;
                // Row 0 takes rises in open and row 1 takes drops in close. A move the other way
                // counts as 0, and bar 0 has no move.
                for(i = 1; i <= last; ++i) {
                    TradeRecord current = (TradeRecord)list.get(i);
                    TradeRecord previous = (TradeRecord)list.get(i - 1);
                    if (current.open > previous.open) {
                        moves[0][i] = current.open - previous.open;
                    } else {
                        moves[0][i] = 0.0F;
                    }

                    if (current.close < previous.close) {
                        moves[1][i] = previous.close - current.close;
                    } else {
                        moves[1][i] = 0.0F;
                    }
                }

                // Average of the non-zero moves over the period
                for(i = period + 1; i <= last; ++i) {
                    float upSum = 0.0F;
                    float downSum = 0.0F;
                    float upCount = 0.0F;
                    float downCount = 0.0F;

                    // The window covers period bars, from i - period + 1 to i. Zero moves are left
                    // out of the count, so with period 3 the up moves 0.5, 0 and 1.0 average to
                    // 1.5 / 2 = 0.75. When there is no non-zero move the average is 0.
                    for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                        upSum += moves[0][j];
                        downSum += moves[1][j];
                        if (moves[0][j] != 0.0F) {
                            ++upCount;
                        }

                        if (moves[1][j] != 0.0F) {
                            ++downCount;
                        }
                    }

                    if (upCount != 0.0F) {
                        averages[0][i] = upSum / upCount;
                    } else {
                        averages[0][i] = 0.0F;
                    }

                    if (downCount != 0.0F) {
                        averages[1][i] = downSum / downCount;
                    } else {
                        averages[1][i] = 0.0F;
                    }
                }

                // Stop candidates from the previous bar, held over the last three bars
                for(i = period + 1; i <= last; ++i) {
                    TradeRecord previous = (TradeRecord)list.get(i - 1);
                    // The averages come from bar i - 1, so each candidate uses only data up to the
                    // previous bar.
                    float upAverage = averages[0][i - 1];
                    float downAverage = averages[1][i - 1];
                    moves[0][i] = previous.open + multiplier * upAverage;
                    // Example: previous close 100, down average 1.5 and multiplier 2 give
                    // candidate 97.
                    moves[1][i] = previous.close - multiplier * downAverage;
                    stops[0][i] = Math.min(moves[0][i], Math.min(moves[0][i - 1], moves[0][i - 2]));
                    // The uptrend stop keeps the highest of the last three candidates and the
                    // downtrend stop the lowest. Candidates 96, 98 and 97 give an uptrend stop of
                    // 98.
                    stops[1][i] = Math.max(moves[1][i], Math.max(moves[1][i - 1], moves[1][i - 2]));
                }

            }
            // Runs only after both rows are complete, so lookback is applied to the finished
            // stops.
            this.shiftFloat(this.lookback);
            // Every bar gets the same flag: true for an uptrend, false otherwise.
            this.flags = new boolean[size];
            boolean uptrend = this.trend == 0;

            for(int i = 0; i < size; ++i) {
                this.flags[i] = uptrend;
            }

        }
    }

    @Override
    final ArrayList computeValues(int index, int column) {
        ArrayList labels = new ArrayList();
        // Returns an empty list unless a chart is attached and index lies from offset up to the
        // last bar.
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0D;
            int series = this.trend == 0 ? 1 : 0;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }

            // Plots one point from the trend's row, in color slot trend, positioned by the chart's
            // valueToCoord.
            labels.add(new PlotPoint(this.floatData[series][index], maxValue, this.getColor(this.trend), this.chart.valueToCoord(this.floatData[series][index]), this.source.labelColor, column));
        }

        return labels;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean editing) {
        return new BollingerPanel2(this, editing);
    }
}
