/*
 * Applies the same overwrite check as the other chooser: an existing file needs confirmation in a
 * dialog, and any answer but the second option cancels the whole selection.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ConfirmOverwriteFileChooserCopy extends JFileChooser {
    ConfirmOverwriteFileChooserCopy(AlarmsWindow owner) {
    }

    public final void approveSelection() {
        File file = this.getSelectedFile();
        if (file.exists()) {
            Object[] where = new Object[]{"Não", "Sim"};
            int authorization;
            // Closing the dialog returns -1, which also cancels.
            if ((authorization = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, where, where[0])) != 1) {
                this.cancelSelection();
                return;
            }
        }

        super.approveSelection();
    }
}
