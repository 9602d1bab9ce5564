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

/**
 * Modal chooser for one export option. After it hides, the caller reads getResult and
 * getSelectedOption.
 */
final class ExportDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private Color backgroundColor = new Color(230, 230, 230);
    private boolean result = false;
    private boolean firstTime = true;
    private JComboBox optionCombo;
    private JButton okButton;
    private JButton cancelButton;
    String selectedOption = "";
    private boolean showQuotes = false;
    private boolean showNews = false;
    private boolean showOffers = false;
    private boolean showTimesTrades = false;
    private boolean showOrders = false;

    ExportDialog(Window parent, boolean showQuotes, boolean showNews, boolean showOffers, boolean showTimesTrades, boolean showOrders)
    {
        super(parent);
        ExportDialog frame = this;
        this.showQuotes = showQuotes;
        this.showNews = showNews;
        this.showOffers = showOffers;
        this.showTimesTrades = showTimesTrades;
        this.showOrders = showOrders;
        int x = 14;
        int y = 12;

        frame.setModal(true);

        frame.setLayout(null);
        frame.setSize(195, 128);
        frame.setResizable(false);
        frame.addWindowListener(this);
        frame.setTitle("Exportar");

        frame.getContentPane().setBackground(frame.backgroundColor);

        // ESC and ENTER reach actionPerformed with the root pane as source and these strings as
        // the command.
        frame.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        frame.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel optionLabel = new JLabel("Opção");
        optionLabel.setBounds(x, y, 161, 14);
        y += 15;

        frame.optionCombo = new JComboBox();
        frame.optionCombo.setMaximumRowCount(20);
        frame.optionCombo.setBounds(x, y, 161, 21);
        y += 24;

        // Only the enabled views are listed, always in this order, so positions vary between
        // callers. The item text is what gets returned.
        if(frame.showQuotes)
            frame.optionCombo.addItem("Cotações");
        if(frame.showNews)
            frame.optionCombo.addItem("Notícias");
        if(frame.showOffers)
            frame.optionCombo.addItem("Livro de Ofertas");
        if(frame.showTimesTrades)
            frame.optionCombo.addItem("Times & Trades");
        if(frame.showOrders)
            frame.optionCombo.addItem("Ordens");

        // Nothing is preselected, so confirming without a choice shows the warning.
        frame.optionCombo.setSelectedIndex(-1);

        y += 12;

        frame.okButton = new JButton("OK");
        frame.okButton.addActionListener(frame);
        frame.okButton.setBounds(101, y, 75, 24);

        frame.cancelButton = new JButton("Cancelar");
        frame.cancelButton.addActionListener(frame);
        frame.cancelButton.setBounds(14, y, 75, 24);

        frame.add(optionLabel);
        frame.add(frame.optionCombo);
        frame.add(frame.cancelButton);
        frame.add(frame.okButton);

        // Centred using the fixed 195 x 128 size. On a 1920 x 1080 screen it lands at (862, 476).
        Rectangle screenRect = frame.getBounds();
        Dimension d = frame.getToolkit().getScreenSize();
        frame.setLocation((d.width - screenRect.width) / 2, (d.height - screenRect.height) / 2);

        UiUtils.applyFonts((Container) frame);
    }

    /**
     * True only after OK or ENTER with an item selected. Cancel and ESC hide the dialog without
     * setting it.
     */
    final boolean getResult()
    {
        return result;
    }

    final String getSelectedOption()
    {
        return selectedOption;
    }

    public final void actionPerformed(ActionEvent e)
    {
        ExportDialog frame = this;
        Object src = e.getSource();
        String action = e.getActionCommand();

        if(src.equals(frame.cancelButton) || (src.equals(frame.getRootPane()) && action.equals("ESC"))){
            frame.setVisible(false);
            return;
        }else if(src.equals(frame.okButton) || (src.equals(frame.getRootPane()) && action.equals("ENTER"))){
            // The dialog stays open and focus goes back to the combo.
            if(frame.optionCombo.getSelectedIndex() < 0){
                UiUtils.showWarning(frame, "É necessário selecionar uma opção.");
                frame.optionCombo.requestFocus();
                return;
            }

            frame.selectedOption = frame.optionCombo.getItemAt(frame.optionCombo.getSelectedIndex()).toString();
            frame.result = true;
            frame.setVisible(false);
            return;
        }
    }

    public final void windowActivated(WindowEvent e)
    {
        ExportDialog frame = this;
        // OK gets focus only on the first activation, so later reactivations keep wherever the
        // user left focus.
        if(frame.firstTime){
            frame.firstTime = false;
            frame.okButton.requestFocus();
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
