/*
 * Builds a volume-at-price histogram for charting as a sub-chart series with no legend and no
 * per-bar values. The setters and computeValues do no work, so buildProfile is the only
 * computation. It splits the price span of a record range into priceLevels bands, sums each
 * record's volume into an up or down bucket per band, and scales the buckets against the busiest
 * band. Settings round-trip through toString and the string constructor under numeric keys, with
 * theme colors from load as defaults.
 */
package unnamed;

import java.util.ArrayList;

final class VolumeProfile extends ChartSeries {
   /**
    * Number of price bands; the serialized default is also 12, and buildProfile sizes its result
    * from it.
    */
   int priceLevels = 12;

   VolumeProfile() {
      this.init();
   }

   VolumeProfile(String serialized) {
      this.init();
      String[] fields;
      if((fields = MovingAverages.splitFields(serialized)) != null && fields.length > 0) {
         // Keys and values alternate, so the loop steps by two and starts at index 2, which skips
         // the leading pair that toString writes as key 0; unknown keys are ignored.
         for(int i = 2; i < fields.length - 1; i += 2) {
            if(fields[i].equals("1")) {
               this.priceLevels = MovingAverages.getInteger(fields[i + 1]);
            } else if(fields[i].equals("2")) {
               this.setColor(0, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("3")) {
               this.setColor(1, MovingAverages.getColor(fields[i + 1]));
            } else if(fields[i].equals("30")) {
               this.group = MovingAverages.getInteger(fields[i + 1]);
            }
         }

      }
   }

   private void init() {
      this.factor = 65;
      this.allocateColors(2);
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      if(this.source == null) {
         this.source = new ThemeColors();
      }

      // The keys written here (1, 2, 3, 30) are the ones the string constructor reads back, each
      // passed with its default value.
      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.priceLevels, 12);
      MovingAverages.appendColorField(buffer, 2, this.getColor(0), this.source.greenPale);
      MovingAverages.appendColorField(buffer, 3, this.getColor(1), this.source.redPale);
      MovingAverages.appendIntField(buffer, 30, this.group, 0);
      return buffer.toString();
   }

   @Override
   final void load(ThemeColors theme, boolean replace) {
      this.source = theme;
      // Slot 0 takes the pale green and slot 1 the pale red; the theme kept in source also
      // supplies the defaults toString compares against.
      this.putColor(0, this.source.greenPale, replace);
      this.putColor(1, this.source.redPale, replace);
   }

   @Override
   public final ChartSeries newInstance() {
      VolumeProfile copy;
      (copy = new VolumeProfile()).priceLevels = this.priceLevels;
      copy.group = this.group;
      this.copyColorsTo(copy);
      return copy;
   }

   @Override
   final String buildTitle() {
      String title = "Volume no Preço";
      return title;
   }

   @Override
   final String getLabelAt(int decimals) {
      String label = "Volume no Preço";
      return label;
   }

   @Override
   final boolean isSub() {
      return true;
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
   }

   /**
    * Returns one row per price band, holding its lower bound, upper bound, up volume and down
    * volume, for records from index from (inclusive) to to (exclusive). Null comes back for null
    * records, an out-of-range bound, any exception, or when every band is empty, as with from
    * equal to to.
    */
   final float[][] buildProfile(ArrayList records, int from, int to) {
      if(records == null) {
         return null;
      } else if(from >= 0 && from <= records.size()) {
         if(to >= 0 && to <= records.size()) {
            try {
               // Float.MIN_VALUE marks "not set yet", so the first record always sets both min and
               // max.
               float min = Float.MIN_VALUE;
               float max = Float.MIN_VALUE;
               float[][] profile = new float[this.priceLevels][4];

               TradeRecord record;
               for(int i = from; i < to; ++i) {
                  record = (TradeRecord)records.get(i);
                  if(min == Float.MIN_VALUE || min > record.finalCapital) {
                     min = record.finalCapital;
                  }

                  if(max == Float.MIN_VALUE || max < record.finalCapital) {
                     max = record.finalCapital;
                  }
               }

               // For example, with 12 bands, min 10 and max 22, the step is 1: band 0 is [10,11),
               // band 1 is [11,12), and so on up to band 11.
               float step = (max - min) / (float)this.priceLevels;
               float low = min;
               float high = min + step;
               float peak = Float.MIN_VALUE;

               for(int level = 0; level < this.priceLevels; ++level) {
                  // the top level also takes prices equal to its upper bound
                  boolean lastLevel = level == this.priceLevels - 1;
                  float upVolume = 0.0F;
                  float downVolume = 0.0F;
                  if(lastLevel) {
                     // The top band is clamped to max so that sums of floating-point steps cannot
                     // leave the highest price outside every band.
                     high = max;
                  }
                  profile[level][0] = low;
                  profile[level][1] = high;

                  for(int j = from; j < to; ++j) {
                     record = (TradeRecord)records.get(j);
                     if(!lastLevel && record.finalCapital >= low && record.finalCapital < high || lastLevel && record.finalCapital >= low && record.finalCapital <= high) {
                        // The price is finalCapital and the volume is maxDrawdown; a record with a
                        // return of zero or more counts as up volume.
                        if(record.getReturnPercent() >= 0.0F) {
                           upVolume += record.maxDrawdown;
                        } else {
                           downVolume += record.maxDrawdown;
                        }
                     }
                  }

                  profile[level][2] = upVolume;
                  profile[level][3] = downVolume;
                  low += step;
                  high += step;
                  // Peak is the largest up-plus-down total over all bands, which the scaling step
                  // below divides by.
                  if(peak == Float.MIN_VALUE || peak < upVolume + downVolume) {
                     peak = upVolume + downVolume;
                  }
               }

               // Scaling sets the busiest band's total to 1, so a band with up 20 and down 5
               // against a peak of 50 becomes 0.4 and 0.1.
               if(peak != Float.MIN_VALUE && peak > 0.0F) {
                  for(int level = 0; level < this.priceLevels; ++level) {
                     profile[level][2] = profile[level][2] / peak;
                     profile[level][3] = profile[level][3] / peak;
                  }

                  return profile;
               } else {
                  return null;
               }
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   @Override
   final ArrayList computeValues(int index, int position) {
      return null;
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean editable) {
      return new VolumeBlocksPanel(this, editable);
   }
}
