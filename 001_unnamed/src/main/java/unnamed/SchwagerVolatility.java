/*
 * Computes one volatility ratio per bar from a list of TradeRecord bars and keeps its settings in
 * a field-coded string. setValueList fills a single row of floatData with one value per bar: the
 * bar's trueRange over open, close and previousFinal, divided by the trueRange of the highest open
 * and lowest close in a window of count bars ending at that bar. computeValues turns one stored
 * value into a PlotPoint once a chart is attached, and getLabelAt appends the newest value to the
 * title. toString and the string constructor share the field codes 1 count, 2 color, 3 line style,
 * 4 line width, 5 locked and 30 group.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Each bar's value is its own trueRange(open, close, previousFinal) divided by the trueRange of
 * the highest open and lowest close over the last count bars.
 */
final class SchwagerVolatility extends ChartSeries {

	SchwagerVolatility() {
        this.init(14);
	}

	/**
	 * Defaults are set first and then overridden by code/value pairs read from index 2 onward, so
	 * elements 0 and 1 are never read as settings. Unknown codes are ignored, and a trailing code
	 * with no value is dropped by the length - 1 bound.
	 */
	SchwagerVolatility(String serie) {
		init(14);
		String[] serieSplit;
		if((serieSplit = MovingAverages.splitFields(serie)) != null && serieSplit.length > 0) {
			for(int index = 2; index < serieSplit.length - 1; index += 2) {
				if(serieSplit[index].equals("1"))
					count = MovingAverages.getInteger(serieSplit[index + 1]);
				else if(serieSplit[index].equals("2"))
					setColor(0, MovingAverages.getColor(serieSplit[index + 1]));
				else if(serieSplit[index].equals("3"))
					lineStyle = MovingAverages.getInteger(serieSplit[index + 1]);
				else if(serieSplit[index].equals("4"))
					lineWidth = MovingAverages.getInteger(serieSplit[index + 1]);
				else if(serieSplit[index].equals("5"))
					locked = MovingAverages.getBoolean(serieSplit[index + 1]);
				else if(serieSplit[index].equals("30"))
					group = MovingAverages.getInteger(serieSplit[index + 1]);
			}
		}
	}

    /**
     * Shared by both constructors: a 14-bar window and one color slot, index 0, which is the line
     * color.
     */
    private void init(int coloresMax) {
        count = 14;
        factor = 87;
        allocateColors(1);
    }

	@Override
	public final String toString() {
		StringBuffer buffer = new java.lang.StringBuffer();

		if(source == null)
			source = new ThemeColors();

        // The codes written here must match the ones parsed by the string constructor. The last
        // argument of each call is the same default that init or load gives that field, such as 14
        // for count and blueDim for color 0.
        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
        MovingAverages.appendIntField(buffer, 1, count, 14);
        MovingAverages.appendColorField(buffer, 2, getColor(0), source.blueDim);
        MovingAverages.appendIntField(buffer, 3, lineStyle, 0);
        MovingAverages.appendIntField(buffer, 4, lineWidth, 0);
        MovingAverages.appendBooleanField(buffer, 5, locked, false);
        MovingAverages.appendIntField(buffer, 30, group, 0);

		return buffer.toString();
	}
	
	@Override
	final void load(ThemeColors source, boolean force) {
        // The theme is kept because toString reads blueDim from it and computeValues reads
        // labelColor from it; force is passed on to putColor unchanged.
        this.source = source;
		putColor(0, this.source.blueDim, force);
	}
	
	@Override
	public final ChartSeries newInstance() {
		SchwagerVolatility aaux = new SchwagerVolatility();
		aaux.count = count;
        aaux.lineStyle = lineStyle;
        aaux.lineWidth = lineWidth;
        aaux.locked = locked;
        aaux.selected = selected;
        aaux.group = group;
        copyColorsTo(aaux);
		return aaux;
	}

	@Override
	final String buildTitle() {
		return (String.format("Taxa de Volatilidade Schwager (%d)", count));
	}

	@Override
	final String getLabelAt(int places) {
		String titulo = buildTitle();
		if(floatData != null && floatData.length > 0 && floatData[0].length > offset) {
			float valor = floatData[0][floatData[0].length - 1];
			// The "*" in the pattern is replaced by places, so places 2 gives "%s - [%,.2f]" and a
			// value such as 1234.5 is shown as "1,234.50".
			titulo = String.format("%s - [%,.*f]".replace("*", String.format("%d", places)), titulo, valor);
		}
		return titulo;
	}
	
	@Override
	final boolean isNumeric() {
		return true;
	}

	@Override
	final void setFloatValues(float[] values) {
        // this series' data is based on another data series
	}
	
	@Override
	final void setDoubleValues(double[] values) {
        // this series' data is based on another data series
	}

	@Override
	final void setValueList(ArrayList valueList) {
        // Reset the internal data table
        floatData = null;
        doubleData = null;
		
		// Indicator's start offset
		offset = count + 1;
		
		if(valueList == null || valueList.size() == 0)
			return;
		
		// Create the data table
		final int nBarras = valueList.size();
		floatData = new float[1][nBarras];
		
        // Copy reference values
		final int periods = count;
        final float[] valores = floatData[0];
        final int endIndex = nBarras - 1;
        final ArrayList registros = valueList;

		// Walk through all value list records
        if(valueList != null && endIndex < registros.size()) {
		    for(int index = 0; index <= endIndex; index++) {
                float hLimit = -Float.MAX_VALUE;
                float lLimit = Float.MAX_VALUE;
		
                // Current value
                TradeRecord record = (TradeRecord)registros.get(index);
                float tVerdadeira = MovingAverages.trueRange(record.open,
						        				record.close,
						        				record.previousFinal);
		
				// Window lower limit 
				final int lindex = index - periods + 1;
				for(int inc = lindex; inc >= 0 && inc <= index; inc++) {
					TradeRecord register = (TradeRecord)registros.get(inc);
					if(hLimit < register.open) hLimit = register.open;
					if(lLimit > register.close) lLimit = register.close;
				}
		
				// Limit the range to 1 to avoid division by zero.
				float tRange;
				// When the ratio would divide by zero, the result is the bar's own true range,
				// unscaled.
				if((tRange = MovingAverages.trueRange(hLimit, lLimit, record.previousFinal)) == 0) tRange = 1;
				valores[index] = tVerdadeira / tRange;
			}
		}
	}

	@Override
	final ArrayList computeValues(int posicao, int indice) {
		ArrayList valores = new ArrayList();

		// Is the chart initialized?
		if(chart != null && floatData != null && posicao >= offset && posicao < floatData[0].length) {
            double topValue = 0;
            if(chart != null) topValue = chart.maxValue;
			valores.add(new PlotPoint(floatData[0][posicao], topValue, getColor(0),
										chart.valueToCoord(floatData[0][posicao]),
										source.labelColor, indice));
		}

		return valores;
	}

    @Override
    final IndicatorOptionsPanel createLegend(boolean complete) {
        return new PeriodColorSettingsPanel(this, complete);
    }
}
