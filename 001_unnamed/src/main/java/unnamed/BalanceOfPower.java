/*
 * Builds one smoothed line from a list of trade records and plots it on a chart. Each record
 * contributes (finalCapital − initialCapital) divided by (open − close). Settings come from a
 * key/value string in the constructor and go back out through toString under the same keys, while
 * load applies theme colors to the four color slots. setValueList fills floatData and sets offset,
 * and computeValues then reads one index at a time, so it returns nothing until a list has been
 * loaded. The float and double array setters do nothing, so only the record list produces values.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class BalanceOfPower extends ChartSeries
{
	/**
	 * Chooses how the per-record ratios are smoothed: VolumeAdjusted takes the volume-weighted
	 * path in setValueList, and every other type goes to smoothSeries.
	 */
	MovingAverageType maType;

    BalanceOfPower()
    {
        this.initParams(14, MovingAverageType.Aritmetica);
    }

    /**
     * Sets the defaults that toString compares against: count 14, four color slots, and factor 46,
     * which toString writes as field 0 through codeToIndex.
     */
    private void initParams(int size, MovingAverageType mat)
    {
        this.count = 14;
        this.maType = mat;
        this.factor = 46;
        this.allocateColors(4);
    }

    /**
     * Starts from the defaults and overrides them from a serialized string; if splitFields gives
     * null or no fields, the defaults stand.
     */
    BalanceOfPower(String params)
    {
        this.initParams(14, MovingAverageType.Aritmetica);

        String[] fields;
        String key;

        if ((fields = MovingAverages.splitFields(params)) == null || fields.length <= 0)
        {
            return;
        }

        // é isso aí, a paridade tem que começar por 2
        for (int t = 2; t < fields.length - 1; t += 2)
        {
        	// Key/value pairs. The loop bound keeps fields[t + 1] in range and drops a trailing key.
        	// Unknown keys are ignored, and a repeated key keeps its last value.
        	key = fields[t];

            // Index 2 is the first key read, so fields[0] and fields[1] are never looked at here;
            // key 1 sets count, which also sets offset on the next setValueList.
            if (key.equals("1"))
            {
                this.count = MovingAverages.getInteger(fields[t + 1]);
            }
            else if (key.equals("2"))
            {
                this.selected = MovingAverages.getBoolean(fields[t + 1]);
            }
            else if (key.equals("3"))
            {
                this.setColor(0, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("4"))
            {
                this.setColor(1, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("5"))
            {
                this.setColor(2, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("6"))
            {
                this.setColor(3, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("7"))
            {
                this.lineStyle = MovingAverages.getInteger(fields[t + 1]);
            }
            else if (key.equals("8"))
            {
                this.lineWidth = MovingAverages.getInteger(fields[t + 1]);
            }
            else if (key.equals("9"))
            {
                this.pointSize = MovingAverages.getInteger(fields[t + 1]);
            }
            else if (key.equals("10"))
            {
                // Key 10 holds the integer code that fromMovingAverageType writes in toString.
                this.maType = MovingAverages.toMovingAverageType(MovingAverages
                    .getInteger(fields[t + 1]));
            }
            else if (key.equals("11"))
            {
                this.locked = MovingAverages.getBoolean(fields[t + 1]);
            }
            else if (key.equals("30"))
            {
                this.group = MovingAverages.getInteger(fields[t + 1]);
            }
        }
    }

    @Override
    public final String toString()
    {
        // Writes each setting as a numbered field under the same keys the String constructor
        // reads, plus field 0 for the factor code; each call also gets a default, and the color
        // defaults come from the theme.
        StringBuffer sb = new StringBuffer();

        // A default theme is created when load has not run, so the color defaults below have a
        // source.
        if (this.source == null)
        {
            this.source = new ThemeColors();
        }

        MovingAverages.appendIntField(sb, 0, MovingAverages
            .codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, this.count, 14);
        MovingAverages.appendBooleanField(sb, 2, this.selected, false);
        MovingAverages.appendColorField(sb, 3, this.getColor(0),
            this.source.noticeColor);
        MovingAverages.appendColorField(sb, 4, this.getColor(1),
            this.source.greenBright);
        MovingAverages.appendColorField(sb, 5, this.getColor(2),
            this.source.redBright);
        MovingAverages.appendColorField(sb, 6, this.getColor(3),
            this.source.infoColor);
        MovingAverages.appendIntField(sb, 7, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 8, this.lineWidth, 0);
        MovingAverages.appendIntField(sb, 9, this.pointSize, 0);
        MovingAverages.appendIntField(sb, 10, MovingAverages
            .fromMovingAverageType(this.maType), 0);
        MovingAverages.appendBooleanField(sb, 11, this.locked, false);
        MovingAverages.appendIntField(sb, 30, this.group, 0);

        return sb.toString();
    }

    @Override
    final void load(ThemeColors col, boolean force)
    {
        // Keeps the theme for label colors and toString defaults, then puts slot 0 (the plain
        // line), slot 1 (non-negative values when selected), slot 2 (negative values when
        // selected) and slot 3, passing force on to putColor.
        this.source = col;
        this.putColor(0, this.source.noticeColor, force);
        this.putColor(1, this.source.greenBright, force);
        this.putColor(2, this.source.redBright, force);
        this.putColor(3, this.source.infoColor, force);
    }

    @Override
    public final ChartSeries newInstance()
    {
        // The no-argument constructor supplies the factor and color slots, then settings are
        // copied field by field and colors through copyColorsTo; floatData is not copied, so the
        // new instance shows nothing until setValueList runs.
        BalanceOfPower an = new BalanceOfPower();

        an.count = this.count;
        an.maType = this.maType;
        an.selected = this.selected;
        an.lineStyle = this.lineStyle;
        an.lineWidth = this.lineWidth;
        an.pointSize = this.pointSize;
        an.locked = this.locked;
        an.currentIndex = this.currentIndex;
        an.group = this.group;
        this.copyColorsTo(an);

        return an;
    }

    @Override
    final String buildTitle()
    {
        return String.format("BOP (%d)", this.count);
    }

    @Override
    final String getLabelAt(int i)
    {
        String label = "BOP";

        // The value is shown only once the series is longer than offset; otherwise the label is
        // just "BOP".
        if (floatData != null && floatData.length > 0
            && floatData[0].length > this.offset)
        {
            float mm = floatData[0][floatData[0].length - 1];

            String strFormato = "%s (%d) - [%,.*f]";
            // i is the number of decimals: with i = 2 and count 14 the pattern becomes "%s (%d) -
            // [%,.2f]", giving for example "BOP (14) - [0.35]".
            strFormato = strFormato.replace("*", String.format("%d", i));
            label = String.format(strFormato, label, this.count, mm);
        }

        return label;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean isDark)
    {
        return new MovingAveragePanel4(this, isDark);
    }

    @Override
    final void setFloatValues(float[] col)
    {
    }

    @Override
    final void setDoubleValues(double[] col)
    {
    }

    @Override
    final void setValueList(ArrayList ins)
    {
        floatData = null;
        doubleData = null;
        // Offset is count + 1, so 15 by default; computeValues draws nothing below it.
        this.offset = this.count + 1;

        if (ins == null || ins.size() == 0)
        {
            return;
        }

        int len = ins.size();

        floatData = new float[1][len];

        int size = this.count;
        MovingAverageType mat = this.maType;
        float[] ret = floatData[0];
        int then = len - 1;

        // Holds whenever the list is non-empty, since then is len - 1.
        if (ins != null && then < ins.size())
        {
            TradeRecord r;
            float den;
            float[] output_ = new float[then + 1];

            for (int idx = 0; idx <= then; idx++)
            {
                r = (TradeRecord) ins.get(idx);
                // Example: finalCapital 110, initialCapital 100, open 105 and close 100 give 10 /
                // 5 = 2; when open equals close the ratio is 0 instead of a division by zero.
                den = r.open - r.close;

                if (den != 0)
                {
                    output_[idx] = (r.finalCapital - r.initialCapital) / den;
                }
                else
                {
                    output_[idx] = 0;
                }
            }

            // The ratios are smoothed over count records into floatData[0]; the volume path also
            // needs the volumes of the same records.
            if (mat != MovingAverageType.VolumeAdjusted)
	        {
	            MovingAverages.smoothSeries(output_, then, size, mat, ret);
	        }
	        else
	        {
	            float[] _vol = MovingAverages.extractVolumes(ins,
	                ChartCategory.Financeiro);
	            MovingAverages.volumeWeightedAverage(output_, _vol, then, size, ret);
	        }
        }
    }

    @Override
    final ArrayList computeValues(int idx, int x)
    {
        ArrayList vals = new ArrayList();

        // Returns an empty list when there is no chart or no data, or when idx is before offset or
        // past the end of the data.
        if (this.chart == null || floatData == null || idx < this.offset
            || idx >= floatData[0].length)
        {
            return vals;
        }

        double max = 0.0;

        if (this.chart != null)
        {
            max = chart.maxValue;
        }

        // When selected, the point color shows the sign: slot 1 for values at or above zero, slot
        // 2 for negatives. Otherwise slot 0 is used.
        if (this.selected)
        {
            Color color;

            if (floatData[0][idx] >= 0)
            {
                color = getColor(1);
            }
            else
            {
                color = getColor(2);
            }

            vals.add(new PlotPoint(floatData[0][idx], max, color, this.chart
            	.valueToCoord(floatData[0][idx]), source.labelColor, x));
        }
        else
        {
        	vals.add(new PlotPoint(floatData[0][idx], max, getColor(0),
        			this.chart.valueToCoord(floatData[0][idx]),
        			source.labelColor, x));
        }

        return vals;
    }

    @Override
    final boolean isWeighted()
    {
        return true;
    }
}
