/*
 * Holds one chart drawing object's anchors, values and style, and converts it to and from a
 * compact text form. The string constructor parses that form, and toString rebuilds it, caching
 * the result in value until a setter marks the element dirty. Anchors are kept both as calendar
 * dates and as bar indexes. refreshCache maps the dates onto a list of TradeRecord bars and caches
 * the indexes and scale for each chart frequency, and the getIndex methods add the scaled overflow
 * offsets. Font and stroke objects are built lazily from the style fields, and copy, copyStyle and
 * applyStyle move state between elements.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Most fields are package-visible, so code in the package can write them directly. A direct write
 * does not set dirty, so toString keeps returning its cached text until a setter is called.
 */
final class ChartElement {
	
	// position indexes for object dimensions
	int x1 = -1;
	int x2 = -1;
	int x3 = -1;
	
	// y values for object dimensions
	double y1 = 0;
	double y2 = 0;
	double extra3 = 0;
	
	// date aligned object anchors...if applicable
	int autoOffset1 = 0;
	int autoOffset2 = 0;
	int autoOffset3 = 0;
	
	// scale applied to the auto offsets
	private float scale = 1;
	/**
	 * Written and read only for type 6 elements, after the points.
	 */
	double extra = 0;
	
	// object attributes, specific to type of object
	int strokeStyle = 0;
	int strokeWidth = 0;
	Color color = null;
	int fontStyle = 0;
	/**
	 * Index 3 selects 11 points from fontSizes; it is the default and is omitted from the
	 * serialized attributes.
	 */
	int fontSizeIndex = 3;
	String fontName = null;
	int options = 0;
	/**
	 * -1 means unset; toString writes it only for type 4 elements.
	 */
	int offset = -1;
	int group = 0;
	int spacing = 0;
	int customValue = 0;
	/**
	 * -1 is the unset value that toString omits.
	 */
	int highlight = -1;
	
	// code of the asset last used for alignment
	private String sheetName = "";
	
	// text to display
	String text = "";
	
	// dates for object dimensions
	Calendar date1 = null;
	Calendar date2 = null;
	Calendar date3 = null;
	
	// period of series this object references
	TimeFrame period = TimeFrame.Diario;
	
	// object type
	int type = 27;
	
	// reference to date array; used for object alignment
	private ArrayList dateList = null;
	
	// scale cache
	private Hashtable cache = null;
	
	// true when the cached string value must be rebuilt
	boolean dirty = true;
	
	// true when parsed from data without the attribute marker
	boolean empty = false;
	
	// when true, forces new dates on object if it uses dates...
	boolean autoDate = false;
	
	// object font
	private Font font = null;
	
	// object stroke style
	private Stroke stroke = null;
	
	// caches string value of this
	String value = null;
	
	// levels of indicator level objects
	float[] levels = { -1f, 0f, 1f, 2f, 3f };
	
	// private references to line stroke styles
	private final float[] dotPattern = { 2 };
	/**
	 * Each dash array has a single entry, so BasicStroke alternates on and off segments of equal
	 * length: 2 units for dotted and 6 for dashed.
	 */
	private final float[] dash = { 6 };
	
	// point sizes
	private final int[] fontSizes = {
		8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72
	};

	/**
	 * Leaves every field at its default; copy and copyStyle fill in the rest.
	 */
	ChartElement() {
		super();
	}
	
	// create an object from its string serialization
	ChartElement(String objectData) {
		super();
		
		try {
			
			if (objectData != null && objectData.length() > 0) {
				
				// Every string toString builds contains the "S" attribute marker, so input without
				// it is taken as the empty object. Removing each "S" and turning "*" into ":" lets
				// one split yield all the fields, with the attribute block as the last item.
				if (objectData.indexOf("S") != -1) {
					
					String[] dataSet = null;
					String[] objectSet = null;

					// For example, "R03*29305*1234*2930A*n50*S0(1" becomes
					// "R03:29305:1234:2930A:n50:0(1" and splits into six items.
					dataSet = objectData.replace("S", "").replace("*", ":").split(":");
					
					// A code, a date and a y are the least the parser needs. If a type needs more
					// items than are present, the array read throws, and the outer catch keeps
					// whatever was set before that point.
					if (dataSet != null && dataSet.length >= 3) {
					
						int index = 1;
						String objCode = null;
						
						// The first char picks the type, and the rest of the item is the frequency
						// index. This letter table must stay the inverse of the one in toString.
						// An unknown letter leaves type at its default.
						objCode = dataSet[0].substring(0, 1);
						if (objCode.equals("T")) type = 1;
						else if (objCode.equals("V")) type = 2;
						else if (objCode.equals("R")) type = 3;
						else if (objCode.equals("H")) type = 4;
						else if (objCode.equals("C")) type = 6;
						else if (objCode.equals("Q")) type = 7;
						else if (objCode.equals("G")) type = 8;
						else if (objCode.equals("E")) type = 9;
						else if (objCode.equals("F")) type = 10;
						else if (objCode.equals("P")) type = 11;
						else if (objCode.equals("U")) type = 12;
						else if (objCode.equals("M")) type = 13;
						else if (objCode.equals("X")) type = 19;
						else if (objCode.equals("D")) type = 20;
						else if (objCode.equals("O")) type = 14;
						else if (objCode.equals("Z")) type = 15;
						else if (objCode.equals("L")) type = 16;
						else if (objCode.equals("J")) type = 17;
						else if (objCode.equals("K")) type = 18;
						else if (objCode.equals("A")) type = 21;
						else if (objCode.equals("B")) type = 22;
						else if (objCode.equals("W")) type = 26;
						
						// add the series code
						period = SeriesConfig.frequencyFromIndex(Integer.parseInt(dataSet[0].substring(1)));
						
						// get the elements extent dimensions
						this.date1 = parseDate(dataSet[index++]);
						// index walks the items in the order toString writes them: point 1, then
						// point 2, then point 3, then the type 6 extra, then the type 1 text, each
						// only for the types that carry it. A date written as an index placeholder
						// starts with "(", which is not a hex digit, so parseDate returns null for
						// it.
						this.y1 = getDouble(dataSet[index++]);
						
						// Types 2 and 4 serialize only one y, so y2 is copied from y1.
						if (type == 2 || type == 4) {
							y2 = y1;
						}
						
						if (type == 3 ||
								type == 6 ||
								type == 7 ||
								type == 8 ||
								type == 9 ||
								type == 10 ||
								type == 11 ||
								type == 12 ||
								type == 13 ||
								type == 19 ||
								type == 20 ||
								type == 14 ||
								type == 15 ||
								type == 16 ||
								type == 17 ||
								type == 18 ||
								type == 26)
						{
							this.date2 = parseDate(dataSet[index++]);
							y2 = getDouble(dataSet[index++]);
						}
						
						if (type == 11 ||
								type == 8 ||
								type == 18)
						{
							this.date3 = parseDate(dataSet[index++]);
							this.extra3 = getDouble(dataSet[index++]);
						}
						
						if (type == 6) {
							this.extra = getDouble(dataSet[index++]);
						}
						
						if (type == 1) {
							// text object
							this.text = decodeText(dataSet[index++]);
						}
					}
					
					// Attributes come as key and value pairs joined by "(". For example, "0(1(1(2"
					// sets strokeStyle to 1 and strokeWidth to 2. Unknown keys are skipped, and a
					// trailing key with no value is ignored because the loop stops at length - 1.
					if (dataSet[dataSet.length - 1].indexOf("(") != -1) {
						
						objectSet = dataSet[dataSet.length - 1].replace("(", ":").split(":");
					
						if (objectSet != null && objectSet.length > 0) {
						
							for (int j=0; j<objectSet.length - 1; j+=2) {
								
								if (objectSet[j].equals("0")) {
									this.strokeStyle = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("1")) {
									this.strokeWidth = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("2")) {
									this.color = MovingAverages.getColor(objectSet[j+1]);
								} else if (objectSet[j].equals("3")) {
									this.fontStyle = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("4")) {
									this.fontSizeIndex = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("5")) {
									this.fontName = decodeText(objectSet[j+1]);
								} else if (objectSet[j].equals("6")) {
									this.options = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("7")) {
									this.group = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("8")) {
									this.spacing = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("9")) {
									this.autoOffset1 = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("10")) {
									this.autoOffset2 = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("11")) {
									this.autoOffset3 = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("20")) {
									this.customValue = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("30")) {
									this.offset = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("35")) {
									this.highlight = MovingAverages.getInteger(objectSet[j+1]);
								} else if (objectSet[j].equals("40")) {
									// Key 40 holds a slash-separated level list. An empty entry
									// becomes 1000, which is outside the ±100 range that toString
									// writes, so that level is dropped on the next serialization.
									objectSet[j+1] = MovingAverages.getString(objectSet[j+1]);
									if (objectSet[j+1] != null && objectSet[j+1].length() > 0) {
										dataSet = objectSet[j+1].split("/");
										if (dataSet != null && dataSet.length > 0) {
											this.levels = new float[dataSet.length];
											for (int i=0; i<dataSet.length; i++) {
												if (dataSet[i] != null && dataSet[i].length() > 0) {
													this.levels[i] = MovingAverages.getFloat(dataSet[i]);
												} else {
													this.levels[i] = 1000f;
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					// this is the empty object
					this.empty = true;
				}
			}
			
		} catch (Exception e) {
			// keep what was parsed so far
		}
	}

	// get string value of object
	public final String toString() {
		
		StringBuffer sb = null;
		StringBuffer attSet = null;
		
		// The cached text is reused until a setter sets dirty. An empty cache is rebuilt even when
		// dirty is false.
		if (dirty || (value == null || value.length() <= 0)) {
			sb = new StringBuffer();
			
			if (type == 1) {
				sb.append("T");
			} else if (type == 2) {
				sb.append("V");
			} else if (type == 3) {
				sb.append("R");
			} else if (type == 4) {
				sb.append("H");
			} else if (type == 6) {
				sb.append("C");
			} else if (type == 7) {
				sb.append("Q");
			} else if (type == 8) {
				sb.append("G");
			} else if (type == 9) {
				sb.append("E");
			} else if (type == 10) {
				sb.append("F");
			} else if (type == 11) {
				sb.append("P");
			} else if (type == 12) {
				sb.append("U");
			} else if (type == 13) {
				sb.append("M");
			} else if (type == 19) {
				sb.append("X");
			} else if (type == 20) {
				sb.append("D");
			} else if (type == 14) {
				sb.append("O");
			} else if (type == 15) {
				sb.append("Z");
			} else if (type == 16) {
				sb.append("L");
			} else if (type == 17) {
				sb.append("J");
			} else if (type == 18) {
				sb.append("K");
			} else if (type == 21) {
				sb.append("A");
			} else if (type == 22) {
				sb.append("B");
			} else if (type == 26) {
				sb.append("W");
			}
			
			// add series code
			sb.append(String.format("%02d", SeriesConfig.indexOfFrequency(period)));
			
			// delimiter
			sb.append("*");
			
			// add date/y values...
			sb.append(encodeDate(date1, x1));
			sb.append("*");
			// Values are stored as hundredths rounded to whole numbers, with "-" turned into "n":
			// y1 = -0.5 gives "n50", and getDouble reverses it. Any precision beyond two decimals
			// is lost.
			sb.append(String.format("%1.0f", y1 * 100).replace("-", "n"));
			
			// This type list, and the three-point and extra lists below, must match the
			// constructor's, or the reader will take the fields in the wrong order.
			if (type == 3 ||
					type == 6 ||
					type == 7 ||
					type == 8 ||
					type == 9 ||
					type == 10 ||
					type == 11 ||
					type == 12 ||
					type == 13 ||
					type == 19 ||
					type == 20 ||
					type == 14 ||
					type == 15 ||
					type == 16 ||
					type == 17 ||
					type == 18 ||
					type == 26) {
				
				// extent
				sb.append("*");
				sb.append(encodeDate(date2, x2));
				sb.append("*");
				sb.append(String.format("%1.0f", y2 * 100).replace("-", "n"));
			}
			
			if (type == 11 ||
					type == 8 ||
					type == 18) {
				
				sb.append("*");
				sb.append(encodeDate(date3, x3));
				sb.append("*");
				sb.append(String.format("%1.0f", extra3 * 100).replace("-", "n"));
			}
			
			if (type == 6) {
				sb.append("*");
				sb.append(String.format("%1.0f", extra * 100).replace("-", "n"));
			}
			
			if (type == 1) {
				// text object
				sb.append("*");
				sb.append(encodeText(text));
			}
			
			// The "*" before "S" makes the attribute block its own last item once the marker is
			// stripped and the text is split.
			sb.append("*");
			// add this char to indicate start of serialized formatting...
			sb.append("S");
			
			// An attribute is written only when it differs from its field default. The parser
			// leaves absent keys at their defaults, so the same values come back. A "(" goes
			// before every key except the first.
			attSet = new StringBuffer(50);
			
			// object formatting attributes
			if (strokeStyle != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("0");
				attSet.append("(");
				attSet.append(strokeStyle);
			}
			
			if (strokeWidth != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("1");
				attSet.append("(");
				attSet.append(strokeWidth);
			}
			
			if (color != null) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("2");
				attSet.append("(");
				// Six hex digits of red, green and blue; alpha is not kept.
				attSet.append(String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()));
			}
			
			if (fontStyle != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("3");
				attSet.append("(");
				attSet.append(fontStyle);
			}
			
			if (fontSizeIndex != 3) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("4");
				attSet.append("(");
				attSet.append(fontSizeIndex);
			}
			
			// "Arial" is treated as the default and omitted, so it reads back as a null fontName.
			if (fontName != null && !fontName.equals("Arial")) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("5");
				attSet.append("(");
				attSet.append(encodeText(fontName));
			}
			
			if (options != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("6");
				attSet.append("(");
				attSet.append(options);
			}
			
			if (group != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("7");
				attSet.append("(");
				attSet.append(group);
			}

			if (spacing != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("8");
				attSet.append("(");
				attSet.append(spacing);
			}
			
			if (autoOffset1 != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("9");
				attSet.append("(");
				attSet.append(autoOffset1);
			}
			
			if (autoOffset2 != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("10");
				attSet.append("(");
				attSet.append(autoOffset2);
			}
			
			if (autoOffset3 != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("11");
				attSet.append("(");
				attSet.append(autoOffset3);
			}
			
			// customValue is written only for the two custom frequencies.
			if ((period == TimeFrame.CustomTime ||
					period == TimeFrame.CustomTicks) &&
					customValue != 0) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("20");
				attSet.append("(");
				attSet.append(customValue);
			}
			
			if (type == 4 && offset != -1) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("30");
				attSet.append("(");
				attSet.append(offset);
			}
			
			if (highlight != -1) {
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("35");
				attSet.append("(");
				attSet.append(highlight);
			}
			
			// Only type 26 writes levels. Levels over 100 in magnitude are skipped, so {-1, 0,
			// 1.5} gives "n100/0/150" before UiUtils.encode.
			if (type == 26 && levels != null && levels.length > 0) {
				StringBuffer levelSet = null;
				if (attSet.length() > 0) {
					attSet.append("(");
				}
				attSet.append("40");
				attSet.append("(");
				levelSet = new StringBuffer();
				for (int i=0; i<levels.length; i++) {
					if (Math.abs(levels[i]) <= 100) {
						if (levelSet.length() > 0) {
							levelSet.append("/");
						}
						levelSet.append(String.format("%1.0f", levels[i] * 100).replace("-", "n"));	
					}
				}
				attSet.append(UiUtils.encode(levelSet.toString()));
			}
			
			sb.append(attSet.toString());
			
			value = sb.toString();
			// Clearing dirty here makes the next call return value without rebuilding.
			this.dirty = false;
			
			return value;
			
		}
		
		return value;
	}

	/**
	 * Reverses the hundredths form: "n" goes back to "-" and the result is divided by 100, so
	 * "1234" gives 12.34. Null or unparsable input yields 0.
	 */
	private static double getDouble(String d) {
		
		double value = 0;

		try {
			value = Double.parseDouble(d.replace("n", "-")) / 100;
		} catch (Exception e) {
			// do nothing
		}

		return value;
	}
	
	/**
	 * Reads the form encodeDate writes: two hex digits of years added to 1980, one hex month digit
	 * (1 to C, lowered by one for Calendar), two decimal day digits, and optionally two hour and
	 * two minute digits. Input shorter than 5 chars, or any parse failure, yields null.
	 */
	private static Calendar parseDate(String dateStr) {
		GregorianCalendar date = null;
		int year, month, day, hour = 0, minute = 0;
		
		try {
			if (dateStr != null && dateStr.length() >= 5) {
				// first 2 chars = year
				year = Integer.parseInt(dateStr.substring(0, 2), 16) + 1980;
				// next char = month
				month = Integer.parseInt(dateStr.substring(2, 3), 16) - 1;
				// next 2 chars = day
				day = Integer.parseInt(dateStr.substring(3, 5));
				
				if (dateStr.length() >= 9) {
					// next 2 chars = hour
					hour = Integer.parseInt(dateStr.substring(5, 7));
					// next 2 chars = minute
					minute = Integer.parseInt(dateStr.substring(7));
				}
				
				date = new GregorianCalendar(year, month, day, hour, minute, 0);
			}
		} catch (Exception e) {
			date = null;
		}
		
		return date;
	}
	
	/**
	 * Hour and minute are appended only when the element's own frequency index is above 4, so
	 * shorter-period elements keep minute precision. A null date is written as "(" plus the index
	 * in hex, clamped to 0, so index 26 gives "(1A".
	 */
	private String encodeDate(Calendar date, int index) {
		String value = null;
		StringBuffer sb = null;
		
		try {
			if (date != null) {
				sb = new StringBuffer();
				
				// first 2 chars = year
				sb.append(String.format("%02X", date.get(Calendar.YEAR) - 1980));
				// next char = month
				sb.append(String.format("%01X", date.get(Calendar.MONTH) + 1));
				// next 2 chars = day
				sb.append(String.format("%02d", date.get(Calendar.DAY_OF_MONTH)));
				
				if (SeriesConfig.indexOfFrequency(period) > 4) {
					// next 2 chars = hour
					sb.append(String.format("%02d", date.get(Calendar.HOUR_OF_DAY)));
					// next 2 chars = minute
					sb.append(String.format("%02d", date.get(Calendar.MINUTE)));
				}
				
				value = sb.toString();
			} else {
				// no date; encode the index instead
				value = String.format("(%X", Math.max(index, 0));
			}
		} catch (Exception e) {
			// it's ok
		}
		
		return value;
	}
	
	// align object anchors to symbol data
	final void refreshCache(Asset sym, ArrayList refArray, TimeFrame freq, int customTime, boolean force) {
		
		SeriesScale series = null;
		
		// The key is the frequency text, with customTime appended for the two custom frequencies
		// so that each custom interval gets its own entry.
		String key = (freq != TimeFrame.CustomTime &&
				freq != TimeFrame.CustomTicks) ?
				freq.toString() :
					String.format("%s%d", freq.toString(), customTime);
				
				// A hit restores the indexes, offsets and scale without rescanning the bars.
				// Passing force, or a cache emptied by a setIndex call, makes the method rescan.
				if (cache != null && !force && cache.containsKey(key)) {
					series = (SeriesScale) cache.get(key);
					this.x1 = series.startIndex;
					this.x2 = series.endIndex;
					this.x3 = series.lastIndex;
					this.autoOffset1 = series.barCount;
					this.autoOffset2 = series.barOffset;
					this.autoOffset3 = series.barIndex;
					this.scale = series.scale;
					return;
				}
				
				// Keeps a reference to the bar list and records the asset code; the scan below
				// uses refArray directly.
				this.dateList = refArray;
				
				if (sym != null) {
					this.sheetName = sym.code;
				}
				
				// findIndex returns the current index when a date is null or falls inside the list
				// without a match, so anchors that have only an index keep it.
				this.x1 = findIndex(date1, this.x1, refArray, freq);
				this.x2 = findIndex(date2, this.x2, refArray, freq);
				this.x3 = findIndex(date3, this.x3, refArray, freq);
				
				// Types 2 and 4 place the second anchor one bar after the first, whatever date2
				// says.
				if (type == 2 || type == 4) {
					// anchor 2 follows anchor 1
					this.x2 = x1 + 1;
				}
				
				if (cache == null) {
					cache = new Hashtable();
				}
				
				// The entry stores the offsets as they are now; they are not recomputed. setScale
				// receives both the element's own period and custom value and the chart's, and its
				// scale is copied back for the getIndex methods.
				series = new SeriesScale();
				cache.put(key, series);
				
				series.startIndex = this.x1;
				series.endIndex = this.x2;
				series.lastIndex = this.x3;
				
				series.barCount = this.autoOffset1;
				series.barOffset = this.autoOffset2;
				series.barIndex = this.autoOffset3;
				
				series.setScale(this.period, this.customValue, freq, customTime);
				this.scale = series.scale;
	}
	
	/**
	 * Returns the first bar whose date equals the target or follows it after the previous bar's
	 * date. With bars at 100, 200 and 300 ms, a target of 250 gives index 2. A target past the
	 * last bar gives the last index, and one before the first bar gives 0.
	 */
	private static int findIndex(Calendar date, int dateIdx, ArrayList dateArr, TimeFrame freq) {
		int idx = 0;
		boolean found = false;
		long target = 0;
		long curDate = 0;
		long lastDate = 0;
		TradeRecord r = null;
		int retval = dateIdx;
		
		if (dateArr != null && dateArr.size() > 0 && date != null) {
			target = date.getTimeInMillis();
			
			// set time portion of date to 0 on daily frequencies...
			if (freq == TimeFrame.Diario ||
					freq == TimeFrame.Semanal ||
					freq == TimeFrame.Mensal ||
					freq == TimeFrame.Trimestral ||
					freq == TimeFrame.Anual) {

				// trim time portion
				target -= (target % 86400000);
			}

			for (idx=0; idx<dateArr.size() && !found; idx++) {
				r = (TradeRecord) dateArr.get(idx);
				curDate = r.date.getTimeInMillis();
				// lastDate starts at 0, so the first bar also catches any earlier target that is
				// not negative.
				if (target == curDate || (target >= lastDate && target < curDate)) {
					found = true;
					retval = idx;
				}
				lastDate = curDate;
			}
			
			// Reached only when no bar matched. A target between bars cannot reach here, so the
			// caller's index stays unless the target is outside the list.
			if (!found) {
				r = (TradeRecord) dateArr.get(0);
				if (target < r.date.getTimeInMillis()) {
					retval = 0;
				} else {
					r = (TradeRecord) dateArr.get(dateArr.size() - 1);
					if (target > r.date.getTimeInMillis()) {
						retval = (dateArr.size() - 1);
					}
				}
			}
		}
		
		return retval;
	}

	/**
	 * An index past the end is clamped to the last bar, and a negative index gives null. An empty
	 * list makes the read throw, which also gives null.
	 */
	static Calendar getCalendarAt(ArrayList dateArr, int idx) {
		Calendar date = null;
		
		try {
			if (dateArr != null && idx >= 0) {
				if (idx >= dateArr.size()) {
					idx = dateArr.size() - 1;
				}
				TradeRecord r = (TradeRecord) dateArr.get(idx);
				date = r.date;
			}
		} catch (Exception e) {
			date = null;
		}
		
		return date;
	}
	
	/**
	 * Counts how many bars idx runs past the end of the list: with 10 bars, idx 12 gives 3.
	 * Indexes inside the list give 0.
	 */
	static int getOverflow(ArrayList dateArr, int idx) {
		int value = 0;
		try {
			if (dateArr != null && dateArr.size() > 0 && idx >= dateArr.size()) {
				value = (idx - dateArr.size()) + 1;
			}
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}
	
	final void setType(int val) {
		this.dirty = true;
		this.type = val;
	}

	final int getType() {
		return type;
	}

	final void setAutoDate(boolean val) {
		this.autoDate = val;
	}
	
	final void setDate2(Calendar date) {
		this.dirty = true;
		this.date2 = date;
	}

	/**
	 * Acts only on a change. It empties the per-frequency cache so the next refreshCache rescans.
	 * With autoDate on, the date becomes the clamped bar's date, and any part of the index beyond
	 * the list is kept in autoOffset1.
	 */
	final void setIndex1(int idx, ArrayList dateArr) {
		if (this.x1 != idx) {
			this.dirty = true;
			this.x1 = idx;
			// clear cache
			if (this.cache != null) {
				this.cache.clear();
			}
			// update anchors if necessary...
			if (this.autoDate) {
				this.date1 = ChartElement.getCalendarAt(dateArr, this.x1);
				this.autoOffset1 = ChartElement.getOverflow(dateArr, this.x1);
			}
		}
	}
	
	/**
	 * The overflow offset is scaled and truncated: x1 = 9, autoOffset1 = 3 and scale 0.5 give 9 +
	 * 1 = 10. With scale 1 the offset is added unchanged.
	 */
	final int getIndex1() {
		if (this.autoOffset1 != 0) {
			if (this.scale != 1) {
				return this.x1 + (int) (this.autoOffset1 * this.scale);
			} else {
				return this.x1 + this.autoOffset1;
			}
		}
		return this.x1;
	}
	
	/**
	 * Same steps as setIndex1, for the second anchor, its date and autoOffset2.
	 */
	final void setIndex2(int idx, ArrayList dateArr) {
		if (this.x2 != idx) {
			this.dirty = true;
			this.x2 = idx;
			// clear cache
			if (this.cache != null) {
				this.cache.clear();
			}
			// update anchors if necessary...
			if (this.autoDate) {
				this.date2 = ChartElement.getCalendarAt(dateArr, this.x2);
				this.autoOffset2 = ChartElement.getOverflow(dateArr, this.x2);
			}
		}
	}
	
	/**
	 * Same scaling as getIndex1, using autoOffset2.
	 */
	final int getIndex2() {
		if (this.autoOffset2 != 0) {
			if (this.scale != 1) {
				return this.x2 + (int) (this.autoOffset2 * this.scale);
			} else {
				return this.x2 + this.autoOffset2;
			}
		}
		return this.x2;
	}
	
	/**
	 * Same steps as setIndex1, for the third anchor, its date and autoOffset3.
	 */
	final void setIndex3(int idx, ArrayList dateArr) {
		if (this.x3 != idx) {
			this.dirty = true;
			this.x3 = idx;
			// clear cache
			if (this.cache != null) {
				this.cache.clear();
			}
			// update anchors if necessary...
			if (this.autoDate) {
				this.date3 = ChartElement.getCalendarAt(dateArr, this.x3);
				this.autoOffset3 = ChartElement.getOverflow(dateArr, this.x3);
			}
		}
	}
	
	/**
	 * Same scaling as getIndex1, using autoOffset3.
	 */
	final int getIndex3() {
		if (this.autoOffset3 != 0) {
			if (this.scale != 1) {
				return this.x3 + (int) (this.autoOffset3 * this.scale);
			} else {
				return this.x3 + this.autoOffset3;
			}
		}
		return this.x3;
	}
	
	/**
	 * Type 4 keeps both y values equal because it serializes only one.
	 */
	final void setY1Value(double val) {
		this.dirty = true;
		this.y1 = val;
		
		if (this.type == 4) {
			y2 = this.y1;
		}
	}

	final double getY1() {
		return this.y1;
	}

	final void setY2Value(double val) {
		this.dirty = true;
		this.y2 = val;
	}

	final double getY2() {
		return this.y2;
	}

	final void setExtra3(double val) {
		this.dirty = true;
		this.extra3 = val;
	}

	final double getExtra3() {
		return this.extra3;
	}

	final void setHighlight(int val) {
		this.dirty = true;
		this.highlight = val;
	}
	
	final void setExtra(double val) {
		this.dirty = true;
		this.extra = val;
	}

	final double getExtra() {
		return this.extra;
	}

	final void setText(String str) {
		this.dirty = true;
		this.text = str;
	}

	final String getText() {
		return this.text;
	}

	final int getStrokeWidth() {
		return strokeWidth;
	}

	final void setColor(Color val) {
		this.dirty = true;
		this.color = val;
	}

	final Color getColor() {
		return this.color;
	}

	final void setOptions(int val) {
		this.dirty = true;
		this.options = val;
	}

	final int getOptions() {
		return this.options;
	}

	final void setOffset(int val) {
		this.dirty = true;
		this.offset = val;
	}

	final int getOffset() {
		return this.offset;
	}
	
	final float[] getLevels() {
		return this.levels;
	}
	
	final void setGroup(int val) {
		this.dirty = true;
		this.group = val;
	}
	
	final int getGroup() {
		return this.group;
	}
	
	final void setSpacing(int val) {
		this.dirty = true;
		this.spacing = val;
	}
	
	final int getSpacing() {
		return this.spacing;
	}
	
	/**
	 * Any index outside the 16-entry table falls back to 11 points.
	 */
	final int getFontSize() {
		int size = 11;
		
		if (fontSizeIndex >= 0 && fontSizeIndex < 16) {
			size = fontSizes[fontSizeIndex];
		}
		
		return size;
	}
	
	/**
	 * Returns null while every font field is at its default, leaving the choice of font to the
	 * caller. Once built, the font is cached, so later changes to the font fields are not seen.
	 */
	final Font getFont() {
		if (this.font != null) {
			return this.font;
		}
		
		// create font...
		if ((fontName != null && !fontName.equals("Arial")) ||
				fontStyle != 0 || fontSizeIndex != 3) {
			
			int fontAtt = 0;
			
			if (this.fontStyle == 0) {
				fontAtt = Font.PLAIN;
			} else if (this.fontStyle == 1) {
				fontAtt = Font.ITALIC;
			} else if (this.fontStyle == 2) {
				fontAtt = Font.BOLD;
			} else {
				fontAtt = Font.BOLD | Font.ITALIC;
			}
			
			this.font = new Font(fontName, fontAtt, getFontSize());
		}
		
		return this.font;
	}
	
	/**
	 * Width is strokeWidth + 1, so the default 0 draws a 1-unit line. Style 0 is solid, 1 is
	 * dotted, and any other value is dashed. The stroke is cached after its first build.
	 */
	final Stroke getStroke() {
		if (stroke != null) {
			return stroke;
		}

		if (this.strokeStyle == 0) {
			// solid
			stroke = new BasicStroke(strokeWidth + 1);
		} else if (this.strokeStyle == 1) {
			// dotted
			stroke = new BasicStroke(strokeWidth + 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					1f, this.dotPattern, 0f);
		} else {
			// dashed
			stroke = new BasicStroke(strokeWidth + 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					3f, this.dash, 0f);
		}

		return stroke;
	}
	
	// copies the style attributes into a new element
	final ChartElement copyStyle() {
		// Anchors start at index 0 with no dates, and the levels array is shared with the source
		// rather than duplicated.
		ChartElement e = new ChartElement();
		e.x1 = 0;
		e.x2 = 0;
		e.x3 = 0;
		e.type = this.type;
		e.color = this.color;
		e.options = this.options;
		e.fontName = this.fontName;
		e.fontStyle = this.fontStyle;
		e.fontSizeIndex = this.fontSizeIndex;
		e.strokeStyle = this.strokeStyle;
		e.strokeWidth = this.strokeWidth;
		e.offset = this.offset;
		e.levels = this.levels;
		return e;
	}
	
	/**
	 * Does nothing unless the style has the same type. A null color or font name in the style
	 * keeps this element's own value, while the other style fields are always overwritten.
	 */
	final void applyStyle(ChartElement style) {
		if (style == null || style.type != this.type) {
			return;
		}

		if (style.color != null) {
			this.color = style.color;
		}
		
		if (style.fontName != null) {
			this.fontName = style.fontName;
		}
		
		this.options = style.options;
		this.fontStyle = style.fontStyle;
		this.fontSizeIndex = style.fontSizeIndex;
		this.strokeStyle = style.strokeStyle;
		this.strokeWidth = style.strokeWidth;
		this.offset = style.offset;
		this.levels = style.levels;
	}
	
	/**
	 * Calendars, levels and dateList are shared with the source. The cache, font, stroke, scale,
	 * autoDate and value stay at their defaults, so the copy starts dirty and rebuilds its own
	 * text.
	 */
	public final ChartElement copy() {
		ChartElement e = new ChartElement();
		e.x1 = this.x1;
		e.x2 = this.x2;
		e.x3 = this.x3;
		e.y1 = this.y1;
		e.y2 = this.y2;
		e.extra3 = this.extra3;
		e.type = this.type;
		e.sheetName = this.sheetName;
		e.text = this.text;
		e.date1 = this.date1;
		e.date2 = this.date2;
		e.date3 = this.date3;
		e.autoOffset1 = this.autoOffset1;
		e.autoOffset2 = this.autoOffset2;
		e.autoOffset3 = this.autoOffset3;
		e.dateList = this.dateList;
		e.period = this.period;
		e.customValue = this.customValue;
		e.extra = this.extra;
		e.color = this.color;
		e.options = this.options;
		e.fontName = this.fontName;
		e.fontStyle = this.fontStyle;
		e.fontSizeIndex = this.fontSizeIndex;
		e.strokeStyle = this.strokeStyle;
		e.strokeWidth = this.strokeWidth;
		e.group = this.group;
		e.spacing = this.spacing;
		e.offset = this.offset;
		e.highlight = this.highlight;
		e.levels = this.levels;
		
		return e;
	}
	
	private static String encodeText(String text) {
		StringBuffer sb = new StringBuffer();
		
		if (text != null && text.length() > 0) {
			for (int i=0; i<text.length(); i++) {
				// Each char becomes two hex digits, which keeps text free of delimiters. A char
				// above 0xFF becomes "U" and four hex digits.
				sb.append(String.format(text.charAt(i) > 0xFF ? "U%04X" : "%02X", (int) text.charAt(i)));
			}
		}
		
		return sb.toString();
	}
	
	private static String decodeText(String text) {
		StringBuffer sb = new StringBuffer();
		
		if (text != null && text.length() > 0) {
			try {
				// This reads two digits per char, or four after a "U". An odd length or a bad digit
				// stops decoding and keeps what was read so far.
				for (int i=0; i<text.length(); i+=2) {
					// A "U" is followed by four hex digits, and i += 3 plus the loop's step of 2
					// moves past all five chars, so "U0100" decodes to char 0x100.
					if (text.charAt(i) == 'U') {
						sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
						i += 3;
					} else
						sb.append((char) Integer.parseInt(text.substring(i, i+2), 16));
				}
			} catch (Exception e) {
				// stop at malformed input
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns copy() rather than Object.clone, so fields are copied the same way, with the same
	 * shared references.
	 */
	public final Object clone() {
		return copy();
	}
}
