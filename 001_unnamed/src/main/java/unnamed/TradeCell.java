/*
 * Pairs a Trade with a column index so a table cell can show, and ColumnComparator can sort, one
 * field of that trade. toString formats the field once and caches the text.
 */
package unnamed;

class TradeCell {

	Trade trade;
	int field;
	private String value = null;

	TradeCell(Trade trade, int field) {
		this.trade = trade;
		this.field = field;
	}

	@Override
	public String toString() {
		// The first call formats and caches the text, so later changes to the trade are not shown.
		// For example, id 42 gives " 000042" and 9:05:07 gives " 09:05:07". A side other than 1 or
		// 2 gives an empty string, and a field outside 0 to 6 returns null.
		if (value == null)
			if (this.field == 0)
				value = String.format(" %06d", this.trade.id);
			else if (this.field == 1)
				value = String.format(" %02d:%02d:%02d", this.trade.hour, this.trade.minute, this.trade.second);
			else if (this.field == 2)
				value = String.format("%,.2f ", this.trade.price);
			else if (this.field == 3)
				value = String.format("%,.0f ", this.trade.volume);
			else if (this.field == 4)
				value = String.format(" %s", this.trade.getBuyerName());
			else if (this.field == 5)
				value = String.format(" %s", this.trade.getSellerName());
			else if (this.field == 6) {
				if (this.trade.side == 1)
					value = " Comprador";
				else if (this.trade.side == 2)
					value = " Vendedor";
				else
					value = "";
			}

		return value;
	}
}
