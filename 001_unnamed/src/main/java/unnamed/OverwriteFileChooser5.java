/*
 * File chooser that, when the selected file already exists, asks whether to replace it. Any answer
 * but the second option cancels the selection instead of approving it, and a file that does not
 * exist yet is approved directly.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class OverwriteFileChooser5 extends JFileChooser
{
	OverwriteFileChooser5(AppController owner)
	{
		super();
	}
	
	@Override
	public final void approveSelection()
	{
		boolean approve = true;
		
		File selected = this.getSelectedFile();
		
		// Asks before overwriting. Only the second option, "Sim", keeps the selection.
		if (selected.exists() == true)
		{
			Object[] options = {"Não","Sim"};
			int selectedOption = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			
			if (selectedOption != 1)
			{
				this.cancelSelection();
				approve = false;
			}
		}
		
		if (approve == true)
		{
			super.approveSelection();
		}
	}
}
