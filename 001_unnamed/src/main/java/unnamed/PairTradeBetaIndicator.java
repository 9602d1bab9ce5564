/*
 * Plots a per-bar series computed against a second symbol over count bars, with the calculation
 * done by SeriesRegression.computeSlopes. Settings go through numbered key/value text like the
 * other series. getBuffer hands the pair symbol to the caller. setValueList refills one float row,
 * which computeValues turns into one PlotPoint per bar from offset on.
 */
package unnamed;

import java.util.ArrayList;

final class PairTradeBetaIndicator extends ChartSeries {

    PriceSource priceSource = PriceSource.Fechamento;
    /**
     * An empty symbol means no pair is set. The title then has no parenthesis, and getBuffer
     * returns null.
     */
    String pairSymbol = "";

    PairTradeBetaIndicator() {
        super();
        init(100);
    }

    /**
     * Keys 1 to 6 and 30 match toString. Key 5 passes through toPriceSource, which fromPriceSource
     * reverses on output. Key 6 is read as a string.
     */
    PairTradeBetaIndicator(String text) {
        super();
        init(100);
        String[] values;
        if ((values = MovingAverages.splitFields(text)) != null &&
                values.length > 0) {
            int i = 2;
            while (i < values.length - 1) {
                if (values[i].equals("1"))
                    this.count = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("2"))
                    this.setColor(0, MovingAverages.getColor(values[i + 1]));
                else if (values[i].equals("3"))
                    this.lineStyle = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("4"))
                    this.lineWidth = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("5"))
                    this.priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(values[i + 1]));
                else if (values[i].equals("6"))
                    this.pairSymbol = MovingAverages.getString(values[i + 1]);
                else if (values[i].equals("30"))
                    this.group = MovingAverages.getInteger(values[i + 1]);
                i += 2;
            }
        }
    }

    private void init(int count) {
        // count starts at 100. Factor 116 is written as field 0 by toString. The one colour slot
        // takes noticeColor.
        this.count = 100;
        this.factor = 116;
        this.allocateColors(1);
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        int source;
        if (this.source == null)
            this.source = new ThemeColors();
        // The defaults given here are 100 for count, noticeColor for the line and "" for the
        // symbol. They match the starting values.
        MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buf, 1, this.count, 100);
        MovingAverages.appendColorField(buf, 2, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendIntField(buf, 3, this.lineStyle, 0);
        MovingAverages.appendIntField(buf, 4, this.lineWidth, 0);
        source = MovingAverages.fromPriceSource(this.priceSource);
        MovingAverages.appendIntField(buf, 5, source, 0);
        MovingAverages.appendStringField(buf, 6, this.pairSymbol, "");
        MovingAverages.appendIntField(buf, 30, this.group, 0);
        return buf.toString();
    }

    @Override
    final void load(ThemeColors scheme, boolean reset) {
        this.source = scheme;
        this.putColor(0, this.source.noticeColor, reset);
    }

    @Override
    public final ChartSeries newInstance() {
        PairTradeBetaIndicator ser = new PairTradeBetaIndicator();
        ser.priceSource = this.priceSource;
        ser.pairSymbol = this.pairSymbol;
        ser.count = this.count;
        ser.lineStyle = this.lineStyle;
        ser.lineWidth = this.lineWidth;
        ser.currentIndex = this.currentIndex;
        ser.group = this.group;
        this.copyColorsTo(ser);
        return ser;
    }

    @Override
    final ArrayList getBuffer() {
        ArrayList list = null;
        // The result is a one-element list with pairSymbol, or null when the symbol is null or
        // empty.
        if (this.pairSymbol != null && this.pairSymbol.length() > 0) {
            list = new ArrayList(1);
            list.add(this.pairSymbol);
        }
        return list;
    }

    @Override
    final String buildTitle() {
        String title = "Pair Trade Beta";
        // With symbol S and count 100, the title becomes "Pair Trade Beta (S,100)".
        if (this.pairSymbol != null && this.pairSymbol.length() > 0)
            title = String.format("%s (%s,%d)", title, this.pairSymbol, this.count);
        return title;
    }

    @Override
    final String getLabelAt(int decimals) {
        float value;
        String pattern, title;
        title = this.buildTitle();
        if (this.floatData != null && this.floatData[0].length > this.offset) {
            value = this.floatData[0][this.floatData[0].length - 1];
            // A last value equal to Float.MIN_VALUE is left out of the label.
            if (value != Float.MIN_VALUE) {
                pattern = "%s - [%,.*f]".replace("*", String.format("%d", decimals));
                title = String.format(pattern, title, value);
            }
        }
        return title;
    }

    @Override
    final boolean isNumeric() {
        return true;
    }

    @Override
    final void setFloatValues(float[] values) {

    }

    @Override
    final void setDoubleValues(double[] values) {

    }

    @Override
    final void setValueList(ArrayList list) {
        // With count 100, offset is 99, so bar 99 is the first one plotted. Only the list's size
        // is read here.
        this.offset = this.count - 1;
        if (list == null || list.size() == 0)
            return;
        int i = list.size();
        // The row is reused when its length still matches the list, and computeSlopes writes into
        // it in place.
        if (this.floatData == null || i != this.floatData[0].length)
            this.floatData = new float[1][i];
        SeriesRegression.computeSlopes(this.label, this.pairSymbol, this.type, this.count, this.priceSource, this.floatData[0]);
    }

    @Override
    final ArrayList computeValues(int metric, int location) {
        ArrayList points = new ArrayList();
        // Returns an empty list unless a chart exists and metric lies from offset to the last
        // index. The colour comes straight from colors[0], and source must already be set by load.
        if (this.chart == null || this.floatData == null || this.floatData.length <= 0 || metric < this.offset || metric >= this.floatData[0].length)
            return points;
        double base = 0.0;
        if (this.chart != null)
            base = this.chart.maxValue;
        points.add(new PlotPoint(this.floatData[0][metric], base, this.colors[0], this.chart.valueToCoord(this.floatData[0][metric]), this.source.labelColor, location));
        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean full) {
        // Options are edited in a panel for the pair symbol and period.
        return new AssetPeriodPanel(this, full);
    }

}
