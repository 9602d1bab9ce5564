/*
 * A custom-painted strip of text tabs, with scrolling, hover highlights, a close cross on the
 * selected tab and drag reordering. tabTitles and tabTooltips are parallel lists. paint lays the
 * tabs out from firstVisibleIndex and stores their pixel boundaries in tabEdges; the mouse
 * handlers hit-test through tabIndexAt, so their results follow the last paint. Selection, close
 * requests and reorders all go to the one ChangeListener given to the constructor, and the event
 * source tells them apart.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabBar extends JPanel implements MouseListener, MouseMotionListener
{
	/**
	 * Leftmost tab drawn; the tabs before it are scrolled out of view.
	 */
	private int firstVisibleIndex = 0;
	/**
	 * Current position of the tab being dragged, or -1 when the last press missed every tab, which
	 * blocks dragging.
	 */
	private int dragFromIndex = 0;
	private int dragToIndex = 0;
	private int lastWidth = 0;
	int selectedIndex = 0;
	private int hoverIndex = -1;
	/**
	 * Position the dragged tab had when pressed; it is reported together with the final position
	 * on release.
	 */
	private int dragOriginIndex = 0;
	boolean showSeparator = false;
	/**
	 * Set while a drag is under way; until release, addTab, removeTab and setTabTitle return
	 * without changes.
	 */
	private boolean reorderInProgress = false;
	private boolean customFont = false;
	boolean altTheme = false;
	boolean draggable = false;
	boolean closable = true;
	private boolean closeHovered = false;
	/**
	 * Recomputed by each paint; while true, the rightmost 36 pixels hold the two arrow buttons.
	 */
	private boolean scrollButtonsVisible = false;
	boolean readOnly = false;
	/**
	 * A drag starts only once 500 ms have passed since this press time.
	 */
	private long lastPressTime = 0;
	Color backgroundColor = null;
	Color selectedTabColor = null;
	Color normalTabColor = null;
	Color borderColor = null;
	Color textColor = null;
	private Color lightShade = new Color(192, 192, 192);
	private Color mediumShade = new Color(172, 168, 153);
	private Color darkShade = new Color(113, 111, 100);
	private Font tabFont = null;
	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	ArrayList tabTitles = new ArrayList();
	private ArrayList tabTooltips = new ArrayList();
	String closeTooltip = null;
	/**
	 * Left edge of each tab plus the right edge of the last one, from the last paint; slots for
	 * tabs before firstVisibleIndex stay 0, which gives them empty spans.
	 */
	private int[] tabEdges = null;
	private ChangeListener changeListener = null;

	/**
	 * Null layout because nothing is added as a child; the panel listens to its own mouse events.
	 */
	TabBar(ChangeListener listener)
	{
		changeListener = listener;
		tabFont = UiUtils.fontFor("Arial", true, 11.0F);
		setLayout(null);
		addMouseListener(this);
		addMouseMotionListener(this);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Marks the font as custom, so tab widths and text offsets grow by its size minus 11; a
	 * 13-point font adds 2 pixels to every tab.
	 */
	public final void setFont(Font font)
	{
		tabFont = font;
		customFont = true;
	}

	final void lockTabs(boolean x)
	{
		readOnly = true;
	}

	final void enableDragging(boolean x)
	{
		draggable = true;
	}

	final void disableClosing(boolean x)
	{
		closable = false;
	}

	final void useAltTheme(boolean x)
	{
		altTheme = true;
	}

	final int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * A negative index becomes 0 when tabs exist.
	 */
	final void setSelectedIndex(int index)
	{
		if (index < 0 && tabTitles.size() > 0)
			selectedIndex = 0;
		else
			selectedIndex = index;
		// With the buttons shown, a tab left of the view becomes the first visible one; otherwise
		// the strip scrolls right until the tab ends inside the width less the 36 button pixels.
		if (scrollButtonsVisible && !readOnly)
		{
			if (selectedIndex >= firstVisibleIndex)
			{
				int[] x = new int[tabTitles.size()];
				int[] w = new int[tabTitles.size()];
				int initialX = 0;
				for (int i = 0; i < tabTitles.size(); i++)
				{
					// Rebuilds the widths that paint() will use: text + font growth + 12, plus 1
					// without the separator, with 13 more on the selected tab for its close cross.
					int width = UiUtils.stringWidth((String)tabTitles.get(i), tabFont) + (customFont ? tabFont.getSize() - 11 : 0) + (showSeparator ? 0 : 1);
					if (i == selectedIndex && isClosable(i))
						width += 25;
					else
						width += 12;
					w[i] = width;
					x[i] = initialX;
					initialX += width;
				}
				int originX = x[firstVisibleIndex];
				// Example: with a width of 200, 164 pixels are usable; for three 60-pixel tabs
				// followed by a selected 73-pixel tab ending at 253, firstVisibleIndex moves to 1
				// (end at 193), then to 2 (end at 133), and stops there.
				while (x[selectedIndex] + w[selectedIndex] - originX > getWidth() - 36 && firstVisibleIndex < selectedIndex)
					originX = x[++firstVisibleIndex];
			}
			else
				firstVisibleIndex = selectedIndex;
		}
		repaint();
		// The bar itself as the source marks a change of selection.
		if (changeListener != null)
			changeListener.stateChanged(new ChangeEvent(this));
	}

	final void addTab(String title)
	{
		if (reorderInProgress)
			return;
		// Titles always go at the end; the tooltip list is padded later by setTabTooltip.
		int index = tabTitles.size();
		if (index < tabTitles.size())
			tabTitles.add(index, title);
		else
			tabTitles.add(title);
		repaint();
	}

	final void removeTab(int index)
	{
		if (reorderInProgress)
			return;
		if (index < 0 || index >= tabTitles.size())
			return;
		tabTitles.remove(index);
		if (index < tabTooltips.size())
			tabTooltips.remove(index);
		// Keeps the selection inside the list when the last tab is removed.
		if (selectedIndex >= tabTitles.size())
			selectedIndex--;
		repaint();
	}

	final String getTabTitle(int index)
	{
		String title = null;
		if (index >= 0 && index < tabTitles.size())
			title = (String)tabTitles.get(index);
		return title;
	}

	final void setTabTitle(int index, String title)
	{
		if (reorderInProgress)
			return;
		if (index < 0 || index >= tabTitles.size())
			return;
		tabTitles.set(index, title);
		repaint();
	}

	final int getTabCount()
	{
		return tabTitles.size();
	}

	/**
	 * Resets the selection to 0 without repainting or notifying the listener.
	 */
	final void clear()
	{
		tabTitles.clear();
		tabTooltips.clear();
		selectedIndex = 0;
	}

	final String getTabTooltip(int index)
	{
		String result = "";
		if (index >= 0 && index < tabTooltips.size())
			result = (String)tabTooltips.get(index);
		return result;
	}

	final void setTabTooltip(int index, String tooltip)
	{
		// Pads the tooltips with empty strings up to the tab count so both lists stay parallel; an
		// index at or past the tab count still throws from set.
		while (tabTooltips.size() < tabTitles.size())
			tabTooltips.add("");
		tabTooltips.set(index, tooltip);
	}

	final void setCloseTooltip(String x)
	{
		closeTooltip = x;
	}

	/**
	 * Scans consecutive edge pairs and returns the tab whose half-open span holds x, or -1 before
	 * the first paint or past the last tab; with edges 0, 50 and 110, x = 50 gives tab 1 and x =
	 * 110 gives -1.
	 */
	private int tabIndexAt(int x)
	{
		int result = -1;
		if (tabEdges != null && tabEdges.length > 0)
			for (int i = 1; i < tabEdges.length && result == -1; i++)
				if (x >= tabEdges[i - 1] && x < tabEdges[i])
					result = i - 1;
		return result;
	}

	/**
	 * Hand cursor over the arrow buttons or any laid-out tab; elsewhere the default cursor, with
	 * the tooltip cleared.
	 */
	private void setCursor(int x)
	{
		boolean hand = false;
		if (scrollButtonsVisible && x > getWidth() - 36)
			hand = true;
		else if (tabEdges != null && tabEdges.length > 0 && x >= 0 && x < tabEdges[tabEdges.length - 1])
			hand = true;
		if (hand)
			this.setCursor(handCursor);
		else
		{
			this.setCursor(defaultCursor);
			this.setToolTipText(null);
		}
	}

	/**
	 * A cross needs an unlocked, closable bar, an index in range and a title other than the one
	 * literal that is never closable.
	 */
	private boolean isClosable(int i)
	{
		return !readOnly && closable && i < tabTitles.size() && !((String)tabTitles.get(i)).equals("Novo gr\u00e1fico");
	}

	public final void paint(Graphics g)
	{
		try
		{
			// Set when a width change forced a scroll reset, so the listener hears of the new
			// selection after painting.
			boolean doLater = false;
			Graphics2D g2d = (Graphics2D)g;
			int labelX = 0;
			int extraPixels = 0;
			int panelWidth = getWidth();
			int panelHeight = getHeight();
			Color bgColor = backgroundColor;
			Color selColor = selectedTabColor;
			Color normalColor = normalTabColor;
			Color lineColor = borderColor;
			Color textColor = this.textColor;
			// Each colour left unset falls back to a ThemePalette value; the background depends on
			// altTheme.
			if (bgColor == null)
				bgColor = altTheme ? ThemePalette.headerColor : ThemePalette.panelColor;
			if (selColor == null)
				selColor = ThemePalette.windowColor;
			if (normalColor == null)
				normalColor = ThemePalette.frameColor;
			if (lineColor == null)
				lineColor = ThemePalette.accentColor;
			if (textColor == null)
				textColor = ThemePalette.caretColor;
			g2d.setClip(0, 0, panelWidth, panelHeight);
			g2d.setColor(bgColor);
			g2d.fillRect(0, 0, panelWidth, panelHeight);
			g2d.setFont(tabFont);
			String titleText;
			int stringWidth;
			if (customFont)
				extraPixels = tabFont.getSize() - 11;
			// A width change while scrolled sends both the scroll and the selection back to the
			// first tab.
			if (panelWidth != lastWidth && firstVisibleIndex > 0)
			{
				selectedIndex = 0;
				firstVisibleIndex = 0;
				doLater = true;
			}
			// Rebuilt on every paint so hit testing matches what is on screen.
			tabEdges = new int[tabTitles.size() + 1];
			for (int index = firstVisibleIndex; index < tabTitles.size(); index++)
			{
				titleText = (String)tabTitles.get(index);
				stringWidth = 0;
				if (titleText != null && titleText.length() > 0)
				{
					// Titles starting with "|" are icon tabs with 6 pixels of content: "|+" draws
					// a plus and "|v" a small downward triangle instead of text.
					if (titleText.startsWith("|"))
						stringWidth = 6;
					else
						stringWidth = UiUtils.stringWidth(titleText, tabFont);
				}
				tabEdges[index] = labelX;
				// Width is text width plus font growth plus 12: 40 pixels of text at 11 points
				// give 52, then 13 more for a close cross, and 1 gap pixel follows when no
				// separator is drawn.
				int tabWidth = stringWidth + extraPixels + 12;
				int yOffset;
				// The selected tab, or every tab when read-only, sits 2 pixels higher; read-only
				// tabs take the selected colour only under the mouse.
				if (index == selectedIndex || readOnly)
				{
					if (readOnly && index != hoverIndex)
						g2d.setColor(normalColor);
					else
						g2d.setColor(selColor);
					if (isClosable(index))
						tabWidth += 13;
					yOffset = 1;
				}
				else
				{
					g2d.setColor(normalColor);
					yOffset = 3;
				}
				g2d.fillRoundRect(labelX, yOffset, tabWidth, panelHeight, 6, 6);
				g2d.setColor(lineColor);
				g2d.drawRoundRect(labelX, yOffset, tabWidth, panelHeight, 6, 6);
				g2d.setColor(textColor);
				if (titleText.equals("|+"))
				{
					g2d.drawLine(labelX + 7, yOffset + 10, labelX + 11, yOffset + 10);
					g2d.drawLine(labelX + 9, yOffset + 8, labelX + 9, yOffset + 12);
				}
				else if (titleText.equals("|v"))
					for (int y = 0, deltaX = 0; y < 4; y++, deltaX++)
						g2d.drawLine(labelX + 6 + deltaX, yOffset + 9 + y, labelX + 12 - deltaX, yOffset + 9 + y);
				else
				{
					g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
					if (!customFont)
						g2d.drawString(titleText, labelX + 7, yOffset + 14);
					else
						g2d.drawString(titleText, labelX + 6 + extraPixels / 2, yOffset + 14 + extraPixels);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				// The cross is a 4 by 4 pixel X near the right end of the selected tab, drawn red
				// while the pointer is in its zone.
				if (index == selectedIndex && isClosable(index))
				{
					if (closeHovered)
						g2d.setColor(Color.red);
					g2d.drawLine(labelX + tabWidth - 11, yOffset + 8, labelX + tabWidth - 7, yOffset + 12);
					g2d.drawLine(labelX + tabWidth - 11, yOffset + 12, labelX + tabWidth - 7, yOffset + 8);
				}
				if (showSeparator && index != selectedIndex)
				{
					g2d.setColor(lineColor);
					g2d.drawLine(labelX, panelHeight - 1, labelX + tabWidth, panelHeight - 1);
				}
				labelX += tabWidth;
				if (!showSeparator)
					labelX++;
				// The last tab's right edge closes the array that tabIndexAt scans.
				if (index == tabTitles.size() - 1)
					tabEdges[index + 1] = labelX;
			}
			if (showSeparator)
			{
				g2d.setColor(lineColor);
				g2d.drawLine(labelX, panelHeight - 1, panelWidth - 1, panelHeight - 1);
			}
			// The buttons appear when the strip is scrolled or the tabs run past the panel.
			if (firstVisibleIndex > 0 || tabEdges[tabEdges.length - 1] > panelWidth)
				scrollButtonsVisible = true;
			else
				scrollButtonsVisible = false;
			if (scrollButtonsVisible)
			{
				// Two 18-pixel bevelled buttons in the rightmost 36 pixels, shaded in three tones;
				// the left one holds a left-pointing arrow and the right one a right-pointing
				// arrow.
				labelX = panelWidth - 36;
				g2d.setColor(ThemePalette.backgroundColor);
				g2d.fillRect(labelX + 2, 1, 36, panelHeight);
				g2d.setColor(Color.black);
				g2d.drawLine(labelX, 1, labelX, 21);
				g2d.drawLine(labelX + 18, 1, labelX + 18, 21);
				g2d.drawLine(labelX, 1, labelX + 16, 1);
				g2d.drawLine(labelX + 18, 1, labelX + 34, 1);
				g2d.setColor(lightShade);
				g2d.drawLine(labelX + 1, 2, labelX + 1, 20);
				g2d.drawLine(labelX + 19, 2, labelX + 19, 20);
				g2d.drawLine(labelX + 1, 2, labelX + 15, 2);
				g2d.drawLine(labelX + 19, 2, labelX + 33, 2);
				g2d.setColor(mediumShade);
				g2d.drawLine(labelX + 16, 2, labelX + 16, 20);
				g2d.drawLine(labelX + 34, 2, labelX + 34, 20);
				g2d.setColor(darkShade);
				g2d.drawLine(labelX + 17, 1, labelX + 17, 21);
				g2d.drawLine(labelX + 35, 1, labelX + 35, 21);
				g2d.setColor(ThemePalette.caretColor);
				for (int i = 0, deltaY = 0; i < 4; i++, deltaY++)
				{
					g2d.drawLine(labelX + 10 - i, 9 + deltaY, labelX + 10 - i, 15 - deltaY);
					g2d.drawLine(labelX + 25 + i, 9 + deltaY, labelX + 25 + i, 15 - deltaY);
				}
			}
			lastWidth = panelWidth;
			// The listener is told only after the layout and the reset selection are final.
			if (doLater && changeListener != null)
				changeListener.stateChanged(new ChangeEvent(this));
		}
		catch (Exception e)
		{
			// Any exception during painting ends the paint here, with what was drawn so far left
			// on screen.
			return;
		}
	}

	public final void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * The close zone runs from 17 to 3 pixels before the selected tab's stored right edge, so an
	 * edge at 120 gives x from 103 to 117; there closeTooltip applies, elsewhere the tab's own
	 * tooltip.
	 */
	public final void mouseMoved(MouseEvent e)
	{
		boolean turnOn = false;
		int referenceX = e.getX();
		int index = tabIndexAt(e.getX());
		if (index != -1)
		{
			if (index == selectedIndex)
			{
				int xEnd = tabEdges[index + 1];
				if (referenceX >= xEnd - 17 && referenceX <= xEnd - 3)
				{
					turnOn = true;
					if (closeTooltip != null && !readOnly)
						setToolTipText(closeTooltip);
				}
			}
			if (!turnOn && index < tabTooltips.size())
				setToolTipText((String)tabTooltips.get(index));
		}
		closeHovered = turnOn;
		hoverIndex = index;
		// Repaints on every move so the hover colour and the red cross follow the pointer.
		repaint();
		setCursor(e.getX());
	}

	public final void mouseDragged(MouseEvent e)
	{
		// Dragging needs an enabled, unlocked bar, a press that hit a tab and 500 ms since that
		// press, so quick clicks never reorder tabs.
		if (draggable && !readOnly && dragFromIndex >= 0 && System.currentTimeMillis() - lastPressTime > 500)
		{
			int i = tabIndexAt(e.getX());
			if (i >= 0 && i < tabTitles.size())
				dragToIndex = i;
			// Moves the title, and its tooltip when both positions fall inside the tooltip list,
			// to the tab under the pointer, and the selection follows it; dragging tab 0 onto tab
			// 2 gives the order 1, 2, 0.
			if (dragFromIndex != dragToIndex)
			{
				String dragged = (String)tabTitles.get(dragFromIndex);
				tabTitles.remove(dragFromIndex);
				tabTitles.add(dragToIndex, dragged);
				if (dragFromIndex < tabTooltips.size() && dragToIndex < tabTooltips.size())
					tabTooltips.add(dragToIndex, tabTooltips.remove(dragFromIndex));
				dragFromIndex = dragToIndex;
				selectedIndex = dragToIndex;
			}
			// Set even when nothing moved, so the release still reports a start and an end
			// position.
			reorderInProgress = true;
			repaint();
		}
	}

	public final void mousePressed(MouseEvent e)
	{
		// Resetting to -1 stops presses on the buttons or on empty space from starting a drag.
		lastPressTime = System.currentTimeMillis();
		dragFromIndex = -1;
		if (scrollButtonsVisible)
		{
			int rightEdge = getWidth();
			if (e.getX() > rightEdge - 36)
			{
				// The right button scrolls forward only while the tabs still run into the button
				// area; the left one scrolls back, but not below 0, and neither touches the
				// selection.
				if (e.getX() > rightEdge - 18)
				{
					if (tabEdges[tabEdges.length - 1] > rightEdge - 36)
						if (firstVisibleIndex < tabTitles.size())
							firstVisibleIndex++;
				}
				else
					if (firstVisibleIndex > 0)
						firstVisibleIndex--;
				repaint();
				return;
			}
		}
		int i = tabIndexAt(e.getX());
		if (i < 0)
			return;
		// A press on the hovered cross only sends an event whose source is the string "RemoveTab";
		// it leaves the tab in place.
		if (closeHovered && selectedIndex == i && isClosable(i))
		{
			setToolTipText(null);
			closeHovered = false;
			repaint();
			if (changeListener != null)
				changeListener.stateChanged(new ChangeEvent("RemoveTab"));
		}
		else
		{
			// Any other press on a tab selects it and records it as the start of a possible drag.
			selectedIndex = i;
			dragFromIndex = selectedIndex;
			dragToIndex = selectedIndex;
			dragOriginIndex = selectedIndex;
			hoverIndex = -1;
			repaint();
			if (changeListener != null)
				changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	public final void mouseReleased(MouseEvent e)
	{
		// Ending a drag sends an event whose source is an Offset built from this bar, the start
		// position and the end position, for example 0 and 2 after the drag above.
		if (reorderInProgress)
		{
			Offset offset = new Offset(this, dragOriginIndex, dragToIndex);
			reorderInProgress = false;
			if (changeListener != null)
				changeListener.stateChanged(new ChangeEvent(offset));
		}
	}

	public final void mouseEntered(MouseEvent e)
	{
		setCursor(e.getX());
	}

	/**
	 * Clears the hover state so no tab stays highlighted once the pointer leaves.
	 */
	public final void mouseExited(MouseEvent e)
	{
		closeHovered = false;
		hoverIndex = -1;
		repaint();
		setCursor(e.getX());
	}
}
