/*
 * Plots a smoothed percentage of advancing issues for one symbol. The string constructor reads
 * numbered key/value settings and toString writes them back. setValueList fetches the
 * "<symbol>ADVDEC" bar history and aligns it to the price bars by date. It turns each aligned
 * record into 100 × advances / (advances + declines) and smooths that with the configured moving
 * average into floatData[0]. getBuffer names the same ADVDEC series, buildTitle and getLabelAt
 * build the legend text, and computeValues turns a stored value into a PlotPoint using the theme
 * colors that load sets.
 */
package unnamed;

import java.util.ArrayList;

final class AdvanceDeclineLine2 extends ChartSeries {
	/**
	 * Default symbol; it forms the "<symbol>ADVDEC" series name and is the key for the asset
	 * lookup in buildTitle.
	 */
	String symbol = "IBOV";
	MovingAverageType maType;
	
	AdvanceDeclineLine2() {
		this.init();
	}
	
	AdvanceDeclineLine2(String settings) {
		this.init();
		
		String[] fields;
		if (((fields = MovingAverages.splitFields(settings)) != null) && (fields.length > 0)) {
			// Fields are read in key/value pairs starting at index 2, so fields 0 and 1 are never
			// read here, unknown keys are ignored and an unpaired trailing field is skipped
			// because the loop stops at length - 1.
			for (int i = 2; i < fields.length - 1; i += 2) {
				if (fields[i].equals("1")) {
					this.symbol = MovingAverages.getString(fields[i + 1]);
				} else if (fields[i].equals("2")) {
					this.setColor(0, MovingAverages.getColor(fields[i + 1]));
				} else if (fields[i].equals("3")) {
					this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("4")) {
					this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("5")) {
					this.count = MovingAverages.getInteger(fields[i + 1]);
				} else if (fields[i].equals("6")) {
					this.maType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
				} else if (fields[i].equals("30")) {
					this.group = MovingAverages.getInteger(fields[i + 1]);
				}
			}
		}
	}
	
	/**
	 * Defaults are a 21-bar exponential average and one color slot; factor is written as field 0
	 * through codeToIndex in toString.
	 */
	private void init() {
		this.factor = 93;
		this.maType = MovingAverageType.Exponencial;
		this.count = 21;
		this.allocateColors(1);
	}
	
	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		// A fresh ThemeColors is created when no theme was loaded, so the default for the color
		// field can still be read.
		if (this.source == null) {
			this.source = new ThemeColors();
		}
		
		// Each field is passed with a default value as its last argument, matching the defaults
		// set in init (21 for the period, 1 for the average type).
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendStringField(buf, 1, this.symbol, null);
		MovingAverages.appendColorField(buf, 2, this.getColor(0), this.source.blueAccent);
		MovingAverages.appendIntField(buf, 3, this.lineStyle, 0);
		MovingAverages.appendIntField(buf, 4, this.lineWidth, 0);
		MovingAverages.appendIntField(buf, 5, this.count, 21);
		MovingAverages.appendIntField(buf, 6, MovingAverages.fromMovingAverageType(this.maType), 1);
		MovingAverages.appendIntField(buf, 30, this.group, 0);
		
		return buf.toString();
	}
	
	@Override
	final void load(ThemeColors colors, boolean sync) {
		this.source = colors;
		this.putColor(0, this.source.blueAccent, sync);
	}
	
	@Override
	public final ChartSeries newInstance() {
		// The copy goes through the no-arg constructor, so factor comes from init; floatData is
		// not copied, so the copy needs its own setValueList call before it can draw.
		AdvanceDeclineLine2 copy = new AdvanceDeclineLine2();
		copy.count = this.count;
		copy.maType = this.maType;
		copy.symbol = this.symbol;
		copy.lineStyle = this.lineStyle;
		copy.lineWidth = this.lineWidth;
		copy.currentIndex = this.currentIndex;
		copy.group = this.group;
		this.copyColorsTo(copy);
		
		return copy;
	}
	
	@Override
	final boolean isBar() {
		return true;
	}
	
	@Override
	final ArrayList getBuffer() {
		ArrayList result = null;
		
		// For symbol "IBOV" this returns a one-element list holding "IBOVADVDEC"; it returns null
		// for a null or empty symbol.
		if ((this.symbol != null) && (this.symbol.length() > 0)) {
			result = new ArrayList(1);
			result.add(String.format("%sADVDEC", this.symbol));
		}
		
		return result;
	}
	
	@Override
	final String buildTitle() {
		String desc = null;
		String name = "STIX";
		Asset asset;
		// Assets of kind 4 use their code, others the text after the first ": " in toString; with
		// no catalog entry or no ": " the title stays "STIX", otherwise for example "STIX (X,21)".
		if ((asset = AssetCatalog.getItem(this.symbol)) != null) {
			if (asset.kind == 4) {
				desc = asset.code;
			} else {
				String str;
				int idx;
				if ((idx = (str = asset.toString()).indexOf(": ")) != -1) {
					desc = str.substring(idx + 2);
				}
			}
		}
		
		if (desc != null) {
			name = String.format("%s (%s,%d)", name, desc, this.count);
		}
		
		return name;
	}
	
	@Override
	final String getLabelAt(int decimals) {
		// label of last points
		String text = this.buildTitle();
		if ((this.floatData != null) && (this.floatData[0].length > this.offset)) {
			// With decimals 2 the format becomes "%s - [%,.2f]", applied to the last element of
			// floatData[0].
			String format = "%s - [%,.*f]".replace("*", String.format("%d", decimals));
			text = String.format(format, text, this.floatData[0][this.floatData[0].length - 1]);
		}
		return text;
	}
	
	@Override
	final boolean isNumeric() {
		return true;
	}
	
	@Override
	final void setFloatValues(float[] floatValues) {
		
	}
	
	@Override
	final void setDoubleValues(double[] doubleValues) {
	}
	
	@Override
	final void setValueList(ArrayList stockPriceList) {
		this.floatData = null;
		this.doubleData = null;
		// Points before offset (period + 1) are never plotted by computeValues.
		this.offset = this.count + 1;
		
		if ((stockPriceList == null) || (stockPriceList.size() == 0)) {
			return;
		}
		
		this.floatData = new float[1][stockPriceList.size()];
		
		int i, movingAverageSize;
		String symbolAdvDec = String.format("%sADVDEC", this.symbol);
		ArrayList advDecHistory = HistoryCache.getBars(symbolAdvDec, this.type, this.index);
		int avSize = this.count;
		MovingAverageType avMode = this.maType;
		float[] avOutputData = this.floatData[0];
		
		if ((stockPriceList == null) || (advDecHistory == null) || (stockPriceList.size() == 0)
				|| (advDecHistory.size() == 0) || (avOutputData.length != stockPriceList.size())) {
			return;
		}
		
		try {
			int candleIndex = 0;
			int advDecIndex = 0;
			movingAverageSize = stockPriceList.size();
			int[] advData = new int[movingAverageSize];
			int[] decData = new int[movingAverageSize];
			
			for (i = 0; i < avOutputData.length; i++) {
				// Float.MIN_VALUE marks bars that received no value.
				avOutputData[i] = Float.MIN_VALUE;
			}
			
			// sync data
			while (((candleIndex + 1) < stockPriceList.size()) && (0 < advDecHistory.size())) {
				TradeRecord pair1 = (TradeRecord) stockPriceList.get(candleIndex + 1);
				TradeRecord pair2 = (TradeRecord) advDecHistory.get(0);
				if (pair1.date.getTimeInMillis() > pair2.date.getTimeInMillis()) {
					break;
				} else {
					++candleIndex;
				}
			}
			// sync data
			while (((advDecIndex + 1) < advDecHistory.size()) && (candleIndex < stockPriceList.size())) {
				TradeRecord pair3 = (TradeRecord) advDecHistory.get(advDecIndex + 1);
				TradeRecord pair4 = (TradeRecord) stockPriceList.get(candleIndex);
				if (pair3.date.getTimeInMillis() > pair4.date.getTimeInMillis()) {
					break;
				} else {
					++advDecIndex;
				}
			}
			
			// parse advance/decline fields
			while (candleIndex < stockPriceList.size()) {
				// Advances come from maxDrawdown, truncated to int, and declines from count;
				// afterwards advDecIndex moves to the latest record not after the next candle, so
				// a candle without its own record reuses the previous one.
				TradeRecord pair5 = (TradeRecord) advDecHistory.get(advDecIndex);
				advData[candleIndex] = (int) pair5.maxDrawdown;
				decData[candleIndex] = ((TradeRecord) advDecHistory.get(advDecIndex)).count;
				++candleIndex;
				
				while (((advDecIndex + 1) < advDecHistory.size()) && (candleIndex < stockPriceList.size())) {
					TradeRecord pair6 = (TradeRecord) advDecHistory.get(advDecIndex + 1);
					TradeRecord pair7 = (TradeRecord) stockPriceList.get(candleIndex);
					if (pair6.date.getTimeInMillis() > pair7.date.getTimeInMillis()) {
						break;
					} else {
						++advDecIndex;
					}
				}
			}
			
			// compute percentage of advance
			float[] percentAdvances = new float[movingAverageSize];
			
			float movingAverageValue;
			for (i = 0; i < percentAdvances.length; i++) {
				// A zero total is replaced by 1, giving 0% instead of a division by zero; for
				// example 30 advances and 10 declines give 75.
				if ((movingAverageValue = advData[i] + decData[i]) == 0.0) {
					movingAverageValue = 1.0F;
				}
				percentAdvances[i] = (100.0F * advData[i] / movingAverageValue);
			}
			
			// Both branches write into avOutputData, which is floatData[0], over indexes 0 to size
			// - 1; only VolumeAdjusted uses the price bars' volumes.
			if (avMode != MovingAverageType.VolumeAdjusted) {
			MovingAverages.smoothSeries(percentAdvances, movingAverageSize - 1, avSize, avMode, avOutputData);
			} else {
			MovingAverages.volumeWeightedAverage(percentAdvances, MovingAverages
									.extractVolumes(stockPriceList, ChartCategory.Financeiro), movingAverageSize - 1, avSize,
			avOutputData);
			}
		} catch (Exception ex) {
			;
		}
	}
	
	@Override
	final ArrayList computeValues(int chartIndex, int productPosition) {
		ArrayList values;
		values = new ArrayList();
		// A point is produced only for chartIndex in [offset, length); source must already be set,
		// because its labelColor is read.
		if ((this.chart != null) && (this.floatData != null) && (chartIndex >= this.offset)
				&& (chartIndex < this.floatData[0].length)) {
			double maximum = 0;
			if (this.chart != null) {
				maximum = this.chart.maxValue;
			}
			PlotPoint product = new PlotPoint((double) this.floatData[0][chartIndex], maximum, this.getColor(0), this.chart
					.valueToCoord((double) this.floatData[0][chartIndex]), this.source.labelColor, productPosition);
			values.add(product);
		}
		
		return values;
	}
	
	@Override
	final IndicatorOptionsPanel createLegend(boolean numbers) {
		return new IndexMovingAveragePanel(this, numbers);
	}
}
