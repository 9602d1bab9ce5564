/*
 * Builds daily price-profile levels and a rolling log-return volatility, launches an external
 * chart program, and writes and reads settings as '#'-separated "field#value" strings.
 * buildPeriodBuckets walks the bars one day at a time and hands each bar to addLetterForBar. That
 * method fills a shared letters table, keyed by price in hundredths, and the day's ChartStyle2.
 * computeProfileLevels then turns the table into rows 0 to 2 of barAreaArray (peak price, upper
 * level, lower level), stores them in the style and clears the table for the next day. The append*
 * writers and the splitFields/get* readers share the conventions 'n' for minus and 'c' for the
 * decimal separator.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;

class MovingAverages
{
	boolean[] flags;
	double[] series;

	/**
	 * Monta, para cada dia, as letras (A, B, ...) de cada faixa de preco por intervalo de tempo
	 * e calcula os niveis do perfil (preco de maior concentracao e limites superior e inferior).
	*/
	static void buildPeriodBuckets(ArrayList<TradeRecord> values, float spacing, int startTimeOffset, int windowSize, int windowInc,
												 int percentile, int method, float[][] barAreaArray, Hashtable buckets)
	{
		// Only row 0's length is checked against values, but rows 1 and 2 are written over the
		// same indexes, so they must be at least as long.
		if (values == null || barAreaArray == null || barAreaArray[0].length != values.size())
			return;
		
		try
		{
			int first = 0;
			int last = values.size() - 1;
			int i;

			TradeRecord TradeRecord, current;

			Hashtable letters = new Hashtable();
			Calendar date;
			ChartStyle2 style = null;

			// A 0 in the first cell means no levels exist yet, so every day is rebuilt; otherwise
			// only method 0 does any work, recomputing just the last day.
			if (barAreaArray[0][0] == 0)
			{
				TradeRecord = values.get(0);
				date = UiUtils.copyDate(TradeRecord.date);

				for (i=first; i<=last; i++)
				{
					current = values.get(i);

					// On a day change, the previous day's bars first..i-1 are closed out;
					// computeProfileLevels clears letters, so the new day starts from an empty
					// table.
					if (!UiUtils.sameDay(date, current.date))
					{
						computeProfileLevels(letters, barAreaArray, first, i-1, style, percentile/100f);

						date = UiUtils.copyDate(current.date);
						style = null;
						first = i;
					}

					// A day's style is fetched from buckets when present, so ranges and colorMap
					// entries from earlier calls for that day carry over; axisHeight is always
					// reset to spacing.
					if (style == null)
					{
						if (buckets.containsKey(date.getTimeInMillis()))
						{
							style = (ChartStyle2)buckets.get(date.getTimeInMillis());
						}
						else
						{
							style = new ChartStyle2();

							buckets.put(date.getTimeInMillis(), style);
						}

						style.axisHeight = spacing;
					}

					date.getTimeInMillis();
					
					addLetterForBar(letters, style, current, spacing, startTimeOffset, windowSize, windowInc);
				}

				// Closes out the final day, which the loop never reaches through a day change.
				computeProfileLevels(letters, barAreaArray, first, last, style, percentile/100f);

				// prevStyle lags tmpStyle by one day change, and tmpStyle starts as null. At each
				// change the bars firstBar..t-1 get the levels of the style two days back in that
				// chain, and that style replaces the bucket entry for dateStyle's day.
				if (method == 1)
				{
					int firstBar = 0;

					ChartStyle2 prevStyle = null;
					ChartStyle2 tmpStyle = null;

					TradeRecord tmpBar = values.get(0);
					Calendar dateStyle = UiUtils.copyDate(tmpBar.date);

					for (int t=0; t<values.size(); t++)
					{
						tmpBar = values.get(t);

						Calendar newDay = UiUtils.copyDate(tmpBar.date);

						if (!UiUtils.sameDay(dateStyle, newDay) || t == values.size() - 1)
						{
							if (prevStyle != null)
							{
								int lastBar = t;

								// On the last bar the range is made inclusive so that bar is
								// written too.
								if (t == values.size() - 1)
									lastBar++;

								buckets.put(dateStyle.getTimeInMillis(), prevStyle);

								for (int e=firstBar; e<lastBar; e++)
								{
									barAreaArray[0][e] = prevStyle.lineSpacing;
									barAreaArray[1][e] = prevStyle.maxOffset;
									barAreaArray[2][e] = prevStyle.heightOffset;
								}
							}

							firstBar = t;

							dateStyle = newDay;
							prevStyle = tmpStyle;
							tmpStyle = (ChartStyle2)buckets.get(dateStyle.getTimeInMillis());
						}
					}

					// When the final bar alone opens a new day, the loop above has already moved
					// dateStyle to it; that bar then gets prevStyle's levels, and its day's bucket
					// points to that style.
					if (values.size() > 1)
					{
						tmpBar = values.get(values.size() - 1);

						Calendar newDay = tmpBar.date;
						Calendar curDay = values.get(values.size() - 2).date;

						// Ultima barra em um dia diferente da barra anterior
						if (!UiUtils.sameDay(newDay, curDay) && prevStyle != null)
						{
							buckets.put(dateStyle.getTimeInMillis(), prevStyle);

							for (int e=firstBar; e<values.size(); e++)
							{
								barAreaArray[0][e] = prevStyle.lineSpacing;
								barAreaArray[1][e] = prevStyle.maxOffset;
								barAreaArray[2][e] = prevStyle.heightOffset;
							}
						}
					}
				}
			}

			else if (method == 0)
			{
				// Procura a primeira barra do dia da ultima barra
				TradeRecord = values.get(last);
				date = UiUtils.copyDate(TradeRecord.date);

				int thisLast;

				// Walks back while the previous bar shares the last bar's day; for a final day on
				// bars 5..9, thisLast ends at 5, and it stops at 0 when all bars share one day.
				for (thisLast=last; thisLast>0 && UiUtils.sameDay(values.get(thisLast - 1).date, date); thisLast--)
					;

				for (int a=thisLast; a<=last; a++)
				{
					current = values.get(a);

					if (style == null)
					{
						if (buckets.containsKey(date.getTimeInMillis()))
						{
							style = (ChartStyle2)buckets.get(date.getTimeInMillis());
						}
						else
						{
							style = new ChartStyle2();

							buckets.put(date.getTimeInMillis(), style);
						}

						style.axisHeight = spacing;
					}

					date.getTimeInMillis();

					addLetterForBar(letters, style, current, spacing, startTimeOffset, windowSize, windowInc);
				}

				// Every bar of the last day is added again to a fresh letters table, but the style
				// comes from buckets, so its day low/high from earlier calls remain.
				computeProfileLevels(letters, barAreaArray, thisLast, last, style, percentile/100f);			
			}

			letters.clear();
		}

		catch (Exception e) {}
	}
	
	/**
	 * Uses close as the bottom and open as the top of the bar's price span, marking each price
	 * step with the letter of the bar's time window.
	 */
	static void addLetterForBar(Hashtable letters, ChartStyle2 style, TradeRecord TradeRecord,
			float spacing, int startTimeOffset, int windowSize, int windowInc)
	{		
		float key = TradeRecord.close;
		int windowMin;

		windowMin = UiUtils.minutesOfDay(TradeRecord.date);

		// Example: a bar at 665 minutes with startTimeOffset 600, windowSize 30 and windowInc 30
		// gives low 35, r 1, and the remainder 5 raises r to 2, giving 'C'; at 620 minutes low is
		// -10 and r clamps to 0, giving 'A'.
		windowMin -= startTimeOffset + windowSize;

		int low = windowMin;
		int r = Math.max(0, low / windowInc);

		if (windowSize < windowInc)
			;
		else if (low > 0)
		{
			if ((low % windowInc) != 0)
				r++;
		}

		// r 0 gives 'A', and each later window gives the next character.
		char lowBar = (char)(65 + r);
		if (lowBar == 65)
			style.turnCapital = TradeRecord.initialCapital;

		// Max/min dos extremos das barras nos dois primeiros intervalos de tempo
		if ((lowBar == 'A') || (lowBar == 'B'))
		{
			// 0 is treated as "not yet set", so the first bar in windows A or B seeds the opening
			// range.
			if (style.openingRangeLow != 0)
			{
				if (style.openingRangeLow > TradeRecord.close)
					style.openingRangeLow = TradeRecord.close;
			}
			else
				style.openingRangeLow = TradeRecord.close;

			if (style.openingRangeHigh != 0)
			{
				if (style.openingRangeHigh < TradeRecord.open)
					style.openingRangeHigh = TradeRecord.open;
			}
			else
				style.openingRangeHigh = TradeRecord.open;
		}

		// Start the loop at the bottom of the candlestick.
		if (spacing > .01)
			key = (int)(key / style.axisHeight) * style.axisHeight;

		// Before the loop, key was snapped down to a multiple of axisHeight: a close of 10.37 with
		// spacing 0.05 becomes 207 × 0.05 = 10.35. Then every step up to open is marked.
		while (key <= TradeRecord.open)
		{
			// Prices are stored as whole hundredths, the same key that countLettersAt builds.
			int pos = (int)(key*100);
			StringBuffer value;

			if (letters.containsKey(pos))
				value = (StringBuffer)letters.get(pos);
			else
			{
				value = new StringBuffer();
				letters.put(pos, value);
			}

			// A letter is appended once per run, so several bars in the same window at one price
			// count once.
			if (value.length() == 0 || value.charAt(value.length()-1) != lowBar)
				value.append(lowBar);

			key += spacing;
		}

		// Procura o menor e o maior valor para este dia
		style.lineWidth = TradeRecord.finalCapital;

		// As with the opening range, 0 means unset, so the first bar of the day seeds dayLow and
		// dayHigh.
		if (style.dayLow != 0)
		{
			if (style.dayLow > TradeRecord.close)
				style.dayLow = TradeRecord.close;
		}
		else
			style.dayLow = TradeRecord.close;

		if (style.dayHigh != 0)
		{
			if (style.dayHigh < TradeRecord.open)
				style.dayHigh = TradeRecord.open;
		}
		else
			style.dayHigh = TradeRecord.open;
	}


	/**
	 * Picks the price with the most letters, then widens a band around it until the letters inside
	 * reach profilePerc of all letters. Each round probes one and two steps above sup and below
	 * inf, adds the larger pair's counts (ties go below) and moves that edge one step for each
	 * non-empty probe.
	 */
	static void computeProfileLevels(Hashtable letters, float[][] barAreaArray, int firstBar, int lastBar,
		ChartStyle2 chartStyle, float profilePerc)
	{
		// With no letters the method returns before touching chartStyle, which can still be null
		// in that case.
		if (letters.size() <= 0)
			return;

		// Escolhe o preco com mais letras; em caso de empate, o mais proximo do centro do dia
		float center = (chartStyle.dayLow + chartStyle.dayHigh)/2;

		float ref = 0;
		float sel = 0;
		int bars = 0;
		int minutes = 0;

		Enumeration keys = letters.keys();

		while (keys.hasMoreElements())
		{
			Integer p = (Integer)keys.nextElement();
			ref = p.intValue() / 100f;

			StringBuffer s = (StringBuffer)letters.get(p);
			if (s.length() > bars)
			{
				bars = s.length();
				sel = ref;
			}

			else if (s.length() == bars)
			{
				// On a tie in letter count, the price nearer the midpoint of dayLow and dayHigh
				// wins.
				if (Math.abs(ref - center) < Math.abs(sel - center))
					sel = ref;
			}

			minutes += s.length();
			
			// Keeps each price's letter string in the style for later drawing, since the table
			// itself is cleared at the end.
			chartStyle.colorMap.put(p, s.toString());
		}

		// Soma barras acima e abaixo de ref
		int acima0;
		int abaixo0;
		int acima;
		int abaixo;

		float sup = sel;
		float inf = sel;

		float incAcc = bars;
		// Example: 40 letters in total with percentile 70 gives a target of 28; the loop also
		// stops once all four probes are empty, even if the target was not reached.
		float minTgt = minutes * profilePerc;

		do 
		{
			// (+)
			acima0 = countLettersAt(letters, sup + chartStyle.axisHeight);

			// (-)
			abaixo0 = countLettersAt(letters, inf - chartStyle.axisHeight);

			// (++)
			acima = countLettersAt(letters, sup + chartStyle.axisHeight*2);

			// (--)
			abaixo = countLettersAt(letters, inf - chartStyle.axisHeight*2);

			// Somatoria + e - duas vezes
			if (acima0+acima > abaixo0+abaixo)
			{
				incAcc += (acima0 + acima);

				if (acima0 > 0)
					sup += chartStyle.axisHeight;
				if (acima > 0)
					sup += chartStyle.axisHeight;
			}
			else
			{
				incAcc += (abaixo0 + abaixo);
				if (abaixo0 > 0)
					inf -= chartStyle.axisHeight;
				if (abaixo > 0)
					inf -= chartStyle.axisHeight;
			}

		} while (incAcc < minTgt && (acima0 + abaixo0 + acima + abaixo) > 0);

		// Muda estilo
		chartStyle.lineSpacing = sel;
		// These are kept in the style so the method 1 pass in buildPeriodBuckets can copy one
		// day's levels onto other bars.
		chartStyle.maxOffset = sup;
		chartStyle.heightOffset = inf;

		// Muda valor do grafico
		for (int s=firstBar; s<=lastBar; s++)
		{
			barAreaArray[0][s] = sel;
			barAreaArray[1][s] = sup;
			barAreaArray[2][s] = inf;
		}

		// Clearing here lets the caller reuse the same table for the next day.
		letters.clear();
	}

	// Numero de letras registradas no preco informado
	static int countLettersAt(Hashtable letters, float price)
	{
		// Uses the same truncation to hundredths as addLetterForBar; a price with no key counts as
		// 0.
		int pos = (int)(price * 100);

		if (letters.containsKey(pos))
			return ((StringBuffer)letters.get(pos)).length();

		return 0;
	}

	/**
	 * Computes log returns of finalCapital over previousFinal, averages them per window, and
	 * writes each window's annualized standard deviation into legend[offset..baseIdx]. legend must
	 * therefore have more than baseIdx entries.
	 */
	static void computeVolatility(ArrayList values, int baseIdx, int offset, MovingAverageType wMeanMethod,
											  TimeFrame timeLevel, int minutesPerDay, boolean annualVolt, boolean percentage, float legend[])
	{
		int i, wi;

		if (values == null || baseIdx >= values.size())
			return;

		float[] data = new float[baseIdx+1];
		float[] means = new float[baseIdx+1];

		float sqrDiff, accSqrDiff, diff;
		float multAnualize, mean = 0;

		float stdDev;

		TradeRecord TradeRecord;

		for (i=0; i<=baseIdx; i++)
		{
			TradeRecord = (TradeRecord)values.get(i);

			// The first bar has no previous close, so its return is set to 0.
			if (i > 0)
				data[i] = (float)Math.log(TradeRecord.finalCapital / TradeRecord.previousFinal);
			else
				data[i] = 0;
		}

		// Media considerando somas padrao ou ponderadas
		if (wMeanMethod == MovingAverageType.VolumeAdjusted)
		{
			float[] volume = extractVolumes(values, ChartCategory.Financeiro);

			volumeWeightedAverage(data, volume, baseIdx, offset, means);
		}
		else
		{
			smoothSeries(data, baseIdx, offset, wMeanMethod, means);
		}

		// Numero de periodos por ano
		float periodsPerYear = 252;
		
		if (annualVolt)
		{	
			if (timeLevel == TimeFrame.Semanal)
				periodsPerYear = 52; 
			else if (timeLevel == TimeFrame.Mensal)
				periodsPerYear = 12;
			else if (timeLevel == TimeFrame.Trimestral)
				periodsPerYear = 3;
			else if (timeLevel == TimeFrame.Anual)
				periodsPerYear = 1;
			else if (timeLevel == TimeFrame.Intra1)
				periodsPerYear = 1 * 252f * 420f;
			else if (timeLevel == TimeFrame.Intra2)
				periodsPerYear = 252f * 210f;
			else if (timeLevel == TimeFrame.Intra3)
				periodsPerYear = 252f * 140f;
			else if (timeLevel == TimeFrame.Intra5)
				periodsPerYear = 252f * 84f;
			else if (timeLevel == TimeFrame.Intra10)
				periodsPerYear = 252f * 42f;
			else if (timeLevel == TimeFrame.Intra15)
				periodsPerYear = 252f * 28f;
			else if (timeLevel == TimeFrame.Intra30)
				periodsPerYear = 252f * 14f;
			else if (timeLevel == TimeFrame.Intra45)
				periodsPerYear = 2343.6f;
			else if (timeLevel == TimeFrame.Intra60)
				periodsPerYear = 252f * 7f;
			else if (timeLevel == TimeFrame.Intra90)
				periodsPerYear = 1159.2f;
			else if (timeLevel == TimeFrame.Intra120)
				periodsPerYear = 252f * 3.5f;
			else if (timeLevel == TimeFrame.CustomTime)
				periodsPerYear = 252f * (420f / minutesPerDay);
		}

		// Example: for Intra15 the multiplier is √7056 = 84.
		multAnualize = (float)Math.sqrt(periodsPerYear);

		int idx;
		
		for (idx=offset; idx<= baseIdx; idx++)
		{
			accSqrDiff = 0;
			
			mean = means[idx];
			
			// Runs over the offset returns ending at idx: for idx 10 and offset 5, these are
			// indexes 6..10.
			for (wi=idx - offset + 1; wi >= 0 && wi <= idx; wi++)
			{
				diff = Math.abs(data[wi] - mean);
				sqrDiff = diff*diff;

				accSqrDiff += sqrDiff;
			}
		
			stdDev = (float)Math.sqrt(accSqrDiff / offset);
			stdDev *= multAnualize;

			if (percentage)
				stdDev *= 100;

			legend[idx] = stdDev;
		}
	}

	/**
	 * Needs the main frame. If the program file is missing next to the application, it is first
	 * written there from the bundled resource. If starting it gives no process, the file is moved
	 * into a fixed folder and started from there. Returns whether a process was started.
	 */
	static boolean launchExternalChart()
	{
		JFrame f = AppController.getMainFrame();
		Process p = null;
		boolean executed = false;
		boolean found = false;

		try
		{
			if (f != null)
			{
				String fileName = UiUtils.getAppFile("SelsaTecDDEv3.exe");

				File file = new File(fileName);

				if (!file.exists())
				{
					byte[] theExe = null;

					try
					{
						theExe = AppController.loadResourceBytes("exe/SelsaTecDDEv3.exe");

						FileOutputStream os = new FileOutputStream(fileName);

						if (theExe != null)
						{
							os.write(theExe);
							os.flush();
							os.close();
						}
					}

					catch (Exception ee) {}
				}

				if (file.exists())
				{
					found = true;

					try
					{
						p = Runtime.getRuntime().exec(fileName);
					}

					catch (Exception ee)
					{
						p = null;
					}

					if (p == null)
					{
						// Cria diretorio e move o arquivo
						String source = "C:\\investcharts";
						String sourceFile = String.format("%s\\SelsaTecDDEv3.exe", source);

						File fSource = new File(source);
						File fSourceFile = new File(sourceFile);

						if (!fSource.exists())
							fSource.mkdir();

						if (!fSourceFile.exists())
						{
							file.renameTo(fSourceFile);
						}

						// An exception here reaches the outer catch; since found is already true,
						// the failure warning is shown.
						p = Runtime.getRuntime().exec(sourceFile);
					}

					if (p != null)
						executed = true;
				}
				else
					UiUtils.showWarning(f, "N\u00e3o foi poss\u00edvel encontrar o arquivo SelsaTecDDEv3.exe");
			}
		}

		catch (Exception e)
		{
			executed = false;
		}

		if (found && !executed)
			UiUtils.showWarning(f, "Falha na execu\u00e7\u00e3o do programa SelsaTecDDEv3.exe");

		return executed;
	}	

	/**
	 * Both '#' and '@' act as separators. "3#1#7#FF0000" gives ["3","1","7","FF0000"], read as
	 * field/value pairs, and a null input gives null.
	 */
	static String[] splitFields(String strOfFields)
	{
		String items[] = null;

		try
		{
			if (strOfFields != null)
			{
				// Troca o separador '#' por '@'
				strOfFields = strOfFields.replace("#", "@");
		
				items = strOfFields.split("@");
			}
		}

		catch (Exception ee)
		{
		}

		return items;
	}

	static void appendBooleanField(StringBuffer strBuffer, int field, boolean value, boolean defaultValue)
	{
		// Values equal to their default are not written, so a reader must assume the default for
		// any absent field.
		if (value != defaultValue)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");
			
			strBuffer.append(String.format("%d", field));
			strBuffer.append("#");

			if (value)
				strBuffer.append("1");
			else
				strBuffer.append("0");
		}
	}

	static void appendIntField(StringBuffer strBuffer, int field, int value, int defaultValue)
	{
		if (value != defaultValue)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");

			// Suporte a numeros negativos
			strBuffer.append(String.format("%d#%d", field, value).replace("-", "n"));
		}
	}

	static void appendPercentField(StringBuffer strBuffer, int field, float value, float defaultValue)
	{
		if (value != defaultValue)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");

			// Stored as a whole percent: 0.25 gives "7#25", which getFloat divides back by 100;
			// 0.255 rounds to 26.
			strBuffer.append(String.format("%d#%1.0f", field, value*100).replace("-", "n"));
		}
	}

	static void appendFloatField(StringBuffer strBuffer, int field, float value, float defaultValue, int prec)
	{
		if (value != Float.MIN_VALUE)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");

			// Always three decimals, with '.' or a locale comma turned into 'c'. Field 2 with -1.5
			// gives "2#n1c500", which getFloat reads back as -1500/1000.
			strBuffer.append(String.format("%d#%1.*f".replace("*",String.format("%d", 3)), field, value).replace(".","c").replace(",", "c").replace("-", "n"));
		}
	}

	static void appendColorField(StringBuffer strBuffer, int field, Color value, Color defaultValue)
	{
		if (value != null)
		{
			// A null default always writes; alpha is not stored, only RRGGBB in uppercase hex.
			if (defaultValue == null || (defaultValue != null && !value.equals(defaultValue)))
			{
				if (strBuffer.length() > 0)
					strBuffer.append("#");

				strBuffer.append(String.format("%d#%02X%02X%02X", field, value.getRed(), value.getGreen(), value.getBlue()));
			}
		}
	}

	static void appendStringField(StringBuffer strBuffer, int field, String value, String defaultValue)
	{
		appendEncodedStringField(strBuffer, field, value, defaultValue, true);
	}

	static void appendEncodedStringField(StringBuffer strBuffer, int field, String value, String defaultValue, boolean encode)
	{
		if (strBuffer != null && value != null)
		{			
			if (!value.equals(defaultValue))
			{
				// Unencoded values must not contain '#' or '@', since splitFields treats both as
				// separators.
				String s = (encode) ? UiUtils.encode(value) : value;

				if (strBuffer.length() > 0)
				{
					strBuffer.append("#");
				}
				
				strBuffer.append(String.format("%d#%s", field, s));
			}
		}
	}

	// 1 = true; 0 = false
	static boolean getBoolean(String val)
	{
		boolean bool = false;

		if (val != null)
		{
			// Only "1" is true; null or any other text gives false.
			if (val.equals("1"))
				bool = true;
		}

		return bool;
	}

	static int getInteger(String val)
	{
		int i = 0;

		try
		{
			// Suporte a numeros negativos
			i = Integer.parseInt(val.replace("n", "-"));
		}

		catch (Exception e) {}

		return i;
	}

	static float getFloat(String val)
	{
		float f = 0;

		try
		{
			// Suporte a numeros negativos
			if (val.indexOf("c") != -1)
			{
				// Numero de decimais
				int dec = val.length() - val.indexOf("c") - 1;

				float a;

				switch (dec)
				{
					case 1:
						a = 10;
						break;
					case 2:
						a = 100;
						break;
					case 3:
						a = 1000;
						break;
					case 4:
						a = 10000;
						break;
					case 5:
						a = 100000;
						break;
					default:
						a = 1;
					}

				f = Float.parseFloat(val.replace("n", "-").replace("c", "")) / a; 
			}

			else
				f = Float.parseFloat(val.replace("n", "-")) / 100; 
		}

		catch (Exception e) {}

		return f;
	}

	static Color getColor(String val)
	{
		Color c = null;

		try
		{
			// Reads the first six characters as RRGGBB: "FF8000" gives 255,128,0. Shorter or
			// non-hex text gives null.
			if (val != null && val.length() >= 6)
			{
				int r = Integer.parseInt(val.substring(0,2), 16);
				int g = Integer.parseInt(val.substring(2,4), 16);
				int b = Integer.parseInt(val.substring(4,6), 16);

				c = new Color(r, g, b);
			}
		}

		catch (Exception e) {}

		return c;
	}

	static String formatColorHex(Color value)
	{
		String strCol = null;

		try
		{
			if (value != null)
				strCol = String.format("%02X%02X%02X", value.getRed(), value.getGreen(), value.getBlue());
		}

		catch (Exception ex) {}

		return strCol;
	}

	static String getString(String val)
	{
		String s = null;

		try
		{
			// Null or empty input gives null; otherwise the text is passed through UiUtils.decode,
			// so this suits only fields written with encoding.
			if (val != null && val.length() > 0)
			{
				s = UiUtils.decode(val);
			}
		}

		catch (Exception e) {}

		return s;
	}

}
