/*
 * Modal dialog wrapping an IndicatorListPanel for a chart toolbar, built once and then reused. Its
 * first setIndicator call creates the window and the panel; later calls only point the existing
 * panel at the new toolbar. On OK or Enter the panel must validate its parameters. The dialog then
 * hides, copies the panel's groups and applyToAll into selection and alterado, and notifies the
 * listener with a ChangeEvent whose source is the string IndConfigEnd. Cancel or Escape only
 * hides.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class IndicatorConfigDialog extends AutoSizeDialog implements
        ActionListener, WindowListener {

    private Color background = new Color(236, 236, 236);
    private boolean primeira = true;
    private IndicatorListPanel indicatorPanel;
    private JButton btOK, btCancelar;
    private ChartToolbar indic = null;
    private ChangeListener listener = null;
    /**
     * Neither setIndicator nor Cancel resets selection or alterado, so after reuse they can still
     * hold an earlier accepted session's values.
     */
    ArrayList selection = null;
    /**
     * Guards the one-time construction of the window in setIndicator.
     */
    private boolean inicializado = false;
    boolean alterado = false;

    IndicatorConfigDialog(Window parent, ChartToolbar indic,
            ChangeListener listener) {
        super(parent);
        this.listener = listener;
        setIndicator(indic);
    }

    final void setIndicator(ChartToolbar indic) {
        // Reset on every call, so the indicator list takes focus again the next time the reused
        // dialog is activated.
        primeira = true;
        this.indic = indic;
        if (!inicializado) {
            setModal(true);
            setLayout(null);
            setSize(590, 426);
            setResizable(false);
            setTitle("Configurar indicador");
            getRootPane().registerKeyboardAction(this, "ESC",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            getRootPane().registerKeyboardAction(this, "ENTER",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            UiUtils.setAppIcons(this);
            JPanel pnl2 = new JPanel();
            pnl2.setLayout(null);
            pnl2.setBounds(0, 0, getWidth(), getHeight());
            pnl2.setBackground(background);
            // The panel receives the toolbar through its constructor only on the first call; later
            // calls go through setContainer instead.
            indicatorPanel = new IndicatorListPanel(this, this.indic, true);
            indicatorPanel.setBounds(0, 0, 582, 340);
            btOK = new JButton("OK");
            btCancelar = new JButton("Cancelar");
            JPanel pnl3 = new JPanel();
            pnl3.setLayout(null);
            pnl3.setOpaque(false);
            pnl3.setBounds(-10, 344, 650, 80);
            pnl3.setBorder(new TitledBorder(""));
            btCancelar.setBounds(419, 359, 74, 24);
            btOK.setBounds(502, 359, 70, 24);
            btOK.addActionListener(this);
            btCancelar.addActionListener(this);
            pnl2.add(indicatorPanel);
            pnl2.add(pnl3);
            pnl2.add(btCancelar);
            pnl2.add(btOK);
            add(pnl2);
            addWindowListener(this);
            Rectangle r = getBounds();
            Dimension d = getToolkit().getScreenSize();
            setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
            UiUtils.applyFonts((Container) this);
            indicatorPanel.rebuildList();
            inicializado = true;
        } else {
            indicatorPanel.setContainer(this.indic);
        }
    }

    public final void actionPerformed(ActionEvent ace) {
        Object origem = ace.getSource();
        String actionCommand = ace.getActionCommand();
        // Drops events that reach the hidden dialog, such as Enter or Escape after it has closed.
        if (!isVisible()) {
            return;
        }
        if (origem.equals(btCancelar)
                || (origem.equals(getRootPane())
                        && actionCommand.equals("ESC"))) {
            setVisible(false);
        } else if (origem.equals(btOK)
                || (origem.equals(getRootPane()) && actionCommand
                        .equals("ENTER"))) {
            // A failed validation leaves the dialog open and selection and alterado untouched.
            if (indicatorPanel.validateParameters()) {
                setVisible(false);
                // Stores a reference to the panel's own list, so later changes the panel makes to
                // groups also show through selection.
                selection = indicatorPanel.groups;
                alterado = indicatorPanel.applyToAll;
                // A null listener is allowed; the notification is then skipped.
                if (listener != null) {
                    listener.stateChanged(new ChangeEvent("IndConfigEnd"));
                }
            }
        }
    }

    public final void windowActivated(WindowEvent windowEvent) {
        if (primeira) {
            indicatorPanel.indicatorList.requestFocus();
            primeira = false;
        }
    }

    public final void windowOpened(WindowEvent windowEvent) {
    }

    public final void windowClosed(WindowEvent windowEvent) {
    }

    public final void windowClosing(WindowEvent windowEvent) {
    }

    public final void windowIconified(WindowEvent windowEvent) {
    }

    public final void windowDeactivated(WindowEvent windowEvent) {
    }

    public final void windowDeiconified(WindowEvent windowEvent) {
    }
}
