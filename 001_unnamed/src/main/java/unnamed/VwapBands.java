/*
 * Computes six price bands around a smoothed price line and plots them as one series. setValueList
 * builds the line with SeriesScale.computeSmoothedPrices over period, then multiplies it by fixed
 * factors into six rows, three above and three below. computeValues emits one PlotPoint per row
 * for a given date, drawing the upper rows with the first color and the lower rows with the
 * second. Settings pass through the numbered key/value string read by the constructor and written
 * by toString, and sourceIndex picks a band label for the display name.
 */
package unnamed;

import java.util.ArrayList;

final class VwapBands extends ChartSeries {
	int period = 0;
	private String title = "VWAP Bands";
	/**
	 * One label per row of floatData, in row order: rows 0-2 are upper bands and rows 3-5 lower
	 * bands.
	 */
	private String[] bandLabels = {"Banda superior 1", "Banda superior 2", "Banda superior 3", "Banda inferior 1", "Banda inferior 2", "Banda inferior 3"};
	
	VwapBands() {
		init();
	}
	
	VwapBands(String params) {
	
		init();
	
		String fields[];
		if ((fields = MovingAverages.splitFields(params)) != null && fields.length > 0) {
			// Keys sit at even indexes from 2, each with its value at the next index.
			for (int i = 2 ; i < fields.length - 1 ; i += 2) {
				if (fields[i].equals("1")) period = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("2")) setColor(0, MovingAverages.getColor(fields[i+1]));
				else if (fields[i].equals("3")) setColor(1, MovingAverages.getColor(fields[i+1]));
				else if (fields[i].equals("4")) lineStyle = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("5")) lineWidth = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("6")) sourceIndex = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("30")) group = MovingAverages.getInteger(fields[i+1]);
			}
		}
	}
	
	private void init() {
		lineStyle = 0;
		lineWidth = 0;
		factor = 108;
		allocateColors(2);
	}
	
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();

		// A ThemeColors is created when none was loaded, so the blueAccent defaults can be read.
		if (source == null) source = new ThemeColors();

		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
	    MovingAverages.appendIntField(sb, 1, period, 0);
		MovingAverages.appendColorField(sb, 2, getColor(0), source.blueAccent);
		MovingAverages.appendColorField(sb, 3, getColor(1), source.blueAccent);
		MovingAverages.appendIntField(sb, 4, lineStyle, 0);
		MovingAverages.appendIntField(sb, 5, lineWidth, 0);
		MovingAverages.appendIntField(sb, 6, sourceIndex, -1);
		MovingAverages.appendIntField(sb, 30, group, 0);
	
		return sb.toString();
	}

	@Override
	final void load(ThemeColors theme, boolean superimposed) {
		source = theme;
		putColor(0, source.blueAccent, superimposed);
		putColor(1, source.blueAccent, superimposed);
	}

	@Override
	public final ChartSeries newInstance() {
		// Copies settings only; the band rows are not copied.
		VwapBands copy = new VwapBands();
		copy.period = period;
		copy.lineStyle = lineStyle;
		copy.lineWidth = lineWidth;
		copy.sourceIndex = sourceIndex;
		copy.currentIndex = currentIndex;
		copy.group = group;
		copyColorsTo(copy);

		return copy;
	}

	@Override
	final String[] getLabels() {
		return bandLabels;
	}

	@Override
	final String getDisplayName() {
		String legend = title;
		// Only indexes above 0 add a label, so 0 and negative values show the plain title.
		// sourceIndex must stay below 6 to index bandLabels. For example, sourceIndex 4 gives
		// "VWAP Bands [Banda inferior 2]".
		if (this.sourceIndex > 0) legend = String.format("%s [%s]", legend, bandLabels[this.sourceIndex]);
		return legend;
	}

	@Override
	final String buildTitle() {
		return title;
	}
	
	@Override
	final String getLabelAt(int precision) {

		String legend = title;
		
		// No value is shown on the annual time frame. Otherwise the legend shows the last value of
		// row 0, the first upper band, with precision decimals.
		if (type != TimeFrame.Anual && floatData != null && floatData[0].length > offset) {
			int date = floatData[0].length - 1;
			String format = "%s - [%,.*f]";
			format = format.replace("*", String.format("%d", precision));
			legend = String.format(format, legend, floatData[0][date]);
		}
		return legend;
	}

	@Override
	final boolean isSub() {
		return true;
	}

	@Override
	final boolean isLegendVisible() {
		return false;
	}
	
	@Override
	final boolean isCandle() {
		return true;
	}

	/**
	 * Array input is ignored; the bands are computed from the bar list that setValueList receives.
	 */
	@Override
	final void setFloatValues(float values[]) {
	}

	@Override
	final void setDoubleValues(double values[]) {
	}
	
	@Override
	final void setValueList(ArrayList v) {
		
		floatData = null;
		doubleData = null;
		offset = 0;
		
		if (v == null || v.size() == 0) return;

		int n = v.size();
		floatData = new float[6][n];
		int p = period;
		float rawValues[][] = floatData;

		// computeBands receives n - 1, always a valid last index for v, so every row gets filled.
		computeBands(v, n - 1, p, rawValues);
	}

	// three bands above and three below the VWAP line, at fixed percentages
	private static void computeBands(ArrayList data, int n, int period, float bands[][]) {
		// The line array has n + 1 slots so that index n, the last bar, fits.
		if (data == null || n >= data.size()) return;
		float vwap[] = new float[n + 1];
		SeriesScale.computeSmoothedPrices(data, n, period, vwap);
		for (int i = 0 ; i <= n ; i++) {
			// Factors step by about a third of a percent. A line value of 100 gives 100.33, 100.67
			// and 101 above, and 99.67, 99.33 and 99 below.
			bands[0][i] = vwap[i] * 1.0033333f;
			bands[1][i] = vwap[i] * 1.0066667f;
			bands[2][i] = vwap[i] * 1.01f;
			bands[3][i] = vwap[i] * 0.99666667f;
			bands[4][i] = vwap[i] * 0.99333334f;
			bands[5][i] = vwap[i] * 0.99f;
		}
	}
	
	@Override
	final ArrayList computeValues(int date, int shift) {
		int band = 0;
		int colorSlot = 0;
		ArrayList values = new ArrayList();
		// Returns an empty list without a chart or data, or when date falls outside the rows.
		// source must be set, as load does, because its labelColor is read.
		if (chart == null || floatData == null || date < offset || date >= floatData[0].length) return values;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		for (band = 0 ; band < floatData.length ; band++) {
			// Rows 0-2 take color slot 0 and rows 3-5 take slot 1, so the upper and lower bands
			// can have different colors.
			colorSlot = band < 3 ? 0 : 1;
			values.add(new PlotPoint(floatData[band][date], maxValue, getColor(colorSlot), chart.valueToCoord(floatData[band][date]), source.labelColor, shift));
		}
		return values;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean superimposed) {
		return new VwapSettingsPanel(this, superimposed);
	}
}
