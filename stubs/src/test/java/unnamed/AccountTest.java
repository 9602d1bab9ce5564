package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.selsatec.SelsaTec;

/**
 * Session and account: the answers of the login, the forgotten password, the login with the
 * remembered e-mail and the auto-login flag, My Account with "Limpar dados/cache", the password
 * change, About, keep-alive, reconnect and logout, and the failure after the login wait.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    private static String home;
    private static AppController controller;

    @BeforeClass
    public static void startServer() throws Exception {
        home = useTemporaryHome();
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
        System.setProperty("user.home", home);
    }

    /** Points the program's ~/investcharts at a fresh folder; returns the old user.home. */
    static String useTemporaryHome() throws Exception {
        String old = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        return old;
    }

    static Path appFile(String name) {
        return new File(UiUtils.getAppFile(name)).toPath();
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** The components of exactly this class, in the order they were added. */
    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c.getClass() == type)
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    static void setText(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    /** A login dialog on the given client, shown (modal) later on the event thread. */
    static LoginDialog showLoginDialog(QuoteServerClient client) throws Exception {
        LoginDialog dialog = onEdt(() -> new LoginDialog(AppController.getWindow(), client, false, false, null));
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        StandIn.waitFor(dialog::isShowing, 20000);
        return dialog;
    }

    /** Types e-mail and password into the dialog, presses OK, and returns the message shown. */
    static String tryLogin(LoginDialog dialog, String email, String password) throws Exception {
        setText(StandIn.find(dialog.getContentPane(), JTextField.class), email);
        setText(StandIn.find(dialog.getContentPane(), JPasswordField.class), password);
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        return StandIn.takeMessage();
    }

    static void menu(String command) {
        SwingUtilities.invokeLater(() -> AppController.getInstance()
                .actionPerformed(new ActionEvent(AppController.getInstance(), ActionEvent.ACTION_PERFORMED, command)));
    }

    @Test
    public void a_answersOfTheLogin() throws Exception {
        // remember e-mail from the last start: the dialog shows it
        UiUtils.writeAppFile("Login.db", ("0\n1\n" + UiUtils.encode("-demo@selsatec.local")).getBytes());
        SelsaTec.main(new String[0]);
        LoginDialog start = StandIn.window(LoginDialog.class);
        assertEquals("demo@selsatec.local", StandIn.find(start.getContentPane(), JTextField.class).getText());
        QuoteServerClient client = AppController.getInstance().accountService;

        LoginDialog dialog = showLoginDialog(client);
        assertEquals("Sua conta de usu\u00e1rio foi bloqueada.", tryLogin(dialog, "bloqueado@selsatec.local", "demo123"));
        assertFalse(dialog.isShowing());
        assertFalse(dialog.confirmed);

        dialog = showLoginDialog(client);
        assertEquals("Sua conta de usu\u00e1rio foi desativada.", tryLogin(dialog, "desativado@selsatec.local", "demo123"));
        assertFalse(dialog.confirmed);

        dialog = showLoginDialog(client);
        assertEquals("Sua assinatura venceu em 31/05/2024", tryLogin(dialog, "vencido@selsatec.local", "demo123"));
        assertFalse(dialog.confirmed);

        dialog = showLoginDialog(client);
        assertEquals("Seu per\u00edodo de teste gratuito terminou", tryLogin(dialog, "teste@selsatec.local", "demo123"));
        assertFalse(dialog.confirmed);

        LoginDialog last = showLoginDialog(client);
        assertEquals("e-mail ou senha inv\u00e1lidos.", tryLogin(last, "ninguem@selsatec.local", "demo123"));
        assertEquals("Depois de 3 tentativas consecutivas erradas, sua conta ser\u00e1 bloqueada.", StandIn.takeMessage());
        assertTrue(last.isShowing());
        StandIn.click(StandIn.button(last.getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !last.isShowing(), 5000);

        // after Cancel, "Conta / Login" shows the login dialog again (the next test logs in with it)
        StandIn.click(StandIn.button(start.getContentPane(), "Cancelar"));
        StandIn.waitFor(() -> !start.isShowing(), 5000);
        menu("Login");
        LoginDialog again = StandIn.window(LoginDialog.class);
        assertTrue(again != start);
        assertEquals("demo@selsatec.local", StandIn.find(again.getContentPane(), JTextField.class).getText());
    }

    @Test
    public void b_forgottenPassword() throws Exception {
        QuoteServerClient client = AppController.getInstance().accountService;
        for (String email : new String[] { "demo@selsatec.local", "ninguem@selsatec.local" }) {
            LoginDialog dialog = showLoginDialog(client);
            setText(StandIn.find(dialog.getContentPane(), JTextField.class), email);
            JLabel link = null;
            for (Component c : dialog.getContentPane().getComponents())
                if (c instanceof HoverLabel)
                    link = (JLabel) c;
            MouseEvent click = new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
            SwingUtilities.invokeLater(() -> dialog.mouseClicked(click));
            String message = StandIn.takeMessage();
            if (email.startsWith("demo")) {
                assertEquals("Sua senha foi enviada para o seu endere\u00e7o de e-mail.", message);
                StandIn.waitFor(() -> log().contains("password of demo@selsatec.local: demo123"), 5000);
            } else {
                assertEquals("Falha no envio da senha para o seu endere\u00e7o de e-mail.", message);
            }
            assertFalse(dialog.isShowing());
        }
    }

    static String log() {
        try {
            return new String(Files.readAllBytes(new File("target/stand-in.log").toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void c_logsInAndKeepsTheChoicesForTheNextStart() throws Exception {
        LoginDialog start = StandIn.window(LoginDialog.class);
        List<JCheckBox> boxes = all(start.getContentPane(), JCheckBox.class);
        assertFalse(boxes.get(0).isSelected());
        assertTrue(boxes.get(1).isSelected());
        SwingUtilities.invokeAndWait(() -> boxes.get(0).setSelected(true));
        setText(StandIn.find(start.getContentPane(), JPasswordField.class), "demo123");
        StandIn.click(StandIn.button(start.getContentPane(), "OK"));

        StandIn.waitFor(() -> AppController.getInstance().chartsLoaded, 30000);
        controller = AppController.getInstance();
        assertEquals("Usuario Demo", controller.getUserName());
        assertTrue(controller.account.url.startsWith("Bovespa Tempo Real"));
        // the reconnect after the refused logins is no lost session: news and name stay after the refresher's first rounds
        JLabel status = (JLabel) StandIn.get(controller, "statusLabel");
        StandIn.waitFor(() -> "Usuario Demo".equals(status.getText()), 10000);
        Thread.sleep(4000);
        assertEquals("Usuario Demo", status.getText());
        assertTrue(controller.newsTable.getRowCount() > 0);

        StandIn.waitFor(() -> Files.exists(appFile("Login.db")) && read("Login.db").startsWith("1\n1\n"), 10000);
        String token = read("Login.db").split("\n")[2];
        assertEquals(controller.account.category, token);
        assertTrue(UiUtils.decode(token).endsWith("-demo@selsatec.local"));

        // the same account on another program is answered "in use"
        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        LoginDialog dialog = showLoginDialog(other);
        assertEquals("Seu login j\u00e1 est\u00e1 em uso.", tryLogin(dialog, "demo@selsatec.local", "demo123"));
        assertFalse(dialog.confirmed);
        other.close();
    }

    static String read(String name) {
        try {
            return new String(Files.readAllBytes(appFile(name)));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void d_myAccountAndClearingTheCache() throws Exception {
        Files.write(appFile("HstD-PETR4.db"), new byte[] { 1 });
        Files.write(appFile("Tmt-20260101.db"), new byte[] { 1 });
        menu("Minha Conta");
        AccountDialog dialog = StandIn.window(AccountDialog.class);
        JTabbedPane tabs = dialog.tabbedPane;
        assertEquals("Cadastro", tabs.getTitleAt(0));
        assertEquals("Assinaturas", tabs.getTitleAt(1));
        assertEquals("Configura\u00e7\u00f5es", tabs.getTitleAt(2));
        List<JTextField> fields = all((Container) tabs.getComponentAt(0), JTextField.class);
        assertEquals("demo@selsatec.local", fields.get(0).getText());
        assertEquals("Usuario Demo", fields.get(1).getText());
        List<JLabel> subscriptions = all((Container) tabs.getComponentAt(1), JLabel.class);
        assertTrue(subscriptions.get(0).getText().startsWith("Bovespa Tempo Real"));
        assertTrue(subscriptions.get(1).getText().startsWith("BMF Tempo Real"));
        assertTrue(subscriptions.get(2).getText().startsWith("Base de Dados"));

        StandIn.click(StandIn.button((Container) tabs.getComponentAt(2), "Limpar dados/cache"));
        StandIn.waitFor(() -> !Files.exists(appFile("HstD-PETR4.db")) && !Files.exists(appFile("Tmt-20260101.db")), 10000);
        assertFalse(StandIn.button((Container) tabs.getComponentAt(2), "Limpar dados/cache").isEnabled());
        assertFalse(controller.cancelled);

        StandIn.click(dialog.closeButton);
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);
    }

    @Test
    public void e_changesThePassword() throws Exception {
        menu("Alterar Senha");
        PasswordChangeDialog dialog = StandIn.window(PasswordChangeDialog.class);
        List<JPasswordField> fields = all(dialog.getContentPane(), JPasswordField.class);
        String[][] tries = {
                { "abc", "abc", "A senha deve ter pelo menos 6 caracteres." },
                { "abc/def", "abc/def", "A senha n\u00e3o pode conter barra: /" },
                { "nova1234", "nova4321", "Senha n\u00e3o confere." },
                { "demo123", "demo123", "Voce n\u00e3o pode repetir as \u00faltimas 6 senhas." },
                { "nova1234", "nova1234", "Senha alterada com sucesso." } };
        for (String[] t : tries) {
            setText(fields.get(0), t[0]);
            setText(fields.get(1), t[1]);
            StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
            assertEquals(t[2], StandIn.takeMessage());
        }
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);
        assertTrue(dialog.passwordChanged);

        // the new password is the one the server takes now (answered "in use", as the program holds the login)
        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        assertEquals("0", other.login("demo@selsatec.local", "demo123").category);
        assertEquals("11", other.login("demo@selsatec.local", "nova1234").category);
        other.close();
    }

    @Test
    public void f_about() throws Exception {
        menu("Sobre");
        AboutDialog dialog = StandIn.window(AboutDialog.class);
        assertEquals("Sobre", dialog.getTitle());
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 5000);
    }

    @Test
    public void g_keepAliveReconnectAndLogout() throws Exception {
        QuoteServerClient client = controller.client;
        String key = client.sessionKey;
        client.pingServer();
        assertFalse(client.isSessionExpired());
        assertFalse(client.needsReconnect());
        assertTrue(client.reconnect());
        assertFalse(key.equals(client.sessionKey));
        // a session the server no longer knows (as after its restart): the keep-alive reconnects
        client.sessionKey = "DEAD";
        client.pingServer();
        assertFalse("DEAD".equals(client.sessionKey));
        // the workspace reload that the refresher makes after a reconnect would race the next test's status line
        client.consumeReconnected();

        client.logout();
        QuoteServerClient other = new QuoteServerClient(new URL(StandIn.URL));
        DatedEntry entry = other.login("demo@selsatec.local", "nova1234");
        assertEquals("Usuario Demo", entry.name);
        other.logout();
        other.close();
    }

    @Test
    public void h_failureAfterTheLoginWait() throws Exception {
        // a login that cannot finish: LoginThread logs out, says so and shows the login again
        LoginDialog broken = onEdt(() -> new LoginDialog(AppController.getWindow(), controller.accountService, false, false, null));
        broken.account = null;
        new LoginThread(controller, broken).start();
        LoginDialog again = StandIn.window(LoginDialog.class);
        assertNotNull(again);
        JLabel status = (JLabel) StandIn.get(controller, "statusLabel");
        StandIn.waitFor(() -> "Aten\u00e7\u00e3o: ocorreu um falha na opera\u00e7\u00e3o de login.".equals(status.getText()), 5000);
        assertNull(controller.account);
        StandIn.click(StandIn.button(again.getContentPane(), "Cancelar"));
    }
}
