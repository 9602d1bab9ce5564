/*
 * Holds one plotted chart series: its display settings, its colors, a list of annotations and its
 * data. The data sits in one of three stores: a list of TradeRecord objects, a float matrix or a
 * double matrix, each indexed [row][position]. getValue and valueAt read one number by selector
 * and position, checking the list first, then the floats, then the doubles; getSummary reads the
 * last position instead. Float.MIN_VALUE marks a missing slot throughout: reads return it when a
 * slot is out of range, clearPrefix and the shift methods write it, and decay and interpolation
 * skip it. Subclasses fill the data through the abstract setters and override the is* flags and
 * hooks, which default here to fixed booleans or null.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Calendar;

abstract class ChartSeries {
	//#############################################################
	//members definitions
	//#############################################################

	protected int factor = 1;
	protected TimeFrame type = TimeFrame.Diario;

	/**
	 * Set by setup from its third argument; valueAt subtracts it from the requested position to
	 * find the stored location.
	 */
	protected int index = 0;
	protected String label;
	/**
	 * The selector that getValue passes to valueAt: a field number for the list store, a row
	 * number for the matrices.
	 */
	protected int currentIndex = 0;
	/**
	 * Positions stored below this are read as missing; the shift methods add their lag to it,
	 * clamped at 0, and clearPrefix extends its cleared range by it.
	 */
	protected int offset = 0;
	private int startIndex = 0;
	private int endIndex = 0;
	protected int count = 0;

	/**
	 * -1 means unset; when it is 0 or more, getValue derives currentIndex from it on every call.
	 */
	protected int sourceIndex = -1;
	protected int lineStyle = 0;
	protected int pointSize = 0;
	protected int lineWidth = 0;
	protected int precision = 2;
	protected int group = 0;

	protected boolean enabled = true;
	protected boolean selected = false;
	protected boolean locked = false;

	protected Color[] colors = null;
	protected ThemeColors source = null;
	protected Chart chart = null;

	protected boolean[] flags = null;
	protected float[][] floatData = null;
	protected double[][] doubleData = null;

	/**
	 * Elements are cast to TradeRecord by valueAt and getSummary.
	 */
	protected ArrayList values = null;
	protected ArrayList extra = null;

	/**
	 * Created on the first addEntry, so the read methods must tolerate null.
	 */
	private ArrayList entries = null;

	/**
	 * Dash pattern used by getStroke for line style 1; dash below is used for any other non-zero
	 * style.
	 */
	private final float[] dashFallback = {2.0f};
	private final float[] dash = {6.0f};

	boolean dirty = false;

	//===================================================
	final Chart getChart() {
		return chart;
	}
	void setChart(Chart value) {
		chart = value;
	}

	//===================================================
	final int getFactor() {
		return factor;
	}

	//===================================================
	void setup(String name, TimeFrame kind, int count) {
		label = name;
		type = kind;
		index = count;
	}

	//===================================================
	final ThemeColors getSource() {
		return source;
	}

	final void allocateColors(int value) {
		colors = new Color[value];
	}
	final int getColorCount() {
		return colors != null ? colors.length : 0;
	}
	final Color getColor(int value) {
		return colors != null && value >= 0 && value < colors.length ? colors[value] : null;
	}
	final void setColor(int value, Color color) {
		putColor(value,color,false);
	}
	/**
	 * With can true an existing color is overwritten; with false only an empty slot is filled, so
	 * setColor never replaces a color. A missing array or an out-of-range slot is ignored.
	 */
	final void putColor(int value, Color color, boolean can) {
		if (colors != null && value >= 0 && value < colors.length && (can || colors[value] == null)) { colors[value] = color; }
	}
	/**
	 * The target gets a new array holding the same Color references; if this series has no colors,
	 * the target keeps its own.
	 */
	final void copyColorsTo(ChartSeries item) {
		if (colors != null) {
			item.colors = new Color[colors.length];
			for (int i=0; i<colors.length; i++) { item.colors[i] = colors[i]; }
		}
	}

	//===================================================
	final int getEntryCount() {
		int value = 0;
		if (entries != null && entries.size()>0) {
			value = entries.size();
		}
		return value;
	}
	final Annotation getEntry(int value) {
		Annotation item = null;
		if (entries != null && entries.size()>0 && value>=0 && value<entries.size()) {
			item = (Annotation)entries.get(value);
		}
		return item;
	}
	final void addEntry(Annotation value) {
		if (entries == null) { entries = new ArrayList(); }
		entries.add(value);
	}
	final void clearEntries() {
		if (entries != null && entries.size()>0) { entries.clear(); }
	}

	//===================================================
	final int getCount() {
		return count;
	}
	final void setCount(int value) {
		count = value;
	}

	//===================================================
	final int getCurrentIndex() {
		return currentIndex;
	}
	final void setCurrentIndex(int value) {
		currentIndex = value;
	}
	//===================================================
	final int getSourceIndex() {
		return sourceIndex;
	}
	final void setSourceIndex(int value) {
		sourceIndex = value;
	}

	//===================================================
	final double getValue(int kind, int index) {
		int mapped;
		if (sourceIndex>=0) {
			if ((mapped=mapIndex(sourceIndex))!=-1) {
				currentIndex = mapped;
			} else {
				currentIndex = sourceIndex;
			}
		}
		// A negative selector is clamped, so a currentIndex of -3 reads selector 0.
		if (currentIndex<=0) { currentIndex = 0; }
		return valueAt(currentIndex,kind,index);
	}
	/**
	 * s picks the field or row, kind is the requested position and index is the base subtracted
	 * from it. For example, kind 12 and index 10 give location 2, which is read only if offset <=
	 * 2 and 2 is below the store's size.
	 */
	double valueAt(int s, int kind, int index) {
		int size,count,location;
		// Float.MIN_VALUE marks a missing value
		double value = Float.MIN_VALUE;
		TradeRecord point = null;
		if (s>=0 && kind>=0) {
			if (values != null) {
				// For the list store the raw position is also checked against the list size before
				// index is subtracted.
				if (kind < values.size()) {
					count = values.size();
					location = kind-index;
					if (count>0 && location>=offset && location<count) {
						point = (TradeRecord)values.get(location);
						if (s==0) {
							value = point.finalCapital;
						} else if (s==1) {
							value = point.initialCapital;
						} else if (s==2) {
							value = point.open;
						} else if (s==3) {
							value = point.close;
						} else if (s==4) {
							value = point.getMidpoint();
						} else if (s==5) {
							value = point.getReturnPercent();
						} else if (s==6) {
							value = point.getProfit();
						} else if (s==7) {
							value = point.open-point.close;
						} else if (s==8) {
							value = point.finalCapital-point.initialCapital;
						} else if (s==9) {
							value = point.initialCapital-point.finalCapital;
						} else if (s==10) {
							value = Math.abs(point.finalCapital-point.initialCapital);
						} else if (s==11) {
							// Calendar months are zero-based, so 1 is added to give 1 to 12.
							value = (double)point.date.get(Calendar.DAY_OF_MONTH);
						} else if (s==12) {
							value = (double)(point.date.get(Calendar.MONTH)+1);
						} else if (s==13) {
							value = (double)point.date.get(Calendar.YEAR);
						} else if (s==14) {
							value = (double)point.date.get(Calendar.HOUR_OF_DAY);
						} else if (s==15) {
							value = (double)point.date.get(Calendar.MINUTE);
						} else if (s==16) {
							value = (double)point.date.get(Calendar.SECOND);
						} else if (s==17) {
							// Minutes since midnight, e.g. 14:30 gives 14*60+30 = 870.
							value = (double)(point.date.get(Calendar.HOUR_OF_DAY)*60+point.date.get(Calendar.MINUTE));
						} else if (s==18) {
							// Seconds since midnight, e.g. 14:30:15 gives 50400+1800+15 = 52215.
							value = (double)(point.date.get(Calendar.HOUR_OF_DAY)*3600+point.date.get(Calendar.MINUTE)*60+point.date.get(Calendar.SECOND));
						} else if (s==19) {
							// Calendar numbers Sunday as 1; this maps Monday to 1 through Sunday
							// to 7.
							switch (point.date.get(Calendar.DAY_OF_WEEK)) {
								case Calendar.SUNDAY: value = 7.0f ; break;
								case Calendar.MONDAY: value = 1.0f ; break;
								case Calendar.TUESDAY: value = 2.0f ; break;
								case Calendar.WEDNESDAY: value = 3.0f ; break;
								case Calendar.THURSDAY: value = 4.0f ; break;
								case Calendar.FRIDAY: value = 5.0f ; break;
								case Calendar.SATURDAY: value = 6.0f ; break;
							}
						} else if (s==20) {
							// A selector above 20 leaves the missing marker.
							value = point.previousFinal;
						}
					}
				}
			} else if (floatData != null && floatData.length>0) {
				// Unlike the list store, a row number past the end reads row 0 instead of
				// returning missing.
				if (s<0 || s>=floatData.length) { s = 0; }
				size = floatData[s].length;
				location = kind-index;
				if (size>0 && location>=offset && location<size) {
					value = (double)floatData[s][location];
				}
			} else if (doubleData != null && doubleData.length>0) {
				if (s<0 || s>=doubleData.length) { s = 0; }
				size = doubleData[s].length;
				location = kind-index;
				if (size>0 && location>=offset && location<size) {
					value = doubleData[s][location];
				}
			}
		}
		return value;
	}

	//===================================================
	final int getLineStyle() {
		return lineStyle;
	}
	final void setLineStyle(int value) {
		lineStyle = value;
	}

	//===================================================
	final int getLineWidth() {
		return lineWidth;
	}
	final void setLineWidth(int value) {
		lineWidth = value;
	}

	//===================================================
	final int getPointSize() {
		return pointSize;
	}
	final void setPointSize(int value) {
		pointSize = value;
	}

	//===================================================
	final int getPrecision() {
		return precision;
	}
	final void setPrecision(int value) {
		precision = value;
	}

	//===================================================
	final int getGroup() {
		return group;
	}
	final void setGroup(int value) {
		group = value;
	}

	//===================================================
	boolean isStacked() {
		return false;
	}

	boolean isFilled() {
		return false;
	}

	boolean isOverlay() {
		return false;
	}

	boolean isLegendVisible() {
		return true;
	}

	boolean isSub() {
		return false;
	}

	boolean isCandle() {
		return false;
	}

	boolean isBar() {
		return false;
	}

	boolean isLine() {
		return false;
	}

	//===================================================
	boolean isTopDrawn() {
		return false;
	}

	//===================================================
	final boolean isSelected() {
		return selected;
	}
	final void setSelected(boolean value) {
		selected = value;
	}

	//===================================================
	final boolean isEnabled() {
		return enabled;
	}
	final void setEnabled(boolean value) {
		enabled = value;
	}

	//===================================================
	final boolean isLocked() {
		return locked;
	}
	final void setLocked(boolean value) {
		locked = value;
	}

	//===================================================
	boolean[] getFlags() {
		return flags;
	}
	final float[][] getFloatData() {
		return floatData;
	}
	final double[][] getDoubleData() {
		return doubleData;
	}
	final ArrayList getValues() {
		return values;
	}

	//===================================================
	final void setExtra(ArrayList value) {
		extra = value;
	}

	//===================================================
	final double getSummary(int kind) {
		int last;
		double value = Float.MIN_VALUE;
		TradeRecord item;
		StockQuote entry;
		float summary;
		float interest;
		double highest;
		double lowest;
		if (values != null && values.size()>0) {
			item = (TradeRecord)values.get(values.size()-1);
			if (kind==0) {
				value = item.finalCapital;
			} else if (kind==1) {
				value = item.initialCapital;
			} else if (kind==2) {
				value = item.open;
			} else if (kind==3) {
				value = item.close;
			} else if (kind==4) {
				value = item.getMidpoint();
			} else if (kind==5 && (entry=HistoryCache.getInstrument(label))!=null) {
				value = entry.finalCapital;
			}
		} else if (floatData != null) {
			last = floatData[0].length-1;
			value = (double)floatData[0][last];
			if (floatData.length > 1) {
				if (kind==2) {
					for (int i=1; i<floatData.length; i++) {
						if (floatData[i][last] > value) {
							value = (double)floatData[i][last];
						}
					}
				} else if (kind==3) {
					for (int i=1; i<floatData.length; i++) {
						if (floatData[i][last] < value) {
							value = (double)floatData[i][last];
						}
					}
				} else if (kind==4) {
					summary = floatData[0][last];
					interest = floatData[0][last];
					for (int i=1; i<floatData.length; i++) {
						if (floatData[i][last] > summary) { summary = floatData[i][last]; }
						if (floatData[i][last] < interest) { interest = floatData[i][last]; }
					}
					// The midpoint is computed in float before it is widened to double.
					value = (summary+interest)/2.0f;
				}
			}
		} else if (doubleData != null) {
			last = doubleData[0].length-1;
			value = doubleData[0][last];
			if (doubleData.length > 1) {
				if (kind==2) {
					for (int i=1; i<doubleData.length; i++) {
						if (doubleData[i][last] > value) { value = doubleData[i][last]; }
					}
				} else if (kind==3) {
					for (int i=1; i<doubleData.length; i++) {
						if (doubleData[i][last] < value) { value = doubleData[i][last]; }
					}
				} else if (kind==4) {
					highest = doubleData[0][last];
					lowest = doubleData[0][last];
					for (int i=1; i<doubleData.length; i++) {
						if (doubleData[i][last] > highest) { highest = doubleData[i][last]; }
						if (doubleData[i][last] < lowest) { lowest = doubleData[i][last]; }
					}
					value = (highest+lowest)/2.0;
				}
			}
		}
		return value;
	}

	//===================================================
	void clearData() {
		values = null;
		flags = null;
		floatData = null;
		doubleData = null;
		extra = null;
	}

	//===================================================
	boolean isWeighted() {
		return false;
	}

	//===================================================
	boolean isVolume() {
		return false;
	}

	//===================================================
	boolean isPercent() {
		return false;
	}

	//===================================================
	boolean isNumeric() {
		return false;
	}

	//===================================================
	boolean isDrawable() {
		return true;
	}

	//===================================================
	boolean isInteractive() {
		return false;
	}

	//===================================================
	final int getOffset() {
		return offset;
	}

	//===================================================
	final int getStartIndex() {
		return startIndex;
	}
	final void setStartIndex(int value) {
		startIndex = value;
	}

	//===================================================
	final int getEndIndex() {
		return endIndex;
	}
	final void setEndIndex(int value) {
		endIndex = value;
	}

	//===================================================
	final int pixelAt(double value) {
		if (chart != null) {
			return chart.valueToCoord(value);
		}
		return -1;
	}

	//===================================================
	ChartSeries getDerived() {
		return null;
	}

	//===================================================
	Color getDefaultColor(int value) {
		return null;
	}

	//===================================================
	Color getColorAt(int value, int index) {
		return null;
	}

	//===================================================
	String getDisplayName() {
		return buildTitle();
	}

	//===================================================
	String[] getLabels() {
		return null;
	}

	//===================================================
	int mapIndex(int value) {
		return value;
	}

	//===================================================
	ArrayList getBuffer() {
		return null;
	}

	//===================================================
	HitArea findMarker(int value, int index) {
		return null;
	}

	//===================================================
	abstract public ChartSeries newInstance();

	//===================================================
	abstract void load(ThemeColors value, boolean can);

	//===================================================
	abstract String buildTitle();

	//===================================================
	abstract String getLabelAt(int value);

	//===================================================
	abstract void setFloatValues(float[] value);

	//===================================================
	abstract void setDoubleValues(double[] value);

	//===================================================
	abstract void setValueList(ArrayList value);

	//===================================================
	abstract ArrayList computeValues(int value, int index);

	//===================================================
	abstract IndicatorOptionsPanel createLegend(boolean can);

	//===================================================
	final void setDirty(boolean value) {
		dirty = value;
	}

	//===================================================
	final float[] getFloatRow(int s) {
		float[] value = null;
		if (floatData != null && s < floatData.length) {
			value = floatData[s];
		}
		return value;
	}
	final double[] getDoubleRow(int s) {
		double[] value = null;
		if (doubleData != null && s < doubleData.length) {
			value = doubleData[s];
		}
		return value;
	}
	/**
	 * Marks the first value+offset slots of every row as missing, limited by each row's length;
	 * value 3 with offset 2 clears slots 0 to 4.
	 */
	final void clearPrefix(int value) {
		value += offset;
		if (floatData != null) {
			for (int i=0; i<floatData.length; i++) {
				int size = floatData[i].length;
				for (int j=0; j<value && j<size; j++) { floatData[i][j] = Float.MIN_VALUE; }
			}
		}
		if (doubleData != null) {
			for (int i=0; i<doubleData.length; i++) {
				int size = doubleData[i].length;
				for (int j=0; j<value && j<size; j++) { doubleData[i][j] = Float.MIN_VALUE; }
			}
		}
	}

	//===================================================
	static float interpolateFloat(float[] data, int index) {
		float value = Float.MIN_VALUE;
		int s0 = -1;
		int s1 = -1;
		float b;
		float a;
		for (int i=index-1; i>=0 && s0==-1; i--) {
			if (data[i] != Float.MIN_VALUE) { s0 = i; }
		}
		for (int i=index+1; i<data.length && s1==-1; i++) {
			if (data[i] != Float.MIN_VALUE) { s1 = i; }
		}
		if (s0 != -1 && s1 != -1) {
			b = (data[s0]-data[s1])/(float)(s0-s1);
			a = data[s0]-b*s0;
			value = a+b*index;
		}
		return value;
	}

	//===================================================
	static double interpolateDouble(double[] data, int index) {
		double value = Float.MIN_VALUE;
		int s0 = -1;
		int s1 = -1;
		double b;
		double a;
		for (int i=index-1; i>=0 && s0==-1; i--) {
			if (data[i] != Float.MIN_VALUE) { s0 = i; }
		}
		for (int i=index+1; i<data.length && s1==-1; i++) {
			if (data[i] != Float.MIN_VALUE) { s1 = i; }
		}
		if (s0 != -1 && s1 != -1) {
			b = (data[s0]-data[s1])/(double)(s0-s1);
			a = data[s0]-b*s0;
			value = a+b*index;
		}
		return value;
	}

	//===================================================
	final void shiftFloat(int lag) {
		if (lag != 0 && floatData != null) {
			int size = floatData[0].length;
			float[][] shifted = new float[floatData.length][size];
			int location;
			for (int i=0; i<floatData.length; i++) {
				for (int j=0; j<size; j++) {
					location = j-lag;
					if (location>=0 && location<size) {
						shifted[i][j] = floatData[i][location];
					} else {
						shifted[i][j] = Float.MIN_VALUE;
					}
				}
			}
			floatData = shifted;
			// Positions before the shifted start hold no data, so offset follows the lag and is
			// clamped at 0 for negative lags.
			offset = offset+lag;
			if (offset<0) { offset = 0; }
		}
	}


	/**
	 * Same shift for the double store; each call adds its lag to the shared offset.
	 */
	final void shiftDouble(int lag) {
		if (lag != 0 && doubleData != null) {
			int size = doubleData[0].length;
			double[][] shifted = new double[doubleData.length][size];
			int location;
			for (int i=0; i<doubleData.length; i++) {
				for (int j=0; j<size; j++) {
					location = j-lag;
					if (location>=0 && location<size) {
						shifted[i][j] = doubleData[i][location];
					} else {
						shifted[i][j] = Float.MIN_VALUE;
					}
				}
			}
			doubleData = shifted;
			offset = offset+lag;
			if (offset<0) { offset = 0; }
		}
	}

	//===================================================
	final void applyFloatDecay(float value) {
		if (value != 0.0f && floatData != null) {
			int size = floatData[0].length;
			float rate = 1.0f-value/100.0f;
			for (int i=0; i<floatData.length; i++) {
				for (int j=0; j<size; j++) {
					if (floatData[i][j] != Float.MIN_VALUE) {
						floatData[i][j] = floatData[i][j]*rate;
					}
				}
			}
		}
	}

	//===================================================
	final void applyDoubleDecay(float value) {
		if (value != 0.0f && doubleData != null) {
			int size = doubleData[0].length;
			// The rate is computed in float even though the data is double.
			float rate = 1.0f-value/100.0f;
			for (int i=0; i<doubleData.length; i++) {
				for (int j=0; j<size; j++) {
					if (doubleData[i][j] != Float.MIN_VALUE) {
						doubleData[i][j] = doubleData[i][j]*rate;
					}
				}
			}
		}
	}

	//===================================================
	final Stroke getStroke() {
		Stroke value;
		if (lineStyle==0) {
			value = new BasicStroke(lineWidth+1);
		} else if (lineStyle==1) {
			value = new BasicStroke(lineWidth+1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,1.0f,dashFallback,0.0f);
		} else {
			value = new BasicStroke(lineWidth+1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,3.0f,dash,0.0f);
		}
		return value;
	}

	//===================================================
	@Override
	public Object clone() {
		return newInstance();
	}

}
