// Short example of a host for the SelsaTec applet: it does the browser's part and no more. It gives
// the applet a stub whose code base is the server's URL (first argument, default
// http://127.0.0.1:4522/), puts it in a frame, and calls init() and start().
//
//   java -cp 001_unnamed/target/SelsaTec.jar examples/AppletHost.java http://127.0.0.1:4522/

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

import com.selsatec.MainApplet;

public class AppletHost {

    public static void main(String[] args) throws Exception {
        final URL codeBase = new URL(args.length > 0 ? args[0] : "http://127.0.0.1:4522/");
        MainApplet applet = new MainApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame(applet.getAppletInfo());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1024, 800);
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
