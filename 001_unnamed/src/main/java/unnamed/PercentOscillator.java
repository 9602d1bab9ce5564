/*
 * Computes a percentage oscillator over prices or volumes: the short moving average minus the long
 * one, divided by the long one, times 100. The string constructor and toString share field codes
 * 1–15 and 30, and newInstance copies every setting into a new object. setValueList fills
 * floatData[0] and sets offset. computeValues then turns each index past offset into a PlotPoint,
 * colored by sign in histogram mode or with line color 0 otherwise. getDerived adds a 9-period
 * exponential average drawn in themeColor, which load assigns.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class PercentOscillator extends ChartSeries implements ValueProvider
{

 /**
  * Color given to the derived signal average; load sets it from dangerColor when it is unset or
  * when its flag is true.
  */
 private Color themeColor;
 /**
  * Line color chosen from sourceType; load stores it into color slot 0.
  */
 private Color color;
 /** 0 = price, otherwise volume. */
 int sourceType;
 /**
  * Short averaging period, 12 by default.
  */
 int shortPeriod;
 /**
  * Long averaging period, 26 by default.
  */
 int longPeriod;
 /**
  * Which volume series is averaged when sourceType is not 0.
  */
 ChartCategory volumeType;
 MovingAverageType movingAverageType;
 /**
  * Which price field is averaged when sourceType is 0.
  */
 PriceSource priceField;

 PercentOscillator()
 {
  themeColor = null;
  color = null;
  sourceType = 0;
  volumeType = ChartCategory.Financeiro;
  movingAverageType = MovingAverageType.Exponencial;
  priceField = PriceSource.Fechamento;
  initDefaults(12, 26);
 }

 PercentOscillator(final int historyFactor)
 {
  themeColor = null;
  color = null;
  sourceType = 0;
  volumeType = ChartCategory.Financeiro;
  movingAverageType = MovingAverageType.Exponencial;
  priceField = PriceSource.Fechamento;
  initDefaults(12, 26);
  // The volume variant forces sourceType to 1, so the line color becomes noticeColor; the int
  // argument is not read.
  sourceType = 1;
  if (sourceType == 0) color = ThemePalette.blueTwo;
  else if (sourceType == 1) color = ThemePalette.noticeColor;
 }

 PercentOscillator(final String indicatorName)
 {
  themeColor = null;
  color = null;
  sourceType = 0;
  volumeType = ChartCategory.Financeiro;
  movingAverageType = MovingAverageType.Exponencial;
  priceField = PriceSource.Fechamento;
  initDefaults(12, 26);
  final String[] tokens;
  if ((tokens = MovingAverages.splitFields(indicatorName)) == null || tokens.length <= 0) return;
  // Token pairs are read the same way as in ParabolicSar: a code at each even index from 2,
  // followed by its value.
  for (int i = 2; i < tokens.length - 1; i += 2)
  {
   if (tokens[i].equals("1")) shortPeriod = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("2")) longPeriod = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("3")) movingAverageType = MovingAverages.toMovingAverageType(MovingAverages.getInteger(tokens[i + 1]));
   else if (tokens[i].equals("4")) priceField = MovingAverages.toPriceSource(MovingAverages.getInteger(tokens[i + 1]));
   else if (tokens[i].equals("5")) volumeType = MovingAverages.toChartCategory(MovingAverages.getInteger(tokens[i + 1]));
   else if (tokens[i].equals("6")) setColor(0, MovingAverages.getColor(tokens[i + 1]));
   else if (tokens[i].equals("7")) setColor(1, MovingAverages.getColor(tokens[i + 1]));
   else if (tokens[i].equals("8")) lineStyle = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("9")) lineWidth = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("10")) sourceType = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("11")) selected = MovingAverages.getBoolean(tokens[i + 1]);
   else if (tokens[i].equals("12")) pointSize = MovingAverages.getInteger(tokens[i + 1]);
   else if (tokens[i].equals("13")) setColor(2, MovingAverages.getColor(tokens[i + 1]));
   else if (tokens[i].equals("14")) setColor(3, MovingAverages.getColor(tokens[i + 1]));
   else if (tokens[i].equals("15")) locked = MovingAverages.getBoolean(tokens[i + 1]);
   else if (tokens[i].equals("30")) group = MovingAverages.getInteger(tokens[i + 1]);
  }
 }

 /**
  * Always sets periods 12 and 26 whatever arguments are passed, then series code 41 and four color
  * slots.
  */
 private void initDefaults(final int second, final int third)
 {
  shortPeriod = 12;
  longPeriod = 26;
  color = ThemePalette.blueTwo;
  factor = 41;
  allocateColors(4);
 }

 public final String toString()
 {
  final StringBuffer buf;
  buf = new StringBuffer();
  if (source == null) source = new ThemeColors();
  MovingAverages.appendIntField(buf,  0, MovingAverages.codeToIndex(factor), -1);
  MovingAverages.appendIntField(buf,  1, shortPeriod, 12);
  MovingAverages.appendIntField(buf,  2, longPeriod, 26);
  MovingAverages.appendIntField(buf,  3, MovingAverages.fromMovingAverageType(movingAverageType), 1);
  MovingAverages.appendIntField(buf,  4, MovingAverages.fromPriceSource(priceField), 0);
  MovingAverages.appendIntField(buf,  5, MovingAverages.fromChartCategory(volumeType), 0);
  MovingAverages.appendColorField(buf,  6, getColor(0), null);
  MovingAverages.appendColorField(buf,  7, getColor(1), source.tealTwo);
  MovingAverages.appendIntField(buf,  8, lineStyle, 0);
  MovingAverages.appendIntField(buf,  9, lineWidth, 0);
  MovingAverages.appendIntField(buf, 10, sourceType, 0);
  MovingAverages.appendBooleanField(buf, 11, selected, false);
  MovingAverages.appendIntField(buf, 12, pointSize, 0);
  MovingAverages.appendColorField(buf, 13, getColor(2), source.redFour);
  MovingAverages.appendColorField(buf, 14, getColor(3), source.greenThree);
  MovingAverages.appendBooleanField(buf, 15, locked, false);
  MovingAverages.appendIntField(buf, 30, group, 0);
  return buf.toString();
 }

 final void load(final ThemeColors c, final boolean flag)
 {
  source = c;
  // The else binds to the inner if, so color is re-chosen from the theme only when flag is true;
  // with flag false it keeps its earlier value.
  if (flag) if (sourceType == 0) color = source.blueTwo;
  else if (sourceType == 1) color = source.noticeColor;
  putColor(0, color, flag);
  putColor(1, source.tealTwo, flag);
  putColor(2, source.redFour, flag);
  putColor(3, source.greenThree, flag);
  if (themeColor == null || flag) themeColor = source.dangerColor;
 }

 final boolean isWeighted()
 {
  return true;
 }

 public final int getValue()
 {
  return sourceType;
 }

 public final ChartSeries newInstance()
 {
  final PercentOscillator p;
  (p = new PercentOscillator()).themeColor = themeColor;
  p.sourceType = sourceType;
  p.shortPeriod = shortPeriod;
  p.longPeriod = longPeriod;
  p.movingAverageType = movingAverageType;
  p.priceField = priceField;
  p.volumeType = volumeType;
  p.selected = selected;
  p.lineStyle = lineStyle;
  p.lineWidth = lineWidth;
  p.pointSize = pointSize;
  p.locked = locked;
  p.currentIndex = currentIndex;
  p.group = group;
  copyColorsTo(p);
  return p;
 }

 final String buildTitle()
 {
  final String s;
  if (sourceType == 0) s = "Preço";
  else s = "Volume";
  final String s1;
  if (selected) s1 = "Histograma";
  else s1 = "";
  // Period 12 and 26 on prices with histogram off gives "Preço Percentual Oscilador  (12,26)",
  // with two spaces where the empty mode text sits.
  return String.format("%s Percentual Oscilador %s (%d,%d)", new Object[]{
    s, s1, Integer.valueOf(shortPeriod), Integer.valueOf(longPeriod)});
 }

 final String getLabelAt(final int precision)
 {
  String id = buildTitle();
  // The value is appended only when there are more entries than offset, and it is always the last
  // computed entry.
  if (floatData != null && floatData.length > 0 && floatData[0].length > offset)
  {
   final float value;
   final String s;
   id = String.format(s = "%s - [%,.*f]".replace("*", String.format("%d", Integer.valueOf(precision))), id, Float.valueOf(value = floatData[0][floatData[0].length - 1]));
  }
  return id;
 }

 final ChartSeries getDerived()
 {
  return new MovingAverage(9, MovingAverageType.Exponencial, PriceSource.Fechamento, themeColor);
 }

 final void setFloatValues(final float[] values)
 {
 }

 final void setDoubleValues(final double[] values)
 {
 }

 final void setValueList(final ArrayList records)
 {
  floatData = null;
  doubleData = null;
  // Offset is the longer period, so computeValues skips the warm-up indices. It is set before the
  // empty check, so it holds even when there is no data.
  offset = Math.max(shortPeriod, longPeriod);
  if (records == null || records.size() == 0) return;
  final int n;
  floatData = new float[1][(n = records.size())];
  final float[] result = floatData[0];
  final int lastIndex = n - 1;
  final ArrayList dates = records;
  if (dates != null && lastIndex < dates.size())
  {
   final float shortMovingAverage[] = new float[lastIndex + 1];
   final float longMovingAverage[] = new float[lastIndex + 1];
   float sourceValues[];
   if (sourceType == 0)
    sourceValues = MovingAverages.extractPrices(dates, priceField);
   else sourceValues = MovingAverages.extractVolumes(dates, volumeType);
   // VolumeAdjusted averages use Financeiro volumes as weights; every other type goes through
   // smoothSeries with the chosen averaging type.
   if (movingAverageType != MovingAverageType.VolumeAdjusted)
   {
    MovingAverages.smoothSeries(sourceValues, lastIndex, shortPeriod, movingAverageType, shortMovingAverage);
    MovingAverages.smoothSeries(sourceValues, lastIndex, longPeriod, movingAverageType, longMovingAverage);
   } else
   {
    final float volumes[];
    volumes = MovingAverages.extractVolumes(dates, ChartCategory.Financeiro);
    MovingAverages.volumeWeightedAverage(sourceValues, volumes, lastIndex, shortPeriod, shortMovingAverage);
    MovingAverages.volumeWeightedAverage(sourceValues, volumes, lastIndex, longPeriod, longMovingAverage);
   }
   final int max;
   max = Math.max(shortPeriod, longPeriod);
   // Indices up to the longer period, or where either average is Float.MIN_VALUE or the long one
   // is zero, get Float.MIN_VALUE. Otherwise, for example, short 105 and long 100 give (105 − 100)
   // / 100 × 100 = 5.
   for (int i = 0; i <= lastIndex; ++i)
    if (i <= max || shortMovingAverage[i] == Float.MIN_VALUE || longMovingAverage[i] == Float.MIN_VALUE || longMovingAverage[i] == 0.0f) result[i] = Float.MIN_VALUE;
    else result[i] = (shortMovingAverage[i] - longMovingAverage[i]) / longMovingAverage[i] * 100.0f;
  }
 }

 final ArrayList computeValues(final int i, final int level)
 {
  final ArrayList list;
  list = new ArrayList();
  if (chart != null && floatData != null && i >= offset && i < floatData[0].length)
  {
   double minY;
   minY = 0.0;
   if (chart != null) minY = chart.maxValue;
   // In histogram mode, values at or above zero use color 1 and negative values use color 2.
   if (selected)
   {
    Color c;
    if (floatData[0][i] >= 0.0D) c = getColor(1);
    else c = getColor(2);
    list.add(new PlotPoint(floatData[0][i], minY, c, chart.valueToCoord(floatData[0][i]), source.labelColor, level));
   } else
   {
    list.add(new PlotPoint(floatData[0][i], minY, getColor(0), chart.valueToCoord(floatData[0][i]), source.labelColor, level));
   }
  }
  return list;
 }

 final IndicatorOptionsPanel createLegend(final boolean flag)
 {
  return new MovingAverageSettingsPanel4(this, flag);
 }

}
