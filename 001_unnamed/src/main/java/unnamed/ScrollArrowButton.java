/*
 * Paints the scroll bar end buttons that ScrollBarUI creates as framed squares with a black
 * triangle. The constructor's direction code picks the triangle: 1 up, 2 down, 3 right, 4 left;
 * any other code draws no triangle. The button listens to its own mouse events and repaints when
 * hover or press state changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

final class ScrollArrowButton extends JButton implements MouseListener {

    /**
     * Fill colors for the normal, hovered and pressed states, then the frame color, read by index
     * in paint.
     */
    private Color[] shades = new Color[]{
        new Color(238, 238, 238),
        new Color(221, 232, 243),
        new Color(184, 207, 229),
        new Color(122, 138, 153)
    };

    private int arrowDirection;
    private boolean hovered = false;
    private boolean pressed = false;

    ScrollArrowButton(int arrowDirection) {
        this.arrowDirection = arrowDirection;
        this.addMouseListener(this);
    }

    public final Dimension getPreferredSize() {
        return new Dimension(17, 17);
    }

    public final void paint(Graphics g) {
        Graphics2D g2d;
        (g2d = (Graphics2D) g).setColor(this.shades[0]);
        if (this.hovered) {
            g2d.setColor(this.shades[1]);
        }

        // Pressed is tested after hovered, so a pressed button shows the pressed shade even while
        // hovered.
        if (this.pressed) {
            g2d.setColor(this.shades[2]);
        }

        g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
        g2d.setColor(this.shades[3]);
        g2d.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        g2d.setColor(Color.white);
        g2d.drawLine(1, 1, 1, this.getHeight() - 2);
        g2d.drawLine(1, 1, this.getWidth() - 2, 1);
        g2d.setColor(Color.black);
        int i;
        int j;
        int x1;
        int y1;
        // Horizontal triangles are four vertical lines, each two pixels taller than the last. On a
        // 17 by 17 button, code 3 starts at x 10 with one pixel at y 8 and steps left to x 7
        // spanning y 5 to 11, so the tip points right.
        if (this.arrowDirection == 3 || this.arrowDirection == 4) {
            x1 = (this.getWidth() - 4) / 2;
            y1 = (this.getHeight() - 7) / 2 + 3;
            if (this.arrowDirection == 3) {
                x1 += 4;
            }

            i = 0;

            // i counts the four lines and j is the half height, both running 0 to 3.
            for (j = 0; i < 4; ++j) {
                g2d.drawLine(x1, y1 + j, x1, y1 - j);
                if (this.arrowDirection == 3) {
                    --x1;
                } else {
                    ++x1;
                }

                ++i;
            }
        } else if (this.arrowDirection == 1 || this.arrowDirection == 2) {
            x1 = (this.getWidth() - 7) / 2 + 3;
            y1 = (this.getHeight() - 4) / 2;
            if (this.arrowDirection == 2) {
                y1 += 4;
            }

            i = 0;

            for (j = 0; i < 4; ++j) {
                g2d.drawLine(x1 + j, y1, x1 - j, y1);
                if (this.arrowDirection == 1) {
                    ++y1;
                } else {
                    --y1;
                }

                ++i;
            }
        }

    }

    public final void mouseExited(MouseEvent event) {
        this.hovered = false;
        this.repaint();
    }

    public final void mouseEntered(MouseEvent event) {
        this.hovered = true;
        this.repaint();
    }

    public final void mousePressed(MouseEvent event) {
        this.pressed = true;
        this.repaint();
    }

    public final void mouseReleased(MouseEvent event) {
        this.pressed = false;
        this.repaint();
    }

    public final void mouseClicked(MouseEvent event) {
    }
}
