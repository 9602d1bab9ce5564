/*
 * Computes one of several moving averages of a float series into a caller-supplied output array,
 * choosing the method from a MovingAverageType value. Many methods are built by running
 * simpleAverage, weightedAverage, exponentialAverage or generalizedDema several times over scratch
 * arrays of length last + 1. Before a scratch array is used as the next pass's input, its entries
 * 0..period are overwritten, so the next pass reads real values in its warm-up region. Missing
 * bars are marked with Float.MIN_VALUE, and the recursive methods carry the last smoothed value
 * across them. The double overload hands its work to smooth.
 */
package unnamed;

class MovingAverages {

	boolean[] flags;
	double[] data;

	// Float.MIN_VALUE marca um valor ausente na série

	static void computeMovingAverage(float values[], int last, int period, MovingAverageType type, float factor, float output[])
	{
		// Only bars up to index last are written. A type that matches no branch, or a guard that
		// returns early, leaves output as the caller passed it. Only the Variavel, Vidya,
		// GeneralizedDema and Tillson paths use factor.
		if (type == MovingAverageType.Aritmetica)
			MovingAverages.simpleAverage(values, last, period, output);
		else if (type == MovingAverageType.Ponderada)
			MovingAverages.weightedAverage(values, last, period, output);
		else if (type == MovingAverageType.Exponencial)
			MovingAverages.exponentialAverage(values, last, period, output);
		else if (type == MovingAverageType.ExponencialDupla)
		{
			float dema[];

			// DEMA = 2*EMA - EMA(EMA)

			float firstEma[], secondEma[];

			// period must be below values.length because the seed loops below read
			// values[0..period].
			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			firstEma  = new float[last + 1];
			secondEma = new float[last + 1];

			MovingAverages.exponentialAverage(values, last, period, firstEma);
			// Copies raw prices into the warm-up region so the second EMA pass starts from real
			// data.
			for ( int i = 0; i <= period; i++ )
				firstEma[i] = values[i];

			MovingAverages.exponentialAverage(firstEma, last, period, secondEma);
			for ( int i = 0; i <= period; i++ )
				secondEma[i] = secondEma[i];

			dema = output;

			// Only indices period+1..last of output are written, so the caller's entries 0..period
			// are left as they were.
			for ( int i = period + 1; i >= 0 && i <= last; i++ )
				dema[i] = 2 * firstEma[i] - secondEma[i];
		}
		else if (type == MovingAverageType.ExponencialTripla)
		{
			// TEMA = 3*EMA - 3*EMA(EMA) + EMA(EMA(EMA))

			float tema[], firstEma[], secondEma[], thirdEma[];

			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			firstEma  = new float[last + 1];
			secondEma = new float[last + 1];
			thirdEma  = new float[last + 1];

			// Each stage's warm-up region is filled from the stage before it, which gives the
			// three-pass chain EMA, EMA(EMA), EMA(EMA(EMA)).
			MovingAverages.exponentialAverage(values, last, period, firstEma);
			for ( int i = 0; i <= period; i++ )
				firstEma[i] = values[i];

			MovingAverages.exponentialAverage(firstEma, last, period, secondEma);
			for ( int i = 0; i <= period; i++ )
				secondEma[i] = firstEma[i];

			MovingAverages.exponentialAverage(secondEma, last, period, thirdEma);
			for ( int i = 0; i <= period; i++ )
				thirdEma[i] = secondEma[i];

			tema = output;

			for ( int i = period + 1; i >= 0 && i <= last; i++ )
				tema[i] = 3*firstEma[i] - 3*secondEma[i] + thirdEma[i];
		}
		else if (type == MovingAverageType.Triangular)
		{
			// aplica a media aritmetica duas vezes, com metade do periodo
			// (arredondada para cima)

			int periodo = 0;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			periodo = (int)((period + 1) / 2);
			// Rounds the half period up. For period 10, 11/2 is 5 but 5.5 differs, so periodo
			// becomes 6. For period 9, 10/2 equals 5.0, so it stays 5.
			if ( periodo != (float)((period + 1) / (float)2) )
				periodo++;

			float tma[], temp[];

			temp = new float[last + 1];
			// The second pass smooths the first pass's output over the same periodo.
			MovingAverages.simpleAverage(values, last, periodo, temp);

			tma = output;
			MovingAverages.simpleAverage(temp, last, periodo, tma);
		}
		else if (type == MovingAverageType.Wilder)
		{
			// média móvel de Wilder

			int j, p = 0;
			float wilder[], avg, anterior;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			wilder = output;
			anterior = 0;

			// ignora os valores ausentes do início
			for ( p = 0; (p + period) < values.length && p <= last && values[p] == Float.MIN_VALUE; p++ )
			   { }

			// p is the first non-missing index, with p+period kept inside the array. windowAverage
			// at index p+period seeds the recurrence.
			avg = MovingAverages.windowAverage(values, p + period, period);

			for ( j = p + period + 1; j >= 0 && j <= last; j++ )
			{
				if ( values[j] != Float.MIN_VALUE )
				{
					// Wilder step with a weight of 1/period. For period 14, avg 10 and value 24,
					// the result is 10 + 14/14 = 11.
					anterior = avg + (values[j] - avg) / period;
					if ( wilder != null && j < wilder.length )
						wilder[j] = anterior;
				}
				else
					wilder[j] = Float.MIN_VALUE;

				// On a missing bar, anterior still holds the last smoothed value, so the average
				// carries across the gap.
				avg = anterior;
			}
		}
		else if (type == MovingAverageType.TimeSeries)
		{
			float tsf[];
			double x, y, m, b, sumx, sumy, sumxy, sumx2;
			int p = period, j, i;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			sumx = sumy = sumxy = sumx2 = 0;
			tsf = output; // [0..bar count]

			for ( i = p; i <= last; i++ )
			{
				// slope = ((timeframe * sum_x_times_y) - (sum_x * sum_y)) / ((timeframe * sum_x_sqr) - (sum_x * sum_x))
				// interception = (sum_y - (slope * sum_x)) / ( timeframe )
				// tsf = inter + (slope * (bar + 1))

				sumx = sumy = sumxy = sumx2 = 0;

				// Least-squares fit over the p bars ending at i, using the bar index j as x.
				for ( j = i - p + 1; j >= 0 && j <= i; j++ )
				{
					x = j;
					y = values[j];

					sumx  += x;
					sumy  += y;
					sumx2 += x * x;
					sumxy += (x * y);
				}

				// For p 3 and i 3 with y 10, 12, 14 at x 1..3, m = (228-216)/(42-36) = 2 and b =
				// (36-12)/3 = 8, so tsf[3] = 8 + 2*4 = 16, one bar ahead of the window.
				m = ((p * sumxy) - (sumx*sumy)) / ((p * sumx2) - (sumx*sumx));
				b = (sumy - (m * sumx)) / p;
				tsf[i] = (float)(b + (m * (i + 1)));
			}
		}
		else if (type == MovingAverageType.Adaptiva)
		{
			// Efficiency_Ratio = abs(variação no período) / soma das variações absolutas (ruído)
			// Smoothing_Constant = (Efficiency_Ratio*(2/(Fast_EMA+1)-2/(Slow_EMA+1))+2/(Slow_EMA+1))^2

			float alfa = 0, noise;
			float adaptiva[], resultOfSum, price;
			int i, j;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				adaptiva = output;
				// The seed is the first output bar's own price, so at i = period+1 the update
				// gives price back unchanged.
				price = values[period + 1];

				// Calcular
				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					// soma das variações absolutas no período
					noise = resultOfSum = 0;
					// Adds up absolute bar-to-bar changes from i-period+1 to i and stops early at
					// a missing value on either side of a change.
					for ( j = i - period + 1; j > 0 && j <= i && values[j] != Float.MIN_VALUE && values[j-1] != Float.MIN_VALUE; j++ )
						resultOfSum += Math.abs(values[j] - values[j-1]);

					// If the loop ended before passing i, a missing value was hit. The bar is
					// marked missing and price is not updated.
					if ( j <= i  )
					{
						// algum valor do período está ausente
						adaptiva[i] = Float.MIN_VALUE;
						continue;
					}

					// evita divisão por zero
					noise = resultOfSum;
					// noise is zero only when every change is zero, and then the numerator is also
					// zero, so alfa comes from a ratio of 0.
					if ( noise == 0 ) noise = 1;

					alfa = Math.abs(values[i] - values[i - period + 1]) / noise;
					// Maps the efficiency ratio linearly before squaring. A ratio of 1 gives about
					// 0.444 and a ratio of 0 gives about 0.00416.
					alfa = alfa * 0.60215056f + 0.06451613f;
					alfa = alfa * alfa;

					if ( adaptiva != null && i < adaptiva.length )
					{
						// Moves the average a fraction alfa of the way toward the current price.
						price = (alfa*(values[i] - price) + price);
						adaptiva[i] = price;
					}
				}
			}
		}
		else if (type == MovingAverageType.Variavel)
		{
			// o peso de cada barra vem do oscilador de momento (CMO) escalado pelo fator:
			// media = |CMO/100|*alfa*preco + (1 - |CMO/100|*alfa)*media[1]

			float alfa, diff, resultOfSum, variavel[], price, current;
			float cmo[];
			int i;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				variavel = output;
				current = 0;
				price = values[period + 1];

				// A factor of 0 selects the default weight 0.78.
				if ( factor == 0 ) factor = 0.78f;
				alfa = factor;

				// cmo
				cmo = new float[last + 1];
				// Fills cmo for bars up to last, indexed like values.
				StrategyRunner.computeMomentumOscillator(values, last, period, cmo);

				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					if ( values[i] != Float.MIN_VALUE )
					{
						// Weight is |cmo/100| times alfa. With cmo 50 and alfa 0.78 the weight is
						// 0.39, so current = 0.39*price + 0.61*previous.
						resultOfSum = (float)Math.abs(cmo[i] / 100.0f);
						diff = (1.0f - resultOfSum*alfa);
						current = resultOfSum*alfa*values[i] + diff*price;
						if ( variavel != null && i < variavel.length )
							variavel[i] = current;
					}
					else
						variavel[i] = Float.MIN_VALUE;

					// On a missing bar current is unchanged, so the previous value carries
					// forward.
					price = current;
				}
			}
		}
		else if (type == MovingAverageType.Vidya)
		{
			// VIDYA = preco*CMO*alfa + VIDYA[1]*(1 - CMO*alfa)

			float alfa, diff, resultOfSum, vidya[], price, current;
			float cmo[];
			int i;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				vidya = output;
				current = 0;
				price = values[period + 1];

				// Same recurrence as the Variavel branch, but with a default weight of 0.65 when
				// factor is 0.
				if ( factor == 0 ) factor = 0.65f;
				alfa = factor;

				// cmo
				cmo = new float[last + 1];
				StrategyRunner.computeMomentumOscillator(values, last, period, cmo);

				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					if ( values[i] != Float.MIN_VALUE )
					{
						resultOfSum = (float)Math.abs(cmo[i] / 100.0f);
						diff = (1.0f - resultOfSum*alfa);
						current = resultOfSum*alfa*values[i] + diff*price;
						if ( vidya != null && i < vidya.length )
							vidya[i] = current;
					}
					else
						vidya[i] = Float.MIN_VALUE;

					price = current;
				}
			}
		}
		else if (type == MovingAverageType.Hull)
		{
			float hull[], w1[], w2[], diff[];
			int half_length, sqrt_length;

			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			// For period 9, half_length is 4 and sqrt_length is 3. Values that truncate to 0 are
			// raised to 1.
			half_length = (int)(period / 2);
 			sqrt_length = (int)Math.sqrt(period);

 			if ( half_length <= 0 ) half_length = 1;
 			if ( sqrt_length <= 0 ) sqrt_length = 1;

			w1   = new float[last + 1];
 			w2   = new float[last + 1];
 			diff = new float[last + 1];

			MovingAverages.weightedAverage(values, last, period, w1);
			for ( int i = 0; i <= period; i++ )
				w1[i] = values[i];

			MovingAverages.weightedAverage(values, last, half_length, w2);
			for ( int i = 0; i <= period; i++ )
				w2[i] = values[i];

			// 2*WMA(half) - WMA(full) over the whole range, including the warm-up region filled
			// with raw prices.
			for ( int i = 0; i >= 0 && i <= last; i++ )
				diff[i] = 2 * w2[i] - w1[i];

			hull = output;

			// The final WMA over sqrt_length smooths the difference series into output.
			MovingAverages.weightedAverage(diff, last, sqrt_length, hull);
		}
		else if (type == MovingAverageType.ZeroLag)
		{
			float zlema[], k, p, current;
			int i, lag;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				zlema = output;
				current = 0;
				// For period 9, k is 2/8 = 0.25 and lag is 4.
				k = (float)(2 / (period - 1.0f));

				lag = (int)((period - 1) / 2);
				if ( lag <= 0 ) lag = 1;

				p = values[period + 1];

				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					if ( values[i] != Float.MIN_VALUE )
					{
						// Removes lag by extrapolating: 2*price - price lag bars ago. Since i
						// starts at period+1 and lag is at most half the period, i-lag stays
						// positive.
						current = (2 * values[i] - values[i-lag]) * k + p*(1.0f - k);
						if ( zlema != null && i < zlema.length )
							zlema[i] = current;
					}
					else
						zlema[i] = Float.MIN_VALUE;

					p = current;
				}
			}
		}
		else if (type == MovingAverageType.GeneralizedDema)
			MovingAverages.generalizedDema(values, last, period, factor, output);
		else if (type == MovingAverageType.Tillson)
		{
			// T3: aplica a DEMA generalizada três vezes seguidas

			float tillson[], e1[], e2[];

			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			// A factor of 0 selects the default volume factor 0.70 used by all three passes.
			if ( factor == 0 ) factor = 0.70f;

			e1 = new float[last + 1];
 			e2 = new float[last + 1];

 			MovingAverages.generalizedDema(values, last, period, factor, e1);
 			for ( int i = 0; i <= period; i++ )
 				e1[i] = values[i];

 			MovingAverages.generalizedDema(e1, last, period, factor, e2);
 			for ( int i = 0; i <= period; i++ )
 				e2[i] = e1[i];

  			tillson = output;

  			MovingAverages.generalizedDema(e2, last, period, factor, tillson);
  			// Marks output's warm-up region as missing after the third pass.
  			for ( int i = 0; i <= period; i++ )
  				tillson[i] = Float.MIN_VALUE;
		}

	}

	// versão em double, sem fator
	static void computeMovingAverage(double values[], int last, int period, MovingAverageType type, double output[])
	{
		// Passes factor 0.0 to smooth. How a zero factor is treated there is up to smooth.
		MovingAverages.smooth(values, last, period, type, 0.0, output);
	}
}
