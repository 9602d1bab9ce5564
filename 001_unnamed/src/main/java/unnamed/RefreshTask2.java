/*
 * A Runnable that reloads controller data selected by three flags. Reloading positions also
 * reloads orders. Accounts are reloaded independently of the other two.
 */
package unnamed;

final class RefreshTask2 implements Runnable {
    private AppController frame;
    private final boolean refreshPositions;
    private final boolean refreshOrders;
    private final boolean refreshAccounts;

    RefreshTask2(AppController controller, boolean pos, boolean ord, boolean acc) {
        frame = controller;

        refreshPositions = pos;
        refreshOrders = ord;
        refreshAccounts = acc;
    }

    @Override
    public final void run() {
        if (refreshPositions) {
            frame.loadPositions();
            frame.updateOrderView();
        }

        // Orders follow a positions refresh too, so with positions set, updateOrderView runs
        // twice: once after positions and once after orders.
        if (refreshPositions || refreshOrders) {
            frame.loadOrders();
            frame.updateOrderView();
        }

        if (refreshAccounts)
            frame.loadAccounts();
    }
}
