package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Component able to display a two-colored bar split at the specified percentage,
 * with arrow marks at its center.
 */
final class PercentBar extends JPanel {

  private float percent = 50f;
  private Color errorColor = new Color(128, 0, 0), fillColor = new Color(89, 205, 255),
      partialColor = new Color(255, 200, 108), borderColor = new Color(160, 171, 182);
  private Color markerColor = Color.red;
  private boolean customColors = false;

  final void setFillColor(Color color) {
    // restore back default color
    if (color == null)
      color = new Color(89, 205, 255);

    // Once set, customColors stays true even if the default color is restored later.
    if (!color.equals(new Color(89, 205, 255)))
      customColors = true;

    // store new color and repaint component
    fillColor = color;
    repaint();
  }

  final void setPartialColor(Color color) {
    // restore back default color
    if (color == null)
      color = new Color(255, 200, 108);

    if (!color.equals(new Color(255, 200, 108)))
      customColors = true;

    // store new color and repaint component
    partialColor = color;
    repaint();
  }

  final void setPercent(float p) {
    percent = p;
    // repaint component
    repaint();
  }

  ///////////////////////////////////////////////////////////////////////////
  //// OVERRIDEN METHODS FOR THIS CLASS /////////////////////////////////////

  @Override
  public final void paint(Graphics g) {
    try {
      Graphics2D g2 = (Graphics2D) g;
      // One pixel less so that drawRect's right and bottom edges stay inside the component.
      int width = getWidth() - 1, height = getHeight() - 1;
      // For example, a width of 199 at 25 percent splits at x=49. Above 100 the right part has
      // negative width and is not drawn.
      int middle = (int) (width / 100f * percent);

      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

      // Float.MIN_VALUE is the "no value" marker. It is positive, so it must be tested before
      // percent >= 0.
      if (percent == Float.MIN_VALUE) {
        // no value, draw gray bar
        g2.setColor(Color.gray);
        g2.fillRect(0, 0, width, height);
      }
      else if (percent >= 0) {
        // draw left part with partial color and right part with fill color
        g2.setColor(partialColor);
        g2.fillRect(0, 0, middle, height);
        g2.setColor(fillColor);
        g2.fillRect(middle, 0, width - middle, height);
      }
      else {
        g2.setColor(errorColor);
        g2.fillRect(0, 0, width, height);
      }
      // draw border rectangle
      g2.setColor(borderColor);
      g2.drawRect(0, 0, width, height);

      // !(percent >= 0) is also true for NaN, which was drawn as an error.
      if (percent == Float.MIN_VALUE || !(percent >= 0))
        return;

      // draw middle line and arrow
      g2.drawLine(middle, 0, middle, height);

      // calculate best marker color
      if (!customColors)
        g2.setColor(markerColor);
      else if (UiUtils.luminance(fillColor) < 0.5f && UiUtils.luminance(partialColor) < 0.5f)
        g2.setColor(Color.white);
      else
        g2.setColor(Color.black);
      // draw arrow marks
      int arrowSize = 4, lineCount = 0, center = width / 2;
      // Five rows per arrow, 9 pixels wide down to 1 pixel. They start at y=1 at the top and at
      // height-1 at the bottom.
      for (int arrow = arrowSize; arrow >= 0; arrow--, lineCount++) {
        g2.drawLine(center - arrow, lineCount + 1, center + arrow, lineCount + 1);
        g2.drawLine(center - arrow, height - 1 - lineCount, center + arrow, height - 1 - lineCount);
      }
    } catch (Exception e) {
    }
  }
}
