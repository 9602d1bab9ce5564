/*
 * A Runnable that dispatches one synthetic MOUSE_CLICKED event, with a click count of 2 at point
 * (0, 0), directly to the controller's main panel.
 */
package unnamed;

import java.awt.event.MouseEvent;

final class MouseClickTask implements Runnable {
    private AppController frame;

    MouseClickTask(AppController controller) {
        frame = controller;
    }

    @Override
    public final void run() {
        // simulated double click on the panel
        frame.mainPanel.dispatchEvent(new MouseEvent(frame.mainPanel, MouseEvent.MOUSE_CLICKED, 1, 1, 0, 0,
                2, false));
    }
}
