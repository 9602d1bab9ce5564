/*
 * Holds one shared, all-static store: notification settings, a list of entry ChartSpecs, dated
 * schedules, categories with a label lookup table, and rules. load parses an "@"-separated string
 * into settings, entries, categories and the last issued id, and getStringValue writes the same
 * layout back. loadSchedules parses a separate ";"-separated string. Changes raise flags that the
 * consume methods read and reset once. buildDisplayData turns one ChartSpec's rules into a list of
 * charts and a level model, and stores the model's string form in a SeriesConfig.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;

final class DataStore
{
	private static NotificationSettings config = null;
	/**
	 * ChartSpec items from the second section of the load string; only getStringValue trims this
	 * list, to maxEntries.
	 */
	private static java.util.ArrayList entries = null;
	/**
	 * ChartSpec records from loadSchedules, each carrying endDate, weight and ratio; stays null
	 * until the first loadSchedules call.
	 */
	private static java.util.ArrayList schedules = null;
	private static java.util.ArrayList categories = null;
	private static java.util.ArrayList rules = null;
	/**
	 * Maps IndicatorConfig.label to its object; a duplicate label keeps the later category,
	 * because Hashtable.put replaces the earlier one.
	 */
	private static java.util.Hashtable categoryIndex = null;
	private static int maxEntries = 50;
	/**
	 * -1 means no id has been stored or issued; getNewId raises it, and getStringValue writes it
	 * as the fourth section.
	 */
	private static int lastId = -1;
	/**
	 * These three flags are one-shot signals: the matching consume method returns the flag and
	 * clears it.
	 */
	private static boolean loaded = false;
	private static boolean schedulesChanged = false;
	private static boolean rulesChanged = false;
	/**
	 * soundNames and soundFiles are parallel arrays of 17 items each, so index i of one pairs with
	 * index i of the other.
	 */
	private static final String[] soundNames = { "Bell", "Buzz", "Diamond", "Dingdong", "Dinkdink", "Doorbell", "Echobell", "Firealarm", "Grndclock", "Heartput", "Leadout", "Niceding", "Notify", "Rimmer", "Rimshot", "Zing", "Zoomby" };
	private static final String[] soundFiles = { "bell.wav", "buzz.wav", "diamond.wav", "dingdong.wav", "dinkdink.wav", "doorbell.wav", "echobell.wav", "firealarm.wav", "grndclock.wav", "heartput.wav", "leadout.wav", "niceding.wav", "notify.wav", "rimmer.wav", "rimshot.wav", "zing.wav", "zoomby.wav" };

	// maxEntries
	static int getMaxEntries()
	{
		return maxEntries;
	}
	
	/**
	 * No range check; 0 makes the next getStringValue call remove every entry.
	 */
	static void setMaxEntries(int i)
	{
		maxEntries = i;
	}
	
	// load
	static void load(DatedEntry common, String s)
	{
		// Layout is settings@entries@categories@lastId, with "|" between items inside a section.
		// An exception outside the id parse ends loading with partial state and leaves loaded
		// false.
		try
		{
			// Reset first, so input without a fourth section leaves lastId at -1 rather than at
			// the previous value.
			lastId = -1;
			// With a null argument or no "@" in the text, nothing is parsed, config keeps its old
			// value, and loaded is still set to true.
			if (common != null && s != null && s.indexOf("@") != -1)
			{
				// String.split drops trailing empty strings, so "cfg@@@" yields one part and only
				// the settings are replaced.
				String[] parts = s.split("@");
				if (parts != null)
				{
					if (parts.length > 0)
					{
						config = new NotificationSettings(parts[0]);
					}	
					if (parts.length >= 2)
					{
						// The "|" separators become "@" so that a single split cuts out the items;
						// empty items from a trailing "|" are skipped below.
						String[] entries = parts[1].replace("|", "@").split("@");
						if (entries != null && entries.length > 0)
						{
							// clear() also empties schedules and the point lists inside every old
							// ChartSpec, not just the entry list.
							clear();
							if (DataStore.entries == null)
								DataStore.entries = new java.util.ArrayList();
							for (int i = 0; i < entries.length; i++)
							{
								if (entries[i] != null && entries[i].length() > 0)
								{
									// Entries are kept only if AssetCatalog knows their name.
									// Kind-5 assets also need common.movable, and all other kinds
									// need common.recurring. For example, with recurring false, an
									// asset of kind 3 is dropped.
									ChartSpec entry = new ChartSpec(entries[i]);
									Asset asset = AssetCatalog.getItem(entry.name);
									if (asset == null)
										entry = null;
									if (asset != null && !common.recurring && asset.kind != 5)
										entry = null;
									if (asset != null && !common.movable && asset.kind == 5)
										entry = null;
									if (entry != null)
										DataStore.entries.add(entry);
								}
							}
						}
					}
					if (parts.length >= 3)
					{
						String[] categories = parts[2].replace("|", "@").split("@");
						if (categories != null && categories.length > 0)
						{
							// The old categories are emptied and replaced, and the label index is
							// refilled from the new list.
							clearCategories();
							if (DataStore.categories == null)
								DataStore.categories = new java.util.ArrayList();
							for (int i = 0; i < categories.length; i++)
							{
								if (categories[i] != null && categories[i].length() > 0)
								{
									DataStore.categories.add(new IndicatorConfig(categories[i]));
								}
							}
							if (DataStore.categoryIndex == null)
								DataStore.categoryIndex = new java.util.Hashtable();
							for (int i = 0; i < DataStore.categories.size(); i++)
							{
								IndicatorConfig category = (IndicatorConfig)DataStore.categories.get(i);
								DataStore.categoryIndex.put(category.label, category);
							}
						}
					}
					if (parts.length >= 4 && parts[3].length() > 0)
					{
						try
						{
							// A non-numeric id is ignored, so lastId stays at -1.
							lastId = Integer.parseInt(parts[3]);
						}
						catch (Exception ex) {}
					}
				}
			}
			loaded = true;
		}
		catch (Exception ex) {}
	}
	
	// loadSchedules
	static void loadSchedules(String s)
	{
		// Each ";" record is spec@date@weight@ratio. New records are added to the existing
		// schedules without clearing them first. A record with fewer than four fields is skipped.
		try
		{
			if (s == null)
				return;
			String[] entries;
			if ((entries = s.split(";")) != null)
			{
				if (schedules == null)
					schedules = new java.util.ArrayList();
				for (int i = 0; i < entries.length; i++)
				try
				{
					String[] fields;
					if ((fields = entries[i].split("@")) != null)
					{
						if (fields.length >= 4)
						{
							ChartSpec schedule = new ChartSpec(fields[0]);
							// Dates are twelve digits, ddMMyyHHmmss, with the two-digit year
							// counted from 2000: "150324093000" is 15 March 2024, 09:30:00. A
							// short or non-numeric record throws and is skipped; the other
							// records still load.
							int day = Integer.parseInt(fields[1].substring(0, 2));
							int month = Integer.parseInt(fields[1].substring(2, 4));
							int year = Integer.parseInt(fields[1].substring(4, 6));
							int hour = Integer.parseInt(fields[1].substring(6, 8));
							int minute = Integer.parseInt(fields[1].substring(8, 10));
							int second = Integer.parseInt(fields[1].substring(10, 12));
							java.util.GregorianCalendar date = new java.util.GregorianCalendar(year + 2000, month - 1, day, hour, minute, second);
							schedule.endDate = date;
							schedule.weight = MovingAverages.getFloat(fields[2]);
							schedule.ratio = MovingAverages.getFloat(fields[3]);
							schedules.add(schedule);
						}
					}
				}
				catch (Exception ex) {}
			}
			// Set even when no record was added, but not when s is null, because that case returns
			// earlier.
			schedulesChanged = true;
		}
		catch (Exception ex) 
		{ 
		}
	}
	
	// getStringValue
	static String getStringValue()
	{
		// This is the inverse of load. Every item is followed by "|", and empty sections still get
		// their "@", so an empty store with no config gives "@@@-1".
		StringBuffer sBuf = new StringBuffer(512);
		if (config != null)
			sBuf.append(config.toString());
		sBuf.append("@");
		if ((entries != null) && (entries.size() > 0))
		{
			// Trims the live list from its end. With 53 entries and maxEntries 50, the last three
			// are removed for good, not just left out of the output.
			while (entries.size() > maxEntries)
			{
				entries.remove(entries.size() - 1);
			}
			for (int i = 0; i < entries.size(); i++)
			{
				ChartSpec entry = (ChartSpec)DataStore.entries.get(i);
				sBuf.append(entry.toString());
				sBuf.append("|");
			}
		}
		sBuf.append("@");
		if ((categories != null) && (categories.size() > 0))
		{
			for (int i = 0; i < categories.size(); i++)
			{
				IndicatorConfig category = (IndicatorConfig)DataStore.categories.get(i);
				sBuf.append(category.toString());
				sBuf.append("|");
			}
		}
		sBuf.append("@");
		sBuf.append(lastId);
		return sBuf.toString();
	}
	
	// rebuildCategoryIndex
	static void rebuildCategoryIndex()
	{
		// also trims the entry list to maxEntries
		getStringValue();
		// Rebuilt from scratch, so categories removed through getCategories also leave the lookup.
		// If categories is null, the old index is kept unchanged.
		if (categoryIndex == null)
			categoryIndex = new java.util.Hashtable();
		if (categories == null)
			return;
		categoryIndex.clear();
		for (int i = 0; i < categories.size(); i++)
		{
			IndicatorConfig category = (IndicatorConfig)categories.get(i);
			categoryIndex.put(category.label, category);
		}
	}
	
	// getSoundNames
	static String[] getSoundNames()
	{
		return soundNames;
	}
	
	// getSoundFiles
	static String[] getSoundFiles()
	{
		return soundFiles;
	}
	
	// clear
	static void clear()
	{
		// Empties each ChartSpec's own entries list too, so other holders of these specs see them
		// emptied. No change flag is set.
		clearList(entries);
		clearList(schedules);
	}

	// clearSchedules
	static void clearSchedules() 
	{
		clearList(schedules);
		schedulesChanged = true;
	}
	
	// clearRules
	static void clearRules()
	{
		// rulesChanged is raised only when there was something to remove.
		if (rules != null && rules.size() > 0)
		{
			rules.clear();
			rulesChanged = true;
		}
	}
	
	// clearList
	private static void clearList(java.util.ArrayList list)
	{
		// Every item must be a ChartSpec; otherwise the cast throws ClassCastException.
		ArrayList points;
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++)
		{
			ChartSpec listItem = (ChartSpec)list.get(i);
			if ((points = listItem.entries) != null && points.size() > 0)
				points.clear();
		}
		list.clear();
	}
	
	// clearCategories
	private static void clearCategories()
	{
		if (categories != null)
		{
			for (int i = 0; i < categories.size(); i++)
			{
				IndicatorConfig category = (IndicatorConfig)categories.get(i);
				ArrayList points;
				if ((points = category.entries) != null && points.size() > 0)
					points.clear();
			}
			categories.clear();
		}
		if (categoryIndex != null)
			categoryIndex.clear();
	}
	
	// getEntryCount
	static int getEntryCount()
	{
		int count = 0;
		if (entries != null && entries.size() > 0)
			count = entries.size();
		return count;
	}
	
	// findEntryById
	static ChartSpec findEntryById(int kind)
	{
		// Matches on the kind field and returns the first match, or null.
		ChartSpec result = null;
		if ((entries != null) && (entries.size() > 0))
		{
			for (int i = 0; i < entries.size() && result == null; i++)
			{
				ChartSpec entry = (ChartSpec)entries.get(i);
				if (entry.kind == kind)
					result = entry;
			}
		}
		return result;
	}
	
	// removeEntryById
	static boolean removeEntryById(int kind)
	{
		// When several entries share a kind, only the first one is removed.
		boolean result = false;
		if ((entries != null) && (entries.size() > 0))
		{
			ChartSpec entry = findEntryById(kind);
			if (entry != null)
			{
				entries.remove(entry);
				result = true;
			}
		}
		return result;
	}
	
	// getEntries
	static java.util.ArrayList getEntries()
	{
		// Returns the live list, so changes made by callers go into the next getStringValue
		// output.
		if (entries == null)
			entries = new java.util.ArrayList();
		return entries;
	}
	
	// getSchedules
	static java.util.ArrayList getSchedules()
	{
		// Can return null until loadSchedules has run.
		return schedules;
	}
	
	// removeSchedule
	static void removeSchedule(int index)
	{
		if ((schedules != null) && (index >= 0) && (index < schedules.size()))
		{
			schedules.remove(index);
			schedulesChanged = true;
		}
	}
	
	// getCategories
	static java.util.ArrayList getCategories()
	{
		if (categories == null)
			categories = new java.util.ArrayList();
		return categories;
	}
	
	// findCategory
	static IndicatorConfig findCategory(String label)
	{
		IndicatorConfig result = null;
		// Returns null for a null or unknown label, or when no index has been built yet.
		if (label != null && categoryIndex != null && categoryIndex.containsKey(label))
		{
			result = (IndicatorConfig)categoryIndex.get(label);
		}
		return result;
	}
	
	// getScheduleCount
	static int getScheduleCount()
	{
		// Returns -1 whenever there are no entries, whatever schedules holds. It returns 0 when
		// there are entries but no schedules.
		int count = 0;
		if ((entries != null) && (entries.size() > 0))
		{
			if ((schedules != null) && (schedules.size() > 0))
				count = schedules.size();
		}
		else
			count = -1;
		return count;
	}
	
	// getConfig
	static NotificationSettings getConfig()
	{
		// Lazily creates default settings, so this never returns null unless setConfig(null) was
		// called after it.
		if (config == null)
			config = new NotificationSettings();
		return config;
	}
	
	// setConfig
	static void setConfig(NotificationSettings settings)
	{
		config = settings;
	}
	
	// getNewId
	static int getNewId()
	{
		// The new id is one more than the larger of lastId and every entry's kind. For example,
		// lastId 7 with kinds 3 and 12 gives 13; with no entries and lastId -1 it gives 0. The
		// result is stored back in lastId.
		int id = lastId;
		if ((entries != null) && (entries.size() > 0))
		{
			for (int i = 0; i < entries.size(); i++)
			{
				ChartSpec entry = (ChartSpec)entries.get(i);
				if (entry.kind > id)
					id = entry.kind;
			}
		}
		id++;
		lastId = id;
		return id;
	}
	
	// consumeLoaded
	static boolean consumeLoaded()
	{
		boolean result = loaded;
		loaded = false;
		return result;
	}
	
	// consumeSchedulesChanged
	static boolean consumeSchedulesChanged()
	{
		boolean result = schedulesChanged;
		schedulesChanged = false;
		return result;
	}
	
	// consumeRulesChanged
	static boolean consumeRulesChanged()
	{
		boolean result = rulesChanged;
		rulesChanged = false;
		return result;
	}
	
	// getRules
	static java.util.ArrayList getRules()
	{
		// Returns the stored reference, which may be null.
		return rules;
	}
	
	// setRules
	static void setRules(java.util.ArrayList list)
	{
		// Keeps the caller's list itself, so later changes to it show up here without raising the
		// flag again.
		rules = list;
		rulesChanged = true;
	}
	
	// buildDisplayData
	static SeriesConfig buildDisplayData(ChartSpec spec, boolean flag)
	{
		// Returns null when the spec has no points. nodes[0] always holds the main PriceSeries
		// serie, which addNodes and the simple-spec branch both write to.
		SeriesConfig result = null;
		ArrayList points;
		if ((points = spec.entries) != null && points.size() > 0)
		{
			boolean mainAdded = false;
			Color[] colors = new Color[5];
			colors[0] = ThemePalette.infoColor;
			colors[1] = ThemePalette.noticeColor;
			colors[2] = ThemePalette.violetAccent;
			colors[3] = ThemePalette.orangeAccent;
			colors[4] = ThemePalette.dangerColor;

			result = new SeriesConfig();
			result.name = spec.name;

			FibonacciRetracement model = new FibonacciRetracement();
			model.setKind(ThemePalette.getThemeId());

			ArrayList nodes = new ArrayList();
			Chart c = new Chart();
			PriceSeries serie = new PriceSeries();
			c.addSeries(serie);
			nodes.add(c);

			// base is the first rule's leftIndicator; addNodes uses it to decide where locked
			// series go.
			Rule rule = (Rule)points.get(0);
			ChartSeries base = rule.leftIndicator;
			for (int i = 0; i < points.size(); i++)
			{
				rule = (Rule)points.get(i);
				ChartSeries leftLines = rule.leftLine;
				ChartSeries rightLines = rule.rightLine;
				// When a rule has no right line, its right indicator is grouped by the left
				// indicator's factor.
				if (rightLines == null)
					rightLines = rule.leftIndicator;
				if (i == 0)
				{
					// Period and sub-period come only from the first rule.
					result.period = SeriesConfig.indexOfFrequency(rule.periodicity);
					result.subPeriod = rule.customValue;
				}
				// Level and line series are placed before the indicators, so the charts they
				// create can receive the indicators grouped by lines.
				mainAdded = addNodes(nodes, rule.leftLevel, null, base, result, mainAdded, flag);
				mainAdded = addNodes(nodes, rule.rightLevel, null, base, result, mainAdded, flag);
				mainAdded = addNodes(nodes, rule.leftLine, null, base, result, mainAdded, flag);
				mainAdded = addNodes(nodes, rule.rightLine, null, base, result, mainAdded, flag);
				mainAdded = addNodes(nodes, rule.leftIndicator, leftLines, base, result, mainAdded, flag);
				mainAdded = addNodes(nodes, rule.rightIndicator, rightLines, base, result, mainAdded, flag);
			}
			for (int i = 0; i < nodes.size(); i++)
			{
				Chart chart = (Chart)nodes.get(i);
				int tmp = 0;
				// For each chart, moving averages take colours in turn. The count starts at 0 in
				// charts of series type 1 and at 4 in all others, and wraps from 4 to 0. For
				// example, three moving averages in a type-2 chart get dangerColor, infoColor and
				// noticeColor.
				if (chart.getSeriesType() != 1)
					tmp = 4;
				for (int j = 0; j < chart.getSeriesCount(); j++)
				{
					ChartSeries series = chart.getSeries(j);
					if (series instanceof MovingAverage)
					{
						series.setColor(0, colors[tmp]);
						if (tmp < 4) {tmp++;} else {tmp = 0;}
					}
				}
			}
			model.setLevelItems(nodes);
			model.setLineWidth(5.0F);
			if (spec.isSimple())
			{
				int extraChart = 0;
				Rule firstRule = (Rule)spec.entries.get(0);
				// A simple spec's first rule must hold a BreakoutDrawing as its left indicator.
				// Its fields then overwrite what addNodes copied onto serie.
				BreakoutDrawing drawing = (BreakoutDrawing)firstRule.leftIndicator;
				// heikinAshi wins over renko, which wins over rangeChart. With none set, chartType
				// and symbolId keep their values.
				if (drawing.heikinAshi == true)
				{
					serie.chartType = 6;
					result.symbolId = MovingAverages.toZeroBased(6);
				}
				else if (drawing.renko == true)
				{
					serie.chartType = 9;
					result.symbolId = MovingAverages.toZeroBased(9);
				}
				else if (drawing.rangeChart == true)
				{
					if (drawing.rangeKind == 0)
					{
						serie.chartType = 10;
						result.symbolId = MovingAverages.toZeroBased(10);
					}
					else
					{
						serie.chartType = 11;
						result.symbolId = MovingAverages.toZeroBased(11);
					}
				}
				
				serie.smoothed = drawing.smoothed;
				serie.setCount(drawing.lineWidth2);
				serie.smoothingMethod = drawing.smoothingMethod;
				serie.indexName = drawing.indexName;
				serie.indexShift = drawing.indexShift;
				
				serie.dropIncomplete = drawing.dropIncomplete;
				serie.useClose = drawing.useClose;
				serie.withHighLow = drawing.withHighLow;
				serie.sizeMode = drawing.sizeMode;
				serie.priceField = drawing.priceField;
				serie.atrPeriod = drawing.atrPeriod;
				serie.boxSize = drawing.boxSize;
				
				if ((drawing.sourceName != null) && (drawing.sourceName.length() > 0))
				{
					Chart d = new Chart();
					ChartSeries entry = MovingAverages.createSeries(drawing.sourceName);
					// The source chart is added only when flag is true or the created series is a
					// PriceSeries. extraChart then tells setItemAnchors that one extra chart is
					// present.
					if ((entry != null) && (flag || (entry instanceof PriceSeries)))
					{
						d.addSeries(entry);
						nodes.add(d);
						extraChart = 1;
					}
				}
				ArrayList anchors = new ArrayList();
				ChartElement item = new ChartElement(drawing.data);
				item.setHighlight(-2);
				if ((item.type == 16) || (item.type == 17) || (item.type == 20))
				{
					// Seconds are dropped and any time but midnight moves
					// up a minute, so 14:05:30 becomes 14:06 while 00:00:45 becomes 00:00.
					// spec.endDate must be set for these item types.
					int year = spec.endDate.get(Calendar.YEAR);
					int month = spec.endDate.get(Calendar.MONTH);
					int day = spec.endDate.get(Calendar.DAY_OF_MONTH);
					int hour = spec.endDate.get(Calendar.HOUR_OF_DAY);
					int minute = spec.endDate.get(Calendar.MINUTE);
					java.util.Calendar date = new java.util.GregorianCalendar(year, month, day, hour, minute, 0);
					if (hour != 0 || minute != 0)
						date.add(Calendar.MINUTE, 1);
					// Options 1 and 3 become 0 and 2 and get the rounded end date as date2. Any
					// other value is left as it is.
					if (item.options == 1)
					{
						item.setOptions(0);
						item.setDate2(date);
					}
					else if (item.options == 3)
					{
						item.setOptions(2);
						item.setDate2(date);
					}
				}
				anchors.add(item);
					
				// Kind 1 uses each point's y2 as a retracement level, and kind 2 uses it as an
				// extension. The order of the points is kept.
				if ((drawing.kind == 1) || (drawing.kind == 2))
				{
					ArrayList levelPoints = drawing.points;
					if ((levelPoints != null) && (levelPoints.size() > 0))
					{
						float[] levels = new float[levelPoints.size()];
						for (int i = 0; i < levelPoints.size(); i++)
						{
							Point2 node = (Point2)levelPoints.get(i);
							levels[i] = node.y2;
						}
						if (drawing.kind == 1)
							model.setLevels(levels);
						else if (drawing.kind == 2)
							model.setExtensions(levels);
					}
				}
				model.setItemAnchors(anchors, extraChart);
				model.setColorIndex(6);
			}
			AppController controller = AppController.getInstance();
			ChartCanvas canvas = null;
			if (controller.toolbar != null)
				canvas = controller.toolbar.chart;
			// When the toolbar chart has a model, its display switches are always copied. Its
			// levels and extensions are copied only for specs that are not simple, so a simple
			// spec keeps its drawing's levels.
			if (canvas != null && canvas.chartModel != null)
			{
				FibonacciRetracement canvasModel = canvas.chartModel;
				if (!spec.isSimple())
				{
					float[] levels = canvasModel.levels;
					float[] extensions = canvasModel.extensions;
					if (levels != null)
						model.setLevels(levels);
					if (extensions != null)
						model.setExtensions(extensions);
				}
				model.setAnchorMode(canvasModel.anchorMode);
				model.setShowExtensions(canvasModel.showExtensions);
				model.setShowLabels(canvasModel.showLabels);
				model.setShowLevels(canvasModel.showLevels);
				model.setShowPrices(canvasModel.showPrices);
				model.setShowBackground(canvasModel.showBackground);
				model.setFillArea(canvasModel.fillArea);
				model.setShowTrend(canvasModel.showTrend);
				model.setLocked(canvasModel.locked);
				model.setHidden(canvasModel.hidden);
			}
			if ((serie.indexName != null) && (serie.indexName.length() > 0))
				result.step = 4;
			// For example, a boxSize of 2.75 is cut to a count of 2.
			if ((serie.chartType == 9) && (serie.sizeMode == 2))
				result.count = (int)serie.boxSize;

			result.description = model.toString();
		}
		return result;
	}
	
	// addNodes
	private static boolean addNodes(ArrayList list, ChartSeries series, ChartSeries lines, ChartSeries base, SeriesConfig props, boolean mainAdded, boolean referenced)
	{
		Chart main = (Chart)list.get(0);
		PriceSeries priceSeries = null;
		priceSeries = (PriceSeries)main.getSeries(0);
		if (series != null)
		{
			if (series instanceof PriceSeries)
			{
				// Only the first PriceSeries is copied onto the main series. symbolId changes only
				// for chartType 6, 9, 10 or 11.
				if (!mainAdded)
				{
					PriceSeries reference = (PriceSeries)series;
					priceSeries.setCount(reference.getCount());
					priceSeries.chartType = reference.chartType;
					priceSeries.smoothed = reference.smoothed;
					priceSeries.smoothingMethod = reference.smoothingMethod;
					priceSeries.indexName = reference.indexName;
					priceSeries.indexShift = reference.indexShift;
					priceSeries.dropIncomplete = reference.dropIncomplete;
					priceSeries.useClose = reference.useClose;
					priceSeries.withHighLow = reference.withHighLow;
					priceSeries.sizeMode = reference.sizeMode;
					priceSeries.priceField = reference.priceField;
					priceSeries.atrPeriod = reference.atrPeriod;
					priceSeries.boxSize = reference.boxSize;
					if (reference.chartType == 6)
						props.symbolId = MovingAverages.toZeroBased(6);
					else if (reference.chartType == 9)
						props.symbolId = MovingAverages.toZeroBased(9);
					else if (reference.chartType == 10)
						props.symbolId = MovingAverages.toZeroBased(10);
					else if (reference.chartType == 11)
						props.symbolId = MovingAverages.toZeroBased(11);
					mainAdded = true;
				}
			}
			else if (referenced && !(series instanceof BreakoutDrawing))
			{
				boolean found = false;
				// An ArithmeticIndicator qualifies when either input creates a series that is a
				// sub series, a candle, a price series, Bollinger bands or a moving average.
				if (series instanceof ArithmeticIndicator)
				{
					ArithmeticIndicator arithmetic = (ArithmeticIndicator)series;
					ChartSeries left = MovingAverages.createSeries(arithmetic.leftInput);
					ChartSeries right = MovingAverages.createSeries(arithmetic.rightInput);
					if (left != null)
					{
						if (left.isSub())
							found = true;
						if (left.isCandle())
							found = true;
						if (left instanceof PriceSeries)
							found = true;
						if (left instanceof BollingerBands)
							found = true;
						if (left instanceof MovingAverage)
							found = true;
					}
					if (right != null)
					{
						if (right.isSub())
							found = true;
						if (right.isCandle())
							found = true;
						if (right instanceof PriceSeries)
							found = true;
						if (right instanceof BollingerBands)
							found = true;
						if (right instanceof MovingAverage)
							found = true;
					}
				}
				// With no lines, a qualifying series whose legend is hidden, is a sub series or
				// has a current index above 4 goes on the main chart. If it is locked, it goes on
				// the main chart when base is a PriceSeries, and otherwise on the second chart if
				// there is one.
				if ((lines == null) && (((!(series instanceof ArithmeticIndicator)) || found) && (((!series.isLegendVisible() || series.isSub() || series.getCurrentIndex() > 4)))))
				{
					if (!series.isLocked())
					{
						if (!containsNode(main, series))
							main.addSeries(series.newInstance());
					}
					else if (base != null)
					{
						if (base instanceof PriceSeries)
						{
							if (!containsNode(main, series))
								main.addSeries(series.newInstance());
						}
						else if ((list.size() > 1) && (!containsNode((Chart)list.get(1), series)))
							((Chart)list.get(1)).addSeries(series.newInstance());
					}
				}
				else if ((lines != null) && !(series instanceof ArithmeticIndicator) && (!series.isLegendVisible() || series.isSub() || series.getCurrentIndex() > 4))
				{
					// Looks for a chart whose series type equals the lines' factor, with equal
					// getValue when both sides are ValueProviders. The series goes there, or on
					// the main chart if no such chart exists.
					found = false;
					for (int i = 0; i < list.size() && !found; i++)
					{
						if (((Chart)list.get(i)).getSeriesType() == lines.getFactor())
						{
							found = true;
							ChartSeries tmp = ((Chart)list.get(i)).getSeries(0);
							if ((tmp instanceof ValueProvider) && (series instanceof ValueProvider))
							{
								ValueProvider series1 = (ValueProvider)tmp;
								ValueProvider series2 = (ValueProvider)series;
								if (series1.getValue() != series2.getValue())
									found = false;
							}
						}
						if (found && !containsNode((Chart)list.get(i), series))
							((Chart)list.get(i)).addSeries(series.newInstance());
					}
					if (!found && !containsNode(main, series))
						main.addSeries(series.newInstance());
				}
				else
				{
					// Otherwise a series gets a new chart of its own. If a chart with the same
					// factor and value already exists, the series is not added anywhere.
					found = false;
					for (int i = 0; i < list.size() && !found; i++)
					{
						if (((Chart)list.get(i)).getSeriesType() == series.getFactor())
						{
							found = true;
							ChartSeries tmp = ((Chart)list.get(i)).getSeries(0);
							if ((tmp instanceof ValueProvider) && (series instanceof ValueProvider))
							{
								ValueProvider series1 = (ValueProvider)tmp;
								ValueProvider series2 = (ValueProvider)series;
								if (series1.getValue() != series2.getValue())
									found = false;
							}
						}
					}
					if (!found)
					{
						Chart c = new Chart();
						c.addSeries(series.newInstance());
						list.add(c);
					}
				}
			}
		}
		return mainAdded;
	}
	
	// containsNode
	private static boolean containsNode(Chart chart, ChartSeries series)
	{
		boolean result = false;
		// Source indices are set to zero on both sides while comparing and then restored. Series
		// that differ only in source index therefore count as the same.
		int tmp2 = series.getSourceIndex();
		series.setSourceIndex(0);
		for (int i = 0; i < chart.getSeriesCount() && !result; i++)
		{
			int tmp = chart.getSeries(i).getSourceIndex();
			chart.getSeries(i).setSourceIndex(0);
			if (chart.getSeries(i).toString().equals(series.toString()))
				result = true;
			chart.getSeries(i).setSourceIndex(tmp);
		}
		series.setSourceIndex(tmp2);
		return result;
	}
	
	// isVisible
	static boolean isVisible(ChartSpec spec)
	{
		boolean result = true;
		boolean found = false;
		// A spec is hidden only when all of these hold: the user name is not empty, the spec's
		// category has a unit different from that name, and the category has a non-empty tag. For
		// example, user "a" with category unit "b" and tag "x" gives false. A category with a null
		// unit stays visible.
		String unit = AppController.getInstance().getUserName();
		if ((unit != null) && (unit.length() > 0))
		{
			IndicatorConfig category = findCategory(spec.note);
			if ((category != null) && (category.unit != null) && (!category.unit.equals(unit)))
				found = true;
		}
		if (found)
		{
			IndicatorConfig category = findCategory(spec.note);
			if ((category != null) && (category.tag != null) && (category.tag.length() > 0))
				result = false;
		}
		return result;
	}
	
}
