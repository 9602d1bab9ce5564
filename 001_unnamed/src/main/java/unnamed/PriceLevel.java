/*
 * Holds one price level with its quantity and count, naturally ordered by ascending price, the
 * same order PriceComparator(true) gives.
 */
package unnamed;

final class PriceLevel implements Comparable {
   short level = 0;
   short count = 0;
   float price = 0.0F;
   float quantity = 0.0F;

   @Override
   public final int compareTo(Object other) {
      PriceLevel otherLevel = (PriceLevel)other;
      if (this.price > otherLevel.price) {
         return 1;
      } else {
         return this.price < otherLevel.price ? -1 : 0;
      }
   }
}
