/*
 * Computes a price deviation series over count bars, using a chosen average, a price source and a
 * deviation setting, and plots it as one line. setValueList passes the bars and settings to
 * MovingAverages.computeDeviationBand, which fills the single float series that computeValues and
 * getLabelAt read. toString writes the settings as numbered key/value fields that the String
 * constructor reads back, and load takes the line color from the theme.
 */
package unnamed;

import java.util.ArrayList;

/**
 * implement a simple standard devition indicator.
 */
final class StdDevIndicator extends ChartSeries {
/**
 * A whole-number value prints without decimals in both titles, and any fraction switches them to
 * two decimals.
 */
float deviation;
MovingAverageType averageType=MovingAverageType.Aritmetica;
PriceSource priceSource=PriceSource.Fechamento;

/**
 * The defaults are a count of 9 and a deviation of 1, the same defaults toString passes for those
 * fields.
 */
StdDevIndicator() { setParams(9,1); }
StdDevIndicator(int count,float deviation) { setParams(count, deviation); }
/** reconstruct indicator instance from description sring */
StdDevIndicator(String s) { 
	setParams(9, 1);
	String[] ls=MovingAverages.splitFields(s);
	if (ls==null || ls.length<=0) return;
	// Only the pairs after the leading field-0 pair are read, and the bound keeps ls[i+1] in
	// range. Unknown keys are ignored, and the keys must match those written by toString.
	for (int i=2;i<ls.length-1;i+=2) {
		if (ls[i].equals("1")) this.count=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("2")) this.deviation=MovingAverages.getFloat(ls[i+1]);
		else
		if (ls[i].equals("3")) this.averageType=MovingAverages.toMovingAverageType(MovingAverages.getInteger(ls[i+1]));
		else
		if (ls[i].equals("4")) this.priceSource=MovingAverages.toPriceSource(MovingAverages.getInteger(ls[i+1]));
		else
		if (ls[i].equals("5")) this.setColor(0,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("6")) this.lineStyle=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("7")) this.lineWidth=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("8")) this.locked=MovingAverages.getBoolean(ls[i+1]);
		else
		if (ls[i].equals("30")) this.group=MovingAverages.getInteger(ls[i+1]);
		}
	}
private void setParams(int count,float deviation) {
	this.count=count;
	this.deviation=deviation;
	this.factor=26;
	this.allocateColors(1); 
	}
@Override
public final String toString() {
	// load some buffer...
	StringBuffer sb=new StringBuffer();
	// and set some fields...
	if (source==null) source=new ThemeColors();
	  MovingAverages.appendIntField(sb,0,MovingAverages.codeToIndex(this.factor),-1);
	  MovingAverages.appendIntField(sb,1,this.count,9);
	  // deviation is written as a percent field with default 1, and the String constructor reads
	  // it back with getFloat under key 2.
	  MovingAverages.appendPercentField(sb,2,this.deviation,1f);
	  MovingAverages.appendIntField(sb,3,MovingAverages.fromMovingAverageType(this.averageType),0);
	  MovingAverages.appendIntField(sb,4,MovingAverages.fromPriceSource(this.priceSource),0);
	  MovingAverages.appendColorField(sb,5,this.getColor(0),source.noticeColor);
	  MovingAverages.appendIntField(sb,6,this.lineStyle,0);
	  MovingAverages.appendIntField(sb,7,this.lineWidth,0);
	  MovingAverages.appendBooleanField(sb,8,this.locked,false);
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
final boolean isNumeric() { return(true); }
@Override
public final ChartSeries newInstance() {
	// The constructor carries count and deviation, and the remaining settings are copied
	// afterwards.
	StdDevIndicator ind=new StdDevIndicator(count,deviation);
	// load some fields...
	ind.averageType=this.averageType;
	ind.priceSource=this.priceSource;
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
final String buildTitle() {
	String s="Desvio Padrão (%d,%,.0f)";
	// Example: deviation 1.5 truncates to 1, so the pattern becomes "Desvio Padrão (%d %,.2f)" and
	// a count of 9 gives "Desvio Padrão (9 1.50)". A deviation of 2 keeps "Desvio Padrão (9,2)".
	if (deviation!=(float)((int)deviation)) s=s.replace(",%,.0f)"," %,.2f)");
	String ret=String.format(s,this.count,this.deviation);
	return(ret);
	}
/** return the text label to be displayed at a given index... */
@Override
final String getLabelAt(int decFactor) {
	// Without computed data the label is just the name, with no parameters.
	String s="Desvio Padrão"; if (floatData!=null && floatData.length>0 && floatData[0].length>this.offset) {
			String sf="%s (%d,%,.0f) - [%,.*f]";
			if (deviation!=(float)((int)deviation)) sf=sf.replace(",%,.0f)"," %,.2f)");
			// Example: decFactor 2, count 9, deviation 2 and a last value of 3.456 give "Desvio
			// Padrão (9,2) - [3.46]".
			sf=sf.replace("*",String.format("%d",decFactor));
			 s=String.format(sf,s,this.count,this.deviation,floatData[0][floatData[0].length-1]); 
			}
	return(s);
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
	// With count 9 the first plotted index is 10, and computeValues skips every earlier index.
	this.offset=this.count+1;
	if (bars==null || bars.size()==0) return;
 	  int lastIndex=bars.size()-1;
	  float[][] raw=this.floatData=new float[1][lastIndex+1];
	  MovingAverages.computeDeviationBand(bars, lastIndex, this.count, this.deviation, this.averageType, this.priceSource,raw[0]);
	  }
@Override
final ArrayList computeValues(int i,int j) {
	ArrayList al=new ArrayList();
	// No chart, no data, or an index before offset or past the end all yield an empty list;
	// otherwise one point is drawn in color 0.
	if (this.chart!=null && this.floatData!=null && i>=this.offset && i<this.floatData[0].length) {
		double mv=(this.chart!=null)?this.chart.maxValue:0;
		al.add(new PlotPoint(floatData[0][i],mv,this.getColor(0),this.chart.valueToCoord(floatData[0][i]),this.source.labelColor,j));
		}
	return(al);
	}
@Override
final IndicatorOptionsPanel createLegend(boolean canEdit) { return(new MovingAverageSettingsPanel(this,canEdit)); }
}
