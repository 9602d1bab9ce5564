/*
 * Holds a width, height and x/y position, all starting at 0; getArea returns width times height.
 */
package unnamed;

final class Rectangle2
{
	//Fields
	float width;
	float height;
	float positionX;
	float positionY;
	
	//Methods
	Rectangle2()
	{
		super();
		
		this.width = 0.0F;
		this.height = 0.0F;
		this.positionX = 0.0F;
		this.positionY = 0.0F;
		
		return;
	}
	
	final float getArea()
	{
		return(this.width * this.height);
	}
}
