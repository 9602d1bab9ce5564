/*
 * Computes and draws a directional-movement study in one of two modes. Variant 0 keeps three rows
 * (main value, DI+ and DI-) and variant 1 keeps one ADXR row, where each bar averages the main
 * value with the one smoothPeriod bars earlier. Settings come in as numbered key/value fields
 * parsed by the String constructor, and toString writes the same codes back, each paired with a
 * default. setValueList must run before computeValues, getLabelAt and getFlags, because they read
 * the floatData and offset it fills. load stores the theme whose label color computeValues passes
 * to every point.
 */
package unnamed;

import java.util.ArrayList;

/**
 * ADX / ADXR (directional movement) indicator.
 * Derived from ChartSeries, also implements ValueProvider.
 */
final class AdxIndicator
extends ChartSeries
implements ValueProvider {

    // Display mode: 0 = ADX with DI lines, 1 = ADXR
    int variant               = 0;

    // Label for variant 0
    private String[] modeLabels = {"Valor", "DI +", "DI -"};

    // Second ADX period
    int smoothing;

    // ADXR lag period
    int smoothPeriod          = 10;
    
    // Level setting (default 20)
    float multiplier          = 20.0F;
    
    // Whether the DI+/DI- lines are drawn
    boolean showBands         = true;

    // Constructors

    AdxIndicator(){
        // Default periods are 9 and 9, the same defaults toString pairs with fields 1 and 2.
        initialize(9, 9);
    }

    /**
     * The int argument is ignored; this constructor only switches to the ADXR variant.
     */
    AdxIndicator(int i){
        initialize(9, 9);
        this.variant = 1;
    }

    // Initialize with periods
    AdxIndicator(int i, int j){
        initialize(i, j);
    }
    
    AdxIndicator(String propsRow){

        initialize(9, 9);

        String[] tokens;
        // Tokens are read as key/value pairs starting at the third token. The length - 1 bound
        // drops a trailing key with no value, and unknown keys are skipped. For example, tokens a,
        // b, 1, 14, 12, 1 give count 14 and variant 1.
        if(  (tokens = MovingAverages.splitFields(propsRow)) != null && tokens.length > 0 ) {
            for (int i = 2; i < tokens.length - 1; i += 2 ) {
                if (tokens[i].equals("1")) {
                    count = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("2")) {
                    smoothing = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("3")) {
                    multiplier = MovingAverages.getFloat(tokens[i+1]);
                } else if (tokens[i].equals("4")) {
                    setColor(0, MovingAverages.getColor(tokens[i+1]));
                } else if (tokens[i].equals("5")) {
                    setColor(1, MovingAverages.getColor(tokens[i+1]));
                } else if (tokens[i].equals("6")) {
                    setColor(2, MovingAverages.getColor(tokens[i+1]));
                } else if (tokens[i].equals("7")) {
                    setColor(3, MovingAverages.getColor(tokens[i+1]));
                } else if (tokens[i].equals("8")) {
                    lineStyle = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("9")) {
                    lineWidth = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("10")) {
                    showBands = MovingAverages.getBoolean(tokens[i+1]);
                } else if (tokens[i].equals("11")) {
                    sourceIndex = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("12")) {
                    this.variant = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("13")) {
                    this.smoothPeriod = MovingAverages.getInteger(tokens[i+1]);
                } else if (tokens[i].equals("14")) {
                    setColor(4, MovingAverages.getColor(tokens[i+1]));
                } else if (tokens[i].equals("15")) {
                    locked = MovingAverages.getBoolean(tokens[i+1]);
                } else if (tokens[i].equals("30")) {
                    group = MovingAverages.getInteger(tokens[i+1]);
                }
            }
        }
    }

    // Initialize with periods
    private void initialize(int i, int j){
        // Five color slots: 0 for the main line, 1 for DI+, 2 for DI-, 3 for a further themed
        // color, and 4 for the ADXR line.
        smoothing = j;
        count = i;
        factor = 4;
        allocateColors(5);
    }
    
    // Serialized state
    @Override
    public final String toString(){

        StringBuffer sb = new StringBuffer();

        // A theme must exist here because the color defaults below are read from it.
        if (source == null) {
            source = new ThemeColors();
        }

        // Field 0 stores factor through codeToIndex; the String constructor does not read field 0
        // back.
        MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(sb, 1, count, 9);
        MovingAverages.appendIntField(sb, 2, smoothing, 9);
        MovingAverages.appendPercentField(sb, 3, multiplier, 20.0F);
        MovingAverages.appendColorField(sb, 4, getColor(0), source.noticeColor);
        MovingAverages.appendColorField(sb, 5, getColor(1), source.greenBright);
        MovingAverages.appendColorField(sb, 6, getColor(2), source.redBright);
        MovingAverages.appendColorField(sb, 7, getColor(3), source.infoColor);
        MovingAverages.appendIntField(sb, 8, lineStyle, 0);
        MovingAverages.appendIntField(sb, 9, lineWidth, 0);
        MovingAverages.appendBooleanField(sb, 10, showBands, true);
        MovingAverages.appendIntField(sb, 11, sourceIndex, -1);
        MovingAverages.appendIntField(sb, 12, this.variant, 0);
        MovingAverages.appendIntField(sb, 13, this.smoothPeriod, 10);
        MovingAverages.appendColorField(sb, 14, getColor(4), source.dangerColor);
        MovingAverages.appendBooleanField(sb, 15, locked, false);
        MovingAverages.appendIntField(sb, 30, group, 0);

        return sb.toString();
    }

    // Applies a color theme
    @Override
    final void load(ThemeColors themeColors, boolean b) {

        this.source = themeColors;

        putColor(0, source.noticeColor, b);
        putColor(1, source.greenBright, b);
        putColor(2, source.redBright, b);
        putColor(3, source.infoColor, b);
        putColor(4, source.dangerColor, b);
    }

    // Copy with the same settings and colors
    @Override
    public final ChartSeries newInstance(){

        // The periods go through the constructor and the colors are copied after it. floatData is
        // not carried over, so the copy needs its own setValueList call.
        AdxIndicator adx = new AdxIndicator(count, smoothing);

        adx.variant                 = variant;
        adx.showBands               = showBands;
        adx.multiplier              = multiplier;
        adx.smoothPeriod           = this.smoothPeriod;
        adx.lineStyle               = lineStyle;
        adx.lineWidth               = lineWidth;
        adx.sourceIndex             = sourceIndex;
        adx.locked                  = locked;
        adx.currentIndex            = currentIndex;
        adx.group                   = group;

        copyColorsTo(adx);

        return adx;
    }

    // Returns the display mode
    @Override
    public final int getValue() {
        // ValueProvider callers get the display mode, 0 or 1.
        return variant;
    }
    
    final float getMultiplier() {
        return multiplier;
    }
    
    final boolean isShowBands() {
        return showBands;
    }
    
    // Line labels; only available in variant 0
    @Override
    final String[] getLabels() {
        // Only variant 0 has named lines; callers get null for ADXR.
        if(this.variant == 0) {
            return modeLabels;
        } else {
            return null;
        }
    }
    
    // Display name used in legend
    @Override
    final String getDisplayName() {
        String s = buildTitle();
        if(this.variant == 0) {
            // In variant 0 the legend name also marks which row is selected through sourceIndex: 1
            // for DI+, 2 for DI-.
            if(sourceIndex == 1) {
                s = String.valueOf(s) + " [DI +]";
            } else if(sourceIndex == 2) {
                s = String.valueOf(s) + " [DI -]";
            }
        }
        return s;
    }

    // Title format
    @Override
    final String buildTitle() {
        if(this.variant == 0) {
            return String.format("ADX (%d,%d)", new Object[] {
                Integer.valueOf(count), Integer.valueOf(smoothing)
            });
        } else {
            return String.format("ADXR (%d,%d,%d)", new Object[] {
                Integer.valueOf(count), Integer.valueOf(smoothing), Integer.valueOf(smoothPeriod)
            });
        }
    }
    
    @Override
    final String getLabelAt(int i) {

        String s = buildTitle();

        // The argument is the number of decimals, not a bar index, and the values always come from
        // the last bar. With i = 2 the pattern becomes %,.2f. Nothing is appended until there are
        // more bars than offset.
        if (floatData != null && floatData[0].length > offset) {
            
            float f = floatData[0][floatData[0].length - 1];
            
            // All three values are shown only for variant 0 with bands enabled and three rows
            // present; otherwise just the main value is shown.
            if(this.variant == 0 && showBands && floatData.length >= 3) {
                
                float f1 = floatData[1][floatData[1].length - 1];
                float f2 = floatData[2][floatData[2].length - 1];

                s = String.format("%s - [%,.*f  %,.*f  %,.*f]".replace("*", String.format("%d", new Object[] { Integer.valueOf(i) })), new Object[] {
                    s, Float.valueOf(f), Float.valueOf(f1), Float.valueOf(f2)
                });
                
            } else {
                s = String.format("%s - [%,.*f]".replace("*", String.format("%d", new Object[] { Integer.valueOf(i) })), new Object[] {
                    s, Float.valueOf(f)
                });
            }
        }

        return s;
    }

    // In variant 1 a flag is set where the value is non-negative; otherwise where DI+ is not below DI-
    @Override
    final boolean[] getFlags() {

        if (floatData != null) {

            // The array is rebuilt on every call. If floatData is null, whatever flags were stored
            // before are returned. In variant 1 the bars below offset stay 0, so they are flagged
            // true.
            int i = floatData[0].length;

            flags = new boolean[i];

            for(int j = 0; j < i; j++) {

                float f = 0.0F;

                if (variant == 1) {
                    f = floatData[0][j];
                } else {
                    f = floatData[1][j] - floatData[2][j];
                }
                this.flags[j] = f >= 0.0F;
            }
        }
        return flags;
    }

    @Override
    final void setFloatValues(float[] af){
    }

    @Override
    final void setDoubleValues(double[] ad){
    }

    // Compute and populate array of floats
    @Override
    final void setValueList(ArrayList arraylist){

        floatData  = null;
        doubleData = null;
        // offset is the first bar index treated as valid. For example, count 9 gives 10. It is
        // reset before the empty check so a cleared series starts fresh.
        offset     = count + 1;

        // With no bars, floatData stays null, and computeValues, getLabelAt and getFlags then
        // return early.
        if (arraylist == null || arraylist.size() == 0)
            return;

        int i = arraylist.size();

        if(this.variant == 0) {

            floatData = new float[3][i];
            // computeAdx fills all three rows in place, up to last index i - 1.
            MovingAverages.computeAdx(arraylist, i - 1, count, smoothing, floatData);

        } else {

            // ADXR needs smoothPeriod more bars of history. For example, count 9 and smoothPeriod
            // 10 give offset 20, so the earliest lagged index read is 10.
            this.offset = count + this.smoothPeriod + 1;

            float af[][] = new float[3][i];
            floatData    = new float[1][i];

            MovingAverages.computeAdx(arraylist, i - 1, count, smoothing, af);

            // ADXR: average of the current ADX and the ADX smoothPeriod bars earlier
            for(int k = this.offset; k < i; k++) {
                // For example, af[0][20] = 30 and af[0][10] = 20 give 25. Bars below offset remain
                // 0 in the single output row.
                floatData[0][k] = (af[0][k] + af[0][k - this.smoothPeriod]) / 2.0F;
            }
        }
    }
    
    @Override
    final ArrayList computeValues(int i, int j){

        ArrayList arraylist = new ArrayList(3);

        // Outside the computed range, or before a chart or data exists, the caller gets an empty
        // list rather than null. i is the bar index and j is passed through to every PlotPoint.
        if(this.chart == null || floatData == null || i < offset || i >= floatData[0].length) {
            return arraylist;
        }

        // Every point carries the chart's current maxValue along with its own value and screen
        // coordinate.
        double d = 0.0D;
        
        if(this.chart != null) {
            d = this.chart.maxValue;
        }
        
        if(this.variant == 0 && floatData.length >= 3) {
            
            // The main line is always plotted in variant 0. The DI lines follow in slots 1 and 2
            // only while showBands is on.
            arraylist.add(new PlotPoint(floatData[0][i], d, getColor(0), this.chart.valueToCoord(floatData[0][i]), source.labelColor, j));

            if (showBands) {
                arraylist.add(new PlotPoint(floatData[1][i], d, getColor(1), this.chart.valueToCoord(floatData[1][i]), source.labelColor, j));
                arraylist.add(new PlotPoint(floatData[2][i], d, getColor(2), this.chart.valueToCoord(floatData[2][i]), source.labelColor, j));
            }
        } else {
            // The single ADXR row is drawn with color slot 4.
            arraylist.add(new PlotPoint(floatData[0][i], d, getColor(4), this.chart.valueToCoord(floatData[0][i]), source.labelColor, j));
        }

        return arraylist;
    }

    // Creates the panel for this indicator
    @Override
    final IndicatorOptionsPanel createLegend(boolean flag){
        // The options panel gets this instance, so edits made in the panel act on this indicator's
        // fields.
        return new DirectionalMovementPanel(this, flag);
    }
}
