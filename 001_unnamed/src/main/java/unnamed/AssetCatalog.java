/*
 * Holds a process-wide catalog of Asset records in static state and answers lookups about them.
 * setItems installs the list, builds a code-to-position index and rewrites some futures names.
 * setGroups then installs group membership lists and copies sector, subsector and segment names
 * from group records onto the members, so it should run after setItems because it resolves codes
 * through getItem. Type tests, futures multipliers and tick sizes read the catalog and fall back
 * to code-pattern rules for codes it lacks. clear empties the index and the list but leaves group
 * keys that match no asset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

final class AssetCatalog
{
    /**
     * The list installed by setItems, stored as given with no copy; every element is cast to
     * Asset.
     */
    private static ArrayList   items = null;
    /**
     * Maps each asset code to an Integer position in items; when a code appears twice, the later
     * position overwrites the earlier one, so getItem returns the last of them.
     */
    private static Hashtable   index = null;
    /**
     * Maps a group code to an ArrayList of member codes; setGroups replaces the whole table and
     * clear removes some of its entries.
     */
    private static Hashtable   groups = null;

    private static HashSet     stockPrefixes = null;  // 4-char prefixes of kind 1 instruments
    private static HashSet     futurePrefixes = null; // 3-char prefixes of futures contracts

    /**
     * Paired by position with futureNames; both hold 16 entries, and the loops over them use the
     * literal bound 16.
     */
    private static final String[] futureCodes = {
        "OZ1FUT", "BGIFUT", "ICFFUT", "SFIFUT",
        "ETHFUT", "CCMFUT", "DI1FUT", "FRCFUT",
        "ISPFUT", "WTIFUT", "KFEFUT", "INDFUT",
        "WINFUT", "DOLFUT", "WDOFUT", "EURFUT" };

    /**
     * Display names returned by lookupFutureName; setItems can overwrite an entry at run time with
     * a group name of up to eight characters, so these values change with the loaded catalog.
     */
    private static final String[] futureNames = {
        "OZ1D", "BGI", "ICF", "SFI",
        "ETH", "CCM", "DI1", "FRC",
        "ISP", "WTI", "KFE", "IND",
        "WIN", "DOL", "WDO", "EUR" };

    private static final String[] countryNames = {
        "Brasil", "Estados Unidos", "Argentina",
        "Peru", "M\u00e9xico", "Jap\u00e3o", "Hong Kong", "China",
        "Austr\u00e1lia", "Portugal", "B\u00e9lgica", "Holanda",
        "Espanha", "Inglaterra", "Su\u00e9cia", "R\u00fassia", "Sui\u00e7a",
        "Alemanha", "Fran\u00e7a" 
    };
    private static final String[] regionNames = {
        "Am\u00e9rica", "\u00c1sia & Pac\u00edfico", "Europa" 
    };
    
    /**
     * Read in parallel with indexCountryIndex and indexRegionIndex, where position j of each
     * describes the same code: HSI at position 14 maps to country 6, Hong Kong, and to region 1.
     */
    private static final String[] indexCodes = 
    {
            "DJI", "NASDAQ", "SP500", 
            "DJU", "DJC", "DJT", "W1DOW", 
            "NDX", "OEX", "SPAY", "SP9Y", 
            "MERV", "MXX", "IGBVL", 
            "HSI", "NI225", 
            "AORD", "SSECOMP", 
            "PSI20", "BEL20", "AAMX", 
            "AEX", "IBEX35", "FTSE100", 
            "OMX30", "RTS", "SSMI",
            "DAX30", "CAC40"
    };
    /**
     * Each entry is a position in countryNames; none of them is 0, which is the fallback
     * getIndexCountry uses for unknown codes.
     */
    private static final int[] indexCountryIndex =
    {
            1, 1, 1,
            1, 1, 1, 1,
            1, 1, 1, 1,
            2, 4, 3,
            6, 5,
            8, 7,
            9, 10, 11,
            11, 12, 13,
            14, 15, 16,
            17, 18
    };
    /**
     * Filled by the static block: positions 0 to 13 are region 0, 14 to 17 are region 1 and 18 to
     * 28 are region 2, following the order of indexCodes.
     */
    private static final int[] indexRegionIndex = new int[29];
    static
    {
        for(int l=0; l<14; l++) indexRegionIndex[l] = 0;
        for(int l=14; l<18; l++) indexRegionIndex[l] = 1;
        for(int l=18; l<29; l++) indexRegionIndex[l] = 2;
    }
    static void clear()
    {
        // Only groups keyed by a code that is still in the index are emptied and removed; group
        // keys with no matching asset survive clear.
        if (groups != null)
        {
            ArrayList g = new ArrayList();
            Enumeration e = groups.keys();
            String    c;
            ArrayList m;
            while(e.hasMoreElements())
                if (((m = (ArrayList)groups.get(c=(String)(e.nextElement())))!=null) &&
                    (index!=null) && index.containsKey(c))
                    g.add(c);
            for(int l=0; l<g.size(); l++)
            {
                if ((m = (ArrayList)groups.get(c = (String)(g.get(l))))!=null)
                    m.clear();
                // The member list is emptied in place as well as dropped, so a caller still
                // holding it from getGroup sees it empty.
                groups.remove(c);
            }
            g.clear();
        }
        // items.clear empties the very list that was passed to setItems; after the fields are
        // nulled, getItem returns null and filter returns null.
        if (index!=null)
            index.clear();
        if (items!=null)
            items.clear();
        index = null;
        items = null;
    }
    static ArrayList getItems()
    {
        return items;
    }
    /**
     * Returns a new list of the items that sf accepts, or of every item when sf is null; it
     * returns null, not an empty list, when no catalog is loaded.
     */
    static ArrayList filter(EntryFilter sf)
    {
        ArrayList as = null;

        if (items!=null)
        {
            as = new ArrayList();

            for(int l=0; l<items.size(); l++)
                if ((sf==null)||(sf.matches((Asset)(items.get(l)))))
                    as.add(items.get(l));

            return as;
        }
        return as;
    }
    /**
     * Installing a list resets both prefix sets, so initPrefixSets rebuilds them from the new
     * items on next use; passing null leaves index null and the catalog empty.
     */
    static void setItems(ArrayList v)
    {
        items = v;
        index = null;
        stockPrefixes = null;
        futurePrefixes = null;
        if (items!=null)
        {
            ArrayList  inames = new ArrayList();

            index = new Hashtable(items.size());
            // First pass: build items catalog
            for(int l=0; l<items.size(); l++)
            {
                Asset a = (Asset)(items.get(l));

                // Every asset needs a non-null code, because Hashtable rejects null keys.
                index.put(a.code, new Integer(l));

                // While we're at it, update futures names
                if (a.kind==5)
                {
                    boolean done = false;
                    String  name = a.group;
                    String  code = a.code;

                    for(int n=0; (n<16);n++)
                        if (!done)
                        {
                            if (code.equals(futureCodes[n])) 
                            {
                                if ((name!=null) && 
                                    (name.length()<=8))
                                {
                                   futureNames[n] = name;
                                   inames.add(a); 
                                   done = true;    
                                }  
                            }
                        }
                }
            }
            // Second pass: futures names need to be updated
            // and this can only be done after the index has
            // been built for the entire catalog
            if (inames.size()>0)
            {
                Asset a;
                Asset b;

                for(int l=0; l<inames.size(); l++)
                {
                    a = (Asset)(inames.get(l)); 
                    // The future's group holds another asset's code, and the future takes that
                    // asset's group instead: a future with group X gets the group of the asset
                    // coded X. If X is not in the catalog the group stays as it was, and
                    // futureNames keeps the first-pass value either way.
                    b = getItem(a.group);
                    if (b!=null)
                        a.group = b.group;
                }
                inames.clear();
            }
        }
    }
    /**
     * A null table is ignored, and the current groups stay in place.
     */
    static void setGroups(Hashtable v)
    {
        if (v!=null)
        {
            ArrayList m;
            Asset    a;
            groups = v;
            Enumeration e = groups.keys();
            String      c, name;

            // A key whose own asset has a group beginning with SETOR:, SUBSETOR: or SEGMENTO: is a
            // classification group, and its members receive the text after that prefix; keys with
            // no asset or with an empty group are skipped.
            while(e.hasMoreElements())
                // Propagate sector, subsector and segment names
                // to the member instruments of each group
                if (((a = getItem(c=((String)(e.nextElement())))) != null) &&
                    ((a.group!=null)&&(a.group.length()>0)))
                {
                    if (a.group.startsWith("SETOR:"))
                    {
                        m = (ArrayList)(groups.get(c));
                        // Seven characters are dropped, the six of SETOR: plus one separator, so
                        // SETOR: Energia yields Energia for each member found in the catalog;
                        // member codes that are not in the catalog are skipped.
                        name  = a.group.substring(6+1);
                        for(int l=0; l<m.size(); l++)
                            if ((a = getItem((String)(m.get(l)))) != null)
                                a.sector = name;
                    }
                    else if (a.group.startsWith("SUBSETOR:"))
                    {
                        m = (ArrayList)(groups.get(c));
                        // Same rule as for SETOR: nine prefix characters plus one separator are
                        // skipped, and the rest becomes each member's subsector.
                        name  = a.group.substring(9+1);
                        for(int l=0; l<m.size(); l++)
                            if ((a = getItem((String)(m.get(l)))) != null)
                                a.subsector = name;
                    }
                    else if (a.group.startsWith("SEGMENTO:"))
                    {
                        m = (ArrayList)(groups.get(c));
                        // Follows the same nine-plus-one rule as SUBSETOR: but sets segment.
                        name  = a.group.substring(9+1);
                        for(int l=0; l<m.size(); l++)
                            if ((a = getItem((String)(m.get(l)))) != null)
                                a.segment = name;
                    }
                }
        }
    }
    static Hashtable getGroups()
    {
        return groups;
    }
    /**
     * Returns the stored member list itself, or null for a null code, for no installed groups or
     * for an unknown key.
     */
    static ArrayList getGroup(String code)
    {
        ArrayList m = null;

        if ((code!=null) &&
            (groups!=null) &&
            (groups.containsKey(code)))
        {
            m = (ArrayList)(groups.get(code));
        }

        return m;
    }

    /**
     * Lists group keys that have no matching asset, sorted ignoring case; the result is null when
     * no groups are installed and empty when every key resolves.
     */
    static ArrayList getOrphanKeys()
    {
        ArrayList orphans = null; 
        if (groups!=null)
        {
            orphans = new ArrayList();
            Enumeration e = groups.keys();
            String    k;

            while(e.hasMoreElements())
                if (getItem(k=(String)(e.nextElement()))==null)
                    orphans.add(k);
            Collections.sort(orphans, String.CASE_INSENSITIVE_ORDER);
        }
        return orphans;
    }
    /**
     * Resolves the code through index to a position in items; it returns null when no catalog is
     * loaded or the code is unknown, and positions are valid only for the list given to setItems.
     */
    static Asset getItem(String code)
    {
        Asset a = null;

        if ((code!=null)&&
            (index!=null)&&
            (index.containsKey(code)))
            a = (Asset)(items.get(((Integer)(index.get(code))).intValue()));

        return a;
    }

    /**
     * Returns the asset's toString, or an empty string for an unknown code.
     */
    static String describe(String code, boolean f)
    {
        String s = "";

        Asset a = getItem(code);

        if (a!=null)
        {
            s = a.toString();
        }

        return s;
    }

    static String getDisplayName(String code)
    {
        return lookupFutureName(code);
    }

    /**
     * Linear search over the 16 futures codes; a code with no match, null included, comes back
     * unchanged.
     */
    static String lookupFutureName(String code)
    {
        for(int j=0; j<16; j++) 
            if (futureCodes[j].equals(code))
                return futureNames[j];
        return code;
    }
    /**
     * code must be non-null, since equals is called on it. Unknown codes fall back to position 0,
     * Brasil, while MERV at position 11 maps to country 2, Argentina.
     */
    static String getIndexCountry(String code)
    {
        for(int j=0; j<indexCodes.length; j++) 
            if (code.equals(indexCodes[j]))
                return countryNames[indexCountryIndex[j]];
        return countryNames[0];
    }
    /**
     * Uses the same search as getIndexCountry; unknown codes fall back to region 0, América, which
     * is also the region of positions 0 to 13.
     */
    static String getIndexRegion(String code)
    {
        for(int j=0; j<indexCodes.length; j++) 
            if (code.equals(indexCodes[j]))
                return regionNames[indexRegionIndex[j]];
        return regionNames[0];
    }
    static boolean isIeconMember(String code)
    {
        boolean found    = false;
        ArrayList ieconm;

        // True only when group IECON exists and lists code among its members.
        if (((ieconm = getGroup("IECON"))!= null)&&
             ieconm.contains(code))
            found = true;
        return found;
    }
    /**
     * Kinds 1, 2, 3 and 8 are always tradeable, and kind 4 only when its code is in group A001;
     * any other kind, or a null asset, is not tradeable.
     */
    static boolean isTradeable(Asset a)
    {
        boolean     b = false;
        ArrayList  ar = null;

        if (a!=null)
        {
            if (a.kind==1)
            {
                b = true;
            }
            else if (a.kind==3)
            {
                b = true;
            }
            else if (a.kind==2)
            {
                b = true;
            }
            else if (a.kind==8)
            {
                b = true;
            }
            else if (a.kind==4)
            {
                if ((ar = getGroup("A001"))!=null)
                    if (ar.contains(a.code))
                        b = true;
            }
        }
        return b;
    }
    static boolean isFuture(Asset a)
    {
        boolean found = false;

        if (a!=null)
            if (a.kind==5)
                found = true;

        return found;
    }
    /**
     * A type of 0 or less matches anything. For a catalog asset, type maps to kind as 1 to 1, 2 to
     * 8, 3 to 2, 4 to 3 and 5 to 5; codes not in the catalog are classified by their shape below.
     */
    static boolean matchesType(String code, int type)
    {
        boolean typeq = false;
        Asset      a = null;

        if (type > 0) 
        {
            if ((a=getItem(code))!=null)
            {
                if ((type==1)&&
                    (a.kind==1))
                    typeq=true;
                else
                if ((type==2)&&
                    (a.kind==8))
                    typeq=true;
                else
                if ((type==3)&&
                    (a.kind==2))
                    typeq=true;
                else
                if ((type==4)&&
                    (a.kind==3))
                    typeq=true;
                else 
                if ((type==5)&&
                    (a.kind==5))
                    typeq=true;
           }
           else
           {
                // The suffix tests come first: a code ending in F matches only type 2, and one
                // ending in T, S or D matches only type 4, whatever its prefix.
                if ((code!=null) &&
                    (code.endsWith("F")))
                {
                    if (!(type==2))
                        typeq = false;
                    else
                        typeq = true;
                }
                else
                if ((code!=null)&&
                        ((code.endsWith("T")||
                          code.endsWith("S")||
                          code.endsWith("D"))))
                {
                    if (!(type==4))
                        typeq = false;
                    else
                        typeq = true;
                }
                else
                {
                    // A code whose first four characters are a kind 1 prefix and whose fifth
                    // character is A to X, such as prefix ABCD followed by E, matches only type 3.
                    // Otherwise a futures prefix means type 5, and anything else, a null code
                    // included, means type 1.
                    boolean tstandard = false;

                    initPrefixSets();
                    if ((code!=null)&&
                        (code.length()>=5)&&
                        (stockPrefixes.contains(code.substring(0, 4))))
                    {
                        char suffixc = code.charAt(4);
                        if ((suffixc>='A')&&
                            (suffixc<='L'))
                            tstandard = true;
                        else
                        if ((suffixc>='M')&&
                            (suffixc<='X'))
                            tstandard = true;
                    }
                    if (tstandard)
                    {
                        if (!(type==3))
                            typeq = false;
                        else
                            typeq = true;
                    }
                    else
                    {
                        if (AssetCatalog.isFutureSymbol(code))
                        {
                            if (!(type==5))
                                typeq = false;
                            else
                                typeq = true;
                        }
                        else if (!(type==1))
                            typeq = false;                      
                        else 
                            typeq = true;
                    }
                }
            }
        }
        else typeq = true;

        return typeq; 
    }
    // Six-character code whose last two characters form a number of at least 20
    static boolean isApproximateForwardCode(String code)
    {
    
        // code must be non-null. Positions 4 and 5 must both be digits before parseInt runs, so
        // ABCD25 gives 25 and true, ABCD05 gives false, and ABCDXY gives false without parsing.
        boolean maybe = false;
        
        if ((code.length()==6) &&
            (Character.isDigit(code.charAt(4)))&&
            (Character.isDigit(code.charAt(5)))&&
            ((Integer.parseInt(code.substring(4)))>=20))
            maybe = true;
        return maybe;
    }
        
    static double getMultiplier(String code)
    { 
        // The prefix table applies only to catalog kind 5 assets or to codes shaped as
        // isApproximateForwardCode accepts; any other code, and any unlisted prefix, gets 1.0. A
        // kind 5 code starting with DOL gives 50.0, and a code with no catalog match must be
        // non-null.
        double mult = 1.0d;
        
        Asset a = getItem(code);
        if ((a!=null&&(a.kind==5))||
              isApproximateForwardCode(code))
            if(code.startsWith("IND")) 
                mult = 1.0d; 
            else if(code.startsWith("WIN")) 
                mult = 0.2d;
            else if(code.startsWith("DOL")) 
                mult = 50.0d;
            else if(code.startsWith("WDO")) 
                mult = 10.0d;
            else if(code.startsWith("EUR")) 
                mult = 50.0d;
            else if(code.startsWith("WEU")) 
                mult = 10.0d;
            else if(code.startsWith("BGI")) 
                mult = 330.0d;
            else if(code.startsWith("CCM")) 
                mult = 450.0d;
            else if(code.startsWith("ICF")) 
                mult = 100.0d;
            else if(code.startsWith("SFI")) 
                mult = 450.0d;
            else if(code.startsWith("ETH")) 
                mult = 30.0d;
            else if(code.startsWith("OZ1")) 
                mult = 250.0d;
            else if(code.startsWith("OZ2")) 
                mult = 10.0d;
            else if(code.startsWith("OZ3")) 
                mult = 0.225d;
        return mult;
    }
    
    static double getTickSize(String code)
    {
        // Assume 2 decimal digit precision
        double tick = 0.01d; 
        
        // Uses the same kind 5 or forward-shape gate as getMultiplier but its own prefix table;
        // any other code keeps 0.01.
        Asset a = getItem(code);
        if ((a!=null&&(a.kind==5))||
              isApproximateForwardCode(code))
        {
            if(code.startsWith("IND")) 
                tick = 5.0d;
            else if(code.startsWith("WIN")) 
                tick = 5.0d;
            else if(code.startsWith("DOL")) 
                tick = 0.5d;
            else if(code.startsWith("WDO")) 
                tick = 0.5d;
            else if(code.startsWith("EUR")) 
                tick = 0.1d;
            else if(code.startsWith("WEU")) 
                tick = 0.1d;
            else if(code.startsWith("ISP"))
                tick = 0.25d; 
            else if(code.startsWith("BGI"))
                tick = 0.05d;
        }
        
        return tick;
    }

    static boolean isTickAligned(String code, double price)
    {
        boolean aligned = true;
        // The tick table here mirrors getTickSize, so a change to one needs the same change in the
        // other.
        double   tick = 0.01d;
        
        Asset a = getItem(code);
        if ((a!=null&&(a.kind==5))||
              isApproximateForwardCode(code))
        {
            if(code.startsWith("IND")) 
                tick = 5.0d;
            else if(code.startsWith("WIN")) 
                tick = 5.0d;
            else if(code.startsWith("DOL")) 
                tick = 0.5d;
            else if(code.startsWith("WDO")) 
                tick = 0.5d;
            else if(code.startsWith("EUR")) 
                tick = 0.1d;
            else if(code.startsWith("WEU")) 
                tick = 0.1d;
            else if(code.startsWith("ISP"))
                tick = 0.25d; 
            else if(code.startsWith("BGI"))
                tick = 0.05d;
               
        }
        
        // Only ticks above 0.1 are checked, so ticks of 0.1 and 0.05 and the 0.01 default always
        // pass. For IND with tick 5, 12345 % 5 is 0 and aligned while 12347 leaves 2 and is not;
        // for DOL with 0.5, 5.25 leaves 0.25 and is not aligned.
        if (tick>0.1d)
        {
            if ((price % tick)!=0.0d)
                aligned = false;
        }
       return aligned;       
    }
    
    /**
     * A code whose first four characters match a kind 1 prefix is never a future, even when its
     * first three match a kind 5 prefix; otherwise the first three characters decide. Null codes
     * and codes shorter than three characters give false.
     */
    static boolean isFutureSymbol(String code)
    {
        boolean likely = false;

        initPrefixSets();
        if ((code != null) && (code.length() >= 4) &&
            stockPrefixes.contains(code.substring(0, 4)))
           return false;

        if ((code != null) && (code.length() >= 3))
           likely = futurePrefixes.contains(code.substring(0, 3));

        return likely;
    }

    private static void initPrefixSets()
    {
       // The prefix sets are built from whatever items holds at the first call after setItems.
       // clear does not rebuild them, so if items is null or empty then, the sets stay empty
       // until setItems runs again.
       if (stockPrefixes == null)
       {
          // Only kind 1 codes of at least four characters contribute, keyed by their first four
          // characters; the futures set below takes kind 5 codes and three characters.
          stockPrefixes  = new HashSet(); 
          if ((items!=null) &&
              (items.size()>0))
          {
             for(int l=0; l<items.size(); l++)
                 if ((((Asset)(items.get(l))).kind == 
                      1)&&
                     ((Asset)(items.get(l))).code!=null&&
                     ((Asset)(items.get(l))).code.length()>=4)
                     stockPrefixes.add(((Asset)(items.get(l))).code.substring(0, 4)); 
          }
       }
      
       if(futurePrefixes == null)
       {
          futurePrefixes = new HashSet(); 
          if ((items!=null) &&
              (items.size()>0))
          {
             for(int l=0; l<items.size(); l++)
                 if ((((Asset)(items.get(l))).kind == 
                      5)&&
                     ((Asset)(items.get(l))).code!=null&&
                     ((Asset)(items.get(l))).code.length()>=3)
                     futurePrefixes.add(((Asset)(items.get(l))).code.substring(0, 3)); 
          }
       }
    }
}
