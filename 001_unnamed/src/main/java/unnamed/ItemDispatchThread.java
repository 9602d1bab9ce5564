package unnamed;

import java.util.ArrayList;

final class ItemDispatchThread extends Thread {
    private DayTradeTicketFrame owner;
    private final ArrayList items;
    private final DayTradeTicketFrame window;

    ItemDispatchThread(DayTradeTicketFrame owner, ArrayList items, DayTradeTicketFrame window) {
        this.owner = owner;
        this.items = items;
        this.window = window;
    }

    /**
     * Cancels orders one at a time, polling every 100 ms until the controller is no longer busy.
     * Hiding the window ends each wait at once.
     */
    public final void run() {
        try {
            // Size is re-read on each pass, so orders appended during the run are sent too.
            for(int i = 0; i < this.items.size(); ++i) {
                Order order = (Order)this.items.get(i);
                this.owner.controller.cancelOrder(order);

                // wait until the controller has finished with the current order
                while(this.window.isVisible() && this.owner.controller.busy) {
                    Thread.sleep(100L);
                }

                this.window.requestFocus();
            }

            // Any exception skips this clear and ends the run silently.
            this.items.clear();
        } catch (Exception e) {
        }

    }
}
