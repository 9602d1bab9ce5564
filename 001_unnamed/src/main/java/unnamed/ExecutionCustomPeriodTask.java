/*
 * Lets the user choose a custom execution period and shows it in the owner's execution period
 * combo. The owner's ignoreEvents flag rejects a second run while one is active and stays set
 * while the combo is edited; the finally block clears it on every exit. On confirmation the dates
 * go to the owner, a label for the range replaces any earlier one at index 6 and is selected, and
 * the execution filter is marked dirty with a refresh pending. On cancel the combo returns to
 * periodIndex.
 */
package unnamed;

import java.awt.Window;

/**
 * Captura datas inicial e final que delimitam as execuções.
 * 
 * @see RobotWindow
 */
final class ExecutionCustomPeriodTask implements Runnable
{
	private RobotWindow owner;
	
	private final Window window;
	
	ExecutionCustomPeriodTask(final RobotWindow owner, final Window window) {
		this.owner = owner;
		this.window = window;
	}
	
	@Override
	public final void run() {
		if (this.owner.ignoreEvents) {
			return;
		}
		try {
			this.owner.ignoreEvents = true;
			PeriodDialog dialog;
			(dialog = 
				new PeriodDialog(
						this.window, 
						this.owner.executionStartDate, 
						this.owner.executionEndDate)).setVisible(true);
			if (dialog.confirmed) {
				this.owner.executionStartDate = dialog.startDate;
				this.owner.executionEndDate = dialog.endDate;
				while (this.owner.executionPeriodCombo.getItemCount() > 6) {
					this.owner.executionPeriodCombo.removeItemAt(
							this.owner.executionPeriodCombo.getItemCount() - 1);
				}
				// With both dates null there is no limit, so the first item is selected and no
				// label is added. A start alone gives "desde <date>", an end alone gives "até
				// <date>", and both give "<start> a <end>".
				if (this.owner.executionStartDate == null && this.owner.executionEndDate == null) {
					this.owner.executionPeriodCombo.setSelectedIndex(0);
				} else {
					if (this.owner.executionStartDate != null && this.owner.executionEndDate == null) {
						this.owner.executionPeriodCombo.addItem(String.format("desde %s", UiUtils.formatDateOnly(this.owner.executionStartDate).trim()));
					} else if (this.owner.executionStartDate == null && this.owner.executionEndDate != null) {
						this.owner.executionPeriodCombo.addItem(String.format("até %s", UiUtils.formatDateOnly(this.owner.executionEndDate).trim()));
					} else {
						this.owner.executionPeriodCombo.addItem(
							String.format("%s a %s", 
									UiUtils.formatDateOnly(this.owner.executionStartDate).trim(), 
									UiUtils.formatDateOnly(this.owner.executionEndDate).trim()));
					}
					this.owner.executionPeriodCombo.setSelectedIndex(6);
				}
				// Cleared before the execution filter is marked dirty and a refresh requested, so they are not
				// suppressed by the flag.
				this.owner.ignoreEvents = false;
				this.owner.executionDirty = true;
				this.owner.refreshPending = true;
			} else {
				this.owner.executionPeriodCombo.setSelectedIndex(this.owner.periodIndex);
			}
		} finally {
			this.owner.ignoreEvents = false;
		}
	}
}
