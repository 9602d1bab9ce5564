/*
 * Computes an envelope indicator: a moving average of a price series plus lower and upper bands
 * placed a fixed percentage below and above it. Data arrives through setValueList or the
 * float/double setters. Each setter fills row 0 with the average, then computeBandEdges derives
 * rows 1 and 2 from it. toString and the string constructor turn the settings into numbered
 * key/value fields and read them back, with toString passing each field's default beside its
 * value. computeValues and getLabelAt read the rows to build plot points and the legend text.
 */
package unnamed;

import java.util.ArrayList;

final class Envelope extends ChartSeries {
	float envelopePercent;
	boolean showMiddleLine = true;
	MovingAverageType averageType;
	PriceSource priceSource;
	private String[] lineNames = new String[] {"Linha superior", "Linha central", "Linha inferior"};
	/**
	 * Maps a line position to a data row: position 0 reads row 2 (upper), 1 reads row 0 (average),
	 * 2 reads row 1 (lower).
	 */
	private int[] lineIndexMap = new int[] {2, 0, 1};

	Envelope() {
		configure(21, MovingAverageType.Aritmetica, PriceSource.Fechamento, 5.0f);
	}

	private Envelope(int period, MovingAverageType averageType, PriceSource priceSource, float percent) {
		configure(period, averageType, priceSource, percent);
	}

	Envelope(String parameters) {
		configure(21, MovingAverageType.Aritmetica, PriceSource.Fechamento, 5.0f);
		String[] parts;
		// Fields come in key/value pairs from position 2 onward, so positions 0 and 1 are never
		// read here. Unknown keys are ignored. A trailing key with no value is skipped by the loop
		// bound. Any field not present keeps the default set by configure just above.
		if ((parts = MovingAverages.splitFields(parameters)) != null && parts.length > 0)
			for (int i = 2; i < parts.length - 1; i = i + 2)
				if (parts[i].equals("1")) count = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("2")) envelopePercent = MovingAverages.getFloat(parts[i + 1]);
				else if (parts[i].equals("3")) averageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[i + 1]));
				else if (parts[i].equals("4")) priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(parts[i + 1]));
				else if (parts[i].equals("5")) setColor(0, MovingAverages.getColor(parts[i + 1]));
				else if (parts[i].equals("6")) setColor(1, MovingAverages.getColor(parts[i + 1]));
				else if (parts[i].equals("7")) setColor(2, MovingAverages.getColor(parts[i + 1]));
				else if (parts[i].equals("8")) lineStyle = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("9")) lineWidth = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("10")) showMiddleLine = MovingAverages.getBoolean(parts[i + 1]);
				else if (parts[i].equals("11")) sourceIndex = MovingAverages.getInteger(parts[i + 1]);
				else if (parts[i].equals("12")) locked = MovingAverages.getBoolean(parts[i + 1]);
				else if (parts[i].equals("30")) group = MovingAverages.getInteger(parts[i + 1]);
	}

	private void configure(int period, MovingAverageType type, PriceSource price, float percent) {
		this.count = period;
		this.averageType = type;
		this.priceSource = price;
		this.envelopePercent = percent;
		// Fixed code for this indicator type; toString writes it back as field 0 through
		// codeToIndex.
		factor = 11;
		allocateColors(3);
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// A theme is created when none was loaded, because the color fields below need the theme
		// defaults to compare against.
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(buffer, 1, count, 21);
		MovingAverages.appendPercentField(buffer, 2, envelopePercent, 5.0f);
		MovingAverages.appendIntField(buffer, 3, MovingAverages.fromMovingAverageType(averageType), 0);
		MovingAverages.appendIntField(buffer, 4, MovingAverages.fromPriceSource(priceSource), 0);
		MovingAverages.appendColorField(buffer, 5, getColor(0), source.blueAccent);
		MovingAverages.appendColorField(buffer, 6, getColor(1), source.orangeTwo);
		MovingAverages.appendColorField(buffer, 7, getColor(2), source.blueAccent);
		MovingAverages.appendIntField(buffer, 8, lineStyle, 0);
		MovingAverages.appendIntField(buffer, 9, lineWidth, 0);
		MovingAverages.appendBooleanField(buffer, 10, showMiddleLine, true);
		MovingAverages.appendIntField(buffer, 11, sourceIndex, -1);
		MovingAverages.appendBooleanField(buffer, 12, locked, false);
		MovingAverages.appendIntField(buffer, 30, group, 0);
		return buffer.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean onlyStaticValues) {
		source = colors;
		// All three lines take defaults from the theme, with the upper and lower bands sharing
		// blueAccent; onlyStaticValues is passed to putColor unchanged.
		putColor(0, source.blueAccent, onlyStaticValues);
		putColor(1, source.orangeTwo, onlyStaticValues);
		putColor(2, source.blueAccent, onlyStaticValues);
	}

	@Override
	public final ChartSeries newInstance() {
		// Only settings and colors are copied; floatData and doubleData are not, so the copy needs
		// its own set*Values call before it has anything to plot.
		Envelope newSeries = new Envelope(count, averageType, priceSource, envelopePercent);
		newSeries.showMiddleLine = showMiddleLine;
		newSeries.lineStyle = lineStyle;
		newSeries.lineWidth = lineWidth;
		newSeries.sourceIndex = sourceIndex;
		newSeries.locked = locked;
		newSeries.currentIndex = currentIndex;
		newSeries.group = group;
		copyColorsTo(newSeries);
		return newSeries;
	}

	@Override
	final boolean isLegendVisible() {
		return false;
	}

	final boolean getShowMiddleLine() {
		return showMiddleLine;
	}

	@Override
	final int mapIndex(int index) {
		// Indexes outside 0..2 pass through unchanged, for example mapIndex(5) returns 5.
		return (index >= 0 && index < lineIndexMap.length) ? lineIndexMap[index] : index;
	}

	@Override
	final String[] getLabels() {
		return lineNames;
	}

	@Override
	final String getDisplayName() {
		// sourceIndex 0, 1 and 2 add a suffix naming the upper, central or lower line; any other
		// value leaves the plain title.
		String name = buildTitle();
		if (sourceIndex == 0) name += " [Sup]";
		else if (sourceIndex == 1) name += " [Cen]";
		else if (sourceIndex == 2) name += " [Inf]";
		return name;
	}

	@Override
	final String buildTitle() {
		String mask = "Envelope (%d,%,.0f)";
		// A whole percentage keeps the comma form with no decimals, so count 21 and 5.0 give
		// "Envelope (21,5)". A fractional one swaps in a space and two decimals, so 2.5 gives
		// "Envelope (21 2.50)".
		if (envelopePercent != (int) envelopePercent) mask = mask.replace(",%,.0f)", " %,.2f)");
		return String.format(mask, count, envelopePercent);
	}

	@Override
	final String getLabelAt(int decimals) {
		String s = "";
		// Double.MIN_VALUE marks "no data found", so the method returns an empty string when
		// neither row set has more values than offset.
		double value1 = Double.MIN_VALUE, value2 = 0.0, value3 = 0.0;
		if (floatData != null && floatData.length >= 3 && floatData[0].length > offset) {
			value1 = floatData[0][floatData[0].length - 1];
			value2 = floatData[1][floatData[1].length - 1];
			value3 = floatData[2][floatData[2].length - 1];
		} else if (doubleData != null && doubleData.length >= 3 && doubleData[0].length > offset) {
			value1 = doubleData[0][doubleData[0].length - 1];
			value2 = doubleData[1][doubleData[1].length - 1];
			value3 = doubleData[2][doubleData[2].length - 1];
		}
		if (value1 != Double.MIN_VALUE) {
			String mask = "Envelope (%d,%,.0f) - [%,.*f  %,.*f  %,.*f]";
			if (!showMiddleLine) mask = "Envelope (%d,%,.0f) - [%,.*f  %,.*f]";
			if (envelopePercent != (int) envelopePercent) mask = mask.replace(",%,.0f)", " %,.2f)");
			// The precision placeholder is filled in before formatting; decimals 2 turns each
			// "%,.*f" into "%,.2f".
			mask = mask.replace("*", String.format("%d", decimals));
			// order: lower band, average, upper band
			if (showMiddleLine) s = String.format(mask, count, envelopePercent, value2, value1, value3);
			else s = String.format(mask, count, envelopePercent, value2, value3);
		}
		return s;
	}

	@Override
	final void setFloatValues(float[] values) {
		floatData = null;
		doubleData = null;
		// offset is set before the empty-input return, so computeValues always sees the warm-up
		// length (count + 1, so 22 for a 21 period) even when there is no data. Clearing both
		// arrays keeps at most one of floatData and doubleData non-null.
		offset = count + 1;
		if (values == null || values.length == 0) return;
		int length = values.length;
		floatData = new float[3][length];
		if (averageType != MovingAverageType.VolumeAdjusted) MovingAverages.smoothSeries(values, length - 1, count, averageType, floatData[0]);
		else MovingAverages.volumeWeightedAverage(values, MovingAverages.extractVolumes(extra, ChartCategory.Financeiro), length - 1, count, floatData[0]);
		computeBandEdges();
	}

	@Override
	final void setDoubleValues(double[] values) {
		floatData = null;
		doubleData = null;
		offset = count + 1;
		if (values == null || values.length == 0) return;
		int length = values.length;
		doubleData = new double[3][length];
		if (averageType != MovingAverageType.VolumeAdjusted) MovingAverages.computeMovingAverage(values, length - 1, count, averageType, doubleData[0]);
		else MovingAverages.volumeWeightedAverage(values, MovingAverages.extractVolumes(extra, ChartCategory.Financeiro), length - 1, count, doubleData[0]);
		computeBandEdges();
	}

	@Override
	final void setValueList(ArrayList values) {
		// The record list is reduced to the single price selected by priceSource, and then goes
		// through the float path.
		setFloatValues(MovingAverages.extractPrices(values, priceSource));
	}

	// row 0 holds the average, row 1 the lower band and row 2 the upper band
	private void computeBandEdges() {
		int length;
		float multiplier1, multiplier2;
		if (floatData != null) {
			length = floatData[0].length;
			// With envelopePercent 5, the multipliers are 0.95 and 1.05, so an average of 100
			// gives a lower band of 95 and an upper band of 105.
			multiplier1 = 1.0f - (envelopePercent / 100.0f);
			multiplier2 = 1.0f + (envelopePercent / 100.0f);
			for (int index = 0; index < length; index++) {
				floatData[1][index] = multiplier1 * floatData[0][index];
				floatData[2][index] = multiplier2 * floatData[0][index];
			}
		}

		if (doubleData != null) {
			length = doubleData[0].length;
			// The multipliers are computed in float here too, then applied to the double values.
			multiplier1 = 1.0f - (envelopePercent / 100.0f);
			multiplier2 = 1.0f + (envelopePercent / 100.0f);
			for (int index = 0; index < length; index++) {
				doubleData[1][index] = multiplier1 * doubleData[0][index];
				doubleData[2][index] = multiplier2 * doubleData[0][index];
			}
		}
	}

	@Override
	final ArrayList computeValues(int columnIndex, int dateIndex) {
		ArrayList points = new ArrayList(3);
		// Columns inside the warm-up span (below offset) produce no points.
		if (chart == null || columnIndex < offset) return points;
		double value1 = Double.MIN_VALUE, value2 = 0.0, value3 = 0.0, absoluteMax = 0.0;
		if (floatData != null && floatData.length >= 3 && columnIndex >= offset && columnIndex < floatData[0].length) {
			value1 = floatData[0][columnIndex];
			value2 = floatData[1][columnIndex];
			value3 = floatData[2][columnIndex];
		} else if (doubleData != null && doubleData.length >= 3 && columnIndex >= offset && columnIndex < doubleData[0].length) {
			value1 = doubleData[0][columnIndex];
			value2 = doubleData[1][columnIndex];
			value3 = doubleData[2][columnIndex];
		} else return points;
		if (value1 == Double.MIN_VALUE) return points;
		if (chart != null) absoluteMax = chart.maxValue;
		// The middle line uses color 1 and is added only when showMiddleLine is set. The lower
		// band (row 1) uses color 2 and the upper band (row 2) uses color 0, so the list holds two
		// or three points.
		if (showMiddleLine) points.add(new PlotPoint(value1, absoluteMax, getColor(1), chart.valueToCoord(value1), source.labelColor, dateIndex));
		points.add(new PlotPoint(value2, absoluteMax, getColor(2), chart.valueToCoord(value2), source.labelColor, dateIndex));
		points.add(new PlotPoint(value3, absoluteMax, getColor(0), chart.valueToCoord(value3), source.labelColor, dateIndex));
		return points;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean editingEnabled) {
		return new MovingAveragePanel8(this, editingEnabled);
	}
}
