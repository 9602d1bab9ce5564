/*
 * Accumulates a running total across trade records and plots it as one line in row 0. For each
 * record from index 1, the relative change of finalCapital against previousFinal is multiplied by
 * maxDrawdown and added to the total. offset is 1, so computeValues and getLabelAt never treat
 * index 0 as data. Settings are saved and restored through the numbered fields shared by the
 * string constructor and toString.
 */
package unnamed;

import java.util.ArrayList;

final class PriceVolumeTrend extends ChartSeries {

    PriceVolumeTrend() {
        super();
        init();
    }

    PriceVolumeTrend(String indParams) {
        super();
        init();
        String params[] = MovingAverages.splitFields(indParams);

        if (params != null && params.length > 0) {
            for (int i = 2; i < params.length - 1; i += 2) {
                if (params[i].equals("1")) {
                    setColor(0, MovingAverages.getColor(params[i + 1]));
                } else if (params[i].equals("2")) {
                    lineStyle = MovingAverages.getInteger(params[i + 1]);
                } else if (params[i].equals("3")) {
                    lineWidth = MovingAverages.getInteger(params[i + 1]);
                } else if (params[i].equals("4")) {
                    locked = MovingAverages.getBoolean(params[i + 1]);
                } else if (params[i].equals("30")) {
                    group = MovingAverages.getInteger(params[i + 1]);
                }
            }
        }
    }

    private void init() {
        // factor is saved as field 0 through codeToIndex; one colour slot is used for the line.
        factor = 49;
        allocateColors(1);
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (source == null) {
            source = new ThemeColors();
        }
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        // The default passed here matches the colour load puts into slot 0.
        MovingAverages.appendColorField(sb, 1, getColor(0), source.orangeThree);
        MovingAverages.appendIntField(sb, 2, lineStyle, 0);
        MovingAverages.appendIntField(sb, 3, lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 4, locked, false);
        MovingAverages.appendIntField(sb, 30, group, 0);
        return sb.toString();
    }

    @Override
    final void load(ThemeColors colors, boolean fill) {
        source = colors;
        putColor(0, source.orangeThree, fill);
    }

    @Override
    public final ChartSeries newInstance() {
        PriceVolumeTrend instance = new PriceVolumeTrend();
        instance.lineStyle = lineStyle;
        instance.lineWidth = lineWidth;
        instance.locked = locked;
        instance.currentIndex = currentIndex;
        instance.group = group;
        copyColorsTo(instance);
        return instance;
    }

    @Override
    final String buildTitle() {
        return "Preço Volume Trend";
    }

    @Override
    final boolean isNumeric() {
        return true;
    }

    @Override
    final void setFloatValues(float[] values) {
    }

    @Override
    final void setDoubleValues(double[] values) {
    }

    /**
     * VPT acumulado: soma de ((finalCapital - previousFinal) / previousFinal) * maxDrawdown.
     * As barras iniciais com maxDrawdown <= 0 ficam com Float.MIN_VALUE.
     */
    @Override
    final void setValueList(ArrayList trades) {
        floatData = null;
        doubleData = null;
        // Set before the empty check, so offset is 1 even when no data is built.
        offset = 1; // Começa no índice 1
        if (trades == null || trades.size() == 0) {
            return;
        }

        int n = trades.size();
        floatData = new float[1][n];

        float vpt = 0f;
        float volume;
        float priceChange;
        boolean firstIteration = true;

        // With exactly one record, the row is allocated but left at zero. Since offset 1 equals
        // the row length, computeValues and getLabelAt treat it as having no data.
        if (trades.size() < 2) {
            return;
        }

        floatData[0][0] = Float.MIN_VALUE;

        // Começa no índice 1
        for (int i = 1; i <= n - 1; i++) {
            TradeRecord tr = (TradeRecord) trades.get(i);
            // Calcula mudança percentual de preço
            priceChange = (tr.finalCapital - tr.previousFinal) / tr.previousFinal;
            volume = tr.maxDrawdown;

            // Enquanto não houver volume, a barra fica sem valor
            if (firstIteration && volume <= 0.0F) {
                floatData[0][i] = Float.MIN_VALUE;
                continue;
            }

            // Example: finalCapital 110 and previousFinal 100 give a change of 0.1; with
            // maxDrawdown 50, the total rises by 5.
            vpt += priceChange * volume;
            floatData[0][i] = vpt;
            firstIteration = false;
        }
    }

    @Override
    final ArrayList computeValues(int d, int x) {
        ArrayList points = new ArrayList();
        if (chart != null && floatData != null) {
            // Indices below offset 1 or past the row length yield an empty list.
            if (d >= offset) {
                if (d < floatData[0].length) {
                    double p = 0;
                    if (chart != null) {
                        p = chart.maxValue;
                    }
                    points.add(new PlotPoint(floatData[0][d], p, getColor(0),
                    		chart.valueToCoord(floatData[0][d]), source.labelColor, x));
                }
            }
        }
        return points;
    }

    @Override
    final String getLabelAt(int index) {
        String label = "Preço Volume Trend";
        if (floatData != null && floatData[0].length > offset) {
            // Shows the last running total, with index inserted as the decimal count of the
            // format, e.g. index 2 gives "%,.2f".
            float val = floatData[0][floatData[0].length - 1];
            label = String.format("%s - [%,.*f]".replace("*",
                    String.format("%d", index)), label, val);
        }
        return label;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean fill) {
        return new SingleColorRulePanel(this, fill);
    }
}
