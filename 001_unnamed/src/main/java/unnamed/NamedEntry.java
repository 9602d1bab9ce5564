/*
 * Holds a code, a name and a ChartSeries; it displays as its name and sorts by name, lower-cased
 * after BinaryUtils.stripAccents.
 */
package unnamed;

final class NamedEntry implements Comparable
{
	//Fields
	int code;
	String name;
	ChartSeries payload;
	
	//Methods
	NamedEntry(final int code, final String name, final ChartSeries payload)
	{
		super();
		
		this.code = 0;
		this.name = "";
		this.payload = null;
		
		this.code = code;
		this.name = name;
		this.payload = payload;
		
		return;
	}

	public final String toString()
	{
		return(this.name);
	}
	
	public final int compareTo(final Object o)
	{
		final NamedEntry other;
		final String strA;
		final String strB;
		final int i;
		
		// Comparing with anything other than a NamedEntry throws ClassCastException.
		other = (NamedEntry) o;
		
		strA = BinaryUtils.stripAccents(this.name).toLowerCase();
		strB = BinaryUtils.stripAccents(other.name).toLowerCase();
		
		i = strA.compareTo(strB);
		
		return(i);
	}
}
