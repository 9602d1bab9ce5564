/*
 * Holds a named set of comparison rules. It parses the set from a plus-separated text form and
 * writes it back, and it evaluates the set over a bar series into per-bar true/false flags and
 * optional values. The string constructor fills label, mode, a list of Rule entries and eight
 * group flags. bind pushes a timeframe into every rule and its series. evaluate sets up each
 * rule's series, compares the two sides bar by bar, maps each rule's results onto the preloaded
 * bars by timestamp, and combines rules by group according to mode and flags. firstSymbol, hasData
 * and hasMismatch inspect the rules' series without evaluating them, and equality, hashing and
 * ordering all rest on toString.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

final class IndicatorConfig implements Comparable {
    /**
     * Display text, stored decoded and passed through UiUtils.encode when written. It takes part
     * in equals, hashCode and compareTo but not in getEncoded.
     */
    String label;
    /**
     * Controls how group results combine in evaluate. With 0, every group must pass, and a bar
     * fails as soon as a group-0 rule is false. With 1, a bar passes as soon as any group-0 rule
     * is true, and otherwise one group must pass. Any other value needs one group to pass.
     */
    int mode;
    /**
     * Rule objects in evaluation order. This is null when no rules field was parsed, or an empty
     * list when that field was empty, so every reader checks both null and size.
     */
    ArrayList entries;
    /**
     * Eight switches: flags[i] lets rule group i+1 pass when at least one of its rules holds,
     * instead of all of them, and group 0 has no switch. Null unless the spec carried at least
     * five flag characters.
     */
    boolean[] flags;
    /**
     * Tag and unit are optional texts, written as the fifth and sixth fields only when either one
     * is non-empty.
     */
    String tag;
    String unit;
    /**
     * Filled by the first getEncoded call. Nothing in this class resets it, so later changes to
     * mode or entries are not reflected in it.
     */
    private String encodedCache;

    /**
     * Empty config with no rules and no flags; copy builds its result from this and then sets
     * fields one by one.
     */
    IndicatorConfig() {
        this.label = "";
        this.tag = null;
        this.unit = null;
        this.mode = 0;
        this.flags = null;
        this.entries = null;
        this.encodedCache = null;
    }

    /**
     * Parses the text that toString produces: fields separated by '+', where the third field holds
     * Rule specs separated by '-'. For example, "x+1+a-b-+11000000" gives mode 1, two Rule entries
     * built from "a" and "b", and flags[0] and flags[1] set. Any exception is swallowed, leaving
     * the fields parsed so far and defaults for the rest.
     */
    IndicatorConfig(String spec) {
        this.label = "";
        this.tag = null;
        this.unit = null;
        this.mode = 0;
        this.flags = null;
        this.entries = null;
        this.encodedCache = null;
        try {
            String[] parts;
            // '+' is turned into '@' so that a single split breaks the fields. split never returns
            // null, so only a null spec returns early with all defaults.
            if (spec == null || (parts = spec.replace("+", "@").split("@")) == null) {
                return;
            }
            if (parts.length > 0) {
                // The label is kept decoded here; toString encodes it again.
                this.label = UiUtils.decode(parts[0]);
            }
            if (parts.length > 1) {
                // A mode that is not a number is ignored and mode stays 0.
                try {
                    this.mode = Integer.parseInt(parts[1]);
                } catch (Exception e) {
                }
            }
            String[] subParts;
            // Dashes become '@' for the same single split. The dash toString adds after every rule
            // leaves no trailing empty item, because split drops trailing empty strings, and empty
            // items in between are skipped below. An empty rules field still creates an empty list
            // rather than null.
            if (parts.length > 2 && (subParts = parts[2].replace("-", "@").split("@")) != null && subParts.length > 0) {
                this.entries = new ArrayList(subParts.length);
                int i = 0;
                while (i < subParts.length) {
                    if (subParts[i] != null && subParts[i].length() > 0) {
                        this.entries.add(new Rule(subParts[i]));
                    }
                    i++;
                }
            }
            // Fewer than five characters leave flags null. The character at position i sets
            // flags[i] to whether it is '1', so positions past the end of the string stay false.
            if (parts.length > 3 && parts[3].length() >= 5) {
                this.flags = new boolean[8];
                this.flags[5] = false;
                this.flags[6] = false;
                this.flags[7] = false;
                int i2 = 0;
                while (i2 < parts[3].length()) {
                    if (parts[3].charAt(i2) == '1') {
                        this.flags[i2] = true;
                    } else {
                        this.flags[i2] = false;
                    }
                    i2++;
                }
            }
            // Tag and unit exist only when toString found one of them non-empty.
            if (parts.length > 4) {
                this.tag = UiUtils.decode(parts[4]);
            }
            if (parts.length > 5) {
                this.unit = UiUtils.decode(parts[5]);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Assigns the timeframe and custom value to every rule and calls setup with an empty asset on
     * each of the rule's six series slots that is set. evaluate later calls setup again with the
     * real asset, and with useCustom it compares these stored values against its own arguments to
     * choose the bars a rule reads.
     */
    final void bind(TimeFrame periodicity, int customParam) {
        if (this.entries != null && this.entries.size() > 0) {
            for (int i = 0; i < this.entries.size(); i++) {
                Rule r = (Rule) this.entries.get(i);
                r.periodicity = periodicity;
                r.customValue = customParam;
                if (r.leftIndicator != null) {
                    r.leftIndicator.setup("", periodicity, customParam);
                }
                if (r.rightIndicator != null) {
                    r.rightIndicator.setup("", periodicity, customParam);
                }
                if (r.leftLine != null) {
                    r.leftLine.setup("", periodicity, customParam);
                }
                if (r.rightLine != null) {
                    r.rightLine.setup("", periodicity, customParam);
                }
                if (r.leftLevel != null) {
                    r.leftLevel.setup("", periodicity, customParam);
                }
                if (r.rightLevel != null) {
                    r.rightLevel.setup("", periodicity, customParam);
                }
            }
        }
    }

    /**
     * True as soon as any series slot of any rule passes PriceSeries.isBrickChart, checking slots
     * in the same order as firstSymbol. False when there are no rules.
     */
    final boolean hasData() {
        boolean result = false;
        if (this.entries == null || this.entries.size() <= 0) {
            return false;
        }
        // The loop condition stops at the first rule that yields a match.
        for (int i = 0; i < this.entries.size() && !result; i++) {
            Rule r = (Rule) this.entries.get(i);
            result = PriceSeries.isBrickChart(r.leftIndicator);
            if (!result) {
                result = PriceSeries.isBrickChart(r.rightIndicator);
            }
            if (!result) {
                result = PriceSeries.isBrickChart(r.leftLine);
            }
            if (!result) {
                result = PriceSeries.isBrickChart(r.rightLine);
            }
            if (!result) {
                result = PriceSeries.isBrickChart(r.leftLevel);
            }
            if (!result) {
                result = PriceSeries.isBrickChart(r.rightLevel);
            }
        }
        return result;
    }

    /**
     * Reports whether some rule side is not tied to the symbol firstSymbol returns. For each side,
     * the code looks for a PriceSeries in the order indicator, line, level and compares its
     * toParamString with that symbol. A side whose indicator is not a PriceSeries and has no line,
     * or whose line is not a PriceSeries and has no level, counts as a mismatch. False when there
     * are no rules or no symbol.
     */
    final boolean hasMismatch() {
        boolean result = false;
        if (this.entries == null || this.entries.size() <= 0) {
            return false;
        }
        String symbol = firstSymbol();
        if (symbol == null) {
            return false;
        }
        for (int i = 0; i < this.entries.size() && !result; i++) {
            Rule r = (Rule) this.entries.get(i);
            if (r.leftIndicator != null) {
                if (r.leftIndicator instanceof PriceSeries) {
                    result = !symbol.equals(PriceSeries.toParamString(r.leftIndicator));
                } else if (r.leftLine == null) {
                    result = true;
                } else if (r.leftLine instanceof PriceSeries) {
                    result = !symbol.equals(PriceSeries.toParamString(r.leftLine));
                } else if (r.leftLevel == null) {
                    result = true;
                } else {
                    result = !symbol.equals(PriceSeries.toParamString(r.leftLevel));
                }
            }
            // The right side is checked only while the left side has not already reported a
            // mismatch; a side with no indicator is skipped.
            if (!result && r.rightIndicator != null) {
                if (r.rightIndicator instanceof PriceSeries) {
                    result = !symbol.equals(PriceSeries.toParamString(r.rightIndicator));
                } else if (r.rightLine == null) {
                    result = true;
                } else if (r.rightLine instanceof PriceSeries) {
                    result = !symbol.equals(PriceSeries.toParamString(r.rightLine));
                } else if (r.rightLevel == null) {
                    result = true;
                } else {
                    result = !symbol.equals(PriceSeries.toParamString(r.rightLevel));
                }
            }
        }
        return result;
    }

    /**
     * Scans rules in order, and within each rule the slots left indicator, right indicator, left
     * line, right line, left level, right level. It returns toParamString of the first slot that
     * isBrickChart accepts. If that param string is null, the scan goes on. Null when there are no
     * rules or no match.
     */
    final String firstSymbol() {
        String result = null;
        if (this.entries == null || this.entries.size() <= 0) {
            return null;
        }
        for (int i = 0; i < this.entries.size() && result == null; i++) {
            Rule r = (Rule) this.entries.get(i);
            if (PriceSeries.isBrickChart(r.leftIndicator)) {
                result = PriceSeries.toParamString(r.leftIndicator);
            }
            if (result == null && PriceSeries.isBrickChart(r.rightIndicator)) {
                result = PriceSeries.toParamString(r.rightIndicator);
            }
            if (result == null && PriceSeries.isBrickChart(r.leftLine)) {
                result = PriceSeries.toParamString(r.leftLine);
            }
            if (result == null && PriceSeries.isBrickChart(r.rightLine)) {
                result = PriceSeries.toParamString(r.rightLine);
            }
            if (result == null && PriceSeries.isBrickChart(r.leftLevel)) {
                result = PriceSeries.toParamString(r.leftLevel);
            }
            if (result == null && PriceSeries.isBrickChart(r.rightLevel)) {
                result = PriceSeries.toParamString(r.rightLevel);
            }
        }
        return result;
    }

    /**
     * Makes the rules read preloaded directly when some series yields a symbol, and otherwise load
     * bars for the asset through HistoryCache.
     */
    final MovingAverages evaluate(String asset, TimeFrame periodicity, int customParam, boolean useCustom, ArrayList preloaded) {
        return evaluate(asset, periodicity, customParam, useCustom, preloaded, firstSymbol() != null);
    }

    /**
     * Returns one MovingAverages whose flags array has one slot per preloaded bar, plus a values
     * array of the same length when any rule has a non-zero extra. Each rule is first evaluated on
     * its own bar list, then its per-bar results are mapped onto preloaded by timestamp, and
     * finally rules are combined per bar by group. Returns null when there are no rules, no
     * preloaded bars or no bars to build from. An exception is swallowed, and whatever result held
     * at that point is returned.
     */
    final MovingAverages evaluate(String asset, TimeFrame periodicity, int customParam, boolean useCustom, ArrayList preloaded, boolean symbolBarsOnly) {
        ArrayList buildedBars;
        MovingAverages result = null;
        try {
            if (this.entries == null || this.entries.size() == 0) {
                return null;
            }
            if (preloaded == null || preloaded.size() == 0) {
                return null;
            }
            // With symbolBarsOnly, every rule reads preloaded itself, so its results later copy
            // across index for index without timestamp mapping.
            if (symbolBarsOnly) {
                buildedBars = preloaded;
            } else {
                // Otherwise bars for the asset at the call's own timeframe come from HistoryCache
                // and serve every rule that uses that timeframe.
                buildedBars = HistoryCache.fetchBars(asset, periodicity, customParam, false);
            }
            if (buildedBars == null || buildedBars.size() == 0) {
                return null;
            }
            // Rows are rules and columns are preloaded bars; a rule that is skipped keeps an
            // all-false row.
            boolean[][] nandeqs = new boolean[this.entries.size()][preloaded.size()];
            double[][] vals = null;
            boolean collectVals = false;
            // Values are gathered only if some rule asks for them through extra; otherwise vals
            // stays null and result.values is never created.
            for (int q = 0; q < this.entries.size() && !collectVals; q++) {
                Rule r = (Rule) this.entries.get(q);
                if (r.extra != 0) {
                    collectVals = true;
                }
            }
            if (collectVals) {
                vals = new double[this.entries.size()][preloaded.size()];
            }
            for (int b = 0; b < this.entries.size(); b++) {
                boolean[] eqs;
                Rule r2 = (Rule) this.entries.get(b);
                ChartSeries left = r2.leftIndicator;
                ChartSeries right = r2.rightIndicator;
                ChartSeries leftLine = r2.leftLine;
                ChartSeries rightLine = r2.rightLine;
                PriceSeries leftLevel = r2.leftLevel;
                PriceSeries rightLevel = r2.rightLevel;
                if (left != null) {
                    // Each series is positioned by its side's shift before setup, so the left and
                    // right sides can read different bar offsets.
                    left.setCurrentIndex(r2.leftShift);
                    left.setup(asset, periodicity, customParam);
                }
                if (right != null) {
                    right.setCurrentIndex(r2.rightShift);
                    right.setup(asset, periodicity, customParam);
                }
                if (leftLine != null) {
                    leftLine.setCurrentIndex(r2.leftShift);
                    leftLine.setup(asset, periodicity, customParam);
                }
                if (rightLine != null) {
                    rightLine.setCurrentIndex(r2.rightShift);
                    rightLine.setup(asset, periodicity, customParam);
                }
                if (leftLevel != null) {
                    leftLevel.setCurrentIndex(r2.leftShift);
                    leftLevel.setup(asset, periodicity, customParam);
                }
                if (rightLevel != null) {
                    rightLevel.setCurrentIndex(r2.rightShift);
                    rightLevel.setup(asset, periodicity, customParam);
                }
                // After setup, levels and any line or indicator that is a PriceSeries are switched
                // to useIndex.
                if (leftLevel != null) {
                    leftLevel.useIndex = true;
                }
                if (rightLevel != null) {
                    rightLevel.useIndex = true;
                }
                if (leftLine != null && (leftLine instanceof PriceSeries)) {
                    ((PriceSeries) leftLine).useIndex = true;
                }
                if (rightLine != null && (rightLine instanceof PriceSeries)) {
                    ((PriceSeries) rightLine).useIndex = true;
                }
                if (left != null && (left instanceof PriceSeries)) {
                    ((PriceSeries) left).useIndex = true;
                }
                if (right != null && (right instanceof PriceSeries)) {
                    ((PriceSeries) right).useIndex = true;
                }
                ArrayList extraList;
                // Chooses the bars this rule reads. That is preloaded when symbolBarsOnly is set,
                // the rule's own timeframe when useCustom is set and that timeframe differs from
                // the call's, and otherwise the bars built above. A rule whose own bars cannot be
                // fetched is skipped, with its row left false.
                if (symbolBarsOnly) {
                    extraList = preloaded;
                } else if (useCustom) {
                    if (r2.periodicity == periodicity && r2.customValue == customParam) {
                        extraList = buildedBars;
                    } else {
                        extraList = HistoryCache.fetchBars(asset, r2.periodicity, r2.customValue, false);
                        if (extraList == null) {
                            continue;
                        }
                    }
                } else {
                    extraList = buildedBars;
                }
                // listMain is the bar list whose dates match this rule's results. It switches to a
                // line's output list when that line produced one, preferring the left side.
                ArrayList listMain = extraList;
                boolean listMainFromLeft = false;
                if (left != null) {
                    left.setExtra(extraList);
                    // Without a line, the indicator reads the bars directly. With a line, the
                    // chain runs level, then line, then indicator, and the level's output replaces
                    // extraList, which the right side also reads later. The indicator then takes
                    // the line's list output or, failing that, one row of the line's float or
                    // double matrix chosen by its source index, falling back to row 0 when that
                    // index is out of range.
                    if (leftLine == null) {
                        left.setValueList(extraList);
                    } else {
                        if (leftLevel != null) {
                            leftLevel.setValueList(extraList);
                            extraList = leftLevel.getValues();
                        }
                        leftLine.setExtra(extraList);
                        leftLine.setValueList(extraList);
                        if (leftLine.getValues() != null) {
                            left.setExtra(leftLine.getValues());
                            left.setValueList(leftLine.getValues());
                            listMain = leftLine.getValues();
                            listMainFromLeft = true;
                        } else if (leftLine.getFloatData() != null) {
                            int index = leftLine.getSourceIndex();
                            float[][] floats = leftLine.getFloatData();
                            if (index < 0 || index > floats.length - 1) {
                                index = 0;
                            }
                            left.setFloatValues(floats[index]);
                        } else if (leftLine.getDoubleData() != null) {
                            int index2 = leftLine.getSourceIndex();
                            double[][] doubles = leftLine.getDoubleData();
                            if (index2 < 0 || index2 > doubles.length - 1) {
                                index2 = 0;
                            }
                            left.setDoubleValues(doubles[index2]);
                        }
                    }
                }
                if (right != null) {
                    right.setExtra(extraList);
                    if (rightLine == null) {
                        int index5 = 0;
                        float[][] floats3 = null;
                        double[][] doubles3 = null;
                        // A non-price right indicator compared against a price left one reads the
                        // left series' output list rather than the bars.
                        if (left != null && (left instanceof PriceSeries) && !(right instanceof PriceSeries)) {
                            extraList = left.getValues();
                        }
                        // source kinds above 4 pick a column of the left indicator's output
                        if (left != null && !(left instanceof PriceSeries) && right.getSourceIndex() > 4) {
                            // For example, source index 7 selects row 2 of the left matrix; if
                            // that matrix has only two rows, the index falls back to 0.
                            index5 = right.getSourceIndex() - 5;
                            if (left.getFloatData() != null) {
                                floats3 = left.getFloatData();
                                if (index5 < 0 || index5 > floats3.length - 1) {
                                    index5 = 0;
                                }
                            } else if (left.getDoubleData() != null) {
                                doubles3 = left.getDoubleData();
                                if (index5 < 0 || index5 > doubles3.length - 1) {
                                    index5 = 0;
                                }
                            }
                            // Clearing extraList makes the matrix row take precedence over the
                            // list in the branch below.
                            if (floats3 != null || doubles3 != null) {
                                extraList = null;
                            }
                        }
                        if (extraList != null) {
                            right.setValueList(extraList);
                        } else if (floats3 != null) {
                            right.setFloatValues(floats3[index5]);
                        } else if (doubles3 != null) {
                            right.setDoubleValues(doubles3[index5]);
                        }
                    } else {
                        // Mirrors the left chain; the right line's list becomes listMain only if
                        // the left side did not already set it.
                        if (rightLevel != null) {
                            rightLevel.setValueList(extraList);
                            extraList = rightLevel.getValues();
                        }
                        rightLine.setExtra(extraList);
                        rightLine.setValueList(extraList);
                        if (rightLine.getValues() != null) {
                            right.setExtra(rightLine.getValues());
                            right.setValueList(rightLine.getValues());
                            if (!listMainFromLeft) {
                                listMain = rightLine.getValues();
                            }
                        } else if (rightLine.getFloatData() != null) {
                            int index3 = rightLine.getSourceIndex();
                            float[][] floats2 = rightLine.getFloatData();
                            if (index3 < 0 || index3 > floats2.length - 1) {
                                index3 = 0;
                            }
                            right.setFloatValues(floats2[index3]);
                        } else if (rightLine.getDoubleData() != null) {
                            int index4 = rightLine.getSourceIndex();
                            double[][] doubles2 = rightLine.getDoubleData();
                            if (index4 < 0 || index4 > doubles2.length - 1) {
                                index4 = 0;
                            }
                            right.setDoubleValues(doubles2[index4]);
                        }
                    }
                }
                // The result length follows the list the rule was evaluated on: preloaded itself,
                // or listMain before remapping.
                if (symbolBarsOnly) {
                    eqs = new boolean[preloaded.size()];
                } else {
                    eqs = new boolean[listMain.size()];
                }
                double[] vs = null;
                if (collectVals) {
                    vs = new double[eqs.length];
                }
                int i = 0;
                while (i < eqs.length) {
                    // Side 0 is left and side 1 is right. Float.MIN_VALUE from either side means
                    // no value, which leaves the bar false and its value unset.
                    double left2 = r2.evaluate(0, i);
                    double right2 = r2.evaluate(1, i);
                    eqs[i] = false;
                    if (collectVals) {
                        vs[i] = Float.MIN_VALUE;
                    }
                    if (left2 != Float.MIN_VALUE && right2 != Float.MIN_VALUE) {
                        // Comparison codes 0 to 5 mean ==, !=, <, >, <= and >=; any other code
                        // leaves every bar false.
                        if (r2.comparison == 0) {
                            eqs[i] = left2 == right2;
                        } else if (r2.comparison == 1) {
                            eqs[i] = left2 != right2;
                        } else if (r2.comparison == 2) {
                            eqs[i] = left2 < right2;
                        } else if (r2.comparison == 3) {
                            eqs[i] = left2 > right2;
                        } else if (r2.comparison == 4) {
                            eqs[i] = left2 <= right2;
                        } else if (r2.comparison == 5) {
                            eqs[i] = left2 >= right2;
                        }
                        // Only true bars carry a value: extra 1, 3 and 5 take the right side, 2, 4
                        // and 6 take the left, and 5 and 6 also negate it. For example, extra 5
                        // with a right value of 12.5 stores -12.5, while extra 0 stores nothing.
                        if (collectVals && eqs[i]) {
                            if (r2.extra == 1 || r2.extra == 3 || r2.extra == 5) {
                                vs[i] = right2;
                            } else if (r2.extra == 2 || r2.extra == 4) {
                                vs[i] = left2;
                            } else if (r2.extra == 6) {
                                vs[i] = left2;
                            }
                            if (r2.extra == 5 || r2.extra == 6) {
                                vs[i] = -vs[i];
                            }
                        }
                    }
                    i++;
                }
                // Same bars, so the row is copied index for index.
                if (symbolBarsOnly) {
                    int w = 0;
                    while (w < eqs.length) {
                        nandeqs[b][w] = eqs[w];
                        w++;
                    }
                    if (collectVals) {
                        int w2 = 0;
                        while (w2 < vs.length) {
                            vals[b][w2] = vs[w2];
                            w2++;
                        }
                    }
                } else {
                    // Otherwise the rule's bars can differ from preloaded in timeframe or start.
                    // If both lists have the same size and first timestamp, the results are copied
                    // directly. Otherwise each preloaded bar takes the result of the latest rule
                    // bar dated at or before it.
                    boolean[] targ = nandeqs[b];
                    boolean[] srcEqs = eqs;
                    ArrayList src = listMain;
                    ArrayList dst = preloaded;
                    if (preloaded != null && dst.size() != 0 && targ != null) {
                        int sc = 0;
                        int dc = 0;
                        if (!(dst.size() == src.size() && ((TradeRecord) dst.get(0)).date.getTimeInMillis() == ((TradeRecord) src.get(0)).date.getTimeInMillis())) {
                            // Finds sc, the last preloaded bar dated at or before the first rule
                            // bar, and then dc, the last rule bar dated at or before that
                            // preloaded bar.
                            while (sc + 1 < dst.size() && dc < src.size()) {
                                if (((TradeRecord) dst.get(sc + 1)).date.getTimeInMillis() > ((TradeRecord) src.get(dc)).date.getTimeInMillis()) {
                                    break;
                                }
                                sc++;
                            }
                            while (dc + 1 < src.size() && sc < dst.size()) {
                                if (((TradeRecord) src.get(dc + 1)).date.getTimeInMillis() > ((TradeRecord) dst.get(sc)).date.getTimeInMillis()) {
                                    break;
                                }
                                dc++;
                            }
                            // Preloaded bars before sc have no rule bar yet and stay false.
                            if (sc > 0 && sc < dst.size() && dc < src.size()) {
                                int f = 0;
                                while (f < sc) {
                                    if (f < targ.length) {
                                        targ[f] = false;
                                    }
                                    f++;
                                }
                            }
                            // For example, preloaded dates 10, 20, 30, 40 and rule dates 20, 40
                            // give sc 1 and dc 0. Bar 10 stays false, bars 20 and 30 take rule bar
                            // 20, and bar 40 takes rule bar 40 once dc advances.
                            while (sc < dst.size()) {
                                if (sc < targ.length && dc < srcEqs.length) {
                                    targ[sc] = srcEqs[dc];
                                }
                                sc++;
                                while (dc + 1 < src.size() && sc < dst.size()) {
                                    if (((TradeRecord) src.get(dc + 1)).date.getTimeInMillis() > ((TradeRecord) dst.get(sc)).date.getTimeInMillis()) {
                                        break;
                                    }
                                    dc++;
                                }
                            }
                        } else if (srcEqs.length == targ.length) {
                            int f2 = 0;
                            while (f2 < srcEqs.length) {
                                targ[f2] = srcEqs[f2];
                                f2++;
                            }
                        }
                    }
                    // Values are mapped in the same way as flags, with Float.MIN_VALUE for
                    // preloaded bars before the first rule bar.
                    if (collectVals) {
                        double[] targv = vals[b];
                        double[] srcvs = vs;
                        ArrayList dstv = preloaded;
                        if (preloaded != null && dstv.size() != 0 && srcvs != null && targv != null) {
                            int sc2 = 0;
                            int dc2 = 0;
                            if (!(dstv.size() == src.size() && ((TradeRecord) dstv.get(0)).date.getTimeInMillis() == ((TradeRecord) src.get(0)).date.getTimeInMillis())) {
                                while (sc2 + 1 < dstv.size() && dc2 < src.size()) {
                                    if (((TradeRecord) dstv.get(sc2 + 1)).date.getTimeInMillis() > ((TradeRecord) src.get(dc2)).date.getTimeInMillis()) {
                                        break;
                                    }
                                    sc2++;
                                }
                                while (dc2 + 1 < src.size() && sc2 < dstv.size()) {
                                    if (((TradeRecord) src.get(dc2 + 1)).date.getTimeInMillis() > ((TradeRecord) dstv.get(sc2)).date.getTimeInMillis()) {
                                        break;
                                    }
                                    dc2++;
                                }
                                if (sc2 > 0 && sc2 < dstv.size() && dc2 < src.size()) {
                                    int f3 = 0;
                                    while (f3 < sc2) {
                                        if (f3 < targv.length) {
                                            targv[f3] = Float.MIN_VALUE;
                                        }
                                        f3++;
                                    }
                                }
                                while (sc2 < dstv.size()) {
                                    if (sc2 < targv.length && dc2 < srcvs.length) {
                                        targv[sc2] = srcvs[dc2];
                                    }
                                    sc2++;
                                    while (dc2 + 1 < src.size() && sc2 < dstv.size()) {
                                        if (((TradeRecord) src.get(dc2 + 1)).date.getTimeInMillis() > ((TradeRecord) dstv.get(sc2)).date.getTimeInMillis()) {
                                            break;
                                        }
                                        dc2++;
                                    }
                                }
                            } else if (srcvs.length == targv.length) {
                                int f4 = 0;
                                while (f4 < srcvs.length) {
                                    targv[f4] = srcvs[f4];
                                    f4++;
                                }
                            }
                        }
                    }
                }
            }
            // Combining step: each preloaded bar k is decided from column k of every rule row.
            result = new MovingAverages();
            result.flags = new boolean[preloaded.size()];
            if (collectVals) {
                result.values = new double[preloaded.size()];
            }
            // quorumN mirrors flags[N] and relaxes group N+1 from requiring all of its rules to
            // requiring any one.
            boolean quorumAll = this.mode == 0;
            boolean quorum0 = false;
            boolean quorum1 = false;
            boolean quorum2 = false;
            boolean quorum3 = false;
            boolean quorum4 = false;
            boolean quorum5 = false;
            boolean quorum6 = false;
            boolean quorum7 = false;
            if (this.flags != null && this.flags.length >= 5) {
                if (this.flags[0]) {
                    quorum0 = true;
                }
                if (this.flags[1]) {
                    quorum1 = true;
                }
                if (this.flags[2]) {
                    quorum2 = true;
                }
                if (this.flags[3]) {
                    quorum3 = true;
                }
                if (this.flags[4]) {
                    quorum4 = true;
                }
                if (this.flags[5]) {
                    quorum5 = true;
                }
                if (this.flags[6]) {
                    quorum6 = true;
                }
                if (this.flags[7]) {
                    quorum7 = true;
                }
            }
            int k = 0;
            while (k < preloaded.size()) {
                int qset0 = 0;
                int qset1 = 0;
                int qset2 = 0;
                int qset3 = 0;
                int qset4 = 0;
                int qset5 = 0;
                int qset6 = 0;
                int qset7 = 0;
                int qset8 = 0;
                int scores0 = 0;
                int scores1 = 0;
                int scores2 = 0;
                int scores3 = 0;
                int scores4 = 0;
                int scores5 = 0;
                int scores6 = 0;
                int scores7 = 0;
                int scores8 = 0;
                double firstValue = Float.MIN_VALUE;
                double value1 = Float.MIN_VALUE;
                double value2 = Float.MIN_VALUE;
                double value3 = Float.MIN_VALUE;
                double value4 = Float.MIN_VALUE;
                double value5 = Float.MIN_VALUE;
                double value6 = Float.MIN_VALUE;
                double value7 = Float.MIN_VALUE;
                double value8 = Float.MIN_VALUE;
                int consistency = -1;
                // qsetG counts the rules in group G and scoresG those true at this bar; groups
                // outside 0 to 8 are ignored. The loop stops early once group 0 settles the bar
                // through consistency.
                int q2 = 0;
                while (q2 < this.entries.size() && consistency == -1) {
                    Rule r3 = (Rule) this.entries.get(q2);
                    boolean eq = nandeqs[q2][k];
                    // firstValue is the value of the first true rule in list order, whatever its
                    // group, and serves as the fallback output value.
                    if (eq && collectVals && firstValue == Float.MIN_VALUE) {
                        firstValue = vals[q2][k];
                    }
                    switch (r3.group) {
                        // In mode 1, one true group-0 rule makes the bar true at once; in mode 0,
                        // one false group-0 rule makes it false at once.
                        case 0:
                            qset0++;
                            if (eq) {
                                scores0++;
                                if (this.mode == 1) {
                                    consistency = 1;
                                }
                                break;
                            }
                            if (this.mode == 0) {
                                consistency = 0;
                            }
                            break;
                        // Groups 1 to 8 only count their rules, and each keeps the value of its
                        // own first true rule.
                        case 1:
                            qset1++;
                            if (eq) {
                                scores1++;
                                if (vals != null && value1 == Float.MIN_VALUE) {
                                    value1 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 2:
                            qset2++;
                            if (eq) {
                                scores2++;
                                if (vals != null && value2 == Float.MIN_VALUE) {
                                    value2 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 3:
                            qset3++;
                            if (eq) {
                                scores3++;
                                if (vals != null && value3 == Float.MIN_VALUE) {
                                    value3 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 4:
                            qset4++;
                            if (eq) {
                                scores4++;
                                if (vals != null && value4 == Float.MIN_VALUE) {
                                    value4 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 5:
                            qset5++;
                            if (eq) {
                                scores5++;
                                if (vals != null && value5 == Float.MIN_VALUE) {
                                    value5 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 6:
                            qset6++;
                            if (eq) {
                                scores6++;
                                if (vals != null && value6 == Float.MIN_VALUE) {
                                    value6 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 7:
                            qset7++;
                            if (eq) {
                                scores7++;
                                if (vals != null && value7 == Float.MIN_VALUE) {
                                    value7 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                        case 8:
                            qset8++;
                            if (eq) {
                                scores8++;
                                if (vals != null && value8 == Float.MIN_VALUE) {
                                    value8 = vals[q2][k];
                                    break;
                                }
                            }
                            break;
                    }
                    q2++;
                }
                if (collectVals) {
                    result.values[k] = firstValue;
                }
                // A bar settled by group 0 skips the group logic and keeps firstValue.
                if (consistency == 1) {
                    result.flags[k] = true;
                } else if (consistency == 0) {
                    result.flags[k] = false;
                } else {
                    boolean output = false;
                    result.flags[k] = false;
                    if (this.mode == 1 && scores0 > 0) {
                        scores0 = qset0;
                    }
                    // A relaxed group with at least one true rule is treated as fully true. For
                    // example, with flags[0] set and two of three group-1 rules true, scores1 goes
                    // from 2 to 3 and group 1 passes.
                    if (quorum0 && scores1 > 0) {
                        scores1 = qset1;
                    }
                    if (quorum1 && scores2 > 0) {
                        scores2 = qset2;
                    }
                    if (quorum2 && scores3 > 0) {
                        scores3 = qset3;
                    }
                    if (quorum3 && scores4 > 0) {
                        scores4 = qset4;
                    }
                    if (quorum4 && scores5 > 0) {
                        scores5 = qset5;
                    }
                    if (quorum5 && scores6 > 0) {
                        scores6 = qset6;
                    }
                    if (quorum6 && scores7 > 0) {
                        scores7 = qset7;
                    }
                    if (quorum7 && scores8 > 0) {
                        scores8 = qset8;
                    }
                    // In mode 0, every group must be fully true, and a group with no rules counts
                    // as true because 0 equals 0. In other modes, at least one group that has
                    // rules must be fully true.
                    if (quorumAll) {
                        output = qset0 == scores0 && qset1 == scores1 && qset2 == scores2 && qset3 == scores3 && qset4 == scores4 && qset5 == scores5 && qset6 == scores6 && qset7 == scores7 && qset8 == scores8;
                    } else {
                        output = (qset0 == scores0 && scores0 > 0) || ((qset1 == scores1 && scores1 > 0) || ((qset2 == scores2 && scores2 > 0) || ((qset3 == scores3 && scores3 > 0) || ((qset4 == scores4 && scores4 > 0) || ((qset5 == scores5 && scores5 > 0) || ((qset6 == scores6 && scores6 > 0) || ((qset7 == scores7 && scores7 > 0) || (qset8 == scores8 && scores8 > 0))))))));
                    }
                    if (output) {
                        result.flags[k] = true;
                    }
                    // The captured value of the first group from 1 to 8 that is fully true
                    // replaces firstValue, even when the bar itself ends up false; group 0 never
                    // supplies a value here.
                    if (collectVals) {
                        if (value1 != Float.MIN_VALUE && qset1 == scores1 && scores1 > 0) {
                            result.values[k] = value1;
                        } else if (value2 != Float.MIN_VALUE && qset2 == scores2 && scores2 > 0) {
                            result.values[k] = value2;
                        } else if (value3 != Float.MIN_VALUE && qset3 == scores3 && scores3 > 0) {
                            result.values[k] = value3;
                        } else if (value4 != Float.MIN_VALUE && qset4 == scores4 && scores4 > 0) {
                            result.values[k] = value4;
                        } else if (value5 != Float.MIN_VALUE && qset5 == scores5 && scores5 > 0) {
                            result.values[k] = value5;
                        } else if (value6 != Float.MIN_VALUE && qset6 == scores6 && scores6 > 0) {
                            result.values[k] = value6;
                        } else if (value7 != Float.MIN_VALUE && qset7 == scores7 && scores7 > 0) {
                            result.values[k] = value7;
                        } else if (value8 != Float.MIN_VALUE && qset8 == scores8 && scores8 > 0) {
                            result.values[k] = value8;
                        }
                    }
                }
                k++;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Concatenates the getBuffer lists of every series slot of every rule, in rule and slot order,
     * keeping duplicates. Returns null when there are no rules, and an empty list when no series
     * returned items.
     */
    final ArrayList collectItems() {
        if (this.entries == null || this.entries.size() <= 0) {
            return null;
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < this.entries.size(); i++) {
            Rule r = (Rule) this.entries.get(i);
            ArrayList buffer = new ArrayList();
            ArrayList items;
            if (r.leftIndicator != null && (items = r.leftIndicator.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.rightIndicator != null && (items = r.rightIndicator.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.leftLine != null && (items = r.leftLine.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.rightLine != null && (items = r.rightLine.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.leftLevel != null && (items = r.leftLevel.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.rightLevel != null && (items = r.rightLevel.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (buffer.size() > 0) {
                result.addAll(buffer);
            }
        }
        return result;
    }

    /**
     * Gathers the same items into a set, so duplicates collapse. With useNames, each rule also
     * adds its period code followed by a dot, built from the timeframe values bind stored.
     */
    final HashSet collectKeys(boolean useNames) {
        if (this.entries == null || this.entries.size() <= 0) {
            return null;
        }
        HashSet result = new HashSet();
        for (int i = 0; i < this.entries.size(); i++) {
            Rule r = (Rule) this.entries.get(i);
            HashSet buffer = new HashSet();
            if (useNames) {
                buffer.add(String.format("%s.", UiUtils.periodCode(r.periodicity, r.customValue)));
            }
            ArrayList items;
            if (r.leftIndicator != null && (items = r.leftIndicator.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.rightIndicator != null && (items = r.rightIndicator.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.leftLine != null && (items = r.leftLine.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.rightLine != null && (items = r.rightLine.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.leftLevel != null && (items = r.leftLevel.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (r.rightLevel != null && (items = r.rightLevel.getBuffer()) != null && items.size() > 0) {
                buffer.addAll(items);
            }
            if (buffer.size() > 0) {
                result.addAll(buffer);
            }
        }
        return result;
    }

    /**
     * Rules are copied through Rule.copy, and the list is left null when there are none. flags is
     * the same array object as in the source, so changing an element affects both configs, and
     * encodedCache starts empty.
     */
    public final IndicatorConfig copy() {
        IndicatorConfig result = new IndicatorConfig();
        result.label = this.label;
        result.flags = this.flags;
        result.mode = this.mode;
        if (this.entries != null && this.entries.size() > 0) {
            result.entries = new ArrayList();
            for (int i = 0; i < this.entries.size(); i++) {
                result.entries.add(((Rule) this.entries.get(i)).copy());
            }
        }
        result.tag = this.tag;
        result.unit = this.unit;
        return result;
    }

    /**
     * Mode followed by each rule's text, with no separators. Label, flags, tag and unit are left
     * out, so configs that differ only in those fields encode alike.
     */
    final String getEncoded() {
        if (this.encodedCache == null) {
            StringBuffer buffer = new StringBuffer(128);
            buffer.append(this.mode);
            if (this.entries != null && this.entries.size() > 0) {
                for (int i = 0; i < this.entries.size(); i++) {
                    buffer.append(((Rule) this.entries.get(i)).toString());
                }
            }
            this.encodedCache = buffer.toString();
        }
        return this.encodedCache;
    }

    /**
     * Inverse of the string constructor: label, mode, rules each followed by '-', then flags as
     * '1' or '0' characters, then tag and unit only when either is non-empty. For example, mode 0
     * with no rules, flags or tag gives the encoded label followed by "+0++".
     */
    @Override // java.lang.Object
    public final String toString() {
        StringBuffer result = new StringBuffer(128);
        result.append(UiUtils.encode(this.label));
        result.append("+");
        result.append(this.mode);
        result.append("+");
        if (this.entries != null && this.entries.size() > 0) {
            for (int i = 0; i < this.entries.size(); i++) {
                result.append(((Rule) this.entries.get(i)).toString());
                result.append("-");
            }
        }
        result.append("+");
        if (this.flags != null && this.flags.length >= 5) {
            for (int i2 = 0; i2 < this.flags.length; i2++) {
                if (this.flags[i2]) {
                    result.append("1");
                } else {
                    result.append("0");
                }
            }
        }
        if ((this.tag != null && this.tag.length() > 0) || (this.unit != null && this.unit.length() > 0)) {
            result.append("+");
            result.append(UiUtils.encode(this.tag));
            result.append("+");
            result.append(UiUtils.encode(this.unit));
        }
        return result.toString();
    }

    /**
     * Compares full text forms, so label, flags, tag and unit all matter; hashCode uses the same
     * text and so stays consistent with equals.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof IndicatorConfig)) {
            return toString().equals(obj.toString());
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return toString().hashCode();
    }

    /**
     * Delegates to copy, so the clone shares the flags array.
     */
    @Override // java.lang.Object
    public final Object clone() {
        return copy();
    }

    /**
     * Orders configs by text form, consistent with equals. A null argument throws
     * NullPointerException, and any other non-IndicatorConfig argument throws ClassCastException.
     */
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return toString().compareTo(((IndicatorConfig) obj).toString());
    }
}
