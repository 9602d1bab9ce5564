package unnamed;

import java.util.ArrayList;

/**
 * Cache entry of SeriesRegression: the bars of a pair of symbols, their prices aligned on the
 * dates of the first symbol, and the list sizes at fetch time.
 */
final class SeriesData
{
	//Fields
	// Prices of the first and of the second symbol, one per bar of the first symbol.
	double[] highs;
	double[] lows;
	
	// Bars those prices come from.
	TradeRecord[] series;
	TradeRecord[] sources;
	
	// Bar lists of the first and of the second symbol.
	ArrayList lines;
	ArrayList markers;
	
	// Sizes of the two bar lists at fetch time.
	int startIndex;
	int endIndex;
	
	// True while the arrays are unchanged since the last rebuild.
	boolean ready;
	
	//Methods
	SeriesData()
	{
		super();
	}
	
} // end class
