/*
 * Holds one robot's trading parameter set and converts it to and from a single text record. The
 * string constructor splits the record into positional fields, 0 to 59, and assigns each to a
 * member, while toString writes the same members in the same order, so a field added or moved must
 * change in both places and in copy. Numbers pass through the MovingAverages parsers, and text and
 * indicator series pass through UiUtils decode and encode. Four adjustment fields use a
 * thousandths form that parseScaled reads back. Any exception during parsing is caught, so members
 * parsed before it keep their values and the rest keep their defaults.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Parameter set that is read from and written to a '!'-separated record.
 * Entries of the tags list are separated by '$' inside their record field.
 **/
final class RobotConfig {
	String label = "";
	String entrySetup = "";
    String exitSetup = "";
    int orderType = 0;
    int stopLossType = 0;
    int stopGainType = 0;
    float stopLossValue = 0;
    float stopGainValue = 0;
    int entryPriceType = 0;
    int exitPriceType = 0;
    int entryAdjustType = 0;
    int exitAdjustType = 0;
    float entryAdjust = 0;
    float exitAdjust = 0;
    int expenseType = 0;
    float expenseValue = 0;
    /**
     * Defaults apply whenever a record omits or leaves empty a field. This one is position 17,
     * which toString writes multiplied by 100, so 100000 becomes "10000000".
     */
    float initialCapital = 100000;
    float sizingValue = 100;
    int simultaneousPositions = 1;
    boolean endOfDay = false;
    boolean sameCandle = false;
    boolean useMaxCandles = false;
    int maxCandles = 10;

    /**
     * Raw list that toString casts element by element to String, so only String entries may be
     * added. It stays null when a record has no tags, and copy also leaves it null for an empty
     * list.
     */
    ArrayList tags = null;

    /**
     * Built by MovingAverages.createSeries from the decoded text at positions 28, 29 and 56 to 59.
     * toString writes each one's own toString, encoded, and leaves the field empty when it is
     * null.
     */
    ChartSeries entryPriceIndicator = null;
    ChartSeries exitPriceIndicator = null;
    ChartSeries stopLossIndicator = null;
    ChartSeries stopGainIndicator = null;
    ChartSeries shortStopLossIndicator = null;
    ChartSeries shortStopGainIndicator = null;
    /**
     * Positions 30 to 32 are stored and written as plain integers with no scaling.
     */
    int hitCount = 0;
    int missCount = 0;
    int streak = 0;
    int priceType = 0;
    int spread = 0;
    int candleTime = 0;
    /**
     * Position 50, which is kept when that field is missing or empty.
     */
    int retention = 120;

    RobotConfig() {
    }

    /**
     * Builds the set from a record produced by toString. A null record leaves every member at its
     * default.
     */
    RobotConfig(String s) {
        try {
            if (s == null) return;
            // Mapping '!' to '@' before splitting makes both characters field separators.
            // String.split drops trailing empty strings, so a record ending in empty fields yields
            // a shorter array and those members keep their defaults.
            String[] st = s.replace("!", "@").split("@");
            int idx = 0;
            while (st != null) {
                // The loop ends only through this break once every split field has been visited.
                if (idx >= st.length) break;
                // Empty fields are skipped and keep the default. For example, in "3!!x" position 1
                // is empty, so label stays "" and exitSetup is untouched.
                if (st[idx] != null && st[idx].length() > 0) {
                    // Each branch binds one position to one member. Positions 13, 14, 33 and 34 go
                    // through parseScaled, and text and indicator positions go through
                    // UiUtils.decode.
                    if (idx == 0) kind = MovingAverages.getInteger(st[idx]);
                    else if (idx == 1) label = UiUtils.decode(st[idx]);
                    else if (idx == 2) entrySetup = UiUtils.decode(st[idx]);
                    else if (idx == 3) exitSetup = UiUtils.decode(st[idx]);
                    else if (idx == 4) orderType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 5) stopLossType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 6) stopGainType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 7) stopLossValue = MovingAverages.getFloat(st[idx]);
                    else if (idx == 8) stopGainValue = MovingAverages.getFloat(st[idx]);
                    else if (idx == 9) entryPriceType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 10) exitPriceType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 11) entryAdjustType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 12) exitAdjustType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 13) entryAdjust = parseScaled(st[idx]);
                    else if (idx == 14) exitAdjust = parseScaled(st[idx]);
                    else if (idx == 15) expenseType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 16) expenseValue = MovingAverages.getFloat(st[idx]);
                    else if (idx == 17) initialCapital = MovingAverages.getFloat(st[idx]);
                    else if (idx == 18) sizingType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 19) sizingValue = MovingAverages.getFloat(st[idx]);
                    else if (idx == 20) simultaneousPositions = MovingAverages.getInteger(st[idx]);
                    else if (idx == 21) endOfDay = MovingAverages.getBoolean(st[idx]);
                    else if (idx == 22) useMaxCandles = MovingAverages.getBoolean(st[idx]);
                    else if (idx == 23) maxCandles = MovingAverages.getInteger(st[idx]);
                    else if (idx == 24) {
                        if (st[idx] != null && st[idx].length() > 0) {
                            String[] tmp;
                            // Tags were written each followed by '$', so "A$B$" splits to
                            // ["A","B"]. In "A$$B" the empty middle piece is skipped, which gives
                            // ["A","B"] as well.
                            if ((tmp = st[idx].replace("$", "@").split("@")) != null && tmp.length > 0) {
                                // The list is replaced only when the tag field is non-empty, so a
                                // record with no tags leaves tags null.
                                tags = new ArrayList(tmp.length);
                                for (int i = 0; i < tmp.length; i++) {
                                    if (tmp[i] != null && tmp[i].length() > 0) tags.add(tmp[i]);
                                }
                            }
                        }
                    } else if (idx == 25) periodIndex = MovingAverages.getInteger(st[idx]);
                    else if (idx == 26) periodCount = MovingAverages.getInteger(st[idx]);
                    else if (idx == 27) sameCandle = MovingAverages.getBoolean(st[idx]);
                    else if (idx == 28) entryPriceIndicator = MovingAverages.createSeries(UiUtils.decode(st[idx]));
                    else if (idx == 29) exitPriceIndicator = MovingAverages.createSeries(UiUtils.decode(st[idx]));
                    else if (idx == 30) hitCount = MovingAverages.getInteger(st[idx]);
                    else if (idx == 31) missCount = MovingAverages.getInteger(st[idx]);
                    else if (idx == 32) streak = MovingAverages.getInteger(st[idx]);
                    else if (idx == 33) stopLossFactor = parseScaled(st[idx]);
                    else if (idx == 34) stopGainFactor = parseScaled(st[idx]);
                    else if (idx == 35) shortEntrySetup = UiUtils.decode(st[idx]);
                    else if (idx == 36) shortExitSetup = UiUtils.decode(st[idx]);
                    else if (idx == 37) firstProfit = MovingAverages.getBoolean(st[idx]);
                    else if (idx == 38) startTime = MovingAverages.getInteger(st[idx]);
                    else if (idx == 39) endTime = MovingAverages.getInteger(st[idx]);
                    else if (idx == 40) maxProfit = MovingAverages.getFloat(st[idx]);
                    else if (idx == 41) maxLoss = MovingAverages.getFloat(st[idx]);
                    else if (idx == 42) mode = MovingAverages.getInteger(st[idx]);
                    else if (idx == 43) threshold = MovingAverages.getFloat(st[idx]);
                    else if (idx == 44) ceiling = MovingAverages.getFloat(st[idx]);
                    else if (idx == 45) floor = MovingAverages.getFloat(st[idx]);
                    else if (idx == 46) brokerCode = MovingAverages.getInteger(st[idx]);
                    else if (idx == 47) priceType = MovingAverages.getInteger(st[idx]);
                    else if (idx == 48) spread = MovingAverages.getInteger(st[idx]);
                    else if (idx == 49) candleTime = MovingAverages.getInteger(st[idx]);
                    else if (idx == 50) retention = MovingAverages.getInteger(st[idx]);
                    else if (idx == 51) enabledFlag = MovingAverages.getBoolean(st[idx]);
                    else if (idx == 52) note = UiUtils.decode(st[idx]);
                    else if (idx == 53) closeTime = MovingAverages.getInteger(st[idx]);
                    else if (idx == 54) maxTrades = MovingAverages.getInteger(st[idx]);
                    else if (idx == 55) useCurrentPrice = MovingAverages.getBoolean(st[idx]);
                    else if (idx == 56) stopLossIndicator = MovingAverages.createSeries(UiUtils.decode(st[idx]));
                    else if (idx == 57) stopGainIndicator = MovingAverages.createSeries(UiUtils.decode(st[idx]));
                    else if (idx == 58) shortStopLossIndicator = MovingAverages.createSeries(UiUtils.decode(st[idx]));
                    else if (idx == 59) shortStopGainIndicator = MovingAverages.createSeries(UiUtils.decode(st[idx]));
                }
                // The index advances for empty fields too, which keeps later positions aligned
                // with toString's order.
                idx++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reverses the scaled encoding toString uses for entryAdjust, exitAdjust, stopLossFactor and stopGainFactor. 'n'
     * stands for a minus sign, and the value is divided by 1000; "n1500" gives -1.5. Unparseable
     * input yields 1.0, not 0.
     */
    private static float parseScaled(String v) {
        float result = 1.0f;
        try {
            // Null input also lands in the catch and yields the 1.0 fallback. That fallback equals
            // the default of stopLossFactor and stopGainFactor, but not of entryAdjust and
            // exitAdjust, which default to 0.
            result = Float.parseFloat(v.replace("n", "-")) / 1000.0f;
        } catch (Exception ex) {
        }
        return result;
    }

    /** Copy */
    public final RobotConfig copy() {
        // Starts from the default constructor and then assigns every member. A member missing here
        // would silently take its default in the copy.
        RobotConfig x = new RobotConfig();
        x.label = label;
        x.kind = kind;
        x.orderType = orderType;
        x.periodIndex = periodIndex;
        x.expenseValue = expenseValue;
        x.stopLossValue = stopLossValue;
        x.stopGainValue = stopGainValue;
        x.periodCount = periodCount;
        x.exitSetup = exitSetup;
        x.expenseType = expenseType;
        x.sizingType = sizingType;
        x.simultaneousPositions = simultaneousPositions;
        x.entrySetup = entrySetup;
        x.stopLossType = stopLossType;
        x.stopGainType = stopGainType;
        x.initialCapital = initialCapital;
        x.exitPriceType = exitPriceType;
        x.sizingValue = sizingValue;
        x.stopLossFactor = stopLossFactor;
        x.stopGainFactor = stopGainFactor;
        x.entryPriceType = entryPriceType;
        x.exitAdjust = exitAdjust;
        x.endOfDay = endOfDay;
        x.entryAdjust = entryAdjust;
        x.sameCandle = sameCandle;
        x.useMaxCandles = useMaxCandles;
        x.firstProfit = firstProfit;
        x.maxCandles = maxCandles;
        // The price indicators are assigned by reference, so the copy shares those objects. The
        // other four rules get their own instances further down.
        x.exitPriceIndicator = exitPriceIndicator;
        x.exitAdjustType = exitAdjustType;
        x.entryPriceIndicator = entryPriceIndicator;
        x.entryAdjustType = entryAdjustType;
        x.streak = streak;
        x.hitCount = hitCount;
        x.missCount = missCount;
        x.shortExitSetup = shortExitSetup;
        x.shortEntrySetup = shortEntrySetup;
        // The list is new but its String elements are shared, so adding to or removing from one
        // list does not affect the other.
        if (tags != null && tags.size() > 0) {
            x.tags = new ArrayList(tags.size());
            for (int i = 0; i < tags.size(); i++) {
                x.tags.add(tags.get(i));
            }
        }
        x.maxProfit = maxProfit;
        x.maxLoss = maxLoss;
        x.startTime = startTime;
        x.endTime = endTime;
        x.closeTime = closeTime;
        x.mode = mode;
        x.threshold = threshold;
        x.ceiling = ceiling;
        x.floor = floor;
        x.enabledFlag = enabledFlag;
        x.note = note;
        x.brokerCode = brokerCode;
        x.maxTrades = maxTrades;
        x.priceType = priceType;
        x.spread = spread;
        x.useCurrentPrice = useCurrentPrice;
        x.retention = retention;
        x.candleTime = candleTime;
        // Unlike the price indicators, these rules are duplicated with newInstance so the copy
        // does not share them.
        if (stopLossIndicator != null) x.stopLossIndicator = stopLossIndicator.newInstance();
        if (stopGainIndicator != null) x.stopGainIndicator = stopGainIndicator.newInstance();
        if (shortStopLossIndicator != null) x.shortStopLossIndicator = shortStopLossIndicator.newInstance();
        if (shortStopGainIndicator != null) x.shortStopGainIndicator = shortStopGainIndicator.newInstance();
        return x;
    }

    /** To string */
    @Override
    public final String toString() {
        // The initial capacity is only a hint, and the buffer grows as the 60 fields are appended.
        StringBuffer text = new StringBuffer(128);
        // Position 0, which the constructor reads back into kind.
        text.append(kind);
        text.append("!");
        text.append(UiUtils.encode(label));
        text.append("!");
        text.append(UiUtils.encode(entrySetup));
        text.append("!");
        text.append(UiUtils.encode(exitSetup));
        text.append("!");
        text.append(orderType);
        text.append("!");
        text.append(stopLossType);
        text.append("!");
        text.append(stopGainType);
        text.append("!");
        // Formats as a whole number with no decimals and writes a minus sign as 'n'. For example,
        // stopLossValue -0.5 becomes "n50".
        text.append(String.format("%1.0f", stopLossValue * 100).replace("-", "n"));
        text.append("!");
        // stopGainValue uses the same hundredths form as stopLossValue.
        text.append(String.format("%1.0f", stopGainValue * 100).replace("-", "n"));
        text.append("!");
        text.append(entryPriceType);
        text.append("!");
        text.append(exitPriceType);
        text.append("!");
        text.append(entryAdjustType);
        text.append("!");
        text.append(exitAdjustType);
        text.append("!");
        // These four fields are scaled by 1000 so they match parseScaled. entryAdjust 0.25 becomes
        // "250", which reads back as 0.25. Anything finer than 0.001 is rounded away.
        text.append(String.format("%1.0f", entryAdjust * 1000).replace("-", "n"));
        text.append("!");
        text.append(String.format("%1.0f", exitAdjust * 1000).replace("-", "n"));
        text.append("!");
        text.append(expenseType);
        text.append("!");
        // expenseValue, initialCapital and sizingValue are written in hundredths. For example,
        // sizingValue 100 becomes "10000".
        text.append(String.format("%1.0f", expenseValue * 100).replace("-", "n"));
        text.append("!");
        text.append(String.format("%1.0f", initialCapital * 100).replace("-", "n"));
        text.append("!");
        text.append(sizingType);
        text.append("!");
        text.append(String.format("%1.0f", sizingValue * 100).replace("-", "n"));
        text.append("!");
        text.append(simultaneousPositions);
        text.append("!");
        // Booleans are written as "1" or "0" and read back through MovingAverages.getBoolean.
        if (endOfDay == true) {
            text.append("1");
        } else {
            text.append("0");
        }
        text.append("!");
        if (useMaxCandles == true) {
            text.append("1");
        } else {
            text.append("0");
        }
        text.append("!");
        text.append(maxCandles);
        text.append("!");
        // Each tag is followed by '$', so ["A","B"] is written as "A$B$". A null or empty list
        // leaves the field empty.
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                text.append((String) tags.get(i));
                text.append("$");
            }
        }
        text.append("!");
        text.append(periodIndex);
        text.append("!");
        text.append(periodCount);
        text.append("!");
        if (sameCandle == true) {
            text.append("1");
        } else {
            text.append("0");
        }
        text.append("!");
        // A null indicator leaves an empty field, which the constructor skips, so the rebuilt set
        // also has null there.
        if (entryPriceIndicator != null) text.append(UiUtils.encode(entryPriceIndicator.toString()));
        text.append("!");
        if (exitPriceIndicator != null) text.append(UiUtils.encode(exitPriceIndicator.toString()));
        text.append("!");
        text.append(hitCount);
        text.append("!");
        text.append(missCount);
        text.append("!");
        text.append(streak);
        text.append("!");
        // The factors share the thousandths form with entryAdjust and exitAdjust, so the default
        // 1.0 is written as "1000" and parseScaled turns it back into 1.0.
        text.append(String.format("%1.0f", stopLossFactor * 1000).replace("-", "n"));
        text.append("!");
        text.append(String.format("%1.0f", stopGainFactor * 1000).replace("-", "n"));
        text.append("!");
        text.append(UiUtils.encode(this.shortEntrySetup));
        text.append("!");
        text.append(UiUtils.encode(shortExitSetup));
        text.append("!");
        if (firstProfit == true) {
            text.append("1");
        } else {
            text.append("0");
        }
        text.append("!");
        text.append(startTime);
        text.append("!");
        text.append(endTime);
        text.append("!");
        // maxProfit, maxLoss, threshold, ceiling and floor are written in hundredths, with a minus
        // sign written as 'n'.
        text.append(String.format("%1.0f", maxProfit * 100).replace("-", "n"));
        text.append("!");
        text.append(String.format("%1.0f", maxLoss * 100).replace("-", "n"));
        text.append("!");
        text.append(mode);
        text.append("!");
        text.append(String.format("%1.0f", threshold * 100).replace("-", "n"));
        text.append("!");
        text.append(String.format("%1.0f", ceiling * 100).replace("-", "n"));
        text.append("!");
        text.append(String.format("%1.0f", floor * 100).replace("-", "n"));
        text.append("!");
        text.append(brokerCode);
        text.append("!");
        text.append(priceType);
        text.append("!");
        text.append(spread);
        text.append("!");
        text.append(candleTime);
        text.append("!");
        text.append(retention);
        text.append("!");
        if (enabledFlag == true) {
            text.append("1");
        } else {
            text.append("0");
        }
        text.append("!");
        text.append(UiUtils.encode(note));
        text.append("!");
        text.append(closeTime);
        text.append("!");
        text.append(maxTrades);
        text.append("!");
        if (useCurrentPrice == true) {
            text.append("1");
        } else {
            text.append("0");
        }
        text.append("!");
        if (stopLossIndicator != null) text.append(UiUtils.encode(stopLossIndicator.toString()));
        text.append("!");
        if (stopGainIndicator != null) text.append(UiUtils.encode(stopGainIndicator.toString()));
        text.append("!");
        if (shortStopLossIndicator != null) text.append(UiUtils.encode(shortStopLossIndicator.toString()));
        text.append("!");
        // The last field, position 59, gets no trailing '!', so the record has 59 separators
        // between 60 fields.
        if (shortStopGainIndicator != null) text.append(UiUtils.encode(shortStopGainIndicator.toString()));
        return text.toString();
    }

    @Override
    public final Object clone() {
        // Delegates to copy instead of Object.clone, so it throws no CloneNotSupportedException
        // and gives the same sharing of the price indicators.
        return copy();
    }

    /** Kind */
    int kind = 0;
    /** Rank */
    int periodIndex = 0;
    /** Level */
    int periodCount = 0;
    /** Counter */
    int sizingType = 0;

    /**
     * These four private members are set only by the string constructor or by copy, at positions
     * 42, 44, 45 and 43.
     */
    private int mode = 0;
    private float ceiling = 0;
    private float floor = 0;
    /**
     * The default is -1, not 0, and it is replaced only when position 46 is present and non-empty.
     */
    int brokerCode = -1;
    boolean enabledFlag = false;
    String note = "";
    int closeTime = 0;
    int maxTrades = 0;
    private float threshold = 0;
    /**
     * Defaults to true, so a record whose position 55 is missing or empty keeps this member true.
     */
    boolean useCurrentPrice = true;

    /**
     * Both factors default to 1.0, and toString writes them at positions 33 and 34 in thousandths.
     */
    float stopLossFactor = 1.0f;
    float stopGainFactor = 1.0f;
    String shortEntrySetup = "";
    String shortExitSetup = "";
    boolean firstProfit = false;
    int startTime = 0;
    int endTime = 0;
    float maxProfit = 0;
    float maxLoss = 0;
}
