/*
 * Keeps per-date lists of Trade records in a static Hashtable and, when persistence is on, mirrors
 * them to Tmt-<date>.db files in the app directory. putRecords stores or appends a list and queues
 * its date in pendingKeys, which the CacheWriter thread started by the static initializer drains
 * through writeRecords. getRecords and query read memory first and fall back to loadRecords, which
 * parses a file and caches it without queueing it again. query also filters a date's trades with
 * an IndicatorStyle and builds per-code and per-price totals into a new SeriesData2.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

final class DataService {

	//internal cache writer thread control vars
	static java.util.ArrayList pendingKeys = new java.util.ArrayList();
	/**
	 * Last trade price per date, taken by storeRecords from the final record of each stored list.
	 */
	private static Hashtable lastValues = null;
	private static Hashtable labels = null;
	/**
	 * Date string to ArrayList of Trade; null until the first store and set back to null by clear,
	 * so readers check for null.
	 */
	static Hashtable cache = null;
	private static boolean cacheEnabled = false;
	/**
	 * Gates disk loads, writes and deletes, and whether storeRecords queues dates for the writer
	 * thread.
	 */
	private static boolean persistEnabled = false;

	private static IndicatorStyle currentFilter = new IndicatorStyle();

	//start cache writing thread
	static {
		// Runs at class initialization, so the writer polls pendingKeys from then on; while
		// persistence is off writeRecords just returns false.
		new CacheWriter().start();
	}

	static IndicatorStyle getFilter(){
		if (currentFilter == null) currentFilter = new IndicatorStyle();
		return currentFilter;
	}
	static boolean hasFilter(){
		if (currentFilter == null) currentFilter = new IndicatorStyle();
		return currentFilter.hasColorRules();
	}
	static String getStringValue(){
		if (currentFilter == null) currentFilter = new IndicatorStyle();
		return currentFilter.toString();
	}

	/**
	 * Reparses the existing filter in place, so holders of the object from getFilter see the new
	 * rules.
	 */
	static void setFilterText(String text){
		if (currentFilter != null) currentFilter.parse(text);
		else currentFilter = new IndicatorStyle(text);
	}

	static void enablePersistence(boolean b) {
		persistEnabled = b;
	}
	/**
	 * Deletes every Tmt*.db file in the app directory only when persistence is on and
	 * UiUtils.isCacheValid() is false; exceptions are swallowed.
	 */
	static void purgeFiles() {
		try {
			if (!persistEnabled || UiUtils.isCacheValid()) return;
			File dir = new File(UiUtils.getAppFile("")); //just the app dir
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for(int i=0; i<files.length; i++) {
					String name = files[i].getName();
					if (!name.startsWith("Tmt") || !name.endsWith(".db")) continue;
					files[i].delete();
				}
			}
		}
		catch (Exception ex) {;}
	}
	static void clearCache() {
		try {
			if (!persistEnabled) return;
			File dir = new File(UiUtils.getAppFile("")); //just the app dir
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for(int i=0; i<files.length; i++) {
					String name = files[i].getName();
					if (!name.startsWith("Tmt") || !name.endsWith(".db")) continue;
					files[i].delete();
				}
			}
		}
		catch (Exception ex) {;}
	}

	/**
	 * Returns false when persistence is off, an argument is null or an exception occurs, else the
	 * result of UiUtils.writeAppFile.
	 */
	static boolean writeRecords(String forDate, ArrayList srcRecords){
		//internal disk cache writer running in separate thread
		boolean status = false;
		if (!persistEnabled) return false;
		try {
			if (forDate == null || srcRecords == null) return status;
			int at = 0;
			int num = srcRecords.size();
			// A 4-byte count plus 16 bytes per record (num<<4 is num*16): hour, minute, second one
			// byte each, two codes of two bytes, price and volume of four bytes, side one byte;
			// three records take 4+48 = 52 bytes.
			byte[] buffer = new byte[4+(num<<4)];
			//record count first, then 16 bytes per record
			UiUtils.copyBytes(buffer, 0, BinaryUtils.intToBytes(srcRecords.size(), true));
			at+=4;
			for (int j=0; j<num; j++) {
				Trade rec = (Trade)srcRecords.get(j);
				buffer[at] = rec.hour;
				at+=1;
				buffer[at] = rec.minute;
				at+=1;
				buffer[at] = rec.second;
				at+=1;
				// The cursor advances two bytes per code, matching the readShortLe reads in
				// loadRecords.
				UiUtils.copyBytes(buffer, at, BinaryUtils.intToBytes((int)rec.buyerCode, true));
				at+=2;
				UiUtils.copyBytes(buffer, at, BinaryUtils.intToBytes((int)rec.sellerCode, true));
				at+=2;
				UiUtils.copyBytes(buffer, at, BinaryUtils.floatToBytes(rec.price, true));
				at+=4;
				UiUtils.copyBytes(buffer, at, BinaryUtils.floatToBytes(rec.volume, true));
				at+=4;
				buffer[at] = rec.side;
				at+=1;
			}
			String fileName = String.format("Tmt-%s.db", forDate);
			status = UiUtils.writeAppFile(fileName, buffer);
		}
		catch (Exception ex) {status = false;}
		return status;
	}
	/**
	 * Parses the writeRecords layout; yields null when persistence is off, the file is missing or
	 * under two bytes, the count is not positive, or reading fails, for example past the end of a
	 * short file.
	 */
	private static ArrayList loadRecords(String forDate) {
		//internal disk cache loader
		if (!persistEnabled) return null;
		//if record already in memory, just return it
		if (cache!=null && cache.containsKey(forDate)) return (ArrayList)cache.get(forDate);
		ArrayList list = null;
		try {
			//read file content, if any
			String fileName = String.format("Tmt-%s.db", forDate);
			byte[] buffer = UiUtils.readFile(fileName);
			if (buffer == null || buffer.length < 2) return list;
			int at = 0;
			//get vector length
			int num = BinaryUtils.readIntLe(buffer, 0);
			at+=4;
			//position on first byte of data
			if (num <= 0) return list;
			list = new ArrayList(num);
			for (int j=0; j<num; j++) {
				Trade rec = new Trade();
				rec.id = j+1;
				rec.hour = buffer[at];
				at+=1;
				rec.minute = buffer[at];
				at+=1;
				rec.second = buffer[at];
				at+=1;
				rec.buyerCode = (short)BinaryUtils.readShortLe(buffer, at);
				at+=2;
				rec.sellerCode = (short)BinaryUtils.readShortLe(buffer, at);
				at+=2;
				rec.price = BinaryUtils.readFloatLe(buffer, at);
				at+=4;
				rec.volume = BinaryUtils.readFloatLe(buffer, at);
				at+=4;
				rec.side = buffer[at];
				at+=1;
				// A side above 2 rejects the whole file, so nothing is cached.
				if (rec.side > 2) {
					//validation failed, abort load and return null
					return null;
				}
				list.add(rec);
			}
			//load into memory cache as well, without queueing it for writing
			storeRecords(forDate, list, false);
		}
		catch (Exception ex) {list = null;}
		return list;
	}
	/**
	 * Emptying each list first also empties lists already handed out, such as entries from
	 * getRecords or an unfiltered query.
	 */
	static void clear(){
		//clears both internal cache and label data
		if (labels != null) labels.clear();
		if (cache != null) {
			//first, empty lists individually
			Enumeration e = cache.keys();
			while (e.hasMoreElements()) {
				String current = (String)e.nextElement();
				ArrayList list;
				if ((list = (ArrayList)cache.get(current)) != null) list.clear();
			}
			cache.clear();
		}
		labels = null;
		cache = null;
	}
	/**
	 * Returns the cached list object itself, not a copy; null when the date is unknown.
	 */
	static ArrayList getRecords(String forDate) {
		//retrieve unfiltered records from memory cache, or disk cache
		ArrayList temp = null;
		if (cache!=null && cache.containsKey(forDate)) temp = (ArrayList) cache.get(forDate);
		if (temp == null && persistEnabled) temp = loadRecords(forDate);
		return temp;
	}
	static SeriesData2 query(String date){
		return query(date, currentFilter);
	}
	static SeriesData2 query(String date, IndicatorStyle filter) {
		//retrieve filtered records, and return new SeriesData2 object
		SeriesData2 tData = new SeriesData2();
		if (cache!=null && cache.containsKey(date)) tData.entries = (ArrayList)cache.get(date);
		if (tData.entries == null && persistEnabled) tData.entries = loadRecords(date);
		// Filtering runs only if a range mode, a minimum volume above 1, the reversed rule or a
		// code list is set; otherwise entries stays the cached list.
		if (filter != null && (filter.extraA > 0  ||
				filter.period > 1 || filter.reversed || filter.getValueCount() > 0)){
			ArrayList temp = tData.entries;
			if (temp != null && temp.size() > 0) {
				ArrayList dst = new ArrayList(temp.size());
				boolean hasValues = (filter.getValueCount() > 0);
				int tSize = -1, nSize = -1, matched = 0;
				// Each range mode computes its bound once. Mode 1: last trade at 10:30:00 (37800
				// s) and extraB 15 give tSize 36900, keeping trades from 10:15:00. Mode 2: 100
				// trades and extraB 10 give nSize 90, keeping indexes 90..99.
				if (filter.extraA == 1) {
					//last N mins
					Trade last = (Trade)temp.get(temp.size()-1);
					tSize = last.getTimeInSeconds() - (filter.extraB * 60);
				}
				else if (filter.extraA == 2) {
					//last N matches
					nSize = temp.size() - filter.extraB;
				}
				else if (filter.extraA == 3) {
					//first N mins
					Trade first = (Trade)temp.get(0);
					tSize = first.getTimeInSeconds() + (filter.extraB * 60);
				}
				else if (filter.extraA == 4) {
					//first N matches
					nSize = filter.extraB;
				}
				else if (filter.extraA == 5) {
					//minute range relative to a date based offset
					tSize = MarginSchedule.getMinMargin(date, UiUtils.getToday());
				}
				// Surviving Trade objects are shared with the cache; only the list is new.
				for (int j=0; j<temp.size(); j++) {
					Trade rec = (Trade)temp.get(j);
					matched = 1;
					if (filter.extraA > 0){
						if (filter.extraA == 1){
							matched = 0;
							if (rec.getTimeInSeconds() >= tSize) matched = 1;
						}
						else if (filter.extraA == 2) {
							matched = 0;
							if (j >= nSize) matched = 1;
						}
						else if (filter.extraA == 3) {
							matched = 0;
							if (rec.getTimeInSeconds() <= tSize) matched = 1;
						}
						else if (filter.extraA == 4) {
							matched = 0;
							if (j < nSize) matched = 1;
						}
						else if (filter.extraA == 5) {
							matched = 0;
							// Minutes of day minus the offset must fall in extraB..extraC
							// inclusive; offset 540 and range 0..30 keep 09:00 through 09:30.
							int mins = rec.hour * 60 + rec.minute;
							if ((mins - tSize) >= filter.extraB && (mins - tSize) <= filter.extraC) matched = 1;
						}
						else {
							//match index range
							matched = 0;
							// Other positive modes keep 1-based positions extraB..extraC; 5 and 10
							// keep indexes 4..9.
							if (j + 1 >= filter.extraB && j < filter.extraC) matched = 1;
						}
					}
					if (matched == 0) rec = null;
					if (rec == null) continue;
					//check vol filter
					if (rec.volume < filter.period) rec = null;
					//check if buyer == seller
					else if (filter.reversed && rec.buyerCode == rec.sellerCode) rec = null;
					//check lookup value filter
					else if (hasValues) {
						Integer sCode = new Integer(rec.sellerCode);
						Integer bCode = new Integer(rec.buyerCode);
						if (!filter.getValues().contains(sCode)) {
							if (!filter.getValues().contains(bCode)) {
								rec = null;
							}
						}
					}
					//if still ok, add to filtered list
					if (rec != null) dst.add(rec);
				}
				temp = dst;
			}
			//save filtered list into tData
			tData.entries = temp;
		}
		//calculate index for filtered data set
		ArrayList temp;
		if ((temp = tData.entries) != null) {
			// byName maps each code to a PriceInterval; byTime is keyed by price.
			Hashtable byName = new Hashtable();
			Hashtable byTime = new Hashtable();
			tData.byName = byName;
			tData.byTime = byTime;
			float ovAll = 0.0f, downVol = 0.0f, upVol = 0.0f, close = 0.0f;
			//get reference price for direction estimation
			StockQuote q = null;
			// The previous close seeds the reference price; after each trade the reference becomes
			// that trade's price.
			if ((q = HistoryCache.getInstrument(date)) != null){
				close = q.previousFinal;
			}
			for (int j=0; j<temp.size(); j++){
				Trade rec = (Trade)temp.get(j);
				float vol = rec.volume;
				vol *= rec.price;
				ovAll += vol;
				Integer sell = new Integer(rec.sellerCode);
				Integer buy = new Integer(rec.buyerCode);
				PriceInterval tStats;
				PriceInterval sStats;
				if (byName.containsKey(sell)) sStats = (PriceInterval)byName.get(sell);
				else {
					sStats = new PriceInterval();
					byName.put(sell,sStats);
				}
				if (byName.containsKey(buy)) tStats = (PriceInterval)byName.get(buy);
				else {
					tStats = new PriceInterval();
					byName.put(buy,tStats);
				}
				// Seller entries accumulate count, turnover (volume times price) and volume in
				// startIndex, lowMove and low; buyer entries use endIndex, highMove and high.
				sStats.setStartIndex(sStats.getStartIndex() + 1);
				tStats.setEndIndex(tStats.getEndIndex() + 1);
				sStats.setLowMove(sStats.getLowMove() + vol);
				tStats.setHighMove(tStats.getHighMove() + vol);
				sStats.setLow(sStats.getLow() + rec.volume);
				tStats.setHigh(tStats.getHigh() + rec.volume);
				//calculate if needed buy/sell attributes
				if (rec.side == 0 && close > 0){
					if (rec.price > close) rec.side = 1;
					else if (rec.price < close) rec.side = 2;
				}
				close = rec.price;
				Rectangle2 p;
				Float flKey = new Float(rec.price);
				if (byTime.containsKey(flKey))
					p = (Rectangle2)byTime.get(flKey);
				else {
					p = new Rectangle2();
					p.width = rec.price;
					byTime.put(flKey, p);
				}
				// Per price, height totals volume, positionY side-1 volume and positionX side-2
				// volume.
				p.height += rec.volume;
				if (rec.side == 1) {
					upVol += vol;
					p.positionY += rec.volume;
				}
				else if (rec.side == 2) {
					downVol += vol;
					p.positionX += rec.volume;
				}
			}
			float tVol = downVol + upVol;
			// Share of signed turnover on side 1: 300 up and 100 down give 75; unset when no trade
			// has a side.
			if (tVol != 0) tData.maxValue = (upVol/tVol)*100.0f;
			//finalize by name tables' base values
			Enumeration e;
			for (e = byName.keys(); e.hasMoreElements();){
				Integer key = (Integer)e.nextElement();
				PriceInterval stats;
				if ((stats = (PriceInterval)byName.get(key)) != null) stats.setBase(ovAll);
			}
		}
		if (filter.enabled) tData.entries = mergeDuplicates(tData.entries);
		return tData;
	}
	static float getLastValue(String forDate) {
		//returns last known closing value for direction estimation
		float value = 0.0f;
		if (lastValues!=null && lastValues.containsKey(forDate)) value = ((Float)lastValues.get(forDate)).floatValue();
		return value;
	}
	static void putRecords(String forDate, ArrayList fullList) {
		//wrapper method, restricting access to storeRecord for internal use only
		storeRecords(forDate, fullList, true);
	}
	/**
	 * With checkExisting false an existing list is replaced and nothing is queued; with true the
	 * batch is appended.
	 */
	private static void storeRecords(String forDate, ArrayList fullList, boolean checkExisting) {
		//stores data into memory and disk cache
		if (lastValues == null) lastValues = new Hashtable();
		if (fullList!=null && fullList.size()>0) {
			Trade rec = (Trade)fullList.get(fullList.size()-1);
			//save last entry's price in values table
			lastValues.put(forDate, new Float(rec.price));
		}
		// A new date stores the caller's list object itself; Hashtable rejects a null list here.
		if (cache == null) cache = new Hashtable();
		if (!cache.containsKey(forDate)) {
			//just copy entire array list
			cache.put(forDate, fullList);
		}
		else {
			//append to last entry value
			ArrayList list = (ArrayList)cache.get(forDate);
			if (list == null) {
				//just copy entire array list
				cache.put(forDate, fullList);
			}
			else if (fullList != null && fullList.size() > 0) {
				if (!checkExisting) list.clear();
				//if cache busting occured, here's the place.
				if (list.size() > 0) {
					Trade recA = (Trade)fullList.get(fullList.size()-1);
					Trade recB = (Trade)list.get(list.size()-1);
					//check cache busting based on timestamp comparison
					int secsA = (recA.hour * 3600) + (recA.minute * 60) + recA.second;
					int secsB = (recB.hour * 3600) + (recB.minute * 60) + recB.second;
					// A batch ending earlier than the cached list starts over: cached end 15:59:50
					// (57590 s) and batch end 09:01:00 (32460 s) clear the old list. Equal or
					// later times append without removing overlap.
					if (secsA < secsB) {
						//only if time stamp is actually lower in value
						list.clear();
					}
				}
				list.addAll(fullList);
			}
			else checkExisting = false;
		}
		if (persistEnabled && checkExisting) {
			//add date of entry to dirty string cache keys.
			//that's accessed by writer thread
			if (!pendingKeys.contains(forDate)){
				synchronized (pendingKeys) {pendingKeys.add(forDate);}
			}
		}
	}
	static Hashtable getLabels(){
		return labels;
	}
	static void setLabels(Hashtable val){
		labels = val;
	}
	static String getLabel(int code){
		String label = "";
		if (labels != null) {
			Integer c = new Integer(code);
			if (labels.containsKey(c)){
				label = ((CodedEntry)labels.get(c)).label;
			}
		}
		return label;
	}
	/**
	 * Merges neighbouring trades with equal price and time sharing the buyer or seller code:
	 * volumes add and a differing code becomes 0. Buyer 5/seller 7 volume 100 then buyer 5/seller
	 * 9 volume 50 give buyer 5, seller 0, volume 150. Output holds copies renumbered 1..n; null or
	 * empty input is returned as is.
	 */
	private static ArrayList mergeDuplicates(ArrayList sort) {
		if (sort!=null && sort.size()>0) {
			ArrayList dst = new ArrayList(sort.size());
			Trade prev = null;
			for (int i=0; i<sort.size(); i++) {
				boolean same = prev != null;
				Trade temp = (Trade)sort.get(i);
				if (prev != null) {
					if (prev.price != temp.price) same = false;
					else if (prev.second != temp.second) same = false;
					else if (prev.minute != temp.minute) same = false;
					else if (prev.hour != temp.hour) same = false;
					else if (prev.buyerCode != temp.buyerCode && prev.sellerCode != temp.sellerCode) same = false;
					//now do the merge...
					if (same)
					{
						prev.volume += temp.volume;
						if (prev.sellerCode != temp.sellerCode) prev.sellerCode = 0;
						if (prev.buyerCode != temp.buyerCode) prev.buyerCode = 0;
					}
					else prev = temp.copy();
				}
				else prev = temp.copy();
				if (!same) {
					dst.add(prev);
					prev.id = dst.size();
				}
			}
			return dst;
		}
		return sort;
	}
}
