/*
 * Plain data holder for one labelled curve point, built by CurveSeries.addPoint.
 */
package unnamed;

final class CurvePoint {
   String label = "";
   int index = 0;
   float xValue = 0.0F;
   float yValue = 0.0F;
   float weight = 0.0F;
}
