/*
 * Holds one bar's values and a link to a PositionState, and offers a static routine that turns the
 * capital changes of a list of trade records into a doubly smoothed ratio series. The constructor
 * only stores its arguments. computeRatio builds its own working arrays, calls
 * MovingAverages.smoothSeries twice, and writes results only into the caller's output array.
 */
package unnamed;

import java.util.ArrayList;

class SeriesPoint {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	int period;

	double price;

	double highValue;

	double lowValue;

	double openPrice;

	double stopLevel;

	double targetLevel;

	boolean isLong;

	/**
	 * Starts as null, but the only constructor always overwrites it with the argument it is given.
	 */
	PositionState series = null;

	// ---------------------------------------------------------------------------
	// Construtores
	// ---------------------------------------------------------------------------

	SeriesPoint(PositionState series, int period, boolean isLong, double price, double highValue, double lowValue, double openPrice, double stopLevel,
			double targetLevel) {

		this.series = series;
		this.period = period;
		this.isLong = isLong;
		this.price = price;
		this.highValue = highValue;
		this.lowValue = lowValue;
		this.openPrice = openPrice;
		this.stopLevel = stopLevel;
		this.targetLevel = targetLevel;
	}

	// ---------------------------------------------------------------------------
	// Operacoes de serie
	// ---------------------------------------------------------------------------

	// calcula a razao entre as medias duplamente suavizadas da variacao e da variacao absoluta
	static void computeRatio(ArrayList trades, int tradeCount, int shortLength, int longLength, float[] output) {

		// The loop below reads indexes 1 through tradeCount inclusive, so tradeCount must be below
		// the list size. For example, with 10 records tradeCount can be at most 9. Otherwise
		// nothing is written to output.
		if (trades != null && tradeCount < trades.size()) {

			// Each array has tradeCount + 1 slots so index tradeCount fits. Slot 0 is never filled
			// and stays 0.
			float[] priceMoves = new float[tradeCount + 1];
			float[] absPriceMoves = new float[tradeCount + 1];

			float[] priceMoves2 = new float[tradeCount + 1];
			float[] absPriceMoves2 = new float[tradeCount + 1];

			float[] priceMoves3 = new float[tradeCount + 1];
			float[] absPriceMoves3 = new float[tradeCount + 1];

			for (int i = 1; i <= tradeCount; i++) {
				// Each move is the record's finalCapital minus its previousFinal. Record 0 never
				// contributes.
				priceMoves[i] = ((TradeRecord) trades.get(i)).finalCapital - ((TradeRecord) trades.get(i)).previousFinal;
				absPriceMoves[i] = Math.abs(priceMoves[i]);
			}

			// primeira suavizacao
			MovingAverages.smoothSeries(priceMoves, tradeCount, longLength, MovingAverageType.Exponencial, priceMoves2);
			// Both series go through the same length and the same exponential type, so numerator
			// and denominator stay on a comparable scale.
			MovingAverages.smoothSeries(absPriceMoves, tradeCount, longLength, MovingAverageType.Exponencial, absPriceMoves2);

			// segunda suavizacao
			MovingAverages.smoothSeries(priceMoves2, tradeCount, shortLength, MovingAverageType.Exponencial, priceMoves3);
			MovingAverages.smoothSeries(absPriceMoves2, tradeCount, shortLength, MovingAverageType.Exponencial, absPriceMoves3);

			// The first slots are skipped as a warm-up. For example, short 3 and long 25 make
			// index 29 the first one written, and earlier output slots keep whatever the caller
			// put there. Because this is float division, a zero denominator gives NaN or infinity
			// rather than an exception.
			for (int i = shortLength + longLength + 1; i <= tradeCount; i++)
				output[i] = priceMoves3[i] / absPriceMoves3[i] * 100.0f;
		}
	}
}
