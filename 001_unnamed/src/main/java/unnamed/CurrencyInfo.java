/*
 * Holds a currency record and, when the currency text is set, replaces each "$E" token with the
 * euro sign, leaving null unchanged.
 */
package unnamed;

import java.util.Calendar;

final class CurrencyInfo {
   int index = 0;
   short flags = 0;
   String symbol = "";
   String currency = "";
   Calendar date = null;

   final void setCurrency(String currency) {
      this.currency = currency;
      if (this.currency != null) {
         this.currency = this.currency.replace("$E", "€");
      }

   }
}
