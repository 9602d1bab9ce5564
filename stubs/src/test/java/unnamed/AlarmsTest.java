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
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsatec.SelsaTec;

/**
 * Alarms, setups and screening: AlarmsWindow and its dialogs, opened from the main window's
 * "Alarmes", against the stand-in, which keeps the alarms (SAVEALARM/LOADALARM) and fires them.
 */
public class AlarmsTest {

    static AppController controller;

    @BeforeClass
    public static void logIn() throws Exception {
        StandIn.start();
        SelsaTec.main(new String[0]);
        LoginDialog dialog = StandIn.window(LoginDialog.class);
        JTextField email = StandIn.find(dialog.getContentPane(), JTextField.class);
        JPasswordField password = StandIn.find(dialog.getContentPane(), JPasswordField.class);
        SwingUtilities.invokeAndWait(() -> {
            email.setText("demo@selsatec.local");
            password.setText("demo123");
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        controller = AppController.getInstance();
        StandIn.waitFor(() -> controller.chartsLoaded && controller.quoteTable.getRowCount() > 0, 30000);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    /** Every test starts without alarms, fired alarms or setups, here and on the stand-in. */
    @Before
    public void noAlarms() throws Exception {
        onEdt(() -> {
            DataStore.getEntries().clear();
            DataStore.getCategories().clear();
            DataStore.rebuildCategoryIndex();
            DataStore.clearSchedules();
            controller.clearFiredAlarms = true;
            controller.alarmsChanged();
        });
        StandIn.waitFor(() -> !controller.processingAlarms && !controller.clearFiredAlarms, 10000);
        // what a poll under way brought in is dropped; later polls have no alarms to ask for
        onEdt(() -> {
            DataStore.clearSchedules();
            for (Window w : Window.getWindows())
                if (w.isShowing() && StandIn.find(w, JOptionPane.class) != null)
                    w.dispose();
        });
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof AlarmsWindow || w instanceof ChartFrame)
                    w.setVisible(false);
        });
    }

    static void onEdt(ThrowingRunnable r) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** The showing button of that text (the window's buttons change their text with the tab). */
    static AbstractButton shown(java.awt.Container container, String text) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof AbstractButton && c.isVisible() && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof java.awt.Container) {
                AbstractButton inner = shown((java.awt.Container) c, text);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    static void waitClosed(Window w) throws Exception {
        StandIn.waitFor(() -> !w.isShowing(), 10000);
    }

    static AlarmsWindow openAlarms() throws Exception {
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Alarmes")));
        AlarmsWindow window = StandIn.window(AlarmsWindow.class);
        onEdt(() -> ((JTabbedPane) StandIn.get(window, "tabs")).setSelectedIndex(0));
        return window;
    }

    /** Fills the open RuleDialog with "Preço <condition> <value>" and confirms it. */
    static void fixedValueRule(String value, int condition) throws Exception {
        fixedValueRule(value, condition, 0);
    }

    static void fixedValueRule(String value, int condition, int group) throws Exception {
        RuleDialog rule = StandIn.window(RuleDialog.class);
        onEdt(() -> {
            ((JComboBox) StandIn.get(rule, "groupCombo")).setSelectedIndex(group);
            ((JTextField) StandIn.get(rule, "fixedValueField")).setText(value);
            ((JComboBox) StandIn.get(rule, "conditionCombo")).setSelectedIndex(condition);
        });
        StandIn.click(StandIn.button(rule.getContentPane(), "OK"));
        waitClosed(rule);
    }

    /**
     * Inserts an alarm on the default asset with one rule; without arming (TriggerOptionsDialog)
     * the stand-in fires it as soon as the rule holds.
     */
    static ChartSpec insertAlarm(AlarmsWindow window, String value, int condition, boolean arm) throws Exception {
        int before = DataStore.getEntries().size();
        AlarmEditDialog edit = newAlarm(window);
        StandIn.click(StandIn.button(edit.getContentPane(), "Inserir"));
        fixedValueRule(value, condition);
        if (!arm) {
            StandIn.click(StandIn.button(edit.getContentPane(), "Opções"));
            TriggerOptionsDialog options = StandIn.window(TriggerOptionsDialog.class);
            onEdt(() -> ((JCheckBox) StandIn.get(options, "armCheck")).setSelected(false));
            StandIn.click(StandIn.button(options.getContentPane(), "OK"));
            waitClosed(options);
        }
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        assertEquals(before + 1, DataStore.getEntries().size());
        return (ChartSpec) DataStore.getEntries().get(before);
    }

    /** The alarm text that the stand-in keeps for the account (LOADALARM), once the save is done. */
    /** "Inserir" of the alarms window: the alarm editor it opens. */
    static AlarmEditDialog newAlarm(AlarmsWindow window) throws Exception {
        StandIn.click(StandIn.button(window.getContentPane(), "Inserir"));
        return StandIn.window(AlarmEditDialog.class);
    }

    /** "Inserir" of the alarm editor: the rule dialog it opens. */
    static RuleDialog newRule(AlarmEditDialog edit) throws Exception {
        StandIn.click(StandIn.button(edit.getContentPane(), "Inserir"));
        return StandIn.window(RuleDialog.class);
    }

    static String kept() throws Exception {
        StandIn.waitFor(() -> !controller.processingAlarms, 10000);
        return controller.client.loadAlarm(controller.account.code);
    }

    @Test
    public void insertedAlarmIsKeptFiredAndShownUnderDisparados() throws Exception {
        // the asset picked in the quotes (double click) is the new alarm's asset
        onEdt(() -> {
            controller.quoteTable.setRowSelectionInterval(1, 1);
            new DoubleClickTask(controller).run();
        });
        String picked = controller.selectedAsset.code;
        AlarmsWindow window = openAlarms();
        ChartSpec alarm = insertAlarm(window, "1", 2, false);
        assertEquals(picked, alarm.name);

        assertTrue(kept().contains(alarm.toString()));
        assertEquals(alarm.name + " - Alarme disparado !", StandIn.takeMessage());
        JTable fired = (JTable) StandIn.get(window, "firedTable");
        StandIn.waitFor(() -> fired.getRowCount() == 1, 10000);
        assertEquals(alarm.name, fired.getValueAt(0, 2).toString().trim());
        assertEquals(1, DataStore.getSchedules().size());
        float last = HistoryCache.getInstrument(alarm.name).finalCapital;
        assertEquals(last, ((ChartSpec) DataStore.getSchedules().get(0)).weight, last * 1e-6f);
    }

    @Test
    public void armedAlarmThatAlreadyHoldsDoesNotFire() throws Exception {
        AlarmsWindow window = openAlarms();
        ChartSpec alarm = insertAlarm(window, "1", 2, true);
        assertTrue(kept().contains(alarm.toString()));
        Thread.sleep(2500);
        assertTrue(DataStore.getSchedules() == null || DataStore.getSchedules().isEmpty());
    }

    @Test
    public void alarmIsEditedCopiedWithCheckAndRemoved() throws Exception {
        AlarmsWindow window = openAlarms();
        insertAlarm(window, "1", 2, true);
        JTable running = (JTable) StandIn.get(window, "runningTable");
        StandIn.waitFor(() -> running.getRowCount() == 1, 10000);
        onEdt(() -> running.setRowSelectionInterval(0, 0));

        StandIn.click(StandIn.button(window.getContentPane(), "Alterar"));
        AlarmEditDialog edit = StandIn.window(AlarmEditDialog.class);
        assertEquals("Alterar alarme", edit.getTitle());
        onEdt(() -> ((JTextField) StandIn.get(edit, "messageField")).setText("Acima de 1"));
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        assertEquals("Acima de 1", ((ChartSpec) DataStore.getEntries().get(0)).description);
        assertTrue(kept().contains(UiUtils.encode("Acima de 1")));

        // a copy starts without an asset, and OK asks for one
        ChartSpec original = (ChartSpec) DataStore.getEntries().get(0);
        StandIn.click(StandIn.button(window.getContentPane(), "Copiar"));
        StandIn.waitFor(() -> "Copiar alarme".equals(edit.getTitle()) && edit.isShowing(), 10000);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        assertEquals("É necessário selecionar um ativo.", StandIn.takeMessage());
        StandIn.click(StandIn.button(edit.getContentPane(), "Selecionar"));
        AssetDialog pick = StandIn.window(AssetDialog.class);
        onEdt(() -> {
            javax.swing.JList list = (javax.swing.JList) StandIn.get(pick, "assetList");
            for (int i = list.getModel().getSize() - 1; i >= 0; i--)
                if (!((Asset) list.getModel().getElementAt(i)).code.equals(original.name))
                    list.setSelectedIndex(i);
        });
        StandIn.click(StandIn.button(pick.getContentPane(), "OK"));
        waitClosed(pick);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        assertEquals(2, DataStore.getEntries().size());
        ChartSpec copy = (ChartSpec) DataStore.getEntries().get(1);
        assertFalse(copy.name.equals(original.name));
        assertFalse(copy.kind == original.kind);
        assertEquals(original.describe(), copy.describe());
        assertTrue(kept().contains(copy.toString()));

        StandIn.click(StandIn.button(window.getContentPane(), "Remover"));
        StandIn.answer("Sim");
        StandIn.waitFor(() -> DataStore.getEntries().size() == 1, 10000);
        StandIn.click(StandIn.button(window.getContentPane(), "Remover"));
        StandIn.answer("Tudo");
        StandIn.waitFor(() -> DataStore.getEntries().isEmpty(), 10000);
        assertFalse(kept().contains("Acima"));
    }

    @Test
    public void alarmWithoutRulesOrRepeatedIsRefused() throws Exception {
        AlarmsWindow window = openAlarms();
        insertAlarm(window, "1", 2, true);
        AlarmEditDialog edit = newAlarm(window);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        assertEquals("É necessário inserir pelo menos uma regra.", StandIn.takeMessage());
        StandIn.click(StandIn.button(edit.getContentPane(), "Inserir"));
        fixedValueRule("1", 2);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        assertEquals("Este alarme já foi inserido.", StandIn.takeMessage());
        StandIn.click(StandIn.button(edit.getContentPane(), "Cancelar"));
        waitClosed(edit);
        assertEquals(1, DataStore.getEntries().size());
    }

    @Test
    public void firedAlarmOpensItsChartIsExportedAndRemoved() throws Exception {
        AlarmsWindow window = openAlarms();
        ChartSpec first = insertAlarm(window, "1", 2, false);
        StandIn.takeMessage();
        insertAlarm(window, "2", 2, false);
        StandIn.takeMessage();
        JTable fired = (JTable) StandIn.get(window, "firedTable");
        StandIn.waitFor(() -> fired.getRowCount() == 2, 10000);
        onEdt(() -> {
            ((JTabbedPane) StandIn.get(window, "tabs")).setSelectedIndex(1);
            fired.setRowSelectionInterval(0, 0);
        });

        StandIn.click(StandIn.button(window.getContentPane(), "Visualizar gráfico"));
        ChartFrame chart = StandIn.window(ChartFrame.class);
        StandIn.waitFor(() -> chart.getTitle().startsWith("Alarme: " + first.name + " - "), 10000);

        File file = new File(System.getProperty("java.io.tmpdir"), "alarmes-" + System.nanoTime() + ".csv");
        StandIn.click(StandIn.button(window.getContentPane(), "Exportar"));
        javax.swing.JFileChooser chooser = StandIn.chooser();
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertEquals("Histórico de alarmes disparados exportado com sucesso.", StandIn.takeMessage());
        java.util.List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
        file.delete();
        assertEquals("Data de disparo;Data de criação;Ativo;Preço;%;Setup ou Regras", lines.get(0));
        assertEquals(3, lines.size());

        StandIn.click(shown(window.getContentPane(), "Remover"));
        StandIn.answer("Sim");
        StandIn.waitFor(() -> fired.getRowCount() == 1 && !controller.removeFiredAlarm, 10000);
        assertNull(controller.client.getAlarmStatus(controller.account.code, 1));
        assertNotNull(controller.client.getAlarmStatus(controller.account.code, 0));

        onEdt(() -> fired.setRowSelectionInterval(0, 0));
        StandIn.click(shown(window.getContentPane(), "Remover"));
        StandIn.answer("Tudo");
        StandIn.waitFor(() -> fired.getRowCount() == 0 && !controller.clearFiredAlarms, 10000);
        assertNull(controller.client.getAlarmStatus(controller.account.code, 0));
    }

    /** Screens the quote portfolio by a registered alarm and saves the hits as a portfolio. */
    @Test
    public void screensAPortfolioAndSavesTheHits() throws Exception {
        AlarmsWindow window = openAlarms();
        insertAlarm(window, "1", 2, true);
        String portfolio = (String) controller.searchOptions.getSelectedItem();
        JTable found = search(window, portfolio);
        StandIn.waitFor(() -> found.getRowCount() > 0, 10000);
        ArrayList expected = new ArrayList();
        for (Object code : AssetCatalog.getGroup(portfolio)) {
            StockQuote quote = HistoryCache.getInstrument((String) code);
            if (quote != null && quote.finalCapital > 1)
                expected.add(code);
        }
        Collections.sort(expected);
        assertEquals(expected.size(), found.getRowCount());

        onEdt(() -> found.setRowSelectionInterval(0, 0));
        String first = found.getValueAt(0, 0).toString().trim();
        StandIn.click(shown(window.getContentPane(), "Visualizar gráfico"));
        ChartFrame chart = StandIn.window(ChartFrame.class);
        assertEquals(first, chart.getChartConfig().name);

        StandIn.click(StandIn.button(window.getContentPane(), "Salvar portfólio"));
        PortfolioSaveDialog save = StandIn.window(PortfolioSaveDialog.class);
        StandIn.click(StandIn.button(save.getContentPane(), "OK"));
        assertEquals("É necessário especificar o nome do portfólio.", StandIn.takeMessage());
        onEdt(() -> ((JTextField) StandIn.get(save, "nameField")).setText("Acima de 1"));
        StandIn.click(StandIn.button(save.getContentPane(), "OK"));
        assertEquals("Portfólio salvo com sucesso.", StandIn.takeMessage());
        assertEquals(expected, AssetCatalog.getGroup("Acima de 1"));
    }

    /**
     * Two rules of group 1 that never hold together: the group criterion OU lets one decide, in
     * the screening and in the firing.
     */
    @Test
    public void groupCriteriaLetOneRuleOfAGroupDecide() throws Exception {
        AlarmsWindow window = openAlarms();
        AlarmEditDialog edit = newAlarm(window);
        StandIn.click(StandIn.button(edit.getContentPane(), "Inserir"));
        fixedValueRule("1", 2, 1);
        StandIn.click(StandIn.button(edit.getContentPane(), "Inserir"));
        fixedValueRule("1", 4, 1);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        String portfolio = (String) controller.searchOptions.getSelectedItem();
        search(window, portfolio);
        assertEquals("Nenhum ativo localizado para a(s) regra(s) selecionada(s).", StandIn.takeMessage());

        onEdt(() -> {
            ((JTabbedPane) StandIn.get(window, "tabs")).setSelectedIndex(0);
            ((JTable) StandIn.get(window, "runningTable")).setRowSelectionInterval(0, 0);
        });
        StandIn.click(StandIn.button(window.getContentPane(), "Alterar"));
        StandIn.waitFor(edit::isShowing, 10000);
        StandIn.click(StandIn.button(edit.getContentPane(), "Grupos"));
        GroupCriteriaDialog groups = StandIn.window(GroupCriteriaDialog.class);
        onEdt(() -> ((JComboBox) StandIn.get(groups, "group1Operator")).setSelectedIndex(1));
        StandIn.click(StandIn.button(groups.getContentPane(), "OK"));
        waitClosed(groups);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        ChartSpec alarm = (ChartSpec) DataStore.getEntries().get(0);
        assertTrue(alarm.flags[0]);
        // armed while false, it fires now that it holds
        assertEquals(alarm.name + " - Alarme disparado !", StandIn.takeMessage());
        JTable found = search(window, portfolio);
        StandIn.waitFor(() -> found.getRowCount() > 0, 10000);
    }

    /**
     * "Alarme de rompimento" on a trend line of the chart that falls through today's candle:
     * above it when the alarm is made (so it arms), inside it seconds later, when it fires.
     */
    @Test
    public void breakoutAlarmOfADrawingFiresWhenTheCandleReachesTheLine() throws Exception {
        ChartCanvas canvas = controller.charts[0].getChart();
        String code = ((Asset) StandIn.get(canvas, "instrument")).code;
        StockQuote quote = HistoryCache.getInstrument(code);
        ChartElement line = new ChartElement();
        line.setType(3);
        // the drawing keeps minutes: the line starts at this minute, and is made to pass the
        // middle of the candle eight seconds from now, falling by the candle's range in 6 s
        long now = System.currentTimeMillis();
        long start = now / 60000 * 60000;
        double high = quote.open, low = quote.close, slope = -(high - low) / 6000;
        double y1 = (high + low) / 2 - slope * (now + 8000 - start);
        line.date1 = java.util.Calendar.getInstance();
        line.date1.setTimeInMillis(start);
        line.date2 = java.util.Calendar.getInstance();
        line.date2.setTimeInMillis(start + 600000);
        line.y1 = y1;
        line.y2 = y1 + slope * 600000;
        onEdt(() -> {
            canvas.editedItem = line;
            canvas.actionPerformed(new ActionEvent(StandIn.get(canvas, "breakoutAlarmItem"), 0, ""));
        });
        ChartSpec alarm = (ChartSpec) DataStore.getEntries().get(0);
        assertTrue(alarm.isSimple());
        assertEquals(alarm.kind, line.highlight);
        assertEquals(code + " - Alarme disparado !", StandIn.takeMessage());
        ChartSpec fired = (ChartSpec) DataStore.getSchedules().get(0);
        assertTrue(System.currentTimeMillis() - fired.endDate.getTimeInMillis() < 60000);
        assertEquals(alarm.toString(), new ChartSpec(fired.toString()).toString());
    }

    /** At the login the alarms come back from the stand-in (LOADALARM) as they were saved. */
    @Test
    public void savedAlarmsComeBackAsTheLoginLoadsThem() throws Exception {
        AlarmsWindow window = openAlarms();
        ChartSpec alarm = insertAlarm(window, "1", 2, true);
        String text = kept();
        onEdt(() -> {
            DataStore.getEntries().clear();
            DataStore.load(controller.account, controller.client.loadAlarm(controller.account.code));
        });
        assertEquals(1, DataStore.getEntries().size());
        assertEquals(alarm.toString(), DataStore.getEntries().get(0).toString());
        assertEquals(text, DataStore.getStringValue());
    }

    /** "Preço Maior Preço" one candle back: the assets that closed above the previous close. */
    @Test
    public void ruleAgainstAnIndicatorWithOffsetComparesPastCandles() throws Exception {
        AlarmsWindow window = openAlarms();
        AlarmEditDialog edit = newAlarm(window);
        RuleDialog rule = newRule(edit);
        onEdt(() -> {
            ((JComboBox) StandIn.get(rule, "groupCombo")).setSelectedIndex(0);
            ((JComboBox) StandIn.get(rule, "valueCombo")).setSelectedIndex(1);
            ((JTextField) StandIn.get(rule, "referenceCandleField2")).setText("1");
            ((JComboBox) StandIn.get(rule, "conditionCombo")).setSelectedIndex(2);
        });
        StandIn.click(StandIn.button(rule.getContentPane(), "OK"));
        waitClosed(rule);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        assertEquals(1, ((Rule) ((ChartSpec) DataStore.getEntries().get(0)).entries.get(0)).rightOffset);

        String portfolio = (String) controller.searchOptions.getSelectedItem();
        ArrayList expected = new ArrayList();
        for (Object code : AssetCatalog.getGroup(portfolio)) {
            StockQuote quote = HistoryCache.getInstrument((String) code);
            if (quote != null && quote.finalCapital > quote.previousFinal)
                expected.add(" " + code);
        }
        JTable found = search(window, portfolio);
        if (expected.isEmpty()) {
            assertEquals("Nenhum ativo localizado para a(s) regra(s) selecionada(s).", StandIn.takeMessage());
            return;
        }
        StandIn.waitFor(() -> found.getRowCount() > 0, 10000);
        ArrayList hits = new ArrayList();
        for (int i = 0; i < found.getRowCount(); i++)
            hits.add(found.getModel().getValueAt(i, 0));
        Collections.sort(expected);
        Collections.sort(hits);
        assertEquals(expected, hits);
    }

    /** A portfolio target makes one alarm per asset of the portfolio, once. */
    @Test
    public void alarmOnAPortfolioIsMadeForEachOfItsAssets() throws Exception {
        AlarmsWindow window = openAlarms();
        String portfolio = (String) controller.searchOptions.getSelectedItem();
        for (int round = 0; round < 2; round++) {
            AlarmEditDialog edit = newAlarm(window);
            onEdt(() -> ((JComboBox) StandIn.get(edit, "targetTypeCombo")).setSelectedIndex(1));
            if (round == 0) {
                StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
                assertEquals("É necessário selecionar um portfólio.", StandIn.takeMessage());
            }
            StandIn.click(StandIn.button(edit.getContentPane(), "Selecionar"));
            PortfolioDialog pick = StandIn.window(PortfolioDialog.class);
            onEdt(() -> {
                JComboBox combo = (JComboBox) StandIn.get(pick, "portfolioCombo");
                for (int i = 0; i < combo.getItemCount(); i++) {
                    Object item = combo.getItemAt(i);
                    if (portfolio.equals(item instanceof Asset ? ((Asset) item).code : item))
                        combo.setSelectedIndex(i);
                }
            });
            StandIn.click(StandIn.button(pick.getContentPane(), "OK"));
            waitClosed(pick);
            StandIn.click(StandIn.button(edit.getContentPane(), "Inserir"));
            fixedValueRule("1", 2);
            StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
            waitClosed(edit);
        }
        ArrayList expected = new ArrayList();
        for (Object code : AssetCatalog.getGroup(portfolio)) {
            Asset asset = AssetCatalog.getItem((String) code);
            if (asset != null && (controller.acceptsRegularAssets() || asset.kind == 5)
                    && (controller.acceptsType5Assets() || asset.kind != 5) && !expected.contains(code))
                expected.add(code);
        }
        ArrayList names = new ArrayList();
        for (Object alarm : DataStore.getEntries())
            names.add(((ChartSpec) alarm).name);
        assertEquals(expected, names);
        assertTrue(kept().contains(((ChartSpec) DataStore.getEntries().get(names.size() - 1)).toString()));
    }

    @Test
    public void screeningWithoutHitsSaysSo() throws Exception {
        AlarmsWindow window = openAlarms();
        insertAlarm(window, "1", 4, true);
        search(window, (String) controller.searchOptions.getSelectedItem());
        assertEquals("Nenhum ativo localizado para a(s) regra(s) selecionada(s).", StandIn.takeMessage());
    }

    /** "Localização de ativos": Localizar with the first registered alarm over the portfolio. */
    static JTable search(AlarmsWindow window, String portfolio) throws Exception {
        return search(window, portfolio, 1);
    }

    /** Localizar by the first setup (rule type 0) or alarm (1). */
    static JTable search(AlarmsWindow window, String portfolio, int type) throws Exception {
        onEdt(() -> ((JTabbedPane) StandIn.get(window, "tabs")).setSelectedIndex(2));
        StandIn.click(StandIn.button(window.getContentPane(), "Localizar"));
        FindAssetsDialog find = StandIn.window(FindAssetsDialog.class);
        onEdt(() -> ((JComboBox) StandIn.get(find, "ruleTypeCombo")).setSelectedIndex(-1));
        StandIn.click(StandIn.button(find.getContentPane(), "OK"));
        assertEquals("É necessário selecionar o tipo das regras.", StandIn.takeMessage());
        onEdt(() -> {
            ((JComboBox) StandIn.get(find, "ruleTypeCombo")).setSelectedIndex(type);
            ((JComboBox) StandIn.get(find, "ruleCombo")).setSelectedIndex(0);
            ((JComboBox) StandIn.get(find, "portfolioCombo")).setSelectedItem(portfolio);
        });
        StandIn.click(StandIn.button(find.getContentPane(), "OK"));
        waitClosed(find);
        return (JTable) StandIn.get(window, "searchTable");
    }

    @Test
    public void setupIsDefinedWithPasswordAndProtected() throws Exception {
        AlarmsWindow window = openAlarms();
        StandIn.click(StandIn.button(window.getContentPane(), "Setups"));
        SetupManagerDialog manager = StandIn.window(SetupManagerDialog.class);
        StandIn.click(StandIn.button(manager.getContentPane(), "Inserir"));
        RuleSetDialog editor = StandIn.window(RuleSetDialog.class);
        StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
        assertEquals("É necessário especificar o nome do setup.", StandIn.takeMessage());
        onEdt(() -> ((JTextField) StandIn.get(editor, "nameField")).setText("Acima de 1"));
        StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
        assertEquals("É necessário inserir pelo menos uma regra.", StandIn.takeMessage());
        StandIn.click(StandIn.button(editor.getContentPane(), "Inserir"));
        fixedValueRule("1", 2);
        StandIn.click(StandIn.button(editor.getContentPane(), "Senha"));
        PasswordDialog password = StandIn.window(PasswordDialog.class);
        onEdt(() -> ((JTextField) StandIn.get(password, "newPasswordField")).setText("segredo"));
        StandIn.click(StandIn.button(password.getContentPane(), "OK"));
        assertEquals("Senha de acesso ativada.", StandIn.takeMessage());
        StandIn.click(StandIn.button(editor.getContentPane(), "OK"));
        waitClosed(editor);
        StandIn.click(StandIn.button(manager.getContentPane(), "Fechar"));
        waitClosed(manager);

        IndicatorConfig setup = (IndicatorConfig) DataStore.getCategories().get(0);
        assertEquals("segredo", setup.tag);
        assertEquals(controller.getUserName(), setup.unit);
        assertTrue(kept().contains(setup.toString()));

        // as if it were shared by another user: it opens only with its password
        setup.unit = "Outro Usuario";
        StandIn.click(StandIn.button(window.getContentPane(), "Setups"));
        StandIn.waitFor(manager::isShowing, 10000);
        StandIn.click(StandIn.button(manager.getContentPane(), "Alterar"));
        PasswordDialog guard = StandIn.window(PasswordDialog.class);
        assertEquals("Setup protegido", guard.getTitle());
        onEdt(() -> ((JPasswordField) StandIn.get(guard, "passwordInput")).setText("errada"));
        StandIn.click(StandIn.button(guard.getContentPane(), "OK"));
        assertEquals("Senha não confere.", StandIn.takeMessage());
        assertFalse(editor.isShowing());
        StandIn.click(StandIn.button(manager.getContentPane(), "Alterar"));
        PasswordDialog again = StandIn.window(PasswordDialog.class);
        onEdt(() -> ((JPasswordField) StandIn.get(again, "passwordInput")).setText("segredo"));
        StandIn.click(StandIn.button(again.getContentPane(), "OK"));
        StandIn.waitFor(() -> editor.isShowing() && "Alterar setup".equals(editor.getTitle()), 10000);
        StandIn.click(StandIn.button(editor.getContentPane(), "Cancelar"));
        StandIn.click(StandIn.button(manager.getContentPane(), "Fechar"));
        waitClosed(manager);

        // an alarm takes the setup's rules ("Setups" of the alarm editor)
        AlarmEditDialog edit = newAlarm(window);
        StandIn.click(StandIn.button(edit.getContentPane(), "Setups"));
        StandIn.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof SetupManagerDialog && w.isShowing() && w != manager)
                    return true;
            return false;
        }, 10000);
        SetupManagerDialog pick = (SetupManagerDialog) StandIn.get(edit, "setupDialog");
        assertEquals("Selecionar setup", pick.getTitle());
        StandIn.click(StandIn.button(pick.getContentPane(), "OK"));
        waitClosed(pick);
        StandIn.click(StandIn.button(edit.getContentPane(), "OK"));
        waitClosed(edit);
        ChartSpec alarm = (ChartSpec) DataStore.getEntries().get(0);
        assertEquals(setup.entries.get(0).toString(), alarm.entries.get(0).toString());
        assertEquals(setup.entries.size(), alarm.entries.size());

        // the setup screens the assets like an alarm
        JTable found = search(window, (String) controller.searchOptions.getSelectedItem(), 0);
        StandIn.waitFor(() -> found.getRowCount() > 0, 10000);
    }

    @Test
    public void alarmOptionsAreCheckedAndKept() throws Exception {
        AlarmsWindow window = openAlarms();
        StandIn.click(StandIn.button(window.getContentPane(), "Opções"));
        AlarmOptionsDialog options = StandIn.window(AlarmOptionsDialog.class);
        JTextField rings = (JTextField) StandIn.get(options, "ringCountField");
        onEdt(() -> rings.setText("0"));
        StandIn.click(StandIn.button(options.getContentPane(), "OK"));
        assertEquals("O número de toques deve ser maior ou igual a 1.", StandIn.takeMessage());
        onEdt(() -> {
            rings.setText("2");
            ((JComboBox) StandIn.get(options, "soundCombo")).setSelectedIndex(0);
        });
        StandIn.click(StandIn.button(options.getContentPane(), "OK"));
        waitClosed(options);
        assertEquals(2, DataStore.getConfig().repeatCount);
        assertEquals(DataStore.getSoundFiles()[0], DataStore.getConfig().soundFile);
        assertTrue(kept().startsWith(DataStore.getConfig().toString() + "@"));
    }

    /** A rule on a VWAP band, opened again and confirmed, still compares that band. */
    @Test
    public void editedRuleKeepsItsVwapBand() throws Exception {
        AlarmsWindow window = openAlarms();
        AlarmEditDialog edit = newAlarm(window);
        RuleDialog rule = newRule(edit);
        onEdt(() -> {
            JComboBox indicators = (JComboBox) StandIn.get(rule, "indicatorCombo");
            indicators.setSelectedItem("VWAP Bands");
            Object panel = ((Object[]) StandIn.get(rule, "indicatorPanels"))[indicators.getSelectedIndex()];
            ((JComboBox) StandIn.get(panel, "seriesCombo")).setSelectedItem("Banda inferior 1");
            ((JTextField) StandIn.get(rule, "fixedValueField")).setText("1");
        });
        StandIn.click(StandIn.button(rule.getContentPane(), "OK"));
        waitClosed(rule);
        onEdt(() -> ((javax.swing.JList) StandIn.get(edit, "ruleList")).setSelectedIndex(0));
        StandIn.click(StandIn.button(edit.getContentPane(), "Alterar"));
        StandIn.window(RuleDialog.class);
        StandIn.click(StandIn.button(rule.getContentPane(), "OK"));
        waitClosed(rule);
        assertEquals(3, ((Rule) edit.alarm.entries.get(0)).leftIndicator.getSourceIndex());
        StandIn.click(StandIn.button(edit.getContentPane(), "Cancelar"));
        waitClosed(edit);
    }
}
