/*
 * Table model with the given column headers, starting empty, whose cells always report as not
 * editable.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel3 extends DefaultTableModel {

	NonEditableTableModel3(
	final ConfigDialog configDialog, 
	final Object[] columnNames, 
	final int i) {
		super(columnNames, 0);
	}

	@Override
	public final boolean isCellEditable(
	final int row, 
	final int column) {
		return false;
	}
}
