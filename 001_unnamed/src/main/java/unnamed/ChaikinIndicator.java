/*
 * Computes one of four Chaikin-style series from a list of TradeRecord bars, chosen by variant.
 * Variant 0 is a windowed money-flow ratio. Variant 1 is the volume flow from
 * MovingAverages.computeVolumeFlow. Variant 2 is the difference between a fast and a slow average
 * of that flow. Any other value gives the percent change of the smoothed open-minus-close range
 * over secondPeriod bars. setValueList fills floatData[0] and offset, which computeValues and
 * getLabelAt then read. Settings round-trip through toString and the String constructor as
 * numbered code/value pairs, and load binds palette colors to the four color slots.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * getValue reports variant to satisfy ValueProvider.
 */
final class ChaikinIndicator extends ChartSeries implements ValueProvider {
	/**
	 * Selects the computation in setValueList, the title, the line color and the
	 * isNumeric/isWeighted answers; 0, 1 and 2 have their own branches and every other value falls
	 * to the range-change branch.
	 */
	int variant = 0;
	/**
	 * Second window: the slow period for variant 2 and the lag for the range-change branch; it
	 * appears in the titles of variant 2 and above.
	 */
	int secondPeriod = 10;
	/**
	 * Line color picked by variant; load pushes it into color slot 0, and newInstance leaves it at
	 * the constructor default, relying on copyColorsTo for the slots.
	 */
	private Color color = null;
	/**
	 * Average used by variant 2 and the range-change branch; VolumeAdjusted switches both to a
	 * volume-weighted average instead of smoothSeries.
	 */
	MovingAverageType smoothing = MovingAverageType.Exponencial;

	ChaikinIndicator() {
		this.init(21);
	}

	/**
	 * Presets per variant on top of the 21-bar default: variant 2 uses periods 3 and 10, and
	 * variant 3 uses 14 with a lag of 2; other values keep noticeColor from init.
	 */
	ChaikinIndicator(int variantType) {
		this.init(21);
		this.variant = variantType;
		if(this.variant == 0) {
			this.color = ThemePalette.noticeColor;
		} else if(this.variant == 1) {
			this.color = ThemePalette.orangeThree;
		} else if(this.variant == 2) {
			this.count = 3;
			this.color = ThemePalette.infoColor;
		} else if(this.variant == 3) {
			this.count = 14;
			this.secondPeriod = 2;
			this.color = ThemePalette.orangeAccent;
		}
	}

	/**
	 * Rebuilds the settings from a toString result. Parsing starts at index 2, skipping the first
	 * pair (toString emits code 0 first), then reads the entries as code/value pairs. Unknown
	 * codes are ignored, and an unpaired last entry is never read because the loop stops at length
	 * - 1.
	 */
	ChaikinIndicator(String s) {
		this.init(21);
		String[] fields;
		fields = MovingAverages.splitFields(s);
		if(fields != null && fields.length > 0) {
			int index = 2;
			while(index < fields.length - 1) {
				if(fields[index].equals("1")) {
					this.count = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("2")) {
					// Codes 2, 8, 11 and 12 fill color slots 0 to 3 in that order; code 9 restores
					// the histogram flag.
					this.setColor(0, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("3")) {
					this.lineStyle = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("4")) {
					this.lineWidth = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("5")) {
					this.variant = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("6")) {
					this.secondPeriod = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("7")) {
					this.smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[index + 1]));
				} else if(fields[index].equals("8")) {
					this.setColor(1, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("9")) {
					this.selected = MovingAverages.getBoolean(fields[index + 1]);
				} else if(fields[index].equals("10")) {
					this.pointSize = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("11")) {
					this.setColor(2, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("12")) {
					this.setColor(3, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("13")) {
					this.locked = MovingAverages.getBoolean(fields[index + 1]);
				} else if(fields[index].equals("30")) {
					this.group = MovingAverages.getInteger(fields[index + 1]);
				}
				index += 2;
			}
		}
	}

	/**
	 * Applies the defaults every constructor starts from: 21 bars, factor 27, and four color
	 * slots. Slot 0 is the line, slot 1 the danger color, and slots 2 and 3 the histogram colors
	 * for values at or above zero and below zero.
	 */
	private void init(int defaultPeriod) {
		this.count = 21;
		this.color = ThemePalette.noticeColor;
		this.factor = 27;
		this.allocateColors(4);
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// source is only set by load, so serialising before load uses a default ThemeColors for
		// the default colors of slots 1 to 3.
		if(this.source == null) {
			this.source = new ThemeColors();
		}
		// Each field is written with the code the String constructor matches plus that field's
		// default, so codes and defaults here must stay in step with the parser and with init.
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buffer, 1, this.count, 21);
		MovingAverages.appendColorField(buffer, 2, this.getColor(0), null);
		MovingAverages.appendIntField(buffer, 3, this.lineStyle, 0);
		MovingAverages.appendIntField(buffer, 4, this.lineWidth, 0);
		MovingAverages.appendIntField(buffer, 5, this.variant, 0);
		MovingAverages.appendIntField(buffer, 6, this.secondPeriod, 10);
		MovingAverages.appendIntField(buffer, 7, MovingAverages.fromMovingAverageType(this.smoothing), 1);
		MovingAverages.appendColorField(buffer, 8, this.getColor(1), this.source.dangerColor);
		MovingAverages.appendBooleanField(buffer, 9, this.selected, false);
		MovingAverages.appendIntField(buffer, 10, this.pointSize, 0);
		MovingAverages.appendColorField(buffer, 11, this.getColor(2), this.source.greenBright);
		MovingAverages.appendColorField(buffer, 12, this.getColor(3), this.source.redBright);
		MovingAverages.appendBooleanField(buffer, 13, this.locked, false);
		MovingAverages.appendIntField(buffer, 30, this.group, 0);
		return buffer.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean applyColors) {
		this.source = colors;
		if(applyColors) {
			// With applyColors the line color follows the variant, so a changed variant picks up
			// its own palette color; otherwise the current color is passed on unchanged.
			if(this.variant == 0) {
				this.color = this.source.noticeColor;
			} else if(this.variant == 1) {
				this.color = this.source.orangeThree;
			} else if(this.variant == 2) {
				this.color = this.source.infoColor;
			} else if(this.variant == 3) {
				this.color = this.source.orangeAccent;
			}
		}
		// Slots 1 to 3 always take palette colors here, with applyColors passed along to putColor.
		this.putColor(0, this.color, applyColors);
		this.putColor(1, this.source.dangerColor, applyColors);
		this.putColor(2, this.source.greenBright, applyColors);
		this.putColor(3, this.source.redBright, applyColors);
	}

	@Override
	public final int getValue() {
		return this.variant;
	}

	@Override
	public final ChartSeries newInstance() {
		ChaikinIndicator copy;
		(copy = new ChaikinIndicator()).variant = this.variant;
		copy.count = this.count;
		copy.secondPeriod = this.secondPeriod;
		copy.smoothing = this.smoothing;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.pointSize = this.pointSize;
		copy.selected = this.selected;
		copy.locked = this.locked;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		return copy;
	}

	@Override
	final String buildTitle() {
		// The " Histograma" suffix appears when selected is set, matching computeValues, which
		// then colors bars by sign. Variant 1 shows neither suffix nor periods. Variant 2 reads
		// "Oscilador" and any other value "Volatilidade", so the variant 3 defaults give "Chaikin
		// Volatilidade (14,2)".
		String suffix = "";
		if(this.selected) {
			suffix = " Histograma";
		}
		if(this.variant == 0) {
			return String.format("Chaikin Money Flow%s (%d)", new Object[]{suffix, Integer.valueOf(this.count)});
		} else if(this.variant == 1) {
			return "Chaikin A/D";
		} else {
			return this.variant == 2?String.format("Chaikin Oscilador%s (%d,%d)", new Object[]{suffix, Integer.valueOf(this.count), Integer.valueOf(this.secondPeriod)}):String.format("Chaikin Volatilidade%s (%d,%d)", new Object[]{suffix, Integer.valueOf(this.count), Integer.valueOf(this.secondPeriod)});
		}
	}

	@Override
	final String getLabelAt(int decimals) {
		String title = this.buildTitle();
		float lastValue;
		// The last value is appended only when the series extends past offset and that value is
		// not the Float.MIN_VALUE marker.
		if(this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset && (lastValue = this.floatData[0][this.floatData[0].length - 1]) != Float.MIN_VALUE) {
			// The * is replaced by the decimals count before formatting, so decimals 2 turns the
			// pattern into "%s - [%,.2f]" and 0.1234 prints as "Chaikin Money Flow (21) - [0.12]".
			String pattern = "%s - [%,.*f]";
			String digits = String.format("%d", new Object[]{Integer.valueOf(decimals)});
			title = String.format(pattern = pattern.replace("*", digits), new Object[]{title, Float.valueOf(lastValue)});
		}
		return title;
	}

	@Override
	final boolean isNumeric() {
		return this.variant == 1;
	}

	@Override
	final boolean isWeighted() {
		return this.variant == 0 || this.variant >= 2;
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
		// Default warm-up for variant 0; the other branches overwrite it. Data is cleared first,
		// so a null or empty list leaves floatData null and computeValues returns nothing.
		this.offset = this.count + 1;
		if(list != null && list.size() != 0) {
			int size = list.size();
			this.floatData = new float[1][size];
			if(this.variant == 0) {
				int period = this.count;
				float[] output = this.floatData[0];
				int last = size - 1;
				if(list != null && last < list.size()) {
					float[] multipliers = new float[last + 1];
					float[] flowVolumes = new float[last + 1];

					// money flow multiplier of each bar, weighted by its volume
					for(int i = 0; i <= last; ++i) {
						TradeRecord record = (TradeRecord)list.get(i);
						// With open 12, close 8 and finalCapital 11, closeAboveLow is 3, spread is
						// 3 - 1 = 2 and the multiplier is 2 / 4 = 0.5; equal open and close give 0
						// instead of dividing by zero.
						if(record.open != record.close) {
							float closeAboveLow = record.finalCapital - record.close;
							float spread = closeAboveLow - (record.open - record.finalCapital);
							multipliers[i] = spread / (record.open - record.close);
						} else {
							multipliers[i] = 0.0F;
						}

						// extra is the weight here, and the same field is summed as the
						// denominator below.
						flowVolumes[i] = multipliers[i] * record.extra;
					}

					// Each output is the sum of the last period flow volumes divided by the sum of
					// their extra values; indices below period stay 0.
					for(int i = period; i <= last; ++i) {
						float flowSum = 0.0F;
						float volumeSum = 0.0F;

						for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
							flowSum += flowVolumes[j];
							volumeSum += ((TradeRecord)list.get(j)).extra;
						}

						output[i] = flowSum / volumeSum;
					}
					return;
				}
			} else if(this.variant == 1) {
				// offset 0 makes every index plottable for the volume flow.
				this.offset = 0;
				MovingAverages.computeVolumeFlow(list, size - 1, this.floatData[0]);
			} else if(this.variant != 2) {
				// The warm-up doubles the longer window: count 14 and lag 2 give an offset of 29,
				// and the loop below also starts at 29.
				this.offset = (Math.max(this.count, this.secondPeriod) << 1) + 1;
				int period = this.count;
				int lag = this.secondPeriod;
				MovingAverageType averageType = this.smoothing;
				float[] output = this.floatData[0];
				int last = size - 1;
				if(list != null && last < list.size()) {
					float[] ranges = new float[last + 1];
					float[] smoothed = new float[last + 1];

					for(int i = 0; i <= last; ++i) {
						TradeRecord record = (TradeRecord)list.get(i);
						// The range of each bar is open minus close; this series is smoothed over
						// count bars before the lag comparison.
						ranges[i] = record.open - record.close;
					}

					if(averageType != MovingAverageType.VolumeAdjusted) {
						MovingAverages.smoothSeries(ranges, last, period, averageType, smoothed);
					} else {
						float[] volumes = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
						MovingAverages.volumeWeightedAverage(ranges, volumes, last, period, smoothed);
					}

					int start = (Math.max(period, lag) << 1) + 1;

					// percent change of the smoothed high-low range over the lag
					for(int i = start; i <= last; ++i) {
						// For example, a smoothed value of 5 two bars back and 6 now gives (6 - 5)
						// / 5 * 100 = 20 percent.
						output[i] = (smoothed[i] - smoothed[i - lag]) / smoothed[i - lag] * 100.0F;
					}
				}
			} else {
				// With count 3 and secondPeriod 10, offset is 11 while output is filled from index
				// 10.
				this.offset = Math.max(this.count, this.secondPeriod) + 1;
				int fastPeriod = this.count;
				int slowPeriod = this.secondPeriod;
				MovingAverageType averageType = this.smoothing;
				float[] output = this.floatData[0];
				int last = size - 1;
				if(list != null && last < list.size()) {
					float[] flow = new float[last + 1];
					float[] fast = new float[last + 1];
					float[] slow = new float[last + 1];
					// Both averages are taken of the same volume flow, and the oscillator below is
					// their difference.
					MovingAverages.computeVolumeFlow(list, last, flow);
					if(averageType != MovingAverageType.VolumeAdjusted) {
						MovingAverages.smoothSeries(flow, last, fastPeriod, averageType, fast);
						MovingAverages.smoothSeries(flow, last, slowPeriod, averageType, slow);
					} else {
						float[] volumes = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
						MovingAverages.volumeWeightedAverage(flow, volumes, last, fastPeriod, fast);
						MovingAverages.volumeWeightedAverage(flow, volumes, last, slowPeriod, slow);
					}

					int start = Math.max(fastPeriod, slowPeriod);

					for(int i = start; i <= last; ++i) {
						output[i] = fast[i] - slow[i];
					}
				}
			}
		}

	}

	@Override
	final ArrayList computeValues(int index, int slot) {
		ArrayList values = new ArrayList();
		// The index must lie in [offset, length) and a chart and data must exist; otherwise an
		// empty list is returned, so warm-up bars yield no point.
		if(this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = 0.0D;
			if(this.chart != null) {
				Chart chart;
				maxValue = (chart = this.chart).maxValue;
			}
			Color barColor;
			// In histogram mode a value of zero or above uses slot 2 and a negative one uses slot
			// 3; otherwise slot 0 is used.
			if(this.selected) {
				if(this.floatData[0][index] >= 0.0F) {
					barColor = this.getColor(2);
				} else {
					barColor = this.getColor(3);
				}
				values.add(new PlotPoint(this.floatData[0][index], maxValue, barColor, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, slot));
			} else {
				values.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, slot));
			}
		}

		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean embedded) {
		return new MovingAveragePanel5(this, embedded);
	}
}
