/*
 * Runs the minute-period dialog for the owner's timeframe combo and writes the result back into
 * that combo and the owner's cached fields. While it runs, the owner's updatingTimeframe flag is
 * true, and finally clears it even if the dialog or the combo throws. On acceptance the chosen
 * minutes land in originalTicks, and the combo either moves to a preset item or gets a custom item
 * appended at index 21; on cancel it returns to lastTimeframeIndex.
 */
package unnamed;

/**
 * Opens the PeriodInputDialog to choose a minute period for the timeframe combo.
 */
final class MinutesSelectionThread extends Thread {
    private BacktestDialog owner;

    MinutesSelectionThread(BacktestDialog panel) {
        this.owner = panel;
    }

    @Override
    public final void run() {
        // This is the selection at start, kept as the target when the chosen minutes match no
        // preset.
        int selectedIndex = this.owner.timeframeBox.getSelectedIndex();
        try {
            this.owner.updatingTimeframe = true;
            PeriodInputDialog dialog = new PeriodInputDialog(this.owner.owner);
            dialog.setVisible(true);
            if (dialog.accepted) {
                // Cache minutes value
                this.owner.originalTicks = dialog.minutes;
                // Map minute count to timeframe combo index
                if (this.owner.originalTicks == 1) {
                    // Presets map to fixed combo positions 6 to 18; for example, 15 minutes maps
                    // to 12. Any other value falls through.
                    selectedIndex = 6;
                } else if (this.owner.originalTicks == 2) {
                    selectedIndex = 7;
                } else if (this.owner.originalTicks == 3) {
                    selectedIndex = 8;
                } else if (this.owner.originalTicks == 4) {
                    selectedIndex = 9;
                } else if (this.owner.originalTicks == 5) {
                    selectedIndex = 10;
                } else if (this.owner.originalTicks == 10) {
                    selectedIndex = 11;
                } else if (this.owner.originalTicks == 15) {
                    selectedIndex = 12;
                } else if (this.owner.originalTicks == 20) {
                    selectedIndex = 13;
                } else if (this.owner.originalTicks == 30) {
                    selectedIndex = 14;
                } else if (this.owner.originalTicks == 45) {
                    selectedIndex = 15;
                } else if (this.owner.originalTicks == 60) {
                    selectedIndex = 16;
                } else if (this.owner.originalTicks == 90) {
                    selectedIndex = 17;
                } else if (this.owner.originalTicks == 120) {
                    selectedIndex = 18;
                }
                // Trim timeframe combo back to its first 21 items
                for (int i = 0; this.owner.timeframeBox.getItemCount() > 21 && i < 10; ++i) {
                    // Removes at most 10 trailing items, dropping any custom entry left from an
                    // earlier run.
                    this.owner.timeframeBox.removeItemAt(this.owner.timeframeBox.getItemCount() - 1);
                }
                // When the target equals the current selection, as for an unmatched value while a
                // fixed item is selected, a custom item is appended. For example, 7 minutes adds
                // "7 minutos" and selects 21, which needs exactly 21 items after the trim.
                if (selectedIndex != this.owner.timeframeBox.getSelectedIndex()) {
                    this.owner.timeframeBox.setSelectedIndex(selectedIndex);
                } else {
                    this.owner.timeframeBox.addItem(String.format("%d minutos", this.owner.originalTicks));
                    this.owner.timeframeBox.setSelectedIndex(21);
                }
                // Recorded so that a later cancel can restore this choice.
                this.owner.lastTimeframeIndex = this.owner.timeframeBox.getSelectedIndex();
            } else {
                this.owner.timeframeBox.setSelectedIndex(this.owner.lastTimeframeIndex);
            }
        } finally {
            this.owner.updatingTimeframe = false;
        }
    }
}
