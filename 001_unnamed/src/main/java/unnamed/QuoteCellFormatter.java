package unnamed;

import java.util.Calendar;

/**
 * <p>Description: Formatador de célula de cotação. Usado para exibição dos
 * registros de cotações na tabela exibida.</p>
 * <p>A célula possui um formatador padrão que é usado para transformar o
 * conteúdo do objeto em um valor exibível em tela. As regras de formatação
 * estão totalmente contidas no método toString().</p>
 * <p>Alguns campos que não fazem parte do objeto de cotação também podem ser
 * exibidos.</p>
 * Notas:
 * - Não alterar a chamada toString(), utilizada pela classe QuoteComparator com
 *   o propósito de utilizar as mesmas regras de formatação que são aplicadas à string
 *   no momento de exibir na tabela.
 */
final class QuoteCellFormatter {

  /**
   * The text is built on the first toString and kept. Later changes to the quote are not shown,
   * and the comparator sorts on this same kept text.
   */
  private String value = null;
  private int field;
  StockQuote quote;

  QuoteCellFormatter(StockQuote quote, int field) {
    this.quote = quote;
    this.field = field;
  }

  /**
   * Indexed by phase, 0 to 7; stateLabels by trading state, 0 to 4; styleLabels by option style, 0 to
   * 1. Codes outside those ranges show an empty cell.
   */
  private static String[] statusLabels = {" Pré abertura",
      " Mercado aberto",
      " Pré fechamento",
      " Fechamento",
      " Pré abertura do After Market", " After market ",
      " Fechamento do After Market", " Mercado fechado"};

  private static String[] stateLabels = {" Normal",
      " Congelado",
      " Suspenso", " Leilão", " Inibido"};
  private static String[] styleLabels = {" Americana", " Européia"};

  public final String toString() {
    // A field code outside 0 to 48 leaves value null, so toString returns null.
    if (value != null) return value;
    if (this.field == 0) {
      value = String.format(" %s", quote.symbol);
    }
    else if (this.field == 1) {
      // Numbers use the default locale's grouping and decimal marks. Numbers end in a space and
      // text starts with one.
      value = String.format("%,.2f ", quote.getReturnPercent());
    }
    else if (this.field == 2) {
      value = String.format("%,.2f ", quote.finalCapital);
    }
    else if (this.field == 3) {
      value = formatIfNonZero("%,.0f ", quote.maxDrawdown);
    }
    else if (this.field == 4) {
      value = formatDate(quote.date);
    }
    else if (this.field == 5) {
      value = formatTime(quote.date);
    }
    else if (this.field == 6) {
      value = String.format("%,.2f ", quote.open);
    }
    else if (this.field == 7) {
      value = String.format("%,.2f ", quote.close);
    }
    else if (this.field == 8) {
      value = String.format("%,.2f ", quote.initialCapital);
    }
    else if (this.field == 9) {
      value = String.format("%,.2f ", quote.previousFinal);
    }
    else if (this.field == 10) {
      value = formatIfNonZero("%,.0f ", quote.count);
    }
    else if (this.field == 11) {
      value = String.format(" %s", quote.getDescription());
    }
    else if (this.field == 12) {
      value = String.format(" %s", quote.getSector());
    }
    else if (this.field == 13) {
      value = String.format(" %s", quote.getSubsector());
    }
    else if (this.field == 14) {
      value = String.format(" %s", quote.getSegment());
    }
    else if (this.field == 15) {
      value = String.format("%,.2f ", quote.getWeekChange());
    }
    else if (this.field == 16) {
      value = String.format("%,.2f ", quote.getMonthChange());
    }
    else if (this.field == 17) {
      value = String.format("%,.2f ", quote.getYearChange());
    }
    else if (this.field == 18) {
      value = String.format("%,.2f ", quote.getMidpoint());
    }
    else if (this.field == 19) {
      // Projected volume depends on the clock, but it is frozen here at the first toString.
      value = String.format("%,.0f ", quote.getProjectedVolume());
    }
    else if (this.field == 20) {
      value = formatIfNonZero("%,.0f ", quote.extra);
    }
    else if (this.field == 21) {
      value = formatIfNonZero("%,.0f ", quote.bidQuantity);
    }
    else if (this.field == 22) {
      value = formatIfNonZero("%,.0f ", quote.askQuantity);
    }
    else if (this.field == 23) {
      value = formatIfNonZero("%,.0f ", quote.lastQuantity);
    }
    else if (this.field == 24) {
      value = formatIfNonZero("%,.2f ", quote.bestBid);
    }
    else if (this.field == 25) {
      value = formatIfNonZero("%,.2f ", quote.bestAsk);
    }
    else if (this.field == 26) {
      value = String.format(" %s", DataService.getLabel(quote.bidBroker));
    }
    else if (this.field == 27) {
      value = String.format(" %s", DataService.getLabel(quote.askBroker));
    }
    else if (this.field == 28) {
      value = String.format(" %s", DataService.getLabel(quote.buyerBroker));
    }
    else if (this.field == 29) {
      value = String.format(" %s", DataService.getLabel(quote.sellerBroker));
    }
    else if (this.field == 30) {
      // getLotSize returns an int, which the float parameter widens as the %f conversion
      // requires. Passing an int to %f directly throws.
      value = formatIfNonZero("%,.0f ", quote.getLotSize());
    }
    else if (this.field == 31) {
      value = String.format(" %s", AssetCatalog.getIndexCountry(quote.symbol));
    }
    else if (this.field == 32) {
      value = String.format(" %s", AssetCatalog.getIndexRegion(quote.symbol));
    }
    else if (this.field == 33) {
      value = formatDate(quote.tradeDate);
    }
    else if (this.field == 34) {
      value = formatTime(quote.tradeDate);
    }
    else if (this.field == 35) {
      byte phase = quote.phase;
      value = (phase >= 0) && (phase <= 7) ? statusLabels[phase] : "";
    }
    else if (this.field == 36) {
      value = String.format("%,.0f ", quote.totalShares);
    }
    else if (this.field == 37) {
      value = String.format("%,.2f ", quote.theoreticalPrice);
    }
    else if (this.field == 38) {
      value = String.format("%,.0f ", quote.theoreticalQuantity);
    }
    else if (this.field == 39) {
      byte state = quote.getTradingState();
      value = (state >= 0) && (state <= 4) ? stateLabels[state] : "";
    }
    else if (this.field == 40) {
      byte style = quote.optionStyle;
      value = (style >= 0) && (style <= 1) ? styleLabels[style] : "";
    }
    else if (this.field == 41) {
      value = String.format("%,.2f ", quote.strikePrice);
    }
    else if (this.field == 42) {
      value = String.format("%,.0f ", quote.contracts);
    }
    /* Os campos 43 a 45 só se aplicam aos tipos de ativo 2 e 5 */
    else if (this.field == 43) {
      // Only kinds 2 and 5 show these fields. A quote without an Asset reports kind 1 and so shows
      // empty cells.
      value = this.quote.getKind() != 2 &&
          this.quote.getKind() != 5 ? "" :
          formatDate(quote.expiryDate);
    }
    else if (this.field == 44) {
      value = this.quote.getKind() != 2 &&
          this.quote.getKind() != 5 ? "" :
          String.format("%,d ", quote.businessDaysToExpiry);
    }
    else if (this.field == 45) {
      value = this.quote.getKind() != 2 &&
          this.quote.getKind() != 5 ? "" :
          String.format("%,d ", quote.quantity);
    }
    else if (this.field == 46) {
      value = String.format("%,.2f ", quote.settlementPrice);
    }
    else if (this.field == 47) {
      value = String.format("%,.2f ", quote.previousSettlementPrice);
    }
    else if (this.field == 48) {
      value = formatTime(this.quote.getSessionCalendar());
    }
    return value;
  }

  private static String formatIfNonZero(String format, float value) {
    // Zero shows as an empty cell rather than 0.
    if (value == 0) return "";
    return String.format(format, value);
  }

  private static String formatDate(Calendar date) {
    String result = "";
    if (date != null) {
      // Calendar.MONTH counts from 0, hence the +1. A null calendar gives empty text.
      result = String.format(" %02d/%02d/%04d", date.get(Calendar.DAY_OF_MONTH),
                             date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
    }
    return result;
  }

  private static String formatTime(Calendar date) {
    String result = "";
    if (date != null) {
      // Uses the 24-hour clock, seconds included.
      result = String.format(" %02d:%02d:%02d", date.get(Calendar.HOUR_OF_DAY),
                             date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }
    return result;
  }

}
