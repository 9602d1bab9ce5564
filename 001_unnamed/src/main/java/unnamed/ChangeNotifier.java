/*
 * Runnable that, when run, calls the owner's stateChanged with a ChangeEvent whose source is the
 * owner's changeSource.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

final class ChangeNotifier implements Runnable
{
	private AppController owner;
	
	ChangeNotifier(AppController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		this.owner.stateChanged(new ChangeEvent(this.owner.changeSource));
	}
}
