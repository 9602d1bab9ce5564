/*
 * Builds a three-line band indicator around a moving average of a chosen price, with the band
 * distance set by an averaged true range. setValueList fills three float rows: row 1 is the
 * average, and rows 0 and 2 lie that distance below and above it. computeValues, getLabelAt and
 * mapIndex read or reorder those rows for drawing and captions. Settings round-trip as numbered
 * fields between toString and the string constructor. load binds four theme colours, and toString
 * uses a default ThemeColors if load has not run.
 */
package unnamed;

import java.util.ArrayList;

final class KeltnerChannels extends ChartSeries {
    /**
     * Multiplies the averaged true range to give the band distance; a non-integer value switches
     * the title and caption to two decimals.
     */
    float bandWidth = 2.5F;
    /**
     * Sets the period of the true-range average (field 14); this is separate from count, which
     * sets the middle average's period.
     */
    int maLength = 20;
    /**
     * Controls whether the middle line (row 1) appears in computeValues and in the caption; rows 0
     * and 2 appear either way.
     */
    boolean showLowerBand = true;
    /**
     * Averaging method applied to the true range in setValueList, saved as field 15.
     */
    MovingAverageType midMaType = MovingAverageType.Exponencial;
    /**
     * Averaging method applied to the middle line in setValueList, saved as field 4.
     */
    MovingAverageType bandMaType = MovingAverageType.Exponencial;
    PriceSource priceSource;
    private String indicatorName = "Canais de Keltner";
    private String[] lineNames = {
            "Linha superior",
            "Linha central",
            "Linha inferior"
    };
    /**
     * mapIndex uses this table to swap chart indices 0 and 2 while leaving 1 in place.
     */
    private int[] lineOffsets = new int[]{
            2,
            1,
            0
    };

    KeltnerChannels() {
        this.priceSource = PriceSource.Fechamento;
        configure(20, 2.5F);
    }

    /**
     * newInstance uses this so the copy starts from the current count and band width rather than
     * the defaults.
     */
    private KeltnerChannels(int count, float bandFactor) {
        this.priceSource = PriceSource.Fechamento;
        configure(count, bandFactor);
    }

    KeltnerChannels(String text) {
        this.priceSource = PriceSource.Fechamento;
        configure(20, 2.5F);
        // Reads key/value pairs from element 2 onward. The codes match those written by toString,
        // and unknown codes are ignored.
        String[] fields = MovingAverages.splitFields(text);
        if (fields == null || fields.length <= 0) {
            return;
        }
        for (int i = 2; i < fields.length - 1; i += 2) {
            if (fields[i].equals("1")) {
                count = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("2")) {
                bandWidth = MovingAverages.getFloat(fields[i + 1]);
            } else if (fields[i].equals("3")) {
                showLowerBand = MovingAverages.getBoolean(fields[i + 1]);
            } else if (fields[i].equals("4")) {
                bandMaType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
            } else if (fields[i].equals("5")) {
                priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[i + 1]));
            } else if (fields[i].equals("6")) {
                setColor(0, MovingAverages.getColor(fields[i + 1]));
            } else if (fields[i].equals("7")) {
                setColor(1, MovingAverages.getColor(fields[i + 1]));
            } else if (fields[i].equals("8")) {
                setColor(2, MovingAverages.getColor(fields[i + 1]));
            } else if (fields[i].equals("9")) {
                setColor(3, MovingAverages.getColor(fields[i + 1]));
            } else if (fields[i].equals("10")) {
                lineStyle = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("11")) {
                lineWidth = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("12")) {
                sourceIndex = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("13")) {
                locked = MovingAverages.getBoolean(fields[i + 1]);
            } else if (fields[i].equals("14")) {
                maLength = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("15")) {
                midMaType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
            } else if (fields[i].equals("30")) {
                group = MovingAverages.getInteger(fields[i + 1]);
            }
        }
    }

    /**
     * factor 44 is written as field 0 by toString(). Four colours map to theme slots
     * subtleColor..thumbColor.
     */
    private void configure(int count, float bandFactor) {
        bandWidth = bandFactor;
        this.count = count;
        factor = 44;
        allocateColors(4);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Provides the theme defaults that the colour fields are compared against when no theme
        // has been loaded.
        if (source == null) {
            source = new ThemeColors();
        }

        // The defaults passed here match the constructor's starting values: count 20, width 2.5,
        // type code 1, price code 0 and sourceIndex -1.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(buffer, 1, count, 20);
        MovingAverages.appendPercentField(buffer, 2, bandWidth, 2.5F);
        MovingAverages.appendBooleanField(buffer, 3, showLowerBand, true);
        MovingAverages.appendIntField(buffer, 4, MovingAverages.fromMovingAverageType(bandMaType), 1);
        MovingAverages.appendIntField(buffer, 5, MovingAverages.fromPriceSource(priceSource), 0);

        MovingAverages.appendColorField(buffer, 6, getColor(0), source.subtleColor);
        MovingAverages.appendColorField(buffer, 7, getColor(1), source.dividerColor);
        MovingAverages.appendColorField(buffer, 8, getColor(2), source.trackColor);
        MovingAverages.appendColorField(buffer, 9, getColor(3), source.thumbColor);

        MovingAverages.appendIntField(buffer, 10, lineStyle, 0);
        MovingAverages.appendIntField(buffer, 11, lineWidth, 0);
        MovingAverages.appendIntField(buffer, 12, sourceIndex, -1);
        MovingAverages.appendBooleanField(buffer, 13, locked, false);
        MovingAverages.appendIntField(buffer, 14, maLength, 20);
        MovingAverages.appendIntField(buffer, 15, MovingAverages.fromMovingAverageType(midMaType), 1);
        MovingAverages.appendIntField(buffer, 30, group, 0);
        return buffer.toString();
    }

    @Override
    void load(ThemeColors themeColors, boolean colorsPersisted) {
        source = themeColors;
        putColor(0, source.subtleColor, colorsPersisted);
        putColor(1, source.dividerColor, colorsPersisted);
        putColor(2, source.trackColor, colorsPersisted);
        putColor(3, source.thumbColor, colorsPersisted);
    }

    @Override
    boolean isLegendVisible() {
        return false;
    }

    @Override
    boolean isCandle() {
        return true;
    }

    @Override
    public ChartSeries newInstance() {
        // The copy carries settings and colours but no rows, so it needs its own setValueList call
        // before drawing.
        KeltnerChannels o = new KeltnerChannels(count, bandWidth);
        o.midMaType = midMaType;
        o.bandMaType = bandMaType;
        o.priceSource = priceSource;
        o.showLowerBand = showLowerBand;
        o.maLength = maLength;
        o.lineStyle = lineStyle;
        o.lineWidth = lineWidth;
        o.sourceIndex = sourceIndex;
        o.locked = locked;
        o.currentIndex = currentIndex;
        o.group = group;
        copyColorsTo(o);
        return o;
    }

    @Override
    int mapIndex(int chartIdx) {
        // Maps chart index 0 to 2 and 2 to 0, keeps 1, and returns any other index, including
        // negative ones, unchanged.
        if ((chartIdx >= 0) && (chartIdx < lineOffsets.length)) {
            return lineOffsets[chartIdx];
        }
        return chartIdx;
    }

    @Override
    String[] getLabels() {
        return lineNames;
    }

    @Override
    String getDisplayName() {
        String label = buildTitle();
        // Only sourceIndex values 0, 1 and 2 add a suffix; the default of -1 leaves the plain
        // title.
        if (sourceIndex == 0) {
            label = label + " [Sup]";
        } else if (sourceIndex == 1) {
            label = label + " [Cen]";
        } else if (sourceIndex == 2) {
            label = label + " [Inf]";
        }
        return label;
    }

    @Override
    String buildTitle() {
        String titleFormat = "%s (%d,%,.0f)";
        // With count 20 and width 2, the title reads "Canais de Keltner (20,2)". Width 2.5
        // replaces ",%,.0f)" with " %,.2f)", giving "(20 2.50)".
        if (bandWidth != (int) bandWidth) {
            titleFormat = titleFormat.replace(",%,.0f)", " %,.2f)");
        }
        return String.format(titleFormat, indicatorName, Integer.valueOf(count), Float.valueOf(bandWidth));
    }

    @Override
    String getLabelAt(int index) {
        String label = "";
        // Double.MIN_VALUE, the smallest positive double, marks that no data was read; the caption
        // stays empty until the rows are longer than offset.
        double upper = Double.MIN_VALUE;
        double middle = 0.0D;
        double lower = 0.0D;
        if ((floatData != null) && (floatData.length > 0) && (floatData[0].length > offset)) {
            upper = floatData[0][(floatData[0].length - 1)];
            middle = floatData[1][(floatData[1].length - 1)];
            lower = floatData[2][(floatData[2].length - 1)];
        }
        if (upper != Double.MIN_VALUE) {
            // Values come from the last bar of each row, and index becomes the number of decimals.
            // Without the middle line, only rows 0 and 2 are shown.
            String valueFormat = "%s (%d,%,.0f) - [%,.*f  %,.*f  %,.*f]";
            if (!showLowerBand) {
                valueFormat = "%s (%d,%,.0f) - [%,.*f  %,.*f]";
            }
            if (bandWidth != (int) bandWidth) {
                valueFormat = valueFormat.replace(",%,.0f)", " %,.2f)");
            }
            valueFormat = valueFormat.replace("*", String.format("%d", Integer.valueOf(index)));

            if (showLowerBand) {
                label = String.format(valueFormat, indicatorName, Integer.valueOf(count), Float.valueOf(bandWidth), Double.valueOf(upper), Double.valueOf(middle), Double.valueOf(lower));
            } else {
                label = String.format(valueFormat, indicatorName, Integer.valueOf(count), Float.valueOf(bandWidth), Double.valueOf(upper), Double.valueOf(lower));
            }
        }
        return label;
    }

    @Override
    void setFloatValues(float[] values) {
    }

    @Override
    void setDoubleValues(double[] values) {
    }

    @Override
    void setValueList(ArrayList valueList) {
        this.floatData = null;
        this.doubleData = null;
        this.offset = (this.count + 1);
        if ((valueList == null) || (valueList.size() == 0)) {
            return;
        }
        // Allocates three rows sized to the list; bars before count are never written and stay 0.
        this.floatData = new float[3][valueList.size()];

        int limit = valueList.size() - 1;
        int shiftPrd = this.count;
        float shiftFactor = this.bandWidth;
        MovingAverageType bandMaType = this.bandMaType;
        PriceSource priceSource = this.priceSource;
        int maLength = this.maLength;
        MovingAverageType midMaType = this.midMaType;
        float[][] data = this.floatData;
        if ((valueList != null) && (limit < valueList.size())) {
            if ((data == null) || (data[0].length < limit)) {
                return;
            }
            float[] tempPrices = new float[limit + 1];
            float[] rangeData = new float[limit + 1];
            if (bandMaType != MovingAverageType.VolumeAdjusted) {
                // Row 1 is the chosen price averaged over count bars with bandMaType.
                // VolumeAdjusted instead weights the prices by the Financeiro volumes.
                MovingAverages.smoothSeries(MovingAverages.extractPrices(valueList, priceSource), limit, shiftPrd, bandMaType, data[1]);
            } else {
                MovingAverages.volumeWeightedAverage(MovingAverages.extractPrices(valueList, priceSource), MovingAverages.extractVolumes(valueList, ChartCategory.Financeiro), limit, shiftPrd, data[1]);
            }
            for (int i = 0; i <= limit; i++) {
                TradeRecord record = (TradeRecord) valueList.get(i);
                // Computes each bar's true range from its open, close and previousFinal; this is
                // then averaged over maLength with midMaType.
                tempPrices[i] = MovingAverages.trueRange(record.open, record.close, record.previousFinal);
            }
            if (midMaType != MovingAverageType.VolumeAdjusted) {
                MovingAverages.smoothSeries(tempPrices, limit, maLength, midMaType, rangeData);
            } else {
                MovingAverages.volumeWeightedAverage(tempPrices, MovingAverages.extractVolumes(valueList, ChartCategory.Financeiro), limit, maLength, rangeData);
            }
            // Starting at bar count: with a middle value of 50, an averaged range of 2 and a width
            // of 2.5, shift is 5, so row 0 gets 45 and row 2 gets 55.
            for (int i = shiftPrd; i <= limit; i++) {
                float shift = shiftFactor * rangeData[i];
                data[0][i] = (data[1][i] - shift);
                data[2][i] = (data[1][i] + shift);
            }
        }
    }

    @Override
    ArrayList computeValues(int idx, int x) {
        ArrayList list = new ArrayList(3);
        if ((this.chart != null) && (idx >= this.offset)) {
            double mx = 0.0D;
            if (this.chart != null) {
                mx = this.chart.maxValue;
            }
            // Double.MIN_VALUE again marks that there is no value. The double rows are used only
            // when the float rows are absent or too short.
            double upper = Double.MIN_VALUE;
            double middle = Double.MIN_VALUE;
            double lower = Double.MIN_VALUE;

            if ((this.floatData != null) && (this.floatData.length >= 3) && (idx >= this.offset) && (idx < this.floatData[0].length)) {
                upper = this.floatData[0][idx];
                middle = this.floatData[1][idx];
                lower = this.floatData[2][idx];
            } else if ((this.doubleData != null) && (this.doubleData.length >= 3) && (idx >= this.offset) && (idx < this.doubleData[0].length)) {
                upper = this.doubleData[0][idx];
                middle = this.doubleData[1][idx];
                lower = this.doubleData[2][idx];
            }
            if (upper != Double.MIN_VALUE) {
                // Row 0 is drawn with colour 3, row 1 with colour 2 and row 2 with colour 1;
                // colour slot 0 is not used in this method.
                list.add(new PlotPoint(upper, mx, getColor(3), this.chart.valueToCoord(upper), this.source.labelColor, x));
                if (showLowerBand) {
                    list.add(new PlotPoint(middle, mx, getColor(2), this.chart.valueToCoord(middle), this.source.labelColor, x));
                }
                list.add(new PlotPoint(lower, mx, getColor(1), this.chart.valueToCoord(lower), this.source.labelColor, x));
            }
        }
        return list;
    }

    @Override
    IndicatorOptionsPanel createLegend(boolean hasData) {
        return new MovingAverageAtrPanel(this, hasData);
    }
}
