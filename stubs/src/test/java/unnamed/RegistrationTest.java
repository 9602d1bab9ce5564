package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsatec.SelsaTec;

/**
 * A new account from the login dialog: registration, the e-mail verification code, the personal
 * data, then logged in with it; its next login shows the notice that the trial ends soon, and My
 * Account shows the data given.
 */
public class RegistrationTest {

    private static String home;

    @BeforeClass
    public static void startServer() throws Exception {
        home = AccountTest.useTemporaryHome();
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
        System.setProperty("user.home", home);
    }

    @Test
    public void createsAnAccountAndLogsInWithIt() throws Exception {
        SelsaTec.main(new String[0]);
        LoginDialog login = StandIn.window(LoginDialog.class);
        StandIn.click(StandIn.button(login.getContentPane(), "Nova Conta"));

        AccountRegistrationDialog registration = StandIn.window(AccountRegistrationDialog.class);
        assertEquals("Nova Conta (Teste Gr\u00e1tis)", registration.getTitle());
        Container pane = registration.getContentPane();
        JComboBox type = StandIn.find(pane, JComboBox.class);
        SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(0));
        List<JTextField> fields = AccountTest.all(pane, JTextField.class);
        List<JPasswordField> passwords = AccountTest.all(pane, JPasswordField.class);
        // a CPF that is already registered is refused by the server at the end; first a bad one here
        AccountTest.setText(fields.get(0), "12345678900");
        AccountTest.setText(fields.get(1), "Maria Nova");
        AccountTest.setText(fields.get(2), "nova@selsatec.local");
        AccountTest.setText(passwords.get(0), "senha99");
        AccountTest.setText(passwords.get(1), "senha99");
        StandIn.click(StandIn.button(pane, "OK"));
        assertEquals("CPF inv\u00e1lido.", StandIn.takeMessage());
        AccountTest.setText(fields.get(0), "39053344705");
        StandIn.click(StandIn.button(pane, "OK"));

        AccountCodeDialog codeDialog = StandIn.window(AccountCodeDialog.class);
        JTextField codeField = StandIn.find(codeDialog.getContentPane(), JTextField.class);
        AccountTest.setText(codeField, "000000x");
        StandIn.click(StandIn.button(codeDialog.getContentPane(), "OK"));
        assertEquals("O c\u00f3digo de verifica\u00e7\u00e3o n\u00e3o confere.", StandIn.takeMessage());
        Pattern sent = Pattern.compile("verification code for nova@selsatec.local: (\\d+)");
        StandIn.waitFor(() -> sent.matcher(AccountTest.log()).find(), 5000);
        Matcher m = sent.matcher(AccountTest.log());
        m.find();
        AccountTest.setText(codeField, m.group(1));
        StandIn.click(StandIn.button(codeDialog.getContentPane(), "OK"));

        AccountDialog data = StandIn.window(AccountDialog.class);
        assertEquals("Nova Conta de Usu\u00e1rio", data.getTitle());
        assertEquals(1, data.tabbedPane.getTabCount());
        assertEquals("nova@selsatec.local", AccountTest.all((Container) data.tabbedPane.getComponentAt(0), JTextField.class).get(0).getText());
        SwingUtilities.invokeAndWait(() -> {
            data.addressField.setText("RUA DAS FLORES");
            data.numberField.setText("100");
            data.neighborhoodField.setText("CENTRO");
            data.zipField.setText("01001000");
            data.cityField.setText("SAO PAULO");
            data.stateCombo.setSelectedIndex(24);
            data.mobileAreaCodeField.setText("11");
            data.mobileField.setText("987654321");
            data.birthDateField.setText("10/03/1990");
        });
        StandIn.click(data.acceptCheckbox);
        StandIn.waitFor(() -> data.saveButton.isEnabled(), 5000);
        StandIn.click(data.saveButton);
        assertEquals("Conta de usu\u00e1rio cadastrada com sucesso.", StandIn.takeMessage());

        StandIn.waitFor(() -> AppController.getInstance().chartsLoaded, 30000);
        AppController controller = AppController.getInstance();
        assertEquals("Maria Nova", controller.getUserName());
        assertEquals("nova@selsatec.local", controller.account.code);

        // the next login with the new account: the trial ends in a few days, and My Account shows the data
        controller.accountService.logout();
        LoginDialog next = AccountTest.showLoginDialog(controller.accountService);
        AccountTest.setText(StandIn.find(next.getContentPane(), JTextField.class), "nova@selsatec.local");
        AccountTest.setText(StandIn.find(next.getContentPane(), JPasswordField.class), "senha99");
        StandIn.click(StandIn.button(next.getContentPane(), "OK"));
        StandIn.waitFor(() -> next.confirmed, 10000);
        new LoginThread(controller, next).start();
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, TRIAL_DAYS);
        assertEquals(String.format("Sua assinatura vence em %td/%tm/%tY.", until, until, until), StandIn.takeMessage());
        assertTrue(controller.account.url.contains("v\u00e1lido at\u00e9"));

        AccountTest.menu("Minha Conta");
        AccountDialog mine = StandIn.window(AccountDialog.class);
        List<JTextField> shown = AccountTest.all((Container) mine.tabbedPane.getComponentAt(0), JTextField.class);
        assertEquals("nova@selsatec.local", shown.get(0).getText());
        assertEquals("Maria Nova", shown.get(1).getText());
        assertEquals("RUA DAS FLORES", mine.addressField.getText());
        assertEquals("100", mine.numberField.getText());
        assertEquals("CENTRO", mine.neighborhoodField.getText());
        assertEquals("S\u00e3o Paulo", mine.stateNameField.getText());
        assertEquals("10/03/1990", mine.birthDateField.getText());
        StandIn.click(mine.closeButton);
        StandIn.waitFor(() -> !mine.isShowing(), 5000);
    }

    /** The length of the stand-in's free trial (stubs.Accounts.TRIAL_DAYS). */
    private static final int TRIAL_DAYS = 5;
}
