/*
 * Lets the user pick which table columns are visible on five tabs, and keeps every choice in one
 * flat boolean array, colunasVisiveis, which holds the result once the modal dialog closes. The
 * combo box drives seven shared check boxes. Each tab switch first saves the boxes into the old
 * tab's slice of the array, then relabels and reloads them for the new tab. OK or Enter checks
 * that each tab keeps at least one column before setting confirmado; Cancel or Escape only hides.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

final class ColumnsDialog extends AutoSizeDialog implements ActionListener,
        WindowListener {

    private Color background = new Color(230, 230, 230);
    /**
     * Set only after every tab passes validation; colunasVisiveis is also edited during tab
     * switches, so this flag alone says whether the edits were accepted.
     */
    boolean confirmado = false;
    private boolean primeira = true;
    /**
     * Layout of the 32 slots: Negócios 0–6, Compradores 7–13, Vendedores 14–20, Saldo 21–27,
     * Volume no Preço 28–31.
     */
    boolean[] colunasVisiveis = null;
    /**
     * Start index of the tab whose values the boxes show; it is -1 until the first combo event, so
     * the first save is skipped.
     */
    private int pos = -1;
    private JComboBox cbAba;
    private JCheckBox[] checks;
    /**
     * Labels per tab; a null entry, or an index past the array end, hides that check box. neg
     * belongs to this instance, so nulling its last label affects only this dialog.
     */
    private String neg[] = {"Nº", "Hora", "Preço", "Qtde.", "Comprador",
            "Vendedor", "Agressão"};
    private String bol[] = {"Cód.", "Corretora", "Negócios", "Preço",
            "Qtde.", "Volume", "%"};
    private String fxq[] = {"Preço", "Qtde.", "Volume", "Gráfico"};
    private JButton btOK;
    private JButton btCancelar;

    ColumnsDialog(Window pai, boolean[] colunas, boolean visibleA) {
        super(pai);
        // Missing input defaults to visible: with a 10-entry colunas, slots 10–31 stay true, and
        // entries past index 31 are ignored.
        colunasVisiveis = new boolean[7 * 4 + 4];
        for (int i = 0; i < colunasVisiveis.length; i++) {
            colunasVisiveis[i] = true;
        }
        if (colunas != null && colunas.length > 0) {
            for (int i = 0; i < colunas.length; i++) {
                if (i < colunasVisiveis.length) {
                    colunasVisiveis[i] = colunas[i];
                }
            }
        }
        // Hiding Agressão also shrinks the Negócios validation range in actionPerformed to slots
        // 0–5, while slot 6 keeps its stored value.
        if (!visibleA) {
            neg[6] = null;
        }
        inicializar();
    }

    private void inicializar() {
        setModal(true);
        setLayout(null);
        setSize(194, 300);
        setResizable(false);
        addWindowListener(this);
        setTitle("Exibição de colunas");
        getContentPane().setBackground(background);
        getRootPane().registerKeyboardAction(this, "ESC",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        JLabel lbAba = new JLabel("Aba");
        lbAba.setBounds(14, 12, 100, 14);
        cbAba = new JComboBox();
        cbAba.addItem("Negócios");
        cbAba.addItem("Compradores");
        cbAba.addItem("Vendedores");
        cbAba.addItem("Saldo");
        cbAba.addItem("Volume no Preço");
        cbAba.setBounds(14, 27, 160, 21);
        btOK = new JButton("OK");
        btOK.addActionListener(this);
        btOK.setBounds(100, 234, 75, 24);
        btCancelar = new JButton("Cancelar");
        btCancelar.addActionListener(this);
        btCancelar.setBounds(13, 234, 75, 24);
        JPanel pnlColunas = new JPanel();
        pnlColunas.setLayout(null);
        pnlColunas.setBackground(background);
        pnlColunas.setBounds(12, 55, 164, 169);
        pnlColunas.setBorder(new TitledBorder("Colunas"));
        // Seven boxes cover the widest tab; tabs with fewer labels hide the rest.
        checks = new JCheckBox[7];
        for (int i = 0; i < checks.length; i++) {
            checks[i] = new JCheckBox();
            checks[i].setOpaque(false);
            checks[i].setBounds(10, 22 + i * 20, 200, 17);
            pnlColunas.add(checks[i]);
        }
        add(lbAba);
        add(cbAba);
        add(pnlColunas);
        add(btCancelar);
        add(btOK);
        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();
        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
        UiUtils.applyFonts((Container) this);
        // The listener is added only after the boxes exist. setSelectedIndex(0) still fires an
        // action event although index 0 is already selected, and that event fills the boxes for
        // the first tab.
        cbAba.addActionListener(this);
        cbAba.setSelectedIndex(0);
    }

    public final void actionPerformed(ActionEvent ace) {
        Object origem = ace.getSource();
        String actionCommand = ace.getActionCommand();
        if (origem.equals(btCancelar)
                || (origem.equals(getRootPane())
                        && actionCommand.equals("ESC"))) {
            setVisible(false);
        } else if (origem.equals(btOK)
                || (origem.equals(getRootPane()) && actionCommand
                        .equals("ENTER"))) {
            // Saves the tab on screen first, so its unsaved clicks count in the checks below.
            salvarChecks();
            int neg = 7;
            if (this.neg[6] == null) {
                neg = 6;
            }
            // Each call covers one tab's slice; the first empty one switches to that tab, warns
            // and keeps the dialog open.
            if (!existeSelecionadoS(0, neg, 0)) {
                return;
            }
            if (!existeSelecionadoS(7, 14, 1)) {
                return;
            }
            if (!existeSelecionadoS(14, 21, 2)) {
                return;
            }
            if (!existeSelecionadoS(21, 28, 3)) {
                return;
            }
            if (!existeSelecionadoS(28, 32, 4)) {
                return;
            }
            confirmado = true;
            setVisible(false);
        } else if (origem.equals(cbAba)) {
            // Must run before pos changes, or the old tab's clicks would be written into the new
            // tab's slots.
            salvarChecks();
            String texts[] = null;
            if (cbAba.getSelectedIndex() == 0) { // Negócios
                pos = 0;
                texts = neg;
            } else if (cbAba.getSelectedIndex() == 1) { // Compradores
                pos = 7;
                texts = bol;
            } else if (cbAba.getSelectedIndex() == 2) { // Vendedores
                pos = 14;
                texts = bol;
            } else if (cbAba.getSelectedIndex() == 3) { // Saldo
                pos = 21;
                texts = bol;
            } else { // Volume no preço
                pos = 28;
                texts = fxq;
            }
            // For Volume no Preço only boxes 0–3 show, so pos + i never exceeds 31.
            for (int i = 0; i < checks.length; i++) {
                if (i < texts.length && texts[i] != null) {
                    checks[i].setVisible(true);
                    checks[i].setText(texts[i]);
                    checks[i].setSelected(colunasVisiveis[pos + i]);
                } else {
                    checks[i].setVisible(false);
                }
            }
        }
    }

    /**
     * Counts true slots from fun up to, but not including, f1. On zero it selects tab f2, which
     * through actionPerformed saves and reloads the boxes, shows the warning and returns false.
     * Example: if slots 7–13 are all false and f2 is 1, Compradores is shown.
     */
    private boolean existeSelecionadoS(int fun, int f1, int f2) {
        int sel = 0;
        boolean retorno = true;
        for (int i = fun; i < f1; i++) {
            if (colunasVisiveis[i]) {
                sel++;
            }
        }
        if (sel == 0) {
            retorno = false;
            cbAba.setSelectedIndex(f2);
            UiUtils.showWarning(this,
                    "É necessário selecionar pelo menos uma coluna.");
        }
        return retorno;
    }

    private void salvarChecks() {
        // Only visible boxes write back, so hidden slots, such as a hidden Agressão, keep their
        // earlier value.
        if (pos != -1) {
            for (int i = 0; i < checks.length; i++) {
                if (checks[i].isVisible()) {
                    colunasVisiveis[pos + i] = checks[i].isSelected();
                }
            }
        }
    }

    /**
     * Gives OK the focus on the first activation only.
     */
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
