/*
 * Holds a row, column and position; instances order by comparing pos as decimal text.
 */
package unnamed;

final class Position2 implements Comparable
{
    int row = 0;
    int column = 0;
    int pos = 0;
    
    @Override
    public final String toString()
    {
        return String.format("%d", pos);
    }

    @Override
    public final int compareTo(Object obj)
    {
        Position2 p = (Position2)obj;
        // String order, so pos 10 sorts before 9.
        return this.toString().compareTo(p.toString());
    }
}
