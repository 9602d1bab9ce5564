/*
 * Swing end-to-end tests that drive the main window's menus, dialogs and tables against the
 * StandIn server. logIn starts the server, logs in and waits until there are 4 quote rows and some
 * news; stopServer shuts the server down. Tests run in name order and share the one static
 * controller, so several first reselect IBOV in case an earlier test left another portfolio
 * selected. menu posts an ActionEvent to the controller without waiting, while edt runs its task
 * on the event thread and waits for it. Dialogs are driven through StandIn, which clicks buttons
 * by their label and reads private fields by name; waits poll for up to 20 seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The quotes table of a portfolio, its configuration and the portfolios, the ticker, the news
 * and the main window's export, from the main window's menus against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuotesTest {

    private static AppController controller;

    @BeforeClass
    public static void logIn() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        StandIn.waitFor(() -> controller.quoteTable.getRowCount() == 4 && controller.newsTable.getRowCount() > 0, 20000);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    static void menu(String command) {
        AppController main = AppController.getInstance();
        SwingUtilities.invokeLater(() -> main.actionPerformed(new ActionEvent(main, 0, command)));
    }

    static void edt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Chooses this file in the showing file chooser. */
    static void chooseFile(File file) throws Exception {
        javax.swing.JFileChooser chooser = StandIn.chooser();
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static String symbolAt(int row) {
        return ((QuoteCellFormatter) controller.quoteTable.getValueAt(row, 0)).quote.symbol;
    }

    static List<String> symbols() {
        List<String> list = new ArrayList<>();
        for (int r = 0; r < controller.quoteTable.getRowCount(); r++)
            list.add(symbolAt(r));
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // quotes table

    @Test
    public void aQuotesTableOfThePortfolioAndTypingThenEnterSelectAnAsset() throws Exception {
        // the IBOV portfolio, sorted by symbol as the default layout says
        assertEquals(Arrays.asList("BBDC4", "ITUB4", "PETR4", "VALE3"), symbols());
        int petr = symbols().indexOf("PETR4");
        assertEquals("46.77", controller.quoteTable.getValueAt(petr, 2).toString().trim());

        edt(() -> {
            for (KeyListener l : controller.quoteTable.getKeyListeners())
                l.keyTyped(new KeyEvent(controller.quoteTable, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'v'));
        });
        assertEquals("VALE3", symbolAt(controller.quoteTable.getSelectedRow()));
        edt(() -> {
            for (KeyListener l : controller.quoteTable.getKeyListeners())
                l.keyPressed(new KeyEvent(controller.quoteTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        StandIn.waitFor(() -> controller.selectedAsset != null && controller.selectedAsset.code.equals("VALE3")
                && "VALE3".equals(controller.charts[0].settings.name), 20000);
    }

    @Test
    public void aQuoteDoubleClickedShowsItsAssetInTheChartBookAndTrades() throws Exception {
        String symbol = "ITUB4".equals(controller.getMarketSymbol()) ? "BBDC4" : "ITUB4";
        StandIn.clickRow(controller.quoteTable, symbols().indexOf(symbol), 2);
        StandIn.waitFor(() -> symbol.equals(controller.getMarketSymbol()) && symbol.equals(controller.charts[0].settings.name)
                && controller.firstBookTable.getValueAt(0, 2).toString().equals(new ReportCell(SessionCache.getWithContext(symbol,
                        SessionCache.getCurrent()), false, 2, 0).toString())
                && String.format("%,.2f", HistoryCache.getInstrument(symbol).finalCapital)
                        .equals(controller.firstTradeTable.getValueAt(0, 2).toString().trim()), 20000);
    }

    /** Opens the quotes dialog's "Opções", clicks the family's box, confirms both dialogs. */
    static void toggleFamily(String box) throws Exception {
        menu("Cotações");
        PortfolioConfigDialog dialog = StandIn.window(PortfolioConfigDialog.class);
        StandIn.click(StandIn.button(dialog.getContentPane(), "Opções"));
        PortfolioDisplayOptionsDialog options = StandIn.window(PortfolioDisplayOptionsDialog.class);
        edt(() -> StandIn.button(options.getContentPane(), box).doClick());
        StandIn.click(StandIn.button(options.getContentPane(), "OK"));
        StandIn.waitFor(() -> !options.isShowing(), 20000);
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 20000);
    }

    static List<Object> pickerItems() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < controller.searchOptions.getItemCount(); i++)
            items.add(controller.searchOptions.getItemAt(i));
        return items;
    }

    @Test
    public void familiesOfPortfoliosShownInThePicker() throws Exception {
        controller.savePortfolio("PROPRIO", new ArrayList(Arrays.asList("PETR4")));
        toggleFamily("Exibir portfólios dos índices Bovespa");
        StandIn.waitFor(() -> pickerItems().equals(Arrays.asList("PROPRIO")), 20000);
        toggleFamily("Exibir portfólios criados pelo usuário");
        StandIn.waitFor(() -> pickerItems().isEmpty(), 20000);
        toggleFamily("Exibir portfólios dos índices Bovespa");
        toggleFamily("Exibir portfólios criados pelo usuário");
        StandIn.waitFor(() -> pickerItems().equals(Arrays.asList("IBOV", "PROPRIO")), 20000);
        menu("Cotações");
        PortfolioConfigDialog dialog = StandIn.window(PortfolioConfigDialog.class);
        edt(() -> {
            try {
                ((JComboBox) StandIn.get(dialog, "portfolioComboBox")).setSelectedItem("PROPRIO");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "Remover"));
        StandIn.answer("Sim");
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> pickerItems().equals(Arrays.asList("IBOV")), 20000);
    }

    @Test
    public void portfoliosAreCreatedFilledRenamedAndDeleted() throws Exception {
        menu("Cotações");
        PortfolioConfigDialog dialog = StandIn.window(PortfolioConfigDialog.class);
        StandIn.click(StandIn.button(dialog.getContentPane(), "Inserir"));
        PortfolioNameDialog name = StandIn.window(PortfolioNameDialog.class);
        edt(() -> StandIn.find(name.getContentPane(), JTextField.class).setText("MINHA"));
        StandIn.click(StandIn.button(name.getContentPane(), "OK"));
        StandIn.waitFor(() -> !name.isShowing(), 20000);
        JList available = (JList) StandIn.get(dialog, "availableAssetsList");
        AbstractButton add = (AbstractButton) StandIn.get(dialog, "addAssetButton");
        edt(() -> {
            for (int i = 0; i < available.getModel().getSize(); i++)
                if (((Asset) available.getModel().getElementAt(i)).code.equals("ITUB4"))
                    available.setSelectedIndex(i);
            add.doClick();
        });
        StandIn.waitFor(() -> {
            try {
                return ((JList) StandIn.get(dialog, "selectedAssetsList")).getModel().getSize() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        // the asset filter: no stocks offered once "Ação" is cleared
        StandIn.click(StandIn.button(dialog.getContentPane(), "Filtrar"));
        FilterDialog filter = StandIn.window(FilterDialog.class);
        edt(() -> StandIn.button(filter.getContentPane(), "Ação").doClick());
        StandIn.click(StandIn.button(filter.getContentPane(), "OK"));
        StandIn.waitFor(() -> !filter.isShowing(), 20000);
        assertTrue(available.getModel().getSize() > 0);
        for (int i = 0; i < available.getModel().getSize(); i++)
            assertTrue(((Asset) available.getModel().getElementAt(i)).kind != 1);
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 20000);
        assertEquals(Arrays.asList("ITUB4"), AssetCatalog.getGroup("MINHA"));
        edt(() -> controller.searchOptions.setSelectedItem("MINHA"));
        StandIn.waitFor(() -> symbols().equals(Arrays.asList("ITUB4")), 20000);

        menu("Cotações");
        PortfolioConfigDialog again = StandIn.window(PortfolioConfigDialog.class);
        StandIn.click(StandIn.button(again.getContentPane(), "Alterar"));
        PortfolioNameDialog rename = StandIn.window(PortfolioNameDialog.class);
        edt(() -> StandIn.find(rename.getContentPane(), JTextField.class).setText("NOVA"));
        StandIn.click(StandIn.button(rename.getContentPane(), "OK"));
        StandIn.waitFor(() -> !rename.isShowing(), 20000);
        StandIn.click(StandIn.button(again.getContentPane(), "OK"));
        StandIn.waitFor(() -> !again.isShowing(), 20000);
        assertEquals(null, AssetCatalog.getGroup("MINHA"));
        assertEquals(Arrays.asList("ITUB4"), AssetCatalog.getGroup("NOVA"));

        edt(() -> controller.searchOptions.setSelectedItem("NOVA"));
        menu("Cotações");
        PortfolioConfigDialog third = StandIn.window(PortfolioConfigDialog.class);
        StandIn.click(StandIn.button(third.getContentPane(), "Remover"));
        StandIn.answer("Sim");
        StandIn.click(StandIn.button(third.getContentPane(), "OK"));
        StandIn.waitFor(() -> !third.isShowing(), 20000);
        assertEquals(null, AssetCatalog.getGroup("NOVA"));
        // the quotes go back to the system portfolio
        StandIn.waitFor(() -> "IBOV".equals(controller.searchOptions.getSelectedItem()) && controller.quoteTable.getRowCount() == 4, 20000);
    }

    @Test
    public void columnsTextSizeColoursAndOrderOfTheQuotesTable() throws Exception {
        edt(() -> controller.searchOptions.setSelectedItem("IBOV"));
        StandIn.waitFor(() -> controller.quoteTable.getRowCount() == 4, 20000);
        int columns = controller.quoteTable.getColumnCount();
        float size = controller.quoteTable.getFont().getSize2D();
        menu("Cotações");
        PortfolioConfigDialog dialog = StandIn.window(PortfolioConfigDialog.class);
        JList selected = (JList) StandIn.get(dialog, "selectedColumnsList");
        assertEquals(columns, selected.getModel().getSize());
        Thread.sleep(300);
        String last = selected.getModel().getElementAt(selected.getModel().getSize() - 1).toString().split(" - ")[0];
        AbstractButton remove = (AbstractButton) StandIn.get(dialog, "removeColumnButton");
        edt(() -> {
            selected.setSelectedIndex(selected.getModel().getSize() - 1);
            remove.doClick();
        });
        StandIn.waitFor(() -> selected.getModel().getSize() == columns - 1, 20000);
        edt(() -> {
            try {
                ((JComboBox) StandIn.get(dialog, "fontSizeComboBox")).setSelectedIndex(3);
                ((JComboBox) StandIn.get(dialog, "colorSchemeComboBox")).setSelectedIndex(2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 20000);
        StandIn.waitFor(() -> controller.quoteTable.getColumnCount() == columns - 1, 20000);
        for (int c = 0; c < controller.quoteTable.getColumnCount(); c++)
            assertFalse(last.equals(controller.quoteTable.getColumnName(c)));
        assertEquals(size + 4, controller.quoteTable.getFont().getSize2D(), 0.01);
        assertEquals(2, ThemePalette.getThemeId());

        // a click on the price header orders by price, and the refresh keeps that order
        edt(() -> controller.quoteTable.getRowSorter().toggleSortOrder(2));
        Thread.sleep(2500);
        List<Float> prices = new ArrayList<>();
        for (int r = 0; r < controller.quoteTable.getRowCount(); r++)
            prices.add(((QuoteCellFormatter) controller.quoteTable.getValueAt(r, 0)).quote.finalCapital);
        List<Float> sorted = new ArrayList<>(prices);
        sorted.sort(null);
        assertEquals(sorted, prices);
        assertEquals(2, controller.quoteTable.getRowSorter().getSortKeys().get(0).getColumn());
    }

    // ---------------------------------------------------------------------------------------------
    // ticker

    @Test
    public void theTickerTakesItsPortfolioSpeedAndFields() throws Exception {
        TickerPanel ticker = StandIn.find(controller, TickerPanel.class);
        // the names line under the quotes (baseline 25) shows whole
        java.awt.FontMetrics small = ticker.getFontMetrics((java.awt.Font) StandIn.get(ticker, "smallFont"));
        assertTrue(ticker.getHeight() >= 25 + small.getDescent());
        controller.savePortfolio("BANCOS", new ArrayList(Arrays.asList("ITUB4", "BBDC4")));
        menu("Ticker");
        TickerConfigDialog dialog = StandIn.window(TickerConfigDialog.class);
        edt(() -> {
            try {
                ((JComboBox) StandIn.get(dialog, "portfolioCombo")).setSelectedItem("BANCOS");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            StandIn.button(dialog.getContentPane(), "Rápida").doClick();
            StandIn.button(dialog.getContentPane(), "Nome").doClick();
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 20000);
        assertEquals("BANCOS", StandIn.get(ticker, "names"));
        assertEquals(2, StandIn.get(ticker, "speed"));
        assertEquals(false, StandIn.get(ticker, "showInfo"));
        List<String> shown = new ArrayList<>();
        for (Object quote : (ArrayList) StandIn.get(ticker, "quotes"))
            shown.add(((StockQuote) quote).symbol);
        assertEquals(Arrays.asList("ITUB4", "BBDC4"), shown);

        // a double click on an item selects its asset, though the quotes table shows another portfolio
        edt(() -> controller.searchOptions.setSelectedItem("IBOV"));
        ArrayList items = (ArrayList) StandIn.get(ticker, "items");
        StandIn.waitFor(() -> {
            boolean[] painted = new boolean[1];
            try {
                edt(() -> {
                    for (Object item : items)
                        painted[0] |= "BBDC4".equals(((TickerItem) item).symbol) && ((TickerItem) item).width > 0;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return painted[0];
        }, 20000);
        edt(() -> {
            ticker.stop();
            for (Object item : new ArrayList(items))
                if ("BBDC4".equals(((TickerItem) item).symbol)) {
                    ticker.mouseClicked(new java.awt.event.MouseEvent(ticker, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0,
                            ((TickerItem) item).x + 1, 5, 2, false));
                    break;
                }
        });
        StandIn.waitFor(() -> controller.selectedAsset != null && controller.selectedAsset.code.equals("BBDC4")
                && "BBDC4".equals(controller.charts[0].settings.name), 20000);
    }

    // ---------------------------------------------------------------------------------------------
    // news

    @Test
    public void aNewsItemIsReadAndSteppedThrough() throws Exception {
        // the main window's news list has room for its rows
        assertTrue(controller.newsTable.getVisibleRect().height >= controller.newsTable.getRowHeight());
        StandIn.clickRow(controller.newsTable, 0, 2);
        NoticeFrame frame = StandIn.window(NoticeFrame.class);
        JTextArea text = StandIn.find(frame.getContentPane(), JTextArea.class);
        // the loader sets the text, then the title
        StandIn.waitFor(() -> text.getText().startsWith("A Petrobras divulgou")
                && frame.getTitle().endsWith("Petrobras anuncia novo plano de investimentos"), 20000);
        StandIn.click(StandIn.button(frame.getContentPane(), "►"));
        StandIn.waitFor(() -> text.getText().startsWith("O principal indice da bolsa"), 20000);
        StandIn.click(StandIn.button(frame.getContentPane(), "►||"));
        StandIn.waitFor(() -> text.getText().startsWith("O mercado de opcoes"), 20000);
        StandIn.click(StandIn.button(frame.getContentPane(), "◄"));
        StandIn.waitFor(() -> text.getText().startsWith("O conselho do Bradesco"), 20000);
        StandIn.click(StandIn.button(frame.getContentPane(), "||◄"));
        StandIn.waitFor(() -> text.getText().startsWith("A Petrobras divulgou"), 20000);
        edt(frame::dispose);
    }

    @Test
    public void aNewsItemKeepsItsPlaceWhenTheWindowIsResized() throws Exception {
        StandIn.clickRow(controller.newsTable, 0, 2);
        NoticeFrame frame = StandIn.window(NoticeFrame.class);
        StandIn.click(StandIn.button(frame.getContentPane(), "►"));
        StandIn.waitFor(() -> frame.getTitle().endsWith(controller.newsTable.getValueAt(1, 1).toString().trim()), 20000);
        int width = frame.getWidth() + 40;
        edt(() -> frame.setSize(width, frame.getHeight()));
        StandIn.waitFor(() -> frame.getWidth() == width, 20000);
        edt(() -> {});
        // the resize keeps the notice reached with the buttons, so the next one is the third
        StandIn.click(StandIn.button(frame.getContentPane(), "►"));
        StandIn.waitFor(() -> frame.getTitle().endsWith(controller.newsTable.getValueAt(2, 1).toString().trim()), 20000);
        edt(frame::dispose);
    }

    @Test
    public void theNewsFilterKeepsTheWordsAndSourcesAsked() throws Exception {
        menu("Notícias");
        NotificationsDialog dialog = StandIn.window(NotificationsDialog.class);
        edt(() -> {
            StandIn.button(dialog.getContentPane(), "Bovespa").doClick();
            StandIn.button(dialog.getContentPane(), "BMF").doClick();
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("É necessário selecionar pelo menos uma agência de notícia.", StandIn.takeMessage());
        assertTrue(dialog.isShowing());

        edt(() -> StandIn.button(dialog.getContentPane(), "Bovespa").doClick());
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 20000);
        StandIn.waitFor(() -> controller.newsTable.getRowCount() == 4, 20000);
        for (int r = 0; r < 4; r++)
            assertFalse(controller.newsTable.getValueAt(r, 1).toString().startsWith("Mini indice"));

        menu("Notícias");
        NotificationsDialog words = StandIn.window(NotificationsDialog.class);
        float size = controller.newsTable.getFont().getSize2D();
        edt(() -> {
            StandIn.button(words.getContentPane(), "BMF").doClick();
            StandIn.find(words.getContentPane(), JTextField.class).setText("vale;opcoes");
            try {
                ((JComboBox) StandIn.get(words, "textSizeCombo")).setSelectedIndex(2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIn.click(StandIn.button(words.getContentPane(), "OK"));
        StandIn.waitFor(() -> controller.newsTable.getRowCount() == 2, 20000);
        assertEquals("Vale conclui venda de participacao", controller.newsTable.getValueAt(0, 1));
        assertEquals("Vencimento de opcoes movimenta o mercado", controller.newsTable.getValueAt(1, 1));
        assertEquals(size + 2, controller.newsTable.getFont().getSize2D(), 0.01);

        // a word that no item holds leaves the list empty
        menu("Notícias");
        NotificationsDialog none = StandIn.window(NotificationsDialog.class);
        edt(() -> StandIn.find(none.getContentPane(), JTextField.class).setText("inexistente"));
        StandIn.click(StandIn.button(none.getContentPane(), "OK"));
        StandIn.waitFor(() -> controller.newsTable.getRowCount() == 0, 20000);
    }

    // ---------------------------------------------------------------------------------------------
    // export of the main window's table

    @Test
    public void theQuotesTableIsExportedAndAnExistingFileIsKeptOnNo() throws Exception {
        File file = new File("target/cotacoes-export.csv").getAbsoluteFile();
        file.delete();
        edt(() -> controller.searchOptions.setSelectedItem("IBOV"));
        StandIn.waitFor(() -> controller.quoteTable.getRowCount() == 4, 20000);

        menu("Exportar");
        ExportDialog dialog = StandIn.window(ExportDialog.class);
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("É necessário selecionar uma opção.", StandIn.takeMessage());
        edt(() -> StandIn.find(dialog.getContentPane(), JComboBox.class).setSelectedItem("Cotações"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        chooseFile(file);
        assertEquals("Exportação concluída com sucesso.", StandIn.takeMessage());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        assertEquals(5, lines.size());
        assertTrue(lines.get(0).startsWith(TableLayout.getColumnHeader(0) + ";"));
        assertTrue(lines.get(1).startsWith("BBDC4;"));

        // cancelling the dialog exports nothing
        menu("Exportar");
        ExportDialog cancelled = StandIn.window(ExportDialog.class);
        StandIn.click(StandIn.button(cancelled.getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !cancelled.isShowing(), 20000);
        Thread.sleep(500);
        for (Window w : Window.getWindows())
            assertTrue(!w.isShowing() || StandIn.find(w, JFileChooser.class) == null);

        // the file exists: "Não" keeps it as it was
        Files.write(file.toPath(), "antigo".getBytes());
        menu("Exportar");
        ExportDialog again = StandIn.window(ExportDialog.class);
        edt(() -> StandIn.find(again.getContentPane(), JComboBox.class).setSelectedItem("Notícias"));
        StandIn.click(StandIn.button(again.getContentPane(), "OK"));
        chooseFile(file);
        StandIn.answer("Não");
        Thread.sleep(500);
        assertEquals("antigo", new String(Files.readAllBytes(file.toPath())));
    }
}
