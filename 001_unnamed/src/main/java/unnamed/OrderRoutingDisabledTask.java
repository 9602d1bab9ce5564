/*
 * A Runnable that fires an "OrdemEnable" change event on the controller, calls clearRouting, and
 * then warns that order routing has been turned off.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

final class OrderRoutingDisabledTask implements Runnable {
    private AppController frame;

    OrderRoutingDisabledTask(AppController controller) {
        frame = controller;
    }

    @Override
    public final void run() {
        frame.stateChanged(new ChangeEvent("OrdemEnable"));
        frame.clearRouting();
        UiUtils.showWarning(AppController.getWindow(), "Roteamento de Ordens foi desativado.");
    }
}
