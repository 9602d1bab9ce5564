/*
 * Table model with the given column names that starts with zero rows whatever rowCount is, does
 * not use owner, and reports no cell as editable.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class ReadOnlyTableModelC extends DefaultTableModel {

    ReadOnlyTableModelC(OrderWindow owner, Object[] columnNames, int rowCount) {
        super(columnNames, 0);
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

}
