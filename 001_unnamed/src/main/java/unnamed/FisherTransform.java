/*
 * Computes a Fisher Transform oscillator from a list of TradeRecord bars and draws it as one
 * series, held as a single float row in floatData. setValueList fills that row: it takes each
 * bar's open/close midpoint, places it inside the window's range from lowest close to highest
 * open, smooths and clamps it, then applies the log transform plus half of the previous result.
 * computeValues, getFlags and getLabelAt only read that row, so setValueList must run first; until
 * then they give an empty list, the previous flags or the bare name. toString and the String
 * constructor store settings as numbered key/value pairs and must stay in step.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class FisherTransform extends ChartSeries {
   private String name = "Fisher Transform";

   FisherTransform() {
      // Sets count to 10, factor to 55 and four colour slots; the parsed fields below may then
      // overwrite count.
      this.init(10);
   }

   FisherTransform(String text) {
      this.init(10);
      String[] fields;
      if ((fields = MovingAverages.splitFields(text)) != null && fields.length > 0) {
         // Keys sit at even positions with their value right after; the loop starts at the second
         // pair, and the fields.length - 1 bound drops a trailing key that has no value. Keys not
         // listed are ignored.
         for(int index = 2; index < fields.length - 1; index += 2) {
            if (fields[index].equals("1")) {
               this.count = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("2")) {
               this.selected = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("3")) {
               this.setColor(0, MovingAverages.getColor(fields[index + 1]));
            } else if (fields[index].equals("4")) {
               this.setColor(1, MovingAverages.getColor(fields[index + 1]));
            } else if (fields[index].equals("5")) {
               this.setColor(2, MovingAverages.getColor(fields[index + 1]));
            } else if (fields[index].equals("6")) {
               this.setColor(3, MovingAverages.getColor(fields[index + 1]));
            } else if (fields[index].equals("7")) {
               this.lineStyle = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("8")) {
               this.lineWidth = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("9")) {
               this.pointSize = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("10")) {
               this.locked = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("30")) {
               this.group = MovingAverages.getInteger(fields[index + 1]);
            }
         }
      }

   }

   private void init(int period) {
      this.count = 10;
      this.factor = 55;
      this.allocateColors(4);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      // Created here when load has not run, so the theme defaults passed below can still be read.
      if (this.source == null) {
         this.source = new ThemeColors();
      }

      // Keys 1 to 10 and 30 match the keys read by the String constructor, so changing one side
      // alone breaks reloading; key 0 carries codeToIndex(factor) with default -1.
      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.count, 10);
      MovingAverages.appendBooleanField(buffer, 2, this.selected, false);
      MovingAverages.appendColorField(buffer, 3, this.getColor(0), this.source.orangeThree);
      MovingAverages.appendColorField(buffer, 4, this.getColor(1), this.source.tealTwo);
      MovingAverages.appendColorField(buffer, 5, this.getColor(2), this.source.redFour);
      MovingAverages.appendColorField(buffer, 6, this.getColor(3), this.source.greenThree);
      MovingAverages.appendIntField(buffer, 7, this.lineStyle, 0);
      MovingAverages.appendIntField(buffer, 8, this.lineWidth, 0);
      MovingAverages.appendIntField(buffer, 9, this.pointSize, 0);
      MovingAverages.appendBooleanField(buffer, 10, this.locked, false);
      MovingAverages.appendIntField(buffer, 30, this.group, 0);
      return buffer.toString();
   }

   @Override
   final void load(ThemeColors colors, boolean reset) {
      // Keeps the theme for later use by toString and computeValues; the four slots take fixed
      // theme colours in the same order as the toString defaults, and reset is passed through to
      // putColor.
      this.source = colors;
      this.putColor(0, this.source.orangeThree, reset);
      this.putColor(1, this.source.tealTwo, reset);
      this.putColor(2, this.source.redFour, reset);
      this.putColor(3, this.source.greenThree, reset);
   }

   @Override
   public final ChartSeries newInstance() {
      // The no-argument constructor sets factor and allocates the colour slots; the other settings
      // are copied one by one and colours through copyColorsTo, while floatData is not copied
      // here.
      FisherTransform copy = new FisherTransform();
      copy.count = this.count;
      copy.selected = this.selected;
      copy.lineStyle = this.lineStyle;
      copy.lineWidth = this.lineWidth;
      copy.pointSize = this.pointSize;
      copy.locked = this.locked;
      copy.currentIndex = this.currentIndex;
      copy.group = this.group;
      this.copyColorsTo(copy);
      return copy;
   }

   @Override
   final String buildTitle() {
      return String.format("%s (%d)", this.name, this.count);
   }

   @Override
   final String getLabelAt(int decimals) {
      String label = this.name;
      // A value is shown only when the row has more bars than offset, so at least one drawable bar
      // exists; the label then shows the last bar.
      if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
         float lastValue = this.floatData[0][this.floatData[0].length - 1];
         // Replacing * with the decimal count builds the pattern at runtime: decimals 2 turns
         // %,.*f into %,.2f, so 1234.5 prints as 1,234.50 in an English locale.
         label = String.format("%s (%d) - [%,.*f]".replace("*", String.format("%d", decimals)), label, this.count, lastValue);
      }

      return label;
   }

   @Override
   final boolean isWeighted() {
      return true;
   }

   @Override
   final boolean[] getFlags() {
      // One flag per bar, true for values at or above zero; with no data the previous flags array
      // is returned unchanged, and it may be null.
      if (this.floatData != null) {
         int length = this.floatData[0].length;
         this.flags = new boolean[length];

         for(int index = 0; index < length; ++index) {
            this.flags[index] = this.floatData[0][index] >= 0.0F;
         }
      }

      return this.flags;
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
      // The first bar written below is count, yet drawing and labelling start at count + 1;
      // entries before count keep the zero a new float array starts with.
      this.offset = this.count + 1;
      if (list != null && list.size() != 0) {
         int size = list.size();
         this.floatData = new float[1][size];
         int period = this.count;
         float[] values = this.floatData[0];
         int last = size - 1;
         if (list != null && last < list.size()) {
            double[] midpoints = new double[last + 1];

            for(int bar = 0; bar <= last; ++bar) {
               TradeRecord record = (TradeRecord)list.get(bar);
               // The price placed in the range is the average of open and close.
               midpoints[bar] = (record.open + record.close) / 2.0D;
            }

            double previousFisher = 0.0D;
            double previousValue = 0.0D;

            // Each bar from period onward looks back over period bars, from bar - period + 1
            // through bar; the index >= 0 test keeps the window inside the list.
            for(int bar = period; bar <= last; ++bar) {
               double highest = 0.0D;
               double lowest = 0.0D;
               boolean first = true;

               for(int index = bar - period + 1; index >= 0 && index <= bar; ++index) {
                  TradeRecord record = (TradeRecord)list.get(index);
                  if (!first) {
                     // The first record of the window seeds both bounds; later records raise
                     // highest by their open and lower lowest by their close.
                     if (record.open > highest) {
                        highest = record.open;
                     }
                  } else {
                     highest = record.open;
                  }

                  if (!first) {
                     if (record.close < lowest) {
                        lowest = record.close;
                     }
                  } else {
                     lowest = record.close;
                  }

                  first = false;
               }

               // normalized position inside the range, smoothed and kept inside (-1, 1)
               double value;
               // The earlier value feeds back with weight 0.67. Example with previousValue 0:
               // highest 12, lowest 8 and midpoint 11 give (11 - 8) / 4 - 0.5 = 0.25, times 0.66 =
               // 0.165. A flat window, where highest equals lowest, uses 0 instead of dividing by
               // zero.
               if ((value = 0.66D * (highest == lowest ? 0.0D : (midpoints[bar] - lowest) / (highest - lowest) - 0.5D) + previousValue * 0.67D) > 0.999D) {
                  value = 0.999D;
               }

               // The log below needs (1 + value) / (1 - value) to stay positive and finite, which
               // fails at exactly -1 or 1.
               if (value < -0.999D) {
                  value = -0.999D;
               }

               // Continuing the example with previousFisher 0: 0.5 * ln(1.165 / 0.835) gives about
               // 0.167; half of each result carries into the next bar.
               double fisher = 0.5D * Math.log((value + 1.0D) / (1.0D - value)) + previousFisher * 0.5D;
               values[bar] = (float)fisher;
               // Both running values carry into the next bar, so bars must be processed in order
               // from oldest to newest.
               previousValue = value;
               previousFisher = fisher;
            }

         }
      }
   }

   @Override
   final ArrayList computeValues(int index, int position) {
      ArrayList points = new ArrayList();
      // Returns an empty list when no chart is attached, no data is calculated, or the bar lies
      // before offset or past the end.
      if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
         double maxValue = 0.0D;
         if (this.chart != null) {
            maxValue = this.chart.maxValue;
         }

         // When selected, values at or above zero use colour 1 and negative ones colour 2, the
         // same sign test getFlags uses; otherwise every bar uses colour 0.
         if (this.selected) {
            Color color;
            if (this.floatData[0][index] >= 0.0F) {
               color = this.getColor(1);
            } else {
               color = this.getColor(2);
            }

            points.add(new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
         } else {
            points.add(new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
         }
      }

      return points;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean enabled) {
      return new HistogramPanel2(this, enabled);
   }
}
