package unnamed;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class OverwriteFileChooser extends JFileChooser
{
    OverwriteFileChooser (BacktestFrame frame) {}
    
    public final void approveSelection ()
    {
        Object[]  o;
        int       i;
        if (getSelectedFile().exists())
        {
            o = new Object[] { "Não", "Sim" };
            // The dialog returns the chosen button's index, so only 1 is "Sim" and approves;
            // "Não" (0) and closing the prompt (-1) cancel.
            if ((i = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, o, o[0])) != 1)
            {
                cancelSelection();
                return;
            }
        }
        super.approveSelection();
    }
}
