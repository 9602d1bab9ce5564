package unnamed;

/**
 * Screen span of one ticker entry from the last paint, in panel pixels.
 */
final class TickerItem
{
    int x = 0;
    int width = 0;
    
    String symbol = null;
    
    // Creates an instance of a ticker item:
    TickerItem()
    {
    } // end constructor
    
} // end class
