/*
 * Orders the TradeRow cells of a JTable by the TradeRecord field that the row's field code names;
 * these are the same codes TradeRow uses to format its text. sortByColumn builds a TableRowSorter
 * with this comparator on every column and sets the direction through toggleSortOrder, so that the
 * requested SortKey order ends up applied.
 */
package unnamed;

import java.util.Calendar;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

final class TradeComparator implements Comparator {
  /**
   * Both overloads return -1, 0 or 1. The float version returns 0 when either value is NaN,
   * because both tests fail.
   */
  private static int compare(int a, int b) {
    int result = 0;
    if (a > b) result = 1;
    else if (a < b) result = -1;
    return result;
  }

  private static int compare(float a, float b) {
    int result = 0;
    if (a > b) result = 1;
    else if (a < b) result = -1;
    return result;
  }

  static void sortByColumn(JTable table, RowSorter.SortKey key) {
    TableRowSorter sorter = new TableRowSorter<>(table.getModel());

    for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
      sorter.setComparator(i, new TradeComparator());
    }

    // The first toggle sorts an unsorted column in ascending order, and a second toggle reverses
    // it for a DESCENDING key.
    sorter.toggleSortOrder(key.getColumn());
    if (key.getSortOrder() == SortOrder.DESCENDING)  sorter.toggleSortOrder(key.getColumn());

    table.setRowSorter(sorter);
    // After the sorter is installed, two more toggles reverse the order and then reverse it back,
    // so the direction set above is kept.
    table.getRowSorter().toggleSortOrder(key.getColumn());
    table.getRowSorter().toggleSortOrder(key.getColumn());
  }

  @Override
  public final int compare(Object o1, Object o2) {
    final int SORT_TIME = 0;
    final int SORT_RETURN = 1;
    final int SORT_INITCAP = 2;
    final int SORT_OPEN = 3;
    final int SORT_CLOSE = 4;
    final int SORT_FINALCAP = 5;
    final int SORT_MAXDRAWDOWN = 6;
    final int SORT_COUNT = 7;
    final int SORT_EXTRA = 8;

    TradeRecord rec1 = ((TradeRow) o1).trade;
    TradeRecord rec2 = ((TradeRow) o2).trade;
    // Only the first argument's field selects the key, so both cells are taken to come from the
    // same column. An unknown code returns 0 and treats every pair of rows as equal.
    int sortField = ((TradeRow) o1).field;

    if (sortField == SORT_TIME) {
      Calendar value1 = rec1.date;
      Calendar value2 = rec2.date;
      int result = value1.compareTo(value2);
      // Rows with the same date and time fall back to their position in the set of trades.
      if (result == 0) result = compare(rec1.pos, rec2.pos);
      return result;
    } else if (sortField == SORT_RETURN) {
      return compare(rec1.getReturnPercent(), rec2.getReturnPercent());
    } else if (sortField == SORT_INITCAP) {
      return compare(rec1.initialCapital, rec2.initialCapital);
    } else if (sortField == SORT_OPEN) {
      return compare(rec1.open, rec2.open);
    } else if (sortField == SORT_CLOSE) {
      return compare(rec1.close, rec2.close);
    } else if (sortField == SORT_FINALCAP) {
      return compare(rec1.finalCapital, rec2.finalCapital);
    } else if (sortField == SORT_MAXDRAWDOWN) {
      return compare(rec1.maxDrawdown, rec2.maxDrawdown);
    } else if (sortField == SORT_COUNT) {
      return compare(rec1.count, rec2.count);
    } else if (sortField == SORT_EXTRA) {
      return compare(rec1.extra, rec2.extra);
    } else {
      return 0;
    }
  }
}
