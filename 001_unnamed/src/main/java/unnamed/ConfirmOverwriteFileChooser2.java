/*
 * A file chooser that asks before overwriting an existing file: approval goes through only if the
 * user picks "Sim", and any other answer cancels the selection.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ConfirmOverwriteFileChooser2 extends JFileChooser {
    ConfirmOverwriteFileChooser2(AppController controller) {
        super();
    }

    @Override
    public final void approveSelection() {
        File f = getSelectedFile();

        // A file that does not exist yet is approved without any prompt.
        if (f.exists()) {
            int result;

            // only the second option ("Sim", index 1) overwrites; "N\u00e3o" or closing the
            // prompt cancels
            Object[] options = { "N\u00e3o", "Sim" };
            result = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

            if (result != 1) {
                cancelSelection();
                return;
            }
        }

        super.approveSelection();
    }
}
