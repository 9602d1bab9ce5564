/*
 * Prices an option and its sensitivities from spot, strike, rate, time and volatility, and caches
 * each finished result under a caller-given key. priceWithGreeks first checks the cache. On a miss
 * it fills a new PositionState with rounded inputs, a model price from simulatePrice, closed-form
 * greeks and a bisected implied volatility. simulatePrice chooses a closed-form, binomial-tree or
 * Monte Carlo price. All paths share normalCdf, normalPdf, computeD1 and computeD2, and Monte
 * Carlo draws from one static Random.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

final class OptionPricer {
   /**
    * Maps each key to the inputs and result of its latest full calculation; entries are only added
    * or replaced, so the table grows with the number of distinct keys.
    */
   private static Hashtable cache = new Hashtable();
   /**
    * Seeded from the clock, so Monte Carlo prices differ between runs and between calls.
    */
   private static Random random = new Random(System.currentTimeMillis());

   /**
    * Fills a PositionState: closed = isCall, entryPrice = strike, marketPrice = spot, available =
    * optionPrice, quantity = volatility in percent, peakPrice = model price, unrealizedPnl =
    * delta, dailyPnl = theta per trading day, weightedCost = ±K·T·e^(-rT)·N(±d2)/100, realizedPnl =
    * gamma, exposure = vega per volatility point, totalCost = implied volatility in percent.
    */
   static PositionState priceWithGreeks(String key, int model, boolean isCall, double spot, double strike, double rate, double time, double volatility, double optionPrice) {
      // Time to expiry is at least one trading day (1/252 of a year).
      if(time <= 0.0D) {
         time = 0.003968253968253968D;
      }

      SeriesPoint cached;
      // A hit needs the same model, side and all six numeric inputs compared exactly, with time
      // taken after the one-day floor; any difference recomputes and replaces the entry.
      if(cache.containsKey(key)) {
         cached = (SeriesPoint)cache.get(key);
         double matchOptionPrice = optionPrice;
         double matchVolatility = volatility;
         double matchTime = time;
         double matchRate = rate;
         double matchStrike = strike;
         double matchSpot = spot;
         boolean matchIsCall = isCall;
         int matchModel = model;
         boolean matches;
         if(cached.series != null && matchModel == cached.period && matchIsCall == cached.isLong && matchSpot == cached.price && matchStrike == cached.highValue && matchRate == cached.lowValue && matchTime == cached.openPrice && matchVolatility == cached.stopLevel && matchOptionPrice == cached.targetLevel) {
            matches = true;
         } else {
            matches = false;
         }

         if(matches) {
            // The same PositionState object is returned on every hit, so a caller that changes its
            // fields changes what later hits return.
            return cached.series;
         }
      }

      PositionState state = new PositionState();
      state.closed = isCall;
      double roundedStrike = strike;
      // Values under 0.005 in magnitude are stored as 0 for entryPrice, available and marketPrice,
      // while the unrounded inputs still feed the maths.
      if(Math.abs(roundedStrike) < 0.005D) {
         roundedStrike = 0.0D;
      }

      state.entryPrice = roundedStrike;
      double roundedOptionPrice = optionPrice;
      if(Math.abs(roundedOptionPrice) < 0.005D) {
         roundedOptionPrice = 0.0D;
      }

      state.available = roundedOptionPrice;
      double roundedSpot = spot;
      if(Math.abs(roundedSpot) < 0.005D) {
         roundedSpot = 0.0D;
      }

      state.marketPrice = roundedSpot;
      double volatilityPercent = volatility * 100.0D;
      state.quantity = volatilityPercent;
      // A zero spot, strike, rate or volatility returns a state with only the side, rounded inputs
      // and volatility percent set; other fields keep their initial values and nothing is cached.
      if(spot != 0.0D && strike != 0.0D && rate != 0.0D && volatility != 0.0D) {
         double d1 = computeD1(spot, strike, rate, time, volatility);
         double d2 = computeD2(spot, strike, rate, time, volatility);
         double pdfD1 = normalPdf(d1);
         double cdfD1 = normalCdf(d1);
         double modelPrice = simulatePrice(model, isCall, spot, strike, rate, time, volatility);
         if(Math.abs(modelPrice) < 0.005D) {
            modelPrice = 0.0D;
         }

         state.peakPrice = modelPrice;
         double term;
         double greek;
         if(isCall) {
            term = normalCdf(d2);
            // With spot 100, strike 100, rate 0.05, one year and volatility 0.2, d1 = 0.35, so a
            // call delta is N(0.35) ≈ 0.637 and a put delta N(0.35) − 1 ≈ −0.363.
            state.setUnrealizedPnl(cdfD1);
            greek = (-(spot * pdfD1 * volatility) / (2.0D * Math.sqrt(time)) - rate * strike * Math.exp(-rate * time) * term) / 252.0D;
            state.setDailyPnl(greek);
            state.setWeightedCost(strike * time * Math.exp(-rate * time) * term / 100.0D);
         } else {
            term = normalCdf(-d2);
            state.setUnrealizedPnl(cdfD1 - 1.0D);
            greek = (-(spot * pdfD1 * volatility) / (2.0D * Math.sqrt(time)) + rate * strike * Math.exp(-rate * time) * term) / 252.0D;
            state.setDailyPnl(greek);
            state.setWeightedCost(-strike * time * Math.exp(-rate * time) * term / 100.0D);
         }

         // Gamma and vega are the same for calls and puts; in the example above gamma = 0.3752 /
         // (100 · 0.2 · 1) ≈ 0.0188 and vega = 100 · 0.3752 · 1 / 100 ≈ 0.375.
         term = pdfD1 / (spot * volatility * Math.sqrt(time));
         if(Math.abs(term) < 5.0E-5D) {
            term = 0.0D;
         }

         state.realizedPnl = term;
         greek = spot * pdfD1 * Math.sqrt(time) / 100.0D;
         if(Math.abs(greek) < 5.0E-5D) {
            greek = 0.0D;
         }

         state.exposure = greek;
         // Bisection on the volatility whose price matches optionPrice.
         double volatilityGuess = 1000.0D;
         double low = 0.0D;
         double high = 1000.0D;

         do {
            double price = europeanPrice(isCall, spot, strike, rate, time, volatilityGuess);
            // Price rises with volatility, so a price above the target lowers the upper bound and
            // one at or below it raises the lower bound; in both branches the new guess is the
            // midpoint of the new bracket.
            if(price > optionPrice) {
               high = volatilityGuess;
               volatilityGuess = (low + high) / 2.0D;
            } else {
               low = volatilityGuess;
               volatilityGuess = (volatilityGuess + high) / 2.0D;
            }
         } while(Math.abs(high - low) > 0.001D);

         double impliedVolatilityPercent = volatilityGuess * 100.0D;
         state.totalCost = impliedVolatilityPercent;
         // Stored with the floored time so the exact comparison above can match it on the next
         // call with the same inputs.
         cache.put(key, new SeriesPoint(state, model, isCall, spot, strike, rate, time, volatility, optionPrice));
         return state;
      } else {
         return state;
      }
   }

   /**
    * Model 0 is the closed-form price, 1 the binomial tree and 2 Monte Carlo; any other value
    * returns 0.
    */
   static double simulatePrice(int model, boolean isCall, double spot, double strike, double rate, double time, double volatility) {
      double result = 0.0D;
      if(model == 0) {
         result = europeanPrice(isCall, spot, strike, rate, time, volatility);
      } else {
         if(model == 1) {
            // Binomial tree with 1024 steps.
            double treeVolatility = volatility;
            double treeTime = time;
            double treeRate = rate;
            double treeStrike = strike;
            double treeSpot = spot;
            boolean treeIsCall = isCall;
            double[] values = new double[1025];
            double underlying = treeSpot;
            double strikePrice = treeStrike;
            double horizon = treeTime;
            double sigma = treeVolatility;
            int steps = 1024;
            // dt is time / 1024, and the factors e^(±σ√dt) make the tree recombine, so leaf i
            // after 1024 steps is spot · u^(2i − 1024).
            double dt = horizon * 0.0009765625D;
            double upLog = sigma * Math.sqrt(dt);
            double growth = Math.exp(treeRate * dt);
            double discount = 1.0D / growth;
            double up = Math.exp(upLog);
            double down = 1.0D / up;
            // Both probabilities are folded with the one-step discount, so each backward step is a
            // single weighted sum.
            double probUp = (growth - down) / (up - down);
            double probDown = 1.0D - probUp;
            double discountedUp = probUp * discount;
            double discountedDown = probDown * discount;

            int i;
            int j;
            for(i = 0; i <= steps; ++i) {
               if(treeIsCall) {
                  values[i] = underlying * Math.exp(upLog * (2.0D * (double)i - steps)) - strikePrice;
               } else {
                  values[i] = strikePrice - underlying * Math.exp(upLog * (2.0D * (double)i - steps));
               }

               if(values[i] < 0.0D) {
                  values[i] = 0.0D;
               }
            }

            // Ascending j reads values[j + 1] before that slot is overwritten at this level, which
            // lets one array of 1025 hold every level; with no early-exercise comparison the root
            // is a European price.
            for(i = steps; i > 0; --i) {
               for(j = 0; j <= i - 1; ++j) {
                  values[j] = discountedUp * values[j + 1] + discountedDown * values[j];
               }
            }

            result = values[0];
         } else if(model == 2) {
            // Monte Carlo with 10000 paths.
            double mcVolatility = volatility;
            double mcTime = time;
            double mcRate = rate;
            double mcStrike = strike;
            double mcSpot = spot;
            boolean mcIsCall = isCall;
            double payoffSum = 0.0D;

            for(int path = 0; path < 10000; ++path) {
               double x;
               double y;
               double radiusSquared;
               // Points are redrawn until they lie strictly inside the unit circle and off the
               // origin, keeping log(radiusSquared) finite; only the deviate from x is used.
               do {
                  x = randomUniform(-1.0D, 1.0D);
                  y = randomUniform(-1.0D, 1.0D);
                  radiusSquared = x * x + y * y;
               } while(radiusSquared >= 1.0D || radiusSquared == 0.0D);

               double gaussian = x * Math.sqrt(-2.0D * Math.log(radiusSquared) / radiusSquared);
               double payoff;
               if(mcIsCall) {
                  // Terminal price is spot · e^((r − σ²/2)T + σ√T·Z); negative payoffs are clipped
                  // to zero before the average is discounted by e^(−rT).
                  payoff = mcSpot * Math.exp(mcRate * mcTime - mcVolatility * 0.5D * mcVolatility * mcTime + mcVolatility * gaussian * Math.sqrt(mcTime)) - mcStrike;
               } else {
                  payoff = mcStrike - mcSpot * Math.exp(mcRate * mcTime - mcVolatility * 0.5D * mcVolatility * mcTime + mcVolatility * gaussian * Math.sqrt(mcTime));
               }

               if(payoff < 0.0D) {
                  payoff = 0.0D;
               }

               payoffSum += payoff;
            }

            result = Math.exp(-mcRate * mcTime) * (payoffSum / 10000.0D);
         }
      }

      return result;
   }

   /**
    * Closed-form call S·N(d1) − K·e^(−rT)·N(d2) and put K·e^(−rT)·N(−d2) − S·N(−d1); the
    * implied-volatility bisection inverts this function.
    */
   private static double europeanPrice(boolean isCall, double spot, double strike, double rate, double time, double volatility) {
      double d1 = computeD1(spot, strike, rate, time, volatility);
      double d2 = computeD2(spot, strike, rate, time, volatility);
      double cdfD1 = normalCdf(d1);
      double price;
      double cdfSecond;
      double cdfNegD1;
      if(isCall) {
         cdfSecond = normalCdf(d2);
         price = spot * cdfD1 - strike * Math.exp(-rate * time) * cdfSecond;
      } else {
         cdfNegD1 = normalCdf(-d1);
         cdfSecond = normalCdf(-d2);
         price = strike * Math.exp(-rate * time) * cdfSecond - spot * cdfNegD1;
      }

      return price;
   }

   // Returns N(d1) for the given inputs, or 0 when an input is zero.
   static double blackScholesPrice(double spot, double strike, double rate, double time, double volatility) {
      if(time <= 0.0D) {
         time = 0.003968253968253968D;
      }

      double result;
      // A zero rate returns 0 as well, although d1 would be finite for it.
      if(spot == 0.0D || strike == 0.0D || rate == 0.0D || volatility == 0.0D) {
         result = 0.0D;
         return result;
      }

      double value = computeD1(spot, strike, rate, time, volatility);
      value = normalCdf(value);
      result = value;
      return result;
   }

   // Polynomial approximation of the standard normal CDF.
   private static double normalCdf(double x) {
      // Evaluated on |x| and mirrored for negative x through N(−x) = 1 − N(x); at x = 0, t = 1 and
      // the polynomial sums to about 1.2533, giving 1 − 0.39894 · 1.2533 ≈ 0.5.
      double t = 1.0D / (1.0D + 0.2316419D * Math.abs(x));
      double polynomial = 0.31938153D * Math.pow(t, 1.0D) + -0.356563782D * Math.pow(t, 2.0D) + 1.781477937D * Math.pow(t, 3.0D) + -1.821255978D * Math.pow(t, 4.0D) + 1.330274429D * Math.pow(t, 5.0D);
      double result = 1.0D - normalPdf(x) * polynomial;
      if(x < 0.0D) {
         result = 1.0D - result;
      }

      return result;
   }

   /**
    * Standard normal density e^(−x²/2) / √(2π); it is even, so normalCdf can pass x with its sign.
    */
   private static double normalPdf(double x) {
      return Math.exp(-0.5D * Math.pow(x, 2.0D)) / Math.sqrt(6.283185307179586D);
   }

   // Always returns a value in [-1, 1); the bounds are not used.
   private static double randomUniform(double min, double max) {
      return -1.0D + random.nextDouble() * 2.0D;
   }

   /**
    * Divides by volatility · √time and takes log(spot / strike), so priceWithGreeks and
    * blackScholesPrice check for zeros and floor time before calling.
    */
   private static double computeD1(double spot, double strike, double rate, double time, double volatility) {
      return (Math.log(spot / strike) + (rate + Math.pow(volatility, 2.0D) / 2.0D) * time) / (volatility * Math.sqrt(time));
   }

   private static double computeD2(double spot, double strike, double rate, double time, double volatility) {
      return computeD1(spot, strike, rate, time, volatility) - volatility * Math.sqrt(time);
   }
}
