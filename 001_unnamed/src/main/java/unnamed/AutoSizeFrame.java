package unnamed;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * <p>Description: Frame com auto-ajuste de tamanho.</p>
 * <p>A finalidade do frame é obter a partir do tamanho disponibilizado para o
 * sub conteiner um fator de correção que seja requerido para o ajuste do
 * tamanho total da janela.</p>
 */

class AutoSizeFrame extends JFrame {

  /**
   * Per instance, unlike AutoSizeDialog: each frame measures its own deltas once.
   */
  private boolean sized = false;
  private int widthDelta = 0;
  private int heightDelta = 0;

  AutoSizeFrame() {
  }

  protected void processWindowEvent(WindowEvent ev) {
    boolean shouldInterrupt = false;
    if (!sized) {
      int width = getContentPane().getWidth();
      int height = getContentPane().getHeight();
      if (!(width ==0 || height == 0)) {
        int fullWidth = getWidth();
        int fullHeight = getHeight();
        if (!(fullWidth == 0 || fullHeight == 0)) {
          widthDelta = fullWidth - (width + 6);
          heightDelta = fullHeight - (height + 29);
          if (widthDelta !=0 || heightDelta !=0) setSize(fullWidth + widthDelta, fullHeight + heightDelta);
          sized = true;
        }
        // This is set even while the outer size is still zero, so the window comes to the front.
        // Measuring retries on a later event.
        shouldInterrupt = true;
      }
    }
    super.processWindowEvent(ev);
    if (shouldInterrupt) toFront();
  }

  public void setSize(int w,int h) {
    // Sizes requested after measuring get the deltas added.
    if (sized && (widthDelta != 0 || heightDelta != 0))
      super.setSize(w + widthDelta, h + heightDelta);
    else
      super.setSize(w, h);
  }

}
