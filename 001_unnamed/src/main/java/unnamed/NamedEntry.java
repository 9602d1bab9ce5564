package unnamed;

final class NamedEntry implements Comparable
{
	//Fields
	int code;
	String name;
	ChartSeries payload;
	
	//Methods
	NamedEntry(final int paramInt, final String paramString, final ChartSeries paramObject)
	{
		super();
		
		this.code = 0;
		this.name = "";
		this.payload = null;
		
		this.code = paramInt;
		this.name = paramString;
		this.payload = paramObject;
		
		return;
	}

	public final String toString()
	{
		return(this.name);
	}
	
	/**
	 * Orders by name ignoring case and accents; code and payload are not compared. Anything other
	 * than a NamedEntry causes a ClassCastException.
	 */
	public final int compareTo(final Object paramObject)
	{
		final NamedEntry other;
		final String strA;
		final String strB;
		final int i;
		
		other = (NamedEntry) paramObject;
		
		strA = BinaryUtils.stripAccents(this.name).toLowerCase();
		strB = BinaryUtils.stripAccents(other.name).toLowerCase();
		
		i = strA.compareTo(strB);
		
		return(i);
	}
}
