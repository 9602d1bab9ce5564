/*
 * Plots a breadth ratio for an index. For each chart bar it takes the matching bar of the
 * "<symbol>ADVDEC" history, computes maxDrawdown / (maxDrawdown + count) from it, and smooths the
 * ratios over count bars with the chosen average. getBuffer names that extra history, and
 * setValueList reads it from HistoryCache, so it must be loaded before values can be built. The
 * constructor reads settings from key/value pairs, and toString writes them back under the same
 * keys.
 */
package unnamed;

import java.util.ArrayList;

final class BreadthThrust extends ChartSeries {

        String indexSymbol = "IBOV"; //code of the index, such as "IBOV"
        /**
         * Chooses the smoothing in setValueList; VolumeAdjusted takes a separate path that weights
         * each ratio by the chart bars' volumes.
         */
        MovingAverageType averageType;

        ///CONSTRUCTORS///

        ///Creates a series with default settings.
        BreadthThrust() {
                init();
        }

        ///Creates a series from its serialized form.
        BreadthThrust(String snapshot) {
                // init sets the defaults (count 10, exponential average, one color slot) before
                // the pairs can overwrite them.
                init();
                String[] values;
                if ((values = MovingAverages.splitFields(snapshot)) != null) {
                        if (values.length > 0) {
                                // Pairs start at index 2, so the leading pair is skipped. The
                                // bound keeps values[i + 1] in range, and unknown keys are
                                // ignored.
                                for (int i = 2; i < values.length - 1; i += 2) {
                                        if (values[i].equals("1")) {
                                                indexSymbol = MovingAverages.getString(values[i + 1]);
                                        } else if (values[i].equals("2")) {
                                                setColor(0, MovingAverages.getColor(values[i + 1]));
                                        } else if (values[i].equals("3")) {
                                                lineStyle = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("4")) {
                                                lineWidth = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("5")) {
                                                count = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("6")) {
                                                averageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(values[i + 1]));
                                        } else if (values[i].equals("30")) {
                                                group = MovingAverages.getInteger(values[i + 1]);
                                        }
                                }
                        }
                }
        }

        private void init() {
                // Type code that toString writes as key 0 through codeToIndex. count is also the
                // smoothing length.
                this.factor = 94;
                averageType = MovingAverageType.Exponencial;
                count = 10;
                this.allocateColors(1);
        }

        @Override
        public final String toString() {
                StringBuffer buffer = new StringBuffer();
                // Needed for dangerColor, the default passed with key 2.
                if (source == null) {
                        source = new ThemeColors();
                }
                // Keys follow the constructor: 1 symbol, 2 color, 3 style, 4 width, 5 count, 6
                // average type as an integer code, 30 group.
                MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
                MovingAverages.appendStringField(buffer, 1, this.indexSymbol, null);
                MovingAverages.appendColorField(buffer, 2, getColor(0), source.dangerColor);
                MovingAverages.appendIntField(buffer, 3, lineStyle, 0);
                MovingAverages.appendIntField(buffer, 4, lineWidth, 0);
                MovingAverages.appendIntField(buffer, 5, count, 10);
                MovingAverages.appendIntField(buffer, 6, MovingAverages.fromMovingAverageType(averageType), 1);
                MovingAverages.appendIntField(buffer, 30, group, 0);
                return buffer.toString();
        }

        @Override
        final void load(ThemeColors theme, boolean updateGraphData) {
                this.source = theme;
                putColor(0, source.dangerColor, updateGraphData);
        }

        @Override
        public final ChartSeries newInstance() {
                // Copies settings only; floatData stays empty until setValueList runs on the copy.
                ChartSeries copy = new BreadthThrust();
                ((BreadthThrust) copy).count = this.count;
                ((BreadthThrust) copy).averageType = this.averageType;
                ((BreadthThrust) copy).indexSymbol = this.indexSymbol;
                ((BreadthThrust) copy).lineStyle = this.lineStyle;
                ((BreadthThrust) copy).lineWidth = this.lineWidth;
                ((BreadthThrust) copy).currentIndex = this.currentIndex;
                ((BreadthThrust) copy).group = this.group;
                copyColorsTo(copy);
                return copy;
        }

        @Override
        final boolean isBar() {
                return true;
        }

        @Override
        final ArrayList getBuffer() {
                ArrayList list = null;
                // Null when there is no symbol; otherwise a single name such as "IBOVADVDEC", the
                // same name setValueList requests from HistoryCache.
                if (indexSymbol != null && indexSymbol.length() > 0) {
                        list = new ArrayList(1);
                        list.add(String.format("%sADVDEC", indexSymbol));
                }
                return list;
        }

        @Override
        final String buildTitle() {
                String name = null;
                String title = "Breadth Thrust";
                Asset asset;
                // With no catalog entry, or no ": " in the asset text, the title stays plain
                // "Breadth Thrust".
                if ((asset = AssetCatalog.getItem(this.indexSymbol)) != null) {
                        if (asset.kind == 4) {
                                name = asset.code;
                        } else {
                                //otherwise the text looks like "PREFIX: NAME"; only the name is kept:
                                String code = asset.toString();
                                // For example, "ABC: Some Index" keeps "Some Index", which with
                                // count 10 gives "Breadth Thrust (Some Index,10)".
                                int pos = code.indexOf(": ");
                                if (pos != -1) {
                                        name = code.substring(pos + 2);
                                }
                        }
                }
                if (name != null) {
                        title = String.format("%s (%s,%d)", title, name, count);
                }
                return title;
        }

        @Override
        final String getLabelAt(int index) {
                String name = buildTitle();
                if (this.floatData != null && this.floatData[0].length > this.offset) {
                        String pattern = "%s - [%,.*f]";
                        // index sets the number of decimals, and the value shown is the last one
                        // in the buffer.
                        pattern = pattern.replace("*", String.format("%d", index));
                        name = String.format(pattern, name, this.floatData[0][this.floatData[0].length - 1]);
                }
                return name;
        }

        @Override
        final boolean isNumeric() {
                return true;
        }

        @Override
        final void setFloatValues(float[] list) {
        }

        @Override
        final void setDoubleValues(double[] list) {
        }

        @Override
        final void setValueList(ArrayList bars) {
                this.floatData = null;
                this.doubleData = null;
                // computeValues skips every index below this value; with count 10 the first 11
                // bars show nothing.
                this.offset = this.count + 1;
                if (bars != null && bars.size() != 0) {
                        this.floatData = new float[1][bars.size()];
                        //each day the value is the ratio of advances to advances plus declines, then smoothed by the chosen average.
                        int[] upperWalls = null;
                        int[] lowerWalls = null;
                        String symbol = String.format("%sADVDEC", indexSymbol); //advances and declines
                        ArrayList list;
                        // type and index are inherited fields passed as they are. A null result
                        // ends the method below with the buffer still all zeros.
                        list = HistoryCache.getBars(symbol, type, index);
                        int halfLife = this.count;
                        MovingAverageType averageType = this.averageType;
                        float[] buffer = this.floatData[0];

                        int l;
                        int i;
                        try {
                                if (bars == null || list == null) {
                                        return;
                                }
                                if (bars.size() == 0 || list.size() == 0) {
                                        return;
                                }
                                if (buffer.length != bars.size()) {
                                        return;
                                }
                                // l walks the chart bars and i walks the advdec bars. First l
                                // moves to the last chart bar dated at or before the first advdec
                                // bar, then i moves to the last advdec bar dated at or before
                                // bars[l]. Chart bars skipped this way keep zero counts, and so a
                                // ratio of 0.
                                l = 0;
                                i = 0;
                                upperWalls = new int[bars.size()];
                                lowerWalls = new int[bars.size()];
                                for (int k = 0; k < buffer.length; k++) {
                                        // Pre-filled with the no-value marker so any slot the
                                        // averaging leaves unwritten reads as empty.
                                        buffer[k] = Float.MIN_VALUE;
                                }
                                //skips the bars whose next bar is not after the first advdec bar
                                while (l + 1 < bars.size()
                                                && ((TradeRecord) bars.get(l + 1)).date.getTimeInMillis() <= ((TradeRecord) list.get(0)).date.getTimeInMillis()) {
                                        l++;
                                }
                                //moves the advdec index forward while its next bar is not after the current bar
                                while (i + 1 < list.size() && l < bars.size()
                                                && ((TradeRecord) list.get(i + 1)).date.getTimeInMillis() <= ((TradeRecord) bars.get(l)).date.getTimeInMillis()) {
                                        i++;
                                }
                                // Each chart bar takes the latest advdec bar not after it. When
                                // advdec has a gap, the earlier advdec bar is reused; two chart
                                // days after one advdec day both get that day's counts.
                                TradeRecord advdec;
                                while (l < bars.size()) {
                                        advdec = ((TradeRecord) list.get(i));
                                        // maxDrawdown is truncated to int and used as the upper
                                        // count; the advdec bar's count field is the lower count.
                                        upperWalls[l] = (int) advdec.maxDrawdown;
                                        lowerWalls[l] = ((TradeRecord) list.get(i)).count;
                                        l++;

                                        while (i + 1 < list.size() && l < bars.size()
                                                        && ((TradeRecord) list.get(i + 1)).date.getTimeInMillis() <= ((TradeRecord) bars.get(l)).date.getTimeInMillis()) {
                                                i++;
                                        }
                                }
                                float[] values = new float[bars.size()];
                                for (i = 0; i < values.length; i++) {
                                        // This local count shadows the field. Counts 300 and 100
                                        // give 300 / 400 = 0.75, while two zeros use a divisor of
                                        // 1, so the ratio is 0 instead of NaN.
                                        float count = (upperWalls[i] + lowerWalls[i]);
                                        if (count == 0.0f) {
                                                count = 1.0f;
                                        }
                                        values[i] = ((float) upperWalls[i] / count); //IF upperWalls[i] = 0 AND lowerWalls[i] = 0 THEN VALUE = 0
                                }
                                //smooths the ratio:
                                if (averageType != MovingAverageType.VolumeAdjusted) {
                                        // Smooths the ratios from index 0 to the last one with
                                        // length count, writing the results into buffer.
                                        MovingAverages.smoothSeries(values, (values.length - 1), halfLife, averageType, buffer);
                                } else {
                                        // The volumes come from the chart bars, extracted for the
                                        // Financeiro category.
                                        MovingAverages.volumeWeightedAverage(values, MovingAverages.extractVolumes(bars, ChartCategory.Financeiro), (values.length - 1), halfLife, buffer);
                                }
                        } catch (Exception ex) {
                                // A failure keeps whatever the buffer holds at that point.
                                return;
                        }
                }
        }

        @Override
        final ArrayList computeValues(int minIndex, int maxIndex) {
                ArrayList list = new ArrayList();
                if (this.chart != null) {
                        if (this.floatData != null) {
                                // minIndex is the bar to show and maxIndex is passed to PlotPoint.
                                // An index below offset or past the data gives an empty list.
                                if (minIndex >= this.offset && minIndex < this.floatData[0].length) {
                                        double max = 0;
                                        if (this.chart != null) {
                                                max = this.chart.maxValue;
                                        }
                                        list.add(new PlotPoint(this.floatData[0][minIndex], max, getColor(0), this.chart.valueToCoord(this.floatData[0][minIndex]), source.labelColor, maxIndex));
                                }
                        }
                }
                return list;
        }

        @Override
        final IndicatorOptionsPanel createLegend(boolean showLabels) {
                return new IndexPanel(this, showLabels);
        }
}
