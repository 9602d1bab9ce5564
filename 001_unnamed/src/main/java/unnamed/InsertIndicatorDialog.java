/*
 * Presents a modal picker that lets the user choose one technical indicator from a fixed
 * catalogue, edit its parameters and add it to a new chart window or an existing one. Names and
 * options panels sit in two parallel arrays: filtering by the search text copies the matching
 * pairs into filteredNames and filteredPanels and places every filtered panel in the parameter
 * area. refreshSelection then shows only the panel at the list selection and rebuilds the window
 * choices. Inserting validates through that panel, appends a series to a Chart in the shared
 * indicators list and reports to the ChangeListener through an event whose source is a String;
 * updateContext reuses the hidden dialog for another session.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog registers itself as the listener for its buttons, the root-pane Escape and Enter
 * keys, the window combo, the indicator list, the search field and its own window, so
 * actionPerformed tells those sources apart by event source and command.
 */
final class InsertIndicatorDialog extends AutoSizeDialog implements ActionListener, KeyListener, WindowListener, ListSelectionListener {
	
	/**
	 * Light grey fill for the base panel; the other panels are set non-opaque so this colour shows
	 * through.
	 */
	private Color backgroundColor = new Color(236, 236, 236);
	
	/*
	 * Painéis.
	 * ------------------------------------------------------------------------------*/
	private JPanel paramPanel;
	
	/**
	 * Row i of this list always corresponds to filteredNames[i] and filteredPanels[i], so its
	 * selected index is used directly as an index into the filtered arrays.
	 */
	private JList indicatorList;
	
	/**
	 * Holds either the String "Nova" or Chart objects; the insert and combo handlers compare the
	 * trimmed toString of the chosen item, so a Chart appears under whatever its toString returns.
	 */
	private JComboBox windowCombo;
	
	/**
	 * Its text is read by filterIndicators, which keyReleased runs again after every key released
	 * in this field.
	 */
	private JTextField searchField;
	
	/*
	 * Botões.
	 * ------------------------------------------------------------------------------*/
	private JButton insertButton;
	
	/**
	 * Hides the dialog without disposing it, so updateContext can show the same instance again
	 * later.
	 */
	private JButton closeButton;
	
	/*
	 * Outros.
	 * ------------------------------------------------------------------------------*/
	private ChartToolbar chartSession = null;	
	
	/**
	 * Caller-owned list of Chart windows, read when building the window choices and when
	 * validating; inserting into "Nova" appends a new Chart to it, and the Insert button is
	 * disabled once it holds 20 entries.
	 */
	ArrayList indicators = null;
	
	/**
	 * The one panel currently visible in paramPanel; refreshSelection sets it, filterIndicators
	 * hides and clears it, and the combo handler works only on it.
	 */
	private IndicatorOptionsPanel currentPanel = null;
	
	/**
	 * Names that passed the last filter, in catalogue order; empty rather than null after any
	 * filter that matches nothing.
	 */
	private String[] filteredNames = null;
	
	/**
	 * The same panel objects held in indicatorPanels, not new ones, so values typed into a panel
	 * survive a new filter and reappear when its name comes back.
	 */
	private IndicatorOptionsPanel[] filteredPanels = null;
	
	// Lista de indicadores
	private String[] indicatorNames = {
			"Absolute Breath Index (ABI)",
			"Acceleration Bands",
			"Accumulative Swing Index",
			"ADX", 
			"ADXR", 
			"Algoritmo (Futuros)",
			"Aroon",
			"Aroon Oscilador",
			"Average True Range (ATR)",		
			"Balance of Power (BOP)",
			"Bandas de ATR",
			"Bandas de Bollinger",
			"Bandas de Bollinger (Width)",
			"Bandas de Bollinger (%B)",
			"Beta",
			"Blast Off",
			"Breadth Thrust",
			"Canais Donchian",			
			"Canais de Keltner",
			"Candle Code",
			"Chaikin Acumulação/Distribuição",
			"Chaikin Money Flow",
			"Chaikin Oscilador",
			"Chaikin Volatilidade",
			"Chande Momentum Oscilador (CMO)",
			"Chandelier Exits",
			"Choppiness",
			"Climax",
			"Commodity Channel Index (CCI)",
			"Comparação",
			"Connors RSI",
			"Coppock Curve",
			"Cotação",
			"Darvas Box",
			"Demarker",
			"Derivative Oscilador",
			"Deslocamento",
			"Desvio Padrão",
			"Detrended Price Oscilador (DPO)",
			"DT Oscillator",
			"Ease of Movement",
			"Elder Impulse System",
			"Elder Ray Bear Power",
			"Elder Ray Bull Power",
			"Elliott Wave",
			"Elliott Wave Oscilador",
			"Envelope de Médias",			
			"Estocástico",
			"Estocástico IFR",
			"Estocástico Lento",
			"Estocástico Normal",
			"Estocástico Rápido",
			"Estocástico Momentum",
			"Evolução/Desempenho",
			"Fechamento Ponderado",
			"Fisher Transform",
			"Force Index",
			"Gap",
			"High Minus Low (HML)",
			"Highest",	
			"HiLo Activator",		
			"Ichimoku Cloud",					
			"Índice de Força Relativa (IFR)",
			"Índice de Massa",
			"Índice de Volume Negativo",
			"Índice de Volume Positivo",
			"Índice Didi",
			"Inside Bar/Candle",
			"Intraday Momentum Index (IMI)",
			"Joe Dinapoli",
			"Jurik RSX",
			"Klinger Volume Oscilador (KVO)",
			"Know Sure Thing (KST)",		
			"Linha de Avanço e Declínio (LAD)",
			"Lowest",
			"MACD",
			"Market Facilitation Index (MFI)",
			"McClellan Oscilador",
			"Média Móvel",
			"MIDAS",
			"Minimax",
			"Momentum",
			"Money Flow Index",
			"Movimento Direcional (DI+/DI-)",
			"Múltiplos Setups",
			"Negociação/Posição",
			"On Balance True Range (OBTR)", 
			"On Balance Volume (OBV)",			
			"Operação entre Indicadores",
			"Padrões de Candlestick",
			"Pair Trade Beta",
			"Pair Trade Z-score",
			"Parabólico SAR",
			"Pontos de Pivot",			
			"Preço",	
			"Preço Médio",
			"Preço Oscilador",
			"Preço Percentual Oscilador",
			"Preço ROC",
			"Preço Típico",
			"Preço Volume Trend (PVT)",
			"Qstick",
			"Rahul Mohindar Oscilador (RMO)",
			"Random Walk Index (RWI)",
			"Range Expansion Index (REI)",
			"RAVI",
			"Regressão Linear Forecast",
			"Regressão Linear Intercept",
			"Regressão Linear R\u00b2",
			"Regressão Linear Slope",
			"Relative Momentum Index (RMI)",
			"Relative True Range (RTR)",
			"Schaff Trend Cycle (STC)",
			"SMI Ergodic",
			"SMI Ergodic Oscilador",			
			"Spread",
			"STIX",
			"Stop ATR",
			"Stop SafeZone Downtrend",
			"Stop SafeZone Uptrend",
			"Suporte e Resistência",
			"Swing Index",
			"Taxa de Volatilidade Schwager",
			"TPO Profile",
			"Trade Volume Index (TVI)",
			"Trend Following",
			"Trix",
			"TrixM",
			"True Range",
			"True Strenght Index (TSI)",
			"Ulcer Index",
			"Ultimate Oscilador",
			"Vertical Horizontal Filter (VHF)",
			"Volatilidade Histórica",
			"Volatilidade Stops",
			"Volume",
			"Volume no Preço",
			"Volume Oscilador",			
			"Volume Percentual Oscilador",
			"Volume ROC",
			"Vortex",
			"VWAP",
			"VWAP Bands",
			"Williams %R",
			"Williams Acumulação/Distribuição",
			"Williams Alligator",
			"Williams Fractal",
			"ZigZag"
	};
	
	// Painéis de configuração
	private IndicatorOptionsPanel[] indicatorPanels = {						
			new ColorOptionsPanel(new AdvanceDeclineIndicator2(), false),						
			new MovingAveragePanel(new AccelerationBandsIndicator(), false),
			new LimitPanel3(new SwingIndex(1), false),
			new DirectionalMovementPanel(new AdxIndicator(), false),
			new DirectionalMovementPanel(new AdxIndicator(1), false),			
			new SignalColorsPanel(new FuturesAlgorithm(), false),
			new OscillatorPanel(new AroonIndicator(), false),
			new OscillatorPanel(new AroonIndicator(1), false),
			new MovingAveragePanel2(new AtrIndicator(), false),
			new MovingAveragePanel4(new BalanceOfPower(), false),
			new MovingAveragePanel2(new AtrIndicator(2), false),
			new MovingAveragePanel3(new BollingerBands(), false),
			new MovingAveragePanel3(new BollingerBands(1), false),
			new MovingAveragePanel3(new BollingerBands(2), false),			
			new IndicatorSourcePanel(new BetaIndicator(), false),
			new LimitPanel(new BlastOffIndicator(), false),
			new IndexPanel(new BreadthThrust(), false),
			new BandsParamsPanel(new DonchianChannels(), false),
			new MovingAverageAtrPanel(new KeltnerChannels(), false),			
			new BollingerPanel(new CandleCodeIndicator(), false),
			new MovingAveragePanel5(new ChaikinIndicator(1), false),
			new MovingAveragePanel5(new ChaikinIndicator(), false),
			new MovingAveragePanel5(new ChaikinIndicator(2), false),
			new MovingAveragePanel5(new ChaikinIndicator(3), false),		
			new OscillatorLevelsPanel(new CmoIndicator(), false),
			new AtrStopPanel(new ChandelierExitsIndicator(), false),
			new LimitsPanel(new ChoppinessIndicator(), false),			
			new HistogramPanel(new AdvanceDeclineIndicator(), false),
			new LimitPanel2(new CciIndicator(), false),
			new SeriesSettingsPanel(new ComparisonIndicator(), false),
			new OscillatorSettingsPanel(new ConnorsRsi(), false),
			new RocPanel(new CoppockCurve(), false),
			new PriceIndicatorPanel(new PeriodPrice(), false),
			new ColorPickerPanel2(new DarvasBox(), false),
			new LevelsPanel(new DeMarkerIndicator(), false),
			new RsiSettingsPanel(new DerivativeOscillator(), false),			
			new ReferencePanel(new SmoothingIndicator(), false),
			new MovingAverageSettingsPanel(new StdDevIndicator(), false),
			new MovingAverageSettingsPanel2(new HistogramIndicator(), false),
			new StochasticParamsPanel(new DoubleStochastic(), false),
			new RuleIndicatorParamsPanel(new EaseOfMovement(), false),
			new MacdSettingsPanel(new ElderImpulse(), false),
			new PeriodsSettingsPanel(new ElderRay(1), false),
			new PeriodsSettingsPanel(new ElderRay(), false),
			new ElliottWavePanel(new ElliottWave(), false),
			new MovingAverageSettingsPanel3(new ElliottOscillator(), false),
			new MovingAveragePanel8(new Envelope(), false),
			new StochasticPanel(new Stochastic(), false),
			new RsiSettingsPanel2(new RsiIndicator(1), false),
			new StochasticPanel(new Stochastic(14, 3), false),
			new StochasticPanel(new Stochastic(14, 1), false),
			new StochasticPanel(new Stochastic(14, 1), false),
			new TwoAveragePanel(new StochasticMomentum(), false),
			new ColorOnlyPanel(new EvolutionIndicator(), false),
			new SingleColorSettingsPanel(new PriceTypeIndicator(2), false),			
			new HistogramPanel2(new FisherTransform(), false),
			new MomentumPanel(new ForceIndex(), false),
			new PatternPanel(new GapIndicator(), false),
			new ColorPanel(new HighMinusLowIndicator(), false),
			new BandsParamsPanel(new DonchianChannels(20, 1), false),			
			new LinePanel(new HiLoIndicator(), false),		
			new ColorPeriodPanel(new IchimokuIndicator(), false),			
			new RsiSettingsPanel2(new RsiIndicator(), false),
			new PeriodsConfigPanel(new MassIndexIndicator(), false),		
			new BaseValuePanel(new VolumeIndexIndicator(), false),
			new BaseValuePanel(new VolumeIndexIndicator(1), false),											
			new MultiPeriodSettingsPanel(new HistogramIndicator2(), false),
			new ColorRulePanel(new InsideBarIndicator(), false),										
			new RsiSettingsPanel3(new ImiIndicator(), false),			
			new HistogramColorPanel(new DinapoliIndicator(), false),			
			new OscillatorSettingsPanel2(new JurikRsx(), false),
			new HistogramIndicatorPanel(new KlingerOscillator(), false),
			new RocPanel2(new KnowSureThing(), false),			
			new IndexPanel2(new AdvanceDeclineLine(), false),
			new BandsParamsPanel(new DonchianChannels(20, 2), false),
			new MovingAverageConfigPanel(new MacdIndicator(), false),									
			new HistogramEditor(new MfiHistogram(), false),			
			new IndexConfigPanel(new McClellanIndicator(), false),			
			new MovingAverageEditor(new MovingAverage(), false),
			new StartDateEditor(new AnchoredAverage(), false),
			new MaxMinLinesPanel(new MinimaxIndicator(), false),			
			new SinglePeriodPanel(new MomentumIndicator(), false),
			new OverboughtOversoldPanel(new MoneyFlowIndex(), false),
			new DirectionalIndexSettingsPanel(new DiIndicator(), false),												
			new AnnotationPanel(new SignalCountIndicator(), false),
			new PositionPanel(new TradePositionIndicator(), false),		
			new FirstRulePanel(new OnBalanceTrueRangeIndicator(), false),
			new VolumeIndicatorPanel(new VolumeIndicator(ChartCategory.OBV), true, false),		
			new IndicatorOperandPanel(new ArithmeticIndicator(), false),
			new IndicatorColorPanel(new CandlePatternIndicator(), false),									
			new AssetPeriodPanel(new PairTradeBetaIndicator(), false),
			new PeriodIndicatorPanel(new PairTradeZScoreIndicator(), false),
			new ParabolicSarPanel(new ParabolicSar(), false),					
			new PriceLinesSettingsPanel(new PivotPoints(), false),			
			new IndicatorOptionsPanel2(new PriceSeries(), false),
			new SingleColorSettingsPanel(new PriceTypeIndicator(), false),
			new MovingAveragePanel7(new OscillatorIndicator(), false),
			new MovingAverageSettingsPanel4(new PercentOscillator(), false),
			new SourcePanel(new PriceRocIndicator(), false),
			new SingleColorSettingsPanel(new PriceTypeIndicator(1), false),
			new SingleColorRulePanel(new PriceVolumeTrend(), false),			
			new MovingAverageConfigPanel2(new Qstick(), false),										
			new HistogramPanel3(new RmoIndicator(), false),					
			new ChannelPanel(new RwiIndicator(), false),
			new StochasticConfigPanel(new REIndicator(), false),
			new CrossoverConfigPanel(new RaviIndicator(), false),			
			new SourceLinePanel(new LinearRegression(), false),
			new SourceLinePanel(new LinearRegression(1), false),
			new SourceLinePanel(new LinearRegression(2), false),
			new SourceLinePanel(new LinearRegression(3), false),											
			new MomentumPanel2(new RmiIndicator(), false),
			new RtrIndicatorPanel(new RtrIndicator(), false),
			new DualPeriodOscillatorPanel(new StcIndicator(), false),							
			new MovingAverageOptionsPanel(new ErgodicIndicator(), false),
			new MovingAverageOptionsPanel(new ErgodicIndicator(1), false),
			new PriceSourceOptionsPanel(new SpreadIndicator(), false),
			new IndexMovingAveragePanel(new AdvanceDeclineLine2(), false),
			new ChannelPanel2(new AtrStop(), false),
			new BollingerPanel2(new SafeZoneStop(1), false),
			new BollingerPanel2(new SafeZoneStop(0), false), 
			new SupportLevelPanel(new SupportResistance(), false),		
			new LimitPanel3(new SwingIndex(), false),
			new PeriodColorSettingsPanel(new SchwagerVolatility(), false),
			new MarketProfileSettingsPanel(new TpoProfile(), false),
			new MinVariationPanel(new TviIndicator(), false),
			new IndicatorRulePanel(new TrendFollowing(), false),
			new MovingAveragePanel9(new TrixIndicator(), false),
			new MovingAveragePanel9(new TrixIndicator(1), false),
			new MovingAveragePanel2(new AtrIndicator(1), false),
			new DualPeriodPanel(new TsiIndicator(), false),
			new PeriodsPanel(new UlcerIndexIndicator(), false),
			new BandsPanel(new UltimateOscillator(), false),
			new PriceTypePanel(new VhfIndicator(), false),
			new OptionsPanel(new HistoricalVolatility(), false),
			new AtrMovingAveragePanel(new VolatilityStops(), false),
			new VolumeIndicatorPanel(new VolumeIndicator(), false, false),
			new VolumeBlocksPanel(new VolumeProfile(), false),
			new MovingAveragePanel7(new OscillatorIndicator(1), false),
			new MovingAverageSettingsPanel4(new PercentOscillator(1), false),
			new VolumeSettingsPanel(new VolumeRoc(), false),			
			new LevelsSettingsPanel(new Vortex(), false),										
			new PeriodSettingsPanel(new Vwap(), false),
			new VwapSettingsPanel(new VwapBands(), false),		
			new OscillatorSettingsPanel3(new WilliamsRIndicator(), false),
			new IndicatorColorPanel2(new WilliamsADIndicator(), false),
			new MovingAveragePanel10(new AlligatorIndicator(), false),
			new SeriesColorPanel(new FractalIndicator(), false),					
			new LimitVariationPanel(new ZigZagIndicator(), false)
	};
	
	/*
	 * Construtor padronizado.
	 * --------------------------------------------------------------------------------*/
	InsertIndicatorDialog() {
		
	}
	
	/*
	 * Construtor principal.
	 * --------------------------------------------------------------------------------*/
	InsertIndicatorDialog(Window parent, ChartToolbar session, ArrayList indicators) {
		// The session must be stored before filterIndicators runs at the end of this constructor,
		// because every panel is given chartSession.chart.colorScheme there.
		super(parent);
		this.chartSession = session;	
		this.indicators = indicators;
		
		// Prepara o layout.
		this.setModal(true);
		// A null layout means every child is placed by the absolute bounds set below; the height
		// 423 + 18 gives the 441 pixels the footer and buttons need.
		this.setLayout(null);
		this.setSize(589, 423 + 18);
		this.setResizable(false);
		this.setTitle("Inserir indicador");		
		// Escape and Enter arrive in actionPerformed with the root pane as source and "ESC" or
		// "ENTER" as action command while any part of the window has focus.
		this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);		
		this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		UiUtils.setAppIcons(this);
		
		JPanel home;
		
		// Prepara o painel.
		(home = new JPanel()).setLayout(null);		
		// The base panel covers the whole dialog, and all other components are added to it with
		// coordinates relative to it.
		home.setBounds(0, 0, this.getWidth(), this.getHeight());
		home.setBackground(backgroundColor);
		
		// Inicializa botões.				
		insertButton = new JButton("Inserir");
		closeButton = new JButton("Fechar");
		
		// Inicializa lista de indicadores.
		indicatorList = new JList();
		indicatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		indicatorList.setModel(new DefaultListModel());
		// These bounds are reused only to size the scroll pane at the same position; inside the
		// scroll pane the list is sized by its viewport.
		indicatorList.setBounds(0, 0, 256, 274);		
		indicatorList.addListSelectionListener(this);
		
		JScrollPane scroll;
		
		// Prepara painel de rolagem.
		(scroll = new JScrollPane(indicatorList)).setBounds(14, 27, indicatorList.getWidth(), indicatorList.getHeight());	
		
		// Cria os labels.
		JLabel indLabel = new JLabel("Indicador"); 
		indLabel.setBounds(14, 12, 100, 14);
		JLabel findLabel = new JLabel("Localizar");		
		findLabel.setBounds(14, 310, 100, 14);
		
		// Edição de filtro.
		searchField = new JTextField();		
		searchField.setBounds(14, 325, 256, 21);
		// The filter object is added as an ordinary key listener on the search field, next to this
		// dialog's own keyReleased handler.
		TextInputFilter f = new TextInputFilter(50);
		searchField.addKeyListener(f);
		searchField.addKeyListener(this);
		
		// Painel de parâmetros.
		paramPanel = new JPanel();
		paramPanel.setLayout(null);		
		paramPanel.setOpaque(false);		
		// Every filtered options panel is added here at once; only visibility decides which one
		// the user sees.
		paramPanel.setBounds(285, 20, 285, 284);
		paramPanel.setBorder(new TitledBorder("Parâmetros"));						
		
		// Cria os labels (lado direito).		
		JLabel windLabel = new JLabel("Janela");
		windLabel.setBounds(287, 310, 100, 14);
		
		// Combo box.
		windowCombo = new JComboBox();
		windowCombo.setBounds(287, 325, 281, 21);
		// Events from this combo reach actionPerformed, where the updating flag drops those caused
		// by refreshSelection rebuilding it.
		windowCombo.addActionListener(this);
		
		JPanel foot;
		
		// Prepara o rodapé.
		(foot = new JPanel()).setLayout(null);
		foot.setOpaque(false);
		// The footer runs from x -10 to 640, past both edges of the 589-pixel-wide dialog, so its
		// left and right border edges lie outside the visible area.
		foot.setBounds(-10, 359, 650, 80);		
		foot.setBorder(new TitledBorder(""));
		
		// Botões.
		closeButton.setBounds(400, 374, 80, 24);
		insertButton.setBounds(489, 374, 80, 24);		
		insertButton.addActionListener(this);
		closeButton.addActionListener(this);
		
		// Adiciona para o painel.
		home.add(indLabel);
		home.add(scroll);
		home.add(findLabel);
		home.add(searchField);		
		home.add(paramPanel);		
		home.add(windLabel);
		home.add(windowCombo);		
		home.add(foot);
		// The buttons belong to the base panel, not the footer, so their bounds are base-panel
		// coordinates that merely overlap the footer.
		home.add(closeButton);		
		home.add(insertButton);
		
		// Adiciona para o painel do formulário.
		this.add(home);
		// Needed for windowActivated, which refreshes the 20-window limit and the initial focus
		// each time the dialog is activated.
		this.addWindowListener(this);
		
		// Centraliza na tela.
		Rectangle frameBounds = this.getBounds();
        Toolkit toolkit = this.getToolkit();
        Dimension screenSize = toolkit.getScreenSize();
		// Integer centring: on a 1920 x 1080 screen the 589 x 441 dialog lands at ((1920 - 589) /
		// 2, (1080 - 441) / 2) = (665, 319).
		this.setLocation((screenSize.width - frameBounds.width) / 2, (screenSize.height - frameBounds.height) / 2);
						
		// Prepara valores iniciais.
		previousKind = chartSession.chart.colorScheme.getIndex();
	
		// The first filter runs with an empty search field, so every catalogue entry is listed,
		// row 0 is selected and the window combo is built for it.
		filterIndicators();
		
		// Aplica as fontes.
		UiUtils.applyFonts(this);		
	}
	
	/**
	 * The listener receives ChangeEvents whose source is a String, "Focus" on close or an
	 * "IndAdded-" text on insert; while it is null the dialog still inserts but sends nothing and
	 * shows no confirmation.
	 */
	final void setListener(ChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Rebinds the dialog to another session and chart list before it is shown again; firstTime is
	 * reset so the next activation puts focus back on the list.
	 */
	final void updateContext(ChartToolbar session, ArrayList indicators) {
		// Atualiza o objeto de sessão.
		firstTime = true;
		this.chartSession = session;	
		this.indicators = indicators;

		// Se o tipo de cores mudou, atualiza o painel.
		boolean colorChanged = false;
		
		int ck;
		
		// The colour scheme index is compared with the one seen last time, so panels are told
		// whether their colours need resetting to the new scheme.
		if ((ck = chartSession.chart.colorScheme.getIndex()) != previousKind)
			colorChanged = true;
		
		// Atualiza os indicadores.
		int sel = indicatorList.getSelectedIndex();
		
		// filterIndicators moves the selection to row 0, so the row chosen before is read first
		// and restored afterwards; JList ignores an index at or beyond the list size.
		filterIndicators();
		
		indicatorList.setSelectedIndex(sel);
		
		// Every filtered panel is given the current scheme again, now with the real changed flag.
		for (int i = 0; i < filteredPanels.length; i++)		
			filteredPanels[i].applyItem(chartSession.chart.colorScheme, colorChanged);
		
		// Stored only after the panels have been updated, so the next call compares against the
		// scheme just applied.
		previousKind = ck;
		
		// Called again so the window combo reflects the new indicators list even when the
		// selection did not change.
		refreshSelection();
	}
	
	// Filtra os itens da lista de indicadores.
	private void filterIndicators() {
		// Rebuilds the list model, the filtered arrays and the parameter area from scratch on
		// every call, so nothing from an earlier filter is kept except the shared panel objects.
		DefaultListModel model;
		
		// Obtém a lista e limpa seu conteúdo
		(model = (DefaultListModel) indicatorList.getModel()).clear();		
		
		// Limpa o painel de parâmetros.
		paramPanel.removeAll();
				
		// Empty text leaves the term empty and every name passes; text of only spaces also passes
		// everything, because trimming happens after the length check and the loop checks the
		// length again.
		String term;
		
		// Recupera o termo de consulta.
		if (((term = searchField.getText()) != null) && (term.length() > 0))			
			term = UiUtils.removeAccents(term.trim()).toLowerCase();
		
		// Índices dos indicadores a exibir
		ArrayList<Integer> selected = new ArrayList<Integer>();
		
		// Obtém valores condizentes com o filtro informado.
		for (int i = 0; i < indicatorNames.length; i++) {
			// Flag
			boolean ok = true;
			
			// Names go through the same accent removal, trimming and lower-casing as the term. A
			// one-character term matches only as a prefix, so "f" keeps "Fechamento Ponderado",
			// "Fisher Transform" and "Force Index"; a longer term matches anywhere, so "fr" also
			// keeps "Williams Fractal" and the names ending in "(IFR)".
			if ((term != null) && (term.length() > 0)) {
				String name;
				
				// Normaliza o nome (sem espaços marginais).
				name = UiUtils.removeAccents(indicatorNames[i].trim()).toLowerCase();				
				
				// Verifica como deve filtrar.
				if (term.length() == 1)					
					// Quando apenas um caractere está presente, busca valores que comecem por aquele caractere.
					ok = name.startsWith(term);									
				else
					// Quando há mais de um caractere, faz a busca normal.
					ok = (name.indexOf(term) != -1);								
			}
			
			// Adiciona o índice.
			if (ok)
				selected.add(new Integer(i));
		}
		
		// Sem resultados, as listas filtradas ficam vazias.
		filteredNames = new String[0];
		// Zero-length arrays, not null, are left for an empty result; refreshSelection and
		// validateInput check the length before indexing.
		filteredPanels = new IndicatorOptionsPanel[0];
		
		if (selected.size() > 0) {			
			// Define a lista de indicadores filtrados.
			filteredNames = new String[selected.size()];
			
			// Define a lista de painéis a serem inseridos no painel de parâmetros.
			filteredPanels = new IndicatorOptionsPanel[selected.size()];
			
			// Atribui os itens aos arrays.
			for (int i = 0; i < selected.size(); i++) {			
				// The same index picks both name and panel, so the two catalogue arrays must stay
				// in the same order and indicatorPanels must be at least as long as
				// indicatorNames.
				int idx = selected.get(i);
				filteredNames[i] = indicatorNames[idx];
				// The panel instance is shared with indicatorPanels, so anything it holds carries
				// over between filters.
				filteredPanels[i] = indicatorPanels[idx];
			}
			
			// Limpa
			selected.clear();
			
			// Adiciona os itens.
			for (int i = 0; i < filteredNames.length; i++) {
				// Adiciona à lista.
				model.addElement(filteredNames[i]);

				// Obtém o painel.
				IndicatorOptionsPanel ptmp = filteredPanels[i];				
				// Atualiza.
				ptmp.applyItem(chartSession.chart.colorScheme, true);								
				
				// Each panel is given this dialog as its owner before being placed in the
				// parameter area.
				filteredPanels[i].setOwner(this);
				
				// Adiciona no painel de parâmetros.
				paramPanel.add(filteredPanels[i]);
			}
		}
		
		//  Limpa o conteúdo do painel selecionado.		
		if (currentPanel != null) {
			// The previous panel is hidden here; refreshSelection picks the new current panel from
			// the fresh selection.
			currentPanel.setVisible(false);
			currentPanel = null;
		}
		
		// Exibe o primeiro item do painel.
		if (model.size() > 0)
			indicatorList.setSelectedIndex(0);
		
		// Atualiza.
		refreshSelection();
	}
	
	/**
	 * Shows the panel at the list selection and rebuilds the window combo with the targets that
	 * suit that panel's series.
	 */
	private void refreshSelection() {
		// While the flag is set, actionPerformed ignores the combo events caused by removing and
		// adding items below.
		this.updating = true;
		
		// Obtém o índice selecionado.
		int sel;
		
		// With nothing selected, panel 0 is shown and used, the same fallback validateInput and
		// the insert branch apply.
		if ((sel = indicatorList.getSelectedIndex()) < 0)
			sel = 0;
		
		for (int i = 0; i < filteredPanels.length; i++) {			
			// After the loop exactly one panel is visible and current whenever the filtered array
			// is not empty.
			boolean visible = (i == sel) ? true : false;						
			filteredPanels[i].setVisible(visible);						
			
			// Define o painel atual.
			if (visible)
				currentPanel = filteredPanels[i];
		}
		
		// Sem indicadores filtrados, não há janela a oferecer.
		if (filteredPanels.length == 0) {
			// With no filtered panels there is no series to ask, so the combo is emptied and the
			// flag reset before returning early.
			windowCombo.removeAllItems();
			this.updating = false;
			return;
		}
		
		// Pega o indicador padrão.
		ChartSeries pi = filteredPanels[sel].getSettings();
		
		// Limpa os registros.
		windowCombo.removeAllItems();
		
		// Insere a opção de nova janela.
		if (pi.isLegendVisible())
			windowCombo.addItem("Nova");									
		
		// Se o gráfico não for de linha, e houver indicadores...
		if (!pi.isLine() && (indicators != null) && (indicators.size() > 0)) {
			// Adiciona os indicadores.
			for (int i = 0; i < indicators.size(); i++) {	
				// Only for non-line series with charts present: a chart is offered when the series
				// has its legend hidden or is a sub series, and is either not a candle or the
				// chart's series type is 1; otherwise it is offered only when the chart's series
				// type equals the series factor. A legend-visible, non-sub series of factor 3 thus
				// lists only charts of series type 3.
				Chart chart;
				
				// Obtém o gráfico.
				chart = (Chart) indicators.get(i);
				
				// Obtém o tipo do indicador.
				int sf = chart.getSeriesType();
				
				// Adiciona o gráfico, desde que seja compatível com o
				// indicador selecionado.
				if (((!pi.isLegendVisible() || pi.isSub()) && 
					(!pi.isCandle() || (sf == 1))) || 
					(sf == pi.getFactor()))
					windowCombo.addItem(chart);
			}
		}
		
		// Cleared before the selection below, so a combo event it fires is not ignored. With one
		// item, that item is chosen; with none or several, index -1 is set and the user must pick,
		// which validateInput enforces.
		this.updating = false;		
		
		// Seleciona o item, se houver apenas um.
		windowCombo.setSelectedIndex(windowCombo.getItemCount() == 1 ? 0 : -1);		
		
		// Aplica as fontes.
		UiUtils.applyFonts(paramPanel);		
		
		// Atualiza.
		if (currentPanel != null)
			currentPanel.refresh();		
	}
	
	// Valida os dados inseridos.
	private boolean validateInput() {
		// Obtém o índice selecionado.
		int sel;
		
		// Same fallback to row 0 as refreshSelection, so the panel checked here is the one on
		// screen.
		if ((sel = indicatorList.getSelectedIndex()) < 0)
			sel = 0;
		
		// An empty filter result fails without a message, so Insert and Enter do nothing.
		if (filteredPanels.length == 0)
			return false;
		
		// The panel judges its own fields; on failure its message is shown and focus goes to its
		// text field, or to the dialog when it has none.
		if (!filteredPanels[sel].isInputValid()) {
			// Exibe a mensagem.
			showWarning(filteredPanels[sel].getMessage());			
			if (filteredPanels[sel].getTextField() != null)
				filteredPanels[sel].getTextField().requestFocus();
			else
				this.requestFocus();
			return false;
		}
				
		// Flag.
		boolean fixed = false;
		
		// Determina se existem indicadores "fixos".
		int fixedCount = 0;
		
		// The indicators list must not be null here, unlike in refreshSelection, which checks for
		// null.
		for (int i = 0; i < indicators.size(); i++) {
			Chart chart;
			
			// Obtém o gráfico.
			chart = (Chart) indicators.get(i);
			
			// Series type 1 charts are counted as price charts, and only their first series is
			// examined. A chartType of 9, 10 or 11 marks a fixed kind.
			if (chart.getSeriesType() == 1) {
				// Every series type 1 chart raises the count, whether or not its first series is
				// of kind 9, 10 or 11.
				fixedCount++;
				PriceSeries ser;
				
				// The first series of each such chart is cast to PriceSeries, so a series type 1
				// chart must hold a PriceSeries at index 0 or the cast throws.
				if (((ser = (PriceSeries) chart.getSeries(0)).chartType == 9) || 
					((ser = (PriceSeries) chart.getSeries(0)).chartType == 10) ||
					((ser = (PriceSeries) chart.getSeries(0)).chartType == 11))
					fixed = true;
			}
		}
		
		// Atualiza as configurações.
		filteredPanels[sel].pushToSettings();
		
		// Obtém o indicador.
		ChartSeries gr;
		
		// Verifica se o indicador é "fixo".
		if ((gr = filteredPanels[sel].getSettings()).getFactor() == 1) {
			// The panel's values were pushed into its settings just above, so the factor and
			// chartType checked here are the edited ones; a factor of 1 requires the settings to
			// be a PriceSeries for the cast.
			fixedCount++;
			PriceSeries ser;
			
			if (((ser = (PriceSeries) gr).chartType == 9) || 
				((ser = (PriceSeries) gr).chartType == 10) || 
				((ser = (PriceSeries) gr).chartType == 11))
				fixed = true;
		}
		
		// Verifica se tipos "fixos" podem ser combinados com outros.
		if (fixed && (fixedCount > 1)) {
			// The count covers all windows together: an existing series type 1 chart of kind 9
			// plus a new factor 1 series gives count 2 and is rejected, while a lone kind-10 chart
			// gives count 1 and passes.
			showWarning("Gráficos do tipo Renko/Range não podem ser combinados com outros indicadores \"Preço\".");
			return false;
		}		
		
		// Verifica se uma janela foi selecionada.
		if (windowCombo.getSelectedIndex() < 0) {
			// Index -1 remains when refreshSelection offered several windows and none was chosen,
			// or offered none at all.
			showWarning("É necessário selecionar uma janela.");
			windowCombo.requestFocus();
			return false;
		}
				
		return true;
	}
		
	/**
	 * Handles three sources: close (button or Escape), insert (button or Enter), and the window
	 * combo.
	 */
	public final void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		String cmd = evt.getActionCommand(); 
		
		// Escape is matched only through the root-pane command; the listener gets a "Focus" event
		// after the dialog is hidden.
		if (src.equals(closeButton) || (src.equals(this.getRootPane()) && cmd.equals("ESC"))) {			
			this.setVisible(false);		
			
			if (listener != null)
				listener.stateChanged(new ChangeEvent("Focus"));	
		}
		else if (src.equals(insertButton) || (src.equals(this.getRootPane()) && cmd.equals("ENTER") && insertButton.isEnabled())) {
			// Valida os valores inseridos.
			if (!validateInput())
				return;
			
			// Enter inserts only while the Insert button is enabled, so the 20-window limit also
			// holds for the keyboard.
			int sel;
			
			if ((sel = indicatorList.getSelectedIndex()) < 0)
				sel = 0;
						
			// validateInput has already made sure an item is selected, so getSelectedItem is not
			// null here.
			String ts = windowCombo.getSelectedItem().toString().trim();
			
			// idx stays -1 for a new window; for an existing one it becomes that chart's position
			// in the indicators list.
			int idx = -1;
			Chart chart = null;			
			
			// Atualiza indicador.
			filteredPanels[sel].pushToSettings();									
			
			// A new Chart is appended to the caller's list before the series is added; at 19
			// windows one more makes 20 and disables Insert.
			if (ts.equals("Nova")) {
				// Cria o gráfico.
				chart = new Chart();				
				
				// Adiciona à lista.
				indicators.add(chart);	
				
				// Atualiza o botão.
				insertButton.setEnabled((indicators.size() < 20));				
			}
			else {				
				// Only a Chart item counts; the selected chart is then looked up in the indicators
				// list by equals to learn its index, and chart stays null if it is not found, so
				// nothing is added.
				Chart selectedChart = null;
				Object itm;
				
				// Obtém o gráfico.
				if ((itm = windowCombo.getItemAt(windowCombo.getSelectedIndex())) instanceof Chart)
					selectedChart = (Chart) itm;
				
				// The loop stops at the first match through the chart == null condition, so idx is
				// the first equal entry.
				for (int i = 0; (i < indicators.size()) && (chart == null) && (selectedChart != null); i++) {
					Chart graph;
					
					// Obtém o gráfico. Se ele for o procurado, prepara para o 
					// indicador ser adicionado.
					if ((graph = (Chart) indicators.get(i)).equals(selectedChart)) {
						// Define o gráfico.
						chart = selectedChart;
						// Define o índice.
						idx = i;
					}
				}				
			}
			
			// The chart receives settings.newInstance(), not the settings object the panel keeps
			// using.
			if (chart != null) {						
				// Adiciona o indicador.
				chart.addSeries(filteredPanels[sel].getSettings().newInstance());
				
				// A derived series is added only when a new window was created, and the "-SubInd"
				// suffix tells the listener so.
				ChartSeries ptmp;
				
				// Verifica se um indicador Child é requerido.
				if (ts.equals("Nova") && ((ptmp = filteredPanels[sel].getSettings().getDerived()) != null)) {									
					// Adiciona o indicador.
					chart.addSeries(ptmp);
					
					// Atualiza o nome.
					ts += "-SubInd";
				}				
				
				// Notifica o ouvinte.
				if (listener != null) {
					// The source encodes target and index, for example "IndAdded-Nova-SubInd;-1"
					// for a new window with a derived series, or the chart's text and ";2" for the
					// third existing chart; the dialog stays open for more inserts.
					listener.stateChanged(new ChangeEvent(String.format("IndAdded-%s;%d", ts, idx)));					
					UiUtils.showWarning(this, "Indicador inserido.");
					this.requestFocus();
				}
			}			
		}
		else if (src.equals(windowCombo)) {
			// Se não pode atualizar, evita que a combo seja processada.
			if (updating)
				return;
			
			// Se não há painel definido, finaliza o processamento do evento.
			if ((currentPanel == null) || !(currentPanel instanceof SettingsPanelHost))
				return;
											
			// Reacts to a user's window choice only when the current panel is a SettingsPanelHost.
			// An item containing "Preço" marks the settings dirty; otherwise the first chart whose
			// first series title equals the item becomes the reference. Without a reference or
			// when not dirty the panel just gets the dirty flag, otherwise it is told about the
			// change with the reference series.
			ChartSeries ref = null;
			
			// Verifica se as configurações foram alteradas.
			boolean dirty = ((SettingsPanelHost) currentPanel).isDirty();						
			
			// Obtém o gráfico selecionado.
			if (windowCombo.getSelectedIndex() >= 0) {
				// Existing charts are matched by the title built from their first series, so the
				// item text must equal that title for a reference to be found.
				String selected = windowCombo.getSelectedItem().toString().trim();				
				
				if (selected.indexOf("Preço") != -1) 
					// Marca como alterado.
					dirty = true;								
				else {					
					// Procura a série cujo título corresponde ao item selecionado.
					for (int i = 0; (i < indicators.size()) && (ref == null); i++) {
						// Verifica o nome ...						
						if (selected.equals(((Chart) indicators.get(i)).getSeries(0).buildTitle()))							
							ref = ((Chart) indicators.get(i)).getSeries(0);
					}					
				}
			}
			
			// Define se as configurações de exibição mudaram.
			if ((ref == null) || !dirty)
				((SettingsPanelHost) currentPanel).setDirty(dirty);			
			else
				((SettingsPanelHost) currentPanel).notifyChange(dirty, ref);
		}
	}
	
	/**
	 * Any selection change, including those made by filterIndicators and updateContext, rebuilds
	 * panel visibility and the window combo.
	 */
	public final void valueChanged(ListSelectionEvent evt) {
		if (evt.getSource().equals(indicatorList))
			refreshSelection();
	}
	
	// Exibe uma mensagem de advertência.
	private void showWarning(String msg) {		
		// Modal message parented on this dialog, used for all validation warnings.
		JOptionPane.showMessageDialog(this, msg, "Atenção", JOptionPane.INFORMATION_MESSAGE);		
	}
	
	// Operações padrões.
	public final void windowActivated(WindowEvent evt) {
		// The caller may have changed the list while the dialog was hidden, so the 20-window limit
		// is checked again on every activation.
		if ((insertButton != null) && (indicators != null))
			insertButton.setEnabled((indicators.size() < 20));
		
		// Define o foco corretamente.
		if (firstTime) {
			// Focus goes to the list only on the first activation after construction or
			// updateContext, not on every return to the dialog.
			indicatorList.requestFocus();
			firstTime = false;
		}				
	}
	/**
	 * The remaining window and key handlers are empty; only activation and key release carry
	 * behaviour.
	 */
	public final void windowOpened(WindowEvent evt) {
	}
	public final void windowClosed(WindowEvent evt) {
	}
	public final void windowClosing(WindowEvent evt) {		
	}
	public final void windowIconified(WindowEvent evt) {
	}
	public final void windowDeactivated(WindowEvent evt) {
	}
	public final void windowDeiconified(WindowEvent evt) {
	}
	public final void keyTyped(KeyEvent evt) {		
	}
	public final void keyPressed(KeyEvent evt) {		
	}
	/**
	 * Only the search field has this dialog as key listener, so each key released there, arrows
	 * included, reruns the filter and resets the selection to row 0.
	 */
	public final void keyReleased(KeyEvent evt) {
		// Filtra os indicadores.
		filterIndicators();
	}
	
	/**
	 * Set through setListener; null is allowed and skips every notification.
	 */
	ChangeListener listener = null;
	
	// Indica se o foco inicial ainda deve ser definido na lista.
	private boolean firstTime = true;
	
	// Indica se a combo window está em processo de atualização.
	private boolean updating = false;
	
	// Índice do esquema de cores anterior.
	private int previousKind = -1;
}
