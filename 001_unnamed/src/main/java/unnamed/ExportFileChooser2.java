package unnamed;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ExportFileChooser2 extends JFileChooser {
	ExportFileChooser2(RobotWindow window) {}

	public final void approveSelection() {
		if (this.getSelectedFile().exists()) {
			Object[] options = new Object[] { "Não", "Sim" };
			int choice;
			// Index 0 is "Não", which is also the default. Choosing it, or closing the prompt,
			// cancels the whole chooser rather than returning to it.
			if ((choice = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0])) != 1) {
				this.cancelSelection();
				return;
			}
		}
		super.approveSelection();
	}
}
