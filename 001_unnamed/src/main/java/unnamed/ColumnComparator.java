/*
 * Orders the TradeCell values of a trade table by one column index each. installSorter builds a
 * TableRowSorter over the table's model, gives every header column a comparator bound to that
 * column's index, installs the sorter and then toggles the requested column into the requested
 * order. compare casts both values to TradeCell and compares the Trade fields that the index
 * selects.
 */
package unnamed;

final class ColumnComparator implements java.util.Comparator {

	/**
	 * Column index: 0 id, 1 time, 2 price, 3 volume, 4 buyer name, 5 seller name, 6 side; any
	 * other value makes every pair compare as equal.
	 */
	private int field = 0;

	private ColumnComparator(int field) {
		this.field = field;
	}

	/**
	 * Returns 1, -1 or 0 from comparisons, not from a subtraction, so large ids cannot overflow
	 * the result.
	 */
	private static int compare(int a, int b) {
		if (a > b)
			return 1;
		else if (a < b)
			return -1;

		return 0;
	}

	/**
	 * If either value is NaN, both tests fail and the pair counts as equal.
	 */
	private static int compare(float a, float b) {
		if (a > b)
			return 1;
		else if (a < b)
			return -1;

		return 0;
	}

	static void installSorter(javax.swing.JTable table, javax.swing.RowSorter.SortKey key) {
		javax.swing.table.TableRowSorter sorter = new javax.swing.table.TableRowSorter(table.getModel());

		for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++)
			sorter.setComparator(i, new ColumnComparator(i));

		table.setRowSorter(sorter);
		// On a column that is not yet sorted, the first toggle sorts it ascending.
		sorter.toggleSortOrder(key.getColumn());

		// a second toggle makes the order descending
		if (key.getSortOrder() == javax.swing.SortOrder.DESCENDING)
			sorter.toggleSortOrder(key.getColumn());
	}

	@Override
	public final int compare(Object alpha, Object beta) {
		// The model must hold TradeCell values in every column, or these casts throw
		// ClassCastException.
		TradeCell a = (TradeCell) (alpha);
		TradeCell b = (TradeCell) (beta);		
		
		Trade entry1 = a.trade, entry2 = b.trade;
		int field = this.field;

		if (field == 0)
			return ColumnComparator.compare(entry1.id, entry2.id);
		else if (field == 1) {
			int result;

			// Time is compared hour first, then minute, then second, and only a full tie falls
			// through to id. For example, two trades at 10:05:30 with ids 7 and 3 return 1.
			if ((result = ColumnComparator.compare(entry1.hour, entry2.hour)) == 0)
				if ((result = ColumnComparator.compare(entry1.minute, entry2.minute)) == 0)
					result = ColumnComparator.compare(entry1.second, entry2.second);

			if (result == 0)
				result = ColumnComparator.compare(entry1.id, entry2.id);

			return result;
		} else if (field == 2)
			return ColumnComparator.compare(entry1.price, entry2.price);
		else if (field == 3)
			return ColumnComparator.compare(entry1.volume, entry2.volume);
		else if (field == 4)
			return entry1.getBuyerName().compareTo(entry2.getBuyerName());
		else if (field == 5)
			return entry1.getSellerName().compareTo(entry2.getSellerName());
		else if (field == 6)
			return ColumnComparator.compare(entry1.side, entry2.side);

		return 0;
	}
}
