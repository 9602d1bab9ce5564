package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

// Chart panel: paints the price panes, the time axis labels and the overlays drawn on top of them.
final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
    private int scrollOffset = 0;
    private int barWidth = 8;
    /**
     * A value of exactly 1.0 selects integer bar stepping; any other value uses float positions.
     */
    private float zoom = 1.0F;
    int visibleCount = 0;
    private int firstIndex = 0;
    /**
     * -1 means no pane is hovered on layer 0; otherwise only the pane with this pos is painted
     * there.
     */
    private int hoverIndex2 = -1;
    /**
     * Same role as hoverIndex2, for layer 1.
     */
    private int bottomRowY = -1;
    private int panelHeight = 0;
    private int panelWidth = 0;
    private int mouseX2 = 0;
    private int mouseY = 0;
    int decimalPlaces = 2;
    private static ChartCanvas instance = null;
    int hoverIndex3 = 0;
    /**
     * Width kept free at the right edge; header fills, buttons and handles end at panelWidth -
     * rightMargin.
     */
    private int rightMargin = 65;
    private long lastRepaintTime;
    private long lastUpdateTime;
    boolean dragging = false;
    private boolean showTime = false;
    boolean compact = false;
    boolean showOverlay = false;
    private boolean draggingRegion = false;
    private boolean draggingLoop = false;
    private boolean draggingMarker = false;
    private boolean alertFlag = false;
    private boolean clickedConfig = false;
    private boolean clickedMaximize = false;
    private boolean clickedNewWindow = false;
    private boolean confirmDelete = false;
    boolean showButtons = true;
    private GradientTextPanel dataModel = null;
    private Font boldFont;
    private Font boldFont2;
    private Font labelFont2;
    private Font axisFont;
    private Font fontCurrent;
    private Font arrowFont;
    Color borderColor = null;
    private final BasicStroke dashStroke = new BasicStroke(1.0F, 0, 0, 1.0F, dashOne, 0.0F);
    PriceSeries dataSource = null;
    private Chart activeItem = null;
    ArrayList items = null;
    ArrayList annotations = null;
    private ArrayList bars = null;
    private ArrayList itemList = new ArrayList();
    ThemeColors theme;
    private Asset annotation = null;
    TimeFrame viewMode = TimeFrame.Diario;
    FibonacciRetracement settings = new FibonacciRetracement();
    int displayMode = 1;
    int toolMode = 27;
    Calendar calendar2 = null;
    Calendar endDate = null;
    /**
     * Portuguese month abbreviations, indexed by Calendar.MONTH with 0 for January.
     */
    private final String[] monthNames = new String[]{"Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez"};
    ArrayList changeListeners;
    private int barOffset;
    private int dotOffset;
    private int baselineOffset;
    private int labelDx;
    private int labelPadY;
    private int barPad;
    private int extraFlag;
    private int extraSpacing;

    // Paints one layer of the chart: time axis labels, the panes with their headers, series and overlays.
    private void paintLayer(Graphics2D g, int layer) {
        int savedWidth = this.panelWidth;
        // Layer 1 is only painted while confirmDelete is set; the width saved above is put back
        // after painting.
        if (!this.confirmDelete && layer == 1) {
            return;
        }

        try {
            int layerHover;
            if (layer == 0) {
                layerHover = this.hoverIndex2;
            } else {
                layerHover = this.bottomRowY;
            }

            // With an odd component width the right-hand layer gets one extra pixel so the two
            // halves fill the whole width; the bump is undone at the end.
            if (layer == 1 && this.getWidth() % 2 != 0) {
                ++this.panelWidth;
            }

            this.paintChart(g, layer);
            // itemList is rebuilt on every paint and holds the records to label, oldest first.
            this.itemList.clear();
            int labelCount;
            if (this.showTime) {
                boolean labelEvery = false;
                TimeFrame frame = this.viewMode;
                // The frame sets the label spacing. Special mode is labelled like Intra1. Custom
                // intervals map by hoverIndex3: up to 14 to Intra10, up to 30 to Intra30, up to 60
                // to Intra60, up to 90 to Intra90, and above that to Intra120. Tick views label
                // any bar that fits.
                if (this.isSpecialMode()) {
                    frame = TimeFrame.Intra1;
                } else if (this.viewMode == TimeFrame.CustomTime) {
                    if (this.hoverIndex3 <= 14) {
                        frame = TimeFrame.Intra10;
                    } else if (this.hoverIndex3 <= 30) {
                        frame = TimeFrame.Intra30;
                    } else if (this.hoverIndex3 <= 60) {
                        frame = TimeFrame.Intra60;
                    } else if (this.hoverIndex3 <= 90) {
                        frame = TimeFrame.Intra90;
                    } else {
                        frame = TimeFrame.Intra120;
                    }
                } else if (this.viewMode == TimeFrame.Ticks1 || this.viewMode == TimeFrame.Ticks10 || this.viewMode == TimeFrame.Ticks100 || this.viewMode == TimeFrame.Ticks1000 || this.viewMode == TimeFrame.CustomTicks) {
                    labelEvery = true;
                }

                // Only Intra1 to Intra5, Intra10 and tick views take the minute-based branch
                // below.
                if (frame != TimeFrame.Intra1 && frame != TimeFrame.Intra2 && frame != TimeFrame.Intra3 && frame != TimeFrame.Intra4 && frame != TimeFrame.Intra5 && frame != TimeFrame.Intra10 && !labelEvery) {
                    // Longer intraday bars: mark changes of day, month and year
                    labelCount = 0;
                    int day = 0;
                    int month = 0;
                    int year = 0;
                    int left = this.barAreaLeft();
                    // The tick sits a quarter bar minus 2 px right of the bar x, less the scroll
                    // offset; barWidth 8 gives 0 - scrollOffset.
                    int tickOffset = this.barWidth / 4 - 2 - this.scrollOffset;
                    float xf = (float) left;
                    ArrayList records = null;
                    if (this.dataSource != null) {
                        records = this.dataSource.getBars();
                    }

                    int x;
                    // At zoom 1 x moves in whole bar widths. Otherwise positions accumulate in the
                    // float xf and are truncated at each step, so rounding does not build up over
                    // many bars. Example: left 10, 50 visible bars and barWidth 8 start x at 10 +
                    // 49 * 8 = 402.
                    if (this.zoom == 1.0F) {
                        x = left + (this.visibleCount - 1) * this.barWidth;
                    } else {
                        x = (int) (xf += (float) (this.visibleCount - 1) * (float) this.barWidth * this.zoom);
                    }

                    int lastX = x;

                    // Walks from the newest visible bar back to the oldest. k > 0 is needed
                    // because each step reads the previous record.
                    for (int k = this.firstIndex + this.visibleCount - 1; k >= this.firstIndex && k > 0; --k) {
                        // The first bar is always tested; after a label, bars within 120 px of it
                        // are skipped, so labels never crowd.
                        if (labelCount == 0 || x < lastX - 120) {
                            TradeRecord mark = null;
                            TradeRecord record = (TradeRecord) records.get(k);
                            Calendar date = record.date;
                            Calendar prevDate = ((TradeRecord) records.get(k - 1)).date;
                            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
                            // Tracking starts from the newest visible bar.
                            if (year == 0) {
                                year = date.get(1);
                                month = date.get(2);
                                day = date.get(5);
                            }

                            // Marks the first bar of a new day: the previous record is on a
                            // different day from both this bar and the day already tracked.
                            if (prevDate.get(5) != day && prevDate.get(5) != date.get(5)) {
                                mark = record;
                                day = date.get(5);
                            }

                            if (prevDate.get(2) != month && prevDate.get(2) != date.get(2)) {
                                mark = record;
                                month = date.get(2);
                            }

                            if (prevDate.get(1) != year && prevDate.get(1) != date.get(1)) {
                                mark = record;
                                year = date.get(1);
                            }

                            if (mark != null) {
                                // The scan runs newest first, so inserting at the front keeps
                                // itemList oldest first.
                                if (this.itemList.size() > 0) {
                                    this.itemList.add(0, mark);
                                } else {
                                    this.itemList.add(mark);
                                }

                                lastX = x;
                                ++labelCount;
                            }
                        }

                        if (this.zoom == 1.0F) {
                            x -= this.barWidth;
                        } else {
                            x = (int) (xf -= (float) this.barWidth * this.zoom);
                        }
                    }

                    for (int k = 0; k < this.itemList.size(); ++k) {
                        String label = null;
                        TradeRecord record = (TradeRecord) this.itemList.get(k);
                        Color color = this.theme.colorSlotE;
                        Calendar date = record.date;
                        // The checks go day, month, year, so a coarser change overwrites the
                        // label: a new year shows the year, not the month or day. day, month and
                        // year still hold the values left by the scan, which is why k == 0 forces
                        // a label.
                        if (k == 0 || day != date.get(5)) {
                            day = date.get(5);
                            label = String.format("%td", date);
                        }

                        if (k == 0 || month != date.get(2)) {
                            color = this.theme.colorSlotF;
                            month = date.get(2);
                            label = this.monthNames[month];
                        }

                        if (k == 0 || year != date.get(1)) {
                            color = this.theme.colorSlotF;
                            year = date.get(1);
                            label = Integer.toString(date.get(1));
                        }

                        if (label != null) {
                            // The oldest label always names the month, in the highlight color,
                            // whatever changed.
                            if (k == 0) {
                                label = this.monthNames[date.get(2)];
                                color = this.theme.colorSlotF;
                            }

                            int barX = this.xForIndex(record.pos);
                            if (this.settings.showLevels) {
                                g.setColor(this.theme.colorSlotC);
                                g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.panelHeight - 21);
                            }

                            g.setColor(this.theme.colorSlotD);
                            // A 4 px tick sits under the chart area; the grid line above stops one
                            // pixel short of it.
                            g.drawLine(barX + tickOffset, this.panelHeight - 20, barX + tickOffset, this.panelHeight - 17);
                            g.setColor(color);
                            g.setFont(this.boldFont);
                            g.drawString(label, barX + tickOffset + this.labelDx, this.panelHeight - 5 + this.labelPadY);
                        }
                    }
                } else {
                    // Short intraday or tick bars: mark round minutes and day changes
                    labelCount = 0;
                    int day = 0;
                    int left = this.barAreaLeft();
                    int tickOffset = this.barWidth / 4 - 2 - this.scrollOffset;
                    float xf = (float) left;
                    ArrayList records = null;
                    if (this.dataSource != null) {
                        records = this.dataSource.getBars();
                    }

                    int x;
                    if (this.zoom == 1.0F) {
                        x = left + (this.visibleCount - 1) * this.barWidth;
                    } else {
                        x = (int) (xf += (float) (this.visibleCount - 1) * (float) this.barWidth * this.zoom);
                    }

                    // Find the first bar of the last visible day, if more than one day is visible
                    int dayStart = -1;
                    Calendar lastDay = null;
                    for (int k = this.firstIndex + this.visibleCount - 1; k >= this.firstIndex && k > 0 && dayStart == -1; --k) {
                        TradeRecord record = (TradeRecord) records.get(k);
                        if (lastDay == null) {
                            lastDay = record.date;
                        } else if (!UiUtils.sameDay(lastDay, record.date)) {
                            // dayStart is the first bar of the newest visible day and the loop
                            // stops there. If every visible bar is on one day it stays -1.
                            dayStart = k + 1;
                        }
                    }

                    int lastX = x;
                    int start;
                    if (dayStart != -1) {
                        start = dayStart;
                    } else {
                        start = this.firstIndex + this.visibleCount - 1;
                    }

                    // These display modes and custom-minute views label any bar, still at least
                    // 120 px apart.
                    if (this.viewMode == TimeFrame.CustomTime || this.displayMode == 9 || this.displayMode == 10 || this.displayMode == 11) {
                        labelEvery = true;
                    }

                    // With a day boundary visible, the backward scan starts at that day's first
                    // bar, and the rest of the newest day is labelled left to right by the pass
                    // below.
                    for (int k = start; k >= this.firstIndex && k > 0; --k) {
                        if (labelCount == 0 || x < lastX - 120) {
                            TradeRecord mark = null;
                            TradeRecord record = (TradeRecord) records.get(k);
                            Calendar date = record.date;
                            Calendar prevDate = ((TradeRecord) records.get(k - 1)).date;
                            if (day == 0) {
                                day = date.get(5);
                            }

                            int minute = date.get(12);
                            // Only round minutes get a label: Intra1 every 5, Intra2 and Intra10
                            // every 10, Intra3 and Intra5 every 15, Intra4 every 20. labelEvery
                            // accepts any bar. The 120 px spacing still applies.
                            if (frame == TimeFrame.Intra1 && minute % 5 == 0 || frame == TimeFrame.Intra2 && minute % 10 == 0 || frame == TimeFrame.Intra3 && minute % 15 == 0 || frame == TimeFrame.Intra4 && minute % 20 == 0 || frame == TimeFrame.Intra5 && minute % 15 == 0 || frame == TimeFrame.Intra10 && minute % 10 == 0 || labelEvery) {
                                mark = record;
                            }

                            // A day change always gets a label, even off a round minute.
                            if (prevDate.get(5) != day && prevDate.get(5) != date.get(5)) {
                                mark = record;
                                day = date.get(5);
                            }

                            if (mark != null) {
                                if (this.itemList.size() > 0) {
                                    this.itemList.add(0, mark);
                                } else {
                                    this.itemList.add(mark);
                                }

                                lastX = x;
                                ++labelCount;
                            }
                        }

                        if (this.zoom == 1.0F) {
                            x -= this.barWidth;
                        } else {
                            x = (int) (xf -= (float) this.barWidth * this.zoom);
                        }
                    }

                    if (dayStart != -1) {
                        int dayX = this.xForIndex(dayStart);
                        int lastLabelX = dayX;
                        day = lastDay.get(5);

                        // lastLabelX starts at the x of dayStart, so that bar, already covered by
                        // the backward pass, is not added twice. Each new label needs to be more
                        // than 120 px right of the previous one.
                        for (int k = dayStart; k < this.firstIndex + this.visibleCount && k < records.size(); ++k) {
                            if (lastLabelX == 0 || lastLabelX < dayX - 120) {
                                TradeRecord mark = null;
                                TradeRecord record = (TradeRecord) records.get(k);
                                Calendar date = record.date;
                                int minute = date.get(12);
                                if (frame == TimeFrame.Intra1 && minute % 5 == 0 || frame == TimeFrame.Intra2 && minute % 10 == 0 || frame == TimeFrame.Intra3 && minute % 15 == 0 || frame == TimeFrame.Intra4 && minute % 20 == 0 || frame == TimeFrame.Intra5 && minute % 15 == 0 || frame == TimeFrame.Intra10 && minute % 10 == 0 || labelEvery) {
                                    mark = record;
                                }

                                if (k == 0 || day != date.get(5)) {
                                    mark = record;
                                    day = date.get(5);
                                }

                                if (mark != null) {
                                    this.itemList.add(mark);
                                    lastLabelX = dayX;
                                    ++labelCount;
                                }
                            }

                            if (this.zoom == 1.0F) {
                                dayX += this.barWidth;
                            } else {
                                dayX = (int) (xf += (float) this.barWidth * this.zoom);
                            }
                        }
                    }

                    for (int k = 0; k < this.itemList.size(); ++k) {
                        TradeRecord record = (TradeRecord) this.itemList.get(k);
                        Color color = this.theme.colorSlotE;
                        Calendar date = record.date;
                        String label;
                        // A label on the same day as the one before shows HH:MM. The first label
                        // and each new day show the day of month in the highlight color.
                        if (k != 0 && day == date.get(5)) {
                            label = String.format("%tH:%tM", date, date);
                        } else {
                            color = this.theme.colorSlotF;
                            day = date.get(5);
                            label = String.format("%td", date);
                        }

                        if (label != null) {
                            if (k == 0) {
                                label = String.format("%td", date);
                                color = this.theme.colorSlotF;
                            }

                            int barX = this.xForIndex(record.pos);
                            if (this.settings.showLevels) {
                                g.setColor(this.theme.colorSlotC);
                                g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.panelHeight - 21);
                            }

                            g.setColor(this.theme.colorSlotD);
                            g.drawLine(barX + tickOffset, this.panelHeight - 20, barX + tickOffset, this.panelHeight - 17);
                            g.setColor(color);
                            g.setFont(this.boldFont);
                            g.drawString(label, barX + tickOffset + this.labelDx, this.panelHeight - 5 + this.labelPadY);
                        }
                    }
                }
            } else {
                // Daily and longer bars: mark changes of month and year
                labelCount = 0;
                int month = 0;
                int year = 0;
                int left = this.barAreaLeft();
                int tickOffset = this.barWidth / 4 - 2 - this.scrollOffset;
                float xf = (float) left;
                ArrayList records = null;
                if (this.dataSource != null) {
                    records = this.dataSource.getBars();
                }

                int x;
                if (this.zoom == 1.0F) {
                    x = left + (this.visibleCount - 1) * this.barWidth;
                } else {
                    x = (int) (xf += (float) (this.visibleCount - 1) * (float) this.barWidth * this.zoom);
                }

                int lastX = x;

                for (int k = this.firstIndex + this.visibleCount - 1; k >= this.firstIndex && k > 0; --k) {
                    if (labelCount == 0 || x < lastX - 120) {
                        TradeRecord mark = null;
                        TradeRecord record = (TradeRecord) records.get(k);
                        Calendar date = record.date;
                        Calendar prevDate = ((TradeRecord) records.get(k - 1)).date;
                        if (year == 0) {
                            year = date.get(1);
                            month = date.get(2);
                        }

                        if (prevDate.get(2) != month && prevDate.get(2) != date.get(2)) {
                            mark = record;
                            month = date.get(2);
                        }

                        // Unlike the month check, year follows the previous record's year. Once a
                        // boundary is marked, bars further back in that same earlier year do not
                        // mark it again.
                        if (prevDate.get(1) != year) {
                            mark = record;
                            year = prevDate.get(1);
                        }

                        if (mark != null) {
                            if (this.itemList.size() > 0) {
                                this.itemList.add(0, mark);
                            } else {
                                this.itemList.add(mark);
                            }

                            lastX = x;
                            ++labelCount;
                        }
                    }

                    if (this.zoom == 1.0F) {
                        x -= this.barWidth;
                    } else {
                        x = (int) (xf -= (float) this.barWidth * this.zoom);
                    }
                }

                for (int k = 0; k < this.itemList.size(); ++k) {
                    String label = null;
                    TradeRecord record = (TradeRecord) this.itemList.get(k);
                    Color color;
                    // In the yearly view every label uses the highlight color; otherwise only year
                    // changes and the first label do.
                    if (this.viewMode != TimeFrame.Anual) {
                        color = this.theme.colorSlotE;
                    } else {
                        color = this.theme.colorSlotF;
                    }

                    Calendar date = record.date;
                    if (k == 0 || month != date.get(2)) {
                        month = date.get(2);
                        label = this.monthNames[month];
                    }

                    if (k == 0 || year != date.get(1)) {
                        year = date.get(1);
                        label = Integer.toString(date.get(1));
                        if (this.viewMode != TimeFrame.Anual) {
                            color = this.theme.colorSlotF;
                        }
                    }

                    if (label != null) {
                        // The oldest label always shows the year.
                        if (k == 0) {
                            label = Integer.toString(date.get(1));
                            color = this.theme.colorSlotF;
                        }

                        int barX = this.xForIndex(record.pos);
                        if (this.settings.showLevels) {
                            g.setColor(this.theme.colorSlotC);
                            g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.panelHeight - 21);
                        }

                        g.setColor(this.theme.colorSlotD);
                        g.drawLine(barX + tickOffset, this.panelHeight - 20, barX + tickOffset, this.panelHeight - 17);
                        g.setColor(color);
                        g.setFont(this.boldFont);
                        g.drawString(label, barX + tickOffset + this.labelDx, this.panelHeight - 5 + this.labelPadY);
                    }
                }
            }

            // Nothing labelled: fall back to the first, middle and last visible bars
            if (labelCount == 0) {
                // The positions are the first, the middle and one past the last visible bar; an
                // index past the data is clamped to the last record. Only min(visibleCount, 3) of
                // them are used, so with one visible bar only the first gets a label.
                int[] positions = new int[]{this.firstIndex, this.firstIndex + this.visibleCount / 2, this.firstIndex + this.visibleCount};
                int lastX = 0;
                int tickOffset = this.barWidth / 4 - 2 - this.scrollOffset;
                ArrayList records = null;
                if (this.dataSource != null) {
                    records = this.dataSource.getBars();
                }

                for (int k = 0; k < Math.min(this.visibleCount, 3); ++k) {
                    int index = positions[k];
                    if (index >= records.size()) {
                        index = records.size() - 1;
                    }

                    Calendar date = ((TradeRecord) records.get(index)).date;
                    // This x ignores zoom and uses plain barWidth steps from barAreaLeft.
                    int barX = this.barAreaLeft() + (index - this.firstIndex) * this.barWidth;
                    // A label is skipped if it would fall within 120 px of the previous one.
                    if (lastX == 0 || barX - lastX > 120) {
                        String label;
                        if (this.showTime) {
                            label = String.format("%tH:%tM", date, date);
                        } else {
                            label = String.format("%td/%s", date, this.monthNames[date.get(2)]);
                        }

                        if (this.settings.showLevels) {
                            g.setColor(this.theme.colorSlotC);
                            g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.panelHeight - 21);
                        }

                        g.setColor(this.theme.colorSlotD);
                        g.drawLine(barX + tickOffset, this.panelHeight - 20, barX + tickOffset, this.panelHeight - 17);
                        g.setFont(this.boldFont);
                        g.setColor(this.theme.colorSlotE);
                        g.drawString(label, barX + tickOffset + this.labelDx, this.panelHeight - 5 + this.labelPadY);
                        lastX = barX;
                    }
                }
            }

            for (int k = 0; k < this.items.size(); ++k) {
                // Each pane has its own try, so a failure in one pane leaves the others painted.
                try {
                    Chart chart = (Chart) this.items.get(k);
                    // While a pane is hovered (value not -1), only that pane is painted in this
                    // layer.
                    if (layerHover != -1 && layerHover != chart.pos) {
                        continue;
                    }

                    // Panes of the other layer, and panes 20 px tall or less, are skipped
                    // entirely.
                    if (chart.getSeries(0).getGroup() == layer && chart.height > 20.0F) {
                        boolean ascending = true;
                        Shape clip = g.getClip();
                        int top = (int) chart.originY;
                        int textY = top + 7;
                        int gradientTop = top - 4;
                        int gradientBottom = top + 15;
                        // A pane whose top is at or above the panel's top edge gets no header.
                        if (top > 0) {
                            int paneHover;
                            if (chart.getSeries(0).getGroup() == 0) {
                                paneHover = this.hoverIndex2;
                            } else {
                                paneHover = this.bottomRowY;
                            }

                            // Pane header background
                            if (!this.theme.getFlagThree()) {
                                Paint paint = g.getPaint();
                                // The topmost pane on theme index 0 gets a fixed gradient; other
                                // panes take the theme's two colors. The fill reaches barOffset px
                                // higher.
                                if (top < 10 && this.theme.getIndex() == 0) {
                                    g.setPaint(new GradientPaint(15.0F, (float) gradientTop, new Color(62, 101, 120), 15.0F, (float) gradientBottom, Color.black));
                                } else {
                                    g.setPaint(new GradientPaint(0.0F, (float) gradientTop, this.theme.colorSlotM, 0.0F, (float) gradientBottom, this.theme.colorSlotN));
                                }

                                g.fillRect(0, gradientTop - this.barOffset, this.panelWidth - this.rightMargin, gradientBottom - gradientTop + this.barOffset);
                                g.setPaint(paint);
                            }

                            // There is no dashed separator for a pane starting within 10 px of the
                            // top.
                            if (top > 10) {
                                Stroke stroke = g.getStroke();
                                g.setStroke(this.dashStroke);
                                g.setColor(this.theme.colorSlotY2);
                                g.drawLine(0, top - 5 - this.barOffset, this.panelWidth - this.rightMargin, top - 5 - this.barOffset);
                                g.setStroke(stroke);
                            }

                            // The title clip stops 32 px short of the right margin so long titles
                            // do not run under the header buttons. The previous clip is restored
                            // after drawing.
                            g.setClip(0, Math.max(0, top - 5 - this.barOffset), this.panelWidth - this.rightMargin - 32, 20);
                            if (chart.selected) {
                                g.setColor(this.theme.colorSlotJ);
                            } else {
                                g.setColor(this.theme.colorSlotL);
                            }

                            String title = chart.describe(this.decimalPlaces);
                            g.setFont(this.axisFont);
                            if (chart.selected) {
                                g.drawLine(8, textY + 1, UiUtils.stringWidth(title, this.axisFont) + 6, textY + 1);
                            }

                            g.drawString(title, 8, textY);
                            g.setClip(clip);
                            if (!this.dragging) {
                                // Pane header buttons
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                // The first pane of layer 0 gets a plus-in-box button, red while
                                // clickedNewWindow. Every other pane gets a cross, red when
                                // highlighted and raised 1 px while a pane is hovered.
                                if (chart.pos <= 0 && chart.getSeries(0).getGroup() <= 0) {
                                    if (this.showButtons) {
                                        if (this.clickedNewWindow) {
                                            g.setColor(Color.red);
                                        } else {
                                            g.setColor(this.theme.colorSlotL);
                                        }

                                        g.drawRect(this.panelWidth - this.rightMargin - 12, textY - 9, 8, 8);
                                        g.drawLine(this.panelWidth - this.rightMargin - 10, textY - 5, this.panelWidth - this.rightMargin - 6, textY - 5);
                                        g.drawLine(this.panelWidth - this.rightMargin - 8, textY - 7, this.panelWidth - this.rightMargin - 8, textY - 3);
                                    }
                                } else {
                                    int shift = 0;
                                    if (paneHover != -1) {
                                        shift = 1;
                                    }

                                    if (chart.highlighted) {
                                        g.setColor(Color.red);
                                    } else {
                                        g.setColor(this.theme.colorSlotL);
                                    }

                                    g.drawLine(this.panelWidth - this.rightMargin - 10, textY - 7 - shift, this.panelWidth - this.rightMargin - 4, textY - 1 - shift);
                                    g.drawLine(this.panelWidth - this.rightMargin - 10, textY - 1 - shift, this.panelWidth - this.rightMargin - 4, textY - 7 - shift);
                                }

                                // This button only appears with more than one pane and is red when
                                // stacked.
                                if (this.items != null && this.items.size() > 1) {
                                    if (chart.stacked) {
                                        g.setColor(Color.red);
                                    } else {
                                        g.setColor(this.theme.colorSlotL);
                                    }

                                    if (!chart.compact) {
                                        int shift = 0;
                                        int paneCount = 0;

                                        for (int n = 0; n < this.items.size(); ++n) {
                                            if (((Chart) this.items.get(n)).getSeries(0).getGroup() == layer) {
                                                ++paneCount;
                                            }
                                        }

                                        // Drawn only when this layer holds more than one pane.
                                        // Without the new-window button the icon moves 13 px right
                                        // into its slot.
                                        if (paneCount > 1) {
                                            if (chart.pos <= 0 && chart.getSeries(0).getGroup() <= 0) {
                                                if (!this.showButtons) {
                                                    shift = 13;
                                                }

                                                g.drawRect(this.panelWidth - this.rightMargin - 25 + shift, textY - 9, 8, 8);
                                                g.drawLine(this.panelWidth - this.rightMargin - 24 + shift, textY - 8, this.panelWidth - this.rightMargin - 17 + shift, textY - 8);
                                            } else {
                                                g.drawRect(this.panelWidth - this.rightMargin - 22, textY - 8, 7, 7);
                                                g.drawLine(this.panelWidth - this.rightMargin - 21, textY - 7, this.panelWidth - this.rightMargin - 15, textY - 7);
                                            }
                                        }
                                    } else {
                                        int shift = 0;
                                        if (chart.pos <= 0 && chart.getSeries(0).getGroup() <= 0) {
                                            if (!this.showButtons) {
                                                shift = 13;
                                            }

                                            g.drawRect(this.panelWidth - this.rightMargin - 22 + shift, textY - 9, 5, 5);
                                            g.drawRect(this.panelWidth - this.rightMargin - 24 + shift, textY - 6, 5, 5);
                                            g.setColor(this.theme.colorSlotM);
                                            g.fillRect(this.panelWidth - this.rightMargin - 23 + shift, textY - 5, 4, 4);
                                        } else {
                                            if (paneHover != -1) {
                                                shift = 1;
                                            }

                                            g.drawRect(this.panelWidth - this.rightMargin - 20, textY - 8 - shift, 5, 5);
                                            g.drawRect(this.panelWidth - this.rightMargin - 22, textY - 5 - shift, 5, 5);
                                            g.setColor(this.theme.colorSlotM);
                                            g.fillRect(this.panelWidth - this.rightMargin - 21, textY - 4 - shift, 4, 4);
                                        }
                                    }
                                }

                                // Antialiasing is set back to off, not to whatever it was before.
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }

                        // For price series, showValues picks the paint order, and the series
                        // painted last ends up on top. Each series has its own try so one failure
                        // does not stop the rest.
                        if (chart.getSeriesType() == 1) {
                            ascending = ((PriceSeries) chart.getSeries(0)).showValues;
                        }

                        if (ascending) {
                            for (int n = 0; n < chart.getSeriesCount(); ++n) {
                                try {
                                    this.paintMarker(g, chart, chart.getSeries(n));
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            for (int n = chart.getSeriesCount() - 1; n >= 0; --n) {
                                try {
                                    this.paintMarker(g, chart, chart.getSeries(n));
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        this.drawIndicators(g, chart, layer);
                        this.paintHighlightAt(g, this.activeItem, layer);
                        this.paintLabels2(g, this.activeItem, layer);
                        if (chart.getSeriesType() == 1) {
                            if (!this.dragging && layerHover == -1) {
                                // Handles for the price pane margins
                                if (this.bars != null && this.bars.size() != 0 && (!this.showOverlay && this.toolMode == 27)) {
                                    int shift = 0;
                                    int bottomY = (int) chart.originY + (int) chart.height - 17;
                                    int upperY = (int) chart.originY + chart.marginTop;
                                    int lowerY = (int) chart.originY + (int) chart.height - chart.marginBottom;
                                    int markerTop = (int) chart.originY + 12;
                                    // At lineWidth 0.5 or less the marker is drawn 5 px further
                                    // left; on a locked pane it moves 6 px right.
                                    if (this.settings.lineWidth <= 0.5F) {
                                        shift = 5;
                                    } else if (chart.locked) {
                                        shift = -6;
                                    }

                                    int usableWidth = this.panelWidth - (this.rightMargin + 3);
                                    // lineWidth is a percentage of the usable width, measured from
                                    // the right. Example: panelWidth 865 and rightMargin 65 give
                                    // 797 usable px; lineWidth 10 puts the marker at 797 - 79 =
                                    // 718.
                                    int markerX = usableWidth - (int) ((float) usableWidth / 100.0F * this.settings.lineWidth);
                                    // Dashed guides show only while both mouse coordinates are
                                    // positive and the matching handle is being dragged.
                                    if (this.mouseX2 > 0 && this.mouseY > 0) {
                                        if (this.draggingRegion) {
                                            this.drawDashedLine(g, 1, upperY, this.panelWidth - this.rightMargin - 11, upperY);
                                        }

                                        if (this.draggingLoop) {
                                            this.drawDashedLine(g, 1, lowerY, this.panelWidth - this.rightMargin - 11, lowerY);
                                        }

                                        if (this.draggingMarker) {
                                            this.drawDashedLine(g, markerX - shift, markerTop, markerX - shift, bottomY + 4);
                                        }
                                    }

                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                    g.setFont(this.arrowFont);
                                    g.setColor(this.theme.colorSlotH);
                                    g.drawString("◄", this.panelWidth - this.rightMargin - 9, upperY + 4);
                                    g.drawString("◄", this.panelWidth - this.rightMargin - 9, lowerY + 4);
                                    g.drawString("▲", markerX - 4 - shift, bottomY + 12);
                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                }
                            }

                            if (this.compact) {
                                this.paintTradeMarkers(g, chart);
                            }

                            if (chart.enabled) {
                                this.paintLegendSwatches(g, chart);
                            }

                            if (!this.dragging) {
                                // Real-time or delayed quote indicator
                                int status;
                                // Drawn only for a market status of 0 or more. Statuses 1 and 3
                                // show the real-time text with a green dot; any other value shows
                                // the delayed text in red.
                                if (this.settings != null && this.settings.showTrend && (status = AppController.getAccessLevel(this.annotation)) >= 0) {
                                    int statusY = (int) chart.originY + (int) chart.height - 16;
                                    // Moved up 6 px on a locked pane and 8 px more in compact
                                    // mode, the same offsets the countdown below uses.
                                    if (chart.locked) {
                                        statusY -= 6;
                                    }

                                    if (this.compact) {
                                        statusY -= 8;
                                    }

                                    Color dotColor;
                                    String statusText;
                                    if (status != 1 && status != 3) {
                                        if (this.theme.getFlagOne()) {
                                            dotColor = ThemePalette.darkRed;
                                        } else {
                                            dotColor = Color.red;
                                        }

                                        statusText = "Atraso de 15 min";
                                    } else {
                                        if (this.theme.getFlagOne()) {
                                            dotColor = ThemePalette.darkGreen;
                                        } else {
                                            dotColor = Color.green;
                                        }

                                        statusText = "Tempo Real";
                                    }

                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                    g.setFont(this.boldFont2);
                                    g.setColor(dotColor);
                                    g.fillArc(8, statusY - 14 + this.dotOffset, 8, 8, 0, 360);
                                    g.setColor(this.theme.colorSlotI);
                                    g.drawString(statusText, 20, statusY - 6);
                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                }

                                // Time left until the current bar closes, or the tick count of the bar
                                if (this.showTime && this.settings != null && this.settings.hidden && !this.isSpecialMode()) {
                                    TradeRecord lastBar = (TradeRecord) this.bars.get(this.bars.size() - 1);
                                    int liveStatus = AppController.getAccessLevel(this.annotation);
                                    if (liveStatus == 1 || liveStatus == 3) {
                                        int interval = SeriesConfig.intervalMinutes(this.viewMode, this.hoverIndex3);
                                        String s;
                                        if (interval > 0) {
                                            int startMinute = MarginSchedule.getMinMargin(this.annotation.code, lastBar.date);
                                            GregorianCalendar barEnd = new GregorianCalendar(lastBar.date.get(1), lastBar.date.get(2), lastBar.date.get(5));
                                            // The bar ends at midnight of the bar's date plus the
                                            // start minute plus whole intervals past the one
                                            // holding the bar. Example: start 600, bar at minute
                                            // 607, interval 5 gives 600 + (7 / 5 + 1) * 5 = 610.
                                            // Integer division truncates toward zero, so a bar
                                            // before the start minute also ends at start +
                                            // interval.
                                            barEnd.add(12, startMinute + ((UiUtils.minutesOfDay(lastBar.date) - startMinute) / interval + 1) * interval);
                                            int remaining = 0;
                                            Calendar now = Calendar.getInstance();
                                            if (now.getTimeInMillis() <= barEnd.getTimeInMillis()) {
                                                // Remaining time is in whole seconds and stays 0
                                                // once the bar end has passed.
                                                remaining = (int) ((barEnd.getTimeInMillis() - now.getTimeInMillis()) / 1000L);
                                            }

                                            int hours = remaining / 3600;
                                            int minutes = remaining % 3600 / 60;
                                            int seconds = remaining % 60;
                                            // Example: 3725 s gives "01:02:05"; under an hour only
                                            // minutes and seconds are shown.
                                            if (hours > 0) {
                                                s = String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)});
                                            } else {
                                                s = String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
                                            }
                                        } else if (interval != -1) {
                                            // The negated interval is shown after the bar's count,
                                            // e.g. interval -100 with count 37 gives "37/100". An
                                            // interval of -1 shows an empty string.
                                            s = String.format("%d/%d", new Object[]{lastBar.count, Integer.valueOf(-interval)});
                                        } else {
                                            s = "";
                                        }

                                        // The text is right-aligned at the right margin, then
                                        // drawn 12 px further left.
                                        int textX = this.panelWidth - this.rightMargin - UiUtils.stringWidth(s, this.labelFont2);
                                        int y = (int) chart.originY + (int) chart.height - 16;
                                        if (chart.locked) {
                                            y -= 6;
                                        }

                                        if (this.compact) {
                                            y -= 8;
                                        }

                                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                        g.setFont(this.labelFont2);
                                        g.setColor(this.theme.colorSlotI);
                                        g.drawString(s, textX - 12, y - 6);
                                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                    }
                                }
                            }
                        }

                        if (this.annotations != null && this.annotations.size() > 0) {
                            for (int n = 0; n < this.annotations.size(); ++n) {
                                try {
                                    Legend legend = (Legend) this.annotations.get(n);
                                    if (legend.type != 0 && legend.type != 2 && legend.type != 3 && legend.type != 4) {
                                        continue;
                                    }

                                    // scope is a 1-based pane index, and 0 draws the legend on
                                    // every pane. Only legend types 0, 2, 3 and 4 are drawn here.
                                    int scope = legend.scope - 1;
                                    if (scope == chart.index || scope == -1) {
                                        this.drawMarkers(g, legend, chart);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            this.paintLegend(g, layer);
            this.paintLabels(g, this.activeItem, layer);
            this.paintCursorOverlay(g, layer);
            if (this.showOverlay) {
                this.drawTooltip(g, layer);
            }

            this.paintHoverTooltip(g, layer);
            // An optional border line runs down the left edge for the whole panel height.
            if (this.borderColor != null) {
                g.setColor(this.borderColor);
                g.drawLine(0, 0, 0, this.panelHeight);
            }
        } catch (Exception ignored) {
        }

        // These steps run after the catch, so they happen even when painting threw. Layer 0 leaves
        // the graphics shifted right by one panel width so layer 1 paints beside it. Layer 1
        // restores panelWidth before shifting back, so the two translations cancel even when its
        // width was bumped.
        if (this.confirmDelete) {
            this.panelWidth = savedWidth;
            if (layer == 0) {
                g.translate(this.panelWidth, 0);
                return;
            }

            g.translate(-this.panelWidth, 0);
        }
    }
}
