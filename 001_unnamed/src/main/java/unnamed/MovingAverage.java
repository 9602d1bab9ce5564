/*
 * Computes a moving-average line over a price series and turns it into plot points and legend
 * text. Data comes in as float arrays, double arrays, or a list of bars whose prices are picked by
 * priceSource. Each path clears both stored rows and uses the volume-weighted routine for
 * VolumeAdjusted and the general routine for other types. It then shifts the row by displacement
 * and applies the smoothing decay. The String constructor and toString share a numbered key/value
 * format, and buildLabel produces the short name used in both the title and the legend label.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class MovingAverage extends ChartSeries {
	MovingAverageType m;
	PriceSource priceSource;
	/**
	 * Length of the last non-empty input; computeValues combines it with displacement to cap the
	 * date.
	 */
	private int size = 0;
	/**
	 * Number of bars the output is shifted; a negative value also moves the legend reading back by
	 * that many bars.
	 */
	int displacement = 0;
	float volumeFactor = 0f;
	float smoothing = 0f;
	
	MovingAverage() {
		initialize(5, MovingAverageType.Exponencial, PriceSource.Fechamento, null);
	}
	
	MovingAverage(int period, MovingAverageType mt, PriceSource pt, Color theColor) {
		initialize(period, mt, pt, theColor);
	}

	MovingAverage(String params) {
		initialize(5, MovingAverageType.Exponencial, PriceSource.Fechamento, null);
		
		String fields[];
		if ((fields = MovingAverages.splitFields(params)) != null && fields.length > 0) {
			// The pair layout matches the other series: keys at even indexes from 2, each value at
			// the next index.
			for (int i = 2 ; i < fields.length - 1 ; i += 2) {
				if (fields[i].equals("1")) count = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("2")) m = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i+1]));
				else if (fields[i].equals("3")) priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[i+1]));
				else if (fields[i].equals("4")) displacement = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("5")) smoothing = MovingAverages.getFloat(fields[i+1]);
				else if (fields[i].equals("6")) setColor(0, MovingAverages.getColor(fields[i+1]));
				else if (fields[i].equals("7")) lineStyle = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("8")) lineWidth = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("9")) locked = MovingAverages.getBoolean(fields[i+1]);
				else if (fields[i].equals("10")) volumeFactor = MovingAverages.getFloat(fields[i+1]);
				else if (fields[i].equals("11")) setColor(1, MovingAverages.getColor(fields[i+1]));
				else if (fields[i].equals("30")) group = MovingAverages.getInteger(fields[i+1]);
			}
			// When only the first color was given, the second one copies it. This runs only if the
			// string split into fields.
			if (getColor(1) == null) setColor(1, getColor(0));
		}
	}
	
	/**
	 * Holds the defaults for the no-arg and String constructors: period 5, Exponencial,
	 * Fechamento. A non-null color goes into both slots; otherwise the slots keep what
	 * allocateColors gives until load or a setter fills them.
	 */
	private void initialize(int period, MovingAverageType mt, PriceSource pt, Color theColor) {
		count = period;
		m = mt;
		priceSource = pt;
		factor = 10;
		allocateColors(2);
		if (theColor != null) {
			putColor(0, theColor, true);
			putColor(1, theColor, true);
		}
	}
	
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		
		if (source == null) source = new ThemeColors();

		// Keys 1 to 11 and 30 match the String constructor's parsing, so the string carries every
		// setting back. smoothing and volumeFactor go through the percent field writer.
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, count, 5);
		MovingAverages.appendIntField(sb, 2, MovingAverages.fromMovingAverageType(m), 1);
		MovingAverages.appendIntField(sb, 3, MovingAverages.fromPriceSource(priceSource), 0);
		MovingAverages.appendIntField(sb, 4, displacement, 0);
		MovingAverages.appendPercentField(sb, 5, smoothing, 0f);
		MovingAverages.appendColorField(sb, 6, getColor(0), null);
		MovingAverages.appendIntField(sb, 7, lineStyle, 0);
		MovingAverages.appendIntField(sb, 8, lineWidth, 0);
	    MovingAverages.appendBooleanField(sb, 9, locked, false);
		MovingAverages.appendPercentField(sb, 10, volumeFactor, 0f);
		MovingAverages.appendColorField(sb, 11, getColor(1), null);

		MovingAverages.appendIntField(sb, 30, group, 0);

		return sb.toString();
	}

	@Override
	final void load(ThemeColors theme, boolean superimposed) {
		source = theme;
		putColor(0, source.noticeColor, superimposed);
		putColor(1, source.noticeColor, superimposed);
	}

	@Override
	final boolean isLegendVisible() {
		return false;
	}

	@Override
	public final ChartSeries newInstance() {
		MovingAverage copy;
		(copy = new MovingAverage(count, m, priceSource, null)).volumeFactor = volumeFactor;
		copy.smoothing = smoothing;
		copy.displacement = displacement;
		copy.lineStyle = lineStyle;
		copy.lineWidth = lineWidth;
		copy.locked = locked;
		copy.currentIndex = currentIndex;
		copy.group = group;
		copyColorsTo(copy);

		return copy;
	}
	
	@Override
	final String buildTitle() {
		return describe();
	}

	@Override
	final String getLabelAt(int precision) {

		double value = 0.0;
		// Reads the newest value, steps back by a negative displacement and clamps at 0. For
		// example, 100 values with displacement -3 give index 96. Float data is checked first.
		if (floatData != null && floatData[0].length > 0) {
			int index = floatData[0].length - 1;
			if (displacement < 0) index += displacement;
			if (index < 0) index = 0;
			value = floatData[0][index];
		} else if (doubleData != null && doubleData[0].length > 0) {
			int index = doubleData[0].length - 1;
			if (displacement < 0) index += displacement;
			if (index < 0) index = 0;
			value = doubleData[0][index];
		}
		// Float.MIN_VALUE is shown as 0.
		if (value == Float.MIN_VALUE) value = 0.0;
		String legendFormat = "%s - [%,.*f]";
		// Values of a million or more are shown without decimals. Otherwise precision replaces the
		// star: a 9-period exponential on the close with value 12.3456 and precision 2 gives "MME
		// 9 - [12.35]".
		if (value >= 1000000.0) legendFormat = "%s - [%,.0f]"; 
		else legendFormat = legendFormat.replace("*", String.format("%d", precision));
		return String.format(legendFormat, describe(), value);
	}

	@Override
	final void setFloatValues(float values[]) {
		floatData = null;
		doubleData = null;
		// offset is set before the empty-input return, so it holds count + 1 even when no data is
		// stored.
		offset = count + 1;
		if (values == null || values.length == 0) return;
		size = values.length;
		floatData = new float[1][size];
		// VolumeAdjusted reads volumes from extra. Every other type goes to computeMovingAverage
		// with volumeFactor. Both write floatData[0] up to index size - 1.
		if (m == MovingAverageType.VolumeAdjusted) 
			MovingAverages.volumeWeightedAverage(values, MovingAverages.extractVolumes(extra, ChartCategory.Financeiro), size - 1, count, floatData[0]);
		else 
			MovingAverages.computeMovingAverage(values, size - 1, count, m, volumeFactor, floatData[0]);
		// The shift runs on the computed average before the smoothing decay.
		shiftFloat(displacement);
		applyFloatDecay(smoothing);
	}

	@Override
	final void setDoubleValues(double[] values) {
		floatData = null;
		doubleData = null;
		offset = count + 1;
		if (values == null || values.length == 0) return;
		size = values.length;
		doubleData = new double[1][size];
		// Follows the same steps as setFloatValues, but fills doubleData and uses smooth as the
		// routine for types other than VolumeAdjusted.
		if (m == MovingAverageType.VolumeAdjusted) 
			MovingAverages.volumeWeightedAverage(values, MovingAverages.extractVolumes(extra, ChartCategory.Financeiro), size - 1, count, doubleData[0]);
		else
			MovingAverages.smooth(values, size - 1, count, m, volumeFactor, doubleData[0]);
		shiftDouble(displacement);
		applyDoubleDecay(smoothing);
	}

	@Override
	final void setValueList(ArrayList v) {
		floatData = null;
		doubleData = null;
		offset = count + 1;
		if (v == null || v.size() == 0) return;
		size = v.size();
		floatData = new float[1][size];
		// Prices are taken from each bar according to priceSource, and volumes come from the same
		// list.
		if (m == MovingAverageType.VolumeAdjusted) 
			MovingAverages.volumeWeightedAverage(MovingAverages.extractPrices(v, priceSource), MovingAverages.extractVolumes(v, ChartCategory.Financeiro), size - 1, count, floatData[0]);
		else 
			MovingAverages.computeMovingAverage(MovingAverages.extractPrices(v, priceSource), size - 1, count, m, volumeFactor, floatData[0]);
		shiftFloat(displacement);
		applyFloatDecay(smoothing);
	}

	@Override
	final ArrayList computeValues(int date, int shift) {
		ArrayList values = new ArrayList();
		// Dates before offset, which is count + 1, get no point.
		if (chart == null || date < (offset)) return values;
		double value = 0.0;
		double scale = 0.0;
		// Dates past the shifted end are capped. With size 50 and displacement 2, max is 51, so
		// date 60 plots the value at 51. If the capped date is still outside the stored row, the
		// point's value stays 0.
		int max = size - 1 + displacement;
		if (date > max) date = max;

		if (chart != null) scale = chart.maxValue;
		if (floatData != null && date < floatData[0].length) 
				value = (double) floatData[0][date]; 
			else if (doubleData != null && date < doubleData[0].length) 
				value = doubleData[0][date]; 
		// Only the first color is used for the point.
		values.add(new PlotPoint(value, scale, getColor(0), chart.valueToCoord(value), source.labelColor, shift));
		return values;
	}
	
	private String describe() {
		return buildLabel(m, priceSource, count, displacement, currentIndex);
	}
	
	/**
	 * Joins MM, a type code, the count (plus the displacement when it is non-zero) and a price
	 * suffix. For example, Aritmetica, 20, displacement 3, Maximo and currentIndex 0 give "MMA
	 * 20,3 (max)". A currentIndex above 4 replaces the price suffix with " (ind)", and Fechamento
	 * adds no suffix.
	 */
	static String buildLabel(MovingAverageType ma, PriceSource source, int count, int displacement, int currentIndex) {
		StringBuffer sb = new StringBuffer();
		sb.append("MM");
		switch (ma) {
		case Aritmetica: sb.append("A "); break;
		case Exponencial: sb.append("E "); break;
		case ExponencialDupla: sb.append("ED "); break;
		case ExponencialTripla: sb.append("ET "); break;
		case Ponderada: sb.append("P "); break;
		case Triangular: sb.append("T "); break;
		case Wilder: sb.append("W "); break;
		
		case TimeSeries: 		sb.append("TS "); break;
		case Adaptiva: 			sb.append("AD "); break;
		case Variavel: 			sb.append("V "); break;
		case Vidya: 			sb.append("VD "); break;
		case Hull: 				sb.append("H "); break;
		case ZeroLag: 			sb.append("ZL "); break;
		case VolumeAdjusted: 	sb.append("VA "); break;
		case Tillson: 			sb.append("T3 "); break;
		case GeneralizedDema: 	sb.append("GD "); break;
		}
		if (displacement == 0) sb.append(String.format("%d", count));
		else sb.append(String.format("%d,%d", count, displacement));
		if (currentIndex > 4) sb.append(" (ind)");
		else switch (source) {
		case Abertura: sb.append(" (abe)"); break;
		case Maximo: sb.append(" (max)"); break;
		case Minimo: sb.append(" (min)"); break;
		case Medio: sb.append(" (med)"); break;
		}
		return sb.toString();
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean superimposed) {
		return new MovingAverageEditor(this, superimposed);
	}
}
