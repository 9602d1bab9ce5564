package unnamed;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class OverwriteConfirmChooser extends JFileChooser {
	
	OverwriteConfirmChooser(DividendsFrame frame) {
	}

	@Override public final void approveSelection() {
		if(getSelectedFile().exists()) {
			Object[] options = {"N\u00e3o", "Sim"};
			int i = JOptionPane.showOptionDialog(
					this,
					"Este arquivo j\u00e1 existe, deseja substituir ?",
					"Aten\u00e7\u00e3o",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]
			);
			// Index 0 is "Não", which is also the default. Choosing it, or closing the prompt (-1),
			// closes the whole chooser; only "Sim" (1) approves.
			if(i!=1) { cancelSelection(); return; }
		}
		super.approveSelection();
	}
	
}
