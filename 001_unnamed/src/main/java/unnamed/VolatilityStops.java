/*
 * Builds a true range series, smoothed by the chosen method or, for VolumeAdjusted, weighted by
 * volume. setValueList then walks the records once; each stop depends on the one before, and flags
 * is set per index. computeValues and getLabelAt use row 1 in colour slot 0 where the flag is set,
 * and row 0 in slot 1 otherwise. valueAt exposes the two rows plus the flag as a third series,
 * which getLabels names and sourceIndex selects in getDisplayName.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Volatility stop series: a trailing stop placed a multiple of the averaged true range away from
 * finalCapital. Two rows hold the same stop, and flags records which side the price is on.
 */
final class VolatilityStops extends ChartSeries {
	/**
	 * Multipliers of atr. longMultiplier sets the distance below finalCapital when the price is
	 * above the stop, and shortMultiplier sets the distance above when the price is below.
	 */
	float longMultiplier = 2f;
	MovingAverageType method = MovingAverageType.Wilder;
	float shortMultiplier = 2f;
	/**
	 * Names for series indices 0, 1 and 2 served by valueAt. getDisplayName appends the same names
	 * for sourceIndex 0 to 2; any other sourceIndex leaves the title without a suffix.
	 */
	private String[] trendLabels = new String[]{"Long","Short","Trend"};
	
	VolatilityStops() {
		init();
	}

	VolatilityStops(String def) {
		init();
		String[] list = MovingAverages.splitFields(def);
		if (list == null || list.length <= 0) return;
		for (int i = 2; i < list.length-1; i+=2) {
			if (list[i].equals("1")) {
				count = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("2")) {
				method = MovingAverages.toMovingAverageType(MovingAverages.getInteger(list[i+1]));
			}
			else if (list[i].equals("3")) {
				longMultiplier = MovingAverages.getFloat(list[i+1]);
			}
			else if (list[i].equals("4")) {
				shortMultiplier = MovingAverages.getFloat(list[i+1]);
			}
			else if (list[i].equals("5")) {
				setColor(0, MovingAverages.getColor(list[i+1]));
			} 
			else if (list[i].equals("6")) {
				setColor(1, MovingAverages.getColor(list[i+1]));
			} 
			else if (list[i].equals("7")) {
				lineStyle = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("8")) {
				lineWidth = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("9")) {
				sourceIndex = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("10")) {
				locked = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("30")) {
				group = MovingAverages.getInteger(list[i+1]);
			}
		}
	}

	/**
	 * Default window of 14 and two colour slots: slot 0 for indices whose flag is set, slot 1 for
	 * the rest.
	 */
	private void init() {
		count = 14;
		factor = 88;
		allocateColors(2);
	}

    @Override
    public final String toString() {
		StringBuffer sb = new StringBuffer();
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, count, 14);
		MovingAverages.appendIntField(sb, 2, MovingAverages.fromMovingAverageType(method), 4);
		MovingAverages.appendPercentField(sb, 3, longMultiplier, 2f);
		MovingAverages.appendPercentField(sb, 4, shortMultiplier, 2f);
		MovingAverages.appendColorField(sb, 5, getColor(0), source.infoColor);
		MovingAverages.appendColorField(sb, 6, getColor(1), source.noticeColor);
		MovingAverages.appendIntField(sb, 7, lineStyle, 0);
		MovingAverages.appendIntField(sb, 8, lineWidth, 0);
		MovingAverages.appendIntField(sb, 9, sourceIndex, -1);
		MovingAverages.appendBooleanField(sb, 10, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
	}

    @Override
    final void load(ThemeColors source, boolean override) {
		this.source = source;
		putColor(0, this.source.infoColor, override);
		putColor(1, this.source.noticeColor, override);
	}

    @Override
    final boolean isLegendVisible() {
    	return false;
    }

    @Override
    final boolean isCandle() {
		return true;
	}

    @Override
    public final ChartSeries newInstance() {
		VolatilityStops indicator = new VolatilityStops();
		indicator.count = count;
		indicator.method = method;
		indicator.longMultiplier = longMultiplier;
		indicator.shortMultiplier = shortMultiplier;
		indicator.lineStyle = lineStyle;
		indicator.lineWidth = lineWidth;
		indicator.sourceIndex = sourceIndex;
		indicator.locked = locked;
		indicator.currentIndex = currentIndex;
		indicator.group = group;
		copyColorsTo(indicator);
		return indicator;
	}

    @Override
    final String[] getLabels() {
    	return trendLabels;
    }
    
	@Override
	final String getDisplayName() {
		String title = buildTitle();
		if (sourceIndex == 0) title += " [Long]";
		else if (sourceIndex == 1) title += " [Short]";
		else if (sourceIndex == 2) title += " [Trend]";
		return title;
	}
	
	@Override
	final String buildTitle() {
		String title = "Volatilidade Stops";
		// Whole-number multipliers print without decimals, and equal multipliers print once. Count
		// 14 gives (14,2) for 2 and 2, (14 2.50) for 2.5 and 2.5, (14,2,3) for 2 and 3, and (14
		// 2.00 2.50) for 2 and 2.5.
		if (longMultiplier == shortMultiplier) {
			if (longMultiplier == (int)longMultiplier) title = String.format("%s (%d,%.0f)", title, count, longMultiplier);
			else title = String.format("%s (%d %.2f)", title, count, longMultiplier);
		}
		else if (longMultiplier == (int)longMultiplier && shortMultiplier == (int)shortMultiplier) {
			title = String.format("%s (%d,%.0f,%.0f)", title, count, longMultiplier, shortMultiplier);
		}
		else {
			title = String.format("%s (%d %.2f %.2f)", title, count, longMultiplier, shortMultiplier);
		}
		return title;
	}

	@Override
	final String getLabelAt(int decimals) {
		String title = buildTitle();
		// The label stays bare when data or flags are missing, when the last index is not past
		// offset, or when the chosen value is not positive. With count 14 the offset is 29, so at
		// least 31 records are needed.
		if (flags == null || floatData == null || floatData.length < 2 || floatData[0].length <= 0) return title;
		int idx = floatData[0].length - 1;
		if (idx <= offset) return title;
		float value;
		if (!flags[idx]) value = floatData[0][idx];
		else value = floatData[1][idx];
		// The negated comparison also rejects NaN, so a NaN stop gives the bare title as well.
		if (!(value > 0.0)) return title;
		String format = "%s - [%,.*f]";
		format = format.replace("*", String.format("%d", decimals));			 
		title = String.format(format, title, value);
	    return title;
	}

	@Override
	final double valueAt(int index, int i, int j) {
		// Float.MIN_VALUE comes back for an unknown series index or a position outside flags. For
		// index 2 the local offset shadows the field and is the position i - j, so i 40 and j 5
		// read flags[35] as 1.0 or 0.0.
		double value = Float.MIN_VALUE;
		if (index == 0 || index == 1) value = super.valueAt(index, i, j);
		else if (index == 2 && flags != null) {
			int length = flags.length;
			int offset = i-j;
			if (length > 0 && offset >= 0 && offset < length) value = flags[offset] ? 1.0 : 0.0;
		}
		return value;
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
		// Twice count plus one: with count 14, indices 0 to 28 are neither drawn nor labelled.
		offset = (count << 1) + 1;
		if (dataList == null || dataList.size() == 0) return;
		int num_records = dataList.size();
		floatData = new float[2][num_records];
		flags = new boolean[num_records];
		float[] tr = new float[num_records];
		float[] atr = new float[num_records];
		TradeRecord data;
		for (int i = 0; i < num_records; i++) { 
			data = (TradeRecord)dataList.get(i);
			tr[i] = MovingAverages.trueRange(data.open, data.close, data.previousFinal);
		}
		// VolumeAdjusted weights tr by the volumes from extractVolumes; every other method goes
		// through smoothSeries. Both write into atr up to the last index.
		if (method != MovingAverageType.VolumeAdjusted) MovingAverages.smoothSeries(tr, num_records-1, count, method, atr);
		else {
			float[] volume = MovingAverages.extractVolumes(dataList, ChartCategory.Financeiro);
			MovingAverages.volumeWeightedAverage(tr, volume, num_records-1, count, atr);
		}
		// The stop is seeded with record 0's finalCapital, and flags[0] stays false from the
		// allocation.
		data = (TradeRecord)dataList.get(0);
		floatData[0][0] = data.finalCapital;
		// trailing stop: follows the price while the trend holds, resets when it is crossed
		for (int i = 1; i < num_records; i++) {
			data = (TradeRecord)dataList.get(i);
			float trailingStop = floatData[0][i-1];
			float value;
			// There are four cases, by where finalCapital and previousFinal sit relative to the
			// previous stop. If both are above, the stop only ratchets up; if both are below, it
			// only moves down. For example, stop 100, previousFinal 104, finalCapital 106, atr 2
			// and multiplier 2 give max(100, 102) = 102.
			if (data.finalCapital > trailingStop && data.previousFinal > trailingStop) { 
				value = Math.max(trailingStop, data.finalCapital - (longMultiplier * atr[i]));
			}
			else if (data.finalCapital < trailingStop && data.previousFinal < trailingStop) { 
				value = Math.min(trailingStop, data.finalCapital + (shortMultiplier * atr[i]));
			}
			else if (data.finalCapital > trailingStop) {
				// finalCapital is above the stop but previousFinal is not, so a new stop is placed
				// below the price with no max against the old one.
				value = data.finalCapital - (longMultiplier * atr[i]);
			}
			else {
				// Covers finalCapital at or below the stop when the two prices are not both below
				// it, so equality with the stop also lands here and places the stop above.
				value = data.finalCapital + (shortMultiplier * atr[i]);
			}
			floatData[0][i] = value;
			floatData[1][i] = value;
			// The flag records whether the price closed above the previous stop, and the drawing
			// code uses it to choose the row and colour.
			flags[i] = (trailingStop < data.finalCapital);
		}
	}
	
    @Override
    final ArrayList computeValues(int index, int tw) {
		ArrayList result = new ArrayList();
		// The two-row check guards the reads below. flags is indexed without its own null check,
		// relying on setValueList creating it together with floatData.
		if (chart == null || floatData == null || floatData.length < 2) return result;
		if (index < offset || index >= floatData[0].length) return result;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		if (!flags[index]) {
			result.add(new PlotPoint(floatData[0][index], maxValue, getColor(1), chart.valueToCoord(floatData[0][index]), source.labelColor, tw));
		}
		else {
			result.add(new PlotPoint(floatData[1][index], maxValue, getColor(0), chart.valueToCoord(floatData[1][index]), source.labelColor, tw));
		}
		return result;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean isSpot) {
		return new AtrMovingAveragePanel(this, isSpot);
	}
}
