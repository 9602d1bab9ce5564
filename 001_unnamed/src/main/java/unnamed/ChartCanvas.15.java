package unnamed;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel
    implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
    private int panelWidth = 0;
    private int mouseX2 = 0;
    private int mouseYPos = 0;
    private int anchorX = 0;
    private int anchorY = 0;
    int decimalPlaces = 2;
    private int rightMargin = 65;
    private long lastUpdateTime;
    private boolean showTime = false;
    private boolean dragDisabled = false;
    private boolean editing = false;
    private Font boldFont;
    private Font axisFont;
    private final BasicStroke dashStroke = new BasicStroke(1.0F, 0, 0, 1.0F, dash1, 0.0F);
    private final Cursor crosshairCursor2 = new Cursor(1);
    PriceSeries dataSource = null;
    private Chart activePanel = null;
    ThemeColors theme;
    int displayMode = 1;
    private ChartElement selectedItem = null;
    private ChartElement activeNote = null;
    private int barGap;
    private int barPad;
    private int extraFlag;
    private int extraSpacing;

    // Draws the measurement line and info box between the anchor point and the cursor
    private void drawTooltip(Graphics2D g, int layer) {
        // Draws only while editing with nothing selected, no active note, drag allowed, and only
        // on the layer that matches the group of the active panel's first series.
        if (editing && selectedItem == null && activeNote == null && activePanel != null && activePanel.getSeries(0).getGroup() == layer && !dragDisabled) {
            // Saved here and restored at the end, so painting after the tooltip is not held to the
            // reduced clip.
            Rectangle clipBounds = g.getClipBounds();
            int top = (int)activePanel.originY - 4;
            int bottom = (int)activePanel.height - 1;
            // The clip leaves out the right margin of rightMargin pixels, so the line and box
            // never paint over that strip.
            g.setClip(0, top, panelWidth - rightMargin, bottom);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(axisFont);
            g.setColor(theme.colorSlotIUpper);
            g.drawLine(anchorX, anchorY, mouseX2, mouseYPos);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            ArrayList dadosarray = null;
            if (dataSource != null) {
                dadosarray = dataSource.getRecords();
            }
            int indexFinal = indexAt(mouseX2);
            int indexInicial = indexAt(anchorX);
            TradeRecord d1 = (TradeRecord) dadosarray.get(indexFinal);
            Calendar date1 = d1.date;
            TradeRecord d2 = (TradeRecord) dadosarray.get(indexInicial);
            Calendar date2 = d2.date;
            // Counts both end bars, so anchor and cursor on the same bar give 1, and indices 10
            // and 13 give 4.
            int gap = Math.abs(indexFinal - indexInicial) + 1;
            long diffDates = date1.getTimeInMillis() - date2.getTimeInMillis();
            // Whole days, truncated and without sign: a 36-hour span gives 1, in either drag
            // direction.
            int days = (int)(Math.abs(diffDates) / 86400000L);
            double val1 = activePanel.coordToValue(mouseYPos);
            double val2 = activePanel.coordToValue(anchorY);
            double change = MovingAverages.percentChange(val1, val2);
            String barNumWord = "barra";
            // These display modes take the "candle" word, all others "barra"; either becomes
            // plural when more than one bar is spanned.
            if (displayMode == 1 || displayMode == 6 || displayMode == 8 || displayMode == 9 || displayMode == 11) {
                barNumWord = "candle";
            }
            if (gap > 1) {
                barNumWord = (new StringBuilder()).append(barNumWord).append("s").toString();
            }
            String daysWord = String.format("%d dias", new Object[] {
                Integer.valueOf(days)
            });
            String barNum = String.format("%d %s", new Object[] {
                Integer.valueOf(gap), barNumWord
            });
            String changeStr = String.format("%,.2f (%,.2f%s)", new Object[] {
                Double.valueOf(val1 - val2), Double.valueOf(change), "%"
            });
            // Sets the precision from decimalPlaces, so 2 gives "%,.2f" and 4 gives "%,.4f".
            String fmt = (new StringBuilder()).append("%,.*f").toString().replace("*", String.format("%d", new Object[] {
                Integer.valueOf(decimalPlaces)
            }));
            // Replaces the generic "%d dias" text for zero and one day.
            if (days == 0) {
                daysWord = "mesmo dia";
            } else if (days == 1) {
                daysWord = "1 dia";
            }
            String priceWord;
            if (activePanel.getSeriesType() == 1) {
                priceWord = "Pre\347o";
            } else {
                priceWord = "Valor";
            }
            String labels[] = {
                String.format("%s final:  ", new Object[] {
                    priceWord
                }), String.format("%s inicial:  ", new Object[] {
                    priceWord
                }), "Data final:  ", "Data inicial:  "
            };
            String values[] = {
                String.format(fmt, new Object[] {
                    Double.valueOf(val1)
                }), String.format(fmt, new Object[] {
                    Double.valueOf(val2)
                }), UiUtils.formatDateMinutes(date1, showTime), UiUtils.formatDateMinutes(date2, showTime)
            };
            int maxLabelWidth = 0;
            int maxValueWidth = 0;
            for (int i = 0; i < 4; i++) {
                int w = UiUtils.stringWidth(labels[i], axisFont);
                if (w > maxLabelWidth) {
                    maxLabelWidth = w;
                }
            }

            for (int i = 0; i < 4; i++) {
                int w = UiUtils.stringWidth(values[i], axisFont);
                if (w > maxValueWidth) {
                    maxValueWidth = w;
                }
            }

            // Seven rows each add barGap, so a barGap of 0 gives a 108-pixel box and 2 gives 122.
            int boxH = 108 + barGap * 7;
            int boxW = maxLabelWidth + maxValueWidth + 14;
            int changeWidth = UiUtils.stringWidth(changeStr, axisFont);
            int daysWidth = UiUtils.stringWidth(daysWord, axisFont);
            int gapWidth = UiUtils.stringWidth(barNum, axisFont);
            int xOffset1 = maxLabelWidth + 8;
            int cx = mouseX2 + 12;
            int cy = mouseYPos - 45;
            int largestTextWidth = Math.max(Math.max(changeWidth, daysWidth), gapWidth);
            // Widens the box so the centred change, bar and day lines fit.
            if (boxW < largestTextWidth)
                boxW = largestTextWidth;
            // On overflow at the right the box moves to the left of the cursor, but never past the
            // margin edge.
            if (cx + boxW > panelWidth - rightMargin)
                cx = Math.min(mouseX2 - 12 - boxW, (panelWidth - rightMargin - boxW) - 1);
            // The top clamp runs after the bottom clamp, so a box taller than the area stays
            // pinned to the top.
            if (cy + boxH > top + bottom)
                cy = (top + bottom - boxH) - 1;
            if (cy < top)
                cy = top;
            // A box wider than the space left of the margin is pinned at x = 1.
            if (cx < 0)
                cx = 1;
            g.setColor(theme.colorSlotO);
            g.fillRect(cx, cy, boxW, boxH);
            g.setColor(theme.colorSlotP);
            g.drawRect(cx, cy, boxW, boxH);
            // A zero change gets the same colour as a rise.
            if (change < 0.0D)
                g.setColor(theme.colorSlotAiUpper);
            else
                g.setColor(theme.colorSlotAhUpper);
            // Saved so the dashed stroke applies only to the three separator lines.
            Stroke savedStroke = g.getStroke();
            g.drawString(changeStr, cx + (boxW - changeWidth) / 2, cy + 14 + barPad);
            g.setColor(theme.colorSlotY2);
            g.setStroke(dashStroke);
            g.drawLine(cx + 1, cy + 18 + extraFlag, (cx + boxW) - 1, cy + 18 + extraFlag);
            g.drawLine(cx + 1, cy + 48 + extraSpacing, (cx + boxW) - 1, cy + 48 + extraSpacing);
            g.drawLine(cx + 1, cy + 78 + row3Offset, (cx + boxW) - 1, cy + 78 + row3Offset);
            g.setStroke(savedStroke);
            g.setColor(theme.colorSlotIUpper);
            g.drawString(labels[0], cx + 6, (cy + 32 + barGap) + barPad);
            g.drawString(labels[1], cx + 6, (cy + 44 + (barGap << 1)) + barPad);
            g.drawString(labels[2], cx + 6, (cy + 62 + barGap * 3) + barPad);
            g.drawString(labels[3], cx + 6, (cy + 74 + (barGap << 2)) + barPad);
            g.drawString(values[0], cx + xOffset1, (cy + 32 + barGap) + barPad);
            g.drawString(values[1], cx + xOffset1, (cy + 44 + (barGap << 1)) + barPad);
            g.drawString(values[2], cx + xOffset1, (cy + 62 + barGap * 3) + barPad);
            g.drawString(values[3], cx + xOffset1, (cy + 74 + (barGap << 2)) + barPad);
            g.setColor(theme.colorSlotAjUpper);
            g.drawString(barNum, cx + (boxW - gapWidth) / 2, (cy + 92 + barGap * 5) + barPad);
            g.drawString(daysWord, cx + (boxW - daysWidth) / 2, (cy + 104 + barGap * 6) + barPad);
            g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            // Reapplied on every draw while the measurement is shown.
            setCursor(crosshairCursor2);
            return;
        }
    }

    private int row3Offset;
}
