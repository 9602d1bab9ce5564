/*
 * Stores a curve in two forms: a list of labelled CurvePoint objects filled through addPoint and
 * read back by index, and parallel xValues and yValues arrays used for piecewise linear lookup.
 * getInterpolated evaluates the array form at the stored input, so setXValues, setYValues and
 * setInput must be called before it. The remaining fields are range and scale settings, and each
 * percentage setter clamps its value to 0 to 100 on write.
 */
package unnamed;

import java.util.ArrayList;

final class CurveSeries {
   int seriesId = 0;
   private ArrayList points = new ArrayList();
   String name = null;
   float xMin = 0.0F;
   float yMin = 0.0F;
   float input = 0.0F;
   float xMax = 0.0F;
   float yMax = 0.0F;
   float scale = 0.0F;
   float pctA = 0.0F;
   float pctB = 0.0F;
   float pctC = 0.0F;
   float pctD = 0.0F;
   float pctE = 0.0F;
   float offset = 0.0F;
   float[] xValues = null;
   float[] yValues = null;

   final void setSeriesId(int seriesId) {
      this.seriesId = seriesId;
   }

   final int getPointCount() {
      // Guarded because addPoint recreates the list lazily, so an absent list reports zero points.
      return this.points != null ? this.points.size() : 0;
   }

   final void addPoint(String label, int index, float xValue, float yValue, float weight) {
      CurvePoint point = new CurvePoint();
      point.label = label;
      point.index = index;
      point.xValue = xValue;
      point.yValue = yValue;
      point.weight = weight;
      if (this.points == null) {
         this.points = new ArrayList();
      }

      this.points.add(point);
   }

   final CurvePoint getPoint(int index) {
      CurvePoint point = null;
      // Negative or too-large indexes return null instead of throwing.
      if (this.points != null && index >= 0 && index < this.points.size()) {
         point = (CurvePoint)this.points.get(index);
      }

      return point;
   }

   final void setName(String name) {
      this.name = name;
   }

   final float getXMin() {
      return this.xMin;
   }

   final void setXMin(float value) {
      this.xMin = value;
   }

   /**
    * Reads and writes the same xMin field as getXMin and setXMin, so the two pairs are
    * interchangeable.
    */
   final float getXMinValue() {
      return this.xMin;
   }

   final void setXMinValue(float value) {
      this.xMin = value;
   }

   final float getYMin() {
      return this.yMin;
   }

   final void setYMin(float value) {
      this.yMin = value;
   }

   final void setInput(float value) {
      this.input = value;
   }

   final float getXMax() {
      return this.xMax;
   }

   final void setXMax(float value) {
      this.xMax = value;
   }

   final float getYMax() {
      return this.yMax;
   }

   final void setYMax(float value) {
      this.yMax = value;
   }

   final float getScale() {
      return this.scale;
   }

   final void setScale(float value) {
      this.scale = value;
   }

   final void setOffset(float value) {
      this.offset = value;
   }

   final void setPctA(float value) {
      // Clamps into 0 to 100, so -5 is stored as 0 and 120 as 100; the other four percentage
      // setters apply the same rule.
      if (value < 0.0F) {
         value = 0.0F;
      } else if (value > 100.0F) {
         value = 100.0F;
      }

      this.pctA = value;
   }

   final void setPctB(float value) {
      if (value < 0.0F) {
         value = 0.0F;
      } else if (value > 100.0F) {
         value = 100.0F;
      }

      this.pctB = value;
   }

   final void setPctC(float value) {
      if (value < 0.0F) {
         value = 0.0F;
      } else if (value > 100.0F) {
         value = 100.0F;
      }

      this.pctC = value;
   }

   final void setPctD(float value) {
      if (value < 0.0F) {
         value = 0.0F;
      } else if (value > 100.0F) {
         value = 100.0F;
      }

      this.pctD = value;
   }

   final void setPctE(float value) {
      if (value < 0.0F) {
         value = 0.0F;
      } else if (value > 100.0F) {
         value = 100.0F;
      }

      this.pctE = value;
   }

   final int getSampleCount() {
      // Uses the shorter of the two arrays, so mismatched lengths never report more pairs than
      // both arrays can supply.
      return this.xValues != null && this.yValues != null ? Math.min(this.xValues.length, this.yValues.length) : 0;
   }

   final void setXValues(float[] xValues) {
      this.xValues = xValues;
   }

   final void setYValues(float[] yValues) {
      this.yValues = yValues;
   }

   final float getInterpolated() {
      return this.interpolate(this.input);
   }

   // Linear interpolation over the segment of xValues that contains x
   final float interpolate(float x) {
      // Any x below the first or above the last xValues entry matches no segment and yields 0.
      float result = 0.0F;

      // Every segment is tested and a later match overwrites an earlier one; at a shared
      // breakpoint both segments give the same value. Example: xValues {2, 4}, yValues {10, 20}
      // and x = 3 give dx = -2, slope = 5, intercept = 0 and result 15.
      for(int i = 1; i < this.xValues.length; ++i) {
         float x0 = this.xValues[i - 1];
         float x1 = this.xValues[i];
         if (x >= x0 && x <= x1) {
            // yValues must be at least as long as xValues, since index i is bounded only by
            // xValues.
            float y0 = this.yValues[i - 1];
            float y1 = this.yValues[i];
            float dx;
            if (x0 != x1) {
               dx = x0 - x1;
            } else {
               // For a zero-width segment x equals x0, so the line evaluates to y0 whatever slope
               // results.
               dx = 1.0F;
            }

            float slope = (y0 - y1) / dx;
            float intercept = y0 - slope * x0;
            result = slope * x + intercept;
         }
      }

      return result;
   }
}
