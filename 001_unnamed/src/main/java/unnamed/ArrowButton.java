/*
 * Draws the drop-down arrow button that ComboBoxUI creates, painting every pixel itself instead of
 * the standard button look. Colors come from the given ThemeColors or, when that is null, from the
 * static ThemePalette. The bordered flag picks a framed style that changes fill on hover or a flat
 * style whose fill never changes. The button listens to its own mouse events to track hover and
 * repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

final class ArrowButton extends JButton implements MouseListener {

    private boolean bordered = true;
    private boolean hovered = false;
    private ThemeColors theme = null;

    ArrowButton(boolean bordered, ThemeColors theme) {
        this.bordered = bordered;
        this.theme = theme;
        this.addMouseListener(this);
    }

    /**
     * Keeps the button at most 17 pixels wide, pinned to the right edge of the requested area: a
     * request at x 100 with width 25 becomes x 108 with width 17.
     */
    public final void setBounds(int x, int y, int width, int height) {
        if (width > 17) {
            x += width - 17;
            width = 17;
        }
        super.setBounds(x, y, width, height);
    }

    public final void paint(Graphics g) {
        Graphics2D g2d;
        (g2d = (Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (this.theme == null) {
            if (this.bordered) {
                if (this.hovered) {
                    g2d.setColor(ThemePalette.panelColor);
                } else {
                    g2d.setColor(ThemePalette.backgroundColor);
                }
            } else {
                g2d.setColor(ThemePalette.scrollColor);
            }
        } else if (this.bordered) {
            if (this.hovered) {
                g2d.setColor(this.theme.panelColor);
            } else {
                g2d.setColor(this.theme.backgroundColor);
            }
        } else {
            g2d.setColor(this.theme.scrollColor);
        }

        g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.bordered) {
            if (this.theme == null) {
                g2d.setColor(ThemePalette.accentColor);
            } else {
                g2d.setColor(this.theme.accentColor);
            }

            // A one-pixel accent line down the left edge separates the button from the value area.
            g2d.drawLine(0, 0, 0, this.getHeight() - 1);
        }

        Color arrowColor = ThemePalette.caretColor;
        if (this.theme != null) {
            arrowColor = this.theme.caretColor;
        }

        g2d.setColor(arrowColor);
        boolean isWhiteArrow = arrowColor.equals(Color.white);
        int cx = 5;
        int cy = 8;

        // Four rows, each one pixel lower, one pixel further right and two pixels shorter, form a
        // downward triangle: row 0 spans x 5 to 11 at y 8, and row 3 is the single pixel x 8 at y
        // 11.
        for (int row = 0; row < 4; row++) {
            if (!isWhiteArrow) {
                g2d.drawLine(cx, cy, cx + (6 - (row << 1)), cy);
            } else {
                g2d.setColor(Color.gray);
                g2d.drawLine(cx, cy, cx + (6 - (row << 1)), cy);
                if (row < 3) {
                    g2d.setColor(arrowColor);
                    g2d.drawLine(cx + 1, cy, cx + (5 - (row << 1)), cy);
                }
            }

            cy++;
            ++cx;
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

    public final void mouseClicked(MouseEvent event) {
    }

    public final void mousePressed(MouseEvent event) {
    }

    public final void mouseReleased(MouseEvent event) {
    }
}
