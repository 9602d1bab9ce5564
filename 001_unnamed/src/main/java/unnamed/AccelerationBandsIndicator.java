/*
 * Computes and draws three acceleration bands over price bars. setValueList widens each bar's open
 * and close by the bar's relative open-to-close range. It smooths both series with the chosen
 * moving average, or with a volume-weighted average, and pulls the two outer bands toward each
 * other by a fraction based on the multiplier. It stores the outer bands and their mean in
 * floatData rows 0, 1 and 2, which computeValues plots as top, middle and low for one bar and
 * getLabelAt formats from the last bar. Settings travel as a keyed field string: the String
 * constructor reads the same field numbers that toString writes.
 */
package unnamed;

import java.util.ArrayList;

final class AccelerationBandsIndicator extends ChartSeries {
   /**
    * Scales how far the outer bands are pulled inward in setValueList; at 1.0 the smoothed bands
    * are left unchanged.
    */
   float multiplier;
   /**
    * Only affects plotting and the label text; setValueList computes the middle band either way.
    */
   boolean showMiddleBand = true;
   MovingAverageType maType;
   private String[] bandNames;
   /**
    * Lookup table for mapIndex, which maps 0, 1 and 2 to 2, 1 and 0.
    */
   private int[] bandOrder;

   AccelerationBandsIndicator() {
      this(20, 1.0F);
   }

   /**
    * Every constructor sets the period and multiplier through configure; offset here becomes the
    * averaging period stored in count.
    */
   private AccelerationBandsIndicator(int offset, float factor) {
      this.maType = MovingAverageType.Aritmetica;
      this.bandNames = new String[]{"Linha superior", "Linha central", "Linha inferior"};
      this.bandOrder = new int[]{2, 1, 0};
      this.configure(offset, factor);
   }

   AccelerationBandsIndicator(String s) {
      this.maType = MovingAverageType.Aritmetica;
      this.bandNames = new String[]{"Linha superior", "Linha central", "Linha inferior"};
      this.bandOrder = new int[]{2, 1, 0};
      this.configure(20, 1.0F);
      String[] config;
      if ((config = MovingAverages.splitFields(s)) != null && config.length > 0) {
         // Reads key/value pairs from position 2 on, so each key sits at an even position and its
         // value follows it. A trailing key with no value is skipped because the loop stops at
         // length - 1, and unrecognised keys are ignored.
         for(int i = 2; i < config.length - 1; i += 2) {
            if (config[i].equals("1")) {
               this.count = MovingAverages.getInteger(config[i + 1]);
            } else if (config[i].equals("2")) {
               this.multiplier = MovingAverages.getFloat(config[i + 1]);
            } else if (config[i].equals("3")) {
               this.showMiddleBand = MovingAverages.getBoolean(config[i + 1]);
            } else if (config[i].equals("4")) {
               this.maType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(config[i + 1]));
            } else if (config[i].equals("5")) {
               this.setColor(0, MovingAverages.getColor(config[i + 1]));
            } else if (config[i].equals("6")) {
               this.setColor(1, MovingAverages.getColor(config[i + 1]));
            } else if (config[i].equals("7")) {
               this.setColor(2, MovingAverages.getColor(config[i + 1]));
            } else if (config[i].equals("8")) {
               this.setColor(3, MovingAverages.getColor(config[i + 1]));
            } else if (config[i].equals("9")) {
               this.lineStyle = MovingAverages.getInteger(config[i + 1]);
            } else if (config[i].equals("10")) {
               this.lineWidth = MovingAverages.getInteger(config[i + 1]);
            } else if (config[i].equals("11")) {
               this.sourceIndex = MovingAverages.getInteger(config[i + 1]);
            } else if (config[i].equals("12")) {
               this.locked = MovingAverages.getBoolean(config[i + 1]);
            } else if (config[i].equals("30")) {
               this.group = MovingAverages.getInteger(config[i + 1]);
            }
         }

      }
   }

   /**
    * Fixes the series type code at 42 and reserves four color slots, which load, toString and
    * computeValues address as 0 to 3.
    */
   private void configure(int offset, float multiplier) {
      this.multiplier = multiplier;
      this.count = offset;
      this.factor = 42;
      this.allocateColors(4);
   }

   @Override
   public final String toString() {
      StringBuffer sb = new StringBuffer();
      // Theme colors must exist before serialising, because each color field is passed the theme
      // color as its default.
      if (this.source == null) {
         this.source = new ThemeColors();
      }

      // Field 0 carries the type code, which the String constructor's loop never reads back.
      MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(sb, 1, this.count, 20);
      MovingAverages.appendPercentField(sb, 2, this.multiplier, 1.0F);
      MovingAverages.appendBooleanField(sb, 3, this.showMiddleBand, true);
      MovingAverages.appendIntField(sb, 4, MovingAverages.fromMovingAverageType(this.maType), 0);
      MovingAverages.appendColorField(sb, 5, this.getColor(0), this.source.subtleColor);
      MovingAverages.appendColorField(sb, 6, this.getColor(1), this.source.dividerColor);
      MovingAverages.appendColorField(sb, 7, this.getColor(2), this.source.trackColor);
      MovingAverages.appendColorField(sb, 8, this.getColor(3), this.source.thumbColor);
      MovingAverages.appendIntField(sb, 9, this.lineStyle, 0);
      MovingAverages.appendIntField(sb, 10, this.lineWidth, 0);
      MovingAverages.appendIntField(sb, 11, this.sourceIndex, -1);
      MovingAverages.appendBooleanField(sb, 12, this.locked, false);
      MovingAverages.appendIntField(sb, 30, this.group, 0);
      return sb.toString();
   }

   @Override
   final void load(ThemeColors colors, boolean useCustomColor) {
      this.source = colors;
      this.putColor(0, this.source.subtleColor, useCustomColor);
      this.putColor(1, this.source.dividerColor, useCustomColor);
      this.putColor(2, this.source.trackColor, useCustomColor);
      this.putColor(3, this.source.thumbColor, useCustomColor);
   }

   @Override
   final boolean isLegendVisible() {
      return false;
   }

   @Override
   final boolean isCandle() {
      return true;
   }

   @Override
   public final ChartSeries newInstance() {
      AccelerationBandsIndicator result;
      (result = new AccelerationBandsIndicator(this.count, this.multiplier)).maType = this.maType;
      result.showMiddleBand = this.showMiddleBand;
      result.lineStyle = this.lineStyle;
      result.lineWidth = this.lineWidth;
      result.sourceIndex = this.sourceIndex;
      result.locked = this.locked;
      result.currentIndex = this.currentIndex;
      result.group = this.group;
      this.copyColorsTo(result);
      return result;
   }

   @Override
   final int mapIndex(int index) {
      return index >= 0 && index < this.bandOrder.length ? this.bandOrder[index] : index;
   }

   @Override
   final String[] getLabels() {
      return this.bandNames;
   }

   @Override
   final String getDisplayName() {
      // Adds a suffix only for sourceIndex 0, 1 or 2; any other value, such as the default -1 used
      // in toString, leaves the title bare.
      String s = this.buildTitle();
      if (this.sourceIndex == 0) {
         s = String.valueOf(s) + " [Sup]";
      } else if (this.sourceIndex == 1) {
         s = String.valueOf(s) + " [Cen]";
      } else if (this.sourceIndex == 2) {
         s = String.valueOf(s) + " [Inf]";
      }

      return s;
   }

   @Override
   final String buildTitle() {
      // A whole multiplier prints without decimals, so period 20 and multiplier 1.0 give
      // "Acceleration Bands (20,1)". A multiplier of 1.5 switches the pattern to "(%d %,.2f)" and
      // gives "Acceleration Bands (20 1.50)".
      String s = "Acceleration Bands (%d,%,.0f)";
      if (this.multiplier != (float)((int)this.multiplier)) {
         s = s.replace(",%,.0f)", " %,.2f)");
      }

      return String.format(s, this.count, this.multiplier);
   }

   @Override
   final String getLabelAt(int index) {
      String s = "Acceleration Bands";
      double topValue = Double.MIN_VALUE;
      double middleValue = 0.0D;
      double lowValue = 0.0D;
      // Returns the bare name when there is no data or when no more bars exist than the offset, so
      // fewer than count + 2 bars give no values.
      if (this.floatData == null || this.floatData.length <= 0 || this.floatData[0].length <= this.offset) {
         return s;
      } else {
         topValue = (double)this.floatData[0][this.floatData[0].length - 1];
         middleValue = (double)this.floatData[1][this.floatData[1].length - 1];
         lowValue = (double)this.floatData[2][this.floatData[2].length - 1];
         // Double.MIN_VALUE acts as a "no value" marker; a last top value equal to it leaves the
         // bare name.
         if (topValue != Double.MIN_VALUE) {
            String t = "%s (%d,%,.0f) - [%,.*f  %,.*f  %,.*f]";
            if (!this.showMiddleBand) {
               t = "%s (%d,%,.0f) - [%,.*f  %,.*f]";
            }

            if (this.multiplier != (float)((int)this.multiplier)) {
               t = t.replace(",%,.0f)", " %,.2f)");
            }

            // The argument sets the decimal places, not a bar: index 2 turns every "%,.*f" into
            // "%,.2f". The values always come from the last bar.
            t = t.replace("*", String.format("%d", index));
            if (this.showMiddleBand) {
               s = String.format(t, s, this.count, this.multiplier, topValue, middleValue, lowValue);
            } else {
               s = String.format(t, s, this.count, this.multiplier, topValue, lowValue);
            }
         }

         return s;
      }
   }

   @Override
   final void setFloatValues(float[] value) {
   }

   @Override
   final void setDoubleValues(double[] value) {
   }

   @Override
   final void setValueList(ArrayList list) {
      this.floatData = null;
      this.doubleData = (double[][])null;
      // computeValues skips every bar below count + 1, which also hides the leading bars that are
      // never adjusted by the loop at the end of this method.
      this.offset = this.count + 1;
      if (list != null && list.size() != 0) {
         int size = list.size();
         this.floatData = new float[3][size];
         int nb = this.count;
         float multiplier = this.multiplier;
         MovingAverageType type = this.maType;
         float[][] target = this.floatData;
         // totalBars is the last valid index, not a count; the arrays below are sized totalBars +
         // 1.
         int totalBars = size - 1;
         ArrayList source = list;
         if (source != null && totalBars < source.size()) {
            if (target != null && target[0].length >= totalBars) {
               float[] opens = new float[totalBars + 1];
               float[] closes = new float[totalBars + 1];

               // widen each bar by its relative range before averaging
               for(int i = 0; i <= totalBars; ++i) {
                  TradeRecord bar = (TradeRecord)source.get(i);
                  float close = bar.close;
                  float open = bar.open;
                  // With open 10 and close 9, the relative range is 1 / 9.5, about 0.105. The open
                  // becomes about 12.1 and the close about 7.1. If open + close is 0, the float
                  // division yields Infinity or NaN instead of throwing.
                  opens[i] = open * (1.0F + 2.0F * ((open - close) / ((open + close) / 2.0F) * 1.0E3F * 1.0E-3F));
                  closes[i] = close * (1.0F - 2.0F * ((open - close) / ((open + close) / 2.0F) * 1.0E3F * 1.0E-3F));
               }

               // The adjusted opens are smoothed into row 2 and the adjusted closes into row 0.
               // The volume-weighted path uses the bars' volumes as weights.
               if (type != MovingAverageType.VolumeAdjusted) {
                  MovingAverages.smoothSeries(opens, totalBars, nb, type, target[2]);
                  MovingAverages.smoothSeries(closes, totalBars, nb, type, target[0]);
               } else {
                  float[] vlfs = MovingAverages.extractVolumes(source, ChartCategory.Financeiro);
                  MovingAverages.volumeWeightedAverage(opens, vlfs, totalBars, nb, target[2]);
                  MovingAverages.volumeWeightedAverage(closes, vlfs, totalBars, nb, target[0]);
               }

               // With multiplier 4, (4 - 1) / 30 = 0.1, so row 0 shrinks by 10% and row 2 grows by
               // 10%. Row 1 is then their mean, and entries below index count are left as the
               // smoothing wrote them.
               for(int i = nb; i <= totalBars; ++i) {
                  target[0][i] -= (multiplier - 1.0F) / 30.0F * target[0][i];
                  target[2][i] += (multiplier - 1.0F) / 30.0F * target[2][i];
                  target[1][i] = (target[0][i] + target[2][i]) / 2.0F;
               }

            }
         }
      }
   }

   @Override
   final ArrayList computeValues(int index, int color) {
      ArrayList<PlotPoint> result = new ArrayList(3);
      // Returns an empty list when there is no chart or when the bar is inside the warm-up offset.
      if (this.chart != null && index >= this.offset) {
         double minValue = 0.0D;
         if (this.chart != null) {
            minValue = this.chart.minValue;
         }

         double topValue = Double.MIN_VALUE;
         double middleValue = Double.MIN_VALUE;
         double lowValue = Double.MIN_VALUE;
         // floatData is preferred; doubleData is read only when floatData is missing or too short
         // for this index.
         if (this.floatData != null && this.floatData.length >= 3 && index >= this.offset && index < this.floatData[0].length) {
            topValue = (double)this.floatData[0][index];
            middleValue = (double)this.floatData[1][index];
            lowValue = (double)this.floatData[2][index];
         } else if (this.doubleData != null && this.doubleData.length >= 3 && index >= this.offset && index < this.doubleData[0].length) {
            topValue = this.doubleData[0][index];
            middleValue = this.doubleData[1][index];
            lowValue = this.doubleData[2][index];
         }

         if (topValue != Double.MIN_VALUE) {
            // The top band uses color slot 3, the middle uses slot 2 and the low uses slot 1; slot
            // 0 is serialised but not drawn here.
            result.add(new PlotPoint(topValue, minValue, this.getColor(3), this.chart.valueToCoord(topValue), this.source.labelColor, color));
            if (this.showMiddleBand) {
               result.add(new PlotPoint(middleValue, minValue, this.getColor(2), this.chart.valueToCoord(middleValue), this.source.labelColor, color));
            }

            result.add(new PlotPoint(lowValue, minValue, this.getColor(1), this.chart.valueToCoord(lowValue), this.source.labelColor, color));
         }

         return result;
      } else {
         return result;
      }
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean horizontal) {
      return new MovingAveragePanel(this, horizontal);
   }
}
