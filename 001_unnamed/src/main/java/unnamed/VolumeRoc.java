/*
 * Computes volume rate of change: for each bar, the percentage change of its volume against the
 * volume count bars earlier. Volume is read through MovingAverages.getVolume using the priceBasis
 * category. setValueList fills a single row of floatData, and computeValues and getLabelAt read
 * that row back for plotting and the legend text. toString and the string constructor round-trip
 * the settings under numeric keys, with the theme's notice color as the default line color.
 */
package unnamed;

import java.util.ArrayList;

final class VolumeRoc extends ChartSeries {
   /**
    * Selects which volume MovingAverages.getVolume reads from each record; it defaults to
    * Financeiro and is serialized under key 5.
    */
   ChartCategory priceBasis;

   VolumeRoc() {
      this.priceBasis = ChartCategory.Financeiro;
      this.init(9);
   }

   VolumeRoc(String serialized) {
      this.priceBasis = ChartCategory.Financeiro;
      this.init(9);
      String[] fields;
      if((fields = MovingAverages.splitFields(serialized)) != null && fields.length > 0) {
         // Pairs are read from index 2 on, skipping the leading key-0 pair; key 5 goes through
         // toChartCategory and key 6 sets the lock flag.
         for(int i = 2; i < fields.length - 1; i += 2) {
            if(fields[i].equals("1")) {
               this.count = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("2")) {
               this.setColor(0, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("3")) {
               this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("4")) {
               this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("5")) {
               this.priceBasis = MovingAverages.toChartCategory(MovingAverages.getInteger(fields[i + 1]));
            } else if(fields[i].equals("6")) {
               this.locked = MovingAverages.getBoolean(fields[i + 1]);
            } else if(fields[i].equals("30")) {
               this.group = MovingAverages.getInteger(fields[i + 1]);
            }
         }

      }
   }

   private void init(int period) {
      this.count = 9;
      this.factor = 29;
      this.allocateColors(1);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      if(this.source == null) {
         this.source = new ThemeColors();
      }

      // Key 5 stores priceBasis through fromChartCategory, which is the reverse of the
      // toChartCategory step in the string constructor.
      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.count, 9);
      MovingAverages.appendColorField(buffer, 2, this.getColor(0), this.source.noticeColor);
      MovingAverages.appendIntField(buffer, 3, this.lineStyle, 0);
      MovingAverages.appendIntField(buffer, 4, this.lineWidth, 0);
      MovingAverages.appendIntField(buffer, 5, MovingAverages.fromChartCategory(this.priceBasis), 0);
      MovingAverages.appendBooleanField(buffer, 6, this.locked, false);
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
      VolumeRoc copy;
      (copy = new VolumeRoc()).count = this.count;
      copy.priceBasis = this.priceBasis;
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
      String title = String.format("Volume ROC (%d)", new Object[]{Integer.valueOf(this.count)});
      return title;
   }

   @Override
   final String getLabelAt(int decimals) {
      String label = "Volume ROC";
      if(this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
         float last = this.floatData[0][this.floatData[0].length - 1];
         // The decimals count is put into the pattern, so for decimals 2 the pattern becomes "%s
         // (%d) - [%,.2f]" and prints the last bar's value with grouping.
         String format = "%s (%d) - [%,.*f]".replace("*", String.format("%d", new Object[]{Integer.valueOf(decimals)}));
         label = String.format(format, new Object[]{label, Integer.valueOf(this.count), Float.valueOf(last)});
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
   final void setValueList(ArrayList records) {
      this.floatData = null;
      this.doubleData = null;
      // Indices below offset are treated as warm-up: computeValues returns nothing for them and
      // getLabelAt needs more bars than offset.
      this.offset = this.count + 1;
      if(records != null && records.size() != 0) {
         int size = records.size();
         this.floatData = new float[1][size];
         int period = this.count;
         ChartCategory basis = this.priceBasis;
         float[] values = this.floatData[0];
         int last = size - 1;
         ArrayList list;
         if((list = records) != null && last < list.size()) {
            // percentage change of the volume against the value one period back
            for(int i = period; i <= last; ++i) {
               float current = MovingAverages.getVolume((TradeRecord)list.get(i), basis);
               float previous = MovingAverages.getVolume((TradeRecord)list.get(i - period), basis);
               // With a period of 9, a volume of 150 at bar 9 against 100 at bar 0 gives 50; a
               // zero earlier volume gives 0 instead of dividing by it, and bars before period
               // stay 0.
               values[i] = previous != 0.0F ? (current - previous) / previous * 100.0F : 0.0F;
            }

         }
      }
   }

   @Override
   final ArrayList computeValues(int index, int position) {
      ArrayList values = new ArrayList();
      // Without a chart or data, or for an index in the warm-up or past the end, the list comes
      // back empty.
      if(this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
         double maxValue = 0.0D;
         if(this.chart != null) {
            Chart chart = this.chart;
            maxValue = chart.maxValue;
         }

         // One point per bar, drawn in color slot 0 at the chart coordinate of the value and
         // labeled with the theme's label color.
         PlotPoint label = new PlotPoint(this.floatData[0][index], maxValue, this.colors[0], this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position);
         values.add(label);
      }

      return values;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean editable) {
      return new VolumeSettingsPanel(this, editable);
   }
}
