/*
 * Table model with the given column names and no rows, where every cell reports as not editable.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel extends DefaultTableModel {
    NonEditableTableModel(GroupDialog dialog, Object[] columnNames, int rowCount) {
        super(columnNames, 0);
    }

    public final boolean isCellEditable(int row, int col) {
        return false;
    }
}
