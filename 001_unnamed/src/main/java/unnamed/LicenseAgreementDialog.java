/*
 * Modal dialog that shows the license contract text and makes the user select acceptance before OK
 * becomes usable. The constructor marks the controller busy and lays out, in a panel sized to the
 * window, a scrolling text area, accept and decline radio buttons and two buttons. It then loads
 * the contract text, fetching it through the controller's client and caching it in
 * AppController.contractText, clears the busy state and centers the window. In actionPerformed the
 * radios enable or disable OK; OK sets confirmed, hides and disposes the window, while Cancel or
 * Esc only hide it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
final class LicenseAgreementDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    /**
     * Used for its busy state around construction and for the client that fetches the contract
     * text.
     */
    private final AppController controller;
    private Color backgroundColor = new Color(236, 236, 236);
    private Font textFont = new Font("Courier New", Font.PLAIN, 12);

    private JPanel panel = null;
    private JTextArea textArea = null;
    private JScrollPane scrollPane = null;

    private JButton okButton = null;
    private JButton cancelButton = null;

    private JRadioButton acceptRadio = null;
    private JRadioButton declineRadio = null;

    /**
     * Window size captured after setSize; every component bound below is derived from it.
     */
    private int width = -1;
    private int height = -1;

    private boolean firstTime = true;
    /**
     * Result flag read by the caller after the modal dialog returns. It becomes true only through
     * OK, which is enabled only while accept is selected.
     */
    boolean confirmed = false;


    LicenseAgreementDialog(Window parent, AppController controller)
    {
        super(parent);
        this.controller = controller;
        // Busy is set before the contract download, which may be slow, and cleared once the text
        // is in place.
        this.controller.setBusy(true);

        if(panel == null)
        {
            // Configura os atributos básicos da janela
            panel = new JPanel();
            panel.setLayout(null);
            panel.setBackground(backgroundColor);

            UiUtils.applyMargins(this);

            setModal(true);
            setLayout(null);
            setSize(700, 500);
            setResizable(false);

            setTitle("Roteamento de Ordens - Contrato de Licença");
            getContentPane().setBackground(backgroundColor);
            getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),    JComponent.WHEN_IN_FOCUSED_WINDOW);

            add(panel);
            addWindowListener(this);
        }

        // Recompõe os componentes da janela
        width = getWidth();
        height = getHeight();
        panel.setBounds(0, 0, width, height);

        if(textArea == null)
        {
            textArea = new JTextArea();
            textArea.setLineWrap(true);
            textArea.setEditable(false);
            textArea.setFont(textFont);
            textArea.setWrapStyleWord(true);

            // The text area goes inside this scroll pane, and it is the scroll pane that is added
            // to the panel.
            scrollPane = UiUtils.wrapScroll(textArea);

            panel.add(scrollPane);
            panel.setBackground(backgroundColor);
        }

        scrollPane.setBounds(14, 14, width - 36, height - 103);
        textArea.setBounds(14, 14, width - 36, height - 103);

        acceptRadio = new JRadioButton("Eu aceito os termos do contrato de licença");
        declineRadio = new JRadioButton("Eu não aceito os termos do contrato de licença");

        // The group makes the two radios mutually exclusive. Decline is preselected, so the dialog
        // opens in the not-accepted state.
        ButtonGroup group = new ButtonGroup();
        group.add(acceptRadio);
        group.add(declineRadio);

        declineRadio.setSelected(true);

        acceptRadio.setBounds(11, height - 80, 300, 20);
        declineRadio.setBounds(11, height - 60, 300, 20);

        acceptRadio.setOpaque(false);
        declineRadio.setOpaque(false);

        acceptRadio.addActionListener(this);
        declineRadio.addActionListener(this);

        panel.add(acceptRadio);
        panel.add(declineRadio);

        if(cancelButton == null)
        {
            cancelButton = new JButton("Cancelar");
            cancelButton.addActionListener(this);
            cancelButton.setFont(UiUtils.getFont());

            panel.add(cancelButton);
        }

        if(okButton == null)
        {
            okButton = new JButton("OK");
            okButton.addActionListener(this);
            okButton.setFont(UiUtils.getFont());

            panel.add(okButton);
        }

        okButton.setBounds(width - 96, height - 70, 75, 24);
        cancelButton.setBounds(width - 182, height - 70, 75, 24);

        // OK starts disabled to match the preselected decline option; only selecting accept
        // enables it.
        okButton.setEnabled(false);

        // Define os atalhos do teclado
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        UiUtils.applyFonts(this);

        // Exibe o conteúdo do arquivo-texto do contrato de licença
        byte[] binary;

        // The text is fetched only while the static cache is null. A null or empty download leaves
        // it null, so the next dialog tries again. The bytes are decoded with the platform default
        // charset.
        if(AppController.contractText == null)
            if((binary = controller.client.fetchRaw("doc/ContratoRotOrd.txt")) != null && binary.length > 0)
                AppController.contractText = new String(binary);

        textArea.setText(AppController.contractText);
        // Zeroing the selection moves the caret to the start of the text, so the view opens at the
        // beginning of the contract.
        textArea.setSelectionStart(0);
        textArea.setSelectionEnd(0);

        controller.setBusy(false);

        // Centraliza a janela na tela
        Rectangle bounds = getBounds();
        // Centers the window on the screen: a 1920x1080 screen and this 700x500 dialog give
        // (1920-700)/2 = 610 and (1080-500)/2 = 290.
        Dimension screen = getToolkit().getScreenSize();

        setLocation((screen.width - bounds.width) / 2, (screen.height - bounds.height) / 2);
    }

    /**
     * Radio clicks only toggle OK. OK closes the dialog with confirmed set, while Cancel and Esc
     * close it without setting the flag.
     */
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        String comm = event.getActionCommand();

        if(source.equals(cancelButton) || (source.equals(getRootPane()) && comm.equals("ESC")))
        {
            setVisible(false);

        }
        else if(source.equals(okButton))
        {
            if(acceptRadio.isEnabled())
            {
                confirmed = true;
                // Unlike Cancel, OK also disposes the window after hiding it.
                setVisible(false);
                dispose();
            }
        }
        else if(source.equals(acceptRadio))
        {
            okButton.setEnabled(true);

        }
        else if(source.equals(declineRadio))
        {
            okButton.setEnabled(false);
        }
    }

    /**
     * On the first activation focus goes to the text area, so the keyboard can scroll the contract
     * straight away.
     */
    public final void windowActivated(WindowEvent event)
    {
        if(firstTime)
        {
            textArea.requestFocus();
            firstTime = false;
        }
    }

    public final void windowOpened(WindowEvent event)                                                                                                                                                                              {}
    public final void windowClosed(WindowEvent event)                                                                                                                                                                              {}
    public final void windowClosing(WindowEvent event)                                                                                                                                                                             {}
    public final void windowIconified(WindowEvent event)                                                                                                                                                                           {}
    public final void windowDeactivated(WindowEvent event)                                                                                                                                                                         {}
    public final void windowDeiconified(WindowEvent event)                                                                                                                                                                         {}
}
