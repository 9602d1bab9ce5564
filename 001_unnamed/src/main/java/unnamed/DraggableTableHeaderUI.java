/*
 * Table header UI delegate that paints header cells itself and handles its own mouse input for
 * sorting, column resizing and drag reordering. On first paint it hooks into the enclosing scroll
 * pane's scroll bars. After that, every scroll resets the header width to the table's visible
 * width and repaints the header. Column positions come from getColumnBounds, which sums column
 * widths and subtracts the table's horizontal scroll. Hit tests, rollover repaints and edge
 * detection all build on it. Drag and resize state lives partly in the header (dragged column,
 * resizing column, dragged distance) and partly in dragOffset here.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class DraggableTableHeaderUI
		extends BasicTableHeaderUI implements AdjustmentListener, MouseInputListener {

	// Instance variables
	private int dragOffset, rolloverColumn = -1, hoverColumn = -1;
	private boolean firstTime = true;
	private JScrollPane scrollPane = null;
	/**
	 * Holds the cursor to put back when the header cursor is toggled. It starts as the resize
	 * cursor, so the first swap installs it.
	 */
	private Cursor savedCursor = resizeCursor;

	// Static objects
	static private Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

	// UI factory method
	@Override
	protected MouseInputListener createMouseInputListener() {
		// Returning this makes the delegate receive the header's mouse and motion events in place
		// of the basic handler.
		return this;
	}

	// Adjustment listener
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		Rectangle visibleRect = header.getTable().getVisibleRect();
		// Keeps the header exactly as wide as the visible part of the table, since getColumnBounds
		// already shifts columns by the scroll offset.
		header.setBounds(0, 0, visibleRect .width, header.getHeight());
		header.repaint();
	}

	@Override
	public void uninstallUI(JComponent c) {
		if (scrollPane != null) {
			JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
			if (scrollBar != null)
				scrollBar.removeAdjustmentListener(this);
			scrollBar = scrollPane.getVerticalScrollBar();
			if (scrollBar != null)
				scrollBar.removeAdjustmentListener(this);
			scrollPane = null;
		}
		// Reset so that a later install reconnects to whatever scroll pane then encloses the
		// table.
		firstTime = true;
		super.uninstallUI(c);
	}

	// Rendering
	@Override
	public void paint(Graphics g2d, JComponent c) {
		Rectangle paintClip = g2d.getClipBounds();
		column2install: while (true) {

			if (header.getColumnModel().getColumnCount() <= 0)
				return; // if no columns were set

			// Retrieve information from table header, shall be used later on
			TableColumnModel columnModel = header.getColumnModel();
			TableColumn draggedColumn = header.getDraggedColumn();

			// Get the JScrollPane, this is expensive
			if (firstTime) {
				// Connect to scroll pane
				firstTime = false;

				Container parent = header.getTable().getParent();
				// Expects a table inside a viewport inside a scroll pane. Any other parent leaves
				// scrollPane null and the header unhooked from scrolling.
				if (parent != null && parent instanceof JViewport) {
					parent = parent.getParent();
					if (parent != null && parent instanceof JScrollPane) {
						// scroll pane was found
						scrollPane = (JScrollPane) parent;
						JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
						if (scrollBar != null)
							scrollBar.addAdjustmentListener(this);
						scrollBar = scrollPane.getVerticalScrollBar();
						if (scrollBar != null)
							scrollBar.addAdjustmentListener(this);
					}
				}
			}

			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				// Cells lying wholly left of 0, or starting past the header width, are skipped.
				// Partly visible cells are trimmed by the clip in paintHeaderCell.
				Rectangle cellRect = getColumnBounds(i);

				// Only draw visible columns, all at once
				if ((cellRect.x + cellRect.width) < 0 ||
						cellRect.x > header.getWidth())
					continue;

				TableColumn aColumn = columnModel.getColumn(i);
				if (aColumn == draggedColumn) // should not draw this one
					continue;

				paintHeaderCell(g2d, cellRect, i);
			}

			if (draggedColumn != null) { // paint dragged column
				// The dragged column is painted last so it lies over its neighbours. The clip is
				// first restored, because paintHeaderCell narrowed it to the last cell. The
				// column's slot is then filled with the background color, and the cell is redrawn
				// shifted by the header's dragged distance.
				int draggedColumnIndex = getColumnIndex(draggedColumn);
				Rectangle draggedCellRect = getColumnBounds(draggedColumnIndex);

				// Clear the column's original place
				g2d.setClip(paintClip);
				g2d.setColor(ThemePalette.snowGray);
				g2d.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, draggedCellRect.height);

				draggedCellRect.x += header.getDraggedDistance();

				// Paint background at the dragged position first
				g2d.setColor(ThemePalette.snowGray);
				g2d.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, draggedCellRect.height);
				// Paint the header renderer of the dragged column
				paintHeaderCell(g2d, draggedCellRect, draggedColumnIndex);
			}
			rendererPane.removeAll(); // closes off all the rendering
			break column2install; // always 1 iteration
		} // [column2install]
	}

	/**
	 * Returns the first column whose bounds contain the point. Returns -1 when the point lies on
	 * no column, for example right of the last column.
	 */
	private int columnAt(Point loc) {
		Rectangle cellRect;
		int columnIndex = -1;
		boolean found = false;

		TableColumnModel tcm = header.getColumnModel();

		// Column index is being checked first
		for (int i = 0; i < tcm.getColumnCount() && found == false; i++) {
			cellRect = getColumnBounds(i);
			if (cellRect.contains(loc)) {
				found = true; // end this loop and
				columnIndex = i; // return hit column
			}
		}
		return columnIndex;
	}

	/**
	 * Builds a column's rectangle in header coordinates: x is the sum of the preceding widths
	 * minus the table's visible x. With widths 50, 80 and 60 and a scroll of 40, column 2 gets x
	 * 90 and width 60. An index of -1 or past the end never matches, giving a zero-size rectangle
	 * at the end of all columns.
	 */
	private Rectangle getColumnBounds(int hitColumn) {
		TableColumnModel tcm;
		Rectangle columnRect;
		int currentColumn, columnWidth;
		boolean found;

		currentColumn = 0;
		found = false;
		columnWidth = 0;
		columnRect = new Rectangle(); // used to define column rectangle
		tcm = header.getColumnModel();

		Rectangle visible = header.getTable().getVisibleRect();

		// Positions rectangle at particular beginning of current column
		while (currentColumn < tcm.getColumnCount() && !found)
			if (currentColumn == hitColumn) {
				found = true;
				columnRect.height = header.getHeight();
				columnWidth = tcm.getColumn(currentColumn).getWidth();
				columnRect.width = columnWidth;
			} else
				// Running total of the widths of the preceding columns
				columnRect.x += tcm.getColumn(currentColumn++).getWidth();

		columnRect.x -= visible.x; // Adjusts overall column x coordinate

		return columnRect;
	}

	// Rollover
	@Override
	protected void rolloverColumnUpdated(int oldColumn, int newColumn) {
		Rectangle cellRect;
		// Both the old and the new cell are repainted, so one loses the rollover look and the
		// other gains it. An index of -1 gives a zero-size area, so nothing is repainted for it.
		this.rolloverColumn = newColumn;
		cellRect = getColumnBounds(oldColumn);
		header.repaint(cellRect);
		cellRect = getColumnBounds(newColumn);
		header.repaint(cellRect);
	}

	// Paint-assistant
	private void paintHeaderCell(Graphics g2d, Rectangle cellRect, int column) {
		// The column's own header renderer takes priority over the header default. The renderer is
		// told the cell has focus only when it is the rollover column; it is never marked
		// selected, and the row is -1.
		JTableHeader header = this.header;
		TableColumn aColumn = header.getColumnModel().getColumn(column);
		TableCellRenderer renderer = aColumn.getHeaderRenderer();
		if (renderer == null)
			renderer = this.header.getDefaultRenderer();

		Component c = renderer.getTableCellRendererComponent(
				this.header.getTable(), aColumn.getHeaderValue(), false, (column == rolloverColumn), -1, column);

		// Clip to the visible part of the header
		Rectangle clipRect = new Rectangle(cellRect);
		// Trims the right edge to the header width, then moves a negative left edge to 0.
		if ((clipRect.x + clipRect.width) > header.getWidth()) {
			clipRect.width = header.getWidth() - clipRect.x;
		}
		if (clipRect.x < 0) {
			clipRect.x = 0;
		}
		g2d.setClip(clipRect);
		// The component is given the whole cell as bounds, not the clip, and painted directly onto
		// the header's Graphics.
		c.setBounds(cellRect);

		c.paint(g2d);
	}

	/**
	 * Finds a column's view index by identity. A null column, or one no longer in the model, gives
	 * -1.
	 */
	private int getColumnIndex(TableColumn column) {
		TableColumnModel tcm = header.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++)
			if (tcm.getColumn(i) == column)
				return i;
		return -1;
	}

	// Resize assistant methods
	private void updateRollover(MouseEvent e) {
		// Rollover is frozen while a column is being dragged.
		if (header.getDraggedColumn() == null) {
			int column = columnAt(e.getPoint());
			if (column != hoverColumn) {
				int oldColumn = hoverColumn; // needed to reset the previous
				hoverColumn = column; // column's look, column is now hoverColumn
				rolloverColumnUpdated(oldColumn, hoverColumn);
			}
		}
	}

	/**
	 * A column is resizable only when the header allows resizing and the column itself does. A
	 * null column means no edge was hit.
	 */
	private static boolean isColumnResizable(TableColumn column, JTableHeader header) {
		if (column == null)
			return false;

		if (!(header.getResizingAllowed() && column.getResizable()))
			return false;

		return true;
	}

	/**
	 * Stores the dragged distance that paint uses to offset the dragged cell. The column is then
	 * moved onto its own index, so the column order stays the same. An index of -1 only stores the
	 * distance.
	 */
	private void moveDraggedColumn(int distance, int draggedColumnIndex) {
		header.setDraggedDistance(distance); // saves distance
		if (draggedColumnIndex != -1)
			header.getColumnModel().moveColumn(draggedColumnIndex,
					draggedColumnIndex);
	}

	/**
	 * Returns the column whose edge is near the point, for resizing, or null. The cell is narrowed
	 * by 3 pixels on each side, and a point inside that middle means no edge. Otherwise, left to
	 * right, a point left of the centre picks the previous column. For a column spanning 100 to
	 * 180, x 101 picks the previous column and x 178 picks this one. The left edge of column 0
	 * gives null. Right-to-left orientation mirrors the choice.
	 */
	private TableColumn findDropTarget(Point loc, int columnIndex) {
		if (columnIndex == -1) // not found
			return null;

		Rectangle cellRect = getColumnBounds(columnIndex);

		// Find a rectangle boundary compared to point
		cellRect.grow(-3, 0);
		if (cellRect.contains(loc))
			return null;

		int center = cellRect.x + cellRect.width / 2;
		if (header.getComponentOrientation().isLeftToRight()) {
			if (loc.x < center)
				columnIndex--;
		} else { // componentOrientation was not specified as Left-to-Right
			if (loc.x >= center)
				columnIndex--;
		}
		if (columnIndex == -1) // performed because of ComponentOrientation
			return null;

		else
			return header.getColumnModel().getColumn(columnIndex);
	}

	// Mouse listeners
	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			// Only odd click counts toggle. A double click (counts 1 then 2) therefore toggles
			// once, and a triple click toggles twice.
			if ((e.getClickCount() % 2) == 1 && SwingUtilities.isLeftMouseButton(e)) {
				JTable table = header.getTable();
				int dc;
				if (table != null && table.getRowSorter() != null && (dc = columnAt(e.getPoint())) != -1) {
					// The view index is converted to a model index before toggling. Any exception
					// the sorter throws is swallowed below.
					table.getRowSorter().toggleSortOrder(table.convertColumnIndexToModel(dc));
				}
			}
		} catch (Exception ex) {
			; // sorting failures are ignored
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point mousePoint = e.getPoint();
		TableColumnModel columnModel = header.getColumnModel();
		// Drag, resize and distance state left from an earlier gesture is cleared before deciding
		// what this press starts.
		header.setDraggedColumn(null);
		header.setResizingColumn(null);
		header.setDraggedDistance(0);

		int columnHit = columnAt(mousePoint);
		if (columnHit != -1) {
			TableColumn hitColumn = findDropTarget(mousePoint, columnHit);
			// A press near a resizable column edge starts a resize. A press anywhere else starts a
			// drag, if reordering is allowed.
			if (isColumnResizable(hitColumn, header)) {
				header.setResizingColumn(hitColumn);
				// dragOffset is chosen so that the new width later equals mouse x minus
				// dragOffset. A width of 80 pressed at x 182 gives 102, and dragging to 200 then
				// makes the width 98.
				if (header.getComponentOrientation().isLeftToRight())
					dragOffset = mousePoint.x - hitColumn.getWidth();
				else
					dragOffset = mousePoint.x + hitColumn.getWidth();
			} else if (header.getReorderingAllowed()) {
				TableColumn draggedColumn = columnModel.getColumn(columnHit);
				header.setDraggedColumn(draggedColumn);
				dragOffset = mousePoint.x;
			}
		}

		if (header.getReorderingAllowed()) {
			// Rollover is cleared when a press starts. During a resize, mouseDragged brings it
			// back through updateRollover; during a drag it stays off.
			int oldRolloverColumn = hoverColumn;
			hoverColumn = -1;
			rolloverColumnUpdated(oldRolloverColumn, hoverColumn);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point mousePoint = e.getPoint();
		int columnIndex = columnAt(mousePoint);
		TableColumn selectedRC = findDropTarget(mousePoint, columnIndex);
		// Cursors are swapped only when the edge test and the current cursor disagree. Hovering a
		// resizable edge with a normal cursor installs the resize cursor and keeps the normal one
		// in savedCursor; leaving the edge swaps them back.
		if (isColumnResizable(selectedRC, header) != (header.getCursor() == resizeCursor))
			// toggle saved Cursors
			swap(header.getCursor(), savedCursor, this.header, this);

		updateRollover(e);
	}

	/**
	 * Sets the header to the saved cursor and saves the cursor that was showing.
	 */
	static private void swap(Cursor a, Cursor b, JTableHeader header, DraggableTableHeaderUI adapter) {
		header.setCursor(adapter.savedCursor);
		adapter.savedCursor = a;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int mouseX = e.getX();
		TableColumn selectedColumn = header.getDraggedColumn();
		TableColumn resizingColumn = header.getResizingColumn();

		boolean headerLeftToRight = header.getComponentOrientation().isLeftToRight();

		// Resizing takes priority over dragging. With neither a resizing nor a dragged column,
		// this only updates rollover.
		if (resizingColumn != null) {
			int oldWidth = resizingColumn.getWidth();

			// delta is the requested width, measured from dragOffset in the header's direction.
			int delta;
			if (headerLeftToRight)
				delta = mouseX - dragOffset;
			else
				delta = dragOffset - mouseX;

			int rtlAdjustment = 0;
			JTable table = header.getTable();
			resizingColumn.setWidth(delta); // Update resize column-width
			// Right-to-left scroll pane and header: keep the view in place
			if (scrollPane != null && table != null
					&& !scrollPane.getComponentOrientation().isLeftToRight()
					&& !header.getComponentOrientation().isLeftToRight()) {
				JViewport viewport = scrollPane.getViewport();
				int viewportWidth = viewport.getWidth();
				int scrollFactor = delta - oldWidth;
				int previousWidth = table.getWidth();
				int newWidth = previousWidth + scrollFactor;
				Dimension tableSize = table.getSize();
				tableSize.width += scrollFactor;
				table.setSize(tableSize);

				// Table wider than the viewport: shift the view by the width change
				if ((newWidth >= viewportWidth) && (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)) {
					Point vp = viewport.getViewPosition();
					// Example: the view is at 100 and the table grows from 500 to 520 in a
					// 400-wide viewport. That gives min(120, 100 + 20) = 120.
					vp.x = Math.max(0, Math.min(newWidth - viewportWidth, vp.x + scrollFactor));
					viewport.setViewPosition(vp);
					rtlAdjustment = scrollFactor;
				}
			}
			// Adding the applied shift to dragOffset means later deltas are measured against the
			// shifted view.
			dragOffset += rtlAdjustment;
		} else if (selectedColumn != null) {
			// Drop location under the mouse
			TableColumnModel columnModel = header.getColumnModel();
			int delta = mouseX - dragOffset;
			int draggedDistance = 0;
			int dir = delta < 0 ? -1 : 1;
			int draggedColumnIndex = getColumnIndex(selectedColumn);
			// The neighbour is on the side the mouse moved toward, mirrored for right-to-left
			// headers. At either end there is no neighbour, so the column just follows the mouse.
			int newColumnIndex = headerLeftToRight
					? draggedColumnIndex + dir
					: draggedColumnIndex - dir;

			if (newColumnIndex >= 0 && newColumnIndex < columnModel.getColumnCount()) {
				JTable table = header.getTable();
				TableColumn newColumn = columnModel.getColumn(newColumnIndex);
				int width = newColumn.getWidth();

				// Dragged past half of the neighbouring column ...
				if (table != null && Math.abs(delta) > (width / 2)) {
					// ... then swap the columns
					int newX;
					// Example: a neighbour of width 60, dragOffset 100 and the mouse at 135. delta
					// 35 exceeds 30, so dragOffset becomes 160 and the dragged distance -25. This
					// keeps the cell under the mouse in its new slot.
					newX = dragOffset + dir * width;

					dragOffset = newX;
					newX = delta - dir * width;
					draggedDistance = newX;
					header.setDraggedDistance(draggedDistance);
					columnModel.moveColumn(draggedColumnIndex, newColumnIndex);
					return; // no rollover update after a swap
				}
			}

			moveDraggedColumn(delta, draggedColumnIndex); // If not moved, shift by delta
		}
		updateRollover(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// With no dragged column, getColumnIndex returns -1, so this only resets the distance.
		moveDraggedColumn(0, // Bring column back to its place, if it was dragged
				getColumnIndex(header.getDraggedColumn()));

		// Clear current pointers
		header.setResizingColumn(null);
		header.setDraggedColumn(null);

		updateRollover(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		updateRollover(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the header clears rollover and repaints the last hovered cell.
		int oldRolloverColumn = hoverColumn;
		hoverColumn = -1;
		rolloverColumnUpdated(oldRolloverColumn, hoverColumn);
	}
}
