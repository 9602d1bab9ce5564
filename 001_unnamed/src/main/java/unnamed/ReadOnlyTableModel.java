/*
 * Passes the column array and 0 to its parent model and reports every cell as non-editable.
 */
package unnamed;

final class ReadOnlyTableModel extends QuoteTableModel {
    ReadOnlyTableModel(final OrderBookFrame orderBookFrame, final String[] array, final int n) {
        super(array, 0);
    }

    @Override
    public final boolean isCellEditable(final int n, final int n2) {
        return false;
    }
}
