/*
 * A Swing window for day trading, with one tab per symbol the user has added. Each tab is backed
 * by a TradeRule in the session's rules list, and tab index i always refers to rules.get(i). A 200
 * ms timer refreshes the bid, last and ask prices, the position and the profit figures for the
 * selected rule. The buttons build Order objects priced from the best bid or ask and pass them to
 * the controller or to dispatch threads. The order table is rebuilt from MarketState whenever a
 * change event with source "OrderList_changed" arrives. selectedEntry and selectedAsset are set by
 * tab events and read by every trading action.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter.SortKey;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The frame is the listener for all of its own components, menus and timer, and each handler tells
 * them apart by comparing the event source.
 */
final class DayTradeTicketFrame extends JFrame implements ActionListener, ComponentListener, KeyListener, MouseListener, WindowListener, ChangeListener
{
	private Color backgroundColor = new Color(236, 236, 236);
	private Font boldFont = null;
	/**
	 * Holds the order table's sort key between the moment the table is cleared and the moment it
	 * is refilled, so a rebuild keeps the user's sort.
	 */
	private SortKey sortKey = null;
	/**
	 * Owner that receives the busy flag, the config-dirty flag and each order built from a button.
	 */
	AppController controller;
	/**
	 * Two fixed tabs. Index 0 opens the context menu and index 1 opens the asset-insertion dialog.
	 * stateChanged acts on the selected index.
	 */
	private TabBar sideTabs;
	/**
	 * One tab per rule in userSettings.rules, in the same order. Inserting, removing and dragging
	 * tabs always change the rules list in step so the indexes stay aligned.
	 */
	private TabBar symbolTabs;
	private JPanel contentPanel = null;
	/**
	 * Detail dialog opened by the last double-click on the order table. A later double-click hides
	 * it and replaces it.
	 */
	private OrderEntryDialog orderDetailWindow = null;
	private GradientButton buyMarketButton;
	private GradientButton buyAskButton;
	private GradientButton buyBidButton;
	private GradientButton sellMarketButton;
	private GradientButton sellAskButton;
	private GradientButton sellBidButton;
	private GradientButton zeroPositionButton;
	private GradientButton invertPositionButton;
	private GradientButton buyTicketButton;
	private GradientButton sellTicketButton;
	private GradientButton zeroAllButton;
	private JTextField quantityField;
	private JSpinner quantitySpinner;
	private TitledPanel positionPanel;
	private JPanel divider;
	private JLabel bidCaptionLabel;
	private JLabel bidValueLabel;
	private JLabel lastCaptionLabel;
	private JLabel askCaptionLabel;
	private JLabel askValueLabel;
	private JLabel lastValueLabel;
	private JLabel sideLabel;
	private JLabel sideValueLabel;
	private JLabel avgPriceLabel;
	private JLabel avgPriceValueLabel;
	private JLabel quantityCaptionLabel;
	private JLabel positionQuantityLabel;
	private JLabel positionQuantityValueLabel;
	private JLabel profitAppliedLabel;
	private JLabel profitAppliedValueLabel;
	private JLabel projectedProfitLabel;
	private JLabel projectedProfitValueLabel;
	private JLabel totalProfitLabel;
	private JLabel totalProfitValueLabel;
	private QuoteTable orderTable;
	private JScrollPane tableScrollPane;
	private JPopupMenu contextMenu;
	private JMenuItem configMenuItem;
	private JCheckBoxMenuItem showOrdersMenuItem;
	private JMenuItem buyTicketMenuItem;
	private JMenuItem sellTicketMenuItem;
	private JMenuItem cancelOrdersMenuItem;
	/**
	 * Fires every 200 ms while the frame exists. actionPerformed skips the work whenever the frame
	 * is hidden.
	 */
	private Timer timer;
	/**
	 * Catalog entry for the selected tab's rule, or null when no tab is selected. Trading buttons
	 * refuse to act while it is null.
	 */
	private Asset selectedAsset;
	/**
	 * Search filter kept across insertions so the asset dialog reopens with the previous settings.
	 * It is created on first use.
	 */
	private EntryFilter assetSearchState;
	/**
	 * Rule of the selected tab. It supplies ratio, intraday and quantity to the pricing and
	 * position code, and it is package-visible.
	 */
	TradeRule selectedEntry;
	/**
	 * Session setup shared through MarketState. Its active flag controls whether the order table
	 * is shown, and its rules list backs symbolTabs.
	 */
	private TradeSetup userSettings;
	/**
	 * Re-entry guard for refreshOrderTable. A call made while a rebuild is running returns at
	 * once.
	 */
	private boolean refreshing = false;
	/**
	 * Width of the spinner arrows placed right of the quantity field: 20 on Windows, 16 elsewhere.
	 */
	private int quantitySpinnerWidth = 20;
	/**
	 * Sum of columnWidths, which is 1137. init compares it with the frame width to choose the
	 * table's resize mode.
	 */
	private int columnsTotalWidth = 0;
	/**
	 * Width and height recorded by the last layout in init. They start at -1 so the first init
	 * call never returns early.
	 */
	private int width = -1;
	private int height = -1;
	/**
	 * Spinner value seen on the previous change. Only the direction of the change matters, never
	 * the spinner value itself.
	 */
	private int lastSpinnerValue = 0;
	/**
	 * Theme id that was last applied. -1 makes the first applyTheme call apply colours.
	 */
	private int lastThemeKey = -1;
	/**
	 * Preferred widths for the first ten columns only. Columns 10 and 11 are hidden and get no
	 * width.
	 */
	private int[] columnWidths = new int[] {92, 70, 50, 70, 50, 85, 80, 90, 150, 400};
	/**
	 * Column 10, "Key", holds the order's index in MarketState.getOrders() at rebuild time. Column
	 * 11, "Id", holds the order id. Both are hidden and read by code only.
	 */
	private String[] columnNames = new String[] {"Data e hora", "Ativo", "Lado", "Preço", "Qtde.", "Preço médio", "Qtde. exec.", "Validade", "Status", "Observação", "Key", "Id"};
	
	/**
	 * The session is fetched, or created and registered, before init, because init reads
	 * userSettings.active and userSettings.rules. boldFont is also set first because init assigns
	 * it to the buttons.
	 */
	DayTradeTicketFrame(AppController owner)
	{
		controller = owner;
		
		userSettings = MarketState.getSession();
		
		if (userSettings == null)
		{
			userSettings = new TradeSetup();
			MarketState.setSession(userSettings);
		}
		
		boldFont = UiUtils.fontFor("Arial", true, 12.0f);
		
		init();
	}
	
	/**
	 * Builds every component on the first call only, because contentPanel is null only then. Each
	 * call lays components out for the current root-pane size. It returns at once when the frame's
	 * size equals the stored width and height, so repeated resize events with no size change do no
	 * work.
	 */
	private void init()
	{
		if (getWidth() == width && getHeight() == height)
			return;
		
		// Busy is set here and cleared at the end of layout, around both the build and the
		// re-layout.
		controller.setBusy(true);
		
		if (contentPanel == null)
		{
			contentPanel = new JPanel();
			// A null layout means every child keeps exactly the bounds assigned below, and nothing
			// moves unless init runs again.
			contentPanel.setLayout(null);
			contentPanel.setBackground(backgroundColor);
			
			UiUtils.applyMargins(this);
			
			setLayout(null);
			// The minimum height matches the collapsed height used when the order table is hidden.
			setMinimumSize(new Dimension(640, 285));
			
			getContentPane().setBackground(backgroundColor);
			
			// Escape fires actionPerformed with the root pane as source, and that branch hides the
			// window.
			getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			addWindowListener(this);
			
			// 526 px tall leaves room for the order table. 285 px shows only the ticket area.
			if (userSettings.active)
				setSize(640, 526);
			else
				setSize(640, 285);
			
			add(contentPanel);
			
			// Resizing the root pane calls componentResized, which calls init to lay the
			// components out again.
			getRootPane().addComponentListener(this);
			
			if (!UiUtils.isWindowsOs())
				quantitySpinnerWidth = 16;
			
			sideTabs = new TabBar(this);
			
			// Tab 0 opens the menu and tab 1 inserts an asset. stateChanged relies on these two
			// indexes.
			sideTabs.addTab("|v");
			sideTabs.addTab("|+");
			
			sideTabs.setTabTooltip(0, "Exibir menu");
			sideTabs.setTabTooltip(1, "Inserir ativo");
			
			// Fixed tabs: readOnly is set here but not on symbolTabs.
			sideTabs.readOnly = true;
			
			symbolTabs = new TabBar(this);
			
			// Dragging a symbol tab delivers an Offset event to stateChanged, which reorders the
			// rules to match.
			symbolTabs.draggable = true;
			symbolTabs.closeTooltip = "Remover ativo";
			
			contextMenu = new JPopupMenu();
			
			configMenuItem = new JMenuItem("Configurar");
			cancelOrdersMenuItem = new JMenuItem("Cancelar Ordens");
			showOrdersMenuItem = new JCheckBoxMenuItem("Exibir Ordens");
			buyTicketMenuItem = new JMenuItem("Boleta de Compra");
			sellTicketMenuItem = new JMenuItem("Boleta de Venda");
			
			configMenuItem.addActionListener(this);
			cancelOrdersMenuItem.addActionListener(this);
			showOrdersMenuItem.addActionListener(this);
			buyTicketMenuItem.addActionListener(this);
			sellTicketMenuItem.addActionListener(this);
			
			if (!UiUtils.isWindowsOs())
			{
				configMenuItem.setFont(UiUtils.getFont());
				cancelOrdersMenuItem.setFont(UiUtils.getFont());
				showOrdersMenuItem.setFont(UiUtils.getFont());
				buyTicketMenuItem.setFont(UiUtils.getFont());
				sellTicketMenuItem.setFont(UiUtils.getFont());
			}
			
			showOrdersMenuItem.setSelected(userSettings.active);
			
			contextMenu.add(configMenuItem);
			contextMenu.add(new JSeparator());
			contextMenu.add(cancelOrdersMenuItem);
			contextMenu.add(new JSeparator());
			contextMenu.add(showOrdersMenuItem);
			contextMenu.add(new JSeparator());
			contextMenu.add(buyTicketMenuItem);
			contextMenu.add(sellTicketMenuItem);
			
			contextMenu.setCursor(new Cursor(Cursor.HAND_CURSOR));
			
			// Adds one tab per saved rule, in list order, so that tab i matches rules.get(i).
			ArrayList<TradeRule> rules = userSettings.rules;
			
			if (rules != null && rules.size() > 0)
			{
				for (int i = 0; i < rules.size(); i++)
				{
					selectedEntry = rules.get(i);
					
					symbolTabs.addTab(selectedEntry.name);
					symbolTabs.setTabTooltip(symbolTabs.tabTitles.size() - 1, selectedEntry.name);
				}
				
				// Selects the first tab so that selectedEntry and selectedAsset point to rule 0
				// rather than the last rule the loop left in selectedEntry.
				symbolTabs.setSelectedIndex(0);
				
				// The quantity field and position panel do not exist yet at this point, so
				// stateChanged's own catch stops this call after it sets selectedEntry and
				// selectedAsset. The call near the end of this block fills them.
				stateChanged(new ChangeEvent(symbolTabs));
			}
			
			divider = new JPanel();
			
			Insets margins = new Insets(0, 0, 0, 0);
			Color buyBackgroundColor = new Color(72, 183, 72);
			Color sellBackgroundColor = new Color(255, 225, 40);
			Color backBackgroundColor = new Color(142, 142, 142);
			
			buyMarketButton = new GradientButton("Comprar Mercado");
			buyMarketButton.setMargin(margins);
			buyMarketButton.setBackground(sellBackgroundColor);
			buyMarketButton.setForeground(Color.black);
			buyMarketButton.addActionListener(this);
			
			buyAskButton = new GradientButton("Comprar Ask");
			buyAskButton.setMargin(margins);
			buyAskButton.setBackground(sellBackgroundColor);
			buyAskButton.setForeground(Color.black);
			buyAskButton.addActionListener(this);
			
			buyBidButton = new GradientButton("Comprar Bid");
			buyBidButton.setMargin(margins);
			buyBidButton.setBackground(sellBackgroundColor);
			buyBidButton.setForeground(Color.black);
			buyBidButton.addActionListener(this);
			
			sellMarketButton = new GradientButton("Vender Mercado");
			sellMarketButton.setMargin(margins);
			sellMarketButton.setBackground(buyBackgroundColor);
			sellMarketButton.setForeground(Color.white);
			sellMarketButton.addActionListener(this);
			
			sellAskButton = new GradientButton("Vender Ask");
			sellAskButton.setMargin(margins);
			sellAskButton.setBackground(buyBackgroundColor);
			sellAskButton.setForeground(Color.white);
			sellAskButton.addActionListener(this);
			
			sellBidButton = new GradientButton("Vender Bid");
			sellBidButton.setMargin(margins);
			sellBidButton.setBackground(buyBackgroundColor);
			sellBidButton.setForeground(Color.white);
			sellBidButton.addActionListener(this);
			
			zeroPositionButton = new GradientButton("Zerar");
			zeroPositionButton.setMargin(margins);
			zeroPositionButton.setBackground(Color.red);
			zeroPositionButton.setForeground(Color.white);
			zeroPositionButton.addActionListener(this);
			
			invertPositionButton = new GradientButton("Inverter");
			invertPositionButton.setMargin(margins);
			invertPositionButton.setBackground(backBackgroundColor);
			invertPositionButton.setForeground(Color.white);
			invertPositionButton.addActionListener(this);
			
			buyTicketButton = new GradientButton("Boleta Compra");
			buyTicketButton.setMargin(margins);
			buyTicketButton.setBackground(sellBackgroundColor);
			buyTicketButton.setForeground(Color.black);
			buyTicketButton.addActionListener(this);
			
			sellTicketButton = new GradientButton("Boleta Venda");
			sellTicketButton.setMargin(margins);
			sellTicketButton.setBackground(buyBackgroundColor);
			sellTicketButton.setForeground(Color.white);
			sellTicketButton.addActionListener(this);
			
			zeroAllButton = new GradientButton("Zerar Tudo");
			zeroAllButton.setMargin(margins);
			zeroAllButton.setBackground(Color.red);
			zeroAllButton.setForeground(Color.white);
			zeroAllButton.addActionListener(this);
			
			quantityField = new JTextField();
			// The input filter is attached before this frame's listener. keyReleased then stores
			// each typed quantity in the selected rule.
			quantityField.addKeyListener(new TextInputFilter(11, false));
			quantityField.addKeyListener(this);
			quantityField.setText("0");
			
			quantitySpinner = new JSpinner();
			// The spinner starts at 0 to match lastSpinnerValue, so the first click is read as a
			// step in the right direction.
			quantitySpinner.setValue(new Integer(0));
			quantitySpinner.addChangeListener(this);
			
			quantityCaptionLabel = new JLabel("Qtde");
			
			// Bold version of the default label font, applied to every value label after
			// UiUtils.applyFonts runs.
			Font captionLabelFont = quantityCaptionLabel.getFont().deriveFont(Font.BOLD);
			
			bidCaptionLabel = new JLabel("Compra (Bid)");
			bidValueLabel = new JLabel("0,00");
			
			lastCaptionLabel = new JLabel("Último");
			lastValueLabel = new JLabel("0,00");
			
			askCaptionLabel = new JLabel("Venda (Ask)");
			askValueLabel = new JLabel("0,00");
			
			bidCaptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			bidValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			lastCaptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lastValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			askCaptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			askValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			sideLabel = new JLabel("Lado:");
			sideValueLabel = new JLabel("-");
			
			positionQuantityLabel = new JLabel("Qtde:");
			positionQuantityValueLabel = new JLabel("0");
			
			avgPriceLabel = new JLabel("Preço médio:");
			avgPriceValueLabel = new JLabel("0,00");
			
			projectedProfitLabel = new JLabel("L/P Projetado:");
			projectedProfitValueLabel = new JLabel("0,00");
			
			profitAppliedLabel = new JLabel("L/P Apurado:");
			profitAppliedValueLabel = new JLabel("0,00");
			
			totalProfitLabel = new JLabel("L/P Total:");
			totalProfitValueLabel = new JLabel("0,00");
			
			sideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			positionQuantityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			avgPriceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			projectedProfitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			profitAppliedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			totalProfitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			
			avgPriceValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			projectedProfitValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			profitAppliedValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			totalProfitValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			
			positionPanel = new TitledPanel();
			positionPanel.setLayout(null);
			positionPanel.setOpaque(false);
			positionPanel.setTitle("Posição");
			positionPanel.add(sideLabel);
			positionPanel.add(sideValueLabel);
			positionPanel.add(positionQuantityLabel);
			positionPanel.add(positionQuantityValueLabel);
			positionPanel.add(avgPriceLabel);
			positionPanel.add(avgPriceValueLabel);
			positionPanel.add(projectedProfitLabel);
			positionPanel.add(projectedProfitValueLabel);
			positionPanel.add(profitAppliedLabel);
			positionPanel.add(profitAppliedValueLabel);
			positionPanel.add(totalProfitLabel);
			positionPanel.add(totalProfitValueLabel);
			
			orderTable = new QuoteTable();
			orderTable.setRowHeight(18);
			orderTable.setShowGrid(true);
			orderTable.setFocusable(true);
			orderTable.setBackground(Color.WHITE);
			orderTable.setGridColor(new Color(192, 192, 192));
			orderTable.setSelectionForeground(Color.BLACK);
			orderTable.setSelectionBackground(new Color(216, 228, 248));
			orderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			orderTable.getTableHeader().setUI(new DraggableTableHeaderUI());
			orderTable.getTableHeader().setFont(UiUtils.getFont());
			orderTable.getTableHeader().setReorderingAllowed(false);
			orderTable.setFont(UiUtils.getFont());
			orderTable.addMouseListener(this);
			// The model starts with no rows and is filled by refreshOrderTable.
			orderTable.setModel(new ReadOnlyTableModel2(this, columnNames, 0));
			
			TableCellRenderer defaultHeaderRenderer = orderTable.getTableHeader().getDefaultRenderer();
			
			orderTable.getTableHeader().setPreferredSize(new Dimension(200, 23));
			orderTable.getTableHeader().setDefaultRenderer(new CellRenderer(0, defaultHeaderRenderer));
			orderTable.setDefaultRenderer(Object.class, new CellRenderer(50, orderTable));
			
			// Key and Id stay in the model after they are hidden. refreshOrderTable reads column
			// 11 and mouseClicked reads column 10.
			UiUtils.hideColumn(orderTable, 10);
			UiUtils.hideColumn(orderTable, 11);
			
			if (!UiUtils.isWindowsOs())
			{
				orderTable.setFont(UiUtils.getFont());
				orderTable.getTableHeader().setFont(UiUtils.getFont());
			}
			
			// Sets the preferred widths and adds them up. The loop runs over columnWidths, so only
			// columns 0 to 9 are touched.
			columnsTotalWidth = 0;
			
			for (int i = 0; i < columnWidths.length; i++)
			{
				orderTable.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
				columnsTotalWidth += columnWidths[i];
			}
			
			sortKey = null;
			
			if (!UiUtils.isWindowsOs())
			{
				orderTable.setFont(UiUtils.getFont());
				orderTable.getTableHeader().setFont(UiUtils.getFont());
			}
			
			tableScrollPane = UiUtils.wrapScroll(orderTable);
			tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// The scroll pane's visibility follows the same flag as the window height and the menu
			// check mark.
			tableScrollPane.setVisible(userSettings.active);
			
			contentPanel.add(sideTabs);
			contentPanel.add(symbolTabs);
			contentPanel.add(divider);
			contentPanel.add(positionPanel);
			contentPanel.add(buyMarketButton);
			contentPanel.add(buyAskButton);
			contentPanel.add(buyBidButton);
			contentPanel.add(buyTicketButton);
			contentPanel.add(zeroPositionButton);
			contentPanel.add(invertPositionButton);
			contentPanel.add(zeroAllButton);
			contentPanel.add(sellMarketButton);
			contentPanel.add(sellAskButton);
			contentPanel.add(sellBidButton);
			contentPanel.add(sellTicketButton);
			contentPanel.add(quantityCaptionLabel);
			contentPanel.add(quantityField);
			contentPanel.add(quantitySpinner);
			contentPanel.add(bidCaptionLabel);
			contentPanel.add(bidValueLabel);
			contentPanel.add(lastCaptionLabel);
			contentPanel.add(lastValueLabel);
			contentPanel.add(askCaptionLabel);
			contentPanel.add(askValueLabel);
			contentPanel.add(tableScrollPane);
			
			// Centres the window using the size set above. For example, a 1920x1080 screen and a
			// 640x285 frame give a position of (640, 397).
			Rectangle bounds = getBounds();
			Dimension screen = getToolkit().getScreenSize();
			
			setLocation((screen.width - bounds.width) / 2, (screen.height - bounds.height) / 2);
			
			controller.configDirty = true;
			
			// applyTheme needs contentPanel, divider and all labels to exist, so it runs only
			// after they are created.
			applyTheme();
			
			// fontes
			
			UiUtils.applyFonts(this);
			
			// Fonts are assigned after UiUtils.applyFonts so that these bold settings are not
			// overwritten.
			buyMarketButton.setFont(boldFont);
			buyAskButton.setFont(boldFont);
			buyBidButton.setFont(boldFont);
			sellMarketButton.setFont(boldFont);
			sellAskButton.setFont(boldFont);
			sellBidButton.setFont(boldFont);
			zeroPositionButton.setFont(boldFont);
			invertPositionButton.setFont(boldFont);
			buyTicketButton.setFont(boldFont);
			sellTicketButton.setFont(boldFont);
			zeroAllButton.setFont(boldFont);
			
			lastValueLabel.setFont(captionLabelFont);
			bidValueLabel.setFont(captionLabelFont);
			askValueLabel.setFont(captionLabelFont);
			sideValueLabel.setFont(captionLabelFont);
			positionQuantityValueLabel.setFont(captionLabelFont);
			avgPriceValueLabel.setFont(captionLabelFont);
			projectedProfitValueLabel.setFont(captionLabelFont);
			profitAppliedValueLabel.setFont(captionLabelFont);
			totalProfitValueLabel.setFont(captionLabelFont);
			
			timer = new Timer(200, this);
			timer.start();
			
			// Runs again now that every component exists. It loads the selected rule's quantity
			// into the field and sets the position panel's title.
			stateChanged(new ChangeEvent(symbolTabs));
			
			refreshOrderTable();
			
			// From here on MarketState change events reach stateChanged. A source of
			// "OrderList_changed" triggers a table rebuild.
			MarketState.addChangeListener(this);
		}
		
		// Every size-dependent bound below derives from the root pane's inner size, not the frame
		// size.
		width = getRootPane().getWidth();
		height = getRootPane().getHeight();
		
		contentPanel.setBounds(0, 0, width, height);
		
		sideTabs.setBounds(1, 1, 46, 22);
		
		// Only the symbol tabs, the divider, the content panel and the table scroll pane depend on
		// the size. The ticket controls keep fixed coordinates.
		symbolTabs.setBounds(47, 1, width - 48, 22);
		
		divider.setBounds(0, 23, width, 1);
		
		// Fixed panel to the right of the buttons. Its labels use coordinates relative to the
		// panel.
		positionPanel.setBounds(415, 35, 190, 192);
		
		buyMarketButton.setBounds(20, 78, 130, 35);
		sellMarketButton.setBounds(266, 78, 130, 35);
		
		buyBidButton.setBounds(20, 121, 130, 30);
		zeroPositionButton.setBounds(158, 121, 100, 30);
		sellAskButton.setBounds(266, 121, 130, 30);
		
		buyAskButton.setBounds(20, 159, 130, 30);
		invertPositionButton.setBounds(158, 159, 100, 30);
		sellBidButton.setBounds(266, 159, 130, 30);
		
		buyTicketButton.setBounds(20, 197, 130, 30);
		zeroAllButton.setBounds(158, 197, 100, 30);
		sellTicketButton.setBounds(266, 197, 130, 30);
		
		quantityCaptionLabel.setBounds(158, 75, 100, 14);
		quantityField.setBounds(158, 91, 80, 22);
		quantitySpinner.setBounds(237, 91, quantitySpinnerWidth, 22);
		
		bidCaptionLabel.setBounds(20, 37, 130, 14);
		bidValueLabel.setBounds(20, 53, 130, 14);
		
		lastCaptionLabel.setBounds(158, 37, 100, 14);
		lastValueLabel.setBounds(158, 53, 100, 14);
		
		askCaptionLabel.setBounds(266, 37, 130, 14);
		askValueLabel.setBounds(266, 53, 130, 14);
		
		sideLabel.setBounds(6, 20, 76, 14);
		positionQuantityLabel.setBounds(6, 49, 76, 14);
		avgPriceLabel.setBounds(6, 78, 76, 14);
		projectedProfitLabel.setBounds(6, 107, 76, 14);
		profitAppliedLabel.setBounds(6, 136, 76, 14);
		totalProfitLabel.setBounds(6, 165, 76, 14);
		
		sideValueLabel.setBounds(90, 20, 90, 14);
		positionQuantityValueLabel.setBounds(90, 49, 90, 14);
		avgPriceValueLabel.setBounds(90, 78, 90, 14);
		projectedProfitValueLabel.setBounds(90, 107, 90, 14);
		profitAppliedValueLabel.setBounds(90, 136, 90, 14);
		totalProfitValueLabel.setBounds(90, 165, 90, 14);
		
		// The table fills the area from y=247 down to 20 px above the bottom. For example, a root
		// pane 624x487 gives a table 585 wide and 220 tall.
		tableScrollPane.setBounds(20, 247, width - 39, height - 267);
		
		// When the columns do not fit, auto-resize is turned off so a horizontal scrollbar
		// appears. For example, width 624 gives 594, which is less than 1137, so resizing is off.
		if (width - 30 < columnsTotalWidth)
			orderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		else
			orderTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		controller.setBusy(false);
		
		// Focus returns to the frame after each layout.
		requestFocus();
	}
	
	/**
	 * Recolours the backgrounds and fixed labels only when ThemePalette reports a new theme id. It
	 * runs at init and on every timer tick, so a theme change shows within about 200 ms. The
	 * profit value labels are not set here, because the timer colours them by sign.
	 */
	private void applyTheme()
	{
		if (lastThemeKey != ThemePalette.getThemeId())
		{
			lastThemeKey = ThemePalette.getThemeId();
			
			contentPanel.setBackground(ThemePalette.windowColor);
			divider.setBackground(ThemePalette.dividerColor);
			
			if (ThemePalette.isLightMode())
			{
				quantityCaptionLabel.setForeground(Color.black);
				
				bidCaptionLabel.setForeground(Color.black);
				bidValueLabel.setForeground(Color.black);
				
				askCaptionLabel.setForeground(Color.black);
				askValueLabel.setForeground(Color.black);
				
				lastCaptionLabel.setForeground(Color.black);
				lastValueLabel.setForeground(Color.black);
				
				sideLabel.setForeground(Color.black);
				sideValueLabel.setForeground(Color.black);
				positionQuantityLabel.setForeground(Color.black);
				positionQuantityValueLabel.setForeground(Color.black);
				avgPriceLabel.setForeground(Color.black);
				avgPriceValueLabel.setForeground(Color.black);
				projectedProfitLabel.setForeground(Color.black);
				profitAppliedLabel.setForeground(Color.black);
				totalProfitLabel.setForeground(Color.black);
			}
			else
			{
				quantityCaptionLabel.setForeground(Color.white);
				
				bidCaptionLabel.setForeground(Color.white);
				bidValueLabel.setForeground(Color.white);
				
				askCaptionLabel.setForeground(Color.white);
				askValueLabel.setForeground(Color.white);
				
				lastCaptionLabel.setForeground(Color.white);
				lastValueLabel.setForeground(Color.white);
				
				sideLabel.setForeground(Color.white);
				sideValueLabel.setForeground(Color.white);
				positionQuantityLabel.setForeground(Color.white);
				positionQuantityValueLabel.setForeground(Color.white);
				avgPriceLabel.setForeground(Color.white);
				avgPriceValueLabel.setForeground(Color.white);
				projectedProfitLabel.setForeground(Color.white);
				profitAppliedLabel.setForeground(Color.white);
				totalProfitLabel.setForeground(Color.white);
			}
		}
	}
	
	/**
	 * Rebuilds every row from MarketState.getOrders(). Before clearing, it saves the selected
	 * row's order id and the sort key. After refilling, it restores the sort and reselects the row
	 * with the same id. Any exception abandons the rebuild quietly.
	 */
	final void refreshOrderTable()
	{
		if (refreshing)
			return;
		
		try
		{
			String orderId = null;
			
			refreshing = true;
			
			DefaultTableModel model = (DefaultTableModel) orderTable.getModel();
			int selectedRow = orderTable.getSelectedRow();
			
			// The view row is converted to a model row because sorting may reorder the view. The
			// id is read from hidden column 11.
			if (selectedRow >= 0)
				orderId = model.getValueAt(orderTable.convertRowIndexToModel(selectedRow), 11).toString().trim();
			
			ArrayList<Order> items = MarketState.getOrders();
			
			// Saves the first key of the current sorter and removes the sorter, so rows are
			// cleared and added without live sorting. With no sorter, column 0 descending is the
			// default.
			if (orderTable.getRowSorter() != null)
			{
				sortKey = (SortKey) orderTable.getRowSorter().getSortKeys().get(0);
				
				orderTable.setRowSorter(null);
			}
			else
				sortKey = new SortKey(0, SortOrder.DESCENDING);
			
			// All rows are dropped. Every row is recreated from the current order list, so the
			// model holds no state between rebuilds.
			model.setNumRows(0);
			
			if (items != null && items.size() > 0)
			{
				for (int i = 0; i < items.size(); i++)
				{
					Order order = items.get(i);
					Vector<Object> data = new Vector<Object>();
					
					// Column 0 holds a DateStamp object rather than a string, built from the whole
					// order.
					data.add(new DateStamp(order));
					data.add(String.format(" %s", order.symbol));
					data.add(String.format("%s", order.getSideLabel()));
					// Price uses 2 decimals with grouping, quantities use 0 decimals, and the fill
					// price uses 4 decimals. The trailing spaces pad right-aligned text.
					data.add(String.format("%,.2f ", order.price));
					data.add(String.format("%,.0f ", order.quantity));
					data.add(String.format("%,.4f ", order.fillPrice));
					data.add(String.format("%,.0f ", order.filledQuantity));
					data.add(String.format(" %s ", order.getFormattedDate()));
					data.add(String.format(" %s", order.getStatusLabel()));
					data.add(String.format(" %s", order.comment));
					// The list index stored here is what mouseClicked uses to fetch the Order from
					// MarketState.getOrders().
					data.add(String.format("%d", i));
					data.add(String.format("%s", order.id));
					
					model.addRow(data);
				}
			}
			
			// Reinstalls sorting with the saved or default key after all rows are in.
			UiUtils.applySort(orderTable, sortKey);
			
			if (orderId != null)
			{
				boolean found = false;
				
				// Looks for the saved id in model order, then maps the match to its sorted view
				// position before selecting it. If the order is gone, nothing is selected.
				for (int i = 0; i < model.getRowCount() && !found; i++)
					if (orderId.equals(model.getValueAt(i, 11).toString().trim()))
					{
						found = true;
						
						int viewIndex = orderTable.convertRowIndexToView(i);
						
						orderTable.setRowSelectionInterval(viewIndex, viewIndex);
					}
			}
		}
		catch (Exception err)
		{}
		finally
		{
			// The guard is cleared in finally, so a failed rebuild does not block later ones.
			refreshing = false;
		}
	}
	
	/**
	 * One handler for Escape, the timer, the menu items and all buttons. The branch order matters:
	 * zeroAllButton and the ticket buttons are GradientButtons too, so they must be matched before
	 * the generic GradientButton branch. Errors raised by user actions show a warning, and timer
	 * errors are silent.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			Object src = e.getSource();
			
			if (src.equals(getRootPane()))
			{
				// The window is only hidden. The timer keeps firing but does nothing while the
				// window is invisible.
				setVisible(false);
				return;
			}
			
			if (src.equals(timer))
			{
				if (!isVisible())
					return;
				
				StockQuote stockInfo = null;
				Position position = null;
				AverageCost averageInfo = null;
				
				applyTheme();
				
				// Market values are refreshed before the quote, position and aggregate for the
				// selected rule are read.
				MarketState.refreshValues();
				
				if (selectedEntry != null)
				{
					stockInfo = HistoryCache.getInstrument(selectedEntry.name);
					position = MarketState.getPosition(selectedEntry.name);
					// The aggregate depends on the rule's intraday flag, as does the choice of
					// position fields below.
					averageInfo = MarketState.getAggregate(selectedEntry.name, selectedEntry.intraday);
				}
				
				if (stockInfo != null)
				{
					bidValueLabel.setText(String.format("%,.2f", stockInfo.bestBid));
					lastValueLabel.setText(String.format("%,.2f", stockInfo.finalCapital));
					askValueLabel.setText(String.format("%,.2f", stockInfo.bestAsk));
				}
				else
				{
					bidValueLabel.setText("0,00");
					lastValueLabel.setText("0,00");
					askValueLabel.setText("0,00");
				}
				
				String side = null;
				float quantity = 0.0f;
				float avgPrice = 0.0f;
				
				if (position != null)
				{
					// Uses the same choice of buy-side or sell-side fields as the zero and invert
					// branch, keyed on intraday.
					if (selectedEntry.intraday)
					{
						side = position.getBuySideLabel();
						quantity = Math.abs(position.buyQuantity);
						avgPrice = position.buyPrice;
					}
					else
					{
						side = position.getSellSideLabel();
						quantity = Math.abs(position.sellQuantity);
						avgPrice = position.sellPrice;
					}
				}
				
				// A zero quantity always shows "-" and 0.00, even when a position object exists.
				// With no position, quantity stays 0, so side is never null when it is shown.
				if (quantity == 0f)
				{
					side = "-";
					avgPrice = 0.0f;
				}
				
				sideValueLabel.setText(side);
				positionQuantityValueLabel.setText(String.format("%,.0f", quantity));
				avgPriceValueLabel.setText(String.format("%,.2f", avgPrice));
				
				// Each profit value is coloured by its sign: green above zero, red below, and the
				// theme's text colour at exactly zero.
				if (averageInfo != null)
				{
					projectedProfitValueLabel.setText(String.format("%,.2f", averageInfo.getUnrealizedProfit()));
					profitAppliedValueLabel.setText(String.format("%,.2f", averageInfo.getRealizedProfit()));
					totalProfitValueLabel.setText(String.format("%,.2f", averageInfo.getTotalProfit()));
					
					if (ThemePalette.isLightMode())
					{
						if (averageInfo.getUnrealizedProfit() > 0)
							projectedProfitValueLabel.setForeground(ThemePalette.darkGreen);
						else if (averageInfo.getUnrealizedProfit() < 0)
							projectedProfitValueLabel.setForeground(ThemePalette.darkRed);
						else
							projectedProfitValueLabel.setForeground(Color.black);
						
						if (averageInfo.getRealizedProfit() > 0)
							profitAppliedValueLabel.setForeground(ThemePalette.darkGreen);
						else if (averageInfo.getRealizedProfit() < 0)
							profitAppliedValueLabel.setForeground(ThemePalette.darkRed);
						else
							profitAppliedValueLabel.setForeground(Color.black);
						
						if (averageInfo.getTotalProfit() > 0)
							totalProfitValueLabel.setForeground(ThemePalette.darkGreen);
						else if (averageInfo.getTotalProfit() < 0)
							totalProfitValueLabel.setForeground(ThemePalette.darkRed);
						else
							totalProfitValueLabel.setForeground(Color.black);
					}
					else
					{
						if (averageInfo.getUnrealizedProfit() > 0)
							projectedProfitValueLabel.setForeground(Color.green);
						else if (averageInfo.getUnrealizedProfit() < 0)
							projectedProfitValueLabel.setForeground(Color.red);
						else
							projectedProfitValueLabel.setForeground(Color.white);
						
						if (averageInfo.getRealizedProfit() > 0)
							profitAppliedValueLabel.setForeground(Color.green);
						else if (averageInfo.getRealizedProfit() < 0)
							profitAppliedValueLabel.setForeground(Color.red);
						else
							profitAppliedValueLabel.setForeground(Color.white);
						
						if (averageInfo.getTotalProfit() > 0)
							totalProfitValueLabel.setForeground(Color.green);
						else if (averageInfo.getTotalProfit() < 0)
							totalProfitValueLabel.setForeground(Color.red);
						else
							totalProfitValueLabel.setForeground(Color.white);
					}
				}
				else
				{
					projectedProfitValueLabel.setText("0,00");
					profitAppliedValueLabel.setText("0,00");
					totalProfitValueLabel.setText("0,00");
					
					if (ThemePalette.isLightMode())
					{
						projectedProfitValueLabel.setForeground(Color.black);
						profitAppliedValueLabel.setForeground(Color.black);
						totalProfitValueLabel.setForeground(Color.black);
					}
					else
					{
						projectedProfitValueLabel.setForeground(Color.white);
						profitAppliedValueLabel.setForeground(Color.white);
						totalProfitValueLabel.setForeground(Color.white);
					}
				}
				
				// The four right-aligned value labels are given the width of the widest text,
				// capped at 90, so their right edges line up. For example, a widest text of 60 px
				// makes all four end at x=150.
				int width1 = UiUtils.stringWidth(avgPriceValueLabel.getText(), avgPriceValueLabel.getFont());
				int width2 = UiUtils.stringWidth(projectedProfitValueLabel.getText(), projectedProfitValueLabel.getFont());
				int width3 = UiUtils.stringWidth(profitAppliedValueLabel.getText(), profitAppliedValueLabel.getFont());
				int width4 = UiUtils.stringWidth(totalProfitValueLabel.getText(), totalProfitValueLabel.getFont());
				int width5 = Math.max(Math.max(width1, width2), Math.max(width3, width4));
				
				avgPriceValueLabel.setBounds(90, 78, Math.min(width5, 90), 14);
				projectedProfitValueLabel.setBounds(90, 107, Math.min(width5, 90), 14);
				profitAppliedValueLabel.setBounds(90, 136, Math.min(width5, 90), 14);
				totalProfitValueLabel.setBounds(90, 165, Math.min(width5, 90), 14);
				
				return;
			}
			
			// Editing needs a selected rule. Without one, only a warning is shown.
			if (src.equals(configMenuItem))
			{
				if (selectedEntry == null)
				{
					UiUtils.showWarning(this, "É necessário inserir um ativo.");
					return;
				}
				
				try
				{
					// The dialog edits a copy, so cancelling leaves selectedEntry unchanged. On
					// confirm, the fields it edits are copied back, the moving stop included.
					StopConfigDialog dialog = new StopConfigDialog(this, selectedEntry.copy());
					
					dialog.setVisible(true);
					
					if (!dialog.confirmed)
						return;
					
					TradeRule config = dialog.config;
					
					selectedEntry.stopLoss = config.stopLoss;
					selectedEntry.stopGain = config.stopGain;
					selectedEntry.stopLossType = config.stopLossType;
					selectedEntry.stopGainType = config.stopGainType;
					selectedEntry.ratio = config.ratio;
					selectedEntry.intraday = config.intraday;
					selectedEntry.movingStopType = config.movingStopType;
					selectedEntry.movingStopPoints = config.movingStopPoints;
					selectedEntry.movingStopIncrement = config.movingStopIncrement;
					selectedEntry.movingStopLimit = config.movingStopLimit;
					
					// The panel title follows the edited intraday flag, as a tab switch also does.
					if (selectedEntry.intraday)
						positionPanel.setTitle("Posição Intraday");
					else
						positionPanel.setTitle("Posição Geral");
					
					// The rule is saved only after a confirmed edit.
					AppController.persistRule(selectedEntry);
				}
				catch (Exception err)
				{}
			}
			else if (src.equals(showOrdersMenuItem))
			{
				// Toggles the table and resizes only the height, keeping the current width. The
				// menu check mark and the scroll pane follow the new flag.
				userSettings.active = !userSettings.active;
				
				if (userSettings.active)
					setSize(getWidth(), 526);
				else
					setSize(getWidth(), 285);
				
				showOrdersMenuItem.setSelected(userSettings.active);
				tableScrollPane.setVisible(userSettings.active);
				
				controller.setConfigDirty(true);
			}
			else if (src.equals(cancelOrdersMenuItem))
			{
				// Only orders whose isActive() returns true are collected. If none are found, a
				// warning is shown and no thread starts.
				ArrayList<Order> items = MarketState.getOrders();
				ArrayList<Order> orders = new ArrayList<Order>();
				
				if (items != null && items.size() > 0)
				{
					for (int i = 0; i < items.size(); i++)
					{
						Order order = items.get(i);
						
						if (order.isActive())
							orders.add(order);
					}
				}
				
				if (orders.size() > 0)
					new ItemDispatchThread(this, orders, this).start();
				else
					UiUtils.showWarning(this, "Nenhuma ordem a ser cancelada.");
			}
			else if (src.equals(buyTicketButton) || src.equals(sellTicketButton) || src.equals(buyTicketMenuItem) || src.equals(sellTicketMenuItem))
			{
				// If the controller returns no dialog, nothing happens.
				OrderEntryDialog entryDialog = controller.getOrderDialog();
				
				if (entryDialog == null)
					return;
				
				// Tab 0 is for buying and tab 1 for selling. Both the buttons and the menu items
				// map to the same tabs.
				if (src.equals(buyTicketButton) || src.equals(buyTicketMenuItem))
					entryDialog.setTabIndex(0);
				else if (src.equals(sellTicketButton) || src.equals(sellTicketMenuItem))
					entryDialog.setTabIndex(1);
				
				// The dialog is prefilled only when an asset is selected, it has a quote and the
				// field holds a positive quantity. The price passed is the same value the "Último"
				// label shows.
				StockQuote stockInfo = selectedAsset != null ? HistoryCache.getInstrument(selectedAsset.code) : null;
				float quantity = UiUtils.readFloat(quantityField);
				
				if (selectedAsset != null && stockInfo != null && quantity > 0)
					entryDialog.fillFromAsset(selectedAsset, quantity, stockInfo.finalCapital);
				
				// The dialog is shown even when it is not prefilled.
				entryDialog.setVisible(true);
			}
			else if (src.equals(zeroAllButton))
			{
				// Covers every saved rule, not only the selected one. Each rule's own intraday
				// flag and ratio are used for its order.
				ArrayList<TradeRule> entries = userSettings.rules;
				ArrayList<Order> orders = new ArrayList<Order>();
				
				if (entries != null && entries.size() > 0)
				{
					for (int i = 0; i < entries.size(); i++)
					{
						TradeRule config = entries.get(i);
						Position aggregate = MarketState.getPosition(config.name);
						int side = 0;
						float quantity = 0f;
						
						if (aggregate != null)
						{
							if (config.intraday)
							{
								side = aggregate.getBuySide();
								quantity = Math.abs(aggregate.buyQuantity);
							}
							else
							{
								side = aggregate.getSellSide();
								quantity = Math.abs(aggregate.sellQuantity);
							}
						}
						
						// Rules with a zero position, or with no position at all, are skipped.
						if (quantity > 0)
						{
							Asset asset = AssetCatalog.getItem(config.name);
							StockQuote stockInfo = HistoryCache.getInstrument(config.name);
							
							// A symbol whose catalog entry or quote is missing is skipped with no
							// warning.
							if (asset != null && stockInfo != null)
							{
								Order order = new Order();
								
								order.symbol = config.name;
								
								float limitPrice = 0.0f;
								double tickSize = asset.getTickSize();
								
								// lado: 1 = compra, 2 = venda
								if (side == 1)
								{
									order.side = 2;
									
									// Closing a bought position sells below the quote by ratio
									// percent. For example, bestBid 20.00 and ratio 1 give 20.00
									// - 0.20 = 19.80 before tick truncation.
									limitPrice = stockInfo.bestBid - stockInfo.bestBid / 100 * config.ratio;
								}
								else if (side == 2)
								{
									order.side = 1;
									
									// Closing a sold position buys above the quote by ratio
									// percent. For example, bestAsk 20.00 and ratio 1 give 20.20
									// before tick truncation.
									limitPrice = stockInfo.bestAsk + stockInfo.bestAsk / 100 * config.ratio;
								}
								
								// The price stays 0 when the side is neither 1 nor 2, or when the
								// quoted bid or ask is 0, and such rules produce no order.
								if (limitPrice != 0.0f)
								{
									// The price is truncated down to a whole number of tickSize
									// steps. For example, 20.20 with tickSize 0.5 gives 40 ticks,
									// so 20.00. A price on a tick may divide to just under its
									// count in float, so 0.01 of a tick is added first.
									int tick = (int) (limitPrice / tickSize + 1.0e-2d);
									
									limitPrice = (float) (tick * tickSize);
									
									// The order closes the whole absolute position of the rule.
									order.quantity = quantity;
									order.price = limitPrice;
									
									orders.add(order);
								}
							}
						}
					}
				}
				
				// The orders go to a dispatch thread. A warning is shown when no rule has a
				// closable position.
				if (orders.size() > 0)
					new ItemDispatchWithArgThread(this, orders, this).start();
				else
					UiUtils.showWarning(this, "Nenhuma posição a ser zerada.");
			}
			else if (src instanceof GradientButton)
			{
				if (selectedAsset == null)
				{
					UiUtils.showWarning(this, "É necessário selecionar o ativo.");
					return;
				}
				
				// Assets of kind 4 or 6 cannot be traded from here. The same kinds get a 0
				// quantity elsewhere in this class.
				if (selectedAsset.kind == 4 || selectedAsset.kind == 6)
				{
					UiUtils.showWarning(this, "Este ativo não é negociável.");
					return;
				}
				
				// Trading requires an access level of 1 or 3.
				int level = AppController.getAccessLevel(selectedAsset);
				
				if (level != 1 && level != 3)
				{
					UiUtils.showWarning(this, "Para negociar este ativo é necessário ter acesso em tempo real.");
					return;
				}
				
				if (quantityField.getText().length() == 0)
				{
					UiUtils.showWarning(this, "É necessário especificar a quantidade.");
					quantityField.requestFocus();
					return;
				}
				
				if (UiUtils.readInt(quantityField) <= 0)
				{
					UiUtils.showWarning(this, "A quantidade deve ser maior que 0 (zero).");
					quantityField.requestFocus();
					return;
				}
				
				// For kind 8, the code minus its last character is looked up, and the quantity
				// must stay below that asset's lot size. For example, "XYZ1F" is checked against
				// "XYZ1".
				if (selectedAsset.kind == 8)
				{
					String symbol = selectedAsset.code;
					Asset lotAsset = AssetCatalog.getItem(symbol.substring(0, symbol.length() - 1));
					
					if (lotAsset != null && UiUtils.readInt(quantityField) >= lotAsset.getLotSize())
					{
						UiUtils.showWarning(this, "A quantidade não pode ser maior ou igual que o lote padrão do mercado a vista.");
						quantityField.requestFocus();
						return;
					}
				}
				else
				{
					// Other kinds need a multiple of the lot size. For example, with a lot of 100,
					// 250 is rejected and 300 is accepted.
					if ((UiUtils.readInt(quantityField) % selectedAsset.getLotSize()) != 0)
					{
						UiUtils.showWarning(this, "A quantidade deve ser múltipla do lote padrão.");
						quantityField.requestFocus();
						return;
					}
				}
				
				Order order = new Order();
				
				order.symbol = selectedAsset.code;
				// The quantity is read from the field here. The zero and invert branch replaces it
				// with the position size.
				order.quantity = UiUtils.readFloat(quantityField);
				
				float limitPrice = 0.0f;
				float quantity = 0.0f;
				
				StockQuote stockInfo = HistoryCache.getInstrument(selectedAsset.code);
				
				// Without a quote or a rule there is no price or ratio to use, so the click does
				// nothing and shows no warning.
				if (stockInfo == null || selectedEntry == null)
					return;
				
				// lado: 1 = compra, 2 = venda
				if (src.equals(buyMarketButton))
				{
					if (stockInfo.bestAsk == 0.0f)
					{
						UiUtils.showWarning(this, "Nenhuma oferta de venda disponível.");
						return;
					}
					
					limitPrice = stockInfo.bestAsk;
					// A market buy is sent as a limit order ratio percent above bestAsk. For
					// example, 20.00 and ratio 1 give 20.20, which truncates to 20.00 with
					// tickSize 0.5.
					limitPrice += limitPrice / 100 * selectedEntry.ratio;
					
					double tickSize = selectedAsset.getTickSize();
					int tick = (int) (limitPrice / tickSize + 1.0e-2d);
					
					limitPrice = (float) (tick * tickSize);
					
					order.side = 1;
					order.price = limitPrice;
				}
				else if (src.equals(buyBidButton))
				{
					// Bid and ask buttons use the quoted price unchanged, with no ratio and no
					// tick rounding.
					if (stockInfo.bestBid == 0.0f)
					{
						UiUtils.showWarning(this, "Nenhuma oferta de compra disponível.");
						return;
					}
					
					limitPrice = stockInfo.bestBid;
					
					order.side = 1;
					order.price = limitPrice;
				}
				else if (src.equals(buyAskButton))
				{
					if (stockInfo.bestAsk == 0.0f)
					{
						UiUtils.showWarning(this, "Nenhuma oferta de venda disponível.");
						return;
					}
					
					limitPrice = stockInfo.bestAsk;
					
					order.side = 1;
					order.price = limitPrice;
				}
				else if (src.equals(sellMarketButton))
				{
					if (stockInfo.bestBid == 0.0f)
					{
						UiUtils.showWarning(this, "Nenhuma oferta de compra disponível.");
						return;
					}
					
					limitPrice = stockInfo.bestBid;
					// A market sell is sent as a limit order ratio percent below bestBid. For
					// example, 20.00 and ratio 1 give 19.80, which truncates to 19.50 with
					// tickSize 0.5.
					limitPrice -= limitPrice / 100 * selectedEntry.ratio;
					
					double tickSize = selectedAsset.getTickSize();
					int tick = (int) (limitPrice / tickSize + 1.0e-2d);
					
					limitPrice = (float) (tick * tickSize);
					
					order.side = 2;
					order.price = limitPrice;
				}
				else if (src.equals(sellBidButton))
				{
					if (stockInfo.bestBid == 0.0f)
					{
						UiUtils.showWarning(this, "Nenhuma oferta de compra disponível.");
						return;
					}
					
					limitPrice = stockInfo.bestBid;
					
					order.side = 2;
					order.price = limitPrice;
				}
				else if (src.equals(sellAskButton))
				{
					if (stockInfo.bestAsk == 0.0f)
					{
						UiUtils.showWarning(this, "Nenhuma oferta de venda disponível.");
						return;
					}
					
					limitPrice = stockInfo.bestAsk;
					
					order.side = 2;
					order.price = limitPrice;
				}
				else if (src.equals(zeroPositionButton) || src.equals(invertPositionButton))
				{
					Position aggregate = MarketState.getPosition(selectedAsset.code);
					int side = 0;
					float position = 0.0f;
					
					if (aggregate != null)
					{
						// When intraday is set the buy-side fields of the position are used,
						// otherwise the sell-side ones. The position panel and the timer follow
						// the same rule.
						if (selectedEntry.intraday)
						{
							side = aggregate.getBuySide();
							position = Math.abs(aggregate.buyQuantity);
						}
						else
						{
							side = aggregate.getSellSide();
							position = Math.abs(aggregate.sellQuantity);
						}
					}
					
					// Also catches a missing position, because position stays 0 when there is no
					// aggregate.
					if (!(position > 0))
					{
						if (src.equals(zeroPositionButton))
							UiUtils.showWarning(this, "Posição do ativo já está zerada.");
						else
							UiUtils.showWarning(this, "Nenhuma posição a ser invertida.");
						
						return;
					}
					
					limitPrice = 0.0f;
					
					double tickSize = selectedAsset.getTickSize();
					
					if (side == 1)
					{
						order.side = 2;
						
						limitPrice = stockInfo.bestBid;
						
						if (limitPrice == 0.0f)
						{
							UiUtils.showWarning(this, "Nenhuma oferta de compra disponível.");
							return;
						}
						
						// Same ratio adjustment as the market buttons: below the bid when selling
						// and above the ask when buying.
						limitPrice -= limitPrice / 100 * selectedEntry.ratio;
					}
					else if (side == 2)
					{
						order.side = 1;
						
						limitPrice = stockInfo.bestAsk;
						
						if (limitPrice == 0.0f)
						{
							UiUtils.showWarning(this, "Nenhuma oferta de venda disponível.");
							return;
						}
						
						limitPrice += limitPrice / 100 * selectedEntry.ratio;
					}
					
					if (limitPrice != 0.0f)
					{
						// Same tick truncation as the market buttons. For example, 19.80 with
						// tickSize 0.5 gives 39 ticks, which is 19.50.
						int tick = (int) (limitPrice / tickSize + 1.0e-2d);
						
						limitPrice = (float) (tick * tickSize);
						
						if (src.equals(zeroPositionButton))
							quantity = position;
						else
							quantity = position * 2;
						
						order.quantity = quantity;
						order.price = limitPrice;
					}
				}
				
				// The rule is passed along with the order, so the controller has the symbol's
				// settings.
				controller.submitOrder(order, selectedEntry);
				
				new FocusFlashThread(this).start();
			}
		}
		catch (Exception err)
		{
			if (!e.getSource().equals(timer))
				UiUtils.showWarning(this, "Não foi possível concluir a operação.");
		}
	}
	
	/**
	 * Handles every change source: the "OrderList_changed" and "Refresh" strings, the two tab
	 * bars, the "RemoveTab" string, Offset drag events and the spinner. Sources are matched with
	 * equals, so string sources match by content. Any exception is swallowed.
	 */
	public final void stateChanged(ChangeEvent e)
	{
		try
		{
			Object src = e.getSource();
			
			if (src.equals("OrderList_changed"))
			{
				refreshOrderTable();
				return;
			}
			
			if (src.equals(sideTabs))
			{
				if (sideTabs.selectedIndex == 1) // inserir
				{
					if (assetSearchState == null)
					{
						// The filter is created once, with setShowType6 and setShowType4 set to
						// false, and then reused.
						assetSearchState = new EntryFilter();
						assetSearchState.setShowType6(false);
						assetSearchState.setShowType4(false);
					}
					
					AssetDialog window = new AssetDialog(this, null, assetSearchState, AppController.getInstance().acceptsRegularAssets(), AppController.getInstance().acceptsType5Assets());
					
					window.setTitle("Inserir ativo");
					window.setVisible(true);
					
					// result and selectedAsset are read right after setVisible returns.
					if (window.result)
					{
						this.selectedAsset = window.selectedAsset;
						
						if (this.selectedAsset != null)
						{
							ArrayList<TradeRule> rules = userSettings.rules;
							// Rules are keyed by the display name. When it differs from the code,
							// the asset is replaced by the catalog item for that name.
							String symbol = AssetCatalog.getDisplayName(this.selectedAsset.code);
							boolean found = false;
							
							if (!symbol.equals(this.selectedAsset.code))
								this.selectedAsset = AssetCatalog.getItem(symbol);
							
							if (rules != null && rules.size() > 0)
							{
								// A symbol that already has a rule is not added twice. Its
								// existing tab is selected instead.
								for (int i = 0; i < rules.size() && !found; i++)
								{
									TradeRule rule = rules.get(i);
									
									if (rule.name.equals(symbol))
									{
										found = true;
										
										symbolTabs.setSelectedIndex(i);
									}
								}
							}
							
							if (!found)
							{
								if (rules == null)
								{
									rules = new ArrayList<TradeRule>();
									userSettings.rules = rules;
								}
								
								// A rule stored for the symbol is reused. A new rule starts with
								// the asset's lot size as its quantity.
								selectedEntry = AppController.findRule(symbol);
								
								if (selectedEntry == null)
								{
									selectedEntry = new TradeRule();
									selectedEntry.quantity = selectedAsset.getLotSize();
								}
								
								selectedEntry.name = symbol;
								
								// Kinds 4 and 6 get quantity 0, matching the trading buttons'
								// refusal to trade them.
								if (this.selectedAsset.kind == 4 || this.selectedAsset.kind == 6)
									selectedEntry.quantity = 0;
								
								// The rule and its tab are appended together, so the new tab's
								// index equals the new rule's index.
								rules.add(selectedEntry);
								
								symbolTabs.addTab(symbol);
								symbolTabs.setSelectedIndex(symbolTabs.tabTitles.size() - 1);
								symbolTabs.setTabTooltip(symbolTabs.tabTitles.size() - 1, symbol);
								
								AppController.persistRule(selectedEntry);
								controller.configDirty = true;
							}
						}
					}
				}
				else if (sideTabs.selectedIndex == 0) // menu
					contextMenu.show(this, getRootPane().getX() + 1, getRootPane().getY() + 23);
				
				return;
			}
			
			if (src.equals(symbolTabs) || src.equals("Refresh"))
			{
				int selectedIndex = symbolTabs.selectedIndex;
				ArrayList<TradeRule> rules = userSettings.rules;
				
				// The bounds check covers an index of -1 when no tab is selected, and any index
				// past the end of the list.
				if (rules != null && selectedIndex >= 0 && selectedIndex < rules.size())
				{
					selectedEntry = rules.get(selectedIndex);
					selectedAsset = AssetCatalog.getItem(selectedEntry.name);
					
					// The field shows the rule's saved quantity. It shows 0 when the asset is
					// unknown or of kind 4 or 6.
					if (this.selectedAsset != null && this.selectedAsset.kind != 4 && this.selectedAsset.kind != 6)
						quantityField.setText(String.format("%d", selectedEntry.quantity));
					else
						quantityField.setText("0");
					
					if (selectedEntry.intraday)
						positionPanel.setTitle("Posição Intraday");
					else
						positionPanel.setTitle("Posição Geral");
				}
			}
			else if (src.equals("RemoveTab"))
			{
				// Asks before removing. The "Tudo" option is offered only when more than one rule
				// exists and clears every rule and tab. An answer of 0 ("Não") or -1 (dialog
				// closed) changes nothing.
				int selectedIndex = symbolTabs.selectedIndex;
				ArrayList<TradeRule> rules = userSettings.rules;
				
				if (rules != null && selectedIndex >= 0 && selectedIndex < rules.size())
				{
					int choice = 0;
					Object[] options1 = new Object[] {"Não", "Sim"};
					Object[] options2 = new Object[] {"Não", "Sim", "Tudo"};
					Object[] options;
					
					if (rules.size() > 1)
						options = options2;
					else
						options = options1;
					
					TradeRule config = rules.get(selectedIndex);
					
					choice = JOptionPane.showOptionDialog(this, String.format("Deseja remover o ativo selecionado: %s ?", config.name), "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					
					if (choice > 0)
					{
						if (choice == 1)
						{
							rules.remove(selectedIndex);
							symbolTabs.removeTab(selectedIndex);
							
							// When the last tab is removed, the selection moves to the new last
							// tab. For example, removing index 2 of 3 selects index 1.
							if (selectedIndex > 0 && selectedIndex >= symbolTabs.tabTitles.size())
								symbolTabs.setSelectedIndex(symbolTabs.tabTitles.size() - 1);
						}
						else
						{
							rules.clear();
							symbolTabs.clear();
						}
						
						// The selection is read again after removal, so selectedEntry and
						// selectedAsset follow whatever tab is now selected, or become null.
						selectedIndex = symbolTabs.selectedIndex;
						
						if (selectedIndex >= 0 && selectedIndex < rules.size())
						{
							selectedEntry = rules.get(selectedIndex);
							selectedAsset = AssetCatalog.getItem(selectedEntry.name);
						}
						else
						{
							selectedEntry = null;
							selectedAsset = null;
						}
						
						controller.persistConfig(true);
					}
				}
				
				// With no tabs left, the field and panel title return to their defaults.
				if (symbolTabs.tabTitles.size() == 0)
				{
					quantityField.setText("0");
					positionPanel.setTitle("Posição");
				}
				
				return;
			}
			else if (src instanceof Offset)
			{
				// Sent by symbolTabs after a tab drag. The rule moves from index "dx" to index
				// "dy", then every tab title is rewritten so tab i keeps showing rules.get(i).
				Offset scroll = (Offset) src;
				ArrayList<TradeRule> rules = userSettings.rules;
				TradeRule rule = rules.get(scroll.dx);
				
				rules.remove(scroll.dx);
				rules.add(scroll.dy, rule);
				
				for (int i = 0; i < rules.size(); i++)
				{
					rule = rules.get(i);
					
					symbolTabs.setTabTitle(i, rule.name);
					symbolTabs.setTabTooltip(i, rule.name);
				}
				
				symbolTabs.repaint();
				
				// The new rule order is saved so the tabs reopen in the dragged order.
				controller.persistConfig(true);
			}
			else if (src.equals(quantitySpinner))
			{
				// Each spinner click moves the field by one lot. Kinds 4 and 6, or no asset, force
				// the field to 0.
				if (selectedAsset == null || selectedAsset.kind == 4 || selectedAsset.kind == 6)
					quantityField.setText("0");
				else
				{
					float value = 0.0f;
					float lotSize = (float) selectedAsset.getLotSize();
					
					try
					{
						try
						{
							// A comma is accepted as the decimal mark, and the value is rounded
							// down to a whole lot. For example, "250" with lot 100 becomes 200,
							// and an up click then gives 300. Text that cannot be parsed leaves 0,
							// so an up click gives one lot.
							value = Float.parseFloat(quantityField.getText().replace(",", "."));
							value = value - (long) value % (long) lotSize;
						}
						catch (Exception err)
						{}
						
						int spinnerValue = ((Integer) quantitySpinner.getValue()).intValue();
						
						if (spinnerValue > lastSpinnerValue)
							value += lotSize;
						else
							value -= lotSize;
						
						// A down click never takes the field below 0.
						if (value < 0)
							value = 0;
						
						lastSpinnerValue = spinnerValue;
						
						quantityField.setText(String.format("%.0f", value));
						
						if (selectedEntry == null)
							return;
						
						// selectedEntry.quantity holds the last quantity entered for this symbol and
						// is saved with the rule. A tab switch writes it back into the field.
						selectedEntry.quantity = Integer.parseInt(quantityField.getText());
						
						AppController.persistRule(selectedEntry);
					}
					catch (Exception err)
					{}
				}
			}
		}
		catch (Exception err)
		{}
	}
	
	/**
	 * A double-click on a row opens a detail dialog for that order. The order is found through the
	 * list index kept in hidden column 10. If that cell cannot be parsed, the model row index is
	 * used instead. Indexes outside the current list open nothing.
	 */
	public final void mouseClicked(MouseEvent mouseEvent)
	{
		if (mouseEvent.getClickCount() == 2)
		{
			Object src = mouseEvent.getSource();
			
			if (src.equals(orderTable))
			{
				int row = orderTable.getSelectedRow();
				
				if (row >= 0)
				{
					int index = orderTable.convertRowIndexToModel(row);
					
					try
					{
						DefaultTableModel model = (DefaultTableModel) orderTable.getModel();
						
						index = Integer.parseInt(model.getValueAt(index, 10).toString());
					}
					catch (Exception err)
					{}
					
					ArrayList<Order> items = MarketState.getOrders();
					
					if (index < 0 || items == null || index >= items.size())
						return;
					
					Order order = items.get(index);
					
					// Only one detail dialog is kept. A visible earlier dialog is hidden before
					// the new one opens.
					if (orderDetailWindow != null && orderDetailWindow.isVisible())
						orderDetailWindow.setVisible(false);
					
					orderDetailWindow = new OrderEntryDialog(order, controller);
					orderDetailWindow.setVisible(true);
				}
				else
				{
					// Shown when the double-click leaves no row selected.
					UiUtils.showWarning(this, "É necessário selecionar uma ordem.");
				}
			}
		}
	}
	
	public final void mouseExited(MouseEvent mouseEvent) {}
	public final void mousePressed(MouseEvent mouseEvent) {}
	public final void mouseEntered(MouseEvent mouseEvent) {}
	public final void mouseReleased(MouseEvent mouseEvent) {}
	public final void keyTyped(KeyEvent keyEvent) {}
	public final void keyPressed(KeyEvent keyEvent) {}
	
	/**
	 * Each key release stores the field's integer in the selected rule and saves the rule. Text
	 * that is not an integer throws, the exception is swallowed, and the rule is left unchanged.
	 * For no asset, or kinds 4 and 6, the field is reset to 0 instead.
	 */
	public final void keyReleased(KeyEvent keyEvent)
	{
		try
		{
			if (selectedAsset == null || selectedAsset.kind == 4 || selectedAsset.kind == 6)
				quantityField.setText("0");
			else
			{
				if (selectedEntry == null)
					return;
				
				selectedEntry.quantity = Integer.parseInt(quantityField.getText());
				
				AppController.persistRule(selectedEntry);
			}
		}
		catch (Exception err)
		{}
	}
	
	/**
	 * Every root-pane resize re-runs init. After the first call, init only lays components out
	 * again.
	 */
	public final void componentResized(ComponentEvent e)
	{
		init();
	}
	
	public final void componentHidden(ComponentEvent e) {}
	public final void componentMoved(ComponentEvent e) {}
	public final void componentShown(ComponentEvent e) {}
	
	/**
	 * The title is rebuilt each time the window is activated, so it always shows the current
	 * session label.
	 */
	public final void windowActivated(WindowEvent e)
	{
		this.setTitle(String.format("Boleta Day Trade - %s", MarketState.getSessionLabel()));
	}
	
	public final void windowOpened(WindowEvent e) {}
	public final void windowClosed(WindowEvent e) {}
	public final void windowClosing(WindowEvent e) {}
	public final void windowIconified(WindowEvent e) {}
	public final void windowDeactivated(WindowEvent e) {}
	public final void windowDeiconified(WindowEvent e) {}
}
