/*
 * Modal dialog that lets the user choose, for each of eight rule groups, whether all rules must
 * hold (E) or at least one must (OU); each choice is stored as one boolean per group. The
 * constructor builds eight label and combo pairs at fixed positions, preselects each combo from
 * the criteria array passed in and centers the window. On OK or Enter, actionPerformed builds a
 * fresh eight-element array from the combo selections, sets confirmed and hides the window; Cancel
 * or Esc only hides it. Because the dialog is modal, the caller reads confirmed and criteria after
 * setVisible(true) returns.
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
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
final class GroupCriteriaDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private JButton okButton;
    private JButton cancelButton;

    /**
     * One combo per group. Index 0 is the E option and index 1 is the OU option, and both the
     * preselection and the OK handler rely on that index order.
     */
    private JComboBox group1Operator;
    private JComboBox group2Operator;
    private JComboBox group3Operator;
    private JComboBox group4Operator;
    private JComboBox group5Operator;
    private JComboBox group6Operator;
    private JComboBox group7Operator;
    private JComboBox group8Operator;

    private Color backgroundColor = new Color(230, 230, 230);
    private boolean firstTime = true;
    /**
     * Result flag read by the caller; it stays false on Cancel or Esc.
     */
    boolean confirmed = false;
    /**
     * Holds the caller's array until OK replaces it with a new array, so the caller must read this
     * field rather than its own array to see the new choices. After Cancel it is still the array
     * that was passed in.
     */
    boolean[] criteria = null;


    GroupCriteriaDialog(Window parent, boolean[] criteria)
    {
        super(parent);

        this.criteria = criteria;
        setModal(true);
        setLayout(null);
        // The fixed 442 height leaves room for the eight rows, spaced 45 pixels apart from y=12,
        // and for the buttons at y=375.
        setSize(334, 442);
        setResizable(false);

        addWindowListener(this);
        setTitle("Definir critério dos grupos");

        // Define a cor de fundo e os atalhos do teclado
        getContentPane().setBackground(backgroundColor);
        getRootPane().registerKeyboardAction(this, "ESC",   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),  JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Both bindings arrive with the root pane as the source and these strings as the command,
        // which actionPerformed checks.
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),  JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Cria todos os componentes da janela
        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);

        JLabel group1Label = new JLabel("Grupo 1");
        JLabel group2Label = new JLabel("Grupo 2");
        JLabel group3Label = new JLabel("Grupo 3");
        JLabel group4Label = new JLabel("Grupo 4");
        JLabel group5Label = new JLabel("Grupo 5");
        JLabel group6Label = new JLabel("Grupo 6");
        JLabel group7Label = new JLabel("Grupo 7");
        JLabel group8Label = new JLabel("Grupo 8");

        group1Operator = new JComboBox();
        // The order of these two items matters: true in the criteria array maps to index 1 (OU)
        // and false maps to index 0 (E).
        group1Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group1Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group2Operator = new JComboBox();
        group2Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group2Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group3Operator = new JComboBox();
        group3Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group3Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group4Operator = new JComboBox();
        group4Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group4Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group5Operator = new JComboBox();
        group5Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group5Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group6Operator = new JComboBox();
        group6Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group6Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group7Operator = new JComboBox();
        group7Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group7Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        group8Operator = new JComboBox();
        group8Operator.addItem("Todas as regras devem ser verdadeiras (E)");
        group8Operator.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

        // Define a posição dos componentes na janela
        group1Label.setBounds(14,  12, 100, 14);
        group1Operator.setBounds(14,  27, 300, 20);

        group2Label.setBounds(14,  57, 100, 14);
        group2Operator.setBounds(14,  72, 300, 20);

        group3Label.setBounds(14, 102, 100, 14);
        group3Operator.setBounds(14, 117, 300, 20);

        group4Label.setBounds(14, 147, 100, 14);
        group4Operator.setBounds(14, 162, 300, 20);

        group5Label.setBounds(14, 192, 100, 14);
        group5Operator.setBounds(14, 207, 300, 20);

        group6Label.setBounds(14, 237, 100, 14);
        group6Operator.setBounds(14, 252, 300, 20);

        group7Label.setBounds(14, 282, 100, 14);
        group7Operator.setBounds(14, 297, 300, 20);

        group8Label.setBounds(14, 327, 100, 14);
        group8Operator.setBounds(14, 342, 300, 20);

        okButton.setBounds( 240, 375, 75, 24);
        cancelButton.setBounds( 153, 375, 75, 24);

        // Adiciona todos os componentes na janela
        add(group1Label);
        add(group1Operator);

        add(group2Label);
        add(group2Operator);

        add(group3Label);
        add(group3Operator);

        add(group4Label);
        add(group4Operator);

        add(group5Label);
        add(group5Operator);

        add(group6Label);
        add(group6Operator);

        add(group7Label);
        add(group7Operator);

        add(group8Label);
        add(group8Operator);

        add(cancelButton);
        add(okButton);

        // The first five groups are read from any array of at least five elements; a null or
        // shorter array leaves them at E. For example, {true, false, false, false, false} selects
        // OU for group 1 and E for every other group.
        if(this.criteria != null && this.criteria.length >= 5 && this.criteria[0])
            group1Operator.setSelectedIndex(1);
        else
            group1Operator.setSelectedIndex(0);

        if(this.criteria != null && this.criteria.length >= 5 && this.criteria[1])
            group2Operator.setSelectedIndex(1);
        else
            group2Operator.setSelectedIndex(0);

        if(this.criteria != null && this.criteria.length >= 5 && this.criteria[2])
            group3Operator.setSelectedIndex(1);
        else
            group3Operator.setSelectedIndex(0);

        if(this.criteria != null && this.criteria.length >= 5 && this.criteria[3])
            group4Operator.setSelectedIndex(1);
        else
            group4Operator.setSelectedIndex(0);

        if(this.criteria != null && this.criteria.length >= 5 && this.criteria[4])
            group5Operator.setSelectedIndex(1);
        else
            group5Operator.setSelectedIndex(0);

        // Groups 6 to 8 need an array of at least eight elements. A five-element array therefore
        // sets only the first five groups and leaves these three at E.
        if(this.criteria != null && this.criteria.length >= 8 && this.criteria[5])
            group6Operator.setSelectedIndex(1);
        else
            group6Operator.setSelectedIndex(0);

        if(this.criteria != null && this.criteria.length >= 8 && this.criteria[6])
            group7Operator.setSelectedIndex(1);
        else
            group7Operator.setSelectedIndex(0);

        if(this.criteria != null && this.criteria.length >= 8 && this.criteria[7])
            group8Operator.setSelectedIndex(1);
        else
            group8Operator.setSelectedIndex(0);

        // Centraliza a janela na tela
        Rectangle bounds = getBounds();
        Dimension screen = getToolkit().getScreenSize();

        setLocation((screen.width - bounds.width) / 2, (screen.height - bounds.height) / 2);

        UiUtils.applyFonts(this);
    }

    /**
     * Button clicks and the root-pane key bindings share this handler; the source and command pair
     * decides which branch runs.
     */
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        String comm = event.getActionCommand();

        if(source.equals(cancelButton) || (source.equals(getRootPane()) && comm.equals("ESC")))
        {
            // Cancel leaves both confirmed and criteria as they were.
            setVisible(false);

        }
        else if(source.equals(okButton) || (source.equals(getRootPane()) && comm.equals("ENTER")))
        {
            // A new array is allocated, so the result has eight entries even when a shorter or
            // null array came in.
            criteria = new boolean[8];

            // Index 0 (E) gives false and any other index gives true, which matches the
            // preselection in the constructor.
            if(group1Operator.getSelectedIndex() == 0)
                criteria[0] = false;
            else
                criteria[0] = true;

            if(group2Operator.getSelectedIndex() == 0)
                criteria[1] = false;
            else
                criteria[1] = true;

            if(group3Operator.getSelectedIndex() == 0)
                criteria[2] = false;
            else
                criteria[2] = true;

            if(group4Operator.getSelectedIndex() == 0)
                criteria[3] = false;
            else
                criteria[3] = true;

            if(group5Operator.getSelectedIndex() == 0)
                criteria[4] = false;
            else
                criteria[4] = true;

            if(group6Operator.getSelectedIndex() == 0)
                criteria[5] = false;
            else
                criteria[5] = true;

            if(group7Operator.getSelectedIndex() == 0)
                criteria[6] = false;
            else
                criteria[6] = true;

            if(group8Operator.getSelectedIndex() == 0)
                criteria[7] = false;
            else
                criteria[7] = true;

            // The flag is set before the window is hidden, so it is already true when the caller's
            // setVisible(true) returns.
            confirmed = true;
            setVisible(false);
        }
    }

    /**
     * Focus goes to OK on the first activation only, so a later reactivation does not pull focus
     * away from a combo the user was editing.
     */
    public final void windowActivated(WindowEvent event)
    {
        if(firstTime)
        {
            firstTime = false;
            okButton.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent event)                                                                                                                                                                              {}
    public final void windowClosed(WindowEvent event)                                                                                                                                                                              {}
    public final void windowClosing(WindowEvent event)                                                                                                                                                                             {}
    public final void windowIconified(WindowEvent event)                                                                                                                                                                           {}
    public final void windowDeactivated(WindowEvent event)                                                                                                                                                                         {}
    public final void windowDeiconified(WindowEvent event)                                                                                                                                                                         {}
}
