package unnamed;

import java.util.ArrayList;

/**
 * Writes one queued date per pass, then sleeps 100 ms. A failed write is reported and skipped,
 * and later queued dates are still written; an interruption ends the thread.
 */
final class CacheWriter extends Thread{
	public final void run() {
		try {
			while (!false) {
				if (DataService.pendingKeys.size() > 0) {
					String s = null;
					ArrayList x = null;
					//ridiculously short synced block
					synchronized (DataService.pendingKeys) {
						s = (String)DataService.pendingKeys.get(0);
						DataService.pendingKeys.remove(0);
					}
					if (s != null && DataService.cache.containsKey(s)) {
						//do actual write operation outside of key synchronizer lock
						x = (ArrayList)DataService.cache.get(s);
						try {
							DataService.writeRecords(s, x);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				sleep(100);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
