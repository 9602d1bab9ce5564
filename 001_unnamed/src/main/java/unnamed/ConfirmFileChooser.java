/*
 * File chooser that asks before approving a file that already exists. Only the second option,
 * "Sim", goes on to approve; anything else cancels the selection.
 */
package unnamed;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ConfirmFileChooser extends JFileChooser {
    ConfirmFileChooser(BacktestWindow owner) {
    }

    public final void approveSelection() {
        if (this.getSelectedFile().exists()) {
            Object[] options = new Object[]{"Não", "Sim"};
            int choice = 0;
            // showOptionDialog returns the index of the pressed option, or -1 when the dialog is
            // closed, so only index 1 reaches the approval below.
            if ((choice = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0])) != 1) {
                this.cancelSelection();
                return;
            }
        }
        super.approveSelection();
    }
}
