/*
 * Runs the tick-count dialog for the owner's timeframe combo. An accepted count is stored in
 * originalTicks and shown as a custom item at index 21, after the 21 fixed items; when no count is
 * set, the combo returns to lastTimeframeIndex. updatingTimeframe stays true throughout and is
 * cleared in finally.
 */
package unnamed;

/**
 * Opens the TradeCountDialog to choose a custom tick count for the timeframe combo.
 */
final class TicksSelectionThread extends Thread {
    private BacktestDialog owner;

    TicksSelectionThread(BacktestDialog panel) {
        this.owner = panel;
    }

    @Override
    public final void run() {
        int selectedIndex = this.owner.timeframeBox.getSelectedIndex();
        try {
            this.owner.updatingTimeframe = true;
            TradeCountDialog dialog = new TradeCountDialog(this.owner.owner);
            dialog.setVisible(true);

            if (dialog.tradeCountSet) {
                // Cache the tick count value
                this.owner.originalTicks = dialog.tradeCount;
                // Trim timeframe combo back to its first 21 items
                for (int i = 0; this.owner.timeframeBox.getItemCount() > 21 && i < 10; ++i) {
                    this.owner.timeframeBox.removeItemAt(this.owner.timeframeBox.getItemCount() - 1);
                }
                // A changed selection is restored. Otherwise the custom item is appended, worded
                // "1 tick" for a count of one and "%d ticks" for any other count (for example "50
                // ticks"), and selected at 21.
                if (selectedIndex != this.owner.timeframeBox.getSelectedIndex()) {
                    this.owner.timeframeBox.setSelectedIndex(selectedIndex);
                } else {
                    if (this.owner.originalTicks == 1) {
                        this.owner.timeframeBox.addItem("1 tick");
                    } else {
                        this.owner.timeframeBox.addItem(String.format("%d ticks", this.owner.originalTicks));
                    }
                    this.owner.timeframeBox.setSelectedIndex(21);
                }
                this.owner.lastTimeframeIndex = this.owner.timeframeBox.getSelectedIndex();
            } else {
                this.owner.timeframeBox.setSelectedIndex(this.owner.lastTimeframeIndex);
            }
        } finally {
            this.owner.updatingTimeframe = false;
        }
    }
}
