/*
 * Computes a 0..100 oscillator from a list of TradeRecord bars and saves its settings as numbered
 * key/value fields. setValueList picks one price per bar according to priceType, runs it through
 * the smoothing loop and fills the single float row. computeValues and getLabelAt then read that
 * row for plotting and for the caption. The string constructor parses the same field codes that
 * toString writes, so the two must change together when a setting is added. load binds the theme
 * colours, and toString falls back to a fresh ThemeColors when load has not yet run.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Stacked oscillator with one output row, floatData[0], holding values clamped to 0..100. The two
 * colours come from theme slots blueDim and greenShade.
 */
final class JurikRsx extends ChartSeries {
    /**
     * Selects which TradeRecord value feeds the calculation, using codes 0 to 6 as mapped in
     * setValueList; any other code leaves every price at zero.
     */
    int priceType = 0;
    /**
     * The two levels are kept and saved as fields 3 and 4 with defaults 70 and 30, but the
     * calculation in this class never reads them.
     */
    float upperLevel = 70;
    float lowerLevel = 30;

    JurikRsx() {
        init();
    }

    @Override
    void setFloatValues(float[] values) {
    }

    JurikRsx(String text) {
        init();
        // Pairs are read from element 2 onward, so the first two elements stay unread. An unknown
        // code is ignored, and the loop bound skips a trailing key that has no value.
        String[] fields = MovingAverages.splitFields(text);
        if (fields == null || fields.length <= 0) {
            return;
        }
        for (int i = 2; i < fields.length - 1; i += 2) {
            if (fields[i].equals("1")) {
                count = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("2")) {
                priceType = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("3")) {
                upperLevel = MovingAverages.getFloat(fields[i + 1]);
            } else if (fields[i].equals("4")) {
                lowerLevel = MovingAverages.getFloat(fields[i + 1]);
            } else if (fields[i].equals("5")) {
                setColor(0, MovingAverages.getColor(fields[i + 1]));
            } else if (fields[i].equals("6")) {
                setColor(1, MovingAverages.getColor(fields[i + 1]));
            } else if (fields[i].equals("7")) {
                lineStyle = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("8")) {
                lineWidth = MovingAverages.getInteger(fields[i + 1]);
            } else if (fields[i].equals("30")) {
                group = MovingAverages.getInteger(fields[i + 1]);
            }
        }
    }

    /**
     * Both constructors call this first so that parsed fields can override its defaults: period
     * 14, type code 110 (written back as field 0) and two colour slots.
     */
    private void init() {
        count = 14;
        factor = 110;
        allocateColors(2);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Supplies the default colours to compare against when toString runs before load has
        // provided a theme.
        if (source == null) {
            source = new ThemeColors();
        }
        // Each call passes the field code, the current value and the default the constructor
        // assumes. The codes match those parsed in the string constructor.
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, count, 14);
        MovingAverages.appendIntField(sb, 2, priceType, 0);
        MovingAverages.appendPercentField(sb, 3, upperLevel, 70);
        MovingAverages.appendPercentField(sb, 4, lowerLevel, 30);
        MovingAverages.appendColorField(sb, 5, getColor(0), source.blueDim);
        MovingAverages.appendColorField(sb, 6, getColor(1), source.greenShade);
        MovingAverages.appendIntField(sb, 7, lineStyle, 0);
        MovingAverages.appendIntField(sb, 8, lineWidth, 0);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    @Override
    void load(ThemeColors themeColors, boolean colorsPersisted) {
        source = themeColors;
        putColor(0, source.blueDim, colorsPersisted);
        putColor(1, source.greenShade, colorsPersisted);
    }

    @Override
    boolean isStacked() {
        return true;
    }

    @Override
    public ChartSeries newInstance() {
        // The copy receives settings and colours but no computed rows, so setValueList must run on
        // it before it can be plotted.
        JurikRsx o = new JurikRsx();
        o.count = count;
        o.priceType = priceType;
        o.upperLevel = upperLevel;
        o.lowerLevel = lowerLevel;
        o.lineStyle = lineStyle;
        o.lineWidth = lineWidth;
        o.currentIndex = currentIndex;
        o.group = group;
        copyColorsTo(o);
        return o;
    }

    @Override
    String buildTitle() {
        return String.format("Jurik RSX (%d)", Integer.valueOf(count));
    }

    @Override
    String getLabelAt(int index) {
        String label = buildTitle();
        // Shows the last value of the row, not the value at index; index is spliced in as the
        // number of decimals, so index 2 turns the format into "%s - [%,.2f]". Until the row is
        // longer than offset, only the title is returned.
        if ((floatData != null) && (floatData[0].length > offset)) {
            String valueFormat = "%s - [%,.*f]";
            valueFormat = valueFormat.replace("*", String.format("%d", Integer.valueOf(index)));
            label = String.format(valueFormat, label, Float.valueOf(floatData[0][(floatData[0].length - 1)]));
        }
        return label;
    }

    @Override
    void setDoubleValues(double[] values) {
    }

    @Override
    void setValueList(ArrayList valueList) {
        this.floatData = null;
        this.doubleData = null;
        // An offset of count + 1 marks the first bar that computeValues will plot; it is set even
        // when the list is empty.
        this.offset = (this.count + 1);
        if ((valueList == null) || (valueList.size() == 0)) {
            return;
        }
        this.floatData = new float[1][valueList.size()];

        float[] data = this.floatData[0];

        int RsxPeriod = this.count;
        int rsxPrice = this.priceType;

        int limit = data.length - 1;
        if ((valueList != null) && (limit < valueList.size())) {
            float rsx = 0.0F;
            float smoothedChange = 0.0F;
            float smoothedAbsChange = 0.0F;
            float Factor = 0.0F;
            float RsxPriceOld = 0.0F;
            float Kg = 0.0F;
            float Hg = 0.0F;
            float ma1 = 0.0F;
            float ma2 = 0.0F;
            float ma3 = 0.0F;
            float ma4 = 0.0F;
            float ma5 = 0.0F;
            float ma6 = 0.0F;
            float m1 = 0.0F;
            float m2 = 0.0F;
            float m3 = 0.0F;
            float m4 = 0.0F;
            float m5 = 0.0F;
            float m6 = 0.0F;
            float rsxLength = 0.0F;
            float RsxCounter = 0.0F;

            // Holds one price per bar; types 4 to 6 average several fields. For example, type 5
            // with open 10, close 12 and finalCapital 14 gives 12.
            float[] prices = new float[limit + 1];
            for (int i = 0; i <= limit; i++) {
                TradeRecord record = (TradeRecord) valueList.get(i);
                if (rsxPrice == 0) {
                    prices[i] = record.finalCapital;
                } else if (rsxPrice == 1) {
                    prices[i] = record.initialCapital;
                } else if (rsxPrice == 2) {
                    prices[i] = record.open;
                } else if (rsxPrice == 3) {
                    prices[i] = record.close;
                } else if (rsxPrice == 4) {
                    prices[i] = record.getMidpoint();
                } else if (rsxPrice == 5) {
                    prices[i] = ((record.open + record.close + record.finalCapital) / 3.0F);
                } else if (rsxPrice == 6) {
                    prices[i] = ((record.initialCapital + record.open + record.close + record.finalCapital) / 4.0F);
                }
            }
            // Triple-smoothed price change divided by the triple-smoothed absolute change, scaled to 0..100
            for (int i = 0; i <= limit; i++) {
                // A zero counter, on the first bar or after a reset below, restarts the warm-up.
                // The smoothing weights come from the period: count 14 gives Kg = 3/16 = 0.1875
                // and Hg = 0.8125. rsxLength is count - 1, but never below 5.
                if (RsxCounter == 0.0F) {
                    RsxCounter = 1.0F;
                    Factor = 0.0F;
                    if (RsxPeriod - 1 >= 5) {
                        rsxLength = RsxPeriod - 1;
                    } else {
                        rsxLength = 5.0F;
                    }
                    RsxPriceOld = 100.0F * prices[i];
                    Kg = 3.0F / (RsxPeriod + 2.0F);
                    Hg = 1.0F - Kg;
                } else {
                    // After the first bar the counter rises by one per bar and is then held at
                    // rsxLength + 1, which is what allows output to start; with count 14 it
                    // reaches 14 on bar 13.
                    if (rsxLength <= RsxCounter) {
                        RsxCounter = rsxLength + 1.0F;
                    } else {
                        RsxCounter += 1.0F;
                    }
                    float previousPrice = RsxPriceOld;
                    // Prices are scaled by 100, but the scale cancels in the final ratio because
                    // both chains see the same deltas.
                    RsxPriceOld = 100.0F * prices[i];
                    float delta = RsxPriceOld - previousPrice;
                    // Each chain applies an exponential average, a second average of that, and the
                    // blend 1.5a - 0.5b, three times over. The ma chain smooths the signed change,
                    // and the m chain below smooths its absolute value.
                    ma1 = Hg * ma1 + Kg * delta;
                    ma2 = Kg * ma1 + Hg * ma2;
                    ma3 = Hg * ma3 + Kg * (ma1 * 1.5F - ma2 * 0.5F);
                    ma4 = Kg * ma3 + Hg * ma4;
                    ma5 = Hg * ma5 + Kg * (ma3 * 1.5F - ma4 * 0.5F);
                    ma6 = Kg * ma5 + Hg * ma6;
                    smoothedChange = ma5 * 1.5F - ma6 * 0.5F;
                    m1 = Hg * m1 + Kg * Math.abs(delta);
                    m2 = Kg * m1 + Hg * m2;
                    m3 = Hg * m3 + Kg * (m1 * 1.5F - m2 * 0.5F);
                    m4 = Kg * m3 + Hg * m4;
                    m5 = Hg * m5 + Kg * (m3 * 1.5F - m4 * 0.5F);
                    m6 = Kg * m5 + Hg * m6;
                    smoothedAbsChange = m5 * 1.5F - m6 * 0.5F;
                    // Factor records that the price moved at least once during warm-up. If the
                    // counter reaches rsxLength with no move seen, it is reset to 0 so that the
                    // next bar starts the warm-up again.
                    if ((rsxLength >= RsxCounter) && (RsxPriceOld != previousPrice)) {
                        Factor = 1.0F;
                    }
                    if ((rsxLength == RsxCounter) && (Factor == 0.0F)) {
                        RsxCounter = 0.0F;
                    }
                }
                // Output updates only after warm-up and while the absolute-change average exceeds
                // 1e-10, which also avoids dividing by zero; otherwise the previous rsx (0 at
                // first) is repeated. A ratio of 0.4 gives (0.4 + 1) * 50 = 70, and results
                // outside 0..100 are clamped.
                if ((rsxLength < RsxCounter) && (smoothedAbsChange > 1.0E-10F)) {
                    rsx = (smoothedChange / smoothedAbsChange + 1.0F) * 50.0F;
                    if (rsx > 100.0F) {
                        rsx = 100.0F;
                    } else if (rsx < 0.0F) {
                        rsx = 0.0F;
                    }
                }
                data[i] = rsx;
            }
        }
    }

    @Override
    ArrayList computeValues(int idx, int x) {
        ArrayList list = new ArrayList();
        // Returns one point for idx only when a chart is attached and idx lies from offset up to
        // the row length; otherwise the list is empty.
        if ((this.chart != null) && (this.floatData != null) && (idx >= this.offset) && (idx < this.floatData[0].length)) {
            double mx = 0.0D;
            if (this.chart != null) {
                mx = this.chart.maxValue;
            }
            list.add(new PlotPoint(this.floatData[0][idx], mx, getColor(0), this.chart.valueToCoord(this.floatData[0][idx]), this.source.labelColor, x));
        }
        return list;
    }

    @Override
    IndicatorOptionsPanel createLegend(boolean hasData) {
        return new OscillatorSettingsPanel2(this, hasData);
    }
}
