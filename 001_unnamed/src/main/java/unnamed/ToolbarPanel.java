/*
 * Lays out toolbar buttons and separators at absolute positions and lets the user scroll through
 * them with arrow zones. addButton and addSeparator place a component at a running cursor, which
 * orientation 1 moves downward, and record it in items; refresh clears the panel and replays items
 * from scrollIndex, hiding those past the bottom edge and setting the two scroll flags. paint
 * caches a gradient background in image, which ToolbarButton.paint copies from, and draws the
 * arrows. Moving over an arrow zone sets a hover flag, and a press there shifts scrollIndex by one
 * and refreshes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class ToolbarPanel extends JPanel implements ComponentListener, MouseListener, MouseMotionListener {

   /**
    * Variaveis
    */
   private int cursorX = 2, cursorY = 4, scrollIndex = 0;
   private boolean canScrollUp = false, canScrollDown = false;
   /**
    * refreshing guards refresh against re-entry and stops addButton and placeSeparator from
    * appending to items while refresh replays them.
    */
   private boolean refreshing  = false,
           hoverUp = false,
           hoverDown = false;
   private int orientation;
   private Icon gripIcon  = null;
   /**
    * Cached background, built in paint at the panel's size at that moment and cleared by refresh;
    * package-visible so ToolbarButton can copy from it.
    */
   BufferedImage image    = null;
   ThemeColors theme      = null;
   /**
    * Buttons and separator panels in insertion order.
    */
   private ArrayList items = new ArrayList();
   private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR), defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

   /**
    * Construtor
    */
   ToolbarPanel()
   {
      this.setLayout(null);
      this.addComponentListener(this);
      this.addMouseMotionListener(this);
      this.addMouseListener(this);
      this.orientation = 1;

      if (this.orientation == 1) {
         this.cursorX = 2;
         this.cursorY = 4;
      } else {
         this.cursorX = 2;
         this.cursorY = -1;
      }
   }

   /**
    * Paint
    */
   @Override
   public final void paint(Graphics g)
   {
      Graphics2D g2 = (Graphics2D)g;
      Paint gp = g2.getPaint();

      int width = this.getWidth();
      int height = this.getHeight();

      // Background is rendered once into image and reused until refresh sets it to null, as after
      // a resize.
      if (this.image == null) {
         this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

         Graphics2D g2d = this.image.createGraphics();

         Color i, j, c;

         if (this.theme != null) {
            i = theme.disabledColor;
            j = theme.highlightColor;
            c = theme.titleColor;
         } else {
            i = ThemePalette.disabledColor;
            j = ThemePalette.highlightColor;
            c = ThemePalette.titleColor;
         }

         if (orientation == 1) {
            g2d.setPaint(new GradientPaint(0, 0, i, width - 1, 0, j));
         } else {
            g2d.setPaint(new GradientPaint(0, 0, i, 0, height - 1, j));
         }
         g2d.fillRect(0, 0, width - 1, height - 1);
         g2d.setPaint(gp);
         g2d.setColor(c);
         g2d.drawRect(0, 0, width - 1, height - 1);

         if (orientation == 1) {
            if (this.gripIcon == null) {
               this.gripIcon = new ImageIcon(PngImageBank.gripImage);
            }

            this.gripIcon.paintIcon(this, g2d, 5, 4);
         }

         g2d.dispose();
         this.image.flush();
      }

      g2.drawImage(this.image, 0, 0, null);
      g2.setColor(Color.black);

      int xo;
      int i;

      // Up arrow: rows from y 15 up to 11, each one pixel narrower per side, going from x 12..20
      // to a tip at (16, 11); this is the area mouseMoved tests for hoverUp.
      if (this.canScrollUp && orientation == 1) {
         xo = 0;
         {
            int y = 15;
            for (i = 0; i < 5; ++i) {
               g2.drawLine(xo + 12, y - i, 20 - xo, y - i);
               xo++;
            }

         }

      }

      // Down arrow mirrors it, from y = height - 10 to a tip at height - 6.
      if (this.canScrollDown && orientation == 1) {
         xo = 0;
         {
            int y = this.getHeight() - 10;
            for (i = 0; i < 5; ++i) {
               g2.drawLine(xo + 12, y + i, 20 - xo, y + i);
               xo++;
            }

         }

      }

      // Children are painted after the background so buttons draw over it.
      this.paintChildren(g);
   }

   /**
    * Refresh
    */
   final void refresh()
   {
      if (this.refreshing) return;
      try {
         this.refreshing = true;
         // Dropping the cache makes the next paint rebuild the background at the current size.
         this.image = null;

         Color bgColor;
         if (theme != null) {
            bgColor = theme.menuColor;
         } else {
            bgColor = ThemePalette.menuColor;
         }

         // Every child is removed; the loop re-adds the items from scrollIndex, advancing the
         // cursor from its starting point.
         this.removeAll();

         this.canScrollUp = this.scrollIndex > 0;
         this.canScrollDown = false;

         this.cursorX = 2;
         this.cursorY = 4;
         // Leaves 10 pixels before the first item for the up arrow.
         if (this.canScrollUp) {
            if (orientation == 1)
               this.cursorY += 10;
            else {
               this.cursorX += 10;
            }

         }

         for (int index = this.scrollIndex; index < this.items.size(); index++)
         {
            JComponent comp = (JComponent)this.items.get(index);
            if ((comp instanceof JPanel)) {
               JPanel jp = (JPanel)comp;
               comp.setBackground(bgColor);

               placeSeparator(jp);
            } else if ((comp instanceof ToolbarButton)) {
               addButton((ToolbarButton)comp);
            }

            // Visibility is tested after the item advanced the cursor: with height 100, a 24-pixel
            // button starting at y 4 moves the cursor to 28, and 28 + 14 = 42 < 100 keeps it
            // shown. The cursor only grows, so once one item is hidden every later one is too, and
            // canScrollDown is set.
            if (orientation == 1)
               comp.setVisible(this.cursorY + 14 < this.getHeight());
            else
               comp.setVisible(this.cursorX + 14 < this.getWidth());
            if (!comp.isVisible()) {
               this.canScrollDown = true;
            }
         }

         if (this.isVisible()) this.repaint();
      } finally {
         this.refreshing = false;
      }
   }

   /**
    * Adiciona um botao ao container
    */
   final void addButton(ToolbarButton button)
   {
      this.add(button);
      // The button sits 2 pixels in from the cursor and keeps its own size; the cursor then
      // advances by its height.
      button.setBounds(this.cursorX + 2, this.cursorY + 2, button.getWidth(), button.getHeight());

      if (orientation == 1)
         this.cursorY += button.getHeight();
      else {
         this.cursorX += button.getWidth();
      }
      if (!this.refreshing)
         this.items.add(button);
   }

   /**
    * Adiciona um separador
    */
   final void addSeparator()
   {
      JPanel jp = new JPanel();

      Color bgColor;
      if (theme != null) {
         bgColor = theme.menuColor;
      } else {
         bgColor = ThemePalette.menuColor;
      }

      jp.setBackground(bgColor);

      placeSeparator(jp);
   }

   /**
    * Coloca o separador
    */
   private void placeSeparator(JPanel jp)
   {
      // Separator is a 23-by-1 panel, 3 pixels right of and 6 below the cursor, taking 8 pixels of
      // space in all.
      if (orientation == 1)
         jp.setBounds(this.cursorX + 3, this.cursorY + 6, 23, 1);
      else {
         jp.setBounds(this.cursorX + 6, this.cursorY + 6, 1, 23);
      }
      this.add(jp);
      if (orientation == 1)
         this.cursorY += 8;
      else {
         this.cursorX += 8;
      }
      if (!this.refreshing)
         this.items.add(jp);
   }

   /**
    * Shows the hint as a tooltip with a hand cursor, or clears both.
    */
   private void setHoverHint(boolean show, String hint)
   {
      if (show) {
         this.setToolTipText(hint);
         this.setCursor(this.handCursor);
      } else {
         this.setToolTipText(null);
         this.setCursor(this.defaultCursor);
      }
   }

   /**
    * ComponentListener
    */
   @Override
   public final void componentResized(ComponentEvent e)
   {
      // A new size changes how many items fit, so scrolling restarts at the first item.
      this.scrollIndex = 0;
      this.refresh();
   }

   @Override
   public final void componentMoved(ComponentEvent e)
   {
   }

   @Override
   public final void componentShown(ComponentEvent e)
   {
   }

   @Override
   public final void componentHidden(ComponentEvent e)
   {
   }

   /**
    * MouseMotionListener
    */
   @Override
   public final void mouseMoved(MouseEvent e)
   {
      boolean oldHoverUp = this.hoverUp;
      boolean oldHoverDown = this.hoverDown;

      this.hoverUp = this.hoverDown = false;
      // Hit zones match the arrows drawn in paint: x 12..20 with y 10..15 for up, or y from height
      // - 10 to height - 5 for down.
      if ((this.canScrollUp) && (e.getX() >= 12) && (e.getX() <= 20) && (e.getY() >= 10) && (e.getY() <= 15)) {
         this.hoverUp = true;
      }
      if ((this.canScrollDown) && (e.getX() >= 12) && (e.getX() <= 20) && (e.getY() >= this.getHeight() - 10) && (e.getY() <= this.getHeight() - 5))
      {
         this.hoverDown = true;
      }
      // Tooltip and cursor change only when a flag flips, not on every move.
      if (oldHoverUp != this.hoverUp) {
         this.setHoverHint(this.hoverUp, "Exibir botões acima");
      }
      if (oldHoverDown != this.hoverDown)
         this.setHoverHint(this.hoverDown, "Exibir botões abaixo");
   }

   @Override
   public final void mouseDragged(MouseEvent e)
   {
   }

   /**
    * MouseListener
    */
   @Override
   public final void mousePressed(MouseEvent e)
   {
      // Each press scrolls by one item; refresh then recomputes both scroll flags.
      if ((this.canScrollUp) && (this.hoverUp)) {
         if (this.scrollIndex > 0) {
            this.scrollIndex -= 1;
            this.refresh();
         }
      }
      if ((this.canScrollDown) && (this.hoverDown) && 
         (this.scrollIndex < this.items.size())) {
         this.scrollIndex += 1;
         this.refresh();
      }
   }

   @Override
   public final void mouseClicked(MouseEvent e)
   {
   }

   @Override
   public final void mouseReleased(MouseEvent e)
   {
   }

   @Override
   public final void mouseExited(MouseEvent e)
   {
      // Clearing hover means a press cannot scroll until the mouse moves back over an arrow.
      this.hoverUp = (this.hoverDown = false);
   }

   @Override
   public final void mouseEntered(MouseEvent e)
   {
   }
}
