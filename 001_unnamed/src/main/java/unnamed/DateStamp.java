package unnamed;

/**
 * Table cell of the "Data e hora" column of the order lists: shows the order date and sorts as
 * the order does (MixedValueComparator), by date, then by client order id.
 */
final class DateStamp
{
	//Fields
	private Order order;
	
	//Methods
	DateStamp(Order order)
	{
		super();
		
		this.order = order;
	}
	
	final int compareByStamp(DateStamp other)
	{
		return this.order.compareTo(other.order);
	}
	
	@Override
	public final String toString()
	{
		return String.format(" %td/%tm/%tY %tH:%tM:%tS", order.orderDate, order.orderDate, order.orderDate, order.orderDate, order.orderDate, order.orderDate);
	}
	
} // end class
