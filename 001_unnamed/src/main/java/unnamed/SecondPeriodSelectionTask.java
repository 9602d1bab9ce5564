/*
 * Runnable that lets the user choose a custom date range for the owner's results and shows that
 * choice in resultPeriodCombo. It works the same way as the history task: ignoreEvents is checked,
 * set for the whole run and cleared in finally. A modal PeriodDialog is shown with resultStartDate
 * and resultEndDate. On confirm, the method stores the dates, trims the combo to six items, and
 * either selects item 0 or appends a label at index 6. It then calls refreshResults. On cancel, it
 * restores owner.selectedPeriodIndex, the same field the history task reads.
 */
package unnamed;

import java.awt.Window;

final class SecondPeriodSelectionTask implements Runnable {

    private OrderWindow owner;
    private final Window window;

    SecondPeriodSelectionTask(OrderWindow owner, Window window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public final void run() {
        // A run that starts while the flag is set does nothing.
        if (owner.ignoreEvents) {
            return;
        }

        try {
            owner.ignoreEvents = true;

            PeriodDialog dialog = new PeriodDialog(window, owner.resultStartDate, owner.resultEndDate);

            dialog.setVisible(true);

            if (dialog.confirmed) {
                owner.resultStartDate = dialog.startDate;
                owner.resultEndDate = dialog.endDate;

                // Items after the sixth are earlier custom-range labels; trimming keeps at most
                // one.
                while (owner.resultPeriodCombo.getItemCount() > 6) {
                    owner.resultPeriodCombo.removeItemAt(owner.resultPeriodCombo.getItemCount() - 1);
                }

                // With no start date and no end date, item 0 is selected instead of a label being
                // added.
                if ((owner.resultStartDate == null) && (owner.resultEndDate == null)) {
                    owner.resultPeriodCombo.setSelectedIndex(0);
                } else {
                    if ((owner.resultStartDate != null) && (owner.resultEndDate == null)) {
                        owner.resultPeriodCombo.addItem(String.format("desde %s", UiUtils.formatDateOnly(owner.resultStartDate).trim()));
                    } else if ((owner.resultStartDate == null) && (owner.resultEndDate != null)) {
                        owner.resultPeriodCombo.addItem(String.format("até %s", UiUtils.formatDateOnly(owner.resultEndDate).trim()));
                    } else {
                        owner.resultPeriodCombo.addItem(String.format("%s a %s", UiUtils.formatDateOnly(owner.resultStartDate).trim(), UiUtils.formatDateOnly(owner.resultEndDate).trim()));
                    }

                    // Index 6 is the label just appended.
                    owner.resultPeriodCombo.setSelectedIndex(6);
                }

                // Cleared before refreshResults so the refresh runs with events enabled; finally
                // clears the flag again on every path.
                owner.ignoreEvents = false;
                owner.refreshResults();
            } else {
                owner.resultPeriodCombo.setSelectedIndex(owner.selectedPeriodIndex);
            }
        } finally {
            owner.ignoreEvents = false;

        }
    }
}
