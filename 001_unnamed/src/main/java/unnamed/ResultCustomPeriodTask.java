/*
 * Lets the user choose a custom period for results and shows it as the last item of the owner's
 * result period combo. It follows the same steps as the execution-period task but refreshes the
 * results at once instead of marking a refresh pending. The owner's ignoreEvents flag rejects a
 * second run while one is active and stays set while the combo is edited. The finally block always
 * clears it.
 */
package unnamed;

import java.awt.Window;

/**
 * Captura datas inicial e final que delimitam os resultados.
 * 
 * @see RobotWindow
 */
final class ResultCustomPeriodTask implements Runnable
{
	private RobotWindow owner;
	
	private final Window window;
	
	ResultCustomPeriodTask(final RobotWindow owner, final Window window) {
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
						this.owner.resultStartDate, 
						this.owner.resultEndDate)).setVisible(true);
			if (dialog.confirmed) {
				this.owner.resultStartDate = dialog.startDate;
				this.owner.resultEndDate = dialog.endDate;
				// Trims the combo to its six fixed items before the single custom label is
				// appended at index 6.
				while (this.owner.resultPeriodCombo.getItemCount() > 6) {
					this.owner.resultPeriodCombo.removeItemAt(this.owner.resultPeriodCombo.getItemCount() - 1);
				}
				if (this.owner.resultStartDate == null && this.owner.resultEndDate == null) {
					this.owner.resultPeriodCombo.setSelectedIndex(0);
				} else {
					if (this.owner.resultStartDate != null && this.owner.resultEndDate == null) {
						this.owner.resultPeriodCombo.addItem(String.format("desde %s", UiUtils.formatDateOnly(this.owner.resultStartDate).trim()));
					} else if (this.owner.resultStartDate == null && this.owner.resultEndDate != null) {
						this.owner.resultPeriodCombo.addItem(String.format("até %s", UiUtils.formatDateOnly(this.owner.resultEndDate).trim()));
					} else {
						this.owner.resultPeriodCombo.addItem(
							String.format("%s a %s", 
									UiUtils.formatDateOnly(this.owner.resultStartDate).trim(), 
									UiUtils.formatDateOnly(this.owner.resultEndDate).trim()));
					}
					this.owner.resultPeriodCombo.setSelectedIndex(6);
				}
				// Cleared before refreshResults runs, so the refresh sees the flag off.
				this.owner.ignoreEvents = false;
				this.owner.resultsDirty = true;
				this.owner.refreshResults();
			} else {
				this.owner.resultPeriodCombo.setSelectedIndex(this.owner.periodIndex);
			}
		} finally {
			this.owner.ignoreEvents = false;
		}
	}
}
