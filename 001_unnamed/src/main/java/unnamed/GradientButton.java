/*
 * Button that paints itself. It draws a flat background, a translucent dark gradient deepening
 * toward the bottom, a light black tint when hovered or a stronger one when pressed, and centred
 * text. Its own mouse listener sets the hover and pressed flags and repaints on each change; paint
 * reads them. paint replaces JButton painting entirely without calling super, so no border, icon
 * or focus ring is drawn.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;

final class GradientButton extends JButton implements MouseListener {

	private boolean hovered = false;
	private boolean pressed = false;

	/**
	 * baseColor stays null until setBackground runs. The overlay colors it sets are fixed
	 * translucent blacks (alpha 30 and 60), whatever the background is.
	 */
	private Color baseColor = null;
	private Color hoverColor = null;
	private Color pressedColor = null;

	private Color gradientTop = new Color(0, 0, 0, 0),
			gradientBottom = new Color(0, 0, 0, 100);

	// Creates a new instance of GradientButton
	public GradientButton(String text) {
		super(text);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		this.baseColor = c;
		this.hoverColor = new Color(0, 0, 0, 30);
		this.pressedColor = new Color(0, 0, 0, 60);
	}

	@Override
	public void paint(Graphics g) {
		int x, y, w, h;
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font font;
		String text;
		Rectangle2D stringBounds;

		x = y = 0;
		w = getWidth();
		h = getHeight();

		// Draw background
		g2d.setColor(baseColor);
		g2d.fillRect(x, y, w, h);

		// Subtly draw gradient
		Paint gradient = new GradientPaint(getWidth() / 2, 0, gradientTop, getWidth() / 2, getHeight(), gradientBottom);
		Paint prevPaint = g2d.getPaint();
		g2d.setPaint(gradient);
		g2d.fillRect(x, y, w, h);
		g2d.setPaint(prevPaint); // restore prev paint

		// Handle various states
		if (pressed) {
			// Draw darker color
			g2d.setColor(pressedColor);
			g2d.fillRect(x, y, w, h);
			// Shifting the text origin 2 pixels right and down makes the label look pushed in
			// while pressed.
			x += 2;
			y += 2;
		} else if (hovered) {
			// Draw lighter color
			g2d.setColor(hoverColor);
			g2d.fillRect(x, y, w, h);
		}

		// Calculate string position
		font = getFont();
		text = getText();
		g2d.setFont(font);
		g2d.setColor(getForeground());
		stringBounds = font.getStringBounds(text, g2d.getFontRenderContext());
		// Text is centred horizontally. The baseline is the top of the centred text box plus its
		// height, less 1: a height of 30 and a text height of 15 give y 21.
		g2d.drawString(text,
				x + (w - (int) stringBounds.getWidth()) / 2,
				y + (h - (int) stringBounds.getHeight()) / 2 + (int) stringBounds.getHeight() - 1);
	}

	// MouseListener implementation
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressed = true;
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		pressed = false;
		repaint();
	}
}
