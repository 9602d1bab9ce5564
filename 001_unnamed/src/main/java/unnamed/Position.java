package unnamed;

/**
 * Position of one asset, as the server's ORDPOS answer gives it (QuoteServerClient
 * .loadOrderPositions): the buy* fields hold the intraday position and the sell* fields the
 * overall one ("Intraday" and "Geral" in OrderWindow). A quantity above zero is a bought
 * position and one below zero a sold position. bookCost and marketValue hold the quantities sold
 * and bought so far, dayChange and dayChangePct those still open to sell and to buy ("Venda
 * exec.", "Compra exec.", "Venda aberta", "Compra aberta" in OrderWindow). price is the last
 * price, which MarketState.refreshValues keeps current.
 */
final class Position
{
	//Fields
	String ticker = "";
	
	float buyPrice = 0;
	float sellPrice = 0;
	float buyQuantity = 0;
	float sellQuantity = 0;
	
	float bookCost = 0;
	float marketValue = 0;
	float dayChange = 0;
	float dayChangePct = 0;
	
	float price = 0;
	
	//Methods
	Position()
	{
		super();
	}
	
	// Side of the position: 1 bought, 2 sold, 0 none.
	final int getBuySide()
	{
		return side(buyQuantity);
	}
	
	final int getSellSide()
	{
		return side(sellQuantity);
	}
	
	final String getBuySideLabel()
	{
		return sideLabel(buyQuantity);
	}
	
	final String getSellSideLabel()
	{
		return sideLabel(sellQuantity);
	}
	
	final boolean isBuyPositive()
	{
		return buyQuantity > 0;
	}
	
	final boolean isBuyNegative()
	{
		return buyQuantity < 0;
	}
	
	final boolean isSellPositive()
	{
		return sellQuantity > 0;
	}
	
	final boolean isSellNegative()
	{
		return sellQuantity < 0;
	}
	
	// Total of the position at its average price.
	final float getBuyResult()
	{
		return buyPrice * Math.abs(buyQuantity);
	}
	
	final float getSellResult()
	{
		return sellPrice * Math.abs(sellQuantity);
	}
	
	// Projected profit of the position at the last price.
	final float getBuyProfit()
	{
		return profit(buyPrice, buyQuantity);
	}
	
	final float getSellProfit()
	{
		return profit(sellPrice, sellQuantity);
	}
	
	final float getBuyProfitPercent()
	{
		return profitPercent(buyPrice, buyQuantity);
	}
	
	final float getSellProfitPercent()
	{
		return profitPercent(sellPrice, sellQuantity);
	}
	
	/**
	 * Label of the intraday (buy true) or overall position: side and quantity, such as "C 100".
	 * Empty when that position is zero.
	 */
	final String describe(boolean buy)
	{
		float quantity = buy ? buyQuantity : sellQuantity;
		
		if (quantity == 0)
		{
			return "";
		}
		return String.format("%s %,.0f", sideLabel(quantity), Math.abs(quantity));
	}
	
	private static int side(float quantity)
	{
		return quantity > 0 ? 1 : (quantity < 0 ? 2 : 0);
	}
	
	private static String sideLabel(float quantity)
	{
		return quantity > 0 ? "C" : (quantity < 0 ? "V" : "");
	}
	
	private float profit(float average, float quantity)
	{
		if (price <= 0 || average <= 0)
		{
			return 0;
		}
		return (float) ((price - average) * quantity * AssetCatalog.getMultiplier(ticker));
	}
	
	private float profitPercent(float average, float quantity)
	{
		if (price <= 0 || average <= 0 || quantity == 0)
		{
			return 0;
		}
		return (quantity > 0 ? 100 : -100) * (price / average - 1);
	}
	
} // end class
