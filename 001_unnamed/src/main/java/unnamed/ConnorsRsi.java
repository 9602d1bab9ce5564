/*
 * Computes a composite oscillator for each bar as the mean of three parts: an RSI of closes, an
 * RSI of the signed up/down streak length, and a percent rank of the bar's percent change among
 * the previous rankPeriod bars. The constructor reads settings from a numbered key/value config
 * string, toString writes them back with their defaults, and newInstance copies them. setValueList
 * fills floatData[0] from a list of TradeRecord bars. computeValues then turns one bar index into
 * a PlotPoint using the chart's scale and the colors that load takes from ThemeColors.
 */
package unnamed;

import java.util.ArrayList;

final class ConnorsRsi extends ChartSeries {

    /**
     * These starting values are the same defaults that toString passes to MovingAverages for
     * fields 1 to 5.
     */
    int rsiPeriod = 3;
    int streakPeriod = 2;
    int rankPeriod = 100;
    float upperLevel = 70F;
    float lowerLevel = 30F;

    ConnorsRsi() {

        this.init();
    }

    /**
     * init runs first, so any key missing from the config keeps its default. Fields 0 and 1 are
     * skipped, and the rest are read as key/value pairs: fields[i] is the key and fields[i + 1]
     * its value. The bound i < fields.length - 1 drops a trailing key that has no value. Unknown
     * keys are ignored, and a repeated key keeps its last value. The key numbers match the field
     * numbers toString writes.
     */
    ConnorsRsi(final String config) {

        String[] fields;
        this.init();
        if ((fields = MovingAverages.splitFields(config)) != null && fields.length > 0) {
            for (int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.rsiPeriod = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.streakPeriod = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("3")) {
                    this.rankPeriod = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("4")) {
                    this.upperLevel = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.lowerLevel = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("6")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("7")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("8")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("9")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }
        }
    }

    /**
     * Both constructors call this, so every instance has factor 106 and two color slots, which
     * keys 6 and 7 and load fill.
     */
    private void init() {

        this.factor = 106;
        this.allocateColors(2);
    }

    @Override
    public final String toString() {

        final StringBuffer stringbuffer = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }
        // Field 0 holds the series kind derived from factor rather than a user setting, so it is
        // written but not parsed back by the constructor.
        MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(stringbuffer, 1, this.rsiPeriod, 3);
        MovingAverages.appendIntField(stringbuffer, 2, this.streakPeriod, 2);
        MovingAverages.appendIntField(stringbuffer, 3, this.rankPeriod, 100);
        MovingAverages.appendPercentField(stringbuffer, 4, this.upperLevel, 70F);
        MovingAverages.appendPercentField(stringbuffer, 5, this.lowerLevel, 30F);
        MovingAverages.appendColorField(stringbuffer, 6, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendColorField(stringbuffer, 7, this.getColor(1), this.source.greenShade);
        MovingAverages.appendIntField(stringbuffer, 8, this.lineStyle, 0);
        MovingAverages.appendIntField(stringbuffer, 9, this.lineWidth, 0);
        MovingAverages.appendIntField(stringbuffer, 30, this.group, 0);
        return stringbuffer.toString();
    }

    @Override
    final void load(final ThemeColors source, final boolean flag) {

        this.source = source;
        // Slot order must match toString, which compares slot 0 with noticeColor and slot 1 with
        // greenShade.
        this.putColor(0, this.source.noticeColor, flag);
        this.putColor(1, this.source.greenShade, flag);
    }

    @Override
    final boolean isStacked() {

        return true;
    }

    @Override
    public final ChartSeries newInstance() {

        // Building the copy through the no-arg constructor runs init, so factor and the color
        // slots exist before the settings are copied. floatData and offset are not copied, so the
        // copy shows nothing until its own setValueList runs.
        final ConnorsRsi connorsrsi;
        (connorsrsi = new ConnorsRsi()).rsiPeriod = this.rsiPeriod;
        connorsrsi.streakPeriod = this.streakPeriod;
        connorsrsi.rankPeriod = this.rankPeriod;
        connorsrsi.upperLevel = this.upperLevel;
        connorsrsi.lowerLevel = this.lowerLevel;
        connorsrsi.lineStyle = this.lineStyle;
        connorsrsi.lineWidth = this.lineWidth;
        connorsrsi.currentIndex = this.currentIndex;
        connorsrsi.group = this.group;
        this.copyColorsTo(connorsrsi);
        return connorsrsi;
    }

    @Override
    final String buildTitle() {

        return String.format("Connors RSI (%d,%d,%d)", 
                this.rsiPeriod, this.streakPeriod, this.rankPeriod);
    }

    @Override
    final String getLabelAt(final int i) {

        String s = this.buildTitle();
        // The argument i is the number of decimals: "*" is replaced by it, so i = 2 gives the
        // pattern "%s - [%,.2f]". The appended value is always the last element of the series. It
        // is added only when there are more values than the plotting offset.
        if (this.floatData != null 
                            && this.floatData[0].length > this.offset) {
            s = String.format(
                    "%s - [%,.*f]".replace("*", String.format("%d", i)), s, 
                            this.floatData[0][this.floatData[0].length - 1]);
        }
        return s;
    }

    /**
     * The argument is ignored; values are produced only by setValueList.
     */
    @Override
    final void setFloatValues(final float[] af) {
    }

    @Override
    final void setDoubleValues(final double[] ad) {
    }

    /*  Connors RSI = [RSI(Close, 3) + RSI(UpDown Length, 2) + PercentRank(100)] / 3
     */
    @Override
    final void setValueList(final ArrayList arraylist) {

        this.floatData = null;
        this.doubleData = null;
        // Clearing floatData first means a null or empty list leaves no data, and computeValues
        // then returns an empty list for every index. offset is the first index computeValues will
        // plot.
        this.offset = this.count + 2;
        if (arraylist == null 
                || arraylist.size() == 0) {
            return;
        }
        final int size = arraylist.size();
        this.floatData = new float[1][size];
        final float values[] = this.floatData[0];
        final int rsiLength = this.rsiPeriod;
        final int streakLength = this.streakPeriod;
        final int rankLength = this.rankPeriod;
        final ArrayList bars = arraylist;
        final int last = size - 1;
        if (bars != null && last < bars.size()) {
            final float closeRsi[] = new float[last + 1];
            float changePercent[] = new float[last + 1];
            float streaks[] = new float[last + 1];
            float streakRsi[] = new float[last + 1];
            // streak counts consecutive rises as 1, 2, 3 and consecutive falls as -1, -2, -3. A
            // change of direction resets it to 0 before counting, and an unchanged bar sets it to
            // 0. For example, the moves up, up, down, flat give 1, 2, -1, 0.
            int streak = 0;
            for (int n = 0; n <= last; n++) {
                final TradeRecord bar = (TradeRecord)bars.get(n);
                if (bar.finalCapital > bar.previousFinal) {
                    streak = streak < 0 ? 0 : streak;
                    streak++;
                } else if (bar.finalCapital < bar.previousFinal) {
                    streak = streak > 0 ? 0 : streak;
                    streak--;
                } else {
                    streak = 0;
                }
                streaks[n] = streak;
                // The change is divided by the current value, not the previous one: previous 100
                // and final 110 give 10 / 110 * 100, about 9.09. A finalCapital of 0 gives an
                // infinite or NaN float rather than an exception.
                changePercent[n] = (bar.finalCapital - bar.previousFinal) / bar.finalCapital * 100;
            }
            // The close RSI is delegated to MovingAverages over the same bars, with last and
            // rsiLength, writing into closeRsi.
            MovingAverages.computeRsi(arraylist, last, rsiLength, PriceSource.Fechamento, closeRsi);
            final float[] dados = streakRsi;
            final int periodo = streakLength;
            final int atual = last;
            final float[] dadosAux = streaks;
            float gainSum = 0, 
                  lossSum = 0, 
                  gain = 0,
                  avgGain = 0, 
                  avgLoss = 0, 
                  loss = 0;

            // The streak RSI seeds its average gain and loss from the first periodo changes
            // between consecutive streak values, so entries 0 to periodo of streakRsi stay 0. For
            // example, with streaks 1, 2, -1 and periodo 2, the changes +1 and -3 give avgGain 0.5
            // and avgLoss 1.5. If the next streak is 0 (a change of +1), both averages become
            // 0.75, giving an RSI of 50.
            if (atual < dadosAux.length && periodo < dadosAux.length) {
	            for (int n = 1; n <= periodo; n++) {
	                if (dadosAux[n] >= dadosAux[n - 1])
	                    gainSum = gainSum + Math.abs(dadosAux[n] - dadosAux[n - 1]);
	                else 
	                    lossSum = lossSum + Math.abs(dadosAux[n] - dadosAux[n - 1]);
	            }

	            avgGain = gainSum / periodo;
	            avgLoss = lossSum / periodo;
	            for (int n = periodo + 1; n > 0 && n <= atual; n++) {
	                if (dadosAux[n] >= dadosAux[n - 1]) {
	                    gain = Math.abs(dadosAux[n] - dadosAux[n - 1]);
	                    loss = 0;
	                } else {
	                    loss = Math.abs(dadosAux[n] - dadosAux[n - 1]);
	                    gain = 0;
	                }

	                // Wilder smoothing with periodo = 2 is (avg + x) / 2. When both averages are 0
	                // (streaks unchanged), the RSI is 50.
	                avgGain = (avgGain * (periodo - 1) + gain) / periodo;
	                avgLoss = (avgLoss * (periodo - 1) + loss) / periodo;
	                float rsi = avgGain + avgLoss == 0 ? 50 : 100 * (avgGain / (avgGain + avgLoss));

	                if (n < dados.length)
	                   dados[n] = rsi;
	            }
	        }

            // dados: variable for Streak RSI 
            final float streakValues[] = streakRsi;
            
            final int rankPeriod = rankLength;
            // A bar gets a value only past the longest of the three periods. Because rankPeriod is
            // at most maxPeriod and n is greater than maxPeriod, n - back never drops below 1.
            final int maxPeriod = Math.max(Math.max(rsiLength, streakLength), rankLength);

            for (int n = 0; n <= last; n++) {
                if (n > maxPeriod) {
                    int rankCount = 0;
                    for (int back = 1; back <= rankPeriod; back++) {
                        // Ties count as ranked below the current bar. With rankPeriod 100, 73
                        // qualifying bars give 73. If closeRsi is 60 and streakValues is 50, the
                        // bar's value is (60 + 50 + 73) / 3 = 61.
                        if (changePercent[n] >= changePercent[n - back]) {
                            rankCount++;
                        }
                    }

                    // The cast to float keeps rankCount / rankPeriod from being an integer
                    // division, which would yield only 0 or 1.
                    values[n] = (closeRsi[n] + streakValues[n] + (rankCount / (float)rankPeriod) * 100) / 3;
                } else {
                    // Bars that do not have enough history are filled with Float.MIN_VALUE instead
                    // of a computed value.
                    values[n] = Float.MIN_VALUE;
                }
            }

        }
    }

    @Override
    final ArrayList computeValues(final int i, final int j) {

        // The list is empty before offset, past the data, or when no chart or data is set.
        // Otherwise it holds exactly one point. It uses source.labelColor, so load or toString
        // must have set source first.
        final ArrayList arraylist = new ArrayList();
        if (this.chart == null 
                                || this.floatData == null 
                                || i < this.offset
                                || i >= this.floatData[0].length) {
            return arraylist;
        }
        double d = 0.0;
        if (this.chart != null) {
            d = this.chart.maxValue;
        }
        arraylist.add(new PlotPoint(this.floatData[0][i], d, this
                .getColor(0), 
                this.chart.valueToCoord(this.floatData[0][i]), 
                        this.source.labelColor, j));
        return arraylist;
    }

    @Override
    final IndicatorOptionsPanel createLegend(final boolean flag) {

        return new OscillatorSettingsPanel(this, flag);
    }

}
