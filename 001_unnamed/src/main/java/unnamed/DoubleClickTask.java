/*
 * A Runnable that dispatches one synthetic MOUSE_CLICKED event, with a click count of 2 at point
 * (0, 0), directly to the controller's main component.
 */
package unnamed;

import java.awt.event.MouseEvent;

final class DoubleClickTask implements Runnable {
    private AppController frame;

    DoubleClickTask(AppController controller) {
        frame = controller;
    }

    @Override
    public final void run() {
        // simulated double click on the component
        frame.mainComponent.dispatchEvent(new MouseEvent(frame.mainComponent, MouseEvent.MOUSE_CLICKED, 1, 1, 0, 0, 2,
                false));
    }
}
