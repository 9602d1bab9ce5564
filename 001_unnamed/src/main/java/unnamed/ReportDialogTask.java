/*
 * Shows the order insert dialog and, only when the user confirms, passes the entered order to the
 * owner's insertOrder.
 */
package unnamed;

final class ReportDialogTask implements Runnable
{
	private AppController owner;
	
	ReportDialogTask(AppController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		OrderInsertDialog dialog = new OrderInsertDialog(AppController.getWindow());
		dialog.setVisible(true);
		
		if (dialog.confirmed == true)
		{
			this.owner.insertOrder(dialog.order);
		}
	}
}
