/*
 * Derives one price line from each trade record's open, close and finalCapital, using one of three
 * formulas selected by priceType. priceType is also exposed through ValueProvider.getValue.
 * Settings are saved and restored through the numbered fields of the string constructor and
 * toString. setValueList fills a single data row, which computeValues and getLabelAt read.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class PriceTypeIndicator extends ChartSeries implements ValueProvider {

	/**
	 * Only 0 and 1 have their own branch; any other value takes the weighted formula and title in
	 * setValueList, buildTitle and getLabelAt.
	 */
	private int priceType = 0; // 0=AveragePrice, 1=TypicalPrice, 2=WeightedClose
	/**
	 * Theme colour picked for priceType. load hands it to putColor for slot 0; it is not written
	 * by toString or copied by newInstance.
	 */
	private Color color = null;

	PriceTypeIndicator() {
		super();
		init();
	}

	PriceTypeIndicator(int priceType) {
		super();
		init();
		this.priceType = priceType;
		// A priceType other than 0, 1 or 2 keeps the orangeThree set by init.
		if (this.priceType == 0)
			color = ThemePalette.orangeThree;
		else if (this.priceType == 1)
			color = ThemePalette.noticeColor;
		else if (this.priceType == 2)
			color = ThemePalette.dangerColor;
	}

	PriceTypeIndicator(String indParams) {
		super();
		init();
		String params[] = MovingAverages.splitFields(indParams);

		if (params != null && params.length > 0) {
			// Same pair layout as the other series: keys start at index 2, and values sit at i +
			// 1. Field 2 writes colour slot 0 through setColor, not the color field.
			for (int i = 2; i < params.length - 1; i += 2) {
				if (params[i].equals("1")) {
					priceType = MovingAverages.getInteger(params[i + 1]);
				} else if (params[i].equals("2")) {
					setColor(0, MovingAverages.getColor(params[i + 1]));
				} else if (params[i].equals("3")) {
					lineStyle = MovingAverages.getInteger(params[i + 1]);
				} else if (params[i].equals("4")) {
					lineWidth = MovingAverages.getInteger(params[i + 1]);
				} else if (params[i].equals("5")) {
					locked = MovingAverages.getBoolean(params[i + 1]);
				} else if (params[i].equals("30")) {
					group = MovingAverages.getInteger(params[i + 1]);
				}
			}
		}
	}

	private void init() {
		color = ThemePalette.orangeThree;
		factor = 24;
		allocateColors(1);
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		if (source == null) {
			source = new ThemeColors();
		}
		// Unlike the other series, the colour field is given a null default here, and lineStyle
		// defaults to 0.
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(sb, 1, priceType, 0);
		MovingAverages.appendColorField(sb, 2, getColor(0), null);
		MovingAverages.appendIntField(sb, 3, lineStyle, 0);
		MovingAverages.appendIntField(sb, 4, lineWidth, 0);
		MovingAverages.appendBooleanField(sb, 5, locked, false);
		MovingAverages.appendIntField(sb, 30, group, 0);
		return sb.toString();
	}

	@Override
	final void load(ThemeColors colors, boolean fill) {
		source = colors;
		// When fill is true, the colour is re-chosen from the given theme. Otherwise, the colour
		// last set by a constructor or an earlier load is kept before putColor receives it.
		if (fill) {
			if (priceType == 0)
				color = source.orangeThree;
			else if (priceType == 1)
				color = source.noticeColor;
			else if (priceType == 2)
				color = source.dangerColor;
		}
		putColor(0, color, fill);
	}

	@Override
	public final ChartSeries newInstance() {
		PriceTypeIndicator instance = new PriceTypeIndicator();
		instance.priceType = priceType;
		instance.lineStyle = lineStyle;
		instance.lineWidth = lineWidth;
		instance.locked = locked;
		instance.currentIndex = currentIndex;
		instance.group = group;
		copyColorsTo(instance);
		return instance;
	}

	@Override
	public final int getValue() {
		return priceType;
	}

	@Override
	final String buildTitle() {
		if (priceType == 0)
			return "Preço Médio";
		else if (priceType == 1)
			return "Preço Típico";
		return "Fechamento Ponderado";
	}

	@Override
	final boolean isSub() {
		return true;
	}

	@Override
	final boolean isLegendVisible() {
		return true;
	}

	@Override
	final boolean isCandle() {
		return true;
	}

	@Override
	final boolean isNumeric() {
		return true;
	}

	@Override
	final void setFloatValues(float[] values) {
	}

	@Override
	final void setDoubleValues(double[] values) {
	}

	@Override
	final void setValueList(ArrayList trades) {
		floatData = null;
		doubleData = null;
		offset = 0;
		if (trades == null || trades.size() == 0) {
			return;
		}

		int n = trades.size();
		TradeRecord tr;
		// One row, one column per record.
		floatData = new float[1][n];

		// Example with open 10, close 12 and finalCapital 14: average gives 11, typical gives 12,
		// and weighted gives (10 + 12 + 28) / 4 = 12.5.
		if (priceType == 0) { // Average Price
			for (int i = 0; i <= n - 1; i++) {
				tr = (TradeRecord) trades.get(i);
				floatData[0][i] = (tr.open + tr.close) / 2f;
			}
		} else if (priceType == 1) { // Typical Price
			for (int i = 0; i <= n - 1; i++) {
				tr = (TradeRecord) trades.get(i);
				floatData[0][i] = (tr.open + tr.close + tr.finalCapital) / 3f;
			}
		} else { // Weighted Close
			for (int i = 0; i <= n - 1; i++) {
				tr = (TradeRecord) trades.get(i);
				floatData[0][i] = (tr.open + tr.close + tr.finalCapital * 2f) / 4f;
			}
		}
	}

	@Override
	final ArrayList computeValues(int d, int x) {
		ArrayList points = new ArrayList();
		// Indices below offset (0 here) or past the row length yield an empty list.
		if (chart != null && floatData != null && floatData.length > 0) {
			if (d >= offset) {
				if (d < floatData[0].length) {
					double p = 0;
					if (chart != null) {
						p = chart.maxValue;
					}
					points.add(new PlotPoint(floatData[0][d], p, colors[0],
							chart.valueToCoord(floatData[0][d]), source.labelColor, x));
				}
			}
		}
		return points;
	}

	@Override
	final String getLabelAt(int index) {
		String label = "";
		// The label shows the row's last value, not the value at index, and index becomes the
		// decimal count: index 3 formats the value as "%,.3f". Without data the label is empty.
		if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
			float val = floatData[0][floatData[0].length - 1];
			if (priceType == 0) {
				label = String.format("Preço Médio - [%,.*f]".replace("*",
						String.format("%d", index)), val);
			} else if (priceType == 1) {
				label = String.format("Preço Típico - [%,.*f]".replace("*",
						String.format("%d", index)), val);
			} else {
				label = String.format("Fechamento Ponderado - [%,.*f]".replace("*",
						String.format("%d", index)), val);
			}
		}
		return label;
	}

	@Override
	final IndicatorOptionsPanel createLegend(boolean fill) {
		return new SingleColorSettingsPanel(this, fill);
	}

}
