package unnamed;

import java.util.ArrayList;

/**
 * Candlestick code indicator.
 *
 */
final class CandleCodeIndicator extends ChartSeries
	{
	/** Factor passed to the band computation of the candle dimensions. */
	float smoothing = 0.5f;
	/** Number of periods to average the candle dimensions. */
	int period = 55;
	/** The type of moving average to apply to raw values. */
	MovingAverageType method = MovingAverageType.Aritmetica;
	/** Code for a long bullish body. */
	int largeBodyCode = 48;
	/** Code for a medium bullish body or a short bearish body. */
	int mediumBodyCode = 32;
	/** Code for a short bullish body or a medium bearish body. */
	int smallBodyCode = 16;
	/** Code for a doji or a long bearish body. */
	int noBodyCode = 0;
	/** Code added for a bullish candle. */
	int bullishCode = 64;
	/** Code added for a bearish candle. */
	int bearishCode = 0;
	/** Code for a long upper shadow. */
	int largeUpperShadowCode = 12;
	/** Code for a medium upper shadow. */
	int mediumUpperShadowCode = 8;
	/** Code for a short upper shadow. */
	int smallUpperShadowCode = 4;
	/** Code for a missing upper shadow. */
	int noUpperShadowCode = 0;
	/** Code for a long lower shadow. */
	int largeLowerShadowCode = 0;
	/** Code for a medium lower shadow. */
	int mediumLowerShadowCode = 1;
	/** Code for a short lower shadow. */
	int smallLowerShadowCode = 2;
	/** Code for a missing lower shadow. */
	int noLowerShadowCode = 3;
	
	/** Creates a new instance. */
	CandleCodeIndicator()
		{
		init(9);
		}
	
	/** Creates an indicator with a given initial configuration. */
	CandleCodeIndicator(String encoded)
		{
		init(9);
		String[] fields;
		// Fields come as key/value pairs. Parsing starts at fields[2], so the first pair is never
		// read and factor keeps the value set by init. Unknown keys, and a trailing key with no
		// value, are ignored.
		if ((fields = MovingAverages.splitFields(encoded)) != null && fields.length > 0)
			{
			for (int idx = 2; idx < fields.length - 1; idx += 2)
				{
				if (fields[idx].equals("1")) count = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("2")) period = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("3")) smoothing = MovingAverages.getFloat(fields[idx + 1]);
				else if (fields[idx].equals("4")) method = MovingAverages.toMovingAverageType(
					MovingAverages.getInteger(fields[idx + 1]));
				else if (fields[idx].equals("5")) largeBodyCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("6")) mediumBodyCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("7")) smallBodyCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("8")) noBodyCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("9")) bullishCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("10")) bearishCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("11")) largeUpperShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("12")) mediumUpperShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("13")) smallUpperShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("14")) noUpperShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("15")) largeLowerShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("16")) mediumLowerShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("17")) smallLowerShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("18")) noLowerShadowCode = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("19")) setColor(0, MovingAverages.getColor(fields[idx + 1]));
				else if (fields[idx].equals("20")) lineStyle = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("21")) lineWidth = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("22")) locked = MovingAverages.getBoolean(fields[idx + 1]);
				else if (fields[idx].equals("30")) group = MovingAverages.getInteger(fields[idx + 1]);
				}
			}
		}
	
	/** Initializes local variables and set defaults. */
	private void init(int defaultCount)
		{
		count = defaultCount;
		factor = 75;
		allocateColors(1);
		}
	
	public final String toString()
		{
		StringBuffer sb = new StringBuffer();
		// A default theme supplies the reference color for field 19 when load has not been called.
		if (source == null)
			source = new ThemeColors();
		// Keys written here must stay in step with the keys read by the String constructor, and
		// each default must match its field initializer.
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, count, 9);
		MovingAverages.appendIntField(sb, 2, period, 55);
		MovingAverages.appendPercentField(sb, 3, smoothing, 0.5f);
		MovingAverages.appendIntField(sb, 4, MovingAverages.fromMovingAverageType(method), 0);
		MovingAverages.appendIntField(sb, 5, largeBodyCode, 48);
		MovingAverages.appendIntField(sb, 6, mediumBodyCode, 32);
		MovingAverages.appendIntField(sb, 7, smallBodyCode, 16);
		MovingAverages.appendIntField(sb, 8, noBodyCode, 0);
		MovingAverages.appendIntField(sb, 9, bullishCode, 64);
		MovingAverages.appendIntField(sb, 10, bearishCode, 0);
		MovingAverages.appendIntField(sb, 11, largeUpperShadowCode, 12);
		MovingAverages.appendIntField(sb, 12, mediumUpperShadowCode, 8);
		MovingAverages.appendIntField(sb, 13, smallUpperShadowCode, 4);
		MovingAverages.appendIntField(sb, 14, noUpperShadowCode, 0);
		MovingAverages.appendIntField(sb, 15, largeLowerShadowCode, 0);
		MovingAverages.appendIntField(sb, 16, mediumLowerShadowCode, 1);
		MovingAverages.appendIntField(sb, 17, smallLowerShadowCode, 2);
		MovingAverages.appendIntField(sb, 18, noLowerShadowCode, 3);
		MovingAverages.appendColorField(sb, 19, getColor(0), source.orangeAccent);
		MovingAverages.appendIntField(sb, 20, lineStyle, 0);
		MovingAverages.appendIntField(sb, 21, lineWidth, 0);
		MovingAverages.appendBooleanField(sb, 22, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
		}
	
	/** Copies the colors from the chart. */
	final void load(ThemeColors source, boolean force)
		{
		this.source = source;
		putColor(0, this.source.orangeAccent, force);
		}
	
	/** Returns a clone of the instance. */
	public final ChartSeries newInstance()
		{
		// The no-argument constructor resets factor and count through init, and every setting is
		// then copied over. Colors go through copyColorsTo.
		CandleCodeIndicator candles = new CandleCodeIndicator();
		candles.smoothing = smoothing;
		candles.count = count;
		candles.method = method;
		candles.period = period;
		candles.lineStyle = lineStyle;
		candles.lineWidth = lineWidth;
		candles.locked = locked;
		candles.currentIndex = currentIndex;
		candles.group = group;
		candles.largeBodyCode = largeBodyCode;
		candles.mediumBodyCode = mediumBodyCode;
		candles.smallBodyCode = smallBodyCode;
		candles.noBodyCode = noBodyCode;
		candles.bullishCode = bullishCode;
		candles.bearishCode = bearishCode;
		candles.largeUpperShadowCode = largeUpperShadowCode;
		candles.mediumUpperShadowCode = mediumUpperShadowCode;
		candles.smallUpperShadowCode = smallUpperShadowCode;
		candles.noUpperShadowCode = noUpperShadowCode;
		candles.largeLowerShadowCode = largeLowerShadowCode;
		candles.mediumLowerShadowCode = mediumLowerShadowCode;
		candles.smallLowerShadowCode = smallLowerShadowCode;
		candles.noLowerShadowCode = noLowerShadowCode;
		copyColorsTo(candles);
		return candles;
		}
	
	/** Returns a title for the indicator. */
	final String buildTitle()
		{
		return String.format("Candle Code (%d,%d)", count, period);
		}
		
	/** Returns a label to be displayed at the chart for the given cursor
	 * position. */
	final String getLabelAt(int cursor)
		{
		String result = buildTitle();
		// The "*" is replaced by the cursor value, which becomes the decimal precision: cursor 2
		// gives "%,.2f".
		if (floatData != null && floatData[0].length > offset)
			result = String.format("%s - [%,.*f]".replace("*", String.format("%d", cursor)), 
				result, floatData[0][floatData[0].length - 1]);
		return result;
		}
	
	/** Returns a value indicating if this instance is a numeric or nominal object. */
	final boolean isNumeric() { return true; }
	
	/** Ignored; the candle codes are computed from the rates. */
	final void setFloatValues(float[] newValues) { }
	
	/** Ignored; the candle codes are computed from the rates. */
	final void setDoubleValues(double[] newValues) { }
	
	/** Fills the indicator internal data with values. */
	final void setValueList(ArrayList rates)
		{
		floatData = null;
		doubleData = null;
		// Set before the empty check, so offset is valid even when no data is kept. With count 9
		// and period 55, the first coded bar is index 56.
		offset = Math.max(count, period) + 1;
		if (rates == null || rates.size() == 0)
			return;
		int last = rates.size(); 
		floatData = new float[1][last];
		// Compute the candle symbol codes.
		int lastIndex = last - 1;
		// Order matters because computeCandleCodes reads these by position: 0-3 body codes, 4-5
		// direction, 6-9 upper shadow, 10-13 lower shadow.
		int[] levels = {largeBodyCode, mediumBodyCode, smallBodyCode, noBodyCode,
			bullishCode, bearishCode, largeUpperShadowCode, mediumUpperShadowCode, smallUpperShadowCode, noUpperShadowCode,
			largeLowerShadowCode, mediumLowerShadowCode, smallLowerShadowCode, noLowerShadowCode};
		computeCandleCodes(levels, count, period, smoothing, method, floatData[0], lastIndex, rates);
		}
	
	/** Computes the candle codes from the body and shadow sizes of each bar and averages them into plots. */
	private static void computeCandleCodes(int[] levels, int count, int period, float smoothing,
		MovingAverageType method, float[] plots, int last, ArrayList<TradeRecord> rates)
		{
		if (rates != null && last < rates.size())
			{
			// Every array holds last + 1 entries, one per bar.
			float[] bodies = new float[last + 1];
			float[] upperShadows = new float[last + 1];
			float[] lowerShadows = new float[last + 1];
			float[][] bodyBands = new float[2][last + 1];
			float[][] upperBands = new float[2][last + 1];
			float[][] lowerBands = new float[2][last + 1];
			float[] codes = new float[last + 1];
			for (int idx = 0; idx <= last; idx++)
				{
				TradeRecord bar = rates.get(idx);
				bodies[idx] = Math.abs(bar.initialCapital - bar.finalCapital);
				upperShadows[idx] = bar.open - Math.max(bar.initialCapital, bar.finalCapital);
				lowerShadows[idx] = Math.min(bar.initialCapital, bar.finalCapital) - bar.close;
				}
			// Each band pair splits its series into three classes: below row 0, below row 1, and
			// the rest.
			MovingAverages.computeEnvelopeFromValues(bodies, rates, last, period, smoothing, method, bodyBands);
			MovingAverages.computeEnvelopeFromValues(upperShadows, rates, last, period, smoothing, method, upperBands);
			MovingAverages.computeEnvelopeFromValues(lowerShadows, rates, last, period, smoothing, method, lowerBands);
			// Bars before max(count, period) + 1 keep code 0, and those zeros still enter the
			// final average.
			for (int idx = Math.max(count, period) + 1; idx <= last; idx++)
				{
				TradeRecord bar = rates.get(idx);
				float direction;
				float body;
				// A bar whose finalCapital equals initialCapital counts as bullish and gets the doji
				// body code.
				if (bar.finalCapital >= bar.initialCapital)
					{
					direction = levels[4];
					if (bar.finalCapital != bar.initialCapital)
						{
						if (bodies[idx] < bodyBands[0][idx]) body = levels[2];
						else if (bodies[idx] < bodyBands[1][idx]) body = levels[1];
						else body = levels[0];
						}
					else body = levels[3];
					}
				else
					{
					direction = levels[5];
					// Bearish bodies take the body codes in reverse order, so with the defaults a
					// shorter body gets the higher code (32, 16, 0).
					if (bodies[idx] < bodyBands[0][idx]) body = levels[1];
					else if (bodies[idx] < bodyBands[1][idx]) body = levels[2];
					else body = levels[3];
					}
				float upper;
				// A zero shadow gets its own code before the band tests.
				if (upperShadows[idx] == 0) upper = levels[9];
				else if (upperShadows[idx] < upperBands[0][idx]) upper = levels[8];
				else if (upperShadows[idx] < upperBands[1][idx]) upper = levels[7];
				else upper = levels[6];
				float lower;
				if (lowerShadows[idx] == 0) lower = levels[13];
				else if (lowerShadows[idx] < lowerBands[0][idx]) lower = levels[12];
				else if (lowerShadows[idx] < lowerBands[1][idx]) lower = levels[11];
				else lower = levels[10];
				// With the defaults, a long bullish body with a short upper shadow and no lower
				// shadow gives 64 + 48 + 4 + 3 = 119. The default sums range from 0 to 127.
				codes[idx] = direction + body + upper + lower;
				}
			// The volume-adjusted type averages with Financeiro volumes. Every other type goes
			// through movingAverage.
			if (method != MovingAverageType.VolumeAdjusted)
				{
				MovingAverages.smoothSeries(codes, last, count, method, plots);
				return;
				}
			MovingAverages.volumeWeightedAverage(codes, MovingAverages.extractVolumes(rates, ChartCategory.Financeiro),
				last, count, plots);
			}
		}
	
	/** Returns the indicator bars values between the selected period and cursor positions. */
	final ArrayList<PlotPoint> computeValues(int startCursor, int endCursor)
		{
		ArrayList<PlotPoint> result = new ArrayList<PlotPoint>();
		// Only cursors from offset to the last stored bar produce a label.
		if (chart != null && floatData != null && startCursor >= offset && startCursor < floatData[0].length)
			{
			double maxValue = 0;
			if (chart != null)
				maxValue = chart.maxValue;
			result.add(new PlotPoint(floatData[0][startCursor], maxValue, 
				getColor(0), chart.valueToCoord(floatData[0][startCursor]), 
				source.labelColor, endCursor));
			}
		return result;
		}
	
	/** Returns a panel with controls to configure this indicator. */
	final IndicatorOptionsPanel createLegend(boolean isTransparent)
		{
		return new BollingerPanel(this, isTransparent);
		}
	}
// ------------------------------------------------------------------------------------------------
