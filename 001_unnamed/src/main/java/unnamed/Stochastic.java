/*
 * Computes a stochastic oscillator from a list of trade records. A raw %K is taken over a window
 * of count records, then smoothed into row 0, and a %D signal line is drawn from row 0 into row 1
 * when signalPeriod is above 1. Only setValueList fills the data; the float and double setters do
 * nothing. Settings round-trip through numbered fields in toString and the string constructor, and
 * the series reports itself as stacked.
 */
package unnamed;

import java.util.ArrayList;

final class Stochastic extends ChartSeries {
	int smoothingPeriod = 3;
	int signalPeriod = 5;
	MovingAverageType kAverageType = MovingAverageType.Aritmetica;
	MovingAverageType dAverageType = MovingAverageType.Aritmetica;
	float upperLevel = 80.0f;
	float lowerLevel = 20.0f;
	private String[] lineNames = new String[] {"%K", "%D"};

	Stochastic() {
		init(14);
	}

	private Stochastic(int period) {
		init(period);
	}

	Stochastic(int period, int smoothingPeriod) {
		init(period);
		this.smoothingPeriod = smoothingPeriod;
		// This constructor also overrides the field default of 5 for the signal period with 3.
		signalPeriod = 3;
	}

	Stochastic(String parameters) {
		init(14);
		String[] parts;
		// Pairs are read from position 2 onward as key then value. Unknown keys are ignored, and
		// fields that are absent keep the defaults from init and the field initializers.
		if ((parts = MovingAverages.splitFields(parameters)) != null && parts.length > 0)
			for (int i = 2; i < parts.length - 1; i += 2)
				if (parts[i].equals("1")) count = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("2")) smoothingPeriod = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("3")) upperLevel = MovingAverages.getFloat(parts[i + 1]);
				else if (parts[i].equals("4")) lowerLevel = MovingAverages.getFloat(parts[i + 1]);
				else if (parts[i].equals("5")) setColor(0, MovingAverages.getColor(parts[i + 1]));
				else if (parts[i].equals("6")) setColor(1, MovingAverages.getColor(parts[i + 1]));
				else if (parts[i].equals("7")) lineStyle = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("8")) lineWidth = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("9")) signalPeriod = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("10")) kAverageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[i + 1]));
				else if (parts[i].equals("11")) dAverageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[i + 1]));
				else if (parts[i].equals("12")) setColor(2, MovingAverages.getColor(parts[i + 1]));
				else if (parts[i].equals("13")) sourceIndex = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("14")) locked = MovingAverages.getBoolean(parts[i + 1]);
				else if (parts[i].equals("30")) group = MovingAverages.getInteger(parts[i + 1]);
	}

	private void init(int period) {
		count = period;
		// Fixed code for this indicator type, written back by toString as field 0.
		factor = 8;
		allocateColors(3);
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(buffer, 1, count, 14);
		MovingAverages.appendIntField(buffer, 2, smoothingPeriod, 3);
		MovingAverages.appendPercentField(buffer, 3, upperLevel, 80.0f);
		MovingAverages.appendPercentField(buffer, 4, lowerLevel, 20.0f);
		MovingAverages.appendColorField(buffer, 5, getColor(0), source.noticeColor);
		MovingAverages.appendColorField(buffer, 6, getColor(1), source.infoColor);
		MovingAverages.appendIntField(buffer, 7, lineStyle, 0);
		MovingAverages.appendIntField(buffer, 8, lineWidth, 0);
		MovingAverages.appendIntField(buffer, 9, signalPeriod, 5);
		MovingAverages.appendIntField(buffer, 10, MovingAverages.fromMovingAverageType(kAverageType), 0);
		MovingAverages.appendIntField(buffer, 11, MovingAverages.fromMovingAverageType(dAverageType), 0);
		MovingAverages.appendColorField(buffer, 12, getColor(2), source.dangerColor);
		MovingAverages.appendIntField(buffer, 13, sourceIndex, -1);
		MovingAverages.appendBooleanField(buffer, 14, locked, false);
		MovingAverages.appendIntField(buffer, 30, group, 0);
		return buffer.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean onlyStaticValues) {
		source = colors;
		// Color 0 draws %K and color 2 draws %D in computeValues.
		putColor(0, source.noticeColor, onlyStaticValues);
		putColor(1, source.infoColor, onlyStaticValues);
		putColor(2, source.dangerColor, onlyStaticValues);
	}

	@Override
	final boolean isStacked() {
		return true;
	}

	@Override
	public final ChartSeries newInstance() {
		// Settings and colors are copied, but the computed floatData is not.
		Stochastic newSeries = new Stochastic(count);
		newSeries.smoothingPeriod = smoothingPeriod;
		newSeries.signalPeriod = signalPeriod;
		newSeries.kAverageType = kAverageType;
		newSeries.dAverageType = dAverageType;
		newSeries.upperLevel = upperLevel;
		newSeries.lowerLevel = lowerLevel;
		newSeries.lineStyle = lineStyle;
		newSeries.lineWidth = lineWidth;
		newSeries.sourceIndex = sourceIndex;
		newSeries.locked = locked;
		newSeries.currentIndex = currentIndex;
		newSeries.group = group;
		copyColorsTo(newSeries);
		return newSeries;
	}

	final int getSignalPeriod() {
		return signalPeriod;
	}

	final float getUpperLevel() {
		return upperLevel;
	}

	final float getLowerLevel() {
		return lowerLevel;
	}

	@Override
	final String[] getLabels() {
		return lineNames;
	}

	@Override
	final String getDisplayName() {
		String name = buildTitle();
		if (sourceIndex == 0) name += " [%K]";
		else if (sourceIndex == 1) name += " [%D]";
		return name;
	}

	@Override
	final String buildTitle() {
		String s = "Estocástico";
		// With defaults 14, 3 and 5 this gives "Estocástico (14,3,5)". A signalPeriod of 1 or less
		// drops the third number, since no %D line is computed then.
		if (signalPeriod > 1) s = String.format("%s (%d,%d,%d)", s, count, smoothingPeriod, signalPeriod);
		else s = String.format("%s (%d,%d)", s, count, smoothingPeriod);
		return s;
	}

	@Override
	final String getLabelAt(int decimals) {
		String s = "Estocástico";
		// If no data reaches past offset, only the bare name is returned. The %D value is shown
		// only when a signal line exists.
		if (floatData != null && floatData[0].length > offset) {
			int lastIndex = floatData[0].length - 1;
			if (signalPeriod > 1) {
				s = String.format("%s (%d,%d,%d) - [%,.*f  %,.*f]".replace("*", String.format("%d", decimals)), s, count, smoothingPeriod, signalPeriod, floatData[0][lastIndex], floatData[1][lastIndex]);
			} else {
				s = String.format("%s (%d,%d) - [%,.*f]".replace("*", String.format("%d", decimals)), s, count, smoothingPeriod, floatData[0][lastIndex]);
			}
		}
		return s;
	}

	@Override
	final void setFloatValues(float[] values) {}

	@Override
	final void setDoubleValues(double[] values) {}

	@Override
	final void setValueList(ArrayList values) {
		floatData = null;
		doubleData = null;
		// The warm-up is count + 2, so 16 for a 14 period. It is set before the empty-input return
		// so computeValues still has it.
		offset = count + 2;
		if (values == null || values.size() == 0) return;
		int length = values.size();
		floatData = new float[2][length];
		// Fields are copied to locals so that the whole computation uses one consistent set of
		// settings.
		int count = this.count;
		int smoothingPeriod = this.smoothingPeriod;
		int signalPeriod = this.signalPeriod;
		MovingAverageType kType = kAverageType;
		MovingAverageType dType = dAverageType;
		float[][] data = floatData;
		int lastIndex = length - 1;
		if (values == null || lastIndex >= values.size()) return;
		// Entries below index count stay 0, because the loop starts at count.
		float[] kValues = new float[lastIndex + 1];
		if (values != null && lastIndex < values.size()) {
			float maxHigh, minLow, range;
			// raw %K: position of the current value inside the range of the last "count" records
			for (int index = count; index <= lastIndex; index++) {
				minLow = Float.MAX_VALUE;
				maxHigh = Float.MIN_VALUE;
				// The window covers the count records ending at index; the high comes from each
				// record's open and the low from its close.
				for (int low = index - count + 1; low >= 0 && low <= index; low++) {
					TradeRecord record = (TradeRecord) values.get(low);
					if (record.open > maxHigh) maxHigh = record.open;
					if (record.close < minLow) minLow = record.close;
				}
				// A flat window would divide by zero, so its range becomes 1. Example: high 110,
				// low 90 and finalCapital 105 give (105 - 90) / 20 * 100 = 75.
				if ((range = maxHigh - minLow) == 0) range = 1.0f;
				kValues[index] = ((((TradeRecord) values.get(index)).finalCapital - minLow) / range) * 100.0f;
			}
		}
		// The raw values are smoothed with smoothingPeriod into row 0. The volume-adjusted variant
		// takes its volumes from the same record list.
		if (kType != MovingAverageType.VolumeAdjusted) MovingAverages.smoothSeries(kValues, lastIndex, smoothingPeriod, kType, data[0]);
		else MovingAverages.volumeWeightedAverage(kValues, MovingAverages.extractVolumes(values, ChartCategory.Financeiro), lastIndex, smoothingPeriod, data[0]);
		// When signalPeriod is 1 or less, row 1 keeps the zeros from its allocation.
		if (signalPeriod > 1) {
			if (dType != MovingAverageType.VolumeAdjusted) MovingAverages.smoothSeries(data[0], lastIndex, signalPeriod, dType, data[1]);
			else MovingAverages.volumeWeightedAverage(data[0], MovingAverages.extractVolumes(values, ChartCategory.Financeiro), lastIndex, signalPeriod, data[1]);
		}
	}

	@Override
	final ArrayList computeValues(int column, int date) {
		ArrayList plotList = new ArrayList();
		// Returns an empty list without a chart, without data, or for columns outside
		// offset..length-1.
		if (chart == null || floatData == null || column < offset || column >= floatData[0].length) return plotList;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		plotList.add(new PlotPoint((double) floatData[0][column], maxValue, getColor(0), chart.valueToCoord(floatData[0][column]), source.labelColor, date));
		if (signalPeriod > 1) plotList.add(new PlotPoint((double) floatData[1][column], maxValue, getColor(2), chart.valueToCoord(floatData[1][column]), source.labelColor, date));
		return plotList;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean editingEnabled) {
		return new StochasticPanel(this, editingEnabled);
	}
}
