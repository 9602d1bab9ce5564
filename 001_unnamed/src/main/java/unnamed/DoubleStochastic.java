/*
 * Computes a two-line oscillator from a list of bar records: closing prices go through computeRsi
 * over kPeriod, then computeStochasticK over kSmoothing, then a dPeriod average into row 0 (%K),
 * and row 0 is averaged again over dSmoothing into row 1 (%D). Only setValueList produces data;
 * the float and double setters leave the arrays untouched. Settings come from a numbered key/value
 * string and are written back by toString under the same keys. getLabelAt and computeValues read
 * the two rows of floatData once setValueList has filled them.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Oscilador DT com as linhas %K e %D, calculado a partir da lista de barras.
 */
final class DoubleStochastic extends ChartSeries {

	/**
	 * Constroi, invoca o {@code init}.
	 */
	DoubleStochastic() {
		init();
	}

	DoubleStochastic(final String data) {
		// Defaults are set before parsing, so any key missing from the string keeps them.
		init();
		final String[] parts = MovingAverages.splitFields(data);
		if ((parts != null) && (parts.length > 0)) {
			// Keys and values alternate from position 2 onward; keys 1 to 14 and 30 are
			// recognised, and a trailing key with no value is skipped.
			for (int index = 2; index < (parts.length - 1); index += 2) {
				if (parts[index].equals("1")) {
					kPeriod = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("2")) {
					kSmoothing = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("3")) {
					dPeriod = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("4")) {
					dSmoothing = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("5")) {
					kMethod = MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[index + 1]));
				} else if (parts[index].equals("6")) {
					dMethod = MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[index + 1]));
				} else if (parts[index].equals("7")) {
					upperLevel = MovingAverages.getFloat(parts[index + 1]);
				} else if (parts[index].equals("8")) {
					lowerLevel = MovingAverages.getFloat(parts[index + 1]);
				} else if (parts[index].equals("9")) {
					setColor(0, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("10")) {
					setColor(1, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("11")) {
					setColor(2, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("12")) {
					lineStyle = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("13")) {
					lineWidth = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("14")) {
					sourceIndex = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("30")) {
					group = MovingAverages.getInteger(parts[index + 1]);
				}
			}
		}
	}

	/**
	 * Define o {@code factor} e faz o {@code allocateColors}.
	 */
	private void init() {
		// Three color slots cover %K, %D and the third color written under key 11.
		factor = 0x79;
		allocateColors(3);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		final StringBuffer buffer = new StringBuffer();

		if (source == null) {
			source = new ThemeColors();
		}

		// The keys mirror the ones read by the string constructor, so the output can be parsed
		// back.
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(buffer, 1, kPeriod, 8);
		MovingAverages.appendIntField(buffer, 2, kSmoothing, 5);
		MovingAverages.appendIntField(buffer, 3, dPeriod, 3);
		MovingAverages.appendIntField(buffer, 4, dSmoothing, 3);
		MovingAverages.appendIntField(buffer, 5, MovingAverages.fromMovingAverageType(kMethod), 0);
		MovingAverages.appendIntField(buffer, 6, MovingAverages.fromMovingAverageType(dMethod), 0);
		// The levels are written as percent fields, with defaults matching the field initialisers
		// of 75 and 25.
		MovingAverages.appendPercentField(buffer, 7, upperLevel, 75.0F);
		MovingAverages.appendPercentField(buffer, 8, lowerLevel, 25.0F);

		// cor para %K
		MovingAverages.appendColorField(buffer, 9, getColor(0), source.noticeColor);
		// cor para %D
		MovingAverages.appendColorField(buffer, 10, getColor(1), source.dangerColor);
		MovingAverages.appendColorField(buffer, 11, getColor(2), source.infoColor);

		MovingAverages.appendIntField(buffer, 12, lineStyle, 0);
		MovingAverages.appendIntField(buffer, 13, lineWidth, 0);
		MovingAverages.appendIntField(buffer, 14, sourceIndex, -1);
		MovingAverages.appendIntField(buffer, 30, group, 0);

		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void load(final ThemeColors source, final boolean forceColors) {
		// The slot defaults here are the same theme colors that toString compares against.
		this.source = source;
		putColor(0, this.source.noticeColor, forceColors);
		putColor(1, this.source.dangerColor, forceColors);
		putColor(2, this.source.infoColor, forceColors);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final boolean isStacked() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ChartSeries newInstance() {
		// The new instance gets factor and color slots from init, then copies every setting and
		// color.
		final DoubleStochastic instance = new DoubleStochastic();
		instance.dPeriod = dPeriod;
		instance.dSmoothing = dSmoothing;
		instance.kMethod = kMethod;
		instance.dMethod = dMethod;
		instance.kPeriod = kPeriod;
		instance.kSmoothing = kSmoothing;
		instance.upperLevel = upperLevel;
		instance.lowerLevel = lowerLevel;
		instance.lineStyle = lineStyle;
		instance.lineWidth = lineWidth;
		instance.sourceIndex = sourceIndex;
		instance.currentIndex = currentIndex;
		instance.group = group;

		this.copyColorsTo(instance);

		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String[] getLabels() {
		return labels;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String getDisplayName() {
		String result = buildTitle();

		// sourceIndex 0 adds the %K tag and 1 adds the %D tag; other values add nothing.
		if (sourceIndex == 0) {
			result += " [%K]";
		} else if (sourceIndex == 1) {
			result += " [%D]";
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String buildTitle() {
		final String abbrev = "DT Oscillator";
		return String.format("%s (%d,%d,%d,%d)", abbrev, kPeriod, kSmoothing, dPeriod, dSmoothing);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String getLabelAt(final int precision) {
		// Only the bare name is returned until floatData holds more than offset entries; after
		// that the last %K and %D values are shown with precision decimals.
		String result = "DT Oscillator";

		if ((floatData != null) && (floatData[0].length > offset)) {
			final int index = floatData[0].length - 1;
			result = String.format("%s (%d,%d,%d,%d) - [%,.*f  %,.*f]".replace("*", String.format("%d", precision)), result, kPeriod, kSmoothing, dPeriod, dSmoothing, floatData[0][index],
					floatData[1][index]);
		}
		return result;
	}

	@Override
	final void setFloatValues(final float[] values) {
		// calculado apenas a partir da lista de barras
	}

	@Override
	final void setDoubleValues(final double[] values) {
		// calculado apenas a partir da lista de barras
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void setValueList(final ArrayList values) {
		floatData = null;
		doubleData = null;
		// The first positions are treated as not computed; with the defaults of 8 and 5, offset is
		// 10.
		offset = Math.max(kPeriod, kSmoothing) + 2;

		if ((values == null) || (values.size() == 0)) {
			return;
		}

		final int size = values.size();
		// Row 0 holds %K and row 1 holds %D; usedPeriods is the last index, not a count.
		floatData = new float[2][size];
		final int usedPeriods = size - 1;

		MovingAverageType type1 = kMethod;
		MovingAverageType type2 = dMethod;

		// Intermediate buffers have the same length as the bar list.
		float[] prices = new float[usedPeriods + 1];
		float[] data = new float[usedPeriods + 1];

		MovingAverages.computeRsi(values, usedPeriods, kPeriod, PriceSource.Fechamento, prices);
		MovingAverages.computeStochasticK(prices, usedPeriods, kSmoothing, data);

		// VolumeAdjusted is handled apart from smoothSeries, weighting by volumes taken from the
		// bars.
		if (type1 != MovingAverageType.VolumeAdjusted) {
			MovingAverages.smoothSeries(data, usedPeriods, dPeriod, type1, floatData[0]);
		} else {
			float[] volume = MovingAverages.extractVolumes(values, ChartCategory.Financeiro);
			MovingAverages.volumeWeightedAverage(data, volume, usedPeriods, dPeriod, floatData[0]);
		}

		// %D smooths the finished row 0, so this step must follow the %K step.
		if (type2 != MovingAverageType.VolumeAdjusted) {
			MovingAverages.smoothSeries(floatData[0], usedPeriods, dSmoothing, type2, floatData[1]);
		} else {
			float[] volume = MovingAverages.extractVolumes(values, ChartCategory.Financeiro);
			MovingAverages.volumeWeightedAverage(floatData[0], volume, usedPeriods, dSmoothing, floatData[1]);
		}
	}

	@Override
	final ArrayList computeValues(final int timeIndex, final int group) {
		final ArrayList result = new ArrayList();

		if (chart != null && floatData != null) {
			// The empty list keeps reads within the filled range from offset to the last bar.
			if (timeIndex < offset || timeIndex >= floatData[0].length) {
				return result;
			}
			double maxval = 0.0D;
			if (chart != null) {
				maxval = chart.maxValue;
			}

			// %K uses color slot 0 and %D slot 1; slot 2 is not plotted here.
			result.add(new PlotPoint(floatData[0][timeIndex], maxval, getColor(0), chart.valueToCoord(floatData[0][timeIndex]), source.labelColor, group));
			result.add(new PlotPoint(floatData[1][timeIndex], maxval, getColor(1), chart.valueToCoord(floatData[1][timeIndex]), source.labelColor, group));
		}
		return result;
	}

	@Override
	final IndicatorOptionsPanel createLegend(final boolean displayed) {
		return new StochasticParamsPanel(this, displayed);
	}

	/**
	 * kPeriod feeds computeRsi and kSmoothing feeds computeStochasticK; dPeriod and dSmoothing set
	 * the lengths of the %K and %D averages.
	 */
	int kPeriod = 8;
	int kSmoothing = 5;
	int dPeriod = 3;
	int dSmoothing = 3;
	/**
	 * kMethod and dMethod choose how the %K and %D averages are computed, with VolumeAdjusted
	 * taking the volume-weighted path.
	 */
	MovingAverageType kMethod = MovingAverageType.Aritmetica;
	MovingAverageType dMethod = MovingAverageType.Aritmetica;
	float upperLevel = 75.0f;
	float lowerLevel = 25.0f;

	private String[] labels = new String[] { "%K", "%D" };
}
