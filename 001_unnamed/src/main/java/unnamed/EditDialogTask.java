/*
 * Shows the auto-order dialog filled in from initialItem and, only when the user confirms, passes
 * the edited order to the owner's saveAutoOrder.
 */
package unnamed;

final class EditDialogTask implements Runnable
{
	private AppController owner;
	private final AlarmOrder initialItem;
	
	EditDialogTask(AppController owner, AlarmOrder initialItem)
	{
		this.owner = owner;
		this.initialItem = initialItem;
	}
	
	@Override
	public final void run()
	{
		AutoOrderDialog dialog = new AutoOrderDialog(AppController.getWindow(), this.initialItem);
		dialog.setVisible(true);
		
		if (dialog.confirmed == true)
		{
			this.owner.saveAutoOrder(dialog.order);
		}
	}
}
