/*
 * Computes a two-line indicator labeled "Alta" and "Baixa", each line being a count-bar sum of
 * absolute open/close moves divided by the sum of MovingAverages.trueRange over the same bars.
 * With selected set it becomes a histogram: both rows hold the difference of the lines, values are
 * weighted rather than numeric, and points are colored by sign. setValueList fills floatData,
 * which getFlags, getLabelAt and computeValues then read. Settings, including sourceIndex and
 * pointSize, round-trip through toString and the string constructor, and theme colors come from
 * load.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class Vortex extends ChartSeries {
   /**
    * Legend labels for the two lines; getDisplayName appends the same words when sourceIndex is 0
    * or 1.
    */
   private String[] labels = new String[]{"Alta", "Baixa"};

   Vortex() {
      this.init(14);
   }

   Vortex(String serialized) {
      this.init(14);
      String[] fields;
      if((fields = MovingAverages.splitFields(serialized)) != null && fields.length > 0) {
         // Keys run from 1 to 10 plus 30, read in pairs from index 2 so the leading key-0 pair is
         // skipped; key 8 is the histogram flag stored in selected.
         for(int i = 2; i < fields.length - 1; i += 2) {
            if(fields[i].equals("1")) {
               this.count = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("2")) {
               this.setColor(0, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("3")) {
               this.setColor(1, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("4")) {
               this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("5")) {
               this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("6")) {
               this.sourceIndex = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("7")) {
               this.setColor(2, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("8")) {
               this.selected = MovingAverages.getBoolean(fields[i + 1]);
            } else if(fields[i].equals("9")) {
               this.pointSize = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("10")) {
               this.locked = MovingAverages.getBoolean(fields[i + 1]);
            } else if(fields[i].equals("30")) {
               this.group = MovingAverages.getInteger(fields[i + 1]);
            }
         }

      }
   }

   private void init(int period) {
      this.count = 14;
      this.factor = 51;
      this.allocateColors(3);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      if(this.source == null) {
         this.source = new ThemeColors();
      }

      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.count, 14);
      MovingAverages.appendColorField(buffer, 2, this.getColor(0), this.source.greenBright);
      MovingAverages.appendColorField(buffer, 3, this.getColor(1), this.source.redBright);
      MovingAverages.appendIntField(buffer, 4, this.lineStyle, 0);
      MovingAverages.appendIntField(buffer, 5, this.lineWidth, 0);
      // A sourceIndex of -1 is the default, and for that value getDisplayName adds no suffix.
      MovingAverages.appendIntField(buffer, 6, this.sourceIndex, -1);
      MovingAverages.appendColorField(buffer, 7, this.getColor(2), this.source.infoColor);
      MovingAverages.appendBooleanField(buffer, 8, this.selected, false);
      MovingAverages.appendIntField(buffer, 9, this.pointSize, 0);
      MovingAverages.appendBooleanField(buffer, 10, this.locked, false);
      MovingAverages.appendIntField(buffer, 30, this.group, 0);
      return buffer.toString();
   }

   @Override
   final void load(ThemeColors theme, boolean replace) {
      this.source = theme;
      this.putColor(0, this.source.greenBright, replace);
      this.putColor(1, this.source.redBright, replace);
      this.putColor(2, this.source.infoColor, replace);
   }

   @Override
   public final ChartSeries newInstance() {
      Vortex copy;
      (copy = new Vortex()).count = this.count;
      copy.selected = this.selected;
      copy.lineStyle = this.lineStyle;
      copy.lineWidth = this.lineWidth;
      copy.pointSize = this.pointSize;
      copy.sourceIndex = this.sourceIndex;
      copy.locked = this.locked;
      copy.currentIndex = this.currentIndex;
      copy.group = this.group;
      this.copyColorsTo(copy);
      return copy;
   }

   @Override
   final String[] getLabels() {
      return this.labels;
   }

   @Override
   final String getDisplayName() {
      // Only sourceIndex values 0 and 1 add a suffix; for example, count 14 with sourceIndex 1
      // gives "Vortex (14) [Baixa]".
      String name = this.buildTitle();
      if(this.sourceIndex == 0) {
         name = (new StringBuilder(name)).append(" [Alta]").toString();
      } else if(this.sourceIndex == 1) {
         name = (new StringBuilder(name)).append(" [Baixa]").toString();
      }

      return name;
   }

   @Override
   final String buildTitle() {
      String suffix = "";
      if(this.selected) {
         suffix = " Histograma";
      }

      String title = String.format("Vortex%s (%d)", new Object[]{suffix, Integer.valueOf(this.count)});
      return title;
   }

   @Override
   final String getLabelAt(int decimals) {
      String label = this.buildTitle();
      // In histogram mode only row 0's last value is shown, since both rows are equal; otherwise
      // the last values of both lines are printed side by side.
      if(this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
         float first = this.floatData[0][this.floatData[0].length - 1];
         String format;
         String formatted;
         if(this.selected) {
            format = "%s - [%,.*f]".replace("*", String.format("%d", new Object[]{Integer.valueOf(decimals)}));
            formatted = String.format(format, new Object[]{label, Float.valueOf(first)});
         } else {
            float second = this.floatData[1][this.floatData[1].length - 1];
            format = "%s - [%,.*f  %,.*f]".replace("*", String.format("%d", new Object[]{Integer.valueOf(decimals)}));
            formatted = String.format(format, new Object[]{label, Float.valueOf(first), Float.valueOf(second)});
         }

         label = formatted;
      }

      return label;
   }

   @Override
   final boolean isNumeric() {
      // The histogram is reported as weighted and not numeric, the line mode the other way round,
      // as isWeighted below shows.
      if(this.selected) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   final boolean isWeighted() {
      if(this.selected) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   final boolean[] getFlags() {
      // Each flag is true when the bar is non-negative: in histogram mode that is the stored
      // difference, otherwise row 0 minus row 1 is computed here. With null floatData the previous
      // flags array is returned unchanged.
      if(this.floatData != null) {
         int length = this.floatData[0].length;
         this.flags = new boolean[length];

         for(int i = 0; i < length; ++i) {
            float value;
            if(this.selected) {
               value = this.floatData[0][i];
            } else {
               value = this.floatData[0][i] - this.floatData[1][i];
            }

            this.flags[i] = value >= 0.0F;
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
   final void setValueList(ArrayList records) {
      this.floatData = null;
      this.doubleData = null;
      this.offset = this.count + 1;
      if(records != null && records.size() != 0) {
         int size = records.size();
         this.floatData = new float[2][size];
         int period = this.count;
         float[][] data = this.floatData;
         int last = size - 1;
         ArrayList list;
         if((list = records) != null && last < list.size()) {
            // These arrays are indexed like the records; index 0 keeps 0 because it has no
            // previous bar.
            float[] trueRanges = new float[last + 1];
            float[] upMoves = new float[last + 1];
            float[] downMoves = new float[last + 1];

            for(int i = 1; i <= last; ++i) {
               TradeRecord current = (TradeRecord)list.get(i);
               TradeRecord previous = (TradeRecord)list.get(i - 1);
               // Each bar compares against the previous one: the range uses the previous
               // finalCapital, the up move is |open − previous close| and the down move is |close
               // − previous open|.
               trueRanges[i] = MovingAverages.trueRange(current.open, current.close, previous.finalCapital);
               upMoves[i] = Math.abs(current.open - previous.close);
               downMoves[i] = Math.abs(current.close - previous.open);
            }

            // Each output bar sums the last period bars; with a period of 14, bar 15 sums indices
            // 2 to 15. It is the first bar computed and equals the offset of count + 1, so earlier
            // bars stay 0 and are never plotted.
            for(int i = period + 1; i <= last; ++i) {
               float rangeSum = 0.0F;
               float upSum = 0.0F;
               float downSum = 0.0F;

               for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                  rangeSum += trueRanges[j];
                  upSum += upMoves[j];
                  downSum += downMoves[j];
               }

               // A zero range sum would divide by zero, so both lines are set to 0 for that bar.
               if(rangeSum != 0.0F) {
                  data[0][i] = upSum / rangeSum;
                  data[1][i] = downSum / rangeSum;
               } else {
                  data[0][i] = 0.0F;
                  data[1][i] = 0.0F;
               }
            }

         }

         // histogram mode keeps the difference of both lines in each row
         if(this.selected) {
            for(int i = 0; i < size; ++i) {
               // For example, lines of 1.2 and 0.9 give 0.3 in both rows, so code that reads
               // either row sees the histogram value.
               float difference = this.floatData[0][i] - this.floatData[1][i];
               this.floatData[0][i] = difference;
               this.floatData[1][i] = difference;
            }
         }

      }
   }

   @Override
   final ArrayList computeValues(int index, int position) {
      ArrayList values = new ArrayList();
      // The check needs both rows and skips warm-up bars below offset, so an empty list means
      // nothing to draw at that index.
      if(this.chart != null && this.floatData != null && this.floatData.length >= 2 && index >= this.offset && index < this.floatData[0].length) {
         double maxValue = 0.0D;
         if(this.chart != null) {
            Chart chart = this.chart;
            maxValue = chart.maxValue;
         }

         PlotPoint label;
         if(this.selected) {
            // A histogram bar is drawn in slot 0 when non-negative and in slot 1 when negative.
            Color color = this.floatData[0][index] >= 0.0D?this.getColor(0):this.getColor(1);
            label = new PlotPoint(this.floatData[0][index], maxValue, color, this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position);
            values.add(label);
         } else {
            // In line mode row 0 always uses slot 0 and row 1 slot 1, giving two points per bar.
            label = new PlotPoint(this.floatData[0][index], maxValue, this.getColor(0), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position);
            values.add(label);
            label = new PlotPoint(this.floatData[1][index], maxValue, this.getColor(1), this.chart.valueToCoord(this.floatData[1][index]), this.source.labelColor, position);
            values.add(label);
         }
      }

      return values;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean editable) {
      return new LevelsSettingsPanel(this, editable);
   }
}
