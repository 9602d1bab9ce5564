/*
 * Computes an RSI line over TradeRecord bars, optionally averaged over a short trailing window or
 * turned into a stochastic of the RSI, and keeps its settings as numbered key/value fields that
 * the string constructor parses back. mode picks plain RSI (0) or the stochastic form (1), and
 * variant picks computeSmoothedRsi (2) or computeRsi. setValueList writes the result to
 * floatData[0], computeValues plots one bar of it, and getDerived builds a 3-period moving average
 * with the accentColor that load sets.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class RsiIndicator extends ChartSeries implements ValueProvider {

	/**
	 * 0 gives plain RSI and 1 its stochastic form, per buildTitle and setValueList; serialized as
	 * field 9 and returned by getValue.
	 */
	int mode = 0;
	/**
	 * 2 selects computeSmoothedRsi and the "IFR Clássico" title; any other value selects
	 * computeRsi.
	 */
	int variant;
	PriceSource priceSource;
	float upperLevel = 70f;
	float lowerLevel = 30f;
	/**
	 * When set, setValueList averages the raw RSI over smoothingPeriod bars and widens offset by
	 * that many bars.
	 */
	boolean smoothingEnabled = false;
	int smoothingPeriod = 2;

	/**
	 * Set on the first load or on refresh, and passed to the series built by getDerived.
	 */
	private Color accentColor = null;
	private Color color = null;

	RsiIndicator () {

		this.setup (9, 2);

	}

	RsiIndicator (int rsiMode) {

		this.setup (9, 2);

		// the argument is not used; the stochastic mode is always selected
		this.mode = 1;

		if (this.mode == 0) {

			this.color = ThemePalette.blueDim;

		} else if (this.mode == 1) {

			// Stochastic mode defaults to a 14-bar period.
			this.count = 14;
			this.color = ThemePalette.orangeAccent;

		}

	}

	RsiIndicator (int period, int calcMode) {

		this.setup (period, calcMode);

	}

	RsiIndicator (String sParams) {

		this.setup (9, 2);

		String fields[];

		if ((fields = MovingAverages.splitFields (sParams)) == null || fields.length <= 0)
			return;

		// Reads key/value pairs from index 2 on in steps of two; unknown keys and a trailing key
		// without a value are skipped. Fields 2 and 14 pass through conversions that toString
		// reverses with fromTwoStateCode and fromPriceSource.
		for (int i = 2; i < fields.length - 1; i += 2) {

			if (fields[i].equals ("1"))
				this.count = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("2"))
				this.variant = MovingAverages.toTwoStateCode (MovingAverages.getInteger (fields[i + 1]));
			else if (fields[i].equals ("3"))
				this.upperLevel = MovingAverages.getFloat (fields[i + 1]);
			else if (fields[i].equals ("4"))
				this.lowerLevel = MovingAverages.getFloat (fields[i + 1]);
			else if (fields[i].equals ("5"))
				this.setColor (0, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("6"))
				this.setColor (1, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("7"))
				this.lineStyle = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("8"))
				this.lineWidth = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("9"))
				this.mode = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("10"))
				this.enabled = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("11"))
				this.smoothingEnabled = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("12"))
				this.smoothingPeriod = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("13"))
				this.locked = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("14"))
				this.priceSource = MovingAverages.toPriceSource (MovingAverages.getInteger (fields[i + 1]));
			else if (fields[i].equals ("30"))
				this.group = MovingAverages.getInteger (fields[i + 1]);
		}

	}

	/**
	 * Shared by every constructor: sets period and variant and the default price source, and
	 * allocates both color slots before any setColor.
	 */
	private void setup (int period, int calcMode) {

		this.count = period;
		this.color = ThemePalette.blueDim;
		this.factor = 3;

		this.variant = calcMode;

		this.priceSource = PriceSource.Fechamento;

		this.allocateColors (2);

	}

	@Override
	public final String toString () {

		StringBuffer sb = new StringBuffer();

		if (this.source == null)
			this.source = new ThemeColors();

		MovingAverages.appendIntField (sb, 0, MovingAverages.codeToIndex (this.factor), -1);
		MovingAverages.appendIntField (sb, 1, this.count, 9);
		MovingAverages.appendIntField (sb, 2, MovingAverages.fromTwoStateCode (this.variant), 1);
		MovingAverages.appendPercentField (sb, 3, this.upperLevel, 70f);
		MovingAverages.appendPercentField (sb, 4, this.lowerLevel, 30f);
		// Slot 0 is written with a null default, while slot 1 defaults to the greenShade that load
		// assigns.
		MovingAverages.appendColorField (sb, 5, this.getColor (0), null);
		MovingAverages.appendColorField (sb, 6, this.getColor (1), this.source.greenShade);
		MovingAverages.appendIntField (sb, 7, this.lineStyle, 0);
		MovingAverages.appendIntField (sb, 8, this.lineWidth, 0);
		MovingAverages.appendIntField (sb, 9, this.mode, 0);
		MovingAverages.appendBooleanField (sb, 10, this.enabled, true);
		MovingAverages.appendBooleanField (sb, 11, this.smoothingEnabled, false);
		MovingAverages.appendIntField (sb, 12, this.smoothingPeriod, 2);
		MovingAverages.appendBooleanField (sb, 13, this.locked, false);
		MovingAverages.appendIntField (sb, 14, MovingAverages.fromPriceSource (this.priceSource), 0);
		MovingAverages.appendIntField (sb, 30, this.group, 0);

		return sb.toString();

	}

	@Override
	final void load (ThemeColors source, boolean refresh) {

		this.source = source;

		// On refresh the line color is picked again from the theme by mode; otherwise the one
		// chosen by the constructor stays.
		if (refresh) {

			if (this.mode == 0)
				this.color = this.source.blueDim;
			else if (this.mode == 1)
				this.color = this.source.orangeAccent;

		}

		this.putColor (0, this.color, refresh);
		this.putColor (1, this.source.greenShade, refresh);

		if (this.accentColor == null || refresh)
			this.accentColor = this.source.dangerColor;

	}

	@Override
	final boolean isStacked () {

		// isStacked and isNumeric are always opposite: stacked only when enabled and not smoothed.
		return (this.enabled && !this.smoothingEnabled) ? true : false;

	}

	@Override
	final boolean isNumeric () {

		return (this.enabled && !this.smoothingEnabled) ? false : true;

	}

	@Override
	public final int getValue () {

		return this.mode;

	}

	@Override
	public final ChartSeries newInstance () {

		// The constructor carries period and variant; slot colors follow through copyColorsTo.
		RsiIndicator mi = new RsiIndicator (this.count, this.variant);

		mi.accentColor = accentColor;
		mi.mode = mode;
		mi.enabled = enabled;
		mi.smoothingEnabled = smoothingEnabled;
		mi.upperLevel = upperLevel;
		mi.lowerLevel = lowerLevel;
		mi.lineStyle = lineStyle;
		mi.lineWidth = lineWidth;
		mi.smoothingPeriod = smoothingPeriod;
		mi.locked = locked;
		mi.priceSource = priceSource;
		mi.currentIndex = currentIndex;
		mi.group = group;

		copyColorsTo (mi);

		return mi;

	}

	final float getUpperLevel () {

		return this.upperLevel;

	}

	final float getLowerLevel () {

		return this.lowerLevel;

	}

	@Override
	final String buildTitle () {

		String rsi;
		String s = "";

		// Example: mode 1, count 14, smoothing 3 gives "Estocástico IFR (14,C3)"; mode 0 with
		// variant 2 and count 9 gives "IFR Clássico (9)".
		if (this.mode == 0) {

			if (this.variant == 2)
				rsi = "IFR Clássico";
			else
				rsi = "IFR Simples";

		} else
			rsi = "Estocástico IFR";

		if (this.smoothingEnabled)
			s = String.format (",C%d", this.smoothingPeriod);

		return String.format ("%s (%d%s)", rsi, this.count, s);

	}

	@Override
	final String getLabelAt (int decimalPlaces) {

		String rsi;
		String s = "";

		if (this.mode == 0) {

			if (this.variant == 2)
				rsi = "IFR Clássico";
			else
				rsi = "IFR Simples";

		} else
			rsi = "Estocástico IFR";

		if (this.smoothingEnabled)
			s = String.format (",C%d", this.smoothingPeriod);

		// Same title as buildTitle plus the value at the last bar, with decimalPlaces fixing the
		// digits shown.
		if (floatData != null && floatData[0].length > offset) {

			int len = floatData[0].length;
			int idx = len - 1;
			String sformat = "%s (%d%s) - [%,.*f]";

			sformat = sformat.replace ("*", String.format ("%d", decimalPlaces));

			rsi = String.format (sformat, rsi, this.count, s, floatData[0][idx]);

		}

		return rsi;

	}

	@Override
	final ChartSeries getDerived () {

		// A fresh 3-period arithmetic average on Fechamento with accentColor, which is null until
		// load runs.
		ChartSeries s = new MovingAverage (3, MovingAverageType.Aritmetica,
						 PriceSource.Fechamento, this.accentColor);

		return s;

	}

	@Override
	final void setFloatValues (float fval[]) {
	}

	@Override
	final void setDoubleValues (double[] dval) {
	}

	@Override
	final void setValueList (ArrayList vlist) {

		floatData = null;
		doubleData = null;

		// Set before the empty check so computeValues skips the first count plus 2 bars even
		// without data.
		offset = this.count + 2;

		if (vlist == null || vlist.size() == 0)
			return;

		int len = vlist.size();

		floatData = new float[1][len];

		float f[] = floatData[0];

		// intermediate buffer when the raw RSI is further processed
		if (this.mode == 1 || this.smoothingEnabled)
			f = new float[len];

		// Writes into f, which is floatData[0] itself only when neither smoothing nor stochastic
		// mode is on.
		if (this.variant == 2)
			MovingAverages.computeSmoothedRsi (vlist, len - 1, this.count, this.priceSource, f);
		else
			MovingAverages.computeRsi (vlist, len - 1, this.count, this.priceSource, f);

		if (this.smoothingEnabled) {

			// With count 9 and smoothingPeriod 2, offset becomes 13.
			this.offset += this.smoothingPeriod;

			for (int i = this.smoothingPeriod; i < len; ++i) {

				float sum = 0;

				// Averages the last smoothingPeriod raw values over the period, and skips the
				// MIN_VALUE sentinels. Bars below smoothingPeriod stay 0.
				for (int j = i - this.smoothingPeriod + 1; j >= 0 && j <= i; ++j) {

					if (f[j] != Float.MIN_VALUE)
						sum += f[j];

				}

				// Divides by smoothingPeriod however many values were added; for example f[9] 40
				// and f[10] 50 give 45 at bar 10.
				floatData[0][i] = sum / this.smoothingPeriod;

			}

		}

		// Reads the buffer f and writes its result into floatData[0], with count as the period
		// argument.
		if (this.mode == 1)
			MovingAverages.computeStochasticK (f, len - 1, this.count, floatData[0]);

	}

	@Override
	final ArrayList computeValues (int idx, int x) {

		ArrayList list = new ArrayList();

		// Returns an empty list with no chart, no data, or idx inside offset or past the data.
		if (this.chart == null || floatData == null || idx < offset || idx >= floatData[0].length)
			return list;

		double maxValue = 0;

		if (this.chart != null)
			maxValue = this.chart.maxValue;

		list.add (new PlotPoint (
					    floatData[0][idx], maxValue, getColor (0), this.chart.valueToCoord (floatData[0][idx]),
					    this.source.labelColor, x));

		return list;

	}

	@Override
	final IndicatorOptionsPanel createLegend (boolean canClose) {

		return new RsiSettingsPanel2 (this, canClose);

	}

}
