package unnamed;

/**
 * Forecast of an Elliott wave pattern (WavePatternFinder): the line from the last pivot (x1, y1)
 * to its projection y2 at bar x2, and the band from lowerLimit to upperLimit around y2.
 */
final class Wave
{
	//Fields
	// Bar positions of the start and of the end of the forecast.
	double x1;
	double x2;
	
	// Prices at the start and at the end of the forecast.
	double y1;
	double y2;
	
	// Band of prices around y2.
	double lowerLimit;
	double upperLimit;
	
	//Methods
	Wave()
	{
		super();
	}
	
} // end class
