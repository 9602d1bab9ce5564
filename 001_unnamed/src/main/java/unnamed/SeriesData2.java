package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

final class SeriesData2
{
    // Attributes:
    ArrayList entries = null;
    Hashtable byName = null;
    Hashtable byTime = null;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the lowest value.
     */
    float maxValue = Float.MIN_VALUE;
    
    // Create a data set:
    SeriesData2()
    {       
    } // end constructor
    
} // end class
