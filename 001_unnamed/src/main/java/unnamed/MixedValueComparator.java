/*
 * Orders mixed cell values for sorting. DateStamp pairs and Calendar pairs each use their own
 * comparison. For two strings, the first string alone decides whether both are read as dates
 * through parseDate, as numbers through parseNumber, or as text. Any parse failure falls back to a
 * case-insensitive comparison of the texts with accents stripped. Nulls, pairs of different types
 * and unexpected exceptions all yield 0, meaning equal.
 */
package unnamed;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

final class MixedValueComparator implements Comparator
{
	public final int compare(Object obj1, Object obj2)
	{
		int result = 0;
		try
		{
			// A null on either side, or a pair of differing types, leaves result at 0.
			if (obj1 == null || obj2 == null)
				return result;
			if (obj1 instanceof DateStamp && obj2 instanceof DateStamp)
				result = ((DateStamp)obj1).compareByStamp((DateStamp)obj2);
			else if (obj1 instanceof Calendar && obj2 instanceof Calendar)
				result = ((Calendar)obj1).compareTo((Calendar)obj2);
			else if (obj1 instanceof String && obj2 instanceof String)
			{
				boolean compared = false;
				String str1 = obj1.toString().trim();
				String str2 = obj2.toString().trim();
				if (str1.length() > 0)
				{
					try
					{
						// A leading digit plus a slash or colon means date; if either string fails
						// to parse, parseDate returns null, compareTo throws, and the catch below
						// drops to the text comparison.
						if (Character.isDigit(str1.charAt(0)) && (str1.indexOf("/") != -1 || str1.indexOf(":") != -1))
						{
							Calendar cal1 = parseDate(str1);
							Calendar cal2 = parseDate(str2);
							result = cal1.compareTo(cal2);
							compared = true;
						}
						else if (Character.isDigit(str1.charAt(0)) || (str1.length() > 1 && Character.isDigit(str1.charAt(1))))
						{
							// Strings such as "-5", whose second character is a digit, are also
							// read as numbers.
							Float num1 = parseNumber(str1);
							Float num2 = parseNumber(str2);
							// A null from parseNumber makes this call throw, so values that are
							// not numbers also end in the text comparison.
							result = num1.compareTo(num2);
							compared = true;
						}
					}
					catch (Exception e)
					{
						compared = false;
					}
				}
				if (!compared)
					result = BinaryUtils.stripAccents(str1).compareToIgnoreCase(BinaryUtils.stripAccents(str2));
			}
		}
		catch (Exception e)
		{ }
		return result;
	}

	private static Float parseNumber(String input)
	{
		Float result = null;
		try
		{
			// Reads comma-decimal numbers: dots are dropped as thousands separators and the comma
			// becomes the decimal point, so "1.234,5" becomes 1234.5; any failure returns null.
			String s = input.replace(".", "");
			s = s.replace(",", ".");
			result = new Float(s);
		}
		catch (Exception e)
		{ }
		return result;
	}

	private static Calendar parseDate(String input)
	{
		Calendar result;
		try
		{
			int day = 0;
			int month = 0;
			int year = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			// The length and the positions of the separators pick a layout; each branch reads
			// fixed fields at fixed offsets, and any part it does not read stays 0.
			if (input.length() == 17 && input.charAt(2) == '/' && input.charAt(14) == ':')
			{
				//day/month/year at the start, hour:minute at positions 12-16
				day = Integer.parseInt(input.substring(0, 2));
				month = Integer.parseInt(input.substring(3, 5));
				year = Integer.parseInt(input.substring(6, 10));
				hour = Integer.parseInt(input.substring(12, 14));
				minute = Integer.parseInt(input.substring(15, 17));
			}
			else if (input.length() == 15 && input.charAt(5) == ' ')
			{
				//14/10  15:03:24, current year
				day = Integer.parseInt(input.substring(0, 2));
				month = Integer.parseInt(input.substring(3, 5));
				year = Calendar.getInstance().get(Calendar.YEAR);
				hour = Integer.parseInt(input.substring(7, 9));
				minute = Integer.parseInt(input.substring(10, 12));
				second = Integer.parseInt(input.substring(13, 15));
			}
			else if (input.length() > 10 && input.charAt(6) == ' ')
			{
				//day/month and hour:minute, no year
				day = Integer.parseInt(input.substring(0, 2));
				month = Integer.parseInt(input.substring(3, 5));
				hour = Integer.parseInt(input.substring(7, 9));
				minute = Integer.parseInt(input.substring(10, 12));
			}
			else if (input.length() >= 10)
			{
				// Plain day/month/year; a time is read only when the string reaches 20 characters
				// and indices 10 and 11 are both spaces.
				day = Integer.parseInt(input.substring(0, 2));
				month = Integer.parseInt(input.substring(3, 5));
				year = Integer.parseInt(input.substring(6, 10));
				if (input.length() >= 20 && input.charAt(10) == ' ' && input.charAt(11) == ' ')
				{
					//14/10/2003  15:03:24
					hour = Integer.parseInt(input.substring(12, 14));
					minute = Integer.parseInt(input.substring(15, 17));
					second = Integer.parseInt(input.substring(18, 20));
				}
			}
			else
			{
				// Anything shorter than 10 characters is read as hour:minute:second alone, with
				// the date fields left at 0.
				hour = Integer.parseInt(input.substring(0, 2));
				minute = Integer.parseInt(input.substring(3, 5));
				second = Integer.parseInt(input.substring(6, 8));
			}
			// GregorianCalendar months start at zero, hence month - 1, so "14/10/2003" becomes 14
			// October 2003 at midnight; a NumberFormatException or an index error returns null
			// instead.
			result = new GregorianCalendar(year, month - 1, day, hour, minute, second);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}
}
