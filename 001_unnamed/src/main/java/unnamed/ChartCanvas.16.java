package unnamed;

import java.awt.Color;
import java.awt.Font;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.event.ChangeListener;

/**
 * The chart canvas panel.
 */
final class ChartCanvas extends JPanel implements
        ActionListener, AdjustmentListener, KeyListener, MouseListener,
        MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {

    /**
     * Pixels by which every series' starting x is moved left.
     */
    private int scrollOffset = 0;
    // Width of one bar slot in pixels.
    private int barWidth = 8;
    /**
     * Above 2, candle bodies are widened by one pixel.
     */
    int zoomLevel  = 5;
    /**
     * Exactly 1.0 steps bars by whole barWidth; any other value switches to float accumulation.
     */
    private float  zoom        = 1.0F;
    // Number of bars drawn.
    int visibleCount = 0;
    // Index of the first bar drawn.
    private int firstIndex  = 0;

    private int   pressY     = 0;
    /**
     * Together with rightMargin, this sets the right end of pivot lines at panelWidth -
     * rightMargin - 6.
     */
    private int   panelWidth = 0;
    private int   anchorY = 0;
    // Decimal places used when formatting prices.
    int  decimalPlaces = 2;
    private static ChartCanvas instance = null;

    private float  baseValueB = 0.0F;
    int   selectedIndex = -1;
    int   hoverIndex3 = 0;
    private int rightMargin   = 65;
    private long lastRepaintTime;
    private long lastUpdateTime;
    private boolean dirty2 = false;

    private boolean armed            = false;
    private boolean dragEndHandle    = false;
    private boolean clickedConfig    = false;
    private boolean clickedNewWindow = false;

    private StatusBar  dataModel    = null;
    private ToolbarButton activeTool = null;

    private Font labelFont;
    private Font boldFont, boldFont2;
    private Font fontHuge;
    private Font labelFont2, axisFont, fontCurrent, arrowFont;

    private JScrollBar scrollBar = null;
    TimeFrame viewMode     = TimeFrame.Diario;
    private Calendar  calendar     = GregorianCalendar.getInstance();
    private JSeparator menuSeparator = null;

    Calendar calendar2 = null;
    Calendar endDate  = null;

    ArrayList changeListeners;
    private int dayGap;
    private int baselineOffset;
    /**
     * Gates drawing of kind 1 price series.
     */
    private boolean flagged;

    /**
     * Draws one series according to its kind code.
     */
    private void drawIndicator(Graphics2D g, Chart chart, ChartSeries series) {

        // Null arguments return before any drawing. Kind codes with no case fall through the
        // switch and draw nothing.
        if (chart == null || series == null) return;
        int kind = series.getKind();
        switch (kind) {
            case 1: {
                // Price series are drawn only while flagged is set; otherwise kind 1 draws
                // nothing.
                if (flagged) {
                    PriceSeries ps = (PriceSeries)series;
                    int t = ps.getChartType();
                    // Every chart type leaves the inner switch with break, so this clip is always
                    // undone by restoreClip after it. A return inside the switch would leave the
                    // clip set on g.
                    setTrackClip(g, ps.getPane());
                    switch (t) {
                        case 1: case 6: case 9: case 11: {
                            drawOhlcBars(g, ps, false,
                                colorFor(ps.getColor(0)),
                                colorFor(ps.getColor(2)),
                                colorFor(ps.getColor(1)),
                                colorFor(ps.getColor(3)));

                            break;
                        } case 2: case 3: case 10: {
                            drawThickLines(g, ps, false,
                                colorFor(ps.getColor(4)),
                                colorFor(ps.getColor(5)),
                                t == 2 || t == 10,
                                ps.getLineStyle());
                            break;
                        } case 4: {
                            drawPolyline(g, ps, false,
                                colorFor(ps.getColor(6)),
                                colorFor(ps.getColor(7))
                            );
                            break;
                        } case 5: {
                            drawColumns(g, ps, false,
                                colorFor(ps.getColor(6)),
                                colorFor(ps.getColor(7)),
                                colorFor(ps.getColor(8)),
                                false);
                            break;
                        } case 7: {
                            drawListBars(g, ps, false, ps.getBars(),
                                colorFor(ps.getColor(4)),
                                colorFor(ps.getColor(5))
                            );
                            break;
                        } case 8: {
                            Color creColor = colorFor(ps.getColor(0));
                            Color plusColor= colorFor(ps.getColor(2));
                            Color nocolor = colorFor(ps.getColor(1));
                            Color minColor = colorFor(ps.getColor(3));
                            // A missing colour skips candle drawing altogether. This break only
                            // leaves the inner switch, so restoreClip below still runs.
                            if (creColor == null || plusColor == null ||
                               nocolor == null || minColor == null) break;

                            // Bars start 2 pixels left of the plot origin and are shifted further
                            // left by scrollOffset.
                            int gx = plotOriginX() - 2 - scrollOffset;
                            int x = 0;
                            int xadj = 0;
                            // w is half the slot and half is a quarter of it, so the wick sits at
                            // gx + half. With barWidth 10 and zoomLevel above 2: w = 5, half = 2,
                            // x = 1 and xadj = 1. The outline then spans gx - 1 to gx + 5 around a
                            // wick at gx + 2.
                            int w = barWidth / 2;
                            int half = w / 2;
                            if (this.zoomLevel > 2 ) {
                                x = 1;
                                if (w %2 != 0) xadj = 1;
                            }
                            // When zoom is not 1, the position is accumulated in a float and
                            // truncated at each step, so rounding does not pile up. With barWidth
                            // 8 and zoom 1.3 the step is 10.4. After five bars the offset is 52,
                            // not the 50 that five truncated steps of 10 would give.
                            float tempX = gx;
                            ArrayList list = ps.getBars();
                            // An absent or empty bar list draws nothing. Like the colour check
                            // above, this break still reaches restoreClip.
                            if (list == null || list.size() == 0) break;
                            Bar bar = (Bar)list.get(
                                Math.min(Math.max(0, this.firstIndex), list.size() -1));

                            boolean crop = hasData(ps);

                            // The loop stops at the end of the bar list as well as at the end of
                            // the visible window, so a short list draws fewer candles. firstIndex
                            // is used here without the clamp applied above, so it must not be
                            // negative.
                            for (int i = firstIndex; i < firstIndex + visibleCount && i < list.size(); i++) {

                                bar = (Bar)list.get(i);

                                // Despite the names, yOpen is the y of the high and yClose is the
                                // y of the low. Each wick runs from one of them to the nearer body
                                // edge.
                                int yOpen   = ps.toY(bar.getHigh());
                                int yClose  = ps.toY(bar.getLow());

                                int yOO = ps.toY(bar.getOpen());
                                int yCC = ps.toY(bar.getClose());

                                float fOO = bar.getOpen();
                                float fCC = bar.getClose();
                                float fPrev = bar.getPrevClose();

                                // outline colour from the move against the previous bar, body fill only for falling bars
                                Color c1, c;
                                // A close equal to the previous close counts as rising, and a
                                // close equal to the open counts as hollow. For example, previous
                                // close 10, open 12 and close 11 give the creColor outline with a
                                // plusColor body.
                                if (fCC >= fPrev && fCC >= fOO) {
                                    c1 = creColor; c = null;
                                } else if (fCC >= fPrev && fCC < fOO) {
                                    c1 = creColor; c = plusColor;
                                } else if (fCC < fPrev && fCC >= fOO) {
                                    c1 = nocolor;  c = null;
                                } else {
                                    c1 = nocolor;  c = minColor;
                                }

                                // The body top is yCC here and yOO in the else branch. The height
                                // is therefore non-negative only while toY gives higher prices a
                                // smaller y, and Graphics draws nothing for a negative height.
                                if (fCC >= fOO) {
                                    if (crop) {
                                        // The series' own mark colour wins over the pane's mark
                                        // colour 0. If both are null, the outline colour chosen
                                        // above stays.
                                        Color ct = markedOutlineColor(ps, i, false);
                                        if (ct == null) ct = ps.getPane().getMarkColor(0, i);
                                        if (ct != null) c1 = ct;
                                    }
                                    g.setColor(c1);
                                    g.drawLine(gx + half, yOpen, gx + half, Math.min(yOO, yCC));
                                    g.drawLine(gx + half, yClose, gx + half, Math.max(yOO, yCC));

                                    // When open and close map to the same y, the candle gets a
                                    // flat tick instead of a body.
                                    if (yOO != yCC) {
                                        // Hollow bodies (c is null) get only the outline.
                                        if (c != null) {
                                            if (crop) {
                                                // Body fills look up markedColor and then pane mark
                                                // colour 1, a slot separate from the outline's.
                                                Color ct = markedColor(ps, i);
                                                if (ct == null) ct = ps.getPane().getMarkColor(1, i);
                                                if (ct != null) c = ct;
                                            }
                                            g.setColor(c);
                                            g.fillRect(gx - xadj, yCC, w + x, yOO - yCC);
                                        }
                                        // The outline is drawn after the fill so that it stays
                                        // visible on top of it.
                                        g.setColor(c1);
                                        g.drawRect(gx - xadj, yCC, w + x, yOO - yCC);
                                    } else {
                                        g.drawLine(gx - xadj, yOO, gx + w + x, yOO);
                                    }
                                } else {
                                    if (crop) {
                                        Color  ct = markedOutlineColor(ps, i, false);
                                        if (ct == null) ct = ps.getPane().getMarkColor(0, i);
                                        if (ct != null) c1 = ct;
                                    }
                                    g.setColor(c1);
                                    g.drawLine(gx + half, yOpen, gx + half, Math.min(yOO, yCC));
                                    g.drawLine(gx + half, yClose, gx + half, Math.max(yOO, yCC));

                                    if (yOO != yCC) {
                                        if (c != null) {
                                            if (crop) {
                                                Color ct = markedColor(ps, i);
                                                if (ct == null) ct = ps.getPane().getMarkColor(1, i);
                                                if (ct != null) c = ct;
                                            }
                                            g.setColor(c);
                                            g.fillRect(gx - xadj, yOO, w + x, yCC - yOO);
                                        }
                                        g.setColor(c1);
                                        g.drawRect(gx - xadj, yOO, w + x, yCC - yOO);
                                    } else {
                                        g.drawLine(gx - xadj, yOO, gx + w + x, yOO);
                                    }
                                }
                                // At zoom 1 the step is exactly barWidth; any other zoom uses the
                                // float position instead.
                                if (this.zoom == 1.0F) {
                                    gx += barWidth;
                                } else {
                                    tempX = tempX + (barWidth * zoom);
                                    gx = (int)tempX;
                                }
                            }
                            break;
                        }
                    }

                    restoreClip(g);
                }
                break;
            } case 2: {
                VolumeIndicator vi = (VolumeIndicator)series;
                // OBV draws from aux values rather than values 0. In two-colour mode both sides
                // use colour 2.
                if (vi.getCategory() == ChartCategory.OBV) {
                    drawHorizontalLine(g, vi, 0, vi.getColor(4));
                    if (vi.isTwoColor()) {
                        drawTwoColorSeries(g, vi, null, vi.getAuxValues(0),
                            vi.getColor(2), vi.getColor(2));
                    } else {
                        drawSeries(g, vi, null, vi.getAuxValues(0),
                            vi.getColor(2));
                    }
                } else if (!vi.isTwoColor()) {
                    // Volume that is neither OBV nor two-colour is drawn as a step line. The
                    // two-colour path also takes the aux data and a third colour.
                    drawStepLine(g, vi);
                } else {
                    drawVolumeSeries(g, vi, null, vi.getAuxValues(0),
                        vi.getColor(0),vi.getColor(1), vi.getAuxData(), vi.getColor(3));
                }
                break;
            } case 3: {
                RsiIndicator rsi = (RsiIndicator) series;
                // A level of exactly 0 is treated as unset, so this path can never draw a level
                // line at zero.
                if (rsi.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, rsi, rsi.getFirstLevel(),rsi.getColor(1));
                if (rsi.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, rsi, rsi.getSecondLevel(),rsi.getColor(1));
                drawSeries(g, rsi, rsi.getValues(0), null,rsi.getColor(0));
                break;
            } case 4: {
                AdxIndicator adx = (AdxIndicator) series;

                drawHorizontalLine(g, adx, adx.getLevel(),adx.getColor(3));

                // Mode 0 draws the main line, plus two extra lines when enabled. Any other mode
                // draws only values 0 in colour 4. The level line is drawn in every mode.
                if (adx.getMode() == 0) {
                    drawSeriesAt(g, adx, adx.getValues(0), null, adx.getColor(0), 0);
                    if (adx.showsExtraLines()) {
                        drawSeriesAt(g, adx, adx.getValues(1), null, adx.getColor(1), 1);
                        drawSeriesAt(g, adx, adx.getValues(2), null, adx.getColor(2), 2);
                    }
                } else {
                    drawSeries(g, adx, adx.getValues(0), null,adx.getColor(4));
                }
                break;
            } case 5: {
                // The zero line is drawn before the series so that the series paints over it.
                drawHorizontalLine(g, series, 0, series.getColor(4));

                if (!series.isTwoColor()) {
                    drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0), null,
                        series.getColor(2), series.getColor(3));
                }
                break;
            } case 6: {
                MacdIndicator macd = (MacdIndicator) series;

                drawHorizontalLine(g, macd, 0, macd.getColor(4));

                if (!macd.isTwoColor()) {
                    drawSeriesAt(g, macd, macd.getValues(0), null,macd.getColor(0), 0);

                    if (macd.getLineCount() > 1) {
                        drawSeriesAt(g, macd, macd.getValues(1), null,macd.getColor(1), 1);
                    }
                } else {
                    drawTwoColorSeries(g, macd, macd.getValues(0), null,
                        macd.getColor(2), macd.getColor(3));
                }
                break;
            } case 7: {
                drawHorizontalLine(g, series, 0, series.getColor(3));

                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 8: {
                Stochastic sto = (Stochastic)series;
                // Same rule as RSI: a level of 0 draws no line.
                if (sto.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, sto, sto.getFirstLevel(),sto.getColor(1));
                if (sto.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, sto, sto.getSecondLevel(),sto.getColor(1));

                drawSeriesAt(g, sto, sto.getValues(0), null,sto.getColor(0), 0);
                if (sto.getLineCount() > 1) {
                    drawSeriesAt(g, sto, sto.getValues(1), null,sto.getColor(2), 1);
                }
                break;
            } case 9: {
                drawBandSeries(g, series, false);
                break;
            } case 10: {
                drawType10(g, series);
                break;
            } case 11: {
                Envelope en = (Envelope)series;
                // Values, colours and slot arguments pair up out of order. Values 0 use colour 1
                // and slot 2, values 1 use colour 2 and slot 0, and values 2 use colour 0 and slot
                // 1. Each set also carries its matching aux values.
                if (en.showsFirstBand())
                    drawSeriesAt(g, en, en.getValues(0), en.getAuxValues(0),
                        en.getColor(1), 2);
                drawSeriesAt(g, en, en.getValues(1), en.getAuxValues(1),
                    en.getColor(2), 0);
                drawSeriesAt(g, en, en.getValues(2), en.getAuxValues(2),
                    en.getColor(0), 1);
                break;
            } case 12: {
                drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                break;
            } case 13: {
                drawType13(g, series);
                break;
            } case 14: {
                MoneyFlowIndex mfi = (MoneyFlowIndex) series;
                if (mfi.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, mfi, mfi.getFirstLevel(),mfi.getColor(1));
                if (mfi.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, mfi, mfi.getSecondLevel(),mfi.getColor(1));

                drawSeries(g, mfi, mfi.getValues(0), null,mfi.getColor(0));
                break;
            } case 15: {
                CciIndicator cci = (CciIndicator) series;

                drawHorizontalLine(g, cci, 0, cci.getColor(3));
                // level lines only when the pane is tall enough
                if (cci.getPane().getHeight() > 80.0F) {
                    drawHorizontalLine(g, cci, cci.getHighLevel(),cci.getColor(3));
                    drawHorizontalLine(g, cci, cci.getLowLevel(),cci.getColor(3));
                }
                if (!cci.isTwoColor()) {
                    drawSeries(g, cci, cci.getValues(0), null,cci.getColor(0));
                } else {
                    drawTwoColorSeries(g, cci, cci.getValues(0), null,
                        cci.getColor(1),cci.getColor(2));
                }
                break;
            } case 16: {
                drawType16(g, series, false);
                break;
            } case 17: {
                // Here the zero line appears only in two-colour mode; kind 51 follows the same
                // rule.
                if (!series.isTwoColor()) {
                    drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, series, 0, series.getColor(2));
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(0),series.getColor(1));
                }
                break;
            } case 18: {
                drawType18(g, series, false);
                break;
            } case 19: {
                WilliamsRIndicator wr = (WilliamsRIndicator) series;
                if (wr.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, wr, wr.getFirstLevel(),wr.getColor(1));
                if (wr.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, wr, wr.getSecondLevel(),wr.getColor(1));

                drawSeries(g, wr, wr.getValues(0), null,wr.getColor(0));
                break;
            } case 20: {
                // This kind plots only the aux values, not values 0.
                drawSeries(g, series, null,series.getAuxValues(0),series.getColor(0));
                break;
            } case 21: {
                drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                drawSeriesAt(g, series, series.getValues(2), null,series.getColor(2), 2);
                break;
            } case 22: {
                AroonIndicator ar = (AroonIndicator) series;

                if (ar.getMode() == 0) {
                    drawSeriesAt(g, ar, ar.getValues(0), null,ar.getColor(0), 0);
                    drawSeriesAt(g, ar, ar.getValues(1), null,ar.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, ar, 0, ar.getColor(3));
                    if (!ar.isTwoColor()) {
                        drawSeries(g, ar, ar.getValues(0), null,ar.getColor(2));
                    } else {
                        drawTwoColorSeries(g, ar, ar.getValues(0), null,
                            ar.getColor(0),ar.getColor(1));
                    }
                }
                break;
            } case 23: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 24: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 25: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 26: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 27: {
                ChaikinIndicator ch = (ChaikinIndicator) series;

                // Mode 1 omits the zero line.
                if (ch.getMode() != 1) {
                    drawHorizontalLine(g, ch, 0, ch.getColor(1));
                }
                if (!ch.isTwoColor()) {
                    drawSeries(g, ch, ch.getValues(0), null,ch.getColor(0));
                } else {
                    drawTwoColorSeries(g, ch, ch.getValues(0),null,
                        ch.getColor(2),ch.getColor(3));
                }
                break;
            } case 28: {
                float[] data = series.getValues(0);
                Color color  = series.getColor(0);

                if (data != null) {
                    int     i;
                    int     first = series.getStartIndex();
                    // Points sit a quarter slot in from the slot's left edge; with barWidth 8 that
                    // is 2 pixels.
                    int     x = plotOriginX() - 2 - scrollOffset + barWidth / 4;
                    int     w;
                    int     w2;

                    g.setColor(color);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                    float   xx = x;

                    // The clip is set and undone under the same clip-mode test, so both checks
                    // must change together.
                    if (series.getPane().getClipMode() ==1)
                        setTrackClip(g, series.getPane());

                    g.setColor(color);
                    // The dot diameter is 2 plus the point size. With point size 3, w = 5 and w2 =
                    // 2, so the circle spans x - 2 to x + 3.
                    w2 = (w = 2 + series.getPointSize()) / 2;

                    boolean crop = hasData(series);

                    for (i = firstIndex ; i < firstIndex + visibleCount; i++) {
                        // Float.MIN_VALUE marks a missing value
                        double  value = Float.MIN_VALUE;
                        // Indices past the end of the data keep the missing marker, so the loop
                        // does not need a bound on data.length.
                        if (data != null  &&  i < data.length) value = data[i];
                        // toY is called for missing values too. The resulting y is only used when
                        // the point is actually drawn.
                        int y = series.toY(value);
                        // The value is widened to double, but a float equal to Float.MIN_VALUE
                        // still compares equal after widening. So missing points of either sign
                        // are skipped, as are indices before getStartIndex.
                        if (i >= first &&  Math.abs(value) != Float.MIN_VALUE) {
                            // A per-bar colour, where present, replaces the series colour, and a
                            // null per-bar colour falls back to it. A marked colour then overrides
                            // both.
                            if (series.hasBarColors()) {
                                Color fc = series.getBarColor(i);
                                if (fc != null) {
                                    g.setColor(fc);
                                } else {
                                    g.setColor(color);
                                }
                            }
                            Color fc;
                            if (crop && (fc = markedColor(series, i)) != null) {
                                g.setColor(fc);
                            }
                            g.fillArc(x - w2, y - w2, w,w, 0, 360);
                        }
                        if (zoom == 1.0F) {
                            x += barWidth;
                        } else {
                            xx = xx + (barWidth * zoom);
                            x = (int)xx;
                        }
                    }
                    if (series.getPane().getClipMode() ==1)
                        restoreClip(g);

                    // Antialiasing is switched off afterwards rather than restored, so later
                    // drawing sees it off whatever it was before.
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                }
                break;
            } case 29: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 30: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 31: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 32: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 33: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 34: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0), null,series.getColor(1),series.getColor(2));
                }
                break;
            } case 35: {
                UltimateOscillator uo = (UltimateOscillator) series;
                if ( uo.getFirstLevel() != 0.0F )
                    drawHorizontalLine(g, uo, uo.getFirstLevel(),uo.getColor(1));
                if ( uo.getSecondLevel() != 0.0F )
                    drawHorizontalLine(g, uo, uo.getSecondLevel(),uo.getColor(1));

                drawSeries(g, uo, uo.getValues(0), null,uo.getColor(0));
                break;
            } case 36: {
                drawHorizontalLine(g, series, 0, series.getColor(1));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(2),series.getColor(3));
                }
                break;
            } case 37: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 38: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 39: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 40: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 41: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 42: {
                drawType42(g, series, false);
                break;
            } case 43: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 44: {
                drawType44(g, series, false);
                break;
            } case 45: {
                CmoIndicator cmo = (CmoIndicator) series;
                if (cmo.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, cmo, cmo.getFirstLevel(),cmo.getColor(1));
                if (cmo.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, cmo, cmo.getSecondLevel(),cmo.getColor(1));

                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 46: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 47: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 48: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 49: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 50: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 51: {
                if (!series.isTwoColor()) {
                    drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, series, 0, series.getColor(2));
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(0),series.getColor(1));
                }
                break;
            } case 52: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 53: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 54: {
                PivotPoints pp = (PivotPoints) series;
                boolean[]   show = pp.getVisibleLevels();
                String[]  name = pp.getLevelNames();
                // Pivot points are drawn only when there are exactly seven level names. The
                // visibility array must then hold at least seven entries.
                if (name != null && 7 == name.length) {
                    for (int i = 0; i < 7; i++) {
                        if (show[i]) {
                            float[] data = pp.getValues(i);
                            Color color  = pp.getColor(i);
                            String  title = name[i];
                            boolean text = pp.showsNames();
                            if (data != null) {

                                int       i2;
                                int       lineX = 0;
                                int       prevX = 0;
                                int       y2 = 0;
                                int       x = plotOriginX() - 2 - scrollOffset + barWidth / 4;
                                g.setColor(color);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                                double  price = 0;
                                double  prevPrice = 0;
                                float     xx = x;

                                if (pp.getPane().getClipMode() ==1)
                                    setTrackClip(g, pp.getPane());

                                Stroke ps = g.getStroke();
                                // The stroke is saved here and restored below, but the font stays
                                // boldFont2 after this case.
                                g.setFont(boldFont2);
                                g.setStroke(pp.getStroke());

                                // On the first pass prevX and y2 are still 0, so no segment is
                                // closed. A level whose y is 0 or less never closes a segment or
                                // gets a label.
                                for (i2 = firstIndex ; i2 < firstIndex + visibleCount; i2++) {
                                    // Bars past the end of the data count as missing.
                                    price = Float.MIN_VALUE;
                                    if (data != null  &&  i2 < data.length) price = data[i2];
                                    int y1 = pp.toY(price);

                                    // the level changed: close the segment drawn so far
                                    if (prevX > 0  &&  y2 > 0  &&  y2 != y1) {
                                        int titleX = lineX;
                                        // The finished segment runs from lineX to the current x,
                                        // at the previous level's y.
                                        g.drawLine(lineX, y2, x, y2);
                                        // Label mode 2 puts the price at the segment start and
                                        // right-aligns the title to the segment end. Mode 3
                                        // right-aligns the price and keeps the title at the start.
                                        // Other modes print no price.
                                        if (pp.getPriceLabelMode() == 2 || pp.getPriceLabelMode() == 3) {
                                            if (pp.getPriceLabelMode() == 2) titleX = x - UiUtils.stringWidth(title, boldFont2);
                                            // The precision is spliced into the pattern:
                                            // decimalPlaces 2 gives "%,.2f", so 1234.5 prints as
                                            // 1,234.50 with the default locale's grouping. The
                                            // label uses prevPrice because price already holds the
                                            // new level.
                                            String price2 = String.format("%,.*f".replace("*", String.format("%d", decimalPlaces)), prevPrice);
                                            if (pp.getPriceLabelMode() == 2)
                                                g.drawString(price2,
                                                    lineX, y2 -3);
                                            else
                                                g.drawString(price2,
                                                    x - UiUtils.stringWidth(price2, boldFont2), y2 -3);
                                        }
                                        if (text) g.drawString(title, titleX, y2 -3);
                                        // The next segment starts where this one ended.
                                        lineX = x;
                                    }
                                    prevX = x;
                                    y2 = y1;
                                    prevPrice = price;
                                    // A segment starts at the first bar with a real price, so
                                    // leading missing values leave no line.
                                    if (lineX == 0  &&  price != Float.MIN_VALUE) lineX = x;

                                    if (zoom == 1.0F) {
                                        x += barWidth;
                                    } else {
                                        xx = xx + (barWidth * zoom);
                                        x = (int)xx;
                                    }
                                }
                                // the last segment runs to the right edge of the plot
                                if (prevX > 0  &&  y2 > 0) {
                                    int titleX = lineX;
                                    // The last level runs to the plot's right edge. With
                                    // panelWidth 800 and rightMargin 65, that is x = 729.
                                    g.drawLine(lineX, y2, panelWidth - rightMargin - 6, y2);
                                    if (pp.getPriceLabelMode() == 2 || pp.getPriceLabelMode() == 3) {
                                        if (pp.getPriceLabelMode() == 2) titleX = panelWidth - rightMargin - 6- UiUtils.stringWidth(title, boldFont2);
                                        String price2 = String.format("%,.*f".replace("*", String.format("%d", decimalPlaces)), price);
                                        if (pp.getPriceLabelMode() == 2)
                                            g.drawString(price2, lineX,y2-3);
                                        else
                                            g.drawString(price2,
                                                panelWidth - rightMargin - 6- UiUtils.stringWidth(price2, boldFont2), y2-3);

                                    } else if (pp.alignsNameRight()) {
                                        titleX = panelWidth - rightMargin - 6- UiUtils.stringWidth(title, boldFont2);
                                    }
                                    if (text) g.drawString(title,titleX, y2-3);
                                }

                                if (pp.getPane().getClipMode() ==1)
                                    restoreClip(g);
                                // This puts back the stroke saved before the loop, so the level's
                                // stroke does not leak to later series.
                                g.setStroke(ps);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                }
                break;
            } case 55: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 56: {
                drawType56(g, series, false);
                break;
            } case 57: {
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    // Both sides use colour 0.
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(0),series.getColor(0));
                }
                break;
            } case 58: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 59: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 60: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 108: {
                // six lines: the first three share colour 0, the rest colour 1
                for (int i = 0; i < 6;i++) {
                    int ci = i < 3 ? 0 : 1;
                    drawSeries(g, series, series.getValues(i), null,series.getColor(ci));
                }
                break;
            } case 61: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 62: {
                // Kinds 62, 63 and 88 reuse kind 13's drawing.
                drawType13(g, series);
                break;
            } case 63: {
                drawType13(g, series);
                break;
            } case 64: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 66: {
                drawType66(g, series, false);
                break;
            } case 67: {
                ChoppinessIndicator choppinessIndicator = (ChoppinessIndicator)series;
                drawHorizontalLine(g, choppinessIndicator, 0, choppinessIndicator.getColor(1));
                // Same pane-height threshold of 80 as kind 15.
                if (choppinessIndicator.getPane().getHeight() > 80.0F) {
                    drawHorizontalLine(g, choppinessIndicator, choppinessIndicator.getHighLevel(),choppinessIndicator.getColor(1));
                    drawHorizontalLine(g, choppinessIndicator, choppinessIndicator.getLowLevel(),choppinessIndicator.getColor(1));
                }
                drawSeries(g, choppinessIndicator, choppinessIndicator.getValues(0), null,choppinessIndicator.getColor(0));
                break;
            } case 68: {
                drawType68(g, series);
                break;
            } case 69: {
                drawType69(g, series);
                break;
            } case 70: {
                drawType70(g, series);
                break;
            } case 71: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 72: {
                drawType72(g, series);
                break;
            } case 73: {
                drawType73(g, series);
                break;
            } case 74: {
                drawType74(g, series);
                break;
            } case 75: {
                drawType75(g, series);
                break;
            } case 76: {
                drawType76(g, series, false);
                break;
            } case 77: {
                drawType77(g, series);
                break;
            } case 78: {
                drawType78(g, series);
                break;
            } case 79: {
                drawType79(g, series);
                break;
            } case 80: {
                drawType80(g, series);
                break;
            } case 81: {
                drawType81(g, series);
                break;
            } case 82: {
                drawType82(g, series);
                break;
            } case 83: {
                drawType83(g, series);
                break;
            } case 84: {
                drawType84(g, series);
                break;
            } case 85: {
                drawType85(g, series);
                break;
            } case 86: {
                drawType86(g, series);
                break;
            } case 87: {
                drawType87(g, series);
                break;
            } case 88: {
                drawType13(g, series);
                break;
            } case 89: {
                drawType89(g, series);
                break;
            } case 90: {
                drawType90(g, series);
                break;
            } case 91: {
                drawType91(g, series);
                break;
            } case 92: {
                drawType92(g, series);
                break;
            } case 93: {
                drawType93(g, series);
                break;
            } case 94: {
                drawType94(g, series);
                break;
            } case 95: {
                drawType95(g, series);
                break;
            } case 96: {
                drawType96(g, series);
                break;
            } case 99: {
                drawType99(g, series);
                break;
            } case 101: {
                drawType101(g, series);
                break;
            } case 103: {
                drawType103(g, series);
                break;
            } case 104: {
                drawType104(g, series);
                break;
            } case 105: {
                drawType105(g, series);
                break;
            } case 106: {
                drawType106(g, series);
                break;
            } case 107: {
                drawType107(g, series);
                break;
            } case 109: {
                drawType109(g, series);
                break;
            } case 110: {
                drawType110(g, series);
                break;
            } case 111: {
                drawType111(g, series);
                break;
            } case 112: {
                drawType112(g, series);
                break;
            } case 113: {
                drawType113(g, series);
                break;
            } case 114: {
                drawType114(g, series);
                break;
            } case 115: {
                drawType115(g, series);
                break;
            } case 116: {
                drawType116(g, series);
                break;
            } case 117: {
                drawType117(g, series);
                break;
            } case 118: {
                drawType118(g, series, false);
                break;
            } case 119: {
                drawType119(g, series);
                break;
            } case 120: {
                drawType120(g, series);
                break;
            } case 121: {
                drawType121(g, series);
                break;
            }
        }
    }

}
