/*
 * Records an adjustment factor for a ticker together with the prices before and after it,
 * classifies the event by its factor, and orders events by their formatted text.
 */
package unnamed;

import java.util.Calendar;

final class CorporateEvent implements Comparable
{
    String        ticker = "";
    float         factor = 0f;
    float         priceNow = 0f;
    float         pricePrev = 0f;
    Calendar       date = null; 

    final float getPercentChange()
    {
        // Ratio minus one, as a percent: a previous price of 10 and a current price of 12 give 20;
        // a previous price of zero or less gives 0.
        if (pricePrev > 0f)
            return ((priceNow / pricePrev) - 1f) * 100f;
        return 0f;
    }
    final float getAbsoluteChange()
    {
        return Math.abs(pricePrev - priceNow);
    }
    final String getKind()
    {
        // A factor above 1.95 is Grupamento, below 0.55 Desdobramento, and anything between is
        // Provento; a factor of 2.0 gives Grupamento.
        return factor > 1.95f 
           ? "Grupamento"
           : factor < 0.55f 
             ? "Desdobramento"
             : "Provento";
    }
    public final String toString()
    {
        Calendar day = null;
       
        day = date;
        if (day == null)
            day = UiUtils.getToday();
        int mday = day.get(Calendar.DAY_OF_MONTH);
        int mon  = day.get(Calendar.MONTH) + 1;
        int year = day.get(Calendar.YEAR);
        return String.format("%s - %02d/%02d/%04d %.8f", 
               ticker, mday, mon, year, factor);
    }
    public final int compareTo(Object o)
    {
        CorporateEvent e = (CorporateEvent)o;
        // Events sort by ticker and then by the dd/mm/yyyy text, day before month; undated events
        // use today's date, so their order shifts with the day.
        return toString().compareTo(e.toString());
    }
}
