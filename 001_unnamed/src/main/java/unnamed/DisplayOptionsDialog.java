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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Janela modal para configuração das opções de exibição do gráfico
 */
final class DisplayOptionsDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    /**
     * Cor de fundo
     */
    private Color backgroundColor;

    /**
     * Indicação para primeira vez
     */
    private boolean firstTime;

    /**
     * Flags de exibição
     */
    private boolean[] displayFlags;

    /**
     * Percentual de transparência dos candles
     */
    int transparency;

    /**
     * Caixa de seleção para a exibição da área de valor
     */
    private JCheckBox valueAreaCheckBox;

    /**
     * Caixa de seleção para a exibição da área de valor em barras
     */
    private JCheckBox valueAreaBarCheckBox;

    /**
     * Caixa de seleção para a exibição de letras
     */
    private JCheckBox lettersCheckBox;

    /**
     * Caixa de seleção para a exibição do balanço inicial
     */
    private JCheckBox initialBalanceCheckBox;

    /**
     * Caixa de seleção para a exibição da abertura do dia
     */
    private JCheckBox openCheckBox;

    /**
     * Caixa de seleção para a exibição do fechamento do dia
     */
    private JCheckBox closeCheckBox;

    /**
     * Caixa de seleção para a exibição da área de valor com preenchimento
     */
    private JCheckBox valueAreaFillCheckBox;

    /**
     * Caixa de seleção para a exibição de candles ou barras
     */
    private JCheckBox candlesCheckBox;

    /**
     * Campo de edição para o percentual de transparência dos candles
     */
    private JTextField transparencyField;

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
     * @param parent       Janela pai
     * @param displayFlags Flags de exibição
     * @param transparency Percentual de transparência
     */
    DisplayOptionsDialog(Window parent, boolean[] displayFlags, int transparency)
    {
        // Modal dialog editing display flags and candle transparency. displayFlags is the caller's
        // own array, not a copy, so OK writes straight into it. The caller reads transparency
        // after the dialog closes.
        super(parent);

        this.backgroundColor = new Color(230, 230, 230);
        this.firstTime = true;
        this.displayFlags = displayFlags;
        // Holds the initial value until OK is accepted, so after Cancel the caller reads back what
        // it passed in.
        this.transparency = transparency;

        setModal(true);
        setLayout(null);
        setSize(292, 279);
        setResizable(false);
        addWindowListener(this);
        setTitle("Opções de exibição");
        getContentPane().setBackground(this.backgroundColor);

        // The command strings "ESC" and "ENTER" must match the ones tested in actionPerformed.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);

        this.okButton.setBounds(194, 210, 75, 24);
        this.cancelButton.setBounds(107, 210, 75, 24);

        this.lettersCheckBox = new JCheckBox("Exibir letras");
        this.candlesCheckBox = new JCheckBox("Exibir candles/barras");
        this.initialBalanceCheckBox = new JCheckBox("Exibir balanço inicial");
        this.openCheckBox = new JCheckBox("Exibir abertura");
        this.closeCheckBox = new JCheckBox("Exibir fechamento");
        this.valueAreaCheckBox = new JCheckBox("Exibir área de valor");
        this.valueAreaBarCheckBox = new JCheckBox("Exibir área de valor (barra)");
        this.valueAreaFillCheckBox = new JCheckBox("Exibir área de valor (preenchimento)");

        this.lettersCheckBox.setBackground(this.backgroundColor);
        this.candlesCheckBox.setBackground(this.backgroundColor);
        this.initialBalanceCheckBox.setBackground(this.backgroundColor);
        this.openCheckBox.setBackground(this.backgroundColor);
        this.closeCheckBox.setBackground(this.backgroundColor);
        this.valueAreaCheckBox.setBackground(this.backgroundColor);
        this.valueAreaBarCheckBox.setBackground(this.backgroundColor);
        this.valueAreaFillCheckBox.setBackground(this.backgroundColor);
        // Screen order differs from array index order. Each checkbox is paired with its index when
        // it is loaded and saved.
        this.lettersCheckBox.setBounds(14, 12, 220, 20);
        this.candlesCheckBox.setBounds(14, 32, 220, 20);
        this.initialBalanceCheckBox.setBounds(14, 52, 220, 20);
        this.openCheckBox.setBounds(14, 72, 220, 20);
        this.closeCheckBox.setBounds(14, 92, 220, 20);
        this.valueAreaCheckBox.setBounds(14, 112, 220, 20);
        this.valueAreaBarCheckBox.setBounds(14, 132, 220, 20);
        this.valueAreaFillCheckBox.setBounds(14, 152, 220, 20);

        JLabel transparencyLabel = new JLabel("Transparência candles/barras (0 a 100)");

        this.transparencyField = new JTextField();

        TextInputFilter filter = new TextInputFilter(3, false);

        this.transparencyField.addKeyListener(filter);
        // Index map: 0 value area, 1 value area bar, 2 letters, 3 initial balance, 4 open, 5
        // close, 6 value area fill, 7 candles. The array needs at least 8 entries.
        this.lettersCheckBox.setSelected(this.displayFlags[2]);
        this.candlesCheckBox.setSelected(this.displayFlags[7]);
        this.initialBalanceCheckBox.setSelected(this.displayFlags[3]);
        this.openCheckBox.setSelected(this.displayFlags[4]);
        this.closeCheckBox.setSelected(this.displayFlags[5]);
        this.valueAreaCheckBox.setSelected(this.displayFlags[0]);
        this.valueAreaBarCheckBox.setSelected(this.displayFlags[1]);
        this.valueAreaFillCheckBox.setSelected(this.displayFlags[6]);
        // Shown as plain decimal text, e.g. 35 becomes "35". The text is parsed back on OK.
        this.transparencyField.setText(String.format("%s", this.transparency));

        transparencyLabel.setBounds(20, 172, 220, 20);
        this.transparencyField.setBounds(218, 172, 50, 20);

        add(this.lettersCheckBox);
        add(this.candlesCheckBox);
        add(this.initialBalanceCheckBox);
        add(this.openCheckBox);
        add(this.closeCheckBox);
        add(this.valueAreaCheckBox);
        add(this.valueAreaBarCheckBox);
        add(this.valueAreaFillCheckBox);
        add(transparencyLabel);
        add(this.transparencyField);
        add(this.cancelButton);
        add(this.okButton);

        Rectangle sz = getBounds();
        Dimension screen = getToolkit().getScreenSize();

        setLocation((screen.width - sz.width) / 2, (screen.height - sz.height) / 2);

        UiUtils.applyFonts((Container) this);
    }

    /**
     * Processa ações em tempo de execução
     *
     * @param evt Evento a ser processado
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
            // The transparency is validated before any flag is written. A rejected value leaves
            // the caller's array untouched.
            if (!UiUtils.requireText(this, this.transparencyField, "É necessário especificar a transparência dos candles"))
            {
                return;
            }

            int percent = Integer.parseInt(this.transparencyField.getText());

            // Values above 100 are refused with a warning, and the dialog stays open with the text
            // unchanged.
            if (percent > 100)
            {
                UiUtils.showWarning(this, "A transparência dos candles deve estar entre 0 e 100");

                return;
            }

            // ativa/desativa a exibição
            this.displayFlags[2] = this.lettersCheckBox.isSelected();
            // Each index must match the one used when loading the checkboxes. A mismatch would
            // save a setting under another option.
            this.displayFlags[7] = this.candlesCheckBox.isSelected();
            this.displayFlags[3] = this.initialBalanceCheckBox.isSelected();
            this.displayFlags[4] = this.openCheckBox.isSelected();
            this.displayFlags[5] = this.closeCheckBox.isSelected();
            this.displayFlags[0] = this.valueAreaCheckBox.isSelected();
            this.displayFlags[1] = this.valueAreaBarCheckBox.isSelected();

            // ativa/desativa a área de valor (preenchimento)
            this.displayFlags[6] = this.valueAreaFillCheckBox.isSelected();

            // define o %/transparência
            this.transparency = Integer.parseInt(this.transparencyField.getText());
            // Hidden only after both the flags and the transparency are stored.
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
            // The OK button gets focus first because every option already shows its current value.
            this.okButton.requestFocus();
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
