/*
 * Lets the user pick a custom minutes period for a ChartToolbar's period combo: it shows a
 * PeriodInputDialog, maps the entered minutes to a preset combo index or adds a custom entry, and
 * then calls applyPeriod. The owner's ignoreSelection flag stays true while the combo is changed
 * here and is reset in the finally block.
 */
package unnamed;

import javax.swing.SwingUtilities;

final class MinutesWorker extends Thread {
  private ChartToolbar owner;

  MinutesWorker(ChartToolbar owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    // This index is read before the dialog opens. A preset that differs from it is selected
    // directly. An unlisted minute count, or a preset equal to the current selection, leaves it
    // unchanged and so takes the custom-entry branch below.
    int position = owner.periodCombo.getSelectedIndex();

    try {
      owner.ignoreSelection = true;

      PeriodInputDialog dlg = new PeriodInputDialog(
          SwingUtilities.windowForComponent(owner.container));

      dlg.setVisible(true);

      if (dlg.accepted) {
        int minutes = dlg.minutes;
        if (minutes == 1) {
          position = 5;
        } else if (minutes == 2) {
          position = 6;
        } else if (minutes == 3) {
          position = 7;
        } else if (minutes == 4) {
          position = 8;
        } else if (minutes == 5) {
          position = 9;
        } else if (minutes == 10) {
          position = 10;
        } else if (minutes == 15) {
          position = 11;
        } else if (minutes == 20) {
          position = 12;
        } else if (minutes == 30) {
          position = 13;
        } else if (minutes == 45) {
          position = 14;
        } else if (minutes == 60) {
          position = 15;
        } else if (minutes == 90) {
          position = 16;
        } else if (minutes == 120) {
          position = 17;
        }

        int remover = 0;
        // Removes up to ten trailing items beyond the first 20, so a custom entry from an earlier
        // run is replaced rather than stacked.
        while (owner.periodCombo.getItemCount() > 20 && remover < 10) {
          owner.periodCombo.removeItemAt(owner.periodCombo.getItemCount() - 1);
          remover++;
        }

        if (position != owner.periodCombo.getSelectedIndex()) {
          owner.periodCombo.setSelectedIndex(position);
        } else {
          // setSelectedIndex(20) below expects the trimmed combo to hold exactly 20 items, so that
          // the new entry becomes the 21st.
          owner.periodCombo.addItem(String.format("%d minutos", minutes));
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
