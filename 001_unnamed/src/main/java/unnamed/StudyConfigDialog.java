/*
 * Modal dialog wrapping a DrawingsPanel for a chart toolbar, built by the first setStudy call and
 * afterwards re-pointed with setChart. OK or Enter succeeds only when the panel validates its
 * inputs. The dialog then hides, has the panel persist its drawings, deletes each id in the
 * panel's removedIds from DataStore, notifies the listener with a ChangeEvent whose source is
 * ItemGraficoConfigEnd, and queues a StudyDelayedRefresh. The three getters read panel fields.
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StudyConfigDialog extends AutoSizeDialog implements ActionListener,
        WindowListener {

    private Color background = new Color(236, 236, 236);
    private boolean primeira = true;
    private DrawingsPanel studyPanel;
    private JButton btOK, btCancelar;
    private ChartToolbar item = null;
    private ChangeListener listener = null;
    private boolean inicializado = false;

    StudyConfigDialog(Window parent, ChartToolbar item, ChangeListener listener) {
        super(parent);
        this.listener = listener;
        setStudy(item);
    }

    /**
     * The constructor calls setStudy, which builds studyPanel on that first call, so these getters
     * never find it null.
     */
    final String getStudyName() {
        return studyPanel.studyCode;
    }

    /**
     * Returns the panel's list itself, not a copy.
     */
    final ArrayList getItemList() {
        return studyPanel.visibleDrawings;
    }

    final ArrayList getSelectedItems() {
        return studyPanel.drawingList;
    }

    final void setStudy(ChartToolbar item) {
        // Reset on each call, so the study list regains focus when the reused dialog is next
        // activated.
        primeira = true;
        this.item = item;
        if (!inicializado) {
            setModal(true);
            setLayout(null);
            setSize(590, 426);
            setResizable(false);
            setTitle("Configurar estudo");
            getRootPane().registerKeyboardAction(this, "ESC",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            getRootPane().registerKeyboardAction(this, "ENTER",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            UiUtils.setAppIcons(this);
            JPanel pnlConteudo = new JPanel();
            pnlConteudo.setLayout(null);
            pnlConteudo.setBounds(0, 0, getWidth(), getHeight());
            pnlConteudo.setBackground(background);
            studyPanel = new DrawingsPanel(this.item, true, null);
            studyPanel.setBounds(0, 0, 582, 340);
            btOK = new JButton("OK");
            btCancelar = new JButton("Cancelar");
            JPanel pnlRodape = new JPanel();
            pnlRodape.setLayout(null);
            pnlRodape.setOpaque(false);
            pnlRodape.setBounds(-10, 344, 650, 80);
            pnlRodape.setBorder(new TitledBorder(""));
            btCancelar.setBounds(419, 359, 74, 24);
            btOK.setBounds(502, 359, 70, 24);
            btOK.addActionListener(this);
            btCancelar.addActionListener(this);
            pnlConteudo.add(studyPanel);
            pnlConteudo.add(pnlRodape);
            pnlConteudo.add(btCancelar);
            pnlConteudo.add(btOK);
            add(pnlConteudo);
            addWindowListener(this);
            Rectangle r = getBounds();
            Dimension d = getToolkit().getScreenSize();
            setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
            UiUtils.applyFonts((Container) this);
            studyPanel.rebuildList();
            inicializado = true;
        } else {
            // Later calls reuse the panel and only hand it the new toolbar.
            studyPanel.setChart(this.item);
        }
    }

    public final void actionPerformed(ActionEvent ace) {
        Object origem = ace.getSource();
        String actionCommand = ace.getActionCommand();
        // Drops Enter, Escape or clicks that arrive after the dialog is hidden.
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
            // On a failed validation the dialog stays open and nothing is persisted or deleted.
            if (studyPanel.validateInputs()) {
                setVisible(false);
                // Steps run in a fixed order: persist, then delete the removed ids, then notify
                // the listener, then queue the refresh.
                studyPanel.persistDrawings();
                ArrayList ii = studyPanel.removedIds;
                // Each element is cast to Integer; a null or empty list skips the loop.
                if (ii != null && ii.size() > 0) {
                    for (int i = 0; i < ii.size(); i++) {
                        DataStore.removeEntryById(
                                ((Integer) ii.get(i)).intValue());
                    }
                }
                if (listener != null) {
                    listener.stateChanged(new ChangeEvent("ItemGraficoConfigEnd"));
                }
                // Posted with invokeLater, so the refresh runs after this event handler returns;
                // its run method then sleeps 250 milliseconds before refreshing.
                SwingUtilities.invokeLater(new StudyDelayedRefresh(this));
            }
        }
    }

    public final void windowActivated(WindowEvent windowEvent) {
        if (primeira) {
            studyPanel.studyList.requestFocus();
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
