/*
 * Holds a max and a min double, both starting at Float.MIN_VALUE.
 */
package unnamed;

final class HitArea
{
	//Fields
	double max;
	double min;
	
	//Methods
	HitArea()
	{
		super();
		
		this.max = Float.MIN_VALUE;
		this.min = Float.MIN_VALUE;
		
		return;
	}
}
