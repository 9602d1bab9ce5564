/*
 * Computes a rolling least-squares line over the last count prices of the chosen price source and
 * turns it into one of four series picked by lineType: the next-bar forecast, the line's value at
 * the window start, R², or the slope. Settings come either from the lineType constructor or from a
 * numbered key/value string, and toString writes the same keys back, passing each key's default to
 * the MovingAverages helpers. setValueList must run before getLabelAt or computeValues, because
 * both read the floatData and offset it fills. load binds the theme colours, and newInstance
 * copies settings and colours into a fresh object.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Linear regression based indicator.
 */
final class LinearRegression extends ChartSeries implements ValueProvider {

    /**
     * Selects the output in setValueList (0 forecast, 1 intercept, 2 R², 3 slope) and indexes
     * seriesNames in buildTitle and getLabelAt, so it must stay in 0..3.
     */
    private int lineType=0;
    /**
     * Candidate colour for slot 0; load hands it to putColor.
     */
    private Color color=null;
    PriceSource priceSource=PriceSource.Fechamento;
    /**
     * Display names in lineType order.
     */
    private String[] seriesNames={"Forecast","Intercept","R²","Slope"};

    LinearRegression() {
        super();
        init(9);
    }

    /**
     * Values outside 0..3 keep the colour that init set.
     */
    LinearRegression(int lineType) {
        super();
        init(9);
        this.lineType=lineType;
        if (this.lineType==0) {
            this.color=ThemePalette.noticeColor;
        } else if (this.lineType==1) {
            this.color=ThemePalette.orangeThree;
        } else if (this.lineType==2) {
            this.color=ThemePalette.infoColor;
        } else if (this.lineType==3) {
            this.color=ThemePalette.orangeAccent;
        }
    }

    /**
     * Fields from index 2 are read as key/value pairs, so parts 0 and 1 are skipped here. A
     * trailing key with no value is ignored because the loop stops at length-1. Unknown keys are
     * skipped, and key 0, which toString writes, is not read back.
     */
    LinearRegression(String input) {
        super();
        init(9);
        String[] parts;
        if ((parts=MovingAverages.splitFields(input))==null || parts.length<=0) {
            return;
        }
        for (int i=2; i<parts.length-1; i+=2) {
            if (parts[i].equals("1")) {
                this.count=MovingAverages.getInteger(parts[i+1]);
            } else if (parts[i].equals("2")) {
                setColor(0,MovingAverages.getColor(parts[i+1]));
            } else if (parts[i].equals("3")) {
                this.lineStyle=MovingAverages.getInteger(parts[i+1]);
            } else if (parts[i].equals("4")) {
                this.lineWidth=MovingAverages.getInteger(parts[i+1]);
            } else if (parts[i].equals("5")) {
                this.priceSource=MovingAverages.toPriceSource( MovingAverages.getInteger(parts[i+1]) );
            } else if (parts[i].equals("6")) {
                this.lineType=MovingAverages.getInteger(parts[i+1]);
            } else if (parts[i].equals("7")) {
                this.locked=MovingAverages.getBoolean(parts[i+1]);
            } else if (parts[i].equals("30")) {
                this.group=MovingAverages.getInteger(parts[i+1]);
            }
        }
    }

    /**
     * The argument is not used: count is always set to 9, and only one colour slot is allocated.
     */
    private void init(int count) {
        this.count=9;
        this.color=ThemePalette.noticeColor;
        this.factor=31;
        this.allocateColors(1);
    }

    @Override
    public String toString() {
        StringBuffer buffer=new StringBuffer();
        if (source==null) {
            source=new ThemeColors();
        }
        // Keys 0 to 7 and 30 match those the string constructor parses, except key 0.
        MovingAverages.appendIntField(buffer,0,MovingAverages.codeToIndex(factor),-1);
        MovingAverages.appendIntField(buffer,1,count,9);
        MovingAverages.appendColorField(buffer,2,getColor(0),null);
        MovingAverages.appendIntField(buffer,3,lineStyle,0);
        MovingAverages.appendIntField(buffer,4,lineWidth,0);
        MovingAverages.appendIntField(buffer,5,MovingAverages.fromPriceSource(priceSource),0);
        MovingAverages.appendIntField(buffer,6,lineType,0);
        MovingAverages.appendBooleanField(buffer,7,locked,false);
        MovingAverages.appendIntField(buffer,30,group,0);
        return buffer.toString();
    }

    @Override
    void load(ThemeColors colorSource, boolean reset) {
        source=colorSource;
        // The lineType-based theme colour replaces color only when reset is true; otherwise the
        // current color is passed on with the flag as given.
        if (reset) {
            if (lineType==0) {
                color=source.noticeColor;
            } else if (lineType==1) {
                color=source.orangeAccent;
            } else if (lineType==2) {
                color=source.infoColor;
            } else if (lineType==3) {
                color=source.violetAccent;
            }
        }
        putColor(0,color,reset);
    }

    /**
     * Exposes lineType as the ValueProvider value.
     */
    @Override
    public int getValue() {
        return lineType;
    }

    /**
     * Starts from the default constructor, so count 9 and the default colour are then overwritten
     * by the copied settings and colours.
     */
    @Override
    public ChartSeries newInstance() {
        LinearRegression series=new LinearRegression();
        series.lineType=lineType;
        series.priceSource=priceSource;
        series.count=count;
        series.lineStyle=lineStyle;
        series.lineWidth=lineWidth;
        series.locked=locked;
        series.currentIndex=currentIndex;
        series.group=group;
        copyColorsTo(series);
        return series;
    }

    @Override
    String buildTitle() {
        return String.format("Regressão Linear %s (%d)",
             seriesNames[lineType],count);
    }

    /**
     * The parameter is the number of decimal places spliced into the %,.*f placeholder, not the
     * period; this.count is the period. For example, 2 gives %,.2f. The label shows the last
     * element of the series, and only once the data is longer than offset.
     */
    @Override
    String getLabelAt(int count) {
        String label="Regressão Linear";
        String format;
        if (floatData!=null && floatData.length>0 && floatData[0].length>offset) {
            int i=floatData[0].length-1;
            format="%s %s (%d) - [%,.*f]";
            format=format.replace("*", String.format("%d", count));
            label=String.format(format,label,seriesNames[lineType],this.count,
                    floatData[0][i]);
        }
        return label;
    }

    /**
     * Forecast and intercept (types 0 and 1) return true; R² and slope return false.
     */
    @Override
    boolean isSub() { if (this.lineType<2) { return true; } return false; }

    @Override
    boolean isLegendVisible() { return true; }

    @Override
    boolean isCandle() { return true; }

    @Override
    boolean isNumeric() { return true; }

    @Override
    void setFloatValues(float[] values) {}

    @Override
    void setDoubleValues(double[] values) {}

    /**
     * Rebuilds floatData from the records each call, discarding earlier output; with null or empty
     * input floatData stays null.
     */
    @Override
    void setValueList(ArrayList records) {
        floatData=null;
        doubleData=null;
        // First index computeValues will draw; slots below count are left at 0.
        offset=this.count+1;
        if (records==null || records.size()==0) {
            return;
        }
        int size=records.size();
        int count=this.count;
        PriceSource priceSource=this.priceSource;
        int lineType=this.lineType;
        floatData=new float[1][size];
        float[] serie=floatData[0];
        double calcBase;
        double xMin = 0, yM = 0,
                 xMy = 0, xMin2 = 0, yM2 = 0,
                 aA = 0, bB = 0,
                 bb = 0, sum = 0;
        int maxi = size-1;
        int wIndexRange = count;
        int windowSize;
        if (records!=null && maxi<records.size()) {
            calcBase=count;
            windowSize = count;
            // For each bar i from count on, the window is the count bars j = i-count+1 .. i. The j
            // >= 0 guard always holds here because i >= count makes the start at least 1. Sums of
            // x, y, xy, x² and y² are taken with x as the bar index.
            for (int i = windowSize; i <= maxi; i++) {
                xMin = 0.0;
                yM = 0.0;
                for (int j = (i - wIndexRange + 1); j >= 0 && j <= i; j++) xMin += j;
                for (int j = (i - wIndexRange + 1); j >= 0 && j <= i; j++) yM += MovingAverages.getPrice( (TradeRecord) records.get(j), priceSource);
                xMy = 0.0;
                xMin2 = 0.0;
                yM2 = 0.0;
                for (int j = (i - wIndexRange + 1); j >= 0 && j <= i; j++) xMy += (j * (double) MovingAverages.getPrice( (TradeRecord) records.get(j), priceSource));
                for (int j = (i - wIndexRange + 1); j >= 0 && j <= i; j++) xMin2 += ((double) j * j);
                for (int j = (i - wIndexRange + 1); j >= 0 && j <= i; j++) yM2 += ( (double) MovingAverages.getPrice( (TradeRecord) records.get(j), priceSource) * MovingAverages.getPrice( (TradeRecord) records.get(j), priceSource));

                // The slope aA is (nΣxy − ΣxΣy)/(nΣx² − (Σx)²) and the intercept bb is (Σy −
                // aAΣx)/n. Example: count 3, i 5, prices 10, 12, 14 at bars 3, 4, 5 give Σx=12,
                // Σx²=50, Σy=36, Σxy=148, so aA=(444−432)/(150−144)=2 and bb=(36−24)/3=4.
                aA = ((calcBase * xMy) - (xMin * yM));
                bB = ((calcBase * xMin2) - (xMin * xMin));
                aA /= bB;
                bb = ((yM - (aA * xMin)) / calcBase);
                if (lineType == 0) {
                    // Evaluates the line one bar past the window: in the example 4 + 2·6 = 16.
                    serie[i] = (float) (bb + (aA * (i + 1)));
                } else if (lineType == 1) {
                    // Evaluates the line at the window's first bar: in the example 4 + 2·3 = 10.
                    serie[i] = (float) (bb + (aA * (i - wIndexRange + 1)));
                } else if (lineType == 2) {
                    // Squared Pearson correlation of bar index and price; the example's exact line
                    // gives 1.
                    sum = (calcBase * xMy) - (xMin * yM);
                    sum /= (Math.sqrt((calcBase * xMin2) - (xMin * xMin)) * Math.sqrt((calcBase * yM2) - (yM * yM)));
                    serie[i] = (float) (sum * sum);
                } else {
                    // Slope per bar, 2 in the example.
                    serie[i] = (float) (aA);
                }

            }
        }
    }

    @Override
    ArrayList computeValues(int index, int x) {
        ArrayList valueList=new ArrayList();
        PlotPoint valueLabel;
        // Returns an empty list before offset, past the data end, or when no chart is attached.
        if (this.chart==null || floatData==null || floatData.length==0 ||
                index<offset || index>=floatData[0].length) {
            return valueList;
        }
        double maxValue=0;
        if (this.chart!=null) {
            maxValue=this.chart.maxValue;
        }
        // One point: the value, the chart's maxValue, colour slot 0, the value's chart coordinate,
        // the label colour and the caller's x.
        valueLabel=new PlotPoint(
                floatData[0][index],
                maxValue,
                colors[0],
                this.chart.valueToCoord(floatData[0][index]),
                this.source.labelColor,
                x);
        valueList.add(valueLabel);
        return valueList;
    }

    @Override
    IndicatorOptionsPanel createLegend(boolean horizontal) {
        return new SourceLinePanel(this,horizontal);
    }
}
