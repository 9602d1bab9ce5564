/*
 * Builds three rows from TradeRecord bars: the largest high and low lines over a range of
 * look-backs, and their difference. The rows are named by labels, and sourceIndex picks one of
 * them for the display name. Settings round-trip through numbered code/value fields, as in the
 * other indicators; init supplies the defaults first. setValueList fills floatData and offset,
 * which getLabelAt, getFlags and computeValues then read. computeValues also needs source, set by
 * load or toString.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Random Walk Index (RWI). For each look-back n from shortPeriod to longPeriod, the high line is
 * (high - low n bars ago) and the low line (high n bars ago - low), each divided by the average
 * true range over n bars times the square root of n; every bar keeps the largest of them. Rows:
 * 0 "Máximo" (high line), 1 "Mínimo" (low line), 2 "Máximo - Mínimo" (their difference).
 * calcMode picks what is shown: 0 both lines, 1 the difference, 2 the high line, 3 the low line;
 * selected (the "Histograma" choice) shows the difference as a histogram. Colour slots: 0 and 1
 * the lines (or the histogram at or above / below zero), 2 the difference line, 3 the zero line.
 */
final class RwiIndicator extends ChartSeries {

	/**
	 * The order matches the rows of floatData and the values 0 to 2 of sourceIndex.
	 */
	private String[] labels = new String[] { "Máximo", "Mínimo", "Máximo - Mínimo" };

	int shortPeriod;
	int longPeriod;
	int calcMode;
	MovingAverageType smoothingType;

	RwiIndicator() {
		this.init();
	}

	/**
	 * Same pair scheme as the other indicators: pairs start at index 2, and unknown codes or a
	 * trailing code without a value are ignored. Here calcMode is code 4, sourceIndex code 11 and
	 * selected code 12.
	 */
	RwiIndicator(String settings) {
		this.init();
		String[] fields;
		if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					this.shortPeriod = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("2")) {
					this.longPeriod = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("3")) {
					this.smoothingType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
				} else if (fields[i].equals("4")) {
					this.calcMode = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("5")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("6")) {
					this.setColor(1, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("7")) {
					this.setColor(2, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("8")) {
					this.setColor(3, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("9")) {
					this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("10")) {
					this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("11")) {
					this.sourceIndex = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("12")) {
					this.selected = MovingAverages.getBoolean(fields[i + 1]);
				} else if (fields[i].equals("13")) {
					this.pointSize = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("14")) {
					this.locked = MovingAverages.getBoolean(fields[i + 1]);
				} else if (fields[i].equals("30")) {
					this.group = MovingAverages.getInteger(fields[i + 1]);
				}
			}
		}
	}

	/**
	 * Look-backs 2 to 9 with a simple average of the true range; the defaults match those in
	 * toString.
	 */
	private void init() {
		this.factor = 68;
		this.shortPeriod = 2;
		this.longPeriod = 9;
		this.calcMode = 0;
		this.smoothingType = MovingAverageType.Aritmetica;
		this.allocateColors(4);
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		// The colour defaults come from the theme, so a series not yet loaded gets a default
		// ThemeColors, which stays in source.
		if (this.source == null) {
			this.source = new ThemeColors();
		}
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buf, 1, this.shortPeriod, 2);
		MovingAverages.appendIntField(buf, 2, this.longPeriod, 9);
		MovingAverages.appendIntField(buf, 3, MovingAverages.fromMovingAverageType(this.smoothingType), 0);
		MovingAverages.appendIntField(buf, 4, this.calcMode, 0);
		MovingAverages.appendColorField(buf, 5, this.getColor(0), this.source.greenBright);
		MovingAverages.appendColorField(buf, 6, this.getColor(1), this.source.redBright);
		MovingAverages.appendColorField(buf, 7, this.getColor(2), this.source.noticeColor);
		MovingAverages.appendColorField(buf, 8, this.getColor(3), this.source.dividerColor);
		MovingAverages.appendIntField(buf, 9, this.lineStyle, 0);
		MovingAverages.appendIntField(buf, 10, this.lineWidth, 0);
		MovingAverages.appendIntField(buf, 11, this.sourceIndex, -1);
		MovingAverages.appendBooleanField(buf, 12, this.selected, false);
		MovingAverages.appendIntField(buf, 13, this.pointSize, 0);
		MovingAverages.appendBooleanField(buf, 14, this.locked, false);
		MovingAverages.appendIntField(buf, 30, this.group, 0);
		return buf.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean replace) {
		this.source = colors;
		this.putColor(0, this.source.greenBright, replace);
		this.putColor(1, this.source.redBright, replace);
		this.putColor(2, this.source.noticeColor, replace);
		this.putColor(3, this.source.dividerColor, replace);
	}

	@Override
	public final ChartSeries newInstance() {
		// Unlike the Klinger copy, this one also carries sourceIndex. Computed rows, offset and
		// source are not copied, so the copy needs setValueList and load before drawing.
		RwiIndicator copy = new RwiIndicator();
		copy.shortPeriod = this.shortPeriod;
		copy.longPeriod = this.longPeriod;
		copy.calcMode = this.calcMode;
		copy.smoothingType = this.smoothingType;
		copy.selected = this.selected;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.pointSize = this.pointSize;
		copy.sourceIndex = this.sourceIndex;
		copy.locked = this.locked;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		return copy;
	}

	@Override
	final String[] getLabels() {
		// Returns the shared array itself, so a caller writing into it changes the names for this
		// series.
		return this.labels;
	}

	@Override
	final String getDisplayName() {
		String name = this.buildTitle();
		// 0 to 2 append the row name; -1 leaves the plain title.
		if (this.sourceIndex >= 0 && this.sourceIndex < this.labels.length) {
			name = String.format("%s [%s]", name, this.labels[this.sourceIndex]);
		}
		return name;
	}

	@Override
	final String buildTitle() {
		String suffix = "";
		if (this.selected) {
			suffix = " Histograma";
		}
		return String.format("RWI%s (%d,%d)", suffix, this.shortPeriod, this.longPeriod);
	}

	@Override
	final String getLabelAt(int decimals) {
		String label = this.buildTitle();
		// A non-null floatData always has three rows here, so the length test only guards the
		// series length. Histogram mode and calcMode 1 show the difference alone; the other modes
		// show both lines.
		if (this.floatData != null && this.floatData.length > 2 && this.floatData[0].length > this.offset) {
			int last = this.floatData[0].length - 1;
			String format;
			if (this.selected || this.calcMode == 1) {
				format = "%s - [%,.*f]".replace("*", String.format("%d", decimals));
				label = String.format(format, label, this.floatData[2][last]);
			} else {
				// With decimals 2 this gives, for example, "RWI (2,9) - [1.25  0.80]": the high
				// line then the low line of the last bar.
				format = "%s - [%,.*f  %,.*f]".replace("*", String.format("%d", decimals));
				label = String.format(format, label, this.floatData[0][last], this.floatData[1][last]);
			}
		}
		return label;
	}

	@Override
	final boolean isNumeric() {
		return !this.selected;
	}

	@Override
	final boolean isWeighted() {
		return this.selected;
	}

	@Override
	final boolean[] getFlags() {
		// True where the high line is at or above the low line. With no data, the previous flags
		// array is returned unchanged.
		if (this.floatData != null) {
			// Bars with no value hold Float.MIN_VALUE, which is positive, so their flag is true.
			int length = this.floatData[2].length;
			this.flags = new boolean[length];
			for (int i = 0; i < length; i++) {
				this.flags[i] = this.floatData[2][i] >= 0.0F;
			}
		}
		return this.flags;
	}

	@Override
	final void setFloatValues(float[] values) {
	}

	@Override
	final void setDoubleValues(double[] values) {
	}

	@Override
	final void setValueList(ArrayList records) {
		this.floatData = null;
		this.doubleData = null;
		// With the default look-back of 9, offset is 10. Because offset exceeds every look-back n,
		// records.get(i - n) below always reaches at least bar 1.
		this.offset = this.longPeriod + 1;
		if (records == null || records.size() == 0) {
			return;
		}
		int size = records.size();
		int last = size - 1;
		this.floatData = new float[3][size];
		float[] trueRanges = new float[size];
		// Bar 0 has no previous close, so its true range is its own range.
		for (int i = 0; i <= last; i++) {
			TradeRecord bar = (TradeRecord) records.get(i);
			if (i == 0) {
				trueRanges[i] = bar.open - bar.close;
			} else {
				// From bar 1 on, the previous bar's finalCapital enters the true range together
				// with this bar's open and close.
				trueRanges[i] = MovingAverages.trueRange(bar.open, bar.close, ((TradeRecord) records.get(i - 1)).finalCapital);
			}
		}
		float[] volumes = MovingAverages.extractVolumes(records, ChartCategory.Financeiro);
		// All three rows start at the missing marker. This lets the maximum search tell "no value
		// yet" apart from a real value, and leaves bars before offset marked.
		for (int i = 0; i <= last; i++) {
			this.floatData[0][i] = Float.MIN_VALUE;
			this.floatData[1][i] = Float.MIN_VALUE;
			this.floatData[2][i] = Float.MIN_VALUE;
		}
		// Starting at 1 or more keeps sqrt(n) above zero and avoids comparing a bar with itself.
		// Capping at last skips look-backs longer than the data; with defaults and 100 bars, n
		// runs through 2 to 9 in eight passes.
		for (int n = Math.max(1, this.shortPeriod); n <= this.longPeriod && n <= last; n++) {
			// Each look-back gets its own average of the true ranges over n bars, using the chosen
			// method or, for VolumeAdjusted, the bar volumes.
			float[] averageRanges = new float[size];
			if (this.smoothingType != MovingAverageType.VolumeAdjusted) {
				MovingAverages.smoothSeries(trueRanges, last, n, this.smoothingType, averageRanges);
			} else {
				MovingAverages.volumeWeightedAverage(trueRanges, volumes, last, n, averageRanges);
			}
			float root = (float) Math.sqrt(n);
			for (int i = this.offset; i <= last; i++) {
				float range = averageRanges[i];
				// A missing or zero average range gives no value for this look-back.
				if (range == Float.MIN_VALUE || range == 0.0F) {
					continue;
				}
				TradeRecord bar = (TradeRecord) records.get(i);
				TradeRecord past = (TradeRecord) records.get(i - n);
				// Example: bar.open 12, past.close 10, average range 1, n 4 (root 2) gives (12 -
				// 10) / (1 * 2) = 1.0. The low line divides by the same amount.
				float high = (bar.open - past.close) / (range * root);
				float low = (past.open - bar.close) / (range * root);
				// The first valid value replaces the marker, and later look-backs replace it only
				// when larger, so each bar ends with its maximum over all n.
				if (this.floatData[0][i] == Float.MIN_VALUE || high > this.floatData[0][i]) {
					this.floatData[0][i] = high;
				}
				if (this.floatData[1][i] == Float.MIN_VALUE || low > this.floatData[1][i]) {
					this.floatData[1][i] = low;
				}
			}
		}
		// The difference is set only where both lines have a value; elsewhere row 2 keeps the
		// marker.
		for (int i = 0; i <= last; i++) {
			if (this.floatData[0][i] != Float.MIN_VALUE && this.floatData[1][i] != Float.MIN_VALUE) {
				this.floatData[2][i] = this.floatData[0][i] - this.floatData[1][i];
			}
		}
	}

	@Override
	final ArrayList computeValues(int index, int position) {
		ArrayList values = new ArrayList();
		// Returns an empty list when there is no chart or no data, or when index lies outside
		// offset up to the last bar.
		if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = this.chart.maxValue;
			// Histogram mode takes precedence over calcMode, and slots 0 and 1 colour the bar by
			// sign. calcMode 1 draws the difference in slot 2, 0 draws both lines, 2 only the high
			// line and 3 only the low line; any other calcMode draws nothing.
			if (this.selected) {
				Color color = this.floatData[2][index] >= 0.0F ? this.getColor(0) : this.getColor(1);
				values.add(new PlotPoint(this.floatData[2][index], maxValue, color, this.chart.valueToCoord(this.floatData[2][index]), this.source.labelColor, position));
			} else if (this.calcMode == 1) {
				values.add(new PlotPoint(this.floatData[2][index], maxValue, this.getColor(2), this.chart.valueToCoord(this.floatData[2][index]), this.source.labelColor, position));
			} else {
				if (this.calcMode == 0 || this.calcMode == 2) {
					values.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
				}
				if (this.calcMode == 0 || this.calcMode == 3) {
					values.add(new PlotPoint(this.floatData[1][index], maxValue, this.getColor(1), this.chart.valueToCoord(this.floatData[1][index]), this.source.labelColor, position));
				}
			}
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean embedded) {
		// The legend is the two-line channel panel, matching the high and low rows.
		return new ChannelPanel(this, embedded);
	}
}
