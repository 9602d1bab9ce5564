package unnamed;

import java.awt.Window;

import javax.swing.event.ChangeListener;

final class OpenDialogTask implements Runnable {

	private DividendsFrame frame;
	private final Window window;
	private final ChangeListener listener;
	
	/**
	 * Task for opening the calendar dialog
	 * @param frame  the frame holding the currently selected date
	 * @param window  the window where the dialog will appear
	 * @param listener  listener to receive date change events
	 */
	OpenDialogTask(DividendsFrame frame, final Window window, ChangeListener listener) {
		this.frame = frame;
		this.window = window;
		this.listener = listener;
	}
	
	/**
	 * The frame's selected date is read when the task runs, not when it is built, so the dialog
	 * opens on whatever date is current at that moment.
	 */
	@Override public final void run() {
		CalendarDialog dialog = new CalendarDialog(window, listener, frame.selectedDate);
		dialog.setVisible(true);
		// if the second combo entry is still selected, reset the selection to the latest date
		if(frame.dateCombo.getSelectedIndex() == 1) {
			frame.dateCombo.setSelectedIndex(0);
			frame.selectedDate = QuoteIndex.getLatestDate();
			frame.refreshTables();
		}
	}

}
