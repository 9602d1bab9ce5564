/*
 * Builds and runs a modal dialog that edits one comparison rule: a left indicator, a condition,
 * and a right side that is either a fixed number or a second indicator, plus timeframe, group,
 * position, reference candles and arithmetic adjustments. loadRule copies a Rule, or a fresh one,
 * into the widgets. actionPerformed swaps option panels as the combos change and tracks the series
 * each side is calculated from. On OK it validates the form and writes the widgets back into that
 * same Rule object before setting confirmed. The name and panel tables are parallel arrays; the
 * value tables have an extra first slot for the fixed value, so value index k+1 matches indicator
 * index k.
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
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Modal rule editor. The result is read from the package-visible confirmed and rule fields after
 * the dialog is hidden. confirmed becomes true only when OK or Enter passes validateInput and the
 * edited rule does not equal another entry of the rules list. Every other way out leaves it false.
 * The class also serves as its own ActionListener for buttons, combos and the Esc/Enter key
 * bindings, so actionPerformed dispatches on the event source.
 */
final class RuleDialog extends AutoSizeDialog implements ActionListener, WindowListener {

    /**
     * Light grey applied to the content pane in init; the parameter panels are non-opaque, so this
     * colour shows through them too.
     */
    private Color backgroundColor;
    /**
     * Reset to false by every loadRule call and set to true in one place only, at the end of a
     * successful OK. Cancel, Esc and a rejected duplicate all hide or keep the dialog with it
     * still false.
     */
    boolean confirmed;
    /**
     * True until the first windowActivated event. loadRule does not reset it, so the OK button
     * gets the initial focus only on the first activation of this dialog object, not on later
     * showings.
     */
    private boolean firstTime;
    /**
     * Guard raised while loadRule rewrites the timeframe combo. Those changes fire action events,
     * and the timeframe branch of actionPerformed ignores them while this is true, so no picker
     * thread starts during loading. It is package-visible, like the other timeframe fields.
     */
    boolean updatingTimeframe;
    /**
     * Count attached to the custom timeframe entry at combo index 20. It holds a tick count for
     * the tick entry and a minute count for the minute entry. On OK it is copied to
     * rule.customValue whenever that custom entry is the selection.
     */
    int customTicks;
    /**
     * Position of the edited rule inside rules, or -1 when inserting or when no entry equals it.
     * The duplicate scan on OK skips this index so that a rule is not reported as a duplicate of
     * itself.
     */
    private int editIndex;
    /**
     * Timeframe index last accepted by the timeframe handler. Reselecting it is ignored. It is not
     * updated when index 18 or 19 starts a picker thread, so the old value stays until something
     * else records a new one.
     */
    int lastTimeframeIndex;
    private JComboBox indicatorCombo;
    private JComboBox valueCombo;
    private JComboBox adjustTypeCombo;
    private JComboBox adjustTypeCombo2;
    private JComboBox conditionCombo;
    /**
     * Package-visible. Indices 0 to 19 are the fixed labels from timeframeNames; index 20, when
     * present, is a single custom entry such as "15 minutos" or "50 ticks" added by loadRule.
     */
    JComboBox timeframeCombo;
    private JComboBox groupCombo;
    private JComboBox positionCombo;
    private JTextField indicatorLabelField;
    private JTextField valueLabelField;
    private JTextField referenceCandleField;
    private JTextField referenceCandleField2;
    private JTextField adjustValueField;
    private JTextField adjustValueField2;
    private JLabel periodLabel;
    private JLabel groupLabel;
    private JLabel assetLabel;
    private JLabel priceLabel;
    /**
     * Left and right parameter boxes. Each holds the reference candle, adjust type and adjust
     * value widgets plus, as its last child, the options panel currently shown for its combo
     * selection.
     */
    private JPanel leftParamsPanel;
    private JPanel rightParamsPanel;
    /**
     * Shown inside the right parameter box in place of an options panel when the value combo is on
     * index 0 ("Valor Fixo"), whose valuePanels slot is null.
     */
    private JPanel fixedValuePanel;
    private JTextField fixedValueField;
    private JButton configureButton;
    private JButton configureButton2;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Set by loadRule. rule is the object edited in place and returned to the caller; rules is the
     * list used to find the edit position, to take the source of locked indicators from its first
     * entry, and to reject duplicates.
     */
    private Asset asset;
    Rule rule;
    private ArrayList rules;
    /**
     * Series that the left and right indicators are calculated from. null stands for price, and
     * the label fields then show "Preço". Selecting a new indicator resets the matching one to
     * null, and on OK they are stored as rule.leftLine and rule.rightLine.
     */
    private ChartSeries source1;
    private ChartSeries source2;
    /**
     * Values returned as CalculateFromDialog.indicator by the two configure buttons. They are
     * stored as rule.leftLevel and rule.rightLevel on OK, and unlike source1/source2 they are not
     * cleared when the indicator combo changes.
     */
    private PriceSeries priceSource1;
    private PriceSeries priceSource2;
    /**
     * First dialog ever constructed. The static getters read their tables from it, and later
     * dialogs never replace it.
     */
    private static RuleDialog instance;
    /**
     * Combo labels in the order used by SeriesConfig.indexOfFrequency and frequencyFromIndex.
     * Index 18 ("Personalizar") and 19 ("Ticks") open the minute and tick pickers instead of
     * naming a frequency.
     */
    private String timeframeNames[];
    /**
     * Left combo labels. Entry i must describe indicatorPanels[i], because the selected combo
     * index is used directly as the panel index.
     */
    private String indicatorNames[];
    /**
     * One options panel per left indicator. loadRule may replace a slot with the legend panel of
     * the rule being edited, and that replacement stays in the array for later loads and for
     * getIndicatorPanels.
     */
    private IndicatorOptionsPanel indicatorPanels[];
    /**
     * Right combo labels: the left list with "Valor Fixo" inserted at index 0, so every indicator
     * sits one position later than on the left side.
     */
    private String valueNames[];
    // index 0 ("Valor Fixo") has no panel; the fixed value field is shown instead
    private IndicatorOptionsPanel valuePanels[];

    /**
     * Fills the four tables and registers itself as the shared instance, but does not call init.
     * No Swing widget is created, so only the tables and the static getters are usable from a
     * dialog built this way.
     */
    RuleDialog() {
        backgroundColor = new Color(230, 230, 230);
        confirmed = false;
        firstTime = true;
        updatingTimeframe = false;
        customTicks = 0;
        // -1 until loadRule finds the edited rule inside a rules list.
        editIndex = -1;
        lastTimeframeIndex = 0;
        source1 = null;
        source2 = null;
        priceSource1 = null;
        priceSource2 = null;
        // Order matters: the combo index is converted to a frequency on OK, and the labels at 18
        // and 19 are also recognised by position in the timeframe handler.
        timeframeNames = (new String[] {
            "Diário", "Semanal", "Mensal", "Trimestral", "Anual", "1 minuto", "2 minutos", "3 minutos", "4 minutos", "5 minutos", 
            "10 minutos", "15 minutos", "20 minutos", "30 minutos", "45 minutos", "60 minutos", "90 minutos", "120 minutos", "Personalizar", "Ticks"
        });
        // Left-side labels. The list keeps the same order as indicatorPanels below; inserting a
        // name without inserting a panel at the same index shifts every later selection onto the
        // wrong panel.
        indicatorNames = (new String[] {
            "Preço", "Absolute Breath Index (ABI)", "Acceleration Bands", "Accumulative Swing Index", "ADX", "ADXR", "Algoritmo (Futuros)", "Aroon", "Aroon Oscilador", "Average True Range (ATR)", 
            "Balance of Power (BOP)", "Bandas de ATR", "Bandas de Bollinger", "Bandas de Bollinger (Width)", "Bandas de Bollinger (%B)", "Beta", "Blast Off", "Breadth Thrust", "Canais Donchian", 
            "Canais de Keltner", "Candle Code", "Chaikin Acumulação/Distribuição", "Chaikin Money Flow", "Chaikin Oscilador", "Chaikin Volatilidade", 
            "Chande Momentum Oscilador (CMO)", "Chandelier Exits", "Choppiness", "Climax", "Commodity Channel Index (CCI)", "Connors RSI", "Coppock Curve", 
            "Cotação", "Darvas Box", "Demarker", "Derivative Oscilador", "Deslocamento", "Desvio Padrão", "Detrended Price Oscilador (DPO)", "DT Oscillator", "Ease of Movement", 
            "Elder Impulse System", "Elder Ray Bear Power", "Elder Ray Bull Power", "Elliott Wave", "Elliott Wave Oscilador", "Envelope de Médias", 
            "Estocástico", "Estocástico IFR", "Estocástico Lento", "Estocástico Normal", 
            "Estocástico Rápido", "Estocástico Momentum", "Evolução/Desempenho", "Fechamento Ponderado", "Fisher Transform", "Force Index", "Gap", 
            "High Minus Low (HML)", "Highest", "HiLo Activator", "Ichimoku Cloud", "Índice de Força Relativa (IFR)", "Índice de Massa", "Índice de Volume Negativo", 
            "Índice de Volume Positivo", "Índice Didi", "Inside Bar/Candle", "Intraday Momentum Index (IMI)", "Joe Dinapoli", "Jurik RSX", 
            "Klinger Volume Oscilador (KVO)", "Know Sure Thing (KST)", "Linha de Avanço e Declínio (LAD)", "Lowest", "MACD", "Market Facilitation Index (MFI)", 
            "McClellan Oscilador", "Média Móvel", "MIDAS", "Minimax", "Momentum", "Money Flow", "Movimento Direcional (DI+/DI-)", "Múltiplos Setups", "Negociação/Posição", 
            "On Balance True Range (OBTR)", "On Balance Volume (OBV)", "Operação entre Indicadores", "Padrões de Candlestick", "Pair Trade Beta", "Pair Trade Z-score", 
            "Parabólico SAR", "Pontos de Pivot", "Preço Médio", "Preço Oscilador", "Preço Percentual Oscilador", "Preço ROC", "Preço Típico", "Preço Volume Trend (PVT)", 
            "Qstick", "Rahul Mohindar Oscilador (RMO)", "Random Walk Index (RWI)", "Range Expansion Index (REI)", "RAVI", "Regressão Linear Forecast", 
            "Regressão Linear Intercept", "Regressão Linear R²", "Regressão Linear Slope", "Relative Momentum Index (RMI)", "Relative True Range (RTR)", 
            "Schaff Trend Cycle (STC)", "SMI Ergodic", "SMI Ergodic Oscilador", "Spread", "STIX", "Stop ATR", "Stop SafeZone Downtrend", 
            "Stop SafeZone Uptrend", "Suporte e Resistência", "Swing Index", "Taxa de Volatilidade Schwager", "TPO Profile", "Trade Volume Index (TVI)", 
            "Trend Following", "Trix", "TrixM", "True Range", "True Strenght Index (TSI)", "Ulcer Index", "Ultimate Oscilador", "Vertical Horizontal Filter (VHF)", 
            "Volatilidade Histórica", "Volatilidade Stops", "Volume", "Volume Oscilador", "Volume Percentual Oscilador", "Volume ROC", "Vortex", "VWAP", "VWAP Bands", 
            "Williams %R", "Williams Acumulação/Distribuição", "Williams Alligator", 
            "Williams Fractal", "ZigZag"
        });
        // Each entry wraps a newly built indicator in its options panel, so every dialog gets its
        // own settings objects. Some indicators appear more than once with different arguments,
        // such as DonchianChannels for "Canais Donchian", "Highest" and "Lowest". Stochastic(14,
        // 1) is built for two neighbouring names; when two entries match a series, indexOfSource
        // returns the lower index.
        indicatorPanels = (new IndicatorOptionsPanel[] {
            new IndicatorOptionsPanel2(new PriceSeries(), true), new ColorOptionsPanel(new AdvanceDeclineIndicator2(), true), new MovingAveragePanel(new AccelerationBandsIndicator(), true), 
            new LimitPanel3(new SwingIndex(1), true), new DirectionalMovementPanel(new AdxIndicator(), true), new DirectionalMovementPanel(new AdxIndicator(1), true), 
            new SignalColorsPanel(new FuturesAlgorithm(), true), new OscillatorPanel(new AroonIndicator(), true), new OscillatorPanel(new AroonIndicator(1), true), 
            new MovingAveragePanel2(new AtrIndicator(), true), new MovingAveragePanel4(new BalanceOfPower(), true), new MovingAveragePanel2(new AtrIndicator(2), true), 
            new MovingAveragePanel3(new BollingerBands(), true), new MovingAveragePanel3(new BollingerBands(1), true), new MovingAveragePanel3(new BollingerBands(2), true), 
            new IndicatorSourcePanel(new BetaIndicator(), true), new LimitPanel(new BlastOffIndicator(), true), new IndexPanel(new BreadthThrust(), true), 
            new BandsParamsPanel(new DonchianChannels(), true), new MovingAverageAtrPanel(new KeltnerChannels(), true), new BollingerPanel(new CandleCodeIndicator(), true), 
            new MovingAveragePanel5(new ChaikinIndicator(1), true), new MovingAveragePanel5(new ChaikinIndicator(), true), new MovingAveragePanel5(new ChaikinIndicator(2), true), 
            new MovingAveragePanel5(new ChaikinIndicator(3), true), new OscillatorLevelsPanel(new CmoIndicator(), true), new AtrStopPanel(new ChandelierExitsIndicator(), true), 
            new LimitsPanel(new ChoppinessIndicator(), true), new HistogramPanel(new AdvanceDeclineIndicator(), true), new LimitPanel2(new CciIndicator(), true), 
            new OscillatorSettingsPanel(new ConnorsRsi(), true), new RocPanel(new CoppockCurve(), true), new PriceIndicatorPanel(new PeriodPrice(), true), 
            new ColorPickerPanel2(new DarvasBox(), true), new LevelsPanel(new DeMarkerIndicator(), true), new RsiSettingsPanel(new DerivativeOscillator(), true), 
            new ReferencePanel(new SmoothingIndicator(), true), new MovingAverageSettingsPanel(new StdDevIndicator(), true), new MovingAverageSettingsPanel2(new HistogramIndicator(), true), 
            new StochasticParamsPanel(new DoubleStochastic(), true), new RuleIndicatorParamsPanel(new EaseOfMovement(), true), new MacdSettingsPanel(new ElderImpulse(), true), 
            new PeriodsSettingsPanel(new ElderRay(1), true), new PeriodsSettingsPanel(new ElderRay(), true), new ElliottWavePanel(new ElliottWave(), true), 
            new MovingAverageSettingsPanel3(new ElliottOscillator(), true), new MovingAveragePanel8(new Envelope(), true), new StochasticPanel(new Stochastic(), true), 
            new RsiSettingsPanel2(new RsiIndicator(1), true), new StochasticPanel(new Stochastic(14, 3), true), new StochasticPanel(new Stochastic(14, 1), true), 
            new StochasticPanel(new Stochastic(14, 1), true), new TwoAveragePanel(new StochasticMomentum(), true), new ColorOnlyPanel(new EvolutionIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(2), true), new HistogramPanel2(new FisherTransform(), true), new MomentumPanel(new ForceIndex(), true), 
            new PatternPanel(new GapIndicator(), true), new ColorPanel(new HighMinusLowIndicator(), true), new BandsParamsPanel(new DonchianChannels(20, 1), true), 
            new LinePanel(new HiLoIndicator(), true), new ColorPeriodPanel(new IchimokuIndicator(), true), new RsiSettingsPanel2(new RsiIndicator(), true), 
            new PeriodsConfigPanel(new MassIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(1), true), 
            new MultiPeriodSettingsPanel(new HistogramIndicator2(), true), new ColorRulePanel(new InsideBarIndicator(), true), new RsiSettingsPanel3(new ImiIndicator(), true), 
            new HistogramColorPanel(new DinapoliIndicator(), true), new OscillatorSettingsPanel2(new JurikRsx(), true), new HistogramIndicatorPanel(new KlingerOscillator(), true), 
            new RocPanel2(new KnowSureThing(), true), new IndexPanel2(new AdvanceDeclineLine(), true), new BandsParamsPanel(new DonchianChannels(20, 2), true), 
            new MovingAverageConfigPanel(new MacdIndicator(), true), new HistogramEditor(new MfiHistogram(), true), new IndexConfigPanel(new McClellanIndicator(), true), 
            new MovingAverageEditor(new MovingAverage(), true), new StartDateEditor(new AnchoredAverage(), true), new MaxMinLinesPanel(new MinimaxIndicator(), true), 
            new SinglePeriodPanel(new MomentumIndicator(), true), new OverboughtOversoldPanel(new MoneyFlowIndex(), true), new DirectionalIndexSettingsPanel(new DiIndicator(), true), 
            new AnnotationPanel(new SignalCountIndicator(), true), new PositionPanel(new TradePositionIndicator(), true), new FirstRulePanel(new OnBalanceTrueRangeIndicator(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(ChartCategory.OBV), true, true), new IndicatorOperandPanel(new ArithmeticIndicator(), true), 
            new IndicatorColorPanel(new CandlePatternIndicator(), true), new AssetPeriodPanel(new PairTradeBetaIndicator(), true), new PeriodIndicatorPanel(new PairTradeZScoreIndicator(), true), 
            new ParabolicSarPanel(new ParabolicSar(), true), new PriceLinesSettingsPanel(new PivotPoints(), true), new SingleColorSettingsPanel(new PriceTypeIndicator(), true), 
            new MovingAveragePanel7(new OscillatorIndicator(), true), new MovingAverageSettingsPanel4(new PercentOscillator(), true), new SourcePanel(new PriceRocIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(1), true), new SingleColorRulePanel(new PriceVolumeTrend(), true), new MovingAverageConfigPanel2(new Qstick(), true), 
            new HistogramPanel3(new RmoIndicator(), true), new ChannelPanel(new RwiIndicator(), true), new StochasticConfigPanel(new REIndicator(), true), 
            new CrossoverConfigPanel(new RaviIndicator(), true), new SourceLinePanel(new LinearRegression(), true), new SourceLinePanel(new LinearRegression(1), true), 
            new SourceLinePanel(new LinearRegression(2), true), new SourceLinePanel(new LinearRegression(3), true), new MomentumPanel2(new RmiIndicator(), true), 
            new RtrIndicatorPanel(new RtrIndicator(), true), new DualPeriodOscillatorPanel(new StcIndicator(), true), new MovingAverageOptionsPanel(new ErgodicIndicator(), true), 
            new MovingAverageOptionsPanel(new ErgodicIndicator(1), true), new PriceSourceOptionsPanel(new SpreadIndicator(), true), new IndexMovingAveragePanel(new AdvanceDeclineLine2(), true), 
            new ChannelPanel2(new AtrStop(), true), new BollingerPanel2(new SafeZoneStop(1), true), new BollingerPanel2(new SafeZoneStop(0), true), 
            new SupportLevelPanel(new SupportResistance(), true), new LimitPanel3(new SwingIndex(), true), new PeriodColorSettingsPanel(new SchwagerVolatility(), true), 
            new MarketProfileSettingsPanel(new TpoProfile(), true), new MinVariationPanel(new TviIndicator(), true), new IndicatorRulePanel(new TrendFollowing(), true), 
            new MovingAveragePanel9(new TrixIndicator(), true), new MovingAveragePanel9(new TrixIndicator(1), true), new MovingAveragePanel2(new AtrIndicator(1), true), 
            new DualPeriodPanel(new TsiIndicator(), true), new PeriodsPanel(new UlcerIndexIndicator(), true), new BandsPanel(new UltimateOscillator(), true), 
            new PriceTypePanel(new VhfIndicator(), true), new OptionsPanel(new HistoricalVolatility(), true), new AtrMovingAveragePanel(new VolatilityStops(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(false), false, true), new MovingAveragePanel7(new OscillatorIndicator(1), true), new MovingAverageSettingsPanel4(new PercentOscillator(1), true), 
            new VolumeSettingsPanel(new VolumeRoc(), true), new LevelsSettingsPanel(new Vortex(), true), new PeriodSettingsPanel(new Vwap(), true), 
            new VwapSettingsPanel(new VwapBands(), true), new OscillatorSettingsPanel3(new WilliamsRIndicator(), true), new IndicatorColorPanel2(new WilliamsADIndicator(), true), 
            new MovingAveragePanel10(new AlligatorIndicator(), true), new SeriesColorPanel(new FractalIndicator(), true), new LimitVariationPanel(new ZigZagIndicator(), true)
        });
        // Right-side labels: "Valor Fixo" first, then the left list in the same order, so
        // valueNames[k + 1] equals indicatorNames[k].
        valueNames = (new String[] {
            "Valor Fixo", "Preço", "Absolute Breath Index (ABI)", "Acceleration Bands", "Accumulative Swing Index", "ADX", "ADXR", "Algoritmo (Futuros)", 
            "Aroon", "Aroon Oscilador", "Average True Range (ATR)", "Balance of Power (BOP)", "Bandas de ATR", "Bandas de Bollinger", "Bandas de Bollinger (Width)", 
            "Bandas de Bollinger (%B)", "Beta", "Blast Off", "Breadth Thrust", "Canais Donchian", "Canais de Keltner", "Candle Code", "Chaikin Acumulação/Distribuição", 
            "Chaikin Money Flow", "Chaikin Oscilador", "Chaikin Volatilidade", "Chande Momentum Oscilador (CMO)", "Chandelier Exits", "Choppiness", "Climax", 
            "Commodity Channel Index (CCI)", "Connors RSI", "Coppock Curve", "Cotação", "Darvas Box", "Demarker", "Derivative Oscilador", "Deslocamento", 
            "Desvio Padrão", "Detrended Price Oscilador (DPO)", "DT Oscillator", "Ease of Movement", "Elder Impulse System", "Elder Ray Bear Power", "Elder Ray Bull Power", 
            "Elliott Wave", "Elliott Wave Oscilador", "Envelope de Médias", 
            "Estocástico", "Estocástico IFR", "Estocástico Lento", "Estocástico Normal", "Estocástico Rápido", "Estocástico Momentum", "Evolução/Desempenho", "Fechamento Ponderado", 
            "Fisher Transform", "Force Index", "Gap", "High Minus Low (HML)", "Highest", "HiLo Activator", "Ichimoku Cloud", "Índice de Força Relativa (IFR)", "Índice de Massa", 
            "Índice de Volume Negativo", "Índice de Volume Positivo", "Índice Didi", "Inside Bar/Candle", "Intraday Momentum Index (IMI)", "Joe Dinapoli", "Jurik RSX", "Klinger Volume Oscilador (KVO)", 
            "Know Sure Thing (KST)", "Linha de Avanço e Declínio (LAD)", "Lowest", "MACD", "Market Facilitation Index (MFI)", "McClellan Oscilador", 
            "Média Móvel", "MIDAS", "Minimax", "Momentum", "Money Flow", "Movimento Direcional (DI+/DI-)", "Múltiplos Setups", "Negociação/Posição", 
            "On Balance True Range (OBTR)", "On Balance Volume (OBV)", "Operação entre Indicadores", "Padrões de Candlestick", "Pair Trade Beta", "Pair Trade Z-score", 
            "Parabólico SAR", "Pontos de Pivot", "Preço Médio", "Preço Oscilador", "Preço Percentual Oscilador", "Preço ROC", 
            "Preço Típico", "Preço Volume Trend (PVT)", "Qstick", "Rahul Mohindar Oscilador (RMO)", "Random Walk Index (RWI)", "Range Expansion Index (REI)", "RAVI", 
            "Regressão Linear Forecast", "Regressão Linear Intercept", "Regressão Linear R²", "Regressão Linear Slope", "Relative Momentum Index (RMI)", 
            "Relative True Range (RTR)", "Schaff Trend Cycle (STC)", "SMI Ergodic", "SMI Ergodic Oscilador", "Spread", "STIX", "Stop ATR", "Stop SafeZone Downtrend", 
            "Stop SafeZone Uptrend", "Suporte e Resistência", "Swing Index", "Taxa de Volatilidade Schwager", "TPO Profile", "Trade Volume Index (TVI)", "Trend Following", 
            "Trix", "TrixM", "True Range", "True Strenght Index (TSI)", "Ulcer Index", "Ultimate Oscilador", "Vertical Horizontal Filter (VHF)", "Volatilidade Histórica", 
            "Volatilidade Stops", "Volume", "Volume Oscilador", "Volume Percentual Oscilador", "Volume ROC", "Vortex", "VWAP", "VWAP Bands", "Williams %R", "Williams Acumulação/Distribuição", 
            "Williams Alligator", "Williams Fractal", "ZigZag"
        });
        // Null at index 0, where the fixed value field is used. From index 1 on, it repeats the
        // left panels in the same order but as separate objects, so editing the right side does
        // not change the left side's settings.
        valuePanels = (new IndicatorOptionsPanel[] {
            null,
            new IndicatorOptionsPanel2(new PriceSeries(), true), new ColorOptionsPanel(new AdvanceDeclineIndicator2(), true), new MovingAveragePanel(new AccelerationBandsIndicator(), true), 
            new LimitPanel3(new SwingIndex(1), true), new DirectionalMovementPanel(new AdxIndicator(), true), new DirectionalMovementPanel(new AdxIndicator(1), true), 
            new SignalColorsPanel(new FuturesAlgorithm(), true), new OscillatorPanel(new AroonIndicator(), true), new OscillatorPanel(new AroonIndicator(1), true), 
            new MovingAveragePanel2(new AtrIndicator(), true), new MovingAveragePanel4(new BalanceOfPower(), true), new MovingAveragePanel2(new AtrIndicator(2), true), 
            new MovingAveragePanel3(new BollingerBands(), true), new MovingAveragePanel3(new BollingerBands(1), true), new MovingAveragePanel3(new BollingerBands(2), true), 
            new IndicatorSourcePanel(new BetaIndicator(), true), new LimitPanel(new BlastOffIndicator(), true), new IndexPanel(new BreadthThrust(), true), 
            new BandsParamsPanel(new DonchianChannels(), true), new MovingAverageAtrPanel(new KeltnerChannels(), true), new BollingerPanel(new CandleCodeIndicator(), true), 
            new MovingAveragePanel5(new ChaikinIndicator(1), true), new MovingAveragePanel5(new ChaikinIndicator(), true), new MovingAveragePanel5(new ChaikinIndicator(2), true), 
            new MovingAveragePanel5(new ChaikinIndicator(3), true), new OscillatorLevelsPanel(new CmoIndicator(), true), new AtrStopPanel(new ChandelierExitsIndicator(), true), 
            new LimitsPanel(new ChoppinessIndicator(), true), new HistogramPanel(new AdvanceDeclineIndicator(), true), new LimitPanel2(new CciIndicator(), true), 
            new OscillatorSettingsPanel(new ConnorsRsi(), true), new RocPanel(new CoppockCurve(), true), new PriceIndicatorPanel(new PeriodPrice(), true), 
            new ColorPickerPanel2(new DarvasBox(), true), new LevelsPanel(new DeMarkerIndicator(), true), new RsiSettingsPanel(new DerivativeOscillator(), true), 
            new ReferencePanel(new SmoothingIndicator(), true), new MovingAverageSettingsPanel(new StdDevIndicator(), true), new MovingAverageSettingsPanel2(new HistogramIndicator(), true), 
            new StochasticParamsPanel(new DoubleStochastic(), true), new RuleIndicatorParamsPanel(new EaseOfMovement(), true), new MacdSettingsPanel(new ElderImpulse(), true), 
            new PeriodsSettingsPanel(new ElderRay(1), true), new PeriodsSettingsPanel(new ElderRay(), true), new ElliottWavePanel(new ElliottWave(), true), 
            new MovingAverageSettingsPanel3(new ElliottOscillator(), true), new MovingAveragePanel8(new Envelope(), true), new StochasticPanel(new Stochastic(), true), 
            new RsiSettingsPanel2(new RsiIndicator(1), true), new StochasticPanel(new Stochastic(14, 3), true), new StochasticPanel(new Stochastic(14, 1), true), 
            new StochasticPanel(new Stochastic(14, 1), true), new TwoAveragePanel(new StochasticMomentum(), true), new ColorOnlyPanel(new EvolutionIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(2), true), new HistogramPanel2(new FisherTransform(), true), new MomentumPanel(new ForceIndex(), true), 
            new PatternPanel(new GapIndicator(), true), new ColorPanel(new HighMinusLowIndicator(), true), new BandsParamsPanel(new DonchianChannels(20, 1), true), 
            new LinePanel(new HiLoIndicator(), true), new ColorPeriodPanel(new IchimokuIndicator(), true), new RsiSettingsPanel2(new RsiIndicator(), true), 
            new PeriodsConfigPanel(new MassIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(1), true), 
            new MultiPeriodSettingsPanel(new HistogramIndicator2(), true), new ColorRulePanel(new InsideBarIndicator(), true), new RsiSettingsPanel3(new ImiIndicator(), true), 
            new HistogramColorPanel(new DinapoliIndicator(), true), new OscillatorSettingsPanel2(new JurikRsx(), true), new HistogramIndicatorPanel(new KlingerOscillator(), true), 
            new RocPanel2(new KnowSureThing(), true), new IndexPanel2(new AdvanceDeclineLine(), true), new BandsParamsPanel(new DonchianChannels(20, 2), true), 
            new MovingAverageConfigPanel(new MacdIndicator(), true), new HistogramEditor(new MfiHistogram(), true), new IndexConfigPanel(new McClellanIndicator(), true), 
            new MovingAverageEditor(new MovingAverage(), true), new StartDateEditor(new AnchoredAverage(), true), new MaxMinLinesPanel(new MinimaxIndicator(), true), 
            new SinglePeriodPanel(new MomentumIndicator(), true), new OverboughtOversoldPanel(new MoneyFlowIndex(), true), new DirectionalIndexSettingsPanel(new DiIndicator(), true), 
            new AnnotationPanel(new SignalCountIndicator(), true), new PositionPanel(new TradePositionIndicator(), true), new FirstRulePanel(new OnBalanceTrueRangeIndicator(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(ChartCategory.OBV), true, true), new IndicatorOperandPanel(new ArithmeticIndicator(), true), 
            new IndicatorColorPanel(new CandlePatternIndicator(), true), new AssetPeriodPanel(new PairTradeBetaIndicator(), true), new PeriodIndicatorPanel(new PairTradeZScoreIndicator(), true), 
            new ParabolicSarPanel(new ParabolicSar(), true), new PriceLinesSettingsPanel(new PivotPoints(), true), new SingleColorSettingsPanel(new PriceTypeIndicator(), true), 
            new MovingAveragePanel7(new OscillatorIndicator(), true), new MovingAverageSettingsPanel4(new PercentOscillator(), true), new SourcePanel(new PriceRocIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(1), true), new SingleColorRulePanel(new PriceVolumeTrend(), true), new MovingAverageConfigPanel2(new Qstick(), true), 
            new HistogramPanel3(new RmoIndicator(), true), new ChannelPanel(new RwiIndicator(), true), new StochasticConfigPanel(new REIndicator(), true), 
            new CrossoverConfigPanel(new RaviIndicator(), true), new SourceLinePanel(new LinearRegression(), true), new SourceLinePanel(new LinearRegression(1), true), 
            new SourceLinePanel(new LinearRegression(2), true), new SourceLinePanel(new LinearRegression(3), true), new MomentumPanel2(new RmiIndicator(), true), 
            new RtrIndicatorPanel(new RtrIndicator(), true), new DualPeriodOscillatorPanel(new StcIndicator(), true), new MovingAverageOptionsPanel(new ErgodicIndicator(), true), 
            new MovingAverageOptionsPanel(new ErgodicIndicator(1), true), new PriceSourceOptionsPanel(new SpreadIndicator(), true), new IndexMovingAveragePanel(new AdvanceDeclineLine2(), true), 
            new ChannelPanel2(new AtrStop(), true), new BollingerPanel2(new SafeZoneStop(1), true), new BollingerPanel2(new SafeZoneStop(0), true), 
            new SupportLevelPanel(new SupportResistance(), true), new LimitPanel3(new SwingIndex(), true), new PeriodColorSettingsPanel(new SchwagerVolatility(), true), 
            new MarketProfileSettingsPanel(new TpoProfile(), true), new MinVariationPanel(new TviIndicator(), true), new IndicatorRulePanel(new TrendFollowing(), true), 
            new MovingAveragePanel9(new TrixIndicator(), true), new MovingAveragePanel9(new TrixIndicator(1), true), new MovingAveragePanel2(new AtrIndicator(1), true), 
            new DualPeriodPanel(new TsiIndicator(), true), new PeriodsPanel(new UlcerIndexIndicator(), true), new BandsPanel(new UltimateOscillator(), true), 
            new PriceTypePanel(new VhfIndicator(), true), new OptionsPanel(new HistoricalVolatility(), true), new AtrMovingAveragePanel(new VolatilityStops(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(false), false, true), new MovingAveragePanel7(new OscillatorIndicator(1), true), new MovingAverageSettingsPanel4(new PercentOscillator(1), true), 
            new VolumeSettingsPanel(new VolumeRoc(), true), new LevelsSettingsPanel(new Vortex(), true), new PeriodSettingsPanel(new Vwap(), true), 
            new VwapSettingsPanel(new VwapBands(), true), new OscillatorSettingsPanel3(new WilliamsRIndicator(), true), new IndicatorColorPanel2(new WilliamsADIndicator(), true), 
            new MovingAveragePanel10(new AlligatorIndicator(), true), new SeriesColorPanel(new FractalIndicator(), true), new LimitVariationPanel(new ZigZagIndicator(), true)
        });
        // Only the first dialog registers; a second dialog keeps its own tables but the static
        // getters go on returning the first one's.
        if(instance == null)
            instance = this;
    }

    /**
     * Full constructor: passes the owner window to the superclass, builds the same tables as the
     * no-argument constructor, registers the shared instance if none exists, and only then runs
     * init to create the widgets and load an empty rule.
     */
    RuleDialog(Window window) {
        super(window);
        backgroundColor = new Color(230, 230, 230);
        confirmed = false;
        firstTime = true;
        updatingTimeframe = false;
        customTicks = 0;
        editIndex = -1;
        lastTimeframeIndex = 0;
        source1 = null;
        source2 = null;
        priceSource1 = null;
        priceSource2 = null;
        timeframeNames = (new String[] {
            "Diário", "Semanal", "Mensal", "Trimestral", "Anual", "1 minuto", "2 minutos", "3 minutos", "4 minutos", "5 minutos", 
            "10 minutos", "15 minutos", "20 minutos", "30 minutos", "45 minutos", "60 minutos", "90 minutos", "120 minutos", "Personalizar", "Ticks"
        });
        indicatorNames = (new String[] {
            "Preço", "Absolute Breath Index (ABI)", "Acceleration Bands", "Accumulative Swing Index", "ADX", "ADXR", "Algoritmo (Futuros)", "Aroon", "Aroon Oscilador", "Average True Range (ATR)", 
            "Balance of Power (BOP)", "Bandas de ATR", "Bandas de Bollinger", "Bandas de Bollinger (Width)", "Bandas de Bollinger (%B)", "Beta", "Blast Off", "Breadth Thrust", "Canais Donchian", 
            "Canais de Keltner", "Candle Code", "Chaikin Acumulação/Distribuição", "Chaikin Money Flow", "Chaikin Oscilador", "Chaikin Volatilidade", 
            "Chande Momentum Oscilador (CMO)", "Chandelier Exits", "Choppiness", "Climax", "Commodity Channel Index (CCI)", "Connors RSI", "Coppock Curve", 
            "Cotação", "Darvas Box", "Demarker", "Derivative Oscilador", "Deslocamento", "Desvio Padrão", "Detrended Price Oscilador (DPO)", "DT Oscillator", "Ease of Movement", 
            "Elder Impulse System", "Elder Ray Bear Power", "Elder Ray Bull Power", "Elliott Wave", "Elliott Wave Oscilador", "Envelope de Médias", 
            "Estocástico", "Estocástico IFR", "Estocástico Lento", "Estocástico Normal", 
            "Estocástico Rápido", "Estocástico Momentum", "Evolução/Desempenho", "Fechamento Ponderado", "Fisher Transform", "Force Index", "Gap", 
            "High Minus Low (HML)", "Highest", "HiLo Activator", "Ichimoku Cloud", "Índice de Força Relativa (IFR)", "Índice de Massa", "Índice de Volume Negativo", 
            "Índice de Volume Positivo", "Índice Didi", "Inside Bar/Candle", "Intraday Momentum Index (IMI)", "Joe Dinapoli", "Jurik RSX", 
            "Klinger Volume Oscilador (KVO)", "Know Sure Thing (KST)", "Linha de Avanço e Declínio (LAD)", "Lowest", "MACD", "Market Facilitation Index (MFI)", 
            "McClellan Oscilador", "Média Móvel", "MIDAS", "Minimax", "Momentum", "Money Flow", "Movimento Direcional (DI+/DI-)", "Múltiplos Setups", "Negociação/Posição", 
            "On Balance True Range (OBTR)", "On Balance Volume (OBV)", "Operação entre Indicadores", "Padrões de Candlestick", "Pair Trade Beta", "Pair Trade Z-score", 
            "Parabólico SAR", "Pontos de Pivot", "Preço Médio", "Preço Oscilador", "Preço Percentual Oscilador", "Preço ROC", "Preço Típico", "Preço Volume Trend (PVT)", 
            "Qstick", "Rahul Mohindar Oscilador (RMO)", "Random Walk Index (RWI)", "Range Expansion Index (REI)", "RAVI", "Regressão Linear Forecast", 
            "Regressão Linear Intercept", "Regressão Linear R²", "Regressão Linear Slope", "Relative Momentum Index (RMI)", "Relative True Range (RTR)", 
            "Schaff Trend Cycle (STC)", "SMI Ergodic", "SMI Ergodic Oscilador", "Spread", "STIX", "Stop ATR", "Stop SafeZone Downtrend", 
            "Stop SafeZone Uptrend", "Suporte e Resistência", "Swing Index", "Taxa de Volatilidade Schwager", "TPO Profile", "Trade Volume Index (TVI)", 
            "Trend Following", "Trix", "TrixM", "True Range", "True Strenght Index (TSI)", "Ulcer Index", "Ultimate Oscilador", "Vertical Horizontal Filter (VHF)", 
            "Volatilidade Histórica", "Volatilidade Stops", "Volume", "Volume Oscilador", "Volume Percentual Oscilador", "Volume ROC", "Vortex", "VWAP", "VWAP Bands", 
            "Williams %R", "Williams Acumulação/Distribuição", "Williams Alligator", 
            "Williams Fractal", "ZigZag"
        });
        indicatorPanels = (new IndicatorOptionsPanel[] {
            new IndicatorOptionsPanel2(new PriceSeries(), true), new ColorOptionsPanel(new AdvanceDeclineIndicator2(), true), new MovingAveragePanel(new AccelerationBandsIndicator(), true), 
            new LimitPanel3(new SwingIndex(1), true), new DirectionalMovementPanel(new AdxIndicator(), true), new DirectionalMovementPanel(new AdxIndicator(1), true), 
            new SignalColorsPanel(new FuturesAlgorithm(), true), new OscillatorPanel(new AroonIndicator(), true), new OscillatorPanel(new AroonIndicator(1), true), 
            new MovingAveragePanel2(new AtrIndicator(), true), new MovingAveragePanel4(new BalanceOfPower(), true), new MovingAveragePanel2(new AtrIndicator(2), true), 
            new MovingAveragePanel3(new BollingerBands(), true), new MovingAveragePanel3(new BollingerBands(1), true), new MovingAveragePanel3(new BollingerBands(2), true), 
            new IndicatorSourcePanel(new BetaIndicator(), true), new LimitPanel(new BlastOffIndicator(), true), new IndexPanel(new BreadthThrust(), true), 
            new BandsParamsPanel(new DonchianChannels(), true), new MovingAverageAtrPanel(new KeltnerChannels(), true), new BollingerPanel(new CandleCodeIndicator(), true), 
            new MovingAveragePanel5(new ChaikinIndicator(1), true), new MovingAveragePanel5(new ChaikinIndicator(), true), new MovingAveragePanel5(new ChaikinIndicator(2), true), 
            new MovingAveragePanel5(new ChaikinIndicator(3), true), new OscillatorLevelsPanel(new CmoIndicator(), true), new AtrStopPanel(new ChandelierExitsIndicator(), true), 
            new LimitsPanel(new ChoppinessIndicator(), true), new HistogramPanel(new AdvanceDeclineIndicator(), true), new LimitPanel2(new CciIndicator(), true), 
            new OscillatorSettingsPanel(new ConnorsRsi(), true), new RocPanel(new CoppockCurve(), true), new PriceIndicatorPanel(new PeriodPrice(), true), 
            new ColorPickerPanel2(new DarvasBox(), true), new LevelsPanel(new DeMarkerIndicator(), true), new RsiSettingsPanel(new DerivativeOscillator(), true), 
            new ReferencePanel(new SmoothingIndicator(), true), new MovingAverageSettingsPanel(new StdDevIndicator(), true), new MovingAverageSettingsPanel2(new HistogramIndicator(), true), 
            new StochasticParamsPanel(new DoubleStochastic(), true), new RuleIndicatorParamsPanel(new EaseOfMovement(), true), new MacdSettingsPanel(new ElderImpulse(), true), 
            new PeriodsSettingsPanel(new ElderRay(1), true), new PeriodsSettingsPanel(new ElderRay(), true), new ElliottWavePanel(new ElliottWave(), true), 
            new MovingAverageSettingsPanel3(new ElliottOscillator(), true), new MovingAveragePanel8(new Envelope(), true), new StochasticPanel(new Stochastic(), true), 
            new RsiSettingsPanel2(new RsiIndicator(1), true), new StochasticPanel(new Stochastic(14, 3), true), new StochasticPanel(new Stochastic(14, 1), true), 
            new StochasticPanel(new Stochastic(14, 1), true), new TwoAveragePanel(new StochasticMomentum(), true), new ColorOnlyPanel(new EvolutionIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(2), true), new HistogramPanel2(new FisherTransform(), true), new MomentumPanel(new ForceIndex(), true), 
            new PatternPanel(new GapIndicator(), true), new ColorPanel(new HighMinusLowIndicator(), true), new BandsParamsPanel(new DonchianChannels(20, 1), true), 
            new LinePanel(new HiLoIndicator(), true), new ColorPeriodPanel(new IchimokuIndicator(), true), new RsiSettingsPanel2(new RsiIndicator(), true), 
            new PeriodsConfigPanel(new MassIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(1), true), 
            new MultiPeriodSettingsPanel(new HistogramIndicator2(), true), new ColorRulePanel(new InsideBarIndicator(), true), new RsiSettingsPanel3(new ImiIndicator(), true), 
            new HistogramColorPanel(new DinapoliIndicator(), true), new OscillatorSettingsPanel2(new JurikRsx(), true), new HistogramIndicatorPanel(new KlingerOscillator(), true), 
            new RocPanel2(new KnowSureThing(), true), new IndexPanel2(new AdvanceDeclineLine(), true), new BandsParamsPanel(new DonchianChannels(20, 2), true), 
            new MovingAverageConfigPanel(new MacdIndicator(), true), new HistogramEditor(new MfiHistogram(), true), new IndexConfigPanel(new McClellanIndicator(), true), 
            new MovingAverageEditor(new MovingAverage(), true), new StartDateEditor(new AnchoredAverage(), true), new MaxMinLinesPanel(new MinimaxIndicator(), true), 
            new SinglePeriodPanel(new MomentumIndicator(), true), new OverboughtOversoldPanel(new MoneyFlowIndex(), true), new DirectionalIndexSettingsPanel(new DiIndicator(), true), 
            new AnnotationPanel(new SignalCountIndicator(), true), new PositionPanel(new TradePositionIndicator(), true), new FirstRulePanel(new OnBalanceTrueRangeIndicator(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(ChartCategory.OBV), true, true), new IndicatorOperandPanel(new ArithmeticIndicator(), true), 
            new IndicatorColorPanel(new CandlePatternIndicator(), true), new AssetPeriodPanel(new PairTradeBetaIndicator(), true), new PeriodIndicatorPanel(new PairTradeZScoreIndicator(), true), 
            new ParabolicSarPanel(new ParabolicSar(), true), new PriceLinesSettingsPanel(new PivotPoints(), true), new SingleColorSettingsPanel(new PriceTypeIndicator(), true), 
            new MovingAveragePanel7(new OscillatorIndicator(), true), new MovingAverageSettingsPanel4(new PercentOscillator(), true), new SourcePanel(new PriceRocIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(1), true), new SingleColorRulePanel(new PriceVolumeTrend(), true), new MovingAverageConfigPanel2(new Qstick(), true), 
            new HistogramPanel3(new RmoIndicator(), true), new ChannelPanel(new RwiIndicator(), true), new StochasticConfigPanel(new REIndicator(), true), 
            new CrossoverConfigPanel(new RaviIndicator(), true), new SourceLinePanel(new LinearRegression(), true), new SourceLinePanel(new LinearRegression(1), true), 
            new SourceLinePanel(new LinearRegression(2), true), new SourceLinePanel(new LinearRegression(3), true), new MomentumPanel2(new RmiIndicator(), true), 
            new RtrIndicatorPanel(new RtrIndicator(), true), new DualPeriodOscillatorPanel(new StcIndicator(), true), new MovingAverageOptionsPanel(new ErgodicIndicator(), true), 
            new MovingAverageOptionsPanel(new ErgodicIndicator(1), true), new PriceSourceOptionsPanel(new SpreadIndicator(), true), new IndexMovingAveragePanel(new AdvanceDeclineLine2(), true), 
            new ChannelPanel2(new AtrStop(), true), new BollingerPanel2(new SafeZoneStop(1), true), new BollingerPanel2(new SafeZoneStop(0), true), 
            new SupportLevelPanel(new SupportResistance(), true), new LimitPanel3(new SwingIndex(), true), new PeriodColorSettingsPanel(new SchwagerVolatility(), true), 
            new MarketProfileSettingsPanel(new TpoProfile(), true), new MinVariationPanel(new TviIndicator(), true), new IndicatorRulePanel(new TrendFollowing(), true), 
            new MovingAveragePanel9(new TrixIndicator(), true), new MovingAveragePanel9(new TrixIndicator(1), true), new MovingAveragePanel2(new AtrIndicator(1), true), 
            new DualPeriodPanel(new TsiIndicator(), true), new PeriodsPanel(new UlcerIndexIndicator(), true), new BandsPanel(new UltimateOscillator(), true), 
            new PriceTypePanel(new VhfIndicator(), true), new OptionsPanel(new HistoricalVolatility(), true), new AtrMovingAveragePanel(new VolatilityStops(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(false), false, true), new MovingAveragePanel7(new OscillatorIndicator(1), true), new MovingAverageSettingsPanel4(new PercentOscillator(1), true), 
            new VolumeSettingsPanel(new VolumeRoc(), true), new LevelsSettingsPanel(new Vortex(), true), new PeriodSettingsPanel(new Vwap(), true), 
            new VwapSettingsPanel(new VwapBands(), true), new OscillatorSettingsPanel3(new WilliamsRIndicator(), true), new IndicatorColorPanel2(new WilliamsADIndicator(), true), 
            new MovingAveragePanel10(new AlligatorIndicator(), true), new SeriesColorPanel(new FractalIndicator(), true), new LimitVariationPanel(new ZigZagIndicator(), true)
        });
        valueNames = (new String[] {
            "Valor Fixo", "Preço", "Absolute Breath Index (ABI)", "Acceleration Bands", "Accumulative Swing Index", "ADX", "ADXR", "Algoritmo (Futuros)", 
            "Aroon", "Aroon Oscilador", "Average True Range (ATR)", "Balance of Power (BOP)", "Bandas de ATR", "Bandas de Bollinger", "Bandas de Bollinger (Width)", 
            "Bandas de Bollinger (%B)", "Beta", "Blast Off", "Breadth Thrust", "Canais Donchian", "Canais de Keltner", "Candle Code", "Chaikin Acumulação/Distribuição", 
            "Chaikin Money Flow", "Chaikin Oscilador", "Chaikin Volatilidade", "Chande Momentum Oscilador (CMO)", "Chandelier Exits", "Choppiness", "Climax", 
            "Commodity Channel Index (CCI)", "Connors RSI", "Coppock Curve", "Cotação", "Darvas Box", "Demarker", "Derivative Oscilador", "Deslocamento", 
            "Desvio Padrão", "Detrended Price Oscilador (DPO)", "DT Oscillator", "Ease of Movement", "Elder Impulse System", "Elder Ray Bear Power", "Elder Ray Bull Power", 
            "Elliott Wave", "Elliott Wave Oscilador", "Envelope de Médias", 
            "Estocástico", "Estocástico IFR", "Estocástico Lento", "Estocástico Normal", "Estocástico Rápido", "Estocástico Momentum", "Evolução/Desempenho", "Fechamento Ponderado", 
            "Fisher Transform", "Force Index", "Gap", "High Minus Low (HML)", "Highest", "HiLo Activator", "Ichimoku Cloud", "Índice de Força Relativa (IFR)", "Índice de Massa", 
            "Índice de Volume Negativo", "Índice de Volume Positivo", "Índice Didi", "Inside Bar/Candle", "Intraday Momentum Index (IMI)", "Joe Dinapoli", "Jurik RSX", "Klinger Volume Oscilador (KVO)", 
            "Know Sure Thing (KST)", "Linha de Avanço e Declínio (LAD)", "Lowest", "MACD", "Market Facilitation Index (MFI)", "McClellan Oscilador", 
            "Média Móvel", "MIDAS", "Minimax", "Momentum", "Money Flow", "Movimento Direcional (DI+/DI-)", "Múltiplos Setups", "Negociação/Posição", 
            "On Balance True Range (OBTR)", "On Balance Volume (OBV)", "Operação entre Indicadores", "Padrões de Candlestick", "Pair Trade Beta", "Pair Trade Z-score", 
            "Parabólico SAR", "Pontos de Pivot", "Preço Médio", "Preço Oscilador", "Preço Percentual Oscilador", "Preço ROC", 
            "Preço Típico", "Preço Volume Trend (PVT)", "Qstick", "Rahul Mohindar Oscilador (RMO)", "Random Walk Index (RWI)", "Range Expansion Index (REI)", "RAVI", 
            "Regressão Linear Forecast", "Regressão Linear Intercept", "Regressão Linear R²", "Regressão Linear Slope", "Relative Momentum Index (RMI)", 
            "Relative True Range (RTR)", "Schaff Trend Cycle (STC)", "SMI Ergodic", "SMI Ergodic Oscilador", "Spread", "STIX", "Stop ATR", "Stop SafeZone Downtrend", 
            "Stop SafeZone Uptrend", "Suporte e Resistência", "Swing Index", "Taxa de Volatilidade Schwager", "TPO Profile", "Trade Volume Index (TVI)", "Trend Following", 
            "Trix", "TrixM", "True Range", "True Strenght Index (TSI)", "Ulcer Index", "Ultimate Oscilador", "Vertical Horizontal Filter (VHF)", "Volatilidade Histórica", 
            "Volatilidade Stops", "Volume", "Volume Oscilador", "Volume Percentual Oscilador", "Volume ROC", "Vortex", "VWAP", "VWAP Bands", "Williams %R", "Williams Acumulação/Distribuição", 
            "Williams Alligator", "Williams Fractal", "ZigZag"
        });
        valuePanels = (new IndicatorOptionsPanel[] {
            null,
            new IndicatorOptionsPanel2(new PriceSeries(), true), new ColorOptionsPanel(new AdvanceDeclineIndicator2(), true), new MovingAveragePanel(new AccelerationBandsIndicator(), true), 
            new LimitPanel3(new SwingIndex(1), true), new DirectionalMovementPanel(new AdxIndicator(), true), new DirectionalMovementPanel(new AdxIndicator(1), true), 
            new SignalColorsPanel(new FuturesAlgorithm(), true), new OscillatorPanel(new AroonIndicator(), true), new OscillatorPanel(new AroonIndicator(1), true), 
            new MovingAveragePanel2(new AtrIndicator(), true), new MovingAveragePanel4(new BalanceOfPower(), true), new MovingAveragePanel2(new AtrIndicator(2), true), 
            new MovingAveragePanel3(new BollingerBands(), true), new MovingAveragePanel3(new BollingerBands(1), true), new MovingAveragePanel3(new BollingerBands(2), true), 
            new IndicatorSourcePanel(new BetaIndicator(), true), new LimitPanel(new BlastOffIndicator(), true), new IndexPanel(new BreadthThrust(), true), 
            new BandsParamsPanel(new DonchianChannels(), true), new MovingAverageAtrPanel(new KeltnerChannels(), true), new BollingerPanel(new CandleCodeIndicator(), true), 
            new MovingAveragePanel5(new ChaikinIndicator(1), true), new MovingAveragePanel5(new ChaikinIndicator(), true), new MovingAveragePanel5(new ChaikinIndicator(2), true), 
            new MovingAveragePanel5(new ChaikinIndicator(3), true), new OscillatorLevelsPanel(new CmoIndicator(), true), new AtrStopPanel(new ChandelierExitsIndicator(), true), 
            new LimitsPanel(new ChoppinessIndicator(), true), new HistogramPanel(new AdvanceDeclineIndicator(), true), new LimitPanel2(new CciIndicator(), true), 
            new OscillatorSettingsPanel(new ConnorsRsi(), true), new RocPanel(new CoppockCurve(), true), new PriceIndicatorPanel(new PeriodPrice(), true), 
            new ColorPickerPanel2(new DarvasBox(), true), new LevelsPanel(new DeMarkerIndicator(), true), new RsiSettingsPanel(new DerivativeOscillator(), true), 
            new ReferencePanel(new SmoothingIndicator(), true), new MovingAverageSettingsPanel(new StdDevIndicator(), true), new MovingAverageSettingsPanel2(new HistogramIndicator(), true), 
            new StochasticParamsPanel(new DoubleStochastic(), true), new RuleIndicatorParamsPanel(new EaseOfMovement(), true), new MacdSettingsPanel(new ElderImpulse(), true), 
            new PeriodsSettingsPanel(new ElderRay(1), true), new PeriodsSettingsPanel(new ElderRay(), true), new ElliottWavePanel(new ElliottWave(), true), 
            new MovingAverageSettingsPanel3(new ElliottOscillator(), true), new MovingAveragePanel8(new Envelope(), true), new StochasticPanel(new Stochastic(), true), 
            new RsiSettingsPanel2(new RsiIndicator(1), true), new StochasticPanel(new Stochastic(14, 3), true), new StochasticPanel(new Stochastic(14, 1), true), 
            new StochasticPanel(new Stochastic(14, 1), true), new TwoAveragePanel(new StochasticMomentum(), true), new ColorOnlyPanel(new EvolutionIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(2), true), new HistogramPanel2(new FisherTransform(), true), new MomentumPanel(new ForceIndex(), true), 
            new PatternPanel(new GapIndicator(), true), new ColorPanel(new HighMinusLowIndicator(), true), new BandsParamsPanel(new DonchianChannels(20, 1), true), 
            new LinePanel(new HiLoIndicator(), true), new ColorPeriodPanel(new IchimokuIndicator(), true), new RsiSettingsPanel2(new RsiIndicator(), true), 
            new PeriodsConfigPanel(new MassIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(), true), new BaseValuePanel(new VolumeIndexIndicator(1), true), 
            new MultiPeriodSettingsPanel(new HistogramIndicator2(), true), new ColorRulePanel(new InsideBarIndicator(), true), new RsiSettingsPanel3(new ImiIndicator(), true), 
            new HistogramColorPanel(new DinapoliIndicator(), true), new OscillatorSettingsPanel2(new JurikRsx(), true), new HistogramIndicatorPanel(new KlingerOscillator(), true), 
            new RocPanel2(new KnowSureThing(), true), new IndexPanel2(new AdvanceDeclineLine(), true), new BandsParamsPanel(new DonchianChannels(20, 2), true), 
            new MovingAverageConfigPanel(new MacdIndicator(), true), new HistogramEditor(new MfiHistogram(), true), new IndexConfigPanel(new McClellanIndicator(), true), 
            new MovingAverageEditor(new MovingAverage(), true), new StartDateEditor(new AnchoredAverage(), true), new MaxMinLinesPanel(new MinimaxIndicator(), true), 
            new SinglePeriodPanel(new MomentumIndicator(), true), new OverboughtOversoldPanel(new MoneyFlowIndex(), true), new DirectionalIndexSettingsPanel(new DiIndicator(), true), 
            new AnnotationPanel(new SignalCountIndicator(), true), new PositionPanel(new TradePositionIndicator(), true), new FirstRulePanel(new OnBalanceTrueRangeIndicator(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(ChartCategory.OBV), true, true), new IndicatorOperandPanel(new ArithmeticIndicator(), true), 
            new IndicatorColorPanel(new CandlePatternIndicator(), true), new AssetPeriodPanel(new PairTradeBetaIndicator(), true), new PeriodIndicatorPanel(new PairTradeZScoreIndicator(), true), 
            new ParabolicSarPanel(new ParabolicSar(), true), new PriceLinesSettingsPanel(new PivotPoints(), true), new SingleColorSettingsPanel(new PriceTypeIndicator(), true), 
            new MovingAveragePanel7(new OscillatorIndicator(), true), new MovingAverageSettingsPanel4(new PercentOscillator(), true), new SourcePanel(new PriceRocIndicator(), true), 
            new SingleColorSettingsPanel(new PriceTypeIndicator(1), true), new SingleColorRulePanel(new PriceVolumeTrend(), true), new MovingAverageConfigPanel2(new Qstick(), true), 
            new HistogramPanel3(new RmoIndicator(), true), new ChannelPanel(new RwiIndicator(), true), new StochasticConfigPanel(new REIndicator(), true), 
            new CrossoverConfigPanel(new RaviIndicator(), true), new SourceLinePanel(new LinearRegression(), true), new SourceLinePanel(new LinearRegression(1), true), 
            new SourceLinePanel(new LinearRegression(2), true), new SourceLinePanel(new LinearRegression(3), true), new MomentumPanel2(new RmiIndicator(), true), 
            new RtrIndicatorPanel(new RtrIndicator(), true), new DualPeriodOscillatorPanel(new StcIndicator(), true), new MovingAverageOptionsPanel(new ErgodicIndicator(), true), 
            new MovingAverageOptionsPanel(new ErgodicIndicator(1), true), new PriceSourceOptionsPanel(new SpreadIndicator(), true), new IndexMovingAveragePanel(new AdvanceDeclineLine2(), true), 
            new ChannelPanel2(new AtrStop(), true), new BollingerPanel2(new SafeZoneStop(1), true), new BollingerPanel2(new SafeZoneStop(0), true), 
            new SupportLevelPanel(new SupportResistance(), true), new LimitPanel3(new SwingIndex(), true), new PeriodColorSettingsPanel(new SchwagerVolatility(), true), 
            new MarketProfileSettingsPanel(new TpoProfile(), true), new MinVariationPanel(new TviIndicator(), true), new IndicatorRulePanel(new TrendFollowing(), true), 
            new MovingAveragePanel9(new TrixIndicator(), true), new MovingAveragePanel9(new TrixIndicator(1), true), new MovingAveragePanel2(new AtrIndicator(1), true), 
            new DualPeriodPanel(new TsiIndicator(), true), new PeriodsPanel(new UlcerIndexIndicator(), true), new BandsPanel(new UltimateOscillator(), true), 
            new PriceTypePanel(new VhfIndicator(), true), new OptionsPanel(new HistoricalVolatility(), true), new AtrMovingAveragePanel(new VolatilityStops(), true), 
            new VolumeIndicatorPanel(new VolumeIndicator(false), false, true), new MovingAveragePanel7(new OscillatorIndicator(1), true), new MovingAverageSettingsPanel4(new PercentOscillator(1), true), 
            new VolumeSettingsPanel(new VolumeRoc(), true), new LevelsSettingsPanel(new Vortex(), true), new PeriodSettingsPanel(new Vwap(), true), 
            new VwapSettingsPanel(new VwapBands(), true), new OscillatorSettingsPanel3(new WilliamsRIndicator(), true), new IndicatorColorPanel2(new WilliamsADIndicator(), true), 
            new MovingAveragePanel10(new AlligatorIndicator(), true), new SeriesColorPanel(new FractalIndicator(), true), new LimitVariationPanel(new ZigZagIndicator(), true)
        });
        // Registration happens before init, so the static getters already answer while init and
        // its first loadRule are running.
        if(instance == null)
            instance = this;
        // init must come after every table is filled, because it copies the name arrays into the
        // combos and its closing loadRule reads the panel arrays.
        init();
    }

    /**
     * Returns the registered dialog's own array, not a copy, or null when no dialog has been
     * constructed yet. Writing into the returned array changes what that dialog shows.
     */
    static String[] getIndicatorNames() {
        if(instance != null)
            return instance.indicatorNames;
        else
            return null;
    }

    /**
     * Same array object the registered dialog uses, including any slot loadRule has replaced with
     * a rule's legend panel; null before any dialog exists.
     */
    static IndicatorOptionsPanel[] getIndicatorPanels() {
        if(instance != null)
            return instance.indicatorPanels;
        else
            return null;
    }

    /**
     * Right-side labels of the registered dialog, with "Valor Fixo" at index 0; null before any
     * dialog exists.
     */
    static String[] getValueNames() {
        if(instance != null)
            return instance.valueNames;
        else
            return null;
    }

    /**
     * Right-side panels of the registered dialog; index 0 is null, so callers walking it meet a
     * null first. Returns null before any dialog exists.
     */
    static IndicatorOptionsPanel[] getValuePanels() {
        if(instance != null)
            return instance.valuePanels;
        else
            return null;
    }

    /**
     * Creates and places every widget with absolute bounds, fills the combos, wires the listeners
     * and centres the window. It finishes by loading an empty rule. It runs once per dialog, from
     * the Window constructor; calling it again would add a second set of widgets.
     */
    private void init() {
        // Modal, so a caller's setVisible(true) blocks until the dialog hides itself on OK, Cancel
        // or Esc.
        setModal(true);
        // Null layout: every component below is positioned by setBounds, and the 748 by 430 window
        // size is fixed to match.
        setLayout(null);
        setSize(748, 430);
        setResizable(false);
        addWindowListener(this);
        getContentPane().setBackground(backgroundColor);
        // The keys work whichever child has focus. actionPerformed matches the "ESC" and
        // "ENTER" commands together with the root pane as source.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        indicatorCombo = new JComboBox();
        valueCombo = new JComboBox();
        adjustTypeCombo = new JComboBox();
        adjustTypeCombo2 = new JComboBox();
        conditionCombo = new JComboBox();
        timeframeCombo = new JComboBox();
        groupCombo = new JComboBox();
        positionCombo = new JComboBox();
        referenceCandleField = new JTextField();
        referenceCandleField2 = new JTextField();
        adjustValueField = new JTextField();
        adjustValueField2 = new JTextField();
        leftParamsPanel = new JPanel();
        leftParamsPanel.setLayout(null);
        leftParamsPanel.setOpaque(false);
        // The two parameter boxes share one layout. The child widgets use identical bounds in
        // both, and only the box's own x offset (12 on the left, 442 on the right) separates them.
        leftParamsPanel.setBounds(12, 106, 286, 249);
        leftParamsPanel.setBorder(new TitledBorder("Parâmetros"));
        rightParamsPanel = new JPanel();
        rightParamsPanel.setLayout(null);
        rightParamsPanel.setOpaque(false);
        rightParamsPanel.setBounds(442, 106, 286, 249);
        rightParamsPanel.setBorder(new TitledBorder("Parâmetros"));
        fixedValuePanel = new JPanel();
        fixedValuePanel.setLayout(null);
        fixedValuePanel.setOpaque(false);
        // Offset 7,7 inside the right parameter box, where an options panel would otherwise sit.
        fixedValuePanel.setBounds(7, 7, 280, 300);
        JLabel label;
        (label = new JLabel("Valor")).setBounds(10, 15, 120, 14);
        // The input filters here and below take numeric arguments that differ between fields; the
        // parsing done later still goes through validateInput and the UiUtils readers.
        fixedValueField = new JTextField();
        fixedValueField.addKeyListener(new TextInputFilter(14, true, true));
        fixedValueField.setBounds(10, 30, 120, 20);
        fixedValuePanel.add(label);
        fixedValuePanel.add(fixedValueField);
        indicatorLabelField = new JTextField();
        // Read-only: these fields only display the name of the series each side is calculated
        // from, and they change through the configure buttons or a new combo selection.
        indicatorLabelField.setEditable(false);
        valueLabelField = new JTextField();
        valueLabelField.setEditable(false);
        configureButton = new JButton("...");
        configureButton.setToolTipText("Configurar");
        configureButton.addActionListener(this);
        configureButton2 = new JButton("...");
        configureButton2.setToolTipText("Configurar");
        configureButton2.addActionListener(this);
        // Reference candle fields get one filter, the adjust value fields another; both sides of
        // the form receive the same settings.
        referenceCandleField.addKeyListener(new TextInputFilter(3, false));
        referenceCandleField2.addKeyListener(new TextInputFilter(3, false));
        adjustValueField.addKeyListener(new TextInputFilter(12, true, true));
        adjustValueField2.addKeyListener(new TextInputFilter(12, true, true));
        String referenceTooltip, adjustTypeTooltip, adjustValueTooltip;
        // One tooltip text per kind of widget, built once and shared by the left and right copies.
        referenceCandleField.setToolTipText(referenceTooltip = (new StringBuilder()).append("Candle/Barra de ").append("referência ").append("(0 = atual/").append("último, 1 = anterior, etc.)").toString());
        referenceCandleField2.setToolTipText(referenceTooltip);
        adjustTypeCombo.setToolTipText(adjustTypeTooltip = (new StringBuilder()).append("Tipo do ajuste aplicado ao resultado d").append("a expressão: ").append("multiplicar, dividir, somar ou subtrair").toString());
        adjustTypeCombo2.setToolTipText(adjustTypeTooltip);
        adjustValueField.setToolTipText(adjustValueTooltip = (new StringBuilder()).append("Valor do ajuste aplicado ao resultado da ex").append("pressão").toString());
        adjustValueField2.setToolTipText(adjustValueTooltip);
        // Labels for both sides and the centre column. Their bounds are set inline below, and the
        // side labels go into the parameter boxes while the rest go onto the content pane.
        JLabel indicatorLabel, valueLabel, leftSourceLabel, rightSourceLabel, conditionLabel, leftPositionLabel, 
               rightPositionLabel, leftAdjustLabel, rightAdjustLabel, leftValueLabel, rightValueLabel, priceOptionLabel;
        (indicatorLabel = new JLabel("Indicador")).setBounds(14, 12, 282, 14);
        (valueLabel = new JLabel((new StringBuilder()).append("Valor Fixo ou ").append("Indicador").toString())).setBounds(444, 12, 282, 14);
        (leftSourceLabel = new JLabel("Calcular a partir de...")).setBounds(14, 55, 246, 14);
        (rightSourceLabel = new JLabel("Calcular a partir de...")).setBounds(444, 55, 246, 14);
        (conditionLabel = new JLabel("Condição")).setBounds(310, 12, 120, 14);
        (leftPositionLabel = new JLabel("Posição (ref.)")).setBounds(17, 201, 75, 14);
        (leftAdjustLabel = new JLabel("Ajuste")).setBounds(104, 201, 76, 14);
        (leftValueLabel = new JLabel("Valor")).setBounds(194, 201, 75, 14);
        (rightPositionLabel = new JLabel("Posição (ref.)")).setBounds(17, 201, 75, 14);
        (rightAdjustLabel = new JLabel("Ajuste")).setBounds(104, 201, 76, 14);
        (rightValueLabel = new JLabel("Valor")).setBounds(194, 201, 75, 14);
        (priceOptionLabel = new JLabel("Opção de Preço")).setBounds(310, 307, 120, 14);
        (periodLabel = new JLabel("Período")).setBounds(310, 55, 120, 14);
        (groupLabel = new JLabel("Grupo")).setBounds(310, 98, 120, 14);
        (assetLabel = new JLabel()).setBounds(310, 192, 120, 14);
        (priceLabel = new JLabel()).setBounds(310, 210, 120, 14);
        // Left column starts at x 14, centre column at 310 and right column at 444. The configure
        // buttons sit just right of the read-only name fields they relate to.
        indicatorCombo.setBounds(14, 27, 282, 20);
        valueCombo.setBounds(444, 27, 282, 20);
        conditionCombo.setBounds(310, 27, 120, 20);
        indicatorLabelField.setBounds(14, 70, 246, 20);
        configureButton.setBounds(267, 69, 30, 22);
        valueLabelField.setBounds(444, 70, 246, 20);
        configureButton2.setBounds(697, 69, 30, 22);
        referenceCandleField.setBounds(17, 216, 75, 20);
        adjustTypeCombo.setBounds(104, 216, 78, 20);
        adjustValueField.setBounds(194, 216, 75, 20);
        referenceCandleField2.setBounds(17, 216, 75, 20);
        adjustTypeCombo2.setBounds(104, 216, 78, 20);
        adjustValueField2.setBounds(194, 216, 75, 20);
        timeframeCombo.setBounds(310, 70, 120, 20);
        groupCombo.setBounds(310, 113, 120, 20);
        positionCombo.setBounds(310, 322, 120, 20);
        // Item order is the stored code: on OK the selected index becomes rule.leftOp or
        // rule.rightOp, so 0 none, 1 multiply, 2 divide, 3 add and 4 subtract. loadRule selects by
        // the same number.
        adjustTypeCombo.addItem("Nenhum");
        adjustTypeCombo.addItem("Multiplicar");
        adjustTypeCombo.addItem("Dividir");
        adjustTypeCombo.addItem("Somar");
        adjustTypeCombo.addItem("Subtrair");
        adjustTypeCombo2.addItem("Nenhum");
        adjustTypeCombo2.addItem("Multiplicar");
        adjustTypeCombo2.addItem("Dividir");
        adjustTypeCombo2.addItem("Somar");
        adjustTypeCombo2.addItem("Subtrair");
        // Display order differs from the rule.comparison codes. loadRule and actionPerformed
        // translate with the table 0 Igual, 1 Diferente, 2 Menor, 3 Maior, 4 Menor ou igual, 5
        // Maior ou igual.
        conditionCombo.addItem("Igual");
        conditionCombo.addItem("Diferente");
        conditionCombo.addItem("Maior");
        conditionCombo.addItem("Maior ou igual");
        conditionCombo.addItem("Menor");
        conditionCombo.addItem("Menor ou igual");
        // Default shown for a new rule is "Maior ou igual", which is stored as comparison code 5.
        conditionCombo.setSelectedIndex(3);
        // Index equals rule.group, so "Nenhum" is 0 and groups 1 to 8 keep their own numbers.
        groupCombo.addItem("Nenhum");
        groupCombo.addItem("1");
        groupCombo.addItem("2");
        groupCombo.addItem("3");
        groupCombo.addItem("4");
        groupCombo.addItem("5");
        groupCombo.addItem("6");
        groupCombo.addItem("7");
        groupCombo.addItem("8");
        groupCombo.setMaximumRowCount(10);
        groupCombo.setSelectedIndex(0);
        // Index equals rule.extra, covering 0 to 6.
        positionCombo.addItem("Nenhuma");
        positionCombo.addItem("Lado direito");
        positionCombo.addItem("Lado esquerdo");
        positionCombo.addItem("Gain: lado dir.");
        positionCombo.addItem("Gain: lado esq.");
        positionCombo.addItem("Loss: lado dir.");
        positionCombo.addItem("Loss: lado esq.");
        positionCombo.setSelectedIndex(0);
        indicatorCombo.setMaximumRowCount(20);
        valueCombo.setMaximumRowCount(20);
        timeframeCombo.setMaximumRowCount(25);
        // The combos are filled before any listener is attached, so adding the items fires no
        // actionPerformed calls.
        for(int i = 0; i < indicatorNames.length; i++)
            indicatorCombo.addItem(indicatorNames[i]);

        for(int i = 0; i < valueNames.length; i++)
            valueCombo.addItem(valueNames[i]);

        for(int i = 0; i < timeframeNames.length; i++)
            timeframeCombo.addItem(timeframeNames[i]);

        // From here on every selection change, including the ones loadRule makes, runs the
        // matching branch of actionPerformed.
        indicatorCombo.addActionListener(this);
        valueCombo.addActionListener(this);
        timeframeCombo.addActionListener(this);
        adjustTypeCombo.addActionListener(this);
        adjustTypeCombo2.addActionListener(this);
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(652, 366, 75, 24);
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(565, 366, 75, 24);
        leftParamsPanel.add(leftPositionLabel);
        leftParamsPanel.add(leftAdjustLabel);
        leftParamsPanel.add(leftValueLabel);
        leftParamsPanel.add(referenceCandleField);
        leftParamsPanel.add(adjustTypeCombo);
        leftParamsPanel.add(adjustValueField);
        rightParamsPanel.add(rightPositionLabel);
        rightParamsPanel.add(rightAdjustLabel);
        rightParamsPanel.add(rightValueLabel);
        rightParamsPanel.add(referenceCandleField2);
        rightParamsPanel.add(adjustTypeCombo2);
        rightParamsPanel.add(adjustValueField2);
        add(indicatorLabel);
        add(conditionLabel);
        add(valueLabel);
        add(indicatorCombo);
        add(conditionCombo);
        add(valueCombo);
        add(leftSourceLabel);
        add(periodLabel);
        add(rightSourceLabel);
        add(indicatorLabelField);
        add(configureButton);
        add(timeframeCombo);
        add(valueLabelField);
        add(configureButton2);
        add(leftParamsPanel);
        add(groupLabel);
        add(groupCombo);
        add(priceOptionLabel);
        add(positionCombo);
        add(assetLabel);
        add(priceLabel);
        add(rightParamsPanel);
        add(cancelButton);
        add(okButton);
        Rectangle bounds;
        Dimension screenSize;
        // Centres the window on the screen: on a 1920 by 1080 screen the 748 by 430 dialog lands
        // at x (1920 - 748) / 2 = 586 and y (1080 - 430) / 2 = 325.
        setLocation(((screenSize = getToolkit().getScreenSize()).width - (bounds = getBounds()).width) / 2, (screenSize.height - bounds.height) / 2);
        UiUtils.applyFonts(this);
        // At this point asset, rule and rules are still null, so this runs the insert path. The
        // combo selections it makes fire the handlers, which show the Preço panel on the left and
        // the fixed value box on the right.
        loadRule(asset, rule, rules);
    }

    /**
     * Copies one rule into the form, or prepares an empty one when rule1 is null, and resets all
     * per-showing state. It can be called again before each showing; the same widgets are reused.
     * The combo selections made here fire actionPerformed, so several values are assigned after
     * the selection precisely because the handler would otherwise overwrite them.
     */
    final void loadRule(Asset asset1, Rule rule1, ArrayList arraylist) {
        asset = asset1;
        rule = rule1;
        rules = arraylist;
        // Per-showing state is cleared first so nothing from the previous rule survives into this
        // one.
        confirmed = false;
        editIndex = -1;
        source1 = null;
        source2 = null;
        priceSource1 = null;
        priceSource2 = null;
        // Insert mode: a new Rule gets its defaults, and both combos go to index 0, which fires
        // the handlers that show the Preço panel and the fixed value box.
        if(rule == null) {
            setTitle("Inserir regra");
            rule = new Rule();
            indicatorCombo.setSelectedIndex(0);
            valueCombo.setSelectedIndex(0);
            fixedValueField.setText("");
        } else {
            setTitle("Alterar regra");
            // Finds where the edited rule sits in the list by equals. The first equal entry wins,
            // and the loop stops as soon as editIndex is set.
            if(rules != null && rules.size() > 0) {
                for(int i = 0; i < rules.size() && editIndex == -1; i++)
                    if(rule.equals(rules.get(i)))
                        editIndex = i;

            }
            // Locates the panel slot for each side by comparing the rule's indicators with each
            // panel's settings; -1 means no panel matched.
            int i = indexOfSource(indicatorPanels, rule.leftIndicator);
            int j = indexOfSource(valuePanels, rule.rightIndicator);
            if(i >= 0) {
                // The stored shift is applied to the indicator before a legend panel is built from
                // it, so the new panel is created from the indicator with that index set.
                rule.leftIndicator.setCurrentIndex(rule.leftShift);
                // The rule's own legend panel replaces the stock panel in this slot and stays
                // there after the dialog closes.
                indicatorPanels[i] = rule.leftIndicator.createLegend(true);
                // This selection fires the indicator handler, which sets source1 to null and
                // rewrites the name field, so source1 and the label are worked out only after it.
                indicatorCombo.setSelectedIndex(i);
                // A locked indicator takes its source from the first rule in the list, re-pointed
                // at this rule's current index; otherwise the rule's saved leftLine is used.
                if(rule.leftIndicator.isLocked() && rules != null && rules.size() > 0) {
                    source1 = ((Rule)rules.get(0)).leftIndicator;
                    if(source1 != null && rule.leftIndicator != null)
                        source1.setSourceIndex(rule.leftIndicator.getCurrentIndex());
                } else {
                    source1 = rule.leftLine;
                }
                // Name shown: the source's display name, or its built title when it is a
                // PriceSeries or has an empty name. With no source, "Preço" appears for any
                // non-bar indicator past index 0, and the field is blank otherwise.
                if(source1 != null) {
                    String name = source1.getDisplayName();
                    if(source1 instanceof PriceSeries || name == null || name.length() == 0)
                        name = source1.buildTitle();
                    indicatorLabelField.setText(name);
                } else if(i > 0 && !rule.leftIndicator.isBar())
                    indicatorLabelField.setText("Preço");
                else
                    indicatorLabelField.setText("");
                // A panel host is marked dirty when the side is calculated from price, meaning no
                // source or a PriceSeries source.
                if((indicatorPanels[i] instanceof SettingsPanelHost)) {
                    boolean preco = source1 == null || source1 instanceof PriceSeries;
                    ((SettingsPanelHost)indicatorPanels[i]).setDirty(preco);
                }
            }
            // The right side mirrors the left, with the configure threshold shifted by one because
            // index 0 is the fixed value.
            if(j >= 0) {
                rule.rightIndicator.setCurrentIndex(rule.rightShift);
                valuePanels[j] = rule.rightIndicator.createLegend(true);
                valueCombo.setSelectedIndex(j);
                // The lock test here reads the left indicator's flag, the same one the left side
                // uses, and takes the source from the first rule's left indicator.
                if(rule.leftIndicator.isLocked() && rules != null && rules.size() > 0) {
                    source2 = ((Rule)rules.get(0)).leftIndicator;
                    if(source2 != null && rule.rightIndicator != null)
                        source2.setSourceIndex(rule.rightIndicator.getCurrentIndex());
                } else {
                    source2 = rule.rightLine;
                }
                // Without a saved source, a right index above 4 rebuilds one from the left
                // indicator. A right current index of 7 gives a new instance of the left indicator
                // with source index 7 - 5 = 2. This does not happen for a PriceSeries on the left.
                if(source2 == null && !(rule.leftIndicator instanceof PriceSeries) && rule.rightIndicator.getCurrentIndex() > 4) {
                    source2 = rule.leftIndicator.newInstance();
                    source2.setSourceIndex(rule.rightIndicator.getCurrentIndex() - 5);
                }
                // Same naming rule as the left side; with no source, "Preço" appears for any
                // non-bar indicator past index 1.
                if(source2 != null) {
                    String name = source2.getDisplayName();
                    if(source2 instanceof PriceSeries || name == null || name.length() == 0)
                        name = source2.buildTitle();
                    valueLabelField.setText(name);
                } else if(j > 1 && !rule.rightIndicator.isBar())
                    valueLabelField.setText("Preço");
                else
                    valueLabelField.setText("");
                if((valuePanels[j] instanceof SettingsPanelHost)) {
                    boolean preco = source2 == null || source2 instanceof PriceSeries;
                    ((SettingsPanelHost)valuePanels[j]).setDirty(preco);
                }
            } else {
                // No matching right panel, including a rule whose rightIndicator is null, is shown
                // as a fixed value.
                valueCombo.setSelectedIndex(0);
                // Uses the default locale, so 12.5 becomes "12.5000" or "12,5000" before trimming.
                // validateInput and the float readers accept the comma form because it is replaced
                // with a dot before parsing.
                fixedValueField.setText(UiUtils.trimTrailingZeros(String.format("%1.4f", new Object[] {
                    Float.valueOf(rule.constant)
                })));
                valueLabelField.setText("");
            }
            // Loaded only when editing; the insert path leaves both null from the reset above.
            priceSource1 = rule.leftLevel;
            priceSource2 = rule.rightLevel;
            // Converts the stored code to its combo position: 2 selects "Menor" at 4, 3 "Maior" at
            // 2, 4 "Menor ou igual" at 5 and 5 "Maior ou igual" at 3. A code outside 0 to 5 leaves
            // the previous selection.
            if(rule.comparison == 0)
                conditionCombo.setSelectedIndex(0);
            else
            if(rule.comparison == 1)
                conditionCombo.setSelectedIndex(1);
            else
            if(rule.comparison == 2)
                conditionCombo.setSelectedIndex(4);
            else
            if(rule.comparison == 3)
                conditionCombo.setSelectedIndex(2);
            else
            if(rule.comparison == 4)
                conditionCombo.setSelectedIndex(5);
            else
            if(rule.comparison == 5)
                conditionCombo.setSelectedIndex(3);
        }
        // Cleared first so a call without an asset does not keep the previous asset's text.
        assetLabel.setText("");
        priceLabel.setText("");
        if(asset != null) {
            // The price line is filled only when the cache returns a record for the asset code. It
            // shows that record's finalCapital with grouping and two decimals, for example 1234.5
            // as "1,234.50" in an English locale.
            TradeRecord tradeRecord = HistoryCache.getInstrument(asset.code);
            assetLabel.setText(String.format("Ativo: %s", new Object[] {
                asset.code
            }));
            if(tradeRecord != null)
                priceLabel.setText(String.format("Preço: %,.2f", new Object[] {
                    tradeRecord.finalCapital
                }));
        }
        // Reference candles as plain integers: 0 is the current candle and 1 the previous one, as
        // the tooltip says.
        referenceCandleField.setText(Integer.toString(rule.leftOffset));
        referenceCandleField2.setText(Integer.toString(rule.rightOffset));
        // These selections fire the adjust handlers, which overwrite the value fields with "1",
        // "0" or blank, so the stored factors are written afterwards. When the value combo is on
        // "Valor Fixo", the right handler forces its combo back to 0.
        adjustTypeCombo.setSelectedIndex(rule.leftOp);
        adjustTypeCombo2.setSelectedIndex(rule.rightOp);
        // Factors are shown with three decimals before trimming, so 2.5 becomes "2.500" (or
        // "2,500") first. With no adjustment the field stays empty.
        if(rule.leftOp != 0)
            adjustValueField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", new Object[] {
                Float.valueOf(rule.leftFactor)
            })));
        else
            adjustValueField.setText("");
        if(rule.rightOp != 0)
            adjustValueField2.setText(UiUtils.trimTrailingZeros(String.format("%1.3f", new Object[] {
                Float.valueOf(rule.rightFactor)
            })));
        else
            adjustValueField2.setText("");
        // group and extra are used directly as indices; a value outside the combo's item count
        // makes JComboBox throw IllegalArgumentException.
        groupCombo.setSelectedIndex(rule.group);
        positionCombo.setSelectedIndex(rule.extra);
        int i;
        // Frequency index 19 means a tick timeframe and 18 a custom minute one; both are shown as
        // a single extra entry at index 20. Any other valid index is selected directly, and that
        // selection fires the timeframe handler, which removes a leftover entry past index 19 and
        // records the index, unless it equals lastTimeframeIndex. An index of -1 or past the end
        // leaves the combo unchanged.
        if((i = SeriesConfig.indexOfFrequency(rule.periodicity)) == 19) {
            try {
                // Raised so the removals and selections below do not reach the timeframe handler
                // and start a picker thread.
                updatingTimeframe = true;
                // Drops any custom entry left from an earlier load, removing at most 10 items so
                // only the 20 fixed labels remain before the new entry is added.
                for(int j = 0; timeframeCombo.getItemCount() > 20 && j < 10; j++)
                    timeframeCombo.removeItemAt(timeframeCombo.getItemCount() - 1);

                // A customValue of 1 gives "1 tick", and 50 gives "50 ticks"; the word "tick" in
                // the label is what OK later looks for.
                if(rule.customValue == 1)
                    timeframeCombo.addItem("1 tick");
                else
                    timeframeCombo.addItem(String.format("%d ticks", new Object[] {
                        Integer.valueOf(rule.customValue)
                    }));
                // The custom entry is item 20 because the list was cut back to exactly 20 items
                // just above.
                timeframeCombo.setSelectedIndex(20);
                customTicks = rule.customValue;
                lastTimeframeIndex = timeframeCombo.getSelectedIndex();
            }
            finally {
                // Lowered in finally so a failure while rebuilding the combo does not leave the
                // handler switched off.
                updatingTimeframe = false;
            }
        } else
        if(i == 18) {
            try {
                updatingTimeframe = true;
                for(int j = 0; timeframeCombo.getItemCount() > 20 && j < 10; j++)
                    timeframeCombo.removeItemAt(timeframeCombo.getItemCount() - 1);

                timeframeCombo.addItem(String.format("%d minutos", new Object[] {
                    Integer.valueOf(rule.customValue)
                }));
                timeframeCombo.setSelectedIndex(20);
                customTicks = rule.customValue;
                lastTimeframeIndex = timeframeCombo.getSelectedIndex();
            }
            finally {
                updatingTimeframe = false;
            }
        } else
        if(i >= 0 && i < timeframeCombo.getItemCount())
            timeframeCombo.setSelectedIndex(i);
    }

    /**
     * Returns the first slot whose panel settings have the same getFactor() result as series. When
     * both are ValueProvider, their getValue() results must also be equal. Null slots such as
     * valuePanels[0] are skipped. A null array or series, or no match, gives -1.
     */
    private static int indexOfSource(IndicatorOptionsPanel panels[], ChartSeries series) {
        int i = -1;
        if(panels != null && series != null) {
            for(int j = 0; j < panels.length && i == -1; j++) {
                ChartSeries panelSeries = null;
                if(panels[j] != null)
                    panelSeries = panels[j].getSettings();
                // The getValue comparison applies only when both objects implement ValueProvider;
                // if either does not, the factor alone decides the match.
                if(panelSeries != null && panelSeries.getFactor() == series.getFactor()
                        && (!(panelSeries instanceof ValueProvider) || !(series instanceof ValueProvider)
                        || ((ValueProvider) panelSeries).getValue() == ((ValueProvider) series).getValue()))
                    i = j;
            }
        }
        return i;
    }

    /**
     * Replaces the options panel shown in a parameter box. A null panel stands for "Valor Fixo"
     * and shows the fixed value box instead. Each newly shown panel is re-initialised with onHide,
     * then refresh, then made visible and given this dialog as owner.
     */
    private void showPanel(JPanel jpanel, IndicatorOptionsPanel b) {
        // Removes JPanel children from the end of the list, hiding each before removal, and stops
        // at the first child that is not a JPanel. The labels, fields and combo put there by init
        // are not JPanels, so they stay.
        for(; jpanel.getComponentCount() > 0 && (jpanel.getComponent(jpanel.getComponentCount() - 1) instanceof JPanel); jpanel.remove(jpanel.getComponentCount() - 1))
            jpanel.getComponent(jpanel.getComponentCount() - 1).setVisible(false);

        if(b != null) {
            jpanel.add(b);
            b.onHide();
            b.refresh();
            b.setVisible(true);
            b.setOwner(this);
            // A panel host shown this way is marked dirty unconditionally; loadRule and the
            // configure buttons later narrow it to whether the side uses price.
            if((b instanceof SettingsPanelHost))
                ((SettingsPanelHost)b).setDirty(true);
        } else {
            // The same fixedValuePanel object is reused every time, keeping the text typed into
            // it.
            jpanel.add(fixedValuePanel);
            fixedValuePanel.setVisible(true);
        }
        // Fonts are applied again because the children just added have not yet been through
        // UiUtils.applyFonts.
        UiUtils.applyFonts(leftParamsPanel);
        UiUtils.applyFonts(rightParamsPanel);
    }

    /**
     * Checks the form in order: left panel, then the right panel or the fixed value, then each
     * adjustment. It warns and focuses the first problem and returns false there, so only one
     * message appears per OK.
     */
    private boolean validateInput() {
        int i;
        // The left panel has no null slot, so its own isInputValid decides. When the panel
        // supplies a text field, focus goes there.
        if((i = indicatorCombo.getSelectedIndex()) >= 0 && i < indicatorPanels.length && !indicatorPanels[i].isInputValid()) {
            showWarning(indicatorPanels[i].getMessage());
            if(indicatorPanels[i].getTextField() != null)
                indicatorPanels[i].getTextField().requestFocus();
            return false;
        }
        // Only a right index above 0 validates a panel. Index 0, a -1 selection or an index past
        // the array all fall into the fixed value checks.
        if((i = valueCombo.getSelectedIndex()) > 0 && i < valuePanels.length) {
            if(!valuePanels[i].isInputValid()) {
                showWarning(valuePanels[i].getMessage());
                if(valuePanels[i].getTextField() != null)
                    valuePanels[i].getTextField().requestFocus();
                return false;
            }
        } else {
            if(!UiUtils.requireText(this, fixedValueField, "É necessário especificar o valor fixo."))
                return false;
            try {
                // Parsed only to test it; a comma becomes a dot first, so "1,5" parses as 1.5
                // while "abc" or "1.2.3" fail and show the warning.
                Float.parseFloat(fixedValueField.getText().replace(',', '.'));
            }
            catch(Exception exception) {
                showWarning("Valor fixo é inválido.");
                fixedValueField.requestFocus();
                return false;
            }
        }
        // A chosen adjustment needs a value. Only division (index 2) parses it here, to reject
        // zero: "0,00" becomes 0.0 and is refused. Multiplication by 0, or text that fails to
        // parse for the other types, is not checked here.
        if(adjustTypeCombo.getSelectedIndex() > 0) {
            if(!UiUtils.requireText(this, adjustValueField, "É necessário especificar o valor do ajuste."))
                return false;
            if(adjustTypeCombo.getSelectedIndex() == 2)
                try {
                    if(Float.parseFloat(adjustValueField.getText().replace(',', '.')) == 0.0F) {
                        showWarning("O valor de ajuste não pode ser 0.");
                        adjustValueField.requestFocus();
                        return false;
                    }
                }
                catch(Exception exception) {
                    showWarning("Valor de ajuste inválido.");
                    adjustValueField.requestFocus();
                    return false;
                }
        }
        // Same checks as the left adjustment, for the right side's widgets.
        if(adjustTypeCombo2.getSelectedIndex() > 0) {
            if(!UiUtils.requireText(this, adjustValueField2, "É necessário especificar o valor do ajuste."))
                return false;
            if(adjustTypeCombo2.getSelectedIndex() == 2)
                try {
                    if(Float.parseFloat(adjustValueField2.getText().replace(',', '.')) == 0.0F) {
                        showWarning("O valor de ajuste não pode ser 0.");
                        adjustValueField2.requestFocus();
                        return false;
                    }
                }
                catch(Exception exception) {
                    showWarning("Valor de ajuste inválido.");
                    adjustValueField2.requestFocus();
                    return false;
                }
        }
        return true;
    }

    /**
     * Modal message box titled "Atenção" with the information icon; it blocks until the user
     * dismisses it.
     */
    private void showWarning(String s) {
        JOptionPane.showMessageDialog(this, s, "Atenção", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Single handler for every button, combo and key binding of the dialog, chosen by event
     * source. Esc and Enter arrive with the root pane as source and the commands "ESC" and
     * "ENTER".
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        String cmd = e.getActionCommand();
        // Cancel and Esc only hide the dialog; the rule object is not touched and confirmed stays
        // false.
        if(obj.equals(cancelButton) || obj.equals(getRootPane()) && cmd.equals("ESC")) {
            setVisible(false);
            return;
        }
        // OK and Enter write the form into rule only after validateInput passes. If it fails, the
        // method falls through without any change.
        if(obj.equals(okButton) || obj.equals(getRootPane()) && cmd.equals("ENTER")) {
            if(validateInput()) {
                int i;
                // pushToSettings moves the panel's widget values into its settings object. The
                // rule then receives newInstance() of those settings and the current index as its
                // shift, with the lock cleared.
                if((i = indicatorCombo.getSelectedIndex()) >= 0 && i < indicatorPanels.length) {
                    indicatorPanels[i].pushToSettings();
                    rule.leftIndicator = indicatorPanels[i].getSettings().newInstance();
                    rule.leftShift = indicatorPanels[i].getSettings().getCurrentIndex();
                    rule.leftIndicator.setLocked(false);
                }
                // Any right index above 0 stores an indicator; otherwise the right indicator is
                // set to null and the fixed value is read as the constant.
                if((i = valueCombo.getSelectedIndex()) > 0 && i < valuePanels.length) {
                    valuePanels[i].pushToSettings();
                    rule.rightIndicator = valuePanels[i].getSettings().newInstance();
                    rule.rightShift = valuePanels[i].getSettings().getCurrentIndex();
                    rule.rightIndicator.setLocked(false);
                } else {
                    rule.rightIndicator = null;
                    rule.constant = UiUtils.readFloat(fixedValueField);
                }
                // From index 18 on, the label decides. "50 ticks" contains "tick" and becomes
                // CustomTicks, and "15 minutos" contains "min" and becomes CustomTime.
                // "Personalizar" matches neither, and neither does "Ticks" because the search is
                // case-sensitive, so both go through frequencyFromIndex with a customValue of 0.
                if(timeframeCombo.getSelectedIndex() >= 18 && timeframeCombo.getSelectedItem().toString().indexOf("tick") != -1) {
                    rule.periodicity = TimeFrame.CustomTicks;
                    rule.customValue = customTicks;
                } else
                if(timeframeCombo.getSelectedIndex() >= 18 && timeframeCombo.getSelectedItem().toString().indexOf("min") != -1) {
                    // The minute count is kept in customTicks too, the same field the tick entry
                    // uses.
                    rule.periodicity = TimeFrame.CustomTime;
                    rule.customValue = customTicks;
                } else {
                    rule.periodicity = SeriesConfig.frequencyFromIndex(timeframeCombo.getSelectedIndex());
                    rule.customValue = 0;
                }
                // Inverse of the table in loadRule: combo 2 "Maior" becomes 3, 3 "Maior ou igual"
                // becomes 5, 4 "Menor" becomes 2 and 5 "Menor ou igual" becomes 4.
                if(conditionCombo.getSelectedIndex() == 0)
                    rule.comparison = 0;
                else
                if(conditionCombo.getSelectedIndex() == 1)
                    rule.comparison = 1;
                else
                if(conditionCombo.getSelectedIndex() == 4)
                    rule.comparison = 2;
                else
                if(conditionCombo.getSelectedIndex() == 2)
                    rule.comparison = 3;
                else
                if(conditionCombo.getSelectedIndex() == 5)
                    rule.comparison = 4;
                else
                if(conditionCombo.getSelectedIndex() == 3)
                    rule.comparison = 5;
                // Reference candles are read with 0 as the fallback passed to the reader, for
                // example an empty field.
                rule.leftOffset = UiUtils.readIntOr(referenceCandleField, 0);
                rule.rightOffset = UiUtils.readIntOr(referenceCandleField2, 0);
                rule.leftOp = adjustTypeCombo.getSelectedIndex();
                rule.rightOp = adjustTypeCombo2.getSelectedIndex();
                // Factors fall back to 1.0, which is the value stored when an adjust field is left
                // blank, such as when no adjustment is chosen.
                rule.leftFactor = UiUtils.readFloatOr(adjustValueField, 1.0F);
                rule.rightFactor = UiUtils.readFloatOr(adjustValueField2, 1.0F);
                rule.group = groupCombo.getSelectedIndex();
                rule.extra = positionCombo.getSelectedIndex();
                // The sources chosen through the configure buttons, or the ones restored by
                // loadRule, become part of the rule.
                rule.leftLine = source1;
                rule.rightLine = source2;
                rule.leftLevel = priceSource1;
                rule.rightLevel = priceSource2;
                // The rule's fields are already overwritten at this point because the scan
                // compares the updated rule with every other list entry. On a match the warning
                // appears, the dialog stays open and confirmed stays false.
                if(rules != null && rules.size() > 0) {
                    for(int j = 0; j < rules.size(); j++)
                        if(j != editIndex && rule.equals(rules.get(j))) {
                            showWarning("Esta regra já foi inserida.");
                            return;
                        }

                }
                // The only place confirmed becomes true; the caller can then read the updated
                // rule.
                confirmed = true;
                setVisible(false);
                return;
            }
        } else
        if(obj.equals(indicatorCombo)) {
            // A new left indicator shows its panel and clears source1 so the side goes back to
            // price. priceSource1 is kept.
            int i;
            if((i = indicatorCombo.getSelectedIndex()) >= 0 && i < indicatorPanels.length) {
                showPanel(leftParamsPanel, indicatorPanels[i]);
                int j;
                IndicatorOptionsPanel b;
                // When the right panel is a panel host, it is told about the new left settings
                // through notifyChange.
                if((j = valueCombo.getSelectedIndex()) > 0 && j < valuePanels.length && (b = valuePanels[j]) instanceof SettingsPanelHost)
                    ((SettingsPanelHost)b).notifyChange(true, indicatorPanels[i].getSettings());
                source1 = null;
                // The configure button is enabled only for a non-bar indicator other than "Preço"
                // at index 0. For example, selecting "Preço" disables it and blanks the name
                // field, while any enabled case shows "Preço".
                configureButton.setEnabled(i > 0 && !indicatorPanels[i].getSettings().isBar());
                if(configureButton.isEnabled())
                    indicatorLabelField.setText("Preço");
                else
                    indicatorLabelField.setText("");
            }
            return;
        }
        // A new right selection shows its panel, or the fixed value box for index 0, and clears
        // source2; priceSource2 is kept.
        if(obj.equals(valueCombo)) {
            int i;
            if((i = valueCombo.getSelectedIndex()) >= 0 && i < valuePanels.length) {
                showPanel(rightParamsPanel, valuePanels[i]);
                // A fixed value cannot be shifted or adjusted, so the right reference candle is
                // locked at 0 and the adjust type goes back to "Nenhum". That selection fires the
                // right adjust handler, which blanks the value field.
                if(i == 0) {
                    referenceCandleField2.setEditable(false);
                    adjustValueField2.setEditable(false);
                    referenceCandleField2.setText("0");
                    adjustTypeCombo2.setSelectedIndex(0);
                } else {
                    // Only the reference field is unlocked here; the right adjust value field
                    // becomes editable again through its adjust type handler.
                    referenceCandleField2.setEditable(true);
                }
                source2 = null;
                // The threshold is 1 rather than 0 because index 0 is "Valor Fixo" and index 1 is
                // "Preço"; both leave the button disabled.
                configureButton2.setEnabled(i > 1 && !valuePanels[i].getSettings().isBar());
                if(configureButton2.isEnabled())
                    valueLabelField.setText("Preço");
                else
                    valueLabelField.setText("");
            }
            return;
        }
        // Ignores events raised by loadRule and reselections of the current index. Index 19 starts
        // a TickSelectThread and 18 a MinuteSelectThread, each given this dialog twice, and
        // returns at once. Any other choice removes the custom entry and records the new index.
        if(obj.equals(timeframeCombo)) {
            int i;
            if(!updatingTimeframe) {
                if((i = timeframeCombo.getSelectedIndex()) == lastTimeframeIndex)
                    return;
                // lastTimeframeIndex is not updated before returning, so picking "Ticks" leaves it
                // at the earlier index.
                if(i == 19) {
                    (new TickSelectThread(this, this)).start();
                    return;
                }
                if(i == 18) {
                    (new MinuteSelectThread(this, this)).start();
                    return;
                }
                // Choosing a standard timeframe removes the custom entry beyond index 19. For
                // example, picking "Diário" while "15 minutos" sits at 20 removes that item and
                // records index 0.
                for(int j = 0; timeframeCombo.getItemCount() > 20 && j < 10; j++)
                    timeframeCombo.removeItemAt(timeframeCombo.getItemCount() - 1);

                lastTimeframeIndex = timeframeCombo.getSelectedIndex();
            }
            return;
        }
        // Each adjust type starts from its neutral value: "1" for multiply and divide and "0" for
        // add and subtract, so an untouched field leaves the result unchanged. "Nenhum" blanks and
        // locks the field.
        if(obj.equals(adjustTypeCombo)) {
            int i;
            if((i = adjustTypeCombo.getSelectedIndex()) == 0) {
                adjustValueField.setEditable(false);
                adjustValueField.setText("");
            } else if(i == 1 || i == 2) {
                // Editable for every type except "Nenhum"; the text put here replaces whatever the
                // user had typed before.
                adjustValueField.setEditable(true);
                adjustValueField.setText("1");
            } else {
                adjustValueField.setEditable(true);
                adjustValueField.setText("0");
            }
            return;
        }
        // Same as the left handler, except that with the value combo on "Valor Fixo" any choice
        // other than "Nenhum" is undone.
        if(obj.equals(adjustTypeCombo2)) {
            int i = adjustTypeCombo2.getSelectedIndex();
            // Resetting to 0 fires this handler again, and that nested call takes the "Nenhum"
            // branch and blanks the field before this one returns.
            if(valueCombo.getSelectedIndex() == 0 && i > 0) {
                adjustTypeCombo2.setSelectedIndex(0);
                return;
            }
            if(i == 0) {
                adjustValueField2.setEditable(false);
                adjustValueField2.setText("");
            } else if(i == 1 || i == 2) {
                adjustValueField2.setEditable(true);
                adjustValueField2.setText("1");
            } else {
                adjustValueField2.setEditable(true);
                adjustValueField2.setText("0");
            }
            return;
        }
        if(obj.equals(configureButton)) {
            // Opens the calculate-from dialog with the current left choice, source and price
            // source. If the user confirms, the results replace source1 and priceSource1, and the
            // name field and the panel's dirty flag are refreshed. Cancelling changes nothing.
            int j = indicatorCombo.getSelectedIndex();
            CalculateFromDialog dialog = new CalculateFromDialog(this, source1, priceSource1, j, indicatorNames, indicatorPanels);
            dialog.setVisible(true);
            if(dialog.confirmed) {
                source1 = dialog.source;
                priceSource1 = dialog.indicator;
                if(source1 != null) {
                    String name = source1.getDisplayName();
                    if(source1 instanceof PriceSeries || name == null || name.length() == 0)
                        name = source1.buildTitle();
                    indicatorLabelField.setText(name);
                } else {
                    // A confirmed result with no source means price, shown as "Preço".
                    indicatorLabelField.setText("Preço");
                }
                // Dirty means the side is calculated from price: no source or a PriceSeries.
                if((indicatorPanels[j] instanceof SettingsPanelHost)) {
                    boolean preco = source1 == null || source1 instanceof PriceSeries;
                    ((SettingsPanelHost)indicatorPanels[j]).setDirty(preco);
                }
            }
        } else if(obj.equals(configureButton2)) {
            // Right-side counterpart, using the value tables, so the index passed here is one
            // higher than the same indicator's left index.
            int k;
            CalculateFromDialog dialog = new CalculateFromDialog(this, source2, priceSource2, k = valueCombo.getSelectedIndex(), valueNames, valuePanels);
            dialog.setVisible(true);
            if(dialog.confirmed) {
                source2 = dialog.source;
                priceSource2 = dialog.indicator;
                if(source2 != null) {
                    String name = source2.getDisplayName();
                    if(source2 instanceof PriceSeries || name == null || name.length() == 0)
                        name = source2.buildTitle();
                    valueLabelField.setText(name);
                } else {
                    valueLabelField.setText("Preço");
                }
                if((valuePanels[k] instanceof SettingsPanelHost)) {
                    boolean preco = source2 == null || source2 instanceof PriceSeries;
                    ((SettingsPanelHost)valuePanels[k]).setDirty(preco);
                }
            }
        }
    }

    /**
     * Focus goes to OK on the first activation only, so Enter confirms straight away; later
     * activations leave focus wherever the user put it.
     */
    @Override
    public final void windowActivated(WindowEvent windowevent) {
        if(firstTime) {
            firstTime = false;
            okButton.requestFocus();
        }
    }

    /**
     * The remaining window callbacks do nothing. Closing the window this way runs no code here, so
     * confirmed keeps the value loadRule gave it.
     */
    @Override
    public final void windowOpened(WindowEvent windowevent) {
    }

    @Override
    public final void windowClosed(WindowEvent windowevent) {
    }

    @Override
    public final void windowClosing(WindowEvent windowevent) {
    }

    @Override
    public final void windowIconified(WindowEvent windowevent) {
    }

    @Override
    public final void windowDeactivated(WindowEvent windowevent) {
    }

    @Override
    public final void windowDeiconified(WindowEvent windowevent) {
    }
}
