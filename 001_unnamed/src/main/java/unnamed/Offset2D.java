/*
 * Pair of mutable float offsets along x and y, both starting at zero.
 */
package unnamed;

final class Offset2D {

	float offsetX = 0.0f;
	float offsetY = 0.0f;
}
