/*
 * Header cell label that paints a two-part gradient background, its text, a sort arrow and border
 * lines in place of the JLabel look. The arrow appears only when the table's primary sort key maps
 * to this label's view column, and it points according to the sort order. All drawing is offset by
 * getX() instead of starting at 0, so the label is placed in the coordinates of the Graphics it
 * receives.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;

final class HeaderCellLabel extends JLabel {

	static private Color borderColor = new Color(160, 171, 182);

	/**
	 * Shared by all labels. GradientPaint does not cycle, so past its end point each gradient
	 * keeps its last color. The highlight covers the top 12 pixels, and the body gradient runs
	 * from y 10 to 20 and stays flat below that.
	 */
	static private Paint headerGradient, normalGradient, selectedGradient;
	static {
		headerGradient = new GradientPaint(0, 0, Color.white, 0, 10, new Color(242, 244, 245));
		normalGradient = new GradientPaint(0, 10, new Color(240, 240, 240), 0, 20, new Color(211, 215, 220));
		selectedGradient = new GradientPaint(0, 10, new Color(240, 240, 240), 0, 20, new Color(168, 201, 229));
	}

	private JTable table; // parent
	private int column;
	private boolean highlighted = false;

	HeaderCellLabel(JTable table, Object value, boolean highlighted, int column) {
		this.table = table;
		this.column = column;
		// When true, the selected gradient is painted. A null value leaves the text unset, and
		// paint then draws an empty string.
		this.highlighted = highlighted;
		if (value != null)
			setText(value.toString());
	}

	@Override
	final public void paint(Graphics g) {
		int x, indicX = 0, width, buffer;
		boolean ascending;
		String text;
		Paint previousPaint;
		Graphics2D g2d;
		RowSorter.SortKey sortKeyInfo;

		// Shall be used for background + bounding rect + string drawing
		g2d = (Graphics2D) g;
		previousPaint = g2d.getPaint();

		// Draw header highlight
		g2d.setPaint(headerGradient);
		g2d.fillRect(getX(), 0, getWidth(), 12);

		// Draw background
		if (highlighted)
			g2d.setPaint(selectedGradient);
		else
			g2d.setPaint(normalGradient);
		g2d.fillRect(getX(), 10, getWidth(), getHeight());

		g2d.setPaint(previousPaint); // restore previous paint
		g2d.setColor(Color.black);

		text = getText();
		if (text == null)
			text = "";

		x = 5;
		buffer = 0;
		g2d.setFont(UiUtils.fontFor("Segoe", false, 11));
		width = UiUtils.stringWidth(text, g2d.getFont());
		// Having no sorter or no sort keys throws here, and either way the label is treated as
		// unsorted.
		try {
			sortKeyInfo = table.getRowSorter()
					.getSortKeys()
					.get(0);
		} catch (Exception ex) {
			sortKeyInfo = null;
		}

		if ((sortKeyInfo != null) && table.convertColumnIndexToView(sortKeyInfo.getColumn()) == column) {
			Image arrowImage;

			arrowImage = new ImageIcon(PngImageBank.ascendingArrow).getImage();
			// Right-aligned text keeps the arrow at the right edge and reserves 14 pixels for it.
			// Otherwise the arrow sits 12 pixels past the text width. Example: width 100, text 40,
			// right aligned and sorted gives the arrow at 87 and the text at 100-40-6-14 = 40.
			if (getHorizontalAlignment() == SwingConstants.RIGHT) {
				indicX = getWidth() - 13;
				buffer = 14;
			} else
				indicX = width + 12;

			ascending = sortKeyInfo.getSortOrder() != SortOrder.DESCENDING;
			if (!ascending)
				arrowImage = new ImageIcon(PngImageBank.descendingArrow).getImage();
			g2d.drawImage(arrowImage, getX() + indicX, 9, null);
		}

		if (getHorizontalAlignment() == SwingConstants.RIGHT)
			x = getWidth() - width - 6 - buffer;

		// Set antialiasing for text rendering
		g2d.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

		// The baseline is 15 at height 23 and moves down by half of any extra height, for example
		// 20 at height 33.
		g2d.drawString(text, getX() + x, 15 + (getHeight() - 23) / 2);

		g2d.setColor(Color.lightGray);
		g2d.drawLine(getX(), getHeight() - 1, getX() + getWidth() - 1, getHeight() - 1);

		// The right divider is dropped for the last view column when either scroll bar is missing
		// or hidden, or when the rows do not fill the table height. It is also dropped for any
		// label whose right edge reaches the header's right edge.
		boolean paintRightBorder = true;
		if (column == table.getColumnCount() - 1) {
			Container p;
			p = table.getParent();
			if (p != null && p instanceof JViewport) {
				p = p.getParent();
				if (p != null && p instanceof JScrollPane) {
					JScrollBar scrollBar;
					scrollBar = ((JScrollPane) p).getVerticalScrollBar();
					if (scrollBar == null || !scrollBar.isVisible())
						paintRightBorder = false;
					scrollBar = ((JScrollPane) p).getHorizontalScrollBar();
					if (scrollBar == null || !scrollBar.isVisible())
						paintRightBorder = false;
				}
			}
			int nrows = table.getModel().getRowCount();
			int height = table.getTableHeader().getHeight() + table.getRowHeight() * nrows;
			if (height < table.getHeight())
				paintRightBorder = false;
		}
		Rectangle r = getBounds();
		if (((r.x + r.width) >= (table.getTableHeader().getWidth() - 1)))
			paintRightBorder = false;

		if (paintRightBorder)
			g2d.drawLine(getX() + getWidth() - 1, 0, getX() + getWidth() - 1, getHeight() - 1);

		// Draw border
		g2d.setColor(borderColor);
		g2d.drawLine(getX(), getHeight() - 1, getX() + getWidth() - 1, getHeight() - 1);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Zero or negative sizes are ignored, and the previous bounds are kept.
		if (width > 0 && height > 0)
			super.setBounds(x, y, width, height);
	}
}
