/*
 * Sorts single bars and short runs of bars from a list of TradeRecord objects into numbered
 * patterns, and builds pivot-style level series over grouped periods. Each detector reads the bar
 * at index i and the bars before it. It compares them with percentDifference against thresholds
 * scaled by sensibility, and returns -1 when nothing matches or any exception is thrown.
 * detectPatternSeven and detectPatternEight reuse detectPatternOne and detectPatternFour on the
 * middle bar. fillIndicatorSeries gathers bars per period into one scratch record, passes each
 * finished period to computeIndicator, and writes seven levels into buffers the caller supplies.
 */
package unnamed;
import java.util.ArrayList;
import java.util.Calendar;

class MovingAverages {
    boolean[] flags;
    double[] values;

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
}
