/*
 * Wraps a copy of another calendar's instant in a GregorianCalendar whose toString prints a short
 * day/month and time stamp.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class ShortDateCalendar extends GregorianCalendar {
   ShortDateCalendar(Calendar calendar) {
      // Only the instant is copied, so fields are computed in this calendar's default time zone
      // rather than the source's.
      this.setTimeInMillis(calendar.getTimeInMillis());
   }

   @Override
   public final String toString() {
      // MONTH is zero-based. Output
      // looks like " 05/03  09:07 ".
      int day = this.get(Calendar.DAY_OF_MONTH);
      int month = this.get(Calendar.MONTH) + 1;
      int hour = this.get(Calendar.HOUR_OF_DAY);
      int minute = this.get(Calendar.MINUTE);
      return String.format(" %02d/%02d  %02d:%02d ", day, month, hour, minute);
   }
}
