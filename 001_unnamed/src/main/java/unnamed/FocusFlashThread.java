/*
 * Runs off the event thread and asks the window for focus three times, half a second apart; any
 * exception, an interrupt included, silently ends it.
 */
package unnamed;

final class FocusFlashThread extends Thread {
    private DayTradeTicketFrame window;

    FocusFlashThread(DayTradeTicketFrame window) {
        this.window = window;
    }

    public final void run() {
        try {
            for(int i = 0; i < 3; ++i) {
                this.window.requestFocus();
                Thread.sleep(500L);
            }
        } catch (Exception e) {
        }

    }
}
