/*
 * Builds the Williams accumulation/distribution line as a running total over a bar list.
 * setValueList writes each bar's cumulative value into doubleData row 0, starting from bar 1.
 * computeValues turns one bar of that row into a PlotPoint in color 0. Settings pass through the
 * key/value code string of the String constructor and toString, using keys 1 to 4 and 30.
 */
package unnamed;

import java.util.ArrayList;

final class WilliamsADIndicator extends ChartSeries
{
	WilliamsADIndicator()
	{
		init();
	}

	/**
	 * Pairs start at index 2; unknown keys are ignored and a last key without a value is skipped.
	 */
	WilliamsADIndicator(String Code)
	{
		init();
		String fields[];
		if((fields = MovingAverages.splitFields(Code)) != null && fields.length > 0)
		{
			for(int k = 2; k < fields.length - 1; k += 2)
				if(fields[k].equals("1"))
					setColor(0, MovingAverages.getColor(fields[k + 1]));
				else
				if(fields[k].equals("2"))
					lineStyle = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("3"))
					lineWidth = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("4"))
					locked = MovingAverages.getBoolean(fields[k + 1]);
				else
				if(fields[k].equals("30"))
					group = MovingAverages.getInteger(fields[k + 1]);
		}
	}

	private void init()
	{
		factor = 20;
		allocateColors(1);
	}

	@Override
	public final String toString()
	{
		StringBuffer code = new StringBuffer();
		if(source == null)
			source = new ThemeColors();
		MovingAverages.appendIntField(code, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendColorField(code, 1, getColor(0), source.noticeColor);
		MovingAverages.appendIntField(code, 2, lineStyle, 0);
		MovingAverages.appendIntField(code, 3, lineWidth, 0);
		MovingAverages.appendBooleanField(code, 4, locked, false);
		MovingAverages.appendIntField(code, 30, group, 0);
		return code.toString();
	}

	@Override
	final void load(ThemeColors Source, boolean resetFitColors)
	{
		source = Source;
		putColor(0, source.noticeColor, resetFitColors);
	}

	/**
	 * Copies style, width, lock, current index, group and colors; doubleData is left for
	 * setValueList to rebuild.
	 */
	@Override
	public final ChartSeries newInstance()
	{
		WilliamsADIndicator c = new WilliamsADIndicator();
		c.lineStyle = lineStyle;
		c.lineWidth = lineWidth;
		c.locked = locked;
		c.currentIndex = currentIndex;
		c.group = group;
		copyColorsTo(c);
		return c;
	}

	@Override
	final String buildTitle()
	{
		return "Williams A/D";
	}

	/**
	 * index is the decimal count placed into the format, so 3 gives "%,.3f"; the number shown is
	 * the last bar's running total.
	 */
	@Override
	final String getLabelAt(int index)
	{
		String displayName = "Williams A/D";
		String result = displayName;
		if(doubleData != null && doubleData[0].length > offset)
		{
			String format = "%s - [%,.*f]".replace("*", String.format("%d", new Object[] {
				Integer.valueOf(index)
			}));
			int last = doubleData[0].length - 1;
			result = String.format(format, new Object[] {
				displayName, Double.valueOf(doubleData[0][last])
			});
		}
		return result;
	}

	@Override
	final boolean isNumeric()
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
	 * Bar 0 has no earlier close to compare with, so it keeps 0, and offset 1 stops computeValues
	 * from drawing it. With a single bar the zero row is allocated and the method returns.
	 */
	@Override
	final void setValueList(ArrayList items)
	{
		floatData = null;
		doubleData = null;
		offset = 1;
		if(items == null || items.size() == 0)
			return;
		int height = items.size();
		doubleData = new double[1][height];
		double adValues[] = doubleData[0];
		int last = height - 1;
		double total = 0.0D;
		if(items.size() < 2)
			return;
		for(int i = 1; i <= last; i++)
		{
			TradeRecord bar = (TradeRecord)items.get(i);
			double change = 0.0D;
			// true range bounds include the previous close
			double trueHigh = Math.max(bar.open, bar.previousFinal);
			double trueLow = Math.min(bar.close, bar.previousFinal);
			// finalCapital is used as the close and previousFinal as the earlier close. Example:
			// earlier 10, open 12, close 9 and finalCapital 11 is a rise, trueLow = min(9, 10) =
			// 9, so the change is 2. A fall subtracts trueHigh, which gives a negative change; an
			// unchanged close adds 0.
			if(bar.finalCapital > bar.previousFinal)
				change = bar.finalCapital - trueLow;
			else
			if(bar.finalCapital < bar.previousFinal)
				change = bar.finalCapital - trueHigh;
			total += change;
			if(adValues != null && i < adValues.length)
				adValues[i] = total;
		}
	}

	/**
	 * Returns an empty list when the chart or the data is missing, or when viewIndex falls outside
	 * offset to the last bar.
	 */
	@Override
	final ArrayList computeValues(int viewIndex, int colorIndex)
	{
		ArrayList values = new ArrayList();
		if(chart == null)
			return values;
		if(doubleData == null)
			return values;
		if(viewIndex < offset)
			return values;
		if(viewIndex >= doubleData[0].length)
		{
			return values;
		} else
		{
			double maxValue = 0.0D;
			if(chart != null)
				maxValue = chart.maxValue;
			values.add(new PlotPoint(doubleData[0][viewIndex], maxValue, getColor(0), chart.valueToCoord(doubleData[0][viewIndex]), source.labelColor, colorIndex));
			return values;
		}
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean searchMode)
	{
		return new IndicatorColorPanel2(this, searchMode);
	}
}
