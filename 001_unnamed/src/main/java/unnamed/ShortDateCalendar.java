package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class ShortDateCalendar extends GregorianCalendar {
   /**
    * Copies only the instant from the given calendar.
    */
   ShortDateCalendar(Calendar calendar) {
      this.setTimeInMillis(calendar.getTimeInMillis());
   }

   @Override
   public final String toString() {
      // Fields 5, 2, 11 and 12 are DAY_OF_MONTH, zero-based MONTH, HOUR_OF_DAY and MINUTE. Output
      // looks like " 05/03  09:07 ".
      int day = this.get(5);
      int month = this.get(2) + 1;
      int hour = this.get(11);
      int minute = this.get(12);
      return String.format(" %02d/%02d  %02d:%02d ", day, month, hour, minute);
   }
}
