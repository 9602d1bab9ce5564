/*
 * Computes a buy/sell signal series for two futures symbols on Intra15 bars and draws it as
 * colored points. setValueList is the entry point. It picks a branch by label, builds helper
 * series from MovingAverages and SeriesRegression (the regressions also use the other symbol),
 * then walks the bars once through a flat/long/short state machine. That pass writes 1 or -1 for
 * entries, 2 or -2 for exits, and Float.MIN_VALUE for bars with no signal into floatData[0], which
 * computeValues and getLabelAt then read. The config constructor, toString, load and newInstance
 * handle colors and display settings only.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Chart series whose one data row, floatData[0], holds signal codes; display fields and color
 * slots come from ChartSeries.
 */
final class FuturesAlgorithm extends ChartSeries
{
	FuturesAlgorithm()
	{
		// Only the defaults from init; no settings are parsed.
		this.init();
	}
	FuturesAlgorithm(String config)
	{
		this.init();
		
		String[] fields;
		// A config that splits to null or to no fields leaves the init defaults in place.
		if((fields = MovingAverages.splitFields(config)) == null || fields.length <= 0)
			return;
		
		// Fields are read as key/value pairs from index 2, so the pair at indexes 0 and 1 is not
		// read back. The bound length - 1 makes sure fields[i + 1] exists, so a trailing key with
		// no value is dropped. Unknown keys are skipped. Example: {a, b, "5", "3", "6", "x"} sets
		// lineWidth from "3" and selected from "x".
		for(int i = 2; i < (fields.length - 1); i += 2)
		{
			if(fields[i].equals("1"))
				this.setColor(0, MovingAverages.getColor(fields[i + 1]));
			else if(fields[i].equals("2"))
				this.setColor(1, MovingAverages.getColor(fields[i + 1]));
			else if(fields[i].equals("3"))
				this.setColor(2, MovingAverages.getColor(fields[i + 1]));
			else if(fields[i].equals("4"))
				this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
			else if(fields[i].equals("5"))
				this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
			else if(fields[i].equals("6"))
				this.selected = MovingAverages.getBoolean(fields[i + 1]);
			else if(fields[i].equals("7"))
				this.pointSize = MovingAverages.getInteger(fields[i + 1]);
			else if(fields[i].equals("30"))
				this.group = MovingAverages.getInteger(fields[i + 1]);
		}
	}
	/**
	 * Shared by both constructors. Width, point size and selected get the same values toString
	 * passes as the last argument for those fields. Three color slots are allocated: 0 for long
	 * and non-negative codes, 1 for negative codes, and 2 for the greenThree theme color.
	 */
	private void init()
	{
		this.factor = 120;
		this.selected = true;
		this.pointSize = 2;
		this.lineWidth = 2;
		this.allocateColors(3);
	}
	@Override
	public final String toString()
	{
		// Writes the same numeric keys the config constructor reads (1-7 and 30), plus key 0 taken
		// from factor through codeToIndex.
		final StringBuffer sb = new StringBuffer();
		
		// source is still null if load has not run yet; a fresh ThemeColors then supplies the
		// theme color passed with each color field.
		if(this.source == null)
			this.source = new ThemeColors();
		
		MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendColorField(sb, 1, this.getColor(0), this.source.selectedColor);
		MovingAverages.appendColorField(sb, 2, this.getColor(1), this.source.alertColor);
		MovingAverages.appendColorField(sb, 3, this.getColor(2), this.source.greenThree);
		MovingAverages.appendIntField(sb, 4, this.lineStyle, 0);
		MovingAverages.appendIntField(sb, 5, this.lineWidth, 2);
		MovingAverages.appendBooleanField(sb, 6, this.selected, true);
		MovingAverages.appendIntField(sb, 7, this.pointSize, 2);
		MovingAverages.appendIntField(sb, 30, this.group, 0);
		return sb.toString();
	}
	@Override
	final void load(final ThemeColors scheme, final boolean start)
	{
		// Keeps the scheme as source. toString reads its colors, and computeValues reads its
		// labelColor.
		this.source = scheme;
		
		// Slots 0-2 take the selected, alert and greenThree colors; start is passed through to
		// putColor unchanged.
		this.putColor(0, this.source.selectedColor, start);
		this.putColor(1, this.source.alertColor, start);
		this.putColor(2, this.source.greenThree, start);
	}
	@Override
	public final ChartSeries newInstance()
	{
		// The copy gets only these settings and the colors; signal data and label are not copied
		// here, so the copy computes its own signals once setValueList is called on it.
		final FuturesAlgorithm instance;
		(instance = new FuturesAlgorithm()).lineStyle = this.lineStyle;
		instance.lineWidth = this.lineWidth;
		instance.selected = this.selected;
		instance.pointSize = this.pointSize;
		instance.group = this.group;
		this.copyColorsTo(instance);
		return instance;
	}
	@Override
	final ArrayList getBuffer()
	{
		// The two labels setValueList has a branch for; each is the other's mirror symbol in the
		// regressions.
		final ArrayList buffer = new ArrayList(2);
		buffer.add("WINFUT");
		buffer.add("WDOFUT");
		return buffer;
	}
	@Override
	final String buildTitle()
	{
		return "Algoritmo (Futuros)";
	}
	@Override
	final String getLabelAt(final int index)
	{
		// Bare title, returned when there is no data to show.
		String buffer = "Algoritmo (Futuros)";
		// Also returns the bare title when offset is at or past the row length, so an empty row is
		// never indexed.
		if(this.floatData == null || this.floatData.length <= 0 || this.floatData[0].length <= this.offset)
			return buffer;
		// The index argument becomes the number of decimals: index 2 turns the pattern into "%s -
		// [%,.2f]". The value shown is always the last element of the row, not the one at index.
		buffer = String.format
		(
			"%s - [%,.*f]".replace("*", String.format("%d", index)),
			buffer,
			this.floatData[0][this.floatData[0].length - 1]
		);
		return buffer;
	}
	@Override
	final boolean isWeighted()
	{
		return true;
	}
	/**
	 * Input is ignored; signals come only from the record list given to setValueList.
	 */
	@Override
	final void setFloatValues(float[] buffer)
	{
		
	}
	/**
	 * Input is ignored, as in setFloatValues.
	 */
	@Override
	final void setDoubleValues(double[] buffer)
	{
		
	}
	@Override
	final void setValueList(final ArrayList buffer)
	{
		// With offset at zero, computeValues and getLabelAt accept every index of the row.
		this.offset = 0;
		if(buffer == null || buffer.size() == 0)
			return;
		
		// Os sinais só são recalculados quando o tamanho da série muda
		final int size = buffer.size();
		// The records are treated as ordered oldest to newest; at the end the last record is
		// checked against today's date.
		if(this.floatData == null || size != this.floatData[0].length)
		{
			// A new row starts as all zeros. Bar 0 is never written by the loop and keeps 0. For
			// any label other than the two symbols, or any timeframe other than Intra15, the whole
			// row stays zero.
			this.floatData = new float[1][size];
			
			final String label = this.label;
			final TimeFrame type = this.type;
			final float[] signalSeries = this.floatData[0];
			
			if(signalSeries == null || buffer == null || buffer.size() == 0 || buffer.size() != signalSeries.length)
				return;
			// Only the Intra15 timeframe gets signals; other timeframes return with a zero row.
			if(type != TimeFrame.Intra15)
				return;
			
			if(label.equals("WINFUT"))
			{
				final String mirrorSymbol = "WDOFUT";
				final String symbol = label;
				final ArrayList records = buffer;
				final TimeFrame timeFrame = type;
				
				// Each helper below writes its result into the array passed last, computed up to
				// index count - 1.
				final int count = buffer.size();
				final float[] volumeShortSeries = new float[count];
				final float[] priceMediumSeries = new float[count];
				final float[] zScoreSeries = new float[count];
				final float[] volatilitySeries = new float[count];
				final float[] movementSeries = new float[count];
				final float[] volumeRatioSeries = new float[count];
				final float[] trendSeries = new float[count];
				final float[][] volumeClusterSeries = new float[1][count];
				final float[][] openingClusterSeries = new float[1][count];
				final float[][] trendEnvelopeSeries = new float[7][count];
				final boolean[] referenceSeries = new boolean[count];
				
				// Opening prices, used later as the input for trendSeries.
				final float[] baseOpenSeries = MovingAverages.extractPrices(records, PriceSource.Abertura);
				
				// zScoreSeries is filled by computeSlopes and volatilitySeries by computeZScores,
				// both with the mirror symbol and the argument 1000. Every entry and exit test
				// below reads their signs and thresholds.
				SeriesRegression.computeSlopes(symbol, mirrorSymbol, timeFrame, 0x03E8, PriceSource.Abertura, zScoreSeries);
				SeriesRegression.computeZScores(symbol, mirrorSymbol, timeFrame, 0x03E8, PriceSource.Abertura, volatilitySeries);
				final float[] baseVolumeSeries = MovingAverages.extractVolumes(records, ChartCategory.Financeiro);
				MovingAverages.simpleAverage(baseVolumeSeries, count - 1, 0x14, volumeShortSeries);
				MovingAverages.computeDeviationBand(records, count - 1, 9, 0.5F, MovingAverageType.Aritmetica, PriceSource.Abertura, priceMediumSeries);
				// The two Donchian calls differ only in the fifth argument. Row 0 of each is read
				// at i - 1 as the exit bound for long and short positions.
				MovingAverages.computeDonchianChannel(volatilitySeries, count - 1, 70, 70, 1, volumeClusterSeries);
				MovingAverages.computeDonchianChannel(volatilitySeries, count - 1, 70, 70, 2, openingClusterSeries);
				// movementSeries (exponential, 6) and volumeRatioSeries (simple, 20) both average
				// volatilitySeries; their gap is tested against 0.005 and 0.07.
				MovingAverages.exponentialAverage(volatilitySeries, count - 1, 6, movementSeries);
				MovingAverages.simpleAverage(volatilitySeries, count - 1, 0x14, volumeRatioSeries);
				// trendSeries is a 600-bar simple average of opening prices.
				MovingAverages.simpleAverage(baseOpenSeries, count - 1, 0x0258, trendSeries);
				// Rows 0, 1 and 2 of trendEnvelopeSeries serve as price bounds in the candidate
				// and confirmation tests.
				MovingAverages.fillIndicatorSeries(records, count - 1, 0, timeFrame, false, false, trendEnvelopeSeries);
				
				// longReference and shortReference hold the bar index of a pending candidate, with
				// 0 meaning none. A candidate stays set until it leads to an entry or the day
				// changes. positionState is 0 when flat, 1 when long and 2 when short. The
				// cooldown fields hold the bar of the last profit-taking exit.
				int longReference = 0;
				int shortReference = 0;
				int positionState = 0;
				int longCooldownReference = 0;
				int shortCooldownReference = 0;
				
				// Every price level uses 0 as unset. troughHigh/Low track the current day's range
				// and peakHigh/Low the previous day's. peakEquity is the day's first
				// initialCapital and priorClose the previous day's last finalCapital.
				// activeHigh/Low hold the range up to minute 540, extremityTarget the pending stop
				// and open the entry price.
				float longSignalLevel = 0.0F;
				float shortSignalLevel = 0.0F;
				float peakEquity = 0.0F;
				float troughHigh = 0.0F;
				float troughLow = 0.0F;
				float peakHigh = 0.0F;
				float peakLow = 0.0F;
				float priorClose = 0.0F;
				float activeHigh = 0.0F;
				float activeLow = 0.0F;
				float extremityTarget = 0.0F;
				float open = 0.0F;
				
				// Reused on each call so markFractals can return two levels in offsetX and
				// offsetY.
				final Offset2D offset = new Offset2D();
				TradeRecord current;
				// Bar 0 only seeds current and the reference pair; the loop starts at 1 so every
				// step has a prev.
				TradeRecord referenceBar = current = (TradeRecord) records.get(0);
				TradeRecord referencePrevious = current;
				
				for(int i = 1; i < count; i++)
				{
					// Float.MIN_VALUE is the smallest positive float and marks a bar with no
					// signal.
					float signal = Float.MIN_VALUE;
					final TradeRecord prev = current;
					current = (TradeRecord) records.get(i);
					
					// Marca a barra contida na barra de referência ou na anterior a ela
					if(!(current.open > referenceBar.open) && !(current.close < referenceBar.close))
						referenceSeries[i] = true;
					else if(!(current.open > referencePrevious.open) && !(current.close < referencePrevious.close))
						referenceSeries[i] = true;
					else
					{
						// A bar that breaks out of both the reference bar and the one before it
						// becomes the new reference, with its predecessor as the other bound. open
						// serves as the upper bound and close as the lower one. Example: a
						// reference with open 105 and close 100 marks a bar with open 104 and
						// close 101 as inside; a bar with open 106 replaces it.
						referenceBar = current;
						referencePrevious = prev;
					}
					
					// Novo dia: guarda os extremos do dia anterior e encerra a posição aberta
					if(!UiUtils.sameDay(current.date, prev.date))
					{
						// Fractal levels are cleared, so the new day's confirmations only see
						// levels found from this bar on.
						longSignalLevel = 0.0F;
						shortSignalLevel = 0.0F;
						// This runs before the bar updates the daily extremes, so troughHigh/Low
						// still hold the day just finished. The current bar then counts as the
						// first bar of the new day.
						peakHigh = troughHigh;
						peakLow = troughLow;
						peakEquity = 0.0F;
						troughHigh = 0.0F;
						troughLow = 0.0F;
						activeHigh = 0.0F;
						activeLow = 0.0F;
						
						// The position closes on the old day's last bar. If that bar held the
						// entry itself, entry and exit cancel to no signal. Otherwise 2 overwrites
						// whatever was written there.
						if(positionState == 1)
						{
							if(signalSeries[i - 1] != 0x01)
								signalSeries[i - 1] = 2.0F;
							else
								signalSeries[i - 1] = Float.MIN_VALUE;
						}
						else if(positionState == 2)
						{
							if(signalSeries[i - 1] != -0x01)
								signalSeries[i - 1] = -2.0F;
							else
								signalSeries[i - 1] = Float.MIN_VALUE;
						}
						
						// Pending candidates, the position and the cooldowns all start fresh each
						// day.
						longReference = 0;
						shortReference = 0;
						positionState = 0;
						longCooldownReference = 0;
						shortCooldownReference = 0;
					}
					
					if(i > 0x24)
					{
						// Fractal search starts only after bar 36. Positive levels replace the
						// stored ones; zero or negative results keep the previous levels.
						MovingAverages.markFractals(records, referenceSeries, i, offset, current.date);
						if(offset.offsetX > 0)
							longSignalLevel = offset.offsetX;
						if(offset.offsetY > 0)
							shortSignalLevel = offset.offsetY;
					}
					
					// Runs on the first step and on the first bar after each day reset. priorClose
					// takes prev.finalCapital, which there is the last bar of the previous day.
					if(peakEquity == 0.0F)
					{
						peakEquity = current.initialCapital;
						priorClose = prev.finalCapital;
					}
					
					// Trading starts at bar 1000. Daily extremes are still tracked on earlier
					// bars, and the start at 1000 keeps lookbacks such as i - 3 and i - 2 in
					// range.
					if(i >= 0x03E8)
					{
						if(positionState == 0)
						{
							// Candidato a compra
							if(longReference == 0 && zScoreSeries[i] < 0.0F && volatilitySeries[i] >= 0.2F
								&& volatilitySeries[i] < movementSeries[i])
							{
								// Price must be above the previous day's low plus the previous
								// bar's priceMediumSeries. Volatility below 1.5, or price above
								// trendSeries, sets the candidate at once. Otherwise the day must
								// have opened below the previous high and price must now be above
								// it.
								if(current.initialCapital > peakLow + priceMediumSeries[i - 1])
								{
									if(!(volatilitySeries[i] < 1.5F))
									{
										if(!(current.initialCapital > trendSeries[i]))
										{
											if(peakEquity < peakHigh && current.initialCapital > peakHigh)
												longReference = i;
										}
										else
											longReference = i;
									}
									else
										longReference = i;
									
									// Gap test: the day's first value differs from the prior close
									// by more than 1.8%. Example: 100000 against 98000 gives 2000
									// > 1800. The candidate then survives only if the day opened
									// at or above peakLow and price is at or above activeHigh.
									if(Math.abs(peakEquity - priorClose) > peakEquity * 0.018F)
									{
										if(!(peakEquity < peakLow))
										{
											if(current.initialCapital < activeHigh)
												longReference = 0;
										}
										else
											longReference = 0;
									}
									// Cancels after a gap up of more than 0.9%, when zScore is
									// below -15 and the prior close sat above the previous day's
									// midpoint.
									if(peakEquity - priorClose > peakEquity * 0.009F && zScoreSeries[i] < -15.0F
										&& priorClose > (peakHigh + peakLow) / 2.0F)
										longReference = 0;
									if(volatilitySeries[i] > 1.2F && zScoreSeries[i] < -20.0F)
									{
										// With strong volatility and a deep zScore, cancels when
										// the distance to the previous high is more than 0.7 times
										// the distance to the previous low.
										if(Math.abs(peakHigh - current.initialCapital) > Math.abs(current.initialCapital - peakLow) * 0.7F)
											longReference = 0;
									}
									// Cancels when price is already more than 1.3% above the day's
									// first value, for example 101300 or more after a 100000
									// start.
									if(current.initialCapital - peakEquity > peakEquity * 0.013F)
										longReference = 0;
									// Blocks new candidates for 6 bars after a profit-taking exit
									// set longCooldownReference.
									if(i - longCooldownReference < 0x06)
										longReference = 0;
								}
							}
							
							// Confirmação da compra
							longEntry:
							if(longReference > 0)
							{
								// Any break longConfirmed jumps straight to the time filter below.
								// break longEntry skips the entry on this bar but keeps
								// longReference, so confirmation is tried again on the next bar.
								// Price above both the previous high and envelope row 1 skips the
								// whole list and confirms.
								longConfirmed:
								{
									// With a fractal level at 100000, any price above 98500
									// confirms.
									if(shortSignalLevel > 0.0F && current.initialCapital > shortSignalLevel * 0.985)
										break longConfirmed;
									if(volatilitySeries[i] > 1.0F && peakEquity < prev.finalCapital)
										break longConfirmed;
									if(!(current.initialCapital > Math.max(peakHigh, trendEnvelopeSeries[1][i])))
									{
										if(volatilitySeries[i] > 1.5F && current.initialCapital > trendSeries[i]
											&& zScoreSeries[i] < zScoreSeries[i - 1])
											break longConfirmed;
										if(volatilitySeries[i] > 0.8F && current.initialCapital > peakEquity
											&& current.initialCapital > trendEnvelopeSeries[0][i])
											break longConfirmed;
										// Confirms when price is above trendSeries by more than 75
										// times priceMediumSeries; with a band of 10 that means
										// more than 750 above.
										if(current.initialCapital > trendSeries[i]
											&& current.initialCapital - trendSeries[i] > priceMediumSeries[i] * 75.0F)
											break longConfirmed;
										if(peakEquity < peakHigh && peakEquity < trendEnvelopeSeries[0][i]
											&& current.initialCapital > trendEnvelopeSeries[0][i] * 0.99F)
											break longConfirmed;
										if(trendSeries[i] > trendSeries[i - 1]
											&& Math.max(current.initialCapital, trendEnvelopeSeries[0][i]) > trendSeries[i] * 1.035F)
											break longConfirmed;
										if(volatilitySeries[i] > 1.0F && movementSeries[i] - volumeRatioSeries[i] > 0.005F
											&& current.initialCapital > trendEnvelopeSeries[0][i] * 0.995F)
											break longConfirmed;
										// Last test: confirmation needs price 0.5% above envelope
										// row 0, zScore falling for three bars in a row, and a
										// movement/ratio gap above 0.07.
										if(!(current.initialCapital > trendEnvelopeSeries[0][i] * 1.005F)
											|| !(zScoreSeries[i] < zScoreSeries[i - 1])
											|| !(zScoreSeries[i - 1] < zScoreSeries[i - 2])
											|| !(zScoreSeries[i - 2] < zScoreSeries[i - 3])
											|| !(Math.abs(movementSeries[i] - volumeRatioSeries[i]) > 0.07F))
											break longEntry;
									}
								}
								// Entry needs the previous bar at minute 840 or earlier and zScore
								// strictly between -40 and -10. Volatility must be at least 0.15.
								if(UiUtils.minutesOfDay(prev.date) <= 840 && zScoreSeries[i] < -10.0F
									&& zScoreSeries[i] > -40.0F && volatilitySeries[i] >= 0.15F)
								{
									// On entry the candidate and any old stop target are cleared,
									// and open stores the entry price that the profit-taking exit
									// measures from.
									longReference = 0;
									signal = 0x01;
									positionState = 1;
									extremityTarget = 0.0F;
									open = current.initialCapital;
								}
							}
							
							// Candidato a venda
							if(shortReference == 0 && zScoreSeries[i] < 0.0F && volatilitySeries[i] <= -0.2F
								&& volatilitySeries[i] > movementSeries[i] && volatilitySeries[i] > volumeRatioSeries[i])
							{
								// These checks run even when a long entry fired earlier on the
								// same bar, because positionState was tested once before both
								// sections; a short entry then overwrites signal and state.
								// Volatility above -1.5, or price below trendSeries, sets the
								// candidate at once. Otherwise the day must have opened above the
								// previous high and price must now be below it.
								if(!(volatilitySeries[i] > -1.5F))
								{
									if(!(current.initialCapital < trendSeries[i]))
									{
										if(peakEquity > peakHigh && current.initialCapital < peakHigh)
											shortReference = i;
									}
									else
										shortReference = i;
								}
								else
									shortReference = i;
								
								// On a gap of more than 1.8%, the short candidate survives only if
								// the day opened at or below peakHigh and price is at or below
								// activeLow.
								if(Math.abs(peakEquity - priorClose) > peakEquity * 0.018F)
								{
									if(!(peakEquity > peakHigh))
									{
										if(current.initialCapital > activeLow)
											shortReference = 0;
									}
									else
										shortReference = 0;
								}
								if(priorClose - peakEquity > peakEquity * 0.009F && zScoreSeries[i] < -20.0F
									&& priorClose < (peakHigh + peakLow) / 2.0F)
									shortReference = 0;
								if(volatilitySeries[i] < -1.2F && zScoreSeries[i] < -25.0F)
								{
									if(Math.abs(peakHigh - current.initialCapital) < Math.abs(current.initialCapital - peakLow) * 0.7F)
										shortReference = 0;
								}
								// Cancels when price is already more than 0.9% below the day's
								// first value.
								if(peakEquity - current.initialCapital > peakEquity * 0.009F)
									shortReference = 0;
								// Short cooldown, 6 bars, set by the short profit-taking exit.
								if(i - shortCooldownReference < 0x06)
									shortReference = 0;
							}
							
							// Confirmação da venda
							shortEntry:
							if(shortReference > 0)
							{
								// Same structure as the long confirmation. Here a price below
								// 101.5% of the long fractal level confirms, and so does a price
								// below both the previous low and envelope row 2.
								shortConfirmed:
								{
									if(longSignalLevel > 0.0F && current.initialCapital < longSignalLevel * 1.015)
										break shortConfirmed;
									if(volatilitySeries[i] < -1.0F && peakEquity > prev.finalCapital)
										break shortConfirmed;
									if(!(current.initialCapital < Math.min(peakLow, trendEnvelopeSeries[2][i])))
									{
										if(volatilitySeries[i] < -1.5F && current.initialCapital < trendSeries[i]
											&& zScoreSeries[i] < zScoreSeries[i - 1])
											break shortConfirmed;
										if(volatilitySeries[i] < -0.8F && current.initialCapital < peakEquity
											&& current.initialCapital < trendEnvelopeSeries[0][i])
											break shortConfirmed;
										if(current.initialCapital < trendSeries[i]
											&& trendSeries[i] - current.initialCapital > priceMediumSeries[i] * 75.0F)
											break shortConfirmed;
										if(peakEquity > peakLow && peakEquity > trendEnvelopeSeries[0][i]
											&& current.initialCapital < trendEnvelopeSeries[0][i] * 1.01F)
											break shortConfirmed;
										if(trendSeries[i] < trendSeries[i - 1]
											&& Math.min(current.initialCapital, trendEnvelopeSeries[0][i]) < trendSeries[i] * 0.965F)
											break shortConfirmed;
										if(volatilitySeries[i] < -1.0F && volumeRatioSeries[i] - movementSeries[i] > 0.005F
											&& current.initialCapital < trendEnvelopeSeries[2][i] * 1.005F)
											break shortConfirmed;
										if(!(current.initialCapital > trendEnvelopeSeries[0][i] * 0.995F)
											|| !(zScoreSeries[i] > zScoreSeries[i - 1])
											|| !(zScoreSeries[i - 1] > zScoreSeries[i - 2])
											|| !(zScoreSeries[i - 2] > zScoreSeries[i - 3])
											|| !(Math.abs(movementSeries[i] - volumeRatioSeries[i]) > 0.07F))
											break shortEntry;
									}
								}
								// Entry needs the previous bar at minute 840 or earlier, or
								// volatility below -2. zScore must be strictly between -40 and
								// -15, and volatility at most -0.15.
								if((UiUtils.minutesOfDay(prev.date) <= 840 || volatilitySeries[i] < -2.0F)
									&& zScoreSeries[i] < -15.0F && zScoreSeries[i] > -40.0F && volatilitySeries[i] <= -0.15F)
								{
									shortReference = 0;
									signal = -0x01;
									positionState = 2;
									extremityTarget = 0.0F;
									open = current.initialCapital;
								}
							}
						}
						else if(positionState == 1)
						{
							// Saída da compra
							if((extremityTarget > 0.0F && current.initialCapital < extremityTarget)
								|| volatilitySeries[i] >= volumeClusterSeries[0][i - 1]
								|| volatilitySeries[i] <= 0.0F
								|| volatilitySeries[i] > volatilitySeries[i - 1] + 0.4F)
							{
								// Reached when any exit trigger holds: price under a pending
								// target, volatility at or above the previous bar's row 0 of
								// volumeClusterSeries, volatility at or below zero, or a jump of
								// more than 0.4. The exit fires only if price is above the higher
								// close of the two previous bars. Otherwise the target rises to
								// that level. Example: closes 100 and 102 with price 101 set a
								// target of 102 and keep the position.
								final float stopLevel = Math.max(prev.close, ((TradeRecord) records.get(i - 2)).close);
								if(current.initialCapital > stopLevel)
								{
									signal = 2.0F;
									positionState = 0;
								}
								else
									extremityTarget = Math.max(extremityTarget, stopLevel);
							}
							if(positionState == 1)
							{
								// Profit-taking needs all of these: a gain over 200 from entry, a
								// previous bar whose open exceeds its finalCapital by over 200 and
								// that closed below its initialCapital, prev.maxDrawdown above
								// 96.5% of the 20-bar volume average, and volatility above 0.85.
								if(current.initialCapital - open > 200.0F && prev.open - prev.finalCapital > 200.0F
									&& prev.finalCapital < prev.initialCapital
									&& prev.maxDrawdown > volumeShortSeries[i - 1] * 0.965F
									&& volatilitySeries[i] > 0.85F)
								{
									signal = 2.0F;
									positionState = 0;
									// Starts the 6-bar long cooldown.
									longCooldownReference = i;
								}
							}
						}
						else if(positionState == 2)
						{
							// Saída da venda
							if((extremityTarget > 0.0F && current.initialCapital > extremityTarget)
								|| volatilitySeries[i] <= openingClusterSeries[0][i - 1]
								|| volatilitySeries[i] >= 0.0F
								|| volatilitySeries[i] < volatilitySeries[i - 1] - 0.4F)
							{
								// The short stop uses the lower open of the two previous bars and
								// exits when price is above it. Otherwise the target is lowered to
								// that level, or set to it when there is no target yet.
								final float stopLevel = Math.min(prev.open, ((TradeRecord) records.get(i - 2)).open);
								if(current.initialCapital > stopLevel)
								{
									signal = -2.0F;
									positionState = 0;
								}
								else
									extremityTarget = extremityTarget > 0.0F ? Math.min(extremityTarget, stopLevel) : stopLevel;
							}
							if(positionState == 2)
							{
								// Mirror of the long profit-taking; it also starts the short
								// cooldown.
								if(open - current.initialCapital > 200.0F && prev.finalCapital - prev.close > 200.0F
									&& prev.finalCapital > prev.initialCapital
									&& prev.maxDrawdown > volumeShortSeries[i - 1] * 0.965F
									&& volatilitySeries[i] < -0.85F)
								{
									signal = -2.0F;
									positionState = 0;
									shortCooldownReference = i;
								}
							}
						}
					}
					
					// Atualiza máxima e mínima do dia
					if(troughHigh != 0.0F)
					{
						if(current.open > troughHigh)
							troughHigh = current.open;
					}
					else
						troughHigh = current.open;
					if(troughLow != 0.0F)
					{
						if(current.close < troughLow)
							troughLow = current.close;
					}
					else
						troughLow = current.close;
					
					// Máxima e mínima até 9h
					if(UiUtils.minutesOfDay(current.date) <= 540)
					{
						// After minute 540 the early range stays fixed until the day-change reset.
						if(activeHigh != 0.0F)
						{
							if(current.open > activeHigh)
								activeHigh = current.open;
						}
						else
							activeHigh = current.open;
						
						if(activeLow != 0.0F)
						{
							if(current.close < activeLow)
								activeLow = current.close;
						}
						else
							activeLow = current.close;
					}
					
					// Each step writes only its own slot; a value written to i - 1 at a day change
					// is left as it is.
					signalSeries[i] = signal;
				}
				
				// Encerra a posição aberta na última barra, exceto no pregão de hoje antes do horário limite
				if(!UiUtils.sameDay(((TradeRecord) records.get(records.size() - 1)).date, UiUtils.getToday())
						|| (UiUtils.minutesOfDay(GregorianCalendar.getInstance()) >= (MarginSchedule.getMaxMargin(symbol, UiUtils.getToday()) - 15)))
				{
					// Reached when the last bar is not from today, or the clock is within 15
					// minutes of today's getMaxMargin or past it. Otherwise a position still open
					// on today's session gets no closing mark. The result depends on the system
					// time when the method is called, so the same bars can yield a different last
					// value.
					final int lastIndex = signalSeries.length - 1;
					
					// Same rule as at a day change: an entry on the very last bar is cancelled
					// rather than closed.
					if(positionState == 1)
					{
						if(signalSeries[lastIndex] != 0x01)
							signalSeries[lastIndex] = 2.0F;
						else
							signalSeries[lastIndex] = Float.MIN_VALUE;
					}
					else if(positionState == 2)
					{
						if(signalSeries[lastIndex] != -0x01)
							signalSeries[lastIndex] = -2.0F;
						else
							signalSeries[lastIndex] = Float.MIN_VALUE;
					}
				}
			}
			else if(label.equals("WDOFUT"))
			{
				// Same pass as the WINFUT branch, with TPO clusters in place of Donchian bounds.
				// It also tracks peakPrev and has no early-range or cooldown state, and its
				// thresholds are scaled to this symbol's price level.
				final String mirrorSymbol = "WINFUT";
				final String symbol = label;
				final ArrayList records = buffer;
				final TimeFrame timeFrame = type;
			
				final int count = buffer.size();
				final float[] volumeShortSeries = new float[count];
				final float[] priceMediumSeries = new float[count];
				final float[] zScoreSeries = new float[count];
				final float[] volatilitySeries = new float[count];
				final float[] movementSeries = new float[count];
				final float[] volumeRatioSeries = new float[count];
				final float[] trendSeries = new float[count];
				// Three rows of TPO levels, filled by buildPeriodBuckets together with
				// globalTpoMap.
				final float[][] tpoClusterSeries = new float[0x03][count];
				final float[][] trendEnvelopeSeries = new float[7][count];
				final boolean[] referenceSeries = new boolean[count];
				
				final float[] baseOpenSeries = MovingAverages.extractPrices(records, PriceSource.Abertura);
				final Hashtable globalTpoMap = new Hashtable();
				
				// Tick size, bar length in minutes and today's getMinMargin drive how
				// buildPeriodBuckets groups prices.
				final float tickSize = (float) AssetCatalog.getTickSize(symbol);
				final int periodMinutes = HistoryCache.periodMinutes(timeFrame, 0);
				MovingAverages.buildPeriodBuckets
						(
								records,
								tickSize,
								MarginSchedule.getMinMargin(symbol, UiUtils.getToday()),
								periodMinutes,
								0x1E,
								0x46,
								0x01,
								tpoClusterSeries,
								globalTpoMap
						);
				
				SeriesRegression.computeSlopes(symbol, mirrorSymbol, timeFrame, 0x03E8, PriceSource.Abertura, zScoreSeries);
				SeriesRegression.computeZScores(symbol, mirrorSymbol, timeFrame, 0x03E8, PriceSource.Abertura, volatilitySeries);
				final float[] baseVolumeSeries = MovingAverages.extractVolumes(records, ChartCategory.Financeiro);
				MovingAverages.simpleAverage(baseVolumeSeries, count - 1, 0x14, volumeShortSeries);
				MovingAverages.computeDeviationBand(records, count - 1, 9, 0.5F, MovingAverageType.Aritmetica, PriceSource.Abertura, priceMediumSeries);
				// The averages differ from the WINFUT branch: the exponential average takes 7 and
				// trendSeries takes 800 bars.
				MovingAverages.exponentialAverage(volatilitySeries, count - 1, 7, movementSeries);
				MovingAverages.simpleAverage(volatilitySeries, count - 1, 0x14, volumeRatioSeries);
				MovingAverages.simpleAverage(baseOpenSeries, count - 1, 0x0320, trendSeries);
				MovingAverages.fillIndicatorSeries(records, count - 1, 0, timeFrame, false, false, trendEnvelopeSeries);
				
				int longReference = 0;
				int shortReference = 0;
				int positionState = 0;
				
				float longSignalLevel = 0.0F;
				float shortSignalLevel = 0.0F;
				float peakEquity = 0.0F;
				float troughHigh = 0.0F;
				float troughLow = 0.0F;
				// peakPrev holds the previous day's first value, compared with TPO row 0 in the
				// candidate tests.
				float peakPrev = 0.0F;
				float peakHigh = 0.0F;
				float peakLow = 0.0F;
				float extremityTarget = 0.0F;
				float open = 0.0F;
				
				final Offset2D offset = new Offset2D();
				TradeRecord current;
				TradeRecord referenceBar = current = (TradeRecord) records.get(0);
				TradeRecord referencePrevious = current;
				
				for(int i = 1; i < count; i++)
				{
					float signal = Float.MIN_VALUE;
					final TradeRecord prev = current;
					current = (TradeRecord) records.get(i);
					
					// Marca a barra contida na barra de referência ou na anterior a ela
					if(!(current.open > referenceBar.open) && !(current.close < referenceBar.close))
						referenceSeries[i] = true;
					else if(!(current.open > referencePrevious.open) && !(current.close < referencePrevious.close))
						referenceSeries[i] = true;
					else
					{
						referenceBar = current;
						referencePrevious = prev;
					}
					
					// Novo dia: guarda os valores do dia anterior e encerra a posição aberta
					if(!UiUtils.sameDay(current.date, prev.date))
					{
						longSignalLevel = 0.0F;
						shortSignalLevel = 0.0F;
						// Taken before peakEquity is cleared, so it keeps the first initialCapital
						// of the day just finished.
						peakPrev = peakEquity;
						peakHigh = troughHigh;
						peakLow = troughLow;
						peakEquity = 0.0F;
						troughHigh = 0.0F;
						troughLow = 0.0F;
						
						if(positionState == 1)
						{
							if(signalSeries[i - 1] != 0x01)
								signalSeries[i - 1] = 2.0F;
							else
								signalSeries[i - 1] = Float.MIN_VALUE;
						}
						else if(positionState == 2)
						{
							if(signalSeries[i - 1] != -0x01)
								signalSeries[i - 1] = -2.0F;
							else
								signalSeries[i - 1] = Float.MIN_VALUE;
						}
						
						longReference = 0;
						shortReference = 0;
						positionState = 0;
					}
					
					if(i > 0x24)
					{
						MovingAverages.markFractals(records, referenceSeries, i, offset, current.date);
						if(offset.offsetX > 0)
							longSignalLevel = offset.offsetX;
						if(offset.offsetY > 0)
							shortSignalLevel = offset.offsetY;
					}
					
					if(peakEquity == 0.0F)
					{
						peakEquity = current.initialCapital;
					}
					
					if(i >= 0x03E8)
					{
						if(positionState == 0)
						{
							// Candidato a compra
							if(longReference == 0)
							{
								// A long candidate here needs volatility below -0.2 and below both
								// of its averages. That is the reverse sign of the WINFUT long
								// test.
								if(zScoreSeries[i] < 0.0F && volatilitySeries[i] < -0.2F
									&& volatilitySeries[i] < movementSeries[i] && volatilitySeries[i] < volumeRatioSeries[i])
								{
									// The candidate is set at once unless TPO row 0 is at or below
									// peakPrev and row 2 is at or below 100.1% of envelope row 0.
									// In that case price above 100.1% of trendSeries sets it, or
									// else a breakout above the previous high and envelope row 1
									// is needed.
									if(!(tpoClusterSeries[0][i] > peakPrev)
										&& !(tpoClusterSeries[2][i] > trendEnvelopeSeries[0][i] * 1.001F))
									{
										if(!(current.initialCapital > trendSeries[i] * 1.001F))
										{
											if(current.initialCapital > Math.max(peakHigh, trendEnvelopeSeries[1][i]))
												longReference = i;
										}
										else
											longReference = i;
									}
									else
										longReference = i;
								}
								// These two cancels run whenever no candidate was pending, even if
								// the test above failed. Example with peakHigh 5000: a day that
								// opened above 5010 and trades below 4990 is cancelled.
								if(current.initialCapital - peakEquity > peakEquity * 0.003F)
									longReference = 0;
								if(peakEquity > peakHigh * 1.002F && current.initialCapital < peakHigh * 0.998F)
									longReference = 0;
							}
							
							// Confirmação da compra
							longEntry:
							if(longReference > 0)
							{
								longConfirmed:
								{
									// With a fractal level at 5000, any price above 4875 confirms.
									if(shortSignalLevel > 0.0F && current.initialCapital > shortSignalLevel * 0.975F)
										break longConfirmed;
									// A strong move (volatility below -1.5 with movementSeries
									// rising) confirms outright and skips this block. So does
									// volatility below -1.5 with movement above the ratio by more
									// than 0.001.
									if(!(volatilitySeries[i] < -1.5F) || !(movementSeries[i] > movementSeries[i - 1]))
									{
										if(volatilitySeries[i] < -1.5F && current.initialCapital > trendSeries[i])
											break longConfirmed;
										if(!(volatilitySeries[i] < -1.5F) || !(movementSeries[i] - volumeRatioSeries[i] > 0.001F))
										{
											// The inner list applies only without a breakout above
											// the previous high and envelope row 0, and without
											// the inside-bar case where strong volatility meets a
											// rising zScore.
											if(!(current.initialCapital > Math.max(peakHigh, trendEnvelopeSeries[0][i]))
												&& (!(volatilitySeries[i] < -1.5F) || !referenceSeries[i - 1]
													|| !(zScoreSeries[i] > zScoreSeries[i - 1])))
											{
												if(volatilitySeries[i] < -1.5F && current.initialCapital > trendEnvelopeSeries[0][i]
													&& trendEnvelopeSeries[0][i] > tpoClusterSeries[2][i])
													break longConfirmed;
												if(peakEquity < trendEnvelopeSeries[0][i] && current.initialCapital > tpoClusterSeries[0][i]
													&& current.initialCapital > peakLow)
													break longConfirmed;
												if(current.initialCapital > peakEquity * 1.0005F && current.initialCapital > trendSeries[i]
													&& trendSeries[i] > trendSeries[i - 1])
													break longConfirmed;
												if(peakEquity > tpoClusterSeries[0][i] && current.initialCapital > trendSeries[i]
													&& current.initialCapital - trendSeries[i] > priceMediumSeries[i] * 18.0F)
													break longConfirmed;
												if(volatilitySeries[i] > -0.5F && peakEquity > trendSeries[i]
													&& current.initialCapital > peakEquity
													&& current.initialCapital - troughLow > troughHigh - current.initialCapital)
													break longConfirmed;
												// When the rising-zScore breakout fails, a long
												// still confirms if volatility is above -0.5,
												// envelope row 0 is above trendSeries, and price
												// sits below a trendSeries that rose for four bars
												// in a row.
												if(!(current.initialCapital > trendEnvelopeSeries[2][i] * 1.005F)
													|| !(zScoreSeries[i] > zScoreSeries[i - 1])
													|| !(zScoreSeries[i - 1] > zScoreSeries[i - 2])
													|| !(zScoreSeries[i - 2] > zScoreSeries[i - 3])
													|| !(Math.abs(movementSeries[i] - volumeRatioSeries[i]) > 0.07F))
												{
													if(!(volatilitySeries[i] > -0.5F) || !(trendEnvelopeSeries[0][i] > trendSeries[i]))
														break longEntry;
													if(!(current.initialCapital < trendSeries[i])
														|| !(trendSeries[i] > trendSeries[i - 1])
														|| !(trendSeries[i - 1] > trendSeries[i - 2])
														|| !(trendSeries[i - 2] > trendSeries[i - 3])
														|| !(trendSeries[i - 3] > trendSeries[i - 4]))
														break longEntry;
												}
											}
										}
									}
								}
								// Entry needs the previous bar at minute 870 or earlier, or
								// volatility at or below -2, with a negative zScore and volatility
								// at most -0.1.
								if((UiUtils.minutesOfDay(prev.date) <= 870 || volatilitySeries[i] <= -2.0F)
									&& zScoreSeries[i] < 0.0F && volatilitySeries[i] <= -0.1F)
								{
									longReference = 0;
									signal = 0x01;
									positionState = 1;
									extremityTarget = 0.0F;
									open = current.initialCapital;
								}
							}
							
							// Candidato a venda
							if(shortReference == 0)
							{
								// A short candidate needs volatility above 0.2 and above
								// movementSeries.
								if(zScoreSeries[i] < 0.0F && volatilitySeries[i] > 0.2F && volatilitySeries[i] > movementSeries[i])
								{
									if(!(tpoClusterSeries[0][i] < peakPrev)
										&& !(tpoClusterSeries[1][i] < trendEnvelopeSeries[0][i] * 1.001F))
									{
										if(!(current.initialCapital < trendSeries[i] * 1.001F))
										{
											if(current.initialCapital < Math.min(peakLow, trendEnvelopeSeries[2][i]))
												shortReference = i;
										}
										else
											shortReference = i;
									}
									else
										shortReference = i;
								}
								// Cancels when price is more than 0.7% below the day's first
								// value, or when the day opened under 99.8% of the previous low
								// and price is now above 100.2% of it.
								if(peakEquity - current.initialCapital > peakEquity * 0.007F)
									shortReference = 0;
								if(peakEquity < peakLow * 0.998F && current.initialCapital > peakLow * 1.002F)
									shortReference = 0;
							}
							
							// Confirmação da venda
							shortEntry:
							if(shortReference > 0)
							{
								shortConfirmed:
								{
									// With a long fractal level at 5000, any price below 5125
									// confirms.
									if(longSignalLevel > 0.0F && current.initialCapital < longSignalLevel * 1.025F)
										break shortConfirmed;
									if(!(volatilitySeries[i] > 1.5F) || !(movementSeries[i] < movementSeries[i - 1]))
									{
										if(volatilitySeries[i] > 1.5F && current.initialCapital < trendSeries[i])
											break shortConfirmed;
										if(!(volatilitySeries[i] > 1.5F) || !(volumeRatioSeries[i] - movementSeries[i] > 0.001F))
										{
											if(!(current.initialCapital < Math.min(peakLow, trendEnvelopeSeries[0][i]))
												&& (!(volatilitySeries[i] > 1.5F) || !referenceSeries[i - 1]
													|| !(zScoreSeries[i] > zScoreSeries[i - 1])))
											{
												if(volatilitySeries[i] > 1.5F && current.initialCapital < trendEnvelopeSeries[0][i]
													&& trendEnvelopeSeries[0][i] < tpoClusterSeries[1][i])
													break shortConfirmed;
												if(peakEquity > trendEnvelopeSeries[0][i] && current.initialCapital < tpoClusterSeries[0][i]
													&& current.initialCapital < peakLow)
													break shortConfirmed;
												if(current.initialCapital < peakEquity * 0.9995F && current.initialCapital < trendSeries[i]
													&& trendSeries[i] < trendSeries[i - 1])
													break shortConfirmed;
												if(peakEquity < tpoClusterSeries[0][i] && current.initialCapital < trendSeries[i]
													&& trendSeries[i] - current.initialCapital > priceMediumSeries[i] * 18.0F)
													break shortConfirmed;
												if(volatilitySeries[i] < 0.5F && peakEquity < trendSeries[i]
													&& current.initialCapital < peakEquity
													&& current.initialCapital - troughLow < troughHigh - current.initialCapital)
													break shortConfirmed;
												// When the falling-zScore test fails, a short still
												// confirms if volatility is below 0.5, envelope row
												// 0 is below trendSeries, and price is under a
												// trendSeries that fell for four bars in a row.
												if(!(current.initialCapital > trendEnvelopeSeries[1][i] * 0.995F)
													|| !(zScoreSeries[i] < zScoreSeries[i - 1])
													|| !(zScoreSeries[i - 1] < zScoreSeries[i - 2])
													|| !(zScoreSeries[i - 2] < zScoreSeries[i - 3])
													|| !(Math.abs(movementSeries[i] - volumeRatioSeries[i]) > 0.07F))
												{
													if(!(volatilitySeries[i] < 0.5F) || !(trendEnvelopeSeries[0][i] < trendSeries[i]))
														break shortEntry;
													if(!(current.initialCapital < trendSeries[i])
														|| !(trendSeries[i] < trendSeries[i - 1])
														|| !(trendSeries[i - 1] < trendSeries[i - 2])
														|| !(trendSeries[i - 2] < trendSeries[i - 3])
														|| !(trendSeries[i - 3] < trendSeries[i - 4]))
														break shortEntry;
												}
											}
										}
									}
								}
								// Short entries allow only the previous bar at minute 840 or
								// earlier, with no volatility exception.
								if(UiUtils.minutesOfDay(prev.date) <= 840 && zScoreSeries[i] < 0.0F && volatilitySeries[i] >= 0.1F)
								{
									shortReference = 0;
									signal = -0x01;
									positionState = 2;
									extremityTarget = 0.0F;
									open = current.initialCapital;
								}
							}
						}
						else if(positionState == 1)
						{
							// Saída da compra
							if((extremityTarget > 0.0F && current.initialCapital < extremityTarget)
								|| (volatilitySeries[i] >= 0.0F && current.initialCapital < peakHigh)
								|| (volatilitySeries[i] <= -0.1F && UiUtils.minutesOfDay(prev.date) >= 1035))
							{
								// Reached when price is under a pending target, when volatility is
								// zero or more while price is below the previous day's high, or
								// when volatility is -0.1 or less after minute 1035. The stop
								// logic matches the WINFUT branch.
								final float stopLevel = Math.max(prev.close, ((TradeRecord) records.get(i - 2)).close);
								if(current.initialCapital > stopLevel)
								{
									signal = 2.0F;
									positionState = 0;
								}
								else
									extremityTarget = Math.max(extremityTarget, stopLevel);
							}

							if(positionState == 1)
							{
								// Profit-taking here needs at least 8 points of gain and
								// volatility falling for three bars. The average threshold is 60%,
								// and no cooldown is set.
								if(current.initialCapital - open >= 8.0F && prev.open - prev.finalCapital > 5.5F
									&& volatilitySeries[i] < -0.25F
									&& volatilitySeries[i - 1] < volatilitySeries[i - 2]
									&& volatilitySeries[i - 2] < volatilitySeries[i - 3]
									&& prev.maxDrawdown > volumeShortSeries[i - 1] * 0.6F)
								{
									signal = 2.0F;
									positionState = 0;
								}
							}
						}
						else if(positionState == 2)
						{
							// Saída da venda
							if((extremityTarget > 0.0F && current.initialCapital > extremityTarget)
								|| (volatilitySeries[i] <= 0.0F && current.initialCapital > peakLow)
								|| (volatilitySeries[i] >= 0.1F && UiUtils.minutesOfDay(prev.date) >= 1005))
							{
								// Short exit triggers mirror the long ones, with a late cutoff at
								// minute 1005.
								final float stopLevel = Math.min(prev.open, ((TradeRecord) records.get(i - 2)).open);
								if(current.initialCapital > stopLevel)
								{
									signal = -2.0F;
									positionState = 0;
								}
								else
									extremityTarget = extremityTarget > 0.0F ? Math.min(extremityTarget, stopLevel) : stopLevel;
							}

							if(positionState == 2)
							{
								// Mirror of the long profit-taking, with volatility rising for
								// three bars.
								if(open - current.initialCapital >= 8.0F && prev.finalCapital - prev.close > 5.5F
									&& volatilitySeries[i] > 0.25F
									&& volatilitySeries[i - 1] > volatilitySeries[i - 2]
									&& volatilitySeries[i - 2] > volatilitySeries[i - 3]
									&& prev.maxDrawdown > volumeShortSeries[i - 1] * 0.6F)
								{
									signal = -2.0F;
									positionState = 0;
								}
							}
						}
					}
					
					// Atualiza máxima e mínima do dia
					if(troughHigh != 0.0F)
					{
						if(current.open > troughHigh)
							troughHigh = current.open;
					}
					else
						troughHigh = current.open;
					if(troughLow != 0.0F)
					{
						if(current.close < troughLow)
							troughLow = current.close;
					}
					else
						troughLow = current.close;
					
					// Each step writes only its own slot; a value written to i - 1 at a day change
					// is left as it is.
					signalSeries[i] = signal;
				}
					
				// Encerra a posição aberta na última barra, exceto no pregão de hoje antes do horário limite
				if(!UiUtils.sameDay(((TradeRecord) records.get(records.size() - 1)).date, UiUtils.getToday())
						|| (UiUtils.minutesOfDay(GregorianCalendar.getInstance()) >= (MarginSchedule.getMaxMargin(symbol, UiUtils.getToday()) - 15)))
				{
					// Closes any open position on the last bar under the same clock condition as
					// the WINFUT branch.
					final int lastIndex = signalSeries.length - 1;
					
					if(positionState == 1)
					{
						if(signalSeries[lastIndex] != 0x01)
							signalSeries[lastIndex] = 2.0F;
						else
							signalSeries[lastIndex] = Float.MIN_VALUE;
					}
					else if(positionState == 2)
					{
						if(signalSeries[lastIndex] != -0x01)
							signalSeries[lastIndex] = -2.0F;
						else
							signalSeries[lastIndex] = Float.MIN_VALUE;
					}
				}
			}
		}
	}
	@Override
	final ArrayList computeValues(final int index, final int weight)
	{
		final ArrayList buffer = new ArrayList();
		// Returns an empty list when there is no chart or data, or when index is outside [offset,
		// row length).
		if(this.chart == null || this.floatData == null || this.floatData.length <= 0 || index < this.offset || index >= this.floatData[0].length)
			return buffer;
		
		double maxValue = 0.0D;
		if(this.chart != null)
			maxValue = this.chart.maxValue;
		
		Color color;
		// Zero, Float.MIN_VALUE, 1 and 2 are all non-negative and take color 0; only -1 and -2
		// take color 1.
		if(this.floatData[0][index] >= 0.0D)
			color = this.getColor(0);
		else
		{
			color = this.getColor(1);
		}
		// One PlotPoint per index: the signal value, the chart's maxValue, its screen coordinate
		// from valueToCoord, and the label color of the scheme set by load.
		buffer.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), super.source.labelColor, weight));
		return buffer;
	}
	@Override
	final IndicatorOptionsPanel createLegend(final boolean graphical)
	{
		// The legend panel is built for this series and the graphical flag.
		return new SignalColorsPanel(this, graphical);
	}
}
