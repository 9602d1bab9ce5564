/*
 * Computes a derivative oscillator from closing prices: an RSI series is passed through
 * exponentialAverage twice, and a simpleAverage signal line of that result is subtracted.
 * setValueList runs these stages in order and keeps the difference in the single row of floatData.
 * computeValues draws it as one point per bar, coloured by sign when selected is set, and getFlags
 * marks the bars at or above zero. Settings travel as numbered key/value fields read by the string
 * constructor and written by toString with the same keys.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class DerivativeOscillator extends ChartSeries
{

    /**
     * count is the RSI period, firstPeriod and secondPeriod feed the two exponentialAverage
     * passes, and signalPeriod sets the simpleAverage signal line.
     */
    int firstPeriod;
    int secondPeriod;
    int signalPeriod;
    /**
     * Value 2 selects computeSmoothedRsi in setValueList, and any other value selects computeRsi.
     * The value is stored in converted form: toTwoStateCode on reading and fromTwoStateCode on
     * writing.
     */
    int smoothingMethod;

    DerivativeOscillator() {
        firstPeriod = 5;
        secondPeriod = 3;
        signalPeriod = 9;
        smoothingMethod = 2;
        init();
    }

    DerivativeOscillator(String s) {
        firstPeriod = 5;
        secondPeriod = 3;
        signalPeriod = 9;
        smoothingMethod = 2;
        init();
        String fields[];
        if((fields = MovingAverages.splitFields(s)) != null && fields.length > 0) {
            int i = 2;
            do {
                // Keys start at index 2 with one value after each; a key with nothing after it
                // ends the loop, and unknown keys are ignored.
                if(i >= fields.length - 1)
                    break;
                if(fields[i].equals("1"))
                    count = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("2"))
                    firstPeriod = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("3"))
                    secondPeriod = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("4"))
                    signalPeriod = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("5"))
                    smoothingMethod = MovingAverages.toTwoStateCode(MovingAverages.getInteger(fields[i + 1]));
                else
                if(fields[i].equals("6"))
                    selected = MovingAverages.getBoolean(fields[i + 1]);
                else
                if(fields[i].equals("7"))
                    setColor(0, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("8"))
                    setColor(1, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("9"))
                    setColor(2, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("10"))
                    setColor(3, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("11"))
                    lineStyle = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("12"))
                    lineWidth = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("13"))
                    pointSize = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("14"))
                    locked = MovingAverages.getBoolean(fields[i + 1]);
                else
                if(fields[i].equals("30"))
                    group = MovingAverages.getInteger(fields[i + 1]);
                i += 2;
            } while(true);
        }
    }

    /**
     * Both constructors call this after setting the period fields; count 14 is the default
     * toString compares against, and four colours are requested for slots 0 to 3.
     */
    private void init() {
        count = 14;
        factor = (int)'S';
        allocateColors(4);
    }

    /**
     * A missing source gets a fresh ThemeColors first, because the four colour fields take their
     * defaults from it.
     */
    @Override
    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        if(source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(stringbuffer, 1, count, 14);
        MovingAverages.appendIntField(stringbuffer, 2, firstPeriod, 5);
        MovingAverages.appendIntField(stringbuffer, 3, secondPeriod, 3);
        MovingAverages.appendIntField(stringbuffer, 4, signalPeriod, 9);
        MovingAverages.appendIntField(stringbuffer, 5, MovingAverages.fromTwoStateCode(smoothingMethod), 1);
        MovingAverages.appendBooleanField(stringbuffer, 6, selected, false);
        MovingAverages.appendColorField(stringbuffer, 7, getColor(0), source.noticeColor);
        MovingAverages.appendColorField(stringbuffer, 8, getColor(1), source.greenBright);
        MovingAverages.appendColorField(stringbuffer, 9, getColor(2), source.redBright);
        MovingAverages.appendColorField(stringbuffer, 10, getColor(3), source.dangerColor);
        MovingAverages.appendIntField(stringbuffer, 11, lineStyle, 0);
        MovingAverages.appendIntField(stringbuffer, 12, lineWidth, 0);
        MovingAverages.appendIntField(stringbuffer, 13, pointSize, 0);
        MovingAverages.appendBooleanField(stringbuffer, 14, locked, false);
        MovingAverages.appendIntField(stringbuffer, 30, group, 0);
        return stringbuffer.toString();
    }

    /**
     * Slots 0 to 3 take the theme's notice, bright green, bright red and danger colours, the same
     * defaults toString writes.
     */
    @Override
    final void load(ThemeColors theme, boolean f) {
        super.source = theme;
        putColor(0, super.source.noticeColor, f);
        putColor(1, super.source.greenBright, f);
        putColor(2, super.source.redBright, f);
        putColor(3, super.source.dangerColor, f);
    }

    /**
     * floatData and flags are not copied; the copy needs setValueList before it has values.
     */
    @Override
    public final ChartSeries newInstance() {
        DerivativeOscillator derivativeoscillator;
        (derivativeoscillator = new DerivativeOscillator()).firstPeriod = firstPeriod;
        derivativeoscillator.secondPeriod = secondPeriod;
        derivativeoscillator.signalPeriod = signalPeriod;
        derivativeoscillator.count = super.count;
        derivativeoscillator.selected = selected;
        derivativeoscillator.lineStyle = lineStyle;
        derivativeoscillator.lineWidth = lineWidth;
        derivativeoscillator.pointSize = pointSize;
        derivativeoscillator.smoothingMethod = smoothingMethod;
        derivativeoscillator.locked = locked;
        derivativeoscillator.currentIndex = currentIndex;
        derivativeoscillator.group = group;
        copyColorsTo(derivativeoscillator);
        return derivativeoscillator;
    }

    /**
     * With the defaults the title reads "Derivative Oscilador (14,5,3,9)", and " Histograma" is
     * inserted after the name when selected is set.
     */
    @Override
    final String buildTitle() {
        String s = "";
        if(selected)
            s = " Histograma";
        return String.format("Derivative Oscilador%s (%d,%d,%d,%d)", s, Integer.valueOf(count),
                Integer.valueOf(firstPeriod), Integer.valueOf(secondPeriod), Integer.valueOf(signalPeriod));
    }

    /**
     * i is the decimal count of the last bar's value, as in "%,.2f" for i = 2.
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
    final boolean isWeighted() {
        return true;
    }

    /**
     * Rebuilt on each call from the current values, true where a value is 0 or above; with no
     * data, whatever flags already holds is returned.
     */
    @Override
    final boolean[] getFlags() {
        if(floatData != null) {
            int length = floatData[0].length;
            flags = new boolean[length];
            for(int j = 0; j < length; j++)
                flags[j] = floatData[0][j] >= 0.0F;

        }
        return flags;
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
        // + binds tighter than <<, so this is (count + signalPeriod) * 2 + 1, which is 47 with the
        // defaults 14 and 9. Bars before it are still computed but not plotted.
        offset = (count + signalPeriod << 1) + 1;
        if(list == null || list.size() == 0)
            return;
        int size = list.size();
        floatData = new float[1][size];
        float values[] = floatData[0];
        int last = size - 1;
        if(list != null && last < list.size()) {
            float rsi[] = new float[last + 1];
            float firstSmoothing[] = new float[last + 1];
            float secondSmoothing[] = new float[last + 1];
            float signal[] = new float[last + 1];
            // Each stage reads the previous stage's output, so the order must be kept: RSI, first
            // exponential pass, second exponential pass, then signal.
            if(smoothingMethod == 2)
                MovingAverages.computeSmoothedRsi(list, last, count, PriceSource.Fechamento, rsi);
            else
                MovingAverages.computeRsi(list, last, count, PriceSource.Fechamento, rsi);
            MovingAverages.exponentialAverage(rsi, last, firstPeriod, firstSmoothing);
            MovingAverages.exponentialAverage(firstSmoothing, last, secondPeriod, secondSmoothing);
            MovingAverages.simpleAverage(secondSmoothing, last, signalPeriod, signal);
            // Example: a second smoothing of 55 and a signal of 52 give 3, drawn in colour 1 in
            // histogram mode and flagged true by getFlags.
            for(int k = 0; k <= last; k++)
                values[k] = secondSmoothing[k] - signal[k];

        }
    }

    /**
     * In histogram mode colour 1 marks values at or above zero and colour 2 those below; otherwise
     * every point uses colour 0. The list is empty outside [offset, length) or with no chart or
     * data.
     */
    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList arraylist = new ArrayList();
        if(super.chart != null && floatData != null && floatData.length > 0 && index >= offset && index < floatData[0].length) {
            double d = 0.0D;
            if(super.chart != null)
                d = super.chart.maxValue;
            if(selected) {
                Color color;
                if(floatData[0][index] >= 0.0D)
                    color = getColor(1);
                else
                    color = getColor(2);
                arraylist.add(new PlotPoint(floatData[0][index], d, color, super.chart.valueToCoord(floatData[0][index]), super.source.labelColor, position));
            }
            else
            {
                arraylist.add(new PlotPoint(floatData[0][index], d, getColor(0), super.chart.valueToCoord(floatData[0][index]), super.source.labelColor, position));
            }
        }
        return arraylist;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean newColors) {
        return new RsiSettingsPanel(this, newColors);
    }

}
