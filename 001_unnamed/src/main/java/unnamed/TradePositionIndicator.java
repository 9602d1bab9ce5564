/*
 * Draws a flat line from the position MarketState holds for the chart's asset, filling every bar
 * with one value. sideIndex picks the sell side (0) or buy side (1), metricType picks average
 * price, quantity or side, and buildTitle names the chosen metric. Settings come from and go back
 * to a keyed field string, with the user name stored encoded. computeValues turns a stored bar
 * into a plotted point using the theme colors set by load or toString.
 */
package unnamed;

import java.util.ArrayList;

final class TradePositionIndicator extends ChartSeries {

	/**
	 * Set to the current user name by init and again by every toString call, so a value parsed
	 * from the string only lasts until the next serialization.
	 */
	String user = "";
	int sideIndex = 0;
	int metricType = 0;

	TradePositionIndicator() {
		super();
		this.init();
	}

	TradePositionIndicator(final String str) {
		super();

		this.init();
		final String[] flds;

		if ((flds = MovingAverages.splitFields(str)) == null) {
			return;
		}

		if (flds.length > 0) {
			for (int i = 2; i < (flds.length - 1); i += 2) {
				if (flds[i].equals("1")) {
					this.sideIndex = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("2")) {
					this.metricType = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("3")) {
					// toString encodes this field on write, so it is decoded right after reading.
					this.user = MovingAverages.getString(flds[i + 1]);
					this.user = UiUtils.decode(this.user);
				} else if (flds[i].equals("4")) {
					super.setColor(0, MovingAverages.getColor(flds[i + 1]));
				} else if (flds[i].equals("5")) {
					super.lineStyle = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("6")) {
					super.lineWidth = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("30")) {
					super.group = MovingAverages.getInteger(flds[i + 1]);
				}
			}
		}
	}

	private void init() {
		super.factor = 119;

		this.user = AppController.getInstance().getUserName();
		super.allocateColors(1);
	}

	public final String toString() {
		final StringBuffer buf = new StringBuffer();

		if (super.source == null) {
			super.source = new ThemeColors();
		}

		this.user = AppController.getInstance().getUserName();

		MovingAverages.appendIntField(buf, 0,
				MovingAverages.codeToIndex(super.factor), -1);
		MovingAverages.appendIntField(buf, 1, this.sideIndex, 0);
		MovingAverages.appendIntField(buf, 2, this.metricType, 0);
		MovingAverages.appendStringField(buf, 3, 
				UiUtils.encode(this.user), "");
		MovingAverages.appendColorField(buf, 4, super.getColor(0),
				super.source.noticeColor);
		MovingAverages.appendIntField(buf, 5, super.lineStyle, 0);
		MovingAverages.appendIntField(buf, 6, super.lineWidth, 0);
		MovingAverages.appendIntField(buf, 30, super.group, 0);

		return buf.toString();
	}

	final void load(final ThemeColors source, final boolean override) {
		super.source = source;

		super.putColor(0, super.source.noticeColor, override);
	}

	public final ChartSeries newInstance() {
		final TradePositionIndicator indicator = new TradePositionIndicator();

		indicator.sideIndex = this.sideIndex;
		indicator.metricType = this.metricType;
		indicator.lineStyle = super.lineStyle;
		indicator.lineWidth = super.lineWidth;
		indicator.group = super.group;
		indicator.user = this.user;

		super.copyColorsTo(indicator);

		return indicator;
	}

	final String buildTitle() {
		String label = "Negociação/Posição";

		// metricType 0 to 3 each add a suffix; any other value leaves the base label.
		if (this.metricType == 0) {
			label = String.format("%s %s", label, "(Preço médio)");
		} else if (this.metricType == 1) {
			label = String.format("%s %s", label, "(L/P Projetado)");
		} else if (this.metricType == 2) {
			label = String.format("%s %s", label, "(Qtde.)");
		} else if (this.metricType == 3) {
			label = String.format("%s %s", label, "(Lado)");
		}

		return label;
	}

	final String getLabelAt(final int points) {
		String str = this.buildTitle();

		if (super.floatData == null) {
			return str;
		}

		if (super.floatData[0].length <= super.offset) {
			return str;
		}

		final float base = super.floatData[0][super.floatData[0].length - 1];

		// Float.MIN_VALUE counts as no value and shows the bare title; setValueList itself writes
		// 0 when nothing applies.
		if (base == Float.MIN_VALUE) {
			return str;
		}

		final String template = "%s - [%,.*f]";

		final String format = template.replace("*", String.format("%d", Integer
				.valueOf(points)));

		return String.format(format, str, Float.valueOf(base));
	}

	final boolean isNumeric() {
		return true;
	}

	final void setFloatValues(final float[] source) {
	}

	final void setDoubleValues(final double[] source) {
	}

	final void setValueList(final ArrayList source) {
		super.offset = 0;

		if (source == null) {
			return;
		}

		if (source.size() == 0) {
			return;
		}

		final int numRecords = source.size();

		// The array is reused while the record count is unchanged, which lets the last-bar checks
		// below skip rewriting an unchanged value.
		if (super.floatData == null || numRecords != super.floatData[0].length) {
			super.floatData = new float[1][numRecords];
		}

		float price = 0.0F;

		final Position position;
		final String ticker;

		ticker = AssetCatalog.getDisplayName(super.label);
		position = MarketState.getPosition(ticker);

		// Without a position every bar is set to 0.
		if (position == null) {
			if (super.floatData[0][numRecords - 1] == price) {
				return;
			}

			for (int i = 0; i < numRecords; i++) {
				super.floatData[0][i] = price;
			}

			return;
		}

		// Quantities are compared through Math.abs, so a price or side is used only when that
		// side's quantity is nonzero; metricType 1 and any sideIndex other than 0 or 1 leave the
		// value at 0.
		if (this.sideIndex == 0) {
			if (this.metricType == 0) {
				if (Math.abs(position.sellQuantity) != 0.0F) {
					price = position.sellPrice;
				}
			} else if (this.metricType == 2) {
				price = Math.abs(Math.abs(position.sellQuantity));
			} else if (this.metricType == 3) {
				if (Math.abs(position.sellQuantity) != 0.0F) {
					price = position.getSellSide();
				}
			}
		} else if (this.sideIndex == 1) {
			if (this.metricType == 0) {
				if (Math.abs(position.buyQuantity) != 0.0F) {
					price = position.buyPrice;
				}
			} else if (this.metricType == 2) {
				price = Math.abs(Math.abs(position.buyQuantity));
			} else if (this.metricType == 3) {
				if (Math.abs(position.buyQuantity) != 0.0F) {
					price = position.getBuySide();
				}
			}
		}

		// Every bar holds the same value, so when the last one already equals the new value the
		// row is current and nothing is written.
		if (super.floatData[0][numRecords - 1] == price) {
			return;
		}

		for (int i = 0; i < numRecords; i++) {
			super.floatData[0][i] = price;
		}
	}

	final ArrayList computeValues(final int index, int x) {
		final ArrayList list = new ArrayList();

		if (super.chart == null) {
			return list;
		}

		if (super.floatData == null) {
			return list;
		}

		if (super.floatData.length <= 0) {
			return list;
		}

		// Only an index from offset (0) to the last bar yields a point, built like the other
		// series but reading colors[0] directly.
		if (index >= super.offset && index < super.floatData[0].length) {
			double minValue = 0.0;

			if (super.chart != null) {
				minValue = super.chart.maxValue;
			}

			final PlotPoint label = new PlotPoint(super.floatData[0][index],
					minValue, super.colors[0], super.chart
							.valueToCoord(super.floatData[0][index]),
					super.source.labelColor, x);

			list.add(label);
		}

		return list;
	}

	final IndicatorOptionsPanel createLegend(final boolean horizontal) {
		return new PositionPanel(this, horizontal);
	}
}
