/*
 * Computes performance statistics for a list of closed trades and a list of open positions,
 * optionally narrowed by a date filter. setSettings takes the time frame, start index and initial
 * capital from a configuration. recalculate replays the filtered trades in list order to build an
 * equity curve, win and loss counts, streaks, drawdowns, averages, ratios and display texts, and
 * it writes balance and drawdown back into each Trade2. It also refreshes the portfolio figures
 * and builds per-symbol statistics when the configuration has more than one tag. summarize reports
 * counts and totals for any filter and falls back on the unfiltered sums left by the last
 * recalculate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

final class TradeStatistics
{
    /**
     * Closed trades, read as Trade2; recalculate writes balance and drawdown fields back into
     * them.
     */
    ArrayList trades = null;
    /**
     * Open positions, also Trade2, whose profit counts as projection rather than result.
     */
    ArrayList assets = null;
    /**
     * Per-symbol Summary entries, cleared and rebuilt on each recalculate.
     */
    ArrayList assetStats = null;
    
    int winCount = 0;
    int lossCount = 0;
    double initialCapital = 0;
    double equity = 0;
    double minEquity = 0;
    double maxEquity = 0;
    /**
     * Position among the filtered trades of the last new peak or valley at the moment the percent
     * drawdown last reached a new maximum.
     */
    int peakIndex = 0;
    double maxDrawdownPercent = 0;
    double maxDrawdown = 0;
    double maxGain = 0;
    double maxLoss = 0;
    double averageGain = 0;
    double averageLoss = 0;
    double totalGains = 0;
    double totalLosses = 0;
    double totalCost = 0;
    
    /**
     * Open profit of the filtered positions only.
     */
    private double projectedTotal = 0;
    /**
     * Net result (profit minus cost) of every closed trade, ignoring the filter.
     */
    private double projectedBase = 0;
    /**
     * Profit of every open position, ignoring the filter.
     */
    private double projectedOpen = 0;
    
    double payoffRatio = 0;
    double profitFactor = 0;
    double winRate = 0;
    double lossRate = 0;
    double expectancy = 0;
    double expectancyRatio = 0;
    
    int maxConsecutiveWins = 0;
    int maxConsecutiveLosses = 0;
    int maxDuration = 0;
    int minDuration = 0;
    int averageDuration = 0;
    
    TimeFrame timeFrame = TimeFrame.Diario;
    int startIndex = 0;
    Calendar firstDate = null;
    Calendar lastDate = null;
    private String tradesText = "";
    String portfolioText = "";
    String resultText = "";    
    String assetsText = "";
    
    RobotConfig settings = null;
    /**
     * When null, every trade passes matchesFilter.
     */
    DateFilter tradeFilter = null;
    
    /**
     * Number of trades that passed the filter in the last recalculate, whereas getTradeCount
     * returns the full list size.
     */
    int tradeCount = 0;
    int portfolioCount = 0;
    int pendingCount = 0;
    boolean flagged = false;
    String note = null;
    
    final void setSettings( RobotConfig s )
    {
        // Stored even when null, in which case the time frame, start index and capital keep their
        // values.
        settings = s;
        if ( settings != null ) {
            // periodIndex 0 takes the time frame and start index from the first bar entry of the asset
            // found by entrySetup. The values are left unchanged when no such entry exists.
            if ( settings.periodIndex == 0 ) {
                IndicatorConfig asset = DataStore.findCategory(settings.entrySetup);
                if ( asset != null && asset.entries != null && asset.entries.size() > 0 ) {
                    timeFrame = ((Rule)asset.entries.get(0)).periodicity;
                    startIndex = ((Rule)asset.entries.get(0)).customValue;
                }
            } else {
                // periodIndex values 1 to 20 map in order onto the cases below. Any other value keeps the
                // current time frame, but startIndex is still set from periodCount.
                switch ( settings.periodIndex - 1 ) {
                case 0: timeFrame = TimeFrame.Diario; break;
                case 1: timeFrame = TimeFrame.Semanal; break;
                case 2: timeFrame = TimeFrame.Mensal; break;
                case 3: timeFrame = TimeFrame.Trimestral; break;
                case 4: timeFrame = TimeFrame.Anual; break;
                case 5: timeFrame = TimeFrame.Intra1; break;
                case 6: timeFrame = TimeFrame.Intra2; break;
                case 7: timeFrame = TimeFrame.Intra3; break;
                case 8: timeFrame = TimeFrame.Intra4; break;
                case 9: timeFrame = TimeFrame.Intra5; break;
                case 10: timeFrame = TimeFrame.Intra10; break;
                case 11: timeFrame = TimeFrame.Intra15; break;
                case 12: timeFrame = TimeFrame.Intra20; break;
                case 13: timeFrame = TimeFrame.Intra30; break;
                case 14: timeFrame = TimeFrame.Intra45; break;
                case 15: timeFrame = TimeFrame.Intra60; break;
                case 16: timeFrame = TimeFrame.Intra90; break;
                case 17: timeFrame = TimeFrame.Intra120; break;
                case 18: timeFrame = TimeFrame.CustomTime; break;
                case 19: timeFrame = TimeFrame.CustomTicks; break;
                default: break;
                }
                startIndex = settings.periodCount;
            }
            
            initialCapital = settings.initialCapital;
        }
    }
    
    /**
     * A null filter accepts every trade.
     */
    final boolean matchesFilter( Trade2 trade )
    {
        if ( tradeFilter != null &&
                ! tradeFilter.matches(trade) )
            return false;
        
        return true;
    }
    
    /**
     * Builds a new TradeSummary: a null summary gives an all-zero result; otherwise totalBase, and
     * for an inactive filter the counts, are copied from it.
     */
    final TradeSummary summarize( TradeSummary summary, DateFilter filter )
    {
        TradeSummary s = new TradeSummary();
        if ( summary != null ) {
            s.totalBase = summary.totalBase;
            // A filter counts as active only with a non-empty name, a positive periodType or a
            // positive filterMode, and only then are trades and positions scanned again.
            if ( filter != null &&
                    ( ( filter.name != null && filter.name.length() > 0 ) ||
                    ( filter.periodType > 0 ) ||
                    ( filter.filterMode > 0 ) ) ) {
                if ( trades != null && trades.size() > 0 ) {
                    for ( int i = 0; i < trades.size(); i++ ) {
                        Trade2 t = (Trade2)trades.get(i);
                        if ( filter == null ||
                                filter.matches(t) ) {
                            // Closed trades are counted net of cost, while open positions below
                            // are counted gross.
                            s.count++;
                            // Closed trades are counted net of cost, while open positions
                            // below are counted gross.
                            s.totalGain += ( t.getProfitLoss() - t.cost );
                        }
                    }
                }
                
                if ( assets != null && assets.size() > 0 ) {
                    for ( int i = 0; i < assets.size(); i++ ) {
                        Trade2 a = (Trade2)assets.get(i);
                        if ( filter == null ||
                                filter.matches(a) ) {
                            s.portfolioCount++;
                            s.totalProjected += a.getProfitLoss();
                        }
                    }
                }
            } else {
                // For a null or inactive filter the counts come from the given summary and the
                // totals from the unfiltered sums kept by recalculate and updatePortfolioText, so
                // recalculate must have run first.
                s.count = summary.count;
                s.portfolioCount = summary.portfolioCount;
                s.totalGain = projectedBase;
                s.totalProjected = projectedOpen;
            }
        }
        
        return s;
    }
    
    final int getPortfolioSize()
    {
        if ( assets != null )
            return assets.size();
        return 0;
    }
    
    /**
     * Resets every statistic and recomputes it from trades, assets and settings; startIndex and
     * timeFrame are left as they are.
     */
    final void recalculate()
    {
        // Capital from settings overrides any value set directly on the field.
        if ( settings != null ) initialCapital = settings.initialCapital;
        
        maxDrawdownPercent = 0;
        maxDrawdown = 0;
        winCount = 0;
        lossCount = 0;
        minEquity = initialCapital;
        maxEquity = initialCapital;
        equity = initialCapital;
        maxGain = 0;
        maxLoss = 0;
        averageGain = 0;
        averageLoss = 0;
        totalGains = 0;
        totalLosses = 0;
        totalCost = 0;
        maxDuration = 0;
        minDuration = 0;
        averageDuration = 0;
        projectedBase = 0;
        payoffRatio = 0;
        profitFactor = 0;
        winRate = 0;
        lossRate = 0;
        expectancy = 0;
        expectancyRatio = 0;
        maxConsecutiveWins = 0;
        maxConsecutiveLosses = 0;
        
        // This local shadows the field, which receives it only when the percent drawdown reaches a
        // new maximum.
        int peakIndex = 0;
        int valleyIndex = 0;
        int consecutiveWins = 0;
        int consecutiveLosses = 0;
        // tradeIndex counts only filtered trades, while the loop index p counts every trade in the
        // list.
        int tradeIndex = 0;
        
        firstDate = null;
        tradeCount = 0;
        
        if ( trades != null && trades.size() > 0 ) {
            double grossProfit = 0;
            double grossLoss = 0;
            int totalDuration = 0;
            // Running valley and peak of the equity curve, both starting at the initial capital.
            double trades_valley = initialCapital;
            double trades_peak = initialCapital;
            
            for ( int p = 0; p < trades.size(); p++ ) {
                Trade2 t = (Trade2)trades.get(p);
                // Filtered-out trades skip every statistic but still add to projectedBase below.
                if ( matchesFilter(t) ) {
                    // An earlier entry date replaces the stored one, so firstDate ends as the earliest
                    // entryDate among the filtered trades.
                    if ( firstDate != null ) {
                        if ( t.entryDate.compareTo(firstDate) < 0 )
                            firstDate = t.entryDate;
                    } else
                        firstDate = t.entryDate;
                    
                    double profit = t.getProfitLoss();
                    double fee = t.cost;
                    
                    // A result of exactly zero counts as a win and extends the win streak.
                    if ( profit >= 0 ) {
                        winCount++;
                        grossProfit += profit;
                        if ( maxGain == 0 || profit > maxGain )
                            maxGain = profit;
                        
                        consecutiveWins++;
                        consecutiveLosses = 0;
                        if ( consecutiveWins > maxConsecutiveWins )
                            maxConsecutiveWins = consecutiveWins;
                    } else {
                        lossCount++;
                        grossLoss += profit;
                        if ( maxLoss == 0 || profit < maxLoss )
                            maxLoss = profit;
                        
                        consecutiveLosses++;
                        consecutiveWins = 0;
                        if ( consecutiveLosses > maxConsecutiveLosses )
                            maxConsecutiveLosses = consecutiveLosses;
                    }
                    
                    // Equity moves by profit net of cost, while win/loss and the gross sums use
                    // the gross profit: a profit of 50 with cost 60 counts as a win yet lowers
                    // equity by 10.
                    equity += profit - fee;
                   
                    totalCost += fee;
                    if ( equity < minEquity )
                        minEquity = equity;
                    
                    if ( equity > maxEquity )
                        maxEquity = equity;
                    
                    // Zero stands for not yet set, so the first filtered trade seeds both duration
                    // bounds.
                    if ( minDuration == 0 || t.getBarCount() < minDuration )
                        minDuration = t.getBarCount();
                    
                    if ( maxDuration == 0 || t.getBarCount() > maxDuration )
                        maxDuration = t.getBarCount();
                    
                    totalDuration += t.getBarCount();
                    // A new peak resets the valley to the same level, so the drawdown restarts at
                    // zero, and a new low deepens the current drawdown; with capital 1000 and
                    // equity going to 1200 and then 900, peak 1200 and valley 900 give a drawdown
                    // of 300, which is 25 percent.
                    if ( equity > trades_peak ) {
                        trades_valley = trades_peak = equity;
                        valleyIndex = p;
                        peakIndex = tradeIndex;
                    } else if ( equity < trades_valley ) {
                        trades_valley = equity;
                        valleyIndex = p;
                        peakIndex = tradeIndex;
                    }
                    
                    double drawdown = trades_peak - trades_valley;
                    // The percentage is measured against the running peak, not against the initial
                    // capital.
                    double drawdownPercent = ( 1 - ( trades_valley/trades_peak ) ) * 100.0;
                    if ( drawdown > maxDrawdown ) {
                        maxDrawdown = drawdown;
                        for ( int k = valleyIndex; k < p; k++ )
                            ((Trade2)trades.get(k)).maxDrawdown = maxDrawdown;
                    }
                    
                    if ( drawdownPercent > maxDrawdownPercent ) {
                        maxDrawdownPercent = ( 1 - ( trades_valley/trades_peak ) ) * 100.0;
                        this.peakIndex = peakIndex;
                        for ( int k = valleyIndex; k < p; k++ )
                            ((Trade2)trades.get(k)).maxDrawdownPercent = maxDrawdownPercent;
                    }
                    
                    // Each filtered trade receives the equity after it and the maximum drawdowns
                    // reached so far.
                    t.balance = equity;
                    t.maxDrawdownPercent = maxDrawdownPercent;
                    t.maxDrawdown = maxDrawdown;
                    tradeCount++;
                    tradeIndex++;
                }
                
                // Runs for every trade, filtered or not, so projectedBase is the unfiltered net
                // result that summarize uses for an inactive filter.
                projectedBase += ( t.getProfitLoss() - t.cost );
            }
            
            if ( tradeCount > 0 ) {
                if ( winCount > 0 ) {
                    averageGain = grossProfit / winCount;
                    winRate = (double)winCount / (double)tradeCount * 100.0;
                }
                
                if ( lossCount > 0 ) {
                    // averageLoss stays negative because grossLoss sums negative profits; the
                    // ratios below use its absolute value.
                    averageLoss = grossLoss / (double)lossCount;
                    lossRate = (double)lossCount / (double)tradeCount * 100.0;
                }
                
                // Integer division truncates, so 7 bars over 2 trades gives 3.
                averageDuration = totalDuration / tradeCount;
                
                // With no losses, payoffRatio and profitFactor below stay at zero.
                if ( Math.abs(averageLoss) > 0 )
                    payoffRatio = Math.abs(averageGain / averageLoss);
                
                if ( Math.abs(grossLoss) > 0 )
                    profitFactor = Math.abs(grossProfit / grossLoss);
                
                // Example: 3 wins averaging 100 and 1 loss of -40 give winRate 75 and lossRate 25,
                // expectancy 75 - 10 = 65, and with payoffRatio 2.5 an expectancyRatio of 1.875 -
                // 0.25 = 1.625.
                expectancy = ( averageGain * winRate ) / 100.0 - ( Math.abs(averageLoss) * lossRate ) / 100.0;
                expectancyRatio = ( payoffRatio * winRate ) / 100.0 - ( 1 * lossRate ) / 100.0;
            }
            
            totalGains = grossProfit;
            totalLosses = grossLoss;
        }
        
        if ( tradeCount > 0 ) {
            double p = (double)winCount / (double)tradeCount * 100.0;
            // Ending equity equal to the initial capital is labelled as a profit.
            String result_label = equity >= initialCapital ? "Lucro" : "Prejuízo";
            
            tradesText = String.format(
                    "Trades: %,d," +
                    "  Positivos: %,d (%,.2f %c)," +
                    "  %s: %,.2f (%,.2f %c)",
                    tradeCount,
                    winCount,
                    p, '%',
                    result_label,
                    equity-initialCapital,
                    getReturnPercent(), '%' );
            
            // The wrapper ends with closing font and strong tags, and the replace below inserts
            // the opening tags before the label, so everything from the label to the end is bold,
            // green for a profit and red for a loss.
            resultText = String.format("<html>%s</font></strong></html>", tradesText);
            if ( equity >= initialCapital )
                resultText = resultText.replace("Lucro", "<strong><font color=#006400>Lucro");
            else
                resultText = resultText.replace("Prejuízo", "<strong><font color=#960000>Prejuízo");
        } else {
            tradesText = "Trades: 0";
            resultText = "Nenhum trade executado";
        }
        
        // Portfolio figures, including the unfiltered projectedOpen, are refreshed on every
        // recalculate, with or without settings.
        updatePortfolioText();
        if ( settings != null ) {
            ArrayList tags = settings.tags;
            int assetCount = 0;
            
            // Old per-symbol entries are cleared and removed before rebuilding, so a configuration
            // with one tag or none leaves assetStats empty.
            if ( assetStats != null ) {
                for ( int k = 0; k < assetStats.size(); k++ )
                    ((Summary)assetStats.get(k)).clear();
                
                assetStats.clear();
            }
            
            // Per-symbol statistics are built only for more than one tag, each from its own
            // TradeSummary2 over the copy() results of the filtered trades whose symbol equals the
            // tag.
            if ( tags != null && tags.size() > 1 ) {
                if ( assetStats == null )
                    assetStats = new ArrayList<>(tags.size());
                
                if ( trades != null && trades.size() > 0 ) {
                    for ( int i = 0; i < tags.size(); i++ ) {
                        String code = (String)tags.get(i);
                        
                        TradeSummary2 stats = new TradeSummary2();
                        stats.setInitialCapital(settings.initialCapital);
                        stats.trades = new ArrayList<>();
                        for ( int k = 0; k < trades.size(); k++ ) {
                            Trade2 t = (Trade2)trades.get(k);
                            if ( code.equals(t.symbol) &&
                                    matchesFilter(t) )
                                stats.trades.add(t.copy());
                        }

                        // A tag with no matching trades still gets a Summary, with no recalculate
                        // run on it.
                        if ( stats.trades.size() > 0 )
                            stats.recalculate();
                        
                        assetStats.add( new Summary(code, stats) );
                    }
                }
            }
            
            if ( assetStats != null && assetStats.size() > 0 ) {
                assetCount = assetStats.size();
                int positiveCount = 0;
                double averagePercent = 0;
                
                for ( int i = 0; i < assetCount; i++ ) {
                    Summary s = (Summary)assetStats.get(i);
                    // A range of exactly zero counts as a positive result.
                    if ( s.getRange() >= 0 )
                        positiveCount++;
                    
                    averagePercent += s.getPercent();
                }
                
                // Example: 3 symbols with 2 non-negative give 66.67 percent; the mean percent is a
                // plain average over symbols, not weighted by trade count.
                double p = (double)positiveCount / (double)assetCount * 100.0;
                assetsText = String.format(
                        "Ativos: %,d," +
                        "  Resultados positivos: %,d (%,.2f %c)," +
                        " Nível de acerto médio: %,.2f %c",
                        assetCount,
                        positiveCount,
                        p, '%',
                        averagePercent/(double)assetCount, '%' );
            } else {
                // Also reached when there are no trades or fewer than two tags.
                assetsText = "Nenhum trade executado";
            }
        }
    }
    
    /**
     * Sums open positions: filtered ones go into portfolioCount, projectedTotal and lastDate,
     * which ends as the latest exitDate, and every position goes into projectedOpen.
     */
    final void updatePortfolioText()
    {
        portfolioCount = 0;
        projectedTotal = 0;
        projectedOpen = 0;
        
        lastDate = null;
        if ( assets != null && assets.size() > 0 ) {
            for ( int i = 0; i < assets.size(); i++ ) {
            Trade2 a = (Trade2)assets.get(i);
            if ( matchesFilter(a) ) {
                if ( lastDate != null ) {
                    if ( a.exitDate.compareTo(lastDate) > 0 )
                        lastDate = a.exitDate;
                } else
                    lastDate = a.exitDate;
                
                projectedTotal += a.getProfitLoss();
                portfolioCount++;
            }
            
            // Outside the filter check, so projectedOpen covers every position.
            projectedOpen += a.getProfitLoss();
            }
            
            // The word ativo takes an s unless exactly one position passed the filter, so zero
            // positions also give the plural.
            String plural = portfolioCount == 1 ? "" : "s";
            // A projection of exactly zero is shown in green.
            String color = projectedTotal >= 0 ? "#006400" : "#960000";
            portfolioText = String.format(
                    "<html>Carteira: %,d ativo%s,  <strong><font color=%s>Projeção: %,.2f</font></strong></html>",
                    portfolioCount, plural, color, projectedTotal );
        } else {
            // An empty or null list leaves lastDate null and every sum at zero.
            portfolioText = "Nenhum ativo em carteira";
        }
    }
    
    /**
     * Full list size, ignoring the filter.
     */
    final int getTradeCount()
    {
        if ( trades != null )
            return trades.size();
        
        return 0;
    }
    
    final Calendar getFirstDate()
    {
        return firstDate;
    }
    
    final Calendar getLastDate()
    {
        return lastDate;
    }
    
    /**
     * Zero until recalculate has counted at least one filtered trade, and also for capital of zero
     * or less; capital 1000 with equity 1150 gives 15, and any result within 0.005 of zero is set
     * to exactly 0.
     */
    final double getReturnPercent()
    {
        double result = 0;
        if ( tradeCount > 0 ) {
            if ( initialCapital > 0 )
                result = ( ( equity / initialCapital ) - 1 ) * 100.0;
            
            if ( Math.abs(result) <= 0.005 )
                result = 0;
        }
        return result;
    }
}
