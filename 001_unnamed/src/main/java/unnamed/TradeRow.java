/*
 * Pairs a TradeRecord with the field code of the table column it fills. The comparator sorts on
 * trade and field, while toString formats only that field and caches the text in value on the
 * first call, so later changes to the record are not shown.
 */
package unnamed;

import java.util.Calendar;

final class TradeRow {
  TradeRecord trade;

  int field;

  private int decimals = 2;

  private boolean showTime = false;

  private String value = null;

  TradeRow(TradeRecord trade, int field, boolean showTime, int decimals) {
    this.trade = trade;
    this.showTime = showTime;
    this.field = field;
    this.decimals = decimals;
  }

  @Override
  public final String toString() {
    final int SORT_TIME = 0;
    final int SORT_RETURN = 1;
    final int SORT_INITCAP = 2;
    final int SORT_OPEN = 3;
    final int SORT_CLOSE = 4;
    final int SORT_FINALCAP = 5;
    final int SORT_MAXDRAWDOWN = 6;
    final int SORT_COUNT = 7;
    final int SORT_EXTRA = 8;

    if (value == null) {
      // With decimals set to 2, the mask becomes "%,.2f ": grouped digits, two decimals and a
      // trailing space.
      String mask = "%,.*f ".replace("*", String.format("%d", decimals));
      if (field == SORT_TIME) {
        Calendar date = trade.date;
        if (date != null) {
          int y = date.get(Calendar.YEAR);
          int mm = date.get(Calendar.MONTH);
          // Calendar.MONTH counts from zero, so January becomes 1 before formatting.
          mm++;
          int dd = date.get(Calendar.DAY_OF_MONTH);

          if (showTime) {
            int h = date.get(Calendar.HOUR_OF_DAY);
            int m = date.get(Calendar.MINUTE);
            int s = date.get(Calendar.SECOND);

            // Day, month and four-digit year come first, followed by the 24-hour time; each part
            // is zero-padded and the text starts with a space.
            value = String.format(" %02d/%02d/%04d  %02d:%02d:%02d", dd, mm, y, h, m, s);
          } else {
            value = String.format(" %02d/%02d/%04d", dd, mm, y);
          }
        } else {
          // A record without a date shows as an empty cell.
          value = "";
        }
      } else if (field == SORT_RETURN) {
        value = String.format(mask, trade.getReturnPercent());
      } else if (field == SORT_INITCAP) {
        value = String.format(mask, trade.initialCapital);
      } else if (field == SORT_OPEN) {
        value = String.format(mask, trade.open);
      } else if (field == SORT_CLOSE) {
        value = String.format(mask, trade.close);
      } else if (field == SORT_FINALCAP) {
        value = String.format(mask, trade.finalCapital);
      } else if (field == SORT_MAXDRAWDOWN) {
        value = String.format("%,.0f ", trade.maxDrawdown);
      } else if (field == SORT_COUNT) {
        value = String.format("%,d ", trade.count);
      } else if (field == SORT_EXTRA) {
        value = String.format("%,.0f ", trade.extra);
      }
    }

    // A field code outside 0 to 8 leaves value null, so null is returned and the formatting is
    // tried again on each call.
    return value;
  }
}
