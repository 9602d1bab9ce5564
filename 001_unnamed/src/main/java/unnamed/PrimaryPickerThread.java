/*
 * Opens an indicator picker for the owner's entry price on the event dispatch thread and reflects
 * the result in entryPriceCombo, keeping its first 12 items and putting the chosen indicator's
 * display name at index 12. updatingEntryPrice stays true meanwhile, and lastEntryPriceIndex keeps
 * the final selection.
 */
package unnamed;

import javax.swing.SwingUtilities;

final class PrimaryPickerThread extends Thread
{
	private RobotEditorDialog owner;
	
	PrimaryPickerThread(RobotEditorDialog owner)
	{
		super();

		this.owner = owner;
	}

	// Início da thread de seleção de indicador.
	public final void run()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Off the event dispatch thread, run queues itself there and returns without waiting.
			SwingUtilities.invokeLater(this);
			return;
		}

		int entryPriceIndex = owner.entryPriceCombo.getSelectedIndex();
		
		try
		{
	       	owner.updatingEntryPrice = true;
	       	
        	IndicatorSelectionDialog entryPriceIndicatorDialog = new IndicatorSelectionDialog(owner.owner, owner.entryPriceIndicator);

        	entryPriceIndicatorDialog.setVisible(true);

        	if (entryPriceIndicatorDialog.confirmed)
	        {
	        	owner.entryPriceIndicator = entryPriceIndicatorDialog.indicator;

	        	for (int i = 0; owner.entryPriceCombo.getItemCount() > 12 && i < 11; ++i)
			        owner.entryPriceCombo.removeItemAt(owner.entryPriceCombo.getItemCount() - 1);

	        	// A fixed item chosen before (index under 12) is reselected if trimming moved the
	        	// selection; otherwise the new name is appended and selected at index 12.
	        	if (entryPriceIndex < 12 && entryPriceIndex != owner.entryPriceCombo.getSelectedIndex())
        			owner.entryPriceCombo.setSelectedIndex(entryPriceIndex);

	        	else
	        	{
	        		owner.entryPriceCombo.addItem(owner.entryPriceIndicator.getDisplayName());
	
	        		owner.entryPriceCombo.setSelectedIndex(12);
	        	}
        	}

        	else
        	{
		        owner.entryPriceCombo.setSelectedIndex(owner.lastEntryPriceIndex);

		        return;
        	}
		}
		
        finally
        {
        	owner.updatingEntryPrice = false;
        }
	
	    owner.lastEntryPriceIndex = owner.entryPriceCombo.getSelectedIndex();
	}
}
