package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/**
 * Main chart drawing area. Draws the chart panes with their series,
 * labels and annotations, and listens to mouse and keyboard input.
 */
final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener,
        KeyListener, MouseListener, MouseMotionListener, MouseWheelListener,
        Runnable, ChangeListener {

    private int scrollOffset = 0;
    private int barWidth = 8;       // width of each bar in pixels
    private float zoomFactor = 1.0F; // column zoom factor
    int visibleCount = 0;
    private int firstIndex = 0;
    private int hoverIndex2 = -1;
    private int hoverIndexAlt = -1;
    private int paneHeight = 0;     // height of the item area
    private int paneWidth = 0;      // width of the item area
    private int profileWidth = 0;
    private int mouseX2 = 0;        // last mouse x
    private int mouseY = 0;         // last mouse y
    int decimalPlaces = 2;
    private static ChartCanvas pixelBuffer = null;
    private float visibleSpan = 0.0F;
    int hoverIndex3 = 0;
    private int rightMargin = 65;   // px of right margin
    private long lastRepaintTime;
    private long lastUpdateTime;
    boolean dragging = false;
    private boolean isEditing = false;
    private ChartLayout chartLayout = null;
    private Item contextItem = null;
    private Font labelFont;
    private Font boldFont;
    private Font axisFont;
    private final BasicStroke dashedStroke = new BasicStroke(1.0F, 0, 0, 1.0F, dashPattern, 0.0F);
    PriceSeries dataSource = null;
    ArrayList items = null;
    ArrayList annotations = null;
    ThemeColors theme;
    ChartSettings settings = new ChartSettings();
    private JPopupMenu contextMenu = null;
    Calendar calendar = null;
    private int barOffset;
    private int labelLineHeight;
    private int fontAscent;
    private int tagPadding;
    private int baselineOffset;

    // ── ChartCanvas.paintSeries ──────────────────────────────────────────────

    /**
     * Master series renderer: dispatches each {@link ChartSeries} in the
     * chart to the appropriate low‑level draw method, then paints any
     * user {@link Annotation} markups on top.
     */
    private void paintSeries(Graphics2D g, Chart chart) {
        for (int i = 0; i < chart.getSeriesCount(); i++) {
            // A series that throws is skipped, and the remaining series still draw.
            try {
                ChartSeries series = chart.getSeries(i);
                int seriesType = series.getSeriesType();

                if (seriesType == 1) {
                    PriceSeries ps = (PriceSeries) series;
                    int chartId = ps.type2;
                    if (chartId == 5) {
                        drawColumns(g, series, false,
                            series.getColor(6),
                            series.getColor(7),
                            series.getColor(8), true);
                    }
                } else if (seriesType == 9) {
                    drawBandSeries(g, series, true);
                } else if (seriesType == 16) {
                    drawLineSeries(g, series, true);
                } else if (seriesType == 42) {
                    drawHistogramSeries(g, series, true);
                } else if (seriesType == 44) {
                    drawSegmentSeries(g, series, true);
                } else if (seriesType == 56) {
                    drawRowSeries(g, series, true);
                } else if (seriesType == 18) {
                    drawBarSeries(g, series, true);
                } else if (seriesType == 65) {
                    // Horizontal two-coloured profile bars drawn from the left edge of the visible bars
                    ShadeSeries shade = (ShadeSeries) series;
                    float[][] plotData = shade.buildProfile(
                        dataSource.getItems(), firstIndex, firstIndex + visibleCount);

                    if (plotData != null) {
                        // Each profile half gets (profileWidth - 10) / 2 px, scaled by the row's
                        // fraction. For example, profileWidth 110 and a fraction of 0.4 give a
                        // width of 20 px.
                        float halfWidth = (profileWidth - 10) / 2.0F;
                        int x = rowBaseline() - 2 - scrollOffset + (barWidth / 4);
                        for (int p = 0; p < plotData.length; p++) {
                            int y_bottom = shade.pixelAt(plotData[p][0]);
                            int y_top = shade.pixelAt(plotData[p][1]);
                            int w1 = (int) (halfWidth * plotData[p][2]);
                            int w2 = (int) (halfWidth * plotData[p][3]);
                            // Leaves a 1 px gap above and below each row (hence the fill at y_top
                            // + 1) and never goes below 1 px in height.
                            int h = Math.max(Math.abs(y_top - y_bottom) - 2, 1);

                            if (w1 > 0) {
                                g.setColor(shade.getColor(0));
                                g.fillRect(x, y_top + 1, w1, h);
                            }
                            if (w2 > 0) {
                                g.setColor(shade.getColor(1));
                                // The second colour starts where the first ends, so the two parts
                                // sit side by side.
                                g.fillRect(x + w1, y_top + 1, w2, h);
                            }
                        }
                    }
                } else if (seriesType == 66) {
                    drawStripSeries(g, series, true);
                } else if (seriesType == 76) {
                    drawSplitSeries(g, series, true);
                } else if (seriesType == 118) {
                    drawCoordSeries(g, series, true);
                }
            } catch (Exception _ex) {
            }
        }

        // ── Paint the type 1 annotations of this chart as a band between two lines ──
        if (annotations != null && annotations.size() > 0) {
            for (int i = 0; i < annotations.size(); i++) {
                // A failing annotation is skipped, and the others still paint.
                try {
                    Annotation annot = (Annotation) annotations.get(i);
                    if (annot.type == 1 && annot.scope == chart.index) {
                        int prevX = 0;
                        int prevY2 = 0;
                        int y2 = 0;
                        int prevY1 = 0;
                        int y1 = 0;
                        int index = annot.extra;
                        int x = rowBaseline() - 2 - scrollOffset + (barWidth / 4);
                        double[][] vals = annot.weightGrid;
                        if (vals != null) {
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                            Color c1 = new Color(annot.fillColor.getRed(),
                                    annot.fillColor.getGreen(),
                                    annot.fillColor.getBlue(), 150);
                            Color c2 = new Color(annot.altColor.getRed(),
                                    annot.altColor.getGreen(),
                                    annot.altColor.getBlue(), 150);

                            // The clamp range reaches 10 px above the pane and 20 px below it, so
                            // values far off screen still draw a band running to the edge.
                            double max = chart.pixelToValue(chart.originY - 10f);
                            double min = chart.pixelToValue(chart.originY + chart.height + 20f);
                            float xDrawOffset = x;

                            boolean flag = false;
                            for (int pos = firstIndex; pos < firstIndex + visibleCount; pos++) {
                                if (pos >= index) {
                                    double val1 = vals[0][pos];
                                    double val2 = vals[1][pos];
                                    // Float.MIN_VALUE in either row marks a missing value; such
                                    // bars are skipped but still advance x below.
                                    if (val1 != Float.MIN_VALUE && val2 != Float.MIN_VALUE) {
                                        if (val1 < min) val1 = min;
                                        if (val2 < min) val2 = min;
                                        if (val1 > max) val1 = max;
                                        if (val2 > max) val2 = max;
                                        y1 = chart.valueToPixel(val1);
                                        y2 = chart.valueToPixel(val2);
                                        // The first valid point only records its y. Filling starts
                                        // once a previous point exists, so the band always begins
                                        // at its second valid point.
                                        if (!flag && (prevY1 > 0 || prevY2 > 0)) {
                                            flag = true;
                                        }
                                        if (prevX > 0 && flag) {
                                            int maxStep = barWidth;
                                            if (zoomFactor > 1.0f) maxStep++;

                                            // Fills each pixel column between the previous x and
                                            // this one. The extra column when zoomed in covers the
                                            // gap left by truncating the fractional x.
                                            for (int j = 0; j < maxStep; j++) {
                                                int prevPrevY = spanAt(prevX, prevY1, x, y1, j);
                                                int prevY = spanAt(prevX, prevY2, x, y2, j);
                                                // A smaller pixel y is higher on screen, so c1 shows
                                                // where the first line lies above the second and c2
                                                // shows the reverse.
                                                if (prevPrevY < prevY) {
                                                    g.setColor(c1);
                                                } else {
                                                    g.setColor(c2);
                                                }
                                                g.drawLine(prevX + j, prevPrevY, prevX + j, prevY);
                                            }
                                        }
                                    }
                                }
                                // Runs for every bar, drawn or not, so x stays in step with the
                                // bars. y1 and y2 are not reset, so a skipped bar carries the last
                                // valid y forward.
                                prevX = x;
                                prevY2 = y2;
                                prevY1 = y1;
                                // When zoomed, x is kept as a float sum and truncated each time,
                                // so rounding never builds up. For example, barWidth 8 at zoom 1.3
                                // gives 10.4, 20.8, 31.2, which draw at 10, 20, 31.
                                if (zoomFactor == 1.0f) {
                                    x += barWidth;
                                } else {
                                    xDrawOffset += barWidth * zoomFactor;
                                    x = (int) xDrawOffset;
                                }
                            }
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }
                } catch (Exception _ex) {
                }
            }
        }
    }

    // ── ChartCanvas.formatValue ──────────────────────────────────────────────

    /**
     * Formats a price‑axis value to the appropriate precision.
     * Values of 1 000 000 and more are shown in millions with an "M" suffix,
     * with 2, 1 or 0 decimal places; smaller values use {@link #decimalPlaces}.
     */
    private String formatValue(double value) {
        String suffix = "";
        double divisor = 1.0D;
        double absVal = Math.abs(value);

        String fmt;
        if (absVal >= 1e6) {
            // Values of one million or more are shown in millions. For example, 12 345 678 becomes
            // "12.3M" and 1 500 000 becomes "1.50M". Since the test uses the absolute value,
            // negatives format the same way.
            if (absVal < 1e7) fmt = "%,.2f%s";
            else if (absVal < 1e8) fmt = "%,.1f%s";
            else fmt = "%,.0f%s";
            divisor = 1e6;
            suffix = "M";
        } else {
            // Builds the format from decimalPlaces, so 2 gives "%,.2f%s" and 1234.5 gives
            // "1,234.50". Grouping follows the default locale of String.format.
            String pattern = "%,.*f%s".replace("*", String.format("%d", decimalPlaces));
            fmt = pattern;
        }
        return String.format(fmt, value / divisor, suffix);
    }

    // ── ChartCanvas.paintLegend ──────────────────────────────────────────────

    /**
     * Paints the price‑axis fly‑out labels for each chart pane of the
     * given group, while the mouse is over the chart or the settings ask for it.
     */
    private void paintLegend(Graphics2D g, int type) {
        // contextMenu must be set before painting. No labels appear while the menu is open or
        // while editing.
        if (contextMenu.isVisible()) return;
        if (isEditing) return;

        boolean show = false;
        // Labels show only while the mouse is inside the item area (left of the right margin,
        // above the bottom 20 px) and not dragging, unless showExtensions forces them on.
        if (mouseX2 > 0 && mouseY > 0
                && mouseX2 < paneWidth - rightMargin
                && mouseY < paneHeight - 20
                && !dragging) {
            show = true;
        } else if (settings.showExtensions) {
            show = true;
        }

        if (!show) return;
        if (items == null || items.size() <= 0) return;

        int colWidth = columnsWidth();
        for (int k = 0; k < items.size(); k++) {
            Chart chart = (Chart) items.get(k);
            // Group 0 panes follow hoverIndex2 and the other groups follow hoverIndexAlt. A value
            // of -1 labels every pane; any other value labels only the pane at that pos.
            int i = chart.getSeries(0).getGroup() == 0 ? hoverIndex2 : hoverIndexAlt;
            if (i != -1 && i != chart.pos) continue;
            if (chart.getSeries(0).getGroup() != type) continue;

            ArrayList tags = new ArrayList();
            collect:
            if (chart.series != null && chart.series.size() > 0) {
                // A price chart with its axis shown uses only its own values, and the labelled
                // break skips the other series.
                if (chart.getChartType() == 1) {
                    PriceSeries price1 = (PriceSeries) chart.series.get(0);
                    if (price1.showAxis) {
                        tags.addAll(price1.computeValues(colWidth, decimalPlaces));
                        break collect;
                    }
                }
                for (int i1 = 0; i1 < chart.series.size(); i1++) {
                    ChartSeries price = (ChartSeries) chart.series.get(i1);
                    ArrayList columns;
                    if ((columns = price.computeValues(colWidth, decimalPlaces)) != null && columns.size() > 0) {
                        // Drop labels already collected with the same value and colour
                        ArrayList bounds = null;
                        // Drops new labels that exactly equal a collected label in both value and
                        // colour, so overlaid series do not stack identical tags.
                        for (int col = 0; col < columns.size(); col++) {
                            for (int j = 0; j < tags.size(); j++) {
                                PlotPoint tagA = (PlotPoint) columns.get(col);
                                PlotPoint tagB = (PlotPoint) tags.get(j);
                                boolean isSame = false;
                                if (tagB != null && tagA.value == tagB.value
                                        && tagA.color.equals(tagB.color)) {
                                    isSame = true;
                                }
                                if (isSame) {
                                    if (bounds == null) bounds = new ArrayList();
                                    bounds.add((PlotPoint) columns.get(col));
                                }
                            }
                        }
                        if (bounds != null && bounds.size() > 0) {
                            for (int bound = 0; bound < bounds.size(); bound++) {
                                columns.remove(bounds.get(bound));
                            }
                        }
                        if (columns.size() > 0) {
                            tags.addAll(columns);
                        }
                    }
                }
            }

            if (tags.size() > 0) {
                int baseY = (int) chart.originY;
                int height = (int) chart.height;
                paintTagLabels(g, tags, baseY, height);
            }
        }
    }

    // ── ChartCanvas.paintTagLabels ───────────────────────────────────────────

    /**
     * Paints colored tag boxes on the price axis. Overlapping labels are
     * moved apart before drawing.
     */
    private void paintTagLabels(Graphics2D g, ArrayList tags, int originY, int height) {
        if (tags == null) return;

        int changeNeeded = 0;
        // Each label takes a slot of 17 + tagPadding px, while the box drawn is 15 + tagPadding
        // px, which leaves 2 px between stacked boxes.
        int labelH = 17 + tagPadding;

        // ── Anti‑collision ─────────────────────────────────────────
        if (tags.size() > 1 && height > tags.size() * labelH) {
            // PlotPoint must be Comparable. The passes below treat neighbours in the sorted list
            // as neighbours on screen.
            Collections.sort(tags);
            for (int k = 0; k < tags.size() - 1; k++) {
                PlotPoint tag = (PlotPoint) tags.get(k);
                PlotPoint next = (PlotPoint) tags.get(k + 1);
                // Two labels overlap when their y values are less than 18 px apart. The lower one
                // is pushed down one slot if it stays clear of the pane bottom.
                if (tag.db + 9 > next.db - 9) {
                    if (tag.db + labelH < originY + height - (labelH + 1)) {
                        next.db = tag.db + labelH;
                    } else {
                        changeNeeded = 1;
                    }
                }
            }

            if (changeNeeded == 1) {
                changeNeeded = 0;
                // The downward pass ran out of room, so this pass pushes labels up from the bottom
                // while they stay below originY.
                for (int k = tags.size() - 1; k > 0; k--) {
                    PlotPoint plotpoint3 = (PlotPoint) tags.get(k);
                    PlotPoint plotpoint4 = (PlotPoint) tags.get(k - 1);
                    if (plotpoint4.db + 9 > plotpoint3.db - 9) {
                        if (plotpoint3.db - labelH > originY) {
                            plotpoint4.db = plotpoint3.db - labelH;
                        } else {
                            changeNeeded = 1;
                        }
                    }
                }

                // Still no room: spread the labels evenly around the pane's middle
                if (changeNeeded == 1) {
                    // Stacks all labels centred in the pane. For example, with height 200, four
                    // tags and labelH 20, the first starts at originY + 60.
                    int y = originY + (height - tags.size() * labelH) / 2;
                    for (int i1 = 0; i1 < tags.size(); i1++) {
                        ((PlotPoint) tags.get(i1)).db = y + i1 * labelH;
                    }
                }
            }
        }

        // ── Draw each label ────────────────────────────────────────
        for (int index = 0; index < tags.size(); index++) {
            PlotPoint pt = (PlotPoint) tags.get(index);
            // pt.y1 is the value's own y and pt.db is the label's possibly moved y. A label is
            // skipped when either lies outside the pane.
            if (pt.y1 > originY + height || pt.db > originY + height) continue;
            if (pt.y1 < originY || pt.db < originY) continue;

            Color colour = pt.color;
            int x1 = pt.y1;
            int y1 = pt.db;
            String s = pt.text;

            if (s != null && s.length() > 0 && !isEditing) {
                int textW = UiUtils.stringWidth(s, axisFont);

                g.setColor(colour);
                g.fillRect(paneWidth - (rightMargin - 5),
                    y1 - 8 - fontAscent + baselineOffset,
                    textW + 6, 15 + tagPadding);

                g.setColor(theme.tagBorder);
                g.drawRect(paneWidth - (rightMargin - 5),
                    y1 - 8 - fontAscent + baselineOffset,
                    textW + 6, 15 + tagPadding);

                // Dark fills get white text and light fills get black text.
                if (UiUtils.luminance(colour) < 0.5f) {
                    g.setColor(Color.white);
                } else {
                    g.setColor(Color.black);
                }
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g.setFont(axisFont);
                g.drawString(s, paneWidth - (rightMargin - 9),
                    y1 + 4 + baselineOffset);

                g.setColor(colour);
                // The leader line joins the value's y at the axis edge to the moved label.
                g.drawLine(paneWidth - rightMargin + 1, x1,
                    paneWidth - (rightMargin - 4), y1);

                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }
    }

    // ── ChartCanvas.paintLegendSwatches ──────────────────────────────────────

    /**
     * Paints inline colour swatches and labels for each MA series in the
     * chart's legend row.
     */
    private void paintLegendSwatches(Graphics2D g, Chart chart) {
        int x = 5;
        int y = (int) chart.originY + 9;
        Shape oldClip = g.getClip();
        int maxW = paneWidth - rightMargin - 5;
        // Clips the legend to a 22 px strip left of the right margin so long rows are cut off. The
        // old clip is restored at the end.
        g.setClip(0, y, maxW, 22);

        for (int i = 0; i < chart.getSeriesCount(); i++) {
            ChartSeries series = chart.getSeries(i);
            if (series.getSeriesType() != 10) continue;

            MovingAverage ma = (MovingAverage) series;
            MovingAverageType maType = ma.maType;
            PriceSource priceSource = ma.priceSource;
            String label = MovingAverage.buildLabel(maType, priceSource, ma.getCount(), ma.offset, 0);

            Color color1 = ma.getColor(0);
            Color color2 = ma.getColor(1);

            g.setFont(labelFont);
            g.setColor(theme.legendBackground);
            g.fillRect(x, y + 5, UiUtils.stringWidth(label, labelFont) + 28, 18);

            // One colour, or a null second colour, gives a single 2 px line. Two colours give two
            // stacked lines.
            if (color2 == null || color1.equals(color2)) {
                g.setColor(color1);
                g.fillRect(x + 3, y + 12, 15, 2);
            } else {
                g.setColor(color1);
                g.fillRect(x + 3, y + 11, 15, 2);
                g.setColor(color2);
                g.fillRect(x + 3, y + 13, 15, 2);
            }

            g.setColor(theme.textColor);
            g.drawString(label, x + 23, (y + 17) + labelLineHeight);
            // Moves past the 28 px box padding plus 3 px of spacing.
            x += 31 + UiUtils.stringWidth(label, labelFont);
        }

        g.setClip(oldClip);
    }

    // ── ChartCanvas.paintTradeMarkers ────────────────────────────────────────

    /**
     * Paints a "T" above and an "F" below every visible bar that has an
     * entry in the price series' upper and lower mark lists.
     */
    private void paintTradeMarkers(Graphics2D g, Chart chart) {
        if (chart.getChartType() != 1) return;

        PriceSeries p = (PriceSeries) chart.getSeries(0);
        ArrayList ups = p.upMarks;
        ArrayList downs = p.downMarks;

        int c01 = 0;
        int c02 = 0;
        int x = rowBaseline() - 2;
        g.setFont(boldFont);
        g.setColor(theme.textColor);
        float xDrawOffset = x;

        ArrayList items1 = null;
        if (dataSource != null) items1 = dataSource.getItems();
        if (items1 == null) return;

        // The last two items never get markers, and with fewer than three items nothing is drawn.
        int last = items1.size() - 2;

        for (int pos = firstIndex; pos < firstIndex + visibleCount && pos < last; pos++) {

            // ── "T" above the bar ────────────────────────────────────
            if (ups != null && ups.size() > 0) {
                // The search resumes at the last matched index, which only finds every mark if ups
                // is ordered by pos. Only the first match for a bar is drawn.
                int c04 = c01;
                for (boolean hasPositions = false; c04 < ups.size() && !hasPositions; c04++) {
                    TradeRecord item = (TradeRecord) ups.get(c04);
                    if (item.pos == pos) {
                        g.drawString("T", x - 1, chart.valueToPixel(item.open) - 4);
                        c01 = c04;
                        hasPositions = true;
                    }
                }
            }

            // ── "F" below the bar ────────────────────────────────────
            if (downs != null && downs.size() > 0) {
                // The same resume rule applies here, so downs must also be ordered by pos.
                int c06 = c02;
                for (boolean hasPositions = false; c06 < downs.size() && !hasPositions; c06++) {
                    TradeRecord item = (TradeRecord) downs.get(c06);
                    if (item.pos == pos) {
                        g.drawString("F", x - 1,
                                (chart.valueToPixel(item.close) + 14) + barOffset);
                        c02 = c06;
                        hasPositions = true;
                    }
                }
            }

            if (zoomFactor == 1.0f) {
                x += barWidth;
            } else {
                xDrawOffset += barWidth * zoomFactor;
                x = (int) xDrawOffset;
            }
        }
    }
}
