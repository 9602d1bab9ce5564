/*
 * Builds and runs a modal account dialog whose tabs show the account's registration data
 * read-only, list its subscriptions, and offer a clear-data button, a DDE toggle on Windows and an
 * order-routing tab only when the account is flagged recurring or movable. All widgets are built
 * and filled once in init from the DatedEntry passed in, and some empty subscription texts in that
 * entry are overwritten with defaults. Every button, checkbox, combo and the Escape binding goes
 * to actionPerformed, which tells sources apart by reference. The close path checks the routing
 * options, writes them to MarketState and hides the dialog. The save path checks the registration
 * fields, fills the data array and sets confirmed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own action, mouse and window listener, so every event from its widgets ends up
 * in the handlers at the bottom of the class, which compare the event source against the fields.
 */
final class AccountDialog extends AutoSizeDialog implements ActionListener, MouseListener, WindowListener
{
  private Color backgroundColor = new Color(230, 230, 230);
  /**
   * Becomes true only when the save path in actionPerformed passes every check, right before the
   * dialog hides; callers read it after the modal dialog returns to learn whether data was filled.
   */
  boolean confirmed = false;
  /**
   * Lets windowActivated set the initial focus once; later activations, such as returning from a
   * warning box, leave the focus where it is.
   */
  private boolean firstTime = true;
  /**
   * Decides whether the DDE tab exists, which in turn moves the routing tab from index 3 to index
   * 4.
   */
  private boolean isWindows = false;
  /**
   * Shared with the caller and changed by init: empty url, language and database texts can be
   * replaced with default subscription names.
   */
  DatedEntry account;
  JTabbedPane tabbedPane;
  private JTextField nameField;
  private JTextField documentField;
  private JTextField emailField;
  JTextField addressField;
  JTextField complementField;
  JTextField neighborhoodField;
  JTextField cityField;
  JTextField stateNameField;
  JTextField zipField;
  JTextField areaCodeField;
  JTextField phoneField;
  JTextField mobileAreaCodeField;
  JTextField mobileField;
  JTextField contactField;
  JTextField numberField;
  JTextField birthDateField;
  private JLabel nameLabel;
  private JLabel documentLabel;
  private JLabel emailLabel;
  JLabel addressLabel;
  JLabel complementLabel;
  private JLabel neighborhoodLabel;
  JLabel cityLabel;
  private JLabel stateLabel;
  JLabel zipLabel;
  JLabel phoneLabel;
  JLabel mobileLabel;
  private JLabel contactLabel;
  private JLabel numberLabel;
  JLabel birthDateLabel;
  JComboBox stateCombo;
  JComboBox brokerCombo;
  private JTextField clientCodeField;
  private JLabel dataBaseLabel;
  private JLabel bovespaLabel;
  private JLabel bmfLabel;
  private JLabel storeLabel;
  JButton closeButton;
  private JButton clearDataButton;
  private JButton ddeButton;
  private JButton routingButton;
  JButton saveButton;
  JButton extraButton;
  JCheckBox acceptCheckbox;
  private JCheckBox keepActiveCheckbox;
  private JCheckBox confirmMessageCheckbox;
  private JCheckBox soundCheckbox;
  private JCheckBox stopSpreadStocksCheckbox;
  private JCheckBox stopSpreadFuturesCheckbox;
  private JCheckBox maxProfitCheckbox;
  private JCheckBox maxLossCheckbox;
  private JTextField stocksSpreadField;
  private JTextField futuresSpreadField;
  private JTextField maxProfitField;
  private JTextField maxLossField;
  AppController controller = null;
  /**
   * Ten-element result of a successful save, in the order written near the end of the save path;
   * it stays null until save is tried, and a save that fails a check leaves it as an array of
   * nulls.
   */
  String[] data = null;
  final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
  final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
  /**
   * Two-letter codes that run parallel to stateNames, 27 entries each, so one index links a code
   * to its name; the state lookup in init and data[6] in the save path both depend on this order
   * matching.
   */
  private static String[] stateCodes = {"AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG", "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO"};
  /**
   * Display names in the same order as stateCodes; they fill stateCombo, so a combo index is also
   * an index into stateCodes.
   */
  private static String[] stateNames = {"Acre", "Alagoas", "Amapá", "Amazonas", "Bahia", "Ceará", "Distrito Federal", "Espírito Santo", "Goiás", "Maranhão", "Mato Grosso", "Mato Grosso do Sul", "Minas Gerais", "Pará", "Paraíba", "Paraná", "Pernambuco", "Piauí", "Rio de Janeiro", "Rio Grande do Norte", "Rio Grande do Sul", "Rondônia", "Roraima", "Santa Catarina", "São Paulo", "Sergipe", "Tocantins"};

  /**
   * Stores the account and controller and works out isWindows before calling init, because init
   * reads all three while it builds the tabs.
   */
  AccountDialog(Window owner, DatedEntry account, AppController controller)
  {
    super(owner);
    this.account = account;
    this.controller = controller;
    String osName;
    // isWindows needs both a live AppController instance and an os.name that contains "windows" in
    // any case, e.g. "Windows" lowercases to a match; a null property or null instance leaves it
    // false and hides the DDE tab.
    if (AppController.getInstance() != null && (osName = System.getProperty("os.name")) != null && osName.toLowerCase().indexOf("windows") != -1)
    {
      this.isWindows = true;
    }

    // init must run last, after account, controller and isWindows are set, since it reads account
    // flags and texts and branches on isWindows.
    this.init();
  }

  /**
   * Builds the whole dialog in one pass: window setup, tabs, the optional DDE and routing tabs,
   * the registration fields, the subscription labels and the store label, then fills the fields
   * from account and centers the window.
   */
  private void init()
  {
    this.setModal(true);
    // With a null layout every component is placed by the setBounds calls below, so moving or
    // resizing a widget means editing its numbers by hand.
    this.setLayout(null);
    this.setSize(657, 383);
    this.setResizable(false);
    this.addWindowListener(this);
    this.setTitle("Minha Conta");
    this.getContentPane().setBackground(this.backgroundColor);
    // Escape is bound with WHEN_IN_FOCUSED_WINDOW, so it works whichever
    // child has focus. The "ESC" command arrives in actionPerformed with the root pane as source
    // and takes the same path as the close button.
    this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    Font font = UiUtils.fontFor("Arial", false, 16.0F);
    this.tabbedPane = new JTabbedPane();
    this.tabbedPane.setBounds(14, 14, 624, 290);
    JPanel registrationPanel = new JPanel();
    JPanel subscriptionsPanel = new JPanel();
    registrationPanel.setLayout(null);
    registrationPanel.setOpaque(false);
    subscriptionsPanel.setLayout(null);
    subscriptionsPanel.setOpaque(false);
    JPanel settingsPanel;
    (settingsPanel = new JPanel()).setLayout(null);
    settingsPanel.setOpaque(false);
    // On non-Windows look-and-feels the tab panels are made opaque white instead of transparent;
    // the same rule is applied to the DDE and routing panels when they are created.
    if (!UiUtils.isWindowsOs())
    {
      registrationPanel.setOpaque(true);
      registrationPanel.setBackground(Color.white);
      subscriptionsPanel.setOpaque(true);
      subscriptionsPanel.setBackground(Color.white);
      settingsPanel.setOpaque(true);
      settingsPanel.setBackground(Color.white);
    }

    // Tab indexes follow insertion order: registration 0, subscriptions 1, settings 2, then DDE at
    // 3 when isWindows, and routing after it at 3 or 4; the close path selects the routing tab by
    // these numbers.
    this.tabbedPane.addTab("Cadastro", registrationPanel);
    this.tabbedPane.addTab("Assinaturas", subscriptionsPanel);
    this.tabbedPane.addTab("Configurações", settingsPanel);
    this.clearDataButton = new JButton("Limpar dados/cache");
    this.clearDataButton.addActionListener(this);
    this.clearDataButton.setBounds(14, 14, 135, 24);
    settingsPanel.add(this.clearDataButton);
    // The DDE tab and ddeButton exist only when isWindows is true, so ddeButton stays null
    // otherwise and updateDdeButton checks for that.
    if (this.isWindows)
    {
      JPanel ddePanel;
      (ddePanel = new JPanel()).setLayout(null);
      ddePanel.setOpaque(false);
      if (!UiUtils.isWindowsOs())
      {
        ddePanel.setOpaque(true);
        ddePanel.setBackground(Color.white);
      }

      this.tabbedPane.addTab("Link DDE", ddePanel);
      this.ddeButton = new JButton();
      this.ddeButton.addActionListener(this);
      this.ddeButton.setBounds(14, 14, 85, 24);
      this.updateDdeButton();
      ddePanel.add(this.ddeButton);
    }

    // The routing tab and all its widgets, including the option checkboxes and fields, are created
    // only for recurring or movable accounts; elsewhere the class avoids them by the same flag
    // test or by null checks.
    if (this.account.recurring || this.account.movable)
    {
      JPanel routingPanel;
      (routingPanel = new JPanel()).setLayout(null);
      routingPanel.setOpaque(false);
      if (!UiUtils.isWindowsOs())
      {
        routingPanel.setOpaque(true);
        routingPanel.setBackground(Color.white);
      }

      this.tabbedPane.addTab("Roteamento de Ordens", routingPanel);
      JLabel brokerLabel = new JLabel("Corretora");
      JLabel clientCodeLabel = new JLabel("Código do cliente");
      this.brokerCombo = new JComboBox();
      this.brokerCombo.setMaximumRowCount(20);
      this.brokerCombo.addItem("Simulador");
      this.brokerCombo.addItem("XP Investimentos");
      // The second item is the default; a MarketState mode of 99 switches to the first item and a
      // mode of 10 keeps the second, matching the broker codes the routing button sends.
      this.brokerCombo.setSelectedIndex(1);
      if (MarketState.getMode() == 99)
      {
        if (this.brokerCombo.getItemCount() > 0)
        {
          this.brokerCombo.setSelectedIndex(0);
        }
      }
      else if (MarketState.getMode() == 10 && this.brokerCombo.getItemCount() > 1)
      {
        this.brokerCombo.setSelectedIndex(1);
      }

      // The listener is attached only after the initial selection is made, so those
      // setSelectedIndex calls raise no event; an earlier event would reach clientCodeField before
      // it is created.
      this.brokerCombo.addActionListener(this);
      this.clientCodeField = new JTextField();
      this.clientCodeField.addKeyListener(new TextInputFilter(9, false));
      brokerLabel.setBounds(14, 12, 220, 14);
      this.brokerCombo.setBounds(14, 27, 220, 21);
      clientCodeLabel.setBounds(14, 53, 220, 14);
      this.clientCodeField.setBounds(14, 68, 220, 21);
      // A stored session tag fills the client code in advance; without one the field starts empty.
      if (MarketState.getSessionTag() != null)
      {
        this.clientCodeField.setText(MarketState.getSessionTag());
      }

      this.keepActiveCheckbox = new JCheckBox("Manter ativado");
      this.keepActiveCheckbox.setBounds(105, 110, 150, 17);
      this.keepActiveCheckbox.setOpaque(false);
      this.routingButton = new JButton();
      this.routingButton.addActionListener(this);
      this.routingButton.setBounds(14, 107, 80, 23);
      this.confirmMessageCheckbox = new JCheckBox("Exibir mensagem de confirmação no envio de ordens");
      this.soundCheckbox = new JCheckBox("Emitir sinal sonoro no envio e execução de ordens");
      this.stopSpreadStocksCheckbox = new JCheckBox("Spread nos stops para ações (em ticks)");
      this.stopSpreadFuturesCheckbox = new JCheckBox("Spread nos stops para futuros (em ticks)");
      this.maxProfitCheckbox = new JCheckBox("Lucro máximo no dia (total apurado)");
      this.maxLossCheckbox = new JCheckBox("Prejuízo máximo no dia (total apurado)");
      this.stopSpreadStocksCheckbox.setToolTipText("Distância em ticks entre o preço de disparo e o preço limite");
      this.stopSpreadFuturesCheckbox.setToolTipText(this.stopSpreadStocksCheckbox.getToolTipText());
      this.maxProfitCheckbox.setToolTipText("Bloquear abertura de novas posições se este limite for atingido");
      this.maxLossCheckbox.setToolTipText("Bloquear abertura de novas posições se este limite for atingido");
      this.confirmMessageCheckbox.setOpaque(false);
      this.soundCheckbox.setOpaque(false);
      this.stopSpreadStocksCheckbox.setOpaque(false);
      this.stopSpreadFuturesCheckbox.setOpaque(false);
      this.maxProfitCheckbox.setOpaque(false);
      this.maxLossCheckbox.setOpaque(false);
      this.stopSpreadStocksCheckbox.addActionListener(this);
      this.stopSpreadFuturesCheckbox.addActionListener(this);
      this.maxProfitCheckbox.addActionListener(this);
      this.maxLossCheckbox.addActionListener(this);
      this.stocksSpreadField = new JTextField();
      this.stocksSpreadField.addKeyListener(new TextInputFilter(2, false));
      this.futuresSpreadField = new JTextField();
      this.futuresSpreadField.addKeyListener(new TextInputFilter(2, false));
      this.maxProfitField = new JTextField();
      this.maxProfitField.addKeyListener(new TextInputFilter(12, true, false));
      this.maxLossField = new JTextField();
      this.maxLossField.addKeyListener(new TextInputFilter(12, true, false));
      this.confirmMessageCheckbox.setBounds(7, 19, 300, 17);
      this.soundCheckbox.setBounds(7, 44, 300, 17);
      this.maxProfitCheckbox.setBounds(7, 69, 230, 17);
      this.maxProfitField.setBounds(235, 67, 72, 20);
      this.maxLossCheckbox.setBounds(7, 94, 230, 17);
      this.maxLossField.setBounds(235, 92, 72, 20);
      this.stopSpreadStocksCheckbox.setBounds(7, 119, 230, 17);
      this.stocksSpreadField.setBounds(235, 117, 72, 20);
      this.stopSpreadFuturesCheckbox.setBounds(7, 144, 230, 17);
      this.futuresSpreadField.setBounds(235, 142, 72, 20);
      // The checkboxes and fields start from the values now in MarketState, so reopening the
      // dialog shows what the close path saved last time.
      this.confirmMessageCheckbox.setSelected(MarketState.isConfirmOrders());
      this.soundCheckbox.setSelected(MarketState.isOrderSound());
      // A stored value of zero or less means the limit is off, so the checkbox is cleared and the
      // field is blank and locked; the close path writes 0 for an unchecked box, which keeps this
      // link.
      if (MarketState.getMaxProfit() > 0.0F)
      {
        this.maxProfitCheckbox.setSelected(true);
        this.maxProfitField.setEditable(true);
        // String.format follows the default locale, so with a comma-decimal locale a stored 12.5
        // shows as "12,50"; the close path turns commas into dots before parsing, so that text
        // passes the check.
        this.maxProfitField.setText(String.format("%1.2f", MarketState.getMaxProfit()));
      }
      else
      {
        this.maxProfitCheckbox.setSelected(false);
        this.maxProfitField.setEditable(false);
        this.maxProfitField.setText("");
      }

      if (MarketState.getMaxLoss() > 0.0F)
      {
        this.maxLossCheckbox.setSelected(true);
        this.maxLossField.setEditable(true);
        this.maxLossField.setText(String.format("%1.2f", MarketState.getMaxLoss()));
      }
      else
      {
        this.maxLossCheckbox.setSelected(false);
        this.maxLossField.setEditable(false);
        this.maxLossField.setText("");
      }

      if (MarketState.getStocksStopSpread() > 0.0F)
      {
        this.stopSpreadStocksCheckbox.setSelected(true);
        this.stocksSpreadField.setEditable(true);
        // Spreads are shown with no decimals, e.g. a stored 3.0 shows as "3".
        this.stocksSpreadField.setText(String.format("%1.0f", MarketState.getStocksStopSpread()));
      }
      else
      {
        this.stopSpreadStocksCheckbox.setSelected(false);
        this.stocksSpreadField.setEditable(false);
        this.stocksSpreadField.setText("");
      }

      if (MarketState.getFuturesStopSpread() > 0.0F)
      {
        this.stopSpreadFuturesCheckbox.setSelected(true);
        this.futuresSpreadField.setEditable(true);
        this.futuresSpreadField.setText(String.format("%1.0f", MarketState.getFuturesStopSpread()));
      }
      else
      {
        this.stopSpreadFuturesCheckbox.setSelected(false);
        this.futuresSpreadField.setEditable(false);
        this.futuresSpreadField.setText("");
      }

      JPanel optionsPanel;
      (optionsPanel = new JPanel()).setLayout(null);
      optionsPanel.setOpaque(false);
      optionsPanel.setBounds(265, 12, 318, 175);
      optionsPanel.setBorder(new TitledBorder("Opções"));
      optionsPanel.add(this.confirmMessageCheckbox);
      optionsPanel.add(this.soundCheckbox);
      optionsPanel.add(this.maxProfitCheckbox);
      optionsPanel.add(this.maxProfitField);
      optionsPanel.add(this.maxLossCheckbox);
      optionsPanel.add(this.maxLossField);
      optionsPanel.add(this.stopSpreadStocksCheckbox);
      optionsPanel.add(this.stocksSpreadField);
      optionsPanel.add(this.stopSpreadFuturesCheckbox);
      optionsPanel.add(this.futuresSpreadField);
      // Called only once the broker combo, client code field and keep-active checkbox exist, since
      // updateRoutingButton changes all three.
      this.updateRoutingButton();
      routingPanel.add(brokerLabel);
      routingPanel.add(this.brokerCombo);
      routingPanel.add(clientCodeLabel);
      routingPanel.add(this.clientCodeField);
      routingPanel.add(this.keepActiveCheckbox);
      routingPanel.add(this.routingButton);
      routingPanel.add(optionsPanel);
    }

    this.nameLabel = new JLabel("Nome");
    this.documentLabel = new JLabel("Documento");
    this.emailLabel = new JLabel("e-mail");
    this.addressLabel = new JLabel("Endereço");
    this.complementLabel = new JLabel("Complemento");
    this.neighborhoodLabel = new JLabel("Bairro");
    this.cityLabel = new JLabel("Cidade");
    this.stateLabel = new JLabel("Estado");
    this.zipLabel = new JLabel("CEP");
    this.mobileLabel = new JLabel("Celular");
    this.phoneLabel = new JLabel("Telefone fixo");
    this.contactLabel = new JLabel("Contato");
    this.numberLabel = new JLabel("Número");
    this.birthDateLabel = new JLabel("Data de nascimento");
    this.nameField = new JTextField();
    this.documentField = new JTextField();
    this.emailField = new JTextField();
    this.addressField = new JTextField();
    this.complementField = new JTextField();
    this.neighborhoodField = new JTextField();
    this.cityField = new JTextField();
    this.stateNameField = new JTextField();
    this.zipField = new JTextField();
    this.areaCodeField = new JTextField();
    this.phoneField = new JTextField();
    this.mobileAreaCodeField = new JTextField();
    this.mobileField = new JTextField();
    this.contactField = new JTextField();
    this.numberField = new JTextField();
    this.birthDateField = new JTextField();
    this.emailLabel.setBounds(14, 12, 350, 14);
    this.emailField.setBounds(14, 27, 350, 20);
    this.nameLabel.setBounds(14, 53, 350, 14);
    this.nameField.setBounds(14, 68, 350, 20);
    this.documentLabel.setBounds(379, 53, 225, 14);
    this.documentField.setBounds(379, 68, 225, 20);
    this.addressLabel.setBounds(14, 93, 265, 14);
    this.addressField.setBounds(14, 108, 265, 20);
    this.numberLabel.setBounds(294, 93, 70, 14);
    this.numberField.setBounds(294, 108, 70, 20);
    this.complementLabel.setBounds(379, 93, 225, 14);
    this.complementField.setBounds(379, 108, 225, 20);
    this.neighborhoodLabel.setBounds(14, 133, 350, 14);
    this.neighborhoodField.setBounds(14, 148, 350, 20);
    this.zipLabel.setBounds(379, 133, 225, 14);
    this.zipField.setBounds(379, 148, 225, 20);
    this.cityLabel.setBounds(14, 173, 350, 14);
    this.cityField.setBounds(14, 188, 350, 20);
    this.stateLabel.setBounds(379, 173, 225, 14);
    this.stateNameField.setBounds(379, 188, 225, 20);
    this.mobileLabel.setBounds(14, 213, 150, 14);
    this.mobileAreaCodeField.setBounds(14, 228, 30, 20);
    this.mobileField.setBounds(49, 228, 135, 20);
    this.phoneLabel.setBounds(199, 213, 150, 14);
    this.areaCodeField.setBounds(199, 228, 30, 20);
    this.phoneField.setBounds(234, 228, 130, 20);
    this.birthDateLabel.setBounds(379, 213, 225, 14);
    this.birthDateField.setBounds(379, 228, 225, 20);
    this.contactLabel.setBounds(379, 213, 225, 14);
    this.contactField.setBounds(379, 228, 225, 20);
    this.emailField.setEditable(false);
    // A description of exactly 11 characters gets the CPF layout with a birth date field; any
    // other length gets the CNPJ layout with the contact field, which takes the same position.
    if (this.account.description.length() == 11)
    {
      this.documentLabel.setText("CPF");
      this.contactLabel.setVisible(false);
      this.contactField.setVisible(false);
      this.birthDateLabel.setVisible(true);
      this.birthDateField.setVisible(true);
    }
    else
    {
      this.documentLabel.setText("CNPJ");
      this.birthDateLabel.setVisible(false);
      this.birthDateField.setVisible(false);
    }

    // Filled from stateNames so its indexes line up with stateCodes; the save path relies on that
    // for data[6].
    this.stateCombo = new JComboBox();

    for(int stateIndex = 0; stateIndex < stateNames.length; ++stateIndex)
    {
      this.stateCombo.addItem(stateNames[stateIndex]);
    }

    this.stateCombo.setMaximumRowCount(30);
    // Index -1 means no state is selected, which the save path rejects with a warning.
    this.stateCombo.setSelectedIndex(-1);
    this.stateCombo.setBounds(379, 188, 225, 21);
    this.stateCombo.setVisible(false);
    // Every registration field is read-only after init, so the dialog only shows the data unless
    // something makes these fields editable later.
    this.nameField.setEditable(false);
    this.documentField.setEditable(false);
    this.emailField.setEditable(false);
    this.addressField.setEditable(false);
    this.complementField.setEditable(false);
    this.neighborhoodField.setEditable(false);
    this.cityField.setEditable(false);
    this.stateNameField.setEditable(false);
    this.zipField.setEditable(false);
    this.mobileAreaCodeField.setEditable(false);
    this.mobileField.setEditable(false);
    this.areaCodeField.setEditable(false);
    this.phoneField.setEditable(false);
    this.contactField.setEditable(false);
    this.numberField.setEditable(false);
    this.birthDateField.setEditable(false);
    this.dataBaseLabel = new JLabel();
    this.bovespaLabel = new JLabel();
    this.bmfLabel = new JLabel();
    this.storeLabel = new JLabel();
    // Vertical position of the next subscription label; each label shown moves it down 35 pixels.
    int labelY = 12;
    // Fills in a default subscription name when the text is empty but the matching account flag is
    // set; the account object itself is changed, so the caller sees these texts afterwards.
    if (this.account.url.length() == 0 && this.account.recurring)
    {
      this.account.url = "Módulo Bovespa Tempo Real";
    }

    if (this.account.language.length() == 0 && this.account.movable)
    {
      this.account.language = "Módulo BMF Tempo Real";
    }

    if (this.account.database.length() == 0 && this.account.optional)
    {
      this.account.database = "Módulo Base de Dados";
    }

    // With all three texts empty, only bovespaLabel is placed, showing the "none contracted"
    // message at the top.
    if (this.account.url.length() == 0 && this.account.language.length() == 0 && this.account.database.length() == 0)
    {
      this.bovespaLabel.setText("Nenhuma assinatura contratada");
      this.bovespaLabel.setBounds(14, 12, 600, 25);
      this.dataBaseLabel.setVisible(false);
    }
    else
    {
      // Shown labels stack with no gaps, e.g. empty url but language and database set:
      // bovespaLabel is hidden, bmfLabel goes to y 12 and dataBaseLabel to y 47.
      if (this.account.url.length() > 0)
      {
        this.bovespaLabel.setText(this.account.url);
        this.bovespaLabel.setBounds(14, 12, 600, 25);
        labelY += 35;
      }
      else
      {
        this.bovespaLabel.setVisible(false);
      }

      if (this.account.language.length() > 0)
      {
        this.bmfLabel.setText(this.account.language);
        this.bmfLabel.setBounds(14, labelY, 600, 25);
        labelY += 35;
      }
      else
      {
        this.bmfLabel.setVisible(false);
      }

      if (this.account.database.length() > 0)
      {
        this.dataBaseLabel.setText(this.account.database);
        this.dataBaseLabel.setBounds(14, labelY, 600, 25);
      }
      else
      {
        this.dataBaseLabel.setVisible(false);
      }
    }

    // The store label works as a link: mouseClicked opens the store page when this label is
    // clicked.
    this.storeLabel.setText("Loja Virtual: clique aqui para acessar");
    // The hand cursor marks the label as clickable.
    this.storeLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    this.storeLabel.setForeground(ThemePalette.navy);
    this.storeLabel.setBounds(14, 210, 400, 25);
    this.storeLabel.addMouseListener(this);
    this.closeButton = new JButton("Fechar");
    this.closeButton.addActionListener(this);
    this.closeButton.setBounds(563, 317, 75, 24);
    registrationPanel.add(this.emailLabel);
    registrationPanel.add(this.emailField);
    registrationPanel.add(this.nameLabel);
    registrationPanel.add(this.nameField);
    registrationPanel.add(this.documentLabel);
    registrationPanel.add(this.documentField);
    registrationPanel.add(this.addressLabel);
    registrationPanel.add(this.addressField);
    registrationPanel.add(this.numberLabel);
    registrationPanel.add(this.numberField);
    registrationPanel.add(this.complementLabel);
    registrationPanel.add(this.complementField);
    registrationPanel.add(this.neighborhoodLabel);
    registrationPanel.add(this.neighborhoodField);
    registrationPanel.add(this.zipLabel);
    registrationPanel.add(this.zipField);
    registrationPanel.add(this.cityLabel);
    registrationPanel.add(this.cityField);
    registrationPanel.add(this.stateLabel);
    registrationPanel.add(this.stateNameField);
    registrationPanel.add(this.stateCombo);
    registrationPanel.add(this.mobileLabel);
    registrationPanel.add(this.mobileAreaCodeField);
    registrationPanel.add(this.mobileField);
    registrationPanel.add(this.phoneLabel);
    registrationPanel.add(this.areaCodeField);
    registrationPanel.add(this.phoneField);
    registrationPanel.add(this.birthDateLabel);
    registrationPanel.add(this.birthDateField);
    registrationPanel.add(this.contactLabel);
    registrationPanel.add(this.contactField);
    subscriptionsPanel.add(this.bovespaLabel);
    subscriptionsPanel.add(this.bmfLabel);
    subscriptionsPanel.add(this.dataBaseLabel);
    subscriptionsPanel.add(this.storeLabel);
    this.add(this.tabbedPane);
    this.add(this.closeButton);
    this.nameField.setText(this.account.name);
    // The document field shows the description passed through UiUtils.formatTaxId, the same value
    // whose length picked the CPF or CNPJ layout above.
    this.documentField.setText(UiUtils.formatTaxId(this.account.description));
    this.emailField.setText(this.account.email);
    this.complementField.setText(this.account.country);
    this.neighborhoodField.setText(this.account.state);
    this.zipField.setText(this.account.zip);
    this.cityField.setText(this.account.city);
    String[] addressParts;
    // The region text is split on commas: "Rua A, 100" gives address "Rua A" and number "100";
    // text without a comma goes wholly to the address, and any parts after the second are dropped.
    if ((addressParts = this.account.region.split(",")) != null)
    {
      if (addressParts.length > 0)
      {
        this.addressField.setText(addressParts[0].trim());
      }

      if (addressParts.length >= 2)
      {
        this.numberField.setText(addressParts[1].trim());
      }
    }

    boolean found = false;

    // Linear search that stops at the first code equal to account.phone and shows its state name;
    // with no match the state field stays empty.
    for(int stateIndex = 0; stateIndex < stateCodes.length && !found; ++stateIndex)
    {
      if (stateCodes[stateIndex].equals(this.account.phone))
      {
        this.stateNameField.setText(stateNames[stateIndex]);
        found = true;
      }
    }

    // The first two characters become the area code and the rest the number, e.g. "11987654321"
    // gives "11" and "987654321"; texts of two characters or fewer leave both fields empty.
    if (this.account.website.length() > 2)
    {
      this.mobileAreaCodeField.setText(this.account.website.substring(0, 2).trim());
      this.mobileField.setText(this.account.website.substring(2).trim());
    }

    // The landline is split the same way as the mobile: two characters of area code, then the
    // rest.
    if (this.account.address.length() > 2)
    {
      this.areaCodeField.setText(this.account.address.substring(0, 2).trim());
      this.phoneField.setText(this.account.address.substring(2).trim());
    }

    // The birth date is filled in both layouts, but it is only visible in the CPF layout.
    this.birthDateField.setText(UiUtils.formatDateString(this.account.fax));
    this.contactField.setText(this.account.zip);
    // Centers the dialog on the screen using the size set above, e.g. on a 1920-pixel-wide screen
    // x is (1920 - 657) / 2 = 631.
    Rectangle bounds = this.getBounds();
    Dimension screenSize = this.getToolkit().getScreenSize();
    this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
    // The subscription labels get their 16-point font after UiUtils.applyFonts, so whatever that
    // call gives them is replaced.
    UiUtils.applyFonts((Container)this);
    this.bovespaLabel.setFont(font);
    this.bmfLabel.setFont(font);
    this.dataBaseLabel.setFont(font);
  }

  /**
   * Makes the DDE button label and tooltip match whether LinkDdeServer is running; it does nothing
   * when the DDE tab was never built.
   */
  private void updateDdeButton()
  {
    if (this.ddeButton != null)
    {
      if (!LinkDdeServer.isRunning())
      {
        this.ddeButton.setText("Ativar");
        this.ddeButton.setToolTipText("Ativar Link DDE");
      }
      else
      {
        this.ddeButton.setText("Desativar");
        this.ddeButton.setToolTipText("Desativar Link DDE");
      }
    }
  }

  /**
   * Makes the routing widgets match the login state: logged out, the broker, client code and
   * keep-active controls can be changed and the button offers to enable; logged in, they are
   * locked and the button offers to disable. It does nothing without a routing tab.
   */
  final void updateRoutingButton()
  {
    if (this.routingButton != null)
    {
      if (!MarketState.isLoggedIn())
      {
        this.brokerCombo.setEnabled(true);
        this.routingButton.setText("Ativar");
        this.routingButton.setToolTipText("Ativar Roteamento de Ordens");
        this.clientCodeField.setEditable(true);
        this.keepActiveCheckbox.setEnabled(true);
      }
      else
      {
        this.brokerCombo.setEnabled(false);
        this.routingButton.setText("Desativar");
        this.routingButton.setToolTipText("Desativar Roteamento de Ordens");
        this.clientCodeField.setEditable(false);
        this.keepActiveCheckbox.setEnabled(false);
      }

      // In both states the keep-active checkbox is reset to MarketState.isTradingEnabled, so any
      // unsaved toggle by the user is lost.
      this.keepActiveCheckbox.setSelected(MarketState.isTradingEnabled());
    }
  }

  /**
   * Single handler for every action source: it first checks the accept checkbox, then treats
   * close, extra and Escape as the close path, and sends every other source to its own branch.
   */
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    String command = event.getActionCommand();
    // acceptCheckbox is not created in this class; when it is set, toggling it enables saveButton
    // only while it is checked.
    if (this.acceptCheckbox != null && source.equals(this.acceptCheckbox))
    {
      this.saveButton.setEnabled(this.acceptCheckbox.isSelected());
    }
    else
    {
      // The close path runs when the source is closeButton, extraButton when set, or the root pane
      // with the "ESC" command; anything else falls into the branches below.
      if (!source.equals(this.closeButton) && (this.extraButton == null || !source.equals(this.extraButton)) && (!source.equals(this.getRootPane()) || !command.equals("ESC")))
      {
        // Sets the controller's cancelled flag and disables the button so it cannot be pressed
        // twice; the dialog stays open.
        if (source.equals(this.clearDataButton))
        {
          this.controller.cancelled = true;
          this.clearDataButton.setEnabled(false);
        }
        else if (source.equals(this.ddeButton))
        {
          // Toggles the DDE server, refreshes the button text from the new state, then saves the
          // DDE state so the choice is kept.
          if (!LinkDdeServer.isRunning())
          {
            LinkDdeServer.start();
          }
          else
          {
            LinkDdeServer.stop();
          }

          this.updateDdeButton();
          LinkDdeServer.saveState();
        }
        else if (source.equals(this.brokerCombo))
        {
          // The first item empties and disables the client code field; the second enables it and
          // puts back the session tag if one exists. Only the routing button checks this state,
          // through clientCodeField.isEnabled.
          if (this.brokerCombo.getSelectedIndex() == 0)
          {
            this.clientCodeField.setEnabled(false);
            this.clientCodeField.setText("");
          }
          else if (this.brokerCombo.getSelectedIndex() == 1)
          {
            this.clientCodeField.setEnabled(true);
            if (MarketState.getSessionTag() != null)
            {
              this.clientCodeField.setText(MarketState.getSessionTag());
            }
          }
        }
        else
        {
          if (source.equals(this.routingButton))
          {
            // Logged out, the button starts enabling routing after its checks; logged in, it
            // starts disabling routing, but only when a controller exists.
            if (!MarketState.isLoggedIn())
            {
              // Index -1 is only possible if the combo selection was cleared, since init always
              // selects an item.
              if (this.brokerCombo.getSelectedIndex() < 0)
              {
                UiUtils.showWarning(this, "É necessário selecionar a corretora.");
                this.brokerCombo.requestFocus();
                return;
              }

              String clientCode = this.clientCodeField.getText().trim();
              boolean keepActive = this.keepActiveCheckbox.isSelected();
              int brokerCode;
              // The second combo item sends broker code 10 and any other selection sends 99; the
              // license check just below uses the same 99 to tell the two apart.
              if (this.brokerCombo.getSelectedIndex() == 1)
              {
                brokerCode = 10;
              }
              else
              {
                brokerCode = 99;
              }

              // A client code is required only while the field is enabled; at startup it is
              // enabled whatever broker is selected, because the initial selection raised no
              // event.
              if (this.clientCodeField.isEnabled() && clientCode.length() == 0)
              {
                UiUtils.showWarning(this, "É necessário especificar o código do cliente.");
                this.clientCodeField.requestFocus();
                return;
              }

              // Real brokers require the license agreement to be accepted first
              if (brokerCode != 99 && !this.account.hidden)
              {
                LicenseAgreementDialog licenseDialog;
                (licenseDialog = new LicenseAgreementDialog(this, this.controller)).setVisible(true);
                // Declining the license agreement returns before the enable worker starts; when
                // the code is 99 or account.hidden is set, the dialog is skipped.
                if (!licenseDialog.confirmed)
                {
                  return;
                }
              }

              (new RoutingEnableWorker(this, this, brokerCode, keepActive, clientCode)).start();
            }
            else if (this.controller != null)
            {
              (new RoutingDisableWorker(this, this)).start();
            }
          }
          else if (source.equals(this.saveButton) || source.equals(this.getRootPane()) && command.equals("ENTER"))
          {
            // The array is replaced before the checks, so a failed save leaves ten nulls and
            // confirmed false.
            this.data = new String[10];
            if (!UiUtils.requireText(this, this.addressField, "É necessário especificar o endereço."))
            {
              return;
            }

            if (!UiUtils.requireText(this, this.numberField, "É necessário especificar o número."))
            {
              return;
            }

            if (!UiUtils.requireText(this, this.neighborhoodField, "É necessário especificar o bairro."))
            {
              return;
            }

            if (!UiUtils.requireText(this, this.zipField, "É necessário especificar o CEP."))
            {
              return;
            }

            // After the required-text check, a CEP shorter than 8 characters once trimmed is
            // rejected; the trimmed text is not checked to be digits.
            if (this.zipField.getText().trim().length() < 8)
            {
              UiUtils.showWarning(this, "O CEP deve ter 8 dígitos.");
              this.zipField.requestFocus();
              return;
            }

            if (!UiUtils.requireText(this, this.cityField, "É necessário especificar a cidade."))
            {
              return;
            }

            // The state comes from stateCombo, not the read-only name field, and -1 means nothing
            // has been chosen.
            if (this.stateCombo.getSelectedIndex() < 0)
            {
              UiUtils.showWarning(this, "É necessário especificar o estado.");
              this.stateCombo.requestFocus();
              return;
            }

            if (!UiUtils.requireText(this, this.mobileAreaCodeField, "É necessário especificar o código de área."))
            {
              return;
            }

            // The mobile needs a 2-character area code and a number of at least 8 characters that
            // UiUtils.hasNonZeroDigit accepts; each failure puts the focus on the field it names.
            if (this.mobileAreaCodeField.getText().trim().length() < 2)
            {
              UiUtils.showWarning(this, "O código de área deve ter 2 dígitos.");
              this.mobileAreaCodeField.requestFocus();
              return;
            }

            if (!UiUtils.requireText(this, this.mobileField, "É necessário especificar o número."))
            {
              return;
            }

            if (this.mobileField.getText().trim().length() < 8)
            {
              UiUtils.showWarning(this, "O número deve ter pelo menos 8 dígitos.");
              this.mobileField.requestFocus();
              return;
            }

            if (this.mobileField.getText().length() > 0 && !UiUtils.hasNonZeroDigit(this.mobileField.getText()))
            {
              UiUtils.showWarning(this, "Número inválido.");
              this.mobileField.requestFocus();
              return;
            }

            int areaCodeLength;
            // The landline is optional but must be complete if started: both empty passes; area
            // "1" fails the 2-character rule; area "11" with no number fails because phoneLength 0
            // is below 8.
            if ((areaCodeLength = this.areaCodeField.getText().trim().length()) > 0 && areaCodeLength < 2)
            {
              UiUtils.showWarning(this, "O código de área deve ter 2 dígitos.");
              this.areaCodeField.requestFocus();
              return;
            }

            int phoneLength = this.phoneField.getText().trim().length();
            if ((areaCodeLength > 0 || phoneLength > 0) && phoneLength < 8)
            {
              UiUtils.showWarning(this, "O número deve ter pelo menos 8 dígitos.");
              this.phoneField.requestFocus();
              return;
            }

            if (this.phoneField.getText().length() > 0 && !UiUtils.hasNonZeroDigit(this.phoneField.getText()))
            {
              UiUtils.showWarning(this, "Número inválido.");
              this.phoneField.requestFocus();
              return;
            }

            // A 14-character description requires the contact; every other length requires a birth
            // date that UiUtils.isValidDate accepts.
            if (this.account.description.length() == 14)
            {
              if (!UiUtils.requireText(this, this.contactField, "É necessário especificar o contato."))
              {
                return;
              }
            }
            else
            {
              if (!UiUtils.requireText(this, this.birthDateField, "É necessário especificar a data de nascimento."))
              {
                return;
              }

              if (!UiUtils.isValidDate(this.birthDateField.getText()))
              {
                UiUtils.showWarning(this, "Data de nascimento inválida.");
                this.birthDateField.requestFocus();
                return;
              }
            }

            // Layout of data: 0 email, 1 "address, number", 2 complement, 3 neighborhood, 4 CEP, 5
            // city, 6 state code, 7 landline, 8 mobile, 9 contact or birth date; most texts go
            // through stripSymbols and removeAccents first.
            this.data[0] = this.account.email;
            this.data[1] = UiUtils.removeAccents(String.format("%s, %s", UiUtils.stripSymbols(this.addressField.getText()), UiUtils.stripSymbols(this.numberField.getText())));
            this.data[2] = UiUtils.removeAccents(UiUtils.stripSymbols(this.complementField.getText()));
            this.data[3] = UiUtils.removeAccents(UiUtils.stripSymbols(this.neighborhoodField.getText()));
            this.data[4] = this.zipField.getText();
            this.data[5] = UiUtils.removeAccents(UiUtils.stripSymbols(this.cityField.getText()));
            // The index is at least 0 here because the state check above returned on -1, and the
            // parallel arrays turn it into the matching code.
            this.data[6] = stateCodes[this.stateCombo.getSelectedIndex()];
            this.data[7] = UiUtils.joinName(this.areaCodeField.getText(), this.phoneField.getText());
            this.data[8] = UiUtils.joinName(this.mobileAreaCodeField.getText(), this.mobileField.getText());
            if (this.account.description.length() == 14)
            {
              this.data[9] = UiUtils.removeAccents(UiUtils.stripSymbols(this.contactField.getText()));
            }
            else
            {
              this.data[9] = UiUtils.stripSymbols(this.birthDateField.getText());
            }

            // Hiding, not disposing, returns control to the code that showed the modal dialog,
            // which can then read confirmed and data.
            this.confirmed = true;
            this.setVisible(false);
            return;
          }

          // Each option checkbox controls its field: checking it makes the field editable,
          // unchecking it locks and clears the field, so an unchecked option is saved as 0.
          if (source.equals(this.maxProfitCheckbox))
          {
            if (this.maxProfitCheckbox.isSelected())
            {
              this.maxProfitField.setEditable(true);
            }
            else
            {
              this.maxProfitField.setEditable(false);
              this.maxProfitField.setText("");
            }
          }
          else if (source.equals(this.maxLossCheckbox))
          {
            if (this.maxLossCheckbox.isSelected())
            {
              this.maxLossField.setEditable(true);
            }
            else
            {
              this.maxLossField.setEditable(false);
              this.maxLossField.setText("");
            }
          }
          else if (source.equals(this.stopSpreadStocksCheckbox))
          {
            if (this.stopSpreadStocksCheckbox.isSelected())
            {
              this.stocksSpreadField.setEditable(true);
            }
            else
            {
              this.stocksSpreadField.setEditable(false);
              this.stocksSpreadField.setText("");
            }
          }
          else if (source.equals(this.stopSpreadFuturesCheckbox))
          {
            if (this.stopSpreadFuturesCheckbox.isSelected())
            {
              this.futuresSpreadField.setEditable(true);
            }
            else
            {
              this.futuresSpreadField.setEditable(false);
              this.futuresSpreadField.setText("");
            }
          }
        }
      }
      else
      {
        // Without a routing tab the dialog just hides. Otherwise each checked option is validated
        // in turn, the routing tab is shown before its check so any warning points at a visible
        // field, and the first failure keeps the dialog open.
        if (!this.account.recurring && !this.account.movable)
        {
          this.setVisible(false);
        }
        else
        {
          // The routing tab index shifts by one when the DDE tab is present
          if (this.maxProfitCheckbox.isSelected())
          {
            if (this.isWindows)
            {
              this.tabbedPane.setSelectedIndex(4);
            }
            else
            {
              this.tabbedPane.setSelectedIndex(3);
            }

            if (!UiUtils.requireText(this, this.maxProfitField, "É necessário especificar o valor"))
            {
              return;
            }

            try
            {
              // Only parseability is checked, after commas become dots: "12,50" passes as 12.50,
              // while "1.234,50" becomes "1.234.50" and fails with "Valor inválido".
              Float.parseFloat(this.maxProfitField.getText().replace(',', '.'));
            }
            catch (Exception e)
            {
              UiUtils.showWarning(this, "Valor inválido.");
              this.maxProfitField.requestFocus();
              return;
            }
          }

          if (this.maxLossCheckbox.isSelected())
          {
            if (this.isWindows)
            {
              this.tabbedPane.setSelectedIndex(4);
            }
            else
            {
              this.tabbedPane.setSelectedIndex(3);
            }

            if (!UiUtils.requireText(this, this.maxLossField, "É necessário especificar o valor"))
            {
              return;
            }

            try
            {
              Float.parseFloat(this.maxLossField.getText().replace(',', '.'));
            }
            catch (Exception e)
            {
              UiUtils.showWarning(this, "Valor inválido.");
              this.maxLossField.requestFocus();
              return;
            }
          }

          if (this.stopSpreadStocksCheckbox.isSelected())
          {
            if (this.isWindows)
            {
              this.tabbedPane.setSelectedIndex(4);
            }
            else
            {
              this.tabbedPane.setSelectedIndex(3);
            }

            if (!UiUtils.requireText(this, this.stocksSpreadField, "É necessário especificar o valor"))
            {
              return;
            }

            try
            {
              Float.parseFloat(this.stocksSpreadField.getText().replace(',', '.'));
            }
            catch (Exception e)
            {
              UiUtils.showWarning(this, "Valor inválido.");
              this.stocksSpreadField.requestFocus();
              return;
            }
          }

          if (this.stopSpreadFuturesCheckbox.isSelected())
          {
            if (this.isWindows)
            {
              this.tabbedPane.setSelectedIndex(4);
            }
            else
            {
              this.tabbedPane.setSelectedIndex(3);
            }

            if (!UiUtils.requireText(this, this.futuresSpreadField, "É necessário especificar o valor"))
            {
              return;
            }

            try
            {
              Float.parseFloat(this.futuresSpreadField.getText().replace(',', '.'));
            }
            catch (Exception e)
            {
              UiUtils.showWarning(this, "Valor inválido.");
              this.futuresSpreadField.requestFocus();
              return;
            }
          }

          // Once every check passes, all six options are written to MarketState, and each
          // unchecked limit or spread is saved as 0, which init reads as off.
          MarketState.setConfirmOrders(this.confirmMessageCheckbox.isSelected());
          MarketState.setOrderSound(this.soundCheckbox.isSelected());
          if (this.maxProfitCheckbox.isSelected())
          {
            MarketState.setMaxProfit(UiUtils.readFloat(this.maxProfitField));
          }
          else
          {
            MarketState.setMaxProfit(0.0F);
          }

          if (this.maxLossCheckbox.isSelected())
          {
            MarketState.setMaxLoss(UiUtils.readFloat(this.maxLossField));
          }
          else
          {
            MarketState.setMaxLoss(0.0F);
          }

          if (this.stopSpreadStocksCheckbox.isSelected())
          {
            MarketState.setStocksStopSpread(UiUtils.readFloat(this.stocksSpreadField));
          }
          else
          {
            MarketState.setStocksStopSpread(0.0F);
          }

          if (this.stopSpreadFuturesCheckbox.isSelected())
          {
            MarketState.setFuturesStopSpread(UiUtils.readFloat(this.futuresSpreadField));
          }
          else
          {
            MarketState.setFuturesStopSpread(0.0F);
          }

          // Marks the configuration as changed on the controller passed in, then clears the busy
          // state on the global AppController instance before hiding.
          this.controller.setConfigDirty(true);
          AppController.getInstance().setBusy(false);
          this.setVisible(false);
        }
      }
    }
  }

  @Override
  public final void mouseClicked(MouseEvent event)
  {
    Object source;
    // Only clicks on the store label open the store page; the link text and hand cursor are set in
    // init.
    if ((source = event.getSource()).equals(this.storeLabel))
    {
      UiUtils.openUrl(this, "https://shop.example/lojavirtual.html");
    }
  }

  /**
   * This and the other empty mouse handlers exist only because MouseListener requires them.
   */
  @Override
  public final void mouseExited(MouseEvent event)
  {
  }

  @Override
  public final void mouseEntered(MouseEvent event)
  {
  }

  @Override
  public final void mousePressed(MouseEvent event)
  {
  }

  @Override
  public final void mouseReleased(MouseEvent event)
  {
  }

  @Override
  public final void windowActivated(WindowEvent event)
  {
    // Runs once, on the first activation: it focuses addressField if it is editable and the close
    // button if not, and since init makes it read-only, the close button gets focus.
    if (this.firstTime)
    {
      if (this.addressField.isEditable())
      {
        this.addressField.requestFocus();
      }
      else
      {
        this.closeButton.requestFocus();
      }

      this.firstTime = false;
    }
  }

  @Override
  public final void windowOpened(WindowEvent event)
  {
  }

  @Override
  public final void windowClosed(WindowEvent event)
  {
  }

  /**
   * Left empty, so closing from the title bar does not run the close path and does not save the
   * routing options to MarketState.
   */
  @Override
  public final void windowClosing(WindowEvent event)
  {
  }

  @Override
  public final void windowIconified(WindowEvent event)
  {
  }

  @Override
  public final void windowDeactivated(WindowEvent event)
  {
  }

  @Override
  public final void windowDeiconified(WindowEvent event)
  {
  }
}
