/*
 * Lets the user enter a custom period on the event dispatch thread and syncs the owner's period
 * combo with it: a preset minute count selects its fixed entry, while other counts become an added
 * "N minutos" item. The owner's updatingPeriod flag stays true while the combo changes here, and
 * lastPeriodIndex records the final choice so a later cancel can restore it.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

final class DurationPickerThread extends Thread
{
	private RobotEditorDialog owner;
	
	DurationPickerThread(RobotEditorDialog owner)
	{
		super();

		this.owner = owner;
	}

	// Início da thread de pesquisa de período.
    @SuppressWarnings("static-access")
	public final void run()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				// Off the event dispatch thread, run re-enters itself there and waits for it; an
				// interrupt re-sets the thread's flag, and a failure inside rethrows its cause
				// unchecked.
				SwingUtilities.invokeAndWait(this);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			catch (InvocationTargetException e)
			{
				throw new RuntimeException(e.getCause());
			}

			return;
		}

		int periodIndex = owner.periodCombo.getSelectedIndex();
		
		try
		{
	       	owner.updatingPeriod = true;
	       	
        	PeriodInputDialog durationPickerDialog = new PeriodInputDialog(owner.owner);

        	durationPickerDialog.setVisible(true);

        	if (durationPickerDialog.accepted)
	        {
	        	owner.periodCount = durationPickerDialog.minutes;
	        	
	        	// Preset minute counts map to fixed combo indices, e.g. 15 gives 12 and 120 gives
	        	// 18; any other count keeps the index that was selected before the dialog opened.
	        	if (owner.periodCount == 1)
	        		periodIndex = 6;

	        	else if (owner.periodCount == 2)
	        		periodIndex = 7;

	        	else if (owner.periodCount == 3)
	        		periodIndex = 8;

	        	else if (owner.periodCount == 4)
	        		periodIndex = 9;

	        	else if (owner.periodCount == 5)
	        		periodIndex = 10;

	        	else if (owner.periodCount == 10)
	        		periodIndex = 11;

	        	else if (owner.periodCount == 15)
	        		periodIndex = 12;

	        	else if (owner.periodCount == 20)
	        		periodIndex = 13;

	        	else if (owner.periodCount == 30)
	        		periodIndex = 14;

	        	else if (owner.periodCount == 45)
	        		periodIndex = 15;

	        	else if (owner.periodCount == 60)
	        		periodIndex = 16;

	        	else if (owner.periodCount == 90)
	        		periodIndex = 17;

	        	else if (owner.periodCount == 120)
	        		periodIndex = 18;

        		// Drops trailing items beyond the first 21, at most 10 per call, so an earlier
        		// custom entry is removed before a new one is added.
        		for (int i = 0; owner.periodCombo.getItemCount() > 21 && i < 10; ++i)
			        owner.periodCombo.removeItemAt(owner.periodCombo.getItemCount() - 1);

	        	if (periodIndex != owner.periodCombo.getSelectedIndex())
        			owner.periodCombo.setSelectedIndex(periodIndex);

	        	else
	        	{
	        		// When periodIndex equals the current selection, as for a count with no
	        		// preset, the count is appended as its own item, which sits at index 21 once
	        		// 21 items remain.
	        		owner.periodCombo.addItem(String.format("%d minutos", owner.periodCount));
	
	        		owner.periodCombo.setSelectedIndex(21);
	        	}
        	}

        	else
        	{
		        // Cancel restores the last accepted selection and returns before lastPeriodIndex
		        // is updated; the finally block still clears the flag.
		        owner.periodCombo.setSelectedIndex(owner.lastPeriodIndex);

		        return;
        	}
		}
		
        finally
        {
        	owner.updatingPeriod = false;
        }
	
	    owner.lastPeriodIndex = owner.periodCombo.getSelectedIndex();
	}
}
