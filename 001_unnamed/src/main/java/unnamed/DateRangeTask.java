/*
 * Opens the period dialog for the owner and applies the chosen dates. The owner's periodDialogOpen
 * flag makes the task return at once while a dialog is already open. On confirm it stores the
 * start and end dates, rebuilds the period combo's custom entry with a label for the open or
 * closed range, and calls applyPeriod. On cancel it reselects lastPeriodIndex.
 */
package unnamed;

final class DateRangeTask implements Runnable
{
	private AppController owner;
	
	DateRangeTask(AppController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		if (this.owner.periodDialogOpen == true) return;
		
		try
		{
			this.owner.periodDialogOpen = true;
			
			PeriodDialog dialog = new PeriodDialog(AppController.getWindow(), this.owner.periodStart, this.owner.periodEnd);
			dialog.setVisible(true);
			
			if (dialog.confirmed == true)
			{
				this.owner.periodStart = dialog.startDate;
				this.owner.periodEnd = dialog.endDate;
				
				// keep only the fixed entries, then append the custom range
				while (this.owner.periodCombo.getItemCount() > 6)
				{
					this.owner.periodCombo.removeItemAt(this.owner.periodCombo.getItemCount()-1);
				}
				
				// With both dates null the custom range is dropped and the first entry is
				// selected.
				if (this.owner.periodStart == null && this.owner.periodEnd == null)
				{
					this.owner.periodCombo.setSelectedIndex(0);
				}
				else
				{
					if (this.owner.periodStart != null && this.owner.periodEnd == null)
					{
						this.owner.periodCombo.addItem(String.format("desde %s",UiUtils.formatDateOnly(this.owner.periodStart).trim()));
					}
					else if (this.owner.periodStart == null && this.owner.periodEnd != null)
					{
						this.owner.periodCombo.addItem(String.format("até %s",UiUtils.formatDateOnly(this.owner.periodEnd).trim()));
					}
					else
					{
						this.owner.periodCombo.addItem(String.format("%s a %s",UiUtils.formatDateOnly(this.owner.periodStart).trim(),UiUtils.formatDateOnly(this.owner.periodEnd).trim()));
					}
					
					// Index 6 is the custom entry just appended after the six fixed ones.
					this.owner.periodCombo.setSelectedIndex(6);
				}
				
				// The flag is cleared before applyPeriod runs, so that code sees no open dialog;
				// the finally block clears it again on the other paths.
				this.owner.periodDialogOpen = false;
				
				this.owner.applyPeriod();
			}
			else
			{
				this.owner.periodCombo.setSelectedIndex(this.owner.lastPeriodIndex);
			}
		}
		finally
		{
			this.owner.periodDialogOpen = false;
		}
	}
}
