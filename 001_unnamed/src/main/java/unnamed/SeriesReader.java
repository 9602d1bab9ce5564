/*
 * Keeps a read position over a list of TradeRecord entries and a float value array, along with
 * series, rule, ledger and renderer references. It offers bounds-checked lookups: currentValue
 * reads the value just before pos, while currentDate and entryAt read entries by index and return
 * null when out of range. isExpired decides whether an entry's trading day is over.
 */
package unnamed;

class SeriesReader {

	int pos = 0;
	double initialScale = 1.0d, finalScale = 1.0d, tolerance = 0.01d;
	MovingAverages closeSeries, openSeries, highSeries, lowSeries;
	float[] values;
	java.util.ArrayList entries;
	ChartSeries rule1 = null, rule2 = null, rule3 = null, rule4 = null, rule5 = null, rule6 = null;
	TradeSummary2 ledger = new TradeSummary2();
	Trade2 renderer = null;

	final float currentValue() {
		// The value read is the one before pos, and index 0 is excluded, so pos 0 or 1 returns the
		// sentinel Float.MIN_VALUE (the smallest positive float).
		int index = pos - 1;
		float value = Float.MIN_VALUE;

		if (values != null && index > 0 && index < values.length)
			value = values[index];

		return value;
	}

	final java.util.Calendar currentDate() {
		java.util.Calendar date = null;

		if (entries != null && pos >= 0 && pos < entries.size()) {
			TradeRecord entry = (TradeRecord) entries.get(pos);
			date = entry.date;
		}

		return date;
	}

	/**
	 * Non-intraday data always counts as expired. An intraday entry expires when the next entry
	 * falls on another day, or, if it is the last entry, when it is not from today or the current
	 * minute of the day has reached the limit for the status. Any other entry, and a null entry,
	 * is not expired.
	 */
	final boolean isExpired(boolean intraday, TradeRecord entry, String status) {
		if (!intraday)
			return true;

		if (entry != null) {
			// The check on entry.pos + 1 makes sure a following entry exists before it is read.
			if (entries != null && entry.pos >= 0 && entry.pos + 1 < entries.size()) {
				TradeRecord other = (TradeRecord) entries.get(entry.pos + 1);

				// next entry falls on another day
				if (!UiUtils.sameDay(entry.date, other.date))
					return true;
			}

			if (entry.pos == entries.size() - 1) {
				java.util.Calendar date = java.util.Calendar.getInstance();

				// different day
				if (!UiUtils.sameDay(entry.date, date))
					return true;

				// current time of day has reached the limit for this status
				if (UiUtils.minutesOfDay(date) >= MarginSchedule.getMaxMargin(status, date))
					return true;
			}
		}

		return false;
	}

	final TradeRecord entryAt(int pos) {
		TradeRecord entry = null;

		if (this.entries != null && pos >= 0 && pos < this.entries.size())
			entry = (TradeRecord) entries.get(pos);

		return entry;
	}
}
