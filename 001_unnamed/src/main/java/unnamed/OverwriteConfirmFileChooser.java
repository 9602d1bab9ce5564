package unnamed;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Serviço que pede confirmação antes de substituir um arquivo existente ao salvar.
 */
final class OverwriteConfirmFileChooser extends JFileChooser {

  /** Cria uma nova instância de OverwriteConfirmFileChooser */
  OverwriteConfirmFileChooser(final OptionsWindow parent) {
    super();
  }
  
  @Override
  public final void approveSelection() {
    // Only an existing file triggers the prompt; a new name is approved at once.
    if (this.getSelectedFile().exists()) {
      final Object[] options = {"Não", "Sim"};
      final int n = JOptionPane.showOptionDialog(this, "Este arquivo já existe, deseja substituir ?",
          "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      // "n" grava o índice da opção selecionada, 0 = Não, 1 = Sim.
      if (n != 1) {
        // "No", which is also the default, or closing the prompt cancels the whole chooser
        // instead of returning to it.
        this.cancelSelection();
        return;
      }
    }
    super.approveSelection();
  }
}
