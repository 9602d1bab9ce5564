/*
 * Look-and-feel for a JComboBox that restyles the box, its arrow button and its popup list.
 * installUI records the component, applies font, colors, border and cursor, and registers this
 * object as mouse listener; createArrowButton passes the same bordered flag and theme to an
 * ArrowButton so both parts match. Painting fills the value area and draws the current value,
 * while the mouse handlers switch the text to the warning color during hover. A null theme means
 * every color is read from the static ThemePalette.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

final class ComboBoxUI extends BasicComboBoxUI implements MouseListener {

    private boolean bordered = true;
    private boolean hovered = false;
    private JComponent component = null;
    /**
     * Fill for the value area when the box has focus and its popup is closed; one value shared by
     * every instance and not taken from the theme.
     */
    private static Color focusColor = new Color(51, 153, 255);
    private ThemeColors theme = null;

    ComboBoxUI() {
    }

    ComboBoxUI(boolean bordered, ThemeColors theme) {
        this.bordered = bordered;
        this.theme = theme;
    }

    public final void installUI(JComponent c) {
        super.installUI(c);
        this.component = c;
        c.setFont(UiUtils.getDefaultFont());
        c.addMouseListener(this);
        if (this.theme == null) {
            c.setForeground(ThemePalette.caretColor);
            if (this.bordered) {
                c.setBorder(new LineBorder(ThemePalette.accentColor));
                c.setBackground(ThemePalette.backgroundColor);
            } else {
                c.setBorder(null);
                c.setBackground(ThemePalette.scrollColor);
                // The unbordered style has no border and shows a hand.
                c.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            // listBox is the popup list set up by the superclass installUI; it gets the panel
            // color behind caret-colored text, and below every item is drawn by ComboItemRenderer.
            if (this.listBox != null) {
                this.listBox.setForeground(ThemePalette.caretColor);
                this.listBox.setBackground(ThemePalette.panelColor);
            }
        } else {
            c.setForeground(this.theme.caretColor);
            if (this.bordered) {
                c.setBorder(new LineBorder(this.theme.accentColor));
                c.setBackground(this.theme.backgroundColor);
            } else {
                c.setBorder(null);
                c.setBackground(this.theme.scrollColor);
                c.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            if (this.listBox != null) {
                this.listBox.setForeground(this.theme.caretColor);
                this.listBox.setBackground(this.theme.panelColor);
            }
        }

        if (this.listBox != null) {
            this.listBox.setCellRenderer(new ComboItemRenderer());
        }
    }

    protected final JButton createArrowButton() {
        return new ArrowButton(this.bordered, this.theme);
    }

    /**
     * Only non-editable boxes are painted here; for an editable box this method draws nothing.
     * hasFocus is refreshed from the combo box on each call because the fill choices below depend
     * on it.
     */
    public final void paint(Graphics g, JComponent c) {
        this.hasFocus = this.comboBox.hasFocus();
        if (!this.comboBox.isEditable()) {
            Rectangle r = this.rectangleForCurrentValue();
            if (this.bordered) {
                // While the popup is open the selection is shown in the list, so the focus fill is
                // used only with the popup closed.
                if (this.hasFocus && !this.isPopupVisible(this.comboBox)) {
                    if (this.theme == null) {
                        g.setColor(ThemePalette.selectionBlue);
                    } else {
                        g.setColor(this.theme.selectionBlue);
                    }
                } else if (this.theme == null) {
                    g.setColor(ThemePalette.backgroundColor);
                } else {
                    g.setColor(this.theme.backgroundColor);
                }

                g.fillRect(r.x, r.y, r.width, r.height);
            } else {
                // The flat style never shows focus: clearing hasFocus makes
                // paintCurrentValueBackground and paintCurrentValue draw it as unfocused.
                this.hasFocus = false;
            }

            // The foreground is set again on each paint from hovered, matching what mouseEntered
            // and mouseExited set.
            if (this.theme == null) {
                if (this.hovered) {
                    c.setForeground(ThemePalette.warnColor);
                } else {
                    c.setForeground(ThemePalette.caretColor);
                }
            } else if (this.hovered) {
                c.setForeground(this.theme.warnColor);
            } else {
                c.setForeground(this.theme.caretColor);
            }

            this.paintCurrentValueBackground(g, r, this.hasFocus);
            // The text is drawn 3 pixels right of the filled background: a value area at x 2 of
            // width 100 draws its text from x 5 with width 97.
            r.x += 3;
            r.width -= 3;
            this.paintCurrentValue(g, r, this.hasFocus);
        }
    }

    /**
     * Fills with the static focus blue only when focused with the popup closed, otherwise with the
     * component's background that installUI set; if component is still null the current graphics
     * color is used.
     */
    public final void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        if (hasFocus && !this.isPopupVisible(this.comboBox)) {
            g.setColor(focusColor);
        } else if (this.component != null) {
            g.setColor(this.component.getBackground());
        }

        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Changes the foreground at once rather than waiting for paint; component stays null until
     * installUI has run, and then nothing is changed.
     */
    public final void mouseEntered(MouseEvent event) {
        this.hovered = true;
        if (this.component != null) {
            if (this.theme == null) {
                this.component.setForeground(ThemePalette.warnColor);
            } else {
                this.component.setForeground(this.theme.warnColor);
            }
        }
    }

    public final void mouseExited(MouseEvent event) {
        this.hovered = false;
        if (this.component != null) {
            if (this.theme == null) {
                this.component.setForeground(ThemePalette.caretColor);
            } else {
                this.component.setForeground(this.theme.caretColor);
            }
        }
    }

    public final void mouseClicked(MouseEvent event) {
    }

    public final void mousePressed(MouseEvent event) {
    }

    public final void mouseReleased(MouseEvent event) {
    }
}
