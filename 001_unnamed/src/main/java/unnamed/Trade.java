/*
 * Holds one trade's id, time of day, buyer and seller codes, price, volume and side. Buyer and
 * seller names are looked up through DataService on first request and cached. copy duplicates
 * every field, including any cached names.
 */
package unnamed;

final class Trade {

	int id = 0;
	byte hour = 0;
	byte minute = 0;
	byte second = 0;
	short sellerCode = 0;
	short buyerCode = 0;
	private String sellerName = null;
	private String buyerName = null;
	float price = 0.0f;
	float volume = 0.0f;
	byte side = 0;

	final String getSellerName() {
		// If the lookup returns null, it is tried again on the next call.
		if (this.sellerName == null)
			sellerName = DataService.getLabel(this.sellerCode);

		return sellerName;
	}

	final String getBuyerName() {
		if (this.buyerName == null)
			buyerName = DataService.getLabel(this.buyerCode);

		return buyerName;
	}

	final int getTimeInSeconds() {
		// The bytes are promoted to int, so for example 10:05:30 gives 36000 + 300 + 30 = 36330.
		return hour * 3600 + minute * 60 + second;
	}

	public final Trade copy() {
		Trade result = new Trade();

		result.id = this.id;
		result.hour = this.hour;
		result.minute = this.minute;
		result.second = this.second;
		result.sellerCode = this.sellerCode;
		result.buyerCode = this.buyerCode;
		result.sellerName = this.sellerName;
		result.buyerName = this.buyerName;
		result.price = this.price;
		result.volume = this.volume;
		result.side = this.side;

		return result;
	}

	@Override
	public final Object clone() {
		// Delegates to copy instead of Object.clone, so the class does not need to implement
		// Cloneable.
		return this.copy();
	}
}
