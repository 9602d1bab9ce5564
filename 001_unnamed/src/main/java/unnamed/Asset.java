package unnamed;

/**
 * A tradable asset of the catalog (AssetCatalog), as the server's symbol list gives it: code,
 * description (group), kind, lot size and the reference prices of the week, month and
 * year. AssetCatalog.setGroups fills sector, subsector and segment.
 */
final class Asset implements Comparable
{
	//Fields
	String code = "";
	String sector = "";
	String group = "";
	String subsector = "";
	String segment = "";
	
	int kind = 1;
	int rank = 0;
	int lotSize = 1;
	
	float yearReference = 0;
	float monthReference = 0;
	float weekReference = 0;
	
	//Methods
	Asset()
	{
		super();
	}
	
	final int getLotSize()
	{
		return lotSize;
	}
	
	final float getTickSize()
	{
		return (float) AssetCatalog.getTickSize(code);
	}
	
	// Variation in percent of the price over the year reference price:
	final float getYearVariation(float price)
	{
		return variation(price, yearReference);
	}
	
	// Variation in percent of the price over the month reference price:
	final float getMonthVariation(float price)
	{
		return variation(price, monthReference);
	}
	
	// Variation in percent of the price over the week reference price:
	final float getWeekVariation(float price)
	{
		return variation(price, weekReference);
	}
	
	private static float variation(float price, float base)
	{
		return base > 0 && price > 0 ? 100 * (price / base - 1) : 0;
	}
	
	@Override
	public final String toString()
	{
		return group;
	}
	
	public final int compareTo(Object o)
	{
		return this.toString().compareTo(((Asset) o).toString());
	}
	
} // end class
