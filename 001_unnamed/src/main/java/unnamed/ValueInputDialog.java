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
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** Serviço para representar a janela de diálogo modal para especificar um valor qualquer. */
final class ValueInputDialog extends AutoSizeDialog implements ActionListener, WindowListener {

  /** Cor de fundo da janela. */
  private Color backgroundColor = new Color(230, 230, 230);

  /** Indica se o usuário confirmou o valor digitado. */
  boolean confirmed = false;

  /** Indica se é a primeira vez que a janela esta sendo exibida. */
  private boolean firstTime = true;

  /** Armazena o valor digitado pelo usuário. */
  float value = 0f;

  /** Campo onde o usuário digita o valor manualmente. */
  private JTextField valueField;

  /** Botão para confirmar o valor digitado pelo usuário. */
  private JButton okButton;

  /** Botão para descartar a operação. */
  private JButton cancelButton;

  /** Construtor. Constrói o componente gráfico especificando um valor numérico.
      @param parent Janela que chamou este diálogo.
      */
  ValueInputDialog(final Window parent) {
    super(parent);
    // Because the dialog is modal, setVisible(true) blocks the caller until the dialog hides
    // itself; the caller then reads confirmed and value.
    this.setModal(true);
    // With no layout manager, every control is placed by the fixed bounds set below.
    this.setLayout(null);
    this.setSize(234, 134);
    this.setResizable(false);
    this.addWindowListener(this);
    this.setTitle("Inserir alvo");
    this.getContentPane().setBackground(this.backgroundColor);
    // Escape and Enter are bound on the root pane with the commands "ESC" and "ENTER", which
    // actionPerformed tells apart by source and command.
    this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    final JLabel label = new JLabel("Valor");
    this.valueField = new JTextField();
    final TextInputFilter filter = new TextInputFilter(5, true, true);
    this.valueField.addKeyListener(filter);
    label.setBounds(14, 12, 200, 14);
    this.valueField.setBounds(14, 27, 200, 20);
    this.okButton = new JButton("OK");
    this.okButton.addActionListener(this);
    this.cancelButton = new JButton("Cancelar");
    this.cancelButton.addActionListener(this);
    this.okButton.setBounds(140, 64, 75, 24);
    this.cancelButton.setBounds(53, 64, 75, 24);
    this.add(label);
    this.add(this.valueField);
    this.add(this.cancelButton);
    this.add(this.okButton);
    final Rectangle r = this.getBounds();
    final Dimension dim = this.getToolkit().getScreenSize();
    // This centres the 234 by 134 dialog on the screen, so the size must already be set.
    this.setLocation(((dim.width - r.width) / 2), ((dim.height - r.height) / 2));
    UiUtils.applyFonts((Container) this);
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    final Object control = e.getSource();
    final String action = e.getActionCommand();
    if (control.equals(this.cancelButton)
        || (control.equals(this.getRootPane()) && action.equals("ESC"))) {
      // Cancel leaves confirmed untouched, so callers must check confirmed rather than value.
      this.setVisible(false);
    } else if ((control.equals(this.okButton))
        || (control.equals(this.getRootPane()) && action.equals("ENTER"))) {
      if (!UiUtils.requireText(this, this.valueField, "É necessário especificar o valor.")) {
        return;
      }
      try {
        // verifica se o valor digitado é do tipo real.
        this.value = Float.parseFloat(this.valueField.getText().replace(',', '.'));
      } catch (final Exception ex) {
        UiUtils.showWarning(this, "Valor inválido.");
        return;
      }
      // verifica se o valor especificado está nos limites aceitáveis.
      if ((this.value < -100) || (this.value > 100)) {
        UiUtils.showWarning(this, "O valor deve estar entre -100 e +100.");
        return;
      }
      this.confirmed = true;
      this.setVisible(false);
    }
  }

  @Override
  public final void windowActivated(final WindowEvent e) {
    // Focus goes to the field only on the first activation, not on each later return to the
    // dialog.
    if (this.firstTime) {
      this.firstTime = false;
      this.valueField.requestFocus();
    }
  }

  @Override
  public final void windowOpened(final WindowEvent e) {/* nada a fazer. */
  }

  @Override
  public final void windowClosed(final WindowEvent e) {/* nada a fazer. */
  }

  @Override
  public final void windowClosing(final WindowEvent e) {/* nada a fazer. */
  }

  @Override
  public final void windowIconified(final WindowEvent e) {/* nada a fazer. */
  }

  @Override
  public final void windowDeactivated(final WindowEvent e) {/* nada a fazer. */
  }

  @Override
  public final void windowDeiconified(final WindowEvent e) {/* nada a fazer. */
  }
}
