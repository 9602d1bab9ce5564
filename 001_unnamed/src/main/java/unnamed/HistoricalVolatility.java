/*
 * Computes a single-row numeric indicator through MovingAverages.computeVolatility over a window
 * of count records, using the chosen averaging method and the two include flags. Settings make a
 * round trip through a numbered key/value string: the String constructor reads the keys and
 * toString writes them back against defaults, so each key number must mean the same field in both.
 * load sets the theme colours before drawing. setValueList fills floatData, and computeValues and
 * getLabelAt then read it. getDerived adds a 9-period arithmetic average drawn in the private
 * colour.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class HistoricalVolatility extends ChartSeries {
	/**
	 * Colour passed to the derived moving average. load sets it from the theme and newInstance
	 * copies it, but toString does not write it out.
	 */
	private Color color;
	MovingAverageType method = MovingAverageType.Exponencial;
	boolean includeCurrent = true;
	boolean includePrevious = true;
	
	HistoricalVolatility() {
		init(21);
	}

	/**
	 * Pairs are read from index 2 on, as key at i and value at i+1, so a trailing key with no
	 * value is skipped. Unknown keys are ignored, and absent keys keep the defaults from init and
	 * the field initialisers.
	 */
	HistoricalVolatility(String def) {
		init(21);
		String[] list = MovingAverages.splitFields(def);
		if (list == null || list.length <= 0) return;
		for (int i = 2; i < list.length-1; i+=2) {
			if (list[i].equals("1")) {
				count = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("2")) {
				setColor(0, MovingAverages.getColor(list[i+1]));
			} 
			else if (list[i].equals("3")) {
				lineStyle = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("4")) {
				lineWidth = MovingAverages.getInteger(list[i+1]);
			}
			else if (list[i].equals("5")) {
				method = MovingAverages.toMovingAverageType(MovingAverages.getInteger(list[i+1]));
			}
			else if (list[i].equals("6")) {
				includeCurrent = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("7")) {
				includePrevious = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("8")) {
				locked = MovingAverages.getBoolean(list[i+1]);
			}
			else if (list[i].equals("30")) {
				group = MovingAverages.getInteger(list[i+1]);
			}
		}
	}
	
	private void init(int period) {
		count = 21;
		factor = 30;
		allocateColors(1);
	}

	@Override
	public final String toString() {
		// Field numbers match the keys the String constructor reads, except field 0, which carries
		// the type code from factor and is not read back there. source is created on demand so the
		// colour default can be read even before load has run.
		StringBuffer sb = new StringBuffer();
		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, count, 21);
		MovingAverages.appendColorField(sb, 2, getColor(0), source.orangeAccent);
		MovingAverages.appendIntField(sb, 3, lineStyle, 0);
		MovingAverages.appendIntField(sb, 4, lineWidth, 0);
		MovingAverages.appendIntField(sb, 5, MovingAverages.fromMovingAverageType(method), 1);
		MovingAverages.appendBooleanField(sb, 6, includeCurrent, true);
		MovingAverages.appendBooleanField(sb, 7, includePrevious, true);
		MovingAverages.appendBooleanField(sb, 8, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
	}

	@Override
	final void load(ThemeColors source, boolean override) {
		// Slot 0 takes the orange accent through putColor, which is passed the override flag. The
		// private colour is replaced only when it is unset or override is true.
		this.source = source;
		putColor(0, this.source.orangeAccent, override);
		if (color == null || override) {
			color = this.source.dangerColor;
		}
	}
	
	@Override
	public final ChartSeries newInstance() {
		HistoricalVolatility indicator = new HistoricalVolatility();
		indicator.color = color;
		indicator.count = count;
		indicator.method = method;
		indicator.lineStyle = lineStyle;
		indicator.lineWidth = lineWidth;
		indicator.includePrevious = includePrevious;
		indicator.includeCurrent = includeCurrent;
		indicator.locked = locked;
		indicator.currentIndex = currentIndex;
		indicator.group = group;
		copyColorsTo(indicator);
		return indicator;
	}

	@Override
	final String buildTitle() {
		return String.format("Volatilidade Histórica (%d)", count);
	}
	
	@Override
	final String getLabelAt(int decimals) {
		String title = "Volatilidade Histórica";
		// A value is shown only once the row is longer than offset. With count 21 the offset is
		// 22, so at least 23 records are needed.
		if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
			float value = floatData[0][floatData[0].length-1];
			String format = "%s (%d) - [%,.*f]";
			format = format.replace("*", String.format("%d", decimals));			 
			title = String.format(format, title, count, value);
		}
	    return title;
	}

	@Override
	final boolean isNumeric() {
		return true;
	}
	
	@Override
	final ChartSeries getDerived() {
		return new MovingAverage(9, MovingAverageType.Aritmetica, PriceSource.Fechamento, color);
	}

	@Override
	final void setFloatValues(float[] values) {
	}

	@Override
	final void setDoubleValues(double[] values) {
	}
	
	@Override
	final void setValueList(ArrayList dataList) {
		floatData = null;
		doubleData = null;
		// offset is set before the empty-input return. On empty input floatData stays null, which
		// computeValues and getLabelAt treat as nothing to draw.
		offset = (count + 1);
		if (dataList == null || dataList.size() == 0) return;
		int num_records = dataList.size();
		floatData = new float[1][num_records];
		MovingAverages.computeVolatility(dataList, num_records-1, count, method, type, index, includeCurrent, includePrevious, floatData[0]);
	}
	
	@Override
	final ArrayList computeValues(int index, int tw) {
		ArrayList result = new ArrayList();
		if (chart == null || floatData == null || floatData.length <= 0) return result;
		// Indices inside the warm-up window below offset, and indices past the row, yield an empty
		// list instead of a point.
		if (index < offset || index >= floatData[0].length) return result;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		result.add(new PlotPoint(floatData[0][index], maxValue, colors[0], chart.valueToCoord(floatData[0][index]), source.labelColor, tw));
		return result;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean isSpot) {
		return new OptionsPanel(this, isSpot);
	}
}
