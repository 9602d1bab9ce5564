package unnamed;

import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

// ------------------------------------------------------------------------------------------------
/** A file chooser that asks for confirmation before overwriting an existing file. */
final class OverwriteFileChooser4 extends JFileChooser
	{
	/** Creates a new instance. */
	OverwriteFileChooser4(MarketSummaryWindow summaryListener)
		{
		}
    
    /** Approves the file selection and warns the user when the file is overwriting another file. */
    public final void approveSelection()
    	{
        File file = getSelectedFile();
		Object[] options = {"Não", "Sim"};
		// showOptionDialog returns the index of the chosen button. Anything but index 1 ("Sim"),
		// that is "Não" or closing the prompt, cancels the selection.
		if (file.exists() && JOptionPane.showOptionDialog(this,
			"Este arquivo já existe, deseja substituir ?",
			"Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
			null, options, options[0]) != 1)
			{
			cancelSelection();
			return;
			}
        // Reached when the file is new or "Sim" was picked.
        super.approveSelection();
    	}
	}
// ------------------------------------------------------------------------------------------------
