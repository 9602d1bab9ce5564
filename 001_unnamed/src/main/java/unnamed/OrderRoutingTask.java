/*
 * Waits two seconds, then acts on the controller's routing mode. Mode 1 marks routing active and
 * updates it. Mode 2 creates the order window on first use, or refreshes an existing one and shows
 * it if hidden, then focuses it. Any other mode does nothing. An interrupt restores the interrupt
 * flag without a warning, while other failures show one.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

final class OrderRoutingTask implements Runnable {
    private AppController frame;

    OrderRoutingTask(AppController controller) {
        frame = controller;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(2000);

            if (frame.routingMode == 1) {
                AppController.setOrderRoutingActive(frame, true);
                frame.updateRouting();
            } else if (frame.routingMode == 2) {
                // The first call in mode 2 only creates the window; the refresh-and-show branch
                // runs on later calls.
                if (frame.orderWindow == null)
                    frame.orderWindow = new OrderWindow(frame);
                else {
                    frame.orderWindow.refreshExecutionOrders();

                    if (!frame.orderWindow.isVisible())
                        frame.orderWindow.setVisible(true);
                }

                frame.orderWindow.requestFocus();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            UiUtils.showWarning(AppController.getWindow(), "Falha ao ativar o roteamento de ordens.");
        } finally {
            // The change event fires after a failure too, so the windows lay out for the state reached.
            frame.stateChanged(new ChangeEvent("OrdemEnable"));
        }
    }
}
