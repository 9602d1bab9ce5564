package unnamed;

import java.util.Calendar;

/**
 * <p>Description: Objeto de cotação de mercado. A idéia da classe é que ela
 * forneça toda a informação relativa à cotação em questão.</p>
 *
 */
final class StockQuote extends TradeRecord {

  String symbol = "";
  float contracts = 0;
  float askQuantity = 0;
  float bidQuantity = 0;
  float lastQuantity = 0;
  float bestAsk = 0;
  float bestBid = 0;
  int sellerBroker = 0;
  int buyerBroker = 0;
  int askBroker = 0;
  int bidBroker = 0;
  byte tradingStatus = 0;
  byte optionStyle = 0;
  byte phase = 0;
  int quantity = 0;
  int businessDaysToExpiry = 0;
  float totalShares = 0;
  float theoreticalPrice = 0;
  float theoreticalQuantity = 0;
  float strikePrice = 0;
  float settlementPrice = 0;
  float previousSettlementPrice = 0;
  Calendar tradeDate = Calendar.getInstance();
  Calendar expiryDate = Calendar.getInstance();
  Calendar auctionEnd = Calendar.getInstance();
  private Asset info = null;

  StockQuote() {}
  StockQuote(Asset info) { this.info = info; }

  /**
   * <p>Obtem a melhor oferta de venda.
   * @return float
   */
  final float getBestAsk() { return bestAsk;  }

  /**
   * <p>Obtem a melhor oferta de compra.
   * @return float
   */
  final float getBestBid() { return bestBid; }

  /**
   * <p>Obtem o status de negociação do ativo.
   * @return byte
   */
  final byte getTradingState() {
    /* Em pré-fechamento ou pré-abertura do after market, indica leilão */
    byte state = tradingStatus;
    // Phases 2 and 4 always report state 3, whatever tradingStatus holds. The state column and its
    // sort both read this value.
    if (phase == 2 || phase == 4) state = 3;
    return state;
  }

  /**
   * <p>Obtem os dias úteis até o vencimento.
   * @return int
   */
  final int getBusinessDaysToExpiry() { return businessDaysToExpiry; }

  /**
   * <p>Obtem o preço de exercício.
   * @return float
   */
  final float getStrikePrice() { return strikePrice;  }

  /**
   * <p>Obtem o volume projetado de hoje,
   * considerando que o volume médio acumulado seja mantido ao longo de todo o
   * tempo do pregão.
   * @return float
   */
  final float getProjectedVolume() {
    // The weekend check looks at the current day, not the quote's date. On weekends the value is
    // returned unscaled.
    Calendar today = UiUtils.getToday();
    if (today.get(Calendar.DAY_OF_WEEK) ==
        Calendar.SATURDAY ||
        today.get(Calendar.DAY_OF_WEEK) ==
        Calendar.SUNDAY) return maxDrawdown;
    final float MARKET_OPEN_TIME = MarginSchedule.getMinMargin(symbol, date);
    final float MARKET_CLOSE_TIME = MarginSchedule.getMaxMargin(symbol, date);
    float elapsed = UiUtils.minutesOfDay(date) - MARKET_OPEN_TIME;
    float totalTime = MARKET_CLOSE_TIME - MARKET_OPEN_TIME;
    // Scales the value to the full session. With the open at 600, the close at 1020 and date at
    // 810 minutes, 210 of 420 minutes have passed, so 1000 becomes 2000. Before the open, or with
    // an empty session, the result is 0. At or after the close it is unscaled.
    if (elapsed > 0 && totalTime > 0) {
      if (elapsed < totalTime)
        return maxDrawdown / elapsed * totalTime;
      else
        return maxDrawdown;
    }
    else
      return 0;
  }

  /**
   * <p>Obtem o calendário da sessão: o horário de fechamento quando o ativo
   * está em leilão com preços definidos, senão a data corrente.</p>
   * @return Calendar
   */
  final Calendar getSessionCalendar() {
    if (tradingStatus == 3 && theoreticalPrice != 0 && theoreticalQuantity != 0 &&
        phase != 0 && phase != 2 && phase != 4)
      return auctionEnd;
    else
      return UiUtils.getToday();
  }

    final float getChangePercent() {
    float base = finalCapital;
    float value = 0;
    // Same-day quotes use previousFinal as the base, a zero base falls back to initialCapital, and
    // a non-positive base gives 0. Example: theoreticalPrice 10.5 on a base of 10 gives 5.0. Results within
    // ±0.005 become exactly 0.
    if (UiUtils.sameDay(date, UiUtils.getToday())) base = previousFinal;
    if (base == 0) base = initialCapital;
    if (base > 0) value = 100 * (theoreticalPrice / base - 1);
    if (Math.abs(value) <= 0.005F) value = 0;
    return value;
  }

  /**
   * Without an Asset these getters give empty text, 100 units, kind 1 and zero changes.
   */
  final String getDescription() {
    return info != null ? info.group : "";
  }

  final String getSector() {
    return info != null ? info.sector : "";
  }

  final String getSubsector() {
    return info != null ? info.subsector : "";
  }

  final String getSegment() {
    return info != null ? info.segment : "";
  }

  final int getLotSize() {
    return info != null ? info.getLotSize() : 100;
  }

  final int getKind() {
    return info != null ? info.kind : 1;
  }

  final float getYearChange() {
    return info != null ? info.getYearVariation(finalCapital) : 0;
  }

  final float getMonthChange() {
    return info != null ? info.getMonthVariation(finalCapital) : 0;
  }

  final float getWeekChange() {
    return info != null ? info.getWeekVariation(finalCapital) : 0;
  }

}
