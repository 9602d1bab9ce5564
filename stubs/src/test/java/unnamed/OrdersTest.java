package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The order window and the order ticket against the stand-in's broker ("Simulador"), with
 * routing turned on from Minha Conta as the user does.
 */
public class OrdersTest {

    static AppController controller;
    static OrderWindow window;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Minha Conta")));
        AccountDialog account = StandIn.window(AccountDialog.class);
        SwingUtilities.invokeAndWait(() -> account.brokerCombo.setSelectedIndex(0));
        StandIn.click(StandIn.button(account.getContentPane(), "Ativar"));
        assertEquals("Roteamento de Ordens ativado com sucesso.", StandIn.takeMessage());
        // no confirmation message on sending orders: the option is kept on closing
        assertTrue(MarketState.isConfirmOrders());
        StandIn.click(StandIn.button(account.getContentPane(), "Exibir mensagem de confirmação no envio de ordens"));
        StandIn.click(StandIn.button(account.getContentPane(), "Fechar"));
        StandIn.waitFor(() -> !account.isShowing(), 5000);
        assertFalse(MarketState.isConfirmOrders());
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Ordens")));
        window = StandIn.window(OrderWindow.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIn.stop();
    }

    static AbstractButton windowButton(String name) throws Exception {
        return (AbstractButton) StandIn.get(window, name);
    }

    /** The first row of the table whose column holds the text (trimmed), or -1. */
    static int rowOf(JTable table, int column, String text) {
        for (int r = 0; r < table.getRowCount(); r++)
            if (text.equals(String.valueOf(table.getValueAt(r, column)).trim()))
                return r;
        return -1;
    }

    /** The row, waited for. */
    static int waitRow(JTable table, int column, String text) throws Exception {
        StandIn.waitFor(() -> rowOf(table, column, text) >= 0, 10000);
        return rowOf(table, column, text);
    }

    static String cell(JTable table, int row, int column) {
        return String.valueOf(table.getValueAt(row, column)).trim();
    }

    static OrderEntryDialog ticket(String button, int side) throws Exception {
        StandIn.click(windowButton(button));
        OrderEntryDialog dialog = StandIn.window(OrderEntryDialog.class);
        StandIn.waitFor(() -> dialog.getTitle().equals(side == 1 ? "Ordem de Compra" : "Ordem de Venda"), 5000);
        return dialog;
    }

    @Test
    public void buyFromTheTicketFillsAndShowsInEveryTab() throws Exception {
        assertEquals("Execução", window.tabbedPane.getTitleAt(0));
        assertEquals("Resultado", window.tabbedPane.getTitleAt(4));
        OrderEntryDialog dialog = ticket("buyButton", 1);
        SwingUtilities.invokeAndWait(() -> dialog.fillFromAsset(AssetCatalog.getItem("VALE3"), 200, 0));
        SwingUtilities.invokeAndWait(() -> dialog.priceField.setText("99,00"));
        StandIn.click(dialog.sendButton);

        int row = waitRow(window.executionTable, 1, "VALE3");
        assertTrue(row >= 0);
        assertEquals("C", cell(window.executionTable, row, 2));
        assertEquals("200", cell(window.executionTable, row, 4));
        StandIn.waitFor(() -> cell(window.executionTable, rowOf(window.executionTable, 1, "VALE3"), 8).equals("Totalmente executada"), 10000);
        int position = waitRow(window.positionTable, 0, "VALE3");
        assertEquals("C", cell(window.positionTable, position, 1));
        assertEquals("200", cell(window.positionTable, position, 3));
        assertTrue(waitRow(window.historyTable, 1, "VALE3") >= 0);
        assertTrue(waitRow(window.resultTable, 0, "VALE3") >= 0);
        // the main window's execution tab shows the order's average fill price
        StandIn.waitFor(() -> order("VALE3").fillPrice > 0 && order("VALE3").fillPrice
                == (Float) controller.firstOrderTable.getValueAt(rowOf(controller.firstOrderTable, 0, "VALE3"), 5), 10000);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }


    static Order order(String symbol) {
        for (Object o : MarketState.getOrders())
            if (((Order) o).symbol.equals(symbol))
                return (Order) o;
        return null;
    }

    static void select(JTable table, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    @Test
    public void modifiesAndCancelsAnOpenOrder() throws Exception {
        OrderEntryDialog dialog = ticket("buyButton", 1);
        SwingUtilities.invokeAndWait(() -> dialog.fillFromAsset(AssetCatalog.getItem("PETR4"), 100, 0));
        SwingUtilities.invokeAndWait(() -> dialog.priceField.setText("40,00"));
        StandIn.click(dialog.sendButton);
        StandIn.waitFor(() -> rowOf(window.executionTable, 1, "PETR4") >= 0, 10000);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        assertEquals("Registrada", cell(window.executionTable, rowOf(window.executionTable, 1, "PETR4"), 8));

        window.tabbedPane.setSelectedIndex(0);
        select(window.executionTable, rowOf(window.executionTable, 1, "PETR4"));
        StandIn.click(windowButton("editButton"));
        OrderEntryDialog edit = StandIn.window(OrderEntryDialog.class);
        assertEquals("Ordem: PETR4", edit.getTitle());
        SwingUtilities.invokeAndWait(() -> edit.priceField.setText("41,50"));
        StandIn.click(edit.sendButton);
        StandIn.waitFor(() -> order("PETR4").price == 41.5f, 10000);
        assertFalse(edit.isVisible());

        select(window.executionTable, rowOf(window.executionTable, 1, "PETR4"));
        StandIn.click(windowButton("cancelButton"));
        assertEquals("Cancelamento de ordem enviado com sucesso.", StandIn.takeMessage());
        StandIn.waitFor(() -> cell(window.executionTable, rowOf(window.executionTable, 1, "PETR4"), 8).equals("Cancelada"), 10000);
        select(window.executionTable, rowOf(window.executionTable, 1, "PETR4"));
        StandIn.click(windowButton("cancelButton"));
        assertEquals("Esta ordem não pode ser cancelada.", StandIn.takeMessage());
    }

    @Test
    public void flattensAPosition() throws Exception {
        OrderEntryDialog dialog = ticket("sellButton", 2);
        SwingUtilities.invokeAndWait(() -> dialog.fillFromAsset(AssetCatalog.getItem("ITUB4"), 300, 0));
        SwingUtilities.invokeAndWait(() -> dialog.priceField.setText("1,00"));
        StandIn.click(dialog.sendButton);
        SwingUtilities.invokeAndWait(() -> window.tabbedPane.setSelectedIndex(2));
        int row = waitRow(window.positionTable, 0, "ITUB4");
        assertEquals("V", cell(window.positionTable, row, 1));
        select(window.positionTable, row);
        StandIn.click(windowButton("zeroButton"));
        StandIn.waitFor(() -> dialog.getTitle().equals("Ordem de Compra"), 5000);
        assertEquals("300", dialog.quantityField.getText());
        SwingUtilities.invokeAndWait(() -> dialog.priceField.setText("99,00"));
        StandIn.click(dialog.sendButton);
        StandIn.waitFor(() -> rowOf(window.positionTable, 0, "ITUB4") < 0, 10000);
        assertEquals(0f, MarketState.getPosition("ITUB4").sellQuantity, 0f);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static void type(Object owner, String field, String text) throws Exception {
        javax.swing.JTextField f = (javax.swing.JTextField) StandIn.get(owner, field);
        SwingUtilities.invokeAndWait(() -> f.setText(text));
    }

    @Test
    public void insertsAnExecutedOrderByHandAndRemovesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> window.tabbedPane.setSelectedIndex(3));
        StandIn.click(windowButton("insertButton"));
        OrderInsertDialog dialog = StandIn.window(OrderInsertDialog.class);
        set(dialog, "asset", AssetCatalog.getItem("BBDC4"));
        type(dialog, "dateField", "10/01/2020");
        type(dialog, "timeField", "10:30:00");
        type(dialog, "quantityField", "250");
        type(dialog, "priceField", "15,20");
        javax.swing.JComboBox side = (javax.swing.JComboBox) StandIn.get(dialog, "sideCombo");
        SwingUtilities.invokeAndWait(() -> side.setSelectedIndex(0));
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));
        // the quantity is checked against the lot
        assertEquals("A quantidade deve ser múltipla do lote padrão.", StandIn.takeMessage());
        type(dialog, "quantityField", "300");
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));

        int row = waitRow(window.historyTable, 1, "BBDC4");
        assertEquals("C", cell(window.historyTable, row, 2));
        assertEquals("Totalmente executada", cell(window.historyTable, row, 8));
        // the history by period: this year's orders leave out the one of 2020
        javax.swing.JComboBox period = window.historyPeriodCombo;
        SwingUtilities.invokeAndWait(() -> period.setSelectedIndex(4));
        assertEquals(-1, rowOf(window.historyTable, 1, "BBDC4"));
        SwingUtilities.invokeAndWait(() -> period.setSelectedIndex(0));
        row = waitRow(window.historyTable, 1, "BBDC4");
        // the overall position counts it, the intraday one does not
        StandIn.waitFor(() -> MarketState.getPosition("BBDC4") != null, 10000);
        assertEquals(300f, MarketState.getPosition("BBDC4").sellQuantity, 0f);
        assertEquals(0f, MarketState.getPosition("BBDC4").buyQuantity, 0f);
        // flattening the overall position sells it
        SwingUtilities.invokeAndWait(() -> {
            controller.getOrderDialog().setTabIndex(0);
            window.tabbedPane.setSelectedIndex(2);
        });
        select(window.positionTable, waitRow(window.positionTable, 0, "BBDC4"));
        StandIn.click(windowButton("zeroButton"));
        OrderEntryDialog ticket = controller.getOrderDialog();
        StandIn.waitFor(() -> ticket.isShowing() && ticket.getTitle().equals("Ordem de Venda"), 5000);
        assertEquals("300", ticket.quantityField.getText());
        SwingUtilities.invokeAndWait(() -> {
            ticket.setVisible(false);
            window.tabbedPane.setSelectedIndex(3);
        });
        row = waitRow(window.historyTable, 1, "BBDC4");

        select(window.historyTable, row);
        StandIn.click(windowButton("removeButton"));
        javax.swing.JOptionPane pane = optionPane();
        StandIn.click(StandIn.button(pane, "Sim"));
        StandIn.waitFor(() -> rowOf(window.historyTable, 1, "BBDC4") < 0, 10000);
    }

    @Test
    public void savesChangesAndRemovesAnAutomaticOrder() throws Exception {
        ChartSpec alarm = alarm("PETR4");
        SwingUtilities.invokeAndWait(() -> window.tabbedPane.setSelectedIndex(1));
        StandIn.click(windowButton("insertAutoButton"));
        AutoOrderDialog dialog = StandIn.window(AutoOrderDialog.class);
        assertEquals("Inserir Ordem Automática", dialog.getTitle());
        javax.swing.JComboBox alarms = (javax.swing.JComboBox) StandIn.get(dialog, "alarmCombo");
        assertEquals(1, alarms.getItemCount());
        SwingUtilities.invokeAndWait(() -> {
            alarms.setSelectedIndex(0);
            try {
                ((javax.swing.JComboBox) StandIn.get(dialog, "priceTypeCombo")).setSelectedIndex(3);
                ((javax.swing.JComboBox) StandIn.get(dialog, "sideCombo")).setSelectedIndex(0);
                ((javax.swing.JComboBox) StandIn.get(dialog, "stopLossTypeCombo")).setSelectedIndex(1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        type(dialog, "quantityField", "200");
        type(dialog, "stopLossField", "2,5");
        ((javax.swing.JCheckBox) StandIn.get(dialog, "movingStopCheck")).setSelected(true);
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));
        assertEquals("É necessário configurar o stop móvel.", StandIn.takeMessage());
        StandIn.click((AbstractButton) StandIn.get(dialog, "movingStopButton"));
        TrailingStopDialog trailing = StandIn.window(TrailingStopDialog.class);
        assertEquals("Configurar Stop Móvel (%)", trailing.getTitle());
        type(trailing, "gainField", "3");
        type(trailing, "distanceField", "4");
        type(trailing, "frequencyField", "1");
        StandIn.click((AbstractButton) StandIn.get(trailing, "okButton"));
        assertEquals("O gain para disparo deve ser maior que a distância da entrada.", StandIn.takeMessage());
        type(trailing, "distanceField", "1");
        StandIn.click((AbstractButton) StandIn.get(trailing, "okButton"));
        StandIn.waitFor(() -> !trailing.isShowing(), 5000);
        StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));

        int row = waitRow(window.autoOrderTable, 0, "PETR4");
        assertEquals("C", cell(window.autoOrderTable, row, 1));
        assertEquals("À mercado", cell(window.autoOrderTable, row, 2));
        assertEquals("200", cell(window.autoOrderTable, row, 3));
        AlarmOrder saved = (AlarmOrder) MarketState.getAutoOrders().get(0);
        assertEquals(alarm.kind, saved.orderKey);
        assertEquals(2.5f, saved.low, 0f);
        assertEquals(1, saved.period);
        assertEquals(3f, saved.alpha, 0f);
        assertEquals(1f, saved.gamma, 0f);

        select(window.autoOrderTable, row);
        StandIn.click(windowButton("editAutoButton"));
        AutoOrderDialog edit = StandIn.window(AutoOrderDialog.class);
        assertEquals("Alterar Ordem Automática", edit.getTitle());
        assertEquals("200", ((javax.swing.JTextField) StandIn.get(edit, "quantityField")).getText());
        type(edit, "quantityField", "400");
        StandIn.click((AbstractButton) StandIn.get(edit, "okButton"));
        StandIn.waitFor(() -> "400".equals(cell(window.autoOrderTable, Math.max(0, rowOf(window.autoOrderTable, 0, "PETR4")), 3)), 10000);

        select(window.autoOrderTable, rowOf(window.autoOrderTable, 0, "PETR4"));
        StandIn.click(windowButton("removeAutoButton"));
        javax.swing.JOptionPane pane = optionPane();
        StandIn.click(StandIn.button(pane, "Sim"));
        StandIn.waitFor(() -> rowOf(window.autoOrderTable, 0, "PETR4") < 0, 10000);
        assertTrue(MarketState.getAutoOrders().isEmpty());
    }

    @Test
    public void asksBeforeSendingWhenTheAccountSaysSo() throws Exception {
        MarketState.setConfirmOrders(true);
        try {
            OrderEntryDialog dialog = ticket("sellButton", 2);
            SwingUtilities.invokeAndWait(() -> dialog.fillFromAsset(AssetCatalog.getItem("BBDC4"), 100, 0));
            SwingUtilities.invokeAndWait(() -> dialog.priceField.setText("30,00"));
            int before = MarketState.getOrders().size();
            StandIn.click(dialog.sendButton);
            javax.swing.JOptionPane pane = optionPane();
            assertTrue(String.valueOf(pane.getMessage()).startsWith("Vender 100 BBDC4 a "));
            assertEquals(java.util.Arrays.asList("Sim", "Não"), java.util.Arrays.asList(pane.getOptions()));
            StandIn.click(StandIn.button(pane, "Não"));
            Thread.sleep(1500);
            assertEquals(before, MarketState.getOrders().size());
            SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        } finally {
            MarketState.setConfirmOrders(false);
        }
    }

    @Test
    public void mainWindowHistoryFollowsItsPeriod() throws Exception {
        Order order = new Order();
        order.symbol = "PETR4";
        order.side = 2;
        order.quantity = 100;
        order.price = 45;
        order.orderDate = Calendar.getInstance();
        order.orderDate.add(Calendar.DAY_OF_MONTH, -20);
        // as the main window's "Inserir" on its history tab does (ReportDialogTask)
        controller.insertOrder(order);
        JTable history = controller.thirdOrderTable;
        SwingUtilities.invokeAndWait(() -> controller.periodCombo.setSelectedIndex(3));
        StandIn.waitFor(() -> rowOf(history, 0, "PETR4") >= 0, 10000);
        assertEquals("V", cell(history, rowOf(history, 0, "PETR4"), 1));
        // the last 7 days leave it out
        SwingUtilities.invokeAndWait(() -> controller.periodCombo.setSelectedIndex(2));
        StandIn.waitFor(() -> rowOf(history, 0, "PETR4") < 0, 10000);
    }

    @Test
    public void mainWindowAutomaticOrderIsPickedThenChangedAndRemoved() throws Exception {
        ChartSpec alarm = alarm("VALE3");
        try {
            SwingUtilities.invokeAndWait(() -> controller.orderTabs.setSelectedIndex(1));
            StandIn.click(StandIn.button(controller, "Inserir"));
            AutoOrderDialog dialog = StandIn.window(AutoOrderDialog.class);
            javax.swing.JComboBox alarms = (javax.swing.JComboBox) StandIn.get(dialog, "alarmCombo");
            SwingUtilities.invokeAndWait(() -> {
                alarms.setSelectedItem(new IndicatorLabel(alarm));
                ((javax.swing.JComboBox) StandIn.get(dialog, "priceTypeCombo")).setSelectedIndex(3);
                ((javax.swing.JComboBox) StandIn.get(dialog, "sideCombo")).setSelectedIndex(0);
            });
            type(dialog, "quantityField", "200");
            StandIn.click((AbstractButton) StandIn.get(dialog, "okButton"));
            JTable autos = controller.secondOrderTable;
            // the pane names the alarm, as the dialog offered it
            int row = waitRow(autos, 0, new IndicatorLabel(alarm).toString().trim());

            // picked by the mouse, the row outlasts the refreshes until Alterar
            StandIn.clickRow(autos, row, 1);
            Thread.sleep(2500);
            assertEquals(row, autos.getSelectedRow());
            StandIn.click(StandIn.button(controller, "Alterar"));
            AutoOrderDialog edit = StandIn.window(AutoOrderDialog.class);
            assertEquals("Alterar Ordem Automática", edit.getTitle());
            assertEquals("200", ((javax.swing.JTextField) StandIn.get(edit, "quantityField")).getText());
            type(edit, "quantityField", "400");
            StandIn.click((AbstractButton) StandIn.get(edit, "okButton"));
            StandIn.waitFor(() -> Float.valueOf(400).equals(autos.getValueAt(row, 2)), 10000);
            // the changed row stays picked: Remover removes it
            assertEquals(row, autos.getSelectedRow());
            StandIn.click(StandIn.button(controller, "Remover"));
            StandIn.waitFor(() -> autos.getRowCount() == 0, 10000);
            assertTrue(MarketState.getAutoOrders().isEmpty());
        } finally {
            StandIn.closeDialogs();
            DataStore.getEntries().remove(alarm);
        }
    }

    /** The showing option pane, waited for. */
    static javax.swing.JOptionPane optionPane() throws Exception {
        javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
        StandIn.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && (pane[0] = StandIn.find(w, javax.swing.JOptionPane.class)) != null)
                    return true;
            return false;
        }, 10000);
        return pane[0];
    }

    /** A new alarm on the asset, among the user's alarms, for an automatic order to follow. */
    static ChartSpec alarm(String symbol) {
        ChartSpec alarm = new ChartSpec();
        alarm.name = symbol;
        alarm.kind = DataStore.getNewId();
        DataStore.getEntries().add(alarm);
        return alarm;
    }
}
