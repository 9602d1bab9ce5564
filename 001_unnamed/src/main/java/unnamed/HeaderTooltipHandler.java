/*
 * Shows a separate tooltip for each column of a table header as the mouse moves over it.
 * setColumnTooltip fills a map from column object to text. mouseMoved must be registered on a
 * JTableHeader, since it casts the event source; it adds up column widths to find the column under
 * the pointer. It changes the header's tooltip only when that column differs from the one seen
 * last.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class HeaderTooltipHandler extends MouseMotionAdapter
{
	private TableColumn lastColumn;
	private Map columnTooltips = new HashMap();

	final void setColumnTooltip(TableColumn column, String tooltip)
	{
		if (tooltip == null)
		{
			columnTooltips.remove(column);
			return;
		}
		columnTooltips.put(column, tooltip);
	}

	public final void mouseMoved(MouseEvent e)
	{
		int index = -1;
		boolean found = false;
		TableColumn column = null;
		Rectangle bounds = new Rectangle();
		JTableHeader header = (JTableHeader)e.getSource();
		JTable table = header.getTable();
		TableColumnModel colModel = table.getColumnModel();
		Rectangle visRect = header.getTable().getVisibleRect();
		// Starting at minus the table's horizontal scroll offset lines each column span up with
		// what is drawn: widths 80 and 120 under a 30-pixel scroll give spans -30 to 50 and 50 to
		// 170.
		bounds.x = -(visRect.x);
		bounds.height = header.getHeight();
		for (int i = 0; i < colModel.getColumnCount(); i++)
		{
			if (found)
				continue;
			bounds.width = colModel.getColumn(i).getWidth();
			if (bounds.contains(e.getPoint()))
			{
				index = i;
				found = true;
			}
			else
				bounds.x += bounds.width;
		}
		if (index >= 0)
			column = colModel.getColumn(index);
		// Past the last column, column stays null, so the header gets whatever the map holds for
		// null.
		if (column != lastColumn)
		{
			header.setToolTipText((String)columnTooltips.get(column));
			lastColumn = column;
		}
	}
}
