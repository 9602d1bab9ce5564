/*
 * Computes a range ratio per bar from a list of TradeRecord bars. First a true range comes from
 * each bar's open, close and previousFinal. That range is divided by a divisor
 * MovingAverages.selectValue picks from the bar and the one before it, and optionally scaled to
 * percent. When showPeriod is on, the ratios are also smoothed over count bars, by volume
 * weighting or by the chosen average type. The string constructor and toString share one key
 * numbering for these settings, and load binds the line colour.
 */
package unnamed;

import java.util.ArrayList;

final class RtrIndicator extends ChartSeries {
    /**
     * First argument to selectValue for each bar's divisor; saved under key 2.
     */
    int smoothLength = 6;
    /**
     * Turns on both the "(count)" part of the title and the smoothing step in setValueList.
     */
    boolean showPeriod = false;
    /**
     * When true, each ratio is multiplied by 100.
     */
    boolean asPercent = true;
    /**
     * Used only when showPeriod is on. VolumeAdjusted takes a separate volume-weighted path; any
     * other type goes to smoothSeries.
     */
    MovingAverageType smoothingType = MovingAverageType.Wilder;

    RtrIndicator() {
        this.init();
    }

    RtrIndicator(String settings) {
        this.init();
        String[] fields;
        if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
            int i;
            // Key/value pairs from index 2; unmatched keys are ignored and a key without a value
            // is not read.
            for(i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.smoothLength = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.showPeriod = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("4")) {
                    this.smoothingType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
                } else if (fields[i].equals("5")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("6")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("7")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.asPercent = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    private void init() {
        this.count = 14;
        this.factor = 112;
        this.allocateColors(1);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // The default colour below reads source, so one is created if load has not run.
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        // Keys match those the constructor parses; last arguments repeat the field and init
        // defaults and the theme colour load assigns.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 14);
        MovingAverages.appendIntField(buffer, 2, this.smoothLength, 6);
        MovingAverages.appendBooleanField(buffer, 3, this.showPeriod, false);
        MovingAverages.appendIntField(buffer, 4, MovingAverages.fromMovingAverageType(this.smoothingType), 4);
        MovingAverages.appendColorField(buffer, 5, this.getColor(0), this.source.infoColor);
        MovingAverages.appendIntField(buffer, 6, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 7, this.lineWidth, 0);
        MovingAverages.appendBooleanField(buffer, 8, this.asPercent, true);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean force) {
        this.source = theme;
        this.putColor(0, this.source.infoColor, force);
    }

    @Override
    final boolean isNumeric() {
        return true;
    }

    @Override
    public final ChartSeries newInstance() {
        RtrIndicator copy;
        (copy = new RtrIndicator()).showPeriod = this.showPeriod;
        copy.count = this.count;
        copy.smoothLength = this.smoothLength;
        copy.smoothingType = this.smoothingType;
        copy.asPercent = this.asPercent;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String buildTitle() {
        return this.showPeriod ? String.format("RTR (%d)", this.count) : "RTR";
    }

    @Override
    final String getLabelAt(int decimals) {
        String title = this.buildTitle();
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            // Appends the newest value, e.g. "RTR (14) - [4.00]" with showPeriod on and 2
            // decimals.
            title = String.format("%s - [%,.*f]".replace("*", String.format("%d", decimals)), title, this.floatData[0][this.floatData[0].length - 1]);
        }

        return title;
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
        // 15 by default; it applies even when showPeriod is off and count takes no part in the
        // result.
        this.offset = this.count + 1;
        if (bars != null && bars.size() != 0) {
            int size = bars.size();
            this.floatData = new float[1][size];
            int period = this.count;
            int smoothLength = this.smoothLength;
            boolean showPeriod = this.showPeriod;
            MovingAverageType smoothingType = this.smoothingType;
            boolean asPercent = this.asPercent;
            float[] values = this.floatData[0];
            int last = size - 1;
            if (bars != null && last < bars.size()) {
                float[] ranges = new float[last + 1];
                // Bar before i, given to selectValue; it is null for bar 0. Only one of the two
                // loops below runs, so it starts null in either.
                TradeRecord previous = null;

                for(int i = 0; i <= last; ++i) {
                    TradeRecord bar = (TradeRecord)bars.get(i);
                    ranges[i] = MovingAverages.trueRange(bar.open, bar.close, bar.previousFinal);
                }

                float divisor;
                if (showPeriod) {
                    // normalise each range, then smooth it over the period
                    for(int i = 0; i <= last; ++i) {
                        TradeRecord bar = (TradeRecord)bars.get(i);
                        // Range 2 and divisor 50 give 0.04, or 4 with asPercent. A zero divisor
                        // yields 0 instead of a division.
                        if ((divisor = MovingAverages.selectValue(smoothLength, bar, previous)) != 0.0F) {
                            ranges[i] /= divisor;
                            if (asPercent) {
                                ranges[i] *= 100.0F;
                            }
                        } else {
                            ranges[i] = 0.0F;
                        }

                        previous = bar;
                    }

                    // Volumes taken with ChartCategory.Financeiro weight the average; every other
                    // type smooths over count bars through smoothSeries.
                    if (smoothingType != MovingAverageType.VolumeAdjusted) {
                        MovingAverages.smoothSeries(ranges, last, period, smoothingType, values);
                    } else {
                        MovingAverages.volumeWeightedAverage(ranges, MovingAverages.extractVolumes(bars, ChartCategory.Financeiro), last, period, values);
                    }
                } else {
                    // Without showPeriod each ratio goes straight into floatData[0] with no
                    // smoothing.
                    for(int i = 0; i <= last; ++i) {
                        TradeRecord bar = (TradeRecord)bars.get(i);
                        if ((divisor = MovingAverages.selectValue(smoothLength, bar, previous)) != 0.0F) {
                            values[i] = ranges[i] / divisor;
                            if (asPercent) {
                                values[i] *= 100.0F;
                            }
                        } else {
                            values[i] = 0.0F;
                        }

                        previous = bar;
                    }
                }
            }
        }

    }

    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList points = new ArrayList();
        // Empty unless a chart is attached and index lies in [offset, length); each point uses
        // colour slot 0 and the theme label colour.
        if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
            double scaleMax = 0.0D;
            if (this.chart != null) {
                scaleMax = this.chart.maxValue;
            }

            points.add(new PlotPoint(this.floatData[0][index], scaleMax, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
        }

        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean flag) {
        return new RtrIndicatorPanel(this, flag);
    }
}
