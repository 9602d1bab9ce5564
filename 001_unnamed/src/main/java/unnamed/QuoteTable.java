/*
 * Extends JTable so a single ChangeListener is told after each repaint, paint and paintImmediately
 * call, a highlighted value is scrolled into view after model changes, and font and row height
 * scale by a step.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class QuoteTable extends JTable{
	
	private boolean frozen = false;
	/**
	 * -1 means no highlight; set with searchValue by highlightValue.
	 */
	private int valueColumn = -1;
	private int baseRowHeight = -1;
	//paint manager stuff
	float fontScale = 1.0f;
	/**
	 * Captured once, with baseRowHeight, so steps apply to the original size rather than
	 * accumulating.
	 */
	private Font baseFont = null;
	private Object searchValue = null;
	ChangeListener changeListener = null;

	/**
	 * Exceptions from painting or the listener are swallowed.
	 */
	public final void repaint(long msec, int x, int y, int width, int height) {
		try {
			super.repaint(msec, x, y, width, height);
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(this));
		}
		catch (Exception ex) {;}
	}
	public final void paint(Graphics g) {
		try {
			super.paint(g);
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(this));
		}
		catch (Exception ex) {;}
	}
	public final void paintImmediately(int x, int y, int width, int height) {
		try {
			super.paintImmediately(x, y, width, height);
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(this));
		}
		catch (Exception ex) {;}
	}

	//after model changes, scrolls the row holding the searched value into view
	public final void tableChanged(TableModelEvent tme){
		// Runs first so the search scans the updated rows; only the first match is considered.
		super.tableChanged(tme);
		if (searchValue == null || valueColumn == -1) return;
		boolean found = false;
		for (int i=0; i<this.getRowCount() && !found; i++) {
			if (searchValue.equals(this.getValueAt(i, this.valueColumn))) {
				if (!this.isRowVisible(i)) {
					scrollRectToVisible(this.getCellRect(i, valueColumn, true));
				}
				found = true;
			}
		}
	}

	/**
	 * True only if the whole cell fits the visible extent; a partly shown row, or a table outside
	 * a JViewport, counts as hidden.
	 */
	final boolean isRowVisible(int rowIndex) {
	    if (!(getParent() instanceof JViewport)) return false;
	    JViewport parent = (JViewport) getParent();
	    Rectangle rect = getCellRect(rowIndex, 0, true);
	    Point pt = parent.getViewPosition();
	    rect.setLocation(rect.x-pt.x, rect.y-pt.y);
	    return new Rectangle(parent.getExtentSize()).contains(rect);
	}

	final void highlightValue(Object value, int col) {
		this.searchValue = value;
		this.valueColumn = col;
	}

	final void setFontStep(int step) {
		scaleFont(step, null);
	}
	/**
	 * Steps 1 to 4 shift size and row height by -2, +2, +4, +8; 0 or above 4 restore the base,
	 * negatives are ignored. Base 12 at step 3 gives 16, fontScale 1.333, and width 90 becomes
	 * 120.
	 */
	final void scaleFont(int step, int[] columnWidths){
		if (step < 0) return;
		//modify current table's font scaling.
		if (this.baseFont == null) this.baseFont = this.getFont();
		if (this.baseRowHeight == -1) this.baseRowHeight = this.getRowHeight();
		//get derived font
		float size = this.baseFont.getSize();
		int rh = this.baseRowHeight;
		if (step == 1) {size -= 2.0f; rh -= 2;}
		else if (step == 2) {size += 2.0f; rh += 2;}
		else if (step == 3) {size += 4.0f; rh += 4;}
		else if (step == 4) {size += 8.0f; rh += 8;}
		//set new font and row height
		this.setFont(this.baseFont.deriveFont(size));
		this.setRowHeight(rh);
		//calculate new font scale
		this.fontScale = size/this.baseFont.getSize();
		//reset column widths thru column model
		TableColumnModel tcm = null;
		if (columnWidths == null || (tcm = this.getColumnModel()) == null) return;
		for (int c=0; c<tcm.getColumnCount(); c++) {
			if (c >= columnWidths.length) continue;
			TableColumn tc = tcm.getColumn(c);
			int nv = (int)(columnWidths[c] * this.fontScale);
			tc.setPreferredWidth(nv);
		}
	}
}
