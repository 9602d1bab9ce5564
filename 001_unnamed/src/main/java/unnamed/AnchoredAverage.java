/*
 * Computes an anchored weighted average line for a chart. Each bar from the anchor onward gets the
 * running sum of a chosen price times the bar's maxDrawdown, divided by the running sum of
 * maxDrawdown. The anchor is either a code resolved in setValueList (today, week start, month
 * start, year start) or an explicit date that parseAnchor reads from anchorText. Settings come
 * from key/value pairs in the descriptor constructor, and toString writes them back under the same
 * keys. setValueList prefers anchorDate whenever it is not null, so anchorText must change through
 * setAnchor to keep the two in step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class AnchoredAverage extends ChartSeries {

        /**
         * Selects which price feeds the average, from 0 to 6 (see setValueList); it is not a bar
         * count. The default 5 takes (open + close + finalCapital) / 3, and any other value makes
         * every price 0.
         */
        int period;
        String anchorText; //"0", "1" (week), "2" (month), "3" (year) or a date as DDMMYYYY[HHmm]
        Calendar anchorDate; //current anchor date
        /**
         * Fixed text returned by buildTitle and used as the prefix in getLabelAt.
         */
        private String title;

        ///CONSTRUCTORS///

        ///Creates a series with default parameters.
        AnchoredAverage() {
                this.period = 5;
                this.anchorText = "0";
                this.anchorDate = null;
                title = "MIDAS";
                init();
        }

        ///Creates a series from its serialized form.
        AnchoredAverage(String descriptor) {
                this.period = 5;
                this.anchorText = "0";
                this.anchorDate = null;
                title = "MIDAS";
                // init must run before parsing, because key 3 writes color slot 0, which
                // allocateColors creates.
                init();
                String[] values;
                // Fields arrive as key/value pairs. The loop starts at index 2, skipping the first
                // pair, and stops one short of the end so values[i + 1] always exists. Unknown
                // keys are ignored, and a repeated key keeps its last value.
                if ((values = MovingAverages.splitFields(descriptor)) != null) {
                        if (values.length > 0) {
                                for (int i = 2; i < values.length - 1; i += 2) {
                                        if (values[i].equals("1")) {
                                                period = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("2")) {
                                                anchorText = MovingAverages.getString(values[i + 1]);
                                        } else if (values[i].equals("3")) {
                                                setColor(0, MovingAverages.getColor(values[i + 1]));
                                        } else if (values[i].equals("4")) {
                                                lineStyle = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("5")) {
                                                lineWidth = MovingAverages.getInteger(values[i + 1]);
                                        } else if (values[i].equals("30")) {
                                                group = MovingAverages.getInteger(values[i + 1]);
                                        }
                                }
                                // Runs once after all pairs are read, so anchorDate follows the
                                // final anchorText; a code such as "2" is too short and leaves
                                // anchorDate null.
                                parseAnchor(anchorText);
                        }
                }
        }

        private void init() {
                // Type code that toString turns into key 0 through codeToIndex.
                this.factor = 111;
                this.allocateColors(1);
        }

        @Override
        public final String toString() {
                StringBuffer buffer = new StringBuffer();
                // A series serialized before load still needs a theme so blueDim can be passed as
                // the default color for key 3.
                if (source == null) {
                        source = new ThemeColors();
                }
                // Keys mirror the descriptor constructor: 1 period, 2 anchorText, 3 color, 4
                // lineStyle, 5 lineWidth, 30 group. The last argument of each call is that key's
                // default.
                MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
                MovingAverages.appendIntField(buffer, 1, period, 5);
                MovingAverages.appendStringField(buffer, 2, anchorText, "0");
                MovingAverages.appendColorField(buffer, 3, getColor(0), source.blueDim);
                MovingAverages.appendIntField(buffer, 4, lineStyle, 0);
                MovingAverages.appendIntField(buffer, 5, lineWidth, 0);
                MovingAverages.appendIntField(buffer, 30, group, 0);
                return buffer.toString();
        }

        @Override
        final void load(ThemeColors theme, boolean updateGraphData) {
                this.source = theme;
                putColor(0, source.blueDim, updateGraphData);
        }

        ///Creates a copy of this series.
        @Override
        public final ChartSeries newInstance() {
                // The copy starts from defaults and then takes each setting. anchorDate is the
                // same Calendar object, so changing it in place affects both series. floatData is
                // not copied, so the copy needs setValueList before it has values.
                ChartSeries copy = new AnchoredAverage();
                ((AnchoredAverage) copy).anchorDate = this.anchorDate;
                ((AnchoredAverage) copy).period = this.period;
                ((AnchoredAverage) copy).anchorText = this.anchorText;
                ((AnchoredAverage) copy).lineStyle = this.lineStyle;
                ((AnchoredAverage) copy).lineWidth = this.lineWidth;
                ((AnchoredAverage) copy).currentIndex = this.currentIndex;
                ((AnchoredAverage) copy).group = this.group;
                copyColorsTo(copy);
                return copy;
        }

        /**
         * Use this instead of assigning anchorText so anchorDate is recomputed. "15032024" gives
         * 15 March 2024 00:00, while "1" clears anchorDate so the week-start rule applies.
         */
        final void setAnchor(String anchor) {
                this.anchorText = anchor;
                parseAnchor(this.anchorText);
        }

        ///Parses the given anchor text and sets anchorDate.
        private void parseAnchor(String value) {
                // Cleared first so an early return or a parse failure leaves no date from an
                // earlier call.
                this.anchorDate = null;

                //accepts DDMMYYYY and DDMMYYYYHHmm; an odd length gets a leading zero.
                if ((value.length() % 2) != 0) {
                        // For example, "1032024" becomes "01032024", read as day 1, month index 2
                        // (March) and year 2024. A 10-digit text keeps midnight, because hour and
                        // minute are read only from 12 or more digits.
                        value = "0" + value;
                }
                // Texts shorter than 8 characters, including the codes "0" to "3", end here with
                // anchorDate null.
                if (value.length() < 8) {
                        return;
                }

                try {
                        int day = Integer.parseInt(value.substring(0, 2));
                        // Calendar months are zero-based, hence the minus one.
                        int month = Integer.parseInt(value.substring(2, 4)) - 1;
                        int year = Integer.parseInt(value.substring(4, 8));
                        int hour = 0;
                        int minute = 0;

                        if (value.length() >= 12) {
                                hour = Integer.parseInt(value.substring(8, 10));
                                minute = Integer.parseInt(value.substring(10, 12));
                        }
                        // GregorianCalendar is lenient by default, so out-of-range parts roll
                        // over; day 32 of January becomes 1 February.
                        this.anchorDate = new GregorianCalendar(year, month, day, hour, minute, 0);
                } catch (Exception ex) {
                        // Non-digit text makes parseInt throw, which lands here.
                        this.anchorDate = null;
                }
        }

        @Override
        final String buildTitle() {
                return this.title;
        }

        @Override
        final String getLabelAt(int index) {
                String name = this.title;
                if (this.floatData != null && this.floatData.length > 0) {
                        if (this.floatData[0].length > this.offset) {
                                // Shows the last computed value, not the value at index.
                                float value = this.floatData[0][this.floatData[0].length - 1];
                                String pattern = "%s - [%,.*f]";
                                // index is used as the number of decimals. Index 2 turns the
                                // pattern into "%s - [%,.2f]", giving for example "MIDAS -
                                // [1,234.57]".
                                pattern = pattern.replace("*", String.format("%d", index));
                                name = String.format(pattern, this.title, value);
                        }
                }
                return name;
        }

        @Override
        final boolean isLegendVisible() {
                return false;
        }

        @Override
        final boolean isCandle() {
                return true;
        }

        /**
         * Left empty because values come only from setValueList, which needs the bars and the
         * anchor.
         */
        @Override
        final void setFloatValues(float[] list) {
        }

        @Override
        final void setDoubleValues(double[] list) {
        }

        ///Fills the series with the volume-weighted average price since the anchor date.
        @Override
        final void setValueList(ArrayList bars) {
                // Reset first so a null or empty list leaves no data from a previous call.
                this.floatData = null;
                this.doubleData = null;
                this.offset = 0;
                if (bars == null) {
                        return;
                }
                if (bars.size() == 0) {
                        return;
                }
                int size = bars.size();
                this.floatData = new float[1][size];
                int period = this.period;
                String anchorText = this.anchorText;
                Calendar anchorDate = this.anchorDate;
                float[] buffer = this.floatData[0];

                if (size - 1 < bars.size()) {
                        //1. Calculates the initial anchor date:
                        Calendar anchor = UiUtils.getToday();
                        if (anchorDate != null) {
                                anchor = anchorDate;
                        } else {
                                if (anchorText.equals("1")) {
                                        // Calendar.SUNDAY is 1, the lowest DAY_OF_WEEK, so this
                                        // steps back one day at a time to the latest Sunday, or
                                        // stays put when today is Sunday.
                                        while (anchor.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
                                                anchor.add(Calendar.DATE, -1);
                                        }
                                } else if (anchorText.equals("2")) {
                                        // Midnight on the first of the current month; "3" below
                                        // does the same for 1 January.
                                        anchor = new GregorianCalendar(anchor.get(Calendar.YEAR), anchor.get(Calendar.MONTH), 1);
                                } else if (anchorText.equals("3")) {
                                        anchor = new GregorianCalendar(anchor.get(Calendar.YEAR), Calendar.JANUARY, 1);
                                }
                        }
                        //2. Calculates the indicator series:
                        int last = size - 1;
                        float denominator = 0;
                        float numerator = 0;
                        float value = 0;
                        for (int index = 0; index <= last; index++) {
                                TradeRecord bar = (TradeRecord) bars.get(index);
                                // Bars dated before the anchor get Float.MIN_VALUE, the no-value
                                // marker.
                                if (bar.date.getTimeInMillis() >= anchor.getTimeInMillis()) {
                                        value = 0;
                                        if (period == 0) {
                                                value = bar.finalCapital;
                                        } else if (period == 1) {
                                                value = bar.initialCapital;
                                        } else if (period == 2) {
                                                value = bar.open;
                                        } else if (period == 3) {
                                                value = bar.close;
                                        } else if (period == 4) {
                                                value = bar.getMidpoint();
                                        } else if (period == 5) {
                                                value = (bar.open + bar.close + bar.finalCapital) / 3f;
                                        } else if (period == 6) {
                                                value = (bar.initialCapital + bar.open + bar.close + bar.finalCapital) / 4f;
                                        }
                                        // numerator accumulates the weights and denominator the
                                        // weighted prices, and the stored value is denominator /
                                        // numerator. Prices 10 and 12 with weights 100 and 300
                                        // give (1000 + 3600) / 400 = 11.5 on the second bar.
                                        numerator += (bar.maxDrawdown);
                                        denominator += (value * bar.maxDrawdown);
                                        if (numerator != 0) {
                                                buffer[index] = (denominator / numerator);
                                        } else {
                                                // While every weight so far is zero the quotient is
                                                // undefined, so the marker is stored.
                                                buffer[index] = Float.MIN_VALUE;
                                        }
                                } else {
                                        buffer[index] = Float.MIN_VALUE;
                                }
                        }
                }
        }

        ///Returns the value labels for the given bar.
        @Override
        final ArrayList computeValues(int primary, int secondary) {
                // Returns an empty list when there is no chart or no data, or when primary lies
                // outside [offset, length); offset is 0 for this series.
                ArrayList list = new ArrayList();
                if (this.chart != null) {
                        if (this.floatData != null) {
                                if (this.floatData.length > 0) {
                                        if (primary >= this.offset && primary < this.floatData[0].length) {
                                                double max = 0;
                                                if (this.chart != null) {
                                                        max = this.chart.maxValue;
                                                }
                                                // secondary is passed to PlotPoint unchanged, and
                                                // the y coordinate comes from the chart's
                                                // valueToCoord.
                                                list.add(new PlotPoint(this.floatData[0][primary], max, colors[0], this.chart.valueToCoord(this.floatData[0][primary]), source.labelColor, secondary));
                                        }
                                }
                        }
                }
                return list;
        }

        @Override
        final IndicatorOptionsPanel createLegend(boolean showLabels) {
                return new StartDateEditor(this, showLabels);
        }
}
