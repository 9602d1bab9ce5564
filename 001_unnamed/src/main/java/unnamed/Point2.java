/*
 * Holds two dates, two float values, two integer limits and a count, and converts them to and from
 * a keyed text form. The String constructor splits its input with MovingAverages.splitFields into
 * key/value pairs and fills fields by key, while toString writes the same keys 0 to 6 through
 * MovingAverages' append helpers. Dates travel in a compact form built by formatDate and read back
 * by parseDate.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class Point2
{
	//Fields
	Calendar startDate;
	Calendar endDate;
	
	float y1;
	float y2;
	
	int lowerLimit;
	int upperLimit;
	
	int count;
	
	//Methods
	Point2()
	{
		super();
		
		this.startDate = null;
		this.endDate = null;
		
		this.y1 = 0.0F;
		this.y2 = 0.0F;
		
		this.lowerLimit = 0;
		this.upperLimit = 0;
		
		this.count = 0;
		
		return;
	}
	
	Point2(final String state)
	{
		super();
		
		String[] vecState;
		
		// Fields whose key is absent keep Java's defaults (null, 0.0, 0), the same values the
		// no-argument constructor sets.
		vecState = MovingAverages.splitFields(state);
		
		if (vecState != null && vecState.length > 0)
		{
			// Reads pairs at even positions, key then value; a trailing key with no value is
			// skipped, unknown keys are ignored, and a later duplicate key overwrites an earlier
			// one.
			for(int i = 0; i < vecState.length - 1; i += 2)
			{
				if (vecState[i].equals("0") == true)
				{
					this.startDate = parseDate(vecState[i + 1]);
				}
				else if (vecState[i].equals("1") == true)
				{
					this.endDate = parseDate(vecState[i + 1]);
				}
				else if (vecState[i].equals("2") == true)
				{
					this.y1 = MovingAverages.getFloat(vecState[i + 1]);
				}
				else if (vecState[i].equals("3") == true)
				{
					this.y2 = MovingAverages.getFloat(vecState[i + 1]);
				}
				else if (vecState[i].equals("4") == true)
				{
					this.lowerLimit = MovingAverages.getInteger(vecState[i + 1]);
				}
				else if (vecState[i].equals("5") == true)
				{
					this.upperLimit = MovingAverages.getInteger(vecState[i + 1]);
				}
				else if (vecState[i].equals("6") == true)
				{
					this.count = MovingAverages.getInteger(vecState[i + 1]);
				}
			}
		}
		
		return;
	}
	
	public final String toString()
	{
		final StringBuffer sbState;
		
		sbState = new StringBuffer();
		
		// A null date is written as an empty string.
		MovingAverages.appendEncodedStringField(sbState, 0, formatDate(this.startDate), "", false);
		MovingAverages.appendEncodedStringField(sbState, 1, formatDate(this.endDate), "", false);
		
		MovingAverages.appendPercentField(sbState, 2, this.y1, Float.MIN_VALUE);
		MovingAverages.appendPercentField(sbState, 3, this.y2, Float.MIN_VALUE);
		
		MovingAverages.appendIntField(sbState, 4, this.lowerLimit, 0);
		MovingAverages.appendIntField(sbState, 5, this.upperLimit, 0);
		
		MovingAverages.appendIntField(sbState, 6, this.count, 0);
		
		return(sbState.toString());
	}
	
	private static String formatDate(final Calendar date)
	{
		int intYear;
		int intMonth;
		int intDay;
		int intHour;
		int intMinute;
		final StringBuffer sbDate;
		String strDate;
		
		strDate = "";
		
		try
		{
			if (date != null)
			{
				sbDate = new StringBuffer();
				
				// Encoding is the year minus 1980 as two hex digits, the month as one hex digit,
				// the day as two decimal digits, then HHmm unless the time is exactly 00:00; e.g.
				// year offset 41, month 3, day 5 and time 14:07 give 29 + 3 + 05 + 1407 =
				// 293051407.
				intYear = date.get(Calendar.YEAR) - 1980;
				intMonth = date.get(Calendar.MONTH) + 1;
				intDay = date.get(Calendar.DAY_OF_MONTH);
				
				sbDate.append(String.format("%02X", intYear));
				sbDate.append(String.format("%01X", intMonth));
				sbDate.append(String.format("%02d", intDay));
				
				intHour = date.get(Calendar.HOUR_OF_DAY);
				intMinute = date.get(Calendar.MINUTE);
				
				// Seconds are never stored, and a 00:00 time leaves the string five characters
				// long.
				if (!(intHour == 0 && intMinute == 0))
				{
					sbDate.append(String.format("%02d", intHour));
					sbDate.append(String.format("%02d", intMinute));
				}
				
				strDate = sbDate.toString();
			}
		}
		catch(final Exception exception)
		{
			
		}
		
		return(strDate);
	}
	
	private static Calendar parseDate(final String strDate)
	{
		int intYear;
		int intMonth;
		int intDay;
		int intHour;
		int intMinute;
		Calendar date;
		
		date = null;
		
		try
		{
			// Null, shorter strings or unparsable digits give null; the first five characters hold
			// year, month and day, and a length of nine or more adds hour and minute.
			if (strDate != null && strDate.length() >= 5)
			{
				intHour = 0;
				intMinute = 0;
				
				intYear = Integer.parseInt(strDate.substring(0, 2), 16);
				intMonth = Integer.parseInt(strDate.substring(2, 3), 16);
				intDay = Integer.parseInt(strDate.substring(3, 5));
				
				if (strDate.length() >= 9)
				{
					intHour = Integer.parseInt(strDate.substring(5, 7));
					// Minute takes everything from position 7 onward, so any longer string must
					// still parse as one integer.
					intMinute = Integer.parseInt(strDate.substring(7));
				}
				
				// GregorianCalendar is lenient by default, so an out-of-range day such as 32 rolls
				// into the next month instead of failing.
				date = new GregorianCalendar((intYear + 1980), (intMonth - 1), intDay, intHour, intMinute, 0);
			}
		}
		catch(final Exception exception)
		{
			
		}
		
		return(date);
	}
}
