/*
 * Runs on its own thread to ask for a custom minute timeframe and apply it to a RuleDialog,
 * reading and writing that dialog's package fields directly. updatingTimeframe is true for the
 * whole run and is cleared in finally even if a call throws. When accepted, it stores the minutes
 * in customTicks, selects a preset or appended combo entry and records it in lastTimeframeIndex.
 * When cancelled, it restores lastTimeframeIndex.
 */
package unnamed;

import java.awt.Window;

// spawned thread to ask the user for a minute timeframe
// and perform the necessary actions in the form
final class MinuteSelectThread extends Thread {
	
	private RuleDialog owner;
	private final Window ownerWindow;
	
	MinuteSelectThread(RuleDialog dlg, Window owner) {
		super();
		
		this.owner = dlg;
		this.ownerWindow = owner;
	}
	
	public final void run() {
		int sel = owner.timeframeCombo.getSelectedIndex();
		
		try {
			owner.updatingTimeframe = true;
			PeriodInputDialog dlg = new PeriodInputDialog(ownerWindow);
			dlg.setVisible(true);
			
			if (dlg.accepted) {
				owner.customTicks = dlg.minutes;
				
				// Minute counts that have a preset map to fixed combo positions 5 to 17, for
				// example 15 to 11. Any other count leaves sel at the index selected when run
				// began.
				if (owner.customTicks == 1)
					sel = 5;
				else if (owner.customTicks == 2)
					sel = 6;
				else if (owner.customTicks == 3)
					sel = 7;
				else if (owner.customTicks == 4)
					sel = 8;
				else if (owner.customTicks == 5)
					sel = 9;
				else if (owner.customTicks == 10)
					sel = 10;
				else if (owner.customTicks == 15)
					sel = 11;
				else if (owner.customTicks == 20)
					sel = 12;
				else if (owner.customTicks == 30)
					sel = 13;
				else if (owner.customTicks == 45)
					sel = 14;
				else if (owner.customTicks == 60)
					sel = 15;
				else if (owner.customTicks == 90)
					sel = 16;
				else if (owner.customTicks == 120)
					sel = 17;
				
				for (int i = 0; owner.timeframeCombo.getItemCount() > 20 && i < 10; i++) {
					owner.timeframeCombo.removeItemAt(owner.timeframeCombo.getItemCount() - 1);
				}
				
				// set the selected item to the previous one if possible
				if (sel != owner.timeframeCombo.getSelectedIndex()) {
					owner.timeframeCombo.setSelectedIndex(sel);
					// otherwise select item
				} else {
					owner.timeframeCombo.addItem(String.format("%d minutos", owner.customTicks));
					owner.timeframeCombo.setSelectedIndex(20);
				}
				
				owner.lastTimeframeIndex = owner.timeframeCombo.getSelectedIndex();
				// the dialog was cancelled
			} else {
				owner.timeframeCombo.setSelectedIndex(owner.lastTimeframeIndex);
			}
		} finally {
			owner.updatingTimeframe = false;
		}
	}
}
