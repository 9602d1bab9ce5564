package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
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
import java.util.GregorianCalendar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;

/**
 * Canvas that paints price series and indicator overlays. It receives scroll, key, mouse, wheel,
 * action and change events itself.
 */
final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener
{

    // canvas specific settings
    private int scrollOffset = 0;
    private int barWidth = 8;                // width of one bar
    private float zoom = 1f;
    int visibleCount = 0;
    private int firstIndex = 0;
    private int panelWidth = 0;                      // canvas width
    private int gapCount = 0;
    private int chartHeight = 0;

    private int mouseX2 = 0;
    int decimalPlaces = 2;
    private static ChartCanvas instance = null;
    private float baseValueB = 0.0f;
    int hoverIndex3 = 0;
    private int rightMargin = 65;                       // space reserved for the right scale
    private long lastRepaintTime;
    private boolean dirty3 = false;
    private boolean chartVisible = true;
    private GradientTextPanel dataModel = null;
    private ToolbarButton activeTool = null;

    private Font labelFont, boldFont2, fontItalic;

    PriceSeries dataSource = null;
    private Chart activePanel = null;
    private Rectangle bounds = null;             // chart area bounds
    private JScrollBar scrollBar = null;               // chart scrollbar
    int displayMode = 1;
    private Calendar calendar = GregorianCalendar.getInstance();

    ArrayList changeListeners;
    private int barOffset;

    private void drawLabeledBars(Graphics2D graphics, ChartSeries series)
    {
        // Boxes are drawn only in display modes 1, 2, 3, 6 and 8.
        if (displayMode != 1 && displayMode != 6 && displayMode != 8 && displayMode != 2 && displayMode != 3) return;
        GapIndicator gi = (GapIndicator) series;
        float df[][] = gi.getFloatData();
        Chart cd = gi.getChart();
        ArrayList cdt = cd.annotations;

        if (df == null || cdt == null) return;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, gi.getChart(), false);
        graphics.setStroke(gi.getStroke());
        graphics.setColor(gi.getColor(0));
        graphics.setFont(labelFont);
        for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
            int type = (int) df[0][i];
            // Index 0 is skipped because the box also needs the previous record.
            if (type != 0 && i > 0) {
                TradeRecord cd1 = (TradeRecord) cdt.get(i);
                TradeRecord cd0 = (TradeRecord) cdt.get(i - 1);
                int y0 = gi.pixelAt(Math.max(cd1.open, cd0.open));
                int y1 = gi.pixelAt(Math.min(cd1.close, cd0.close));
                // The box spans this bar and the previous one: barWidth 8 gives 18 px.
                int w = (barWidth << 1) + 2;

                // A coordinate of 0 is treated as unplottable, and the box is skipped.
                if (y0 != 0f && y1 != 0f) {
                    // box around this bar and the previous one
                    int x = xForIndex(i - 1) - barWidth / 2 - 1;
                    int y = Math.min(y0, y1) - 3;
                    int h = Math.abs(y0 - y1) + 6;
                    // Narrow bars need one more pixel on the left to enclose the previous bar.
                    if (barWidth <= 7) x--;

                    graphics.drawRect(x, y, w, h);
                    if (gi.invert) {                               // name of the gap type below the box
                        // A type outside gapNames draws an empty label.
                        String s = type < 0 || type >= gi.gapNames.length ? "" : gi.gapNames[type];
                        graphics.drawString(s, x + w / 2 - UiUtils.stringWidth(s, labelFont) / 2, y + h + 14 + barOffset);
                    }
                }
            }
        }

        // restore
        graphics.setStroke(stk);
        restoreClip(graphics);
    }

    private void drawValueLabels(Graphics2D graphics, ChartSeries series)
    {
        SupportResistance vi = (SupportResistance) series;
        ArrayList vals;
        int endIndex = firstIndex + visibleCount;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, vi.getChart(), false);
        graphics.setStroke(vi.getStroke());
        graphics.setFont(boldFont2);
        float levels[] = null;

        float startX;
        int lastX;
        vals = vi.levels;
        int mode = vi.displayMode;
        for (int p = 0; vals != null && p < vals.size(); p++) {
            Position2 ip = (Position2) vals.get(p);
            boolean found = false;
            if (ip.column != 1 && ip.column != 2) continue;
            // x position of the first visible bar. Each later bar moves it one step right.
            startX = lastX = baselineY() - 2 - scrollOffset + barWidth / 4;
            levels = vi.getValues(ip.row);

            if (ip.column == 1) graphics.setColor(vi.getColor(0));
            else graphics.setColor(vi.getColor(1));

            // only the first defined value of each level is drawn
            for (int j = firstIndex; j < endIndex && !found; j++) {
                // Float.MIN_VALUE marks "no value". It is also the default when levels is null or
                // shorter than j, so such bars are skipped.
                double sValue = Float.MIN_VALUE;

                if (levels != null && j < levels.length) sValue = levels[j];
                if (sValue != Float.MIN_VALUE) {
                    int ly = vi.pixelAt(sValue);
                    graphics.drawLine(lastX, ly, panelWidth - rightMargin - 1, ly);
                    if (mode == 2 || mode == 3) {
                        // The precision is spliced into the pattern. With decimalPlaces 2 the
                        // pattern is "%,.2f", so 1234.5 prints as "1,234.50".
                        String s = String.format("%,.*f".replace("*", String.format("%d", decimalPlaces)), sValue);
                        // Mode 3 right-aligns the label 4 px left of the right scale.
                        if (mode == 3) lastX = panelWidth - rightMargin - 4 - UiUtils.stringWidth(s, boldFont2);
                        // shift the label below the line
                        if ((mode == 2 || vi.resistanceCount > 0) && ip.column == 1) ly += 15;
                        graphics.drawString(s, lastX, ly - 3);
                    }
                    found = true;
                }
                // At zoom 1 x advances by whole bars. Otherwise the float startX accumulates so
                // rounding does not drift: zoom 1.5 with barWidth 8 gives 12 px per bar.
                if (zoom == 1f) lastX += barWidth;
                else lastX = (int) (startX += zoom * barWidth);
            }
        }

        graphics.setStroke(stk);                                            // restore
        restoreClip(graphics);
    }

    private void drawStackedSeries(Graphics2D graphics, ChartSeries series)
    {
        ElliottWave wi = (ElliottWave) series;
        float[][] values = wi.getFloatData();
        ArrayList dates = dataSource.getRecords();

        if (values == null || dates == null) return;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, wi.getChart(), false);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setStroke(wi.getStroke());

        graphics.setFont(fontItalic);
        Color oldc;
        int offsets = wi.offset5;

        int endIndex = firstIndex + visibleCount;
        // The empty statement keeps endIndex unchanged. With the histogram on, or past the data
        // end, the loop instead stops before dates.size() - 1, even beyond the visible window.
        if (!wi.showHistogram && endIndex < dates.size()) ;
        else endIndex = dates.size() - 1;

        // labels at or right of this x are not drawn
        int ladd = xForIndex(Math.min(dates.size(), firstIndex + visibleCount));

        for (int pane = 0; pane < values.length; pane++) {
            if (!wi.isLevelEnabled(pane)) continue;
            int lastX = Integer.MIN_VALUE;
            int lastY = Integer.MIN_VALUE;

            oldc = wi.getColor(pane);

            // The connecting lines use the pane colour at alpha 150 so the labels stay readable
            // over them.
            Color alphaColor = new Color(oldc.getRed(), oldc.getGreen(), oldc.getBlue(), 150);

            for (int i = firstIndex; i < endIndex; i++) {
                TradeRecord rec = (TradeRecord) dates.get(i);       // candle
                float v = values[pane][i];

                if (v != Float.MIN_VALUE) {
                    int y = 0, x = xForIndex(i);
                    boolean neg = false;
                    // offset5 picks which labels show: 0 shows all, 1 shows indexes up to 5, and 2
                    // shows indexes from 5 up.
                    boolean s1 = offsets == 0 || offsets == 1;
                    boolean s2 = offsets == 0 || offsets == 2;
                    int step;
                    int dy;
                    // Values of 10 or more carry a flag in the tens digit. Subtracting 10 leaves
                    // the label index, so 13 becomes flagged label 3.
                    if (v >= 10) {
                        neg = true;
                        v -= 10;
                    }

                    // Flagged odd labels and unflagged even labels anchor at the close and stack
                    // downward 14 px at a time. All others anchor at the open and stack upward 15
                    // px.
                    if (neg && (v == 1 || v == 3 || v == 5 || v == 7)
                            || !neg && (v == 0 || v == 2 || v == 4 || v == 6 || v == 8)) {
                        y = wi.pixelAt(rec.close);
                        step = 14;
                        dy = 16 + barOffset;
                    } else {
                        y = wi.pixelAt(rec.open);
                        step = -15;
                        dy = -6 - barOffset;
                    }
                    // make room for other labels on the same candle
                    for (int j = pane + 1; j < values.length; j++) {
                        float otherLabelValue = values[j][i];
                        if (otherLabelValue == Float.MIN_VALUE) continue;
                        if (otherLabelValue >= 10) otherLabelValue -= 10;
                        if (s1 && otherLabelValue <= 5 || s2 && otherLabelValue >= 5) dy += step;
                    }

                    Chart cd = wi.getChart();
                    if (wi.getChart() != null) {
                        int wPos = -1;
                        // Later series in the same chart with factor 103 are counted as well, but
                        // only those after this series' own position.
                        for (int j = 0; j < cd.getSeriesCount() && wPos == -1; j++) if (wi.equals(cd.getSeries(j))) wPos = j;
                        if (wPos != -1) for (int j = wPos + 1; j < cd.getSeriesCount(); j++) {
                            ChartSeries ti = cd.getSeries(j);
                            if (ti.getFactor() != 103) continue;
                            float next[][] = ti.getFloatData();
                            for (int k = 0; next != null && k < next.length; k++) {
                                float np = next[k][i];
                                if (np == Float.MIN_VALUE) continue;
                                if (np >= 10) np -= 10;
                                if (s1 && np <= 5 || s2 && np >= 5) dy += step;
                            }
                        }
                    }
                    // plot the labels
                    if ((s1 && v <= 5 || s2 && v >= 5) && x < ladd) {

                        // A pane or label index outside labelSets draws "0" instead of throwing.
                        String str = pane >= 0 && pane < wi.labelSets.length && (int) v >= 0 && (int) v < wi.labelSets[pane].length ? wi.labelSets[pane][((int) v)] : "0";
                        int strw = UiUtils.stringWidth(str, fontItalic);
                        graphics.setColor(oldc);
                        graphics.drawString(str, x - strw / 2, y + dy);
                    }

                    if (wi.showHistogram) {      // connecting lines
                        if (offsets == 0 && v > 0 || s1 && v > 0 && v <= 5 || s2 && v > 5) {
                            // With no tracked point, scan back for the nearest earlier defined
                            // value and start the line from that candle.
                            if (lastX == Integer.MIN_VALUE)
                                for (int j = i - 1; j >= 0 && lastX == Integer.MIN_VALUE; j--) {
                                    float next = values[pane][j];
                                    if (next != Float.MIN_VALUE) {
                                        TradeRecord lastCandle = (TradeRecord) dates.get(j);
                                        lastX = xForIndex(j);                                   // first available x
                                        if (v == 1 || v == 3 || v == 5 || v == 7) {
                                            if (neg) lastY = wi.pixelAt(lastCandle.open);
                                            else lastY = wi.pixelAt(lastCandle.close);
                                        } else if (!neg) lastY = wi.pixelAt(lastCandle.open);
                                        else lastY = wi.pixelAt(lastCandle.close);
                                    }
                                }
                            if (lastX != Integer.MIN_VALUE && lastY != Integer.MIN_VALUE) {
                                // The connecting line uses the series clip, not the chart clip.
                                // Both must be restored afterwards so that later labels stay
                                // clipped to the chart.
                                restoreClip(graphics);
                                clipToSeries((Graphics) graphics, wi.getChart());
                                graphics.setColor(alphaColor);
                                graphics.drawLine(lastX, lastY, x, y);
                                // restore
                                restoreClip(graphics);
                                applyClip(graphics, wi.getChart(), false);
                            }
                        }
                        // track last label
                        if (s1 && v < 5 || s2 && v < 8) {
                            lastX = x;
                            lastY = y;
                        } else lastX = lastY = 0;
                    }
                }
            }
        }

        restoreClip(graphics);

        if (wi.showLabels) {
            applyClip(graphics, wi.getChart(), false);
            for (int j = 0; j < values.length; j++) {
                if (!wi.isLevelEnabled(j)) continue;
                Wave wave = null;
                if (wi.waves != null && j >= 0 && j < wi.waves.length) wave = wi.waves[j];
                if (wave != null) {
                    int x1 = xForIndex((int) wave.x1);
                    int x2 = xForIndex((int) wave.x2);
                    int y1 = wi.pixelAt(wave.y1);
                    int y2 = wi.pixelAt(wave.y2);
                    int y3 = wi.pixelAt(wave.y3);
                    if (x1 < ladd) {
                        oldc = wi.getColor(j);
                        // Wave triangles are filled at alpha 64 so the candles show through.
                        graphics.setColor(new Color(oldc.getRed(), oldc.getGreen(), oldc.getBlue(), 64));
                        graphics.fillPolygon(new int[]{x1, x2, x2}, new int[]{y1, y3, y2}, 3);
                    }
                }
            }
            restoreClip(graphics);
        }
        graphics.setStroke(stk);                                            // restore
        // Antialiasing is switched off, not returned to its earlier state.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void drawBandSeries(Graphics2D graphics, ChartSeries series)
    {
        BlastOffIndicator rv = (BlastOffIndicator) series;
        // level under drawing series
        if (rv.threshold != 0) drawHorizontalLine(graphics, rv, rv.threshold, rv.getColor(1));

        drawSeries(graphics, rv, rv.getValues(0), null, rv.getColor(0));
    }

    private void drawSimpleSeries(Graphics2D graphics, ChartSeries series)
    {
        // The zero line is drawn before the series so the series lies on top.
        drawHorizontalLine(graphics, series, 0.0, series.getColor(3));
        // A selected series is drawn as a band with two colours instead of one line.
        if (series.isSelected()) drawSeriesBand(graphics, series, series.getValues(0), null, series.getColor(1), series.getColor(2));
        else drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawDualLineSeries(Graphics2D graphics, ChartSeries series)
    {
        ConnorsRsi cci = (ConnorsRsi) series;
        // 2 fixed levels
        if (cci.lowerLevel != 0) drawHorizontalLine(graphics, cci, cci.lowerLevel, cci.getColor(1));
        if (cci.upperLevel != 0) drawHorizontalLine(graphics, cci, cci.upperLevel, cci.getColor(1));
        drawSeries(graphics, cci, cci.getValues(0), null, cci.getColor(0));
    }

    private void drawTriangleMarkers(Graphics2D graphics, ChartSeries series)
    {
        FractalIndicator si = (FractalIndicator) series;
        Chart chartData = si.getChart();
        // Markers are drawn only on panel type 1 and only while a data source exists.
        if (dataSource == null || chartData.getPanelType() != 1) return;
        ArrayList candles = dataSource.getRecords();
        float[][] values = si.getFloatData();
        int x = baselineY() - barWidth / 2 - 1;
        float startX = x;
        // The last two candles never get a marker.
        int endIndex = candles.size() - 2;
        // Markers are at least 5 px wide and always odd so the apex is centred. barWidth 8 gives
        // dx 9, width 5, offset 0. barWidth 3 gives dx 5, width 3, offset 1.
        int dx = barWidth < 5 ? 5 : barWidth;
        int offset = barWidth < 5 ? (5 - barWidth) / 2 : 0;
        if (dx % 2 == 0) dx++;
        int width = dx / 2 + 1;

        applyClip(graphics, si.getChart(), false);

        Stroke oldstroke = graphics.getStroke();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(2));
        int sPos = firstIndex;
        for (int i = sPos; i < sPos + visibleCount && i < endIndex; i++) {

            // A positive first value draws an upward chevron 20 px above the open. A negative
            // second value draws a downward one 20 px below the close.
            if (values[0][i] > 0f) {           // up
                TradeRecord c0 = (TradeRecord) candles.get(i);     // candle
                int y = chartData.valueToCoord(c0.open);
                int ys = y - 20;
                graphics.setColor(si.getColor(0));
                graphics.drawLine(x - offset, ys, x + width, ys - width);
                graphics.drawLine(x + width - offset, ys - width, x + dx, ys);
            }
            if (values[1][i] < 0f) {           // down
                TradeRecord c0 = (TradeRecord) candles.get(i);     // candle
                int y = chartData.valueToCoord(c0.close);
                int ys = y + 20;
                graphics.setColor(si.getColor(1));
                graphics.drawLine(x - offset, ys, x + width, ys + width);
                graphics.drawLine(x + width - offset, ys + width, x + dx, ys);
            }

            if (zoom == 1f) x += barWidth;
            else x = (int) (startX += zoom * barWidth);
        }

        graphics.setStroke(oldstroke);                                            // restore
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        restoreClip(graphics);                                                   // remove clip
    }

    private void drawPlainSeries(Graphics2D graphics, ChartSeries series)
    {
        drawHorizontalLine(graphics, series, 0.0, series.getColor(3));
        if (series.isSelected()) drawSeriesBand(graphics, series, series.getValues(0), null, series.getColor(1), series.getColor(2));
        else drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawDualBarSeries(Graphics2D graphics, ChartSeries series)
    {
        JurikRsx ri = (JurikRsx) series;
        // 2 fixed levels
        if (ri.upperLevel != 0) drawHorizontalLine(graphics, ri, ri.upperLevel, ri.getColor(1));
        if (ri.lowerLevel != 0) drawHorizontalLine(graphics, ri, ri.lowerLevel, ri.getColor(1));
        drawSeries(graphics, ri, ri.getValues(0), null, ri.getColor(0));
    }

    private void drawBaseSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawFlatSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawLabeledSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, null, series.getAltValues(0), series.getColor(0));
    }

    private void drawAnnotatedSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, null, series.getAltValues(0), series.getColor(0));
    }

    private void drawDoubleMarked(Graphics2D graphics, ChartSeries series)
    {
        if (series.isSelected())
            drawSeriesBand(graphics, series, null, series.getAltValues(0), series.getColor(0), series.getColor(0));
        else drawSeries(graphics, series, null, series.getAltValues(0), series.getColor(0));
    }

    private void drawOutlineSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawRowSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }
}
