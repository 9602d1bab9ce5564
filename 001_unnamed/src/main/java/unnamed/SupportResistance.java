/*
 * Computes a set of support and resistance rows over a TradeRecord list and can show their values
 * at a bar. The numbers of support and resistance rows, a tolerance, a display mode and two colors
 * come from key/value text, and toString writes them back under the same keys. setValueList sizes
 * floatData to supportCount + resistanceCount rows, support rows first, and passes it to
 * MovingAverages.buildSeries. getLabels names the rows in that same order and computeValues walks
 * them in that order. The theme default colors are set only in load.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class SupportResistance extends ChartSeries {
    /**
     * These counts fix the number of rows in floatData and in getLabels. Changes reach the data
     * only at the next setValueList.
     */
    int supportCount = 3;
    int resistanceCount = 3;
    /**
     * Only 1 makes computeValues return points; any other value makes it return null.
     */
    int displayMode = 0;
    /**
     * Passed unchanged to buildSeries.
     */
    float tolerance = 0.15F;
    /**
     * Theme defaults for the two color slots; they stay null until load runs.
     */
    private Color supportColor = null;
    private Color resistanceColor = null;
    /**
     * Holds what buildSeries returns. It is replaced only when setValueList gets a non-empty list.
     */
    ArrayList levels = null;

    SupportResistance() {
        this.init();
    }

    /**
     * Keys 1 to 10 and 30 map to the fields that toString writes under the same keys, and unknown
     * keys are skipped. Key 9 selects the row named by getDisplayName.
     */
    SupportResistance(String text) {
        this.init();
        String[] fields;
        if ((fields = MovingAverages.splitFields(text)) != null && fields.length > 0) {
            for(int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.supportCount = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.resistanceCount = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.tolerance = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("4")) {
                    this.displayMode = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("6")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("7")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("9")) {
                    this.sourceIndex = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("10")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    /**
     * Sets factor code 101, line width 1 and two color slots: 0 for support and 1 for resistance.
     */
    private void init() {
        this.factor = 101;
        this.lineWidth = 1;
        this.allocateColors(2);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.supportCount, 3);
        MovingAverages.appendIntField(buffer, 2, this.resistanceCount, 3);
        MovingAverages.appendPercentField(buffer, 3, this.tolerance, 0.15F);
        MovingAverages.appendIntField(buffer, 4, this.displayMode, 0);
        // These defaults are null while load has not run.
        MovingAverages.appendColorField(buffer, 5, this.getColor(0), this.supportColor);
        MovingAverages.appendColorField(buffer, 6, this.getColor(1), this.resistanceColor);
        MovingAverages.appendIntField(buffer, 7, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 8, this.lineWidth, 1);
        // Default -1 matches the no-row case in getDisplayName.
        MovingAverages.appendIntField(buffer, 9, this.sourceIndex, -1);
        MovingAverages.appendBooleanField(buffer, 10, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors source, boolean reset) {
        this.source = source;
        // Defaults are chosen once, or again on reset. The darker pair is used when isLightMode is
        // true.
        if (this.supportColor == null || reset) {
            if (this.source.isLightMode()) {
                this.supportColor = new Color(128, 0, 0);
                this.resistanceColor = new Color(0, 128, 0);
            } else {
                this.supportColor = new Color(255, 0, 0);
                this.resistanceColor = new Color(0, 255, 0);
            }
        }

        // The defaults are passed on even when kept from an earlier load; reset goes to putColor.
        this.putColor(0, this.supportColor, reset);
        this.putColor(1, this.resistanceColor, reset);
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
    final boolean isDrawable() {
        return false;
    }

    @Override
    public final ChartSeries newInstance() {
        SupportResistance copy;
        (copy = new SupportResistance()).supportCount = this.supportCount;
        copy.resistanceCount = this.resistanceCount;
        copy.tolerance = this.tolerance;
        copy.displayMode = this.displayMode;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.sourceIndex = this.sourceIndex;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String[] getLabels() {
        String[] labels = null;
        // Returns null when both counts are 0.
        if (this.supportCount + this.resistanceCount > 0) {
            int position = 0;
            labels = new String[this.supportCount + this.resistanceCount];

            // Labels follow row order: with counts 3 and 3, positions 0 to 2 are Suporte 1 to 3
            // and positions 3 to 5 are Resistência 1 to 3.
            for(int i = 0; i < this.supportCount; ++i) {
                labels[position] = String.format("Suporte %d", i + 1);
                ++position;
            }

            for(int i = 0; i < this.resistanceCount; ++i) {
                labels[position] = String.format("Resist\u00eancia %d", i + 1);
                ++position;
            }
        }

        return labels;
    }

    @Override
    final String getDisplayName() {
        String title;
        String name = title = "Suporte e Resist\u00eancia";
        String[] labels;
        // With counts 3 and 3 and sourceIndex 4 the name is Suporte e Resistência [Resistência 2].
        // A negative or out-of-range index gives the plain title.
        if ((labels = this.getLabels()) != null && this.sourceIndex >= 0 && this.sourceIndex < labels.length) {
            name = String.format("%s [%s]", title, labels[this.sourceIndex]);
        }

        return name;
    }

    @Override
    final String buildTitle() {
        return "Suporte e Resist\u00eancia";
    }

    @Override
    final String getLabelAt(int decimals) {
        return "Suporte e Resist\u00eancia";
    }

    @Override
    final void setFloatValues(float[] newValues) {
    }

    @Override
    final void setDoubleValues(double[] newValues) {
    }

    @Override
    final void setValueList(ArrayList list) {
        // Clearing first leaves no data for a null or empty list.
        this.floatData = null;
        this.doubleData = null;
        this.offset = 0;
        if (list != null && list.size() != 0) {
            int size = list.size();
            // The rows are sized from the current counts and passed to buildSeries as its target,
            // together with the counts and tolerance.
            this.floatData = new float[this.supportCount + this.resistanceCount][size];
            this.levels = MovingAverages.buildSeries(list, this.supportCount, this.resistanceCount, this.tolerance, this.floatData);
        }
    }

    @Override
    final ArrayList computeValues(int index, int column) {
        ArrayList labels = null;
        // Any displayMode other than 1 returns null rather than an empty list.
        if (this.displayMode == 1) {
            labels = new ArrayList();
            if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
                int series = 0;
                double maxValue = 0.0D;
                if (this.chart != null) {
                    maxValue = this.chart.maxValue;
                }

                for(int i = 0; i < this.supportCount; ++i) {
                    // The bounds check covers counts raised after the last setValueList, when
                    // floatData has fewer rows than these loops walk.
                    if (series < this.floatData.length) {
                        // Support points use color slot 0.
                        labels.add(new PlotPoint(this.floatData[series][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[series][index]), this.source.labelColor, column));
                    }

                    ++series;
                }

                for(int i = 0; i < this.resistanceCount; ++i) {
                    if (series < this.floatData.length) {
                        // Resistance points use color slot 1.
                        labels.add(new PlotPoint(this.floatData[series][index], maxValue, this.getColor(1), this.chart.valueToCoord(this.floatData[series][index]), this.source.labelColor, column));
                    }

                    ++series;
                }

                return labels;
            }
        }

        return labels;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean editing) {
        return new SupportLevelPanel(this, editing);
    }
}
