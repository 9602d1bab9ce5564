package unnamed;

// ------------------------------------------------------------------------------------------------
/** Worker used to ask the user about how many ticks to display in the chart. */
final class TickCountUpdater extends Thread
	{
	/** The dialog containing the period combo box. */
	private RobotEditorDialog owner;
	
	/** Creates a new instance. */
	TickCountUpdater(RobotEditorDialog owner)
		{
		super();
		this.owner = owner;
		}
	
	/** Asks for the tick count and updates the period combo box. */
	public final void run()
		{
		// The dialog and the combo belong to the event thread, so the work is moved there.
		if (!javax.swing.SwingUtilities.isEventDispatchThread())
			{
			javax.swing.SwingUtilities.invokeLater(this);
			return;
			}
		// Captured before the modal dialog opens, so a selection change made while it is open can
		// be detected.
		int idx = owner.periodCombo.getSelectedIndex();
		try
			{
			// Cleared in finally, so an exception from the dialog cannot leave it set.
			owner.updatingPeriod = true;
			TradeCountDialog dialog = new TradeCountDialog(owner.owner);
			dialog.setVisible(true);
			if (dialog.tradeCountSet)
				{
				owner.periodCount = dialog.tradeCount;
				int x = 0; 
				// Drops items past index 20, at most 10 per run, so the custom entry added below
				// lands at index 21.
				while (owner.periodCombo.getItemCount() > 21 && x < 10)
					{
					owner.periodCombo.removeItemAt(owner.periodCombo.getItemCount() - 1);
					x++;
					}
				// Add the custom tick item only if the selection did not change meanwhile.
				if (idx == owner.periodCombo.getSelectedIndex())
					{
					if (owner.periodCount == 1)
						owner.periodCombo.addItem("1 tick");
					else owner.periodCombo.addItem(String.format("%d ticks", owner.periodCount));
					owner.periodCombo.setSelectedIndex(21);
					}
				else owner.periodCombo.setSelectedIndex(idx);
				}
			else
				{
				// Cancelled: restores the previous choice and returns early, so lastPeriodIndex
				// stays unchanged.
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
// ------------------------------------------------------------------------------------------------
