package unnamed;

/**
 * Result of the filled orders of one asset (MarketState): the orders are added in date order,
 * each fill moves the open quantity and its average cost, and the part of a fill that reduces the
 * open quantity realizes profit. price is the last price, which MarketState.refreshValues keeps
 * current.
 */
final class AverageCost
{
	//Fields
	String ticker = "";
	
	float price = 0;
	
	int tradeCount = 0;
	
	// Open quantity, above zero bought and below zero sold, and its average cost.
	private float quantity = 0;
	private float averagePrice = 0;
	
	private float realizedProfit = 0;
	
	//Methods
	AverageCost()
	{
		super();
	}
	
	/**
	 * Adds the filled part of an order at its fill price; side 1 buys and side 2 sells.
	 */
	final void addTrade(Order order)
	{
		float filled = order.filledQuantity;
		float fillPrice = order.fillPrice;
		
		if (filled <= 0 || (order.side != 1 && order.side != 2))
		{
			return;
		}
		float signed = order.side == 1 ? filled : -filled;
		
		tradeCount++;
		if (quantity == 0 || (quantity > 0) == (signed > 0))
		{
			averagePrice = (averagePrice * Math.abs(quantity) + fillPrice * filled) / (Math.abs(quantity) + filled);
			quantity += signed;
		}
		else
		{
			float closed = Math.min(filled, Math.abs(quantity));
			
			realizedProfit += (fillPrice - averagePrice) * (quantity > 0 ? closed : -closed) * (float) AssetCatalog.getMultiplier(ticker);
			quantity += signed;
			// A fill larger than the open quantity turns the position and opens the rest at its price.
			if (quantity == 0)
			{
				averagePrice = 0;
			}
			else if ((quantity > 0) == (signed > 0))
			{
				averagePrice = fillPrice;
			}
		}
	}
	
	final float getRealizedProfit()
	{
		return realizedProfit;
	}
	
	// Profit of the open quantity at the last price.
	final float getUnrealizedProfit()
	{
		if (quantity == 0 || price <= 0)
		{
			return 0;
		}
		return (price - averagePrice) * quantity * (float) AssetCatalog.getMultiplier(ticker);
	}
	
	final float getTotalProfit()
	{
		return getRealizedProfit() + getUnrealizedProfit();
	}
	
} // end class
