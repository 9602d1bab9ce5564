/*
 * Runnable that lets the user choose a custom date range for the owner's history and shows that
 * choice in historyPeriodCombo. owner.ignoreEvents acts as a busy flag. The run returns at once if
 * the flag is already set, sets it while the modal PeriodDialog is open and the combo is being
 * edited, and clears it in finally. On confirm, the method stores the dates, trims the combo to
 * six items, and either selects item 0 or appends a label at index 6. It then calls
 * refreshHistory. On cancel, it restores owner.selectedPeriodIndex.
 */
package unnamed;

import java.awt.Window;

final class PeriodSelectionTask implements Runnable {

    private OrderWindow owner;
    private final Window window;

    PeriodSelectionTask(OrderWindow owner, Window window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public final void run() {
        // A run that starts while another has the flag set does nothing.
        if (owner.ignoreEvents) {
            return;
        }

        try {
            owner.ignoreEvents = true;

            // The dialog opens pre-filled with the current range; either date may be null.
            PeriodDialog dialog = new PeriodDialog(window, owner.historyStartDate, owner.historyEndDate);

            dialog.setVisible(true);

            if (dialog.confirmed) {
                owner.historyStartDate = dialog.startDate;
                owner.historyEndDate = dialog.endDate;

                // Items after the sixth are custom-range labels from earlier runs; removing them
                // keeps at most one. For example, 7 items become 6.
                while (owner.historyPeriodCombo.getItemCount() > 6) {
                    owner.historyPeriodCombo.removeItemAt(owner.historyPeriodCombo.getItemCount() - 1);
                }

                // With no start date and no end date, item 0 is selected instead of a label being
                // added.
                if ((owner.historyStartDate == null) && (owner.historyEndDate == null)) {
                    owner.historyPeriodCombo.setSelectedIndex(0);
                } else {
                    if ((owner.historyStartDate != null) && (owner.historyEndDate == null)) {
                        owner.historyPeriodCombo.addItem(String.format("desde %s", UiUtils.formatDateOnly(owner.historyStartDate).trim()));
                    } else if ((owner.historyStartDate == null) && (owner.historyEndDate != null)) {
                        owner.historyPeriodCombo.addItem(String.format("até %s", UiUtils.formatDateOnly(owner.historyEndDate).trim()));
                    } else {
                        owner.historyPeriodCombo.addItem(String.format("%s a %s", UiUtils.formatDateOnly(owner.historyStartDate).trim(), UiUtils.formatDateOnly(owner.historyEndDate).trim()));
                    }

                    // Index 6 is the label just appended after trimming to six items.
                    owner.historyPeriodCombo.setSelectedIndex(6);
                }

                // Cleared before refreshHistory so the refresh runs with events enabled; finally
                // clears the flag again on every path.
                owner.ignoreEvents = false;
                owner.refreshHistory();
            } else {
                // Cancel puts back the previous selection.
                owner.historyPeriodCombo.setSelectedIndex(owner.selectedPeriodIndex);
            }
        } finally {
            owner.ignoreEvents = false;

        }
    }
}
