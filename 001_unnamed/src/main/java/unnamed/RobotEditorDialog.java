/*
 * Builds and runs a modal Swing form for one RobotConfig: the constructor places every widget at
 * fixed pixel bounds and ends by calling loadRobot, which fills the widgets and a set of private
 * buffer fields from the robot. A single actionPerformed receives events from buttons, several
 * combos, the OK and Cancel buttons and the ESC and ENTER keys bound on the root pane; code inside
 * the class also calls it with synthetic events to re-run a handler. OK or ENTER runs a fixed
 * chain of checks that stops at the first failure, and only when every check passes are widgets
 * and buffers written back into robot. The period and price combos pair an updating flag with a
 * last-index field so that selections made by code are told apart from the user's, and picking
 * their Ticks, Personalizar or Indicador items starts a thread built with this dialog. Asset edits
 * go straight into robot.tags instead of into a buffer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;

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

/**
 * Modal editor for one RobotConfig. The caller reads confirmed after setVisible returns.
 * Edits are kept in the widgets and buffer fields and copied into robot only when OK passes
 * validation.
 */
final class RobotEditorDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
  /**
   * Light grey fill for the content pane, set in the constructor; every panel below is made
   * non-opaque, so this colour also shows through the panels.
   */
  private Color backgroundColor = new Color(230, 230, 230);

  /**
   * Bold 14-point font built in the constructor. Only the "+" and "–" asset buttons get it, and
   * they get it after UiUtils.applyFonts has run over the whole dialog, so these two end with this
   * font whatever that pass assigned.
   */
  private Font font = null;

  /**
   * Set to true only as the last step of a successful OK and reset to false by loadRobot; Cancel,
   * ESC and every failed check leave it false.
   */
  boolean confirmed = false;

  /**
   * Makes windowActivated move focus to OK on the first activation only; later activations, such
   * as returning from a child dialog, leave focus where it was.
   */
  private boolean firstTime = true;

  /**
   * Kept as a field, unlike most panels, because the order-type handler retitles its border:
   * Entrada wording for order types 0 and 1, Compra wording for 2 and 3.
   */
  private JPanel entryPricePanel;

  /**
   * Retitled together with entryPricePanel: Saída wording for order types 0 and 1, Venda wording
   * for 2 and 3.
   */
  private JPanel exitPricePanel;

  /**
   * Required on OK, checked with ItemCache.isNameTaken against the robot's kind, and trimmed
   * before it becomes robot.label.
   */
  private JTextField nameField;

  /**
   * Parsed on OK after commas are turned into dots, so "1000,50" becomes "1000.50" and passes,
   * while a grouped "1.000,50" becomes "1.000.50" and is rejected by Float.parseFloat.
   */
  private JTextField initialCapitalField;

  /**
   * Holds a plain value for stop-loss types 1 and 2 and an adjustment factor for types 3 to 16. It
   * is hidden for type 17 and empty and read-only for type 0. On OK the same number is stored as
   * both stopLossValue and stopLossFactor.
   */
  private JTextField stopLossValueField;

  /**
   * Follows the same rules as stopLossValueField, driven by the stop-gain type and stored as both
   * stopGainValue and stopGainFactor.
   */
  private JTextField stopGainValueField;

  /**
   * Editable only while an expense type other than 0 is chosen; it must then parse as a float on
   * OK.
   */
  private JTextField expenseValueField;

  /**
   * Operand for the entry price adjustment. It is cleared and read-only for adjust type 0 and is
   * refilled with "1" or "0" whenever the type changes. On OK a zero is rejected only for type 2.
   */
  private JTextField entryAdjustField;

  /**
   * Follows the same rules as entryAdjustField, applied to the exit price.
   */
  private JTextField exitAdjustField;

  /**
   * Read on OK as a float that must be above zero; the label above it switches between percent,
   * quantity and value wording as the sizing type changes.
   */
  private JTextField sizingValueField;

  /**
   * Must parse as an int of at least 1 on OK. A comma is replaced by a dot first, so "2,5" turns
   * into "2.5" and fails Integer.parseInt.
   */
  private JTextField simultaneousPositionsField;

  /**
   * Editable only while maxCandlesCheck is ticked. It is parsed with Integer.parseInt without the
   * comma replacement the other numeric fields get.
   */
  private JTextField maxCandlesField;

  /**
   * Index 0 maps to robot.enabledFlag true and index 1 maps to false, both when loading and on OK.
   */
  private JComboBox enabledCombo;

  /**
   * loadRobot refills all four setup combos with the same sorted list of labels, so a given index
   * names the same setup in each of them.
   */
  private JComboBox entrySetupCombo;

  /**
   * Must differ from entrySetupCombo on OK. The check compares indexes, which is equivalent to
   * comparing names because both combos hold identical lists.
   */
  private JComboBox exitSetupCombo;

  /**
   * The index is the order type: 0 and 1 trade one direction, 2 trades both sides with one pair of
   * setups, and 3 trades both sides with separate short-side setups. Types 2 and 3 also replace
   * each single stop-indicator button with a long and a short button.
   */
  private JComboBox orderTypeCombo;

  /**
   * Package-private, like updatingPeriod, periodCount and lastPeriodIndex, so other classes in the
   * package can read and change it. It holds 21 fixed items plus at most one extra item at index
   * 21 for the current tick or custom-minute period.
   */
  JComboBox periodCombo;

  private JComboBox sizingTypeCombo;

  private JComboBox stopLossTypeCombo;

  private JComboBox stopGainTypeCombo;

  private JComboBox expenseTypeCombo;

  /**
   * The combo index minus one is stored as robot.entryPriceType, so "Setup" is -1, "Fechamento" is
   * 0 and "Indicador" is 10. Index 12 is the extra item that names the configured indicator.
   */
  JComboBox entryPriceCombo;

  /**
   * Uses the same layout and index rule as entryPriceCombo, mapped to robot.exitPriceType and
   * robot.exitPriceIndicator.
   */
  JComboBox exitPriceCombo;

  private JComboBox entryAdjustTypeCombo;

  private JComboBox exitAdjustTypeCombo;

  private JComboBox shortEntrySetupCombo;

  private JComboBox shortExitSetupCombo;

  /**
   * Holds Asset objects built from robot.tags in the same order, so its selected index doubles as
   * an index into robot.tags.
   */
  private JComboBox assetList;

  /**
   * The four check boxes are copied straight into the matching robot flags on OK; only
   * maxCandlesCheck has a listener.
   */
  private JCheckBox endOfDayCheck;

  private JCheckBox sameCandleCheck;

  private JCheckBox maxCandlesCheck;

  private JCheckBox firstProfitCheck;

  /**
   * The two long-side setup labels are fields because the order-type handler rewrites their text
   * for each order type.
   */
  private JLabel entrySetupLabel;

  private JLabel exitSetupLabel;

  /**
   * Its text tracks the sizing type: percent wording for types 0 and 1, quantity for 2 and plain
   * value for 3.
   */
  private JLabel sizingValueLabel;

  /**
   * The stop-loss handler sets its text to percent for type 1, to points for type 2 and to a
   * factor for types 3 to 16; it is hidden together with its field for type 17.
   */
  private JLabel stopLossValueLabel;

  private JLabel stopGainValueLabel;

  /**
   * The expense handler switches it between percent and plain value wording; type 0 leaves
   * whatever text it last had.
   */
  private JLabel expenseValueLabel;

  /**
   * Shown, together with shortEntrySetupCombo, only when the order type is 3.
   */
  private JLabel shortEntryLabel;

  private JLabel shortExitLabel;

  /**
   * OK and the ENTER key share one path through actionPerformed: validation first, then
   * write-back.
   */
  private JButton okButton;

  /**
   * Cancel and the ESC key share one path, which only hides the dialog.
   */
  private JButton cancelButton;

  /**
   * refreshAssets disables it once robot.tags reaches ItemCache.getMaxItemCount() symbols.
   */
  private JButton addAssetButton;

  /**
   * refreshAssets enables it only while robot.tags holds at least one symbol.
   */
  private JButton removeAssetButton;

  private JButton portfolioButton;

  private JButton rankingButton;

  private JButton tradingButton;

  /**
   * The single indicator button for stop-loss type 17 with order types 0 and 1. It edits the same
   * stopLossIndicator as stopLossLongButton.
   */
  private JButton stopLossConfigButton;

  private JButton stopGainConfigButton;

  /**
   * Each Cp and Vd pair sits where the Configurar button of its panel sits and is shown instead of
   * it for order types 2 and 3. Cp edits the long-side indicator and Vd edits the short-side one.
   */
  private JButton stopLossLongButton;

  private JButton stopGainLongButton;

  private JButton stopLossShortButton;

  private JButton stopGainShortButton;

  /**
   * Created on the first add-asset click and then reused, so later clicks pass the same filter
   * object to AssetDialog.
   */
  private EntryFilter assetFilter;

  /**
   * The object being edited. Write-back changes it in place, and loadRobot swaps in a new
   * RobotConfig when it receives null.
   */
  RobotConfig robot = null;

  /**
   * Object returned by newInstance() on robot.entryPriceIndicator, used in place of the robot's
   * own. OK assigns it back only when the extra item after Indicador is selected.
   */
  ChartSeries entryPriceIndicator = null;

  /**
   * Counterpart of entryPriceIndicator for the exit price, assigned back only when
   * exitPriceCombo's extra item is selected.
   */
  ChartSeries exitPriceIndicator = null;

  /**
   * Long-side stop-loss indicator, also used when a single direction is traded. It is taken by
   * reference from the robot, replaced when an IndicatorDialog is confirmed, and written back only
   * for stop-loss type 17.
   */
  private ChartSeries stopLossIndicator = null;

  private ChartSeries stopGainIndicator = null;

  /**
   * Short-side indicators, edited through the Vd buttons and written back only when the order type
   * is 2 or 3.
   */
  private ChartSeries shortStopLossIndicator = null;

  private ChartSeries shortStopGainIndicator = null;

  /**
   * Both asset flags are only passed on to AssetDialog when an asset is added.
   */
  private boolean assetsLocked = false;

  private boolean assetsReadOnly = false;

  /**
   * The three updating flags are raised while loadRobot selects items in code, so the period and
   * price handlers ignore those selections.
   */
  boolean updatingPeriod = false;

  boolean updatingEntryPrice = false;

  boolean updatingExitPrice = false;

  /**
   * Changes only which title loadRobot chooses.
   */
  private boolean fromBacktest = false;

  /**
   * Holds the tick count or custom minute count for the extra period item. It is saved to
   * robot.periodCount only for period indexes 19 and 20.
   */
  int periodCount = 0;

  /**
   * Index the period combo held after the last accepted change. The handler ignores events that do
   * not move away from it, and it is left unchanged when a Ticks or Personalizar thread is
   * started.
   */
  int lastPeriodIndex = 0;

  /**
   * Plays the role of lastPeriodIndex for entryPriceCombo; it is left unchanged when picking
   * Indicador starts a picker thread.
   */
  int lastEntryPriceIndex = 0;

  /**
   * Plays the role of lastPeriodIndex for exitPriceCombo.
   */
  int lastExitPriceIndex = 0;

  /**
   * The ranking criteria are buffered here between ClassificationDialog and OK.
   */
  private int optionJ = 0;

  /**
   * Mapped to robot.missCount and to the ranking dialog's secondIndex.
   */
  private int optionK = 0;

  /**
   * Mapped to robot.streak and to the ranking dialog's orderIndex.
   */
  private int optionL = 0;

  /**
   * The trading parameters are buffered here and edited through SettingsDialog. loadRobot
   * overwrites these initial values.
   */
  private int tradeLimitA = 0;

  /**
   * Mapped to robot.endTime and to the settings' endTime.
   */
  private int tradeLimitB = 0;

  /**
   * Mapped to robot.brokerCode.
   */
  private int tradeLimitC = 0;

  /**
   * Mapped to robot.priceType.
   */
  private int tradeLimitD = 0;

  /**
   * Mapped to robot.spread.
   */
  private int tradeLimitE = 0;

  /**
   * Mapped to robot.candleTime.
   */
  private int tradeMode = 0;

  /**
   * Mapped to robot.retention.
   */
  private int tradeLimitF = 120;

  /**
   * Mapped to robot.maxTrades; note that H, not G, carries maxTrades.
   */
  private int tradeLimitH = 0;

  /**
   * Mapped to robot.closeTime.
   */
  private int tradeLimitG = 0;

  /**
   * Mapped to robot.maxProfit.
   */
  private float tradeRatioA = 0.0F;

  /**
   * Mapped to robot.maxLoss.
   */
  private float tradeRatioB = 0.0F;

  /**
   * Mapped to robot.useCurrentPrice.
   */
  private boolean tradeFlag = true;

  Window owner;

  /**
   * Builds every widget, positions it with setBounds under null layouts, adds it, centres the
   * dialog, and finally calls loadRobot. That call has to come last because the combo selections
   * it makes fire handlers that touch labels, fields and buttons created here. robot may be null
   * to start a new robot.
   */
  RobotEditorDialog(Window owner, RobotConfig robot, boolean assetsLocked,
    boolean assetsReadOnly, boolean fromBacktest)
  {
    super(owner);
    this.owner = owner;

    this.robot = robot;

    this.assetsLocked = assetsLocked;
    this.assetsReadOnly = assetsReadOnly;
    this.fromBacktest = fromBacktest;

    this.font = UiUtils.fontFor("Arial", true, 14.0F);

    // With a null layout every component below is positioned by setBounds, which is why the size
    // is fixed and resizing is turned off.
    setModal(true);
    setLayout(null);
    setSize(652, 495);
    setResizable(false);

    // Window events serve only windowActivated, which moves focus to OK the first time the dialog
    // is activated.
    addWindowListener(this);

    getContentPane().setBackground(this.backgroundColor);

    // The root pane
    // becomes the event source, and "ESC" and "ENTER" are matched in actionPerformed.
    getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Labels kept only as locals never change their text after construction.
    JLabel nameLabel = new JLabel("Nome");
    JLabel orderTypeLabel = new JLabel("Posi\u00e7\u00e3o");
    JLabel periodLabel = new JLabel("Per\u00edodo");
    JLabel sizingTypeLabel = new JLabel("Tipo");
    JLabel initialCapitalLabel = new JLabel("Capital inicial");
    JLabel enabledLabel = new JLabel("Estado");
    JLabel simultaneousPositionsLabel = new JLabel("Posi\u00e7\u00f5es simultaneas");
    JLabel entryTypeLabel = new JLabel("Tipo");
    JLabel entryAdjustLabel = new JLabel("Ajuste");
    JLabel entryValueLabel = new JLabel("Valor");
    JLabel exitTypeLabel = new JLabel("Tipo");
    JLabel exitAdjustLabel = new JLabel("Ajuste");
    JLabel exitValueLabel = new JLabel("Valor");
    JLabel stopLossTypeLabel = new JLabel("Tipo");
    JLabel stopGainTypeLabel = new JLabel("Tipo");
    JLabel expenseTypeLabel = new JLabel("Tipo");
    JLabel assetsLabel = new JLabel("Ativos");

    this.entrySetupLabel = new JLabel("Setup de Entrada");
    this.exitSetupLabel = new JLabel("Setup de Sa\u00edda");
    this.sizingValueLabel = new JLabel("Valor");
    this.stopLossValueLabel = new JLabel("Valor");
    this.stopGainValueLabel = new JLabel("Valor");
    this.expenseValueLabel = new JLabel("Valor");
    this.shortEntryLabel = new JLabel("Setup de Entrada: Vendido");
    this.shortExitLabel = new JLabel("Setup de Sa\u00edda: Vendido");

    this.nameField = new JTextField();
    this.nameField.addKeyListener(new TextInputFilter(50));

    this.initialCapitalField = new JTextField();
    this.initialCapitalField.addKeyListener(new TextInputFilter(14, true, false));

    this.stopLossValueField = new JTextField();
    this.stopLossValueField.addKeyListener(new TextInputFilter(8, true, false));

    this.stopGainValueField = new JTextField();
    this.stopGainValueField.addKeyListener(new TextInputFilter(8, true, false));

    this.expenseValueField = new JTextField();
    this.expenseValueField.addKeyListener(new TextInputFilter(8, true, false));

    this.entryAdjustField = new JTextField();
    this.entryAdjustField.addKeyListener(new TextInputFilter(12, true, true));

    this.exitAdjustField = new JTextField();
    this.exitAdjustField.addKeyListener(new TextInputFilter(12, true, true));

    this.sizingValueField = new JTextField();
    this.sizingValueField.addKeyListener(new TextInputFilter(8, true, false));

    this.simultaneousPositionsField = new JTextField();
    this.simultaneousPositionsField.addKeyListener(new TextInputFilter(3, false, false));

    this.maxCandlesField = new JTextField();
    this.maxCandlesField.addKeyListener(new TextInputFilter(3, false, false));

    // The setup combos start empty; loadRobot fills them from DataStore.getCategories().
    this.entrySetupCombo = new JComboBox();
    this.entrySetupCombo.setMaximumRowCount(20);

    this.exitSetupCombo = new JComboBox();
    this.exitSetupCombo.setMaximumRowCount(20);

    this.shortEntrySetupCombo = new JComboBox();
    this.shortEntrySetupCombo.setMaximumRowCount(20);

    this.shortExitSetupCombo = new JComboBox();
    this.shortExitSetupCombo.setMaximumRowCount(20);

    this.enabledCombo = new JComboBox();
    this.enabledCombo.addItem("Ativado");
    this.enabledCombo.addItem("Desativado");

    this.orderTypeCombo = new JComboBox();
    this.orderTypeCombo.addItem("Comprada");
    this.orderTypeCombo.addItem("Vendida");
    this.orderTypeCombo.addItem("Ambas");
    this.orderTypeCombo.addItem("Ambas (4S)");
    // The selected index is stored as robot.orderType, so the item order must not change.
    this.orderTypeCombo.addActionListener(this);

    this.periodCombo = new JComboBox();
    this.periodCombo.setMaximumRowCount(25);
    this.periodCombo.setFocusable(true);
    // The index is stored as robot.periodIndex: 19 is "Personalizar", 20 is "Ticks", and index 21 is
    // reserved for an appended custom or tick item. The item order must not change.
    this.periodCombo.addItem("Autom\u00e1tico");
    this.periodCombo.addItem("Di\u00e1rio");
    this.periodCombo.addItem("Semanal");
    this.periodCombo.addItem("Mensal");
    this.periodCombo.addItem("Trimestral");
    this.periodCombo.addItem("Anual");
    this.periodCombo.addItem("1 minuto");
    this.periodCombo.addItem("2 minutos");
    this.periodCombo.addItem("3 minutos");
    this.periodCombo.addItem("4 minutos");
    this.periodCombo.addItem("5 minutos");
    this.periodCombo.addItem("10 minutos");
    this.periodCombo.addItem("15 minutos");
    this.periodCombo.addItem("20 minutos");
    this.periodCombo.addItem("30 minutos");
    this.periodCombo.addItem("45 minutos");
    this.periodCombo.addItem("60 minutos");
    this.periodCombo.addItem("90 minutos");
    this.periodCombo.addItem("120 minutos");
    this.periodCombo.addItem("Personalizar");
    this.periodCombo.addItem("Ticks");
    // Listeners are attached after the items because adding the first item to an empty combo
    // selects it and fires an action event; attached earlier, the handlers would run halfway
    // through construction.
    this.periodCombo.addActionListener(this);

    // Sizing types by index: 0 and 1 are percentages, 2 is a fixed quantity and 3 is a fixed
    // value. Only the value label and the OK warning text depend on it here.
    this.sizingTypeCombo = new JComboBox();
    this.sizingTypeCombo.addItem("Percentual do capital inicial");
    this.sizingTypeCombo.addItem("Percentual do capital total");
    this.sizingTypeCombo.addItem("Qtde. (ou contratos) fixa");
    this.sizingTypeCombo.addItem("Valor fixo");
    this.sizingTypeCombo.addActionListener(this);

    // Stop types by index: 0 none, 1 percent, 2 points, 3 to 16 price-based rules that take an
    // adjustment factor, and 17 Indicador. The handlers and the OK checks test these ranges,
    // including >= 17, so the item order must not change.
    this.stopLossTypeCombo = new JComboBox();
    this.stopLossTypeCombo.setMaximumRowCount(20);
    this.stopLossTypeCombo.addItem("Nenhum");
    this.stopLossTypeCombo.addItem("Percentual");
    this.stopLossTypeCombo.addItem("Valor fixo");
    this.stopLossTypeCombo.addItem("M\u00ednimo");
    this.stopLossTypeCombo.addItem("M\u00e1ximo");
    this.stopLossTypeCombo.addItem("M\u00ednimo ant.");
    this.stopLossTypeCombo.addItem("M\u00e1ximo ant.");
    this.stopLossTypeCombo.addItem("Lowest (2)");
    this.stopLossTypeCombo.addItem("Highest (2)");
    this.stopLossTypeCombo.addItem("Max/Min");
    this.stopLossTypeCombo.addItem("Max/Fch");
    this.stopLossTypeCombo.addItem("Max/Abe");
    this.stopLossTypeCombo.addItem("Fch/Abe");
    this.stopLossTypeCombo.addItem("Max/Min ant.");
    this.stopLossTypeCombo.addItem("Max/Fch ant.");
    this.stopLossTypeCombo.addItem("Max/Abe ant.");
    this.stopLossTypeCombo.addItem("Fch/Abe ant.");
    this.stopLossTypeCombo.addItem("Indicador");
    this.stopLossTypeCombo.addActionListener(this);

    // Uses the same indexes as the stop-loss combo; only some item texts differ.
    this.stopGainTypeCombo = new JComboBox();
    this.stopGainTypeCombo.setMaximumRowCount(20);
    this.stopGainTypeCombo.addItem("Nenhum");
    this.stopGainTypeCombo.addItem("Percentual");
    this.stopGainTypeCombo.addItem("Valor fixo");
    this.stopGainTypeCombo.addItem("M\u00ednimo");
    this.stopGainTypeCombo.addItem("M\u00e1ximo");
    this.stopGainTypeCombo.addItem("M\u00ednimo ant.");
    this.stopGainTypeCombo.addItem("M\u00e1ximo ant.");
    this.stopGainTypeCombo.addItem("Lowest (2)");
    this.stopGainTypeCombo.addItem("Highest (2)");
    this.stopGainTypeCombo.addItem("Max/Min");
    this.stopGainTypeCombo.addItem("Max/Fech");
    this.stopGainTypeCombo.addItem("Max/Abe");
    this.stopGainTypeCombo.addItem("Fch/Abe");
    this.stopGainTypeCombo.addItem("Max/Min ant.");
    this.stopGainTypeCombo.addItem("Max/Fch ant.");
    this.stopGainTypeCombo.addItem("Max/Abe ant.");
    this.stopGainTypeCombo.addItem("Fch/Abe ant.");
    this.stopGainTypeCombo.addItem("Indicador");
    this.stopGainTypeCombo.addActionListener(this);

    // Expense types by index: 0 none, 1 percent, 2 fixed value.
    this.expenseTypeCombo = new JComboBox();
    this.expenseTypeCombo.addItem("Nenhuma");
    this.expenseTypeCombo.addItem("Percentual");
    this.expenseTypeCombo.addItem("Valor fixo");
    this.expenseTypeCombo.addActionListener(this);

    // When the user picks index 11, Indicador, PrimaryPickerThread is started; any other user
    // choice removes the extra indicator item at index 12.
    this.entryPriceCombo = new JComboBox();
    this.entryPriceCombo.addItem("Setup");
    this.entryPriceCombo.addItem("Fechamento");
    this.entryPriceCombo.addItem("Abertura");
    this.entryPriceCombo.addItem("M\u00e1ximo");
    this.entryPriceCombo.addItem("M\u00ednimo");
    this.entryPriceCombo.addItem("M\u00e9dio");
    this.entryPriceCombo.addItem("Fechamento anterior");
    this.entryPriceCombo.addItem("Abertura anterior");
    this.entryPriceCombo.addItem("M\u00e1ximo anterior");
    this.entryPriceCombo.addItem("M\u00ednimo anterior");
    this.entryPriceCombo.addItem("M\u00e9dio anterior");
    this.entryPriceCombo.addItem("Indicador");
    this.entryPriceCombo.addActionListener(this);
    this.entryPriceCombo.setMaximumRowCount(20);

    // Picking index 11 here starts SecondaryPickerThread instead.
    this.exitPriceCombo = new JComboBox();
    this.exitPriceCombo.addItem("Setup");
    this.exitPriceCombo.addItem("Fechamento");
    this.exitPriceCombo.addItem("Abertura");
    this.exitPriceCombo.addItem("M\u00e1ximo");
    this.exitPriceCombo.addItem("M\u00ednimo");
    this.exitPriceCombo.addItem("M\u00e9dio");
    this.exitPriceCombo.addItem("Fechamento anterior");
    this.exitPriceCombo.addItem("Abertura anterior");
    this.exitPriceCombo.addItem("M\u00e1ximo anterior");
    this.exitPriceCombo.addItem("M\u00ednimo anterior");
    this.exitPriceCombo.addItem("M\u00e9dio anterior");
    this.exitPriceCombo.addItem("Indicador");
    this.exitPriceCombo.addActionListener(this);
    this.exitPriceCombo.setMaximumRowCount(20);

    // Adjust types by index: 0 none, 1 multiply, 2 divide, 3 add, 4 subtract. Choosing 1 or 2
    // fills in "1" and choosing 3 or 4 fills in "0", the operands that leave a price unchanged.
    this.entryAdjustTypeCombo = new JComboBox();
    this.entryAdjustTypeCombo.addItem("Nenhum");
    this.entryAdjustTypeCombo.addItem("Multiplicar");
    this.entryAdjustTypeCombo.addItem("Dividir");
    this.entryAdjustTypeCombo.addItem("Somar");
    this.entryAdjustTypeCombo.addItem("Subtrair");
    this.entryAdjustTypeCombo.addActionListener(this);

    this.exitAdjustTypeCombo = new JComboBox();
    this.exitAdjustTypeCombo.addItem("Nenhum");
    this.exitAdjustTypeCombo.addItem("Multiplicar");
    this.exitAdjustTypeCombo.addItem("Dividir");
    this.exitAdjustTypeCombo.addItem("Somar");
    this.exitAdjustTypeCombo.addItem("Subtrair");
    this.exitAdjustTypeCombo.addActionListener(this);

    this.endOfDayCheck = new JCheckBox("Final do dia");
    this.endOfDayCheck.setOpaque(false);

    this.firstProfitCheck = new JCheckBox("Primeiro fechamento com lucro");
    this.firstProfitCheck.setOpaque(false);
    this.firstProfitCheck.setToolTipText("Encerrar trade ap\u00f3s primeiro fechamento de candle/barra com lucro");

    this.sameCandleCheck = new JCheckBox("Mesmo candle/barra de entrada: permitir");
    this.sameCandleCheck.setOpaque(false);
    this.sameCandleCheck.setToolTipText("Permitir o encerramento do trade no mesmo candle/barra de entrada: stop loss ou stop gain");

    this.maxCandlesCheck = new JCheckBox("Ap\u00f3s n\u00ba m\u00e1x. de candles/barras");
    this.maxCandlesCheck.setOpaque(false);
    // The only check box with a listener, because ticking it must toggle the editability of
    // maxCandlesField.
    this.maxCandlesCheck.addActionListener(this);
    this.maxCandlesCheck.setToolTipText("Encerrar trade ap\u00f3s n\u00famero m\u00e1ximo de candles/barras");

    this.assetList = new JComboBox();
    this.assetList.setMaximumRowCount(20);

    // OK and Cancel sit on the content pane itself, below the separator line.
    this.okButton = new JButton("OK");
    this.okButton.addActionListener(this);
    this.okButton.setBounds(558, 430, 75, 24);

    this.cancelButton = new JButton("Cancelar");
    this.cancelButton.addActionListener(this);
    this.cancelButton.setBounds(471, 430, 75, 24);

    this.addAssetButton = new JButton("+");
    this.addAssetButton.addActionListener(this);
    this.addAssetButton.setToolTipText("Inserir ativo");

    this.removeAssetButton = new JButton("\u2013");
    this.removeAssetButton.addActionListener(this);
    this.removeAssetButton.setToolTipText("Remover ativo");

    this.portfolioButton = new JButton("Portf\u00f3lio");
    this.portfolioButton.addActionListener(this);
    this.portfolioButton.setToolTipText("Selecionar portf\u00f3lio de ativos");

    this.rankingButton = new JButton("Classifica\u00e7\u00e3o");
    this.rankingButton.addActionListener(this);
    this.rankingButton.setToolTipText("Selecionar crit\u00e9rio de classifica\u00e7\u00e3o dos ativos");

    this.tradingButton = new JButton("Negocia\u00e7\u00e3o");
    this.tradingButton.addActionListener(this);
    this.tradingButton.setToolTipText("Definir par\u00e2metros de negocia\u00e7\u00e3o");

    // Configurar and the Cp/Vd pair share the area at x 11, y 76 of their panel: Configurar spans
    // 90 pixels, Cp covers 11 to 50 and Vd covers 62 to 101. The stop handlers make only one of
    // the two sets visible at a time.
    this.stopLossConfigButton = new JButton("Configurar");
    this.stopLossConfigButton.addActionListener(this);
    this.stopLossConfigButton.setToolTipText("Configurar indicador do stop loss");
    this.stopLossConfigButton.setBounds(11, 76, 90, 24);

    this.stopGainConfigButton = new JButton("Configurar");
    this.stopGainConfigButton.addActionListener(this);
    this.stopGainConfigButton.setToolTipText("Configurar indicador do stop gain");
    this.stopGainConfigButton.setBounds(11, 76, 90, 24);

    this.stopLossLongButton = new JButton("Cp");
    this.stopLossLongButton.addActionListener(this);
    this.stopLossLongButton.setToolTipText("Configurar indicador do stop loss para posi\u00e7\u00e3o comprada");
    this.stopLossLongButton.setBounds(11, 76, 39, 24);

    this.stopGainLongButton = new JButton("Cp");
    this.stopGainLongButton.addActionListener(this);
    this.stopGainLongButton.setToolTipText("Configurar indicador do stop gain para posi\u00e7\u00e3o comprada");
    this.stopGainLongButton.setBounds(11, 76, 39, 24);

    this.stopLossShortButton = new JButton("Vd");
    this.stopLossShortButton.addActionListener(this);
    this.stopLossShortButton.setToolTipText("Configurar indicador do stop loss par posi\u00e7\u00e3o vendida");
    this.stopLossShortButton.setBounds(62, 76, 39, 24);

    this.stopGainShortButton = new JButton("Vd");
    this.stopGainShortButton.addActionListener(this);
    this.stopGainShortButton.setToolTipText("Configurar indicador do stop gain para posi\u00e7\u00e3o vendida");
    this.stopGainShortButton.setBounds(62, 76, 39, 24);

    // Child bounds inside each panel are relative to that panel, so the 11-pixel x offsets place
    // the children inside its titled border.
    JPanel sizingPanel = new JPanel();
    sizingPanel.setLayout(null);
    sizingPanel.setOpaque(false);
    sizingPanel.setBounds(376, 100, 258, 112);
    sizingPanel.setBorder(new TitledBorder("Dimensionamento de Posi\u00e7\u00e3o"));

    sizingPanel.add(sizingTypeLabel);
    sizingPanel.add(this.sizingTypeCombo);
    sizingPanel.add(this.sizingValueLabel);
    sizingPanel.add(this.sizingValueField);
    sizingPanel.add(simultaneousPositionsLabel);
    sizingPanel.add(this.simultaneousPositionsField);

    this.entryPricePanel = new JPanel();
    this.entryPricePanel.setLayout(null);
    this.entryPricePanel.setOpaque(false);
    this.entryPricePanel.setBounds(12, 143, 354, 67);
    this.entryPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Entrada"));

    this.entryPricePanel.add(entryTypeLabel);
    this.entryPricePanel.add(this.entryPriceCombo);
    this.entryPricePanel.add(entryAdjustLabel);
    this.entryPricePanel.add(this.entryAdjustTypeCombo);
    this.entryPricePanel.add(entryValueLabel);
    this.entryPricePanel.add(this.entryAdjustField);

    this.exitPricePanel = new JPanel();
    this.exitPricePanel.setLayout(null);
    this.exitPricePanel.setOpaque(false);
    this.exitPricePanel.setBounds(12, 217, 354, 67);
    this.exitPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Sa\u00edda"));

    this.exitPricePanel.add(exitTypeLabel);
    this.exitPricePanel.add(this.exitPriceCombo);
    this.exitPricePanel.add(exitAdjustLabel);
    this.exitPricePanel.add(this.exitAdjustTypeCombo);
    this.exitPricePanel.add(exitValueLabel);
    this.exitPricePanel.add(this.exitAdjustField);

    JPanel stopLossPanel = new JPanel();
    stopLossPanel.setLayout(null);
    stopLossPanel.setOpaque(false);
    stopLossPanel.setBounds(12, 291, 112, 112);
    stopLossPanel.setBorder(new TitledBorder("Stop Loss"));

    stopLossPanel.add(stopLossTypeLabel);
    stopLossPanel.add(this.stopLossTypeCombo);
    stopLossPanel.add(this.stopLossValueLabel);
    stopLossPanel.add(this.stopLossValueField);
    stopLossPanel.add(this.stopLossConfigButton);
    stopLossPanel.add(this.stopLossLongButton);
    stopLossPanel.add(this.stopLossShortButton);

    JPanel stopGainPanel = new JPanel();
    stopGainPanel.setLayout(null);
    stopGainPanel.setOpaque(false);
    stopGainPanel.setBounds(133, 291, 112, 112);
    stopGainPanel.setBorder(new TitledBorder("Stop Gain"));

    stopGainPanel.add(stopGainTypeLabel);
    stopGainPanel.add(this.stopGainTypeCombo);
    stopGainPanel.add(this.stopGainValueLabel);
    stopGainPanel.add(this.stopGainValueField);
    stopGainPanel.add(this.stopGainConfigButton);
    stopGainPanel.add(this.stopGainLongButton);
    stopGainPanel.add(this.stopGainShortButton);

    JPanel expensePanel = new JPanel();
    expensePanel.setLayout(null);
    expensePanel.setOpaque(false);
    expensePanel.setBounds(254, 291, 112, 112);
    expensePanel.setBorder(new TitledBorder("Despesa"));

    expensePanel.add(expenseTypeLabel);
    expensePanel.add(this.expenseTypeCombo);
    expensePanel.add(this.expenseValueLabel);
    expensePanel.add(this.expenseValueField);

    JPanel exitOptionsPanel = new JPanel();
    exitOptionsPanel.setLayout(null);
    exitOptionsPanel.setOpaque(false);
    exitOptionsPanel.setBounds(376, 217, 258, 106);
    exitOptionsPanel.setBorder(new TitledBorder("Op\u00e7\u00f5es de Sa\u00edda"));

    exitOptionsPanel.add(this.endOfDayCheck);
    exitOptionsPanel.add(this.firstProfitCheck);
    exitOptionsPanel.add(this.maxCandlesCheck);
    exitOptionsPanel.add(this.maxCandlesField);
    exitOptionsPanel.add(this.sameCandleCheck);

    // Top row: name, order type, enabled state and the trading-parameters button.
    nameLabel.setBounds(14, 12, 256, 14);
    this.nameField.setBounds(14, 27, 256, 20);

    orderTypeLabel.setBounds(284, 12, 80, 14);
    this.orderTypeCombo.setBounds(284, 27, 80, 20);

    // The setup combos start at the full 350-pixel width. The order-type handler shrinks them to
    // 170 for type 3 so that the short-side combos at x 194 fit beside them.
    this.entrySetupLabel.setBounds(14, 55, 170, 14);
    this.entrySetupCombo.setBounds(14, 70, 350, 20);

    this.exitSetupLabel.setBounds(14, 98, 170, 14);
    this.exitSetupCombo.setBounds(14, 113, 350, 20);

    enabledLabel.setBounds(378, 12, 120, 14);
    this.enabledCombo.setBounds(378, 27, 120, 20);

    this.tradingButton.setBounds(512, 25, 120, 24);

    periodLabel.setBounds(378, 55, 120, 14);
    this.periodCombo.setBounds(378, 70, 120, 20);

    initialCapitalLabel.setBounds(512, 55, 120, 14);
    this.initialCapitalField.setBounds(512, 70, 120, 20);

    this.shortEntryLabel.setBounds(194, 55, 170, 14);
    this.shortEntrySetupCombo.setBounds(194, 70, 170, 20);

    this.shortExitLabel.setBounds(194, 98, 170, 14);
    this.shortExitSetupCombo.setBounds(194, 113, 170, 20);

    sizingTypeLabel.setBounds(11, 19, 236, 14);
    this.sizingTypeCombo.setBounds(11, 35, 236, 20);

    this.sizingValueLabel.setBounds(11, 64, 113, 14);
    this.sizingValueField.setBounds(11, 80, 113, 20);

    simultaneousPositionsLabel.setBounds(133, 64, 113, 14);
    this.simultaneousPositionsField.setBounds(133, 80, 114, 20);

    entryTypeLabel.setBounds(11, 19, 160, 14);
    this.entryPriceCombo.setBounds(11, 35, 160, 20);

    entryAdjustLabel.setBounds(180, 19, 80, 14);
    this.entryAdjustTypeCombo.setBounds(180, 35, 80, 20);

    entryValueLabel.setBounds(269, 19, 74, 14);
    this.entryAdjustField.setBounds(269, 35, 74, 20);

    exitTypeLabel.setBounds(11, 19, 160, 14);
    this.exitPriceCombo.setBounds(11, 35, 160, 20);

    exitAdjustLabel.setBounds(180, 19, 80, 14);
    this.exitAdjustTypeCombo.setBounds(180, 35, 80, 20);

    exitValueLabel.setBounds(269, 19, 74, 14);
    this.exitAdjustField.setBounds(269, 35, 74, 20);

    stopLossTypeLabel.setBounds(11, 19, 90, 14);
    this.stopLossTypeCombo.setBounds(11, 35, 90, 20);
    this.stopLossValueLabel.setBounds(11, 64, 90, 14);
    this.stopLossValueField.setBounds(11, 80, 90, 20);

    stopGainTypeLabel.setBounds(11, 19, 90, 14);
    this.stopGainTypeCombo.setBounds(11, 35, 90, 20);
    this.stopGainValueLabel.setBounds(11, 64, 90, 14);
    this.stopGainValueField.setBounds(11, 80, 90, 20);

    expenseTypeLabel.setBounds(11, 19, 90, 14);
    this.expenseTypeCombo.setBounds(11, 35, 90, 20);
    this.expenseValueLabel.setBounds(11, 64, 90, 14);
    this.expenseValueField.setBounds(11, 80, 90, 20);
    this.endOfDayCheck.setBounds(7, 19, 170, 17);

    this.firstProfitCheck.setBounds(7, 39, 240, 17);
    this.maxCandlesCheck.setBounds(7, 59, 185, 17);
    this.maxCandlesField.setBounds(195, 56, 52, 20);
    this.sameCandleCheck.setBounds(7, 79, 240, 17);

    // The asset row sits below the exit options: a combo, then the add, remove, portfolio and
    // ranking buttons.
    assetsLabel.setBounds(378, 326, 100, 14);
    this.assetList.setBounds(378, 341, 254, 20);
    this.addAssetButton.setBounds(377, 369, 38, 24);
    this.removeAssetButton.setBounds(425, 369, 38, 24);
    this.portfolioButton.setBounds(473, 369, 68, 24);
    this.rankingButton.setBounds(551, 369, 82, 24);

    // Spans x -10 to 690 and y 415 to 495, past the left, right and bottom edges of the 652 by 495
    // dialog, so only its top border shows, as a line above OK and Cancel.
    JPanel separatorPanel = new JPanel();
    separatorPanel.setLayout(null);
    separatorPanel.setOpaque(false);
    separatorPanel.setBounds(-10, 415, 700, 80);
    separatorPanel.setBorder(new TitledBorder(""));

    add(nameLabel);
    add(this.nameField);
    add(orderTypeLabel);
    add(this.orderTypeCombo);
    add(periodLabel);
    add(this.periodCombo);
    add(enabledLabel);
    add(this.enabledCombo);
    add(this.tradingButton);
    add(this.entrySetupLabel);
    add(this.entrySetupCombo);
    add(this.shortEntryLabel);
    add(this.shortEntrySetupCombo);
    add(this.exitSetupLabel);
    add(this.exitSetupCombo);
    add(this.shortExitLabel);
    add(this.shortExitSetupCombo);
    add(initialCapitalLabel);
    add(this.initialCapitalField);
    add(sizingPanel);
    add(this.entryPricePanel);
    add(this.exitPricePanel);
    add(stopLossPanel);
    add(stopGainPanel);
    add(expensePanel);
    add(exitOptionsPanel);
    add(assetsLabel);
    add(this.assetList);
    add(this.addAssetButton);
    add(this.removeAssetButton);
    add(this.portfolioButton);
    add(this.rankingButton);

    add(separatorPanel);

    add(this.cancelButton);
    add(this.okButton);

    // Centres the dialog on screen. Example: on a 1920 by 1080 screen the location is ((1920 -
    // 652) / 2, (1080 - 495) / 2) = (634, 292).
    Rectangle bounds = getBounds();
    Dimension screenSize = getToolkit().getScreenSize();
    setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);

    // Runs after every component has been added, so the pass reaches the whole tree.
    UiUtils.applyFonts((Container) this);

    this.addAssetButton.setFont(this.font);
    this.removeAssetButton.setFont(this.font);

    // Runs last, once every widget and listener exists, because its selections fire the handlers.
    loadRobot(this.robot);
  }

  /**
   * A null robot starts a new RobotConfig. A robot with an empty label is treated as a copy.
   * confirmed is reset to false for every load.
   */
  private void loadRobot(RobotConfig robot)
  {
    this.confirmed = false;
    this.robot = robot;
    // The title is chosen in priority order: new robot, robot imported from a backtest, edit,
    // copy. A robot from a backtest gets the import title whatever its label.
    if (this.robot == null)
    {
      setTitle("Inserir Rob\u00f4");
      this.robot = new RobotConfig();
    }
    else if (this.fromBacktest)
    {
      setTitle("Rob\u00f4 importado de Backtest");
    }
    else if (this.robot.label.length() > 0)
    {
      setTitle("Alterar Rob\u00f4");
    }
    else
    {
      setTitle("Copiar Rob\u00f4");
    }

    // Ranking and trading values go to buffer fields instead of widgets and reach the robot again
    // only through the OK write-back.
    this.optionJ = this.robot.hitCount;
    this.optionK = this.robot.missCount;
    this.optionL = this.robot.streak;

    this.entrySetupCombo.removeAllItems();
    this.exitSetupCombo.removeAllItems();
    this.shortEntrySetupCombo.removeAllItems();
    this.shortExitSetupCombo.removeAllItems();

    ArrayList categories;
    // The labels of the IndicatorConfig entries are sorted case-insensitively and added in that
    // order to all four setup combos. With no categories the combos stay empty, and OK then stops
    // at the entry setup check.
    if (((categories = DataStore.getCategories()) != null) && (categories.size() > 0))
    {
      ArrayList labels = new ArrayList(categories.size());
      for (int i = 0; i < categories.size(); i++)
        labels.add(((IndicatorConfig)categories.get(i)).label);

      Collections.sort(labels, String.CASE_INSENSITIVE_ORDER);

      String label;
      for (int i = 0; i < labels.size(); i++)
      {
        label = (String)labels.get(i);
        this.entrySetupCombo.addItem(label);
        this.exitSetupCombo.addItem(label);
        this.shortEntrySetupCombo.addItem(label);
        this.shortExitSetupCombo.addItem(label);
      }
      // Deselecting means that a new robot, or a stored setup name that is not found, leaves the
      // combo empty instead of showing the first label.
      this.entrySetupCombo.setSelectedIndex(-1);
      this.exitSetupCombo.setSelectedIndex(-1);
      this.shortEntrySetupCombo.setSelectedIndex(-1);
      this.shortExitSetupCombo.setSelectedIndex(-1);
    }

    this.nameField.setText(this.robot.label);
    this.initialCapitalField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.robot.initialCapital) }));
    this.sizingValueField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.robot.sizingValue) }));
    this.simultaneousPositionsField.setText(String.format("%d", new Object[] { Integer.valueOf(this.robot.simultaneousPositions) }));

    if (this.robot.enabledFlag)
      this.enabledCombo.setSelectedIndex(0);
    else {
      this.enabledCombo.setSelectedIndex(1);
    }
    // setSelectedIndex fires the combo's action event even when the index does not change, so this
    // runs the order-type handler, which sets the setup widths and labels and re-runs the stop
    // handlers.
    this.orderTypeCombo.setSelectedIndex(this.robot.orderType);
    this.sizingTypeCombo.setSelectedIndex(this.robot.sizingType);
    try
    {
      // This flag makes the period handler ignore the selections made below. Without it, loading a
      // periodIndex of 19 or 20 would open the custom-period or tick prompt.
      this.updatingPeriod = true;

      // 20 = period in ticks, 19 = custom period in minutes; both use an extra item after "Ticks"
      if (this.robot.periodIndex == 20)
      {
        // Strips every item beyond index 20 before one is appended, so index 21 holds only the
        // current one. Example: periodIndex 20 with periodCount 5 appends "5 ticks" and selects
        // index 21.
        for (int i = 0; (this.periodCombo.getItemCount() > 21) && (i < 10); i++)
        {
          this.periodCombo.removeItemAt(this.periodCombo.getItemCount() - 1);
        }

        if (this.robot.periodCount == 1)
          this.periodCombo.addItem("1 tick");
        else
          this.periodCombo.addItem(String.format("%d ticks", new Object[] { Integer.valueOf(this.robot.periodCount) }));
        this.periodCombo.setSelectedIndex(21);
      }
      else if (this.robot.periodIndex == 19)
      {
        for (int i = 0; (this.periodCombo.getItemCount() > 21) && (i < 10); i++)
        {
          this.periodCombo.removeItemAt(this.periodCombo.getItemCount() - 1);
        }

        // Example: periodIndex 19 with periodCount 25 appends "25 minutos" at index 21 and selects
        // it.
        this.periodCombo.addItem(String.format("%d minutos", new Object[] { Integer.valueOf(this.robot.periodCount) }));
        this.periodCombo.setSelectedIndex(21);
      }
      else if (this.robot.periodIndex < this.periodCombo.getItemCount())
      {
        // Any other stored index within range is selected directly; an index past the last item
        // leaves the combo on its current item.
        this.periodCombo.setSelectedIndex(this.robot.periodIndex);
      }

      this.lastPeriodIndex = this.periodCombo.getSelectedIndex();
    }
    finally
    {
      this.updatingPeriod = false;
    }

    this.lastPeriodIndex = this.periodCombo.getSelectedIndex();

    // robot.periodCount is 0 for fixed periods, and OK saves periodCount only for period indexes 19 and 20.
    this.periodCount = this.robot.periodCount;

    // Stored setup names are matched against the combo items with case-sensitive equals. The first
    // match is selected, and a name with no match leaves the combo unselected.
    if ((this.robot.entrySetup != null) && (this.robot.entrySetup.length() > 0))
    {
      boolean bool = false;
      for (int i = 0; (i < this.entrySetupCombo.getItemCount()) && (!bool); i++)
      {
        if (this.robot.entrySetup.equals(this.entrySetupCombo.getItemAt(i)))
        {
          this.entrySetupCombo.setSelectedIndex(i);
          bool = true;
        }
      }
    }
    else {
      this.entrySetupCombo.setSelectedIndex(-1);
    }
    if ((this.robot.exitSetup != null) && (this.robot.exitSetup.length() > 0))
    {
      boolean bool = false;
      for (int i = 0; (i < this.exitSetupCombo.getItemCount()) && (!bool); i++)
      {
        if (this.robot.exitSetup.equals(this.exitSetupCombo.getItemAt(i)))
        {
          this.exitSetupCombo.setSelectedIndex(i);
          bool = true;
        }
      }
    }
    else {
      this.exitSetupCombo.setSelectedIndex(-1);
    }
    // Short-side setups are loaded only for order type 3, the only type that shows and saves them.
    if (this.robot.orderType == 3)
    {
      if ((this.robot.shortEntrySetup != null) && (this.robot.shortEntrySetup.length() > 0))
      {
        boolean bool = false;
        for (int i = 0; (i < this.shortEntrySetupCombo.getItemCount()) && (!bool); i++)
        {
          if (this.robot.shortEntrySetup.equals(this.shortEntrySetupCombo.getItemAt(i)))
          {
            this.shortEntrySetupCombo.setSelectedIndex(i);
            bool = true;
          }
        }
      }
      else {
        this.shortEntrySetupCombo.setSelectedIndex(-1);
      }
      if ((this.robot.shortExitSetup != null) && (this.robot.shortExitSetup.length() > 0))
      {
        boolean bool = false;
        for (int i = 0; (i < this.shortExitSetupCombo.getItemCount()) && (!bool); i++)
        {
          if (this.robot.shortExitSetup.equals(this.shortExitSetupCombo.getItemAt(i)))
          {
            this.shortExitSetupCombo.setSelectedIndex(i);
            bool = true;
          }
        }
      }
      else {
        this.shortExitSetupCombo.setSelectedIndex(-1);
      }
    }
    else {
      this.shortEntrySetupCombo.setSelectedIndex(-1);
      this.shortExitSetupCombo.setSelectedIndex(-1);
    }

    // setSelected on a check box fires no action event, so the handler is called by hand to set
    // the max-candles field's editability. The field text is set only afterwards, because the
    // handler clears it when the box is unticked.
    this.endOfDayCheck.setSelected(this.robot.endOfDay);
    this.sameCandleCheck.setSelected(this.robot.sameCandle);
    this.maxCandlesCheck.setSelected(this.robot.useMaxCandles);
    this.firstProfitCheck.setSelected(this.robot.firstProfit);
    actionPerformed(new ActionEvent(this.maxCandlesCheck, 0, ""));

    if (this.robot.useMaxCandles)
      this.maxCandlesField.setText(String.format("%d", new Object[] { Integer.valueOf(this.robot.maxCandles) }));
    else {
      this.maxCandlesField.setText("");
    }

    try
    {
      this.updatingEntryPrice = true;
      this.updatingExitPrice = true;
      // Fechamento, index 1, is the fallback selection when the stored price type is out of range.
      this.entryPriceCombo.setSelectedIndex(1);
      this.exitPriceCombo.setSelectedIndex(1);

      // a configured indicator is shown as an extra item after "Indicador"
      this.entryPriceIndicator = this.robot.entryPriceIndicator;
      if (this.entryPriceIndicator != null)
      {
        this.entryPriceIndicator = this.entryPriceIndicator.newInstance();
        // Trims the combo to its 12 fixed items before the indicator's display name is appended at
        // index 12.
        while (this.entryPriceCombo.getItemCount() > 12)
        {
          this.entryPriceCombo.removeItemAt(this.entryPriceCombo.getItemCount() - 1);
        }
        this.entryPriceCombo.addItem(this.entryPriceIndicator.getDisplayName());
      }

      this.exitPriceIndicator = this.robot.exitPriceIndicator;
      if (this.exitPriceIndicator != null)
      {
        this.exitPriceIndicator = this.exitPriceIndicator.newInstance();
        while (this.exitPriceCombo.getItemCount() > 12)
        {
          this.exitPriceCombo.removeItemAt(this.exitPriceCombo.getItemCount() - 1);
        }
        this.exitPriceCombo.addItem(this.exitPriceIndicator.getDisplayName());
      }

      // Example: entryPriceType 0 selects index 1, Fechamento, and 2 selects index 3, Máximo.
      // entryPriceType 11 selects the indicator item at index 12 only when one was appended;
      // otherwise 12 is not below the count of 12 and Fechamento stays.
      if (this.robot.entryPriceType + 1 < this.entryPriceCombo.getItemCount())
        this.entryPriceCombo.setSelectedIndex(this.robot.entryPriceType + 1);
      if (this.robot.exitPriceType + 1 < this.exitPriceCombo.getItemCount())
        this.exitPriceCombo.setSelectedIndex(this.robot.exitPriceType + 1);

      // Recording the loaded indexes makes the handlers treat only later, different selections as
      // user changes.
      this.lastEntryPriceIndex = this.entryPriceCombo.getSelectedIndex();
      this.lastExitPriceIndex = this.exitPriceCombo.getSelectedIndex();
    }
    finally
    {
      this.updatingEntryPrice = false;
      this.updatingExitPrice = false;
    }

    // Each of these selections fires its handler, which clears the value field or fills in a
    // default such as "1". The stored values are written into the fields only afterwards, so this
    // order must be kept.
    this.entryAdjustTypeCombo.setSelectedIndex(this.robot.entryAdjustType);
    this.exitAdjustTypeCombo.setSelectedIndex(this.robot.exitAdjustType);
    this.stopLossTypeCombo.setSelectedIndex(this.robot.stopLossType);
    this.stopGainTypeCombo.setSelectedIndex(this.robot.stopGainType);
    this.expenseTypeCombo.setSelectedIndex(this.robot.expenseType);

    // Adjust values are formatted with three decimals and passed through
    // UiUtils.trimTrailingZeros, while stop values of types 1 and 2 and the expense keep two fixed
    // decimals.
    if (this.robot.entryAdjustType > 0)
      this.entryAdjustField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", new Object[] { Float.valueOf(this.robot.entryAdjust) })));
    if (this.robot.exitAdjustType > 0)
      this.exitAdjustField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", new Object[] { Float.valueOf(this.robot.exitAdjust) })));

    // Stop indicators are kept by reference, unlike the price indicators, and are replaced only
    // when an IndicatorDialog is confirmed.
    this.stopLossIndicator = this.robot.stopLossIndicator;
    this.stopGainIndicator = this.robot.stopGainIndicator;
    this.shortStopLossIndicator = this.robot.shortStopLossIndicator;
    this.shortStopGainIndicator = this.robot.shortStopGainIndicator;

    // types 1 and 2 hold a value, the others an adjustment factor
    if (this.robot.stopLossType > 0)
    {
      if (this.robot.stopLossType <= 2)
        this.stopLossValueField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.robot.stopLossValue) }));
      else
        this.stopLossValueField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", new Object[] { Float.valueOf(this.robot.stopLossFactor) })));
    }
    if (this.robot.stopGainType > 0)
    {
      if (this.robot.stopGainType <= 2)
        this.stopGainValueField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.robot.stopGainValue) }));
      else
        this.stopGainValueField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", new Object[] { Float.valueOf(this.robot.stopGainFactor) })));
    }
    if (this.robot.expenseType > 0)
      this.expenseValueField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.robot.expenseValue) }));

    // Builds the asset combo from robot.tags and selects its first asset.
    refreshAssets(null);

    this.tradeLimitA = this.robot.startTime;
    this.tradeLimitB = this.robot.endTime;
    this.tradeLimitC = this.robot.brokerCode;
    this.tradeLimitD = this.robot.priceType;
    this.tradeLimitE = this.robot.spread;
    this.tradeMode = this.robot.candleTime;
    this.tradeLimitF = this.robot.retention;
    this.tradeRatioA = this.robot.maxProfit;
    this.tradeRatioB = this.robot.maxLoss;
    this.tradeLimitG = this.robot.closeTime;
    this.tradeLimitH = this.robot.maxTrades;
    this.tradeFlag = this.robot.useCurrentPrice;
  }

  // Fills the asset list from the robot, dropping symbols that are no longer known
  private void refreshAssets(String symbol)
  {
    // Unknown symbols are collected here and removed after the loop, because removing them from
    // symbols while indexing through it would skip the element that follows each removal.
    ArrayList unknownSymbols = null;
    // The combo is rebuilt in the same order as robot.tags. Symbols AssetCatalog cannot find
    // are removed from robot.tags itself, so combo index i and list index i refer to the same
    // asset, as the remove button assumes.
    ArrayList symbols = this.robot.tags;
    this.assetList.removeAllItems();
    if ((symbols != null) && (symbols.size() > 0))
    {
      int selectedIndex = -1;
      for (int i = 0; i < symbols.size(); i++)
      {
        Asset asset;
        if ((asset = AssetCatalog.getItem((String)symbols.get(i))) != null)
        {
          // The asset whose symbol equals symbol is selected afterwards. With no match, or a
          // null symbol, the first asset is selected.
          if ((symbol != null) && (symbol.equals(asset.code)))
            selectedIndex = this.assetList.getItemCount();
          this.assetList.addItem(asset);
        }
        else
        {
          if (unknownSymbols == null)
            unknownSymbols = new ArrayList();
          unknownSymbols.add((String)symbols.get(i));
        }
      }
      if (this.assetList.getItemCount() > 0)
      {
        if (selectedIndex != -1)
          this.assetList.setSelectedIndex(selectedIndex);
        else
          this.assetList.setSelectedIndex(0);
      }
    }
    // List.remove(Object) removes one matching entry per call, once for each symbol collected.
    if ((unknownSymbols != null) && (unknownSymbols.size() > 0))
    {
      for (int i = 0; i < unknownSymbols.size(); i++)
        symbols.remove(unknownSymbols.get(i));
      unknownSymbols.clear();
    }
    this.removeAssetButton.setEnabled((symbols != null) && (symbols.size() > 0));
    // Adding is disabled once the list reaches ItemCache.getMaxItemCount(). A portfolio can still
    // replace the list with more, which the check at OK catches.
    this.addAssetButton.setEnabled((symbols == null) || (symbols.size() < ItemCache.getMaxItemCount()));
  }

  /**
   * Dispatches on the event source. Cancel and ESC return at once, every other source except OK
   * and ENTER runs its own branch and returns, and OK or ENTER falls through to validation and
   * write-back.
   */
  public final void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();

    String command = event.getActionCommand();

    // Cancel and ESC only hide the dialog, and confirmed stays false. Asset edits are an
    // exception: add, remove and portfolio change robot.tags directly, so they remain after a
    // cancel.
    if ((source.equals(this.cancelButton)) || ((source.equals(getRootPane())) && (command.equals("ESC"))))
    {
      setVisible(false);
      return;
    }

    // By De Morgan this block is entered unless the source is the OK button or the root pane with
    // the ENTER command.
    if ((!source.equals(this.okButton)) && ((!source.equals(getRootPane())) || (!command.equals("ENTER"))))
    {
      if (source.equals(this.orderTypeCombo))
      {
        // 3 = both directions with separate setups for the short side
        if (this.orderTypeCombo.getSelectedIndex() == 3)
        {
          // At 170 pixels the long-side setup combos leave room for the short-side combos at x
          // 194.
          this.entrySetupCombo.setSize(170, 20);
          this.exitSetupCombo.setSize(170, 20);
          this.shortEntrySetupCombo.setVisible(true);
          this.shortExitSetupCombo.setVisible(true);
          this.shortEntryLabel.setVisible(true);
          this.shortExitLabel.setVisible(true);
          this.entrySetupLabel.setText("Setup de Entrada: Comprado");
          this.exitSetupLabel.setText("Setup de Sa\u00edda: Comprado");
          this.entryPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Compra"));
          this.exitPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Venda"));
        }
        else
        {
          this.entrySetupCombo.setSize(350, 20);
          this.exitSetupCombo.setSize(350, 20);
          this.shortEntrySetupCombo.setVisible(false);
          this.shortExitSetupCombo.setVisible(false);
          this.shortEntryLabel.setVisible(false);
          this.shortExitLabel.setVisible(false);
          // Type 2 trades both sides with one pair of setups, so the labels switch to Compra/Venda
          // wording; types 0 and 1 get back the Entrada/Saída wording.
          if (this.orderTypeCombo.getSelectedIndex() == 2)
          {
            this.entrySetupLabel.setText("Setup de Compra");
            this.exitSetupLabel.setText("Setup de Venda");
            this.entryPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Compra"));
            this.exitPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Venda"));
          }
          else
          {
            this.entrySetupLabel.setText("Setup de Entrada");
            this.exitSetupLabel.setText("Setup de Sa\u00edda");
            this.entryPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Entrada"));
            this.exitPricePanel.setBorder(new TitledBorder("Pre\u00e7o de Sa\u00edda"));
          }
        }
        // Both stop handlers are re-run because the choice between one Configurar button and the
        // Cp/Vd pair depends on the order type.
        actionPerformed(new ActionEvent(this.stopLossTypeCombo, 0, ""));
        actionPerformed(new ActionEvent(this.stopGainTypeCombo, 0, ""));
      }
      else if (source.equals(this.sizingTypeCombo))
      {
        int type = this.sizingTypeCombo.getSelectedIndex();
        if ((type == 0) || (type == 1))
          this.sizingValueLabel.setText("Valor (%)");
        else if (type == 2)
          this.sizingValueLabel.setText("Qtde.");
        else if (type == 3)
          this.sizingValueLabel.setText("Valor");
      }
      else if (source.equals(this.entryAdjustTypeCombo))
      {
        int type = this.entryAdjustTypeCombo.getSelectedIndex();
        if (type == 0)
        {
          this.entryAdjustField.setEditable(false);
          this.entryAdjustField.setText("");
        }
        else if ((type != 1) && (type != 2))
        {
          this.entryAdjustField.setEditable(true);
          this.entryAdjustField.setText("0");
        }
        else
        {
          this.entryAdjustField.setEditable(true);
          this.entryAdjustField.setText("1");
        }
      }
      else if (source.equals(this.exitAdjustTypeCombo))
      {
        int type = this.exitAdjustTypeCombo.getSelectedIndex();
        if (type == 0)
        {
          this.exitAdjustField.setEditable(false);
          this.exitAdjustField.setText("");
        }
        else if ((type != 1) && (type != 2))
        {
          this.exitAdjustField.setEditable(true);
          this.exitAdjustField.setText("0");
        }
        else
        {
          this.exitAdjustField.setEditable(true);
          this.exitAdjustField.setText("1");
        }
      }
      else if (source.equals(this.stopLossTypeCombo))
      {
        // Type 0 keeps the field visible but empty and read-only, and hides every indicator
        // button.
        if (this.stopLossTypeCombo.getSelectedIndex() == 0)
        {
          this.stopLossValueLabel.setText("Valor");
          this.stopLossValueField.setEditable(false);
          this.stopLossValueField.setText("");
          this.stopLossValueField.setVisible(true);
          this.stopLossValueLabel.setVisible(true);
          this.stopLossConfigButton.setVisible(false);
          this.stopLossLongButton.setVisible(false);
          this.stopLossShortButton.setVisible(false);
        }
        // 17 = "Indicador"
        else if (this.stopLossTypeCombo.getSelectedIndex() >= 17)
        {
          this.stopLossValueField.setVisible(false);
          this.stopLossValueLabel.setVisible(false);
          // Order types 0 and 1 need one indicator, so the Configurar button is shown; types 2 and
          // 3 need a long and a short one, hence the Cp/Vd pair.
          if (this.orderTypeCombo.getSelectedIndex() < 2)
          {
            this.stopLossConfigButton.setVisible(true);
            this.stopLossLongButton.setVisible(false);
            this.stopLossShortButton.setVisible(false);
          }
          else
          {
            this.stopLossConfigButton.setVisible(false);
            this.stopLossLongButton.setVisible(true);
            this.stopLossShortButton.setVisible(true);
          }
        }
        else
        {
          this.stopLossValueField.setEditable(true);
          this.stopLossValueField.setVisible(true);
          this.stopLossValueLabel.setVisible(true);
          this.stopLossConfigButton.setVisible(false);
          this.stopLossLongButton.setVisible(false);
          this.stopLossShortButton.setVisible(false);
          if (this.stopLossTypeCombo.getSelectedIndex() == 1)
          {
            this.stopLossValueLabel.setText("Valor (%)");
          }
          else if (this.stopLossTypeCombo.getSelectedIndex() == 2)
          {
            this.stopLossValueLabel.setText("Valor (pts)");
          }
          else
          {
            // The text is kept when switching between value-bearing types, so a 2.50 typed for
            // percent stays in the field as the factor after switching to type 3; only an empty
            // field gets "1".
            this.stopLossValueLabel.setText("Ajuste (fator)");
            if (this.stopLossValueField.getText().length() == 0)
              this.stopLossValueField.setText("1");
          }
        }
      }
      else if (source.equals(this.stopGainTypeCombo))
      {
        // Mirrors the stop-loss branch for the stop-gain widgets, including the >= 17 Indicador
        // range.
        if (this.stopGainTypeCombo.getSelectedIndex() == 0)
        {
          this.stopGainValueLabel.setText("Valor");
          this.stopGainValueField.setEditable(false);
          this.stopGainValueField.setText("");
          this.stopGainValueField.setVisible(true);
          this.stopGainValueLabel.setVisible(true);
          this.stopGainConfigButton.setVisible(false);
          this.stopGainLongButton.setVisible(false);
          this.stopGainShortButton.setVisible(false);
        }
        else if (this.stopGainTypeCombo.getSelectedIndex() >= 17)
        {
          this.stopGainValueField.setVisible(false);
          this.stopGainValueLabel.setVisible(false);
          if (this.orderTypeCombo.getSelectedIndex() < 2)
          {
            this.stopGainConfigButton.setVisible(true);
            this.stopGainLongButton.setVisible(false);
            this.stopGainShortButton.setVisible(false);
          }
          else
          {
            this.stopGainConfigButton.setVisible(false);
            this.stopGainLongButton.setVisible(true);
            this.stopGainShortButton.setVisible(true);
          }
        }
        else
        {
          this.stopGainValueField.setEditable(true);
          this.stopGainValueField.setVisible(true);
          this.stopGainValueLabel.setVisible(true);
          this.stopGainConfigButton.setVisible(false);
          this.stopGainLongButton.setVisible(false);
          this.stopGainShortButton.setVisible(false);
          if (this.stopGainTypeCombo.getSelectedIndex() == 1)
          {
            this.stopGainValueLabel.setText("Valor (%)");
          }
          else if (this.stopGainTypeCombo.getSelectedIndex() == 2)
          {
            this.stopGainValueLabel.setText("Valor (pts)");
          }
          else
          {
            this.stopGainValueLabel.setText("Ajuste (fator)");
            if (this.stopGainValueField.getText().length() == 0)
              this.stopGainValueField.setText("1");
          }
        }
      }
      else if (source.equals(this.expenseTypeCombo))
      {
        // The label is not reset for type 0; it keeps the wording of the last non-zero type.
        if (this.expenseTypeCombo.getSelectedIndex() == 0)
        {
          this.expenseValueField.setEditable(false);
          this.expenseValueField.setText("");
        }
        else
        {
          this.expenseValueField.setEditable(true);
          if (this.expenseTypeCombo.getSelectedIndex() == 1)
            this.expenseValueLabel.setText("Valor (%)");
          else
            this.expenseValueLabel.setText("Valor");
        }
      }
      else if (source.equals(this.maxCandlesCheck))
      {
        // Unticking clears the field, so a count typed earlier is lost and must be retyped.
        if (!this.maxCandlesCheck.isSelected())
        {
          this.maxCandlesField.setEditable(false);
          this.maxCandlesField.setText("");
        }
        else
        {
          this.maxCandlesField.setEditable(true);
        }
      }
      else if (source.equals(this.addAssetButton))
      {
        // The filter gets its four setShowTypeN(false) calls once, before its first use.
        if (this.assetFilter == null)
        {
          this.assetFilter = new EntryFilter();
          this.assetFilter.setShowType3(false);
          this.assetFilter.setShowType2(false);
          this.assetFilter.setShowType6(false);
          this.assetFilter.setShowType8(false);
        }
        AssetDialog assetDialog = new AssetDialog(this, null, this.assetFilter, this.assetsLocked, this.assetsReadOnly);
        assetDialog.setTitle("Inserir ativo");
        assetDialog.setVisible(true);
        // result and selectedAsset are read after setVisible returns; only the chosen asset's code
        // is stored in robot.tags.
        if (assetDialog.result)
        {
          ArrayList symbols = this.robot.tags;
          String assetCode = assetDialog.selectedAsset.code;
          if (symbols == null)
          {
            symbols = new ArrayList();
            this.robot.tags = symbols;
          }
          // A symbol already present is ignored. The list is kept sorted, and refreshAssets(assetCode)
          // selects the symbol just added.
          if (!symbols.contains(assetCode))
          {
            // Collections.sort uses natural String order, so the list, and the combo built from
            // it, stay in code order.
            symbols.add(assetCode);
            Collections.sort(symbols);
            refreshAssets(assetCode);
          }
        }
      }
      else if (source.equals(this.removeAssetButton))
      {
        ArrayList symbols = this.robot.tags;
        if ((symbols != null) && (symbols.size() > 0))
        {
          int index = this.assetList.getSelectedIndex();
          // The combo index is used directly as an index into robot.tags. This is valid because
          // refreshAssets keeps both in the same order.
          if ((index < 0) || (index >= symbols.size()))
          {
            UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um ativo.");
            this.assetList.requestFocus();
            return;
          }
          // 0 = no, 1 = remove selected, 2 = remove all
          int choice = 1;
          // Only lists of more than five assets ask for confirmation; shorter lists lose the
          // selected asset at once. showOptionDialog returns the chosen option's index (0 "Não", 1
          // "Sim", 2 "Tudo"), or -1 when the window is closed. Anything below 1 removes nothing.
          if (symbols.size() > 5)
          {
            Object[] options = { "N\u00e3o", "Sim", "Tudo" };
            choice = JOptionPane.showOptionDialog(this,
              "Confirma a remo\u00e7\u00e3o do ativo selecionado ?", "Aten\u00e7\u00e3o",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            requestFocus();
          }
          // Example: with five assets and the fourth one selected, no prompt appears and index 3
          // is removed at once.
          if (choice > 0)
          {
            if (choice == 1)
              symbols.remove(index);
            else
              symbols.clear();
            // After the rebuild the same position is selected again, or the last one if the list
            // became shorter. Example: removing index 4 of five assets leaves four and selects
            // index 3.
            refreshAssets(null);
            if (this.assetList.getItemCount() > 0)
            {
              if (index < this.assetList.getItemCount())
                this.assetList.setSelectedIndex(index);
              else
                this.assetList.setSelectedIndex(this.assetList.getItemCount() - 1);
            }
          }
        }
      }
      else if (source.equals(this.tradingButton))
      {
        // The trading dialog works on a fresh RobotConfig holding the buffered values. These
        // buffers change only when it is confirmed, and they reach the robot only on OK.
        RobotConfig strategySettings = new RobotConfig();
        strategySettings.startTime = this.tradeLimitA;
        strategySettings.endTime = this.tradeLimitB;
        strategySettings.brokerCode = this.tradeLimitC;
        strategySettings.priceType = this.tradeLimitD;
        strategySettings.spread = this.tradeLimitE;
        strategySettings.candleTime = this.tradeMode;
        strategySettings.retention = this.tradeLimitF;
        strategySettings.maxProfit = this.tradeRatioA;
        strategySettings.maxLoss = this.tradeRatioB;
        strategySettings.closeTime = this.tradeLimitG;
        strategySettings.maxTrades = this.tradeLimitH;
        strategySettings.useCurrentPrice = this.tradeFlag;
        // The settings dialog gets this dialog as owner and the prepared RobotConfig, and its
        // settings are read back only when confirmed.
        SettingsDialog tradingParametersDialog = new SettingsDialog(this, strategySettings);
        tradingParametersDialog.setVisible(true);
        if (tradingParametersDialog.confirmed)
        {
          this.tradeLimitA = tradingParametersDialog.settings.startTime;
          this.tradeLimitB = tradingParametersDialog.settings.endTime;
          this.tradeLimitC = tradingParametersDialog.settings.brokerCode;
          this.tradeLimitD = tradingParametersDialog.settings.priceType;
          this.tradeLimitE = tradingParametersDialog.settings.spread;
          this.tradeMode = tradingParametersDialog.settings.candleTime;
          this.tradeLimitF = tradingParametersDialog.settings.retention;
          this.tradeRatioA = tradingParametersDialog.settings.maxProfit;
          this.tradeRatioB = tradingParametersDialog.settings.maxLoss;
          this.tradeLimitG = tradingParametersDialog.settings.closeTime;
          this.tradeLimitH = tradingParametersDialog.settings.maxTrades;
          this.tradeFlag = tradingParametersDialog.settings.useCurrentPrice;
        }
      }
      else if (source.equals(this.portfolioButton))
      {
        PortfolioDialog portfolioDialog = new PortfolioDialog(this, null);
        portfolioDialog.setVisible(true);
        if (portfolioDialog.confirmed)
        {
          ArrayList portfolioSymbols = null;
          // selectedPortfolio may be a group name String or an Asset whose code names the group;
          // anything else, or a null or empty group, leaves robot.tags untouched.
          Object selected = portfolioDialog.selectedPortfolio;
          if ((selected instanceof String))
            portfolioSymbols = AssetCatalog.getGroup(selected.toString());
          else if ((selected instanceof Asset))
            portfolioSymbols = AssetCatalog.getGroup(((Asset)selected).code);
          if ((portfolioSymbols != null) && (portfolioSymbols.size() > 0))
          {
            ArrayList symbols = this.robot.tags;
            if (symbols == null)
            {
              symbols = new ArrayList();
              this.robot.tags = symbols;
            }
            // The current symbols are replaced, not merged, and then sorted.
            symbols.clear();
            for (int i = 0; i < portfolioSymbols.size(); i++)
              symbols.add((String)portfolioSymbols.get(i));
            Collections.sort(symbols);
            refreshAssets(null);
          }
        }
      }
      else if (source.equals(this.rankingButton))
      {
        // The three buffered criteria go in and come back only when the ranking dialog is
        // confirmed; OK then stores them as hitCount, missCount and streak.
        ClassificationDialog rankingDialog = new ClassificationDialog(this, this.optionJ, this.optionK, this.optionL);
        rankingDialog.setVisible(true);
        if (rankingDialog.confirmed)
        {
          this.optionJ = rankingDialog.criterionIndex;
          this.optionK = rankingDialog.secondIndex;
          this.optionL = rankingDialog.orderIndex;
        }
      }
      else if (source.equals(this.periodCombo))
      {
        // Skips selections made by loadRobot and events that repeat the current index.
        if ((!this.updatingPeriod) && (this.periodCombo.getSelectedIndex() != this.lastPeriodIndex))
        {
          int index = this.periodCombo.getSelectedIndex();
          if (index == this.lastPeriodIndex)
            return;
          // 20 = "Ticks", 19 = "Personalizar"
          if (index == 20)
          {
            // TickCountUpdater gets this dialog and runs on its own thread; at this point
            // lastPeriodIndex still holds the previous index.
            new TickCountUpdater(this).start();
            return;
          }
          if (index == 19)
          {
            new DurationPickerThread(this).start();
            return;
          }
          // A fixed period drops the extra tick or minute item at index 21 before the new index is
          // recorded.
          for (int i = 0; (this.periodCombo.getItemCount() > 21) && (i < 10); i++)
            this.periodCombo.removeItemAt(this.periodCombo.getItemCount() - 1);
          this.lastPeriodIndex = this.periodCombo.getSelectedIndex();
        }
      }
      else if (source.equals(this.entryPriceCombo))
      {
        if ((!this.updatingEntryPrice) && (this.entryPriceCombo.getSelectedIndex() != this.lastEntryPriceIndex))
        {
          int index = this.entryPriceCombo.getSelectedIndex();
          if (index == this.lastEntryPriceIndex)
            return;
          // 11 = "Indicador"
          if (index == 11)
          {
            // PrimaryPickerThread gets this dialog and runs on its own thread; lastEntryPriceIndex
            // is not updated here.
            new PrimaryPickerThread(this).start();
            return;
          }
          // Trims back to the 12 fixed items, dropping the configured-indicator item, and then
          // records the new index.
          for (int i = 0; (this.entryPriceCombo.getItemCount() > 12) && (i < 11); i++)
            this.entryPriceCombo.removeItemAt(this.entryPriceCombo.getItemCount() - 1);
          this.lastEntryPriceIndex = this.entryPriceCombo.getSelectedIndex();
        }
      }
      else if (source.equals(this.exitPriceCombo))
      {
        if ((!this.updatingExitPrice) && (this.exitPriceCombo.getSelectedIndex() != this.lastExitPriceIndex))
        {
          int index = this.exitPriceCombo.getSelectedIndex();
          if (index == this.lastExitPriceIndex)
            return;
          if (index == 11)
          {
            // SecondaryPickerThread gets this dialog and runs on its own thread;
            // lastExitPriceIndex is not updated here.
            new SecondaryPickerThread(this).start();
            return;
          }
          for (int i = 0; (this.exitPriceCombo.getItemCount() > 12) && (i < 11); i++)
            this.exitPriceCombo.removeItemAt(this.exitPriceCombo.getItemCount() - 1);
          this.lastExitPriceIndex = this.exitPriceCombo.getSelectedIndex();
        }
      }
      else if ((source.equals(this.stopLossConfigButton)) || (source.equals(this.stopLossLongButton)))
      {
        // Configurar and Cp edit the same stopLossIndicator, which is replaced only when the
        // indicator dialog is confirmed.
        IndicatorDialog indicatorDialog = new IndicatorDialog(this, this.stopLossIndicator);
        indicatorDialog.setVisible(true);
        if (indicatorDialog.confirmed)
          this.stopLossIndicator = indicatorDialog.indicator;
      }
      else if ((source.equals(this.stopGainConfigButton)) || (source.equals(this.stopGainLongButton)))
      {
        IndicatorDialog indicatorDialog = new IndicatorDialog(this, this.stopGainIndicator);
        indicatorDialog.setVisible(true);
        if (indicatorDialog.confirmed)
          this.stopGainIndicator = indicatorDialog.indicator;
      }
      else if (source.equals(this.stopLossShortButton))
      {
        // The Vd button edits only the short-side indicator, which is used for order types 2 and
        // 3.
        IndicatorDialog indicatorDialog = new IndicatorDialog(this, this.shortStopLossIndicator);
        indicatorDialog.setVisible(true);
        if (indicatorDialog.confirmed)
          this.shortStopLossIndicator = indicatorDialog.indicator;
      }
      else if (source.equals(this.stopGainShortButton))
      {
        IndicatorDialog indicatorDialog = new IndicatorDialog(this, this.shortStopGainIndicator);
        indicatorDialog.setVisible(true);
        if (indicatorDialog.confirmed)
          this.shortStopGainIndicator = indicatorDialog.indicator;
      }
      return;
    }

    // Validation order: name, name uniqueness, initial capital, setups, sizing, simultaneous
    // positions, adjusts, max candles, stops, expense, assets. A failing check warns and returns,
    // usually after focusing the widget at fault, and leaves the dialog open with confirmed false.
    if (!UiUtils.requireText(this, this.nameField, "\u00c9 necess\u00e1rio especificar o nome."))
      return;
    // Asks with the untrimmed text and the robot's kind boxed as an Integer; a hit blocks OK.
    if (ItemCache.isNameTaken(this.nameField.getText(), new Integer(this.robot.kind)))
    {
      UiUtils.showWarning(this, "J\u00e1 existe um rob\u00f4 com este nome.");
      this.nameField.requestFocus();
      return;
    }
    if (!UiUtils.requireText(this, this.initialCapitalField, "\u00c9 necess\u00e1rio especificar o capital inicial."))
      return;
    try
    {
      // Parsed only as a check; the stored value comes from UiUtils.readFloatOr during write-back.
      Float.parseFloat(this.initialCapitalField.getText().replace(',', '.'));
    }
    catch (Exception e)
    {
      UiUtils.showWarning(this, "Valor inv\u00e1lido.");
      this.initialCapitalField.requestFocus();
      return;
    }
    if (this.entrySetupCombo.getSelectedIndex() < 0)
    {
      UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar o setup de entrada.");
      this.entrySetupCombo.requestFocus();
      return;
    }
    if (this.exitSetupCombo.getSelectedIndex() < 0)
    {
      UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar o setup de sa\u00edda.");
      this.exitSetupCombo.requestFocus();
      return;
    }
    // Equal indexes mean the same label, since both combos hold the same sorted list.
    if (this.entrySetupCombo.getSelectedIndex() == this.exitSetupCombo.getSelectedIndex())
    {
      UiUtils.showWarning(this, "O setup de entrada deve ser diferente do setup de sa\u00edda.");
      return;
    }
    // Short-side setups are checked only for order type 3, with the same three rules as the long
    // side.
    if (this.orderTypeCombo.getSelectedIndex() == 3)
    {
      if (this.shortEntrySetupCombo.getSelectedIndex() < 0)
      {
        UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar o setup de entrada.");
        this.shortEntrySetupCombo.requestFocus();
        return;
      }
      if (this.shortExitSetupCombo.getSelectedIndex() < 0)
      {
        UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar o setup de sa\u00edda.");
        this.shortExitSetupCombo.requestFocus();
        return;
      }
      if (this.shortEntrySetupCombo.getSelectedIndex() == this.shortExitSetupCombo.getSelectedIndex())
      {
        UiUtils.showWarning(this, "O setup de entrada deve ser diferente do setup de sa\u00edda.");
        return;
      }
    }
    // The field is required for every sizing type; only the warning text depends on the type.
    if ((this.sizingTypeCombo.getSelectedIndex() != 0) && (this.sizingTypeCombo.getSelectedIndex() != 1))
    {
      if (this.sizingTypeCombo.getSelectedIndex() == 2)
      {
        if (!UiUtils.requireText(this, this.sizingValueField, "\u00c9 necess\u00e1rio especificar a qtde."))
          return;
      }
      else if (!UiUtils.requireText(this, this.sizingValueField, "\u00c9 necess\u00e1rio especificar o valor."))
        return;
    }
    else if (!UiUtils.requireText(this, this.sizingValueField, "\u00c9 necess\u00e1rio especificar o valor (%)."))
      return;
    float sizingValue;
    try
    {
      sizingValue = Float.parseFloat(this.sizingValueField.getText().replace(',', '.'));
    }
    catch (Exception e)
    {
      UiUtils.showWarning(this, "Valor inv\u00e1lido.");
      this.sizingValueField.requestFocus();
      return;
    }
    // Any value above zero passes, so 0.5 is accepted; zero and negative values are rejected.
    if (sizingValue <= 0.0F)
    {
      if ((this.sizingTypeCombo.getSelectedIndex() != 0) && (this.sizingTypeCombo.getSelectedIndex() != 1))
      {
        if (this.sizingTypeCombo.getSelectedIndex() == 2)
          UiUtils.showWarning(this, "A qtde. n\u00e3o pode ser menor que 1.");
        else
          UiUtils.showWarning(this, "O valor n\u00e3o pode ser menor que 1.");
      }
      else
        UiUtils.showWarning(this, "O valor (%) n\u00e3o pode ser menor que 1.");
      this.sizingValueField.requestFocus();
      return;
    }
    if (!UiUtils.requireText(this, this.simultaneousPositionsField, "\u00c9 necess\u00e1rio especificar as posi\u00e7\u00f5es simultaneas."))
      return;
    int simultaneousPositions;
    try
    {
      simultaneousPositions = Integer.parseInt(this.simultaneousPositionsField.getText().replace(',', '.'));
    }
    catch (Exception e)
    {
      UiUtils.showWarning(this, "Valor inv\u00e1lido.");
      this.simultaneousPositionsField.requestFocus();
      return;
    }
    if (simultaneousPositions <= 0)
    {
      UiUtils.showWarning(this, "As posi\u00e7\u00f5es simultaneas n\u00e3o podem ser menor que 1.");
      this.simultaneousPositionsField.requestFocus();
      return;
    }
    // A value is required for every non-zero adjust type, but only type 2, divide, is parsed here,
    // so that zero can be rejected.
    if (this.entryAdjustTypeCombo.getSelectedIndex() > 0)
    {
      if (!UiUtils.requireText(this, this.entryAdjustField, "\u00c9 necess\u00e1rio especificar o valor do ajuste."))
        return;
      // 2 = divide, so zero is not allowed
      if (this.entryAdjustTypeCombo.getSelectedIndex() == 2)
      {
        try
        {
          if (Float.parseFloat(this.entryAdjustField.getText().replace(',', '.')) == 0.0F)
          {
            UiUtils.showWarning(this, "O valor de ajuste n\u00e3o pode ser 0.");
            this.entryAdjustField.requestFocus();
            return;
          }
        }
        catch (Exception e)
        {
          UiUtils.showWarning(this, "Valor de ajuste inv\u00e1lido.");
          this.entryAdjustField.requestFocus();
          return;
        }
      }
    }
    if (this.exitAdjustTypeCombo.getSelectedIndex() > 0)
    {
      if (!UiUtils.requireText(this, this.exitAdjustField, "\u00c9 necess\u00e1rio especificar o valor do ajuste."))
        return;
      if (this.exitAdjustTypeCombo.getSelectedIndex() == 2)
      {
        try
        {
          if (Float.parseFloat(this.exitAdjustField.getText().replace(',', '.')) == 0.0F)
          {
            UiUtils.showWarning(this, "O valor de ajuste n\u00e3o pode ser 0.");
            this.exitAdjustField.requestFocus();
            return;
          }
        }
        catch (Exception e)
        {
          UiUtils.showWarning(this, "Valor de ajuste inv\u00e1lido.");
          this.exitAdjustField.requestFocus();
          return;
        }
      }
    }
    if (this.maxCandlesCheck.isSelected())
    {
      if (!UiUtils.requireText(this, this.maxCandlesField, "\u00c9 necess\u00e1rio especificar o n\u00famero m\u00e1x. de candles/barras."))
        return;
      try
      {
        // Parsed without replacing commas, and any int passes, including 0.
        Integer.parseInt(this.maxCandlesField.getText());
      }
      catch (Exception e)
      {
        UiUtils.showWarning(this, "Valor inv\u00e1lido.");
        this.maxCandlesField.requestFocus();
        return;
      }
    }
    // Types 1 to 16 need a parsable value. Type 17 needs the indicators the order type calls for:
    // one for types 0 and 1, a long and a short one for types 2 and 3.
    if (this.stopLossTypeCombo.getSelectedIndex() > 0)
    {
      if (this.stopLossTypeCombo.getSelectedIndex() < 17)
      {
        if (!UiUtils.requireText(this, this.stopLossValueField, "\u00c9 necess\u00e1rio especificar o stop loss."))
          return;
        try
        {
          Float.parseFloat(this.stopLossValueField.getText().replace(',', '.'));
        }
        catch (Exception e)
        {
          UiUtils.showWarning(this, "Valor inv\u00e1lido.");
          this.stopLossValueField.requestFocus();
          return;
        }
      }
      else if (this.orderTypeCombo.getSelectedIndex() < 2)
      {
        if (this.stopLossIndicator == null)
        {
          UiUtils.showWarning(this, "\u00c9 necess\u00e1rio configurar o indicador do stop loss.");
          this.stopLossConfigButton.requestFocus();
          return;
        }
      }
      else
      {
        if (this.stopLossIndicator == null)
        {
          UiUtils.showWarning(this,
            "\u00c9 necess\u00e1rio configurar o indicador do stop loss para posi\u00e7\u00e3o comprada.");
          this.stopLossLongButton.requestFocus();
          return;
        }
        if (this.shortStopLossIndicator == null)
        {
          UiUtils.showWarning(this,
            "\u00c9 necess\u00e1rio configurar o indicador do stop loss para posi\u00e7\u00e3o vendida.");
          this.stopLossShortButton.requestFocus();
          return;
        }
      }
    }
    if (this.stopGainTypeCombo.getSelectedIndex() > 0)
    {
      if (this.stopGainTypeCombo.getSelectedIndex() < 17)
      {
        if (!UiUtils.requireText(this, this.stopGainValueField, "\u00c9 necess\u00e1rio especificar o stop gain."))
          return;
        try
        {
          Float.parseFloat(this.stopGainValueField.getText().replace(',', '.'));
        }
        catch (Exception e)
        {
          UiUtils.showWarning(this, "Valor inv\u00e1lido.");
          this.stopGainValueField.requestFocus();
          return;
        }
      }
      else if (this.orderTypeCombo.getSelectedIndex() < 2)
      {
        if (this.stopGainIndicator == null)
        {
          UiUtils.showWarning(this, "\u00c9 necess\u00e1rio configurar o indicador do stop gain.");
          this.stopGainConfigButton.requestFocus();
          return;
        }
      }
      else
      {
        if (this.stopGainIndicator == null)
        {
          UiUtils.showWarning(this,
            "\u00c9 necess\u00e1rio configurar o indicador do stop gain para posi\u00e7\u00e3o comprada.");
          this.stopGainLongButton.requestFocus();
          return;
        }
        if (this.shortStopGainIndicator == null)
        {
          UiUtils.showWarning(this,
            "\u00c9 necess\u00e1rio configurar o indicador do stop gain para posi\u00e7\u00e3o vendida.");
          this.stopGainShortButton.requestFocus();
          return;
        }
      }
    }
    // The expense value must only parse; no range is enforced.
    if (this.expenseTypeCombo.getSelectedIndex() > 0)
    {
      if (!UiUtils.requireText(this, this.expenseValueField, "\u00c9 necess\u00e1rio especificar a despesa."))
        return;
      try
      {
        Float.parseFloat(this.expenseValueField.getText().replace(',', '.'));
      }
      catch (Exception e)
      {
        UiUtils.showWarning(this, "Valor inv\u00e1lido.");
        this.expenseValueField.requestFocus();
        return;
      }
    }

    // Assets are checked last: at least one symbol, and no more than ItemCache.getMaxItemCount().
    ArrayList symbols = this.robot.tags;
    if ((symbols == null) || (symbols.size() == 0))
    {
      UiUtils.showWarning(this, "\u00c9 necess\u00e1rio inserir pelo menos um ativo.");
      this.addAssetButton.requestFocus();
      return;
    }
    if (symbols.size() > ItemCache.getMaxItemCount())
    {
      UiUtils.showWarning(this, String.format("O limite m\u00e1ximo de ativos \u00e9 %d.", new Object[] { Integer.valueOf(ItemCache.getMaxItemCount()) }));
      this.assetList.requestFocus();
      return;
    }

    // Write-back begins here and nothing below returns early. The setup getSelectedItem() calls
    // rely on the index checks above having confirmed a selection.
    this.robot.label = this.nameField.getText().trim();
    this.robot.orderType = this.orderTypeCombo.getSelectedIndex();
    this.robot.sizingType = this.sizingTypeCombo.getSelectedIndex();
    this.robot.initialCapital = UiUtils.readFloatOr(this.initialCapitalField, 0.0F);
    this.robot.entrySetup = this.entrySetupCombo.getSelectedItem().toString();
    this.robot.exitSetup = this.exitSetupCombo.getSelectedItem().toString();
    this.robot.sizingValue = UiUtils.readFloatOr(this.sizingValueField, 0.0F);
    this.robot.simultaneousPositions = UiUtils.readIntOr(this.simultaneousPositionsField, 0);
    // The minus one undoes the offset of the Setup item: index 0 stores -1 and index 12 stores 11.
    this.robot.entryPriceType = this.entryPriceCombo.getSelectedIndex() - 1;
    this.robot.exitPriceType = this.exitPriceCombo.getSelectedIndex() - 1;
    this.robot.entryAdjustType = this.entryAdjustTypeCombo.getSelectedIndex();
    this.robot.exitAdjustType = this.exitAdjustTypeCombo.getSelectedIndex();
    this.robot.stopLossType = this.stopLossTypeCombo.getSelectedIndex();
    this.robot.stopGainType = this.stopGainTypeCombo.getSelectedIndex();
    this.robot.expenseType = this.expenseTypeCombo.getSelectedIndex();
    this.robot.endOfDay = this.endOfDayCheck.isSelected();
    this.robot.sameCandle = this.sameCandleCheck.isSelected();
    this.robot.useMaxCandles = this.maxCandlesCheck.isSelected();
    this.robot.firstProfit = this.firstProfitCheck.isSelected();
    this.robot.startTime = this.tradeLimitA;
    this.robot.endTime = this.tradeLimitB;
    this.robot.brokerCode = this.tradeLimitC;
    this.robot.priceType = this.tradeLimitD;
    this.robot.spread = this.tradeLimitE;
    this.robot.candleTime = this.tradeMode;
    this.robot.retention = this.tradeLimitF;
    this.robot.maxProfit = this.tradeRatioA;
    this.robot.maxLoss = this.tradeRatioB;
    this.robot.closeTime = this.tradeLimitG;
    this.robot.maxTrades = this.tradeLimitH;
    this.robot.useCurrentPrice = this.tradeFlag;
    if (this.enabledCombo.getSelectedIndex() == 0)
      this.robot.enabledFlag = true;
    else
      this.robot.enabledFlag = false;
    this.robot.hitCount = this.optionJ;
    this.robot.missCount = this.optionK;
    this.robot.streak = this.optionL;
    // Short-side setups are stored as empty strings for every order type except 3.
    if (this.orderTypeCombo.getSelectedIndex() == 3)
    {
      this.robot.shortEntrySetup = this.shortEntrySetupCombo.getSelectedItem().toString();
      this.robot.shortExitSetup = this.shortExitSetupCombo.getSelectedItem().toString();
    }
    else
    {
      this.robot.shortEntrySetup = "";
      this.robot.shortExitSetup = "";
    }
    // The extra period item at index 21 is recognised by its text: "5 ticks" or "1 tick" gives
    // periodIndex 20, and "7 minutos" gives periodIndex 19. In both cases periodCount becomes robot.periodCount. The
    // index >= 19 guard keeps the fixed minute items (6 to 18) out of these branches.
    if ((this.periodCombo.getSelectedIndex() >= 19) && (this.periodCombo.getSelectedItem().toString().indexOf("tick") != -1))
    {
      this.robot.periodIndex = 20;
      this.robot.periodCount = this.periodCount;
    }
    else if ((this.periodCombo.getSelectedIndex() >= 19) && (this.periodCombo.getSelectedItem().toString().indexOf("min") != -1))
    {
      this.robot.periodIndex = 19;
      this.robot.periodCount = this.periodCount;
    }
    else
    {
      this.robot.periodIndex = this.periodCombo.getSelectedIndex();
      this.robot.periodCount = 0;
    }
    // maxCandles is stored only while the box is ticked; otherwise it becomes 0.
    if (this.maxCandlesCheck.isSelected())
      this.robot.maxCandles = UiUtils.readIntOr(this.maxCandlesField, 0);
    else
      this.robot.maxCandles = 0;
    if (this.entryAdjustTypeCombo.getSelectedIndex() > 0)
      this.robot.entryAdjust = UiUtils.readFloatOr(this.entryAdjustField, 0.0F);
    else
      this.robot.entryAdjust = 0.0F;
    if (this.exitAdjustTypeCombo.getSelectedIndex() > 0)
      this.robot.exitAdjust = UiUtils.readFloatOr(this.exitAdjustField, 0.0F);
    else
      this.robot.exitAdjust = 0.0F;
    // For types 1 to 16 value and factor both receive the number from the one field, and both
    // indicators are cleared; loadRobot shows stopLossValue for types 1 and 2 and stopLossFactor
    // for the others.
    if (this.stopLossTypeCombo.getSelectedIndex() > 0)
    {
      if (this.stopLossTypeCombo.getSelectedIndex() < 17)
      {
        this.robot.stopLossIndicator = null;
        this.robot.shortStopLossIndicator = null;
        this.robot.stopLossValue = UiUtils.readFloatOr(this.stopLossValueField, 0.0F);
        this.robot.stopLossFactor = UiUtils.readFloatOr(this.stopLossValueField, 0.0F);
      }
      else
      {
        this.robot.stopLossIndicator = this.stopLossIndicator;
        this.robot.stopLossValue = 0.0F;
        this.robot.stopLossFactor = 0.0F;
        // For order types 0 and 1 only the long-side indicator is written, and
        // robot.shortStopLossIndicator keeps what it held.
        if (this.orderTypeCombo.getSelectedIndex() >= 2)
          this.robot.shortStopLossIndicator = this.shortStopLossIndicator;
      }
    }
    else
    {
      this.robot.stopLossValue = 0.0F;
      this.robot.stopLossFactor = 0.0F;
      this.robot.stopLossIndicator = null;
      this.robot.shortStopLossIndicator = null;
    }
    if (this.stopGainTypeCombo.getSelectedIndex() > 0)
    {
      if (this.stopGainTypeCombo.getSelectedIndex() < 17)
      {
        this.robot.stopGainIndicator = null;
        this.robot.shortStopGainIndicator = null;
        this.robot.stopGainValue = UiUtils.readFloatOr(this.stopGainValueField, 0.0F);
        this.robot.stopGainFactor = UiUtils.readFloatOr(this.stopGainValueField, 0.0F);
      }
      else
      {
        this.robot.stopGainIndicator = this.stopGainIndicator;
        this.robot.stopGainValue = 0.0F;
        this.robot.stopGainFactor = 0.0F;
        // As with stop loss, the short-side stop-gain indicator is written only for order types 2
        // and 3.
        if (this.orderTypeCombo.getSelectedIndex() >= 2)
          this.robot.shortStopGainIndicator = this.shortStopGainIndicator;
      }
    }
    else
    {
      this.robot.stopGainValue = 0.0F;
      this.robot.stopGainFactor = 0.0F;
      this.robot.stopGainIndicator = null;
      this.robot.shortStopGainIndicator = null;
    }
    if (this.expenseTypeCombo.getSelectedIndex() > 0)
      this.robot.expenseValue = UiUtils.readFloatOr(this.expenseValueField, 0.0F);
    else
      this.robot.expenseValue = 0.0F;
    // Only the extra indicator item at index 12 keeps a price indicator; index 11, Indicador
    // itself, and every fixed price store null.
    if (this.entryPriceCombo.getSelectedIndex() > 11)
      this.robot.entryPriceIndicator = this.entryPriceIndicator;
    else
      this.robot.entryPriceIndicator = null;
    if (this.exitPriceCombo.getSelectedIndex() > 11)
      this.robot.exitPriceIndicator = this.exitPriceIndicator;
    else
      this.robot.exitPriceIndicator = null;
    // confirmed is set before the dialog hides, so the opener sees true as soon as its modal
    // setVisible call returns.
    this.confirmed = true;
    setVisible(false);
  }

  /**
   * On the first activation focus moves to OK; firstTime keeps later activations from stealing
   * focus back.
   */
  public final void windowActivated(WindowEvent event)
  {
    if (this.firstTime)
    {
      this.firstTime = false;
      this.okButton.requestFocus();
    }
  }

  /**
   * WindowListener requires seven methods, and only windowActivated does anything here.
   */
  public final void windowOpened(WindowEvent event)
  {
  }

  public final void windowClosing(WindowEvent event)
  {
  }

  public final void windowClosed(WindowEvent event)
  {
  }

  public final void windowDeactivated(WindowEvent event)
  {
  }

  public final void windowDeiconified(WindowEvent event)
  {
  }

  public final void windowIconified(WindowEvent event)
  {
  }
}
