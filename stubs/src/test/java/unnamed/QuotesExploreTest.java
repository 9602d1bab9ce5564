package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class QuotesExploreTest {
    static void menu(AppController c, String cmd) {
        SwingUtilities.invokeLater(() -> c.actionPerformed(new ActionEvent(new Object(), 0, cmd)));
    }
    static void dump(JTable t, String name) {
        System.out.println("TABLE " + name + " rows=" + t.getRowCount() + " cols=" + t.getColumnCount());
        for (int r = 0; r < Math.min(5, t.getRowCount()); r++) {
            StringBuilder b = new StringBuilder();
            for (int c = 0; c < t.getColumnCount(); c++) b.append(t.getValueAt(r, c)).append(" | ");
            System.out.println("  " + b);
        }
    }
    static void dumpAll(java.awt.Container w, String prefix) {
        for (java.awt.Component c : w.getComponents()) {
            if (c instanceof JTable) dump((JTable) c, prefix + c.getClass().getSimpleName());
            else if (c instanceof java.awt.Container) dumpAll((java.awt.Container) c, prefix);
        }
    }
    @Test
    public void explore() throws Exception {
        StandIn.start();
        try {
            AppController c = StandIn.logIn("demo@selsatec.local", "demo123");
            Thread.sleep(2000);
            dump(c.quoteTable, "quotes");
            dump(c.newsTable, "news");
            for (String cmd : new String[] { "Livro de Ofertas", "Times & Trades", "Resumo do Mercado", "Proventos" }) {
                System.out.println("=== " + cmd);
                menu(c, cmd);
                Thread.sleep(4000);
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w != SwingUtilities.getWindowAncestor(c)) {
                        System.out.println("WINDOW " + w.getClass().getSimpleName());
                        dumpAll(w, "");
                        w.dispose();
                    }
            }
        } finally {
            StandIn.stop();
        }
    }
}
