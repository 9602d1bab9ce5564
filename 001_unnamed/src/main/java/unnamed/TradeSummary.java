/*
 * Carries trade and portfolio counts, gain totals and a date range for one summary view.
 */
package unnamed;

import java.util.Calendar;

final class TradeSummary
{
    int index = -1;
    Calendar firstDate = null;
    Calendar lastDate = null;
    
    int count = 0;
    int portfolioCount = 0;
    double totalGain = 0;
    double totalProjected = 0;
    
    double totalBase = 0;    
    String label = "";    
}
