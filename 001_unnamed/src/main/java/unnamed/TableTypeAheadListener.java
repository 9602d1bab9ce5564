/*
 * Keyboard handling for a JTable. Tab moves focus out of the table, and Enter replays a double
 * click to the table's own mouse listeners. A typed letter, digit or space selects the first row
 * whose cell in the column headed headerName starts with the typed text. The prefix grows key by
 * key while the selection stays on the row it last matched. When the longer prefix matches
 * nothing, the search restarts from the new key alone.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

final class TableTypeAheadListener implements KeyListener
{
	private JTable table = null;
	private String typedPrefix = "";
	private String headerName = "";
	private int matchedRow = -1;

	TableTypeAheadListener(JTable table, String headerName)
	{
		this.table = table;
		this.headerName = headerName;
	}

	public final void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_TAB)
		{
			table.transferFocus();
			e.consume();
		}
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			MouseListener[] listeners = table.getMouseListeners();
			if (listeners != null && listeners.length > 0)
			{
				MouseEvent me;
				// Click count 2 with the table as source and coordinates 0, so the listeners see a
				// double click rather than a real pointer position.
				me = new MouseEvent(table, 0, 0, 0, 0, 0, 2, false);
				for (int i = 0; i < listeners.length; i++)
					listeners[i].mouseClicked(me);
			}
			e.consume();
			table.requestFocus();
		}
	}

	public final void keyReleased(KeyEvent e)
	{
	}

	public final void keyTyped(KeyEvent e)
	{
		int currentRow = -1;
		if (table != null)
			currentRow = table.getSelectedRow();
		char ch = e.getKeyChar();
		// Uppercased to match the uppercased cell text in selectMatchingRow.
		ch = Character.toUpperCase(ch);
		if (ch == ' ' || Character.isLetterOrDigit(ch))
		{
			if (typedPrefix.length() == 0)
				matchedRow = currentRow;
			// If the selection moved since the last match, the old prefix is dropped; typing "A"
			// then "B" searches for "AB" and, failing that, for "B".
			if (matchedRow != currentRow)
				typedPrefix = "";
			typedPrefix += ch;
			boolean result = selectMatchingRow();
			if (result)
				return;
			typedPrefix = String.valueOf(ch);
			result = selectMatchingRow();
			if (result)
				return;
		}
		// Any other key, or a key that matches nothing, clears the prefix.
		typedPrefix = "";
		matchedRow = -1;
	}

	private boolean selectMatchingRow()
	{
		int columnIndex = -1;
		TableColumnModel colModel = table.getColumnModel();
		// The first column whose header text equals headerName wins, looked up in view order and
		// then converted to its model index.
		for (int i = 0; i < colModel.getColumnCount() && columnIndex == -1; i++)
			if (headerName.equals(colModel.getColumn(i).getHeaderValue().toString()))
				columnIndex = i;
		if (columnIndex != -1)
		{
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			int modelColIndex = table.convertColumnIndexToModel(columnIndex);
			for (int row = 0; row < model.getRowCount(); row++)
			{
				// The model must be a DefaultTableModel with no null cells in that column; each
				// cell is cut to the prefix length, so a cell shorter than the prefix never
				// matches.
				String s = model.getValueAt(row, modelColIndex).toString().trim().toUpperCase();
				if (s.length() > typedPrefix.length())
					s = s.substring(0, typedPrefix.length());
				if (typedPrefix.equals(s))
				{
					// Converting the model row to a view row keeps the match correct under sorting
					// or filtering.
					matchedRow = table.convertRowIndexToView(row);
					table.setRowSelectionInterval(matchedRow, matchedRow);
					Rectangle visRect = table.getVisibleRect();
					// Assumes every row has the same height; a row outside the view scrolls to the
					// top, pulled back near the end: with 100 rows of 20 pixels, a 300-pixel view
					// and a match on row 95, minY goes from 1900 to 1699.
					int minY = matchedRow * table.getRowHeight();
					if (minY < visRect.y || minY + table.getRowHeight() > visRect.y + visRect.height)
					{
						int totalHeight = table.getRowCount() * table.getRowHeight();
						if (minY + visRect.height > totalHeight)
							minY = totalHeight - visRect.height - 1;
						Rectangle rect = new Rectangle(visRect.x, minY, visRect.width, visRect.height);
						table.scrollRectToVisible(rect);
						table.repaint();
					}
					return true;
				}
			}
			return false;
		}
		else
			return false;
	}
}
