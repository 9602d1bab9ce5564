/*
 * Holds the running figures of one position and derives average price, gain, remaining balance and
 * a three-way status from them. The setters for unrealized P&L, daily P&L and weighted cost snap
 * tiny magnitudes to zero, with the daily threshold ten times wider than the other two.
 */
package unnamed;

final class PositionState {
   double available = 0.0D;
   double entryPrice = 0.0D;
   double marketPrice = 0.0D;
   double peakPrice = 0.0D;
   double unrealizedPnl = 0.0D;
   double realizedPnl = 0.0D;
   double exposure = 0.0D;
   double dailyPnl = 0.0D;
   double weightedCost = 0.0D;
   double quantity = 0.0D;
   double totalCost = 0.0D;
   boolean closed = false;
   StockQuote entry;

   final void setUnrealizedPnl(double value) {
      if (Math.abs(value) < 5.0E-5D) {
         value = 0.0D;
      }

      this.unrealizedPnl = value;
   }

   final void setDailyPnl(double value) {
      if (Math.abs(value) < 5.0E-4D) {
         value = 0.0D;
      }

      this.dailyPnl = value;
   }

   final void setWeightedCost(double value) {
      if (Math.abs(value) < 5.0E-5D) {
         value = 0.0D;
      }

      this.weightedCost = value;
   }

   final double getAveragePrice() {
      // Zero quantity returns 0 instead of dividing; a total cost of 1000 over 50 units gives 20.
      return this.quantity != 0.0D ? this.totalCost / this.quantity : 0.0D;
   }

   final double getGain(boolean isLong) {
      double gain;
      if (isLong) {
         gain = this.marketPrice - this.entryPrice;
      } else {
         gain = this.entryPrice - this.marketPrice;
      }

      // Losses are clamped to 0: with entry 10 and market 12 a long gains 2 and a short gains 0.
      if (gain < 0.0D) {
         gain = 0.0D;
      }

      return gain;
   }

   final double getRemainingBalance(boolean isLong) {
      return this.available - this.getGain(isLong);
   }

   final int getStatus(boolean isLong) {
      int status;
      // A move under 2.5% of marketPrice gives 2. With market 100, entry 98 gives 2, entry 90 on a
      // long gives 1, and entry 110 on a long gives 3.
      if (Math.abs(this.marketPrice - this.entryPrice) < this.marketPrice * 0.025D) {
         status = 2;
      } else if (this.getGain(isLong) > 0.0D) {
         status = 1;
      } else {
         status = 3;
      }

      return status;
   }
}
