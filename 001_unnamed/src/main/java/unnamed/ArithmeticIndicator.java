/*
 * Combines two operands, each either a series or a constant, into one derived line. The first
 * constructor parses the settings from a field string, and toString writes them back under the
 * same field numbers. Operand series are built lazily from leftInput and rightInput through
 * MovingAverages.createSeries and cached until a setter replaces the input. setValueList feeds the
 * same bar list to both operands and combines their first-line values bar by bar into
 * doubleData[0]. getLabelAt and computeValues then read that result.
 */
package unnamed;

import java.util.ArrayList;

final class ArithmeticIndicator
	extends ChartSeries
{
	/**
	 * Operator code: 1 multiply, 2 divide, 3 add, 4 subtract, 5 absolute difference, 6 maximum, 7
	 * minimum. Any other value matches no case in setValueList, so computed entries stay 0.0, and
	 * buildTitle joins the operand texts with no sign.
	 */
	int operation;
	/**
	 * Read only when leftInput is empty. Float.MIN_VALUE means no constant is set, so the operand
	 * shows as empty text and every computed bar is marked missing.
	 */
	float leftConstant;
	float rightConstant;
	/**
	 * Field string describing the left operand series; when it is empty, leftConstant is used
	 * instead.
	 */
	String leftInput;
	String rightInput;
	/**
	 * Cached series built from leftInput. It stays null until first needed and is reset by
	 * setLeftInput.
	 */
	ChartSeries leftIndicator;
	ChartSeries rightIndicator;

	ArithmeticIndicator(String data) {
		operation = 0;
		leftConstant = Float.MIN_VALUE;
		rightConstant = Float.MIN_VALUE;
		leftInput = "";
		rightInput = "";
		leftIndicator = null;
		rightIndicator = null;
		init();
		final String[] fields;
		if ((fields = MovingAverages.splitFields(data)) != null && fields.length > 0) {
			// Fields are read as key/value pairs starting at index 2. The bound length - 1 keeps
			// fields[i + 1] in range, so a trailing key without a value is ignored.
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					operation = MovingAverages.getInteger(fields[i + 1]);
				}
				else if (fields[i].equals("2")) {
					leftConstant = MovingAverages.getFloat(fields[i + 1]);
				}
				else if (fields[i].equals("3")) {
					rightConstant = MovingAverages.getFloat(fields[i + 1]);
				}
				else if (fields[i].equals("4")) {
					leftInput = MovingAverages.getString(fields[i + 1]);
				}
				else if (fields[i].equals("5")) {
					rightInput = MovingAverages.getString(fields[i + 1]);
				}
				else if (fields[i].equals("6")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
					
				}
				else if (fields[i].equals("7")) {
					this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
				}
				else if (fields[i].equals("8")) {
					this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
				}
				else if (fields[i].equals("30")) {
					group = MovingAverages.getInteger(fields[i + 1]);
				}			
			}
		}
	}

	ArithmeticIndicator() {
		operation = 0;
		leftConstant = Float.MIN_VALUE;
		rightConstant = Float.MIN_VALUE;
		leftInput = "";
		rightInput = "";
		leftIndicator = null;
		rightIndicator = null;
		init();
	}

	private void init() {
		factor = 113;
		// One colour slot, index 0, holds the line colour read from key 6.
		allocateColors(1);
	}

	@Override
	public final String toString() {
		final StringBuffer result = new StringBuffer();
		if (source == null) {
			// A default theme is created when none has been loaded, so source.noticeColor can
			// serve as the colour default below.
			source = new ThemeColors();
		}
		MovingAverages.appendIntField(result, 0, MovingAverages.codeToIndex(factor), -1);
		// Each default passed here equals the value the constructors assign: 0, Float.MIN_VALUE or
		// the empty string.
		MovingAverages.appendIntField(result, 1, operation, 0);
		MovingAverages.appendFloatField(result, 2, leftConstant, Float.MIN_VALUE, 3);
		MovingAverages.appendFloatField(result, 3, rightConstant, Float.MIN_VALUE, 3);
		MovingAverages.appendStringField(result, 4, leftInput, "");
		MovingAverages.appendStringField(result, 5, rightInput, "");
		MovingAverages.appendColorField(result, 6, this.getColor(0), source.noticeColor);
		MovingAverages.appendIntField(result, 7, lineStyle, 0);
		MovingAverages.appendIntField(result, 8, lineWidth, 0);
		MovingAverages.appendIntField(result, 30, group, 0);
		return result.toString();
	}

	@Override
	final void load(final ThemeColors source, final boolean appply) {
		this.source = source;
		// Puts the theme's notice colour into slot 0 and passes the apply flag through to
		// putColor.
		this.putColor(0, this.source.noticeColor, appply);
	}

	@Override
	public final ChartSeries newInstance() {
		// Only settings and colours are copied. The clone's operand series stay null and are
		// rebuilt from the copied input strings on first use.
		final ArithmeticIndicator clone = new ArithmeticIndicator();
		clone.leftConstant = this.leftConstant;
		clone.rightConstant = this.rightConstant;
		clone.operation = this.operation;
		clone.leftInput = this.leftInput;
		clone.rightInput = this.rightInput;
		clone.lineStyle = this.lineStyle;
		clone.lineWidth = this.lineWidth;
		clone.group = this.group;
		this.copyColorsTo(clone);
		return clone;
	}

	final void setLeftInput(final String input) {
		leftInput = input;
		// Dropping the cached series makes the next getBuffer, title or setValueList call rebuild
		// it from the new input.
		leftIndicator = null;
	}

	final void setRightInput(final String input) {
		rightInput = input;
		rightIndicator = null;
	}

	@Override
	final ArrayList getBuffer() {
		// Concatenates the bar buffers of whichever operands are series, left first. Constant
		// operands contribute nothing, so two constants give an empty list.
		final ArrayList<TradeRecord> list = new ArrayList<TradeRecord>(1);
		if (this.leftInput != null && this.leftInput.length() > 0) {
			if (this.leftIndicator == null) {
				this.leftIndicator = MovingAverages.createSeries(this.leftInput);
			}
			if (this.leftIndicator != null) {
				final ArrayList buffer;
				if ((buffer = this.leftIndicator.getBuffer()) != null && buffer.size() > 0) {
					list.addAll(buffer);
				}
			}
		}
		if (this.rightInput != null && this.rightInput.length() > 0) {
			if (this.rightIndicator == null) {
				this.rightIndicator = MovingAverages.createSeries(this.rightInput);
			}
			if (this.rightIndicator != null) {
				final ArrayList buffer2;
				if ((buffer2 = this.rightIndicator.getBuffer()) != null && buffer2.size() > 0) {
					list.addAll(buffer2);
				}
			}
		}
		return list;
	}

	@Override
	final String buildTitle() {
		final StringBuffer result = new StringBuffer();
		// Operations 5 to 7 use function form, for example Max(A,B). The others put an infix sign
		// between the operand texts.
		if (this.operation == 5) {
			result.append(String.format("Abs(%s - %s)", this.getLeftText(), this.getRightText()));
		}
		else if (this.operation == 6) {
			result.append(String.format("Max(%s,%s)", this.getLeftText(), this.getRightText()));
		}
		else if (this.operation == 7) {
			result.append(String.format("Min(%s,%s)", this.getLeftText(), this.getRightText()));
		}
		else {
			result.append(this.getLeftText());
			if (this.operation == 1) {
				result.append(" x ");
			}
			else if (this.operation == 2) {
				result.append(" / ");
			}
			else if (this.operation == 3) {
				result.append(" + ");
			}
			else if (this.operation == 4) {
				result.append(" - ");
			}
			result.append(this.getRightText());
		}
		return result.toString();
	}

	/**
	 * Prefers the operand series' display name and falls back to its built title. A nested
	 * ArithmeticIndicator is wrapped in parentheses so that A / (B + C) keeps its grouping. With
	 * no series, a set constant is shown with grouping and three decimals, with trailing zeros
	 * trimmed.
	 */
	final String getLeftText() {
		String s = "";
		if (this.leftInput != null && this.leftInput.length() > 0) {
			if (this.leftIndicator == null) {
				this.leftIndicator = MovingAverages.createSeries(this.leftInput);
			}
			if (this.leftIndicator != null) {
				s = this.leftIndicator.getDisplayName();
				if (s == null || s.length() == 0) {
					s = this.leftIndicator.buildTitle();
				}
				if (this.leftIndicator instanceof ArithmeticIndicator) {
					s = String.format("(%s)", s);
				}
			}
		}
		else if (this.leftConstant != Float.MIN_VALUE) {
			s = UiUtils.trimTrailingZeros(String.format("%,.3f", this.leftConstant));
		}
		return s;
	}

	/**
	 * Mirrors getLeftText for the right operand, using rightInput, rightIndicator and
	 * rightConstant.
	 */
	final String getRightText() {
		String s = "";
		if (this.rightInput != null && this.rightInput.length() > 0) {
			if (this.rightIndicator == null) {
				this.rightIndicator = MovingAverages.createSeries(this.rightInput);
			}
			if (this.rightIndicator != null) {
				s = this.rightIndicator.getDisplayName();
				if (s == null || s.length() == 0) {
					s = this.rightIndicator.buildTitle();
				}
				if (this.rightIndicator instanceof ArithmeticIndicator) {
					s = String.format("(%s)", s);
				}
			}
		}
		else if (this.rightConstant != Float.MIN_VALUE) {
			s = UiUtils.trimTrailingZeros(String.format("%,.3f", this.rightConstant));
		}
		return s;
	}

	@Override
	final String getLabelAt(final int index) {
		String s = this.buildTitle();
		if (this.doubleData != null && this.doubleData.length > 0 && this.doubleData[0].length > this.offset) {
			// The index argument becomes the number of decimal places: index 2 turns the pattern
			// into "%s - [%,.2f]". The value shown is the last computed bar, not the bar at index.
			s = String.format("%s - [%,.*f]".replace("*", String.format("%d", index)), new Object[] { s, this.doubleData[0][this.doubleData[0].length - 1] });
		}
		return s;
	}

	@Override
	final boolean isNumeric() {
		return true;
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
	final void setFloatValues(final float[] values) {
		// The passed values are ignored. Bars are fetched from HistoryCache by this series' label,
		// type and index and then run through setValueList.
		this.setValueList(HistoryCache.getBars(this.label, this.type, this.index));
	}

	@Override
	final void setDoubleValues(final double[] values) {
		this.setValueList(HistoryCache.getBars(this.label, this.type, this.index));
	}

	@Override
	final void setValueList(final ArrayList source) {
		// Old results are cleared first, so a null or empty list leaves no data. Operand series
		// are still created in that case, so titles can be built.
		this.offset = 0;
		this.floatData = null;
		this.doubleData = null;
		if (this.leftInput != null && this.leftInput.length() > 0 && this.leftIndicator == null) {
			this.leftIndicator = MovingAverages.createSeries(this.leftInput);
		}
		if (this.rightInput != null && this.rightInput.length() > 0 && this.rightIndicator == null) {
			this.rightIndicator = MovingAverages.createSeries(this.rightInput);
		}
		if (source == null || source.size() == 0) {
			return;
		}
		final int count = source.size();
		// One output line with one entry per bar, aligned with the operands' bar indexes.
		this.doubleData = new double[1][count];
		if (this.leftIndicator != null) {
			// Each operand gets this series' label, type and index before receiving the same bars,
			// so both sides are computed over identical data.
			this.leftIndicator.setup(this.label, this.type, this.index);
			this.leftIndicator.setValueList(source);
		}
		if (this.rightIndicator != null) {
			this.rightIndicator.setup(this.label, this.type, this.index);
			this.rightIndicator.setValueList(source);
		}
		for (int i = 0; i < count; ++i) {
			double a;
			if (this.leftIndicator != null) {
				a = this.leftIndicator.getValue(i, 0);
			}
			else {
				a = this.leftConstant;
			}
			double b;
			if (this.rightIndicator != null) {
				b = this.rightIndicator.getValue(i, 0);
			}
			else {
				b = this.rightConstant;
			}
			// Float.MIN_VALUE marks a missing value
			if (a != Float.MIN_VALUE && b != Float.MIN_VALUE) {
				// Example with a = 10 and b = 4: operation 1 gives 40, 2 gives 2.5, 3 gives 14, 4
				// gives 6, 5 gives 6, 6 gives 10 and 7 gives 4.
				switch (this.operation) {
					case 1: {
						this.doubleData[0][i] = a * b;
						continue;
					}
					case 2: {
						if (b != 0.0) {
							this.doubleData[0][i] = a / b;
							continue;
						}
						// A zero divisor yields 0.0 instead of an infinite value.
						this.doubleData[0][i] = 0.0;
						continue;
					}
					case 3: {
						this.doubleData[0][i] = a + b;
						continue;
					}
					case 4: {
						this.doubleData[0][i] = a - b;
						continue;
					}
					case 5: {
						this.doubleData[0][i] = Math.abs(a - b);
						continue;
					}
					case 6: {
						this.doubleData[0][i] = Math.max(a, b);
						continue;
					}
					case 7: {
						this.doubleData[0][i] = Math.min(a, b);
						continue;
					}
				}
			}
			else {
				// A missing operand propagates the marker, so a bar missing in either input is
				// missing in the result.
				this.doubleData[0][i] = Float.MIN_VALUE;
			}
		}
	}

	@Override
	final ArrayList computeValues(final int index, final int xPos) {
		final ArrayList<PlotPoint> values = new ArrayList<PlotPoint>();
		// Only bars from offset up to the last computed one produce a point; any other index
		// returns an empty list.
		if (this.chart != null && this.doubleData != null && index >= this.offset && index < this.doubleData[0].length) {
			double maxValue = 0.0;
			if (this.chart != null) {
				maxValue = this.chart.maxValue;
			}
			// The point carries the value, the chart's current maximum, the line colour, the
			// value's screen coordinate from the chart and the theme's label colour.
			values.add(new PlotPoint(this.doubleData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.doubleData[0][index]), this.source.labelColor, xPos));
		}
		return values;
	}

	@Override
	final IndicatorOptionsPanel createLegend(final boolean dialog) {
		return new IndicatorOperandPanel(this, dialog);
	}
}
