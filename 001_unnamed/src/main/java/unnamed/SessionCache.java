/*
 * Caches ReportData per name, keyed by AssetCatalog.getDisplayName, alongside a shared ChartStyle
 * and a set of pending names. getWithContext returns the cached report, or a filtered copy when a
 * style asks for a minimum quantity or specific indexes. Before returning, it recomputes the
 * report's grouped price buckets and percentage totals. When no copy is made, that recomputation
 * writes into the cached report itself. The cache map is created by the first put, and the current
 * style is recreated whenever it is found null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

final class SessionCache
{
  /**
   * Stays null until the first put, so keys and get return null before then.
   */
  private static Hashtable cache = null;
  
  private static ChartStyle current = new ChartStyle();
  
  private static HashSet pending = new HashSet();
  
  static ChartStyle getCurrent()
  {
    if (current == null)
      current = new ChartStyle();
    return current;
  }
  
  static boolean hasChanges() {
    if (current == null)
      current = new ChartStyle();
    return current.hasContent();
  }
  
  static String getStringValue() {
    if (current == null)
      current = new ChartStyle();
    return current.toString();
  }
  
  static void setCurrent(String settings) {
    if (current != null) {
      // An existing style is updated in place, so references obtained from getCurrent see the new
      // settings.
      current.parseSettings(settings);
    }
    else {
      current = new ChartStyle(settings);
    }
  }
  
  static ArrayList keys() {
    ArrayList list = null;
    // Returns null, not an empty list, when nothing is cached; the order follows the Hashtable
    // enumeration and is not sorted.
    if ((cache != null) && (cache.size() > 0)) {
      list = new ArrayList(cache.size());
      
      Enumeration enumeration = cache.keys();
      String key = null;
      
      while (enumeration.hasMoreElements())
      {
        key = (String)enumeration.nextElement();
        list.add(key);
      }
    }
    
    return list;
  }
  
  static ReportData get(String name)
  {
    return getWithContext(name, null);
  }
  
  static ReportData getWithContext(String name, ChartStyle style) {
    ReportData report = null;
    
    String key = AssetCatalog.getDisplayName(name);
    int interval = 0;
    if ((cache != null) && (cache.containsKey(key))) {
      // The bucket limit defaults to the current style's interval and is replaced by the given
      // style's interval when a style is passed.
      interval = current.interval;
      boolean filtered = false;
      report = (ReportData)cache.get(key);
      
      if (style != null)
      {
        // A mode above 1 or any index forces a copy; mode 0 or 1 with no indexes uses the cached
        // report as it is.
        filtered = (style.mode > 1) || (style.getIndexCount() > 0) ? true : false;
        
        // a filtered copy keeps only rows that reach the minimum and, if indexes are set, match one of them
        if (filtered) {
          ReportData source = report;
          if (source != null) {
            report = new ReportData();
            // The copy holds only the rows that pass the filter, but rowCount is carried over
            // unchanged from the source.
            report.rowCount = source.rowCount;
            
            ArrayList sourceRows = source.getActiveRows();
            ArrayList targetRows = report.getActiveRows();
            
            boolean byIndex = style.getIndexCount() > 0;
            int j;
            for (j = 0; j < sourceRows.size(); j++) {
              PriceLevel level = (PriceLevel)sourceRows.get(j);
              
              float quantity = level.quantity;
              int minimum = style.mode;
              // Example: mode 5 drops a row with quantity 4.9 and keeps one with 5, and with
              // indexes {2, 4} a kept row must also have count 2 or 4.
              if (quantity < minimum) {
                level = null;
              }
              else
              {
                if (byIndex) {
                  ArrayList indexes = style.getIndexes();
                  
                  if (!indexes.contains(new Integer(level.count))) {
                    level = null;
                  }
                }
              }
              
              if (level != null) {
                targetRows.add(level);
              }
            }
            
            // The alternate rows are filtered by the same two rules.
            ArrayList sourceAltRows = source.getActiveAltRows();
            ArrayList targetAltRows = report.getActiveAltRows();
            for (j = 0; j < sourceAltRows.size(); j++) {
              PriceLevel level = (PriceLevel)sourceAltRows.get(j);
              
              float quantity = level.quantity;
              int minimum = style.mode;
              if (quantity < minimum) {
                level = null;
              }
              else
              {
                if (byIndex) {
                  ArrayList indexes = style.getIndexes();
                  
                  if (!indexes.contains(new Integer(level.count))) {
                    level = null;
                  }
                }
              }
              
              if (level != null) {
                targetAltRows.add(level);
              }
            }
          }
        }
        interval = style.interval;
      }
      
      // When no copy was made, this rewrites the buckets and totals of the object held in the
      // cache.
      rebuildBuckets(report, interval);
    }
    
    return report;
  }
  
  static void put(String name, ReportData report) {
    String key = AssetCatalog.getDisplayName(name);
    
    if (cache == null)
      cache = new Hashtable();
    // A later put whose name maps to the same display name replaces the earlier report.
    cache.put(key, report);
  }
  
  static void addPending(String name) {
    pending.add(name);
  }
  
  static boolean removePending(String name) {
    boolean removed = false;
    // Returns true only when the name was present, so a second call for the same name returns
    // false.
    if (pending.contains(name)) {
      pending.remove(name);
      removed = true;
    }
    return removed;
  }
  
  // groups consecutive rows of equal price into at most limit buckets per side
  private static void rebuildBuckets(ReportData report, int limit)
  {
    ArrayList rows = report.getActiveRows();
    ArrayList altRows = report.getActiveAltRows();
    ArrayList bucketsA = report.bottomRowsA;
    ArrayList bucketsB = report.bottomRowsB;
    
    bucketsA.clear();
    bucketsB.clear();
    
    PriceLevel bucket = null;
    
    boolean full = false;
    // Rows are merged only while adjacent rows share a price, so equal prices separated by another
    // price form separate buckets. Example with limit 5: prices 10, 10, 11 with quantities 1, 2, 3
    // give a bucket at 10 with level raised twice and quantity 3, then a bucket at 11 with level
    // raised once and quantity 3.
    for (int j = 0; (j < rows.size()) && (!full); j++) {
      PriceLevel row = (PriceLevel)rows.get(j);
      if (bucket != null) {
        float price = bucket.price;
        if (price != row.price) {
          if (bucketsA.size() < limit) {
            bucketsA.add(bucket);
          } else {
            // Once limit buckets exist, the next price change stops the loop without adding the
            // open bucket; with limit 0 no bucket is ever added.
            full = true;
          }
          bucket = null;
        }
      }
      if (bucket == null) {
        bucket = new PriceLevel();
        bucket.price = row.price;
      }
      int k = bucket.level + 1;
      bucket.level = ((short)k);
      float f = bucket.quantity + row.quantity;
      bucket.quantity = f;
    }
    
    // The last open bucket is added here because the loop only adds a bucket when the price
    // changes.
    if ((bucket != null) && (bucketsA.size() < limit)) {
      bucketsA.add(bucket);
    }
    
    PriceLevel altBucket = null;
    
    full = false;
    // The alternate rows are grouped the same way into bucketsB, with the full flag reset.
    for (int m = 0; (m < altRows.size()) && (!full); m++) {
      PriceLevel row = (PriceLevel)altRows.get(m);
      if (altBucket != null) {
        float price = altBucket.price;
        if (price != row.price) {
          if (bucketsB.size() < limit) {
            bucketsB.add(altBucket);
          } else {
            full = true;
          }
          altBucket = null;
        }
      }
      if (altBucket == null) {
        altBucket = new PriceLevel();
        altBucket.price = row.price;
      }
      int n = altBucket.level + 1;
      altBucket.level = ((short)n);
      float f = altBucket.quantity + row.quantity;
      altBucket.quantity = f;
    }
    
    if ((altBucket != null) && (bucketsB.size() < limit)) {
      bucketsB.add(altBucket);
    }
    
    // totalA uses all active rows and totalB only the bucketed ones, so the two differ when the
    // limit cut rows off.
    float total = computePercent(report.getActiveRows(), report.getActiveAltRows());
    
    report.totalA = total;
    
    total = computePercent(report.bottomRowsA, report.bottomRowsB);
    
    report.totalB = total;
  }
  
  // share of the second list in the price-weighted total, in percent
  private static float computePercent(ArrayList first, ArrayList second) { float firstTotal = 0.0F;float secondTotal = 0.0F;
    // Example: first holds one level with price 100 and quantity 2, and second one with price 50
    // and quantity 2, giving 100 / (200 + 100) * 100 = 33.33.
    float result;
    if (first != null)
    { for (int i = 0; i < first.size(); i++) {
        PriceLevel level = (PriceLevel)first.get(i);
        firstTotal += level.price * level.quantity;
      }
    }
    
    if (second != null)
    { for (int j = 0; j < second.size(); j++) {
        PriceLevel level = (PriceLevel)second.get(j);
        secondTotal += level.price * level.quantity;
      }
    }
    
    if ((result = firstTotal + secondTotal) != 0.0F) {
      result = secondTotal / result * 100.0F;
    } else {
      // A zero combined total returns Float.MIN_VALUE, the smallest positive float, instead of
      // dividing by zero.
      result = Float.MIN_VALUE;
    }
    return result;
  }
}
