/*
 * Plots one volume value per TradeRecord bar in one of four modes set by volumeType: the count,
 * maxDrawdown or extra field of each bar, or an OBV running sum. setValueList fills doubleData and
 * marks whether each bar closed up in flags. When showProjection is on, it also extrapolates the
 * last bar's volume to a full period with calcProjection. computeValues colours each bar from slot
 * 0 or 1 by the same up/down test, or from slot 2 for OBV, and adds a slot 3 point for the
 * projection on the last bar. toString and the String constructor share numbered key/value fields,
 * and load refreshes all five colour slots from a theme.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;

final class VolumeIndicator extends ChartSeries implements ValueProvider
{
	/**
	 * Chooses the data field and titles; OBV also turns off selection and percent mode and is
	 * never projected.
	 */
	ChartCategory volumeType;
	boolean showProjection=true;
	/**
	 * Result of the last calcProjection run; setValueList refreshes it only when showProjection is
	 * on.
	 */
	double projectedValue=0.0;
	/**
	 * 0 compares a bar's finalCapital with its initialCapital, and any other value compares it
	 * with previousFinal; this holds both for flags and for bar colours.
	 */
	int priceSource=0;
	/**
	 * Kept by setValueList so that computeValues can read the bar at pos to pick its colour.
	 */
	private ArrayList items=null;
	
	VolumeIndicator()
	{
		setType(ChartCategory.Financeiro);
	}
	
	VolumeIndicator(ChartCategory type)
	{
		setType(type);
		pointSize=2;
	}
	
	/**
	 * The argument is not read: this form always starts with projection off.
	 */
	VolumeIndicator(boolean showProj)
	{
		setType(ChartCategory.Financeiro);
		showProjection=false;
	}
	
	VolumeIndicator(String def)
	{
		setType(ChartCategory.Financeiro);
		String fields[];
		fields=MovingAverages.splitFields(def);
		if(fields==null||fields.length<=0) return;
		// Keys sit at even indexes from 2 with their values right after, matching the field
		// numbers toString writes; unknown keys are skipped.
		for(int i=2;i<fields.length-1;i+=2) {
			if(fields[i].equals("1")) volumeType=MovingAverages.toChartCategory(MovingAverages.getInteger(fields[i+1]));
			else if(fields[i].equals("2")) setColor(0,MovingAverages.getColor(fields[i+1]));
			else if(fields[i].equals("3")) setColor(1,MovingAverages.getColor(fields[i+1]));
			else if(fields[i].equals("4")) setColor(2,MovingAverages.getColor(fields[i+1]));
			else if(fields[i].equals("5")) lineStyle=MovingAverages.getInteger(fields[i+1]);
			else if(fields[i].equals("6")) lineWidth=MovingAverages.getInteger(fields[i+1]);
			else if(fields[i].equals("7")) pointSize=MovingAverages.getInteger(fields[i+1]);
			else if(fields[i].equals("8")) showProjection=MovingAverages.getBoolean(fields[i+1]);
			else if(fields[i].equals("9")) setColor(3,MovingAverages.getColor(fields[i+1]));
			else if(fields[i].equals("10")) locked=MovingAverages.getBoolean(fields[i+1]);
			else if(fields[i].equals("11")) selected=MovingAverages.getBoolean(fields[i+1]);
			else if(fields[i].equals("12")) setColor(4,MovingAverages.getColor(fields[i+1]));
			else if(fields[i].equals("30")) group=MovingAverages.getInteger(fields[i+1]);
		}
	}
	
	private void setType(ChartCategory type)
	{
		volumeType=type;
		factor=2;
		// Each non-OBV type starts selected. Five colour slots are reserved: up, down, OBV,
		// projection and one used only by load and toString.
		if(volumeType!=ChartCategory.OBV) selected=true;
		else selected=false;
		allocateColors(5);
	}
	
	@Override
	public final String toString()
	{
		StringBuffer defStrBuf=new StringBuffer();
		// The colour fields use theme colours as defaults, so a theme is created here when load
		// has not yet set one.
		if(source==null) source=new ThemeColors();
		MovingAverages.appendIntField(defStrBuf,0,MovingAverages.codeToIndex(factor),-1);
		MovingAverages.appendIntField(defStrBuf,1,MovingAverages.fromChartCategory(volumeType),0);
		MovingAverages.appendColorField(defStrBuf,2,getColor(0),source.linkColor);
		MovingAverages.appendColorField(defStrBuf,3,getColor(1),source.visitedColor);
		MovingAverages.appendColorField(defStrBuf,4,getColor(2),source.focusRingColor);
		MovingAverages.appendIntField(defStrBuf,5,lineStyle,0);
		MovingAverages.appendIntField(defStrBuf,6,lineWidth,0);
		MovingAverages.appendIntField(defStrBuf,7,pointSize,0);
		MovingAverages.appendBooleanField(defStrBuf,8,showProjection,true);
		MovingAverages.appendColorField(defStrBuf,9,getColor(3),source.dividerColor);
		MovingAverages.appendBooleanField(defStrBuf,10,locked,false);
		MovingAverages.appendBooleanField(defStrBuf,11,selected,true);
		MovingAverages.appendColorField(defStrBuf,12,getColor(4),source.greenThree);
		MovingAverages.appendIntField(defStrBuf,30,group,0);
		return defStrBuf.toString();
	}
	
	@Override
	final void load(ThemeColors sourceColors,boolean clearCollision)
	{
		source=sourceColors;
		putColor(0,source.linkColor,clearCollision);
		putColor(1,source.visitedColor,clearCollision);
		putColor(2,source.focusRingColor,clearCollision);
		putColor(3,source.dividerColor,clearCollision);
		putColor(4,source.greenThree,clearCollision);
	}
	
	@Override
	final boolean isPercent()
	{
		if(volumeType!=ChartCategory.OBV) return true;
		return false;
	}
	
	@Override
	public final ChartSeries newInstance()
	{
		// The type constructor resets factor and colours and sets pointSize to 2 before the copied
		// settings overwrite them.
		VolumeIndicator newRef=new VolumeIndicator(volumeType);
		newRef.showProjection=showProjection;
		newRef.selected=selected;
		newRef.lineStyle=lineStyle;
		newRef.lineWidth=lineWidth;
		newRef.pointSize=pointSize;
		newRef.locked=locked;
		newRef.currentIndex=currentIndex;
		newRef.group=group;
		copyColorsTo(newRef);
		return newRef;
	}
	
	@Override
	public final int getValue()
	{
		if(volumeType!=ChartCategory.OBV) return 0;
		return 1;
	}
	
	final ChartCategory getVolumeType()
	{
		return volumeType;
	}
	
	final double getProjectedValue()
	{
		return projectedValue;
	}
	
	@Override
	final String getDisplayName()
	{
		String baseName=buildTitle();
		// Example: "Volume (Financeiro)" becomes "Volume Projetado (Financeiro)"; the OBV title is
		// left as is.
		if(volumeType!=ChartCategory.OBV&&showProjection) baseName=baseName.replace("Volume","Volume Projetado");
		return baseName;
	}
	
	@Override
	final String buildTitle()
	{
		String baseName;
		if(volumeType==ChartCategory.Financeiro) baseName="Volume (Financeiro)";
		else if(volumeType==ChartCategory.Negocios) baseName="Volume (Neg\u00f3cios)";
		else if(volumeType==ChartCategory.Quantidade) baseName="Volume (Quantidade)";
		else baseName="OBV";
		return baseName;
	}
	
	@Override
	final String getLabelAt(int digits)
	{
		var retVal="";
		if(doubleData==null||doubleData[0].length<=0) return retVal;
		int index=doubleData[0].length - 1;
		double v=doubleData[0][index];
		String format;
		if(volumeType==ChartCategory.OBV) {
			// OBV values below one million keep digits decimals; larger values show none.
			format=v>=1000000? "%,.0f":"%,.*f".replace("*",String.format("%d",digits));
			retVal=String.format("OBV - [%s]",String.format(format,v));
		} else {
			format="%,.0f";
			// Negative volume is shown as 0. Only Financeiro below one million gets decimals,
			// while Negocios and Quantidade always print whole numbers.
			if(v<=0) v=0;
			if(volumeType==ChartCategory.Financeiro) {
				retVal="Volume (Financeiro) - [%s]";
				if(v<1000000) format="%,.*f".replace("*",String.format("%d",digits));
			} else if(volumeType==ChartCategory.Negocios) { retVal="Volume (Neg\u00f3cios) - [%s]"; } else if(volumeType==ChartCategory.Quantidade) { retVal="Volume (Quantidade) - [%s]"; }
			retVal=String.format(retVal,String.format(format,v));
			// The projection is appended only when it exceeds the current value.
			if(showProjection&&projectedValue>v) {
				retVal=String.format("%s    Projetado - [%s]",retVal,String.format(format,projectedValue));
			}
		}
		return retVal;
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
		this.items=items;
		floatData=null;
		doubleData=null;
		offset=0;
		if(items==null||items.size()==0) {
			return;
		}
		int count=items.size();
		doubleData=new double[1][count];
		if(volumeType==ChartCategory.OBV) {
			double value=0.0;
			int endIndex=count-1;
			int startIndex=1;
			// OBV needs at least two bars; with one bar the row stays at zero.
			if(items==null||items.size()<2||endIndex>=items.size()) return;
			TradeRecord tickN=(TradeRecord)items.get(0);
			// The sum starts from the first bar's maxDrawdown and adds or subtracts each later
			// bar's maxDrawdown by the sign of getReturnPercent; a zero return repeats the
			// previous total. Example: starting at 100, a rising bar with 50 gives 150, then a
			// falling bar with 30 gives 120.
			value=tickN.maxDrawdown;
			var i=startIndex;
			while(i<=endIndex) {
				if(((TradeRecord)items.get(i)).getReturnPercent()>0.0)
				{
					tickN=(TradeRecord)items.get(i);
					value+=tickN.maxDrawdown;
				} else if(((TradeRecord)items.get(i)).getReturnPercent()<0.0)
				{
					tickN=(TradeRecord)items.get(i);
					value-=tickN.maxDrawdown;
				}
				if(doubleData!=null&&i<doubleData[0].length) doubleData[0][i]=value;
				i=i+1;
			}
			return;
		}
		flags=new boolean[count];
		for(var i=0;i<count;++i) {
			TradeRecord tick=(TradeRecord)items.get(i);
			if(priceSource==0) flags[i]=tick.finalCapital>=tick.initialCapital;
			else flags[i]=tick.finalCapital>=tick.previousFinal;
			if(volumeType==ChartCategory.Negocios) {
				doubleData[0][i]=tick.count;
			} else if(volumeType==ChartCategory.Financeiro) {
				doubleData[0][i]=tick.maxDrawdown;
			} else if(volumeType==ChartCategory.Quantidade) {
				doubleData[0][i]=tick.extra;
			}
			// Zero or negative volume becomes Float.MIN_VALUE, the smallest positive float, so
			// every stored value is above zero.
			if(doubleData[0][i]<=0.0) doubleData[0][i]=Float.MIN_VALUE;
		}
		// The inherited label, type and index serve as ticker, timeframe and custom interval.
		if(showProjection) projectedValue=calcProjection(this.label,volumeType,this.type,this.index,items);
	}
	
	// Extrapolates the volume of the last bar to the full length of its period
	private static double calcProjection(String ticker,ChartCategory volumeType,TimeFrame period,int customMin,ArrayList tickDataSet)
	{
		// Tick-based timeframes and an empty list give 0.
		if(tickDataSet==null||tickDataSet.size()==0) return 0.0;
		var projection=0.0;
		if(period==TimeFrame.Ticks1||period==TimeFrame.Ticks10||period==TimeFrame.Ticks100||period==TimeFrame.Ticks1000||period==TimeFrame.CustomTicks)return 0.0;
		var lastTick=(TradeRecord)tickDataSet.get(tickDataSet.size() - 1);
		double volume=0.0;
		if(volumeType==ChartCategory.Financeiro) volume=lastTick.maxDrawdown;
		else if(volumeType==ChartCategory.Negocios) volume=lastTick.count;
		else if(volumeType==ChartCategory.Quantidade) volume=lastTick.extra;
		Calendar date=lastTick.date;
		// The projection runs only for weekly and longer periods, or when the last bar's date is
		// today; other bars return their raw volume.
		if(period==TimeFrame.Semanal||period==TimeFrame.Mensal||period==TimeFrame.Trimestral||period==TimeFrame.Anual||UiUtils.sameDay(date,Calendar.getInstance()))
		{
			// A cached instrument for the ticker supplies the date used as the current time;
			// without one, the bar's own date is used.
			TradeRecord info=HistoryCache.getInstrument(ticker);
			Calendar adjDate=date;
			if(info!=null) {
				StockQuote instrument=(StockQuote)info;
				adjDate=info.date;
			}
			double startDealing=MarginSchedule.getMinMargin(ticker,adjDate);
			double endDealing=MarginSchedule.getMaxMargin(ticker,adjDate);
			// The session limits are minutes of the day, so these two hold seconds of the day.
			double minutesSinceMarketStart=startDealing * 60.0;
			double maxDealingDuration=endDealing * 60.0;
			double minutesToCurrentTime=UiUtils.minutesOfDay(adjDate);
			// Clamping to the session end keeps the elapsed time within the session.
			if(minutesToCurrentTime>endDealing) minutesToCurrentTime=endDealing;
			// Seconds since the session opened. Example: for a session from minute 600 to 1000,
			// minute 800 at second 0 gives 48000−36000 = 12000 of 24000 session seconds, so the
			// daily projection is twice the volume.
			double marketSecondsElapsed=minutesToCurrentTime * 60.0+(adjDate.get(Calendar.SECOND)-minutesSinceMarketStart);
			double dealingSeconds=maxDealingDuration-minutesSinceMarketStart;
			if(period==TimeFrame.Diario) {
				// Elapsed time of zero or less, as before the open, gives 0 instead of a division.
				double secondsRatio=marketSecondsElapsed>0.0? (dealingSeconds / marketSecondsElapsed):0.0;
				projection = volume * secondsRatio;
			} else if(period==TimeFrame.Semanal) {
				double weekSeconds=dealingSeconds * 5.0;
				// DAY_OF_WEEK has Sunday as 1. Monday counts one day of a five-day
				// week, Saturday overshoots and returns the raw volume, and Sunday projects 0.
				double elapsed=dealingSeconds * (adjDate.get(Calendar.DAY_OF_WEEK)-1);
				if(elapsed>weekSeconds) return volume;
				double multiplier=elapsed>0.0? (weekSeconds / elapsed):0.0;
				projection = volume * multiplier;
			} else if(period==TimeFrame.Mensal) {
				double monthSeconds=dealingSeconds * 30.0;
				// DAY_OF_MONTH is taken against a 30-day month. Day 31 overshoots and returns
				// the raw volume.
				double elapsed=dealingSeconds * adjDate.get(Calendar.DAY_OF_MONTH);
				if(elapsed>monthSeconds) return volume;
				projection = volume * (elapsed>0.0? (monthSeconds / elapsed):0.0);
			} else if(period==TimeFrame.Trimestral) {
				double quarterSeconds=dealingSeconds * 90.0;
				// MONTH is zero-based, so month % 3 is the position within the
				// quarter. For example, May 10 gives 1*30+10 = 40 days of 90.
				double elapsed=dealingSeconds * (adjDate.get(Calendar.MONTH)%3*30+adjDate.get(Calendar.DAY_OF_MONTH));
				if(elapsed>quarterSeconds) return volume;
				projection = volume * (elapsed>0.0? (quarterSeconds / elapsed):0.0);
			} else if(period==TimeFrame.Anual) {
				double yearSeconds=dealingSeconds * 365.0;
				// DAY_OF_YEAR is taken against 365 days. Day 366 returns the raw volume.
				double elapsed=dealingSeconds * adjDate.get(Calendar.DAY_OF_YEAR);
				if(elapsed>yearSeconds) return volume;
				projection = volume * (elapsed>0.0? (yearSeconds / elapsed):0.0);
			} else {
				// At or after the session end the intraday bar is complete and its volume is
				// returned; at any exact hour mark (minute and second 0) the bar has just started
				// and 0 is returned.
				if(minutesToCurrentTime>=endDealing) return volume;
				if(adjDate.get(Calendar.MINUTE)==0&&adjDate.get(Calendar.SECOND)==0) return 0.0;
				if(period==TimeFrame.Intra1) {
					int k=adjDate.get(Calendar.SECOND);
					// One-minute bars scale by 60 over the seconds passed: second 15 gives four
					// times the volume, and second 0 gives 0.
					double rem=k>0? (60.0 / k):0.0;
					projection = volume * rem;
				} else {
					int interval=0;
					// Holds the session start in minutes of the day, the point from which bar
					// boundaries are stepped.
					int startHour=(int)(minutesSinceMarketStart / 60.0);
					if(period==TimeFrame.Intra2) interval=2;
					else if(period==TimeFrame.Intra3) interval=3;
					else if(period==TimeFrame.Intra4) interval=4;
					else if(period==TimeFrame.Intra5) interval=5;
					else if(period==TimeFrame.Intra10) interval=10;
					else if(period==TimeFrame.Intra15) interval=15;
					else if(period==TimeFrame.Intra20) interval=20;
					else if(period==TimeFrame.Intra30) interval=30;
					else if(period==TimeFrame.Intra45) interval=45;
					else if(period==TimeFrame.Intra60) interval=60;
					else if(period==TimeFrame.Intra90) interval=90;
					else if(period==TimeFrame.Intra120) interval=120;
					else if(period==TimeFrame.CustomTime) interval=customMin;
					// A CustomTime interval of zero or less, or a time before the session opens, leaves the
					// projection at 0.
					if(interval>0&&minutesToCurrentTime>=startHour) {
						double intervalSec=interval * 60;
						boolean done=false;
						// Steps the boundary by interval until a bar contains the current minute;
						// the guard above makes the loop end. Example: with a start of 600,
						// interval 15, minute 637 and second 30, the bar found starts at 630 with
						// 450 of 900 seconds elapsed, so the volume doubles.
						while(!done) {
							if(minutesToCurrentTime>=startHour&&minutesToCurrentTime<(startHour+interval)) {
								double interMinSec=(minutesToCurrentTime-startHour) * 60.0+adjDate.get(Calendar.SECOND);
								projection = volume * (interMinSec>0.0? (intervalSec / interMinSec):0.0);
								done=true;
							}
							else {
								startHour+=interval;
							}
						}
					}
				}
			}
		} else {
			return volume;
		}
		return projection;
	}
	
	@Override
	final ArrayList computeValues(int pos,int offset)
	{
		ArrayList values=new ArrayList();
		// Returns an empty list when no chart is attached or pos is outside the stored row or the
		// item list.
		if(chart==null||items==null||doubleData==null||pos<this.offset||pos>=doubleData[0].length||pos>=items.size()) return values;
		double colValue=0.0;
		if(chart!=null) colValue=chart.maxValue;
		Color align;
		if(volumeType==ChartCategory.OBV) { align=getColor(2); } else {
			TradeRecord tick=(TradeRecord)items.get(pos);
			// A bar closing at or above its reference takes colour 0 and a lower one colour 1; OBV
			// always uses colour 2.
			if(priceSource==0) {
				if(tick.finalCapital>=tick.initialCapital) align=getColor(0);
				else align=getColor(1);
			} else if(tick.finalCapital>=tick.previousFinal) align=getColor(0);
			else align=getColor(1);
		}
		values.add(new PlotPoint(doubleData[0][pos],colValue,align,chart.valueToCoord(doubleData[0][pos]),source.labelColor,offset));
		// A projection point is added only on the last bar, never for OBV, and only when the
		// projection exceeds that bar's value.
		if(!showProjection||volumeType==ChartCategory.OBV||pos!=doubleData[0].length - 1||projectedValue<=doubleData[0][pos]) return values;
		values.add(new PlotPoint(projectedValue,colValue,getColor(3),chart.valueToCoord(projectedValue),source.labelColor,offset));
		return values;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean showColors)
	{
		return new VolumeIndicatorPanel(this,false,showColors);
	}
}
