/*
 * Scans a list of TradeRecord bars for nine-point zigzag patterns, once per window size, and
 * writes each pattern's point numbers into one row of a float table that the caller supplies.
 * extractPatterns first collects local peaks, judged by open, and troughs, judged by close. For
 * each table row it then calls findUpwardPattern or findDownwardPattern, which run nested
 * candidate searches for p0..p8 gated by isRisingSegment, isFallingSegment, isClearAbove and
 * isClearBelow. A cell holds Float.MIN_VALUE when unmarked, 0..8 for an upward point or 10..18 for
 * a downward one, indexed by the bar's pos, and a row's final cell repeats the number of the last
 * point of an unfinished pattern. The Wave returned per row, when present, is a forecast line and
 * price band drawn from that last point, and each finder reads the other rows to discard
 * duplicates, so the row fill order matters.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Keeps no per-call state: every method is static and works only on its arguments and the
 * windowSizes table.
 */
final class WavePatternFinder {
  // window sizes (periods) for pattern finding
  // large--->small
  private static int[] windowSizes = { 240, 120, 80, 60, 40, 30, 20, 10, 5 };

  /**
   * Returns one Wave per table row, null where no forecast applies. The whole result is null when
   * data is null, has no more bars than minBarCount, the table is null, no peaks or troughs exist,
   * or any exception is thrown. Row i is searched with windowSizes[i], so a table with more rows
   * than the nine window sizes throws on that lookup and the catch turns it into null. The table
   * is filled in place and is the main output; lineVisible is indexed per row, so it needs one
   * entry for each.
   */
  static Wave[] extractPatterns(
      ArrayList data,
      int minBarCount,
      int dir,
      float retracement1,
      float retracement2,
      boolean ignoreWave3Rule,
      boolean drawForecastLines,
      boolean[] lineVisible,
      float[][] wavePosTable) {
    // Stays null on every early exit, and the catch resets it so a failure part-way returns null
    // rather than the partly built array; table rows already written before the failure keep their
    // values.
    Wave[] patterns = null;

    // minBarCount is used only here: with minBarCount 50, data needs at least 51 bars to be
    // searched.
    if ((data == null) || (minBarCount >= data.size())) {
      return null;
    }

    if (wavePosTable == null) {
      return null;
    }

    try {
      // find all peaks (highs) and troughs (lows)
      ArrayList peaks = new ArrayList();
      ArrayList troughs = new ArrayList();

      // Both lists keep bar order and hold the same objects as data, which the finders rely on
      // when they step through candidates by list index and compare pos values.
      collectPeaks(data, peaks);
      collectTroughs(data, troughs);

      // Every pattern needs both kinds of turning point, so one empty list ends the call before
      // any table row is touched.
      if (peaks.size() == 0 || troughs.size() == 0) {
        return null;
      }

      // 0 - upward pattern, otherwise downward
      if (dir == 0) {
        // Any dir other than 0 takes the downward branch below.
        patterns = new Wave[wavePosTable.length];

        // Rows are visited from last to first, so row 8 with a 5-bar window is searched before row
        // 0 with 240 bars. The duplicate check inside each finder compares against the other rows
        // as they stand at that moment: rows with a higher index already refilled in this call,
        // rows with a lower index still holding whatever the caller passed in.
        for (int i = wavePosTable.length - 1; i >= 0; i--) {
          for (int j = 0; j < wavePosTable[i].length; j++) {
            // Each row is cleared to the unmarked value just before its search, because the finder
            // writes only the cells of the points it keeps.
            wavePosTable[i][j] = Float.MIN_VALUE;
          }

          // The finder both marks row i of the table and returns the forecast Wave for that row,
          // if any.
          patterns[i] =
              findUpwardPattern(
                  data,
                  peaks,
                  troughs,
                  windowSizes[i],
                  retracement1,
                  retracement2,
                  ignoreWave3Rule,
                  drawForecastLines,
                  wavePosTable,
                  i);
        }
      } else {
        // Same loop as the upward branch; inside the finder peaks and troughs swap roles.
        patterns = new Wave[wavePosTable.length];

        for (int i = wavePosTable.length - 1; i >= 0; i--) {
          for (int j = 0; j < wavePosTable[i].length; j++) {
            wavePosTable[i][j] = Float.MIN_VALUE;
          }

          patterns[i] =
              findDownwardPattern(
                  data,
                  peaks,
                  troughs,
                  windowSizes[i],
                  retracement1,
                  retracement2,
                  ignoreWave3Rule,
                  drawForecastLines,
                  wavePosTable,
                  i);
        }
      }

      // filter out patterns that are disabled
      for (int i = 0; i < wavePosTable.length; i++) {
        // Hidden rows are still searched above and so still take part in the other rows' duplicate
        // checks; only after all searches are their cells and their Wave cleared.
        if (!lineVisible[i]) {
          for (int j = 0; j < wavePosTable[i].length; j++) {
            wavePosTable[i][j] = Float.MIN_VALUE;
          }

          patterns[i] = null;
        }
      }

      return patterns;
    } catch (Exception e) {
      patterns = null;
    }

    return patterns;
  }

  /**
   * Adds each bar whose open is a local maximum against both neighbours, so the first and last bar
   * can never qualify. A bar level with one neighbour still counts when the other neighbour
   * differs and the bar sits more than 0.02 above the lower of the two: opens 10, 12, 12 make the
   * middle bar a peak.
   */
  private static void collectPeaks(ArrayList data, ArrayList peaks) {
    // With exactly two bars the loop below does not run either; this guard also covers null data.
    if ((data == null) || (data.size() < 2)) {
      return;
    }

    for (int i = 1; i < (data.size() - 1); i++) {
      TradeRecord bPrev = (TradeRecord) data.get(i - 1);
      TradeRecord bCur = (TradeRecord) data.get(i);
      TradeRecord bNext = (TradeRecord) data.get(i + 1);

      if (((bCur.open > bPrev.open) && (bCur.open > bNext.open))
          || (((bCur.open >= bPrev.open) && (bCur.open >= bNext.open))
              && ((bPrev.open != bNext.open)
                  && (java.lang.Math.abs(bCur.open - java.lang.Math.min(bPrev.open, bNext.open))
                      > 0.02f)))) {
        peaks.add(bCur);
        // Together with the loop increment this moves on two bars, so the bar right after a peak
        // is never tested. In the 10, 12, 12 case that keeps the second 12 from being added as a
        // peak too.
        i++; // skip next bar
      }
    }
  }

  /**
   * Mirror of collectPeaks on close prices: a bar is a trough when its close is below both
   * neighbours, or level with one and more than 0.02 below the other; closes 10, 8, 8 mark the
   * middle bar.
   */
  private static void collectTroughs(ArrayList data, ArrayList troughs) {
    if ((data == null) || (data.size() < 2)) {
      return;
    }

    for (int i = 1; i < (data.size() - 1); i++) {
      TradeRecord bPrev = (TradeRecord) data.get(i - 1);
      TradeRecord bCur = (TradeRecord) data.get(i);
      TradeRecord bNext = (TradeRecord) data.get(i + 1);

      if (((bCur.close < bPrev.close) && (bCur.close < bNext.close))
          || (((bCur.close <= bPrev.close) && (bCur.close <= bNext.close))
              && ((bPrev.close != bNext.close)
                  && (java.lang.Math.abs(bCur.close - java.lang.Math.max(bPrev.close, bNext.close))
                      > 0.02f)))) {
        troughs.add(bCur);
        // As in collectPeaks, the following bar is skipped, so two adjacent bars are never both
        // troughs.
        i++; // skip next bar
      }
    }
  }

  // Finds an upward wave pattern of alternating troughs and peaks p0..p8.
  private static Wave findUpwardPattern(
      ArrayList data,
      ArrayList peaks,
      ArrayList troughs,
      int windowSize,
      float retracement1,
      float retracement2,
      boolean ignoreWave3Rule,
      boolean drawForecastLines,
      float[][] wavePosTable,
      int tBase) {
    // Assigned only by the forecast step and cleared by the duplicate step. Once an unfinished
    // pattern is kept, nextPos skips every later p0, so no later pass overwrites the value
    // returned.
    Wave wave = null;

    // p0: starting trough
    // p1: peak above p0
    // p2: trough above p0, not below the retracement1 level of p0-p1
    // p3: peak above p1
    // p4: trough above p2, not below the retracement2 level of p0-p1
    // p5: peak above p3 (wave p2-p3 must not be the shortest, unless ignored)
    // p6: trough above p2
    // p7: peak below p5 plus half of p4-p5
    // p8: trough above p2

    int WAVE_WIDTH0_MIN = (int) ((float) windowSize * 0.3f);
    // These are bar-count limits per leg. Width 0 applies to p0-p1 and p2-p3, width 3 to the
    // pullbacks p1-p2 and p3-p4, width 1 to p4-p5, and width 2 to the last three legs. For
    // windowSize 40 the ranges are 12..40, 4..20, 9..30 and 2..40. The casts truncate, so for
    // windowSize 5 several minimums become 0 or 1.
    int WAVE_WIDTH0_MAX = windowSize;
    int WAVE_WIDTH1_MIN = (int) ((float) WAVE_WIDTH0_MIN * 0.75f);
    int WAVE_WIDTH1_MAX = (int) ((float) WAVE_WIDTH0_MAX * 0.75f);
    int WAVE_WIDTH2_MIN = (int) ((float) windowSize * 0.05f);
    int WAVE_WIDTH2_MAX = windowSize;
    int WAVE_WIDTH3_MIN = (int) ((float) windowSize * 0.10f);
    int WAVE_WIDTH3_MAX = (int) ((float) windowSize * 0.50f);

    // Only the 120 and 240 windows take this branch. For 120 the ranges become 30..150 for width
    // 0, 12..120 for width 3, 15..187 for width 1 and 6..120 for width 2, so WAVE_WIDTH1_MAX then
    // exceeds WAVE_WIDTH0_MAX.
    if (windowSize > 100) {
      WAVE_WIDTH0_MIN = (int) ((float) windowSize * 0.25f);
      WAVE_WIDTH0_MAX = (int) ((float) windowSize * 1.25f);
      WAVE_WIDTH1_MIN = (int) ((float) WAVE_WIDTH0_MIN * 0.5f);
      WAVE_WIDTH1_MAX = (int) ((float) WAVE_WIDTH0_MAX * 1.25f);
      WAVE_WIDTH3_MIN = (int) ((float) windowSize * 0.10f);
      WAVE_WIDTH3_MAX = windowSize;
    }

    // Troughs with pos below this value are skipped as p0. It moves past p8 after a complete
    // pattern, and to data.size() after an unfinished one is kept, which ends the scan of this
    // row.
    int nextPos = 0;
    int hr = 0; // first peak index for the p1 search

    // Each trough is tried as p0 in list order. Each nested search below starts one list index
    // after the same-kind point two steps back: c after a, d after b, e after c, and so on.
    for (int a = 0; a < troughs.size(); a++) {
      TradeRecord p0 = (TradeRecord) troughs.get(a);

      if (p0.pos < nextPos) {
        continue; // this bar is already part of an existing wave
      }

      // found marks a partial pattern accepted as the current one. Every loop condition below
      // tests it, so setting it unwinds all nested searches at once. Each tooFar flag stops a
      // single search once its candidates lie beyond that leg's maximum width.
      boolean found = false;
      boolean tooFarP1fromP0 = false;
      TradeRecord p1 = null;
      TradeRecord p2 = null;
      TradeRecord p3 = null;
      TradeRecord p4 = null;
      TradeRecord p5 = null;
      TradeRecord p6 = null;
      TradeRecord p7 = null;
      TradeRecord p8 = null;

      // The loop ends when a p1 survives its inner searches, a candidate lies too far away, or
      // found is set. A p1 that is rejected later is set back to null, so the next peak is tried.
      for (int b = hr;
          (b < peaks.size()) && (p1 == null) && (!tooFarP1fromP0) && (!found);
          b++) {
        TradeRecord bTemp1 = (TradeRecord) peaks.get(b);

        // Peaks at or before p0 are passed over rather than ending the loop, because hr can point
        // to peaks earlier than the current trough.
        if (bTemp1.pos > p0.pos) {
          // A candidate that fails the shape test but is still in range only moves the loop on.
          // Only one more than WAVE_WIDTH0_MAX bars away ends it, since later peaks in the ordered
          // list are farther still.
          if (isRisingSegment(data, p0, bTemp1, WAVE_WIDTH0_MIN, WAVE_WIDTH0_MAX)) {
            p1 = bTemp1;
          } else if ((bTemp1.pos - p0.pos) > WAVE_WIDTH0_MAX) {
            tooFarP1fromP0 = true;
          }
        }

        if (p1 != null) {
          boolean tooFarP2fromP1 = false;

          // Troughs not after p1 are passed over. p2 is the first later trough that forms a clean
          // falling leg from p1 and still closes above p0.
          for (int c = a + 1;
              (c < troughs.size()) && (p2 == null) && (!tooFarP2fromP1) && (!found);
              c++) {
            TradeRecord bTemp2 = (TradeRecord) troughs.get(c);

            if (bTemp2.pos > p1.pos) {
              if (isFallingSegment(data, p1, bTemp2, WAVE_WIDTH3_MIN, WAVE_WIDTH3_MAX)
                  && (bTemp2.close > p0.close)) {
                p2 = bTemp2; // higher low than p0
              } else if ((bTemp2.pos - p1.pos) > WAVE_WIDTH3_MAX) {
                tooFarP2fromP1 = true;
              }
            }

            if (p2 != null) {
              // The level is a percentage of the p0-p1 rise taken back from p1. With p0.close 100,
              // p1.open 120 and retracement1 50 the level is 110, so p2.close must be at least
              // 110. A retracement of 0 or less puts the level at p1.open itself.
              float bestBuy =
                  retracement1 > 0.0f
                      ? p1.open - ((p1.open - p0.close) / (float) 100 * retracement1)
                      : p1.open;

              // A p2 below the level is discarded, and the c loop goes on to the next trough.
              if (p2.close < bestBuy) {
                p2 = null;
              }
            }

            if (p2 != null) {
              boolean tooFarP3fromP2 = false;

              // p3 is taken from the peaks after p1's index b: it needs a clean rise from p2 of
              // WAVE_WIDTH0 length that opens above p1.
              for (int d = b + 1;
                  (d < peaks.size()) && (p3 == null) && (!tooFarP3fromP2) && (!found);
                  d++) {
                TradeRecord bTemp3 = (TradeRecord) peaks.get(d);

                if (bTemp3.pos > p2.pos) {
                  if (isRisingSegment(data, p2, bTemp3, WAVE_WIDTH0_MIN, WAVE_WIDTH0_MAX)
                      && (bTemp3.open > p1.open)) {
                    p3 = bTemp3;
                  } else if ((bTemp3.pos - p2.pos) > WAVE_WIDTH0_MAX) {
                    tooFarP3fromP2 = true;
                  }
                }

                if (p3 != null) {
                  boolean tooFarP4fromP3 = false;

                  // p4 must follow p3 within the WAVE_WIDTH3 range in a clean fall and close above
                  // p2.
                  for (int e = c + 1;
                      (e < troughs.size()) && (p4 == null) && (!tooFarP4fromP3) && (!found);
                      e++) {
                    TradeRecord bTemp4 = (TradeRecord) troughs.get(e);

                    if (bTemp4.pos > p3.pos) {
                      if (isFallingSegment(data, p3, bTemp4, WAVE_WIDTH3_MIN, WAVE_WIDTH3_MAX)
                          && (bTemp4.close > p2.close)) {
                        p4 = bTemp4;
                      } else if ((bTemp4.pos - p3.pos) > WAVE_WIDTH3_MAX) {
                        tooFarP4fromP3 = true;
                      }
                    }

                    if (p4 != null) {
                      // Uses retracement2 on the same p0-p1 rise; with p0.close 100, p1.open 120
                      // and retracement2 25 the level is 115.
                      float retracementLevel =
                          retracement2 > 0.0f
                              ? p1.open - ((p1.open - p0.close) / (float) 100 * retracement2)
                              : p1.open;

                      // Unlike the p2 check, falling under this level does not retry another p4.
                      // It sets found and the three outer tooFar flags, so every enclosing search
                      // stops and the pattern ends at p3. p3 is still subject to the clearance
                      // check further down, which this path reaches through tooFarP4fromP3.
                      if (p4.close < retracementLevel) {
                        // below the retracement level: the pattern ends at p3
                        p4 = null;
                        found = true;
                        tooFarP2fromP1 = true;
                        tooFarP3fromP2 = true;
                        tooFarP4fromP3 = true;
                      }
                    }

                    if (p4 != null) {
                      boolean tooFarP5fromP4 = false;

                      // p5 must rise cleanly from p4 within the WAVE_WIDTH1 range and open above
                      // p3.
                      for (int f = d + 1;
                          (f < peaks.size()) && (p5 == null) && (!tooFarP5fromP4) && (!found);
                          f++) {
                        TradeRecord bTemp5 = (TradeRecord) peaks.get(f);

                        if (bTemp5.pos > p4.pos) {
                          if (isRisingSegment(data, p4, bTemp5, WAVE_WIDTH1_MIN, WAVE_WIDTH1_MAX)
                              && (bTemp5.open > p3.open)) {
                            p5 = bTemp5;
                          } else if ((bTemp5.pos - p4.pos) > WAVE_WIDTH1_MAX) {
                            tooFarP5fromP4 = true;
                          }
                        }

                        // wave p2-p3 must not be shorter than both p0-p1 and p4-p5
                        if (!ignoreWave3Rule && (p5 != null)) {
                          // Leg lengths are straight-line distances over (pos, price) points, so
                          // bar counts and price units add together: a leg of 3 bars and 4 price
                          // units has length 5. p5 is rejected only when p2-p3 is shorter than
                          // both of the other legs.
                          double wave1Length = distance(p1.pos, p1.open, p0.pos, p0.close);
                          double wave3Length = distance(p3.pos, p3.open, p2.pos, p2.close);
                          double wave5Length = distance(p5.pos, p5.open, p4.pos, p4.close);

                          if ((wave3Length < wave1Length) && (wave3Length < wave5Length)) {
                            p5 = null;
                          }
                        }

                        if (p5 != null) {
                          boolean tooFarP6fromP5 = false;

                          // p6 is a trough falling cleanly from p5 within the WAVE_WIDTH2 range.
                          // It only has to close above p2, not above p4.
                          for (int g = e + 1;
                              (g < troughs.size()) && (p6 == null) && (!tooFarP6fromP5) && (!found);
                              g++) {
                            TradeRecord bTemp6 = (TradeRecord) troughs.get(g);

                            if (bTemp6.pos > p5.pos) {
                              if (isFallingSegment(data, p5, bTemp6, WAVE_WIDTH2_MIN, WAVE_WIDTH2_MAX)
                                  && (bTemp6.close > p2.close)) {
                                p6 = bTemp6;
                              } else if ((bTemp6.pos - p5.pos) > WAVE_WIDTH2_MAX) {
                                tooFarP6fromP5 = true;
                              }
                            }

                            if (p6 != null) {
                              boolean tooFarP7fromP6 = false;

                              for (int h = f + 1;
                                  (h < peaks.size()) && (p7 == null) && (!tooFarP7fromP6) && (!found);
                                  h++) {
                                TradeRecord bTemp7 = (TradeRecord) peaks.get(h);

                                if (bTemp7.pos > p6.pos) {
                                  // Caps p7 at half the p4-p5 rise above p5: with p4.close 100 and
                                  // p5.open 140, a p7 peak must open below 160.
                                  float halfWave = (p5.open - p4.close) * 0.5f;

                                  if (isRisingSegment(data, p6, bTemp7, WAVE_WIDTH2_MIN, WAVE_WIDTH2_MAX)
                                      && (bTemp7.open < p5.open + halfWave)) {
                                    p7 = bTemp7;
                                  } else if ((bTemp7.pos - p6.pos) > WAVE_WIDTH2_MAX) {
                                    tooFarP7fromP6 = true;
                                  }
                                }

                                if (p7 != null) {
                                  boolean tooFarP8fromP7 = false;

                                  for (int k = g + 1;
                                      (k < troughs.size()) && (p8 == null) && (!tooFarP8fromP7) && (!found);
                                      k++) {
                                    TradeRecord bTemp8 = (TradeRecord) troughs.get(k);

                                    if (bTemp8.pos > p7.pos) {
                                      if (isFallingSegment(data, p7, bTemp8, WAVE_WIDTH2_MIN, WAVE_WIDTH2_MAX)
                                          && (bTemp8.close > p2.close)) {
                                        p8 = bTemp8;
                                        // Set only when a pattern completes, so the next p0 begins
                                        // its p1 search after this pattern's p1.
                                        hr = b + 1;
                                      } else if ((bTemp8.pos - p7.pos) > WAVE_WIDTH2_MAX) {
                                        tooFarP8fromP7 = true;
                                      }
                                    }
                                  }

                                  // With no p8, p7 is kept only if every bar after it, up to but
                                  // not including the last bar, stays between p6.close and
                                  // p7.open, and the last bar is within WAVE_WIDTH2_MAX bars.
                                  // Otherwise p7 is dropped and the h loop tries the next peak.
                                  if ((p8 == null) || tooFarP8fromP7) {
                                    if (!isClearBelow(data, p7, p6.close, WAVE_WIDTH2_MAX)) {
                                      p7 = null;
                                    } else {
                                      found = true;
                                    }
                                  }
                                }
                              }

                              // The same fallback one level up: p6 becomes the last point when the
                              // later bars open no higher than p5.open and close no lower than
                              // p6.close.
                              if ((p7 == null) || tooFarP7fromP6) {
                                if (!isClearAbove(data, p6, p5.open, WAVE_WIDTH2_MAX)) {
                                  p6 = null;
                                } else {
                                  found = true;
                                }

                                // Even when clear, p6 is rejected if the most recent peak in the
                                // whole list lies after it and opens above p5 plus half the p4-p5
                                // rise, the same cap applied to p7.
                                if (p6 != null) {
                                  TradeRecord hpivot = (TradeRecord) peaks.get(peaks.size() - 1);

                                  if (hpivot.pos > p6.pos) {
                                    float halfWave = (p5.open - p4.close) * 0.5f;

                                    if (hpivot.open > p5.open + halfWave) {
                                      p6 = null;
                                    }
                                  }
                                }
                              }
                            }
                          }

                          // Reached when the p6 search ends without a kept p6. p5 becomes the last
                          // point only if the later bars stay between p4.close and p5.open within
                          // WAVE_WIDTH2_MAX bars.
                          if ((p6 == null) || tooFarP6fromP5) {
                            if (!isClearBelow(data, p5, p4.close, WAVE_WIDTH2_MAX)) {
                              p5 = null;
                            } else {
                              found = true;
                            }
                          }
                        }
                      }

                      // The same test for p4, bounded by p3.open and WAVE_WIDTH1_MAX bars.
                      if ((p5 == null) || tooFarP5fromP4) {
                        if (!isClearAbove(data, p4, p3.open, WAVE_WIDTH1_MAX)) {
                          p4 = null;
                        } else {
                          found = true;
                        }
                      }
                    }
                  }

                  // p3 as the last point needs the bars after it to stay between p2.close and
                  // p3.open within WAVE_WIDTH3_MAX bars. The most recent trough after p3 must also
                  // not close under the retracement2 level.
                  if ((p4 == null) || tooFarP4fromP3) {
                    if (!isClearBelow(data, p3, p2.close, WAVE_WIDTH3_MAX)) {
                      p3 = null;
                    } else {
                      found = true;
                    }

                    if (p3 != null) {
                      TradeRecord lpivot = (TradeRecord) troughs.get(troughs.size() - 1);

                      if (lpivot.pos > p3.pos) {
                        float retracementLevel =
                            retracement2 > 0.0f
                                ? p1.open - ((p1.open - p0.close) / (float) 100 * retracement2)
                                : p1.open;

                        if (lpivot.close < retracementLevel) {
                          p3 = null;
                        }
                      }
                    }
                  }
                }
              }

              // p2 as the last point needs the bars after it to stay between p2.close and p1.open
              // within WAVE_WIDTH0_MAX bars.
              if ((p3 == null) || tooFarP3fromP2) {
                if (!isClearAbove(data, p2, p1.open, WAVE_WIDTH0_MAX)) {
                  p2 = null;
                } else {
                  found = true;
                }
              }
            }
          }

          // p1 as the last point needs the later bars between p0.close and p1.open within
          // WAVE_WIDTH3_MAX bars, and the most recent trough after p1 must hold the retracement1
          // level. Failing either frees the b loop to try the next peak.
          if ((p2 == null) || tooFarP2fromP1) {
            if (!isClearBelow(data, p1, p0.close, WAVE_WIDTH3_MAX)) {
              p1 = null;
            } else {
              found = true;
            }

            if (p1 != null) {
              TradeRecord lpivot = (TradeRecord) troughs.get(troughs.size() - 1);

              if (lpivot.pos > p1.pos) {
                float retracementLevel =
                    retracement1 > 0.0f
                        ? p1.open - ((p1.open - p0.close) / (float) 100 * retracement1)
                        : p1.open;

                if (lpivot.close < retracementLevel) {
                  p1 = null;
                }
              }
            }
          }
        }
      }

      // -1 means nothing is counted for this p0. It becomes 9 for a complete pattern. Once found
      // is set, it becomes the count of leading non-null points, whether or not the margin test
      // below then writes them.
      int pointCount = -1;
      TradeRecord[] points = {p0, p1, p2, p3, p4, p5, p6, p7, p8};

      // p0 is never null here, so this really checks p1 through p8.
      if ((p0 != null)
          && (p1 != null)
          && (p2 != null)
          && (p3 != null)
          && (p4 != null)
          && (p5 != null)
          && (p6 != null)
          && (p7 != null)
          && (p8 != null)) {
        // found the whole pattern

        wavePosTable[tBase][p0.pos] = 0f;
        wavePosTable[tBase][p1.pos] = 1f;
        wavePosTable[tBase][p2.pos] = 2f;
        wavePosTable[tBase][p3.pos] = 3f;
        wavePosTable[tBase][p4.pos] = 4f;
        wavePosTable[tBase][p5.pos] = 5f;
        wavePosTable[tBase][p6.pos] = 6f;
        wavePosTable[tBase][p7.pos] = 7f;
        wavePosTable[tBase][p8.pos] = 8f;

        // The next p0 must start after p8, so complete patterns in one row never share bars. The
        // row's final cell is not written for them.
        nextPos = p8.pos + 1;
        pointCount = 9;
      } else
      // incomplete pattern that stopped at a confirmed point
      if (found) {
        // see how many wave points were found
        for (int i = 0; (i < points.length) && (pointCount == -1); i++) {
          // Takes the index of the first null point, which must exist in this branch: p0..p4 set
          // with p5 null gives 5.
          if (points[i] == null) {
            pointCount = i;
          }
        }

        // incomplete pattern is kept only if its last point is recent enough
        int margin = WAVE_WIDTH0_MAX;

        // Needs at least p0 and p1, and a last point no more than WAVE_WIDTH0_MAX bars from the
        // end of the list. With 500 bars and windowSize 40, the last point's pos must be at least
        // 460.
        if ((pointCount > 1)
            && ((data.size() - points[pointCount - 1].pos) <= margin)) {
          for (int i = 0; i < pointCount; i++) {
            // Point i is stored as i, so an unfinished upward pattern writes values 0 up to at
            // most 7.
            wavePosTable[tBase][points[i].pos] = (float) i;

            // this is to highlight "the last wave"
            if (i == (pointCount - 1)) {
              // The final cell repeats the number of the last point, 4 when p0..p4 were found, and
              // the forecast step reads it back as marker.
              wavePosTable[tBase][wavePosTable[tBase].length - 1] = (float) i;
            }
          }

          // Pushes nextPos past every bar, so no later trough is tried as p0 in this row.
          nextPos = data.size(); // do not process beyond last point (whole wave)

          // give an estimate of the most probable future course of prices
          if (drawForecastLines) {
            // For a kept pattern the marker is 1 to 7: odd means the last point is a peak, even
            // means a trough.
            float marker =
                wavePosTable[tBase][wavePosTable[tBase].length - 1];
            if ((marker != Float.MIN_VALUE) && (marker > 0.0f) && (marker < 8.0f)) {
              float x0 = 0.0f;
              float y0 = 0.0f;
              float x1 = 0.0f;
              float y1 = 0.0f;
              float maxDistance = 0.0f;
              // Float.MIN_VALUE here means no floor; only peak endings set one.
              float retracementLimit = Float.MIN_VALUE;

              TradeRecord dp = points[pointCount - 1];

              if ((marker == 1.0f) || (marker == 3.0f) || (marker == 5.0f) || (marker == 7.0f)) {
                // last point is a peak: line towards the latest trough
                TradeRecord lpivot = (TradeRecord) troughs.get(troughs.size() - 1);

                // A line is drawn only when the latest trough lies more than 5 bars after the last
                // peak; otherwise wave stays null and this row gets no forecast.
                if ((lpivot.pos - dp.pos) > 5) {
                  wave = new Wave();

                  x0 = dp.pos;
                  x1 = lpivot.pos;
                  y0 = dp.open;
                  y1 = lpivot.close;

                  // After p5 or p7 the band may not sink below p2.close. After p1 or p3 the floor
                  // is the matching retracement level, 110 with the p2 example numbers.
                  if ((marker == 5.0f) || (marker == 7.0f)) {
                    maxDistance = WAVE_WIDTH2_MAX;
                    retracementLimit = p2.close;
                  } else {
                    maxDistance = WAVE_WIDTH3_MAX;

                    if (marker == 1.0f) {
                      retracementLimit = p1.open;

                      if (retracement1 > 0.0f) {
                        retracementLimit =
                            p1.open - ((p1.open - p0.close) / (float) 100 * retracement1);
                      }
                    } else if (marker == 3.0f) {
                      retracementLimit = p1.open;

                      if (retracement2 > 0.0f) {
                        retracementLimit =
                            p1.open - ((p1.open - p0.close) / (float) 100 * retracement2);
                      }
                    }
                  }
                }
              } else {
                // last point is a trough: line towards the latest peak
                TradeRecord hpivot = (TradeRecord) peaks.get(peaks.size() - 1);

                // Trough endings draw toward the latest peak and set no floor. The projection
                // length follows the leg that would come next: WAVE_WIDTH0_MAX after p2,
                // WAVE_WIDTH1_MAX after p4 and WAVE_WIDTH2_MAX after p6.
                if ((hpivot.pos - dp.pos) > 5) {
                  wave = new Wave();

                  x0 = dp.pos;
                  x1 = hpivot.pos;
                  y0 = dp.close;
                  y1 = hpivot.open;

                  if (marker == 2.0f) {
                    maxDistance = WAVE_WIDTH0_MAX;
                  } else if (marker == 4.0f) {
                    maxDistance = WAVE_WIDTH1_MAX;
                  } else {
                    maxDistance = WAVE_WIDTH2_MAX;
                  }
                }
              }

              if (wave != null) {
                wave = new Wave();

                // line through (x0,y0) and (x1,y1): y = Ax + B
                double A = (y0 - y1) / (x0 - x1);
                // These are the slope and intercept of the line from the last point to the latest
                // opposite pivot. A peak at (50, 120) and a trough at (60, 110) give A = -1 and B
                // = 170. The required gap of more than 5 bars keeps x0 - x1 from being zero.
                double B = y0 - (A * x0);

                wave.x1 = x0;
                wave.y1 = y0;

                // forecast line ends maxDistance bars after the last point
                wave.x2 = x0 + maxDistance;
                // Continuing the example with maxDistance 20, x2 is 70 and y2 is 100.
                wave.y2 = (A * wave.x2) + B;

                // band around the end of the forecast line
                double d = java.lang.Math.abs(wave.y1 - wave.y2);
                // The ratio is applied as a percentage of the projected move d.
                double FIBONACCI_RATIO = 38.2f;
                double runawayFactor = 2.0d;

                // With y1 120 and y2 100, d is 20 and the band runs from about 92.36 to 107.64.
                wave.lowerLimit = wave.y2 - ((d / 100.0d) * FIBONACCI_RATIO);
                wave.upperLimit = wave.y2 + ((d / 100.0d) * FIBONACCI_RATIO);

                if ((retracementLimit != Float.MIN_VALUE)
                    && (wave.lowerLimit < retracementLimit)) {
                  // When the band dips under the floor, it is moved to start at the floor and
                  // widened by twice the ratio of the distance from y1 to the floor. A floor of
                  // 110 with y1 120 gives 110 to about 117.64.
                  wave.lowerLimit = retracementLimit;
                  wave.upperLimit =
                      retracementLimit
                          + ((java.lang.Math.abs(wave.y1 - retracementLimit)) / 100.0d)
                              * FIBONACCI_RATIO
                              * runawayFactor;
                }
              }
            }
          }
        }
      }

      // reset markers
      if (pointCount != -1) {
        // Runs for a complete pattern and for any counted partial one, including a partial one
        // that the margin test did not write.
        boolean drop = false;

        // drop this pattern if another window size already marked the same points
        for (int a1 = 0; (a1 < wavePosTable.length) && (!drop); a1++) {
          if (a1 == tBase) {
            continue;
          }

          // dropCnd1 records any point whose value differs from the other row; dropCnd2 and
          // dropCnd3 record an equal first or last point. Because the tests form an if-else chain,
          // an equal value only sets these two at the first or last point.
          boolean dropCnd1 = false;
          boolean dropCnd2 = false;
          boolean dropCnd3 = false;

          for (int b1 = 0; b1 < pointCount; b1++) {
            TradeRecord bar = points[b1];

            if (wavePosTable[tBase][bar.pos] != wavePosTable[a1][bar.pos]) {
              dropCnd1 = true;
            } else if (b1 == 0) {
              dropCnd2 = true;
            } else if (b1 == (pointCount - 1)) {
              dropCnd3 = true;
            }
          }

          // Drops when the other row holds every point with the same number, or at least the same
          // first and last point. Another row with 0 and 3 at this pattern's p0 and p3 bars
          // removes a four-point pattern even if p1 and p2 differ.
          if ((!dropCnd1) || (dropCnd2 && dropCnd3)) {
            drop = true;
          }
        }

        if (drop) {
          // Clears this pattern's cells and the final cell and discards any forecast, so a pattern
          // another row already holds is not shown again in this one.
          wave = null;

          for (int r = 0; r < pointCount; r++) {
            wavePosTable[tBase][points[r].pos] = Float.MIN_VALUE;
          }

          wavePosTable[tBase][wavePosTable[tBase].length - 1] = Float.MIN_VALUE;
        }
      }
    }

    return wave;
  }

  // Finds a downward wave pattern of alternating peaks and troughs p0..p8.
  private static Wave findDownwardPattern(
      ArrayList data,
      ArrayList peaks,
      ArrayList troughs,
      int windowSize,
      float retracement1,
      float retracement2,
      boolean ignoreWave3Rule,
      boolean drawForecastLines,
      float[][] wavePosTable,
      int tBase) {
    // Mirror of the upward search. p0 is a peak, peaks are read by open and troughs by close, and
    // each price test is reversed. Marks are stored with 10 added, so a row's values also tell the
    // direction.
    Wave wave = null;

    int WAVE_WIDTH0_MIN = (int) ((float) windowSize * 0.3f);
    int WAVE_WIDTH0_MAX = windowSize;
    int WAVE_WIDTH1_MIN = (int) ((float) WAVE_WIDTH0_MIN * 0.75f);
    int WAVE_WIDTH1_MAX = (int) ((float) WAVE_WIDTH0_MAX * 0.75f);
    int WAVE_WIDTH2_MIN = (int) ((float) windowSize * 0.05f);
    int WAVE_WIDTH2_MAX = windowSize;
    int WAVE_WIDTH3_MIN = (int) ((float) windowSize * 0.10f);
    int WAVE_WIDTH3_MAX = (int) ((float) windowSize * 0.50f);

    if (windowSize > 100) {
      WAVE_WIDTH0_MIN = (int) ((float) windowSize * 0.25f);
      WAVE_WIDTH0_MAX = (int) ((float) windowSize * 1.25f);
      WAVE_WIDTH1_MIN = (int) ((float) WAVE_WIDTH0_MIN * 0.5f);
      WAVE_WIDTH1_MAX = (int) ((float) WAVE_WIDTH0_MAX * 1.25f);
      WAVE_WIDTH3_MIN = (int) ((float) windowSize * 0.10f);
      WAVE_WIDTH3_MAX = windowSize;
    }

    int nextPos = 0;
    int hr = 0; // first trough index for the p1 search

    // Each peak is tried as p0, with the same nextPos skipping as the upward search.
    for (int a = 0; a < peaks.size(); a++) {
      TradeRecord p0 = (TradeRecord) peaks.get(a);

      if (p0.pos < nextPos) {
        continue; // this bar is already part of an existing wave
      }

      boolean found = false;
      boolean tooFarP1fromP0 = false;
      TradeRecord p1 = null;
      TradeRecord p2 = null;
      TradeRecord p3 = null;
      TradeRecord p4 = null;
      TradeRecord p5 = null;
      TradeRecord p6 = null;
      TradeRecord p7 = null;
      TradeRecord p8 = null;

      // Here hr indexes the troughs list, skipping troughs already used as p1 by an earlier
      // complete pattern.
      for (int b = hr;
          (b < troughs.size()) && (p1 == null) && (!tooFarP1fromP0) && (!found);
          b++) {
        TradeRecord bTemp1 = (TradeRecord) troughs.get(b);

        if (bTemp1.pos > p0.pos) {
          if (isFallingSegment(data, p0, bTemp1, WAVE_WIDTH0_MIN, WAVE_WIDTH0_MAX)) {
            p1 = bTemp1;
          } else if ((bTemp1.pos - p0.pos) > WAVE_WIDTH0_MAX) {
            tooFarP1fromP0 = true;
          }
        }

        if (p1 != null) {
          boolean tooFarP2fromP1 = false;

          // p2 is the first later peak that rises cleanly from p1 within the WAVE_WIDTH3 range and
          // opens below p0.
          for (int c = a + 1;
              (c < peaks.size()) && (p2 == null) && (!tooFarP2fromP1) && (!found);
              c++) {
            TradeRecord bTemp2 = (TradeRecord) peaks.get(c);

            if (bTemp2.pos > p1.pos) {
              if (isRisingSegment(data, p1, bTemp2, WAVE_WIDTH3_MIN, WAVE_WIDTH3_MAX)
                  && (bTemp2.open < p0.open)) {
                p2 = bTemp2; // lower high than p0
              } else if ((bTemp2.pos - p1.pos) > WAVE_WIDTH3_MAX) {
                tooFarP2fromP1 = true;
              }
            }

            if (p2 != null) {
              // The level is measured up from p1: with p0.open 120, p1.close 100 and retracement1
              // 50 it is 110, so p2.open must not exceed 110.
              float bestBuy =
                  retracement1 > 0.0f
                      ? p1.close + ((p0.open - p1.close) / (float) 100 * retracement1)
                      : p1.close;

              if (p2.open > bestBuy) {
                p2 = null;
              }
            }

            if (p2 != null) {
              boolean tooFarP3fromP2 = false;

              for (int d = b + 1;
                  (d < troughs.size()) && (p3 == null) && (!tooFarP3fromP2) && (!found);
                  d++) {
                TradeRecord bTemp3 = (TradeRecord) troughs.get(d);

                if (bTemp3.pos > p2.pos) {
                  if (isFallingSegment(data, p2, bTemp3, WAVE_WIDTH0_MIN, WAVE_WIDTH0_MAX)
                      && (bTemp3.close < p1.close)) {
                    p3 = bTemp3;
                  } else if ((bTemp3.pos - p2.pos) > WAVE_WIDTH0_MAX) {
                    tooFarP3fromP2 = true;
                  }
                }

                if (p3 != null) {
                  boolean tooFarP4fromP3 = false;

                  for (int e = c + 1;
                      (e < peaks.size()) && (p4 == null) && (!tooFarP4fromP3) && (!found);
                      e++) {
                    TradeRecord bTemp4 = (TradeRecord) peaks.get(e);

                    if (bTemp4.pos > p3.pos) {
                      if (isRisingSegment(data, p3, bTemp4, WAVE_WIDTH3_MIN, WAVE_WIDTH3_MAX)
                          && (bTemp4.open < p2.open)) {
                        p4 = bTemp4;
                      } else if ((bTemp4.pos - p3.pos) > WAVE_WIDTH3_MAX) {
                        tooFarP4fromP3 = true;
                      }
                    }

                    if (p4 != null) {
                      // With the same p0 and p1 and retracement2 25 the level is 105. A p4 above
                      // it stops every search with p3 as the last point, as in the upward case.
                      float retracementLevel =
                          retracement2 > 0.0f
                              ? p1.close + ((p0.open - p1.close) / (float) 100 * retracement2)
                              : p1.close;

                      if (p4.open > retracementLevel) {
                        // above the retracement level: the pattern ends at p3
                        p4 = null;
                        found = true;
                        tooFarP2fromP1 = true;
                        tooFarP3fromP2 = true;
                        tooFarP4fromP3 = true;
                      }
                    }

                    if (p4 != null) {
                      boolean tooFarP5fromP4 = false;

                      for (int f = d + 1;
                          (f < troughs.size()) && (p5 == null) && (!tooFarP5fromP4) && (!found);
                          f++) {
                        TradeRecord bTemp5 = (TradeRecord) troughs.get(f);

                        if (bTemp5.pos > p4.pos) {
                          if (isFallingSegment(data, p4, bTemp5, WAVE_WIDTH1_MIN, WAVE_WIDTH1_MAX)
                              && (bTemp5.close < p3.close)) {
                            p5 = bTemp5;
                          } else if ((bTemp5.pos - p4.pos) > WAVE_WIDTH1_MAX) {
                            tooFarP5fromP4 = true;
                          }
                        }

                        // wave p2-p3 must not be shorter than both p0-p1 and p4-p5
                        if (!ignoreWave3Rule && (p5 != null)) {
                          // The same leg-length rule, measured from each high open to the
                          // following low close.
                          double wave1Length = distance(p1.pos, p1.close, p0.pos, p0.open);
                          double wave3Length = distance(p3.pos, p3.close, p2.pos, p2.open);
                          double wave5Length = distance(p5.pos, p5.close, p4.pos, p4.open);

                          if ((wave3Length < wave1Length) && (wave3Length < wave5Length)) {
                            p5 = null;
                          }
                        }

                        if (p5 != null) {
                          boolean tooFarP6fromP5 = false;

                          for (int g = e + 1;
                              (g < peaks.size()) && (p6 == null) && (!tooFarP6fromP5) && (!found);
                              g++) {
                            TradeRecord bTemp6 = (TradeRecord) peaks.get(g);

                            if (bTemp6.pos > p5.pos) {
                              if (isRisingSegment(data, p5, bTemp6, WAVE_WIDTH2_MIN, WAVE_WIDTH2_MAX)
                                  && (bTemp6.open < p2.open)) {
                                p6 = bTemp6;
                              } else if ((bTemp6.pos - p5.pos) > WAVE_WIDTH2_MAX) {
                                tooFarP6fromP5 = true;
                              }
                            }

                            if (p6 != null) {
                              boolean tooFarP7fromP6 = false;

                              for (int h = f + 1;
                                  (h < troughs.size()) && (p7 == null) && (!tooFarP7fromP6) && (!found);
                                  h++) {
                                TradeRecord bTemp7 = (TradeRecord) troughs.get(h);

                                if (bTemp7.pos > p6.pos) {
                                  // p7 must close above p5 less half the p4-p5 fall: p4.open 140
                                  // and p5.close 100 give a limit of 80.
                                  float halfWave = (p4.open - p5.close) * 0.5f;

                                  if (isFallingSegment(data, p6, bTemp7, WAVE_WIDTH2_MIN, WAVE_WIDTH2_MAX)
                                      && (bTemp7.close > p5.close - halfWave)) {
                                    p7 = bTemp7;
                                  } else if ((bTemp7.pos - p6.pos) > WAVE_WIDTH2_MAX) {
                                    tooFarP7fromP6 = true;
                                  }
                                }

                                if (p7 != null) {
                                  boolean tooFarP8fromP7 = false;

                                  for (int k = g + 1;
                                      (k < peaks.size()) && (p8 == null) && (!tooFarP8fromP7) && (!found);
                                      k++) {
                                    TradeRecord bTemp8 = (TradeRecord) peaks.get(k);

                                    if (bTemp8.pos > p7.pos) {
                                      if (isRisingSegment(data, p7, bTemp8, WAVE_WIDTH2_MIN, WAVE_WIDTH2_MAX)
                                          && (bTemp8.open < p2.open)) {
                                        p8 = bTemp8;
                                        // As in the upward search, a complete pattern moves the
                                        // next p1 search past this one's p1.
                                        hr = b + 1;
                                      } else if ((bTemp8.pos - p7.pos) > WAVE_WIDTH2_MAX) {
                                        tooFarP8fromP7 = true;
                                      }
                                    }
                                  }

                                  // p7, a trough, is kept as the last point only if the later bars
                                  // close no lower than p7.close and open no higher than p6.open.
                                  if ((p8 == null) || tooFarP8fromP7) {
                                    if (!isClearAbove(data, p7, p6.open, WAVE_WIDTH2_MAX)) {
                                      p7 = null;
                                    } else {
                                      found = true;
                                    }
                                  }
                                }
                              }

                              // p6, a peak, is kept as the last point if the later bars stay
                              // between p5.close and p6.open.
                              if ((p7 == null) || tooFarP7fromP6) {
                                if (!isClearBelow(data, p6, p5.close, WAVE_WIDTH2_MAX)) {
                                  p6 = null;
                                } else {
                                  found = true;
                                }

                                // Even when clear, p6 is rejected if the most recent trough after
                                // it closes under p5 less half the p4-p5 fall.
                                if (p6 != null) {
                                  TradeRecord lpivot = (TradeRecord) troughs.get(troughs.size() - 1);

                                  if (lpivot.pos > p6.pos) {
                                    float halfWave = (p4.open - p5.close) * 0.5f;

                                    if (lpivot.close < p5.close - halfWave) {
                                      p6 = null;
                                    }
                                  }
                                }
                              }
                            }
                          }

                          // p5 as the last point needs the later bars between p5.close and p4.open
                          // within WAVE_WIDTH2_MAX bars.
                          if ((p6 == null) || tooFarP6fromP5) {
                            if (!isClearAbove(data, p5, p4.open, WAVE_WIDTH2_MAX)) {
                              p5 = null;
                            } else {
                              found = true;
                            }
                          }
                        }
                      }

                      // p4 as the last point needs the later bars between p3.close and p4.open
                      // within WAVE_WIDTH1_MAX bars.
                      if ((p5 == null) || tooFarP5fromP4) {
                        if (!isClearBelow(data, p4, p3.close, WAVE_WIDTH1_MAX)) {
                          p4 = null;
                        } else {
                          found = true;
                        }
                      }
                    }
                  }

                  // p3 as the last point needs the later bars between p3.close and p2.open, and it
                  // is also reached after the p4 retracement break.
                  if ((p4 == null) || tooFarP4fromP3) {
                    if (!isClearAbove(data, p3, p2.open, WAVE_WIDTH3_MAX)) {
                      p3 = null;
                    } else {
                      found = true;
                    }

                    // The most recent peak after p3 must not open above the retracement2 level.
                    if (p3 != null) {
                      TradeRecord hpivot = (TradeRecord) peaks.get(peaks.size() - 1);

                      if (hpivot.pos > p3.pos) {
                        float retracementLevel =
                            retracement2 > 0.0f
                                ? p1.close + ((p0.open - p1.close) / (float) 100 * retracement2)
                                : p1.close;

                        if (hpivot.open > retracementLevel) {
                          p3 = null;
                        }
                      }
                    }
                  }
                }
              }

              // p2 as the last point needs the later bars between p1.close and p2.open within
              // WAVE_WIDTH0_MAX bars.
              if ((p3 == null) || tooFarP3fromP2) {
                if (!isClearBelow(data, p2, p1.close, WAVE_WIDTH0_MAX)) {
                  p2 = null;
                } else {
                  found = true;
                }
              }
            }
          }

          // p1 as the last point needs the later bars between p1.close and p0.open within
          // WAVE_WIDTH3_MAX bars.
          if ((p2 == null) || tooFarP2fromP1) {
            if (!isClearAbove(data, p1, p0.open, WAVE_WIDTH3_MAX)) {
              p1 = null;
            } else {
              found = true;
            }

            // The most recent peak after p1 must also hold under the retracement1 level, or the b
            // loop moves on.
            if (p1 != null) {
              TradeRecord hpivot = (TradeRecord) peaks.get(peaks.size() - 1);

              if (hpivot.pos > p1.pos) {
                float retracementLevel =
                    retracement1 > 0.0f
                        ? p1.close + ((p0.open - p1.close) / (float) 100 * retracement1)
                        : p1.close;

                if (hpivot.open > retracementLevel) {
                  p1 = null;
                }
              }
            }
          }
        }
      }

      // Same counting rules as the upward search; only the order of these two declarations
      // differs.
      TradeRecord[] points = {p0, p1, p2, p3, p4, p5, p6, p7, p8};
      int pointCount = -1;

      if ((p0 != null)
          && (p1 != null)
          && (p2 != null)
          && (p3 != null)
          && (p4 != null)
          && (p5 != null)
          && (p6 != null)
          && (p7 != null)
          && (p8 != null)) {
        // found the whole pattern
        wavePosTable[tBase][p0.pos] = 0f + 10f;
        wavePosTable[tBase][p1.pos] = 1f + 10f;
        wavePosTable[tBase][p2.pos] = 2f + 10f;
        wavePosTable[tBase][p3.pos] = 3f + 10f;
        wavePosTable[tBase][p4.pos] = 4f + 10f;
        wavePosTable[tBase][p5.pos] = 5f + 10f;
        wavePosTable[tBase][p6.pos] = 6f + 10f;
        wavePosTable[tBase][p7.pos] = 7f + 10f;
        wavePosTable[tBase][p8.pos] = 8f + 10f;

        // Complete downward patterns store 10 to 18, p3 as 13, and the next p0 must start after
        // p8.
        nextPos = p8.pos + 1;
        pointCount = 9;
      } else
      // incomplete pattern that stopped at a confirmed point
      if (found) {
        // see how many wave points were found
        for (int i = 0; (i < points.length) && (pointCount == -1); i++) {
          // The first null point gives the count, as in the upward search.
          if (points[i] == null) {
            pointCount = i;
          }
        }

        // incomplete pattern is kept only if its last point is recent enough
        int margin = WAVE_WIDTH0_MAX;

        // Same recency margin of WAVE_WIDTH0_MAX bars from the end of the list.
        if ((pointCount > 1)
            && ((data.size() - points[pointCount - 1].pos) <= margin)) {
          for (int i = 0; i < pointCount; i++) {
            // Partial downward points store i + 10, so the final cell holds 11 to 17 when the
            // pattern is kept.
            wavePosTable[tBase][points[i].pos] = (float) (i + 10);

            // this is to highlight "the last wave"
            if (i == (pointCount - 1)) {
              wavePosTable[tBase][wavePosTable[tBase].length - 1] = (float) (i + 10);
            }
          }

          // Ends this row's scan after a kept partial pattern.
          nextPos = data.size(); // do not process beyond last point (whole wave)

          // give an estimate of the most probable future course of prices
          if (drawForecastLines) {
            // Subtracting 10 gives the same 1 to 7 range the upward code reads; an unmarked final
            // cell yields about -10 and fails the range test.
            float marker =
                wavePosTable[tBase][wavePosTable[tBase].length - 1] - 10f;

            if ((marker != Float.MIN_VALUE) && (marker > 0.0f) && (marker < 8.0f)) {
              float x0 = 0.0f;
              float y0 = 0.0f;
              float x1 = 0.0f;
              float y1 = 0.0f;
              float maxDistance = 0.0f;
              float retracementLimit = Float.MIN_VALUE;

              TradeRecord dp = points[pointCount - 1];

              // Here odd markers mean the pattern ended on a trough, the opposite of the upward
              // case.
              if ((marker == 1.0f) || (marker == 3.0f) || (marker == 5.0f) || (marker == 7.0f)) {
                // last point is a trough: line towards the latest peak
                TradeRecord hpivot = (TradeRecord) peaks.get(peaks.size() - 1);

                if ((hpivot.pos - dp.pos) > 5) {
                  wave = new Wave();

                  x0 = dp.pos;
                  x1 = hpivot.pos;
                  y0 = dp.close;
                  y1 = hpivot.open;

                  // After p5 or p7 the band may not rise above p2.open. After p1 or p3 the ceiling
                  // is the matching retracement level above p1.close.
                  if ((marker == 5.0f) || (marker == 7.0f)) {
                    maxDistance = WAVE_WIDTH2_MAX;
                    retracementLimit = p2.open;
                  } else {
                    maxDistance = WAVE_WIDTH3_MAX;

                    if (marker == 1.0f) {
                      retracementLimit = p1.close;

                      if (retracement1 > 0.0f) {
                        retracementLimit =
                            p1.close + ((p0.open - p1.close) / (float) 100 * retracement1);
                      }
                    } else if (marker == 3.0f) {
                      retracementLimit = p1.close;

                      if (retracement2 > 0.0f) {
                        retracementLimit =
                            p1.close + ((p0.open - p1.close) / (float) 100 * retracement2);
                      }
                    }
                  }
                }
              } else {
                // last point is a peak: line towards the latest trough
                TradeRecord lpivot = (TradeRecord) troughs.get(troughs.size() - 1);

                // Peak endings draw toward the latest trough, again only when it lies more than 5
                // bars later.
                if ((lpivot.pos - dp.pos) > 5) {
                  wave = new Wave();

                  x0 = dp.pos;
                  x1 = lpivot.pos;
                  y0 = dp.open;
                  y1 = lpivot.close;

                  if (marker == 2.0f) {
                    maxDistance = WAVE_WIDTH0_MAX;
                  } else if (marker == 4.0f) {
                    maxDistance = WAVE_WIDTH1_MAX;
                  } else {
                    maxDistance = WAVE_WIDTH2_MAX;
                  }
                }
              }

              if (wave != null) {
                wave = new Wave();

                // line through (x0,y0) and (x1,y1): y = Ax + B
                double A = (y0 - y1) / (x0 - x1);
                // A trough at (50, 100) and a later peak at (60, 110) give A = 1 and B = 50.
                double B = y0 - (A * x0);

                wave.x1 = x0;
                wave.y1 = y0;

                // forecast line ends maxDistance bars after the last point
                wave.x2 = x0 + maxDistance;
                // With maxDistance 20 that line ends at (70, 120).
                wave.y2 = (A * wave.x2) + B;

                // band around the end of the forecast line
                double d = java.lang.Math.abs(wave.y1 - wave.y2);
                double FIBONACCI_RATIO = 38.2f;
                double runawayFactor = 2.0d;

                wave.lowerLimit = wave.y2 - ((d / 100.0d) * FIBONACCI_RATIO);
                wave.upperLimit = wave.y2 + ((d / 100.0d) * FIBONACCI_RATIO);

                if ((retracementLimit != Float.MIN_VALUE)
                    && (wave.upperLimit > retracementLimit)) {
                  // Mirror of the upward clamp: the band is pushed down to end at the ceiling and
                  // reaches below it by twice the ratio of the distance from y1.
                  wave.upperLimit = retracementLimit;
                  wave.lowerLimit =
                      retracementLimit
                          - ((java.lang.Math.abs(wave.y1 - retracementLimit)) / 100.0d)
                              * FIBONACCI_RATIO
                              * runawayFactor;
                }
              }
            }
          }
        }
      }

      // reset markers
      if (pointCount != -1) {
        // Runs for complete patterns and for any counted partial one, as in the upward search.
        boolean drop = false;

        // drop this pattern if another window size already marked the same points
        for (int a1 = 0; (a1 < wavePosTable.length) && (!drop); a1++) {
          if (a1 == tBase) {
            continue;
          }

          boolean dropCnd1 = false;
          boolean dropCnd2 = false;
          boolean dropCnd3 = false;

          for (int b1 = 0; b1 < pointCount; b1++) {
            TradeRecord bar = points[b1];

            if (wavePosTable[tBase][bar.pos] != wavePosTable[a1][bar.pos]) {
              dropCnd1 = true;
            } else if (b1 == 0) {
              dropCnd2 = true;
            } else if (b1 == (pointCount - 1)) {
              dropCnd3 = true;
            }
          }

          // Same duplicate rule as the upward search.
          if ((!dropCnd1) || (dropCnd2 && dropCnd3)) {
            drop = true;
          }
        }

        // Clears this pattern's cells, the final cell and any forecast.
        if (drop) {
          wave = null;

          for (int r = 0; r < pointCount; r++) {
            wavePosTable[tBase][points[r].pos] = Float.MIN_VALUE;
          }

          wavePosTable[tBase][wavePosTable[tBase].length - 1] = Float.MIN_VALUE;
        }
      }
    }

    return wave;
  }

  /**
   * Accepts a leg from low point p0 to high point p1. p1.open must be above p0.close, the bar gap
   * must lie within minDistance..maxDistance inclusive, and every bar strictly between must close
   * at or above p0.close and open at or below p1.open. With windowSize 40 and WAVE_WIDTH0, a gap
   * of 11 bars fails and 12 passes.
   */
  private static boolean isRisingSegment(
      ArrayList data, TradeRecord p0, TradeRecord p1, int minDistance, int maxDistance) {
    boolean result = false;

    // Peaks are compared by open and troughs by close throughout, so a rise is measured from a
    // close to an open.
    if (p0.close < p1.open) {
      int distance = p1.pos - p0.pos;

      // distance constraints
      if ((distance >= minDistance) && (distance <= maxDistance)) {
        // bars strictly between p0 and p1 must stay within p0.low..p1.high
        result = isClearBetween(data, p0.pos, p1.pos, p1.open, p0.close);
      }
    }

    return result;
  }

  /**
   * Accepts a leg from high point p0 down to low point p1. The gap must be in range, and every bar
   * strictly between must open at or below p0.open and close at or above p1.close.
   */
  private static boolean isFallingSegment(
      ArrayList data, TradeRecord p0, TradeRecord p1, int minDistance, int maxDistance) {
    boolean result = false;

    // A falling leg needs the high's open above the low's close.
    if (p0.open > p1.close) {
      int distance = p1.pos - p0.pos;

      // distance constraints
      if ((distance >= minDistance) && (distance <= maxDistance)) {
        // bars strictly between p0 and p1 must stay within p1.low..p0.high
        result = isClearBetween(data, p0.pos, p1.pos, p0.open, p1.close);
      }
    }

    return result;
  }

  /**
   * Checks that low point p0 still bounds the bars after it. The final bar must be no more than
   * maxDistance bars past p0, and every bar after p0 and before the final bar must open at or
   * below level and close at or above p0.close. It is true when no bar lies in between.
   */
  private static boolean isClearAbove(
      ArrayList data, TradeRecord p0, float level, int maxDistance) {
    boolean result = true;
    // pos is used directly as an index into data. The final bar's pos is both the end of the
    // distance test and the loop bound, so the final bar itself is never tested.
    TradeRecord lastBar = (TradeRecord) data.get(data.size() - 1);

    // distance constraint
    if ((lastBar.pos - p0.pos) <= maxDistance) {
      for (int i = p0.pos + 1; (i < lastBar.pos) && result; i++) {
        TradeRecord bar = (TradeRecord) data.get(i);

        if ((bar.open > level) || (bar.close < p0.close)) {
          result = false;
        }
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Mirror of isClearAbove for high point p0. The bars after it must close at or above level and
   * open at or below p0.open, with the final bar within maxDistance bars.
   */
  private static boolean isClearBelow(
      ArrayList data, TradeRecord p0, float level, int maxDistance) {
    boolean result = true;
    // Same use of the final bar as in isClearAbove.
    TradeRecord lastBar = (TradeRecord) data.get(data.size() - 1);

    // distance constraint
    if ((lastBar.pos - p0.pos) <= maxDistance) {
      for (int i = p0.pos + 1; (i < lastBar.pos) && result; i++) {
        TradeRecord bar = (TradeRecord) data.get(i);

        if ((bar.close < level) || (bar.open > p0.open)) {
          result = false;
        }
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Checks the bars at positions strictly between p0 and p1 against a price range, failing on the
   * first close below min or open above max. The int arguments are positions used as data indices,
   * and adjacent or equal positions give true.
   */
  private static boolean isClearBetween(
      ArrayList data, int p0, int p1, float max, float min) {
    boolean result = true;

    // Stops at the first failing bar, since result is part of the loop condition.
    for (int i = p0 + 1; (i < p1) && result; i++) {
      TradeRecord bar = (TradeRecord) data.get(i);

      if ((bar.close < min) || (bar.open > max)) {
        result = false;
      }
    }

    return result;
  }

  /**
   * Euclidean distance between (x1, y1) and (x2, y2), used only to compare leg lengths; (0, 0) to
   * (3, 4) gives 5.
   */
  private static double distance(
      double x1, double y1, double x2, double y2) {
    return java.lang.Math.sqrt(
        ((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));
  }
}
