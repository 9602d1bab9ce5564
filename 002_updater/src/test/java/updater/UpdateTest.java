/*
 * Tests Update.main against a throwaway home and application folder, with user.home pointed at the
 * temporary home for the length of each call. Each test writes an old jar and records its path in
 * investcharts/AppPath.db. The first test adds a runnable SelsaTec.new beside it. It expects the
 * jar to hold the new bytes, neither .new nor .bak to remain, and the new jar to start. The second
 * test gives no replacement and expects the old jar to stay as it was.
 */
package updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Main class of the "new version": leaves a file beside its own jar when it is started. */
    public static class Relaunched {
        public static void main(String[] args) throws Exception {
            // The code source is the jar this class was started from, so the marker lands beside
            // the swapped jar in appDir.
            File jar = new File(Relaunched.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            new File(jar.getParentFile(), "relaunched").createNewFile();
        }
    }

    @Test
    public void swapsInTheNewJarDropsTheBackupAndRelaunches() throws Exception {
        File home = tmp.newFolder("home");
        File appDir = tmp.newFolder("app");
        File jar = new File(appDir, "SelsaTec.jar");
        Files.write(jar.toPath(), "old version".getBytes());
        File newJar = new File(appDir, "SelsaTec.new");
        writeRunnableJar(newJar);
        byte[] newContent = Files.readAllBytes(newJar.toPath());

        File appHome = new File(home, "investcharts");
        appHome.mkdirs();
        Files.write(new File(appHome, "AppPath.db").toPath(), jar.getPath().getBytes());

        update(home);

        assertArrayEquals(newContent, Files.readAllBytes(jar.toPath()));
        assertFalse(newJar.exists());
        assertFalse(new File(appDir, "SelsaTec.bak").exists());
        File marker = new File(appDir, "relaunched");
        // The relaunch runs in another process and can finish after update returns, so this polls
        // up to 100 times at 100 ms, about ten seconds.
        for (int i = 0; i < 100 && !marker.exists(); i++)
            Thread.sleep(100);
        assertTrue("the new version was started", marker.exists());
    }

    @Test
    public void keepsTheJarWhenTheNewOneCannotTakeItsPlace() throws Exception {
        File home = tmp.newFolder("home");
        File jar = new File(tmp.newFolder("app"), "SelsaTec.jar");
        Files.write(jar.toPath(), "old version".getBytes());
        new File(home, "investcharts").mkdirs();
        Files.write(new File(home, "investcharts/AppPath.db").toPath(), jar.getPath().getBytes());

        // no SelsaTec.new beside it: the failure message is shown and closed
        Thread closer = new Thread(() -> {
            try {
                while (true) {
                    // update(home) runs on the test thread, so this second thread closes any
                    // showing dialog, queuing dispose on the Swing event thread. Being a daemon,
                    // it cannot keep the JVM alive.
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing())
                            SwingUtilities.invokeLater(w::dispose);
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
        });
        closer.setDaemon(true);
        closer.start();
        try {
            update(home);
        } finally {
            // The interrupt wakes Thread.sleep with InterruptedException, which leaves the loop.
            closer.interrupt();
        }

        assertArrayEquals("old version".getBytes(), Files.readAllBytes(jar.toPath()));
    }

    private static void update(File home) {
        // The old home is restored in finally, so later tests see the real home even if
        // Update.main throws.
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            Update.main(new String[0]);
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    private static void writeRunnableJar(File file) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Relaunched.class.getName());
        // Turns the binary class name into a jar path, for example updater.UpdateTest$Relaunched
        // becomes updater/UpdateTest$Relaunched.class.
        String entry = Relaunched.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest);
             InputStream in = UpdateTest.class.getClassLoader().getResourceAsStream(entry)) {
            // The jar holds only this class file and a manifest naming it as Main-Class, which is
            // all it needs to start.
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
            out.closeEntry();
        }
    }
}
