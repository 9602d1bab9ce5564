/*
 * Turns a list of bars into a single plotted line. setValueList fills floatData[0] through
 * MovingAverages.computePercentChange, using count and priceSource. computeValues then turns one
 * stored value into a PlotPoint. Settings are read as key/value text by the string constructor and
 * written back by toString under the same keys. load binds the theme colours that toString also
 * reads.
 */
package unnamed;

import java.util.ArrayList;

final class PriceRocIndicator extends ChartSeries {
    /**
     * Price column passed to computePercentChange; saved as a number through fromPriceSource and
     * read back with toPriceSource under key 5.
     */
    PriceSource priceSource = PriceSource.Fechamento;

    PriceRocIndicator() {
        this.init(9);
    }

    PriceRocIndicator(String settings) {
        this.init(9);
        String[] fields;
        // Fields pair up as key then value starting at index 2, so indexes 0 and 1 are skipped.
        // Unknown keys are ignored. A trailing key with no value is never read, because the loop
        // stops at length - 1. A null or empty split leaves the init defaults.
        if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
            int i;
            for(i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("3")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("4")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[i + 1]));
                } else if (fields[i].equals("6")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }

        }
    }

    private void init(int period) {
        this.count = 9;
        this.factor = 23;
        this.allocateColors(1);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // source supplies the default colour below, so a fresh ThemeColors is made when load has
        // not run yet; without it this method would throw.
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        // Each key matches one the string constructor reads, and the last argument repeats the
        // value init or load gives, e.g. 9 for count and orangeAccent for colour 0.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 9);
        MovingAverages.appendColorField(buffer, 2, this.getColor(0), this.source.orangeAccent);
        MovingAverages.appendIntField(buffer, 3, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 4, this.lineWidth, 0);
        MovingAverages.appendIntField(buffer, 5, MovingAverages.fromPriceSource(this.priceSource), 0);
        MovingAverages.appendBooleanField(buffer, 6, this.locked, false);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean force) {
        this.source = theme;
        this.putColor(0, this.source.orangeAccent, force);
    }

    @Override
    public final ChartSeries newInstance() {
        // The copy starts from the no-argument constructor, so factor and the colour slot come
        // from init; floatData and offset are not copied.
        PriceRocIndicator copy;
        (copy = new PriceRocIndicator()).priceSource = this.priceSource;
        copy.count = this.count;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.locked = this.locked;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    final String buildTitle() {
        return String.format("Pre\u00e7o ROC (%d)", this.count);
    }

    @Override
    final String getLabelAt(int decimals) {
        String title = "Pre\u00e7o ROC";
        // The newest bar's value is shown only once the data is longer than offset. "*" becomes
        // decimals, so with 2 the pattern is "%,.2f": count 9 and 1234.567 give "Preço ROC (9) -
        // [1,234.57]".
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            float lastValue = this.floatData[0][this.floatData[0].length - 1];
            title = String.format("%s (%d) - [%,.*f]".replace("*", String.format("%d", decimals)), title, this.count, lastValue);
        }

        return title;
    }

    @Override
    final boolean isNumeric() {
        return true;
    }

    /**
     * Ignored; this series builds its data from the bar list in setValueList.
     */
    @Override
    final void setFloatValues(float[] values) {
    }

    @Override
    final void setDoubleValues(double[] values) {
    }

    @Override
    final void setValueList(ArrayList bars) {
        this.floatData = null;
        this.doubleData = null;
        // With count 9 the offset is 10, so computeValues refuses indexes 0..9.
        this.offset = this.count + 1;
        if (bars != null && bars.size() != 0) {
            int size = bars.size();
            this.floatData = new float[1][size];
            MovingAverages.computePercentChange(bars, size - 1, this.count, this.priceSource, this.floatData[0]);
        }

    }

    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList points = new ArrayList();
        // Empty list unless a chart is attached, data exists and index lies in [offset, length).
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double scaleMax = 0.0D;
            if (this.chart != null) {
                scaleMax = this.chart.maxValue;
            }

            points.add(new PlotPoint(this.floatData[0][index], scaleMax, this.colors[0], this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
        }

        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean flag) {
        return new SourcePanel(this, flag);
    }
}
