package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Defines an Commodity Channel Index automatic indicator.
 *
 */
final class CciIndicator extends ChartSeries
	{
	/** The Oscillator color. */
	private Color color;
	/** The upper limit line value. */
	float upperLimit = 100;
	/** The lower limit line value. */
	float lowerLimit = -100;
	
	/** Creates an indicator with default parameters. */
	CciIndicator()
		{
		initParams(20, false);
		}
		
	/** Creates an instance. */
	private CciIndicator(int count, boolean selected)
		{
		initParams(count, selected);
		}
	
	/** Creates an instance using a configuration line. */
	CciIndicator(String encoded)
		{
		initParams(20, false);
		String[] fields;
		if ((fields = MovingAverages.splitFields(encoded)) != null && fields.length > 0)
			{
			// Same pair layout as the String constructor of CandleCodeIndicator: the first pair is
			// skipped, so factor stays 15.
			for (int idx = 2; idx < fields.length - 1; idx += 2)
				{
				if (fields[idx].equals("1")) count = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("2")) selected = MovingAverages.getBoolean(fields[idx + 1]);
				else if (fields[idx].equals("3")) setColor(0, MovingAverages.getColor(fields[idx + 1]));
				else if (fields[idx].equals("4")) setColor(1, MovingAverages.getColor(fields[idx + 1]));
				else if (fields[idx].equals("5")) setColor(2, MovingAverages.getColor(fields[idx + 1]));
				else if (fields[idx].equals("6")) setColor(3, MovingAverages.getColor(fields[idx + 1]));
				else if (fields[idx].equals("7")) lineStyle = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("8")) lineWidth = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("9")) pointSize = MovingAverages.getInteger(fields[idx + 1]);
				else if (fields[idx].equals("10")) upperLimit = MovingAverages.getFloat(fields[idx + 1]);
				else if (fields[idx].equals("11")) lowerLimit = MovingAverages.getFloat(fields[idx + 1]);
				else if (fields[idx].equals("12")) locked = MovingAverages.getBoolean(fields[idx + 1]);
				else if (fields[idx].equals("30")) group = MovingAverages.getInteger(fields[idx + 1]);
				}
			}
		}
	
	/** Initializes variables. */
	private void initParams(int count, boolean selected)
		{
		this.count = count;
		this.selected = selected;
		factor = 15;
		allocateColors(4);
		}
	
	public final String toString()
		{
		StringBuffer sb = new StringBuffer();
		if (source == null)
			source = new ThemeColors();
		// Keys written here must match the keys read by the String constructor, and each default
		// must match its initial value.
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, count, 20);
		MovingAverages.appendBooleanField(sb, 2, selected, false);
		MovingAverages.appendColorField(sb, 3, getColor(0), source.noticeColor);
		MovingAverages.appendColorField(sb, 4, getColor(1), source.tealThree);
		MovingAverages.appendColorField(sb, 5, getColor(2), source.redFive);
		MovingAverages.appendColorField(sb, 6, getColor(3), source.greenFour);
		MovingAverages.appendIntField(sb, 7, lineStyle, 0);
		MovingAverages.appendIntField(sb, 8, lineWidth, 0);
		MovingAverages.appendIntField(sb, 9, pointSize, 0);
		MovingAverages.appendPercentField(sb, 10, upperLimit, 100);
		MovingAverages.appendPercentField(sb, 11, lowerLimit, -100);
		MovingAverages.appendBooleanField(sb, 12, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
		}
	
	/** Copies the colors from the chart. */
	final void load(ThemeColors source, boolean redraw)
		{
		this.source = source;
		putColor(0, this.source.noticeColor, redraw);
		putColor(1, this.source.tealThree, redraw);
		putColor(2, this.source.redFive, redraw);
		putColor(3, this.source.greenFour, redraw);
		// The oscillator color is replaced only when unset or on redraw, so a color copied by
		// newInstance survives a load without redraw.
		if (color == null || redraw)
			color = this.source.dangerColor;
		}
	
	/** Returns a clone of the instance. */
	public final ChartSeries newInstance()
		{
		CciIndicator cci = new CciIndicator(count, selected);
		cci.color = color;
		cci.upperLimit = upperLimit;
		cci.lowerLimit = lowerLimit;
		cci.lineStyle = lineStyle;
		cci.lineWidth = lineWidth;
		cci.pointSize = pointSize;
		cci.locked = locked;
		cci.currentIndex = currentIndex;
		cci.group = group;
		copyColorsTo(cci);
		return cci;
		}
	
	/** Returns the upper limit line value. */
	final float getUpperLimit() { return upperLimit; }
	
	/** Returns the lower limit line value. */
	final float getLowerLimit() { return lowerLimit; }

	/** Returns a title for the indicator. */
	final String buildTitle()
		{
		String label = "CCI";
		if (selected) label = "CCI Histograma";
		return String.format("%s (%d)", label, count);
		}
	
	/** Returns a label to be displayed at the chart for the given cursor
	 * position. */
	final String getLabelAt(int cursor)
		{
		String label = "CCI";
		// Without data past offset, the label is plain "CCI", without the count shown by
		// buildTitle.
		if (floatData != null && floatData[0].length > offset)
			{
			if (selected) label = "CCI Histograma";
			// The cursor value becomes the decimal precision, as in "%,.2f" for cursor 2.
			label = String.format("%s (%d) - [%,.*f]".replace("*", 
				String.format("%d", cursor)), 
				label, count, floatData[0][floatData[0].length - 1]);
			}
		return label;
		}
	
	/** Returns a value indicating if this instance is weighted. */
	final boolean isWeighted() { return true; }
	
	/** Returns a 5 period moving average series unless the indicator is shown as a histogram. */
	final ChartSeries getDerived()
		{
		// The 5-period signal line uses the oscillator color. Histogram mode draws no derived
		// series.
		if (!selected) return new MovingAverage(5, MovingAverageType.Aritmetica, PriceSource.Fechamento, color);
		else return null;
		}
	
	/** Returns flags marking the non-negative values. */
	final boolean[] getFlags()
		{
		if (floatData != null)
			{
			int last = floatData[0].length;
			// Rebuilt on each call. The zero warm-up entries count as non-negative.
			flags = new boolean[last];
			for (int idx = 0; idx < last; idx++)
				flags[idx] = floatData[0][idx] >= 0;
			}
		return flags;
		}
	
	/** Ignored for this indicator. */
	final void setFloatValues(float[] newValues) { }
	
	/** Ignored for this indicator. */
	final void setDoubleValues(double[] newValues) { }
	
	/** Fills the indicator internal data with values. */
	final void setValueList(ArrayList rates)
		{
		floatData = null;
		doubleData = null;
		// With the default count of 20, plots[0..19] stay 0, the first value is at index 20, and
		// labels start at index 21.
		offset = count + 1;
		if (rates == null || rates.size() == 0)
			return;
		int last = rates.size(); 
		floatData = new float[1][last];
		int length = count;
		float[] plots = floatData[0];
		last -= 1;
		float avg, dev;
		float[] ylist;
		if (rates != null && last < rates.size())
			{
			ylist = new float[rates.size()];
			for (int idx = 0; idx <= last; idx++)
				{
				TradeRecord bar = (TradeRecord)rates.get(idx);
				// The value is the mean of open, close and finalCapital.
				ylist[idx] = (bar.open + bar.close + bar.finalCapital) / 3;
				}
			for (int idx = length; idx <= last; idx++)
				{
				avg = MovingAverages.windowAverage(ylist, idx, length);
				dev = 0;
				// Mean deviation over the last length bars.
				for (int y0 = idx - length + 1; y0 >= 0 && y0 <= idx; y0++)
					dev += Math.abs(ylist[y0] - avg);
				dev /= length;
				// 66.66667 is 1 / 0.015, the usual CCI scaling. A flat window makes dev 0, and the
				// value is then 0.
				plots[idx] = dev == 0 ? 0 : (ylist[idx] - avg) / dev * 66.66667f;
				}
			}
		}

	/** Returns the indicator bars values between the selected period and cursor positions. */
	final ArrayList<PlotPoint> computeValues(int startCursor, int endCursor)
		{
		ArrayList<PlotPoint> result = new ArrayList<PlotPoint>();
		if (chart != null && floatData != null && startCursor >= offset && startCursor < floatData[0].length)
			{
			double maxValue = 0;
			if (chart != null)
				maxValue = chart.maxValue;
			// Histogram mode colors a value by its sign: color 1 for non-negative, color 2 for
			// negative.
			if (selected)
				{
				Color color;
				if (floatData[0][startCursor] >= 0) 
					color = getColor(1);
				else color = getColor(2);
				result.add(new PlotPoint(floatData[0][startCursor], maxValue, 
					color, chart.valueToCoord(floatData[0][startCursor]), 
					source.labelColor, endCursor));				
				}
			else result.add(new PlotPoint(floatData[0][startCursor], maxValue, 
				getColor(0), chart.valueToCoord(floatData[0][startCursor]), 
				source.labelColor, endCursor));
			}
		return result;
		}

	/** Returns a panel with controls to configure this indicator. */
	final IndicatorOptionsPanel createLegend(boolean isTransparent)
		{
		return new LimitPanel2(this, isTransparent);
		}
	}
// ------------------------------------------------------------------------------------------------
