/*
 * Asks before replacing an existing file when a save selection is approved.
 */
package unnamed;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class OverwriteFileChooser2 extends JFileChooser
{
	OverwriteFileChooser2(QuoteHistoryDialog owner)
	{
		super();
	}


	public final void approveSelection()
	{
		if (this.getSelectedFile().exists())
		{
			Object[] options = { "Não", "Sim" };
			int n = JOptionPane.showOptionDialog(this,
				"Este arquivo já existe, deseja substituir ?", "Atenção",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);

			// Only "Sim" at index 1 proceeds; "Não" or closing the prompt (-1) cancels the whole
			// chooser.
			if (n != 1)
			{
				this.cancelSelection();
				return;
			}
		}
		super.approveSelection();
	}
}
