/*
 * Holds the settings of one alarm-linked order and gives it an identity based only on orderKey,
 * which equals, hashCode and compareTo all read. Instances with the same key therefore count as
 * the same entry in sets, maps and sorted lists. The label methods turn the numeric side and
 * trigger codes into short display strings, and clone copies every field into a new instance.
 */
package unnamed;

final class AlarmOrder implements Comparable {
   /**
    * Stays -1 until setOrderKey assigns a key, and equality, hashing and ordering all depend on
    * it.
    */
   int orderKey = -1;
   int side = 0;
   int triggerKind = 0;
   int shares = 0;
   int lots = 0;
   int period = 0;
   float threshold = 0.0F;
   float low = 0.0F;
   float high = 0.0F;
   float ratio = 0.15F;
   boolean enabled = false;
   float alpha = 0.0F;
   float beta = 0.0F;
   float gamma = 0.0F;
   float delta = 0.0F;
   float epsilon = 0.0F;
   float zeta = 0.0F;
   int stepA = 0;
   int stepB = 0;
   int stepC = 0;

   final void setOrderKey(int orderKey) {
      this.orderKey = orderKey;
   }

   final String getSideLabel() {
      String label = "";
      int baseSide;
      // Strip the 40/20/10 offsets to get the plain buy/sell side
      if ((baseSide = this.side) > 40) {
         baseSide -= 40;
      } else if (baseSide > 20) {
         baseSide -= 20;
      } else if (baseSide > 10) {
         baseSide -= 10;
      }

      // After the reduction, 1 yields "C" and 2 yields "V". For example, side 41 becomes 1 and
      // side 22 becomes 2, while any other result leaves the empty label.
      if (baseSide == 1) {
         label = "C";
      } else if (baseSide == 2) {
         label = "V";
      }

      return label;
   }

   final String getTriggerKindLabel() {
      String label = "";
      // Codes outside 0 to 3 return an empty string.
      if (this.triggerKind == 0) {
         label = "Disparo do alarme";
      } else if (this.triggerKind == 1) {
         label = "Oferta de venda (Ask)";
      } else if (this.triggerKind == 2) {
         label = "Oferta de compra (Bid)";
      } else if (this.triggerKind == 3) {
         label = "À mercado";
      }

      return label;
   }

   @Override
   public final boolean equals(Object other) {
      if (other != null && other instanceof AlarmOrder) {
         return this.orderKey == ((AlarmOrder)other).orderKey;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.orderKey;
   }

   @Override
   public final Object clone() {
      AlarmOrder source = this;
      AlarmOrder copy = new AlarmOrder();
      copy.side = source.side;
      copy.threshold = source.threshold;
      copy.low = source.low;
      copy.high = source.high;
      copy.triggerKind = source.triggerKind;
      copy.shares = source.shares;
      copy.lots = source.lots;
      copy.period = source.period;
      copy.orderKey = source.orderKey;
      copy.ratio = source.ratio;
      copy.enabled = source.enabled;
      copy.alpha = source.alpha;
      copy.beta = source.beta;
      copy.gamma = source.gamma;
      copy.delta = source.delta;
      copy.epsilon = source.epsilon;
      copy.zeta = source.zeta;
      copy.stepA = source.stepA;
      copy.stepB = source.stepB;
      copy.stepC = source.stepC;
      return copy;
   }

   @Override
   public final int compareTo(Object other) {
      AlarmOrder otherOrder = (AlarmOrder)other;
      // Sorts ascending by orderKey, returning 0 only for equal keys; a null argument makes this
      // instance compare as greater, so the result is 1.
      if (otherOrder != null && this.orderKey <= otherOrder.orderKey) {
         return this.orderKey < otherOrder.orderKey ? -1 : 0;
      } else {
         return 1;
      }
   }
}
