/*
 * A chart window that hosts one ChartToolbar inside a hand-positioned panel, with a side
 * order-entry panel, a vertical drawing toolbar and a footer. It routes every button, key binding,
 * timer tick and dialog event back through its own listener methods. init builds the parts once
 * and lays them out again on each resize. actionPerformed handles the toolbar buttons, the
 * shortcut commands and a 100 ms Timer that reloads or refreshes the chart. stateChanged handles
 * string-named events from the chart and its dialogs. The dirty and forceRefresh flags link these
 * paths: dirty halts the timer's work until requestRedraw clears it, and forceRefresh forces a
 * reload on the next tick.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame registers itself as the listener for its own buttons, timer, root-pane key bindings,
 * window and resize events. Most behaviour is therefore chosen by comparing the event source
 * against the fields below.
 */
final class ChartFrame extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener
{  
	/**
	 * Used for the panel and the content pane at first build. refreshChart later replaces the
	 * panel background with the colour scheme's textColor when a scheme is set.
	 */
	private Color backgroundColor = new Color(236, 236, 236);

	/**
	 * Receives the chart through tryAddChart and can drop this frame with removeFrame. It also
	 * records the asset and period, persists configuration, and shows the busy state during init.
	 */
	private AppController owner;         

	/**
	 * A fresh AssetDialog is created on every asset request. The other dialogs below are kept and
	 * re-pointed at the chart, except the settings dialog, which is rebuilt whenever it is not
	 * visible.
	 */
	private AssetDialog assetDialog;      
	private InsertIndicatorDialog insertIndicatorDialog;	
	private ChartSettingsDialog settingsDialog;      
	private IndicatorConfigDialog indicatorConfigDialog;
	private StudyConfigDialog studyConfigDialog;

	/**
	 * Stays null until the first init, so it also marks whether the one-time frame setup (size,
	 * icons, key bindings, centring) has run.
	 */
	private JPanel panel = null;

	/**
	 * Shown only when the user is logged in and showSideInfo is set. Its own timer is stopped in
	 * windowClosing.
	 */
	OrderEntryPanel chartOperationPanel; 

	/**
	 * Created by the first init. Most methods below use it without a null check, so they assume
	 * init has run.
	 */
	ChartToolbar chart;         
	private ToolbarPanel toolbarPanel; 
	private GradientTextPanel footerPanel;        
	/**
	 * Fires every 100 ms into actionPerformed, where it is recognised by source identity. It is
	 * stopped in windowClosing.
	 */
	private Timer tmrUpdater;         

	Asset symbol;                        
	/**
	 * Created on the first asset request and passed to every later AssetDialog, so its filter
	 * state carries over between openings in this window.
	 */
	private EntryFilter settings;                    
	private ToolbarButton ferramenta01, ferramenta02, ferramenta03, ferramenta04, ferramenta05, ferramenta06;
	private ToolbarButton ferramenta07, ferramenta08, ferramenta09, ferramenta10;
	private ToolbarButton ferramenta11, ferramenta12, ferramenta13, ferramenta14, ferramenta15;
	private ToolbarButton ferramenta16, ferramenta17, ferramenta18, ferramenta19, ferramenta20;
	private ToolbarButton ferramenta21, ferramenta22, ferramenta23, ferramenta24;
	private ToolbarButton ferramenta25, ferramenta26, ferramenta27, ferramenta28, ferramenta29, ferramenta30, ferramenta31;
	private ToolbarButton ferramenta32;
	/**
	 * The drawing-tool button currently pressed, or null. The code keeps at most one active by
	 * switching the previous one off before setting a new one.
	 */
	private ToolbarButton activeTool;         

	/**
	 * The configuration handed to the constructor. Fields such as precision, spare, description,
	 * step and symbolId are written back into it as the user zooms, compacts panes or changes
	 * asset.
	 */
	private SeriesConfig chartConfig;                 
	/**
	 * Non-null only through the second constructor. It switches updateTitle to the alarm title
	 * form.
	 */
	private ChartSpec alarmSpec;            
	private TradeStatistics tradeSource;               
	/**
	 * Copied into the chart's backtestResult when the chart is first created. Without it,
	 * backtestResult is set to null.
	 */
	private TradeSummary2 dataSource;

	/**
	 * Period and tick size last seen. stateChanged compares against them to detect a period change
	 * coming from the chart.
	 */
	private TimeFrame lastPeriod = TimeFrame.Diario; 
	private int lastTickSize = 0;                       
	/**
	 * Three independent toggles for buttons 03, 31 and 32. Each flips on every press and drives
	 * the matching button's active look.
	 */
	private boolean magnetMode = false;       
	private boolean topsBottomsMode = false;
	private boolean percentVariationMode = false;       
	/**
	 * Set for a single timer tick: the tick copies it into forceReload and its finally block
	 * clears it again.
	 */
	private boolean forceRefresh = false;         
	/**
	 * While true, the timer tick does nothing at all. It is set when the owner refuses the chart
	 * or no cached bars exist, and cleared only by requestRedraw.
	 */
	private boolean dirty = false;     

	/**
	 * Display options passed to the settings dialog. They are replaced from it and re-laid out
	 * when the user changes them.
	 */
	boolean showToolBar = true;             
	int chartOffset = 0;
	private boolean showIndicatorsFlag = false;             
	boolean showSideInfo = false;           
	/**
	 * Root-pane size at the last layout. The -1 start value guarantees that the first init call
	 * gets past the size check.
	 */
	private int width = -1;                            
	private int height = -1;                            

	/**
	 * Eighteen labels, indices 0 to 17. Both updateTitle and the history title use them only for
	 * indices below 18 and format 18 and above separately.
	 */
	private final String[] periodNames = 
		{ "Diário", "Semanal", "Mensal", "Trimestral", "Anual", "1 minuto", "2 minutos", "3 minutos",
			"4 minutos", "5 minutos", "10 minutos", "15 minutos", "20 minutos", "30 minutos", "45 minutos", "60 minutos",
			"90 minutos", "120 minutos" };

	/**
	 * Used for an ordinary chart window. The display options come from the caller, while
	 * alarmSpec, dataSource and tradeSource stay null.
	 */
	ChartFrame( AppController owner, SeriesConfig config, 
			boolean showToolBar, boolean showIndicatorsFlag, boolean showSideInfo, int chartOffset )
	{
		this.owner = owner;
		this.chartConfig = config;
		this.chartOffset = chartOffset;
		this.showIndicatorsFlag = showIndicatorsFlag;		
		this.showSideInfo = showSideInfo;		
		this.showToolBar = showToolBar;		
		this.symbol = AssetCatalog.getItem(config.name);

		init();
	}

	/**
	 * Used for an alarm or backtest chart. showToolBar keeps its default true, the other display
	 * flags stay false and chartOffset stays 0.
	 */
	ChartFrame( AppController owner, SeriesConfig config, ChartSpec conf, TradeSummary2 dataSource, TradeStatistics carteira)
	{
		this.owner = owner;
		this.chartConfig = config;
		this.alarmSpec = conf;    
		this.dataSource = dataSource;
		this.tradeSource = carteira;	
		this.symbol = AssetCatalog.getItem(config.name);

		init();
	}

	/**
	 * Switches the window to another asset while keeping the current studies and panes.
	 */
	final void loadSymbol( Asset symbol )
	{
		this.symbol = symbol;		
		// The current model is serialised into the config first, and a new model is built from
		// that text, so the new asset opens with the same studies.
		this.chartConfig.description = this.chart.chart.chartModel.serialize(false);

		this.chart.setFilter(new FibonacciRetracement(this.chartConfig.description));
		this.chart.loadAsset(this.symbol);
		this.chart.updateHeader(this.symbol);		
		updateTitle();
		updateLegend();

		// When the owner refuses the chart, the canvas is left in its loading state, the frame is
		// removed from the owner, and dirty stops the timer from reloading it.
		if (!owner.tryAddChart(this.chart))
		{
			this.chart.chart.loading = true;                 
			owner.removeFrame(this);                  
			dirty = true;                    
		}

		owner.loaded = true;
	}

	/**
	 * These getters return fixed defaults while the chart does not exist yet: Diario, 0, false and
	 * null.
	 */
	final TimeFrame getPeriod()
	{
		return chart != null ? chart.getPeriod() : TimeFrame.Diario;
	}

	final int getPeriodCount()
	{
		return chart != null ? chart.getTickSize() : 0;
	}

	final boolean isIntraday()
	{
		return chart != null ? chart.isIntraday() : false;
	}

	final SeriesConfig getChartConfig()
	{
		return chart != null ? chart.settings : null;
	}

	final ChartToolbar getChart()
	{
		return chart;
	}            

	/**
	 * Returns the position the order-entry panel currently has selected; updateLegend sets it.
	 */
	final TradeRule getSideInfo()
	{
		return chartOperationPanel.selectedPosition; 
	}

	/**
	 * Lets the timer work again and makes its next tick reload the data even when nothing else
	 * asks for it.
	 */
	final void requestRedraw()
	{
		forceRefresh = true;                        
		dirty = false;                    
	}     

	/**
	 * Builds the window on first call and re-lays it out on later calls, including every resize
	 * through componentResized. Each section below creates its parts only while they are still
	 * null, so repeated calls just relayout and reapply settings.
	 */
	final void init()
	{
		try
		{
			// Skips the whole method when the frame size matches the cached root-pane size, so
			// repeated resize events with no real change do no work.
			if ((getWidth() == width) && (getHeight() == height))
				return;

			// Busy is cleared at the end and also in the catch block, so an exception does not
			// leave the owner marked busy.
			owner.setBusy(true);                      

			// One-time frame setup. A null layout means every child is placed by the setBounds
			// calls further down.
			if (panel == null)                        
			{
				panel = new JPanel();                       
				panel.setLayout(null);                        
				panel.setBackground(backgroundColor);        

				UiUtils.setAppIcons(this);         
				setLayout(null);                               
				// The default size is applied before centring, since the centring below reads
				// getBounds.
				setSize(900, 642);                    
				setMinimumSize(new Dimension(300, 300));    
				getContentPane().setBackground(backgroundColor); 

				// Escape is routed to this frame as an action event with the root pane as source,
				// like the other shortcuts.
				this.getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
				this.addWindowListener(this);
				add(panel);

				this.getRootPane().addComponentListener(this); 

				//inicializa atalhos de teclado
				JRootPane rootPane = this.getRootPane();
				// K01 (zoom in) is bound to three keys, the raw key code 521 among them, and K02
				// to two. The command strings are what actionPerformed matches.
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_ADD, "K01");         
				UiUtils.bindKey(rootPane, this, 521, "K01");             
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_EQUALS, "K01");   
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_SUBTRACT, "K02");  
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_MINUS, "K02");    
				// Modified keystrokes are bound as full KeyStrokes, while the single letters below
				// are bound as plain keys.
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_MASK), "K09");   
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, java.awt.event.InputEvent.SHIFT_MASK), "K10"); 
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, java.awt.event.InputEvent.SHIFT_MASK), "K11"); 
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, java.awt.event.InputEvent.SHIFT_MASK), "K12");
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.SHIFT_MASK), "K13");
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, java.awt.event.InputEvent.SHIFT_MASK), "K14");  
				UiUtils.bindKeyStroke(rootPane, this, KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.event.InputEvent.SHIFT_MASK), "K15");   
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_D, "K20");     
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_S, "K21");
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_M, "K22");
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_T, "K23");
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_A, "K24");
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_I, "K25");
				UiUtils.bindKey(rootPane, this, KeyEvent.VK_P, "K26");

				//inicializa centro da tela
				Rectangle bounds = this.getBounds();       
				// Centres the frame on the screen. For example, a 1920 x 1080 screen and a 900 x
				// 642 frame give a location of (510, 219).
				Dimension screenSize = this.getToolkit().getScreenSize();       
				this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);            
			}

			// Builds the side panel and the toolbar once. The side panel stays hidden until the
			// layout step below decides whether to show it.
			if (toolbarPanel == null) // TOOL BARS
			{
				chartOperationPanel = new OrderEntryPanel(this, owner); 
				chartOperationPanel.setVisible(false);                     
				panel.add(chartOperationPanel);                               

				toolbarPanel = new ToolbarPanel();

				// Each button gets its icon and two size arguments. The field number is what
				// actionPerformed compares against, not the position on the toolbar.
				ferramenta01 = new ToolbarButton( PngImageBank.normalModeIcon, 26, 23 );    
				ferramenta02 = new ToolbarButton( PngImageBank.cursorPositionIcon, 26, 23 );
				ferramenta03 = new ToolbarButton( PngImageBank.magnetIcon, 26, 22 );
				ferramenta04 = new ToolbarButton( PngImageBank.historyIcon, 26, 21 );   
				ferramenta05 = new ToolbarButton( PngImageBank.saveIcon, 26, 21 );
				ferramenta06 = new ToolbarButton( PngImageBank.zoomInIcon, 26, 24 );   
				ferramenta07 = new ToolbarButton( PngImageBank.zoomOutIcon, 26, 24 );
				ferramenta08 = new ToolbarButton( PngImageBank.text_highlighter_icon_512, 26, 19 );
				ferramenta09 = new ToolbarButton( PngImageBank.yValueIcon, 26, 19 );
				ferramenta10 = new ToolbarButton( PngImageBank.lineIcon, 26, 20 );     
				ferramenta11 = new ToolbarButton( PngImageBank.horizontalLineIcon, 26, 19 );
				ferramenta12 = new ToolbarButton( PngImageBank.channelIcon, 26, 23 );
				ferramenta13 = new ToolbarButton( PngImageBank.rectangleIcon, 26, 20 );
				ferramenta14 = new ToolbarButton( PngImageBank.triangleIcon, 26, 20 );   
				ferramenta15 = new ToolbarButton( PngImageBank.ellipseIcon, 26, 20 );
				ferramenta16 = new ToolbarButton( PngImageBank.riskGainIcon, 26, 21 );
				ferramenta17 = new ToolbarButton( PngImageBank.fibonacciPriceIcon, 26, 21 );
				ferramenta18 = new ToolbarButton( PngImageBank.fibonacciProjectionIcon, 26, 21 );
				ferramenta19 = new ToolbarButton( PngImageBank.fibonacciArcIcon, 26, 19 );
				ferramenta20 = new ToolbarButton( PngImageBank.fibonacciFanIcon, 26, 20 );
				ferramenta21 = new ToolbarButton( PngImageBank.gannFanIcon, 26, 21 );
				ferramenta22 = new ToolbarButton( PngImageBank.speedLinesIcon, 26, 20 );
				ferramenta23 = new ToolbarButton( PngImageBank.linearRegressionIcon, 26, 20 );
				ferramenta24 = new ToolbarButton( PngImageBank.timeZonesIcon, 26, 19 );
				ferramenta25 = new ToolbarButton( PngImageBank.tironeLevelsIcon, 26, 17 );
				ferramenta26 = new ToolbarButton( PngImageBank.quadrantLinesIcon, 26, 19 );
				ferramenta27 = new ToolbarButton( PngImageBank.pitchforkIcon, 26, 19 );
				ferramenta28 = new ToolbarButton( PngImageBank.upArrowIcon, 26, 19 );   //setas para cima ou baixo
				ferramenta29 = new ToolbarButton( PngImageBank.downArrowIcon, 26, 19 );
				ferramenta30 = new ToolbarButton( PngImageBank.deleteIcon, 26, 19 );        //ferramenta delete
				ferramenta31 = new ToolbarButton( PngImageBank.topsBottomsIcon, 26, 24 );
				ferramenta32 = new ToolbarButton( PngImageBank.percentVariationIcon, 26, 19 );

				// All 32 buttons share this frame as their action listener, so each press lands in
				// the long source comparison in actionPerformed.
				ferramenta01.addActionListener(this);       
				ferramenta02.addActionListener(this);
				ferramenta03.addActionListener(this);
				ferramenta04.addActionListener(this);
				ferramenta05.addActionListener(this);    
				ferramenta06.addActionListener(this);         
				ferramenta07.addActionListener(this);  
				ferramenta08.addActionListener(this);            
				ferramenta09.addActionListener(this);        
				ferramenta10.addActionListener(this);  
				ferramenta11.addActionListener(this);
				ferramenta12.addActionListener(this);
				ferramenta13.addActionListener(this);
				ferramenta14.addActionListener(this);	
				ferramenta15.addActionListener(this);
				ferramenta16.addActionListener(this);
				ferramenta17.addActionListener(this);
				ferramenta18.addActionListener(this);
				ferramenta19.addActionListener(this);
				ferramenta20.addActionListener(this);
				ferramenta21.addActionListener(this);
				ferramenta22.addActionListener(this);
				ferramenta23.addActionListener(this);
				ferramenta24.addActionListener(this);
				ferramenta25.addActionListener(this);
				ferramenta26.addActionListener(this);
				ferramenta27.addActionListener(this);
				ferramenta28.addActionListener(this);
				ferramenta29.addActionListener(this);
				ferramenta30.addActionListener(this);
				ferramenta31.addActionListener(this);	
				ferramenta32.addActionListener(this);

				// Only the text button also gets mouse events, used by mousePressed to release
				// that tool when it is pressed again.
				ferramenta08.addMouseListener(this); 

				ferramenta01.setToolTipText("Mouse normal");                          // 1
				ferramenta02.setToolTipText("Exibir a posição do mouse (X,Y)");          // 2
				ferramenta03.setToolTipText("Modo magnético");                        // 3
				ferramenta04.setToolTipText("Visualizar histórico de cotações");      // 4
				ferramenta05.setToolTipText("Salvar o gráfico em arquivo");           // 5
				ferramenta06.setToolTipText("Aumentar zoom");                         // 6
				ferramenta07.setToolTipText("Diminuir zoom");                // 7           
				ferramenta08.setToolTipText("Inserir texto");              // 8
				ferramenta09.setToolTipText("Inserir valor Y");                    // 9
				ferramenta10.setToolTipText("Inserir reta");                          // 10
				ferramenta11.setToolTipText("Inserir reta horizontal");              // 11	
				ferramenta12.setToolTipText("Inserir canal");                         // 12
				ferramenta13.setToolTipText("Inserir retângulo");                     // 13
				ferramenta14.setToolTipText("Inserir triângulo");                     // 14
				ferramenta15.setToolTipText("Inserir elipse");                        // 15
				ferramenta16.setToolTipText("Inserir risco/ganho");                   // 16	
				ferramenta17.setToolTipText("Inserir preço de Fibonacci");              // 17
				ferramenta18.setToolTipText("Inserir projeção de Fibonacci");        // 18
				ferramenta19.setToolTipText("Inserir arco de Fibonacci");            // 19
				ferramenta20.setToolTipText("Inserir Fibonacci Fan");                 // 20
				ferramenta21.setToolTipText("Inserir Gann Fan");                      // 21
				ferramenta22.setToolTipText("Inserir Speed Lines");                   // 22
				ferramenta23.setToolTipText("Inserir regressão linear");            // 23
				ferramenta24.setToolTipText("Inserir Time Zones");                    // 24
				ferramenta25.setToolTipText("Inserir Tirone Levels");                 // 25
				ferramenta26.setToolTipText("Inserir Quadrant Lines");                // 26
				ferramenta27.setToolTipText("Inserir Andrew´s Pitchfork");            // 27
				ferramenta28.setToolTipText("Inserir seta para cima");                // 28
				ferramenta29.setToolTipText("Inserir seta para baixo");                // 29
				ferramenta30.setToolTipText("Apagar item inserido");                  // 30   
				ferramenta31.setToolTipText("Visualizar topos e fundos");             // 31	 
				ferramenta32.setToolTipText("Visualizar variação percentual");                  // 32

				// Button 02 starts selected. Buttons 01 and 02 behave as a pair: pressing either
				// one deselects the other.
				ferramenta02.setSelected(true);

				// The order on the toolbar differs from the field numbering: for example, 31 and
				// 32 sit near the top, and 22 comes before 21.
				toolbarPanel.addButton(ferramenta01);	

				toolbarPanel.addButton(ferramenta02);	
				toolbarPanel.addButton(ferramenta03);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta04);	

				toolbarPanel.addButton(ferramenta05);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta06);	
				toolbarPanel.addButton(ferramenta07);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta31);	
				toolbarPanel.addButton(ferramenta32);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta30);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta28);	
				toolbarPanel.addButton(ferramenta29);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta08);	
				toolbarPanel.addButton(ferramenta09);	            

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta11);	
				toolbarPanel.addButton(ferramenta10);	
				toolbarPanel.addButton(ferramenta12);	
				toolbarPanel.addButton(ferramenta23);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta13);	
				toolbarPanel.addButton(ferramenta14);	
				toolbarPanel.addButton(ferramenta15);	

				toolbarPanel.addSeparator();

				toolbarPanel.addButton(ferramenta16);	
				toolbarPanel.addButton(ferramenta17);	
				toolbarPanel.addButton(ferramenta18);	
				toolbarPanel.addButton(ferramenta19);	    
				toolbarPanel.addButton(ferramenta20);	
				toolbarPanel.addButton(ferramenta22);	
				toolbarPanel.addButton(ferramenta21);	
				toolbarPanel.addButton(ferramenta24);	
				toolbarPanel.addButton(ferramenta26);	
				toolbarPanel.addButton(ferramenta25);	
				toolbarPanel.addButton(ferramenta27);	

				panel.add(toolbarPanel);
			}

			// The footer is handed to the ChartToolbar below, so it must exist before the chart is
			// created.
			if (footerPanel == null)   //painel inferior
			{
				footerPanel = new GradientTextPanel();  
				footerPanel.setLayout(null);            
				panel.add(footerPanel);                   	                 
			}

			if (chart == null)//cria primeiro gráfico ao abrir ChartFrame
			{
				// The chart is created only once. Its action and change events come back to
				// actionPerformed and stateChanged.
				chart = new ChartToolbar(panel, footerPanel, 0, 0);

				this.chart.addActionListener(this);      
				this.chart.addChangeListener(this);        
				this.chart.showConfig = true; 

				this.chart.chart.alarmConfig = this.alarmSpec;

				this.chart.chart.tradeSource = this.tradeSource;

				// The chart gets a copy of the summary, not the caller's object.
				if ( this.dataSource != null)
				{
					this.chart.chart.backtestResult = this.dataSource.copy();
				}
				else
				{
					this.chart.chart.backtestResult = null;
				}

				// The refresh timer starts together with the chart, so it never runs before the
				// chart exists.
				tmrUpdater = new Timer(100, this);  
				tmrUpdater.start();                          
			}

			// The layout is done only when the root pane has a real size. A frame that is not yet
			// realised reports 0 and skips this block until a later resize.
			width = this.getRootPane().getWidth();     
			height = this.getRootPane().getHeight();
			if ((width > 0) && (height > 0))
			{
				panel.setBounds(0, 0, width, height);      

				// The side panel is placed left of the toolbar. For a 900-wide panel, left = 900 -
				// 141 = 759, or 727 with the toolbar; the toolbar then sits at 867 with width 33.
				int left = panel.getWidth() - 141;                      

				if (showToolBar) left -= 32;                            

				// Visibility is worked out again on every layout, so logging in or out takes
				// effect at the next resize or settings change.
				chartOperationPanel.setVisible(MarketState.isLoggedIn() && showSideInfo); 
				chartOperationPanel.setBounds(left, 0, 140, panel.getHeight() - 21);

				toolbarPanel.setVisible(showToolBar);   
				toolbarPanel.setBounds(panel.getWidth() - 33, 0, 33, panel.getHeight() - 20);
				footerPanel.setBounds(0, panel.getHeight() - 21, panel.getWidth(), 21);	       
				this.chart.layoutComponents(showSideInfo, showToolBar);
			}

			// Both display options are copied into the canvas on every call, so a settings change
			// reaches the canvas through the init that follows it.
			this.chart.chart.labelStyle = chartOffset;
			this.chart.chart.keyboardEnabled = showIndicatorsFlag;

			// Settings and the asset are reapplied on every pass through init, including passes
			// triggered only by a resize.
			this.chart.setSettings(this.chartConfig);
			this.chart.loadAsset(this.symbol);   
			this.chart.updateHeader(this.symbol);
			refreshChart();

			updateTitle(); 
			updateLegend();     

			// When the cache holds no bars for this asset, period and tick size, dirty keeps the
			// timer from reloading until requestRedraw is called.
			if ( HistoryCache.getBars( this.symbol.code, this.chart.getPeriod(), this.chart.getTickSize() ) == null )
				dirty = true;       

			//inicializa/associa os dados do período
			lastPeriod = chart.getPeriod();
			// Records the starting period so that stateChanged can tell a later period change
			// apart from an ordinary chart event.
			lastTickSize = chart.getTickSize();

			//inicializa o estudo
			if ( this.chartConfig.spare >= 0 )
			{          
				// A non-negative spare is the index of the pane maximizeIndicator left compacted.
				// The pane is compacted again on open, provided the index still fits the list.
				int currIndex = this.chartConfig.spare;
				ArrayList items = this.chart.getChartItems();

				if ((items != null) && (currIndex < items.size()))
				{
					Chart item = (Chart) items.get(currIndex);
					item.compact = true;  					
				}

				this.chart.refresh();	   	
			}

			// Reached only when no exception was thrown; the catch below clears the same flag.
			this.owner.setBusy(false);    
		}
		catch (Exception e)       
		{
			e.printStackTrace();
			this.owner.setBusy(false);
		}
	}     

	/**
	 * Spreads the chart's colour scheme to the side panel, the toolbar and the footer. Any
	 * exception here is swallowed, so a failed theme leaves the old colours in place.
	 */
	final void refreshChart()
	{
		try
		{
			chart.applyTheme();

			// applyTheme runs first, because the lines below read chart.chart.colorScheme.
			chartOperationPanel.setTheme(chart.chart.colorScheme);
			toolbarPanel.theme = chart.chart.colorScheme;        
			toolbarPanel.refresh();  
			footerPanel.theme = chart.chart.colorScheme;     

			// The panel background follows the scheme's textColor only when a scheme exists;
			// otherwise the earlier background stays.
			if (chart.chart.colorScheme != null) 
				panel.setBackground(chart.chart.colorScheme.textColor);        

			toolbarPanel.refresh(); 
		}
		catch (Exception e)         
		{         
		}

	}  

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Every action, including timer ticks, is ignored while the chart reports an edit in
		// progress.
		if (chart.isEditing()) return;
		boolean toolSelected = false, handled = false;

		try
		{
			Object object = event.getSource();
			if (object == null) return;

			// Root-pane sources are the key bindings set in init. Each command is handled here and
			// the method returns, so shortcuts never reach the button logic below.
			if (object instanceof JRootPane)
			{
				String s = event.getActionCommand();

				// The zoom and asset shortcuts re-enter this method with a synthetic event whose
				// source is the matching button or the chart, so they share the same path as a
				// real click.
				if (s.equals("K01")) // plus -> +               
					actionPerformed(new ActionEvent(ferramenta06, 0, ""));
				else if (s.equals("K02"))   // minus -> -               
					actionPerformed(new ActionEvent(ferramenta07, 0, ""));
				else if (s.equals("K09"))   //ctrl+a         
					actionPerformed(new ActionEvent(this.chart, 0, "Ativo"));
				else if (s.equals("K10"))  //-> setinhas                     
					this.chart.scrollBy(1);
				else if (s.equals("K11"))  //<- setinhas                       
					this.chart.scrollBy(-1);
				else if (s.equals("K12"))   //PageUp        
					this.chart.scrollBy( 10 );
				else if (s.equals("K13"))   //PageDown        
					this.chart.scrollBy( -10 );
				else if (s.equals("K14"))   //setas + home      
					this.chart.scrollBy( 0 );
				else if (s.equals("K15"))   //setas + end                  
					this.chart.scrollBy( this.chart.chart.getItemCount() );
				else if (s.equals("K20"))   // D -> Diário
					this.chart.selectPeriodIndex( SeriesConfig.indexOfFrequency( TimeFrame.Diario ) ); 
				else if (s.equals("K21"))
					this.chart.selectPeriodIndex( SeriesConfig.indexOfFrequency( TimeFrame.Semanal ) ); 
				else if (s.equals("K22"))
					this.chart.selectPeriodIndex( SeriesConfig.indexOfFrequency( TimeFrame.Mensal ) );
				else if (s.equals("K23"))
					this.chart.selectPeriodIndex( SeriesConfig.indexOfFrequency( TimeFrame.Trimestral ) );
				else if (s.equals("K24"))
					this.chart.selectPeriodIndex( SeriesConfig.indexOfFrequency( TimeFrame.Anual ) );
				else if (s.equals( "K25" ) )   //I                
				{
					// Command K25 cycles the intraday frequencies. An index in 5 to 16 moves up by
					// one, 17 or above wraps back to 5, and anything below 5 jumps to 11. For
					// example, 16 gives 17, 17 gives 5, and 3 gives 11.
					int index = SeriesConfig.indexOfFrequency( this.chart.getPeriod() );

					if ( index >= 5 && index < 17 )
						index += 1;
					else
					{
						if ( index >= 17 )
							index = 5;
						else
							index = 11;
					}

					this.chart.selectPeriodIndex( index ); 
				} 
				else if (s.equals("K26"))         
				{
					// Command K26 steps through indices 0 to 15: below 15 it adds one, and 15 or
					// above returns to 0. For example, 14 gives 15 and 15 gives 0.
					int index = SeriesConfig.indexOfFrequency( this.chart.getPeriod() ); 

					if ( index < 15 )
						index += 1;
					else
						index = 0;

					this.chart.selectPeriodIndex( index ); 
				}

				return;
			}

			// A timer tick. The finally block clears forceRefresh whatever happens, so a requested
			// forced reload covers exactly one tick.
			if (object.equals(tmrUpdater))
			{
				try
				{               
					// The flag is copied before the loop, because the finally block resets the
					// field.
					boolean forceReload = forceRefresh;

					if (!dirty) 
					{
						// An empty chart is pushed through the ChartToolbar branch of
						// stateChanged, which re-registers the chart, records the period and
						// switches the asset.
						if (chart.chart.getItemCount() == 0)    
							stateChanged(new ChangeEvent(chart));     

						Calendar currentDate = null;   
						boolean reload = false;

						SeriesConfig conf = this.chart.settings;   
						// The loop checks each available symbol and stops at the first one that
						// needs a reload. Symbols that are null, shorter than 4 characters,
						// unknown to AssetCatalog or without a cached record are skipped.
						ArrayList list = this.chart.getAvailableSymbols();

						if ( conf!= null && list != null )
						{  
							for (int i=0; i < list.size() && reload==false; i++)
							{						
								String li_CurrSymbol = (String)list.get(i);  

								if (li_CurrSymbol != null && li_CurrSymbol.length()>=4 ) 
								{
									Asset li_CurSymbol = AssetCatalog.getItem(li_CurrSymbol);

									if (li_CurSymbol != null )
									{
										TradeRecord record = HistoryCache.getInstrument(li_CurrSymbol);
										if (record != null)	
										{          										
											// A reload is needed when it is forced, when the chart
											// rejects the record's date, or when updateLastDate
											// returns false. The later checks are not evaluated
											// once an earlier one is true.
											reload = forceReload || !this.chart.acceptDate(record.date) || !this.chart.updateLastDate(li_CurrSymbol);             
																						
											// Holds the date of the last record examined, which is
											// the triggering symbol's date when the loop ended on
											// a reload.
											currentDate = record.date;   // ultima alteração			
										}										
									}
								}
							}

							// With no data change, a logged-in session with showIndicatorsFlag set
							// still forces the reload path on every tick.
							if ( reload == false ) 
								reload = MarketState.isLoggedIn() && showIndicatorsFlag; 

							// A plain refresh happens only when there is no reload and the chart
							// has items. An empty chart also goes to the reload branch, even when
							// reload is false.
							if ( !reload && this.chart.chart.getItemCount() != 0 )  
							{
								if ( this.chart.isValidForDisplay())                        
									this.chart.refresh();
							}
							else
							{ 
								// The reload looks up the configured asset again by name and does
								// nothing when the name is unknown.
								Asset asset = AssetCatalog.getItem(conf.name);    

								if ( asset != null )
								{
									this.chart.switchAsset(asset, false); 
									this.chart.updateQuoteLabels(asset); 

									if (currentDate != null)	
									{
										// Both ends of the range are set to the same date, the
										// last record date found in the loop, and only when one
										// was found.
										this.chart.chart.rangeEnd = currentDate; 
										this.chart.chart.rangeStart = currentDate; 
									}
								}
							}
						}   

					}
				}
				finally { forceRefresh = false; }

				return;
			}

			// Clicking the active tool again releases it. selectTool(27, null) is the same call
			// used wherever a tool is released.
			if ((activeTool != null) && (activeTool.equals(object)))
			{
				activeTool.setActive(false);
				activeTool = null;

				chart.selectTool(27, null);
				return;
			}

			// Requests from the chart itself: "Ativo" opens asset selection and "Indicador" opens
			// the insert dialog. Any other command is ignored.
			if (object instanceof ChartToolbar)
			{
				if (event.getActionCommand().equals("Ativo"))
				{
					if (settings == null) settings = new EntryFilter();

					// The result is read right after setVisible(true) returns, and a new dialog is
					// created each time with the current symbol and the shared filter.
					assetDialog = new AssetDialog(this, symbol, settings); 
					assetDialog.setVisible(true);		           

					if (assetDialog.result)
					{
						loadSymbol(assetDialog.selectedAsset);     
						// Registration uses the new asset's code together with the settings'
						// commentFirst value.
						owner.recordChart( this.chart, assetDialog.selectedAsset.code, this.chart.settings.commentFirst);   

						// For codes in this group, the chart is switched to mode 4 with levels
						// hidden, a step of 2 becomes 4, and symbolId is set to 3. The model is
						// then re-serialised so that the stored description matches.
						if ( AssetCatalog.isIeconMember(assetDialog.selectedAsset.code) )
						{
							chart.setMode(4);
							chart.chart.chartModel.setShowLevels(false);

							if ( this.chartConfig.step == 2 )
								this.chartConfig.step = 4;

							this.chartConfig.symbolId = 3;

							this.chartConfig.description = this.chart.chart.chartModel.serialize(false);
							this.chart.setSettings(this.chartConfig);
						}                                              
					}

					chart.chart.requestFocus();           
					return;
				}

				if (event.getActionCommand().equals("Indicador"))
				{
					// New panes are refused once the chart holds 20 items; the user gets a message
					// instead.
					if (chart.getChartItems().size() < 20)        
					{
						IndicatorOptionsPanel.setSharedItem( symbol );                

						// The insert dialog is built once and re-pointed afterwards. Any open
						// indicator configuration dialog is hidden first, so the two are not shown
						// together.
						if (insertIndicatorDialog == null) insertIndicatorDialog = new InsertIndicatorDialog(this, chart, chart.getChartItems());
						else insertIndicatorDialog.updateContext(chart, chart.getChartItems());

						if ((indicatorConfigDialog != null))
						{
							if (indicatorConfigDialog.isVisible()) indicatorConfigDialog.setVisible(false);        
						}

						// The dialog reports "IndAdded" back through this listener; stateChanged
						// then reads its indicators list.
						insertIndicatorDialog.listener = this;
						insertIndicatorDialog.setVisible(true);             
					}
					else JOptionPane.showMessageDialog(this, "O número máximo de indicadores em janelas diferentes é 20.", "Atenção", JOptionPane.INFORMATION_MESSAGE);

					return;
				}

				return;    
			}

			// The buttons from here to 04 are one-shot commands. Each sets handled, which releases
			// any active drawing tool below. Button 03 toggles and returns early, leaving the
			// active tool as it is.
			if (object.equals( ferramenta01 ) )    // seleciona cursor padrão
			{
				ferramenta01.setSelected(true);        
				ferramenta02.setSelected(false);
				this.chart.setOutlined(false); 
				handled = true;
			} 
			else if (object.equals(ferramenta02))        
			{
				ferramenta02.setSelected(true);   
				ferramenta01.setSelected(false);
				this.chart.setOutlined(true);  	  
				handled = true;
			}
			else if (object.equals(ferramenta03))
			{
				// Magnet mode flips on every press and is mirrored into the chart's highlight
				// setting and the button's look.
				magnetMode = !magnetMode;       
				this.chart.setHighlight(magnetMode);
				ferramenta03.setActive( magnetMode );

				return;
			}
			else if (object.equals(ferramenta06))    //zoom +
			{
				// After zooming, the chart's new index is saved into precision, so the zoom level
				// is stored with the configuration.
				this.chart.moveNext();   
				handled = true;

				//atualiza período
				if ( this.chartConfig != null )
					this.chartConfig.precision = this.chart.getIndex();
			}
			else if (object.equals(ferramenta07))  //zoom -
			{
				this.chart.movePrevious(); 
				handled = true;

				//atualiza período
				if ( this.chartConfig != null )
					this.chartConfig.precision = this.chart.getIndex();   
			}
			else if (object.equals(ferramenta05))    
			{
				// Exports this window's panel, its chart (passed alone in the array) and the
				// footer for the current symbol.
				this.owner.exportChart(panel, this.chart, new ChartToolbar[ ] {this.chart}, footerPanel, symbol, true);  		    	           
				handled = true;
			}
			else if (object.equals(ferramenta04))    //tabela de valores
			{
				// The window title for the quote history. A positive count wins; otherwise a
				// period below 18 uses periodNames, 18 uses subPeriod as minutes, and above 18
				// uses subPeriod as ticks. For example, period 18 with subPeriod 7 gives "[7
				// minutos]", and period 19 with subPeriod 1 gives "[1 tick]".
				String title;
				ArrayList quotes = this.chart.chart.getItems();  

				if ( this.chartConfig.count > 0 )
					title = String.format("%s [%d ticks]", symbol.toString(), this.chartConfig.count);
				else
				{
					if ( this.chartConfig.period < 18 )
						title = String.format("%s [%s]", symbol.toString(), periodNames[ this.chartConfig.period ] );
					else
					{
						if ( this.chartConfig.period == 18 )
							title = String.format("%s [%d minutos]", symbol.toString(), this.chartConfig.subPeriod);
						else
						if ( this.chartConfig.subPeriod == 1 )
							title = String.format("%s [1 tick]", symbol.toString() );
						else
							title = String.format("%s [%d ticks]", symbol.toString(), this.chartConfig.subPeriod );	
					}
				}

				String implode= "";

				if ( symbol != null)
					implode = symbol.code;	

				// The dialog receives the chart's own item list along with the period, subPeriod
				// and zoom, and is shown at once.
				new QuoteHistoryDialog( this.owner, implode, quotes, this.chart.isIntraday(), this.chartConfig.period, this.chartConfig.subPeriod, this.chart.getZoom(), title ).setVisible( true );

				handled = true;		
			}

			// selectTool(27, null) is the same release call used elsewhere, so a command button
			// always leaves no drawing tool selected.
			if (handled)
			{
				if (activeTool != null) activeTool.setActive(false);
				activeTool = null;
				chart.selectTool(27, null);
				return;
			}  

			////ferramentas de desenho de linhas, retângulos, textos, etc 
			if (object.equals(ferramenta08)) { this.chart.selectTool(1, ferramenta08); toolSelected = true; }                 
			else if (object.equals(ferramenta09)) { this.chart.selectTool(2, ferramenta09); toolSelected = true; }           
			else if (object.equals(ferramenta10)) { this.chart.selectTool(3, ferramenta10); toolSelected = true; }        
			else if (object.equals(ferramenta11)) { this.chart.selectTool(4, ferramenta11); toolSelected = true; }     
			else if (object.equals(ferramenta12)) { this.chart.selectTool(6, ferramenta12); toolSelected = true; }   
			else if (object.equals(ferramenta13)) { this.chart.selectTool(7, ferramenta13); toolSelected = true; } 
			else if (object.equals(ferramenta14)) { this.chart.selectTool(8, ferramenta14); toolSelected = true; }         
			else if (object.equals(ferramenta15)) { this.chart.selectTool(9, ferramenta15); toolSelected = true; }  
			else if (object.equals(ferramenta16)) { this.chart.selectTool(26, ferramenta16); toolSelected = true; }  
			else if (object.equals(ferramenta17)) { this.chart.selectTool(10, ferramenta17); toolSelected = true; }       
			else if (object.equals(ferramenta18)) { this.chart.selectTool(11, ferramenta18); toolSelected = true; }       
			else if (object.equals(ferramenta19)) { this.chart.selectTool(12, ferramenta19); toolSelected = true; }          
			else if (object.equals(ferramenta20)) { this.chart.selectTool(13, ferramenta20); toolSelected = true; }        
			else if (object.equals(ferramenta21)) { this.chart.selectTool(14, ferramenta21); toolSelected = true; }
			else if (object.equals(ferramenta22)) { this.chart.selectTool(19, ferramenta22); toolSelected = true; }     
			else if (object.equals(ferramenta23)) { this.chart.selectTool(20, ferramenta23); toolSelected = true; }     
			else if (object.equals(ferramenta24)) { this.chart.selectTool(15, ferramenta24); toolSelected = true; }     
			else if (object.equals(ferramenta25)) { this.chart.selectTool(16, ferramenta25); toolSelected = true; }     
			else if (object.equals(ferramenta26)) { this.chart.selectTool(17, ferramenta26); toolSelected = true; } 
			else if (object.equals(ferramenta27)) { this.chart.selectTool(18, ferramenta27); toolSelected = true; } 
			else if (object.equals(ferramenta28)) { this.chart.selectTool(21, ferramenta28); toolSelected = true; } 
			else if (object.equals(ferramenta29)) { this.chart.selectTool(22, ferramenta29); toolSelected = true; } 
			else if (object.equals(ferramenta31)) //topos e fundos do chart    
			{
				// Tops-and-bottoms mode toggles the chart's grid setting and returns without
				// changing the active tool.
				topsBottomsMode = !topsBottomsMode;
				this.chart.setGridVisible(topsBottomsMode);            
				ferramenta31.setActive( topsBottomsMode );

				return;
			} 
			else if (object.equals(ferramenta32)) //variação percentual    
			{
				// Percent-variation mode and drawing tools exclude each other. Switching the mode
				// on releases any active tool, and selecting a tool below switches the mode off.
				percentVariationMode = !percentVariationMode;    
				if (percentVariationMode && activeTool != null) { activeTool.setActive(false); activeTool = null; chart.selectTool(27, null); }
				this.chart.setDragMode( percentVariationMode );            
				ferramenta32.setActive(percentVariationMode);

				return;
			} 
			else if (object.equals(ferramenta30)) { this.chart.selectTool(25, ferramenta30); toolSelected = true; }

			// Reached for a source that matched none of the buttons; nothing changes.
			if (!toolSelected) return; 

			// Selecting a drawing tool turns drag mode off before the new button becomes the
			// active one.
			percentVariationMode = false;
			ferramenta32.setActive(false);
			this.chart.setDragMode( false );

			if (activeTool != null) activeTool.setActive(false);                
			// The cast is safe to rely on because toolSelected is set only after one of the button
			// fields matched.
			activeTool = (ToolbarButton) object;     
			activeTool.setActive( true );
		}
		catch ( Exception e ) 
		{ 
		}
	}  //actionPerformed		

	/**
	 * Dispatches on the event source. String sources are named events from the chart or dialogs,
	 * and typed sources are dialogs, the chart or its canvas. The "Config" branch does not return,
	 * so the later checks also run for it, but none of them match a "Config" string.
	 */
	@Override
	public final void stateChanged(ChangeEvent event) //recebe eventos de alteração
	{
		try
		{
			Object eventObject = event.getSource();

			// The settings dialog is reused only while it is still visible. Otherwise a fresh one
			// is built from the current display options, and the two indicator dialogs are hidden
			// first.
			if (eventObject.equals("Config"))  //abre configurações padrão
			{       
				// symbol selecionado (ativo/book)
				IndicatorOptionsPanel.setSharedItem( symbol );   

				if ((settingsDialog == null) || !settingsDialog.isVisible() )  
					settingsDialog = new ChartSettingsDialog(this, chart, 0, showToolBar, showIndicatorsFlag, showSideInfo, chartOffset, false, true, this);
				if ((indicatorConfigDialog != null)) if (indicatorConfigDialog.isVisible()) indicatorConfigDialog.setVisible(false); 
				if ((insertIndicatorDialog != null)) if (insertIndicatorDialog.isVisible()) insertIndicatorDialog.setVisible(false);        		

				settingsDialog.setVisible(true);     
			}

			// Applying the settings dialog: the current model and scroll position are stored in
			// the config before applyChartSettings replaces the panes.
			if (eventObject instanceof ChartSettingsDialog)
			{
				SeriesConfig config = this.chart.settings;

				if ( config != null )
				{                                        
					config.description = this.chart.chart.chartModel.toString();
					config.lastIndex = this.chart.chart.selectedSeries;                

					if ( (this.symbol != null) && (this.settingsDialog != null) && this.settingsDialog.isVisible() )
					{
						// The settings are applied only while the dialog is still visible, so
						// events it sends after closing change nothing.
						applyChartSettings(this.chart, this.settingsDialog, owner);

						if (!owner.tryAddChart(this.chart))
						{
							this.chart.chart.loading = true;                 
							owner.removeFrame(this);                  
							dirty = true;                    
						}    

						//atualiza configuração
						this.chart.switchAsset(this.symbol, false);                                          

						refreshChart();

						// Restores the scroll position captured above, after the asset switch and
						// the theme refresh.
						this.chart.setScrollPosition(config.lastIndex);

						this.chart.chart.repaint();
						this.chart.chart.resize();	

						// Makes the next timer tick reload the data with the new settings.
						forceRefresh = true;

						// When any display option changed, the new values are copied in and init
						// is called again, so the toolbar and side panel are re-laid out.
						if (settingsDialog.toolBarEnabled != showToolBar || settingsDialog.chartTradingEnabled != showIndicatorsFlag || settingsDialog.orderTicketEnabled != showSideInfo || settingsDialog.tradingPosition != chartOffset)
						{
							showToolBar = settingsDialog.toolBarEnabled;  
							showIndicatorsFlag = settingsDialog.chartTradingEnabled;
							showSideInfo = settingsDialog.orderTicketEnabled;                            
							chartOffset = settingsDialog.tradingPosition;  

							init();
						}
					}   
				}
			}

			// Opens the indicator configuration dialog, building it once and re-pointing it later.
			// The insert dialog is hidden first.
			if (eventObject.equals("IndConfig"))   
			{       
				IndicatorOptionsPanel.setSharedItem( symbol );  

				if ((indicatorConfigDialog == null))
					indicatorConfigDialog = new IndicatorConfigDialog(this, chart, this);                
				else 
					indicatorConfigDialog.setIndicator(chart);

				if ((insertIndicatorDialog != null)) if (insertIndicatorDialog.isVisible()) insertIndicatorDialog.setVisible(false);
				indicatorConfigDialog.setVisible(true); 

				chart.chart.requestFocus();    
				return;
			}

			// "IndConfigEnd" passes this frame as the listener, so applyIndicatorConfig calls back
			// into stateChanged with the chart as source.
			if (eventObject.equals("IndConfigEnd"))   
			{  
				if ((indicatorConfigDialog != null))   
					applyIndicatorConfig(chart, indicatorConfigDialog, this);

				return;
			}

			// The study changes are applied only when the dialog was ever opened and the chart has
			// a model.
			if (eventObject.equals("ItemGraficoConfigEnd"))   //item config
			{           	
				if ((studyConfigDialog != null) && (this.chart != null) && this.chart.chart.chartModel != null)
					applyStudyConfig(chart, studyConfigDialog, owner, this.symbol);

				return;
			}

			// These two branches do not return. The later checks still run but match neither
			// string.
			if (eventObject.equals("IndMaximize"))   //indicador maximize
				maximizeIndicator(chart);

			if (eventObject.equals("IndClose"))     //evento de fechar indicador dentro do gráfico
				closeIndicator(chart);

			// Matched by substring on the source's toString, so any source whose text contains
			// "IndAdded" takes this branch.
			if (eventObject.toString().indexOf("IndAdded") != -1)     //indicador adicionado
			{
				if (this.chart != null)
				{  
					SeriesConfig config = this.chart.settings;	

					if (config != null && this.insertIndicatorDialog != null)
					{  
						ArrayList items = this.insertIndicatorDialog.indicators;

						if ( items != null && items.size() > 0 )
						{
							// The dialog's list replaces the panes, and the config is
							// re-serialised and reapplied. An empty or null list leaves the chart
							// untouched.
							this.chart.chart.chartModel.setLevelItems(items);
							config.description = this.chart.chart.chartModel.toString();
							this.chart.setSettings(config);				 

							if (!owner.tryAddChart(this.chart))
							{
								this.chart.chart.loading = true;                 
								owner.removeFrame(this);                  
								dirty = true;                    
							}    
						}
					}

					this.chart.chart.requestFocus();    
				}	

				return;
			}		

			// Opens the study configuration dialog, built once and then re-pointed at this chart.
			if (eventObject.equals("ItemGraficoConfig"))   //item config       
			{
				if (studyConfigDialog == null) studyConfigDialog = new StudyConfigDialog(this, chart, this);  
				else studyConfigDialog.setStudy(this.chart);

				studyConfigDialog.setVisible(true); 
				chart.chart.requestFocus();    
				return;
			}

			// A chart event: the chart is re-registered, a period or tick change is detected and
			// stored, and then the title, quotes and next timer reload are renewed.
			if (eventObject instanceof ChartToolbar)
			{
				if (!owner.tryAddChart(this.chart))
				{
					this.chart.chart.loading = true;                 
					owner.removeFrame(this);                  
					dirty = true;                    
				}   

				//verifica se houve mudança de período/tick 
				if (lastPeriod != this.chart.getPeriod() || lastTickSize != this.chart.getTickSize())
				{
					// A new period or tick size updates the baseline and the saved zoom index, and
					// drops this frame from the owner.
					lastPeriod = this.chart.getPeriod();  
					lastTickSize = this.chart.getTickSize();

					if ( this.chartConfig != null )
						this.chartConfig.precision = this.chart.getIndex();    

					// The period is recorded with the owner whether or not it changed, together
					// with the settings' count.
					owner.removeFrame(this);    
				}

				//guarda período de exibição
				owner.recordPeriod( this.chart, lastPeriod, lastTickSize, this.chart.settings.count);								             

				// forceRefresh is set last, so the next timer tick reloads even when no data has
				// changed.
				updateTitle(); // refresh title
				this.chart.switchAsset(symbol, false); // refresh quote data               
				this.forceRefresh = true; 
			}

			// A canvas change updates the stored model description. The owner is then notified
			// with this frame as source, not the canvas.
			if (eventObject instanceof ChartCanvas)
			{
				if ( this.chart != null)
				{ 
					SeriesConfig config = this.chart.settings;				

					if ( config != null )
						config.description = this.chart.chart.chartModel.toString();				

					owner.stateChanged(new ChangeEvent(this));       
				}	
			}

		}catch ( Exception e ) 
		{ 
			e.printStackTrace();
		}
	}

	/**
	 * Alarm windows show the alarm description, or just the code when the description is empty,
	 * and return before the period text is built.
	 */
	private void updateTitle()
	{
		if ( alarmSpec!= null ) // se chart alarme
		{
			if ( alarmSpec.description != null && alarmSpec.description.length() > 0 )
				setTitle(String.format("Alarme: %s - %s", symbol.code, alarmSpec.description ) );
			else
				setTitle(String.format("Alarme: %s", symbol.code ) );                                                        

			return;
		}                               

		String lastIndex;

		// The period text follows the same rules as the quote-history title, but it uses the
		// chart's live period and tick size instead of the config fields.
		if (this.chart.settings.count > 0)
			lastIndex = String.format("%d ticks", this.chart.settings.count );
		else
		{
			int index = SeriesConfig.indexOfFrequency( this.chart.getPeriod() );

			// The indexOfFrequency result chooses the label: below 18 it indexes periodNames, 18
			// means minutes from the tick size, and higher values mean ticks.
			if ( index < 18 )
				lastIndex = periodNames[ index ];
			else
			{
				if ( index == 18 )
					lastIndex = String.format("%d minutos", this.chart.getTickSize());
				else
				{
					if ( this.chart.getTickSize() == 1 )
						lastIndex = "1 tick";
					else
						lastIndex = String.format("%d ticks", this.chart.getTickSize() );
				}
			}	
		}

		setTitle(String.format("Gráfico: %s [%s]", symbol.toString(), lastIndex ) );
	}

	/**
	 * The settings dialog's OK, of a chart window or of the main window's chart: the studies go to
	 * ItemStore, the panes become the chart's model, and the chart takes the settings (decimals
	 * among them).
	 */
	static void applyChartSettings(ChartToolbar chart, ChartSettingsDialog settingsDialog, AppController owner)
	{
		// Keeps the chart's own settings object, so the changes below go into the config the chart
		// already holds.
		SeriesConfig config = chart.settings;

		// Always false here. applySettings therefore receives false, whereas applyIndicatorConfig
		// passes true.
		boolean li_OldMirrorYAxis = false;

		//atualiza chartStyler
		FibonacciRetracement model = chart.chart.chartModel;

		// Bit 4 of colorIndex decides whether the study list is stored. For example, colorIndex 3
		// stores it, while 5 or 4 skip the store.
		if ((model.colorIndex & 4) == 0)   
			ItemStore.replaceList( settingsDialog.getStudiesTitle(), settingsDialog.getStudies(), model ); 
		// The configuration is persisted whether or not the studies were stored.
		owner.persistConfig(false);

		//atualiza itens de nível do gráfico
		ArrayList items = settingsDialog.indicatorList;

		if (items != null && items.size()>0)                                       
		{   
			chart.chart.chartModel.setLevelItems(items); 

			// Runs before serialising, so a symbolId it sets is part of the applied config.
			syncIndicatorScale( chart, config, items );

			config.description = chart.chart.chartModel.toString();					
			chart.applySettings(config, li_OldMirrorYAxis);	
		}
	}

	/**
	 * ItemGraficoConfigEnd, of a chart window or of the main window's chart: the studies of the
	 * dialog go to ItemStore, or become the chart's levels, and the chart keeps its place.
	 */
	static void applyStudyConfig(ChartToolbar chart, StudyConfigDialog studyConfigDialog, AppController owner, Asset symbol)
	{
		//guarda posição de chart
		int lastPixels = chart.chart.selectedSeries;  

		// The same bit-4 test as applyChartSettings chooses the target: with the bit clear the
		// studies go to ItemStore, with it set they become the chart's panes.
		FibonacciRetracement model = chart.chart.chartModel;

		if ((model.colorIndex & 4) == 0)   
		{
			ItemStore.replaceList( studyConfigDialog.getStudyName(), studyConfigDialog.getItemList(), model );        	
			chart.chart.repaint();
			owner.persistConfig(false);
		}    
		else
		{
			SeriesConfig config = chart.settings;

			if (config != null)
			{  
				ArrayList items = studyConfigDialog.getSelectedItems();

				if (items != null && items.size()>0)
				{   
					chart.chart.chartModel.setLevelItems(items);
					syncIndicatorScale( chart, config, items );

					config.description = chart.chart.chartModel.toString();	
					chart.setSettings(config);                                                  
				} 	

			}
		}

		// The model is reloaded and the asset loaded again on both paths, then the saved scroll
		// position is put back.
		chart.setFilter(chart.chart.chartModel);
		chart.loadAsset(symbol);

		chart.setScrollPosition( lastPixels );					
		chart.chart.resize();	                 
	}

	/**
	 * IndConfigEnd, of a chart window or of the main window's chart: the panes of the dialog become
	 * the chart's model, then the listener hears the chart, whose place is kept.
	 */
	static void applyIndicatorConfig(ChartToolbar chart, IndicatorConfigDialog indicatorConfigDialog, ChangeListener listener)
	{
		//guarda posição de chart
		int lastIndex = chart.getIndex();
		// Both position values are saved before the panes change, and restored only after the
		// listener has handled the event.
		int lastPixels = chart.chart.selectedSeries;                                                  	 

		SeriesConfig config = chart.settings;

		if (config != null)
		{  
			//atualiza itens de nível do gráfico
			ArrayList items = indicatorConfigDialog.selection;

			if (items != null && items.size()>0)
			{   
				// config.count becomes the box size of the first series with chartType 9
				// and sizeMode 2, otherwise 0. The fraction is truncated (2.5 gives
				// 2), and a size that truncates to 0 lets the scan go on.
				int li_MinboxSize = 0;                             
				for (int i=0; i < items.size() && li_MinboxSize == 0; i++)
				{
					Chart curSeriesList = (Chart) items.get(i);
					ChartSeries series = curSeriesList.getSeries(0);

					if ( series != null && series instanceof PriceSeries) 
					{       					
						PriceSeries ps = (PriceSeries) series;  

						if ( ps.chartType == 9 )
							if ( ps.sizeMode == 2 ) 
								li_MinboxSize = (int)ps.boxSize;
					}
				}   

				// Written even when no matching series is found, so count becomes 0 in that case.
				config.count = li_MinboxSize;

				chart.chart.chartModel.setLevelItems(items);
				syncIndicatorScale( chart, config, items );

				config.description = chart.chart.chartModel.toString();	
				// Unlike the other apply helpers, this one passes true as applySettings' second
				// argument.
				chart.applySettings(config, true);

			}   

			chart.chart.resize();	
		}

		chart.chart.requestFocus();    
		// The listener hears the chart as source, which in this frame's stateChanged takes the
		// ChartToolbar branch and switches the asset again.
		listener.stateChanged(new ChangeEvent(chart));

		// Index and scroll position are restored last, after the listener, so they are the final
		// values applied.
		chart.setIndex(lastIndex);    

		chart.setScrollPosition(lastPixels); 	
	}

	/** IndMaximize, of a chart window or of the main window's chart. */
	static void maximizeIndicator(ChartToolbar chart)
	{
		// Toggles compaction of the first stacked pane and stores its index in spare, or -1 once
		// it is expanded again. For example, with items [a, b] and b stacked, the first call
		// compacts b and sets spare to 1, and the next call expands it and sets spare to -1.
		ArrayList items = chart.getChartItems();

		SeriesConfig config = chart.settings;
		// Starts from the stored value, so spare stays as it was when no stacked pane exists.
		int li_CompactIndex = config.spare;

		if ( items != null && items.size() > 0 )
		{									
			boolean found = false;                        
			for (int i=0; i < items.size() && found==false; i++)
			{   
				Chart item = (Chart) items.get(i);  

				if ( item.stacked ) 
				{
					if ( config != null )
					{
						if (!((Chart) items.get(i)).compact)
						{
							((Chart) items.get(i)).compact = true;
							li_CompactIndex = i;                      	
						}
						else
						{
							((Chart) items.get(i)).compact = false;     
							li_CompactIndex = -1;                       	
						}
					}
					found = true;  
				}
			}	 

			// The chart is refreshed even when no stacked pane was found.
			chart.refresh();      	

			if ( found )
			{   							
				config.spare = li_CompactIndex;
			}
		}
	}

	/** IndClose, of a chart window or of the main window's chart: the highlighted pane goes. */
	static void closeIndicator(ChartToolbar chart)
	{
		// Only the first highlighted pane is removed. The model and config are rebuilt from the
		// shortened list, and a chart without settings just loses the pane.
		ArrayList items = chart.getChartItems();

		if ( items != null )
		{
			boolean found = false;  

			if (items != null && items.size()>0)
			{   
				for (int i=0; i < items.size() && found==false; i++)
				{   
					Chart item = (Chart) items.get(i);  
					// The loop condition checks found, so the scan stops right after the removal
					// and never reads the shifted index.
					if ( item.highlighted )
					{
						// items is the canvas' own panel list, so removing the entry removes
						// the panel; the model is rebuilt from the list below.
						chart.chart.refresh();
						items.remove(i);

						SeriesConfig config = chart.settings;	
						if (config != null)
						{  
							chart.chart.chartModel.setLevelItems(items);
							config.description = chart.chart.chartModel.toString();
							chart.setSettings(config);                       
						}

						found = true; 
					}
				}	
			}
		}   
	}

	/**
	 * Only the first item with series type 1 is checked. symbolId changes only when its chartType
	 * differs from the chart's sourceIndex.
	 */
	private static void syncIndicatorScale( ChartToolbar chart, SeriesConfig config, ArrayList items )
	{
		// For example, if the first type-1 item's chartType is 3 and periodMultiplier is 2,
		// symbolId becomes MovingAverages.toZeroBased(3); if both are 3, nothing changes.
		boolean updated = false;
		
		for (int i=0; i < items.size() && updated == false; i++)
			if ( ((Chart) items.get(i)).getSeriesType() == 1)  
			{
				PriceSeries level0 = (PriceSeries) ((Chart) items.get(i)).getSeries(0);

				if ( level0.chartType != chart.chart.periodMultiplier)
				{
					config.symbolId = MovingAverages.toZeroBased( level0.chartType );
				}
				
				updated = true;
			}	
	}

	private void updateLegend() //atualiza o painel lateral de acordo com ativo selecionado
	{
		// Runs only while the side panel is visible and a symbol is set; otherwise the legend is
		// left unchanged.
		if (chartOperationPanel.isVisible())
			if ((symbol != null))
			{
				SeriesConfig config = this.chart.settings;
				FibonacciRetracement model = this.chart.chart.chartModel;

				if ((config != null) && (model != null))
				{                 
					// The rule is looked up by display name. When none exists, a new rule is
					// created and attached to the model as its note.
					String implode = AssetCatalog.getDisplayName(symbol.code);
					TradeRule legend = AppController.findRule(implode);

					if (legend == null)
					{
						legend = new TradeRule(); 
						model.setNote(legend);
					}

					legend.name = implode;

					// quantity 0 is replaced by the symbol's getLotSize.
					if ( legend.quantity == 0 ) legend.quantity = this.symbol.getLotSize();  
					chartOperationPanel.setSelectedPosition(legend);			

					// The model is serialised back into the config, so a note attached above is
					// saved with the chart.
					config.description = model.toString();
				}
			}
	}   

	/**
	 * Registered on the root pane in init. Each resize re-runs init, whose size check skips the
	 * work when nothing changed.
	 */
	@Override
	public final void componentResized(ComponentEvent e) { init(); }
	@Override
	public final void componentHidden(ComponentEvent e) { }
	@Override
	public final void componentMoved(ComponentEvent e) { }
	@Override
	public final void componentShown(ComponentEvent e) { }

	/**
	 * Pressing the text button while its tool is active releases the tool through the usual
	 * selectTool(27, null) call. activeTool itself is left set.
	 */
	@Override
	public final void mousePressed(MouseEvent event)
	{ 
		try
		{
			if (((event.getSource()).equals(ferramenta08)))
			{     
				if ((activeTool != null))
				{
					if (activeTool.equals(ferramenta08))
					{          
						if (activeTool != null) activeTool.setActive(false);         
						chart.selectTool(27, null);   
					}
				}
			}
		}
		catch ( Exception e ) 
		{ 
		}        
	}

	@Override
	public final void mouseExited(MouseEvent e) { }
	@Override
	public final void mouseClicked(MouseEvent e) { } 
	@Override
	public final void mouseEntered(MouseEvent e) { }
	@Override
	public final void mouseReleased(MouseEvent e) { }

	/**
	 * Stops the three running parts: this frame's timer, the chart's own work through finish, and
	 * the side panel's timer. The frame timer is checked for null, while chart and
	 * chartOperationPanel are assumed to exist.
	 */
	@Override
	public final void windowClosing(WindowEvent e) //fecha gráfico
	{   
		if (tmrUpdater != null)                
			if (tmrUpdater.isRunning()) tmrUpdater.stop();     

		chart.finish();  

		chartOperationPanel.timer.stop();
	}
	@Override
	public final void windowOpened(WindowEvent e) { }
	@Override
	public final void windowClosed(WindowEvent e) { }
	@Override
	public final void windowActivated(WindowEvent e) { }
	@Override
	public final void windowIconified(WindowEvent e) { }
	@Override
	public final void windowDeactivated(WindowEvent e) { }
	@Override
	public final void windowDeiconified(WindowEvent e) { }
}

//ChartFrame
