/*
 * Shows a resizable, read-only table of price records for one instrument and can export them as a
 * semicolon-separated file. The constructor copies the records and calls init, which builds the
 * frame, table and buttons on the first call and then only redoes layout whenever componentResized
 * calls it again with a new size. actionPerformed closes the frame or runs the export through a
 * shared chooser that asks before overwriting. The copied records are cleared when the window
 * closes.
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

final class QuoteHistoryDialog extends JFrame
	implements ActionListener, ComponentListener, WindowListener
{
	private Color backgroundColor = new Color(236, 236, 236);
	private AppController owner = null;
	private ArrayList quotes = null;
	private JPanel contentPanel = null;
	private JTable table = null;
	private JScrollPane tableScrollPane = null;
	private JButton closeButton = null;
	private JButton exportButton = null;
	private JLabel totalLabel = null;
	/**
	 * Start at -1 so the first init call never matches the current size and always builds the
	 * window.
	 */
	private int width = -1;
	private int height = -1;
	private int period = 0;
	private int periodMinutes = 0;
	private int decimals = 2;
	private String stockCode = "";
	private String title = "";
	private boolean intraday = false;
	private boolean firstTime = true;
	/**
	 * Static, so all instances share one chooser and its filters are added only once; the
	 * suggested file name is reset on each export.
	 */
	private static JFileChooser exportChooser = null;
	/**
	 * Indexed by period; values outside 0..17 fall back to a name built from periodMinutes.
	 */
	private final String[] periodNames =
	{
		"Diario", "Semanal", "Mensal", "Trimestral", "Anual", "1min", "2min", "3min",
		"4min", "5min", "10min", "15min", "20min", "30min", "45min", "60min", "90min", "120min"
	};


	QuoteHistoryDialog
		(AppController owner, String code, ArrayList quotes, boolean intraday,
		int period, int periodMinutes, int decimals, String title)
	{
		// Records are copied into this frame's own list, so the clears on close leave the caller's
		// list alone; empty input leaves quotes null, which disables export.
		if ((quotes != null) && (quotes.size() > 0))
		{
			this.quotes = new ArrayList(quotes.size());

			for (int i = 0; i < quotes.size(); i ++)
			{
				this.quotes.add((TradeRecord)quotes.get(i));
			}
		}
		this.stockCode = code;
		this.title = title;
		this.owner = owner;
		this.intraday = intraday;
		this.periodMinutes = periodMinutes;
		this.period = period;
		this.decimals = decimals;
		init();
	}


	private void init()
	{
		// Skips the work when the size hasn't changed since the last layout, e.g. a resize event
		// with no real change.
		if ((this.getWidth() == width) && (this.getHeight() == height))
		{
			return;
		}
		// Busy is raised for the whole build or relayout and lowered at the end; the early return
		// above leaves it untouched.
		owner.setBusy(true);

		// One-time frame setup, centered 20 pixels right of and below the screen center, e.g.
		// 850x631 on 1920x1080 gives (555, 244).
		if (contentPanel == null)
		{
			contentPanel = new JPanel();
			contentPanel.setLayout(null);
			contentPanel.setBackground(backgroundColor);

			UiUtils.setAppIcons(this);

			setLayout(null);
			setSize(850, 631);
			setTitle("Histórico de cotações");
			this.getContentPane().setBackground(backgroundColor);
			this.getRootPane().registerKeyboardAction(this,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

			if ((title != null) && (title.length() > 0))
			{
				this.setTitle(this.getTitle() + ": " + title);
			}
			this.add(contentPanel);
			this.addWindowListener(this);
			this.getRootPane().addComponentListener(this);

			Rectangle dim = this.getBounds();
			Dimension screenDim = this.getToolkit().getScreenSize();
			this.setLocation
				((screenDim.width - dim.width) / 2 + 20, (screenDim.height - dim.height) / 2 + 20);
		}
		width = this.getWidth();
		height = this.getHeight();
		contentPanel.setBounds(0, 0, width, height);

		if (table == null)
		{
			table = new JTable();
			table.setRowHeight(18);
			table.setShowGrid(true);
			table.setFocusable(true);
			table.setBackground(Color.WHITE);
			table.setGridColor(new Color(192, 192, 192));
			table.setSelectionForeground(Color.BLACK);
			table.setSelectionBackground(new Color(216, 228, 248));
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTableHeader().setUI(new DraggableTableHeaderUI());
			table.getTableHeader().setFont(UiUtils.getFont());
			table.setFont(UiUtils.getFont());

			boolean hasNegociosData = true;
			String[] headers;

			// The column set is decided from the record at the end of the list alone: if its extra
			// or count is zero, the Negócios and Quantidade columns are left out.
			if ((quotes != null) && (quotes.size() > 0.0f))
			{
				TradeRecord q = ((TradeRecord)quotes.get(quotes.size() - 1));

				if ((q.extra == 0.0f) || (((TradeRecord)quotes.get(quotes.size() - 1)).count == 0))
				{
					hasNegociosData = false;
				}
			}

			if (hasNegociosData == false)
			{
				headers = new String[]
					{"Data", "%", "Abertura", "Máximo", "Mínimo", "Fechamento", "Volume"};
			}
			else
			{
				headers = new String[]
					{"Data", "%", "Abertura", "Máximo", "Mínimo",
					"Fechamento", "Negócios", "Quantidade", "Volume"};
			}

			// The table is created once; later init calls only lay it out again.
			table.setModel(new QuoteHistoryTableModel(this, headers, 0));
			TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
			table.getTableHeader().setDefaultRenderer(new CellRenderer(0, defaultRenderer));
			table.setDefaultRenderer(Object.class, new CellRenderer());

			tableScrollPane = UiUtils.wrapScroll(table);
			contentPanel.add(tableScrollPane);
			contentPanel.setBackground(backgroundColor);

			DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
			tableModel.setNumRows(0);

			////////////////////////////////////////////////
			// FILL SHARE TABLE
			if ((quotes != null) && (quotes.size() > 0))
			{
				TradeRecord q;

				// Rows are added from the end of the list back to the start, so the record at the
				// end becomes the first row.
				for (int i = quotes.size() - 1; i >= 0; i --)
				{
					q = (TradeRecord)quotes.get(i);
					Vector values = new Vector(9);

					values.add(new TradeRow(q, 0, intraday, decimals));
					values.add(new TradeRow(q, 1, intraday, decimals));
					values.add(new TradeRow(q, 2, intraday, decimals));
					values.add(new TradeRow(q, 3, intraday, decimals));
					values.add(new TradeRow(q, 4, intraday, decimals));
					values.add(new TradeRow(q, 5, intraday, decimals));

					if (hasNegociosData)
					{
						// Kinds 7 and 8 fill Negócios and Quantidade only in the wide layout, and
						// kind 6 is always added last so it stays under Volume in both header
						// sets.
						values.add(new TradeRow(q, 7, intraday, decimals));
						values.add(new TradeRow(q, 8, intraday, decimals));
					}
					values.add(new TradeRow(q, 6, intraday, decimals));
					tableModel.addRow(values);
				}
			}

			if (intraday == true)
			{
				table.getColumnModel().getColumn(0).setPreferredWidth(110);
			}
			table.getColumnModel().getColumn(1).setPreferredWidth(40);
		}
		// Sizes follow the frame, e.g. 850x631 gives a 806x528 table area, Close at (746, 555) and
		// Exportar at (661, 555).
		tableScrollPane.setBounds(14, 14, width - 44, height - 103);
		table.setBounds(14, 14, width - 44, height - 103);
		((JComponent)table.getTableHeader()).setPreferredSize(new Dimension(width, 23));

		// Re-applied on every init, so a resize resets any user sort back to column 0 descending.
		TradeComparator.sortByColumn(table,
			new RowSorter.SortKey(0, SortOrder.DESCENDING));

		if (closeButton == null)
		{
			closeButton = new JButton("Fechar");
			closeButton.addActionListener(this);
			closeButton.setFont(UiUtils.getFont());
			contentPanel.add(closeButton);
		}
		closeButton.setBounds(width - 104, height - 76, 75, 24);

		if (exportButton == null)
		{
			exportButton = new JButton("Exportar");
			exportButton.addActionListener(this);
			exportButton.setFont(UiUtils.getFont());

			// The button is created and laid out regardless, but only added to the panel when the
			// owner allows export.
			if (owner.exportEnabled == true)
			{
				contentPanel.add(exportButton);
			}
		}
		exportButton.setBounds(width - 189, height - 76, 75, 24);

		if (totalLabel == null)
		{
			totalLabel = new JLabel();
			contentPanel.add(totalLabel);
		}
		totalLabel.setBounds(14, height - 71, 100, 14);

		// Count uses the default locale grouping, e.g. 1234 rows give "Total: 1,234" with comma
		// grouping; an empty table clears the label.
		if (table.getModel().getRowCount() > 0)
		{
			totalLabel.setText
				(String.format("Total: %,d", table.getModel().getRowCount()));
		}
		else
		{
			totalLabel.setText("");
		}
		UiUtils.applyFonts(this);
		owner.setBusy(false);
	}


	public final void actionPerformed(ActionEvent e)
	{
		// The only action the root pane sends is the Escape key registered in init.
		if (e.getSource().equals(closeButton)
			|| e.getSource().equals(getRootPane()))
		{
			setVisible(false);
			dispose();
		}
		else if (e.getSource().equals(exportButton) &&
			(quotes != null) && (quotes.size() > 0))
		{
			boolean exported = false;

			if (exportChooser == null)
			{
				exportChooser = new OverwriteFileChooser2(this);
				FileNameExtensionFilter filter1 =
					new FileNameExtensionFilter("Arquivo CSV (*.csv)", "csv");
				FileNameExtensionFilter filter2 =
					new FileNameExtensionFilter("Arquivo Texto (*.txt)", "txt");

				exportChooser.setMultiSelectionEnabled(false);
				exportChooser.setDialogTitle("Exportar para arquivo");
				exportChooser.addChoosableFileFilter(filter1);
				exportChooser.addChoosableFileFilter(filter2);
				exportChooser.setFileFilter(filter1);
			}
			String intervalString;

			// E.g. period 9 gives "5min"; period 30 with periodMinutes 7 gives "7min", so code ABC
			// suggests EXPORT-ABC-7min.csv.
			if ((this.period >= 0) && (this.period < this.periodNames.length))
			{
				intervalString = this.periodNames[this.period];
			}
			else
			{
				intervalString = String.format("%dmin", this.periodMinutes);
			}
			exportChooser.setSelectedFile
				(new File(String.format("EXPORT-%s-%s.csv", this.stockCode, intervalString)));

			if (exportChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					TradeRecord marketData;

					// If HistoryCache has no record for the code nothing is written and the
					// failure message is shown.
					if ((marketData = HistoryCache.getInstrument(stockCode)) != null)
					{
						String fieldSep = ";";
						StringBuffer htmlContent = new StringBuffer(10240);
						htmlContent.append
							("Data" + fieldSep + "Variação" + fieldSep + "Abertura" +
							fieldSep + "Máximo" + fieldSep + "Mínimo" + fieldSep +
							"Fechamento" + fieldSep + "Negócios" + fieldSep +
							"Quantidade" + fieldSep + "Volume" + "\r\n");
						StockQuote q = (StockQuote)marketData;
						Calendar calendar = marketData.date;
						// Cut-off ten years before the cached record's date, keeping its month and
						// day.
						GregorianCalendar calendar1 = new GregorianCalendar
							(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
						long limitDate = calendar1.getTimeInMillis();
						// With decimals 2 this yields "%,.2f;", so 1234.5 is written as 1,234.50;
						// with the default locale's separators.
						String fmt =
							"%,.*f".replace("*", String.format("%d", this.decimals)) + fieldSep;
						TradeRecord q1, q2;

						// Walks from the end of the list back and stops at the first record on or
						// before the cut-off, skipping every record before it in the list.
						for (int i = quotes.size() - 1; i >= 0; i --)
						{
							q1 = (TradeRecord)quotes.get(i);

							if (q1.date.getTimeInMillis() <= limitDate)
							{
								break;
							}
							q2 = (TradeRecord)quotes.get(i);
							calendar = q1.date;

							if (this.intraday)
							{
								htmlContent.append(String.format("%td/%tm/%tY %tH:%tM%s",
									calendar, calendar, calendar, calendar, calendar, fieldSep));
							}
							else
							{
								htmlContent.append(String.format("%td/%tm/%tY%s",
									calendar, calendar, calendar, fieldSep));
							}
							htmlContent.append(String.format(fmt, q2.getReturnPercent()));
							htmlContent.append(String.format(fmt, q2.initialCapital));
							htmlContent.append(String.format(fmt, q2.open));
							htmlContent.append(String.format(fmt, q2.close));
							htmlContent.append(String.format(fmt, q2.finalCapital));
							// Count, extra and maxDrawdown are written as whole numbers with
							// grouping; maxDrawdown ends the line with CRLF.
							htmlContent.append(String.format("%,.0f%s", (float)q2.count, fieldSep));
							htmlContent.append(String.format("%,.0f%s", q2.extra, fieldSep));
							htmlContent.append(String.format("%,.0f\r\n", q2.maxDrawdown));
						}
						FileOutputStream out = new FileOutputStream(exportChooser.getSelectedFile());
						try
						{
							// getBytes uses the platform default charset, so the accented header
							// text depends on it.
							out.write(htmlContent.toString().getBytes());
						}
						finally
						{
							out.close();
						}
						exported = true;
					}
				}
				catch (Exception ex)
				{
					// the failure message is shown in the finally block
				}
				finally
				{
					// Runs on every approved save, so any exception in writing also ends in the
					// failure message.
					if (exported)
					{
						UiUtils.showWarning(this, "Histórico de cotações exportado com sucesso.");
					}
					else
					{
						UiUtils.showWarning(this, "Falha ao exportar histórico de cotações para aquivo.");
					}
				}
			}
		}
	}


	/**
	 * Fired by the root pane listener added in init; the size check there turns repeated events
	 * into no-ops.
	 */
	public final void componentResized(ComponentEvent evt)
	{
		init();
	}



	public final void componentMoved(ComponentEvent e) {}


	public final void componentShown(ComponentEvent e) {}


	public final void componentHidden(ComponentEvent event) {}

	public final void windowActivated(WindowEvent evt)
	{
		if (firstTime)
		{
			closeButton.requestFocus();
			firstTime = false;
		}
	}


	public final void windowIconified(WindowEvent e) {}


	public final void windowOpened(WindowEvent e) {}


	/**
	 * Clearing here and again in windowClosed empties the copied records once the frame goes away;
	 * export then finds no records and does nothing.
	 */
	public final void windowClosing(WindowEvent e)
	{
		if ((quotes != null) && (quotes.size() > 0))
		{
			quotes.clear();
		}
	}

	public final void windowClosed(WindowEvent evt)
	{
		if ((quotes != null) && (quotes.size() > 0))
		{
			quotes.clear();
		}
	}

	public final void windowDeactivated(WindowEvent e) {}

	public final void windowDeiconified(WindowEvent e) {}
}
