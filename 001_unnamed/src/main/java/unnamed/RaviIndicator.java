/*
 * Computes the RAVI line: the absolute gap between a short and a long moving average of one price,
 * as a percentage of the long average. Settings are read from a numbered key/value string and
 * written back by toString with their defaults. setValueList extracts prices, builds both averages
 * with the chosen method and fills floatData and offset, which getLabelAt and computeValues read
 * afterwards.
 */
package unnamed;

import java.util.ArrayList;

/**
 * RAVI indicator: |MA(shortPeriod)-MA(longPeriod)|/MA(longPeriod)*100.
 */
final class RaviIndicator extends ChartSeries {

	/**
	 * Chooses the price through toPriceSource in setValueList; calcMode, by contrast, chooses the
	 * averaging method.
	 */
	int priceIndex=0;
	int shortPeriod=7;
	int longPeriod=65;
	MovingAverageType calcMode=MovingAverageType.Aritmetica;
	private String title="RAVI";

	RaviIndicator() {
		super();
		init();
	}

	RaviIndicator(String input) {
		super();
		init();
		String[] parts;
		if ((parts=MovingAverages.splitFields(input))==null || parts.length<=0) {
			return;
		}
		for (int i=2; i<parts.length-1; i+=2) {
			if (parts[i].equals("1")) {
				shortPeriod=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("2")) {
				longPeriod=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("3")) {
				calcMode=MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[i+1]));
			} else if (parts[i].equals("4")) {
				setColor(0,MovingAverages.getColor(parts[i+1]));
			} else if (parts[i].equals("5")) {
				lineStyle=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("6")) {
				lineWidth=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("7")) {
				priceIndex=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("8")) {
				locked=MovingAverages.getBoolean(parts[i+1]);
			} else if (parts[i].equals("30")) {
				group=MovingAverages.getInteger(parts[i+1]);
			}
		}
	}

	/**
	 * count is not used; offset comes from the two periods instead.
	 */
	private void init() {
		factor=58;
		allocateColors(1);
	}

	@Override
	public String toString() {
		StringBuffer buffer=new StringBuffer();
		if (source==null) {
			source=new ThemeColors();
		}
		MovingAverages.appendIntField(buffer,0,MovingAverages.codeToIndex(factor),-1);
		MovingAverages.appendIntField(buffer,1,shortPeriod,7);
		MovingAverages.appendIntField(buffer,2,longPeriod,65);
		MovingAverages.appendIntField(buffer,3,MovingAverages.fromMovingAverageType(calcMode),0);
		// The default colour is read from source, which is created above when missing.
		MovingAverages.appendColorField(buffer,4,getColor(0),source.violetAccent);
		MovingAverages.appendIntField(buffer,5,lineStyle,0);
		MovingAverages.appendIntField(buffer,6,lineWidth,0);
		MovingAverages.appendIntField(buffer,7,priceIndex,0);
		MovingAverages.appendBooleanField(buffer,8,locked,false);
		MovingAverages.appendIntField(buffer,30,group,0);
		return buffer.toString();
	}

	@Override
	void load(ThemeColors colorSource, boolean reset) {
		source=colorSource;
		putColor(0,source.violetAccent,reset);
	}

	@Override
	public ChartSeries newInstance() {
		RaviIndicator series=new RaviIndicator();
		series.priceIndex=priceIndex;
		series.shortPeriod=shortPeriod;
		series.longPeriod=longPeriod;
		series.calcMode=calcMode;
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
		return (String.format("%s (%d,%d)",title,shortPeriod,longPeriod));
	}

	/**
	 * The parameter sets the decimal places of the last value shown.
	 */
	@Override
	String getLabelAt(int index) {
		String label=title;
		if (floatData!=null && floatData[0].length>offset) {
			String format="%s (%d,%d) - [%,.*f]";
			format=format.replace("*", String.format("%d", index));
			label=String.format(format,title,shortPeriod,longPeriod,floatData[0][(floatData[0].length-1)]);
		}
		return label;
	}

	@Override
	boolean isNumeric() {return true;}

	@Override
	void setFloatValues(float[] values) {}

	@Override
	void setDoubleValues(double[] values) {}

	@Override
	void setValueList(ArrayList records) {
		floatData=null;
		doubleData=null;
		// First drawable index is the longer period, so both averages cover a full window there.
		offset=Math.max(shortPeriod,longPeriod);
		if (records==null || records.size()==0) {
			return;
		}
		int size=records.size();
		int smaF=shortPeriod;
		int smaS=longPeriod;
		MovingAverageType averageType=calcMode;
		// This local calcMode shadows the field and holds priceIndex, not the averaging type;
		// averageType holds that.
		int calcMode=priceIndex;
		floatData=new float[1][size];
		float[] outputSerie=floatData[0];
		float[] smaS_serie, smaF_serie, tRecOPC, vRecOPC;
		int maxi = size-1;
		float calcMainInValue;
		if (maxi<records.size()) {
			smaF_serie=new float[size];
			smaS_serie=new float[size];
			tRecOPC=MovingAverages.extractPrices(records,MovingAverages.toPriceSource(calcMode));
			// VolumeAdjusted weights both averages by financial volumes; every other type goes
			// through smoothSeries with the same period pair.
			if (averageType==MovingAverageType.VolumeAdjusted) {
				vRecOPC=MovingAverages.extractVolumes(records,ChartCategory.Financeiro);
				MovingAverages.volumeWeightedAverage(tRecOPC,vRecOPC,maxi,smaF,smaF_serie);
				MovingAverages.volumeWeightedAverage(tRecOPC,vRecOPC,maxi,smaS,smaS_serie);
			} else {
				MovingAverages.smoothSeries(tRecOPC, maxi, smaF, averageType, smaF_serie);
				MovingAverages.smoothSeries(tRecOPC, maxi, smaS, averageType, smaS_serie);
			}
			// Example: a short average of 102 and a long average of 100 give |2|/100·100 = 2. This
			// is float division, so a zero long average gives infinity or NaN rather than an
			// exception.
			for(int i = Math.max(smaF,smaS); i <= maxi; i++) {
				calcMainInValue =  Math.abs(smaF_serie[i]-smaS_serie[i])/smaS_serie[i]*100;
				outputSerie[i] = calcMainInValue;
			}
		}
	}

	@Override
	ArrayList computeValues(int index, int x) {
		ArrayList valueList=new ArrayList();
		PlotPoint valueLabel;
		if (this.chart==null || floatData==null ||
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
			this.getColor(0),
			this.chart.valueToCoord(floatData[0][index]),
			this.source.labelColor,
			x);
		valueList.add(valueLabel);
		return valueList;
	}

	@Override
	IndicatorOptionsPanel createLegend(boolean horizontal) {
		return new CrossoverConfigPanel(this,horizontal);
	}
}
