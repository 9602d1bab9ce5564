/*
 * Turns a list of TradeRecord bars into one oscillator row, floatData[0], and round-trips its
 * settings through numbered code/value fields. Both constructors run init first, so any field
 * missing from the settings text keeps its default. setValueList must run before drawing: it fills
 * floatData and offset, and computeValues and getLabelAt read both. computeValues also reads
 * source.labelColor, so load (or toString, which creates a default theme) must have run first.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Klinger Volume Oscillator (KVO): the short average of the volume force minus its long average.
 * The volume force of a bar is its volume times |2 * (dm / cm) - 1| times the trend (+1 when
 * high + low + close rose, -1 otherwise) times 100, where dm is the bar's range and cm the range
 * accumulated while the trend lasts. When selected is set it is drawn as a histogram coloured by
 * sign. Colour slots: 0 line, 1 histogram at or above zero, 2 histogram below zero, 3 zero line.
 */
final class KlingerOscillator extends ChartSeries {

	int shortPeriod;
	int longPeriod;
	MovingAverageType smoothing;

	KlingerOscillator() {
		this.init();
	}

	/**
	 * Reads the settings as code/value pairs, starting at index 2. A code that is not listed is
	 * skipped. The loop ends at fields.length - 1, so a last code without a value is ignored. For
	 * example, the pair "1","21" sets shortPeriod to 21.
	 */
	KlingerOscillator(String settings) {
		this.init();
		String[] fields;
		if ((fields = MovingAverages.splitFields(settings)) != null && fields.length > 0) {
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					this.shortPeriod = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("2")) {
					this.longPeriod = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("3")) {
					this.smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
				} else if (fields[i].equals("4")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("5")) {
					this.setColor(1, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("6")) {
					this.setColor(2, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("7")) {
					this.setColor(3, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("8")) {
					this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("9")) {
					this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("10")) {
					this.selected = MovingAverages.getBoolean(fields[i + 1]);
				} else if (fields[i].equals("11")) {
					this.pointSize = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("12")) {
					this.locked = MovingAverages.getBoolean(fields[i + 1]);
				} else if (fields[i].equals("30")) {
					this.group = MovingAverages.getInteger(fields[i + 1]);
				}
			}
		}
	}

	/**
	 * Periods 34 and 55 with an exponential average; the defaults match those in toString.
	 */
	private void init() {
		this.factor = 64;
		this.shortPeriod = 34;
		this.longPeriod = 55;
		this.smoothing = MovingAverageType.Exponencial;
		this.allocateColors(4);
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		// The colour fields need theme colours as their defaults. A series that has not been
		// through load gets a default ThemeColors here, and source keeps it afterwards.
		if (this.source == null) {
			this.source = new ThemeColors();
		}
		// Code 0 is written here but never read back by the parser, whose loop starts at index 2;
		// factor always comes from init.
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buf, 1, this.shortPeriod, 34);
		MovingAverages.appendIntField(buf, 2, this.longPeriod, 55);
		MovingAverages.appendIntField(buf, 3, MovingAverages.fromMovingAverageType(this.smoothing), 1);
		MovingAverages.appendColorField(buf, 4, this.getColor(0), this.source.noticeColor);
		MovingAverages.appendColorField(buf, 5, this.getColor(1), this.source.greenBright);
		MovingAverages.appendColorField(buf, 6, this.getColor(2), this.source.redBright);
		MovingAverages.appendColorField(buf, 7, this.getColor(3), this.source.dividerColor);
		MovingAverages.appendIntField(buf, 8, this.lineStyle, 0);
		MovingAverages.appendIntField(buf, 9, this.lineWidth, 0);
		MovingAverages.appendBooleanField(buf, 10, this.selected, false);
		MovingAverages.appendIntField(buf, 11, this.pointSize, 0);
		MovingAverages.appendBooleanField(buf, 12, this.locked, false);
		MovingAverages.appendIntField(buf, 30, this.group, 0);
		return buf.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean replace) {
		// Only the theme is stored here; replace is passed on unchanged to putColor for all four
		// colour slots.
		this.source = colors;
		this.putColor(0, this.source.noticeColor, replace);
		this.putColor(1, this.source.greenBright, replace);
		this.putColor(2, this.source.redBright, replace);
		this.putColor(3, this.source.dividerColor, replace);
	}

	@Override
	public final ChartSeries newInstance() {
		// Copies the settings, colours and currentIndex, but not floatData, offset or source. The
		// copy needs setValueList, and load or toString, before it can be drawn.
		KlingerOscillator copy = new KlingerOscillator();
		copy.shortPeriod = this.shortPeriod;
		copy.longPeriod = this.longPeriod;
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

	@Override
	final String buildTitle() {
		String suffix = "";
		if (this.selected) {
			suffix = " Histograma";
		}
		return String.format("KVO%s (%d,%d)", suffix, this.shortPeriod, this.longPeriod);
	}

	@Override
	final String getLabelAt(int decimals) {
		String label = this.buildTitle();
		if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
			// The * in the format becomes the digit count. With decimals 2 it reads "%s -
			// [%,.2f]", giving for example "KVO (34,55) - [1,234.57]".
			String format = "%s - [%,.*f]".replace("*", String.format("%d", decimals));
			label = String.format(format, label, this.floatData[0][this.floatData[0].length - 1]);
		}
		return label;
	}

	@Override
	final boolean isNumeric() {
		// Histogram mode swaps the series from numeric to weighted; isWeighted returns the
		// opposite value.
		return !this.selected;
	}

	@Override
	final boolean isWeighted() {
		return this.selected;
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
		// offset is set before the empty check, so it is valid even with no data. With 34 and 55
		// it is 56, the first bar index that can be plotted.
		this.offset = Math.max(this.shortPeriod, this.longPeriod) + 1;
		if (records == null || records.size() == 0) {
			return;
		}
		int size = records.size();
		int last = size - 1;
		this.floatData = new float[1][size];
		float[] volumes = MovingAverages.extractVolumes(records, ChartCategory.Financeiro);
		float[] forces = new float[size];
		float[] shortAverage = new float[size];
		float[] longAverage = new float[size];
		int trend = 0;
		float cm = 0.0F;
		float previousDm = 0.0F;
		// Bar 0 has no previous bar, so its force stays 0 and it only seeds the trend and ranges.
		for (int i = 0; i <= last; i++) {
			TradeRecord bar = (TradeRecord) records.get(i);
			// dm is bar.open minus bar.close; it feeds both the accumulated range cm and the force
			// ratio.
			float dm = bar.open - bar.close;
			if (i == 0) {
				cm = dm;
				previousDm = dm;
				continue;
			}
			TradeRecord previous = (TradeRecord) records.get(i - 1);
			float sum = bar.open + bar.close + bar.finalCapital;
			float previousSum = previous.open + previous.close + previous.finalCapital;
			// Equal sums count as a falling trend (-1).
			int newTrend = sum > previousSum ? 1 : -1;
			// On bar 1, trend is still 0, so newTrend always differs. cm then restarts as the
			// previous dm plus this one, and from there it grows only while the trend repeats.
			if (newTrend == trend) {
				cm = cm + dm;
			} else {
				cm = previousDm + dm;
			}
			trend = newTrend;
			previousDm = dm;
			// A zero accumulated range gives no force instead of dividing by zero.
			if (cm != 0.0F) {
				// Example: volume 1000, dm 1, cm 4, trend +1 gives 1000 * |0.5 - 1| * 1 * 100 =
				// 50000. With dm 2 and cm 4 the ratio term is 0, so the force is 0.
				forces[i] = volumes[i] * Math.abs(2.0F * (dm / cm) - 1.0F) * trend * 100.0F;
			}
		}
		// VolumeAdjusted weights the forces by the same bar volumes; every other type goes through
		// smoothSeries with the chosen method. Both averages always use the same method.
		if (this.smoothing != MovingAverageType.VolumeAdjusted) {
			MovingAverages.smoothSeries(forces, last, this.shortPeriod, this.smoothing, shortAverage);
			MovingAverages.smoothSeries(forces, last, this.longPeriod, this.smoothing, longAverage);
		} else {
			MovingAverages.volumeWeightedAverage(forces, volumes, last, this.shortPeriod, shortAverage);
			MovingAverages.volumeWeightedAverage(forces, volumes, last, this.longPeriod, longAverage);
		}
		float[] result = this.floatData[0];
		for (int i = 0; i <= last; i++) {
			// Float.MIN_VALUE marks a bar with no value. This holds for bars before offset and for
			// bars where either average has none, so the plotted difference never mixes in an
			// unset average.
			if (i < this.offset || shortAverage[i] == Float.MIN_VALUE || longAverage[i] == Float.MIN_VALUE) {
				result[i] = Float.MIN_VALUE;
			} else {
				result[i] = shortAverage[i] - longAverage[i];
			}
		}
	}

	@Override
	final ArrayList computeValues(int index, int position) {
		ArrayList values = new ArrayList();
		// Returns an empty list when there is no chart or no data, or when index lies outside
		// offset up to the last bar. Otherwise it returns exactly one point.
		if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = this.chart.maxValue;
			Color color = this.getColor(0);
			// In histogram mode the colour follows the sign: slot 1 at or above zero, slot 2 below.
			if (this.selected) {
				color = this.floatData[0][index] >= 0.0F ? this.getColor(1) : this.getColor(2);
			}
			values.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean embedded) {
		// The legend panel is the histogram variant, matching the histogram display option.
		return new HistogramIndicatorPanel(this, embedded);
	}
}
