package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * Panneau qui affiche un texte
 * associé à un dégradé et un cadre.
 */
final class GradientTextPanel extends JPanel {
    /** le texte a imprimer. */
    private String text = ""; //$NON-NLS-1$
    /** la police utilisée. */
    private Font font = null;
    /** la palette de couleur. */
    ThemeColors theme = null;

    /**
     * Constructeur par défaut.
     */
    GradientTextPanel() {
    }

    /**
     * @param text le texte a afficher
     */
    public final void setText(final String text) {
        this.text = text;
        repaint();
    }

    @Override
    public final void paint(final Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;
        int w = getWidth();
        int h = getHeight();
        // The font is created on the first paint and then reused.
        if (font == null) {
            font = UiUtils.fontFor("SansSerif", false, 11.0f);
        }

        Color topColor, bottomColor, frameColor, textColor;
        if (theme != null) {
            topColor = theme.hoverColor;
            bottomColor = theme.contrastColor;
            frameColor = theme.titleColor;
            textColor = theme.caretColor;
        } else {
            // Without a theme, the static palette colors are used.
            topColor = ThemePalette.textColor;
            bottomColor = ThemePalette.borderColor;
            frameColor = ThemePalette.accentColor;
            textColor = ThemePalette.caretColor;
        }

        // Paint with a gradient.
        Paint old = g.getPaint();
        // This is a vertical gradient from bottomColor at y = 0 to topColor at the last row.
        Paint gp = new GradientPaint(0, 0, bottomColor, 0, h - 1, topColor);
        g.setPaint(gp);
        g.fillRect(0, 0, w, h);
        // Then with a border.
        g.setPaint(old);
        g.setColor(frameColor);
        // Width and height are reduced by one because drawRect covers one extra pixel on each
        // axis.
        g.drawRect(0, 0, w - 1, h - 1);
        // Now the text message.
        g.setFont(font);
        g.setColor(textColor);
        if (text != null && text.length() > 0) {
            // The text is drawn at a fixed baseline whatever the panel's height, and empty or null
            // text is skipped.
            g.drawString(text, 5, 15);
        }
    }

}
// EOF
