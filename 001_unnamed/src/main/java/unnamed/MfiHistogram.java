/*
 * Builds a one-row histogram from a list of TradeRecord bars. setValueList computes (open - close)
 * / extra for every bar, then scales the whole row by one power of ten so the last value reaches
 * magnitude 100. The String constructor and toString read and write the same numbered key/value
 * settings. load supplies a ThemeColors that toString and computeValues also read. computeValues
 * turns one bar of the stored row into a PlotPoint, and getLabelAt shows the last value in the
 * legend.
 */
package unnamed;

import java.util.ArrayList;

final class MfiHistogram extends ChartSeries {
	
	MfiHistogram() {
		init();
	}
	
	MfiHistogram(String params) {
	
		init();
	
		String fields[];
		if ((fields = MovingAverages.splitFields(params)) != null && fields.length > 0) {
			// Keys sit at even indexes from 2 on, each followed by its value, and the bound keeps
			// fields[i+1] inside the array. The pair at indexes 0 and 1 is not read here, and
			// unknown keys are ignored.
			for (int i = 2 ; i < fields.length - 1 ; i += 2) {
		    	if (fields[i].equals("1")) setColor(0, MovingAverages.getColor(fields[i+1]));
				else if (fields[i].equals("2")) selected = MovingAverages.getBoolean(fields[i+1]);
				else if (fields[i].equals("3")) pointSize = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("4")) lineStyle = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("5")) lineWidth = MovingAverages.getInteger(fields[i+1]);
				else if (fields[i].equals("6")) locked = MovingAverages.getBoolean(fields[i+1]);
				else if (fields[i].equals("30")) group = MovingAverages.getInteger(fields[i+1]);
			}
		}
	}

	private void init() {
		selected = true;
		pointSize = 2;
		factor = 57;
		allocateColors(1);
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();

		// A ThemeColors is created when none was loaded, so the noticeColor default for key 1 can
		// be read. The keys below match the ones the String constructor parses back.
		if (source == null) source = new ThemeColors();

		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendColorField(sb, 1, getColor(0), source.noticeColor);
		MovingAverages.appendBooleanField(sb, 2, selected, true);
		MovingAverages.appendIntField(sb, 3, pointSize, 2);
	    MovingAverages.appendIntField(sb, 4, lineStyle, 0);
	    MovingAverages.appendIntField(sb, 5, lineWidth, 0);
	    MovingAverages.appendBooleanField(sb, 6, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);

		return sb.toString();
	}

	@Override
	final void load(ThemeColors theme, boolean superimposed) {
		source = theme;
		putColor(0, source.noticeColor, superimposed);
	}

	@Override
	public final ChartSeries newInstance() {
		MfiHistogram copy = new MfiHistogram();
		copy.selected = selected;
	    copy.lineStyle = lineStyle;
	    copy.lineWidth = lineWidth;
		copy.pointSize = pointSize;
		copy.locked = locked;
		copy.currentIndex = currentIndex;
		copy.group = group;
		copyColorsTo(copy);

		return copy;
	}

	@Override
	final String buildTitle() {
		String legend = "MFI";
		if (selected) legend = String.format("%s Histograma", legend);
		return legend;
	}
	
	@Override
	final String getLabelAt(int precision) {

		String legend = buildTitle();
		
		// offset is 0 after setValueList, so any non-empty row qualifies. With precision 2 the
		// format becomes "%s - [%,.2f]", which gives for example "MFI Histograma - [1,234.50]".
		if (floatData != null && floatData.length > 0 && floatData[0].length > (offset)) {
			int date = floatData[0].length - 1;
			String format = "%s - [%,.*f]";
			format = format.replace("*", String.format("%d", precision));
			legend = String.format(format, legend, floatData[0][date]);			
		}
		return legend;
	}

	@Override
	final boolean isPercent() {
		return true;
	}

	@Override
	final boolean isNumeric() {
		return true;
	}

	/**
	 * Array input is ignored; this series fills its data only from setValueList.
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
		floatData = new float[1][n];
		float rawValues[] = floatData[0];

		// The last index passed is n - 1, which is always below v.size(), so computeMFI returns
		// true here.
		boolean success = computeMFI(v, n - 1, rawValues);

		if (success) {
			// scale up by powers of ten until the last value reaches 100 (at most 10 steps)
			float scale = 1.0f;
			int p = rawValues.length - 1;
			// Example: a last value of 0.0123 becomes 0.123, 1.23 and 12.3, then 123 at scale
			// 10000, which stops the loop. A last value of 0 runs all 10 steps and leaves scale at
			// 1e10. Every element gets the same scale, so the bars keep their proportions.
			for (int i = 0 ; Math.abs(rawValues[p] * scale) < 100.0 && i < 10 ; scale *= 10.0f, i++);
			for (int i = 0 ; i <= n - 1 ; i++) rawValues[i] *= scale;
		}
	}

	// per bar: (high - low) / volume, 0 when there is no volume
	private static boolean computeMFI(ArrayList data, int n, float rawValues[]) {
		// Returns false and leaves rawValues untouched when the list is null or n is not a valid
		// last index.
		if (data == null || n >= data.size()) return false;
		for (int i = 0 ; i <= n ; i++) {
			TradeRecord bar = (TradeRecord) data.get(i);
			// Each element is open minus close divided by the bar's extra value. Bars whose extra
			// is zero or less get 0 instead of a division.
			if (bar.extra > 0f) rawValues[i] = (bar.open - bar.close) / bar.extra;
			else rawValues[i] = 0f;
		}
		return true;
	}
	
	@Override
	final ArrayList computeValues(int date, int shift) {
		ArrayList values = new ArrayList();
		// Returns an empty list without a chart or data, or when date is outside the row.
		// Otherwise it adds one point with the value, the chart's maxValue and its coordinate.
		// source.labelColor is read, so source must already be set, as load does.
		if (chart == null || floatData == null || floatData.length == 0 || date < offset || date >= floatData[0].length) return values;
		double maxValue = 0.0;
		if (chart != null) maxValue = chart.maxValue;
		values.add(new PlotPoint(floatData[0][date], maxValue, colors[0], chart.valueToCoord(floatData[0][date]), source.labelColor, shift));
		return values;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean superimposed) {
		return new HistogramEditor(this, superimposed);
	}
}
