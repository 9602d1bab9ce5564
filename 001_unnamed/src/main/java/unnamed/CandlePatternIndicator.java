/*
 * Marks candlestick patterns bar by bar in a price list, for a series that draws nothing itself.
 * Settings arrive as text of numbered key/value fields and leave through toString under the same
 * keys, so the String constructor and toString must agree on the numbering. setValueList picks a
 * tolerance from the bar timeframe and runs the pattern detectors in a fixed order. It stores each
 * bar's pattern code in the single row of floatData, where 0 means no pattern. patternIndex
 * chooses one detector, or all of them when it is 0.
 */
package unnamed;

import java.util.ArrayList;

final class CandlePatternIndicator extends ChartSeries {

    /**
     * Indexes patternNames. A value of 0 runs every detector in setValueList, and each value from
     * 1 to 8 runs only its own detector. The default is 8.
     */
    int patternIndex = 8;
    boolean useFilter = true;
    /**
     * buildTitle reads this array at patternIndex, so patternIndex must stay within 0..8.
     */
    String[] patternNames = {"Todos", "Doji", "Harami", "Engolfo", "Martelo", "Marubozu", "Keri Ashi", "Evening Star", "Morning Star"};

    /**
     * Holds 16 entries at positions 0 to 15. The codes that setValueList steps over run in pairs
     * here: 4 to 7 and 12, 13 skip one extra bar, and 14, 15 skip two.
     */
    String[] patternDescriptions = {"", "Doji",
            "Dragonfly Doji", "Gravestone Doji",
            "Harami de alta", "Harami de baixa",
            "Engolfo de alta", "Engolfo de baixa",
            "Martelo", "Martelo invertido",
            "Marubozu de alta", "Marubozu de baixa",
            "Keri Ashi de alta", "Keri Ashi de baixa",
            "Evening Star", "Morning Star"};

    CandlePatternIndicator() {
        super();
        init();
    }

    /**
     * From index 2 on, splitFields yields key and value pairs, and the first pair is skipped. Keys
     * 1 to 6 and 30 match the keys toString writes. Unknown keys are ignored. A trailing key with
     * no value is never read, because the loop stops at length - 1.
     */
    CandlePatternIndicator(String text) {
        super();
        init();
        String[] values;

        if ((values = MovingAverages.splitFields(text)) != null &&
                values.length > 0) {
            int i = 2;
            while (i < values.length - 1) {
                if (values[i].equals("1"))
                    this.patternIndex = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("2"))
                    this.useFilter = MovingAverages.getBoolean(values[i + 1]);
                else if (values[i].equals("3"))
                    this.setColor(0, MovingAverages.getColor(values[i + 1]));
                else if (values[i].equals("4"))
                    this.lineStyle = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("5"))
                    this.lineWidth = MovingAverages.getInteger(values[i + 1]);
                else if (values[i].equals("6"))
                    this.locked = MovingAverages.getBoolean(values[i + 1]);
                else if (values[i].equals("30"))
                    this.group = MovingAverages.getInteger(values[i + 1]);
                i += 2;
            }
        }
    }

    /**
     * toString writes factor 69 through codeToIndex as field 0. The single colour slot allocated
     * here is slot 0, which load and toString use.
     */
    private void init() {
        this.factor = 69;
        this.allocateColors(1);
    }

    @Override
    public final String toString() {
        // The last argument of each append call is that field's default, such as 8 for
        // patternIndex and true for useFilter. These match the values the fields start with.
        StringBuffer buf = new StringBuffer();
        // A default ThemeColors is created if load has not run yet, so that noticeColor can serve
        // as the colour default.
        if (this.source == null)
            this.source = new ThemeColors();
        MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buf, 1, this.patternIndex, 8);
        MovingAverages.appendBooleanField(buf, 2, this.useFilter, true);
        MovingAverages.appendColorField(buf, 3, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendIntField(buf, 4, this.lineStyle, 0);
        MovingAverages.appendIntField(buf, 5, this.lineWidth, 0);
        MovingAverages.appendBooleanField(buf, 6, this.locked, false);
        MovingAverages.appendIntField(buf, 30, this.group, 0);
        return buf.toString();
    }

    @Override
    final void load(ThemeColors scheme, boolean reset) {
        // toString reads the stored scheme. The reset flag is passed on to putColor.
        this.source = scheme;
        this.putColor(0, this.source.noticeColor, reset);
    }

    @Override
    public final ChartSeries newInstance() {
        // The no-argument constructor has already run init, so the copy has its colour slot before
        // copyColorsTo runs.
        CandlePatternIndicator ser = new CandlePatternIndicator();
        ser.patternIndex = this.patternIndex;
        ser.useFilter = this.useFilter;
        ser.lineStyle = this.lineStyle;
        ser.lineWidth = this.lineWidth;
        ser.sourceIndex = this.sourceIndex;
        ser.locked = this.locked;
        ser.currentIndex = this.currentIndex;
        ser.group = this.group;
        this.copyColorsTo(ser);
        return ser;
    }

    @Override
    final String buildTitle() {
        // Index 0 gives the plural generic title. Any other index appends its name, so 3 gives
        // "Padrão de Candlestick (Engolfo)".
        if (this.patternIndex == 0)
            return "Padrões de Candlestick";
        else
            return String.format("Padrão de Candlestick (%s)", this.patternNames[this.patternIndex]);

    }

    @Override
    final String getLabelAt(int index) {
        return this.buildTitle();
    }

    @Override
    final boolean isSub() {
        return true;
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
     * Pattern codes stay in floatData rather than becoming plot points, which fits computeValues
     * returning null.
     */
    @Override
    final boolean isDrawable() {
        return false;
    }

    @Override
    final void setFloatValues(float[] values) {

    }

    @Override
    final void setDoubleValues(double[] values) {

    }

    @Override
    final void setValueList(ArrayList list) {
        int i;

        // Old data is dropped and offset is set to 0, so every bar from the first can hold a code.
        this.floatData = null;
        this.doubleData = null;
        this.offset = 0;
        i = list.size();
        // The array has one row with one slot per bar. Bars stepped over by the multi-bar skip
        // below are never written and keep Java's default of 0.
        this.floatData = new float[1][i];
        int pattern = this.patternIndex;
        TimeFrame tf = this.type;
        float[] patterns = this.floatData[0];
        int j;

        int range = i - 1;
        ArrayList data = list;
        float scaler = 1.0f;

        if (data == null || patterns == null || range >= data.size())
            return;

        try {
            // detection tolerance depends on the bar timeframe
            if (tf != TimeFrame.Anual && tf != TimeFrame.Trimestral && tf != TimeFrame.Mensal) {
                if (tf == TimeFrame.Semanal)
                    scaler = 2.0f;
                else if (tf == TimeFrame.Intra1 || tf == TimeFrame.Intra2 || tf == TimeFrame.Intra3 || tf == TimeFrame.Intra4)
                    scaler = 0.01f;
                else if (tf == TimeFrame.Intra5 || tf == TimeFrame.Intra10)
                    scaler = 0.02f;
                else if (tf == TimeFrame.Intra15 || tf == TimeFrame.Intra20)
                    scaler = 0.04f;
                else if (tf != TimeFrame.Diario)
                    scaler = 0.2f;
            } else {
                scaler = 4.0f;
            }
            // When pattern is 0, the detector for index 8 runs first, then those for 7, 2, 3, 6,
            // 1, 4 and 5. Each later detector runs only while i is still -1, so the first match
            // decides the bar's code.
            for (j = 0; j < data.size(); j++) {
                i = -1;
                if (pattern == 0 || pattern == 8)
                    i = MovingAverages.detectPatternEight(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 7)) //STAR
                    i = MovingAverages.detectPatternSeven(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 2)) //HARAMI
                    i = MovingAverages.detectPatternTwo(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 3)) //ENGOLFO
                    i = MovingAverages.detectPatternThree(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 6)) //KERIASHI
                    i = MovingAverages.detectPatternSix(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 1)) //DOJI
                    i = MovingAverages.detectPatternOne(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 4)) //MARTELO
                    i = MovingAverages.detectPatternFour(data, j, scaler);
                if (i == -1 && (pattern == 0 || pattern == 5)) //MARUBOZU
                    i = MovingAverages.detectPatternFive(data, j, scaler);
                if (i == -1) {
                    patterns[j] = 0.0f;
                }
                else {
                    // Example: code 14 found at j = 10 adds 2, and the loop then adds 1, so the
                    // next bar examined is 13. Bars 11 and 12 stay 0.
                    patterns[j] = i;
                    // multi-bar patterns skip the bars they cover
                    if (i == 4 || i == 5 || i == 6 || i == 7 || i == 12 || i == 13)
                        j++;
                    else if (i == 14 || i == 15)
                        j += 2;
                }
            }
        } catch (Exception exp) {

        }

    }

    @Override
    final ArrayList computeValues(int metric, int location) {
        return null;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean full) {
        return new IndicatorColorPanel(this, full);
    }
}
