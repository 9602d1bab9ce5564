/*
 * Builds a one-value series per chart bar from a separate history keyed by the symbol plus
 * "ADVDEC". setValueList aligns each chart bar with the latest history record dated at or before
 * it, and stores that record's maxDrawdown minus its count. computeValues draws the result either
 * as a single-color line or, when selected, as a histogram colored by sign. getBuffer names the
 * history key that must be available, and the same key is used to fetch it in setValueList.
 * Settings are written by toString and read back by the String constructor under the same field
 * numbers.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class AdvanceDeclineIndicator2 extends ChartSeries {
   /**
    * Prefix of the history key built in getBuffer and setValueList, and the lookup key for the
    * title's asset.
    */
   String symbol = "IBOV";

   AdvanceDeclineIndicator2() {
      this.init();
   }

   AdvanceDeclineIndicator2(String s) {
      this.init();
      String[] properties;
      if ((properties = MovingAverages.splitFields(s)) != null && properties.length > 0) {
         // Key/value pairs start at position 2, and each value follows its key. Unknown keys are
         // ignored, as is a final key without a value.
         for(int i = 2; i < properties.length - 1; i += 2) {
            if (properties[i].equals("1")) {
               this.symbol = MovingAverages.getString(properties[i + 1]);
            } else if (properties[i].equals("2")) {
               this.setColor(0, MovingAverages.getColor(properties[i + 1]));
            } else if (properties[i].equals("3")) {
               this.setColor(1, MovingAverages.getColor(properties[i + 1]));
            } else if (properties[i].equals("4")) {
               this.setColor(2, MovingAverages.getColor(properties[i + 1]));
            } else if (properties[i].equals("5")) {
               this.setColor(3, MovingAverages.getColor(properties[i + 1]));
            } else if (properties[i].equals("6")) {
               this.lineStyle = MovingAverages.getInteger(properties[i + 1]);
            } else if (properties[i].equals("7")) {
               this.lineWidth = MovingAverages.getInteger(properties[i + 1]);
            } else if (properties[i].equals("8")) {
               this.selected = MovingAverages.getBoolean(properties[i + 1]);
            } else if (properties[i].equals("9")) {
               this.pointSize = MovingAverages.getInteger(properties[i + 1]);
            } else if (properties[i].equals("30")) {
               this.group = MovingAverages.getInteger(properties[i + 1]);
            }
         }

      }
   }

   /**
    * Sets type code 92 and four color slots; color 3 is serialised and loaded but not drawn by
    * computeValues.
    */
   private void init() {
      this.factor = 92;
      this.allocateColors(4);
   }

   @Override
   public final String toString() {
      StringBuffer sb = new StringBuffer();
      // Color fields are written against theme defaults, so a theme must exist before serialising.
      if (this.source == null) {
         this.source = new ThemeColors();
      }

      MovingAverages.appendIntField(sb, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendStringField(sb, 1, this.symbol, (String)null);
      MovingAverages.appendColorField(sb, 2, this.getColor(0), this.source.orangeAccent);
      MovingAverages.appendColorField(sb, 3, this.getColor(1), this.source.tealTwo);
      MovingAverages.appendColorField(sb, 4, this.getColor(2), this.source.redFour);
      MovingAverages.appendColorField(sb, 5, this.getColor(3), this.source.greenThree);
      MovingAverages.appendIntField(sb, 6, this.lineStyle, 0);
      MovingAverages.appendIntField(sb, 7, this.lineWidth, 0);
      MovingAverages.appendBooleanField(sb, 8, this.selected, false);
      MovingAverages.appendIntField(sb, 9, this.pointSize, 0);
      MovingAverages.appendIntField(sb, 30, this.group, 0);
      return sb.toString();
   }

   @Override
   final void load(ThemeColors colors, boolean useCustomColor) {
      this.source = colors;
      this.putColor(0, this.source.orangeAccent, useCustomColor);
      this.putColor(1, this.source.tealTwo, useCustomColor);
      this.putColor(2, this.source.redFour, useCustomColor);
      this.putColor(3, this.source.greenThree, useCustomColor);
   }

   @Override
   public final ChartSeries newInstance() {
      AdvanceDeclineIndicator2 result;
      (result = new AdvanceDeclineIndicator2()).symbol = this.symbol;
      result.selected = this.selected;
      result.lineStyle = this.lineStyle;
      result.lineWidth = this.lineWidth;
      result.pointSize = this.pointSize;
      result.currentIndex = this.currentIndex;
      result.group = this.group;
      this.copyColorsTo(result);
      return result;
   }

   @Override
   final boolean isBar() {
      return true;
   }

   @Override
   final ArrayList getBuffer() {
      ArrayList<String> result = null;
      if (this.symbol != null && this.symbol.length() > 0) {
         (result = new ArrayList(1)).add(String.format("%sADVDEC", this.symbol));
      }

      return result;
   }

   @Override
   final String buildTitle() {
      String title = null;
      String s = "ABI";
      Asset asset = AssetCatalog.getItem(this.symbol);
      if (this.selected) {
         s = String.valueOf(s) + " Histograma";
      }

      if (asset != null) {
         if (asset.kind == 4) {
            title = asset.code;
         } else {
            String t;
            int pos;
            if ((pos = (t = asset.toString()).indexOf(": ")) != -1) {
               title = t.substring(pos + 2);
            }
         }
      }

      if (title != null) {
         s = String.format("%s (%s)", s, title);
      }

      return s;
   }

   @Override
   final String getLabelAt(int index) {
      String s = this.buildTitle();
      if (this.floatData != null && this.floatData[0].length > this.offset) {
         String t;
         s = String.format(t = "%s - [%,.*f]".replace("*", String.format("%d", index)), s, this.floatData[0][this.floatData[0].length - 1]);
      }

      return s;
   }

   @Override
   final boolean isWeighted() {
      return true;
   }

   @Override
   final void setFloatValues(float[] values) {
   }

   @Override
   final void setDoubleValues(double[] value) {
   }

   @Override
   final void setValueList(ArrayList list) {
      this.floatData = null;
      this.doubleData = (double[][])null;
      this.offset = 0;
      if (list != null && list.size() != 0) {
         this.floatData = new float[1][list.size()];
         ArrayList source = HistoryCache.getBars(String.format("%sADVDEC", this.symbol), this.type, this.index);
         float[] output = this.floatData[0];
         // source holds the advance/decline records, and list holds the chart bars. Output is
         // indexed by bar.
         if (list != null && source != null && list.size() != 0 && source.size() != 0 && output.length == list.size()) {
            try {
               int l = 0;
               int r = 0;
               int size;
               int[] maxDdowns = new int[size = list.size()];
               int[] ddowns = new int[size];

               // Float.MIN_VALUE marks bars not yet written; it survives only if an exception
               // stops the method before the final loop.
               for(int i = 0; i < output.length; ++i) {
                  output[i] = Float.MIN_VALUE;
               }

               // align the advance/decline records with the dates of the given bars
               while(l + 1 < list.size() && 0 < source.size() && ((TradeRecord)list.get(l + 1)).date.getTimeInMillis() <= ((TradeRecord)source.get(0)).date.getTimeInMillis()) {
                  ++l;
               }

               // Moves r to the latest record not after bar l, or keeps 0 if every record is
               // later. In the example r stays on the day-3 record.
               while(r + 1 < source.size() && l < list.size() && ((TradeRecord)source.get(r + 1)).date.getTimeInMillis() <= ((TradeRecord)list.get(l)).date.getTimeInMillis()) {
                  ++r;
               }

               // Each remaining bar takes record r's values before r advances for the next bar. In
               // the example, days 3 and 4 take the day-3 record and day 5 takes the day-5 record.
               while(l < list.size()) {
                  maxDdowns[l] = (int)((TradeRecord)source.get(r)).maxDrawdown;
                  ddowns[l] = ((TradeRecord)source.get(r)).count;
                  ++l;

                  while(r + 1 < source.size() && l < list.size() && ((TradeRecord)source.get(r + 1)).date.getTimeInMillis() <= ((TradeRecord)list.get(l)).date.getTimeInMillis()) {
                     ++r;
                  }
               }

               // Bars before the starting l were never assigned, so both ints stay 0 and their
               // output is 0. maxDrawdown is truncated to int before the subtraction.
               for(int i = 0; i < size; ++i) {
                  int value = maxDdowns[i] - ddowns[i];
                  output[i] = (float)value;
               }

               return;
            } catch (Exception e) {
               return;
            }
         }
      }

   }

   @Override
   final ArrayList computeValues(int index, int color) {
      ArrayList<PlotPoint> result = new ArrayList();
      if (this.chart != null && this.floatData != null && index >= this.offset && index < this.floatData[0].length) {
         double minValue = 0.0D;
         if (this.chart != null) {
            minValue = this.chart.minValue;
         }

         // In histogram mode, values at or above zero use color 1 and negative values use color 2.
         // Otherwise every bar uses color 0.
         if (this.selected) {
            Color normalColor = null;
            if ((double)this.floatData[0][index] >= 0.0D) {
               normalColor = this.getColor(1);
            } else {
               normalColor = this.getColor(2);
            }

            result.add(new PlotPoint((double)this.floatData[0][index], minValue, normalColor, this.chart.valueToCoord((double)this.floatData[0][index]), this.source.labelColor, color));
         } else {
            result.add(new PlotPoint((double)this.floatData[0][index], minValue, this.getColor(0), this.chart.valueToCoord((double)this.floatData[0][index]), this.source.labelColor, color));
         }
      }

      return result;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean horizontal) {
      return new ColorOptionsPanel(this, horizontal);
   }
}
