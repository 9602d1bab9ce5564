/*
 * Computes moving averages of price series held in float or double arrays, writing each average
 * into a caller-supplied result array at the index of the newest value in its window. smooth picks
 * an average by MovingAverageType and either calls the simple, weighted or exponential helpers
 * directly or chains them through temporary arrays to build compound averages. All routines share
 * one convention: a window that holds the missing-value marker produces the marker instead of a
 * number. Result entries before the first full window are left as the caller gave them. result
 * must hold at least last + 1 entries, since most loops write up to index last without checking.
 */
package unnamed;
import java.util.ArrayList;

// Missing values are marked with Float.MIN_VALUE, in double arrays as 1.401298464324817e-45.
class MovingAverages {
    boolean[] flags;
    double[] values;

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
                for(start = 0; start + period < source.length && start <= last && source[start] == 1.401298464324817e-45; ++start) {
                }

                double current = 0.0D;
                double divisor = (double)period;
                // The seed is the plain average of the period values ending at start + period, and
                // the recursion runs from the next index.
                double previous = windowAverage(source, start + period, period);

                for(int i = start + period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != 1.401298464324817e-45) {
                        // Wilder smoothing moves the average a 1/period share of the way toward
                        // the new value. Example: previous 10, value 14 and period 4 give 10 + 4/4
                        // = 11.
                        current = previous + (source[i] - previous) / divisor;
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = 1.401298464324817e-45;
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
                        if(source[j] != 1.401298464324817e-45 && source[j - 1] != 1.401298464324817e-45) {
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
                        result[i] = 1.401298464324817e-45;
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
                // StrategyRunner.computeMomentumOscillatorDouble. Its absolute value divided by
                // 100 scales how strongly each new price pulls the average.
                StrategyRunner.computeMomentumOscillatorDouble(source, last, period, momentum);

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != 1.401298464324817e-45) {
                        double ratio = Math.abs(momentum[i] / 100.0D);
                        // Example: weight 0.5 and ratio 0.4 give a blend of 0.2, so price 110
                        // after an average of 100 yields 0.2 * 110 + 0.8 * 100 = 102.
                        current = weight * ratio * source[i] + (1.0D - weight * ratio) * previous;
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = 1.401298464324817e-45;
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
                StrategyRunner.computeMomentumOscillatorDouble(source, last, period, momentum);

                for(int i = period + 1; i >= 0 && i <= last; ++i) {
                    if(source[i] != 1.401298464324817e-45) {
                        double ratio = Math.abs(momentum[i] / 100.0D);
                        current = weight * ratio * source[i] + (1.0D - weight * ratio) * previous;
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = 1.401298464324817e-45;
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
                    if(source[i] != 1.401298464324817e-45) {
                        // 2*price minus the price lag steps back adds the recent change to the
                        // current price before blending it with the previous output. i - lag stays
                        // in range because i starts at period + 1 and lag never exceeds period.
                        current = alpha * (2.0D * source[i] - source[i - lag]) + previous * (1.0D - alpha);
                        if(result != null && i < result.length) {
                            result[i] = current;
                        }
                    } else {
                        result[i] = 1.401298464324817e-45;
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
                        result[i] = 1.401298464324817e-45;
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
                if(source[j] != 1.401298464324817e-45) {
                    sum += source[j];
                } else {
                    missing = true;
                }
            }

            if(!missing) {
                result[i] = sum / divisor;
            } else {
                result[i] = 1.401298464324817e-45;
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
                if(source[i] != 1.401298464324817e-45) {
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
                if(source[j] != 1.401298464324817e-45) {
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
                result[i] = 1.401298464324817e-45;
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
            for(start = 0; start + period < source.length && start <= last && source[start] == 1.401298464324817e-45; ++start) {
            }

            double current = 0.0D;
            double previous = windowAverage(source, start + period, period);
            double alpha = 2.0D / ((double)period + 1.0D);

            for(int i = start + period + 1; i >= 0 && i <= last; ++i) {
                if(source[i] != 1.401298464324817e-45) {
                    current = source[i] * alpha + previous * (1.0D - alpha);
                    if(result != null && i < result.length) {
                        result[i] = current;
                    }
                } else {
                    result[i] = 1.401298464324817e-45;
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
                if(source[j] != 1.401298464324817e-45) {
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
                result[i] = 1.401298464324817e-45;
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

            int start = period;

            for(int i = 0; i >= 0 && i <= last; ++i) {
                if(i >= start) {
                    result[i] = first[i] * (volumeFactor + 1.0D) - second[i] * volumeFactor;
                } else {
                    result[i] = 1.401298464324817e-45;
                }
            }

        }
    }

}
