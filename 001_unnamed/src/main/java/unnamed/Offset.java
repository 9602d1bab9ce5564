/*
 * Holds a mutable x and y offset set at construction.
 */
package unnamed;

final class Offset
{
    int dx;
    int dy;
    
    Offset( TabBar tabs, int x, int y )
    {
        dx = x;
        dy = y;
    }
}
