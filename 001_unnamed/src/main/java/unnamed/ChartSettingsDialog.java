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
 * Modal dialog that edits one chart's settings across the tabs Opções, Indicadores, Estudos and,
 * when enabled, Execução de Setups. OK validates the input, writes it into a working
 * FibonacciRetracement, pushes a copy to the chart context and notifies the change listener.
 * Cancel or ESC only hides the dialog and writes nothing back. The trading, toolbar and
 * chart-count values are read through the getters once the dialog has closed.
 */
final class ChartSettingsDialog extends AutoSizeDialog implements ActionListener, WindowListener {
   private static Color backgroundColor = new Color(236, 236, 236);     // 0xEC,0xEC,0xEC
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
   /**
    * Created only when applyCheckVisible is true and stays null otherwise, so code outside this
    * class must check for null before reading it.
    */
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
   private FibonacciRetracement settings = null;
   private ChartToolbar chartContext = null;
   private ChangeListener changeListener = null;
   /**
    * Filled from setupsPanel only when OK succeeds.
    */
   private ArrayList executionItems = null;
   /**
    * Stays null until OK succeeds, so getIndicators() returns null for a dialog that was
    * cancelled.
    */
   ArrayList indicatorList = null;
   private int simultaneousChartCount = 1;
   boolean toolBarEnabled = true;
   int tradingPosition = 0;
   boolean chartTradingEnabled = false;
   boolean orderTicketEnabled = false;
   boolean applyToOthersVisible = true;
   private boolean firstTime = true;
   private boolean initialized = false;
   private boolean applyCheckVisible = false;
   private boolean settingsChanged = false;
   /**
    * Static, so every dialog opens on the tab that was active at the last successful OK. Cancel
    * does not update it.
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
      // Builds the whole absolute-positioned layout, then loads the current values into the
      // controls. Tab indices are fixed: 0 Opções, 1 Indicadores, 2 Estudos, 3 Setups. The
      // validation code in actionPerformed relies on that order.
      super(owner);

      if (chartContext != null) {
         this.chartContext = chartContext;
         // Works on a separate object rebuilt from the chart's serialized settings. The chart sees
         // the edits only when OK hands a copy to setFilter.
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
      // Assigned to a static field on every construction. The +/- level buttons pick this font up
      // after applyFonts runs.
      labelFont = UiUtils.fontFor("Arial", true, 14.0f);

      ChartSettingsDialog dlg = this;
      ChartToolbar context = chartContext;
      this.chartContext = context;
      int y = 0;
      int width = 0;

      if (!dlg.initialized) {
         dlg.setModal(true);
         // No layout manager
         dlg.setLayout(null);
         width = 655;
         dlg.setSize(width, 419);
         dlg.setResizable(false);
         dlg.setTitle("Configurar gráfico");
         // The command strings "ESC" and "ENTER" must match the strings actionPerformed tests.
         // These key events arrive with the root pane as their source, not a button.
         dlg.getRootPane().registerKeyboardAction(dlg, 
            "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
         dlg.getRootPane().registerKeyboardAction(dlg, 
			   "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
         UiUtils.setAppIcons(dlg);
         dlg.tabbedPane = new JTabbedPane();
         dlg.tabbedPane.setBounds(12, 12, 626, 332);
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
         pnRoot.setBounds(0, 0, dlg.getWidth(), dlg.getHeight());
         pnRoot.setBackground(backgroundColor); // 0xEC,0xEC,0xEC
         // On Windows the tab panels stay transparent. On other systems they are painted opaque
         // white.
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
         dlg.tabbedPane.addTab("Opções", pnOptions);
         dlg.tabbedPane.addTab("Indicadores", pnIndicators);
         dlg.tabbedPane.addTab("Estudos", pnStudies);
         // The setups tab is appended last, so the indices of the first three tabs do not depend
         // on this flag.
         if (AppController.getInstance().isSetupsEnabled() ||
            AppController.getInstance().isExecutionEnabled()) { 
            dlg.tabbedPane.addTab("Execução de Setups", pnSetups);
         } 
         dlg.okButton = new JButton("OK");
         dlg.cancelButton = new JButton("Cancelar");
         dlg.defaultButton = new JButton("Padrão");
         dlg.defaultButton.setToolTipText("Restaurar os valores iniciais");
         dlg.topMarginField = new JTextField();
         dlg.bottomMarginField = new JTextField();
         dlg.rightMarginField = new JTextField();
         dlg.showHorizontalGrid = new JCheckBox("Exibir Grid Horizontal");
         dlg.showVerticalGrid = new JCheckBox("Exibir Grid Vertical");
         dlg.showLastValue = new JCheckBox("Exibir Último Valor");
         dlg.showMinMax = new JCheckBox("Exibir Mínimo e Máximo");
         dlg.showToolBar = new JCheckBox("Barra de Ferramentas");
         dlg.showTriggeredAlarms = new JCheckBox("Alarmes Disparados");
         dlg.showDividendsAdjustments = new JCheckBox("Proventos e Ajustes");
         dlg.showAccessType = new JCheckBox("Tipo de Acesso");
         dlg.showSymbolCode = new JCheckBox("Código do Ativo");
         dlg.showCandleClock = new JCheckBox("Relógio de Candles");
         dlg.chartTradingEnabledBox = new JCheckBox("Ativado");
         dlg.showOrderTicket = new JCheckBox("Exibir Boleta");
         dlg.plotsOnlyInChart = new JCheckBox("Somente traçados neste gráfico");
         dlg.lockStudies = new JCheckBox("Travar estudos neste gráfico");
         dlg.enablePopupMenu = new JCheckBox("Habilitar menu popup");
         dlg.showAccessType.setToolTipText(
            "Informa se o acesso é em tempo real ou com atraso de 15 min");
         dlg.showSymbolCode.setToolTipText(
            "Exibe o código do ativo (ticker) no fundo do gráfico");
         dlg.showCandleClock.setToolTipText(
            "Exibe o tempo para o próximo candle no gráfico");
         dlg.chartTradingEnabledBox.addActionListener(dlg);
         dlg.tradingPositionCombo = new JComboBox();
         dlg.tradingPositionCombo.addItem("Na escala");
         dlg.tradingPositionCombo.addItem("À direita");
         dlg.tradingPositionCombo.addItem("À esquerda");
         
         // vvvvvv = start panel Opções = vvvvvv
      
         JLabel topMargin = new JLabel("Margem superior (%)");
         JLabel bottomMargin = new JLabel("Margem inferior (%)");
         JLabel rightMargin = new JLabel("Margem direita (%)");
         JLabel simultaneousCharts = new JLabel("Gráficos simultâneos");
         JLabel colorScheme = new JLabel("Esquema de cores");
         JLabel decimals = new JLabel("Casas decimais");
         JLabel textSize = new JLabel("Texto");
         JLabel priceDisplay = new JLabel("Exibir preço");
         dlg.simultaneousChartsCombo = new JComboBox();
         dlg.colorSchemeCombo = new JComboBox();
         dlg.textSizeCombo = new JComboBox();
         dlg.decimalsCombo = new JComboBox();
         dlg.priceDisplayCombo = new JComboBox();
         dlg.arithmeticRadio = new JRadioButton("Aritmética");
         dlg.logarithmicRadio = new JRadioButton("Logaritmica");
         ButtonGroup group = new ButtonGroup();
         group.add(dlg.arithmeticRadio);
         group.add(dlg.logarithmicRadio);
         JPanel panelScale = new JPanel();
         JPanel panelFibTop = new JPanel();
         JPanel panelFibExt = new JPanel();
         JPanel panelStudies = new JPanel();
         JPanel panelAppWin = new JPanel();
         JPanel panelTrading = new JPanel();
         dlg.topMarginField.setBounds(14, 24, 125, 21);
         dlg.bottomMarginField.setBounds(14, 65, 125, 21);
         dlg.rightMarginField.setBounds(14, 106, 125, 21);
         // The same input filter is used for all three margin fields. Their text is parsed as a
         // float on OK after commas are turned into dots.
         dlg.topMarginField.addKeyListener(new TextInputFilter(5, true));
         dlg.bottomMarginField.addKeyListener(new TextInputFilter(5, true));
         dlg.rightMarginField.addKeyListener(new TextInputFilter(5, true));
         dlg.simultaneousChartsCombo.setBounds(14, 147, 125, 21);
         dlg.colorSchemeCombo.setBounds(14, 188, 125, 21);
         dlg.textSizeCombo.setBounds(14, 229, 125, 21);
         dlg.decimalsCombo.setBounds(14, 270, 125, 21);
         dlg.simultaneousChartsCombo.setMaximumRowCount(4);
         dlg.decimalsCombo.setMaximumRowCount(10);
         // Items "1".."4" map to chart counts 1..4 at indices 0..3.
         for (int i=1; i<=4; i++) {
            dlg.simultaneousChartsCombo.addItem(String.format("%d", i));
         }
         // Items "0".."8", so a selected index equals the number of decimal places.
         for (int i=0; i<=8; i++) {
            dlg.decimalsCombo.addItem(String.format("%d", i));
         }
         dlg.colorSchemeCombo.setMaximumRowCount(20);
         dlg.colorSchemeCombo.addItem("Padrão");
         dlg.colorSchemeCombo.addItem("Azul");
         dlg.colorSchemeCombo.addItem("Bege");
         dlg.colorSchemeCombo.addItem("Branco");
         dlg.colorSchemeCombo.addItem("Cinza");
         dlg.colorSchemeCombo.addItem("Verde");
         dlg.colorSchemeCombo.addItem("Vermelho");
         dlg.colorSchemeCombo.addItem("Aqua");
         dlg.colorSchemeCombo.addItem("Sky");
         dlg.colorSchemeCombo.addItem("Snow");
         dlg.colorSchemeCombo.addItem("Silver");
         dlg.colorSchemeCombo.addItem("Navy");
         dlg.colorSchemeCombo.addItem("Sunset");
         dlg.priceDisplayCombo.setBounds(9, 20, 258, 21);
         dlg.priceDisplayCombo.addItem("Exibir no período que foi traçado ou inferior");
         dlg.priceDisplayCombo.addItem("Exibir somente no período que foi traçado");
         dlg.priceDisplayCombo.addItem("Exibir em todos os períodos");
         dlg.priceDisplayCombo.addItem("Não exibir");
         dlg.textSizeCombo.addItem("Padrão");
         dlg.textSizeCombo.addItem("Pequeno");
         dlg.textSizeCombo.addItem("Médio");
         dlg.textSizeCombo.addItem("Grande");
         dlg.textSizeCombo.addItem("Extra grande");
         dlg.textSizeCombo.setToolTipText("Tamanho do texto");
         dlg.arithmeticRadio.setBounds(6, 19, 155, 17);
         dlg.logarithmicRadio.setBounds(6, 42, 155, 17);
         dlg.showHorizontalGrid.setBounds(6, 65, 155, 17);
         dlg.showVerticalGrid.setBounds(6, 88, 155, 17);
         dlg.showLastValue.setBounds(6, 111, 155, 17);
         dlg.showMinMax.setBounds(6, 134, 155, 17);
         dlg.plotsOnlyInChart.setBounds(6, 47, 280, 17);
         dlg.lockStudies.setBounds(6, 68, 280, 17);
         dlg.enablePopupMenu.setBounds(6, 89, 280, 17);
         dlg.showToolBar.setBounds(6, 19, 140, 17);
         dlg.showSymbolCode.setBounds(6, 42, 140, 17);
         dlg.showAccessType.setBounds(6, 65, 140, 17);
         dlg.showCandleClock.setBounds(6, 88, 140, 17);
         dlg.showDividendsAdjustments.setBounds(6, 111, 140, 17);
         dlg.showTriggeredAlarms.setBounds(6, 134, 140, 17);
         dlg.chartTradingEnabledBox.setBounds(6, 19, 91, 17);
         dlg.showOrderTicket.setBounds(6, 42, 91, 17);
         priceDisplay.setBounds(10, 65, 91, 14);
         dlg.tradingPositionCombo.setBounds(10, 80, 91, 21);
         dlg.showHorizontalGrid.setOpaque(false);
         dlg.showVerticalGrid.setOpaque(false);
         dlg.showLastValue.setOpaque(false);
         dlg.showMinMax.setOpaque(false);
         dlg.plotsOnlyInChart.setOpaque(false);
         dlg.lockStudies.setOpaque(false);
         dlg.enablePopupMenu.setOpaque(false);
         dlg.showAccessType.setOpaque(false);
         dlg.showSymbolCode.setOpaque(false);
         dlg.showTriggeredAlarms.setOpaque(false);
         dlg.showDividendsAdjustments.setOpaque(false);
         dlg.showCandleClock.setOpaque(false);
         dlg.showToolBar.setOpaque(false);
         dlg.chartTradingEnabledBox.setOpaque(false);
         dlg.showOrderTicket.setOpaque(false);
         dlg.arithmeticRadio.setOpaque(false);
         dlg.logarithmicRadio.setOpaque(false);
         topMargin.setBounds(14, 9, 125, 14);
         bottomMargin.setBounds(14, 50, 125, 14);
         rightMargin.setBounds(14, 91, 125, 14);
         simultaneousCharts.setBounds(14, 132, 125, 14);
         colorScheme.setBounds(14, 173, 125, 14);
         textSize.setBounds(14, 214, 125, 14);
         decimals.setBounds(14, 255, 125, 14);
         dlg.fibPriceLevelsCombo = new JComboBox();
         dlg.fibProjectionLevelsCombo = new JComboBox();
         dlg.fibPriceLevelsCombo.setMaximumRowCount(10);
         dlg.fibProjectionLevelsCombo.setMaximumRowCount(10);
         dlg.fibPriceLevelsCombo.setBounds(9, 21, 85, 21);
         dlg.fibProjectionLevelsCombo.setBounds(9, 21, 85, 21);
         dlg.fibPriceLevelsCombo.setToolTipText("Nível (%)");
         dlg.fibProjectionLevelsCombo.setToolTipText("Nível (%)");
         dlg.addPriceLevelButton = new JButton("+");
         dlg.removePriceLevelButton = new JButton("–");
         dlg.addProjectionLevelButton = new JButton("+");
         dlg.removeProjectionLevelButton = new JButton("–");
         dlg.addPriceLevelButton.setToolTipText("Inserir nível (%)");
         dlg.removePriceLevelButton.setToolTipText("Remover nível (%)");
         dlg.addProjectionLevelButton.setToolTipText("Inserir nível (%)");
         dlg.removeProjectionLevelButton.setToolTipText("Remover nível (%)");
         dlg.addPriceLevelButton.setBounds(100, 21, 30, 21);
         dlg.removePriceLevelButton.setBounds(135, 21, 30, 21);
         dlg.addProjectionLevelButton.setBounds(100, 21, 30, 21);
         dlg.removeProjectionLevelButton.setBounds(135, 21, 30, 21);
         panelFibTop.setLayout(null); // No layout manager
         panelFibTop.setOpaque(false);
         panelFibTop.setBounds(149, 9, 174, 55);
         panelFibTop.setBorder(new TitledBorder("Preço de Fibonacci"));
         panelFibTop.add(dlg.fibPriceLevelsCombo);
         panelFibTop.add(dlg.addPriceLevelButton);
         panelFibTop.add(dlg.removePriceLevelButton);
         panelFibExt.setLayout(null); // No layout manager
         panelFibExt.setOpaque(false);
         panelFibExt.setBounds(149, 71, 174, 55);
         panelFibExt.setBorder(new TitledBorder("Projeção de Fibonacci"));
         panelFibExt.add(dlg.fibProjectionLevelsCombo);
         panelFibExt.add(dlg.addProjectionLevelButton);
         panelFibExt.add(dlg.removeProjectionLevelButton);
         panelScale.setLayout(null); // No layout manager
         panelScale.setOpaque(false);
         panelScale.setBounds(149, 132, 174, 162);
         panelScale.setBorder(new TitledBorder("Escala"));
         panelScale.add(dlg.arithmeticRadio);
         panelScale.add(dlg.logarithmicRadio);
         panelScale.add(dlg.showHorizontalGrid);
         panelScale.add(dlg.showVerticalGrid);
         panelScale.add(dlg.showLastValue);
         panelScale.add(dlg.showMinMax);
         panelStudies.setLayout(null); // No layout manager
         panelStudies.setOpaque(false);
         panelStudies.setBounds(331, 9, 277, 117);
         panelStudies.setBorder(new TitledBorder("Estudos"));
         panelStudies.add(dlg.priceDisplayCombo);
         panelStudies.add(dlg.plotsOnlyInChart);
         panelStudies.add(dlg.lockStudies);
         panelStudies.add(dlg.enablePopupMenu);
         panelAppWin.setOpaque(false);
         panelAppWin.setBorder(new TitledBorder("Exibir"));
         panelAppWin.add(dlg.showToolBar);
         panelAppWin.add(dlg.showSymbolCode);
         panelAppWin.add(dlg.showAccessType);
         panelAppWin.add(dlg.showCandleClock);
         // Running height of the Exibir panel. It starts at 116 for the four fixed checkboxes and
         // grows by 23 for each optional one. With both optional boxes it reaches 116 + 23 + 23 =
         // 162, the same height as the Escala panel.
         y = 116; // panel height before the optional checkboxes
         panelAppWin.setLayout(null); // No layout manager
         AppController state = AppController.getInstance();
         if (state.dividendsAvailable) {
            panelAppWin.add(dlg.showDividendsAdjustments);
            y += 23;
         }
         if (AppController.getInstance().isExecutionEnabled() ||
             AppController.getInstance().isSetupsEnabled()) { 
            panelAppWin.add(dlg.showTriggeredAlarms);
            y += 23;
         }
         // The trading panel is always added to the Opções tab but hidden when not logged in. Its
         // controls are still loaded and read back on OK, so their values pass through unchanged.
         if (MarketState.isLoggedIn()) {
            panelTrading.setLayout(null); // No layout manager
            panelTrading.setOpaque(false);
            panelTrading.setBounds(496, 132, 112, 115);
            panelTrading.setBorder(new TitledBorder("Chart Trading"));
            panelTrading.add(dlg.chartTradingEnabledBox);
            panelTrading.add(dlg.showOrderTicket);
            panelTrading.add(priceDisplay);
            panelTrading.add(dlg.tradingPositionCombo);
         } else {
            panelTrading.setVisible(false);
         }
         panelAppWin.setBounds(331, 132, 157, y);
         dlg.defaultButton.setBounds(401, 355, 74, 24);
         dlg.cancelButton.setBounds(482, 355, 74, 24);
         dlg.okButton.setBounds(563, 355, 74, 24);
         dlg.defaultButton.addActionListener(dlg);
         dlg.cancelButton.addActionListener(dlg);
         dlg.okButton.addActionListener(dlg);
         dlg.addPriceLevelButton.addActionListener(dlg);
         dlg.removePriceLevelButton.addActionListener(dlg);
         dlg.addProjectionLevelButton.addActionListener(dlg);
         dlg.removeProjectionLevelButton.addActionListener(dlg);
         pnOptions.add(topMargin);
         pnOptions.add(dlg.topMarginField);
         pnOptions.add(bottomMargin);
         pnOptions.add(dlg.bottomMarginField);
         pnOptions.add(rightMargin);
         pnOptions.add(dlg.rightMarginField);
         pnOptions.add(simultaneousCharts);
         pnOptions.add(dlg.simultaneousChartsCombo);
         pnOptions.add(colorScheme);
         pnOptions.add(dlg.colorSchemeCombo);
         pnOptions.add(decimals);
         pnOptions.add(dlg.decimalsCombo);
         pnOptions.add(panelFibTop);
         pnOptions.add(panelFibExt);
         pnOptions.add(panelScale);
         pnOptions.add(panelStudies);
         pnOptions.add(panelAppWin);
         pnOptions.add(panelTrading);
         pnOptions.add(textSize);
         pnOptions.add(dlg.textSizeCombo);
         // ^^^^^^= end panel Opções = ^^^^^^
      
         // vvvvv= start panel Indicadores = vvvvv
         
         dlg.indicatorsPanel =
            new IndicatorListPanel(dlg, dlg.chartContext, false);
         // The three content panels share the same bounds and are shifted up 11 pixels inside
         // their tab.
         dlg.indicatorsPanel.setBounds(0, -11, 610, 340);
         pnIndicators.add(dlg.indicatorsPanel);
         // ^^^^^= end panel Indicadores = ^^^^^
      
         // vvvvvvv= start panel Estudos = vvvvvvv
      
         dlg.studiesPanel =
            new DrawingsPanel(dlg.chartContext, false, dlg.indicatorsPanel.groups);
         dlg.studiesPanel.setBounds(0, -11, 610, 340);
         pnStudies.add(dlg.studiesPanel);
         // ^^^^^^^= end panel Estudos = ^^^^^^^
      
         // vvvvvvv= start panel Setups = vvvvvvv
      
         dlg.setupsPanel = new SetupExecutionsPanel(dlg, dlg.chartContext);
         dlg.setupsPanel.setBounds(0, -11, 610, 340);
         pnSetups.add(dlg.setupsPanel);
         // ^^^^^^^= end panel Setups = ^^^^^^^
      
         pnRoot.add(dlg.tabbedPane);
         if (dlg.applyCheckVisible) {
            dlg.applyToOtherCharts = new JCheckBox(
               "Aplicar estas configurações aos demais gráficos"
            );
            dlg.applyToOtherCharts.setBounds(8, 358, 270, 17);
            dlg.applyToOtherCharts.setOpaque(false);
            pnRoot.add(dlg.applyToOtherCharts);
            dlg.applyToOtherCharts.setVisible(applyToOthersVisible);
         }
         pnRoot.add(dlg.defaultButton);
         pnRoot.add(dlg.cancelButton);
         pnRoot.add(dlg.okButton);
         dlg.add(pnRoot);
         dlg.addWindowListener(dlg);
         // Centers the dialog on the screen using its fixed 655 x 419 size.
         Rectangle dims = dlg.getBounds();
         java.awt.Toolkit toolkit = dlg.getToolkit();
         Dimension screen = toolkit.getScreenSize();
         dlg.setLocation(
            (screen.width - dims.width) / 2,
            (screen.height - dims.height) / 2);
         UiUtils.applyFonts(dlg);
         // Set after applyFonts so the larger bold font on the +/- buttons is not overwritten.
         dlg.addPriceLevelButton.setFont(labelFont);
         dlg.removePriceLevelButton.setFont(labelFont);
         dlg.addProjectionLevelButton.setFont(labelFont);
         dlg.removeProjectionLevelButton.setFont(labelFont);
         dlg.indicatorsPanel.rebuildList();
         // Without a chart context the controls start from default settings.
         if (dlg.settings == null) {
            dlg.settings = new FibonacciRetracement();
         }
         // lastSelectedTab is restored before loadSettings, which does not change the selected
         // tab.
         dlg.tabbedPane.setSelectedIndex(lastSelectedTab); // apply last selection
         dlg.loadSettings(dlg.settings);
         dlg.initialized = true;
      } else {
         // Update context for indicators panel & drawing properties.
         dlg.indicatorsPanel.setContainer(context);
         dlg.studiesPanel.setChart(context);
      }
      // Runs on both branches when a chart context is given. context.settings.step must be in
      // 0..8, the range of the decimals combo.
      if (context != null) {
         dlg.decimalsCombo.setSelectedIndex(context.settings.step);
      }
   }
  
   // ##########################################################
   // Function: final String getStudiesTitle()
   // ----------------------------------------------------------
   final String getStudiesTitle() {
      // Read straight from the studies panel. This is not a snapshot taken at OK.
      return studiesPanel.studyCode;
   }

   // ##########################################################
   // Function: final ArrayList getStudies()
   // ----------------------------------------------------------
   final ArrayList getStudies() {
      // Read straight from the studies panel. This is not a snapshot taken at OK.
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
      // Margins are shown with two decimals. String.format uses the default locale and may write a
      // comma, which OK turns back into a dot before parsing.
      this.topMarginField.setText(String.format("%1.2f", settings.startX));
      this.bottomMarginField.setText(String.format("%1.2f", settings.startY));
      this.rightMarginField.setText(String.format("%1.2f", settings.lineWidth));
      // colorIndex packs three things. The low two bits hold the price-display index, bit 4 holds
      // plotsOnlyInChart, and bit 0x80 means "Não exibir" (index 3). For example, 0x85 gives index
      // 3 with the box checked, and 6 gives index 2 with the box checked.
      int t = settings.colorIndex & 3;
      if ((settings.colorIndex & 0x80) != 0) {
         t = 3; // 128 = none
      }
      this.plotsOnlyInChart.setSelected((settings.colorIndex & 4) != 0);
      this.priceDisplayCombo.setSelectedIndex(t);
      this.colorSchemeCombo.setSelectedIndex(settings.kind); // color scheme, kind = theme id
      this.textSizeCombo.setSelectedIndex(settings.zOrder); // size, zOrder = text size
      if (settings.anchorMode == 1) { // 1 = arithmetic
         this.arithmeticRadio.setSelected(true);
      } else {                        // 2 = logarithmic
         this.logarithmicRadio.setSelected(true);
      }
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
      // The trading, order-ticket, toolbar and chart-count values come from the dialog's own
      // fields, not from the settings argument. The Padrão button therefore leaves them unchanged.
      this.tradingPositionCombo.setSelectedIndex(tradingPosition);
      this.chartTradingEnabledBox.setSelected(chartTradingEnabled);
      // The order ticket shows as checked only when chart trading is on too.
      this.showOrderTicket.setSelected(
            chartTradingEnabled && orderTicketEnabled);
      this.showToolBar.setSelected(toolBarEnabled);
      fillFloatItems(this.fibPriceLevelsCombo,settings.levels);
      fillFloatItems(this.fibProjectionLevelsCombo,settings.extensions);
      // A count of 0 disables the combo and shows "1". Counts 1..4 select index count-1. Any other
      // count is outside the combo's four items.
      if (simultaneousChartCount == 0) {
         this.simultaneousChartsCombo.setSelectedIndex(0);
         this.simultaneousChartsCombo.setEnabled(false);
      } else {
         this.simultaneousChartsCombo.setSelectedIndex(simultaneousChartCount-1);
         this.simultaneousChartsCombo.setEnabled(true);
      }
      // The order-ticket box can only be edited while chart trading is checked.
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
      // Every item must parse as a float once commas become dots. An empty combo gives an empty
      // array.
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
      // A null array leaves the combo empty. Values are shown with one decimal, so 50.25 is shown
      // as "50.3" and is read back as 50.3.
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
      Object originator = e.getSource();
      String command = e.getActionCommand();
      // Cancel and ESC only hide the dialog. settings and the public fields keep the values they
      // had before the dialog opened.
      if (originator.equals(this.cancelButton) ||
          originator.equals(getRootPane()) && command.equals("ESC")) {
         setVisible(false);
      } else if (originator.equals(this.okButton) ||
          originator.equals(getRootPane()) && command.equals("ENTER")) {
         boolean allOk = true;
         // Both Fibonacci lists must hold at least one level. The first empty list found is
         // reported, and focus moves to it on the Opções tab.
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
            // An empty margin field counts as 0 and is written back to the field before parsing.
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
            // The rule applies to the sum of the two margins. 45 + 45 = 90 passes, while 50 + 45 =
            // 95 is rejected. The right margin is checked on its own against the same limit.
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
               // Only moves to the failing tab when another tab is showing, so focus stays put if
               // the user is already there.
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
               // Must be computed before setKind below. After setKind the comparison would always
               // be false and the theme would never be reapplied.
               settingsChanged = (this.settings.kind != this.colorSchemeCombo.getSelectedIndex());
               // This is the reverse of the packing in loadSettings. Index 3 becomes 128, and bit
               // 4 is added for plotsOnlyInChart. Index 1 with the box checked gives 5, and index
               // 3 with it checked gives 132.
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
               tradingPosition = tradingPositionCombo.getSelectedIndex();
               chartTradingEnabled = chartTradingEnabledBox.isSelected();
               orderTicketEnabled = showOrderTicket.isSelected();
               toolBarEnabled = showToolBar.isSelected();
               // With the combo disabled, a count of 0 is kept as 0.
               if (simultaneousChartsCombo.isEnabled()) {
                  simultaneousChartCount = simultaneousChartsCombo.getSelectedIndex() + 1;
               }
            }
         }
         // Nothing below runs unless every check passed. On failure the dialog stays open with the
         // offending control focused.
         if (allOk) {             // ok settings -> persistence
            // Captured before applyTheme below so it can be restored afterwards.
            int activeThemeId = ThemePalette.getThemeId();
            lastSelectedTab = tabbedPane.getSelectedIndex();
            indicatorList = indicatorsPanel.groups; // <-- indicators
            settings.setLevelItems(indicatorList);
            executionItems = setupsPanel.executions;
            settings.setTags(executionItems);
            if (settingsChanged) {
               ThemePalette.applyTheme(settings.kind);
               // Each indicator is re-rendered with a ThemeColors created after the new theme has
               // been applied.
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
            studiesPanel.persistDrawings(); // <-- drawings = studies
            // Drawings removed in the studies panel are deleted from the DataStore by id, after
            // the remaining ones have been persisted.
            if (studiesPanel.removedIds != null && studiesPanel.removedIds.size() > 0) {
               for (int i=0; i<studiesPanel.removedIds.size(); i++) {
                  int id = ((Integer) studiesPanel.removedIds.get(i)).intValue();
                  DataStore.removeEntryById(id);
               }
            }
            // The chart gets its own copy rebuilt from the serialized settings, so later edits in
            // this dialog do not reach it.
            chartContext.setFilter(new FibonacciRetracement(settings.toString()));
            chartContext.settings.step = decimalsCombo.getSelectedIndex();
            chartContext.chart.applyZoom(settings.zOrder);
            if (this.changeListener != null) {
               this.changeListener.stateChanged(new ChangeEvent(this));
            }
            // When the chart count is 0 (combo disabled), the new theme is used only for the
            // re-rendering above, and the theme that was active before is put back.
            if (settingsChanged && !simultaneousChartsCombo.isEnabled()) {
               ThemePalette.applyTheme(activeThemeId); // restore previous theme
            }
            setVisible(false);
            // The refresh is queued on the event thread and runs after the dialog has been hidden.
            SwingUtilities.invokeLater(new DelayedRefresh(this));
         } else {
            return;
         }
      } else if (originator.equals(this.defaultButton)) {
         // Resets only the controls that come from FibonacciRetracement, plus the decimals choice.
         // The trading, toolbar and chart-count controls are reloaded from the dialog's current
         // fields.
         loadSettings(new FibonacciRetracement()); // clean defaults
         decimalsCombo.setSelectedIndex(2); // 2 decimals
      } else if (originator.equals(this.addPriceLevelButton)) {
         LevelInputDialog dlg = new LevelInputDialog(this);
         dlg.setVisible(true);
         // A cancelled input dialog leaves the list unchanged.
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
      // Turning chart trading on also checks the order ticket. Turning it off unchecks and
      // disables it.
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
      // Adds the value only if it is not already present (Float equality), keeps the list in
      // ascending order and selects the value. For example, adding 50 to 38.2 and 61.8 gives 38.2,
      // 50.0, 61.8 with index 1 selected.
      float[] floatItems = readFloatItems(combo);
      ArrayList items = new ArrayList();
      for (int i=0; i<floatItems.length; i++) {
         items.add(new Float(floatItems[i]));
      }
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
         // This compares against the unrounded values, so it finds the new entry even though the
         // combo shows it rounded to one decimal.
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
      // After a removal the item that moved into the same index is selected, or the last item if
      // the removed one was at the end. With three items, removing index 2 leaves two items with
      // index 1 selected. With nothing selected, a warning is shown, the first item is selected
      // and the combo gets focus.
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
      // Focus goes to OK only on the first activation, so later activations keep the user's focus
      // where it was.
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
