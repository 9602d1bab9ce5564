/*
 * Modal dialog where the user picks one export category from a combo box whose entries depend on
 * five constructor flags. The caller builds it, shows it, and after the modal call returns reads
 * getResult and getSelectedOption. OK or Enter stores the chosen item's text and sets the result;
 * Cancel or Escape only hide the dialog. Every component gets absolute bounds from running x and y
 * counters, and the window is centred on the screen.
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

final class ExportDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Stays false unless OK or Enter is accepted with a selection, so callers must check it before
     * using selectedOption.
     */
    private boolean result = false;
    /**
     * Lets windowActivated move focus to OK only on the first activation, so later reactivations
     * keep the user's own focus.
     */
    private boolean firstTime = true;
    private JComboBox optionCombo;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Display text of the chosen combo entry; it stays empty until OK succeeds.
     */
    String selectedOption = "";
    private boolean showQuotes = false;
    private boolean showNews = false;
    private boolean showOffers = false;
    private boolean showTimesTrades = false;
    private boolean showOrders = false;

    ExportDialog(Window parent, boolean showQuotes, boolean showNews, boolean showOffers, boolean showTimesTrades, boolean showOrders)
    {
        super(parent);
        this.showQuotes = showQuotes;
        this.showNews = showNews;
        this.showOffers = showOffers;
        this.showTimesTrades = showTimesTrades;
        this.showOrders = showOrders;
        // Running layout cursor: y moves down past each row, so the buttons land at 12 + 15 + 24 +
        // 12 = 63.
        int x = 14;
        int y = 12;

        this.setModal(true);

        // With no layout manager, each child appears only where its setBounds call puts it.
        this.setLayout(null);
        this.setSize(195, 128);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Exportar");

        this.getContentPane().setBackground(this.backgroundColor);

        // Both keys are bound on the root pane with their own command strings, so actionPerformed
        // sees the root pane as the source and tells ESC from ENTER by the command.
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel optionLabel = new JLabel("Opção");
        optionLabel.setBounds(x, y, 161, 14);
        y += 15;

        this.optionCombo = new JComboBox();
        this.optionCombo.setMaximumRowCount(20);
        this.optionCombo.setBounds(x, y, 161, 21);
        y += 24;

        // Only enabled categories are offered, in this fixed order; if every flag is false the
        // combo is empty and OK can never succeed.
        if(this.showQuotes)
            this.optionCombo.addItem("Cotações");
        if(this.showNews)
            this.optionCombo.addItem("Notícias");
        if(this.showOffers)
            this.optionCombo.addItem("Livro de Ofertas");
        if(this.showTimesTrades)
            this.optionCombo.addItem("Times & Trades");
        if(this.showOrders)
            this.optionCombo.addItem("Ordens");

        // Clears the selection that adding the first item sets, forcing an explicit choice that
        // actionPerformed checks.
        this.optionCombo.setSelectedIndex(-1);

        y += 12;

        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.okButton.setBounds(101, y, 75, 24);

        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(14, y, 75, 24);

        this.add(optionLabel);
        this.add(this.optionCombo);
        this.add(this.cancelButton);
        this.add(this.okButton);

        // Centres using the fixed 195x128 size; on a 1920x1080 screen the origin is ((1920-195)/2,
        // (1080-128)/2) = (862, 476).
        Rectangle screenRect = this.getBounds();
        Dimension d = this.getToolkit().getScreenSize();
        this.setLocation((d.width - screenRect.width) / 2, (d.height - screenRect.height) / 2);

        UiUtils.applyFonts((Container) this);
    }

    final boolean getResult()
    {
        return result;
    }

    final String getSelectedOption()
    {
        return selectedOption;
    }

    /**
     * Handles both buttons and the two root-pane key bindings; hiding the modal dialog is what
     * returns control to the code that showed it.
     */
    public final void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        String action = e.getActionCommand();

        if(src.equals(this.cancelButton) || (src.equals(this.getRootPane()) && action.equals("ESC"))){
            this.setVisible(false);
            return;
        }else if(src.equals(this.okButton) || (src.equals(this.getRootPane()) && action.equals("ENTER"))){
            // A missing choice keeps the dialog open with a warning, leaves result false and puts
            // focus back on the combo.
            if(this.optionCombo.getSelectedIndex() < 0){
                UiUtils.showWarning(this, "É necessário selecionar uma opção.");
                this.optionCombo.requestFocus();
                return;
            }

            this.selectedOption = this.optionCombo.getItemAt(this.optionCombo.getSelectedIndex()).toString();
            this.result = true;
            this.setVisible(false);
            return;
        }
    }

    /**
     * Focuses OK on first activation so Enter or Space confirms at once; firstTime stops this from
     * repeating.
     */
    public final void windowActivated(WindowEvent e)
    {
        if(this.firstTime){
            this.firstTime = false;
            this.okButton.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent e)
    {
    }

    public final void windowClosed(WindowEvent e)
    {
    }

    public final void windowClosing(WindowEvent e)
    {
    }

    public final void windowIconified(WindowEvent e)
    {
    }

    public final void windowDeactivated(WindowEvent e)
    {
    }

    public final void windowDeiconified(WindowEvent e)
    {
    }
}
