package unnamed;

import java.util.Calendar;

import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/** Thread que carrega e exibe o conteúdo da notícia selecionada. */
final class NoticeLoaderThread extends Thread {

  /** Referência a janela comum de notícias. */
  private NoticeFrame frame;

  /** Referência a janela da notícia corrente */
  private final NoticeFrame window;

  /** Construtor. Constrói a thread de carga da notícia.
      @param frame Referência a janela da notícia.
      @param window Referência a janela da notícia corrente.
      */
  NoticeLoaderThread(final NoticeFrame frame, final NoticeFrame window) {
    super();
    this.frame = frame;
    this.window = window;
  }

  /** {@inheritDoc }*/
  @Override
  public final void run() {
    // Every exit, whether an early return or an exception, passes through finally, which restores
    // the default cursor. Exceptions are shown to the user and clear the busy flag of the main window.
    try {
      if ((this.frame.table == null) || (this.frame.notices == null)) {
        return;
      }
      // The model is stored on the frame so the Next and Last buttons can read the row count.
      this.frame.tableModel = (DefaultTableModel) this.frame.table.getModel();
      // A row of -1 (no selection) or one past the end loads nothing.
      if ((this.frame.selectedRow < 0) || (this.frame.selectedRow >= this.frame.tableModel.getRowCount())) {
        return;
      }
      this.window.setCursor(this.frame.waitCursor);
      // obtém a linha verdadeira do modelo de dados.
      final int trueRow = this.frame.table.convertRowIndexToModel(this.frame.selectedRow);
      // obtém a notícia a partir da posição corrente.
      final CurrencyInfo selectedNotice = (CurrencyInfo) this.frame.notices.get(trueRow);
      // verifica se o conteúdo ainda não foi carregado.
      if (selectedNotice.currency == null) {
        // carrega o conteúdo da notícia corrente.
        this.frame.noticeSource.sendNewsBody(selectedNotice);
        // verifica se houve falha ao buscar o conteúdo e copia o título como corpo da
        // notícia.
        if (selectedNotice.currency == null) {
          // Once the symbol is stored as the body, the notice counts as loaded and is not fetched
          // again on later visits.
          selectedNotice.setCurrency(selectedNotice.symbol);
        }
      }
      final JTextArea t = this.frame.textArea;
      // define o conteúdo da notícia.
      t.setText(selectedNotice.currency);
      // rola o texto para o início.
      this.frame.textArea.setSelectionStart(0);
      this.frame.textArea.setSelectionEnd(0);
      // verifica se é uma notícia com fonte monoespaçada ou proporcional.
      if (selectedNotice.flags != 3) {
        // Flags 3 and 4 use textFont two points larger than the table font; any other flag uses
        // the UiUtils font at the table's size.
        if (selectedNotice.flags != 4) {
          this.frame.textArea.setFont(UiUtils.getFont().deriveFont(
          	(float)this.frame.table.getFont().getSize()));
        } else {
          this.frame.textArea.setFont(this.frame.textFont.deriveFont((float)(this.frame.table.getFont().getSize() + 2)));
        }
      } else {
        this.frame.textArea.setFont(this.frame.textFont.deriveFont((float)(this.frame.table.getFont().getSize() + 2)));
      }
      // formata a data e o hora da notícia.
      final Calendar d = selectedNotice.date;
      // Each %t conversion consumes its own argument, so d is passed four times for day/month
      // hour:minute, followed by the symbol.
      this.window.setTitle(String.format("Notícia - %td/%tm %tH:%tM - %s", d, d, d, d, selectedNotice.symbol));
      // força a exibição da notícia.
      this.window.setVisible(true);
      this.window.repaint();
      this.frame.mainWindow.setBusy(false);
    } catch (final Exception e) {
      UiUtils.showWarning(this.window, "Não foi possível carregar a notícia.");
      this.frame.mainWindow.setBusy(false);
    } finally {
      this.window.setCursor(this.frame.defaultCursor);
    }
  }
}
