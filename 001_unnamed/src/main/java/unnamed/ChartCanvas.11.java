package unnamed;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener, KeyListener, MouseListener,
		MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
	private int panelHeight = 0;
	private int panelWidth = 0;
	private int mouseX2 = 0;
	private int mouseY = 0;
	int decimalPlaces = 2;
	private static ChartCanvas instance = null;
	private int rightMargin = 65;
	private long lastRepaintTime;
	private long referenceTime;
	boolean dragging = false;
	private boolean showTime = false;
	boolean crosshairEnabled = true;
	boolean ctrlHeld = false;
	private boolean draggingRegion = false;
	private boolean draggingLoop = false;
	private boolean draggingMarker = false;
	private boolean alertFlag = false;
	private boolean configClicked = false;
	private boolean maximizeClicked = false;
	private boolean newWindowClicked = false;
	private boolean showingShotOptions = false;
	private GradientTextPanel dataModel = null;
	private Font boldFont;
	private Font boldFont2;
	private Font hudFont;
	ChartData dataSource = null;
	ArrayList items = null;
	private ArrayList bars = null;
	ChartTheme theme;
	int toolMode = 27;
	private ChartDrawing pendingAction = null;
	private ChartDrawing pendingHBar = null;
	// canvas state flags
	private boolean clipActive = false;
	private boolean pitchMode = false;
	private boolean hoverHighlighted = false;
	private boolean menuVisible = false;
	private JPopupMenu contextMenu = null;
	Calendar calendar = null;
	private int ascentOffset;
	// label layout offsets
	private int lineGap;
	private int baselineShift;
	private int midlineShift;
	private int barHeight;
	private int extraOffset;
	// cursor overlay: crosshair with its value and date labels, then the panel border
	private void drawCursorOverlay(Graphics2D g, int panelId) {
		// While the context menu is open only the border is drawn, so the crosshair and labels
		// never appear over it. This border code must stay in step with the copy at the end.
		if (contextMenu.isVisible()) {
			g.setColor(theme.colorSlotC);
			g.drawLine(0, panelHeight, panelWidth, panelHeight);
			if (panelId == 0) {
				g.drawLine(0, 0, 0, panelHeight);
				g.drawLine(panelWidth, 0, panelWidth, panelHeight);
			} else {
				g.drawLine(0, 0, 0, panelHeight - 20);
				g.drawLine(panelWidth - 1, 0, panelWidth - 1, panelHeight);
			}
			return;
		}
		boolean notePending = false;
		if (pitchMode || menuVisible || hoverHighlighted)
			notePending = true;
		// Holding Ctrl brings the cursor back while shot options are shown. Any pending drawing,
		// an active clip or a pending note hides it completely.
		if ((!showingShotOptions || ctrlHeld) && pendingAction == null && pendingHBar == null && !clipActive
				&& !notePending) {
			boolean drawCrosshair = false;
			// Limits the cursor to the plot area, excluding the value axis on the right and the
			// 20-pixel date strip at the bottom.
			if (mouseX2 > 0 && mouseY > 0 && mouseX2 < panelWidth - rightMargin && mouseY < panelHeight - 20
					&& !dragging && !draggingRegion && !draggingLoop && !draggingMarker && !alertFlag
					&& !configClicked && !newWindowClicked && !maximizeClicked) {
				drawCrosshair = true;
				// Only the lines depend on the tool mode. The value and date labels still follow
				// whenever the cursor is inside the plot area.
				if (toolMode == 27 && crosshairEnabled) {
					g.setColor(theme.colorSlotIUpper);
					g.drawLine(0, mouseY, panelWidth - rightMargin, mouseY);
					g.drawLine(mouseX2, 0, mouseX2, panelHeight - 20);
				}
			}
			if (drawCrosshair && bars != null && bars.size() > 0) {
				Color labelFill;
				Color labelText;
				Color labelBorder;
				if (theme.getFlagOne()) {
					labelFill = ThemePalette.darkGray;
					labelText = Color.white;
					labelBorder = Color.black;
				} else {
					labelFill = Color.white;
					labelText = Color.black;
					labelBorder = ThemePalette.silverGray;
				}
				// value label at the crosshair's y position
				String valueText = null;
				if (items != null && items.size() > 0) {
					// If any chart is compact, only the first compact chart can supply the value
					// label.
					int compactIdx = -1;
					for (int i = 0; i < items.size() && compactIdx == -1; i++) {
						Chart chart = (Chart) items.get(i);
						if (chart.compact)
							compactIdx = i;
					}
					// The first chart in list order whose range contains the cursor wins.
					for (int i = 0; i < items.size() && valueText == null; i++) {
						if (compactIdx != -1 && compactIdx != i)
							continue;
						Chart chart = (Chart) items.get(i);
						// Only charts whose first series belongs to this panel are considered.
						if (chart.getSeries(0).getGroup() != panelId)
							continue;
						float top = chart.originY;
						float bottom = top + chart.height;
						int seriesType = chart.getSeriesType();
						// Type 1 maps the absolute y with a log scale and accepts 5 pixels above
						// and 10 below the chart. The other types map the offset from the chart
						// top inside narrower margins.
						if (seriesType == 1 && mouseY > top - 5 && mouseY < bottom + 10) {
							valueText = ValueLabel.formatValue(chart.pixelToLogValue(mouseY), chart.maxValue,
									decimalPlaces);
						} else if ((seriesType == 2 || seriesType == 57) && mouseY > top + 6 && mouseY < bottom - 5) {
							valueText = ValueLabel.formatValue(chart.pixelToCategoryValue(mouseY - top),
									chart.maxValue, decimalPlaces);
						} else if (mouseY > top + 8 && mouseY < bottom - 5) {
							valueText = ValueLabel.formatValue(chart.pixelToLinearValue(mouseY - top), chart.maxValue,
									decimalPlaces);
						}
					}
				}
				if (valueText != null) {
					int valueWidth = UiUtils.stringWidth(valueText, hudFont);
					g.setColor(labelFill);
					g.fillRect(panelWidth - (rightMargin - 5), mouseY - 8 - ascentOffset + baselineShift,
							valueWidth + 6, 15 + lineGap);
					g.drawLine(panelWidth - rightMargin + 1, mouseY, panelWidth - (rightMargin - 4), mouseY);
					g.setColor(labelBorder);
					g.drawRect(panelWidth - (rightMargin - 5), mouseY - 8 - ascentOffset + baselineShift,
							valueWidth + 6, 15 + lineGap);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g.setColor(labelText);
					g.setFont(hudFont);
					g.drawString(valueText, panelWidth - (rightMargin - 9), mouseY + 4 + baselineShift);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				// date label under the x-axis at the crosshair bar
				ArrayList dateItems = dataSource != null ? dataSource.getItems() : null;
				String dateText = null;
				if (dateItems != null && dateItems.size() > 0) {
					int barIndex = hitTestIndex();
					// An index outside the data list leaves the date label out.
					if (barIndex >= 0 && barIndex < dateItems.size()) {
						TradeRecord bar = (TradeRecord) dateItems.get(barIndex);
						Calendar cal = bar.date;
						if (showTime)
							dateText = cal.get(13) > 0
									? String.format("%td/%tm/%tY %tH:%tM:%tS", cal, cal, cal, cal, cal, cal)
									: String.format("%td/%tm/%tY %tH:%tM", cal, cal, cal, cal, cal);
						else
							dateText = String.format("%td/%tm/%tY", cal, cal, cal);
					}
				}
				if (dateText != null) {
					int dateWidth = UiUtils.stringWidth(dateText, hudFont);
					// Centres the box on the cursor, e.g. mouseX2 = 100 and dateWidth = 60 give
					// boxLeft = 67 and a 66-pixel box.
					int boxLeft = mouseX2 - dateWidth / 2 - 3;
					if (boxLeft < 0)
						boxLeft = 0;
					else if (boxLeft + dateWidth + 6 > panelWidth)
						boxLeft = panelWidth - dateWidth - 3;
					g.setColor(labelFill);
					g.fillRect(boxLeft, panelHeight - 20 + 3, dateWidth + 6, 15 + midlineShift);
					g.drawLine(mouseX2, panelHeight - 20, mouseX2, panelHeight - 20 + 4);
					g.setColor(labelBorder);
					g.drawRect(boxLeft, panelHeight - 20 + 3, dateWidth + 6, 15 + midlineShift);
					// Antialiasing is turned on only for the label text and switched off again
					// afterwards.
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g.setColor(labelText);
					g.setFont(hudFont);
					g.drawString(dateText, boxLeft + 4, panelHeight - 20 + 15 + barHeight);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
			}
		}
		// border
		g.setColor(theme.colorSlotC);
		g.drawLine(0, panelHeight, panelWidth, panelHeight);
		// Panel 0 draws its right edge at panelWidth. Other panels draw it one pixel in and stop
		// their left edge above the date strip.
		if (panelId == 0) {
			g.drawLine(0, 0, 0, panelHeight);
			g.drawLine(panelWidth, 0, panelWidth, panelHeight);
		} else {
			g.drawLine(0, 0, 0, panelHeight - 20);
			g.drawLine(panelWidth - 1, 0, panelWidth - 1, panelHeight);
		}
	}
}
