package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Robots: RobotWindow ("Operações → Robôs") with the robots the stand-in keeps (RBOCFGLST,
 * RBOCFGSET, RBOCFGDEL), RobotEditorDialog and ImportBacktestDialog, the results (RBOSTS, RBORES),
 * the maintenance of a robot's trades (TradeMaintenanceDialog, RBOADJ), sharing (SHR) and export.
 */
public class RobotsTest {

    static AppController controller;
    static RobotWindow window;
    /** A date as the robot's tables show it. */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yy  HH:mm:ss");

    @BeforeClass
    public static void logIn() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Robôs")));
        window = StandIn.window(RobotWindow.class);
        StandIn.waitFor(() -> StandIn.button(window.getContentPane(), "Importar Backtest") != null, 10000);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    /** Every test starts without robots, here and on the stand-in ("Remover" → "Tudo"). */
    @Before
    public void noRobots() throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) StandIn.get(window, "mainTabs")).setSelectedIndex(0));
        if (robots().getRowCount() > 0) {
            SwingUtilities.invokeAndWait(() -> robots().setRowSelectionInterval(0, 0));
            StandIn.click(StandIn.button(window.getContentPane(), "Remover"));
            StandIn.answer("Tudo");
            StandIn.waitFor(() -> robots().getRowCount() == 0, 5000);
        }
    }

    /** A test that failed leaves no dialog open for the next. */
    @org.junit.After
    public void closeDialogs() throws Exception {
        StandIn.closeDialogs();
    }

    static JTable robots() {
        return (JTable) StandIn.get(window, "robotTable");
    }

    static void select(JTable table, int column, String value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                if (table.getValueAt(r, column).toString().trim().equals(value))
                    table.setRowSelectionInterval(r, r);
        });
    }

    /** Imports the example as a robot through ImportBacktestDialog and the editor; only PETR4 left when oneAsset. */
    static void importExample(String name, boolean oneAsset) throws Exception {
        RobotEditorDialog editor = openExample(oneAsset);
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(editor, "nameField")).setText(name));
        StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
        StandIn.waitFor(() -> !editor.isShowing(), 5000);
    }

    static RobotEditorDialog openExample(boolean oneAsset) throws Exception {
        StandIn.click(StandIn.button(window.getContentPane(), "Importar Backtest"));
        ImportBacktestDialog dialog = StandIn.window(ImportBacktestDialog.class);
        SwingUtilities.invokeAndWait(() -> dialog.sourceCombo.setSelectedIndex(1));
        JList list = StandIn.find(dialog.getContentPane(), JList.class);
        StandIn.waitFor(() -> list.getModel().getSize() == 2, 5000);
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("Cruzamento de médias 9 e 21", false));
        StandIn.click(StandIn.button(dialog.getContentPane(), "Importar"));
        RobotEditorDialog editor = StandIn.window(RobotEditorDialog.class);
        JTextField nameField = (JTextField) StandIn.get(editor, "nameField");
        assertEquals("Exemplo: Cruzamento de médias 9 e 21", nameField.getText());
        JComboBox assets = (JComboBox) StandIn.get(editor, "assetList");
        assertEquals(4, assets.getItemCount());
        if (oneAsset) {
            while (assets.getItemCount() > 1) {
                SwingUtilities.invokeAndWait(() -> {
                    for (int i = 0; i < assets.getItemCount(); i++)
                        if (!assets.getItemAt(i).toString().contains("PETR4"))
                            assets.setSelectedIndex(i);
                });
                SwingUtilities.invokeAndWait(() -> StandIn.button(editor.getContentPane(), "\u2013").doClick());
            }
        }
        return editor;
    }

    /** Import, copy, edit, remove: the list is the stand-in's, read again at the next login. */
    @Test
    public void managesRobotsKeptByTheServer() throws Exception {
        importExample("Médias", false);
        StandIn.waitFor(() -> robots().getRowCount() == 1, 5000);
        RobotConfig robot = ItemCache.findItemByName("Médias");
        assertNotNull(robot);
        assertEquals(4, robot.tags.size());
        assertEquals("Desativado", robots().getValueAt(0, 2).toString().trim());

        // copy: the name is asked again and may not be taken
        select(robots(), 0, "Médias");
        StandIn.click(StandIn.button(window.getContentPane(), "Copiar"));
        RobotEditorDialog copy = StandIn.window(RobotEditorDialog.class);
        JTextField copyName = (JTextField) StandIn.get(copy, "nameField");
        assertEquals("", copyName.getText());
        StandIn.click(StandIn.button(copy.getContentPane(), "OK"));
        assertEquals("É necessário especificar o nome.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> copyName.setText("Médias"));
        StandIn.click(StandIn.button(copy.getContentPane(), "OK"));
        assertEquals("Já existe um robô com este nome.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> copyName.setText("Cópia"));
        StandIn.click(StandIn.button(copy.getContentPane(), "OK"));
        StandIn.waitFor(() -> robots().getRowCount() == 2, 5000);
        RobotConfig copied = ItemCache.findItemByName("Cópia");
        assertTrue(copied.kind > 0 && copied.kind != robot.kind);
        assertEquals(robot.tags, copied.tags);

        // edit: renamed in place (same id)
        select(robots(), 0, "Cópia");
        StandIn.click(StandIn.button(window.getContentPane(), "Alterar"));
        RobotEditorDialog edit = StandIn.window(RobotEditorDialog.class);
        JTextField editName = (JTextField) StandIn.get(edit, "nameField");
        assertEquals("Cópia", editName.getText());
        SwingUtilities.invokeAndWait(() -> editName.setText("Renomeado"));
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        StandIn.waitFor(() -> ItemCache.findItemByName("Renomeado") != null, 5000);
        assertEquals(copied.kind, ItemCache.findItemByName("Renomeado").kind);
        assertNull(ItemCache.findItemByName("Cópia"));

        // the stand-in holds what the window shows: read again as at the login
        ItemCache.clear();
        controller.client.loadRboConfigList();
        assertEquals(2, ItemCache.getItems().size());
        assertNotNull(ItemCache.findItemByName("Renomeado"));
        assertEquals(robot.toString(), ItemCache.findItemByName("Médias").toString());

        // remove the selected one
        select(robots(), 0, "Renomeado");
        StandIn.click(StandIn.button(window.getContentPane(), "Remover"));
        StandIn.answer("Sim");
        StandIn.waitFor(() -> robots().getRowCount() == 1, 5000);
        ItemCache.clear();
        controller.client.loadRboConfigList();
        assertEquals(1, ItemCache.getItems().size());
        SwingUtilities.invokeAndWait(window::refreshRobots);

        // nothing selected
        SwingUtilities.invokeAndWait(() -> robots().clearSelection());
        StandIn.click(StandIn.button(window.getContentPane(), "Alterar"));
        assertEquals("É necessário selecionar uma configuração de robô.", StandIn.takeMessage());
    }

    /** Sharing with another user (SHR): an unknown login is refused; a known one gets the robot among his. */
    @Test
    public void sharesARobot() throws Exception {
        importExample("Compartilhado", false);
        StandIn.waitFor(() -> robots().getRowCount() == 1, 5000);
        select(robots(), 0, "Compartilhado");
        StandIn.share(window.getContentPane(), "ninguem@selsatec.local");
        assertEquals("Usuário (login) não localizado.", StandIn.takeMessage());
        select(robots(), 0, "Compartilhado");
        StandIn.share(window.getContentPane(), "teste@selsatec.local");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        // the other user's robots (RBOCFGLST of his login)
        byte[] list = controller.client.fetchRaw("RBOCFGLST/" + UiUtils.encode("teste@selsatec.local"));
        ItemCache.clear();
        ItemCache.loadItems(UiUtils.decode(new String(list, java.nio.charset.StandardCharsets.ISO_8859_1)));
        assertNotNull(ItemCache.findItemByName("Compartilhado"));
        ItemCache.clear();
        controller.client.loadRboConfigList();
    }

    /**
     * A one-asset robot: a position opened by hand (Manutenção → Abrir posição, RBOADJ), followed
     * in Carteira at the last price (RBORES), closed (Encerrar posição) into a trade, tallied in
     * Resultado (RBOSTS), exported to Robo.csv, and its trades removed; with no robot picked, the
     * maintenance fails.
     */
    @Test
    public void maintainsAndFollowsARobotsTrades() throws Exception {
        importExample("Manual", true);
        StandIn.waitFor(() -> robots().getRowCount() == 1, 5000);
        assertEquals(1, ItemCache.findItemByName("Manual").tags.size());
        JTabbedPane mainTabs = (JTabbedPane) StandIn.get(window, "mainTabs");
        JTabbedPane executionTabs = (JTabbedPane) StandIn.get(window, "executionTabs");
        JComboBox robotCombo = (JComboBox) StandIn.get(window, "robotCombo");
        JTable trades = (JTable) StandIn.get(window, "tradesTable");
        JTable wallet = (JTable) StandIn.get(window, "assetsTable");
        // the worker's rebuilds of the trades, Resumo and per-asset tables come on the event thread
        boolean[] offEventThread = { false };
        javax.swing.event.TableModelListener check = e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread();
        for (String table : new String[] { "tradesTable", "summaryTable", "individualTable" })
            ((JTable) StandIn.get(window, table)).getModel().addTableModelListener(check);
        StandIn.waitFor(() -> mainTabs.getTabCount() == 3, 5000);
        SwingUtilities.invokeAndWait(() -> {
            mainTabs.setSelectedIndex(2);
            robotCombo.setSelectedItem("Manual");
            executionTabs.setSelectedIndex(1);
        });
        // the robot's results are brought in by the main window's refresh (RBORES)
        StandIn.waitFor(() -> ItemCache.getGroupByName("Manual") != null
                && StandIn.get(window, "selectedResult") == ItemCache.getGroupByName("Manual"), 10000);

        // open a long position of 1,000 PETR4 at 40.00, a minute ago
        String opened = maintain("Abrir posição", "Comprada", "40.00", "1000");
        StandIn.answer("Sim");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        StandIn.waitFor(() -> wallet.getRowCount() == 1, 10000);
        assertEquals(opened, wallet.getValueAt(0, 1).toString().trim());
        assertEquals("PETR4", wallet.getValueAt(0, 3).toString().trim());
        assertEquals("40.0000", wallet.getValueAt(0, 4).toString().trim());
        assertEquals("46.7700", wallet.getValueAt(0, 5).toString().trim());
        assertEquals("1,000", wallet.getValueAt(0, 6).toString().trim());
        assertEquals("6,770.00", wallet.getValueAt(0, 7).toString().trim());

        // adjust it to 500 at 41.00: the quantity must be whole lots of 100
        SwingUtilities.invokeAndWait(() -> wallet.setRowSelectionInterval(0, 0));
        StandIn.click(StandIn.button(window.getContentPane(), "Manutenção"));
        TradeMaintenanceDialog adjust = StandIn.window(TradeMaintenanceDialog.class);
        JComboBox operation = StandIn.find(adjust.getContentPane(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> operation.setSelectedItem("Ajustar/alterar posição"));
        JTextField adjustPrice = (JTextField) StandIn.get(adjust, "priceField");
        JTextField adjustQuantity = (JTextField) StandIn.get(adjust, "quantityField");
        assertTrue(adjustQuantity.isEditable());
        assertEquals("1000", adjustQuantity.getText());
        SwingUtilities.invokeAndWait(() -> {
            adjustPrice.setText("41.00");
            adjustQuantity.setText("250");
        });
        StandIn.click(StandIn.button(adjust.getContentPane(), "OK"));
        assertEquals("A quantidade deve ser múltipla do lote padrão.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> adjustQuantity.setText("500"));
        StandIn.click(StandIn.button(adjust.getContentPane(), "OK"));
        StandIn.answer("Sim");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        StandIn.waitFor(() -> wallet.getRowCount() == 1 && "500".equals(wallet.getValueAt(0, 6).toString().trim()), 10000);
        assertEquals("41.0000", wallet.getValueAt(0, 4).toString().trim());
        assertEquals("2,885.00", wallet.getValueAt(0, 7).toString().trim());

        // close it at 45.00: a trade of +2,000
        SwingUtilities.invokeAndWait(() -> wallet.setRowSelectionInterval(0, 0));
        maintain("Encerrar posição", null, "45.00", null);
        StandIn.answer("Sim");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> executionTabs.setSelectedIndex(0));
        StandIn.waitFor(() -> trades.getRowCount() == 1 && wallet.getRowCount() == 0, 10000);
        // entry under "Data de entrada", the close (now) under "Data de saída"
        String closed = trades.getValueAt(0, 2).toString().trim();
        assertEquals(opened, trades.getValueAt(0, 1).toString().trim());
        assertTrue(closed, LocalDateTime.parse(closed, SHOWN).isAfter(LocalDateTime.parse(opened, SHOWN)));
        assertEquals("41.0000", trades.getValueAt(0, 4).toString().trim());
        assertEquals("45.0000", trades.getValueAt(0, 5).toString().trim());
        assertEquals("2,000.00", trades.getValueAt(0, 7).toString().trim());
        assertEquals("Comprada", trades.getValueAt(0, 11).toString().trim());

        // Resumo, the drawdown chart and the chart of the robot's asset with its trades
        JTable summary = (JTable) StandIn.get(window, "summaryTable");
        SwingUtilities.invokeAndWait(() -> executionTabs.setSelectedIndex(3));
        StandIn.waitFor(() -> summary.getRowCount() > 0 && summary.getValueAt(0, 1).toString().trim().equals("1"), 10000);
        assertEquals("Capital final (saldo)", summary.getValueAt(4, 0).toString().trim());
        assertEquals("Resultado", summary.getValueAt(5, 0).toString().trim());
        assertEquals("2,000.00", summary.getValueAt(5, 1).toString().trim());
        assertFalse("a table rebuilt off the event thread", offEventThread[0]);
        DrawdownChart drawdown = (DrawdownChart) StandIn.get(window, "chartView");
        SwingUtilities.invokeAndWait(() -> executionTabs.setSelectedIndex(2));
        StandIn.waitFor(() -> drawdown.series == ItemCache.getGroupByName("Manual"), 10000);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            drawdown.setSize(400, 300);
            drawdown.paint(image.getGraphics());
        });
        StandIn.click(StandIn.button(window.getContentPane(), "Gráfico"));
        ChartFrame chart = StandIn.window(ChartFrame.class);
        StandIn.waitFor(() -> chart.chart != null && chart.chart.chart != null
                && chart.chart.chart.tradeSource == ItemCache.getGroupByName("Manual"), 10000);
        assertEquals("PETR4", chart.chart.settings.name);
        SwingUtilities.invokeAndWait(chart::dispose);

        // Resultado: the robot's tally
        QuoteTable results = (QuoteTable) StandIn.get(window, "resultTable");
        SwingUtilities.invokeAndWait(() -> mainTabs.setSelectedIndex(1));
        StandIn.waitFor(() -> results.getRowCount() == 1 && "1".equals(results.getValueAt(0, 1).toString().trim()), 10000);
        assertEquals("Manual", results.getValueAt(0, 0).toString().trim());
        assertEquals("2,000.00", results.getValueAt(0, 4).toString().trim());
        // by market: the futures leave the stock trade out; by period: it was made today
        JComboBox market = (JComboBox) StandIn.get(window, "resultMarketCombo");
        JComboBox period = (JComboBox) StandIn.get(window, "resultPeriodCombo");
        SwingUtilities.invokeAndWait(() -> market.setSelectedItem("Contratos futuros"));
        StandIn.waitFor(() -> results.getValueAt(0, 1).toString().trim().equals("-"), 10000);
        SwingUtilities.invokeAndWait(() -> {
            market.setSelectedItem("Ações");
            period.setSelectedItem("Último dia");
        });
        StandIn.waitFor(() -> results.getValueAt(0, 1).toString().trim().equals("1"), 10000);
        assertEquals("2,000.00", results.getValueAt(0, 4).toString().trim());
        // "Outro...": a range of dates that ends before today leaves it out
        SwingUtilities.invokeLater(() -> period.setSelectedItem("Outro..."));
        PeriodDialog range = StandIn.window(PeriodDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) StandIn.get(range, "startField")).setText("01/01/2020");
            ((JTextField) StandIn.get(range, "endField")).setText("31/12/2020");
        });
        StandIn.click(StandIn.button(range.getContentPane(), "OK"));
        StandIn.waitFor(() -> "01/01/2020 a 31/12/2020".equals(period.getSelectedItem())
                && results.getValueAt(0, 1).toString().trim().equals("-"), 10000);

        // Robo.csv of the trades
        SwingUtilities.invokeAndWait(() -> {
            mainTabs.setSelectedIndex(2);
            executionTabs.setSelectedIndex(0);
        });
        File file = new File("target/Robo.csv").getAbsoluteFile();
        file.delete();
        StandIn.click(StandIn.button(window.getContentPane(), "Exportar"));
        JFileChooser chooser = StandIn.chooser();
        assertEquals("Robo.csv", chooser.getSelectedFile().getName());
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertEquals("Execução do robô exportada com sucesso.", StandIn.takeMessage());
        List<String> lines = Files.readAllLines(file.toPath(), Charset.forName("ISO-8859-1"));
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).contains("PETR4") && lines.get(1).contains("2,000.00"));
        int at = lines.get(1).indexOf(opened);
        assertTrue(lines.get(1), at >= 0 && at < lines.get(1).indexOf(closed));

        // remove all the trades
        SwingUtilities.invokeAndWait(() -> trades.setRowSelectionInterval(0, 0));
        maintain("Remover todos os trades", null, null, null);
        StandIn.answer("Sim");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        StandIn.waitFor(() -> trades.getRowCount() == 0, 10000);
        // Resumo without trades: a result of nothing, not the initial capital
        SwingUtilities.invokeAndWait(() -> executionTabs.setSelectedIndex(3));
        StandIn.waitFor(() -> summary.getValueAt(0, 1).toString().trim().equals("0"), 10000);
        assertEquals("0.00", summary.getValueAt(5, 1).toString().trim());

        // no robot picked ("Robô"): a position can't be opened, and the user is told so
        SwingUtilities.invokeAndWait(() -> {
            robotCombo.setSelectedIndex(0);
            executionTabs.setSelectedIndex(1);
        });
        StandIn.waitFor(() -> StandIn.get(window, "selectedRobot") == null
                && StandIn.get(window, "selectedResult") == ItemCache.getSharedGroup(), 10000);
        maintain("Abrir posição", "PETR4", "Comprada", "40.00", "1000");
        StandIn.answer("Sim");
        assertEquals("Falha na execução da operação.", StandIn.takeMessage());
    }

    /** Manutenção: picks the operation; an order dialog (opening, closing) gets side, price and quantity. */
    static String maintain(String operation, String side, String price, String quantity) throws Exception {
        return maintain(operation, null, side, price, quantity);
    }

    /**
     * The same, with the asset picked in the order dialog (AssetDialog) when the robot has several;
     * a position opens a minute ago, and its date is returned as the robot's tables show it.
     */
    static String maintain(String operation, String symbol, String side, String price, String quantity) throws Exception {
        StandIn.click(StandIn.button(window.getContentPane(), "Manutenção"));
        TradeMaintenanceDialog dialog = StandIn.window(TradeMaintenanceDialog.class);
        JComboBox combo = StandIn.find(dialog.getContentPane(), JComboBox.class);
        SwingUtilities.invokeLater(() -> combo.setSelectedItem(operation));
        if (price == null) {
            StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
            return null;
        }
        OrderInsertDialog order = StandIn.window(OrderInsertDialog.class);
        if (symbol != null) {
            java.awt.Component label = (java.awt.Component) StandIn.get(order, "assetLabel");
            SwingUtilities.invokeLater(() -> order.mouseClicked(new java.awt.event.MouseEvent(label,
                    java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
            AssetDialog picker = StandIn.window(AssetDialog.class);
            JList list = (JList) StandIn.get(picker, "assetList");
            StandIn.waitFor(() -> list.getModel().getSize() > 0, 5000);
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (((Asset) list.getModel().getElementAt(i)).code.equals(symbol))
                        list.setSelectedIndex(i);
            });
            StandIn.click(StandIn.button(picker.getContentPane(), "OK"));
            StandIn.waitFor(() -> !picker.isShowing(), 5000);
        }
        LocalDateTime at = LocalDateTime.now().minusMinutes(1);
        SwingUtilities.invokeAndWait(() -> {
            if (side != null) {
                ((JComboBox) StandIn.get(order, "sideCombo")).setSelectedItem(side);
                ((JTextField) StandIn.get(order, "dateField")).setText(at.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                ((JTextField) StandIn.get(order, "timeField")).setText(at.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            }
            ((JTextField) StandIn.get(order, "priceField")).setText(price);
            if (quantity != null)
                ((JTextField) StandIn.get(order, "quantityField")).setText(quantity);
        });
        StandIn.click(StandIn.button(order.getContentPane(), "OK"));
        return at.format(SHOWN);
    }

    /** The trading parameters (SettingsDialog, "Negociação"): checked, kept in the robot on the stand-in, shown again. */
    @Test
    public void keepsTheTradingParametersOfARobot() throws Exception {
        RobotEditorDialog editor = openExample(true);
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(editor, "nameField")).setText("Parâmetros"));
        StandIn.click(StandIn.button(editor.getContentPane(), "Negociação"));
        SettingsDialog settings = StandIn.window(SettingsDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) StandIn.get(settings, "brokerCombo")).setSelectedIndex(1);
            ((JComboBox) StandIn.get(settings, "priceTypeCombo")).setSelectedIndex(2);
            ((JTextField) StandIn.get(settings, "spreadField")).setText("");
        });
        StandIn.click(StandIn.button(settings.getContentPane(), "OK"));
        assertEquals("É necessário especificar o spread no preço.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) StandIn.get(settings, "spreadField")).setText("2");
            ((javax.swing.JCheckBox) StandIn.get(settings, "startTimeCheck")).doClick();
            ((JTextField) StandIn.get(settings, "startTimeField")).setText("10:15");
            ((javax.swing.JCheckBox) StandIn.get(settings, "maxTradesCheck")).doClick();
            ((JTextField) StandIn.get(settings, "maxTradesField")).setText("3");
        });
        StandIn.click(StandIn.button(settings.getContentPane(), "OK"));
        StandIn.waitFor(() -> !settings.isShowing(), 5000);
        StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
        StandIn.waitFor(() -> !editor.isShowing() && robots().getRowCount() == 1, 5000);

        // as the stand-in keeps it
        ItemCache.clear();
        controller.client.loadRboConfigList();
        RobotConfig robot = ItemCache.findItemByName("Parâmetros");
        assertEquals(10, robot.brokerCode);
        assertEquals(2, robot.priceType);
        assertEquals(2, robot.spread);
        assertEquals(3, robot.maxTrades);
        assertTrue(robot.startTime > 0);
        assertEquals(0, robot.endTime);
        SwingUtilities.invokeAndWait(window::refreshRobots);

        // shown again by Alterar → Negociação
        select(robots(), 0, "Parâmetros");
        StandIn.click(StandIn.button(window.getContentPane(), "Alterar"));
        RobotEditorDialog edit = StandIn.window(RobotEditorDialog.class);
        StandIn.click(StandIn.button(edit.getContentPane(), "Negociação"));
        SettingsDialog again = StandIn.window(SettingsDialog.class);
        assertEquals(1, ((JComboBox) StandIn.get(again, "brokerCombo")).getSelectedIndex());
        assertEquals(2, ((JComboBox) StandIn.get(again, "priceTypeCombo")).getSelectedIndex());
        assertEquals("2", ((JTextField) StandIn.get(again, "spreadField")).getText());
        assertEquals("10:15", ((JTextField) StandIn.get(again, "startTimeField")).getText());
        assertEquals("3", ((JTextField) StandIn.get(again, "maxTradesField")).getText());
        assertFalse(((javax.swing.JCheckBox) StandIn.get(again, "endTimeCheck")).isSelected());
    }

    /** "Importar Backtest" from the configured backtests: the robot takes the backtest's settings (ItemCache.copyItem). */
    @Test
    public void importsAConfiguredBacktestAsARobot() throws Exception {
        Profile backtest = ExamplesDialog.loadExample("IFR 2");
        backtest.label = "Meu backtest";
        backtest.limit = 50000;
        IndicatorRegistry.put(backtest);
        try {
            StandIn.click(StandIn.button(window.getContentPane(), "Importar Backtest"));
            ImportBacktestDialog dialog = StandIn.window(ImportBacktestDialog.class);
            SwingUtilities.invokeAndWait(() -> dialog.sourceCombo.setSelectedIndex(0));
            JList list = StandIn.find(dialog.getContentPane(), JList.class);
            StandIn.click(StandIn.button(dialog.getContentPane(), "Importar"));
            assertEquals("É necessário selecionar um backtest.", StandIn.takeMessage());
            SwingUtilities.invokeAndWait(() -> list.setSelectedValue("Meu backtest", false));
            StandIn.click(StandIn.button(dialog.getContentPane(), "Importar"));
            RobotEditorDialog editor = StandIn.window(RobotEditorDialog.class);
            assertEquals("Meu backtest", ((JTextField) StandIn.get(editor, "nameField")).getText());
            assertEquals(String.format("%1.2f", 50000f), ((JTextField) StandIn.get(editor, "initialCapitalField")).getText());
            StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
            StandIn.waitFor(() -> robots().getRowCount() == 1, 5000);
            RobotConfig robot = ItemCache.findItemByName("Meu backtest");
            assertEquals(backtest.extras, robot.tags);
            assertEquals(50000f, robot.initialCapital, 0.001f);
            assertEquals(backtest.entrySetup, robot.entrySetup);
            assertEquals(backtest.exitSetup, robot.exitSetup);
        } finally {
            IndicatorRegistry.clear();
        }
    }

    /**
     * The editor's period prompt ("Personalizar" → PeriodInputDialog): a standard length picks its
     * item, another one is added as "N minutos"; and the ranking (ClassificationDialog). Both kept.
     */
    @Test
    public void keepsACustomPeriodAndTheRankingOfARobot() throws Exception {
        RobotEditorDialog editor = openExample(false);
        SwingUtilities.invokeAndWait(() -> ((JTextField) StandIn.get(editor, "nameField")).setText("Período"));
        JComboBox period = editor.periodCombo;
        enterMinutes(period, "15");
        StandIn.waitFor(() -> period.getSelectedIndex() == 12, 5000);
        assertEquals(21, period.getItemCount());
        enterMinutes(period, "7");
        StandIn.waitFor(() -> period.getItemCount() == 22 && period.getSelectedIndex() == 21, 5000);
        assertEquals("7 minutos", period.getSelectedItem());

        StandIn.click(StandIn.button(editor.getContentPane(), "Classificação"));
        ClassificationDialog ranking = StandIn.window(ClassificationDialog.class);
        List<JComboBox> combos = new java.util.ArrayList<>();
        collect(ranking.getContentPane(), combos);
        SwingUtilities.invokeAndWait(() -> {
            combos.get(0).setSelectedIndex(5);
            combos.get(1).setSelectedIndex(0);
        });
        StandIn.click(StandIn.button(ranking.getContentPane(), "OK"));
        StandIn.waitFor(() -> !ranking.isShowing(), 5000);
        StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
        StandIn.waitFor(() -> !editor.isShowing() && robots().getRowCount() == 1, 5000);

        ItemCache.clear();
        controller.client.loadRboConfigList();
        RobotConfig robot = ItemCache.findItemByName("Período");
        assertEquals(19, robot.periodIndex);
        assertEquals(7, robot.periodCount);
        assertEquals(5, robot.hitCount);
        assertEquals(0, robot.streak);
        SwingUtilities.invokeAndWait(window::refreshRobots);
        select(robots(), 0, "Período");
        StandIn.click(StandIn.button(window.getContentPane(), "Alterar"));
        RobotEditorDialog edit = StandIn.window(RobotEditorDialog.class);
        assertEquals("7 minutos", edit.periodCombo.getSelectedItem());
    }

    static void enterMinutes(JComboBox period, String minutes) throws Exception {
        SwingUtilities.invokeLater(() -> period.setSelectedIndex(19));
        PeriodInputDialog prompt = StandIn.window(PeriodInputDialog.class);
        SwingUtilities.invokeAndWait(() -> StandIn.find(prompt.getContentPane(), JTextField.class).setText(minutes));
        StandIn.click(StandIn.button(prompt.getContentPane(), "OK"));
        StandIn.waitFor(() -> !prompt.isShowing(), 5000);
    }

    static void collect(java.awt.Container container, List<JComboBox> combos) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JComboBox)
                combos.add((JComboBox) c);
            else if (c instanceof java.awt.Container)
                collect((java.awt.Container) c, combos);
        }
    }

    /** A robot of several assets: positions opened in two of them and closed; "Desempenho individual" per asset. */
    @Test
    public void followsEachAssetOfARobot() throws Exception {
        importExample("Carteira", false);
        StandIn.waitFor(() -> robots().getRowCount() == 1, 5000);
        JTabbedPane mainTabs = (JTabbedPane) StandIn.get(window, "mainTabs");
        JTabbedPane executionTabs = (JTabbedPane) StandIn.get(window, "executionTabs");
        JTable wallet = (JTable) StandIn.get(window, "assetsTable");
        StandIn.waitFor(() -> mainTabs.getTabCount() == 3, 5000);
        SwingUtilities.invokeAndWait(() -> {
            mainTabs.setSelectedIndex(2);
            ((JComboBox) StandIn.get(window, "robotCombo")).setSelectedItem("Carteira");
            executionTabs.setSelectedIndex(1);
        });
        StandIn.waitFor(() -> ItemCache.getGroupByName("Carteira") != null
                && StandIn.get(window, "selectedResult") == ItemCache.getGroupByName("Carteira"), 10000);
        maintain("Abrir posição", "PETR4", "Comprada", "40.00", "1000");
        StandIn.answer("Sim");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        maintain("Abrir posição", "VALE3", "Comprada", "60.00", "500");
        StandIn.answer("Sim");
        assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
        StandIn.waitFor(() -> wallet.getRowCount() == 2, 10000);
        for (String symbol : new String[] { "PETR4", "VALE3" }) {
            select(wallet, 3, symbol);
            maintain("Encerrar posição", null, symbol.equals("PETR4") ? "45.00" : "58.00", null);
            StandIn.answer("Sim");
            assertEquals("Operação executada com sucesso.", StandIn.takeMessage());
            StandIn.waitFor(() -> wallet.getRowCount() == (symbol.equals("PETR4") ? 1 : 0), 10000);
        }
        JTable individual = (JTable) StandIn.get(window, "individualTable");
        StandIn.waitFor(() -> executionTabs.getTabCount() == 5 && individual.getRowCount() == 4
                && ((JTable) StandIn.get(window, "tradesTable")).getRowCount() == 2, 30000);
        select(individual, 0, "PETR4");
        int petr = individual.getSelectedRow();
        assertEquals("1", individual.getValueAt(petr, 1).toString().trim());
        assertEquals("1", individual.getValueAt(petr, 2).toString().trim());
        assertEquals("5,000.00", individual.getValueAt(petr, 4).toString().trim());
        select(individual, 0, "VALE3");
        int vale = individual.getSelectedRow();
        assertEquals("1", individual.getValueAt(vale, 1).toString().trim());
        assertEquals("0", individual.getValueAt(vale, 2).toString().trim());
        assertEquals("-1,000.00", individual.getValueAt(vale, 4).toString().trim());
    }
}
