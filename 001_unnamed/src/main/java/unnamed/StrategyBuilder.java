/*
 * Keeps one shared set of strategy parameters in static fields and uses them to build and price
 * multi-leg option positions from catalog assets and cached quotes. load parses a dash-separated
 * parameter string into those fields, and getStringValue writes them back in the same order.
 * getRate derives the interest rate from the "SELIC" quote whenever no rate is stored.
 * buildStrategies tries ordered combinations of the given assets for one of eight modes. It prices
 * each leg from closing, bid/ask or model values, screens one leg through passesFilter and emits
 * CurveSeries objects that carry payoff vertices and percentage bands. computeCurveValue
 * re-evaluates such a series at a new entry price through computeLegValue, and every member is
 * static, so all callers read and change the same parameters and result cache.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Package-private and final. Every member is static, so the parameters below act as one
 * configuration shared by every caller in the package.
 */
final class StrategyBuilder {

    /**
     * Maps a symbol string to the PositionState last stored for it. Hashtable rejects null keys
     * and values, which is why putResult drops them.
     */
    private static Hashtable resultCache = new Hashtable();

    /**
     * Bar limit, default 100. It is the seventh field of the parameter string and is optional when
     * loading.
     */
    private static int barLimit = 100;
    /**
     * Eighth, optional field of the parameter string, default 0.
     */
    private static int extraValue = 0;
    /**
     * Averaging period, the first field of the parameter string. computeLastValue passes it to
     * computeVolatility.
     */
    private static int period = 22;
    /**
     * Second field of the parameter string, default 3.
     */
    private static int lookback = 3;
    /**
     * Third field of the parameter string. It is the first argument of both simulatePrice and
     * priceWithGreeks, so it affects every model price and every filtered candidate.
     */
    private static int scaleCode = 0;
    /**
     * Interest rate as a percentage; callers divide getRate by 100, so 12 becomes 0.12. Exactly 0
     * means unset, and getRate then derives a value from the quote.
     */
    private static float rateCache = 0.0F;
    /**
     * Sixth field of the parameter string. load sets it true only for the exact text "1".
     */
    private static boolean enabled = false;
    /**
     * Moving-average type, stored in the string as the integer code of the fifth field.
     * computeLastValue uses it.
     */
    private static MovingAverageType movingAverage = MovingAverageType.Exponencial;

    /**
     * Scratch array filled by computeVolatility in computeLastValue. It is kept between calls and
     * replaced only when the bar count changes.
     */
    private static float[] priceBuffer = null;

    /**
     * Returns null when the symbol has never been stored. A null symbol makes
     * Hashtable.containsKey throw NullPointerException, because only putResult guards against
     * null.
     */
    static PositionState getResult(String symbol) {
        if (resultCache.containsKey(symbol))
            return (PositionState) resultCache.get(symbol);
        return null;
    }

    /**
     * Storing again under the same symbol replaces the earlier result. A null argument is ignored
     * silently instead of reaching Hashtable.put, which would throw.
     */
    static void putResult(String symbol, PositionState result) {
        if (symbol == null || result == null)
            return;

        resultCache.put(symbol, result);
    }

    static int getBarLimit() {
        return barLimit;
    }

    static void setBarLimit(int limit) {
        barLimit = limit;
    }

    static void setExtra(int extra) {
        extraValue = extra;
    }

    static int getExtra() {
        return extraValue;
    }

    static int getPeriod() {
        return period;
    }

    static void setPeriod(int period) {
        StrategyBuilder.period = period;
    }

    static int getLookback() {
        return lookback;
    }

    static void setLookback(int lookback) {
        StrategyBuilder.lookback = lookback;
    }

    static MovingAverageType getMovingAverage() {
        return movingAverage;
    }

    static void setMovingAverage(MovingAverageType movingAverage) {
        StrategyBuilder.movingAverage = movingAverage;
    }

    /**
     * Derives the rate only while the cache holds exactly 0. If no quote exists, computeRate also
     * returns 0, so every later call looks the quote up again until one appears or setRate or load
     * stores a non-zero value.
     */
    static float getRate() {
        if (rateCache == 0)
            rateCache = computeRate();

        return rateCache;
    }

    /**
     * Multiplies the final-capital value of the instrument cached as "SELIC" by 12; 0.9 gives
     * 10.8. It returns 0 when the quote is missing and never writes rateCache itself.
     */
    static float computeRate() {
        float r = 0.0F;
        StockQuote item;

        // The quote is looked up on every call; only getRate keeps the result.
        if ((item = HistoryCache.getInstrument("SELIC")) != null)
            r = item.getFinalCapital() * 12.0F;

        return r;
    }

    /**
     * Storing 0 clears the rate, so the next getRate derives it from the quote again.
     */
    static void setRate(float rate) {
        rateCache = rate;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(boolean enabled) {
        StrategyBuilder.enabled = enabled;
    }

    static int getScaleCode() {
        return scaleCode;
    }

    static void setScaleCode(int scaleCode) {
        StrategyBuilder.scaleCode = scaleCode;
    }

    /**
     * Reads at least six dash-separated fields in the order period, lookback, scaleCode, rate,
     * moving-average code and enabled flag, then an optional bar limit and extra value. Strings
     * without a dash, or with fewer than six fields, change nothing. Fields are assigned one after
     * another inside one try block. A malformed field therefore leaves the fields before it
     * updated and the rest at their old values, and the exception is swallowed.
     */
    static void load(String strategy) {
        try {
            if (strategy == null || strategy.indexOf("-") == -1)
                return;

            // Each dash starts a new field, so no value may contain '-'. A leading "-5" gives an
            // empty first field, parseInt throws, and every setting stays unchanged.
            String[] values = strategy.split("-");
            // String.split drops trailing empty strings, so "1-2-3-4-5-" counts as five fields and
            // is rejected here.
            if (values == null || values.length < 6)
                return;

            period = Integer.parseInt(values[0]);
            lookback = Integer.parseInt(values[1]);
            scaleCode = Integer.parseInt(values[2]);
            // The rate field goes through MovingAverages.getFloat. getStringValue writes it as the
            // rate times 100, rounded to a whole number, with '-' replaced by 'n', so a round trip
            // depends on getFloat reading that form.
            rateCache = MovingAverages.getFloat(values[3]);
            movingAverage = MovingAverages.toMovingAverageType(Integer.parseInt(values[4]));

            // Only the exact text "1" enables; "true", " 1" or any other text disables.
            if (values[5].equals("1"))
                enabled = true;
            else
                enabled = false;

            // With only six fields, barLimit and extraValue keep their current values. With seven
            // fields, only barLimit changes.
            if (values.length >= 7)
                barLimit = Integer.parseInt(values[6]);

            if (values.length < 8)
                return;

            extraValue = Integer.parseInt(values[7]);
        } catch (Exception ignored) { }
    }

    /**
     * Writes all eight fields in the order load reads them, always including barLimit and
     * extraValue. If the cached rate equals what computeRate would derive now, 0 is written
     * instead, which is the value getRate treats as unset.
     */
    static String getStringValue() {
        StringBuffer buffer = new StringBuffer();
        // A local copy, so replacing it by 0 never changes rateCache itself.
        float r = rateCache;
        StockQuote item;

        // The test is exact float equality with the freshly derived value. A rate set by hand to
        // 10.8 while the quote also derives 10.8 is therefore written as 0 as well.
        if  ((item = HistoryCache.getInstrument("SELIC")) != null)
            if (r == (item.getFinalCapital() * 12.0F))
                r = 0.0F;

        buffer.append(period);
        buffer.append("-");
        buffer.append(lookback);
        buffer.append("-");
        buffer.append(scaleCode);
        buffer.append("-");
        // "%1.0f" rounds the scaled rate to a whole number, so 0.12 is written "12" and −0.05
        // becomes "n5". A rate of 0.004 is written "0".
        buffer.append(String.format("%1.0f", r * 100).replace("-", "n")); // '-' separates the fields
        buffer.append("-");
        // fromMovingAverageType writes the integer code that load later hands to
        // toMovingAverageType.
        buffer.append(MovingAverages.fromMovingAverageType(movingAverage));
        buffer.append("-");
        if (enabled)
            buffer.append("1");
        else
            buffer.append("0");

        buffer.append("-");
        buffer.append(barLimit);

        buffer.append("-");
        buffer.append(extraValue);

        return buffer.toString();
    }

    /**
     * Collects the codes of catalog assets of kind 2 that share the first four characters of
     * item's code and whose class tag appears in item's group. When item has kind 4, the tag test
     * passes and every prefix match is returned. A null item or an empty or missing catalog yields
     * an empty list, never null.
     */
    static ArrayList findSiblings(Asset item) {
        ArrayList result = new ArrayList();
        ArrayList items;

        if (item == null || (items = AssetCatalog.getItems()) == null ||
                items.size() <= 0)
            return result;

        // parentGroup is searched with indexOf below, so a null group on item throws
        // NullPointerException once a candidate reaches that test.
        String parentGroup = item.group;
        // item.code needs at least four characters, or substring throws
        // StringIndexOutOfBoundsException. For example, "ABCD4" gives the prefix "ABCD", which
        // matches "ABCDA30" and "ABCDM30".
        String parentCode = item.code.substring(0, 4);

        for (int i = 0; i < items.size(); i++) {
            Asset current = (Asset) items.get(i);
            // Candidates of any kind other than 2 are skipped, whatever the kind of item itself.
            if (current.kind != 2 ||
                    !current.code.startsWith(parentCode))
                continue;

            String group = current.group;
            // The tag stays empty when the group is missing or has fewer than three words.
            // indexOf("") is 0 for any string, so such a candidate always passes the tag test.
            String ticker = "";

            if (group != null && group.length() > 0) {
                String[] tokens = group.split(" ");
                if (tokens.length >= 3) {
                    // The tag is the second-to-last word. Group "ABCD PNA N1" splits into three
                    // words and yields "PNA".
                    ticker = tokens[tokens.length - 2];

                    // The order of tests matters. "PNA" and "PNB" are checked before "PN", so they
                    // fold to themselves rather than to "PN". "ON" is checked first, so any word
                    // containing "ON" folds to "ON". A word matching none of the tags is kept
                    // verbatim.
                    if (ticker.indexOf("ON") != -1) {
                        ticker = "ON";
                    } else if (ticker.indexOf("PNA") != -1) {
                        ticker = "PNA";
                    } else if (ticker.indexOf("PNB") != -1) {
                        ticker = "PNB";
                    } else if (ticker.indexOf("PN") != -1) {
                        ticker = "PN";
                    } else if (ticker.indexOf("CI") != -1) {
                        ticker = "CI";
                    } else if (ticker.indexOf("UNT") != -1) {
                        ticker = "UNT";
                    } else if (ticker.indexOf("IBO") != -1) {
                        ticker = "IBO";
                    }
                }
            }

            // verifica o tipo
            if (parentGroup.indexOf(ticker) != -1 || item.kind == 4)
                result.add(current.code);
        }// for

        return result;
    }

    /**
     * True only for kind-2 assets whose code has a fifth character from A to L: "ABCDA30" gives
     * true and "ABCDM30" false. A null item, any other kind or a code shorter than five characters
     * gives false. The flag picks between mirrored formulas in buildStrategies and
     * computeCurveValue and is passed on to OptionPricer.
     */
    static boolean isOptionCode(Asset item) {
        boolean option = false;

        // fifth letter of the code in A..L
        if (item != null && item.kind == 2) {
            String ticker = item.code;
            if (ticker.length() >= 5) {
                char c = ticker.charAt(4);
                if (c >= 'A' && c <= 'L')
                    option = true;
            }
        }

        return option;
    }

    /**
     * Has MovingAverages.computeVolatility fill priceBuffer over the daily bars of code, using the
     * configured period and moving average, and returns the buffer's last entry. With no bars it
     * returns Float.MIN_VALUE, the smallest positive float. A caller checking for that case has to
     * compare against the constant, not test for a negative value.
     */
    static float computeLastValue(String code) {
        float value = Float.MIN_VALUE;
        ArrayList bars;

        // A null or empty bar list ends the method before priceBuffer is touched.
        if ((bars = HistoryCache.getBars(code, TimeFrame.Diario,
                0)) == null || bars.size() <= 0)
            return value;

        int limit = bars.size();
        // Two codes with the same number of bars share one array, so the second call overwrites
        // the values left by the first.
        if (priceBuffer == null || priceBuffer.length != limit)
            priceBuffer = new float[limit];

        MovingAverages.computeVolatility(bars, limit - 1, period,
                movingAverage, TimeFrame.Diario, 0, true, true, priceBuffer);

        // Only the last slot, index limit − 1, is returned; the earlier slots stay in the shared
        // buffer.
        value = priceBuffer[priceBuffer.length - 1];

        return value;
    }

    /**
     * Prices one leg through OptionPricer.simulatePrice. It passes the global scaleCode, the
     * option flag, the entry price, the instrument's own strike, the rate as a fraction, the time
     * to expiry in years and the double argument divided by 100. For example, getRate 12 and 63
     * business days pass 0.12 and 0.25. A null item, or one without a cached quote, prices as 0.
     */
    private static float computeLegValue(float entryPrice, double strikePrice,
                                         Asset item) {
        float value = 0.0F;
        if (item == null)
            return value;

        StockQuote data = HistoryCache.getInstrument(item.code);
        if (data == null)
            return value;

        if (entryPrice <= 0.0F)
            entryPrice = 0.01F;

        value = (float) OptionPricer.simulatePrice(scaleCode,
                isOptionCode(item), entryPrice, data.strikePrice,
                getRate() / 100.0, data.businessDaysToExpiry / 252.0,
                strikePrice / 100.0);

        return value;
    }

    /**
     * Re-evaluates at a new entry price a series that buildStrategies built, picking the formula
     * by seriesId, which buildStrategies sets to its mode. Each branch reads the legs back with
     * getPoint, resolves their labels through AssetCatalog and prices them with computeLegValue.
     * It then combines the prices with a weight gap, scaled by one point's xValue, on top of scale
     * or yMax. A null series, or an id outside 0 to 7, yields 0.
     */
    static float computeCurveValue(CurveSeries series, float entryPrice,
                                   double strikePrice) {
        float value = 0.0F;
        if (series == null)
            return value;

        // For id 0, the option flag of the first leg picks the formula: an option series starts
        // from yMax and subtracts, and any other series starts from scale and adds. This matches
        // the option and non-option split of buildStrategies mode 0.
        if (series.seriesId == 0) {
            CurvePoint long1 = series.getPoint(0);
            CurvePoint long2 = series.getPoint(1);

            // An unknown label gives a null asset, which computeLegValue prices as 0 and
            // isOptionCode reports as not an option.
            Asset item1 = AssetCatalog.getItem(long1.label);
            Asset item2 = AssetCatalog.getItem(long2.label);
            boolean option = isOptionCode(item1);

            float value1 = computeLegValue(entryPrice, strikePrice, item1);
            float value2 = computeLegValue(entryPrice, strikePrice, item2);

            // Example: weights 20 and 22, prices 2.00 and 0.80, and xValue 100. The option case
            // gives yMax − (2 − 2.00 + 0.80) × 100, which is yMax − 80.
            float x = long2.weight - long1.weight;
            if (option) {
                value = series.yMax - (x - value1 + value2) * long1.xValue;
            } else {
                value = series.scale + (x + value1 - value2) * long1.xValue;
            }

        } else if (series.seriesId == 1) {
            // Id 1 flips id 0: here an option series builds on scale and adds, and any other
            // series builds on yMax and subtracts.
            CurvePoint short1 = series.getPoint(0);
            CurvePoint short2 = series.getPoint(1);

            Asset item1 = AssetCatalog.getItem(short1.label);
            Asset item2 = AssetCatalog.getItem(short2.label);
            boolean option = isOptionCode(item1);

            float value1 = computeLegValue(entryPrice, strikePrice, item1);
            float value2 = computeLegValue(entryPrice, strikePrice, item2);

            float x = short2.weight - short1.weight;
            if (option) {
                value = series.scale + (x + value2 - value1) * short1.xValue;
            } else {
                value = series.yMax - (x - value2 + value1) * short1.xValue;
            }

        } else if (series.seriesId == 2) {
            CurvePoint short1 = series.getPoint(0);
            CurvePoint long2 = series.getPoint(1);
            CurvePoint short3 = series.getPoint(2);

            Asset item1 = AssetCatalog.getItem(short1.label);
            Asset item2 = AssetCatalog.getItem(long2.label);
            Asset item3 = AssetCatalog.getItem(short3.label);

            float value1 = computeLegValue(entryPrice, strikePrice, item1);
            float value2 = computeLegValue(entryPrice, strikePrice, item2);
            float value3 = computeLegValue(entryPrice, strikePrice, item3);

            // The middle leg counts twice, matching the doubled quantity given to it in mode 2.
            // Example: x 2, outer prices 3.00 and 0.90, middle 1.80, xValue 100. This gives yMax −
            // (2 − 3.00 − 0.90 + 3.60) × 100, which is yMax − 170.
            float x = long2.weight - short1.weight;
            value = series.yMax - (x - value1 - value3 + 2 * value2) *
                    short1.xValue;

        } else if (series.seriesId == 3) {
            CurvePoint long1 = series.getPoint(0);
            CurvePoint short2 = series.getPoint(1);
            CurvePoint long3 = series.getPoint(2);

            Asset item1 = AssetCatalog.getItem(long1.label);
            Asset item2 = AssetCatalog.getItem(short2.label);
            Asset item3 = AssetCatalog.getItem(long3.label);

            float value1 = computeLegValue(entryPrice, strikePrice, item1);
            float value2 = computeLegValue(entryPrice, strikePrice, item2);
            float value3 = computeLegValue(entryPrice, strikePrice, item3);

            // Same leg combination as id 2, but added to scale, with the gap taken as short2 minus
            // long1.
            float x = short2.weight - long1.weight;
            value = series.scale + (x - value1 - value3 + 2 * value2) *
                    long1.xValue;

        } else if (series.seriesId == 4) {
            CurvePoint long1 = series.getPoint(0);
            CurvePoint short2 = series.getPoint(1);
            CurvePoint short3 = series.getPoint(2);
            CurvePoint long4 = series.getPoint(3);

            Asset item1 = AssetCatalog.getItem(long1.label);
            Asset item2 = AssetCatalog.getItem(short2.label);
            Asset item3 = AssetCatalog.getItem(short3.label);
            Asset item4 = AssetCatalog.getItem(long4.label);

            float value1 = computeLegValue(entryPrice, strikePrice, item1);
            float value2 = computeLegValue(entryPrice, strikePrice, item2);
            float value3 = computeLegValue(entryPrice, strikePrice, item3);
            float value4 = computeLegValue(entryPrice, strikePrice, item4);

            // The outer legs, the first and fourth point, subtract and the inner two add. Example:
            // x 2 and prices 3.00, 1.80, 0.90 and 0.30 give yMax − 1.40 × xValue.
            float x = short2.weight - long1.weight;
            value = series.yMax - (x - value1 - value4 + value2 +
                    value3) * long1.xValue;

        } else if (series.seriesId == 5) {
            CurvePoint short1 = series.getPoint(0);
            CurvePoint long2 = series.getPoint(1);
            CurvePoint long3 = series.getPoint(2);
            CurvePoint short4 = series.getPoint(3);

            Asset item1 = AssetCatalog.getItem(short1.label);
            Asset item2 = AssetCatalog.getItem(long2.label);
            Asset item3 = AssetCatalog.getItem(long3.label);
            Asset item4 = AssetCatalog.getItem(short4.label);

            float value1 = computeLegValue(entryPrice, strikePrice, item1);
            float value2 = computeLegValue(entryPrice, strikePrice, item2);
            float value3 = computeLegValue(entryPrice, strikePrice, item3);
            float value4 = computeLegValue(entryPrice, strikePrice, item4);

            // Same combination as id 4 but added to scale and multiplied by the second point's
            // xValue.
            float x = long2.weight - short1.weight;
            value = series.scale + (x - value1 - value4 + value2 +
                    value3) * long2.xValue;

        } else if (series.seriesId == 6) {
            // Only the second point is priced. When its weight lies above the entry price, the leg
            // is priced at the entry price. Otherwise it is priced at the entry mirrored about the
            // weight, 2 × weight − entry: weight 32 and entry 35 give value1 −3 and a pricing
            // input of 29. The result is the series' interpolated value at the entry price minus
            // that leg price times the first point's xValue.
            CurvePoint long1 = series.getPoint(0);
            CurvePoint long2 = series.getPoint(1);

            Asset item = AssetCatalog.getItem(long2.label);
            float value1;
            if ((value1 = long2.weight - entryPrice) > 0.0F) {
                value1 = computeLegValue(entryPrice, strikePrice, item);
            } else {
                value1 = computeLegValue(value1 + long2.weight, strikePrice,
                        item);
            }

            float value2 = series.interpolate(entryPrice);
            value = value2 - value1 * long1.xValue;

        } else if (series.seriesId == 7) {
            CurvePoint short1 = series.getPoint(0);
            CurvePoint short2 = series.getPoint(1);

            Asset item = AssetCatalog.getItem(short2.label);
            float value1;
            // Mirror of id 6: the leg is priced at the entry price when the weight is below it,
            // and at 2 × weight − entry otherwise. Weight 28 and entry 25 therefore price it at
            // 31.
            if ((value1 = short2.weight - entryPrice) < 0.0F) {
                value1 = computeLegValue(entryPrice, strikePrice, item);
            } else {
                value1 = computeLegValue(value1 + short2.weight, strikePrice,
                        item);
            }

            float value2 = series.interpolate(entryPrice);
            value = value2 - value1 * short1.xValue;
        }

        return value;
    }

    /**
     * Enumerates candidate positions for one mode and returns the qualifying CurveSeries. It
     * returns null when items is null or empty, and an empty list for a mode outside 0 to 7. Modes
     * 0 and 1 combine two distinct assets, 2 and 3 combine three, and 4 and 5 combine four. Modes
     * 6 and 7 pair the catalog asset named by name with each item. Every ordered combination of
     * distinct indices is tried, and strike-order tests then decide which combinations survive.
     * Assets without a cached quote are skipped in the loop that reads them.
     */
    @SuppressWarnings("all")
    static ArrayList buildStrategies(int mode, String name, ArrayList items,
                                     int base, int level,
                                     int source, float target, double strikePrice) {
        if (items == null || items.size() == 0)
            return null;

        // A fresh list is returned from here on, even when no combination qualifies.
        ArrayList result = new ArrayList();
        // Both percentages are turned into fractions once for every Black-Scholes call: a rate of
        // 12 becomes 0.12, and a strikePrice argument of 30 becomes 0.30.
        double taxRate = getRate() / 100.0;
        double rate = strikePrice / 100.0;

        if (mode == 0) {
            for (int i = 0; i < items.size(); i++) {
                Asset long1 = (Asset) items.get(i);
                StockQuote data1;

                if ((data1 = HistoryCache.getInstrument(long1.code)) == null)
                    continue;

                // The option flag comes from the outer-loop leg only and is reused for every
                // partner in the inner loop.
                boolean option = isOptionCode(long1);
                for (int j = 0; j < items.size(); j++) {
                    if (i == j)
                        continue;

                    Asset short1 = (Asset) items.get(j);
                    StockQuote data2;

                    if ((data2 = HistoryCache.getInstrument(
                            short1.code)) == null)
                        continue;

                    // Only pairs whose first leg has the lower strike are built, so each pair of
                    // positions yields at most one series, and equal strikes never pair.
                    if (data1.strikePrice < data2.strikePrice) {
                        float value1 = 0.0F;
                        float value2 = 0.0F;
                        // source picks the leg prices. 0 uses each quote's final capital, 1 uses
                        // the first leg's ask and the second leg's bid, and 2 prices both legs
                        // with computeLegValue at target. Any other source leaves the prices at 0,
                        // so the 0.01 test drops every candidate in every mode.
                        if (source == 0) {
                            value1 = data1.finalCapital;
                            value2 = data2.finalCapital;
                        } else if (source == 1) {
                            value1 = data1.bestAsk;
                            value2 = data2.bestBid;
                        } else if (source == 2) {
                            value1 = computeLegValue(target, strikePrice,
                                    long1);
                            value2 = computeLegValue(target, strikePrice,
                                    short1);
                        }
                        // Drops any candidate whose chosen price for either leg is below 0.01,
                        // including zero and negative prices.
                        if (value1 < 0.01F || value2 < 0.01F)
                            continue;

                        // Only the first leg is screened; target and strikePrice go to
                        // passesFilter as strikeValue and value.
                        if (!passesFilter(level, long1.code, option,
                                target, strikePrice, data1))
                            continue;

                        // seriesId records the mode, which is what computeCurveValue switches on
                        // later.
                        CurveSeries series = new CurveSeries();
                        series.seriesId = mode;
                        series.name = name;
                        series.input = target;
                        series.addPoint(long1.code, 0, base, value1, data1.strikePrice);
                        series.addPoint(short1.code, 1, base, value2, data2.strikePrice);
                        // Example: strikes 20 and 22, value1 2.50, value2 1.20, base 100, giving
                        // xMax −130 and moveRight 200. An option series gets scale −130, yMax 70
                        // and xMin 21.30. Any other series gets yMax −130, scale −330 and xMin
                        // 23.30, and is dropped because yMax is not positive.
                        series.xMax = base * (value2 - value1);

                        // moveRight is the strike gap times base, e.g. (22 − 20) × 100 = 200. It
                        // is the height between the two flat parts of the payoff line.
                        float moveRight = base * (data2.strikePrice - data1.strikePrice);

                        float[] xValues = new float[4];
                        float[] yValues = new float[4];

                        if (option) {
                            series.scale = series.xMax;
                            series.yMax = series.xMax + moveRight;
                            series.xMin = value1 + data1.strikePrice - value2;

                        } else {
                            series.yMax = series.xMax;
                            series.scale = series.xMax - moveRight;
                            series.xMin = value1 + data2.strikePrice - value2;
                        }

                        // Time to expiry comes from the first leg and is shared by all three
                        // evaluations, which differ only in the strike: the first leg's, the
                        // second leg's and xMin.
                        float sValue = data1.businessDaysToExpiry / 252.0F;
                        float currentOptionValue = (float) OptionPricer.
                                blackScholesPrice(target, data1.strikePrice,
                                        taxRate, sValue, rate);
                        float nextOptionValue = (float) OptionPricer.
                                blackScholesPrice(target, data2.strikePrice,
                                        taxRate, sValue, rate);
                        float lastOptionValue = (float) OptionPricer.
                                blackScholesPrice(target, series.xMin, taxRate,
                                        sValue, rate);

                        // The three prices are scaled by 100 into bands: value3 at the second
                        // strike, value4 between xMin and the second strike, and value5 between
                        // xMin and the first strike. value6 is whatever remains of 100.
                        float value3 = 100 * nextOptionValue;
                        float value4 = 100 * Math.abs(lastOptionValue -
                                nextOptionValue);
                        float value5 = 100 * Math.abs(lastOptionValue -
                                currentOptionValue);
                        float value6 = 100 - value3 - value4 - value5;

                        series.setPctA(value4 + value3);
                        series.setPctB(value6);
                        series.setPctC(value5);
                        series.setPctD(value4);
                        series.setPctE(value3);

                        // Vertices: flat at scale up to the first strike, up to yMax at the second
                        // strike, then flat to x = target × 10, e.g. 300 for target 30.
                        xValues[0] = 0;
                        yValues[0] = series.scale;

                        xValues[1] = data1.strikePrice;
                        yValues[1] = series.scale;

                        xValues[2] = data2.strikePrice;
                        yValues[2] = series.yMax;

                        xValues[3] = target * 10;
                        yValues[3] = series.yMax;

                        series.xValues = xValues;
                        series.yValues = yValues;

                        if (series.yMax > 0.0F)
                            result.add(series);
                    }// if valid
                }// loop j
            }// loop i

        } else if (mode == 1) {
            for (int i = 0; i < items.size(); i++) {
                Asset short1 = (Asset) items.get(i);
                StockQuote data1;

                if ((data1 = HistoryCache.getInstrument(
                        short1.code)) == null)
                    continue;

                // Mode 1 mirrors mode 0. The option flag comes from the outer-loop leg, which here
                // must be the one with the higher strike.
                boolean option = isOptionCode(short1);
                for (int j = 0; j < items.size(); j++) {
                    if (i == j)
                        continue;

                    Asset long1 = (Asset) items.get(j);
                    StockQuote data2;

                    if ((data2 = HistoryCache.getInstrument(
                            long1.code)) == null)
                        continue;

                    // The reverse of mode 0's test, so again each pair of positions yields at most
                    // one series.
                    if (data1.strikePrice > data2.strikePrice) {
                        float value1 = 0.0F;
                        float value2 = 0.0F;
                        if (source == 0) {
                            value1 = data1.finalCapital;
                            value2 = data2.finalCapital;
                        } else if (source == 1) {
                            value1 = data1.bestAsk;
                            value2 = data2.bestBid;
                        } else if (source == 2) {
                            value1 = computeLegValue(target, strikePrice,
                                    short1);
                            value2 = computeLegValue(target, strikePrice,
                                    long1);
                        }
                        if (value1 < 0.01F || value2 < 0.01F)
                            continue;

                        if (!passesFilter(level, short1.code, option,
                                target, strikePrice, data1))
                            continue;

                        CurveSeries series = new CurveSeries();
                        series.seriesId = mode;
                        series.name = name;
                        series.input = target;
                        // The lower-strike leg is added before the higher-strike one, the reverse
                        // of the loop order.
                        series.addPoint(long1.code, 1, base, value2, data2.strikePrice);
                        series.addPoint(short1.code, 0, base, value1, data1.strikePrice);
                        // Example: first leg strike 24 at 1.00, second leg strike 22 at 2.00, base
                        // 100, giving xMax 100 and moveRight 200. An option series gets yMax 100,
                        // scale −100 and xMin 23.00. Any other series gets scale 100, yMax 300 and
                        // xMin 2.00 + 24 − 1.00 = 25.00.
                        series.xMax = base * (value2 - value1);

                        float moveRight = base * (data1.strikePrice - data2.strikePrice);

                        float[] xValues = new float[4];
                        float[] yValues = new float[4];

                        if (option) {
                            series.yMax = series.xMax;
                            series.scale = series.xMax - moveRight;
                            series.xMin = value2 + data2.strikePrice - value1;

                        } else {
                            series.scale = series.xMax;
                            series.yMax = series.xMax + moveRight;
                            series.xMin = value2 + data1.strikePrice - value1;
                        }

                        float sValue = data1.businessDaysToExpiry / 252.0F;
                        float currentOptionValue = (float) OptionPricer.
                                blackScholesPrice(target, data1.strikePrice,
                                        taxRate, sValue, rate);
                        float nextOptionValue = (float) OptionPricer.
                                blackScholesPrice(target, data2.strikePrice,
                                        taxRate, sValue, rate);
                        float lastOptionValue = (float) OptionPricer.
                                blackScholesPrice(target, series.xMin, taxRate,
                                        sValue, rate);

                        // Bands here start from the first leg's price. Unlike mode 0, pctA is the
                        // remainder plus value5.
                        float value3 = 100 * currentOptionValue;
                        float value4 = 100 * Math.abs(currentOptionValue -
                                lastOptionValue);
                        float value5 = 100 * Math.abs(lastOptionValue -
                                nextOptionValue);
                        float value6 = 100 - value3 - value4 - value5;

                        series.setPctA(value6 + value5);
                        series.setPctB(value6);
                        series.setPctC(value5);
                        series.setPctD(value4);
                        series.setPctE(value3);

                        // The line runs at yMax up to the lower strike, drops to scale at the
                        // higher strike and stays there to target × 10.
                        xValues[0] = 0;
                        yValues[0] = series.yMax;

                        xValues[1] = data2.strikePrice;
                        yValues[1] = series.yMax;

                        xValues[2] = data1.strikePrice;
                        yValues[2] = series.scale;

                        xValues[3] = target * 10;
                        yValues[3] = series.scale;

                        series.xValues = xValues;
                        series.yValues = yValues;

                        if (series.yMax > 0.0F)
                            result.add(series);
                    }// if valid
                }// loop j
            }// loop i

        } else if (mode == 2) { // borboletas
            // Three nested loops try every ordered triple of distinct indices. Only ascending,
            // evenly spaced strikes pass, so each triple of positions yields at most one series.
            for (int i = 0; i < items.size(); i++) {
                Asset long1 = (Asset) items.get(i);
                StockQuote data1;

                if ((data1 = HistoryCache.getInstrument(
                        long1.code)) == null)
                    continue;

                boolean option = isOptionCode(long1);
                for (int j = 0; j < items.size(); j++) {
                    if (i == j)
                        continue;

                    Asset short1 = (Asset) items.get(j);
                    StockQuote data2;

                    if ((data2 = HistoryCache.getInstrument(
                            short1.code)) == null)
                        continue;

                    for (int k = 0; k < items.size(); k++) {
                        if (i == k || j == k)
                            continue;

                        Asset long2 = (Asset) items.get(k);
                        StockQuote data3;

                        if ((data3 = HistoryCache.getInstrument(
                                long2.code)) == null)
                            continue;

                        // strikes must be evenly spaced
                        if ((data2.strikePrice - data1.strikePrice) != (data3.strikePrice - data2.strikePrice))
                            continue;

                        // Spacings were compared with == on floats, so they must match exactly as
                        // computed. Since equal spacing is already known, this test only adds that
                        // the spacing is positive.
                        if (data1.strikePrice < data2.strikePrice && data2.strikePrice < data3.strikePrice) {
                            float value1 = 0.0F;
                            float value2 = 0.0F;
                            float value3 = 0.0F;
                            // value1 and value2 are the outer legs, the lowest and highest strike,
                            // and value3 is the middle one. With source 1, the outer legs take the
                            // ask and the middle leg the bid.
                            if (source == 0) {
                                value1 = data1.finalCapital;
                                value2 = data3.finalCapital;
                                value3 = data2.finalCapital;
                            } else if (source == 1) {
                                value1 = data1.bestAsk;
                                value2 = data3.bestAsk;
                                value3 = data2.bestBid;
                            } else if (source == 2) {
                                value1 = computeLegValue(target, strikePrice,
                                        long1);
                                value2 = computeLegValue(target, strikePrice,
                                        long2);
                                value3 = computeLegValue(target, strikePrice,
                                        short1);
                            }
                            if (value1 < 0.01F || value2 < 0.01F ||
                                    value3 < 0.01F)
                                continue;

                            if (!passesFilter(level, long1.code, option,
                                    target, strikePrice, data1))
                                continue;

                            CurveSeries series = new CurveSeries();
                            series.seriesId = mode;
                            series.name = name;
                            series.input = target;
                            series.addPoint(long1.code, 0, base, value1,
                                    data1.strikePrice);
                            // The middle leg is added with base << 1, twice base, e.g. 200 for
                            // base 100.
                            series.addPoint(short1.code, 1, base << 1, value3,
                                    data2.strikePrice);
                            series.addPoint(long2.code, 0, base, value2,
                                    data3.strikePrice);
                            // Example: strikes 20, 22 and 24, outer prices 3.00 and 0.90, middle
                            // 1.80, base 100. This gives xMax = 360 − 390 = −30, moveRight 200,
                            // scale −30 and yMax 170. The net |3.90 − 3.60| = 0.30 sets xMin to
                            // 20.30 and yMin to 23.70.
                            series.xMax =
                                    (base * value3 * 2) -
                                            (base * (value1 + value2));

                            // Uses the first spacing, which equals the second by the test above.
                            float moveRight = base * (data2.strikePrice - data1.strikePrice);

                            float[] xValues = new float[5];
                            float[] yValues = new float[5];

                            series.scale = series.xMax;
                            series.yMax = series.xMax + moveRight;

                            series.xMin = data1.strikePrice +
                                    Math.abs((value1 + value2) - (value3 * 2));
                            series.yMin = data3.strikePrice -
                                    Math.abs((value1 + value2) - (value3 * 2));

                            // Expiry comes from the middle leg. pct is 100 times the Black-Scholes
                            // difference between yMin and xMin, and pctC is the rest of 100; this
                            // mode sets no pctD or pctE.
                            float sValue = data2.businessDaysToExpiry / 252.0F;
                            float inValue = (float) OptionPricer.
                                    blackScholesPrice(target, series.xMin,
                                            taxRate, sValue, rate);
                            float outValue = (float) OptionPricer.
                                    blackScholesPrice(target, series.yMin,
                                            taxRate, sValue, rate);
                            float pct = 100 * Math.abs(outValue -
                                    inValue);

                            series.setPctA(pct);
                            series.setPctB(pct);
                            series.setPctC(100 - pct);

                            // Five vertices: flat at scale to the low strike, a peak at yMax on
                            // the middle strike, back to scale at the high strike, then flat to
                            // target × 10.
                            xValues[0] = 0;
                            yValues[0] = series.scale;

                            xValues[1] = data1.strikePrice;
                            yValues[1] = series.scale;

                            xValues[2] = data2.strikePrice;
                            yValues[2] = series.yMax;

                            xValues[3] = data3.strikePrice;
                            yValues[3] = series.scale;

                            xValues[4] = target * 10;
                            yValues[4] = series.scale;

                            series.xValues = xValues;
                            series.yValues = yValues;

                            if (series.yMax > 0.0F)
                                result.add(series);
                        }// if valid
                    }// loop k
                }// loop j
            }// loop i

        } else if (mode == 3) { // borboletas
            // Same triple search as mode 2, with the doubled leg in the middle. With source 1, the
            // outer legs take the bid and the middle leg the ask, the reverse of mode 2.
            for (int i = 0; i < items.size(); i++) {
                Asset short1 = (Asset) items.get(i);
                StockQuote data1;

                if ((data1 = HistoryCache.getInstrument(
                        short1.code)) == null)
                    continue;

                boolean option = isOptionCode(short1);
                for (int j = 0; j < items.size(); j++) {
                    if (i == j)
                        continue;

                    Asset long1 = (Asset) items.get(j);
                    StockQuote data2;

                    if ((data2 = HistoryCache.getInstrument(
                            long1.code)) == null)
                        continue;

                    for (int k = 0; k < items.size(); k++) {
                        if (i == k || j == k)
                            continue;

                        Asset long2 = (Asset) items.get(k);
                        StockQuote data3;

                        if ((data3 = HistoryCache.getInstrument(
                                long2.code)) == null)
                            continue;

                        // strikes must be evenly spaced
                        if ((data2.strikePrice - data1.strikePrice) != (data3.strikePrice - data2.strikePrice))
                            continue;

                        if (data1.strikePrice < data2.strikePrice && data2.strikePrice < data3.strikePrice) {
                            float value1 = 0.0F;
                            float value2 = 0.0F;
                            float value3 = 0.0F;
                            if (source == 0) {
                                value1 = data1.finalCapital;
                                value2 = data3.finalCapital;
                                value3 = data2.finalCapital;
                            } else if (source == 1) {
                                value1 = data1.bestBid;
                                value2 = data3.bestBid;
                                value3 = data2.bestAsk;
                            } else if (source == 2) {
                                value1 = computeLegValue(target, strikePrice,
                                        short1);
                                value2 = computeLegValue(target, strikePrice,
                                        long2);
                                value3 = computeLegValue(target, strikePrice,
                                        long1);
                            }
                            if (value1 < 0.01F || value2 < 0.01F ||
                                    value3 < 0.01F)
                                continue;

                            if (!passesFilter(level, short1.code, option,
                                    target, strikePrice, data1))
                                continue;

                            CurveSeries series = new CurveSeries();
                            series.seriesId = mode;
                            series.name = name;
                            series.input = target;
                            series.addPoint(short1.code, 1, base, value1,
                                    data1.strikePrice);
                            series.addPoint(long1.code, 0, base << 1, value3,
                                    data2.strikePrice);
                            series.addPoint(long2.code, 1, base, value2,
                                    data3.getStrikePrice());

                            // Example with mode 2's numbers (outer prices 3.00 and 0.90, middle
                            // 1.80, strikes 20, 22 and 24, base 100). This gives xMax = 390 − 360
                            // = 30, yMax 30, scale −170, xMin 20.30 and yMin 23.70, and the series
                            // is kept.
                            series.setXMax((base * (value1 + value2)) -
                                    (base * (value3 * 2)));

                            float moveRight = base * (data2.getStrikePrice() - data1.getStrikePrice());

                            float[] xValues = new float[5];
                            float[] yValues = new float[5];

                            series.setYMax(series.getXMax());
                            series.setScale(series.getXMax() - moveRight);
                            series.setXMinValue(data1.getStrikePrice() + Math.abs((value3 * 2) -
                                    (value1 + value2)));
                            series.setYMin(data3.getStrikePrice() - Math.abs((value3 * 2) -
                                    (value1 + value2)));

                            float sValue = data2.getBusinessDaysToExpiry() / 252.0F;
                            float inValue = (float) OptionPricer.
                                    blackScholesPrice(target, series.getXMinValue(),
                                            taxRate, sValue, rate);
                            float outValue = (float) OptionPricer.
                                    blackScholesPrice(target, series.getYMin(),
                                            taxRate, sValue, rate);
                            float pct = 100 * Math.abs(outValue -
                                    inValue);

                            series.setPctA(pct);
                            series.setPctB(pct);
                            series.setPctC(100 - pct);

                            // Vertices mirror mode 2: flat at yMax, dipping to scale at the middle
                            // strike, then back to yMax.
                            xValues[0] = 0;
                            yValues[0] = series.getYMax();

                            xValues[1] = data1.getStrikePrice();
                            yValues[1] = series.getYMax();

                            xValues[2] = data2.getStrikePrice();
                            yValues[2] = series.getScale();

                            xValues[3] = data3.getStrikePrice();
                            yValues[3] = series.getYMax();

                            xValues[4] = target * 10;
                            yValues[4] = series.getYMax();

                            series.setXValues(xValues);
                            series.setYValues(yValues);

                            if (series.getYMax() > 0.0F)
                                result.add(series);
                        }// if valid
                    }// loop k
                }// loop j
            }// loop i

        } else if (mode == 4) { // condors compradores
            // Four nested loops try every ordered quadruple of distinct indices, so the work grows
            // with the fourth power of the list size. 20 items give 20 × 19 × 18 × 17 = 116,280
            // combinations before filtering.
            for (int i = 0; i < items.size(); i++) {
                Asset long1 = (Asset) items.get(i);
                StockQuote data1;

                if ((data1 = HistoryCache.getInstrument(
                        long1.code)) == null)
                    continue;

                boolean option = isOptionCode(long1);
                for (int j = 0; j < items.size(); j++) {
                    if (i == j)
                        continue;

                    Asset short1 = (Asset) items.get(j);
                    StockQuote data2;

                    if ((data2 = HistoryCache.getInstrument(
                            short1.code)) == null)
                        continue;

                    for (int k = 0; k < items.size(); k++) {
                        if (i == k || j == k)
                            continue;

                        Asset short2 = (Asset) items.get(k);
                        StockQuote data3;

                        if ((data3 = HistoryCache.getInstrument(
                                short2.code)) == null)
                            continue;

                        for (int l = 0; l < items.size(); l++) {
                            if (i == l || j == l || k == l)
                                continue;

                            Asset long2 = (Asset) items.get(l);
                            StockQuote data4;

                            if ((data4 = HistoryCache.getInstrument(
                                    long2.code)) == null)
                                continue;

                            // The two outer spacings must match exactly, and the inner gap must be
                            // at least as wide. Strikes 20, 22, 24 and 26 pass, while 20, 22, 23
                            // and 25 fail the inner-gap test.
                            if ((data2.getStrikePrice() - data1.getStrikePrice()) !=
                                    (data4.getStrikePrice() - data3.getStrikePrice()))
                                continue;

                            if ((data3.getStrikePrice() - data2.getStrikePrice()) >=
                                    (data2.getStrikePrice() - data1.getStrikePrice())) {
                                // Given the tests above, this strict ordering only adds that the
                                // outer spacing is positive.
                                if (data1.getStrikePrice() < data2.getStrikePrice() &&
                                        data2.getStrikePrice() < data3.getStrikePrice() &&
                                        data3.getStrikePrice() < data4.getStrikePrice()) {
                                    float value1 = 0.0F;
                                    float value2 = 0.0F;
                                    float value3 = 0.0F;
                                    float value4 = 0.0F;
                                    // value1 and value2 are the outer legs, first and fourth by
                                    // strike. value3 and value4 are the inner legs, so the net
                                    // below is inner minus outer.
                                    if (source == 0) {
                                        value1 = data1.getFinalCapital();
                                        value2 = data4.getFinalCapital();
                                        value3 = data2.getFinalCapital();
                                        value4 = data3.getFinalCapital();
                                    } else if (source == 1) {
                                        value1 = data1.getBestAsk();
                                        value2 = data4.getBestAsk();
                                        value3 = data2.getBestBid();
                                        value4 = data3.getBestBid();
                                    } else if (source == 2) {
                                        value1 = computeLegValue(target,
                                                strikePrice, long1);
                                        value2 = computeLegValue(target,
                                                strikePrice, long2);
                                        value3 = computeLegValue(target,
                                                strikePrice, short1);
                                        value4 = computeLegValue(target,
                                                strikePrice, short2);
                                    }
                                    if (value1 < 0.01F || value2 < 0.01F ||
                                            value3 < 0.01F || value4 < 0.01F)
                                        continue;

                                    if (!passesFilter(level, long1.code,
                                            option, target, strikePrice, data1))
                                        continue;

                                    CurveSeries series = new CurveSeries();
                                    series.setSeriesId(mode);
                                    series.setName(name);
                                    series.setInput(target);
                                    // Legs are added in strike order, each with base, unlike the
                                    // doubled middle leg of modes 2 and 3.
                                    series.addPoint(long1.code, 0, base,
                                            value1, data1.getStrikePrice());
                                    series.addPoint(short1.code, 1, base,
                                            value3, data2.getStrikePrice());
                                    series.addPoint(short2.code, 1, base,
                                            value4, data3.getStrikePrice());
                                    series.addPoint(long2.code, 0, base,
                                            value2, data4.getStrikePrice());

                                    // Example: strikes 20, 22, 24 and 26, outer prices 3.00 and
                                    // 0.30, inner prices 1.80 and 0.90, base 100. xMax = 100 ×
                                    // (2.70 − 3.30) = -60, moveRight is 200 and yMax is 140. xMin
                                    // is 20.60 and yMin is 25.40.
                                    series.setXMax((base *
                                            (value3 + value4 - value1 - value2)));

                                    float moveRight = base *
                                            (data2.getStrikePrice() - data1.getStrikePrice());

                                    float[] xValues = new float[6];
                                    float[] yValues = new float[6];

                                    // As in mode 2, scale is the net amount and yMax adds the
                                    // outer spacing times base.
                                    series.setScale(series.getXMax());
                                    series.setYMax(series.getXMax() + moveRight);

                                    series.setXMinValue(data1.getStrikePrice() +
                                            Math.abs(value1 + value2 -
                                                    value3 - value4));
                                    series.setYMin(data4.getStrikePrice() -
                                            Math.abs(value1 + value2 -
                                                    value3 - value4));

                                    // Expiry comes from the second leg. pct is 100 times the
                                    // Black-Scholes difference between yMin and xMin.
                                    float sValue = data2.getBusinessDaysToExpiry() / 252.0F;
                                    float inValue = (float) OptionPricer.
                                            blackScholesPrice(target,
                                                    series.getXMinValue(),
                                                    taxRate, sValue, rate);
                                    float outValue = (float) OptionPricer.
                                            blackScholesPrice(target,
                                                    series.getYMin(),
                                                    taxRate, sValue, rate);
                                    float pct = 100 *
                                            Math.abs(outValue - inValue);

                                    series.setPctA(pct);
                                    series.setPctB(pct);
                                    series.setPctC(100 - pct);

                                    // Six vertices: scale up to the first strike, yMax across the
                                    // two inner strikes, back to scale at the fourth strike, then
                                    // on to target × 10.
                                    xValues[0] = 0;
                                    yValues[0] = series.getScale();

                                    xValues[1] = data1.getStrikePrice();
                                    yValues[1] = series.getScale();

                                    xValues[2] = data2.getStrikePrice();
                                    yValues[2] = series.getYMax();

                                    xValues[3] = data3.getStrikePrice();
                                    yValues[3] = series.getYMax();

                                    xValues[4] = data4.getStrikePrice();
                                    yValues[4] = series.getScale();

                                    xValues[5] = target * 10;
                                    yValues[5] = series.getScale();

                                    series.setXValues(xValues);
                                    series.setYValues(yValues);

                                    if (series.getYMax() > 0.0F)
                                        result.add(series);
                                }// if valid
                            }// if ok
                        }// loop l
                    }// loop k
                }// loop j
            }// loop i

        } else if (mode == 5) { // condors vendedores
            // Same quadruple search and strike tests as mode 4. Here value1 and value2 hold the
            // inner strikes and value3 and value4 the outer ones, and with source 1 the inner legs
            // take the ask and the outer legs the bid.
            for (int i = 0; i < items.size(); i++) {
                Asset short1 = (Asset) items.get(i);
                StockQuote data1;

                if ((data1 = HistoryCache.getInstrument(
                        short1.code)) == null)
                    continue;

                boolean option = isOptionCode(short1);
                for (int j = 0; j < items.size(); j++) {
                    if (i == j)
                        continue;

                    Asset long1 = (Asset) items.get(j);
                    StockQuote data2;

                    if ((data2 = HistoryCache.getInstrument(
                            long1.code)) == null)
                        continue;

                    for (int k = 0; k < items.size(); k++) {
                        if (i == k || j == k)
                            continue;

                        Asset long2 = (Asset) items.get(k);
                        StockQuote data3;

                        if ((data3 = HistoryCache.getInstrument(
                                long2.code)) == null)
                            continue;

                        for (int l = 0; l < items.size(); l++) {
                            if (i == l || j == l || k == l)
                                continue;

                            Asset short2 = (Asset) items.get(l);
                            StockQuote data4;

                            if ((data4 = HistoryCache.getInstrument(
                                    short2.code)) == null)
                                continue;

                            if ((data2.getStrikePrice() - data1.getStrikePrice()) !=
                                    (data4.getStrikePrice() - data3.getStrikePrice()))
                                continue;

                            if ((data3.getStrikePrice() - data2.getStrikePrice()) >=
                                    (data2.getStrikePrice() - data1.getStrikePrice())) {
                                if (data1.getStrikePrice() < data2.getStrikePrice() &&
                                        data2.getStrikePrice() < data3.getStrikePrice() &&
                                        data3.getStrikePrice() < data4.getStrikePrice()) {
                                    float value1 = 0.0F;
                                    float value2 = 0.0F;
                                    float value3 = 0.0F;
                                    float value4 = 0.0F;
                                    if (source == 0) {
                                        value1 = data2.getFinalCapital();
                                        value2 = data3.getFinalCapital();
                                        value3 = data1.getFinalCapital();
                                        value4 = data4.getFinalCapital();
                                    } else if (source == 1) {
                                        value1 = data2.getBestAsk();
                                        value2 = data3.getBestAsk();
                                        value3 = data1.getBestBid();
                                        value4 = data4.getBestBid();
                                    } else if (source == 2) {
                                        value1 = computeLegValue(target,
                                                strikePrice, long1);
                                        value2 = computeLegValue(target,
                                                strikePrice, long2);
                                        value3 = computeLegValue(target,
                                                strikePrice, short1);
                                        value4 = computeLegValue(target,
                                                strikePrice, short2);
                                    }
                                    if (value1 < 0.01F || value2 < 0.01F ||
                                            value3 < 0.01F || value4 < 0.01F)
                                        continue;

                                    // The screened leg is the outer-loop one, the lowest strike,
                                    // checked with its own quote.
                                    if (!passesFilter(level, short1.code,
                                            option, target, strikePrice, data1))
                                        continue;

                                    CurveSeries series = new CurveSeries();
                                    series.setSeriesId(mode);
                                    series.setName(name);
                                    series.setInput(target);
                                    // Legs are added in strike order with base each; value3 and
                                    // value4 belong to the first and fourth strikes.
                                    series.addPoint(short1.code, 1, base,
                                            value3, data1.getStrikePrice());
                                    series.addPoint(long1.code, 0, base,
                                            value1, data2.getStrikePrice());
                                    series.addPoint(long2.code, 0, base,
                                            value2, data3.getStrikePrice());
                                    series.addPoint(short2.code, 1, base,
                                            value4, data4.getStrikePrice());

                                    // Example with mode 4's prices: xMax = 100 × (3.30 − 2.70) =
                                    // 60, yMax 60, scale −140, xMin 20.60 and yMin 25.40. The
                                    // positive yMax keeps the series.
                                    series.setXMax((base *
                                            (value3 + value4 - value1 - value2)));

                                    float moveRight = base *
                                            (data2.getStrikePrice() - data1.getStrikePrice());

                                    float[] xValues = new float[6];
                                    float[] yValues = new float[6];

                                    series.setYMax(series.getXMax());
                                    series.setScale(series.getXMax() - moveRight);

                                    series.setXMinValue(data1.getStrikePrice() +
                                            Math.abs(value3 + value4 -
                                                    value1 - value2));
                                    series.setYMin(data4.getStrikePrice() -
                                            Math.abs(value3 + value4 -
                                                    value1 - value2));

                                    // Expiry comes from the second leg and is shared by both
                                    // evaluations.
                                    float sValue = data2.getBusinessDaysToExpiry() / 252.0F;
                                    float inValue = (float) OptionPricer.
                                            blackScholesPrice(target,
                                                    series.getXMinValue(),
                                                    taxRate, sValue, rate);
                                    float outValue = (float) OptionPricer.
                                            blackScholesPrice(target,
                                                    series.getYMin(),
                                                    taxRate, sValue, rate);
                                    float pct = 100 *
                                            Math.abs(outValue - inValue);

                                    series.setPctA(pct);
                                    series.setPctB(pct);
                                    series.setPctC(100 - pct);

                                    // Vertices are the inverse of mode 4: yMax outside the outer
                                    // strikes and scale across the inner pair.
                                    xValues[0] = 0;
                                    yValues[0] = series.getYMax();

                                    xValues[1] = data1.getStrikePrice();
                                    yValues[1] = series.getYMax();

                                    xValues[2] = data2.getStrikePrice();
                                    yValues[2] = series.getScale();

                                    xValues[3] = data3.getStrikePrice();
                                    yValues[3] = series.getScale();

                                    xValues[4] = data4.getStrikePrice();
                                    yValues[4] = series.getYMax();

                                    xValues[5] = target * 10;
                                    yValues[5] = series.getYMax();

                                    series.setXValues(xValues);
                                    series.setYValues(yValues);

                                    if (series.getYMax() > 0.0F)
                                        result.add(series);
                                }// if valid
                            }// if ok
                        }// loop l
                    }// loop k
                }// loop j
            }// loop i

        } else if (mode == 6) {
            // name is looked up as a catalog item and becomes the fixed first leg. The lookup has
            // to succeed, because its code is read without a null check, and the method returns
            // the empty list when that item has no quote.
            Asset long1 = AssetCatalog.getItem(name);
            StockQuote data1;

            if ((data1 = HistoryCache.getInstrument(
                    long1.code)) == null)
                return result;

            for (int i = 0; i < items.size(); i++) {
                StockQuote data2;
                Asset long2 = (Asset) items.get(i);

                if ((data2 = HistoryCache.getInstrument(
                        long2.code)) == null)
                    continue;

                // Only items whose strike is above target are paired.
                if (target >= data2.getStrikePrice())
                    continue;

                boolean option = isOptionCode(long2);
                // The first leg's price is target itself. Only the second leg is priced by source,
                // with source 1 taking its bid.
                float value1 = target;
                float value2 = 0.0F;
                if (source == 0) {
                    value2 = data2.getFinalCapital();
                } else if (source == 1) {
                    value2 = data2.getBestBid();
                } else if (source == 2) {
                    value2 = computeLegValue(target, strikePrice, long2);
                }
                if (value1 < 0.01F || value2 < 0.01F)
                    continue;

                // Unlike modes 0 to 5, the screened leg is the second one, checked with its own
                // quote.
                if (!passesFilter(level, long2.code, option,
                        target, strikePrice, data2))
                    continue;

                CurveSeries series = new CurveSeries();
                series.setSeriesId(mode);
                series.setName(name);
                series.setInput(target);
                series.addPoint(long1.code, 0, base,
                        value1, data1.getStrikePrice());
                series.addPoint(long2.code, 1, base, value2,
                        data2.getStrikePrice());

                // Example: target 30, value2 1.50, strike 32, base 100. xMax = 100 × (1.50 − 30)
                // = -2850 and moveRight is 350. That gives scale -350, yMax 350, xMin 28.50 and a
                // ratio of 5.
                series.setXMax(-((value1 - value2) * base));

                float moveRight = base *
                        (data2.getStrikePrice() - value1 + value2);

                float[] xValues = new float[4];
                float[] yValues = new float[4];

                // scale and yMax are −moveRight and +moveRight, symmetric about zero. xMax is
                // stored but the vertices below do not use it.
                series.setScale(-moveRight);
                series.setYMax(moveRight);
                // xMin is target minus the second price, the point where the payoff line crosses
                // zero.
                series.setXMin(value1 - value2);

                series.setOffset((value2 / value1) * 100);

                // Expiry comes from the second leg. inPct is 100 times the Black-Scholes value at
                // that leg's strike, outPct is the gap to the value at xMin, and nullPct is the
                // rest of 100.
                float sValue = data2.getBusinessDaysToExpiry() / 252.0F;
                float inValue = (float) OptionPricer.
                        blackScholesPrice(target, data2.getStrikePrice(),
                                taxRate, sValue, rate);
                float outValue = (float) OptionPricer.
                        blackScholesPrice(target, series.getXMin(),
                                taxRate, sValue, rate);
                float inPct = 100 * inValue;
                float outPct = 100 * Math.abs(outValue - inValue);
                float nullPct = 100 - inPct - outPct;

                series.setPctA(inPct + outPct);
                series.setPctB(nullPct);
                series.setPctC(outPct);
                series.setPctD(inPct);

                // The first point mirrors the strike about xMin, so 28.50 − (32 − 28.50) gives
                // 25. The line falls symmetrically to -yMax.
                xValues[0] = series.getXMin() -
                        (data2.getStrikePrice() - series.getXMin());
                yValues[0] = -series.getYMax();

                // After the mirrored start, the line passes zero at xMin, reaches yMax at the
                // strike and stays flat to target × 10.
                xValues[1] = series.getXMin();
                yValues[1] = 0.0F;

                xValues[2] = data2.getStrikePrice();
                yValues[2] = series.getYMax();

                xValues[3] = target * 10;
                yValues[3] = series.getYMax();

                series.setXValues(xValues);
                series.setYValues(yValues);

                if (series.getYMax() > 0.0F)
                    result.add(series);
            }// loop i

        } else if (mode == 7) {
            // Same lookup and precondition as mode 6. Here both points are added with 1 as their
            // second argument.
            Asset long1 = AssetCatalog.getItem(name);
            StockQuote data1;

            if ((data1 = HistoryCache.getInstrument(
                    long1.code)) == null)
                return result;

            for (int i = 0; i < items.size(); i++) {
                StockQuote data2;
                Asset long2 = (Asset) items.get(i);

                if ((data2 = HistoryCache.getInstrument(
                        long2.code)) == null)
                    continue;

                // Only items whose strike is below target are paired.
                if (target <= data2.getStrikePrice())
                    continue;

                boolean option = isOptionCode(long2);
                float value1 = target;
                float value2 = 0.0F;
                if (source == 0) {
                    value2 = data2.getFinalCapital();
                } else if (source == 1) {
                    value2 = data2.getBestBid();
                } else if (source == 2) {
                    value2 = computeLegValue(target, strikePrice, long2);
                }
                if (value1 < 0.01F || value2 < 0.01F)
                    continue;

                if (!passesFilter(level, long2.code, option,
                        target, strikePrice, data2))
                    continue;

                CurveSeries series = new CurveSeries();
                series.setSeriesId(mode);
                series.setName(name);
                series.setInput(target);
                series.addPoint(long1.code, 1, base,
                        value1, data1.getStrikePrice());
                series.addPoint(long2.code, 1, base, value2,
                        data2.getStrikePrice());

                // Example: target 30, value2 1.50, strike 28, base 100. xMax is 3150, moveRight
                // is 350 and xMin is 31.50. The last point sits at 31.50 + 3.50 = 35 with -yMax.
                series.setXMax((value1 + value2) * base);

                // moveRight is base times the distance from the strike up to xMin, so scale and
                // yMax again sit symmetrically about zero.
                float moveRight = base * (value1 + value2 - data2.getStrikePrice());

                float[] xValues = new float[4];
                float[] yValues = new float[4];

                series.setScale(-moveRight);
                series.setYMax(moveRight);
                series.setXMin(value1 + value2);

                series.setOffset((value2 / value1) * 100);

                float sValue = data2.getBusinessDaysToExpiry() / 252.0F;
                float inValue = (float) OptionPricer.
                        blackScholesPrice(target, data2.getStrikePrice(),
                                taxRate, sValue, rate);
                float outValue = (float) OptionPricer.
                        blackScholesPrice(target, series.getXMin(),
                                taxRate, sValue, rate);
                // outPct takes |inValue − outValue|, the same magnitude mode 6 computes with the
                // operands swapped.
                float inPct = 100 * inValue;
                float outPct = 100 * Math.abs(inValue - outValue);
                float nullPct = 100 - inPct - outPct;

                series.setPctA(inPct + outPct);
                series.setPctB(nullPct);
                series.setPctC(outPct);
                series.setPctD(inPct);

                // Vertices: flat at yMax up to the strike, through zero at xMin, then down to
                // −yMax at xMin mirrored past the strike.
                xValues[0] = 0;
                yValues[0] = series.getYMax();

                xValues[1] = data2.getStrikePrice();
                yValues[1] = series.getYMax();

                xValues[2] = series.getXMin();
                yValues[2] = 0.0F;

                xValues[3] = series.getXMin() +
                        (series.getXMin() - data2.getStrikePrice());
                yValues[3] = -series.getYMax();

                series.setXValues(xValues);
                series.setYValues(yValues);

                if (series.getYMax() > 0.0F)
                    result.add(series);
            }// loop i
        }
        return result;
    }

    /**
     * Screens one leg per candidate. Levels of 1 or below accept everything. Levels 2, 3 and 4 ask
     * OptionPricer.priceWithGreeks for a PositionState and accept only when getStatus(option)
     * equals 2, 1 and 3 respectively. Levels above 4 still call the pricer but accept whatever it
     * returns, and a null PositionState is always accepted.
     */
    private static boolean passesFilter(int level, String code, boolean option,
                                        float strikeValue, double value,
                                        StockQuote data) {
        boolean result = true;
        if (level > 1) {
            PositionState position;
            // Passes the global scaleCode, the caller's strikeValue, the quote's own strike, the
            // rate and time as fractions, value divided by 100 and the quote's final capital. For
            // example, getRate 12, 126 business days and value 30 pass 0.12, 0.5 and 0.3.
            if ((position = OptionPricer.priceWithGreeks(code, scaleCode,
                    option, strikeValue, data.strikePrice, getRate() / 100.0,
                    data.businessDaysToExpiry / 252.0, value / 100, data.finalCapital)) != null) {
                int status = position.getStatus(option);
                if (level == 2) {
                    if (status != 2)
                        result = false;
                } else if (level == 3) {
                    if (status != 1)
                        result = false;
                } else if (level == 4) {
                    if (status != 3)
                        result = false;
                }
            }
        }

        return result;
    }
}
