package unnamed;

import java.util.Calendar;

/**
 * It keeps the information of one trade.
 */
class TradeRecord {

  /**
   * Position of trade in the set of trades.
   */
  int pos = 0;

  /**
   * A count, never negative.
   */
  int count = 0;

  /**
   * The open value.
   */
  float open = 0;

  /**
   * The close value.
   */
  float close = 0;

  /**
   * The initial capital at the point of trade.
   */
  float initialCapital = 0;

  /**
   * The final capital.
   */
  float finalCapital = 0;

  /**
   * The previous final capital, used as the base of the return.
   */
  float previousFinal = 0;

  /**
   * The maximum drawdown.
   */
  float maxDrawdown = 0;

  /**
   * An extra number.
   */
  float extra = 0;

  /**
   * The trade date and time.
   */
  Calendar date = null;

  final float getMidpoint() {
    return (open + close) / 2.0F;
  }

  final float getOpen() {
    return open;
  }

  final void setOpen(float value) {
    open = value;

  }

  final float getClose() {
    return close;
  }

  final void setClose(float value)
  {
    close = value;
  }

  /**
   * The base is previousFinal, or initialCapital when previousFinal is 0, and a base that is not
   * positive gives 0. Results within ±0.005 are snapped to 0 so rounding noise never shows.
   * Example: base 1000 and final 1050 give 5.0.
   */
  final float getReturnPercent() {
    float initCap = previousFinal;
    if (initCap == 0) initCap = initialCapital;

    float change = initCap > 0 ? (finalCapital / initCap - 1) * 100 : 0;
    if (Math.abs(change) <= 0.005f) change = 0;

    return change;
  }

  /**
   * Measured from previousFinal, with the same ±0.005 snap to zero as the return.
   */
  final float getProfit() {
    float change = finalCapital - previousFinal;
    if (Math.abs(change) <= 0.005f) change = 0;

    return change;
  }

  final float getInitialCapital() { return initialCapital; }

  final float getFinalCapital() { return finalCapital; }

  final void setFinalCapital(float value) {
    finalCapital = value;
  }

  final float getPreviousFinal() { return previousFinal; }

  final float getMaxDrawdown() { return maxDrawdown; }

  /**
   * Negative values are ignored and the previous value is kept.
   */
  final void setMaxDrawdown(float value) { if (value >= 0) maxDrawdown = value; }

  final int getCount() { return count; }

  /**
   * Negative values are ignored, which keeps the count non-negative.
   */
  final void setCount(int value) { if (value >= 0) count = value; }

  final float getExtra() {
    return extra;
  }

  final Calendar getDate() {
    return date;
  }

  final int getPos() {
    return pos;
  }

  /**
   * date is copied by reference, so the copy and the original share one Calendar.
   */
  public final TradeRecord copy() {
    TradeRecord record = new TradeRecord();

    record.pos = pos;
    record.date = date;
    record.open = open;
    record.close = close;
    record.maxDrawdown = maxDrawdown;
    record.initialCapital = initialCapital;
    record.count = count;
    record.extra = extra;
    record.finalCapital = finalCapital;
    record.previousFinal = previousFinal;

    return record;
  }

  /**
   * Delegates to copy; super.clone is not called.
   */
  @Override
  public Object clone() {
    return copy();
  }
}
