package unnamed;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * <p>Description: Diálogo com auto-ajuste de tamanho.</p>
 * <p>A finalidade do diálogo é obter a partir do tamanho disponibilizado para o
 * sub conteiner um fator de correção que seja requerido para o ajuste do
 * tamanho total da janela.</p>
 */

class AutoSizeDialog extends JDialog {

  /**
   * These are static, so the deltas are measured once and shared by every AutoSizeDialog.
   */
  private static boolean sized = false;
  private static int widthDelta = 0;
  private static int heightDelta = 0;

  AutoSizeDialog() {
  }

  AutoSizeDialog(Window parent) {
    super(parent);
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
          // Example: an outer size of 416x339 around 400x300 of content gives deltas of 10 and 10.
          // setSize runs before sized is set, so the override does not add the deltas twice.
          widthDelta = fullWidth - (width + 6);
          heightDelta = fullHeight - (height + 29);
          if (widthDelta !=0 || heightDelta !=0) setSize(fullWidth + widthDelta, fullHeight + heightDelta);
          sized = true;
        }
        shouldInterrupt = true;
      }
    }
    super.processWindowEvent(ev);
    if (shouldInterrupt) toFront();
  }

  public void setSize(int w,int h) {
    // After measuring, every requested size is enlarged by the deltas.
    if (sized && (widthDelta != 0 || heightDelta != 0)) {
      super.setSize(w + widthDelta, h + heightDelta);
    }
    else {
      super.setSize(w, h);
    }
  }

}
