/*
 * Holds a static map from string keys to lists of ChartElement objects, with the key "PADRAO" used
 * as a shared default list. loadItems fills the map from a dash-separated string and drops
 * intraday elements dated before a cutoff. updateEntries fills it instead from the descriptions of
 * SeriesConfig objects, and serialize writes it back as sorted text. replaceList swaps the
 * contents of one list and keeps the alarm entries in DataStore in step with the elements'
 * highlight ids. getOrCreateList adds an empty list for an unknown key, so lookups can also grow
 * the map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

final class ItemStore
{
  private static Hashtable listsByKey = new Hashtable();
  
  static void clear() {
    if (listsByKey == null) return;
    try
    {
      Enumeration keys = listsByKey.keys();
      String key = null;
      
      while (keys.hasMoreElements())
      {
        key = (String)keys.nextElement();
        ArrayList list;
        if ((list = (ArrayList)listsByKey.get(key)) != null) {
          // Each list is emptied before the map is cleared, so any caller still holding one of
          // these lists sees it become empty.
          list.clear();
        }
      }
      listsByKey.clear();
    }
    catch (Exception e) {}
  }
  
  // tokens without "*" start a new list under that key; the others are elements of the current list
  static void loadItems(String data) {
    try {
      clear();
      
      if ((data != null) && (data.length() > 0)) {
        String[] tokens = data.split("-");
        ArrayList currentList = null;
        if ((tokens != null) && (tokens.length > 0))
        {
          Calendar today = UiUtils.getToday();
          // Both cutoffs are built from year, month and day only, so they start at midnight and
          // comparisons ignore the current time of day.
          Calendar shortCutoff = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
          
          Calendar longCutoff = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
          // The short cutoff is 20 days back and the long cutoff is 12 months back; e.g. if today
          // is the 25th, the short cutoff is the 5th of the same month.
          shortCutoff.add(Calendar.DAY_OF_MONTH, -20);
          longCutoff.add(Calendar.MONTH, -12);
          
          for (int j = 0; j < tokens.length; j++) {
            String token = tokens[j];
            if ((token != null))
              if (token.indexOf("*") != -1) {
                ChartElement element = new ChartElement(token);
                
                boolean keep = true;
                
                TimeFrame timeFrame = element.period;
                // elements with a date before the cutoff are dropped
                if (HistoryCache.isIntraday(timeFrame)) {
                  Calendar cutoff = longCutoff;
                  
                  Calendar date1 = element.date1;
                  Calendar date2 = element.date2;
                  Calendar date3 = element.date3;
                  // Intra1 to Intra5, Intra10 and Intra20 use the short cutoff, and any other
                  // intraday frame keeps the long one unless the custom rule below applies.
                  if ((timeFrame == TimeFrame.Intra1) || (timeFrame == TimeFrame.Intra2) || (timeFrame == TimeFrame.Intra3) || (timeFrame == TimeFrame.Intra4) || (timeFrame == TimeFrame.Intra5))
                  {
                    cutoff = shortCutoff;
                  }
                  else if ((timeFrame == TimeFrame.Intra10) || (timeFrame == TimeFrame.Intra20))
                  {
                    cutoff = shortCutoff;
                  }
                  else if (timeFrame == TimeFrame.CustomTime) {
                    // A custom value that is a multiple of 15 keeps the long cutoff, e.g. 30 is
                    // checked against 12 months and 7 against 20 days.
                    if (element.customValue % 15 != 0) {
                      cutoff = shortCutoff;
                    }
                  }
                  // An element is dropped if any of its non-null dates falls before the cutoff;
                  // elements whose frame is not intraday skip this check and are always kept.
                  if ((date1 != null) && (date1.getTimeInMillis() < cutoff.getTimeInMillis())) {
                    keep = false;
                  } else if ((date2 != null) && (date2.getTimeInMillis() < cutoff.getTimeInMillis())) {
                    keep = false;
                  } else if ((date3 != null) && (date3.getTimeInMillis() < cutoff.getTimeInMillis())) {
                    keep = false;
                  }
                }
                
                if (keep)
                {
                  // Each element goes into the list of the most recent key token before it.
                  currentList.add(element);
                }
                
              } else {
                // A repeated key token replaces the earlier list in the map, so the elements
                // loaded under the first occurrence are lost.
                currentList = new ArrayList();
                listsByKey.put(token, currentList);
              }
          }
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Rebuilds the whole map from the configs. Each description is parsed into charts, and every
   * overlay of a chart with a first series gets that series' group and spacing. The overlay is
   * then added to the list named after the config, and the description is rewritten from the
   * parsed object.
   */
  static void updateEntries(ArrayList configs)
  {
    try {
      clear();
      
      if ((configs != null) && (configs.size() > 0))
      {
        for (int i = 0; i < configs.size(); i++) {
          SeriesConfig config;
          if ((config = (SeriesConfig)configs.get(i)) != null)
          {
            ArrayList target = null;
            
            FibonacciRetracement fibonacci = new FibonacciRetracement(config.description);
            ArrayList charts;
            if ((charts = fibonacci.parseLevels(null)) != null) {
              if (charts.size() > 0)
              {
                for (int j = 0; j < charts.size(); j++) {
                  Chart chart = (Chart)charts.get(j);
                  ChartSeries series;
                  if ((series = chart.getSeries(0)) != null) {
                    ArrayList overlays;
                    if ((overlays = chart.overlays) != null)
                    {
                      if (overlays.size() > 0) {
                        // The group comes from the series factor code; the spacing comes only from
                        // series that implement ValueProvider and is 0 otherwise.
                        int group = MovingAverages.codeToIndex(series.getFactor());
                        
                        int spacing = 0;
                        if ((series instanceof ValueProvider)) {
                          spacing = ((ValueProvider)series).getValue();
                        }
                        
                        for (int n = 0; n < overlays.size(); n++) {
                          ChartElement element;
                          if ((element = (ChartElement)overlays.get(n)) != null) {
                            element.setGroup(group);
                            element.setSpacing(spacing);
                            
                            // The target list is looked up once per config, so configs that share
                            // a name add to the same list, and a config with no overlays gets no
                            // list.
                            if (target == null) {
                              if (listsByKey.containsKey(config.name)) {
                                target = (ArrayList)listsByKey.get(config.name);
                              } else {
                                target = new ArrayList(overlays.size());
                                listsByKey.put(config.name, target);
                              }
                            }
                            target.add(element);
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            // The description is rewritten even when no chart or overlay was found.
            config.description = fibonacci.serialize(false);
          }
        }
      }
    } catch (Exception e) {}
  }
  
  static ArrayList getOrCreateList(String key)
  {
    // A non-null key always yields a list: an unknown key gets a new empty list that is stored in
    // the map. A null key returns null.
    ArrayList list = null;
    
    if (key != null) {
      if ((listsByKey != null) && (listsByKey.containsKey(key))) {
        list = (ArrayList)listsByKey.get(key);
      } else {
        if (listsByKey == null) { listsByKey = new Hashtable();
        }
        list = new ArrayList();
        listsByKey.put(key, list);
      }
    }
    
    return list;
  }
  
  static ChartElement findByCode(int code) {
    ChartElement found = null;
    ArrayList list;
    // Going through getOrCreateList means this lookup creates the default list when it is missing;
    // the first element whose type equals code wins.
    if ((list = getOrCreateList("PADRAO")) != null) {
      for (int i = 0; (i < list.size()) && (found == null); i++) {
        ChartElement element = (ChartElement)list.get(i);
        if (element.type == code) {
          found = element;
        }
      }
    }
    
    return found;
  }
  
  static ArrayList snapshotNames() {
    ArrayList source = getOrCreateList("PADRAO");
    // A new list is returned each time, so adding or removing items in it does not change the
    // stored default list.
    ArrayList copies = new ArrayList();
    
    if ((source != null) && (source.size() > 0)) {
      for (int i = 0; i < source.size(); i++) {
        copies.add(((ChartElement)source.get(i)).copyStyle());
      }
      return copies;
    }
    return copies;
  }
  
  static void replaceDefault(ArrayList elements, FibonacciRetracement fibonacci) {
    replaceList("PADRAO", elements, fibonacci);
  }
  
  // alarms of elements that are kept get their points recalculated; the others are removed
  static void replaceList(String key, ArrayList elements, FibonacciRetracement fibonacci) {
    if (listsByKey == null) return;
    ArrayList current = getOrCreateList(key);
    if (current == null) { return;
    }
    boolean changed = false;
    // Holds the highlight ids of the old elements. Ids still used by a new element are taken out
    // of it, and the ids left at the end name the alarm entries to delete.
    ArrayList previousIds = new ArrayList();
    
    for (int i = 0; i < current.size(); i++) {
      ChartElement element = (ChartElement)current.get(i);
      if (element.highlight != -1) {
        previousIds.add(new Integer(element.highlight));
      }
    }
    
    current.clear();
    if ((elements != null) && (elements.size() > 0)) {
      boolean isDefault = key.equals("PADRAO");
      
      for (int k = 0; k < elements.size(); k++) {
        ChartElement element = (ChartElement)elements.get(k);
        if (isDefault)
          element.setHighlight(-1);
        element.autoDate = false;
        current.add(element);
        
        if (element.highlight != -1) {
          Integer id;
          // Example: old ids {3, 7} and new elements with ids 3 and 9. Id 3 has its alarm points
          // recalculated from its element, 9 is not an old id and is ignored, and 7 is left for
          // removal.
          if (previousIds.contains(id = new Integer(element.highlight))) {
            previousIds.remove(id);
            
            ChartSpec alarm;
            if ((alarm = DataStore.findEntryById(element.highlight)) != null) {
              ArrayList rules;
              if (((rules = alarm.entries) != null) && (rules.size() > 0)) {
                // Only the first rule's left indicator is updated, and only when it is a
                // BreakoutDrawing.
                Rule rule = (Rule)rules.get(0);
                ChartSeries indicator;
                if ((indicator = rule.leftIndicator) != null)
                  if ((indicator instanceof BreakoutDrawing)) {
                    BreakoutDrawing drawing = (BreakoutDrawing)indicator;
                    drawing.calculatePoints(element, fibonacci);
                    changed = true;
                  }
              }
            }
          }
        }
      }
      // The caller's list is emptied after its elements have been moved into the stored list.
      elements.clear();
    }
    
    if (previousIds.size() > 0)
    {
      for (int i = 0; i < previousIds.size(); i++) {
        // changed becomes true if any removal reports success.
        changed |= DataStore.removeEntryById(((Integer)previousIds.get(i)).intValue());
      }
      previousIds.clear();
    }
    
    // The alarms window and the controller are notified once, after all updates and removals are
    // done.
    if (changed) {
      AlarmsWindow.forceRefresh();
      AppController.getInstance().alarmsChanged();
    }
  }
  
  static String serialize(boolean skipUnknown)
  {
    // An empty map yields just "I". Otherwise the output starts with "I-", then each key with a
    // dash, then each element's text followed by a dash.
    String result = "I";
    if ((listsByKey != null) && (listsByKey.size() > 0))
    {
      StringBuffer buffer = new StringBuffer(10240);
      buffer.append("I");
      buffer.append("-");
      ArrayList keys = new ArrayList(listsByKey.size());
      Enumeration enumeration = listsByKey.keys();
      while (enumeration.hasMoreElements()) {
        keys.add((String)enumeration.nextElement());
      }
      
      // Keys sort in case-sensitive natural order, and keys whose list is empty are not written.
      Collections.sort(keys);
      for (int i = 0; i < keys.size(); i++) {
        String key = (String)keys.get(i);
        ArrayList list;
        if (((list = (ArrayList)listsByKey.get(key)) != null) && 
          (list.size() > 0))
        {
          boolean include = true;
          
          // With skipUnknown set, keys other than "PADRAO" that AssetCatalog does not know are
          // left out.
          if ((skipUnknown) && (!key.equals("PADRAO")) && (AssetCatalog.getItem(key) == null)) {
            include = false;
          }
          if (include) {
            buffer.append(key);
            buffer.append("-");
            
            for (int j = 0; j < list.size(); j++) {
              buffer.append(((ChartElement)list.get(j)).toString());
              buffer.append("-");
            }
          }
        }
      }
      keys.clear();
      
      return buffer.toString();
    }
    return result;
  }
}
