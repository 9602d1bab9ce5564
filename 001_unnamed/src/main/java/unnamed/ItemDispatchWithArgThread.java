/*
 * Submits each order in the given list through the owner's controller, passing
 * owner.selectedEntry. After each one it waits in 100 ms steps while the window is visible and the
 * controller reports busy. Once all are sent it clears that same list object, which the caller
 * still holds.
 */
package unnamed;

import java.util.ArrayList;

final class ItemDispatchWithArgThread extends Thread {
    private DayTradeTicketFrame owner;
    private final ArrayList items;
    private final DayTradeTicketFrame window;

    ItemDispatchWithArgThread(DayTradeTicketFrame owner, ArrayList items, DayTradeTicketFrame window) {
        this.owner = owner;
        this.items = items;
        this.window = window;
    }

    public final void run() {
        try {
            for(int i = 0; i < this.items.size(); ++i) {
                Order order = (Order)this.items.get(i);
                this.owner.controller.submitOrder(order, this.owner.selectedEntry);

                // wait until the controller has finished with the current order
                while(this.window.isVisible() && this.owner.controller.busy) {
                    Thread.sleep(100L);
                }

                this.window.requestFocus();
            }

            this.items.clear();
        } catch (Exception e) {
        }

    }
}
