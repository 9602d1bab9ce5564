package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Description: Índice de cotações.</p>
 * <p>A classe é estática e utiliza objetos do tipo Hashtable para identificar
 * o mapa de cotações. No caso de utilização por índices simbólicos é utilizada
 * a tabela quotesBySymbol. No caso de utilização por data, é utilizada a tabela
 * quotesByDate.</p>
 * <p>No caso da tabela quotesBySymbol os índices são os símbolos. Cada índice
 * referencia à uma lista de cotações tipo ArrayList.</p>
 * <p>No caso da tabela quotesByDate o índice é uma string no formato
 * "yyyyMMdd". Cada índice referencia à uma lista de cotações tipo ArrayList.</p>
 * <p>Notas:
 * - As tabelas são administradas em paralelo por conta dos objetos a serem
 *   reutilizadas em ambas tabelas, apenas sobre índices diferentes.</p>
 */

final class QuoteIndex {

  private static boolean loaded = false;
  private static Calendar latestDate = null;
  private static Hashtable quotesBySymbol = null;
  private static Hashtable quotesByDate = null;

  static boolean isLoaded() { return loaded; }

  static Calendar getLatestDate() { return latestDate; }

  static void load(Hashtable quotesBySymbol) {
    // Old lists are emptied before the new table is taken, unless the table already loaded
    // is passed again.
    if (QuoteIndex.quotesBySymbol != quotesBySymbol)
      clearTable(QuoteIndex.quotesBySymbol);
    clearTable(quotesByDate);
    latestDate = null;
    // This is set even for a null table, in which case every lookup returns null.
    loaded = true;
    QuoteIndex.quotesBySymbol = quotesBySymbol;
    if (QuoteIndex.quotesBySymbol != null) {
      quotesByDate = new Hashtable();
      Enumeration e = QuoteIndex.quotesBySymbol.keys();
      while (e.hasMoreElements()) {
        String symbol = (String)e.nextElement();
        ArrayList quotes = (ArrayList)QuoteIndex.quotesBySymbol.get(symbol);
        if (quotes != null) {
          if (quotes.size() > 0) {
            for (int i = 0; i < quotes.size(); i++) {
              CorporateEvent quote = (CorporateEvent)quotes.get(i);
              Calendar date = quote.date;
              // latestDate is reset on each load, so it holds the latest date of this table. On ties,
              // the first one found stays.
              if (latestDate == null || latestDate.getTimeInMillis() < date.getTimeInMillis())
                  latestDate = date;
              String dateKey = dateKey(date);
              ArrayList list;
              if (quotesByDate.containsKey(dateKey))
                list = (ArrayList)quotesByDate.get(dateKey);
              else {
                list = new ArrayList();
                quotesByDate.put(dateKey, list);
              }
              // Each quote object sits in both its symbol list and its date list.
              list.add(quote);
            }
          }
        }
      }
    }
  }

  private static void clearTable(Hashtable table) {
    if (table != null) {
      Enumeration e = table.keys();
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        ArrayList quotes = (ArrayList)table.get(key);
        if (quotes != null) {
          if (quotes.size() > 0) quotes.clear();
        }
      }
      table.clear();
    }
  }

  static ArrayList getQuotesBySymbol(String symbol) {
    ArrayList quotes = null;
    if (QuoteIndex.quotesBySymbol != null) {
      if (QuoteIndex.quotesBySymbol.containsKey(symbol))
        quotes = (ArrayList)QuoteIndex.quotesBySymbol.get(symbol);
    }
    return quotes;
  }

  static ArrayList getQuotesByDate(Calendar date) {
    ArrayList quotes = null;
    // A null date throws NullPointerException here, before the table check.
    String dateKey = dateKey(date);
    if (quotesByDate != null) {
      if (quotesByDate.containsKey(dateKey))
        quotes = (ArrayList)quotesByDate.get(dateKey);
    }
    return quotes;
  }

  private static String dateKey(Calendar date) {
    // Key in yyyyMMdd form from the calendar's own fields, with MONTH+1.
    int year = date.get(Calendar.YEAR);
    int month = date.get(Calendar.MONTH) + 1;
    int day = date.get(Calendar.DAY_OF_MONTH);
    return String.format("%04d%02d%02d", year, month, day);
  }

}
