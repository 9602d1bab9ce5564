/*
 * Table model that never allows a cell to be edited; the constructor keeps only the column names
 * and starts with zero rows.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel2 extends DefaultTableModel {

    NonEditableTableModel2(OfferBookConfigDialog dialog, Object[] names, int i) {
        super(names, 0);
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }
}
