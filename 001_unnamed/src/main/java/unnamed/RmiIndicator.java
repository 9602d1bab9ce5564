/*
 * Builds a momentum-style oscillator from the finalCapital of a list of TradeRecord bars. Each bar
 * is compared with the one momentumLength bars earlier. Gains and losses are seeded as plain
 * means, then smoothed with a 1/period weight and turned into a 0..100 share of upward movement in
 * floatData[0]. The string constructor and toString share one key numbering for all settings. The
 * enabled flag decides whether the series reports itself as weighted or as numeric.
 */
package unnamed;

import java.util.ArrayList;

final class RmiIndicator extends ChartSeries {
    /**
     * Distance between compared bars: bar i is set against bar i - momentumLength.
     */
    int momentumLength = 5;
    /**
     * Saved with appendPercentField under key 3; lowerLevel follows under key 4.
     */
    float upperLevel = 70.0F;
    float lowerLevel = 30.0F;

    RmiIndicator() {
        this.init();
    }

    RmiIndicator(String settings) {
        this.init();
        String[] fields;
        if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
            int i;
            // Keys come in key/value pairs from index 2; unmatched keys are skipped and a key
            // without a following value is never read.
            for(i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.momentumLength = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.upperLevel = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("4")) {
                    this.lowerLevel = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("6")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("7")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("9")) {
                    this.enabled = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("10")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    private void init() {
        this.count = 14;
        this.enabled = true;
        this.factor = 85;
        this.allocateColors(2);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // Needed because the default colours below read source; load may not have run yet.
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        // The last argument of each call equals what init, a field initialiser or load assigns,
        // e.g. 14, 5, 70 and 30, infoColor and greenShade.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 14);
        MovingAverages.appendIntField(buffer, 2, this.momentumLength, 5);
        MovingAverages.appendPercentField(buffer, 3, this.upperLevel, 70.0F);
        MovingAverages.appendPercentField(buffer, 4, this.lowerLevel, 30.0F);
        MovingAverages.appendColorField(buffer, 5, this.getColor(0), this.source.infoColor);
        MovingAverages.appendColorField(buffer, 6, this.getColor(1), this.source.greenShade);
        MovingAverages.appendIntField(buffer, 7, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 8, this.lineWidth, 0);
        MovingAverages.appendBooleanField(buffer, 9, this.enabled, true);
        MovingAverages.appendBooleanField(buffer, 10, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean force) {
        this.source = theme;
        this.putColor(0, this.source.infoColor, force);
        this.putColor(1, this.source.greenShade, force);
    }

    @Override
    final boolean isWeighted() {
        // Together with isNumeric, enabled makes exactly one of the two true: enabled reports
        // weighted, disabled reports numeric.
        return this.enabled ? true : false;
    }

    @Override
    final boolean isNumeric() {
        return !this.enabled ? true : false;
    }

    @Override
    public final ChartSeries newInstance() {
        RmiIndicator copy;
        (copy = new RmiIndicator()).count = this.count;
        copy.momentumLength = this.momentumLength;
        copy.enabled = this.enabled;
        copy.upperLevel = this.upperLevel;
        copy.lowerLevel = this.lowerLevel;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String buildTitle() {
        return String.format("RMI (%d,%d)", this.count, this.momentumLength);
    }

    @Override
    final String getLabelAt(int decimals) {
        String title = this.buildTitle();
        // Appends the newest value once the data is longer than offset, e.g. "RMI (14,5) -
        // [66.67]" with 2 decimals.
        if (this.floatData != null && this.floatData[0].length > this.offset) {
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
        // The first value written is at index period + momentum + 1, e.g. 14 + 5 + 1 = 20. offset
        // keeps plotting and the label off the zero-filled lead-in.
        this.offset = this.count + this.momentumLength + 1;
        if (bars != null && bars.size() != 0) {
            int size = bars.size();
            this.floatData = new float[1][size];
            int period = this.count;
            int momentum = this.momentumLength;
            float[] values = this.floatData[0];
            int last = size - 1;
            float periodLength = (float)period;
            float upSum = 0.0F;
            float downSum = 0.0F;
            // With no more bars than period, nothing is computed and every entry stays 0.0F from
            // allocation.
            if (bars != null && last < bars.size() && period < bars.size()) {
                // seed: sums of gains and losses against the close "momentum" bars back
                for(int i = momentum + 1; i <= momentum + period && i < bars.size(); ++i) {
                    // With the defaults the seed covers i = 6..19. An unchanged value counts as a
                    // gain of zero, and the i < size test cuts the seed short on short lists.
                    TradeRecord current = (TradeRecord)bars.get(i);
                    TradeRecord previous = (TradeRecord)bars.get(i - momentum);
                    if (current.finalCapital >= previous.finalCapital) {
                        upSum += current.finalCapital - previous.finalCapital;
                    } else {
                        downSum += previous.finalCapital - current.finalCapital;
                    }
                }

                // Seed means always divide by the full period, even when the seed loop stopped
                // early.
                float averageUp = upSum / periodLength;
                float averageDown = downSum / periodLength;

                for(int i = period + momentum + 1; i <= last; ++i) {
                    TradeRecord current = (TradeRecord)bars.get(i);
                    TradeRecord previous = (TradeRecord)bars.get(i - momentum);
                    float gain;
                    float loss;
                    if (current.finalCapital >= previous.finalCapital) {
                        gain = current.finalCapital - previous.finalCapital;
                        loss = 0.0F;
                    } else {
                        loss = previous.finalCapital - current.finalCapital;
                        gain = 0.0F;
                    }

                    // Each new move gets weight 1/period: averageUp 2.0, gain 1.0 and period 14
                    // give (2*13 + 1)/14 ≈ 1.93.
                    averageUp = (averageUp * (periodLength - 1.0F) + gain) / periodLength;
                    averageDown = (averageDown * (periodLength - 1.0F) + loss) / periodLength;
                    // averageUp 2 and averageDown 1 give 100 * 2/3 ≈ 66.67; when both averages are
                    // 0 the ratio is undefined, so 50 is used.
                    float index = averageUp + averageDown == 0.0F ? 50.0F : 100.0F * (averageUp / (averageUp + averageDown));
                    if (values != null && i < values.length) {
                        values[i] = index;
                    }
                }
            }
        }

    }

    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList points = new ArrayList();
        // Nothing is returned for indexes below offset or past the data, or when no chart is
        // attached.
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
        return new MomentumPanel2(this, flag);
    }
}
