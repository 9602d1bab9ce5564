/*
 * Labels Elliott wave patterns on nine wave degrees, from GrandSuper Cycle down to Subminuette.
 * Each degree has its own enable flag, colour slot and row of labels. setValueList hands the
 * prices, the direction, the two levels, the display switches and the enabled degrees to
 * WavePatternFinder, which returns waves; the nine floatData rows are then adjusted here when no
 * chart is attached. computeValues returns null and isDrawable is false, so nothing is plotted
 * through the usual per-index path. Settings use the same key/value field string as the other
 * series, with keys 1 to 30. load picks the degree colours from the theme, with different
 * overrides for light and dark modes.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ElliottWave extends ChartSeries {
	/**
	 * Holds one flag per degree, in degreeNames order. init creates it, and the String constructor
	 * writes into it, so init must run first.
	 */
	private boolean[] levelEnabled = null;
	/**
	 * A direction of 0 gives the "Alta" title and any other value gives "Baixa". upperLevel and
	 * lowerLevel are only passed on to WavePatternFinder.
	 */
	int trend = 0, direction = 0, upperLevel = 100, lowerLevel = 50;
	boolean showArrows = false, showHistogram = false, showLabels = true;
	/**
	 * Theme-derived defaults for the nine colour slots. They stay null until load runs, and
	 * toString uses them as the defaults for keys 10 to 18.
	 */
	private Color grandSuperColor = null, superColor = null, cycleColor = null, primaryColor = null, intermediateColor = null,
					  minorColor = null, minuteColor = null, minuetteColor = null, subminuetteColor = null;
	Wave[] waves = null;

	private String[] degreeNames = { "GrandSuper Cycle", "Super Cycle", "Cycle", "Primary", "Intermediate", "Minor", "Minute", "Minuette", "Subminuette" };
	/**
	 * Nine rows, one per entry of degreeNames by count. Each row has nine labels: a zero or O
	 * start mark, five impulse marks, and three correction letters.
	 */
	String[][] labelSets = { { "((O))", "((I))", "((II))", "((III))", "((IV))", "((V))", "((a))", "((b))", "((c))" },
		{ "(O)", "(I)", "(II)", "(III)", "(IV)", "(V)", "(a)", "(b)", "(c)" },
		{ "O", "I", "II", "III", "IV", "V", "a", "b", "c" },
		{ "((0))", "((1))", "((2))", "((3))", "((4))", "((5))", "((A))", "((B))", "((C))" },
		{ "(0)", "(1)", "(2)", "(3)", "(4)", "(5)", "(A)", "(B)", "(C)" },
		{ "0", "1", "2", "3", "4", "5", "A", "B", "C" },
		{ "((o))", "((i))", "((ii))", "((iii))", "((iv))", "((v))", "((a))", "((b))", "((c))" },
		{ "(o)", "(i)", "(ii)", "(iii)", "(iv)", "(v)", "(a)", "(b)", "(c)" },
		{ "o", "i", "ii", "iii", "iv", "v", "a", "b", "c" } };

	ElliottWave() {
		init();
	}

	ElliottWave(final String data) {
		String fields[];

		init();
		// Keys 1 to 9 set the degree flags, keys 10 to 18 the degree colours, and the rest set the
		// remaining options. Pairs start at index 2, and unknown keys are ignored.
		if ((fields = MovingAverages.splitFields(data)) == null || fields.length <= 0) return;
		for (int i = 2; i < (fields.length-1); i += 2) {
			if (fields[i].equals("1")) {
				levelEnabled[0] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("2")) {
				levelEnabled[1] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("3")) {
				levelEnabled[2] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("4")) {
				levelEnabled[3] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("5")) {
				levelEnabled[4] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("6")) {
				levelEnabled[5] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("7")) {
				levelEnabled[6] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("8")) {
				levelEnabled[7] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("9")) {
				levelEnabled[8] = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("10")) {
				setColor(0, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("11")) {
				setColor(1, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("12")) {
				setColor(2, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("13")) {
				setColor(3, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("14")) {
				setColor(4, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("15")) {
				setColor(5, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("16")) {
				setColor(6, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("17")) {
				setColor(7, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("18")) {
				setColor(8, MovingAverages.getColor(fields[i+1]));
			} else if (fields[i].equals("19")) {
				direction = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("20")) {
				upperLevel = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("21")) {
				lowerLevel = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("22")) {
				showArrows = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("23")) {
				showLabels = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("24")) {
				trend = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("25")) {
				showHistogram = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("26")) {
				lineStyle = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("27")) {
				lineWidth = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("28")) {
				sourceIndex = MovingAverages.getInteger(fields[i+1]);
			} else if (fields[i].equals("29")) {
				locked = MovingAverages.getBoolean(fields[i+1]);
			} else if (fields[i].equals("30")) {
				group = MovingAverages.getInteger(fields[i+1]);
			}
		}
	}

	private void init() {
		levelEnabled = new boolean[9];
		for (int i = 0; i < levelEnabled.length; ++i) {
			// Only the first five degrees, GrandSuper Cycle through Intermediate, start enabled;
			// this matches the true/false defaults toString passes for keys 1 to 9.
			levelEnabled[i] = (i < 5);
		}
		factor    = 103;
		lineWidth = 2;
		allocateColors(9);
	}

	@Override
	public final String toString() {
		final StringBuffer buf = new StringBuffer();

		if (source == null) source = new ThemeColors();
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(factor), -1);
		MovingAverages.appendBooleanField(buf, 1, levelEnabled[0], true);
		MovingAverages.appendBooleanField(buf, 2, levelEnabled[1], true);
		MovingAverages.appendBooleanField(buf, 3, levelEnabled[2], true);
		MovingAverages.appendBooleanField(buf, 4, levelEnabled[3], true);
		MovingAverages.appendBooleanField(buf, 5, levelEnabled[4], true);
		MovingAverages.appendBooleanField(buf, 6, levelEnabled[5], false);
		MovingAverages.appendBooleanField(buf, 7, levelEnabled[6], false);
		MovingAverages.appendBooleanField(buf, 8, levelEnabled[7], false);
		MovingAverages.appendBooleanField(buf, 9, levelEnabled[8], false);
		MovingAverages.appendColorField(buf, 10, this.getColor(0), grandSuperColor);
		MovingAverages.appendColorField(buf, 11, this.getColor(1), superColor);
		MovingAverages.appendColorField(buf, 12, this.getColor(2), cycleColor);
		MovingAverages.appendColorField(buf, 13, this.getColor(3), primaryColor);
		MovingAverages.appendColorField(buf, 14, this.getColor(4), intermediateColor);
		MovingAverages.appendColorField(buf, 15, this.getColor(5), minorColor);
		MovingAverages.appendColorField(buf, 16, this.getColor(6), minuteColor);
		MovingAverages.appendColorField(buf, 17, this.getColor(7), minuetteColor);
		MovingAverages.appendColorField(buf, 18, this.getColor(8), subminuetteColor);
		MovingAverages.appendIntField(buf, 19, direction, 0);
		MovingAverages.appendIntField(buf, 20, upperLevel, 100);
		MovingAverages.appendIntField(buf, 21, lowerLevel, 50);
		MovingAverages.appendBooleanField(buf, 22, showArrows, false);
		MovingAverages.appendBooleanField(buf, 23, showLabels, true);
		MovingAverages.appendIntField(buf, 24, trend, 0);
		MovingAverages.appendBooleanField(buf, 25, showHistogram, false);
		MovingAverages.appendIntField(buf, 26, lineStyle, 0);
		MovingAverages.appendIntField(buf, 27, lineWidth, 2);
		MovingAverages.appendIntField(buf, 28, sourceIndex, -1);
		MovingAverages.appendBooleanField(buf, 29, locked, false);
		MovingAverages.appendIntField(buf, 30, group, 0);
		return buf.toString();
	}

	@Override
	final void load(final ThemeColors source, final boolean force) {
		this.source = source;
		// The palette is built only on the first call or when force is set. All nine fields are
		// assigned together, so checking grandSuperColor alone is enough.
		if (grandSuperColor == null || force) {
			grandSuperColor    = ThemePalette.dangerColor;
			superColor         = ThemePalette.infoColor;
			cycleColor         = ThemePalette.noticeColor;
			primaryColor       = ThemePalette.violetAccent;
			intermediateColor  = ThemePalette.orangeAccent;
			minorColor         = ThemePalette.dangerColor;
			minuteColor        = ThemePalette.infoColor;
			minuetteColor      = ThemePalette.noticeColor;
			subminuetteColor   = ThemePalette.violetAccent;
			// Light mode darkens three colours and keeps pairs shared, so Minor uses the same
			// (192,0,0) as GrandSuper and Minuette the same green as Cycle. Dark mode gives
			// Primary and Subminuette a shared magenta.
			if (this.source.isLightMode()) {
				grandSuperColor   = new Color(192, 0, 0);
				cycleColor        = new Color(0, 128, 0);
				intermediateColor = new Color(128, 64, 0);
				minorColor        = grandSuperColor;
				minuetteColor     = cycleColor;
			} else {
				primaryColor      = new Color(255, 0, 255);
				subminuetteColor  = primaryColor;
			}
		}
		this.putColor(0, grandSuperColor, force);
		this.putColor(1, superColor, force);
		this.putColor(2, cycleColor, force);
		this.putColor(3, primaryColor, force);
		this.putColor(4, intermediateColor, force);
		this.putColor(5, minorColor, force);
		this.putColor(6, minuteColor, force);
		this.putColor(7, minuetteColor, force);
		this.putColor(8, subminuetteColor, force);
	}

	@Override
	public final ChartSeries newInstance() {
		final ElliottWave copy;

		copy = new ElliottWave();
		// The flags are copied one by one, so the copy does not share the original's array. waves,
		// floatData and the private theme colours are not carried over.
		for (int i = 0; i < levelEnabled.length; ++ i) {
			copy.levelEnabled[i] = levelEnabled[i];
		}
		copy.trend          = trend;
		copy.showLabels     = showLabels;
		copy.direction      = direction;
		copy.upperLevel     = upperLevel;
		copy.lowerLevel     = lowerLevel;
		copy.showArrows     = showArrows;
		copy.showHistogram  = showHistogram;
		copy.lineStyle      = lineStyle;
		copy.lineWidth      = lineWidth;
		copy.sourceIndex    = sourceIndex;
		copy.locked         = locked;
		copy.currentIndex   = currentIndex;
		copy.group          = group;
		copyColorsTo(copy);
		return copy;
	}

	final boolean isLevelEnabled(final int index) {
		// Indexes outside 0..8 read as disabled; setLevelEnabled ignores them.
		if (index >= 0 && index < levelEnabled.length) return levelEnabled[index];
		return false;
	}

	final void setLevelEnabled(final int index, final boolean state) {
		if (index >= 0 && index < levelEnabled.length) levelEnabled[index] = state;
	}

	@Override
	final String[] getLabels() {
		return degreeNames;
	}

	@Override
	final String getDisplayName() {
		String title;

		title = buildTitle();
		// A sourceIndex of -1 means no degree is named. Any other value indexes degreeNames, so it
		// must lie in 0..8.
		if (sourceIndex != -1) title = String.format("%s [%s]", title, degreeNames[sourceIndex]);
		return title;
	}

	@Override
	final String buildTitle() {
		if (direction == 0) return "Elliott Wave (Alta)";
		return "Elliott Wave (Baixa)";
	}

	@Override
	final String getLabelAt(final int digits) {
		return buildTitle();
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

	@Override
	final boolean isDrawable() {
		return false;
	}

	@Override
	final void setFloatValues(final float data[]) {
	}

	@Override
	final void setDoubleValues(final double data[]) {
	}

	@Override
	final void setValueList(final ArrayList data) {
		floatData  = null;
		doubleData = null;
		offset     = 0;
		// The offset is zero because this series has no warm-up; as elsewhere, old data is cleared
		// even when the input is empty.
		if (data == null || data.size() == 0) return;
		{{
			final int size = data.size();

			// One row per degree, each as long as the price list; the rows are handed to the
			// pattern finder and read back below.
			floatData = new float[9][size];
			waves = WavePatternFinder.extractPatterns(data, size - 1, direction, upperLevel, lowerLevel,
				showArrows, showLabels, levelEnabled, floatData);
			// Without a chart, each row is post-processed: values above 10 lose 10, and
			// Float.MIN_VALUE gaps take the nearest later value found while walking backwards.
			// Before the walk, the last entry is reduced the same way and raised by 1 when it
			// falls in [0, 8).
			if (chart == null) {
				for (int i = 0; i < floatData.length; ++i) {
					float[] level;
					float last;

					level = floatData[i];
					// Example: for the row [MIN_VALUE, 4, MIN_VALUE, 12], the last entry becomes
					// 12-10+1 = 3. The backward walk then gives [4, 4, 3, 3].
					last  = level[level.length-1];
					if (last > 10.0f) last -= 10.0f;
					if (last >= 0.0f && last < 8.0f) last += 1.0f;
					level[level.length-1] = last;
					for (int j = level.length-1; j >= 0; --j) {
						if (level[j] > 10.0f) level[j] -= 10.0f;
						if (level[j] == Float.MIN_VALUE) {
							// A gap is filled only when the value carried back is positive;
							// otherwise it keeps Float.MIN_VALUE.
							if (last > 0.0f) level[j] = last;
						} else {
							last = level[j];
						}
					}
				}
			}
		}}
	}

	@Override
	final ArrayList computeValues(final int index, final int layer) {
		// Returns null rather than an empty list, so callers must check for null before using the
		// result.
		return null;
	}

	@Override
	final IndicatorOptionsPanel createLegend(final boolean edit) {
		return new ElliottWavePanel(this, edit);
	}
}
