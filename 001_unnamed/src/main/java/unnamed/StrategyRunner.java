/*
 * Runs a bar-by-bar trading simulation of a Profile's entry and exit setups over every asset in
 * its extras list. It returns a TradeSummary2 of held and closed trades, or null with a message
 * when the setup is rejected. runBacktest first reloads the rules and timeframe and checks them
 * with validateRules. It then builds one SeriesReader per asset holding its bars, the rule signal
 * series, a ranking array from computeIndicator and up to six price helper series. Its main loop
 * takes the earliest pending bar date from nextTradingDay, settles exits of held positions, opens
 * new positions, then advances the readers, carrying cash, free capital and a per-date record of
 * closed trades across iterations. runSeparately reuses runBacktest, temporarily swapping the
 * config field, to split the combined result by asset and to rerun each asset alone.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;

class StrategyRunner {
    /**
     * The active profile. runSeparately replaces it with a per-asset copy during each solo run and
     * restores it in a finally block, so every method reads whichever profile is installed at call
     * time.
     */
    Profile config;
    /**
     * Summary of the latest runBacktest call. It is reset to null at the start of each run and
     * left null on rejection or on a caught exception. After runSeparately it holds the last solo
     * run, not the combined summary that method returns.
     */
    TradeSummary2 result;
    /**
     * Per-asset Summary entries that runSeparately builds from the closed trades of the combined
     * run. It stays null until that method runs with more than one asset and a non-null combined
     * result.
     */
    ArrayList assetResults;
    /**
     * Per-asset Summary entries from runSeparately's solo reruns, one for each asset whose own run
     * returned a summary.
     */
    ArrayList variantResults;
    /**
     * Maps each asset name to its SeriesReader for the current run. nextTradingDay and the main
     * loop read it, and runBacktest's finally block clears it once the run ends, whether it
     * succeeded or not.
     */
    Hashtable assetStates;
    /**
     * Rule sets that initRules reloads on every run. In runBacktest the entry rule fills each
     * reader's closeSeries and the exit rule its openSeries. For kind 3 only, the short entry and
     * short exit rules fill highSeries and lowSeries.
     */
    IndicatorConfig entryRule;
    IndicatorConfig exitRule;
    IndicatorConfig shortEntryRule;
    IndicatorConfig shortExitRule;
    /**
     * Bar timeframe and bar size used to fetch bars, to bind rules and to set up every helper
     * series. loadTimeframe resets both and falls back to Diario with size 0 on any exception.
     */
    TimeFrame timeframe = TimeFrame.Diario;
    int periodSize = 0;
    /**
     * Passed to the summary's setActive and to each reader's isExpired. loadTimeframe sets it from
     * HistoryCache.isIntraday, and validateRules forces it to true when both main rules share one
     * series symbol.
     */
    boolean daily = false;
    /**
     * User-facing reason the last run was rejected. It is null when the run succeeded or ended in
     * a caught exception.
     */
    String message = null;
    /**
     * Integer part of the shared series' boxSize, set by validateRules and handed to the summary's
     * setSequence. It keeps its last value when no shared series is found, 0 at first.
     */
    private int lotSize = 0;
    /**
     * True only after validateRules finds data-bearing entry and exit rules built on the same
     * series symbol. It switches bar loading to that series, turns on the Renko checks, and makes
     * pickFillPrice and isPriceReachable use previousFinal as the bar's reference price.
     */
    private boolean sameAsset = false;
    /**
     * Symbol of that shared series. Only validateRules assigns it, and only on the path that sets
     * sameAsset.
     */
    private String symbol = null;

    /**
     * Rules are loaded right away so getRequiredSymbols, getSymbol and the getters work before any
     * run; runBacktest loads them again at its start.
     */
    StrategyRunner(Profile cfg) {
        this.config = cfg;
        initRules();
    }

    /**
     * Entry, exit, short entry and short exit rules are looked up by the profile's entrySetup,
     * exitSetup, shortEntrySetup and shortExitSetup; any of them may be null. A fixed period (periodIndex not 0)
     * binds each rule to it.
     */
    private void initRules() {
        this.entryRule = DataStore.findCategory(this.config.entrySetup);
        this.exitRule = DataStore.findCategory(this.config.exitSetup);
        this.shortEntryRule = DataStore.findCategory(this.config.shortEntrySetup);
        this.shortExitRule = DataStore.findCategory(this.config.shortExitSetup);
        // loadTimeframe runs after the four lookups because, with periodIndex 0, it reads the
        // period from the entry rule's first entry.
        loadTimeframe();
        if (this.config.periodIndex != 0) {
            this.timeframe = SeriesConfig.frequencyFromIndex(this.config.periodIndex - 1);
            this.periodSize = this.config.periodCount;
            if (this.entryRule != null) {
                // bind is applied to the object returned by copy(), not to the instance
                // findCategory returned. Each rule is handled on its own, so a null rule is simply
                // skipped while the others are still bound.
                this.entryRule = this.entryRule.copy();
                this.entryRule.bind(this.timeframe, this.periodSize);
            }
            if (this.exitRule != null) {
                this.exitRule = this.exitRule.copy();
                this.exitRule.bind(this.timeframe, this.periodSize);
            }
            if (this.shortEntryRule != null) {
                this.shortEntryRule = this.shortEntryRule.copy();
                this.shortEntryRule.bind(this.timeframe, this.periodSize);
            }
            if (this.shortExitRule != null) {
                this.shortExitRule = this.shortExitRule.copy();
                this.shortExitRule.bind(this.timeframe, this.periodSize);
            }
            this.daily = HistoryCache.isIntraday(this.timeframe);
        }
    }

    final Profile getConfig() {
        return this.config;
    }

    final TimeFrame getTimeframe() {
        return this.timeframe;
    }

    final int getPeriodSize() {
        return this.periodSize;
    }

    /**
     * Collects the names a run needs: the profile's extras followed by the keys each of the four
     * rules reports through collectKeys(true). Null means there is no profile. Entries are
     * appended without removing duplicates, so a name present in extras and in a rule's keys
     * appears twice.
     */
    final ArrayList getRequiredSymbols() {
        ArrayList arr = null;
        if (this.config != null) {
            arr = new ArrayList();
            if (this.config.extras != null) {
                arr.addAll(this.config.extras);
            }
            HashSet keys = null;
            // The assignment inside the test reuses keys for each rule in turn; a missing rule, a
            // null set or an empty set adds nothing.
            if (this.entryRule != null && (keys = this.entryRule.collectKeys(true)) != null && keys.size() > 0) {
                arr.addAll(keys);
            }
            if (this.exitRule != null && (keys = this.exitRule.collectKeys(true)) != null && keys.size() > 0) {
                arr.addAll(keys);
            }
            if (this.shortEntryRule != null && (keys = this.shortEntryRule.collectKeys(true)) != null && keys.size() > 0) {
                arr.addAll(keys);
            }
            if (this.shortExitRule != null && (keys = this.shortExitRule.collectKeys(true)) != null && keys.size() > 0) {
                arr.addAll(keys);
            }
        }
        return arr;
    }

    /**
     * Checks that the main rules can run together and detects whether they are built on one shared
     * series. It returns true, with sameAsset false, when a main rule is missing or neither main
     * rule hasData. Otherwise both must have data, neither may report a mismatch, and both
     * firstSymbol values must match before sameAsset is set. The short rules are checked only
     * after sameAsset is set.
     */
    private boolean validateRules() {
        boolean valid = true;
        // Reset first so an earlier call cannot leave sameAsset true when the current rules no
        // longer qualify.
        this.sameAsset = false;
        if (this.entryRule != null && this.exitRule != null) {
            boolean hasCondData = this.entryRule.hasData();
            boolean hasConsData = this.exitRule.hasData();
            if (hasCondData || hasConsData) {
                // One rule reporting data and the other not is rejected outright, before any
                // mismatch or symbol check.
                if (hasCondData != hasConsData) {
                    valid = false;
                } else {
                    boolean hasMismatch = this.entryRule.hasMismatch();
                    boolean consExtra = this.exitRule.hasMismatch();
                    if (hasMismatch || consExtra) {
                        valid = false;
                    } else {
                        String entryName = this.entryRule.firstSymbol();
                        String exitName = this.exitRule.firstSymbol();
                        if (entryName == null || exitName == null || !entryName.equals(exitName)) {
                            valid = false;
                        } else {
                            this.sameAsset = true;
                            this.symbol = entryName;
                            // A shared series forces daily to true whatever loadTimeframe set from
                            // the timeframe.
                            this.daily = true;
                            // A null series leaves lotSize at its previous value; otherwise
                            // boxSize is truncated to an int, so 2.5 gives 2.
                            PriceSeries ps = (PriceSeries) MovingAverages.createSeries(this.symbol);
                            if (ps != null) {
                                this.lotSize = (int) ps.boxSize;
                            }
                        }
                    }
                }
            }
        }
        // Short rules are compared against the symbol just stored: neither may report a mismatch
        // and both must name that same symbol. A missing short rule skips this whole check.
        if (this.sameAsset && this.shortEntryRule != null && this.shortExitRule != null) {
            boolean hasCondData = this.shortEntryRule.hasMismatch();
            boolean hasConsData = this.shortExitRule.hasMismatch();
            if (hasCondData || hasConsData) {
                valid = false;
            } else {
                String entryName = this.shortEntryRule.firstSymbol();
                String symbolName = this.shortExitRule.firstSymbol();
                if (entryName == null || !entryName.equals(this.symbol)) {
                    valid = false;
                }
                if (symbolName == null || !symbolName.equals(this.symbol)) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Runs validateRules only for its effects on sameAsset, symbol, daily and lotSize; its boolean
     * result is ignored, so a symbol is returned even when a later short-rule check fails.
     */
    final String getSymbol() {
        validateRules();
        return this.symbol;
    }

    /**
     * Runs the combined backtest and, when it succeeds with more than one asset, fills
     * assetResults and variantResults. Both lists are set to null first, so callers see null for a
     * single asset or a failed combined run. The combined summary is returned as it came from
     * runBacktest.
     */
    final TradeSummary2 runSeparately() {
        TradeSummary2 aggTrades = runBacktest(null, true);
        this.assetResults = null;
        this.variantResults = null;
        ArrayList extras;
        // The assignment in the condition captures the original profile's extras list before any
        // swap, and both loops below keep using that list while config points at a copy.
        if (aggTrades != null && (extras = this.config.extras) != null && extras.size() > 1) {
            this.assetResults = new ArrayList(extras.size());
            // Any exception here is swallowed, leaving assetResults with the assets finished so
            // far; the solo reruns still go ahead.
            try {
                // Only closed trades are split; positions still held at the end of the combined
                // run are not in this list.
                ArrayList origTrds = aggTrades.trades;
                if (origTrds != null && origTrds.size() > 0) {
                    for (int i = 0; i < extras.size(); i++) {
                        String assetName = (String) extras.get(i);
                        TradeSummary2 assetData = new TradeSummary2();
                        assetData.setInitialCapital(this.config.limit);
                        assetData.trades = new ArrayList();
                        for (int j = 0; j < origTrds.size(); j++) {
                            Trade2 t = (Trade2) origTrds.get(j);
                            if (assetName.equals(t.symbol)) {
                                // The trade's copy() result is added rather than the trade itself,
                                // and recalculate then runs over this asset's trades alone with
                                // the profile's limit as starting capital.
                                assetData.trades.add(t.copy());
                            }
                        }
                        // An asset with no closed trades gets no Summary entry, so assetResults
                        // can be shorter than extras.
                        if (assetData.trades.size() > 0) {
                            assetData.recalculate();
                            this.assetResults.add(new Summary(assetName, assetData));
                        }
                    }
                }
            } catch (Exception e) {
            }
            this.variantResults = new ArrayList(extras.size());
            Profile variantConfig = this.config;
            try {
                // run each asset alone on its own copy of the original profile
                for (int i = 0; i < extras.size(); i++) {
                    String assetName = (String) extras.get(i);
                    Profile copy = variantConfig.copy();
                    copy.extras.clear();
                    copy.extras.add(assetName);
                    // repeat caps the number of held positions, so 1 allows a single position. For
                    // sizing groups 0 and 1, factor 100 means 100 percent of the capital base:
                    // limit 10000, price 20 and finalScale 1 give 500 units before lot rounding.
                    copy.repeat = 1;
                    if (copy.group == 0 || copy.group == 1) {
                        copy.factor = 100.0f;
                    }
                    // runBacktest reads this.config, so the copy must be installed before the
                    // call; initRules inside it then reloads the rules from the copy's setups.
                    this.config = copy;
                    // This call also overwrites this.result and this.message, which is why they
                    // describe the last solo run afterwards.
                    TradeSummary2 assetData = runBacktest(null, true);
                    if (assetData != null) {
                        this.variantResults.add(new Summary(assetName, assetData));
                    }
                }
            } catch (Exception e) {
            } finally {
                // Restored even after an exception, so later calls run against the original
                // profile.
                this.config = variantConfig;
            }
        }
        return aggTrades;
    }

    /**
     * Returns null with this.message set when the setup is rejected. It returns null with message
     * null when an exception is caught. Bars come from HistoryCache for every asset unless
     * externalData is given and a fixed period is configured (periodIndex not 0); then that one list
     * is used for every asset. reloadData is passed on to loadTimeframe and to every rule
     * evaluation.
     */
    final TradeSummary2 runBacktest(ArrayList externalData, boolean reloadData) {
        // Both outputs are cleared first so a caller never sees a result or message left from an
        // earlier run.
        this.result = null;
        this.message = null;
        if (this.config == null) {
            this.message = "Configuração inválida.";
            return this.result;
        }
        // A null or empty extras list skips all work and ends with the empty-list message at the
        // bottom.
        if (this.config.getExtras() != null && this.config.getExtras().size() != 0) {
            // sentinel meaning the required capital was not computed yet
            double reqCapital = Float.MIN_VALUE;
            // Rules and timeframe are reloaded from the current config, which matters when
            // runSeparately has installed a per-asset copy.
            initRules();
            try {
                if (reloadData) {
                    loadTimeframe();
                }
                // The entry and exit rules are required for every kind; the short rules are
                // required only for kind 3, the only kind that evaluates them.
                if (this.entryRule == null) {
                    this.message = "Setup de entrada/compra inválido.";
                    return this.result;
                }
                if (this.exitRule == null) {
                    this.message = "Setup de saída/venda inválido.";
                    return this.result;
                }
                if (this.config.getKind() == 3) {
                    if (this.shortEntryRule == null) {
                        this.message = "Setup de entrada (vendido) inválido.";
                        return this.result;
                    }
                    if (this.shortExitRule == null) {
                        this.message = "Setup de saída (vendido) inválido.";
                        return this.result;
                    }
                }
                // validateRules must run before the sameAsset branch below, because it sets
                // sameAsset, symbol and lotSize.
                if (!validateRules()) {
                    this.message = "Setups que utilizam Renko ou Range Bar não podem ter regras que utilizam preço normal ou configuração diferente.";
                    return this.result;
                }
                if (this.sameAsset) {
                    // Bar-data rules get past this check only when periodIndex is 0 and neither
                    // entryPriceType nor exitPriceType is 0 or 1. A series of type 9 whose size mode
                    // is not 2 is always rejected.
                    PriceSeries ps = (PriceSeries) MovingAverages.createSeries(this.symbol);
                    if (ps.getType() != 9 || ps.getSizeMode() == 2) {
                        if (this.config.getPeriodIndex() != 0) {
                            this.message = "Para gráfico Renko utilize a opção de período 'Automático'.";
                            return this.result;
                        } else if (this.config.getEntryPriceType() == 0 || this.config.getExitPriceType() == 0) {
                            this.message = "Para gráfico Renko não utilize preço do tipo 'Fechamento'.";
                            return this.result;
                        } else if (this.config.getEntryPriceType() == 1 || this.config.getExitPriceType() == 1) {
                            this.message = "Para gráfico Renko utilize preço do tipo 'Fechamento anterior'.";
                            return this.result;
                        }
                    } else {
                        this.message = "O gráfico Renko deve ser do tipo 'Ticks'.";
                        return this.result;
                    }
                }
                // The summary takes the profile as listener and the timeframe, size, daily flag
                // and lot size set above; the tick-based flag is derived from the timeframe.
                this.result = new TradeSummary2();
                this.result.setListener(this.config);
                this.result.setTimeframe(this.timeframe);
                this.result.setPeriod(this.periodSize);
                this.result.setActive(this.daily);
                this.result.setSequence(this.lotSize);
                this.result.setEnabled(HistoryCache.isTickBased(this.timeframe));
                // A fresh map per run; the finally block clears it.
                this.assetStates = new Hashtable();
                // A reader is built for every asset but stored only when AssetCatalog knows the
                // asset; unknown assets get no state, so nextTradingDay and the entry pass skip
                // them.
                for (int ai = 0; ai < this.config.getExtras().size(); ai++) {
                    ArrayList dataBars;
                    String assetName = this.config.getExtras().get(ai);
                    // A fixed period (periodIndex not 0) is the only case in which caller-supplied
                    // bars replace the per-asset fetch.
                    if (externalData == null || this.config.getPeriodIndex() == 0) {
                        dataBars = HistoryCache.fetchBars(assetName, this.timeframe, this.periodSize, false);
                    } else {
                        dataBars = externalData;
                    }
                    SeriesReader st = new SeriesReader();
                    Asset ap = AssetCatalog.getItem(assetName);
                    if (ap != null) {
                        // For catalog kind 4 these three reader fields are not set here. Otherwise
                        // initialScale takes the lot size, used as minimum quantity and rounding
                        // unit; finalScale the multiplier, so price times finalScale is the value
                        // per unit; tolerance the tick size used to snap stops and targets.
                        if (ap.kind != 4) {
                            st.initialScale = ap.getLotSize();
                            st.finalScale = AssetCatalog.getMultiplier(assetName);
                            st.tolerance = AssetCatalog.getTickSize(assetName);
                        }
                        // With a shared series, the raw bars are fed through a new PriceSeries for
                        // the symbol and its output replaces them, so rules, helpers and trading
                        // all run on those series bars.
                        if (this.sameAsset) {
                            PriceSeries ser = (PriceSeries) MovingAverages.createSeries(this.symbol);
                            ser.setup(assetName, this.timeframe, this.periodSize);
                            ser.setValueList(dataBars);
                            dataBars = ser.getValues();
                        }
                        // entries keeps the bars that entryAt reads during the loop and that the
                        // end-of-data close takes its last bar from.
                        st.entries = dataBars;
                        // The rule results are used through their flags arrays, indexed by the
                        // reader's pos: closeSeries holds entry signals, openSeries exit signals,
                        // and for kind 3 highSeries and lowSeries hold short entries and short
                        // exits.
                        st.closeSeries = this.entryRule.evaluate(assetName, this.timeframe, this.periodSize, reloadData, dataBars, this.sameAsset);
                        st.openSeries = this.exitRule.evaluate(assetName, this.timeframe, this.periodSize, reloadData, dataBars, this.sameAsset);
                        if (this.config.getKind() == 3) {
                            st.highSeries = this.shortEntryRule.evaluate(assetName, this.timeframe, this.periodSize, reloadData, dataBars, this.sameAsset);
                            st.lowSeries = this.shortExitRule.evaluate(assetName, this.timeframe, this.periodSize, reloadData, dataBars, this.sameAsset);
                        }
                        // Ranking values for weightA; null when weightA is 0, outside 1 to 5, or
                        // the indicator length does not match the bar count.
                        st.values = computeIndicator(dataBars);
                        // Each configured helper prototype gets a new instance bound to this
                        // asset's bars. rule1 prices buys and rule2 sells, rule3 and rule5 feed
                        // stopLossType 17, and rule4 and rule6 feed stopGainType 17.
                        if (this.config.getPrimaryRule() != null) {
                            st.rule1 = this.config.getPrimaryRule().newInstance();
                            st.rule1.setup(assetName, this.timeframe, this.periodSize);
                            st.rule1.setValueList(st.entries);
                        }
                        if (this.config.getSecondaryRule() != null) {
                            st.rule2 = this.config.getSecondaryRule().newInstance();
                            st.rule2.setup(assetName, this.timeframe, this.periodSize);
                            st.rule2.setValueList(st.entries);
                        }
                        if (this.config.getRuleB() != null) {
                            st.rule3 = this.config.getRuleB().newInstance();
                            st.rule3.setup(assetName, this.timeframe, this.periodSize);
                            st.rule3.setValueList(st.entries);
                        }
                        if (this.config.getRuleC() != null) {
                            st.rule4 = this.config.getRuleC().newInstance();
                            st.rule4.setup(assetName, this.timeframe, this.periodSize);
                            st.rule4.setValueList(st.entries);
                        }
                        if (this.config.getRuleD() != null) {
                            st.rule5 = this.config.getRuleD().newInstance();
                            st.rule5.setup(assetName, this.timeframe, this.periodSize);
                            st.rule5.setValueList(st.entries);
                        }
                        if (this.config.getRuleE() != null) {
                            st.rule6 = this.config.getRuleE().newInstance();
                            st.rule6.setup(assetName, this.timeframe, this.periodSize);
                            st.rule6.setValueList(st.entries);
                        }
                        // Each asset ledger starts with the full limit, and trades closed in the
                        // exit pass are added to it as they close.
                        st.ledger.setInitialCapital(this.config.getLimit());
                        this.assetStates.put(assetName, st);
                    }
                }
                // cash is the realized balance and changes only when trades close. availCapital is
                // capital not tied up in open positions: it drops by entry value plus cost on
                // entry and rises by entry value plus profit on exit. With limit 10000, a 2000
                // entry costing 10 leaves 7990, and closing it with a 150 profit gives 10140.
                double cash = this.config.getLimit();
                double availCapital = this.config.getLimit();
                // day starts at the earliest first bar over all readers; with no readers it is
                // null and the loop body never runs.
                Calendar day = nextTradingDay();
                // Maps a trade's entry date to the symbols of closed trades that had entered on
                // that date; the entry pass reads it to block re-entries.
                Hashtable dayTracker = new Hashtable();
                Calendar beginDate = this.config.getStartDate();
                Calendar endDate = this.config.getEndDate();
                // The end date is cloned so the profile's own Calendar is not changed. One day is
                // added so that bars timed during the end date still
                // pass the "at or before" tests.
                if (endDate != null) {
                    endDate = (Calendar) endDate.clone();
                    endDate.add(Calendar.DATE, 1);
                }
                // Each iteration handles the earliest pending bar date over all readers. pos
                // advances in several places below, and the loop ends when nextTradingDay finds no
                // reader with a current date.
                for (; day != null; day = nextTradingDay()) {
                    // exits of the open positions on this bar
                    if (this.result.assetCount() > 0) {
                        ArrayList exitQueue = null;
                        // Trades that close are collected in exitQueue and removed after the scan,
                        // so this list is not changed while it is being indexed.
                        ArrayList heldPositions = this.result.getAssets();
                        for (int ti = 0; ti < heldPositions.size(); ti++) {
                            Trade2 tradeR = (Trade2) heldPositions.get(ti);
                            // Every held trade came from an asset stored in assetStates, since
                            // entries are only tried for such assets, so this lookup finds a
                            // reader.
                            SeriesReader assetR = (SeriesReader) this.assetStates.get(tradeR.getSymbol());
                            Calendar barDate = assetR.currentDate();
                            // Only a position whose reader's current bar falls on this date is
                            // checked, and only inside the begin date and the extended end date;
                            // the rest wait for a later iteration.
                            if (barDate != null && day.equals(barDate)
                                    && (beginDate == null || beginDate.getTimeInMillis() <= day.getTimeInMillis())
                                    && (endDate == null || endDate.getTimeInMillis() >= day.getTimeInMillis())) {
                                // barIndex is the reader's pos, the same index used for its signal
                                // flags and helper series.
                                int barIndex = assetR.pos;
                                TradeRecord td = assetR.entryAt(barIndex);
                                TradeRecord pd = assetR.entryAt(barIndex - 1);
                                if (td != null) {
                                    int exitReason = 0;
                                    double rulePrice = 0.0d;
                                    // The stop and target fills come from the levels stored on the
                                    // trade at entry; each is 0 when its level is not hit on this
                                    // bar.
                                    double hardStop = getStopFillPrice(tradeR, td);
                                    double hardTarget = getLimitFillPrice(tradeR, td);
                                    ChartSeries series;
                                    double pivotLevel;
                                    int threshold;
                                    int minute;
                                    // The entry settings and rule1 price every buy (long entry,
                                    // short exit). The exit settings and rule2 price every sell
                                    // (long exit, short entry). Side 0 is the long side, as the
                                    // stop and target placement shows.
                                    if (this.config.getKind() < 2 || tradeR.getSide() == 0) {
                                        series = assetR.rule2;
                                        pivotLevel = this.config.getExitAdjust();
                                        threshold = this.config.getExitPriceType();
                                        minute = this.config.getExitAdjustType();
                                    } else {
                                        series = assetR.rule1;
                                        pivotLevel = this.config.getEntryAdjust();
                                        threshold = this.config.getEntryPriceType();
                                        minute = this.config.getEntryAdjustType();
                                    }
                                    // specDP is the rule-exit price before the signal check; 0
                                    // means no rule exit can be priced on this bar, so rulePrice
                                    // stays 0.
                                    double specDP = resolvePrice(tradeR.getSymbol(), td, pd, threshold, minute, pivotLevel, series, barIndex, tradeR.getSide(), true);
                                    if (specDP != 0.0d) {
                                        // Which signal closes a trade depends on kind. Kind 3
                                        // closes longs on the exit rule and shorts on the short
                                        // exit rule, kind 2 closes longs on the exit rule and
                                        // shorts on the entry rule, and kinds 0 and 1 close either
                                        // side on the exit rule. rulePrice stays 0 when the
                                        // matching flag is not set.
                                        if (this.config.getKind() == 3) {
                                            if (assetR.openSeries.flags[barIndex] && tradeR.getSide() == 0) {
                                                rulePrice = resolveLimitPrice(tradeR.getSymbol(), td, specDP, this.config.getExitPriceType(), this.config.getExitAdjustType(), this.config.getExitAdjust(), assetR.openSeries, barIndex, tradeR.getSide(), true);
                                            } else if (assetR.lowSeries.flags[barIndex] && tradeR.getSide() == 1) {
                                                rulePrice = resolveLimitPrice(tradeR.getSymbol(), td, specDP, this.config.getEntryPriceType(), this.config.getEntryAdjustType(), this.config.getEntryAdjust(), assetR.lowSeries, barIndex, tradeR.getSide(), true);
                                            }
                                        } else if (this.config.getKind() == 2) {
                                            if (assetR.openSeries.flags[barIndex] && tradeR.getSide() == 0) {
                                                rulePrice = resolveLimitPrice(tradeR.getSymbol(), td, specDP, this.config.getExitPriceType(), this.config.getExitAdjustType(), this.config.getExitAdjust(), assetR.openSeries, barIndex, tradeR.getSide(), true);
                                            } else if (assetR.closeSeries.flags[barIndex] && tradeR.getSide() == 1) {
                                                rulePrice = resolveLimitPrice(tradeR.getSymbol(), td, specDP, this.config.getEntryPriceType(), this.config.getEntryAdjustType(), this.config.getEntryAdjust(), assetR.closeSeries, barIndex, tradeR.getSide(), true);
                                            }
                                        } else if (assetR.openSeries.flags[barIndex]) {
                                            rulePrice = resolveLimitPrice(tradeR.getSymbol(), td, specDP, this.config.getExitPriceType(), this.config.getExitAdjustType(), this.config.getExitAdjust(), assetR.openSeries, barIndex, tradeR.getSide(), true);
                                        }
                                    }
                                    // pickFillPrice picks the first level hit on this bar with
                                    // barStart true, so a level at the bar's reference price can
                                    // win outright; reason codes 1, 2 and 3 follow from which
                                    // level it returned.
                                    double exitPrice = pickFillPrice(td, hardStop, hardTarget, rulePrice, true);
                                    int forcedReason = 0;
                                    if (exitPrice == hardStop) {
                                        exitReason = 1;
                                    } else if (exitPrice == hardTarget) {
                                        exitReason = 2;
                                    } else if (exitPrice == rulePrice) {
                                        exitReason = 3;
                                    }
                                    // The forced reasons are 4 (isEndOfDay and the reader reports
                                    // expiry), 5 (isUseMaxCandles and the held bar count reaches maxCandles)
                                    // and 6 (isFirstProfit with the last price above the trade's
                                    // quantity value for a long, or below it for a short).
                                    if (this.config.isEndOfDay() && assetR.isExpired(this.daily, td, tradeR.getSymbol())) {
                                        forcedReason = 4;
                                    }
                                    // The count includes the entry bar. Entered at bar 10 with
                                    // maxCandles 3, the trade is forced out at bar 12, since 12 - 10 +
                                    // 1 = 3.
                                    if (forcedReason == 0 && this.config.isUseMaxCandles() && td.getPos() - tradeR.getEntryBarIndex() + 1 >= this.config.getMaxCandles()) {
                                        forcedReason = 5;
                                    }
                                    if (forcedReason == 0 && getConfig().isFirstProfit() && (tradeR.getSide() == 0 && td.getFinalCapital() > (float) tradeR.getEntryPrice()
                                            || tradeR.getSide() == 1 && td.getFinalCapital() < (float) tradeR.getEntryPrice())) {
                                        forcedReason = 6;
                                    }
                                    // A forced exit with no level hit fills at the last price with
                                    // the forced reason, so a trade with finalCapital 10.20 closes
                                    // at 10.20. A level within 0.009 of the last price keeps its
                                    // reason but takes the last price. Otherwise pickFillPrice
                                    // decides whether the level or the last price comes first, and
                                    // only the last price winning switches to the forced reason.
                                    if (forcedReason != 0) {
                                        if (exitPrice == 0.0d) {
                                            exitReason = forcedReason;
                                            exitPrice = td.getFinalCapital();
                                        } else if (Math.abs(exitPrice - td.getFinalCapital()) > 0.009d) {
                                            if ((exitPrice = pickFillPrice(td, exitPrice, td.getFinalCapital(), 0.0d, true)) == td.getFinalCapital()) {
                                                exitReason = forcedReason;
                                            }
                                        } else {
                                            exitPrice = td.getFinalCapital();
                                        }
                                    }
                                    // Only a non-zero price closes the trade; otherwise it stays
                                    // held and is checked again on its reader's next bar.
                                    if (exitPrice != 0.0d) {
                                        tradeR.setExitReason(exitReason);
                                        tradeR.setExitPrice(exitPrice, true);
                                        tradeR.setExitDate(td.getDate());
                                        tradeR.setExitBarIndex(td.getPos());
                                        if (exitQueue == null) {
                                            exitQueue = new ArrayList();
                                        }
                                        exitQueue.add(tradeR);
                                        // Closed trades go to getTrades, created on the first
                                        // close; the entry pass and the end-of-data close append
                                        // to the same list.
                                        ArrayList closedPositions = this.result.getTrades();
                                        if (closedPositions == null) {
                                            closedPositions = new ArrayList();
                                            this.result.setTrades(closedPositions);
                                        }
                                        // offset 1 charges tolerance as a percent of the exit
                                        // value and offset 2 a flat tolerance, added to the cost
                                        // already charged on entry; an exit value of 5000 with
                                        // tolerance 0.1 adds 5.00.
                                        if (this.config.getOffset() == 1) {
                                            tradeR.setCost(tradeR.getCost() + tradeR.getExitValue() / 100.0d * this.config.getTolerance());
                                        } else if (this.config.getOffset() == 2) {
                                            tradeR.setCost(tradeR.getCost() + this.config.getTolerance());
                                        }
                                        // The balance stamped on the trade is the cash after this
                                        // close, so closed trades record a running balance in
                                        // closing order.
                                        cash += tradeR.getProfitLoss() - tradeR.getCost();
                                        availCapital += tradeR.getEntryValue() + tradeR.getProfitLoss();
                                        tradeR.setBalance(cash);
                                        closedPositions.add(tradeR);
                                        // renderer remembers the asset's last closed trade; the
                                        // entry pass uses it to reverse in kind 2 and to check
                                        // re-entry on the exit bar.
                                        assetR.renderer = tradeR;
                                        assetR.ledger.addTrade(tradeR);
                                        ArrayList todaySymbols = null;
                                        // The trade is filed under its entry date, not its exit
                                        // date, which is the date the entry pass later compares
                                        // with a reader's current date.
                                        if (dayTracker.containsKey(tradeR.getEntryDate())) {
                                            todaySymbols = (ArrayList) dayTracker.get(tradeR.getEntryDate());
                                        }
                                        if (todaySymbols == null) {
                                            todaySymbols = new ArrayList();
                                            dayTracker.put(tradeR.getEntryDate(), todaySymbols);
                                        }
                                        todaySymbols.add(tradeR.getSymbol());
                                        // Advancing pos after a stop, target or forced exit moves
                                        // the reader past this bar so no new entry is tried on it.
                                        // A rule exit that fills at the last price of a bar whose
                                        // initialCapital and finalCapital differ by more than
                                        // 0.009 does the same. Other rule exits leave pos on the
                                        // bar, so the entry pass below can open a new trade on it.
                                        if (exitReason == 1 || exitReason == 2) {
                                            assetR.pos++;
                                        }
                                        if (exitReason == 3 && Math.abs(td.getInitialCapital() - td.getFinalCapital()) > 0.009d
                                                && Math.abs(exitPrice - td.getFinalCapital()) < 0.009d) {
                                            assetR.pos++;
                                        }
                                        if (exitReason >= 4) {
                                            assetR.pos++;
                                        }
                                    }
                                }
                            }
                        }
                        if (exitQueue != null && exitQueue.size() > 0) {
                            for (int ei = 0; ei < exitQueue.size(); ei++) {
                                heldPositions.remove(exitQueue.get(ei));
                            }
                            exitQueue.clear();
                        }
                    }
                    // entries on the next pending bar
                    Calendar nextDay = nextTradingDay();
                    // No entries are tried once held positions reach getRepeat(), or when the date
                    // is outside the begin date and the extended end date.
                    if (nextDay != null && this.result.assetCount() < this.config.getRepeat()
                            && (beginDate == null || beginDate.getTimeInMillis() <= nextDay.getTimeInMillis())
                            && (endDate == null || endDate.getTimeInMillis() >= nextDay.getTimeInMillis())) {
                        ArrayList scanList;
                        // With weightA set, only assets with a bar dated nextDay are ranked, using
                        // an insertion sort on currentValue. The sort is descending when weightC
                        // is 0, otherwise ascending, and equal values keep profile order. Values
                        // 3, 7, 5 with weightC 0 scan as 7, 5, 3.
                        if (this.config.getWeightA() != 0) {
                            // assets ordered by their ranking indicator
                            scanList = new ArrayList(this.config.getExtras().size());
                            for (int si = 0; si < this.config.getExtras().size(); si++) {
                                String aName = this.config.getExtras().get(si);
                                SeriesReader asr;
                                Calendar ad;
                                // Only assets with a reader and a bar on nextDay are ranked; the
                                // others could not enter on this date anyway.
                                if (this.assetStates.containsKey(aName) && (ad = (asr = (SeriesReader) this.assetStates.get(aName)).currentDate()) != null
                                        && nextDay.equals(ad)) {
                                    boolean placed = false;
                                    float v = asr.currentValue();
                                    // A new asset is inserted before the first ranked asset it
                                    // beats strictly, so an asset with a value equal to an earlier
                                    // one stays behind it.
                                    for (int k = 0; k < scanList.size() && !placed; k++) {
                                        SeriesReader osr = (SeriesReader) this.assetStates.get(scanList.get(k));
                                        if (osr != null) {
                                            float ov = osr.currentValue();
                                            if (getConfig().getWeightC() == 0) {
                                                if (v > ov) {
                                                    scanList.add(k, aName);
                                                    placed = true;
                                                }
                                            } else if (v < ov) {
                                                scanList.add(k, aName);
                                                placed = true;
                                            }
                                        }
                                    }
                                    if (!placed) {
                                        scanList.add(aName);
                                    }
                                }
                            }
                        } else {
                            // Without ranking, assets are scanned in profile order, including ones
                            // with no bar on nextDay; the test below filters those out.
                            scanList = this.config.getExtras();
                        }
                        // Counts trades opened and closed on the same bar during this scan; they
                        // are no longer held, yet they still count against getRepeat() for the
                        // rest of this date.
                        int preBarrier = 0;
                        for (int asi = 0; asi < scanList.size(); asi++) {
                            String aName = (String) scanList.get(asi);
                            if (this.assetStates.containsKey(aName)) {
                                SeriesReader assetR = (SeriesReader) this.assetStates.get(aName);
                                Calendar adt = assetR.currentDate();
                                ArrayList todaySyms;
                                // Unless isSameCandle or kind is 2 or 3, an asset cannot enter on a
                                // date from which one of its closed trades entered. No asset can
                                // enter on such a date once the trades closed from it plus the
                                // open positions reach maxPositions.
                                if (!this.config.isSameCandle() && this.config.getKind() < 2 && adt != null
                                        && dayTracker.containsKey(adt)
                                        && ((todaySyms = (ArrayList) dayTracker.get(adt)).contains(aName)
                                        || todaySyms.size() + this.result.assetCount() >= this.config.getRepeat())) {
                                    adt = null;
                                }
                                // The asset must have its current bar on nextDay, hold no position
                                // already, and leave room under getRepeat() after counting held
                                // positions and same-bar round trips.
                                if (adt != null && nextDay.equals(adt)
                                        && (beginDate == null || beginDate.getTimeInMillis() <= nextDay.getTimeInMillis())
                                        && (endDate == null || endDate.getTimeInMillis() >= nextDay.getTimeInMillis())
                                        && !this.result.hasAsset(aName) && this.result.assetCount() + preBarrier < this.config.getRepeat()) {
                                    boolean canOpen = false;
                                    int side = 0;
                                    // pR, refType, refMin and refMult start as the buy-side
                                    // pricing settings; a short entry in kinds 2 and 3 switches
                                    // them below.
                                    int barIndex = assetR.pos;
                                    ChartSeries pR = assetR.rule1;
                                    int refType = this.config.getEntryPriceType();
                                    int refMin = this.config.getEntryAdjustType();
                                    float refMult = this.config.getEntryAdjust();
                                    TradeRecord td = assetR.entryAt(barIndex);
                                    TradeRecord pd = assetR.entryAt(barIndex - 1);
                                    // ppd, two bars back, is only read by stop and target modes 7
                                    // and 8.
                                    TradeRecord ppd = assetR.entryAt(barIndex - 2);
                                    // A bar with zero volume (maxDrawdown), count and extra is treated as
                                    // empty, so no entry can be priced on it.
                                    if (td != null && td.getMaxDrawdown() == 0.0f && td.getCount() == 0 && td.getExtra() == 0.0f) {
                                        td = null;
                                        pd = null;
                                        ppd = null;
                                    }
                                    // sR is the signal series whose value resolveLimitPrice may
                                    // use as the entry price; it follows the side chosen.
                                    MovingAverages sR = assetR.closeSeries;
                                    // Kind 3 prefers a long entry when both the entry and short
                                    // entry flags are set on the same bar.
                                    if (this.config.getKind() == 3) {
                                        if (assetR.closeSeries.flags[barIndex]) {
                                            canOpen = true;
                                            side = 0;
                                        } else if (assetR.highSeries.flags[barIndex]) {
                                            canOpen = true;
                                            side = 1;
                                            sR = assetR.highSeries;
                                        }
                                    } else if (this.config.getKind() == 2) {
                                        // Kind 2 reverses first: when the asset's last closed
                                        // trade exited on this very bar, a position on the other
                                        // side opens without needing a signal. This needs td, so a
                                        // bar treated as empty blocks it.
                                        boolean reversal = false;
                                        if (assetR.renderer != null && assetR.renderer.getSymbol().equals(aName) && td != null
                                                && td.getPos() == assetR.renderer.getExitBarIndex()) {
                                            canOpen = true;
                                            reversal = true;
                                            if (assetR.renderer.getSide() == 1) {
                                                side = 0;
                                            } else {
                                                side = 1;
                                                sR = assetR.openSeries;
                                            }
                                        }
                                        if (!reversal) {
                                            // With both flags set, the side whose priced entry is
                                            // nearer the bar's initialCapital wins. With
                                            // initialCapital 10.00, a long at 10.05 and a short at
                                            // 9.90 give distances 0.05 and 0.10, so the long is
                                            // taken; equal distances go short.
                                            if (assetR.closeSeries.flags[barIndex] && assetR.openSeries.flags[barIndex]) {
                                                ChartSeries sR2 = assetR.rule2;
                                                int sside = this.config.getExitPriceType();
                                                int fmin = this.config.getExitAdjustType();
                                                float sscale = this.config.getExitAdjust();
                                                double longPrice = resolveLimitPrice(aName, td, resolvePrice(aName, td, pd, refType, refMin, refMult, pR, barIndex, 0, false),
                                                        refType, refMin, refMult, assetR.closeSeries, barIndex, 0, false);
                                                double shortPrice = resolveLimitPrice(aName, td, resolvePrice(aName, td, pd, sside, fmin, sscale, sR2, barIndex, 1, false),
                                                        sside, fmin, sscale, assetR.openSeries, barIndex, 1, false);
                                                if (Math.abs(td.getInitialCapital() - longPrice) < Math.abs(td.getInitialCapital() - shortPrice)) {
                                                    canOpen = true;
                                                    side = 0;
                                                } else {
                                                    canOpen = true;
                                                    side = 1;
                                                }
                                            } else if (assetR.closeSeries.flags[barIndex]) {
                                                canOpen = true;
                                                side = 0;
                                            } else if (assetR.openSeries.flags[barIndex]) {
                                                canOpen = true;
                                                side = 1;
                                                sR = assetR.openSeries;
                                            }
                                        }
                                    } else if (assetR.closeSeries.flags[barIndex]) {
                                        canOpen = true;
                                        side = this.config.getKind();
                                    }
                                    if (canOpen) {
                                        // A short entry in kinds 2 and 3 is a sell, so it switches
                                        // to the exit settings, rule2 and the exit-rule series.
                                        if (this.config.getKind() >= 2 && side == 1) {
                                            sR = assetR.openSeries;
                                            pR = assetR.rule2;
                                            refType = this.config.getExitPriceType();
                                            refMin = this.config.getExitAdjustType();
                                            refMult = this.config.getExitAdjust();
                                        }
                                        // quantity stays 0 and nothing is recorded when td is
                                        // null, for example on a bar treated as empty above.
                                        double quantity = 0.0d;
                                        Trade2 trade = new Trade2();
                                        if (td != null) {
                                            // The price is resolvePrice with clampLimits false,
                                            // possibly replaced by the signal series value through
                                            // resolveLimitPrice; a result outside the bar's range
                                            // becomes 0 just below.
                                            double price = resolveLimitPrice(aName, td, resolvePrice(aName, td, pd, refType, refMin, refMult, pR, barIndex, side, false),
                                                    refType, refMin, refMult, sR, barIndex, side, false);
                                            if (!isWithinBar(price, td)) {
                                                price = 0.0d;
                                            }
                                            // Stop and target are computed even when price is 0;
                                            // such an entry is dropped later by the price check.
                                            double stopLoss = computeStopLoss(price, side, td, pd, ppd, assetR);
                                            double takeProfit = computeTakeProfit(price, side, td, pd, ppd, assetR);
                                            // position size by the configured sizing mode
                                            if (this.config.getGroup() == 0) {
                                                // Group 0 invests factor percent of the smaller of
                                                // limit and cash: limit 10000, cash 8000, factor 50,
                                                // price 20 and finalScale 1 give 4000 / 20 = 200
                                                // units. Group 1 uses cash alone, group 2 a fixed
                                                // factor units, and group 3 treats factor as an
                                                // amount to spend. The int casts truncate.
                                                quantity = (int) (Math.min(this.config.getLimit(), cash) / 100.0d * this.config.getFactor()
                                                        / (price * assetR.finalScale));
                                            } else if (this.config.getGroup() == 1) {
                                                quantity = (int) (cash / 100.0d * this.config.getFactor() / (price * assetR.finalScale));
                                            } else if (this.config.getGroup() == 2) {
                                                quantity = this.config.getFactor();
                                            } else if (this.config.getGroup() == 3) {
                                                quantity = (int) (this.config.getFactor() / (price * assetR.finalScale));
                                            }
                                            Asset ar = AssetCatalog.getItem(aName);
                                            // Catalog kind 5 assets skip both the capital
                                            // requirement and the cap to available capital.
                                            if (ar.kind != 5) {
                                                // reqCapital is taken once per run, at the first
                                                // entry attempt on a non-kind-5 asset that gets this
                                                // far: the value of one lot, or for group 2 of the
                                                // larger of one lot and factor units. It is reported
                                                // only when the run ends with no trades.
                                                if (reqCapital == Float.MIN_VALUE) {
                                                    if (this.config.getGroup() != 2) {
                                                        reqCapital = price * assetR.finalScale * assetR.initialScale;
                                                    } else {
                                                        reqCapital = price * assetR.finalScale * Math.max(assetR.initialScale, this.config.getFactor());
                                                    }
                                                }
                                                // The cap to availCapital is not truncated, so
                                                // quantity may be fractional here; the lot rounding
                                                // below only runs when the bar's extra is positive.
                                                if (price * assetR.finalScale * quantity > availCapital) {
                                                    quantity = availCapital / (price * assetR.finalScale);
                                                }
                                            }
                                            if (quantity >= 1.0d) {
                                                // A positive extra on the bar caps quantity at extra
                                                // / 10 and then rounds down to a multiple of
                                                // initialScale: 237.6 units with initialScale 100
                                                // become 237 and then 200.
                                                if (td.getExtra() > 0.0f) {
                                                    if (quantity > td.getExtra() / 10.0d) {
                                                        quantity = td.getExtra() / 10.0d;
                                                    }
                                                    // round down to a multiple of the lot size
                                                    double whole = (int) quantity;
                                                    quantity = whole - (int) whole % (int) assetR.initialScale;
                                                }
                                            } else {
                                                // Less than one unit drops the entry by zeroing its
                                                // price.
                                                price = 0.0d;
                                            }
                                            // The quantity must also reach one lot, or factor
                                            // units for group 2, which can reject an entry after
                                            // the capital cap shrank it.
                                            if (this.config.getGroup() != 2) {
                                                if (quantity < assetR.initialScale) {
                                                    price = 0.0d;
                                                }
                                            } else if (quantity < this.config.getFactor()) {
                                                price = 0.0d;
                                            }
                                            // When the asset's last trade exited on this bar,
                                            // kinds 0 and 1 may re-enter only if the entry price
                                            // can be reached after that exit price within the bar.
                                            // Kind 3, after a rule exit, also needs the opposite
                                            // signal on this bar: a long closed by its rule needs
                                            // the short entry flag, a short the entry flag.
                                            if (assetR.renderer != null && td.getPos() == assetR.renderer.getExitBarIndex()) {
                                                if (this.config.getKind() < 2) {
                                                    if (!isPriceReachable(td, assetR.renderer.getExitPrice(), price)) {
                                                        price = 0.0d;
                                                    }
                                                } else if (this.config.getKind() == 3 && assetR.renderer.getExitReason() == 3) {
                                                    if (assetR.renderer.getSide() == 0) {
                                                        if (!assetR.highSeries.flags[barIndex]) {
                                                            price = 0.0d;
                                                        }
                                                    } else if (assetR.renderer.getSide() == 1 && !assetR.closeSeries.flags[barIndex]) {
                                                        price = 0.0d;
                                                    }
                                                }
                                            }
                                            // A trade is recorded only with a price, a quantity
                                            // and some free capital left.
                                            if (price != 0.0d && quantity != 0.0d && availCapital > 0.0d) {
                                                int exitReason = 0;
                                                double exitPrice = 0.0d;
                                                trade.setQuantity(quantity);
                                                trade.setSymbol(aName);
                                                trade.setSide(side);
                                                trade.setStopLoss(stopLoss);
                                                trade.setTakeProfit(takeProfit);
                                                trade.setEntryPrice(price, true);
                                                // The entry bar index is what the maxCandles count,
                                                // the reversal test and the end-of-data checks
                                                // compare with.
                                                trade.setEntryBarIndex(td.getPos());
                                                trade.setEntryDate(td.getDate());
                                                trade.setPointValue(assetR.finalScale);
                                                // Entry cost is tolerance percent of the entry value
                                                // for offset 1, or a flat tolerance for offset 2.
                                                if (this.config.getOffset() == 1) {
                                                    trade.setCost(trade.getEntryValue() / 100.0d * this.config.getTolerance());
                                                } else if (this.config.getOffset() == 2) {
                                                    trade.setCost(this.config.getTolerance());
                                                }
                                                // The entry bar is also checked for an exit when
                                                // isSameCandle, a positive stopLossType, or isEndOfDay is
                                                // set. Otherwise the trade is first checked on the
                                                // following bar.
                                                boolean sameCandle = getConfig().isSameCandle();
                                                boolean hasStopLoss = this.config.getStopLossType() > 0;
                                                boolean endOfDay = this.config.isEndOfDay();
                                                // a trade may also be closed on its entry bar
                                                if (sameCandle || hasStopLoss || endOfDay) {
                                                    int forcedReason = 0;
                                                    // The within-bar exit checks run when entryPriceType is 1,
                                                    // or when the trade's quantity value is not within
                                                    // 0.009 of the last price.
                                                    if (this.config.getEntryPriceType() == 1 || !(Math.abs(trade.getEntryPrice() - td.getFinalCapital()) < 0.009d)) {
                                                        double rulePrice = 0.0d;
                                                        double hardStop = trade.getStopLoss();
                                                        double hardTarget = trade.getTakeProfit();
                                                        // Only isSameCandle prices a rule exit on the entry bar.
                                                        // It uses the same buy and sell settings as the exit
                                                        // pass.
                                                        if (sameCandle) {
                                                            if (this.config.getKind() >= 2 && trade.getSide() != 0) {
                                                                price = resolvePrice(trade.getSymbol(), td, pd, this.config.getEntryPriceType(), this.config.getEntryAdjustType(),
                                                                        this.config.getEntryAdjust(), assetR.rule1, barIndex, trade.getSide(), true);
                                                            } else {
                                                                price = resolvePrice(trade.getSymbol(), td, pd, this.config.getExitPriceType(), this.config.getExitAdjustType(),
                                                                        this.config.getExitAdjust(), assetR.rule2, barIndex, trade.getSide(), true);
                                                            }
                                                            if (price != 0.0d) {
                                                                if (this.config.getKind() == 3) {
                                                                    if (assetR.openSeries.flags[barIndex] && trade.getSide() == 0) {
                                                                        rulePrice = resolveLimitPrice(trade.getSymbol(), td, price, this.config.getExitPriceType(), this.config.getExitAdjustType(),
                                                                                this.config.getExitAdjust(), assetR.openSeries, barIndex, trade.getSide(), true);
                                                                    } else if (assetR.lowSeries.flags[barIndex] && trade.getSide() == 1) {
                                                                        rulePrice = resolveLimitPrice(trade.getSymbol(), td, price, this.config.getEntryPriceType(), this.config.getEntryAdjustType(),
                                                                                this.config.getEntryAdjust(), assetR.lowSeries, barIndex, trade.getSide(), true);
                                                                    }
                                                                } else if (this.config.getKind() == 2) {
                                                                    if (assetR.openSeries.flags[barIndex] && trade.getSide() == 0) {
                                                                        rulePrice = resolveLimitPrice(trade.getSymbol(), td, price, this.config.getExitPriceType(), this.config.getExitAdjustType(),
                                                                                this.config.getExitAdjust(), assetR.openSeries, barIndex, trade.getSide(), true);
                                                                    } else if (assetR.closeSeries.flags[barIndex] && trade.getSide() == 1) {
                                                                        rulePrice = resolveLimitPrice(trade.getSymbol(), td, price, this.config.getEntryPriceType(), this.config.getEntryAdjustType(),
                                                                                this.config.getEntryAdjust(), assetR.closeSeries, barIndex, trade.getSide(), true);
                                                                    }
                                                                } else if (assetR.openSeries.flags[barIndex]) {
                                                                    rulePrice = resolveLimitPrice(trade.getSymbol(), td, price, this.config.getExitPriceType(), this.config.getExitAdjustType(),
                                                                            this.config.getExitAdjust(), assetR.openSeries, barIndex, trade.getSide(), true);
                                                                }
                                                            }
                                                        }
                                                        // Each level must be reachable after the entry price
                                                        // within this bar; an unreachable one is dropped
                                                        // before pickFillPrice chooses.
                                                        if (hardStop != 0.0d && !isPriceReachable(td, trade.getEntryPrice(), hardStop)) {
                                                            hardStop = 0.0d;
                                                        }
                                                        if (hardTarget != 0.0d && !isPriceReachable(td, trade.getEntryPrice(), hardTarget)) {
                                                            hardTarget = 0.0d;
                                                        }
                                                        if (rulePrice != 0.0d && !isPriceReachable(td, trade.getEntryPrice(), rulePrice)) {
                                                            rulePrice = 0.0d;
                                                        }
                                                        // barStart false turns off pickFillPrice's shortcut
                                                        // for a level sitting at the bar's reference price.
                                                        if ((exitPrice = pickFillPrice(td, hardStop, hardTarget, rulePrice, false)) != 0.0d) {
                                                            if (exitPrice == hardStop) {
                                                                exitReason = 1;
                                                            } else if (exitPrice == hardTarget) {
                                                                exitReason = 2;
                                                            } else if (exitPrice == rulePrice) {
                                                                exitReason = 3;
                                                            }
                                                        }
                                                        if (sameCandle) {
                                                            // With maxCandles 1, the held-bar count is reached on
                                                            // the entry bar itself, matching the count used in
                                                            // the exit pass.
                                                            if (getConfig().isUseMaxCandles() && this.config.getMaxCandles() == 1) {
                                                                forcedReason = 5;
                                                            }
                                                            if (forcedReason == 0 && getConfig().isFirstProfit() && (trade.getSide() == 0 && td.getFinalCapital() > (float) trade.getEntryPrice()
                                                                    || trade.getSide() == 1 && td.getFinalCapital() < (float) trade.getEntryPrice())) {
                                                                forcedReason = 6;
                                                            }
                                                        }
                                                    }
                                                    // The end-of-day test runs even when the within-bar
                                                    // checks above were skipped, so an entry at the last
                                                    // price can still be forced out on its entry bar.
                                                    if (forcedReason == 0 && this.config.isEndOfDay() && assetR.isExpired(this.daily, td, aName)) {
                                                        forcedReason = 4;
                                                    }
                                                    // With no level hit and a forced reason, an entry at
                                                    // 20.00 on a bar whose finalCapital is 20.30 closes
                                                    // at 20.30 on its entry bar with that reason.
                                                    if (forcedReason != 0) {
                                                        if (exitPrice == 0.0d) {
                                                            exitReason = forcedReason;
                                                            exitPrice = td.getFinalCapital();
                                                        } else if (Math.abs(exitPrice - td.getFinalCapital()) > 0.009d) {
                                                            if ((exitPrice = pickFillPrice(td, exitPrice, td.getFinalCapital(), 0.0d, true)) == td.getFinalCapital()) {
                                                                exitReason = forcedReason;
                                                            }
                                                        } else {
                                                            exitPrice = td.getFinalCapital();
                                                        }
                                                    }
                                                }
                                                // Free capital is reduced before a same-bar exit is
                                                // settled and then raised again by entry value plus
                                                // profit, exactly as for exits in the exit pass.
                                                availCapital -= trade.getEntryValue() + trade.getCost();
                                                if (exitPrice != 0.0d) {
                                                    trade.setExitReason(exitReason);
                                                    trade.setExitPrice(exitPrice, true);
                                                    trade.setExitDate(td.getDate());
                                                    trade.setExitBarIndex(td.getPos());
                                                    if (this.config.getOffset() == 1) {
                                                        trade.setCost(trade.getCost() + trade.getExitValue() / 100.0d * this.config.getTolerance());
                                                    } else if (this.config.getOffset() == 2) {
                                                        trade.setCost(trade.getCost() + this.config.getTolerance());
                                                    }
                                                    ArrayList closedPositions = this.result.getTrades();
                                                    if (closedPositions == null) {
                                                        closedPositions = new ArrayList();
                                                        this.result.setTrades(closedPositions);
                                                    }
                                                    cash += trade.getProfitLoss() - trade.getCost();
                                                    availCapital += trade.getEntryValue() + trade.getProfitLoss();
                                                    trade.setBalance(cash);
                                                    closedPositions.add(trade);
                                                    // preBarrier grows only for trades closed on their
                                                    // entry bar, since they are not held yet still use a
                                                    // slot for this date.
                                                    preBarrier++;
                                                    // a reversal exit opens the opposite position at the same price
                                                    if (trade.getExitReason() == 3 && this.config.getKind() == 2) {
                                                        Trade2 reverseTrade = new Trade2();
                                                        reverseTrade.setQuantity(trade.getQuantity());
                                                        reverseTrade.setSymbol(trade.getSymbol());
                                                        reverseTrade.setEntryPrice(trade.getExitPrice(), false);
                                                        reverseTrade.setEntryBarIndex(trade.getExitBarIndex());
                                                        // The reverse trade keeps the original entry date
                                                        // and starts at the exit bar; its stop and target
                                                        // are computed from the exit price and the opposite
                                                        // side.
                                                        reverseTrade.setEntryDate(trade.getEntryDate());
                                                        reverseTrade.setPointValue(trade.getPointValue());
                                                        if (trade.getSide() == 0) {
                                                            reverseTrade.setSide(1);
                                                        } else {
                                                            reverseTrade.setSide(0);
                                                        }
                                                        reverseTrade.setStopLoss(computeStopLoss(trade.getExitPrice(), reverseTrade.getSide(), td, pd, ppd, assetR));
                                                        reverseTrade.setTakeProfit(computeTakeProfit(trade.getExitPrice(), reverseTrade.getSide(), td, pd, ppd, assetR));
                                                        if (this.config.getOffset() == 1) {
                                                            reverseTrade.setCost(reverseTrade.getEntryValue() / 100.0d * this.config.getTolerance());
                                                        } else if (this.config.getOffset() == 2) {
                                                            reverseTrade.setCost(this.config.getTolerance());
                                                        }
                                                        // Its entry value and cost come out of free capital,
                                                        // it becomes a held position, and pos moves past
                                                        // this bar so it is first checked on the next one.
                                                        availCapital -= reverseTrade.getEntryValue() + reverseTrade.getCost();
                                                        addPendingOrder(reverseTrade);
                                                        assetR.pos++;
                                                    }
                                                } else {
                                                    // A trade with no same-bar exit becomes a held
                                                    // position and is checked from its reader's next bar
                                                    // on.
                                                    addPendingOrder(trade);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Readers whose current bar is nextDay move to their next bar, whether or not
                    // they traded; readers on a later date wait.
                    for (int di = 0; di < this.config.getExtras().size(); di++) {
                        String tickerId = this.config.getExtras().get(di);
                        SeriesReader tickerState;
                        Calendar date;
                        if (this.assetStates.containsKey(tickerId) && (date = (tickerState = (SeriesReader) this.assetStates.get(tickerId)).currentDate()) != null
                                && nextDay.equals(date)) {
                            tickerState.pos++;
                        }
                    }
                }
                // close positions still open at the end of the data
                ArrayList holdList;
                if ((holdList = this.result.getAssets()) != null && holdList.size() > 0) {
                    ArrayList removed = null;
                    for (int hi = 0; hi < holdList.size(); hi++) {
                        Trade2 held = (Trade2) holdList.get(hi);
                        SeriesReader assetR;
                        // Only positions whose asset has a reader with bars are handled; each is
                        // first marked at the last bar's finalCapital, date and position, so
                        // positions left open still carry that mark.
                        if (this.assetStates.containsKey(held.getSymbol()) && (assetR = (SeriesReader) this.assetStates.get(held.getSymbol())).entries != null
                                && assetR.entries.size() > 0) {
                            TradeRecord lastBar = (TradeRecord) assetR.entries.get(assetR.entries.size() - 1);
                            held.setExitPrice(lastBar.getFinalCapital(), true);
                            held.setExitDate(lastBar.getDate());
                            held.setExitBarIndex(lastBar.getPos());
                            int exitReason2 = 0;
                            // Unless isSameCandle, a position that entered on the last bar is left
                            // open with no further checks.
                            if (!this.config.isSameCandle() && lastBar != null && lastBar.getPos() == held.getEntryBarIndex()) {
                                exitReason2 = 0;
                                lastBar = null;
                            }
                            if (lastBar != null && this.config.isEndOfDay()) {
                                // The cutoff is getMaxMargin for the symbol minus the bar length
                                // from periodMinutes; a value of 1020 with a period of 5 gives
                                // 1015. The position closes with reason 4 when the reader reports
                                // expiry and either the last bar is not from today's date or the
                                // bar's or the clock's minute of day has reached the cutoff.
                                Calendar cNow = Calendar.getInstance();
                                int cutoffMinute = MarginSchedule.getMaxMargin(held.getSymbol(), cNow) - HistoryCache.periodMinutes(this.timeframe, this.periodSize);
                                if ((!UiUtils.sameDay(cNow, lastBar.getDate()) || !UiUtils.sameDay(cNow, held.getExitDate())
                                        || !UiUtils.sameDay(lastBar.getDate(), held.getExitDate()) || UiUtils.minutesOfDay(lastBar.getDate()) >= cutoffMinute
                                        || UiUtils.minutesOfDay(cNow) >= cutoffMinute)
                                        && assetR.isExpired(this.daily, lastBar, held.getSymbol())) {
                                    exitReason2 = 1;
                                    held.setExitReason(4);
                                    held.setExitPrice(lastBar.getFinalCapital(), true);
                                    held.setExitDate(lastBar.getDate());
                                    held.setExitBarIndex(lastBar.getPos());
                                }
                            }
                            // Otherwise the held stop and target are checked on the last bar, stop
                            // first with no pickFillPrice choice, but not for a position entered
                            // on that bar or one whose last bar lies after the extended end date.
                            if (exitReason2 == 0 && lastBar != null && held.getEntryBarIndex() != lastBar.getPos()
                                    && (endDate == null || endDate.getTimeInMillis() >= lastBar.getDate().getTimeInMillis())) {
                                double hardStop = getStopFillPrice(held, lastBar);
                                double hardTarget = getLimitFillPrice(held, lastBar);
                                if (hardStop != 0.0d) {
                                    exitReason2 = 1;
                                    held.setExitReason(1);
                                    held.setExitPrice(hardStop, true);
                                } else if (hardTarget != 0.0d) {
                                    exitReason2 = 1;
                                    held.setExitReason(2);
                                    held.setExitPrice(hardTarget, true);
                                }
                            }
                            // Positions closed here update cash and the balance but not
                            // availCapital, the ledger or dayTracker, since no further entries
                            // follow.
                            if (exitReason2 != 0) {
                                if (removed == null) {
                                    removed = new ArrayList();
                                }
                                removed.add(held);
                                ArrayList closedTrades = this.result.getTrades();
                                if (closedTrades == null) {
                                    closedTrades = new ArrayList();
                                    this.result.setTrades(closedTrades);
                                }
                                if (this.config.getOffset() == 1) {
                                    held.setCost(held.getCost() + held.getExitValue() / 100.0d * this.config.getTolerance());
                                } else if (this.config.getOffset() == 2) {
                                    held.setCost(held.getCost() + this.config.getTolerance());
                                }
                                cash += held.getProfitLoss() - held.getCost();
                                held.setBalance(cash);
                                closedTrades.add(held);
                            }
                        }
                    }
                    if (removed != null && removed.size() > 0) {
                        for (int ri = 0; ri < removed.size(); ri++) {
                            holdList.remove(removed.get(ri));
                        }
                        removed.clear();
                    }
                }
                // A run with no closed or held trades whose first lot needed more than limit
                // becomes a failure with the required capital in the message, formatted with
                // grouping and two decimals.
                if (this.result.tradeCount() == 0 && this.result.assetCount() == 0 && reqCapital > this.config.getLimit()) {
                    this.result = null;
                    this.message = String.format("O capital inicial é insuficiente. Experimente aumentá-lo para: %,.2f", Double.valueOf(reqCapital));
                    return this.result;
                }
                // recalculate runs after the initial capital is set, and the summary text is then
                // stored on the profile through setTag.
                this.result.setInitialCapital(this.config.getLimit());
                this.result.recalculate();
                this.config.setTag(this.result.getSummaryText());
            } catch (Exception ec) {
                this.result = null;
            } finally {
                if (this.assetStates != null) {
                    this.assetStates.clear();
                }
            }
            return this.result;
        }
        this.message = "Lista de ativos vazia.";
        return this.result;
    }

    /**
     * Appends a position to result.assets, creating the list on first use.
     */
    private void addPendingOrder(Trade2 pos) {
        if (this.result.assets == null) {
            this.result.assets = new ArrayList();
        }
        this.result.assets.add(pos);
    }

    /**
     * Builds the ranking value per bar for weightA 1 to 5. The default periods are 9, 100,
     * 22, 9 and 9 when weightB is 0. It returns null for any other indicator, or when the
     * indicator's length differs from the bar count.
     */
    private float[] computeIndicator(ArrayList data) {
        float[] momentumArr = null;
        // weightB overrides each indicator's default period when it is not 0.
        int period = this.config.weightB;
        if (this.config.weightA == 1) {
            if (period == 0) {
                period = 9;
            }
            StdDevIndicator ri = new StdDevIndicator(period, 1.0f);
            ri.setValueList(data);
            float[][] ma = ri.getFloatData();
            // The result is kept only when the indicator's first line has one value per bar;
            // otherwise the method falls through and returns null.
            if (data != null && ma != null && ma.length > 0 && data.size() == ma[0].length) {
                momentumArr = new float[ma[0].length];
                for (int i = 0; i < momentumArr.length; i++) {
                    float currentMA = ma[0][i];
                    // Float.MIN_VALUE marks bars without a value and maps to 0. Otherwise the
                    // deviation is taken relative to the close: 0.50 over finalCapital 25 gives
                    // 0.02.
                    if (currentMA != Float.MIN_VALUE) {
                        momentumArr[i] = currentMA / ((TradeRecord) data.get(i)).finalCapital;
                    } else {
                        momentumArr[i] = 0.0f;
                    }
                }
                return momentumArr;
            }
        } else if (this.config.weightA == 2) {
            if (period == 0) {
                period = 100;
            }
            MovingAverage sma = new MovingAverage(period, MovingAverageType.Aritmetica, PriceSource.Fechamento, null);
            sma.setValueList(data);
            float[][] ma = sma.getFloatData();
            if (data != null && ma != null && ma.length > 0 && data.size() == ma[0].length) {
                momentumArr = new float[ma[0].length];
                for (int i = 0; i < momentumArr.length; i++) {
                    float smaVal = ma[0][i];
                    if (smaVal != Float.MIN_VALUE) {
                        // Percent distance of finalCapital from the average: 105 against an
                        // average of 100 gives 5.
                        momentumArr[i] = (((TradeRecord) data.get(i)).finalCapital / smaVal - 1.0f) * 100.0f;
                    } else {
                        momentumArr[i] = 0.0f;
                    }
                }
                return momentumArr;
            }
        } else if (this.config.weightA == 3) {
            if (period == 0) {
                period = 22;
            }
            HistoricalVolatility hv = new HistoricalVolatility();
            hv.setCount(period);
            hv.setValueList(data);
            float[][] ma = hv.getFloatData();
            if (data != null && ma != null && ma.length > 0 && data.size() == ma[0].length) {
                momentumArr = new float[ma[0].length];
                for (int i = 0; i < momentumArr.length; i++) {
                    // Only the first output line is used, copied as is.
                    momentumArr[i] = ma[0][i];
                }
                return momentumArr;
            }
        } else if (this.config.weightA == 4) {
            if (period == 0) {
                period = 9;
            }
            RsiIndicator rsi = new RsiIndicator(period, 2);
            rsi.setValueList(data);
            float[][] ma = rsi.getFloatData();
            if (data != null && ma != null && ma.length > 0 && data.size() == ma[0].length) {
                momentumArr = new float[ma[0].length];
                for (int i = 0; i < momentumArr.length; i++) {
                    momentumArr[i] = ma[0][i];
                }
                return momentumArr;
            }
        } else if (this.config.weightA == 5) {
            if (period == 0) {
                period = 9;
            }
            AdxIndicator adxi = new AdxIndicator(period, period);
            adxi.setValueList(data);
            float[][] ma = adxi.getFloatData();
            if (data != null && ma != null && ma.length > 0 && data.size() == ma[0].length) {
                momentumArr = new float[ma[0].length];
                for (int i = 0; i < momentumArr.length; i++) {
                    momentumArr[i] = ma[0][i];
                }
                return momentumArr;
            }
        }
        return momentumArr;
    }

    /**
     * Computes a price for one side on bar td: a field of td for types -1 to 4, of the previous
     * bar pd for 5 to 9, or the helper series ma at barIndex for 11 and up. The price is adjusted
     * by offset, rounded to cents, snapped to the tick size and checked against the bar's range; 0
     * means no price. Callers pass clampLimits true for exits and false for entries.
     */
    private static double resolvePrice(String symbol, TradeRecord td, TradeRecord pd, int priceType, int offset, double factor, ChartSeries ma, int barIndex, int side, boolean clampLimits) {
        double price = 0.0d;
        // Type 10, a missing td for types -1 to 4, or a missing pd for types 5 to 9 give 0 here.
        if (td != null && priceType >= -1 && priceType <= 4) {
            if (priceType == 0 || priceType == -1) {
                price = td.finalCapital;
            } else if (priceType == 1) {
                price = td.initialCapital;
            } else if (priceType == 2) {
                price = td.open;
            } else if (priceType == 3) {
                price = td.close;
            } else if (priceType == 4) {
                price = td.getMidpoint();
            }
        } else if (pd != null && priceType >= 5 && priceType <= 9) {
            if (priceType == 5) {
                price = pd.finalCapital;
            } else if (priceType == 6) {
                price = pd.initialCapital;
            } else if (priceType == 7) {
                price = pd.open;
            } else if (priceType == 8) {
                price = pd.close;
            } else if (priceType == 9) {
                price = pd.getMidpoint();
            }
        } else if (ma != null && priceType >= 11) {
            price = ma.getValue(barIndex, 0);
        }
        if (price != 0.0d) {
            // offset 1 multiplies, 2 divides, 3 adds and 4 subtracts factor rounded to three
            // decimals: price 20.00 with offset 1 and factor 1.0123 becomes 20.00 × 1.012 = 20.24.
            if (offset > 0) {
                double roundedFactor = Math.round(factor * 1000.0d) / 1000.0d;
                if (offset == 1) {
                    price *= roundedFactor;
                } else if (offset == 2) {
                    price /= roundedFactor;
                } else if (offset == 3) {
                    price += roundedFactor;
                } else if (offset == 4) {
                    price -= roundedFactor;
                }
            }
            price = Math.round(price * 100.0d) / 100.0d;
            if (td != null) {
                // For series prices, exits keep a long at or above td.initialCapital and a short
                // at or below it, while entries keep a long at or below and a short at or above
                // it. A long entry level of 10.30 on a bar with initialCapital 10.00 becomes
                // 10.00.
                if (priceType >= 11) {
                    if (clampLimits) {
                        if (side == 0 && price < td.initialCapital) {
                            price = td.initialCapital;
                        }
                        if (side == 1 && price > td.initialCapital) {
                            price = td.initialCapital;
                        }
                    } else {
                        if (side == 0 && price > td.initialCapital) {
                            price = td.initialCapital;
                        }
                        if (side == 1 && price < td.initialCapital) {
                            price = td.initialCapital;
                        }
                    }
                }
                // A tick size other than 0.01 floors the price to a tick multiple, the 1e-9
                // guarding against a quotient just under a whole number: 20.12 with tick 0.05
                // gives 402.4, so 402 ticks or 20.10.
                double lhc = AssetCatalog.getTickSize(symbol);
                if (lhc != 0.01d) {
                    price = ((int) (price / lhc + 1.0e-9d)) * lhc;
                }
                // td.close serves as the lower bound and td.open as the upper one, both rounded to
                // cents; a price outside them is dropped.
                double spreadLow = Math.round(td.close * 100.0d) / 100.0d;
                double spreadHigh = Math.round(td.open * 100.0d) / 100.0d;
                if (price < spreadLow || price > spreadHigh) {
                    price = 0.0d;
                }
            } else {
                price = 0.0d;
            }
        }
        // For series types, a price lost in the checks above is replaced by the raw series value,
        // clamped as before but without offset, tick snapping or range check.
        if (price == 0.0d && td != null && priceType >= 11 && (price = ma.getValue(barIndex, 0)) != 0.0d) {
            if (clampLimits) {
                if (side == 0 && price < td.initialCapital) {
                    price = td.initialCapital;
                }
                if (side == 1 && price > td.initialCapital) {
                    price = td.initialCapital;
                }
            } else {
                if (side == 0 && price > td.initialCapital) {
                    price = td.initialCapital;
                }
                if (side == 1 && price < td.initialCapital) {
                    price = td.initialCapital;
                }
            }
        }
        return Math.round(price * 100.0d) / 100.0d;
    }

    /**
     * Replaces an already priced order with the signal series value at barIndex when priceType is
     * -1 and that value is not 0; in every other case it returns price rounded to cents. The
     * value's sign selects the clamping direction, and it is then offset, rounded, tick-snapped
     * and range-checked like resolvePrice.
     */
    private static double resolveLimitPrice(String symbol, TradeRecord td, double price, int priceType, int offset, double factor, MovingAverages ma, int barIndex, int side, boolean clampLimits) {
        double value = price;
        if (price != 0.0d && priceType == -1 && ma != null && ma.values != null && barIndex >= 0 && barIndex < ma.values.length && (value = ma.values[barIndex]) != 0.0d) {
            // a negative value marks the opposite clamping direction
            boolean isAbsolute = false;
            if (value < 0.0d) {
                value = Math.abs(value);
                isAbsolute = true;
            }
            // Only exits clamp here. A positive value keeps a long at or above td.initialCapital
            // and a short at or below it; a negative value reverses both.
            if (clampLimits && td != null) {
                if (isAbsolute) {
                    if (side == 0 && value > td.initialCapital) {
                        value = td.initialCapital;
                    }
                    if (side == 1 && value < td.initialCapital) {
                        value = td.initialCapital;
                    }
                } else {
                    if (side == 0 && value < td.initialCapital) {
                        value = td.initialCapital;
                    }
                    if (side == 1 && value > td.initialCapital) {
                        value = td.initialCapital;
                    }
                }
            }
            if (offset > 0) {
                double factor2 = Math.round(factor * 1000.0d) / 1000.0d;
                if (offset == 1) {
                    value *= factor2;
                } else if (offset == 2) {
                    value /= factor2;
                } else if (offset == 3) {
                    value += factor2;
                } else if (offset == 4) {
                    value -= factor2;
                }
            }
            value = Math.round(value * 100.0d) / 100.0d;
            if (td != null) {
                double lhc = AssetCatalog.getTickSize(symbol);
                if (lhc != 0.01d) {
                    value = ((int) (value / lhc + 1.0e-9d)) * lhc;
                }
                double spreadLow = Math.round(td.close * 100.0d) / 100.0d;
                double spreadHigh = Math.round(td.open * 100.0d) / 100.0d;
                if (value < spreadLow || value > spreadHigh) {
                    value = 0.0d;
                }
            } else {
                value = 0.0d;
            }
            // A value outside the bar becomes td.initialCapital or stays 0. For a long with value
            // 9.50 on a bar from 9.80 to 10.40 with initialCapital 10.00, the range check gives 0
            // and 9.50 < 10.00 gives 10.00; a value of 10.50 stays 0.
            if (td != null && value == 0.0d) {
                double abs = Math.abs(ma.values[barIndex]);
                if (isAbsolute) {
                    if (side == 0 && abs > td.initialCapital) {
                        value = td.initialCapital;
                        return Math.round(value * 100.0d) / 100.0d;
                    }
                    if (side == 1 && abs < td.initialCapital) {
                        value = td.initialCapital;
                    }
                } else {
                    if (side == 0 && abs < td.initialCapital) {
                        value = td.initialCapital;
                        return Math.round(value * 100.0d) / 100.0d;
                    }
                    if (side == 1 && abs > td.initialCapital) {
                        value = td.initialCapital;
                    }
                }
            }
        }
        return Math.round(value * 100.0d) / 100.0d;
    }

    /**
     * Stop level for an entry at closePrice; 0 means no stop. Direction 0 places it below the
     * entry and 1 above. stopLossType 1 uses lowRate as a percent (entry 50.00 at 2 gives 49.00 long),
     * and 2 uses lowRate in price points. Modes 3 to 8 read a bar field, 9 to 16 a bar range times
     * scaleA, and 17 a helper rule.
     */
    private double computeStopLoss(double closePrice, int direction, TradeRecord td, TradeRecord pd, TradeRecord ppd, SeriesReader st) {
        double stopLevel = 0.0d;
        if (this.config.stopLossType > 0) {
            if (this.config.stopLossType == 1) {
                if (direction == 0) {
                    stopLevel = closePrice - closePrice / 100.0d * this.config.lowRate;
                } else {
                    stopLevel = closePrice + closePrice / 100.0d * this.config.lowRate;
                }
            } else if (this.config.stopLossType == 2) {
                if (direction == 0) {
                    stopLevel = closePrice - this.config.lowRate;
                } else {
                    stopLevel = closePrice + this.config.lowRate;
                }
            } else if (this.config.stopLossType >= 3 && this.config.stopLossType <= 8) {
                // Modes 7 and 8 need td, pd and ppd; modes 3 to 6 need their own bar, and a
                // missing one leaves the level 0 here.
                if (this.config.stopLossType == 3 && td != null) {
                    stopLevel = td.close;
                } else if (this.config.stopLossType == 4 && td != null) {
                    stopLevel = td.open;
                } else if (this.config.stopLossType == 5 && pd != null) {
                    stopLevel = pd.close;
                } else if (this.config.stopLossType == 6 && pd != null) {
                    stopLevel = pd.open;
                } else if (this.config.stopLossType == 7 && td != null && pd != null && ppd != null) {
                    stopLevel = Math.min(pd.close, ppd.close);
                } else if (this.config.stopLossType == 8 && td != null && pd != null && ppd != null) {
                    stopLevel = Math.max(pd.open, ppd.open);
                }
                // a stop on the wrong side of the entry falls back to the bar extreme
                if (direction == 0) {
                    if (stopLevel > closePrice) {
                        if (td.close < closePrice) {
                            stopLevel = td.close;
                        } else {
                            stopLevel = 0.0d;
                        }
                    }
                } else if (stopLevel < closePrice) {
                    if (td.open > closePrice) {
                        stopLevel = td.open;
                    } else {
                        stopLevel = 0.0d;
                    }
                }
                // In modes 3 to 8 scaleA multiplies the level itself; 0 and 1 both leave it
                // unchanged.
                if (stopLevel != 0.0d && this.config.scaleA != 0.0 && this.config.scaleA != 1.0) {
                    stopLevel *= (double) this.config.scaleA;
                }
            } else {
                // In modes 9 to 16 scaleA multiplies the bar range instead, with 0 or 1 meaning 1.
                // Mode 9 with entry 20.00, td.open 20.50, td.close 19.90 and scaleA 2 gives a long
                // stop of 20.00 − 0.60 × 2 = 18.80.
                double paramStop = 1.0d;
                if (this.config.scaleA != 0.0 && this.config.scaleA != 1.0) {
                    paramStop = this.config.scaleA;
                }
                if (this.config.stopLossType == 9 && td != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - (td.open - td.close) * paramStop;
                    } else {
                        stopLevel = closePrice + (td.open - td.close) * paramStop;
                    }
                } else if (this.config.stopLossType == 10 && td != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - (td.open - td.finalCapital) * paramStop;
                    } else {
                        stopLevel = closePrice + (td.open - td.finalCapital) * paramStop;
                    }
                } else if (this.config.stopLossType == 11 && td != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - (td.open - td.initialCapital) * paramStop;
                    } else {
                        stopLevel = closePrice + (td.open - td.initialCapital) * paramStop;
                    }
                } else if (this.config.stopLossType == 12 && td != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - Math.abs(td.finalCapital - td.initialCapital) * paramStop;
                    } else {
                        stopLevel = closePrice + Math.abs(td.finalCapital - td.initialCapital) * paramStop;
                    }
                } else if (this.config.stopLossType == 13 && pd != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - (pd.open - pd.close) * paramStop;
                    } else {
                        stopLevel = closePrice + (pd.open - pd.close) * paramStop;
                    }
                } else if (this.config.stopLossType == 14 && pd != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - (pd.open - pd.finalCapital) * paramStop;
                    } else {
                        stopLevel = closePrice + (pd.open - pd.finalCapital) * paramStop;
                    }
                } else if (this.config.stopLossType == 15 && pd != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - (pd.open - pd.initialCapital) * paramStop;
                    } else {
                        stopLevel = closePrice + (pd.open - pd.initialCapital) * paramStop;
                    }
                } else if (this.config.stopLossType == 16 && pd != null) {
                    if (direction == 0) {
                        stopLevel = closePrice - Math.abs(pd.finalCapital - pd.initialCapital) * paramStop;
                    } else {
                        stopLevel = closePrice + Math.abs(pd.finalCapital - pd.initialCapital) * paramStop;
                    }
                } else if (this.config.stopLossType == 17 && td != null) {
                    // Mode 17 reads the helper series at td's position: rule5 for shorts when
                    // configured, else rule3. Modes above 17 leave the level 0.
                    if (st.rule5 != null && direction == 1) {
                        stopLevel = st.rule5.getValue(td.pos, 0);
                    } else {
                        stopLevel = st.rule3.getValue(td.pos, 0);
                    }
                }
            }
        }
        // The level is rounded to cents and, when tolerance exceeds 0.01, floored to a tick
        // multiple: with tolerance 0.5, 99.74 becomes 99.5, and if the entry is also 99.5 a long
        // stop moves to 99.0.
        if (stopLevel != 0.0d) {
            stopLevel = Math.round(stopLevel * 100.0d) / 100.0d;
            // snap to the tick size, never exactly on the entry price
            if (st.tolerance > 0.01d && (stopLevel = ((int) (stopLevel / st.tolerance)) * st.tolerance) == closePrice) {
                if (direction == 0) {
                    stopLevel -= st.tolerance;
                } else {
                    stopLevel += st.tolerance;
                }
            }
        }
        return stopLevel;
    }

    /**
     * Target level for an entry at closePrice; 0 means no target. It mirrors computeStopLoss,
     * using stopGainType, highRate, scaleB and rule4/rule6, and is placed above the entry for
     * direction 0 and below for 1. Entry 50.00 with stopGainType 1 and highRate 4 targets 52.00 long.
     */
    private double computeTakeProfit(double closePrice, int direction, TradeRecord td, TradeRecord pd, TradeRecord ppd, SeriesReader st) {
        double targetLevel = 0.0d;
        if (this.config.stopGainType > 0) {
            if (this.config.stopGainType == 1) {
                if (direction == 0) {
                    targetLevel = closePrice + closePrice / 100.0d * this.config.highRate;
                } else {
                    targetLevel = closePrice - closePrice / 100.0d * this.config.highRate;
                }
            } else if (this.config.stopGainType == 2) {
                if (direction == 0) {
                    targetLevel = closePrice + this.config.highRate;
                } else {
                    targetLevel = closePrice - this.config.highRate;
                }
            } else if (this.config.stopGainType >= 3 && this.config.stopGainType <= 8) {
                if (this.config.stopGainType == 3 && td != null) {
                    targetLevel = td.close;
                } else if (this.config.stopGainType == 4 && td != null) {
                    targetLevel = td.open;
                } else if (this.config.stopGainType == 5 && pd != null) {
                    targetLevel = pd.close;
                } else if (this.config.stopGainType == 6 && pd != null) {
                    targetLevel = pd.open;
                } else if (this.config.stopGainType == 7 && td != null && pd != null && ppd != null) {
                    targetLevel = Math.min(pd.close, ppd.close);
                } else if (this.config.stopGainType == 8 && td != null && pd != null && ppd != null) {
                    targetLevel = Math.max(pd.open, ppd.open);
                }
                // a target on the wrong side of the entry falls back to the bar extreme
                if (direction == 0) {
                    if (targetLevel < closePrice) {
                        if (td.open > closePrice) {
                            targetLevel = td.open;
                        } else {
                            targetLevel = 0.0d;
                        }
                    }
                } else if (targetLevel > closePrice) {
                    if (td.close < closePrice) {
                        targetLevel = td.close;
                    } else {
                        targetLevel = 0.0d;
                    }
                }
                if (targetLevel != 0.0d && this.config.scaleB != 0.0 && this.config.scaleB != 1.0) {
                    targetLevel *= (double) this.config.scaleB;
                }
            } else {
                // Range modes scale by scaleB, with 0 or 1 meaning 1. Mode 12 with entry 20.00,
                // finalCapital 20.30 and initialCapital 20.10 gives a long target of 20.00 + 0.20
                // = 20.20.
                double paramTarget = 1.0d;
                if (this.config.scaleB != 0.0 && this.config.scaleB != 1.0) {
                    paramTarget = this.config.scaleB;
                }
                if (this.config.stopGainType == 9 && td != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + (td.open - td.close) * paramTarget;
                    } else {
                        targetLevel = closePrice - (td.open - td.close) * paramTarget;
                    }
                } else if (this.config.stopGainType == 10 && td != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + (td.open - td.finalCapital) * paramTarget;
                    } else {
                        targetLevel = closePrice - (td.open - td.finalCapital) * paramTarget;
                    }
                } else if (this.config.stopGainType == 11 && td != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + (td.open - td.initialCapital) * paramTarget;
                    } else {
                        targetLevel = closePrice - (td.open - td.initialCapital) * paramTarget;
                    }
                } else if (this.config.stopGainType == 12 && td != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + Math.abs(td.finalCapital - td.initialCapital) * paramTarget;
                    } else {
                        targetLevel = closePrice - Math.abs(td.finalCapital - td.initialCapital) * paramTarget;
                    }
                } else if (this.config.stopGainType == 13 && pd != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + (pd.open - pd.close) * paramTarget;
                    } else {
                        targetLevel = closePrice - (pd.open - pd.close) * paramTarget;
                    }
                } else if (this.config.stopGainType == 14 && pd != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + (pd.open - pd.finalCapital) * paramTarget;
                    } else {
                        targetLevel = closePrice - (pd.open - pd.finalCapital) * paramTarget;
                    }
                } else if (this.config.stopGainType == 15 && pd != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + (pd.open - pd.initialCapital) * paramTarget;
                    } else {
                        targetLevel = closePrice - (pd.open - pd.initialCapital) * paramTarget;
                    }
                } else if (this.config.stopGainType == 16 && pd != null) {
                    if (direction == 0) {
                        targetLevel = closePrice + Math.abs(pd.finalCapital - pd.initialCapital) * paramTarget;
                    } else {
                        targetLevel = closePrice - Math.abs(pd.finalCapital - pd.initialCapital) * paramTarget;
                    }
                } else if (this.config.stopGainType == 17 && td != null) {
                    // Mode 17 reads rule6 for shorts when configured, else rule4. Modes above 17
                    // leave the target 0.
                    if (st.rule6 != null && direction == 1) {
                        targetLevel = st.rule6.getValue(td.pos, 0);
                    } else {
                        targetLevel = st.rule4.getValue(td.pos, 0);
                    }
                }
            }
        }
        // With tolerance 0.25, a long target of 50.10 floors to 50.00; if that equals the entry it
        // moves up to 50.25.
        if (targetLevel != 0.0d) {
            targetLevel = Math.round(targetLevel * 100.0d) / 100.0d;
            // snap to the tick size, never exactly on the entry price
            if (st.tolerance > 0.01d && (targetLevel = ((int) (targetLevel / st.tolerance)) * st.tolerance) == closePrice) {
                if (direction == 0) {
                    targetLevel += st.tolerance;
                } else {
                    targetLevel -= st.tolerance;
                }
            }
        }
        return targetLevel;
    }

    /**
     * Stop fill on bar td, or 0 if not hit; the level is read from pos.stopLoss. A long stop
     * is hit when td.close reaches down to the level. It fills at td.initialCapital if the bar
     * started beyond the level, else at the level. A long stop at 9.50 on a bar starting at 9.40
     * fills at 9.40. Shorts mirror this using td.open.
     */
    private static double getStopFillPrice(Trade2 pos, TradeRecord td) {
        double fill = 0.0d;
        if (pos.side == 0 && pos.stopLoss != 0.0d && td.close <= pos.stopLoss) {
            if (td.initialCapital < pos.stopLoss) {
                return td.initialCapital;
            }
            return pos.stopLoss;
        }
        if (pos.side == 1 && pos.stopLoss != 0.0d && td.open >= pos.stopLoss) {
            if (td.initialCapital > pos.stopLoss) {
                fill = td.initialCapital;
            } else {
                fill = pos.stopLoss;
            }
        }
        return fill;
    }

    /**
     * Target fill on bar td, or 0 if not hit; the level is read from pos.takeProfit. A long target
     * is hit when td.open reaches the level and fills at td.initialCapital if the bar started
     * above it. A short target is hit when td.close reaches the level.
     */
    private static double getLimitFillPrice(Trade2 pos, TradeRecord td) {
        double fill = 0.0d;
        if (pos.side == 0 && pos.takeProfit != 0.0d && td.open >= pos.takeProfit) {
            if (td.initialCapital > pos.takeProfit) {
                return td.initialCapital;
            }
            return pos.takeProfit;
        }
        // A short target at 9.00 on a bar with td.close 8.90 and initialCapital 8.95 fills at
        // 8.95, the better price at the bar's start.
        if (pos.side == 1 && pos.takeProfit != 0.0d && td.close <= pos.takeProfit) {
            if (td.initialCapital < pos.takeProfit) {
                fill = td.initialCapital;
            } else {
                fill = pos.takeProfit;
            }
        }
        return fill;
    }

    /**
     * Chooses which of up to three levels, stop, target and rule price with 0 meaning absent,
     * fills first on bar td, or returns 0. The reference is td.initialCapital, or previousFinal
     * for a shared series, and the bar's path is inferred from where finalCapital ends against it.
     * barStart true lets a level at the reference price win outright.
     */
    private double pickFillPrice(TradeRecord td, double stopPx, double limitPx, double reversalPx, boolean barStart) {
        if (td == null) {
            return 0.0d;
        }
        double referenceCapital = td.initialCapital;
        if (this.sameAsset) {
            referenceCapital = td.previousFinal;
        }
        // The bounds get 0.001 of slack each way so a level equal to the rounded td.close or
        // td.open still counts as inside.
        double ds_ec = Math.round(td.close * 100.0d) / 100.0d - 0.001d;
        double ds_ef = Math.round(td.open * 100.0d) / 100.0d + 0.001d;
        // Distances are taken before out-of-range levels are zeroed; a zeroed level then compares
        // as its distance to 0, the full price, which keeps it from winning the nearest-level
        // tests.
        double dst_sro = Math.abs(referenceCapital - stopPx);
        double dst_pro = Math.abs(referenceCapital - limitPx);
        double dst_cmo = Math.abs(referenceCapital - reversalPx);
        double dst_so = Math.abs(td.finalCapital - stopPx);
        double dst_po = Math.abs(td.finalCapital - limitPx);
        double dst_co = Math.abs(td.finalCapital - reversalPx);
        if (stopPx != 0.0d && (stopPx < ds_ec || stopPx > ds_ef)) {
            stopPx = 0.0d;
        }
        if (limitPx != 0.0d && (limitPx < ds_ec || limitPx > ds_ef)) {
            limitPx = 0.0d;
        }
        if (reversalPx != 0.0d && (reversalPx < ds_ec || reversalPx > ds_ef)) {
            reversalPx = 0.0d;
        }
        // drop a price that is only hit at the close when another one is not
        if (stopPx != 0.0d && limitPx != 0.0d && dst_pro >= dst_po && !(dst_so < 0.009d) && dst_po < 0.009d) {
            limitPx = 0.0d;
        }
        if (stopPx != 0.0d && reversalPx != 0.0d && dst_cmo >= dst_co && !(dst_so < 0.009d) && dst_co < 0.009d) {
            reversalPx = 0.0d;
        }
        if (limitPx != 0.0d && stopPx != 0.0d && dst_sro >= dst_so && !(dst_po < 0.009d) && dst_so < 0.009d) {
            stopPx = 0.0d;
        }
        if (limitPx != 0.0d && reversalPx != 0.0d && dst_cmo >= dst_co && !(dst_po < 0.009d) && dst_co < 0.009d) {
            reversalPx = 0.0d;
        }
        if (reversalPx != 0.0d && stopPx != 0.0d && dst_sro >= dst_so && !(dst_co < 0.009d) && dst_so < 0.009d) {
            stopPx = 0.0d;
        }
        if (reversalPx != 0.0d && limitPx != 0.0d && dst_pro >= dst_po && !(dst_co < 0.009d) && dst_po < 0.009d) {
            limitPx = 0.0d;
        }
        // With barStart true and a bar that moved, a level within 0.009 of the reference and
        // strictly nearer it than each other level fills first.
        if (referenceCapital != td.finalCapital && barStart) {
            if (stopPx != 0.0d && dst_sro < 0.009d && dst_sro < dst_pro && dst_sro < dst_cmo) {
                return stopPx;
            }
            if (limitPx != 0.0d && dst_pro < 0.009d && dst_pro < dst_sro && dst_pro < dst_cmo) {
                return limitPx;
            }
            if (reversalPx != 0.0d && dst_cmo < 0.009d && dst_cmo < dst_sro && dst_cmo < dst_pro) {
                return reversalPx;
            }
        }
        // A single remaining level fills with no further tests.
        if (stopPx != 0.0d && limitPx == 0.0d && reversalPx == 0.0d) {
            return stopPx;
        }
        if (limitPx != 0.0d && stopPx == 0.0d && reversalPx == 0.0d) {
            return limitPx;
        }
        if (reversalPx != 0.0d && stopPx == 0.0d && limitPx == 0.0d) {
            return reversalPx;
        }
        // On a bar that ended above its reference, the bar is taken to dip before rising: the
        // highest level fills if it is below the reference, else the lowest level if it is below
        // the last price, else the lowest up to the upper bound. Stop 9.50 and target 10.60 with
        // reference 10.00 and last 10.40: 10.60 is not below 10.00, so the stop, lowest and below
        // 10.40, fills.
        if (td.finalCapital > referenceCapital) {
            if (stopPx != 0.0d && limitPx != 0.0d && reversalPx != 0.0d) {
                if (stopPx < referenceCapital && stopPx >= limitPx && stopPx >= reversalPx) {
                    return stopPx;
                }
                if (limitPx < referenceCapital && limitPx >= stopPx && limitPx >= reversalPx) {
                    return limitPx;
                }
                if (reversalPx < referenceCapital && reversalPx >= stopPx && reversalPx >= limitPx) {
                    return reversalPx;
                }
                if (stopPx < td.finalCapital && stopPx <= limitPx && stopPx <= reversalPx) {
                    return stopPx;
                }
                if (limitPx < td.finalCapital && limitPx <= stopPx && limitPx <= reversalPx) {
                    return limitPx;
                }
                if (reversalPx < td.finalCapital && reversalPx <= stopPx && reversalPx <= limitPx) {
                    return reversalPx;
                }
                if (stopPx <= ds_ef && stopPx <= limitPx && stopPx <= reversalPx) {
                    return stopPx;
                }
                if (limitPx <= ds_ef && limitPx <= stopPx && limitPx <= reversalPx) {
                    return limitPx;
                }
                if (reversalPx <= ds_ef && reversalPx <= stopPx && reversalPx <= limitPx) {
                    return reversalPx;
                }
            } else if (stopPx != 0.0d && limitPx != 0.0d && reversalPx == 0.0d) {
                if (stopPx < referenceCapital && stopPx >= limitPx) {
                    return stopPx;
                }
                if (limitPx < referenceCapital && limitPx >= stopPx) {
                    return limitPx;
                }
                if (stopPx < td.finalCapital && stopPx <= limitPx) {
                    return stopPx;
                }
                if (limitPx < td.finalCapital && limitPx <= stopPx) {
                    return limitPx;
                }
                if (stopPx <= ds_ef && stopPx <= limitPx) {
                    return stopPx;
                }
                if (limitPx <= ds_ef && limitPx <= stopPx) {
                    return limitPx;
                }
            } else if (stopPx != 0.0d && limitPx == 0.0d && reversalPx != 0.0d) {
                if (stopPx < referenceCapital && stopPx >= reversalPx) {
                    return stopPx;
                }
                if (reversalPx < referenceCapital && reversalPx >= stopPx) {
                    return reversalPx;
                }
                if (stopPx < td.finalCapital && stopPx <= reversalPx) {
                    return stopPx;
                }
                if (reversalPx < td.finalCapital && reversalPx <= stopPx) {
                    return reversalPx;
                }
                if (stopPx <= ds_ef && stopPx <= reversalPx) {
                    return stopPx;
                }
                if (reversalPx <= ds_ef && reversalPx <= stopPx) {
                    return reversalPx;
                }
            } else if (stopPx == 0.0d && limitPx != 0.0d && reversalPx != 0.0d) {
                if (limitPx < referenceCapital && limitPx >= reversalPx) {
                    return limitPx;
                }
                if (reversalPx < referenceCapital && reversalPx >= limitPx) {
                    return reversalPx;
                }
                if (limitPx < td.finalCapital && limitPx <= reversalPx) {
                    return limitPx;
                }
                if (reversalPx < td.finalCapital && reversalPx <= limitPx) {
                    return reversalPx;
                }
                if (limitPx <= ds_ef && limitPx <= reversalPx) {
                    return limitPx;
                }
                if (reversalPx <= ds_ef && reversalPx <= limitPx) {
                    return reversalPx;
                }
            }
        } else if (td.finalCapital < referenceCapital) {
            if (stopPx != 0.0d && limitPx != 0.0d && reversalPx != 0.0d) {
                if (stopPx > referenceCapital && stopPx <= limitPx && stopPx <= reversalPx) {
                    return stopPx;
                }
                if (limitPx > referenceCapital && limitPx <= stopPx && limitPx <= reversalPx) {
                    return limitPx;
                }
                if (reversalPx > referenceCapital && reversalPx <= stopPx && reversalPx <= limitPx) {
                    return reversalPx;
                }
                if (stopPx > td.finalCapital && stopPx >= limitPx && stopPx >= reversalPx) {
                    return stopPx;
                }
                if (limitPx > td.finalCapital && limitPx >= stopPx && limitPx >= reversalPx) {
                    return limitPx;
                }
                if (reversalPx > td.finalCapital && reversalPx >= stopPx && reversalPx >= limitPx) {
                    return reversalPx;
                }
                if (stopPx >= ds_ec && stopPx >= limitPx && stopPx >= reversalPx) {
                    return stopPx;
                }
                if (limitPx >= ds_ec && limitPx >= stopPx && limitPx >= reversalPx) {
                    return limitPx;
                }
                if (reversalPx >= ds_ec && reversalPx >= stopPx && reversalPx >= limitPx) {
                    return reversalPx;
                }
            } else if (stopPx != 0.0d && limitPx != 0.0d && reversalPx == 0.0d) {
                if (stopPx > referenceCapital && stopPx <= limitPx) {
                    return stopPx;
                }
                if (limitPx > referenceCapital && limitPx <= stopPx) {
                    return limitPx;
                }
                if (stopPx > td.finalCapital && stopPx >= limitPx) {
                    return stopPx;
                }
                if (limitPx > td.finalCapital && limitPx >= stopPx) {
                    return limitPx;
                }
                if (stopPx >= ds_ec && stopPx >= limitPx) {
                    return stopPx;
                }
                if (limitPx >= ds_ec && limitPx >= stopPx) {
                    return limitPx;
                }
            } else if (stopPx != 0.0d && limitPx == 0.0d && reversalPx != 0.0d) {
                if (stopPx > referenceCapital && stopPx <= reversalPx) {
                    return stopPx;
                }
                if (reversalPx > referenceCapital && reversalPx <= stopPx) {
                    return reversalPx;
                }
                if (stopPx > td.finalCapital && stopPx >= reversalPx) {
                    return stopPx;
                }
                if (reversalPx > td.finalCapital && reversalPx >= stopPx) {
                    return reversalPx;
                }
                if (stopPx >= ds_ec && stopPx >= reversalPx) {
                    return stopPx;
                }
                if (reversalPx >= ds_ec && reversalPx >= stopPx) {
                    return reversalPx;
                }
            } else if (stopPx == 0.0d && limitPx != 0.0d && reversalPx != 0.0d) {
                if (limitPx > referenceCapital && limitPx <= reversalPx) {
                    return limitPx;
                }
                if (reversalPx > referenceCapital && reversalPx <= limitPx) {
                    return reversalPx;
                }
                if (limitPx > td.finalCapital && limitPx >= reversalPx) {
                    return limitPx;
                }
                if (reversalPx > td.finalCapital && reversalPx >= limitPx) {
                    return reversalPx;
                }
                if (limitPx >= ds_ec && limitPx >= reversalPx) {
                    return limitPx;
                }
                if (reversalPx >= ds_ec && reversalPx >= limitPx) {
                    return reversalPx;
                }
            }
        } else if (stopPx != 0.0d && limitPx != 0.0d && reversalPx != 0.0d) {
            if (stopPx < referenceCapital && stopPx >= limitPx && stopPx >= reversalPx) {
                return stopPx;
            }
            if (limitPx < referenceCapital && limitPx >= stopPx && limitPx >= reversalPx) {
                return limitPx;
            }
            if (reversalPx < referenceCapital && reversalPx >= stopPx && reversalPx >= limitPx) {
                return reversalPx;
            }
            if (stopPx <= ds_ef && stopPx <= limitPx && stopPx <= reversalPx) {
                return stopPx;
            }
            if (limitPx <= ds_ef && limitPx <= stopPx && limitPx <= reversalPx) {
                return limitPx;
            }
            if (reversalPx <= ds_ef && reversalPx <= stopPx && reversalPx <= limitPx) {
                return reversalPx;
            }
        } else if (stopPx != 0.0d && limitPx != 0.0d && reversalPx == 0.0d) {
            if (stopPx < referenceCapital && stopPx >= limitPx) {
                return stopPx;
            }
            if (limitPx < referenceCapital && limitPx >= stopPx) {
                return limitPx;
            }
            if (stopPx <= ds_ef && stopPx <= limitPx) {
                return stopPx;
            }
            if (limitPx <= ds_ef && limitPx <= stopPx) {
                return limitPx;
            }
        } else if (stopPx != 0.0d && limitPx == 0.0d && reversalPx != 0.0d) {
            if (stopPx < referenceCapital && stopPx >= reversalPx) {
                return stopPx;
            }
            if (reversalPx < referenceCapital && reversalPx >= stopPx) {
                return reversalPx;
            }
            if (stopPx <= ds_ef && stopPx <= reversalPx) {
                return stopPx;
            }
            if (reversalPx <= ds_ef && reversalPx <= stopPx) {
                return reversalPx;
            }
        } else if (stopPx == 0.0d && limitPx != 0.0d && reversalPx != 0.0d) {
            if (limitPx < referenceCapital && limitPx >= reversalPx) {
                return limitPx;
            }
            if (reversalPx < referenceCapital && reversalPx >= limitPx) {
                return reversalPx;
            }
            if (limitPx <= ds_ef && limitPx <= reversalPx) {
                return limitPx;
            }
            if (reversalPx <= ds_ef && reversalPx <= limitPx) {
                return reversalPx;
            }
        }
        return 0.0d;
    }

    /**
     * Tells whether the second price can trade after the first within bar td, using the same
     * reference and path model as pickFillPrice. Both must be non-zero; callers pass an entry or
     * earlier exit price first and the level to reach second.
     */
    private boolean isPriceReachable(TradeRecord td, double stopPx, double limitPx) {
        if (td == null || stopPx == 0.0d || limitPx == 0.0d) {
            return false;
        }
        double referenceCapital = td.initialCapital;
        if (this.sameAsset) {
            referenceCapital = td.previousFinal;
        }
        double spreadLow = Math.round(td.close * 100.0d) / 100.0d;
        double spreadHigh = Math.round(td.open * 100.0d) / 100.0d;
        if (stopPx != 0.0d && (stopPx < spreadLow || stopPx > spreadHigh)) {
            stopPx = 0.0d;
        }
        if (limitPx != 0.0d && (limitPx < spreadLow || limitPx > spreadHigh)) {
            limitPx = 0.0d;
        }
        // When the prices differ by more than 0.009, a first price at the reference or a second
        // price at the last price counts as reachable.
        if (Math.abs(stopPx - limitPx) > 0.009d) {
            if (Math.abs(referenceCapital - stopPx) < 0.009d) {
                return true;
            }
            if (Math.abs(td.finalCapital - limitPx) < 0.009d) {
                return true;
            }
        }
        // On a rising bar the pair is reachable if both lie below the reference, if the second is
        // at or above a first below the last price, or if the first is below td.open and the
        // second above the last price; falling bars mirror this with td.close. Reference 10.00,
        // last 10.40, first 10.10 and second 10.30 pass the second test.
        if (td.finalCapital > referenceCapital) {
            if (stopPx < referenceCapital && limitPx < referenceCapital) {
                return true;
            }
            if (stopPx < td.finalCapital && limitPx >= stopPx) {
                return true;
            }
            if (stopPx < td.open && limitPx > td.finalCapital) {
                return true;
            }
        } else if (td.finalCapital < referenceCapital) {
            if (stopPx > referenceCapital && limitPx > referenceCapital) {
                return true;
            }
            if (stopPx > td.finalCapital && limitPx <= stopPx) {
                return true;
            }
            if (stopPx > td.close && limitPx < td.finalCapital) {
                return true;
            }
        } else {
            if (stopPx < referenceCapital && limitPx < referenceCapital) {
                return true;
            }
            if (stopPx < td.open && limitPx > td.finalCapital) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when price lies between td.close and td.open rounded to cents, bounds included; a bar
     * from 9.80 to 10.40 accepts 10.40 but not 10.41.
     */
    private static boolean isWithinBar(double price, TradeRecord td) {
        double barLow = Math.round(td.close * 100.0d) / 100.0d;
        double barHigh = Math.round(td.open * 100.0d) / 100.0d;
        return !(price < barLow) && !(price > barHigh);
    }

    /**
     * With periodIndex 0 the period comes from the entry rule's first Rule. Otherwise periodIndex − 1
     * indexes SeriesConfig's frequencies and periodCount is the size. Any exception, such as a null
     * entry rule or no entries, falls back to Diario with size 0.
     */
    private void loadTimeframe() {
        try {
            if (this.config.periodIndex == 0) {
                this.timeframe = ((Rule) this.entryRule.entries.get(0)).periodicity;
                this.periodSize = ((Rule) this.entryRule.entries.get(0)).customValue;
            } else {
                this.timeframe = SeriesConfig.frequencyFromIndex(this.config.periodIndex - 1);
                this.periodSize = this.config.periodCount;
            }
        } catch (Exception e) {
            this.timeframe = TimeFrame.Diario;
            this.periodSize = 0;
        }
        // daily follows the timeframe after every reload; validateRules may later force it true.
        this.daily = HistoryCache.isIntraday(this.timeframe);
    }

    /**
     * Returns the earliest current date over the assets that have a reader, scanning extras in
     * order; null when no reader reports a current date, which ends runBacktest's loop. It reads
     * assetStates, so runBacktest must build that map first.
     */
    private Calendar nextTradingDay() {
        Calendar res = null;
        for (int i = 0; i < this.config.extras.size(); i++) {
            String assetName = this.config.extras.get(i);
            Calendar date;
            if (this.assetStates.containsKey(assetName) && (date = ((SeriesReader) this.assetStates.get(assetName)).currentDate()) != null
                    && (res == null || date.getTimeInMillis() < res.getTimeInMillis())) {
                res = date;
            }
        }
        return res;
    }

    /**
     * Fills res[q] for q from rsiLen to periodEnd with 100 × (gains − losses) / (gains + losses)
     * over the rsiLen price changes ending at q; a window with no change gives 0 because the
     * denominator becomes 1. Closes 10, 11, 10.5, 12 with rsiLen 3 give res[3] = 100 × (2.5 − 0.5)
     * / 3 ≈ 66.67. Entries below rsiLen are left untouched, and nothing happens when periodEnd is
     * not below the array length.
     */
    static void chandeMomentum(float[] closePrices, int periodEnd, int rsiLen, float[] res) {
        if (closePrices != null && periodEnd < closePrices.length) {
            for (int q = rsiLen; q <= periodEnd; q++) {
                float gainSum = 0.0f;
                float lossSum = 0.0f;
                // The window runs over p from q − rsiLen + 1 to q, so it reads prices q − rsiLen
                // through q.
                for (int p = q - rsiLen + 1; p > 0 && p <= q; p++) {
                    float diff = closePrices[p] - closePrices[p - 1];
                    if (diff >= 0.0f) {
                        gainSum += Math.abs(diff);
                    } else {
                        lossSum += Math.abs(diff);
                    }
                }
                float denom = gainSum + lossSum;
                if (denom == 0.0f) {
                    denom = 1.0f;
                }
                res[q] = 100.0f * (gainSum - lossSum) / denom;
            }
        }
    }

    /**
     * Same computation as chandeMomentum, in double precision.
     */
    static void chandeMomentumDouble(double[] closePrices, int periodEnd, int rsiLen, double[] res) {
        if (closePrices != null && periodEnd < closePrices.length) {
            for (int q = rsiLen; q <= periodEnd; q++) {
                double gainSum = 0.0d;
                double lossSum = 0.0d;
                for (int p = q - rsiLen + 1; p > 0 && p <= q; p++) {
                    double diff = closePrices[p] - closePrices[p - 1];
                    if (diff >= 0.0d) {
                        gainSum += Math.abs(diff);
                    } else {
                        lossSum += Math.abs(diff);
                    }
                }
                double denom = gainSum + lossSum;
                if (denom == 0.0d) {
                    denom = 1.0d;
                }
                res[q] = 100.0d * (gainSum - lossSum) / denom;
            }
        }
    }

    /**
     * Smooths the chosen price three times over triSmooth bars with the given average type, or
     * with volume-weighted averages over Financeiro volumes for VolumeAdjusted. It then writes the
     * bar-to-bar percent change of the third average into res for indexes 1 to periodEnd. A third
     * average moving from 100 to 101 writes 1.0. res[0] is not written and indexes beyond res are
     * skipped.
     */
    static void trix(ArrayList priceData, int periodEnd, int triSmooth, MovingAverageType avgType, PriceSource priceSource, float[] res) {
        float rate = 0.0f;
        if (priceData != null && periodEnd < priceData.size()) {
            float[] ma1 = new float[periodEnd + 1];
            float[] ma2 = new float[periodEnd + 1];
            float[] ma3 = new float[periodEnd + 1];
            if (avgType != MovingAverageType.VolumeAdjusted) {
                MovingAverages.smoothSeries(MovingAverages.extractPrices(priceData, priceSource), periodEnd, triSmooth, avgType, ma1);
                MovingAverages.smoothSeries(ma1, periodEnd, triSmooth, avgType, ma2);
                MovingAverages.smoothSeries(ma2, periodEnd, triSmooth, avgType, ma3);
            } else {
                float[] volumeData = MovingAverages.extractVolumes(priceData, ChartCategory.Financeiro);
                MovingAverages.volumeWeightedAverage(MovingAverages.extractPrices(priceData, priceSource), volumeData, periodEnd, triSmooth, ma1);
                MovingAverages.volumeWeightedAverage(ma1, volumeData, periodEnd, triSmooth, ma2);
                MovingAverages.volumeWeightedAverage(ma2, volumeData, periodEnd, triSmooth, ma3);
            }
            for (int q = 1; q <= periodEnd; q++) {
                float curVal = ma3[q];
                float prevVal = ma3[q - 1];
                // keeps the previous rate when the prior average is zero
                if (prevVal != 0.0f) {
                    rate = (curVal - prevVal) / prevVal * 100.0f;
                }
                if (res != null && q < res.length) {
                    res[q] = rate;
                }
            }
        }
    }
}
