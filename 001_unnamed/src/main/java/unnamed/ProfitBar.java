/*
 * Paints a horizontal bar on a black background, with a length of percent of the component width.
 * When both prices differ from the Float.MIN_VALUE default, the bar is split: the first part, in
 * positiveColor, takes buyPrice's share of buyPrice plus sellPrice, and the rest is drawn in
 * negativeColor. Otherwise the whole bar uses defaultColor.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

final class ProfitBar extends JComponent {
  private Color negativeColor;

  private Color positiveColor;

  private Color defaultColor = new Color(24, 189, 243);

  private float percent = 0;

  private float buyPrice = Float.MIN_VALUE;

  private float sellPrice = Float.MIN_VALUE;

  ProfitBar(
      float percent,
      float buyPrice,
      float sellPrice,
      Color positiveColor,
      Color negativeColor) {
    this.percent = percent;
    this.buyPrice = buyPrice;
    this.sellPrice = sellPrice;
    this.positiveColor = positiveColor;
    this.negativeColor = negativeColor;

    if (buyPrice != Float.MIN_VALUE && sellPrice != Float.MIN_VALUE) {
      setToolTipText(
          String.format("Compra: %,.0f  Venda: %,.0f", buyPrice, sellPrice));
    }
  }

  @Override
  public final void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;

    int panelWidth = getWidth();
    int bar = (int) ((panelWidth / 100.0F) * percent);

    g2d.setColor(Color.black);
    g2d.fillRect(0, 0, panelWidth, getHeight());

    if (buyPrice != Float.MIN_VALUE && sellPrice != Float.MIN_VALUE) {
      // Example: a width of 200 and a percent of 50 give a bar of 100. A buyPrice of 30 and a
      // sellPrice of 70 give a middlePercent of 30 and a position of 30, so pixels 0 to 30 are
      // positive and 30 to 100 are negative.
      float middlePercent = (buyPrice / (buyPrice + sellPrice)) * 100.0F;
      int position = (int) ((bar / 100.0F) * middlePercent);

      g2d.setColor(positiveColor);
      g2d.fillRect(0, 0, position, getHeight());

      if (position < bar) {
        g2d.setColor(negativeColor);
        g2d.fillRect(position, 0, bar - position, getHeight());
      }
    } else {
      g2d.setColor(defaultColor);
      g2d.fillRect(0, 0, bar, getHeight());
    }
  }
}
