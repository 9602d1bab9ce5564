/*
 * Gathers the figures of a TradeSummary2 under a label so they can be read without holding the
 * source, and derives a win rate and a percentage change from them. The constructor copies every
 * figure once; clear() releases the source afterwards while the copied values remain.
 * weightedRatio is a standalone helper over two parallel arrays.
 */
package unnamed;

class Summary
{
	String label = null;
	
	TradeSummary2 source = null;

	int sampleCount = 0;
	int hitCount = 0;

	private double startValue = 0;
	private double endValue = 0;
	
	double valueA = 0;
	double valueB = 0;
	double valueC = 0;
	double valueD = 0;
	double valueE = 0;
	double valueF = 0;
	double valueG = 0;
	double valueH = 0;

	int lowIndex = 0;
	int highIndex = 0;
	
	Summary(String label, TradeSummary2 source)
	{
		this.label = label;
		this.source = source;
		
		// source must not be null; every figure is read from it here.
		sampleCount = source.tradeCount();
		
		hitCount = source.winCount;
		startValue = source.initialCapital;
		endValue = source.equity;
		valueA = source.minEquity;
		valueB = source.maxEquity;
		valueC = source.maxDrawdownPercent;
		valueD = source.maxDrawdownValue;
		valueE = source.avgRatio;
		valueF = source.profitFactor;
		valueG = source.expectancy;
		valueH = source.expectancyPercent;		
		lowIndex = source.maxWinStreak;
		highIndex = source.maxLossStreak;
		
		// With no trades the start and end values are zeroed, so getRange and getChangePercent
		// both return 0.
		if(sampleCount == 0)
		{
			startValue = 0;
			endValue = 0;
		}
	}
	
	final void clear()
	{
		if(source != null)
			source.clear();
		source = null;
	}

	final double getRange()
	{
		return endValue - startValue;
	}

	final double getPercent()
	{
		// For example, 3 hits out of 4 samples give 75.
		return(sampleCount > 0) ? (double)hitCount / (double)sampleCount * 100 : 0;
	}

	final double getChangePercent()
	{
		// For example, a start of 1000 and an end of 1100 give 10; a start of zero or less gives
		// 0, and results within ±0.005 are snapped to 0.
		double result = (startValue > 0) ? (endValue / startValue - 1) * 100 : 0;
		return(Math.abs(result) <= 0.005) ? 0 : result;
	}
	
	static float weightedRatio(float[] values, float[] weights, int startingIndex, int count)
	{
		// Mismatched array lengths, a start past the end, or a window reaching below index 0 all
		// return 0.
		if(values.length != weights.length || startingIndex >= values.length || startingIndex - count + 1 < 0) return 0;

		float ratio = 0;
		float weightedAmount = 0;
		float weightedRange = 0;

		// The window covers count entries ending at startingIndex; index 4 with count 3 sums
		// indices 2 to 4. If the window would begin before 0, the method returns 0.
		for(int i = startingIndex - count + 1; i >= 0 && i <= startingIndex; i++)
		{
			weightedAmount += values[i];
			weightedRange += weights[i];
		}

		// The result is the sum of values over the sum of weights, so values {2, 4} with weights
		// {1, 1} give 3. A zero weight sum, including a count of 0 that leaves the loop empty,
		// gives NaN or infinity.
		return ratio = weightedAmount / weightedRange;
	}
}
