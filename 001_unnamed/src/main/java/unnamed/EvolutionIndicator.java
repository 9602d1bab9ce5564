/*
 * Turns a list of trade records into one float series that gives each record's final capital as a
 * percent change from the first record's, and plots it as a single colored line. setValueList
 * fills floatData, and getLabelAt and computeValues read it. toString writes the settings as
 * numbered key/value fields, and the String constructor reads them back with the same keys. The
 * theme set by load supplies the default line color and the label color.
 */
package unnamed;

import java.util.ArrayList;

/**
 * implement a simple indicator for account evolution: the percent change of each record's capital against the first one.
 */
final class EvolutionIndicator extends ChartSeries {
EvolutionIndicator() { init(); }
/** reconstruct indicator instance from description sring */
EvolutionIndicator(String s) { 
	init();
	String[] ls=MovingAverages.splitFields(s);
	if (ls==null || ls.length<=0) return;
	// Keys and values alternate after the leading pair, which toString writes as field 0, so
	// starting at 2 skips that pair. Stopping before the last element keeps ls[i+1] in range, so a
	// trailing key without a value is ignored, as are unknown keys.
	for (int i=2;i<ls.length-1;i+=2) {
		if (ls[i].equals("1")) this.setColor(0,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("2")) this.lineStyle=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("3")) this.lineWidth=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("4")) this.locked=MovingAverages.getBoolean(ls[i+1]);
		else
		if (ls[i].equals("30")) this.group=MovingAverages.getInteger(ls[i+1]);
		}
	}
private void init() {
	this.factor=52;
	this.allocateColors(1);
	}
@Override
public final String toString() {
	// load some buffer...
	StringBuffer sb=new StringBuffer();
	// and set some fields...
	if (source==null) source=new ThemeColors();
	  // Each call passes a field key, the current value and the value a fresh instance starts
	  // with, such as 0 for lineStyle or the theme's noticeColor for color 0. The keys must match
	  // the ones the String constructor tests.
	  MovingAverages.appendIntField(sb,0,MovingAverages.codeToIndex(this.factor),-1);
	  MovingAverages.appendColorField(sb,1,getColor(0),source.noticeColor);
	  MovingAverages.appendIntField(sb,2,this.lineStyle,0);
	  MovingAverages.appendIntField(sb,3,this.lineWidth,0);
	  MovingAverages.appendBooleanField(sb,4,this.locked,false);
	  MovingAverages.appendIntField(sb,30,group,0);
	// and return...
	return(sb.toString());
	}
@Override
final void load(ThemeColors tc,boolean b) {
	this.source=tc;
	this.putColor(0,source.noticeColor,b);
	}
@Override
public final ChartSeries newInstance() {
	EvolutionIndicator ind=new EvolutionIndicator();
	// load some fields
	ind.lineStyle=this.lineStyle;
	ind.lineWidth=this.lineWidth;
	ind.locked=this.locked;
	ind.currentIndex=this.currentIndex;
	ind.group=this.group;
	// have to do this last...	
	this.copyColorsTo(ind);
	return(ind);
	}
@Override
final String buildTitle() { return("Evolução/Desempenho"); }
/** return the text label to be displayed at a given index... */
@Override
final String getLabelAt(int decFactor) {
	String s=buildTitle(); if (floatData!=null && floatData.length>0 && floatData[0].length>this.offset) {
			// The pattern takes the requested number of decimals: with decFactor 2 it becomes "%s
			// - [%,.2f]", and a last value of 10 gives the title followed by " - [10.00]".
			String sf="%s - [%,.*f]".replace("*",String.format("%d",decFactor));
			 s=String.format(sf,s,floatData[0][floatData[0].length-1]); 
			}
	return(s);
	}
@Override
final boolean isNumeric() { return(true); }
@Override
final void setFloatValues(float[] ds) {}
@Override
final void setDoubleValues(double[] ds) {}
@Override
final void setValueList(ArrayList bars) {
	this.floatData=null;
	this.doubleData=null;
	this.offset=0;
	if (bars==null || bars.size()==0) return; 
	  int lastIndex=bars.size()-1;
	  // offset stays 0, so every record is plotted, including the first one, which is compared
	  // with itself.
	  float[] raw=(floatData=new float[1][lastIndex+1])[0];
	  float initialCapital=0;
	  if (bars!=null && lastIndex<bars.size()) {
	  	initialCapital=((TradeRecord)(bars.get(0))).finalCapital;
	  	for (int i=0;i<=lastIndex;i++) {
	  		TradeRecord b=(TradeRecord)(bars.get(i));
	  		// Example: a first capital of 1000 and a later one of 1150 give ((1150-1000)/1000)*100
	  		// = 15.
	  		raw[i]=((b.finalCapital-initialCapital)/initialCapital)*100f;
	  		}
	  	}
	}
@Override
final ArrayList computeValues(int i,int j) {
	ArrayList al=new ArrayList();
	// The result is an empty list when no chart is attached, no data was computed or i is out of
	// range; otherwise it holds one point for bar i. The point is placed by the chart's
	// valueToCoord and uses the theme's labelColor, so source must already be set by load or
	// toString.
	if (this.chart!=null && floatData!=null && floatData.length>0 && i>=this.offset && i<floatData[0].length) {
		double mv=(this.chart!=null)?this.chart.maxValue:0;
		al.add(new PlotPoint(floatData[0][i],mv,this.colors[0],this.chart.valueToCoord(floatData[0][i]),this.source.labelColor,j));
		}
	return(al);
	}
@Override
final IndicatorOptionsPanel createLegend(boolean canEdit) { return(new ColorOnlyPanel(this,canEdit)); }
}
