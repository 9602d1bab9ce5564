/*
 * Computes and draws the three-line Williams Alligator on price bars. setValueList turns a list of
 * TradeRecord bars into three float rows in floatData, averaged over 13, 8 and 5 bars and shifted
 * forward 8, 5 and 3 bars. computeValues then reads one bar index from those rows and builds
 * colored PlotPoints for the chart. Settings are stored as a field-coded string that the String
 * constructor reads and toString writes, using keys 1 to 9 and 30 on both sides. load or toString
 * must run before computeValues, because computeValues reads source.labelColor.
 */
package unnamed;

import java.util.ArrayList;

final class AlligatorIndicator extends ChartSeries
{
	/**
	 * Averaging kind for all three lines; VolumeAdjusted makes setValueList use volume-weighted
	 * averages instead of smoothSeries.
	 */
	MovingAverageType smoothing;
	/**
	 * Chooses which bar price extractPrices reads for all three lines.
	 */
	PriceSource priceSource;
	/**
	 * Indexed by line number 0 to 2 (jaw, teeth, lips), the same numbering as color slots 0 to 2
	 * and sourceIndex.
	 */
	private String lineNames[] = {
		"Jaw", "Teeth", "Lips"
	};

	AlligatorIndicator()
	{
		smoothing = MovingAverageType.Wilder;
		priceSource = PriceSource.Medio;
		init();
	}

	/**
	 * Rebuilds the settings from a code string. Fields come as key/value pairs and the loop starts
	 * at index 2, so the first pair is skipped. It stops before a trailing key that has no value.
	 * Unknown keys are ignored, and a key that appears twice keeps its later value.
	 */
	AlligatorIndicator(String Code)
	{
		smoothing = MovingAverageType.Wilder;
		priceSource = PriceSource.Medio;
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
					setColor(2, MovingAverages.getColor(fields[k + 1]));
				else
				if(fields[k].equals("4"))
					lineStyle = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("5"))
					lineWidth = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("6"))
					sourceIndex = MovingAverages.getInteger(fields[k + 1]);
				else
				if(fields[k].equals("7"))
					locked = MovingAverages.getBoolean(fields[k + 1]);
				else
				if(fields[k].equals("8"))
					smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[k + 1]));
				else
				if(fields[k].equals("9"))
					priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[k + 1]));
				else
				if(fields[k].equals("30"))
					group = MovingAverages.getInteger(fields[k + 1]);
		}
	}

	/**
	 * Shared by both constructors: it fixes factor at 21, which toString turns into field 0
	 * through codeToIndex, and reserves one color slot per line.
	 */
	private void init()
	{
		factor = 21;
		allocateColors(3);
	}

	/**
	 * If load has not run, a default ThemeColors is created first, so source is non-null
	 * afterwards and the theme colors can serve as the final argument of the color fields.
	 */
	@Override
	public final String toString()
	{
		StringBuffer code = new StringBuffer();
		if(source == null)
			source = new ThemeColors();
		MovingAverages.appendIntField(code, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendColorField(code, 1, getColor(0), source.blueBright);
		MovingAverages.appendColorField(code, 2, getColor(1), source.redBright);
		MovingAverages.appendColorField(code, 3, getColor(2), source.greenBright);
		MovingAverages.appendIntField(code, 4, lineStyle, 0);
		MovingAverages.appendIntField(code, 5, lineWidth, 0);
		MovingAverages.appendIntField(code, 6, sourceIndex, -1);
		MovingAverages.appendBooleanField(code, 7, locked, false);
		MovingAverages.appendIntField(code, 8, MovingAverages.fromMovingAverageType(smoothing), 4);
		MovingAverages.appendIntField(code, 9, MovingAverages.fromPriceSource(priceSource), 4);
		MovingAverages.appendIntField(code, 30, group, 0);
		return code.toString();
	}

	/**
	 * Installs the theme and puts blue, red and green into slots 0, 1 and 2 for jaw, teeth and
	 * lips; resetFitColors is passed to putColor unchanged.
	 */
	@Override
	final void load(ThemeColors Source, boolean resetFitColors)
	{
		source = Source;
		putColor(0, source.blueBright, resetFitColors);
		putColor(1, source.redBright, resetFitColors);
		putColor(2, source.greenBright, resetFitColors);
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

	/**
	 * Copies the settings, current index, group and colors, but not floatData or offset, so the
	 * copy holds no values until setValueList is called on it.
	 */
	@Override
	public final ChartSeries newInstance()
	{
		AlligatorIndicator c = new AlligatorIndicator();
		c.smoothing = smoothing;
		c.priceSource = priceSource;
		c.lineStyle = lineStyle;
		c.lineWidth = lineWidth;
		c.sourceIndex = sourceIndex;
		c.locked = locked;
		c.currentIndex = currentIndex;
		c.group = group;
		copyColorsTo(c);
		return c;
	}

	@Override
	final String[] getLabels()
	{
		return lineNames;
	}

	/**
	 * A sourceIndex of -1 gives the plain name. Any other value must be 0 to 2 because it indexes
	 * lineNames; for example, 1 gives "Williams Alligator [Teeth]".
	 */
	@Override
	final String getDisplayName()
	{
		String displayName = "Williams Alligator";
		if(sourceIndex != -1)
			return String.format("%s [%s]", new Object[] {
				displayName, lineNames[sourceIndex]
			});
		else
			return displayName;
	}

	@Override
	final String buildTitle()
	{
		return "Williams Alligator";
	}

	/**
	 * index sets the number of decimals, not a bar: each * in the format becomes it, so index 2
	 * yields "%,.2f". The three numbers shown are the last element of each row. The bare name is
	 * returned until floatData has three rows longer than offset.
	 */
	@Override
	final String getLabelAt(int index)
	{
		String displayName = "Williams Alligator";
		String result = displayName;
		if(floatData != null && floatData.length >= 3 && floatData[0].length > offset)
		{
			String format = "%s - [%,.*f  %,.*f  %,.*f]".replace("*", String.format("%d", new Object[] {
				Integer.valueOf(index)
			}));
			float f0 = floatData[0][floatData[0].length - 1];
			float f1 = floatData[1][floatData[1].length - 1];
			float f2 = floatData[2][floatData[2].length - 1];
			result = String.format(format, new Object[] {
				displayName, Float.valueOf(f0), Float.valueOf(f1), Float.valueOf(f2)
			});
		}
		return result;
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
	 * Replaces any earlier data. Null or empty input leaves floatData null, and computeValues then
	 * returns nothing. The offset of 21 equals the jaw's period 13 plus its 8-bar shift, and
	 * computeValues draws nothing below that index.
	 */
	@Override
	final void setValueList(ArrayList items)
	{
		floatData = null;
		doubleData = null;
		offset = 21;
		if(items == null || items.size() == 0)
			return;
		int height = items.size();
		floatData = new float[3][height];
		int last = height - 1;
		// The price array, the last index and each period go to the averaging helper, which writes
		// into the given row of floatData.
		float prices[] = MovingAverages.extractPrices(items, priceSource);
		if(smoothing != MovingAverageType.VolumeAdjusted)
		{
			MovingAverages.smoothSeries(prices, last, 13, smoothing, floatData[0]);
			MovingAverages.smoothSeries(prices, last, 8, smoothing, floatData[1]);
			MovingAverages.smoothSeries(prices, last, 5, smoothing, floatData[2]);
		} else
		{
			// In the volume-weighted case, volumes are read from the Financeiro category.
			float volumes[] = MovingAverages.extractVolumes(items, ChartCategory.Financeiro);
			MovingAverages.volumeWeightedAverage(prices, volumes, last, 13, floatData[0]);
			MovingAverages.volumeWeightedAverage(prices, volumes, last, 8, floatData[1]);
			MovingAverages.volumeWeightedAverage(prices, volumes, last, 5, floatData[2]);
		}
		// jaw, teeth and lips are shifted forward by 8, 5 and 3 bars
		MovingAverages.shiftArray(8, floatData[0]);
		MovingAverages.shiftArray(5, floatData[1]);
		MovingAverages.shiftArray(3, floatData[2]);
	}

	/**
	 * Returns an empty list, never null, when the chart, the data or the index cannot be used;
	 * valid indices run from offset to the last bar. Each point carries the raw value, the chart's
	 * maxValue, the line color and the screen coordinate from valueToCoord.
	 */
	@Override
	final ArrayList computeValues(int viewIndex, int colorIndex)
	{
		ArrayList values = new ArrayList();
		if(chart == null)
			return values;
		if(floatData == null)
			return values;
		if(floatData.length < 3)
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
			values.add(new PlotPoint(floatData[1][viewIndex], maxValue, getColor(1), chart.valueToCoord(floatData[1][viewIndex]), source.labelColor, colorIndex));
			values.add(new PlotPoint(floatData[2][viewIndex], maxValue, getColor(2), chart.valueToCoord(floatData[2][viewIndex]), source.labelColor, colorIndex));
			return values;
		}
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean searchMode)
	{
		return new MovingAveragePanel10(this, searchMode);
	}

}
