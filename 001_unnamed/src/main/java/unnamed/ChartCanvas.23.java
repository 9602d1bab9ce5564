package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener, KeyListener, MouseListener,
        MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
    private int scrollOffset = 0;

    private int barWidth = 8;

    private float zoom = 1.0f;

    int visibleCount = 0;

    private int firstIndex = 0;

    private int hoverIndex2 = -1;
    
    private int bottomRowY = -1;

    private int panelWidth = 0;

    private static ChartCanvas instance = null;

    int hoverIndex3 = 0;

    private int rightMargin = 65;

    private boolean showTime = false;

    boolean blinkOn = false;

    private GradientTextPanel dataModel = null;

    
    private Font labelFont;
    private Font eventFont;
    private Font boldFont;
    private Font boldFont2;
    private Font axisFont;

    private final BasicStroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashOne,
            0);

    private final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    final Cursor crosshairCursor = new Cursor(Cursor.WAIT_CURSOR);

    PriceSeries dataSource = null;

    private Chart activePanel = null;

    ThemeColors theme;

    private Rectangle bounds = null;
    
    private Asset annotation = null;
    
    TimeFrame viewMode = TimeFrame.Diario;
    
    FibonacciRetracement settings = new FibonacciRetracement();

    int displayMode = 1;

    ChartSpec alarmTemplate = null;
    
    Calendar calendar2 = null;

    // Deslocamento vertical do texto dos marcadores
    private int baselineOffset;

    private int labelOffset;

    private void paintHighlightAt(Graphics2D g2, Chart panel, int group) {
        if (panel == null || panel.getSeries(0).getGroup() != group)
            return;
        // Group 0 follows hoverIndex2 and other groups follow bottomRowY. A value of -1 lets every
        // panel of the group through.
        int idx = group == 0 ? hoverIndex2 : bottomRowY;
        if (idx != -1 && idx != panel.pos)
            return;
        
        // A set alarmTemplate replaces the stored schedules, so only the template is drawn.
        if (alarmTemplate != null) {
        	paintMarker(g2, panel, alarmTemplate);
        	return;
        }
        if (settings.showBackground && annotation != null) {
        	String codigo = annotation.code;
        	ArrayList annotations = DataStore.getSchedules();
        	if (annotations == null || annotations.size() <= 0)
        		return;
			for (int i = 0; i < annotations.size(); i++) {
				ChartSpec s = (ChartSpec) annotations.get(i);
				if (codigo.equals(s.name))
					paintMarker(g2, panel, s);
			}
        }
    }
    
    private void paintMarker(Graphics2D g2, Chart panel, ChartSpec s) {
        if (s == null || s.endDate == null)
            return;
        ArrayList v = null;
        if (dataSource != null)
            v = dataSource.getValues();
        if (v == null || v.size() == 0)
            return;
        long seek = s.endDate.getTimeInMillis();
        long ts = 0;
        int dateIndex = -1;
        // A negative interval from SeriesConfig means intraday bars, which are matched by time
        // range rather than by calendar day.
        boolean bIntraDay = SeriesConfig.intervalMinutes(viewMode, hoverIndex3) < 0;
        // The scan covers only the visible bars, firstIndex up to firstIndex + visibleCount, and
        // it stops at the first bar that matches.
        for (int i = firstIndex; i < firstIndex + visibleCount && dateIndex == -1; i++) {
	        if (bIntraDay) {
	        	TradeRecord r = (TradeRecord) v.get(i);
	        	if (i + 1 < v.size()) {
	        		TradeRecord rp = (TradeRecord) v.get(i + 1);
	        		// An intraday match needs seek to lie within bar i and bar i+1, both ends
	        		// included. The bar that has no successor can never match.
	        		if (s.endDate.getTimeInMillis() >= r.date.getTimeInMillis() &&
	        				s.endDate.getTimeInMillis() <= rp.date.getTimeInMillis())
	        			dateIndex = i;
	        	}        		        		
	        } else {
	            TradeRecord r = (TradeRecord) v.get(i);
	            Calendar cd = r.date;
	            // Without showTime, the bar date is cut to midnight so a marker anywhere in the
	            // day lines up with that day's bar.
	            if (!showTime)
	                cd = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
	                        .get(Calendar.DAY_OF_MONTH));
	            long dt = cd.getTimeInMillis();
	            // A target earlier than the first visible bar is off-screen, so nothing is drawn.
	            if (i == firstIndex && seek < dt)
	                return;
	            if (i > 0) {
	                TradeRecord rp = (TradeRecord) v.get(i - 1);
	                ts = rp.date.getTimeInMillis();
	            }
	            // A date at or after the previous bar and before this one belongs to the previous
	            // bar. A date on or after the last bar belongs to the last bar. On the first bar
	            // ts is 0, so any non-negative date passes the lower bound.
	            if (seek >= ts) {
	                if (seek < dt)
	                    dateIndex = i - 1;
	                else if (i == v.size() - 1)
	                    dateIndex = i;
	            }
	            // In display modes 9, 10 and 11 the match moves forward to the first bar whose
	            // open..close range holds the weight, and then one bar back.
	            if (dateIndex != -1 && (displayMode == 9 || displayMode == 10
	                    || displayMode == 11)) {
	                boolean find = false;
	                for (int ii = dateIndex; ii < firstIndex + visibleCount && !find; ii++) {
	                    TradeRecord rr = (TradeRecord) v.get(ii);
	                    if (s.weight <= rr.open && s.weight >= rr.close) {
	                        find = true;
	                        dateIndex = ii - 1;
	                    }
	                }
	            }
	        }
        }
        if (dateIndex == -1)
            return;
        // With showTime the marker sits one bar to the right, except on the last bar.
        if (showTime && dateIndex < v.size() - 1)
            dateIndex++;
        // This is a quarter of the bar width, for example 8 gives 2.
        int mx = barWidth / 2 / 2;
        int mex = 0, mey = 0;
        int mpx = 0;
        // Bars wider than 30 px enlarge the ring by the bar width, half on each side.
        if (barWidth > 30)
            mpx = barWidth;
        applyClip(g2, panel);
        g2.setFont(eventFont);
        g2.setColor(theme.colorSlotIUpper);
        if (s.groupIndex == 0) {
            mex = xForIndex(dateIndex) - 1 - scrollOffset;
            mey = panel.valueToCoord(s.weight);
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fillArc(mex + mx - 3, mey - 3, 5, 5, 0, 360);
            g2.drawArc(mex + mx - 9 - mpx / 2, mey - 9 - mpx / 2, 17 + mpx, 17 + mpx, 0, 360);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        } else if (s.groupIndex == 1 || s.groupIndex == 2 || s.groupIndex == 3 || s.groupIndex == 4) {
            // Groups 1 and 2 draw a down arrow 10 px below the lowest close of the bar and its
            // neighbours. Groups 3 and 4 draw an up arrow above the highest open.
            if (s.groupIndex == 1 || s.groupIndex == 2) {
                ImageIcon img = new ImageIcon(PngImageBank.arrowDown);
                TradeRecord r = (TradeRecord) v.get(dateIndex);
                float value = r.close;
                if (dateIndex - 1 >= 0) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex - 1);
                    value = Math.min(value, r2.close);
                }
                if (dateIndex + 1 < v.size()) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex + 1);
                    value = Math.min(value, r2.close);
                }
                mex = mx - scrollOffset - 8 + xForIndex(dateIndex);
                mey = panel.valueToCoord(value) + 10;
                g2.drawImage(img.getImage(), mex, mey, img.getIconWidth(), img.getIconHeight(), null);
                
                
                String txt = s.extra;
                if (txt != null && txt.length() > 0) {
                    int mtx = xForIndex(dateIndex) - barWidth / 2 - 1;
                    if (barWidth <= 7)
                        mtx--;
                    int mwx = UiUtils.stringWidth(txt, labelFont);
                    // The label is centred on the bar. For barWidth 8 at x = 100, mtx is 95, the
                    // centre is 100, and half the text width is taken off.
                    g2.drawString(txt, mtx + (barWidth + 2) / 2 - mwx / 2,
                            (mey + img.getIconHeight()) + 11 + baselineOffset);
                }
            } else {
                ImageIcon img = new ImageIcon(PngImageBank.arrowUp);
                TradeRecord r = (TradeRecord) v.get(dateIndex);
                float value = r.open;
                if (dateIndex - 1 >= 0) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex - 1);
                    value = Math.max(value, r2.open);
                }
                if (dateIndex + 1 < v.size()) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex + 1);
                    value = Math.max(value, r2.open);
                }
                mex = mx - scrollOffset - 8 + xForIndex(dateIndex);
                mey = panel.valueToCoord(value) - 10 - img.getIconHeight();
                g2.drawImage(img.getImage(), mex, mey, img.getIconWidth(), img.getIconHeight(), null);
                String txt = s.extra;
                if (txt != null && txt.length() > 0) {
                    int mtx = xForIndex(dateIndex) - barWidth / 2 - 1;
                    if (barWidth <= 7)
                        mtx--;
                    int mwx = UiUtils.stringWidth(txt, labelFont);
                    g2.drawString(txt, mtx + (barWidth + 2) / 2 - mwx / 2, mey - 4 - baselineOffset);
                }
            }
        }
        restoreClip(g2);
    }
    
    private void paintLabels2(Graphics2D g2, Chart panel, int group) {
        if (!settings.fillArea || panel == null || panel.getSeries(0).getGroup() != group)
            return;
        int idx = group == 0 ? hoverIndex2 : bottomRowY;
        if (idx != -1 && idx != panel.pos)
            return;
        // The quote index is loaded on demand before the first lookup.
        if (!QuoteIndex.isLoaded())
            AppController.getInstance().ensureLoaded();
        if (annotation == null)
            return;
        String codigo = annotation.code;
        ArrayList vailsalvi = QuoteIndex.getQuotesBySymbol(codigo);
        if (vailsalvi == null || vailsalvi.size() <= 0)
            return;
        for (int i = 0; i < vailsalvi.size(); i++) {
            CorporateEvent s = (CorporateEvent) vailsalvi.get(i);
            ArrayList v = null;
            if (dataSource != null)
                v = dataSource.getValues();
            if (v == null || v.size() == 0)
                continue;
            long seek = s.date.getTimeInMillis();
            long ts = 0;
            int dateIndex = -1;
            for (int i2 = firstIndex; i2 < firstIndex + visibleCount && dateIndex == -1; i2++) {
                TradeRecord r = (TradeRecord) v.get(i2);
                Calendar cd = r.date;
                if (!showTime)
                    cd = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
                            .get(Calendar.DAY_OF_MONTH));
                long dt = cd.getTimeInMillis();
                if (i2 == firstIndex && seek < dt)
                    break;
                if (i2 > 0) {
                    TradeRecord rp = (TradeRecord) v.get(i2 - 1);
                    ts = rp.date.getTimeInMillis();
                }
                if (seek >= ts) {
                    if (seek < dt)
                        dateIndex = i2 - 1;
                    else if (i2 == v.size() - 1)
                        dateIndex = i2;
                }
            }
            if (dateIndex == -1)
                continue;
            if (showTime && dateIndex < v.size() - 1)
                dateIndex++;

            int mtx = xForIndex(dateIndex) - 3;
            TradeRecord r = (TradeRecord) v.get(dateIndex);
            int mey = panel.valueToCoord(r.open);
            // Only the first character of the event kind is drawn, so the kind must not be empty.
            String txtImg = s.getKind().substring(0, 1);
            applyClip(g2, panel);
            g2.setFont(boldFont);
            g2.setColor(theme.colorSlotIUpper);
            g2.drawString(txtImg, mtx - 1, mey - 4);

            restoreClip(g2);
        }
    }

    // Ajustar alinhamento X (Eixo X)
    private int xForIndex(int index) {
        // For example, 10 bars after firstIndex with barWidth 8 and zoom 1.5 gives plotLeft() +
        // 120.
        return plotLeft() + (int) ((float) (index - firstIndex) * barWidth * zoom);
    }

    private static float percentChange(float v, float lv) {
        float result = 0;
        // A zero reference returns 0. For example, 110 against 100 gives 10.
        if (lv != 0)
            result = (v / lv - 1) * 100.0f;
        return result;
    }

    private static double distance(double x0, double y0, double x1, double y1) {
        return Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    }

    // Desenha a linha recortada aos limites de 0 a 4000
    private static void drawClippedLine(Graphics2D g2, int x0, int y0, int x1, int y1) {
        // Endpoints outside 0..4000 are moved onto that square along the line y = m*x + c. For
        // example, (-100, 50) to (100, 150) gives m = 0.5 and c = 100, so the first end becomes
        // (0, 100). Out-of-range x ends are clamped first. The y ends are clamped only when no x
        // end was moved and the line is not horizontal.
        if (x0 < 0 || x0 > 4000 || y0 < 0 || y0 > 4000 || x1 < 0 || x1 > 4000 || y1 < 0 || y1 > 4000) {
            boolean endpointAdjusted = false;
            // A vertical segment uses a divisor of 1 so the slope and intercept stay finite.
            double dx = (x0 != x1) ? (double) x0 - x1 : 1.0D;
            double m = ((double) y0 - y1) / dx;
            double c = y0 - m * x0;
            if (x0 < 0) {
                x0 = 0;
                y0 = (int) (m * 0 + c);
                endpointAdjusted = true;
            }
            if (x1 < 0) {
                x1 = 0;
                y1 = (int) (m * 0 + c);
                endpointAdjusted = true;
            }
            if (x0 > 4000) {
                x0 = 4000;
                y0 = (int) (m * 4000 + c);
                endpointAdjusted = true;
            }
            if (x1 > 4000) {
                x1 = 4000;
                y1 = (int) (m * 4000 + c);
                endpointAdjusted = true;
            }
            if (!endpointAdjusted && m != 0.0D) {
                if (y0 < 0) {
                    y0 = 0;
                    x0 = (int) ((0 - c) / m);
                }
                if (y0 > 4000) {
                    y0 = 4000;
                    x0 = (int) ((4000 - c) / m);
                }
                if (y1 < 0) {
                    y1 = 0;
                    x1 = (int) ((0 - c) / m);
                }
                if (y1 > 4000) {
                    y1 = 4000;
                    x1 = (int) ((4000 - c) / m);
                }
            }
            // When both ends are still outside vertically, the midpoint decides. If it lies
            // outside the square, nothing is drawn.
            if ((y0 < 0 || y0 > 4000) && (y1 < 0 || y1 > 4000)) {
                int cxaux = (x0 + x1) / 2;
                int cyaux = (int) (m * cxaux + c);
                if (cxaux < 0 || cxaux > 4000 || cyaux < 0 || cyaux > 4000)
                    return;
            }
        }
        g2.drawLine(x0, y0, x1, y1);
    }

    // Decidir se o elemento deve ser exibido conforme o período
    private boolean isVisibleEvent(ChartElement p) {
        boolean visible = false;
        // The low two bits of colorIndex pick the rule. 2 shows every element. 1 shows only the
        // current period, and for CustomTime only the same custom value. Any other value also
        // shows elements of coarser periods.
        int mc = settings.colorIndex & 3;
        if (mc == 2)
            visible = true;
        else if (mc == 1) {
            if (p.period == viewMode) {
                if (viewMode == TimeFrame.CustomTime) {
                    if (p.customValue == hoverIndex3)
                        visible = true;
                } else
                    visible = true;
            }
        } else if (p.period == viewMode) {
            if (viewMode == TimeFrame.CustomTime) {
                if (p.customValue == hoverIndex3)
                    visible = true;
            } else
                return true;
        }
        if (mc != 2 && mc != 1) {
            if (p.period == TimeFrame.Anual)
                visible = true;
            else if (p.period == TimeFrame.Trimestral) {
                if (viewMode != TimeFrame.Anual)
                    visible = true;
            } else if (p.period == TimeFrame.Mensal) {
                if (viewMode != TimeFrame.Anual && viewMode != TimeFrame.Trimestral)
                    visible = true;
            } else if (p.period == TimeFrame.Semanal) {
                if (viewMode != TimeFrame.Anual && viewMode != TimeFrame.Trimestral && viewMode != TimeFrame.Mensal)
                    visible = true;
            } else if (p.period == TimeFrame.Diario) {
                if (viewMode != TimeFrame.Anual && viewMode != TimeFrame.Trimestral && viewMode != TimeFrame.Mensal
                        && viewMode != TimeFrame.Semanal)
                    visible = true;
            } else if (p.period == TimeFrame.Intra120) {
                // Intra120 to Intra20 elements need showTime. Intra15 and finer ones depend only
                // on viewMode.
                if (showTime)
                    visible = true;
            } else if (p.period == TimeFrame.Intra90) {
                if (showTime && viewMode != TimeFrame.Intra120)
                    visible = true;
            } else if (p.period == TimeFrame.Intra60) {
                if (showTime && viewMode != TimeFrame.Intra120 && viewMode != TimeFrame.Intra90)
                    visible = true;
            } else if (p.period == TimeFrame.Intra45) {
                if (showTime && viewMode != TimeFrame.Intra120 && viewMode != TimeFrame.Intra90
                        && viewMode != TimeFrame.Intra60)
                    visible = true;
            } else if (p.period == TimeFrame.Intra30) {
                if (showTime && viewMode != TimeFrame.Intra120 && viewMode != TimeFrame.Intra90
                        && viewMode != TimeFrame.Intra60 && viewMode != TimeFrame.Intra45)
                    visible = true;
            } else if (p.period == TimeFrame.Intra20) {
                if (showTime && viewMode != TimeFrame.Intra120 && viewMode != TimeFrame.Intra90
                        && viewMode != TimeFrame.Intra60 && viewMode != TimeFrame.Intra45
                        && viewMode != TimeFrame.Intra30)
                    visible = true;
            } else if (p.period == TimeFrame.Intra15) {
                if (viewMode == TimeFrame.Intra10 || viewMode == TimeFrame.Intra5 || viewMode == TimeFrame.Intra4
                        || viewMode == TimeFrame.Intra3 || viewMode == TimeFrame.Intra2 || viewMode == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra10) {
                if (viewMode == TimeFrame.Intra5 || viewMode == TimeFrame.Intra4 || viewMode == TimeFrame.Intra3
                        || viewMode == TimeFrame.Intra2 || viewMode == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra5) {
                if (viewMode == TimeFrame.Intra4 || viewMode == TimeFrame.Intra3 || viewMode == TimeFrame.Intra2
                        || viewMode == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra4) {
                if (viewMode == TimeFrame.Intra3 || viewMode == TimeFrame.Intra2 || viewMode == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra3) {
                if (viewMode == TimeFrame.Intra2 || viewMode == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra2) {
                if (viewMode == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.CustomTime) {
                // A custom element shows when its value is at least the current interval in
                // minutes.
                if (p.customValue >= SeriesConfig.intervalMinutes(viewMode, hoverIndex3))
                    visible = true;
            }
        }
        return visible;
    }

    // Recorte de desenho
    
    private void applyClip(Graphics g, Chart panel) {
        applyClip(g, panel, false);
    }

    private void applyClip(Graphics g, Chart panel, boolean isVolume) {
        // The current clip is saved for restoreClip. Each applyClip must be undone by restoreClip
        // before the next applyClip or clipToSeries, or the saved clip is lost.
        bounds = g.getClipBounds();
        // Volume panels give up another 6 px on the right.
        int neg = isVolume ? 6 : 0;
        if (panel != null) {
            int cy = (int) panel.originY;
            int ch = (int) panel.height - 10;
            if (panel.getSeriesType() == 2) {
                ChartSeries s = panel.getSeries(0);
                if (s instanceof IndicatorSeries) {
                    IndicatorSeries is = (IndicatorSeries) s;
                    // OBV volume starts its clip 4 px lower and 4 px shorter.
                    if (is.volumeType == VolumeIndicator.OBV) {
                        cy += 4;
                        ch -= 4;
                    }
                }
            }
            // The clip leaves 5 px at the top and 5 at the bottom and excludes the right margin.
            g.setClip(0, cy + 5, panelWidth - rightMargin - neg, ch);
        }
    }

    private void clipToSeries(Graphics g, Chart panel) {
        bounds = g.getClipBounds();
        if (panel != null) {
            int cy = (int) panel.originY;
            int cx = panel.annotationCount();
            int ch = (int) panel.height - 10;
            // For price series the bar count is the number of values, not the annotation count.
            if (panel.getSeriesType() == 1) {
                ChartSeries s = panel.getSeries(0);
                if (s != null && s instanceof PriceSeries) {
                    ArrayList v = s.getValues();
                    if (v != null)
                        cx = v.size();
                }
            }
            // The clip ends at the x of the last drawn bar, so nothing is painted past the data.
            g.setClip(0, cy + 5, xForIndex(Math.min(cx, firstIndex + visibleCount)), ch);
        }
    }

    private void restoreClip(Graphics g) {
        if (bounds != null)
            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        else
            g.setClip(0, 0, getWidth(), getHeight());
    }

    private static void drawHLine(Graphics g, int x0, int x1, int y, int yref) {
        // Lines within 20 px of yref are skipped so they don't overlap it.
        if (Math.abs(y - yref) > 20)
            g.drawLine(x0, y, x1, y);
    }

    private static void drawLabelIfVisible(Graphics g, String text, int x, int y, int yref) {
        // The 4 px shift compares the text's upper part, not its baseline, with yref.
        if (Math.abs(y - 4 - yref) > 20)
            g.drawString(text, x, y);
    }

    private float snapToValue(int idx, int ypos, Chart panel) {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. It is
        // returned when blinkOn is off, when the index is out of range, or when the pointer is
        // outside the bar.
        float value = Float.MIN_VALUE;
        if (!blinkOn)
            return value;
        if (panel != null && panel.getSeriesCount() > 0) {
            ChartSeries s = panel.getSeries(0);
            ArrayList v = s.getValues();
            if (v != null && v.size() > 0 && idx >= 0 && idx < v.size()) {
                TradeRecord r = (TradeRecord) v.get(idx);
                int yo = panel.valueToCoord(r.open);
                int yc = panel.valueToCoord(r.close);
                // Snapping works only within 30 px beyond open and close. The nearest of the four
                // values wins, and ties go to open, close, initialCapital and finalCapital in that
                // order.
                if (ypos >= yo - 30 && ypos <= yc + 30) {
                    int yi = panel.valueToCoord(r.initialCapital);
                    int yf = panel.valueToCoord(r.finalCapital);
                    int dyo = Math.abs(ypos - yo);
                    int dyc = Math.abs(ypos - yc);
                    int dyi = Math.abs(ypos - yi);
                    int dyf = Math.abs(ypos - yf);
                    if (dyo <= dyc && dyo <= dyi && dyo <= dyf)
                        value = r.open;
                    else if (dyc <= dyo && dyc <= dyi && dyc <= dyf)
                        value = r.close;
                    else if (dyi <= dyo && dyi <= dyc && dyi <= dyf)
                        value = r.initialCapital;
                    else
                        value = r.finalCapital;
                }
            }
        }
        return value;
    }

    private static boolean hasData(ChartSeries s) {
        // A series with no entries still counts as having data when it is a price series whose
        // chart holds any top-drawn series.
        if (s.getEntryCount() > 0)
            return true;
        if (s instanceof PriceSeries) {
            Chart p = s.getChart();
            if (p != null) {
                boolean found = false;
                if (p.series != null && p.series.size() > 0)
                    for (int i = 0; i < p.series.size() && !found; i++) {
                        ChartSeries x = (ChartSeries) p.series.get(i);
                        if (x.isTopDrawn())
                            found = true;
                    }
                if (found)
                    return true;
            }
        }
        return false;
    }

    private Color colorFor(ChartSeries series, int index) {
        return resolveColor(series, index, true, -1);
    }

	private Color colorFor(ChartSeries series, int index, boolean allowEntry) {
        return resolveColor(series, index, false, -1);
    }
}
