/*
 * Holds one configuration record and converts it to and from a single text line, where 43
 * positions separated by '!' carry every field. The text constructor reads the positions in order
 * 0 to 42; toString writes them in that same order, so the two must change together. Numbers are
 * written as whole numbers and text parts go through UiUtils encoding. Dates are written as
 * ddMMyyyy and negative signs as 'n'. The two fractional adjust values and scaleA/scaleB are
 * stored times 1000. copy() duplicates the record for independent editing, but Calendar and
 * ChartSeries objects stay shared.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class Profile
{
	/**
	 * label and tag share position 0, joined as "label;tag" and encoded as one string; the
	 * constructor splits them apart on ';'.
	 */
	String label = "";
	String tag = "";
	String entrySetup = "";
	String exitSetup = "";
	String shortEntrySetup = "";
	String shortExitSetup = "";

	int kind = 0;
	int group = 0;
	int periodIndex = 0;	
	int periodCount = 0;

	/**
	 * Null dates are written as empty pieces and come back as null, since empty pieces are skipped
	 * when parsing.
	 */
	Calendar startDate = null;
	Calendar endDate = null;

	int stopLossType = 0;
	int stopGainType = 0;

	float lowRate = 0;
	float highRate = 0;

	/**
	 * The default of 1 matches what parseScaled returns when a piece fails to parse.
	 */
	float scaleA = 1f;
	float scaleB = 1f;

	int entryPriceType = 0;
	int exitPriceType = 0;
	int entryAdjustType = 0;
	int exitAdjustType = 0;

	float entryAdjust = 0;
	float exitAdjust = 0;

	int offset = 0;
	float tolerance = 0;

	/**
	 * limit and factor, like tolerance and the two rates, are written by toString multiplied by
	 * 100 and rounded to a whole number.
	 */
	float limit = 100000f;	
	float factor = 100f;
	int repeat = 1;

	boolean endOfDay = false;
	boolean sameCandle = false;
	boolean useMaxCandles = false;
	boolean firstProfit = false;
	int maxCandles = 10;

	/**
	 * Stays null until a non-empty position 25 is parsed or a non-empty list is copied; toString
	 * writes null and empty lists alike, as an empty piece.
	 */
	ArrayList<String> extras = null;

	ChartSeries primaryRule = null;
	ChartSeries secondaryRule = null;

	ChartSeries ruleB = null;
	ChartSeries ruleC = null;
	ChartSeries ruleD = null;
	ChartSeries ruleE = null;

	int weightA = 0;
	int weightB = 0;
	int weightC = 0;

	Profile()
	{
		super();
	}

	// Parses the '!'-separated form written by toString(); each position holds one field.
	Profile(String text)
	{
		super();
		// Any exception stops parsing at that position; fields already set keep their parsed
		// values and the rest keep defaults.
		try
		{
			// With null text, every field keeps its declared default.
			if(text == null) return;

			// After '!' is mapped to '@', splitting on '@' gives one piece per position.
			// String.split drops trailing empty pieces, so text with fewer positions leaves the
			// later fields at their defaults.
			String[] pieces = text.replace("!", "@").split("@");
			for(int i = 0; pieces != null && i < pieces.length; i++)
			{
				// An empty piece means the field was not written (for example a null rule or
				// date), so the default is kept.
				if(pieces[i] == null || pieces[i].length() <= 0) continue;
				if(i == 0)
				{
					text = UiUtils.decode(pieces[i]);
					if(text == null || text.length() <= 0) continue;
					// With no ';' in the decoded text, only the label is set and the tag stays
					// empty.
					String[] parts = text.split(";");
					if(parts == null) continue;
					if(parts.length > 0)
						label = parts[0];
					if(parts.length > 1)
						tag = parts[1];
				}		
				else if(i == 1)
					entrySetup = UiUtils.decode(pieces[i]);
				else if(i == 2)
					exitSetup = UiUtils.decode(pieces[i]);
				else if(i == 3)
					kind = MovingAverages.getInteger(pieces[i]);
				else if(i == 4)
					startDate = parseDate(pieces[i]);
				else if(i == 5)
					endDate = parseDate(pieces[i]);	
				else if(i == 6)
					stopLossType = MovingAverages.getInteger(pieces[i]);
				else if(i == 7)
					stopGainType = MovingAverages.getInteger(pieces[i]);
				else if(i == 8)
					lowRate = MovingAverages.getFloat(pieces[i]);
				else if(i == 9)
					highRate = MovingAverages.getFloat(pieces[i]);
				else if(i == 10)
					entryPriceType = MovingAverages.getInteger(pieces[i]);
				else if(i == 11)
					exitPriceType = MovingAverages.getInteger(pieces[i]);
				else if(i == 12)
					entryAdjustType = MovingAverages.getInteger(pieces[i]);
				else if(i == 13)
					exitAdjustType = MovingAverages.getInteger(pieces[i]);
				else if(i == 14)
					entryAdjust = parseScaled(pieces[i]);
				else if(i == 15)
					exitAdjust = parseScaled(pieces[i]);
				else if(i == 16)
					offset = MovingAverages.getInteger(pieces[i]);
				else if(i == 17)
					tolerance = MovingAverages.getFloat(pieces[i]);
				else if(i == 18)
					limit = MovingAverages.getFloat(pieces[i]);
				else if(i == 19)
					group = MovingAverages.getInteger(pieces[i]);
				else if(i == 20)
					factor = MovingAverages.getFloat(pieces[i]);
				else if(i == 21)
					repeat = MovingAverages.getInteger(pieces[i]);
				else if(i == 22)
					endOfDay = MovingAverages.getBoolean(pieces[i]);
				else if(i == 23)
					useMaxCandles = MovingAverages.getBoolean(pieces[i]);
				else if(i == 24)
					maxCandles = MovingAverages.getInteger(pieces[i]);
				else if(i == 25)
				{
					if(pieces[i] != null && pieces[i].length() > 0)
					{
						// toString follows each extra with '$', so the last split piece would be
						// empty; split drops it and the length check below skips any other empty
						// entry.
						String[] array = pieces[i].replace("$", "@").split("@");
						if(array != null && array.length > 0)
						{
							extras = new ArrayList<String>(array.length);
							for(int j = 0; j < array.length; j++)
								if(array[j] != null && array[j].length() > 0)
									extras.add(array[j]);
						}
					}
				}
				else if(i == 26)
					periodIndex = MovingAverages.getInteger(pieces[i]);
				else if(i == 27)
					periodCount = MovingAverages.getInteger(pieces[i]);
				else if(i == 28)
					sameCandle = MovingAverages.getBoolean(pieces[i]);
				else if(i == 29)
					primaryRule = MovingAverages.createSeries(UiUtils.decode(pieces[i]));
				else if(i == 30)
					secondaryRule = MovingAverages.createSeries(UiUtils.decode(pieces[i]));								
				else if(i == 31)
					weightA = MovingAverages.getInteger(pieces[i]);
				else if(i == 32)
					weightB = MovingAverages.getInteger(pieces[i]);
				else if(i == 33)
					weightC = MovingAverages.getInteger(pieces[i]);
				else if(i == 34)
					scaleA = parseScaled(pieces[i]);
				else if(i == 35)
					scaleB = parseScaled(pieces[i]);
				else if(i == 36)
					shortEntrySetup = UiUtils.decode(pieces[i]);
				else if(i == 37)
					shortExitSetup = UiUtils.decode(pieces[i]);
				else if(i == 38)
					firstProfit = MovingAverages.getBoolean(pieces[i]);
				else if(i == 39)
					ruleB = MovingAverages.createSeries(UiUtils.decode(pieces[i]));
				else if(i == 40)
					ruleC = MovingAverages.createSeries(UiUtils.decode(pieces[i]));
				else if(i == 41)
					ruleD = MovingAverages.createSeries(UiUtils.decode(pieces[i]));
				else if(i == 42)
					ruleE = MovingAverages.createSeries(UiUtils.decode(pieces[i]));
			}
		} catch(Exception ex) {}
	}

	final void setTag(String tag)
	{
		this.tag = tag;
	}

	final int getKind()
	{
		return kind;
	}

	final int getGroup()
	{
		return group;
	}

	final int getPeriodIndex()
	{
		return periodIndex;
	}

	final Calendar getStartDate()
	{
		return startDate;
	}

	final Calendar getEndDate()
	{
		return endDate;
	}

	final int getStopLossType()
	{
		return stopLossType;
	}

	final int getEntryPriceType()
	{
		return entryPriceType;
	}

	final int getExitPriceType()
	{
		return exitPriceType;
	}

	final int getEntryAdjustType()
	{
		return entryAdjustType;
	}

	final int getExitAdjustType()
	{
		return exitAdjustType;
	}

	final float getEntryAdjust()
	{
		return entryAdjust;
	}

	final float getExitAdjust()
	{
		return exitAdjust;
	}

	final int getOffset()
	{
		return offset;
	}

	final float getTolerance()
	{
		return tolerance;
	}

	final float getLimit()
	{
		return limit;
	}

	final float getFactor()
	{
		return factor;
	}

	final int getRepeat()
	{
		return repeat;
	}

	final boolean isEndOfDay()
	{
		return endOfDay;
	}

	final boolean isSameCandle()
	{
		return sameCandle;
	}

	final boolean isUseMaxCandles()
	{
		return useMaxCandles;
	}

	final int getMaxCandles()
	{
		return maxCandles;
	}

	final boolean isFirstProfit()
	{
		return firstProfit;
	}

	final ArrayList<String> getExtras()
	{
		return extras;
	}

	final ChartSeries getPrimaryRule()
	{
		return primaryRule;
	}

	final ChartSeries getSecondaryRule()
	{
		return secondaryRule;
	}

	final int getWeightA()
	{
		return weightA;
	}

	final int getWeightC()
	{
		return weightC;
	}

	final ChartSeries getRuleB()
	{
		return ruleB;
	}

	final ChartSeries getRuleC()
	{
		return ruleC;
	}

	final ChartSeries getRuleD()
	{
		return ruleD;
	}

	final ChartSeries getRuleE()
	{
		return ruleE;
	}

	// Expects ddMMyyyy.
	private static Calendar parseDate(String text)
	{
		// Null is the result for short, null or non-numeric input.
		Calendar date = null;
		try
		{
			// The first two characters are the day, the next two the month, and everything from
			// index 4 to the end the year.
			if(text == null || text.length() < 8) return date;
			int day = Integer.parseInt(text.substring(0, 2));
			int month = Integer.parseInt(text.substring(2, 4));
			int year = Integer.parseInt(text.substring(4));
			// Calendar months are zero-based, so a written month of 01 becomes 0.
			date = new GregorianCalendar(year, month - 1, day);
		} catch(Exception ex) {}
		return date;
	}

	// Values are stored multiplied by 1000, with 'n' standing for the minus sign.
	private static float parseScaled(String text)
	{
		// A failed parse, including null text (the NullPointerException is caught), returns 1
		// rather than 0.
		float scaled = 1f;
		try
		{
			// Reverses toString's sign encoding: "n1500" becomes "-1500", which divided by 1000
			// gives -1.5.
			text = text.replace("n", "-");
			scaled = Float.parseFloat(text) / 1000f;
		}
		catch(Exception ex) {}
		return scaled;
	}
	
	public final Profile copy()
	{
		// Starts from the no-argument constructor, so every field not assigned below would keep
		// its declared default.
		Profile copy = new Profile();
		copy.label = this.label;
		copy.kind = this.kind;
		copy.periodIndex = this.periodIndex;
		// The Calendar objects are shared with the original, so changing a date in place affects
		// both records.
		copy.startDate = this.startDate;
		copy.endDate = this.endDate;
		copy.tolerance = this.tolerance;
		copy.lowRate = this.lowRate;
		copy.highRate = this.highRate;
		copy.periodCount = this.periodCount;
		copy.tag = this.tag;
		copy.exitSetup = this.exitSetup;
		copy.offset = this.offset;
		copy.group = this.group;
		copy.repeat = this.repeat;
		copy.entrySetup = this.entrySetup;
		copy.stopLossType = this.stopLossType;
		copy.stopGainType = this.stopGainType;
		copy.limit = this.limit;
		copy.exitPriceType = this.exitPriceType;
		copy.factor = this.factor;
		copy.scaleA = this.scaleA;
		copy.scaleB = this.scaleB;
		copy.entryPriceType = this.entryPriceType;
		copy.exitAdjust = this.exitAdjust;
		copy.endOfDay = this.endOfDay;
		copy.entryAdjust = this.entryAdjust;
		copy.useMaxCandles = this.useMaxCandles;		
		copy.sameCandle = this.sameCandle;		
		copy.firstProfit = this.firstProfit;		
		copy.maxCandles = this.maxCandles;
		copy.secondaryRule = this.secondaryRule;
		copy.exitAdjustType = this.exitAdjustType;
		copy.primaryRule = this.primaryRule;
		copy.entryAdjustType = this.entryAdjustType;
		copy.weightC = this.weightC;
		copy.weightA = this.weightA;
		copy.weightB = this.weightB;
		copy.shortExitSetup = this.shortExitSetup;
		copy.shortEntrySetup = this.shortEntrySetup;
		
		// The copy gets its own list holding the same strings; an empty source list leaves the
		// copy's extras null.
		if(this.extras != null && this.extras.size() > 0)
		{
			copy.extras = new ArrayList<String>(this.extras.size());
			for(int j = 0; j < this.extras.size(); j++)
				copy.extras.add(this.extras.get(j));
		}

		// The rule series are shared references, as are primaryRule and secondaryRule above.
		copy.ruleB = this.ruleB;
		copy.ruleC = this.ruleC;
		copy.ruleD = this.ruleD;
		copy.ruleE = this.ruleE;
		
		return copy;
	}
	
	@Override
	public final String toString()
	{
		// Every position is followed by '!' except the last, so a record always has 42 separators.
		StringBuffer buffer = new StringBuffer(128);
		String text = UiUtils.encode(String.format("%s;%s", this.label, tag));
		buffer.append(text);
		buffer.append("!");
		buffer.append(UiUtils.encode(entrySetup));
		buffer.append("!");
		buffer.append(UiUtils.encode(exitSetup));
		buffer.append("!");
		buffer.append(kind);
		buffer.append("!");
		// ddMMyyyy with the zero-based Calendar month raised by one, so parseDate can read it
		// back.
		if(startDate != null)
			buffer.append(String.format("%02d%02d%04d", startDate.get(Calendar.DAY_OF_MONTH), startDate.get(Calendar.MONTH) + 1, startDate.get(Calendar.YEAR)));
		buffer.append("!");
		if(endDate != null)
			buffer.append(String.format("%02d%02d%04d", endDate.get(Calendar.DAY_OF_MONTH), endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.YEAR)));
		buffer.append("!");		
		buffer.append(stopLossType); 
		buffer.append("!");
		buffer.append(stopGainType);
		buffer.append("!");
		// "%1.0f" rounds to a whole number and the minus sign becomes 'n'; a rate of -0.5 becomes
		// "-50" and is written as "n50".
		buffer.append(String.format("%1.0f", lowRate * 100f).replace("-", "n"));
		buffer.append("!");
		buffer.append(String.format("%1.0f", highRate * 100f).replace("-", "n")); 
		buffer.append("!");		
		buffer.append(entryPriceType);		
		buffer.append("!");
		buffer.append(exitPriceType);
		buffer.append("!");
		buffer.append(entryAdjustType);
		buffer.append("!");
		buffer.append(exitAdjustType);
		buffer.append("!");		
		// Times 1000 so parseScaled restores the value: -0.25 becomes "n250" and reads back as
		// -0.25. Precision finer than 0.001 is lost.
		buffer.append(String.format("%1.0f", entryAdjust * 1000f).replace("-", "n"));
		buffer.append("!");
		buffer.append(String.format("%1.0f", exitAdjust * 1000f).replace("-", "n"));
		buffer.append("!");		
		buffer.append(offset);
		buffer.append("!");		
		buffer.append(String.format("%1.0f", tolerance * 100f).replace("-", "n"));
		buffer.append("!");		
		buffer.append(String.format("%1.0f", limit * 100f).replace("-", "n"));
		buffer.append("!");
		buffer.append(group);
		buffer.append("!");
		buffer.append(String.format("%1.0f", factor * 100f).replace("-", "n"));
		buffer.append("!");
		buffer.append(repeat);
		buffer.append("!");
		if(endOfDay)
			buffer.append("1");
		else
			buffer.append("0");
		buffer.append("!");
		if(useMaxCandles)
			buffer.append("1");
		else
			buffer.append("0");
		buffer.append("!");
		buffer.append(maxCandles);
		buffer.append("!");
		// Each extra is followed by '$'; extras that contain '$' or '!' would split into extra
		// pieces when read back.
		if(extras != null && extras.size() > 0)
		{
			for(int i = 0; i < extras.size(); i++)
			{
				buffer.append(extras.get(i));
				buffer.append("$");
			}
		}
		buffer.append("!");		
		buffer.append(periodIndex);
		buffer.append("!");
		buffer.append(periodCount);
		buffer.append("!");
		if(sameCandle)
			buffer.append("1");
		else
			buffer.append("0");
		buffer.append("!");		
		// Rules are written as encoded ChartSeries text, and the constructor rebuilds them through
		// MovingAverages.createSeries.
		if(primaryRule != null)
			buffer.append(UiUtils.encode(primaryRule.toString()));
		buffer.append("!");
		if(secondaryRule != null)
			buffer.append(UiUtils.encode(secondaryRule.toString()));
		buffer.append("!");
		buffer.append(weightA);
		buffer.append("!");
		buffer.append(weightB);
		buffer.append("!");
		buffer.append(weightC);
		buffer.append("!");
		// Same 1000-scale and 'n' form as entryAdjust and exitAdjust.
		buffer.append(String.format("%1.0f", scaleA * 1000f).replace("-", "n"));
		buffer.append("!");
		buffer.append(String.format("%1.0f", scaleB * 1000f).replace("-", "n"));
		buffer.append("!");
		buffer.append(UiUtils.encode(shortEntrySetup));
		buffer.append("!");
		buffer.append(UiUtils.encode(shortExitSetup));
		buffer.append("!");
		if(firstProfit)
			buffer.append("1");
		else
			buffer.append("0");
		buffer.append("!");		
		if(ruleB != null)
			buffer.append(UiUtils.encode(ruleB.toString()));
		buffer.append("!");
		if(ruleC != null)
			buffer.append(UiUtils.encode(ruleC.toString()));
		buffer.append("!");
		if(ruleD != null)
			buffer.append(UiUtils.encode(ruleD.toString()));
		buffer.append("!");
		if(ruleE != null)
			buffer.append(UiUtils.encode(ruleE.toString()));
		
		return buffer.toString();
	}
	
	@Override
	public final Object clone()
	{
		// Returns the same partly shared copy as copy(), not a deep clone.
		return this.copy();
	}
}
