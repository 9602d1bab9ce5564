/*
 * Lets the user enter a tick count for a ChartToolbar's period combo through a TradeCountDialog.
 * The count is added as a custom entry at index 20 with a singular or plural label and stored in
 * the owner's settings and chart, and applyPeriod is then called with the index read at the start.
 * Cancelling restores lastPeriodIndex and skips applyPeriod.
 */
package unnamed;

import javax.swing.SwingUtilities;

final class TickCountWorker extends Thread {
  private ChartToolbar owner;

  TickCountWorker(ChartToolbar owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    int position = owner.periodCombo.getSelectedIndex();

    try {
      owner.ignoreSelection = true;

      TradeCountDialog dlg = new TradeCountDialog(
          SwingUtilities.windowForComponent(owner.container));

      dlg.setVisible(true);

      if (dlg.tradeCountSet) {
        int minutes = dlg.tradeCount;
        int remover = 0;

        // Removes up to ten items beyond the first 20, so a custom entry from an earlier run is
        // replaced and the new one can be selected at index 20.
        while (owner.periodCombo.getItemCount() > 20 && remover < 10) {
          owner.periodCombo.removeItemAt(owner.periodCombo.getItemCount() - 1);
          remover++;
        }

        if (position != owner.periodCombo.getSelectedIndex()) {
          owner.periodCombo.setSelectedIndex(position);
        } else {
          if (minutes == 1) {
            owner.periodCombo.addItem("1 tick");
          } else {
            owner.periodCombo.addItem(String.format("%d ticks", minutes));
          }

          owner.periodCombo.setSelectedIndex(20);
          owner.settings.subPeriod = minutes;
          owner.chart.periodValue = minutes;
        }
      } else {
        // Cancelled: restore the previous selection
        owner.periodCombo.setSelectedIndex(owner.lastPeriodIndex);
        // On cancel, applyPeriod is skipped, but the flag is still cleared.
        return;
      }
    } finally {
      owner.ignoreSelection = false;
    }

    owner.applyPeriod(position);
  }
}
