/*
 * Holds a chart drawing as a ChartSeries that produces no value series of its own. calculatePoints
 * reads a ChartElement by its type code, derives a list of Point2 lines from the element's prices,
 * sets kind and stores the element's text in data. buildTitle turns kind and sourceName into a
 * label. toString writes the settings as numbered key/value fields, and the string constructor
 * reads keys 1 to 20, the same numbers toString writes. newInstance copies the settings into a
 * fresh object that has its own points list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Every ChartSeries value hook below is empty or returns null or an empty string, so the drawing's
 * state lives only in the fields and the points list.
 */
final class BreakoutDrawing extends ChartSeries {
   /**
    * Drawing type picked by calculatePoints, from 0 to 11; -1 means no recognised drawing, and it
    * is the only input buildTitle uses to choose the name.
    */
   int kind = -1;
   /**
    * Text of the last ChartElement handled by calculatePoints, or whatever key 3 held in the
    * parsed string.
    */
   String data = "";
   String sourceName = "";
   /**
    * Point2 entries: one per level line for the level-based kinds, or a base line plus derived
    * lines for the geometric ones; null until parsed or calculated.
    */
   ArrayList points;
   int indexShift = 0;
   String indexName = "";
   /**
    * This and the later settings, except sourceName, are only parsed, copied and written in this
    * class.
    */
   boolean heikinAshi = false;
   boolean smoothed = false;
   int lineWidth2 = 5;
   MovingAverageType smoothingMethod;
   boolean renko;
   int sizeMode = 0;
   int priceField = 0;
   int atrPeriod;
   float boxSize;
   boolean rangeChart;
   int rangeKind;
   boolean withHighLow;
   boolean useClose;
   boolean dropIncomplete;

   @Override
   final void load(ThemeColors colorScheme, boolean flag) {
      this.source = colorScheme;
   }

   /**
    * These defaults match the default arguments toString passes for most keys, and the string
    * constructor starts from the same values.
    */
   BreakoutDrawing() {
      this.factor = 97;
      this.smoothingMethod = MovingAverageType.Exponencial;
      this.renko = false;
      this.atrPeriod = 14;
      this.boxSize = 1.0F;
      this.rangeChart = false;
      this.rangeKind = 0;
      this.withHighLow = true;
      this.useClose = true;
      this.dropIncomplete = true;
   }

   /**
    * Defaults are set first so that any key missing from the text keeps its default value.
    */
   BreakoutDrawing(String source) {
      this.factor = 97;
      this.smoothingMethod = MovingAverageType.Exponencial;
      this.renko = false;
      this.atrPeriod = 14;
      this.boxSize = 1.0F;
      this.rangeChart = false;
      this.rangeKind = 0;
      this.withHighLow = true;
      this.useClose = true;
      this.dropIncomplete = true;
      String[] fields;
      // Fields alternate key and value. Starting at index 2 skips the first pair, which is where
      // toString writes key 0. Stopping at length-1 drops a trailing key that has no value, and
      // unknown keys are ignored.
      if ((fields = MovingAverages.splitFields(source)) != null && fields.length > 0) {
         for(int index = 2; index < fields.length - 1; index += 2) {
            if (fields[index].equals("1")) {
               this.kind = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("2")) {
               // Key 2 holds the points joined by "/", as toString writes them; each piece is
               // handed to the Point2 string constructor.
               String listText = MovingAverages.getString(fields[index + 1]);
               String[] pointTexts;
               if ((pointTexts = listText.split("/")) != null && pointTexts.length > 0) {
                  this.points = new ArrayList();

                  for(int j = 0; j < pointTexts.length; ++j) {
                     this.points.add(new Point2(pointTexts[j]));
                  }
               }
            } else if (fields[index].equals("3")) {
               this.data = MovingAverages.getString(fields[index + 1]);
            } else if (fields[index].equals("4")) {
               this.heikinAshi = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("5")) {
               this.smoothed = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("6")) {
               this.lineWidth2 = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("7")) {
               this.smoothingMethod = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[index + 1]));
            } else if (fields[index].equals("8")) {
               this.indexName = MovingAverages.getString(fields[index + 1]);
            } else if (fields[index].equals("9")) {
               this.sourceName = MovingAverages.getString(fields[index + 1]);
            } else if (fields[index].equals("10")) {
               this.renko = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("11")) {
               this.sizeMode = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("12")) {
               this.priceField = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("13")) {
               this.atrPeriod = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("14")) {
               this.boxSize = MovingAverages.getFloat(fields[index + 1]);
            } else if (fields[index].equals("15")) {
               this.rangeChart = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("16")) {
               this.rangeKind = MovingAverages.getInteger(fields[index + 1]);
            } else if (fields[index].equals("17")) {
               this.dropIncomplete = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("18")) {
               this.useClose = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("19")) {
               this.withHighLow = MovingAverages.getBoolean(fields[index + 1]);
            } else if (fields[index].equals("20")) {
               this.indexShift = MovingAverages.getInteger(fields[index + 1]);
            }
         }

      }
   }

   /**
    * Rebuilds points from one ChartElement and sets kind from element.type; retracement supplies
    * the percentage lists only for types 10 and 11.
    */
   final void calculatePoints(ChartElement element, FibonacciRetracement retracement) {
      try {
         if (this.points != null) {
            // The list is cleared in place; newInstance gives each copy its own list, so copies
            // keep their points.
            this.points.clear();
         } else {
            this.points = new ArrayList();
         }

         // Type 4 adds a point only when offset is -1. Otherwise the list stays empty and kind
         // keeps its earlier value, so the data update at the end still runs if that value was not
         // -1.
         if (element.type == 4) {
            if (element.offset == -1) {
               Point2 point = new Point2();
               point.y1 = (float) element.y1;
               this.points.add(point);
               this.kind = 0;
            }
         } else {
            double value;
            if (element.type == 10) {
               // With no retracement or no levels, nothing is added and kind is not changed,
               // because kind is set only inside the loop.
               if (retracement != null && retracement.levels != null && retracement.levels.length > 0) {
                  value = element.y1;
                  double range = element.y2 - value;

                  for(int j = 0; j < retracement.levels.length; ++j) {
                     // Levels are percentages of the y1-to-y2 span measured from y1: y1=100,
                     // y2=200 and level 61.8 give 100 + 100*61.8/100 = 161.8. y2 keeps the raw
                     // percentage.
                     double level = value + (range * (double) retracement.levels[j] / 100.0D);
                     Point2 point = new Point2();
                     point.y1 = (float) level;
                     point.y2 = retracement.levels[j];
                     this.points.add(point);
                     this.kind = 1;
                  }
               }
            } else if (element.type == 11) {
               if (retracement != null && retracement.extensions != null && retracement.extensions.length > 0) {
                  double first = element.y1;
                  double second = element.y2;
                  double third = element.extra3;
                  value = first - second;

                  for(int j = 0; j < retracement.extensions.length; ++j) {
                     // Extensions are percentages of the y1-y2 swing, projected down from extra3.
                     // With y1=120, y2=100, extra3=110 and 161.8, the line sits at 110 -
                     // 20*161.8/100 = 77.64.
                     double level = third - (value * (double) retracement.extensions[j] / 100.0D);
                     Point2 point = new Point2();
                     point.y1 = (float) level;
                     point.y2 = retracement.extensions[j];
                     this.points.add(point);
                     this.kind = 2;
                  }
               }
            } else if (element.type == 26) {
               // element.levels are plain multiples with no division by 100, projected away from
               // y1: y1=100, y2=110 and level 2 give 100 - 10*2 = 80.
               if (element.levels != null && element.levels.length > 0) {
                  value = element.y1;
                  double range = element.y2 - value;

                  for(int j = 0; j < element.levels.length; ++j) {
                     double level = value - (range * (double) element.levels[j]);
                     Point2 point = new Point2();
                     point.y1 = (float) level;
                     this.points.add(point);
                     this.kind = 3;
                  }
               }
            } else if (element.type == 3) {
               // A single line: both dates, both prices, the two auto offsets and the options
               // count are copied unchanged.
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = (float) element.y2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = element.options;
               this.points.add(point);
               this.kind = 4;
            } else if (element.type == 6) {
               // The second channel line is the first moved by y1 - extra: y1=100 and extra=95
               // give shift 5, so the copy runs from 105 to y2+5.
               float shift = (float) (element.y1 - element.extra);
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = (float) element.y2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = element.options;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) (element.y1 + (double) shift);
               point.y2 = (float) (element.y2 + (double) shift);
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = element.options;
               this.points.add(point);
               this.kind = 5;
            } else if (element.type == 13) {
               value = element.y2;
               // Fan lines all start at y1 and end at 38.2%, 50% and 61.8% of the height below the
               // higher of y1 and y2: y1=100, y2=150 give 130.9, 125 and 119.1.
               float height = (float) Math.abs(value - element.y1);
               value = element.y1;
               float level382 = (float) Math.max(value, element.y2) - height * 0.382F;
               value = element.y1;
               float level50 = (float) Math.max(value, element.y2) - height * 0.5F;
               value = element.y1;
               float level618 = (float) Math.max(value, element.y2) - height * 0.618F;
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = (float) element.y2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               // The fan lines set count to 1 instead of copying element.options.
               point.count = 1;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = level382;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = level50;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = level618;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               this.kind = 6;
            } else if (element.type == 19) {
               value = element.y2;
               float height = (float) Math.abs(value - element.y1);
               value = element.y1;
               // Speed lines end one third and two thirds of the height below the higher price:
               // y1=90, y2=120 give 110 and 100.
               float oneThird = (float) Math.max(value, element.y2) - height * 0.33333334F;
               value = element.y1;
               float twoThirds = (float) Math.max(value, element.y2) - height * 0.6666667F;
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = (float) element.y2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = oneThird;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = twoThirds;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               this.kind = 7;
            } else if (element.type == 18) {
               value = element.y2;
               // The median line is copied once shifted down and once shifted up. With y2=110 and
               // extra3=100 the shift is 10, so the copies run 10 below and 10 above.
               float shift = (float) (value - element.extra3);
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1;
               point.y2 = (float) element.y2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               // Point order is median line, then the copy shifted down, then the copy shifted up.
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1 - shift;
               point.y2 = (float) element.y2 - shift;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.y1 = (float) element.y1 + shift;
               point.y2 = (float) element.y2 + shift;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = 1;
               this.points.add(point);
               this.kind = 8;
            } else if (element.type == 17) {
               // Types 17, 16 and 20 keep only dates and counts, and their prices stay at Point2's
               // defaults; type 20 also leaves the auto offsets unset.
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = element.options;
               this.points.add(point);
               this.kind = 9;
            } else if (element.type == 16) {
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.lowerLimit = element.autoOffset1;
               point.upperLimit = element.autoOffset2;
               point.count = element.options;
               this.points.add(point);
               this.kind = 10;
            } else if (element.type == 20) {
               Point2 point = new Point2();
               point.startDate = element.date1;
               point.endDate = element.date2;
               point.count = element.options;
               this.points.add(point);
               this.kind = 11;
            } else {
               // Any other type clears kind, and the return below then leaves data and the element
               // untouched, even though points was already emptied.
               this.kind = -1;
            }
         }

         if (this.kind == -1) {
            return;
         }

         // Clearing value and raising dirty comes before toString, so the element is serialized in
         // that reset state and stored in data.
         element.value = null;
         element.dirty = true;
         this.data = element.toString();
      } catch (Exception e) {
      }
   }

   @Override
   final void setDoubleValues(double[] values) {
   }

   @Override
   final ArrayList computeValues(int from, int to) {
      return null;
   }

   @Override
   final void setValueList(ArrayList values) {
   }

   @Override
   final void setFloatValues(float[] values) {
   }

   @Override
   final String getLabelAt(int index) {
      return "";
   }

   @Override
   final IndicatorOptionsPanel createLegend(boolean flag) {
      return null;
   }

   @Override
   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      StringBuffer pointsText = new StringBuffer();
      // Points are joined with "/", the separator the string constructor splits on.
      if (this.points != null && this.points.size() > 0) {
         for(int index = 0; index < this.points.size(); ++index) {
            if (index > 0) {
               pointsText.append("/");
            }

            pointsText.append(((Point2)this.points.get(index)).toString());
         }
      }

      // Key 0 holds the code derived from factor; the string constructor never reads this pair and
      // always sets factor to 97.
      MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
      MovingAverages.appendIntField(buffer, 1, this.kind, -1);
      MovingAverages.appendStringField(buffer, 2, pointsText.toString(), "");
      MovingAverages.appendStringField(buffer, 3, this.data, "");
      MovingAverages.appendBooleanField(buffer, 4, this.heikinAshi, false);
      MovingAverages.appendBooleanField(buffer, 5, this.smoothed, false);
      MovingAverages.appendIntField(buffer, 6, this.lineWidth2, 5);
      // The smoothing method is written as its integer code and read back under key 7 through
      // toMovingAverageType.
      MovingAverages.appendIntField(buffer, 7, MovingAverages.fromMovingAverageType(this.smoothingMethod), 1);
      MovingAverages.appendStringField(buffer, 8, this.indexName, "");
      MovingAverages.appendStringField(buffer, 9, this.sourceName, "");
      MovingAverages.appendBooleanField(buffer, 10, this.renko, false);
      MovingAverages.appendIntField(buffer, 11, this.sizeMode, 0);
      MovingAverages.appendIntField(buffer, 12, this.priceField, 0);
      MovingAverages.appendIntField(buffer, 13, this.atrPeriod, 14);
      // Box size is written with the percent formatter but read back with getFloat.
      MovingAverages.appendPercentField(buffer, 14, this.boxSize, 1.0F);
      MovingAverages.appendBooleanField(buffer, 15, this.rangeChart, false);
      MovingAverages.appendIntField(buffer, 16, this.rangeKind, 0);
      MovingAverages.appendBooleanField(buffer, 17, this.dropIncomplete, true);
      MovingAverages.appendBooleanField(buffer, 18, this.useClose, true);
      MovingAverages.appendBooleanField(buffer, 19, this.withHighLow, true);
      MovingAverages.appendIntField(buffer, 20, this.indexShift, 0);
      return buffer.toString();
   }

   @Override
   public final ChartSeries newInstance() {
      // The colour scheme stored by load is not copied, so the copy holds whatever the no-argument
      // constructor leaves in source.
      BreakoutDrawing copy;
      (copy = new BreakoutDrawing()).data = this.data;
      // The copy gets its own points list holding the same entries, and its factor comes from the
      // no-argument constructor.
      copy.points = this.points == null ? null : new ArrayList(this.points);
      copy.sourceName = this.sourceName;
      copy.kind = this.kind;
      copy.indexName = this.indexName;
      copy.heikinAshi = this.heikinAshi;
      copy.indexShift = this.indexShift;
      copy.smoothed = this.smoothed;
      copy.smoothingMethod = this.smoothingMethod;
      copy.lineWidth2 = this.lineWidth2;
      copy.renko = this.renko;
      copy.sizeMode = this.sizeMode;
      copy.priceField = this.priceField;
      copy.atrPeriod = this.atrPeriod;
      copy.boxSize = this.boxSize;
      copy.rangeChart = this.rangeChart;
      copy.rangeKind = this.rangeKind;
      copy.withHighLow = this.withHighLow;
      copy.useClose = this.useClose;
      copy.dropIncomplete = this.dropIncomplete;
      return copy;
   }

   @Override
   final String buildTitle() {
      String name = "";
      // A kind outside 0 to 11 leaves the name empty, so the title ends with ": ".
      if (this.kind == 0) {
         name = "Reta Horizontal";
      } else if (this.kind == 1) {
         name = "Preço de Fibonacci";
      } else if (this.kind == 2) {
         name = "Projeção de Fibonacci";
      } else if (this.kind == 3) {
         name = "Risco/Ganho";
      } else if (this.kind == 4) {
         name = "Reta";
      } else if (this.kind == 5) {
         name = "Canal";
      } else if (this.kind == 6) {
         name = "Fibonacci Fan";
      } else if (this.kind == 7) {
         name = "Speed Lines";
      } else if (this.kind == 8) {
         name = "Andrew\u00b4s Pitchfork";
      } else if (this.kind == 9) {
         name = "Quadrant Lines";
      } else if (this.kind == 10) {
         name = "Tirone Levels";
      } else if (this.kind == 11) {
         name = "Regressão Linear";
      }

      String source;
      if (this.sourceName != null && this.sourceName.length() != 0) {
         // use the source series title without its parameter list
         ChartSeries series = MovingAverages.createSeries(this.sourceName);
         String title = series.buildTitle();
         // A title such as "X (9)" becomes "X"; a title without "(" is used whole.
         int cut = title.indexOf("(");
         if (cut != -1) {
            title = title.substring(0, cut).trim();
         }
         source = String.format(" (%s)", title);
      } else {
         // With no source series set, a fixed price label is used as the source.
         source = " (Preço)";
      }
      // Yields the form "Rompimento (source): name".
      return String.format("Rompimento%s: %s", source, name);
   }
}
