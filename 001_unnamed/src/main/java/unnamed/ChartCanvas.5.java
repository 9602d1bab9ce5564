package unnamed;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel implements ActionListener,
		AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
		MouseWheelListener, Runnable, ChangeListener {

	private int scrollOffset = 0;
	private int barWidth = 8;
	int zoomLevel = 5;
	private float zoom = 1.0F;
	int visibleCount = 0;
	private int mouseX = 0;
	private int firstIndex = 0;
	private int dragDeltaX = 0;
	private int pressY = 0;
	private int panelHeight = 0;
	private int panelWidth = 0;
	private int chartHeight = 0;
	private int mouseX2 = 0;
	private int mouseY = 0;
	private int editIndex = -1;
	private static ChartCanvas instance = null;
	int selectedIndex = -1;
	int hoverIndex3 = 0;
	private int rightMargin = 65;
	private long lastUpdateTime;
	boolean showLabels = false;
	private boolean busy = false;
	private boolean loadingData = false;
	private boolean needsRefresh = false;
	private boolean animate = true;
	private boolean armed = false;
	private boolean confirmDelete = false;
	private boolean chartVisible = true;
	private boolean autoScroll = false, editing = false;
	private Font boldFont, boldFont2, axisFont;
	private Font arrowFont;
	Asset dataSource = null;
	private Chart activePanel = null;
	ArrayList items = null;
	private ArrayList bars = null;
	private Rectangle bounds = null;
	private Instrument annotation = null;
	private JScrollBar scrollBar = null;
	ChartModel settings = new ChartModel();
	private final int[][] zoomTable;
	private boolean clipActionDone = false;
	private boolean ctrlDown = false;
	private boolean allowEdit = false;
	Calendar endDate = null;

	private boolean hitTest(ChartElement elem, int x, int y, Chart panel) {
		if (panel == null || elem == null)
			return false;

		if (!isVisibleEvent(elem))
			return false;

		// bar index under the cursor
		int i = firstIndex + (int) ((float) x / barWidth / zoom);
		int firstVisible;

		// Lines of these types extended to the left start at index 0, so no cursor position lies
		// before them.
		if ((elem.options == 2 || elem.options == 3)
				&& (elem.type == 3 || elem.type == 6 || elem.type == 20)) {
			firstVisible = 0;
		} else {
			// Earliest anchor of the drawing; a cursor left of every anchor cannot hit it.
			firstVisible = elem.getIndex1();

			if (elem.type == 3 || elem.type == 6 || elem.type == 7 || elem.type == 8
					|| elem.type == 9 || elem.type == 10 || elem.type == 11
					|| elem.type == 12 || elem.type == 13 || elem.type == 19
					|| elem.type == 20 || elem.type == 14 || elem.type == 15
					|| elem.type == 16 || elem.type == 17 || elem.type == 18
					|| elem.type == 26)
				firstVisible = Math.min(firstVisible, elem.getIndex2());

			if (elem.type == 11 || elem.type == 8 || elem.type == 18)
				firstVisible = Math.min(firstVisible, elem.getIndex3());
		}

		if (i < firstVisible)
			return false;

		ArrayList assetItems = null;
		if (dataSource != null)
			assetItems = dataSource.getItems();

		// Slack, in bars, allowed past the ends of lines; widened to 5 when bars are under 2 px
		// wide.
		int threshold = 1;
		int y1 = panel.valueToCoord(elem.y1);
		int y2 = panel.valueToCoord(elem.y2);

		// anchored to the value of a bar when a bar index is set
		if (elem.type == 4) {
			if (elem.barIndex != -1) {
				ChartSeries s = panel.getSeries(0);
				double v = s.valueAt(elem.barIndex);
				// 1.401298464324817e-45 marks a missing value
				if (v != 1.401298464324817e-45)
					y1 = panel.valueToCoord(v);
			}
		}

		if (barWidth < 2) {
			threshold = 5;
		}

		// Levels are percentages of the y1 to y2 move, measured from y1. With a = 100, b = 200 and
		// level 50 the line sits at 150.
		if (elem.type == 10) {
			double a = panel.coordToValue(y1);
			double b = panel.coordToValue(y2);
			double r = b - a;
			for (int ii = 0; ii < settings.retracementLevels.length; ii++) {
				int yat = panel.valueToCoord(a + r * settings.retracementLevels[ii] / 100.0);
				if (y > yat - 8 && y < yat + 8)
					return true;
			}
		}

		// Levels project from the third point against the first move. With a = 100, b = 150 and
		// level 100, r = -50 and the line sits at c + 50.
		if (elem.type == 11) {
			int y3 = panel.valueToCoord(elem.y3);
			double a = panel.coordToValue(y1);
			double b = panel.coordToValue(y2);
			double c = panel.coordToValue(y3);
			double r = a - b;
			for (int ii = 0; ii < settings.extensionLevels.length; ii++) {
				int yat = panel.valueToCoord(c - r * settings.extensionLevels[ii] / 100.0);
				if (y > yat - 8 && y < yat + 8)
					return true;
			}
		}

		// These levels are fractions rather than percentages, and they are subtracted from a.
		if (elem.type == 26) {
			double a = panel.coordToValue(y1);
			double b = panel.coordToValue(y2);
			double r = b - a;
			float[] vals = elem.levels;
			for (int ii = 0; vals != null && ii < vals.length; ii++) {
				int yat = panel.valueToCoord(a - r * vals[ii]);
				if (y > yat - 8 && y < yat + 8)
					return true;
			}
		}

		// When the anchors are under 16 px apart the segment is tested as a box, because its slope
		// would be too steep for the distance test.
		if (elem.type == 12 || elem.type == 13 || elem.type == 19 || elem.type == 14) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			if (x > Math.min(x1, x2) - 8 && x < Math.max(x1, x2) + 8) {
				if (Math.abs(x1 - x2) < 8 * 2) {
					if (y > Math.min(y1, y2) - 8 && y < Math.max(y1, y2) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex1(), y1, elem.getIndex2(), y2, i - elem.getIndex1());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}
		}

		// Box drawings have anchor 1 on the left; only the 8 px band around the border counts as a
		// hit.
		if (elem.type == 7 || elem.type == 9) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			int ymin = Math.min(y1, y2);
			int ymax = Math.max(y1, y2);

			// only the border of the box counts
			if (x > x1 - 8 && x < x2 + 8 && y > ymin - 8 && y < ymax + 8) {
				if (x < x1 + 8 || x > x2 - 8)
					return true;
				if (y < ymin + 8 || y > ymax - 8)
					return true;
			}
			return false;
		} else if (elem.type == 8) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			int x3 = xForIndex(elem.getIndex3());
			int y3 = panel.valueToCoord(elem.y3);

			if (!(x > Math.min(x1, x2) - 8 && x < Math.max(x1, x2) + 8))
				;
			else {
				if (Math.abs(x1 - x2) < 8 * 2) {
					if (y > Math.min(y1, y2) - 8 && y < Math.max(y1, y2) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex1(), y1, elem.getIndex2(), y2, i - elem.getIndex1());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}

			if (!(x > Math.min(x2, x3) - 8 && x < Math.max(x2, x3) + 8))
				;
			else {
				if (Math.abs(x2 - x3) < 8 * 2) {
					if (y > Math.min(y2, y3) - 8 && y < Math.max(y2, y3) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex2(), y2, elem.getIndex3(), y3, i - elem.getIndex2());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}

			if (x > Math.min(x3, x1) - 8 && x < Math.max(x3, x1) + 8) {
				if (Math.abs(x3 - x1) < 8 * 2) {
					if (y > Math.min(y3, y1) - 8 && y < Math.max(y3, y1) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex3(), y3, elem.getIndex1(), y1, i - elem.getIndex3());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}
			return false;
		} else if (elem.type == 15) {
			// Vertical lines span the whole panel height, so y only needs to fall inside the
			// panel.
			y1 = (int) panel.top;
			y2 = y1 + (int) panel.height;
			if (y < y1 || y > y2)
				return false;

			int first = 0, last = 4;
			int xmin = Math.min(elem.getIndex1(), elem.getIndex2());
			int xmax = Math.max(elem.getIndex1(), elem.getIndex2());
			int[] xr = new int[visibleCount];
			xr[first] = xmin;
			xr[first + 1] = xmax;
			// With xmin 10 and xmax 15 the first entries are 10, 15, 20, 25, followed by 35 and
			// 50.
			xr[first + 2] = xr[first + 1] + (xr[first + 1] - xr[first]);
			xr[first + 3] = xr[first + 2] + (xr[first + 1] - xr[first]);

			// each further line is spaced by the sum of the two previous gaps
			if (xmax > xmin)
				do {
					xr[last] = xr[last - 1] + (xr[last - 1] - xr[last - 2]) + (xr[last - 2] - xr[last - 3]);
				} while (xr[last++] < assetItems.size());

			for (int ii = first; ii < last; ii++)
				if (i == xr[ii])
					return true;
			return false;
		} else if (elem.type == 17) {
			// Options 2 and 3 extend to the first bar, options 1 and 3 to the last bar. The pixel
			// check uses the unclamped indices; the data range uses indices clamped into the
			// items.
			int x1 = elem.getIndex1(), x2 = elem.getIndex2();

			if (elem.options == 2 || elem.options == 3)
				x1 = 0;
			if (elem.options == 1 || elem.options == 3)
				x2 = assetItems.size() - 1;

			int x1c = Math.min(x1, x2);
			int x2c = Math.max(x1, x2);
			x1 = xForIndex(x1c);
			x2 = xForIndex(x2c);

			if (x < x1 - 8 || x > x2 + 8)
				return false;

			if (x1c < 0)
				x1c = 0;
			if (x2c < 0)
				x2c = 0;
			if (x1c >= assetItems.size())
				x1c = assetItems.size() - 1;
			if (x2c >= assetItems.size())
				x2c = assetItems.size() - 1;

			Range r = panel.getDataRange(x1c, x2c);
			// Lines at the low, the high, the middle and both quarters of the range.
			int[] ys = new int[] { panel.valueToCoord(r.min),
					panel.valueToCoord(r.max),
					panel.valueToCoord((r.max + r.min) / 2.0),
					panel.valueToCoord(r.min + (r.max - r.min) / 4.0),
					panel.valueToCoord(r.max - (r.max - r.min) / 4.0) };

			for (int ii = 0; ii < ys.length; ii++) {
				if (y > ys[ii] - 8 && y < ys[ii] + 8)
					return true;
			}

			return false;
		} else if (elem.type == 16) {
			// Lines at the middle and a third of the half range either side. With min 100 and max
			// 160 they sit at 130, 140 and 120.
			int x1 = elem.getIndex1(), x2 = elem.getIndex2();

			if (elem.options == 2 || elem.options == 3)
				x1 = 0;
			if (elem.options == 1 || elem.options == 3)
				x2 = assetItems.size() - 1;

			int x1c = Math.min(x1, x2);
			int x2c = Math.max(x1, x2);
			x1 = xForIndex(x1c);
			x2 = xForIndex(x2c);

			if (x < x1 - 8 || x > x2 + 8)
				return false;

			if (x1c < 0)
				x1c = 0;
			if (x2c < 0)
				x2c = 0;
			if (x1c >= assetItems.size())
				x1c = assetItems.size() - 1;
			if (x2c >= assetItems.size())
				x2c = assetItems.size() - 1;

			Range r = panel.getDataRange(x1c, x2c);
			int[] ys = new int[] {
					panel.valueToCoord((r.max + r.min) / 2.0),
					panel.valueToCoord((r.max + r.min) / 2.0 + (r.max - (r.max + r.min) / 2.0)
							/ 3.0),
					panel.valueToCoord((r.max + r.min) / 2.0 - (r.max - (r.max + r.min) / 2.0)
							/ 3.0) };

			for (int ii = 0; ii < ys.length; ii++) {
				if (y > ys[ii] - 8 && y < ys[ii] + 8)
					return true;
			}

			return false;
		} else if (elem.type == 18) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			int x3 = xForIndex(elem.getIndex3());
			// far ends of the rays, well past the right edge
			int x4 = (panelWidth - rightMargin) * 3;
			int x6 = x4, x7 = x4;

			// When anchor 1 is right of anchor 2 the rays run left, ending at x = 0.
			if (x1 > x2) {
				x4 = 0;
				x6 = 0;
				x7 = 0;
			}

			int y3 = panel.valueToCoord(elem.y3);
			int yt = crossX(x1, y1, x2, y2, x - x1);

			// For a vertical base, yt is moved twice the panel height away, up or down as y1 and
			// y2 require.
			if (x1 == x2) {
				x4 = x1;
				x6 = x1 + Math.abs(x1 - x3);
				x7 = x1 - Math.abs(x1 - x3);
				if (y1 > y2)
					yt = -(int) panel.height << 1;
				else
					yt = (int) panel.height << 1;
			}

			if (x >= Math.min(x1, x4) && x <= Math.max(x1, x4)) {
				if (yt >= 0 && Math.abs(y - yt) < 10)
					return true;
			}

			// Point 5 is point 3 mirrored through point 2.
			int x5;
			if (x3 > x2)
				x5 = x2 - (x3 - x2);
			else
				x5 = x2 + (x2 - x3);
			int y5;
			if (y3 > y2)
				y5 = y2 - (y3 - y2);
			else
				y5 = y2 + (y2 - y3);

			if (x >= Math.min(x3, x5) && x <= Math.max(x3, x5)) {
				int yt5 = crossX(x3, y3, x5, y5, x - x3);
				if (yt5 >= 0 && Math.abs(y - yt5) < 10)
					return true;
			}

			int y6, y7;
			if (y3 > y5) {
				y6 = yt + Math.abs(y3 - y2);
				y7 = yt - Math.abs(y3 - y2);
			} else {
				y6 = yt - Math.abs(y3 - y2);
				y7 = yt + Math.abs(y3 - y2);
			}

			if (x >= Math.min(x3, x6) && x <= Math.max(x3, x6)) {
				int yt6 = crossX(x3, y3, x6, y6, x - x3);
				if (yt6 >= 0 && Math.abs(y - yt6) < 10)
					return true;
			}

			if (x >= Math.min(x5, x7) && x <= Math.max(x5, x7)) {
				int yt7 = crossX(x5, y5, x7, y7, x - x5);
				if (yt7 >= 0 && Math.abs(y - yt7) < 10)
					return true;
			}

			return false;
		} else if (elem.type == 21 || elem.type == 22) {
			// Only the anchor bar itself matches, within 15 px vertically.
			if (!(Math.abs(y - y1) < 15 && i == elem.getIndex1()))
				return false;
			return true;
		} else {
			// The label's hit area runs from its anchor for the width of its text. Type 2 shows y1
			// as its text.
			if (elem.type == 1 || elem.type == 2) {
				int ptt = 10;

				String name = elem.text;
				if (elem.type == 2)
					name = String.format("%,.2f", elem.y1);
				int nameWidth = UiUtils.stringWidth(name, boldFont) + 5;

				// The text width is converted to bars with integer division: 45 px at barWidth 8
				// is 5 bars.
				if (i > elem.getIndex1() + nameWidth / barWidth)
					return false;

				// Type 1 text sits 7 px lower and gets a 20 px tolerance.
				if (elem.type == 1) {
					y1 += 7;
					ptt = 20;
				}

				if (Math.abs(y - y1) < ptt)
					return true;
			}

			int yt = y1;
			if (elem.type != 4)
				yt = crossX(elem.getIndex1(), y1, elem.getIndex2(), y2, i - elem.getIndex1());

			// A negative crossing is treated as a miss.
			if (!(yt < 0 || Math.abs(y - yt) >= 10)) {
				if (elem.type == 3 || elem.type == 6 || elem.type == 20) {
					int min = Math.min(elem.getIndex1(), elem.getIndex2());
					int max = Math.max(elem.getIndex1(), elem.getIndex2());

					// extended lines reach the start and/or past the end of the data
					if (elem.options == 2 || elem.options == 3)
						min = 0;
					if (elem.options == 1 || elem.options == 3)
						max = assetItems.size() + visibleCount;
					if (min < 0)
						min = 0;
					if (max > assetItems.size() + visibleCount)
						max = assetItems.size() + visibleCount;
					if (!(i < min - threshold || i > max + threshold))
						return true;
					return false;
				} else
					return true;
			}

			// The channel's parallel line is shifted by the gap between y1 and channelY.
			if (elem.type == 6) {
				int ydelta = y1 - panel.valueToCoord(elem.channelY);
				yt = crossX(elem.getIndex1(), y1 + ydelta, elem.getIndex2(), y2 + ydelta, i
						- elem.getIndex1());
				if (Math.abs(y - yt) < 10)
					return true;
			}

			// Short type 3 lines, under 10 bars, also hit anywhere inside their bounding box.
			if (elem.type == 3 && Math.abs(elem.getIndex1() - elem.getIndex2()) < 10
					&& i >= Math.min(elem.getIndex1(), elem.getIndex2()) - threshold
					&& i <= Math.max(elem.getIndex1(), elem.getIndex2()) + threshold
					&& y >= Math.min(y1, y2) && y <= Math.max(y1, y2))
				return true;

			return false;
		}
	}

	/**
	 * True inside a 17 by 17 px square centred on (cx, cy), edges included.
	 */
	private static boolean nearPoint(int px, int py, int cx, int cy) {
		return (px >= cx - 8 && px <= cx + 8 && py >= cy - 8 && py <= cy + 8);
	}

	// y of the line through (x1, y1) and (x2, y2), taken x past x1
	private static int crossX(double x1, double y1, double x2, double y2, double x) {
		// Equal x values use 1 as the divisor to avoid a division by zero.
		double dx = (x1 != x2) ? (x1 - x2) : 1.0;
		double m = (y1 - y2) / dx;
		double b = y1 - m * x1;
		return (int) (m * (x1 + x) + b);
	}

	/**
	 * With chartHeight 400 and 20 bars of 8 px this gives (403 - 152) / 2 = 125. It is 5 when
	 * there is no data or bars are 1 px.
	 */
	private int centeredOffset() {
		int yoffset = 5;
		ArrayList list = null;
		if (dataSource != null)
			list = dataSource.getItems();
		if (list != null && barWidth > 1) {
			int n = list.size();
			if (n > visibleCount)
				n = visibleCount;
			yoffset = (chartHeight + 3 - (n * barWidth - barWidth)) / 2;
		}
		return yoffset;
	}

	/**
	 * With the mouse inside, the bar under it, clamped to firstIndex and the last item. Otherwise
	 * the last visible bar. With no data, 0.
	 */
	private int lastVisibleIndex() {
		int index = 0;
		ArrayList assetItems = null;
		if (dataSource != null)
			assetItems = dataSource.getItems();
		if (assetItems != null && assetItems.size() > 0) {
			index = assetItems.size() - 1;
			if (mouseX2 > 0) {
				if (barWidth > 1)
					index = firstIndex + (mouseX2 - centeredOffset() / 2) / barWidth;
				else
					index = firstIndex + (int) ((mouseX2 - centeredOffset() / 2) / (barWidth * zoom));
				if (index > assetItems.size() - 1)
					index = assetItems.size() - 1;
				else if (index < firstIndex)
					index = firstIndex;
			} else if (firstIndex + visibleCount - 1 < index)
				index = firstIndex + visibleCount - 1;
		}
		return index;
	}

	/**
	 * Polls every 250 ms until showLabels is set. It repaints on request, or once the mouse has
	 * been still for 500 ms.
	 */
	@Override
	public final void run() {
		try {
			long lastUpdate = 0;
			for (; !showLabels;) {
				try {
					boolean active = clipActionDone || allowEdit || ctrlDown;
					if ((autoScroll || editing || needsRefresh || active) && !busy && animate) {
						if (chartVisible) {
							// The info label is refreshed only when lastUpdateTime has changed
							// since the last pass.
							if (bars != null && !loadingData && lastUpdate != lastUpdateTime) {
								lastUpdate = lastUpdateTime;
								updateInfoLabel();
							}

							long idle = System.currentTimeMillis() - lastUpdateTime;
							if ((needsRefresh || active || ((!armed && mouseX2 >= 0 && mouseY >= 0) && idle >= 500))
									&& annotation != null && !loadingData) {
								// Cleared before repainting so that one request gives one repaint.
								needsRefresh = false;
								repaint();
							}
						}
					}
					Thread.sleep(250);
				} catch (Exception e) {}
			}
		} catch (Exception ex) {}
	}

	final void resize() {
		panelWidth = getWidth() - 1;
		panelHeight = getHeight() - 1;

		if (items != null && items.size() > 0) {
			boolean found = false;
			for (int i = 0; i < items.size() && !found; i++) {
				Chart panel = (Chart) items.get(i);
				if (panel.getSeries(0).getGroup() != 0)
					found = true;
			}
			confirmDelete = found;
		}

		// When any panel's first series has a nonzero group, the chart uses half the width.
		if (confirmDelete)
			panelWidth = getWidth() / 2;

		int level = zoomLevel;
		if (zoomLevel >= 0) {
			barWidth = zoomTable[level][0];
			scrollOffset = zoomTable[level][1];
		}

		ArrayList list = null;
		if (dataSource != null)
			list = dataSource.getItems();
		if (list != null) {
			chartHeight = panelWidth - (rightMargin + 3);
			chartHeight -= (int) (chartHeight / 100.0F * settings.rightSpacePercent);
			// Steps the zoom down until a bar fits in the chart width less 10 px.
			while (barWidth > chartHeight - 10 && zoomLevel > 0 && panelWidth > 0) {
				zoomLevel--;
				barWidth = zoomTable[zoomLevel][0];
				scrollOffset = zoomTable[zoomLevel][1];
			}

			// Bars wider than 32 px get a gap of a quarter of their width.
			if (barWidth > 32)
				scrollOffset = (int) (barWidth * 0.25);

			visibleCount = (int) (chartHeight / (barWidth * zoom));
			mouseX = (int) ((panelWidth - (rightMargin + 3)) / (barWidth * zoom));

			// When all the bars fit, the view starts at 0; otherwise it shows the last
			// visibleCount bars.
			if (visibleCount > list.size()) {
				firstIndex = 0;
				visibleCount = list.size();
				if (zoomLevel < 0 && barWidth == 1)
					zoom = chartHeight / (float) (visibleCount + 1);
			} else
				firstIndex = list.size() - visibleCount;

			dragDeltaX = 0;
			pressY = firstIndex;
			// A stored selection keeps the view ending just before it; if that start is out of
			// range, the view starts at 0.
			if (selectedIndex != -1) {
				firstIndex = selectedIndex - visibleCount;
				if (firstIndex < 0 || firstIndex > list.size() - visibleCount)
					firstIndex = 0;
			}
		}

		editIndex = -1;

		ChartCanvas cp = this;
		JScrollBar newBar = scrollBar;
		// scrollBar stays null while the bar is reconfigured, so adjustmentValueChanged ignores
		// the events this raises.
		cp.scrollBar = null;
		ArrayList list2 = null;
		if (cp.dataSource != null)
			list2 = cp.dataSource.getItems();
		JScrollBar tempBar = newBar;
		if (tempBar != null) {
			tempBar.setMinimum(0);
			tempBar.setMaximum(0);
			tempBar.setVisibleAmount(0);
			if (list2 != null)
				tempBar.setMaximum(list2.size());
			else
				tempBar.setMaximum(0);
			tempBar.setVisibleAmount(cp.visibleCount);
			tempBar.setValue(cp.firstIndex);
		}
		cp.scrollBar = tempBar;

		refresh();
	}

	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		ArrayList list = null;
		if (dataSource != null)
			list = dataSource.getItems();
		// Scroll events are ignored while editing.
		if (scrollBar != null && list != null && !editing) {
			firstIndex = scrollBar.getValue();
			updateSelectedIndex();
			recalcViewport();
			repaint();
			fireChange(this);
		}
	}

	/**
	 * The index just past the last visible bar, or -1 when that lies beyond the data.
	 */
	private void updateSelectedIndex() {
		selectedIndex = firstIndex + visibleCount;
		ArrayList list = null;
		if (dataSource != null)
			list = dataSource.getItems();
		if (list == null || selectedIndex >= list.size())
			selectedIndex = -1;
	}

	private void notifyListeners() {
		fireChange(this);
	}

}
