/*
 * Builds and runs a modal Swing dialog that edits one chart's settings on four tabs: options,
 * indicators, studies and, when enabled, setup execution. The constructor lays out every control
 * with absolute pixel bounds. It then copies a FibonacciRetracement, parsed from the chart model's
 * string form or created with defaults, into the controls through loadSettings. actionPerformed
 * handles every button, the trading check box and the Esc/Enter bindings. On OK it validates,
 * writes the controls back into that FibonacciRetracement, persists indicators, studies and
 * setups, hands the chart a copy and notifies the ChangeListener. After the dialog hides, callers
 * read the confirmed values through the getters.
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
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own ActionListener for all its buttons, the trading check box and the
 * root-pane key bindings, and its own WindowListener so that it can set the first focus.
 */
final class ChartSettingsDialog extends AutoSizeDialog implements ActionListener, WindowListener {
   private static Color backgroundColor = new Color(236, 236, 236);     // 0xEC,0xEC,0xEC
   /**
    * Static and reassigned on every construction; in this class it is applied to the four level
    * "+"/"–" buttons and to nothing else.
    */
   private static Font labelFont = null;
   private JTabbedPane tabbedPane = null;
   private JButton okButton;
   private JButton cancelButton;
   private JButton defaultButton;
   private JButton addPriceLevelButton;         // "+"
   private JButton removePriceLevelButton;      // "–"
   private JButton addProjectionLevelButton;    // "+"
   private JButton removeProjectionLevelButton; // "–"
   private JTextField topMarginField;
   private JTextField bottomMarginField;
   private JTextField rightMarginField;
   private JCheckBox showHorizontalGrid;      // "Exibir Grid Horizontal"
   private JCheckBox showVerticalGrid;        // "Exibir Grid Vertical"
   private JCheckBox showLastValue;           // "Exibir Último Valor"
   private JCheckBox showMinMax;              // "Exibir Mínimo e Máximo"
   private JCheckBox plotsOnlyInChart;        // "Somente traçados neste gráfico"
   private JCheckBox lockStudies;             // "Travar estudos neste gráfico"
   private JCheckBox enablePopupMenu;         // "Habilitar menu popup"
   private JCheckBox showToolBar;             // "Barra de Ferramentas"
   private JCheckBox showSymbolCode;          // "Código do Ativo"
   private JCheckBox showAccessType;          // "Tipo de Acesso"
   private JCheckBox showCandleClock;         // "Relógio de Candles"
   private JCheckBox showDividendsAdjustments;// "Proventos e Ajustes"
   private JCheckBox showTriggeredAlarms;     // "Alarmes Disparados"
   private JCheckBox chartTradingEnabledBox;  // "Ativado"
   private JCheckBox showOrderTicket;         // "Exibir Boleta"
   JCheckBox applyToOtherCharts;              // "Aplicar estas configurações aos demais gráficos"
   private JComboBox simultaneousChartsCombo;
   private JComboBox colorSchemeCombo;        // "Esquema de cores"
   private JComboBox textSizeCombo;           // "Texto"
   private JComboBox priceDisplayCombo;       // "Exibir preço"
   private JComboBox decimalsCombo;           // "Casas decimais"
   private JComboBox fibPriceLevelsCombo;     // Fibonacci price levels
   private JComboBox fibProjectionLevelsCombo;// Fibonacci projection levels
   private JComboBox tradingPositionCombo;    // "Na escala | À direita | À esquerda"
   private JRadioButton arithmeticRadio;      // "Aritmética"
   private JRadioButton logarithmicRadio;     // "Logaritmica"
   private IndicatorListPanel indicatorsPanel; // "Indicadores"
   private DrawingsPanel studiesPanel;        // "Estudos"
   private SetupExecutionsPanel setupsPanel;  // "Execução de Setups"
   /**
    * Working copy of the chart options: loadSettings reads from it and the OK branch writes into
    * it. It is never handed to the chart directly; OK passes a new object rebuilt from its string
    * form.
    */
   private FibonacciRetracement settings = null;
   private ChartToolbar chartContext = null;
   private ChangeListener changeListener = null;
   /**
    * Set on OK to the setups panel's execution list and stored in settings as its tags.
    */
   private ArrayList executionItems = null;
   /**
    * Stays null until OK succeeds, so getIndicators returns null for a dialog that was cancelled.
    */
   ArrayList indicatorList = null;
   /**
    * 0 means the chart count cannot be changed here: the combo is disabled and OK leaves the value
    * at 0; otherwise it is 1..4.
    */
   private int simultaneousChartCount = 1;
   boolean toolBarEnabled = true;
   /**
    * Index into tradingPositionCombo, 0..2, in the order the items are added.
    */
   int tradingPosition = 0;
   boolean chartTradingEnabled = false;
   boolean orderTicketEnabled = false;
   boolean applyToOthersVisible = true;
   /**
    * Cleared on the first windowActivated so that the initial focus on OK is set once per dialog.
    */
   private boolean firstTime = true;
   private boolean initialized = false;
   private boolean applyCheckVisible = false;
   /**
    * Set on OK when the chosen color scheme index differs from settings.kind; it drives the theme
    * switch and the re-render of indicators.
    */
   private boolean settingsChanged = false;
   /**
    * Shared by every instance: restored when the tabs are built and saved only after a successful
    * OK, so Cancel does not change it.
    */
   private static int lastSelectedTab = 0; // 0 = Opções
  
   ////////////////////////////////////////////////////////////////////////////
   ChartSettingsDialog(Window owner,
                       ChartToolbar chartContext,
                       int simultaneousChartCount,
                       boolean toolBarEnabled,
                       boolean chartTradingEnabled,
                       boolean orderTicketEnabled,
                       int tradingPosition,
                       boolean applyCheckVisible,
                       boolean applyToOthersVisible,
                       ChangeListener changeListener)

   {
      super(owner);

      if (chartContext != null) {
         this.chartContext = chartContext;
         // Parsed from the chart model's string form; OK later hands the chart a copy made the
         // same way, from settings.toString().
         this.settings = new FibonacciRetracement(this.chartContext.chart.chartModel.toString());
      }

      this.simultaneousChartCount = simultaneousChartCount;
      this.tradingPosition = tradingPosition;
      this.chartTradingEnabled = chartTradingEnabled;
      this.orderTicketEnabled = orderTicketEnabled;
      this.toolBarEnabled = toolBarEnabled;
      this.applyToOthersVisible = applyToOthersVisible;
      this.changeListener = changeListener;
      this.applyCheckVisible = applyCheckVisible;
      // labelFont is static, so each new dialog resets it for every instance.
      labelFont = UiUtils.fontFor("Arial", true, 14.0f);

      ChartToolbar context = chartContext;
      this.chartContext = context;
      // y collects the height of the "Exibir" panel, which grows with the optional check boxes.
      int y = 0;
      int width = 0;

      if (!this.initialized) {
         this.setModal(true);
         // No layout manager
         this.setLayout(null);
         width = 655;
         // Every child bound below is an absolute pixel position inside this 655 x 419 frame.
         // pnRoot copies this size from getWidth/getHeight, so setSize must run first.
         this.setSize(width, 419);
         this.setResizable(false);
         this.setTitle("Configurar gráfico");
         // Esc and Enter are bound on the root pane with the action commands "ESC" and "ENTER".
         // actionPerformed tells them apart from button clicks by the root pane as source plus
         // that command string.
         this.getRootPane().registerKeyboardAction(this, 
            "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
         this.getRootPane().registerKeyboardAction(this, 
			   "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
         UiUtils.setAppIcons(this);
         this.tabbedPane = new JTabbedPane();
         this.tabbedPane.setBounds(12, 12, 626, 332);
         JPanel pnOptions = new JPanel();
         JPanel pnIndicators = new JPanel();
         JPanel pnStudies = new JPanel();
         JPanel pnSetups = new JPanel();
         JPanel pnRoot = new JPanel();
         pnOptions.setLayout(null); // No layout manager
         pnOptions.setOpaque(false);
         pnIndicators.setLayout(null); // No layout manager
         pnIndicators.setOpaque(false);
         pnStudies.setLayout(null); // No layout manager
         pnStudies.setOpaque(false);
         pnSetups.setLayout(null); // No layout manager
         pnSetups.setOpaque(false);
         pnRoot.setLayout(null); // No layout manager
         pnRoot.setBounds(0, 0, this.getWidth(), this.getHeight());
         pnRoot.setBackground(backgroundColor); // 0xEC,0xEC,0xEC
         // On Windows the tab pages stay transparent. Elsewhere they are painted opaque white.
         if (!UiUtils.isWindowsOs()) {
            pnOptions.setOpaque(true);
            pnOptions.setBackground(Color.white);
            pnIndicators.setOpaque(true);
            pnIndicators.setBackground(Color.white);
            pnStudies.setOpaque(true);
            pnStudies.setBackground(Color.white);
            pnSetups.setOpaque(true);
            pnSetups.setBackground(Color.white);
         }
         this.tabbedPane.addTab("Opções", pnOptions);
         this.tabbedPane.addTab("Indicadores", pnIndicators);
         this.tabbedPane.addTab("Estudos", pnStudies);
         // The setups tab, when added, is the fourth tab, index 3. The validation code uses
         // indexes 0..2 for the other tabs, so the tab order here must not change.
         if (AppController.getInstance().isSetupsEnabled() ||
            AppController.getInstance().isExecutionEnabled()) { 
            this.tabbedPane.addTab("Execução de Setups", pnSetups);
         } 
         this.okButton = new JButton("OK");
         this.cancelButton = new JButton("Cancelar");
         this.defaultButton = new JButton("Padrão");
         this.defaultButton.setToolTipText("Restaurar os valores iniciais");
         this.topMarginField = new JTextField();
         this.bottomMarginField = new JTextField();
         this.rightMarginField = new JTextField();
         this.showHorizontalGrid = new JCheckBox("Exibir Grid Horizontal");
         this.showVerticalGrid = new JCheckBox("Exibir Grid Vertical");
         this.showLastValue = new JCheckBox("Exibir Último Valor");
         this.showMinMax = new JCheckBox("Exibir Mínimo e Máximo");
         this.showToolBar = new JCheckBox("Barra de Ferramentas");
         this.showTriggeredAlarms = new JCheckBox("Alarmes Disparados");
         this.showDividendsAdjustments = new JCheckBox("Proventos e Ajustes");
         this.showAccessType = new JCheckBox("Tipo de Acesso");
         this.showSymbolCode = new JCheckBox("Código do Ativo");
         this.showCandleClock = new JCheckBox("Relógio de Candles");
         this.chartTradingEnabledBox = new JCheckBox("Ativado");
         this.showOrderTicket = new JCheckBox("Exibir Boleta");
         this.plotsOnlyInChart = new JCheckBox("Somente traçados neste gráfico");
         this.lockStudies = new JCheckBox("Travar estudos neste gráfico");
         this.enablePopupMenu = new JCheckBox("Habilitar menu popup");
         this.showAccessType.setToolTipText(
            "Informa se o acesso é em tempo real ou com atraso de 15 min");
         this.showSymbolCode.setToolTipText(
            "Exibe o código do ativo (ticker) no fundo do gráfico");
         this.showCandleClock.setToolTipText(
            "Exibe o tempo para o próximo candle no gráfico");
         // Lets actionPerformed enable or disable the order-ticket box whenever trading is
         // toggled.
         this.chartTradingEnabledBox.addActionListener(this);
         this.tradingPositionCombo = new JComboBox();
         // The item order defines the tradingPosition values: 0 on the scale, 1 right, 2 left.
         this.tradingPositionCombo.addItem("Na escala");
         this.tradingPositionCombo.addItem("À direita");
         this.tradingPositionCombo.addItem("À esquerda");
         
         // vvvvvv = start panel Opções = vvvvvv
      
         JLabel topMargin = new JLabel("Margem superior (%)");
         JLabel bottomMargin = new JLabel("Margem inferior (%)");
         JLabel rightMargin = new JLabel("Margem direita (%)");
         JLabel simultaneousCharts = new JLabel("Gráficos simultâneos");
         JLabel colorScheme = new JLabel("Esquema de cores");
         JLabel decimals = new JLabel("Casas decimais");
         JLabel textSize = new JLabel("Texto");
         JLabel priceDisplay = new JLabel("Exibir preço");
         this.simultaneousChartsCombo = new JComboBox();
         this.colorSchemeCombo = new JComboBox();
         this.textSizeCombo = new JComboBox();
         this.decimalsCombo = new JComboBox();
         this.priceDisplayCombo = new JComboBox();
         this.arithmeticRadio = new JRadioButton("Aritmética");
         this.logarithmicRadio = new JRadioButton("Logaritmica");
         ButtonGroup group = new ButtonGroup();
         group.add(this.arithmeticRadio);
         group.add(this.logarithmicRadio);
         JPanel panelScale = new JPanel();
         JPanel panelFibTop = new JPanel();
         JPanel panelFibExt = new JPanel();
         JPanel panelStudies = new JPanel();
         JPanel panelAppWin = new JPanel();
         JPanel panelTrading = new JPanel();
         this.topMarginField.setBounds(14, 24, 125, 21);
         this.bottomMarginField.setBounds(14, 65, 125, 21);
         this.rightMarginField.setBounds(14, 106, 125, 21);
         // The three margin fields get the same key filter. They can still be left empty, and OK
         // turns empty text into "0".
         this.topMarginField.addKeyListener(new TextInputFilter(5, true));
         this.bottomMarginField.addKeyListener(new TextInputFilter(5, true));
         this.rightMarginField.addKeyListener(new TextInputFilter(5, true));
         this.simultaneousChartsCombo.setBounds(14, 147, 125, 21);
         this.colorSchemeCombo.setBounds(14, 188, 125, 21);
         this.textSizeCombo.setBounds(14, 229, 125, 21);
         this.decimalsCombo.setBounds(14, 270, 125, 21);
         this.simultaneousChartsCombo.setMaximumRowCount(4);
         this.decimalsCombo.setMaximumRowCount(10);
         // Items "1".."4", so the selected index equals the chart count minus one; loadSettings
         // and OK both rely on this.
         for (int i=1; i<=4; i++) {
            this.simultaneousChartsCombo.addItem(String.format("%d", i));
         }
         // Items "0".."8", so the selected index equals the number of decimals. That lets
         // context.settings.step be used directly as the index and OK store the index back into
         // it.
         for (int i=0; i<=8; i++) {
            this.decimalsCombo.addItem(String.format("%d", i));
         }
         this.colorSchemeCombo.setMaximumRowCount(20);
         // The position of each name is the theme id stored in settings.kind and passed to
         // ThemePalette.applyTheme. Reordering or inserting names changes which theme saved
         // settings select.
         this.colorSchemeCombo.addItem("Padrão");
         this.colorSchemeCombo.addItem("Azul");
         this.colorSchemeCombo.addItem("Bege");
         this.colorSchemeCombo.addItem("Branco");
         this.colorSchemeCombo.addItem("Cinza");
         this.colorSchemeCombo.addItem("Verde");
         this.colorSchemeCombo.addItem("Vermelho");
         this.colorSchemeCombo.addItem("Aqua");
         this.colorSchemeCombo.addItem("Sky");
         this.colorSchemeCombo.addItem("Snow");
         this.colorSchemeCombo.addItem("Silver");
         this.colorSchemeCombo.addItem("Navy");
         this.colorSchemeCombo.addItem("Sunset");
         this.priceDisplayCombo.setBounds(9, 20, 258, 21);
         // Indexes 0..2 are packed into the low bits of settings.colorIndex; index 3, "Não
         // exibir", is stored as the 128 flag instead (see loadSettings and OK).
         this.priceDisplayCombo.addItem("Exibir no período que foi traçado ou inferior");
         this.priceDisplayCombo.addItem("Exibir somente no período que foi traçado");
         this.priceDisplayCombo.addItem("Exibir em todos os períodos");
         this.priceDisplayCombo.addItem("Não exibir");
         // The index, 0..4, is stored in settings.zOrder and passed to chart.applyZoom on OK.
         this.textSizeCombo.addItem("Padrão");
         this.textSizeCombo.addItem("Pequeno");
         this.textSizeCombo.addItem("Médio");
         this.textSizeCombo.addItem("Grande");
         this.textSizeCombo.addItem("Extra grande");
         this.textSizeCombo.setToolTipText("Tamanho do texto");
         this.arithmeticRadio.setBounds(6, 19, 155, 17);
         this.logarithmicRadio.setBounds(6, 42, 155, 17);
         this.showHorizontalGrid.setBounds(6, 65, 155, 17);
         this.showVerticalGrid.setBounds(6, 88, 155, 17);
         this.showLastValue.setBounds(6, 111, 155, 17);
         this.showMinMax.setBounds(6, 134, 155, 17);
         this.plotsOnlyInChart.setBounds(6, 47, 280, 17);
         this.lockStudies.setBounds(6, 68, 280, 17);
         this.enablePopupMenu.setBounds(6, 89, 280, 17);
         this.showToolBar.setBounds(6, 19, 140, 17);
         this.showSymbolCode.setBounds(6, 42, 140, 17);
         this.showAccessType.setBounds(6, 65, 140, 17);
         this.showCandleClock.setBounds(6, 88, 140, 17);
         this.showDividendsAdjustments.setBounds(6, 111, 140, 17);
         this.showTriggeredAlarms.setBounds(6, 134, 140, 17);
         this.chartTradingEnabledBox.setBounds(6, 19, 91, 17);
         this.showOrderTicket.setBounds(6, 42, 91, 17);
         priceDisplay.setBounds(10, 65, 91, 14);
         this.tradingPositionCombo.setBounds(10, 80, 91, 21);
         this.showHorizontalGrid.setOpaque(false);
         this.showVerticalGrid.setOpaque(false);
         this.showLastValue.setOpaque(false);
         this.showMinMax.setOpaque(false);
         this.plotsOnlyInChart.setOpaque(false);
         this.lockStudies.setOpaque(false);
         this.enablePopupMenu.setOpaque(false);
         this.showAccessType.setOpaque(false);
         this.showSymbolCode.setOpaque(false);
         this.showTriggeredAlarms.setOpaque(false);
         this.showDividendsAdjustments.setOpaque(false);
         this.showCandleClock.setOpaque(false);
         this.showToolBar.setOpaque(false);
         this.chartTradingEnabledBox.setOpaque(false);
         this.showOrderTicket.setOpaque(false);
         this.arithmeticRadio.setOpaque(false);
         this.logarithmicRadio.setOpaque(false);
         topMargin.setBounds(14, 9, 125, 14);
         bottomMargin.setBounds(14, 50, 125, 14);
         rightMargin.setBounds(14, 91, 125, 14);
         simultaneousCharts.setBounds(14, 132, 125, 14);
         colorScheme.setBounds(14, 173, 125, 14);
         textSize.setBounds(14, 214, 125, 14);
         decimals.setBounds(14, 255, 125, 14);
         // Both level combos hold text formatted with one decimal by fillFloatItems and parsed
         // back by readFloatItems.
         this.fibPriceLevelsCombo = new JComboBox();
         this.fibProjectionLevelsCombo = new JComboBox();
         this.fibPriceLevelsCombo.setMaximumRowCount(10);
         this.fibProjectionLevelsCombo.setMaximumRowCount(10);
         this.fibPriceLevelsCombo.setBounds(9, 21, 85, 21);
         this.fibProjectionLevelsCombo.setBounds(9, 21, 85, 21);
         this.fibPriceLevelsCombo.setToolTipText("Nível (%)");
         this.fibProjectionLevelsCombo.setToolTipText("Nível (%)");
         this.addPriceLevelButton = new JButton("+");
         this.removePriceLevelButton = new JButton("–");
         this.addProjectionLevelButton = new JButton("+");
         this.removeProjectionLevelButton = new JButton("–");
         this.addPriceLevelButton.setToolTipText("Inserir nível (%)");
         this.removePriceLevelButton.setToolTipText("Remover nível (%)");
         this.addProjectionLevelButton.setToolTipText("Inserir nível (%)");
         this.removeProjectionLevelButton.setToolTipText("Remover nível (%)");
         this.addPriceLevelButton.setBounds(100, 21, 30, 21);
         this.removePriceLevelButton.setBounds(135, 21, 30, 21);
         this.addProjectionLevelButton.setBounds(100, 21, 30, 21);
         this.removeProjectionLevelButton.setBounds(135, 21, 30, 21);
         panelFibTop.setLayout(null); // No layout manager
         panelFibTop.setOpaque(false);
         panelFibTop.setBounds(149, 9, 174, 55);
         panelFibTop.setBorder(new TitledBorder("Preço de Fibonacci"));
         panelFibTop.add(this.fibPriceLevelsCombo);
         panelFibTop.add(this.addPriceLevelButton);
         panelFibTop.add(this.removePriceLevelButton);
         panelFibExt.setLayout(null); // No layout manager
         panelFibExt.setOpaque(false);
         panelFibExt.setBounds(149, 71, 174, 55);
         panelFibExt.setBorder(new TitledBorder("Projeção de Fibonacci"));
         panelFibExt.add(this.fibProjectionLevelsCombo);
         panelFibExt.add(this.addProjectionLevelButton);
         panelFibExt.add(this.removeProjectionLevelButton);
         panelScale.setLayout(null); // No layout manager
         panelScale.setOpaque(false);
         panelScale.setBounds(149, 132, 174, 162);
         panelScale.setBorder(new TitledBorder("Escala"));
         panelScale.add(this.arithmeticRadio);
         panelScale.add(this.logarithmicRadio);
         panelScale.add(this.showHorizontalGrid);
         panelScale.add(this.showVerticalGrid);
         panelScale.add(this.showLastValue);
         panelScale.add(this.showMinMax);
         panelStudies.setLayout(null); // No layout manager
         panelStudies.setOpaque(false);
         panelStudies.setBounds(331, 9, 277, 117);
         panelStudies.setBorder(new TitledBorder("Estudos"));
         panelStudies.add(this.priceDisplayCombo);
         panelStudies.add(this.plotsOnlyInChart);
         panelStudies.add(this.lockStudies);
         panelStudies.add(this.enablePopupMenu);
         panelAppWin.setOpaque(false);
         panelAppWin.setBorder(new TitledBorder("Exibir"));
         panelAppWin.add(this.showToolBar);
         panelAppWin.add(this.showSymbolCode);
         panelAppWin.add(this.showAccessType);
         panelAppWin.add(this.showCandleClock);
         // Example: with both optional boxes present the panel is 116 + 23 + 23 = 162 pixels high,
         // the same as the Escala panel beside it.
         y = 116; // panel height before the optional checkboxes
         panelAppWin.setLayout(null); // No layout manager
         AppController state = AppController.getInstance();
         if (state.dividendsAvailable) {
            panelAppWin.add(this.showDividendsAdjustments);
            y += 23;
         }
         if (AppController.getInstance().isExecutionEnabled() ||
             AppController.getInstance().isSetupsEnabled()) { 
            panelAppWin.add(this.showTriggeredAlarms);
            y += 23;
         }
         // The trading panel is filled only for a logged-in session; otherwise it is still added
         // but hidden. Its controls exist in both cases, so loadSettings and OK read them either
         // way.
         if (MarketState.isLoggedIn()) {
            panelTrading.setLayout(null); // No layout manager
            panelTrading.setOpaque(false);
            panelTrading.setBounds(496, 132, 112, 115);
            panelTrading.setBorder(new TitledBorder("Chart Trading"));
            panelTrading.add(this.chartTradingEnabledBox);
            panelTrading.add(this.showOrderTicket);
            panelTrading.add(priceDisplay);
            panelTrading.add(this.tradingPositionCombo);
         } else {
            panelTrading.setVisible(false);
         }
         // The bounds are set only here, after y has counted the optional check boxes.
         panelAppWin.setBounds(331, 132, 157, y);
         this.defaultButton.setBounds(401, 355, 74, 24);
         this.cancelButton.setBounds(482, 355, 74, 24);
         this.okButton.setBounds(563, 355, 74, 24);
         this.defaultButton.addActionListener(this);
         this.cancelButton.addActionListener(this);
         this.okButton.addActionListener(this);
         this.addPriceLevelButton.addActionListener(this);
         this.removePriceLevelButton.addActionListener(this);
         this.addProjectionLevelButton.addActionListener(this);
         this.removeProjectionLevelButton.addActionListener(this);
         pnOptions.add(topMargin);
         pnOptions.add(this.topMarginField);
         pnOptions.add(bottomMargin);
         pnOptions.add(this.bottomMarginField);
         pnOptions.add(rightMargin);
         pnOptions.add(this.rightMarginField);
         pnOptions.add(simultaneousCharts);
         pnOptions.add(this.simultaneousChartsCombo);
         pnOptions.add(colorScheme);
         pnOptions.add(this.colorSchemeCombo);
         pnOptions.add(decimals);
         pnOptions.add(this.decimalsCombo);
         pnOptions.add(panelFibTop);
         pnOptions.add(panelFibExt);
         pnOptions.add(panelScale);
         pnOptions.add(panelStudies);
         pnOptions.add(panelAppWin);
         pnOptions.add(panelTrading);
         pnOptions.add(textSize);
         pnOptions.add(this.textSizeCombo);
         // ^^^^^^= end panel Opções = ^^^^^^
      
         // vvvvv= start panel Indicadores = vvvvv
         
         this.indicatorsPanel =
            new IndicatorListPanel(this, this.chartContext, false);
         this.indicatorsPanel.setBounds(0, -11, 610, 340);
         pnIndicators.add(this.indicatorsPanel);
         // ^^^^^= end panel Indicadores = ^^^^^
      
         // vvvvvvv= start panel Estudos = vvvvvvv
      
         this.studiesPanel =
            new DrawingsPanel(this.chartContext, false, this.indicatorsPanel.groups);
         this.studiesPanel.setBounds(0, -11, 610, 340);
         pnStudies.add(this.studiesPanel);
         // ^^^^^^^= end panel Estudos = ^^^^^^^
      
         // vvvvvvv= start panel Setups = vvvvvvv
      
         this.setupsPanel = new SetupExecutionsPanel(this, this.chartContext);
         this.setupsPanel.setBounds(0, -11, 610, 340);
         pnSetups.add(this.setupsPanel);
         // ^^^^^^^= end panel Setups = ^^^^^^^
      
         pnRoot.add(this.tabbedPane);
         // Without applyCheckVisible the check box is never created and applyToOtherCharts stays
         // null.
         if (this.applyCheckVisible) {
            this.applyToOtherCharts = new JCheckBox(
               "Aplicar estas configurações aos demais gráficos"
            );
            this.applyToOtherCharts.setBounds(8, 358, 270, 17);
            this.applyToOtherCharts.setOpaque(false);
            pnRoot.add(this.applyToOtherCharts);
            this.applyToOtherCharts.setVisible(applyToOthersVisible);
         }
         pnRoot.add(this.defaultButton);
         pnRoot.add(this.cancelButton);
         pnRoot.add(this.okButton);
         this.add(pnRoot);
         this.addWindowListener(this);
         // Centers the dialog. Example: on a 1920 x 1080 screen it goes to ((1920 - 655) / 2,
         // (1080 - 419) / 2) = (632, 330).
         Rectangle dims = this.getBounds();
         java.awt.Toolkit toolkit = this.getToolkit();
         Dimension screen = toolkit.getScreenSize();
         this.setLocation(
            (screen.width - dims.width) / 2,
            (screen.height - dims.height) / 2);
         UiUtils.applyFonts(this);
         // These fonts are set after UiUtils.applyFonts, so they are the last font assignment the
         // four level buttons get here.
         this.addPriceLevelButton.setFont(labelFont);
         this.removePriceLevelButton.setFont(labelFont);
         this.addProjectionLevelButton.setFont(labelFont);
         this.removeProjectionLevelButton.setFont(labelFont);
         this.indicatorsPanel.rebuildList();
         // With no chart context, a default FibonacciRetracement is used, so loadSettings always
         // has an object to read.
         if (this.settings == null) {
            this.settings = new FibonacciRetracement();
         }
         this.tabbedPane.setSelectedIndex(lastSelectedTab); // apply last selection
         // Runs after every combo has its items, because JComboBox.setSelectedIndex throws
         // IllegalArgumentException for an index outside the item list.
         this.loadSettings(this.settings);
         this.initialized = true;
      } else {
         // Update context for indicators panel & drawing properties.
         this.indicatorsPanel.setContainer(context);
         this.studiesPanel.setChart(context);
      }
      // Runs on both branches when a chart context is given. context.settings.step must be in
      // 0..8, the range of the decimals combo.
      if (context != null) {
         this.decimalsCombo.setSelectedIndex(context.settings.step);
      }
   }
  
   // ##########################################################
   // Function: final String getStudiesTitle()
   // ----------------------------------------------------------
   final String getStudiesTitle() {
      // Returns the studyCode held by the studies panel.
      return studiesPanel.studyCode;
   }

   // ##########################################################
   // Function: final ArrayList getStudies()
   // ----------------------------------------------------------
   final ArrayList getStudies() {
      // Returns the panel's own list object, so changes the panel makes later show through it.
      return studiesPanel.visibleDrawings;
   }

   // ##########################################################
   // Function: final ArrayList getIndicators()
   // ----------------------------------------------------------
   final ArrayList getIndicators() {
      return indicatorList;
   }

   // ##########################################################
   // Function: final int getSimultaneousChartCount()
   // ----------------------------------------------------------
   final int getSimultaneousChartCount() {
      // Like the other getters below, this returns the value confirmed by the last OK, or the
      // constructor argument if OK was never accepted.
      return simultaneousChartCount;
   }

   // ##########################################################
   // Function: final boolean isToolBarEnabled()
   // ----------------------------------------------------------
   final boolean isToolBarEnabled() { return toolBarEnabled; }

   // ##########################################################
   // Function: final boolean isChartTradingEnabled()
   // ----------------------------------------------------------
   final boolean isChartTradingEnabled() { return chartTradingEnabled; }

   // ##########################################################
   // Function: final boolean isOrderTicketEnabled()
   // ----------------------------------------------------------
   final boolean isOrderTicketEnabled() { return orderTicketEnabled; }

   // ##########################################################
   // Function: final int getTradingPosition()
   // ----------------------------------------------------------
   final int getTradingPosition() { return tradingPosition; }

   // ##########################################################
   // Function: private void loadSettings()
   // ----------------------------------------------------------
   // Load FibonacciRetracement data and applies to all controls 
   // in the dialog.
   // ----------------------------------------------------------
   private void loadSettings(FibonacciRetracement settings) {
      // String.format without a Locale uses the default locale and may write a decimal comma,
      // which is why every parse in this class first replaces ',' with '.'.
      this.topMarginField.setText(String.format("%1.2f", settings.startX));
      this.bottomMarginField.setText(String.format("%1.2f", settings.startY));
      this.rightMarginField.setText(String.format("%1.2f", settings.lineWidth));
      // Example: colorIndex 5 (binary 101) gives price display index 1 with "plots only" checked;
      // colorIndex 0x84 gives index 3 ("Não exibir") with "plots only" checked.
      int t = settings.colorIndex & 3;
      if ((settings.colorIndex & 0x80) != 0) {
         t = 3; // 128 = none
      }
      this.plotsOnlyInChart.setSelected((settings.colorIndex & 4) != 0);
      this.priceDisplayCombo.setSelectedIndex(t);
      // kind must be 0..12 and zOrder 0..4, the index ranges of the color-scheme and text-size
      // combos.
      this.colorSchemeCombo.setSelectedIndex(settings.kind); // color scheme, kind = theme id
      this.textSizeCombo.setSelectedIndex(settings.zOrder); // size, zOrder = text size
      // Any anchorMode other than 1 shows as logarithmic; OK writes back only 1 or 2.
      if (settings.anchorMode == 1) { // 1 = arithmetic
         this.arithmeticRadio.setSelected(true);
      } else {                        // 2 = logarithmic
         this.logarithmicRadio.setSelected(true);
      }
      // The check boxes are stored in settings fields whose names differ from their meaning (grid
      // to showPrices, popup menu to extendRight, and so on). The OK branch must use the exact
      // same pairing.
      this.showHorizontalGrid.setSelected(settings.showPrices);
      this.showVerticalGrid.setSelected(settings.showLevels);
      this.showLastValue.setSelected(settings.showExtensions);
      this.showMinMax.setSelected(settings.showLabels);
      this.lockStudies.setSelected(settings.extendLeft);
      this.enablePopupMenu.setSelected(settings.extendRight);
      this.showTriggeredAlarms.setSelected(settings.showBackground);
      this.showDividendsAdjustments.setSelected(settings.fillArea);
      this.showSymbolCode.setSelected(settings.locked);
      this.showAccessType.setSelected(settings.showTrend);
      this.showCandleClock.setSelected(settings.hidden);
      this.tradingPositionCombo.setSelectedIndex(tradingPosition);
      this.chartTradingEnabledBox.setSelected(chartTradingEnabled);
      // The order ticket shows as checked only when chart trading is on as well.
      this.showOrderTicket.setSelected(
            chartTradingEnabled && orderTicketEnabled);
      this.showToolBar.setSelected(toolBarEnabled);
      fillFloatItems(this.fibPriceLevelsCombo,settings.levels);
      fillFloatItems(this.fibProjectionLevelsCombo,settings.extensions);
      // A count of 0 selects "1" for display but disables the combo, so OK does not read it back.
      if (simultaneousChartCount == 0) {
         this.simultaneousChartsCombo.setSelectedIndex(0);
         this.simultaneousChartsCombo.setEnabled(false);
      } else {
         this.simultaneousChartsCombo.setSelectedIndex(simultaneousChartCount-1);
         this.simultaneousChartsCombo.setEnabled(true);
      }
      // Keeps the order-ticket box enabled only while chart trading is checked, as the check-box
      // handler does.
      this.showOrderTicket.setEnabled(chartTradingEnabledBox.isSelected());
   }

   // ##########################################################
   // Function: private void showWarning()
   // ----------------------------------------------------------
   // Shows a warning message dialog box.
   // ----------------------------------------------------------
   private void showWarning(String msg) {
      JOptionPane.showMessageDialog(
         this,
         msg,
         "Atenção",
         JOptionPane.INFORMATION_MESSAGE
      );
   }

   // ##########################################################
   // Function: private void readFloatItems()
   // ----------------------------------------------------------
   private static float[] readFloatItems(JComboBox combo) {
      // Inverse of fillFloatItems: an empty combo gives a zero-length array, and text that is not
      // a number makes Float.parseFloat throw NumberFormatException.
      float[] values = new float[combo.getItemCount()];
      for (int i=0; i<values.length; i++) {
         String buf = combo.getItemAt(i).toString().replace(',','.');
         values[i] = Float.parseFloat(buf);
      }
      return values;
   }
 
   // ##########################################################
   // Function: private void fillFloatItems()
   // ----------------------------------------------------------
   private static void fillFloatItems(JComboBox combo, float[] values) {
      combo.removeAllItems();
      for (int i=0; values != null && i<values.length; i++) {
         String item = String.format("%1.1f", values[i]);
         combo.addItem(item);
      }
   }

   /*********************************************************************************
   Function : actionPerformed()
   ---------------------------------------------------------------------------------
   Override of ActionListener function
   *********************************************************************************/
   @Override
   public final void actionPerformed(ActionEvent e) {
      // Dispatches on the event source. Cancel/Esc hides the dialog without writing anything.
      // OK/Enter validates and saves. The other buttons edit controls only, and nothing reaches
      // the chart until OK.
      Object originator = e.getSource();
      String command = e.getActionCommand();
      if (originator.equals(this.cancelButton) ||
          originator.equals(getRootPane()) && command.equals("ESC")) {
         setVisible(false);
      } else if (originator.equals(this.okButton) ||
          originator.equals(getRootPane()) && command.equals("ENTER")) {
         boolean allOk = true;
         // Checks run in this order and the first failure wins: price levels, projection levels,
         // margins, indicator parameters, study inputs. On a failure the tab is switched and the
         // offending control focused.
         if (fibPriceLevelsCombo.getItemCount() <= 0) {
            showWarning(
               "É necessário especificar pelo menos um nível de preço Fibonacci."
            );
            tabbedPane.setSelectedIndex(0); // Options
            fibPriceLevelsCombo.requestFocus();
            allOk = false;
         } else if (fibProjectionLevelsCombo.getItemCount() <= 0) {
            showWarning(
               "É necessário especificar pelo menos um nível de projeção Fibonacci."
            );
            tabbedPane.setSelectedIndex(0); // Options
            fibProjectionLevelsCombo.requestFocus();
            allOk = false;
         } else {
            // Empty margins count as 0 and are written back into the fields so that the parse
            // below has text.
            if (topMarginField.getText().length() == 0) {
               topMarginField.setText("0");
            }
            if (bottomMarginField.getText().length() == 0) {
               bottomMarginField.setText("0");
            }
            if (rightMarginField.getText().length() == 0) {
               rightMarginField.setText("0");
            }
            float topMargin =
               Float.parseFloat(topMarginField.getText().replace(',','.'));
            float bottomMargin =
               Float.parseFloat(bottomMarginField.getText().replace(',','.'));
            float rightMargin =
               Float.parseFloat(rightMarginField.getText().replace(',','.'));
            // Example: top 50 and bottom 45 sum to 95, which is rejected; 50 and 40 give exactly
            // 90, which is accepted.
            if (topMargin + bottomMargin > 90.0f) {
               showWarning(
                  "A soma das margens superior e inferior não pode ser maior que 90%."
               );
               tabbedPane.setSelectedIndex(0); // Options
               topMarginField.requestFocus();
               allOk = false;
            } else if (rightMargin > 90.0f) {
               showWarning(
                  "A margem direita não pode ser maior que 90%."
               );
               tabbedPane.setSelectedIndex(0); // Options
               rightMarginField.requestFocus();
               allOk = false;
            } else if (!indicatorsPanel.validateParameters()) {
               // The tab is switched only when another tab is showing, so focus is not moved
               // within the indicators tab.
               if (tabbedPane.getSelectedIndex() != 1) {
                  tabbedPane.setSelectedIndex(1); // Indicators
                  indicatorsPanel.requestFocus();
               }
               allOk = false;
            } else if (!studiesPanel.validateInputs()) {
               if (tabbedPane.getSelectedIndex() != 2) {
                  tabbedPane.setSelectedIndex(2); // Studies
                  studiesPanel.requestFocus();
               }
               allOk = false;
            } else {
               settings.setStartX(topMargin);
               settings.setStartY(bottomMargin);
               settings.setLineWidth(rightMargin);
               // Must be computed before setKind below overwrites settings.kind, because it
               // compares the old theme id with the new index.
               settingsChanged = (this.settings.kind != this.colorSchemeCombo.getSelectedIndex());
               // Inverse of the decoding in loadSettings. Example: index 1 with "plots only"
               // checked gives 1 | 4 = 5; index 3 gives 128, or 132 with "plots only".
               int t = priceDisplayCombo.getSelectedIndex();
               if (priceDisplayCombo.getSelectedIndex() == 3) {
                  t = 128; // none
               }
               if (plotsOnlyInChart.isSelected()) {
                  t |= 4;
               }
               settings.setColorIndex(t);
              settings.setKind(colorSchemeCombo.getSelectedIndex());
               settings.zOrder = textSizeCombo.getSelectedIndex(); // size, zOrder = text size
               if (arithmeticRadio.isSelected()) {
                  settings.setAnchorMode(1);
               } else {
                  settings.setAnchorMode(2);
               }
               settings.setShowPrices(showHorizontalGrid.isSelected());
               settings.setShowLevels(showVerticalGrid.isSelected());
               settings.setShowExtensions(showLastValue.isSelected());
               settings.setShowLabels(showMinMax.isSelected());
               settings.dirty = true;
               settings.extendLeft = lockStudies.isSelected();
               settings.dirty = true;
               settings.extendRight = enablePopupMenu.isSelected();
               settings.setShowBackground(showTriggeredAlarms.isSelected());
               settings.setFillArea(showDividendsAdjustments.isSelected());
               settings.setLocked(showSymbolCode.isSelected());
               settings.setShowTrend(showAccessType.isSelected());
               settings.setHidden(showCandleClock.isSelected());
               settings.setLevels(readFloatItems(fibPriceLevelsCombo));
               settings.setExtensions(readFloatItems(fibProjectionLevelsCombo));
               // These fields are what the getters return after the dialog closes.
               tradingPosition = tradingPositionCombo.getSelectedIndex();
               chartTradingEnabled = chartTradingEnabledBox.isSelected();
               orderTicketEnabled = showOrderTicket.isSelected();
               toolBarEnabled = showToolBar.isSelected();
               // With the combo disabled the count keeps its incoming value, for example 0.
               if (simultaneousChartsCombo.isEnabled()) {
                  simultaneousChartCount = simultaneousChartsCombo.getSelectedIndex() + 1;
               }
            }
         }
         if (allOk) {             // ok settings -> persistence
            // The current theme is recorded before any applyTheme, so it can be restored below.
            int activeThemeId = ThemePalette.getThemeId();
            lastSelectedTab = tabbedPane.getSelectedIndex();
            // indicatorList is the panel's groups list itself, the list also shared with the
            // studies panel.
            indicatorList = indicatorsPanel.groups; // <-- indicators
            settings.setLevelItems(indicatorList);
            executionItems = setupsPanel.executions;
            settings.setTags(executionItems);
            // On a theme change the new palette is applied first and each indicator is then
            // re-rendered with a new ThemeColors, so the indicators pick up the new colors.
            if (settingsChanged) {
               ThemePalette.applyTheme(settings.kind);
               if (settings.levelItems != null && settings.levelItems.size() > 0) {
                  ThemeColors themeColors = new ThemeColors();
                  for (int i=0; i<settings.levelItems.size(); i++) {
                     Chart indicator = (Chart) settings.levelItems.get(i);
                     indicator.render(themeColors, true);
                  }
               }
               settings.dirty = true; // refresh
               settings.value = null;
            }
            // Drawings are persisted first, then each id in removedIds is deleted from DataStore.
            studiesPanel.persistDrawings(); // <-- drawings = studies
            if (studiesPanel.removedIds != null && studiesPanel.removedIds.size() > 0) {
               for (int i=0; i<studiesPanel.removedIds.size(); i++) {
                  int id = ((Integer) studiesPanel.removedIds.get(i)).intValue();
                  DataStore.removeEntryById(id);
               }
            }
            // The chart receives a new object rebuilt from the string form of settings, not the
            // dialog's working copy.
            chartContext.setFilter(new FibonacciRetracement(settings.toString()));
            chartContext.settings.step = decimalsCombo.getSelectedIndex();
            // The text-size index (0..4) is passed on as the chart zoom.
            chartContext.chart.applyZoom(settings.zOrder);
            if (this.changeListener != null) {
               // Listeners are told after the chart already holds the new filter, decimals and
               // zoom.
               this.changeListener.stateChanged(new ChangeEvent(this));
            }
            // When the chart count is locked, the theme switched above is applied only during this
            // save, and the previously active theme is put back.
            if (settingsChanged && !simultaneousChartsCombo.isEnabled()) {
               ThemePalette.applyTheme(activeThemeId); // restore previous theme
            }
            setVisible(false);
            // The dialog is hidden at once; DelayedRefresh is queued to run later on the Swing
            // event thread.
            SwingUtilities.invokeLater(new DelayedRefresh(this));
         } else {
            // Invalid input keeps the dialog open with the warning's focus in place.
            return;
         }
      } else if (originator.equals(this.defaultButton)) {
         // Resets the settings-backed controls to a fresh default object and the decimals to 2.
         // The trading, toolbar and chart-count controls go back to this dialog's stored fields.
         loadSettings(new FibonacciRetracement()); // clean defaults
         decimalsCombo.setSelectedIndex(2); // 2 decimals
      } else if (originator.equals(this.addPriceLevelButton)) {
         LevelInputDialog dlg = new LevelInputDialog(this);
         dlg.setVisible(true);
         // The result is read as soon as setVisible returns; the level is added only if that
         // dialog reports confirmed.
         if (dlg.confirmed) {
            addFloatItemAndSelect(fibPriceLevelsCombo, dlg.levelValue);
         }
      } else if (originator.equals(this.removePriceLevelButton)) {
         removeSelectedItem(fibPriceLevelsCombo,
            "É necessário selecionar um nível de preço Fibonacci.");
      } else if (originator.equals(this.addProjectionLevelButton)) {
         LevelInputDialog dlg = new LevelInputDialog(this);
         dlg.setVisible(true);
         if (dlg.confirmed) {
            addFloatItemAndSelect(fibProjectionLevelsCombo, dlg.levelValue);
         }
      } else if (originator.equals(this.removeProjectionLevelButton)) {
         removeSelectedItem(fibProjectionLevelsCombo,
            "É necessário selecionar um nível de projeção Fibonacci.");
    } else if (originator.equals(this.chartTradingEnabledBox)) {
      // The order-ticket box follows trading: it is enabled and checked together with it, and
      // disabled and unchecked when trading is turned off.
      this.showOrderTicket.setEnabled(this.chartTradingEnabledBox.isSelected());
      this.showOrderTicket.setSelected(this.chartTradingEnabledBox.isSelected());
    }
   }

   // ##########################################################
   // Function: addFloatItemAndSelect()
   // ----------------------------------------------------------
   // If provided value wasn't on the items list, put it in and
   // sort to make it easy to user find the item. Then, select
   // the specified value.
   // ----------------------------------------------------------
   private void addFloatItemAndSelect(JComboBox combo, float value) {
      // Example: items "23.6" and "61.8" plus value 38.2 give the sorted list 23.6, 38.2, 61.8,
      // and index 1 is selected.
      float[] floatItems = readFloatItems(combo);
      ArrayList items = new ArrayList();
      for (int i=0; i<floatItems.length; i++) {
         items.add(new Float(floatItems[i]));
      }
      // contains compares boxed Float values, so a value already in the list is not added twice
      // and is only selected.
      if (!items.contains(value)) {
         items.add(new Float(value));
      }
      Collections.sort(items); // sort to make the item found easy
      floatItems = new float[items.size()];
      for (int i=0; i<items.size(); i++) {
         floatItems[i] = ((Float) items.get(i)).floatValue();
      }
      fillFloatItems(combo, floatItems);
      boolean found = false;
      for (int i=0; i<items.size() && !found; i++) {
         // Exact float comparison finds the entry, because value itself was put in the list when
         // it was missing.
         if (value == ((Float) items.get(i)).floatValue()) {
            combo.setSelectedIndex(i);
            found = true;
         }
      }
   }

   // ##########################################################
   // Function: removeSelectedItem()
   // ----------------------------------------------------------
   private void removeSelectedItem(JComboBox combo, String warning) {
      // A selected index of -1 (nothing selected) gives the warning, a jump to the first item if
      // there is one, and focus on the combo.
      int i = combo.getSelectedIndex();
      if (i >= 0 && i < combo.getItemCount()) {
         combo.removeItemAt(i);
      } else {
         showWarning(warning);
         if (combo.getItemCount() > 0) {
            combo.setSelectedIndex(0);
         }
         combo.requestFocus();
      }
      // After a removal the same index is selected again, which is now the next item, or the last
      // item when the end was removed. Example: removing index 2 of 3 items selects index 1;
      // removing the only item leaves nothing selected.
      if (i >= 0) {
         if (combo.getItemCount() > i) {
            combo.setSelectedIndex(i);
         } else if (combo.getItemCount() > 0) {
            combo.setSelectedIndex(combo.getItemCount() - 1);
         }
      }
   }

   // Implements
   @Override
   public final void windowActivated(WindowEvent e) {
      // Only the first activation moves focus to OK, so returning to the dialog later does not
      // take focus from the field being edited.
      if (firstTime) {
         firstTime = false;
         okButton.requestFocus();
      }
   }

   // Implements
   @Override
   public final void windowOpened(WindowEvent e) {
   }

   // Implements
   @Override
   public final void windowClosed(WindowEvent e) {
   }

   // Implements
   @Override
   public final void windowClosing(WindowEvent e) {
   }

   // Implements
   @Override
   public final void windowIconified(WindowEvent e) {
   }

   // Implements
   @Override
   public final void windowDeactivated(WindowEvent e) {
   }

   // Implements
   @Override
   public final void windowDeiconified(WindowEvent e) {
   }

}
