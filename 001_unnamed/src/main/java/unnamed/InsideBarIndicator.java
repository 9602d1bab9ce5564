/*
 * Flags inside bars, meaning bars whose open and close stay within those of a reference bar, and
 * tags each one 1 or 2 by direction in floatData[0]. Nothing is plotted. The chart reads the tags
 * per bar through getColorAt, which maps each tag to one of four colour slots. load derives the
 * default colours from the theme, while the constructors, toString and newInstance keep the
 * settings under the same numeric keys.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class InsideBarIndicator
	extends ChartSeries
{
	/**
	 * When false, the reference is the last bar that broke out of its own reference, so a run of
	 * bars can all sit inside one earlier bar. When true, each bar is compared with the bar just
	 * before it.
	 */
	boolean compareToPrevious;
	/**
	 * Theme-derived default colour, null until load runs; toString uses it as the colour default.
	 */
	private Color primaryColor;
	private Color secondaryColor;

	@Override
	final boolean isLegendVisible() {
		return false;
	}

	@Override
	final boolean isCandle() {
		return true;
	}

	@Override
	final boolean isDrawable() {
		return false;
	}

	@Override
	final boolean isTopDrawn() {
		return true;
	}

	InsideBarIndicator(final String data) {
		this.compareToPrevious = false;
		this.primaryColor = null;
		this.secondaryColor = null;
		this.init();
		final String[] fields;
		if ((fields = MovingAverages.splitFields(data)) != null && fields.length > 0) {
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					this.compareToPrevious = MovingAverages.getBoolean(fields[i + 1]);
				}
				else if (fields[i].equals("2")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("3")) {
					this.setColor(1, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("4")) {
					this.locked = MovingAverages.getBoolean(fields[i + 1]);
				}
				else if (fields[i].equals("5")) {
					this.setColor(2, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("6")) {
					this.setColor(3, MovingAverages.getColor(fields[i + 1]));
				}
				else if (fields[i].equals("30")) {
					group = MovingAverages.getInteger(fields[i + 1]);
				}	
			}
		}
	}

	InsideBarIndicator() {
		this.compareToPrevious = false;
		this.primaryColor = null;
		this.secondaryColor = null;
		this.init();
	}

	private void init() {
		this.factor = 98;
		this.allocateColors(4);
	}

	@Override
	public final String toString() {
		final StringBuffer result = new StringBuffer();
		if (source == null) {
			source = new ThemeColors();
		}
		MovingAverages.appendIntField(result, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendBooleanField(result, 1, compareToPrevious, false);
		MovingAverages.appendColorField(result, 2, this.getColor(0), this.primaryColor);
		MovingAverages.appendColorField(result, 3, this.getColor(1), this.secondaryColor);
		MovingAverages.appendBooleanField(result, 4, this.locked, false);
		MovingAverages.appendColorField(result, 5, this.getColor(2), this.primaryColor);
		MovingAverages.appendColorField(result, 6, this.getColor(3), this.secondaryColor);
		MovingAverages.appendIntField(result, 30, group, 0);
		return result.toString();
	}

	@Override
	final void load(final ThemeColors source, final boolean apply) {
		this.source = source;
		// Defaults are computed once and then kept, unless apply asks to recompute them from the
		// current theme. Light themes use the caret colour and orange; others use the notice
		// colour for both.
		if (this.primaryColor == null || apply) {
			if (this.source.isLightMode()) {
				this.primaryColor = this.source.caretColor;
				this.secondaryColor = Color.orange;
			}
			else {
				this.primaryColor = this.source.noticeColor;
				this.secondaryColor = this.source.noticeColor;
			}
		}
		this.putColor(0, this.primaryColor, apply);
		this.putColor(1, this.secondaryColor, apply);
		this.putColor(2, this.primaryColor, apply);
		this.putColor(3, this.secondaryColor, apply);
	}

	@Override
	public final ChartSeries newInstance() {
		final InsideBarIndicator clone = new InsideBarIndicator();
		clone.compareToPrevious = compareToPrevious;
		clone.locked = this.locked;
		clone.currentIndex = this.currentIndex;
		clone.group = group;
		this.copyColorsTo(clone);
		return clone;
	}

	@Override
	final String buildTitle() {
		String name = "Inside Bar/Candle";
		// The title depends on the chart's first series: price chart types 1, 6 and 8 give the
		// candle name, 2 and 3 the bar name, and any other type the combined name.
		if (this.chart != null && this.chart.getSeriesType() == 1) {
			final PriceSeries prices = (PriceSeries)this.chart.getSeries(0);
			switch (prices.chartType) {
				case 1:
				case 6:
				case 8: {
					name = "Inside Candle";
					break;
				}
				case 2:
				case 3: {
					name = "Inside Bar";
					break;
				}
			}
		}
		return name;
	}

	@Override
	final String getLabelAt(final int index) {
		return this.buildTitle();
	}

	@Override
	final Color getColorAt(final int rule, final int index) {
		Color color = null;
		// Unflagged bars and indexes past the data yield null. Rule 0 maps tags 1 and 2 to slots 0
		// and 2; every other rule maps them to slots 1 and 3.
		if (this.floatData != null && index < this.floatData[0].length && this.floatData[0][index] != 0.0f) {
			if (rule == 0) {
				if (this.floatData[0][index] == 1.0f) {
					color = this.getColor(0);
				}
				else if (this.floatData[0][index] == 2.0f) {
					color = this.getColor(2);
				}
			}
			else if (this.floatData[0][index] == 1.0f) {
				color = this.getColor(1);
			}
			else if (this.floatData[0][index] == 2.0f) {
				color = this.getColor(3);
			}
		}
		return color;
	}

	@Override
	final void setFloatValues(final float[] values) {
	}

	@Override
	final void setDoubleValues(final double[] values) {
	}

	@Override
	final void setValueList(final ArrayList source) {
		this.floatData = null;
		this.doubleData = null;
		this.offset = 0;
		if (source == null || source.size() == 0) {
			return;
		}
		final int count = source.size();
		int startAt = 0;
		// The price series' priceSource selects the direction test below: 0 compares finalCapital
		// with initialCapital, and any other value compares it with previousFinal.
		if (this.getChart() != null) {
			final ChartSeries priceSeries = this.getChart().getSeries(0);
			if (priceSeries instanceof PriceSeries) {
				startAt = ((PriceSeries)priceSeries).priceSource;
			}
		}
		this.floatData = new float[1][count];
		// Bar 0 serves only as the first reference and keeps tag 0.
		TradeRecord previous = (TradeRecord)source.get(0);
		for (int i = 1; i < count; ++i) {
			final TradeRecord record = (TradeRecord)source.get(i);
			if (this.compareToPrevious) {
				previous = (TradeRecord)source.get(i - 1);
			}
			// Example with a reference at open 10 and close 8: a bar with open 9.5 and close 8.5
			// is inside. A bar opening at 10.5 breaks out, gets 0, and becomes the new reference
			// when compareToPrevious is false.
			if (record.open > previous.open || record.close < previous.close) {
				previous = record;
				this.floatData[0][i] = 0.0f;
			}
			else {
				// bar lies inside the reference bar: 1 = rising, 2 = falling
				float start;
				if (startAt == 0) {
					start = record.initialCapital;
				}
				else {
					start = record.previousFinal;
				}
				// A tie with the start value counts as rising and gets tag 1.
				if (record.finalCapital >= start) {
					this.floatData[0][i] = 1.0f;
				}
				else {
					this.floatData[0][i] = 2.0f;
				}
			}
		}
	}

	@Override
	final ArrayList computeValues(final int index, final int xPos) {
		// Returns null instead of points; this series' output is read through getColorAt.
		return null;
	}

	@Override
	final IndicatorOptionsPanel createLegend(final boolean dialog) {
		return new ColorRulePanel(this, dialog);
	}


}
