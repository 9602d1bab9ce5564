/*
 * Edits one backtest Profile in a modal Swing dialog whose controls are placed by fixed
 * coordinates. The constructor builds every control and registers this object as the
 * ActionListener of most combo boxes, the buttons, the max-bars checkbox and the ESC and ENTER
 * keystrokes. It then calls loadBacktest, which copies the profile into the controls. All events
 * meet in actionPerformed: OK or ENTER runs a fixed chain of checks and writes the controls back
 * into the profile, and the other sources reshape dependent controls, open child dialogs or start
 * selection threads. loadBacktest and actionPerformed share the updating flags and the last-index
 * fields, so selections made by code are not handled as user choices.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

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
 * Modal dialog that creates, edits or copies a backtest (Profile). Settings stay in the controls
 * and in this dialog's own fields until OK passes every check. Only then is the backtest written
 * and confirmed set to true. Cancel, ESC and a failed check leave the backtest's settings as they
 * were. The asset list is the exception: add, remove and portfolio change backtest.extras at once,
 * even if the dialog is later cancelled.
 */
final class BacktestDialog extends AutoSizeDialog implements ActionListener, WindowListener {
   /**
    * Light grey painted behind the content pane. The panels and checkboxes are made non-opaque, so
    * this colour also shows through them.
    */
   private Color backgroundColor = new Color(230, 230, 230);
   /**
    * Built in the constructor and set only on the add and remove asset buttons. This happens after
    * UiUtils.applyFonts has run over the whole dialog, so those two buttons end up with this font.
    */
   private Font font = null;

   /**
    * Becomes true only at the end of a successful OK or ENTER, just before the dialog hides.
    * loadBacktest clears it, so Cancel, ESC or closing the window leave it false.
    */
   boolean confirmed = false;
   /**
    * True only when loadBacktest received null. It switches on the duplicate-name check against
    * IndicatorRegistry.keys(). Edits and copies skip that check, because a copy arrives as a
    * non-null profile with an empty label.
    */
   private boolean creatingBacktest = false;
   /**
    * Lets windowActivated move the focus to OK on the first activation only. Returning to this
    * dialog from a child dialog later does not move the focus again.
    */
   private boolean firstTime = true;

   private JTextField nameField;
   private JTextField startDateField;
   private JTextField endDateField;
   private JTextField initialCapitalField;
   private JTextField stopLossField;
   private JTextField stopGainField;
   private JTextField expenseField;
   private JTextField entryAdjustField;
   private JTextField exitAdjustField;
   private JTextField positionSizeField;
   private JTextField maxPositionsField;
   private JTextField maxCandlesField;
   private JComboBox entrySetupBox;
   private JComboBox exitSetupBox;
   private JComboBox sideBox;
   /**
    * Items 0 to 18 are fixed periods, 19 is "Personalizar" and 20 is "Ticks". loadBacktest trims
    * every item past index 20 and appends one item at index 21 that names a custom count, such as
    * "5 ticks" or "7 minutos".
    */
   JComboBox timeframeBox;
   private JComboBox sizingBox;
   private JComboBox stopLossTypeBox;
   private JComboBox stopGainTypeBox;
   private JComboBox expenseTypeBox;
   /**
    * Items 0 to 11 are fixed, with 11 being "Indicador". Index 12, when present, holds the display
    * name of entryPriceIndicator. The profile stores the selected index minus one, so "Setup" is
    * saved as -1 and the indicator item as 11.
    */
   JComboBox entryPriceBox;
   /**
    * Same item layout and index rule as entryPriceBox, paired with exitPriceIndicator and the
    * profile's exitPriceType.
    */
   JComboBox exitPriceBox;
   private JComboBox entryAdjustBox;
   private JComboBox exitAdjustBox;
   private JComboBox shortEntrySetupBox;
   private JComboBox shortExitSetupBox;
   private JComboBox assetBox;
   private JCheckBox endOfDayCheck;
   private JCheckBox sameBarCheck;
   private JCheckBox maxBarsCheck;
   private JCheckBox firstProfitCheck;
   private JLabel entrySetupLabel;
   private JLabel exitSetupLabel;
   private JLabel sizingValueLabel;
   private JLabel stopLossValueLabel;
   private JLabel stopGainValueLabel;
   private JLabel expenseValueLabel;
   private JLabel shortEntryLabel;
   private JLabel shortExitLabel;
   private JPanel entryPanel;
   private JPanel exitPanel;
   private JButton okButton;
   private JButton cancelButton;
   private JButton addAssetButton;
   private JButton removeAssetButton;
   private JButton portfolioButton;
   private JButton rankingButton;
   private JButton stopLossConfigButton;
   private JButton stopGainConfigButton;
   private JButton stopLossLongButton;
   private JButton stopGainLongButton;
   private JButton stopLossShortButton;
   private JButton stopGainShortButton;

   /**
    * Created on the first add-asset click. The same instance is then passed to every later
    * AssetDialog opened from this dialog.
    */
   private EntryFilter assetOptions;

   /**
    * The profile being edited. loadBacktest replaces a null argument with a new Profile, so after
    * construction this field is never null.
    */
   Profile backtest = null;
   /**
    * Loaded by calling newInstance() on backtest.primaryRule. On OK it goes back into primaryRule
    * only when the entry price selection is past index 11; otherwise primaryRule is set to null.
    */
   ChartSeries entryPriceIndicator = null;
   ChartSeries exitPriceIndicator = null;
   /**
    * The four stop indicators start as the profile's ruleB, ruleC, ruleD and ruleE, assigned
    * without newInstance. Only a confirmed IndicatorSelectionDialog replaces them. OK copies them
    * back only when the stop type is 17.
    */
   private ChartSeries stopLossLongIndicator = null;
   private ChartSeries stopGainLongIndicator = null;
   private ChartSeries stopLossShortIndicator = null;
   private ChartSeries stopGainShortIndicator = null;
   /**
    * Passed unchanged to each AssetDialog opened by the add button; nothing else in this class
    * reads them.
    */
   private boolean scopeFlagA = false;
   private boolean scopeFlagB = false;
   /**
    * Set while loadBacktest selects items in the period and price boxes. The matching branches of
    * actionPerformed ignore events fired while their flag is set, so loading never starts a
    * selection thread or trims these boxes.
    */
   boolean updatingTimeframe = false;
   boolean updatingEntryPrice = false;
   boolean updatingExitPrice = false;
   /**
    * The period count loaded from the profile. OK writes it back as periodCount when the custom
    * item naming ticks or minutes is selected; every other period saves periodCount as 0.
    */
   int originalTicks = 0;
   /**
    * The last accepted selection of each box. actionPerformed ignores an event whose index equals
    * it, and updates it only for choices that do not start a selection thread.
    */
   int lastTimeframeIndex = 0;
   int lastEntryPriceIndex = 0;
   int lastExitPriceIndex = 0;
   /**
    * Ranking criteria copied from weightA, weightB and weightC. A confirmed ClassificationDialog
    * replaces them, and they are written back to the profile only on OK.
    */
   private int rankingPrimary = 0;
   private int rankingSecondary = 0;
   private int rankingTertiary = 0;
   Window owner;

   /**
    * Takes the profile to edit, or null to create a new one, plus two flags that are only
    * forwarded to AssetDialog.
    */
   BacktestDialog(Window owner, Profile backtest, boolean scopeFlagA, boolean scopeFlagB) {
      super(owner);
      this.owner = owner;
      this.backtest = backtest;
      this.scopeFlagA = scopeFlagA;
      this.scopeFlagB = scopeFlagB;
      this.font = UiUtils.fontFor("Arial", true, 14.0F);
      // Because the dialog is modal, setVisible(true) blocks the caller until OK, Cancel or ESC
      // calls setVisible(false). The caller can then read confirmed and backtest.
      this.setModal(true);
      // With no layout manager, every component needs its own setBounds call. The fixed
      // coordinates below fit the 652 by 495 size, and resizing is turned off so that size stays.
      this.setLayout(null);
      this.setSize(652, 495);
      this.setResizable(false);
      // Of the WindowListener methods, only windowActivated does anything.
      this.addWindowListener(this);
      this.getContentPane().setBackground(this.backgroundColor);
      // ESC and ENTER are bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so they work
      // whichever control has focus. actionPerformed tells them apart by source and by these
      // command strings.
      this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      JLabel nameLabel = new JLabel("Nome");
      JLabel sideLabel = new JLabel("Posição");
      JLabel periodLabel = new JLabel("Período");
      JLabel sizingTypeLabel = new JLabel("Tipo");
      JLabel capitalLabel = new JLabel("Capital inicial");
      JLabel startDateLabel = new JLabel("Data inicial");
      JLabel endDateLabel = new JLabel("Data final");
      JLabel maxPositionsLabel = new JLabel("Posições simultaneas");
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
      this.exitSetupLabel = new JLabel("Setup de Saída");
      this.sizingValueLabel = new JLabel("Valor");
      this.stopLossValueLabel = new JLabel("Valor");
      this.stopGainValueLabel = new JLabel("Valor");
      this.expenseValueLabel = new JLabel("Valor");
      this.shortEntryLabel = new JLabel("Setup de Entrada: Vendido");
      this.shortExitLabel = new JLabel("Setup de Saída: Vendido");
      this.nameField = new JTextField();
      // Every text field gets its own TextInputFilter key listener. The two adjust fields are the
      // only ones created with true for both flags, and the max positions and max candles fields
      // are created with false for both.
      this.nameField.addKeyListener(new TextInputFilter(50));
      this.startDateField = new JTextField();
      this.startDateField.addKeyListener(new TextInputFilter(10));
      this.endDateField = new JTextField();
      this.endDateField.addKeyListener(new TextInputFilter(10));
      this.initialCapitalField = new JTextField();
      this.initialCapitalField.addKeyListener(new TextInputFilter(14, true, false));
      this.stopLossField = new JTextField();
      this.stopLossField.addKeyListener(new TextInputFilter(8, true, false));
      this.stopGainField = new JTextField();
      this.stopGainField.addKeyListener(new TextInputFilter(8, true, false));
      this.expenseField = new JTextField();
      this.expenseField.addKeyListener(new TextInputFilter(8, true, false));
      this.entryAdjustField = new JTextField();
      this.entryAdjustField.addKeyListener(new TextInputFilter(12, true, true));
      this.exitAdjustField = new JTextField();
      this.exitAdjustField.addKeyListener(new TextInputFilter(12, true, true));
      this.positionSizeField = new JTextField();
      this.positionSizeField.addKeyListener(new TextInputFilter(8, true, false));
      this.maxPositionsField = new JTextField();
      this.maxPositionsField.addKeyListener(new TextInputFilter(3, false, false));
      this.maxCandlesField = new JTextField();
      this.maxCandlesField.addKeyListener(new TextInputFilter(3, false, false));
      this.entrySetupBox = new JComboBox();
      this.entrySetupBox.setMaximumRowCount(20);
      this.exitSetupBox = new JComboBox();
      this.exitSetupBox.setMaximumRowCount(20);
      this.shortEntrySetupBox = new JComboBox();
      this.shortEntrySetupBox.setMaximumRowCount(20);
      this.shortExitSetupBox = new JComboBox();
      this.shortExitSetupBox.setMaximumRowCount(20);
      // These side indices are tested elsewhere. Index 3 shows separate short-side setup boxes,
      // and indices 2 and 3 split an indicator stop into separate long and short indicators.
      this.sideBox = new JComboBox();
      this.sideBox.addItem("Comprada");
      this.sideBox.addItem("Vendida");
      this.sideBox.addItem("Ambas");
      this.sideBox.addItem("Ambas (4S)");
      this.sideBox.addActionListener(this);
      // The order of these items fixes the period indices stored in the profile. Inserting or
      // reordering items would change the meaning of stored periodIndex values and of the tests
      // against 19, 20 and 21.
      this.timeframeBox = new JComboBox();
      this.timeframeBox.setMaximumRowCount(25);
      this.timeframeBox.setFocusable(true);
      this.timeframeBox.addItem("Automático");
      this.timeframeBox.addItem("Diário");
      this.timeframeBox.addItem("Semanal");
      this.timeframeBox.addItem("Mensal");
      this.timeframeBox.addItem("Trimestral");
      this.timeframeBox.addItem("Anual");
      this.timeframeBox.addItem("1 minuto");
      this.timeframeBox.addItem("2 minutos");
      this.timeframeBox.addItem("3 minutos");
      this.timeframeBox.addItem("4 minutos");
      this.timeframeBox.addItem("5 minutos");
      this.timeframeBox.addItem("10 minutos");
      this.timeframeBox.addItem("15 minutos");
      this.timeframeBox.addItem("20 minutos");
      this.timeframeBox.addItem("30 minutos");
      this.timeframeBox.addItem("45 minutos");
      this.timeframeBox.addItem("60 minutos");
      this.timeframeBox.addItem("90 minutos");
      this.timeframeBox.addItem("120 minutos");
      this.timeframeBox.addItem("Personalizar");
      this.timeframeBox.addItem("Ticks");
      this.timeframeBox.addActionListener(this);
      this.sizingBox = new JComboBox();
      this.sizingBox.addItem("Percentual do capital inicial");
      this.sizingBox.addItem("Percentual do capital total");
      this.sizingBox.addItem("Qtde. (ou contratos) fixa");
      this.sizingBox.addItem("Valor fixo");
      this.sizingBox.addActionListener(this);
      // Index 0 means no stop, 1 a percentage, 2 a fixed value in points, 3 to 16 an adjustment
      // factor, and 17 ("Indicador") configured indicators. The stop gain list uses the same
      // indices.
      this.stopLossTypeBox = new JComboBox();
      this.stopLossTypeBox.setMaximumRowCount(20);
      this.stopLossTypeBox.addItem("Nenhum");
      this.stopLossTypeBox.addItem("Percentual");
      this.stopLossTypeBox.addItem("Valor fixo");
      this.stopLossTypeBox.addItem("Mínimo");
      this.stopLossTypeBox.addItem("Máximo");
      this.stopLossTypeBox.addItem("Mínimo ant.");
      this.stopLossTypeBox.addItem("Máximo ant.");
      this.stopLossTypeBox.addItem("Lowest (2)");
      this.stopLossTypeBox.addItem("Highest (2)");
      this.stopLossTypeBox.addItem("Max/Min");
      this.stopLossTypeBox.addItem("Max/Fch");
      this.stopLossTypeBox.addItem("Max/Abe");
      this.stopLossTypeBox.addItem("Fch/Abe");
      this.stopLossTypeBox.addItem("Max/Min ant.");
      this.stopLossTypeBox.addItem("Max/Fch ant.");
      this.stopLossTypeBox.addItem("Max/Abe ant.");
      this.stopLossTypeBox.addItem("Fch/Abe ant.");
      this.stopLossTypeBox.addItem("Indicador");
      this.stopLossTypeBox.addActionListener(this);
      this.stopGainTypeBox = new JComboBox();
      this.stopGainTypeBox.setMaximumRowCount(20);
      this.stopGainTypeBox.addItem("Nenhum");
      this.stopGainTypeBox.addItem("Percentual");
      this.stopGainTypeBox.addItem("Valor fixo");
      this.stopGainTypeBox.addItem("Mínimo");
      this.stopGainTypeBox.addItem("Máximo");
      this.stopGainTypeBox.addItem("Mínimo ant.");
      this.stopGainTypeBox.addItem("Máximo ant.");
      this.stopGainTypeBox.addItem("Lowest (2)");
      this.stopGainTypeBox.addItem("Highest (2)");
      this.stopGainTypeBox.addItem("Max/Min");
      this.stopGainTypeBox.addItem("Max/Fech");
      this.stopGainTypeBox.addItem("Max/Abe");
      this.stopGainTypeBox.addItem("Fch/Abe");
      this.stopGainTypeBox.addItem("Max/Min ant.");
      this.stopGainTypeBox.addItem("Max/Fch ant.");
      this.stopGainTypeBox.addItem("Max/Abe ant.");
      this.stopGainTypeBox.addItem("Fch/Abe ant.");
      this.stopGainTypeBox.addItem("Indicador");
      this.stopGainTypeBox.addActionListener(this);
      // Index 0 means no expense and leaves the field empty and read-only; 1 is a percentage and 2
      // a fixed value.
      this.expenseTypeBox = new JComboBox();
      this.expenseTypeBox.addItem("Nenhuma");
      this.expenseTypeBox.addItem("Percentual");
      this.expenseTypeBox.addItem("Valor fixo");
      this.expenseTypeBox.addActionListener(this);
      // Choosing index 11 ("Indicador") starts ParameterSelectionThread. loadBacktest may append
      // an item at index 12 holding the indicator's display name.
      this.entryPriceBox = new JComboBox();
      this.entryPriceBox.addItem("Setup");
      this.entryPriceBox.addItem("Fechamento");
      this.entryPriceBox.addItem("Abertura");
      this.entryPriceBox.addItem("Máximo");
      this.entryPriceBox.addItem("Mínimo");
      this.entryPriceBox.addItem("Médio");
      this.entryPriceBox.addItem("Fechamento anterior");
      this.entryPriceBox.addItem("Abertura anterior");
      this.entryPriceBox.addItem("Máximo anterior");
      this.entryPriceBox.addItem("Mínimo anterior");
      this.entryPriceBox.addItem("Médio anterior");
      this.entryPriceBox.addItem("Indicador");
      this.entryPriceBox.addActionListener(this);
      this.entryPriceBox.setMaximumRowCount(20);
      this.exitPriceBox = new JComboBox();
      this.exitPriceBox.addItem("Setup");
      this.exitPriceBox.addItem("Fechamento");
      this.exitPriceBox.addItem("Abertura");
      this.exitPriceBox.addItem("Máximo");
      this.exitPriceBox.addItem("Mínimo");
      this.exitPriceBox.addItem("Médio");
      this.exitPriceBox.addItem("Fechamento anterior");
      this.exitPriceBox.addItem("Abertura anterior");
      this.exitPriceBox.addItem("Máximo anterior");
      this.exitPriceBox.addItem("Mínimo anterior");
      this.exitPriceBox.addItem("Médio anterior");
      this.exitPriceBox.addItem("Indicador");
      this.exitPriceBox.addActionListener(this);
      this.exitPriceBox.setMaximumRowCount(20);
      // Index 0 means no adjustment, 1 multiply, 2 divide, 3 add and 4 subtract. Choosing an
      // operation fills the value with its neutral number: 1 for multiply and divide, 0 for add
      // and subtract.
      this.entryAdjustBox = new JComboBox();
      this.entryAdjustBox.addItem("Nenhum");
      this.entryAdjustBox.addItem("Multiplicar");
      this.entryAdjustBox.addItem("Dividir");
      this.entryAdjustBox.addItem("Somar");
      this.entryAdjustBox.addItem("Subtrair");
      this.entryAdjustBox.addActionListener(this);
      this.exitAdjustBox = new JComboBox();
      this.exitAdjustBox.addItem("Nenhum");
      this.exitAdjustBox.addItem("Multiplicar");
      this.exitAdjustBox.addItem("Dividir");
      this.exitAdjustBox.addItem("Somar");
      this.exitAdjustBox.addItem("Subtrair");
      this.exitAdjustBox.addActionListener(this);
      this.endOfDayCheck = new JCheckBox("Final do dia");
      this.endOfDayCheck.setOpaque(false);
      this.firstProfitCheck = new JCheckBox("Primeiro fechamento com lucro");
      this.firstProfitCheck.setOpaque(false);
      this.firstProfitCheck.setToolTipText("Encerrar trade após primeiro fechamento de candle/barra com lucro");
      this.sameBarCheck = new JCheckBox("Mesmo candle/barra de entrada: permitir");
      this.sameBarCheck.setOpaque(false);
      this.sameBarCheck.setToolTipText("Permitir o encerramento do trade no mesmo candle/barra de entrada: stop loss ou stop gain");
      this.maxBarsCheck = new JCheckBox("Após nº máx. de candles/barras");
      this.maxBarsCheck.setOpaque(false);
      // The only checkbox with a listener. Ticking it makes maxCandlesField editable; unticking
      // makes the field read-only and empty.
      this.maxBarsCheck.addActionListener(this);
      this.maxBarsCheck.setToolTipText("Encerrar trade após número máximo de candles/barras");
      this.assetBox = new JComboBox();
      this.assetBox.setMaximumRowCount(20);
      this.okButton = new JButton("OK");
      this.okButton.addActionListener(this);
      this.okButton.setBounds(558, 430, 75, 24);
      this.cancelButton = new JButton("Cancelar");
      this.cancelButton.addActionListener(this);
      this.cancelButton.setBounds(471, 430, 75, 24);
      this.addAssetButton = new JButton("+");
      this.addAssetButton.addActionListener(this);
      this.addAssetButton.setToolTipText("Inserir ativo");
      this.removeAssetButton = new JButton("–");
      this.removeAssetButton.addActionListener(this);
      this.removeAssetButton.setToolTipText("Remover ativo");
      this.portfolioButton = new JButton("Portfólio");
      this.portfolioButton.addActionListener(this);
      this.portfolioButton.setToolTipText("Selecionar portfólio de ativos");
      this.rankingButton = new JButton("Classificação");
      this.rankingButton.addActionListener(this);
      this.rankingButton.setToolTipText("Selecionar critério de classificação dos ativos");
      // The Configurar button and the Cp and Vd pair fill the same slot in their panel, from x 11
      // to x 101. The stop type handlers show either the single button or the pair.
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
      this.stopLossLongButton.setToolTipText("Configurar indicador do stop loss para posição comprada");
      this.stopLossLongButton.setBounds(11, 76, 39, 24);
      this.stopGainLongButton = new JButton("Cp");
      this.stopGainLongButton.addActionListener(this);
      this.stopGainLongButton.setToolTipText("Configurar indicador do stop gain para posição comprada");
      this.stopGainLongButton.setBounds(11, 76, 39, 24);
      this.stopLossShortButton = new JButton("Vd");
      this.stopLossShortButton.addActionListener(this);
      this.stopLossShortButton.setToolTipText("Configurar indicador do stop loss par posição vendida");
      this.stopLossShortButton.setBounds(62, 76, 39, 24);
      this.stopGainShortButton = new JButton("Vd");
      this.stopGainShortButton.addActionListener(this);
      this.stopGainShortButton.setToolTipText("Configurar indicador do stop gain para posição vendida");
      this.stopGainShortButton.setBounds(62, 76, 39, 24);
      // Each panel has a null layout, and its children use coordinates relative to the panel. That
      // is why the same offsets (11, 35, 64, 80) repeat across panels.
      JPanel sizingPanel = new JPanel();
      sizingPanel.setLayout(null);
      sizingPanel.setOpaque(false);
      sizingPanel.setBounds(376, 100, 258, 112);
      sizingPanel.setBorder(new TitledBorder("Dimensionamento de Posição"));
      sizingPanel.add(sizingTypeLabel);
      sizingPanel.add(this.sizingBox);
      sizingPanel.add(this.sizingValueLabel);
      sizingPanel.add(this.positionSizeField);
      sizingPanel.add(maxPositionsLabel);
      sizingPanel.add(this.maxPositionsField);
      // Kept as a field, unlike most panels, because the side handler changes its border title.
      this.entryPanel = new JPanel();
      this.entryPanel.setLayout(null);
      this.entryPanel.setOpaque(false);
      this.entryPanel.setBounds(12, 143, 354, 67);
      this.entryPanel.setBorder(new TitledBorder("Preço de Entrada"));
      this.entryPanel.add(entryTypeLabel);
      this.entryPanel.add(this.entryPriceBox);
      this.entryPanel.add(entryAdjustLabel);
      this.entryPanel.add(this.entryAdjustBox);
      this.entryPanel.add(entryValueLabel);
      this.entryPanel.add(this.entryAdjustField);
      this.exitPanel = new JPanel();
      this.exitPanel.setLayout(null);
      this.exitPanel.setOpaque(false);
      this.exitPanel.setBounds(12, 217, 354, 67);
      this.exitPanel.setBorder(new TitledBorder("Preço de Saída"));
      this.exitPanel.add(exitTypeLabel);
      this.exitPanel.add(this.exitPriceBox);
      this.exitPanel.add(exitAdjustLabel);
      this.exitPanel.add(this.exitAdjustBox);
      this.exitPanel.add(exitValueLabel);
      this.exitPanel.add(this.exitAdjustField);
      JPanel stopLossPanel = new JPanel();
      stopLossPanel.setLayout(null);
      stopLossPanel.setOpaque(false);
      stopLossPanel.setBounds(12, 291, 112, 112);
      stopLossPanel.setBorder(new TitledBorder("Stop Loss"));
      stopLossPanel.add(stopLossTypeLabel);
      stopLossPanel.add(this.stopLossTypeBox);
      stopLossPanel.add(this.stopLossValueLabel);
      stopLossPanel.add(this.stopLossField);
      stopLossPanel.add(this.stopLossConfigButton);
      stopLossPanel.add(this.stopLossLongButton);
      stopLossPanel.add(this.stopLossShortButton);
      JPanel stopGainPanel = new JPanel();
      stopGainPanel.setLayout(null);
      stopGainPanel.setOpaque(false);
      stopGainPanel.setBounds(133, 291, 112, 112);
      stopGainPanel.setBorder(new TitledBorder("Stop Gain"));
      stopGainPanel.add(stopGainTypeLabel);
      stopGainPanel.add(this.stopGainTypeBox);
      stopGainPanel.add(this.stopGainValueLabel);
      stopGainPanel.add(this.stopGainField);
      stopGainPanel.add(this.stopGainConfigButton);
      stopGainPanel.add(this.stopGainLongButton);
      stopGainPanel.add(this.stopGainShortButton);
      JPanel expensePanel = new JPanel();
      expensePanel.setLayout(null);
      expensePanel.setOpaque(false);
      expensePanel.setBounds(254, 291, 112, 112);
      expensePanel.setBorder(new TitledBorder("Despesa"));
      expensePanel.add(expenseTypeLabel);
      expensePanel.add(this.expenseTypeBox);
      expensePanel.add(this.expenseValueLabel);
      expensePanel.add(this.expenseField);
      JPanel exitOptionsPanel = new JPanel();
      exitOptionsPanel.setLayout(null);
      exitOptionsPanel.setOpaque(false);
      exitOptionsPanel.setBounds(376, 217, 258, 106);
      exitOptionsPanel.setBorder(new TitledBorder("Opções de Saída"));
      exitOptionsPanel.add(this.endOfDayCheck);
      exitOptionsPanel.add(this.firstProfitCheck);
      exitOptionsPanel.add(this.maxBarsCheck);
      exitOptionsPanel.add(this.maxCandlesField);
      exitOptionsPanel.add(this.sameBarCheck);
      nameLabel.setBounds(14, 12, 256, 14);
      this.nameField.setBounds(14, 27, 256, 20);
      sideLabel.setBounds(284, 12, 80, 14);
      this.sideBox.setBounds(284, 27, 80, 20);
      periodLabel.setBounds(378, 12, 120, 14);
      this.timeframeBox.setBounds(378, 27, 120, 20);
      capitalLabel.setBounds(512, 12, 120, 14);
      this.initialCapitalField.setBounds(512, 27, 120, 20);
      this.entrySetupLabel.setBounds(14, 55, 170, 14);
      this.entrySetupBox.setBounds(14, 70, 350, 20);
      this.exitSetupLabel.setBounds(14, 98, 170, 14);
      this.exitSetupBox.setBounds(14, 113, 350, 20);
      startDateLabel.setBounds(378, 55, 120, 14);
      this.startDateField.setBounds(378, 70, 120, 20);
      endDateLabel.setBounds(512, 55, 120, 14);
      this.endDateField.setBounds(512, 70, 120, 20);
      // The short-side setup boxes lie over the right half of the 350-wide entry and exit setup
      // boxes. The side handler narrows the long boxes to 170 before showing the short ones, so
      // they sit side by side.
      this.shortEntryLabel.setBounds(194, 55, 170, 14);
      this.shortEntrySetupBox.setBounds(194, 70, 170, 20);
      this.shortExitLabel.setBounds(194, 98, 170, 14);
      this.shortExitSetupBox.setBounds(194, 113, 170, 20);
      sizingTypeLabel.setBounds(11, 19, 236, 14);
      this.sizingBox.setBounds(11, 35, 236, 20);
      this.sizingValueLabel.setBounds(11, 64, 113, 14);
      this.positionSizeField.setBounds(11, 80, 113, 20);
      maxPositionsLabel.setBounds(133, 64, 113, 14);
      this.maxPositionsField.setBounds(133, 80, 114, 20);
      entryTypeLabel.setBounds(11, 19, 160, 14);
      this.entryPriceBox.setBounds(11, 35, 160, 20);
      entryAdjustLabel.setBounds(180, 19, 80, 14);
      this.entryAdjustBox.setBounds(180, 35, 80, 20);
      entryValueLabel.setBounds(269, 19, 74, 14);
      this.entryAdjustField.setBounds(269, 35, 74, 20);
      exitTypeLabel.setBounds(11, 19, 160, 14);
      this.exitPriceBox.setBounds(11, 35, 160, 20);
      exitAdjustLabel.setBounds(180, 19, 80, 14);
      this.exitAdjustBox.setBounds(180, 35, 80, 20);
      exitValueLabel.setBounds(269, 19, 74, 14);
      this.exitAdjustField.setBounds(269, 35, 74, 20);
      stopLossTypeLabel.setBounds(11, 19, 90, 14);
      this.stopLossTypeBox.setBounds(11, 35, 90, 20);
      this.stopLossValueLabel.setBounds(11, 64, 90, 14);
      this.stopLossField.setBounds(11, 80, 90, 20);
      stopGainTypeLabel.setBounds(11, 19, 90, 14);
      this.stopGainTypeBox.setBounds(11, 35, 90, 20);
      this.stopGainValueLabel.setBounds(11, 64, 90, 14);
      this.stopGainField.setBounds(11, 80, 90, 20);
      expenseTypeLabel.setBounds(11, 19, 90, 14);
      this.expenseTypeBox.setBounds(11, 35, 90, 20);
      this.expenseValueLabel.setBounds(11, 64, 90, 14);
      this.expenseField.setBounds(11, 80, 90, 20);
      this.endOfDayCheck.setBounds(7, 19, 170, 17);
      this.firstProfitCheck.setBounds(7, 39, 240, 17);
      this.maxBarsCheck.setBounds(7, 59, 185, 17);
      this.maxCandlesField.setBounds(195, 56, 52, 20);
      this.sameBarCheck.setBounds(7, 79, 240, 17);
      assetsLabel.setBounds(378, 326, 100, 14);
      this.assetBox.setBounds(378, 341, 254, 20);
      this.addAssetButton.setBounds(377, 369, 38, 24);
      this.removeAssetButton.setBounds(425, 369, 38, 24);
      this.portfolioButton.setBounds(473, 369, 68, 24);
      this.rankingButton.setBounds(551, 369, 82, 24);
      // Starts at x -10 and is 700 wide in a 652-wide dialog, so its left and right edges fall
      // outside the dialog. The top edge of its empty-titled border is left as a line above the OK
      // and Cancel buttons.
      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(null);
      bottomPanel.setOpaque(false);
      bottomPanel.setBounds(-10, 415, 700, 80);
      bottomPanel.setBorder(new TitledBorder(""));
      this.add(nameLabel);
      this.add(this.nameField);
      this.add(sideLabel);
      this.add(this.sideBox);
      this.add(periodLabel);
      this.add(this.timeframeBox);
      this.add(capitalLabel);
      this.add(this.initialCapitalField);
      this.add(this.entrySetupLabel);
      this.add(this.entrySetupBox);
      this.add(this.shortEntryLabel);
      this.add(this.shortEntrySetupBox);
      this.add(this.exitSetupLabel);
      this.add(this.exitSetupBox);
      this.add(this.shortExitLabel);
      this.add(this.shortExitSetupBox);
      this.add(startDateLabel);
      this.add(this.startDateField);
      this.add(endDateLabel);
      this.add(this.endDateField);
      this.add(sizingPanel);
      this.add(this.entryPanel);
      this.add(this.exitPanel);
      this.add(stopLossPanel);
      this.add(stopGainPanel);
      this.add(expensePanel);
      this.add(exitOptionsPanel);
      this.add(assetsLabel);
      this.add(this.assetBox);
      this.add(this.addAssetButton);
      this.add(this.removeAssetButton);
      this.add(this.portfolioButton);
      this.add(this.rankingButton);
      this.add(bottomPanel);
      this.add(this.cancelButton);
      this.add(this.okButton);
      // Centres the dialog on the screen using the size set above. On a 1920 by 1080 screen it
      // lands at (634, 292), because integer division truncates 292.5.
      Rectangle bounds = this.getBounds();
      Dimension screenSize = this.getToolkit().getScreenSize();
      this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
      // The add and remove buttons get their font after UiUtils.applyFonts, so this later call is
      // the one that sticks.
      UiUtils.applyFonts((Container) this);
      this.addAssetButton.setFont(this.font);
      this.removeAssetButton.setFont(this.font);
      // Runs last because its selections fire actionPerformed, whose handlers touch labels, fields
      // and buttons across the whole dialog. Every control must exist by then.
      this.loadBacktest(this.backtest);
   }

   /**
    * Fills every control from the backtest and resets confirmed. A null backtest is replaced by a
    * new Profile and marks creation. An existing one with an empty name is titled as a copy, and
    * one with a name as an edit.
    */
   private void loadBacktest(Profile backtest) {
      // Cleared on every load; only the OK path sets it again.
      this.confirmed = false;
      this.backtest = backtest;
      if (this.backtest == null) {
         this.setTitle("Inserir Backtest");
         this.backtest = new Profile();
         this.creatingBacktest = true;
      } else {
         // A non-empty label means an existing backtest to edit. An empty one is titled as a copy
         // and keeps creatingBacktest false, which skips the duplicate-name check on OK.
         if (this.backtest.label.length() > 0) {
            this.setTitle("Alterar Backtest");
         } else {
            this.setTitle("Copiar Backtest");
         }

         this.creatingBacktest = false;
      }

      this.rankingPrimary = this.backtest.weightA;
      this.rankingSecondary = this.backtest.weightB;
      this.rankingTertiary = this.backtest.weightC;
      // The four setup boxes have no action listener, so clearing and refilling them fires nothing
      // into actionPerformed.
      this.entrySetupBox.removeAllItems();
      this.exitSetupBox.removeAllItems();
      this.shortEntrySetupBox.removeAllItems();
      this.shortExitSetupBox.removeAllItems();
      ArrayList groups;
      // Category labels from DataStore.getCategories are sorted case-insensitively and added in
      // the same order to all four setup boxes. An index therefore means the same setup in every
      // box, and the OK checks rely on this when they compare indexes. When the list is null or
      // empty, the boxes stay empty and OK cannot pass the setup checks.
      if ((groups = DataStore.getCategories()) != null && groups.size() > 0) {
         ArrayList groupNames = new ArrayList(groups.size());

         for (int index = 0; index < groups.size(); ++index) {
            IndicatorConfig group = (IndicatorConfig) groups.get(index);
            groupNames.add(group.label);
         }

         Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

         for (int index = 0; index < groupNames.size(); ++index) {
            String groupName = (String) groupNames.get(index);
            this.entrySetupBox.addItem(groupName);
            this.exitSetupBox.addItem(groupName);
            this.shortEntrySetupBox.addItem(groupName);
            this.shortExitSetupBox.addItem(groupName);
         }

         // Starts with no setup chosen. The saved names below reselect their items only on an
         // exact, case-sensitive match; otherwise the box stays empty and OK asks for a choice.
         this.entrySetupBox.setSelectedIndex(-1);
         this.exitSetupBox.setSelectedIndex(-1);
         this.shortEntrySetupBox.setSelectedIndex(-1);
         this.shortExitSetupBox.setSelectedIndex(-1);
      }

      this.nameField.setText(this.backtest.label);
      // String.format uses the default locale, so the decimal separator may be a comma. The OK
      // checks replace commas with dots before parsing, so text in either form parses.
      this.initialCapitalField.setText(String.format("%1.2f", Float.valueOf(this.backtest.limit)));
      this.positionSizeField.setText(String.format("%1.2f", Float.valueOf(this.backtest.factor)));
      this.maxPositionsField.setText(String.format("%d", Integer.valueOf(this.backtest.repeat)));
      // Selecting an index on a box that has this dialog as listener fires actionPerformed. Here
      // the side handler sets labels, border titles and setup box widths, and the sizing handler
      // sets the value label.
      this.sideBox.setSelectedIndex(this.backtest.kind);
      this.sizingBox.setSelectedIndex(this.backtest.group);

      try {
         this.updatingTimeframe = true;
         // 20 = tick-based period, 19 = custom minutes; both add an extra item after "Ticks"
         if (this.backtest.periodIndex == 20) {
            for (int removed = 0; this.timeframeBox.getItemCount() > 21 && removed < 10; ++removed) {
               this.timeframeBox.removeItemAt(this.timeframeBox.getItemCount() - 1);
            }

            if (this.backtest.periodCount == 1) {
               this.timeframeBox.addItem("1 tick");
            } else {
               this.timeframeBox.addItem(String.format("%d ticks", Integer.valueOf(this.backtest.periodCount)));
            }

            this.timeframeBox.setSelectedIndex(21);
         } else if (this.backtest.periodIndex == 19) {
            for (int removed = 0; this.timeframeBox.getItemCount() > 21 && removed < 10; ++removed) {
               this.timeframeBox.removeItemAt(this.timeframeBox.getItemCount() - 1);
            }

            this.timeframeBox.addItem(String.format("%d minutos", Integer.valueOf(this.backtest.periodCount)));
            this.timeframeBox.setSelectedIndex(21);
         } else if (this.backtest.periodIndex < this.timeframeBox.getItemCount()) {
            this.timeframeBox.setSelectedIndex(this.backtest.periodIndex);
         }

         this.lastTimeframeIndex = this.timeframeBox.getSelectedIndex();
      } finally {
         this.updatingTimeframe = false;
      }

      this.lastTimeframeIndex = this.timeframeBox.getSelectedIndex();
      // Kept so that OK can write the custom count back unchanged while the custom item stays
      // selected.
      this.originalTicks = this.backtest.periodCount;
      if (this.backtest.startDate != null) {
         // Calendar.MONTH is zero-based, hence the +1. The day/month/year layout with slashes
         // matches the fixed positions parseDate reads back.
         this.startDateField.setText(String.format("%02d/%02d/%04d", Integer.valueOf(this.backtest.startDate.get(Calendar.DAY_OF_MONTH)), Integer.valueOf(this.backtest.startDate.get(Calendar.MONTH) + 1), Integer.valueOf(this.backtest.startDate.get(Calendar.YEAR))));
      } else {
         this.startDateField.setText("");
      }

      if (this.backtest.endDate != null) {
         this.endDateField.setText(String.format("%02d/%02d/%04d", Integer.valueOf(this.backtest.endDate.get(Calendar.DAY_OF_MONTH)), Integer.valueOf(this.backtest.endDate.get(Calendar.MONTH) + 1), Integer.valueOf(this.backtest.endDate.get(Calendar.YEAR))));
      } else {
         this.endDateField.setText("");
      }

      int found;
      if (this.backtest.entrySetup != null && this.backtest.entrySetup.length() > 0) {
         found = 0;

         // Stops at the first exact match; found is an int used only as a flag.
         for (int index = 0; index < this.entrySetupBox.getItemCount() && found == 0; ++index) {
            if (this.backtest.entrySetup.equals(this.entrySetupBox.getItemAt(index))) {
               this.entrySetupBox.setSelectedIndex(index);
               found = 1;
            }
         }
      } else {
         this.entrySetupBox.setSelectedIndex(-1);
      }

      if (this.backtest.exitSetup != null && this.backtest.exitSetup.length() > 0) {
         found = 0;

         for (int index = 0; index < this.exitSetupBox.getItemCount() && found == 0; ++index) {
            if (this.backtest.exitSetup.equals(this.exitSetupBox.getItemAt(index))) {
               this.exitSetupBox.setSelectedIndex(index);
               found = 1;
            }
         }
      } else {
         this.exitSetupBox.setSelectedIndex(-1);
      }

      // Short-side setups are loaded only for side 3; for any other side the short boxes are left
      // with nothing selected.
      if (this.backtest.kind == 3) {
         if (this.backtest.shortEntrySetup != null && this.backtest.shortEntrySetup.length() > 0) {
            found = 0;

            for (int index = 0; index < this.shortEntrySetupBox.getItemCount() && found == 0; ++index) {
               if (this.backtest.shortEntrySetup.equals(this.shortEntrySetupBox.getItemAt(index))) {
                  this.shortEntrySetupBox.setSelectedIndex(index);
                  found = 1;
               }
            }
         } else {
            this.shortEntrySetupBox.setSelectedIndex(-1);
         }

         if (this.backtest.shortExitSetup != null && this.backtest.shortExitSetup.length() > 0) {
            found = 0;

            for (int index = 0; index < this.shortExitSetupBox.getItemCount() && found == 0; ++index) {
               if (this.backtest.shortExitSetup.equals(this.shortExitSetupBox.getItemAt(index))) {
                  this.shortExitSetupBox.setSelectedIndex(index);
                  found = 1;
               }
            }
         } else {
            this.shortExitSetupBox.setSelectedIndex(-1);
         }
      } else {
         this.shortEntrySetupBox.setSelectedIndex(-1);
         this.shortExitSetupBox.setSelectedIndex(-1);
      }

      // JCheckBox.setSelected fires no ActionEvent, so the max-bars handler is called by hand to
      // sync the field's editability with the checkbox. The field text is set after that call,
      // because the unticked branch clears it.
      this.endOfDayCheck.setSelected(this.backtest.endOfDay);
      this.sameBarCheck.setSelected(this.backtest.sameCandle);
      this.maxBarsCheck.setSelected(this.backtest.useMaxCandles);
      this.firstProfitCheck.setSelected(this.backtest.firstProfit);
      this.actionPerformed(new ActionEvent(this.maxBarsCheck, 0, ""));
      if (this.backtest.useMaxCandles) {
         this.maxCandlesField.setText(String.format("%d", Integer.valueOf(this.backtest.maxCandles)));
      } else {
         this.maxCandlesField.setText("");
      }

      // Both price boxes are first set to index 1 ("Fechamento"), which stays selected when the
      // stored type points past the last item. A stored indicator is loaded through newInstance,
      // and its display name replaces any item past index 11, landing at index 12.
      try {
         this.updatingEntryPrice = true;
         this.updatingExitPrice = true;
         this.entryPriceBox.setSelectedIndex(1);
         this.exitPriceBox.setSelectedIndex(1);
         this.entryPriceIndicator = this.backtest.primaryRule;
         if (this.entryPriceIndicator != null) {
            this.entryPriceIndicator = this.entryPriceIndicator.newInstance();

            while (this.entryPriceBox.getItemCount() > 12) {
               this.entryPriceBox.removeItemAt(this.entryPriceBox.getItemCount() - 1);
            }

            this.entryPriceBox.addItem(this.entryPriceIndicator.getDisplayName());
         }

         this.exitPriceIndicator = this.backtest.secondaryRule;
         if (this.exitPriceIndicator != null) {
            this.exitPriceIndicator = this.exitPriceIndicator.newInstance();

            while (this.exitPriceBox.getItemCount() > 12) {
               this.exitPriceBox.removeItemAt(this.exitPriceBox.getItemCount() - 1);
            }

            this.exitPriceBox.addItem(this.exitPriceIndicator.getDisplayName());
         }

         // The stored type is one less than the box index: -1 selects "Setup", 0 selects
         // "Fechamento", and 11 selects the indicator item only when one was appended above.
         if (this.backtest.entryPriceType + 1 < this.entryPriceBox.getItemCount()) {
            this.entryPriceBox.setSelectedIndex(this.backtest.entryPriceType + 1);
         }

         if (this.backtest.exitPriceType + 1 < this.exitPriceBox.getItemCount()) {
            this.exitPriceBox.setSelectedIndex(this.backtest.exitPriceType + 1);
         }

         // Recorded while the flags are still set, so the first user choice is compared with what
         // loading selected.
         this.lastEntryPriceIndex = this.entryPriceBox.getSelectedIndex();
         this.lastExitPriceIndex = this.exitPriceBox.getSelectedIndex();
      } finally {
         this.updatingEntryPrice = false;
         this.updatingExitPrice = false;
      }

      // These selections fire the adjust, stop and expense handlers, which reset their fields to
      // defaults such as "", "1" or "0". The saved numbers must therefore be written after these
      // calls, as the code below does.
      this.entryAdjustBox.setSelectedIndex(this.backtest.entryAdjustType);
      this.exitAdjustBox.setSelectedIndex(this.backtest.exitAdjustType);
      this.stopLossTypeBox.setSelectedIndex(this.backtest.stopLossType);
      this.stopGainTypeBox.setSelectedIndex(this.backtest.stopGainType);
      this.expenseTypeBox.setSelectedIndex(this.backtest.offset);
      // With adjust type 0 the field stays as its handler left it: empty and read-only.
      if (this.backtest.entryAdjustType > 0) {
         this.entryAdjustField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", Float.valueOf(this.backtest.entryAdjust))));
      }

      if (this.backtest.exitAdjustType > 0) {
         this.exitAdjustField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", Float.valueOf(this.backtest.exitAdjust))));
      }

      // Assigned here so that OK finds the saved indicators even if the user never opens an
      // indicator dialog.
      this.stopLossLongIndicator = this.backtest.ruleB;
      this.stopGainLongIndicator = this.backtest.ruleC;
      this.stopLossShortIndicator = this.backtest.ruleD;
      this.stopGainShortIndicator = this.backtest.ruleE;
      if (this.backtest.stopLossType > 0) {
         // Types 1 and 2 show lowRate with two decimals. Every higher type, including 17 with its
         // hidden field, shows scaleA with three decimals passed through
         // UiUtils.trimTrailingZeros.
         if (this.backtest.stopLossType <= 2) {
            this.stopLossField.setText(String.format("%1.2f", Float.valueOf(this.backtest.lowRate)));
         } else {
            this.stopLossField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", Float.valueOf(this.backtest.scaleA))));
         }
      }

      if (this.backtest.stopGainType > 0) {
         if (this.backtest.stopGainType <= 2) {
            this.stopGainField.setText(String.format("%1.2f", Float.valueOf(this.backtest.highRate)));
         } else {
            this.stopGainField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", Float.valueOf(this.backtest.scaleB))));
         }
      }

      // The expense value comes from tolerance and is shown only when an expense type is set.
      if (this.backtest.offset > 0) {
         this.expenseField.setText(String.format("%1.2f", Float.valueOf(this.backtest.tolerance)));
      }

      // No code is passed for selection, so the first listed asset ends up selected.
      this.refreshAssets(null);
   }

   /** Refills the asset list, dropping codes that no longer resolve to an asset. */
   private void refreshAssets(String selectedCode) {
      // Unresolved codes are gathered during the loop and removed from the profile's list only
      // afterwards, so the loop's indexes stay valid while it runs.
      ArrayList missingCodes = null;
      ArrayList assets = this.backtest.extras;
      this.assetBox.removeAllItems();
      if (assets != null && assets.size() > 0) {
         int selectedPosition = -1;

         for (int index = 0; index < assets.size(); ++index) {
            Asset asset;
            // AssetCatalog.getItem turns each stored code into an Asset. The combo box holds Asset
            // objects, while the profile holds code strings.
            if ((asset = AssetCatalog.getItem((String) assets.get(index))) != null) {
               if (selectedCode != null && selectedCode.equals(asset.code)) {
                  // Read before addItem, so it is the index the matching asset is about to take.
                  selectedPosition = this.assetBox.getItemCount();
               }

               this.assetBox.addItem(asset);
            } else {
               if (missingCodes == null) {
                  missingCodes = new ArrayList();
               }

               missingCodes.add((String) assets.get(index));
            }
         }

         // Surviving assets keep the order of backtest.extras, so after the cleanup below, box
         // index i and list index i name the same asset. The remove handler depends on that.
         if (this.assetBox.getItemCount() > 0) {
            if (selectedPosition != -1) {
               this.assetBox.setSelectedIndex(selectedPosition);
            } else {
               this.assetBox.setSelectedIndex(0);
            }
         }
      }

      // Each remove(Object) call drops the first code equal to the missing one.
      if (missingCodes != null && missingCodes.size() > 0) {
         for (int index = 0; index < missingCodes.size(); ++index) {
            assets.remove(missingCodes.get(index));
         }

         missingCodes.clear();
      }

      // Removing needs at least one code. Adding stays enabled while fewer than 200 codes are
      // listed: with 199 codes the button is enabled, and the 200th add disables it.
      this.removeAssetButton.setEnabled(assets != null && assets.size() > 0);
      this.addAssetButton.setEnabled(assets == null || assets.size() < 200);
   }

   /**
    * Handles every control that registered this dialog, plus the two root-pane keystrokes, by
    * testing the source in turn. Cancel or ESC hides the dialog, OK or ENTER validates and saves,
    * and any other source updates controls or opens a child dialog. loadBacktest also calls it
    * directly with a synthetic event from the max-bars checkbox, and the side handler calls it for
    * both stop type boxes.
    */
   @Override
   public final void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      String actionCommand = event.getActionCommand();
      // True for every event except Cancel and the ESC keystroke; those fall to the final else and
      // only hide the dialog.
      if (!source.equals(this.cancelButton) && (!source.equals(this.getRootPane()) || !actionCommand.equals("ESC"))) {
         if (source.equals(this.okButton) || source.equals(this.getRootPane()) && actionCommand.equals("ENTER")) {
            // Checks run in a fixed order and the first failure returns, usually after moving the
            // focus to the offending control. Only one warning shows per OK press.
            if (!UiUtils.requireText(this, this.nameField, "É necessário especificar o nome.")) {
               return;
            }

            ArrayList backtestNames;
            // Only new backtests are checked against IndicatorRegistry.keys(), using the trimmed
            // name, which is also the form saved later.
            if (this.creatingBacktest && (backtestNames = IndicatorRegistry.keys()) != null && backtestNames.contains(this.nameField.getText().trim())) {
               UiUtils.showWarning(this, "Já existe um backtest com este nome.");
               this.nameField.requestFocus();
               return;
            }

            if (!UiUtils.requireText(this, this.initialCapitalField, "É necessário especificar o capital inicial.")) {
               return;
            }

            try {
               // Parsed only to validate; the value stored later comes from UiUtils.readFloatOr.
               Float.parseFloat(this.initialCapitalField.getText().replace(',', '.'));
            } catch (Exception e) {
               UiUtils.showWarning(this, "Valor inválido.");
               this.initialCapitalField.requestFocus();
               return;
            }

            // Dates are optional. An empty field skips validation, and parseDate returns null for
            // it, so a null start or end date is stored.
            if (this.startDateField.getText().length() > 0 && !UiUtils.isValidDate(this.startDateField.getText())) {
               UiUtils.showWarning(this, "Data inválida.");
               this.startDateField.requestFocus();
               return;
            }

            if (this.endDateField.getText().length() > 0 && !UiUtils.isValidDate(this.endDateField.getText())) {
               UiUtils.showWarning(this, "Data inválida.");
               this.endDateField.requestFocus();
               return;
            }

            Calendar startDate = parseDate(this.startDateField.getText());
            Calendar endDate = parseDate(this.endDateField.getText());
            // Only the start date is compared with UiUtils.getToday(); an end date in the future
            // is accepted.
            if (startDate != null && startDate.compareTo(UiUtils.getToday()) > 0) {
               UiUtils.showWarning(this, "Data inicial não pode ser posterior ao dia de hoje.");
               this.startDateField.requestFocus();
               return;
            }

            if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
               UiUtils.showWarning(this, "Data inicial não pode ser maior que a data final.");
               this.endDateField.requestFocus();
               return;
            }

            if (this.entrySetupBox.getSelectedIndex() < 0) {
               UiUtils.showWarning(this, "É necessário selecionar o setup de entrada.");
               this.entrySetupBox.requestFocus();
               return;
            }

            if (this.exitSetupBox.getSelectedIndex() < 0) {
               UiUtils.showWarning(this, "É necessário selecionar o setup de saída.");
               this.exitSetupBox.requestFocus();
               return;
            }

            // Equal indexes mean the same category name, since all four boxes hold the same sorted
            // list.
            if (this.entrySetupBox.getSelectedIndex() == this.exitSetupBox.getSelectedIndex()) {
               UiUtils.showWarning(this, "O setup de entrada deve ser diferente do setup de saída.");
               return;
            }

            // Side 3 also needs its own short entry and exit setups, under the same three rules.
            if (this.sideBox.getSelectedIndex() == 3) {
               if (this.shortEntrySetupBox.getSelectedIndex() < 0) {
                  UiUtils.showWarning(this, "É necessário selecionar o setup de entrada.");
                  this.shortEntrySetupBox.requestFocus();
                  return;
               }

               if (this.shortExitSetupBox.getSelectedIndex() < 0) {
                  UiUtils.showWarning(this, "É necessário selecionar o setup de saída.");
                  this.shortExitSetupBox.requestFocus();
                  return;
               }

               if (this.shortEntrySetupBox.getSelectedIndex() == this.shortExitSetupBox.getSelectedIndex()) {
                  UiUtils.showWarning(this, "O setup de entrada deve ser diferente do setup de saída.");
                  return;
               }
            }

            // Sizing types 0 and 1 take a percentage, 2 a quantity and 3 a fixed value. Only the
            // warning text differs between them.
            if (this.sizingBox.getSelectedIndex() != 0 && this.sizingBox.getSelectedIndex() != 1) {
               if (this.sizingBox.getSelectedIndex() == 2) {
                  if (!UiUtils.requireText(this, this.positionSizeField, "É necessário especificar a qtde.")) {
                     return;
                  }
               } else if (!UiUtils.requireText(this, this.positionSizeField, "É necessário especificar o valor.")) {
                  return;
               }
            } else if (!UiUtils.requireText(this, this.positionSizeField, "É necessário especificar o valor (%).")) {
               return;
            }

            float positionSize;
            try {
               positionSize = Float.parseFloat(this.positionSizeField.getText().replace(',', '.'));
            } catch (Exception e) {
               UiUtils.showWarning(this, "Valor inválido.");
               this.positionSizeField.requestFocus();
               return;
            }

            // Any value above zero passes, so 0.5 is accepted, while 0 or a negative number is
            // refused.
            if (positionSize <= 0.0F) {
               if (this.sizingBox.getSelectedIndex() != 0 && this.sizingBox.getSelectedIndex() != 1) {
                  if (this.sizingBox.getSelectedIndex() == 2) {
                     UiUtils.showWarning(this, "A qtde. não pode ser menor que 1.");
                  } else {
                     UiUtils.showWarning(this, "O valor não pode ser menor que 1.");
                  }
               } else {
                  UiUtils.showWarning(this, "O valor (%) não pode ser menor que 1.");
               }

               this.positionSizeField.requestFocus();
               return;
            }

            if (!UiUtils.requireText(this, this.maxPositionsField, "É necessário especificar as posições simultaneas.")) {
               return;
            }

            int maxPositions;
            try {
               // Commas become dots before Integer.parseInt, so "2,5" turns into "2.5" and is
               // refused like any other non-integer.
               maxPositions = Integer.parseInt(this.maxPositionsField.getText().replace(',', '.'));
            } catch (Exception e) {
               UiUtils.showWarning(this, "Valor inválido.");
               this.maxPositionsField.requestFocus();
               return;
            }

            if (maxPositions <= 0) {
               UiUtils.showWarning(this, "As posições simultaneas não podem ser menor que 1.");
               this.maxPositionsField.requestFocus();
               return;
            }

            float adjustValue;
            // Of the four operations, only division has its number parsed here. For multiply, add
            // and subtract the text only has to be non-empty, and UiUtils.readFloatOr, with 0 as
            // fallback, reads it when saving.
            if (this.entryAdjustBox.getSelectedIndex() > 0) {
               if (!UiUtils.requireText(this, this.entryAdjustField, "É necessário especificar o valor do ajuste.")) {
                  return;
               }

               // division by zero is not allowed
               if (this.entryAdjustBox.getSelectedIndex() == 2) {
                  try {
                     adjustValue = Float.parseFloat(this.entryAdjustField.getText().replace(',', '.'));
                     if (adjustValue == 0.0F) {
                        UiUtils.showWarning(this, "O valor de ajuste não pode ser 0.");
                        this.entryAdjustField.requestFocus();
                        return;
                     }
                  } catch (Exception e) {
                     UiUtils.showWarning(this, "Valor de ajuste inválido.");
                     this.entryAdjustField.requestFocus();
                     return;
                  }
               }
            }

            // The exit adjustment follows the same rules as the entry adjustment.
            if (this.exitAdjustBox.getSelectedIndex() > 0) {
               if (!UiUtils.requireText(this, this.exitAdjustField, "É necessário especificar o valor do ajuste.")) {
                  return;
               }

               if (this.exitAdjustBox.getSelectedIndex() == 2) {
                  try {
                     adjustValue = Float.parseFloat(this.exitAdjustField.getText().replace(',', '.'));
                     if (adjustValue == 0.0F) {
                        UiUtils.showWarning(this, "O valor de ajuste não pode ser 0.");
                        this.exitAdjustField.requestFocus();
                        return;
                     }
                  } catch (Exception e) {
                     UiUtils.showWarning(this, "Valor de ajuste inválido.");
                     this.exitAdjustField.requestFocus();
                     return;
                  }
               }
            }

            // The candle count is parsed without replacing commas, and a count of 0 passes this
            // check.
            if (this.maxBarsCheck.isSelected()) {
               if (!UiUtils.requireText(this, this.maxCandlesField, "É necessário especificar o número máx. de candles/barras.")) {
                  return;
               }

               try {
                  Integer.parseInt(this.maxCandlesField.getText());
               } catch (Exception e) {
                  UiUtils.showWarning(this, "Valor inválido.");
                  this.maxCandlesField.requestFocus();
                  return;
               }
            }

            // type 17 ("Indicador") and above uses configured indicators instead of a value
            if (this.stopLossTypeBox.getSelectedIndex() > 0) {
               // Sides 0 and 1 need one indicator, kept in the long slot and edited through the
               // Configurar button. Sides 2 and 3 need both the long and the short indicator.
               if (this.stopLossTypeBox.getSelectedIndex() >= 17) {
                  if (this.sideBox.getSelectedIndex() < 2) {
                     if (this.stopLossLongIndicator == null) {
                        UiUtils.showWarning(this, "É necessário configurar o indicador do stop loss.");
                        this.stopLossConfigButton.requestFocus();
                        return;
                     }
                  } else {
                     if (this.stopLossLongIndicator == null) {
                        UiUtils.showWarning(this, "É necessário configurar o indicador do stop loss para posição comprada.");
                        this.stopLossLongButton.requestFocus();
                        return;
                     }

                     if (this.stopLossShortIndicator == null) {
                        UiUtils.showWarning(this, "É necessário configurar o indicador do stop loss para posição vendida.");
                        this.stopLossShortButton.requestFocus();
                        return;
                     }
                  }
               } else {
                  // Types 1 to 16 need a parsable number in the field.
                  if (!UiUtils.requireText(this, this.stopLossField, "É necessário especificar o stop loss.")) {
                     return;
                  }

                  try {
                     Float.parseFloat(this.stopLossField.getText().replace(',', '.'));
                  } catch (Exception e) {
                     UiUtils.showWarning(this, "Valor inválido.");
                     this.stopLossField.requestFocus();
                     return;
                  }
               }
            }

            // Stop gain repeats the stop loss rules with its own indicators and buttons.
            if (this.stopGainTypeBox.getSelectedIndex() > 0) {
               if (this.stopGainTypeBox.getSelectedIndex() >= 17) {
                  if (this.sideBox.getSelectedIndex() < 2) {
                     if (this.stopGainLongIndicator == null) {
                        UiUtils.showWarning(this, "É necessário configurar o indicador do stop gain.");
                        this.stopGainConfigButton.requestFocus();
                        return;
                     }
                  } else {
                     if (this.stopGainLongIndicator == null) {
                        UiUtils.showWarning(this, "É necessário configurar o indicador do stop gain para posição comprada.");
                        this.stopGainLongButton.requestFocus();
                        return;
                     }

                     if (this.stopGainShortIndicator == null) {
                        UiUtils.showWarning(this, "É necessário configurar o indicador do stop gain para posição vendida.");
                        this.stopGainShortButton.requestFocus();
                        return;
                     }
                  }
               } else {
                  if (!UiUtils.requireText(this, this.stopGainField, "É necessário especificar o stop gain.")) {
                     return;
                  }

                  try {
                     Float.parseFloat(this.stopGainField.getText().replace(',', '.'));
                  } catch (Exception e) {
                     UiUtils.showWarning(this, "Valor inválido.");
                     this.stopGainField.requestFocus();
                     return;
                  }
               }
            }

            if (this.expenseTypeBox.getSelectedIndex() > 0) {
               if (!UiUtils.requireText(this, this.expenseField, "É necessário especificar a despesa.")) {
                  return;
               }

               try {
                  Float.parseFloat(this.expenseField.getText().replace(',', '.'));
               } catch (Exception e) {
                  UiUtils.showWarning(this, "Valor inválido.");
                  this.expenseField.requestFocus();
                  return;
               }
            }

            ArrayList assets;
            // The asset list is checked last. Only with at least one code does the profile get
            // written; nothing is written before this point.
            if ((assets = this.backtest.extras) != null && assets.size() != 0) {
               // From here every control is copied into the profile. The checks above ensure a
               // setup is selected in each required box, so these getSelectedItem() calls are
               // non-null.
               this.backtest.label = this.nameField.getText().trim();
               this.backtest.kind = this.sideBox.getSelectedIndex();
               this.backtest.group = this.sizingBox.getSelectedIndex();
               this.backtest.limit = UiUtils.readFloatOr(this.initialCapitalField, 0.0F);
               this.backtest.entrySetup = this.entrySetupBox.getSelectedItem().toString();
               this.backtest.exitSetup = this.exitSetupBox.getSelectedItem().toString();
               this.backtest.factor = UiUtils.readFloatOr(this.positionSizeField, 0.0F);
               this.backtest.repeat = UiUtils.readIntOr(this.maxPositionsField, 0);
               // Box index minus one: "Setup" is saved as -1 and the indicator item at index 12 as
               // 11.
               this.backtest.entryPriceType = this.entryPriceBox.getSelectedIndex() - 1;
               this.backtest.exitPriceType = this.exitPriceBox.getSelectedIndex() - 1;
               this.backtest.entryAdjustType = this.entryAdjustBox.getSelectedIndex();
               this.backtest.exitAdjustType = this.exitAdjustBox.getSelectedIndex();
               this.backtest.stopLossType = this.stopLossTypeBox.getSelectedIndex();
               this.backtest.stopGainType = this.stopGainTypeBox.getSelectedIndex();
               this.backtest.offset = this.expenseTypeBox.getSelectedIndex();
               this.backtest.endOfDay = this.endOfDayCheck.isSelected();
               this.backtest.sameCandle = this.sameBarCheck.isSelected();
               this.backtest.useMaxCandles = this.maxBarsCheck.isSelected();
               this.backtest.firstProfit = this.firstProfitCheck.isSelected();
               this.backtest.weightA = this.rankingPrimary;
               this.backtest.weightB = this.rankingSecondary;
               this.backtest.weightC = this.rankingTertiary;
               if (this.sideBox.getSelectedIndex() == 3) {
                  this.backtest.shortEntrySetup = this.shortEntrySetupBox.getSelectedItem().toString();
                  this.backtest.shortExitSetup = this.shortExitSetupBox.getSelectedItem().toString();
               } else {
                  // For any side other than 3, the short setups are cleared to empty strings.
                  this.backtest.shortEntrySetup = "";
                  this.backtest.shortExitSetup = "";
               }

               // The item text identifies the custom entry. "5 ticks" contains "tick" and saves
               // periodIndex 20; "7 minutos" contains "min" and saves 19; both save originalTicks
               // as the count. indexOf is case-sensitive, so the plain "Ticks" and "Personalizar"
               // items match neither and are saved by index with count 0.
               if (this.timeframeBox.getSelectedIndex() >= 19 && this.timeframeBox.getSelectedItem().toString().indexOf("tick") != -1) {
                  this.backtest.periodIndex = 20;
                  this.backtest.periodCount = this.originalTicks;
               } else if (this.timeframeBox.getSelectedIndex() >= 19 && this.timeframeBox.getSelectedItem().toString().indexOf("min") != -1) {
                  this.backtest.periodIndex = 19;
                  this.backtest.periodCount = this.originalTicks;
               } else {
                  this.backtest.periodIndex = this.timeframeBox.getSelectedIndex();
                  this.backtest.periodCount = 0;
               }

               // The count is saved only while the checkbox is ticked; unticked saves 0.
               if (this.maxBarsCheck.isSelected()) {
                  this.backtest.maxCandles = UiUtils.readIntOr(this.maxCandlesField, 0);
               } else {
                  this.backtest.maxCandles = 0;
               }

               // Empty date fields were parsed to null and are stored as null.
               this.backtest.startDate = startDate;
               this.backtest.endDate = endDate;
               if (this.entryAdjustBox.getSelectedIndex() > 0) {
                  this.backtest.entryAdjust = UiUtils.readFloatOr(this.entryAdjustField, 0.0F);
               } else {
                  this.backtest.entryAdjust = 0.0F;
               }

               if (this.exitAdjustBox.getSelectedIndex() > 0) {
                  this.backtest.exitAdjust = UiUtils.readFloatOr(this.exitAdjustField, 0.0F);
               } else {
                  this.backtest.exitAdjust = 0.0F;
               }

               if (this.stopLossTypeBox.getSelectedIndex() > 0) {
                  // ChartSeries stops zero the numeric values. The short indicator is written only
                  // for sides 2 and 3; for sides 0 and 1 the backtest's short indicator is left as
                  // it was.
                  if (this.stopLossTypeBox.getSelectedIndex() >= 17) {
                     this.backtest.ruleB = this.stopLossLongIndicator;
                     this.backtest.lowRate = 0.0F;
                     this.backtest.scaleA = 0.0F;
                     if (this.sideBox.getSelectedIndex() >= 2) {
                        this.backtest.ruleD = this.stopLossShortIndicator;
                     }
                  } else {
                     this.backtest.ruleB = null;
                     this.backtest.ruleD = null;
                     // For types 1 to 16 the same field value goes into both lowRate and scaleA,
                     // and both indicators are cleared. loadBacktest later shows lowRate for types
                     // 1 and 2 and scaleA for the other types.
                     this.backtest.lowRate = UiUtils.readFloatOr(this.stopLossField, 0.0F);
                     this.backtest.scaleA = UiUtils.readFloatOr(this.stopLossField, 0.0F);
                  }
               } else {
                  // Type 0 clears both numeric values and both indicators.
                  this.backtest.lowRate = 0.0F;
                  this.backtest.scaleA = 0.0F;
                  this.backtest.ruleB = null;
                  this.backtest.ruleD = null;
               }

               // Stop gain fills ruleC, ruleE, highRate and scaleB the same way.
               if (this.stopGainTypeBox.getSelectedIndex() > 0) {
                  if (this.stopGainTypeBox.getSelectedIndex() >= 17) {
                     this.backtest.ruleC = this.stopGainLongIndicator;
                     this.backtest.highRate = 0.0F;
                     this.backtest.scaleB = 0.0F;
                     if (this.sideBox.getSelectedIndex() >= 2) {
                        this.backtest.ruleE = this.stopGainShortIndicator;
                     }
                  } else {
                     this.backtest.ruleC = null;
                     this.backtest.ruleE = null;
                     this.backtest.highRate = UiUtils.readFloatOr(this.stopGainField, 0.0F);
                     this.backtest.scaleB = UiUtils.readFloatOr(this.stopGainField, 0.0F);
                  }
               } else {
                  this.backtest.highRate = 0.0F;
                  this.backtest.scaleB = 0.0F;
                  this.backtest.ruleC = null;
                  this.backtest.ruleE = null;
               }

               if (this.expenseTypeBox.getSelectedIndex() > 0) {
                  this.backtest.tolerance = UiUtils.readFloatOr(this.expenseField, 0.0F);
               } else {
                  this.backtest.tolerance = 0.0F;
               }

               // Only the indicator item at index 12 saves the indicator. Leaving "Indicador"
               // itself (index 11) selected saves null.
               if (this.entryPriceBox.getSelectedIndex() > 11) {
                  this.backtest.primaryRule = this.entryPriceIndicator;
               } else {
                  this.backtest.primaryRule = null;
               }

               if (this.exitPriceBox.getSelectedIndex() > 11) {
                  this.backtest.secondaryRule = this.exitPriceIndicator;
               } else {
                  this.backtest.secondaryRule = null;
               }

               // Hiding the modal dialog returns control to the code that showed it.
               this.confirmed = true;
               this.setVisible(false);
               return;
            } else {
               // Without assets nothing is saved and the dialog stays open.
               UiUtils.showWarning(this, "É necessário inserir pelo menos um ativo.");
               this.addAssetButton.requestFocus();
            }
         } else {
            int selectedIndex;
            // Side 3 narrows the long setup boxes to 170 pixels and shows the short boxes beside
            // them. Other sides restore the 350-pixel boxes and hide the short ones. The stop type
            // handlers run again afterwards, because the choice between one indicator button and
            // the Cp and Vd pair depends on the side.
            if (source.equals(this.sideBox)) {
               if (this.sideBox.getSelectedIndex() == 3) {
                  this.entrySetupBox.setSize(170, 20);
                  this.exitSetupBox.setSize(170, 20);
                  this.shortEntrySetupBox.setVisible(true);
                  this.shortExitSetupBox.setVisible(true);
                  this.shortEntryLabel.setVisible(true);
                  this.shortExitLabel.setVisible(true);
                  this.entrySetupLabel.setText("Setup de Entrada: Comprado");
                  this.exitSetupLabel.setText("Setup de Saída: Comprado");
                  this.entryPanel.setBorder(new TitledBorder("Preço de Compra"));
                  this.exitPanel.setBorder(new TitledBorder("Preço de Venda"));
               } else {
                  this.entrySetupBox.setSize(350, 20);
                  this.exitSetupBox.setSize(350, 20);
                  this.shortEntrySetupBox.setVisible(false);
                  this.shortExitSetupBox.setVisible(false);
                  this.shortEntryLabel.setVisible(false);
                  this.shortExitLabel.setVisible(false);
                  if (this.sideBox.getSelectedIndex() == 2) {
                     this.entrySetupLabel.setText("Setup de Compra");
                     this.exitSetupLabel.setText("Setup de Venda");
                     this.entryPanel.setBorder(new TitledBorder("Preço de Compra"));
                     this.exitPanel.setBorder(new TitledBorder("Preço de Venda"));
                  } else {
                     this.entrySetupLabel.setText("Setup de Entrada");
                     this.exitSetupLabel.setText("Setup de Saída");
                     this.entryPanel.setBorder(new TitledBorder("Preço de Entrada"));
                     this.exitPanel.setBorder(new TitledBorder("Preço de Saída"));
                  }
               }

               this.actionPerformed(new ActionEvent(this.stopLossTypeBox, 0, ""));
               this.actionPerformed(new ActionEvent(this.stopGainTypeBox, 0, ""));
            } else if (source.equals(this.sizingBox)) {
               // Types 0 and 1 label the value as a percentage, type 2 as a quantity and type 3 as
               // a value.
               if ((selectedIndex = this.sizingBox.getSelectedIndex()) != 0 && selectedIndex != 1) {
                  if (selectedIndex == 2) {
                     this.sizingValueLabel.setText("Qtde.");
                  } else if (selectedIndex == 3) {
                     this.sizingValueLabel.setText("Valor");
                  }
               } else {
                  this.sizingValueLabel.setText("Valor (%)");
               }
            } else if (source.equals(this.entryAdjustBox)) {
               // Choosing an operation overwrites whatever was typed with its neutral value. For
               // example, switching from divide to add turns "1" into "0", and choosing none
               // empties the field and makes it read-only.
               if ((selectedIndex = this.entryAdjustBox.getSelectedIndex()) == 0) {
                  this.entryAdjustField.setEditable(false);
                  this.entryAdjustField.setText("");
               } else if (selectedIndex == 1 || selectedIndex == 2) {
                  this.entryAdjustField.setEditable(true);
                  this.entryAdjustField.setText("1");
               } else {
                  this.entryAdjustField.setEditable(true);
                  this.entryAdjustField.setText("0");
               }
            } else if (source.equals(this.exitAdjustBox)) {
               if ((selectedIndex = this.exitAdjustBox.getSelectedIndex()) == 0) {
                  this.exitAdjustField.setEditable(false);
                  this.exitAdjustField.setText("");
               } else if (selectedIndex == 1 || selectedIndex == 2) {
                  this.exitAdjustField.setEditable(true);
                  this.exitAdjustField.setText("1");
               } else {
                  this.exitAdjustField.setEditable(true);
                  this.exitAdjustField.setText("0");
               }
            } else if (source.equals(this.stopLossTypeBox)) {
               // Type 0 keeps the field visible but empty and read-only. Type 17 hides the field
               // and its label and shows either Configurar (sides 0 and 1) or Cp and Vd (sides 2
               // and 3). Types 1 and 2 label the field as percent or points; types 3 to 16 call it
               // a factor and put 1 into an empty field, leaving existing text as it is.
               if (this.stopLossTypeBox.getSelectedIndex() == 0) {
                  this.stopLossValueLabel.setText("Valor");
                  this.stopLossField.setEditable(false);
                  this.stopLossField.setText("");
                  this.stopLossField.setVisible(true);
                  this.stopLossValueLabel.setVisible(true);
                  this.stopLossConfigButton.setVisible(false);
                  this.stopLossLongButton.setVisible(false);
                  this.stopLossShortButton.setVisible(false);
               } else if (this.stopLossTypeBox.getSelectedIndex() >= 17) {
                  this.stopLossField.setVisible(false);
                  this.stopLossValueLabel.setVisible(false);
                  if (this.sideBox.getSelectedIndex() < 2) {
                     this.stopLossConfigButton.setVisible(true);
                     this.stopLossLongButton.setVisible(false);
                     this.stopLossShortButton.setVisible(false);
                  } else {
                     this.stopLossConfigButton.setVisible(false);
                     this.stopLossLongButton.setVisible(true);
                     this.stopLossShortButton.setVisible(true);
                  }
               } else {
                  this.stopLossField.setEditable(true);
                  this.stopLossField.setVisible(true);
                  this.stopLossValueLabel.setVisible(true);
                  this.stopLossConfigButton.setVisible(false);
                  this.stopLossLongButton.setVisible(false);
                  this.stopLossShortButton.setVisible(false);
                  if (this.stopLossTypeBox.getSelectedIndex() == 1) {
                     this.stopLossValueLabel.setText("Valor (%)");
                  } else if (this.stopLossTypeBox.getSelectedIndex() == 2) {
                     this.stopLossValueLabel.setText("Valor (pts)");
                  } else {
                     this.stopLossValueLabel.setText("Ajuste (fator)");
                     if (this.stopLossField.getText().length() == 0) {
                        this.stopLossField.setText("1");
                     }
                  }
               }
            } else if (source.equals(this.stopGainTypeBox)) {
               // Stop gain mirrors the stop loss handler with its own field, label and buttons.
               if (this.stopGainTypeBox.getSelectedIndex() == 0) {
                  this.stopGainValueLabel.setText("Valor");
                  this.stopGainField.setEditable(false);
                  this.stopGainField.setText("");
                  this.stopGainField.setVisible(true);
                  this.stopGainValueLabel.setVisible(true);
                  this.stopGainConfigButton.setVisible(false);
                  this.stopGainLongButton.setVisible(false);
                  this.stopGainShortButton.setVisible(false);
               } else if (this.stopGainTypeBox.getSelectedIndex() >= 17) {
                  this.stopGainField.setVisible(false);
                  this.stopGainValueLabel.setVisible(false);
                  if (this.sideBox.getSelectedIndex() < 2) {
                     this.stopGainConfigButton.setVisible(true);
                     this.stopGainLongButton.setVisible(false);
                     this.stopGainShortButton.setVisible(false);
                  } else {
                     this.stopGainConfigButton.setVisible(false);
                     this.stopGainLongButton.setVisible(true);
                     this.stopGainShortButton.setVisible(true);
                  }
               } else {
                  this.stopGainField.setEditable(true);
                  this.stopGainField.setVisible(true);
                  this.stopGainValueLabel.setVisible(true);
                  this.stopGainConfigButton.setVisible(false);
                  this.stopGainLongButton.setVisible(false);
                  this.stopGainShortButton.setVisible(false);
                  if (this.stopGainTypeBox.getSelectedIndex() == 1) {
                     this.stopGainValueLabel.setText("Valor (%)");
                  } else if (this.stopGainTypeBox.getSelectedIndex() == 2) {
                     this.stopGainValueLabel.setText("Valor (pts)");
                  } else {
                     this.stopGainValueLabel.setText("Ajuste (fator)");
                     if (this.stopGainField.getText().length() == 0) {
                        this.stopGainField.setText("1");
                     }
                  }
               }
            } else if (source.equals(this.expenseTypeBox)) {
               // Type 0 empties the field and makes it read-only, but leaves the label as it was.
               if (this.expenseTypeBox.getSelectedIndex() == 0) {
                  this.expenseField.setEditable(false);
                  this.expenseField.setText("");
               } else {
                  this.expenseField.setEditable(true);
                  if (this.expenseTypeBox.getSelectedIndex() == 1) {
                     this.expenseValueLabel.setText("Valor (%)");
                  } else {
                     this.expenseValueLabel.setText("Valor");
                  }
               }
            } else if (source.equals(this.maxBarsCheck)) {
               if (!this.maxBarsCheck.isSelected()) {
                  this.maxCandlesField.setEditable(false);
                  this.maxCandlesField.setText("");
               } else {
                  this.maxCandlesField.setEditable(true);
               }
            } else if (source.equals(this.addAssetButton)) {
               // The filter is created once, with its four setShowType flags turned off, before
               // the first AssetDialog opens.
               if (this.assetOptions == null) {
                  this.assetOptions = new EntryFilter();
                  this.assetOptions.setShowType3(false);
                  this.assetOptions.setShowType2(false);
                  this.assetOptions.setShowType6(false);
                  this.assetOptions.setShowType8(false);
               }

               AssetDialog assetDialog = new AssetDialog(this, null, this.assetOptions, this.scopeFlagA, this.scopeFlagB);
               assetDialog.setTitle("Inserir ativo");
               assetDialog.setVisible(true);
               // result and selectedAsset are read only after setVisible returns.
               if (assetDialog.result) {
                  // The code goes straight into backtest.extras. Duplicates are ignored, the list
                  // stays sorted, and refreshAssets selects the new code. The 200 cap is enforced
                  // by disabling the add button.
                  ArrayList assets = this.backtest.extras;
                  String code = assetDialog.selectedAsset.code;
                  if (assets == null) {
                     assets = new ArrayList();
                     this.backtest.extras = assets;
                  }

                  if (!assets.contains(code)) {
                     assets.add(code);
                     Collections.sort(assets);
                     this.refreshAssets(code);
                  }
               }
            } else if (source.equals(this.removeAssetButton)) {
               ArrayList assets;
               int choice;
               // With an empty list the click does nothing.
               if ((assets = this.backtest.extras) != null && assets.size() > 0) {
                  // The box index is used directly as the list index; this is valid because
                  // refreshAssets keeps both in the same order.
                  if ((selectedIndex = this.assetBox.getSelectedIndex()) < 0 || selectedIndex >= assets.size()) {
                     UiUtils.showWarning(this, "É necessário selecionar um ativo.");
                     this.assetBox.requestFocus();
                     return;
                  }

                  // 1 = remove selected, 2 = remove all
                  choice = 1;
                  // Confirmation is asked only when more than 5 assets are listed; with 5 or
                  // fewer, the selected one is removed at once. The return value is the chosen
                  // option's index, or -1 when the dialog is closed.
                  if (assets.size() > 5) {
                     Object[] options = new Object[]{"Não", "Sim", "Tudo"};
                     choice = JOptionPane.showOptionDialog(this, "Confirma a remoção do ativo selecionado ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                     this.requestFocus();
                  }

                  // "Não" and a closed dialog both end here with the list unchanged.
                  if (choice <= 0) {
                     return;
                  }

                  if (choice == 1) {
                     assets.remove(selectedIndex);
                  } else {
                     assets.clear();
                  }

                  // After the refill, the same position is selected again, or the last one if it
                  // no longer exists. Removing the last of 7 codes, at index 6, leaves 6 codes and
                  // selects index 5.
                  this.refreshAssets(null);
                  if (this.assetBox.getItemCount() > 0) {
                     if (selectedIndex < this.assetBox.getItemCount()) {
                        this.assetBox.setSelectedIndex(selectedIndex);
                     } else {
                        this.assetBox.setSelectedIndex(this.assetBox.getItemCount() - 1);
                     }
                  }
               }
            } else if (source.equals(this.portfolioButton)) {
               // A confirmed portfolio replaces the whole asset list rather than adding to it.
               PortfolioDialog portfolioDialog = new PortfolioDialog(this, null);
               portfolioDialog.setVisible(true);
               if (portfolioDialog.confirmed) {
                  ArrayList portfolioAssets = null;
                  Object portfolio;
                  // The chosen portfolio may be a name or an Asset; both are looked up as a
                  // group code.
                  if ((portfolio = portfolioDialog.selectedPortfolio) instanceof String) {
                     portfolioAssets = AssetCatalog.getGroup(portfolio.toString());
                  } else if (portfolio instanceof Asset) {
                     portfolioAssets = AssetCatalog.getGroup(((Asset) portfolio).code);
                  }

                  // An empty or unknown portfolio leaves the list unchanged.
                  if (portfolioAssets != null && portfolioAssets.size() > 0) {
                     ArrayList assets;
                     if ((assets = this.backtest.extras) == null) {
                        assets = new ArrayList();
                        this.backtest.extras = assets;
                     }

                     assets.clear();

                     // At most 200 codes are copied, in portfolio order, and then sorted. A
                     // portfolio of 250 keeps its first 200 codes and then shows a warning with
                     // the full count of 250.
                     for (int index = 0; index < portfolioAssets.size() && assets.size() < 200; ++index) {
                        assets.add((String) portfolioAssets.get(index));
                     }

                     Collections.sort(assets);
                     this.refreshAssets(null);
                     if (portfolioAssets.size() > 200) {
                        UiUtils.showWarning(this, String.format("O portfólio selecionado contém mais de 200 ativos: %d.", Integer.valueOf(portfolioAssets.size())));
                        return;
                     }
                  }
               }
            } else {
               // The chosen criteria stay in this dialog's fields; they reach the profile only
               // through OK.
               if (source.equals(this.rankingButton)) {
                  ClassificationDialog classificationDialog = new ClassificationDialog(this, this.rankingPrimary, this.rankingSecondary, this.rankingTertiary);
                  classificationDialog.setVisible(true);
                  if (classificationDialog.confirmed) {
                     this.rankingPrimary = classificationDialog.criterionIndex;
                     this.rankingSecondary = classificationDialog.secondIndex;
                     this.rankingTertiary = classificationDialog.orderIndex;
                  }

                  return;
               }

               int removed;
               if (source.equals(this.timeframeBox)) {
                  // Ignored while loading and when the same item is selected again. Choosing 20 or
                  // 19 starts TicksSelectionThread or MinutesSelectionThread with this dialog and
                  // leaves lastTimeframeIndex unchanged. Any other item drops the custom entry
                  // past index 20 and becomes the new last index.
                  if (!this.updatingTimeframe && this.timeframeBox.getSelectedIndex() != this.lastTimeframeIndex) {
                     if ((selectedIndex = this.timeframeBox.getSelectedIndex()) != this.lastTimeframeIndex) {
                        if (selectedIndex == 20) {
                           new TicksSelectionThread(this).start();
                        } else if (selectedIndex == 19) {
                           new MinutesSelectionThread(this).start();
                        } else {
                           for (removed = 0; this.timeframeBox.getItemCount() > 21 && removed < 10; ++removed) {
                              this.timeframeBox.removeItemAt(this.timeframeBox.getItemCount() - 1);
                           }

                           this.lastTimeframeIndex = this.timeframeBox.getSelectedIndex();
                        }
                     }
                  }
               } else if (source.equals(this.entryPriceBox)) {
                  // Same pattern as the period box: "Indicador" at index 11 starts
                  // ParameterSelectionThread. Any other choice drops the items past index 11 and
                  // records the new index.
                  if (!this.updatingEntryPrice && this.entryPriceBox.getSelectedIndex() != this.lastEntryPriceIndex) {
                     if ((selectedIndex = this.entryPriceBox.getSelectedIndex()) != this.lastEntryPriceIndex) {
                        if (selectedIndex == 11) {
                           new ParameterSelectionThread(this).start();
                        } else {
                           for (removed = 0; this.entryPriceBox.getItemCount() > 12 && removed < 11; ++removed) {
                              this.entryPriceBox.removeItemAt(this.entryPriceBox.getItemCount() - 1);
                           }

                           this.lastEntryPriceIndex = this.entryPriceBox.getSelectedIndex();
                        }
                     }
                  }
               } else if (source.equals(this.exitPriceBox)) {
                  // The exit price box follows the entry price pattern, starting
                  // SecondaryParameterSelectionThread for index 11.
                  if (!this.updatingExitPrice && this.exitPriceBox.getSelectedIndex() != this.lastExitPriceIndex) {
                     if ((selectedIndex = this.exitPriceBox.getSelectedIndex()) != this.lastExitPriceIndex) {
                        if (selectedIndex == 11) {
                           new SecondaryParameterSelectionThread(this).start();
                        } else {
                           for (removed = 0; this.exitPriceBox.getItemCount() > 12 && removed < 11; ++removed) {
                              this.exitPriceBox.removeItemAt(this.exitPriceBox.getItemCount() - 1);
                           }

                           this.lastExitPriceIndex = this.exitPriceBox.getSelectedIndex();
                        }
                     }
                  }
               } else if (!source.equals(this.stopLossConfigButton) && !source.equals(this.stopLossLongButton)) {
                  if (!source.equals(this.stopGainConfigButton) && !source.equals(this.stopGainLongButton)) {
                     if (source.equals(this.stopLossShortButton)) {
                        IndicatorSelectionDialog indicatorDialog;
                        (indicatorDialog = new IndicatorSelectionDialog(this, this.stopLossShortIndicator)).setVisible(true);
                        if (indicatorDialog.confirmed) {
                           this.stopLossShortIndicator = indicatorDialog.indicator;
                        }

                        return;
                     }

                     if (source.equals(this.stopGainShortButton)) {
                        IndicatorSelectionDialog indicatorDialog;
                        (indicatorDialog = new IndicatorSelectionDialog(this, this.stopGainShortIndicator)).setVisible(true);
                        if (indicatorDialog.confirmed) {
                           this.stopGainShortIndicator = indicatorDialog.indicator;
                        }

                        return;
                     }
                  } else {
                     IndicatorSelectionDialog indicatorDialog;
                     (indicatorDialog = new IndicatorSelectionDialog(this, this.stopGainLongIndicator)).setVisible(true);
                     if (indicatorDialog.confirmed) {
                        this.stopGainLongIndicator = indicatorDialog.indicator;
                     }
                  }
               } else {
                  IndicatorSelectionDialog indicatorDialog;
                  (indicatorDialog = new IndicatorSelectionDialog(this, this.stopLossLongIndicator)).setVisible(true);
                  if (indicatorDialog.confirmed) {
                     this.stopLossLongIndicator = indicatorDialog.indicator;
                  }
               }
            }
         }

      } else {
         this.setVisible(false);
      }
   }

   /** Parses a dd/MM/yyyy date; returns null for shorter text. */
   private static Calendar parseDate(String text) {
      // Reads day, month and year from fixed positions 0-1, 3-4 and 6-9 without checking the
      // separators, and ignores anything after the tenth character. The month is lowered by one
      // for Calendar's zero-based months. GregorianCalendar is lenient by default, so an
      // out-of-range day would roll into the next month; the OK checks call UiUtils.isValidDate
      // before this.
      GregorianCalendar calendar = null;
      if (text != null && text.length() >= 10) {
         int day = Integer.parseInt(text.substring(0, 2));
         int month = Integer.parseInt(text.substring(3, 5)) - 1;
         int year = Integer.parseInt(text.substring(6, 10));
         calendar = new GregorianCalendar(year, month, day);
      }

      return calendar;
   }

   /**
    * Moves the focus to OK on the first activation only; firstTime blocks every later activation.
    */
   @Override
   public final void windowActivated(WindowEvent event) {
      if (this.firstTime) {
         this.firstTime = false;
         this.okButton.requestFocus();
      }

   }

   /**
    * The remaining WindowListener methods do nothing, so closing from the title bar never touches
    * confirmed, which stays false.
    */
   @Override
   public final void windowOpened(WindowEvent event) {
   }

   @Override
   public final void windowClosed(WindowEvent event) {
   }

   @Override
   public final void windowClosing(WindowEvent event) {
   }

   @Override
   public final void windowIconified(WindowEvent event) {
   }

   @Override
   public final void windowDeactivated(WindowEvent event) {
   }

   @Override
   public final void windowDeiconified(WindowEvent event) {
   }
}
