/*
 * A table model that holds the history rows and refuses every cell edit.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class QuoteHistoryTableModel extends DefaultTableModel
{
	QuoteHistoryTableModel(QuoteHistoryDialog owner, Object[] columnNames, int rows)
	{
		super(columnNames, 0);
	}


	public final boolean isCellEditable(int row, int col)
	{
		return false;
	}
}
