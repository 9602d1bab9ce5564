/*
 * Shows a window with two interchangeable tables of corporate events read from QuoteIndex: one
 * lists the events returned for a chosen date, and the other lists the events for one chosen
 * asset. A source combo decides which table, and which picker (the date combo or the asset label),
 * is visible. init builds the components once and then lays them out from the content pane size,
 * and componentResized runs it again on every resize. Every change of date, asset or source ends
 * in refreshTables, which rebuilds the selected table's model and keeps the user's sort key.
 * Double-clicks and the chart button open a chart for the selected symbol, and the export button
 * writes the visible table to a file.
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
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

final class DividendsFrame extends JFrame implements ActionListener, ComponentListener, MouseListener, WindowListener, ChangeListener
{
	private Color backgroundColor = new Color(235,235,235);
	/**
	 * Sort key reapplied to the date table after each rebuild; refreshTables replaces it with the
	 * table's current first sort key, so a user's sort survives the reload.
	 */
	private SortKey ascSortKey = new SortKey(0,SortOrder.ASCENDING);
	/**
	 * Same role for the asset table, but its default order is descending on column 0.
	 */
	private SortKey descSortKey = new SortKey(0,SortOrder.DESCENDING);
	
	private JButton closeButton = null;
	private JButton exportButton = null;
	private JButton chartButton = null;
	private JComboBox sourceCombo = null;
	/**
	 * Holds the latest-date entry at index 0, the pick-a-date entry at index 1, and at most one
	 * formatted dd/MM/yyyy entry at index 2, which stateChanged adds.
	 */
	JComboBox dateCombo = null;
	private JLabel assetLabel = null;
	private JLabel totalLabel = null;
	private JTable provTable = null;
	private JTable adjTable = null;
	private JScrollPane provScroll = null;
	private JScrollPane adjScroll = null;
	
	private AppController controller = null;
	private Asset selectedAsset = null;
	/**
	 * A null value means the latest date; refreshTables resolves it on its next date-mode pass.
	 */
	Calendar selectedDate = null;
	/**
	 * Created on the first click on the asset label and reused for every later AssetDialog.
	 */
	private EntryFilter viewFilter = null;
	
	/**
	 * Content pane size captured by each init pass; -1 until the first pass runs.
	 */
	private int width = -1;
	private int height = -1;
	private int padding1 = 0;
	private int padding2 = 0;
	private int padding3 = 0;
	
	/**
	 * Makes windowActivated move focus to the close button only on the first activation.
	 */
	private boolean firstTime = true;
	/**
	 * Makes refresh show the window the first time it runs, even if it is already visible.
	 */
	private boolean firstUpdate = true;
	/**
	 * Re-entrancy guard: while refreshTables rebuilds dateCombo, selection changes fire action
	 * events, and actionPerformed ignores them while this is true.
	 */
	private boolean refreshing = false;
	/**
	 * Static, so every instance shares one chooser, and its two filters are configured only once.
	 */
	private static JFileChooser exportChooser = null;
	
	// ------------------------------------------------------------------------
	DividendsFrame(AppController controller)
	{
		super();
		this.controller = controller;
		this.init();
	}
	
	// ------------------------------------------------------------------------
	private void init()
	{
		// Each block is guarded by a null check, so a later call from componentResized skips
		// creation and only redoes the layout and refresh below.
		if( this.sourceCombo == null )
		{
			this.sourceCombo = new JComboBox();
			this.sourceCombo.addItem("Data");
			this.sourceCombo.addItem("Ativo");
			this.sourceCombo.setSelectedIndex(0);
			this.sourceCombo.addActionListener(this);
			
			this.dateCombo = new JComboBox();
			this.dateCombo.addItem("Última atualização");
			this.dateCombo.addItem("Selecionar data");
			this.dateCombo.setSelectedIndex(0);
			this.dateCombo.addActionListener(this);
			
			// The asset label sits over the same spot as dateCombo; refreshTables shows only one
			// of the two at a time.
			this.assetLabel = new HoverLabel("Selecionar ativo",Color.black,Color.blue);
			this.assetLabel.setToolTipText("Selecionar ativo");
			this.assetLabel.addMouseListener(this);
			
			this.totalLabel = new JLabel();
			
			this.add(this.sourceCombo);
			this.add(this.dateCombo);
			this.add(this.assetLabel);
			this.add(this.totalLabel);
		}
		
		if( this.provTable == null )
		{
			this.provTable = UiUtils.createTable(0,new String[]{"Ativo","Preço atual","Preço anterior","Valor","%","Tipo"},new int[]{80,90,100,75,75,100});
			this.provTable.setBackground(Color.WHITE);
			this.provTable.setGridColor(new Color(192,192,192));
			this.provTable.setSelectionForeground(Color.BLACK);
			this.provTable.setSelectionBackground(new Color(216,228,248));
			this.provTable.addMouseListener(this);
			
			// The cast relies on createTable installing a CellRenderer as the Object renderer;
			// highlighting is turned off for this table.
			CellRenderer renderer = (CellRenderer)this.provTable.getDefaultRenderer(Object.class);
			renderer.highlightEnabled = false;
			
			this.provScroll = UiUtils.wrapScroll(this.provTable);
			this.provScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			// Absolute layout: every child is placed by the setBounds calls further down.
			this.setLayout(null);
			// The frame stays hidden until refresh shows it after the first table load.
			this.setVisible(false);
			this.setTitle("Proventos e Ajustes");
			this.getContentPane().setBackground(this.backgroundColor);
			this.getRootPane().registerKeyboardAction(this,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.setSize(555,494);
			this.addWindowListener(this);
			this.addComponentListener(this);
			
			// The busy state set here is cleared by refresh when it first shows the window.
			this.controller.setBusy(true);
			this.add(this.provScroll);
			UiUtils.setAppIcons(this);
			
			Rectangle rect = this.getBounds();
			Dimension dim = this.getToolkit().getScreenSize();
			// Centers the frame on screen, e.g. a 1920x1080 screen and a 555x494 frame give
			// (682,293).
			this.setLocation((dim.width-rect.width)/2,(dim.height-rect.height)/2);
		}
		
		if( this.adjTable == null )
		{
			this.adjTable = UiUtils.createTable(0,new String[]{"Data","Preço atual","Preço anterior","Valor","%","Tipo"},new int[]{80,90,100,75,75,100});
			this.adjTable.setBackground(Color.WHITE);
			this.adjTable.setGridColor(new Color(192,192,192));
			this.adjTable.setSelectionForeground(Color.BLACK);
			this.adjTable.setSelectionBackground(new Color(216,228,248));
			this.adjTable.addMouseListener(this);
			
			CellRenderer renderer = (CellRenderer)this.adjTable.getDefaultRenderer(Object.class);
			renderer.highlightEnabled = false;
			
			this.adjScroll = UiUtils.wrapScroll(this.adjTable);
			this.adjScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			this.add(this.adjScroll);
		}
		
		if( this.closeButton == null )
		{
			this.closeButton = new JButton("Fechar");
			this.closeButton.addActionListener(this);
			this.closeButton.setSize(75,24);
			this.closeButton.setPreferredSize(this.closeButton.getSize());
			this.closeButton.setFont(UiUtils.getFont());
			
			this.chartButton = new JButton("Visualizar gráfico");
			this.chartButton.addActionListener(this);
			this.chartButton.setSize(120,24);
			this.chartButton.setPreferredSize(this.chartButton.getSize());
			this.chartButton.setFont(UiUtils.getFont());
			
			this.exportButton = new JButton("Exportar");
			this.exportButton.addActionListener(this);
			this.exportButton.setSize(75,24);
			this.exportButton.setPreferredSize(this.exportButton.getSize());
			this.exportButton.setFont(UiUtils.getFont());
			this.exportButton.setToolTipText("Exportar proventos e ajustes para arquivo");
			
			this.add(this.closeButton);
			this.add(this.chartButton);
			this.add(this.exportButton);
		}
		
		// The content pane reports 0 before the frame is realized, so the first pass falls back to
		// the 555x494 frame size.
		this.width = this.getContentPane().getWidth();
		this.height = this.getContentPane().getHeight();
		
		// sanity check
		if( this.width == 0 )  this.width = 555;
		if( this.height == 0 ) this.height = 494;
		
		// Buttons are anchored to the bottom-right corner: with width 555 and height 494, close
		// sits at x=467, chart at x=335 and export at x=248, all at y=459.
		this.closeButton.setBounds(this.width-88,this.height-35,75,24);
		this.chartButton.setBounds(this.width-220,this.height-35,120,24);
		this.exportButton.setBounds(this.width-307,this.height-35,75,24);
		this.totalLabel.setBounds(14,this.height-30,100,14);
		this.sourceCombo.setBounds(14,14,90,21);
		this.dateCombo.setBounds(114,14,200,21);
		this.assetLabel.setBounds(114,16,250,14);
		// Both scroll panes get the same bounds (527x404 at width 555, height 494); refreshTables
		// hides whichever one is not selected.
		this.provScroll.setBounds(14,44,this.width-28,this.height-90);
		this.adjScroll.setBounds(14,44,this.width-28,this.height-90);
		this.provTable.setBounds(0,0,this.provScroll.getWidth(),this.provScroll.getHeight());
		this.adjTable.setBounds(0,0,this.adjScroll.getWidth(),this.adjScroll.getHeight());
		
		// The preset column widths add up to 520, so below a content width of 520 (490 plus 30)
		// the columns keep their widths and a horizontal scroll bar appears; otherwise they
		// stretch to fill.
		if( (this.width-30) < 490 )
		{
			this.provTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.adjTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		else
		{
			this.provTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.adjTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		
		UiUtils.applyFonts(this);
		
		// Because init runs on every resize, this also reloads the tables whenever the window
		// changes size.
		if( QuoteIndex.isLoaded() )
		{
			this.refresh();
		}
		else
		{
			controller.ensureLoaded();
		}
	}
	
	// ------------------------------------------------------------------------
	public final void actionPerformed(ActionEvent event)
	{
		// Escape arrives here with the root pane as its source, so it behaves like the close
		// button; the controller is then notified through a ChangeEvent whose source is this
		// frame.
		if( event.getSource().equals(this.closeButton) || event.getSource().equals(this.getRootPane()) )
		{
			this.setVisible(false);
			this.controller.stateChanged(new ChangeEvent(this));
		}
		else if( event.getSource().equals(this.sourceCombo) )
		{
			this.refreshTables();
		}
		else if( event.getSource().equals(this.dateCombo) )
		{
			// Skip the selection changes that refreshTables itself makes while it refills the
			// combo.
			if( this.refreshing == true ) return;
			
			if( this.dateCombo.getSelectedIndex() == 0 )	// Use latest date available
			{
				this.selectedDate = QuoteIndex.getLatestDate();
				// A synthetic event from sourceCombo takes the source-combo branch, so
				// refreshTables reloads with the new date.
				this.actionPerformed(new ActionEvent(this.sourceCombo,0,""));
			}
			else if( this.dateCombo.getSelectedIndex() == 1 )	// Select date
			{
				// The picker opens later on the event thread; stateChanged handles a
				// Calendar-sourced event by putting the chosen date into this combo.
				OpenDialogTask odt = new OpenDialogTask(this, this, this);
				SwingUtilities.invokeLater(odt);
			}
			else if( this.dateCombo.getSelectedIndex() == 2 )
			{
				try
				{
					// Entry 2 is dd/MM/yyyy: characters 0–1 are the day, 3–4 the month and 6
					// onward the year, and one is subtracted from the month because Calendar
					// months start at 0. A string that fails to parse leaves selectedDate
					// unchanged and the tables are not reloaded.
					String date = this.dateCombo.getSelectedItem().toString();
					int dd = Integer.parseInt(date.substring(0,2));
					int mm = Integer.parseInt(date.substring(3,5)) - 1;
					int yy = Integer.parseInt(date.substring(6));
					
					this.selectedDate = new GregorianCalendar(yy,mm,dd);
					this.actionPerformed(new ActionEvent(this.sourceCombo,0,""));
				}
				catch(Exception e) { }
			}
		}
		else if( event.getSource().equals(this.chartButton) )
		{
			try
			{
				String symbol = null;
				
				// In date mode the symbol comes from the selected row's "Ativo" column, found by
				// its header text so a reordered column is still found. In asset mode the symbol
				// is the selected asset's code.
				if( this.sourceCombo.getSelectedIndex() == 0 )	// date
				{
					int row = this.provTable.getSelectedRow();
					
					if( row < 0 )
					{
						UiUtils.showWarning(this,"É necessário selecionar um ativo.");
						this.provTable.requestFocus();
						return;
					}
					
					for(int col=0; col<this.provTable.getColumnCount() && symbol==null; col++)
					{
						Object value = this.provTable.getColumnModel().getColumn(col).getHeaderValue();
						if( value.equals("Ativo") ) symbol = this.provTable.getValueAt(row,col).toString().trim();
					}
				}
				else if( this.selectedAsset != null )	// selected asset
				{
					symbol = this.selectedAsset.code;
				}
				
				if( symbol == null ) return;
				
				// The request starts from the toolbar's current settings string, then its name,
				// its description (rewritten through FibonacciRetracement with fill area on) and
				// its period are overridden.
				SeriesConfig request = new SeriesConfig(this.controller.toolbar.settings.toString());
				request.name = symbol;
				
				FibonacciRetracement model = new FibonacciRetracement(request.description);
				model.setFillArea(true);
				request.description = model.toString();
				request.period = 0;
				
				this.controller.openChart(request,null,null,null);
			}
			catch(Exception e)
			{
				// Any exception while building or opening the chart ends here as a warning.
				UiUtils.showWarning(this,"Falha ao abrir o gráfico.");
				return;
			}
		}
		else if( event.getSource().equals(this.exportButton) )
		{
			boolean success = false;
			
			if( exportChooser == null )
			{
				exportChooser = new OverwriteConfirmChooser(this);
				exportChooser.setMultiSelectionEnabled(false);
				exportChooser.setDialogTitle("Exportar para arquivo");
				
				FileNameExtensionFilter filter1 = new FileNameExtensionFilter("Arquivo CSV (*.csv)","csv");
				FileNameExtensionFilter filter2 = new FileNameExtensionFilter("Arquivo Texto (*.txt)","txt");
				exportChooser.addChoosableFileFilter(filter1);
				exportChooser.addChoosableFileFilter(filter2);
				exportChooser.setFileFilter(filter1);
			}
			
			// Each export proposes the same default file name, even after an earlier export.
			exportChooser.setSelectedFile(new File("Proventos_ajustes.csv"));
			int result = exportChooser.showSaveDialog(this);
			
			if( result == JFileChooser.APPROVE_OPTION )
			{
				try
				{
					JTable table = null;
					
					// Exports whichever table sourceCombo currently selects.
					if( this.sourceCombo.getSelectedIndex() == 0 )
					{
						table = this.provTable;
					}
					else if( this.sourceCombo.getSelectedIndex() == 1 )
					{
						table = this.adjTable;
					}
					
					File file = exportChooser.getSelectedFile();
					success = AppController.exportTable(file,table,true);
				}
				catch(Exception e) { }
				finally
				{
					// success stays false both when exportTable returns false and when it throws,
					// so either case shows the failure message.
					if( success == true )
					{
						UiUtils.showWarning(this,"Proventos e Ajustes exportados com sucesso.");
					}
					else
					{
						UiUtils.showWarning(this,"Falha ao exportar Proventos e Ajustes para arquivo.");
					}
				}
			}
		}
	}
	
	// ------------------------------------------------------------------------
	public final void stateChanged(ChangeEvent event)
	{
		// Only events whose source is a Calendar are handled. A date other than the latest becomes
		// the single custom entry at index 2; the latest date selects index 0 instead.
		if( event.getSource() instanceof Calendar )
		{
			Calendar calendar = null;
			
			if( UiUtils.sameDay(calendar=(Calendar)event.getSource(),QuoteIndex.getLatestDate()) == false )
			{
				// Trim back to the two fixed entries, so only one custom date is ever listed.
				while( this.dateCombo.getItemCount() > 2 )
				{
					this.dateCombo.removeItemAt(this.dateCombo.getItemCount()-1);
				}
				
				try
				{
					this.selectedDate = calendar;
					
					int dd = this.selectedDate.get(Calendar.DATE);
					int mm = this.selectedDate.get(Calendar.MONTH) + 1;
					int yy = this.selectedDate.get(Calendar.YEAR);
					
					this.dateCombo.addItem(String.format("%02d/%02d/%04d",dd,mm,yy));
					// Selecting index 2 fires the combo's action event, so actionPerformed parses
					// this string back into selectedDate; the call after this branch then reloads
					// the tables again.
					this.dateCombo.setSelectedIndex(2);
				}
				catch(Exception e) { }
			}
			else
			{
				this.selectedDate = QuoteIndex.getLatestDate();
				// Selecting index 0 fires the combo's action event, whose index-0 branch also sets
				// the latest date and reloads.
				this.dateCombo.setSelectedIndex(0);
			}
			
			this.actionPerformed(new ActionEvent(this.sourceCombo,0,""));
		}
	}
	
	// ------------------------------------------------------------------------
	final void refresh()
	{
		// Shows the window on the first update, or whenever it was hidden, and clears the busy
		// state set in init.
		this.refreshTables();
		
		if( this.firstUpdate == true || this.isVisible() == false )
		{
			this.setVisible(true);
			this.repaint();
			this.controller.setBusy(false);
		}
		
		this.firstUpdate = false;
	}
	
	// ------------------------------------------------------------------------
	final void resetToLatest()
	{
		// A null date makes refreshTables reload the latest date and rebuild the combo; in asset
		// mode the reset only takes effect on the next date-mode pass.
		this.selectedDate = null;
		this.refreshTables();
	}
	
	// ------------------------------------------------------------------------
	final void refreshTables()
	{
		// Calls made while a rebuild is in progress, for example through combo events, return at
		// once.
		if( this.refreshing == true ) return;
		
		try
		{
			this.refreshing = true;
			int rows = 0;	// number of rows
		
			if( this.sourceCombo.getSelectedIndex() == 0 )	// date
			{
				// The current first sort key is saved and the sorter is removed before the model
				// is cleared; applySort puts it back after the rows are added. Without a sorter,
				// the default ascending key on column 0 is used.
				if( this.provTable.getRowSorter() != null )
				{
					this.ascSortKey = this.provTable.getRowSorter().getSortKeys().get(0);
					this.provTable.setRowSorter(null);
				}
				else
				{
					this.ascSortKey = new SortKey(0,SortOrder.ASCENDING);
				}
				
				DefaultTableModel tableModel = (DefaultTableModel)this.provTable.getModel();
				tableModel.setNumRows(0);
				
				// A null date is resolved to the latest one, and the combo's items are rebuilt
				// with that date in the first entry; the refreshing flag keeps those item changes
				// from re-entering the date logic.
				if( this.selectedDate == null )
				{
					this.selectedDate = QuoteIndex.getLatestDate();
					
					if( this.selectedDate != null )
					{
						this.dateCombo.removeAllItems();
						this.dateCombo.addItem(String.format("Última atualização:%s",formatDate(this.selectedDate)));
						this.dateCombo.addItem("Selecionar data");
						this.dateCombo.setSelectedIndex(0);
					}
				}
				
				ArrayList<CorporateEvent> quotes = null;
				
				// A null or empty list leaves the table empty and rows at 0, so the total label is
				// cleared.
				if( (quotes=QuoteIndex.getQuotesByDate(this.selectedDate)) != null && quotes.size() > 0 )
				{
					rows = quotes.size();
					
					for(int i=0; i<rows; i++)
					{
						Vector item = new Vector();
						CorporateEvent quote = quotes.get(i);
						item.add(String.format(" %s",quote.ticker));
						// Prices use two decimals with grouping and the changes use four, with
						// spaces as padding, e.g. 1234.5 gives "1,234.50 " in an English locale.
						item.add(String.format("%,.2f ",quote.priceNow));
						item.add(String.format("%,.2f ",quote.pricePrev));
						item.add(String.format("%,.4f ",quote.getAbsoluteChange()));
						item.add(String.format("%,.4f ",quote.getPercentChange()));
						item.add(String.format(" %s ",quote.getKind()));
						tableModel.addRow(item);
					}
				}
				
				UiUtils.applySort(this.provTable,this.ascSortKey);
			}
			else if( this.sourceCombo.getSelectedIndex() == 1 )	// ticker
			{
				if( this.adjTable.getRowSorter() != null )
				{
					this.descSortKey = this.adjTable.getRowSorter().getSortKeys().get(0);
					this.adjTable.setRowSorter(null);
				}
				else
				{
					this.descSortKey = new SortKey(0,SortOrder.DESCENDING);
				}
				
				DefaultTableModel tableModel = (DefaultTableModel)this.adjTable.getModel();
				tableModel.setNumRows(0);
				
				if( this.selectedAsset == null )
				{
					// Asset mode starts on a fixed default code when no asset has been chosen yet.
					this.selectedAsset = AssetCatalog.getItem("PETR4");
					
					if( this.selectedAsset != null )
					{
						this.assetLabel.setText(this.selectedAsset.toString());
					}
				}
				
				ArrayList<CorporateEvent> quotes = null;
				
				if( (quotes=QuoteIndex.getQuotesBySymbol(this.selectedAsset.code)) != null && quotes.size() > 0 )
				{
					rows = quotes.size();
					
					for(int i=0; i<rows; i++)
					{
						Vector item = new Vector();
						CorporateEvent quote = quotes.get(i);
						item.add(String.format(" %s",formatDate(quote.date)));
						item.add(String.format("%,.2f ",quote.priceNow));
						item.add(String.format("%,.2f ",quote.pricePrev));
						item.add(String.format("%,.4f ",quote.getAbsoluteChange()));
						item.add(String.format("%,.4f ",quote.getPercentChange()));
						item.add(String.format(" %s ",quote.getKind()));
						tableModel.addRow(item);
					}
				}
				
				UiUtils.applySort(this.adjTable,this.descSortKey);
			}
			
			// show the right components
			this.provScroll.setVisible(this.sourceCombo.getSelectedIndex() == 0);
			// The date combo and the asset label share one position, as the two scroll panes do,
			// so exactly one of each pair is visible for source 0 or 1.
			this.adjScroll.setVisible(this.sourceCombo.getSelectedIndex() == 1);
			this.dateCombo.setVisible(this.sourceCombo.getSelectedIndex() == 0);
			this.assetLabel.setVisible(this.sourceCombo.getSelectedIndex() == 1);
			
			// For example, 1234 rows give "Total: 1,234" in an English locale; no rows clears the
			// label.
			if( rows > 0 )
				this.totalLabel.setText(String.format("Total: %,d",rows));
			else
				this.totalLabel.setText("");
		}
		catch(Exception e) { }
		finally { this.refreshing = false; }
	}
	
	// ------------------------------------------------------------------------
	private static String formatDate(Calendar date)
	{
		// Gives " dd/mm/yyyy " with zero padding and surrounding spaces; %td, %tm and %tY each use
		// one of the three identical arguments.
		return String.format(" %td/%tm/%tY ",date,date,date);
	}
	
	// ------------------------------------------------------------------------
	public final void mouseClicked(MouseEvent event)
	{
		// A double-click on any component this frame listens to (either table or the asset label)
		// counts as a chart button press.
		if( event.getClickCount() == 2 ) this.actionPerformed(new ActionEvent(this.chartButton,0,""));
		
		if( event.getSource().equals(this.assetLabel) )
		{
			// The filter hides six entry types in the asset dialog and is kept for later clicks.
			if( this.viewFilter == null )
			{
				this.viewFilter = new EntryFilter();
				this.viewFilter.setShowType6(false);
				this.viewFilter.setShowType5(false);
				this.viewFilter.setShowType8(false);
				this.viewFilter.setShowType4(false);
				this.viewFilter.setShowType2(false);
				this.viewFilter.setShowType3(false);
			}
			
			AssetDialog dialog = new AssetDialog(this,this.selectedAsset,this.viewFilter,true,false);
			dialog.setTitle("Selecionar ativo");
			dialog.setVisible(true);
			
			// The result is read right after setVisible, so a new asset is applied only when
			// result is true and an asset came back.
			if( dialog.result == true )
			{
				Asset selectedAsset = null;
				
				if( (selectedAsset=dialog.selectedAsset) != null )
				{
					this.selectedAsset = selectedAsset;
					this.assetLabel.setText(this.selectedAsset.toString());
					
					// Reloads through the source-combo branch; if date mode is selected, the date
					// table is reloaded instead, and the asset table picks up the new asset on the
					// next switch.
					this.actionPerformed(new ActionEvent(this.sourceCombo,0,""));
				}
			}
		}
	}
	
	// ------------------------------------------------------------------------
	public final void mouseExited(MouseEvent event) {}
	public final void mousePressed(MouseEvent event) {}
	public final void mouseEntered(MouseEvent event) {}
	public final void mouseReleased(MouseEvent event) {}
	
	// ------------------------------------------------------------------------
	public final void componentResized(ComponentEvent event)
	{
		// The components already exist by now, so init only recomputes the layout and reloads the
		// tables.
		this.init();
	}
	// ------------------------------------------------------------------------
	public final void componentHidden(ComponentEvent event) {}
	public final void componentMoved(ComponentEvent event) {}
	public final void componentShown(ComponentEvent event) {}
	
	// ------------------------------------------------------------------------
	public final void windowActivated(WindowEvent event)
	{
		// Focus moves to the close button once, on the first activation only.
		if( this.firstTime == true )
		{
			this.closeButton.requestFocus();
			this.firstTime = false;
		}
	}
	// ------------------------------------------------------------------------
	public final void windowOpened(WindowEvent e) {}
	public final void windowClosed(WindowEvent e) {}
	public final void windowClosing(WindowEvent e) {}
	public final void windowIconified(WindowEvent e) {}
	public final void windowDeactivated(WindowEvent e) {}
	public final void windowDeiconified(WindowEvent e) {}
	
	// ------------------------------------------------------------------------
}
