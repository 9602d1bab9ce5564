/*
 * Holds setup-wide switches, loss and profit limits, stop spreads and a list of TradeRule objects.
 * The constructor splits a '*'-delimited string, and its second field holds ';'-separated rule
 * strings that each go to the TradeRule string constructor. toString writes the same layout back,
 * and clone deep-copies the rule list.
 */
package unnamed;

import java.util.ArrayList;

final class TradeSetup {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	boolean active = true;

	/**
	 * Stays null until a non-empty rules field is parsed, or until clone copies a non-empty list.
	 */
	ArrayList rules = null;

	boolean confirmOrders = true;

	boolean orderSound = true;

	float stocksStopSpread = 1.0F;

	/**
	 * The value -1 marks a spread that was never given. The constructor swaps it for the stock
	 * spread.
	 */
	float futuresStopSpread = -1.0F;

	float maxProfit = 0.0F;

	float maxLoss = 0.0F;

	// ---------------------------------------------------------------------------
	// Construtores
	// ---------------------------------------------------------------------------

	TradeSetup() {
	}

	/**
	 * Both '*' and '@' separate fields. The order is active, rules, confirmOrders, orderSound,
	 * maxLoss, maxProfit, stocksStopSpread, futuresStopSpread. Empty fields keep their defaults, and a
	 * parse error keeps whatever was read before it.
	 */
	TradeSetup(String setupData) {

		int index = 0;

		// The -1 fallback sits inside this try, so a parse error skips it and futuresStopSpread
		// can stay at -1.
		try {

			if (setupData != null) {

				// Any '@' inside the rules field would also split it here, so embedded rules must
				// use '!' as their separator, as TradeRule.toString does.
				String[] fields = setupData.replace("*", "@").split("@");

				for (index = 0; fields != null && index < fields.length; index++)
					if (fields[index] != null && fields[index].length() > 0)
						if (index == 0)
							active = MovingAverages.getBoolean(fields[index]);
						else if (index == 1) {

							// regras separadas por ;
							String[] ruleEntries;
							TradeRule rule;

							if ((ruleEntries = fields[index].split(";")) != null) {

								// A non-empty rules field replaces the list with a fresh one.
								// Entries whose parsed name is null or empty are left out.
								rules = new ArrayList(ruleEntries.length);
								for (int i = 0; i < ruleEntries.length; i++) {

									rule = new TradeRule(ruleEntries[i]);
									if (rule.name != null && rule.name.length() > 0)
										rules.add(rule);
								}
							}
						} else if (index == 2)
							confirmOrders = MovingAverages.getBoolean(fields[index]);
						else if (index == 3)
							orderSound = MovingAverages.getBoolean(fields[index]);
						else if (index == 4)
							maxLoss = MovingAverages.getFloat(fields[index]);
						else if (index == 5)
							maxProfit = MovingAverages.getFloat(fields[index]);
						else if (index == 6)
							stocksStopSpread = MovingAverages.getFloat(fields[index]);
						else if (index == 7)
							futuresStopSpread = MovingAverages.getFloat(fields[index]);
			}

			// -1 means no futures spread was given, so futuresStopSpread follows stocksStopSpread. A
			// stored value of exactly -1 is replaced the same way.
			if (futuresStopSpread == -1.0F)
				futuresStopSpread = stocksStopSpread;

		} catch (Exception ex) {
			// entrada invalida: mantem os valores lidos ate aqui
		}
	}

	// ---------------------------------------------------------------------------
	// Serializacao
	// ---------------------------------------------------------------------------

	@Override
	public final String toString() {

		StringBuffer buffer = new StringBuffer(128);

		if (active)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("*");

		// Every rule, including the last, is followed by ';'. An empty or null list leaves this
		// field empty, and parsing that back keeps rules null.
		if (rules != null && rules.size() > 0)
			for (int i = 0; i < rules.size(); i++) {
				buffer.append(((TradeRule) rules.get(i)).toString());
				buffer.append(";");
			}

		buffer.append("*");

		if (confirmOrders)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("*");

		if (orderSound)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("*");

		// Uses the same times-100, no-decimal, 'n'-for-minus encoding as TradeRule. For example,
		// maxLoss -2.5 is written as "n250".
		buffer.append(String.format("%1.0f", maxLoss * 100.0F).replace("-", "n"));

		buffer.append("*");

		buffer.append(String.format("%1.0f", maxProfit * 100.0F).replace("-", "n"));

		buffer.append("*");

		buffer.append(String.format("%1.0f", stocksStopSpread * 100.0F).replace("-", "n"));

		buffer.append("*");

		buffer.append(String.format("%1.0f", futuresStopSpread * 100.0F).replace("-", "n"));

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------
	// Copia
	// ---------------------------------------------------------------------------

	@Override
	public final Object clone() {

		TradeSetup result;

		(result = new TradeSetup()).active = active;

		// A null or empty list leaves the clone's rules null. Otherwise every rule is copied, so
		// editing the clone's rules does not touch this setup.
		if (rules != null && rules.size() > 0) {
			result.rules = new ArrayList(rules.size());
			for (int i = 0; i < rules.size(); i++)
				result.rules.add(((TradeRule) rules.get(i)).copy());
		}

		result.confirmOrders = confirmOrders;
		result.orderSound = orderSound;
		result.stocksStopSpread = stocksStopSpread;
		result.futuresStopSpread = futuresStopSpread;
		result.maxProfit = maxProfit;
		result.maxLoss = maxLoss;

		return result;
	}
}
