/*
 * Reloads the given window's robots and results, then calls update on it.
 */
package unnamed;

final class RefreshTask implements Runnable {
	private RobotWindow target;

	RefreshTask(RobotWindow window) {
		this.target = window;
	}

	public final void run() {
		this.target.refreshRobots();
		this.target.refreshResults();
		this.target.update();
	}
}
