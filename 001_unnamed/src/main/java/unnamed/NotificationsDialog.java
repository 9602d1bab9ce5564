/*
 * Edits news filters: keyword text, which of the two agencies (BMF, Bovespa) to include, and a
 * text-size index. The constructor stores the caller's values, builds a modal layout with fixed
 * positions, and copies those values into the controls. A valid OK copies the controls back into
 * the fields and notifies the optional ChangeListener. The caller then reads the result through
 * the getters and textSize. Cancel or Escape hides the dialog and leaves every field at the value
 * passed in.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NotificationsDialog extends AutoSizeDialog implements ActionListener, WindowListener {
  private Color backgroundColor = new Color(236, 236, 236);
  private JButton okButton;
  private JButton cancelButton;
  
  private JTextField searchField;
  private JCheckBox  bmfCheck;
  private JCheckBox  bovespaCheck;
  private JComboBox  textSizeCombo;
  /**
   * Optional; when null, OK updates the fields without notifying anyone.
   */
  private ChangeListener changeListener = null;
  
  /**
   * Index into textSizeCombo, from 0 (Padrão) to 4 (Extra grande). The constructor passes it to
   * setSelectedIndex, which accepts only -1 to 4 and throws IllegalArgumentException otherwise.
   */
  int textSize = 0;

  private boolean bmfSelected = true;
  private boolean bovespaSelected = true;
  private String searchText = "";

  private boolean firstTime = true;

  NotificationsDialog(Window parent, boolean _bmfSelected, boolean _bovespaSelected, String _searchText, int _textSize, ChangeListener listener) {
    super(parent);

    textSize = _textSize;
    bmfSelected = _bmfSelected;
    bovespaSelected = _bovespaSelected;
    searchText = _searchText;
    
    changeListener = listener;
    

    this.setModal(true);
    this.setLayout(null);
    this.setSize(438, 158);
    this.setResizable(false);
    this.setTitle("Configurar notícias");
    this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    UiUtils.applyMargins(this);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(null);
    // The main panel covers the dialog size as it stands at this point; every other control is
    // positioned absolutely inside it or inside a titled panel.
    mainPanel.setBounds(0, 0, this.getWidth(), this.getHeight());
    mainPanel.setBackground(this.backgroundColor);

    this.okButton = new JButton("OK");
    this.cancelButton = new JButton("Cancelar");
    
    searchField = new JTextField();
    // Coordinates are relative to searchPanel, not to the dialog.
    searchField.setBounds(11, 20, 386, 21);
    searchField.addKeyListener(new TextInputFilter(100));
    searchField.setToolTipText("Exibir apenas noticícias que contenham a palavras especificadas aqui. Utilize ';' para separar uma palavra da outra.");

    bovespaCheck = new JCheckBox("Bovespa");
    bmfCheck     = new JCheckBox("BMF");

    bovespaCheck.setOpaque(false);
    bmfCheck.setOpaque(false);
    
    // Both check boxes sit inside agencyPanel and are transparent so its background shows through.
    bovespaCheck.setBounds(7, 21, 85, 17);
    bmfCheck.setBounds(77, 21, 55, 17);
    
    JLabel label = new JLabel("Texto");
    
    textSizeCombo = new JComboBox();
    textSizeCombo.addItem("Padrão");
    textSizeCombo.addItem("Pequeno");
    textSizeCombo.addItem("Médio");
    textSizeCombo.addItem("Grande");
    textSizeCombo.addItem("Extra grande");
    textSizeCombo.setToolTipText("Tamanho do texto");

    label.setBounds(150, 74, 92, 14);
    textSizeCombo.setBounds(150, 89, 92, 22);

    JPanel searchPanel = new JPanel();
    JPanel agencyPanel = new JPanel();

    searchPanel.setLayout(null);
    searchPanel.setBackground(this.backgroundColor);
    searchPanel.setBounds(12, 9, 408, 53);
    searchPanel.setBorder(new TitledBorder("Pesquisar (palavras-chave)"));

    searchPanel.add(searchField);

    agencyPanel.setLayout(null);
    agencyPanel.setBackground(this.backgroundColor);
    agencyPanel.setBounds(12, 69, 128, 49);
    agencyPanel.setBorder(new TitledBorder("Agências"));

    agencyPanel.add(this.bmfCheck);
    agencyPanel.add(this.bovespaCheck);

    this.cancelButton.setBounds(265, 88, 74, 24);
    this.okButton.setBounds(349, 88, 70, 24);

    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);

    mainPanel.add(searchPanel);
    mainPanel.add(agencyPanel);
    mainPanel.add(label);
    mainPanel.add(textSizeCombo);
    mainPanel.add(this.cancelButton);
    mainPanel.add(this.okButton);

    this.add(mainPanel);
    this.addWindowListener(this);

    Rectangle frameBounds = this.getBounds();
    Dimension screenSize = this.getToolkit().getScreenSize();
    // Centers using the current bounds; a 438 by 158 dialog on a 1920 by 1080 screen lands at
    // (741, 461).
    this.setLocation((screenSize.width - frameBounds.width) / 2, (screenSize.height - frameBounds.height) / 2);

    UiUtils.applyFonts(this);

    // The controls are filled only after the layout and fonts are applied, from the values given
    // to the constructor.
    searchField.setText(searchText);
    bmfCheck.setSelected(bmfSelected);
    bovespaCheck.setSelected(bovespaSelected);
    
    textSizeCombo.setSelectedIndex(textSize);
  }

  final boolean getBmfSelected() {
    return bmfSelected;
  }

  final boolean getBovespaSelected() {
    return bovespaSelected;
  }

  final String getSearchText() {
    return searchText;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    Object object = evt.getSource();
    String actionCommand = evt.getActionCommand();

    // Events that arrive while the dialog is hidden are ignored.
    if (!isVisible()) return;

    if (object.equals(cancelButton) || object.equals(getRootPane()) && actionCommand.equals("ESC")) {
      this.setVisible(false);
      return;
    }

    if (object.equals(okButton) || object.equals(getRootPane()) && actionCommand.equals("ENTER")) {
      boolean valid = true;

      // At least one agency must stay checked. On failure the dialog stays open, focus returns to
      // OK, and no field changes.
      if (!bmfCheck.isSelected() && !this.bovespaCheck.isSelected()) {
        JOptionPane.showMessageDialog(this, "É necessário selecionar pelo menos uma agência de notícia.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        this.okButton.requestFocus();
        valid = false;
      }

      if (valid) {
        this.setVisible(false);

        // The text is stored exactly as typed; the ';'-separated words named in the tooltip are
        // not split here.
        searchText = searchField.getText();
        
        // All four values are read from the controls only after validation passes, so the getters
        // never see a rejected combination.
        textSize = textSizeCombo.getSelectedIndex();
        bmfSelected = bmfCheck.isSelected();
        bovespaSelected = bovespaCheck.isSelected();

        if (changeListener != null) {
          // The event's source is this dialog, so the listener can read the new values from its
          // getters.
          changeListener.stateChanged(new ChangeEvent(this));
        }
      }

      return;
    }
  }

  @Override
  public final void windowActivated(WindowEvent evt) {
    // Only the first activation moves focus to OK.
    if (firstTime) {
      firstTime = false;
      okButton.requestFocus();
    }
  }

  @Override
  public final void windowOpened(WindowEvent evt) {
  }

  @Override
  public final void windowClosed(WindowEvent evt) {
  }

  @Override
  public final void windowClosing(WindowEvent evt) {
  }

  @Override
  public final void windowIconified(WindowEvent evt) {
  }

  @Override
  public final void windowDeactivated(WindowEvent evt) {
  }

  @Override
  public final void windowDeiconified(WindowEvent evt) {
  }
}
