/*
 * Builds a running index from a list of TradeRecord bars and stores it as a single float row for
 * the chart to plot and label. setValueList starts the row at period and compounds the relative
 * change of finalCapital, but only on bars where maxDrawdown moved in the direction chosen by sign
 * (0 for falling, any other value for rising). toString and the String constructor write and read
 * the same numbered key/value fields. source must be set, by load or toString, before
 * computeValues reads source.labelColor. getDerived attaches a 200-period exponential moving
 * average drawn in secondaryColor.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class VolumeIndexIndicator extends ChartSeries implements ValueProvider
{
	/**
	 * 0 picks the falling-maxDrawdown rule and the "Negativo" titles; any other value picks the
	 * rising rule and "Positivo".
	 */
	private int sign=0;
	private Color secondaryColor=null;
	private Color color=null;
	/**
	 * Starting value of the index, written to the first slot of the row before any change is
	 * applied.
	 */
	int period=1000;
	
	VolumeIndexIndicator()
	{
		init();
	}
	
	VolumeIndexIndicator(int sign)
	{
		init();
		// the argument selects the negative (0) or positive (1) index
		this.sign=sign;
		// The colour follows the chosen sign.
		if(this.sign==0) color=ThemePalette.errorColor;
		else if(this.sign==1) color=ThemePalette.separatorColor;
	}
	
	VolumeIndexIndicator(String def)
	{
		init();
		String[] fields;
		fields=MovingAverages.splitFields(def);
		// Reading starts at index 2 and steps by two, taking each even entry as a numeric key and
		// the next entry as its value. Keys match the field numbers toString writes, and unknown
		// keys are skipped.
		if(fields!=null&&fields.length>0)
			for(var i=2;i<fields.length-1;i+=2)
				if(fields[i].equals("1")) period=MovingAverages.getInteger(fields[i+1]);
				else if(fields[i].equals("2")) sign=MovingAverages.getInteger(fields[i+1]);
				else if(fields[i].equals("3")) setColor(0,MovingAverages.getColor(fields[i+1]));
				else if(fields[i].equals("4")) lineStyle=MovingAverages.getInteger(fields[i+1]);
				else if(fields[i].equals("5")) lineWidth=MovingAverages.getInteger(fields[i+1]);
				else if(fields[i].equals("6")) locked=MovingAverages.getBoolean(fields[i+1]);
				else if(fields[i].equals("30")) group=MovingAverages.getInteger(fields[i+1]);
	}
	
	private void init()
	{
		color=ThemePalette.errorColor;
		factor=39;
		allocateColors(1);
	}
	
	@Override
	public final String toString()
	{
		StringBuffer defStrBuf=new StringBuffer();
		if(source==null) source=new ThemeColors();
		// Field 0 records the factor code, which init fixes at 39.
		MovingAverages.appendIntField(defStrBuf,0,MovingAverages.codeToIndex(factor),-1);
		MovingAverages.appendIntField(defStrBuf,1,period,1000);
		MovingAverages.appendIntField(defStrBuf,2,sign,0);
		MovingAverages.appendColorField(defStrBuf,3,getColor(0),null);
		MovingAverages.appendIntField(defStrBuf,4,lineStyle,0);
		MovingAverages.appendIntField(defStrBuf,5,lineWidth,0);
		MovingAverages.appendBooleanField(defStrBuf,6,locked,false);
		MovingAverages.appendIntField(defStrBuf,30,group,0);
		return defStrBuf.toString();
	}
	
	@Override
	final void load(ThemeColors sourceColors,boolean clearCollision)
	{
		source=sourceColors;
		// Only a clearing load resets the colour from the theme according to sign; otherwise the
		// colour already held is passed to putColor unchanged.
		if(clearCollision)
			if(sign==0) color=source.iconColor;
			else if(sign==1) color=source.separatorColor;
		putColor(0,color,clearCollision);
		// secondaryColor keeps an earlier value unless it was never set or this load clears.
		if(secondaryColor==null||clearCollision) secondaryColor=source.orangeThree;
	}
	
	@Override
	public final ChartSeries newInstance()
	{
		// The no-argument constructor already resets factor and the colour slots, so the copy only
		// needs these settings plus the copied colours.
		var newRef=new VolumeIndexIndicator();
		newRef.sign=sign;
		newRef.period=period;
		newRef.lineStyle=lineStyle;
		newRef.lineWidth=lineWidth;
		newRef.locked=locked;
		newRef.currentIndex=currentIndex;
		newRef.group=group;
		copyColorsTo(newRef);
		return newRef;
	}
	
	@Override
	public final int getValue()
	{
		return sign;
	}
	
	@Override
	final String buildTitle()
	{
		if(sign==0) return "\u00cdndice de Volume Negativo";
		return "\u00cdndice de Volume Positivo";
	}
	
	@Override
	final String getLabelAt(int digits)
	{
		var retVal="\u00cdndice de Volume";
		// Falls back to the bare title while there is no row or the row is no longer than offset;
		// otherwise the label shows the last value.
		if(floatData==null||floatData.length<=0||floatData[0].length<=offset) return retVal;
		float v=floatData[0][floatData[0].length - 1];
		// The digit count is spliced into the pattern, so digits 2 gives "%s Negativo - [%,.2f]"
		// and the value prints with grouping and two decimals.
		if(sign==0) retVal=String.format("%s Negativo - [%,.*f]".replace("*",String.format("%d",digits)),retVal,v);
		else retVal=String.format("%s Positivo - [%,.*f]".replace("*",String.format("%d",digits)),retVal,v);
		return retVal;
	}
	
	@Override
	final boolean isNumeric()
	{
		return true;
	}
	
	@Override
	final ChartSeries getDerived()
	{
		var ma=new MovingAverage(200,MovingAverageType.Exponencial,PriceSource.Fechamento,secondaryColor);
		ma.setLineStyle(1);
		return ma;
	}
	
	@Override
	final void setFloatValues(float[] v)
	{
	}
	
	@Override
	final void setDoubleValues(double[] v)
	{
	}
	
	@Override
	final void setValueList(ArrayList items)
	{
		floatData=null;
		doubleData=null;
		offset=0;
		if(items==null||items.size()==0) {
			return;
		}
		int count=items.size();
		floatData=new float[1][count];
		// Example: with period 1000, a previous finalCapital of 10 and a current one of 11, the
		// change is 0.1. A bar that passes the sign test raises the index to 1100; any other bar
		// keeps 1000, which is still stored for that bar.
		float value=period;
		int directionMode=sign;
		float[] dataPtr=floatData[0];
		int endIndex=count - 1;
		ArrayList itemList=items;
		if(itemList==null||endIndex>=itemList.size()) return;
		dataPtr[0]=value;
		for(var j=1;j<=endIndex;++j) {
			TradeRecord tick=(TradeRecord)itemList.get(j);
			TradeRecord previousTick=(TradeRecord)itemList.get(j - 1);
			var changeAmpdouble=(tick.finalCapital - previousTick.finalCapital)/ previousTick.finalCapital;
			if(directionMode==0) {
				if(tick.maxDrawdown<previousTick.maxDrawdown) {
					value+=changeAmpdouble*value;
				}
			} else if(tick.maxDrawdown>previousTick.maxDrawdown) {
				value+=changeAmpdouble*value;
			}
			dataPtr[j]=value;
		}
	}
	
	@Override
	final ArrayList computeValues(int pos,int offset)
	{
		ArrayList values=new ArrayList();
		// Returns an empty list when no chart is attached or pos lies outside [offset, row
		// length); otherwise returns one point with the stored value and its screen coordinate.
		if(chart==null||floatData==null||floatData.length<=0||pos<this.offset||pos>=floatData[0].length) return values;
		double colValue=0.0;
		if(chart!=null) colValue=chart.maxValue;
		values.add(new PlotPoint(floatData[0][pos],colValue,colors[0],chart.valueToCoord(floatData[0][pos]),source.labelColor,offset));
		return values;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean showColors)
	{
		return new BaseValuePanel(this,showColors);
	}
}
