/*
 * Combines several named rule inputs into one series per bar, either counting how many inputs fire
 * or carrying a value forward from the bar where an input fires. Input names, a secondary name,
 * mode, hold count and display settings come from a keyed field string and go back out through
 * toString. Names are resolved through DataStore.findCategory into inputs: setup replaces them
 * with copies bound to the time frame, while setValueList and getBuffer resolve them lazily when
 * the list is empty. setValueList evaluates each input over the records, holds each signal for
 * count bars unless the secondary input fires, and stores the result in doubleData for getLabelAt
 * and computeValues.
 */
package unnamed;

import java.util.ArrayList;

final class SignalCountIndicator extends ChartSeries {

	/**
	 * Selects the calculation in setValueList: 0 counts firing inputs per bar, 1 takes the firing
	 * input's own value, and any other value passes mode - 2 to MovingAverages.selectValue.
	 */
	int mode = 0;
	private String defaultName = "";

	/**
	 * Name of the optional input whose flag cuts a held signal short; secondaryInput caches the
	 * category it resolves to.
	 */
	String secondaryName = "";
	IndicatorConfig secondaryInput = null;

	/**
	 * inputs can hold fewer entries than inputNames when a name finds no category, so the two
	 * lists are not aligned by index.
	 */
	ArrayList inputNames = new ArrayList();
	ArrayList inputs = new ArrayList();

	SignalCountIndicator() {
		super();
		this.init();
	}

	SignalCountIndicator(final String value) {
		super();

		this.init();

		final String[] flds;

		if ((flds = MovingAverages.splitFields(value)) != null
				&& flds.length > 0) {
			// Keys 3 to 7 each append a name in the order they appear in the string, while
			// toString writes back only the first five names.
			for (int i = 2; i < (flds.length - 1); i += 2) {
				if (flds[i].equals("1")) {
					this.mode = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("2")) {
					super.count = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("3")) {
					this.inputNames.add(MovingAverages.getString(flds[i + 1]));
				} else if (flds[i].equals("4")) {
					this.inputNames.add(MovingAverages.getString(flds[i + 1]));
				} else if (flds[i].equals("5")) {
					this.inputNames.add(MovingAverages.getString(flds[i + 1]));
				} else if (flds[i].equals("6")) {
					this.inputNames.add(MovingAverages.getString(flds[i + 1]));
				} else if (flds[i].equals("7")) {
					this.inputNames.add(MovingAverages.getString(flds[i + 1]));
				} else if (flds[i].equals("8")) {
					this.secondaryName = MovingAverages.getString(flds[i + 1]);
				} else if (flds[i].equals("9")) {
					super.selected = MovingAverages.getBoolean(flds[i + 1]);
				} else if (flds[i].equals("10")) {
					super.pointSize = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("11")) {
					super.setColor(0, MovingAverages.getColor(flds[i + 1]));
				} else if (flds[i].equals("12")) {
					super.lineStyle = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("13")) {
					super.lineWidth = MovingAverages.getInteger(flds[i + 1]);
				} else if (flds[i].equals("30")) {
					super.group = MovingAverages.getInteger(flds[i + 1]);
				}
			}
		}

		// The default name is taken after parsing, from the current user of AppController.
		this.defaultName = AppController.getInstance().getUserName();
	}

	private void init() {
		super.count = 10;
		super.selected = true;
		super.pointSize = 2;
		super.factor = 115;

		// The field initializers have already created both lists when init runs from a
		// constructor, so this normally just empties them.
		if (this.inputs == null) {
			this.inputs = new ArrayList();
		} else {
			this.inputs.clear();
		}
		if (this.inputNames == null) {
			this.inputNames = new ArrayList();
		} else {
			this.inputNames.clear();
		}
		super.allocateColors(1);
	}

	public final String toString() {
		final StringBuffer buf = new StringBuffer();

		if (super.source == null) {
			super.source = new ThemeColors();
		}

		// A blank default name is refilled from the current user before it is written as field 14.
		if (this.defaultName == null || this.defaultName.trim().length() == 0) {
			this.defaultName = AppController.getInstance().getUserName();
		}

		MovingAverages.appendIntField(buf, 0,
				MovingAverages.codeToIndex(super.factor), -1);
		MovingAverages.appendIntField(buf, 1, this.mode, 0);
		MovingAverages.appendIntField(buf, 2, super.count, 10);
		if (this.inputNames.size() > 0) {
			MovingAverages.appendStringField(buf, 3,
					(String) this.inputNames.get(0), "");
		}
		if (this.inputNames.size() >= 2) {
			MovingAverages.appendStringField(buf, 4,
					(String) this.inputNames.get(1), "");
		}
		if (this.inputNames.size() >= 3) {
			MovingAverages.appendStringField(buf, 5,
					(String) this.inputNames.get(2), "");
		}
		if (this.inputNames.size() >= 4) {
			MovingAverages.appendStringField(buf, 6,
					(String) this.inputNames.get(3), "");
		}
		if (this.inputNames.size() >= 5) {
			MovingAverages.appendStringField(buf, 7,
					(String) this.inputNames.get(4), "");
		}
		MovingAverages.appendStringField(buf, 8, this.secondaryName, "");
		MovingAverages.appendBooleanField(buf, 9, super.selected, true);
		MovingAverages.appendIntField(buf, 10, super.pointSize, 2);
		MovingAverages.appendColorField(buf, 11, super.getColor(0),
				super.source.noticeColor);
		MovingAverages.appendIntField(buf, 12, super.lineStyle, 0);
		MovingAverages.appendIntField(buf, 13, super.lineWidth, 0);
		MovingAverages.appendStringField(buf, 14, this.defaultName, "");
		MovingAverages.appendIntField(buf, 30, super.group, 0);

		return buf.toString();
	}

	final void load(final ThemeColors source, final boolean preserveOverride) {
		super.source = source;

		super.putColor(0, super.source.noticeColor, preserveOverride);
	}

	public final ChartSeries newInstance() {
		final SignalCountIndicator indicator = new SignalCountIndicator();

		indicator.mode = this.mode;
		indicator.count = super.count;
		indicator.lineStyle = super.lineStyle;
		indicator.lineWidth = super.lineWidth;
		indicator.pointSize = super.pointSize;
		indicator.selected = super.selected;
		indicator.group = super.group;
		indicator.secondaryName = this.secondaryName;

		// Only settings and names are copied; the copy resolves its own inputs and secondary input
		// later, through setup, getBuffer or setValueList.
		if (this.inputNames.size() > 0) {
			indicator.inputNames.addAll(this.inputNames);
		}

		super.copyColorsTo(indicator);

		return indicator;
	}

	final ArrayList getBuffer() {
		final ArrayList buffer = new ArrayList();

		if (this.inputNames == null || this.inputNames.size() <= 0) {
			return buffer;
		}

		// Inputs are resolved only while the list is empty; names that find no category are
		// skipped.
		if (this.inputs == null || this.inputs.size() == 0) {
			this.inputs = new ArrayList();
			for (int i = 0; i < this.inputNames.size(); i++) {
				IndicatorConfig category = null;

				if ((category = DataStore.findCategory((String) this.inputNames
						.get(i))) != null) {
					this.inputs.add(category);
				}
			}
		}

		ArrayList series = null;

		// Items from each input are appended in input order, followed by those of the secondary
		// input, into one flat list.
		for (int i = 0; i < this.inputs.size(); i++) {
			if ((series = ((IndicatorConfig) this.inputs.get(i))
					.collectItems()) != null && series.size() > 0) {
				buffer.addAll(series);
			}
		}

		if (this.secondaryName != null && this.secondaryName.length() > 0
				&& this.secondaryInput == null) {
			this.secondaryInput = DataStore.findCategory(this.secondaryName);
		}

		if (this.secondaryInput != null) {
			if ((series = this.secondaryInput.collectItems()) != null
					&& series.size() > 0) {
				buffer.addAll(series);
			}
		}

		return buffer;
	}

	final String buildTitle() {
		final StringBuffer buf = new StringBuffer();

		if (this.inputNames == null || this.inputNames.size() <= 0) {
			return buf.toString();
		}

		// Names are joined in stored order, so names A and B give "A, B"; with no names the title
		// is empty.
		for (int i = 0; i < this.inputNames.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}

			buf.append((String) this.inputNames.get(i));
		}

		return buf.toString();
	}

	final String getLabelAt(final int period) {
		String text = this.buildTitle();
		if (super.doubleData != null && super.doubleData.length > 0
				&& super.doubleData[0].length > super.offset) {
			final int last = -1 + super.doubleData[0].length;
			final double value = super.doubleData[0][last];
			final String template = "%s - [%,.*f]";
			final String f = template.replace("*", String.format("%d", Integer
					.valueOf(period)));

			text = String.format(f, text, Double.valueOf(value));
		}
		return text;
	}

	final boolean isWeighted() {
		return true;
	}

	final void setup(final String label, final TimeFrame timeFrame,
			final int numPeriods) {
		super.setup(label, timeFrame, numPeriods);

		// Inputs are rebuilt from the names on every setup, each entry being a copy of the found
		// category bound to timeFrame and numPeriods.
		if (this.inputNames != null && this.inputNames.size() > 0) {
			if (this.inputs == null) {
				this.inputs = new ArrayList();
			} else {
				this.inputs.clear();
			}

			IndicatorConfig category = null;
			IndicatorConfig temp = null;

			for (int i = 0; i < this.inputNames.size(); i++) {
				if ((category = DataStore.findCategory((String) this.inputNames
						.get(i))) != null) {
					(temp = category.copy()).bind(timeFrame, numPeriods);
					this.inputs.add(temp);
				}
			}
		}

		if (this.secondaryName != null && this.secondaryName.length() > 0) {
			this.secondaryInput = DataStore.findCategory(this.secondaryName);

			if (this.secondaryInput != null) {
				this.secondaryInput = this.secondaryInput.copy();
				this.secondaryInput.bind(timeFrame, numPeriods);
			}
		}
	}

	final void setFloatValues(final float[] source) {
	}

	final void setDoubleValues(final double[] source) {
	}

	final void setValueList(final ArrayList source) {
		super.offset = 0;
		super.floatData = null;
		super.doubleData = null;

		if (this.inputNames != null && this.inputNames.size() > 0
				&& (this.inputs == null || this.inputs.size() == 0)) {
			this.inputs = new ArrayList();

			IndicatorConfig category = null;

			for (int i = 0; i < this.inputNames.size(); i++) {
				if ((category = DataStore.findCategory((String) this.inputNames
						.get(i))) != null) {
					this.inputs.add(category);
				}
			}
		}

		// Without records or resolved inputs doubleData stays null, so getLabelAt shows the bare
		// title and computeValues returns an empty list.
		if (source == null || source.size() == 0 || this.inputs == null
				|| this.inputs.size() == 0) {
			return;
		}

		final int length = source.size();
		final int numCols = this.inputs.size();
		super.doubleData = new double[1][length];

		MovingAverages[] result = new MovingAverages[numCols];
		MovingAverages secondaryOutput = null;

		// Each input is evaluated over the whole record list; a null result[i] is skipped in both
		// modes below.
		for (int i = 0; i < result.length; i++) {
			result[i] = ((IndicatorConfig) this.inputs.get(i)).evaluate(
					super.label, super.type, super.index, true, source);
		}

		if (this.secondaryName != null && this.secondaryName.length() > 0
				&& this.secondaryInput == null) {
			this.secondaryInput = DataStore.findCategory(this.secondaryName);
		}

		if (this.secondaryInput != null) {
			secondaryOutput = this.secondaryInput.evaluate(super.label,
					super.type, super.index, true, source);
		}

		double value = 0.0;
		int num = 0;

		// modo de sinalizacao baseado em todas as regras do ponto de vista como
		// um evento booleano
		if (this.mode == 0) {

			// Flags are extended in place: with count 3 and a flag only on bar 5, bars 6, 7 and 8
			// become true as well, unless the secondary flag is set on one of them, which ends the
			// hold from that bar.
			for (int i = 0; i < result.length; i++) {
				num = 0;
				if (result[i] != null && result[i].flags != null) {
					for (int j = 0; j < length; j++) {
						if (result[i].flags[j]) {
							num = super.count;
						} else if (num > 0) {
							if (secondaryOutput != null && secondaryOutput.flags[j]) {
								num = 0;
							} else {
								result[i].flags[j] = true;
								--num;
							}
						}
					}
				}
			}

			// Each bar's value is the number of inputs whose extended flag is set there, from 0 up
			// to the number of inputs.
			for (int i = 0; i < length; i++) {
				num = 0;
				for (int j = 0; j < result.length; j++) {
					if (result[j] != null) {
						if (result[j].flags[i]) {
							++num;
						}
					}
				}
				super.doubleData[0][i] = num;
			}

			return;
		}

		// Bars start at 0.0 and each input only writes bars still at 0.0, so an earlier input's
		// value wins over a later one on the same bar.
		for (int i = 0; i < length; i++) {
			super.doubleData[0][i] = 0.0;
		}

		for (int i = 0; i < result.length; i++) {
			num = 0;
			value = 0.0;

			TradeRecord previous = null;

			if (result[i] != null && result[i].flags != null) {
				for (int j = 0; j < length; j++) {
					final TradeRecord current = (TradeRecord) source.get(j);

					if (super.doubleData[0][j] == 0.0) {
						if (result[i].flags[j]) {
							// A set flag restarts the hold: the chosen value is written on this
							// bar and repeated on up to count following bars, unless the secondary
							// flag is set there.
							num = super.count;

							if (this.mode == 1) {
								if (result[i].values != null) {
									value = result[i].values[j];
								}
							} else {
								// previous is the record before current and is null on the first
								// bar, since it is reset for each input.
								value = MovingAverages.selectValue(
										this.mode - 2, current, previous);
							}

							super.doubleData[0][j] = value;
						} else if (num > 0) {
							if (secondaryOutput != null && secondaryOutput.flags[j]) {
								num = 0;
							} else {
								super.doubleData[0][j] = value;
								--num;
							}
						}
					}

					previous = current;
				}
			}
		}
	}

	final ArrayList computeValues(final int index, int x) {
		final ArrayList list = new ArrayList();

		if (super.chart == null) {
			return list;
		}

		if (super.doubleData == null) {
			return list;
		}

		// Only indexes from offset, which setValueList sets to 0, up to the last bar yield a
		// point.
		if (index < super.offset || index >= super.doubleData[0].length) {
			return list;
		}

		double minValue = 0.0;

		if (super.chart != null) {
			minValue = super.chart.maxValue;
		}

		final PlotPoint label = new PlotPoint(super.doubleData[0][index],
				minValue, super.getColor(0), super.chart
						.valueToCoord(super.doubleData[0][index]),
				super.source.labelColor, x);

		list.add(label);

		return list;
	}

	final IndicatorOptionsPanel createLegend(final boolean horizontal) {
		return new AnnotationPanel(this, horizontal);
	}
}
