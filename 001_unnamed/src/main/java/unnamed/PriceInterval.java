/*
 * Holds an index range and a price range with the moves measured at each end, and derives spans,
 * ratios and percentages from them; setters only store values, so each result reflects the fields
 * at call time.
 */
package unnamed;

class PriceInterval {
   int startIndex = 0;
   int endIndex = 0;
   float low = 0.0F;
   float high = 0.0F;
   float base = 0.0F;
   float lowMove = 0.0F;
   float highMove = 0.0F;

   int getStartIndex() {
      return this.startIndex;
   }

   void setStartIndex(int startIndex) {
      this.startIndex = startIndex;
   }

   int getEndIndex() {
      return this.endIndex;
   }

   void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
   }

   float getLow() {
      return this.low;
   }

   void setLow(float value) {
      this.low = value;
   }

   float getHigh() {
      return this.high;
   }

   void setHigh(float value) {
      this.high = value;
   }

   float getLowMove() {
      return this.lowMove;
   }

   void setLowMove(float value) {
      this.lowMove = value;
   }

   float getHighMove() {
      return this.highMove;
   }

   void setHighMove(float value) {
      this.highMove = value;
   }

   void setBase(float value) {
      this.base = value;
   }

   int indexSpan() {
      return this.endIndex - this.startIndex;
   }

   float moveSpan() {
      return this.highMove - this.lowMove;
   }

   float priceSpan() {
      return this.high - this.low;
   }

   /**
    * Float division: equal high and low give Infinity or NaN rather than an exception, and the
    * same holds for lowRatio and highRatio with a zero price.
    */
   float moveSlope() {
      return (this.highMove - this.lowMove) / (this.high - this.low);
   }

   float lowRatio() {
      return this.lowMove / this.low;
   }

   float highRatio() {
      return this.highMove / this.high;
   }

   float lowPercent() {
      float percent = 0.0F;
      if(this.base != 0.0F) {
         percent = this.lowMove / this.base * 100.0F;
      }

      return percent;
   }

   float highPercent() {
      float percent = 0.0F;
      if(this.base != 0.0F) {
         percent = this.highMove / this.base * 100.0F;
      }

      return percent;
   }

   /**
    * A zero base returns 0 from all three percent methods; otherwise, with base 50, highMove 2 and
    * lowMove −1, rangePercent is |2 − (−1)| / 50 · 100 = 6.
    */
   float rangePercent() {
      float percent = 0.0F;
      if(this.base != 0.0F) {
         percent = Math.abs(this.highMove - this.lowMove) / this.base * 100.0F;
      }

      return percent;
   }
}
