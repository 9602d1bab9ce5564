/*
 * Holds chart style values as mutable package-visible fields: title and label sizes, axis
 * dimensions, four margins, line and bar widths, and a color table.
 */
package unnamed;

final class ChartStyle2 {

	float titleSize = 0.0f;
	float labelSize = 0.0f;
	float axisWidth = 0.0f;
	float axisHeight = 0.0f;
	float marginTop = 0.0f;
	float marginBottom = 0.0f;
	float marginLeft = 0.0f;
	float marginRight = 0.0f;
	float lineWidth = 0.0f;
	float barWidth = 0.0f;
	java.util.Hashtable colorMap = new java.util.Hashtable();
}
