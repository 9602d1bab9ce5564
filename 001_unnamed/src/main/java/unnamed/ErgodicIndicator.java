/*
 * Computes an ergodic-style indicator line and its smoothed signal line from a quote list, then
 * turns them into chart points, labels and sign flags. setValueList fills floatData with the raw
 * line in row 0 and its average in row 1. In oscillator mode (oscillatorMode 1) both rows are
 * overwritten by their difference, so every later reader can take row 0 alone. computeValues,
 * getLabelAt and getFlags read only what setValueList left, so it must run before them. The String
 * constructor and toString share the same numbered keys, and load binds the theme whose colors
 * fill the five color slots.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ErgodicIndicator extends ChartSeries implements ValueProvider {

    /**
     * 0 draws the line plus its average; 1 draws only line minus average, as an oscillator.
     */
    int oscillatorMode = 0;
    int firstPeriod = 5;
    int secondPeriod = 20;
    int thirdPeriod = 5;
    MovingAverageType smoothing = MovingAverageType.Exponencial;


    /**
     * Main line color, chosen by mode; load copies it into color slot 0.
     */
    private Color color = null;
    private String[] oscillatorLabels = new String[]{"Valor"};
    private String[] defaultLabels = new String[]{"Valor", "Média"};

    ErgodicIndicator() {
        this.init();
    }

    /**
     * Builds an instance in oscillator mode with the danger color as its main color; the argument
     * is not read.
     */
    ErgodicIndicator(int i) {
        this.init();
        this.oscillatorMode = 1;
        
        if (this.oscillatorMode == 0) {
            this.color = ThemePalette.blueDim;
        } else if (this.oscillatorMode == 1) {
            this.color = ThemePalette.dangerColor;
        }
    }

    /**
     * Rebuilds settings from a serialized string. From index 2 onward, each even position holds a
     * key and the next position its value; the keys match those toString writes. An unknown key is
     * skipped, and the loop bound drops a trailing key that has no value.
     */
    ErgodicIndicator(String s) {
        this.init();
        String[] arr = MovingAverages.splitFields(s);
        if (arr == null || arr.length <= 0) return;
        for (int i = 2; i < arr.length - 1; i += 2)
            if (arr[i].equals("1"))
                this.firstPeriod = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("2"))
                this.secondPeriod = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("3"))
                this.thirdPeriod = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("4"))
                this.setColor(0, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("5"))
                this.setColor(1, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("6"))
                this.setColor(2, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("7"))
                this.setColor(3, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("8"))
                this.setColor(4, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("9"))
                this.oscillatorMode = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("10"))
                this.selected = MovingAverages.getBoolean(arr[(i + 1)]);
            else if (arr[i].equals("11"))
                this.lineStyle = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("12"))
                this.lineWidth = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("13"))
                this.pointSize = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("14"))
                this.smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(arr[(i + 1)]));
            else if (arr[i].equals("15"))
                this.sourceIndex = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("16"))
                this.locked = MovingAverages.getBoolean(arr[(i + 1)]);
            else if (arr[i].equals("30"))
                this.group = MovingAverages.getInteger(arr[(i + 1)]);
    }

    /**
     * Allocates five color slots: 0 main line, 1 average, 2 and 3 the histogram bars at or above
     * zero and below zero, and 4, which load fills from greenFour.
     */
    private void init() {
        this.factor = 80;
        this.color = ThemePalette.blueDim;
        this.allocateColors(5);
    }

    /**
     * Writes each setting as a numbered field together with the value the constructor or theme
     * would give by default. A theme is created first if none was loaded, because the color
     * defaults are read from it.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.source == null)
            this.source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, this.firstPeriod, 5);
        MovingAverages.appendIntField(sb, 2, this.secondPeriod, 20);
        MovingAverages.appendIntField(sb, 3, this.thirdPeriod, 5);
        MovingAverages.appendColorField(sb, 4, this.getColor(0), null);
        MovingAverages.appendColorField(sb, 5, this.getColor(1), this.source.noticeColor);
        MovingAverages.appendColorField(sb, 6, this.getColor(2), this.source.tealThree);
        MovingAverages.appendColorField(sb, 7, this.getColor(3), this.source.redFive);
        MovingAverages.appendColorField(sb, 8, this.getColor(4), this.source.greenFour);
        MovingAverages.appendIntField(sb, 9, this.oscillatorMode, 0);
        MovingAverages.appendBooleanField(sb, 10, this.selected, false);
        MovingAverages.appendIntField(sb, 11, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 12, this.lineWidth, 0);
        MovingAverages.appendIntField(sb, 13, this.pointSize, 0);
        MovingAverages.appendIntField(sb, 14, MovingAverages.fromMovingAverageType(this.smoothing), 1);
        MovingAverages.appendIntField(sb, 15, this.sourceIndex, -1);
        MovingAverages.appendBooleanField(sb, 16, this.locked, false);
        MovingAverages.appendIntField(sb, 30, this.group, 0);
        return sb.toString();
    }

    /**
     * When b is true the main color is reset from the theme according to the mode, before all five
     * slots go to putColor with the same flag.
     */
    final void load(ThemeColors theme, boolean b) {
        this.source = theme;
        if (b) {
            if (this.oscillatorMode == 0) {
                this.color = this.source.blueDim;
            } else if (this.oscillatorMode == 1) {
                this.color = this.source.dangerColor;
            }

        }

        this.putColor(0, this.color, b);
        this.putColor(1, this.source.noticeColor, b);
        this.putColor(2, this.source.tealThree, b);
        this.putColor(3, this.source.redFive, b);
        this.putColor(4, this.source.greenFour, b);
    }

    public final int getValue() {
        return this.oscillatorMode;
    }

    /**
     * Copies settings and colors into a fresh instance; computed data is not copied, so the copy
     * needs its own setValueList call.
     */
    public final ChartSeries newInstance() {
        ErgodicIndicator copy = new ErgodicIndicator();
        copy.oscillatorMode = this.oscillatorMode;
        copy.firstPeriod = this.firstPeriod;
        copy.secondPeriod = this.secondPeriod;
        copy.thirdPeriod = this.thirdPeriod;
        copy.smoothing = this.smoothing;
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

    /**
     * Oscillator mode plots a single row, so it gets one label; otherwise there are labels for the
     * value and the average.
     */
    final String[] getLabels() {
        return this.oscillatorMode == 1 ? this.oscillatorLabels : this.defaultLabels;
    }

    /**
     * Appends the average tag when sourceIndex is 1.
     */
    final String getDisplayName() {
        String name = this.buildTitle();
        if (this.sourceIndex == 1) {
            name += " [Média]";
        }

        return name;
    }

    /**
     * With the default periods and histogram off this yields "SMI Ergodic (5,20,5)"; oscillator
     * mode and histogram each add a word before the periods.
     */
    final String buildTitle() {
        String title = "SMI Ergodic";
        if (this.oscillatorMode == 1) {
            title = title + " Oscilador";
        }

        if (this.selected) {
            title = title + " Histograma";
        }

        return String.format("%s (%d,%d,%d)", title, this.firstPeriod, this.secondPeriod, this.thirdPeriod);
    }

    /**
     * The '*' in the format is replaced by the decimal count, so 2 gives "%,.2f". The last values
     * are shown only once row 0 is longer than the warm-up offset.
     */
    final String getLabelAt(int decimals) {
        String label = this.buildTitle();
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            float last = this.floatData[0][this.floatData[0].length - 1];
            if (this.oscillatorMode == 1) {
                label = String.format("%s - [%,.*f]".replace("*", String.format("%d", decimals)), label, last);
            } else {
                float lastAverage = this.floatData[1][this.floatData[1].length - 1];
                label = String.format("%s - [%,.*f  %,.*f]".replace("*", String.format("%d", decimals)), label, last, lastAverage);
            }
        }

        return label;
    }

    final boolean isWeighted() {
        return true;
    }

    /**
     * Each flag is true when the plotted difference is not negative. In mode 0 a value of 12
     * against an average of 10 gives 2, so the flag is true; in mode 1 row 0 already holds that
     * difference. Without data the previous flags array is returned unchanged.
     */
    final boolean[] getFlags() {
        if (this.floatData != null) {
            this.flags = new boolean[this.floatData[0].length];

            for (int i = 0; i < this.flags.length; ++i) {
                float value;
                if (this.oscillatorMode == 1) {
                    value = this.floatData[0][i];
                } else {
                    value = this.floatData[0][i] - this.floatData[1][i];
                }

                this.flags[i] = value >= 0.0F;
            }
        }

        return this.flags;
    }

    final void setFloatValues(float[] values) {
    }

    final void setDoubleValues(double[] values) {
    }

    final void setValueList(ArrayList quotes) {
        this.floatData = null;
        this.doubleData = null;
        // Warm-up length: with the defaults, 5 + 20 + 1 = 26, so computeValues draws nothing
        // before index 26.
        this.offset = this.firstPeriod + this.secondPeriod + 1;
        if (quotes != null && quotes.size() != 0) {
            int size = quotes.size();
            this.floatData = new float[2][size];
            // Row 0 receives the raw indicator over the whole list, ending at index size - 1.
            SeriesPoint.computeRatio(quotes, size - 1, this.firstPeriod, this.secondPeriod, this.floatData[0]);
            // The signal line averages row 0 over thirdPeriod with the chosen method. The
            // volume-adjusted method also needs the quotes' volumes, so it takes a separate path.
            if (this.smoothing != MovingAverageType.VolumeAdjusted) {
                MovingAverages.smoothSeries(this.floatData[0], size - 1, this.thirdPeriod, this.smoothing, this.floatData[1]);
            } else {
                float[] volumes = MovingAverages.extractVolumes(quotes, ChartCategory.Financeiro);
                MovingAverages.volumeWeightedAverage(this.floatData[0], volumes, size - 1, this.thirdPeriod, this.floatData[1]);
            }

            // Both rows get the same difference, so computeValues, getFlags and getLabelAt can
            // read row 0 without checking the mode.
            if (this.oscillatorMode == 1) {
                for (int i = 0; i < size; ++i) {
                    float diff = this.floatData[0][i] - this.floatData[1][i];
                    this.floatData[0][i] = diff;
                    this.floatData[1][i] = diff;
                }
            }

        }
    }

    /**
     * Returns an empty list without a chart, or for an index before the warm-up offset or past the
     * last computed bar.
     */
    final ArrayList computeValues(int index, int column) {
        ArrayList list = new ArrayList();
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0D;
            if (this.chart != null) {
                Chart chart = this.chart;
                maxValue = chart.maxValue;
            }

            Color color;
            // In histogram mode the bar takes slot 2 when the value is zero or above and slot 3
            // when it is below zero.
            if (this.selected) {
                if (this.floatData[0][index] >= 0.0D) {
                    color = this.getColor(2);
                } else {
                    color = this.getColor(3);
                }

                list.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, column));
            } else {
                list.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, column));
            }

            // The average point is added only in mode 0, since in mode 1 row 1 just duplicates row
            // 0.
            if (this.oscillatorMode == 0) {
                list.add(new PlotPoint(this.floatData[1][index], maxValue, this.getColor(1), this.chart.valueToCoord(this.floatData[1][index]), this.source.labelColor, column));
            }
        }

        return list;
    }

    final IndicatorOptionsPanel createLegend(boolean b) {
        return new MovingAverageOptionsPanel(this, b);
    }
}
