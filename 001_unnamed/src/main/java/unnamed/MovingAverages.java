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
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JFrame;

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
  * Largest of three absolute differences, ties included. Example: open 10, close 8,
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
  return Math.max(diffA, Math.max(diffB, diffC));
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

/*
 * Turns a list of TradeRecord bars into one float series, picked by modeIndicator. The choices
 * are: a bar merged over a calendar group (day, week, month, quarter, year, hour or the day's
 * first hour) for the current or the previous group; zigzag levels from alignPeaks; row 0 of
 * fillIndicatorSeries; raw bar prices; or a maximum or minimum. With incremental set, one value is
 * computed for the newest bar and copied into every slot of arrayOut. Otherwise each bar index
 * gets its own value. Merging always works on copyBar copies, and getPrice turns the chosen bar
 * into a number according to priceSource.
 */
// Calculo de series de indicadores sobre las velas historicas: velas agrupadas por
// dia, semana, mes, trimestre, anio u hora, soportes y resistencias (zigzag),
// maximos y minimos.
//
// incremental=true : solo se calcula el valor actual y se copia en todo arrayOut.
// incremental=false: se calcula un valor por cada vela historica.
    /**
     * Modes 0 to 20 are handled; any other mode yields only the no-value marker Float.MIN_VALUE.
     * idxHistorico is only checked against the list size. In non-incremental mode arrayOut must
     * have at least one slot per bar. For modes 13 and 14, lineasDragons, when not null, needs two
     * rows at least that long. A shorter array raises an exception inside the try, and the call
     * ends with the output only partly written.
     */
    static void fillSeries( ArrayList llHistoricos, int idxHistorico, int modeIndicator, PriceSource priceSource, boolean incremental, TimeFrame timeFrame, int customMinutes, float[] arrayOut, int[][]lineasDragons)
    {
  	   // Nothing is written on any of these early returns, so the caller's arrays keep their
  	   // previous contents.
  	   if (llHistoricos==null) return;
  	   if (arrayOut==null) return;
  	   if (idxHistorico>=llHistoricos.size()) return;
  	   // At least two bars are required because several incremental modes read the bar at size()-2
  	   // directly.
  	   if (llHistoricos.size()<2) return;

   	// Any exception, such as a list element that is not a TradeRecord or an index past the end of
   	// arrayOut, reaches the catch at the bottom and ends the call quietly.
   	try
  	{
    	 // Stop flag for the backward scans. Once it is set, no further bars are merged and the
    	 // outer loop ends with the current candidate as the result.
    	 boolean ptrFechaOverwrite=false;
    	 // Float.MIN_VALUE is the no-value marker in every output slot. It is the smallest
    	 // positive float, not the most negative one, which matters for the maximum and minimum
    	 // modes below.
    	 float  pos = Float.MIN_VALUE;
    	 // closepos and posdown feed rows 0 and 1 of lineasDragons in incremental modes 13 and 14;
    	 // Integer.MAX_VALUE there means no value.
    	 int closepos = Integer.MAX_VALUE;
    	 int posdown = Integer.MAX_VALUE;
    	 // Holds the bar whose price becomes the result in incremental mode, and the group being
    	 // accumulated in non-incremental mode. When it stays null, the result falls back to pos.
    	 TradeRecord ptpHistoricoClone=null;
    	 // The newest bar. Incremental modes compare group keys against it, and modes 13 and 14
    	 // later reuse this variable as their pivot cursor, which can become null.
    	 TradeRecord cursoHoy= (TradeRecord)llHistoricos.get(llHistoricos.size()-1);
    	 // True when chart bars are already one hour long, so the hour modes can take whole bars
    	 // instead of merging smaller ones.
    	 boolean calculandoHourly=timeFrame==TimeFrame.Intra60 || (timeFrame==TimeFrame.CustomTime && customMinutes==60);
    	  // On a weekly chart the current week is taken as the last bar and the previous week as
    	  // the one before it. Setting the flag keeps the backward scan from running. This preset
    	  // also seeds ptpHistoricoClone in non-incremental mode, so mode 3 shows the
    	  // second-to-last bar as the previous group for the first week's slots.
    	  if (timeFrame==TimeFrame.Semanal && modeIndicator==2)
    	  {
    	  	ptpHistoricoClone=cursoHoy;
    	  	ptrFechaOverwrite=true;
    	  }else
    	  if (timeFrame==TimeFrame.Semanal && modeIndicator==3)
    	  {
    	  	ptpHistoricoClone=(TradeRecord)llHistoricos.get(llHistoricos.size()-2);
    	  	ptrFechaOverwrite=true;
    	  }

    	  // Every incremental branch only sets pos or ptpHistoricoClone; the shared step at the
    	  // end prices the result and writes it into all slots.
    	  if (incremental)
    	  {
    	  // Modes 0 to 12 share one backward scan that starts at the newest bar.
    	  if(  modeIndicator < 13 )
          {
    	  	if (modeIndicator==10 || modeIndicator==11 || modeIndicator==12)
    	  	{
    	  		// si la vela anterior empieza a medianoche no hay nada que recorrer
    	  		TradeRecord penultima=(TradeRecord)llHistoricos.get(llHistoricos.size()-2);
    	  		// The flag skips the scan and leaves ptpHistoricoClone null, so arrayOut ends up
    	  		// filled with Float.MIN_VALUE.
    	  		if (penultima.date.get(Calendar.HOUR_OF_DAY)==0) ptrFechaOverwrite=true;
    	  	}
    	   // Each pass takes one bar as the candidate and scans older bars from idxAnterior. Modes
    	   // 0, 2, 3, 4, 6, 8 and 10 finish on the first pass. Modes 1, 5, 7, 9 and 11 pass over
    	   // newer bars that share the newest bar's group, so the first bar of an older group
    	   // seeds the result. Mode 12 steps back until it meets a bar whose predecessor has a
    	   // later hour.
    	   for (int idxHistoAux= llHistoricos.size()-1; idxHistoAux > 0 && !ptrFechaOverwrite ; idxHistoAux-- )
    	   {
    		    // idxAnterior points to the next older bar to read. It moves past every bar it
    		    // reads, including the one that ends a group.
    		    int idxAnterior=idxHistoAux-1;
    		    TradeRecord histAuxOrigen= (TradeRecord)llHistoricos.get(idxHistoAux);
                  if(  modeIndicator==0 )
                  {
                   	  // Mode 0 (current day) starts from a copy of the newest bar, so merging
                   	  // never alters the bars held in the list.
                   	  ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		             // Shared merge: while older bars match the group key, the copy takes each
		             // bar's initialCapital, so it ends with the oldest merged value. It also
		             // keeps the largest open and the smallest close. The first bar with another
		             // key sets the flag. Example: same-day opens 10, 12, 11 and closes 9, 8, 10
		             // give open 12 and close 8.
		             while (!ptrFechaOverwrite && idxAnterior>=0 )
		             {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
			            // Days are matched by DAY_OF_MONTH alone, not by full date.
			            if( histAnteriorAux.date.get(Calendar.DAY_OF_MONTH) == ptpHistoricoClone.date.get(Calendar.DAY_OF_MONTH))
			            {
			            	ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if(  histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if(  histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
			            ptrFechaOverwrite=true;
		            }
                  }
                  else if( modeIndicator == 1 )
                  {
                      // Mode 1 (previous day) passes over bars from the newest bar's day. Example:
                      // bars at day 14 10:00 and 11:00, then day 15 09:00 and 10:00. The passes
                      // for the two day-15 bars do nothing. The pass at 14 11:00 copies it and
                      // merges 14 10:00, and the scan stops at the first older bar from another
                      // day.
                      if(histAuxOrigen.date.get(Calendar.DAY_OF_MONTH) != cursoHoy.date.get(Calendar.DAY_OF_MONTH))
                      {
                      	 ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
                         while (!ptrFechaOverwrite && idxAnterior>=0 )
                         {
                        	 TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
                        	 if (histAnteriorAux.date.get(Calendar.DAY_OF_MONTH) == ptpHistoricoClone.date.get(Calendar.DAY_OF_MONTH))
                             {
                               ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
                               if(  histAnteriorAux.open > ptpHistoricoClone.open )
                               {
                                 ptpHistoricoClone.open = histAnteriorAux.open;
                               }
                               if(  histAnteriorAux.close < ptpHistoricoClone.close )
                               {
                                 ptpHistoricoClone.close = histAnteriorAux.close;
                               }
                               continue;
                             }
                        	 ptrFechaOverwrite=true;
                        }
                      }
                  }
                  else if( modeIndicator == 2 )
                  {
                  	 ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              // The week boundary comes from the DAY_OF_WEEK sequence (Sunday 1 to
		              // Saturday 7). An older bar is merged while its DAY_OF_WEEK is not below
		              // that of the bar before it. The first drop, such as a Monday (2) preceded
		              // by a Friday (6), ends the scan. idxAnterior must stay above 0 because each
		              // step also reads the bar at the decremented index.
		              while (!ptrFechaOverwrite && idxAnterior>0 )
    		           {
    			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
    			            if(histAnteriorAux.date.get(Calendar.DAY_OF_WEEK)>=((TradeRecord)llHistoricos.get(idxAnterior)).date.get(Calendar.DAY_OF_WEEK))
    			            {
    			            	ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
        		                if(  histAnteriorAux.open > ptpHistoricoClone.open )
        		                {
        			              ptpHistoricoClone.open = histAnteriorAux.open;
        		                }
        		                if(  histAnteriorAux.close < ptpHistoricoClone.close )
        		                {
        			              ptpHistoricoClone.close = histAnteriorAux.close;
        		                }
        		                continue;
    			             }
    			            ptrFechaOverwrite=true;
    		            }
                  }
                  else if( modeIndicator == 3 )
                  {
                  	 // retroceder hasta el inicio de la semana anterior
                  	 idxAnterior=idxHistoAux;
                  	 int diaSemana;
                  	 // Mode 3 (previous week) first walks back, copying each bar, until the next
                  	 // older bar has a higher DAY_OF_WEEK. Example: newest Wed (4) after Tue (3),
                  	 // Mon (2) and Fri (6). The walk copies Wed, Tue, then Mon, and stops with
                  	 // idxAnterior on Fri. The scan below then merges the previous week's bars
                  	 // into that copy of Monday. The walk also stops when idxAnterior reaches 0.
                  	 do {
                  		 ptpHistoricoClone=copyBar((TradeRecord)llHistoricos.get(idxAnterior));
                  		 if (--idxAnterior<=0) break;
                  		 diaSemana=((TradeRecord)llHistoricos.get(idxAnterior)).date.get(Calendar.DAY_OF_WEEK);
                  	 } while (diaSemana<=ptpHistoricoClone.date.get(Calendar.DAY_OF_WEEK));
		              while (!ptrFechaOverwrite && idxAnterior>0 )
    		           {
    			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
    			            if(histAnteriorAux.date.get(Calendar.DAY_OF_WEEK)>=((TradeRecord)llHistoricos.get(idxAnterior)).date.get(Calendar.DAY_OF_WEEK))
    			            {
    			            	ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
        		                if(  histAnteriorAux.open > ptpHistoricoClone.open )
        		                {
        			              ptpHistoricoClone.open = histAnteriorAux.open;
        		                }
        		                if(  histAnteriorAux.close < ptpHistoricoClone.close )
        		                {
        			              ptpHistoricoClone.close = histAnteriorAux.close;
        		                }
        		                continue;
    			             }
    			            ptrFechaOverwrite=true;
    		            }
                  }
                  else if( modeIndicator == 4 )
                  {
                  	 // Modes 4 and 5 key groups on Calendar.MONTH (0 to 11) with the same merge as
                  	 // modes 0 and 1.
                  	 ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
		                if( histAnteriorAux.date.get(Calendar.MONTH) == ptpHistoricoClone.date.get(Calendar.MONTH))
		                {
		                    ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if(  histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if(  histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
		                ptrFechaOverwrite=true;
		            }
                  }
                  else if( modeIndicator == 5 )
                  {
                      // Mode 5 (previous month) passes over bars in the newest bar's month, as
                      // mode 1 does for days.
                      if(   histAuxOrigen.date.get(Calendar.MONTH) != cursoHoy.date.get(Calendar.MONTH) )
                      {
                      	 ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
		                if( histAnteriorAux.date.get(Calendar.MONTH) == ptpHistoricoClone.date.get(Calendar.MONTH))
		                {
			                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if( histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if( histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
		                ptrFechaOverwrite=true;
		            }
                      }
                  }
                  else if( modeIndicator == 6 )
                  {
                      ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
		                // MONTH/3 maps months 0 to 11 onto quarters 0 to 3; for example, May (4)
		                // and June (5) both give 1.
		                if(  histAnteriorAux.date.get(Calendar.MONTH)/3 == ptpHistoricoClone.date.get(Calendar.MONTH) / 3)
		                {
			                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if(  histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if(  histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
		                ptrFechaOverwrite=true;
		            }
                  }
                  else if( modeIndicator == 7 )
                  {
                      // Mode 7 (previous quarter) passes over bars in the newest bar's quarter
                      // before seeding.
                      if(    histAuxOrigen.date.get(Calendar.MONTH) /3 != cursoHoy.date.get(Calendar.MONTH) /3)
                      {
                      	 ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
		                if( histAnteriorAux.date.get(Calendar.MONTH) / 3 == ptpHistoricoClone.date.get(Calendar.MONTH) / 3)
		                {
			                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if( histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if( histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
		                ptrFechaOverwrite=true;
		            }
                      }
                  }
                  else if( modeIndicator == 8 )
                  {
                      ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
		                // Modes 8 and 9 key groups on Calendar.YEAR.
		                if( histAnteriorAux.date.get(Calendar.YEAR) == ptpHistoricoClone.date.get(Calendar.YEAR))
		                {
			                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if( histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if(   histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
		                ptrFechaOverwrite=true;
		            }
                  }
                  else if( modeIndicator == 9 )
                  {
                      // Mode 9 (previous year) passes over bars from the newest bar's year.
                      if(    histAuxOrigen.date.get(Calendar.YEAR)!= cursoHoy.date.get(Calendar.YEAR))
                      {
                      	 ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
		                if( histAnteriorAux.date.get(Calendar.YEAR) == ptpHistoricoClone.date.get(Calendar.YEAR))
		                {
			                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if( histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if( histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
		                ptrFechaOverwrite=true;
		            }
                      }
                  }
                  else if( modeIndicator == 10 )
                  {
                  // Mode 10 (current hour) takes the newest bar itself on hourly charts, without a
                  // copy.
                  if (calculandoHourly) {
                      ptpHistoricoClone=(TradeRecord)llHistoricos.get(llHistoricos.size()-1);
                      ptrFechaOverwrite=true;
                  } else {
                      // Older bars are merged while they are on the same day and their
                      // minutesOfDay is at least minutosInicio. For a newest bar at hour 14,
                      // minutosInicio is 840.
                      int minutosInicio= histAuxOrigen.date.get(Calendar.HOUR_OF_DAY)*60; // minuto del dia en que empieza la hora
                      ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
		              while (!ptrFechaOverwrite && idxAnterior>=0 )
		              {
			            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
			           if( UiUtils.sameDay(ptpHistoricoClone.date, histAnteriorAux.date)
			           && UiUtils.minutesOfDay(histAnteriorAux.date)>=minutosInicio)
		               {
			                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
			                if( histAnteriorAux.open > ptpHistoricoClone.open )
			                {
				              ptpHistoricoClone.open = histAnteriorAux.open;
			                }
			                if( histAnteriorAux.close < ptpHistoricoClone.close )
			                {
				              ptpHistoricoClone.close = histAnteriorAux.close;
			                }
			                continue;
			             }
			           ptrFechaOverwrite=true;
		            }
                      }
                  }
                  else if( modeIndicator == 11 )
                  {
                       // Mode 11 (previous hour) takes the second-to-last bar on hourly charts.
                       // Otherwise it passes over bars in the newest bar's HOUR_OF_DAY, and the
                       // first bar of another hour seeds the same merge as mode 10.
                       if (calculandoHourly) {
                       ptpHistoricoClone=(TradeRecord)llHistoricos.get(llHistoricos.size()-2);
                       ptrFechaOverwrite=true;
                   } else
                  	 if (histAuxOrigen.date.get(Calendar.HOUR_OF_DAY)!=cursoHoy.date.get(Calendar.HOUR_OF_DAY))
                  	 {
                  	   int minutosInicio= histAuxOrigen.date.get(Calendar.HOUR_OF_DAY)*60; // minuto del dia en que empieza la hora
                         ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
			              while (!ptrFechaOverwrite && idxAnterior>=0 )
			              {
				            TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior--);
				           if( UiUtils.sameDay(ptpHistoricoClone.date, histAnteriorAux.date)
				           && UiUtils.minutesOfDay(histAnteriorAux.date)>=minutosInicio)
			               {
				                ptpHistoricoClone.initialCapital =histAnteriorAux.initialCapital;
				                if( histAnteriorAux.open > ptpHistoricoClone.open )
				                {
					              ptpHistoricoClone.setOpen(histAnteriorAux.getOpen());
				                }
				                if( histAnteriorAux.getClose() < ptpHistoricoClone.getClose() )
				                {
					              ptpHistoricoClone.setClose(histAnteriorAux.getClose());
				                }
				                continue;
				             }
				           ptrFechaOverwrite=true;
			              }
                  	 }
                  }
                  else if( modeIndicator == 12 && idxHistoAux>0
                		  && ((TradeRecord)llHistoricos.get(idxHistoAux-1)).getDate().get(Calendar.HOUR_OF_DAY)>histAuxOrigen.getDate().get(Calendar.HOUR_OF_DAY))
                  {
                      // Mode 12 (first hour of the day) only acts on a bar whose predecessor has a
                      // later HOUR_OF_DAY, which marks the first bar of a day. Passes for other
                      // bars fall through. On hourly charts that first bar is the answer.
                      if( calculandoHourly )
                      {
                      	 ptpHistoricoClone=histAuxOrigen;
                         ptrFechaOverwrite=true;
                      }else
                      {
                          // This scan runs forward from the day's first bar, merging bars of the
                          // same day up to minutosFin. Because it moves forward, it carries
                          // finalCapital rather than initialCapital. Example: a first bar at hour
                          // 9 gives minutosFin 600.
                          int minutosFin= (histAuxOrigen.getDate().get(Calendar.HOUR_OF_DAY)+1)*60; // minuto del dia en que termina la hora
                         ptpHistoricoClone=copyBar(histAuxOrigen);  // preparar target nueva
                         // Restarting at idxHistoAux merges the seed bar with itself, which
                         // changes nothing. The size test stops the scan after the newest bar.
                         idxAnterior=idxHistoAux;
			              while (!ptrFechaOverwrite && idxAnterior>=0 && idxAnterior < llHistoricos.size())
			              {
			              	TradeRecord histAnteriorAux=(TradeRecord)llHistoricos.get(idxAnterior++);
				           if( UiUtils.sameDay(ptpHistoricoClone.getDate(), histAnteriorAux.getDate())
				           && UiUtils.minutesOfDay(histAnteriorAux.getDate())<=minutosFin)
			               {
				                ptpHistoricoClone.setFinalCapital(histAnteriorAux.getFinalCapital());
				                if( histAnteriorAux.getOpen() > ptpHistoricoClone.getOpen() )
				                {
					              ptpHistoricoClone.setOpen(histAnteriorAux.getOpen());
				                }
				                if( histAnteriorAux.getClose() < ptpHistoricoClone.getClose() )
				                {
					              ptpHistoricoClone.setClose(histAnteriorAux.getClose());
				                }
				                continue;
				             }
				           ptrFechaOverwrite=true;
			              }
                      }
                  }
                  // se llego al principio de la historia: usar la vela armada hasta ahora
                  if  (idxAnterior<=0 && ptpHistoricoClone!=null) {
		            histAuxOrigen=ptpHistoricoClone;
		              ptrFechaOverwrite=true;
                  }
                  // The price read here from histAuxOrigen is replaced at the end by the price of
                  // ptpHistoricoClone. Every branch that sets the flag inside this loop leaves
                  // that bar non-null.
                  if (ptrFechaOverwrite){
    		            pos=getPrice(histAuxOrigen,priceSource);
                  }
          } // for llHistoricos
      } else if( modeIndicator == 15 )	// daily
      {
      	   // Modes 15 and 16 just pick the newest or the second-to-last bar; the final step prices
      	   // it.
      	   ptpHistoricoClone=cursoHoy;
      } else if( modeIndicator == 16 )	// dailyPrev
      {
      	   ptpHistoricoClone=(TradeRecord)llHistoricos.get(llHistoricos.size()-2);
      } else if (modeIndicator==17)
      {
    	  // Mode 17 takes the last value of row 0 from fillIndicatorSeries; the other six rows are
    	  // not read.
    	  int n=llHistoricos.size();
    	  float[][]cjLineas=new float[7][n];
    	  fillIndicatorSeries(llHistoricos,n-1,0,timeFrame,false,false, cjLineas);
    	  pos=cjLineas[0][n-1];
      } else if (modeIndicator==18) // Previous to last indicator
      {
    	  int n=llHistoricos.size();
    	  float[][]cjLineas=new float[7][n];
    	  fillIndicatorSeries(llHistoricos,n-1,0,timeFrame,false,false, cjLineas);
    	  float lastValue=cjLineas[0][n-1];
    	  // Mode 18 walks back from the second-to-last value to the first one that differs from
    	  // the last value; the test on pos stops the loop there. Example: row 0 of 5, 5, 7, 7, 7
    	  // gives 5. If every value matches, pos stays Float.MIN_VALUE.
    	  for(int i=n-2; i>=0 && pos==Float.MIN_VALUE;i--)
    	  {
    		  if (cjLineas[0][i]!=lastValue)
    			  pos=cjLineas[0][i];
    	  }
      } else if( modeIndicator == 19 )	// max
      {
    	  int n=llHistoricos.size();
    	  // Modes 19 and 20 scan every bar for the highest or lowest getPrice and keep that bar,
    	  // so the final step prices the same bar again. Only strict comparisons replace the kept
    	  // bar, so on ties the earliest bar wins.
    	  pos=getPrice( ptpHistoricoClone=(TradeRecord)llHistoricos.get(0), priceSource );
    	  for(int i=1; i < n; i++) {
    		  TradeRecord nuevo=(TradeRecord)llHistoricos.get(i);
    		  float	devPrecio=getPrice( nuevo, priceSource );
    		  if (devPrecio> pos) {
    			  pos=devPrecio;
    			  ptpHistoricoClone=nuevo;
    		  }
    	  }
      } else if( modeIndicator == 20 )	// min
      {
    	  int n=llHistoricos.size();
    	  pos=getPrice( ptpHistoricoClone=(TradeRecord)llHistoricos.get(0), priceSource );
    	  for(int i=1; i < n; i++) {
    		  TradeRecord nuevo=(TradeRecord)llHistoricos.get(i);
    		  float	devPrecio=getPrice( nuevo, priceSource );
    		  if (devPrecio<pos) {
    			  pos=devPrecio;
    			  ptpHistoricoClone=nuevo;
    		  }
    	  }
      } else
      {
	       // Modes 13 and 14, and any mode above 20, land here. For other modes nothing is set,
	       // and the final fill writes Float.MIN_VALUE. alignPeaks fills both lists, which are
	       // read from their last entry backwards.
	       ArrayList    zigZagHighs = new ArrayList();
	       ArrayList    zigZagLows = new ArrayList();

	       alignPeaks( llHistoricos, zigZagHighs, zigZagLows);

		   if( modeIndicator == 13 )		// resist
		   {
		    if( zigZagHighs.size() > 0 )
		   	{
				 boolean    Found = true;
				 // Walks arrayOut from its last slot down, with currentIndex on the last pivot.
				 // cursoHoy starts as the newest bar. Whenever its getPos exceeds the slot index,
				 // the cursor steps back one pivot. When no pivots remain, it becomes null and all
				 // earlier slots get the no-value markers.
				 int  currentIndex = zigZagHighs.size() -1;

				 // la ultima vela sirve de punto de partida del recorrido de pivots
				 for( int i = ( arrayOut.length - 1 ); i >= 0; --i )
			     {
				  if( cursoHoy != null && cursoHoy.getPos() > i )
				  {
					 if( --currentIndex >= 0 )
					 {
						 Found = true;
					 }
					 else
					 {
						 cursoHoy = null;
					 }
				  }

				  if( cursoHoy != null )
				  {
				    if( Found )
				    {
					     Found = false;
					     cursoHoy = (TradeRecord)zigZagHighs.get(currentIndex);
					     // closepos is the pivot's distance in bars from the newest bar; for
					     // example, pos 95 among 100 bars gives 4. Distances under 2 become
					     // Integer.MAX_VALUE. posdown is 1 when the pivot's open exceeds the
					     // previous pivot's open, otherwise -1, and is only recomputed while
					     // currentIndex is above 1.
					     if( ( closepos = llHistoricos.size() - 1 - cursoHoy.getPos() ) < 2 )
					     {
						   closepos = Integer.MAX_VALUE;
					     }
					     if( currentIndex > 1 )
					     {
						   if( cursoHoy.getOpen() > ((TradeRecord)zigZagHighs.get(currentIndex -1)).getOpen() )
						   {
							 posdown = 1;
						   }
						   else
						   {
							 posdown = -1;
						   }
					     }
				    }
					// Each slot gets the current pivot's price, and lineasDragons records the
					// closepos and posdown of that pivot.
					arrayOut[i] = getPrice( cursoHoy, priceSource );
					if( lineasDragons != null )
					{
				     lineasDragons[0][i] = closepos;
				     lineasDragons[1][i] = posdown;
					}
			     }
				 else
				 {
					arrayOut[i] = Float.MIN_VALUE;
					if( lineasDragons != null )
					{
					 lineasDragons[0][i] = Integer.MAX_VALUE;
					 lineasDragons[1][i] = Integer.MAX_VALUE;
					}
				 }
			   }
				// pos takes the last slot. Since ptpHistoricoClone is null in this mode, the final
				// loop then overwrites every slot of arrayOut with this single value; only
				// lineasDragons keeps per-slot entries.
				pos = arrayOut[ arrayOut.length -1];
				}
		   } else if( modeIndicator == 14 )		// soporte
		   {
			// Mode 14 mirrors mode 13 on zigZagLows, except that posdown compares close instead of
			// open.
			if( zigZagLows.size() > 0 )
			{
				 boolean Found = true;
				 int  currentIndex = zigZagLows.size() - 1;

				for( int i = ( arrayOut.length - 1 ); i >= 0; --i )
				{
					if( cursoHoy != null && cursoHoy.getPos() > i )
					{
						if( --currentIndex >= 0 )
						{
							Found = true;
						}
						else
						{
							cursoHoy = null;
						}
					}
					if( cursoHoy != null )
					{
						if( Found )
						{
							Found = false;
							cursoHoy = (TradeRecord)zigZagLows.get(currentIndex);
							if( ( closepos = llHistoricos.size() - 1 - cursoHoy.getPos() ) < 2 )
							{
								closepos = Integer.MAX_VALUE;
							}
							if( currentIndex > 1 )
							{
								if( cursoHoy.getClose() > ((TradeRecord)zigZagLows.get(currentIndex -1)).getClose() )
								{
									posdown = 1;
								}
								else
								{
									posdown = -1;
								}
							}
						}
						arrayOut[i] = getPrice( cursoHoy, priceSource);
						if( lineasDragons != null )
						{
							lineasDragons[0][i] = closepos;
							lineasDragons[1][i] = posdown;
						}
					}
					else
					{
						arrayOut[i] = Float.MIN_VALUE;
						if( lineasDragons != null )
						{
							lineasDragons[0][i] = Integer.MAX_VALUE;
							lineasDragons[1][i] = Integer.MAX_VALUE;
						}
					}
				}
			}
			pos = arrayOut[ arrayOut.length -1];
			}
		}
      // Whenever a bar was chosen, its price overrides pos. The single result is then copied into
      // all of arrayOut, whatever its length.
      if( ptpHistoricoClone != null )
      {
          pos = getPrice( ptpHistoricoClone, priceSource );
          llHistoricos.size();
      }
      for( int pos01=0; pos01 < arrayOut.length; ++pos01 ) {
          arrayOut[pos01]=pos;
      }
      return;
	} // NOT INCREMENTAL

  	   // Non-incremental mode: every slot up to the bar count starts as Float.MIN_VALUE, so
  	   // indexes a mode never writes keep the marker. This fails when arrayOut is shorter than the
  	   // list.
  	   for(int pos01=0; pos01 < llHistoricos.size(); ++pos01) {
   		 arrayOut[pos01] = Float.MIN_VALUE;
  	   }
  	   // Mode 0 shows the running group pattern. mesAnterior holds the key of the group being
  	   // built, and is -1 before the first bar. A bar with the same key widens the accumulator:
  	   // largest open, smallest close, latest finalCapital. A new key starts a fresh copy.
  	   if( modeIndicator==0 )//day
  	   {
   			   int mesAnterior=-1;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.DAY_OF_MONTH);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
		             // Each slot shows the group's price so far. Example: same-day opens 10, 12,
		             // 11 give running opens 10, 12, 12.
		             arrayOut[ pos01 ]=getPrice(ptpHistoricoClone,priceSource);
  		 	   }
	           return;
   	  }
  	   // Mode 1 shows each bar the last finished day. Example: day 3 at indexes 0 to 2 and day 4
  	   // at 3 to 4 leave slots 0 to 2 at Float.MIN_VALUE and give slots 3 and 4 the merged day-3
  	   // price.
  	   if( modeIndicator == 1 ) //daypreviousday
      {
   			   int mesAnterior=-1;
   			   TradeRecord ultimaCerrada=null;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.DAY_OF_MONTH);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           // The finished group is captured before the accumulator is replaced; the
			           // old copy is no longer changed after this.
			           ultimaCerrada=ptpHistoricoClone;
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
			        if (ultimaCerrada!=null)
			        {
			        	arrayOut[ pos01 ]=getPrice(ultimaCerrada,priceSource);
			        }
  		 	   }
	           return;
  	   }
  	   if( modeIndicator == 2 ) // semana
      {
   			   int mesAnterior=-1;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	// Weeks follow Calendar.WEEK_OF_YEAR, whose boundaries depend on the
			    	// Calendar's first-day-of-week and minimal-days-in-first-week settings.
			    	int grupo=histAuxOrigen.getDate().get(Calendar.WEEK_OF_YEAR);
			        if( ptpHistoricoClone!=null && grupo==mesAnterior )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
		             arrayOut[ pos01 ]=getPrice(ptpHistoricoClone,priceSource);
  		 	   }
	           return;
      }
  	   // Mode 3 applies the previous-group pattern of mode 1 to the week key.
  	   if( modeIndicator == 3 ) // semana anterior
      {
   			   int mesAnterior=-1;
   			   TradeRecord ultimaCerrada=null;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.WEEK_OF_YEAR);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ultimaCerrada=ptpHistoricoClone;
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
			        if (ultimaCerrada!=null)
			        {
			        	arrayOut[ pos01 ]=getPrice(ultimaCerrada,priceSource);
			        }
  		 	   }
	           return;
      }
  	   if( modeIndicator == 4 ) // mes
      {
   			   int mesAnterior=-1;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	// Month key 0 to 11; a month repeated in consecutive bars of different years
			    	// would join one group.
			    	int grupo=histAuxOrigen.getDate().get(Calendar.MONTH);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
		             arrayOut[ pos01 ]=getPrice(ptpHistoricoClone,priceSource);
  		 	   }
	           return;
      }
  	   // Mode 5 is the previous-group form of the month grouping.
  	   if( modeIndicator == 5 ) // mes anterior
      {
   			   int mesAnterior=-1;
   			   TradeRecord ultimaCerrada=null;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.MONTH);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ultimaCerrada=ptpHistoricoClone;
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
			        if (ultimaCerrada!=null)
			        {
			        	arrayOut[ pos01 ]=getPrice(ultimaCerrada,priceSource);
			        }
  		 	   }
	           return;
      }
  	   if( modeIndicator == 6 )// TRIMONTHORARIO
      {
   			   int mesAnterior=-1;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	// Quarter key MONTH/3, as in the incremental branch.
			    	int grupo=histAuxOrigen.getDate().get(Calendar.MONTH)/3;
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
		             arrayOut[ pos01 ]=getPrice(ptpHistoricoClone,priceSource);
  		 	   }
	           return;
      }
  	   // Mode 7 is the previous-group form of the quarter grouping.
  	   if( modeIndicator == 7 ) // trimestre anterior
      {
   			   int mesAnterior=-1;
   			   TradeRecord ultimaCerrada=null;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.MONTH)/3;
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ultimaCerrada=ptpHistoricoClone;
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
			        if (ultimaCerrada!=null)
			        {
			        	arrayOut[ pos01 ]=getPrice(ultimaCerrada,priceSource);
			        }
  		 	   }
	           return;
      }
  	   if( modeIndicator == 8 ) // anio
      {
   			   int mesAnterior=-1;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	// Modes 8 and 9 key on Calendar.YEAR.
			    	int grupo=histAuxOrigen.getDate().get(Calendar.YEAR);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
		             arrayOut[ pos01 ]=getPrice(ptpHistoricoClone,priceSource);
  		 	   }
	           return;
      }
  	   // Mode 9 shows, for each bar, the last finished year.
  	   if( modeIndicator == 9 ) // anio anterior
      {
   			   int mesAnterior=-1;
   			   TradeRecord ultimaCerrada=null;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.YEAR);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ultimaCerrada=ptpHistoricoClone;
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
			        if (ultimaCerrada!=null)
			        {
			        	arrayOut[ pos01 ]=getPrice(ultimaCerrada,priceSource);
			        }
  		 	   }
	           return;
      }
  	   if( modeIndicator == 10 ) // hora
      {
  		   // The hour modes 10 to 12 only run when HistoryCache.isIntraday accepts the time
  		   // frame; otherwise they return with every slot at Float.MIN_VALUE.
  		   if (HistoryCache.isIntraday(timeFrame))
  		   {
   			   int mesAnterior=-1;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	// Grouping uses HOUR_OF_DAY alone, so consecutive bars from different days
			    	// with the same hour number join one group.
			    	int grupo=histAuxOrigen.getDate().get(Calendar.HOUR_OF_DAY);
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
		             arrayOut[ pos01 ]=getPrice(ptpHistoricoClone,priceSource);
  		 	   }
	           return;
  		   }
  		   return;
      }
  	   if( modeIndicator == 11 ) // hora anterior
      {
  		   if (HistoryCache.isIntraday(timeFrame))
  		   {
   			   int mesAnterior=-1;
   			   TradeRecord ultimaCerrada=null;
	           for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
		       {
			    	TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
			    	int grupo=histAuxOrigen.getDate().get(Calendar.HOUR_OF_DAY);
			    	// Bars at hour 0 neither start nor join a group, but they still receive the
			    	// last finished group's price. Example: after a 23:00 bar, a 00:00 bar is left
			    	// out of the 23 group, and a 01:00 bar closes that group.
			    	if (grupo>0)
			    	{
			        if( ptpHistoricoClone!=null && mesAnterior==grupo )
			        {
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			        }
			        else
			        {
			           ultimaCerrada=ptpHistoricoClone;
			           ptpHistoricoClone=copyBar(histAuxOrigen);
			           mesAnterior=grupo;
			        }
			    	}
			        if (ultimaCerrada!=null)
			        {
			        	arrayOut[ pos01 ]=getPrice(ultimaCerrada,priceSource);
			        }
  		 	   }
	           return;
  		   }
  		   return;
      }
  	   if( modeIndicator == 12 ) // primera hora del dia
      {
  		   if (HistoryCache.isIntraday(timeFrame))
  		   {
    	    int mesAnterior=-1;
    	    int minutosFin=-1;
    	    // horasExtra stretches the window by one hour on non-hourly charts. On hourly charts
    	    // it is 0, so only bars up to the first bar's hour start are added.
    	    int horasExtra=1;
    	    if (calculandoHourly) horasExtra=0;
	          for(int pos01=0; pos01 < llHistoricos.size(); ++pos01)
	          {
	      	     TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);
	      	     // Days are keyed by DAY_OF_MONTH. The first bar of each day seeds the accumulator
	      	     // and sets minutosFin to (its hour + horasExtra) * 60, which is 600 for a 09:00
	      	     // first bar on a non-hourly chart.
	      	     int grupo=histAuxOrigen.getDate().get(Calendar.DAY_OF_MONTH);
			     if( ptpHistoricoClone!=null && mesAnterior==grupo)
			      {
			       // Later bars of the day past minutosFin leave the accumulator frozen, so they
			       // all show the first-hour price.
			       if (UiUtils.minutesOfDay(histAuxOrigen.getDate())<=minutosFin ){
		                if(  histAuxOrigen.getOpen() > ptpHistoricoClone.getOpen() )
		                {
				              ptpHistoricoClone.setOpen(histAuxOrigen.getOpen());
		                }
		                if(  histAuxOrigen.getClose() < ptpHistoricoClone.getClose() )
		                {
			              ptpHistoricoClone.setClose(histAuxOrigen.getClose());
		                }
		                ptpHistoricoClone.setFinalCapital(histAuxOrigen.getFinalCapital());
			       }
			      }else
			      {
			         ptpHistoricoClone=copyBar(histAuxOrigen);
			         mesAnterior=grupo;
			         minutosFin=(histAuxOrigen.getDate().get(Calendar.HOUR_OF_DAY)+horasExtra)*60;
			      }
	             arrayOut[ pos01 ]=getPrice( ptpHistoricoClone, priceSource);
		    }
	          return;
  		   }
  		   return;
      }
  	   if (modeIndicator==13) // resist
      {
       ArrayList    zigZagHighs = new ArrayList();
       // Only highs are needed here, so alignPeaks gets a fresh list for lows that is then
       // dropped.
       alignPeaks( llHistoricos, zigZagHighs, new ArrayList());

	    if( zigZagHighs.size() > 0 )
	    {
		     float    anteriorPrecio=Float.MIN_VALUE;
		     TradeRecord higher_h1=null;
		     TradeRecord higher_h1_anterior=null;
		     // Walks bars forward with two pivots: higher_h1 is the next pivot not yet passed, and
		     // higher_h1_anterior is the last one passed. When a bar's getPos passes higher_h1's,
		     // both shift by one, and anteriorPrecio keeps the price of the pivot passed before
		     // that. Bars before any pivot is passed stay at Float.MIN_VALUE.
		     int currentValue=0;

			 for( int pos01=0; pos01 < llHistoricos.size(); pos01++)
		     {
			      TradeRecord histAuxOrigen=(TradeRecord)llHistoricos.get(pos01);

		    	 if( ( higher_h1 == null || histAuxOrigen.getPos() > higher_h1.getPos() )
		    			 && currentValue <= zigZagHighs.size())
		         {
			      if (higher_h1_anterior!=null) anteriorPrecio=getPrice(higher_h1_anterior, priceSource);
				  higher_h1_anterior = higher_h1;
			      // Once every pivot has been taken, higher_h1 stays on the last one. The next
			      // shift makes higher_h1_anterior equal to it, and later shifts set
			      // anteriorPrecio to that same pivot's price.
			      if( currentValue < zigZagHighs.size() ) {
				    higher_h1 = (TradeRecord)zigZagHighs.get(currentValue);
				    currentValue++;
			      }
			     }

			     if (higher_h1_anterior != null ) {
					 arrayOut[pos01] = getPrice( higher_h1_anterior, priceSource );
					 if( lineasDragons != null ) {
					   lineasDragons[0][pos01] = higher_h1_anterior.getPos();
					   // Row 0 gets the passed pivot's getPos. Row 1 is 1 when its price is above
					   // that of the pivot before it, otherwise -1, and is left untouched until
					   // two pivots have been passed. Here the direction compares getPrice values,
					   // not open.
					   if (anteriorPrecio!=Float.MIN_VALUE) {
					     if( arrayOut[pos01] > anteriorPrecio)
					   	 {
						   lineasDragons[1][pos01] = 1;
					   	 }
					   	 else
					   	 {
						   lineasDragons[1][pos01] = -1;
					   	 }
					   }
					  }
				 }
			}
			 return;
	    }
	    return;
      }
  	   if( modeIndicator == 14 )		// soporte
      {
    	       ArrayList    zigZagHighs = new ArrayList();
    	       ArrayList    zigZagLows = new ArrayList();
    	       alignPeaks( llHistoricos, zigZagHighs, zigZagLows);

		    // Mode 14 repeats the mode 13 walk on zigZagLows, with Low_l1 and Low_l1_anterior as
		    // the next and last passed pivots.
		    if( zigZagLows.size() > 0 )
		    {
    	       float    anteriorPrecio=Float.MIN_VALUE;
    	       TradeRecord    Low_l1=null;
    	       TradeRecord    Low_l1_anterior=null;
    	       int currentValue=0;

			 for( int i=0; i < llHistoricos.size(); i++)
		     {
			     TradeRecord n=(TradeRecord)llHistoricos.get(i);
			     if( ( Low_l1 == null || n.getPos() > Low_l1.getPos() )
			         && currentValue <= zigZagLows.size() )
			     {
			    	if (Low_l1_anterior!=null) anteriorPrecio=getPrice(Low_l1_anterior, priceSource);
			    	Low_l1_anterior=Low_l1;
				    if( currentValue < zigZagLows.size() )
				    {
				        Low_l1 =(TradeRecord)zigZagLows.get(currentValue);
				        currentValue++;
				    }
			     }
				 // Slots before the first low is passed keep Float.MIN_VALUE, and lineasDragons
				 // keeps whatever the caller put there.
				 if (Low_l1_anterior!=null) {
					 arrayOut[i] = getPrice( Low_l1_anterior, priceSource );
					 if( lineasDragons != null )
					 {
						   lineasDragons[0][i] = Low_l1_anterior.getPos();
						   if (anteriorPrecio!=Float.MIN_VALUE)
						   {
						   if( arrayOut[i] > anteriorPrecio)
						   {
							   lineasDragons[1][i] = 1;
						   }
						   else
						   {
							   lineasDragons[1][i] = -1;
						   }
						   }
					  }
				 }
			}
			 return;
    	}
		    return;
      }
  	   if( modeIndicator == 15 )	// daily
      {
    	  for( int pos01=0; pos01 < llHistoricos.size() ; ++pos01 )
	      {
    		  // Mode 15 gives each slot its own bar's price.
    		  arrayOut[pos01] = getPrice( (TradeRecord)llHistoricos.get(pos01), priceSource );
 	      }
    	  return;
      }
  	   if( modeIndicator == 16 )	// dailyPrev
      {
    	  // Mode 16 starts at index 1, so slot 0 keeps Float.MIN_VALUE and every other slot shows
    	  // the previous bar's price.
    	  for( int pos01=1; pos01 < llHistoricos.size() ; ++pos01 )
	      {
    		  arrayOut[pos01] = getPrice( (TradeRecord)llHistoricos.get(pos01-1), priceSource );
	      }
    	  return;
      }
  	   if (modeIndicator==17)
      {
    	  int n=llHistoricos.size();
    	  float[][]cjLineas=new float[7][n];
    	  // Mode 17 copies row 0 of fillIndicatorSeries slot by slot.
    	  fillIndicatorSeries(llHistoricos,n-1,0,timeFrame,false,false, cjLineas);
    	  for(int i=0; i<n;i++)
    		  arrayOut[i]=cjLineas[0][i];
    	  return;
      }
  	   if (modeIndicator==18) // Previous to last indicator
      {
    	  int n=llHistoricos.size();
    	  float[][]cjLineas=new float[7][n];
    	  fillIndicatorSeries(llHistoricos,n-1,0,timeFrame,false,false, cjLineas);
    	  // Mode 18 gives each slot the value row 0 held before its latest change. Example: 5, 5,
    	  // 7, 7, 9 gives Float.MIN_VALUE, Float.MIN_VALUE, 5, 5, 7.
    	  float valorActual=cjLineas[0][0];
    	  float ultimoValor=Float.MIN_VALUE;
    	  for(int i=0; i<n;i++)
    	  {
    		  if (cjLineas[0][i]!=valorActual)
    		  {
    			  ultimoValor=valorActual;
    			  valorActual=cjLineas[0][i];
    		  }
    		  arrayOut[i]=ultimoValor;
    	  }
    	  return;
      }
  	   if( modeIndicator == 19 )	// max
      {
    	  float maxVal=Float.MIN_VALUE;
    	  for( int pos01=0; pos01 < llHistoricos.size() ; ++pos01 )
	      {
    		  TradeRecord fx;
    		  float nuevo= getPrice( fx=(TradeRecord)llHistoricos.get(pos01), priceSource );
    		  // The null test seeds the running maximum from the first bar, since the positive
    		  // Float.MIN_VALUE would otherwise beat any zero or negative price. ptpHistoricoClone
    		  // only marks that seeding has happened.
    		  if (ptpHistoricoClone==null || nuevo>maxVal)
    		  {
    			  maxVal=nuevo;
    			  ptpHistoricoClone=fx;
    		  }
    		  arrayOut[pos01] = maxVal;
 	      }
    	  return;
      }
  	   if( modeIndicator == 20 )	// min
      {
    	  float minVal=Float.MIN_VALUE;
    	  for( int pos01=0; pos01 < llHistoricos.size() ; ++pos01 )
	      {
    		  TradeRecord fx;
    		  float nuevo= getPrice( fx=(TradeRecord)llHistoricos.get(pos01), priceSource );
    		  // Without the null test, no positive price could fall below the starting
    		  // Float.MIN_VALUE, and the running minimum would never move.
    		  if (ptpHistoricoClone==null || nuevo<minVal)
    		  {
    			  minVal=nuevo;
    			  ptpHistoricoClone=fx;
    		  }
    		  arrayOut[pos01] = minVal;
 	      }
    	  return;
      }
  	   // Modes outside 0 to 20 return with every slot at Float.MIN_VALUE.
  	   return;
    } catch (Exception e) {
    	// Exceptions are dropped. arrayOut and lineasDragons keep whatever was written before the
    	// failure.
    	return;
    }
  }

/*
 * Computes chart indicators from a list of TradeRecord bars or from float price arrays. Each
 * routine writes its results into output arrays the caller supplies, for indices up to a last
 * index called period. It returns early without writing anything when the input is null or that
 * index is not inside the input. Prices are taken with extractPrices by PriceSource and averaged
 * through smoothSeries, or through volumeWeightedAverage with Financeiro volumes when the type is
 * VolumeAdjusted. Deviation bands and the oscillator signal then work from those averaged arrays.
 * buildSmoothedBars is the only routine that returns new bars; the others leave slots before their
 * first full window untouched.
 */
  /**
   * Only date, open, close, initialCapital and finalCapital are copied; every other field of the
   * copy keeps its TradeRecord default.
   */
  static TradeRecord copyBar(TradeRecord source) {
    TradeRecord copy = new TradeRecord();
    copy.date = source.date;
    copy.open = source.open;
    copy.close = source.close;
    copy.initialCapital = source.initialCapital;
    copy.finalCapital = source.finalCapital;

    return copy;
  }

  /**
   * Covers start inclusive to end exclusive, so nothing is written when start >= end.
   */
  static void fillBandRange(int start, int end, float upper, float lower, float[][] bands) {
    for (int i = start; i < end; i++) {
      bands[0][i] = upper;
      bands[1][i] = lower;
    }
  }

  /**
   * For each i from windowSize to period, out[i] is multiplier times the root mean square distance
   * of the last windowSize prices from averages[i]. Example: windowSize 2, prices 4 and 6, average
   * 5 gives sqrt((1+1)/2) = 1, and multiplier 2 gives 2.
   */
  static void computeDeviationBand(ArrayList list, int period, int windowSize, float multiplier, MovingAverageType type, PriceSource source, float[] out) {
    if (list == null || period >= list.size()) {
      return;
    }

    // Sized period + 1 so the averaging fills exactly indices 0 to period, which the loop below
    // reads.
    float[] averages = new float[period + 1];
    float[] values = extractPrices(list, source);

    if (type != MovingAverageType.VolumeAdjusted) {
      smoothSeries(values, period, windowSize, type, averages);
    } else {
      float[] volumes = extractVolumes(list, ChartCategory.Financeiro);
      volumeWeightedAverage(values, volumes, period, windowSize, averages);
    }

    for (int i = windowSize; i <= period; ++i) {
      float sum = 0.0F;
      float avg = averages[i];

      for (int j = i - windowSize + 1; j >= 0 && j <= i; ++j) {
        float diff = Math.abs(values[j] - avg);
        sum += diff * diff;
      }

      out[i] = multiplier * (float)Math.sqrt((double)(sum / (float)windowSize));
    }
  }

  /**
   * Mode 0 fills channel[0] with the highest price over highPeriod, channel[1] with the lowest
   * over lowPeriod and channel[2] with their midpoint. Mode 1 fills only the highest price. Mode 2
   * writes the lowest price into channel[0].
   */
  static void computeDonchianChannel(float[] prices, int period, int highPeriod, int lowPeriod, int mode, float[][] channel) {
    if (prices == null || period >= prices.length) return;

    if (channel == null || channel[0].length < period) {
      return;
    }

    int i;
    if (mode == 0 || mode == 1) {
      i = highPeriod;

      while (i <= period) {
        float max = Float.MIN_VALUE;

        int j;
        for (j = i - highPeriod + 1; j >= 0 && j <= i; ++j) {
          // The sentinel test lets the first price in each window seed the running maximum.
          if (prices[j] > max || max == Float.MIN_VALUE) {
            max = prices[j];
          }
        }

        channel[0][i] = max;
        ++i;
      }
    }

    if (mode == 0 || mode == 2) {
      i = lowPeriod;

      while (i <= period) {
        float min = Float.MIN_VALUE;

        int j;
        for (j = i - lowPeriod + 1; j >= 0 && j <= i; ++j) {
          if (prices[j] < min || min == Float.MIN_VALUE) {
            min = prices[j];
          }
        }

        if (mode == 0) {
          channel[1][i] = min;
        } else {
          channel[0][i] = min;
        }

        ++i;
      }
    }

    if (mode == 0) {
      // The midpoint starts where both rows have been written, which is the larger of the two
      // window lengths.
      i = Math.max(highPeriod, lowPeriod);

      while (i <= period) {
        float upper = channel[0][i];
        float lower;
        // A midpoint is written only when both sides differ from Float.MIN_VALUE; otherwise the
        // sentinel is carried into channel[2].
        if ((lower = channel[1][i]) != Float.MIN_VALUE && upper != Float.MIN_VALUE) {
          channel[2][i] = (upper + lower) / 2.0F;
        } else {
          channel[2][i] = Float.MIN_VALUE;
        }
        ++i;
      }

    }
  }

  /**
   * out[i] places the current price within the lookback window's range, scaled to 0..100. Example:
   * prices 2, 4, 3 with lookback 3 give high 4 and low 2, so (3 - 2) / 2 * 100 = 50.
   */
  static void computeStochasticK(float[] prices, int period, int lookback, float[] out) {
    if (prices == null || period >= prices.length) {
      return;
    }

    int i = lookback;

    while (i <= period) {
      float high = -Float.MAX_VALUE;
      float low = Float.MAX_VALUE;

      int j;
      for (j = i - lookback + 1; j >= 0 && j <= i; ++j) {
        if (prices[j] > high) {
          high = prices[j];
        }

        if (prices[j] < low) {
          low = prices[j];
        }
      }

      float denominator = high - low;

      // In a flat window the price equals the low, so the substitute denominator yields 0 instead
      // of a division by zero.
      if (denominator == 0.0F) {
        denominator = 1.0F;
      }

      out[i] = (prices[i] - low) / denominator * 100.0F;
      ++i;
    }

  }

  /**
   * Each copy's finalCapital is the mean of the source bar's four prices. Its initialCapital is
   * the midpoint of the previous copy's initialCapital and finalCapital. open becomes the largest
   * and close the smallest of the source value and these two.
   */
  static ArrayList buildSmoothedBars(ArrayList source, boolean compute, MovingAverageType type, int period) {
    if (source == null || source.size() == 0) {
      return null;
    }

    int count = source.size();
    ArrayList result = new ArrayList(count);

    TradeRecord prev = null;
    TradeRecord prevOriginal = null;

    for (int i = 0; i < count; ++i) {

      // copia o registro original
      TradeRecord b = (TradeRecord) source.get(i);
      TradeRecord copy = new TradeRecord();
      copy.date = b.date;
      copy.setMaxDrawdown(b.maxDrawdown);
      copy.setCount(b.count);
      copy.extra = b.extra;

      // média de todos os preços
      copy.finalCapital = (b.initialCapital + b.open + b.close + b.finalCapital) / 4.0F;

      // prev and prevOriginal are always set together, so this branch applies from the second bar
      // on.
      if (prevOriginal != null && prev != null) {
        // média entre abertura anterior e fechamento anterior
        copy.initialCapital = (prev.initialCapital + prev.finalCapital) / 2.0F;
      } else {
        // primeiro elemento
        copy.initialCapital = (b.initialCapital + b.finalCapital) / 2.0F;
      }

      copy.open = Math.max(Math.max(b.open, copy.initialCapital), copy.finalCapital);
      copy.close = Math.min(Math.min(b.close, copy.initialCapital), copy.finalCapital);

      if (i == 0) {
        // The first bar has no earlier copy, so it keeps the source's previousFinal.
        copy.previousFinal = ((TradeRecord) source.get(0)).previousFinal;
      } else {
        TradeRecord last = (TradeRecord) result.get(result.size() - 1);
        copy.previousFinal = last.finalCapital;
      }

      result.add(copy);
      copy.pos = i;

      prev = copy;
      prevOriginal = b;
    }

    // suaviza os candles com a média móvel escolhida
    if (compute) {
      // Rows 0 to 3 hold the averaged Abertura, Maximo, Minimo and Fechamento series. They are
      // written back into initialCapital, open, close and finalCapital, so in this code open
      // carries the maximum and close the minimum.
      float[][] values = new float[4][count];

      if (type != MovingAverageType.VolumeAdjusted) {
        smoothSeries(extractPrices(result, PriceSource.Abertura), count - 1, period, type, values[0]);
        smoothSeries(extractPrices(result, PriceSource.Maximo), count - 1, period, type, values[1]);
        smoothSeries(extractPrices(result, PriceSource.Minimo), count - 1, period, type, values[2]);
        smoothSeries(extractPrices(result, PriceSource.Fechamento), count - 1, period, type, values[3]);
      } else {
         // Volumes come from the source list, which has the same length and order as result.
         float[] volumes = extractVolumes(source, ChartCategory.Financeiro); 
         volumeWeightedAverage(extractPrices(result, PriceSource.Abertura), volumes, count - 1, period, values[0]);
         volumeWeightedAverage(extractPrices(result, PriceSource.Maximo), volumes, count - 1, period, values[1]);
         volumeWeightedAverage(extractPrices(result, PriceSource.Minimo), volumes, count - 1, period, values[2]);
         volumeWeightedAverage(extractPrices(result, PriceSource.Fechamento), volumes, count - 1, period, values[3]);
      }

      // Bars up to index period keep their unsmoothed values. Each later bar's previousFinal is
      // relinked to its predecessor's new finalCapital.
      for (int i = period + 1; i < count; ++i) {
        TradeRecord b = (TradeRecord) result.get(i);
        b.initialCapital = values[0][i];
        b.open = values[1][i];
        b.close = values[2][i];
        b.finalCapital = values[3][i];

        if (i > 0) {
          TradeRecord prevFinal = (TradeRecord) result.get(i - 1);
          b.previousFinal = prevFinal.finalCapital;
        }
      }
    }

    return result;
  }

  /**
   * For each j from windowSize on, the midpoint of the highest open and lowest close over the last
   * windowSize bars is shifted forward shift slots. Example: with windowSize 3, shift 2 and
   * period 10, j = 3..8 fill out[5..10], and j = 9 and 10 fill bandOut[0] and bandOut[1].
   */
  static void computeMidpointLine(ArrayList bars, int period, int windowSize, int shift, float[] out, float[] bandOut) {
    if (bars == null||period >= bars.size()) {
      return;
    }

    // Next free slot in bandOut, advanced only by values that spill past period.
    int i = 0;

    for (int j = 0; j <= period; ++j) {
      if (j < windowSize + shift) {
        // Slots that no shifted midpoint reaches are given the sentinel. A later shifted write
        // never lands below windowSize + shift, so these are not overwritten.
        out[j] = Float.MIN_VALUE;
      }

      if (j >= windowSize) {
        float maxOpen = 0;
        float minClose = 0;
        boolean first = true;

        for (int k = j - windowSize + 1; k >= 0 && k <= j; ++k) {
          TradeRecord b = (TradeRecord) bars.get(k);
          if (first) {
            maxOpen = b.open;
          } else if (b.open > maxOpen) {
            maxOpen = b.open;
          }

          if (first) {
            minClose = b.close;
          } else if (b.close < minClose) {
            minClose = b.close;
          }

          first = false;
        }

        if (j <= period - shift) {
          out[j + shift] = (maxOpen + minClose) / 2.0F;
        } else if (bandOut != null) {
          bandOut[i] = (maxOpen + minClose) / 2.0F;
          ++i;
        }
      }
    }

  }

  /**
   * Averages the gains and losses of the last delta price changes and writes 100 - 100 / (1 + gain
   * / loss). Example: delta 2 with values 10, 12, 11 gives gain 1 and loss 0.5, so 100 - 100 / 3 =
   * 66.7.
   */
  static void computeRsi(ArrayList source, int length, int delta, PriceSource select, float[] outputData) {
    if (source == null) {
      return;
    }

    if (length >= source.size()) {
      return;
    }
    float[] values = extractPrices(source, select);

    for (int i = 0; i <= length; ++i) {
      float gains = 0.0F;
      float losses = 0.0F;

      // j > 0 keeps values[j - 1] in range. An unchanged price counts as a gain of zero.
      for (int j = i - delta + 1; j > 0 && j <= i; ++j) {
        if (values[j] >= values[j - 1]) {
          gains += Math.abs(values[j] - values[j - 1]);
        } else {
          losses += Math.abs(values[j] - values[j - 1]);
        }
      }

      gains /= (float) delta;
      losses /= (float) delta;

      if (i >= delta) {
        outputData[i] = gains + losses == 0.0F ? 50.0F : 100.0F - Math.abs(100.0F / (1.0F + gains / losses));
      }
    }

  }

  /**
   * Seeds average gain and loss from the first delta changes. Each later step weights the running
   * average by (delta - 1) / delta, and writes for indices delta + 1 to length that fit in
   * outputData. Example: delta 2, averages 1 and 0.5, next change +3 gives 2 and 0.25, so the RSI
   * is 100 * 2 / 2.25 = 88.9.
   */
  static void computeSmoothedRsi(ArrayList source, int length, int delta, PriceSource select, float[] outputData) {
    if (source == null) {
      return;
    }

    if (length >= source.size()) {
      return;
    }

    if (delta >= source.size()) {
      return;
    }
    float[] values = extractPrices(source, select);
    float gains = 0.0F;
    float losses = 0.0F;

    for (int i = 1; i <= delta; ++i) {
      if (values[i] >= values[i - 1]) {
        gains += Math.abs(values[i] - values[i - 1]);
      } else {
        losses += Math.abs(values[i] - values[i - 1]);
      }
    }

    gains /= (float) delta;
    losses /= (float) delta;

    for (int i = delta + 1; i > 0 && i <= length; ++i) {
      gains = ((delta - 1.0F) * gains + (values[i] >= values[i - 1] ? Math.abs(values[i] - values[i - 1]) : 0.0F)) / (float) delta;
      losses = ((delta - 1.0F) * losses + (values[i] < values[i - 1] ? Math.abs(values[i] - values[i - 1]) : 0.0F)) / (float) delta;
      float rsi = gains + losses == 0.0F ? 50.0F : 100.0F * (gains / (gains + losses));

      if (outputData != null && i < outputData.length) {
        outputData[i] = rsi;
      }
    }

  }

  /**
   * Row 0 receives the fastPeriod average minus the slowPeriod average for indices 0 to period. Row 1 is
   * row 0 averaged again over subPeriod with the same type, so row 0 must be complete first.
   */
  static void computeOscillatorWithSignal(ArrayList source, int period, int subPeriod, int fastPeriod, int slowPeriod, MovingAverageType type, PriceSource modo, float[][] outputData) {
    if (source == null) {
      return;
    }

    if (period >= source.size()) {
      return;
    }
    float[] sma1 = new float[period + 1];
    float[] sma2 = new float[period + 1];
    float[] values = extractPrices(source, modo);

    if (type != MovingAverageType.VolumeAdjusted) {
      smoothSeries(values, period, fastPeriod, type, sma1);
      smoothSeries(values, period, slowPeriod, type, sma2);
    } else {
      float[] volumes = extractVolumes(source, ChartCategory.Financeiro);
      volumeWeightedAverage(values, volumes, period, fastPeriod, sma1);
      volumeWeightedAverage(values, volumes, period, slowPeriod, sma2);
    }

    for (int i = 0; i <= period; ++i) {
      outputData[0][i] = sma1[i] - sma2[i];
    }

    if (type != MovingAverageType.VolumeAdjusted) {
      smoothSeries(outputData[0], period, subPeriod, type, outputData[1]);
    } else {
      float[] volumes = extractVolumes(source, ChartCategory.Financeiro);
      volumeWeightedAverage(outputData[0], volumes, period, subPeriod, outputData[1]);
    }

  }

  /**
   * Forwards every argument unchanged and adds a fixed 0.0F as computeMovingAverage's fifth
   * argument.
   */
  static void smoothSeries(float[] source, int destLimit, int offset, MovingAverageType type, float[] out) {
    computeMovingAverage(source, destLimit, offset, type, 0.0F, out);
  }

/*
 * Computes one of several moving averages of a float series into a caller-supplied output array,
 * choosing the method from a MovingAverageType value. Many methods are built by running
 * simpleAverage, weightedAverage, exponentialAverage or generalizedDema several times over scratch
 * arrays of length last + 1. Before a scratch array is used as the next pass's input, its entries
 * 0..period are overwritten, so the next pass reads real values in its warm-up region. Missing
 * bars are marked with Float.MIN_VALUE, and the recursive methods carry the last smoothed value
 * across them. The double overload hands its work to smooth.
 */
	// Float.MIN_VALUE marca um valor ausente na série

	static void computeMovingAverage(float values[], int last, int period, MovingAverageType type, float factor, float output[])
	{
		// Only bars up to index last are written. A type that matches no branch, or a guard that
		// returns early, leaves output as the caller passed it. Only the Variavel, Vidya,
		// GeneralizedDema and Tillson paths use factor.
		if (type == MovingAverageType.Aritmetica)
			MovingAverages.simpleAverage(values, last, period, output);
		else if (type == MovingAverageType.Ponderada)
			MovingAverages.weightedAverage(values, last, period, output);
		else if (type == MovingAverageType.Exponencial)
			MovingAverages.exponentialAverage(values, last, period, output);
		else if (type == MovingAverageType.ExponencialDupla)
		{
			float dema[];

			// DEMA = 2*EMA - EMA(EMA)

			float firstEma[], secondEma[];

			// period must be below values.length because the seed loops below read
			// values[0..period].
			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			firstEma  = new float[last + 1];
			secondEma = new float[last + 1];

			MovingAverages.exponentialAverage(values, last, period, firstEma);
			// Copies raw prices into the warm-up region so the second EMA pass starts from real
			// data.
			for ( int i = 0; i <= period; i++ )
				firstEma[i] = values[i];

			MovingAverages.exponentialAverage(firstEma, last, period, secondEma);
			for ( int i = 0; i <= period; i++ )
				secondEma[i] = secondEma[i];

			dema = output;

			// Only indices period+1..last of output are written, so the caller's entries 0..period
			// are left as they were.
			for ( int i = period + 1; i >= 0 && i <= last; i++ )
				dema[i] = 2 * firstEma[i] - secondEma[i];
		}
		else if (type == MovingAverageType.ExponencialTripla)
		{
			// TEMA = 3*EMA - 3*EMA(EMA) + EMA(EMA(EMA))

			float tema[], firstEma[], secondEma[], thirdEma[];

			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			firstEma  = new float[last + 1];
			secondEma = new float[last + 1];
			thirdEma  = new float[last + 1];

			// Each stage's warm-up region is filled from the stage before it, which gives the
			// three-pass chain EMA, EMA(EMA), EMA(EMA(EMA)).
			MovingAverages.exponentialAverage(values, last, period, firstEma);
			for ( int i = 0; i <= period; i++ )
				firstEma[i] = values[i];

			MovingAverages.exponentialAverage(firstEma, last, period, secondEma);
			for ( int i = 0; i <= period; i++ )
				secondEma[i] = firstEma[i];

			MovingAverages.exponentialAverage(secondEma, last, period, thirdEma);
			for ( int i = 0; i <= period; i++ )
				thirdEma[i] = secondEma[i];

			tema = output;

			for ( int i = period + 1; i >= 0 && i <= last; i++ )
				tema[i] = 3*firstEma[i] - 3*secondEma[i] + thirdEma[i];
		}
		else if (type == MovingAverageType.Triangular)
		{
			// aplica a media aritmetica duas vezes, com metade do periodo
			// (arredondada para cima)

			int periodo = 0;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			periodo = (period + 1) / 2;
			// Rounds the half period up. For period 10, 11/2 is 5 but 5.5 differs, so periodo
			// becomes 6. For period 9, 10/2 equals 5.0, so it stays 5.
			if ( periodo != (period + 1) / (float)2 )
				periodo++;

			float tma[], temp[];

			temp = new float[last + 1];
			// The second pass smooths the first pass's output over the same periodo.
			MovingAverages.simpleAverage(values, last, periodo, temp);

			tma = output;
			MovingAverages.simpleAverage(temp, last, periodo, tma);
		}
		else if (type == MovingAverageType.Wilder)
		{
			// média móvel de Wilder

			int j, p = 0;
			float wilder[], avg, anterior;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			wilder = output;
			anterior = 0;

			// ignora os valores ausentes do início
			for ( p = 0; (p + period) < values.length && p <= last && values[p] == Float.MIN_VALUE; p++ )
			   { }

			// p is the first non-missing index, with p+period kept inside the array. windowAverage
			// at index p+period seeds the recurrence.
			avg = MovingAverages.windowAverage(values, p + period, period);

			for ( j = p + period + 1; j >= 0 && j <= last; j++ )
			{
				if ( values[j] != Float.MIN_VALUE )
				{
					// Wilder step with a weight of 1/period. For period 14, avg 10 and value 24,
					// the result is 10 + 14/14 = 11.
					anterior = avg + (values[j] - avg) / period;
					if ( wilder != null && j < wilder.length )
						wilder[j] = anterior;
				}
				else
					wilder[j] = Float.MIN_VALUE;

				// On a missing bar, anterior still holds the last smoothed value, so the average
				// carries across the gap.
				avg = anterior;
			}
		}
		else if (type == MovingAverageType.TimeSeries)
		{
			float tsf[];
			double x, y, m, b, sumx, sumy, sumxy, sumx2;
			int p = period, j, i;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			sumx = sumy = sumxy = sumx2 = 0;
			tsf = output; // [0..bar count]

			for ( i = p; i <= last; i++ )
			{
				// slope = ((timeframe * sum_x_times_y) - (sum_x * sum_y)) / ((timeframe * sum_x_sqr) - (sum_x * sum_x))
				// interception = (sum_y - (slope * sum_x)) / ( timeframe )
				// tsf = inter + (slope * (bar + 1))

				sumx = sumy = sumxy = sumx2 = 0;

				// Least-squares fit over the p bars ending at i, using the bar index j as x.
				for ( j = i - p + 1; j >= 0 && j <= i; j++ )
				{
					x = j;
					y = values[j];

					sumx  += x;
					sumy  += y;
					sumx2 += x * x;
					sumxy += (x * y);
				}

				// For p 3 and i 3 with y 10, 12, 14 at x 1..3, m = (228-216)/(42-36) = 2 and b =
				// (36-12)/3 = 8, so tsf[3] = 8 + 2*4 = 16, one bar ahead of the window.
				m = ((p * sumxy) - (sumx*sumy)) / ((p * sumx2) - (sumx*sumx));
				b = (sumy - (m * sumx)) / p;
				tsf[i] = (float)(b + (m * (i + 1)));
			}
		}
		else if (type == MovingAverageType.Adaptiva)
		{
			// Efficiency_Ratio = abs(variação no período) / soma das variações absolutas (ruído)
			// Smoothing_Constant = (Efficiency_Ratio*(2/(Fast_EMA+1)-2/(Slow_EMA+1))+2/(Slow_EMA+1))^2

			float alfa = 0, noise;
			float adaptiva[], resultOfSum, price;
			int i, j;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				adaptiva = output;
				// The seed is the first output bar's own price, so at i = period+1 the update
				// gives price back unchanged.
				price = values[period + 1];

				// Calcular
				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					// soma das variações absolutas no período
					noise = resultOfSum = 0;
					// Adds up absolute bar-to-bar changes from i-period+1 to i and stops early at
					// a missing value on either side of a change.
					for ( j = i - period + 1; j > 0 && j <= i && values[j] != Float.MIN_VALUE && values[j-1] != Float.MIN_VALUE; j++ )
						resultOfSum += Math.abs(values[j] - values[j-1]);

					// If the loop ended before passing i, a missing value was hit. The bar is
					// marked missing and price is not updated.
					if ( j <= i  )
					{
						// algum valor do período está ausente
						adaptiva[i] = Float.MIN_VALUE;
						continue;
					}

					// evita divisão por zero
					noise = resultOfSum;
					// noise is zero only when every change is zero, and then the numerator is also
					// zero, so alfa comes from a ratio of 0.
					if ( noise == 0 ) noise = 1;

					alfa = Math.abs(values[i] - values[i - period + 1]) / noise;
					// Maps the efficiency ratio linearly before squaring. A ratio of 1 gives about
					// 0.444 and a ratio of 0 gives about 0.00416.
					alfa = alfa * 0.60215056f + 0.06451613f;
					alfa = alfa * alfa;

					if ( adaptiva != null && i < adaptiva.length )
					{
						// Moves the average a fraction alfa of the way toward the current price.
						price = (alfa*(values[i] - price) + price);
						adaptiva[i] = price;
					}
				}
			}
		}
		else if (type == MovingAverageType.Variavel)
		{
			// o peso de cada barra vem do oscilador de momento (CMO) escalado pelo fator:
			// media = |CMO/100|*alfa*preco + (1 - |CMO/100|*alfa)*media[1]

			float alfa, diff, resultOfSum, variavel[], price, current;
			float cmo[];
			int i;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				variavel = output;
				current = 0;
				price = values[period + 1];

				// A factor of 0 selects the default weight 0.78.
				if ( factor == 0 ) factor = 0.78f;
				alfa = factor;

				// cmo
				cmo = new float[last + 1];
				// Fills cmo for bars up to last, indexed like values.
				StrategyRunner.chandeMomentum(values, last, period, cmo);

				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					if ( values[i] != Float.MIN_VALUE )
					{
						// Weight is |cmo/100| times alfa. With cmo 50 and alfa 0.78 the weight is
						// 0.39, so current = 0.39*price + 0.61*previous.
						resultOfSum = Math.abs(cmo[i] / 100.0f);
						diff = (1.0f - resultOfSum*alfa);
						current = resultOfSum*alfa*values[i] + diff*price;
						if ( variavel != null && i < variavel.length )
							variavel[i] = current;
					}
					else
						variavel[i] = Float.MIN_VALUE;

					// On a missing bar current is unchanged, so the previous value carries
					// forward.
					price = current;
				}
			}
		}
		else if (type == MovingAverageType.Vidya)
		{
			// VIDYA = preco*CMO*alfa + VIDYA[1]*(1 - CMO*alfa)

			float alfa, diff, resultOfSum, vidya[], price, current;
			float cmo[];
			int i;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				vidya = output;
				current = 0;
				price = values[period + 1];

				// Same recurrence as the Variavel branch, but with a default weight of 0.65 when
				// factor is 0.
				if ( factor == 0 ) factor = 0.65f;
				alfa = factor;

				// cmo
				cmo = new float[last + 1];
				StrategyRunner.chandeMomentum(values, last, period, cmo);

				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					if ( values[i] != Float.MIN_VALUE )
					{
						resultOfSum = Math.abs(cmo[i] / 100.0f);
						diff = (1.0f - resultOfSum*alfa);
						current = resultOfSum*alfa*values[i] + diff*price;
						if ( vidya != null && i < vidya.length )
							vidya[i] = current;
					}
					else
						vidya[i] = Float.MIN_VALUE;

					price = current;
				}
			}
		}
		else if (type == MovingAverageType.Hull)
		{
			float hull[], w1[], w2[], diff[];
			int half_length, sqrt_length;

			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			// For period 9, half_length is 4 and sqrt_length is 3. Values that truncate to 0 are
			// raised to 1.
			half_length = period / 2;
 			sqrt_length = (int)Math.sqrt(period);

 			if ( half_length <= 0 ) half_length = 1;
 			if ( sqrt_length <= 0 ) sqrt_length = 1;

			w1   = new float[last + 1];
 			w2   = new float[last + 1];
 			diff = new float[last + 1];

			MovingAverages.weightedAverage(values, last, period, w1);
			for ( int i = 0; i <= period; i++ )
				w1[i] = values[i];

			MovingAverages.weightedAverage(values, last, half_length, w2);
			for ( int i = 0; i <= period; i++ )
				w2[i] = values[i];

			// 2*WMA(half) - WMA(full) over the whole range, including the warm-up region filled
			// with raw prices.
			for ( int i = 0; i >= 0 && i <= last; i++ )
				diff[i] = 2 * w2[i] - w1[i];

			hull = output;

			// The final WMA over sqrt_length smooths the difference series into output.
			MovingAverages.weightedAverage(diff, last, sqrt_length, hull);
		}
		else if (type == MovingAverageType.ZeroLag)
		{
			float zlema[], k, p, current;
			int i, lag;

			if ( values == null || values.length == 0 || last >= values.length ) return;

			if ( (period + 1) < values.length )
			{
				// Setup
				zlema = output;
				current = 0;
				// For period 9, k is 2/8 = 0.25 and lag is 4.
				k = 2 / (period - 1.0f);

				lag = (period - 1) / 2;
				if ( lag <= 0 ) lag = 1;

				p = values[period + 1];

				for ( i = period + 1; i >= 0 && i <= last; i++ )
				{
					if ( values[i] != Float.MIN_VALUE )
					{
						// Removes lag by extrapolating: 2*price - price lag bars ago. Since i
						// starts at period+1 and lag is at most half the period, i-lag stays
						// positive.
						current = (2 * values[i] - values[i-lag]) * k + p*(1.0f - k);
						if ( zlema != null && i < zlema.length )
							zlema[i] = current;
					}
					else
						zlema[i] = Float.MIN_VALUE;

					p = current;
				}
			}
		}
		else if (type == MovingAverageType.GeneralizedDema)
			MovingAverages.generalizedDema(values, last, period, factor, output);
		else if (type == MovingAverageType.Tillson)
		{
			// T3: aplica a DEMA generalizada três vezes seguidas

			float tillson[], e1[], e2[];

			if ( values == null || values.length == 0 || last >= values.length || period >= values.length ) return;

			// A factor of 0 selects the default volume factor 0.70 used by all three passes.
			if ( factor == 0 ) factor = 0.70f;

			e1 = new float[last + 1];
 			e2 = new float[last + 1];

 			MovingAverages.generalizedDema(values, last, period, factor, e1);
 			for ( int i = 0; i <= period; i++ )
 				e1[i] = values[i];

 			MovingAverages.generalizedDema(e1, last, period, factor, e2);
 			for ( int i = 0; i <= period; i++ )
 				e2[i] = e1[i];

  			tillson = output;

  			MovingAverages.generalizedDema(e2, last, period, factor, tillson);
  			// Marks output's warm-up region as missing after the third pass.
  			for ( int i = 0; i <= period; i++ )
  				tillson[i] = Float.MIN_VALUE;
		}

	}

	// versão em double, sem fator
	static void computeMovingAverage(double values[], int last, int period, MovingAverageType type, double output[])
	{
		// Passes factor 0.0 to smooth. How a zero factor is treated there is up to smooth.
		MovingAverages.smooth(values, last, period, type, 0.0, output);
	}

/*
 * Computes moving averages of price series held in float or double arrays, writing each average
 * into a caller-supplied result array at the index of the newest value in its window. smooth picks
 * an average by MovingAverageType and either calls the simple, weighted or exponential helpers
 * directly or chains them through temporary arrays to build compound averages. All routines share
 * one convention: a window that holds the missing-value marker produces the marker instead of a
 * number. Result entries before the first full window are left as the caller gave them. result
 * must hold at least last + 1 entries, since most loops write up to index last without checking.
 */
// Missing values are marked with Float.MIN_VALUE, in double arrays too.
    /**
     * Fills result up to index last with the average chosen by type. Only the Variavel, Vidya,
     * GeneralizedDema and Tillson kinds read factor. A branch whose guard fails, or an unmatched
     * type, returns with result unchanged.
     */
    static void smooth(double[] source, int last, int period, MovingAverageType type, double factor, double[] result) {
        if(type == MovingAverageType.Aritmetica) {
            simpleAverage(source, last, period, result);
        } else if(type == MovingAverageType.Ponderada) {
            weightedAverage(source, last, period, result);
        } else if(type == MovingAverageType.Exponencial) {
            exponentialAverage(source, last, period, result);
        } else if(type == MovingAverageType.ExponencialDupla) {
            // Double exponential: first is an exponential average of source, second is an
            // exponential average of first, and 2*first - second is returned.
            if(source != null && source.length != 0 && last < source.length && period < source.length) {
                double[] first = new double[last + 1];
                double[] second = new double[last + 1];
                exponentialAverage(source, last, period, first);

                // The first pass writes nothing at indexes 0..period. Copying the raw prices there
                // gives the second pass a seed window of real values instead of zeros.
                for(int i = 0; i <= period; ++i) {
                    first[i] = source[i];
                }

                exponentialAverage(first, last, period, second);

                for(int i = 0; i <= period; ++i) {
                    second[i] = first[i];
                }

                // Output begins at period + 1, the first index that both passes compute when no
                // leading values are missing.
                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    result[i] = 2.0D * first[i] - second[i];
                }

                return;
            }
        } else if(type == MovingAverageType.ExponencialTripla) {
            // Triple exponential: three chained exponential averages combined as 3*first -
            // 3*second + third. Each stage is seeded with the previous stage's head, as in the
            // double case.
            if(source != null && source.length != 0 && last < source.length && period < source.length) {
                double[] first = new double[last + 1];
                double[] second = new double[last + 1];
                double[] third = new double[last + 1];
                exponentialAverage(source, last, period, first);

                for(int i = 0; i <= period; ++i) {
                    first[i] = source[i];
                }

                exponentialAverage(first, last, period, second);

                for(int i = 0; i <= period; ++i) {
                    second[i] = first[i];
                }

                exponentialAverage(second, last, period, third);

                for(int i = 0; i <= period; ++i) {
                    third[i] = second[i];
                }

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    result[i] = 3.0D * first[i] - 3.0D * second[i] + third[i];
                }

                return;
            }
        } else if(type == MovingAverageType.Triangular) {
            if(source != null && source.length != 0 && last < source.length) {
                // half of the period, rounded up
                int half = (period + 1) / 2;
                // Integer division rounds (period + 1) / 2 down, so an even period gets one more.
                // Example: period 10 gives 11 / 2 = 5 against an exact 5.5, so half becomes 6,
                // while period 9 gives exactly 5.
                if((double)half != ((double)period + 1.0D) / 2.0D) {
                    ++half;
                }

                double[] inner = new double[last + 1];
                // Triangular average: a simple average of a simple average, both taken over half
                // values.
                simpleAverage(source, last, half, inner);
                simpleAverage(inner, last, half, result);
                return;
            }
        } else if(type == MovingAverageType.Wilder) {
            if(source != null && source.length != 0 && last < source.length) {
                int start;
                // Skips leading missing-value markers so that the seed window starts at the first
                // real value. It stops while a full period still fits inside source.
                for(start = 0; start + period < source.length && start <= last && source[start] == Float.MIN_VALUE; ++start) {
                }

                double current = 0.0D;
                double divisor = (double)period;
                // The seed is the plain average of the period values ending at start + period, and
                // the recursion runs from the next index.
                double previous = windowAverage(source, start + period, period);

                for(int i = start + period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != Float.MIN_VALUE) {
                        // Wilder smoothing moves the average a 1/period share of the way toward
                        // the new value. Example: previous 10, value 14 and period 4 give 10 + 4/4
                        // = 11.
                        current = previous + (source[i] - previous) / divisor;
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = Float.MIN_VALUE;
                    }

                    // current is reassigned only for real values, so a missing value carries the
                    // last average forward to the next index.
                    previous = current;
                }

                return;
            }
        } else if(type == MovingAverageType.TimeSeries) {
            if(source != null && source.length != 0 && last < source.length) {
                double count = (double)period;

                // For each index from period on, fits a least-squares line to the period values
                // ending at i, using the index itself as x.
                for(int i = period; i <= last; ++i) {
                    double sumX = 0.0D;
                    double sumY = 0.0D;
                    double sumXY = 0.0D;
                    double sumXX = 0.0D;

                    for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                        double x = (double)j;
                        double y = source[j];
                        sumX += x;
                        sumY += y;
                        sumXX += x * x;
                        sumXY += x * y;
                    }

                    // least squares line over the window, evaluated one step ahead
                    double slope = (count * sumXY - sumX * sumY) / (count * sumXX - sumX * sumX);
                    // Example: period 3 at i = 3 with values 2, 3, 4 at indexes 1..3 gives sums X
                    // 6, Y 9, XY 20 and XX 14. The slope is (60 - 54) / (42 - 36) = 1 and the
                    // intercept is (9 - 6) / 3 = 1, so result[3] is 1 + 1 * 4 = 5.
                    result[i] = (float)((sumY - slope * sumX) / count + slope * (double)(i + 1));
                }

                return;
            }
        } else if(type == MovingAverageType.Adaptiva) {
            if(source != null && source.length != 0 && last < source.length) {
                // The seed is read from source[period + 1], so a shorter series produces nothing.
                if(period + 1 >= source.length) {
                    return;
                }

                // Seeding with the raw value at period + 1 makes the first output equal that
                // value, because its change from previous is zero.
                double previous = source[period + 1];

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    double volatility = 0.0D;
                    boolean missing = false;

                    // Volatility is the sum of absolute one-step changes over the window. A
                    // missing value at either end of any step marks the whole index as missing.
                    for(int j = i - period + 1; j > 0 && j <= i; ++j) {
                        if(source[j] != Float.MIN_VALUE && source[j - 1] != Float.MIN_VALUE) {
                            volatility += Math.abs(source[j] - source[j - 1]);
                        } else {
                            missing = true;
                        }
                    }

                    if(!missing) {
                        // A flat window would divide by zero, so volatility becomes 1. The net
                        // change is then also 0, which gives an efficiency of 0.
                        if(volatility == 0.0D) {
                            volatility = 1.0D;
                        }

                        // Efficiency is the net change across the window divided by the total
                        // movement, so it lies between 0 and 1. The smoothing factor grows
                        // linearly with it and is then squared, so choppy windows follow price
                        // more slowly than trending ones.
                        double efficiency = Math.abs(source[i] - source[i - period + 1]) / volatility;
                        double smoothing = efficiency * 0.6021505376344085D + 0.06451612903225806D;
                        double constant = smoothing * smoothing;
                        double value = constant * (source[i] - previous) + previous;
                        if(result != null && i < result.length) {
                            result[i] = value;
                            previous = value;
                        }
                    } else {
                        // previous is not changed here, so after a missing window the average
                        // resumes from the last real output.
                        result[i] = Float.MIN_VALUE;
                    }
                }

                return;
            }
        } else if(type == MovingAverageType.Variavel) {
            if(source != null && source.length != 0 && last < source.length) {
                if(period + 1 >= source.length) {
                    return;
                }

                double current = 0.0D;
                double previous = source[period + 1];
                double weight = factor;
                // A factor of zero selects the built-in default weight.
                if(weight == 0.0D) {
                    weight = 0.78D;
                }

                double[] momentum = new double[last + 1];
                // momentum is filled over the same period by
                // StrategyRunner.chandeMomentumDouble. Its absolute value divided by
                // 100 scales how strongly each new price pulls the average.
                StrategyRunner.chandeMomentumDouble(source, last, period, momentum);

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != Float.MIN_VALUE) {
                        double ratio = Math.abs(momentum[i] / 100.0D);
                        // Example: weight 0.5 and ratio 0.4 give a blend of 0.2, so price 110
                        // after an average of 100 yields 0.2 * 110 + 0.8 * 100 = 102.
                        current = weight * ratio * source[i] + (1.0D - weight * ratio) * previous;
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = Float.MIN_VALUE;
                    }

                    previous = current;
                }

                return;
            }
        } else if(type == MovingAverageType.Vidya) {
            // Same recursion as the Variavel branch; only the default weight differs.
            if(source != null && source.length != 0 && last < source.length) {
                if(period + 1 >= source.length) {
                    return;
                }

                double current = 0.0D;
                double previous = source[period + 1];
                double weight = factor;
                if(weight == 0.0D) {
                    weight = 0.65D;
                }

                double[] momentum = new double[last + 1];
                StrategyRunner.chandeMomentumDouble(source, last, period, momentum);

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != Float.MIN_VALUE) {
                        double ratio = Math.abs(momentum[i] / 100.0D);
                        current = weight * ratio * source[i] + (1.0D - weight * ratio) * previous;
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = Float.MIN_VALUE;
                    }

                    previous = current;
                }

                return;
            }
        } else if(type == MovingAverageType.Hull) {
            // Hull average: weighted averages over period and over period / 2 are combined as
            // 2*half - full. That series is then smoothed by a weighted average over the square
            // root of period.
            if(source != null && source.length != 0 && last < source.length && period < source.length) {
                int fullPeriod = period;
                int halfPeriod = period / 2;
                // Both derived lengths are clamped to at least 1. Example: period 16 gives
                // halfPeriod 8 and rootPeriod 4.
                int rootPeriod = (int)Math.sqrt((double)period);
                if(halfPeriod <= 0) {
                    halfPeriod = 1;
                }

                if(rootPeriod <= 0) {
                    rootPeriod = 1;
                }

                double[] full = new double[last + 1];
                double[] half = new double[last + 1];
                double[] combined = new double[last + 1];
                weightedAverage(source, last, fullPeriod, full);

                // Copying raw prices into the unwritten heads of full and half makes combined
                // equal to the source at indexes 0..period.
                for(int i = 0; i <= period; ++i) {
                    full[i] = source[i];
                }

                weightedAverage(source, last, halfPeriod, half);

                for(int i = 0; i <= period; ++i) {
                    half[i] = source[i];
                }

                for(int i = 0; i >= 0 && i <= last; ++i) {
                    combined[i] = 2.0D * half[i] - full[i];
                }

                weightedAverage(combined, last, rootPeriod, result);
                return;
            }
        } else if(type == MovingAverageType.ZeroLag) {
            if(source != null && source.length != 0 && last < source.length) {
                if(period + 1 >= source.length) {
                    return;
                }

                double current = 0.0D;
                double previous = source[period + 1];
                // Example: period 5 gives alpha 2 / 4 = 0.5 and lag 2.
                double alpha = 2.0D / ((double)period - 1.0D);
                int lag = (period - 1) / 2;
                if(lag <= 0) {
                    lag = 1;
                }

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != Float.MIN_VALUE) {
                        // 2*price minus the price lag steps back adds the recent change to the
                        // current price before blending it with the previous output. i - lag stays
                        // in range because i starts at period + 1 and lag never exceeds period.
                        current = alpha * (2.0D * source[i] - source[i - lag]) + previous * (1.0D - alpha);
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = Float.MIN_VALUE;
                    }

                    previous = current;
                }

                return;
            }
        } else {
            if(type == MovingAverageType.GeneralizedDema) {
                generalizedDema(source, last, period, factor, result);
                return;
            }

            // Tillson: three chained generalized DEMAs with the same volume factor, each seeded
            // with the previous stage's head. A zero factor selects the default.
            if(type == MovingAverageType.Tillson) {
                if(source != null && source.length != 0 && last < source.length && period < source.length) {
                    double volumeFactor = factor;
                    if(volumeFactor == 0.0D) {
                        volumeFactor = 0.7D;
                    }

                    double[] first = new double[last + 1];
                    double[] second = new double[last + 1];
                    generalizedDema(source, last, period, volumeFactor, first);

                    for(int i = 0; i <= period; ++i) {
                        first[i] = source[i];
                    }

                    generalizedDema(first, last, period, volumeFactor, second);

                    for(int i = 0; i <= period; ++i) {
                        second[i] = first[i];
                    }

                    generalizedDema(second, last, period, volumeFactor, result);

                    // The head is overwritten with the missing-value marker, so none of the seeded
                    // raw prices reaches the caller.
                    for(int i = 0; i <= period; ++i) {
                        result[i] = Float.MIN_VALUE;
                    }

                    return;
                }
            }
        }

    }


    /**
     * Writes the arithmetic mean of the period values ending at i, for each i from period through
     * last. It always divides by period, and a single missing value in the window makes the output
     * missing. Example: period 3 over 2, 4 and 6 gives 12 / 3 = 4.
     */
    static void simpleAverage(float[] source, int last, int period, float[] result) {
        if(source == null || last >= source.length) {
            return;
        }

        double divisor = (double)period;

        for(int i = period; i <= last; ++i) {
            double sum = 0.0D;
            boolean missing = false;

            for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                if(source[j] != Float.MIN_VALUE) {
                    sum += (double)source[j];
                } else {
                    missing = true;
                }
            }

            if(!missing) {
                result[i] = (float)(sum / divisor);
            } else {
                result[i] = Float.MIN_VALUE;
            }
        }

    }

    /**
     * Double counterpart of the float version, with the same windowing and missing-value rule.
     */
    static void simpleAverage(double[] source, int last, int period, double[] result) {
        if(source == null || last >= source.length) {
            return;
        }

        double divisor = (double)period;

        for(int i = period; i <= last; ++i) {
            double sum = 0.0D;
            boolean missing = false;

            for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                if(source[j] != Float.MIN_VALUE) {
                    sum += source[j];
                } else {
                    missing = true;
                }
            }

            if(!missing) {
                result[i] = sum / divisor;
            } else {
                result[i] = Float.MIN_VALUE;
            }
        }

    }

    /**
     * Averages the period values ending at end; the exponential and Wilder averages use it as
     * their seed. Missing values are skipped but still counted in the divisor. A period below 2
     * returns the single value at end, and an end beyond the array returns 0.
     */
    static float windowAverage(float[] source, int end, int period) {
        float sum = 0.0F;
        if(source == null || source.length == 0) {
            return 0.0F;
        } else if(end >= source.length) {
            return 0.0F;
        } else if(period < 2) {
            return source[end];
        } else {
            for(int i = end - period + 1; i >= 0 && i <= end; ++i) {
                if(source[i] != Float.MIN_VALUE) {
                    sum += source[i];
                }
            }

            return sum / (float)period;
        }
    }

    /**
     * Double counterpart of the float window average with the same rules.
     */
    static double windowAverage(double[] source, int end, int period) {
        double sum = 0.0D;
        if(source == null || source.length == 0) {
            return 0.0D;
        } else if(end >= source.length) {
            return 0.0D;
        } else if(period < 2) {
            return source[end];
        } else {
            for(int i = end - period + 1; i >= 0 && i <= end; ++i) {
                if(source[i] != Float.MIN_VALUE) {
                    sum += source[i];
                }
            }

            return sum / (double)period;
        }
    }

    /**
     * Linear weighted mean: the weights 1..period sum to period * (period + 1) / 2. Example:
     * period 3 over 10, 20 and 30 gives (10 + 40 + 90) / 6 ≈ 23.33.
     */
    static void weightedAverage(float[] source, int last, int period, float[] result) {
        if(source == null || last >= source.length) {
            return;
        }

        for(int i = period; i <= last; ++i) {
            float sum = 0.0F;
            float weightSum = 0.0F;
            boolean missing = false;
            int j = i - period + 1;
            int weight = 1;

            // weights grow from 1 for the oldest value to period for the newest
            while(j >= 0 && j <= i) {
                // weightSum also grows for a missing value, but the output at that index is the
                // marker anyway.
                weightSum += (float)weight;
                if(source[j] != Float.MIN_VALUE) {
                    sum += source[j] * weight;
                } else {
                    missing = true;
                }

                ++j;
                ++weight;
            }

            if(!missing) {
                result[i] = sum / weightSum;
            } else {
                result[i] = Float.MIN_VALUE;
            }
        }

    }

    /**
     * Double counterpart of the float weighted average with the same weights and missing-value
     * rule.
     */
    static void weightedAverage(double[] source, int last, int period, double[] result) {
        if(source == null || last >= source.length) {
            return;
        }

        for(int i = period; i <= last; ++i) {
            double sum = 0.0D;
            double weightSum = 0.0D;
            boolean missing = false;
            int j = i - period + 1;
            int weight = 1;

            // weights grow from 1 for the oldest value to period for the newest
            while(j >= 0 && j <= i) {
                weightSum += (double)weight;
                if(source[j] != Float.MIN_VALUE) {
                    sum += source[j] * weight;
                } else {
                    missing = true;
                }

                ++j;
                ++weight;
            }

            if(!missing) {
                result[i] = sum / weightSum;
            } else {
                result[i] = Float.MIN_VALUE;
            }
        }

    }

    /**
     * Converts list with extractPrices for the given priceSource and runs the float exponential
     * average on the resulting array.
     */
    static void exponentialFromList(ArrayList list, int last, int period, PriceSource priceSource, float[] result) {
        exponentialAverage(extractPrices(list, priceSource), last, period, result);
    }

    /**
     * Exponential average seeded with the window average at start + period, after skipping any
     * leading missing values. It then recurses from the next index with alpha 2 / (period + 1).
     * Example: period 9 gives alpha 0.2, so price 110 after an average of 100 yields 102. The
     * arithmetic is done in double and cast when stored.
     */
    static void exponentialAverage(float[] source, int last, int period, float[] result) {
        if(source == null || source.length == 0) {
            return;
        }
        if(last >= source.length) {
            return;
        } else {
            int start;
            // Leading markers are skipped only while a full window still fits, so start + period
            // stays inside source.
            for(start = 0; start + period < source.length && start <= last && source[start] == Float.MIN_VALUE; ++start) {
            }

            double current = 0.0D;
            double previous = windowAverage(source, start + period, period);
            double alpha = 2.0D / ((double)period + 1.0D);

            for(int i = start + period + 1; i >= 0 && i <= last; ++i) {
                if(source[i] != Float.MIN_VALUE) {
                    current = source[i] * alpha + previous * (1.0D - alpha);
                    if(result != null && i < result.length) {
                        result[i] = (float)current;
                    }
                } else {
                    result[i] = Float.MIN_VALUE;
                }

                // A missing price writes the marker but leaves current as it was, so the recursion
                // resumes from the last real average.
                previous = current;
            }

        }
    }

    /**
     * Double counterpart of the float exponential average with the same seeding and missing-value
     * handling.
     */
    static void exponentialAverage(double[] source, int last, int period, double[] result) {
        if(source == null || source.length == 0) {
            return;
        }
        if(last >= source.length) {
            return;
        } else {
            int start;
            for(start = 0; start + period < source.length && start <= last && source[start] == Float.MIN_VALUE; ++start) {
            }

            double current = 0.0D;
            double previous = windowAverage(source, start + period, period);
            double alpha = 2.0D / ((double)period + 1.0D);

            for(int i = start + period + 1; i >= 0 && i <= last; ++i) {
                if(source[i] != Float.MIN_VALUE) {
                    current = source[i] * alpha + previous * (1.0D - alpha);
                    if(result != null && i < result.length) {
                        result[i] = current;
                    }
                } else {
                    result[i] = Float.MIN_VALUE;
                }

                previous = current;
            }

        }
    }

    /**
     * Volume-weighted mean of each window: the sum of price times volume divided by the total
     * volume. Example: prices 10 and 20 with volumes 1 and 3 give (10 + 60) / 4 = 17.5.
     */
    static void volumeWeightedAverage(float[] source, float[] volumes, int last, int period, float[] result) {
        if(source == null || last >= source.length) {
            return;
        }
        if(volumes == null || last >= volumes.length) {
            return;
        }

        for(int i = period; i <= last; ++i) {
            float sum = 0.0F;
            float volumeSum = 0.0F;
            boolean missing = false;

            for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                if(source[j] != Float.MIN_VALUE) {
                    sum += source[j] * volumes[j];
                    volumeSum += volumes[j];
                } else {
                    missing = true;
                }
            }

            if(!missing) {
                // With non-negative volumes, a zero total means the weighted sum is zero too, so
                // dividing by 1 yields 0 instead of NaN.
                if(volumeSum == 0.0F) {
                    volumeSum = 1.0F;
                }

                result[i] = sum / volumeSum;
            } else {
                result[i] = Float.MIN_VALUE;
            }
        }

    }

    /**
     * Double counterpart of the float version; volumes stay float and are widened for the sums.
     */
    static void volumeWeightedAverage(double[] source, float[] volumes, int last, int period, double[] result) {
        if(source == null || last >= source.length) {
            return;
        }
        if(volumes == null || last >= volumes.length) {
            return;
        }

        for(int i = period; i <= last; ++i) {
            double sum = 0.0D;
            double volumeSum = 0.0D;
            boolean missing = false;

            for(int j = i - period + 1; j >= 0 && j <= i; ++j) {
                if(source[j] != Float.MIN_VALUE) {
                    sum += source[j] * volumes[j];
                    volumeSum += (double)volumes[j];
                } else {
                    missing = true;
                }
            }

            if(!missing) {
                if(volumeSum == 0.0D) {
                    volumeSum = 1.0D;
                }

                result[i] = sum / volumeSum;
            } else {
                result[i] = Float.MIN_VALUE;
            }
        }

    }

    /**
     * Generalized DEMA: (1 + v) * EMA - v * EMA of the EMA, where v is volumeFactor and a v of 0
     * becomes 1, the plain 2*EMA - EMA(EMA). Example: v 0.7, first 100 and second 98 give 170 -
     * 68.6 = 101.4.
     */
    static void generalizedDema(float[] source, int last, int period, float volumeFactor, float[] result) {
        if(source == null || source.length == 0) {
            return;
        }
        if(last >= source.length) {
            return;
        }
        if(period >= source.length) {
            return;
        } else {
            float[] first = new float[last + 1];
            float[] second = new float[last + 1];
            if(volumeFactor == 0.0F) {
                volumeFactor = 1.0F;
            }

            exponentialAverage(source, last, period, first);

            for(int i = 0; i <= period; ++i) {
                first[i] = source[i];
            }

            exponentialAverage(first, last, period, second);

            // Copying first's head into second makes the output at index period equal the raw
            // price there, because first and second agree at that index.
            for(int i = 0; i <= period; ++i) {
                second[i] = first[i];
            }

            int start = period;

            // Only indexes from period on get the combined value; earlier ones receive the
            // missing-value marker.
            for(int i = 0; i >= 0 && i <= last; ++i) {
                if(i >= start) {
                    result[i] = first[i] * (volumeFactor + 1.0F) - second[i] * volumeFactor;
                } else {
                    result[i] = Float.MIN_VALUE;
                }
            }

        }
    }

    /**
     * Double counterpart of the float generalized DEMA, using the same formula and the marker for
     * indexes before period.
     */
    static void generalizedDema(double[] source, int last, int period, double volumeFactor, double[] result) {
        if(source == null || source.length == 0) {
            return;
        }
        if(last >= source.length) {
            return;
        }
        if(period >= source.length) {
            return;
        } else {
            double[] first = new double[last + 1];
            double[] second = new double[last + 1];
            if(volumeFactor == 0.0D) {
                volumeFactor = 1.0D;
            }

            exponentialAverage(source, last, period, first);

            for(int i = 0; i <= period; ++i) {
                first[i] = source[i];
            }

            exponentialAverage(first, last, period, second);

            for(int i = 0; i <= period; ++i) {
                second[i] = first[i];
            }

            int start = period;

            for(int i = 0; i >= 0 && i <= last; ++i) {
                if(i >= start) {
                    result[i] = first[i] * (volumeFactor + 1.0D) - second[i] * volumeFactor;
                } else {
                    result[i] = Float.MIN_VALUE;
                }
            }

        }
    }

/*
 * Sorts single bars and short runs of bars from a list of TradeRecord objects into numbered
 * patterns, and builds pivot-style level series over grouped periods. Each detector reads the bar
 * at index i and the bars before it. It compares them with percentDifference against thresholds
 * scaled by sensibility, and returns -1 when nothing matches or any exception is thrown.
 * detectPatternSeven and detectPatternEight reuse detectPatternOne and detectPatternFour on the
 * middle bar. fillIndicatorSeries gathers bars per period into one scratch record, passes each
 * finished period to computeIndicator, and writes seven levels into buffers the caller supplies.
 */
    /**
     * Moves every element shift places toward higher indexes (a negative shift moves toward lower
     * ones) and fills vacated slots with Float.MIN_VALUE. For example, shift 2 on [a,b,c,d] gives
     * [MIN,MIN,a,b].
     */
    static void shiftArray(int shift, float[] periods) {
        if (shift == 0 || periods == null)
            return;

        // The result is built in a separate array so no read sees a value that was already moved
        // in the same pass.
        float[] list = new float[periods.length];
        for (int i=0; i < list.length; i++) {
            int MAShiftindex = i - shift;
            if (MAShiftindex >= 0 && MAShiftindex < list.length)
                list[i] = periods[MAShiftindex];
            else
                list[i] = Float.MIN_VALUE;
        }
        // Copies back element by element so the caller's array object holds the result, because
        // the method returns nothing.
        for (int i=0; i < list.length; i++)
            periods[i] = list[i];
    }

    /**
     * Looks only at bar i. initialCapital and finalCapital act as the body ends, open as the top
     * and close as the bottom. An out-of-range index or a non-TradeRecord element is swallowed and
     * gives -1.
     */
    static int detectPatternOne(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        try {
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i);
            float OCVariation = percentDifference(Bar0.initialCapital, Bar0.finalCapital);
            // The body must be small: its percent size must not exceed 0.15 times sensibility.
            // With sensibility 1, initial 100 and final 100.1 give about 0.0999, which passes.
            if (OCVariation <= (0.15f * sensibility)) {
                float BODVariation;
                float INCVariation;
                // Picks the upper body end for the top distance and the lower body end for the
                // bottom distance, whichever way the bar moved.
                if (Bar0.finalCapital > Bar0.initialCapital) {
                    BODVariation = percentDifference(Bar0.finalCapital, Bar0.open);
                    INCVariation = percentDifference(Bar0.close, Bar0.initialCapital);
                } else {
                    BODVariation = percentDifference(Bar0.initialCapital, Bar0.open);
                    INCVariation = percentDifference(Bar0.close, Bar0.finalCapital);
                }
                // Pattern 1 needs both the upper and lower distances to exceed the body.
                // Continuing the example, open 101 gives about 0.89 and close 99 gives 1.0, so the
                // result is 1. Patterns 2 and 3 need one side under 0.08 times sensibility and the
                // other longer than the body. Tests run in order, so the first match wins.
                if ((BODVariation > OCVariation) && (INCVariation > OCVariation)) {
                    pattern = 1;
                } else if ((BODVariation < (0.08f * sensibility)) && (INCVariation > OCVariation)) {
                    pattern = 2;
                } else if ((BODVariation > OCVariation) && (INCVariation < (0.08f * sensibility))) {
                    pattern = 3;
                }
            }
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Needs a previous bar, so i of 0 or less returns -1 at once, before any list access.
     */
    static int detectPatternTwo(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        if (i <= 0) return pattern;
        try {
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i), Bar1 = (TradeRecord) TradeRecords.get(i - 1);
            float BVariation = percentDifference(Bar0.initialCapital, Bar0.finalCapital), BVVariation = percentDifference(Bar1.initialCapital, Bar1.finalCapital);
            // The current body must exceed 0.4 times sensibility while the previous body is larger
            // still.
            if ((BVariation > (0.4f * sensibility)) && (BVVariation > BVariation)) {
                // An up bar after a down bar gives 4 when the current body sits inside the
                // previous one. Each edge may also lie just outside by less than 0.25 times
                // sensibility.
                if ((Bar0.finalCapital > Bar0.initialCapital) && (Bar1.finalCapital < Bar1.initialCapital)) {
                    float OCOVVariation = percentDifference(Bar1.initialCapital, Bar0.finalCapital);
                    if ((Bar1.initialCapital > Bar0.finalCapital) || (OCOVVariation < (0.25f * sensibility))) {
                        float CCOVVariation = percentDifference(Bar1.finalCapital, Bar0.initialCapital);
                        if ((Bar1.finalCapital < Bar0.initialCapital) || (CCOVVariation < (0.25f * sensibility))) {
                            pattern = 4;
                        }
                    }
                } else if ((Bar0.finalCapital < Bar0.initialCapital) && (Bar1.finalCapital > Bar1.initialCapital)) {
                    float OCOVVariation = percentDifference(Bar1.finalCapital, Bar0.initialCapital), CCOVVariation = percentDifference(Bar1.initialCapital, Bar0.finalCapital);
                    if ((Bar1.finalCapital > Bar0.initialCapital) || (OCOVVariation < (0.25f * sensibility))) {
                        if ((Bar1.initialCapital < Bar0.finalCapital) || (CCOVVariation < (0.25f * sensibility))) {
                            pattern = 5;
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Same layout as detectPatternTwo with the size test reversed: the current body must be larger
     * than a previous body that exceeds 0.4 times sensibility.
     */
    static int detectPatternThree(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        if (i <= 0) return pattern;
        try {
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i), Bar1 = (TradeRecord) TradeRecords.get(i - 1);
            float BVariation = percentDifference(Bar0.initialCapital, Bar0.finalCapital), BVVariation = percentDifference(Bar1.initialCapital, Bar1.finalCapital);
            if ((BVVariation > (0.4f * sensibility)) && (BVariation > BVVariation)) {
                // An up bar after a down bar gives 6 when the current body reaches past both
                // previous body ends, or comes within 0.25 times sensibility of them.
                if ((Bar0.finalCapital > Bar0.initialCapital) && (Bar1.finalCapital < Bar1.initialCapital)) {
                    float OCOVVariation = percentDifference(Bar1.initialCapital, Bar0.finalCapital);
                    if ((Bar1.initialCapital < Bar0.finalCapital) || (OCOVVariation < (0.25f * sensibility))) {
                        float CCOVVariation = percentDifference(Bar1.finalCapital, Bar0.initialCapital);
                        if ((Bar1.finalCapital > Bar0.initialCapital) || (CCOVVariation < (0.25f * sensibility))) {
                            pattern = 6;
                        }
                    }
                } else if ((Bar0.finalCapital < Bar0.initialCapital) && (Bar1.finalCapital > Bar1.initialCapital)) {
                    float OCOVVariation = percentDifference(Bar1.finalCapital, Bar0.initialCapital), CCOVVariation = percentDifference(Bar1.initialCapital, Bar0.finalCapital);
                    if ((Bar1.finalCapital < Bar0.initialCapital) || (OCOVVariation < (0.25f * sensibility))) {
                        if ((Bar1.initialCapital > Bar0.finalCapital) || (CCOVVariation < (0.25f * sensibility))) {
                            pattern = 7;
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Tests whether bar i has a body at one extreme and a long shadow on the other side. Each
     * nearness test accepts either a percent distance or an absolute price distance.
     */
    static int detectPatternFour(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        try {
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i);
            float OBVL = percentDifference(Bar0.open, Bar0.initialCapital), OBVH = percentDifference(Bar0.open, Bar0.finalCapital);
            float OBVLV = Math.abs(Bar0.open - Bar0.initialCapital), OBVHV = Math.abs(Bar0.open - Bar0.finalCapital);
            float CBVL = percentDifference(Bar0.close, Bar0.initialCapital), CBVH = percentDifference(Bar0.close, Bar0.finalCapital);
            float CBVLV = Math.abs(Bar0.close - Bar0.initialCapital), CBVHV = Math.abs(Bar0.close - Bar0.finalCapital);
            // Body size here is taken relative to initialCapital, unlike the other detectors,
            // which divide by finalCapital.
            float OCV = percentDifference(Bar0.finalCapital, Bar0.initialCapital);
            // When open lies within 0.1 times sensibility of a body end, only pattern 8 is
            // possible. Because of the else, the close branch is never tried for such a bar even
            // if pattern 8 fails.
            if ((Math.min(OBVL, OBVH) <= (0.1f * sensibility)) || (Math.min(OBVLV, OBVHV) <= (0.1f * sensibility))) {
                // Distance from the lower body end down to close; for an up bar the lower end is
                // initialCapital.
                float BVariation = percentDifference(Bar0.finalCapital, Bar0.close);
                if (Bar0.finalCapital > Bar0.initialCapital)
                    BVariation = percentDifference(Bar0.initialCapital, Bar0.close);
                // The body must exceed 0.1 times sensibility and the shadow must be at least twice
                // the body. For example, body 0.5 and shadow 1.2 gives 8.
                if ((OCV > (0.1f * sensibility)) && (BVariation >= OCV * 2))
                    pattern = 8;
            } else if ((Math.min(CBVL, CBVH) <= (0.1f * sensibility)) || (Math.min(CBVLV, CBVHV) <= (0.1f * sensibility))) {
                // Mirror check for close near a body end: the distance from the upper body end up
                // to open must be at least twice the body to give 9.
                float BVariation = percentDifference(Bar0.initialCapital, Bar0.open);
                if (Bar0.finalCapital > Bar0.initialCapital)
                    BVariation = percentDifference(Bar0.finalCapital, Bar0.open);
                if ((OCV > (0.1f * sensibility)) && (BVariation >= OCV * 2))
                    pattern = 9;
            }
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Looks for a bar with almost no shadows and a large body, where every nearness test uses 0.15
     * times sensibility.
     */
    static int detectPatternFive(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        try {
            float befPercent = (0.15f * sensibility);
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i);
            float CBVLO = percentDifference(Bar0.close, Bar0.initialCapital), CBVHC = percentDifference(Bar0.close, Bar0.finalCapital);
            float OBVLC = percentDifference(Bar0.open, Bar0.initialCapital), OBVHO = percentDifference(Bar0.open, Bar0.finalCapital);
            // close near initialCapital and open near finalCapital gives 10 when the body exceeds
            // 2 times sensibility. The reverse pairing gives 11.
            if ((CBVLO <= befPercent) && (OBVHO <= befPercent)) {
                float OCV = percentDifference(Bar0.initialCapital, Bar0.finalCapital);
                if (OCV > (2 * sensibility)) pattern = 10;
            } else if ((OBVLC <= befPercent) && (CBVHC <= befPercent)) {
                float OCV = percentDifference(Bar0.initialCapital, Bar0.finalCapital);
                if (OCV > (2 * sensibility)) pattern = 11;
            }
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Two consecutive bars, each with a body over 0.8 times sensibility, whose initialCapital
     * values lie within 0.15 times sensibility of each other.
     */
    static int detectPatternSix(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        if (i <= 0) return pattern;
        try {
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i), Bar1 = (TradeRecord) TradeRecords.get(i - 1);
            float BVariation = percentDifference(Bar0.initialCapital, Bar0.finalCapital), BVVariation = percentDifference(Bar1.initialCapital, Bar1.finalCapital);
            if ((BVariation > (sensibility * 0.8f)) && (BVVariation > (sensibility * 0.8f))) {
                float BVCF = percentDifference(Bar1.initialCapital, Bar0.initialCapital);
                if (BVCF <= (sensibility * 0.15f)) {
                    // Down then up gives 12; up then down gives 13. Bars with no change in either
                    // body fail both tests and stay -1.
                    if ((Bar1.finalCapital < Bar1.initialCapital) && (Bar0.finalCapital > Bar0.initialCapital))
                        pattern = 12;
                    else if ((Bar1.finalCapital > Bar1.initialCapital) && (Bar0.finalCapital < Bar0.initialCapital))
                        pattern = 13;
                }
            }
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Three-bar check needing i of at least 2. The middle bar must first match detectPatternOne or
     * detectPatternFour, otherwise the method returns -1 before reading the outer bars.
     */
    static int detectPatternSeven(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        if (i < 2) return pattern;
        try {
            int PatternK = detectPatternOne(TradeRecords, i - 1, sensibility);
            if (PatternK == -1) PatternK = detectPatternFour(TradeRecords, i - 1, sensibility);
            if (PatternK == -1) return pattern;
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i), Bar1 = (TradeRecord) TradeRecords.get(i - 1), Bar2 = (TradeRecord) TradeRecords.get(i - 2);
            // Conditions chained as nested ifs: bar i falls and bar i-2 rises, and both have close
            // below the middle bar's close. Both bodies must exceed 0.8 times sensibility, and bar
            // i's finalCapital and bar i-2's initialCapital must stay under 1.02 times the middle
            // bar's getMidpoint value.
            if (Bar0.finalCapital < Bar0.initialCapital)
                if (Bar2.finalCapital > Bar2.initialCapital)
                    if (Bar0.close < Bar1.close)
                        if (Bar2.close < Bar1.close)
                            if (percentDifference(Bar0.initialCapital, Bar0.finalCapital) > (sensibility * 0.8f))
                                if (percentDifference(Bar2.initialCapital, Bar2.finalCapital) > (sensibility * 0.8f))
                                    if ((Bar0.finalCapital < (Bar1.getMidpoint() * 1.02f)) && (Bar2.initialCapital < (Bar1.getMidpoint() * 1.02f)))
                                        pattern = 14;
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Mirror of detectPatternSeven that returns 15. It uses open instead of close: both outer
     * bars' open must be above the middle bar's open, and the outer body ends must exceed 0.98
     * times getMidpoint.
     */
    static int detectPatternEight(ArrayList TradeRecords, int i, float sensibility) {
        int pattern = -1;
        if (i < 2) return pattern;
        try {
            int PatternK = detectPatternOne(TradeRecords, i - 1, sensibility);
            if (PatternK == -1) PatternK = detectPatternFour(TradeRecords, i - 1, sensibility);
            if (PatternK == -1) return pattern;
            TradeRecord Bar0 = (TradeRecord) TradeRecords.get(i), Bar1 = (TradeRecord) TradeRecords.get(i - 1), Bar2 = (TradeRecord) TradeRecords.get(i - 2);
            if (Bar0.finalCapital > Bar0.initialCapital)
                if (Bar2.finalCapital < Bar2.initialCapital)
                    if (Bar0.open > Bar1.open)
                        if (Bar2.open > Bar1.open)
                            if (percentDifference(Bar0.initialCapital, Bar0.finalCapital) > (sensibility * 0.8f))
                                if (percentDifference(Bar2.initialCapital, Bar2.finalCapital) > (sensibility * 0.8f))
                                    if ((Bar0.finalCapital > (Bar1.getMidpoint() * 0.98f)) && (Bar2.initialCapital > (Bar1.getMidpoint() * 0.98f)))
                                        pattern = 15;
        } catch (Exception e) {}
        return pattern;
    }

    /**
     * Absolute percent change of A relative to B, so it is not symmetric. For example, (102,100)
     * gives 2 but (100,102) gives about 1.96. A zero B returns 0, so every threshold test of the
     * form "at most" passes for it.
     */
    static float percentDifference(float A, float B) {
        if (B == 0) return 0;
        return Math.abs(((A / B) - 1) * 100);
    }

    /**
     * Walks bars 0 through bars inclusive, so bars must be below the list size and each of the
     * seven buffers must hold at least bars+1 entries. Each bar gets the levels computed from the
     * previous completed period, and bars before the first boundary get Float.MIN_VALUE.
     */
    static void fillIndicatorSeries(ArrayList TradeRecords, int bars, int type, TimeFrame pFrame, boolean cleanRemainingLines, boolean drawAtLastTraded, float[][] indicatorBuffers) {
        if (TradeRecords == null || bars >= TradeRecords.size()) return;
        int rowDeltaRef = 0;
        int dayDeltaRef = 0;
        int weekDeltaRef = 0;
        int monthDeltaRef = 0;
        int yearDeltaRef = 0;
        boolean intradayEnabled = false;
        // Every listed frame turns intraday grouping off; any other frame value groups by hour or
        // day.
        if (pFrame == TimeFrame.Diario || pFrame == TimeFrame.Semanal ||
                pFrame == TimeFrame.Mensal || pFrame == TimeFrame.Trimestral ||
                pFrame == TimeFrame.Anual)
            intradayEnabled = false;
        else
            intradayEnabled = true;
        // Scratch record that gathers the current period. It is reused across periods and reset at
        // each boundary.
        TradeRecord tradeRecord = new TradeRecord();
        float newDayPivotLevelNC, newDayPivotLevelR1, newDayPivotLevelR2, newDayPivotLevelR3;
        float newDayPivotLevelS1, newDayPivotLevelS2, newDayPivotLevelS3;
        newDayPivotLevelNC = newDayPivotLevelR1 = newDayPivotLevelR2 = newDayPivotLevelR3 = newDayPivotLevelS1 = newDayPivotLevelS2 = newDayPivotLevelS3 = Float.MIN_VALUE;
        for (int rowsCount = 0; rowsCount <= bars; rowsCount++) {
            boolean newRow = false;
            TradeRecord bar = (TradeRecord) TradeRecords.get(rowsCount);
            Calendar calendar = bar.date;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            if (rowsCount > 0) {
                // With drawAtLastTraded on an intraday frame, every change of hour starts a new
                // period. The day reference only resyncs the hour reference and never starts a
                // period itself.
                if (intradayEnabled && drawAtLastTraded) {
                    if (hour != rowDeltaRef) {
                        newRow = true;
                        rowDeltaRef = hour;
                    }
                    if (day != dayDeltaRef) {
                        dayDeltaRef = day;
                        rowDeltaRef = hour;
                    }
                } else {
                    // Otherwise a period closes on a change of day (intraday), on a day of week
                    // that did not rise (Diario, for example Friday 6 followed by Monday 2), on a
                    // month change (Semanal), or on a year change (Mensal, Trimestral). No branch
                    // matches for Anual, so that frame never closes a period.
                    if (intradayEnabled && day != dayDeltaRef)
                        newRow = true;
                    else if (pFrame == TimeFrame.Diario && weekDeltaRef >= dayOfWeek)
                        newRow = true;
                    else if (pFrame == TimeFrame.Semanal && month != monthDeltaRef)
                        newRow = true;
                    else if ((pFrame == TimeFrame.Mensal || pFrame == TimeFrame.Trimestral) && year != yearDeltaRef)
                        newRow = true;
                }
            }
            // Levels come from the aggregate before the current bar is folded in, so they describe
            // only the period that just ended.
            if (newRow) {
                // The level numbers 0 to 6 map onto buffer rows 0 to 6 in the same order as the
                // writes below.
                newDayPivotLevelNC = computeIndicator(tradeRecord, type, 0);
                newDayPivotLevelR1 = computeIndicator(tradeRecord, type, 1);
                newDayPivotLevelS1 = computeIndicator(tradeRecord, type, 2);
                newDayPivotLevelR2 = computeIndicator(tradeRecord, type, 3);
                newDayPivotLevelS2 = computeIndicator(tradeRecord, type, 4);
                newDayPivotLevelR3 = computeIndicator(tradeRecord, type, 5);
                newDayPivotLevelS3 = computeIndicator(tradeRecord, type, 6);
            }
            // Starts a fresh aggregate. open and close start from finalCapital and then track the
            // maximum open and the minimum close of the period's bars.
            if (newRow || rowsCount == 0) {
                tradeRecord.initialCapital = bar.initialCapital;
                tradeRecord.open = bar.finalCapital;
                tradeRecord.close = bar.finalCapital;
            }
            tradeRecord.finalCapital = bar.finalCapital;
            if (tradeRecord.open < bar.open) tradeRecord.open = bar.open;
            if (tradeRecord.close > bar.close) tradeRecord.close = bar.close;
            indicatorBuffers[0][rowsCount] = newDayPivotLevelNC;
            indicatorBuffers[1][rowsCount] = newDayPivotLevelR1;
            indicatorBuffers[2][rowsCount] = newDayPivotLevelS1;
            indicatorBuffers[3][rowsCount] = newDayPivotLevelR2;
            indicatorBuffers[4][rowsCount] = newDayPivotLevelS2;
            indicatorBuffers[5][rowsCount] = newDayPivotLevelR3;
            indicatorBuffers[6][rowsCount] = newDayPivotLevelS3;
            // In drawAtLastTraded mode dayDeltaRef changes only inside the hour logic above, so it
            // is not overwritten here.
            if (!drawAtLastTraded)
                dayDeltaRef = day;
            weekDeltaRef = dayOfWeek;
            monthDeltaRef = month;
            yearDeltaRef = year;
        }
        // Scans backward for the last index whose level-0 value differs from the next one, then
        // blanks all rows up to it. This keeps only the latest period's run. For example, row 0
        // values [MIN,MIN,100,100,105,105] with bars 5 find index 3 and leave only indexes 4 and
        // 5.
        if (cleanRemainingLines) {
            int lastValue = -1;
            for (int i = bars - 1; i >= 0 && lastValue == -1; i--)
                if (indicatorBuffers[0][i] != indicatorBuffers[0][i + 1])
                    lastValue = i;
            if (lastValue != -1)
                for (int i = 0; i <= lastValue; i++) {
                    indicatorBuffers[0][i] = Float.MIN_VALUE;
                    indicatorBuffers[1][i] = Float.MIN_VALUE;
                    indicatorBuffers[2][i] = Float.MIN_VALUE;
                    indicatorBuffers[3][i] = Float.MIN_VALUE;
                    indicatorBuffers[4][i] = Float.MIN_VALUE;
                    indicatorBuffers[5][i] = Float.MIN_VALUE;
                    indicatorBuffers[6][i] = Float.MIN_VALUE;
                }
        }
    }

    /**
     * Reads initialCapital, open, close and finalCapital as O, H, L and C. fillIndicatorSeries
     * fills open with a maximum and close with a minimum. Unknown type values leave the reference
     * at 0, and unknown levels return 0.
     */
    static float computeIndicator(TradeRecord quoteRecord, int type, int level) {
        double result = 0.0;
        double referencePoint = 0.0;
        double O = quoteRecord.initialCapital;
        double H = quoteRecord.open;
        double L = quoteRecord.close;
        double C = quoteRecord.finalCapital;
        if (type == 0)
            referencePoint = ((H + L + C) / 3);
        else if (type == 1)
            referencePoint = ((O + H + L + C) / 4);
        else if (type == 2)
            referencePoint = ((H + L + O + O) / 4);
        else if (type == 3)
            referencePoint = ((H + L + C + C) / 4);
        // With type 0 and H 110, L 90, C 100 the reference is 100. Level 1 gives 110, level 2
        // gives 90, level 3 gives 120, level 4 gives 80, level 5 gives 130 and level 6 gives 70.
        if (level == 0)
            result = referencePoint;
        else if (level == 1)    // R1
            result = referencePoint + (referencePoint - L);
        else if (level == 2)    // S1
            result = referencePoint - (H - referencePoint);
        else if (level == 3)    // R2
            result = referencePoint + (H - L);
        else if (level == 4)    // S2
            result = referencePoint - (H - L);
        else if (level == 5)    // R3
            result = H + 2 * (referencePoint - L);
        else if (level == 6)    // S3
            result = L - 2 * (H - referencePoint);
        // The math is done in double and narrowed to float only at the end.
        return (float) result;
    }

/*
 * Rebuilds a series of TradeRecord entries into equal-height bricks, derives per-index indicator
 * values into caller-supplied float arrays, and turns pruned highs and lows into horizontal level
 * rows. compressByThreshold walks the input once, either growing the last brick or appending new
 * bricks of threshold height, then renumbers them. buildSeries takes extremes, prunes them with
 * reduceLows and reduceHighs, writes one row per level into arrMem and returns sorted Position2
 * markers. computePercentChange and computeMomentum fill refArr from index dist or 1 up to loop.
 * All methods are static and share no state.
 */
	/**
	 * loop must not exceed historical.size(), or get throws; a null or empty list gives null
	 * rather than an empty list.
	 */
	static ArrayList compressByThreshold(ArrayList historical,
                                             float threshold,
                                             int loop,
                                             boolean updateDates) {

		if (historical == null || historical.size() == 0) {
			return null;
		}
		ArrayList compressed;
		int newLoop = 0;
                int loop1;
		TradeRecord tradeRec0, tradeRec1 = null; 
		TradeRecord lastTradeRec = (TradeRecord) historical.get(historical.size() - 1);
		// When the last record's final value spans more than 50000 thresholds, an empty list is
		// returned instead of building that many bricks.
		if (lastTradeRec.finalCapital / threshold > 50000) {
			compressed = new ArrayList(loop);
			return compressed;
		}
		compressed = new ArrayList(loop);
		for (int i0 = 0; i0 < loop; i0++) {
			int oldNewLoop = newLoop;
			tradeRec0 = (TradeRecord) historical.get(i0);
			// The first record seeds a flat brick whose open, close and final all equal its
			// finalCapital.
			if (tradeRec1 == null) {
                                tradeRec1 = new TradeRecord();
				tradeRec1.initialCapital = tradeRec0.finalCapital;
				tradeRec1.open = tradeRec0.finalCapital;
				tradeRec1.close = tradeRec0.finalCapital; 
				tradeRec1.finalCapital = tradeRec0.finalCapital;
				tradeRec1.date = tradeRec0.date;
				tradeRec1.setMaxDrawdown(tradeRec0.maxDrawdown);
				tradeRec1.setCount(tradeRec0.count);
				tradeRec1.extra = tradeRec0.extra;
				compressed.add(tradeRec1);
				newLoop += 1;
			} else {
				if (updateDates) tradeRec1.date = tradeRec0.date;
				tradeRec1.finalCapital = tradeRec0.finalCapital;
				float diff0;
				// Rising case, measured from the brick's close. Example with threshold 10, brick
				// close 100, new final 125: diff0 = 25, loops = 2. The current brick tops out at
				// 110, a brick from 110 to 120 follows, and the last new brick runs from 120 to
				// 125, absorbing the remainder.
				if (tradeRec0.finalCapital > tradeRec1.open)
				{
					if ((diff0 = tradeRec0.finalCapital - tradeRec1.close) > threshold)
					{
						int loops = (int) (diff0 / threshold);
						int loop_count = 0;
						float loop_dwn = 0.0f;
						float loop_extra = 0.0f;
						if (loops > 0) {
							// Count, drawdown and extra of the source record are split evenly over
							// the new bricks; count uses integer division, so any remainder is
							// dropped.
							loop_count = tradeRec0.count / loops;
							loop_dwn = tradeRec0.maxDrawdown / loops;
							loop_extra = tradeRec0.extra / loops;
						}
						tradeRec1.open = tradeRec1.close + threshold;
						tradeRec1.finalCapital = tradeRec1.open;
						for (loop1 = 1; loop1 <= loops; loop1++) {
							TradeRecord prevRec = tradeRec1;
							tradeRec1 = new TradeRecord();
							tradeRec1.initialCapital = prevRec.finalCapital;
							tradeRec1.close = tradeRec1.initialCapital;
							if (loop1 < loops) {
								tradeRec1.open = tradeRec1.close + threshold;
								tradeRec1.finalCapital = tradeRec1.open;
							} else {
								tradeRec1.open = tradeRec0.finalCapital;
								tradeRec1.finalCapital = tradeRec0.finalCapital;
							}
							tradeRec1.date = tradeRec0.date;
							tradeRec1.setMaxDrawdown(loop_dwn);
							tradeRec1.setCount(loop_count);
							tradeRec1.extra = loop_extra;
							compressed.add(tradeRec1);
							newLoop += 1;
						}
					} else {
						// A rise within one threshold only stretches the current brick's open
						// upward.
						tradeRec1.open = tradeRec0.finalCapital;
					}
				} else if (tradeRec0.finalCapital < tradeRec1.close) {
					if ((diff0 = tradeRec1.open - tradeRec0.finalCapital) > threshold)	{
						int loops = (int) (diff0 / threshold);
						int loop_count = 0;
						float loop_dwn = 0.0f;
						float loop_extra = 0.0f;
						if (loops > 0) {
							loop_count = tradeRec0.count / loops;
							loop_dwn = tradeRec0.maxDrawdown / loops;
							loop_extra = tradeRec0.extra / loops;
						}
						tradeRec1.close = tradeRec1.open - threshold;
						tradeRec1.finalCapital = tradeRec1.close;
						for (loop1 = 1; loop1 <= loops; loop1++) {
							TradeRecord prevRec = tradeRec1;
							tradeRec1 = new TradeRecord();
							tradeRec1.initialCapital = prevRec.finalCapital;
							tradeRec1.open = tradeRec1.initialCapital;
							if (loop1 < loops) {
								tradeRec1.close = tradeRec1.open - threshold;
								tradeRec1.finalCapital = tradeRec1.close;
							} else {
								tradeRec1.close = tradeRec0.finalCapital;
								tradeRec1.finalCapital = tradeRec0.finalCapital;
							}
							tradeRec1.date = tradeRec0.date;
							tradeRec1.setMaxDrawdown(loop_dwn);
							tradeRec1.setCount(loop_count);
							tradeRec1.extra = loop_extra;
							compressed.add(tradeRec1);
							newLoop += 1;
						}
					} else {
						tradeRec1.close = tradeRec0.finalCapital;
					}	
				}  
			}
			// When this record added no brick, its drawdown, count and extra are folded into the
			// last brick so no totals are lost.
			if (newLoop == oldNewLoop && newLoop > 0) {
				if (updateDates) {
					loop1 = newLoop - 1;
					tradeRec1 = (TradeRecord) compressed.get(loop1);
					Calendar reference_date = tradeRec1.date;
					// carry the new date back over all records sharing the last one's date
					do {
						((TradeRecord) compressed.get(loop1)).date = tradeRec0.date;
					} while (--loop1 >= 0 && ((TradeRecord) compressed.get(loop1)).date.equals(reference_date));
				}
				tradeRec1.setMaxDrawdown(tradeRec1.maxDrawdown + tradeRec0.maxDrawdown);
				tradeRec1.setCount(tradeRec1.count + tradeRec0.count);
				tradeRec1.extra += tradeRec0.extra;
			}
		}
		// Final pass: each brick's pos becomes its list index and previousFinal its predecessor's
		// final value; the first brick keeps whatever previousFinal it was built with.
		for (int i0 = 0; i0 < compressed.size(); i0++) {
			tradeRec1 = (TradeRecord) compressed.get(i0);  
			tradeRec1.pos = i0;
			if (i0 > 0) {
				tradeRec0 = (TradeRecord) compressed.get(i0 - 1);
				tradeRec1.previousFinal = tradeRec0.finalCapital;
			}
		}
		return compressed;
	}

	/**
	 * Both lists are first padded to maxDepth with s[index], so pos must be below their size.
	 * After that, the entry in max is lowered to s[index] when larger, and the entry in min is
	 * raised when smaller.
	 */
	static void updateRange(double[] s,
                                ArrayList<Double> max,
                                ArrayList<Double> min,
                                int maxDepth,
                                int index,
                                int pos) {
		while (max.size() < maxDepth) {
			max.add(s[index]);
		}
		while (min.size() < maxDepth) {
			min.add(s[index]);
		}
		if (max.get(pos).doubleValue() > s[index]) {
			max.set(pos, s[index]);
		}
		if (min.get(pos).doubleValue() < s[index]) {
			min.set(pos, s[index]);
		}
	}

	/**
	 * refArr must be longer than loop; entries below dist are left untouched. Example: dist 1,
	 * prices 100 then 105 gives 5.0. A zero earlier price yields an infinite or NaN float rather
	 * than an exception.
	 */
	static void computePercentChange(ArrayList historical,
                                         int loop,
                                         int dist,
                                         PriceSource priceType,
                                         float []refArr) {
		if (historical == null || loop >= historical.size()) { 
			return;
		}
		float val1, val0;
		for (int i0 = dist; i0 <= loop; i0++) {
			val1 = getPrice((TradeRecord) historical.get(i0), priceType);
			val0 = getPrice((TradeRecord) historical.get(i0 - dist), priceType);
			refArr[i0] = (val1 - val0) / val0 * 100.0f;
		}
	}

	/**
	 * peaks limits the lows kept and valleys limits the highs kept. Rows for lows come first in
	 * arrMem, then rows for highs.
	 */
	static ArrayList buildSeries(ArrayList historical,
                                     int peaks,
                                     int valleys,
                                     float maxDiffPercent,
                                     float []arrMem[]) {
		ArrayList positions_arr = null;
		try {
			ArrayList highest = new ArrayList();
			ArrayList lowest = new ArrayList();
			ArrayList extremes = buildPeaks(historical);
			if (peaks > 0) {
				findMinima(extremes, lowest);
				reduceLows(lowest, peaks, maxDiffPercent);
				for (int i0 = 0; i0 < lowest.size(); i0++) {
					TradeRecord tradeRec1 = (TradeRecord) lowest.get(i0);
					// The record's count is reused as the column where its level line begins.
					tradeRec1.pos = tradeRec1.count;
				}
			}
			if (valleys > 0) {
				findMaxima(extremes, highest);
				reduceHighs(highest, valleys, maxDiffPercent);
				for (int i0 = 0; i0 < highest.size(); i0++) {  
					TradeRecord tradeRec1 = (TradeRecord) highest.get(i0);
					tradeRec1.pos = tradeRec1.count;
				}
			}
			int i2 = 0;
			int i1;
			int loop_ptr;
			// loop_ptr takes its width from arrMem[0]. If arrMem is empty, the exception is caught
			// before positions_arr is created, so null is returned.
			for (i1 = 0, loop_ptr = arrMem[0].length, positions_arr = new ArrayList(); i2 < peaks; i2++) {
				Position2 pos2 = new Position2();
				positions_arr.add(pos2);
				pos2.row = i1;
				if (i2 < arrMem.length) {
					if (i2 < lowest.size()) {
						TradeRecord tradeRec1 = (TradeRecord) lowest.get(i2);
						pos2.column = 1;
						pos2.pos = tradeRec1.pos;
						for (int i0 = 0; i0 < loop_ptr; i0++) {
							if (i0 < tradeRec1.pos) {
								// Columns before the level's start hold Float.MIN_VALUE, the
								// smallest positive float, as a marker; from pos onward the row
								// holds the low's close.
								arrMem[i1][i0] = Float.MIN_VALUE;
							} else {
								arrMem[i1][i0] = tradeRec1.close;
							}
						}
					} else {
						for (int i0 = 0; i0 < loop_ptr; i0++) {
							arrMem[i1][i0] = Float.MIN_VALUE;
						} 
					}
				}
                                i1++;
                        }
                        for (i2 = 0; i2 < valleys; i2++) {
                                Position2 pos2 = new Position2();
                                positions_arr.add(pos2);
                                pos2.row = i1;
                                // The check uses i2, but the row written is i1, which keeps
                                // counting past the low rows. Any exception, such as an index past
                                // arrMem's end, is swallowed, and the list built so far is
                                // returned unsorted.
                                if (i2 < arrMem.length) {
                                        if (i2 < highest.size())
                                        {
						TradeRecord tradeRec1 = (TradeRecord) highest.get(i2);
						pos2.column = 2;
						pos2.pos = tradeRec1.pos;
						for (int i0 = 0; i0 < loop_ptr; i0++) {
							if (i0 < tradeRec1.pos) {
								arrMem[i1][i0] = Float.MIN_VALUE;
							} else {
								arrMem[i1][i0] = tradeRec1.open;
							}
						}    
                                        }
					else {
						for (int i0 = 0; i0 < loop_ptr; i0++) {
							arrMem[i1][i0] = Float.MIN_VALUE;
						} 
					}
                                }
                                i1++;
                        }
			// Position2 must be Comparable for this sort.
			Collections.sort(positions_arr);
			return positions_arr;
		} catch (Exception e) {}
		return positions_arr;
	}

	/**
	 * Each record is compared with up to four records after it. When their opens are within
	 * distanceThreshold percent, the lower one is queued for removal, and scanning for the current
	 * record stops once it is itself queued.
	 */
	static void reduceHighs(ArrayList recs,
                                int maxAmt,
                                float distanceThreshold) {
		if (recs.size() == 0) {	 
			return;
		}
		TradeRecord rec0, rec1;
		if (distanceThreshold > 0) {
			boolean mem0;
			int i1, i2;
			ArrayList removals = new ArrayList();
			for (i2 = 0; i2 < recs.size(); i2++) {
				mem0 = false;
				rec1 = (TradeRecord) recs.get(i2);
				for (i1 = i2 + 1; i1 < recs.size() && !mem0; i1++) {
					if (i2 == i1) continue;
					rec0 = (TradeRecord) recs.get(i1);
					if (Math.abs(i2 - i1) < 5)
					{
						if (Math.abs(percentDifference(rec1.open, rec0.open)) < distanceThreshold)
						{
							if (rec1.open > rec0.open)
							{
								removals.add(rec0);
							}
							else
							{
								removals.add(rec1);
								mem0 = true;
							}
						}
					}
				}
			}
			// Removal is deferred so the index-based scan above sees a stable list.
			for (i2 = 0; i2 < removals.size(); i2++) {
				rec1 = (TradeRecord) removals.get(i2);
				recs.remove(rec1);
			}
			removals.clear();
		}
		// Trimming drops from the front, keeping the last maxAmt records; a maxAmt of zero or less
		// empties the list.
		while (recs.size() > maxAmt && recs.size() > 0) {
			recs.remove(0);
		}
	}

	/**
	 * Mirror of reduceHighs on close prices: among near-equal neighbours, the higher close is
	 * removed, so the lower one survives.
	 */
	static void reduceLows(ArrayList recs,
                               int maxAmt,
                               float distanceThreshold) {
		if (recs.size() == 0) return;
		TradeRecord rec0, rec1;
		if (distanceThreshold > 0) {
			boolean mem0;
			int i1, i2;
			ArrayList removals = new ArrayList();  
			for (i2 = 0; i2 < recs.size(); i2++) {
				mem0 = false;
				rec1 = (TradeRecord) recs.get(i2);
				for (i1 = i2 + 1; i1 < recs.size() && !mem0; i1++) {
					if (i2 == i1) continue;
					rec0 = (TradeRecord) recs.get(i1);
					if (Math.abs(i2 - i1) < 5)
					{
						if (Math.abs(percentDifference(rec0.close, rec1.close)) < distanceThreshold)
						{
							if (rec1.close < rec0.close)
							{
								removals.add(rec0);
							}
							else
							{
								removals.add(rec1);
								mem0 = true;
							}
						}
					}
				}
			}
			for (int i0 = 0; i0 < removals.size(); i0++) {
				rec1 = (TradeRecord) removals.get(i0);
				recs.remove(rec1);
			}
			removals.clear();
		}
		while (recs.size() > maxAmt && recs.size() > 0) {
			recs.remove(0);
		}
	}

	/**
	 * refArr must be longer than loop. Index 0 is always 0, and each later index compares record
	 * i0 with record i0 - 1.
	 */
	static void computeMomentum(ArrayList historical,
                                    int loop,
                                    float thresholdCorrection,
                                    float []refArr) {
		if (historical == null || loop >= historical.size()) {
			return;
		}
		TradeRecord tradeRec0, tradeRec1;  
		refArr[0] = 0.0f;
		for (int i0 = 1; i0 <= loop; i0++) {
			tradeRec0 = (TradeRecord) historical.get(i0);
			tradeRec1 = (TradeRecord) historical.get(i0 - 1);
			float open0 = tradeRec0.open;
			float close0 = tradeRec0.close;
			float start1 = tradeRec0.initialCapital;
			float start0 = tradeRec1.initialCapital;
			float final1 = tradeRec0.finalCapital;
			float final0 = tradeRec1.finalCapital;

			// a0 is the distance from the current close to the previous final, r0 is the distance
			// from the current open to the previous final, and r1 is the previous record's own
			// move.
			float a0 = Math.abs(close0 - final0);
			float r1 = Math.abs(final0 - start0);
			float r0 = Math.abs(open0 - final0);

			float TR, dX, range;
			// The larger of a0 and r0 becomes range and sets the divisor TR. Example: previous
			// initial 100, final 102; current open 105, close 101, initial 102, final 104. Then a0
			// = 1, r0 = 3, r1 = 2, so range = 3. Since 3 < 4, TR = 4 + 0.5 = 4.5.
			if (r0 < a0) {
				range = a0;
				if (a0 >= open0 - close0) {
					TR = a0 - 0.5f * r0 + 0.25f * r1;
				} else {
					TR = open0 - close0 + 0.25f * r1;
				}
			} else {
				range = r0;
				if (r0 >= open0 - close0) {
					TR = r0 - 0.5f * a0 + 0.25f * r1;
				} else {
					TR = open0 - close0 + 0.25f * r1;
				}
			}
			if (TR != 0.0f) {
				// Continuing the example: dX = (2 + 1 + 0.5) / 4.5 ≈ 0.778, and with
				// thresholdCorrection 1 the value is about 116.7. A zero thresholdCorrection gives
				// an infinite or NaN value.
				dX = (final1 - final0 + 0.5f * (final1 - start1) + 0.25f * (final0 - start0)) / TR;
				refArr[i0] = 50.0f * dX * range / thresholdCorrection;
			} else {
				refArr[i0] = 0.0f; //just in case
			}
		}
	}

/*
 * Finds alternating swing highs and lows in a list of TradeRecord bars and writes them into the
 * caller's highs and lows lists. alignPeaks first compresses the bars with buildPeaks, then
 * findMaxima and findMinima pick five-point local extremes, using open for highs and close for
 * lows. It then drops the weaker of two same-kind extremes with no opposite extreme between them,
 * moves extremes to better candidates with adjustMaxima and adjustMinima, and removes
 * near-coincident high/low pairs. All helpers are static and share state only through the lists
 * passed to them. Positions stay indexes into the compressed list until the final step converts
 * them back to source positions.
 */
	/**
	 * highs and lows are output lists and are cleared first. Their entries are the copies made by
	 * buildPeaks, so the caller's bars are never modified. Any exception thrown in the body is
	 * swallowed, which leaves both lists as they stood at that moment, possibly still holding
	 * compressed positions.
	 */
	static void alignPeaks(ArrayList bars, ArrayList highs, ArrayList lows)
	{
		if(highs == null)
			return;
		if(lows == null)
			return;
		if(bars == null)
			return;

		//хранилище для всех локальных экстремумов
		ArrayList allMaxMin = null;

		try
		{
			highs.clear();
			lows.clear();
			allMaxMin = buildPeaks(bars);
			findMaxima(allMaxMin, highs); //построим массив хранящий локальные максимумы из allmaxmin помещая их в наш массив high
			findMinima(allMaxMin, lows);

			ArrayList allMM = allMaxMin;
			ArrayList slow = lows;
			ArrayList tmpHigh = highs;
			if (tmpHigh == null || slow == null)
				return;
			// If either side found nothing, both are emptied, so the caller never gets highs
			// without lows or lows without highs.
			if (tmpHigh.size() == 0 || slow.size() == 0)
			{
				slow.clear();
				tmpHigh.clear();
			}
			else
			{
				// Both lists are in ascending pos order because they come from forward scans, so
				// lowBefore is the last low before h0. Example: with highs at 5 and 9 and lows at
				// 3 and 12, the lowBefore of 9 is 3, which lies before 5, so the high with the
				// lower open is dropped. After a removal n is not advanced, so the survivor at
				// index n is checked against its new neighbour.
				for (int n = 0; n < tmpHigh.size(); )
				{
					TradeRecord prevHigh = null;
					TradeRecord lowBefore = null;
					TradeRecord h0 = (TradeRecord) tmpHigh.get(n);
					if (n > 0)
						prevHigh = (TradeRecord) tmpHigh.get(n - 1);
					boolean no = false;
					for (int m = 0; m < slow.size() && !no; m++)
					{
						TradeRecord s0_ = (TradeRecord) slow.get(m);
						if (s0_.pos < h0.pos)
							lowBefore = s0_;
						else
							no = true;
					}

					boolean removed = false;
					//между двумя соседними вершинами нет впадины: оставить более высокую
					if (lowBefore != null && prevHigh != null && lowBefore.pos < prevHigh.pos)
					{
						// On equal opens the later high, h0, is the one removed.
						if (prevHigh.open < h0.open)
							tmpHigh.remove((Object) prevHigh);
						else
							tmpHigh.remove((Object) h0);
						removed = true;
					}

					if (!removed)
						n++;
				}

				for (int n = 0; n < slow.size(); )
				{
					TradeRecord highBefore = null;
					TradeRecord prevLow = null;
					TradeRecord s0 = (TradeRecord) slow.get(n);
					if (n > 0)
						prevLow = (TradeRecord) slow.get(n - 1);

					boolean no = false;
					for (int m = 0; m < tmpHigh.size() && !no; m++)
					{
						TradeRecord r0 = (TradeRecord) tmpHigh.get(m);
						if (r0.pos < s0.pos)
							highBefore = r0;
						else
							no = true;
					}

					boolean removed = false;
					//между двумя соседними впадинами нет вершины: оставить более низкую
					if (prevLow != null && highBefore != null && highBefore.pos < prevLow.pos)
					{
						// Mirror of the high pass: the low with the higher close goes, and on a
						// tie the later low, s0, is removed.
						if (prevLow.close > s0.close)
							slow.remove((Object) prevLow);
						else
							slow.remove((Object) s0);
						removed = true;
					}

					if (!removed)
						n++;
				}
				// Each adjust call returns its number of replacements. The pair runs a second time
				// because moving a high changes the brackets used for lows, and moving a low
				// changes those used for highs.
				int diff1 = 0;

				//чинить экстремумы
				diff1 += adjustMaxima(tmpHigh, slow, allMM);
				diff1 += adjustMinima(tmpHigh, slow, allMM);

				if (diff1 > 0)
				{
					adjustMaxima(tmpHigh, slow, allMM);
					adjustMinima(tmpHigh, slow, allMM);
				}

				boolean tails = false;
				ArrayList removeL=new ArrayList(100);
				ArrayList removeS=new ArrayList(100);

				TradeRecord top = null;

				for (int nh = 0; nh < tmpHigh.size(); nh++)
				{
					TradeRecord bottom = null;
					top = (TradeRecord) tmpHigh.get(nh);
					if ((bottom = findPeakAt(top.pos, slow)) == null) //равны ли их локации
						continue;

					// s0 and s0_ are the nearest extremes of either kind strictly before and
					// strictly after the high/low pair.
					TradeRecord s0 = findPeakBefore(
					Math.min(
					top.pos,
					bottom.pos),
					tmpHigh,
					slow);

					TradeRecord s0_ = findPeakAfter(
					Math.max(
					top.pos,
					bottom.pos),
					tmpHigh,
					slow);

					if (s0 == null || s0_ == null)
						continue;

					float maxTop = Math.max(
					top.open,
					bottom.open);

					float minBottom = Math.min(
					top.close,
					bottom.close);

					// Holds when the outer neighbours lie on opposite sides of the pair's range,
					// so the pair is a pause inside one move. The pair is then dropped if its
					// source bars are within one of each other and the range ratio is under 1.03.
					// Example: 101/100 = 1.01 passes, but 104/100 = 1.04 does not. A minBottom of
					// zero gives an infinite or NaN ratio, and the pair is kept.
					if ((s0.close < minBottom && s0_.open > maxTop)
					|| (s0.close > minBottom && s0_.open < maxTop))
					{
						if (Math.abs(top.count - bottom.count) < 2
						&& maxTop / minBottom < 1.03f)
						{
							removeL.add(top);
							removeS.add(bottom);
						}
					}
				}

				// Removal is deferred until the scan ends, so the indexes used inside the loop
				// stay valid.
				if (removeL.size() > 0 || removeS.size() > 0)
				{
					for (int m = 0; m < removeL.size(); m++)
					{
						TradeRecord r0 = (TradeRecord) removeL.get(m);
						tmpHigh.remove(r0);
					}

					for (int m = 0; m < removeS.size(); m++)
					{
						TradeRecord s0 = (TradeRecord) removeS.get(m);
						slow.remove(s0);
					}
					tails = true;
					removeL.clear();
					removeS.clear();
				}

				//вершина и впадина почти в одной точке и почти на одном уровне: убрать обе
				if (tmpHigh.size() > 2 && slow.size() > 2)
				{
					// Starts at index 1 in both lists, so the first high and the first low are
					// never removed here. It runs only when each list has more than two entries.
					for (int nh = 1; nh < tmpHigh.size(); nh++)
					{
						TradeRecord s0 = (TradeRecord) tmpHigh.get(nh);

						for (int l = 1; l < slow.size(); l++)
						{
							TradeRecord s0_0 = (TradeRecord) slow.get(l);

							if (Math.abs(s0.pos - s0_0.pos) < 2
							&& Math.abs(s0.count - s0_0.count) < 2)
							{
								if (Math.max(s0.open, s0_0.open)
								/ Math.min(s0.close, s0_0.close) < 1.03f)
								{
									removeL.add(s0);
									removeS.add(s0_0);
								}
							}
						}
					}
				}
				if (removeL.size() > 0 || removeS.size() > 0)
				{
					for (int m = 0; m < removeL.size(); m++)
					{
						TradeRecord s0 = (TradeRecord) removeL.get(m);
						tmpHigh.remove(s0);
					}

					for (int m = 0; m < removeS.size(); m++)
					{
						TradeRecord r0 = (TradeRecord) removeS.get(m);
						slow.remove(r0);
					}
					tails = true;
					removeL.clear();
					removeS.clear();
				}

				// Removals changed the brackets, so extremes are adjusted once more.
				if (tails)
				{
					adjustMaxima(tmpHigh, slow, allMM);
					adjustMinima(tmpHigh, slow, allMM);
				}

				// Drops trailing extremes lying in the last two compressed records. Example: with
				// 50 records, positions 48 and 49 go.
				while (tmpHigh.size() > 0
				&& ((TradeRecord) tmpHigh.get(tmpHigh.size() - 1)).pos > allMM.size() - 3)
					tmpHigh.remove(tmpHigh.size() - 1);

				while (slow.size() > 0
				&& ((TradeRecord) slow.get(slow.size() - 1)).pos > allMM.size() - 3)
					slow.remove(slow.size() - 1);
			}

			//вернуть экстремумам позиции исходных баров
			for (int l = 0; l < highs.size(); l++)
			{
				TradeRecord tr = (TradeRecord) highs.get(l);
				tr.pos = tr.count;
			}
			for (int l = 0; l < lows.size(); l++)
			{
				TradeRecord tr = (TradeRecord) lows.get(l);
				tr.pos = tr.count;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Scans compressed indexes 2 to size-3, so lists shorter than five give no peaks. A bar's open
	 * must be at least that of two bars on each side, and ties are accepted. After a hit, n += 2
	 * plus the loop increment resumes three bars later, so found peaks are at least three apart.
	 */
	static void findMaxima(ArrayList bars, ArrayList peaks)
	{

		TradeRecord bar0 = null;
		TradeRecord barM2 = null;
		TradeRecord barM1 = null;
		TradeRecord barP1 = null;
		TradeRecord barP2 = null;

		if (bars == null || bars.size() < 3)
			return;

		for (int n = 2; n < bars.size() - 2; n++)
		{
			barM2 = (TradeRecord) bars.get(n - 2);

			barM1 = (TradeRecord) bars.get(n - 1);

			bar0 = (TradeRecord) bars.get(n);

			barP1 = (TradeRecord) bars.get(n + 1);

			barP2 = (TradeRecord) bars.get(n + 2);

			if (bar0.open >= barM2.open && bar0.open >= barM1.open
			&& bar0.open >= barP1.open && bar0.open >= barP2.open)
			{
				peaks.add(bar0);
				// skip the neighbours of the found peak
				n += 2;
			}
		}
	}

	/**
	 * Mirror of findMaxima on close: a bar qualifies when its close is no higher than the two bars
	 * on each side, and the same three-bar skip follows a hit.
	 */
	static void findMinima(ArrayList bars, ArrayList peaks)
	{

		TradeRecord bar0 = null;
		TradeRecord barM2 = null;
		TradeRecord barM1 = null;
		TradeRecord barP1 = null;
		TradeRecord barP2 = null;

		if (bars == null || bars.size() < 3)
			return;

		for (int n = 2; n < bars.size() - 2; n++)
		{
			barM2 = (TradeRecord) bars.get(n - 2);

			barM1 = (TradeRecord) bars.get(n - 1);

			bar0 = (TradeRecord) bars.get(n);

			barP1 = (TradeRecord) bars.get(n + 1);

			barP2 = (TradeRecord) bars.get(n + 2);

			if (bar0.close <= barM2.close && bar0.close <= barM1.close
			&& bar0.close <= barP1.close && bar0.close <= barP2.close)
			{
				peaks.add(bar0);
				n += 2;
			}
		}
	}

	/**
	 * For each high, finds the pair of consecutive lows around it. For the first or last high,
	 * mm's first or last record replaces the missing side. It then scans between them for a record
	 * with a higher open that is a five-point maximum at index 3 to size-3; the highest such
	 * record replaces the high. Returns the number of replacements. Reads slow.get(0), so slow
	 * must be non-empty.
	 */
	static int adjustMaxima(ArrayList high, ArrayList slow, ArrayList mm)
	{
		int diff = 0;
		TradeRecord maxMax = null;
		TradeRecord previousRecord;
		TradeRecord nextRecord;
		TradeRecord r0 = null;
		for (int nh = 0; nh < high.size(); nh++)
		{
			previousRecord = null;
			nextRecord = null;
			r0 = (TradeRecord) high.get(nh);
			// Stops at the first bracketing pair found.
			for (int i_slow = 1; i_slow < slow.size() && (previousRecord == null && nextRecord == null); i_slow++)
			{
				if (((TradeRecord) slow.get(i_slow)).pos > r0.pos
				&& ((TradeRecord) slow.get(i_slow - 1)).pos < r0.pos)
				{
					nextRecord = (TradeRecord) slow.get(i_slow);
					previousRecord = (TradeRecord) slow.get(i_slow - 1);
				}
			}

			if (nh == 0)
			{
				if (((TradeRecord) slow.get(0)).pos > r0.pos)
				{
					previousRecord = (TradeRecord) mm.get(0);
					nextRecord = (TradeRecord) slow.get(0);
				}
			}
			else if (nh == high.size() - 1)
			{
				if (((TradeRecord) slow.get(slow.size() - 1)).pos < r0.pos)
				{
					previousRecord = (TradeRecord) slow.get(slow.size() - 1);
					nextRecord = (TradeRecord) mm.get(mm.size() - 1);
				}
			}

			if (previousRecord == null || nextRecord == null)
				continue;

			maxMax = null;

			int i_mm = previousRecord.pos;
			// Both bounds are exclusive except at mm's ends. Example: lows at 4 and 12 give a scan
			// of 5 to 11.
			for (int m = i_mm > 0 ? i_mm + 1 : i_mm,
			n = nextRecord.pos < mm.size() - 1
			? nextRecord.pos - 1
			: nextRecord.pos;
			m <= n;	m++)
			{
				TradeRecord currMax = (TradeRecord) mm.get(m);
				//поиск более высокой вершины между участками
				if (currMax.open > (maxMax == null ? r0.open : maxMax.open)
				&& m > 2
				&& m < mm.size() - 2
				&& currMax.open >= ((TradeRecord) mm.get(m - 2)).open
				&& currMax.open >= ((TradeRecord) mm.get(m - 1)).open
				&& currMax.open >= ((TradeRecord) mm.get(m + 1)).open
				&& currMax.open >= ((TradeRecord) mm.get(m + 2)).open)
					maxMax = currMax;
			}

			if (maxMax != null)
			{
				diff++;
				high.set(nh, maxMax);
			}
		}
		return diff;
	}

	/**
	 * Mirror of adjustMaxima that works on lows bracketed by highs. Here maxMax holds the lowest
	 * close found.
	 */
	static int adjustMinima(ArrayList high, ArrayList slow, ArrayList mm)
	{
		int diff = 0;
		TradeRecord maxMax = null;
		TradeRecord previousRecord;
		TradeRecord nextRecord;
		TradeRecord r0 = null;
		for (int nh = 0; nh < slow.size(); nh++)
		{
			previousRecord = null;
			nextRecord = null;
			r0 = (TradeRecord) slow.get(nh);
			for (int i_slow = 1; i_slow < high.size() && (previousRecord == null && nextRecord == null); i_slow++)
			{
				if (((TradeRecord) high.get(i_slow)).pos > r0.pos
				&& ((TradeRecord) high.get(i_slow - 1)).pos < r0.pos)
				{
					nextRecord = (TradeRecord) high.get(i_slow);
					previousRecord = (TradeRecord) high.get(i_slow - 1);
				}
			}

			if (nh == 0)
			{
				if (((TradeRecord) high.get(0)).pos > r0.pos)
				{
					previousRecord = (TradeRecord) mm.get(0);
					nextRecord = (TradeRecord) high.get(0);
				}
			}
			else if (nh == slow.size() - 1)
			{
				if (((TradeRecord) high.get(high.size() - 1)).pos < r0.pos)
				{
					previousRecord = (TradeRecord) high.get(high.size() - 1);
					nextRecord = (TradeRecord) mm.get(mm.size() - 1);
				}
			}

			if (previousRecord == null || nextRecord == null)
				continue;

			maxMax = null;

			int i_mm = previousRecord.pos;
			for (int m = i_mm > 0 ? i_mm + 1 : i_mm, n = nextRecord.pos < mm.size() - 1 ? nextRecord.pos - 1 : nextRecord.pos;	m <= n;	m++)
			{
				TradeRecord currMax = (TradeRecord) mm.get(m);
				//поиск более низкой впадины между участками
				if (currMax.close < (maxMax == null ? r0.close : maxMax.close)
				&& m > 2
				&& m < mm.size() - 2
				&& currMax.close <= ((TradeRecord) mm.get(m - 2)).close
				&& currMax.close <= ((TradeRecord) mm.get(m - 1)).close
				&& currMax.close <= ((TradeRecord) mm.get(m + 1)).close
				&& currMax.close <= ((TradeRecord) mm.get(m + 2)).close)
					maxMax = currMax;
			}

			if (maxMax != null)
			{
				diff++;
				slow.set(nh, maxMax);
			}
		}
		return diff;
	}

	/**
	 * Returns null for null or empty input. The first bar only seeds the scan. Each later bar is
	 * kept when its open exceeds, or its close undercuts, the last kept bar, not a running
	 * extreme. Example: opens 10, 12, 11 with closes 8, 9, 9 keep the second bar and drop the
	 * third. Each copy gets pos equal to its index in the new list, and the source pos is passed
	 * to setCount.
	 */
	static ArrayList buildPeaks(ArrayList p0)
	{
		ArrayList mm = null;

		if (p0 != null && p0.size() > 0)
		{
			TradeRecord extBar = (TradeRecord)p0.get( 0 );
			mm = new ArrayList( p0.size( ) );
			TradeRecord localPeak = null;

			for ( int i = 1; i < p0.size(); i++ )
			{
                if ( (((TradeRecord)p0.get( i ) ).open > extBar.open)
                    || (((TradeRecord)p0.get( i ) ).close < extBar.close) )
                    extBar = (TradeRecord)p0.get( i ) ;
				else
                    continue;
				localPeak = new TradeRecord( );
				localPeak.open = extBar.open;
				localPeak.close = extBar.close;
				localPeak.pos = mm.size( );
				localPeak.setCount( extBar.pos );
				mm.add( localPeak );
			}
		}
		return mm;
	}

	/**
	 * Returns the first entry in list order whose pos is within one of pos, not the nearest one,
	 * or null.
	 */
	static TradeRecord findPeakAt(int pos, ArrayList peaks)
	{
		TradeRecord peak = null;

		if (peaks != null && peaks.size() > 0)
		{
			int k = pos - 1;
			int m = pos + 1;

			TradeRecord r0 = null;
			for (int n = 0; n < peaks.size() && peak == null; n++)
			{
				r0 = (TradeRecord) peaks.get(n);
				if (r0.pos >= k && r0.pos <= m)
					peak = r0;
			}
		}
		return peak;
	}

	/**
	 * Returns the entry with the greatest pos strictly below pos across both lists. On equal
	 * positions the high wins.
	 */
	static TradeRecord findPeakBefore(int pos, ArrayList highs, ArrayList lows)
	{
		TradeRecord p0 = null;

		if (highs != null && highs.size() > 0)
		{
			for (int n = 0; n < highs.size(); n++)
			{
				TradeRecord r0 = (TradeRecord) highs.get(n);
				if (r0.pos < pos && (p0 == null || r0.pos > p0.pos))
					p0 = r0;
			}
		}

		if (lows == null || lows.size() <= 0)
			return p0;
		for (int n = 0; n < lows.size(); n++)
		{
			TradeRecord s0 = (TradeRecord) lows.get(n);
			if (s0.pos < pos && (p0 == null || s0.pos > p0.pos))
				p0 = s0;
		}

		return p0;
	}

	/**
	 * Returns the entry with the smallest pos strictly above pos across both lists. On equal
	 * positions the high wins.
	 */
	static TradeRecord findPeakAfter(int pos, ArrayList peaks, ArrayList lows)
	{
		TradeRecord p0 = null;

		if (peaks != null && peaks.size() > 0)
		{
			for (int n = peaks.size() - 1; n >= 0; n--)
			{
				TradeRecord r0 = (TradeRecord) peaks.get(n);
				if (r0.pos > pos && (p0 == null || r0.pos < p0.pos))
					p0 = r0;
			}
		}

		if (lows == null || lows.size() <= 0)
			return p0;
		for (int n = lows.size() - 1; n >= 0; n--)
		{
			TradeRecord s0 = (TradeRecord) lows.get(n);
			if (s0.pos > pos && (p0 == null || s0.pos < p0.pos))
				p0 = s0;
		}

		return p0;
	}

/*
 * Builds daily price-profile levels and a rolling log-return volatility, launches an external
 * chart program, and writes and reads settings as '#'-separated "field#value" strings.
 * buildPeriodBuckets walks the bars one day at a time and hands each bar to addLetterForBar. That
 * method fills a shared letters table, keyed by price in hundredths, and the day's ChartStyle2.
 * computeProfileLevels then turns the table into rows 0 to 2 of barAreaArray (peak price, upper
 * level, lower level), stores them in the style and clears the table for the next day. The append*
 * writers and the splitFields/get* readers share the conventions 'n' for minus and 'c' for the
 * decimal separator.
 */
	/**
	 * Monta, para cada dia, as letras (A, B, ...) de cada faixa de preco por intervalo de tempo
	 * e calcula os niveis do perfil (preco de maior concentracao e limites superior e inferior).
	*/
	static void buildPeriodBuckets(ArrayList<TradeRecord> values, float spacing, int startTimeOffset, int windowSize, int windowInc,
												 int percentile, int method, float[][] barAreaArray, Hashtable buckets)
	{
		// Only row 0's length is checked against values, but rows 1 and 2 are written over the
		// same indexes, so they must be at least as long.
		if (values == null || barAreaArray == null || barAreaArray[0].length != values.size())
			return;
		
		try
		{
			int first = 0;
			int last = values.size() - 1;
			int i;

			TradeRecord bar, current;

			Hashtable letters = new Hashtable();
			Calendar date;
			ChartStyle2 style = null;

			// A 0 in the first cell means no levels exist yet, so every day is rebuilt; otherwise
			// only method 0 does any work, recomputing just the last day.
			if (barAreaArray[0][0] == 0)
			{
				bar = values.get(0);
				date = UiUtils.copyDate(bar.date);

				for (i=first; i<=last; i++)
				{
					current = values.get(i);

					// On a day change, the previous day's bars first..i-1 are closed out;
					// computeProfileLevels clears letters, so the new day starts from an empty
					// table.
					if (!UiUtils.sameDay(date, current.date))
					{
						computeProfileLevels(letters, barAreaArray, first, i-1, style, percentile/100f);

						date = UiUtils.copyDate(current.date);
						style = null;
						first = i;
					}

					// A day's style is fetched from buckets when present, so ranges and colorMap
					// entries from earlier calls for that day carry over; axisHeight is always
					// reset to spacing.
					if (style == null)
					{
						if (buckets.containsKey(date.getTimeInMillis()))
						{
							style = (ChartStyle2)buckets.get(date.getTimeInMillis());
						}
						else
						{
							style = new ChartStyle2();

							buckets.put(date.getTimeInMillis(), style);
						}

						style.axisHeight = spacing;
					}

					date.getTimeInMillis();
					
					addLetterForBar(letters, style, current, spacing, startTimeOffset, windowSize, windowInc);
				}

				// Closes out the final day, which the loop never reaches through a day change.
				computeProfileLevels(letters, barAreaArray, first, last, style, percentile/100f);

				// prevStyle lags tmpStyle by one day change, and tmpStyle starts as null. At each
				// change the bars firstBar..t-1 get the levels of the style two days back in that
				// chain, and that style replaces the bucket entry for dateStyle's day.
				if (method == 1)
				{
					int firstBar = 0;

					ChartStyle2 prevStyle = null;
					ChartStyle2 tmpStyle = null;

					TradeRecord tmpBar = values.get(0);
					Calendar dateStyle = UiUtils.copyDate(tmpBar.date);

					for (int t=0; t<values.size(); t++)
					{
						tmpBar = values.get(t);

						Calendar newDay = UiUtils.copyDate(tmpBar.date);

						if (!UiUtils.sameDay(dateStyle, newDay) || t == values.size() - 1)
						{
							if (prevStyle != null)
							{
								int lastBar = t;

								// On the last bar the range is made inclusive so that bar is
								// written too.
								if (t == values.size() - 1)
									lastBar++;

								buckets.put(dateStyle.getTimeInMillis(), prevStyle);

								for (int e=firstBar; e<lastBar; e++)
								{
									barAreaArray[0][e] = prevStyle.titleSize;
									barAreaArray[1][e] = prevStyle.labelSize;
									barAreaArray[2][e] = prevStyle.axisWidth;
								}
							}

							firstBar = t;

							dateStyle = newDay;
							prevStyle = tmpStyle;
							tmpStyle = (ChartStyle2)buckets.get(dateStyle.getTimeInMillis());
						}
					}

					// When the final bar alone opens a new day, the loop above has already moved
					// dateStyle to it; that bar then gets prevStyle's levels, and its day's bucket
					// points to that style.
					if (values.size() > 1)
					{
						tmpBar = values.get(values.size() - 1);

						Calendar newDay = tmpBar.date;
						Calendar curDay = values.get(values.size() - 2).date;

						// Ultima barra em um dia diferente da barra anterior
						if (!UiUtils.sameDay(newDay, curDay) && prevStyle != null)
						{
							buckets.put(dateStyle.getTimeInMillis(), prevStyle);

							for (int e=firstBar; e<values.size(); e++)
							{
								barAreaArray[0][e] = prevStyle.titleSize;
								barAreaArray[1][e] = prevStyle.labelSize;
								barAreaArray[2][e] = prevStyle.axisWidth;
							}
						}
					}
				}
			}

			else if (method == 0)
			{
				// Procura a primeira barra do dia da ultima barra
				bar = values.get(last);
				date = UiUtils.copyDate(bar.date);

				int thisLast;

				// Walks back while the previous bar shares the last bar's day; for a final day on
				// bars 5..9, thisLast ends at 5, and it stops at 0 when all bars share one day.
				for (thisLast=last; thisLast>0 && UiUtils.sameDay(values.get(thisLast - 1).date, date); thisLast--)
					;

				for (int a=thisLast; a<=last; a++)
				{
					current = values.get(a);

					if (style == null)
					{
						if (buckets.containsKey(date.getTimeInMillis()))
						{
							style = (ChartStyle2)buckets.get(date.getTimeInMillis());
						}
						else
						{
							style = new ChartStyle2();

							buckets.put(date.getTimeInMillis(), style);
						}

						style.axisHeight = spacing;
					}

					date.getTimeInMillis();

					addLetterForBar(letters, style, current, spacing, startTimeOffset, windowSize, windowInc);
				}

				// Every bar of the last day is added again to a fresh letters table, but the style
				// comes from buckets, so its day low/high from earlier calls remain.
				computeProfileLevels(letters, barAreaArray, thisLast, last, style, percentile/100f);			
			}

			letters.clear();
		}

		catch (Exception e) {}
	}
	
	/**
	 * Uses close as the bottom and open as the top of the bar's price span, marking each price
	 * step with the letter of the bar's time window.
	 */
	static void addLetterForBar(Hashtable letters, ChartStyle2 style, TradeRecord bar,
			float spacing, int startTimeOffset, int windowSize, int windowInc)
	{		
		float key = bar.close;
		int windowMin;

		windowMin = UiUtils.minutesOfDay(bar.date);

		// Example: a bar at 665 minutes with startTimeOffset 600, windowSize 30 and windowInc 30
		// gives low 35, r 1, and the remainder 5 raises r to 2, giving 'C'; at 620 minutes low is
		// -10 and r clamps to 0, giving 'A'.
		windowMin -= startTimeOffset + windowSize;

		int low = windowMin;
		int r = Math.max(0, low / windowInc);

		if (windowSize < windowInc)
			;
		else if (low > 0)
		{
			if ((low % windowInc) != 0)
				r++;
		}

		// r 0 gives 'A', and each later window gives the next character.
		char lowBar = (char)(65 + r);
		if (lowBar == 65)
			style.marginBottom = bar.initialCapital;

		// Max/min dos extremos das barras nos dois primeiros intervalos de tempo
		if ((lowBar == 'A') || (lowBar == 'B'))
		{
			// 0 is treated as "not yet set", so the first bar in windows A or B seeds the opening
			// range.
			if (style.marginLeft != 0)
			{
				if (style.marginLeft > bar.close)
					style.marginLeft = bar.close;
			}
			else
				style.marginLeft = bar.close;

			if (style.barWidth != 0)
			{
				if (style.barWidth < bar.open)
					style.barWidth = bar.open;
			}
			else
				style.barWidth = bar.open;
		}

		// Start the loop at the bottom of the candlestick.
		if (spacing > .01)
			key = (int)(key / style.axisHeight) * style.axisHeight;

		// Before the loop, key was snapped down to a multiple of axisHeight: a close of 10.37 with
		// spacing 0.05 becomes 207 × 0.05 = 10.35. Then every step up to open is marked.
		while (key <= bar.open)
		{
			// Prices are stored as whole hundredths, the same key that countLettersAt builds.
			int pos = (int)(key*100);
			StringBuffer value;

			if (letters.containsKey(pos))
				value = (StringBuffer)letters.get(pos);
			else
			{
				value = new StringBuffer();
				letters.put(pos, value);
			}

			// A letter is appended once per run, so several bars in the same window at one price
			// count once.
			if (value.length() == 0 || value.charAt(value.length()-1) != lowBar)
				value.append(lowBar);

			key += spacing;
		}

		// Procura o menor e o maior valor para este dia
		style.lineWidth = bar.finalCapital;

		// As with the opening range, 0 means unset, so the first bar of the day seeds dayLow and
		// dayHigh.
		if (style.marginRight != 0)
		{
			if (style.marginRight > bar.close)
				style.marginRight = bar.close;
		}
		else
			style.marginRight = bar.close;

		if (style.marginTop != 0)
		{
			if (style.marginTop < bar.open)
				style.marginTop = bar.open;
		}
		else
			style.marginTop = bar.open;
	}


	/**
	 * Picks the price with the most letters, then widens a band around it until the letters inside
	 * reach profilePerc of all letters. Each round probes one and two steps above sup and below
	 * inf, adds the larger pair's counts (ties go below) and moves that edge one step for each
	 * non-empty probe.
	 */
	static void computeProfileLevels(Hashtable letters, float[][] barAreaArray, int firstBar, int lastBar,
		ChartStyle2 chartStyle, float profilePerc)
	{
		// With no letters the method returns before touching chartStyle, which can still be null
		// in that case.
		if (letters.size() <= 0)
			return;

		// Escolhe o preco com mais letras; em caso de empate, o mais proximo do centro do dia
		float center = (chartStyle.marginRight + chartStyle.marginTop)/2;

		float ref = 0;
		float sel = 0;
		int bars = 0;
		int minutes = 0;

		Enumeration keys = letters.keys();

		while (keys.hasMoreElements())
		{
			Integer p = (Integer)keys.nextElement();
			ref = p.intValue() / 100f;

			StringBuffer s = (StringBuffer)letters.get(p);
			if (s.length() > bars)
			{
				bars = s.length();
				sel = ref;
			}

			else if (s.length() == bars)
			{
				// On a tie in letter count, the price nearer the midpoint of dayLow and dayHigh
				// wins.
				if (Math.abs(ref - center) < Math.abs(sel - center))
					sel = ref;
			}

			minutes += s.length();
			
			// Keeps each price's letter string in the style for later drawing, since the table
			// itself is cleared at the end.
			chartStyle.colorMap.put(p, s.toString());
		}

		// Soma barras acima e abaixo de ref
		int acima0;
		int abaixo0;
		int acima;
		int abaixo;

		float sup = sel;
		float inf = sel;

		float incAcc = bars;
		// Example: 40 letters in total with percentile 70 gives a target of 28; the loop also
		// stops once all four probes are empty, even if the target was not reached.
		float minTgt = minutes * profilePerc;

		do 
		{
			// (+)
			acima0 = countLettersAt(letters, sup + chartStyle.axisHeight);

			// (-)
			abaixo0 = countLettersAt(letters, inf - chartStyle.axisHeight);

			// (++)
			acima = countLettersAt(letters, sup + chartStyle.axisHeight*2);

			// (--)
			abaixo = countLettersAt(letters, inf - chartStyle.axisHeight*2);

			// Somatoria + e - duas vezes
			if (acima0+acima > abaixo0+abaixo)
			{
				incAcc += (acima0 + acima);

				if (acima0 > 0)
					sup += chartStyle.axisHeight;
				if (acima > 0)
					sup += chartStyle.axisHeight;
			}
			else
			{
				incAcc += (abaixo0 + abaixo);
				if (abaixo0 > 0)
					inf -= chartStyle.axisHeight;
				if (abaixo > 0)
					inf -= chartStyle.axisHeight;
			}

		} while (incAcc < minTgt && (acima0 + abaixo0 + acima + abaixo) > 0);

		// Muda estilo
		chartStyle.titleSize = sel;
		// These are kept in the style so the method 1 pass in buildPeriodBuckets can copy one
		// day's levels onto other bars.
		chartStyle.labelSize = sup;
		chartStyle.axisWidth = inf;

		// Muda valor do grafico
		for (int s=firstBar; s<=lastBar; s++)
		{
			barAreaArray[0][s] = sel;
			barAreaArray[1][s] = sup;
			barAreaArray[2][s] = inf;
		}

		// Clearing here lets the caller reuse the same table for the next day.
		letters.clear();
	}

	// Numero de letras registradas no preco informado
	static int countLettersAt(Hashtable letters, float price)
	{
		// Uses the same truncation to hundredths as addLetterForBar; a price with no key counts as
		// 0.
		int pos = (int)(price * 100);

		if (letters.containsKey(pos))
			return ((StringBuffer)letters.get(pos)).length();

		return 0;
	}

	/**
	 * Computes log returns of finalCapital over previousFinal, averages them per window, and
	 * writes each window's annualized standard deviation into legend[offset..baseIdx]. legend must
	 * therefore have more than baseIdx entries.
	 */
	static void computeVolatility(ArrayList values, int baseIdx, int offset, MovingAverageType wMeanMethod,
											  TimeFrame timeLevel, int minutesPerDay, boolean annualVolt, boolean percentage, float legend[])
	{
		int i, wi;

		if (values == null || baseIdx >= values.size())
			return;

		float[] data = new float[baseIdx+1];
		float[] means = new float[baseIdx+1];

		float sqrDiff, accSqrDiff, diff;
		float multAnualize, mean = 0;

		float stdDev;

		TradeRecord TradeRecord;

		for (i=0; i<=baseIdx; i++)
		{
			TradeRecord = (TradeRecord)values.get(i);

			// The first bar has no previous close, so its return is set to 0.
			if (i > 0)
				data[i] = (float)Math.log(TradeRecord.finalCapital / TradeRecord.previousFinal);
			else
				data[i] = 0;
		}

		// Media considerando somas padrao ou ponderadas
		if (wMeanMethod == MovingAverageType.VolumeAdjusted)
		{
			float[] volume = extractVolumes(values, ChartCategory.Financeiro);

			volumeWeightedAverage(data, volume, baseIdx, offset, means);
		}
		else
		{
			smoothSeries(data, baseIdx, offset, wMeanMethod, means);
		}

		// Numero de periodos por ano
		float periodsPerYear = 252;
		
		if (annualVolt)
		{	
			if (timeLevel == TimeFrame.Semanal)
				periodsPerYear = 52; 
			else if (timeLevel == TimeFrame.Mensal)
				periodsPerYear = 12;
			else if (timeLevel == TimeFrame.Trimestral)
				periodsPerYear = 4;
			else if (timeLevel == TimeFrame.Anual)
				periodsPerYear = 1;
			else if (timeLevel == TimeFrame.Intra1)
				periodsPerYear = 1 * 252f * 420f;
			else if (timeLevel == TimeFrame.Intra2)
				periodsPerYear = 252f * 210f;
			else if (timeLevel == TimeFrame.Intra3)
				periodsPerYear = 252f * 140f;
			else if (timeLevel == TimeFrame.Intra5)
				periodsPerYear = 252f * 84f;
			else if (timeLevel == TimeFrame.Intra10)
				periodsPerYear = 252f * 42f;
			else if (timeLevel == TimeFrame.Intra15)
				periodsPerYear = 252f * 28f;
			else if (timeLevel == TimeFrame.Intra30)
				periodsPerYear = 252f * 14f;
			else if (timeLevel == TimeFrame.Intra45)
				periodsPerYear = 2343.6f;
			else if (timeLevel == TimeFrame.Intra60)
				periodsPerYear = 252f * 7f;
			else if (timeLevel == TimeFrame.Intra90)
				periodsPerYear = 1159.2f;
			else if (timeLevel == TimeFrame.Intra120)
				periodsPerYear = 252f * 3.5f;
			else if (timeLevel == TimeFrame.CustomTime)
				periodsPerYear = 252f * (420f / minutesPerDay);
		}

		// Example: for Intra15 the multiplier is √7056 = 84.
		multAnualize = (float)Math.sqrt(periodsPerYear);

		int idx;
		
		for (idx=offset; idx<= baseIdx; idx++)
		{
			accSqrDiff = 0;
			
			mean = means[idx];
			
			// Runs over the offset returns ending at idx: for idx 10 and offset 5, these are
			// indexes 6..10.
			for (wi=idx - offset + 1; wi >= 0 && wi <= idx; wi++)
			{
				diff = Math.abs(data[wi] - mean);
				sqrDiff = diff*diff;

				accSqrDiff += sqrDiff;
			}
		
			stdDev = (float)Math.sqrt(accSqrDiff / offset);
			stdDev *= multAnualize;

			if (percentage)
				stdDev *= 100;

			legend[idx] = stdDev;
		}
	}

	/**
	 * Needs the main frame. If the program file is missing next to the application, it is first
	 * written there from the bundled resource. If starting it gives no process, the file is moved
	 * into a fixed folder and started from there. Returns whether a process was started.
	 */
	static boolean launchExternalChart()
	{
		JFrame f = AppController.getMainFrame();
		Process p = null;
		boolean executed = false;
		boolean found = false;

		try
		{
			if (f != null)
			{
				String fileName = UiUtils.getAppFile("SelsaTecDDEv3.exe");

				File file = new File(fileName);

				if (!file.exists())
				{
					byte[] theExe = null;

					try
					{
						theExe = AppController.loadResourceBytes("exe/SelsaTecDDEv3.exe");

						if (theExe != null)
						{
							FileOutputStream os = new FileOutputStream(fileName);
							os.write(theExe);
							os.flush();
							os.close();
						}
					}

					catch (Exception ee) {}
				}

				if (file.exists())
				{
					found = true;

					try
					{
						p = Runtime.getRuntime().exec(fileName);
					}

					catch (Exception ee)
					{
						p = null;
					}

					if (p == null)
					{
						// Cria diretorio e move o arquivo
						String source = "C:\\investcharts";
						String sourceFile = String.format("%s\\SelsaTecDDEv3.exe", source);

						File fSource = new File(source);
						File fSourceFile = new File(sourceFile);

						if (!fSource.exists())
							fSource.mkdir();

						if (!fSourceFile.exists())
						{
							file.renameTo(fSourceFile);
						}

						// An exception here reaches the outer catch; since found is already true,
						// the failure warning is shown.
						p = Runtime.getRuntime().exec(sourceFile);
					}

					if (p != null)
						executed = true;
				}
				else
					UiUtils.showWarning(f, "N\u00e3o foi poss\u00edvel encontrar o arquivo SelsaTecDDEv3.exe");
			}
		}

		catch (Exception e)
		{
			executed = false;
		}

		if (found && !executed)
			UiUtils.showWarning(f, "Falha na execu\u00e7\u00e3o do programa SelsaTecDDEv3.exe");

		return executed;
	}	

	/**
	 * Both '#' and '@' act as separators. "3#1#7#FF0000" gives ["3","1","7","FF0000"], read as
	 * field/value pairs, and a null input gives null.
	 */
	static String[] splitFields(String strOfFields)
	{
		String items[] = null;

		try
		{
			if (strOfFields != null)
			{
				// Troca o separador '#' por '@'
				strOfFields = strOfFields.replace("#", "@");
		
				items = strOfFields.split("@");
			}
		}

		catch (Exception ee)
		{
		}

		return items;
	}

	static void appendBooleanField(StringBuffer strBuffer, int field, boolean value, boolean defaultValue)
	{
		// Values equal to their default are not written, so a reader must assume the default for
		// any absent field.
		if (value != defaultValue)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");
			
			strBuffer.append(String.format("%d", field));
			strBuffer.append("#");

			if (value)
				strBuffer.append("1");
			else
				strBuffer.append("0");
		}
	}

	static void appendIntField(StringBuffer strBuffer, int field, int value, int defaultValue)
	{
		if (value != defaultValue)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");

			// Suporte a numeros negativos
			strBuffer.append(String.format("%d#%d", field, value).replace("-", "n"));
		}
	}

	static void appendPercentField(StringBuffer strBuffer, int field, float value, float defaultValue)
	{
		if (value != defaultValue)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");

			// Stored as a whole percent: 0.25 gives "7#25", which getFloat divides back by 100;
			// 0.255 rounds to 26.
			strBuffer.append(String.format("%d#%1.0f", field, value*100).replace("-", "n"));
		}
	}

	static void appendFloatField(StringBuffer strBuffer, int field, float value, float defaultValue, int prec)
	{
		if (value != Float.MIN_VALUE)
		{
			if (strBuffer.length() > 0)
				strBuffer.append("#");

			// Always three decimals, with '.' or a locale comma turned into 'c'. Field 2 with -1.5
			// gives "2#n1c500", which getFloat reads back as -1500/1000.
			strBuffer.append(String.format("%d#%1.*f".replace("*",String.format("%d", 3)), field, value).replace(".","c").replace(",", "c").replace("-", "n"));
		}
	}

	static void appendColorField(StringBuffer strBuffer, int field, Color value, Color defaultValue)
	{
		if (value != null)
		{
			// A null default always writes; alpha is not stored, only RRGGBB in uppercase hex.
			if (defaultValue == null || (defaultValue != null && !value.equals(defaultValue)))
			{
				if (strBuffer.length() > 0)
					strBuffer.append("#");

				strBuffer.append(String.format("%d#%02X%02X%02X", field, value.getRed(), value.getGreen(), value.getBlue()));
			}
		}
	}

	static void appendStringField(StringBuffer strBuffer, int field, String value, String defaultValue)
	{
		appendEncodedStringField(strBuffer, field, value, defaultValue, true);
	}

	static void appendEncodedStringField(StringBuffer strBuffer, int field, String value, String defaultValue, boolean encode)
	{
		if (strBuffer != null && value != null)
		{			
			if (!value.equals(defaultValue))
			{
				// Unencoded values must not contain '#' or '@', since splitFields treats both as
				// separators.
				String s = (encode) ? UiUtils.encode(value) : value;

				if (strBuffer.length() > 0)
				{
					strBuffer.append("#");
				}
				
				strBuffer.append(String.format("%d#%s", field, s));
			}
		}
	}

	// 1 = true; 0 = false
	static boolean getBoolean(String val)
	{
		boolean bool = false;

		if (val != null)
		{
			// Only "1" is true; null or any other text gives false.
			if (val.equals("1"))
				bool = true;
		}

		return bool;
	}

	static int getInteger(String val)
	{
		int i = 0;

		try
		{
			// Suporte a numeros negativos
			i = Integer.parseInt(val.replace("n", "-"));
		}

		catch (Exception e) {}

		return i;
	}

	static float getFloat(String val)
	{
		float f = 0;

		try
		{
			// Suporte a numeros negativos
			if (val.indexOf("c") != -1)
			{
				// Numero de decimais
				int dec = val.length() - val.indexOf("c") - 1;

				float a;

				switch (dec)
				{
					case 1:
						a = 10;
						break;
					case 2:
						a = 100;
						break;
					case 3:
						a = 1000;
						break;
					case 4:
						a = 10000;
						break;
					case 5:
						a = 100000;
						break;
					default:
						a = 1;
					}

				f = Float.parseFloat(val.replace("n", "-").replace("c", "")) / a; 
			}

			else
				f = Float.parseFloat(val.replace("n", "-")) / 100; 
		}

		catch (Exception e) {}

		return f;
	}

	static Color getColor(String val)
	{
		Color c = null;

		try
		{
			// Reads the first six characters as RRGGBB: "FF8000" gives 255,128,0. Shorter or
			// non-hex text gives null.
			if (val != null && val.length() >= 6)
			{
				int r = Integer.parseInt(val.substring(0,2), 16);
				int g = Integer.parseInt(val.substring(2,4), 16);
				int b = Integer.parseInt(val.substring(4,6), 16);

				c = new Color(r, g, b);
			}
		}

		catch (Exception e) {}

		return c;
	}

	static String formatColorHex(Color value)
	{
		String strCol = null;

		try
		{
			if (value != null)
				strCol = String.format("%02X%02X%02X", value.getRed(), value.getGreen(), value.getBlue());
		}

		catch (Exception ex) {}

		return strCol;
	}

	static String getString(String val)
	{
		String s = null;

		try
		{
			// Null or empty input gives null; otherwise the text is passed through UiUtils.decode,
			// so this suits only fields written with encoding.
			if (val != null && val.length() > 0)
			{
				s = UiUtils.decode(val);
			}
		}

		catch (Exception e) {}

		return s;
	}

/*
 * Converts between stored integer codes and in-memory enum values or indexes, and rebuilds chart
 * series from serialized text. Most conversions come in to/from pairs: the "to" method maps a
 * stored code to a value and falls back to a default for unknown codes, and the matching "from"
 * method maps back. A known value therefore survives a round trip, while an unknown code comes
 * back as the fallback. createSeries reads the leading code of a serialized string and passes the
 * whole string to the matching constructor. Every method is static and keeps no shared state, and
 * none of them reads or writes the two instance fields.
 */
        /**
         * Maps codes 1 through 121 to an index through a chain of equality tests; for example,
         * code 1 gives 0 and code 40 gives 39. Any code outside 1..121, including 0 and negative
         * numbers, leaves r at its starting 0. Such a code therefore gives the same result as code
         * 1.
         */
        static int codeToIndex(int v)
        {
		int r = 0;

		if (v == 1)
		{
			r = 0;
		}
		else if (v == 2)
		{
			r = 1;
		}
		else if (v == 3)
		{
			r = 2;
		}
		else if (v == 4)
		{
			r = 3;
		}
		else if (v == 5)
		{
			r = 4;
		}
		else if (v == 6)
		{
			r = 5;
		}
		else if (v == 7)
		{
			r = 6;
		}
		else if (v == 8)
		{
			r = 7;
		}
		else if (v == 9)
		{
			r = 8;
		}
		else if (v == 10)
		{
			r = 9;
		}
		else if (v == 11)
		{
			r = 10;
		}
		else if (v == 12)
		{
			r = 11;
		}
		else if (v == 13)
		{
			r = 12;
		}
		else if (v == 14)
		{
			r = 13;
		}
		else if (v == 15)
		{
			r = 14;
		}
		else if (v == 16)
		{
			r = 15;
		}
		else if (v == 17)
		{
			r = 16;
		}
		else if (v == 18)
		{
			r = 17;
		}
		else if (v == 19)
		{
			r = 18;
		}
		else if (v == 20)
		{
			r = 19;
		}
		else if (v == 21)
		{
			r = 20;
		}
		else if (v == 22)
		{
			r = 21;
		}
		else if (v == 23)
		{
			r = 22;
		}
		else if (v == 24)
		{
			r = 23;
		}
		else if (v == 25)
		{
			r = 24;
		}
		else if (v == 26)
		{
			r = 25;
		}
		else if (v == 27)
		{
			r = 26;
		}
		else if (v == 28)
		{
			r = 27;
		}
		else if (v == 29)
		{
			r = 28;
		}
		else if (v == 30)
		{
			r = 29;
		}
		else if (v == 31)
		{
			r = 30;
		}
		else if (v == 32)
		{
			r = 31;
		}
		else if (v == 33)
		{
			r = 32;
		}
		else if (v == 34)
		{
			r = 33;
		}
		else if (v == 35)
		{
			r = 34;
		}
		else if (v == 36)
		{
			r = 35;
		}
		else if (v == 37)
		{
			r = 36;
		}
		else if (v == 38)
		{
			r = 37;
		}
		else if (v == 39)
		{
			r = 38;
		}
		else if (v == 40)
		{
			r = 39;
		}
		else if (v == 41)
		{
			r = 40;
		}
		else if (v == 42)
		{
			r = 41;
		}
		else if (v == 43)
		{
			r = 42;
		}
		else if (v == 44)
		{
			r = 43;
		}
		else if (v == 45)
		{
			r = 44;
		}
		else if (v == 46)
		{
			r = 45;
		}
		else if (v == 47)
		{
			r = 46;
		}
		else if (v == 48)
		{
			r = 47;
		}
		else if (v == 49)
		{
			r = 48;
		}
		else if (v == 50)
		{
			r = 49;
		}
		else if (v == 51)
		{
			r = 50;
		}
		else if (v == 52)
		{
			r = 51;
		}
		else if (v == 53)
		{
			r = 52;
		}
		else if (v == 54)
		{
			r = 53;
		}
		else if (v == 55)
		{
			r = 54;
		}
		else if (v == 56)
		{
			r = 55;
		}
		else if (v == 57)
		{
			r = 56;
		}
		else if (v == 58)
		{
			r = 57;
		}
		else if (v == 59)
		{
			r = 58;
		}
		else if (v == 60)
		{
			r = 59;
		}
		else if (v == 61)
		{
			r = 60;
		}
		else if (v == 62)
		{
			r = 61;
		}
		else if (v == 63)
		{
			r = 62;
		}
		else if (v == 64)
		{
			r = 63;
		}
		else if (v == 65)
		{
			r = 64;
		}
		else if (v == 66)
		{
			r = 65;
		}
		else if (v == 67)
		{
			r = 66;
		}
		else if (v == 68)
		{
			r = 67;
		}
		else if (v == 69)
		{
			r = 68;
		}
		else if (v == 70)
		{
			r = 69;
		}
		else if (v == 71)
		{
			r = 70;
		}
		else if (v == 72)
		{
			r = 71;
		}
		else if (v == 73)
		{
			r = 72;
		}
		else if (v == 74)
		{
			r = 73;
		}
		else if (v == 75)
		{
			r = 74;
		}
		else if (v == 76)
		{
			r = 75;
		}
		else if (v == 77)
		{
			r = 76;
		}
		else if (v == 78)
		{
			r = 77;
		}
		else if (v == 79)
		{
			r = 78;
		}
		else if (v == 80)
		{
			r = 79;
		}
		else if (v == 81)
		{
			r = 80;
		}
		else if (v == 82)
		{
			r = 81;
		}
		else if (v == 83)
		{
			r = 82;
		}
		else if (v == 84)
		{
			r = 83;
		}
		else if (v == 85)
		{
			r = 84;
		}
		else if (v == 86)
		{
			r = 85;
		}
		else if (v == 87)
		{
			r = 86;
		}
		else if (v == 88)
		{
			r = 87;
		}
		else if (v == 89)
		{
			r = 88;
		}
		else if (v == 90)
		{
			r = 89;
		}
		else if (v == 91)
		{
			r = 90;
		}
		else if (v == 92)
		{
			r = 91;
		}
		else if (v == 93)
		{
			r = 92;
		}
		else if (v == 94)
		{
			r = 93;
		}
		else if (v == 95)
		{
			r = 94;
		}
		else if (v == 96)
		{
			r = 95;
		}
		else if (v == 97)
		{
			r = 96;
		}
		else if (v == 98)
		{
			r = 97;
		}
		else if (v == 99)
		{
			r = 98;
		}
		else if (v == 100)
		{
			r = 99;
		}
		else if (v == 101)
		{
			r = 100;
		}
		else if (v == 102)
		{
			r = 101;
		}
		else if (v == 103)
		{
			r = 102;
		}
		else if (v == 104)
		{
			r = 103;
		}
		else if (v == 105)
		{
			r = 104;
		}
		else if (v == 106)
		{
			r = 106;
		}
		else if (v == 107)
		{
			r = 107;
		}
		else if (v == 108)
		{
			r = 108;
		}
		else if (v == 109)
		{
			r = 109;
		}
		else if (v == 110)
		{
			r = 110;
		}
		else if (v == 111)
		{
			r = 111;
		}
		else if (v == 112)
		{
			r = 112;
		}
		else if (v == 113)
		{
			r = 113;
		}
		else if (v == 114)
		{
			r = 114;
		}
		else if (v == 115)
		{
			r = 115;
		}
		else if (v == 116)
		{
			r = 116;
		}
		else if (v == 117)
		{
			r = 117;
		}
		else if (v == 118)
		{
			r = 118;
		}
		else if (v == 119)
		{
			r = 119;
		}
		else if (v == 120)
		{
			r = 120;
		}
		else if (v == 121)
		{
			r = 121;
		}
		// Each test compares v with a different constant, so at most one branch can match and the
		// order of the chain does not change the result.
		return r;
	}


        /**
         * Codes 1 to 4 select Abertura, Maximo, Minimo and Medio. Any other code, including 0 and
         * out-of-range values such as 7 or -1, falls back to Fechamento.
         */
        static PriceSource toPriceSource(int v)
        {
		// Fechamento is the starting value so that every code the chain does not list still yields
		// a usable source rather than null.
		PriceSource r = PriceSource.Fechamento;

		if (v == 1)
		{
			r = PriceSource.Abertura;
		}
		else if (v == 2)
		{
			r = PriceSource.Maximo;
		}
		else if (v == 3)
		{
			r = PriceSource.Minimo;
		}
		else if (v == 4)
		{
			r = PriceSource.Medio;
		}
		return r;
	}

        /**
         * Reverse of toPriceSource: Abertura through Medio give 1 to 4, and anything else gives 0.
         * That includes Fechamento and a null argument, because == compares enum identity and
         * throws nothing on null. For all five sources, toPriceSource(fromPriceSource(x)) returns
         * x.
         */
        static int fromPriceSource(PriceSource type)
	{
		int v = 0;

		if (type == PriceSource.Abertura)
		{
			v = 1;
		}
		else if (type == PriceSource.Maximo)
		{
			v = 2;
		}
		else if (type == PriceSource.Minimo)
		{
			v = 3;
		}
		else if (type == PriceSource.Medio)
		{
			v = 4;
		}
		return v;
	}

        /**
         * Codes 0 and 2 through 15 each select one type. Code 1 has no branch, so it keeps the
         * Exponencial default, as does any unlisted code such as 16 or -5.
         */
        static MovingAverageType toMovingAverageType(int v)
        {
		MovingAverageType t = MovingAverageType.Exponencial;

		if (v == 0)
		{
			t = MovingAverageType.Aritmetica;
		}
		else if (v == 2)
		{
			t = MovingAverageType.Ponderada;
		}
		else if (v == 3)
		{
			t = MovingAverageType.Triangular;
		}
		else if (v == 4)
		{
			t = MovingAverageType.Wilder;
		}
		else if (v == 5)
		{
			t = MovingAverageType.ExponencialDupla;
		}
		else if (v == 6)
		{
			t = MovingAverageType.ExponencialTripla;
		}
		else if (v == 7)
		{
			t = MovingAverageType.TimeSeries;
		}
		else if (v == 8)
		{
			t = MovingAverageType.Adaptiva;
		}
		else if (v == 9)
		{
			t = MovingAverageType.Variavel;
		}
		else if (v == 10)
		{
			t = MovingAverageType.Vidya;
		}
		else if (v == 11)
		{
			t = MovingAverageType.Hull;
		}
		else if (v == 12)
		{
			t = MovingAverageType.ZeroLag;
		}
		else if (v == 13)
		{
			t = MovingAverageType.VolumeAdjusted;
		}
		else if (v == 14)
		{
			t = MovingAverageType.Tillson;
		}
		else if (v == 15)
		{
			t = MovingAverageType.GeneralizedDema;
		}
		return t;
	}

        /**
         * Starts at 1 so that Exponencial, which has no branch, encodes as 1; a null argument also
         * encodes as 1. toMovingAverageType(1) gives Exponencial again, so every listed type
         * survives a round trip. For example, Hull gives 11, and 11 gives Hull back.
         */
        static int fromMovingAverageType(MovingAverageType type)
        {
		int v = 1;

		if (type == MovingAverageType.Aritmetica)
		{
			v = 0;
		}
		else if (type == MovingAverageType.Ponderada)
		{
			v = 2;
		}
		else if (type == MovingAverageType.Triangular)
		{
			v = 3;
		}
		else if (type == MovingAverageType.Wilder)
		{
			v = 4;
		}
		else if (type == MovingAverageType.ExponencialDupla)
		{
			v = 5;
		}
		else if (type == MovingAverageType.ExponencialTripla)
		{
			v = 6;
		}
		else if (type == MovingAverageType.TimeSeries)
		{
			v = 7;
		}
		else if (type == MovingAverageType.Adaptiva)
		{
			v = 8;
		}
		else if (type == MovingAverageType.Variavel)
		{
			v = 9;
		}
		else if (type == MovingAverageType.Vidya)
		{
			v = 10;
		}
		else if (type == MovingAverageType.Hull)
		{
			v = 11;
		}
		else if (type == MovingAverageType.ZeroLag)
		{
			v = 12;
		}
		else if (type == MovingAverageType.VolumeAdjusted)
		{
			v = 13;
		}
		else if (type == MovingAverageType.Tillson)
		{
			v = 14;
		}
		else if (type == MovingAverageType.GeneralizedDema)
		{
			v = 15;
		}
		return v;
	}

        /**
         * Maps stored 1 to 2, and every other input, 0 included, to 1, so the result is always 1
         * or 2.
         */
        static int toTwoStateCode(int v)
        {
		int r = 1;

		if (v == 1)
		{
			r = 2;
		}
		return r;
	}

        /**
         * Reverse of toTwoStateCode: 2 gives 1 and anything else gives 0. For example,
         * toTwoStateCode(0) is 1 and fromTwoStateCode(1) is 0, which restores the original 0.
         */
        static int fromTwoStateCode(int v)
        {
		int r = 0;
		if (v == 2)
		{
			r = 1;
		}
		return r;
	}


        /**
         * Codes 1 to 3 select Negocios, Quantidade and OBV. Code 0 and any unlisted code fall back
         * to Financeiro.
         */
        static ChartCategory toChartCategory(int v)
        {
		ChartCategory r = ChartCategory.Financeiro;

		if (v == 1)
		{
			r = ChartCategory.Negocios;
		}
		else if (v == 2)
		{
			r = ChartCategory.Quantidade;
		}
		else if (v == 3)
		{
			r = ChartCategory.OBV;
		}
		return r;
	}

        /**
         * Reverse of toChartCategory: Financeiro, a null argument and any other unlisted value
         * give 0. So toChartCategory(fromChartCategory(c)) returns c for the four listed
         * categories.
         */
        static int fromChartCategory(ChartCategory src)
        {
		int v = 0;
		if (src == ChartCategory.Negocios)
		{
			v = 1;
		}
		else if (src == ChartCategory.Quantidade)
		{
			v = 2;
		}
		else if (src == ChartCategory.OBV)
		{
			v = 3;
		}
		return v;
	}

        /**
         * Adds one to inputs 0 through 10, so 4 gives 5. Any other input gives 1, which makes an
         * out-of-range value such as 11 or -3 look the same as 0.
         */
        static int toOneBased(int v)
        {
		int r = 1;

		if (v == 1)
		{
			r = 2;
		}
		else if (v == 2)
		{
			r = 3;
		}
		else if (v == 3)
		{
			r = 4;
		}
		else if (v == 4)
		{
			r = 5;
		}
		else if (v == 5)
		{
			r = 6;
		}
		else if (v == 6)
		{
			r = 7;
		}
		else if (v == 7)
		{
			r = 8;
		}
		else if (v == 8)
		{
			r = 9;
		}
		else if (v == 9)
		{
			r = 10;
		}
		else if (v == 10)
		{
			r = 11;
		}
		return r;
	}

        /**
         * Subtracts one from inputs 2 through 11, so 5 gives 4. An input of 1, and every input
         * outside 2..11, gives 0. For v from 0 to 10, toZeroBased(toOneBased(v)) returns v.
         */
        static int toZeroBased(int v)
        {
		int r = 0;

		if (v == 2)
		{
			r = 1;
		}
		else if (v == 3)
		{
			r = 2;
		}
		else if (v == 4)
		{
			r = 3;
		}
		else if (v == 5)
		{
			r = 4;
		}
		else if (v == 6)
		{
			r = 5;
		}
		else if (v == 7)
		{
			r = 6;
		}
		else if (v == 8)
		{
			r = 7;
		}
		else if (v == 9)
		{
			r = 8;
		}
		else if (v == 10)
		{
			r = 9;
		}
		else if (v == 11)
		{
			r = 10;
		}
		return r;
	}


        // Builds the series whose type is given by the prefix of the serialized text.
        static ChartSeries createSeries(String vk)
        {
		// Stays null when no prefix matches, so unrecognised text returns null, the same as null
		// or empty input.
		ChartSeries cs = null;
		// Null and empty text are turned away first, so startsWith is never called on a null
		// reference.
		if (vk == null)
		{
			return null;
		}

		if (vk.length() == 0)
		{
			return null;
		}

		// The tests run from the highest codes down because a short code's text is a prefix of
		// longer ones. For example, text starting "0#95" would also pass startsWith("0#9"), so it
		// must be caught by the "0#95" test first. Any new code has to go above every existing
		// code whose text is a prefix of it. Each constructor receives the whole string, prefix
		// included.
		if (vk.startsWith("0#121"))
		{
			cs = new DoubleStochastic(vk);
		}
		else if (vk.startsWith("0#120"))
		{
			cs = new FuturesAlgorithm(vk);
		}
		else if (vk.startsWith("0#119"))
		{
			cs = new TradePositionIndicator(vk);
		}
		else if (vk.startsWith("0#118"))
		{
			cs = new TpoProfile(vk);
		}
		else if (vk.startsWith("0#117"))
		{
			cs = new PairTradeZScoreIndicator(vk);
		}
		else if (vk.startsWith("0#116"))
		{
			cs = new PairTradeBetaIndicator(vk);
		}
		else if (vk.startsWith("0#115"))
		{
			cs = new SignalCountIndicator(vk);
		}
		else if (vk.startsWith("0#114"))
		{
			cs = new SmoothingIndicator(vk);
		}
		else if (vk.startsWith("0#113"))
		{
			cs = new ArithmeticIndicator(vk);
		}
		else if (vk.startsWith("0#112"))
		{
			cs = new RtrIndicator(vk);
		}
		else if (vk.startsWith("0#111"))
		{
			cs = new AnchoredAverage(vk);
		}
		else if (vk.startsWith("0#110"))
		{
			cs = new JurikRsx(vk);
		}
		else if (vk.startsWith("0#109"))
		{
			cs = new DinapoliIndicator(vk);
		}
		else if (vk.startsWith("0#108"))
		{
			cs = new VwapBands(vk);
		}
		else if (vk.startsWith("0#107"))
		{
			cs = new FractalIndicator(vk);
		}
		else if (vk.startsWith("0#106"))
		{
			cs = new ConnorsRsi(vk);
		}
		else if (vk.startsWith("0#104"))
		{
			cs = new RmoIndicator(vk);
		}
		else if (vk.startsWith("0#103"))
		{
			cs = new BlastOffIndicator(vk);
		}
		else if (vk.startsWith("0#102"))
		{
			cs = new ElliottWave(vk);
		}
		else if (vk.startsWith("0#101"))
		{
			cs = new MovingAverageCrossover(vk);
		}
		else if (vk.startsWith("0#100"))
		{
			cs = new SupportResistance(vk);
		}
		else if (vk.startsWith("0#99"))
		{
			cs = new ElderImpulse(vk);
		}
		else if (vk.startsWith("0#98"))
		{
			cs = new GapIndicator(vk);
		}
		else if (vk.startsWith("0#97"))
		{
			cs = new InsideBarIndicator(vk);
		}
		else if (vk.startsWith("0#96"))
		{
			cs = new BreakoutDrawing(vk);
		}
		else if (vk.startsWith("0#95"))
		{
			cs = new McClellanIndicator(vk);
		}
		else if (vk.startsWith("0#94"))
		{
			cs = new AdvanceDeclineIndicator(vk);
		}
		else if (vk.startsWith("0#93"))
		{
			cs = new BreadthThrust(vk);
		}
		else if (vk.startsWith("0#92"))
		{
			cs = new AdvanceDeclineLine2(vk);
		}
		else if (vk.startsWith("0#91"))
		{
			cs = new AdvanceDeclineIndicator2(vk);
		}
		else if (vk.startsWith("0#90"))
		{
			cs = new AdvanceDeclineLine(vk);
		}
		else if (vk.startsWith("0#89"))
		{
			cs = new TrendFollowing(vk);
		}
		else if (vk.startsWith("0#88"))
		{
			cs = new REIndicator(vk);
		}
		else if (vk.startsWith("0#87"))
		{
			cs = new VolatilityStops(vk);
		}
		else if (vk.startsWith("0#86"))
		{
			cs = new SchwagerVolatility(vk);
		}
		else if (vk.startsWith("0#85"))
		{
			cs = new UlcerIndexIndicator(vk);
		}
		else if (vk.startsWith("0#84"))
		{
			cs = new RmiIndicator(vk);
		}
		else if (vk.startsWith("0#83"))
		{
			cs = new KnowSureThing(vk);
		}
                else if (vk.startsWith("0#82"))
		{
			cs = new DerivativeOscillator(vk);
		}
                else if (vk.startsWith("0#81"))
		{
			cs = new ElliottOscillator(vk);
		}
                else if (vk.startsWith("0#80"))
		{
			cs = new ChandelierExitsIndicator(vk);
		}
                else if (vk.startsWith("0#79"))
		{
			cs = new ErgodicIndicator(vk);
		}
                else if (vk.startsWith("0#78"))
		{
			cs = new StcIndicator(vk);
		}
		else if (vk.startsWith("0#77"))
		{
			cs = new DeMarkerIndicator(vk);
		}
		else if (vk.startsWith("0#76"))
		{
			cs = new ImiIndicator(vk);
		}
		else if (vk.startsWith("0#75"))
		{
			cs = new ComparisonIndicator(vk);
		}

		else if (vk.startsWith("0#74"))
		{
			cs = new CandleCodeIndicator(vk);
		}
		else if (vk.startsWith("0#73"))
		{
			cs = new BetaIndicator(vk);
		}
		else if (vk.startsWith("0#72"))
		{
			cs = new SpreadIndicator(vk);
		}
		else if (vk.startsWith("0#71"))
		{
			cs = new TviIndicator(vk);
		}
		else if (vk.startsWith("0#70"))
		{
			cs = new StochasticMomentum(vk);
		}
		else if (vk.startsWith("0#69"))
		{
			cs = new PeriodPrice(vk);
		}
		else if (vk.startsWith("0#68"))
		{
			cs = new CandlePatternIndicator(vk);
		}
		else if (vk.startsWith("0#67"))
		{
			cs = new RwiIndicator(vk);
		}
		else if (vk.startsWith("0#66"))
		{
			cs = new ChoppinessIndicator(vk);
		}
		else if (vk.startsWith("0#65"))
		{
			cs = new DarvasBox(vk);
		}
		else if (vk.startsWith("0#64"))
		{
			cs = new VolumeProfile(vk);
		}
                else if (vk.startsWith("0#63"))
		{
			cs = new KlingerOscillator(vk);
		}
                else if (vk.startsWith("0#62"))
		{
			cs = new SafeZoneStop(vk);
		}
                else if (vk.startsWith("0#61"))
		{
			cs = new AtrStop(vk);
		}
                else if (vk.startsWith("0#60"))
		{
			cs = new ZigZagIndicator(vk);
		}
                else if (vk.startsWith("0#59"))
		{
			cs = new Vwap(vk);
		}
                else if (vk.startsWith("0#58"))
		{
			cs = new Qstick(vk);
		}
                else if (vk.startsWith("0#57"))
		{
			cs = new RaviIndicator(vk);
		}
                else if (vk.startsWith("0#56"))
		{
			cs = new MfiHistogram(vk);
		}
                else if (vk.startsWith("0#55"))
		{
			cs = new IchimokuIndicator(vk);
		}
                else if (vk.startsWith("0#54"))
		{
			cs = new FisherTransform(vk);
		}
                else if (vk.startsWith("0#53"))
		{
			cs = new PivotPoints(vk);
		}
                else if (vk.startsWith("0#52"))
		{
			cs = new OnBalanceTrueRangeIndicator(vk);
		}
                else if (vk.startsWith("0#51"))
		{
			cs = new EvolutionIndicator(vk);
		}
                else if (vk.startsWith("0#50"))
		{
			cs = new Vortex(vk);
		}
                else if (vk.startsWith("0#49"))
		{
			cs = new TsiIndicator(vk);
		}
                else if (vk.startsWith("0#48"))
		{
			cs = new PriceVolumeTrend(vk);
		}
                else if (vk.startsWith("0#47"))
		{
			cs = new OscillatorIndicator(vk);
		}
                else if (vk.startsWith("0#46"))
		{
			cs = new HighMinusLowIndicator(vk);
		}
                else if (vk.startsWith("0#45"))
		{
			cs = new BalanceOfPower(vk);
		}
                else if (vk.startsWith("0#44"))
		{
			cs = new CmoIndicator(vk);
		}
                else if (vk.startsWith("0#43"))
		{
			cs = new KeltnerChannels(vk);
		}
                else if (vk.startsWith("0#42"))
		{
			cs = new SwingIndex(vk);
		}
                else if (vk.startsWith("0#41"))
		{
			cs = new AccelerationBandsIndicator(vk);
		}
                else if (vk.startsWith("0#40"))
		{
			cs = new PercentOscillator(vk);
		}
                else if (vk.startsWith("0#39"))
		{
			cs = new VhfIndicator(vk);
		}
                else if (vk.startsWith("0#38"))
		{
			cs = new VolumeIndexIndicator(vk);
		}
                else if (vk.startsWith("0#37"))
		{
			cs = new ElderRay(vk);
		}
                else if (vk.startsWith("0#36"))
		{
			cs = new ForceIndex(vk);
		}
                else if (vk.startsWith("0#35"))
		{
			cs = new HistogramIndicator(vk);
		}
                else if (vk.startsWith("0#34"))
		{
			cs = new UltimateOscillator(vk);
		}
                else if (vk.startsWith("0#33"))
		{
			cs = new CoppockCurve(vk);
		}
                else if (vk.startsWith("0#32"))
		{
			cs = new MassIndexIndicator(vk);
		}
                else if (vk.startsWith("0#31"))
		{
			cs = new EaseOfMovement(vk);
		}
                else if (vk.startsWith("0#30"))
		{
			cs = new LinearRegression(vk);
		}
                else if (vk.startsWith("0#29"))
		{
			cs = new HistoricalVolatility(vk);
		}
                else if (vk.startsWith("0#28"))
		{
			cs = new VolumeRoc(vk);
		}
                else if (vk.startsWith("0#27"))
		{
			cs = new ParabolicSar(vk);
		}
                else if (vk.startsWith("0#26"))
		{
			cs = new ChaikinIndicator(vk);
		}
                else if (vk.startsWith("0#25"))
		{
			cs = new StdDevIndicator(vk);
		}
                else if (vk.startsWith("0#24"))
		{
			cs = new MomentumIndicator(vk);
		}
                else if (vk.startsWith("0#23"))
		{
			cs = new PriceTypeIndicator(vk);
		}
                else if (vk.startsWith("0#22"))
		{
			cs = new PriceRocIndicator(vk);
		}
                else if (vk.startsWith("0#21"))
		{
			cs = new AroonIndicator(vk);
		}
                else if (vk.startsWith("0#20"))
		{
			cs = new AlligatorIndicator(vk);
		}
                else if (vk.startsWith("0#19"))
		{
			cs = new WilliamsADIndicator(vk);
		}
                else if (vk.startsWith("0#18"))
		{
			cs = new WilliamsRIndicator(vk);
		}
                else if (vk.startsWith("0#17"))
		{
			cs = new AtrIndicator(vk);
		}
                else if (vk.startsWith("0#16"))
		{
			cs = new DiIndicator(vk);
		}
                else if (vk.startsWith("0#15"))
		{
			cs = new DonchianChannels(vk);
		}
                else if (vk.startsWith("0#14"))
		{
			cs = new CciIndicator(vk);
		}
                else if (vk.startsWith("0#13"))
		{
			cs = new MoneyFlowIndex(vk);
		}
                else if (vk.startsWith("0#12"))
		{
			cs = new HiLoIndicator(vk);
		}
                else if (vk.startsWith("0#11"))
		{
			cs = new MinimaxIndicator(vk);
		}
                else if (vk.startsWith("0#10"))
		{
			cs = new Envelope(vk);
		}
		else if (vk.startsWith("0#9"))
		{
			// Reached only when the text starts with "0#9" and no longer code beginning with 9
			// matched above.
			cs = new MovingAverage(vk);
		}
		else if (vk.startsWith("0#8"))
		{
			cs = new BollingerBands(vk);
		}
		else if (vk.startsWith("0#7"))
		{
			cs = new Stochastic(vk);
		}
                else if (vk.startsWith("0#6"))
		{
			cs = new TrixIndicator(vk);
		}
                else if (vk.startsWith("0#5"))
		{
			cs = new MacdIndicator(vk);
		}
                else if (vk.startsWith("0#4"))
		{
			cs = new HistogramIndicator2(vk);
		}
                else if (vk.startsWith("0#3"))
		{
			cs = new AdxIndicator(vk);
		}
                else if (vk.startsWith("0#2"))
		{
			cs = new RsiIndicator(vk);
		}
                else if (vk.startsWith("0#1"))
		{
			// "0#1" catches text starting with 1 that none of the codes 10 to 19 or 100 to 121
			// matched. The final "0#0" test handles text whose code starts with 0.
			cs = new VolumeIndicator(vk);
		}
                else if (vk.startsWith("0#0"))
		{
			cs = new PriceSeries(vk);
		}
		// Only the first matching branch runs, so the method returns exactly one new series
		// object, or null.
		return cs;
	}

        /**
         * Returns the same string literal on every call; no method in this class reads it.
         */
        static String get()
	{
		return "3.0.71";
	}

}
