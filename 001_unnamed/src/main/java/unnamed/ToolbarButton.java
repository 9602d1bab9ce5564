/*
 * Draws a 26-pixel-wide toolbar button by hand: it copies the matching slice of its ToolbarPanel
 * parent's cached background, centres its icon on it and adds a border for the current state.
 * Mouse callbacks set the hovered and clicked flags, while setSelected and setActive set the other
 * two, each clearing competing flags and repainting.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

final class ToolbarButton extends JButton
        implements MouseListener
{

   /**
    * Variaveis
    */
   private boolean clicked  = false, selected = false, active  = false, hovered  = false;
   private int width = 0, height = 0;
   private ImageIcon bg;

   /**
    * Construtor
    */
   ToolbarButton( byte[] data, int width, int height)
   {
      this.width = 26;
      this.height = height;

      this.bg = new ImageIcon(data);
      // Placed at the origin; ToolbarPanel.addButton later moves it to its layout cursor and keeps
      // this size.
      this.setBounds(0, 0, 26, height);
      this.addMouseListener(this);
   }

   /**
    * setSelected
    */
   @Override
   public final void setSelected(boolean selected)
   {
      this.selected = selected;
      // Clearing active and clicked lets the selected border show, since paint gives both priority
      // over selected.
      this.active = (this.clicked = false);
      this.repaint();
   }

   /**
    * setActive
    */
   final void setActive(boolean active)
   {
      this.active = active;
      this.selected = (this.clicked = false);
      this.repaint();
   }

   /**
    * Paint
    */
   @Override
   public final void paint(Graphics g) {

      int x1 = this.width - 1;
      int y1 = this.height - 1;

      // Copies the panel's cached background at this button's own bounds so the gradient shows
      // through; skipped until the panel has painted once and built its image. super.paint is
      // never called, so nothing else fills the button.
      if ((this.getParent() != null) && ((this.getParent() instanceof ToolbarPanel))) {
         ToolbarPanel jp = (ToolbarPanel)this.getParent();

         BufferedImage panelImage = jp.image;
         if (panelImage != null) {
            g.drawImage(panelImage, 0, 0, this.width, this.height, this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, null);
         }
      }

      // Centres the icon: with the 26-pixel width and a 16-pixel icon, ogap is (26 - 16) / 2 = 5.
      int ogap = (this.width - this.bg.getIconWidth()) / 2;
      int igap = (this.height - this.bg.getIconHeight()) / 2;

      g.drawImage(this.bg.getImage(), ogap, igap, null);
      if (this.clicked)
      {
         g.setColor(new Color(97, 117, 132));
         g.drawLine(1, 0, x1 - 1, 0);
         g.drawLine(0, 1, 0, y1 - 1);
         g.drawLine(1, y1, x1 - 1, y1);
         g.drawLine(x1, 1, x1, y1 - 1);

         g.setColor(new Color(207, 205, 198));
         g.fillRect(1, 1, this.width - 2, 2);
         g.fillRect(x1 - 2, 2, 2, this.height - 5);
      } else if (this.active)
      {
         g.setColor(Color.gray);
         g.drawLine(0, 0, x1, 0);
         g.drawLine(0, 0, 0, y1);

         g.setColor(Color.white);
         g.drawLine(0, y1, x1, y1);
         g.drawLine(x1, 0, x1, y1);
      } else if (this.selected)
      {
         g.setColor(new Color(122, 152, 175));
         g.drawLine(1, 0, x1 - 1, 0);
         g.drawLine(0, 1, 0, y1 - 1);
         g.drawLine(1, y1, x1 - 1, y1);
         g.drawLine(x1, 1, x1, y1 - 1);

         g.setColor(Color.white);
         g.drawRect(1, 1, this.width - 3, this.height - 3);
      } else if (this.hovered)
      {
         g.setColor(new Color(161, 172, 183));
         g.drawLine(1, 0, x1 - 1, 0);
         g.drawLine(0, 1, 0, y1 - 1);
         g.drawLine(1, y1, x1 - 1, y1);
         g.drawLine(x1, 1, x1, y1 - 1);

         g.setColor(Color.white);
         g.drawLine(1, 1, 1, y1 - 2);
         g.drawLine(1, 1, x1 - 2, 1);
         g.setColor(new Color(228, 225, 214));
         g.drawLine(1, y1 - 1, x1 - 1, y1 - 1);
         g.drawLine(x1 - 1, 1, x1 - 1, y1 - 1);
      }
   }

   /**
    * MouseListener
    */
   @Override
   public final void mouseClicked(MouseEvent e)
   {
   }

   @Override
   public final void mouseExited(MouseEvent e)
   {
      // Leaving also drops the pressed look, even while the button is still held.
      this.hovered = false;
      this.clicked = false;
      this.repaint();
   }

   @Override
   public final void mouseEntered(MouseEvent e)
   {
      this.hovered = true;
      this.repaint();
   }

   @Override
   public final void mousePressed(MouseEvent e)
   {
      this.clicked = true;
   }

   @Override
   public final void mouseReleased(MouseEvent e)
   {
      this.clicked = false;
   }
}
