/*
 * Plots another indicator's values, rebuilt from a stored name and shifted by a period. The named
 * series is created lazily through MovingAverages.createSeries and cached in sourceIndicator, and
 * setSourceName clears that cache so the next use rebuilds it. setValueList sets up the source
 * with this series' label, type and index, computes it on the same bars, copies its first value
 * per bar into doubleData and then applies shiftDouble. Title, label and buffer all come from the
 * source, so an empty name gives an empty title and an empty buffer.
 */
package unnamed;

import java.util.ArrayList;

/**
 * indicator that takes its values from another indicator, referenced by name, shifted by a period.
 */
final class SmoothingIndicator extends ChartSeries {
int period=1; // period passed to shiftDouble
String sourceName=""; // the source indicator
/**
 * Built from sourceName on first use. It is not serialized and not copied by newInstance, so a
 * copy builds its own.
 */
ChartSeries sourceIndicator=null;

SmoothingIndicator() { init(); }
/** reconstruct indicator instance from description sring */
SmoothingIndicator(String s) { 
	init();
	String[] ls=MovingAverages.splitFields(s);
	if (ls==null || ls.length<=0) return;
	// Only the pairs after the leading field-0 pair are read, and the bound keeps ls[i+1] in
	// range. The keys must match those written by toString.
	for (int i=2;i<ls.length-1;i+=2) {
		if (ls[i].equals("1")) this.period=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("2")) this.sourceName=MovingAverages.getString(ls[i+1]);
		else
		if (ls[i].equals("3")) this.setColor(0,MovingAverages.getColor(ls[i+1]));
		else
		if (ls[i].equals("4")) this.lineStyle=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("5")) this.lineWidth=MovingAverages.getInteger(ls[i+1]);
		else
		if (ls[i].equals("30")) this.group=MovingAverages.getInteger(ls[i+1]);
		}
	}
private void init() {
	this.factor=114;
	this.allocateColors(1);
	}
@Override
public final String toString() {
	// load some buffer...
	StringBuffer sb=new StringBuffer();
	// and set some fields...
	if (source==null) source=new ThemeColors();
	  MovingAverages.appendIntField(sb,0,MovingAverages.codeToIndex(this.factor),-1);
	  MovingAverages.appendIntField(sb,1,this.period,1);
	  MovingAverages.appendStringField(sb,2,this.sourceName,"");
	  MovingAverages.appendColorField(sb,3,getColor(0),source.noticeColor);
	  MovingAverages.appendIntField(sb,4,this.lineStyle,0);
	  MovingAverages.appendIntField(sb,5,this.lineWidth,0);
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
	SmoothingIndicator ind=new SmoothingIndicator();
	// load some fields
	ind.period=this.period;
	ind.sourceName=this.sourceName;
	ind.lineStyle=this.lineStyle;
	ind.lineWidth=this.lineWidth;
	ind.group=this.group;
	// have to do this last...	
	this.copyColorsTo(ind);
	return(ind);
	}
final void setSourceName(String name){ 
	// Dropping the cached source makes getBuffer, getSourceTitle and setValueList rebuild it from
	// the new name.
	this.sourceName=name; this.sourceIndicator=null;
	}
/** returns the source indicator's buffer */
@Override
final ArrayList getBuffer() {
	// The result is a new list holding the source's buffer entries. It is empty when there is no
	// name, the source cannot be created, or its buffer is null or empty.
	ArrayList al=new ArrayList(1);
	if (this.sourceName!=null && this.sourceName.length()>0) {
		if (this.sourceIndicator==null) this.sourceIndicator=MovingAverages.createSeries(this.sourceName);
		ArrayList l;
		if (this.sourceIndicator!=null && (l=this.sourceIndicator.getBuffer())!=null && l.size()>0) {
			al.addAll(l);
			}
		}
	return(al);
	}
@Override
final String buildTitle() {
	// Example: a source titled "DPO (21)" with period 1 gives "DES (DPO (21),1)".
	String s=getSourceTitle(); if (s!=null && s.length()>0) s=String.format("DES (%s,%d)",s,period);
	else s="";
	return(s);
	}
final String getSourceTitle() {
	String s=""; if (this.sourceName!=null && this.sourceName.length()>0) {
			if (this.sourceIndicator==null) this.sourceIndicator=MovingAverages.createSeries(this.sourceName);
			if (this.sourceIndicator!=null) {
				// A source display name takes priority; the source's built title is used only when
				// the display name is null or empty.
				if ((s=this.sourceIndicator.getDisplayName())==null || s.length()==0) s=this.sourceIndicator.buildTitle();
				}
			}
	return(s);
	}
/** return the text label to be displayed at a given index... */
@Override
final String getLabelAt(int decFactor) {
	String s=buildTitle(); if (doubleData!=null && doubleData.length>0 && doubleData[0].length>this.offset &&
		  doubleData[0][doubleData[0].length-1]!=Float.MIN_VALUE) {
			String sf="%s - [%,.*f]".replace("*",String.format("%d",decFactor));
			 s=String.format(sf,s,doubleData[0][doubleData[0].length-1]); 
			}
	return(s);
	}
@Override
final boolean isNumeric() { return(true); }
@Override
final boolean isSub() { return(true); }
@Override
final boolean isLegendVisible() { return(true); }
@Override
final void setFloatValues(float[] ds) {
	// The passed array is ignored: the bars are reloaded from HistoryCache with this series'
	// label, type and index, then recomputed.
	setValueList(HistoryCache.getBars(this.label,this.type,this.index));
	}
@Override
final void setDoubleValues(double[] ds) {
	setValueList(HistoryCache.getBars(this.label,this.type,this.index));
	}
@Override
final void setValueList(ArrayList bars) {
	this.offset=0;
	this.floatData=null;
	this.doubleData=null;
	// set the source indicator if applicable
	if (this.sourceName!=null && this.sourceName.length()>0 && this.sourceIndicator==null) this.sourceIndicator=MovingAverages.createSeries(this.sourceName);
	// and do it...
	if (bars==null || bars.size()==0 || this.sourceIndicator==null) return;
	  int lastIndex=bars.size()-1;
	  double[][] raw=this.doubleData=new double[1][lastIndex+1];
	  // and have to set the source indicator appropriately... 
	  this.sourceIndicator.setup(this.label,this.type,this.index);
	  this.sourceIndicator.setValueList(bars);
	  for (int i=0;i<=lastIndex;i++) {
	  	// Only the source's first value for each bar (column 0) is taken.
	  	raw[0][i]=this.sourceIndicator.getValue(i,0);
	  	}
	  super.shiftDouble(this.period);
	}
@Override
final java.util.ArrayList computeValues(int i,int j) {
	ArrayList al=new ArrayList();
	if (this.chart!=null && doubleData!=null && i>=this.offset && i<doubleData[0].length) {
		double mv=(this.chart!=null)?this.chart.maxValue:0;
		al.add(new PlotPoint(doubleData[0][i],mv,getColor(0),this.chart.valueToCoord(doubleData[0][i]),this.source.labelColor,j));
		}
	return(al);
	}
@Override
final IndicatorOptionsPanel createLegend(boolean canEdit) { return(new ReferencePanel(this,canEdit)); }
}
