/*
 * Scroll pane that installs ScrollBarUI on both of its scroll bars and, after normal painting,
 * covers the top 23 pixels of the vertical bar's column with a white-to-gray gradient edged on the
 * left by a light gray line.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

final class StyledScrollPane extends JScrollPane {

    StyledScrollPane() {
        JScrollBar vscrollBar = this.getVerticalScrollBar();
        JScrollBar hscrollBar = this.getHorizontalScrollBar();
        if (vscrollBar != null) {
            vscrollBar.setUI(new ScrollBarUI());
        }

        if (hscrollBar != null) {
            hscrollBar.setUI(new ScrollBarUI());
        }

    }

    public final void paint(Graphics g) {
        // Any Exception thrown while painting, including one from the superclass, is caught and
        // dropped, so none leaves paint.
        try {
            super.paint(g);
            JScrollBar vscrollBar;
            if ((vscrollBar = this.getVerticalScrollBar()) != null && vscrollBar.isVisible()) {
                Graphics2D g2d = (Graphics2D) g;
                Paint oldPaint = g2d.getPaint();
                g2d.setPaint(new GradientPaint(0.0F, 0.0F, Color.white, 0.0F, 23.0F, new Color(215, 219, 224)));
                // The 17 by 23 block starts one pixel below the top edge, and the gradient spans
                // the same 23 pixels.
                g2d.fillRect(this.getWidth() - 18, 1, 17, 23);
                g2d.setPaint(oldPaint);
                g2d.setColor(Color.lightGray);
                g2d.drawLine(this.getWidth() - 18, 1, this.getWidth() - 18, 23);
            }
        } catch (Exception e) {
        }
    }
}
