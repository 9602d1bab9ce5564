/*
 * Orders PriceLevel objects by price, ascending or descending as chosen at construction, by
 * swapping the arguments of a three-way float comparison.
 */
package unnamed;

import java.util.Comparator;

final class PriceComparator implements Comparator {
   private boolean ascending = true;

   PriceComparator(boolean ascending) {
      this.ascending = ascending;
   }

   /**
    * Equal prices return 0, so a stable sort such as Collections.sort keeps equal levels in their
    * input order.
    */
   private static int compare(float first, float second) {
      if (first > second) {
         return 1;
      } else {
         return first < second ? -1 : 0;
      }
   }

   @Override
   public final int compare(Object left, Object right) {
      PriceLevel leftLevel = (PriceLevel)left;
      PriceLevel rightLevel = (PriceLevel)right;
      return this.ascending ? compare(leftLevel.price, rightLevel.price) : compare(rightLevel.price, leftLevel.price);
   }
}
