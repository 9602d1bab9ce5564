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
package unnamed;
import java.util.ArrayList;

class MovingAverages
{
	boolean[] flags;
	double[] values;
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
}
