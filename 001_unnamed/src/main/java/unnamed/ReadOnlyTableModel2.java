/*
 * Table model built from the given column names with no rows, whose every cell refuses editing.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class ReadOnlyTableModel2 extends DefaultTableModel {
    ReadOnlyTableModel2(DayTradeTicketFrame owner, Object[] columnNames, int rowCount) {
        super(columnNames, 0);
    }

    public final boolean isCellEditable(int row, int column) {
        return false;
    }
}
