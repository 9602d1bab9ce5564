/*
 * Defines a chart series that computes and draws a MACD line with its signal, or a histogram of
 * their difference. Its settings come from defaults, from a copy made by newInstance, or from a
 * field string read by the string constructor, and toString writes them back in the same
 * numbered-field form. setValueList fills floatData with two rows through
 * MovingAverages.computeOscillatorWithSignal. getFlags, getLabelAt and computeValues then read
 * those rows. load supplies the theme colors that computeValues and toString depend on.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class MacdIndicator extends ChartSeries
{
    MovingAverageType movingAverageType;
    PriceSource priceSource;
    int signalPeriod;
    int slowPeriod;
    int fastPeriod;
    /**
     * Column labels for the two data rows, returned as they are by getLabels.
     */
    private String[] columnNames;
    
    MacdIndicator() {
        this.movingAverageType = MovingAverageType.Exponencial;
        this.priceSource = PriceSource.Fechamento;
        this.columnNames = new String[] { "Valor", "Média" };
        this.configure(9, 12, 26, false);
    }
    
    /**
     * Used only by newInstance, which then copies the remaining settings across.
     */
    private MacdIndicator(final int signalPeriod, final int fastPeriod, final int slowPeriod, final boolean selected) {
        this.movingAverageType = MovingAverageType.Exponencial;
        this.priceSource = PriceSource.Fechamento;
        this.columnNames = new String[] { "Valor", "Média" };
        this.configure(signalPeriod, fastPeriod, slowPeriod, selected);
    }
    
    /**
     * Defaults are set first, so any key missing from the string keeps its default value.
     */
    MacdIndicator(final String s) {
        this.movingAverageType = MovingAverageType.Exponencial;
        this.priceSource = PriceSource.Fechamento;
        this.columnNames = new String[] { "Valor", "Média" };
        this.configure(9, 12, 26, false);
        final String[] splitFields;
        // Entries come in key/value pairs from index 2 on, and the first two entries are skipped.
        // The bound length - 1 keeps i + 1 in range, so a trailing key with no value is dropped.
        // Unknown keys are ignored.
        if ((splitFields = MovingAverages.splitFields(s)) != null && splitFields.length > 0) {
            for (int i = 2; i < splitFields.length - 1; i += 2) {
                if (splitFields[i].equals("1")) {
                    this.signalPeriod = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("2")) {
                    this.fastPeriod = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("3")) {
                    this.slowPeriod = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("4")) {
                    this.selected = MovingAverages.getBoolean(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("5")) {
                    // Keys 5 to 9 fill color slots 0 to 4, in the same order toString writes them.
                    this.setColor(0, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("6")) {
                    this.setColor(1, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("7")) {
                    this.setColor(2, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("8")) {
                    this.setColor(3, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("9")) {
                    this.setColor(4, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("10")) {
                    this.lineStyle = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("11")) {
                    this.lineWidth = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("12")) {
                    this.pointSize = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("13")) {
                    this.sourceIndex = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("14")) {
                    this.locked = MovingAverages.getBoolean(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("15")) {
                    this.priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("16")) {
                    this.movingAverageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(splitFields[i + 1]);
                }
            }
        }
    }
    
    /**
     * Shared by both non-string constructors. It also sets factor to 6 and allocates five color
     * slots, which every later setColor or getColor call indexes into.
     */
    private void configure(final int signalPeriod, final int fastPeriod, final int slowPeriod, final boolean selected) {
        this.signalPeriod = signalPeriod;
        this.fastPeriod = fastPeriod;
        this.slowPeriod = slowPeriod;
        this.selected = selected;
        this.factor = 6;
        this.allocateColors(5);
    }
    
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        // Before load has run, source is null, so a default ThemeColors supplies the reference
        // colors used below.
        if (this.source == null) {
            this.source = new ThemeColors();
        }
        // Each call takes a field number, the value and a default. The defaults 9, 12 and 26 match
        // what configure sets for the no-argument constructor.
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, this.signalPeriod, 9);
        MovingAverages.appendIntField(sb, 2, this.fastPeriod, 12);
        MovingAverages.appendIntField(sb, 3, this.slowPeriod, 26);
        MovingAverages.appendBooleanField(sb, 4, this.selected, false);
        // The reference colors match the slots that load fills, so slot 0 pairs with noticeColor
        // and slot 4 with infoColor.
        MovingAverages.appendColorField(sb, 5, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendColorField(sb, 6, this.getColor(1), this.source.dangerColor);
        MovingAverages.appendColorField(sb, 7, this.getColor(2), this.source.greenBright);
        MovingAverages.appendColorField(sb, 8, this.getColor(3), this.source.redBright);
        MovingAverages.appendColorField(sb, 9, this.getColor(4), this.source.infoColor);
        MovingAverages.appendIntField(sb, 10, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 11, this.lineWidth, 0);
        MovingAverages.appendIntField(sb, 12, this.pointSize, 0);
        MovingAverages.appendIntField(sb, 13, this.sourceIndex, -1);
        MovingAverages.appendBooleanField(sb, 14, this.locked, false);
        MovingAverages.appendIntField(sb, 15, MovingAverages.fromPriceSource(this.priceSource), 0);
        MovingAverages.appendIntField(sb, 16, MovingAverages.fromMovingAverageType(this.movingAverageType), 1);
        MovingAverages.appendIntField(sb, 30, this.group, 0);
        return sb.toString();
    }
    
    @Override
    final void load(final ThemeColors source, final boolean overwrite) {
        // The overwrite flag goes to putColor for every slot; slots 2 and 3 are the histogram's
        // positive and negative colors.
        this.source = source;
        this.putColor(0, this.source.noticeColor, overwrite);
        this.putColor(1, this.source.dangerColor, overwrite);
        this.putColor(2, this.source.greenBright, overwrite);
        this.putColor(3, this.source.redBright, overwrite);
        this.putColor(4, this.source.infoColor, overwrite);
    }
    
    @Override
    public final ChartSeries newInstance() {
        final MacdIndicator macdIndicator;
        (macdIndicator = new MacdIndicator(this.signalPeriod, this.fastPeriod, this.slowPeriod, this.selected)).lineStyle = this.lineStyle;
        macdIndicator.lineWidth = this.lineWidth;
        macdIndicator.pointSize = this.pointSize;
        macdIndicator.sourceIndex = this.sourceIndex;
        macdIndicator.locked = this.locked;
        macdIndicator.movingAverageType = this.movingAverageType;
        macdIndicator.priceSource = this.priceSource;
        macdIndicator.currentIndex = this.currentIndex;
        macdIndicator.group = this.group;
        this.copyColorsTo(macdIndicator);
        return macdIndicator;
    }
    
    final int getSignalPeriod() {
        return this.signalPeriod;
    }
    
    @Override
    final String[] getLabels() {
        return this.columnNames;
    }
    
    @Override
    final String getDisplayName() {
        // A sourceIndex of 1 appends " [Média]" to the title.
        String title = this.buildTitle();
        if (this.sourceIndex == 1) {
            title = String.valueOf(title) + " [Média]";
        }
        return title;
    }
    
    @Override
    final String buildTitle() {
        // Parameters print in fast, slow, signal order; with the defaults the line title reads
        // "MACD (12,26,9)".
        if (this.selected) {
            return String.format("MACD Histograma (%d,%d,%d)", this.fastPeriod, this.slowPeriod, this.signalPeriod);
        }
        return String.format("MACD (%d,%d,%d)", this.fastPeriod, this.slowPeriod, this.signalPeriod);
    }
    
    @Override
    final String getLabelAt(final int decimals) {
        String s = "MACD";
        // A value is shown only when there are more bars than the warm-up offset. With the
        // defaults that means more than 53 bars.
        if (this.floatData != null && this.floatData.length >= 2 && this.floatData[0].length > this.offset) {
            final float lastValue = this.floatData[0][this.floatData[0].length - 1];
            final float lastSignal = this.floatData[1][this.floatData[1].length - 1];
            if (this.selected) {
                // The "*" is replaced by the decimals count, so with decimals 2 the pattern
                // becomes %,.2f and 1234.5 prints as 1,234.50 in a locale that groups with commas.
                s = String.format("MACD Histograma (%d,%d,%d) - [%,.*f]".replace("*", String.format("%d", decimals)), this.fastPeriod, this.slowPeriod, this.signalPeriod, lastValue);
            }
            else if (this.signalPeriod > 1) {
                s = String.format("MACD (%d,%d,%d) - [%,.*f  %,.*f]".replace("*", String.format("%d", decimals)), this.fastPeriod, this.slowPeriod, this.signalPeriod, lastValue, lastSignal);
            }
            else {
                s = String.format("MACD (%d,%d,%d) - [%,.*f]".replace("*", String.format("%d", decimals)), this.fastPeriod, this.slowPeriod, this.signalPeriod, lastValue);
            }
        }
        return s;
    }
    
    @Override
    final boolean isWeighted() {
        return true;
    }
    
    @Override
    final boolean[] getFlags() {
        // The flags array is rebuilt on every call. When there is no data, the previously stored
        // flags are returned unchanged.
        if (this.floatData != null) {
            final int length = this.floatData[0].length;
            this.flags = new boolean[length];
            for (int i = 0; i < length; ++i) {
                // In line mode with a real signal, the sign of MACD minus signal decides the flag:
                // MACD 0.8 and signal 1.0 give -0.2, so false. Otherwise row 0 alone is tested,
                // and in histogram mode it already holds the difference.
                final float value = (!this.selected && this.signalPeriod != 1) ? (this.floatData[0][i] - this.floatData[1][i]) : this.floatData[0][i];
                this.flags[i] = (value >= 0.0f);
            }
        }
        return this.flags;
    }
    
    @Override
    final void setFloatValues(final float[] values) {
    }
    
    @Override
    final void setDoubleValues(final double[] values) {
    }
    
    @Override
    final void setValueList(final ArrayList list) {
        // Old data is cleared first, so an empty or null list leaves nothing stale for the drawing
        // methods.
        this.floatData = null;
        this.doubleData = null;
        // The warm-up offset is twice the longest period plus one. With 9, 12 and 26 it is 26 × 2
        // + 1 = 53, and computeValues draws nothing before that index.
        this.offset = (Math.max(this.signalPeriod, Math.max(this.fastPeriod, this.slowPeriod)) << 1) + 1;
        if (list == null || list.size() == 0) {
            return;
        }
        final int size = list.size();
        this.floatData = new float[2][size];
        // Row 0 receives the MACD line and row 1 its signal, computed up to the last index, size -
        // 1.
        MovingAverages.computeOscillatorWithSignal(list, size - 1, this.signalPeriod, this.fastPeriod, this.slowPeriod, this.movingAverageType, this.priceSource, this.floatData);
        if (this.selected) {
            // histogram mode: both series hold the difference between MACD and signal
            if (this.signalPeriod > 1) {
                for (int i = 0; i < size; ++i) {
                    final float histogram;
                    this.floatData[0][i] = (histogram = this.floatData[0][i] - this.floatData[1][i]);
                    this.floatData[1][i] = histogram;
                }
            }
            else {
                // With a signal period of 1 there is no separate signal to subtract, so row 1 just
                // mirrors row 0.
                for (int j = 0; j < size; ++j) {
                    this.floatData[1][j] = this.floatData[0][j];
                }
            }
        }
    }
    
    @Override
    final ArrayList computeValues(final int index, final int position) {
        final ArrayList<PlotPoint> list = new ArrayList<PlotPoint>(2);
        // Only indexes from offset up to the last bar produce points, so the warm-up bars stay
        // blank.
        if (this.chart != null && this.floatData != null && this.floatData.length >= 2 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }
            if (this.selected) {
                Color color;
                // Histogram bars use color slot 2 when zero or positive and slot 3 when negative.
                if (this.floatData[0][index] >= 0.0) {
                    color = this.getColor(2);
                }
                else {
                    color = this.getColor(3);
                }
                // The point needs source, which load or toString sets, for its label color.
                list.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            }
            else {
                list.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
                // The signal line is added only when its period is above 1, matching getLabelAt.
                if (this.signalPeriod > 1) {
                    list.add(new PlotPoint(this.floatData[1][index], maxValue, this.getColor(1), this.chart.valueToCoord(this.floatData[1][index]), this.source.labelColor, position));
                }
            }
        }
        return list;
    }
    
    @Override
    final IndicatorOptionsPanel createLegend(final boolean editable) {
        // Editing goes through MovingAverageConfigPanel, which receives this instance.
        return new MovingAverageConfigPanel(this, editable);
    }
}
