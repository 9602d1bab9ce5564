/*
 * Computes a parabolic stop-and-reverse track over a list of TradeRecord bars and draws each point
 * in one of two colors, depending on whether it lies at or above the bar midpoint or below it.
 * Settings are read from a field-coded string in the constructor and written back by toString with
 * the same codes, and newInstance copies them into a fresh series. setValueList fills floatData[0]
 * with SAR values and floatData[1] with midpoints. getFlags, getDefaultColor and computeValues all
 * read those two rows, so setValueList must run before any of them yields anything.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ParabolicSar extends ChartSeries
{
 /**
  * Acceleration the track starts with and falls back to after every reversal; the default is 0.02.
  */
 float initialAcceleration;
 /**
  * Amount added to the acceleration each time a new extreme is reached; the default is 0.02.
  */
 float accelerationStep;
 /**
  * Upper limit on the acceleration; the default is 0.2.
  */
 float maxAcceleration;

 ParabolicSar()
 {
  initDefaults(0.02f, 0.02f, 0.2f);
 }

 ParabolicSar(final String id)
 {
  initDefaults(0.02f, 0.02f, 0.2f);
  final String[] tokens;
  // Pairs begin at index 2: each even index holds a field code and the next index holds its value,
  // and the loop bound skips a trailing code that has no value.
  if ((tokens = MovingAverages.splitFields(id)) == null || tokens.length <= 0) return;
  for (int i = 2; i < tokens.length - 1; i += 2)
  {
   if (tokens[i].equals("1")) initialAcceleration = MovingAverages.getFloat(tokens[i + 1]);
   else if (tokens[i].equals("2")) accelerationStep = MovingAverages.getFloat(tokens[i + 1]);
   else if (tokens[i].equals("3")) maxAcceleration = MovingAverages.getFloat(tokens[i + 1]);
   else if (tokens[i].equals("4")) setColor(0, MovingAverages.getColor(tokens[i + 1]));
   else if (tokens[i].equals("5")) setColor(1, MovingAverages.getColor(tokens[i + 1]));
   else if (tokens[i].equals("6")) precision = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("7")) locked = MovingAverages.getBoolean(tokens[i + 1]);
   else if (tokens[i].equals("30")) group = MovingAverages.getInteger(tokens[i + 1]);
  }
 }

 /**
  * Always sets 0.02, 0.02 and 0.2 whatever arguments are passed, then series code 28 and two color
  * slots.
  */
 private void initDefaults(final float second, final float third, final float fourth)
 {
  initialAcceleration = 0.02f;
  accelerationStep = 0.02f;
  maxAcceleration = 0.2f;
  factor = 28;
  allocateColors(2);
 }

 public final String toString()
 {
  final StringBuffer buf;
  buf = new StringBuffer();
  // A theme must exist because the color defaults below are read from it.
  if (source == null) source = new ThemeColors();
  // The field codes here match the ones the string constructor parses, so this text can be passed
  // back to it.
  MovingAverages.appendIntField(buf,  0, MovingAverages.codeToIndex(factor), -1);
  MovingAverages.appendPercentField(buf,  1, initialAcceleration, 0.02f);
  MovingAverages.appendPercentField(buf,  2, accelerationStep, 0.02f);
  MovingAverages.appendPercentField(buf,  3, maxAcceleration, 0.20f);
  MovingAverages.appendColorField(buf,  4, getColor(0), source.blueAccent);
  MovingAverages.appendColorField(buf,  5, getColor(1), source.orangeTwo);
  MovingAverages.appendIntField(buf,  6, precision, 2);
  MovingAverages.appendBooleanField(buf,  7, locked, false);
  MovingAverages.appendIntField(buf, 30, group, 0);
  return buf.toString();
 }

 final void load(final ThemeColors m, final boolean z)
 {
  source = m;
  // Slot 0 colors points whose SAR is below the midpoint, and slot 1 colors points at or above it.
  putColor(0, source.blueAccent, z);
  putColor(1, source.orangeTwo, z);
 }

 final boolean isLegendVisible()
 {
  return false;
 }

 final boolean isCandle()
 {
  return true;
 }

 final boolean isInteractive()
 {
  return true;
 }

 public final ChartSeries newInstance()
 {
  final ParabolicSar p;
  (p = new ParabolicSar()).initialAcceleration = initialAcceleration;
  p.accelerationStep = accelerationStep;
  p.maxAcceleration = maxAcceleration;
  p.precision = precision;
  p.locked = locked;
  p.currentIndex = currentIndex;
  p.group = group;
  copyColorsTo(p);
  return p;
 }

 final String buildTitle()
 {
  // When the start value equals the step, only step and maximum are shown; otherwise all three are
  // shown.
  if (initialAcceleration == accelerationStep) return String.format("Parabólico SAR (%,.2f %,.2f)", new Object[]{
     Float.valueOf(accelerationStep), Float.valueOf(maxAcceleration)});
  else return String.format("Parabólico SAR (%,.2f %,.2f %,.2f)", new Object[]{
    Float.valueOf(initialAcceleration), Float.valueOf(accelerationStep), Float.valueOf(maxAcceleration)});
 }

 final String getLabelAt(final int precision)
 {
  String id = "";
  if (floatData != null && floatData.length > 0 && floatData[0].length > 0)
  {
   if (initialAcceleration == accelerationStep)
   {
    final String s;
    // The * becomes the precision digits, so precision 3 prints the last SAR value as %,.3f.
    id = String.format(s = "Parabólico SAR (%,.2f %,.2f) - [%,.*f]".replace("*", String.format("%d", new Object[]{
      Integer.valueOf(precision)})), new Object[]{
      Float.valueOf(accelerationStep), Float.valueOf(maxAcceleration),
      Float.valueOf(floatData[0][floatData[0].length - 1]),});
   } else
   {
    final String s;
    id = String.format(s = "Parabólico SAR (%,.2f %,.2f %,.2f) - [%,.*f]".replace("*", String.format("%d", new Object[]{
      Integer.valueOf(precision)})), new Object[]{
      Float.valueOf(initialAcceleration), Float.valueOf(accelerationStep), Float.valueOf(maxAcceleration),
      Float.valueOf(floatData[0][floatData[0].length - 1])});
   }
  }
  return id;
 }

 final boolean[] getFlags()
 {
  if (floatData != null)
  {
   final int n;
   // Each flag is true where the midpoint is at or above the SAR of the same bar; data is read
   // only when floatData is set.
   flags = new boolean[n = floatData[0].length];
   for (int i = 0; i < n; ++i)
    flags[i] = floatData[1][i] >= floatData[0][i];
  }
  return flags;
 }

 final void setFloatValues(final float[] values)
 {
 }

 final void setDoubleValues(final double[] values)
 {
 }

 final void setValueList(final ArrayList records)
 {
  // Cleared first so that an empty or null list leaves no stale values behind.
  floatData = null;
  doubleData = null;
  offset = 0;
  if (records == null || records.size() == 0) return;
  final int n;
  floatData = new float[2][(n = records.size())];
  final float initial = initialAcceleration;
  final float acceleration = accelerationStep;
  final float max = maxAcceleration;
  final float[] result = floatData[0];
  float x = initial;
  float previousAcceleration = acceleration;
  float previousMax = max;
  final int n1 = n - 1;
  if (records != null && n1 < records.size())
  {
   float value = x;
   float spar = Float.MAX_VALUE;
   float fpar = Float.MIN_VALUE;
   int trend;
   float sar;
   float extremePoint;
   TradeRecord tr;
   TradeRecord firstRecord = tr = (TradeRecord) records.get(0);
   TradeRecord record = tr;
   // Picks the starting trend. Trend 1 starts the SAR at the close with the open as its extreme,
   // and trend 2 starts it at the open with the close as its extreme.
   if (tr.finalCapital >= record.getMidpoint())
   {
    trend = 1;
    extremePoint = record.open;
    result[0] = sar = record.close;
   } else
   {
    trend = 2;
    extremePoint = record.close;
    sar = record.open;
    result[0] = sar;
   }
   // Bar 0 keeps the starting SAR, so it is not checked against itself; its open and close are
   // the first extremes.
   fpar = record.open;
   spar = record.close;
   for (int j = 1; j <= n1; ++j)
   {
    boolean reverse;
    reverse = false;
    final TradeRecord tr0 = (TradeRecord) records.get(j);
    final TradeRecord tradeRecord;
    // fpar keeps the highest open and spar the lowest close seen since the start or the last
    // reversal.
    if ((tradeRecord = tr0).open > fpar) fpar = tradeRecord.open;
    if (tradeRecord.close < spar) spar = tradeRecord.close;
    // Moves the SAR toward the extreme by the current acceleration: with sar 10, extreme 12 and
    // value 0.02, the new sar is 10.04.
    sar = sar + value * (extremePoint - sar);
    // In trend 1 a close below the SAR flips to trend 2 and the SAR jumps to the highest open. The
    // extreme and spar restart at this close, fpar is set to Float.MIN_VALUE so the next positive
    // open replaces it, and the acceleration goes back to its start value.
    if (trend == 1 && tradeRecord.close < sar)
    {
     trend = 2;
     sar = fpar;
     extremePoint = spar = tradeRecord.close;
     fpar = Float.MIN_VALUE;
     value = x;
     reverse = true;
    } else if (trend == 2 && tradeRecord.open > sar)
    {
     trend = 1;
     sar = spar;
     extremePoint = fpar = tradeRecord.open;
     spar = Float.MAX_VALUE;
     value = x;
     reverse = true;
    }
    if (!reverse)
    {
     if (trend == 1 && extremePoint < fpar)
     {
      extremePoint = fpar;
      // A new extreme raises the acceleration by the step, capped at the maximum. For example,
      // 0.18 + 0.02 = 0.20 is not below 0.2, so the value becomes 0.2.
      if (value + acceleration < previousMax) value = value + acceleration;
      else value = previousMax;
     } else if (trend == 2 && extremePoint > spar)
     {
      extremePoint = spar;
      if (value + acceleration < previousMax) value = value + acceleration;
      else value = previousMax;
     }
     // Bounds the SAR by earlier bars: in trend 2 it is kept at least at the previous open, in
     // trend 1 at most at the previous close. Because of else-if, the bar two back is checked only
     // when the previous bar does not apply.
     if (trend == 2)
     {
      if (j > 0 && sar < (record = (TradeRecord) records.get(j - 1)).open) sar = ((TradeRecord) records.get(j - 1)).open;
      else if (j > 1 && sar < (record = (TradeRecord) records.get(j - 2)).open) sar = ((TradeRecord) records.get(j - 2)).open;
     } else if (trend == 1)
     {
      if (j > 0 && sar > (record = (TradeRecord) records.get(j - 1)).close) sar = ((TradeRecord) records.get(j - 1)).close;
      else if (j > 1 && sar > (record = (TradeRecord) records.get(j - 2)).close) sar = ((TradeRecord) records.get(j - 2)).close;
     }
    }
    result[j] = sar;
   }
  }
  {
   // The second row holds the bar midpoints that every color and flag decision compares against.
   for (int i = 0; i < records.size(); ++i)
    floatData[1][i] = ((TradeRecord) records.get(i)).getMidpoint();
  }
 }

 final Color getDefaultColor(final int i)
 {
  Color c;
  c = null;
  if (floatData != null && floatData.length >= 2 && i >= offset && i < floatData[0].length)
  {
   // A SAR at or above the midpoint uses color 1; anything else uses color 0.
   if (floatData[0][i] >= floatData[1][i]) c = getColor(1);
   else c = getColor(0);
  }
  return c;
 }

 final ArrayList computeValues(final int i, final int level)
 {
  final ArrayList list;
  list = new ArrayList();
  if (chart != null && floatData != null && floatData.length >= 2 && i >= offset && i < floatData[0].length)
  {
   double minY;
   minY = 0.0;
   if (chart != null) minY = chart.maxValue;
   Color c;
   if (floatData[0][i] >= floatData[1][i]) c = getColor(1);
   else c = getColor(0);
   list.add(new PlotPoint(floatData[0][i], minY, c, chart.valueToCoord(floatData[0][i]), source.labelColor, level));
  }
  return list;
 }

 final IndicatorOptionsPanel createLegend(final boolean value)
 {
  return new ParabolicSarPanel(this, value);
 }
}
