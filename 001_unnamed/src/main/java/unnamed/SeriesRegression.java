/*
 * Computes rolling regressions of one symbol's price on another's over a window of period bars,
 * writing one value per bar into a caller array. Both compute methods get an aligned pair of price
 * arrays from loadSeriesData, which caches them per symbol pair, time frame and source. A list
 * that has grown since the build triggers a rebuild from the cached lists. computeSlopes writes
 * the window's slope, computeZScores the standardized last residual. A cached series marked ready
 * lets either method redo only the newest bar.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

final class SeriesRegression {
   /**
    * Keyed by the two symbols, time frame and source joined without separators; each entry keeps
    * the bar lists it was built from.
    */
   private static Hashtable seriesCache = new Hashtable();

   static void computeSlopes(String firstSymbol, String secondSymbol, TimeFrame timeFrame, int period, PriceSource source, float[] output) {
      try {
         SeriesData data = loadSeriesData(firstSymbol, secondSymbol, timeFrame, source);
         // Output needs one slot per bar of the first symbol or nothing is written; an exception
         // also leaves output as filled up to that point.
         if(data == null || data.lows == null || data.highs == null || data.highs.length != output.length) {
            return;
         }

         double[] ys = new double[period];
         double[] xs = new double[period];
         // Indexes below period − 1 have no full window and are not written.
         int start = period - 1;
         int length = data.highs.length;
         // Only the last value is recomputed when the cached series is current.
         if(data.ready && output[output.length - 1] != 0.0F) {
            // The nonzero last slot stands for a finished earlier pass; a real result of exactly 0
            // just causes a full pass again.
            start = length - 1;
         }

         for(int i = start; i < length; ++i) {
            // The window covers bars offset to i inclusive, with the first symbol's prices as y
            // and the second's as x.
            int offset = i - period + 1;

            for(int j = 0; j < period; ++j) {
               ys[j] = data.highs[offset + j];
               xs[j] = data.lows[offset + j];
            }

            double[] fit = linearFit(ys, xs);
            output[i] = (float)fit[1];
         }
      } catch (Exception ignored) {
      }

   }

   static void computeZScores(String firstSymbol, String secondSymbol, TimeFrame timeFrame, int period, PriceSource source, float[] output) {
      try {
         SeriesData data = loadSeriesData(firstSymbol, secondSymbol, timeFrame, source);
         if(data == null || data.lows == null || data.highs == null || data.highs.length != output.length) {
            return;
         }

         double[] ys = new double[period];
         double[] xs = new double[period];
         int start = period - 1;
         int length = data.highs.length;
         if(data.ready && output[output.length - 1] != 0.0F) {
            start = length - 1;
         }

         for(int i = start; i < length; ++i) {
            int offset = i - period + 1;

            for(int j = 0; j < period; ++j) {
               ys[j] = data.highs[offset + j];
               xs[j] = data.lows[offset + j];
            }

            double[] fit = linearFit(ys, xs);
            double intercept = fit[0];
            double slope = fit[1];
            double[] residuals;
            if(xs.length == ys.length) {
               residuals = new double[xs.length];

               for(int j = 0; j < xs.length; ++j) {
                  residuals[j] = ys[j] - (intercept + slope * xs[j]);
               }
            } else {
               residuals = null;
            }

            // Mean and population deviation (divided by n) of the window's residuals; for
            // residuals 1, −1, 2, −2 the mean is 0, the deviation √2.5 ≈ 1.581 and the z-score of
            // the last one −1.265.
            double mean;
            if(residuals == null) {
               mean = Float.MIN_VALUE;
            } else {
               double sum = 0.0D;

               for(int j = 0; j < residuals.length; ++j) {
                  sum += residuals[j];
               }

               mean = sum / (double)residuals.length;
            }

            double stdDev;
            if(residuals == null) {
               stdDev = Float.MIN_VALUE;
            } else {
               double sumSquares = 0.0D;

               for(int j = 0; j < residuals.length; ++j) {
                  double deviation = residuals[j] - mean;
                  sumSquares += deviation * deviation;
               }

               stdDev = Math.sqrt(sumSquares / (double)residuals.length);
            }

            // A zero deviation makes the result infinite or NaN, which is stored as is.
            output[i] = (float)((residuals[residuals.length - 1] - mean) / stdDev);
         }
      } catch (Exception ignored) {
      }

   }

   // Least-squares fit of ys against xs; returns {intercept, slope}.
   private static double[] linearFit(double[] ys, double[] xs) {
      // For xs 1, 2, 3 and ys 2, 4, 6 the sums are 6, 12, 28 and 14, so slope = (84 − 72) / (42 −
      // 36) = 2 and intercept 0; equal xs make the denominator zero.
      if(xs.length != ys.length) {
         return null;
      } else {
         double sumX = 0.0D;
         double sumY = 0.0D;
         double sumXY = 0.0D;
         double sumXX = 0.0D;
         double count = (double)xs.length;

         for(int i = 0; i < xs.length; ++i) {
            sumX += xs[i];
            sumY += ys[i];
            sumXX += xs[i] * xs[i];
            sumXY += xs[i] * ys[i];
         }

         double slope = (count * sumXY - sumX * sumY) / (count * sumXX - sumX * sumX);
         double[] result;
         (result = new double[2])[0] = (sumY - slope * sumX) / count;
         result[1] = slope;
         return result;
      }
   }

   private static SeriesData loadSeriesData(String firstSymbol, String secondSymbol, TimeFrame timeFrame, PriceSource source) {
      SeriesData data = null;
      ArrayList firstBars = null;
      ArrayList secondBars = null;
      String key;
      if(seriesCache.containsKey(key = String.format("%s%s%s%s", new Object[]{firstSymbol, secondSymbol, timeFrame.toString(), source.toString()}))) {
         data = (SeriesData)seriesCache.get(key);
         firstBars = data.lines;
         secondBars = data.markers;
         // A hit is current only when both lists are non-empty, the arrays match the first list's
         // size and both lists still have the sizes recorded at build time; otherwise control
         // falls through to the rebuild with the same lists.
         if(firstBars != null && secondBars != null && firstBars.size() > 0 && secondBars.size() > 0 && firstBars.size() == data.highs.length && data.startIndex == firstBars.size() && data.endIndex == secondBars.size()) {
            data.ready = true;
            // For PriceSource.Abertura the cached arrays return untouched; other sources re-read
            // the price of each list's last bar.
            if(source == PriceSource.Abertura) {
               return data;
            }

            // Refresh only the last entry with the latest bars.
            TradeRecord lastFirst = (TradeRecord)firstBars.get(firstBars.size() - 1);
            TradeRecord lastSecond = (TradeRecord)secondBars.get(secondBars.size() - 1);
            data.highs[data.highs.length - 1] = MovingAverages.getPrice(lastFirst, source);
            data.lows[data.lows.length - 1] = MovingAverages.getPrice(lastSecond, source);
            data.series[data.series.length - 1] = lastFirst;
            data.sources[data.sources.length - 1] = lastSecond;
            return data;
         }
      }

      // Bars are fetched only when no usable lists are cached; the sizes recorded here are the
      // ones the check above compares.
      if(firstBars == null || secondBars == null || firstBars.size() == 0 || secondBars.size() == 0) {
         if(data == null) {
            data = new SeriesData();
         }

         firstBars = HistoryCache.getBars(firstSymbol, timeFrame, 0);
         secondBars = HistoryCache.getBars(secondSymbol, timeFrame, 0);
         data.lines = firstBars;
         data.markers = secondBars;
         data.startIndex = firstBars.size();
         data.endIndex = secondBars.size();
         seriesCache.put(key, data);
      }

      if(firstBars != null && secondBars != null) {
         try {
            // After a rebuild ready stays false, so the caller does a full pass.
            data.ready = false;
            int size = firstBars.size();
            TradeRecord firstSecondBar = (TradeRecord)secondBars.get(0);
            float secondPrice = MovingAverages.getPrice(firstSecondBar, source);
            data.highs = new double[size];
            data.lows = new double[size];
            data.series = new TradeRecord[size];
            data.sources = new TradeRecord[size];
            int matchIndex = 0;

            // Align the second series to the dates of the first, carrying the last matched price forward.
            for(int i = 0; i < size; ++i) {
               TradeRecord bar = (TradeRecord)firstBars.get(i);
               data.highs[i] = MovingAverages.getPrice(bar, source);
               data.lows[i] = secondPrice;
               data.series[i] = bar;
               data.sources[i] = firstSecondBar;

               // Skips second-series bars dated before this bar, then takes and consumes one with
               // the same time; first dates 1, 2, 3 against second dates 1, 3 give x prices p(1),
               // p(1), p(3).
               while(matchIndex < secondBars.size()) {
                  TradeRecord candidate;
                  if((candidate = (TradeRecord)secondBars.get(matchIndex)).date.getTimeInMillis() >= bar.date.getTimeInMillis()) {
                     break;
                  }

                  ++matchIndex;
               }

               if(matchIndex < secondBars.size()) {
                  TradeRecord matched = (TradeRecord)secondBars.get(matchIndex);
                  long matchedTime = matched.date.getTimeInMillis();
                  if(matchedTime <= bar.date.getTimeInMillis()) {
                     secondPrice = MovingAverages.getPrice(matched, source);
                     data.lows[i] = secondPrice;
                     data.sources[i] = matched;
                     ++matchIndex;
                  }
               }
            }
         } catch (Exception e) {
            // An empty second list or any other failure returns null, which both compute methods
            // treat as no data, while the cache keeps its entry.
            data = null;
         }

         return data;
      } else {
         return data;
      }
   }
}
