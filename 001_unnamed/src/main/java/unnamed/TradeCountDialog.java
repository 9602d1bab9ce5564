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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Janela para parâmetros de "ticks chart" (gráfico por Nº de trades)
 */
final class TradeCountDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    /**
     * Cor de fundo
     */
    private Color backgroundColor;

    /**
     * Indicador de parâmetro informado
     */
    boolean tradeCountSet;

    /**
     * Flag para indicar primeira ocorrência de foco em janela aberta
     */
    private boolean firstTime;

    /**
     * Nº de negócios para Ticks Chart
     */
    int tradeCount;

    /**
     * Campo de edição para o nº de negócios (trades count) do ticks chart
     */
    private JTextField tradeCountField;

    /**
     * Botão OK (confirmação)
     */
    private JButton okButton;

    /**
     * Botão cancelar
     */
    private JButton cancelButton;

    /**
     * Construtor padrão
     *
     * @param parent Frame pai desta janela
     */
    TradeCountDialog(Window parent)
    {
        // Modal dialog asking for the number of trades per bar. The caller reads tradeCountSet and
        // tradeCount after it is hidden.
        super(parent);

        this.backgroundColor = new Color(230, 230, 230);
        this.tradeCountSet = false;
        this.firstTime = true;
        // -1 means no value was accepted. It is replaced only by a valid OK, so Cancel or Escape
        // leave -1 with tradeCountSet false.
        this.tradeCount = -1;

        setModal(true);
        setLayout(null);
        setSize(234, 134);
        setResizable(false);
        addWindowListener(this);
        setTitle("Gráfico de Ticks");
        getContentPane().setBackground(this.backgroundColor);

        // The command strings "ESC" and "ENTER" must match the ones tested in actionPerformed.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel tradeCountLabel = new JLabel("Negócios/trades (de 1 a 10000)");
        this.tradeCountField = new JTextField();

        TextInputFilter filter = new TextInputFilter(5, false);

        this.tradeCountField.addKeyListener(filter);
        tradeCountLabel.setBounds(14, 12, 200, 14);
        this.tradeCountField.setBounds(14, 27, 200, 20);
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.okButton.setBounds(140, 64, 75, 24);
        this.cancelButton.setBounds(53, 64, 75, 24);
        add(tradeCountLabel);
        add(this.tradeCountField);
        add(this.cancelButton);
        add(this.okButton);

        Rectangle sz = getBounds();
        Dimension screen = getToolkit().getScreenSize();

        setLocation((screen.width - sz.width) / 2, (screen.height - sz.height) / 2);

        UiUtils.applyFonts((Container) this);
    }

    // ActionListener

    /**
     * Processa ações em tempo de execução
     *
     * @param evt Evento associado
     */
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        String cmd = evt.getActionCommand();

        if (src.equals(this.cancelButton) || (src.equals(getRootPane()) && cmd.equals("ESC")))
        {
            setVisible(false);
        }
        else if (src.equals(this.okButton) || (src.equals(getRootPane()) && cmd.equals("ENTER")))
        {
            // verifica se o número de trades não foi informado
            if (!UiUtils.requireText(this, this.tradeCountField, "É necessário especificar o nº de negócios/trades."))
            {
                return;
            }

            // Parsed only after the non-empty check. The range check follows.
            int tradeCount;
            try
            {
                tradeCount = Integer.parseInt(this.tradeCountField.getText().trim());
            }
            catch (NumberFormatException e)
            {
                tradeCount = 0;
            }

            // verifica se o nº de trades é válido
            if (tradeCount <= 0 || tradeCount > 10000)
            {
                JOptionPane.showMessageDialog(this, "O nº de negócios/trades deve estar entre 1 e 10000.", "Atenção", JOptionPane.INFORMATION_MESSAGE);

                this.tradeCountField.requestFocus();

                return;
            }

            // Both result fields are written together, and only after validation.
            this.tradeCount = tradeCount;
            this.tradeCountSet = true;
            setVisible(false);
        }
    }

    // WindowListener

    /**
     * Evento de fechamento de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowClosing(WindowEvent evt)
    {
    }

    /**
     * Evento de ativação de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowActivated(WindowEvent evt)
    {
        if (this.firstTime)
        {
            this.firstTime = false;
            // Focus goes to the field only on the first activation, so later activations do not
            // move it.
            this.tradeCountField.requestFocus();
        }
    }

    /**
     * Evento de desativação de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowDeactivated(WindowEvent evt)
    {
    }

    /**
     * Evento de abertura de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowOpened(WindowEvent evt)
    {
    }

    /**
     * Evento de fechamento de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowClosed(WindowEvent evt)
    {
    }

    /**
     * Evento de minimização de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowIconified(WindowEvent evt)
    {
    }

    /**
     * Evento de restauração de janela
     *
     * @param evt Evento associado
     */
    @Override
    public final void windowDeiconified(WindowEvent evt)
    {
    }
}
