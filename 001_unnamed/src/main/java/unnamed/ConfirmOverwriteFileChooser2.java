package unnamed;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ConfirmOverwriteFileChooser2 extends JFileChooser {
    ConfirmOverwriteFileChooser2(AppController controller) {
        super();
    }

    /**
     * Only an existing file needs confirmation; a new file is approved without a prompt.
     */
    @Override
    public final void approveSelection() {
        File f = getSelectedFile();

        if (f.exists()) {
            int result;

            // the first option ("N\u00e3o") is index 0, so a zero result cancels the overwrite
            Object[] options = { "N\u00e3o", "Sim" };
            result = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

            // cancelSelection also closes the chooser, so choosing another name means opening it
            // again.
            if (result == JOptionPane.YES_OPTION) {
                cancelSelection();
                return;
            }
        }

        super.approveSelection();
    }
}
