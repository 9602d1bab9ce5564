/*
 * Opens the indicator picker for the owner's exit price combo on the Swing event thread. A
 * confirmed choice is stored in exitPriceIndicator and shown as a custom item at index 12, after
 * 12 fixed items; on cancel the combo returns to lastExitPriceIndex. updatingExitPrice is true
 * throughout and is cleared in finally.
 */
package unnamed;

import javax.swing.SwingUtilities;

/**
 * Opens the IndicatorSelectionDialog for the exit price combo.
 */
final class SecondaryParameterSelectionThread extends Thread {
    private BacktestDialog owner;

    SecondaryParameterSelectionThread(BacktestDialog panel) {
        this.owner = panel;
    }

    @Override
    public final void run() {
        // Re-queues itself on the event thread when run from any other thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
            return;
        }
        int selectedIndex = this.owner.exitPriceBox.getSelectedIndex();
        try {
            this.owner.updatingExitPrice = true;
            IndicatorSelectionDialog dialog = new IndicatorSelectionDialog(this.owner.owner, this.owner.exitPriceIndicator);
            dialog.setVisible(true);
            if (dialog.confirmed) {
                // Cache the indicator configuration
                this.owner.exitPriceIndicator = dialog.indicator;
                // Replace exit price combo with new indicator name
                for (int i = 0; this.owner.exitPriceBox.getItemCount() > 12 && i < 11; ++i) {
                    this.owner.exitPriceBox.removeItemAt(this.owner.exitPriceBox.getItemCount() - 1);
                }
                if (selectedIndex < 12 && selectedIndex != this.owner.exitPriceBox.getSelectedIndex()) {
                    this.owner.exitPriceBox.setSelectedIndex(selectedIndex);
                } else {
                    this.owner.exitPriceBox.addItem(this.owner.exitPriceIndicator.getDisplayName());
                    this.owner.exitPriceBox.setSelectedIndex(12);
                }
                this.owner.lastExitPriceIndex = this.owner.exitPriceBox.getSelectedIndex();
            } else {
                this.owner.exitPriceBox.setSelectedIndex(this.owner.lastExitPriceIndex);
            }
        } finally {
            this.owner.updatingExitPrice = false;
        }
    }
}
