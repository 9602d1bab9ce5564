/*
 * Label that behaves like a link. When the mouse enters, it takes the hover color, shows a hand
 * cursor and is underlined in paint; when the mouse leaves or the label is clicked, it returns to
 * the normal color. With useThemeColor the colors come from ThemePalette's caretColor and
 * warnColor instead of the fixed pair. While setBusy is on, a wait cursor shows and the hover
 * handlers change neither color nor cursor.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

final class HoverLabel extends JLabel implements MouseListener
{
	/**
	 * The last text set, restored on click; it stays null for the icon constructor.
	 */
	private String text;
	
	private boolean disabled = false;
	private boolean hovered = false;
	private boolean useThemeColor = false;
	
	private Color normalColor = Color.white;
	private Color hoverColor = Color.yellow;
	
	private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	HoverLabel(String text)
	{
		super(text);
		
		this.text = text;
		this.init();
	}
	
	HoverLabel(String label, boolean theme)
	{
		super(label);

		this.text = label;
		this.useThemeColor = theme;
		
		this.init();
	}
	
	HoverLabel(String label, Color nColor, Color hColor)
	{
		super(label);
		
		this.text = label;
		
		this.normalColor = nColor;
		this.hoverColor = hColor;
		
		this.init();
	}
	
	HoverLabel(ImageIcon icon)
	{
		super(icon);
		this.init();
	}
	
	final void setBusy(boolean disabled)
	{
		this.disabled = disabled;
		if (this.disabled)
		{
			this.setCursor(HoverLabel.waitCursor);
		}
		else
		{
			this.setCursor(HoverLabel.defaultCursor);
			// If the pointer has already left, calling mouseExited with a null event restores the
			// normal color and the default cursor; while the label is hovered, its look is left as
			// it is.
			if (this.hovered == false) this.mouseExited(null);
		}
	}
	
	final void refresh()
	{
		if (this.useThemeColor) this.setForeground(ThemePalette.caretColor);
	}
	
	final void setColors(Color nColor, Color hColor)
	{
		this.useThemeColor = false;
		
		this.normalColor = nColor;
		this.hoverColor = hColor;
		this.setForeground(nColor);
	}
	
	private void init()
	{
		this.setOpaque(false);
		this.addMouseListener(this);
		this.setFont(UiUtils.getDefaultFont());
		
		if (this.useThemeColor)
		{
			this.setForeground(ThemePalette.caretColor);
		}
		else
		{
			this.setForeground(this.normalColor);
		}
	}
	
	@Override
	public final void setText(String text)
	{
		super.setText(text);
		
		this.text = text;
		// Reapplies the hover color and cursor after a text change while the label is hovered.
		if (this.hovered) this.mouseEntered(null);
	}
	
	@Override
	public final void paint(Graphics g)
	{
		super.paint(g);
		
		// underline the text while hovered
		if (this.hovered)
		{
			String text = this.getText();
			if (text != null && text.length() > 0)
			{
				g.setColor(this.getForeground());
				// The underline starts at the left edge, runs on the bottom pixel row and spans
				// only the text width.
				g.drawLine(0, this.getHeight()-1, UiUtils.stringWidth(text,this.getFont()), this.getHeight()-1);
			}
		}
	}
	
	@Override
	public final void mouseClicked(MouseEvent event)
	{
		// A click clears the hover state, so the underline disappears even while the pointer stays
		// over the label.
		this.hovered = false;
		
		this.setText(this.text);
		if (this.useThemeColor)
		{
			this.setForeground(ThemePalette.caretColor);
		}
		else
		{
			this.setForeground(this.normalColor);
		}
	}
	
	@Override
	public final void mousePressed(MouseEvent event)
	{
	}
	
	@Override
	public final void mouseReleased(MouseEvent event)
	{
	}
	
	@Override
	public final void mouseEntered(MouseEvent event)
	{
		// hovered is tracked even while busy, so setBusy(false) can tell whether to restore the
		// normal look.
		this.hovered = true;
		if (this.disabled == false)
		{
			if (this.useThemeColor)
			{
				this.setForeground(ThemePalette.warnColor);
			}
			else
			{
				this.setForeground(this.hoverColor);
			}
			this.setCursor(HoverLabel.handCursor);
		}
	}
	
	@Override
	public final void mouseExited(MouseEvent event)
	{
		this.hovered = false;
		if (this.disabled == false)
		{
			if (this.useThemeColor)
			{
				this.setForeground(ThemePalette.caretColor);
			}
			else
			{
				this.setForeground(this.normalColor);
			}
			this.setCursor(HoverLabel.defaultCursor);
		}
	}
}
