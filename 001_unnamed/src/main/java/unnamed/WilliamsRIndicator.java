/*
 * Computes Williams %R over a lookback of count bars and draws it as one filled line. setValueList
 * fills floatData row 0 with one value per bar, and computeValues reads one bar of it into a
 * PlotPoint. upperLevel and lowerLevel, -20 and -80 by default, are kept for other code through
 * their getters. The String constructor and toString share keys 1 to 8 and 30 for the lookback,
 * the levels, two colors, style, width and lock.
 */
package unnamed;

import java.util.ArrayList;

final class WilliamsRIndicator extends ChartSeries
{
	/**
	 * Level lines on the same -100 to 0 scale as the computed values.
	 */
	float upperLevel;
	float lowerLevel;
	
	WilliamsRIndicator()
	{
		upperLevel = -20.0f;
		lowerLevel = -80.0f;
		init(14);
	}
	
	/**
	 * Used by newInstance so that init sets count to the copied lookback instead of 14.
	 */
	private WilliamsRIndicator(int SourceIndex)
	{
		upperLevel = -20.0f;
		lowerLevel = -80.0f;
		init(SourceIndex);
	}
	
	/**
	 * Starts from a lookback of 14 and levels -20 and -80, then lets any keys in the code override
	 * them; pairs begin at index 2.
	 */
	WilliamsRIndicator(String Code)
	{
		upperLevel = -20.0f;
		lowerLevel = -80.0f;
		init(14);
		String fields[];
		if((fields = MovingAverages.splitFields(Code)) != null && fields.length > 0)
		{
			for(int k = 2; k < fields.length - 1; k += 2)
				if(fields[k].equals("1"))
					count = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("2"))
					upperLevel = MovingAverages.getFloat(fields[k + 1]);
				else
				if(fields[k].equals("3"))
					lowerLevel = MovingAverages.getFloat(fields[k + 1]);
				else
				if(fields[k].equals("4"))
					setColor(0, MovingAverages.getColor(fields[k + 1]));
				else
				if(fields[k].equals("5"))
					setColor(1, MovingAverages.getColor(fields[k + 1]));
				else
				if(fields[k].equals("6"))
					lineStyle = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("7"))
					lineWidth = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("8"))
					locked = MovingAverages.getBoolean(fields[k + 1]);
				else
				if(fields[k].equals("30"))
					group = MovingAverages.getInteger(fields[k + 1]);
		}
	}

	/**
	 * The parameter is the lookback and is stored in count; factor 19 and the two color slots are
	 * fixed.
	 */
	private void init(int SourceIndex)
	{
		count = SourceIndex;
		factor = 19;
		allocateColors(2);
	}

	@Override
	public final String toString()
	{
		StringBuffer code = new StringBuffer();
		if(source == null)
			source = new ThemeColors();
		MovingAverages.appendIntField(code, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(code, 1, count, 14);
		MovingAverages.appendPercentField(code, 2, upperLevel, -20F);
		MovingAverages.appendPercentField(code, 3, lowerLevel, -80F);
		MovingAverages.appendColorField(code, 4, getColor(0), source.noticeColor);
		MovingAverages.appendColorField(code, 5, getColor(1), source.dangerColor);
		MovingAverages.appendIntField(code, 6, lineStyle, 0);
		MovingAverages.appendIntField(code, 7, lineWidth, 0);
		MovingAverages.appendBooleanField(code, 8, locked, false);
		MovingAverages.appendIntField(code, 30, group, 0);
		return code.toString();
	}

	@Override
	final void load(ThemeColors Source, boolean resetFitColors)
	{
		source = Source;
		putColor(0, source.noticeColor, resetFitColors);
		putColor(1, source.dangerColor, resetFitColors);
	}

	@Override
	public final ChartSeries newInstance()
	{
		WilliamsRIndicator c = new WilliamsRIndicator(count);
		c.upperLevel = upperLevel;
		c.lowerLevel = lowerLevel;
		c.lineStyle = lineStyle;
		c.lineWidth = lineWidth;
		c.locked = locked;
		c.currentIndex = currentIndex;
		c.group = group;
		copyColorsTo(c);
		return c;
	}

	final float getUpperLevel()
	{
		return upperLevel;
	}

	final float getLowerLevel()
	{
		return lowerLevel;
	}

	@Override
	final String buildTitle()
	{
		return String.format("%s (%d)", new Object[] {
			"Williams %R", Integer.valueOf(count)
		});
	}

	/**
	 * index sets the decimals: with count 14 and index 2 the format becomes "%s (14) - [%,.2f]".
	 * The value shown is the last bar's.
	 */
	@Override
	final String getLabelAt(int index)
	{
		String displayName = "Williams %R";
		String result = displayName;
		if(floatData != null && floatData[0].length > offset)
		{
			String format = (new StringBuilder("%s ("))
				.append(String.format("%d", new Object[] {
					Integer.valueOf(count)
				})).append(") - [%,.*f]").toString().replace("*", String.format("%d", new Object[] {
					Integer.valueOf(index)
				}));
			int last = floatData[0].length - 1;
			result = String.format(format, new Object[] {
				displayName, Float.valueOf(floatData[0][last])
			});
		}
		return result;
	}

	@Override
	final boolean isFilled()
	{
		return true;
	}

	@Override
	final void setFloatValues(float avalues[])
	{
	}

	@Override
	final void setDoubleValues(double avalues[])
	{
	}

	/**
	 * offset count + 2 makes computeValues skip bars 0 to count + 1 (0 to 15 for count 14), which
	 * covers the bars before the window fills.
	 */
	@Override
	final void setValueList(ArrayList items)
	{
		floatData = null;
		doubleData = null;
		offset = count + 2;
		if(items == null || items.size() == 0)
			return;
		int height = items.size();
		floatData = new float[1][height];
		for(int i = 0; i < height; i++)
		{
			// Within the window, bar.open is used as the high and bar.close as the low; the
			// comparisons replace these starting values as soon as the window holds bars.
			float highValue = Float.MIN_VALUE;
			float lowValue = Float.MAX_VALUE;
			// highest high and lowest low of the last "count" bars; skipped while the window is incomplete
			for(int j = i - count + 1; j >= 0 && j <= i; j++)
			{
				TradeRecord bar = (TradeRecord)items.get(j);
				if(bar.open > highValue)
					highValue = bar.open;
				if(bar.close < lowValue)
					lowValue = bar.close;
			}
			// The current bar's finalCapital is the value placed within the range.
			float close = ((TradeRecord)items.get(i)).finalCapital;
			// Worked example: high 100, low 80 and close 95 give (95 - 100) / 20 * 100 = -25. A
			// close at the high gives 0 and a close at the low gives -100, so values run from -100
			// to 0.
			// A window with no range (high equal to low) takes the middle of the scale, -50.
			float range = highValue - lowValue;
			floatData[0][i] = range != 0.0F ? ((close - highValue) / range) * 100.0F : -50.0F;
		}

	}

	/**
	 * Returns an empty list when the chart or the data is missing, or when viewIndex is below
	 * offset or past the last bar.
	 */
	@Override
	final ArrayList computeValues(int viewIndex, int colorIndex)
	{
		ArrayList values = new ArrayList();
		if(chart == null)
			return values;
		if(floatData == null)
			return values;
		if(viewIndex < offset)
			return values;
		if(viewIndex >= floatData[0].length)
		{
			return values;
		} else
		{
			double maxValue = 0.0D;
			if(chart != null)
				maxValue = chart.maxValue;
			values.add(new PlotPoint(floatData[0][viewIndex], maxValue, getColor(0), chart.valueToCoord(floatData[0][viewIndex]), source.labelColor, colorIndex));
			return values;
		}
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean searchMode)
	{
		return new OscillatorSettingsPanel3(this, searchMode);
	}
}
