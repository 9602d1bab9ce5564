/*
 * Builds a three-line price profile per bar and keeps its settings in a field-coded string.
 * setValueList sizes price buckets from the asset's tick size and hands the bars to
 * MovingAverages.buildPeriodBuckets, which fills the three rows of floatData. On intraday charts
 * the chart's own bars are used. On daily charts 30-minute bars are processed into intraValues
 * instead, and each daily bar is then matched by timestamp in barByTime. computeValues emits one
 * PlotPoint per row for a bar, colored with colors 0 to 2. Settings use codes 1 to 8 for the eight
 * colors, 9 to 16 for the display flags, 17 to 23 for integers and 30 for group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

final class TpoProfile extends ChartSeries {

    // Configurable parameters
    int startOffset = 0;
    /**
     * Passed to buildPeriodBuckets as the profile period length and shown in the title, e.g. "TPO
     * Profile (30 min)".
     */
    int timeframeMinutes = 30;
    /**
     * Passed to buildPeriodBuckets. It is stored under code 21 with a default of 70.
     */
    int valueAreaPercent = 70;
    /**
     * Stored under code 23 and copied by newInstance.
     */
    int rowCount = 50;

    // Level display flags
    boolean showPoc = true;
    /**
     * Each display flag defaults to true, is stored under codes 9 to 16 with true as its default,
     * and is copied by newInstance.
     */
    boolean showVah = true;
    boolean showVal = true;
    boolean showVolumeProfile = true;
    boolean showLabels = true;
    boolean showBackground = true;
    boolean showMidline = true;
    boolean showLastValue = true;

    // Private data
    private float[][] intraValues = null;
    /**
     * Returned by getLabels and indexed by sourceIndex in getDisplayName, so sourceIndex is shown
     * only when it is 0 to 2.
     */
    private String[] levelNames = {"POC", "VAH", "VAL"};
    /**
     * Passed to buildPeriodBuckets. The daily branch then reads it with each daily record's time
     * in milliseconds as a Long key, expecting ChartStyle2 values.
     */
    Hashtable barByTime = new Hashtable();

    TpoProfile() {
        init();
    }

    /**
     * Reads code/value pairs from index 2 onward, as toString writes them. Codes 1 to 8 map to
     * color slots 0 to 7, and unknown codes are ignored.
     */
    TpoProfile(String costline) {
        init();
        String[] parametros;
        if((parametros = MovingAverages.splitFields(costline)) != null && parametros.length > 0) {
            for(int index = 2; index < parametros.length - 1; index += 2) {
                if(parametros[index].equals("1"))
                    setColor(0, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("2"))
                    setColor(1, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("3"))
                    setColor(2, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("4"))
                    setColor(3, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("5"))
                    setColor(4, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("6"))
                    setColor(5, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("7"))
                    setColor(6, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("8"))
                    setColor(7, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("9"))
                    showPoc = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("10"))
                    showVah = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("11"))
                    showVal = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("12"))
                    showVolumeProfile = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("13"))
                    showLabels = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("14"))
                    showBackground = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("15"))
                    showMidline = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("16"))
                    showLastValue = MovingAverages.getBoolean(parametros[index + 1]);
                else if(parametros[index].equals("17"))
                    lineStyle = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("18"))
                    lineWidth = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("19"))
                    startOffset = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("20"))
                    timeframeMinutes = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("21"))
                    valueAreaPercent = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("22"))
                    sourceIndex = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("23"))
                    rowCount = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("30"))
                    group = MovingAverages.getInteger(parametros[index + 1]);
            }
        }
    }

    /**
     * Eight color slots match the eight colors that load offers and toString writes. A lineStyle
     * of 1 matches the default that toString compares against.
     */
    private void init() {
        factor = 118;
        lineStyle = 1;
        lineWidth = 0;
        allocateColors(8);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new java.lang.StringBuffer();

        if(source == null)
            source = new ThemeColors();

        // The codes and defaults here must stay in step with the string constructor, init and
        // load. A missing theme is replaced first so the color defaults can be read.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendColorField(buffer, 1, getColor(0), source.noticeColor);
        MovingAverages.appendColorField(buffer, 2, getColor(1), source.blueBright);
        MovingAverages.appendColorField(buffer, 3, getColor(2), source.redBright);
        MovingAverages.appendColorField(buffer, 4, getColor(3), source.blueHighlight);
        MovingAverages.appendColorField(buffer, 5, getColor(4), source.magentaAccent);
        MovingAverages.appendColorField(buffer, 6, getColor(5), source.separatorColor);
        MovingAverages.appendColorField(buffer, 7, getColor(6), source.iconColor);
        MovingAverages.appendColorField(buffer, 8, getColor(7), source.backgroundTint);
        MovingAverages.appendBooleanField(buffer, 9, showPoc, true);
        MovingAverages.appendBooleanField(buffer, 10, showVah, true);
        MovingAverages.appendBooleanField(buffer, 11, showVal, true);
        MovingAverages.appendBooleanField(buffer, 12, showVolumeProfile, true);
        MovingAverages.appendBooleanField(buffer, 13, showLabels, true);
        MovingAverages.appendBooleanField(buffer, 14, showBackground, true);
        MovingAverages.appendBooleanField(buffer, 15, showMidline, true);
        MovingAverages.appendBooleanField(buffer, 16, showLastValue, true);
        MovingAverages.appendIntField(buffer, 17, lineStyle, 1);
        MovingAverages.appendIntField(buffer, 18, lineWidth, 0);
        MovingAverages.appendIntField(buffer, 19, startOffset, 0);
        MovingAverages.appendIntField(buffer, 20, timeframeMinutes, 30);
        MovingAverages.appendIntField(buffer, 21, valueAreaPercent, 70);
        MovingAverages.appendIntField(buffer, 22, sourceIndex, -1);
        MovingAverages.appendIntField(buffer, 23, rowCount, 50);
        MovingAverages.appendIntField(buffer, 30, group, 0);

        return buffer.toString();
    }

    @Override
    final void load(ThemeColors source, boolean force) {
        // The theme is kept for toString defaults and for the label color in computeValues. Each
        // of the eight slots is offered its theme color, with force passed through.
        this.source = source;
        putColor(0, this.source.noticeColor, force);
        putColor(1, this.source.blueBright, force);
        putColor(2, this.source.redBright, force);
        putColor(3, this.source.blueHighlight, force);
        putColor(4, this.source.magentaAccent, force);
        putColor(5, this.source.separatorColor, force);
        putColor(6, this.source.iconColor, force);
        putColor(7, this.source.backgroundTint, force);
    }

    @Override
    public final ChartSeries newInstance() {
        TpoProfile aaux = new TpoProfile();
        aaux.count = count;
        aaux.lineStyle = lineStyle;
        aaux.lineWidth = lineWidth;
        aaux.selected = selected;
        aaux.group = group;
        aaux.sourceIndex = sourceIndex;
        aaux.showPoc = showPoc;
        aaux.showVah = showVah;
        aaux.showVal = showVal;
        aaux.showVolumeProfile = showVolumeProfile;
        aaux.showLabels = showLabels;
        aaux.showBackground = showBackground;
        aaux.showMidline = showMidline;
        aaux.showLastValue = showLastValue;
        aaux.startOffset = startOffset;
        aaux.timeframeMinutes = timeframeMinutes;
        aaux.valueAreaPercent = valueAreaPercent;
        aaux.rowCount = rowCount;
        copyColorsTo(aaux);
        return aaux;
    }

    @Override
    final String[] getLabels() {
        return levelNames;
    }

    @Override
    final String buildTitle() {
        return (String.format("TPO Profile (%d min)", timeframeMinutes));
    }

    /**
     * With the default sourceIndex of -1, only the title is shown. For example, sourceIndex 1
     * gives "TPO Profile (30 min) [VAH]".
     */
    @Override
    final String getDisplayName() {
        String title = buildTitle();
        if(sourceIndex >= 0 && sourceIndex < levelNames.length)
            title = String.format("%s [%s]", title, levelNames[sourceIndex]);
        return title;
    }

    @Override
    final String getLabelAt(int places) {
        String titulo = buildTitle();
        // Float.MIN_VALUE marks daily bars that had no profile entry, so for such a last bar the
        // label stays the bare title.
        if(floatData != null && floatData[0].length > offset) {
            float valor = floatData[0][floatData[0].length - 1];
            if(valor != Float.MIN_VALUE)
                titulo = String.format("%s - [%,.*f]".replace("*", String.format("%d", places)), titulo, valor);
        }
        return titulo;
    }

    @Override
    final boolean isLegendVisible() {
        return false;
    }

    @Override
    final boolean isCandle() {
        return true;
    }

    @Override
    final void setFloatValues(float[] values) {
        // Indicator values are based on the base candle values
    }

    @Override
    final void setDoubleValues(double[] values) {
        // Indicator values are based on the base candle values
    }

    @Override
    final void setValueList(ArrayList valueList) {
        // Indicator's start offset
        offset = 0;

        if(valueList == null || valueList.size() == 0)
            return;

        // Create the data table
        final int size = valueList.size();
        // The table is kept when the bar count is unchanged, so cells this call does not write
        // keep their earlier values.
        if(floatData == null || size != floatData[0].length) {
            floatData = new float[3][size];
        }

        // Compute the tick size for step calculation in value buckets
        float stepValue = (float) AssetCatalog.getTickSize(label);
        Asset tableItem = AssetCatalog.getItem(label);
        if(tableItem != null && tableItem.kind == 4)
            stepValue = (float) 5;

        // Minimum margin for today's date is looked up per call and passed to buildPeriodBuckets.
        final int minMargin = MarginSchedule.getMinMargin(label, UiUtils.getToday());

        // Call the static calculation method
        if (HistoryCache.isIntraday(type)) {
            // On intraday charts the bucket pass runs directly on the chart bars, using the
            // chart's own period length in minutes.
            MovingAverages.buildPeriodBuckets(valueList, stepValue, minMargin, HistoryCache.periodMinutes(type, index), timeframeMinutes, valueAreaPercent,
                    startOffset, floatData, barByTime);
        } else if (type == TimeFrame.Diario) {
            ArrayList values;
            // Daily charts build the profile from cached 30-minute bars; other non-intraday types
            // get a table that this method leaves unfilled.
            if ((values = HistoryCache.getBars(label, TimeFrame.Intra30, 0)) != null) {
                int amostras = values.size();
                if (intraValues == null || amostras != intraValues[0].length) {
                    intraValues = new float[3][amostras];
                }
                MovingAverages.buildPeriodBuckets(values, stepValue, minMargin, 30, timeframeMinutes, valueAreaPercent, startOffset, intraValues, barByTime);
                // Daily cells are rewritten only when the last row-0 value differs from the last
                // 30-minute row-0 value, so an unchanged result skips the remapping pass.
                if (amostras > 0 && floatData[0][size - 1] != intraValues[0][amostras - 1]) {
                    for (int ind = 0; ind < size; ind++) {
                        // Get the record time
                        TradeRecord record = (TradeRecord) valueList.get(ind);
                        Long recordTime = record.date.getTimeInMillis();

                        ChartStyle2 vpData = null;
                        // A match needs the daily record's time in milliseconds to equal a key
                        // exactly. When there is none, all three rows get Float.MIN_VALUE, which
                        // getLabelAt recognizes.
                        if (barByTime.containsKey(recordTime))
                            vpData = (ChartStyle2) barByTime.get(recordTime);

                        if (vpData != null) {

                            floatData[0][ind] = vpData.titleSize;
                            floatData[1][ind] = vpData.labelSize;
                            floatData[2][ind] = vpData.axisWidth;

                        } else {
                            floatData[0][ind] = Float.MIN_VALUE;
                            floatData[1][ind] = Float.MIN_VALUE;
                            floatData[2][ind] = Float.MIN_VALUE;
                        }
                    }
                }
            } else {
                // With no 30-minute bars cached, only the label and a timeframe are stored on the
                // AppController instance, and floatData keeps its earlier contents.
                AppController gui = AppController.getInstance();
                gui.requestedLabel = label;
                gui.requestedTimeFrame = TimeFrame.Intra15;
            }
        }
    }

    @Override
    final ArrayList computeValues(int posicao, int indice) {
        ArrayList valores = new ArrayList();

        // Is the chart initialized?
        if(chart != null && floatData != null && floatData.length >= 3 && posicao >= offset && posicao < floatData[0].length) {
            double topValue = 0;
            if(chart != null) topValue = chart.maxValue;
            valores.add(new PlotPoint(floatData[0][posicao], topValue, getColor(0), chart.valueToCoord(floatData[0][posicao]), source.labelColor, indice));
            valores.add(new PlotPoint(floatData[1][posicao], topValue, getColor(1), chart.valueToCoord(floatData[1][posicao]), source.labelColor, indice));
            valores.add(new PlotPoint(floatData[2][posicao], topValue, getColor(2), chart.valueToCoord(floatData[2][posicao]), source.labelColor, indice));
        }

        return valores;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean complete) {
        return new MarketProfileSettingsPanel(this, complete);
    }
}
