/*
 * Computes and draws an index's advance/decline line: the running total of advances minus
 * declines, read from the index's own advance/decline history in HistoryCache, with one value per
 * price bar. setValueList fills floatData[0] and offset, and computeValues and getLabelAt read
 * them back later. The settings travel as a list of numbered fields. The string constructor parses
 * that list and toString writes it back. load and newInstance carry the colour slot and the line
 * settings across themes and copies.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Advance/decline line (LAD) of the index named by indexSymbol: the running sum of advances minus
 * declines over the index's advance/decline history, each price bar taking the sum up to the
 * latest record not after it.
 */
final class AdvanceDeclineLine extends ChartSeries {

        /**
         * Key of the history that getBuffer requests and setValueList reads, and of the catalog
         * lookup in buildTitle; null or empty means no history is requested.
         */
        String indexSymbol = "IBOV"; //code of the index, such as "IBOV"

        ///Creates a series with default settings.
        AdvanceDeclineLine() {
                init();
        }

        ///Creates a series from its serialized form.
        AdvanceDeclineLine(String snapshot) {
                // The defaults are set before parsing, so any key missing from the snapshot keeps
                // them; a null field list leaves the series exactly as the default constructor
                // makes it.
                init();
                String[] values;
                if ((values = MovingAverages.splitFields(snapshot)) != null) {
                        if (values.length > 0) {
                                // Values come in key/value pairs from index 2; unknown keys and a
                                // trailing key with no value are ignored.
                                for (int i = 2; i < values.length - 1; i += 2) {
                                        if (values[i].equals("1")) {
                                                // Key 1 points the series at another index's
                                                // history, which getBuffer and setValueList then
                                                // use.
                                                indexSymbol = MovingAverages.getString(values[i + 1]);
                                        } else if (values[i].equals("2")) {
                                                setColor(0, MovingAverages.getColor(values[i + 1]));
                                        } else if (values[i].equals("3")) {
                                                lineStyle = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("4")) {
                                                lineWidth = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("30")) {
                                                group = MovingAverages.getInteger(values[i + 1]);
                                        }
                                }
                        }
                }
        }

        private void init() {
                // The factor is what toString writes, converted by codeToIndex, as field 0; the
                // single colour slot holds the line's colour.
                this.factor = 91;
                this.allocateColors(1);
        }

        @Override
        public final String toString() {
                StringBuffer buffer = new StringBuffer();
                // A theme is created here when none has been loaded, so that dangerColor can be
                // read as the reference value for the colour field.
                if (source == null) {
                        source = new ThemeColors();
                }
                // Field numbers match the keys the string constructor reads (1 to 4 and 30), so a
                // written snapshot parses back into the same settings.
                MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
                MovingAverages.appendStringField(buffer, 1, this.indexSymbol, null);
                MovingAverages.appendColorField(buffer, 2, getColor(0), source.dangerColor);
                MovingAverages.appendIntField(buffer, 3, lineStyle, 0);
                MovingAverages.appendIntField(buffer, 4, lineWidth, 0);
                MovingAverages.appendIntField(buffer, 30, group, 0);
                return buffer.toString();
        }

        @Override
        final void load(ThemeColors theme, boolean updateGraphData) {
                this.source = theme;
                // Loading a theme replaces slot 0 with the theme's dangerColor, so a colour that
                // came from the snapshot does not survive a theme load.
                putColor(0, source.dangerColor, updateGraphData);
        }

        @Override
        public final ChartSeries newInstance() {
                // The copy keeps settings and colours but no computed values; its floatData stays
                // null until setValueList runs on it.
                AdvanceDeclineLine copy = new AdvanceDeclineLine();
                copy.indexSymbol = this.indexSymbol;
                copy.lineStyle = this.lineStyle;
                copy.lineWidth = this.lineWidth;
                copy.currentIndex = this.currentIndex;
                copy.group = this.group;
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
                // The one history this series needs, e.g. "IBOVADVDEC"; none without a symbol.
                if (indexSymbol != null && indexSymbol.length() > 0) {
                        list = new ArrayList(1);
                        list.add(String.format("%sADVDEC", indexSymbol));
                }
                return list;
        }

        @Override
        final String buildTitle() {
                String name = null;
                String title = "LAD";
                Asset asset;
                // Without a catalog entry the title stays plain "LAD". For an entry whose text has
                // no ": " the name also stays null. An entry whose text reads "X: Some name" gives
                // "LAD (Some name)".
                if ((asset = AssetCatalog.getItem(this.indexSymbol)) != null) {
                        // Kind 4 shows the bare code; other assets keep the text after ": ".
                        if (asset.kind == 4) {
                                name = asset.code;
                        } else {
                                String code = asset.toString();
                                int pos = code.indexOf(": ");
                                if (pos != -1) {
                                        name = code.substring(pos + 2);
                                }
                        }
                }
                if (name != null) {
                        title = String.format("%s (%s)", title, name);
                }
                return title;
        }

        @Override
        final String getLabelAt(int index) {
                String name = buildTitle();
                if (this.floatData != null && this.floatData[0].length > this.offset) {
                        // index sets the number of decimals: for 2 the pattern becomes "%s -
                        // [%,.2f]", and a newest value of 1234.5 prints as "LAD - [1,234.50]" in a
                        // locale with comma grouping. The value shown is always the last bar's,
                        // and only when some bar lies past offset.
                        String pattern = "%s - [%,.*f]".replace("*", String.format("%d", index));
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
                // Everything is reset first, so an empty bar list or a missing history leaves no
                // values from an earlier call.
                this.floatData = null;
                this.doubleData = null;
                this.offset = 0;
                if (bars == null || bars.size() == 0) {
                        return;
                }
                this.floatData = new float[1][bars.size()];
                float[] buffer = this.floatData[0];
                for (int k = 0; k < buffer.length; k++) {
                        // Float.MIN_VALUE marks a bar with no value yet; every bar starts with it.
                        buffer[k] = Float.MIN_VALUE;
                }
                // Both histories must be in ascending date order.
                ArrayList list = HistoryCache.getBars(String.format("%sADVDEC", indexSymbol), type, index);
                if (list == null || list.size() == 0) {
                        return;
                }
                try {
                        // Running sum per advdec record; maxDrawdown holds advances and count
                        // declines, as in BreadthThrust.
                        float[] sums = new float[list.size()];
                        float sum = 0.0f;
                        for (int i = 0; i < list.size(); i++) {
                                TradeRecord advdec = (TradeRecord) list.get(i);
                                // maxDrawdown is cast to int before the subtraction, so any
                                // fraction is dropped. For example, records of (10 advances, 4
                                // declines) and then (3, 7) give running sums of 6 and 2.
                                sum += (int) advdec.maxDrawdown - advdec.count;
                                sums[i] = sum;
                        }
                        // Bars dated before the first record stay without a value.
                        int i = -1;
                        for (int l = 0; l < bars.size(); l++) {
                                long time = ((TradeRecord) bars.get(l)).date.getTimeInMillis();
                                // The pointer only moves forward, so each record is passed once
                                // across all bars, and a record dated exactly at a bar counts for
                                // that bar. With the records above dated day 2 and day 4, bars on
                                // days 1 to 5 get no value, 6, 6, 2 and 2, and offset becomes 1.
                                while (i + 1 < list.size() && ((TradeRecord) list.get(i + 1)).date.getTimeInMillis() <= time) {
                                        i++;
                                }
                                if (i >= 0) {
                                        buffer[l] = sums[i];
                                } else {
                                        // offset ends one past the last bar dated before the first
                                        // record, and computeValues and getLabelAt take it as the
                                        // first index that holds a value.
                                        this.offset = l + 1;
                                }
                        }
                } catch (Exception ex) {
                        // Any exception ends the calculation; floatData keeps what was written.
                        return;
                }
        }

        @Override
        final ArrayList computeValues(int minIndex, int maxIndex) {
                ArrayList list = new ArrayList();
                if (this.chart != null && this.floatData != null) {
                        // Only minIndex is plotted, and only when it lies at or past offset and
                        // inside the data; otherwise the list comes back empty. maxIndex is passed
                        // to the point unchanged.
                        if (minIndex >= this.offset && minIndex < this.floatData[0].length) {
                                double max = this.chart.maxValue;
                                list.add(new PlotPoint(this.floatData[0][minIndex], max, getColor(0), this.chart.valueToCoord(this.floatData[0][minIndex]), source.labelColor, maxIndex));
                        }
                }
                return list;
        }

        @Override
        final IndicatorOptionsPanel createLegend(boolean showLabels) {
                return new IndexPanel2(this, showLabels);
        }
}
