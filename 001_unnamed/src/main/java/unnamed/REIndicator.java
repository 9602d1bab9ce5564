/*
 * Computes a range-expansion oscillator from each bar's open and close compared with bars two and
 * five to eight back, giving one float series bounded to −100..100. Settings are read from a
 * numbered key/value string and written back by toString. setValueList fills floatData and offset,
 * which getLabelAt, getFlags and computeValues then read. The selected flag switches drawing
 * between a single line colour and sign-based histogram colours.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * REI - Range Expansion Index.
 */
final class REIndicator extends ChartSeries {

	/**
	 * Parsed, serialized as keys 10 and 11 with defaults 50 and −50, and copied by newInstance;
	 * the computation here does not read them.
	 */
	float upperLimit=50;
	float lowerLimit=-50;
	
	REIndicator() {
		super();
		init();
	}

	/**
	 * Same pair parsing as the other series: key 2 turns on histogram mode and keys 3 to 6 fill
	 * colour slots 0 to 3.
	 */
	REIndicator(String input) {
		super();
		init();
		String[] parts;
		if ((parts=MovingAverages.splitFields(input))==null || parts.length<=0) {
			return;
		}
		for (int i=2; i<parts.length-1; i+=2) {
			if (parts[i].equals("1")) {
				this.count=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("2")) {
				this.selected=MovingAverages.getBoolean(parts[i+1]);
			} else if (parts[i].equals("3")) {
				this.setColor(0,MovingAverages.getColor(parts[i+1]));
			} else if (parts[i].equals("4")) {
				this.setColor(1,MovingAverages.getColor(parts[i+1]));
			} else if (parts[i].equals("5")) {
				this.setColor(2,MovingAverages.getColor(parts[i+1]));
			} else if (parts[i].equals("6")) {
				this.setColor(3,MovingAverages.getColor(parts[i+1]));
			} else if (parts[i].equals("7")) {
				this.lineStyle=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("8")) {
				this.lineWidth=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("9")) {
				this.pointSize=MovingAverages.getInteger(parts[i+1]);
			} else if (parts[i].equals("10")) {
				this.upperLimit=MovingAverages.getFloat(parts[i+1]);
			} else if (parts[i].equals("11")) {
				this.lowerLimit=MovingAverages.getFloat(parts[i+1]);
			} else if (parts[i].equals("12")) {
				this.locked=MovingAverages.getBoolean(parts[i+1]);
			} else if (parts[i].equals("30")) {
				this.group=MovingAverages.getInteger(parts[i+1]);
			}
		}
	}

	/**
	 * Allocates four colour slots: line colour, non-negative bar colour, negative bar colour, and
	 * a fourth that load takes from infoColor.
	 */
	private void init() {
		this.count=8;
		this.selected=false;
		this.factor=89;
		this.allocateColors(4);
	}

	@Override
	public String toString() {
		StringBuffer buffer=new StringBuffer();
		if (source==null) {
			source=new ThemeColors();
		}
		// The colour defaults are read from source, which is why source is created above when
		// missing.
		MovingAverages.appendIntField(buffer,0,MovingAverages.codeToIndex(this.factor),-1);
		MovingAverages.appendIntField(buffer,1,this.count,8);
		MovingAverages.appendBooleanField(buffer,2,this.selected,false);
		MovingAverages.appendColorField(buffer,3,this.getColor(0),this.source.noticeColor);
		MovingAverages.appendColorField(buffer,4,this.getColor(1),this.source.greenBright);
		MovingAverages.appendColorField(buffer,5,this.getColor(2),this.source.redBright);
		MovingAverages.appendColorField(buffer,6,this.getColor(3),this.source.infoColor);
		MovingAverages.appendIntField(buffer,7,this.lineStyle,0);
		MovingAverages.appendIntField(buffer,8,this.lineWidth,0);
		MovingAverages.appendIntField(buffer,9,this.pointSize,0);
		MovingAverages.appendPercentField(buffer,10,this.upperLimit,50);
		MovingAverages.appendPercentField(buffer,11,this.lowerLimit,-50);
		MovingAverages.appendBooleanField(buffer,12,this.locked,false);
		MovingAverages.appendIntField(buffer,30,this.group,0);
		return buffer.toString();
	}

	@Override
	void load(ThemeColors colorSource, boolean reset) {
		this.source=colorSource;
		this.putColor(0,this.source.noticeColor,reset);
		this.putColor(1,this.source.greenBright,reset);
		this.putColor(2,this.source.redBright,reset);
		this.putColor(3,this.source.infoColor,reset);
	}

	@Override
	public ChartSeries newInstance() {
		REIndicator series=new REIndicator();
		series.count=count;
		series.upperLimit=upperLimit;
		series.lowerLimit=lowerLimit;
        series.selected=selected;
        series.lineStyle=lineStyle;
        series.lineWidth=lineWidth;
		series.pointSize=pointSize;
        series.locked=locked;
        series.currentIndex=currentIndex;
        series.group=group;
		copyColorsTo(series);
        return series;
	}

	@Override
	String buildTitle() {
		String suffix="";
		if (selected) {
			suffix=" Histograma";
		}
		return String.format("REI%s (%d)",suffix,count);
	}

	/**
	 * The parameter sets the decimal places of the last value shown, not a bar index.
	 */
	@Override
	String getLabelAt(int index) {
		String label=buildTitle();
		if (floatData!=null && floatData[0].length>offset) {
			String format="%s - [%,.*f]";
			format=format.replace("*", String.format("%d", index));
			label=String.format(format,label,floatData[0][(floatData[0].length-1)]);
		}
        return label;
	}

	@Override
	boolean isWeighted() { return true; }

	/**
	 * Rebuilds the inherited flags array on every call; with no data it returns whatever flags
	 * already held.
	 */
	@Override
	boolean[] getFlags() {
		// true where the value is non-negative
		if (floatData!=null) {
			int size=floatData[0].length;
			flags=new boolean[size];
			for (int i=0; i<size; i++) {
				flags[i]=(floatData[0][i]>=0);
			}
		}
		return flags;
	}

	@Override
	void setFloatValues(float[] values) {}

	@Override
	void setDoubleValues(double[] values) {}

	@Override
	void setValueList(ArrayList records) {
		floatData=null;
		doubleData=null;
		// First drawable index: the p/q pass needs count bars of history, and the window sum adds
		// count more, so count 8 gives 17.
		offset=(count<<1)+1;
		if (records==null || records.size()==0) {
			return;
		}
		int size=records.size();
		int index=count;
		floatData=new float[1][size];
		float[] upperData=floatData[0];

		TradeRecord tRecN0 = null, tRecN2 = null, tRecN5 = null, tRecN6 = null, tRecN7 = null, tRecN8 = null;
		float calcAux, calcOpen, calcClose;
		float[] p = new float[size],
				q = new float[size];
		float ai_ret;

		int maxi = size-1;
		if (records!=null && maxi<records.size()) {
			// Starts at 8 at least so i-8 stays a valid index; p and q below that start stay 0.
			for (int i=Math.max(index, 8); i<=maxi; i++) {
				tRecN0 = (TradeRecord)records.get(i);

				tRecN2 = (TradeRecord)records.get(i-2);

				tRecN5 = (TradeRecord)records.get(i-5);
				tRecN6 = (TradeRecord)records.get(i-6);

				tRecN7 = (TradeRecord) records.get(i-7);
				tRecN8 = (TradeRecord)records.get(i-8);

				// calcAux is 1 when either test holds, otherwise 0. The first test: the current
				// open is at or above the close five or six bars back, and the current close is at
				// or below the open five or six bars back. The second test: the open two bars back
				// is at or above finalCapital seven or eight bars back, and the close two bars
				// back is at or below it.
				calcAux = ( ((tRecN0.open>=tRecN5.close || tRecN0.open>=tRecN6.close) && (tRecN0.close<=tRecN5.open || tRecN0.close<=tRecN6.open)) ||
						((tRecN2.open>=tRecN7.finalCapital || tRecN2.open>=tRecN8.finalCapital) && (tRecN2.close<=tRecN7.finalCapital || tRecN2.close<=tRecN8.finalCapital)) ) ? 1f : 0f;
				calcOpen = calcAux * (tRecN0.open - tRecN2.open);
				calcClose = calcAux * (tRecN0.close - tRecN2.close);

				// p is the gated two-bar change of open plus close; q is the ungated sum of
				// absolute changes, so |p| ≤ q on every bar.
				p[i] = calcOpen + calcClose;
				q[i] = Math.abs(tRecN0.open - tRecN2.open) + Math.abs(tRecN0.close - tRecN2.close);

			}

			// Each j sums p and q over the count bars k = j-count+1 .. j, starting from
			// max(2·count, 8).
			for (int j = Math.max(index << 1, 8); j <= maxi; j++) {
				calcOpen = 0;
				calcClose = 0;

				for (int k = (j - index + 1); k >= 0 && k <= j; k++) {
					calcOpen += p[k];
					calcClose += q[k];
				}

				// A zero q sum means every change in the window is zero, so the p sum is zero too.
				// Using 1 as the divisor yields 0 instead of dividing by zero.
				if (calcClose == 0) {
					calcClose = 1;
				}

				// Example: Σp = 30 and Σq = 60 give 50. Because |Σp| ≤ Σq, results stay within
				// −100..100.
				ai_ret = calcOpen / calcClose;
				ai_ret *= 100;

				upperData[j] = ai_ret;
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
		// In histogram mode the colour follows the sign, matching getFlags: slot 1 for values ≥ 0,
		// slot 2 for negative values.
		if (this.selected) {
			Color selectedColor;

			if (floatData[0][index] >= 0) {
				selectedColor = this.getColor(1);
			} else {
				selectedColor = this.getColor(2);
			}
			valueLabel=new PlotPoint(
					floatData[0][index],
					maxValue,
					selectedColor,
					this.chart.valueToCoord(floatData[0][index]),
					this.source.labelColor,
					x);
		} else {
			valueLabel=new PlotPoint(
					floatData[0][index],
					maxValue,
					this.getColor(0),
					this.chart.valueToCoord(floatData[0][index]),
					this.source.labelColor,
					x);
		}
		valueList.add(valueLabel);
		return valueList;
	}

	@Override
	IndicatorOptionsPanel createLegend(boolean horizontal) {
        return new StochasticConfigPanel(this,horizontal);
    }

}
