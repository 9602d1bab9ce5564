/*
 * Background thread that picks the table to export from the export dialog's option and the owner's
 * selected tab, then writes it to the file held by the shared export file chooser. The option's
 * first letter selects the group: C quotes, N news, L book, T trades, O orders. For orders, the
 * order window's selected tab is used when that window is visible, and the main order tabs
 * otherwise. At the end both controllers leave busy state and the user sees a success or failure
 * message.
 */
package unnamed;

import java.io.File;

final class ExportThread extends Thread
{
	private AppController owner;
	private final AppController ownerPanel;
	private final ExportDialog request;
	
	ExportThread(AppController owner, AppController ownerPanel, ExportDialog request)
	{
		super();
		
		this.owner = owner;
		this.ownerPanel = ownerPanel;
		this.request = request;
	}
	
	@Override
	public final void run()
	{
		try
		{
			QuoteTable tabel = null;
			boolean resultSuccess = false;
			
			try
			{
				if (this.request.selectedOption.startsWith("C"))
				{
					tabel = this.owner.quoteTable;
				}
				else if (this.request.selectedOption.startsWith("N"))
				{
					tabel = this.owner.newsTable;
				}
				else if (this.request.selectedOption.startsWith("L"))
				{
					if (this.owner.bookTabs.selectedIndex == 0)
					{
						tabel = this.owner.firstBookTable;
					}
					else if (this.owner.bookTabs.selectedIndex == 1)
					{
						tabel = this.owner.secondBookTable;
					}
				}
				else if (this.request.selectedOption.startsWith("T"))
				{
					if (this.owner.tradeTabs.selectedIndex == 0)
					{
						tabel = this.owner.firstTradeTable;
					}
					else if (this.owner.tradeTabs.selectedIndex == 1)
					{
						tabel = this.owner.secondTradeTable;
					}
					else if (this.owner.tradeTabs.selectedIndex == 2)
					{
						tabel = this.owner.thirdTradeTable;
					}
					else if (this.owner.tradeTabs.selectedIndex == 3)
					{
						tabel = this.owner.fourthTradeTable;
					}
					else if (this.owner.tradeTabs.selectedIndex == 4)
					{
						tabel = this.owner.fifthTradeTable;
					}
				}
				else if (this.request.selectedOption.startsWith("O"))
				{
					// While the order window is showing, its five tabs take precedence over the
					// main order tabs.
					if (this.owner.orderWindow != null && this.owner.orderWindow.isVisible() == true)
					{
						OrderWindow oWin = this.owner.orderWindow;
						
						QuoteTable oTable = null;
						
						if (oWin.tabbedPane.getSelectedIndex()==0)
						{
							oTable = oWin.executionTable;
						}
						else if (oWin.tabbedPane.getSelectedIndex()==1)
						{
							oTable = oWin.autoOrderTable;
						}
						else if (oWin.tabbedPane.getSelectedIndex()==2)
						{
							oTable = oWin.positionTable;
						}
						else if (oWin.tabbedPane.getSelectedIndex()==3)
						{
							oTable = oWin.historyTable;
						}
						else if (oWin.tabbedPane.getSelectedIndex()==4)
						{
							oTable = oWin.resultTable;
						}
						
						tabel = oTable;
					}
					else
					{
						if (this.owner.orderTabs.selectedIndex == 0)
						{
							tabel = this.owner.firstOrderTable;
						}
						else if (this.owner.orderTabs.selectedIndex == 1)
						{
							tabel = this.owner.secondOrderTable;
						}
						else if (this.owner.orderTabs.selectedIndex == 2)
						{
							tabel = this.owner.thirdOrderTable;
						}
						else if (this.owner.orderTabs.selectedIndex == 3)
						{
							tabel = this.owner.mergedOrderTable;
						}
						else if (this.owner.orderTabs.selectedIndex == 4)
						{
							tabel = this.owner.assetTable;
						}
					}
				}
				
				// A tab index outside the handled range leaves tabel null; the export is skipped
				// and ends in the failure message.
				if (tabel != null)
				{
					// The file comes from the static chooser, so the chooser must already hold the
					// user's selection when this thread runs.
					File expFile = AppController.exportFileChooser.getSelectedFile();
					
					resultSuccess = AppController.exportTable(expFile, tabel, true);
				}
			}
			catch (Exception ignored)
			{
				// the failure is reported in the finally block
			}
			finally
			{
				// Runs on every outcome, so the busy state is released before the message; a null
				// table, an exception and a false return all lead to the failure text.
				this.owner.setBusy(false);
				this.ownerPanel.setBusy(false);
				
				if (resultSuccess == true)
				{
					UiUtils.showWarning(this.ownerPanel, "Exportação concluída com sucesso.");
				}
				else
				{
					UiUtils.showWarning(this.ownerPanel, "Falha na exportação de dados.");
				}
			}
		}
		catch (Exception ignored)
		{
		}
	}
}
