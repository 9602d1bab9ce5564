package unnamed;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only table of trade records, one row per entry. Each of the seven cells wraps the record
 * with its column index.
 */
final class TradeTableModel extends DefaultTableModel
{    
    // Attributes:
    private ArrayList trades = null;    
    private int tradeCount = 0;
    
    private String[] columnNames =
    {
        "N\u00ba",
        "Hora",
        "Pre\u00e7o",
        "Qtde.",
        "Comprador",
        "Vendedor",
        "Agressor"
    }; // end array
    
    // Set the list of trades:
    public final void setTrades(ArrayList value)
    {
        // A list equal to the stored one is treated as the same list grown, so only the new rows
        // are announced.
        boolean change = false;
        
        // Check for the same list -- different lists trigger a full update instead of an insertion:
        if (this.trades == null || value == null || !this.trades.equals(value))
            change = true;

        // Update the trade list:
        this.trades = value;
        int last = this.tradeCount;
        
        // Determine the current fill state:
        if (this.trades != null)
            this.tradeCount = this.trades.size();
        else
            this.tradeCount = 0;
        
        // For example, 10 rows before and 13 after fires an insertion of rows 10 to 12. Any other
        // change refreshes the whole table.
        if (change)
            fireTableDataChanged();
        else
            fireTableRowsInserted(last, this.tradeCount - 1);
    } // end method
    
    // Get the number of rows:
    public final int getRowCount()
    {
        if (this.trades != null)
            return this.trades.size();
        return 0;
    } // end method
    
    // Get the number of columns:
    public final int getColumnCount()
    {
        // Matches the length of columnNames.
        return 7;
    } // end method
    
    // Get the name of a column:
    public final String getColumnName(int column)
    {
        if (column >= 0 && column < this.columnNames.length)
            return this.columnNames[column];
        return "";
    } // end method
    
    // Get the type of a column:
    public final Class getColumnClass(int column)
    {        
        // Every column reports TradeCell, so JTable uses the renderer for that class in all cells.
        return TradeCell.class;
    } // end method
    
    // Make columns uneditable:
    public final boolean isCellEditable(int row, int column)
    {
        return false;
    } // end method
    
    // Get the entry at (row, column):
    public final Object getValueAt(int row, int column)
    {
        TradeCell value = null;
        Trade data = null;
        
        if (this.trades != null && row >= 0 && row < this.trades.size())
        {
            // Retrieve the trade record:
            data = (Trade)this.trades.get(row);
            // Wrap the record in a cell value:
            value = new TradeCell(data, column);
        } // end if
        
        // Returns null for a row outside the list.
        return value;
    } // end method
    
} // end class
