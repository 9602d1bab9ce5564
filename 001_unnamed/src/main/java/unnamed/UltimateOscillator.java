/*
 * Computes an oscillator from three look-back periods. For each record it takes the ratio of
 * buying pressure to true range over the short, medium and long windows, weights them 4, 2 and 1,
 * and scales the result by 100. Settings travel through the numbered key/value string that the
 * String constructor parses and toString writes back against defaults. setValueList fills one row
 * of floatData; computeValues then turns one index into a plot point, and getLabelAt reports the
 * last value. The enabled flag switches the series between stacked and numeric display.
 */
package unnamed;

import java.util.ArrayList;

final class UltimateOscillator extends ChartSeries {
	int mediumPeriod;
	int longPeriod;
	int shortPeriod;
	/**
	 * Reference levels, written as percent fields 4 and 5 and exposed through getUpperLevel and
	 * getLowerLevel. They do not enter the computed values.
	 */
	float upperLevel = 70f;
	float lowerLevel = 30f;
	
	UltimateOscillator() {
		setPeriods(7,14,28);
	}

	/**
	 * Used by newInstance so the copy starts with the same three periods before the remaining
	 * settings are copied.
	 */
	private UltimateOscillator(int shortPeriod, int mediumPeriod, int longPeriod) {
		setPeriods(shortPeriod, mediumPeriod, longPeriod);
	}

	UltimateOscillator(String def) {
		setPeriods(7,14,28);
		String[] list = MovingAverages.splitFields(def);
		if (list == null || list.length <= 0) return;
		for (int i = 2; i < list.length-1; i+=2) {
			if (list[i].equals("1")) {
				shortPeriod = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("2")) {
				mediumPeriod = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("3")) {
				longPeriod = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("4")) {
				upperLevel = MovingAverages.getFloat(list[i+1]);
			}
			else if (list[i].equals("5")) {
				lowerLevel = MovingAverages.getFloat(list[i+1]);
			}
			else if (list[i].equals("6")) {
				setColor(0, MovingAverages.getColor(list[i+1]));
			}
			else if (list[i].equals("7")) {
				setColor(1, MovingAverages.getColor(list[i+1]));
			}
			else if (list[i].equals("8")) {
				lineStyle = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("9")) {
				lineWidth = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("10")) {
				enabled = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("11")) {
				locked = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("30")) {
				group = MovingAverages.getInteger(list[i+1]);
			}
		}
	}

	/**
	 * Besides storing the periods, this sets type code 35, written as field 0 by toString, and
	 * allocates two colour slots. Slot 0 draws the line in computeValues.
	 */
	private void setPeriods(int shortPeriod, int mediumPeriod, int longPeriod) {
		this.shortPeriod = shortPeriod;
		this.mediumPeriod = mediumPeriod;
		this.longPeriod = longPeriod;
		factor = 35;
		allocateColors(2);
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, shortPeriod, 7);
		MovingAverages.appendIntField(sb, 2, mediumPeriod, 14);
		MovingAverages.appendIntField(sb, 3, longPeriod, 28);
		MovingAverages.appendPercentField(sb, 4, upperLevel, 70f);
		MovingAverages.appendPercentField(sb, 5, lowerLevel, 30f);
		MovingAverages.appendColorField(sb, 6, getColor(0), source.blueDim);
		MovingAverages.appendColorField(sb, 7, getColor(1), source.greenShade);
		MovingAverages.appendIntField(sb, 8, lineStyle, 0);
		MovingAverages.appendIntField(sb, 9, lineWidth, 0);
		MovingAverages.appendBooleanField(sb, 10, enabled, true);
		MovingAverages.appendBooleanField(sb, 11, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
	}

	@Override
	final void load(ThemeColors source, boolean override) {
		this.source = source;
		putColor(0, this.source.blueDim, override);
		putColor(1, this.source.greenShade, override);
	}

	/**
	 * enabled selects the display mode. When true the series is stacked and isNumeric returns
	 * false; when false it is the reverse, so exactly one of the two holds.
	 */
	@Override
	final boolean isStacked() {
		if (enabled) return true;
		return false;
	}

	@Override
	final boolean isNumeric() {
		if (!enabled) return true;
		return false;
	}
	
	@Override
	public final ChartSeries newInstance() {
		UltimateOscillator indicator = new UltimateOscillator(shortPeriod, mediumPeriod, longPeriod);
		indicator.enabled = enabled;
		indicator.upperLevel = upperLevel;
		indicator.lowerLevel = lowerLevel;
		indicator.lineStyle = lineStyle;
		indicator.lineWidth = lineWidth;
		indicator.locked = locked;
		indicator.currentIndex = currentIndex;
		indicator.group = group;
		copyColorsTo(indicator);
		return indicator;
	}

	final float getUpperLevel() {
		return upperLevel;
	}

	final float getLowerLevel() {
		return lowerLevel;
	}

	@Override
	final String buildTitle() {
		return String.format("Ultimate Oscilador (%d,%d,%d)", shortPeriod, mediumPeriod, longPeriod);
	}
	
	@Override
	final String getLabelAt(int decimals) {
		String title = "Ultimate Oscilador";
		// The label carries a value only once the row is longer than offset. With periods 7, 14
		// and 28 the offset is 29, so at least 30 records are needed.
		if (floatData != null && floatData[0].length > offset) {
			float value = floatData[0][floatData[0].length-1];
			String format = "%s (%d,%d,%d) - [%,.*f]";
			format = format.replace("*", String.format("%d", decimals));			 
			title = String.format(format, title, shortPeriod, mediumPeriod, longPeriod, value);
		}
	    return title;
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
		// offset is the longest period plus one, the first index the weighting loop fills; for
		// periods 7, 14 and 28 that index is 29.
		offset = (Math.max(Math.max(shortPeriod, mediumPeriod), longPeriod) + 1);
		if (dataList == null || dataList.size() == 0) return;
		int num_records = dataList.size();
		floatData = new float[1][num_records];
		float[] values = floatData[0];
		int last = num_records - 1;
		// Index 0 of both arrays stays zero, because the loop starts at 1 and record 0 has no
		// earlier record.
		float[] buyingPressure = new float[last + 1];
		float[] trueRange = new float[last + 1];
		for (int i = 1; i <= last; i++) {
			TradeRecord data = (TradeRecord)dataList.get(i);
			// Buying pressure is finalCapital minus the lower of close and previousFinal. True
			// range is the higher of open and previousFinal minus that same lower value. For
			// example, open 12, close 9, previousFinal 10 and finalCapital 11 give pressure 2 and
			// range 3.
			buyingPressure[i] = data.finalCapital - Math.min(data.close, data.previousFinal);
			trueRange[i] = Math.max(data.open, data.previousFinal) - Math.min(data.close, data.previousFinal);
		}
		// Values below start stay 0 from the array allocation, and computeValues hides them
		// through the offset check.
		int start = Math.max(Math.max(shortPeriod, mediumPeriod), longPeriod) + 1;
		// Dividing by 7, the sum of the weights, gives a weighted mean of the three ratios times
		// 100. If every ratio were 0.5, the value would be 50.
		for (int i = start; i <= last; i++) {
			// weighted 4:2:1 over the short, medium and long periods
			values[i] = 100f * ((4f * Summary.weightedRatio(buyingPressure, trueRange, i, shortPeriod)
					+ Summary.weightedRatio(buyingPressure, trueRange, i, mediumPeriod) * 2f
					+ Summary.weightedRatio(buyingPressure, trueRange, i, longPeriod)) / 7f);
		}
	}
	
	@Override
	final ArrayList computeValues(int index, int tw) {
		ArrayList result = new ArrayList();
		if (chart == null || floatData == null) return result;
		// Warm-up indices below offset and indices past the row give an empty list.
		if (index < offset || index >= floatData[0].length) return result;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		result.add(new PlotPoint(floatData[0][index], maxValue, getColor(0), chart.valueToCoord(floatData[0][index]), source.labelColor, tw));
		return result;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean isSpot) {
		return new BandsPanel(this, isSpot);
	}
}
