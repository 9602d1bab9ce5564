/*
 * Plots the spread between this chart's quotes and another symbol's bars fetched from
 * HistoryCache, either as a price difference or as a percentage. setValueList aligns the two lists
 * by bar date and writes one value per own bar. Bars it cannot pair keep Float.MIN_VALUE, and
 * computeValues and getLabelAt skip them. The String constructor and toString share the same
 * numbered keys. load must supply the theme before points are built, since their label color comes
 * from it.
 */
package unnamed;

import java.util.ArrayList;

final class SpreadIndicator extends ChartSeries {

    PriceSource priceSource = PriceSource.Fechamento;
    /**
     * False gives own price minus other price; true gives the gap as a percentage of this series'
     * price.
     */
    boolean percent = false;
    /**
     * Symbol of the second series; when it is empty the title stays plain and getBuffer returns
     * null.
     */
    String symbol = "";

    SpreadIndicator() {
        this.init();
    }

    /**
     * Reads key/value pairs from index 2 onward, with the key at each even position and its value
     * after it. The keys match the numbers toString writes, and unknown keys are skipped.
     */
    SpreadIndicator(String s) {
        this.init();
        String[] arr = MovingAverages.splitFields(s);
        if (arr == null || arr.length <= 0) return;
        for (int i = 2; i < arr.length - 1; i += 2)
            if (arr[i].equals("1"))
                this.priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(arr[(i + 1)]));
            else if (arr[i].equals("2"))
                this.percent = MovingAverages.getBoolean(arr[(i + 1)]);
            else if (arr[i].equals("3"))
                this.symbol = MovingAverages.getString(arr[(i + 1)]);
            else if (arr[i].equals("4"))
                this.setColor(0, MovingAverages.getColor(arr[(i + 1)]));
            else if (arr[i].equals("5"))
                this.lineStyle = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("6"))
                this.lineWidth = MovingAverages.getInteger(arr[(i + 1)]);
            else if (arr[i].equals("7"))
                this.locked = MovingAverages.getBoolean(arr[(i + 1)]);
            else if (arr[i].equals("30"))
                this.group = MovingAverages.getInteger(arr[(i + 1)]);
    }

    private void init() {
        this.factor = 73;
        this.allocateColors(1);
    }

    /**
     * Each field is passed with its default alongside the value. The theme is created if missing
     * because the color default is taken from it.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.source == null)
            this.source = new ThemeColors();
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, MovingAverages.fromPriceSource(this.priceSource), 0);
        MovingAverages.appendBooleanField(sb, 2, this.percent, false);
        MovingAverages.appendStringField(sb, 3, this.symbol, "");
        MovingAverages.appendColorField(sb, 4, this.getColor(0), this.source.dangerColor);
        MovingAverages.appendIntField(sb, 5, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 6, this.lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 7, this.locked, false);
        MovingAverages.appendIntField(sb, 30, this.group, 0);
        return sb.toString();
    }

    final void load(ThemeColors theme, boolean b) {
        this.source = theme;
        this.putColor(0, this.source.dangerColor, b);
    }

    public final ChartSeries newInstance() {
        SpreadIndicator copy = new SpreadIndicator();
        copy.priceSource = this.priceSource;
        copy.symbol = this.symbol;
        copy.percent = this.percent;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    /**
     * Returns a one-element list holding the other symbol, or null when no symbol is set.
     */
    final ArrayList getBuffer() {
        Object object = null;
        if (this.symbol != null && this.symbol.length() > 0) {
            object = new ArrayList(1);
            ((ArrayList) object).add(this.symbol);
        }

        return (ArrayList) object;
    }

    final String buildTitle() {
        String title = "Spread";
        if (this.symbol != null && this.symbol.length() > 0) {
            title = String.format("%s (%s)", title, this.symbol);
        }

        return title;
    }

    /**
     * The last value is shown only when it is not the missing-value marker.
     */
    final String getLabelAt(int decimals) {
        String label = this.buildTitle();
        if (this.floatData != null && this.floatData[0].length > this.offset) {
            float last = this.floatData[0][this.floatData[0].length - 1];
            if (last != Float.MIN_VALUE) {
                label = String.format("%s - [%,.*f]".replace("*", String.format("%d", decimals)), label, last);
            }
        }

        return label;
    }

    final boolean isNumeric() {
        return true;
    }

    final void setFloatValues(float[] values) {
    }

    final void setDoubleValues(double[] values) {
    }

    final void setValueList(ArrayList quotes) {
        this.floatData = null;
        this.doubleData = null;
        // There is no warm-up; computeValues skips the bars that still hold the marker.
        this.offset = 0;
        if (quotes != null && quotes.size() != 0) {
            this.floatData = new float[1][quotes.size()];
            // Fetches the other symbol's bars for the same type and index fields as this series.
            ArrayList otherQuotes = HistoryCache.getBars(this.symbol, this.type, this.index);
            PriceSource priceSource = this.priceSource;
            boolean percent = this.percent;
            float[] spread = this.floatData[0];
            // The pairing below runs only when both lists hold bars and the row matches this
            // series' length.
            if (quotes != null && otherQuotes != null && quotes.size() != 0 && otherQuotes.size() != 0 && spread.length == quotes.size()) {
                try {
                    // Float.MIN_VALUE marks bars without a value
                    for (int i = 0; i < spread.length; i++) {
                        spread[i] = Float.MIN_VALUE;
                    }
                    // Example: with own bars dated 1,2,3,4 and other bars dated 3,4, the first
                    // loop stops at i = 2 (date 3) and j stays 0. Bars 0 and 1 keep the marker,
                    // bar 2 pairs with date 3 and bar 3 with date 4.
                    int i = 0;
                    int j = 0;
                    // skip own bars up to the first bar of the other series
                    while (i + 1 < quotes.size() && 0 < otherQuotes.size()
                            && ((TradeRecord) quotes.get(i + 1)).date.getTimeInMillis() <= ((TradeRecord) otherQuotes.get(0)).date.getTimeInMillis()) {
                        i++;
                    }
                    // Moves j to the last other bar dated no later than own bar i. Each own bar is
                    // paired with the latest other bar not after it, so an own bar without a
                    // same-dated partner reuses the previous other bar.
                    while (j + 1 < otherQuotes.size() && i < quotes.size()
                            && ((TradeRecord) otherQuotes.get(j + 1)).date.getTimeInMillis() <= ((TradeRecord) quotes.get(i)).date.getTimeInMillis()) {
                        j++;
                    }
                    while (i < quotes.size()) {
                        TradeRecord quote = (TradeRecord) quotes.get(i);
                        TradeRecord other = (TradeRecord) otherQuotes.get(j);
                        float price = MovingAverages.getPrice(quote, priceSource);
                        float otherPrice = MovingAverages.getPrice(other, priceSource);
                        // Example: price 100 and other price 98 give (1 - 0.98) * 100 = 2, and
                        // absolute mode also gives 2. A zero own price keeps the marker instead of
                        // dividing by zero.
                        if (percent) {
                            if (price != 0.0F) {
                                spread[i] = (1.0F - otherPrice / price) * 100.0F;
                            }
                        } else {
                            spread[i] = price - otherPrice;
                        }
                        i++;
                        // advance the other series to the latest bar not after the current one
                        while (j + 1 < otherQuotes.size() && i < quotes.size()
                                && ((TradeRecord) otherQuotes.get(j + 1)).date.getTimeInMillis() <= ((TradeRecord) quotes.get(i)).date.getTimeInMillis()) {
                            j++;
                        }
                    }
                } catch (Exception e) {
                    // values not reached stay marked as missing
                }
            }
        }
    }

    final ArrayList computeValues(int index, int column) {
        ArrayList list = new ArrayList();
        // Bars still holding the marker produce no point.
        if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length
                && this.floatData[0][index] != Float.MIN_VALUE) {
            double maxValue = 0.0D;
            if (this.chart != null) {
                Chart chart = this.chart;
                maxValue = chart.maxValue;
            }

            list.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, column));
        }

        return list;
    }

    final IndicatorOptionsPanel createLegend(boolean b) {
        return new PriceSourceOptionsPanel(this, b);
    }
}
