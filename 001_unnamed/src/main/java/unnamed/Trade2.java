/*
 * Represents one trade for a symbol: side, entry and exit prices and dates, quantity, stops, cost
 * and an exit reason code, with Portuguese labels for side and reason. Profit figures come from
 * the prices, the quantity and a point value that setSymbol loads from AssetCatalog.
 * findEntryBarIndex and findExitBarIndex locate the trade's bars in a list of TradeRecord bars
 * through searchBarIndex and keep the results in cache fields they share, keyed on the list size,
 * while resetPos clears those caches. copy and clone give a field-by-field copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

final class Trade2
{
	//Fields
	String symbol;
	/**
	 * POSITION_LONG or POSITION_SHORT; any other value is handled as short by the profit methods
	 * and has an empty description.
	 */
	int side;
	/**
	 * One of the REASON_ codes; 0, the default, and unknown codes describe as an empty string.
	 */
	int exitReason;
	
	private double exitPrice;
	private double entryPrice;
	
	double quantity;
	double balance;
	double cost;
	double stopLoss;
	double takeProfit;
	
	/**
	 * Multiplier applied to price times quantity in getEntryValue and getExitValue; 1.0 until
	 * setSymbol or setPointValue changes it.
	 */
	private double pointValue;
	
	double maxDrawdownPercent;
	double maxDrawdown;
	
	Calendar entryDate;
	Calendar exitDate;
	int barCount;
	
	/**
	 * When cacheValid is true and the bar list has this size, the find methods return the stored
	 * indices instead of searching.
	 */
	private int validListSize;
	/**
	 * -1 means not set; getBarCount only counts once both indices are 0 or above.
	 */
	private int entryBarIndex;
	private int exitBarIndex;
	
	/**
	 * Integer.MIN_VALUE marks a result not yet searched or not found; lastListSize is the list
	 * size those results were computed for, -1 when none.
	 */
	private int entryBarIndexCache;
	private int exitBarIndexCache;
	private int lastListSize;
	private boolean cacheValid;
	
	static final int POSITION_LONG = 0;
	static final int POSITION_SHORT = 1;
	
	/**
	 * Codes for exitReason, each mapped to a label by getExitReasonDescription.
	 */
	static final int REASON_STOP_LOSS = 1;
	static final int REASON_TAKE_PROFIT = 2;
	static final int REASON_SIGNAL = 3;
	static final int REASON_END_OF_DATA = 4;
	static final int REASON_BARS = 5;
	
	static final int REASON_CLOSE_PROFIT = 6;
	static final int REASON_MAX_PROFIT = 7;
	static final int REASON_MAX_LOSS = 8;
	static final int REASON_MANUAL = 99;
	
	//Methods
	Trade2()
	{
		super();
		
		this.symbol = "";
		this.side = 0;
		this.exitReason = 0;
		
		this.exitPrice = 0.0;
		this.entryPrice = 0.0;
		
		this.quantity = 0.0;
		this.balance = 0.0;
		this.cost = 0.0;
		this.stopLoss = 0.0;
		this.takeProfit = 0.0;
		
		this.pointValue = 1.00;
		
		this.maxDrawdownPercent = 0.0;
		this.maxDrawdown = 0.0;
		
		this.entryDate = null;
		this.exitDate = null;
		this.barCount = 0;
		
		this.validListSize = 0;
		this.entryBarIndex = -1;
		this.exitBarIndex = -1;
		
		this.entryBarIndexCache = Integer.MIN_VALUE;
		this.exitBarIndexCache = Integer.MIN_VALUE;
		this.lastListSize = -1;
		this.cacheValid = false;
		
		return;
	}
	
	final String getSymbol()
	{
		return(this.symbol);
	}
	
	final void setSymbol(final String symbol)
	{
		this.symbol = symbol;
		
		// Replaces any point value set earlier, so setPointValue must come after setSymbol for a
		// custom value to stick.
		this.pointValue = AssetCatalog.getMultiplier(this.symbol);
		
		return;
	}
	
	final String getSideDescription()
	{
		final String strSide;
		
		// Long maps to "Comprada", short to "Vendida", anything else to an empty string.
		if (this.side == POSITION_LONG)
		{
			strSide = "Comprada";
		}
		else if (this.side == POSITION_SHORT)
		{
			strSide = "Vendida";
		}
		else
		{
			strSide = "";
		}
		
		return(strSide);
	}
	
	final int getSide()
	{
		return(this.side);
	}
	
	final void setSide(final int side)
	{
		this.side = side;
		
		return;
	}
	
	final String getExitReasonDescription()
	{
		final String strExitReason;
	
		if (this.exitReason == REASON_STOP_LOSS)
		{
			strExitReason = "Stop Loss";
		}
		else if (this.exitReason == REASON_TAKE_PROFIT)
		{
			strExitReason = "Stop Gain";
		}
		else if (this.exitReason == REASON_SIGNAL)
		{
			strExitReason = "Setup";
		}
		else if (this.exitReason == REASON_END_OF_DATA)
		{
			strExitReason = "Final do dia";
		}
		else if (this.exitReason == REASON_BARS)
		{
			strExitReason = "Nº candles";
		}
		else if (this.exitReason == REASON_CLOSE_PROFIT)
		{
			strExitReason = "Fechamento lucro";
		}
		else if (this.exitReason == REASON_MAX_PROFIT)
		{
			strExitReason = "Lucro máx.";
		}
		else if (this.exitReason == REASON_MAX_LOSS)
		{
			strExitReason = "Prejuízo máx.";
		}
		else if (this.exitReason == REASON_MANUAL)
		{
			strExitReason = "Manual";
		}
		else
		{
			strExitReason = "";
		}
		
		return(strExitReason);
	}
	
	final int getExitReason()
	{
		return(this.exitReason);
	}
	
	final void setExitReason(final int exitReason)
	{
		this.exitReason = exitReason;
		
		return;
	}
	
	final double getExitPrice()
	{
		return(this.exitPrice);
	}
	
	final void setExitPrice(final double exitPrice, final boolean round)
	{
		if (round == false)
		{
			this.exitPrice = exitPrice;
		}
		else
		{
			// Rounds to two decimals, e.g. 10.127 gives Math.round(1012.7) = 1013, then 10.13.
			this.exitPrice = (Math.round(exitPrice * 100.0) / 100.0);
		}
		
		return;
	}
	
	final double getEntryPrice()
	{
		return(this.entryPrice);
	}
	
	final void setEntryPrice(final double entryPrice, final boolean round)
	{
		if (round == false)
		{
			this.entryPrice = entryPrice;
		}
		else
		{
			// Same two-decimal rounding as setExitPrice.
			this.entryPrice = (Math.round(entryPrice * 100.0) / 100.0);
		}
		
		return;
	}
	
	final double getQuantity()
	{
		return(this.quantity);
	}
	
	final void setQuantity(final double quantity)
	{
		this.quantity = quantity;
		
		return;
	}
	
	final void setBalance(final double balance)
	{
		this.balance = balance;
		
		return;
	}
	
	final double getCost()
	{
		return(this.cost);
	}
	
	final void setCost(final double cost)
	{
		this.cost = cost;
		
		return;
	}
	
	final double getStopLoss()
	{
		return(this.stopLoss);
	}
	
	final void setStopLoss(final double stopLoss)
	{
		this.stopLoss = stopLoss;
		
		return;
	}
	
	final double getTakeProfit()
	{
		return(this.takeProfit);
	}
	
	final void setTakeProfit(final double takeProfit)
	{
		this.takeProfit = takeProfit;
		
		return;
	}
	
	final double getPointValue()
	{
		return(this.pointValue);
	}
	
	final void setPointValue(final double pointValue)
	{
		this.pointValue = pointValue;
		
		return;
	}
	
	final Calendar getEntryDate()
	{
		return(this.entryDate);
	}
	
	final void setEntryDate(final Calendar entryDate)
	{
		this.entryDate = entryDate;
		
		return;
	}
	
	final Calendar getExitDate()
	{
		return(this.exitDate);
	}
	
	final void setExitDate(final Calendar exitDate)
	{
		this.exitDate = exitDate;
		
		return;
	}
	
	final int getExitBarIndex()
	{
		return(this.exitBarIndex);
	}
	
	final int findExitBarIndex(final ArrayList barList, final boolean adjust)
	{
		// Searches while cacheValid is false or the list size differs from validListSize;
		// otherwise returns the index stored by setExitBarIndex.
		if ((this.cacheValid == false) || ((barList != null) && (barList.size() != this.validListSize)))
		{
			if ((barList != null) && (barList.size() > 0))
			{
				// A search runs only if no exit result is cached or the list size changed; a null
				// or empty list just returns whatever is cached.
				if ((this.exitBarIndexCache == Integer.MIN_VALUE) || (this.lastListSize != barList.size()))
				{
					// lastListSize is shared with findEntryBarIndex, so on a size change the entry
					// result is cleared here; otherwise findEntryBarIndex would see the updated
					// size and return an entry index found in the old list.
					if (this.lastListSize != barList.size())
					{
						this.entryBarIndexCache = Integer.MIN_VALUE;
					}
					this.lastListSize = barList.size();
					
					// forward is false, so the entryPrice passed here never affects the result,
					// since searchBarIndex reads lastPrice only when forward is true.
					this.exitBarIndexCache = this.searchBarIndex(barList, this.exitDate, adjust, false, (float) this.entryPrice);
				}
			}
			
			return(this.exitBarIndexCache);
		}
		
		return(this.exitBarIndex);
	}
	
	final void setExitBarIndex(final int exitBarIndex)
	{
		this.exitBarIndex = exitBarIndex;
		
		return;
	}
	
	final int getEntryBarIndex()
	{
		return(this.entryBarIndex);
	}
	
	final int findEntryBarIndex(final ArrayList barList, final boolean adjust)
	{
		if ((this.cacheValid == false) || ((barList != null) && (barList.size() != this.validListSize)))
		{
			if ((barList != null) && (barList.size() > 0))
			{
				if ((this.entryBarIndexCache == Integer.MIN_VALUE) || (this.lastListSize != barList.size()))
				{
					if (this.lastListSize != barList.size())
					{
						this.exitBarIndexCache = Integer.MIN_VALUE;
					}
					this.lastListSize = barList.size();
					
					// Passes exitPrice with forward true: when it lies within the found bar's
					// close-to-open range, that bar is kept even if adjust would step past it.
					this.entryBarIndexCache = this.searchBarIndex(barList, this.entryDate, adjust, true, (float) this.exitPrice);
				}
			}
			
			return(this.entryBarIndexCache);
		}
		
		return(this.entryBarIndex);
	}
	
	final void setEntryBarIndex(final int entryBarIndex)
	{
		this.entryBarIndex = entryBarIndex;
		
		return;
	}
	
	final int getBarCount()
	{
		// Filled once, only when both indices are 0 or above and exit >= entry (bars are numbered
		// oldest first), e.g. entry 7 and exit 10 give 4 bars. resetPos does not clear it, so
		// later index changes are not reflected.
		if ((this.barCount == 0) && (this.entryBarIndex >= 0 && this.exitBarIndex >= 0 && this.exitBarIndex >= this.entryBarIndex))
		{
			this.barCount = ((this.exitBarIndex - this.entryBarIndex) + 1);
		}
		
		return(this.barCount);
	}
	
	final double getEntryValue()
	{
		// E.g. price 10.00, point value 1.0 and quantity 100 give 1000.0.
		return(this.entryPrice * this.pointValue * this.quantity);
	}
	
	final double getExitValue()
	{
		return(this.exitPrice * this.pointValue * this.quantity);
	}
	
	final double getProfitLoss()
	{
		final double dblEntryValue;
		final double dblExitValue;
		double dblProfitLoss;
		
		// Long gains when the exit value exceeds the entry value, short the other way round; e.g.
		// long, entry 10.00, exit 10.50, quantity 100, point value 1.0 gives 1050 - 1000 = 50.
		if (this.side == POSITION_LONG)
		{
			dblExitValue = this.getExitValue();
			dblEntryValue = this.getEntryValue();
			
			dblProfitLoss = (dblExitValue - dblEntryValue);
		}
		else
		{
			dblEntryValue = this.getEntryValue();
			dblExitValue = this.getExitValue();
			
			dblProfitLoss = (dblEntryValue - dblExitValue);
		}
		
		// Floating-point residue within half a cent of zero is reported as exactly 0.0.
		if (Math.abs(dblProfitLoss) <= 0.005)
		{
			dblProfitLoss = 0.0;
		}
		
		return(dblProfitLoss);
	}
	
	final double getProfitPercent()
	{
		double dblProfitPercent = 0.0;
		
		if (this.side == POSITION_LONG)
		{
			// Long: entry 20 and exit 21 give (21 / 20 - 1) * 100 = 5.0; a non-positive entry
			// price leaves 0.0.
			if (this.entryPrice > 0.0)
			{
				dblProfitPercent = ((this.exitPrice / this.entryPrice) - 1.00) * 100.0;
			}
		}
		else
		{
			// Short: entry 20 and exit 19 give (1 - 19 / 20) * 100 = 5.0; this branch tests
			// exitPrice, and a non-positive exit price leaves 0.0.
			if (this.exitPrice > 0.0)
			{
				dblProfitPercent = (1.00 - (this.exitPrice / this.entryPrice)) * 100.0;
			}
		}
		
		if (Math.abs(dblProfitPercent) <= 0.005)
		{
			dblProfitPercent = 0.0;
		}
		
		return(dblProfitPercent);
	}
	
	final double getProfitPoints()
	{
		double dblProfitPoints;
		
		// Plain price difference without quantity or point value; e.g. short, entry 100 and exit
		// 98 give 2.0.
		if (this.side == POSITION_LONG)
		{
			dblProfitPoints = (this.exitPrice - this.entryPrice);
		}
		else
		{
			dblProfitPoints = (this.entryPrice - this.exitPrice);
		}
		
		if (Math.abs(dblProfitPoints) <= 0.005)
		{
			dblProfitPoints = 0.0;
		}
		
		return(dblProfitPoints);
	}
	
	/**
	 * Makes both find methods search again on their next call; validListSize and cacheValid are
	 * left as they are.
	 */
	final void resetPos()
	{
		this.entryBarIndex = -1;
		this.exitBarIndex = -1;
		
		this.entryBarIndexCache = Integer.MIN_VALUE;
		this.exitBarIndexCache = Integer.MIN_VALUE;
		this.lastListSize = -1;
		
		return;
	}
	
	//Binary search for the bar at targetDate, then skips empty bars and adjusts among bars of the same time
	private int searchBarIndex(final ArrayList barList, Calendar targetDate, final boolean adjust, final boolean forward, final float lastPrice)
	{
		int midIndex;
		int minIndex;
		int maxIndex;
		TradeRecord bar;
		// Integer.MIN_VALUE is the not-found result passed back to callers.
		int barIndex = Integer.MIN_VALUE;
		
		if (barList != null && targetDate != null)
		{
			if (barList != null && barList.size() > 0)
			{
				// When the first bar sits at hour 0, comparisons use UiUtils.copyDate's result
				// instead of the trade's own Calendar.
				if ((bar = (TradeRecord) barList.get(0)).date.get(Calendar.HOUR_OF_DAY) == 0)
				{
					targetDate = UiUtils.copyDate(targetDate);
				}
				
				minIndex = 0;
				maxIndex = (barList.size() - 1);
				
				// Narrows the range until it spans three bars or fewer, settling on a bar dated at
				// or after targetDate; e.g. dates 10 to 100 in steps of 10 at indices 0 to 9 and
				// target 45: mid 4 (50) sets max 4, mid 2 (30) sets min 2, mid 3 (40) with a range
				// of 2 picks max, index 4.
				while (barIndex == Integer.MIN_VALUE)
				{
					midIndex = ((maxIndex + minIndex) / 2);
					
					if (targetDate.compareTo((bar = (TradeRecord) barList.get(midIndex)).date) <= 0)
					{
						if (midIndex != (barList.size() - 1) && (maxIndex - minIndex) > 2)
						{
							if (targetDate.compareTo((bar = (TradeRecord) barList.get(midIndex + 1)).date) > 0)
							{
								barIndex = midIndex;
							}
							else
							{
								maxIndex = midIndex;
							}
						}
						else
						{
							barIndex = midIndex;
						}
					}
					else
					{
						if ((maxIndex - minIndex) > 2)
						{
							minIndex = midIndex;
						}
						else
						{
							barIndex = maxIndex;
						}
					}
				}
			}
			
			if (barIndex != Integer.MIN_VALUE)
			{
				// Moves forward past bars whose count is 0, stopping at the last bar even if it is
				// empty too.
				while ((barIndex < (barList.size() - 1)) && ((bar = (TradeRecord) barList.get(barIndex)).count == 0))
				{
					barIndex++;
				}
				
				// For a trade whose entry and exit dates are equal, steps on through bars sharing
				// the same second while the current bar's close is above the lower trade price or
				// its open is below the higher one.
				if ((this.exitDate != null) && (this.exitDate.equals(this.entryDate) == true))
				{
					while ((barIndex < (barList.size() - 1)) && (UiUtils.sameSecond((bar = (TradeRecord) barList.get(barIndex)).date, (bar = (TradeRecord) barList.get(barIndex + 1)).date) == true) && (Math.min(this.entryPrice, this.exitPrice) < (bar = (TradeRecord) barList.get(barIndex)).close || Math.max(this.entryPrice, this.exitPrice) > (bar = (TradeRecord) barList.get(barIndex)).open))
					{
						barIndex++;
					}
				}
				
				// With adjust set, moves one bar past a bar in the same second as targetDate,
				// unless this is the entry search and lastPrice lies between that bar's close and
				// open.
				if (adjust == true)
				{
					if (!(forward == true && lastPrice >= (bar = (TradeRecord) barList.get(barIndex)).close && lastPrice <= (bar = (TradeRecord) barList.get(barIndex)).open))
					{
						if ((barIndex < (barList.size() - 1)) && (UiUtils.sameSecond(targetDate, (bar = (TradeRecord) barList.get(barIndex)).date) == true))
						{
							barIndex++;
						}
					}
				}
			}
			
			// A target dated after the last bar gives not-found, overriding any index found above.
			if (targetDate.compareTo((bar = (TradeRecord) barList.get(barList.size() - 1)).date) > 0)
			{
				barIndex = Integer.MIN_VALUE;
			}
		}
		
		return(barIndex);
	}
	
	public final Trade2 copy()
	{
		// Dates are copied by reference, so both trades share the same Calendar objects;
		// lastListSize is not copied and stays -1, so the copy's first find call clears the other
		// cached index and searches again.
		final Trade2 trade = new Trade2();
		
		trade.symbol = this.symbol;
		trade.side = this.side;
		trade.exitReason = this.exitReason;
		
		trade.exitPrice = this.exitPrice;
		trade.entryPrice = this.entryPrice;
		
		trade.quantity = this.quantity;
		trade.balance = this.balance;
		trade.cost = this.cost;
		trade.stopLoss = this.stopLoss;
		trade.takeProfit = this.takeProfit;
		
		trade.pointValue = this.pointValue;
		
		trade.maxDrawdownPercent = this.maxDrawdownPercent;
		trade.maxDrawdown = this.maxDrawdown;
		
		trade.entryDate = this.entryDate;
		trade.exitDate = this.exitDate;
		trade.barCount = this.barCount;
		
		trade.validListSize = this.validListSize;
		trade.entryBarIndex = this.entryBarIndex;
		trade.exitBarIndex = this.exitBarIndex;
		
		trade.entryBarIndexCache = this.entryBarIndexCache;
		trade.exitBarIndexCache = this.exitBarIndexCache;
		trade.cacheValid = this.cacheValid;
		
		return(trade);
	}
	
	public final Object clone()
	{
		final Trade2 trade;
		
		// Delegates to copy, so Object.clone is never called and no Cloneable check applies.
		trade = this.copy();
		
		return(trade);
	}
}
