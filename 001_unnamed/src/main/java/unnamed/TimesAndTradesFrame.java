/*
 * Shows trade data for one asset in a window with five tab-selected tables (trade list, three
 * per-broker tables and a price/volume table), a percent bar, and date and total labels. init
 * builds the components on its first call and lays them out again whenever the root pane size
 * changes. A 200 ms Swing timer calls refreshTheme and updateData. updateData queries DataService
 * with the current settings only when the record count has changed, refills the table models and
 * toggles which scroll pane is visible. The fields lastListSize, lastSecurityCode and lastTradeId
 * decide between a partial and a full refresh, and setting lastListSize to -1 forces the next pass
 * to be full.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

//======= Janela de Times & Trades =======   
final class TimesAndTradesFrame extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener
{
	//Objetos de interface
	private Color background = new Color(236, 236, 236);
	/**
	 * Set busy around each layout pass, and notified on window close, on an asset change and when
	 * the query returns no trade list.
	 */
	private AppController owner;
	
	/**
	 * A new dialog is built on each ticker click; its result and selectedAsset are read as soon as
	 * setVisible returns.
	 */
	private AssetDialog confirmDialog;
    /**
     * selectedIndex picks which table is filled and shown: 0 trades, 1 tradeBrokerTable, 2
     * sellerBrokerTable, 3 buyerBrokerTable, 4 priceTable; stateChanged reacts when this bar is
     * the event source.
     */
    TabBar tabs;
	
	/**
	 * tradeBrokerTable, sellerBrokerTable and buyerBrokerTable share the seven broker columns
	 * built by createBrokerTable; priceTable has four columns.
	 */
	private QuoteTable buyerBrokerTable, tradesTable, sellerBrokerTable, tradeBrokerTable, priceTable;
    /**
     * All five panes are given the same bounds in init, and updateTableVisibility leaves at most
     * one of them visible.
     */
    private JScrollPane buyerScroll, tradesScroll, sellerScroll, tradeBrokerScroll, priceScroll;

    /**
     * Shown only when settings.showSecond is set; in that case init moves every table down by 18
     * pixels to make room for it.
     */
    private PercentBar summaryPanel;

	/**
	 * A click on tickerLabel opens the asset dialog and a click on settingsButton opens the
	 * settings dialog; both are handled in mouseClicked by comparing the event source.
	 */
	private HoverLabel tickerLabel, settingsButton;
    private JLabel dateLabel, totalLabel;
    /**
     * Covers the table area. In init, a null value here also means the child components have not
     * been created yet.
     */
    private JPanel loadingPanel;
	/**
	 * Null until the first init call, which uses it to create and centre the window once.
	 */
	private JPanel contentPanel = null;
	/**
	 * Fires every 200 ms into actionPerformed, and is stopped in windowClosing.
	 */
	private Timer timer;

//	Atributos
	Asset security;
    /**
     * Created on the first ticker click and reused by every later asset dialog.
     */
    private EntryFilter tradeFilter;
    /**
     * lastListSize holds the record count seen by the last refresh, and -1 forces a full refresh;
     * lastTradeId holds the id of the newest trade when settings.extraA is above 0.
     */
    private int lastTradeId = 0, lastCount = 0, lastListSize = -1;
	/**
	 * Code of the asset drawn by the last full pass; a different code on the next pass forces a
	 * full refresh.
	 */
	private String lastSecurityCode  = null;

//	Controles internos
    private boolean updating = false;
	/**
	 * width and height hold the last laid-out root pane size, so init returns at once when it is
	 * unchanged; -1 lets the first call through. index is the tab selected at start.
	 */
	private int width = -1, height = -1, lastThemeId = -1, index = 0;
	
//	Configurações
	IndicatorStyle settings = null;
    /**
     * Kept so that a second click on the settings button reuses a dialog that is still visible
     * instead of opening another one.
     */
    private ConfigDialog settingsDialog;
	
    /**
     * Default pixel widths, one per column; setColumnWidths shares out any spare width on top of
     * them.
     */
    private int[] priceColumnWidths = { 70, 90, 105, 294 };
	private int[] tradeColumnWidths = { 53, 140, 76, 60, 80, 95, 55 };
    private int[] buyerColumnWidths = { 60, 60, 65, 65, 150, 150, 80 };

    //======= Construtor =======
	TimesAndTradesFrame(AppController owner, IndicatorStyle settings, Asset security, int index) 
	{
		//Inicializa variáveis
		this.owner = owner;
		this.security = security;
        this.index = index;

        // The settings are rebuilt from their string form into a new instance, so changes made
        // through this frame's fields do not reach the caller's object.
        if(settings != null)
			this.settings = new IndicatorStyle(settings.toString());
		else this.settings = new IndicatorStyle();

		//Cria interface
        init();
	}

	//======= Retorna o ativo mostrado atualmente =======
	final Asset getSecurity() { return security; }

	//======= Aplica as configurações atuais à tabela =======
	final void applyTableSettings()
	{
		//Aplica efeitos ás tabelas
		setGridStyle(buyerBrokerTable, !settings.hasColorRules());
		// Grid lines are drawn only when settings has no colour rules, so coloured cells touch
		// each other; priceTable is left out and keeps the black grid set in init.
		setGridStyle(tradesTable, !settings.hasColorRules());
		setGridStyle(sellerBrokerTable, !settings.hasColorRules());
		setGridStyle(tradeBrokerTable, !settings.hasColorRules());
		((CellRenderer)buyerBrokerTable.getDefaultRenderer(Object.class)).colorScheme = settings;
		((CellRenderer)tradesTable.getDefaultRenderer(Object.class)).colorScheme = settings;
		((CellRenderer)sellerBrokerTable.getDefaultRenderer(Object.class)).colorScheme = settings;
		((CellRenderer)tradeBrokerTable.getDefaultRenderer(Object.class)).colorScheme = settings;
		((CellRenderer)priceTable.getDefaultRenderer(Object.class)).colorScheme = settings;

		//Exibe ou oculta colunas
        boolean[] mask = settings.mask;
		// settings.mask is one flat array of slots: 0-6 for tradesTable, 7-13 for
		// tradeBrokerTable, 14-20 for sellerBrokerTable, 21-27 for buyerBrokerTable and 28-31 for
		// priceTable. A true slot keeps its column, and a null mask shows every column.
		setColumnWidths(tradesTable, mask, 0, buyerColumnWidths);
		setColumnWidths(tradeBrokerTable, mask, 7, tradeColumnWidths);
		setColumnWidths(sellerBrokerTable, mask, 14, tradeColumnWidths);
		setColumnWidths(buyerBrokerTable, mask, 21, tradeColumnWidths);
		setColumnWidths(priceTable, mask, 28, priceColumnWidths);
		// Column 6 of the trade table is governed separately and replaces the width
		// setColumnWidths gave it: up to 80 px when showFirst is set and the mask allows it.
		if(settings.showFirst && (mask == null || mask[6]))
		{
			tradesTable.getColumnModel().getColumn(6).setMaxWidth(80);
			tradesTable.getColumnModel().getColumn(6).setMinWidth(0);
			tradesTable.getColumnModel().getColumn(6).setPreferredWidth(80);
		} else
		{
			// Setting the maximum, minimum and preferred widths to zero hides the column while
			// keeping it in the model, so its index and data are unchanged.
			tradesTable.getColumnModel().getColumn(6).setMaxWidth(0);
			tradesTable.getColumnModel().getColumn(6).setMinWidth(0);
			tradesTable.getColumnModel().getColumn(6).setPreferredWidth(0);
		}
		
		//Atualiza a barra de percentual
		summaryPanel.setFillColor(settings.firstColor);
		// Fill colours come from the settings, and the bar is shown or hidden by showSecond.
		summaryPanel.setPartialColor(settings.secondColor);
		summaryPanel.setVisible(settings.showSecond);
		
		//Atualiza tamanho da fonte da tabela
		if(buyerBrokerTable != null)
			buyerBrokerTable.scaleFont(settings.offset, null);
		// Each table's font is scaled by settings.offset; the null checks cover a call made before
		// init has created the tables.
		if(tradesTable != null)
			tradesTable.scaleFont(settings.offset, null);
		if(sellerBrokerTable != null)
			sellerBrokerTable.scaleFont(settings.offset, null);
		if(tradeBrokerTable != null)
			tradeBrokerTable.scaleFont(settings.offset, null);
		if(priceTable != null)
			priceTable.scaleFont(settings.offset, null);
	}
	
	//======= Cria a interface =======
	private void init()
	{
		//MONTA A INTERFACE
		//Verifica se a janela sofreu redimensionamento
		if(getWidth() == width && getHeight() == height) return;
		// Paired with setBusy(false) at the end of this method. The size check above returns
		// before this line, so an unchanged size never marks the owner busy.
		owner.setBusy(true);

		//Inicializa o painel principal
		if(contentPanel == null)
		{
			//Cria painel principal
			contentPanel = new JPanel();
			// Null layouts mean every component's bounds are set by hand further down, which is
			// why each resize has to run this method again.
			contentPanel.setLayout(null);
			contentPanel.setBackground(background);
	
			//Cria janela
			UiUtils.setAppIcons(this);
			setLayout(null);
			// The starting size is 750x482. The window is then centred: on a 1920x1080 screen it
			// is placed at (585, 299).
			setSize(750, 482);
			getContentPane().setBackground(background);
			
			//Registra escutadores
			getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			// Escape key presses above and timer ticks both go to actionPerformed, which only acts
			// on the timer.
			addWindowListener(this);
            add(contentPanel);
            // Root pane resizes call componentResized, which runs init again to redo the layout.
            getRootPane().addComponentListener(this);

			//Posiciona a janela na tela
			Rectangle r = getBounds(); Dimension d = getToolkit().getScreenSize();
			setLocation((d.width - r.width)/2, (d.height - r.height)/2);
		}

		//Inicializa os objetos
        if(loadingPanel == null)
		{
			//Cria tabelas
            buyerBrokerTable = createBrokerTable();
            sellerBrokerTable = createBrokerTable();
            tradeBrokerTable = createBrokerTable();
			// tradesTable gets its own TradeTableModel below, replacing the model createTable
			// made, and its renderer colours cells by function.
			tradesTable = createTable(null, new Color(231, 232, 219));
			((CellRenderer)tradesTable.getDefaultRenderer(Object.class)).colorByFunction = true;
			tradesTable.setModel(new TradeTableModel());
			tradesTable.getTableHeader().setReorderingAllowed(false);
            // Trades start sorted on column 0, descending.
            ColumnComparator.installSorter(tradesTable, new RowSorter.SortKey(0, SortOrder.DESCENDING));
			// The price table uses four columns (price, quantity, volume and a percent column);
			// its renderer colours cells by range.
			priceTable = createTable(new String[] { "Preço", "Qtde.", "Volume", "" }, new Color(231, 232, 219));
			((CellRenderer)priceTable.getDefaultRenderer(Object.class)).colorByRange = true;
			priceTable.setGridColor(Color.black);
			priceTable.getTableHeader().setReorderingAllowed(false);
            UiUtils.applySort(priceTable, new RowSorter.SortKey(0, SortOrder.DESCENDING));
 
			//Cria barras de rolagem
            buyerScroll = UiUtils.wrapScroll(buyerBrokerTable);
            tradesScroll = UiUtils.wrapScroll(tradesTable);
            sellerScroll = UiUtils.wrapScroll(sellerBrokerTable);
            tradeBrokerScroll = UiUtils.wrapScroll(tradeBrokerTable);
			priceScroll = UiUtils.wrapScroll(priceTable);

			//Cria barra de percentual
			summaryPanel = new PercentBar();
			
			//Cria botões da interface
			tickerLabel = new HoverLabel("", true);
			// Clicks reach mouseClicked, which opens the asset dialog.
			tickerLabel.setToolTipText("Selecionar ativo");
			tickerLabel.addMouseListener(this);
            // This frame is passed as the button's listener; mouseClicked opens the settings
            // dialog when this button is the event source.
            settingsButton = UiUtils.addIconButton(contentPanel, UiUtils.getResources().settingsIcon, "Configurar", this);
			
			//Cria abas
            tabs = new TabBar(this);
            tabs.closable = false; tabs.altTheme = true;
            // Tab order must match the selectedIndex mapping used in updateData,
            // updateTableVisibility and the total-label logic.
            tabs.addTab("Negócios"); tabs.addTab("Compradores");
            tabs.addTab("Vendedores"); tabs.addTab("Saldo"); tabs.addTab("Volume no Preço");
            // Selects the starting tab passed to the constructor.
            tabs.setSelectedIndex(index);
			contentPanel.add(tickerLabel);
            contentPanel.add(tabs);
			contentPanel.add(tradesScroll);
			contentPanel.add(tradeBrokerScroll);
			contentPanel.add(sellerScroll);
			contentPanel.add(buyerScroll);
			contentPanel.add(priceScroll);
			contentPanel.add(summaryPanel);
			
			//Cria rótulos de data e total de negócios
            loadingPanel = UiUtils.addColorPanel(contentPanel, ThemePalette.lightGray220, 0, 0, 1, 1);
            loadingPanel.setBorder(new LineBorder(new java.awt.Color(160, 171, 182)));
			dateLabel = UiUtils.addLabel(contentPanel, "", Color.black, UiUtils.getFont(), 0, 0, 1, 1);
            totalLabel = UiUtils.addLabel(contentPanel, "", Color.black, UiUtils.getFont(), 0, 0, 1, 1);
            dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			//Cria o rótulo de carregamento
            UiUtils.addLabel(loadingPanel, "Aguarde, carregando dados...", Color.black, UiUtils.getFont(), 8, 4, 150, 14);

			//Aplica o tema
            refreshTheme();
				
			//Inicia o timer de atualização de dados
			timer = new Timer(200, this);
			// Started only once, inside the first-time creation block.
			timer.start();
		}
		
		//Atualiza as variáveis
		width = getRootPane().getWidth(); height = getRootPane().getHeight();
		// Everything below runs on every resize that gets past the size check at the top.
		contentPanel.setBounds(0, 0, width, height);
		
		//Atualiza o posicionamento das tabelas
		int offsetY = 0;
		// Makes room for the 18-pixel percent bar when it is enabled.
		if(settings.showSecond) offsetY = 18;
		// Example: with a 748x454 root pane and the bar on, this gives y=58, width 746 and height
		// 454-59=395.
		tradesScroll.setBounds(1, 40 + offsetY, width - 2, height - (41 + offsetY));
		buyerScroll.setBounds(tradesScroll.getBounds());
        sellerScroll.setBounds(tradesScroll.getBounds());
        tradeBrokerScroll.setBounds(tradesScroll.getBounds());
        priceScroll.setBounds(tradesScroll.getBounds());
        // The loading panel starts at the top of the bar strip, so it covers both the bar and the
        // table area.
        loadingPanel.setBounds(1, tradesScroll.getY() - offsetY, tradesScroll.getWidth(), tradesScroll.getHeight() + offsetY);

        //Atualiza botões e labels da interface
		settingsButton.setBounds(6, 3, 16, 14);
		// Only the position changes here; the width is left as refreshTicker set it to fit the
		// caption.
		tickerLabel.setBounds(30, 4, tickerLabel.getWidth(), 14);
        // Both labels are right-aligned in a 90-pixel box that sits 103 pixels from the right
        // edge.
        totalLabel.setBounds(contentPanel.getWidth() - 103, 23, 90, 14);
        dateLabel.setBounds(contentPanel.getWidth() - 103, 4, 90, 14);
		
		//Atualiza tamanho das tabelas
		priceTable.setBounds(0, 0, priceScroll.getWidth(), priceScroll.getHeight());
        // Each table is sized to its scroll pane. setColumnWidths reads the table width, so this
        // must happen before applyTableSettings runs.
        tradeBrokerTable.setBounds(0, 0, tradeBrokerScroll.getWidth(), tradeBrokerScroll.getHeight());
        sellerBrokerTable.setBounds(0, 0, sellerScroll.getWidth(), sellerScroll.getHeight());
        tradesTable.setBounds(0, 0, tradesScroll.getWidth(), tradesScroll.getHeight());
        buyerBrokerTable.setBounds(0, 0, buyerScroll.getWidth(), buyerScroll.getHeight());
		
		//Atualiza o tamanho da área de abas
        tabs.setBounds(1, 19, Math.min(405, contentPanel.getWidth() - 103), 21);
        // The bar sits in the 18-pixel strip just above the table area.
        summaryPanel.setBounds(1, tradesScroll.getY() - 18, tradesScroll.getWidth(), 19);

		//Atualiza os dados e efeitos
		updateData(security); applyTableSettings(); updateTitle();
		// Each layout pass ends by refreshing the data, applying the table settings and setting
		// the title, in that order, and focus returns to the frame.
		owner.setBusy(false); requestFocus();
	}
	
	//======= Aplica o tema visual atual =======
	private void refreshTheme()
	{
		//Aplica o tema ao layout
		if(lastThemeId != ThemePalette.getThemeId())
		{
			// These colours are applied only when the theme id has changed since the last call, so
			// the timer can call this method every tick at little cost.
			contentPanel.setBackground(ThemePalette.headerColor);
			tickerLabel.refresh();

			//Atualiza as cores dos rótulos
            dateLabel.setForeground(ThemePalette.caretColor);
            totalLabel.setForeground(ThemePalette.caretColor);
			
			//Atualiza lastThemeId
			lastThemeId = ThemePalette.getThemeId();
		}
	}
	
	//======= Atualiza os dados na tabela =======
	private void updateData(Asset security)
	{
		//Evita chamadas recursivas
		if(updating) return;
		// The updating flag blocks re-entry, and finally clears it. A full refresh is chosen when
		// the asset code changed, when either code is null, or when lastListSize is -1.
		try
		{
			//Trava a rotina de atualização
			updating = true; boolean all = false;
			
			//Detecta se mudou o ticker atual
			if((lastSecurityCode == null || security == null || !lastSecurityCode.equals(security.code)) || lastListSize == -1)
				all = true;
			
			//Define o ativo atual
			if(security != null && security.kind != 4 && security.kind != 6)
				this.security = security;
			else this.security = AssetCatalog.getItem("PETR4");
			
			//Força a atualização do ticker
			if(this.security != null) refreshTicker();
			
			//Trata os negócios no cache
			ArrayList records = DataService.getRecords(this.security.code);
			// Nothing is redrawn while the record count is unchanged: if it was 1200 and is still
			// 1200, the pass ends here. A null record list always goes on, and lastListSize is
			// left as it was.
			if(records == null || records.size() != lastListSize)
			{
				//Armazena o tamanho da série atual
				if(records != null) lastListSize = records.size();
				
				//Obtém trades do cache se informado alterado o filtro
				SeriesData2 trades = DataService.query(this.security.code, settings);
				// Entries come from a query filtered by the current settings; the byName and
				// byTime tables used below come from the same result.
				ArrayList list = trades.entries;
				
			    //Atualiza tabela de Times & Trades
	            TradeTableModel model = (TradeTableModel)tradesTable.getModel();
				// The trade model is refilled only while tab 0 is selected, so other tabs leave
				// the trade rows as they were.
				if(tabs.selectedIndex == 0)
				{
		            model.setTrades(list);
                    totalLabel.setText(String.format("Total: %,d", model.getRowCount()));
				}
				
				//Oculta as tabelas e a barra de percentual
				if(list != null && settings.extraA == 0 && (list.size() < 0 || (tabs.selectedIndex == 0 && list.size() > 500)))
					all = true;
				// A full refresh hides every table and the bar first; later in this pass, once a
				// list is present, updateTableVisibility shows the table for the selected tab
				// again. With extraA at 0 and more than 500 trades on tab 0, every pass is full.
				if(all)
				{
                    buyerScroll.setVisible(false);
                    tradesScroll.setVisible(false);
                    sellerScroll.setVisible(false);
                    tradeBrokerScroll.setVisible(false);
                    priceScroll.setVisible(false);
					summaryPanel.setVisible(false);
				}
	
				//Exibe o painel de carregamento se não há negócios
				if(list == null)
				{
                    // No trade list yet, so the loading panel is shown and the pass stops here;
                    // finally still clears updating.
                    loadingPanel.setVisible(true);
                    owner.notifyTradesChanged();
					return;
				}
				
				//Verifica se obteve novo ID de negócio
				if(settings.extraA > 0 && list.size() > 0 && ((Trade)list.get(list.size() - 1)).id != lastTradeId)
				{
					// With extraA above 0, a new newest-trade id forces a full refresh. For
					// example, if lastTradeId is 90 and the last entry has id 91, lastTradeId
					// becomes 91.
					lastTradeId = ((Trade)list.get(list.size() - 1)).id;
					all = true;
				}
				
				//Atualiza tabelas agrupadas
				if(all || list.size() > 0)
				{
					//Obtém as tabelas
					QuoteTableModel buyModel = (QuoteTableModel)buyerBrokerTable.getModel(), sellModel = (QuoteTableModel)sellerBrokerTable.getModel();
					QuoteTableModel senderModel = (QuoteTableModel)tradeBrokerTable.getModel(), priceModel = (QuoteTableModel)priceTable.getModel(); 

                    //Preenche a tabela de corretores posicionados
                    Hashtable roll, consol = trades.byName;
                    // byName maps an Integer broker code to its PriceInterval; each broker adds
                    // one row to each table whose condition it meets.
                    if(consol != null)
					{
                        //Cria contadores de linhas
                        int buyPos = 0, sellPos = 0, senderPos = 0;
                        // Each model is sized to the broker count as an upper bound, filled by
                        // separate counters, then cut back to its counter; endUpdate follows only
                        // after the rows are cut back.
                        buyModel.updating = true; sellModel.updating = true; senderModel.updating = true;
                        buyModel.setRowCount(consol.size()); sellModel.setRowCount(consol.size()); senderModel.setRowCount(consol.size());

                        //Preenche as tabelas de corretores
                        for(Enumeration e = consol.keys(); e.hasMoreElements(); )
                        {
                            //Cria a linha da tabela do respectivo corretor
                            Integer key = (Integer)e.nextElement();
                            // A null interval is skipped and does not use up a row.
                            PriceInterval info = (PriceInterval)consol.get(key);
                            if(info != null)
                            {
                                String caption = DataService.getLabel(key);
                                // The broker code is zero-padded to three digits, so 8 is shown as
                                // " 008  ".
                                buyModel.setValueAt(String.format(" %03d  ", key.intValue()), buyPos, 0);
                                buyModel.setValueAt(String.format(" %s", caption), buyPos, 1);
                                buyModel.setValueAt(String.format("%,d ", info.indexSpan()), buyPos, 2);
                                buyModel.setValueAt(String.format("%,.2f ", info.moveSlope()), buyPos, 3);
                                buyModel.setValueAt(String.format(" %,.0f ", info.priceSpan()), buyPos, 4);
                                buyModel.setValueAt(String.format("%,.2f ", info.moveSpan()), buyPos, 5);
                                buyModel.setValueAt(String.format("%,.4f ", info.rangePercent()), buyPos, 6);
                                // buyerBrokerTable ("Saldo" tab) gets a row for every broker with
                                // a non-null interval.
                                buyPos++;

								//Preenche as tabelas de compradores e vendedores
                                if(info.getHighMove() > 0)
								{
                                    // tradeBrokerTable ("Compradores" tab) gets only brokers whose
                                    // high-side move is positive, using the high-side figures.
                                    senderModel.setValueAt(String.format(" %03d  ", key.intValue()), senderPos, 0);
                                    senderModel.setValueAt(String.format(" %s", caption), senderPos, 1);
                                    senderModel.setValueAt(String.format("%,d ", info.getEndIndex()), senderPos, 2);
                                    senderModel.setValueAt(String.format("%,.2f ", info.highRatio()), senderPos, 3);
                                    senderModel.setValueAt(String.format(" %,.0f ", info.getHigh()), senderPos, 4);
                                    senderModel.setValueAt(String.format("%,.2f ", info.getHighMove()), senderPos, 5);
                                    senderModel.setValueAt(String.format("%,.4f ", info.highPercent()), senderPos, 6);
                                    senderPos++;
								}
                                if(info.getLowMove() > 0)
								{
                                    // sellerBrokerTable ("Vendedores" tab) gets only brokers whose
                                    // low-side move is positive, using the low-side figures. A
                                    // broker with both moves positive appears in both tables.
                                    sellModel.setValueAt(String.format(" %03d  ", key.intValue()), sellPos, 0);
                                    sellModel.setValueAt(String.format(" %s", caption), sellPos, 1);
                                    sellModel.setValueAt(String.format("%,d ", info.getStartIndex()), sellPos, 2);
                                    sellModel.setValueAt(String.format("%,.2f ", info.lowRatio()), sellPos, 3);
                                    sellModel.setValueAt(String.format(" %,.0f ", info.getLow()), sellPos, 4);
                                    sellModel.setValueAt(String.format("%,.2f ", info.getLowMove()), sellPos, 5);
                                    sellModel.setValueAt(String.format("%,.4f ", info.lowPercent()), sellPos, 6);
                                    sellPos++;
                                }
                            }
                        }

                        //Limpa os conjuntos de dados não utilizados
                        buyModel.setRowCount(buyPos); sellModel.setRowCount(sellPos); senderModel.setRowCount(senderPos);
                        // Example: with 40 brokers of which 25 have a positive high move, the
                        // sender model is cut from 40 rows to 25 before endUpdate.
                        buyModel.endUpdate(); sellModel.endUpdate(); senderModel.endUpdate();
                    }

                    //Preenche a tabela de Preço & Frequência
                    if((roll = trades.byTime) != null)
                    {
                        // byTime maps a Float key to a Rectangle2. Its width fills the price
                        // column, its height the quantity column and getArea() the volume column.
                        Rectangle2 info = null;
                        // max starts at 1, so the percent division below never divides by zero.
                        int pos = 0; float max = 1, lastValue = DataService.getLastValue(this.security.code);

                        //Procura o maior volume para o cálculo do percentual
                        for(Enumeration e = roll.keys(); e.hasMoreElements(); )
                        {
                            Float key = (Float)e.nextElement();
                            info = (Rectangle2)roll.get(key);
                            // First pass over the map: find the largest volume, which becomes
                            // 100%.
                            if((info.getArea()) > max) max = info.getArea();
                        }

                        //Preenche a tabela
						String caption = String.format(" %,.2f ", lastValue);
                        // Only the last price is formatted with a leading space. The search finds
                        // the row now showing it and notes whether priceTable.isRowVisible
                        // reported that row as visible.
                        boolean priceFound = false, visibility = false;
                        for(int i = 0;(i < priceTable.getRowCount() && !priceFound); i++)
                            if(priceTable.getValueAt(i, 0).toString().startsWith(" "))
							{
								visibility = priceTable.isRowVisible(i);
                                priceFound = true;
							}

						//Preenche modelo de dados
						priceModel.updating = true;
						// One row per byTime entry, filled in the map's enumeration order; the
						// sorter set in init decides the displayed order.
						priceModel.setRowCount(roll.size());
                        for(Enumeration e = roll.keys(); e.hasMoreElements(); )
                        {
                            Float key = (Float)e.nextElement();
                            info = (Rectangle2)roll.get(key);
                            // The row whose price equals the last value exactly gets the
                            // space-prefixed caption, and it is highlighted only if the old
                            // last-price row was visible.
                            if(info.width == lastValue)
							{
								priceModel.setValueAt(caption, pos, 0);
								if(visibility) priceTable.highlightValue(caption, 0);
							}
                            else priceModel.setValueAt(String.format("%,.2f ", info.width), pos, 0);
                            priceModel.setValueAt(String.format("%,.0f ", info.height), pos, 1);
                            priceModel.setValueAt(String.format("%,.2f ", info.getArea()), pos, 2);
                            // Example: a volume of 2500 against a max of 10000 gives "25.00".
                            String perc = String.format("%.2f", (info.getArea() / max) * 100);
                            if(settings.showFirst)
							{
								while(perc.length() < 6) perc = "0" + perc;
                                // With showFirst set, the percent is zero-padded to 6 characters
                                // ("25.00" becomes "025.00") and followed by positionY and
                                // positionX, both rounded.
                                priceModel.setValueAt(String.format("%s %.0f %.0f ", perc, info.positionY, info.positionX), pos, 3);
							} else priceModel.setValueAt(String.format("%s ", perc), pos, 3);
                            pos++;
                        }
						// Closes the update begun when the price model's updating flag was set to
						// true.
						priceModel.endUpdate();
                    }
                    
                    //Atualiza as tabelas visíveis
                    if(all) updateTableVisibility();

	                //Formata a data do último negócio
	                StockQuote last;
	                // The date of the asset's last record is shown as day/month/year; the returned
	                // quote is cast to TradeRecord to read the date.
	                if((last = HistoryCache.getInstrument(this.security.code)) != null)
						dateLabel.setText(String.format("Data: %td/%tm/%tY", ((TradeRecord)last).date, ((TradeRecord)last).date, ((TradeRecord)last).date));

					//Atualiza o total de negócios
	                int total = 0;
	                // The total follows the selected tab, using the same tab-to-table mapping as
	                // updateTableVisibility.
	                if(tabs.selectedIndex == 0 && model != null) total = model.getRowCount();
	                else if(tabs.selectedIndex == 1 && senderModel != null) total = senderModel.getRowCount();
	                else if(tabs.selectedIndex == 2 && sellModel != null) total = sellModel.getRowCount();
	                else if(tabs.selectedIndex == 3 && buyModel != null) total = buyModel.getRowCount();
	                else if(tabs.selectedIndex == 4 && priceModel != null) total = priceModel.getRowCount();
					if(settings.showSecond)
					{
	                    // The bar shows the query's maxValue and is visible only while showSecond
	                    // is set.
	                    summaryPanel.setPercent(trades.maxValue);
						summaryPanel.setVisible(true);
					} else summaryPanel.setVisible(false);
									
	                //Atualiza a label
	                totalLabel.setText(String.format("Total: %,d", total));

	                //Atualiza lastSecurityCode
	                lastSecurityCode = this.security.code;
                }
            }
		} catch(Exception e) 
		{
			// Any exception ends the pass without notice; finally still clears updating, so the
			// next timer tick runs again.
			return;
		} finally
		{
			//Desbloqueia a exibição de dados
			updating = false;
		}
	}
	
    //======= Atualiza a lista de controles visíveis =======
    private void updateTableVisibility()
    {
        //Prepara variáveis
        JTable active = null;
        // Exactly one flag is set for the selected tab; if the tab bar is hidden, all stay false
        // and every table is hidden.
        boolean showList = false, showChart = false, showEntity = false, showQuotes = false, showPrice = false;
        
        //Obtém a tabela da aba selecionada
        if(tabs.isVisible())
        {
            //Obtém a tabela atual
            if(tabs.selectedIndex == 0) { active = tradesTable; showList = true; }
            else if(tabs.selectedIndex == 1) { active = tradeBrokerTable; showQuotes = true; }
            else if(tabs.selectedIndex == 2) { active = sellerBrokerTable; showEntity = true; }
            else if(tabs.selectedIndex == 3) { active = buyerBrokerTable; showChart = true; }
            else if(tabs.selectedIndex == 4) { active = priceTable; showPrice = true; }
        }
        // The total label is taken from the row count of the active table's model.
        if(active != null)
            totalLabel.setText(String.format("Total: %,d", ((DefaultTableModel)active.getModel()).getRowCount()));
        
        //Exibe somente a tabela da aba selecionada
        buyerScroll.setVisible(showChart); tradesScroll.setVisible(showList);
        sellerScroll.setVisible(showEntity); tradeBrokerScroll.setVisible(showQuotes);
        priceScroll.setVisible(showPrice);
        // Run again so the caption is fitted after visibility changes.
        refreshTicker();
    }
    
	//======= Atualiza o ticker atual =======
	private boolean refreshTicker()
	{
		//Atualiza o rótulo do ativo
		boolean result = false;
		// Returns true only when the label text or its width changed.
		if(security != null && tickerLabel != null)
		{
			String caption = security.toString();
			Font font = tickerLabel.getFont();
			// Falls back to the bare code when the full caption would leave less than 150 pixels
			// of the loading panel's width. Example: panel 748, caption 620 leaves 128, so the
			// code is used.
			if((loadingPanel.getWidth() - UiUtils.stringWidth(caption, font)) < 150)
				caption = security.code;
			// Updates the label only when the caption is missing from its text or the measured
			// widths differ, which avoids resizing the label on every timer tick.
			if(tickerLabel.getText().indexOf(caption) == -1 || UiUtils.stringWidth(caption, font) != UiUtils.stringWidth(tickerLabel.getText(), font))
			{
				result = true;
				tickerLabel.setText(caption);
				tickerLabel.setSize(UiUtils.stringWidth(caption, font), 14);
			}
		}
		
		//Retorna se o ticker foi atualizado
		return result;
	}
	
	//======= Cria uma tabela de corretoras =======
    private QuoteTable createBrokerTable()
	{
		//Cria a tabela
        QuoteTable table = createTable(new String[] { "Cód.", "Corretora", "Negócios", "Preço", "Qtde.", "Volume", "%" }, new Color(231, 232, 219));
        ((CellRenderer)table.getDefaultRenderer(Object.class)).colorByFunction = true;
        
        //Aplica a ordenação padrão
        UiUtils.applySort(table, new RowSorter.SortKey(5, SortOrder.DESCENDING));
		
		//Retorna a tabela criada
		return table;
	}
	
	//======= Cria uma tabela =======
    private QuoteTable createTable(String[] header, Color cursorColor)
	{
		//Cria a tabela
        QuoteTable table = new QuoteTable();
		// Type-ahead key handling is attached to every table.
		table.addKeyListener(new TableTypeAheadListener(table, ""));
		table.setRowHeight(18);
		table.setShowGrid(true);
		table.setFocusable(true);
		table.setBackground(Color.white);
		table.setGridColor(new Color(192, 192, 192));
		table.setSelectionForeground(Color.black);
		table.setSelectionBackground(new Color(216, 228, 248));
		// Only one row can be selected at a time.
		table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setUI(new DraggableTableHeaderUI());
		table.getTableHeader().setFont(UiUtils.getBaseFont());
		table.setFont(UiUtils.getFont());

		//Prepara o modelo de dados
        table.setModel(new TimesAndTradesTableModel(this, header, 0));
		// The stock header renderer is wrapped by CellRenderer instead of being replaced, and the
		// header is set to 23 pixels high.
		TableCellRenderer originalRenderer = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setPreferredSize(new Dimension(200, 23));
		table.getTableHeader().setDefaultRenderer(new CellRenderer(0, originalRenderer));
		// A CellRenderer with the given cursor colour handles body cells; applyTableSettings later
		// casts this renderer to CellRenderer to set its colour scheme.
		table.setDefaultRenderer(Object.class, new CellRenderer(cursorColor));
		// Table clicks reach mouseClicked, which acts only on the ticker label and the settings
		// button, so clicks on a table have no effect there.
		table.addMouseListener(this);

		//Retorna a table criada
		return table;
	}
	
	//======= Redistribui as colunas de uma tabela =======
    private static void setColumnWidths(JTable table, boolean[] hiddenColumns, int offset, int[] columnSizes)
	{
		//Obtém a tabela
		if(table == null) return;
		
		//Redistribui o grid
		int total = 0, size = 0, visibleCount = 0;  
		// 18 pixels are held back from the table width before any spare width is shared out.
		int width = table.getWidth() - 18;
		TableColumnModel model = table.getColumnModel();
        for(int i = 0; i < model.getColumnCount(); i++)
		{
			//Oculta a coluna se necessário
			size = 0;
			// A column keeps its default width when its mask slot is true or lies beyond the mask,
			// and any other column gets width 0. The maximum is capped at five times the default.
			boolean hidden = true;
			if(hiddenColumns != null && (offset + i) < hiddenColumns.length) hidden = hiddenColumns[offset + i];
            if(hidden && columnSizes != null && i < columnSizes.length) size = columnSizes[i];
			model.getColumn(i).setMinWidth(0);
			model.getColumn(i).setMaxWidth(size * 5);
			model.getColumn(i).setPreferredWidth(size);
            total = total + size; if(size > 0) visibleCount++;
		}
		
		//Distribui os líquidos excedentes entre as colunas visíveis
		if(total < width && visibleCount > 0)
		{
			// Example: width 748-18=730 with defaults summing to 630 over 7 visible columns gives
			// each column 100/7=14 more pixels; the 2 left over are dropped.
			int sum = (width - total) / visibleCount;
			for(int i = 0; i < model.getColumnCount(); i++)
			{
				int newSize;
				if((newSize = model.getColumn(i).getPreferredWidth()) > 0)
					model.getColumn(i).setPreferredWidth(newSize + sum);
			}
		}
	}
	
	//======= Altera o estilo do grid de uma tabela =======
	private static void setGridStyle(JTable table, boolean value)
	{
		//Altera o estilo do grid da tabela
		if(table == null) return;
		// Gaps between cells are 1 pixel when the grid is drawn and none when it is off.
		if(value)
		{
			table.setShowGrid(true);
			table.setIntercellSpacing(new Dimension(1, 1));
		} else
		{
			table.setShowGrid(false);
			table.setIntercellSpacing(new Dimension(0, 0));
		}
	}
	
    // <editor-fold defaultstate="collapsed" desc=" Tratamento de eventos ">
	//======= Trata eventos =======
	public final void actionPerformed(ActionEvent event)
	{
		//Evita exceções
		try
		{
			//Identifica o objeto que originou o evento
			Object source = event.getSource();
			
			//Atualiza o conteúdo da tabela
			if(source.equals(timer))
			{
				// Theme first, then data, on each timer tick.
				refreshTheme();
				updateData(security);
			}
		} catch(Exception e) { return; }
	}
	
    //======= Trata eventos de mudança de valores em componentes =======
	public final void stateChanged(ChangeEvent event)
	{
		//Evita exceções
		try
		{
			//Identifica o objeto que originou o evento
			Object source = event.getSource();
			
			//Atualiza a tabela se alterada a aba atual
			if(source.equals(tabs))
			{
				//Atualiza variáveis de controle
				if(tabs.selectedIndex == 0)
				{
					// Returning to the trades tab sets lastListSize to -1 so the next pass refills
					// the trade model, which is only filled while tab 0 is selected; other tabs
					// only switch visibility.
					lastListSize = -1;
					updateData(security);
				} else updateTableVisibility();
			}
		} catch(Exception e) { return; }
	}
	
	//======= Atualiza o título =======
	private void updateTitle()
	{
		//Adiciona informações sobre os parâmetros aplicados
		StringBuffer buffer = new StringBuffer();
		// Example: grouping on, period 5, extraA 1 and extraB 15 give the title "Times & Trades:
		// PETR4 (Agrupado, Lote: 5, 15 min)".
		if(settings.enabled) buffer.append("Agrupado");
        if(settings.period > 1)
		{
			if(buffer.length() > 0) buffer.append(", ");
            buffer.append(String.format("Lote: %d", settings.period));
		}
		// extraA picks the wording: 1-4 use extraB alone, while 5 and 6 give a range from extraB
		// to extraC.
		if(settings.extraA > 0)
		{
			if(buffer.length() > 0) buffer.append(", ");

			//Adiciona a descrição
            if(settings.extraA == 1)
                buffer.append(String.format("%d min", settings.extraB));
            else if(settings.extraA == 2)
                buffer.append(String.format("%d neg", settings.extraB));
            else if(settings.extraA == 3)
                buffer.append(String.format("P%d min", settings.extraB));
            else if(settings.extraA == 4)
                buffer.append(String.format("P%d neg", settings.extraB));
            else if(settings.extraA == 5)
                buffer.append(String.format("min %d ao %d", settings.extraB, settings.extraC));
            else if(settings.extraA == 6)
                buffer.append(String.format("neg %d ao %d", settings.extraB, settings.extraC));
		}
		// The parentheses are added only when at least one part was appended.
		if(buffer.length() > 0)
		{
			buffer.insert(0, "(");
			buffer.append(")");
		}
		
		//Atualiza o título da janela
		setTitle(String.format("Times & Trades: %s %s", security.code, buffer.toString()));
	}
	

	//======= Trata eventos de redimensionamento de objetos =======
	public final void componentResized(ComponentEvent event)
	{
		// init returns at once when the root pane size has not changed.
		init();
	}
	
	//======= Trata eventos de movimentação de objetos =======
	public final void componentHidden(ComponentEvent event) { }
	public final void componentMoved(ComponentEvent event) { }
	public final void componentShown(ComponentEvent event) { }
	
	//======= Trata eventos do mouse =======
	public final void mouseClicked(MouseEvent event)
	{
		{
            //Exibe o diálogo de seleção de ativo ao clicar no controle
			if(event.getSource().equals(tickerLabel))
            {
                //Configura o filtro
                if(tradeFilter == null)
                {
                    // Asset kinds 4 and 6 are hidden in the picker; updateData replaces those same
                    // kinds with the PETR4 fallback.
                    tradeFilter = new EntryFilter();
                    tradeFilter.setShowType4(false);
                    tradeFilter.setShowType6(false);
                }
                
				//Exibe o diálogo
                confirmDialog = new AssetDialog(this, security, tradeFilter);
                confirmDialog.setVisible(true);
                if(confirmDialog.result)
				{
					//Reseta as variáveis e notifica o controlador
					lastTradeId = 0; lastCount = 0; lastListSize = -1;
					// The counters are reset so the new asset gets a full refresh, and the owner
					// is notified before the data is loaded.
					owner.notifyTradesChanged();
	
					//Muda o ativo atual
	                updateData(confirmDialog.selectedAsset);
                    // The title uses this.security, which updateData has just set.
                    updateTitle();
				}
			} else if(event.getSource().equals(settingsButton))
			{
				//Exibe o diálogo de configurações ao clicar no controle
                if(settingsDialog == null || !settingsDialog.isVisible())
                    settingsDialog = new ConfigDialog(this, settings, false);
                // Settings are taken from the dialog only if it reports confirmed when setVisible
                // returns.
                settingsDialog.setVisible(true);
                if(settingsDialog.confirmed)
				{
					//Reseta variáveis de controle
					lastTradeId = 0; lastCount = 0; lastListSize = -1;
	
					//Obtém as novas configurações e aplica as configurações
                    settings = settingsDialog.settings;
                    init();
				}
			}
		}
	}
	/**
	 * Mouse and window handlers with empty bodies only fill out the listener interfaces.
	 */
	public final void mousePressed(MouseEvent event) { }
	public final void mouseExited(MouseEvent event) { }
	public final void mouseEntered(MouseEvent event) { }
	public final void mouseReleased(MouseEvent event) { }
	
	//======= Trata eventos da janela =======
	public final void windowClosing(WindowEvent event)
	{
        if(owner != null) owner.notifyTradesChanged();
		// Stopping the timer ends the periodic updateData calls for this window.
		if(timer != null && timer.isRunning())
			timer.stop();
	}
	public final void windowClosed(WindowEvent event) { }
	public final void windowActivated(WindowEvent event) { }
	public final void windowDeactivated(WindowEvent event) { }
	public final void windowDeiconified(WindowEvent event) { }
	public final void windowIconified(WindowEvent event) { }
	public final void windowOpened(WindowEvent event) { }
    // </editor-fold>
}
