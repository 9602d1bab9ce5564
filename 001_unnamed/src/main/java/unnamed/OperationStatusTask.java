package unnamed;

import javax.swing.JFrame;

/**
 * Waits for the controller to report an operation status (status != -1),
 * giving up after 100 polls of 100 ms, and displays the result.
 * Shows a success message if status == 10, a login-not-found message if status == 1,
 * or a failure message otherwise.
 */
final class OperationStatusTask implements Runnable {

    private BacktestFrame parentPanel;
    private final JFrame displayFrame;

    OperationStatusTask(BacktestFrame panel, JFrame frame) {
        this.parentPanel = panel;
        this.displayFrame = frame;
    }

    @Override
    public final void run() {
        try {
            int tick = 0;
            displayFrame.setCursor(parentPanel.waitCursor);
            // A status of -1 means the controller has not reported yet. Polling stops after 100
            // checks of 100 ms (about 10 seconds); a status still -1 then gets the failure
            // message.
            while (parentPanel.controller.status == -1 && tick < 100) {
                tick++;
                Thread.sleep(100);
            }
            if (parentPanel.controller.status == 10) {
                UiUtils.showWarning(displayFrame, "Opera\u00e7\u00e3o executada com sucesso.");
            } else if (parentPanel.controller.status == 1) {
                UiUtils.showWarning(displayFrame, "Usu\u00e1rio (login) n\u00e3o localizado.");
            } else {
                UiUtils.showWarning(displayFrame, "Falha ao executar opera\u00e7\u00e3o.");
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // The cursor is reset in finally, so it is restored even if the sleep is interrupted
            // or a warning throws.
            displayFrame.setCursor(parentPanel.defaultCursor);
        }
    }
}
