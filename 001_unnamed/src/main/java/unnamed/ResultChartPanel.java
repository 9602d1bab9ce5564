/*
 * Draws a line chart in a Swing panel: a 100-point curve sampled through StrategyBuilder across
 * the x range, a red polyline through the series' own samples, a marker at the series input value,
 * a legend and a crosshair that follows the mouse. setData stores the series and repaints. paint
 * recomputes the axis ranges, the left margin and the sampled curve on every call, then runs the
 * draw helpers in a fixed order, which all read those fields through scaleX and scaleY. The mouse
 * listeners keep the cursor position in mouseX and mouseY and repaint. applyFontSize picks the
 * fonts and the small pixel offsets that fit label boxes to larger text.
 */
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

import javax.swing.JPanel;

/**
 * The plot area is inset 15 px at the top and right, leftMargin px at the left and bottomMargin px
 * at the bottom; every drawing step places itself relative to that rectangle.
 */
final class ResultChartPanel extends JPanel
  implements MouseListener, MouseMotionListener
{
  /**
   * The background is a vertical gradient from white at the top to bgColor at the bottom.
   */
  private Color bgColor = new Color(255, 255, 223);
  private Color gridColor = new Color(232, 232, 232);
  private Color borderColor = new Color(171, 173, 179);
  private Color currentValueColor = new Color(14, 84, 169);
  private Color crosshairColor = new Color(158, 158, 158);
  private Color lineColor = new Color(0, 128, 0);
  private Stroke thinStroke = new BasicStroke(1F);
  private Stroke thickStroke = new BasicStroke(2F);
  private Font labelFont = null;
  private Font boldFont = null;
  private Font rotatedFont = null;
  private int panelWidth = 0;
  private int panelHeight = 0;
  /**
   * A value of -1 means the cursor has left the panel; it fails the bounds test in drawCrosshair,
   * so no crosshair is drawn.
   */
  private int mouseX = -1;
  private int mouseY = -1;
  /**
   * Recomputed on each paint: 35 px past the widest y label when data is set, 50 px otherwise.
   */
  private int leftMargin = 80;
  private int bottomMargin = 40;
  /**
   * The x bounds are minPrice and maxPrice and the y bounds are minScale and maxScale. Each step
   * is a tenth of its range, so each axis gets 11 ticks.
   */
  private float minPrice = 0.0F;
  private float maxPrice = 0.0F;
  private float minScale = 0.0F;
  private float maxScale = 0.0F;
  private float priceStep = 0.0F;
  private float scaleStep = 0.0F;
  private CurveSeries data = null;
  /**
   * Pixel points of the sampled curve from the last paint; the length 100 must match the sampling
   * loop in paint and the point count given to drawPolyline.
   */
  private int curveX[] = new int[100];
  private int curveY[] = new int[100];
  /**
   * These offsets are set by applyFontSize and are all zero at the default size; they nudge label
   * boxes and text for bigger fonts.
   */
  private int boxOffset = 0;
  private int axisLabelOffset = 0;
  private int axisValueOffset = 0;
  private int boxExtra = 0;

  ResultChartPanel()
  {
    // Fonts must exist before the first paint, because every draw helper uses them.
    applyFontSize(0);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   * Passing null makes paint fall back to fixed 0 to 10 placeholder axes.
   */
  final void setData(CurveSeries curveseries)
  {
    data = curveseries;
    repaint();
  }

  /**
   * A size of 0 keeps 11 pt Arial, and larger values go through UiUtils.deriveSized. Offsets are
   * set only for 1 to 4; any other value keeps the previous offsets.
   */
  final void applyFontSize(int i)
  {
    labelFont = UiUtils.fontFor("Arial", false, 11F);
    boldFont = UiUtils.fontFor("Arial", true, 11F);
    if(i > 0)
    {
      labelFont = UiUtils.deriveSized(labelFont, i);
      boldFont = UiUtils.deriveSized(boldFont, i);
    }
    AffineTransform affinetransform = new AffineTransform();
    // Rotating 270 degrees makes the y-axis title read from bottom to top.
    affinetransform.rotate(Math.toRadians(270D), 0.0D, 0.0D);
    rotatedFont = boldFont.deriveFont(affinetransform);
    if(i == 0)
    {
      boxOffset = 0;
      axisLabelOffset = 0;
      axisValueOffset = 0;
      boxExtra = 0;
    } else
    if(i == 1)
    {
      boxOffset = -1;
      axisLabelOffset = 0;
      axisValueOffset = -1;
      boxExtra = 0;
    } else
    if(i == 2)
    {
      boxOffset = 2;
      axisLabelOffset = 1;
      axisValueOffset = 1;
      boxExtra = 0;
    } else
    if(i == 3)
    {
      boxOffset = 3;
      axisLabelOffset = 1;
      axisValueOffset = 1;
      boxExtra = 0;
    } else
    if(i == 4)
    {
      boxOffset = 6;
      axisLabelOffset = 3;
      axisValueOffset = 1;
      boxExtra = 1;
    }
  }

  public final void mouseMoved(MouseEvent mouseevent)
  {
    mouseX = mouseevent.getX();
    mouseY = mouseevent.getY();
    // Every move triggers a full repaint so the crosshair and its labels follow the cursor.
    repaint();
  }

  public final void mouseDragged(MouseEvent mouseevent)
  {
    // Dragging is tracked exactly like moving.
    mouseMoved(mouseevent);
  }

  public final void mouseExited(MouseEvent mouseevent)
  {
    mouseX = -1;
    mouseY = -1;
    repaint();
  }

  public final void mouseClicked(MouseEvent mouseevent)
  {
  }

  public final void mousePressed(MouseEvent mouseevent)
  {
  }

  public final void mouseEntered(MouseEvent mouseevent)
  {
  }

  public final void mouseReleased(MouseEvent mouseevent)
  {
  }

  public final void paint(Graphics g)
  {
    // Any exception while drawing is printed and swallowed, so a bad series leaves a partly drawn
    // panel instead of breaking the paint cycle.
    try
    {
      Graphics2D graphics2d = (Graphics2D)g;
      // The extra -1 keeps the border rectangle inside the panel's last pixel row and column.
      panelWidth = getWidth() - 1;
      panelHeight = getHeight() - 1;
      if(data != null)
      {
        // Float.MIN_VALUE marks "not yet set"
        float minPoint = Float.MIN_VALUE;
        float maxPoint = Float.MIN_VALUE;
        // The y range spans both data.yMax and data.scale, whichever order they come in.
        float lowScale = Math.min(data.yMax, data.scale);
        float highScale = Math.max(data.yMax, data.scale);
        for(int i = 0; i < data.getPointCount(); i++)
        {
          CurvePoint curvepoint = data.getPoint(i);
          float pointValue = curvepoint.weight;
          // The weight is used unless it is exactly zero, in which case yValue stands in.
          if(pointValue == 0.0F)
            pointValue = curvepoint.yValue;
          if(minPoint == Float.MIN_VALUE || minPoint > pointValue)
            minPoint = pointValue;
          if(maxPoint == Float.MIN_VALUE || maxPoint < pointValue)
            maxPoint = pointValue;
        }

        // The x range grows by paddingSteps tenths of the point span on each side. Example: points
        // from 20 to 30 with 6 samples give priceStep 1 and an x range of 17 to 33.
        float paddingSteps = 10F;
        if(data.getSampleCount() >= 6)
          paddingSteps = 3F;
        else
        if(data.getSampleCount() == 5)
          paddingSteps = 5F;
        priceStep = Math.abs(maxPoint - minPoint) / 10F;
        scaleStep = Math.abs(highScale - lowScale) / 10F;
        minPrice = minPoint - priceStep * paddingSteps;
        maxPrice = maxPoint + priceStep * paddingSteps;
        // Series ids 6 and 7 replace the padded range with one anchored on xValues entries, which
        // needs at least 3 or 4 entries. Example for id 6: xValues[0] 10 and xValues[2] 14 give
        // span 10 and a range of 10 to 20.
        if(data.seriesId == 6)
        {
          float span = (data.xValues[2] - data.xValues[0]) * 2.5F;
          minPrice = data.xValues[0];
          maxPrice = minPrice + span;
        } else
        if(data.seriesId == 7)
        {
          float span = (data.xValues[2] - data.xValues[1]) * 2.5F;
          minPrice = data.xValues[1] - span;
          maxPrice = data.xValues[3];
        }
        // An input outside the range widens it to 10% beyond the input, and the lower bound is
        // then clamped at zero.
        if(data.input < minPrice)
          minPrice = data.input * 0.9F;
        if(data.input > maxPrice)
          maxPrice = data.input * 1.1F;
        if(minPrice < 0.0F)
          minPrice = 0.0F;
        priceStep = Math.abs(maxPrice - minPrice) / 10F;
        // The y bounds are padded by half a step and cast to int. Example: 100 to 300 gives step
        // 20, bounds 90 and 310, then a step of 22.
        minScale = (int)(lowScale - scaleStep / 2.0F);
        maxScale = (int)(highScale + scaleStep / 2.0F);
        scaleStep = Math.abs(maxScale - minScale) / 10F;
        leftMargin = maxMarginWidth() + 35;
        float startFactor = 0.9F;
        float endFactor = 1.1F;
        // The curve is sampled from 0.9 of minPrice to 1.1 of maxPrice, past the visible range,
        // and the clip in drawSeries hides the overflow. Ids 6 and up sample exactly the visible
        // range.
        if(data.seriesId >= 6)
          endFactor = startFactor = 1F;
        float price;
        float priceIncrement;
        price = minPrice * startFactor;
        priceIncrement = (maxPrice * endFactor - minPrice * startFactor) / 100F;
        // This value is computed once per paint from the series name and passed to all 100 curve
        // evaluations.
        double d = StrategyBuilder.computeLastValue(data.name);
        for(int j = 0; j < 100; j++)
        {
          curveX[j] = scaleX(price);
          curveY[j] = scaleY(StrategyBuilder.computeCurveValue(data, price, d));
          price += priceIncrement;
        }

      } else
      {
        minPrice = 0.0F;
        maxPrice = 10F;
        priceStep = 1.0F;
        minScale = 0.0F;
        maxScale = 10F;
        scaleStep = 1.0F;
        leftMargin = 50;
      }
      graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The current paint is saved and restored so the gradient does not leak into later fills.
      Paint paint1 = graphics2d.getPaint();
      graphics2d.setPaint(new GradientPaint(0.0F, 0.0F, Color.white, 0.0F, panelHeight, bgColor));
      graphics2d.fillRect(0, 0, panelWidth, panelHeight);
      graphics2d.setPaint(paint1);
      graphics2d.setColor(borderColor);
      graphics2d.drawRect(0, 0, panelWidth, panelHeight);
      // Axes and grid go first and the crosshair goes last, so it stays on top of everything else.
      drawAxes(graphics2d);
      drawSeries(graphics2d);
      drawInputMarker(graphics2d);
      drawLegend(graphics2d);
      drawCrosshair(graphics2d);
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private int maxMarginWidth()
  {
    // This is the pixel width of the wider of the two y extremes, formatted with grouping and no
    // decimals.
    return Math.max(UiUtils.stringWidth(String.format("%,.0f", Float.valueOf(data.yMax)), labelFont),
      UiUtils.stringWidth(String.format("%,.0f", Float.valueOf(data.scale)), labelFont));
  }

  private void drawAxes(Graphics2D graphics2d)
  {
    graphics2d.setColor(gridColor);
    graphics2d.drawRect(leftMargin, 15, panelWidth - 15 - leftMargin, panelHeight - 15 - bottomMargin);
    graphics2d.drawLine(leftMargin - 4, 15, leftMargin, 15);
    graphics2d.drawLine(leftMargin - 4, panelHeight - bottomMargin, leftMargin, panelHeight - bottomMargin);
    float price = minPrice;
    float result = minScale;
    graphics2d.setFont(labelFont);
    // There are 11 ticks, i from 0 to 10. Grid lines and x labels appear only on the 9 inner
    // ticks, while y labels appear on all 11.
    for(int i = 0; i <= 10; i++)
    {
      int j = scaleX(price);
      int k = scaleY(result);
      if(i > 0 && i < 10)
      {
        graphics2d.setColor(gridColor);
        graphics2d.drawLine(j, 15, j, panelHeight - bottomMargin + 4);
        graphics2d.drawLine(leftMargin - 4, k, panelWidth - 15, k);
      }
      String s = String.format("%,.0f", new Object[] {
        Float.valueOf(result)
      });
      int l = UiUtils.stringWidth(s, labelFont);
      graphics2d.setColor(Color.black);
      graphics2d.drawString(s, leftMargin - l - 6, k + 4 + axisLabelOffset);
      if(i > 0 && i < 10)
      {
        // Two decimals are used when the step is below 1 so that adjacent x labels stay distinct.
        if(priceStep < 1.0F)
          s = String.format("%,.2f", new Object[] {
            Float.valueOf(price)
          });
        else
          s = String.format("%,.0f", new Object[] {
            Float.valueOf(price)
          });
        graphics2d.drawString(s, (j - UiUtils.stringWidth(s, labelFont) / 2) + 1, (panelHeight - 24) + axisValueOffset);
      }
      price += priceStep;
      result += scaleStep;
    }

    String xTitle = "Preço do ativo";
    String yTitle = "Resultado";
    int xTitleWidth = UiUtils.stringWidth(xTitle, boldFont);
    graphics2d.setFont(boldFont);
    graphics2d.setColor(Color.black);
    graphics2d.drawString(xTitle, (panelWidth - xTitleWidth) / 2, (panelHeight - 7) + axisLabelOffset);
    graphics2d.setFont(rotatedFont);
    // The y title sits near the left edge, about halfway down, with the rotated font.
    graphics2d.drawString(yTitle, 15 + axisLabelOffset, 11 + panelHeight / 2);
  }

  private void drawSeries(Graphics2D graphics2d)
  {
    if(data != null)
    {
      Shape shape = graphics2d.getClip();
      // Clipping to the plot area hides curve parts outside the axes; the old clip is restored at
      // the end.
      graphics2d.setClip(leftMargin, 15, panelWidth - 15 - leftMargin, panelHeight - 15 - bottomMargin);
      graphics2d.setStroke(thinStroke);
      graphics2d.setColor(lineColor);
      graphics2d.drawPolyline(curveX, curveY, 100);
      // Only the first getSampleCount entries of xValues and yValues are plotted.
      int i = data.getSampleCount();
      float xValues[] = data.xValues;
      float yValues[] = data.yValues;
      int xPoints[] = new int[i];
      int yPoints[] = new int[i];
      for(int j = 0; j < i; j++)
      {
        xPoints[j] = scaleX(xValues[j]);
        yPoints[j] = scaleY(yValues[j]);
      }

      graphics2d.setStroke(thickStroke);
      graphics2d.setColor(Color.red);
      graphics2d.drawPolyline(xPoints, yPoints, i);
      graphics2d.setClip(shape);
    }
  }

  private void drawInputMarker(Graphics2D graphics2d)
  {
    if(data != null)
    {
      int i = scaleX(data.input);
      // The marker's y position and label come from getInterpolated at the current input.
      int j = scaleY(data.getInterpolated());
      graphics2d.setColor(currentValueColor);
      graphics2d.drawLine(i, 15, i, panelHeight - bottomMargin);
      String priceText = String.format("%,.2f", new Object[] {
        Float.valueOf(data.input)
      });
      String resultText = String.format("%,.0f", new Object[] {
        Float.valueOf(data.getInterpolated())
      });
      int k = UiUtils.stringWidth(priceText, boldFont);
      int l = UiUtils.stringWidth(resultText, boldFont);
      // These are filled label boxes on the x and y axes, 16 px tall plus offsets that grow with
      // the font size; the labels are then drawn over them in white.
      graphics2d.fillRect((i - k / 2) - 4, (panelHeight - 36) - boxOffset, k + 8, 16 + boxOffset + boxExtra);
      graphics2d.fillRect(leftMargin - l - 10, (j - 8) - boxOffset, l + 8, 16 + boxOffset + boxExtra);
      graphics2d.setFont(boldFont);
      graphics2d.setColor(Color.white);
      graphics2d.drawString(priceText, i - k / 2, panelHeight - 24);
      graphics2d.drawString(resultText, leftMargin - l - 6, j + 4);
    }
  }

  private void drawLegend(Graphics2D graphics2d)
  {
    if(data != null)
    {
      // corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
      int corner = 0;
      String todayLabel = "Hoje";
      String expiryLabel = "Vencimento";
      int legendWidth = Math.max(UiUtils.stringWidth(todayLabel, labelFont), UiUtils.stringWidth(expiryLabel, labelFont)) + 32;
      // boxOffset << 1 doubles the offset, because the legend holds two rows.
      int legendHeight = 30 + (boxOffset << 1);
      int markerX = scaleX(data.input);
      if(data.seriesId == 0)
      {
        if(markerX > leftMargin + legendWidth)
          corner = 0;
        else
          corner = 3;
      } else
      if(data.seriesId == 1)
      {
        if(markerX > leftMargin + legendWidth)
          corner = 2;
        else
          corner = 1;
      } else
      if(data.seriesId == 2 || data.seriesId == 4)
      {
        if(markerX > leftMargin + legendWidth)
          corner = 0;
        else
          corner = 1;
      } else
      if(data.seriesId == 3 || data.seriesId == 5)
      {
        if(markerX > leftMargin + legendWidth)
          corner = 2;
        else
          corner = 3;
      } else
      if(data.seriesId == 6)
      {
        corner = 3;
      } else
      if(data.seriesId == 7)
      {
        corner = 2;
      }
      int legendX;
      int legendY;
      if(corner == 0)
      {
        legendX = leftMargin + 10;
        legendY = 25;
      } else
      if(corner == 1)
      {
        legendX = panelWidth - legendWidth - 25;
        legendY = 25;
      } else
      if(corner == 2)
      {
        legendX = leftMargin + 10;
        legendY = panelHeight - legendHeight - bottomMargin - 10;
      } else
      {
        legendX = panelWidth - legendWidth - 25;
        legendY = panelHeight - legendHeight - bottomMargin - 10;
      }
      graphics2d.setStroke(thinStroke);
      graphics2d.setColor(Color.white);
      graphics2d.fillRect(legendX, legendY, legendWidth, legendHeight);
      graphics2d.setColor(Color.lightGray);
      graphics2d.drawRect(legendX, legendY, legendWidth, legendHeight);
      graphics2d.setColor(lineColor);
      // Two colour swatches match the green sampled curve and the red sample polyline.
      graphics2d.fillRect(legendX + 6, legendY + 8 + boxOffset - boxExtra, 15, 3);
      graphics2d.setColor(Color.red);
      graphics2d.fillRect(legendX + 6, legendY + 20 + (boxOffset << 1) - boxExtra, 15, 3);
      graphics2d.setFont(labelFont);
      graphics2d.setColor(Color.black);
      graphics2d.drawString(todayLabel, legendX + 26, legendY + 14 + boxOffset);
      graphics2d.drawString(expiryLabel, legendX + 26, legendY + 25 + (boxOffset << 1));
    }
  }

  private void drawCrosshair(Graphics2D graphics2d)
  {
    // The crosshair is drawn only strictly inside the plot area. The labels invert scaleX and
    // scaleY: with leftMargin 80, a plot width of 400 and x from 0 to 100, mouseX 180 shows 25.00.
    if(mouseX > leftMargin && mouseX < (panelWidth - 15) && mouseY > 15 && mouseY < panelHeight - bottomMargin)
    {
      graphics2d.setColor(crosshairColor);
      graphics2d.setStroke(thinStroke);
      graphics2d.drawLine(mouseX, 15, mouseX, panelHeight - bottomMargin);
      graphics2d.drawLine(leftMargin, mouseY, panelWidth - 15, mouseY);
      String priceText = String.format("%,.2f", new Object[] {
        Float.valueOf(minPrice + (float)(mouseX - leftMargin) * ((maxPrice - minPrice) / (float)(panelWidth - 15 - leftMargin)))
      });
      String resultText = String.format("%,.0f", new Object[] {
        Float.valueOf(maxScale - (float)(mouseY - 15) * ((maxScale - minScale) / (float)((panelHeight - 15) - bottomMargin)))
      });
      int i = UiUtils.stringWidth(priceText, boldFont);
      int j = UiUtils.stringWidth(resultText, boldFont);
      graphics2d.setColor(Color.black);
      graphics2d.fillRect((mouseX - i / 2) - 4, (panelHeight - 36) - boxOffset, i + 8, 16 + boxOffset + boxExtra);
      graphics2d.fillRect(leftMargin - j - 10, (mouseY - 8) - boxOffset, j + 8, 16 + boxOffset + boxExtra);
      graphics2d.setFont(boldFont);
      graphics2d.setColor(Color.white);
      graphics2d.drawString(priceText, mouseX - i / 2, panelHeight - 24);
      graphics2d.drawString(resultText, leftMargin - j - 6, mouseY + 4);
    }
  }

  /**
   * This is a linear map from x value to pixel. Example: leftMargin 80, a plot width of 400 and a
   * range of 0 to 100 map 25 to 80 + 100 = 180.
   */
  private int scaleX(float f)
  {
    float factor = (float)(panelWidth - 15 - leftMargin) / (maxPrice - minPrice);
    return leftMargin + (int)((f - minPrice) * factor);
  }

  /**
   * The y axis is inverted so that minScale lands on the bottom edge, at panelHeight -
   * bottomMargin, and maxScale lands 15 px from the top.
   */
  private int scaleY(float f)
  {
    float factor = (float)((panelHeight - 15) - bottomMargin) / (maxScale - minScale);
    return (panelHeight - bottomMargin) - (int)((f - minScale) * factor);
  }
}
