/*
 * Shows an empty auto-order dialog and hands a confirmed new order to the owner's saveAutoOrder; a
 * cancel does nothing.
 */
package unnamed;

final class FilterDialogTask implements Runnable
{
	private AppController owner;
	
	FilterDialogTask(AppController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		AutoOrderDialog dialog = new AutoOrderDialog(AppController.getWindow(), null);
		dialog.setVisible(true);
		
		if (dialog.confirmed == true)
		{
			this.owner.saveAutoOrder(dialog.order);
		}
	}
}
