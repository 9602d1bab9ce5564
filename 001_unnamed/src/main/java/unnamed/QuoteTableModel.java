/*
 * Suppresses every change event while the updating flag is set by callers; endUpdate clears it and
 * fires one data-changed event for the whole batch.
 */
package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

class QuoteTableModel extends DefaultTableModel{
	
	boolean updating = false;

	//constructors
	QuoteTableModel(String[] columns, int rows){
		super(columns, rows);
	}
	//public api
	final void endUpdate(){
		// Cleared first because the overridden fireTableChanged would otherwise drop the final
		// event.
		updating = false;
		super.fireTableDataChanged();
	}
	public void fireTableCellUpdated(int row, int column){
		if (!updating) super.fireTableCellUpdated(row, column);
	}
	public void fireTableChanged(TableModelEvent tme){
		if (!updating) super.fireTableChanged(tme);
	}
	public void fireTableDataChanged(){
		if (!updating) super.fireTableDataChanged();
	}
	public void fireTableRowsDeleted(int firstRow, int lastRow){
		if (!updating) super.fireTableRowsDeleted(firstRow, lastRow);
	}
	public void fireTableRowsInserted(int firstRow, int lastRow){
		if (!updating) super.fireTableRowsInserted(firstRow, lastRow);
	}
	public void fireTableRowsUpdated(int firstRow, int lastRow){
		if (!updating) super.fireTableRowsUpdated(firstRow, lastRow);
	}

}
