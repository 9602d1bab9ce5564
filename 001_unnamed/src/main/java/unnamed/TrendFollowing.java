/*
 * Maps the boolean flags of a chosen sub-indicator, computed on bars of another timeframe, onto
 * the chart's own bars. setValueList picks a TimeFrame from timeframeIndex and fetches those bars
 * from HistoryCache. It may pass them through a copy of the chart's first series, runs the
 * sub-indicator built from subStudyName, then walks both bar lists by date. In that walk each
 * chart bar takes the flag of the latest other-timeframe bar dated no later than it. valueAt
 * exposes the result as 1.0 or 0.0, and computeValues returns null. subIndicator and
 * smoothingFilter are created lazily and reused across calls.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * <p>Trend Following Systems Method</p>
 */
final class TrendFollowing extends ChartSeries {
    /**
     * Selects the timeframe both in timeframeNames and in setValueList: 0 to 4 are daily to yearly
     * and 5 to 8 are 1 to 60 minutes. Any other value, 9 or negative alike, falls to 120 minutes
     * in setValueList; buildTitle drops the suffix when the value is outside the names array.
     */
    int timeframeIndex = 1;
    /**
     * Matched against NamedEntry codes only in buildTitle; the default 10 names the MACD entry.
     * The computed sub-indicator comes from subStudyName.
     */
    int indicatorIndex = 10;
    /**
     * A series settings string given to MovingAverages.createSeries and stored under code 3; an
     * empty string leaves no sub-indicator, so no flags are produced.
     */
    String subStudyName = "";

    // Private members
    private ChartSeries subIndicator = null;
    /**
     * A new instance of the chart's series 0, cast to PriceSeries, made once a chart is present
     * and kept for later calls.
     */
    private PriceSeries smoothingFilter = null;
    /**
     * Theme-dependent defaults chosen in load; toString also uses them as the defaults for codes 4
     * and 5.
     */
    private Color upColor = null;
    private Color downColor = null;

    /**
     * Codes equal array positions 0 to 22, and buildTitle looks names up by code, so new entries
     * need a matching code.
     */
    private NamedEntry[] availableIndicators = {
            new NamedEntry(0, "ADX", new AdxIndicator()),
            new NamedEntry(1, "Aroon", new AroonIndicator()),
            new NamedEntry(2, "CCI", new CciIndicator()),
            new NamedEntry(3, "Coppock Curve", new CoppockCurve()),
            new NamedEntry(4, "Derivative Osc.", new DerivativeOscillator()),
            new NamedEntry(5, "DPO", new HistogramIndicator()),
            new NamedEntry(6, "Elliott Wave Osc.", new ElliottOscillator()),
            new NamedEntry(7, "Fisher Transform", new FisherTransform()),
            new NamedEntry(8, "HiLo Activator", new HiLoIndicator()),
            new NamedEntry(9, "Índice Didi", new HistogramIndicator2()),
            new NamedEntry(10, "MACD", new MacdIndicator()),
            new NamedEntry(11, "Parabólico SAR", new ParabolicSar()),
            new NamedEntry(12, "REI", new REIndicator()),
            new NamedEntry(13, "RWI", new RwiIndicator()),
            new NamedEntry(14, "SMI Ergodic", new ErgodicIndicator()),
            new NamedEntry(15, "Stop ATR", new AtrStop()),
            new NamedEntry(16, "Trix", new TrixIndicator()),
            new NamedEntry(17, "TSI", new TsiIndicator()),
            new NamedEntry(18, "Volatilidade Stops", new VolatilityStops()),
            new NamedEntry(19, "Vortex", new Vortex()),
            new NamedEntry(20, "Heikin-Ashi", new PriceSeries(6)),
            new NamedEntry(21, "Cruzamento MM", new MovingAverageCrossover()),
            new NamedEntry(22, "RMO", new RmoIndicator())
    };

    /**
     * Order matches the timeframeIndex branches in setValueList, so index 1 is both the "Semanal"
     * name and TimeFrame.Semanal.
     */
    String[] timeframeNames = {
            "Diário", "Semanal", "Mensal", "Trimestral", "Anual",
            "1 minuto", "5 minutos", "15 minutos", "60 minutos", "120 minutos"
    };

    TrendFollowing() {
        init();
    }

    /**
     * Codes 1 to 5 and 30 are read from index 2 onward in pairs. Codes 4 and 5 set the up and down
     * colors in slots 0 and 1.
     */
    TrendFollowing(String costline) {
        init();
        String[] parametros;
        if((parametros = MovingAverages.splitFields(costline)) != null && parametros.length > 0) {
            for(int index = 2; index < parametros.length - 1; index += 2) {
                if(parametros[index].equals("1"))
                    timeframeIndex = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("2"))
                    indicatorIndex = MovingAverages.getInteger(parametros[index + 1]);
                else if(parametros[index].equals("3"))
                    subStudyName = MovingAverages.getString(parametros[index + 1]);
                else if(parametros[index].equals("4"))
                    setColor(0, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("5"))
                    setColor(1, MovingAverages.getColor(parametros[index + 1]));
                else if(parametros[index].equals("30"))
                    group = MovingAverages.getInteger(parametros[index + 1]);
            }
        }
    }

    private void init() {
        factor = 90;
        allocateColors(2);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();

        if(source == null)
            source = new ThemeColors();

        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(buffer, 1, timeframeIndex, 1);
        MovingAverages.appendIntField(buffer, 2, indicatorIndex, 10);
        MovingAverages.appendStringField(buffer, 3, subStudyName, "");
        MovingAverages.appendColorField(buffer, 4, getColor(0), upColor);
        MovingAverages.appendColorField(buffer, 5, getColor(1), downColor);
        MovingAverages.appendIntField(buffer, 30, group, 0);

        return buffer.toString();
    }

    @Override
    final void load(ThemeColors source, boolean force) {
        this.source = source;

        // Theme colors are chosen only on the first call or when forced. Light mode uses the
        // darker green (0,128,0) and red (128,0,0).
        if(upColor == null || force) {
            if(this.source.isLightMode()) {
                upColor = new Color(0, 128, 0);
                downColor = new Color(128, 0, 0);
            } else {
                upColor = java.awt.Color.green;
                downColor = java.awt.Color.red;
            }
        }

        putColor(0, upColor, force);
        putColor(1, downColor, force);
    }

    @Override
    public final ChartSeries newInstance() {
        // Only settings and colors are copied. The copy creates its own sub-indicator, filter and
        // flags on its first setValueList.
        TrendFollowing aaux = new TrendFollowing();
        aaux.timeframeIndex = timeframeIndex;
        aaux.indicatorIndex = indicatorIndex;
        aaux.subStudyName = subStudyName;
        aaux.group = group;
        copyColorsTo(aaux);
        return aaux;
    }

    /**
     * The list holds the same NamedEntry objects, ordered by their natural ordering; the array
     * itself keeps code order.
     */
    final ArrayList getSortedIndicators() {
        // Sort available indicators
        ArrayList list = new ArrayList(availableIndicators.length);
        for(int ind = 0; ind < availableIndicators.length; ind++) {
            list.add(availableIndicators[ind]);
        }

        Collections.sort(list);

        return list;
    }

    @Override
    final ArrayList getBuffer() {
        ArrayList arr = new ArrayList(1);
        // Indexes 0 to 4 give "D.", 5 and 6 give "1.", and any other value, 7 to 9 or negative,
        // gives "F.".
        if(timeframeIndex >= 0 && timeframeIndex <= 4)
            arr.add("D.");
        else if(timeframeIndex >= 5 && timeframeIndex <= 6)
            arr.add("1.");
        else
            arr.add("F.");
        return arr;
    }

    @Override
    final String buildTitle() {
        String name = "Trend Following";
        if(indicatorIndex >= 0 && indicatorIndex < availableIndicators.length &&
            timeframeIndex >= 0 && timeframeIndex < timeframeNames.length) {
            String indicator = "";
            // For example, indicatorIndex 10 and timeframeIndex 1 give "Trend Following
            // (MACD,Semanal)". The loop stops at the first code match.
            for(int index = 0; index < availableIndicators.length && indicator.length() == 0; index++) {
                if(indicatorIndex == availableIndicators[index].code)
                    indicator = availableIndicators[index].name;
            }
            return String.format("%s (%s,%s)", name, indicator, timeframeNames[timeframeIndex]);
        }
        return name;
    }

    @Override
    final String getLabelAt(int places) {
        return buildTitle();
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

    @Override
    final void setChart(Chart chart) {
        // Base method
        super.setChart(chart);

        // Check the validity of the data
        if(chart != null) {
            // Lock the chart scale
            chart.locked = true;
        }
    }

    @Override
    final double valueAt(int serie, int ind, int rel) {
        // this series' data is based on another data series
        double valor = Float.MIN_VALUE;
        if(flags != null) {
            final int tam = flags.length;
            // The serie argument is not used. For ind 10 and rel 3, flags[7] is read; with no
            // flags or an index out of range, the result is Float.MIN_VALUE.
            ind = ind - rel;
            if(tam > 0 && ind >= 0 && ind < tam) {
                if(flags[ind])
                    valor = 1.0;
                else
                    valor = 0.0;
            }
        }
        return valor;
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
        // Reset the internal data table
        floatData = null;
        doubleData = null;
        // Clearing first means any early return or caught exception below leaves no flags from an
        // earlier call.
        flags = null;

        // Indicator's start offset
        offset = 0;

        if(valueList == null || valueList.size() == 0)
            return;

        try {
            // Create the data table
            final int nBarras = valueList.size();

            // Define the timeframe calculation
            TimeFrame usarTipo;
            if(timeframeIndex == 0) {
                // Daily
                usarTipo = TimeFrame.Diario;
            } else if(timeframeIndex == 1) {
                // Weekly
                usarTipo = TimeFrame.Semanal;
            } else if(timeframeIndex == 2) {
                // Monthly
                usarTipo = TimeFrame.Mensal;
            } else if(timeframeIndex == 3) {
                // Quarterly
                usarTipo = TimeFrame.Trimestral;
            } else if(timeframeIndex == 4) {
                // Yearly
                usarTipo = TimeFrame.Anual;
            } else if(timeframeIndex == 5) {
                // Intraday - 1 minute
                usarTipo = TimeFrame.Intra1;
            } else if(timeframeIndex == 6) {
                // Intraday - 5 minutes
                usarTipo = TimeFrame.Intra5;
            } else if(timeframeIndex == 7) {
                // Intraday - 15 minutes
                usarTipo = TimeFrame.Intra15;
            } else if(timeframeIndex == 8) {
                // Intraday - 60 minutes
                usarTipo = TimeFrame.Intra60;
            } else {
                // Intraday - 120 minutes
                usarTipo = TimeFrame.Intra120;
            }

            // Get the data bars
            ArrayList barras = HistoryCache.getBars(label, usarTipo, 0);
            // With no cached bars for that timeframe, the method ends with flags null and offset
            // 0.
            if(barras == null)
                return;

            // Create an indicator with the parameters passed
            if(subIndicator == null && subStudyName != null && subStudyName.length() > 0) {
                subIndicator = MovingAverages.createSeries(subStudyName);
            }

            // Check the chart for smoothing indicator
            if(chart != null && smoothingFilter == null) {
                smoothingFilter = (PriceSeries)chart.getSeries(0).newInstance();
            }

            // Apply the smoothing filter
            if(smoothingFilter != null && subIndicator != null && subIndicator.getFactor() != 1) {
                smoothingFilter.setValueList(barras);
                barras = smoothingFilter.getValues();
            }

            // Check the indicator instance
            if(subIndicator == null) return;

            // Create a partial record
            if(timeframeIndex <= 4) {
                ArrayList aux = new ArrayList(barras);
                TradeRecord registro = ((TradeRecord)aux.get(aux.size() - 1)).copy();

                // Update record date
                final int year = registro.date.get(GregorianCalendar.YEAR);
                final int month = registro.date.get(GregorianCalendar.MONTH);
                final int day = registro.date.get(GregorianCalendar.DAY_OF_MONTH);
                registro.date = new GregorianCalendar(year, month, day, 23, 59, 59);

                // re-assign array
                aux.set(aux.size() - 1, registro);
                barras = aux;
            }

            // Calculate indicator values
            subIndicator.setValueList(barras);
            boolean[] subflags = subIndicator.getFlags();
            if(subflags != null) {
                // Copy last value
                if(subflags.length > 1) {
                    // With at least two flags, the newest flag is set equal to the one before it.
                    subflags[subflags.length - 1] = subflags[subflags.length - 1 - 1];

                }

                // synchronize timeframe values
                flags = new boolean[nBarras];
                int indbinf = 0;
                int indcurr = 0;
                int ind = 0;
                // Moves ind to the last chart bar dated no later than the first other-timeframe
                // bar. For daily bars on days 1 to 10 and a first weekly bar dated day 3, ind ends
                // at 2, the day-3 bar.
                while(ind + 1 < valueList.size() && indcurr < barras.size()) {
                    TradeRecord registro = (TradeRecord)valueList.get(ind + 1);
                    TradeRecord registro2 = (TradeRecord)barras.get(indcurr);
                    if(registro.date.getTimeInMillis() <= registro2.date.getTimeInMillis()) {
                        ind++;
                    } else
                        break;
                }

                // Synchronize indicator position
                while(indbinf + 1 < barras.size() && ind < valueList.size()) {
                    TradeRecord registro = (TradeRecord)barras.get(indbinf + 1);
                    TradeRecord regcurr = (TradeRecord)valueList.get(ind);
                    if(registro.date.getTimeInMillis() <= regcurr.date.getTimeInMillis()) {
                        indbinf++;
                    } else
                        break;
                }

                // Chart bars before the first mapped bar are outside the result.
                offset = ind;
                // Each chart bar copies the flag of the latest other-timeframe bar dated no later
                // than it. With weekly bars dated day 3 and day 8, chart days 3 to 7 take
                // subflags[0] and days 8 onward take subflags[1].
                while(ind < valueList.size()) {
                    // Copy value
                    flags[ind] = subflags[indbinf];

                    // Increment internal loop parameters
                    ind++;
                    while(indbinf + 1 < barras.size() && ind < valueList.size()) {
                        TradeRecord registro = (TradeRecord)barras.get(indbinf + 1);
                        TradeRecord regcurr = (TradeRecord)valueList.get(ind);
                        if(registro.date.getTimeInMillis() <= regcurr.date.getTimeInMillis()) {
                            indbinf++;
                        } else
                            break;
                    }
                }
            }

            // Clear the temporary bar list
            if(timeframeIndex <= 4 && barras != null) {
                barras.clear();
                barras = null;
            }
        } catch(Exception e) {
        }
    }

    /**
     * No plot points come from this series; its per-bar result is held in flags and read through
     * valueAt.
     */
    @Override
    final ArrayList computeValues(int posicao, int indice) {
        return null;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean complete) {
        return new IndicatorRulePanel(this, complete);
    }
}
