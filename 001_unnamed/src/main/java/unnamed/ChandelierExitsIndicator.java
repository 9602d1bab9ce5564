/*
 * Computes a Chandelier exit line from TradeRecord bars. True ranges are averaged first. Then, for
 * each bar, the line is the highest open field over count bars minus multiplier times that average
 * when direction is 0, or the lowest close field plus it for any other direction. setValueList
 * fills floatData[0] and offset, which computeValues and getLabelAt read. Settings round-trip
 * through toString and the String constructor as numbered code/value pairs, and load binds the two
 * line colors.
 */
package unnamed;

import java.util.ArrayList;

final class ChandelierExitsIndicator extends ChartSeries {
	/**
	 * Average used for the true ranges; VolumeAdjusted switches it to a volume-weighted average.
	 */
	MovingAverageType smoothing = MovingAverageType.Wilder;
	/**
	 * 0 selects the long line and anything else the short one; computeValues also uses it as the
	 * color slot index, and only two slots are allocated.
	 */
	int direction = 0;
	/**
	 * Number of average ranges subtracted from the highest value or added to the lowest.
	 */
	float multiplier = 3.0F;

	ChandelierExitsIndicator() {
		this.init();
	}

	/**
	 * Parsing starts at index 2, skipping the first pair, then reads code/value pairs; unknown
	 * codes are ignored and an unpaired trailing entry is never read.
	 */
	ChandelierExitsIndicator(String s) {
		this.init();
		String[] fields;
		fields = MovingAverages.splitFields(s);
		if(fields != null && fields.length > 0) {
			int index = 2;
			while(index < fields.length - 1) {
				if(fields[index].equals("1")) {
					this.count = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("2")) {
					this.direction = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("3")) {
					this.multiplier = MovingAverages.getFloat(fields[index + 1]);
				} else if(fields[index].equals("4")) {
					this.smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[index + 1]));
				} else if(fields[index].equals("5")) {
					this.setColor(0, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("6")) {
					this.setColor(1, MovingAverages.getColor(fields[index + 1]));
				} else if(fields[index].equals("7")) {
					this.lineStyle = MovingAverages.getInteger(fields[index + 1]);
				} else if(fields[index].equals("8")) {
					this.lineWidth = MovingAverages.getInteger(fields[index + 1]);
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
	 * Defaults are 22 bars and factor 81, with color slot 0 for the long line and slot 1 for the
	 * short one.
	 */
	private void init() {
		this.factor = 81;
		this.count = 22;
		this.allocateColors(2);
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// Before load has run, a default ThemeColors supplies the default colors compared against
		// below.
		if(this.source == null) {
			this.source = new ThemeColors();
		}
		// Codes and defaults must match the String constructor and init; the multiplier is written
		// through appendPercentField with a default of 3.
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buffer, 1, this.count, 22);
		MovingAverages.appendIntField(buffer, 2, this.direction, 0);
		MovingAverages.appendPercentField(buffer, 3, this.multiplier, 3.0F);
		MovingAverages.appendIntField(buffer, 4, MovingAverages.fromMovingAverageType(this.smoothing), 4);
		MovingAverages.appendColorField(buffer, 5, this.getColor(0), this.source.noticeColor);
		MovingAverages.appendColorField(buffer, 6, this.getColor(1), this.source.orangeThree);
		MovingAverages.appendIntField(buffer, 7, this.lineStyle, 0);
		MovingAverages.appendIntField(buffer, 8, this.lineWidth, 0);
		MovingAverages.appendBooleanField(buffer, 9, this.locked, false);
		MovingAverages.appendIntField(buffer, 30, this.group, 0);
		return buffer.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean applyColors) {
		this.source = colors;
		this.putColor(0, this.source.noticeColor, applyColors);
		this.putColor(1, this.source.orangeThree, applyColors);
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
		ChandelierExitsIndicator copy;
		(copy = new ChandelierExitsIndicator()).multiplier = this.multiplier;
		copy.count = this.count;
		copy.direction = this.direction;
		copy.smoothing = this.smoothing;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.locked = this.locked;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		return copy;
	}

	@Override
	final String buildTitle() {
		String side;
		if(this.direction == 0) {
			side = "Long";
		} else {
			side = "Short";
		}

		String multiplierText;
		// A whole multiplier is joined with a comma and no decimals, and a fractional one with a
		// space and two decimals: 3 gives "Chandelier Exits (22,3,Long)" and 2.5 gives "Chandelier
		// Exits (22 2.50,Long)".
		if(this.multiplier != (float)((int)this.multiplier)) {
			multiplierText = String.format(" %,.2f", new Object[]{Float.valueOf(this.multiplier)});
		} else {
			multiplierText = String.format(",%,.0f", new Object[]{Float.valueOf(this.multiplier)});
		}

		return String.format("Chandelier Exits (%d%s,%s)", new Object[]{Integer.valueOf(this.count), multiplierText, side});
	}

	@Override
	final String getLabelAt(int decimals) {
		String title = this.buildTitle();
		// The last element is appended whenever the series is longer than offset.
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
		// offset is count + 1, so with count 22 the first plotted bar is index 23; earlier entries
		// stay 0.
		this.offset = this.count + 1;
		if(list != null && list.size() != 0) {
			int size = list.size();
			float[] trueRanges = new float[size];
			float[] averageRanges = new float[size];
			this.floatData = new float[1][size];

			for(int i = 0; i < size; ++i) {
				TradeRecord record = (TradeRecord)list.get(i);
				// The true range uses the open, close and previousFinal fields of the same record.
				trueRanges[i] = MovingAverages.trueRange(record.open, record.close, record.previousFinal);
			}

			if(this.smoothing != MovingAverageType.VolumeAdjusted) {
				MovingAverages.smoothSeries(trueRanges, size - 1, this.count, this.smoothing, averageRanges);
			} else {
				float[] volumes = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
				MovingAverages.volumeWeightedAverage(trueRanges, volumes, size - 1, this.count, averageRanges);
			}

			// Each bar scans the last count records, and j >= 0 keeps the window inside the list.
			for(int i = this.offset; i < size; ++i) {
				float lowest = Float.MAX_VALUE;
				float highest = -Float.MAX_VALUE;

				// highest high (long) or lowest low (short) over the period
				for(int j = i - this.count + 1; j >= 0 && j <= i; ++j) {
					TradeRecord record = (TradeRecord)list.get(j);
					if(this.direction == 0) {
						if(record.open > highest) {
							highest = record.open;
						}
					} else {
						if(record.close < lowest) {
							lowest = record.close;
						}
					}
				}

				if(this.direction == 0) {
					// For example, a highest value of 50, an average range of 2 and a multiplier
					// of 3 give 50 - 6 = 44; on the short side, a lowest value of 40 gives 46.
					this.floatData[0][i] = highest - this.multiplier * averageRanges[i];
				} else {
					this.floatData[0][i] = lowest + this.multiplier * averageRanges[i];
				}
			}

		}
	}

	@Override
	final ArrayList computeValues(int index, int slot) {
		ArrayList values = new ArrayList();
		// Returns an empty list outside [offset, length), or when no chart or data exist yet.
		if(this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = 0.0D;
			if(this.chart != null) {
				Chart chart;
				maxValue = (chart = this.chart).maxValue;
			}
			values.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(this.direction), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, slot));
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean embedded) {
		return new AtrStopPanel(this, embedded);
	}
}
