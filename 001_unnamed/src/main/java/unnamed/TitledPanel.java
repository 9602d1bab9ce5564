/*
 * A Swing panel that paints a rounded border with a filled title label over its top edge. It uses
 * the colours of the ThemeColors passed to setTheme, or the ThemePalette defaults while none is
 * set. Both setters call repaint so the change shows at once.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

final class TitledPanel extends JPanel {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	private String title = "";

	private ThemeColors theme = null;

	// ---------------------------------------------------------------------------
	// API publica
	// ---------------------------------------------------------------------------

	final void setTitle(String title) {
		this.title = title;
		repaint();
	}

	final void setTheme(ThemeColors colors) {
		theme = colors;
		repaint();
	}

	@Override
	public final void paint(Graphics g) {

		// The standard painting runs first, so the border and label are drawn on top of the
		// background and any children.
		super.paint(g);

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int width = getWidth();
		int height = getHeight();
		// The text is measured with the panel's own font, so the label background matches the
		// drawn title.
		int labelWidth = (int) getFont().getStringBounds(title, g2.getFontRenderContext()).getWidth();

		// desenha borda arredondada com cor de destaque
		if (theme != null)
			g2.setColor(theme.titleColor);
		else
			g2.setColor(ThemePalette.accentColor);
		// Starting the border at y 8 puts the 14-pixel label across the top line. A height of
		// height - 9 keeps the bottom edge inside the panel.
		g2.drawRoundRect(0, 8, width - 1, height - 9, 8, 8);

		// desenha fundo do rotulo
		if (theme != null)
			g2.setColor(theme.textColor);
		else
			g2.setColor(ThemePalette.headerColor);
		// The fill starts at x 8 and is 4 pixels wider than the text, which is drawn at x 10,
		// leaving 2 pixels of padding on each side.
		g2.fillRect(8, 0, labelWidth + 4, 14);

		// desenha texto do rotulo
		if (theme != null)
			g2.setColor(theme.caretColor);
		else
			g2.setColor(ThemePalette.caretColor);
		g2.drawString(title, 10, 12);
	}
}
