/*
 * Computes a stochastic momentum oscillator from TradeRecord bars into one float row drawn as a
 * single line. For each bar, setValueList measures how far the record's finalCapital lies from the
 * middle of the window's range, taken from highest open to lowest close; it then smooths both that
 * distance and the range width in two stages with configurable average types, and gives the
 * distance as a percentage of half the range. Volumes are pulled from the list only when a stage
 * is volume adjusted. Settings persist through toString and the String constructor as numbered
 * key/value pairs.
 */
package unnamed;

import java.util.ArrayList;

final class StochasticMomentum extends ChartSeries {
   /**
    * Periods of the first and second smoothing stages; the larger one, added to count, decides
    * where output starts.
    */
   int firstSmoothing = 25;
   int secondSmoothing = 2;
   /**
    * Average type of each stage; VolumeAdjusted switches that stage to a volume-weighted average.
    */
   MovingAverageType firstMaType = MovingAverageType.Exponencial;
   MovingAverageType secondMaType = MovingAverageType.Exponencial;

   StochasticMomentum() {
      this.init(13);
   }

   /**
    * Lets newInstance carry count over instead of the default 13.
    */
   private StochasticMomentum(int period) {
      this.init(period);
   }

   StochasticMomentum(String text) {
      this.init(13);
      String[] fields;
      if ((fields = MovingAverages.splitFields(text)) != null && fields.length > 0) {
         // Pairs are read as key then value from the second pair on; keys 7 and 8 turn integer
         // codes into average types, and unknown keys are skipped.
         for(int index = 2; index < fields.length - 1; index += 2) {
            if (fields[index].equals("1")) {
               this.count = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("2")) {
               this.firstSmoothing = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("3")) {
               this.secondSmoothing = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("4")) {
               this.setColor(0, MovingAverages.getColor(fields[index + 1]));
            } else if (fields[index].equals("5")) {
               this.lineStyle = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("6")) {
               this.lineWidth = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("7")) {
               this.firstMaType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[index + 1]));
            } else if (fields[index].equals("8")) {
               this.secondMaType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[index + 1]));
            } else if (fields[index].equals("9")) {
               this.locked = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("30")) {
               this.group = MovingAverages.getInteger(fields[index + 1]);
            }
         }
      }

   }

   private void init(int period) {
      this.count = period;
      this.factor = 71;
      // A single colour slot, filled by load and written under key 4.
      this.allocateColors(1);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      if (this.source == null) {
         this.source = new ThemeColors();
      }

      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.count, 13);
      MovingAverages.appendIntField(buffer, 2, this.firstSmoothing, 25);
      MovingAverages.appendIntField(buffer, 3, this.secondSmoothing, 2);
      MovingAverages.appendColorField(buffer, 4, this.getColor(0), this.source.orangeAccent);
      MovingAverages.appendIntField(buffer, 5, this.lineStyle, 0);
      MovingAverages.appendIntField(buffer, 6, this.lineWidth, 0);
      // Average types are written as integer codes with default 1 and read back through
      // toMovingAverageType under the same keys 7 and 8.
      MovingAverages.appendIntField(buffer, 7, MovingAverages.fromMovingAverageType(this.firstMaType), 1);
      MovingAverages.appendIntField(buffer, 8, MovingAverages.fromMovingAverageType(this.secondMaType), 1);
      MovingAverages.appendBooleanField(buffer, 9, this.locked, false);
      MovingAverages.appendIntField(buffer, 30, this.group, 0);
      return buffer.toString();
   }

   @Override
   final void load(ThemeColors colors, boolean reset) {
      this.source = colors;
      this.putColor(0, this.source.orangeAccent, reset);
   }

   @Override
   public final ChartSeries newInstance() {
      // The copy gets count through the private constructor; the other settings and the colours
      // are copied, while floatData is not copied here.
      StochasticMomentum copy = new StochasticMomentum(this.count);
      copy.firstSmoothing = this.firstSmoothing;
      copy.secondSmoothing = this.secondSmoothing;
      copy.firstMaType = this.firstMaType;
      copy.secondMaType = this.secondMaType;
      copy.lineStyle = this.lineStyle;
      copy.lineWidth = this.lineWidth;
      copy.locked = this.locked;
      copy.currentIndex = this.currentIndex;
      copy.group = this.group;
      this.copyColorsTo(copy);
      return copy;
   }

   @Override
   final String buildTitle() {
      // With the defaults this gives "Estocástico Momentum (13,25,2)".
      return String.format("Estocástico Momentum (%d,%d,%d)", this.count, this.firstSmoothing, this.secondSmoothing);
   }

   @Override
   final String getLabelAt(int decimals) {
      String label = this.buildTitle();
      // The value is appended only when the row has more bars than offset, and it is always the
      // last bar.
      if (this.floatData != null && this.floatData[0].length > this.offset) {
         int last = this.floatData[0].length - 1;
         label = String.format("%s - [%,.*f]".replace("*", String.format("%d", decimals)), label, this.floatData[0][last]);
      }

      return label;
   }

   @Override
   final boolean isNumeric() {
      return true;
   }

   @Override
   final void setFloatValues(float[] values) {
   }

   @Override
   final void setDoubleValues(double[] values) {
   }

   @Override
   final void setValueList(ArrayList list) {
      this.floatData = null;
      this.doubleData = null;
      // With the defaults offset is 13 + 25 = 38, the same bar where the final loop below starts
      // writing.
      this.offset = this.count + Math.max(this.firstSmoothing, this.secondSmoothing);
      if (list != null && list.size() != 0) {
         int size = list.size();
         this.floatData = new float[1][size];
         int period = this.count;
         int firstPeriod = this.firstSmoothing;
         int secondPeriod = this.secondSmoothing;
         MovingAverageType firstType = this.firstMaType;
         MovingAverageType secondType = this.secondMaType;
         float[] values = this.floatData[0];
         int last = size - 1;
         if (list != null && last < list.size()) {
            float[] volumes = null;
            float[] distances = new float[last + 1];
            float[] ranges = new float[last + 1];
            float[] smoothedDistances = new float[last + 1];
            float[] smoothedRanges = new float[last + 1];
            float[] firstDistances = new float[last + 1];
            float[] firstRanges = new float[last + 1];

            // Each bar from period onward looks back over period bars, from bar - period + 1
            // through bar, with index >= 0 keeping the window inside the list.
            for(int bar = period; bar <= last; ++bar) {
               float highest = Float.MIN_VALUE;
               float lowest = Float.MAX_VALUE;
               TradeRecord current = (TradeRecord)list.get(bar);

               for(int index = bar - period + 1; index >= 0 && index <= bar; ++index) {
                  TradeRecord record = (TradeRecord)list.get(index);
                  // The first record of each window seeds highest; later records raise it to the
                  // highest open.
                  if (highest != Float.MIN_VALUE) {
                     if (record.open > highest) {
                        highest = record.open;
                     }
                  } else {
                     highest = record.open;
                  }

                  // continue skips a close that is not lower, so lowest ends as the lowest close
                  // in the window.
                  if (lowest != Float.MIN_VALUE && !(record.close < lowest)) {
                     continue;
                  }

                  lowest = record.close;
               }

               // distance of the close from the middle of the period's range
               distances[bar] = current.finalCapital - 0.5F * (highest + lowest);
               // Full range width; both arrays stay 0 for bars before period.
               ranges[bar] = highest - lowest;
            }

            // Volumes are extracted once and shared by both stages, only when at least one stage
            // is volume adjusted.
            if (firstType == MovingAverageType.VolumeAdjusted || secondType == MovingAverageType.VolumeAdjusted) {
               volumes = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
            }

            // The first stage smooths the raw distances and ranges into their own arrays; the
            // second stage smooths those results, so the two stages must run in this order.
            if (firstType != MovingAverageType.VolumeAdjusted) {
               MovingAverages.smoothSeries(distances, last, firstPeriod, firstType, firstDistances);
               MovingAverages.smoothSeries(ranges, last, firstPeriod, firstType, firstRanges);
            } else {
               MovingAverages.volumeWeightedAverage(distances, volumes, last, firstPeriod, firstDistances);
               MovingAverages.volumeWeightedAverage(ranges, volumes, last, firstPeriod, firstRanges);
            }

            if (secondType != MovingAverageType.VolumeAdjusted) {
               MovingAverages.smoothSeries(firstDistances, last, secondPeriod, secondType, smoothedDistances);
               MovingAverages.smoothSeries(firstRanges, last, secondPeriod, secondType, smoothedRanges);
            } else {
               MovingAverages.volumeWeightedAverage(firstDistances, volumes, last, secondPeriod, smoothedDistances);
               MovingAverages.volumeWeightedAverage(firstRanges, volumes, last, secondPeriod, smoothedRanges);
            }

            // Example: a smoothed distance of 2 and a smoothed range of 8 give 100 * 2 / 4 = 50,
            // and a distance equal to half the range gives 100. A zero smoothed range yields an
            // infinite or NaN float, not an exception.
            for(int bar = period + Math.max(firstPeriod, secondPeriod); bar <= last; ++bar) {
               values[bar] = 100.0F * smoothedDistances[bar] / (0.5F * smoothedRanges[bar]);
            }

         }
      }
   }

   @Override
   final ArrayList computeValues(int index, int position) {
      ArrayList points = new ArrayList();
      // Returns an empty list when no chart is attached, no data is calculated, or the bar lies
      // before offset or past the end.
      if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
         double maxValue = 0.0D;
         if (this.chart != null) {
            maxValue = this.chart.maxValue;
         }

         // Every bar uses colour 0, with no split by sign.
         points.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
      }

      return points;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean enabled) {
      return new TwoAveragePanel(this, enabled);
   }
}
