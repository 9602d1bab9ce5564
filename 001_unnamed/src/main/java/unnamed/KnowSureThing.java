/*
 * Computes a Know Sure Thing series from price records and serves it to the chart as a line or as
 * a sign-coloured histogram. Settings come from init or from the key/value string constructor, and
 * toString writes them back under the same keys. setValueList fills floatData[0] and offset from
 * the records, and getLabelAt and computeValues then read that row, showing nothing before offset.
 * computeValues takes its label colour from the theme that load stores in source.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Know Sure Thing (KST): the weighted sum of four smoothed rates of change of the close, each
 * rate over rocPeriodN bars smoothed over smoothPeriodN bars and weighted 1, 2, 3 and 4. When
 * selected is set it is drawn as a histogram coloured by sign. Colour slots: 0 line, 1 histogram
 * at or above zero, 2 histogram below zero, 3 zero line.
 */
final class KnowSureThing extends ChartSeries {

	/**
	 * Rate-of-change lengths in bars, paired by position with smoothPeriod1 to 4; in setValueList
	 * pair n gets weight n.
	 */
	int rocPeriod1;
	int rocPeriod2;
	int rocPeriod3;
	int rocPeriod4;
	/**
	 * Smoothing window of each rate; the largest rocPeriodN + smoothPeriodN becomes the warm-up
	 * offset.
	 */
	int smoothPeriod1;
	int smoothPeriod2;
	int smoothPeriod3;
	int smoothPeriod4;
	/**
	 * Applied to every rate; VolumeAdjusted makes setValueList use a volume-weighted average
	 * instead of smoothSeries.
	 */
	MovingAverageType smoothing;

	KnowSureThing() {
		// No settings string, so only the init defaults apply.
		this.init();
	}

	/**
	 * Settings are key/value pairs read from index 2 on. Unknown keys are skipped, and a trailing
	 * key with no value is ignored.
	 */
	KnowSureThing(String settings) {
		this.init();
		String[] fields;
		// A null or empty split leaves every init default in place.
		if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
			// With fields [x, y, "1", "12", "9", "1", "5"] the loop sets rocPeriod1 = 12 and
			// smoothing from code 1, then stops at i = 6 because 6 is not below length - 1 = 6, so
			// the lone "5" is dropped.
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					this.rocPeriod1 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("2")) {
					this.rocPeriod2 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("3")) {
					this.rocPeriod3 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("4")) {
					this.rocPeriod4 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("5")) {
					this.smoothPeriod1 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("6")) {
					this.smoothPeriod2 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("7")) {
					this.smoothPeriod3 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("8")) {
					this.smoothPeriod4 = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("9")) {
					// Key 9 holds the numeric code of the method, which toString writes back
					// through fromMovingAverageType.
					this.smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
				} else if (fields[i].equals("10")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("11")) {
					this.setColor(1, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("12")) {
					this.setColor(2, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("13")) {
					this.setColor(3, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("14")) {
					this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("15")) {
					this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("16")) {
					this.selected = MovingAverages.getBoolean(fields[i + 1]);
				} else if (fields[i].equals("17")) {
					this.pointSize = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("18")) {
					this.locked = MovingAverages.getBoolean(fields[i + 1]);
				} else if (fields[i].equals("30")) {
					this.group = MovingAverages.getInteger(fields[i + 1]);
				}
			}
		}
	}

	/**
	 * Rates over 10, 15, 20 and 30 bars smoothed over 10, 10, 10 and 15 by a simple average; the
	 * defaults match those in toString.
	 */
	private void init() {
		// toString writes factor, through codeToIndex, under key 0, which the settings constructor
		// does not read.
		this.factor = 84;
		this.rocPeriod1 = 10;
		this.rocPeriod2 = 15;
		this.rocPeriod3 = 20;
		this.rocPeriod4 = 30;
		this.smoothPeriod1 = 10;
		this.smoothPeriod2 = 10;
		this.smoothPeriod3 = 10;
		this.smoothPeriod4 = 15;
		this.smoothing = MovingAverageType.Aritmetica;
		// Four slots, matching the four putColor calls in load and keys 10 to 13.
		this.allocateColors(4);
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		// Creates a theme when load has not run yet, so the colour defaults below can be read.
		if (this.source == null) {
			this.source = new ThemeColors();
		}
		// Each call gets the key, the value and the default that init uses, under the keys the
		// settings constructor reads, so this text can be fed back to it.
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buf, 1, this.rocPeriod1, 10);
		MovingAverages.appendIntField(buf, 2, this.rocPeriod2, 15);
		MovingAverages.appendIntField(buf, 3, this.rocPeriod3, 20);
		MovingAverages.appendIntField(buf, 4, this.rocPeriod4, 30);
		MovingAverages.appendIntField(buf, 5, this.smoothPeriod1, 10);
		MovingAverages.appendIntField(buf, 6, this.smoothPeriod2, 10);
		MovingAverages.appendIntField(buf, 7, this.smoothPeriod3, 10);
		MovingAverages.appendIntField(buf, 8, this.smoothPeriod4, 15);
		MovingAverages.appendIntField(buf, 9, MovingAverages.fromMovingAverageType(this.smoothing), 0);
		// The colour defaults are the theme colours that load puts in the same slots.
		MovingAverages.appendColorField(buf, 10, this.getColor(0), this.source.noticeColor);
		MovingAverages.appendColorField(buf, 11, this.getColor(1), this.source.greenBright);
		MovingAverages.appendColorField(buf, 12, this.getColor(2), this.source.redBright);
		MovingAverages.appendColorField(buf, 13, this.getColor(3), this.source.dividerColor);
		MovingAverages.appendIntField(buf, 14, this.lineStyle, 0);
		MovingAverages.appendIntField(buf, 15, this.lineWidth, 0);
		MovingAverages.appendBooleanField(buf, 16, this.selected, false);
		MovingAverages.appendIntField(buf, 17, this.pointSize, 0);
		MovingAverages.appendBooleanField(buf, 18, this.locked, false);
		MovingAverages.appendIntField(buf, 30, this.group, 0);
		return buf.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean replace) {
		// Keeps the theme for toString and for the label colour in computeValues.
		this.source = colors;
		this.putColor(0, this.source.noticeColor, replace);
		this.putColor(1, this.source.greenBright, replace);
		this.putColor(2, this.source.redBright, replace);
		this.putColor(3, this.source.dividerColor, replace);
	}

	@Override
	public final ChartSeries newInstance() {
		// Starts from defaults and copies every setting and colour; floatData and offset are not
		// copied, so setValueList has to run on the copy.
		KnowSureThing copy = new KnowSureThing();
		copy.rocPeriod1 = this.rocPeriod1;
		copy.rocPeriod2 = this.rocPeriod2;
		copy.rocPeriod3 = this.rocPeriod3;
		copy.rocPeriod4 = this.rocPeriod4;
		copy.smoothPeriod1 = this.smoothPeriod1;
		copy.smoothPeriod2 = this.smoothPeriod2;
		copy.smoothPeriod3 = this.smoothPeriod3;
		copy.smoothPeriod4 = this.smoothPeriod4;
		copy.smoothing = this.smoothing;
		copy.selected = this.selected;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.pointSize = this.pointSize;
		copy.locked = this.locked;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		return copy;
	}

	/**
	 * The histogram display is kept in the selected flag.
	 */
	final boolean isHistogram() {
		return this.selected;
	}

	@Override
	final String buildTitle() {
		// With the defaults this gives "KST (10,15,20,30,10,10,10,15)", or "KST Histograma (...)"
		// when selected.
		String suffix = "";
		if (this.selected) {
			suffix = " Histograma";
		}
		return String.format("KST%s (%d,%d,%d,%d,%d,%d,%d,%d)", suffix, this.rocPeriod1, this.rocPeriod2, this.rocPeriod3,
				this.rocPeriod4, this.smoothPeriod1, this.smoothPeriod2, this.smoothPeriod3, this.smoothPeriod4);
	}

	@Override
	final String getLabelAt(int decimals) {
		String label = this.buildTitle();
		// The value is added only when the row is longer than offset, that is at least one bar
		// past the warm-up; with decimals = 2 the format becomes "%s - [%,.2f]", giving for
		// example "... - [1,234.50]".
		if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
			String format = "%s - [%,.*f]".replace("*", String.format("%d", decimals));
			label = String.format(format, label, this.floatData[0][this.floatData[0].length - 1]);
		}
		return label;
	}

	@Override
	final boolean isNumeric() {
		// Line mode reports numeric and histogram mode weighted; both follow selected, so they are
		// always opposite.
		return !this.selected;
	}

	@Override
	final boolean isWeighted() {
		return this.selected;
	}

	/**
	 * Array input is ignored; the series is built only from records in setValueList.
	 */
	@Override
	final void setFloatValues(float[] values) {
	}

	@Override
	final void setDoubleValues(double[] values) {
	}

	@Override
	final void setValueList(ArrayList records) {
		// Cleared first, so a null or empty list leaves no stale data for computeValues and
		// getLabelAt.
		this.floatData = null;
		this.doubleData = null;
		int[] rocPeriods = { this.rocPeriod1, this.rocPeriod2, this.rocPeriod3, this.rocPeriod4 };
		int[] smoothPeriods = { this.smoothPeriod1, this.smoothPeriod2, this.smoothPeriod3, this.smoothPeriod4 };
		// The first value needs the longest rate plus its smoothing window.
		int warmUp = 0;
		// With the defaults the pairs give 20, 25, 30 and 45, so the offset is 45.
		for (int n = 0; n < 4; n++) {
			warmUp = Math.max(warmUp, rocPeriods[n] + smoothPeriods[n]);
		}
		// Set before the empty check, so offset holds even without data.
		this.offset = warmUp;
		if (records == null || records.size() == 0) {
			return;
		}
		int size = records.size();
		int last = size - 1;
		// One row; a new array starts at zero, which the weighted sum below adds into.
		this.floatData = new float[1][size];
		float[] result = this.floatData[0];
		// Volumes are read once and used only by the VolumeAdjusted branch.
		float[] volumes = MovingAverages.extractVolumes(records, ChartCategory.Financeiro);
		for (int n = 0; n < 4; n++) {
			float[] rates = new float[size];
			float[] smoothed = new float[size];
			// Each pair gets fresh rates and smoothed arrays, filled up to index last from the
			// change of the close over rocPeriods[n] bars.
			MovingAverages.computePercentChange(records, last, rocPeriods[n], PriceSource.Fechamento, rates);
			if (this.smoothing != MovingAverageType.VolumeAdjusted) {
				MovingAverages.smoothSeries(rates, last, smoothPeriods[n], this.smoothing, smoothed);
			} else {
				MovingAverages.volumeWeightedAverage(rates, volumes, last, smoothPeriods[n], smoothed);
			}
			// Weights 1 to 4, the longest rate weighing the most.
			for (int i = 0; i <= last; i++) {
				// If the smoothed values at one bar are 0.5, 1.0, 1.5 and 2.0, the bar gets 0.5 +
				// 2 + 4.5 + 8 = 15.
				result[i] += smoothed[i] * (n + 1);
			}
		}
		// Marks the bars before offset with Float.MIN_VALUE; the i <= last bound stops at the end
		// of short data, so 30 records with offset 45 mark all 30.
		for (int i = 0; i < warmUp && i <= last; i++) {
			result[i] = Float.MIN_VALUE;
		}
	}

	@Override
	final ArrayList computeValues(int index, int position) {
		ArrayList values = new ArrayList();
		// An empty list comes back without a chart, without data, or for an index before offset or
		// past the row.
		if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = this.chart.maxValue;
			Color color = this.getColor(0);
			// In histogram mode the colour follows the sign: slot 1 at or above zero, slot 2 below.
			if (this.selected) {
				// Zero counts as the above-zero colour.
				color = this.floatData[0][index] >= 0.0F ? this.getColor(1) : this.getColor(2);
			}
			// One point carrying the value, the chart's maxValue, the chosen colour, the y
			// coordinate from valueToCoord, the theme label colour and position.
			values.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean embedded) {
		return new RocPanel2(this, embedded);
	}
}
