package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Chart of the capital curve over the sequence of trades, with a crosshair that follows the
 * mouse.
 */
final class DrawdownChart extends JPanel implements MouseListener, MouseMotionListener {
  /**
   * The bottom color of the gradient background.
   */
  private Color backgroundTop = new Color(206, 255, 227);

  /**
   * The color of grid lines.
   */
  private Color gridColor = new Color(215, 215, 215);

  /**
   * The color of chart borders.
   */
  private Color borderColor = new Color(171, 173, 179);

  /**
   * The color of the initial capital line.
   */
  private Color tradeLineColor = new Color(0, 0, 160, 150);

  /**
   * The color for crosshair lines.
   */
  private Color crosshairColor = new Color(158, 158, 158);

  /**
   * The color of the curve of capital.
   */
  private Color curveColor = new Color(0, 128, 0);

  /**
   * A stroke with 1 pixel of width.
   */
  private Stroke thinStroke = new BasicStroke(1);

  /**
   * A stroke with 2 pixels of width.
   */
  private Stroke thickStroke = new BasicStroke(2);

  /**
   * A regular font.
   */
  private Font regularFont = null;

  /**
   * A bold font.
   */
  private Font boldFont = null;

  /**
   * A font rotated for y axis.
   */
  private Font rotatedFont = null;

  /**
   * The total width of plot canvas.
   */
  private int plotWidth = 0;

  /**
   * The total height of plot canvas.
   */
  private int plotHeight = 0;

  /**
   * Horizontal position of mouse. This value is used to draw a crosshair.
   */
  private int mouseX = -1;

  /**
   * Vertical position of mouse. This value is used to draw a crosshair.
   */
  private int mouseY = -1;

  /**
   * The amount of pixels in the left for axis.
   */
  private int leftMargin = 80;

  /**
   * The amount of pixels in the bottom for axis.
   */
  private int bottomMargin = 40;

  /**
   * The start value of the X axis.
   */
  private float yAxisMin = 0;

  /**
   * The maximum value for X axis.
   */
  private float xAxisMax = 0;

  /**
   * The minimum value of the vertical axis.
   */
  private float valueMin = 0;

  /**
   * The maximum value of the vertical axis.
   */
  private float valueMax = 0;

  /**
   * The value of each horizontal increment.
   */
  private float xStep = 0;

  /**
   * The value of each vertical increment.
   */
  private float valueStep = 0;

  /**
   * The source of data to display.
   */
  TradeStatistics series = null;

  /**
   * The set of x positions for trades.
   */
  private int[] xPoints = null;

  /**
   * The set of y positions for trades.
   */
  private int[] yPoints = null;

  /**
   * Creates a chart to display the trades.
   */
  DrawdownChart() {
    // The rotation is 270 degrees so that text drawn with the rotated font reads from bottom to
    // top along the y axis.
    AffineTransform rotation = new AffineTransform();
    rotation.rotate(Math.toRadians(270), 0, 0);

    regularFont = UiUtils.fontFor("Arial", false, 11);
    boldFont = UiUtils.fontFor("Arial", true, 11);
    rotatedFont = boldFont.deriveFont(rotation);

    addMouseListener(this);
    addMouseMotionListener(this);
  }

  @Override
  public final void mouseMoved(MouseEvent e) {
    // The crosshair is drawn in paint from these coordinates, so each move needs a repaint.
    mouseX = e.getX();
    mouseY = e.getY();
    repaint();
  }

  @Override
  public final void mouseDragged(MouseEvent e) {
    mouseMoved(e);
  }

  @Override
  public final void mouseExited(MouseEvent e) {
    // -1 is left of any plot area (leftMargin is never negative), so the crosshair test in paint
    // fails and no crosshair is drawn.
    mouseX = -1;
    mouseY = -1;
    repaint();
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
  }

  @Override
  public final void mousePressed(MouseEvent e) {
  }

  @Override
  public final void mouseEntered(MouseEvent e) {
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
  }

  @Override
  public final void paint(Graphics g) {
    try {
      Graphics2D g2d = (Graphics2D) g;
      int xStart = 0;
      int yStart = 0;

      // One pixel less than the size, so that drawRect's right and bottom edges stay inside the
      // component.
      plotWidth = this.getWidth() - 1;
      plotHeight = this.getHeight() - 1;

      int ticks = series != null ? series.tradeCount : 0;
      if (series != null && ticks > 0) {
        float minOpen = (float) series.minEquity;
        float maxClose = (float) series.maxEquity;

        // These first steps only feed the padding below. The range is then widened by one step
        // under the minimum and three steps over the maximum, and the step is taken again over the
        // widened range. Example: equity 1000..2000 gives step 100, range 900..2300, then step
        // 140.
        xStep = Math.abs(ticks) / 10.0F;
        valueStep = Math.abs(maxClose - minOpen) / 10.0F;

        yAxisMin = 0;
        xAxisMax = ticks;
        xStep = Math.abs(xAxisMax) / 10.0F;
        valueMin = minOpen - valueStep;
        valueMax = maxClose + valueStep * 3.0F;
        valueStep = Math.abs(valueMax - valueMin) / 10.0F;

        // This has to be set before any xToPixel or valueToPixel call, because both depend on it.
        // It is the width of the wider formatted equity bound plus 35 pixels.
        leftMargin = 0;
        if (series != null) {
          leftMargin = Math.max(
              UiUtils.stringWidth(String.format("%,.0f", series.minEquity), regularFont),
              UiUtils.stringWidth(String.format("%,.0f", series.maxEquity), regularFont)
          );
          leftMargin += 35;
        }

        ArrayList trades = series.trades;
        // There is one slot more than the trade count. Slot 0 holds the initial capital at x = 0,
        // and each trade that passes the filter fills the next slot.
        xPoints = new int[ticks + 1];
        yPoints = new int[ticks + 1];

        xPoints[0] = xToPixel(0);
        yPoints[0] = valueToPixel((float) series.initialCapital);

        int pos = 0;
        for (int i = 0; i < trades.size(); i++) {
          Trade2 trade = (Trade2) trades.get(i);
          if (series.matchesFilter(trade)) {
            xPoints[pos + 1] = xToPixel(pos + 1);
            yPoints[pos + 1] = valueToPixel((float) trade.balance);
            pos++;
          }
        }
      } else {
        // With no data, both axes run 0..10, so xToPixel and valueToPixel never divide by zero.
        yAxisMin = 0;
        xAxisMax = 10;
        xStep = 1;
        valueMin = 0;
        valueMax = 10;
        valueStep = 1;
        leftMargin =  50;
      }

      g2d.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      Paint prevPaint = g2d.getPaint();
      backgroundTop = new Color(206, 255, 227);

      // The gradient runs from white at the top to backgroundTop at the bottom.
      g2d.setPaint(new GradientPaint(
          xStart, yStart, Color.white, xStart, plotHeight, backgroundTop));
      g2d.fillRect(xStart, yStart, plotWidth, plotHeight);
      g2d.setPaint(prevPaint);

      // Chart border
      g2d.setColor(borderColor);
      g2d.drawRect(xStart, yStart, plotWidth, plotHeight);

      // Axes
      drawAxes(g2d);

      // Chart of trades
      if (series != null && series.tradeCount > 0) {
        // Mask to avoid chart draw behind the grid
        Shape clipOld = g2d.getClip();
        // The plot area is inset 15 pixels at the top, 20 at the right, leftMargin at the left and
        // bottomMargin at the bottom. The same bounds are used by the grid and the crosshair.
        g2d.setClip(leftMargin, 15, plotWidth - 20 - leftMargin, plotHeight - 15 - bottomMargin);

        // The horizontal line marks the initial capital. The red vertical line sits one step after
        // peakIndex (the maximum drawdown).
        int y1 = valueToPixel((int) series.initialCapital);
        int x1 = xToPixel(series.peakIndex + 1);

        // Because we display a clipped region, we cannot display a line in the
        // right side of chart bounds
        if (x1 >= clipOld.getBounds().width -21) x1--;

        // Initial capital baseline and red marker line
        g2d.setStroke(thickStroke);
        g2d.setColor(tradeLineColor);
        g2d.drawLine(leftMargin, y1, plotWidth - 20, y1);
        g2d.setColor(Color.red);
        g2d.drawLine(x1, 15, x1, plotHeight - bottomMargin);

        if (xPoints != null && yPoints != null) {
          g2d.setColor(curveColor);
          // The polyline covers every slot, including slot 0 at the initial capital.
          g2d.drawPolyline(xPoints, yPoints, Math.min(xPoints.length, yPoints.length));
        }

        g2d.setClip(clipOld);
      }

      // Legend
      if (series != null && series.tradeCount > 0) {
        // The box is as wide as the widest label plus 32 pixels: 6 of inset, a 15-pixel swatch and
        // a gap. The swatches at y 29, 42 and 55 sit beside the text baselines 35, 47 and 59.
        int xItem = leftMargin + 6;
        int wid = 0;

        String s1 = "Capital final (saldo)";
        String s2 = "Capital inicial";
        String s3 = "Max drawdown (%)";

        int w = UiUtils.stringWidth(s1, regularFont);
        wid = UiUtils.stringWidth(s2, regularFont);
        if (wid > w) w = wid;
        wid = UiUtils.stringWidth(s3, regularFont);
        if (wid > w)  w = wid;

        wid = w + 32;

        g2d.setStroke(thinStroke);
        g2d.setColor(Color.white);
        g2d.fillRect(xItem, 21, wid, 45);
        g2d.setColor(Color.lightGray);
        g2d.drawRect(xItem, 21, wid, 45);

        g2d.setColor(curveColor);
        g2d.fillRect(xItem + 6, 29, 15, 3);
        g2d.setColor(tradeLineColor);
        g2d.fillRect(xItem + 6, 42, 15, 3);
        g2d.setColor(Color.red);
        g2d.fillRect(xItem + 6, 55, 15, 3);

        g2d.setFont(regularFont);
        g2d.setColor(Color.black);
        g2d.drawString(s1, xItem + 26, 35);
        g2d.drawString(s2, xItem + 26, 47);
        g2d.drawString(s3, xItem + 26, 59);
      }

      // Crosshair
      if (mouseX > leftMargin &&
          mouseX < plotWidth - 20 &&
          mouseY > 15 &&
          mouseY < plotHeight - bottomMargin) {
        // The crosshair is drawn only while the mouse is strictly inside the plot area.
        g2d.setColor(crosshairColor);
        g2d.setStroke(thinStroke);
        g2d.drawLine(mouseX, 15, mouseX, plotHeight - bottomMargin);
        g2d.drawLine(leftMargin, mouseY, plotWidth - 20, mouseY);

        // This is the inverse of xToPixel, rounded to a whole trade number. Example: leftMargin
        // 100, area width 400 and xAxisMax 40 turn mouseX 150 into 5.
        String coordX =
            String.format("%,d", Math.round(yAxisMin + (mouseX - leftMargin) * (xAxisMax
                    / (float)(plotWidth - 20 - leftMargin))));
        // This is the inverse of valueToPixel. The top edge of the area, at y = 15, maps to
        // valueMax.
        String coordY =
            String.format("%,.0f", valueMax - (mouseY - 15) * ((valueMax - valueMin)
                    / (float)(plotHeight - 15 - bottomMargin)));

        int widthX = UiUtils.stringWidth(coordX, boldFont);
        int widthY = UiUtils.stringWidth(coordY, boldFont);

        g2d.setColor(Color.black);
        // Each label gets a black box with 4 pixels of padding on each side of the text.
        g2d.fillRect(mouseX - widthX / 2 - 4, plotHeight - 36, widthX + 8, 16);
        g2d.fillRect(leftMargin - widthY - 10, mouseY - 8, widthY + 8, 16);

        g2d.setFont(boldFont);
        g2d.setColor(Color.white);
        g2d.drawString(coordX, mouseX - widthX / 2, plotHeight - 24);
        g2d.drawString(coordY, leftMargin - widthY - 6, mouseY + 4);
      }
    } catch (Exception e) {
      // Painting errors are ignored
    }
  }

  /**
   * Draws 11 positions, 0 to 10. Grid lines appear only at the 9 inner positions, and each step
   * adds valueStep, so the last value label equals valueMax.
   */
  private void drawAxes(Graphics2D g2d) {
    int w;
    String s;

    String strDate = "Capital final (saldo)";

    g2d.setColor(gridColor);
    g2d.drawRect(leftMargin, 15, plotWidth - 20 - leftMargin, plotHeight - 15 - bottomMargin);

    g2d.drawLine(leftMargin - 4, 15, leftMargin, 15);
    g2d.drawLine(
        leftMargin - 4, plotHeight - bottomMargin, leftMargin, plotHeight - bottomMargin);

    float x = 0;
    float y = valueMin;

    g2d.setFont(regularFont);

    int x1;
    int y1;

    int xnum = 10;

    for (int i = 0; i <= xnum; i++) {
      x1 = xToPixel(x);
      y1 = valueToPixel(y);

      if (i > 0 && i < xnum) {
        g2d.setColor(gridColor);

        g2d.drawLine(x1, 15, x1, plotHeight - bottomMargin + 4);

        g2d.drawLine(leftMargin - 4, y1, plotWidth - 20, y1);
      }

      s = String.format("%,.0f", y);
      w = UiUtils.stringWidth(s, regularFont);

      g2d.setColor(Color.black);
      g2d.drawString(s, leftMargin - w - 6, y1 + 4);

      if (i > 0) {
        // When xStep is below 1, that is with fewer than 10 trades, two decimals keep neighbouring
        // labels such as 0.50 and 1.00 apart.
        if (xStep < 1.0F) s = String.format("%,.2f", x); else s = String.format("%,.0f", x);
        g2d.drawString(
          s, x1 - UiUtils.stringWidth(s, regularFont) / 2 + 1, plotHeight - 24);
      }

      x += xStep;
      y += valueStep;
    }

    String strTrades = "Trades";
    w = UiUtils.stringWidth(strTrades, boldFont);
    g2d.setFont(boldFont);
    g2d.setColor(Color.black);
    g2d.drawString(strTrades, (plotWidth - w) / 2, plotHeight - 7);

    g2d.setFont(rotatedFont);
    g2d.drawString(strDate, 15, 40 + plotHeight / 2);
  }

  /**
   * Maps 0..xAxisMax onto leftMargin..plotWidth-20. Example: plotWidth 520, leftMargin 100 and
   * xAxisMax 40 give 10 pixels per unit, so 5 maps to 150.
   */
  private int xToPixel(float x) {
    int w = plotWidth - 20 - leftMargin;
    float delta = w / xAxisMax;
    return leftMargin + (int) (x * delta);
  }

  /**
   * valueMin maps to the bottom edge of the area and valueMax to y = 15. Pixel y grows downward,
   * hence the subtraction.
   */
  private int valueToPixel(float value) {
    float delta = (plotHeight - 15 - bottomMargin) / (valueMax - valueMin);
    return plotHeight - bottomMargin - (int)((value - valueMin) * delta);
  }
}
