/*
 * Computes a trend-strength ratio over count records. For each index it divides the spread between
 * the highest and lowest price in the window by the sum of the absolute record-to-record price
 * changes. priceSource chooses which price of each record is used, through
 * MovingAverages.getPrice. The String constructor and toString share the numbered fields, load
 * takes the theme colour, and setValueList fills one row of floatData that computeValues and
 * getLabelAt read.
 */
package unnamed;

import java.util.ArrayList;

final class VhfIndicator extends ChartSeries {
	/**
	 * Chooses which price of each record feeds both the range and the changes. It is stored as
	 * field 5 using the integer from fromPriceSource.
	 */
	PriceSource priceSource = PriceSource.Fechamento;

	VhfIndicator() {
		init(14);
	}

	VhfIndicator(String def) {
		init(14);
		String[] list = MovingAverages.splitFields(def);
		if (list == null || list.length <= 0) return;
		for (int i = 2; i < list.length-1; i+=2) {
			if (list[i].equals("1")) {
				count = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("2")) {
				setColor(0, MovingAverages.getColor(list[i+1]));
			} 
			else if (list[i].equals("3")) {
				lineStyle = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("4")) {
				lineWidth = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("5")) {
				priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(list[i+1]));
			}
			else if (list[i].equals("6")) {
				locked = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("30")) {
				group = MovingAverages.getInteger(list[i+1]);
			}
		}
	}

	/**
	 * Sets the default window of 14 records, type code 40 written as field 0, and one colour slot.
	 */
	private void init(int period) {
		count = 14;
		factor = 40;
		allocateColors(1);
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, count, 14);
		MovingAverages.appendColorField(sb, 2, getColor(0), source.noticeColor);
		MovingAverages.appendIntField(sb, 3, lineStyle, 0);
		MovingAverages.appendIntField(sb, 4, lineWidth, 0);
		MovingAverages.appendIntField(sb, 5, MovingAverages.fromPriceSource(priceSource), 0);
		MovingAverages.appendBooleanField(sb, 6, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
	}

	@Override
	final void load(ThemeColors source, boolean override) {
		this.source = source;
		putColor(0, this.source.noticeColor, override);
	}
	
	@Override
	public final ChartSeries newInstance() {
		VhfIndicator indicator = new VhfIndicator();
		indicator.priceSource = priceSource;
		indicator.count = count;
		indicator.lineStyle = lineStyle;
		indicator.lineWidth = lineWidth;
		indicator.locked = locked;
		indicator.currentIndex = currentIndex;
		indicator.group = group;
		copyColorsTo(indicator);
		return indicator;
	}

	@Override
	final String buildTitle() {
		return String.format("VHF (%d)", count);
	}
	
	@Override
	final String getLabelAt(int decimals) {
		String title = "VHF";
		if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
			float value = floatData[0][floatData[0].length-1];
			String format = "%s (%d) - [%,.*f]";
			format = format.replace("*", String.format("%d", decimals));			 
			title = String.format(format, title, count, value);
		}
	    return title;
	}

	@Override
	final boolean isNumeric() {
		return true;
	}
	
	@Override
	final void setFloatValues(float[] values) {
	}

	@Override
	final void setDoubleValues(double[] values) {
	}
	
	@Override
	final void setValueList(ArrayList dataList) {
		floatData = null;
		doubleData = null;
		// offset count+1 matches the first index the loop fills. With count 14, indices 0 to 14
		// stay 0 and are not drawn.
		offset = (count + 1);
		if (dataList == null || dataList.size() == 0) return;
		int num_records = dataList.size();
		floatData = new float[1][num_records];
		float[] values = floatData[0];
		int last = num_records - 1;
		// Starting at count+1 makes the inner loop start at j = 2 or higher, so j - 1 always names
		// an existing record.
		for (int i = count + 1; i <= last; i++) {
			float highest = Float.MIN_VALUE;
			float lowest = Float.MAX_VALUE;
			float sum = 0f;
			// range of the period divided by the sum of the absolute price changes
			for (int j = i - count + 1; j > 0 && j <= i; j++) {
				float price = MovingAverages.getPrice((TradeRecord)dataList.get(j), priceSource);
				float previous = MovingAverages.getPrice((TradeRecord)dataList.get(j - 1), priceSource);
				// Float.MIN_VALUE and Float.MAX_VALUE act as start markers, so the first price
				// sets both extremes.
				if (highest == Float.MIN_VALUE || highest < price) highest = price;
				if (lowest == Float.MAX_VALUE || lowest > price) lowest = price;
				sum += Math.abs(price - previous);
			}
			// A flat window has no changes and gets 0 instead of a division by zero. Prices 10,
			// 12, 11, 13 with count 3 give a range of 13 - 11 = 2 and changes 2 + 1 + 2 = 5, so
			// the value is 0.4.
			if (sum != 0f) values[i] = (highest - lowest) / sum;
			else values[i] = 0f;
		}
	}
	
	@Override
	final ArrayList computeValues(int index, int tw) {
		ArrayList result = new ArrayList();
		if (chart == null || floatData == null || floatData.length <= 0) return result;
		// Warm-up indices below offset and indices past the row give an empty list.
		if (index < offset || index >= floatData[0].length) return result;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		result.add(new PlotPoint(floatData[0][index], maxValue, colors[0], chart.valueToCoord(floatData[0][index]), source.labelColor, tw));
		return result;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean isSpot) {
		return new PriceTypePanel(this, isSpot);
	}
}
