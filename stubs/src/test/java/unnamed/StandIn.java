package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the server stand-in in its own process on 127.0.0.1:4522 (the port the client
 * keeps), points the program at it, and finds and drives the program's windows.
 */
final class StandIn {

    static final String URL = "http://127.0.0.1:4522/";

    private static Process server;

    /** Starts a fresh stand-in (its state lives only in that process). */
    static void start() throws Exception {
        // the program of a rerun's first pass logs out, so that its reconnects name no user
        if (AppController.getInstance() != null && AppController.getInstance().client != null)
            AppController.getInstance().client.logout();
        stop();
        // a rerun of a failed test starts the class again: the windows of its first pass go
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ChartFrame && w.isShowing()) // its close stops its timer
                    w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
                w.dispose();
            }
        });
        File data = new File("data").getAbsoluteFile();
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dstubs.data=" + data, "-cp", System.getProperty("java.class.path"), "stubs.QuoteServerStub");
        builder.redirectErrorStream(true).redirectOutput(new File("target/stand-in.log"));
        server = builder.start();
        System.setProperty(AppController.SERVER_PROPERTY, URL);
        // The program's local files (~/investcharts) go to a folder of this build, not the user's.
        new File("target/home").mkdirs();
        System.setProperty("user.home", new File("target/home").getAbsolutePath());
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", 4522)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    /** Starts the program as its main does and logs in through the login dialog. */
    static AppController logIn(String email, String password) throws Exception {
        com.selsatec.SelsaTec.main(new String[0]);
        LoginDialog dialog = window(LoginDialog.class);
        javax.swing.JTextField emailField = find(dialog.getContentPane(), javax.swing.JTextField.class);
        javax.swing.JPasswordField passwordField = find(dialog.getContentPane(), javax.swing.JPasswordField.class);
        SwingUtilities.invokeAndWait(() -> {
            emailField.setText(email);
            passwordField.setText(password);
        });
        click(button(dialog.getContentPane(), "OK"));
        waitFor(() -> AppController.getInstance().chartsLoaded, 30000);
        return AppController.getInstance();
    }

    static void stop() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        RuntimeException last = null;
        while (true) {
            try {
                if (condition.getAsBoolean())
                    return;
            } catch (RuntimeException e) {
                last = e; // read while the event thread rebuilds it: not yet
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out", last);
            Thread.sleep(100);
        }
    }

    /** The first showing window of the class, waited for. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                    return true;
                }
            return false;
        }, 20000);
        return type.cast(found[0]);
    }

    /** The message of the showing option pane, waited for; the pane is then closed. */
    static String takeMessage() throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (pane[0] = find(w, JOptionPane.class)) != null)
                    return true;
            return false;
        }, 20000);
        String message = String.valueOf(pane[0].getMessage());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane[0]).dispose());
        return message;
    }

    /** Closes every dialog still showing (after a test that failed). */
    static void closeDialogs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof java.awt.Dialog && w.isShowing())
                    w.dispose();
        });
    }

    /** A field of a window, whatever its access. */
    static Object get(Object owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The file chooser showing in some window, waited for. */
    static javax.swing.JFileChooser chooser() throws Exception {
        javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (chooser[0] = find(w, javax.swing.JFileChooser.class)) != null)
                    return true;
            return false;
        }, 20000);
        return chooser[0];
    }

    static <T extends Component> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T inner = find((Container) c, type);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    static AbstractButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton inner = button((Container) c, text);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /** Clicks later on the event thread, so that a modal dialog it opens doesn't hold the test. */
    /** Clicks the button of that text in the showing option pane. */
    static void answer(String option) throws Exception {
        AbstractButton[] button = new AbstractButton[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane;
                if (w.isShowing() && (pane = find(w, JOptionPane.class)) != null && (button[0] = button(pane, option)) != null)
                    return true;
            }
            return false;
        }, 20000);
        SwingUtilities.invokeAndWait(button[0]::doClick);
    }

    /**
     * Clicks a row of a table as the mouse does (clicks 2: a double click): press, release and
     * click, each through the table's window, which hands it to the component under the point.
     */
    static void clickRow(javax.swing.JTable table, int row, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.scrollRectToVisible(table.getCellRect(row, 0, true)));
        Window window = SwingUtilities.getWindowAncestor(table);
        int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
        for (int count = 1; count <= clicks; count++)
            for (int id : ids) {
                int n = count;
                SwingUtilities.invokeAndWait(() -> {
                    java.awt.Rectangle cell = table.getCellRect(row, 0, true);
                    java.awt.Point p = SwingUtilities.convertPoint(table, cell.x + 4, cell.y + cell.height / 2, window);
                    window.dispatchEvent(new MouseEvent(window, id, System.currentTimeMillis(),
                            id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, n, false, MouseEvent.BUTTON1));
                });
            }
    }

    /** "Compartilhar" of a backtest or robot window: the login typed in the share dialog, then OK. */
    static void share(Container pane, String user) throws Exception {
        click(button(pane, "Compartilhar"));
        ShareDialog dialog = window(ShareDialog.class);
        javax.swing.JTextField login = find(dialog.getContentPane(), javax.swing.JTextField.class);
        SwingUtilities.invokeAndWait(() -> login.setText(user));
        click(button(dialog.getContentPane(), "OK"));
    }

    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }
}
