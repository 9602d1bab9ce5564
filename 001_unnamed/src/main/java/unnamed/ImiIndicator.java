/*
 * Computes a 0-to-100 oscillator from each TradeRecord's initialCapital and finalCapital and keeps
 * its settings as numbered key/value fields that the string constructor parses back. setValueList
 * fills floatData[0], computeValues turns one bar of it into a PlotPoint, and getLabelAt shows the
 * last bar's value. load sets source and the two color slots; toString reads source for its color
 * defaults, so it creates one when load has not run.
 */
package unnamed;

import java.util.ArrayList;

final class ImiIndicator extends ChartSeries {

	float upperLevel = 70f;
	float lowerLevel = 30f;

	ImiIndicator () {

		this.init (9);

	}

	/**
	 * Used by newInstance so the copy starts with the same period.
	 */
	private ImiIndicator (int period) {

		this.init (period);

	}

	ImiIndicator (String sParams) {

		this.init (9);

		String fields[];

		if ((fields = MovingAverages.splitFields (sParams)) == null || fields.length <= 0)
			return;

		// Reads key/value pairs from index 2 on in steps of two; unknown keys and a trailing key
		// without a value are skipped.
		for (int i = 2; i < fields.length - 1; i += 2) {

			if (fields[i].equals ("1"))
				this.count = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("2"))
				this.upperLevel = MovingAverages.getFloat (fields[i + 1]);
			else if (fields[i].equals ("3"))
				this.lowerLevel = MovingAverages.getFloat (fields[i + 1]);
			else if (fields[i].equals ("4"))
				this.setColor (0, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("5"))
				this.setColor (1, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("6"))
				this.lineStyle = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("7"))
				this.lineWidth = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("8"))
				this.enabled = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("9"))
				this.locked = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("30"))
				this.group = MovingAverages.getInteger (fields[i + 1]);
		}

	}

	/**
	 * Runs before parsing so count has its default and both color slots exist for setColor.
	 */
	private void init (int period) {

		this.count = period;
		this.factor = 77;

		this.allocateColors (2);

	}

	@Override
	public final String toString () {

		StringBuffer sb = new StringBuffer();

		if (this.source == null)
			this.source = new ThemeColors();

		MovingAverages.appendIntField (sb, 0, MovingAverages.codeToIndex (this.factor), -1);
		MovingAverages.appendIntField (sb, 1, this.count, 9);
		MovingAverages.appendPercentField (sb, 2, this.upperLevel, 70f);
		MovingAverages.appendPercentField (sb, 3, this.lowerLevel, 30f);
		MovingAverages.appendColorField (sb, 4, this.getColor (0), this.source.noticeColor);
		MovingAverages.appendColorField (sb, 5, this.getColor (1), this.source.greenShade);
		MovingAverages.appendIntField (sb, 6, this.lineStyle, 0);
		MovingAverages.appendIntField (sb, 7, this.lineWidth, 0);
		MovingAverages.appendBooleanField (sb, 8, this.enabled, true);
		MovingAverages.appendBooleanField (sb, 9, this.locked, false);
		MovingAverages.appendIntField (sb, 30, this.group, 0);

		return sb.toString();

	}

	@Override
	final void load (ThemeColors source, boolean refresh) {

		this.source = source;

		this.putColor (0, this.source.noticeColor, refresh);
		this.putColor (1, this.source.greenShade, refresh);

	}

	@Override
	final boolean isStacked () {

		// isStacked and isNumeric always return opposite values, both driven by enabled.
		return this.enabled ? true : false;

	}

	@Override
	final boolean isNumeric () {

		return !this.enabled ? true : false;

	}

	@Override
	public final ChartSeries newInstance () {

		ImiIndicator mi = new ImiIndicator (this.count);

		mi.enabled = enabled;
		mi.lowerLevel = lowerLevel;
		mi.upperLevel = upperLevel;
		mi.lineStyle = lineStyle;
		mi.lineWidth = lineWidth;
		mi.locked = locked;
		mi.currentIndex = currentIndex;
		mi.group = group;

		copyColorsTo (mi);

		return mi;

	}

	@Override
	final String buildTitle () {

		return String.format ("IMI (%d)", this.count);

	}

	@Override
	final String getLabelAt (int decimalPlaces) {

		String imi = buildTitle ();

		if (floatData != null && floatData[0].length > offset) {

			int len = floatData[0].length;
			int idx = len - 1;
			String sformat = "%s - [%,.*f]";

			sformat = sformat.replace ("*", String.format ("%d", decimalPlaces));

			imi = String.format (sformat, imi, floatData[0][idx]);

		}

		return imi;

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
		// without data; with count 9, bars 0 to 10 are never plotted.
		offset = this.count + 2;

		if (vlist == null || vlist.size() == 0)
			return;

		int len = vlist.size();

		floatData = new float[1][len];

		int n = this.count;
		float f[] = floatData[0];

		if (vlist == null || len > vlist.size())
			return;

		int i, j;
		float sumLoss, sumGain, move;
		TradeRecord tr;

		// percentage of upward moves within the sum of all moves over the period
		for (i = n; i <= len - 1; ++i) {

			// Example with n 3 and bar moves of +2, -1 and +1: sumGain 3, sumLoss 1, so f[i] is
			// 100 * 3 / 4 = 75.
			sumGain = 0;
			sumLoss = 0;

			// The window is the n bars ending at i; bars before n are never written and stay 0.
			for (j = i - n + 1; j >= 0 && j <= i; ++j) {

				tr = (TradeRecord) vlist.get (j);

				// An unchanged bar counts as a gain of 0.
				if (tr.finalCapital >= tr.initialCapital)
					sumGain += tr.finalCapital - tr.initialCapital;
				else
					sumLoss += tr.initialCapital - tr.finalCapital;

			}

			move = (sumGain + sumLoss);

			// A window with no movement gives 0 instead of dividing by zero.
			if (move == 0)
				move = 1;

			f[i] = 100 * (sumGain / move);

		}

	}

	@Override
	final ArrayList computeValues (int idx, int x) {

		ArrayList list = new ArrayList();

		// Returns an empty list with no chart, no data, or idx inside the skipped offset or past
		// the data.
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

		return new RsiSettingsPanel3 (this, canClose);

	}

}
