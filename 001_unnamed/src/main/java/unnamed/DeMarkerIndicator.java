/*
 * Computes an oscillator from TradeRecord bars into the single row of floatData. setValueList
 * measures how far each bar's open rose above the previous open and how far its close fell below
 * the previous close, smooths both series with the chosen average type, and stores the share of
 * the smoothed rises in the smoothed total. computeValues and getLabelAt read that row, while the
 * upper and lower levels are kept and serialized alongside it. Settings are numbered key/value
 * fields read by the string constructor and written by toString.
 */
package unnamed;

import java.util.ArrayList;

final class DeMarkerIndicator extends ChartSeries
{

    MovingAverageType maType;
    /**
     * The same level defaults appear in all three constructors and in toString, so they must
     * change together.
     */
    float upperLevel;
    float lowerLevel;

    DeMarkerIndicator() {
        maType = MovingAverageType.Aritmetica;
        upperLevel = 0.7F;
        lowerLevel = 0.3F;
        init(14);
    }

    /**
     * Used by newInstance to carry the period over; the other settings are copied there after
     * construction.
     */
    private DeMarkerIndicator(int i) {
        maType = MovingAverageType.Aritmetica;
        upperLevel = 0.7F;
        lowerLevel = 0.3F;
        init(i);
    }

    DeMarkerIndicator(String s) {
        maType = MovingAverageType.Aritmetica;
        upperLevel = 0.7F;
        lowerLevel = 0.3F;
        init(14);
        String fields[];
        if((fields = MovingAverages.splitFields(s)) != null && fields.length > 0) {
            int i = 2;
            do {
                // Pairs start at index 2; a key with no value after it ends the loop, and unknown
                // keys are skipped.
                if(i >= fields.length - 1)
                    break;
                if(fields[i].equals("1"))
                    count = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("2"))
                    upperLevel = MovingAverages.getFloat(fields[i + 1]);
                else
                if(fields[i].equals("3"))
                    lowerLevel = MovingAverages.getFloat(fields[i + 1]);
                else
                if(fields[i].equals("4"))
                    setColor(0, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("5"))
                    setColor(1, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("6"))
                    lineStyle = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("7"))
                    lineWidth = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("8"))
                    maType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
                else
                if(fields[i].equals("9"))
                    locked = MovingAverages.getBoolean(fields[i + 1]);
                else
                if(fields[i].equals("30"))
                    group = MovingAverages.getInteger(fields[i + 1]);
                i += 2;
            } while(true);
        }
    }

    /**
     * count is the smoothing period, and factor is the type code toString writes as field 0; two
     * colours are requested for slots 0 and 1.
     */
    private void init(int i) {
        count = i;
        factor = (int)'N';
        allocateColors(2);
    }

    /**
     * A missing source gets a fresh ThemeColors first, since the colour fields take their defaults
     * from it.
     */
    @Override
    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        if(source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(stringbuffer, 1, count, 14);
        MovingAverages.appendPercentField(stringbuffer, 2, upperLevel, 0.7F);
        MovingAverages.appendPercentField(stringbuffer, 3, lowerLevel, 0.3F);
        MovingAverages.appendColorField(stringbuffer, 4, getColor(0), source.noticeColor);
        MovingAverages.appendColorField(stringbuffer, 5, getColor(1), source.greenShade);
        MovingAverages.appendIntField(stringbuffer, 6, lineStyle, 0);
        MovingAverages.appendIntField(stringbuffer, 7, lineWidth, 0);
        MovingAverages.appendIntField(stringbuffer, 8, MovingAverages.fromMovingAverageType(maType), 0);
        MovingAverages.appendBooleanField(stringbuffer, 9, locked, false);
        MovingAverages.appendIntField(stringbuffer, 30, group, 0);
        return stringbuffer.toString();
    }

    /**
     * The theme's notice and green-shade colours go to slots 0 and 1, matching the defaults
     * toString writes for fields 4 and 5.
     */
    @Override
    final void load(ThemeColors theme, boolean f) {
        super.source = theme;
        putColor(0, super.source.noticeColor, f);
        putColor(1, super.source.greenShade, f);
    }

    /**
     * floatData is not copied; the copy needs setValueList before it has values.
     */
    @Override
    public final ChartSeries newInstance() {
        DeMarkerIndicator demarkerindicator;
        (demarkerindicator = new DeMarkerIndicator(count)).maType = maType;
        demarkerindicator.lowerLevel = lowerLevel;
        demarkerindicator.upperLevel = upperLevel;
        demarkerindicator.lineStyle = lineStyle;
        demarkerindicator.lineWidth = lineWidth;
        demarkerindicator.locked = locked;
        demarkerindicator.currentIndex = currentIndex;
        demarkerindicator.group = group;
        copyColorsTo(demarkerindicator);
        return demarkerindicator;
    }

    @Override
    final String buildTitle() {
        return String.format("Demarker (%d)", Integer.valueOf(count));
    }

    /**
     * i is the decimal count, as in "%,.2f" for i = 2, applied to the last bar's value.
     */
    @Override
    final String getLabelAt(int i) {
        String s = buildTitle();
        if(floatData != null && floatData[0].length > offset) {
            s = String.format("%s - [%,.*f]".replace("*", String.format("%d", Integer.valueOf(i))), s,
                    Float.valueOf(floatData[0][floatData[0].length - 1]));
        }
        return s;
    }

    @Override
    final void setFloatValues(float f[]) {
    }

    @Override
    final void setDoubleValues(double d[]) {
    }

    @Override
    final void setValueList(ArrayList list) {
        floatData = (float[][])null;
        doubleData = (double[][])null;
        // With the default period 14 the offset is 16, so the first two computed bars, 14 and 15,
        // are not plotted; offset is set even when the list is empty.
        offset = count + 2;
        if(list == null || list.size() == 0)
            return;
        int size = list.size();
        floatData = new float[1][size];
        int period = count;
        MovingAverageType type = maType;
        float values[] = floatData[0];
        int last = size - 1;
        if(list != null && last < list.size()) {
            float rises[] = new float[last + 1];
            float falls[] = new float[last + 1];
            float averageRises[] = new float[last + 1];
            float averageFalls[] = new float[last + 1];
            // Index 0 has no previous bar and keeps 0 in both series. Each entry is non-negative:
            // the rise of the open or the fall of the close, otherwise 0.
            for(int k = 1; k <= last; k++) {
                TradeRecord current = (TradeRecord)list.get(k);
                TradeRecord previous = (TradeRecord)list.get(k - 1);
                if(current.open > previous.open)
                    rises[k] = current.open - previous.open;
                else
                    rises[k] = 0.0F;
                if(current.close < previous.close)
                    falls[k] = previous.close - current.close;
                else
                    falls[k] = 0.0F;
            }

            // VolumeAdjusted weights both series by the bars' volumes; every other type goes
            // through smoothSeries with the same period.
            if(type != MovingAverageType.VolumeAdjusted) {
                MovingAverages.smoothSeries(rises, last, period, type, averageRises);
                MovingAverages.smoothSeries(falls, last, period, type, averageFalls);
            }
            else {
                float volumes[] = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
                MovingAverages.volumeWeightedAverage(rises, volumes, last, period, averageRises);
                MovingAverages.volumeWeightedAverage(falls, volumes, last, period, averageFalls);
            }
            // Bars before period stay 0. Example: averaged rises of 0.6 and falls of 0.4 give 0.6
            // / 1.0 = 0.6. A zero total divides by 1 instead, so the value is averageRises[k]
            // rather than a division by zero.
            for(int k = period; k <= last; k++) {
                float f;
                if((f = averageRises[k] + averageFalls[k]) == 0.0F)
                    f = 1.0F;
                values[k] = averageRises[k] / f;
            }

        }
    }

    /**
     * One point per bar in [offset, length), in colour 0; otherwise an empty list.
     */
    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList arraylist = new ArrayList();
        if(super.chart != null && floatData != null && index >= offset && index < floatData[0].length) {
            double d = 0.0D;
            if(super.chart != null)
                d = super.chart.maxValue;
            arraylist.add(new PlotPoint(floatData[0][index], d, getColor(0), super.chart.valueToCoord(floatData[0][index]), super.source.labelColor, position));
        }
        return arraylist;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean newColors) {
        return new LevelsPanel(this, newColors);
    }

}
