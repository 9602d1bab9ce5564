/*
 * Keeps per-symbol price bar series (ArrayLists of TradeRecord) in static tables, one per base
 * timeframe: daily, 1-minute, 15-minute and four tick sizes, plus an optional on-disk copy read by
 * loadFromFile and written by saveAsync. Tables are filled by putBars or loadFromFile. fetchBars
 * is the main entry: it serves base series directly and builds weekly, monthly, quarterly, yearly
 * and other minute or tick sizes by merging base bars with accumulateBar. It memoizes those
 * derived series in `cache`, stamped with the time of the symbol's latest registered quote.
 * recordAccess keeps a list of recently used symbols and evicts one from the base tables when it
 * grows past maxSymbols. A separate custom table, switched on by updateCustomRequest, holds
 * precomputed series that fetchBars returns before any other lookup.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

final class HistoryCache {

	/**
	 * Daily base table, symbol to bar list; putBars also stores weekly, monthly, quarterly and
	 * yearly series here under the same symbol key.
	 */
	private static Hashtable dailyCache = null;
	private static Hashtable intra1Cache = null;
	private static Hashtable intra15Cache = null;
	private static Hashtable ticks1Cache = null;
	private static Hashtable ticks10Cache = null;
	private static Hashtable ticks100Cache = null;	
	private static Hashtable ticks1000Cache = null;
	/**
	 * Derived-series memo: symbol to a Hashtable keyed by the formatFrequency string, whose values
	 * are RecordGroup objects holding the current list (primaryItems), a demoted list
	 * (secondaryItems) and the quote timestamp the list was built for.
	 */
	private static Hashtable cache = null;
	/**
	 * Latest StockQuote per symbol, filled by registerInstruments; its date is the stamp used to
	 * validate memoized series.
	 */
	private static Hashtable instrumentCache = null;
	/**
	 * Symbols in order of first access; a repeat access does not move a symbol, so eviction order
	 * is first-seen order.
	 */
	private static ArrayList recentKeys = new ArrayList();
	/**
	 * Six independent series slots; each setter clears the table it replaces, so a caller must not
	 * keep using the old table after setting a new one.
	 */
	private static EntryTable primarySeries = null;
	private static EntryTable secondarySeries = null;
	private static EntryTable thirdSeries = null;
	private static EntryTable fourthSeries = null;
	private static EntryTable fifthSeries = null;
	private static EntryTable sixthSeries = null;
	private static boolean active = false;
	/**
	 * Gates every disk read, the disk fallback in fetchBars and two of the three delete methods;
	 * deleteDailyFiles ignores it.
	 */
	private static boolean persistToDisk = false;
	/**
	 * Eviction threshold for recordAccess; the list may still exceed it when no symbol qualifies
	 * for eviction.
	 */
	private static int maxSymbols = 20;
	/**
	 * While true, fetchBars answers from customCache whenever the timeframe and tick count match
	 * customCacheType and customCacheTicks and the symbol has an entry.
	 */
	private static boolean customCacheActive = false;
	private static TimeFrame customCacheType = TimeFrame.Diario;
	private static int customCacheTicks = 0;
	private static Hashtable customCache = null;
	
	
	static int getMaxSymbols(){
		return maxSymbols;
	}
	
	static void setMaxSymbols(int value){
		maxSymbols = value;
	}
	
	static boolean isActive(){
		return active;
	}
	
	static void activate(){
		active = true;
	}
	
	static void deactivate(){
		active = false;
	}
	
	static EntryTable getPrimarySeries(){
		return primarySeries;
	}
	
	/**
	 * If the same table that is already set is passed in, it is cleared before being stored again.
	 */
	static void setPrimarySeries(EntryTable series){
		if (primarySeries != null){
			primarySeries.clear();			
		}
		primarySeries = series;	
	}
	
	static EntryTable getSecondarySeries(){
		return secondarySeries;
	}
	
	static void setSecondarySeries(EntryTable series){
		if (secondarySeries != null){
			secondarySeries.clear();
		}
		secondarySeries = series;
	}
	
	static EntryTable getThirdSeries(){
		return thirdSeries;
	}
	
	static void setThirdSeries(EntryTable series){
		if (thirdSeries != null){
			thirdSeries.clear();
		}
		thirdSeries = series;
	}
	
	static EntryTable getFourthSeries(){
		return fourthSeries;
	}
	
	static void setFourthSeries(EntryTable series){
		if (fourthSeries != null){
			fourthSeries.clear();
		}
		fourthSeries = series;				
	}
	
	static EntryTable getFifthSeries(){
		return fifthSeries;
	}
	
	static void setFifthSeries(EntryTable series){
		if (fifthSeries != null){
			fifthSeries.clear();
		}
		fifthSeries = series;				
	}
	
	static EntryTable getSixthSeries(){
		return sixthSeries;
	}
	
	static void setSixthSeries(EntryTable series){
		if (sixthSeries != null){
			sixthSeries.clear();
		}
		sixthSeries = series;				
	}
	
	/**
	 * Returns the normalized primary timeframe first, then one timeframe for each two-character
	 * code in the list, skipping codes that match the primary. For example, ["D.", "ABC", "T."]
	 * with a primary of Intra15 gives [Intra15, Diario, Ticks1]. Entries of any other length are
	 * skipped, unknown two-character codes add nothing, and duplicates are not merged, so two "D."
	 * entries add Diario twice.
	 */
	static ArrayList expandPeriods(ArrayList originalSeries, TimeFrame timeframe, int customTicks){
		String symbol;		
		ArrayList list = new ArrayList();
		TimeFrame primaryTimeFrame = UiUtils.normalizeTimeFrame(timeframe, customTicks);
		list.add(primaryTimeFrame);
		for(int i=0; i<originalSeries.size(); i++){
			symbol = (String)originalSeries.get(i);
			if (symbol.length() != 2){
				continue;
			}
			if (symbol.equals("D.")){
				if (primaryTimeFrame != TimeFrame.Diario){
					list.add(TimeFrame.Diario);
				}
			}else if (symbol.equals("1.")){
				if (primaryTimeFrame != TimeFrame.Intra1){
					list.add(TimeFrame.Intra1);
				}
			}else if (symbol.equals("F.")){
				if (primaryTimeFrame != TimeFrame.Intra15){
					list.add(TimeFrame.Intra15);
				}
			}else if (symbol.equals("T.")){
				if (primaryTimeFrame != TimeFrame.Ticks1){
					list.add(TimeFrame.Ticks1);
				}
			}else if (symbol.equals("U.")){
				if (primaryTimeFrame != TimeFrame.Ticks10){
					list.add(TimeFrame.Ticks10);				
				}
			}else if (symbol.equals("V.")){
				if (primaryTimeFrame != TimeFrame.Ticks100){
					list.add(TimeFrame.Ticks100);					
				}		
			}else if (symbol.equals("W.")){
				if (primaryTimeFrame != TimeFrame.Ticks1000){
					list.add(TimeFrame.Ticks1000);					
				}				
			}			
		}
		return list;
	}	
	
	static void enablePersistence(boolean flag){
		persistToDisk = flag;
	}
	
	/**
	 * Removes every Hst*.db file in the application folder, but only when persistence is on and
	 * UiUtils.isCacheValid() reports false. Any exception is swallowed, so a partial deletion is
	 * possible and is not reported.
	 */
	static void deleteHistoryFiles(){
		
		if (!persistToDisk){return;}	
		
		try{
		
			if (UiUtils.isCacheValid()){return;}
			
			File dir = new File(UiUtils.getAppFile(""));
			File[] files = dir.listFiles();
			if (files != null && files.length > 0){
				String filename;
				for(int i=0; i<files.length; i++){
					filename = files[i].getName();
					if (filename.startsWith("Hst") && filename.endsWith(".db")){
						files[i].delete();
					}
				}				
			}
			
		}catch(Exception ex){		
		}
		
	}
	
	/**
	 * Same deletion as deleteHistoryFiles without the validity check; in-memory tables are left as
	 * they are.
	 */
	static void clearCache(){
	
		if (!persistToDisk){return;}
		
		try{		
			File dir = new File(UiUtils.getAppFile(""));
			File[] files = dir.listFiles();
			if (files != null && files.length > 0){
				String filename;
				for(int i=0; i<files.length; i++){
					filename = files[i].getName();
					if (filename.startsWith("Hst") && filename.endsWith(".db")){
						files[i].delete();
					}
				}				
			}						
		}catch(Exception ex){	
		}		
		
	}	
	
	/**
	 * Empties all in-memory tables before deleting the daily files, so the memory cannot serve
	 * daily bars the disk no longer has. This runs whether or not persistence is enabled.
	 */
	static void deleteDailyFiles(){
	
		try{
			clear();		
			File dir = new File(UiUtils.getAppFile(""));
			File[] files = dir.listFiles();
			if (files != null && files.length > 0){
				String filename;
				for(int i=0; i<files.length; i++){
					filename = files[i].getName();
					if (filename.startsWith("HstD") && filename.endsWith(".db")){
						files[i].delete();
					}
				}				
			}						
		}catch(Exception ex){	
		}
		
	}
	
	/**
	 * Hands the list to a HistoryFileWriter thread and returns without waiting for it. The return
	 * value is false in both branches, so callers cannot use it to learn whether a write started.
	 */
	static boolean saveAsync(String symbol, String suffix, ArrayList series){
		if (!persistToDisk){return false;}
		HistoryFileWriter writer = new HistoryFileWriter(symbol, suffix, series);
		writer.start();
		return false;
	}
	
	/**
	 * Reads a bar file named "Hst" + suffix + "-" + symbol + ".db", for example HstD-ABC.db for
	 * suffix D and symbol ABC. The layout is a 5-byte header, a little-endian record count, then
	 * the records. Any exception, such as reading past the end of a truncated file, returns null.
	 * A partly parsed list is never stored, because the table update comes after the loop.
	 */
	private static ArrayList loadFromFile(String symbol, String suffix){
		
		if (!persistToDisk){return null;}
		
		ArrayList result = null;
		
		try{
		
			String filename = String.format("Hst%s-%s.db", suffix, symbol);
			byte[] bytes = UiUtils.readFile(filename);
			
			// A missing or very short file yields null, since result is still null here.
			if (bytes == null || bytes.length < 4){
				return result;
			}
				
			// file header "HSTv1"
			if (bytes[0] != 'H' || bytes[1] != 'S' || bytes[2] != 'T' || bytes[3] != 'v' || bytes[4] != '1'){
				return null;
			}
			
			int cursor = 5;	
			
			int recCount = BinaryUtils.readIntLe(bytes, cursor);	
			cursor += 4;
			
			// Capacity is at least 10; a zero or negative count gives an empty list that is
			// returned but not put in any table.
			result = new ArrayList(Math.max(recCount, 10));
			
			if (recCount > 0){
			
				// Only suffix T uses the compact 8-byte record; U, V and W are tick series too but
				// use the full 28-byte layout in the else branch. D is the only non-intraday
				// suffix, so only daily records lack the time field.
				boolean tickBased = suffix.equals("T");
				boolean intraday = !suffix.equals("D");
				TradeRecord priceRecord;
				
				for(int i=0; i<recCount; i++){
					priceRecord = new TradeRecord();
					if (tickBased){					
						// A compact tick record stores only extra and the price; open, close and
						// initialCapital copy the price, count is 1, and maxDrawdown is price
						// times extra, e.g. 10.5 with extra 200 gives 2100.
						priceRecord.extra = BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;
						priceRecord.finalCapital = BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;
						priceRecord.setCount(1);
						priceRecord.open = priceRecord.finalCapital;
						priceRecord.close = priceRecord.finalCapital;
						priceRecord.initialCapital = priceRecord.finalCapital;
						priceRecord.setMaxDrawdown(priceRecord.finalCapital * priceRecord.extra);
					}else{
						priceRecord.setCount(BinaryUtils.readIntLe(bytes, cursor)); cursor += 4;
						priceRecord.extra = BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;						
						priceRecord.open = BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;
						priceRecord.close =  BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;
						priceRecord.initialCapital = BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;
						priceRecord.finalCapital = BinaryUtils.readFloatLe(bytes, cursor); cursor += 4;
						priceRecord.setMaxDrawdown(BinaryUtils.readFloatLe(bytes, cursor)); cursor += 4;						
					}									
					// Only the first record carries an explicit previousFinal float; every later
					// record takes the finalCapital of the record before it.
					if (i == 0){
						priceRecord.previousFinal = BinaryUtils.readFloatLe(bytes, cursor);
						cursor += 4;
					}else{
						priceRecord.previousFinal = ((TradeRecord)result.get(result.size()-1)).finalCapital;
					}
					// Date is three single bytes: an offset added to 1980, a month passed straight
					// to GregorianCalendar (whose months start at 0), and a day.
					int yr = (int)bytes[cursor++] + 1980;
					int mn = (int)bytes[cursor++];
					int dy = (int)bytes[cursor++];	
					Calendar cal = new GregorianCalendar(yr, mn, dy);
					if (intraday){
						// Intraday records add a little-endian short of seconds plus a fixed 7200
						// seconds to midnight; a stored 30600 becomes 37800 seconds, i.e. 10:30.
						int secs = BinaryUtils.readShortLe(bytes, cursor) + 60 * 60 * 2;
						cursor += 2;
						cal.add(Calendar.SECOND, secs);
					}
					priceRecord.date = (GregorianCalendar)cal;
					// pos is the record's index in the returned list.
					priceRecord.pos = i;
					result.add(priceRecord);			
				}
				
				// The loaded list replaces any list already in the matching base table; an unknown
				// suffix returns the list without storing it.
				if (suffix.equals("D")){
					if (dailyCache == null){
						dailyCache = new Hashtable();
					}
					dailyCache.put(symbol, result);
				}else if (suffix.equals("F")){
					if (intra15Cache == null){
						intra15Cache = new Hashtable();
					}
					intra15Cache.put(symbol, result);				
				}else if (suffix.equals("1")){
					if (intra1Cache == null){
						intra1Cache = new Hashtable();
					}
					intra1Cache.put(symbol, result);
				}else if (suffix.equals("T")){
					if (ticks1Cache == null){
						ticks1Cache = new Hashtable();
					}
					ticks1Cache.put(symbol, result);
				}else if (suffix.equals("U")){
					if (ticks10Cache == null){
						ticks10Cache = new Hashtable();
					}
					ticks10Cache.put(symbol, result);										
				}else if (suffix.equals("V")){
					if (ticks100Cache == null){
						ticks100Cache = new Hashtable();
					}
					ticks100Cache.put(symbol, result);										
				}else if (suffix.equals("W")){
					if (ticks1000Cache == null){
						ticks1000Cache = new Hashtable();
					}
					ticks1000Cache.put(symbol, result);										
				}				
			}							
							
		}catch(Exception ex){
			return null;
		}
		
		return result;		
	}
	
	/**
	 * Everything except the five daily-or-longer timeframes counts as intraday, including every
	 * tick timeframe and CustomTicks.
	 */
	static boolean isIntraday(TimeFrame timeframe){
		if (timeframe == TimeFrame.Diario
			|| timeframe == TimeFrame.Semanal
			|| timeframe == TimeFrame.Mensal
			|| timeframe == TimeFrame.Trimestral
			|| timeframe == TimeFrame.Anual
		){
			return false;
		}else{
			return true;
		}
	}
	
	static boolean isTickBased(TimeFrame timeframe){
		if (timeframe == TimeFrame.Ticks1
		|| timeframe == TimeFrame.Ticks10
		|| timeframe == TimeFrame.Ticks100
		|| timeframe == TimeFrame.Ticks1000
		|| timeframe == TimeFrame.CustomTicks){
			return true;
		}else{
			return false;
		}
	}
	
	static Hashtable getInstruments(){
		return instrumentCache;
	}
	
	/**
	 * Stores each quote under its symbol, replacing an earlier quote, and refreshes the last daily
	 * bar of symbols whose daily series is already loaded. The table is created with the size of
	 * the first list passed. An exception ends the loop silently, keeping the quotes stored so
	 * far.
	 */
	static void registerInstruments(ArrayList instruments){	
	
		try{
		
			if (instrumentCache == null){
				instrumentCache = new Hashtable(instruments.size());
			}
			
			StockQuote quote;
			for(int i=0; i<instruments.size(); i++){		
				quote = (StockQuote)instruments.get(i);	
				instrumentCache.put(quote.symbol, quote);						
				if (dailyCache != null && dailyCache.containsKey(quote.symbol)){
					updateInstrumentBars(quote);
				}
			}			
			
		}catch(Exception ex){
		}
		
	}
	
	static StockQuote getInstrument(String symbol){
		StockQuote instrument = null;
		if (instrumentCache != null && instrumentCache.containsKey(symbol)){
			instrument = (StockQuote)instrumentCache.get(symbol);
		}
		return instrument;
	}
	
	/**
	 * Writes the quote's values into the last daily bar, or appends a new bar for a new day. A
	 * same-day bar is only updated while the quote time is before the session end plus 30 minutes.
	 * For example, with getMaxMargin 1080 (18:00) a quote at 18:20 (1100 < 1110) updates the bar,
	 * while one at 18:45 (1125) leaves it alone. fetchBars may load the daily file and call back
	 * into this method; the nested call finds the loaded series in dailyCache and does not reload.
	 */
	static void updateInstrumentBars(StockQuote instrument){
		
		try{
		
			if (instrument == null){
				return;
			}
			
			ArrayList dailyBars = fetchBars(instrument.symbol, TimeFrame.Diario, 0, true);
			
			boolean newDailyBar = false;
		
			int minutes = UiUtils.minutesOfDay(instrument.date);
			int marginEnd = MarginSchedule.getMaxMargin(instrument.symbol, instrument.date);
			if (minutes < marginEnd+30){
				newDailyBar = true;	
			}
			
			TradeRecord latestBar = null;
			
			if (dailyBars == null){
				dailyBars = new ArrayList();
				newDailyBar = true;	
			}
			
			if (dailyBars.size() > 0){
				latestBar = (TradeRecord)dailyBars.get(dailyBars.size()-1);
				// A quote that is not newer than the last bar changes nothing, so replaying an old
				// quote is harmless.
				if (instrument.date.compareTo(latestBar.date) <= 0){
					return;
				}else if (!UiUtils.sameDay(latestBar.date, instrument.date)){
					latestBar = null;
				}
			}		
			
			if (latestBar == null){
				newDailyBar = true;
			}			
			
			if (!newDailyBar){
				return;
			}	
			
			if (latestBar == null){
				latestBar = new TradeRecord();
				latestBar.previousFinal = instrument.previousFinal;
				// The new bar's pos continues the list's numbering and its previousFinal comes
				// from the quote.
				latestBar.pos = dailyBars.size();
				dailyBars.add(latestBar);
			}
			
			// The bar date is cut to midnight so daily bars keep day-only timestamps that sameDay
			// and compareTo match on.
			latestBar.date = new GregorianCalendar(
				instrument.date.get(Calendar.YEAR), 
				instrument.date.get(Calendar.MONTH), 
				instrument.date.get(Calendar.DAY_OF_MONTH)
			);

			latestBar.open = instrument.open;
			latestBar.close = instrument.close;	
			latestBar.initialCapital = instrument.initialCapital;
			latestBar.finalCapital = instrument.finalCapital;
			latestBar.setMaxDrawdown(instrument.maxDrawdown);
			latestBar.setCount(instrument.count);
			latestBar.extra = instrument.extra;				
			
		}catch(Exception ex){			
		}		

	}	
	
	static ArrayList getBars(String symbol, TimeFrame timeframe, int customTicks){
		return fetchBars(symbol, timeframe, customTicks, true);
	}
	
	/**
	 * Lookup order: the custom table, a possible wipe of the derived memo, the base tables, then
	 * the derived memo or a fresh aggregation, and finally the disk file. With allowCache false,
	 * the wipe, the memo and the disk fallback are all skipped and derived series are rebuilt each
	 * call. Exceptions are swallowed and whatever result was reached is returned, which may be
	 * null.
	 */
	static ArrayList fetchBars(String symbol, TimeFrame timeframe, int customTicks, boolean allowCache){
		ArrayList result = null;
		try{
					
			if (customCacheActive){
				// customCache is non-null whenever customCacheActive is true, because both are set
				// together in updateCustomRequest.
				if (timeframe == customCacheType && customTicks == customCacheTicks && customCache.containsKey(symbol)){
					return (ArrayList)customCache.get(symbol);		
				}
			}
		
			// The wipe runs before the lookup, so every memoized series, including the one about
			// to be requested, is dropped once more than 10 lists are held.
			if (allowCache && isCacheOverLimit()){
				clearMemoryCache();
			}
			
			if (timeframe == TimeFrame.Diario){
				result = getDailyBars(symbol);
			}else if (timeframe == TimeFrame.Intra1){
				result = getIntra1Bars(symbol);
			}else if (timeframe == TimeFrame.Intra15){
				result = getIntra15Bars(symbol);
			}else if (timeframe == TimeFrame.Ticks1 || (timeframe == TimeFrame.CustomTicks && customTicks == 1)){
				result = getTicks1Bars(symbol);
			}else if (timeframe == TimeFrame.Ticks10 || (timeframe == TimeFrame.CustomTicks && customTicks == 10)){
				result = getTicks10Bars(symbol);
			}else if (timeframe == TimeFrame.Ticks100 || (timeframe == TimeFrame.CustomTicks && customTicks == 100)){
				result = getTicks100Bars(symbol);
			}else if (timeframe == TimeFrame.Ticks1000 || (timeframe == TimeFrame.CustomTicks && customTicks == 1000)){
				result = getTicks1000Bars(symbol);
			}else{	
				StockQuote instrument = null;
				String key = "";
				long timeFrameKey = 0;
				if (allowCache){
					instrument = getInstrument(symbol);
					if (instrument != null){
						// The memo is valid only for the quote time it was built with; a newer
						// quote changes the stamp, and getCachedBars then treats the old list as
						// stale.
						timeFrameKey = instrument.date.getTimeInMillis();
						key = SeriesConfig.formatFrequency(timeframe, customTicks, 0);
						result = getCachedBars(symbol, key, timeFrameKey);
					}
				}				
				// Minute sizes are built from 1-minute bars unless divisible by 15; period sizes
				// are built from daily bars; custom ticks come from the largest tick table that
				// divides the count.
				if (result == null){
					if (timeframe == TimeFrame.Intra2){
						result = aggregateIntraday(symbol, 2);
					}else if (timeframe == TimeFrame.Intra3){
						result = aggregateIntraday(symbol, 3);
					}else if (timeframe == TimeFrame.Intra4){
						result = aggregateIntraday(symbol, 4);
					}else if (timeframe == TimeFrame.Intra5){
						result = aggregateIntraday(symbol, 5);
					}else if (timeframe == TimeFrame.Intra10){
						result = aggregateIntraday(symbol, 10);
					}else if (timeframe == TimeFrame.Intra20){
						result = aggregateIntraday(symbol, 20);
					}else if (timeframe == TimeFrame.Intra30){
						result = aggregateIntraday(symbol, 30);
					}else if (timeframe == TimeFrame.Intra45){
						result = aggregateIntraday(symbol, 45);
					}else if (timeframe == TimeFrame.Intra60){
						result = aggregateIntraday(symbol, 60);						
					}else if (timeframe == TimeFrame.Intra90){
						result = aggregateIntraday(symbol, 90);
					}else if (timeframe == TimeFrame.Intra120){
						result = aggregateIntraday(symbol, 120);
					}else if (timeframe == TimeFrame.Semanal){
						result = getWeeklyBars(symbol);
					}else if (timeframe == TimeFrame.Mensal){
						result = getMonthlyBars(symbol);
					}else if (timeframe == TimeFrame.Trimestral){
						result = getQuarterlyBars(symbol);
					}else if (timeframe == TimeFrame.Anual){
						result = getYearlyBars(symbol);
					}else if (timeframe == TimeFrame.CustomTime){
						result = aggregateIntraday(symbol, customTicks);
					}else if (timeframe == TimeFrame.CustomTicks){
						result = aggregateTicks(symbol, customTicks);
					}
					if (allowCache && result != null){
						if (instrument != null){
							// Without a registered quote the series is stored with stamp 0. It is
							// not looked up again until a quote exists, and then it only matches
							// if the quote's time is 0.
							timeFrameKey = instrument.date.getTimeInMillis();
						}	
						key = SeriesConfig.formatFrequency(timeframe, customTicks, 0);	
						putCachedBars(symbol, key, timeFrameKey, result);
					}
				}
			}		
			
			// The disk fallback also runs when a base table returned an empty list, not just when
			// nothing was found.
			if (allowCache && (result == null || result.size() == 0) && persistToDisk){			
				String fileType = UiUtils.periodCode(timeframe, customTicks);
				ArrayList list = loadFromFile(symbol, fileType);
				if (list != null && list.size() > 0){
					result = list;
					// Loading from disk counts as an access, which may evict another symbol, and
					// the newest quote is merged into the daily series.
					recordAccess(symbol);
					StockQuote instrument = getInstrument(symbol);
					updateInstrumentBars(instrument);	
				}				
			}
					
		}catch(Exception ex){
		}	
		
		return result;	
	}
	
	
	/**
	 * Divides each bar of series by the divisor bar at or before it in remainder and returns a new
	 * list. Method 0 divides every field by the divisor's finalCapital; any other value divides
	 * field by field. The result is null if either list is null or empty. Float division by zero
	 * gives infinity or NaN rather than an exception.
	 */
	static ArrayList divideBars(ArrayList series, ArrayList remainder, int method){
		ArrayList result = null;
		if (series == null || remainder == null || series.size() == 0 || remainder.size() == 0){
			return result;
		}					
		try{
		
			result = new ArrayList(Math.max(series.size(), remainder.size()));			
			int remIndex = 0;
			int periodIndex = 0;
			int currentIndex = 0;			

			TradeRecord bar1 = null;
			TradeRecord bar2 = null;
			TradeRecord bar = null;
						
			// Moves to the last series bar dated at or before the divisor's first bar, so the
			// output starts where both lists have data; if none qualifies, it starts at index 0.
			while(remIndex + 1 < series.size() && 0 < remainder.size()){
				bar1 = (TradeRecord)series.get(remIndex + 1);
				bar2 = (TradeRecord)remainder.get(0);
				if (bar1.date.getTimeInMillis() <= bar2.date.getTimeInMillis()){
					remIndex++;
				}else{
					break;
				}
			}
			
			// Moves the divisor to its last bar dated at or before the current series bar.
			while(periodIndex + 1 < remainder.size() && remIndex < series.size()){
				bar1 = (TradeRecord)remainder.get(periodIndex + 1);
				bar2 = (TradeRecord)series.get(remIndex);
				if (bar1.date.getTimeInMillis() <= bar2.date.getTimeInMillis()){
					periodIndex++;
				}else{
					break;
				}
			}				
			
			int startPeriodIndex;
			
			while(remIndex < series.size()){				
				bar1 = (TradeRecord)series.get(remIndex);
				bar2 = (TradeRecord)remainder.get(periodIndex);		
								
				bar = new TradeRecord();
				// The date object is shared with the source bar, not copied, so changing one
				// changes both.
				bar.date = bar1.date;
				bar.setCount(bar1.count);
				bar.extra = bar1.extra;
				bar.pos = currentIndex;
				
				if (method == 0){
					bar.setMaxDrawdown(bar1.maxDrawdown / bar2.finalCapital);
					bar.open = bar1.open / bar2.finalCapital;
					bar.close = bar1.close / bar2.finalCapital;
					bar.initialCapital = bar1.initialCapital / bar2.finalCapital;
					bar.finalCapital = bar1.finalCapital / bar2.finalCapital;				
				}else{
					bar.setMaxDrawdown(bar1.maxDrawdown / bar2.maxDrawdown);
					bar.open = bar1.open / bar2.open;
					bar.close = bar1.close / bar2.close;
					bar.initialCapital = bar1.initialCapital / bar2.initialCapital;
					bar.finalCapital = bar1.finalCapital / bar2.finalCapital;	
				}
					
				// The first output bar keeps TradeRecord's default previousFinal; later bars chain
				// from the previous output.
				if (result.size() > 0){
					bar.previousFinal = ((TradeRecord)result.get(result.size()-1)).finalCapital;
				}
					
				// Keeps open as the largest and close as the smallest of the four values. For
				// method 1 with open 12/4=3 and close 10/2=5, they swap to open 5 and close 3, and
				// then initialCapital and finalCapital widen the range if outside it.
				if (bar.open < bar.close){
					float open = bar.close;
					bar.close = bar.open;
					bar.open = open;
				}
				if (bar.initialCapital > bar.open){
					bar.open = bar.initialCapital;
				}
				if (bar.initialCapital < bar.close){
					bar.close = bar.initialCapital;
				}					
				if (bar.finalCapital > bar.open){
					bar.open = bar.finalCapital;
				}
				if (bar.finalCapital < bar.close){
					bar.close = bar.finalCapital;
				}					
					
				result.add(bar);
				currentIndex++;
				
				remIndex++;
				startPeriodIndex = periodIndex;
				// After each bar the divisor moves to the newest of its bars not later than the
				// next series bar.
				while(periodIndex + 1 < remainder.size() && remIndex < series.size()){
					bar1 = (TradeRecord)remainder.get(periodIndex + 1);
					bar2 = (TradeRecord)series.get(remIndex);
					if (bar1.date.getTimeInMillis() <= bar2.date.getTimeInMillis()){
						periodIndex++;
					}else{
						break;
					}
				}			
				
				// Example: series of 5 bars, divisor of 3, with the divisor still on index 1 when
				// the last series bar comes up; it moves to index 2.
				if (remIndex == series.size()-1 && periodIndex == startPeriodIndex && periodIndex+1 == remainder.size()-1){
					// divisor did not advance before the last bar: use its final bar
					periodIndex++;
				}
								
			}
			
		}catch(Exception ex){
		}
		
		return result;
	}
	
	
	/**
	 * Maps the first symbol in secondarySeries (a list of symbol strings) to mainSeries as given.
	 * Each further symbol is fetched in the same timeframe and aligned to mainSeries, one bar per
	 * main bar. A symbol is added only if its aligned list has exactly as many bars as mainSeries.
	 * Returns null when mainSeries is empty or the symbol list is null or empty; an exception
	 * returns whatever was built so far.
	 */
	static Hashtable buildRelativeTable(ArrayList mainSeries, ArrayList secondarySeries, TimeFrame timeframe, int customTicks){
		
		Hashtable result = null;
		if (mainSeries.size() == 0){
			return result;
		}
		if (secondarySeries == null || secondarySeries.size() == 0){
			return result;
		}		
		
		try{
		
			result = new Hashtable(secondarySeries.size());
			result.put(((String)secondarySeries.get(0)), mainSeries);
		
			String symbol;
			ArrayList periodSeries;
			for(int i=1; i<secondarySeries.size(); i++){
				symbol = (String)secondarySeries.get(i);
				periodSeries = fetchBars(symbol, timeframe, customTicks, true);	
				if (periodSeries != null && periodSeries.size() > 0){
					TradeRecord bar = null;
					TradeRecord bar1 = null;
					TradeRecord bar2 = null;
					float lastValue = 0;
					int periodIndex = 0;
					ArrayList aligned = new ArrayList(mainSeries.size());
					for(int j=0; j<mainSeries.size(); ){
						bar1 = (TradeRecord)mainSeries.get(j);
						// Finds the symbol's first bar dated at or after the current main bar;
						// periodIndex only moves forward, so both lists must be in time order.
						while(periodIndex < periodSeries.size()){
							bar2 = (TradeRecord)periodSeries.get(periodIndex);
							if (bar2.date.getTimeInMillis() >= bar1.date.getTimeInMillis()){
								break;
							}
							periodIndex++;
						}
						if (periodIndex < periodSeries.size()){
							bar2 = (TradeRecord)periodSeries.get(periodIndex);
													
							bar = new TradeRecord();
							// An exact time match copies the four price fields; a later bar gives
							// a flat bar at the last value seen, which is 0 before any match.
							if (bar2.date.getTimeInMillis() == bar1.date.getTimeInMillis()){								
								bar.open = bar2.open;
								bar.close = bar2.close;
								bar.initialCapital = bar2.initialCapital;
								bar.finalCapital = bar2.finalCapital;									
							}else if (bar2.date.getTimeInMillis() > bar1.date.getTimeInMillis()){
								bar.open = lastValue;
								bar.close = lastValue;
								bar.initialCapital = lastValue;
								bar.finalCapital = lastValue;								
							}else{
								bar.open = bar2.finalCapital;
								bar.close = bar2.finalCapital;
								bar.initialCapital = bar2.finalCapital;
								bar.finalCapital = bar2.finalCapital;									
							}															
								
							lastValue = bar.finalCapital;		
							if (bar2.date.getTimeInMillis() >= bar1.date.getTimeInMillis()){
								j++;
							}
						
						}else{
							// Once the symbol's bars run out, flat bars repeat the last value. If
							// no value was ever seen, no bar is added, the lengths differ and the
							// symbol is left out.
							if (lastValue != 0){
								bar = new TradeRecord();
								bar.open = lastValue;
								bar.close = lastValue;
								bar.initialCapital = lastValue;
								bar.finalCapital = lastValue;
							}
							j++;
						}				
					
						if (bar != null){
							bar.date = bar1.date;
							aligned.add(bar);
						}
					}				
					if (aligned.size() == mainSeries.size()){
						result.put(symbol, aligned);
						bar1 = (TradeRecord)mainSeries.get(mainSeries.size()-1);
						bar2 = (TradeRecord)periodSeries.get(periodSeries.size()-1);
						// When both series end on the same day, the symbol's own last bar, with
						// its own date and fields, replaces the last aligned bar, unless it is not
						// newer than the aligned bar before it. aligned is already in the result
						// table, so the change is visible there.
						if (UiUtils.sameDay(bar1.date, bar2.date)){
							bar = null;						
							if (aligned.size() > 1){
								bar = (TradeRecord)aligned.get(aligned.size()-2);
							}
							if (bar == null || bar2.date.getTimeInMillis() > bar.date.getTimeInMillis()){
								aligned.set(aligned.size()-1, bar2);
							}else{
								continue;
							}						
						}
					}					
				}
			}	
		
		}catch(Exception ex){
		}		
		
		return result;
	}	
	
	/**
	 * Returns the memoized list only when its stamp equals the given quote time and the list is
	 * current. Current means the schedule check is off, or the quote is at or past session end
	 * plus 30 minutes, or the list's last finalCapital equals the quote's. Otherwise the list is
	 * moved to secondaryItems and null is returned, so fetchBars rebuilds it. For example, stamps
	 * equal, quote at 10:00 with session end 17:00, last close 25.3 against quote 25.4: stale. An
	 * empty list returns null without being moved.
	 */
	private static ArrayList getCachedBars(String symbol, String frequency, long timeframeKey){
		ArrayList series = null;
		try{
			if (cache == null || !cache.containsKey(symbol)){
				return series;
			}
			Hashtable periods = (Hashtable)cache.get(symbol);	
			if (!periods.containsKey(frequency)){
				return series;
			}
			RecordGroup recordGroup = (RecordGroup)periods.get(frequency);
			if (recordGroup != null && recordGroup.primaryItems != null){
				if (recordGroup.primaryItems.size() == 0){
					return series;
				}
				boolean latestBar = false;
				if (recordGroup.timestamp == timeframeKey){
					if (MarginSchedule.isValid()){
						StockQuote instrument = null;
						instrument = getInstrument(symbol);						
						if (instrument!= null){	
							int minutes = UiUtils.minutesOfDay(instrument.date);
							int marginEnd = MarginSchedule.getMaxMargin(symbol, instrument.date);
							if (minutes >= marginEnd+30){
								latestBar = true;					
							}else{
								TradeRecord latestPrice = (TradeRecord)recordGroup.primaryItems.get(recordGroup.primaryItems.size()-1);
								if (latestPrice.finalCapital == instrument.finalCapital){
									latestBar = true;
								}
							}
						}
					}else{
						latestBar = true;
					}
				}				
				if (latestBar){
					series = recordGroup.primaryItems;
				}else{
					if (recordGroup.secondaryItems != null){
						// The list previously demoted is emptied in place before being replaced,
						// so a caller still holding it sees it empty.
						recordGroup.secondaryItems.clear();
					}
					recordGroup.secondaryItems = recordGroup.primaryItems;
					recordGroup.primaryItems = null;
				}
			}
		}catch(Exception ex){			
		}
		return series;
	}
	
	
	/**
	 * Empties and drops the seven base tables, wipes the derived memo and forgets access history.
	 * Quotes, the custom table and the six series slots stay. Lists are cleared in place, so any
	 * list a caller got earlier from fetchBars becomes empty.
	 */
	static void clear(){	
		clearTable(dailyCache);
		clearTable(intra1Cache);
		clearTable(intra15Cache);
		clearTable(ticks1Cache);
		clearTable(ticks10Cache);
		clearTable(ticks100Cache);		
		clearTable(ticks1000Cache);
		dailyCache = null;
		intra1Cache = null;
		intra15Cache = null;
		ticks1Cache = null;
		ticks10Cache = null;
		ticks100Cache = null;		
		ticks1000Cache = null;
		clearMemoryCache();
		recentKeys.clear();
	}
	
	/**
	 * Removes the symbol from the seven base tables and clears each removed list in place;
	 * memoized derived series for the symbol stay in `cache`.
	 */
	static void removeFromCaches(String symbol, boolean removeCommodityContinuation){
		removeKey(symbol, dailyCache);
		removeKey(symbol, intra1Cache);
		removeKey(symbol, intra15Cache);
		removeKey(symbol, ticks1Cache);
		removeKey(symbol, ticks10Cache);
		removeKey(symbol, ticks100Cache);		
		removeKey(symbol, ticks1000Cache);		
	}

	
	private static void removeKey(String symbol, Hashtable cache){
		try{
			if (cache == null || !cache.containsKey(symbol)){
				return;
			}
			ArrayList list = (ArrayList)cache.get(symbol);
			cache.remove(symbol);
			list.clear();			
		}catch(Exception ex){
		}
	}
	
	/**
	 * Clears each stored list in place and then empties the table. Lists under keys containing
	 * "_R" are not cleared, so references held elsewhere keep their bars, e.g. a key "ABC_R".
	 */
	private static void clearTable(Hashtable table){
		try{
			if (table != null && table.size() > 0){
				Enumeration keys = table.keys();
				String key;
				ArrayList series;
				while(keys.hasMoreElements()){
					key = (String)keys.nextElement();
					if (key.indexOf("_R") != -1){continue;}
					series = (ArrayList)table.get(key);
					series.clear();
				}
				table.clear();
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Clears every symbol's memoized lists in place and then empties the memo table itself.
	 */
	private static void clearMemoryCache(){
		try{
			Enumeration keys;
			if (cache != null && cache.size() > 0){		
				keys = cache.keys();				
				while(keys.hasMoreElements()){
					clearSymbolCache((String)keys.nextElement());
				}
				cache.clear();
			}
		}catch(Exception ex){
		}			
	}
	
	/**
	 * Empties both lists of every RecordGroup for the symbol and then its frequency table; the
	 * symbol key stays in `cache` with an empty table.
	 */
	static void clearSymbolCache(String symbol){
		try{
		Hashtable periods;
		Enumeration periodKeys;
		RecordGroup item;
		if (cache != null && cache.containsKey(symbol)){
			periods = (Hashtable)cache.get(symbol);				
			if (periods != null){
				periodKeys = periods.keys();						
				while(periodKeys.hasMoreElements()){
					item = (RecordGroup)periods.get((String)periodKeys.nextElement());
					if (item != null){
						if (item.primaryItems != null){
							item.primaryItems.clear();
						}
						if (item.secondaryItems != null){
							item.secondaryItems.clear();
						}										
					}												
				}
				periods.clear();
			}					
		}
		}catch(Exception ex){			
		}	
	}
	
	/**
	 * Counts non-null lists across all RecordGroups, primary and demoted alike; six groups each
	 * holding both give 12, which exceeds 10 and triggers a wipe.
	 */
	private static boolean isCacheOverLimit(){
		int count = 0;
		try{
		if (cache != null && cache.size() > 0){
			String symbol;
			Enumeration keys;
			Hashtable periods;			
			Enumeration periodKeys;
			RecordGroup item;
			keys = cache.keys();
			while(keys.hasMoreElements()){
				symbol = (String)keys.nextElement();
				periods = (Hashtable)cache.get(symbol);				
				if (periods != null){
					periodKeys = periods.keys();
					while(periodKeys.hasMoreElements()){
						item = (RecordGroup)periods.get((String)periodKeys.nextElement());
						if (item != null){
							if (item.primaryItems != null){
								count++;
							}
							if (item.secondaryItems != null){
								count++;
							}										
						}												
					}					
				}
			}					
		}		
		}catch(Exception ex){			
		}		
		return count > 10;
	}
	
	/**
	 * Creates the nested tables on demand, then sets the stamp and the current list. A list
	 * already in primaryItems is replaced without being cleared, and secondaryItems is left until
	 * the next demotion.
	 */
	private static void putCachedBars(String symbol, String frequency, long timeframeKey, ArrayList series){
		try{

			if (cache == null){
				cache = new Hashtable();
			}	
			Hashtable periods;
			if (cache.containsKey(symbol)){
				periods = (Hashtable)cache.get(symbol);
			}else{
				periods = new Hashtable();
				cache.put(symbol, periods);
			}
			if (periods == null){
				return;
			}
			RecordGroup recordGroup;
			if (periods.containsKey(frequency)){
				recordGroup = (RecordGroup)periods.get(frequency);
			}else{
				recordGroup = new RecordGroup();
				periods.put(frequency, recordGroup);
			}
			if (recordGroup != null){
				recordGroup.timestamp = timeframeKey;
				recordGroup.primaryItems = series;
			}			
		}catch(Exception ex){
		}
	}

	/**
	 * Stores the list by reference in a base table: weekly, monthly, quarterly and yearly share
	 * the daily table; 30 to 120 minutes share the 15-minute table; 2 to 20 minutes share the
	 * 1-minute table. A later clear() or eviction empties the caller's list in place.
	 */
	static void putBars(String symbol, ArrayList series, TimeFrame timeframe){
		try{
			// File type starts as D. A timeframe that matches no branch, such as CustomTime,
			// stores nothing in memory but still reaches the save and access steps below with type
			// D.
			String fileType = "D";
			if (timeframe == TimeFrame.Diario){
				if (dailyCache == null){
					dailyCache = new Hashtable();
				}
				dailyCache.put(symbol, series);
			}else if (timeframe == TimeFrame.Semanal){
				if (dailyCache == null){
					dailyCache = new Hashtable();
				}
				dailyCache.put(symbol, series);				
			}else if (timeframe == TimeFrame.Mensal){
				if (dailyCache == null){
					dailyCache = new Hashtable();
				}
				dailyCache.put(symbol, series);				
			}else if (timeframe == TimeFrame.Trimestral){
				if (dailyCache == null){
					dailyCache = new Hashtable();
				}
				dailyCache.put(symbol, series);				
			}else if (timeframe == TimeFrame.Anual){
				if (dailyCache == null){
					dailyCache = new Hashtable();
				}
				dailyCache.put(symbol, series);				
			}else if (timeframe == TimeFrame.Intra15){
				if (intra15Cache == null){
					intra15Cache = new Hashtable();
				}
				intra15Cache.put(symbol, series);				
				fileType = "F";
			}else if (timeframe == TimeFrame.Intra30){
				if (intra15Cache == null){
					intra15Cache = new Hashtable();
				}
				intra15Cache.put(symbol, series);				
				fileType = "F";
			}else if (timeframe == TimeFrame.Intra45){
				if (intra15Cache == null){
					intra15Cache = new Hashtable();
				}
				intra15Cache.put(symbol, series);				
				fileType = "F";
			}else if (timeframe == TimeFrame.Intra60){
				if (intra15Cache == null){
					intra15Cache = new Hashtable();
				}
				intra15Cache.put(symbol, series);				
				fileType = "F";				
			}else if (timeframe == TimeFrame.Intra90){
				if (intra15Cache == null){
					intra15Cache = new Hashtable();
				}
				intra15Cache.put(symbol, series);				
				fileType = "F";				
			}else if (timeframe == TimeFrame.Intra120){
				if (intra15Cache == null){
					intra15Cache = new Hashtable();
				}
				intra15Cache.put(symbol, series);				
				fileType = "F";				
			}else if (timeframe == TimeFrame.Intra1){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);	
				fileType = "1";					
			}else if (timeframe == TimeFrame.Intra2){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);				
				fileType = "1";					
			}else if (timeframe == TimeFrame.Intra3){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);				
				fileType = "1";					
			}else if (timeframe == TimeFrame.Intra4){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);				
				fileType = "1";					
			}else if (timeframe == TimeFrame.Intra5){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);				
				fileType = "1";					
			}else if (timeframe == TimeFrame.Intra10){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);				
				fileType = "1";					
			}else if (timeframe == TimeFrame.Intra20){
				if (intra1Cache == null){
					intra1Cache = new Hashtable();
				}
				intra1Cache.put(symbol, series);		
				fileType = "1";				
			}else if (timeframe == TimeFrame.Ticks1){
				if (ticks1Cache == null){
					ticks1Cache = new Hashtable();
				}
				ticks1Cache.put(symbol, series);	
				fileType = "T";					
			}else if (timeframe == TimeFrame.Ticks10){
				if (ticks10Cache == null){
					ticks10Cache = new Hashtable();
				}
				ticks10Cache.put(symbol, series);		
				fileType = "U";				
			}else if (timeframe == TimeFrame.Ticks100){
				if (ticks100Cache == null){
					ticks100Cache = new Hashtable();
				}
				ticks100Cache.put(symbol, series);	
				fileType = "V";					
			}else if (timeframe == TimeFrame.Ticks1000){
				if (ticks1000Cache == null){
					ticks1000Cache = new Hashtable();
				}
				ticks1000Cache.put(symbol, series);	
				fileType = "W";					
			}	
			if (persistToDisk){
				saveAsync(symbol, fileType, series);
			}
			// Every store counts as an access and may evict another symbol from the base tables.
			recordAccess(symbol);			
		}catch(Exception ex){
		}
	}	
	
	/**
	 * Adds the symbol once. When the list then exceeds maxSymbols, it evicts the earliest symbol
	 * that is neither the one just added nor in the controller's active symbols. Example:
	 * maxSymbols 2, list [A,B], access C, active [A]: B is removed from the list and the base
	 * tables. If the active list is empty or every old symbol is active, nothing is evicted and
	 * the list grows.
	 */
	private static void recordAccess(String symbol){		
		try{	
		if (recentKeys.contains(symbol)){
			return;
		}
		recentKeys.add(symbol);
		if (recentKeys.size() <= maxSymbols){
			return;
		}
		int removeIndex = -1;	
		ArrayList activeSymbols = AppController.getInstance().getActiveSymbols();			
		if (activeSymbols.size() > 0){
			for(int i=0; i<recentKeys.size(); i++){
				if (removeIndex != -1){
					break;
				}				
				String oldSymbol = (String)recentKeys.get(i);
				if (symbol.equals(oldSymbol)){
					continue;
				}
				if (!activeSymbols.contains(oldSymbol)){
					removeIndex = i;
					break;
				}
			}
		}
		if (removeIndex < 0 || removeIndex >= recentKeys.size()){
			return;
		}
		String key = (String)recentKeys.get(removeIndex);
		recentKeys.remove(removeIndex);	
		removeFromCaches(key, true);			
		}catch(Exception ex){			
		}
	}
	
	/**
	 * Creates the table lazily; returns null when the symbol has no daily series, which fetchBars
	 * treats as a miss.
	 */
	private static ArrayList getDailyBars(String symbol){
		ArrayList series = null;
		try{
			if (dailyCache == null){
				dailyCache = new Hashtable();
			}
			if (dailyCache.containsKey(symbol)){
				series = (ArrayList)dailyCache.get(symbol);
			}
		}catch(Exception ex){
			series = null;
		}
		return series;
	}
	
	/**
	 * Merges daily bars into weekly bars. A week ends when the next bar's DAY_OF_WEEK (Sunday 1 to
	 * Saturday 7) is not later than the current one, e.g. Friday (6) followed by Monday (2). The
	 * last daily bar always ends the final bar. Returns null without daily data and an empty list
	 * for an empty series.
	 */
	private static ArrayList getWeeklyBars(String symbol){
		ArrayList series = null;		
		try{	
		ArrayList dailyBars = getDailyBars(symbol);			
		if (dailyBars != null){
			TradeRecord bar = null;
			TradeRecord previousBar = null;
			series = new ArrayList();	
			for(int i=0; i<dailyBars.size(); i++){
				previousBar = bar;
				bar = (TradeRecord)dailyBars.get(i);			
				// The first bar of a period is copied into a new record by accumulateBar, so daily
				// bars are not changed; each merge moves the date to the latest daily bar.
				bar = accumulateBar(previousBar, bar, false);	
				if (i != dailyBars.size()-1){
					if (bar.date.get(Calendar.DAY_OF_WEEK) >= ((TradeRecord)dailyBars.get(i+1)).date.get(Calendar.DAY_OF_WEEK)){							
						bar.pos = series.size();
						series.add(bar);
						bar = null;
					}
				}else{
					bar.pos = series.size();
					series.add(bar);
					bar = null;						
				}
			}								
		}			
		}catch(Exception ex){
			series = null;
		}
		return series;
	}	
	
	/**
	 * Same merge as weekly, ending a bar when the next daily bar falls in a different calendar
	 * month; each monthly bar is dated by its last day.
	 */
	private static ArrayList getMonthlyBars(String symbol){
		ArrayList series = null;		
		try{		
		ArrayList dailyBars = getDailyBars(symbol);	
		if (dailyBars != null){
			TradeRecord bar = null;
			TradeRecord previousBar = null;
			series = new ArrayList();	
			for(int i=0; i<dailyBars.size(); i++){
				previousBar = bar;
				bar = (TradeRecord)dailyBars.get(i); 
				int month = bar.date.get(Calendar.MONTH);	
				int nextMonth = month;
				if (i != dailyBars.size()-1){
					nextMonth = ((TradeRecord)dailyBars.get(i+1)).date.get(Calendar.MONTH);		
				}			
				bar = accumulateBar(previousBar, bar, false);
				if (i != dailyBars.size()-1){
					if (month != nextMonth){ //next day is on another month				
						bar.pos = series.size();
						series.add(bar);
						bar = null;
					}
				}else{
					bar.pos = series.size();
					series.add(bar);
					bar = null;						
				}
			}								
		}			
		}catch(Exception ex){
			series = null;
		}
		return series;
	}	
	
	private static ArrayList getQuarterlyBars(String symbol){
		ArrayList series = null;		
		try{		
		ArrayList dailyBars = getDailyBars(symbol);	
		if (dailyBars != null){
			TradeRecord bar = null;
			TradeRecord previousBar = null;
			series = new ArrayList();	
			for(int i=0; i<dailyBars.size(); i++){
				previousBar = bar;
				bar = (TradeRecord)dailyBars.get(i); 
				int month = bar.date.get(Calendar.MONTH);	
				int month2 = month;
				if (i != dailyBars.size()-1){
					month2 = ((TradeRecord)dailyBars.get(i+1)).date.get(Calendar.MONTH);		
				}			
				bar = accumulateBar(previousBar, bar, false);
				if (i != dailyBars.size()-1){
					// Calendar months start at 0, so dividing by 3 gives the quarter: March (2)
					// gives 0 and April (3) gives 1, so a bar ends between them.
					if (month/3 != month2/3){ //next day is on another quarter		
						bar.pos = series.size();
						series.add(bar);
						bar = null;
					}
				}else{
					bar.pos = series.size();
					series.add(bar);
					bar = null;						
				}
			}								
		}			
		}catch(Exception ex){
			series = null;
		}
		return series;
	}	
	
	/**
	 * Same merge again, ending a bar when the next daily bar's YEAR differs; the variables named
	 * month hold years here.
	 */
	private static ArrayList getYearlyBars(String symbol){
		ArrayList series = null;				
		try{		
		ArrayList dailyBars = getDailyBars(symbol);	
		if (dailyBars != null){
			TradeRecord bar = null;
			TradeRecord previousBar = null;
			series = new ArrayList();	
			for(int i=0; i<dailyBars.size(); i++){
				previousBar = bar;
				bar = (TradeRecord)dailyBars.get(i); 
				int month = bar.date.get(Calendar.YEAR);	
				int month2 = month;
				if (i != dailyBars.size()-1){
					month2 = ((TradeRecord)dailyBars.get(i+1)).date.get(Calendar.YEAR);		
				}			
				bar = accumulateBar(previousBar, bar, false);
				if (i != dailyBars.size()-1){
					if (month != month2){ //next day is on another year				
						bar.pos = series.size();
						series.add(bar);
						bar = null;
					}
				}else{
					bar.pos = series.size();
					series.add(bar);
					bar = null;						
				}
			}								
		}			
		}catch(Exception ex){
			series = null;
		}
		return series;
	}		

	/**
	 * Lazily created 1-minute table lookup; returns null when the symbol is absent.
	 */
	private static ArrayList getIntra1Bars(String symbol){
		ArrayList series = null;
		try{
			if (intra1Cache == null){
				intra1Cache = new Hashtable();
			}
			if (intra1Cache.containsKey(symbol)){
				series = (ArrayList)intra1Cache.get(symbol);		
			}	
		}catch(Exception ex){
			series = null;
		}
		return series;
	}
	
	/**
	 * Lazily created 15-minute table lookup; also the source for 30 to 120 minute bars via
	 * aggregateIntraday.
	 */
	private static ArrayList getIntra15Bars(String symbol){
		ArrayList series = null;
		try{
			if (intra15Cache == null){
				intra15Cache = new Hashtable();
			}
			if (intra15Cache.containsKey(symbol)){
				series = (ArrayList)intra15Cache.get(symbol);		
			}	
		}catch(Exception ex){
			series = null;
		}
		return series;
	}	
	
	/**
	 * Lazily created lookup for the single-tick table; the three below follow the same pattern for
	 * 10, 100 and 1000 ticks.
	 */
	private static ArrayList getTicks1Bars(String symbol){
		ArrayList series = null;
		try{
			if (ticks1Cache == null){
				ticks1Cache = new Hashtable();
			}
			if (ticks1Cache.containsKey(symbol)){
				series = (ArrayList)ticks1Cache.get(symbol);		
			}	
		}catch(Exception ex){
			series = null;
		}
		return series;
	}
	
	private static ArrayList getTicks10Bars(String symbol){
		ArrayList series = null;
		try{
			if (ticks10Cache == null){
				ticks10Cache = new Hashtable();
			}
			if (ticks10Cache.containsKey(symbol)){
				series = (ArrayList)ticks10Cache.get(symbol);		
			}	
		}catch(Exception ex){
			series = null;
		}
		return series;
	}	
	
	private static ArrayList getTicks100Bars(String symbol){
		ArrayList series = null;
		try{
			if (ticks100Cache == null){
				ticks100Cache = new Hashtable();
			}
			if (ticks100Cache.containsKey(symbol)){
				series = (ArrayList)ticks100Cache.get(symbol);		
			}	
		}catch(Exception ex){
			series = null;
		}
		return series;
	}
	
	private static ArrayList getTicks1000Bars(String symbol){
		ArrayList series = null;
		try{
			if (ticks1000Cache == null){
				ticks1000Cache = new Hashtable();
			}
			if (ticks1000Cache.containsKey(symbol)){
				series = (ArrayList)ticks1000Cache.get(symbol);		
			}	
		}catch(Exception ex){
			series = null;
		}
		return series;
	}		
	
	
	/**
	 * Builds bars of a given number of minutes from 1-minute bars, or from 15-minute bars when the
	 * size is a multiple of 15. Each bar is dated at the end of the bucket, counted from the
	 * session start given by getMinMargin. A bar is closed when its end time is before the next
	 * source bar. Returns null when the source series is missing or on any exception.
	 */
	private static ArrayList aggregateIntraday(String symbol, int minutes){
		ArrayList result = null;
		ArrayList items = null;
		try{
		if (minutes % 15 != 0){			
			items = getIntra1Bars(symbol);			
		}else{
			items = getIntra15Bars(symbol);			
		}
		if (items == null){
			return result;
		}			
		result = new ArrayList();
		ArrayList list = items;
		if (list.size() > 0){		
			TradeRecord bar1 = null;
			TradeRecord bar = null;
			TradeRecord previousBar = null;
			bar1 = (TradeRecord)list.get(0);		
			for(int i=0; i<list.size(); i++){
				bar1 = (TradeRecord)list.get(i);
				Calendar date = bar1.date;
				int margin = MarginSchedule.getMinMargin(symbol, date);
				boolean resetDate = false;
				previousBar = bar;
				if (previousBar == null){
					resetDate = true;
				}				
				// useBaseMainDate is true, so merging never touches the date; the date is set
				// once, when a bucket starts.
				bar = accumulateBar(previousBar, bar1, true);		
				if (i < list.size()-1){ 				
					if (resetDate){
						GregorianCalendar cal = new GregorianCalendar(
							date.get(Calendar.YEAR), 
							date.get(Calendar.MONTH), 
							date.get(Calendar.DAY_OF_MONTH)
						);
						
						int minutesInDay = UiUtils.minutesOfDay(bar1.date);
						// Example: session start 600 (10:00), 5-minute bars, first bar at 10:07
						// (607): (7/5)+1 = 2, so the bucket ends at 600+10 = 10:10. A bar at
						// exactly 10:05 also gives 10:10, but matches datePrev and is dated 10:05.
						// A size of 0 makes this division throw, and the catch returns null.
						int quotient = (minutesInDay - margin) / minutes + 1;					
						cal.add(Calendar.MINUTE, margin + quotient * minutes);
						bar.date = cal;						
						GregorianCalendar datePrev = (GregorianCalendar)cal.clone();
						datePrev.add(Calendar.MINUTE, -minutes);
						if (bar1.date.getTimeInMillis() == datePrev.getTimeInMillis()){
							//means didn't advance
							bar.date = datePrev;
						}							
					}				
				}else{
					// The final source bar always closes the last bucket, and that bucket is dated
					// with the bar's own time rather than a bucket end.
					bar.date = (GregorianCalendar)bar1.date.clone();
				}
				if (i == list.size()-1 || bar.date.getTimeInMillis() < ((TradeRecord)list.get(i+1)).date.getTimeInMillis()){					
					bar.pos = result.size();
					result.add(bar);
					bar = null;					
				}
			}		
		}
		// Bars whose end time lands after the session end are pulled back to it, e.g. 17:05 with
		// an end of 1020 (17:00) moves back 5 minutes.
		for(int i=0; i<result.size(); i++){
			TradeRecord item = (TradeRecord)result.get(i);
			int minDay = UiUtils.minutesOfDay(item.date);
			int maxDay = MarginSchedule.getMaxMargin(symbol, item.date);
			if (minDay > maxDay){
				item.date.add(Calendar.MINUTE, -minDay + maxDay);
			}
		}			
		}catch(Exception ex){
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Builds bars of a given tick count from the largest fixed tick table whose size divides it,
	 * e.g. 250 uses the 10-tick table and 300 the 100-tick table. Every int passes the last test,
	 * so the single-tick table is the final choice. Returns null when that table has no series for
	 * the symbol.
	 */
	private static ArrayList aggregateTicks(String symbol, int ticks){
		ArrayList result = null;
		ArrayList items = null;
		try{
		if (ticks % 1000 == 0){
			items = getTicks1000Bars(symbol);			
		}else if (ticks % 100 == 0){
			items = getTicks100Bars(symbol);
		}else if (ticks % 10 == 0){
			items = getTicks10Bars(symbol);			
		}else if (ticks % 1 == 0){
			items = getTicks1Bars(symbol);			
		}
		if (items == null){
			return result;
		}
			
		result = new ArrayList();
		ArrayList list = items;
		if (list.size() > 0){		
			TradeRecord bar = null;
			TradeRecord bar1 = null;
			for(int i=0; i<list.size(); i++){
				bar1 = (TradeRecord)list.get(i);		
				if (bar != null){
					// The open bar is closed before merging if the merge would overshoot the tick
					// count or the next bar is on another day. With a target of 250, a bar holding
					// 240 and a next bar of 20 (260) is closed at 240.
					if (bar.count + bar1.count > ticks || !UiUtils.sameDay(bar.date, bar1.date)){
						bar.pos = result.size();
						result.add(bar);
						bar = null;
					}
				}
				bar = accumulateBar(bar, bar1, false);					
				
				// A bar is also closed as soon as it reaches the target, and the last source bar
				// closes whatever is open.
				if (i == list.size()-1 || bar.count >= ticks){					
					bar.pos = result.size();
					result.add(bar);
					bar = null;					
				}
			}
		}		
		}catch(Exception ex){
			result = null;
		}
		
		return result;
	}	
	
	/**
	 * Merges bar1 into bar and returns bar, changing it in place; when bar is null a new record is
	 * started from bar1's open, close, initialCapital and previousFinal. finalCapital follows the
	 * latest bar, open keeps the largest and close the smallest value, and extra, count and
	 * maxDrawdown are summed. Example: open 10, close 8, count 3 merged with open 11, close 9,
	 * final 10.2, count 2 gives open 11, close 8, final 10.2, count 5. A null bar1 returns bar
	 * unchanged.
	 */
	private static TradeRecord accumulateBar(TradeRecord bar, TradeRecord bar1, boolean useBaseMainDate){
		TradeRecord bar2 = bar;
		if (bar1 != null){
			if (bar2 == null){
				bar2 = new TradeRecord();
				bar2.open = bar1.open;
				bar2.close = bar1.close;
				bar2.initialCapital = bar1.initialCapital;
				bar2.previousFinal = bar1.previousFinal;
			}
			if (!useBaseMainDate){
				bar2.date = bar1.date;				
			}
			bar2.finalCapital = bar1.finalCapital;
			if (bar1.open > bar2.open){
				bar2.open = bar1.open;
			}
			if (bar1.close < bar2.close){
				bar2.close = bar1.close;
			}				
			bar2.extra += bar1.extra;
			bar2.setCount(bar2.count+bar1.count);
			bar2.setMaxDrawdown(bar2.maxDrawdown + bar1.maxDrawdown);
		}
		return bar2;		
	}
	
	/**
	 * Bar length in minutes for minute timeframes; CustomTime returns customTicks, and daily,
	 * period and tick timeframes return 0.
	 */
	static int periodMinutes(TimeFrame timeframe, int customTicks){
		if (timeframe == TimeFrame.Intra1){
			return 1;
		}else if (timeframe == TimeFrame.Intra2){
			return 2;
		}else if (timeframe == TimeFrame.Intra3){
			return 3;
		}else if (timeframe == TimeFrame.Intra4){
			return 4;
		}else if (timeframe == TimeFrame.Intra5){
			return 5;
		}else if (timeframe == TimeFrame.Intra10){
			return 10;
		}else if (timeframe == TimeFrame.Intra15){
			return 15;
		}else if (timeframe == TimeFrame.Intra20){
			return 20;
		}else if (timeframe == TimeFrame.Intra30){
			return 30;
		}else if (timeframe == TimeFrame.Intra45){
			return 45;
		}else if (timeframe == TimeFrame.Intra60){
			return 60;
		}else if (timeframe == TimeFrame.Intra90){
			return 90;
		}else if (timeframe == TimeFrame.Intra120){
			return 120;
		}else if (timeframe == TimeFrame.CustomTime){
			return customTicks;
		}		
		return 0;
	}
	
	/**
	 * Only while the custom cache is active: builds the symbol's custom series without using the
	 * memo, the eviction or the disk, and stores it. It then drops the symbol's base series to
	 * free memory; the stored series stays reachable through fetchBars' first check.
	 */
	static void storeCustomBars(String symbol){
		if (customCacheActive){
			ArrayList series = fetchBars(symbol, customCacheType, customCacheTicks, false);
			if (series != null){
				customCache.put(symbol, series);
			}
			removeFromCaches(symbol, true);
		}
	}
	
	/**
	 * Turns on the custom cache only if every rule in the four rule sets uses the request's
	 * timeframe and period size. It also returns early for any base timeframe, for CustomTime and
	 * CustomTicks, and for a period size of 1, 10, 15, 100 or 1000. For example, Intra5 with size
	 * 0 activates it, while Intra5 with size 15 does not. Each activation replaces the table,
	 * sized to config.extras, dropping any series stored earlier.
	 */
	static void updateCustomRequest(StrategyRunner request){
		boolean periodMismatch = false;
		
		TimeFrame type = request.timeframe;
		int ticks = request.periodSize;
	
		if (request.entryRule != null){
			IndicatorConfig condition = request.entryRule;
			Rule rule;
			ArrayList rules = condition.entries;
			for(int i=0; i<rules.size(); i++){
				rule = (Rule)rules.get(i);
				if (rule.periodicity != type || rule.customValue != ticks){
					periodMismatch = true;
					break;
				}
			}
		}
		if (request.exitRule != null){
			IndicatorConfig condition = request.exitRule;
			Rule rule;
			ArrayList rules = condition.entries;
			for(int i=0; i<rules.size(); i++){
				rule = (Rule)rules.get(i);
				if (rule.periodicity != type || rule.customValue != ticks){
					periodMismatch = true;
					break;
				}
			}
		}		
		
		if (request.shortEntryRule != null){
			IndicatorConfig condition = request.shortEntryRule;
			Rule rule;
			ArrayList rules = condition.entries;
			for(int i=0; i<rules.size(); i++){
				rule = (Rule)rules.get(i);
				if (rule.periodicity != type || rule.customValue != ticks){
					periodMismatch = true;
					break;
				}
			}
		}
		if (request.shortExitRule != null){
			IndicatorConfig condition = request.shortExitRule;
			Rule rule;
			ArrayList rules = condition.entries;
			for(int i=0; i<rules.size(); i++){
				rule = (Rule)rules.get(i);
				if (rule.periodicity != type || rule.customValue != ticks){
					periodMismatch = true;
					break;
				}
			}
		}		
	
		// the custom cache is only used when every rule shares the request's periodicity
		if (periodMismatch){return;}
		
		Profile config = request.config;
		ArrayList symbols = config.extras;
		TimeFrame timeframe = request.timeframe;
		int customTicks = request.periodSize;
		
		if (timeframe == TimeFrame.Diario || timeframe == TimeFrame.Intra1 || timeframe == TimeFrame.Intra15){
			return;
		}else if (timeframe == TimeFrame.Ticks1 || timeframe == TimeFrame.Ticks10 || timeframe == TimeFrame.Ticks100){
			return;
		}else if (timeframe == TimeFrame.Ticks1000){
			return;
		}else if (timeframe == TimeFrame.CustomTime || customTicks == 1){
			return;
		}else if (timeframe == TimeFrame.CustomTime || customTicks == 15){
			return;
		}else if (timeframe == TimeFrame.CustomTicks || customTicks == 1){
			return;
		}else if (timeframe == TimeFrame.CustomTicks || customTicks == 10){
			return;
		}else if (timeframe == TimeFrame.CustomTicks || customTicks == 100){
			return;
		}else if (timeframe == TimeFrame.CustomTicks || customTicks == 1000){
			return;
		}
		
		customCacheActive = true;
		customCacheType = timeframe;
		customCacheTicks = customTicks;
		customCache = new Hashtable(symbols.size());	
		
	}
	
	/**
	 * Turns the cache off before emptying it so fetchBars stops reading it; lists under "_R" keys
	 * are not cleared, as in clearTable.
	 */
	static void resetCustomCache(){
		customCacheActive = false;
		clearTable(customCache);
		customCache = null;
	}		

}
