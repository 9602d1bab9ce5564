/*
 * Plots one line whose values are filled by SeriesScale.computeSmoothedPrices from the record list
 * and the configured period. The output has one row and no warm-up offset, so computeValues can
 * plot from the first bar. The title is always "VWAP" with no legend, and the series reports
 * itself as a candle series. Settings round-trip through toString and the string constructor under
 * numeric keys, with the theme's notice color as the default line color.
 */
package unnamed;

import java.util.ArrayList;

final class Vwap extends ChartSeries {
   /**
    * Passed unchanged to SeriesScale.computeSmoothedPrices; it is stored under key 1 with a
    * default of 0.
    */
   int period = 0;
   /**
    * Used both as the fixed chart title and as the start of the legend label.
    */
   private String title = "VWAP";

   Vwap() {
      this.init();
   }

   Vwap(String serialized) {
      this.init();
      String[] fields;
      if((fields = MovingAverages.splitFields(serialized)) != null && fields.length > 0) {
         // Pairs are read from index 2, skipping the leading key-0 pair; key 5 here is the lock
         // flag.
         for(int i = 2; i < fields.length - 1; i += 2) {
            if(fields[i].equals("1")) {
               this.period = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("2")) {
               this.setColor(0, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("3")) {
               this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("4")) {
               this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("5")) {
               this.locked = MovingAverages.getBoolean(fields[i + 1]);
            } else if(fields[i].equals("30")) {
               this.group = MovingAverages.getInteger(fields[i + 1]);
            }
         }

      }
   }

   private void init() {
      this.factor = 60;
      this.allocateColors(1);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      if(this.source == null) {
         this.source = new ThemeColors();
      }

      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      // Key 1 carries period, matching what the string constructor reads back.
      MovingAverages.appendIntField(buffer, 1, this.period, 0);
      MovingAverages.appendColorField(buffer, 2, this.getColor(0), this.source.noticeColor);
      MovingAverages.appendIntField(buffer, 3, this.lineStyle, 0);
      MovingAverages.appendIntField(buffer, 4, this.lineWidth, 0);
      MovingAverages.appendBooleanField(buffer, 5, this.locked, false);
      MovingAverages.appendIntField(buffer, 30, this.group, 0);
      return buffer.toString();
   }

   @Override
   final void load(ThemeColors theme, boolean replace) {
      this.source = theme;
      this.putColor(0, this.source.noticeColor, replace);
   }

   @Override
   public final ChartSeries newInstance() {
      Vwap copy;
      (copy = new Vwap()).period = this.period;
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
      return this.title;
   }

   @Override
   final String getLabelAt(int decimals) {
      String label = this.title;
      // For decimals 3 the pattern becomes "%s - [%,.3f]", which prints the last bar's value after
      // the title.
      if(this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
         float last = this.floatData[0][this.floatData[0].length - 1];
         String format = "%s - [%,.*f]".replace("*", String.format("%d", new Object[]{Integer.valueOf(decimals)}));
         label = String.format(format, new Object[]{label, Float.valueOf(last)});
      }

      return label;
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
   final void setFloatValues(float[] values) {
   }

   @Override
   final void setDoubleValues(double[] values) {
   }

   @Override
   final void setValueList(ArrayList records) {
      this.floatData = null;
      this.doubleData = null;
      // Offset stays 0, so every index that has data can be plotted and labeled.
      this.offset = 0;
      if(records != null && records.size() != 0) {
         int last;
         // The call gets the last index, the period and the single output row, which is sized to
         // the record count, so the row is filled for the whole list in one call.
         SeriesScale.computeSmoothedPrices(records, last = records.size() - 1, this.period, (this.floatData = new float[1][last + 1])[0]);
      }
   }

   @Override
   final ArrayList computeValues(int index, int position) {
      ArrayList values = new ArrayList();
      // An index outside the row, or a missing chart or data, gives an empty list instead of a
      // point.
      if(this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
         double maxValue = 0.0D;
         if(this.chart != null) {
            Chart chart = this.chart;
            maxValue = chart.maxValue;
         }

         PlotPoint label = new PlotPoint(this.floatData[0][index], maxValue, this.colors[0], this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position);
         values.add(label);
      }

      return values;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean editable) {
      return new PeriodSettingsPanel(this, editable);
   }
}
