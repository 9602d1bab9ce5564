/*
 * Thread that shows a fixed warning on the given frame and then requests focus for it, swallowing
 * any exception so the thread ends quietly.
 */
package unnamed;

import javax.swing.JFrame;

final class NoAssetAlertThread extends Thread {
    private final JFrame frame;

    NoAssetAlertThread(AlarmsWindow owner, JFrame frame) {
        this.frame = frame;
    }

    public final void run() {
        try {
            String msg = "Nenhum ativo localizado para a(s) regra(s) selecionada(s).";
            UiUtils.showWarning(this.frame, msg);
            this.frame.requestFocus();
        } catch (Exception ex) {
        }

    }
}
