package unnamed;

final class ComponentInitThread extends Thread {
    private AppController frame;

    ComponentInitThread(AppController controller) {
        super();

        frame = controller;
    }

    /**
     * Runs initComponents off the calling thread, and any exception is printed to standard error.
     */
    @Override
    public final void run() {
        try {
            frame.initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
