/*
 * Shows a modal settings form for a scrolling quote ticker: which portfolio or asset it follows,
 * which values it shows and how fast it moves. The constructor copies the caller's current values
 * into package-visible fields, and init builds the fixed-position widgets and loads those values
 * into them. Confirming with OK or Enter writes the widget state back into the same fields and
 * then notifies the optional ChangeListener. Cancel or Escape only hides the dialog, so the fields
 * keep their original values. The fields are therefore both the input and the result of the
 * dialog.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TickerConfigDialog extends AutoSizeDialog implements ActionListener, WindowListener {
  private Color backgroundColor = new Color(236, 236, 236);
  private JButton okButton, cancelButton;
  private JComboBox portfolioCombo;
  private JRadioButton slowRadio, normalRadio, fastRadio;
  private JCheckBox nameCheck, priceCheck, variationCheck;
  /**
   * Notified once per confirmed OK; may be null, in which case confirmation happens without
   * notification.
   */
  private ChangeListener changeListener = null;

  /**
   * Speed code: 0 slow, 1 normal, 2 fast. Any other value selects no radio button and is kept on
   * OK unless the user picks one.
   */
  int speed;
  /**
   * Holds either a group name or an asset code, and is matched against the combo entries by that
   * text.
   */
  String portfolioName;
  boolean showName, showPrice, showVariation;
  /**
   * Limits the focus move in windowActivated to the first activation.
   */
  private boolean firstTime = true;

  TickerConfigDialog(Window parent, String portfolioName, int speed, boolean showName,
      boolean showPrice, boolean showVariation, ChangeListener changeListener) {
    super(parent);
    this.changeListener = changeListener;
    this.portfolioName = portfolioName;
    this.speed = speed;
    this.showName = showName;
    this.showPrice = showPrice;
    this.showVariation = showVariation;
    init();
  }

  private void init() {
    setModal(true);
    // Absolute layout: every child below is placed with setBounds, and the outer size must be set
    // before the content panel copies it.
    setLayout(null);
    setSize(434, 194);
    setResizable(false);
    setTitle("Configurar ticker de cotações");

    // Both keys are bound for the whole window, so they reach actionPerformed with the root pane
    // as source and these strings as commands, whatever component has focus.
    getRootPane().registerKeyboardAction(this, "ESC",
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    getRootPane().registerKeyboardAction(this, "ENTER",
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    UiUtils.applyMargins(this);

    JPanel panel = new JPanel();

    panel.setLayout(null);
    panel.setBounds(0, 0, getWidth(), getHeight());
    panel.setBackground(backgroundColor);
    okButton = new JButton("OK");
    cancelButton = new JButton("Cancelar");

    portfolioCombo = new JComboBox<>();
    portfolioCombo.setMaximumRowCount(20);
    portfolioCombo.setBounds(11, 20, 382, 21);

    slowRadio = new JRadioButton("Lenta");
    normalRadio = new JRadioButton("Normal");
    fastRadio = new JRadioButton("Rápida");

    slowRadio.setOpaque(false);
    normalRadio.setOpaque(false);
    fastRadio.setOpaque(false);
    // Coordinates are relative to the enclosing titled panel, not to the dialog.
    slowRadio.setBounds(7, 19, 70, 17);
    normalRadio.setBounds(60, 19, 70, 17);
    fastRadio.setBounds(119, 19, 80, 17);

    // The group makes the three speed choices mutually exclusive.
    ButtonGroup radioGroup = new ButtonGroup();
    radioGroup.add(slowRadio);
    radioGroup.add(normalRadio);
    radioGroup.add(fastRadio);

    nameCheck = new JCheckBox("Nome");
    priceCheck = new JCheckBox("Preço");
    variationCheck = new JCheckBox("Variação (%)");

    nameCheck.setOpaque(false);
    priceCheck.setOpaque(false);
    variationCheck.setOpaque(false);
    nameCheck.setBounds(7, 19, 70, 17);
    priceCheck.setBounds(60, 19, 65, 17);
    variationCheck.setBounds(113, 19, 110, 17);

    JPanel displayPanel = new JPanel();
    JPanel portfolioPanel = new JPanel();
    JPanel speedPanel = new JPanel();

    displayPanel.setLayout(null);
    displayPanel.setBackground(backgroundColor);
    displayPanel.setBounds(12, 69, 209, 45);
    displayPanel.setBorder(new TitledBorder("Exibir"));
    displayPanel.add(nameCheck);
    displayPanel.add(priceCheck);
    displayPanel.add(variationCheck);

    portfolioPanel.setLayout(null);
    portfolioPanel.setBackground(backgroundColor);
    portfolioPanel.setBounds(12, 9, 404, 53);
    portfolioPanel.setBorder(new TitledBorder("Portfólio"));
    portfolioPanel.add(portfolioCombo);

    speedPanel.setLayout(null);
    speedPanel.setBackground(backgroundColor);
    speedPanel.setBounds(231, 69, 185, 45);
    speedPanel.setBorder(new TitledBorder("Velocidade"));
    speedPanel.add(slowRadio);
    speedPanel.add(normalRadio);
    speedPanel.add(fastRadio);

    cancelButton.setBounds(261, 125, 74, 24);
    okButton.setBounds(345, 125, 70, 24);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    panel.add(portfolioPanel);
    panel.add(displayPanel);
    panel.add(speedPanel);
    panel.add(cancelButton);
    panel.add(okButton);
    add(panel);

    this.addWindowListener(this);

    Rectangle rect = this.getBounds();
    Dimension screenRes = getToolkit().getScreenSize();

    // Centers the dialog using the size set above; for example, a 1920x1080 screen gives
    // (1920-434)/2 = 743 and (1080-194)/2 = 443.
    setLocation((screenRes.width - rect.width) / 2, (screenRes.height - rect.height) / 2);
    UiUtils.applyFonts((Container) this);

    // Each key of the groups table becomes one combo entry, and only the keys are read here, not
    // the mapped values.
    Hashtable<String, String> portfolios = AssetCatalog.getGroups();
    ArrayList<Asset> assets = new ArrayList<Asset>();
    ArrayList<String> tags = new ArrayList<String>();
    Enumeration keys = portfolios.keys();
    String item;
    Asset asset;

    while (keys.hasMoreElements()) {
      // keys that resolve to an asset are listed after the plain names
      if ((asset = AssetCatalog.getItem(item = (String) keys.nextElement())) != null) {
        assets.add(asset);
      } else {
        tags.add(item);
      }
    }

    // The two lists are sorted separately, with assets in their natural ordering, so the combo
    // shows all plain names alphabetically and then all assets.
    Collections.sort(assets);
    Collections.sort(tags);

    for (int i = 0; i < tags.size(); i++) {
      portfolioCombo.addItem(tags.get(i));
    }

    for (int i = 0; i < assets.size(); i++) {
      portfolioCombo.addItem(assets.get(i));
    }

    String code;

    // Preselects the first entry whose code (for assets) or text equals the incoming name, and the
    // loop stops at that match. With no match, the selection is left as the combo set it.
    boolean found = false;

    for (int i = 0; i < portfolioCombo.getItemCount() && !found; i++) {
      Object comboItem = portfolioCombo.getItemAt(i);

      if (comboItem instanceof Asset) {
        asset = (Asset) comboItem;
        code = asset.code;
      } else {
        code = comboItem.toString();
      }

      if (code.equals(this.portfolioName)) {
        portfolioCombo.setSelectedIndex(i);
        found = true;
      }
    }

    // Only price and variation get listeners because they guard each other, while name can be
    // toggled freely.
    priceCheck.addActionListener(this);
    variationCheck.addActionListener(this);

    // setSelected fires no action events, so restoring the initial values here does not trigger
    // the price/variation guard.
    nameCheck.setSelected(this.showName);
    priceCheck.setSelected(this.showPrice);
    variationCheck.setSelected(this.showVariation);

    if (this.speed == 0) {
      slowRadio.setSelected(true);
    } else if (this.speed == 1) {
      normalRadio.setSelected(true);
    } else if (this.speed == 2) {
      fastRadio.setSelected(true);
    }
  }

  public final void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    String cmd = evt.getActionCommand();

    // Dropping actions while hidden keeps a late event from re-running the OK path and notifying
    // the listener a second time.
    if (!this.isVisible()) {
      return;
    }

    if (source.equals(cancelButton)
        || (source.equals(this.getRootPane()) && cmd.equals("ESC"))) {
      this.setVisible(false);
    } else if (source.equals(okButton)
        || (source.equals(this.getRootPane()) && cmd.equals("ENTER"))) {
      // An index of -1 means nothing is selected, which is the case when the catalog has no groups
      // and the combo is empty.
      if (!(portfolioCombo.getSelectedIndex() >= 0)) {
        String mensagem = "É necessário selecionar um portfólio.";
        JOptionPane.showMessageDialog(this, mensagem, "Atenção",
            JOptionPane.INFORMATION_MESSAGE);

        portfolioCombo.requestFocus();
        return;
      }

      this.setVisible(false);

      Object item;

      // Assets are stored by code and plain names by text, the same keys the preselection loop
      // compares, so reopening with this name finds the same entry.
      if ((item = portfolioCombo.getSelectedItem()) instanceof Asset) {
        Asset instrument = (Asset) item;
        portfolioName = instrument.code;
      } else {
        portfolioName = item.toString();
      }

      this.showName = nameCheck.isSelected();
      this.showPrice = priceCheck.isSelected();
      this.showVariation = variationCheck.isSelected();

      if (slowRadio.isSelected()) {
        this.speed = 0;
      } else if (normalRadio.isSelected()) {
        this.speed = 1;
      } else if (fastRadio.isSelected()) {
        this.speed = 2;
      }

      // The event source is this dialog, so the listener can read the new values from its fields.
      if (this.changeListener != null) {
        changeListener.stateChanged(new ChangeEvent(this));
      }
    } else if (source.equals(priceCheck)) {
      // price and variation cannot both be unchecked
      if (!priceCheck.isSelected()) {
        // Unchecking one of price and variation forces the other on, so after any user click at
        // least one of the two is shown.
        variationCheck.setSelected(true);
      }
    } else if (source.equals(variationCheck)) {
      if (!variationCheck.isSelected()) {
        priceCheck.setSelected(true);
      }
    }
  }

  /**
   * Moves focus to OK on the first activation only, so later activations keep wherever the user
   * left focus.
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
