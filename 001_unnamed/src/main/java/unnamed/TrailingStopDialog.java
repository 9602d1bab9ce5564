/*
 * Collects the three numbers of a trailing stop in a modal dialog: the gain that triggers it, the
 * distance from entry and the adjustment frequency. The constructor takes the current values and a
 * unit code that picks the title suffix and the number format, then fills the fields. OK or Enter
 * validates the fields in order and stops at the first problem with a warning. Only when all
 * checks pass does it copy the parsed values into the package-visible fields and set confirmed.
 * Cancel or Escape hides the dialog and leaves those fields untouched.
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class TrailingStopDialog extends AutoSizeDialog implements ActionListener, WindowListener {
  private Color backgroundColor = new Color(230, 230, 230);
  /**
   * Set only after a fully valid OK, so it tells the opener whether gain, distance and frequency
   * hold values entered here.
   */
  boolean confirmed = false;
  private boolean firstTime = true;
  private JTextField gainField, distanceField, frequencyField;
  private JButton okButton, cancelButton;
  /**
   * Unit code: 1 percent, 2 points, 3 ticks. Any other value gives an empty title suffix and
   * two-decimal formatting.
   */
  private int unit;
  float gain, distance, frequency;

  TrailingStopDialog(Window parent, int unit, float gain, float distance, float frequency) {
    super(parent);
    String texto = "";

    this.unit = unit;
    this.gain = gain;
    this.distance = distance;
    this.frequency = frequency;

    if (this.unit == 1) {
      texto = "(%)";
    } else if (this.unit == 2) {
      texto = "(pts)";
    } else if (this.unit == 3) {
      texto = "(ticks)";
    }

    setModal(true);
    setLayout(null);
    setSize(246, 181);
    setResizable(false);
    addWindowListener(this);
    // The suffix follows a space, so with an unknown unit the title ends in a trailing space.
    setTitle(String.format("Configurar Stop Móvel %s", texto));

    getContentPane().setBackground(backgroundColor);
    // Escape and Enter arrive at actionPerformed with the root pane as source, whichever field has
    // focus.
    getRootPane().registerKeyboardAction(this, "ESC",
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    getRootPane().registerKeyboardAction(this, "ENTER",
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    JLabel gainLabel = new JLabel("Gain para disparo"),
        distanceLabel = new JLabel("Distância da entrada"),
        frequencyLabel = new JLabel("Frequência de ajuste");

    gainField = new JTextField();
    // The distance field's filter differs from the other two only in its third argument.
    gainField.addKeyListener(new TextInputFilter(8, true, false));
    distanceField = new JTextField();
    distanceField.addKeyListener(new TextInputFilter(8, true, true));
    frequencyField = new JTextField();
    frequencyField.addKeyListener(new TextInputFilter(8, true, false));

    gainLabel.setBounds(14, 12, 125, 14);
    gainField.setBounds(14, 27, 125, 21);
    distanceLabel.setBounds(14, 57, 125, 14);
    distanceField.setBounds(14, 72, 125, 21);
    frequencyLabel.setBounds(14, 102, 125, 14);
    frequencyField.setBounds(14, 117, 125, 21);

    okButton = new JButton("OK");
    okButton.addActionListener(this);
    okButton.setBounds(152, 26, 75, 24);

    cancelButton = new JButton("Cancelar");
    cancelButton.addActionListener(this);
    cancelButton.setBounds(152, 62, 75, 24);

    add(gainLabel);
    add(gainField);
    add(distanceLabel);
    add(distanceField);
    add(frequencyLabel);
    add(frequencyField);
    add(cancelButton);
    add(okButton);

    Rectangle rect = this.getBounds();
    Dimension screenRes = getToolkit().getScreenSize();

    setLocation((screenRes.width - rect.width) / 2, (screenRes.height - rect.height) / 2);
    UiUtils.applyFonts((Container) this);

    // Ticks are whole numbers, so unit 3 drops the decimals: a gain of 1.5 shows as "2" for ticks
    // and as "1.50" otherwise. String.format uses the default locale, which may write a comma as
    // the decimal separator.
    String format = (this.unit == 3 ? "%1.0f" : "%1.2f");

    // Zero or negative values leave the field empty, so a setup without saved values starts blank.
    if (this.gain > 0)
      gainField.setText(String.format(format, this.gain));

    if (this.frequency > 0)
      frequencyField.setText(String.format(format, this.frequency));

    // Distance has no positivity rule, so it is shown only when gain and frequency are both
    // positive; for example, gain 5, distance 0 and frequency 1 show distance "0.00".
    if (this.gain > 0 && this.frequency > 0)
      distanceField.setText(String.format(format, this.distance));
  }

  public final void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    String cmd = evt.getActionCommand();

    if (source.equals(cancelButton)
        || (source.equals(this.getRootPane()) && cmd.equals("ESC"))) {
      this.setVisible(false);
    } else if (source.equals(okButton)
        || (source.equals(this.getRootPane()) && cmd.equals("ENTER"))) {
      if (!UiUtils.requireText(this, gainField, "É necessário especificar o gain para disparo.")) {
        return;
      }

      // The locals shadow the fields, so a failure midway leaves the previous values intact.
      float gain, distance, frequency;

      try {
        // Commas become dots, so text typed or formatted with a comma separator, such as "1,50",
        // parses as 1.5.
        gain = Float.parseFloat(gainField.getText().replace(',', '.'));
      } catch (Exception erro) {
        UiUtils.showWarning(this, "Valor inválido.");
        gainField.requestFocus();
        return;
      }

      if (gain <= 0) {
        UiUtils.showWarning(this, "O gain para disparo deve ser maior que 0.");
        gainField.requestFocus();
        return;
      }

      if (!UiUtils.requireText(this, distanceField, "É necessário especificar a distância da entrada.")) {
        return;
      }

      try {
        distance = Float.parseFloat(distanceField.getText().replace(',', '.'));
      } catch (Exception erro) {
        UiUtils.showWarning(this, "Valor inválido.");
        distanceField.requestFocus();
        return;
      }

      // Distance may equal the gain, and no lower bound is checked. For example, gain 2 with
      // distance 2 passes, while distance 2.5 is rejected with focus on the gain field.
      if (distance > gain) {
        UiUtils.showWarning(this, "O gain para disparo deve ser maior que a distância da entrada.");
        gainField.requestFocus();
        return;
      }

      if (!UiUtils.requireText(this, frequencyField, "É necessário especificar a frequência de ajuste.")) {
        return;
      }

      try {
        frequency = Float.parseFloat(frequencyField.getText().replace(',', '.'));
      } catch (Exception erro) {
        UiUtils.showWarning(this, "Valor inválido.");
        frequencyField.requestFocus();
        return;
      }

      if (frequency <= 0) {
        UiUtils.showWarning(this, "A frequência de ajuste deve ser maior que 0.");
        frequencyField.requestFocus();
        return;
      }

      // Reached only after every check passes, so the fields are never partly updated.
      this.gain = gain;
      this.distance = distance;
      this.frequency = frequency;

      this.confirmed = true;
      this.setVisible(false);
    }
  }

  /**
   * Moves focus to OK on the first activation only.
   */
  public final void windowActivated(WindowEvent e) {
    if (this.firstTime) {
      this.firstTime = false;
      okButton.requestFocus();
    }
  }

  public final void windowOpened(WindowEvent e) {
  }

  public final void windowClosed(WindowEvent e) {
  }

  public final void windowClosing(WindowEvent e) {
  }

  public final void windowIconified(WindowEvent e) {
  }

  public final void windowDeactivated(WindowEvent e) {
  }

  public final void windowDeiconified(WindowEvent e) {
  }
}
