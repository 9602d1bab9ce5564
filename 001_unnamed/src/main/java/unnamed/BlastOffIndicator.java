/*
 * Plots, for every bar, the candle body as a percentage of the bar's open-to-close span. The body
 * is taken from finalCapital and initialCapital. setValueList fills one float row from the trade
 * list, and computeValues turns each in-range sample into a PlotPoint in the first color.
 * Settings, including a percent threshold and two colors, round-trip through toString and the
 * string constructor as numbered tag/value fields.
 */
package unnamed;

import java.util.ArrayList;

final class BlastOffIndicator extends ChartSeries
{
    /**
     * Written as percent field 1 and read back from tag 1; the computation here does not use it.
     */
    float threshold;

    BlastOffIndicator()
    {
        init();
    }
    
    /**
     * Defaults: threshold 20, factor code 104 (field 0 in toString), two color slots.
     */
    private void init()
    {
        threshold = 20;
        factor = 104;
        allocateColors(2);
    }
    
    @Override
    public final String toString()
    {
        StringBuffer indicadorStr = new StringBuffer();

        if (source == null)
            source = new ThemeColors();

        MovingAverages.appendIntField(indicadorStr, 0, MovingAverages.codeToIndex(factor), -1);
        // Tags 1–6 and 30 match the keys the string constructor reads back.
        MovingAverages.appendPercentField(indicadorStr, 1, threshold, 20.0f);
        MovingAverages.appendColorField(indicadorStr, 2, getColor(0), source.blueDim);
        MovingAverages.appendColorField(indicadorStr, 3, getColor(1), source.greenShade);
        MovingAverages.appendIntField(indicadorStr, 4, lineStyle, 0);
        MovingAverages.appendIntField(indicadorStr, 5, lineWidth, 0);
        MovingAverages.appendBooleanField(indicadorStr, 6, locked, false);
        MovingAverages.appendIntField(indicadorStr, 30, group, 0);

        return indicadorStr.toString();
    }

    BlastOffIndicator(String indStr)
    {
        init();

        String[] valores;
        valores = MovingAverages.splitFields(indStr);
        if (valores == null || valores.length <= 0)
            return;
        
        // Same tag/value pairing as the other indicators: the first two elements are skipped, and
        // a trailing lone tag is dropped.
        for (int i = 2; i < valores.length - 1; i+= 2)
        {
            if (valores[i].equals("1"))
                threshold = MovingAverages.getFloat(valores[i + 1]);
            else if (valores[i].equals("2"))
                setColor(0, MovingAverages.getColor(valores[i + 1]));
            else if (valores[i].equals("3"))
                setColor(1, MovingAverages.getColor(valores[i + 1]));
            else if (valores[i].equals("4"))
                lineStyle = MovingAverages.getInteger(valores[i + 1]);
            else if (valores[i].equals("5"))
                lineWidth = MovingAverages.getInteger(valores[i + 1]);
            else if (valores[i].equals("6"))
                locked = MovingAverages.getBoolean(valores[i + 1]);
            else if (valores[i].equals("30"))
                group = MovingAverages.getInteger(valores[i + 1]);
        }

    }
    
    @Override
    final void load(ThemeColors source, boolean isMobile)
    {
        this.source = source;
        
        putColor(0, this.source.blueDim, isMobile);
        putColor(1, this.source.greenShade, isMobile);
    }
    
    @Override
    final boolean isNumeric()
    {
        return true;
    }
    
    @Override
    public final ChartSeries newInstance()
    {
        // Only settings and colors are copied; computed values are rebuilt by setValueList on the
        // copy.
        BlastOffIndicator i = new BlastOffIndicator();
        i.threshold = threshold;
        i.lineStyle = lineStyle;
        i.lineWidth = lineWidth;
        i.locked = locked;
        i.currentIndex = currentIndex;
        i.group = group;

        copyColorsTo(i);
        
        return i;
    }
    
    @Override
    final void setFloatValues(float[] floatData)
    {
    }
    
    @Override
    final void setDoubleValues(double[] doubleData)
    {
    }
    
    @Override
    final void setValueList(ArrayList tradebase)
    {
        floatData = null;
        doubleData = null;
        
        // No warm-up period: every bar has a value, so drawing starts at sample 0.
        offset = 0;
        if (tradebase == null || tradebase.size() == 0)
            return;
        
        int size = tradebase.size();
        floatData = new float[1][size];
        float[] values = floatData[0];
        int last = size - 1;

        if (last >= tradebase.size())
            return;

        // Candle body as a percentage of the bar range
        for (int i = 0; i <= last; i++)
        {
            // Example: finalCapital 12, initialCapital 10, open 15, close 10 give 2 / 5 × 100 =
            // 40. When open is below close the span is negative, so the result is negative.
            TradeRecord bar = (TradeRecord)tradebase.get(i);
            float body = Math.abs(bar.finalCapital - bar.initialCapital);
            float range = bar.open - bar.close;

            // A zero span stores 0 instead of dividing by zero.
            if (range != 0.0f)
                values[i] = body / range * 100.0f;
            else
                values[i] = 0.0f;
        }
    }

    @Override
    final ArrayList computeValues(int sample, int panel)
    {
        ArrayList valores = new ArrayList();
        double step;
        
        // No sentinel check here: every sample inside the array is drawn.
        if (chart == null || floatData == null || sample < offset || sample >= floatData[0].length)
            return valores;
        
        step = 0;
        if (chart != null)
            step = chart.maxValue;

        valores.add(new PlotPoint(floatData[0][sample], 
                                  step, 
                                  getColor(0),
                                  chart.valueToCoord(floatData[0][sample]),
                                  source.labelColor,
                                  panel));
        
        return valores;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean isMobile)
    {
        return new LimitPanel(this, isMobile);
    }

    @Override
    final String buildTitle()
    {
        return "Blast Off";
    }

    @Override
    final String getLabelAt(int sample)
    {
        String resultado = buildTitle();
        
        if (floatData != null && floatData[0].length > offset)
        {
            String formato = "%s - [%,.*f]";
            // As in the beta indicator, the last bar's value is shown and the sample argument sets
            // the number of decimals; sample 1 yields "%s - [%,.1f]".
            formato = formato.replace("*", String.format("%d", sample));
            resultado = String.format(formato, resultado, floatData[0][floatData[0].length - 1]);
        }
        
        return resultado;
    }
}
