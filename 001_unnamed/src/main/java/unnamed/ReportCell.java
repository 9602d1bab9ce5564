/*
 * Lazily formats one cell of a price report from a shared ReportData, chosen by field (column) and
 * row. In detailed mode, fields 0 to 3 read the source's alternate active rows and fields 4 to 7
 * its active rows, mirroring count, label, quantity and price around the middle. Otherwise fields
 * 0 to 2 read bottomRowsB and fields 3 to 5 read bottomRowsA, mirroring level, quantity and price.
 * The text is computed on the first toString and cached in value.
 */
package unnamed;

import java.util.ArrayList;

final class ReportCell
{
	/**
	 * Null means not yet formatted; an empty string means the row or field had no data.
	 */
	private String value;
	
	int row;
	int field;
	
	ReportData source;
	
	boolean detailed = false;
	
	ReportCell(ReportData source, boolean detailed, int field, int row)
	{
		this.value = null;
		
		this.row = row;
		this.source = source;
		this.field = field;
		this.detailed = detailed;
	}
	
	// the formatted text is computed once and cached
	@Override
	public final String toString()
	{
		String content = "";
		
		try
		{
			if (this.detailed == true)
			{
				ArrayList detailRows = this.source.getActiveRows();
				ArrayList orderRows = this.source.getActiveAltRows();
				
				// Once value is set, later changes in the source's rows are not shown by this
				// cell.
				if (this.value == null)
				{
					// Set to empty first, so a row past the end of its list or an unknown field
					// yields an empty string.
					this.value = "";
					if (this.field == 0)
					{
						if (this.row < orderRows.size())
						{
							PriceLevel level = (PriceLevel) orderRows.get(this.row);
							// %03d pads the count to three digits, so 7 becomes " 007" with the
							// leading space.
							this.value = String.format(" %03d", level.count);
						}
					}
					else if (this.field == 1)
					{
						if (this.row < orderRows.size())
						{
							PriceLevel level = (PriceLevel) orderRows.get(this.row);
							this.value = String.format(" %s", DataService.getLabel(level.count));
						}
					}
					else if (this.field == 2)
					{
						if (this.row < orderRows.size())
						{
							PriceLevel level = (PriceLevel) orderRows.get(this.row);
							// %,.0f rounds to a whole number with grouping separators; for example
							// 1234.6 gives "1,235 " in an English locale.
							this.value = String.format("%,.0f ", level.quantity);
						}
					}
					else if (this.field == 3)
					{
						if (this.row < orderRows.size())
						{
							PriceLevel level = (PriceLevel) orderRows.get(this.row);
							// %,.2f keeps two decimals with grouping separators.
							this.value = String.format("%,.2f ", level.price);
						}
					}
					else if (this.field == 4)
					{
						if (this.row < detailRows.size())
						{
							PriceLevel level = (PriceLevel) detailRows.get(this.row);
							this.value = String.format("%,.2f ", level.price);
						}
					}
					else if (this.field == 5)
					{
						if (this.row < detailRows.size())
						{
							PriceLevel level = (PriceLevel) detailRows.get(this.row);
							this.value = String.format("%,.0f ", level.quantity);
						}
					}
					else if (this.field == 6)
					{
						if (this.row < detailRows.size())
						{
							PriceLevel level = (PriceLevel) detailRows.get(this.row);
							this.value = String.format(" %s", DataService.getLabel(level.count));
						}
					}
					else if (this.field == 7)
					{
						if (this.row < detailRows.size())
						{
							PriceLevel level = (PriceLevel) detailRows.get(this.row);
							this.value = String.format(" %03d", level.count);
						}
					}
				}
			}
			else
			{
				ArrayList priceRowsBid = this.source.bottomRowsA;
				ArrayList priceRowsAsk = this.source.bottomRowsB;
				
				if (this.value == null)
				{
					this.value = "";
					if (this.field == 0)
					{
						if (this.row < priceRowsAsk.size())
						{
							PriceLevel level = (PriceLevel) priceRowsAsk.get(this.row);
							this.value = String.format("%,d ", level.level);
						}
					}
					else if (this.field == 1)
					{
						if (this.row < priceRowsAsk.size())
						{
							PriceLevel level = (PriceLevel) priceRowsAsk.get(this.row);
							this.value = String.format("%,.0f ", level.quantity);
						}
					}
					else if (this.field == 2)
					{
						if (this.row < priceRowsAsk.size())
						{
							PriceLevel level = (PriceLevel) priceRowsAsk.get(this.row);
							this.value = String.format("%,.2f ", level.price);
						}
					}
					else if (this.field == 3)
					{
						if (this.row < priceRowsBid.size())
						{
							PriceLevel level = (PriceLevel) priceRowsBid.get(this.row);
							this.value = String.format("%,.2f ", level.price);
						}
					}
					else if (this.field == 4)
					{
						if (this.row < priceRowsBid.size())
						{
							PriceLevel level = (PriceLevel) priceRowsBid.get(this.row);
							this.value = String.format("%,.0f ", level.quantity);
						}
					}
					else if (this.field == 5)
					{
						if (this.row < priceRowsBid.size())
						{
							PriceLevel level = (PriceLevel) priceRowsBid.get(this.row);
							this.value = String.format("%,d ", level.level);
						}
					}
				}
			}
		}
		catch (Exception ignored)
		{
			// On an exception the cache is cleared, so toString returns null and the next call
			// formats again.
			this.value = null;
		}
		
		content = this.value;
		
		return (content);
	}
}
