package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsatec.SelsaTec;

/** The start: the login dialog, a wrong password, then the main window with quotes and a chart. */
public class LoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void logsInAndShowsQuotesAndAChart() throws Exception {
        SelsaTec.main(new String[0]);
        LoginDialog dialog = StandIn.window(LoginDialog.class);
        JTextField email = StandIn.find(dialog.getContentPane(), JTextField.class);
        JPasswordField password = StandIn.find(dialog.getContentPane(), JPasswordField.class);

        SwingUtilities.invokeAndWait(() -> {
            email.setText("demo@selsatec.local");
            password.setText("errada");
        });
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        assertEquals("e-mail ou senha inválidos.", StandIn.takeMessage());
        StandIn.takeMessage();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.confirmed);

        SwingUtilities.invokeAndWait(() -> password.setText("demo123"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));

        AppController controller = AppController.getInstance();
        StandIn.waitFor(() -> controller.chartsLoaded && controller.quoteTable.getRowCount() > 0
                && controller.charts[0].getChart().charts != null, 30000);
        assertEquals("Usuario Demo", controller.getUserName());
        ArrayList portfolio = AssetCatalog.getGroup((String) controller.searchOptions.getSelectedItem());
        assertEquals(portfolio.size(), controller.quoteTable.getRowCount());
        String symbol = controller.charts[0].settings.name;
        assertEquals(portfolio.get(0), symbol);
        assertNotNull(HistoryCache.getBars(symbol, TimeFrame.Diario, 0));
        assertFalse(controller.charts[0].getChart().charts.isEmpty());
    }
}
