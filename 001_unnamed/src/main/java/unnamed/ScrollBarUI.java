/*
 * Scroll bar look-and-feel that swaps the standard end buttons for ScrollArrowButton, fills the
 * track with flat gray and draws the thumb by hand with a dark frame, a light highlight edge,
 * gradient rows and a ridged grip. The button direction codes follow the bar orientation, and the
 * thumb drawing reads the bar's value, visible amount, minimum and maximum at paint time.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

final class ScrollBarUI extends BasicScrollBarUI {

    private Color trackColor = new Color(238, 238, 238);
    /**
     * Thumb palette: entry 0 is the frame and grip color, entry 1 the highlight edge, and the rest
     * are gradient colors picked per row.
     */
    private Color[] thumbColors = new Color[]{
        new Color(99, 130, 191),
        new Color(184, 207, 229),
        new Color(221, 232, 243),
        new Color(232, 239, 246),
        new Color(243, 247, 250),
        Color.white,
        new Color(243, 247, 251),
        new Color(232, 239, 247),
        new Color(221, 232, 243),
        new Color(215, 228, 241),
        new Color(210, 224, 239),
        new Color(205, 221, 237),
        new Color(199, 217, 235)
    };

    /**
     * Orientation 0 is JScrollBar.HORIZONTAL, so a horizontal bar gets a left arrow (code 4) and a
     * vertical bar an up arrow (code 1); the orientation argument is not read.
     */
    protected final JButton createDecreaseButton(int orientation) {
        return new ScrollArrowButton(this.scrollbar.getOrientation() == 0 ? 4 : 1);
    }

    /**
     * The far end follows the same rule with a right arrow (code 3) or a down arrow (code 2).
     */
    protected final JButton createIncreaseButton(int orientation) {
        return new ScrollArrowButton(this.scrollbar.getOrientation() == 0 ? 3 : 2);
    }

    protected final void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(this.trackColor);
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    protected final void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Nothing is drawn for an empty thumb or a disabled bar, leaving only the track.
        if (!thumbBounds.isEmpty() && this.scrollbar.isEnabled()) {
            int thumbThickness = 1;
            int pressedOffset = 0;
            int thumbX = thumbBounds.x;
            int thumbY = thumbBounds.y;
            int thumbWidth = thumbBounds.width;
            int thumbHeight = thumbBounds.height;
            // Once the bar is scrolled past its minimum, the highlight edge starts one pixel
            // further in.
            if (this.scrollbar.getValue() > this.scrollbar.getMinimum()) {
                pressedOffset++;
            }

            // thumbThickness is the inset at the far end of the highlight and gradient lines: 1
            // when the view reaches the end, else 2. With maximum 100, visible 20 and value 50, 70
            // < 99 gives 2.
            if (this.scrollbar.getValue() + this.scrollbar.getVisibleAmount() < this.scrollbar.getMaximum() - 1) {
                thumbThickness = 2;
            }

            g.setColor(this.thumbColors[0]);
            g.drawRect(thumbX, thumbY, thumbWidth - 1, thumbHeight - 1);
            int offset;
            if (this.scrollbar.getOrientation() == 0) {
                g.setColor(this.thumbColors[1]);
                g.drawLine(thumbX + pressedOffset, thumbY + 1, thumbX + pressedOffset, thumbY + thumbHeight - 2);
                g.drawLine(thumbX + pressedOffset, thumbY + 1, thumbX + thumbWidth - thumbThickness, thumbY + 1);
                ++pressedOffset;

                Color col;
                for (offset = thumbY + 2; offset < thumbY + thumbHeight - 1; ++offset) {
                    // Indexes at or past the palette length reuse its last color.
                    if (offset < this.thumbColors.length) {
                        col = this.thumbColors[offset];
                    } else {
                        col = this.thumbColors[this.thumbColors.length - 1];
                    }

                    g.setColor(col);
                    g.drawLine(thumbX + pressedOffset, thumbY + offset, thumbX + thumbWidth - thumbThickness, thumbY + offset);
                }

                // Grip for a horizontal bar's thumb wider than 15 pixels: three pairs of 10-pixel
                // vertical lines, dark, then white one pixel right and down. A thumb at x 0 of
                // width 40 puts the lines at x 18 to 23.
                if (thumbWidth > 15) {
                    int hPosition = thumbY + (thumbHeight - 9) / 2;
                    int baseX = thumbX + (thumbWidth - 6) / 2 + 1;

                    for (int i = 0; i < 3; ++i) {
                        g.setColor(this.thumbColors[0]);
                        g.drawLine(baseX, hPosition, baseX, hPosition + 9);
                        ++baseX;
                        g.setColor(Color.white);
                        g.drawLine(baseX, hPosition + 1, baseX, hPosition + 10);
                        ++baseX;
                    }
                }
            } else {
                g.setColor(this.thumbColors[1]);
                g.drawLine(thumbX + 1, thumbY + 1, thumbX + 1, thumbY + thumbHeight - thumbThickness);
                g.drawLine(thumbX + 1, thumbY + pressedOffset, thumbX + thumbWidth - 2, thumbY + pressedOffset);
                ++pressedOffset;

                for (offset = thumbX + 2; offset < thumbX + thumbWidth - 1; ++offset) {
                    Color col;
                    if (offset < this.thumbColors.length) {
                        col = this.thumbColors[offset];
                    } else {
                        col = this.thumbColors[this.thumbColors.length - 1];
                    }

                    g.setColor(col);
                    g.drawLine(thumbX + offset, thumbY + pressedOffset, thumbX + offset, thumbY + thumbHeight - thumbThickness);
                }

                // A vertical bar's thumb taller than 15 pixels gets the same grip turned sideways,
                // as three pairs of horizontal lines centered on the thumb.
                if (thumbHeight > 15) {
                    int vPosition = thumbY + (thumbHeight - 6) / 2 + 1;
                    int baseX = thumbX + (thumbWidth - 9) / 2;

                    for (int i = 0; i < 3; ++i) {
                        g.setColor(this.thumbColors[0]);
                        g.drawLine(baseX, vPosition, baseX + 9, vPosition);
                        ++vPosition;
                        g.setColor(Color.white);
                        g.drawLine(baseX + 1, vPosition, baseX + 10, vPosition);
                        ++vPosition;
                    }
                }
            }

        }
    }
}
