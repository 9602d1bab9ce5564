package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * A chart panel that paints drawing elements and is its own listener for action, scroll, key,
 * mouse, wheel and change events.
 */
final class ChartCanvas extends JPanel
        implements ActionListener,
        AdjustmentListener,
        KeyListener,
        MouseListener,
        MouseMotionListener,
        MouseWheelListener,
        Runnable,
        ChangeListener {

    private int scrollOffset          = 0;
    private int barWidth              = 8;
    private int anchorOffset          = Integer.MIN_VALUE;
    int screenSize                    = 0;
    private int visibleCount          = 0;
    private int firstIndex            = 0;
    private int panelWidth            = 0;
    private int mouseX                = 0;
    private int mouseY                = 0;
    /**
     * The number of digits after the decimal point in price labels.
     */
    int decimalPlaces                 = 2;
    private static ChartCanvas chartCanvasInstance = null;
    int hoverIndex                    = 0;
    int cursorIndex                   = 0;
    /**
     * Pixels reserved at the right; extended lines stop at panelWidth - rightMargin.
     */
    private int rightMargin           = 65;
    private boolean resizing          = false;
    private boolean dragging          = false;
    private boolean dragStartHandle   = false;
    private boolean dragEndHandle     = false;
    private boolean dragThirdHandle   = false;
    private ChartOverlay overlay      = null;
    private Font boldFont;
    private Font boldFont2;
    /**
     * This is the dash pattern for guide lines: 4 pixels drawn, 4 skipped.
     */
    private final float[] DASH_GAP    = {4.0F};
    ChartModel dataModel              = null;
    Theme theme;
    FibonacciRetracement fs           = new FibonacciRetracement();
    int noteaction                    = 27;
    private ChartElement selectedItem = null;
    private ChartElement activeNote   = null;

    /**
     * Draws one chart element (lines, channels, Fibonacci studies, icons and labels)
     * inside the given chart area.
     */
    private void drawItem(Graphics2D g2, ChartElement o, Chart c2) {
        boolean hover = false;
        boolean selected = false;
        if (o == null || c2 == null)
            return;
        // Elements starting more than 10 bars past the right of the window cannot reach the
        // visible area.
        if (o.getStartIndex() > firstIndex + visibleCount + 10)
            return;
        int type = o.getType();
        ArrayList bars = null;
        if (dataModel != null) {
            bars = dataModel.getBars();
        }
        // Kinds not listed here are culled when they start over a screen's width left of the
        // window. The listed kinds are drawn regardless, since their lines can reach into view
        // from the left.
        if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 4 && type != 10
                && type != 11 && type != 12 && type != 13 && type != 19 && type != 14 && type != 20
                && type != 15 && type != 16 && type != 17 && type != 18 && type != 26
                && o.getStartIndex() < firstIndex - screenSize)
            return;
        // The selected element is skipped unless it is being dragged or resized; text (type 1) is
        // always drawn.
        if (selectedItem != null && o.equals(selectedItem)) {
            if (!dragging && !resizing && type != 1)
                return;
            selected = true;
        }
        // Clip to this chart area before drawing, so lines sent to far points stay inside it.
        setTrackClip((Graphics) g2, c2);
        // Hover applies to the active note, or to whatever is under the mouse when noteaction is
        // 25. A selected element never shows as hovered.
        if (!selected && (o.equals(activeNote) || noteaction == 25 && hitTest(o, mouseX, mouseY, c2)))
            hover = true;
        if (hover) {
            g2.setColor(theme.colorSlotJUpper);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            Color myColor = o.getColor();
            // Elements without their own colour use the theme colour.
            if (myColor == null)
                myColor = theme.colorSlotIUpper;
            g2.setColor(myColor);
        }
        if (type == 21 || type == 22) {
            int wid = barWidth / 2;
            // With barWidth 8, wid is 4 and the icon's left edge sits 2 - 8 = 6 pixels left of the
            // bar x, less scrollOffset.
            int xx = wid / 2 - scrollOffset - 8 + xForIndex(o.getStartIndex());
            // The icon's top sits 8 pixels above the value's y.
            int yy = c2.valueToY(o.getY1()) - 8;
            ImageIcon icone;
            if (type == 21)
                icone = new ImageIcon(PngImageBank.iconUp);
            else
                icone = new ImageIcon(PngImageBank.iconDown);
            g2.drawImage(icone.getImage(), xx, yy, icone.getIconWidth(), icone.getIconHeight(), null);
        }
        if (type == 1) {
            Font font = o.getFont();
            if (font == null)
                font = this.boldFont;

            int xx = xForIndex(o.getStartIndex());
            int yy = c2.valueToY(o.getY1());

            g2.setFont(font);
            g2.drawString(o.getText(), xx - 4,
                    yy + 3 + o.getTextOffset());
        }

        // The stroke is saved so it can be restored at the end, since each kind sets its own.
        Stroke stroke = g2.getStroke();
        g2.setFont(this.boldFont2);
        if (type == 3 || type == 6 || type == 2 || type == 7 || type == 8 || type == 9 || type == 10
                || type == 11 || type == 12 || type == 13 || type == 19 || type == 14 || type == 20
                || type == 15 || type == 16 || type == 17 || type == 18 || type == 4 || type == 26) {
            g2.setStroke(o.getStroke());
            int xIni = o.getStartIndex();
            int xFin = o.getEndIndex();
            if (type == 20) {
                fitTrendLine(o);

                // Options 2 and 3 start at bar 0 and options 1 and 3 end at the last bar; indices
                // outside the bars are clamped the same way.
                if (o.getOptions() == 2 || o.getOptions() == 3 || xIni < 0)
                    xIni = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3 || xFin > bars.size() - 1)
                    xFin = bars.size() - 1;
            }

            int xx = xForIndex(xIni);
            int yx = xForIndex(xFin);
            int yyIni = c2.valueToY(o.getY1());
            int yyFin = c2.valueToY(o.getY2());
            double valIni = o.getY1();

            // options 2 and 3 extend the line to the left edge, 1 and 3 to the right edge
            if ((type == 4 || type == 10 || type == 11 || type == 26
                    || o.getOptions() != 0 && (type == 3 || type == 6 || type == 20))
                    && (!selected || resizing)) {
                // These are the unextended end points, kept to compute the slope for the left-edge
                // pull below.
                double yx1 = yyIni;
                double yx2 = yyFin;
                double xx1 = xx;
                double xx2 = yx;
                boolean m1 = false;
                boolean m2 = false;

                // Kinds 4, 10, 11 and 26 always run to the right edge; the others extend only as
                // their options say.
                if (type != 10 && type != 11 && type != 4 && type != 26) {
                    // Extension needs two distinct positive indices; otherwise the ends stay where
                    // they are.
                    if (o.getStartIndex() > 0 && o.getEndIndex() > 0
                            && o.getStartIndex() != o.getEndIndex()) {
                        int yx1x = yyIni;
                        int yx2x = yyFin;
                        if (o.getOptions() == 2 || o.getOptions() == 3) {
                            // The last argument is an offset from xx, so 0 - xx aims at x = 0 and
                            // panelWidth - rightMargin - xx aims at the drawable edge.
                            yx1x = interpolateY(xx, yyIni, yx, yyFin, 0 - xx);
                            m1 = true;
                        }
                        if (o.getOptions() == 1 || o.getOptions() == 3) {
                            yx2x = interpolateY(xx, yyIni, yx, yyFin, panelWidth - rightMargin - xx);
                            m2 = true;
                        }
                        yyIni = yx1x;
                        yyFin = yx2x;
                    }
                } else {
                    m2 = true;
                }

                // A start left of the panel is pulled to x = 0 along the unextended segment, and
                // mm falls back to 1 for a vertical segment to avoid dividing by zero. From (-20,
                // 100) to (80, 50): m = -0.5 and b = 90, so yyIni becomes 90.
                if (m1 || xx < 0) {
                    double mm;
                    if (xx1 != xx2)
                        mm = (xx1 - xx2);
                    else
                        mm = 1;
                    double m = (yx1 - yx2) / (mm);
                    double b = yx1 - m * xx1;
                    xx = 0;
                    yyIni = (int) (m * 0.0 + b);
                }
                if (m2) {
                    // The right end stops at the drawable edge, rightMargin pixels short of the
                    // panel width.
                    yx = panelWidth - rightMargin;
                }
            }
            if (type == 7) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    // min and abs let the two corners come in either order.
                    g2.drawRect(Math.min(xx, yx), Math.min(yyIni, yyFin), Math.abs(yx - xx),
                            Math.abs(yyFin - yyIni));
                }
            } else if (type == 9) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // A full 360-degree arc gives the ellipse inscribed in the box spanned by the
                    // two points.
                    g2.drawArc(Math.min(xx, yx), Math.min(yyIni, yyFin), Math.abs(yx - xx),
                            Math.abs(yyFin - yyIni), 0, 360);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 8) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    // The third point is optional; with it, the triangle is closed back to the
                    // first point.
                    if (o.getThirdIndex() >= 0) {
                        int xx2 = xForIndex(o.getThirdIndex());
                        int value = c2.valueToY(o.getY3());
                        drawClippedLine(g2, yx, yyFin, xx2, value);
                        drawClippedLine(g2, xx2, value, xx, yyIni);

                        // The third handle shows only on hover while it is being dragged.
                        if (hover && dragThirdHandle)
                            g2.fillArc(xForIndex(o.getThirdIndex()) - 3, value - 3, 6, 6, 0, 360);
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 15) {
                // The two anchors give four lines: a, b, and two more steps of the same gap. After
                // that each gap is the sum of the two before it, so a = 10 and b = 15 give 10, 15,
                // 20, 25, 35, 50, 75 and so on.
                int lines = 4;
                int aPos = Math.min(o.getStartIndex(), o.getEndIndex());
                int bPos = Math.max(o.getStartIndex(), o.getEndIndex());
                // Both arrays are sized by screenSize, which has to exceed the number of lines the
                // loop generates.
                int[] xVals = new int[screenSize];
                int[] grades = new int[screenSize];
                xVals[0] = aPos;
                xVals[1] = bPos;
                xVals[2] = xVals[1] + (xVals[1] - xVals[0]);
                xVals[3] = xVals[2] + (xVals[1] - xVals[0]);
                grades[0] = 0;
                grades[1] = 1;
                grades[2] = 2;
                grades[3] = 3;
                // With equal anchors the gap is zero and the sequence would never grow, so the
                // loop runs only when bPos is greater. It stops after the first line at or past
                // the last bar.
                if (bPos > aPos) {
                    int last;
                    do {
                        xVals[lines] = xVals[lines - 1]
                                + (xVals[lines - 1] - xVals[lines - 2])
                                + (xVals[lines - 2] - xVals[lines - 3]);
                        grades[lines] = grades[lines - 1]
                                + (grades[lines - 1] - grades[lines - 2])
                                + (grades[lines - 2] - grades[lines - 3]);
                        last = xVals[lines];
                        lines++;
                    } while (last < bars.size());
                }
                int top = (int) c2.getTop();
                int bot = top + (int) c2.getHeight();
                for (int i = 0; i < lines; i++) {
                    int x = xForIndex(xVals[i]);
                    drawClippedLine(g2, x, top, x, bot);
                    if (i > 0 && xVals[i] - xVals[i - 1] > 1) {
                        xForIndex(xVals[i - 1]);
                    }
                }
                // The element's y values are rewritten to the middle of the chart area on every
                // paint, so both handles sit at mid-height whatever was stored.
                yyFin = yyIni = (top + bot) / 2;
                double median = c2.yToValue(yyIni);
                o.setY1(median);
                o.setY2(median);
            } else if (type == 16) {
                int aPos = o.getStartIndex();
                int bPos = o.getEndIndex();
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    aPos = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    bPos = bars.size() - 1;
                // Indices are ordered and clamped into 0 .. bars.size() - 1 before the range
                // lookup.
                int min = Math.min(aPos, bPos);
                int max = Math.max(aPos, bPos);
                if (min < 0)
                    min = 0;
                if (max < 0)
                    max = 0;
                if (min >= bars.size())
                    min = bars.size() - 1;
                if (max >= bars.size())
                    max = bars.size() - 1;
                xx = xForIndex(min);
                yx = xForIndex(max);
                // Extended ends are drawn at the panel edges rather than at the x of bar 0 or of
                // the last bar.
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    xx = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    yx = panelWidth - rightMargin;
                Range r = c2.getRange(min, max);
                // The levels come from the range of bars min..max: r.min 90 and r.max 120 give a
                // centre of 105 and outer lines at 110 and 100.
                double center = (r.max + r.min) / 2.0;
                int midy = c2.valueToY(center);
                int top = c2.valueToY(center + (r.max - center) / 3.0);
                int bot = c2.valueToY(center - (r.max - center) / 3.0);
                drawClippedLine(g2, xx, top, yx, top);
                drawClippedLine(g2, xx, bot, yx, bot);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, DASH_GAP, 0.0F));
                drawClippedLine(g2, xx, midy, yx, midy);
                g2.setStroke(sto);
                // The centre is written back into y1 and y2 so the handles follow the midline.
                o.setY1(center);
                o.setY2(center);
                yyIni = c2.valueToY(center);
                yyFin = c2.valueToY(center);
            } else if (type == 17) {
                int aPos = o.getStartIndex();
                int bPos = o.getEndIndex();
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    aPos = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    bPos = bars.size() - 1;
                int min = Math.min(aPos, bPos);
                int max = Math.max(aPos, bPos);
                if (min < 0)
                    min = 0;
                if (max < 0)
                    max = 0;
                if (min >= bars.size())
                    min = bars.size() - 1;
                if (max >= bars.size())
                    max = bars.size() - 1;
                xx = xForIndex(min);
                yx = xForIndex(max);
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    xx = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    yx = panelWidth - rightMargin;
                Range r = c2.getRange(min, max);
                double center = (r.max + r.min) / 2.0;
                int low = c2.valueToY(r.min);
                int high = c2.valueToY(r.max);
                int midy = c2.valueToY(center);
                // Five levels split the range into quarters: r.min 100 and r.max 120 give lines at
                // 100, 105, 115 and 120, and a dashed one at 110.
                int top = c2.valueToY(r.min + (r.max - r.min) / 4.0);
                int bot = c2.valueToY(r.max - (r.max - r.min) / 4.0);
                drawClippedLine(g2, xx, low, yx, low);
                drawClippedLine(g2, xx, high, yx, high);
                drawClippedLine(g2, xx, top, yx, top);
                drawClippedLine(g2, xx, bot, yx, bot);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, DASH_GAP, 0.0F));
                drawClippedLine(g2, xx, midy, yx, midy);
                g2.setStroke(sto);
                o.setY1(center);
                o.setY2(center);
                yyIni = c2.valueToY(center);
                yyFin = c2.valueToY(center);
            } else if (type == 18) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // While selected, only the base segment and the leg to the third point are
                    // drawn.
                    if (selected) {
                        drawClippedLine(g2, xx, yyIni, yx, yyFin);
                        if (o.getThirdIndex() >= 0) {
                            drawClippedLine(g2, yx, yyFin, xForIndex(o.getThirdIndex()),
                                    c2.valueToY(o.getY3()));
                        }
                    } else {
                        // far points are kept scaled by 1000000 until they are used
                        int farX;
                        // The far x is a million times the drawable width, or its negative when
                        // the second point lies left of the first, so the median and outer lines
                        // run off the visible area in the direction of the base segment.
                        int upperX = farX = (panelWidth - rightMargin) * 1000000;
                        int lowerX = farX;
                        if (xx > yx) {
                            upperX = farX = -(panelWidth - rightMargin) * 1000000;
                            lowerX = farX;
                        }
                        // The third point, given by pos and value, carries one outer line; the
                        // other runs through its mirror image about the second point.
                        int pos = xForIndex(o.getThirdIndex());
                        int value = c2.valueToY(o.getY3());

                        double y2d;
                        int y2IniUp;
                        int y2Fin;

                        // A vertical base segment has no slope. The outer far x values are set
                        // unscaled, at xx plus and minus the horizontal distance to the third
                        // point, and the median ends at plus or minus a million chart heights.
                        if (xx == yx) {
                            int mm = xx;
                            upperX = xx + Math.abs(xx - pos);
                            lowerX = xx - Math.abs(xx - pos);
                            if (yyFin > yyIni)
                                y2d = (int) (c2.getHeight() * 1E06F);
                            else
                                y2d = -(int) (c2.getHeight() * 1E06F);
                            y2IniUp = mm;
                            y2Fin = (int) y2d;
                        } else {
                            // y2d is the median line's y at the scaled farX. The line through (xx,
                            // yyIni) and that point is the same line, evaluated again at farX /
                            // 1000000, which is the drawable edge or its negative.
                            double m = ((double) yyIni - yyFin) / ((double) xx - yx);
                            y2d = m * ((double) xx + (farX - xx)) + (yyIni - m * xx);

                            double m2 = (yyIni - y2d) / ((double) xx - farX);
                            double b = yyIni - m2 * xx;
                            y2IniUp = farX / 1000000;
                            y2Fin = (int) (m2 * y2IniUp + b);
                        }
                        drawClippedLine(g2, xx, yyIni, y2IniUp, y2Fin);

                        // This is the mirror of the third point's x about the second point: yx 100
                        // and pos 120 give 80.
                        int midBarPI;
                        if (pos > yx)
                            midBarPI = yx - (pos - yx);
                        else
                            midBarPI = yx + (yx - pos);

                        // This is the mirror of the third point's y about yyFin: yyFin 50 and
                        // value 70 give 30.
                        int yOffsetP;
                        if (value > yyFin)
                            yOffsetP = yyFin - (value - yyFin);
                        else
                            yOffsetP = yyFin + (yyFin - value);

                        drawClippedLine(g2, pos, value, midBarPI, yOffsetP);

                        // Each outer line aims at the far median point shifted by |value - yyFin|.
                        // Which line gets the plus and which the minus depends on whether the
                        // third point lies below its mirror. The slope uses the scaled far x, and
                        // that x is divided by 1000000 only after the slope and intercept are
                        // taken, so the drawn end lands at the unscaled edge.
                        if (value > yOffsetP) {
                            int y2CimaUp = (int) y2d;
                            // For a vertical base, upperX and lowerX are already unscaled, so the
                            // division is skipped together with the slope.
                            if (pos != upperX && xx != yx) {
                                double m = (value - (y2d + Math.abs(value - yyFin)))
                                        / ((double) pos - upperX);
                                double b = value - m * pos;
                                upperX /= 1000000;
                                y2CimaUp = (int) (m * upperX + b);
                            }
                            drawClippedLine(g2, pos, value, upperX, y2CimaUp);

                            int y2BaixoUp = (int) y2d;
                            if (midBarPI != lowerX && xx != yx) {
                                double m = (yOffsetP - (y2d - Math.abs(value - yyFin)))
                                        / ((double) midBarPI - lowerX);
                                double b = yOffsetP - m * midBarPI;
                                lowerX /= 1000000;
                                y2BaixoUp = (int) (m * lowerX + b);
                            }
                            drawClippedLine(g2, midBarPI, yOffsetP, lowerX, y2BaixoUp);
                        } else {
                            int y2CimaUp = (int) y2d;
                            if (pos != upperX && xx != yx) {
                                double m = (value - (y2d - Math.abs(value - yyFin)))
                                        / ((double) pos - upperX);
                                double b = value - m * pos;
                                upperX /= 1000000;
                                y2CimaUp = (int) (m * upperX + b);
                            }
                            drawClippedLine(g2, pos, value, upperX, y2CimaUp);

                            int y2BaixoUp = (int) y2d;
                            if (midBarPI != lowerX && xx != yx) {
                                double m = (yOffsetP - (y2d + Math.abs(value - yyFin)))
                                        / ((double) midBarPI - lowerX);
                                double b = yOffsetP - m * midBarPI;
                                lowerX /= 1000000;
                                y2BaixoUp = (int) (m * lowerX + b);
                            }
                            drawClippedLine(g2, midBarPI, yOffsetP, lowerX, y2BaixoUp);
                        }

                        if (hover && dragThirdHandle)
                            g2.fillArc(xForIndex(o.getThirdIndex()) - 3, value - 3,
                                    6, 6, 0, 360);
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 12) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, DASH_GAP, 0.0F));
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    g2.setStroke(sto);
                    double length = distance((double) xx, (double) yyIni, (double) yx, (double) yyFin);
                    // The radii are 38.2, 50 and 61.8 percent of the segment length, and the shift
                    // doubles them into the diameters drawArc expects. A length of 100 gives d382
                    // = 76.
                    int d382 = (int) (length * 0.382) << 1;
                    int d500 = (int) (length * 0.5) << 1;
                    int d618 = (int) (length * 0.618) << 1;
                    // The arcs are centred on the second point: the upper half (0 to 180 degrees)
                    // by default, the lower half when the first point has the larger y.
                    int angle = 180;
                    if (yyIni > yyFin)
                        angle = -180;
                    g2.drawArc(yx - d382 / 2, yyFin - d382 / 2, d382, d382, 0, angle);
                    g2.drawArc(yx - d500 / 2, yyFin - d500 / 2, d500, d500, 0, angle);
                    g2.drawArc(yx - d618 / 2, yyFin - d618 / 2, d618, d618, 0, angle);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 13) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, DASH_GAP, 0.0F));
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    g2.setStroke(sto);
                    // The shift binds after the subtraction, so xFin is twice the drawable width,
                    // or its negative when the segment points left.
                    xFin = panelWidth - rightMargin << 1;
                    if (xx > yx)
                        xFin = -(panelWidth - rightMargin) << 1;
                    int yFinUp = interpolateY(xx, yyIni, yx, yyFin, xFin - xx);
                    // A vertical base has no slope, so the extension ends at plus or minus twice
                    // the chart height.
                    if (xx == yx) {
                        xFin = xx;
                        if (yyFin > yyIni)
                            yFinUp = (int) (c2.getHeight() * 2.0F);
                        else
                            yFinUp = -(int) (c2.getHeight() * 2.0F);
                    }
                    // The extension is skipped only for a vertical base while selected.
                    if (xx != yx || !selected) {
                        drawClippedLine(g2, yx, yyFin, xFin, yFinUp);
                    }

                    if (xx != yx) {
                        // Levels are measured from the larger y toward the smaller: yyIni 200 and
                        // yyFin 100 put the 0.382 level at 161.8. Each fan line runs from the
                        // first point through that level at the second point's x and on to xFin.
                        double m = Math.abs(yyFin - yyIni);
                        double fib0_382 = Math.max(yyIni, yyFin) - m * 0.382;
                        double fib0_5 = Math.max(yyIni, yyFin) - m * 0.5;
                        double fib0_618 = Math.max(yyIni, yyFin) - m * 0.618;

                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_382, xFin - xx));
                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_5, xFin - xx));
                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_618, xFin - xx));
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 19) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, DASH_GAP, 0.0F));
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    g2.setStroke(sto);
                    xFin = panelWidth - rightMargin << 1;
                    if (xx > yx)
                        xFin = -(panelWidth - rightMargin) << 1;
                    int yFinUp = interpolateY(xx, yyIni, yx, yyFin, xFin - xx);
                    if (xx == yx) {
                        xFin = xx;
                        if (yyFin > yyIni)
                            yFinUp = (int) (c2.getHeight() * 2.0F);
                        else
                            yFinUp = -(int) (c2.getHeight() * 2.0F);
                    }
                    if (xx != yx || !selected) {
                        drawClippedLine(g2, yx, yyFin, xFin, yFinUp);
                    }

                    if (xx != yx) {
                        // This is the same construction as type 13, with thirds in place of the
                        // 0.382, 0.5 and 0.618 ratios.
                        double m = Math.abs(yyFin - yyIni);
                        double fib0_3333 = Math.max(yyIni, yyFin) - m * 0.3333333333333333;
                        double fib0_6666 = Math.max(yyIni, yyFin) - m * 0.6666666666666666;

                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_3333, xFin - xx));
                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_6666, xFin - xx));
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 14 && o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, DASH_GAP, 0.0F));
                drawClippedLine(g2, xx, yyIni, yx, yyFin);
                g2.setStroke(sto);
                // farX reaches 50 widths away so the angled fan lines still cross the whole area.
                int farX = (panelWidth - rightMargin) * 50;
                xFin = panelWidth - rightMargin << 1;
                if (xx > yx) {
                    farX = -(panelWidth - rightMargin) * 50;
                    xFin = -(panelWidth - rightMargin) << 1;
                }
                int yFinUp = interpolateY(xx, yyIni, yx, yyFin, xFin - xx);
                if (xx == yx) {
                    farX = xx;
                    xFin = xx;
                    if (yyFin > yyIni)
                        yFinUp = (int) (c2.getHeight() * 2.0F);
                    else
                        yFinUp = -(int) (c2.getHeight() * 2.0F);
                }
                if (xx != yx || !selected) {
                    drawClippedLine(g2, yx, yyFin, xFin, yFinUp);
                }

                if (xx != yx) {
                    // fan line angles in degrees, relative to the base line
                    double[] angles = {-37.5, -30.0, -26.25, -18.75, 37.5, 30.0, 26.25, 18.75};
                    double ladoo;
                    if (xx != yx)
                        ladoo = (double) xx - yx;
                    else
                        ladoo = 1.0;
                    double m = ((double) yyIni - yyFin) / ladoo;
                    double b = yyIni - m * xx;
                    // This is the base angle in degrees, from the screen-space slope; each fan
                    // line uses that angle minus an offset from the table.
                    double graus = Math.atan(m) / Math.PI * 180.0;
                    for (int i = 0; i < 8; i++) {
                        double angulo = graus - angles[i];
                        int endX = farX;
                        // Past plus or minus 90 degrees the line points the other way, so its end
                        // x changes side.
                        if (Math.abs(angulo) > 90.0)
                            endX = -endX;
                        drawClippedLine(g2, xx, yyIni, endX,
                                (int) (Math.tan(angulo * Math.PI / 180.0) * endX + b));
                    }
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            if (type == 10) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    int x1 = xForIndex(o.getStartIndex());
                    int x2 = xForIndex(o.getEndIndex());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, DASH_GAP, 0.0F));
                    if (hover) {
                        if (dragStartHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getStartIndex()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (dragEndHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getEndIndex()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }

                    int x;
                    if (x1 < x2) {
                        x = x1;
                        drawClippedLine(g2, Math.max(0, x1), yyIni, Math.max(0, x2),
                                yyFin);
                    } else {
                        x = x2;
                        drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x1),
                                yyIni);
                    }
                    g2.setStroke(sto);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                    if (x == yx)
                        x = Math.min(xx, yx);

                    double value = o.getY1();
                    double value2 = o.getY2();
                    // Level values run from y1 toward y2 by the percentages in fs: y1 100, y2 200
                    // and a 61.8 level give 161.8.
                    double sep = value2 - value;

                    // The asterisk is replaced by decimalPlaces, so 2 yields "%,.2f" and a level
                    // prints as 1,234.57.
                    String format = "%,.*f";
                    format = format.replace("*",
                            String.format("%d", decimalPlaces));
                    for (int i = 0; i < fs.getLevels().length; i++) {
                        double levelValue = value + sep * fs.getLevels()[i] / 100.0;
                        int levelY = c2.valueToY(levelValue);
                        drawClippedLine(g2, Math.max(0, x), levelY, Math.max(0, Math.max(xx, yx)), levelY);
                        // With a zero stroke width, a 3-pixel tick marks the start of each level.
                        if (o.getStrokeWidth() == 0) {
                            drawClippedLine(g2, Math.max(0, x), levelY - 1, Math
                                    .max(0, x), levelY + 1);
                        }
                        // Option 2 hides the labels; option 1 right-aligns them at the drawable
                        // edge, or at the later point while selected.
                        if (o.getOptions() != 2) {
                            int textX = x + 1;
                            String val = String.format(" (%,.1f%s)",
                                    fs.getLevels()[i], "%");
                            String val2 = String.format(format, levelValue);
                            String val3 = String.format("%s", val2) + val;

                            int stringWidth = UiUtils.stringWidth(val3,
                                    this.boldFont2);
                            if (o.getOptions() == 1) {
                                if (!selected) {
                                    textX = panelWidth - rightMargin - 4
                                            - stringWidth;
                                } else {
                                    textX = Math.max(x1, x2) - stringWidth;
                                }
                            }
                            // While selected, labels are drawn only when the segment is wider than
                            // the text.
                            if (!selected
                                    || Math.abs(x1 - x2) > stringWidth)
                                g2.drawString(val3, Math.max(0, textX), levelY -
                                        3);
                        }
                    }
                }
            } else if (type == 11) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    int x1 = xForIndex(o.getStartIndex());
                    int x2 = xForIndex(o.getEndIndex());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, DASH_GAP, 0.0F));
                    if (hover) {
                        if (dragStartHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getStartIndex()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (dragEndHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getEndIndex()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }
                    drawClippedLine(g2, x1, yyIni, x2, yyFin);
                    if (o.getThirdIndex() >= 0) {
                        int x3 = xForIndex(o.getThirdIndex());
                        int y3 = c2.valueToY(o.getY3());
                        if (hover && dragThirdHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getThirdIndex()) - 3), y3 - 3,
                                    6, 6, 0, 360);
                        // The second leg and the levels appear unless the element is selected
                        // without being both resized and dragged.
                        if (!selected || resizing && dragging) {
                            drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x3), y3);
                        }
                        g2.setStroke(sto);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
                        if (!selected || resizing && dragging) {
                            int levelY = 0;
                            double value = o.getY1();
                            double value2 = o.getY2();
                            double base = o.getY3();
                            // Extension levels project the first leg from the third point: y1 100,
                            // y2 150, y3 120 and a 161.8 extension give 120 + 80.9 = 200.9.
                            double sep = value - value2;

                            String format = "%,.*f";
                            format = format.replace("*",
                                    String.format("%d", decimalPlaces));
                            for (int i = 0; i < fs.getExtensions().length; i++) {
                                double levelValue = base - sep * fs.getExtensions()[i] / 100.0;
                                levelY = c2.valueToY(levelValue);
                                // Extension levels run from the third point to the drawable edge.
                                drawClippedLine(g2, Math.max(0, x3), levelY, panelWidth - rightMargin, levelY);
                                if (o.getStrokeWidth() == 0) {
                                    drawClippedLine(g2, Math.max(0, x3), levelY - 1, Math
                                            .max(0, x3), levelY + 1);
                                }
                                if (o.getOptions() != 2) {
                                    int textX = x3 + 1;
                                    String val = String.format(" (%,.1f%s)",
                                            fs.getExtensions()[i], "%");
                                    String val2 = String.format(format, levelValue);
                                    String val3 = String.format("%s", val2) + val;
                                    if (o.getOptions() == 1) {
                                        textX = panelWidth - rightMargin - 4
                                                - UiUtils.stringWidth(val3, this.boldFont2);
                                    }
                                    g2.drawString(val3, Math.max(0, textX), levelY - 3);
                                }
                            }
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
                            g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                    4.0F, DASH_GAP, 0.0F));
                            // The dashed guide runs from the third point across the first leg's
                            // width to the y of the last level drawn.
                            drawClippedLine(g2, Math.max(0, x3), y3,
                                    Math.max(0, x3 + Math.abs(x1 - x2)), levelY);
                            g2.setStroke(sto);
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }
                }
            } else if (type == 26) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    int x1 = xForIndex(o.getStartIndex());
                    int x2 = xForIndex(o.getEndIndex());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, DASH_GAP, 0.0F));
                    if (hover) {
                        if (dragStartHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getStartIndex()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (dragEndHandle)
                            g2.fillArc(Math.max(0, xForIndex(o.getEndIndex()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }
                    int x;
                    if (x1 < x2) {
                        x = x1;
                        drawClippedLine(g2, Math.max(0, x1), yyIni, Math.max(0, x2),
                                yyFin);
                    } else {
                        x = x2;
                        drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x1),
                                yyIni);
                    }
                    g2.setStroke(sto);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);

                    if (x == yx)
                        x = Math.min(xx, yx);

                    double value = o.getY1();
                    double value2 = o.getY2();
                    double sep = value2 - value;

                    float[] levels = o.getLevels();
                    String format = "%,.*f";
                    format = format.replace("*",
                            String.format("%d", decimalPlaces));
                    for (int i = 0; levels != null && i < levels.length; i++) {
                        // Here levels are fractions, not percentages, and go away from y2: y1 100,
                        // y2 95 and level 2 give 110. A null level array draws nothing.
                        double levelValue = value - sep * levels[i];
                        int levelY = c2.valueToY(levelValue);
                        drawClippedLine(g2, Math.max(0, x), levelY, Math.max(0, Math
                                .max(xx, yx)), levelY);

                        if (o.getStrokeWidth() == 0) {
                            drawClippedLine(g2, Math.max(0, x), levelY - 1, Math
                                    .max(0, x), levelY + 1);
                        }

                        if (!selected && o.getOptions() != 2) {
                            int textX = x + 1;
                            // The label adds the distance from y1 and the percent change from y1.
                            String val = String.format(" (%,.2f   %,.2f%s)",
                                    levelValue - value, (levelValue / value - 1.0) * 100.0, "%");
                            String val2 = String.format(format, levelValue);
                            String val3 = String.format("%s", val2) + val;

                            if (o.getOptions() == 1) {
                                textX = panelWidth - rightMargin - 4
                                        - UiUtils.stringWidth(val3, this.boldFont2);
                            }
                            g2.drawString(val3, Math.max(0, textX), levelY - 3);
                        }
                        // The two fixed labels mark y1 and y2, to the left of the start.
                        if (selected || hover) {
                            String fpos = "Entrada";
                            String fpos2 = "Stop";
                            g2.drawString(fpos, Math.max(0, x) - 5
                                    - UiUtils.stringWidth(fpos, this.boldFont2),
                                    c2.valueToY(o.getY1()) + 2);
                            g2.drawString(fpos2, Math.max(0, x) - 5
                                    - UiUtils.stringWidth(fpos2, this.boldFont2),
                                    c2.valueToY(o.getY2()) + 2);
                        }
                    }
                }
            } else if (type != 2) {
                if (type == 4) {
                    // Float.MIN_VALUE marks a missing summary value
                    if (o.getSummaryIndex() != -1
                            && (valIni = c2.getSeries(0).getSummary(o.getSummaryIndex())) != 1.401298464324817e-45) {
                        yyIni = c2.valueToY(valIni);
                    }
                    // yyFin copies yyIni, so the line is horizontal, at the summary value when one
                    // exists.
                    yyFin = yyIni;
                }

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                if ((type == 3 || type == 6 || type == 4 || type == 20)
                        && o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                }
                // Hovered elements show a 6-pixel handle at whichever end is being dragged.
                if ((type == 3 || type == 6 || type == 7 || type == 8 || type == 9 || type == 20
                        || type == 15 || type == 16 || type == 17 || type == 12 || type == 13
                        || type == 19 || type == 14 || type == 18)
                        && o.getStartIndex() >= 0 && o.getEndIndex() >= 0 && hover) {
                    if (dragStartHandle)
                        g2.fillArc(xx - 3, yyIni - 3, 6, 6, 0, 360);
                    else if (dragEndHandle)
                        g2.fillArc(yx - 3, yyFin - 3, 6, 6, 0, 360);
                    // A channel shows a second handle anchorOffset pixels from the main one.
                    if (type == 6) {
                        if (dragStartHandle)
                            g2.fillArc(xx - 3, yyIni - 3 + anchorOffset, 6, 6, 0, 360);
                        else if (dragEndHandle)
                            g2.fillArc(yx - 3, yyFin - 3 + anchorOffset, 6, 6, 0, 360);
                    }
                }
                // The channel's second line is offset by the pixel distance between y1 and
                // channelY, so it stays parallel to the first.
                if (type == 6 && o.getStartIndex() >= 0 && o.getEndIndex() >= 0
                        && (!selected || resizing && dragging)) {
                    int offset = c2.valueToY(o.getY1()) - c2.valueToY(o.getChannelY());
                    drawClippedLine(g2, xx, yyIni + offset, yx, yyFin + offset);
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            // With a zero stroke width, a 3-pixel tick marks the start.
            if (type == 4 && o.getStrokeWidth() == 0) {
                drawClippedLine(g2, xx, yyIni - 1, xx, yyIni + 1);
            }

            // Within this block only types 2 and 4 reach here. They get a price label from valIni,
            // unless type 4 uses option 2.
            if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 10
                    && type != 11 && type != 12 && type != 13 && type != 19 && type != 14
                    && type != 20 && type != 15 && type != 16 && type != 17 && type != 18
                    && type != 26 && (type != 4 || o.getOptions() != 2)) {
                int yText = 3;
                int xText = xx + 1;
                String format = "%,.*f";
                format = format.replace("*",
                        String.format("%d", decimalPlaces));
                String val = String.format(format, valIni);
                if (type == 2) {
                    yText = 0;
                }
                if (type == 4 && o.getOptions() == 1) {
                    int stringWidth = UiUtils.stringWidth(val, this.boldFont2);
                    xText = panelWidth - rightMargin - 4 - stringWidth;
                }
                g2.drawString(val, xText, yyIni - yText);
            }
        }

        // Restore the stroke saved on entry and leave antialiasing off for the next element.
        g2.setStroke(stroke);
        resetPaintState(g2);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
