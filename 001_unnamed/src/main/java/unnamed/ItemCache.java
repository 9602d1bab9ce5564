/*
 * Keeps program-wide lookup tables of robot configurations, their trade summaries and their trade
 * statistics groups, all reached through static methods. Configurations enter in bulk from an
 * '@'-separated string or one at a time, and each configuration's kind ties it to its statistics
 * group. Replacing a configuration drops its summary and resets its group so the next results
 * start from the new settings. Group contents are read back as deduplicated symbol lists and
 * refreshed from cached quotes. Two checks decide whether a configuration may be used, based on
 * who owns the categories it refers to.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Static cache shared by the whole program: items holds RobotConfig by Integer kind, tallies
 * holds TradeSummary by index, and groups holds TradeStatistics by the same kind as items.
 */
final class ItemCache {
	
	private static Hashtable items = new Hashtable();
	private static Hashtable tallies = new Hashtable();
	private static Hashtable groups = new Hashtable();
	/**
	 * Kept apart from the groups table, so clear() and the per-kind methods never touch it.
	 */
	private static TradeStatistics sharedGroup = new TradeStatistics();
	/**
	 * Both limits are only exposed through getters and are not enforced anywhere in this class.
	 */
	private static int maxGroupSize = 20;
	private static int maxItemCount = 200;
	
	
	static int getMaxGroupSize() {
		return maxGroupSize;
	}
	
	static int getMaxItemCount() {
		return maxItemCount;
	}
	
	/**
	 * Empties the three tables but leaves sharedGroup and the two limits as they are.
	 */
	static void clear() {
		try {
			items.clear();
			tallies.clear();
			groups.clear();
		}
		catch(Exception ex) {}
		return;
	}
	
	
	// entries are separated by '@'
	static void loadItems(String str) {
		// Everything is cleared first, so a null or one-character input leaves the cache empty
		// rather than unchanged.
		try {
			ItemCache.clear();
			
			if(str == null || str.length() <= 1)
				return;
			
			String chunks[] = str.split("@");
			int i;
			
			if(chunks == null || chunks.length <= 0)
				return;
			
			for(i = 0; i < chunks.length; i++) {
				
				// Consecutive separators give empty chunks, so "a@@b" yields only two
				// configurations.
				if(chunks[i] == null || chunks[i].length() <= 0)
					continue;
				
				RobotConfig item = new RobotConfig(chunks[i]);
				// A later chunk with the same kind replaces an earlier one. If any chunk throws,
				// the exception is swallowed, so the chunks before it stay loaded and the rest are
				// skipped.
				items.put(new Integer(item.kind), item);
			}
			
		}
		catch(Exception ex) {}
		return;
	}
	
	static int getItemCount() {
		int capacity = 0;
		
		if(items != null && items.size() > 0)
			capacity = items.size();
		
		return capacity;
	}
	
	/**
	 * Sums count over every stored summary, giving 0 when there are none. getTotalPortfolioCount
	 * does the same with portfolioCount.
	 */
	static int getTotalCount() {
		int totalCount = 0;
		TradeSummary tally;
		Integer id;
		if(tallies != null && tallies.size() > 0) {
			
			 Enumeration e = tallies.keys();
			 while (e.hasMoreElements()) {
				 id = (Integer)e.nextElement();
				 if((tally = (TradeSummary)tallies.get(id)) != null) {
					 totalCount = totalCount + tally.count;
				 }
			 }
		}
		
		return totalCount;
	}
	
	static int getTotalPortfolioCount() {
		int totalPortfolioCount = 0;
		TradeSummary tally;
		Integer id;
		
		if(tallies != null && tallies.size() > 0) {
			 Enumeration e = tallies.keys();
			 while (e.hasMoreElements()) {
				 id = (Integer)e.nextElement();
				 if((tally = (TradeSummary)tallies.get(id)) != null) {
					 totalPortfolioCount = totalPortfolioCount + tally.portfolioCount;
				 }
			 }
		}
		
		return totalPortfolioCount;
	}
	
	
	static Hashtable getItems() {
		return items;
	}
	
	/**
	 * Returns null, not an empty list, when no configurations are loaded. Duplicate labels are
	 * kept.
	 */
	static ArrayList getItemNames() {
		ArrayList names = null;
		RobotConfig item;
		Integer kind;
		if(items != null && items.size() > 0) {
			names = new ArrayList(items.size());
			
			Enumeration e = items.keys();
			 while (e.hasMoreElements()) {
				 kind = (Integer)e.nextElement();
				 if((item = (RobotConfig)items.get(kind)) != null) {
					 names.add(item.label);
				 }
			 }
			 
			 Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		}
		
		return names;
	}
	
	/**
	 * A kind of -1 checks every configuration. Any other kind skips the configuration with that
	 * kind, so an item being renamed does not clash with its own current label.
	 */
	static boolean isNameTaken(String name, Integer kind) {
		
		RobotConfig item;
		Integer key;
		
		if(items != null && items.size() > 0) {
			Enumeration e = items.keys();
			 while (e.hasMoreElements()) {
				 key = (Integer)e.nextElement();
				 if((item = (RobotConfig)items.get(key)) != null) {
					 if(kind.intValue() != -1 && item.kind == kind.intValue())
						 continue;
					 
					 // Only the candidate name is trimmed, and the match is case-sensitive: "
					 // Alpha" matches a label "Alpha", but "alpha" does not.
					 if(item.label.equals(name.trim()))
						 return true;
				 }
			 }
		}
		
		return false;
	}
	
	static RobotConfig getItem(Integer kind) {
		RobotConfig item = null;
		if(kind != null && items != null && items.containsKey(kind)) {
			item = (RobotConfig)items.get(kind);
		}
		return item;
	}
	
	/**
	 * The match is exact and case-sensitive with no trimming. When two configurations share a
	 * label, Hashtable enumeration order decides which one is returned.
	 */
	static RobotConfig findItemByName(String name) {
		RobotConfig item = null;
		Integer kind;
		if(name != null && items != null && items.size() > 0) {
			Enumeration e = items.keys();
			 while (e.hasMoreElements()) {
				 kind = (Integer)e.nextElement();
				 if((item = (RobotConfig)items.get(kind)) != null) {
					 if(item.label.equals(name))
						 return item;
				 }
			 }
		}
		return null;
	}
	
	/**
	 * Copies a Profile field by field into fields with different names, for example tolerance into
	 * expenseValue and limit into initialCapital. kind is not assigned here. Returns null for a
	 * null profile.
	 */
	static RobotConfig copyItem(Profile im) {
		RobotConfig s = null;
		
		if(im != null) {
			
			s = new RobotConfig();
			
			s.label = im.label;
			s.orderType = im.kind;
			s.periodIndex = im.periodIndex;
			s.expenseValue = im.tolerance ;
			s.stopLossValue = im.lowRate;
			s.stopGainValue = im.highRate;
			s.periodCount = im.periodCount;
			s.exitSetup = im.exitSetup;
			s.expenseType = im.offset;
			s.sizingType = im.group;
			s.simultaneousPositions = im.repeat;
			s.entrySetup = im.entrySetup;
			s.stopLossType = im.stopLossType;
			s.stopGainType = im.stopGainType;
			s.initialCapital = im.limit;
			s.exitPriceType = im.exitPriceType;
			s.sizingValue = im.factor;
			s.stopLossFactor = im.scaleA;
			s.stopGainFactor = im.scaleB;
			s.entryPriceType = im.entryPriceType;
			s.exitAdjust = im.exitAdjust;
			s.endOfDay = im.endOfDay;
			s.entryAdjust = im.entryAdjust;
			s.useMaxCandles = im.useMaxCandles;
			s.sameCandle = im.sameCandle;
			s.firstProfit = im.firstProfit;
			s.maxCandles = im.maxCandles;
			s.exitPriceIndicator = im.secondaryRule;
			s.exitAdjustType = im.exitAdjustType;
			s.entryPriceIndicator = im.primaryRule;
			s.entryAdjustType = im.entryAdjustType;
			s.streak = im.weightC;
			s.hitCount = im.weightA;
			s.missCount = im.weightB;
			s.shortExitSetup = im.shortExitSetup;
			
			s.shortEntrySetup = im.shortEntrySetup;
			
			
			// The copy gets its own list, but the list elements are the profile's own objects.
			if(im.extras != null && im.extras.size() > 0) {
				s.tags = new ArrayList(im.extras.size());
				for(int i = 0; i < im.extras.size(); i++) {
					s.tags.add(im.extras.get(i));
				}
			}
			
			// Each of the four rules is reached through newInstance() rather than shared by
			// reference, and a null rule leaves the matching indicator unset.
			if(im.ruleB != null) {
				s.stopLossIndicator = im.ruleB.newInstance();
			}
			
			if(im.ruleC != null) {
				s.stopGainIndicator = im.ruleC.newInstance();
			}
			
			if(im.ruleD != null) {
				s.shortStopLossIndicator = im.ruleD.newInstance();
			}
			
			if(im.ruleE != null) {
				s.shortStopGainIndicator = im.ruleE.newInstance();
			}
			
		}
		
		return s;
	}
	
	
	
	/**
	 * Stores or replaces the configuration under its kind, then removes results computed for any
	 * older version of it.
	 */
	static void putItem(RobotConfig item) {
		
		if(item == null)
			return;
		
		if(items == null)
			return;
		
		items.put(item.kind, item);
		
		if(tallies != null && tallies.containsKey(item.kind)) {
			tallies.remove(new Integer(item.kind));
		}
		
		// The old lists are cleared before being nulled, so any other holder of those list objects
		// also sees them empty. setSettings then attaches the new configuration.
		TradeStatistics search = ItemCache.getGroup(item.kind);
		if(search != null) {
			if(search.trades != null)
				search.trades.clear();
			if(search.assets != null)
				search.assets.clear();
			search.settings = null;
			search.trades = null;
			search.assets = null;
			search.setSettings(item);
		}
		
		return;
	}
	
	/**
	 * Removing a kind leaves its summary and group in place.
	 */
	static void removeItem(Integer groupId) {
		if(groupId == null)
			return;
		
		// A groupId of -1 that is not itself a key clears all configurations.
		if(items == null || items.containsKey(groupId) == false) {
			if(groupId.intValue() ==  -1)
				items.clear();
			
			return;
		}
		
		items.remove(groupId);
		
		return;
	}
	
	static void putTally(TradeSummary tally) {
		if(tallies != null) {
			tallies.put(tally.index, tally);
		}
	}
	
	static TradeSummary getTally(Integer index) {
		TradeSummary tally = null;
		if(tallies.containsKey(index)) {
			tally = (TradeSummary)tallies.get(index);
		}
		return tally;
	}
	
	
	/**
	 * Registers the group and attaches the current configuration of the same kind, which is null
	 * when no such configuration is loaded.
	 */
	static void putGroup(Integer id, TradeStatistics bundle) {
		if(id == null)
			return;

		if(groups != null) {
			groups.put(id, bundle);
			RobotConfig item = getItem(id);
			if(id != null)
				bundle.setSettings(item);
		}
	}
	
	static TradeStatistics getSharedGroup() {
		return sharedGroup;
	}
	
	static TradeStatistics getGroup(Integer id) {
		TradeStatistics bundle = null;
		if(groups.containsKey(id)) {
			bundle = (TradeStatistics)groups.get(id);
		}
		return bundle;
	}
	
	static TradeStatistics getGroupByName(String name) {
		TradeStatistics bundle = null;
		
		if(name == null)
			return bundle;
		
		RobotConfig item = findItemByName(name);
		if(item != null) {
			bundle = getGroup(item.kind);
		}
		return bundle;
	}

	/**
	 * Clears only the date range and keeps the group's trades and assets.
	 */
	static void resetGroup(Integer id) {
		TradeStatistics search = getGroup(id);
		if(search != null) {
			search.firstDate = null;
			search.lastDate = null;
		}
	}
	
	/**
	 * For each group asset whose symbol is in ser and has a cached instrument, the quote's date
	 * becomes the entry date and its finalCapital becomes the exit price. Each group whose assets
	 * changed refreshes its portfolio text once, after all of its assets are updated.
	 */
	static void updateGroupsFor(HashSet ser) {

		
		if(ser.size() <= 0) {
			return;
		}
		
		if(groups == null || groups.size() <= 0) {
			return;
		}
		
		Trade2 link;
		TradeStatistics bundle;
		Calendar date;
		ArrayList links;
		boolean changed;
		Integer key;
		TradeRecord chart;
		StockQuote quote;
		
		 Enumeration e = groups.keys();
		 while (e.hasMoreElements()) {
			 key = (Integer)e.nextElement();
			 if((bundle = (TradeStatistics)groups.get(key)) == null)
				 continue;
			 
			 if((links = bundle.assets) == null || bundle.assets.size() <= 0)
				 continue;
			 
			 changed = false;
			 
			 for(int i = 0; i < links.size(); i++) {
				 if((link = (Trade2)links.get(i)) == null)
					 continue;
				 
				 if(ser.contains(link.symbol) == false)
					 continue;
				 
				 if((chart = HistoryCache.getInstrument(link.symbol)) == null)
					 continue;
				 
				 // The cast requires every cached instrument for these symbols to be a StockQuote,
				 // otherwise a ClassCastException is thrown.
				 quote = (StockQuote)chart;
				 date = quote.date;
				 link.entryDate = date;
				 link.setExitPrice(quote.finalCapital, false);
				 changed = true;
			 }
			 
			 if(changed)
				 bundle.updatePortfolioText();
		 }
		
			 
	}

	
	/**
	 * Collects asset symbols only, without trade symbols and in enumeration order. Returns null
	 * when no groups exist.
	 */
	static ArrayList getAllGroupLinks() {
		ArrayList links = null;
		Integer key;
		TradeStatistics bundle;
		if(groups != null && groups.size() > 0) {
			links = new ArrayList();
			 Enumeration e = groups.keys();
			 while (e.hasMoreElements()) {
				 key = (Integer)e.nextElement();
				 if((bundle = (TradeStatistics)groups.get(key)) != null)
					 addUniqueNames(links, bundle.assets);
			 }
		}
		
		return links;
	}
	
	/**
	 * Merges trade and asset symbols from every group, then sorts them in natural order, so the
	 * symbols must be mutually comparable.
	 */
	static ArrayList getAllGroupMembers() {
		ArrayList members = null;
		Integer key;
		TradeStatistics bundle;
		if(groups != null && groups.size() > 0) {
			members = new ArrayList();
			 Enumeration e = groups.keys();
			 while (e.hasMoreElements()) {
				 key = (Integer)e.nextElement();
				 if((bundle = (TradeStatistics)groups.get(key)) != null) {
					 addUniqueNames(members, bundle.trades);
					 addUniqueNames(members, bundle.assets);
				 }
			 }
			 
			 if(members.size() > 0) {
				 Collections.sort(members);
			 }
			 
		}
		return members;
	}
	
	
	static ArrayList getGroupMembers(Integer id) {
		ArrayList members = null;
		TradeStatistics bundle = getGroup(id);
		if(bundle != null) {
			members = new ArrayList();
			addUniqueNames(members, bundle.trades);
			addUniqueNames(members, bundle.assets);
			if(members.size() > 0) {
				 Collections.sort(members);
			}
		}
	return members;
	}
	
	
	/**
	 * Keeps the order of first appearance. The contains check is a linear scan, so cost grows with
	 * the square of the list size.
	 */
	private static void addUniqueNames(ArrayList newList, ArrayList array) {
		if(array == null || array.size() <= 0)
			return;
		
		Trade2 link;
		
		for(int i = 0; i < array.size(); i++) {
			link = (Trade2)array.get(i);
			if(newList.contains(link.symbol) == false)
				newList.add(link.symbol);
		}
		
		return;
	}
	
	
	
	/**
	 * Fails when any of the four setups resolves to a category owned by another user and carrying
	 * a non-empty tag.
	 */
	static boolean passesFilter(RobotConfig item) {
		int failCount = 0;
		
		// With no user name set, no category is checked and every configuration passes.
		String search = AppController.getInstance().getUserName();
		if(search != null && search.length() > 0) {
			
			IndicatorConfig im = DataStore.findCategory(item.exitSetup);
			if(ItemCache.isForeignRecord(im, search)) {
				failCount = failCount + 1;
			}
			
			im = DataStore.findCategory(item.shortExitSetup);
			if(ItemCache.isForeignRecord(im, search)) {
				failCount = failCount + 1;
			}
			
			im = DataStore.findCategory(item.entrySetup);
			if(ItemCache.isForeignRecord(im, search)) {
				failCount = failCount + 1;
			}
			
			im = DataStore.findCategory(item.shortEntrySetup);
			if(ItemCache.isForeignRecord(im, search)) {
				failCount = failCount + 1;
			}
			
		}
		
		if(failCount == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * If the filter fails, at least one of the same four categories has a non-empty tag. As long
	 * as the lookups return the same categories, this then returns false, so the result matches
	 * passesFilter.
	 */
	static boolean isAllowed(RobotConfig item) {
		boolean flag = true;
		if(ItemCache.passesFilter(item))
			return flag;

		IndicatorConfig im1 = DataStore.findCategory(item.exitSetup);
		IndicatorConfig im2 = DataStore.findCategory(item.shortExitSetup);
		IndicatorConfig im3 = DataStore.findCategory(item.entrySetup);
		IndicatorConfig im4 = DataStore.findCategory(item.shortEntrySetup);
		
		if(im1 != null) {
			if(im1.tag != null && im1.tag.length() > 0) {
				flag = false;
			}
		}
		
		if(im2 != null) {
			if(im2.tag != null && im2.tag.length() > 0) {
				flag = false;
			}
		}
		
		if(im3 != null) {
			if(im3.tag != null && im3.tag.length() > 0) {
				flag = false;
			}
		}
		
		if(im4 != null) {
			if(im4.tag != null && im4.tag.length() > 0) {
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * True only when the category has an owner unit different from search and a non-empty tag. For
	 * example, unit "x" with search "y" and tag "t" gives true, while an empty tag gives false.
	 */
	private static boolean isForeignRecord(IndicatorConfig im, String search) {
		boolean decision = false;
		if(im != null && im.unit != null) {
			if(im.unit.equals(search) == false) {
				if(im.tag != null && im.tag.length() > 0) {
					decision = true;
				}
			}
		}
		return decision;
	}
	
	
	
	
}
