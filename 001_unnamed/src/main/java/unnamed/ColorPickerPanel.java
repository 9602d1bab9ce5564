/*
 * Shows a color swatch that opens a modal color chooser when clicked and passes a confirmed choice
 * to a listener. One JColorChooser is shared by every panel and is given this panel's color before
 * each dialog opens. The panel itself handles the dialog's OK and Cancel actions and stores a
 * color only on "OK". A disabled panel paints grey and ignores clicks.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

final class ColorPickerPanel extends JPanel implements ActionListener, MouseListener {
	private ActionListener listener;
	private Component owner;
	/**
	 * Created on the first click of any panel and reused by all panels after that.
	 */
	private static JColorChooser chooser = null;

	Color color = Color.white;
	/**
	 * Only actionPerformed sets this, while the dialog is open. If it is still null after the
	 * dialog closes, the dialog was cancelled or closed.
	 */
	private Color pickedColor = null;

	boolean showArrow = true;

	ColorPickerPanel(Component owner, Color c, ActionListener al) {
		this.owner = owner;
		this.color = c;
		this.listener = al;
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.addMouseListener(this);
	}

	final void setColor(Color c) {
		this.color = c;
		repaint();
	}

	@Override
	final public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Color c = color != null ? color : Color.white;
		if (!isEnabled())
			c = new Color(0xef, 0xef, 0xef);

		// Draw color
		g2d.setColor(c);
		g2d.fillRect(0, 0, getWidth(), getHeight());

		// Draw border
		g2d.setColor(Color.lightGray);
		g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

		if (!showArrow)
			return; // Avoid arrow? Leave!

		// Draw arrow
		if (!isEnabled())
			g2d.setColor(new Color(0xc0, 0xc0, 0xc0));
		else if (UiUtils.luminance(c) < 0.5f)
			g2d.setColor(Color.white);
		else
			g2d.setColor(Color.black);

		int offset = 0;
		for (int y = 0; y < 4; y++) {
			// Rows y 9 to 12 shrink by one pixel on each side. Offset 0 spans x from width-12 to
			// width-6, and offset 3 is the single point width-9, giving a small downward triangle
			// near the right edge.
			g2d.drawLine(getWidth() - 17 + (5 + offset), y + 9, getWidth() - 17 + (5 + offset) + 6 - offset * 2, y + 9);
			offset++;
		}

	}

	// MouseListener implementation
	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!isEnabled())
			return;

		JDialog dialog;

		if (chooser == null)
			chooser = new JColorChooser(color);
		else
			chooser.setColor(color);

		// Cleared first, so a pick left over from an earlier dialog is not applied when this one
		// is cancelled.
		pickedColor = null;
		dialog = JColorChooser.createDialog(owner, "Selecionar cor", true, chooser, this, this);

		UiUtils.centerDialog(dialog);
		// The dialog is modal, so this call blocks until it closes, and pickedColor is already
		// decided when the next line runs.
		dialog.setVisible(true);

		// Color picked?
		if (pickedColor != null) {
			color = pickedColor;
			// The event carries id 0 and a null command, so listeners can only tell which panel
			// changed, through its source.
			if (listener != null)
				listener.actionPerformed(new ActionEvent(this, 0, null));
		}
		this.requestFocus();
		repaint();
	}

	// ActionListener implementation
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK"))
			if (chooser != null)
				pickedColor = chooser.getColor();
	}
}
