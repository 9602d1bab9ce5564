/*
 * Holds scaling state for a chart series plus two static helpers: computeSmoothedPrices fills an
 * array with a running average of TradeRecord prices weighted by maxDrawdown, and toMinutes
 * converts a TimeFrame to a length in minutes, which setScale uses to store the ratio of two time
 * frames in scale.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

class SeriesScale {

    int startIndex = -1;
    int endIndex = -1;
    int lastIndex = -1;
    int barCount = 0;
    int barOffset = 0;
    int barIndex = 0;
    float scale = 1.0F;

    // Weighted average of the typical price, restarted per day (mode 0), week (mode 1) or month (mode 2).
    static void computeSmoothedPrices(ArrayList records, int startIndex, int mode, float[] dest) {
        // A null list or a startIndex at or past its size leaves dest untouched; otherwise records
        // 0 through startIndex are written, so dest needs at least startIndex + 1 entries.
        if (records != null && startIndex < records.size()) {
            int lastDay = -1;
            int currentDay = -1;
            float sumDrawdown = 0.0F;
            float sumWeighted = 0.0F;

            for (int i = 0; i <= startIndex; i++) {
                TradeRecord record;
                Calendar date = (record = (TradeRecord) records.get(i)).date;
                // The price is the mean of open, close and finalCapital, and maxDrawdown is its
                // weight.
                float typicalPrice = (record.open + record.close + record.finalCapital) / 3.0F;
                if (mode == 0) {
                    // The sums restart whenever DAY_OF_MONTH differs from the previous record's.
                    currentDay = date.get(Calendar.DAY_OF_MONTH);
                    if (lastDay != currentDay) {
                        sumDrawdown = 0.0F;
                        sumWeighted = 0.0F;
                    }
                } else if (mode == 1) {
                    // A DAY_OF_WEEK lower than the previous one means the week
                    // wrapped, so the sums restart.
                    currentDay = date.get(Calendar.DAY_OF_WEEK);
                    if (lastDay > currentDay) {
                        sumDrawdown = 0.0F;
                        sumWeighted = 0.0F;
                    }
                } else if (mode == 2) {
                    // The sums restart when the month changes.
                    currentDay = date.get(Calendar.MONTH);
                    if (lastDay != currentDay) {
                        sumDrawdown = 0.0F;
                        sumWeighted = 0.0F;
                    }
                }

                // Example: two records in the same period with prices 10 and 13 and weights 2 and
                // 1 give dest values 10 and (20 + 13) / 3 = 11. A mode other than 0, 1 or 2 never
                // resets the sums, so the average runs over all records.
                sumDrawdown += record.maxDrawdown;
                sumWeighted += typicalPrice * record.maxDrawdown;
                if (sumDrawdown != 0.0F) {
                    dest[i] = sumWeighted / sumDrawdown;
                } else {
                    // With zero total weight, Float.MIN_VALUE, the smallest positive float, is
                    // stored instead of dividing by zero.
                    dest[i] = Float.MIN_VALUE;
                }

                lastDay = currentDay;
            }
        }
    }

    SeriesScale() {
        TimeFrame d = TimeFrame.Diario;
    }

    /**
     * scale is the number of target bars per base bar: Diario over Intra60 gives 480 / 60 = 8. A
     * CustomTime target with interval 0 divides by zero, giving an infinite or NaN scale.
     */
    void setScale(TimeFrame baseTimeFrame, int baseCustomInterval, TimeFrame targetTimeFrame, int targetCustomInterval) {
        this.scale = toMinutes(baseTimeFrame, baseCustomInterval) / toMinutes(targetTimeFrame, targetCustomInterval);
    }

    /**
     * Daily is 480 minutes; weekly is 5 times that, monthly 21 times, quarterly 3 months and
     * yearly 12 months. Intraday frames give their minute count, CustomTime the given interval,
     * and any other value 1.
     */
    static float toMinutes(TimeFrame timeFrame, int customInterval) {
        float minutes = 1.0F;
        if (timeFrame == TimeFrame.Diario) {
            minutes = 480.0F;
        } else if (timeFrame == TimeFrame.Semanal) {
            minutes = 2400.0F;
        } else if (timeFrame == TimeFrame.Mensal) {
            minutes = 10080.0F;
        } else if (timeFrame == TimeFrame.Trimestral) {
            minutes = 30240.0F;
        } else if (timeFrame == TimeFrame.Anual) {
            minutes = 120960.0F;
        } else if (timeFrame == TimeFrame.Intra1) {
            minutes = 1.0F;
        } else if (timeFrame == TimeFrame.Intra2) {
            minutes = 2.0F;
        } else if (timeFrame == TimeFrame.Intra3) {
            minutes = 3.0F;
        } else if (timeFrame == TimeFrame.Intra4) {
            minutes = 4.0F;
        } else if (timeFrame == TimeFrame.Intra5) {
            minutes = 5.0F;
        } else if (timeFrame == TimeFrame.Intra10) {
            minutes = 10.0F;
        } else if (timeFrame == TimeFrame.Intra15) {
            minutes = 15.0F;
        } else if (timeFrame == TimeFrame.Intra20) {
            minutes = 20.0F;
        } else if (timeFrame == TimeFrame.Intra30) {
            minutes = 30.0F;
        } else if (timeFrame == TimeFrame.Intra45) {
            minutes = 45.0F;
        } else if (timeFrame == TimeFrame.Intra60) {
            minutes = 60.0F;
        } else if (timeFrame == TimeFrame.Intra90) {
            minutes = 90.0F;
        } else if (timeFrame == TimeFrame.Intra120) {
            minutes = 120.0F;
        } else if (timeFrame == TimeFrame.CustomTime) {
            minutes = (float) customInterval;
        }

        return minutes;
    }
}
