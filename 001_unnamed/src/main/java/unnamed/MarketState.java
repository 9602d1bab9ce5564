/*
 * Keeps the shared order, position and session state of the trading client in static fields, so
 * every caller reads and changes the same data. Setting either order list rebuilds the symbol
 * label lists, the blended list and two per-symbol summary tables, then raises listsChanged and
 * needsRefresh. buildAggregates rebuilds a filtered summary table only when the filter or
 * needsRefresh calls for it. refreshValues copies the latest prices from HistoryCache into
 * positions and summaries, and pollers read the change flags through the consume methods, which
 * reset them. setLoggedIn(true) reads marketProvider to choose the poll interval, so setMode must
 * run before it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Market state manager.
 * All state is globally accessible as static fields.
 */
final class MarketState {

	// Provider code of the simulator.
	private static int originCode = 99;

	// Orders of the primary list.
	private static ArrayList primaryOrders = new ArrayList();

	// Secondary orders followed by the filled primary orders.
	private static ArrayList blendedFills = new ArrayList();

	// Orders of the secondary list.
	private static ArrayList secondaryOrders = new ArrayList();

	// Sorted symbol labels of the primary, blended and secondary lists.
	private static ArrayList primaryLabels = new ArrayList();
	private static ArrayList blendedLabels = new ArrayList();
	private static ArrayList secondaryLabels = new ArrayList();

	// Position registry keyed by symbol.
	private static Hashtable openPositions = new Hashtable();

	// Cached aggregate calculations built from the active filter set.
	private static Hashtable cachedSummaries = new Hashtable();

	// Per-symbol summaries of the filled primary orders.
	private static Hashtable primaryFills = new Hashtable();

	// Per-symbol summaries of the filled orders of both lists.
	private static Hashtable orderSummaries = new Hashtable();

	// Automatic orders.
	private static ArrayList autoOrders = new ArrayList();
	/**
	 * ChangeListeners notified in registration order by fireOrderListChanged, setAutoOrders and
	 * setSecondaryOrders; no method removes one.
	 */
	private static ArrayList listeners = new ArrayList();

	/**
	 * Display names of the chart entries that the automatic orders refer to, rebuilt by
	 * setAutoOrders.
	 */
	private static HashSet autoSymbols = new HashSet();

	// Client order ids already reported as fully executed.
	private static HashSet executedKeys = new HashSet();

	// Realized profit totals.
	private static float primaryRealized = 0.0F;

	/**
	 * Sum of realized profit over orderSummaries, recomputed by rebuildAllAggregates;
	 * primaryRealized is the matching sum over primaryFills.
	 */
	private static float fillsRealized = 0.0F;

	// ===== Profile Configuration =====
	private static TradeSetup tradeConfig = null;

	// ===== Filter State =====
	// Last applied trade query view.
	private static int cachedFilterScope = -1;

	/**
	 * The symbol, period and scope of the last buildAggregates call form its cache key; null means
	 * that filter was absent.
	 */
	private static String cachedFilterSymbol = null;

	private static Calendar queryPeriodStart = null;

	private static Calendar queryPeriodEnd = null;

	// ===== Session / UI Flags =====
	private static int marketProvider = -1;

	/**
	 * Appended to the session label for providers 0 and 10.
	 */
	private static String providerRefCode = null;

	private static boolean sessionReady = false;

	/**
	 * Set when either order list is replaced; consumeListsChanged reads it and resets it.
	 */
	private static boolean listsChanged = false;

	private static boolean automationEnabled = false;

	/**
	 * Set by refreshValues when a position or cached-summary price moves; consumePriceChanged
	 * reads it and resets it.
	 */
	private static boolean pricesChanged = false;

	/**
	 * Forces the next buildAggregates call to rebuild even when its filter matches the cached one.
	 */
	private static boolean needsRefresh = false;

	// Skips the execution sound on the first order update after login.
	private static boolean suppressAlerts = false;

	/**
	 * Its code is added to getPositionNames even without an open position; cleared on logout.
	 */
	private static Asset monitoredAsset = null;

	/**
	 * Mapped to a message by getErrorMessage; only 1, 2 and 3 have text.
	 */
	private static int errorCode = 0;

	private static int keyCode = -1;

	// ===== Refresh Lifecycle =====
	private static int restInterval = 3000;

	/**
	 * Time of the last markRefreshTime call in milliseconds; 0 means none is pending in
	 * getRefreshDelay.
	 */
	private static long lastUpdate = 0L;

	/**
	 * Replaces any current profile with a new TradeSetup built from the label.
	 */
	static void createSession(String label) {
		tradeConfig = new TradeSetup(label);
	}

	static String getStringValue() {
		String result = "";

		if(tradeConfig != null) {
			result = tradeConfig.toString();
		}
		return result;
	}

	static TradeSetup getSession() {
		return tradeConfig;
	}

	static void setSession(TradeSetup session) {
		tradeConfig = session;
	}

	/**
	 * Providers 0 and 10 give the same prefixed label with providerRefCode, and 99 gives the
	 * simulator label. Any other provider, or a session that is not ready, gives an empty string.
	 */
	static String getSessionLabel() {
		if(sessionReady) {
			if(marketProvider == 0) {
				return String.format("XP/%s", providerRefCode);
			}
			else if(marketProvider == 10) {
				return String.format("XP/%s", providerRefCode);
			}
			else if(marketProvider == 99) {
				return "Simulador";
			}
		}
		return "";
	}

	static boolean isLoggedIn() {
		return sessionReady;
	}

	static void setLoggedIn(boolean value) {
		sessionReady = value;

		// Logout resets the provider, key code, asset, automation and alert flags, and forgets
		// which orders were already reported as executed. As a result the next login can announce
		// them again.
		if(!sessionReady) {
			monitoredAsset = null;

			keyCode = -1;
			marketProvider = -1;

			sessionReady = false;
			automationEnabled = false;

			suppressAlerts = false;

			executedKeys.clear();

			return;
		}

		// Login arms suppressAlerts so that the first setOrders records the orders that are
		// already executed without playing the sound.
		suppressAlerts = true;

		// Provider 0 polls every 3000 ms and any other provider every 250 ms. Since logout sets
		// marketProvider to -1, the mode must be set again before this call.
		if(marketProvider == 0) {
			restInterval = 3000;

			return;
		}
		restInterval = 250;
	}

	static boolean isTradingEnabled() {
		return automationEnabled;
	}

	static void setTradingEnabled(boolean value) {
		automationEnabled = value;
	}

	static boolean isConfirmOrders() {
		if(tradeConfig != null) {
			return tradeConfig.confirmOrders;
		}
		return false;
	}

	static void setConfirmOrders(boolean value) {
		if(tradeConfig != null) {
			tradeConfig.confirmOrders = value;
		}
	}

	/**
	 * The order sound is backed by the profile's orderSound flag. It is false when no profile is set.
	 */
	static boolean isOrderSound() {
		if(tradeConfig != null) {
			return tradeConfig.orderSound;
		}
		return false;
	}

	static void setOrderSound(boolean value) {
		if(tradeConfig != null) {
			tradeConfig.orderSound = value;
		}
	}

	static float getStopSpread(Asset asset) {
		float	result;

		result = 1.0f;

		// Assets of kind 5 use futuresStopSpread. Every other kind, and a null asset, uses
		// stocksStopSpread. Without a profile the result is 1.0.
		if((asset != null) && (asset.kind == 5)) {
			if(tradeConfig != null) {
				result = tradeConfig.futuresStopSpread;
			}
		}
		else {
			if(tradeConfig != null) {
				result = tradeConfig.stocksStopSpread;
			}
		}
		return result;
	}

	static float getStocksStopSpread() {
		if(tradeConfig != null) {
			return tradeConfig.stocksStopSpread;
		}
		return 1.0f;
	}

	static void setStocksStopSpread(float v) {
		if(tradeConfig != null) {
			tradeConfig.stocksStopSpread = v;
		}
	}

	static float getFuturesStopSpread() {
		if(tradeConfig != null) {
			return tradeConfig.futuresStopSpread;
		}
		return 1.0f;
	}

	static void setFuturesStopSpread(float v) {
		if(tradeConfig != null) {
			tradeConfig.futuresStopSpread = v;
		}
	}

	static float getMaxProfit() {
		if(tradeConfig != null) {
			return tradeConfig.maxProfit;
		}
		return 0.0f;
	}

	static void setMaxProfit(float v) {
		if(tradeConfig != null) {
			tradeConfig.maxProfit = v;
		}
	}

	static float getMaxLoss() {
		if(tradeConfig != null) {
			return tradeConfig.maxLoss;
		}
		return 0.0f;
	}

	static void setMaxLoss(float v) {
		if(tradeConfig != null) {
			tradeConfig.maxLoss = v;
		}
	}

	/**
	 * Returns true only when a positive max loss is set, primaryRealized has reached -maxLoss, and
	 * the symbol has no position with a nonzero buyQuantity. Example: maxLoss 500 gives the limit
	 * -500; primaryRealized -620 passes, -300 does not. With maxLoss 0 the limit is not below
	 * zero, so the result is false.
	 */
	static boolean isOrderEligible(Order o) {
		boolean result;
		float maxAllowedLoss;

		result = false;
		maxAllowedLoss = -MarketState.getMaxLoss();

		if((o != null) && (maxAllowedLoss < 0.0f) && (primaryRealized <= maxAllowedLoss)) {
			Position p;

			p = MarketState.getPosition(o.symbol);

			if(p != null) {
				if(Math.abs(p.buyQuantity) != 0.0f) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Read-and-reset, so each change is reported to a single poll.
	 */
	static boolean consumeListsChanged() {
		boolean modified;

		modified = listsChanged;
		listsChanged = false;

		return modified;
	}

	static void setListsChanged(boolean value) {
		listsChanged = value;
	}

	static boolean consumePriceChanged() {
		boolean modified;

		modified = pricesChanged;
		pricesChanged = false;

		return modified;
	}

	static void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Empties only the collections; the flags, profile, realized totals and filter cache key stay
	 * as they were. Exceptions are swallowed.
	 */
	static void clear() {
		try {
			primaryOrders.clear();
			autoOrders.clear();
			blendedFills.clear();
			secondaryOrders.clear();
			primaryLabels.clear();
			blendedLabels.clear();
			secondaryLabels.clear();
			autoSymbols.clear();

			openPositions.clear();
			cachedSummaries.clear();
			primaryFills.clear();
			orderSummaries.clear();
		}
		catch(Exception e) {

		}
	}

	static int getMode() {
		return marketProvider;
	}

	static void setMode(int value) {
		marketProvider = value;
	}

	/**
	 * For 5 s after markRefreshTime the result is restInterval, and after that lastUpdate is reset
	 * to 0. Otherwise a valid MarginSchedule gives restInterval, the simulator provider 99 gives
	 * 300000 ms and every other provider gives 5000 ms. Example: provider 0, a call 2 s after
	 * markRefreshTime returns 3000.
	 */
	static int getRefreshDelay() {
		if(lastUpdate > 0L) {
			if((System.currentTimeMillis() - lastUpdate) < 5000L) {
				return restInterval;
			}
			lastUpdate = 0L;
		}
		if(MarginSchedule.isValid()) {
			return restInterval;
		}
		if(marketProvider == originCode) {
			return 5 * 60 * 1000;
		}
		return 5000;
	}

	static void markRefreshTime() {
		lastUpdate = System.currentTimeMillis();
	}

	static boolean isAvailable() {
		return true;
	}

	static String getSessionTag() {
		return providerRefCode;
	}

	static void setSessionTag(String value) {
		providerRefCode = value;
	}

	static void reserved(String value) { }

	static ArrayList getOrders() {
		return primaryOrders;
	}

	/**
	 * The given list is stored as is and all derived lists and tables are rebuilt from it. Unlike
	 * setSecondaryOrders, this does not notify listeners; fireOrderListChanged does that.
	 */
	static void setOrders(ArrayList list) {
		primaryOrders = list;

		rebuildOrderLists();
		rebuildPrimaryAggregates();
		rebuildAllAggregates();

		listsChanged = true;
		needsRefresh = true;

		// An order counts as newly executed when its filledQuantity is positive, equals its
		// quantity and its clientOrderId is not yet in executedKeys. The sound plays at most once
		// per call, on the first such order. Example: two orders complete together, so one sound
		// plays and both ids are stored. suppressAlerts is cleared only while the order sound is
		// on.
		if(isOrderSound()) {
			if((primaryOrders != null) && (primaryOrders.size() > 0)) {
				int count = 0;

				for(int i = 0; i < primaryOrders.size(); i++) {
					Order o = (Order)primaryOrders.get(i);

					if((o.filledQuantity > 0) && (o.quantity == o.filledQuantity)) {
						if(!executedKeys.contains(o.clientOrderId)) {
							if((count == 0) && (!suppressAlerts)) {
								UiUtils.notifyInBackground(null, "ordemexec.wav", 1, 0);
							}
							executedKeys.add(o.clientOrderId);

							count++;
						}
					}
				}
			}
			suppressAlerts = false;
		}
	}

	/**
	 * The event source string tells listeners whether the list contents changed
	 * ("OrderList_changed") or only need a redraw ("OrderList").
	 */
	static void fireOrderListChanged(boolean changed) {
		if((listeners != null) && (listeners.size() > 0)) {
			ChangeEvent event;

			if(changed) {
				event = new ChangeEvent("OrderList_changed");
			}
			else {
				event = new ChangeEvent("OrderList");
			}
			for(int i = 0; i < listeners.size(); i++) {
				((ChangeListener)listeners.get(i)).stateChanged(event);
			}
		}
	}

	static ArrayList getAutoOrders() {
		return autoOrders;
	}

	/**
	 * Stores the list, then rebuilds autoSymbols by looking up each order's orderKey in DataStore.
	 * Orders with no matching entry are skipped. Listeners then receive an "OrderAuto" event.
	 */
	static void setAutoOrders(ArrayList list) {
		autoOrders = list;

		autoSymbols.clear();

		if((autoOrders != null) && (autoOrders.size() > 0)) {
			for(int i = 0; i < autoOrders.size(); i++) {
				AlarmOrder ao = (AlarmOrder)autoOrders.get(i);

				ChartSpec spec = DataStore.findEntryById(ao.orderKey);
				if(spec != null) {
					autoSymbols.add(AssetCatalog.getDisplayName(spec.name));
				}
			}
		}
		if((listeners != null) && (listeners.size() > 0)) {
			ChangeEvent event = new ChangeEvent("OrderAuto");

			for(int i = 0; i < listeners.size(); i++) {
				((ChangeListener)listeners.get(i)).stateChanged(event);
			}
		}
	}

	/**
	 * blendedFills holds the secondary orders plus the filled primary orders, so it is longer
	 * whenever any primary order is filled. Example: 3 secondary orders and 2 filled primary
	 * orders give the 5-element blended list; with no filled orders both have 3 and the secondary
	 * list is returned.
	 */
	static ArrayList getMergedOrders() {
		if(blendedFills.size() > secondaryOrders.size()) {
			return blendedFills;
		}
		return secondaryOrders;
	}

	static void setSecondaryOrders(ArrayList x) {
		secondaryOrders = x;

		rebuildOrderLists();
		rebuildPrimaryAggregates();
		rebuildAllAggregates();

		listsChanged = true;
		needsRefresh = true;

		if((listeners != null) && (listeners.size() > 0)) {
			ChangeEvent event = new ChangeEvent("OrderList");

			for(int i = 0; i < listeners.size(); i++) {
				((ChangeListener)listeners.get(i)).stateChanged(event);
			}
		}
	}

	static Hashtable getPositions() {
		return openPositions;
	}

	/**
	 * Stores the table, then refreshValues puts current prices into the new positions.
	 */
	static void setPositions(Hashtable positions) {
		openPositions = positions;

		refreshValues();
	}

	static Position getPosition(String symbol) {
		Position result = null;

		if((openPositions != null) && openPositions.containsKey(symbol)) {
			result = (Position)openPositions.get(symbol);
		}
		return result;
	}

	/**
	 * primaryOnly picks the summaries of the primary list alone; otherwise both lists count.
	 * Returns null for an unknown symbol.
	 */
	static AverageCost getAggregate(String symbol, boolean primaryOnly) {
		AverageCost s = null;

		if(primaryOnly) {
			if((primaryFills != null) && primaryFills.containsKey(symbol)) {
				s = (AverageCost)primaryFills.get(symbol);
			}
		}
		else {
			if((orderSummaries != null) && orderSummaries.containsKey(symbol)) {
				s = (AverageCost)orderSummaries.get(symbol);
			}
		}
		return s;
	}

	/**
	 * The same table object is cleared and refilled on each rebuild, so a caller that holds the
	 * returned table sees later rebuilds.
	 */
	static Hashtable buildAggregates(String symbol, Calendar startDate, Calendar endDate, int filterType) {
		int invalid = 0;

		// Any change of scope, symbol, start or end, including null against non-null, makes the
		// cache invalid; Calendar.equals compares the whole instance.
		if(filterType == cachedFilterScope) {
			if(((symbol == null) && (cachedFilterSymbol != null))
					|| ((symbol != null) && (cachedFilterSymbol == null))
					|| ((symbol != null) && (cachedFilterSymbol != null) && !symbol.equals(cachedFilterSymbol))) {
				invalid = 1;
			}
			else if(((startDate == null) && (queryPeriodStart != null))
					|| ((startDate != null) && (queryPeriodStart == null))
					|| ((startDate != null) && (queryPeriodStart != null) && !startDate.equals(queryPeriodStart))) {
				invalid = 1;
			}
			else if(((endDate == null) && (queryPeriodEnd != null))
					|| ((endDate != null) && (queryPeriodEnd == null))
					|| ((endDate != null) && (queryPeriodEnd != null) && !endDate.equals(queryPeriodEnd))) {
				invalid = 1;
			}
		}
		else {
			invalid = 1;
		}
		// Example: a repeated call with the same scope, symbol and dates, after no order list was
		// set, returns the cached table unchanged.
		if((invalid == 0) && !needsRefresh) {
			return cachedSummaries;
		}
		cachedSummaries.clear();

		cachedFilterSymbol = symbol;
		queryPeriodStart = startDate;
		queryPeriodEnd = endDate;
		cachedFilterScope = filterType;

		needsRefresh = false;

		ArrayList fills = null;

		// Secondary orders come first, then primary orders, and the merged copy is sorted by
		// Order's natural order, so addTrade sees trades in that order.
		if((secondaryOrders != null) && (secondaryOrders.size() > 0)) {
			fills = new ArrayList(secondaryOrders);
		}
		if((primaryOrders != null) && (primaryOrders.size() > 0)) {
			if(fills == null) {
				fills = new ArrayList(primaryOrders);
			}
			else {
				fills.addAll(primaryOrders);
			}
		}
		if((fills != null) && (fills.size() > 0)) {
			Collections.sort(fills);

			for(int n = 0; n < fills.size(); n++) {
				boolean matches = true;

				Order order = (Order)fills.get(n);

				if(order.filledQuantity > 0) {
					if(!AssetCatalog.matchesType(order.symbol, filterType)) {
						matches = false;
					}
					if(matches && (symbol != null)) {
						if(!order.symbol.equals(symbol)) {
							matches = false;
						}
					}
					// The start date is inclusive and the end date is exclusive: an order dated
					// exactly at endDate is dropped, one dated exactly at startDate is kept.
					if(matches && (startDate != null) && (endDate != null)) {
						if(order.orderDate.compareTo(startDate) >= 0) {
							if(order.orderDate.compareTo(endDate) >= 0) {
								matches = false;
							}
						}
						else {
							matches = false;
						}
					}
					else if(matches && (startDate != null) && (endDate == null)) {
						if(order.orderDate.compareTo(startDate) < 0) {
							matches = false;
						}
					}
					else if(matches && (startDate == null) && (endDate != null)) {
						if(order.orderDate.compareTo(endDate) >= 0) {
							matches = false;
						}
					}
					if(matches) {
						AverageCost s;

						if(cachedSummaries.containsKey(order.symbol)) {
							s = (AverageCost)cachedSummaries.get(order.symbol);
						}
						else {
							s = new AverageCost();

							s.ticker = order.symbol;

							cachedSummaries.put(order.symbol, s);
						}
						if(s != null) {
							s.addTrade(order);
						}
					}
				}
			}
		}
		// Fills in current prices on the freshly built summaries.
		refreshValues();

		return cachedSummaries;
	}

	static ArrayList getOrderNames() {
		return primaryLabels;
	}

	static ArrayList getMergedNames() {
		if(blendedLabels.size() > secondaryLabels.size()) {
			return blendedLabels;
		}
		return secondaryLabels;
	}

	static void setCurrentInstrument(Asset asset) {
		monitoredAsset = asset;
	}

	/**
	 * Position keys come in Hashtable enumeration order, so the list is not sorted.
	 */
	static ArrayList getPositionNames() {
		ArrayList result = new ArrayList();

		if((openPositions != null) && (openPositions.size() > 0)) {
			Enumeration en = openPositions.keys();

			while(en.hasMoreElements()) {
				String n = (String)en.nextElement();

				result.add(n);
			}
		}
		if(monitoredAsset != null) {
			if(!result.contains(monitoredAsset.code)) {
				result.add(monitoredAsset.code);
			}
		}
		return result;
	}

	/**
	 * Unlike autoSymbols, this returns raw entry names, deduplicated and sorted; the result is
	 * empty when there are no automatic orders.
	 */
	static ArrayList getAutoSymbols() {
		ArrayList v = new ArrayList();

		if((autoOrders != null) && (autoOrders.size() > 0)) {
			for(int i = 0; i < autoOrders.size(); i++) {
				AlarmOrder ao = (AlarmOrder)autoOrders.get(i);

				ChartSpec spec = DataStore.findEntryById(ao.orderKey);

				if(spec != null) {
					String n = spec.name;

					if((n != null) && !v.contains(n)) {
						v.add(n);
					}
				}
			}
			Collections.sort(v);

			return v;
		}
		return v;
	}

	/**
	 * Rule names in profile order; the list is empty without a profile or rules.
	 */
	static ArrayList getSessionItemNames() {
		ArrayList result;
		TradeSetup	profile;
		ArrayList targets;

		result = new ArrayList();

		if((tradeConfig != null) && (tradeConfig.rules != null)) {
			profile = tradeConfig;
			targets = profile.rules;

			if(targets.size() > 0) {
				for(int i = 0; i < targets.size(); i++) {
					TradeRule rule = (TradeRule)targets.get(i);

					result.add(rule.name);
				}
				return result;
			}
			return result;
		}
		return result;
	}

	static void setKeyCode(int v) {
		keyCode = v;
	}

	static int getKeyCode() {
		return keyCode;
	}

	static void setErrorCode(int v) {
		errorCode = v;
	}

	/**
	 * Codes other than 1, 2 and 3 give an empty string.
	 */
	static String getErrorMessage() {
		String s = "";

		if(errorCode == 1) {
			s = "Usuário não habilitado para negociar por esta plataforma.";
		}
		else if(errorCode == 2) {
			s = "Erro ao gerar o Token de Autenticação.";
		}
		else if(errorCode == 3) {
			s = "Token de autenticação inválido.";
		}
		return s;
	}

	/**
	 * Only position and cached-summary price changes raise pricesChanged. The per-list
	 * summaries are updated without it.
	 */
	static void refreshValues() {
		if((openPositions != null) && (openPositions.size() > 0)) {
			Enumeration en = openPositions.keys();

			while(en.hasMoreElements()) {
				String n = (String)en.nextElement();
				Position p = (Position)openPositions.get(n);

				// A symbol with no cached quote keeps its old price and raises no flag.
				StockQuote lastTs = HistoryCache.getInstrument(n);
				if(lastTs != null) {
					if(p.price != lastTs.finalCapital) {
						p.price = lastTs.finalCapital;

						pricesChanged = true;
					}
				}
			}
		}
		if((cachedSummaries != null) && (cachedSummaries.size() > 0)) {
			Enumeration en = cachedSummaries.keys();

			while(en.hasMoreElements()) {
				String n = (String)en.nextElement();
				AverageCost s = (AverageCost)cachedSummaries.get(n);

				StockQuote lastTs = HistoryCache.getInstrument(n);
				if(lastTs != null) {
					if(s.price != lastTs.finalCapital) {
						s.price = lastTs.finalCapital;

						pricesChanged = true;
					}
				}
			}
		}
		if((primaryFills != null) && (primaryFills.size() > 0)) {
			Enumeration en = primaryFills.keys();

			while(en.hasMoreElements()) {
				String n = (String)en.nextElement();
				AverageCost s = (AverageCost)primaryFills.get(n);

				StockQuote lastTs = HistoryCache.getInstrument(n);
				if(lastTs != null) {
					if(s.price != lastTs.finalCapital) {
						s.price = lastTs.finalCapital;
					}
				}
			}
		}
		if((orderSummaries != null) && (orderSummaries.size() > 0)) {
			Enumeration en = orderSummaries.keys();

			while(en.hasMoreElements()) {
				String n = (String)en.nextElement();
				AverageCost s = (AverageCost)orderSummaries.get(n);

				StockQuote lastTs = HistoryCache.getInstrument(n);
				if(lastTs != null) {
					if(s.price != lastTs.finalCapital) {
						s.price = lastTs.finalCapital;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds four lists: sorted distinct secondary symbols, sorted distinct primary symbols,
	 * blendedFills, and the sorted union of secondary symbols and filled primary symbols.
	 * blendedFills holds the secondary orders followed by the filled primary orders. When no
	 * primary order is filled, blendedFills and blendedLabels stay empty, and the merged getters
	 * fall back to the secondary lists.
	 */
	private static void rebuildOrderLists() {
		secondaryLabels.clear();
		primaryLabels.clear();
		blendedFills.clear();
		blendedLabels.clear();

		if((secondaryOrders != null) && (secondaryOrders.size() > 0) && (secondaryLabels != null)) {
			secondaryLabels.clear();

			for(int i = 0; i < secondaryOrders.size(); i++) {
				Order order = (Order)secondaryOrders.get(i);
				String n = order.symbol;

				if(!secondaryLabels.contains(n)) {
					secondaryLabels.add(n);
				}
			}
			Collections.sort(secondaryLabels);
		}
		if((primaryOrders != null) && (primaryOrders.size() > 0)) {
			ArrayList filled = null;

			primaryLabels.clear();

			for(int i = 0; i < primaryOrders.size(); i++) {
				Order order = (Order)primaryOrders.get(i);
				String n = order.symbol;

				if(order.filledQuantity > 0) {
					if(filled == null) {
						filled = new ArrayList(primaryOrders.size());
					}
					filled.add(order);
				}
				if(!primaryLabels.contains(n)) {
					primaryLabels.add(n);
				}
			}
			Collections.sort(primaryLabels);

			if((filled != null) && (filled.size() > 0)) {
				if(blendedFills != null) {
					blendedFills.clear();

					if(secondaryOrders.size() > 0) {
						blendedFills.addAll(secondaryOrders);
					}
					blendedFills.addAll(filled);

					blendedLabels.clear();
					if(secondaryLabels.size() > 0) {
						blendedLabels.addAll(secondaryLabels);
					}
					for(int i = 0; i < filled.size(); i++) {
						Order order = (Order)filled.get(i);
						String n = order.symbol;

						if(!blendedLabels.contains(n)) {
							blendedLabels.add(n);
						}
					}
					Collections.sort(blendedLabels);
				}
				// Only the temporary list is cleared; blendedFills keeps its own copies of the
				// references.
				filled.clear();
			}
		}
		else {
			if(blendedFills != null) {
				blendedFills.clear();
			}
		}
	}

	/**
	 * One AverageCost per symbol over the filled primary orders, in list order without sorting,
	 * then primaryRealized is summed from them. isOrderEligible checks its loss limit against that
	 * sum.
	 */
	private static void rebuildPrimaryAggregates() {
		primaryFills.clear();
		primaryRealized = 0.0F;

		if((primaryOrders != null) && (primaryOrders.size() > 0)) {
			for(int i = 0; i < primaryOrders.size(); i++) {
				Order order = (Order)primaryOrders.get(i);

				if(order.filledQuantity > 0) {
					AverageCost s;

					if(primaryFills.containsKey(order.symbol)) {
						s = (AverageCost)primaryFills.get(order.symbol);
					}
					else {
						s = new AverageCost();

						s.ticker = order.symbol;

						primaryFills.put(order.symbol, s);
					}
					if(s != null) {
						s.addTrade(order);
					}
				}
			}
			Enumeration en = primaryFills.keys();

			while(en.hasMoreElements()) {
				AverageCost s = (AverageCost)primaryFills.get(en.nextElement());

				primaryRealized += s.getRealizedProfit();
			}
		}
	}

	/**
	 * Same build as the filtered path of buildAggregates but without filters: copies of both
	 * lists, sorted, filled orders only. Their realized profits are then summed into
	 * fillsRealized.
	 */
	private static void rebuildAllAggregates() {
		orderSummaries.clear();
		fillsRealized = 0.0F;

		ArrayList combined = null;

		if((secondaryOrders != null) && (secondaryOrders.size() > 0)) {
			combined = new ArrayList(secondaryOrders);
		}
		if((primaryOrders != null) && (primaryOrders.size() > 0)) {
			if(combined == null) {
				combined = new ArrayList(primaryOrders);
			}
			else {
				combined.addAll(primaryOrders);
			}
		}
		if((combined != null) && (combined.size() > 0)) {
			Collections.sort(combined);

			for(int i = 0; i < combined.size(); i++) {
				Order order = (Order)combined.get(i);

				if(order.filledQuantity > 0) {
					AverageCost s;
					if(orderSummaries.containsKey(order.symbol)) {
						s = (AverageCost)orderSummaries.get(order.symbol);
					}
					else {
						s = new AverageCost();

						s.ticker = order.symbol;

						orderSummaries.put(order.symbol, s);
					}
					if(s != null) {
						s.addTrade(order);
					}
				}
			}
			Enumeration en = orderSummaries.keys();

			while(en.hasMoreElements()) {
				AverageCost s = (AverageCost)orderSummaries.get(en.nextElement());

				fillsRealized += s.getRealizedProfit();
			}
		}
	}
}
