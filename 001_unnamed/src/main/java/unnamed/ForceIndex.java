/*
 * Computes a Force Index oscillator from TradeRecord bars into a single float row and draws it
 * either as a two-colour histogram when selected or as a line with a companion moving average from
 * getDerived. setValueList multiplies the price change over smoothingPeriod bars by each bar's
 * maxDrawdown field, divides the whole series by a power of ten chosen from the latest bar, then
 * smooths it with an exponential average over count bars. Settings travel through toString and the
 * String constructor as numbered key/value pairs, and load supplies the theme colours used for
 * drawing.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ForceIndex extends ChartSeries {
   /**
    * Colour of the derived moving average; load sets it from the theme only while it is null or
    * when reset is true.
    */
   private Color lineColor = null;
   /**
    * Number of bars between the two prices compared in setValueList; it also adds to offset.
    */
   int smoothingPeriod = 1;
   /**
    * Selects which price of each record MovingAverages.getPrice returns; stored as an integer code
    * under key 10.
    */
   PriceSource priceSource;

   ForceIndex() {
      this.priceSource = PriceSource.Fechamento;
      // Sets count to 13, factor to 37 and four colour slots before any parsed field can override
      // them.
      this.initDefaults(13, false);
   }

   ForceIndex(String text) {
      this.priceSource = PriceSource.Fechamento;
      this.initDefaults(13, false);
      String[] fields = MovingAverages.splitFields(text);
      if (fields != null && fields.length > 0) {
         // Pairs are read as key then value from the second pair on; key 10 turns an integer code
         // into a PriceSource, key 11 sets the lag, and unknown keys are skipped.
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
               this.priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[index + 1]));
            } else if (fields[index].equals("11")) {
               this.smoothingPeriod = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("12")) {
               this.locked = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("30")) {
               this.group = MovingAverages.getInteger(fields[index + 1]);
            }
         }
      }

   }

   private void initDefaults(int period, boolean showHistogram) {
      this.count = 13;
      this.selected = false;
      this.factor = 37;
      this.allocateColors(4);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      if (this.source == null) {
         this.source = new ThemeColors();
      }

      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.count, 13);
      MovingAverages.appendBooleanField(buffer, 2, this.selected, false);
      MovingAverages.appendColorField(buffer, 3, this.getColor(0), this.source.noticeColor);
      MovingAverages.appendColorField(buffer, 4, this.getColor(1), this.source.tealThree);
      MovingAverages.appendColorField(buffer, 5, this.getColor(2), this.source.redFive);
      MovingAverages.appendColorField(buffer, 6, this.getColor(3), this.source.greenFour);
      MovingAverages.appendIntField(buffer, 7, this.lineStyle, 0);
      MovingAverages.appendIntField(buffer, 8, this.lineWidth, 0);
      MovingAverages.appendIntField(buffer, 9, this.pointSize, 0);
      // PriceSource is written as its integer code; every key here must match the constructor, for
      // example smoothingPeriod under 11 with default 1.
      MovingAverages.appendIntField(buffer, 10, MovingAverages.fromPriceSource(this.priceSource), 0);
      MovingAverages.appendIntField(buffer, 11, this.smoothingPeriod, 1);
      MovingAverages.appendBooleanField(buffer, 12, this.locked, false);
      MovingAverages.appendIntField(buffer, 30, this.group, 0);
      return buffer.toString();
   }

   @Override
   final void load(ThemeColors colors, boolean reset) {
      this.source = colors;
      this.putColor(0, this.source.noticeColor, reset);
      this.putColor(1, this.source.tealThree, reset);
      this.putColor(2, this.source.redFive, reset);
      this.putColor(3, this.source.greenFour, reset);
      // lineColor is a plain field rather than a slot, so the reset rule is applied here: a colour
      // already set survives unless reset is true.
      if (this.lineColor == null || reset) {
         this.lineColor = this.source.dangerColor;
      }

   }

   @Override
   public final ChartSeries newInstance() {
      // Copies every setting, lineColor and priceSource included, plus the colour slots; floatData
      // is not copied here.
      ForceIndex copy = new ForceIndex();
      copy.lineColor = this.lineColor;
      copy.priceSource = this.priceSource;
      copy.count = this.count;
      copy.smoothingPeriod = this.smoothingPeriod;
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
      String suffix = "";
      if (this.selected) {
         suffix = " Histograma";
      }

      // With selected true, count 13 and smoothingPeriod 1 this gives "Force Index Histograma
      // (13,1)".
      return String.format("Force Index%s (%d,%d)", suffix, this.count, this.smoothingPeriod);
   }

   @Override
   final String getLabelAt(int decimals) {
      String suffix = "";
      String label = "Force Index";
      if (this.selected) {
         suffix = " Histograma";
      }

      if (this.floatData != null && this.floatData[0].length > this.offset) {
         label = String.format("Force Index%s (%d,%d) - [%,.*f]".replace("*", String.format("%d", decimals)), suffix, this.count, this.smoothingPeriod, this.floatData[0][this.floatData[0].length - 1]);
      }

      return label;
   }

   @Override
   final boolean isWeighted() {
      return true;
   }

   @Override
   final ChartSeries getDerived() {
      // In line mode the companion is a 5-bar arithmetic average on priceSource drawn in
      // lineColor; histogram mode returns null, so no extra series is added.
      return !this.selected ? new MovingAverage(5, MovingAverageType.Aritmetica, this.priceSource, this.lineColor) : null;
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
      // Drawing and labelling start at count + smoothingPeriod, after the lag and the smoothing
      // have data to work on.
      this.offset = this.count + this.smoothingPeriod;
      if (list != null && list.size() != 0) {
         int size = list.size();
         this.floatData = new float[1][size];
         int period = this.count;
         int lag = this.smoothingPeriod;
         PriceSource price = this.priceSource;
         float[] values = this.floatData[0];
         int last = size - 1;
         if (list != null && last < list.size()) {
            float[] forces = new float[last + 1];

            int index;
            // Bars before lag have no earlier bar to compare and stay 0. Example with lag 1:
            // prices 10 then 12 and a maxDrawdown of 500 give (12 - 10) * 500 = 1000.
            for(index = lag; index <= last; ++index) {
               TradeRecord current = (TradeRecord)list.get(index);
               TradeRecord previous = (TradeRecord)list.get(index - lag);
               float change = MovingAverages.getPrice(current, price) - MovingAverages.getPrice(previous, price);
               forces[index] = change * current.maxDrawdown;
            }

            // Only the latest force decides the scale, so earlier bars can still exceed 100 after
            // the division.
            index = forces.length - 1;
            float divisor = 1.0F;

            // scale down by powers of ten until the latest value is at most 100
            for(int step = 0; Math.abs(forces[index] / divisor) > 100.0F && step < 10; divisor *= 10.0F) {
               // At most ten steps run, so the divisor stops at 10^10 however large the value is.
               // In the example, 1000 exceeds 100, the divisor becomes 10, and 100 no longer
               // exceeds 100, so the forces are divided by 10.
               ++step;
            }

            // One divisor for the whole series keeps the sizes of bars relative to each other.
            for(index = 1; index <= last; ++index) {
               forces[index] /= divisor;
            }

            // Exponential smoothing over count bars writes straight into floatData[0].
            MovingAverages.smoothSeries(forces, last, period, MovingAverageType.Exponencial, values);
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

         // Histogram mode colours values at or above zero with colour 1 and negative ones with
         // colour 2; line mode uses colour 0 for every bar.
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
      return new MomentumPanel(this, enabled);
   }
}
