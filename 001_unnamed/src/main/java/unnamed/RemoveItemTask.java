/*
 * Removes the selected item after the user confirms, choosing what to remove from the owner's
 * order tab. On tab 3 it removes a merged order by its id; on any other tab it removes an asset
 * from the asset table by its symbol. Each branch shows a warning and stops when nothing is
 * selected, and stops when the user does not pick the second option. removeOrder then receives one
 * filled argument and an empty string for the other.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

final class RemoveItemTask implements Runnable
{
	private AppController owner;
	private final AppController parentComponent;
	
	RemoveItemTask(AppController owner, AppController parentComponent)
	{
		this.owner = owner;
		this.parentComponent = parentComponent;
	}
	
	@Override
	public final void run()
	{
		String assetSymbol = "";
		String ruleId = "";
		
		Object[] options = {"Não","Sim"};
		
		if (this.owner.orderTabs.selectedIndex == 3)
		{
			int selectedRow = this.owner.mergedOrderTable.getSelectedRow();
			if (selectedRow < 0)
			{
				UiUtils.showWarning(this.parentComponent, "É necessário selecionar uma ordem.");
				return;
			}
		
			// The view row is converted to a model row because the table's view order may differ
			// from its model.
			int selectedItem = this.owner.mergedOrderTable.convertRowIndexToModel(selectedRow);
			
			// column 10 holds the index into the merged order list
			try
			{
				DefaultTableModel tM = (DefaultTableModel) this.owner.mergedOrderTable.getModel();
				selectedItem = Integer.parseInt(tM.getValueAt(selectedItem,10).toString());
			}
			catch (Exception ignored)
			{
			}
			
			ArrayList rows = MarketState.getMergedOrders();
			
			// If column 10 cannot be read, the model row serves as the index; an index outside the
			// list leaves ruleId empty.
			if (selectedItem >= 0)
			{
				if (rows != null && selectedItem < rows.size())
				{
					Order order = (Order) rows.get(selectedItem);
					ruleId = order.id;
				}
			}
			
			int selectedOption = JOptionPane.showOptionDialog(this.parentComponent, "Confirma a remoção da ordem selecionada ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			this.parentComponent.requestFocus();
			
			if (selectedOption != 1) return;
		}
		else
		{
			int selectedRow = this.owner.assetTable.getSelectedRow();
			if (selectedRow < 0)
			{
				UiUtils.showWarning(this.parentComponent, "É necessário selecionar um ativo.");
				return;
			}
			
			int selectedItem = this.owner.assetTable.convertRowIndexToModel(selectedRow);
			
			try
			{
				DefaultTableModel tM = (DefaultTableModel) this.owner.assetTable.getModel();
				// The symbol comes from column 0, trimmed; if reading fails it stays empty.
				assetSymbol = tM.getValueAt(selectedItem,0).toString().trim();
			}
			catch (Exception ignored)
			{
			}
			
			int selectedOption = JOptionPane.showOptionDialog(this.parentComponent, "Confirma a remoção do ativo selecionado ?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			this.parentComponent.requestFocus();
			
			if (selectedOption != 1) return;
		}
		
		this.owner.removeOrder(assetSymbol, ruleId);
	}
}
