/*
 * Modal dialog that asks how indexing divides prices: everything by the close, or each of open,
 * high, low and close by its counterpart. The constructor turns the incoming division code into
 * the selected radio button. OK or Enter turns the selection back into division, 0 for close-based
 * and 1 for pair-based, and sets confirmado. Cancel or Escape only hides, leaving both fields as
 * they were.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

final class IndexingOptionsDialog extends AutoSizeDialog implements
        ActionListener, WindowListener {

    private Color background = new Color(236, 236, 236);
    private JButton btOK, btCancelar;
    private JRadioButton closeBasedRadio, pairBasedRadio;
    /**
     * Any value other than 0 selects the pair-based radio, so an input of 2 comes back as 1 after
     * OK.
     */
    int division = 0;
    boolean confirmado = false;
    /**
     * Makes OK take the focus only on the first activation.
     */
    private boolean primeira = true;

    IndexingOptionsDialog(Window pai, int selectedDivision) {
        super(pai);

        division = selectedDivision;
        setModal(true);
        setLayout(null);
        setSize(264, 144);
        setResizable(false);
        setTitle("Opções de indexação");
        getRootPane().registerKeyboardAction(this, "ESC",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        UiUtils.setAppIcons(this);
        JPanel pnl2 = new JPanel();
        pnl2.setLayout(null);
        // Sized to the full dialog from getWidth and getHeight, which is why setSize has to come
        // earlier in the constructor.
        pnl2.setBounds(0, 0, getWidth(), getHeight());
        pnl2.setBackground(background);
        btOK = new JButton("OK");
        btCancelar = new JButton("Cancelar");
        closeBasedRadio = new JRadioButton(
                "Dividir tudo pelo fechamento (fch)");
        pairBasedRadio = new JRadioButton(
                "Dividir abe/abe, max/max, min/min e fch/fch");
        closeBasedRadio.setOpaque(false);
        pairBasedRadio.setOpaque(false);
        closeBasedRadio.setBounds(10, 14, 250, 17);
        pairBasedRadio.setBounds(10, 40, 250, 17);
        // The group keeps the two choices exclusive, and the constructor selects one of them, so
        // exactly one is selected from the start.
        ButtonGroup bg = new ButtonGroup();
        bg.add(closeBasedRadio);
        bg.add(pairBasedRadio);
        btCancelar.setBounds(91, 75, 74, 24);
        btOK.setBounds(175, 75, 70, 24);
        btOK.addActionListener(this);
        btCancelar.addActionListener(this);
        pnl2.add(closeBasedRadio);
        pnl2.add(pairBasedRadio);
        pnl2.add(btCancelar);
        pnl2.add(btOK);
        add(pnl2);
        addWindowListener(this);
        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();
        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
        UiUtils.applyFonts((Container) this);
        if (division == 0) {
            closeBasedRadio.setSelected(true);
        } else {
            pairBasedRadio.setSelected(true);
        }
    }

    public final void actionPerformed(ActionEvent ace) {
        Object origem = ace.getSource();
        String actionCommand = ace.getActionCommand();
        // Ignores keyboard actions and clicks that arrive while the dialog is hidden, so a stray
        // Enter leaves division unchanged.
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
            // Hiding comes first, but division and confirmado are still set in this same handler
            // call.
            setVisible(false);
            if (closeBasedRadio.isSelected()) {
                division = 0;
            } else {
                division = 1;
            }
            confirmado = true;
        }
    }

    public final void windowActivated(WindowEvent windowEvent) {
        if (primeira) {
            primeira = false;
            btOK.requestFocus();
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
