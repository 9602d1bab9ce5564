/*
 * Builds Donchian-style channel lines from a series of prices: mode 0 gives upper, lower and
 * middle lines, mode 1 a single rolling highest line and mode 2 a single rolling lowest line.
 * Settings come from the constructors or from a numbered key/value string, and toString writes
 * them back under the same keys. One of setFloatValues, setDoubleValues or setValueList must run
 * first, because each clears and refills floatData or doubleData, sets offset and then applies
 * shift. getLabelAt and computeValues read whichever array is present, preferring floatData, and
 * mode decides how many rows exist, which colors load fills and whether labels are offered.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Canais Donchian: linhas de máxima e mínima de um período e a linha central
 * entre elas. Com {@code mode} 1 ou 2 mostra apenas a máxima (Highest) ou a
 * mínima (Lowest).
 */
final class DonchianChannels extends ChartSeries implements ValueProvider {

	DonchianChannels() {
		// Defaults to a 50-period full channel (mode 0).
		configure(50, 0);
	}

	DonchianChannels(final int period, final int type) {
		configure(period, type);
	}

	DonchianChannels(final String data) {
		// Defaults are applied first, so any key missing from the string keeps its configure
		// value.
		configure(50, 0);

		final String[] parts = MovingAverages.splitFields(data);
		if ((parts != null) && (parts.length > 0)) {
			// Keys and values alternate from position 2 onward; a trailing key with no value is
			// skipped, and unknown keys such as "12" are ignored. For example, parts ending in
			// "1","20","11","1" set count to 20 and then mode to 1.
			for (int index = 2; index < (parts.length - 1); index += 2) {
				if (parts[index].equals("1")) {
					count = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("2")) {
					shift = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("3")) {
					setColor(0, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("4")) {
					setColor(1, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("5")) {
					setColor(2, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("6")) {
					lineStyle = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("7")) {
					lineWidth = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("8")) {
					setColor(3, MovingAverages.getColor(parts[index + 1]));
				} else if (parts[index].equals("9")) {
					showMiddle = MovingAverages.getBoolean(parts[index + 1]);
				} else if (parts[index].equals("10")) {
					sourceIndex = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("11")) {
					mode = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("13")) {
					secondPeriod = MovingAverages.getInteger(parts[index + 1]);
				} else if (parts[index].equals("20")) {
					priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(parts[index + 1]));
				} else if (parts[index].equals("30")) {
					group = MovingAverages.getInteger(parts[index + 1]);
				}
			}
		}
		// This runs after parsing because configure saw mode 0 and left priceSource at Nenhum; a
		// single-line series with no key 20 then falls back to the high or low price for its mode.
		if (priceSource == PriceSource.Nenhum) {
			if (mode == 1) {
				priceSource = PriceSource.Maximo;
			} else if (mode == 2) {
				priceSource = PriceSource.Minimo;
			}
		}
	}

	/**
	 * Used by every constructor: it sets factor 16 and four color slots, and its price source
	 * choice depends on mode having been assigned first.
	 */
	private void configure(final int period, final int type) {
		mode = type;
		count = period;
		factor = 16;

		if (mode == 1) {
			priceSource = PriceSource.Maximo;
		} else if (mode == 2) {
			priceSource = PriceSource.Minimo;
		}
		allocateColors(4);
		// Only the single-line modes reset shift to 0; mode 0 keeps the field default of 1.
		if (mode != 0) {
			shift = 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		// The theme is created on demand so the colors can be compared with their theme defaults
		// even before load has run.
		final StringBuffer buffer = new StringBuffer();
		if (source == null) {
			source = new ThemeColors();
		}

		// The keys match those read by the string constructor, so the output can be parsed back;
		// the factor pair comes first and the constructor's loop starts past it.
		MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendIntField(buffer, 1, count, 50);
		MovingAverages.appendIntField(buffer, 2, shift, 1);

		MovingAverages.appendColorField(buffer, 3, getColor(0), source.orangeTwo);
		MovingAverages.appendColorField(buffer, 4, getColor(1), source.blueAccent);
		MovingAverages.appendColorField(buffer, 5, getColor(2), source.blueAccent);

		MovingAverages.appendIntField(buffer, 6, lineStyle, 0);
		MovingAverages.appendIntField(buffer, 7, lineWidth, 0);
		MovingAverages.appendColorField(buffer, 8, getColor(3), source.noticeColor);

		MovingAverages.appendBooleanField(buffer, 9, showMiddle, true);
		MovingAverages.appendIntField(buffer, 10, sourceIndex, -1);
		MovingAverages.appendIntField(buffer, 11, mode, 0);
		MovingAverages.appendIntField(buffer, 13, secondPeriod, -1);
		// Key 20 is written only for the single-line modes, each with its own default argument;
		// mode 0 never stores a price source.
		if (mode == 1) {
			MovingAverages.appendIntField(buffer, 20, MovingAverages.fromPriceSource(priceSource), 2);
		} else if (mode == 2) {
			MovingAverages.appendIntField(buffer, 20, MovingAverages.fromPriceSource(priceSource), 3);
		}
		MovingAverages.appendIntField(buffer, 30, group, 0);

		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void load(final ThemeColors source, final boolean forceColors) {
		// Modes 1 and 2 draw a single line and set only slot 0; mode 0 fills all four slots with
		// the same theme colors that toString compares against.
		this.source = source;
		if (mode == 1) {
			putColor(0, this.source.noticeColor, forceColors);
		} else if (mode == 2) {
			putColor(0, this.source.noticeColor, forceColors);
		} else {
			putColor(0, this.source.orangeTwo, forceColors);
			putColor(1, this.source.blueAccent, forceColors);
			putColor(2, this.source.blueAccent, forceColors);
			putColor(3, this.source.noticeColor, forceColors);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final boolean isLegendVisible() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ChartSeries newInstance() {
		// The constructor rebuilds factor, color slots and a mode-based price source; the copied
		// priceSource then overrides that choice.
		final DonchianChannels instance = new DonchianChannels(count, mode);
		instance.secondPeriod = secondPeriod;
		instance.shift = shift;
		instance.showMiddle = showMiddle;
		instance.lineStyle = lineStyle;
		instance.lineWidth = lineWidth;
		instance.sourceIndex = sourceIndex;
		instance.priceSource = priceSource;
		instance.currentIndex = currentIndex;
		instance.group = group;

		this.copyColorsTo(instance);

		return instance;
	}

	@Override
	public final int getValue() {
		return mode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final int mapIndex(final int index) {
		// Indices 0 to 2 are remapped so that label 1 ("Linha central") points to row 2, where the
		// middle line is stored, and label 2 points to row 1, the lower line; other indices pass
		// through unchanged.
		if ((index >= 0) && (index < indexMap.length)) {
			return indexMap[index];
		}
		return index;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String[] getLabels() {
		// Labels exist only in mode 0, the only mode with three lines.
		return mode == 0 ? labels : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String getDisplayName() {
		String result = buildTitle();

		// sourceIndex values 0, 1 and 2 add the upper, middle and lower tags; any other value adds
		// nothing.
		if (sourceIndex == 0) {
			result += " [Sup]";
		} else if (sourceIndex == 1) {
			result += " [Cen]";
		} else if (sourceIndex == 2) {
			result += " [Inf]";
		}

		// A price tag appears only when a single-line mode reads a source other than its natural
		// one, so mode 1 with Maximo or mode 2 with Minimo adds no tag.
		if (mode == 1) {
			if (priceSource == PriceSource.Fechamento) {
				result += " [Fch]";
			} else if (priceSource == PriceSource.Abertura) {
				result += " [Abe]";
			} else if (priceSource == PriceSource.Minimo) {
				result += " [Min]";
			} else if (priceSource == PriceSource.Medio) {
				result += " [Med]";
			}
		} else if (mode == 2) {
			if (priceSource == PriceSource.Fechamento) {
				result += " [Fch]";
			} else if (priceSource == PriceSource.Abertura) {
				result += " [Abe]";
			} else if (priceSource == PriceSource.Maximo) {
				result += " [Max]";
			} else if (priceSource == PriceSource.Medio) {
				result += " [Med]";
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String buildTitle() {
		String abbrev = "Canais Donchian";
		if (mode == 1) {
			abbrev = "Highest";
		} else if (mode == 2) {
			abbrev = "Lowest";
		}

		String result;
		// The second period is shown only in mode 0, when it is set and differs from count. For
		// example, count 20, secondPeriod 10 and shift 1 give "Canais Donchian (20,10,1)"; shift
		// is printed only when positive.
		if ((mode != 0) || (secondPeriod == -1) || (secondPeriod == count)) {
			if (shift > 0) {
				result = String.format("%s (%d,%d)", abbrev, count, shift);
			} else {
				result = String.format("%s (%d)", abbrev, count);
			}
		} else {
			if (shift > 0) {
				result = String.format("%s (%d,%d,%d)", abbrev, count, secondPeriod, shift);
			} else {
				result = String.format("%s (%d,%d)", abbrev, count, secondPeriod);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final String getLabelAt(final int precision) {
		String result = "";
		// Double.MIN_VALUE acts as a sentinel, so when neither array holds more than offset
		// entries the method returns an empty string.
		double value0 = Double.MIN_VALUE, value1 = Double.MIN_VALUE, value2 = Double.MIN_VALUE;

		if ((floatData != null) && (floatData[0].length > offset)) {
			int index = floatData[0].length - 1;
			// A negative shift reads an earlier position, clamped at 0; with 100 entries and shift
			// -3 the index is 96.
			if (shift < 0) {
				index = Math.max(index + shift, 0);
			}
			value0 = floatData[0][index];
			if (mode == 0) {
				value1 = floatData[1][index];
				value2 = floatData[2][index];
			}
		} else if ((doubleData != null) && (doubleData[0].length > offset)) {
			int index = doubleData[0].length - 1;
			if (shift < 0) {
				index = Math.max(index + shift, 0);
			}
			value0 = doubleData[0][index];
			if (mode == 0) {
				value1 = doubleData[1][index];
				value2 = doubleData[2][index];
			}
		}

		if (value0 != Double.MIN_VALUE) {
			final String title = buildTitle();

			if (mode == 0) {
				if (showMiddle) {
					// The precision is substituted for each "*", so precision 2 yields "%,.2f".
					// Values print as lower, middle, upper, because row 1 holds the lower line and
					// row 2 holds the middle line.
					result = String.format("%s - [%,.*f  %,.*f  %,.*f]".replace("*", String.format("%d", precision)), title, value1, value2, value0);
				} else {
					result = String.format("%s - [%,.*f  %,.*f]".replace("*", String.format("%d", precision)), title, value1, value0);
				}
			} else {
				result = String.format("%s - [%,.*f]".replace("*", String.format("%d", precision)), title, value0);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void setFloatValues(final float[] values) {
		// Both arrays are cleared first, so the readers never mix an old result with a new one,
		// even when the input is empty.
		floatData = null;
		doubleData = null;
		// Positions below the larger of the two periods are treated as not yet computed;
		// secondPeriod -1 leaves count as the offset.
		offset = Math.max(count, secondPeriod);

		if ((values == null) || (values.length == 0)) {
			return;
		}

		final int size = values.length;
		// Mode 0 uses rows 0 upper, 1 lower and 2 middle; the single-line modes keep their only
		// line in row 0.
		if (mode == 0) {
			floatData = new float[3][size];
		} else {
			floatData = new float[1][size];
		}

		int highPeriod = count;
		int lowPeriod = count;
		// A secondPeriod of -1 means the lower window uses the same length as the upper one.
		if (secondPeriod != -1) {
			lowPeriod = secondPeriod;
		}
		// The last index is passed, not the length.
		MovingAverages.computeDonchianChannel(values, size - 1, highPeriod, lowPeriod, mode, floatData);

		// The shift is applied only after every row has been filled.
		shiftFloat(shift);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void setDoubleValues(final double[] values) {
		floatData = null;
		doubleData = null;
		offset = Math.max(count, secondPeriod);

		if ((values == null) || (values.length == 0)) {
			return;
		}

		final int size = values.length;
		if (mode == 0) {
			doubleData = new double[3][size];
		} else {
			doubleData = new double[1][size];
		}

		int highPeriod = count;
		int lowPeriod = count;
		if (secondPeriod != -1) {
			lowPeriod = secondPeriod;
		}

		final int lastIndex = size - 1;
		// Float.MIN_VALUE marca posições sem valor calculado
		if ((lastIndex < values.length) && (doubleData[0].length >= lastIndex)) {
			if ((mode == 0) || (mode == 1)) {
				// Each window holds the highPeriod values ending at index; with highPeriod 3, index 3
				// covers values 1 to 3. Positions below highPeriod are not written.
				for (int index = highPeriod; index <= lastIndex; index++) {
					double highest = Float.MIN_VALUE;
					for (int inner = index - highPeriod + 1; (inner >= 0) && (inner <= index); inner++) {
						// The sentinel test makes the first value in each window the starting
						// extreme, whatever its size.
						if ((values[inner] > highest) || (highest == Float.MIN_VALUE)) {
							highest = values[inner];
						}
					}
					doubleData[0][index] = highest;
				}
			}
			if ((mode == 0) || (mode == 2)) {
				// With lowPeriod 2, index 5 takes the lower of values 4 and 5; mode 2 writes to
				// row 0 because it has only one row.
				for (int index = lowPeriod; index <= lastIndex; index++) {
					double lowest = Float.MIN_VALUE;
					for (int inner = index - lowPeriod + 1; (inner >= 0) && (inner <= index); inner++) {
						if ((values[inner] < lowest) || (lowest == Float.MIN_VALUE)) {
							lowest = values[inner];
						}
					}
					if (mode == 0) {
						doubleData[1][index] = lowest;
					} else {
						doubleData[0][index] = lowest;
					}
				}
			}
			if (mode == 0) {
				// The middle line starts at the larger period, because both rows are filled only
				// from that point on. For example, upper 110 and lower 90 give 100.
				for (int index = Math.max(highPeriod, lowPeriod); index <= lastIndex; index++) {
					final double upper = doubleData[0][index];
					final double lower = doubleData[1][index];
					if ((lower != Float.MIN_VALUE) && (upper != Float.MIN_VALUE)) {
						doubleData[2][index] = (upper + lower) / 2.0;
					} else {
						doubleData[2][index] = Float.MIN_VALUE;
					}
				}
			}
		}
		// The shift is applied to the finished rows, as in the float path.
		shiftDouble(shift);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void setValueList(final ArrayList values) {
		// Works like setDoubleValues, but reads bar records from the list and stores the results
		// in floatData.
		floatData = null;
		doubleData = null;
		offset = Math.max(this.count, this.secondPeriod);

		if ((values == null) || (values.size() == 0)) {
			return;
		}

		final int size = values.size();
		if (this.mode == 0) {
			floatData = new float[3][size];
		} else {
			floatData = new float[1][size];
		}

		int highPeriod = count;
		int lowPeriod = count;
		if (secondPeriod != -1) {
			lowPeriod = secondPeriod;
		}

		final int lastIndex = size - 1;
		// Float.MIN_VALUE marca posições sem valor calculado
		if ((lastIndex < values.size()) && (floatData[0].length >= lastIndex)) {
			if ((mode == 0) || (mode == 1)) {
				for (int index = highPeriod; index <= lastIndex; index++) {
					float highest = Float.MIN_VALUE;
					for (int inner = index - highPeriod + 1; (inner >= 0) && (inner <= index); inner++) {
						final TradeRecord bar = (TradeRecord) values.get(inner);
						float price;
						if (mode == 0) {
							price = bar.open;
						} else {
							// The single-line modes read each bar's price through priceSource, so
							// mode 1 with Fechamento tracks the highest close.
							price = MovingAverages.getPrice(bar, priceSource);
						}
						if ((price > highest) || (highest == Float.MIN_VALUE)) {
							highest = price;
						}
					}
					floatData[0][index] = highest;
				}
			}
			if ((mode == 0) || (mode == 2)) {
				for (int index = lowPeriod; index <= lastIndex; index++) {
					float lowest = Float.MIN_VALUE;
					for (int inner = index - lowPeriod + 1; (inner >= 0) && (inner <= index); inner++) {
						final TradeRecord bar = (TradeRecord) values.get(inner);
						float price;
						if (mode == 0) {
							price = bar.close;
						} else {
							price = MovingAverages.getPrice(bar, priceSource);
						}
						if ((price < lowest) || (lowest == Float.MIN_VALUE)) {
							lowest = price;
						}
					}
					if (mode == 0) {
						floatData[1][index] = lowest;
					} else {
						floatData[0][index] = lowest;
					}
				}
			}
			if (mode == 0) {
				for (int index = Math.max(highPeriod, lowPeriod); index <= lastIndex; index++) {
					final float upper = floatData[0][index];
					final float lower = floatData[1][index];
					if ((lower != Float.MIN_VALUE) && (upper != Float.MIN_VALUE)) {
						floatData[2][index] = (upper + lower) / 2.0F;
					} else {
						floatData[2][index] = Float.MIN_VALUE;
					}
				}
			}
		}
		// The shift is applied last, as in the other setters.
		shiftFloat(shift);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final ArrayList computeValues(final int coordinate, final int group) {
		final ArrayList result = new ArrayList(3);

		// An empty list means nothing is plotted when there is no chart or when the coordinate
		// lies before the computed range.
		if ((chart == null) || (coordinate < offset)) {
			return result;
		}

		if (mode == 0) {
			double value0 = Double.MIN_VALUE, value1 = 0.0D, value2 = 0.0D;

			if ((floatData != null) && (floatData.length >= 3) && (floatData[0].length > offset)) {
				// The value at coordinate is used, unless coordinate is at or past the last index
				// plus shift; in that case that end position is read instead.
				int index = floatData[0].length - 1 + shift;
				if (coordinate < index) {
					index = coordinate;
				}
				value0 = floatData[0][index];
				value1 = floatData[1][index];
				value2 = floatData[2][index];
			} else if ((doubleData != null) && (doubleData.length >= 3) && (doubleData[0].length > offset)) {
				int index = doubleData[0].length - 1 + shift;
				if (coordinate < index) {
					index = coordinate;
				}
				value0 = doubleData[0][index];
				value1 = doubleData[1][index];
				value2 = doubleData[2][index];
			}

			if (value0 != Double.MIN_VALUE) {
				double maxval = 0.0D;
				if (chart != null) {
					maxval = chart.maxValue;
				}
				// In mode 0 the upper line uses color slot 1 and the lower line slot 2, and the
				// middle line with slot 3 is added only when showMiddle is set; slot 0 is not used
				// here.
				result.add(new PlotPoint(value0, maxval, getColor(1), chart.valueToCoord(value0), source.labelColor, group));
				result.add(new PlotPoint(value1, maxval, getColor(2), chart.valueToCoord(value1), source.labelColor, group));

				if (showMiddle) {
					result.add(new PlotPoint(value2, maxval, getColor(3), chart.valueToCoord(value2), source.labelColor, group));
				}
			}

		} else {
			double value0 = Double.MIN_VALUE;

			if ((floatData != null) && (floatData[0].length > offset)) {
				int index = floatData[0].length - 1 + shift;
				if (coordinate < index) {
					index = coordinate;
				}
				value0 = floatData[0][index];
			} else if ((doubleData != null) && (doubleData[0].length > offset)) {
				int index = doubleData[0].length - 1 + shift;
				if (coordinate < index) {
					index = coordinate;
				}
				value0 = doubleData[0][index];
			}

			if (value0 != Double.MIN_VALUE) {
				double maxval = 0.0D;
				if (chart != null) {
					maxval = chart.maxValue;
				}

				// A single-line mode plots with color slot 0, the only slot that load sets for it.
				result.add(new PlotPoint(value0, maxval, getColor(0), chart.valueToCoord(value0), source.labelColor, group));
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final IndicatorOptionsPanel createLegend(final boolean displayed) {
		return new BandsParamsPanel(this, displayed);
	}

	/**
	 * 0 is the full channel, 1 the highest line and 2 the lowest line; this value is also returned
	 * by getValue.
	 */
	int mode = 0;
	/**
	 * -1 means the lower window reuses count.
	 */
	int secondPeriod = -1;
	/**
	 * The offset, in bars, that shiftFloat and shiftDouble apply after each calculation; negative
	 * values make getLabelAt read an earlier bar.
	 */
	int shift = 1;
	boolean showMiddle = true;
	PriceSource priceSource = PriceSource.Nenhum;

	private String[] labels = new String[] { "Linha superior", "Linha central", "Linha inferior" };
	/**
	 * Maps label positions to data rows for mapIndex.
	 */
	private int[] indexMap = new int[] { 0, 2, 1 };
}
