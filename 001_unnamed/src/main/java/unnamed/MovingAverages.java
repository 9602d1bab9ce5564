/*
 * Derives chart indicator series from a list of TradeRecord objects: price or volume arrays picked
 * by an enum, a Wilder-smoothed ADX with DI+ and DI-, standard-deviation envelopes around a moving
 * average, five-bar fractal marks and a running accumulation/distribution volume flow. Extracted
 * arrays feed the envelope code, which hands averaging to smoothSeries or volumeWeightedAverage
 * and then measures spread around that average. Every computation writes into caller-supplied
 * arrays by bar index up to end, so callers must size them to at least end + 1.
 */
package unnamed;
import java.util.ArrayList;
import java.util.Calendar;

// Indicator maths over price lists: moving averages, envelopes, ADX, fractal marking and volume flow.
class MovingAverages
{

 boolean[] flags;
 double[] values;


 /**
  * Percent difference of value over base, e.g. value 110 and base 100 gives (1.1 - 1) * 100 = 10.
  */
 static double percentChange(final double value, final double base)
 {
  return ((value / base) - 1.0) * 100.0;
 }


 /**
  * Returns null, not an empty array, when records is null or empty, so callers must check before
  * indexing.
  */
 static float[] extractPrices(final ArrayList records, final PriceSource source)
 {
  float[] prices = null;
  if (records != null && records.size() > 0)
   {
    prices = new float[records.size()];
    for (int i = 0; i < records.size(); ++i)
     prices[i] = getPrice((TradeRecord)records.get(i), source);
   }
  return prices;
 }


 static float[] extractVolumes(final ArrayList records, final ChartCategory category)
 {
  float[] volumes = null;
  if (records != null && records.size() > 0)
   {
    volumes = new float[records.size()];
    for (int i = 0; i < records.size(); ++i)
     volumes[i] = getVolume((TradeRecord)records.get(i), category);
   }
  return volumes;
 }


 /**
  * Any source outside the five compared constants, including null, yields 0.
  */
 static float getPrice(final TradeRecord record, final PriceSource source)
 {
  float price = 0;
  if (source == PriceSource.Fechamento) price = record.finalCapital;
  else if (source == PriceSource.Abertura) price = record.initialCapital;
  else if (source == PriceSource.Maximo) price = record.open;
  else if (source == PriceSource.Minimo) price = record.close;
  else if (source == PriceSource.Medio) price = record.getMidpoint();
  return price;
 }


 static float getVolume(final TradeRecord record, final ChartCategory category)
 {
  float volume = 0;
  if (category == ChartCategory.Financeiro) volume = record.maxDrawdown;
  else if (category == ChartCategory.Quantidade) volume = record.extra;
  else if (category == ChartCategory.Negocios) volume = record.count;
  return volume;
 }


 /**
  * Indices 0 to 5 read eodRecord and 6 to 11 read the same fields from prevRecord; 5 and 11
  * average open, close and finalCapital. A null record or any other index gives 0.
  */
 static float selectValue(final int which, final TradeRecord eodRecord, final TradeRecord prevRecord)
 {
  float value = 0;
  switch (which)
   {
    case 0: if (eodRecord != null) value = eodRecord.finalCapital; break;
    case 1: if (eodRecord != null) value = eodRecord.initialCapital; break;
    case 2: if (eodRecord != null) value = eodRecord.open; break;
    case 3: if (eodRecord != null) value = eodRecord.close; break;
    case 4: if (eodRecord != null) value = eodRecord.getMidpoint(); break;
    case 5: if (eodRecord != null) value = (eodRecord.open + eodRecord.close + eodRecord.finalCapital)/3; break;
    case 6: if (prevRecord != null) value = prevRecord.finalCapital; break;
    case 7: if (prevRecord != null) value = prevRecord.initialCapital; break;
    case 8: if (prevRecord != null) value = prevRecord.open; break;
    case 9: if (prevRecord != null) value = prevRecord.close; break;
    case 10: if (prevRecord != null) value = prevRecord.getMidpoint(); break;
    case 11: if (prevRecord != null) value = (prevRecord.open + prevRecord.close + prevRecord.finalCapital)/3; break;
   }
  return value;
 }


 static void computeAdx(final ArrayList records, final int end, final int movingAvgPeriod, final int smoothAvgPeriod, final float[][] adx)
 {
  computeAdxDetailed(records, end, movingAvgPeriod, smoothAvgPeriod, adx, true);
 }


 /**
  * Needs end of at least 3 * movingAvgPeriod - 1 and adx rows of length end + 1. Slots before the
  * smoothing phase and any bar with a zero smoothed true range are left untouched. With period 14,
  * bars 1 to 14 only accumulate sums, and bars 15 to 28 average DX.
  */
 static void computeAdxDetailed(final ArrayList records, final int end, final int movingAvgPeriod, final int smoothAvgPeriod, final float[][] adx, final boolean includeDiPlusDiMinus)
 {
  if (records == null || end < 3*movingAvgPeriod - 1 || end >= records.size()) return;
  if (adx == null || adx[0].length < end) return;

  float diPlus, diMinus, pDM, nDM, TR, dx, sum_dx = 0, prev_adx = 0, cur_adx;
  float curMidpoint, prevMidpoint;
  float tr_avg = 0, pdm_avg = 0, ndm_avg = 0;
  float tavg = movingAvgPeriod;
  float tavg_smth = smoothAvgPeriod;

  TradeRecord currrec, prevrec;
  for (int i = 1; i <= end; ++i)
   {
    currrec = (TradeRecord)records.get(i);
    prevrec = (TradeRecord)records.get(i-1);

    pDM = nDM = 0;
    // Directional moves: the rise in open and the fall in close between consecutive bars; only the
    // larger positive one counts, and equal moves count as neither.
    curMidpoint = currrec.open - prevrec.open;
    prevMidpoint = prevrec.close - currrec.close;
    TR = trueRange(currrec.open, currrec.close, currrec.previousFinal);

    if (curMidpoint > 0 && curMidpoint > prevMidpoint) pDM = curMidpoint;
    if (prevMidpoint > 0 && curMidpoint < prevMidpoint) nDM = prevMidpoint;

    if (i < movingAvgPeriod + 1)
     {
      tr_avg += TR;
      pdm_avg += pDM;
      ndm_avg += nDM;
     }
    else
     {
      // Wilder smoothing, e.g. with period 14, sum 140 and TR 12 gives 140 - 10 + 12 = 142; the
      // ratios below divide two such sums, so no rescaling is needed.
      tr_avg = (tr_avg - (tr_avg/tavg)) + TR;

      if (tr_avg == 0) continue;

      pdm_avg = (pdm_avg - (pdm_avg/tavg)) + pDM;
      ndm_avg = (ndm_avg - (ndm_avg/tavg)) + nDM;

      diPlus = (pdm_avg/tr_avg)*100;
      diMinus = (ndm_avg/tr_avg)*100;
      dx = (Math.abs(diPlus - diMinus)/Math.abs(diPlus + diMinus))*100;

      if (i < (movingAvgPeriod << 1) + 1)
       {
        sum_dx += dx;
        // During the first period of DX values the divisor is the smoothing period while sum_dx is
        // still growing, so ADX ramps up from low values.
        cur_adx = sum_dx/tavg_smth;
       }
      else
       cur_adx = (prev_adx*(tavg_smth - 1) + dx)/tavg_smth;
      prev_adx = cur_adx;

      // When includeDiPlusDiMinus is false only two rows are written, holding DI+ and DI- without
      // ADX.
      if (includeDiPlusDiMinus)
       {
        adx[0][i] = cur_adx;
        adx[1][i] = diPlus;
        adx[2][i] = diMinus;
       }
      else
       {
        adx[0][i] = diPlus;
        adx[1][i] = diMinus;
       }
     }
   }
 }


 /**
  * Largest of three absolute differences; ties fall back to diffA. Example: open 10, close 8,
  * previous 11 gives 2, 1 and 3, so 3.
  */
 static float trueRange(final float open, final float close, final float previousFinalCapital)
 {
  float diffA = Math.abs(open - close);
  float diffB = Math.abs(open - previousFinalCapital);
  float diffC = Math.abs(previousFinalCapital - close);

  if (diffA > diffB && diffA > diffC) return diffA;
  if (diffB > diffA && diffB > diffC) return diffB;
  if (diffC > diffA && diffC > diffB) return diffC;
  return diffA;
 }


 /**
  * Walks back from the bar before curi, skipping flagged entries, to fill recs[4] (newest) down to
  * recs[0]; needs five unskipped bars before curi. Index 0 is taken even if flagged. A zero in
  * offsetX or offsetY means no fractal on the current day.
  */
 static void markFractals(final ArrayList records, final boolean[] skip, int curi, final Offset2D off, final Calendar current)
 {
  --curi;
  off.offsetX = off.offsetY = 0;
  TradeRecord[] recs = new TradeRecord[5];

  for (int i = 4; i >= 0; --i)
   {
    while (curi > 0 && skip[curi]) --curi;
    recs[i] = (TradeRecord)records.get(curi);
    --curi;
   }

  // Up fractal: the middle bar's high is above the highs of the two bars on each side
  if (recs[2].open > recs[0].open && recs[2].open > recs[1].open && recs[2].open > recs[3].open && recs[2].open > recs[4].open &&
       UiUtils.sameDay(recs[2].date, current))
   off.offsetX = recs[2].open;

  // Down fractal: the middle bar's low is below the lows of the two bars on each side
  if (recs[2].close < recs[0].close && recs[2].close < recs[1].close && recs[2].close < recs[3].close && recs[2].close < recs[4].close &&
      UiUtils.sameDay(recs[2].date, current))
   off.offsetY = recs[2].close;
 }


 static void computeEnvelope(final ArrayList records, final int end, final int movingAvgPeriod, final float deviation, final MovingAverageType type, final PriceSource source, float[][] envelope, final int calcFormat)
 {
  if (records == null || end >= records.size()) return;
  if (envelope == null || envelope[0].length < end) return;

  // avg_values is filled by smoothSeries or volumeWeightedAverage up to end.
  float[] avg_values = new float[end + 1];
  float[] input_values = extractPrices(records, source);

  if (type != MovingAverageType.VolumeAdjusted)
   smoothSeries(input_values, end, movingAvgPeriod, type, avg_values);
  else
   volumeWeightedAverage(input_values, extractVolumes(records, ChartCategory.Financeiro), end, movingAvgPeriod, avg_values);

  float deviationRatio, sqrdev, movavg_value;
  float upperBandValue, lowerBandValue;

  for (int i = movingAvgPeriod; i <= end; ++i)
   {
    sqrdev = 0;
    movavg_value = avg_values[i];

    // Population standard deviation over the window ending at i. Entries equal to Float.MIN_VALUE
    // add 0 but the divisor stays movingAvgPeriod. Example: 1, 2, 3 around 2 gives sqrt(2/3) ≈
    // 0.816, so deviation 2 puts the bands about 1.63 from the middle.
    for (int k = i - movingAvgPeriod + 1; k >= 0 && k <= i; ++k)
     {
      deviationRatio = 0;
      if (input_values[k] != Float.MIN_VALUE)
       deviationRatio = Math.abs(input_values[k] - movavg_value);

      sqrdev += deviationRatio * deviationRatio;
     }

    sqrdev /= movingAvgPeriod;
    sqrdev = (float)Math.sqrt(sqrdev);

    upperBandValue = movavg_value + (deviation * sqrdev);
    lowerBandValue = movavg_value - (deviation * sqrdev);

    // Format 0 writes lower, middle and upper only when three rows exist; formats 1 and 2 write
    // row 0 alone. Any other value writes nothing.
    if (calcFormat == 0 && envelope.length == 3)
     {
      envelope[0][i] = lowerBandValue;
      envelope[1][i] = movavg_value;
      envelope[2][i] = upperBandValue;
     }
    else if (calcFormat == 1)
     {
      //Bandwidth formula
      //BandWidth = (Upper Band - Lower Band) / Middle Band
      envelope[0][i] = (upperBandValue - lowerBandValue)/movavg_value;
     }
    else if (calcFormat == 2)
     {
      //%B formula - Percentage of closing price within upper and lower band
      if (upperBandValue != lowerBandValue)
       {
        TradeRecord currrec = (TradeRecord)records.get(i);
        // %B uses finalCapital as the closing value, e.g. 11 between bands 10 and 14 gives 0.25.
        envelope[0][i] = (currrec.finalCapital - lowerBandValue)/(upperBandValue - lowerBandValue);
       }
      else
       envelope[0][i] = 0;
     }
   }
 }


 /**
  * Same band maths as computeEnvelope, but on supplied values with no sentinel skipping. Row 0
  * holds the lower band and row 1 the upper; the average itself is not stored.
  */
 static void computeEnvelopeFromValues(final float[] input_values, final ArrayList records, final int end, final int mavgPeriod, final float deviation, final MovingAverageType type, final float[][] envelope)
 {
  float deviationRatio, sqrdev, movavg_value, tperiod = mavgPeriod;
  float[] avg_values = new float[end + 1];

  if (type != MovingAverageType.VolumeAdjusted)
   smoothSeries(input_values, end, mavgPeriod, type, avg_values);
  else
   volumeWeightedAverage(input_values, extractVolumes(records, ChartCategory.Financeiro), end, mavgPeriod, avg_values);

  for (int i = mavgPeriod; i <= end; ++i)
   {
    sqrdev = 0;
    movavg_value = avg_values[i];

    for (int k = i - mavgPeriod + 1; k <= i; ++k)
     {
      deviationRatio = Math.abs(input_values[k] - movavg_value);
      sqrdev += deviationRatio * deviationRatio;
     }

    sqrdev /= tperiod;
    sqrdev = (float)Math.sqrt(sqrdev);

    envelope[0][i] = movavg_value - (deviation * sqrdev);
    envelope[1][i] = movavg_value + (deviation * sqrdev);
   }
 }


 /**
  * Running accumulation/distribution total: values[i] holds the sum of all bars 0 to i. Example:
  * open 12, close 8, finalCapital 11 gives (3 - 1) / 4 = 0.5, and with maxDrawdown 1000 adds 500.
  */
 static void computeVolumeFlow(final ArrayList records, final int end, float[] values)
 {
  if (records == null || end >= records.size()) return;

  float value = 0;
  float ad = 0;
  TradeRecord rec;

  for (int i = 0; i <= end; ++i)
   {
    rec = (TradeRecord)records.get(i);
    // A bar whose open equals its close contributes nothing.
    if (rec.open != rec.close)
     ad = ((rec.finalCapital - rec.close) - (rec.open - rec.finalCapital))/(rec.open - rec.close);
    else
     ad = 0;

    value += (ad * rec.maxDrawdown);
    values[i] = value;
   }
 }


}
