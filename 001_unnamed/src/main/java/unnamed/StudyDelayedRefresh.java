/*
 * Sleeps 250 milliseconds, then calls AlarmsWindow.forceRefresh and AppController's refreshAll,
 * discarding any exception thrown.
 */
package unnamed;

final class StudyDelayedRefresh implements Runnable {

    StudyDelayedRefresh(StudyConfigDialog parent) {
    }

    public final void run() {
        try {
            Thread.sleep(250);

            // refresh components
            AlarmsWindow.forceRefresh();
            AppController.getInstance().refreshAll();
        } catch (Exception e) {
        }
    }
}
