/*
 * Rebuilds a series of TradeRecord entries into equal-height bricks, derives per-index indicator
 * values into caller-supplied float arrays, and turns pruned highs and lows into horizontal level
 * rows. compressByThreshold walks the input once, either growing the last brick or appending new
 * bricks of threshold height, then renumbers them. buildSeries takes extremes, prunes them with
 * reduceLows and reduceHighs, writes one row per level into arrMem and returns sorted Position2
 * markers. computePercentChange and computeMomentum fill refArr from index dist or 1 up to loop.
 * All methods are static and share no state.
 */
package unnamed;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

class MovingAverages {
   boolean flags[];
   double values[];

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
}
