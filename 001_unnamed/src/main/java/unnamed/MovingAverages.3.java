/*
 * Computes chart indicators from a list of TradeRecord bars or from float price arrays. Each
 * routine writes its results into output arrays the caller supplies, for indices up to a last
 * index called period. It returns early without writing anything when the input is null or that
 * index is not inside the input. Prices are taken with extractPrices by PriceSource and averaged
 * through smoothSeries, or through volumeWeightedAverage with Financeiro volumes when the type is
 * VolumeAdjusted. Deviation bands and the oscillator signal then work from those averaged arrays.
 * buildSmoothedBars is the only routine that returns new bars; the others leave slots before their
 * first full window untouched.
 */
package unnamed;
import java.util.ArrayList;
import java.util.Calendar;

class MovingAverages {
  boolean[] flags;
  double[] values;

  /**
   * Only date, open, close, initialCapital and finalCapital are copied; every other field of the
   * copy keeps its TradeRecord default.
   */
  static TradeRecord copyBar(TradeRecord source) {
    TradeRecord copy = new TradeRecord();
    copy.date = source.date;
    copy.open = source.open;
    copy.close = source.close;
    copy.initialCapital = source.initialCapital;
    copy.finalCapital = source.finalCapital;

    return copy;
  }

  /**
   * Covers start inclusive to end exclusive, so nothing is written when start >= end.
   */
  static void fillBandRange(int start, int end, float upper, float lower, float[][] bands) {
    for (int i = start; i < end; i++) {
      bands[0][i] = upper;
      bands[1][i] = lower;
    }
  }

  /**
   * For each i from windowSize to period, out[i] is multiplier times the root mean square distance
   * of the last windowSize prices from averages[i]. Example: windowSize 2, prices 4 and 6, average
   * 5 gives sqrt((1+1)/2) = 1, and multiplier 2 gives 2.
   */
  static void computeDeviationBand(ArrayList list, int period, int windowSize, float multiplier, MovingAverageType type, PriceSource source, float[] out) {
    if (list == null || period >= list.size()) {
      return;
    }

    // Sized period + 1 so the averaging fills exactly indices 0 to period, which the loop below
    // reads.
    float[] averages = new float[period + 1];
    float[] values = extractPrices(list, source);

    if (type != MovingAverageType.VolumeAdjusted) {
      smoothSeries(values, period, windowSize, type, averages);
    } else {
      float[] volumes = extractVolumes(list, ChartCategory.Financeiro);
      volumeWeightedAverage(values, volumes, period, windowSize, averages);
    }

    for (int i = windowSize; i <= period; ++i) {
      float sum = 0.0F;
      float avg = averages[i];

      for (int j = i - windowSize + 1; j >= 0 && j <= i; ++j) {
        float diff = Math.abs(values[j] - avg);
        sum += diff * diff;
      }

      out[i] = multiplier * (float)Math.sqrt((double)(sum / (float)windowSize));
    }
  }

  /**
   * Mode 0 fills channel[0] with the highest price over highPeriod, channel[1] with the lowest
   * over lowPeriod and channel[2] with their midpoint. Mode 1 fills only the highest price. Mode 2
   * writes the lowest price into channel[0].
   */
  static void computeDonchianChannel(float[] prices, int period, int highPeriod, int lowPeriod, int mode, float[][] channel) {
    if (prices == null || period >= prices.length) return;

    if (channel == null || channel[0].length < period) {
      return;
    }

    int i;
    if (mode == 0 || mode == 1) {
      i = highPeriod;

      while (i <= period) {
        float max = Float.MIN_VALUE;

        int j;
        for (j = i - highPeriod + 1; j >= 0 && j <= i; ++j) {
          // The sentinel test lets the first price in each window seed the running maximum.
          if (prices[j] > max || max == Float.MIN_VALUE) {
            max = prices[j];
          }
        }

        channel[0][i] = max;
        ++i;
      }
    }

    if (mode == 0 || mode == 2) {
      i = lowPeriod;

      while (i <= period) {
        float min = Float.MIN_VALUE;

        int j;
        for (j = i - lowPeriod + 1; j >= 0 && j <= i; ++j) {
          if (prices[j] < min || min == Float.MIN_VALUE) {
            min = prices[j];
          }
        }

        if (mode == 0) {
          channel[1][i] = min;
        } else {
          channel[0][i] = min;
        }

        ++i;
      }
    }

    if (mode == 0) {
      // The midpoint starts where both rows have been written, which is the larger of the two
      // window lengths.
      i = Math.max(highPeriod, lowPeriod);

      while (i <= period) {
        float upper = channel[0][i];
        float lower;
        // A midpoint is written only when both sides differ from Float.MIN_VALUE; otherwise the
        // sentinel is carried into channel[2].
        if ((lower = channel[1][i]) != Float.MIN_VALUE && upper != Float.MIN_VALUE) {
          channel[2][i] = (upper + lower) / 2.0F;
        } else {
          channel[2][i] = Float.MIN_VALUE;
        }
        ++i;
      }

    }
  }

  /**
   * out[i] places the current price within the lookback window's range, scaled to 0..100. Example:
   * prices 2, 4, 3 with lookback 3 give high 4 and low 2, so (3 - 2) / 2 * 100 = 50.
   */
  static void computeStochasticK(float[] prices, int period, int lookback, float[] out) {
    if (prices == null || period >= prices.length) {
      return;
    }

    int i = lookback;

    while (i <= period) {
      float high = Float.MIN_VALUE;
      float low = Float.MAX_VALUE;

      int j;
      for (j = i - lookback + 1; j >= 0 && j <= i; ++j) {
        if (prices[j] > high) {
          high = prices[j];
        }

        if (prices[j] < low) {
          low = prices[j];
        }
      }

      float denominator = high - low;

      // In a flat window the price equals the low, so the substitute denominator yields 0 instead
      // of a division by zero.
      if (denominator == 0.0F) {
        denominator = 1.0F;
      }

      out[i] = (prices[i] - low) / denominator * 100.0F;
      ++i;
    }

  }

  /**
   * Each copy's finalCapital is the mean of the source bar's four prices. Its initialCapital is
   * the midpoint of the previous copy's initialCapital and finalCapital. open becomes the largest
   * and close the smallest of the source value and these two.
   */
  static ArrayList buildSmoothedBars(ArrayList source, boolean compute, MovingAverageType type, int period) {
    if (source == null || source.size() == 0) {
      return null;
    }

    int count = source.size();
    ArrayList result = new ArrayList(count);

    TradeRecord prev = null;
    TradeRecord prevOriginal = null;

    for (int i = 0; i < count; ++i) {

      // copia o registro original
      TradeRecord b = (TradeRecord) source.get(i);
      TradeRecord copy = new TradeRecord();
      copy.date = b.date;
      copy.setMaxDrawdown(b.maxDrawdown);
      copy.setCount(b.count);
      copy.extra = b.extra;

      // média de todos os preços
      copy.finalCapital = (b.initialCapital + b.open + b.close + b.finalCapital) / 4.0F;

      // prev and prevOriginal are always set together, so this branch applies from the second bar
      // on.
      if (prevOriginal != null && prev != null) {
        // média entre abertura anterior e fechamento anterior
        copy.initialCapital = (prev.initialCapital + prev.finalCapital) / 2.0F;
      } else {
        // primeiro elemento
        copy.initialCapital = (b.initialCapital + b.finalCapital) / 2.0F;
      }

      copy.open = Math.max(Math.max(b.open, copy.initialCapital), copy.finalCapital);
      copy.close = Math.min(Math.min(b.close, copy.initialCapital), copy.finalCapital);

      if (i == 0) {
        // The first bar has no earlier copy, so it keeps the source's previousFinal.
        copy.previousFinal = ((TradeRecord) source.get(0)).previousFinal;
      } else {
        TradeRecord last = (TradeRecord) result.get(result.size() - 1);
        copy.previousFinal = last.finalCapital;
      }

      result.add(copy);
      copy.pos = i;

      prev = copy;
      prevOriginal = b;
    }

    // suaviza os candles com a média móvel escolhida
    if (compute) {
      // Rows 0 to 3 hold the averaged Abertura, Maximo, Minimo and Fechamento series. They are
      // written back into initialCapital, open, close and finalCapital, so in this code open
      // carries the maximum and close the minimum.
      float[][] values = new float[4][count];

      if (type != MovingAverageType.VolumeAdjusted) {
        smoothSeries(extractPrices(result, PriceSource.Abertura), count - 1, period, type, values[0]);
        smoothSeries(extractPrices(result, PriceSource.Maximo), count - 1, period, type, values[1]);
        smoothSeries(extractPrices(result, PriceSource.Minimo), count - 1, period, type, values[2]);
        smoothSeries(extractPrices(result, PriceSource.Fechamento), count - 1, period, type, values[3]);
      } else {
         // Volumes come from the source list, which has the same length and order as result.
         float[] volumes = extractVolumes(source, ChartCategory.Financeiro); 
         volumeWeightedAverage(extractPrices(result, PriceSource.Abertura), volumes, count - 1, period, values[0]);
         volumeWeightedAverage(extractPrices(result, PriceSource.Maximo), volumes, count - 1, period, values[1]);
         volumeWeightedAverage(extractPrices(result, PriceSource.Minimo), volumes, count - 1, period, values[2]);
         volumeWeightedAverage(extractPrices(result, PriceSource.Fechamento), volumes, count - 1, period, values[3]);
      }

      // Bars up to index period keep their unsmoothed values. Each later bar's previousFinal is
      // relinked to its predecessor's new finalCapital.
      for (int i = period + 1; i < count; ++i) {
        TradeRecord b = (TradeRecord) result.get(i);
        b.initialCapital = values[0][i];
        b.open = values[1][i];
        b.close = values[2][i];
        b.finalCapital = values[3][i];

        if (i > 0) {
          TradeRecord prevFinal = (TradeRecord) result.get(i - 1);
          b.previousFinal = prevFinal.finalCapital;
        }
      }
    }

    return result;
  }

  /**
   * For each j from midParam1 on, the midpoint of the highest open and lowest close over the last
   * midParam1 bars is shifted forward midParam2 slots. Example: with midParam1 3, midParam2 2 and
   * period 10, j = 3..8 fill out[5..10], and j = 9 and 10 fill bandOut[0] and bandOut[1].
   */
  static void computeMidpointLine(ArrayList bars, int period, int midParam1, int midParam2, float[] out, float[] bandOut) {
    if (bars == null||period >= bars.size()) {
      return;
    }

    // Next free slot in bandOut, advanced only by values that spill past period.
    int i = 0;

    for (int j = 0; j <= period; ++j) {
      if (j < midParam1 + midParam2) {
        // Slots that no shifted midpoint reaches are given the sentinel. A later shifted write
        // never lands below midParam1 + midParam2, so these are not overwritten.
        out[j] = Float.MIN_VALUE;
      }

      if (j >= midParam1) {
        float maxOpen = 0;
        float minClose = 0;
        boolean first = true;

        for (int k = j - midParam1 + 1; k >= 0 && k <= j; ++k) {
          TradeRecord b = (TradeRecord) bars.get(k);
          if (first) {
            maxOpen = b.open;
          } else if (b.open > maxOpen) {
            maxOpen = b.open;
          }

          if (first) {
            minClose = b.close;
          } else if (b.close < minClose) {
            minClose = b.close;
          }

          first = false;
        }

        if (j <= period - midParam2) {
          out[j + midParam2] = (maxOpen + minClose) / 2.0F;
        } else if (bandOut != null) {
          bandOut[i] = (maxOpen + minClose) / 2.0F;
          ++i;
        }
      }
    }

  }

  /**
   * Averages the gains and losses of the last delta price changes and writes 100 - 100 / (1 + gain
   * / loss). Example: delta 2 with values 10, 12, 11 gives gain 1 and loss 0.5, so 100 - 100 / 3 =
   * 66.7.
   */
  static void computeRsi(ArrayList source, int length, int delta, PriceSource select, float[] outputData) {
    if (source == null) {
      return;
    }

    if (length >= source.size()) {
      return;
    }
    float[] values = extractPrices(source, select);

    for (int i = 0; i <= length; ++i) {
      float gains = 0.0F;
      float losses = 0.0F;

      // j > 0 keeps values[j - 1] in range. An unchanged price counts as a gain of zero.
      for (int j = i - delta + 1; j > 0 && j <= i; ++j) {
        if (values[j] >= values[j - 1]) {
          gains += Math.abs(values[j] - values[j - 1]);
        } else {
          losses += Math.abs(values[j] - values[j - 1]);
        }
      }

      gains /= (float) delta;
      losses /= (float) delta;

      if (i >= delta) {
        outputData[i] = 100.0F - Math.abs(100.0F / (1.0F + gains / losses));
      }
    }

  }

  /**
   * Seeds average gain and loss from the first delta changes. Each later step weights the running
   * average by (delta - 1) / delta, and writes for indices delta + 1 to length that fit in
   * outputData. Example: delta 2, averages 1 and 0.5, next change +3 gives 2 and 0.25, so the RSI
   * is 100 * 2 / 2.25 = 88.9.
   */
  static void computeSmoothedRsi(ArrayList source, int length, int delta, PriceSource select, float[] outputData) {
    if (source == null) {
      return;
    }

    if (length >= source.size()) {
      return;
    }

    if (delta >= source.size()) {
      return;
    }
    float[] values = extractPrices(source, select);
    float gains = 0.0F;
    float losses = 0.0F;

    for (int i = 1; i <= delta; ++i) {
      if (values[i] >= values[i - 1]) {
        gains += Math.abs(values[i] - values[i - 1]);
      } else {
        losses += Math.abs(values[i] - values[i - 1]);
      }
    }

    gains /= (float) delta;
    losses /= (float) delta;

    for (int i = delta + 1; i > 0 && i <= length; ++i) {
      gains = ((delta - 1.0F) * gains + (values[i] >= values[i - 1] ? Math.abs(values[i] - values[i - 1]) : 0.0F)) / (float) delta;
      losses = ((delta - 1.0F) * losses + (values[i] < values[i - 1] ? Math.abs(values[i] - values[i - 1]) : 0.0F)) / (float) delta;
      float rsi = 100.0F * (gains / (gains + losses));

      if (outputData != null && i < outputData.length) {
        outputData[i] = rsi;
      }
    }

  }

  /**
   * Row 0 receives the param2 average minus the param3 average for indices 0 to period. Row 1 is
   * row 0 averaged again over subPeriod with the same type, so row 0 must be complete first.
   */
  static void computeOscillatorWithSignal(ArrayList source, int period, int subPeriod, int param2, int param3, MovingAverageType type, PriceSource modo, float[][] outputData) {
    if (source == null) {
      return;
    }

    if (period >= source.size()) {
      return;
    }
    float[] sma1 = new float[period + 1];
    float[] sma2 = new float[period + 1];
    float[] values = extractPrices(source, modo);

    if (type != MovingAverageType.VolumeAdjusted) {
      smoothSeries(values, period, param2, type, sma1);
      smoothSeries(values, period, param3, type, sma2);
    } else {
      float[] volumes = extractVolumes(source, ChartCategory.Financeiro);
      volumeWeightedAverage(values, volumes, period, param2, sma1);
      volumeWeightedAverage(values, volumes, period, param3, sma2);
    }

    for (int i = 0; i <= period; ++i) {
      outputData[0][i] = sma1[i] - sma2[i];
    }

    if (type != MovingAverageType.VolumeAdjusted) {
      smoothSeries(outputData[0], period, subPeriod, type, outputData[1]);
    } else {
      float[] volumes = extractVolumes(source, ChartCategory.Financeiro);
      volumeWeightedAverage(outputData[0], volumes, period, subPeriod, outputData[1]);
    }

  }

  /**
   * Forwards every argument unchanged and adds a fixed 0.0F as computeMovingAverage's fifth
   * argument.
   */
  static void smoothSeries(float[] source, int destLimit, int offset, MovingAverageType type, float[] out) {
    computeMovingAverage(source, destLimit, offset, type, 0.0F, out);
  }

}
