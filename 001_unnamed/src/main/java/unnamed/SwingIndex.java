/*
 * Computes a Swing Index line over a TradeRecord list. It uses either the per-bar values from
 * MovingAverages.computeMomentum or, when trend is not 0, their running total. trend and period
 * come from key/value text or a constructor, and toString writes them back under the same keys.
 * buildTitle and getLabelAt prefix Accumulative for the running-total form. setValueList fills one
 * row of floatData, which getLabelAt and computeValues read, and load supplies the theme and, on
 * reset, picks the line color from trend.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class SwingIndex extends ChartSeries implements ValueProvider {
    /**
     * 0 selects the per-bar values and any other value the running total; getValue exposes it.
     */
    private int trend = 0;
    /**
     * Passed unchanged to computeMomentum.
     */
    float period = 21.0F;
    /**
     * Default line color that load hands to putColor.
     */
    private Color color = null;
    private String title = "Swing Index";

    SwingIndex() {
        this.init();
    }

    // Always builds the accumulative variant; the argument is not used
    SwingIndex(int trend) {
        this.init();
        this.trend = 1;
        if (this.trend == 0) {
            this.color = ThemePalette.orangeThree;
        } else {
            this.color = ThemePalette.orangeAccent;
        }

    }

    /**
     * Reads keys 1 to 6 and 30 in pairs starting at index 2. color keeps the init default even
     * when key 1 selects the running total; a load with reset then chooses the matching theme
     * color.
     */
    SwingIndex(String text) {
        this.init();
        String[] fields;
        if ((fields = MovingAverages.splitFields(text)) != null && fields.length > 0) {
            for(int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.trend = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.period = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("4")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("6")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    private void init() {
        // One color slot, with the palette's orangeThree as the default color.
        this.color = ThemePalette.orangeThree;
        this.factor = 43;
        this.allocateColors(1);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        // Key 1 stores trend and key 2 stores period; color slot 0 is written against a null
        // default.
        MovingAverages.appendIntField(buffer, 1, this.trend, 0);
        MovingAverages.appendPercentField(buffer, 2, this.period, 21.0F);
        MovingAverages.appendColorField(buffer, 3, this.getColor(0), null);
        MovingAverages.appendIntField(buffer, 4, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 5, this.lineWidth, 0);
        MovingAverages.appendBooleanField(buffer, 6, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors source, boolean reset) {
        this.source = source;
        // Without reset the color field is passed on as it is, so a color chosen by a constructor
        // stays the default.
        if (reset) {
            if (this.trend == 0) {
                this.color = this.source.orangeThree;
            } else {
                this.color = this.source.orangeAccent;
            }
        }

        this.putColor(0, this.color, reset);
    }

    @Override
    public final ChartSeries newInstance() {
        SwingIndex copy;
        (copy = new SwingIndex()).trend = this.trend;
        copy.period = this.period;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    public final int getValue() {
        return this.trend;
    }

    @Override
    final String buildTitle() {
        return this.trend == 0 ? this.title : String.format("Accumulative %s", this.title);
    }

    @Override
    final String getLabelAt(int decimals) {
        String label = this.title;
        // With offset 0, any non-empty row yields a value label; otherwise the plain title is
        // returned.
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            float value = this.floatData[0][this.floatData[0].length - 1];
            String format;
            if (this.trend == 0) {
                format = "%s - [%,.*f]";
                format = format.replace("*", String.format("%d", decimals));
                label = String.format(format, label, value);
            } else {
                // Example: trend 1, decimals 2 and last value 1234.5 give Accumulative Swing Index
                // - [1,234.50].
                format = "Accumulative %s - [%,.*f]";
                format = format.replace("*", String.format("%d", decimals));
                label = String.format(format, label, value);
            }
        }

        return label;
    }

    @Override
    final boolean isNumeric() {
        return true;
    }

    /**
     * Values come only from the record list in setValueList.
     */
    @Override
    final void setFloatValues(float[] newValues) {
    }

    @Override
    final void setDoubleValues(double[] newValues) {
    }

    @Override
    final void setValueList(ArrayList list) {
        this.floatData = null;
        this.doubleData = null;
        this.offset = 0;
        if (list != null && list.size() != 0) {
            int size = list.size();
            this.floatData = new float[1][size];
            if (this.trend == 0) {
                // For trend 0, the computeMomentum output is written straight into the row.
                MovingAverages.computeMomentum(list, size - 1, this.period, this.floatData[0]);
            } else {
                float period = this.period;
                float[] target = this.floatData[0];
                int last = size - 1;
                float total = 0.0F;
                if (list != null && last < list.size()) {
                    // The per-bar values go to a scratch array first, so the row can hold the
                    // running totals.
                    float[] values = new float[last + 1];
                    MovingAverages.computeMomentum(list, last, period, values);

                    // Running sum of the per-bar values
                    for(int i = 0; i <= last; ++i) {
                        // Per-bar values 2, -1 and 3 give totals 2, 1 and 4.
                        total += values[i];
                        target[i] = total;
                    }

                }
            }
        }
    }

    @Override
    final ArrayList computeValues(int index, int column) {
        ArrayList labels = new ArrayList();
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0D;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }

            // Plots the bar's value in color slot 0, positioned by the chart's valueToCoord.
            labels.add(new PlotPoint(this.floatData[0][index], maxValue, this.colors[0], this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, column));
        }

        return labels;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean editing) {
        return new LimitPanel3(this, editing);
    }
}
