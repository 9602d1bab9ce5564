/*
 * Mirrors the entry-price picker for the exit price: the chosen indicator's display name occupies
 * index 12 of exitPriceCombo after the first 12 items. updatingExitPrice stays true while the
 * combo changes, and lastExitPriceIndex holds the choice a cancel restores.
 */
package unnamed;

import javax.swing.SwingUtilities;

final class SecondaryPickerThread extends Thread
{
	private RobotEditorDialog owner;
	
	SecondaryPickerThread(RobotEditorDialog owner)
	{
		super();

		this.owner = owner;
	}

	// Início da thread de seleção de indicador.
	public final void run()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Off the event dispatch thread, run schedules itself there and returns at once.
			SwingUtilities.invokeLater(this);
			return;
		}

		int exitPriceIndex = owner.exitPriceCombo.getSelectedIndex();
		
		try
		{
	       	owner.updatingExitPrice = true;
	       	
        	IndicatorSelectionDialog exitPriceIndicatorDialog = new IndicatorSelectionDialog(owner.owner, owner.exitPriceIndicator);

        	exitPriceIndicatorDialog.setVisible(true);

        	if (exitPriceIndicatorDialog.confirmed)
	        {
	        	owner.exitPriceIndicator = exitPriceIndicatorDialog.indicator;

	        	// Removes up to 11 items past the first 12, clearing an earlier indicator entry.
	        	for (int i = 0; owner.exitPriceCombo.getItemCount() > 12 && i < 11; ++i)
			        owner.exitPriceCombo.removeItemAt(owner.exitPriceCombo.getItemCount() - 1);

	        	if (exitPriceIndex < 12 && exitPriceIndex != owner.exitPriceCombo.getSelectedIndex())
        			owner.exitPriceCombo.setSelectedIndex(exitPriceIndex);

	        	else
	        	{
	        		owner.exitPriceCombo.addItem(owner.exitPriceIndicator.getDisplayName());
	
	        		owner.exitPriceCombo.setSelectedIndex(12);
	        	}
        	}

        	else
        	{
		        // Cancel reselects the last kept index and returns early; finally still clears
		        // updatingExitPrice.
		        owner.exitPriceCombo.setSelectedIndex(owner.lastExitPriceIndex);

		        return;
        	}
		}
		
        finally
        {
        	owner.updatingExitPrice = false;
        }
	
	    owner.lastExitPriceIndex = owner.exitPriceCombo.getSelectedIndex();
	}
}
