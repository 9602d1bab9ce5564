/*
 * Models one order with identifiers, a status code, side, kind, trigger code, prices, quantities
 * and dates, and turns them into Portuguese display text and an activity test. equals and hashCode
 * follow clientOrderId, while compareTo sorts by orderDate first and clientOrderId second.
 * getTitle and getStopLabel derive the open quantity as quantity minus filledQuantity, and
 * isActive reads the status character together with validity and expiryDate. copy, which clone
 * delegates to, builds a new Order field by field.
 */
package unnamed;

import java.util.Calendar;

final class Order implements Comparable {
   String id = "";
   String clientOrderId = "";
   String symbol = "";
   String status = "";
   String comment = "";
   int side = 0;
   int kind;
   int triggerCode = 0;
   int validity = 0;
   /**
    * Both dates default to the moment the Order is constructed.
    */
   Calendar orderDate = Calendar.getInstance();
   Calendar expiryDate = Calendar.getInstance();
   float price = 0.0F;
   float fillPrice = 0.0F;
   float quantity = 0.0F;
   float filledQuantity = 0.0F;
   float limitPrice = 0.0F;
   float stopPrice = 0.0F;
   float triggerPrice = 0.0F;
   float avgPrice = 0.0F;
   boolean scheduled = false;
   boolean manual = false;

   /**
    * A null id is normalised to the empty string so later string calls on id need no null check.
    */
   final void setId(String id) {
      this.id = id;
      if (this.id == null) {
         this.id = "";
      }

   }

   final String getSymbol() {
      return this.symbol;
   }

   /**
    * Status is kept non-null for the same reason; the label and activity methods read only its
    * first character.
    */
   final void setStatus(String status) {
      this.status = status;
      if (this.status == null) {
         this.status = "";
      }

   }

   final int getSide() {
      return this.side;
   }

   final int getKind() {
      return this.kind;
   }

   final void setKind(int kind) {
      this.kind = kind;
   }

   final int getTriggerCode() {
      return this.triggerCode;
   }

   final void setTriggerCode(int triggerCode) {
      this.triggerCode = triggerCode;
   }

   final float getPrice() {
      return this.price;
   }

   final float getEffectivePrice() {
      // A zero avgPrice counts as unset: avgPrice 0 with price 12.5 returns 12.5, while avgPrice
      // 12.3 returns 12.3.
      return this.avgPrice != 0.0F ? this.avgPrice : this.price;
   }

   final void setPrice(float price) {
      this.price = price;
   }

   final float getLimitPrice() {
      return this.limitPrice;
   }

   final void setLimitPrice(float limitPrice) {
      this.limitPrice = limitPrice;
   }

   final float getStopPrice() {
      return this.stopPrice;
   }

   final void setStopPrice(float stopPrice) {
      this.stopPrice = stopPrice;
   }

   final float getTriggerPrice() {
      return this.triggerPrice;
   }

   final void setTriggerPrice(float triggerPrice) {
      this.triggerPrice = triggerPrice;
   }

   final float getAvgPrice() {
      return this.avgPrice;
   }

   final void setAvgPrice(float avgPrice) {
      this.avgPrice = avgPrice;
   }

   final String getSideLabel() {
      String label = "";
      if (this.side == 1) {
         label = "C";
      } else if (this.side == 2) {
         label = "V";
      }

      return label;
   }

   final String getFormattedDate() {
      // Validity 1 shows a fixed until-cancelled text, and validity 6 with an expiry shows the
      // expiry as day/month/four-digit year. Every other case falls back to the order date, or to
      // an empty string when that is null.
      if (this.validity == 1) {
         return "Até cancelar";
      } else if (this.validity == 6 && this.expiryDate != null) {
         return String.format("%td/%tm/%tY", this.expiryDate, this.expiryDate, this.expiryDate);
      } else {
         return this.orderDate != null ? String.format("%td/%tm/%tY", this.orderDate, this.orderDate, this.orderDate) : "";
      }
   }

   final String getStatusLabel() {
      String label = "";
      if (this.status != null && this.status.length() > 0) {
         // Status '0' reads as scheduled or registered depending on the scheduled flag, '5' is
         // also shown as registered, and characters not listed give an empty label.
         if (this.status.charAt(0) == '0') {
            if (this.scheduled) {
               label = "Agendada";
            } else {
               label = "Registrada";
            }
         } else if (this.status.charAt(0) == '1') {
            label = "Parcialmente executada";
         } else if (this.status.charAt(0) == '2') {
            label = "Totalmente executada";
         } else if (this.status.charAt(0) == '4') {
            label = "Cancelada";
         } else if (this.status.charAt(0) == '5') {
            label = "Registrada";
         } else if (this.status.charAt(0) == '6') {
            label = "Cancelamento pendente";
         } else if (this.status.charAt(0) == '8') {
            label = "Rejeitada";
         } else if (this.status.charAt(0) == '9') {
            label = "Congelada";
         } else if (this.status.charAt(0) == 'A') {
            label = "Registro pendente";
         } else if (this.status.charAt(0) == 'C') {
            label = "Expirada";
         } else if (this.status.charAt(0) == 'E') {
            label = "Alteração pendente";
         } else if (this.status.charAt(0) == 'F') {
            label = "Sem resposta";
         }
      }

      return label;
   }

   final String getTitle() {
      String action = "";
      // Example: quantity 1500 with 500 filled leaves 1000, so side 1 and kind 1 give "Comprar
      // 1,000" where the default locale groups digits with commas.
      float remaining = this.quantity - this.filledQuantity;
      if (this.side == 1) {
         action = "Comprar";
      } else if (this.side == 2) {
         action = "Vender";
      }

      // Nothing is shown for a fully filled order or for a side other than 1 or 2. Kind 2 needs
      // trigger code 83 or 72 for Start, or 76 or 71 for Stop, and any other combination falls
      // through to the empty string.
      if (remaining > 0.0F && action.length() > 0) {
         if (this.kind == 1) {
            return String.format("%s %,.0f", action, remaining);
         }

         if (this.kind == 2) {
            if (this.triggerCode == 83 || this.triggerCode == 72) {
               return String.format("%s Start %,.0f", action, remaining);
            }

            if (this.triggerCode == 76 || this.triggerCode == 71) {
               return String.format("%s Stop %,.0f", action, remaining);
            }
         }
      }

      return "";
   }

   final String getStopLabel() {
      String action = "";
      float remaining = this.quantity - this.filledQuantity;
      if (this.side == 1) {
         action = "Comprar";
      } else if (this.side == 2) {
         action = "Vender";
      }

      // Narrower than getTitle: only kind 2 with trigger code 72 or 71 produces a label.
      if (remaining > 0.0F && action.length() > 0 && this.kind == 2) {
         if (this.triggerCode == 72) {
            return String.format("%s Start %,.0f", action, remaining);
         }

         if (this.triggerCode == 71) {
            return String.format("%s Stop %,.0f", action, remaining);
         }
      }

      return "";
   }

   final boolean isActive() {
      boolean active = false;
      // A null or empty status is never active.
      if (this.status == null || this.status.length() == 0) {
         return active;
      }

      // Status characters '0', '5', 'A' and 'E' are active outright, '1' depends on the validity
      // and expiry check, and every other character is inactive.
      if (this.status.charAt(0) == '0') {
         active = true;
      } else if (this.status.charAt(0) == '1') {
         // Partially filled orders stay active until cancelled or until their expiry date passes
         if (this.validity != 1 && (this.expiryDate == null || this.expiryDate.compareTo(UiUtils.getToday()) < 0)) {
            return active;
         }

         active = true;
      } else if (this.status.charAt(0) == '5') {
         active = true;
      } else if (this.status.charAt(0) == 'A') {
         active = true;
      } else if (this.status.charAt(0) == 'E') {
         active = true;
      }

      return active;
   }

   public final Order copy() {
      // Fields not assigned here keep a new Order's defaults, so orderDate becomes the copy's
      // creation time and fillPrice and filledQuantity are 0. expiryDate refers to the same
      // Calendar object as the source.
      Order copy = new Order();
      copy.id = this.id;
      copy.clientOrderId = this.clientOrderId;
      copy.symbol = this.symbol;
      copy.status = this.status;
      copy.comment = this.comment;
      copy.side = this.side;
      copy.kind = this.kind;
      copy.triggerCode = this.triggerCode;
      copy.validity = this.validity;
      copy.expiryDate = this.expiryDate;
      copy.price = this.price;
      copy.quantity = this.quantity;
      copy.limitPrice = this.limitPrice;
      copy.stopPrice = this.stopPrice;
      copy.triggerPrice = this.triggerPrice;
      copy.avgPrice = this.avgPrice;
      copy.scheduled = this.scheduled;
      copy.manual = this.manual;
      return copy;
   }

   @Override
   public final boolean equals(Object other) {
      // Compares only clientOrderId, matching the key that hashCode uses.
      return other != null && other instanceof Order ? this.clientOrderId.equals(((Order)other).clientOrderId) : false;
   }

   @Override
   public final int hashCode() {
      return this.clientOrderId != null ? this.clientOrderId.hashCode() : 0;
   }

   @Override
   public final Object clone() {
      return this.copy();
   }

   @Override
   public final int compareTo(Object other) {
      Order otherOrder = (Order)other;
      int result = 0;
      // Orders sort by orderDate, with ties broken by clientOrderId; a null argument makes this
      // order compare as greater.
      if (otherOrder != null) {
         if (this.orderDate != null) {
            result = this.orderDate.compareTo(otherOrder.orderDate);
         }

         if (result == 0 && this.clientOrderId != null && otherOrder.clientOrderId != null) {
            result = this.clientOrderId.compareTo(otherOrder.clientOrderId);
         }
      } else {
         result = 1;
      }

      return result;
   }
}
