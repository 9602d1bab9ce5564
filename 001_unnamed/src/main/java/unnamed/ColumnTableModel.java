/*
 * Builds a QuoteTableModel from the column names, passing 0, and makes every cell read-only.
 */
package unnamed;

final class ColumnTableModel extends QuoteTableModel
{
	//Methods
	ColumnTableModel(final String columnNames[], final int rows)
	{
		super(columnNames, 0);
	}

	public final boolean isCellEditable(final int row, final int col)
	{
		return(false);
	}
}
