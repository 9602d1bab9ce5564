/*
 * Builds price boxes from a list of TradeRecord bars and stores each bar's box top and bottom in
 * the two rows of floatData. setValueList counts bars since the last new top: the bar at count 3
 * sets the bottom, and at count 5 the box is fixed until a bar leaves it. computeValues turns one
 * bar's pair into PlotPoints, and getLabelAt reports the last pair. Settings travel as numbered
 * key/value fields, read by the string constructor and written by toString with the same keys.
 */
package unnamed;

import java.util.ArrayList;

final class DarvasBox extends ChartSeries
{

    private String labels[] = {
        "Topo", "Fundo"
    };

    DarvasBox() {
        init();
    }

    DarvasBox(String s) {
        init();
        String fields[];
        if((fields = MovingAverages.splitFields(s)) != null && fields.length > 0) {
            int i = 2;
            do {
                // Pairs start at index 2 and the loop stops when no value follows a key, so a
                // trailing key is dropped and unknown keys are skipped.
                if(i >= fields.length - 1)
                    break;
                if(fields[i].equals("1"))
                    setColor(0, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("2"))
                    setColor(1, MovingAverages.getColor(fields[i + 1]));
                else
                if(fields[i].equals("3"))
                    lineStyle = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("4"))
                    lineWidth = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("5"))
                    sourceIndex = MovingAverages.getInteger(fields[i + 1]);
                else
                if(fields[i].equals("6"))
                    locked = MovingAverages.getBoolean(fields[i + 1]);
                else
                if(fields[i].equals("30"))
                    group = MovingAverages.getInteger(fields[i + 1]);
                i += 2;
            } while(true);
        }
    }

    private void init() {
        factor = (int)'B';
        allocateColors(2);
    }

    /**
     * Uses the same keys the string constructor reads. A missing source gets a fresh ThemeColors
     * first, because the two colour fields take their defaults from it.
     */
    @Override
    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        if(source == null)
            source = new ThemeColors();
        MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendColorField(stringbuffer, 1, getColor(0), source.noticeColor);
        MovingAverages.appendColorField(stringbuffer, 2, getColor(1), source.dangerColor);
        MovingAverages.appendIntField(stringbuffer, 3, lineStyle, 0);
        MovingAverages.appendIntField(stringbuffer, 4, lineWidth, 0);
        MovingAverages.appendIntField(stringbuffer, 5, sourceIndex, -1);
        MovingAverages.appendBooleanField(stringbuffer, 6, locked, false);
        MovingAverages.appendIntField(stringbuffer, 30, group, 0);
        return stringbuffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean f) {
        super.source = theme;
        putColor(0, super.source.noticeColor, f);
        putColor(1, super.source.dangerColor, f);
    }

    @Override
    public final ChartSeries newInstance() {
        DarvasBox darvasbox;
        (darvasbox = new DarvasBox()).lineStyle = lineStyle;
        darvasbox.lineWidth = lineWidth;
        darvasbox.sourceIndex = sourceIndex;
        darvasbox.locked = locked;
        darvasbox.currentIndex = currentIndex;
        darvasbox.group = group;
        copyColorsTo(darvasbox);
        return darvasbox;
    }

    @Override
    final String[] getLabels() {
        return labels;
    }

    /**
     * Any sourceIndex other than 0 or 1 leaves the plain name.
     */
    @Override
    final String getDisplayName() {
        String s = "Darvas Box";
        if(sourceIndex == 0)
            s = String.valueOf(String.valueOf(s)).concat(" [Topo]");
        else
        if(sourceIndex == 1)
            s = String.valueOf(String.valueOf(s)).concat(" [Fundo]");
        return s;
    }

    @Override
    final String buildTitle() {
        return "Darvas Box";
    }

    /**
     * i is the number of decimals: with i = 2 the pattern becomes "%s - [%,.2f  %,.2f]", printing
     * the last bar's top and bottom.
     */
    @Override
    final String getLabelAt(int i) {
        String s = "Darvas Box";
        if(floatData != null && floatData.length > 0 && floatData[0].length > offset) {
            float top = floatData[0][floatData[0].length - 1];
            float bottom = floatData[1][floatData[1].length - 1];
            s = String.format("%s - [%,.*f  %,.*f]".replace("*", String.format("%d", Integer.valueOf(i))), s,
                    Float.valueOf(top), Float.valueOf(bottom));
        }
        return s;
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
    final void setFloatValues(float f[]) {
    }

    @Override
    final void setDoubleValues(double d[]) {
    }

    /**
     * A null or empty list leaves floatData null, so nothing is labelled or plotted; offset stays
     * 0, so every bar may be plotted.
     */
    @Override
    final void setValueList(ArrayList list) {
    	
    	int consolidation = 0;
    	float consolidationh = 0;
    	float consolidationl = 0;
    	
        floatData = (float[][])null;
        doubleData = (double[][])null;
        offset = 0;
        if(list == null || list.size() == 0)
            return;
        int size = list.size();
        floatData = new float[2][size];
        float boxes[][] = floatData;
        int last;
        if((last = size - 1) >= 0 && last < list.size()) {
            TradeRecord first = (TradeRecord)list.get(0);
            int boxStart = 0;
            // Seeding the top with the first open makes the first bar restart the count at 1
            // below, since its open is not below the top.
            consolidationh = first.open;
            consolidationl = first.close;
            for(int k = 0; k <= last; k++) {
                boxes[0][k] = 0.0F;
                boxes[1][k] = 0.0F;
            }

            // consolidation counts the bars since the last new top; at 5 the box stands until a bar leaves it
            for(int k = 0; k <= last; k++) {
                TradeRecord record = (TradeRecord)list.get(k);
                // Box fixed: a bar whose close is at or above the bottom and whose open is at or
                // below the top stays inside. A bar outside hands boxStart and k to fillBandRange
                // and starts the next box, with its open as the new top.
                if(consolidation == 5) {
                    if(!(record.close < consolidationl) && !(record.open > consolidationh))
                        continue;
                    MovingAverages.fillBandRange(boxStart, k, consolidationh, consolidationl, boxes);
                    consolidation = 1;
                    consolidationh = record.open;
                    boxStart = k;
                    continue;
                }
                // Example, top 10 and bottom 7 set at count 3: bars opening below 10 and closing
                // above 7 raise the count to 4 and then 5; a close at or below 7 sends it back to
                // 3, and the step below makes that close the new bottom.
                if(record.open < consolidationh) {
                    if(consolidation >= 3) {
                        if(!(record.close > consolidationl)) {
                            consolidation = 3;
                        } else {
                            consolidation++;
                        }
                    } else {
                        consolidation++;
                    }
                    if(consolidation == 3) {
                        consolidationl = record.close;
                    }
                    continue;
                }
                // An open at or above the top is a new high; boxStart stays where it is, so the
                // fixed box still begins at the last breakout.
                consolidation = 1;
                consolidationh = record.open;
            }

            // The open box runs to the end, passed as last + 1. If the data ends before the count
            // reaches 3 again, the bottom is the one left from the earlier box or the first bar's
            // close.
            MovingAverages.fillBandRange(boxStart, last + 1, consolidationh, consolidationl, boxes);
        }
    }

    /**
     * Gives top then bottom for a bar in range; otherwise, or with no chart or data, the list is
     * empty.
     */
    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList arraylist = new ArrayList();
        if(super.chart != null && floatData != null && floatData.length >= 2 && index >= offset && index < floatData[0].length) {
            double d = 0.0D;
            if(super.chart != null)
                d = super.chart.maxValue;
            arraylist.add(new PlotPoint(floatData[0][index], d, getColor(0), super.chart.valueToCoord(floatData[0][index]), super.source.labelColor, position));
            arraylist.add(new PlotPoint(floatData[1][index], d, getColor(0), super.chart.valueToCoord(floatData[1][index]), super.source.labelColor, position));
        }
        return arraylist;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean newColors) {
        return new ColorPickerPanel2(this, newColors);
    }

}
