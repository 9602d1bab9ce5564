/*
 * Runs the indicator picker for the owner's entry price combo on the Swing event thread and writes
 * the choice back into the combo and entryPriceIndicator. The combo is treated as 12 fixed items
 * plus at most one custom item at index 12, which holds the chosen indicator's display name.
 * updatingEntryPrice stays true for the whole round-trip and is cleared in finally.
 */
package unnamed;

import javax.swing.SwingUtilities;

/**
 * Opens the IndicatorSelectionDialog for the entry price combo.
 */
final class ParameterSelectionThread extends Thread {
    private BacktestDialog owner;

    ParameterSelectionThread(BacktestDialog panel) {
        this.owner = panel;
    }

    @Override
    public final void run() {
        // When started as a thread, it re-queues itself on the event thread and returns, so the
        // dialog and the combo are only touched there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
            return;
        }
        int selectedIndex = this.owner.entryPriceBox.getSelectedIndex();
        try {
            this.owner.updatingEntryPrice = true;
            IndicatorSelectionDialog dialog = new IndicatorSelectionDialog(this.owner.owner, this.owner.entryPriceIndicator);
            dialog.setVisible(true);
            if (dialog.confirmed) {
                // Cache the indicator configuration
                this.owner.entryPriceIndicator = dialog.indicator;
                // Replace entry price combo with new indicator name
                for (int i = 0; this.owner.entryPriceBox.getItemCount() > 12 && i < 11; ++i) {
                    this.owner.entryPriceBox.removeItemAt(this.owner.entryPriceBox.getItemCount() - 1);
                }
                // A fixed item that differs from the current selection is reselected. Otherwise,
                // for example when the custom item at 12 was selected, the new name is appended
                // and selected at 12.
                if (selectedIndex < 12 && selectedIndex != this.owner.entryPriceBox.getSelectedIndex()) {
                    this.owner.entryPriceBox.setSelectedIndex(selectedIndex);
                } else {
                    this.owner.entryPriceBox.addItem(this.owner.entryPriceIndicator.getDisplayName());
                    this.owner.entryPriceBox.setSelectedIndex(12);
                }
                this.owner.lastEntryPriceIndex = this.owner.entryPriceBox.getSelectedIndex();
            } else {
                this.owner.entryPriceBox.setSelectedIndex(this.owner.lastEntryPriceIndex);
            }
        } finally {
            this.owner.updatingEntryPrice = false;
        }
    }
}
