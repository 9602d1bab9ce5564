/*
 * Builds one running line from trade records: each bar's true range is added when the bar's return
 * is positive and subtracted when it is negative, and the running total is stored per bar. A keyed
 * field string restores color, line style, width, lock and group, and toString writes the same
 * keys back, while newInstance copies those settings. computeValues turns one stored bar into a
 * plotted point, reading the theme colors set by load or toString.
 */
package unnamed;

import java.util.ArrayList;

final class OnBalanceTrueRangeIndicator extends ChartSeries {

	private String title = "On Balance True Range";

	OnBalanceTrueRangeIndicator() {
		super();
		this.init();
	}

	/**
	 * Fields after the first two come as key/value pairs, so the loop steps by two from index 2
	 * and stops before a key with no value; unknown keys are ignored, and a null split keeps the
	 * defaults from init.
	 */
	OnBalanceTrueRangeIndicator(final String str) {
		super();

		this.init();

		final String[] flds;

		if ((flds = MovingAverages.splitFields(str)) == null) {
			return;
		}

		if (flds.length > 0) {
			for (int i = 2; i < (flds.length - 1); i += 2) {
				if (flds[i].equals("1")) {
					super.setColor(0, MovingAverages.getColor(flds[i + 1]));
				} else if (flds[i].equals("2")) {
					super.lineStyle = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("3")) {
					super.lineWidth = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("4")) {
					super.locked = MovingAverages.getBoolean(flds[i + 1]);
				} else if (flds[i].equals("30")) {
					super.group = MovingAverages.getInteger(flds[i + 1]);
				}
			}
		}
	}

	private void init() {
		super.factor = 53;
		// A single color slot is allocated, and index 0 is the only color used by serialization,
		// load and plotting.
		super.allocateColors(1);
	}

	public final String toString() {
		final StringBuffer buf = new StringBuffer();

		if (super.source == null) {
			super.source = new ThemeColors();
		}

		// Field 0 holds the code index of factor; the other fields reuse the keys the string
		// constructor reads, each passed with its default value.
		MovingAverages.appendIntField(buf, 0,
				MovingAverages.codeToIndex(super.factor), -1);
		MovingAverages.appendColorField(buf, 1, super.getColor(0),
				super.source.noticeColor);
		MovingAverages.appendIntField(buf, 2, super.lineStyle, 0);
		MovingAverages.appendIntField(buf, 3, super.lineWidth, 0);
		MovingAverages.appendBooleanField(buf, 4, super.locked, false);
		MovingAverages.appendIntField(buf, 30, super.group, 0);
		// classe derivada serializa propriedades aqui

		return buf.toString();
	}

	final void load(final ThemeColors source, final boolean override) {
		super.source = source;

		super.putColor(0, super.source.noticeColor, override);
	}

	public final ChartSeries newInstance() {
		final OnBalanceTrueRangeIndicator obj = new OnBalanceTrueRangeIndicator();

		obj.lineStyle = super.lineStyle;
		obj.lineWidth = super.lineWidth;
		obj.locked = super.locked;
		obj.currentIndex = super.currentIndex;
		obj.group = super.group;
		// classe derivada clona propriedades aqui

		super.copyColorsTo(obj);

		return obj;
	}

	final String buildTitle() {
		return this.title;
	}

	final String getLabelAt(final int points) {
		String str = this.title;

		if (super.floatData == null) {
			return str;
		}

		if (super.floatData[0].length <= super.offset) {
			return str;
		}

		final int last = super.floatData[0].length - 1;
		final float base = super.floatData[0][last];
		final String template = "%s - [%,.*f]";
		final String result;

		// points sets the decimal places: with points 2 the format becomes "%s - [%,.2f]", so a
		// last value of 1234.5 prints as "On Balance True Range - [1,234.50]" in an English
		// locale.
		result = template.replace("*", String.format("%d", Integer
				.valueOf(points)));

		return String.format(result, str, Float.valueOf(base));
	}

	final boolean isNumeric() {
		return true;
	}

	final void setFloatValues(final float[] source) {
	}

	final void setDoubleValues(final double[] source) {
	}

	final void setValueList(final ArrayList source) {
		super.floatData = null;
		super.doubleData = null;
		// Offset 1 excludes bar 0, which the loop below never fills and so stays 0; labels and
		// plotted points only use bars from offset on.
		super.offset = 1;

		if (source == null) {
			return;
		}

		if (source.size() == 0) {
			return;
		}

		int i;

		final int length = source.size();

		super.floatData = new float[1][length];

		// accumulates the true range, signed by the direction of each bar
		float obv = 0;
		float change = 0;
		float previousObv = 0;
		// Example: true ranges 2, 3 and 1 on bars 1 to 3 with returns positive, negative and zero
		// give 2, -1 and -1; a zero return leaves the total unchanged.
		for (i = 1; i < length; i++) {
			final TradeRecord r1 = (TradeRecord) source.get(i);

			change = MovingAverages.trueRange(r1.open, r1.close,
					r1.previousFinal);

			if (r1.getReturnPercent() > 0) {
				obv += change;
			} else if (r1.getReturnPercent() < 0) {
				obv -= change;
			}

			if (super.floatData[0] != null && i < super.floatData[0].length) {
				super.floatData[0][i] = obv;
			}
		}

		previousObv = obv;
	}

	final ArrayList computeValues(final int index, int x) {
		final ArrayList list = new ArrayList();

		if (super.chart == null) {
			return list;
		}

		if (super.floatData == null) {
			return list;
		}

		// Only bars from offset to the last stored bar produce a point; any other index returns an
		// empty list.
		if (index < super.offset || index >= super.floatData[0].length) {
			return list;
		}

		double minValue = 0.0;

		if (super.chart != null) {
			minValue = super.chart.maxValue;
		}

		// The point carries the raw value, the chart's maxValue, the line color, the value mapped
		// to a chart coordinate, the theme label color and the caller's x.
		final PlotPoint label = new PlotPoint(super.floatData[0][index],
				minValue, super.getColor(0), super.chart
						.valueToCoord(super.floatData[0][index]),
				super.source.labelColor, x);

		list.add(label);

		return list;
	}

	final IndicatorOptionsPanel createLegend(final boolean horizontal) {
		return new FirstRulePanel(this, horizontal);
	}
}
