/*
 * Stores one rule's stop settings, quantity, ratio and intraday flag. Instances are built from a
 * delimited string and written back with toString in the same field order. copyFrom, copy and
 * clone move every field between instances. Name, the three types and quantity are read through
 * UiUtils and MovingAverages, and the floats are written as scaled integers.
 */
package unnamed;

final class TradeRule {

	// ---------------------------------------------------------------------------
	// Campos internos
	// ---------------------------------------------------------------------------

	String name;

	int stopLossType = 0;

	int stopGainType = 0;

	int movingStopType = 0;

	float stopLoss = 0.0F;

	float stopGain = 0.0F;

	float movingStopPoints = 0.0F;

	float movingStopIncrement = 0.0F;

	float movingStopLimit = 0.0F;

	/**
	 * This default survives parsing whenever field 5 is empty or absent.
	 */
	float ratio = 0.15F;

	int quantity = 0;

	boolean intraday = false;

	// ---------------------------------------------------------------------------
	// Construtores
	// ---------------------------------------------------------------------------

	TradeRule() {
	}

	/**
	 * Both '!' and '@' separate fields. The order is name, stopLossType, stopGainType, stopLoss,
	 * stopGain, ratio, quantity, intraday, movingStopType, movingStopPoints, movingStopIncrement,
	 * movingStopLimit. Empty fields keep their defaults (ratio 0.15), and a parse error
	 * keeps the fields read before it.
	 */
	TradeRule(String ruleData) {

		int index = 0;

		try {

			if (ruleData != null) {

				// String.split drops trailing empty strings, so a short string simply leaves the
				// later fields at their defaults. Any fields after position 11 are ignored.
				String[] fields = ruleData.replace("!", "@").split("@");

				for (index = 0; fields != null && index < fields.length; index++)
					if (fields[index] != null && fields[index].length() > 0) {
						// A field is handled only by its position, so an empty field still uses up
						// its slot. For example, "name!!2" sets stopGainType and leaves
						// stopLossType at 0.
						if (index == 0)
							name = UiUtils.decode(fields[index]);
						else if (index == 1)
							stopLossType = MovingAverages.getInteger(fields[index]);
						else if (index == 2)
							stopGainType = MovingAverages.getInteger(fields[index]);
						else if (index == 3)
							stopLoss = MovingAverages.getFloat(fields[index]);
						else if (index == 4)
							stopGain = MovingAverages.getFloat(fields[index]);
						else if (index == 5)
							ratio = MovingAverages.getFloat(fields[index]);
						else if (index == 6)
							quantity = MovingAverages.getInteger(fields[index]);
						else if (index == 7)
							intraday = MovingAverages.getBoolean(fields[index]);
						else if (index == 8)
							movingStopType = MovingAverages.getInteger(fields[index]);
						else if (index == 9)
							movingStopPoints = MovingAverages.getFloat(fields[index]);
						else if (index == 10)
							movingStopIncrement = MovingAverages.getFloat(fields[index]);
						else if (index == 11)
							movingStopLimit = MovingAverages.getFloat(fields[index]);
					}
			}
		} catch (Exception ex) {
			// entrada invalida: mantem os valores lidos ate aqui
		}
	}

	// ---------------------------------------------------------------------------
	// Estado
	// ---------------------------------------------------------------------------

	final boolean isIntraday() {
		return intraday;
	}

	// ---------------------------------------------------------------------------
	// Operacoes
	// ---------------------------------------------------------------------------

	final void copyFrom(TradeRule source) {

		// A null source leaves every field of this rule as it was.
		if (source != null) {
			this.quantity = source.quantity;
			this.name = source.name;
			this.stopLoss = source.stopLoss;
			this.stopGain = source.stopGain;
			this.stopLossType = source.stopLossType;
			this.stopGainType = source.stopGainType;
			this.movingStopType = source.movingStopType;
			this.ratio = source.ratio;
			this.intraday = source.intraday;
			this.movingStopPoints = source.movingStopPoints;
			this.movingStopIncrement = source.movingStopIncrement;
			this.movingStopLimit = source.movingStopLimit;
		}
	}

	public final TradeRule copy() {

		TradeRule result;

		(result = new TradeRule()).quantity = quantity;
		result.name = name;
		result.stopLoss = stopLoss;
		result.stopGain = stopGain;
		result.stopLossType = stopLossType;
		result.stopGainType = stopGainType;
		result.ratio = ratio;
		result.intraday = intraday;
		result.movingStopPoints = movingStopPoints;
		result.movingStopIncrement = movingStopIncrement;
		result.movingStopLimit = movingStopLimit;
		result.movingStopType = movingStopType;

		return result;
	}

	// ---------------------------------------------------------------------------
	// Serializacao
	// ---------------------------------------------------------------------------

	@Override
	public final String toString() {

		StringBuffer buffer = new StringBuffer(128);

		buffer.append(UiUtils.encode(name));

		buffer.append("!");

		buffer.append(stopLossType);

		buffer.append("!");

		buffer.append(stopGainType);

		buffer.append("!");

		// Each float is written as its value times 100, rounded with no decimals, and any minus
		// sign becomes 'n'. For example, stopLoss 1.5 gives "150" and -0.25 gives "n25". The 'n'
		// keeps '-' out of the stored text.
		buffer.append(String.format("%1.0f", stopLoss * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", stopGain * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", ratio * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(quantity);

		buffer.append("!");

		// The boolean is written as "1" or "0" in position 7, matching the position the
		// constructor reads it from.
		if (intraday)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append("!");

		buffer.append(movingStopType);

		buffer.append("!");

		buffer.append(String.format("%1.0f", movingStopPoints * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", movingStopIncrement * 100.0F).replace("-", "n"));

		buffer.append("!");

		buffer.append(String.format("%1.0f", movingStopLimit * 100.0F).replace("-", "n"));

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------
	// Copia
	// ---------------------------------------------------------------------------

	@Override
	public final Object clone() {
		// Delegates to copy instead of Object.clone, so the class does not need to implement
		// Cloneable.
		return copy();
	}
}
