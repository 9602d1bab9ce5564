/*
 * Defines a chart series that takes a market-breadth series named after symbol plus "ADVDEC" from
 * HistoryCache and aligns it to the chart's price bars by date. It turns each aligned entry into a
 * scaled advance/decline figure and plots the short average minus the long average of that figure,
 * either as a line or as sign-colored bars. getBuffer reports the same series name. Settings use
 * the numbered-field string scheme shared by toString and the string constructor. setValueList
 * must run before the label and drawing methods have data.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class McClellanIndicator extends ChartSeries
{
    int shortPeriod;
    int longPeriod;
    MovingAverageType movingAverageType;
    /**
     * Base name of the breadth series; "ADVDEC" is appended wherever the series is requested.
     */
    String symbol;
    
    McClellanIndicator() {
        this.shortPeriod = 19;
        this.longPeriod = 39;
        this.symbol = "IBOV";
        // init runs after the period defaults are set and also sets the average type to
        // exponential.
        this.init();
    }
    
    /**
     * Key 1 carries the symbol, and keys 8 and 9 carry the periods. Pairs are read from index 2
     * on, and unknown keys are ignored.
     */
    McClellanIndicator(final String s) {
        this.shortPeriod = 19;
        this.longPeriod = 39;
        this.symbol = "IBOV";
        this.init();
        final String[] splitFields;
        if ((splitFields = MovingAverages.splitFields(s)) != null && splitFields.length > 0) {
            for (int i = 2; i < splitFields.length - 1; i += 2) {
                if (splitFields[i].equals("1")) {
                    this.symbol = MovingAverages.getString(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("2")) {
                    this.setColor(0, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("3")) {
                    this.setColor(1, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("4")) {
                    this.setColor(2, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("5")) {
                    this.setColor(3, MovingAverages.getColor(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("6")) {
                    this.lineStyle = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("7")) {
                    this.lineWidth = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("8")) {
                    this.shortPeriod = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("9")) {
                    this.longPeriod = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("10")) {
                    this.movingAverageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(splitFields[i + 1]));
                }
                else if (splitFields[i].equals("11")) {
                    this.selected = MovingAverages.getBoolean(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("12")) {
                    this.pointSize = MovingAverages.getInteger(splitFields[i + 1]);
                }
                else if (splitFields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(splitFields[i + 1]);
                }
            }
        }
    }
    
    private void init() {
        this.factor = 96;
        this.movingAverageType = MovingAverageType.Exponencial;
        // Four color slots: slot 0 for the line, slots 1 and 2 for positive and negative bars, and
        // slot 3.
        this.allocateColors(4);
    }
    
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
        // The symbol is written with a null default, and the periods with defaults 19 and 39,
        // matching the constructors.
        MovingAverages.appendStringField(sb, 1, this.symbol, null);
        MovingAverages.appendColorField(sb, 2, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendColorField(sb, 3, this.getColor(1), this.source.greenBright);
        MovingAverages.appendColorField(sb, 4, this.getColor(2), this.source.redBright);
        MovingAverages.appendColorField(sb, 5, this.getColor(3), this.source.infoColor);
        MovingAverages.appendIntField(sb, 6, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 7, this.lineWidth, 0);
        MovingAverages.appendIntField(sb, 8, this.shortPeriod, 19);
        MovingAverages.appendIntField(sb, 9, this.longPeriod, 39);
        MovingAverages.appendIntField(sb, 10, MovingAverages.fromMovingAverageType(this.movingAverageType), 1);
        MovingAverages.appendBooleanField(sb, 11, this.selected, false);
        MovingAverages.appendIntField(sb, 12, this.pointSize, 0);
        MovingAverages.appendIntField(sb, 30, this.group, 0);
        return sb.toString();
    }
    
    @Override
    final void load(final ThemeColors source, final boolean overwrite) {
        this.source = source;
        this.putColor(0, this.source.noticeColor, overwrite);
        this.putColor(1, this.source.greenBright, overwrite);
        this.putColor(2, this.source.redBright, overwrite);
        this.putColor(3, this.source.infoColor, overwrite);
    }
    
    @Override
    public final ChartSeries newInstance() {
        final McClellanIndicator mcClellanIndicator;
        (mcClellanIndicator = new McClellanIndicator()).shortPeriod = this.shortPeriod;
        mcClellanIndicator.longPeriod = this.longPeriod;
        mcClellanIndicator.movingAverageType = this.movingAverageType;
        mcClellanIndicator.symbol = this.symbol;
        mcClellanIndicator.selected = this.selected;
        mcClellanIndicator.lineStyle = this.lineStyle;
        mcClellanIndicator.lineWidth = this.lineWidth;
        mcClellanIndicator.pointSize = this.pointSize;
        mcClellanIndicator.currentIndex = this.currentIndex;
        mcClellanIndicator.group = this.group;
        this.copyColorsTo(mcClellanIndicator);
        return mcClellanIndicator;
    }
    
    @Override
    final boolean isBar() {
        return true;
    }
    
    @Override
    final ArrayList getBuffer() {
        ArrayList<String> list = null;
        // Returns null rather than an empty list when no symbol is set.
        if (this.symbol != null && this.symbol.length() > 0) {
            list = new ArrayList<String>(1);
            list.add(String.format("%sADVDEC", this.symbol));
        }
        return list;
    }
    
    @Override
    final String buildTitle() {
        String s = null;
        String title = "McClellan Oscilador";
        // A symbol with no catalog entry gives no parameters in the title, only the base text.
        final Asset asset = AssetCatalog.getItem(this.symbol);
        if (this.selected) {
            title = String.valueOf(title) + " Histograma";
        }
        // Kind 4 assets use their sector. Other assets use the text after ": " in their string form.
        // With no matching asset, the title has no parameters.
        if (asset != null) {
            if (asset.kind == 4) {
                s = asset.sector;
            }
            else {
                final String text;
                final int separator;
                if ((separator = (text = asset.toString()).indexOf(": ")) != -1) {
                    // Takes everything after ": ", so an asset string of "ABC: Name" gives
                    // "McClellan Oscilador (Name,19,39)" with the default periods.
                    s = text.substring(separator + 2);
                }
            }
        }
        if (s != null) {
            title = String.format("%s (%s,%d,%d)", title, s, this.shortPeriod, this.longPeriod);
        }
        return title;
    }
    
    @Override
    final String getLabelAt(final int decimals) {
        String s = this.buildTitle();
        // floatData has a single row here, so only its last value is appended.
        if (this.floatData != null && this.floatData[0].length > this.offset) {
            s = String.format("%s - [%,.*f]".replace("*", String.format("%d", decimals)), s, this.floatData[0][this.floatData[0].length - 1]);
        }
        return s;
    }
    
    @Override
    final boolean isWeighted() {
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
        // With the defaults 19 and 39 the offset is 40, the first index computeValues draws.
        this.offset = Math.max(this.shortPeriod, this.longPeriod) + 1;
        if (list == null || list.size() == 0) {
            return;
        }
        this.floatData = new float[1][list.size()];
        final String seriesName;
        // The base-class fields type and index go with the series name, so the breadth bars come
        // from the same source as the chart.
        final ArrayList bars = HistoryCache.getBars(seriesName = String.format("%sADVDEC", this.symbol), this.type, this.index);
        final int shortPeriod = this.shortPeriod;
        final int longPeriod = this.longPeriod;
        final MovingAverageType movingAverageType = this.movingAverageType;
        final float[] values = this.floatData[0];
        final MovingAverageType averageType = movingAverageType;
        final int slowLength = longPeriod;
        final int fastLength = shortPeriod;
        final float[] target = values;
        final ArrayList breadth = bars;
        final ArrayList prices = list;
        // Stops without computing when either list is empty or the sizes disagree; target then
        // stays all zero.
        if (prices == null || breadth == null || prices.size() == 0 || breadth.size() == 0 || target.length != prices.size()) {
            return;
        }
        try {
            int priceIndex = 0;
            int breadthIndex = 0;
            final int size = prices.size();
            final float[] input = new float[size];
            for (int i = 0; i < target.length; ++i) {
                // Float.MIN_VALUE is the smallest positive float, not a negative sentinel. Any
                // exception caught below leaves every entry at this value.
                target[i] = Float.MIN_VALUE;
            }
            // skip price bars that lie before the first breadth bar
            for (; priceIndex + 1 < prices.size() && 0 < breadth.size() && ((TradeRecord) prices.get(priceIndex + 1)).date.getTimeInMillis() <= ((TradeRecord) breadth.get(0)).date.getTimeInMillis(); ++priceIndex) {}
            // move to the last breadth bar not later than the current price bar
            for (; breadthIndex + 1 < breadth.size() && priceIndex < prices.size() && ((TradeRecord) breadth.get(breadthIndex + 1)).date.getTimeInMillis() <= ((TradeRecord) prices.get(priceIndex)).date.getTimeInMillis(); ++breadthIndex) {}
            // Example: price bars on days 1, 2 and 3 with breadth starting on day 2. The first
            // skip loop stops at price index 1, and the day 1 entry keeps an input of 0.
            while (priceIndex < prices.size()) {
                // The breadth record's maxDrawdown field is taken as advances and its count field
                // as declines.
                final float advances = ((TradeRecord) breadth.get(breadthIndex)).maxDrawdown;
                final float declines = ((TradeRecord) breadth.get(breadthIndex)).count;
                float total;
                // A zero total is replaced by 1, so a day with no counts gives 0 instead of
                // dividing by zero.
                if ((total = advances + declines) == 0.0f) {
                    total = 1.0f;
                }
                // Advances 600 and declines 400 give 1000 × 200 / 1000 = 200. Non-negative counts
                // keep the result between -1000 and 1000.
                input[priceIndex] = 1000.0f * (advances - declines) / total;
                ++priceIndex;
                // After each price bar the breadth index moves forward again. When breadth has
                // gaps, the last earlier breadth bar is reused.
                for (; breadthIndex + 1 < breadth.size() && priceIndex < prices.size() && ((TradeRecord) breadth.get(breadthIndex + 1)).date.getTimeInMillis() <= ((TradeRecord) prices.get(priceIndex)).date.getTimeInMillis(); ++breadthIndex) {}
            }
            final float[] shortAverage = new float[size];
            final float[] longAverage = new float[size];
            // Volume-adjusted averaging needs volumes, which come from the price bars rather than
            // from the breadth series.
            if (averageType != MovingAverageType.VolumeAdjusted) {
                MovingAverages.smoothSeries(input, size - 1, fastLength, averageType, shortAverage);
                MovingAverages.smoothSeries(input, size - 1, slowLength, averageType, longAverage);
            }
            else {
                final float[] volumes = MovingAverages.extractVolumes(prices, ChartCategory.Financeiro);
                MovingAverages.volumeWeightedAverage(input, volumes, size - 1, fastLength, shortAverage);
                MovingAverages.volumeWeightedAverage(input, volumes, size - 1, slowLength, longAverage);
            }
            // The difference is stored for every bar, including leading bars whose input stayed 0.
            // computeValues hides them only up to offset.
            for (int i = 0; i < size; ++i) {
                target[i] = shortAverage[i] - longAverage[i];
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    final ArrayList computeValues(final int index, final int position) {
        final ArrayList<PlotPoint> list = new ArrayList<PlotPoint>();
        if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }
            if (this.selected) {
                Color color;
                // Histogram bars use slot 1 when zero or positive and slot 2 when negative; line
                // mode uses slot 0.
                if (this.floatData[0][index] >= 0.0) {
                    color = this.getColor(1);
                }
                else {
                    color = this.getColor(2);
                }
                list.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            }
            else {
                list.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            }
        }
        return list;
    }
    
    @Override
    final IndicatorOptionsPanel createLegend(final boolean editable) {
        // Editing uses IndexConfigPanel.
        return new IndexConfigPanel(this, editable);
    }
}
