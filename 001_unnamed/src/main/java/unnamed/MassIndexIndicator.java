/*
 * Defines a one-line chart series computed from each bar's open minus close. That difference is
 * smoothed exponentially over count bars, then smoothed again, and their ratio is summed over a
 * rolling window of sumPeriod bars. Settings follow the same numbered-field string scheme used by
 * toString and the string constructor. setValueList fills floatData row 0 and sets the warm-up
 * offset, which getLabelAt and computeValues respect.
 */
package unnamed;

import java.util.ArrayList;

final class MassIndexIndicator extends ChartSeries
{
    /**
     * Number of consecutive ratios added into each plotted value; count sets the smoothing length.
     */
    int sumPeriod;
    
    MassIndexIndicator() {
        this.sumPeriod = 25;
        this.init(9);
    }
    
    /**
     * Same pair-reading scheme as the other indicators: defaults first, pairs from index 2,
     * unknown keys ignored. Key 1 sets count and key 2 sets sumPeriod.
     */
    MassIndexIndicator(final String s) {
        this.sumPeriod = 25;
        this.init(9);
        final String[] splitFields;
        if ((splitFields = MovingAverages.splitFields(s)) != null && splitFields.length > 0) {
            for (int i = 2; i < splitFields.length - 1; i += 2) {
                if (splitFields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("2")) {
                    this.sumPeriod = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("3")) {
                    this.setColor(0, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("4")) {
                    this.lineStyle = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("5")) {
                    this.lineWidth = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("6")) {
                    this.locked = MovingAverages.getBoolean(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(splitFields[i + 1]);
                }
            }
        }
    }
    
    /**
     * Sets count to 9 and factor to 33, and allocates a single color slot.
     */
    private void init(final int count) {
        this.count = 9;
        this.factor = 33;
        this.allocateColors(1);
    }
    
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }
        // The defaults 9 and 25 written here match the constructor defaults.
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, this.count, 9);
        MovingAverages.appendIntField(sb, 2, this.sumPeriod, 25);
        MovingAverages.appendColorField(sb, 3, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendIntField(sb, 4, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 5, this.lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 6, this.locked, false);
        MovingAverages.appendIntField(sb, 30, this.group, 0);
        return sb.toString();
    }
    
    @Override
    final void load(final ThemeColors source, final boolean overwrite) {
        this.source = source;
        this.putColor(0, this.source.noticeColor, overwrite);
    }
    
    @Override
    public final ChartSeries newInstance() {
        final MassIndexIndicator massIndexIndicator;
        (massIndexIndicator = new MassIndexIndicator()).count = this.count;
        massIndexIndicator.sumPeriod = this.sumPeriod;
        massIndexIndicator.lineStyle = this.lineStyle;
        massIndexIndicator.lineWidth = this.lineWidth;
        massIndexIndicator.locked = this.locked;
        massIndexIndicator.currentIndex = this.currentIndex;
        massIndexIndicator.group = this.group;
        this.copyColorsTo(massIndexIndicator);
        return massIndexIndicator;
    }
    
    @Override
    final String buildTitle() {
        return String.format("Índice de Massa (%d,%d)", this.count, this.sumPeriod);
    }
    
    @Override
    final String getLabelAt(final int decimals) {
        String s = "Índice de Massa";
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            // A value is shown only when there are more bars than the offset, for example more
            // than 34 with the defaults.
            s = String.format("%s (%d,%d) - [%,.*f]".replace("*", String.format("%d", decimals)), s, this.count, this.sumPeriod, this.floatData[0][this.floatData[0].length - 1]);
        }
        return s;
    }
    
    @Override
    final boolean isNumeric() {
        return true;
    }
    
    @Override
    final void setFloatValues(final float[] values) {
    }
    
    @Override
    final void setDoubleValues(final double[] values) {
    }
    
    @Override
    final void setValueList(final ArrayList list) {
        this.floatData = null;
        this.doubleData = null;
        // With the default periods of 9 and 25, offset is 34.
        this.offset = this.count + this.sumPeriod;
        if (list == null || list.size() == 0) {
            return;
        }
        // Row 0 has exactly one slot per bar. Bars the loops below never reach keep the array's
        // initial 0.
        this.floatData = new float[1][list.size()];
        final int count = this.count;
        final int sumPeriod = this.sumPeriod;
        final float[] values = this.floatData[0];
        final int emaPeriod = count;
        final int sumLength = sumPeriod;
        final float[] target = values;
        final ArrayList records = list;
        if (records == null || target.length - 1 >= records.size()) {
            return;
        }
        // last is the final bar index, which both smoothSeries calls use as their end.
        final int last = target.length - 1;
        final float[] differences = new float[last + 1];
        final float[] ema = new float[last + 1];
        final float[] emaOfEma = new float[last + 1];
        final float[] ratios = new float[last + 1];
        for (int j = 0; j <= last; ++j) {
            final TradeRecord tradeRecord;
            // Every list element is read as a TradeRecord, and the value used is open minus close.
            differences[j] = (tradeRecord = (TradeRecord) records.get(j)).open - tradeRecord.close;
        }
        // The second call smooths the first result, giving the average of the average over the
        // same period.
        MovingAverages.smoothSeries(differences, last, emaPeriod, MovingAverageType.Exponencial, ema);
        MovingAverages.smoothSeries(ema, last, emaPeriod, MovingAverageType.Exponencial, emaOfEma);
        // Ratios start at emaPeriod, and earlier entries stay 0. A zero in emaOfEma makes the
        // float ratio infinite or NaN rather than throwing.
        for (int k = emaPeriod; k <= last; ++k) {
            ratios[k] = ema[k] / emaOfEma[k];
        }
        // rolling sum of the last sumLength ratios
        for (int l = emaPeriod + sumLength; l <= last; ++l) {
            float sum = 0.0f;
            // Sums the sumLength ratios that end at l. With count 9 and sumPeriod 25, the first
            // value is at l = 34 and adds ratios 10 through 34, all of which were computed above.
            for (int p = l - sumLength + 1; p >= 0 && p <= l; ++p) {
                sum += ratios[p];
            }
            target[l] = sum;
        }
    }
    
    @Override
    final ArrayList computeValues(final int index, final int position) {
        final ArrayList<PlotPoint> list = new ArrayList<PlotPoint>();
        // Points are produced only from offset up to the last bar.
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }
            // Draws with color slot 0, the only one allocated.
            list.add(new PlotPoint(this.floatData[0][index], maxValue, this.colors[0], this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
        }
        return list;
    }
    
    @Override
    final IndicatorOptionsPanel createLegend(final boolean editable) {
        // Editing uses PeriodsConfigPanel.
        return new PeriodsConfigPanel(this, editable);
    }
}
