/*
 * Panel that paints a vertical gradient from topColor at the top edge to bottomColor at the
 * bottom, then draws its child components over it. Both colours start as white, so it looks flat
 * until a caller sets them.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

final class GradientPanel extends JPanel
{
    Color topColor = Color.white;
    Color bottomColor = Color.white;

    /** Creates a new instance of GradientPanel */
    GradientPanel(OrderEntryDialog parent)
    {
    }

    /**
     * Skips super.paint, so the Swing background and border are not painted; the gradient fills
     * the whole panel instead, and the previous Paint is restored before the children are drawn.
     */
    public final void paint(Graphics g2d)
    {
        Graphics2D g2 = (Graphics2D) g2d;
        GradientPaint grad = new GradientPaint(getWidth() / 2, 0, topColor, getWidth() / 2, getHeight(), bottomColor);
        Paint oldPaint = g2.getPaint();
        g2.setPaint(grad);
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setPaint(oldPaint);
        // now render other components
        super.paintChildren(g2d);
    }
}
