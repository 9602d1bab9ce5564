/*
 * Turns a list of TradeRecord bars into one float series, picked by modeIndicator. The choices
 * are: a bar merged over a calendar group (day, week, month, quarter, year, hour or the day's
 * first hour) for the current or the previous group; zigzag levels from alignPeaks; row 0 of
 * fillIndicatorSeries; raw bar prices; or a maximum or minimum. With incremental set, one value is
 * computed for the newest bar and copied into every slot of arrayOut. Otherwise each bar index
 * gets its own value. Merging always works on copyBar copies, and getPrice turns the chosen bar
 * into a number according to priceSource.
 */
package unnamed;
import java.util.ArrayList;
import java.util.Calendar;

// Calculo de series de indicadores sobre las velas historicas: velas agrupadas por
// dia, semana, mes, trimestre, anio u hora, soportes y resistencias (zigzag),
// maximos y minimos.
//
// incremental=true : solo se calcula el valor actual y se copia en todo arrayOut.
// incremental=false: se calcula un valor por cada vela historica.
class  MovingAverages
{
     double[]values;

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
    	  float pos150=cjLineas[0][n-1];
    	  // Mode 18 walks back from the second-to-last value to the first one that differs from
    	  // the last value; the test on pos stops the loop there. Example: row 0 of 5, 5, 7, 7, 7
    	  // gives 5. If every value matches, pos stays Float.MIN_VALUE.
    	  for(int i=n-2; i>=0 && pos==Float.MIN_VALUE;i--)
    	  {
    		  if (cjLineas[0][i]!=pos150)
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
  		   // The hour modes 10 to 12 only run when TimeFrameUtils.isIntraday accepts the time
  		   // frame; otherwise they return with every slot at Float.MIN_VALUE.
  		   if (TimeFrameUtils.isIntraday(timeFrame))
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
  		   if (TimeFrameUtils.isIntraday(timeFrame))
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
  		   if (TimeFrameUtils.isIntraday(timeFrame))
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

}
