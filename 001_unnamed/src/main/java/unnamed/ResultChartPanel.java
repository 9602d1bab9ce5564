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
 * Payoff chart with a price axis (x) and a result axis (y), a sampled curve, the sample polyline,
 * an input marker, a legend and a mouse crosshair. The plot box leaves 15 px at the top and right,
 * leftMargin at the left and bottomMargin at the bottom.
 */
final class ResultChartPanel extends JPanel
  implements MouseListener, MouseMotionListener
{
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
  private int mouseX = -1;
  private int mouseY = -1;
  private int leftMargin = 80;
  private int bottomMargin = 40;
  private float minPrice = 0.0F;
  private float maxPrice = 0.0F;
  private float minScale = 0.0F;
  private float maxScale = 0.0F;
  private float priceStep = 0.0F;
  private float scaleStep = 0.0F;
  private CurveSeries data = null;
  /**
   * Both arrays hold exactly 100 curve samples, refilled on each paint that has data.
   */
  private int curveX[] = new int[100];
  private int curveY[] = new int[100];
  private int boxOffset = 0;
  private int axisLabelOffset = 0;
  private int axisValueOffset = 0;
  private int boxExtra = 0;

  ResultChartPanel()
  {
    // Level 0 sets the base fonts and zero offsets before any paint can use them.
    applyFontSize(0);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  final void setData(CurveSeries curveseries)
  {
    data = curveseries;
    repaint();
  }

  /**
   * Levels 1 to 4 enlarge the fonts and set the label offsets. Other positive values enlarge the
   * fonts but keep the previous offsets. Zero or negative values leave the fonts at base size.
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
    affinetransform.rotate(Math.toRadians(270D), 0.0D, 0.0D);
    // A 270 degree rotation makes text read bottom to top, for the vertical axis title.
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
    repaint();
  }

  public final void mouseDragged(MouseEvent mouseevent)
  {
    mouseMoved(mouseevent);
  }

  public final void mouseExited(MouseEvent mouseevent)
  {
    // -1 lies outside the plot box, so the crosshair test in drawCrosshair fails and nothing is
    // drawn.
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
    try
    {
      Graphics2D graphics2d = (Graphics2D)g;
      // One pixel less, so the drawRect border stays inside the component.
      panelWidth = getWidth() - 1;
      panelHeight = getHeight() - 1;
      if(data != null)
      {
        // Float.MIN_VALUE marks "not yet set"
        float f = 1.401298E-045F;
        float f1 = 1.401298E-045F;
        float f2 = Math.min(data.yMax, data.scale);
        float f3 = Math.max(data.yMax, data.scale);
        for(int i = 0; i < data.getPointCount(); i++)
        {
          CurvePoint curvepoint = data.getPoint(i);
          // A zero weight falls back to the point's yValue.
          float f4 = curvepoint.weight;
          if(f4 == 0.0F)
            f4 = curvepoint.yValue;
          if(f == 1.401298E-045F || f > f4)
            f = f4;
          if(f1 == 1.401298E-045F || f1 < f4)
            f1 = f4;
        }

        // Padding around the point range, in tenths of the range: 10 below five samples, 5 at
        // five, 3 at six or more. For points 100 to 200 with six samples, the step is 10, so the
        // range becomes 70 to 230.
        float f5 = 10F;
        if(data.getSampleCount() >= 6)
          f5 = 3F;
        else
        if(data.getSampleCount() == 5)
          f5 = 5F;
        priceStep = Math.abs(f1 - f) / 10F;
        scaleStep = Math.abs(f3 - f2) / 10F;
        minPrice = f - priceStep * f5;
        maxPrice = f1 + priceStep * f5;
        // Series 6 and 7 replace the padded range with one built from xValues. This needs at least
        // three entries for series 6 and four for series 7.
        if(data.seriesId == 6)
        {
          float f6 = (data.xValues[2] - data.xValues[0]) * 2.5F;
          minPrice = data.xValues[0];
          maxPrice = minPrice + f6;
        } else
        if(data.seriesId == 7)
        {
          float f7 = (data.xValues[2] - data.xValues[1]) * 2.5F;
          minPrice = data.xValues[1] - f7;
          maxPrice = data.xValues[3];
        }
        // Widens the range so the input marker stays on screen.
        if(data.input < minPrice)
          minPrice = data.input * 0.9F;
        if(data.input > maxPrice)
          maxPrice = data.input * 1.1F;
        if(minPrice < 0.0F)
          minPrice = 0.0F;
        // Recomputed so that 10 grid steps span the final range exactly.
        priceStep = Math.abs(maxPrice - minPrice) / 10F;
        // Adds half a step on each side, then truncates toward zero to whole numbers.
        minScale = (int)(f2 - scaleStep / 2.0F);
        maxScale = (int)(f3 + scaleStep / 2.0F);
        scaleStep = Math.abs(maxScale - minScale) / 10F;
        // Wide enough for the larger of the yMax and scale labels, plus room for the rotated
        // title.
        leftMargin = maxMarginWidth() + 35;
        // For series below 6, the curve is sampled from 90% of the minimum to 110% of the maximum,
        // so it runs past the clip on both sides. Sample j is at start + j * (end - start) / 100,
        // so the end itself is never sampled.
        float f8 = 0.9F;
        float f9 = 1.1F;
        if(data.seriesId >= 6)
          f9 = f8 = 1F;
        float f10;
        float f11;
        f10 = minPrice * f8;
        f11 = (maxPrice * f9 - minPrice * f8) / 100F;
        double d = StrategyBuilder.computeLastValue(data.name);
        for(int j = 0; j < 100; j++)
        {
          curveX[j] = scaleX(f10);
          curveY[j] = scaleY(StrategyBuilder.computeCurveValue(data, f10, d));
          f10 += f11;
        }

      } else
      {
        // With no data, both axes show 0 to 10 in steps of 1.
        minPrice = 0.0F;
        maxPrice = 10F;
        priceStep = 1.0F;
        minScale = 0.0F;
        maxScale = 10F;
        scaleStep = 1.0F;
        leftMargin = 50;
      }
      // Later steps draw over earlier ones, so the crosshair stays on top of the legend and
      // marker.
      graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Paint paint1 = graphics2d.getPaint();
      graphics2d.setPaint(new GradientPaint(0.0F, 0.0F, Color.white, 0.0F, panelHeight, bgColor));
      graphics2d.fillRect(0, 0, panelWidth, panelHeight);
      graphics2d.setPaint(paint1);
      graphics2d.setColor(borderColor);
      graphics2d.drawRect(0, 0, panelWidth, panelHeight);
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
    return Math.max(UiUtils.stringWidth(String.format("%,.0f", Float.valueOf(data.yMax)), labelFont),
      UiUtils.stringWidth(String.format("%,.0f", Float.valueOf(data.scale)), labelFont));
  }

  private void drawAxes(Graphics2D graphics2d)
  {
    graphics2d.setColor(gridColor);
    graphics2d.drawRect(leftMargin, 15, panelWidth - 15 - leftMargin, panelHeight - 15 - bottomMargin);
    graphics2d.drawLine(leftMargin - 4, 15, leftMargin, 15);
    graphics2d.drawLine(leftMargin - 4, panelHeight - bottomMargin, leftMargin, panelHeight - bottomMargin);
    float f = minPrice;
    float f1 = minScale;
    graphics2d.setFont(labelFont);
    // Eleven ticks. The y labels go on every tick, while the gridlines and x labels go only on the
    // nine inner ticks.
    for(int i = 0; i <= 10; i++)
    {
      int j = scaleX(f);
      int k = scaleY(f1);
      if(i > 0 && i < 10)
      {
        graphics2d.setColor(gridColor);
        graphics2d.drawLine(j, 15, j, panelHeight - bottomMargin + 4);
        graphics2d.drawLine(leftMargin - 4, k, panelWidth - 15, k);
      }
      String s = String.format("%,.0f", new Object[] {
        Float.valueOf(f1)
      });
      int l = UiUtils.stringWidth(s, labelFont);
      graphics2d.setColor(Color.black);
      graphics2d.drawString(s, leftMargin - l - 6, k + 4 + axisLabelOffset);
      if(i > 0 && i < 10)
      {
        // Steps under 1 would repeat the same whole-number label, so two decimals are shown
        // instead.
        if(priceStep < 1.0F)
          s = String.format("%,.2f", new Object[] {
            Float.valueOf(f)
          });
        else
          s = String.format("%,.0f", new Object[] {
            Float.valueOf(f)
          });
        graphics2d.drawString(s, (j - UiUtils.stringWidth(s, labelFont) / 2) + 1, (panelHeight - 24) + axisValueOffset);
      }
      f += priceStep;
      f1 += scaleStep;
    }

    String s1 = "Preço do ativo";
    String s2 = "Resultado";
    int i1 = UiUtils.stringWidth(s1, boldFont);
    graphics2d.setFont(boldFont);
    graphics2d.setColor(Color.black);
    graphics2d.drawString(s1, (panelWidth - i1) / 2, (panelHeight - 7) + axisLabelOffset);
    graphics2d.setFont(rotatedFont);
    graphics2d.drawString(s2, 15 + axisLabelOffset, 11 + panelHeight / 2);
  }

  private void drawSeries(Graphics2D graphics2d)
  {
    if(data != null)
    {
      Shape shape = graphics2d.getClip();
      // Clips to the plot box so the overshooting curve does not spill into the margins. The
      // previous clip is restored at the end.
      graphics2d.setClip(leftMargin, 15, panelWidth - 15 - leftMargin, panelHeight - 15 - bottomMargin);
      graphics2d.setStroke(thinStroke);
      graphics2d.setColor(lineColor);
      graphics2d.drawPolyline(curveX, curveY, 100);
      int i = data.getSampleCount();
      float af[] = data.xValues;
      float af1[] = data.yValues;
      int ai[] = new int[i];
      int ai1[] = new int[i];
      for(int j = 0; j < i; j++)
      {
        ai[j] = scaleX(af[j]);
        ai1[j] = scaleY(af1[j]);
      }

      graphics2d.setStroke(thickStroke);
      graphics2d.setColor(Color.red);
      graphics2d.drawPolyline(ai, ai1, i);
      graphics2d.setClip(shape);
    }
  }

  private void drawInputMarker(Graphics2D graphics2d)
  {
    if(data != null)
    {
      int i = scaleX(data.input);
      int j = scaleY(data.getInterpolated());
      graphics2d.setColor(currentValueColor);
      graphics2d.drawLine(i, 15, i, panelHeight - bottomMargin);
      String s = String.format("%,.2f", new Object[] {
        Float.valueOf(data.input)
      });
      String s1 = String.format("%,.0f", new Object[] {
        Float.valueOf(data.getInterpolated())
      });
      int k = UiUtils.stringWidth(s, boldFont);
      int l = UiUtils.stringWidth(s1, boldFont);
      // Each box is the text width plus 4 px on each side. boxOffset and boxExtra make it taller
      // for larger fonts.
      graphics2d.fillRect((i - k / 2) - 4, (panelHeight - 36) - boxOffset, k + 8, 16 + boxOffset + boxExtra);
      graphics2d.fillRect(leftMargin - l - 10, (j - 8) - boxOffset, l + 8, 16 + boxOffset + boxExtra);
      graphics2d.setFont(boldFont);
      graphics2d.setColor(Color.white);
      graphics2d.drawString(s, i - k / 2, panelHeight - 24);
      graphics2d.drawString(s1, leftMargin - l - 6, j + 4);
    }
  }

  private void drawLegend(Graphics2D graphics2d)
  {
    if(data != null)
    {
      // corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
      int corner = 0;
      String s = "Hoje";
      String s1 = "Vencimento";
      int legendWidth = Math.max(UiUtils.stringWidth(s, labelFont), UiUtils.stringWidth(s1, labelFont)) + 32;
      // Two text rows, so the font offset is counted twice.
      int legendHeight = 30 + (boxOffset << 1);
      int markerX = scaleX(data.input);
      // The legend goes on the left only when the input marker lies beyond the legend's width.
      // Otherwise it goes on the right. Series 6 and 7 use fixed corners.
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
      graphics2d.fillRect(legendX + 6, legendY + 8 + boxOffset - boxExtra, 15, 3);
      graphics2d.setColor(Color.red);
      graphics2d.fillRect(legendX + 6, legendY + 20 + (boxOffset << 1) - boxExtra, 15, 3);
      graphics2d.setFont(labelFont);
      graphics2d.setColor(Color.black);
      graphics2d.drawString(s, legendX + 26, legendY + 14 + boxOffset);
      graphics2d.drawString(s1, legendX + 26, legendY + 25 + (boxOffset << 1));
    }
  }

  private void drawCrosshair(Graphics2D graphics2d)
  {
    // Only inside the plot box. The borders themselves are excluded.
    if(mouseX > leftMargin && mouseX < (panelWidth - 15) && mouseY > 15 && mouseY < panelHeight - bottomMargin)
    {
      graphics2d.setColor(crosshairColor);
      graphics2d.setStroke(thinStroke);
      graphics2d.drawLine(mouseX, 15, mouseX, panelHeight - bottomMargin);
      graphics2d.drawLine(leftMargin, mouseY, panelWidth - 15, mouseY);
      // Inverse of scaleX and scaleY, mapping the mouse pixel back to a price and a result.
      String s = String.format("%,.2f", new Object[] {
        Float.valueOf(minPrice + (float)(mouseX - leftMargin) * ((maxPrice - minPrice) / (float)(panelWidth - 15 - leftMargin)))
      });
      String s1 = String.format("%,.0f", new Object[] {
        Float.valueOf(maxScale - (float)(mouseY - 15) * ((maxScale - minScale) / (float)((panelHeight - 15) - bottomMargin)))
      });
      int i = UiUtils.stringWidth(s, boldFont);
      int j = UiUtils.stringWidth(s1, boldFont);
      graphics2d.setColor(Color.black);
      graphics2d.fillRect((mouseX - i / 2) - 4, (panelHeight - 36) - boxOffset, i + 8, 16 + boxOffset + boxExtra);
      graphics2d.fillRect(leftMargin - j - 10, (mouseY - 8) - boxOffset, j + 8, 16 + boxOffset + boxExtra);
      graphics2d.setFont(boldFont);
      graphics2d.setColor(Color.white);
      graphics2d.drawString(s, mouseX - i / 2, panelHeight - 24);
      graphics2d.drawString(s1, leftMargin - j - 6, mouseY + 4);
    }
  }

  private int scaleX(float f)
  {
    // Worked example: with panelWidth 499 and leftMargin 80, the plot is 404 px wide. Over prices
    // 0 to 10, a price of 5 maps to x = 80 + 202 = 282. An empty range makes the factor infinite
    // or NaN, and the int cast then saturates, or gives 0 for NaN.
    float f1 = (float)(panelWidth - 15 - leftMargin) / (maxPrice - minPrice);
    return leftMargin + (int)((f - minPrice) * f1);
  }

  private int scaleY(float f)
  {
    // The screen y grows downward, so a higher result means a smaller y.
    float f1 = (float)((panelHeight - 15) - bottomMargin) / (maxScale - minScale);
    return (panelHeight - bottomMargin) - (int)((f - minScale) * f1);
  }
}
