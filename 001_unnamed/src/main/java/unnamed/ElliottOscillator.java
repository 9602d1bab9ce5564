/*
 * Turns a price list into one oscillator series: the fast moving average of closing prices minus
 * the slow one, or volume-weighted averages of both when the type is VolumeAdjusted. Settings
 * travel as a key/value field string: the String constructor reads it and toString writes it back
 * with the same numeric keys. setValueList must run before computeValues, getFlags and getLabelAt,
 * because those read the floatData and offset it leaves behind. The selected flag switches between
 * a single-colour line and bars coloured by the sign of each value, and also changes the title.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ElliottOscillator extends ChartSeries {
	/**
	 * The 5 and 34 defaults are the same values toString passes as defaults for keys 1 and 2.
	 */
	int fastPeriod = 5;
	int slowPeriod = 34;
	MovingAverageType averageType = MovingAverageType.Aritmetica;

	ElliottOscillator() {
		init();
	}

	/**
	 * Fields are read in key/value pairs from index 2 on, so the first two entries are skipped.
	 * The bound length-1 keeps fields[i+1] in range, which means a trailing key with no value is
	 * ignored. Keys not listed here are ignored too.
	 */
	ElliottOscillator(final String data) {
		String fields[];

		init();
		if ((fields = MovingAverages.splitFields(data)) == null || fields.length <= 0) return;
		for (int i = 2; i < (fields.length-1); i += 2) {
			if (fields[i].equals("1")) {
				fastPeriod = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("2")) {
				slowPeriod = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("3")) {
				// Key 3 sets selected, which turns on histogram colouring in computeValues and the
				// histogram title.
				selected = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("4")) {
				setColor(0, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("5")) {
				setColor(1, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("6")) {
				setColor(2, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("7")) {
				setColor(3, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("8")) {
				lineStyle = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("9")) {
				lineWidth = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("10")) {
				pointSize = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("11")) {
				averageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i+1]));
			} else if (fields[i].equals("12")) {
				locked = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("30")) {
				group = MovingAverages.getInteger(fields[i+1]);
			}
		}
	}

	/**
	 * init runs before any field is parsed, so the four colour slots exist when setColor is called
	 * for keys 4 to 7.
	 */
	private void init() {
		factor = 82;
		selected = false;
		allocateColors(4);
	}

	@Override
	public final String toString() {
		final StringBuffer buf = new StringBuffer();

		// Creates default theme colours when load has not run yet, so that the colour defaults
		// below can be read; this changes the object's state.
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(buf, 1, fastPeriod, 5);
		MovingAverages.appendIntField(buf, 2, slowPeriod, 34);
		MovingAverages.appendBooleanField(buf, 3, selected, false);
		MovingAverages.appendColorField(buf, 4, this.getColor(0), source.noticeColor);
		MovingAverages.appendColorField(buf, 5, this.getColor(1), source.greenBright);
		MovingAverages.appendColorField(buf, 6, this.getColor(2), source.redBright);
		MovingAverages.appendColorField(buf, 7, this.getColor(3), source.infoColor);
		MovingAverages.appendIntField(buf, 8, lineStyle, 0);
		MovingAverages.appendIntField(buf, 9, lineWidth, 0);
		MovingAverages.appendIntField(buf, 10, pointSize, 0);
		MovingAverages.appendIntField(buf, 11, MovingAverages.fromMovingAverageType(averageType), 0);
		MovingAverages.appendBooleanField(buf, 12, locked, false);
		MovingAverages.appendIntField(buf, 30, group, 0);
		return buf.toString();
	}

	@Override
	final void load(final ThemeColors source, final boolean force) {
		this.source = source;

		// Slot order matches keys 4 to 7: 0 is the line colour, 1 the colour for values at or
		// above zero, 2 the colour for negative values.
		this.putColor(0, this.source.noticeColor, force);
		this.putColor(1, this.source.greenBright, force);
		this.putColor(2, this.source.redBright, force);
		this.putColor(3, this.source.infoColor, force);
	}

	@Override
	public final ChartSeries newInstance() {
		// Copies settings and colours but not the computed floatData or offset, so the copy needs
		// setValueList before it can plot.
		final ElliottOscillator copy;

		copy = new ElliottOscillator();
		copy.fastPeriod = fastPeriod;
		copy.slowPeriod = slowPeriod;
		copy.averageType = averageType;
		copy.selected = selected;
		copy.lineStyle = lineStyle;
		copy.lineWidth = lineWidth;
		copy.pointSize = pointSize;
		copy.locked = locked;
		copy.currentIndex = currentIndex;
		copy.group = group;
		copyColorsTo(copy);
		return copy;
	}

	@Override
	final String buildTitle() {
		if (selected) {
			return String.format("Elliott Wave Oscilador Histograma (%d,%d)", Integer.valueOf(fastPeriod), Integer.valueOf(slowPeriod));
		}
		return String.format("Elliott Wave Oscilador (%d,%d)", Integer.valueOf(fastPeriod), Integer.valueOf(slowPeriod));
	}

	@Override
	final String getLabelAt(final int digits) {
		String title;

		title = buildTitle();
		// The value is added only when the series is longer than the warm-up offset. For example,
		// with digits 2 the format becomes "%s - [%,.2f]", and a last value of 1234.5 gives "title
		// - [1,234.50]".
		if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
			final float value;
			String format;

			value = floatData[0][floatData[0].length-1];
			format   = "%s - [%,.*f]";
			format   = format.replace("*", String.format("%d", Integer.valueOf(digits)));
			title = String.format(format, title, Float.valueOf(value));
		}
		return title;
	}

	@Override
	final boolean isWeighted() {
		return true;
	}

	@Override
	final boolean[] getFlags() {
		// Rebuilt on each call with one flag per bar, true when the oscillator is zero or above.
		// When there is no data, the array left from the previous call is returned.
		if (floatData != null) {
			int i, max;

			max   = floatData[0].length;
			flags = new boolean[max];
			for (i = 0; i < max; ++i) {
				flags[i] = floatData[0][i] >= 0.0f;
			}
		}
		return flags;
	}

	@Override
	final void setFloatValues(final float data[]) {
	}

	@Override
	final void setDoubleValues(final double data[]) {
	}

	@Override
	final void setValueList(final ArrayList data) {
		// Old results are cleared before the empty check, so passing null or an empty list also
		// erases earlier output.
		floatData  = null;
		doubleData = null;
		// The warm-up length is twice the longer period plus one; with the defaults 5 and 34 it is
		// 69, and computeValues plots nothing below that index.
		offset     = (Math.max(this.fastPeriod, this.slowPeriod) << 1) + 1;
		if (data == null || data.size() == 0) return;
		final int size = data.size();
		{{
			floatData = new float[1][size];
			final int                      fastPeriod = this.fastPeriod;
			final int                      slowPeriod = this.slowPeriod;
			final MovingAverageType        type       = averageType;
			final float[]                  dest       = floatData[0];
			final int                      max        = size - 1;
			final ArrayList                vl         = data;

					  if( vl != null
						   && max < vl.size() ) {
						 float[] fast = new float[max+1], slow = new float[max+1], close = MovingAverages.extractPrices(vl, PriceSource.Fechamento);

						 // Only VolumeAdjusted pulls volumes; every other type goes through
						 // smoothSeries on the closing prices.
						 if (type != MovingAverageType.VolumeAdjusted) {
							MovingAverages.smoothSeries(close, max, fastPeriod, type, fast);
							MovingAverages.smoothSeries(close, max, slowPeriod, type, slow);
						 } else {
							 float[] volume = MovingAverages.extractVolumes(vl, ChartCategory.Financeiro);

							MovingAverages.volumeWeightedAverage(close, volume, max, fastPeriod, fast);
							MovingAverages.volumeWeightedAverage(close, volume, max, slowPeriod, slow);
						 }
						 // Each point is the fast average minus the slow one; for example, a fast
						 // of 10.5 and a slow of 10.0 give 0.5.
						 for(int    i = 0;
									i <= max;
								 ++ i ) dest[i] = fast[i] - slow[i];
						 }
			}}
	}

	@Override
	final ArrayList computeValues(final int index, final int layer) {
		final ArrayList result;
		double base;

		result = new ArrayList(1);
		// Returns an empty list, not null, when no chart is attached, no data has been computed,
		// or the index falls inside the warm-up or past the end.
		if (this.chart != null && floatData != null
		&& floatData.length > 0
		&& index               >= offset
		&& index               < floatData[0].length) {
			base = 0.0;
			if (this.chart != null) {
				final Chart parent;

				parent = this.chart;
				base = parent.maxValue;
			}
			if (selected) {
				final Color color;

				// In histogram mode the bar takes colour slot 1 when the value is zero or above
				// and slot 2 when it is below; for example, -0.3 uses slot 2.
				color = (floatData[0][index] >= 0.0) ? getColor(1) : getColor(2);
				result.add(new PlotPoint(floatData[0][index],
					base,
					color,
					this.chart.valueToCoord(floatData[0][index]),
					source.labelColor,
					layer));
			} else {
				result.add(new PlotPoint(floatData[0][index],
					base,
					getColor(0),
					this.chart.valueToCoord(floatData[0][index]),
					source.labelColor,
					layer));
			}
		}
		return result;
	}

	@Override
	final IndicatorOptionsPanel createLegend(final boolean edit) {
		return new MovingAverageSettingsPanel3(this, edit);
	}
}
