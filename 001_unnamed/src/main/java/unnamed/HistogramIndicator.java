/*
 * Computes a detrended price oscillator from bar prices: each bar's price minus a moving average
 * taken from count/2+1 bars earlier. setValueList fills one float series and getFlags marks its
 * non-negative values. computeValues plots each bar either in one line color or, when selected is
 * set, in a positive or negative histogram color. Settings round-trip as numbered key/value fields
 * between toString and the String constructor, and load takes the four default colors from the
 * theme.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/** implement a DPO indicator, optionally drawn as a histogram. */
final class HistogramIndicator extends ChartSeries {
/**
 * Average and price kinds are stored in the description as integer codes, through the
 * MovingAverages from/to conversions.
 */
MovingAverageType averageType=MovingAverageType.Aritmetica;
PriceSource priceSource=PriceSource.Fechamento;

HistogramIndicator() { init(21); }
/**
 * newInstance uses this so the copy starts with the same count before the other settings are
 * copied.
 */
private HistogramIndicator(int count) { init(count); }
/** reconstruct indicator instance from description sring */
HistogramIndicator(String s) { 
	init(21);
	String[] ls=MovingAverages.splitFields(s);
	if (ls==null || ls.length<=0) return;
	// Only the pairs after the leading field-0 pair are read, and the bound keeps ls[i+1] in
	// range. Unknown keys are ignored, and the keys must match those written by toString.
	for (int i=2;i<ls.length-1;i+=2) {
		if (ls[i].equals("1")) this.count=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("2")) this.averageType=MovingAverages.toMovingAverageType(MovingAverages.getInteger(ls[i+1]));
		else
		if (ls[i].equals("3")) this.priceSource=MovingAverages.toPriceSource(MovingAverages.getInteger(ls[i+1]));
		else
		if (ls[i].equals("4")) this.setColor(0,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("5")) this.setColor(1,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("6")) this.lineStyle=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("7")) this.lineWidth=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("8")) this.setColor(2,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("9")) this.setColor(3,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("10")) this.selected=MovingAverages.getBoolean(ls[i+1]);
		else
		if (ls[i].equals("11")) this.pointSize=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("12")) this.locked=MovingAverages.getBoolean(ls[i+1]);
		else
		if (ls[i].equals("30")) this.group=MovingAverages.getInteger(ls[i+1]);
		}
	}
private void init(int count) {
	this.count=count;
	this.factor=36;
	// The four colors are: 0, the line color; 2 and 3, the histogram colors for non-negative and
	// negative values; and 1, which load fills from the theme's dangerColor.
	this.allocateColors(4);
	}
@Override
public final String toString() {
	// load some buffer...
	StringBuffer sb=new StringBuffer();
	// and set some fields...
	if (source==null) source=new ThemeColors();
	  // Each default matches what init and load give a new instance, such as a count of 21 or the
	  // theme's greenBright for color 2.
	  MovingAverages.appendIntField(sb,0,MovingAverages.codeToIndex(this.factor),-1);
	  MovingAverages.appendIntField(sb,1,this.count,21);
	  MovingAverages.appendIntField(sb,2,MovingAverages.fromMovingAverageType(this.averageType),0);
	  MovingAverages.appendIntField(sb,3,MovingAverages.fromPriceSource(this.priceSource),0);
	  MovingAverages.appendColorField(sb,4,getColor(0),source.noticeColor);
	  MovingAverages.appendColorField(sb,5,getColor(1),source.dangerColor);
	  MovingAverages.appendIntField(sb,6,this.lineStyle,0);
	  MovingAverages.appendIntField(sb,7,this.lineWidth,0);
	  MovingAverages.appendColorField(sb,8,this.getColor(2),source.greenBright);
	  MovingAverages.appendColorField(sb,9,this.getColor(3),source.redBright);
	  MovingAverages.appendBooleanField(sb,10,this.selected,false);
      MovingAverages.appendIntField(sb,11,pointSize,0);
      MovingAverages.appendBooleanField(sb,12,locked,false);
      MovingAverages.appendIntField(sb,30,group,0);
	// and return...
	return(sb.toString());
	}
@Override
final void load(ThemeColors tc,boolean b) {
	this.source=tc;
	this.putColor(0,source.noticeColor,b);
	this.putColor(1,source.dangerColor,b);
	this.putColor(2,source.greenBright,b);
	this.putColor(3,source.redBright,b);
	}
@Override
public final ChartSeries newInstance() {
	HistogramIndicator ind=new HistogramIndicator(count);
	// load some fields
	ind.averageType=this.averageType;
	ind.priceSource=this.priceSource;
	ind.selected=this.selected;
	ind.lineStyle=this.lineStyle;
	ind.lineWidth=this.lineWidth;
	ind.pointSize=this.pointSize;
	ind.locked=this.locked;
	ind.currentIndex=this.currentIndex;
	ind.group=this.group;
	// have to do this last...	
	this.copyColorsTo(ind);
	return(ind);
	}
@Override
final String buildTitle() {
	// With selected set and a count of 21 the title reads "DPO Histograma (21)", otherwise "DPO
	// (21)".
	String x=""; if (selected) x+=" Histograma";
	String ret=String.format("DPO%s (%d)",x,this.count);
	return(ret);
	}
/** return the text label to be displayed at a given index... */
@Override
final String getLabelAt(int decFactor) {
	String s=buildTitle(); if (floatData!=null && floatData.length>0 && floatData[0].length>this.offset) {
			String s1="%s - [%,.*f]".replace("*",String.format("%d",decFactor));
			 s=String.format(s1,s,floatData[0][floatData[0].length-1]); 
			}
	return(s);
	}
@Override
final boolean isWeighted() { return(true); }
/** one flag per value: true where the value is not negative */
@Override
final boolean[] getFlags() {
	// The flags array is rebuilt from floatData on each call; with no data the field is returned
	// as it is.
	if (this.floatData!=null) {
		int sz=this.floatData[0].length;
		flags=new boolean[sz];
		for (int i=0;i<sz;i++) {
			flags[i]=((this.floatData[0][i]>=0));
			}
		}
	return(flags);
	}
@Override
final void setFloatValues(float[] f) {}
@Override
final void setDoubleValues(double[] ds) {}
/** compute the internal data for this indicator  */
@Override
final void setValueList(ArrayList bars) {
	this.floatData=null;
	this.doubleData=null;
	// The first count+1 values are hidden from plotting. This covers the leading bars that the
	// loop below never writes, which stay 0.
	this.offset=this.count+1;
	if (bars==null || bars.size()==0) return;
 	  int lastIndex=bars.size()-1;
	  float[] raw=(this.floatData=new float[1][lastIndex+1])[0];
	  if (bars!=null && lastIndex<bars.size()) {
	  	float[] avg=new float[lastIndex+1];
	  	float[] prices=MovingAverages.extractPrices(bars,this.priceSource);
	  	// The VolumeAdjusted type needs bar volumes, so it goes through the volume-weighted
	  	// average, and every other type uses smoothSeries. Both write each bar's average into avg.
	  	if (this.averageType!=MovingAverageType.VolumeAdjusted) MovingAverages.smoothSeries(prices,lastIndex,this.count,this.averageType,avg);
	  	else MovingAverages.volumeWeightedAverage(prices,MovingAverages.extractVolumes(bars,ChartCategory.Financeiro),lastIndex,this.count,avg);
	  	// price minus the average taken half a period plus one bar back
	  	int shift=this.count/2+1;
	  	// Example with count 21: shift is 11, the loop starts at bar 12 and
	  	// raw[12]=prices[12]-avg[1]. Since offset is 22, the first plotted value is at bar 22.
	  	for (int i=shift+1;i<=lastIndex;i++) {
	  		raw[i]=prices[i]-avg[i-shift];
	  		}
	  	}
	  }
@Override
final ArrayList computeValues(int i,int j) {
	ArrayList al=new ArrayList();
	// No chart, no data, or an index before offset or past the end all yield an empty list.
	if (this.chart!=null && floatData!=null && i>=this.offset && i<this.floatData[0].length) {
		double mv=(this.chart!=null)?this.chart.maxValue:0;
		// build the label...
		if (this.selected) {
			// In histogram mode the color follows the sign, matching getFlags: values of 0 and
			// above use color 2, and values below 0 use color 3.
			Color color=this.getColor((floatData[0][i]>=0)?2:3);
			al.add(new PlotPoint(floatData[0][i],mv,color,this.chart.valueToCoord(floatData[0][i]),source.labelColor,j));
			}
		else al.add(new PlotPoint(floatData[0][i],mv,this.getColor(0),this.chart.valueToCoord(floatData[0][i]),source.labelColor,j));
		}
	return(al);
	}
@Override
final IndicatorOptionsPanel createLegend(boolean canEdit) { return(new MovingAverageSettingsPanel2(this,canEdit)); }
}
