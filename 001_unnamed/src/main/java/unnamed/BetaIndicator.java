/*
 * Computes a rolling beta for each bar: the least-squares slope of the series' percentage returns
 * against those of a benchmark symbol, whose bars come from HistoryCache. setValueList aligns each
 * bar with the latest benchmark bar not after it, derives both return series and fills one float
 * row. Bars with no beta hold Float.MIN_VALUE. computeValues and getLabelAt treat that as blank.
 * Settings round-trip through toString and the string constructor as numbered tag/value fields
 * built by MovingAverages.
 */
package unnamed;

import java.util.ArrayList;

final class BetaIndicator extends ChartSeries
{

    /**
     * Benchmark symbol; when null or empty, getBuffer returns null and the title is the plain
     * "Beta".
     */
    String symbol = "";
    PriceSource priceSource = PriceSource.Fechamento;

    BetaIndicator()
    {
        init(21);
    }
    
    /**
     * Sets the defaults both constructors share: a 21-bar window, factor code 74 (written as field
     * 0 by toString) and a single color slot.
     */
    private void init(int numberOfPeriods)
    {
        count = 21;
        factor = 74;
        allocateColors(1);
    }
    
    @Override
    public final String toString()
    {
        StringBuffer indicadorStr = new StringBuffer();

        // Created lazily so the default-color argument below has a theme to read even if load was
        // never called.
        if (source == null)
            source = new ThemeColors();

        // Tags 0–7 and 30 are the keys the string constructor reads back; field 0 carries the type
        // code and is not read there.
        MovingAverages.appendIntField(indicadorStr, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(indicadorStr, 1, count, 21);
        MovingAverages.appendColorField(indicadorStr, 2, getColor(0), source.orangeAccent);
        MovingAverages.appendIntField(indicadorStr, 3, lineStyle, 0);
        MovingAverages.appendIntField(indicadorStr, 4, lineWidth, 0);
        MovingAverages.appendIntField(indicadorStr, 5, MovingAverages.fromPriceSource(priceSource), 0);
        MovingAverages.appendStringField(indicadorStr, 6, symbol, "");
        MovingAverages.appendBooleanField(indicadorStr, 7, locked, false);
        MovingAverages.appendIntField(indicadorStr, 30, group, 0);

        return indicadorStr.toString();
    }

    BetaIndicator(String indStr)
    {
        init(21);
 
        String[] valores;
        valores = MovingAverages.splitFields(indStr);
        if (valores == null || valores.length <= 0)
            return;
        
        // After the first two elements the array holds tag/value pairs, so i steps by two. The
        // bound length - 1 guarantees i + 1 exists, so a trailing lone tag is dropped. Unknown
        // tags are ignored.
        for (int i = 2; i < valores.length - 1; i+= 2)
        {
            if (valores[i].equals("1"))
                count = MovingAverages.getInteger(valores[i + 1]);
            else if (valores[i].equals("2"))
                setColor(0, MovingAverages.getColor(valores[i + 1]));
            else if (valores[i].equals("3"))
                lineStyle = MovingAverages.getInteger(valores[i + 1]);
            else if (valores[i].equals("4"))
                lineWidth = MovingAverages.getInteger(valores[i + 1]);
            else if (valores[i].equals("5"))
                priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(valores[i + 1]));
            else if (valores[i].equals("6"))
                symbol = MovingAverages.getString(valores[i + 1]);
            else if (valores[i].equals("7"))
                locked = MovingAverages.getBoolean(valores[i + 1]);
            else if (valores[i].equals("30"))
               group = MovingAverages.getInteger(valores[i + 1]);
        }
    }
    
    @Override
    final void load(ThemeColors source, boolean isMobile)
    {
        this.source = source;
        putColor(0, this.source.orangeAccent, isMobile);
    }
    
    @Override
    public final ChartSeries newInstance()
    {
        // Copies settings and colors only; the copy has no computed data until its own
        // setValueList runs.
        BetaIndicator i = new BetaIndicator();
        i.priceSource = priceSource;
        i.symbol = symbol;
        i.count = count;
        i.lineStyle = lineStyle;
        i.lineWidth = lineWidth;
        i.locked = locked;
        i.currentIndex = currentIndex;
        i.group = group;

        copyColorsTo(i);
        
        return i;
    }
    
    @Override
    final ArrayList getBuffer()
    {
        // Returns null, not an empty list, when no benchmark symbol is set.
        ArrayList symbolbuffer = null;
        
        if (symbol != null && symbol.length() > 0)
        {
            symbolbuffer = new ArrayList(1);

            symbolbuffer.add(symbol);
        }
        
        return symbolbuffer;
    }

    @Override
    final boolean isNumeric()
    {
        return true;
    }

    @Override
    final void setFloatValues(float [] floatData)
    {
    }
    
    @Override
    final void setDoubleValues(double [] doubleData)
    {
    }

    @Override
    final void setValueList(ArrayList tradebase)
    {
        floatData = null;
        doubleData = null;
        
        // The first beta is computed no earlier than index count + 1, so samples before offset are never drawn.
        offset = (count + 1); // Farol da linha (primeiro valor calculado)

        if (tradebase == null || tradebase.size() == 0)
            return;

        floatData = new float[1][tradebase.size()];
        
        ArrayList benchBars = HistoryCache.getBars(symbol, type, index);
        float[] betas = floatData[0];
        // Every entry starts as the "no beta" sentinel. Bars before the first full window, or with
        // no usable benchmark, therefore stay blank.
        for (int i = 0; i < betas.length; i++)
            betas[i] = Float.MIN_VALUE;

        if (benchBars == null || benchBars.size() == 0 || betas.length != tradebase.size())
            return;

        try
        {
            float periods = count;
            int barIndex = 0;
            int benchIndex = 0;
            int size = tradebase.size();
            float[] prices = MovingAverages.extractPrices(tradebase, priceSource);
            float[] benchPrices = new float[size];
            float[] returns = new float[size];
            float[] benchReturns = new float[size];

            // Skip the bars that come before the first benchmark bar
            while (barIndex + 1 < tradebase.size() && 0 < benchBars.size()
                    && ((TradeRecord)tradebase.get(barIndex + 1)).date.getTimeInMillis()
                       <= ((TradeRecord)benchBars.get(0)).date.getTimeInMillis())
                barIndex++;

            // barIndex now stands at the last bar whose successor is later than the first
            // benchmark bar. Bars before it keep a benchmark price of zero.
            int firstBench = barIndex;

            // Align the benchmark with the current bar
            while (benchIndex + 1 < benchBars.size() && barIndex < tradebase.size()
                    && ((TradeRecord)benchBars.get(benchIndex + 1)).date.getTimeInMillis()
                       <= ((TradeRecord)tradebase.get(barIndex)).date.getTimeInMillis())
                benchIndex++;

            // Each remaining bar takes the price of the latest benchmark bar dated at or before
            // it, or of the first benchmark bar if none is. A gap in the benchmark repeats its
            // previous price.
            while (barIndex < tradebase.size())
            {
                benchPrices[barIndex] = MovingAverages.getPrice((TradeRecord)benchBars.get(benchIndex), priceSource);
                barIndex++;

                while (benchIndex + 1 < benchBars.size() && barIndex < tradebase.size()
                        && ((TradeRecord)benchBars.get(benchIndex + 1)).date.getTimeInMillis()
                           <= ((TradeRecord)tradebase.get(barIndex)).date.getTimeInMillis())
                    benchIndex++;
            }

            // Percentage returns of the series and of the benchmark
            for (int i = 1; i < size; i++)
            {
                // Percent change from the previous bar; prices 10 then 11 give 10.0. Index 0 stays
                // 0. A zero previous price yields infinity or NaN in float arithmetic rather than
                // an exception.
                returns[i] = (prices[i] - prices[i - 1]) / prices[i - 1] * 100.0f;
                benchReturns[i] = (benchPrices[i] - benchPrices[i - 1]) / benchPrices[i - 1] * 100.0f;
            }

            // Regression slope of the returns against the benchmark returns
            for (int i = Math.max(count + 1, firstBench + count); i < size; i++)
            {
                // Starting at max(count + 1, firstBench + count) keeps the window j = i - count +
                // 1 .. i after firstBench, so each benchmark return uses two aligned prices. With
                // count 21 and firstBench 0, the first beta is at i = 22 over j = 2..22.
                float sumXY = 0.0f;
                float sumYY = 0.0f;
                float sumX = 0.0f;
                float sumY = 0.0f;

                for (int j = i - count + 1; j >= 0 && j <= i; j++)
                {
                    sumXY += returns[j] * benchReturns[j];
                    sumYY += benchReturns[j] * benchReturns[j];
                    sumX += returns[j];
                    sumY += benchReturns[j];
                }

                // Slope = (n·Σxy − Σx·Σy) / (n·Σy² − (Σy)²), with y the benchmark returns. A flat
                // benchmark makes the denominator zero and leaves the sentinel.
                float numerator = periods * sumXY - sumX * sumY;
                float denominator = periods * sumYY - sumY * sumY;
                if (denominator != 0.0f)
                    betas[i] = numerator / denominator;
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    final ArrayList computeValues(int sample, int panel)
    {
        ArrayList valores = new ArrayList();
        double step;

        // An empty list means nothing is drawn for this sample, as for a bar with no beta.
        if (chart == null || floatData == null || floatData.length <= 0 || 
                                            sample < offset || sample >= floatData[0].length
                                            || floatData[0][sample] == Float.MIN_VALUE)
            return valores;
        
        step = 0;
        if (chart != null)
            step = chart.maxValue;
        
        valores.add(new PlotPoint(floatData[0][sample], 
                                  step, 
                                  colors[0],
                                  chart.valueToCoord(floatData[0][sample]),
                                  source.labelColor,
                                  panel));
        
        return valores;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean isMobile)
    {
        return new IndicatorSourcePanel(this, isMobile);
    }

    @Override
    final String buildTitle()
    {
        // With symbol "ABC" and count 21 this gives "Beta (ABC,21)".
        String resultado = "Beta";
        if (symbol != null && symbol.length() > 0)
            resultado = String.format("%s (%s,%d)", resultado, symbol, count);
        
        return resultado;
    }

    @Override
    final String getLabelAt(int sample)
    {
        String resultado = buildTitle();
        
        if (floatData != null && floatData[0].length > offset)
        {
            // The value shown is always the last bar's, not the sample's. The sample argument sets
            // the decimal count through the "*" replacement: sample 2 yields "%s - [%,.2f]". A
            // sentinel leaves the bare title.
            float valor = floatData[0][floatData[0].length - 1];
            if (valor != Float.MIN_VALUE)
            {
                String formato = "%s - [%,.*f]";
                formato = formato.replace("*", String.format("%d", sample));
                resultado = String.format(formato, resultado, valor); 
            }
        }
        
        return resultado;        
    }
}
