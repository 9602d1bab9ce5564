package unnamed;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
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

/**
 * Panel to show chart using an indexed basis. The panel indexes all bars of
 * data, starting with bar index zero, and paints the price and indicator
 * series of each chart.
 */
final class ChartCanvas 
    extends JPanel 
    implements ActionListener, AdjustmentListener, KeyListener, 
    MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {

  /** Horizontal scroll offset in pixels. */
  private int scrollOffset = 0;
  /** Width of a bar in pixels. */
  private int barWidth = 8;
  /** Zoom factor applied to the bar width. */
  private float zoom = 1.0F;
  int visibleCount = 0;
  private int mouseX = 0;
  /** Index of the first visible bar. */
  private int firstIndex = 0;
  private int selectedIndex = 0;
  private int panelHeight = 0;
  private int panelWidth = 0;
  private int chartWidth = 0;
  private int panelBase = 0;
  
  /** Reference to the instance. */
  private static ChartCanvas instance = null;
  
  int hoverIndex = 0;
  
  /** Right margin for scaled values. */
  private int rightMargin = 65;
  
  private long lastPaintTime;
  private long lastUpdateTime;
  
  /** Compact chart flag. */
  boolean compactMode = false;
  
  private boolean showExecutionAlert = false;
  
  private boolean confirmStudyRemoval = false;
  
  private Font labelFont;
  private Font eventFont;
  private Font boldFont;
  private Font strongFont;
  private Font hugeFont;
  private Font legendFont;
  private Font algorithmLegendFont;
  private Font infoFont;
  private Font toolFont;
  
  private Chart activeChart = null;
  /** Active theme, to define the color palette. */
  ColorScheme2 theme;
  
  /** Rectangle used to define clip regions for painting. */
  private Rectangle clipBounds = null;
  
  /** The chart type. */
  int chartType = 1;
  /** The kind of tool used by the user in the chart. */
  int toolType = 27;
  
  private Calendar calendar = GregorianCalendar.getInstance();
  
  private boolean hasOutlierBar = false;

  /** Reference to the first bar of data (start). */
  Calendar firstBarDate = null;
  /** Reference to last bar of data (end). */
  Calendar lastBarDate = null;
  
  /** Vertical offset of the pattern labels. */
  private int patternLabelPad;
  /** Vertical offset of text drawn on legends and scales. */
  private int headerPad;
  private int markerX;
  private int markerY;
  private int markerWidth;
  private int markerHeight;
  
  /** Renders data from OBV indicator, either its lines or its filled band. */
  private void drawObvIndex(Graphics2D g, ChartSeries series, boolean background) {
    ObvIndicator p = (ObvIndicator)series;
    if (!background) {
      boolean[] visible = p.getVisibleLines();
      float[][] lines = p.getLines();
      float[][] bands = p.bands;
      // When either lines or bands is null, no line is drawn at all.
      if (lines != null && bands != null) {
        for (int i = 0; i < lines.length; i++) {
          if (visible[i]) {
            // Las líneas 2 y 3 llevan su propia banda.
            float[] band = null;
            if (bands != null) {
              if (i == 2) {
                band = bands[0];
              } else if (i == 3) {
                band = bands[1];
              }
            }
            // visible is indexed like lines, so it must be at least as long.
            drawSeriesWithBand(g, p, lines[i], null, p.getColor(i), i, band);
          }
        }
        return;
      }
      return;
    }
    if (p.fillBands) {
      // Rellena la banda.
      Color fillColor = p.getColor(5);
      drawBand(g, p, 2, 3, fillColor, p.bands);
      return;
    }
  }

  /** Renders the ranges of a series as boxes, filled or outlined. */
  private void drawRangeBoxes(Graphics2D g, ChartSeries series, boolean filled) {
    float[][] ranges;
    if ((ranges = series.getLines()) == null) {
      return;
    }
    int top = (int)series.getChart().top;
    int height = (int)series.getChart().height;
    Stroke lastStroke = g.getStroke();
    clipBounds = g.getClipBounds();
    g.setStroke(series.getStroke());
    // The clip starts 7 px below the chart top and reaches half a bar past chartWidth, so the
    // right edge of the last box stays visible.
    g.setClip(0, top + 7, chartWidth + barWidth / 2, height);
    int startIndex = 0;
    // Float.MIN_VALUE marks "no box open yet", so the first pass starts a box without drawing one.
    float lastUpper = Float.MIN_VALUE;
    float lastLower = Float.MIN_VALUE;
    if (filled) {
      g.setColor(series.getColor(1));
    } else {
      g.setColor(series.getColor(0));
    }
    // Starts one bar before the first visible bar, clamped at 0, so a box that began off-screen
    // gets its left edge at that bar rather than at the first visible one.
    for (int index = Math.max(firstIndex - 1, 0); index <= firstIndex + visibleCount; index++) {
      int isLast;
      // On the closing pass (index equal to firstIndex + visibleCount) the condition
      // short-circuits before reading ranges, so that index is never read from the arrays; the
      // pass only closes the box still open.
      if ((isLast = index == firstIndex + visibleCount ? 1 : 0) != 0
          || ranges[0][index] != lastUpper || ranges[1][index] != lastLower) {
        // Cierra la caja anterior cuando cambia el rango.
        if (lastUpper != Float.MIN_VALUE && lastLower != Float.MIN_VALUE) {
          int x1 = xForIndex(startIndex) - barWidth / 2 - 1;
          int x2 = xForIndex(index) - barWidth / 2 - 1;
          int y1 = series.valueToY(lastUpper);
          int y2 = series.valueToY(lastLower);
          // The final box is widened by one bar so it also covers the last bar, unless index is
          // already past the end of the data.
          if (isLast != 0 && index < ranges[0].length) {
            x2 += barWidth;
          }
          if (filled) {
            g.fillRect(x1, Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
          } else {
            g.drawRect(x1, Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
          }
        }
        startIndex = index;
        // On the closing pass there is no bar to read, so the last upper and lower values are
        // kept.
        if (isLast == 0) {
          lastUpper = ranges[0][index];
          lastLower = ranges[1][index];
        }
      }
    }
    g.setStroke(lastStroke);
    restoreClip(g);
  }

  /** Renders data from NDX indicator. */
  private void drawNdxIndex(Graphics2D g, ChartSeries series) {
    RwiIndicator p = (RwiIndicator)series;
    // Histogram display ignores mode: it draws values 2 in two colors over a zero base and
    // returns.
    if (p.isHistogram()) { // Si se debe trazar la señal y la base.
      // Traza la base
      drawHorizontalLine(g, p, 0.0, p.getColor(3));
      // Traza la señal.
      drawSeries(g, p, p.getValues(2), null,
        p.getColor(0), p.getColor(1));
      return;
    }
    // Mode 0 draws values 0 and 1. Modes 1 to 3 draw one series each. Any other mode draws
    // nothing.
    if (p.mode == 0) {
      drawSeriesAt(g, p, p.getValues(0), null,
        p.getColor(0), 0);
      // Traza la señal.
      drawSeriesAt(g, p, p.getValues(1), null,
        p.getColor(1), 1);
    } else if (p.mode
        == 1) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(2), null,
        p.getColor(2));
    } else if (p.mode
        == 2) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(0));
    } else if (p.mode
        == 3) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(1), null,
        p.getColor(1));
    }
  }

  /** Renders boxes and labels around the bars of detected patterns. */
  private void drawPatternIndex(Graphics2D g, ChartSeries series) {
    // Pattern boxes are drawn only for chart types 1, 6 and 8.
    if (chartType != 1 && chartType != 6 && chartType != 8) {
      return;
    }
    PatternIndicator p = (PatternIndicator)series;
    float[][] patterns = p.getLines();
    ArrayList bars = p.getChart().bars;
    if (patterns != null && bars != null) {
      Stroke lastStroke = g.getStroke();
      applyChartClip(g, p.getChart(), false);
      g.setStroke(p.getStroke());
      g.setColor(p.getColor(0));
      g.setFont(labelFont);
      for (int index = firstIndex; index < firstIndex + visibleCount; index++) {
        int pattern;
        if ((pattern = (int)patterns[0][index]) != 0) {
          int startIndex = index;
          int highY;
          int lowY;
          int width;
          // Codes 14 and 15 span three bars; 4 to 7, 12 and 13 span two; all others span one. The
          // box starts at the earliest bar. The bars at index - 1 and index - 2 are read, so these
          // codes must not appear at the first bars.
          if (pattern != 14 && pattern != 15) {
            if (pattern != 4 && pattern != 5 && pattern != 6 && pattern != 7
                && pattern != 12 && pattern != 13) {
              // Patrón de una barra.
              PriceBar bar = (PriceBar)bars.get(index);
              highY = p.valueToY(bar.high);
              lowY = p.valueToY(bar.low);
              width = barWidth + 2;
            } else {
              // Patrón de dos barras.
              PriceBar bar = (PriceBar)bars.get(index);
              PriceBar previous = (PriceBar)bars.get(index - 1);
              highY = p.valueToY(Math.max(bar.high, previous.high));
              lowY = p.valueToY(Math.min(bar.low, previous.low));
              // The width covers the bars plus 2 px. With barWidth 8 that is 10, 18 or 26 px.
              width = (barWidth << 1) + 2;
              startIndex--;
            }
          } else {
            // Patrón de tres barras.
            PriceBar bar = (PriceBar)bars.get(index);
            PriceBar previous = (PriceBar)bars.get(index - 1);
            PriceBar first = (PriceBar)bars.get(index - 2);
            float high = Math.max(bar.high, previous.high);
            highY = p.valueToY(Math.max(high, first.high));
            float low = Math.min(bar.low, previous.low);
            lowY = p.valueToY(Math.min(low, first.low));
            width = barWidth * 3 + 2;
            startIndex -= 2;
          }
          // A y of 0 from valueToY skips the box.
          if (highY != 0.0F && lowY != 0.0F) {
            int x = xForIndex(startIndex) - barWidth / 2 - 1;
            int y = Math.min(highY, lowY) - 3;
            int height = Math.abs(highY - lowY) + 6;
            // For bars 7 px wide or narrower, the box moves one more pixel left.
            if (barWidth <= 7) {
              x--;
            }
            g.drawRect(x, y, width, height);
            if (p.showLabels) {
              // Codes outside patternNames get an empty label.
              String label = pattern >= 0 && pattern < p.patternNames.length
                  ? p.patternNames[pattern] : "";
              int labelWidth = UiUtils.stringWidth(label, labelFont);
              // The label is centered below the box, 14 px plus patternLabelPad under its bottom
              // edge.
              g.drawString(label, x + width / 2 - labelWidth / 2,
                  y + height + 14 + patternLabelPad);
            }
          }
        }
      }
      g.setStroke(lastStroke);
      restoreClip(g);
      return;
    }
  }

  /** Draws the series as a stepped line. */
  private void drawPolygon(Graphics2D g, ChartSeries series) {
    Color color = series.getColor(0);
    float[] yValues;
    if ((yValues = series.getValues(0)) == null) {
      return;
    }
    int prevX = 0;
    int lastX = 0;
    int prevY = 0;
    int x = computeBaseY() - 2 - scrollOffset + barWidth / 4;
    g.setColor(color);
    // Antialiasing is switched on here and set to off at the end; the previous hint is not saved.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Los valores inválidos toman el último valor válido.
    double lastValue = 1.401298464324817e-45;
    float myX = x;
    if (series.getChart().getClipMode() == 1) {
      applyChartClip(g, series.getChart(), false);
    }
    Stroke lastStroke = g.getStroke();
    g.setStroke(series.getStroke());
    // This loop runs mouseX bars from firstIndex, not visibleCount bars.
    int index2 = firstIndex + mouseX;
    for (int i = firstIndex; i < index2; i++) {
      double value = 1.401298464324817e-45;
      if (i < yValues.length) {
        value = yValues[i];
      }
      if (value == 1.401298464324817e-45) {
        value = lastValue;
      } else {
        lastValue = value;
      }
      int indexY = series.valueToY(value);
      // Traza el segmento horizontal cuando cambia el valor.
      if (lastX > 0 && prevY > 0 && prevY != indexY) {
        g.drawLine(prevX, prevY, x, prevY);
        prevX = x;
      }
      lastX = x;
      prevY = indexY;
      // The first run begins at the first bar that has a valid value.
      if (prevX == 0 && value != 1.401298464324817e-45) {
        prevX = x;
      }
      // At zoom 1 the x step stays an integer. Otherwise the float position myX is accumulated and
      // then truncated, so rounding does not build up. Example: barWidth 8 and zoom 1.3 give steps
      // of 10.4, so myX is 10.4, 20.8, 31.2, 41.6 and x is 10, 20, 31, 41.
      if (zoom == 1.0F) {
        x += barWidth;
      } else {
        x = (int)(myX += barWidth * zoom);
      }
    }
    // The last level is extended to the right edge of the plot, 6 px short of the right margin.
    if (lastX > 0 && prevY > 0) {
      g.drawLine(prevX, prevY, panelWidth - rightMargin - 6, prevY);
    }
    if (series.getChart().getClipMode() == 1) {
      restoreClip(g);
    }
    g.setStroke(lastStroke);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_OFF);
  }
  
  /** Renders data from highlights indicator. */
  private void drawHigherLowerIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, null, series.getSecondaryValues(0), series.getColor(0));
  }  
  
  /** Renders data from candles indicator. */
  private void drawCandlesIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
  }  

  /** Renders data from hlc bars indicator. */
  private void drawHlcBarsIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
  }  

  /** Renders data from ohlc bars indicator. */
  private void drawOhlcBarsIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
  }  

  /** Renders data from comparison indicator and its legend. */
  private void drawComparisonIndex(Graphics2D g, ChartSeries series, boolean columnsOnly) {
    ComparisonIndicator difference = (ComparisonIndicator)series;
    int k = difference.style;
    // With columnsOnly, only style 5 is drawn. The legend is drawn in that pass as well.
    if (columnsOnly && k != 5) { // 1- Verifies the visibility condition.
      return;
    }
    // 2- Rescues the list of symbols.
    ArrayList symbols;
    // 3- Verifies that the list of symbols exists and it is not empty.
    if ((symbols = difference.getSymbols()) != null && symbols.size() > 0) {
      // 4- Retrieves the baseline.
      drawHorizontalLine(g, difference, 0.0, difference.getReference().baseline);
      // 5- Loops for the symbols.
      for (int i = 0; i < symbols.size(); i++) {
        // Each symbol is selected with setData before its own draw call.
        difference.setData((String)symbols.get(i));
        // 6- Rescues the current color.
        Color currentColor;
        // Colors follow symbol position. A symbol without a color is skipped both here and in the
        // legend.
        if ((currentColor = difference.getColor(i)) != null) {
          // 7- Draws the symbol with the chosen style.
          if (k != 1 && k != 6) {
            if (k != 2 && k != 3) {
              if (k == 4) {
                drawPolyline(g, difference, true, currentColor, currentColor);
              } else if (k == 5) {
                drawColumns(g, difference, true, currentColor, currentColor,
                  currentColor, columnsOnly);
              } else if (k == 7) {
                drawListBars(g, difference, true,
                  difference.getAlternateColor(), currentColor, currentColor);
              }
            } else {
              drawThickLines(g, difference, true, currentColor,
                currentColor, k == 2, difference.lineThickness);
            }
          } else {
            Color barColor = currentColor;
            if (difference.getReference() != null) {
              barColor = difference.getReference().color;
            }
            drawOhlcBars(g, difference, true, currentColor, barColor, currentColor,
              currentColor);
          }
        }
      }
      // 8- Calculates the initial position.
      int x = 5;
      int y = (int)difference.getChart().top + 9;
      // 9- Traces the rectangle to draw the legend.
      Shape clip = g.getClip();
      // The legend is clipped to a 22 px strip 9 px below the chart top, left of the scale.
      // Entries past that width are cut off.
      g.setClip(0, y, // x, y
        panelWidth - rightMargin - 5, // w
        22); // h
      g.setFont(labelFont);
      // 10- Draws the legend for each symbol.
      for (int i = 0; i < symbols.size(); i++) {
        // 11- Retrieves the symbol and the current color
        String symbol = (String)symbols.get(i);
        Color c = difference.getColor(i);
        if (symbol != null && c != null) {
          // 12- Draws the backing colored rectangle.
          g.setColor(theme.legendBackground);
          g.fillRect(x, y + 5,
              UiUtils.stringWidth(symbol, labelFont) + 28,
              18);
          // 13- Draws the stroke of color used by the graph.
          g.setColor(c);
          g.fillRect(x + 3, y + 12, 15, 2);
          // 14- Draws the name of the symbol.
          g.setColor(theme.legendForeground);
          g.drawString(symbol,
              x + 23, y + 17 + headerPad);
          // Each entry advances by its text width plus 31 px: a 28 px backing box and a 3 px gap.
          x += 31 + UiUtils.stringWidth(symbol, labelFont);
        }
      }
      g.setClip(clip);
      return;
    }
  }
  
  /** Renders data from momentum indicator. */
  private void drawMomentumIndex(Graphics2D g, ChartSeries series) {
    Momentum p = (Momentum)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }
    
  /** Renders data from demarker indicator. */
  private void drawDeMarkerIndex(Graphics2D g, ChartSeries series) {
    DeMarkerIndicator p;
    Chart panel;
    // Nothing is drawn when the series has no chart.
    if ((panel = (p = (DeMarkerIndicator)series).getChart()) == null) {
      return;
    }
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // The chart's high and low levels get 3 px ticks at the scale edge, with values written 7 px
    // inside the margin.
    double ph = panel.highLevel;
    double pl = panel.lowLevel;
    int hy = panel.valueToY(ph);
    int ly = panel.valueToY(pl);
    // Traza las marcas en la escala.
    g.setColor(theme.axisColor);
    g.drawLine(panelWidth - rightMargin, hy, panelWidth -
            (rightMargin - 3), hy);
    g.drawLine(panelWidth - rightMargin, ly, panelWidth -
            (rightMargin - 3), ly);
    // Escribe los valores en la escala.
    g.drawString(formatValue(ph), panelWidth - (rightMargin -
            7), hy + 4 + headerPad);
    g.drawString(formatValue(pl), panelWidth - (rightMargin -
            7), ly + 4 + headerPad);
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }
  
  /** Renders data from stochastic indicator. */
  private void drawStochasticIndex(Graphics2D g, ChartSeries series) {
    Stochastic p = (Stochastic)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }

  /** Renders data from MCI indicator. */
  private void drawMciIndex(Graphics2D g, ChartSeries series) {
    ErgodicIndicator p = (ErgodicIndicator)series;
    // Traza la base
    drawHorizontalLine(g, p, 0.0, p.getColor(4));
    if (p.isHistogram()) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(2), p.getColor(3));
    } else {
      // Traza la señal.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(0));
    }
    // In signal mode 0 the signal line is drawn on top of the main series.
    if (p.signalMode
        == 0) {
      // Traza la señal.
      drawSeriesAt(g, p, p.getValues(1), null,
        p.getColor(1), 1);
    }
  }

  /** Renders data from chandelier exit indicator. */
  private void drawChandelierIndex(Graphics2D g, ChartSeries series) {
    ChandelierExitsIndicator p = (ChandelierExitsIndicator)series;
    float[] sp = p.getValues(0);
    // Traza la señal.
    drawSeries(g, p, sp, null,
      p.getColor(p.colorIndex));
  }
  
  /** Renders data from macd indicator. */
  private void drawMacdIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    // The histogram uses colors 1 and 2 and returns early. The line uses color 0, and the zero
    // base uses color 3.
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }  
  
  /** Renders data from trix indicator. */
  private void drawTrixIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }  
  
  /** Renders data from CCI indicator. */
  private void drawCciIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }  
  
  /** Renders data from RMI indicator. */
  private void drawRmiIndex(Graphics2D g, ChartSeries series) {
    RmiIndicator p = (RmiIndicator)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }

  /** Renders data from PSAR indicator. */
  private void drawPsrIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }
  
  /** Renders data from SHI indicator. */
  private void drawShiIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

  /** Renders data from volume indicator. */
  private void drawVolumeIndex(Graphics2D g, ChartSeries series) {
    REIndicator p = (REIndicator)series;
    // Traza la base
    drawHorizontalLine(g, p, 0.0, p.getColor(3));
    // Traza los niveles solo si la gráfica tiene altura suficiente.
    if (p.getChart().height > 80.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(3));
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(3));
    }
    if (p.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(1), p.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, p, p.getValues(0), null,
      p.getColor(0));
  }

  /** Renders a strip of colored blocks, one per bar, at the bottom of the chart. */
  private void drawStateIndex(Graphics2D g, ChartSeries series) {
    int prevX = 0;
    int height = 18;
    // Each block is barWidth / 1.2 wide, at least 1 px. Example: barWidth 8 gives 6.67, which
    // becomes 6.
    int width = Math.max((int)(barWidth / 1.2F), 1);
    int x = computeBaseY() - width / 2;
    StateIndicator p = (StateIndicator)series;
    Chart panel = p.getChart();
    float myX = x;
    boolean[] states = p.getStates();
    if (panel != null && states != null && states.length != 0) {
      int top = (int)panel.top;
      int bottom = top + (int)panel.height;
      // The strip's top edge sits bottomMargin above the chart bottom. Compact mode makes it 26 px
      // tall instead of 18.
      int y = bottom - panel.bottomMargin;
      if (compactMode) {
        height += 8;
      }
      applyChartClip(g, panel, false);
      // Each block spans from the previous x to the current x and takes its color from
      // states[index - 1]. The block for bar i is drawn on pass i + 1, so the loop runs one past
      // the last visible bar and up to states.length.
      for (int index = firstIndex; index <= firstIndex + visibleCount && index <= states.length; index++) {
        // prevX > 0 skips the first pass; bars before getStartIndex() stay blank.
        if (prevX > 0 && index > p.getStartIndex()) {
          if (states[index - 1]) {
            g.setColor(p.getColor(0));
          } else {
            g.setColor(p.getColor(1));
          }
          g.fillRect(prevX, y, x - prevX, height);
        }
        prevX = x;
        if (zoom == 1.0F) {
          x += barWidth;
        } else {
          x = (int)(myX += barWidth * zoom);
        }
      }
      restoreClip(g);
      return;
    }
  }
  
  /** Renders data from price volume indicator. */
  private void drawPviIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

  /** Renders data from pfe indicator. */
  private void drawPfeIndex(Graphics2D g, ChartSeries series) {
    // Traza la base
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }
  
  /** Renders data from negative volume indicator. */
  private void drawNviIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

  /** Renders data from QQE indicator. */
  private void drawQqeIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

  /** Renders data from MFI indicator. */
  private void drawMfiIndex(Graphics2D g, ChartSeries series) {
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

  /** Renders data from adl indicator. */
  private void drawAdlIndex(Graphics2D g, ChartSeries series) {
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

}
