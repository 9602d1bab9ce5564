/*
 * Computes five Ichimoku lines over a list of TradeRecord bars and keeps its settings as numbered
 * key/value fields that the string constructor parses back from the text toString writes. load
 * sets source and fills the six color slots that getColor, toString and computeValues read.
 * setValueList rebuilds floatData, one row per line with Float.MIN_VALUE marking bars without a
 * value, plus cloudValues for what is shifted past the last bar. computeValues turns one bar of
 * those rows into PlotPoint entries for the visible lines.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class IchimokuIndicator extends ChartSeries {

	/**
	 * Visibility flags read by getLineVisibility in lineNames order; computeValues loops over the
	 * five floatData rows, so cloudVisible is never consulted there.
	 */
	boolean tenkanVisible = true;
	boolean kijunVisible = true;
	boolean senkouAVisible = true;
	boolean senkouBVisible = true;
	boolean chikouVisible = true;
	boolean cloudVisible = true;
	/**
	 * Window lengths in bars. kijunPeriod also sets the forward shift of Senkou span A, the
	 * backward shift of Chikou span and the row size of cloudValues.
	 */
	int tenkanPeriod = 9;
	int kijunPeriod = 26;
	int senkouPeriod = 52;

	/**
	 * Theme colors picked by load, null until it first runs; toString passes each as the default
	 * for color fields 10 to 15.
	 */
	private Color tenkanColor = null;
	private Color kijunColor = null;
	private Color senkouAColor = null;
	private Color senkouBColor = null;
	private Color chikouColor = null;
	private Color cloudColor = null;
	private String title = "Ichimoku Cloud";
	private String lineNames[] = {
		"Tenkan-sen",
		"Kijun-sen",
		"Senkou span A",
		"Senkou span B",
		"Chikou span",
		"Kumo (Cloud)"
	};

	IchimokuIndicator () {

		init();

	}

	IchimokuIndicator (String sParams) {

		init();

		String fields[];

		if ((fields = MovingAverages.splitFields (sParams)) == null || fields.length <= 0)
			return;

		// Reads key/value pairs from index 2 on, stepping by two, so the leading pair is not read
		// and a trailing key without a value is dropped; unknown keys are ignored.
		for (int i = 2; i < fields.length - 1; i += 2) {

			if (fields[i].equals ("1"))
				this.tenkanPeriod = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("2"))
				this.kijunPeriod = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("3"))
				this.senkouPeriod = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("4"))
				this.tenkanVisible = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("5"))
				this.kijunVisible = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("6"))
				this.senkouAVisible = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("7"))
				this.senkouBVisible = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("8"))
				this.chikouVisible = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("9"))
				this.cloudVisible = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("10"))
				this.setColor (0, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("11"))
				this.setColor (1, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("12"))
				this.setColor (2, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("13"))
				this.setColor (3, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("14"))
				this.setColor (4, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("15"))
				this.setColor (5, MovingAverages.getColor (fields[i + 1]));
			else if (fields[i].equals ("16"))
				this.lineStyle = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("17"))
				this.lineWidth = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("18"))
				this.sourceIndex = MovingAverages.getInteger (fields[i + 1]);
			else if (fields[i].equals ("19"))
				this.locked = MovingAverages.getBoolean (fields[i + 1]);
			else if (fields[i].equals ("30"))
				this.group = MovingAverages.getInteger (fields[i + 1]);
		}

	}

	/**
	 * Runs first in both constructors, so the six color slots exist before the parse loop calls
	 * setColor on them.
	 */
	private void init () {

		this.factor = 56;

		this.allocateColors (6);

	}

	@Override
	public final String toString () {

		StringBuffer sb = new StringBuffer();

		if (this.source == null)
			this.source = new ThemeColors();

		// Field 0 holds the code derived from factor; every later call passes that field's default
		// as its last argument, equal to the initial values above.
		MovingAverages.appendIntField (sb, 0, MovingAverages.codeToIndex (this.factor), -1);
		MovingAverages.appendIntField (sb, 1, this.tenkanPeriod, 9);
		MovingAverages.appendIntField (sb, 2, this.kijunPeriod, 26);
		MovingAverages.appendIntField (sb, 3, this.senkouPeriod, 52);
		MovingAverages.appendBooleanField (sb, 4, this.tenkanVisible, true);
		MovingAverages.appendBooleanField (sb, 5, this.kijunVisible, true);
		MovingAverages.appendBooleanField (sb, 6, this.senkouAVisible, true);
		MovingAverages.appendBooleanField (sb, 7, this.senkouBVisible, true);
		MovingAverages.appendBooleanField (sb, 8, this.chikouVisible, true);
		MovingAverages.appendBooleanField (sb, 9, this.cloudVisible, true);
		MovingAverages.appendColorField (sb, 10, this.getColor (0), this.tenkanColor);
		MovingAverages.appendColorField (sb, 11, this.getColor (1), this.kijunColor);
		MovingAverages.appendColorField (sb, 12, this.getColor (2), this.senkouAColor);
		MovingAverages.appendColorField (sb, 13, this.getColor (3), this.senkouBColor);
		MovingAverages.appendColorField (sb, 14, this.getColor (4), this.chikouColor);
		MovingAverages.appendColorField (sb, 15, this.getColor (5), this.cloudColor);
		MovingAverages.appendIntField (sb, 16, this.lineStyle, 0);
		MovingAverages.appendIntField (sb, 17, this.lineWidth, 0);
		MovingAverages.appendIntField (sb, 18, this.sourceIndex, -1);
		MovingAverages.appendBooleanField (sb, 19, this.locked, false);
		MovingAverages.appendIntField (sb, 30, this.group, 0);

		return sb.toString();

	}

	@Override
	final void load (ThemeColors source, boolean refresh) {

		this.source = source;

		// Theme colors are chosen on the first load or whenever refresh is set; otherwise the
		// earlier choices stay.
		if (this.tenkanColor == null || refresh) {

			if (this.source.isLightMode()) {

				this.tenkanColor = this.source.dangerColor;
				this.kijunColor = new Color (105, 105, 105);
				this.senkouAColor = this.source.noticeColor;
				this.senkouBColor = new Color (0, 153, 153);
				this.chikouColor = new Color (80, 80, 80);
				this.cloudColor = new Color (255, 255, 200);

			} else {

				this.tenkanColor = this.source.dangerColor;
				this.kijunColor = this.source.foreColor;
				this.senkouAColor = this.source.noticeColor;
				this.senkouBColor = new Color (207, 246, 246);
				this.chikouColor = new Color (155, 155, 155);
				this.cloudColor = new Color (61, 33, 5);

			}

		}

		this.putColor (0, this.tenkanColor, refresh);
		this.putColor (1, this.kijunColor, refresh);
		this.putColor (2, this.senkouAColor, refresh);
		this.putColor (3, this.senkouBColor, refresh);
		this.putColor (4, this.chikouColor, refresh);
		this.putColor (5, this.cloudColor, refresh);

	}

	@Override
	public final ChartSeries newInstance () {

		IchimokuIndicator mi = new IchimokuIndicator();

		mi.tenkanColor = tenkanColor;
		mi.kijunColor = kijunColor;
		mi.senkouAColor = senkouAColor;
		mi.senkouBColor = senkouBColor;
		mi.chikouColor = chikouColor;
		mi.cloudColor = cloudColor;
		mi.tenkanVisible = tenkanVisible;
		mi.kijunVisible = kijunVisible;
		mi.senkouAVisible = senkouAVisible;
		mi.senkouBVisible = senkouBVisible;
		mi.chikouVisible = chikouVisible;
		mi.cloudVisible = cloudVisible;
		mi.tenkanPeriod = tenkanPeriod;
		mi.kijunPeriod = kijunPeriod;
		mi.senkouPeriod = senkouPeriod;
		mi.lineStyle = lineStyle;
		mi.lineWidth = lineWidth;
		mi.sourceIndex = sourceIndex;
		mi.locked = locked;
		mi.currentIndex = currentIndex;
		mi.group = group;

		copyColorsTo (mi);

		return mi;

	}

	final boolean[] getLineVisibility () {

		boolean v[] = new boolean[6];

		v[0] = tenkanVisible;
		v[1] = kijunVisible;
		v[2] = senkouAVisible;
		v[3] = senkouBVisible;
		v[4] = chikouVisible;
		v[5] = cloudVisible;

		return v;

	}

	@Override
	final int mapIndex (int idx) {

		// Indices 5 and above, the cloud slot included, fold onto 0; 0 to 4 pass through
		// unchanged.
		return idx >= 5 ? 0 : idx;

	}

	@Override
	final String[] getLabels () {

		return lineNames;

	}

	@Override
	final String getDisplayName () {

		// sourceIndex must lie in 0 to 5 here; for example 1 gives "Ichimoku Cloud [Kijun-sen]".
		if (this.sourceIndex != -1)
			return String.format ("%s [%s]", this.title, this.lineNames[this.sourceIndex]);

		return this.title;

	}

	@Override
	final String buildTitle () {

		return this.title;

	}

	@Override
	final String getLabelAt (int decimalPlaces) {

		String s = this.title;

		// offset is 0 here, so any non-empty data shows row 0 at the last bar; decimalPlaces 2
		// turns the format into "%s - [%,.2f]".
		if (floatData != null && floatData[0].length > offset) {

			int len = floatData[0].length;
			int idx = len - 1;
			String sformat = "%s - [%,.*f]";

			sformat = sformat.replace ("*", String.format ("%d", decimalPlaces));

			s = String.format (sformat, s, floatData[0][idx]);

		}

		return s;

	}

	@Override
	final boolean isSub () {

		return true;

	}

	@Override
	final boolean isLegendVisible () {

		return false;

	}

	@Override
	final boolean isCandle () {

		return true;

	}

	@Override
	final void setFloatValues (float fval[]) {
	}

	@Override
	final void setDoubleValues (double[] dval) {
	}

	/**
	 * Senkou span A (row 0) and B (row 1) values that land past the last bar after the forward
	 * shift; reallocated with kijunPeriod entries per row on each non-empty setValueList.
	 */
	float[][] cloudValues = null;

	@Override
	final void setValueList (ArrayList vlist) {

		floatData = null;
		doubleData = null;

		offset = 0;

		if (vlist == null || vlist.size() == 0)
			return;

		int len = vlist.size();

		floatData = new float[5][len];
		cloudValues = new float[2][this.kijunPeriod];

		int tp = this.tenkanPeriod;
		int kp = this.kijunPeriod;
		int sp = this.senkouPeriod;

		float fd[][] = floatData, cv[][] = cloudValues;

		// Tenkan (row 0) and Kijun (row 1) come from computeMidpointLine with windows tp and kp
		// and a shift argument of 0.
		MovingAverages.computeMidpointLine (vlist, len - 1, tp, 0, fd[0], null);
		MovingAverages.computeMidpointLine (vlist, len - 1, kp, 0, fd[1], null);

		int i, cloudIdx = 0;

		// Senkou span A is shifted forward by the Kijun period; values past the last bar go to cloudValues
		for (i = 0; i <= len - 1; ++i) {

			// Marks as empty every bar before the first shifted Senkou A value. With tp 9 and kp
			// 26 that is bars 0 to 51; later iterations write only at i plus kp, at least 52, so
			// the marks survive.
			if (i < (Math.max (tp, kp) + kp))
				fd[2][i] = Float.MIN_VALUE;

			if (i >= Math.max (tp, kp)) {

				// Each value computed at bar i lands kp bars later. With len 100 and kp 26, bars
				// 26 to 73 fill rows 52 to 99 and bars 74 to 99 fill cloudValues[0][0..25], at
				// most kp entries, which fits its size.
				if (i <= len - 1 - kp)
					fd[2][i + kp] = (fd[0][i] + fd[1][i]) / 2;
				else if (cv != null)
					cv[0][cloudIdx++] = (fd[0][i] + fd[1][i]) / 2;

			}

		}

		// Senkou span B (row 3) uses window sp with kp as the shift argument and cv[1] as the
		// second output array.
		if (cv != null)
			MovingAverages.computeMidpointLine (vlist, len - 1, sp, kp, fd[3], cv[1]);
		else
			MovingAverages.computeMidpointLine (vlist, len - 1, sp, kp, fd[3], null);

		// Chikou span is shifted back by the Kijun period
		for (i = 0; i <= len - 1; ++i) {

			// Bar i's finalCapital goes kp bars earlier. The mark set at len-1-kp is overwritten
			// when i reaches len-1, so with len 100 and kp 26 rows 0 to 73 hold bars 26 to 99 and
			// rows 74 to 99 stay marked.
			if (i >= len - 1 - kp)
				fd[4][i] = Float.MIN_VALUE;

			if (i >= kp)
				fd[4][i - kp] = ((TradeRecord) vlist.get (i)).finalCapital;

		}

	}

	@Override
	final ArrayList computeValues (int idx, int x) {

		ArrayList list = new ArrayList();

		// Returns an empty list with no chart, no data, or idx outside the data.
		if (this.chart == null || floatData == null || idx < offset || idx >= floatData[0].length)
			return list;

		boolean lines[];
		int i;
		double maxValue = 0;

		if (this.chart != null)
			maxValue = this.chart.maxValue;

		lines = getLineVisibility();

		// Plots visible rows 0 to 4, each in its own slot color at the y coordinate the chart
		// gives for its value.
		for (i = 0; i < floatData.length; ++i) {

			if (!lines[i])
				continue;

			list.add (new PlotPoint (
						    floatData[i][idx], maxValue,
						    getColor (i), this.chart.valueToCoord (floatData[i][idx]),
						    this.source.labelColor, x));

		}

		return list;

	}

	@Override
	final IndicatorOptionsPanel createLegend (boolean canClose) {

		return new ColorPeriodPanel (this, canClose);

	}

}
