package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date-range filter for trade list queries.
 *
 * <p>Encapsulates period selection (WFUT, week, month, year, custom)
 * together with optional asset-name and asset-kind filtering.
 * Pre-computed calendar boundaries for relative periods are
 * initialized via {@link #initCalendars()}.
 *
 */
final class DateFilter {

    /** Asset name filter; null or empty matches all */
    String name = null;

    /** Resolved start boundary for the active period */
    private Calendar startDate = null;
    /** Resolved end boundary for the active period */
    private Calendar endDate = null;
    /** Period type identifier (see PERIOD_* constants) */
    int periodType = 0;

    /** Asset kind filter mode: 0 = all, 1 = exclude assets of kind 5, 2 = only assets of kind 5 */
    int filterMode = 0;

    /** Current system date */
    private static Calendar today = null;
    /** Day of the latest WINFUT (or IBOV) quote */
    private static Calendar wfutStart = null;
    /** Day after the latest WINFUT (or IBOV) quote */
    private static Calendar wfutEnd = null;
    /** Current week start (Sunday) */
    private static Calendar weekStart = null;
    /** Day after the current week's Saturday */
    private static Calendar weekEnd = null;
    /** Current month start */
    private static Calendar monthStart = null;
    /** First day of the next month */
    private static Calendar monthEnd = null;
    /** Current year start */
    private static Calendar yearStart = null;
    /** Current year end */
    private static Calendar yearEnd = null;

    /**
     * Configure this filter for a specific period and optional asset name.
     *
     * @param name        asset code to match, or null for all assets
     * @param sd          custom start calendar (used only for period 6)
     * @param ed          custom end calendar (used only for period 6)
     * @param periodType  period type (0 = all, 1 = WFUT, 2 = week, 3 = month, 4 = year, 6 = range)
     * @param filterMode  asset kind filter (0 = all, 1 = exclude kind 5, 2 = only kind 5)
     */
    final void configure(String name, Calendar sd, Calendar ed, int periodType, int filterMode) {
        this.name = name;
        this.periodType = periodType;
        this.filterMode = filterMode;

        // The relative periods point at the shared static calendars, so initCalendars (and
        // initReferenceDates for WFUT) must have run first. A bound that is still null turns that
        // side of the range check off in matches.
        if (periodType == PERIOD_WFUT) {
            startDate = wfutStart;
            endDate = wfutEnd;
        } else if (periodType == PERIOD_WEEK) {
            startDate = weekStart;
            endDate = weekEnd;
        } else if (periodType == PERIOD_MONTH) {
            startDate = monthStart;
            endDate = monthEnd;
        } else if (periodType == PERIOD_YEAR) {
            startDate = yearStart;
            endDate = yearEnd;
        } else if (periodType == PERIOD_RANGE) {
            // The custom start is stored by reference, not cloned.
            startDate = sd;
            if (ed != null) {
                // The end is cloned so the caller's calendar is not changed. The hour is reset and
                // then 23 hours are added, so entries later in the day still fall on or before the
                // end bound.
                endDate = (Calendar) ed.clone();
                endDate.set(Calendar.HOUR_OF_DAY, 0);
                endDate.add(Calendar.HOUR, 23);
            } else {
                endDate = null;
            }
        }
    }

    /**
     * Evaluate whether a trade passes this filter.
     *
     * @param trade  the trade to evaluate
     * @return true if the trade matches all active filter criteria
     */
    final boolean matches(Trade2 trade) {
        boolean ok = true;

        // A null or empty name matches every symbol.
        if (name != null && name.length() > 0) {
            if (!name.equals(trade.symbol)) {
                ok = false;
            }
        }

        if (ok && filterMode > 0) {
            Asset ia;
            // A symbol missing from the catalog is never rejected by the kind filter.
            if ((ia = AssetCatalog.getItem(trade.symbol)) != null) {
                if (filterMode == 1 && ia.kind == 5) {
                    ok = false;
                }
                if (filterMode == 2 && ia.kind != 5) {
                    ok = false;
                }
            }
        }

        // Period 0 skips the date check even when bounds were left over from an earlier configure
        // call.
        if (ok && periodType > 0) {
            if ((startDate != null) && (endDate != null)) {
                // Both bounds are inclusive: an entry exactly equal to startDate or endDate
                // passes.
                if ((trade.entryDate.compareTo(startDate) < 0) || (trade.entryDate.compareTo(endDate) > 0)) {
                    ok = false;
                }
            } else if ((startDate != null) && (endDate == null)) {
                if (trade.entryDate.compareTo(startDate) < 0) {
                    ok = false;
                }
            } else if ((startDate == null) && (endDate != null)) {
                if (trade.entryDate.compareTo(endDate) > 0) {
                    ok = false;
                }
            }
        }

        return ok;
    }

    /**
     * Initialize week, month, and year boundary calendars based on today's date.
     * Weeks run Sunday through Saturday.
     */
    static void initCalendars() {
        // DAY_OF_WEEK 1 is Sunday and 7 is Saturday. The week runs from this Sunday up to the day
        // after Saturday. For example, from a Wednesday, weekStart moves back 3 days and weekEnd
        // moves forward 4.
        today = UiUtils.copyDate(Calendar.getInstance());
        int y = today.get(Calendar.YEAR);
        int m = today.get(Calendar.MONTH);

        weekStart = UiUtils.copyDate(today);
        weekEnd = UiUtils.copyDate(today);
        while (weekStart.get(Calendar.DAY_OF_WEEK) != 1) {
            weekStart.add(Calendar.DATE, -1);
        }
        while (weekEnd.get(Calendar.DAY_OF_WEEK) != 7) {
            weekEnd.add(Calendar.DATE, 1);
        }
        weekEnd.add(Calendar.DATE, 1);

        // Month bounds start at midnight on the 1st. monthEnd is the 1st of the next month, and
        // December rolls into January of the next year.
        monthStart = new GregorianCalendar(y, m, 1);
        monthEnd = new GregorianCalendar(y, m, 1);
        monthEnd.add(Calendar.MONTH, 1);

        yearStart = new GregorianCalendar(y, 0, 1);
        // yearEnd is midnight at the start of January 1 of the next year, like monthEnd.
        yearEnd = new GregorianCalendar(y + 1, 0, 1);

        initReferenceDates();
    }

    /**
     * Derive WFUT start/end reference dates from the date of the
     * WINFUT (or IBOV) instrument in the history cache.
     */
    static void initReferenceDates() {
        TradeRecord ip;
        // WINFUT is preferred and IBOV is the fallback. If neither is cached, wfutStart and
        // wfutEnd keep their previous values, which are null before the first success.
        if ((ip = HistoryCache.getInstrument("WINFUT")) == null) {
            ip = HistoryCache.getInstrument("IBOV");
        }
        if (ip != null) {
            StockQuote q = (StockQuote) ip;
            int y = ip.date.get(Calendar.YEAR);
            int m = ip.date.get(Calendar.MONTH);
            int d = ip.date.get(Calendar.DAY_OF_MONTH);
            // Only year, month and day are kept, so the bounds run from midnight of the quote's
            // day to midnight of the next day.
            wfutStart = new GregorianCalendar(y, m, d);
            wfutEnd = new GregorianCalendar(y, m, d);
            wfutEnd.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    // --- Period type constants ---

    /** Day of the latest WINFUT (or IBOV) quote */
    static final int PERIOD_WFUT = 1;
    /** Current calendar week (Sunday to Saturday) */
    static final int PERIOD_WEEK = 2;
    /** Current calendar month */
    static final int PERIOD_MONTH = 3;
    /** Current calendar year */
    static final int PERIOD_YEAR = 4;
    /** Custom date range */
    static final int PERIOD_RANGE = 6;

}
