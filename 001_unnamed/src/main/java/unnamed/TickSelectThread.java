package unnamed;

import java.awt.Window;

// spawned thread to ask the user for a tick timeframe
// and perform the necessary actions in the form
final class TickSelectThread extends Thread {
   
   private RuleDialog owner;
   private final Window ownerWindow;
   
   TickSelectThread(RuleDialog dlg,Window owner) {
      super();
      
      this.owner = dlg;
      this.ownerWindow = owner;
   }
   
   public final void run() {
      // Captured before the modal dialog opens so the previous choice can be restored.
      int sel = owner.timeframeCombo.getSelectedIndex();
      
      try {
         // Held true while the dialog is open and cleared in finally, even if something throws.
         owner.updatingTimeframe = true;
         TradeCountDialog dlg = new TradeCountDialog(ownerWindow);
         dlg.setVisible(true);
         
         if (dlg.tradeCountSet) {
            owner.customTicks = dlg.tradeCount;
            
            // Trims the combo back to 20 entries, dropping at most 10 earlier custom items from
            // the end.
            for (int i = 0;owner.timeframeCombo.getItemCount() > 20 && i < 10;i++) {
               owner.timeframeCombo.removeItemAt(owner.timeframeCombo.getItemCount()-1);
            }
            
            // set the selected item to the previous one if possible
            if (sel != owner.timeframeCombo.getSelectedIndex()) {
               owner.timeframeCombo.setSelectedIndex(sel);
            // otherwise select item
            } else {
            	
            	// Singular only for 1, e.g. "1 tick" but "50 ticks".
            	String tick=(owner.customTicks == 1) ? "tick" : "ticks";
               owner.timeframeCombo.addItem(
                  String.format("%d "+tick, owner.customTicks));
               // The appended custom entry lands at index 20, right after the 20 kept items.
               owner.timeframeCombo.setSelectedIndex(20);
            }
            
            owner.lastTimeframeIndex =
               owner.timeframeCombo.getSelectedIndex();
         // the dialog was cancelled
         } else {
            // Cancel restores the last confirmed choice.
            owner.timeframeCombo.setSelectedIndex(owner.lastTimeframeIndex);
         }
      } finally {
         owner.updatingTimeframe = false;
      }
   }
}
