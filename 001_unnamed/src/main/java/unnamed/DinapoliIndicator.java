/*
 * Marks setup, entry and exit bars, using a shifted 3-bar exponential average of the closes as a
 * trend filter. setValueList walks the bars once with a small state machine and writes marker
 * values into floatData[0]; every other bar stays 0. computeValues turns each marker into a plot
 * point coloured by its sign. The remaining methods parse, serialize, theme and clone the four
 * colours and display settings under the same numeric keys.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class DinapoliIndicator
	extends ChartSeries
{
	/**
	 * Keys 1 to 4 fill colour slots 0 to 3, in the order toString writes them.
	 */
	DinapoliIndicator(final String data) {
		this.init();
		final String[] fields;
		if ((fields = MovingAverages.splitFields(data)) != null && fields.length > 0) {
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("2")) {
					this.setColor(1, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("3")) {
					this.setColor(2, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("4")) {
					this.setColor(3, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("5")) {
					selected = MovingAverages.getBoolean(fields[i + 1]);
				}
				else if (fields[i].equals("6")) {
					this.pointSize = MovingAverages.getInteger(fields[i + 1]);
				}
				else if (fields[i].equals("7")) {
					this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
				}
				else if (fields[i].equals("8")) {
					this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
				}
				else if (fields[i].equals("30")) {
					group = MovingAverages.getInteger(fields[i + 1]);
				}			
			}
		}
	}

	DinapoliIndicator() {
		this.init();
	}

	private void init() {
		// These defaults, selected true and point size 2, are the same ones toString passes.
		selected = true;
		this.pointSize = 2;
		this.factor = 109;
		this.allocateColors(4);
	}

	@Override
	public final String toString() {
		final StringBuffer s = new StringBuffer();
		if (source == null) {
			source = new ThemeColors();
		}
		MovingAverages.appendIntField(s, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendColorField(s, 1, this.getColor(0), source.noticeColor);
		MovingAverages.appendColorField(s, 2, this.getColor(1), source.tealTwo);
		MovingAverages.appendColorField(s, 3, this.getColor(2), source.redFour);
		MovingAverages.appendColorField(s, 4, this.getColor(3), source.greenThree);
		MovingAverages.appendBooleanField(s, 5, selected, true);
		MovingAverages.appendIntField(s, 6, this.pointSize, 2);
		MovingAverages.appendIntField(s, 7, this.lineStyle, 0);
		MovingAverages.appendIntField(s, 8, this.lineWidth, 0);
		MovingAverages.appendIntField(s, 30, group, 0);
		return s.toString();
	}

	@Override
	final void load(final ThemeColors source, final boolean apply) {
		this.source = source;
		this.putColor(0, this.source.noticeColor, apply);
		this.putColor(1, this.source.tealTwo, apply);
		this.putColor(2, this.source.redFour, apply);
		this.putColor(3, this.source.greenThree, apply);
	}

	@Override
	public final ChartSeries newInstance() {
		final DinapoliIndicator clone = new DinapoliIndicator();
		clone.selected = selected;
		clone.lineStyle = this.lineStyle;
		clone.lineWidth = this.lineWidth;
		clone.pointSize = this.pointSize;
		// currentIndex is carried over as well, besides the parsed settings.
		clone.currentIndex = this.currentIndex;
		clone.group = group;
		this.copyColorsTo(clone);
		return clone;
	}

	@Override
	final String buildTitle() {
		return "Joe Dinapoli";
	}

	@Override
	final String getLabelAt(final int index) {
		String s = "Joe Dinapoli";
		// The index argument sets the decimal count of the label, and the value shown is the last
		// bar's marker.
		if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
			final float value = this.floatData[0][this.floatData[0].length - 1];
			s = String.format("%s - [%,.*f]".replace("*", String.format("%d", index)), new Object[] { s, value });
		}
		return s;
	}

	@Override
	final boolean isWeighted() {
		return true;
	}

	/**
	 * Both value setters do nothing; this series computes only from a bar list via setValueList.
	 */
	@Override
	final void setFloatValues(final float[] values) {
	}

	@Override
	final void setDoubleValues(final double[] values) {
	}

	@Override
	final void setValueList(final ArrayList source) {
		this.floatData = null;
		this.doubleData = null;
		this.offset = 0;
		if (source == null || source.size() == 0) {
			return;
		}
		final int count = source.size();
		// Bars before index 3 are never visited and keep 0.
		this.floatData = new float[1][count];
		final float[] p = this.floatData[0];
		if (source != null && count - 1 < source.size()) {
			// down holds the close of the last recorded low setup bar, and preExit the close of
			// the confirming higher low. preEntry and exitSetup hold the open and close of the
			// first bar opening above the average. position is 1 while a signal is open.
			float down = 0.0f;
			int position = 0;
			int upCounter = 0;
			int downCounter = 0;
			float preEntry = 0.0f;
			float preExit = 0.0f;
			float exitSetup = 0.0f;
			final float[] ma10points = new float[count - 1 + 1];
			final float[] closes = MovingAverages.extractPrices(source, PriceSource.Fechamento);
			// 3-bar exponential average of the closes, shifted forward by 3 bars
			MovingAverages.smoothSeries(closes, count - 1, 3, MovingAverageType.Exponencial, ma10points);
			MovingAverages.shiftArray(3, ma10points);
			// markers: 0.2 / 0.4 = setup bars, 1 = entry, -1 = exit
			for (int i = 3; i <= count - 1; ++i) {
				final TradeRecord record = (TradeRecord)source.get(i);
				p[i] = 0.0f;
				if (position == 0) {
					final TradeRecord prev = (TradeRecord)source.get(i - 2);
					final TradeRecord setupBar = (TradeRecord)source.get(i - 1);
					// While flat, downCounter counts bars opening below the average and upCounter
					// counts bars whose finalCapital is above it. upCounter is reset whenever a
					// new low is recorded.
					if ((double)record.open < (double)ma10points[i]) {
						++downCounter;
					}
					if ((double)record.finalCapital > (double)ma10points[i]) {
						++upCounter;
					}
					// A setup bar opens below the average and closes lower than both neighbouring
					// bars, forming a local low in the closes.
					if (setupBar.open < ma10points[i] && setupBar.close < prev.close && setupBar.close < record.close) {
						boolean isTrend = false;
						// A second low counts as a trend only if it closes more than 0.05% above
						// the stored low: with down = 100, the setup close must exceed 100.05.
						if (preExit == 0.0f && down != 0.0f && upCounter > 0 && setupBar.close > down * 1.0005f) {
							preExit = setupBar.close;
							isTrend = true;
							preEntry = (exitSetup = 0.0f);
							p[i - 1] = 0.4f;
						}
						// Otherwise, after more than three bars opening below the average, this
						// low replaces the stored one and the confirmation state restarts.
						if ((down == 0.0f || !isTrend) && downCounter > 3) {
							down = setupBar.close;
							preExit = 0.0f;
							upCounter = 0;
							preEntry = (exitSetup = 0.0f);
							p[i - 1] = 0.2f;
						}
					}
					if (down != 0.0f && preExit != 0.0f) {
						// With both lows known, the first bar opening above the average fixes
						// preEntry and exitSetup. A later bar whose finalCapital beats preEntry by
						// 0.05% marks the entry; for example, preEntry 50 needs more than 50.025.
						if (preEntry == 0.0f && exitSetup == 0.0f) {
							if (record.open > ma10points[i]) {
								exitSetup = record.close;
								preEntry = record.open;
							}
						}
						else if (record.finalCapital > preEntry * 1.0005f) {
							p[i] = 1.0f;
							position = 1;
						}
					}
				}
				else if ((double)record.finalCapital < (double)exitSetup || (double)record.finalCapital < (double)ma10points[i]) {
					p[i] = -1.0f;
					position = 0;
					down = 0.0f;
					preExit = 0.0f;
					upCounter = 0;
					downCounter = 0;
				}
			}
		}
	}

	@Override
	final ArrayList computeValues(final int index, final int xPos) {
		final ArrayList<PlotPoint> values = new ArrayList<PlotPoint>();
		if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
			double maxValue = 0.0;
			if (this.chart != null) {
				maxValue = this.chart.maxValue;
			}
			// In selected mode, markers of 0 and above use colour slot 1 and exits use slot 2;
			// otherwise every point uses slot 0.
			if (selected) {
				Color color;
				if (this.floatData[0][index] >= 0.0) {
					color = this.getColor(1);
				}
				else {
					color = this.getColor(2);
				}
				values.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, xPos));
			}
			else {
				values.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, xPos));
			}
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(final boolean dialog) {
		return new HistogramColorPanel(this, dialog);
	}
}
