/*
 * Sorts quote table rows by the field behind each column. applySortKey reads every column header,
 * turns it into a field code through TableLayout.indexOfColumnHeader, installs one comparator per
 * column on a new TableRowSorter and then applies the requested sort key. Each comparison takes
 * the StockQuote out of both QuoteCellFormatter cells and compares the raw field. The broker,
 * country and region columns instead compare the cell text, so their order follows what
 * QuoteCellFormatter displays.
 */
package unnamed;

import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

/**
 * <p>Description: Comparador de cotações. Usado na ordenação dos registros da
 * tabela.</p>
 * <p>Os códigos de campo são os índices devolvidos por
 * TableLayout.indexOfColumnHeader().</p>
 */
final class QuoteComparator implements Comparator {

  /**
   * Field code from TableLayout.indexOfColumnHeader; the same codes pick the text in QuoteCellFormatter.
   * Codes outside 0 to 48 make every pair equal.
   */
  private int field = 0;

  /**
   * Private, so comparators are created only by applySortKey, one for each column.
   */
  private QuoteComparator(int field) {
    this.field = field;
  }

  /**
   * Three-way comparison for int fields; the byte fields phase, trading state and option style
   * widen into it. Example: 3 against 7 gives -1.
   */
  private static int compare(int q1, int q2) {
    if (q1 > q2)
      return 1;
    else if (q1 < q2)
      return -1;
    else
      return 0;
  }

  /**
   * NaN compares equal to every value, because both tests are false for it, and -0.0 compares
   * equal to 0.0.
   */
  private static int compare(float q1, float q2) {
    if (q1 > q2)
      return 1;
    else if (q1 < q2)
      return -1;
    else
      return 0;
  }

  static void applySortKey(JTable table, RowSorter.SortKey key) {
    // A new sorter replaces any sorter already on the table, so earlier sort state is dropped.
    TableRowSorter sorter = new TableRowSorter(table.getModel());
    for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
      String header = table.getTableHeader().getColumnModel().getColumn(i).
          getHeaderValue().toString();
      // The header text is the only link between a column and its field, so a renamed header
      // changes which field the column sorts on.
      int field = TableLayout.indexOfColumnHeader(header);
      sorter.setComparator(i, new QuoteComparator(field));
    }
    // The first toggle makes this column the primary key in ascending order. For a descending key
    // a second toggle flips it, so the sorter already matches the key before it is installed.
    sorter.toggleSortOrder(key.getColumn());
    if (key.getSortOrder() == SortOrder.DESCENDING) {
      sorter.toggleSortOrder(key.getColumn());
    }
    table.setRowSorter(sorter);
    // These two toggles on the installed sorter flip the order and flip it back, so the requested
    // order is kept while each toggle sorts the rows again with the new comparators.
    table.getRowSorter().toggleSortOrder(key.getColumn());
    table.getRowSorter().toggleSortOrder(key.getColumn());
  }

  /**
   * Both cells must be QuoteCellFormatter instances, or the casts throw ClassCastException.
   */
  public final int compare(Object o1, Object o2) {
    QuoteCellFormatter cell1 = (QuoteCellFormatter)o1;
    QuoteCellFormatter cell2 = (QuoteCellFormatter)o2;
    StockQuote q1 = cell1.quote;
    StockQuote q2 = cell2.quote;
    if (this.field == 0) {
      return q1.symbol.compareTo(q2.symbol);
    }
    else if (this.field == 1) {
      return compare(q1.getReturnPercent(), q2.getReturnPercent());
    }
    else if (this.field == 2) {
      return compare(q1.finalCapital, q2.finalCapital);
    }
    else if (this.field == 3) {
      return compare(q1.maxDrawdown, q2.maxDrawdown);
    }
    else if (this.field == 4) {
      // Date column 4 and time column 5 both compare the whole Calendar, so sorting by the time
      // column still orders by day first. The same holds for columns 33 and 34.
      return q1.date.compareTo(q2.date);
    }
    else if (this.field == 5) {
      return q1.date.compareTo(q2.date);
    }
    else if (this.field == 6) {
      return compare(q1.open, q2.open);
    }
    else if (this.field == 7) {
      return compare(q1.close, q2.close);
    }
    else if (this.field == 8) {
      return compare(q1.initialCapital, q2.initialCapital);
    }
    else if (this.field == 9) {
      return compare(q1.previousFinal, q2.previousFinal);
    }
    else if (this.field == 10) {
      return compare(q1.count, q2.count);
    }
    else if (this.field == 11) {
      return q1.getDescription().compareTo(q2.getDescription());
    }
    else if (this.field == 12) {
      return q1.getSector().compareTo(q2.getSector());
    }
    else if (this.field == 13) {
      return q1.getSubsector().compareTo(q2.getSubsector());
    }
    else if (this.field == 14) {
      return q1.getSegment().compareTo(q2.getSegment());
    }
    else if (this.field == 15) {
      return compare(q1.getWeekChange(), q2.getWeekChange());
    }
    else if (this.field == 16) {
      return compare(q1.getMonthChange(), q2.getMonthChange());
    }
    else if (this.field == 17) {
      return compare(q1.getYearChange(), q2.getYearChange());
    }
    else if (this.field == 18) {
      return compare(q1.getMidpoint(), q2.getMidpoint());
    }
    else if (this.field == 19) {
      // The projected volume is worked out again from the clock on every comparison, while the
      // cell text stays fixed at its first formatting, so the order can disagree with the numbers
      // shown.
      return compare(q1.getProjectedVolume(), q2.getProjectedVolume());
    }
    else if (this.field == 20) {
      return compare(q1.extra, q2.extra);
    }
    else if (this.field == 21) {
      return compare(q1.bidQuantity, q2.bidQuantity);
    }
    else if (this.field == 22) {
      return compare(q1.askQuantity, q2.askQuantity);
    }
    else if (this.field == 23) {
      return compare(q1.lastQuantity, q2.lastQuantity);
    }
    else if (this.field == 24) {
      return compare(q1.bestBid, q2.bestBid);
    }
    else if (this.field == 25) {
      return compare(q1.bestAsk, q2.bestAsk);
    }
    else if (this.field == 26) {
      // Broker labels are compared as cached cell text, including the leading space,
      // case-sensitively by character code.
      return cell1.toString().compareTo(cell2.toString());
    }
    else if (this.field == 27) {
      return cell1.toString().compareTo(cell2.toString());
    }
    else if (this.field == 28) {
      return cell1.toString().compareTo(cell2.toString());
    }
    else if (this.field == 29) {
      return cell1.toString().compareTo(cell2.toString());
    }
    else if (this.field == 30) {
      return compare(q1.getLotSize(), q2.getLotSize());
    }
    else if (this.field == 31) {
      return cell1.toString().compareTo(cell2.toString());
    }
    else if (this.field == 32) {
      return cell1.toString().compareTo(cell2.toString());
    }
    else if (this.field == 33) {
      return q1.tradeDate.compareTo(q2.tradeDate);
    }
    else if (this.field == 34) {
      return q1.tradeDate.compareTo(q2.tradeDate);
    }
    else if (this.field == 35) {
      return compare(q1.phase, q2.phase);
    }
    else if (this.field == 36) {
      return compare(q1.totalShares, q2.totalShares);
    }
    else if (this.field == 37) {
      return compare(q1.theoreticalPrice, q2.theoreticalPrice);
    }
    else if (this.field == 38) {
      return compare(q1.theoreticalQuantity, q2.theoreticalQuantity);
    }
    else if (this.field == 39) {
      return compare(q1.getTradingState(), q2.getTradingState());
    }
    else if (this.field == 40) {
      return compare(q1.optionStyle, q2.optionStyle);
    }
    else if (this.field == 41) {
      return compare(q1.strikePrice, q2.strikePrice);
    }
    else if (this.field == 42) {
      return compare(q1.contracts, q2.contracts);
    }
    else if (this.field == 43) {
      // Columns 43 to 45 compare raw values for every asset kind, including rows whose cell is
      // blank because the kind is not 2 or 5.
      return q1.expiryDate.compareTo(q2.expiryDate);
    }
    else if (this.field == 44) {
      return compare(q1.businessDaysToExpiry, q2.businessDaysToExpiry);
    }
    else if (this.field == 45) {
      return compare(q1.quantity, q2.quantity);
    }
    else if (this.field == 46) {
      return compare(q1.settlementPrice, q2.settlementPrice);
    }
    else if (this.field == 47) {
      return compare(q1.previousSettlementPrice, q2.previousSettlementPrice);
    }
    else if (this.field == 48) {
      // Rows that are not in a priced auction compare by the current date from UiUtils.getToday,
      // which is read again on every call.
      return q1.getSessionCalendar().compareTo(q2.getSessionCalendar());
    }
    return 0;
  }
}
