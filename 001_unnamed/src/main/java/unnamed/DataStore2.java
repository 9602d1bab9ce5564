/*
 * Keeps a static map from string keys to SeriesConfig objects and converts it to and from one
 * dash-separated string. load replaces the whole map from such a string. getStringValue writes the
 * map back out, with keys sorted case-insensitively and passed through UiUtils.encode. get and put
 * give access to single entries in between, and every caller shares the same map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

final class DataStore2
{
  private static Hashtable entries = new Hashtable();
  
  static void clear() {
    try {
      entries.clear();
    }
    catch (Exception e) {}
  }
  
  // tokens alternate between an encoded key and its config
  static void load(String data)
  {
    try {
      // The old map is emptied first, so a null or empty string leaves the store empty rather than
      // unchanged.
      clear();
      
      if ((data != null) && (data.length() > 0)) {
        String[] tokens = data.split("-");
        
        if ((tokens != null) && (tokens.length > 0))
        {
          for (int j = 0; j < tokens.length; j++) {
            String key = UiUtils.decode(tokens[j]);
            int next = j + 1;
            ++j;
            // A trailing key with no config token after it is decoded but then dropped.
            if (next < tokens.length) {
              SeriesConfig config = new SeriesConfig(tokens[j]);
              entries.put(key, config);
            }
          }
        }
      }
    }
    catch (Exception e) {}
  }
  
  static int count() {
    int i = 0;
    if ((entries != null) && (entries.size() > 0)) {
      i = entries.size();
    }
    return i;
  }
  
  static ArrayList keys() {
    ArrayList list = null;
    if ((entries != null) && (entries.size() > 0)) {
      list = new ArrayList(entries.size());
      
      Enumeration enumeration = entries.keys();
      String key = null;
      
      while (enumeration.hasMoreElements())
      {
        key = (String)enumeration.nextElement();
        list.add(key);
      }
      
      // Returns null, not an empty list, when the map is empty; the sort ignores case, so "abc"
      // and "ABC" end up next to each other.
      Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
    }
    
    return list;
  }
  
  static SeriesConfig get(String key) {
    SeriesConfig config = null;
    if ((key != null) && (entries != null)) {
      if (entries.containsKey(key)) {
        config = (SeriesConfig)entries.get(key);
      }
    }
    return config;
  }
  
  static void put(String key, SeriesConfig config) {
    if ((key != null) && (config != null) && (entries != null)) {
      entries.put(key, config);
    }
  }
  
  static String getStringValue() {
    String result = "";
    if ((entries != null) && (entries.size() > 0)) {
      StringBuffer buffer = new StringBuffer(10240);
      
      ArrayList sortedKeys = keys();
      
      for (int i = 0; i < sortedKeys.size(); i++) {
        String key = (String)sortedKeys.get(i);
        SeriesConfig config = (SeriesConfig)entries.get(key);
        // the name is left out while the config is written
        String name = config.name;
        config.name = "";
        buffer.append(UiUtils.encode(key));
        buffer.append("-");
        buffer.append(config.toString());
        // Every pair ends with a dash, including the last one, e.g. two entries give
        // key1-cfg1-key2-cfg2-.
        buffer.append("-");
        // Restoring the name leaves the stored config as it was before it was written out.
        config.name = name;
      }
      sortedKeys.clear();
      
      return buffer.toString();
    }
    return result;
  }
}
