/*
 * Computes a moving average over a price series and bands at deviation times the population
 * standard deviation above and below it. It plots either the three lines or one derived line.
 * outputMode picks the output: 0 stores lower, middle and upper rows, 1 stores (upper − lower) /
 * middle, and 2 stores where the price sits between the bands as a fraction. setFloatValues,
 * setDoubleValues and setValueList each reset both data arrays and offset before filling one of
 * them, and computeValues, getLabelAt and getLabels then read whichever is set. Settings
 * round-trip through the String constructor and toString under the same numbered keys.
 */
package unnamed;

import java.util.ArrayList;

final class BollingerBands extends ChartSeries implements ValueProvider
{
    /**
     * 0 means three bands, 1 one line of band width over the middle, and 2 one line of price
     * position between the bands; it sets the number of data rows, legend visibility, isNumeric
     * and the label text.
     */
    int outputMode = 0;
    /**
     * Only matters in output mode 0, where it hides the middle line when drawing and drops it from
     * the label.
     */
    boolean showMiddleLine = true;
    /**
     * Multiplier of the standard deviation; a non-integer value switches the title and label to
     * two decimals.
     */
    float deviation;
	MovingAverageType maType = MovingAverageType.Aritmetica;
	PriceSource priceSource = PriceSource.Fechamento;
    /**
     * Listed upper first, while the mode 0 rows written by the array setters are lower first (row
     * 0 lower, row 2 upper).
     */
    private String[] lineNames = {"Linha superior", "Linha central",
        "Linha inferior"};
    /**
     * mapIndex uses this to send 0 to 2, 1 to 1 and 2 to 0, the same reversal that pairs each
     * lineNames entry with its stored row.
     */
    private int[] defaults = {2, 1, 0};

    BollingerBands()
    {
        initParams(21, 2.0f);
    }

    /**
     * These are also the defaults toString compares against: count 21, deviation 2.0, factor 9 and
     * six color slots.
     */
    private void initParams(int size, float dev)
    {
        this.count = size;
        this.deviation = dev;
        this.factor = 9;
        this.allocateColors(6);
    }

    /**
     * Creates a series in the given output mode with all other settings at their defaults.
     */
    BollingerBands(int type_)
    {
        initParams(21, 2.0f);
        outputMode = type_;
    }

    /**
     * Used by newInstance to carry count and deviation over.
     */
    private BollingerBands(int size, float dev)
    {
        initParams(size, dev);
    }

    /**
     * Applies the defaults, then overrides them from a serialized string; a null or empty split
     * leaves the defaults in place.
     */
    BollingerBands(String params)
    {
        initParams(21, 2.0f);
        String[] fields;
        String key;

        if ((fields = MovingAverages.splitFields(params)) == null || fields.length <= 0)
        {
            return;
        }

        // paridade 2
        for (int t = 2; t < fields.length - 1; t += 2)
        {
        	// Entries are key/value pairs starting at index 2. The loop bound keeps fields[t + 1] in
        	// range, so a trailing key with no value is dropped. Unknown keys are ignored, and a
        	// repeated key keeps its last value.
        	key = fields[t];

            // Key 1 sets count, which becomes the window size and, plus one, the offset on the
            // next data load.
            if (key.equals("1"))
            {
                this.count = MovingAverages.getInteger(fields[t + 1]);
            }
            else if (key.equals("2"))
            {
                // Key 2 is read as a float and written back by appendPercentField in toString.
                this.deviation = MovingAverages.getFloat(fields[t + 1]);
            }
            else if (key.equals("3"))
            {
                this.showMiddleLine = MovingAverages.getBoolean(fields[t
                    + 1]);
            }
            else if (key.equals("4"))
            {
                this.maType = MovingAverages.toMovingAverageType(MovingAverages
                    .getInteger(fields[t + 1]));
            }
            else if (key.equals("5"))
            {
                this.priceSource = MovingAverages.toPriceSource(MovingAverages
                    .getInteger(fields[t + 1]));
            }
            else if (key.equals("6"))
            {
                this.setColor(0, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("7"))
            {
                this.setColor(1, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("8"))
            {
                this.setColor(2, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("9"))
            {
                this.setColor(3, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("10"))
            {
                this.lineStyle = MovingAverages.getInteger(fields[t
                    + 1]);
            }
            else if (key.equals("11"))
            {
                this.lineWidth = MovingAverages.getInteger(fields[t
                    + 1]);
            }
            else if (key.equals("12"))
            {
                // Key 12 is the output mode; a value other than 0, 1 or 2 gets a single data row
                // that stays all zeros in setFloatValues and setDoubleValues.
                this.outputMode = MovingAverages.getInteger(fields[t
                    + 1]);
            }
            else if (key.equals("13")){
            	this.setColor(4, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("14")){
            	this.setColor(5, MovingAverages.getColor(fields[t + 1]));
            }
            else if (key.equals("15")){
            	// Key 15 sets sourceIndex, which getDisplayName turns into a band suffix.
            	this.sourceIndex = MovingAverages.getInteger(fields[t + 1]);
            }
            else if (key.equals("16"))
            {
                this.currentIndex = MovingAverages.getInteger(fields[t
                    + 1]);
            }
            else if (key.equals("17"))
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
        // Writes the same numbered keys the String constructor reads, plus key 0 for the factor
        // code; each call also gets a default, and the color defaults come from the theme.
        StringBuffer sb = new StringBuffer();

        // A default theme is created when load has not run, so the color defaults have a source.
        if (this.source == null)
        {
            this.source = new ThemeColors();
        }

        MovingAverages.appendIntField(sb, 0, MovingAverages
            .codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(sb, 1, this.count, 21);
        MovingAverages.appendPercentField(sb, 2, this.deviation, 2.0f);
        MovingAverages.appendBooleanField(sb, 3, this.showMiddleLine, true);
        MovingAverages.appendIntField(sb, 4, MovingAverages.fromMovingAverageType(this.maType),
            0);
        MovingAverages.appendIntField(sb, 5, MovingAverages.fromPriceSource(this.priceSource),
            0);
        MovingAverages.appendColorField(sb, 6, this.getColor(0),
            this.source.backgroundTint);
        MovingAverages.appendColorField(sb, 7, this.getColor(1),
            this.source.blueAccent);
        MovingAverages.appendColorField(sb, 8, this.getColor(2),
            this.source.orangeTwo);
        MovingAverages.appendColorField(sb, 9, this.getColor(3),
            this.source.blueAccent);
        MovingAverages.appendIntField(sb, 10, this.lineStyle, 0);
        MovingAverages.appendIntField(sb, 11, this.lineWidth, 0);
        MovingAverages.appendIntField(sb, 12, this.outputMode, 0);
        MovingAverages.appendColorField(sb, 13, this.getColor(4),
            this.source.noticeColor);
        MovingAverages.appendColorField(sb, 14, this.getColor(5),
            this.source.infoColor);
        MovingAverages.appendIntField(sb, 15, this.sourceIndex, -1);
        MovingAverages.appendIntField(sb, 16, this.currentIndex, 0);
        MovingAverages.appendBooleanField(sb, 17, this.locked, false);
        MovingAverages.appendIntField(sb, 30, this.group, 0);

        return sb.toString();
    }

    @Override
    final void load(ThemeColors col, boolean force)
    {
        this.source = col;
        // computeValues reads slots 1 to 4: slot 1 draws the upper band, 2 the middle, 3 the
        // lower, and 4 the single line in modes 1 and 2.
        this.putColor(0, this.source.backgroundTint, force);
        this.putColor(1, source.blueAccent, force);
        this.putColor(2, source.orangeTwo, force);
        this.putColor(3, source.blueAccent, force);
        this.putColor(5, source.infoColor, force);
        if(outputMode == 1)
        	this.putColor(4, source.noticeColor, force);
        else
        	this.putColor(4, source.noticeColor, force);
    }

    @Override
    final boolean isLegendVisible()
    {
        // The legend is hidden only in mode 0.
        if (this.outputMode == 0)
        {
            return false;
        }

        return true;
    }

    @Override
    final boolean isNumeric()
    {
        // Only band-width mode counts as numeric.
        if (this.outputMode == 1)
        {
            return true;
        }

        return false;
    }

    @Override
    public final ChartSeries newInstance()
    {
        // The private constructor sets count, deviation, factor and color slots, and the rest is
        // copied field by field; no data is copied, so the copy is empty until a setter runs.
        BollingerBands an = new BollingerBands(this.count, this.deviation);

        an.outputMode = this.outputMode;
        an.maType = this.maType;
        an.priceSource = this.priceSource;
        an.showMiddleLine = this.showMiddleLine;
        an.lineStyle = this.lineStyle;
        an.lineWidth = this.lineWidth;
        an.sourceIndex = this.sourceIndex;
        an.locked = this.locked;
        an.currentIndex = this.currentIndex;
        an.group = this.group;
        this.copyColorsTo(an);

        return an;
    }

    @Override
    public final int getValue()
    {
        // Exposes the output mode through ValueProvider.
        return this.outputMode;
    }

    @Override
    final int mapIndex(int index)
    {
        // Indexes 0 to 2 are reversed through defaults; any other index, negatives included, is
        // returned unchanged.
        if (index >= 0 && index < this.defaults.length)
        {
            return this.defaults[index];
        }

        return index;
    }

    @Override
    final String getDisplayName()
    {
        String name = this.buildTitle();

        // Only sourceIndex 0, 1 or 2 adds a band suffix; any other value leaves the title as it
        // is.
        if (this.sourceIndex == 0){
            name += " [Sup]";
        }
        else if (this.sourceIndex == 1){
            name += " [Cen]";
        }
        else if (this.sourceIndex == 2){
        	name += " [Inf]";
        }

        return name;
    }

    @Override
    final String getLabelAt(int i)
    {
        String label = "";
        // Double.MIN_VALUE marks "no value": mm keeps it when neither array is longer than offset,
        // and the label then stays empty.
        double mm = Double.MIN_VALUE;
        double bb = Double.MIN_VALUE;
        double ret = Double.MIN_VALUE;

        if (floatData != null && floatData.length > 0
            && floatData[0].length > this.offset)
        {
            // In the layout the array setters write, row 0 is the lower band in mode 0 and the
            // single line otherwise, with rows 1 and 2 the middle and upper bands.
            mm = floatData[0][floatData[0].length - 1];

            if (this.outputMode == 0 && floatData.length >= 3)
            {
                bb = floatData[1][floatData[1].length - 1];
                ret = floatData[2][floatData[2].length - 1];
            }
        }
        else if (doubleData != null && doubleData.length > 0
            && doubleData[0].length > this.offset)
        {
            mm = doubleData[0][doubleData[0].length - 1];

            if (this.outputMode == 0 && doubleData.length >= 3)
            {
                bb = doubleData[1][doubleData[1].length - 1];
                ret = doubleData[2][doubleData[2].length - 1];
            }
        }

        if (mm != Double.MIN_VALUE)
        {
            String indBase = "";
            String strFormato = "Bollinger%s (%d,%,.0f) - [%,.*f  %,.*f  %,.*f]";

            if (this.outputMode == 1)
            {
                indBase = " BandWidth";
            }
            else if (this.outputMode == 2)
            {
                indBase = " %B";
            }

            // Mode 0 with the middle line shows three values, mode 0 without it shows only lower
            // and upper, and modes 1 and 2 show one value.
            if (this.outputMode == 0)
            {
                if (!this.showMiddleLine)
                {
                    strFormato = "Bollinger%s (%d,%,.0f) - [%,.*f  %,.*f]";
                }
            }
            else
            {
                strFormato = "Bollinger%s (%d,%,.0f) - [%,.*f]";
            }

            // With deviation 2.5 the parameters read " 2.50)" instead of ",2)", for example
            // "Bollinger (21 2.50)"; an integer deviation such as 2.0 prints as "Bollinger
            // (21,2)".
            if (this.deviation != (int) this.deviation)
            {
                strFormato = strFormato.replace(",%,.0f)", " %,.2f)");
            }

            // Every "*" becomes the decimal count i, so i = 2 turns each value into %,.2f.
            strFormato = strFormato.replace("*", String.format("%d", i));

            if (this.outputMode == 0)
            {
                if (this.showMiddleLine)
                {
                    label = String.format(strFormato, indBase, this.count,
                        this.deviation, mm, bb, ret);
                }
                else
                {
                    label = String.format(strFormato, indBase, this.count,
                        this.deviation, mm, ret);
                }
            }
            else
            {
                label = String.format(strFormato, indBase, this.count,
                    this.deviation, mm);
            }
        }

        return label;
    }

    @Override
    final String buildTitle()
    {
        // Same prefix rules as getLabelAt: " BandWidth" for mode 1, " %B" for mode 2 and nothing
        // for mode 0.
        String indBase = "";
        String strFormato = "Bollinger%s (%d,%,.0f)";

        if (this.outputMode == 1)
        {
            indBase = " BandWidth";
        }
        else if (this.outputMode == 2)
        {
            indBase = " %B";
        }

        if (this.deviation != (int) this.deviation)
        {
            strFormato = strFormato.replace(",%,.0f)", " %,.2f)");
        }
        
        String s = String.format(strFormato, indBase, this.count,
                this.deviation);
        
    	// A currentIndex above 4 adds " (ind)" to the title.
    	if (currentIndex > 4){
    		s += " (ind)";
    	}
        
        return s;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean isDark)
    {
        return new MovingAveragePanel3(this, isDark);
    }

    /**
     * Computes the output from a raw value array into floatData; both arrays are cleared first, so
     * the readers, which try floatData before doubleData, use only this result.
     */
    @Override
    final void setFloatValues(float[] col)
    {
        float[] vol = null;
        float[][] arr;
        float[] mm;

        floatData = null;
        doubleData = null;
        // Offset is count + 1, and the bands start at index count; indexes below count stay zero,
        // and computeValues skips everything up to count.
        this.offset = this.count + 1;

        if (col == null || col.length == 0)
        {
            return;
        }

        int len = col.length;

        if (this.outputMode == 0)
        {
            this.floatData = new float[3][len];
        }
        else
        {
            this.floatData = new float[1][len];
        }

        // Volumes are needed only for the volume-adjusted average, and they come from the extra
        // field, not from col.
        if (this.maType == MovingAverageType.VolumeAdjusted)
        {
            vol = MovingAverages.extractVolumes(extra,
                ChartCategory.Financeiro);
        }

        int size = this.count;
        float dev = this.deviation;
        MovingAverageType mat = this.maType;
        float[][] ret = this.floatData;
        int mode = this.outputMode;

        arr = ret;

        int _len = len - 1;

        if (col == null || _len >= col.length)
        {
            return;
        }

        if (arr == null || arr[0].length < _len)
        {
            return;
        }

        // mm holds the moving average of col at each index; it is both the middle line and the
        // centre of the deviation.
        mm = new float[_len + 1];

        if (mat != MovingAverageType.VolumeAdjusted)
        {
            MovingAverages.smoothSeries(col, _len, size, mat, mm);
        }
        else
        {
            MovingAverages.volumeWeightedAverage(col, vol, _len, size,
                mm);
        }

        float mean;
        float val;
        float diff;
        float sum;
        int t2;

        // For each index from count on, the window is the count values ending at t1. Example:
        // count 3, values 1, 2, 3 and an average of 2 give squared deviations 1, 0, 1 that sum to
        // 2; dividing by 3 gives 0.667, and its root is 0.816. With deviation 2 the bands are
        // 0.367 and 3.633.
        for (int t1 = size; t1 <= _len; t1++)
        {
            sum = 0.0f;
            mean = mm[t1];

            for (t2 = t1 - size + 1; t2 >= 0 && t2 <= t1; t2++)
            {
                val = 0.0f;

                // Entries equal to Float.MIN_VALUE add nothing to the sum but still count in the
                // divisor size.
                if (col[t2] != Float.MIN_VALUE)
                {
                    val = Math.abs(col[t2] - mean);
                }

                sum += val * val;
            }

            sum = sum / size;
            diff = (float) Math.sqrt(sum);
            sum = mean + diff * dev;
            val = mean - diff * dev;

            // Mode 0 stores lower, middle and upper in rows 0, 1 and 2. In the example, mode 1
            // gives (3.633 − 0.367) / 2 = 1.633, and mode 2 with a price of 3 gives (3 − 0.367) /
            // 3.266 = 0.806.
            if (mode == 0 && arr.length == 3)
            {
                arr[0][t1] = val;
                arr[1][t1] = mean;
                arr[2][t1] = sum;
            }
            else if (mode == 1)
            {
                arr[0][t1] = (sum - val) / mean;
            }
            else if (mode == 2)
            {
                // When the bands coincide (zero spread), %B is set to 0 rather than divided by
                // zero.
                if (sum != val)
                {
                    arr[0][t1] = (col[t1] - val) / (sum - val);
                }
                else
                {
                    arr[0][t1] = 0;
                }
            }
        }
    }

    /**
     * Same steps as setFloatValues in double precision, filling doubleData; the average comes from
     * computeMovingAverage, and the volumes stay float.
     */
    @Override
    final void setDoubleValues(double[] col)
    {
        double[] mm;
        float[] vol = null;
        double[][] arr;
        floatData = null;
        doubleData = null;
        this.offset = this.count + 1;

        if (col == null || col.length == 0)
        {
            return;
        }

        int len = col.length;

        if (this.outputMode == 0)
        {
            this.doubleData = new double[3][len];
        }
        else
        {
            this.doubleData = new double[1][len];
        }

        if (this.maType == MovingAverageType.VolumeAdjusted)
        {
            vol = MovingAverages.extractVolumes(extra,
                ChartCategory.Financeiro);
        }

        int size = this.count;
        float dev = this.deviation;
        MovingAverageType mat = this.maType;
        double[][] ret = this.doubleData;
        int mode = this.outputMode;
        arr = ret;
        int _len = len - 1;

        if (col == null || _len >= col.length)
        {
            return;
        }

        if (arr == null || arr[0].length < _len)
        {
            return;
        }

        mm = new double[_len + 1];

        if (mat != MovingAverageType.VolumeAdjusted)
        {
            MovingAverages.computeMovingAverage(col, _len, size, mat, mm);
        }
        else
        {
            MovingAverages.volumeWeightedAverage(col, vol, _len, size, mm);
        }

        double mean;
        double val;
        double diff;
        double sum;
        int t2;

        for (int t1 = size; t1 <= _len; t1++)
        {
            sum = 0.0;
            mean = mm[t1];

            for (t2 = t1 - size + 1; t2 >= 0 && t2 <= t1; t2++)
            {
                val = 0.0;

                if (col[t2] != Float.MIN_VALUE)
                {
                    val = Math.abs(col[t2] - mean);
                }

                sum += val * val;
            }

            sum = sum / size;
            diff = Math.sqrt(sum);
            sum = mean + diff * dev;
            val = mean - diff * dev;

            if (mode == 0 && arr.length == 3)
            {
                arr[0][t1] = val;
                arr[1][t1] = mean;
                arr[2][t1] = sum;
            }
            else if (mode == 1)
            {
                arr[0][t1] = (sum - val) / mean;
            }
            else if (mode == 2)
            {
                if (sum != val)
                {
                    arr[0][t1] = (col[t1] - val) / (sum - val);
                }
                else
                {
                    arr[0][t1] = 0;
                }
            }
        }
    }

    /**
     * Builds the output from a record list through computeEnvelope, which also takes the price
     * source and the output mode; the mode 0 branch passes 0, so both branches pass outputMode.
     */
    @Override
    final void setValueList(ArrayList ins)
    {
        floatData = null;
        doubleData = null;
        this.offset = this.count + 1;

        if (ins == null || ins.size() == 0)
        {
            return;
        }

        int len = ins.size();

        if (this.outputMode == 0)
        {
            this.floatData = new float[3][len];

            int size = this.count;
            float dev = this.deviation;
            MovingAverageType mat = this.maType;
            PriceSource pm = this.priceSource;
            float[][] ret = floatData;

            MovingAverages.computeEnvelope(ins, len - 1, size, dev, mat, pm, ret, 0);
        }
        else
        {
            this.floatData = new float[1][len];
            MovingAverages.computeEnvelope(ins, len - 1, this.count, this.deviation, 
            		this.maType,this.priceSource, this.floatData, outputMode);
        }
    }

    @Override
    final ArrayList computeValues(int idx, int x)
    {
        ArrayList vals = new ArrayList(3);

        // Nothing is drawn for indexes up to count, or when there is no chart.
        if (this.chart == null || idx < this.offset)
        {
            return vals;
        }

        double max = 0.0;

        if (this.chart != null)
        {
            max = chart.maxValue;
        }

        if (this.outputMode == 0)
        {
            double lll = Double.MIN_VALUE;
            double mmm = lll;
            double hhh = lll;

            // floatData is tried first and doubleData second; if neither covers idx, lll keeps the
            // marker and nothing is added.
            if (floatData != null && floatData.length >= 3
                && idx >= this.offset && idx < floatData[0].length)
            {
                lll = floatData[0][idx];
                mmm = floatData[1][idx];
                hhh = floatData[2][idx];
            }
            else if (doubleData != null && doubleData.length >= 3
                	&& idx >= this.offset && idx < doubleData[0].length)
            {
                lll = doubleData[0][idx];
                mmm = doubleData[1][idx];
                hhh = doubleData[2][idx];
            }

            if (lll != Double.MIN_VALUE)
            {
                // Points are added as lower (slot 3), middle (slot 2, if shown) and upper (slot
                // 1), so the list holds two or three entries.
                vals.add(new PlotPoint(lll, max, getColor(3), this.chart
                		.valueToCoord(lll), source.labelColor, x));

                if (this.showMiddleLine)
                {
                    vals.add(new PlotPoint(mmm, max, getColor(2), this.chart
                    		.valueToCoord(mmm), source.labelColor, x));
                }

                vals.add(new PlotPoint(hhh, max, getColor(1), this.chart
                	.valueToCoord(hhh), source.labelColor, x));
            }
        }
        else
        {
        	// Single-line modes read floatData, or doubleData when that was loaded, and use color slot 4.
        	double vvv = Double.MIN_VALUE;

        	if (floatData != null && floatData.length >= 1 && idx < floatData[0].length)
        	{
        		vvv = floatData[0][idx];
        	}
        	else if (doubleData != null && doubleData.length >= 1 && idx < doubleData[0].length)
        	{
        		vvv = doubleData[0][idx];
        	}

        	if (vvv != Double.MIN_VALUE)
        	{
        		vals.add(new PlotPoint(vvv, max,
        			getColor(4), chart.valueToCoord(vvv),
        			source.labelColor, x));
        	}
        }

        return vals;
    }

    @Override
    final String[] getLabels()
    {
        // Names exist only for the three-line mode; other modes return null.
        if (this.outputMode == 0)
        {
            return this.lineNames;
        }

        return null;
    }

}
