package unnamed;

/**
 * One rule of a setup. It is serialized as '!'-separated fields.
 */
final class TradeRule {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	String name;

	int periodStart = 0;

	int periodEnd = 0;

	int group = 0;

	float stepA = 0.0F;

	float stepB = 0.0F;

	float stepC = 0.0F;

	float stepD = 0.0F;

	float stepE = 0.0F;

	float ratio = 0.15F;

	int kind = 0;

	boolean enabled = false;

	// ---------------------------------------------------------------------------
	// Construtores
	// ---------------------------------------------------------------------------

	TradeRule() {
	}

	/**
	 * Both '!' and '@' separate fields. The order is name, periodStart, periodEnd, stepA, stepB,
	 * ratio, kind, enabled, group, stepC, stepD, stepE. Empty fields keep their defaults (ratio
	 * 0.15), and a parse error keeps the fields read before it.
	 */
	TradeRule(String ruleData) {

		int index = 0;

		try {

			if (ruleData != null) {

				String[] fields = ruleData.replace("!", "@").split("@");

				for (index = 0; fields != null && index < fields.length; index++)
					if (fields[index] != null && fields[index].length() > 0) {
						if (index == 0)
							name = UiUtils.decode(fields[index]);
						else if (index == 1)
							periodStart = MovingAverages.getInteger(fields[index]);
						else if (index == 2)
							periodEnd = MovingAverages.getInteger(fields[index]);
						else if (index == 3)
							stepA = MovingAverages.getFloat(fields[index]);
						else if (index == 4)
							stepB = MovingAverages.getFloat(fields[index]);
						else if (index == 5)
							ratio = MovingAverages.getFloat(fields[index]);
						else if (index == 6)
							kind = MovingAverages.getInteger(fields[index]);
						else if (index == 7)
							enabled = MovingAverages.getBoolean(fields[index]);
						else if (index == 8)
							group = MovingAverages.getInteger(fields[index]);
						else if (index == 9)
							stepC = MovingAverages.getFloat(fields[index]);
						else if (index == 10)
							stepD = MovingAverages.getFloat(fields[index]);
						else if (index == 11)
							stepE = MovingAverages.getFloat(fields[index]);
					}
			}
		} catch (Exception ex) {
			// entrada invalida: mantem os valores lidos ate aqui
		}
	}

	// ---------------------------------------------------------------------------
	// Estado
	// ---------------------------------------------------------------------------

	final boolean isEnabled() {
		return enabled;
	}

	// ---------------------------------------------------------------------------
	// Operacoes
	// ---------------------------------------------------------------------------

	final void copyFrom(TradeRule source) {

		// A null source leaves this rule unchanged.
		if (source != null) {
			this.kind = source.kind;
			this.name = source.name;
			this.stepA = source.stepA;
			this.stepB = source.stepB;
			this.periodStart = source.periodStart;
			this.periodEnd = source.periodEnd;
			this.group = source.group;
			this.ratio = source.ratio;
			this.enabled = source.enabled;
			this.stepC = source.stepC;
			this.stepD = source.stepD;
			this.stepE = source.stepE;
		}
	}

	public final TradeRule copy() {

		TradeRule result;

		(result = new TradeRule()).kind = kind;
		result.name = name;
		result.stepA = stepA;
		result.stepB = stepB;
		result.periodStart = periodStart;
		result.periodEnd = periodEnd;
		result.ratio = ratio;
		result.enabled = enabled;
		result.stepC = stepC;
		result.stepD = stepD;
		result.stepE = stepE;
		result.group = group;

		return result;
	}

	// ---------------------------------------------------------------------------
	// Serializacao
	// ---------------------------------------------------------------------------

	@Override
	public final String toString() {

		StringBuffer buffer = new StringBuffer(128);

		// The field order must match the constructor's indices 0 to 11. The name goes through
		// UiUtils.encode, and the constructor reverses this with UiUtils.decode.
		buffer.append(UiUtils.encode(name));

		buffer.append("!");

		buffer.append(periodStart);

		buffer.append("!");

		buffer.append(periodEnd);

		buffer.append("!");

		// Floats are written times 100 with no decimals and '-' as 'n'. Example: -0.25 gives
		// "n25". Integer fields are written as they are.
		buffer.append(String.format("%1.0f", stepA * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", stepB * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", ratio * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(kind);

		buffer.append("!");

		if (enabled)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("!");

		buffer.append(group);

		buffer.append("!");

		buffer.append(String.format("%1.0f", stepC * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", stepD * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", stepE * 100.0F).replace("-", "n"));

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------
	// Copia
	// ---------------------------------------------------------------------------

	@Override
	public final Object clone() {
		return copy();
	}
}
