/*
 * Modal dialog that gets a portfolio name, with the mode chosen by originalIndex. When it is -1,
 * the dialog inserts a new portfolio and offers a combo, copied from the caller's combo, to pick a
 * portfolio to import assets from. Any other value renames the entry at that index, and the field
 * is pre-filled with its current name. OK or Enter requires text. It rejects names found in
 * AssetCatalog and names equal to another entry in the caller's combo. It then sets accepted, name
 * and importSourceIndex and hides. The caller reads these after its modal setVisible(true)
 * returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class PortfolioNameDialog extends AutoSizeDialog implements ActionListener, WindowListener {

    private Color background = new Color(230, 230, 230);
    private JButton cancelButton;
    private JButton okButton;
    private JTextField nameField;
    /**
     * The caller's combo: its items are copied into sourceCombo and compared for duplicates, but
     * this dialog does not modify it.
     */
    private JComboBox portfolioCombo;
    private JComboBox sourceCombo;
    boolean accepted = false;
    private boolean firstTime = true;
    /**
     * -1 means insert; otherwise it is the index of the portfolio being renamed. That index is
     * skipped in the duplicate check, so keeping the same name is allowed.
     */
    private int originalIndex = -1;
    /**
     * Selected index of sourceCombo at OK. It is -1 when no source was picked, and in rename mode,
     * where sourceCombo stays empty.
     */
    int importSourceIndex = -1;
    /**
     * Set only on accept; it holds the text as returned by UiUtils.readText.
     */
    String name;

    /**
     * Cria a janela.
     */
    PortfolioNameDialog(Window owner, JComboBox remainingPortfolios, int originalIndex) {
        super(owner);

        this.portfolioCombo = remainingPortfolios;
        this.originalIndex = originalIndex;

        init();
    }

    /**
     * Inicializa os componentes necessários.
     */
    private void init() {
        setModal(true);
        setLayout(null);
        setResizable(false);
        addWindowListener(this);

        getContentPane().setBackground(background);

        //Escape deve fechar para simular o botão Cancelar
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        //Enter simula o botão OK.
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel nameLabel = new JLabel("Nome");
        JLabel sourceLabel = new JLabel("Importar ativos de...");

        nameField = new JTextField();

        TextInputFilter nameFilter = new TextInputFilter(50);

        nameFilter.upperCase = true;
        nameField.addKeyListener(nameFilter);
        sourceCombo = new JComboBox();
        // The drop-down shows up to 20 rows before it scrolls.
        sourceCombo.setMaximumRowCount(20);

        nameLabel.setBounds(14, 12, 200, 14);
        sourceLabel.setBounds(14, 57, 200, 14);
        nameField.setBounds(14, 27, 387, 20);
        sourceCombo.setBounds(14, 72, 387, 21);
        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);

        //Adiciona todos os componentes
        add(nameLabel);
        add(nameField);
        add(sourceLabel);
        add(sourceCombo);
        add(cancelButton);
        add(okButton);

        // The two modes differ in height (185 vs 139). In rename mode the import row is hidden, so
        // the buttons move up by 46 px (y 115 vs 69).
        if (originalIndex == -1) { //Inserção
            setSize(421, 185);
            setTitle("Inserir portfólio");

            // The copy keeps positions aligned: sourceCombo index i is portfolioCombo index i, so
            // importSourceIndex can be used on the caller's combo.
            for (int i = 0; i < portfolioCombo.getItemCount(); i++) {
                sourceCombo.addItem(portfolioCombo.getItemAt(i));
            }

            // No source is preselected, so importing happens only if the user picks one.
            sourceCombo.setSelectedIndex(-1);

            okButton.setBounds(327, 115, 75, 24);
            cancelButton.setBounds(240, 115, 75, 24);
        } else {
            setSize(421, 139);
            setTitle("Alterar nome do portfólio");

            sourceLabel.setVisible(false);
            sourceCombo.setVisible(false);
            okButton.setBounds(327, 69, 75, 24);
            cancelButton.setBounds(240, 69, 75, 24);
            // Here originalIndex must be a valid index of portfolioCombo.
            nameField.setText(portfolioCombo.getItemAt(originalIndex).toString());
        }

        //Centraliza a janela na tela
        Rectangle bounds = getBounds();
        Dimension screenSize = getToolkit().getScreenSize();

        // Runs after setSize in both branches, so each height is centred correctly. For example,
        // 1920x1080 with a 421x185 dialog gives (749, 447).
        setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);

        UiUtils.applyFonts(this);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String command = event.getActionCommand();

        if (source.equals(cancelButton) || (source.equals(getRootPane()) && command.equals("ESC"))) {
            this.setVisible(false);
        } else if (source.equals(okButton) || (source.equals(getRootPane()) && command.equals("ENTER"))) {
            if (!UiUtils.requireText(this, nameField, "É necessário especificar o nome.")) {
                return;
            }

            String name;

            //Impede a inserção de nomes iguais a ativos.
            if (AssetCatalog.getItem(name = UiUtils.readText(nameField)) != null) {
                UiUtils.showWarning(this, "Não é possível inserir um portfólio com nome de ativo.");
                nameField.requestFocus();
                return;
            }

            if (portfolioCombo != null) {
                // Case-sensitive comparison with each entry's toString, skipping originalIndex.
                // For example, renaming entry 2 to its own name passes, but renaming it to the
                // name of entry 0 is refused.
                for (int i = 0; i < portfolioCombo.getItemCount(); i++) {
                    if (i != originalIndex) {
                        if (name.equals(portfolioCombo.getItemAt(i).toString())) {
                            UiUtils.showWarning(this, "Já existe um portfólio com esse nome.");
                            nameField.requestFocus();
                            return;
                        }
                    }
                }
            }

            // Results are written only after every check passes; Cancel and Escape leave them as
            // they were.
            this.accepted = true;

            this.name = name;
            this.importSourceIndex = sourceCombo.getSelectedIndex();
            this.setVisible(false);
        }
    }

    @Override
    public final void windowActivated(WindowEvent event) {
        // Focus goes to the name field only on the first activation.
        if (firstTime) {
            firstTime = false;
            nameField.requestFocus();
        }
    }

    /**
     * This and the remaining WindowListener methods have empty bodies to satisfy the interface.
     */
    @Override
    public final void windowOpened(WindowEvent event) {
    }

    @Override
    public final void windowClosed(WindowEvent event) {
    }

    @Override
    public final void windowClosing(WindowEvent event) {
    }

    @Override
    public final void windowIconified(WindowEvent event) {
    }

    @Override
    public final void windowDeactivated(WindowEvent event) {
    }

    @Override
    public final void windowDeiconified(WindowEvent event) {
    }
}
