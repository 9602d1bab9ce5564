package unnamed;

import java.util.ArrayList;

/**
 * Trading setup with its rules. It is serialized as '*'-separated fields in the order the
 * constructor reads them.
 */
final class TradeSetup {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	boolean active = true;

	ArrayList rules = null;

	boolean allowLong = true;

	boolean allowShort = true;

	float maxRatio = 1.0F;

	float minRatio = -1.0F;

	float lossThreshold = 0.0F;

	float gainThreshold = 0.0F;

	// ---------------------------------------------------------------------------
	// Construtores
	// ---------------------------------------------------------------------------

	TradeSetup() {
	}

	/**
	 * Both '*' and '@' separate fields. The order is active, rules, allowLong, allowShort,
	 * gainThreshold, lossThreshold, maxRatio, minRatio. Empty fields keep their defaults, and a
	 * parse error keeps whatever was read before it.
	 */
	TradeSetup(String setupData) {

		int index = 0;

		try {

			if (setupData != null) {

				String[] fields = setupData.replace("*", "@").split("@");

				for (index = 0; fields != null && index < fields.length; index++)
					if (fields[index] != null && fields[index].length() > 0)
						if (index == 0)
							active = MovingAverages.getBoolean(fields[index]);
						else if (index == 1) {

							// regras separadas por ;
							String[] ruleEntries;
							TradeRule rule;

							// Rules are separated by ';'. The trailing ';' written by toString()
							// yields no extra entry, and rules with an empty name are dropped.
							if ((ruleEntries = fields[index].split(";")) != null) {

								rules = new ArrayList(ruleEntries.length);
								for (int i = 0; i < ruleEntries.length; i++) {

									rule = new TradeRule(ruleEntries[i]);
									if (rule.name != null && rule.name.length() > 0)
										rules.add(rule);
								}
							}
						} else if (index == 2)
							allowLong = MovingAverages.getBoolean(fields[index]);
						else if (index == 3)
							allowShort = MovingAverages.getBoolean(fields[index]);
						else if (index == 4)
							gainThreshold = MovingAverages.getFloat(fields[index]);
						else if (index == 5)
							lossThreshold = MovingAverages.getFloat(fields[index]);
						else if (index == 6)
							maxRatio = MovingAverages.getFloat(fields[index]);
						else if (index == 7)
							minRatio = MovingAverages.getFloat(fields[index]);
			}

			// -1 means no minimum was given, so minRatio follows maxRatio. A stored value of
			// exactly -1 is replaced the same way.
			if (minRatio == -1.0F)
				minRatio = maxRatio;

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

		if (rules != null && rules.size() > 0)
			for (int i = 0; i < rules.size(); i++) {
				buffer.append(((TradeRule) rules.get(i)).toString());
				buffer.append(";");
			}

		buffer.append("*");

		if (allowLong)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("*");

		if (allowShort)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("*");

		// Written as the value times 100 with no decimals, with '-' as 'n'. Example: 0.15 gives
		// "15" and -0.5 gives "n50".
		buffer.append(String.format("%1.0f", gainThreshold * 100.0F).replace("-", "n"));

		buffer.append("*");

		buffer.append(String.format("%1.0f", lossThreshold * 100.0F).replace("-", "n"));

		buffer.append("*");

		buffer.append(String.format("%1.0f", maxRatio * 100.0F).replace("-", "n"));

		buffer.append("*");

		buffer.append(String.format("%1.0f", minRatio * 100.0F).replace("-", "n"));

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------
	// Copia
	// ---------------------------------------------------------------------------

	@Override
	public final Object clone() {

		TradeSetup result;

		(result = new TradeSetup()).active = active;

		// An empty rules list becomes null in the clone.
		if (rules != null && rules.size() > 0) {
			result.rules = new ArrayList(rules.size());
			for (int i = 0; i < rules.size(); i++)
				result.rules.add(((TradeRule) rules.get(i)).copy());
		}

		result.allowLong = allowLong;
		result.allowShort = allowShort;
		result.maxRatio = maxRatio;
		result.minRatio = minRatio;
		result.lossThreshold = lossThreshold;
		result.gainThreshold = gainThreshold;

		return result;
	}
}
