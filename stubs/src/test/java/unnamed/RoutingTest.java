package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Order routing turned on and off from Minha Conta, after the licence text for a real broker. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoutingTest {

    static AppController controller;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIn.stop();
    }

    private static AccountDialog openAccount() throws Exception {
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, "Minha Conta")));
        AccountDialog dialog = StandIn.window(AccountDialog.class);
        SwingUtilities.invokeAndWait(() -> dialog.tabbedPane.setSelectedIndex(dialog.tabbedPane.indexOfTab("Roteamento de Ordens")));
        return dialog;
    }

    @Test
    public void enablesAfterTheLicenceAndDisables() throws Exception {
        // the login found no session kept active: routing is off
        assertFalse(MarketState.isLoggedIn());
        AccountDialog dialog = openAccount();
        JComboBox broker = dialog.brokerCombo;
        assertEquals("XP Investimentos", broker.getSelectedItem());
        JTextField clientCode = StandIn.find((java.awt.Container) dialog.tabbedPane.getSelectedComponent(), JTextField.class);

        // a real broker asks for the client code, then for the licence
        StandIn.click(StandIn.button(dialog.getContentPane(), "Ativar"));
        assertEquals("É necessário especificar o código do cliente.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> clientCode.setText("123456"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "Ativar"));
        LicenseAgreementDialog licence = StandIn.window(LicenseAgreementDialog.class);
        String text = new String(Files.readAllBytes(Paths.get("data/doc/ContratoRotOrd.txt")));
        assertEquals(text, StandIn.find(licence.getContentPane(), JTextArea.class).getText());
        // declining leaves routing off
        StandIn.click(StandIn.button(licence.getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !licence.isShowing(), 5000);
        assertFalse(licence.confirmed);
        assertFalse(MarketState.isLoggedIn());

        StandIn.click(StandIn.button(dialog.getContentPane(), "Ativar"));
        LicenseAgreementDialog accept = StandIn.window(LicenseAgreementDialog.class);
        StandIn.click(StandIn.button(accept.getContentPane(), "Eu aceito os termos do contrato de licença"));
        StandIn.waitFor(() -> StandIn.button(accept.getContentPane(), "OK").isEnabled(), 5000);
        StandIn.click(StandIn.button(accept.getContentPane(), "OK"));
        assertEquals("Roteamento de Ordens ativado com sucesso.", StandIn.takeMessage());
        assertTrue(MarketState.isLoggedIn());
        assertNotEquals(-1, MarketState.getKeyCode());
        assertEquals(10, MarketState.getMode());
        assertEquals("XP/123456", MarketState.getSessionLabel());
        StandIn.waitFor(() -> StandIn.button(dialog.getContentPane(), "Desativar") != null, 5000);
        assertFalse(broker.isEnabled());

        // the order lists are then brought in
        StandIn.waitFor(() -> MarketState.getPositions() != null && MarketState.getAutoOrders() != null, 10000);

        StandIn.click(StandIn.button(dialog.getContentPane(), "Desativar"));
        assertEquals("Roteamento de Ordens desativado com sucesso.", StandIn.takeMessage());
        assertFalse(MarketState.isLoggedIn());
        assertEquals(-1, MarketState.getKeyCode());
        StandIn.waitFor(() -> StandIn.button(dialog.getContentPane(), "Ativar") != null, 5000);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    @Test
    public void tellsWhenTheBrokerEndsTheSession() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            controller.routingMode = 99;
            controller.routingParameter = "";
            controller.tradingEnabled = false;
            controller.requestPending = true;
            controller.routingEnableRequested = true;
        });
        StandIn.waitFor(() -> !controller.requestPending, 10000);
        assertTrue(controller.requestSucceeded);
        // a key the broker does not know: the order list answers "not logged in"
        MarketState.setKeyCode(MarketState.getKeyCode() + 1);
        assertEquals("Roteamento de Ordens foi desativado.", StandIn.takeMessage());
        assertFalse(MarketState.isLoggedIn());
    }

    @Test
    public void routingKeptActiveComesBackAtTheNextLogin() throws Exception {
        AccountDialog dialog = openAccount();
        SwingUtilities.invokeAndWait(() -> dialog.brokerCombo.setSelectedIndex(0));
        StandIn.click(StandIn.button(dialog.getContentPane(), "Manter ativado"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "Ativar"));
        assertEquals("Roteamento de Ordens ativado com sucesso.", StandIn.takeMessage());
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        int key = MarketState.getKeyCode();

        // the program starts again: no routing state, then the login loads its components
        controller.resetState();
        MarketState.setLoggedIn(false);
        new ComponentInitThread(controller).start();
        StandIn.waitFor(() -> MarketState.isLoggedIn(), 20000);
        assertEquals(key, MarketState.getKeyCode());
        assertEquals(99, MarketState.getMode());
        assertEquals("Simulador", MarketState.getSessionLabel());
        assertTrue(MarketState.isTradingEnabled());
    }
}
