/*
 * Marks Williams fractal points on a bar list without drawing a line. setValueList fills two float
 * rows in floatData: row 0 holds 1 at up-fractal bars, row 1 holds -1 at down-fractal bars, and
 * all other cells are 0. computeValues returns null and isDrawable is false, so the rows are left
 * for other code to read. Settings pass through the key/value code string handled by the String
 * constructor and toString, using keys 1 to 3 and 30.
 */
package unnamed;

import java.util.ArrayList;

final class FractalIndicator extends ChartSeries
{
	/**
	 * Names for sourceIndex 0 and 1, in the same order as the two rows of floatData.
	 */
	private String lineNames[] = {
		"Alta", "Baixa"
	};

	FractalIndicator()
	{
		init();
	}

	/**
	 * Pairs are read from index 2 onward; key 3 sets sourceIndex, which getDisplayName uses to
	 * choose a suffix.
	 */
	FractalIndicator(String Code)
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
					setColor(1, MovingAverages.getColor(fields[k + 1]));
				else
				if(fields[k].equals("3"))
					sourceIndex = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("30"))
					group = MovingAverages.getInteger(fields[k + 1]);
		}
	}

	private void init()
	{
		factor = 107;
		allocateColors(2);
	}

	@Override
	public final String toString()
	{
		StringBuffer code = new StringBuffer();
		if(source == null)
			source = new ThemeColors();
		MovingAverages.appendIntField(code, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendColorField(code, 1, getColor(0), source.blueBright);
		MovingAverages.appendColorField(code, 2, getColor(1), source.redBright);
		MovingAverages.appendIntField(code, 3, sourceIndex, -1);
		MovingAverages.appendIntField(code, 30, group, 0);
		return code.toString();
	}

	@Override
	final void load(ThemeColors Source, boolean resetFitColors)
	{
		source = Source;
		putColor(0, source.blueBright, resetFitColors);
		putColor(1, source.redBright, resetFitColors);
	}

	@Override
	final boolean isLegendVisible()
	{
		return false;
	}

	@Override
	final boolean isCandle()
	{
		return true;
	}

	@Override
	final boolean isDrawable()
	{
		return false;
	}

	/**
	 * Copies only group, sourceIndex and colors; the marks are rebuilt by setValueList.
	 */
	@Override
	public final ChartSeries newInstance()
	{
		FractalIndicator c = new FractalIndicator();
		c.group = group;
		c.sourceIndex = sourceIndex;
		copyColorsTo(c);
		return c;
	}

	@Override
	final String[] getLabels()
	{
		return lineNames;
	}

	/**
	 * Any sourceIndex other than 0 or 1, such as -1, leaves the name without a suffix.
	 */
	@Override
	final String getDisplayName()
	{
		String displayName = "Williams Fractal";
		if(sourceIndex == 0)
			displayName += " [Alta]";
		else
		if(sourceIndex == 1)
			displayName += " [Baixa]";
		return displayName;
	}

	@Override
	final String buildTitle()
	{
		return "Williams Fractal";
	}

	@Override
	final String getLabelAt(int i)
	{
		return "Williams Fractal";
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
	 * With fewer than three bars both rows stay all zero. Bars 0 and 1 are never tested and the
	 * loops stop two bars before the end, so the first two and last two bars are always 0.
	 */
	@Override
	final void setValueList(ArrayList items)
	{
		floatData = null;
		doubleData = null;
		offset = 0;
		if(items == null || items.size() == 0)
			return;
		int height = items.size();
		floatData = new float[2][height];
		if(items.size() < 3)
			return;
		// up fractal: a high not below the two highs before and after it
		for(int i = 0; i < items.size() - 2; i++)
		{
			floatData[0][i] = 0.0F;
			if(i >= 2)
			{
				TradeRecord before2 = (TradeRecord)items.get(i - 2);
				TradeRecord before1 = (TradeRecord)items.get(i - 1);
				TradeRecord bar = (TradeRecord)items.get(i);
				TradeRecord after1 = (TradeRecord)items.get(i + 1);
				TradeRecord after2 = (TradeRecord)items.get(i + 2);
				// Compares bar.open. For example, opens 5, 6, 9, 7, 4 at bars 0 to 4 mark bar 2.
				// After a hit, i += 2 plus the loop step moves on to i + 3, so bars i+1 and i+2
				// keep 0 and two equal neighbours cannot both be marked.
				if(bar.open >= before2.open && bar.open >= before1.open && bar.open >= after1.open && bar.open >= after2.open)
				{
					floatData[0][i] = 1.0F;
					i += 2;
				}
			}
		}

		// down fractal: a low not above the two lows before and after it
		for(int i = 0; i < items.size() - 2; i++)
		{
			floatData[1][i] = 0.0F;
			if(i >= 2)
			{
				TradeRecord before2 = (TradeRecord)items.get(i - 2);
				TradeRecord before1 = (TradeRecord)items.get(i - 1);
				TradeRecord bar = (TradeRecord)items.get(i);
				TradeRecord after1 = (TradeRecord)items.get(i + 1);
				TradeRecord after2 = (TradeRecord)items.get(i + 2);
				// The same scan on bar.close, using <= instead of >=; a hit writes -1 and skips
				// the next two bars in the same way.
				if(bar.close <= before2.close && bar.close <= before1.close && bar.close <= after1.close && bar.close <= after2.close)
				{
					floatData[1][i] = -1.0F;
					i += 2;
				}
			}
		}
	}

	/**
	 * Returns null, not an empty list, so no points are produced for this series.
	 */
	@Override
	final ArrayList computeValues(int viewIndex, int colorIndex)
	{
		return null;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean searchMode)
	{
		return new SeriesColorPanel(this, searchMode);
	}
}
