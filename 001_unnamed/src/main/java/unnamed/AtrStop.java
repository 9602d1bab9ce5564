/*
 * Computes and plots an ATR trailing stop. setValueList averages each bar's true range over count
 * bars and places an upper and a lower band multiplier × that average away from the previous bar's
 * finalCapital. It then walks the bars to decide which band is active (flags), moving the active
 * band only toward price. The string constructor and toString exchange the settings as numbered
 * key/value fields, and load sets the theme colors read by toString and computeValues.
 * computeValues, getLabelAt and valueAt read the floatData and flags that setValueList fills, so
 * it must run first.
 */
package unnamed;

import java.util.ArrayList;

final class AtrStop extends ChartSeries {
	MovingAverageType maType = MovingAverageType.Aritmetica;
	float multiplier = 2;
	/**
	 * Returned by getLabels; the order matches sourceIndex 0–2 as used by getDisplayName.
	 */
	private String[] modeNames = { "High", "Low", "Trend" };
	
	AtrStop() {
		this.configure(20, 2);
	}
	
	private AtrStop(int barCount, float multp) {
		this.configure(barCount, multp);
	}
	
	AtrStop(String args) {
		this.configure(20, 2);
		
		String[] indicatorOptions = null;
		if (((indicatorOptions = MovingAverages.splitFields(args)) != null) && (indicatorOptions.length > 0)) {
			// Pairs are read from index 2; keys 1–9 and 30 are recognized and the rest are
			// ignored.
			for (int i = 2; i < indicatorOptions.length - 1; i += 2) {
				if (indicatorOptions[i].equals("1")) {
					this.count = MovingAverages.getInteger(indicatorOptions[i + 1]);
				} else if (indicatorOptions[i].equals("2")) {
					this.multiplier = MovingAverages.getFloat(indicatorOptions[i + 1]);
				} else if (indicatorOptions[i].equals("3")) {
					this.maType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(indicatorOptions[i + 1]));
				} else if (indicatorOptions[i].equals("4")) {
					this.setColor(0, MovingAverages.getColor(indicatorOptions[i + 1]));
				} else if (indicatorOptions[i].equals("5")) {
					this.setColor(1, MovingAverages.getColor(indicatorOptions[i + 1]));
				} else if (indicatorOptions[i].equals("6")) {
					this.lineStyle = MovingAverages.getInteger(indicatorOptions[i + 1]);
				} else if (indicatorOptions[i].equals("7")) {
					this.lineWidth = MovingAverages.getInteger(indicatorOptions[i + 1]);
				} else if (indicatorOptions[i].equals("8")) {
					this.sourceIndex = MovingAverages.getInteger(indicatorOptions[i + 1]);
				} else if (indicatorOptions[i].equals("9")) {
					this.locked = MovingAverages.getBoolean(indicatorOptions[i + 1]);
				} else if (indicatorOptions[i].equals("30")) {
					this.group = MovingAverages.getInteger(indicatorOptions[i + 1]);
				}
			}
		}
	}
	
	/**
	 * Color 0 is used when the lower band is active and color 1 when the upper band is active (see
	 * computeValues); factor is written as field 0 through codeToIndex.
	 */
	private void configure(int barCount, float multp) {
		this.count = barCount;
		this.multiplier = multp;
		this.factor = 62;
		this.allocateColors(2);
	}
	
	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		
		if (this.source == null) {
			this.source = new ThemeColors();
		}
		
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buf, 1, this.count, 20);
		// The multiplier goes out through appendPercentField with default 2, matching configure's
		// default.
		MovingAverages.appendPercentField(buf, 2, this.multiplier, 2);
		MovingAverages.appendIntField(buf, 3, MovingAverages.fromMovingAverageType(this.maType), 0);
		MovingAverages.appendColorField(buf, 4, this.getColor(0), source.progressColor);
		MovingAverages.appendColorField(buf, 5, this.getColor(1), source.orangeThree);
		MovingAverages.appendIntField(buf, 6, this.lineStyle, 0);
		MovingAverages.appendIntField(buf, 7, this.lineWidth, 0);
		MovingAverages.appendIntField(buf, 8, this.sourceIndex, -1);
		MovingAverages.appendBooleanField(buf, 9, this.locked, false);
		MovingAverages.appendIntField(buf, 30, this.group, 0);
		
		return buf.toString();
	}
	
	@Override
	final void load(ThemeColors colors, boolean sync) {
		this.source = colors;
		this.putColor(0, this.source.progressColor, sync);
		this.putColor(1, this.source.orangeThree, sync);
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
		// The constructor sets count and multiplier, and the remaining settings are copied;
		// floatData and flags are not copied.
		AtrStop copy = new AtrStop(this.count, this.multiplier);
		copy.multiplier = this.multiplier;
		copy.count = this.count;
		copy.maType = this.maType;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.sourceIndex = this.sourceIndex;
		copy.locked = this.locked;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		
		return copy;
	}
	
	@Override
	final String[] getLabels() {
		return this.modeNames;
	}
	
	@Override
	final String getDisplayName() {
		String title = this.buildTitle();
		
		// Any other sourceIndex, including the -1 default written by toString, adds no suffix.
		if (this.sourceIndex == 0) {
			title += " [High]";
		} else if (this.sourceIndex == 1) {
			title += " [Low]";
		} else if (this.sourceIndex == 2) {
			title += " [Trend]";
		}
		
		return title;
	}
	
	@Override
	final String buildTitle() {
		String text = "Stop ATR (%d,%,.0f)";
		// A fractional multiplier switches to two decimals: count 20 and 2.5 give "Stop ATR (20
		// 2.50)", while 2 gives "Stop ATR (20,2)".
		if (this.multiplier != (int) this.multiplier) {
			text = text.replace(",%,.0f)", " %,.2f)");
		}
		return String.format(text, this.count, this.multiplier);
	}
	
	@Override
	final String getLabelAt(int decimals) {
		String title = "";
		int size;
		
		if ((this.flags != null) && (this.floatData != null) && (this.floatData.length >= 2)
				&& (this.floatData[0].length > 0) && ((size = this.floatData[0].length - 1) > this.offset)) {
			float number = 0;
			// A false flag on the last bar reads the upper row and a true flag the lower row; the
			// label stays empty when that value is not positive or the last index does not exceed
			// offset.
			if (this.flags[size] == false) {
				number = this.floatData[0][size];
			} else {
				number = this.floatData[1][size];
			}
			
			if (number > 0) {
				String text = "Stop ATR (%d,%,.0f) - [%,.*f]";
				if (this.multiplier != (int) this.multiplier) {
					text = text.replace(",%,.0f)", " %,.2f)");
				}
				String format = text.replace("*", String.format("%d", decimals));
				title = String.format(format, this.count, this.multiplier, number);
			}
		}
		
		return title;
	}
	
	@Override
	final double valueAt(int index, int candleIndex, int offset) {
		double value = Float.MIN_VALUE;
		
		// Indexes 0 and 1 come from the superclass; index 2 reports the trend flag as 1.0 or 0 at
		// candleIndex - offset (candleIndex 25 with offset 5 reads flags[20]); anything else
		// returns Float.MIN_VALUE.
		if ((index == 0) || (index == 1)) {
			value = super.valueAt(index, candleIndex, offset);
		} else if (index == 2) {
			if (this.flags != null) {
				int stripSize;
				int n = candleIndex - offset;
				if (((stripSize = this.flags.length) > 0) && (n >= 0) && (n < stripSize)) {
					value = this.flags[n] ? 1.0 : 0;
				}
			}
		}
		
		return value;
	}
	
	@Override
	final void setFloatValues(float[] floatValues) {
	}
	
	@Override
	final void setDoubleValues(double[] doubleValues) {
	}
	
	@Override
	final void setValueList(ArrayList stockPriceList) {
		this.floatData = null;
		this.doubleData = null;
		this.offset = this.count + 1;
		
		if ((stockPriceList == null) || (stockPriceList.size() == 0)) {
			return;
		}
		
		int size = stockPriceList.size();
		float[][] trData = new float[2][size];
		this.floatData = new float[2][size];
		
		for (int i = 0; i < size; i++) {
			TradeRecord pair1 = (TradeRecord) stockPriceList.get(i);
			// Row 0 holds each bar's true range and row 1 receives its moving average.
			trData[0][i] = MovingAverages.trueRange(pair1.open, pair1.close, pair1.previousFinal);
		}
		
		if (this.maType != MovingAverageType.VolumeAdjusted) {
			MovingAverages.smoothSeries(trData[0], size - 1, this.count, this.maType, trData[1]);
		} else {
			float[] volumeData = MovingAverages.extractVolumes(stockPriceList, ChartCategory.Financeiro);
			MovingAverages.volumeWeightedAverage(trData[0], volumeData, size - 1, this.count, trData[1]);
		}
		
		// Bands at bar i + 1 come from bar i: finalCapital 100, average 3 and multiplier 2 give
		// upper 106 and lower 94 on the next bar; the last bar's average is never used.
		for (int i = this.offset; i < size - 1; i++) {
			TradeRecord pair2 = (TradeRecord) stockPriceList.get(i);
			this.floatData[0][i + 1] = pair2.finalCapital + this.multiplier * trData[1][i];
			this.floatData[1][i + 1] = pair2.finalCapital - this.multiplier * trData[1][i];
		}
		
		boolean isTrending = false;
		boolean high, low, skipped;
		TradeRecord pair;
		int d;
		
		this.flags = new boolean[size];
		skipped = false;
		
		// compute the trend flags and ratchet the upper and lower bands
		for (d = 0; d < size; d++) {
			// Bars up to offset get Float.MIN_VALUE; d > offset keeps d - 1 valid and means bands
			// for d and d + 1 were already written.
			if (d > this.offset) {
				pair = (TradeRecord) stockPriceList.get(d);
				
				high = (this.floatData[0][d] < pair.finalCapital);
				low = (this.floatData[1][d] < pair.finalCapital);
				
				// The lower band becomes active (flag true) when the close is above the upper
				// band, or above the lower band while not trending; otherwise the upper band is
				// active and isTrending carries that state to the next bar.
				if ((high && low) || (low && !isTrending)) {
					isTrending = false;
					this.flags[d] = true;
				} else {
					isTrending = true;
					this.flags[d] = false;
				}
				
				// The active band may only move toward price: with lower 94 today and 92 computed
				// for tomorrow, tomorrow keeps 94; the upper band likewise never rises.
				if ((d + 1) < size) {
					if (this.flags[d]) {
						if (this.floatData[1][d + 1] < this.floatData[1][d]) {
							this.floatData[1][d + 1] = this.floatData[1][d];
						}
					} else {
						if (this.floatData[0][d + 1] > this.floatData[0][d]) {
							this.floatData[0][d + 1] = this.floatData[0][d];
						}
					}
				}
				
				// When a flag differs from the previous bar's, the next iteration inverts that
				// earlier flag, so the switch shows one bar later and that next bar skips its own
				// comparison; a switch on the last bar is not inverted, and the ratchet and
				// isTrending already used the value before it was inverted.
				if (skipped == false) {
					if (this.flags[d] != this.flags[d - 1]) {
						skipped = true;
					}
				} else {
					this.flags[d - 1] = !this.flags[d - 1];
					skipped = false;
				}
			} else {
				this.floatData[0][d] = Float.MIN_VALUE;
				this.floatData[1][d] = Float.MIN_VALUE;
			}
		}
		
		// copy the active band into both rows
		for (d = 0; d < size; d++) {
			if (d > this.offset) {
				// Afterwards both rows hold the active stop beyond offset, so either row gives the
				// same value.
				if (this.flags[d]) {
					this.floatData[0][d] = this.floatData[1][d];
				} else {
					this.floatData[1][d] = this.floatData[0][d];
				}
			}
		}
	}
	
	@Override
	final ArrayList computeValues(int chartIndex, int productPosition) {
		ArrayList values = new ArrayList();
		
		// The Float.MIN_VALUE test excludes bars up to offset, which hold no band.
		if ((this.chart != null) && (this.floatData != null) && (this.floatData.length >= 2)
				&& (chartIndex >= this.offset) && (chartIndex < this.floatData[0].length)
				&& (this.floatData[0][chartIndex] != Float.MIN_VALUE)) {
			double maximum = 0;
			
			if (this.chart != null) {
				maximum = this.chart.maxValue;
			}
			
			// A false flag draws the upper band in color 1, and a true flag draws the lower band
			// in color 0.
			if (this.flags[chartIndex] == false) {
				PlotPoint product = new PlotPoint((double) this.floatData[0][chartIndex], maximum, this.getColor(1),
						this.chart.valueToCoord((double) this.floatData[0][chartIndex]), this.source.labelColor,
						productPosition);
				values.add(product);
			} else {
				PlotPoint product = new PlotPoint((double) this.floatData[1][chartIndex], maximum, this.getColor(0),
						this.chart.valueToCoord((double) this.floatData[1][chartIndex]), this.source.labelColor,
						productPosition);
				values.add(product);
			}
		}
		
		return values;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean numbers) {
		return new ChannelPanel2(this, numbers);
	}
}
