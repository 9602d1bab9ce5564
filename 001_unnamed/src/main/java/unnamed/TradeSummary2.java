/*
 * Collects performance statistics for a list of Trade2 trades and reports on a separate list of
 * held assets. recalculate resets and rebuilds every public statistic from initialCapital and the
 * trades list, writes running drawdowns back into the trades, and builds the plain, HTML and
 * portfolio texts. addTrade updates the same statistics one trade at a time using private running
 * sums and a peak and trough seeded by setInitialCapital, so setInitialCapital should come first.
 * copy deep-copies both lists but not the private running fields.
 */
package unnamed;

import java.util.ArrayList;

final class TradeSummary2 {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	private String summaryText = "";

	/**
	 * Used only by addTrade. setInitialCapital sets both peak and trough to the starting capital,
	 * and recalculate uses its own local peak and trough instead.
	 */
	private double peakEquity = 0.0;

	private double troughEquity = 0.0;

	private double sumGains = 0.0;

	private double sumLosses = 0.0;

	/**
	 * Counts addTrade calls and never resets, not even in recalculate or clear. It drives the
	 * rates in addTrade and is independent of the trades list size.
	 */
	private int tradeCounter = 0;

	/**
	 * Index of the addTrade call that last set a new peak or a new trough. It becomes
	 * maxDrawdownIndex when the drawdown percent reaches a new high.
	 */
	private int peakIndex = 0;

	ArrayList assets = null;

	ArrayList trades = null;

	int winCount = 0;

	int lossCount = 0;

	double initialCapital = 0.0;

	double equity = 0.0;

	double minEquity = 0.0;

	double maxEquity = 0.0;

	int maxDrawdownIndex = 0;

	double maxDrawdownPercent = 0.0;

	double maxDrawdownValue = 0.0;

	double maxGain = 0.0;

	double maxLoss = 0.0;

	double avgGain = 0.0;

	double avgLoss = 0.0;

	double grossProfit = 0.0;

	double grossLoss = 0.0;

	double totalCost = 0.0;

	double avgRatio = 0.0;

	double profitFactor = 0.0;

	double winRate = 0.0;

	double lossRate = 0.0;

	double expectancy = 0.0;

	double expectancyPercent = 0.0;

	int maxWinStreak = 0;

	int maxLossStreak = 0;

	int maxDuration = 0;

	int minDuration = 0;

	int avgDuration = 0;

	TimeFrame timeframe = TimeFrame.Diario;

	int period = 0;

	boolean enabled = false;

	boolean active = false;

	String htmlSummary = "";

	String portfolioText = "";

	int sequence = 0;

	/**
	 * Within this class the listener is only stored, cleared and copied.
	 */
	Profile listener = null;

	// ---------------------------------------------------------------------------
	// Gerenciamento
	// ---------------------------------------------------------------------------

	final void clear() {

		// The lists are emptied before the fields are nulled, so any caller still holding a list
		// passed to setTrades or returned by a getter also sees it empty.
		if (trades != null)
			trades.clear();
		if (assets != null)
			assets.clear();

		listener = null;
		trades = null;
		assets = null;
	}

	final void setListener(Profile listener) {
		this.listener = listener;
	}

	// ---------------------------------------------------------------------------
	// Ativos
	// ---------------------------------------------------------------------------

	final String getSummaryText() {
		return summaryText;
	}

	final ArrayList getAssets() {
		return assets;
	}

	final int assetCount() {

		if (assets == null || assets.size() <= 0)
			return 0;

		return assets.size();
	}

	final boolean hasAsset(String assetSymbol) {

		boolean found = false;

		if (assets != null && assets.size() > 0)
			for (int i = 0; i < assets.size() && !found; i++)
				if (((Trade2) assets.get(i)).symbol.equals(assetSymbol))
					found = true;

		return found;
	}

	// ---------------------------------------------------------------------------
	// Trades
	// ---------------------------------------------------------------------------

	final ArrayList getTrades() {
		return trades;
	}

	final void setTrades(ArrayList trades) {
		// Stores the caller's list itself, not a copy. Statistics change only when recalculate
		// runs afterwards.
		this.trades = trades;
	}

	// ---------------------------------------------------------------------------
	// Calculo
	// ---------------------------------------------------------------------------

	final void recalculate() {

		// Rebuilds every statistic from initialCapital and the trades list in order, so it can be
		// called repeatedly. It also writes the running drawdown into each trade's
		// maxDrawdownPercent and maxDrawdown fields.
		double peak, trough;

		// inicializa estatisticas
		maxDrawdownPercent = maxDrawdownValue = 0.0;
		maxDrawdownIndex = 0;
		winCount = lossCount = 0;
		minEquity = maxEquity = equity = initialCapital;

		maxGain = 0.0;
		maxLoss = 0.0;
		avgGain = 0.0;
		avgLoss = 0.0;
		grossProfit = 0.0;
		grossLoss = 0.0;
		totalCost = 0.0;
		minDuration = maxDuration = avgDuration = 0;

		avgRatio = profitFactor = 0.0;
		winRate = lossRate = 0.0;
		expectancy = expectancyPercent = 0.0;
		maxWinStreak = maxLossStreak = 0;
		// The local peak and trough start at the starting capital, so a first losing trade already
		// counts as a drawdown from it.
		peak = trough = initialCapital;

		double gainSum = 0.0;
		double lossSum = 0.0;
		double drawdown = 0.0;
		double drawdownPercent = 0.0;

		int currentStreak = 0;
		// streakStart is the trade index where the current peak or trough was last set.
		// currentStreak counts consecutive wins and streakCount counts consecutive losses.
		int streakStart = 0;
		int streakCount = 0;
		int totalDuration = 0;

		if (trades != null && trades.size() > 0) {

			Trade2 trade;

			double profit = 0;
			double cost = 0;

			for (int i = 0; i < trades.size(); i++) {

				profit = (trade = (Trade2) trades.get(i)).getProfitLoss();
				// The trade's cost is taken as an expense here. It is subtracted from equity
				// and added to totalCost.
				cost = trade.cost;

				// estatisticas de ganho e perda
				if (profit >= 0.0) {
					// A zero-profit trade counts as a win and extends the winning streak.
					winCount++;
					gainSum += profit;
					if (maxGain == 0 || profit > maxGain)
						maxGain = profit;

					currentStreak++;
					streakCount = 0;
					if (currentStreak > maxWinStreak)
						maxWinStreak = currentStreak;
				} else {
					lossCount++;
					lossSum += profit;
					// A maxLoss of 0 means no loss yet, so the first loss always sets it. Later
					// losses keep the most negative value.
					if (maxLoss == 0 || profit < maxLoss)
						maxLoss = profit;

					streakCount++;
					currentStreak = 0;
					if (streakCount > maxLossStreak)
						maxLossStreak = streakCount;
				}

				// atualiza equity e drawdown
				equity += profit - cost;
				// Example: profit 100 with cost 5 moves equity up by 95 and totalCost up by
				// 5.
				totalCost += cost;

				// The extremes are tracked after costs are taken off, not on gross profit.
				if (equity < minEquity)
					minEquity = equity;

				if (equity > maxEquity)
					maxEquity = equity;

				// A 0 here means unset, so a trade lasting 0 bars lets the next trade overwrite
				// the minimum.
				if (minDuration == 0 || trade.getBarCount() < minDuration)
					minDuration = trade.getBarCount();

				if (maxDuration == 0 || trade.getBarCount() > maxDuration)
					maxDuration = trade.getBarCount();

				totalDuration += trade.getBarCount();

				// A new peak also resets the trough to itself. For example, with 1000 at the
				// start, equity 1200 makes peak and trough 1200, and a later 900 lowers the trough
				// to 900, for a drawdown of 300 and 25 percent.
				if (equity > peak) {
					trough = peak = equity;
					streakStart = i;
				} else if (equity < trough) {
					trough = equity;
					streakStart = i;
				}

				drawdown = peak - trough;
				// If the peak is 0, for instance with an initial capital of 0, this double
				// division gives infinity or NaN instead of throwing.
				drawdownPercent = 1.0 - trough / peak;
				drawdownPercent *= 100.0;

				if (drawdown > maxDrawdownValue) {
					maxDrawdownValue = drawdown;
					// Trades from streakStart up to the one before i get the new maximum. Trade i
					// itself is updated after the two checks.
					for (int j = streakStart; j < i; j++)
						((Trade2) trades.get(j)).maxDrawdown = maxDrawdownValue;
				}

				if (drawdownPercent > maxDrawdownPercent) {
					// This recomputes the same value held in drawdownPercent and records where the
					// worst streak began.
					maxDrawdownPercent = 1.0 - trough / peak;
					maxDrawdownPercent *= 100.0;
					maxDrawdownIndex = streakStart;
					for (int j = streakStart; j < i; j++)
						((Trade2) trades.get(j)).maxDrawdownPercent = maxDrawdownPercent;
				}

				// salva parametros atualizados no trade
				trade.maxDrawdownPercent = maxDrawdownPercent;
				// After the loop, each trade carries the maximum drawdown percent (maxDrawdownPercent)
				// and value (maxDrawdown) reached so far.
				trade.maxDrawdown = maxDrawdownValue;
			}

			// medias apos o loop
			if (trades.size() > 0) {
				if (winCount > 0) {
					avgGain = gainSum / winCount;
					winRate = (double) winCount / trades.size();
					winRate *= 100.0;
				}

				if (lossCount > 0) {
					avgLoss = lossSum / lossCount;
					lossRate = (double) lossCount / trades.size();
					lossRate *= 100.0;
				}

				// Integer division truncates the average. For example, durations of 3 and 4 bars
				// give 3.
				avgDuration = totalDuration / trades.size();

				if (Math.abs(avgLoss) > 0.0)
					avgRatio = Math.abs(avgGain / avgLoss);

				if (Math.abs(lossSum) > 0.0)
					profitFactor = Math.abs(gainSum / lossSum);

				// Example: avgGain 200 at a 60 percent win rate and avgLoss -100 at 40 percent
				// gives 120 - 40 = 80. With avgRatio 2, expectancyPercent is 2 * 0.6 - 0.4 = 0.8.
				expectancy = avgGain * winRate / 100.0 - Math.abs(avgLoss) * lossRate / 100.0;
				expectancyPercent = avgRatio * winRate / 100.0 - lossRate / 100.0;
			}

			grossProfit = gainSum;
			// grossLoss keeps the sign of the losses, so it is zero or negative.
			grossLoss = lossSum;
		}

		// gera texto de resumo
		if (tradeCount() > 0) {
			double positiveRate = (double) winCount / tradeCount() * 100.0;

			String result = equity >= initialCapital ? "Lucro" : "Prejuízo";

			// The percent signs go in through %c, and %,d and %,.2f group digits using the default
			// locale. The amount shown is net of costs because equity already is.
			summaryText = String.format("Trades: %,d, " + " Positivos: %,d (%,.2f %c)," + "" + "  %s: %,.2f (%,.2f %c)",
					tradeCount(), winCount, positiveRate, '%', result, equity - initialCapital, getReturnPercent(), '%');

			// The closing font and strong tags sit at the end. The replace below inserts the
			// matching opening tags before the result word, so everything from that word to the
			// end is bold green or bold red.
			htmlSummary = String.format("<html>%s" + "</font>" + "</strong>" + "</html>", summaryText);

			if (equity >= initialCapital)
				htmlSummary = htmlSummary.replace("Lucro", "<strong>" + "<font color=#006400>" + "Lucro");
			else
				htmlSummary = htmlSummary.replace("Prejuízo", "<strong>" + "<font color=#960000>" + "Prejuízo");
		} else {
			summaryText = "Trades: 0";
			htmlSummary = "Nenhum trade executado";
		}

		// The projection adds getProfitLoss over the held assets, and the suffix makes "ativo"
		// plural for any count other than 1.
		if (assetCount() > 0) {
			double positions = 0;
			for (int i = 0; i < assets.size(); i++)
				positions += ((Trade2) assets.get(i)).getProfitLoss();

			String multi = assets.size() == 1 ? "" : "s";
			String color = positions >= 0 ? "#006400" : "#960000";

			portfolioText = String.format("<html>" + "Carteira: %,d ativo%s, " + "" + " <strong>"
					+ "<font color=%s>" + "Projeção: %,.2f" + "</font></strong></html>", assets.size(), multi, color,
					positions);
		} else
			portfolioText = "Nenhum ativo em carteira";
	}

	// ---------------------------------------------------------------------------
	// Adicao de trade
	// ---------------------------------------------------------------------------

	final void addTrade(Trade2 trade) {

		double profit;
		double cost;

		// addTrade does not append to the trades list and does not update durations, streaks or
		// the summary texts. Those come only from recalculate.
		tradeCounter++;

		// estatisticas de ganho e perda
		profit = trade.getProfitLoss();
		cost = trade.cost;

		if (profit >= 0) {
			winCount++;
			sumGains += profit;
			if (maxGain == 0 || profit > maxGain)
				maxGain = profit;
		} else {
			lossCount++;
			sumLosses += profit;
			if (maxLoss == 0 || profit < maxLoss)
				maxLoss = profit;
		}

		// atualiza equity e drawdown
		equity += profit - cost;
		totalCost += cost;

		if (equity < minEquity)
			minEquity = equity;

		if (equity > maxEquity)
			maxEquity = equity;

		// As in recalculate, peakIndex moves both on a new peak and on a new trough.
		if (equity > peakEquity) {
			peakEquity = equity;
			troughEquity = peakEquity;
			peakIndex = tradeCounter - 1;
		} else if (equity < troughEquity) {
			troughEquity = equity;
			peakIndex = tradeCounter - 1;
		}

		double drawdown = peakEquity - troughEquity;
		// peakEquity is 0 unless setInitialCapital ran, and then this division yields infinity or
		// NaN.
		double drawdownPercent = 1.0 - troughEquity / peakEquity;
		drawdownPercent *= 100.0;

		if (drawdown > maxDrawdownValue)
			maxDrawdownValue = drawdown;

		if (drawdownPercent > maxDrawdownPercent) {
			maxDrawdownPercent = 1.0 - troughEquity / peakEquity;
			maxDrawdownPercent *= 100.0;
			maxDrawdownIndex = peakIndex;
		}

		// medias e taxas
		if (tradeCounter > 0) {
			if (winCount > 0) {
				avgGain = sumGains / winCount;
				winRate = (double) winCount / tradeCounter;
				winRate *= 100.0;
			}

			if (lossCount > 0) {
				avgLoss = sumLosses / lossCount;
				lossRate = (double) lossCount / tradeCounter;
				lossRate *= 100.0;
			}

			if (Math.abs(avgLoss) > 0.0)
				avgRatio = Math.abs(avgGain / avgLoss);

			if (Math.abs(sumLosses) > 0.0)
				profitFactor = Math.abs(sumGains / sumLosses);

			expectancy = avgGain * winRate / 100.0 - Math.abs(avgLoss) * lossRate / 100.0;
			expectancyPercent = avgRatio * winRate / 100.0 - lossRate / 100.0;
		}

		grossProfit = sumGains;
		grossLoss = sumLosses;
	}

	// ---------------------------------------------------------------------------
	// Getters e setters
	// ---------------------------------------------------------------------------

	final int tradeCount() {

		if (trades == null || trades.size() <= 0)
			return 0;

		return trades.size();
	}

	final void setInitialCapital(double capital) {
		// Resets equity and the addTrade peak and trough, but leaves win and loss counts, running
		// sums and tradeCounter as they were.
		troughEquity = peakEquity = initialCapital = capital;
		minEquity = maxEquity = equity = initialCapital;
	}

	final double getProfit() {
		return equity - initialCapital;
	}

	final double getReturnPercent() {

		double result = 0.0;

		// The result stays 0 when initialCapital is 0 or negative.
		if (initialCapital > 0) {
			result = equity / initialCapital - 1.0;
			result *= 100.0;
		}

		// Returns within 0.005 percent either way are forced to 0. For example, 1000 growing to
		// 1000.04 gives 0.004 percent, which is reported as 0.
		if (Math.abs(result) <= 5.0E-3)
			result = 0.0;

		return result;
	}

	final void setTimeframe(TimeFrame timeframe) {
		this.timeframe = timeframe;
	}

	final void setPeriod(int period) {
		this.period = period;
	}

	final void setActive(boolean active) {
		this.active = active;
	}

	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	// ---------------------------------------------------------------------------
	// Copia
	// ---------------------------------------------------------------------------

	public final TradeSummary2 copy() {

		TradeSummary2 result;

		// The private running fields are not copied, so addTrade on the copy restarts sums,
		// counter and peak from zero. The summary text, however, is carried over.
		result = new TradeSummary2();

		// ativos
		if (assets != null && assets.size() > 0) {
			result.assets = new ArrayList(assets.size());
			for (int i = 0; i < assets.size(); i++)
				result.assets.add(((Trade2) assets.get(i)).copy());
		}

		// trades
		if (trades != null && trades.size() > 0) {
			result.trades = new ArrayList(trades.size());
			for (int i = 0; i < trades.size(); i++)
				result.trades.add(((Trade2) trades.get(i)).copy());
		}

		result.winCount = winCount;
		result.lossCount = lossCount;
		result.initialCapital = initialCapital;
		result.equity = equity;
		result.minEquity = minEquity;
		result.maxEquity = maxEquity;
		result.maxDrawdownIndex = maxDrawdownIndex;
		result.maxDrawdownPercent = maxDrawdownPercent;
		result.maxDrawdownValue = maxDrawdownValue;
		result.maxGain = maxGain;
		result.maxLoss = maxLoss;
		result.avgGain = avgGain;
		result.avgLoss = avgLoss;
		result.grossProfit = grossProfit;
		result.grossLoss = grossLoss;
		result.avgRatio = avgRatio;
		result.profitFactor = profitFactor;
		result.winRate = winRate;
		result.lossRate = lossRate;
		result.expectancy = expectancy;
		result.expectancyPercent = expectancyPercent;
		result.totalCost = totalCost;
		result.maxWinStreak = maxWinStreak;
		result.maxLossStreak = maxLossStreak;
		result.maxDuration = maxDuration;
		result.minDuration = minDuration;
		result.avgDuration = avgDuration;
		result.timeframe = timeframe;
		result.period = period;
		result.enabled = enabled;
		result.active = active;
		result.sequence = sequence;
		result.summaryText = summaryText;
		result.portfolioText = portfolioText;
		result.htmlSummary = htmlSummary;
		// The listener is shared by reference, not copied.
		result.listener = listener;

		return result;
	}

	@Override
	public final Object clone() {
		return copy();
	}
}
