/*
 * Computes a choppiness series from TradeRecord bars. True ranges are averaged first. For each
 * bar, the averaged ranges over count bars are summed and divided by the span between the window's
 * true high and true low, then scaled as 100 * log10(ratio) / log10(count). setValueList fills
 * floatData[0] and offset, which computeValues and getLabelAt read. upperRatio and lowerRatio are
 * reference levels exposed through getters and kept in the serialised settings.
 */
package unnamed;

import java.util.ArrayList;

final class ChoppinessIndicator extends ChartSeries {
	/**
	 * Upper and lower reference levels, stored as percent fields and returned by getUpperRatio and
	 * getLowerRatio; setValueList does not read them.
	 */
	float upperRatio = 61.8F;
	float lowerRatio = 38.2F;
	/**
	 * VolumeAdjusted switches the true-range average to volume weighting.
	 */
	MovingAverageType smoothing = MovingAverageType.Wilder;

	ChoppinessIndicator() {
		this.init(14);
	}

	/**
	 * Used by newInstance so that the copy starts with the same period.
	 */
	private ChoppinessIndicator(int period) {
		this.init(period);
	}

	/**
	 * Reads the toString format: entries from index 2 are taken as code/value pairs, and unknown
	 * codes are skipped.
	 */
	ChoppinessIndicator(String s) {
		this.init(14);
		String[] fields;
		fields = MovingAverages.splitFields(s);
		if(fields != null && fields.length > 0) {
			int index = 2;
			while(index < fields.length - 1) {
				if(fields[index].equals("1")) {
					this.count = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("2")) {
					this.smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[index + 1]));
				} else if(fields[index].equals("3")) {
					this.setColor(0, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("4")) {
					this.setColor(1, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("5")) {
					this.lineStyle = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("6")) {
					this.lineWidth = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("7")) {
					this.upperRatio = MovingAverages.getFloat(fields[index + 1]);
				} else if(fields[index].equals("8")) {
					this.lowerRatio = MovingAverages.getFloat(fields[index + 1]);
				} else if(fields[index].equals("9")) {
					this.locked = MovingAverages.getBoolean(fields[index + 1]);
				} else if(fields[index].equals("30")) {
					this.group = MovingAverages.getInteger(fields[index + 1]);
				}
				index += 2;
			}
		}
	}

	/**
	 * The period comes from the caller; factor is 67, with two color slots: 0 for the line and 1
	 * for the divider color.
	 */
	private void init(int period) {
		this.count = period;
		this.factor = 67;
		this.allocateColors(2);
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		if(this.source == null) {
			this.source = new ThemeColors();
		}
		// Codes and defaults must match the parser and init; both ratios are written through
		// appendPercentField.
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buffer, 1, this.count, 14);
		MovingAverages.appendIntField(buffer, 2, MovingAverages.fromMovingAverageType(this.smoothing), 4);
		MovingAverages.appendColorField(buffer, 3, this.getColor(0), this.source.orangeAccent);
		MovingAverages.appendColorField(buffer, 4, this.getColor(1), this.source.dividerColor);
		MovingAverages.appendIntField(buffer, 5, this.lineStyle, 0);
		MovingAverages.appendIntField(buffer, 6, this.lineWidth, 0);
		MovingAverages.appendPercentField(buffer, 7, this.upperRatio, 61.8F);
		MovingAverages.appendPercentField(buffer, 8, this.lowerRatio, 38.2F);
		MovingAverages.appendBooleanField(buffer, 9, this.locked, false);
		MovingAverages.appendIntField(buffer, 30, this.group, 0);
		return buffer.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean applyColors) {
		this.source = colors;
		this.putColor(0, this.source.orangeAccent, applyColors);
		this.putColor(1, this.source.dividerColor, applyColors);
	}

	@Override
	public final ChartSeries newInstance() {
		ChoppinessIndicator copy;
		(copy = new ChoppinessIndicator(this.count)).smoothing = this.smoothing;
		copy.upperRatio = this.upperRatio;
		copy.lowerRatio = this.lowerRatio;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.locked = this.locked;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		return copy;
	}

	final float getUpperRatio() {
		return this.upperRatio;
	}

	final float getLowerRatio() {
		return this.lowerRatio;
	}

	@Override
	final String buildTitle() {
		return String.format("Choppiness (%d)", new Object[]{Integer.valueOf(this.count)});
	}

	@Override
	final String getLabelAt(int decimals) {
		String title = this.buildTitle();
		if(this.floatData != null && this.floatData[0].length > this.offset) {
			String pattern = "%s - [%,.*f]";
			String digits = String.format("%d", new Object[]{Integer.valueOf(decimals)});
			title = String.format(pattern = pattern.replace("*", digits), new Object[]{title, Float.valueOf(this.floatData[0][this.floatData[0].length - 1])});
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
	final void setValueList(ArrayList list) {
		this.floatData = null;
		this.doubleData = null;
		// offset is twice count (28 for 14), while output is filled from count, so bars count
		// through 2 * count - 1 are computed but not plotted.
		this.offset = this.count << 1;
		if(list != null && list.size() != 0) {
			int size = list.size();
			this.floatData = new float[1][size];
			int period = this.count;
			MovingAverageType averageType = this.smoothing;
			float[] output = this.floatData[0];
			int last = size - 1;
			if(list != null && last < list.size()) {
				float[] trueRanges = new float[last + 1];
				float[] averageRanges = new float[last + 1];

				for(int i = 0; i <= last; ++i) {
					TradeRecord record = (TradeRecord)list.get(i);
					trueRanges[i] = MovingAverages.trueRange(record.open, record.close, record.previousFinal);
				}

				if(averageType != MovingAverageType.VolumeAdjusted) {
					MovingAverages.smoothSeries(trueRanges, last, period, averageType, averageRanges);
				} else {
					float[] volumes = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
					MovingAverages.volumeWeightedAverage(trueRanges, volumes, last, period, averageRanges);
				}

				// This denominator is shared by every bar; a period of 10 makes it 1, and the
				// output is then simply 100 * log10(ratio).
				float logPeriod = (float)Math.log10((double)period);

				for(int i = period; i <= last; ++i) {
					float rangeSum = 0.0F;
					// Float.MIN_VALUE marks "no value yet", so the first record of each window
					// always sets both extremes.
					float highest = Float.MIN_VALUE;
					float lowest = Float.MIN_VALUE;

					// true high and true low over the period, including the previous close
					for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
						TradeRecord record = (TradeRecord)list.get(j);
						float trueHigh = Math.max(record.open, record.previousFinal);
						float trueLow = Math.min(record.close, record.previousFinal);
						if(highest == Float.MIN_VALUE || trueHigh > highest) {
							highest = trueHigh;
						}

						if(lowest == Float.MIN_VALUE || trueLow < lowest) {
							lowest = trueLow;
						}

						// The averaged ranges are summed here, not the raw true ranges.
						rangeSum += averageRanges[j];
					}

					float ratio;
					// A flat window falls back to the raw sum instead of dividing by zero.
					if(highest != lowest) {
						ratio = rangeSum / (highest - lowest);
					} else {
						ratio = rangeSum;
					}

					// For example, with period 14, a rangeSum of 28 and a span of 4 the ratio is
					// 7; log10 7 ≈ 0.845 divided by log10 14 ≈ 1.146 gives about 73.7.
					output[i] = 100.0F * (float)Math.log10((double)ratio) / logPeriod;
				}

			}
		}
	}

	@Override
	final ArrayList computeValues(int index, int slot) {
		ArrayList values = new ArrayList();
		// Returns an empty list outside [offset, length) or without a chart or data; only color
		// slot 0 is drawn.
		if(this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = 0.0D;
			if(this.chart != null) {
				Chart chart;
				maxValue = (chart = this.chart).maxValue;
			}
			values.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, slot));
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean embedded) {
		return new LimitsPanel(this, embedded);
	}
}
