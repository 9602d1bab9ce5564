/*
 * Holds one chart pane's series, overlays and vertical value range, and converts between data
 * values and pixel Y positions. layout hands the shared value list to the first series and passes
 * its data on to the others. updateScale then scans a window of bars to set minValue, maxValue and
 * hasInvalid. valueToCoord, coordToValue and the pixel helpers read that range together with
 * originY, height and the margins, so they give meaningful results only after updateScale has run
 * for the current window. The kind of mapping is picked by getFactor() of the first series.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class Chart {

	//----------------------------------------------------------------------------
	// FIELDS
	//----------------------------------------------------------------------------

	// INIZIALIZZAZIONE
	int pos;			// posizione pannello
	int index;				// indice tra i chart
	// PROPRIETÃ€ GENERALI
	double minValue;				// valore minimo da rappresentare
	double maxValue;				// valore massimo
	float originY;				// origine Y nel layer di rendering
	float height;		// altezza grafico
	float heightPercent = 23.0F;
	/**
	 * Together with endIndex, set by updateScale to its offset and length arguments; endIndex is
	 * the exclusive end of the scanned window, not a bar count.
	 */
	private int startIndex;
	private int endIndex;
	boolean stacked;
	int marginTop;
	int marginBottom;

	// PROPRIETA DI DISPLAY
	boolean selected;
	boolean highlighted;
	boolean locked;
	boolean compact;
	boolean enabled;
	// DATI PER IL RENDERING
	ArrayList series;		// serie da disegnare
	ArrayList overlays;		// elementi da rappresentare
	ArrayList annotations;
	// OPZIONI E SETTAGGI
	int scaleType = 2;		// tipo di scala dei prezzi
	boolean fixedRange;			// range di valori finito?
	// INTERNAL PROPS
	private boolean hasInvalid;

	/**
	 * groupId and period are overwritten by layout from its depth and frame arguments.
	 */
	int groupId;
	TimeFrame period = TimeFrame.Diario;

	public final Chart copy() {
		// Fields not assigned below keep their declared defaults in the copy, for example
		// scaleType 2, period Diario, hasInvalid false and pos 0; annotations are not carried
		// over.
		Chart c = new Chart();
		c.originY = originY;
		c.height = height;
		c.marginTop = marginTop;
		c.marginBottom = marginBottom;
		c.endIndex = endIndex;
		c.startIndex = startIndex;
		c.minValue = minValue;
		c.maxValue = maxValue;
		c.heightPercent = heightPercent;
		c.highlighted = highlighted;
		c.selected = selected;

		// An empty or null series list leaves the copy's list null. Each series is rebuilt through
		// newInstance and reattached to the new chart, so the copies do not point back at this
		// chart.
		if (series != null && series.size() > 0) {
			c.series = new ArrayList();
			for (int i = 0; i < series.size(); i++) {
				ChartSeries s = (ChartSeries)series.get(i);
				ChartSeries seriesCopy = s.newInstance();
				seriesCopy.dirty = s.dirty;
				seriesCopy.setChart(c);
				c.series.add(seriesCopy);
			}
		}
		if (overlays != null && overlays.size() > 0) {
			c.overlays = new ArrayList();
			for (int i = 0; i < overlays.size(); i++) {
				ChartElement b = (ChartElement)overlays.get(i);
				c.overlays.add(b.copy());
			}
		}
		return c;
	}

	//----------------------------------------------------------------------------
	// DATA LOADING
	//----------------------------------------------------------------------------

	final void render(ThemeColors themeData,boolean first) {
		// Loads the series in list order, passing the same theme and first flag to each.
		if (series != null && series.size() > 0) {
			for (int i = 0; i < series.size(); i++) {
				ChartSeries s = (ChartSeries)series.get(i);
				s.load(themeData,first);
			}
		}
	}

	final int annotationCount() {
		return annotations != null ? annotations.size(): 0;
	}

	final int getPos() {
		return pos;
	}

	final float getOriginY() {
		return originY;
	}

	final void setOriginY(float value) {
		originY = value;
	}

	final float getHeight() {
		return height;
	}

	final void setHeight(float value) {
		height = value;
	}

	final int getMarginTop() {
		return marginTop;
	}

	final int getMarginBottom() {
		return marginBottom;
	}

	final boolean isCompact() {
		return compact;
	}

	final void setHighlighted(boolean value) {
		highlighted = value;
	}

	final void setSelected(boolean value) {
		selected = value;
		// Selecting or deselecting also clears the dirty flag of every series, whatever the new
		// value is.
		if (series != null && series.size() > 0) {
			for (int i = 0; i < series.size(); i++) {
				ChartSeries s = (ChartSeries)series.get(i);
				s.dirty = false;
			}
		}
	}

	final void setStacked(boolean value) {
		stacked = value;
	}

	final boolean isEnabled() {
		return enabled;
	}

	final boolean isLocked() {
		return locked;
	}

	final void setHeightPercent(float l) {
		heightPercent = l;
	}

	final Color getColor(int anIndex,int totalIndex) {
		Color retValue = null;
		if (series != null && series.size() > 0) {
			// Returns the colour from the first series reporting isTopDrawn that gives a non-null
			// colour; null when no series qualifies or the list is empty.
			for (int i = 0; i < series.size() && retValue == null; i++) {
				ChartSeries s = (ChartSeries)series.get(i);
				if (s.isTopDrawn()) {
					 retValue = s.getColorAt(anIndex,totalIndex);
				}
			}
		}
		return retValue;
	}

	//----------------------------------------------------------------------------
	// SERIES MANAGEMENT
	//----------------------------------------------------------------------------

	final int getSeriesCount() {
		return series != null && series.size() > 0 ? series.size(): 0;
	}

	final int getSeriesType() {
		// The first series' factor decides the chart type; an empty chart reports 1, the same
		// factor valueToCoord treats as a price series.
		return series != null && series.size() > 0 ? ((ChartSeries)series.get(0)).getFactor(): 1;
	}

	final ChartSeries getSeries(int index) {
		// Out-of-range indexes give null instead of throwing.
		return series != null && series.size() > 0 ? ((index >= 0 && index < series.size()) ? (ChartSeries)series.get(index): null): null;
	}

	final void addSeries(ChartSeries value) {
		if (series == null) {
			series = new ArrayList();
		}
		// Null entries are accepted into the list; only non-null series are bound to this chart.
		series.add(value);
		if (value != null) {
			value.setChart(this);
		}
	}

	final void insertSeries(int index,ChartSeries value) {
		if (series == null) {
			series = new ArrayList();
		}
		// ArrayList.add throws IndexOutOfBoundsException unless index is between 0 and the current
		// size.
		series.add(index,value);
		if (value != null) {
			value.setChart(this);
		}
	}

	final void removeSeries(int index) {
		// Out-of-range indexes are ignored silently.
		if (series != null && series.size() > 0 && index >= 0 && index < series.size()) {
			series.remove(index);
		}
	}

	final ArrayList getOverlays() {
		return overlays;
	}

	final void clear() {
		// Each series drops its data before the list is emptied; annotations are left as they are.
		if (series != null && series.size() > 0) {
			for (int i = 0; i < series.size(); i++) {
				ChartSeries s = (ChartSeries)series.get(i);
				s.clearData();
			}
			series.clear();
		}
		if (overlays != null && overlays.size() > 0) {
			overlays.clear();
		}
	}

	final void layout(ArrayList valueList,Asset asset,TimeFrame frame,int depth) {

		// The first series must be set up before the others, because the others read its arrays,
		// value list and offset.
		period = frame;
		groupId = depth;

		if (series != null && series.size() > 0) {
			ChartSeries mainSeries;
			mainSeries = (ChartSeries)series.get(0);

			int seriesType = mainSeries.getFactor();

			int offset;
			float[][] mainArray;
			double[][] mainArrayDouble;
			ArrayList mainObject;

			// A null asset sets up the series with an empty code.
			String code = asset != null ? asset.code: "";

			mainSeries.setup(code,period,depth);
			mainSeries.setValueList(valueList);

			offset = mainSeries.getOffset();

			mainArray = mainSeries.getFloatData();
			mainArrayDouble = mainSeries.getDoubleData();
			mainObject = mainSeries.getValues();

			// The main series' offset is read first and then reset to 0; the followers that take
			// over its data keep the old offset.
			mainSeries.offset = 0;

			for (int i = 1; i < series.size(); i++) {
				ChartSeries nextSeries = (ChartSeries)series.get(i);

				int o = offset;

				// setExtra receives the raw list even when the follower is later fed the main
				// series' derived data.
				nextSeries.setExtra(valueList);

				nextSeries.setup(code,period,depth);

				// A follower of the same factor whose current index is 0 reads the raw value list
				// directly and starts at offset 0. Any other follower gets the main series' first
				// float row, first double row and value list, with the main series' original
				// offset.
				if (nextSeries.getFactor() == seriesType && nextSeries.getCurrentIndex() == 0) {
					nextSeries.setValueList(valueList);
					o = 0;
				} else {
					if (mainArray != null) {
						nextSeries.setFloatValues(mainArray[0]);
					}
					if (mainArrayDouble != null) {
						nextSeries.setDoubleValues(mainArrayDouble[0]);
					}
					if (mainObject != null) {
						nextSeries.setValueList(mainObject);
					}
				}
				nextSeries.offset = o;
			}
		}
	}

	//----------------------------------------------------------------------------
	// UTILITIES
	//----------------------------------------------------------------------------

	final String describe(int index) {

		StringBuffer sb = new StringBuffer(64);
		// Joins the non-empty labels of all series at the given bar with four spaces, for example
		// "O 10    Vol 500"; gives an empty string when there is no label.
		if (series != null && series.size() > 0) {
			for (int i = 0; i < series.size(); i++) {
				ChartSeries s = (ChartSeries)series.get(i);
				String str = s.getLabelAt(index);
				if (str != null && str.length() > 0) {
					if (sb.length() > 0) {
						sb.append("    ");
					}
					sb.append(str);
				}
		    }
		}
		return sb.toString();
	}

	//----------------------------------------------------------------------------
	// ALGORITHMS
	//----------------------------------------------------------------------------

	// Float.MIN_VALUE and Float.MAX_VALUE are used as "no value" markers
	final int valueToCoord(double value) {
		int retValue = 0;
		// Returns 0 without mapping when there are no series or the value is the Float.MIN_VALUE
		// gap marker.
		if (series != null && series.size() > 0 && value != Float.MIN_VALUE) {

			ChartSeries s = (ChartSeries)series.get(0);
			int factor = s.getFactor();
			if (factor == 1) {
				// Factor 1 uses the price mapping, which can be logarithmic and is measured from
				// originY plus marginTop.
				retValue = valueToPixel(value);
			} else if (factor != 2 && factor != 57) {
				// SCALA LINEARE CON MARGINI
				int y;
				if (Double.isNaN(value)) {
					// NaN maps to one pixel above originY, unlike valueToPixel, which returns a
					// bare -1.
					y = -1;
				} else {
					// Keeps 15 px free under the top margin and 10 px over the bottom margin. With
					// height 200, margins 5 and 5, and range 0..100: area 165, so value 50 gives y
					// = (int)(180 - 82.5) + 5 = 102, value 100 gives 20, and value 0 gives 185.
					double area = height - 10.0F - 15.0F - marginTop - marginBottom;
					double unit = (maxValue - minValue) / area;
					y = (int)(area + 15.0 - (value - minValue) / unit) + marginTop;
				}
				retValue = (int)(originY + y);
			} else {
				// SCALA SENZA MARGINI
				int y;
				if (Double.isNaN(value)) {
					y = -1;
				} else {
					// Factors 2 and 57 ignore the margins: minValue lands on the bottom and
					// maxValue 10 px below the top. Panes below the first lose 6 px unless
					// compact. With height 100 and pos 0, area is 90, so the range spans y
					// 10..100.
					double area = height - 10.0F;
					if (pos > 0 && !compact) {
						area -= 6.0;
					}
					double unit = (maxValue - minValue) / area;
					y = (int)(area + 10.0 - (value - minValue) / unit);
					// Values under minValue would fall past the bottom, so they are clamped to the
					// baseline.
					if (y > area + 10.0) {
						y = (int)(area + 10.0);
					}
				}
				retValue = (int)(originY + y);
				// In this branch factor is 2 or 57, so only factor 57 is shifted down one pixel.
				if (factor != 2) {
					retValue++;
				}
			}
		}
		return retValue;
	}

	final double coordToValue(double value) {
		double retValue = 0;
		if (series != null && series.size() > 0) {
			ChartSeries s = (ChartSeries)series.get(0);
			int factor = s.getFactor();
			// Mirrors valueToCoord: the price inverse takes an absolute pixel, while the other two
			// take a pixel relative to originY.
			if (factor == 1) {
				retValue = pixelToLogValue(value);
			} else if (factor != 2 && factor != 57) {
				retValue = pixelToLinearValue(value-originY);
			} else {
				retValue = pixelToCategoryValue(value-originY);
			}
		}
		return retValue;
	}

	final double pixelToLogValue(double value) {
		double top = originY + marginTop;
		double area = height - marginTop - marginBottom;
		double retValue;
		// Uses the same test as valueToPixel for choosing log or linear, but here it is applied to
		// the pixel argument.
		if (scaleType != 1 && !hasInvalid && !(value <= 0.0)) {
			// Inverts the log mapping: the bottom of the plot area (top + area) gives minValue and
			// top gives maxValue.
			retValue = Math.exp(-((value - (top + area)) * ((Math.log(maxValue) - Math.log(minValue)) / area) - Math.log(minValue)));
		} else {
			retValue = -((value - (top + area)) * ((maxValue - minValue) / area) - minValue);
		}
		return retValue;
	}

	final int valueToPixel(double value) {
		double top = originY + marginTop;
		double area = height - marginTop - marginBottom;
		if (Double.isNaN(value)) {
			return -1;
		}
		int retValue;
		// Log scale is used only when scaleType is not 1, updateScale found no non-positive data,
		// and the value is positive. With minValue 10, maxValue 1000, area 200 and top 0, value
		// 100 lands at pixel 100, halfway.
		if (scaleType != 1 && !hasInvalid && !(value <= 0.0)) {
			double unit = (Math.log(maxValue) - Math.log(minValue)) / area;
			retValue = (int)(top + area - (Math.log(value) - Math.log(minValue)) / unit);
		} else {
			double unit = (maxValue - minValue) / area;
			// Linear fallback: minValue sits at top + area and maxValue at top.
			retValue = (int)(top + area - (value - minValue) / unit);
		}
		return retValue;
	}

	final double pixelToCategoryValue(double value) {
		double area = height - 10.0F;
		if (pos > 0 && !compact) {
			area -= 6.0;
		}
		// Inverts the factor 2 and 57 branch of valueToCoord: a pixel of area + 10 gives minValue
		// and a pixel of 10 gives maxValue.
		return -(value - 10.0 - area) * ((maxValue - minValue) / area) + minValue;
	}

	final double pixelToLinearValue(double value) {
		// area here is the valueToCoord area plus 15, so area - 15 is the same divisor and
		// marginTop + area is the pixel of minValue; this undoes the linear-with-margins mapping
		// apart from integer truncation.
		double area = height - 10.0F - marginTop - marginBottom;
		// A flat range, a NaN pixel or a bound still holding a sentinel all give 0 instead of
		// dividing.
		if (maxValue == minValue) {
			return 0.0;
		}
		if (Double.isNaN(value)) {
			return 0.0;
		}
		if (Math.abs(maxValue) != Float.MIN_VALUE && Math.abs(maxValue) != Float.MAX_VALUE) {
			if (Math.abs(minValue) != Float.MIN_VALUE && Math.abs(minValue) != Float.MAX_VALUE) {
				double unit = (maxValue - minValue) / (area - 15.0);
				return -((value - (marginTop + area)) * unit) + minValue;
			}
			return 0.0;
		}
		return 0.0;
	}

	//----------------------------------------------------------------------------
	// AXIS ENGINE
	//----------------------------------------------------------------------------

	final void updateScale(int offset,int length,TimeFrame period) {
		// AGGIORNA I SETTAGGI PER IL CHART

		if (series == null || series.size() == 0) {
			return;
		}

		VolumeIndicator volume;
		double[][] denormArray;
		float[][] marray;
		double[][] mdouble;
		ArrayList values;
		TradeRecord tick;

		// The window is [offset, length): every scan below runs from max(offset, series offset) to
		// min(data length, length).
		endIndex = length;
		startIndex = offset;

		// Float.MIN_VALUE is the smallest positive float, not a negative bound. The scans replace
		// these sentinels on their first real value, and sentinels that are still present later
		// mean no data was found.
		minValue = Float.MAX_VALUE;
	    maxValue = Float.MIN_VALUE;

	    // A marker range from the first series overrides the whole scan and returns early, so the
	    // rounding, zero-basing and minimum-span fixes below are skipped for it.
	    HitArea range = ((ChartSeries)series.get(0)).findMarker(offset,length);
	    if (range != null) {
		    minValue = range.min;
		    maxValue = range.max;
		    hasInvalid = minValue <= 0d || maxValue <= 0d;
	    	return;
	    }

	    int rangeSeries = series.size();
	    // A volume first series limits the range to itself, even if other series are attached.
	    if (((ChartSeries)series.get(0)).isVolume()) {
	    	// VOLUME ONLY
	    	rangeSeries = 1;
	    }

	    for (int c = 0; c < rangeSeries; c++) {
			ChartSeries currentSeries = (ChartSeries)series.get(c);

    		if (!currentSeries.isDrawable()) {
    			continue;
    		}
    		int i,p,l;
    		double h,ll;

    		if (currentSeries.getValues() != null) {

    			values = currentSeries.getValues();

    			i = Math.max(offset,currentSeries.getOffset());
    			l = values.size();
    			l = Math.min(l,length);

    			for (; i < l; i++) {
    				tick = (TradeRecord)values.get(i);
    				// Price bars widen the range using the open for the top and the close for the
    				// bottom. The bar index of each new extreme is recorded in the series.
    				if (maxValue < tick.open) {
    					maxValue = tick.open;
    					currentSeries.setEndIndex(i);
    				}
    				if (minValue > tick.close) {
    					minValue = tick.close;
    					currentSeries.setStartIndex(i);
    				}
    			}
    			// This runs after each price series using the running totals, so a flat positive
    			// range is widened by 10% each way: 50..50 becomes 45..55.
    			if (minValue == maxValue && minValue > 0d && maxValue > 0d) {
					h = maxValue*1.1;
					ll = minValue*0.9;
    				maxValue = h;
    				minValue = ll;
    			}
    		} else if (currentSeries.getFloatData() != null) {
    		    p = 0;
	    		marray = currentSeries.getFloatData();
	    		for (; p < marray.length; p++) {
	    			i = Math.max(offset,currentSeries.getOffset());
	    			l = marray[p].length;
	    			l = Math.min(l,length);
	    			float f = 0;
	    			for (; i < l; i++) {
	    				f = marray[p][i];
	    				// Entries equal to Float.MIN_VALUE are gaps and are skipped, so they never
	    				// affect the range.
	    				if (f == Float.MIN_VALUE) {
	    					continue;
	    				}
	    				if (maxValue == Float.MIN_VALUE || maxValue < f) {
	    					maxValue = f;
	    					currentSeries.setEndIndex(i);
	    				}
	    				if (minValue == Float.MAX_VALUE || minValue > f) {
	    					minValue = f;
	    					currentSeries.setStartIndex(i);
	    				}
	    			}
	    		}
    		} else if (currentSeries.getDoubleData() != null) {
    		    p = 0;
    			mdouble = currentSeries.getDoubleData();
	    		for (; p < mdouble.length; p++) {
	    			i = Math.max(offset,currentSeries.getOffset());
	    			l = mdouble[p].length;
	    			l = Math.min(l,length);
	    			double d = 0;
	    			for (; i < l; i++) {
	    				d = mdouble[p][i];
	    				if (d == Float.MIN_VALUE) {
	    					continue;
	    				}
	    				if (maxValue == Float.MIN_VALUE || maxValue < d) {
	    					maxValue = d;
	    					currentSeries.setEndIndex(i);
	    				}
	    				if (minValue == Float.MAX_VALUE || minValue > d) {
	    					minValue = d;
	    					currentSeries.setStartIndex(i);
	    				}
	    			}
	    		}
    		}
		    // Volume series of factor 2 with a zero getValue() include the projected volume when
		    // the window ends on the last stored bar, meaning length equals the data row length.
		    if (currentSeries.getFactor() == 2) {
			    volume = (VolumeIndicator)currentSeries;

			    // VERIFICA SE ABBIAMO PROIEZIONE
			    if (volume.getValue() == 0) {
				    denormArray = volume.getDoubleData();

				    if (denormArray != null && length == denormArray[0].length) {
				       	// ON LAST BAR: PROJECTED VOLUME
				       	if (volume.projectedValue > maxValue) {
				       		maxValue = volume.projectedValue;
				       	}
				    }
			    }
			}
		}

		// GESTIONE DELLE SCALE

		double abs1 = Math.abs(maxValue);
		double abs2 = Math.abs(minValue);

		// Rounding to a nice step is done only for a free range whose bounds both have a magnitude
		// above 0.5.
		if (!fixedRange && abs1 > 0.5d && abs2 > 0.5d) {

			// NICE NUMBERS

			double rangeWidth = Math.abs(abs1-abs2);
			double sc;
			double h;
			sc = niceStep(rangeWidth);

			// A step larger than either bound's magnitude is replaced by the step for the smaller
			// magnitude, so rounding cannot jump a bound past zero.
			if (sc > abs1 || sc > abs2) {
				sc = niceStep(Math.min(abs1,abs2));
			}

			// With max 123.4 and min 101.2 the width 22.2 gives step 0.5. Max truncates to 123.0,
			// which is below 123.4, so it becomes 123.5. Min truncates to 101.0 and stays there. A
			// value such as 100 with step 1 passes the test unchanged.
			if ((maxValue/(sc*10) != (int)(maxValue)/(int)(sc*10))) {
				h = maxValue;
				maxValue = (int)(maxValue/sc)*sc;
				if (maxValue < h) {
					maxValue = (double)((int)(h/sc)+1)*sc;
				}
			}

			if ((minValue/(sc*10) != (int)(minValue)/(int)(sc*10))) {
				h = minValue;
				minValue = (int)(minValue/sc)*sc;
				if (minValue > h) {
					minValue = (double)((int)(h/sc)-1)*sc;
				}
			}
		}

		boolean inv = false;

		// Checks every drawable series, not only those used for the range, and stops at the first
		// value that is zero or negative. Gap markers equal Float.MIN_VALUE are positive, so they
		// never set the flag.
		for (int c = 0; c < series.size() && !inv; c++) {
			ChartSeries currentSeries = (ChartSeries)series.get(c);
			if (!currentSeries.isDrawable()) {
				continue;
			}
    		if (currentSeries.getValues() != null) {
				double currentClose;
    			values = currentSeries.getValues();
    			int limit = values.size();
    			int i = Math.max(offset,currentSeries.getOffset());
    			limit = Math.min(limit,length);
    			for (; i < limit && !inv; i++) {
    				tick = (TradeRecord)values.get(i);
    				currentClose = tick.close;
    				if (currentClose <= 0f) {
    					inv = true;
    				}
    			}
    		} else if (currentSeries.getFloatData() != null) {
    			float[][] sourceData = currentSeries.getFloatData();
    		    int w = 0;
    			for (; w < sourceData.length && !inv; w++) {
    				int limit = sourceData[w].length;
    				int i = Math.max(offset,currentSeries.getOffset());
    				limit = Math.min(limit,length);
    				for (; i < limit && !inv; i++) {
    					if (sourceData[w][i] <= 0f) {
    						inv = true;
    					}
    				}
    			}
    		} else if (currentSeries.getDoubleData() != null) {
    			double[][] sourceData = currentSeries.getDoubleData();
    		    int w = 0;
    			for (; w < sourceData.length && !inv; w++) {
    				int limit = sourceData[w].length;
    				int i = Math.max(offset,currentSeries.getOffset());
    				limit = Math.min(limit,length);
    				for (; i < limit && !inv; i++) {
    					if (sourceData[w][i] <= 0d) {
    						inv = true;
    					}
    				}
    			}
    		}

    		// The overlay check sits inside the series loop after the drawable test, so overlays
    		// are only examined once a drawable series is reached. Only overlays of the current
    		// period count.
    		if (overlays != null && overlays.size() > 0) {
    			for (int o = 0; o < overlays.size() && !inv; o++) {
    				ChartElement element = (ChartElement)overlays.get(o);
    				if (element.period == period) {
    					double min = element.y1;
    					int elementType = element.type;
    					// For these element types the second y coordinate is also tested; the
    					// three types below additionally test extra3.
    					if (elementType == 3 || elementType == 6 || elementType == 7 || elementType == 8 || elementType == 9
    						|| elementType == 10 || elementType == 11 || elementType == 12 || elementType == 13 || elementType == 19
    						|| elementType == 20 || elementType == 14 || elementType == 15 || elementType == 16 || elementType == 17
    						|| elementType == 18 || elementType == 26) {
    						min = Math.min(min,element.y2);
    					}
        				if (elementType == 11 || elementType == 8 || elementType == 18) {
    						min = Math.min(min,element.extra3);
        				}
	    				if (min <= 0d) {
		    				inv = true;
			    		}
		    		}
			    }
	    	}
		}

		hasInvalid = inv;

		// GESTIONE INVALID NUMBERS (COSTANTI)

		if (Math.abs(minValue) != Float.MIN_VALUE && Math.abs(minValue) != Float.MAX_VALUE
				|| Math.abs(maxValue) != Float.MIN_VALUE && Math.abs(maxValue) != Float.MAX_VALUE) {

			// NUMERI VALIDI

			if (((ChartSeries)series.get(0)).isWeighted()) {
				// A weighted first series keeps zero inside the range.
				if (minValue > 0) {
					minValue = 0;
				}
				if (maxValue < 0) {
					maxValue = 0;
				}
 			}
			int index;
			for (index = 0; index < series.size(); index++) {
				// A single percent series anywhere in the list pulls a positive minimum down to 0.
				if (minValue > 0d) {
					ChartSeries s = (ChartSeries)series.get(index);
					if (s.isPercent()) {
						minValue = 0;
					}
				}
			}
		} else {
			minValue = 0;
			maxValue = 0;
		}
		// OSCILLATORI

		if (((ChartSeries)series.get(0)).isStacked()) {
			if (maxValue < 100) {
				maxValue = 100;
			}
			if (minValue > 0) {
				minValue = 0;
			}
		}
		if (((ChartSeries)series.get(0)).isFilled()) {
			if (maxValue < 0) {
				maxValue = 0;
			}
			if (minValue > -100) {
				minValue = -100;
			}
		}
		if (((ChartSeries)series.get(0)).isOverlay()) {
			if (maxValue < 100) {
				maxValue = 100;
			}
			if (minValue > -100) {
				minValue = -100;
			}
		}

		// FINAL VALUE CORRECTOR (SAFE RUN)
		if (minValue == maxValue) {
			if (minValue == 0) {
				minValue = 0;
				maxValue = 1;
			} else {
				double m1 = Math.abs(minValue);
				minValue -= (m1*0.5);
				maxValue += (m1*0.5);
			}
		}
	}

	/**
	 * Takes the first threshold the range exceeds, from the largest down: 22.2 gives 0.5 and 750
	 * gives 10. A range of 5 or less, including zero and negative values, gives 0.1.
	 */
	static double niceStep(double originalRange) {
		double step = 0.1d;
		if (originalRange > 5000000000000.0d) {
			step = 100000000000.0d;
		} else if (originalRange > 1000000000000.0d) {
			step = 50000000000.0d;
		} else if (originalRange > 500000000000.0d) {
			step = 10000000000.0d;
		} else if (originalRange > 100000000000.0d) {
			step = 5000000000.0d;
		} else if (originalRange > 50000000000.0d) {
			step = 1000000000.0d;
		} else if (originalRange > 10000000000.0d) {
			step = 500000000.0d;
		} else if (originalRange > 5000000000.0d) {
			step = 100000000.0d;
		} else if (originalRange > 1000000000.0d) {
			step = 50000000.0d;
		} else if (originalRange > 500000000.0d) {
			step = 10000000.0d;
		} else if (originalRange > 100000000.0d) {
			step = 5000000.0d;
		} else if (originalRange > 50000000.0d) {
			step = 1000000.0d;
		} else if (originalRange > 10000000.0d) {
			step = 500000.0d;
		} else if (originalRange > 5000000.0d) {
			step = 100000.0d;
		} else if (originalRange > 1000000.0d) {
			step = 50000.0d;
		} else if (originalRange > 500000.0d) {
			step = 10000.0d;
		} else if (originalRange > 100000.0d) {
			step = 5000.0d;
		} else if (originalRange > 50000.0d) {
			step = 1000.0d;
		} else if (originalRange > 10000.0d) {
			step = 500.0d;
		} else if (originalRange > 5000.0d) {
			step = 100.0d;
		} else if (originalRange > 1000.0d) {
			step = 50.0d;
		} else if (originalRange > 500.0d) {
			step = 10.0d;
		} else if (originalRange > 100.0d) {
			step = 5.0d;
		} else if (originalRange > 50.0d) {
			step = 1.0d;
		} else if (originalRange > 10.0d) {
			step = 0.5d;
		} else if (originalRange > 5.0d) {
			step = 0.2d;
		}
		return step;
	}

	final HitArea getDataRange(int offset,int length) {

		// An empty chart returns the fresh HitArea untouched. Otherwise bounds still equal to
		// Float.MIN_VALUE are treated as unset, so the first real value replaces them.
		HitArea retValue = new HitArea();

		if (series == null || series.size() == 0) {
			return retValue;
		}

		ArrayList values;

		values = null;

	    int rangeSeries = series.size();
	    int factor = getSeriesType();
	    // Volume charts and price charts (factor 1) take the range from the first series only.
	    if (((ChartSeries)series.get(0)).isVolume() || factor == 1) {
	    	// VOLUME O PRICE SERIES
	    	rangeSeries = 1;
	    }

	    for (int c = 0; c < rangeSeries; c++) {
	    	ChartSeries currentSeries = (ChartSeries)series.get(c);
    		int i,p,l;

    		// Unlike updateScale, no drawable test is made and no rounding or padding is applied;
    		// the result is the raw extremes of the window [offset, length).
    		if (currentSeries.getValues() != null) {

    			values = currentSeries.getValues();

    			i = Math.max(offset,currentSeries.getOffset());
    			l = values.size();
    			l = Math.min(l,length);

    			for (; i < l; i++) {
    				TradeRecord tick = (TradeRecord)values.get(i);
    				if (retValue.max == Float.MIN_VALUE || retValue.max < tick.open) {
    					retValue.max = tick.open;
    				}
    				if (retValue.min == Float.MIN_VALUE || retValue.min > tick.close) {
    					retValue.min = tick.close;
    				}
    			}
    		} else if (currentSeries.getFloatData() != null) {
    		    p = 0;
	    		float[][] marray = currentSeries.getFloatData();
	    		for (; p < marray.length; p++) {
	    			i = Math.max(offset,currentSeries.getOffset());
	    			l = marray[p].length;
	    			l = Math.min(l,length);
	    			float f = 0;
	    			for (; i < l; i++) {
	    				f = marray[p][i];
	    				if (f == Float.MIN_VALUE) {
	    					continue;
	    				}
	    				if (retValue.max == Float.MIN_VALUE || retValue.max < f) {
	    					retValue.max = f;
	    				}
	    				if (retValue.min == Float.MIN_VALUE || retValue.min > f) {
	    					retValue.min = f;
	    				}
	    			}
	    		}
    		} else if (currentSeries.getDoubleData() != null) {
    		    p = 0;
    			double[][] mdouble = currentSeries.getDoubleData();
	    		for (; p < mdouble.length; p++) {
	    			i = Math.max(offset,currentSeries.getOffset());
	    			l = mdouble[p].length;
	    			l = Math.min(l,length);
	    			double d = 0;
	    			for (; i < l; i++) {
	    				d = mdouble[p][i];
	    				if (d == Float.MIN_VALUE) {
	    					continue;
	    				}
	    				if (retValue.max == Float.MIN_VALUE || retValue.max < d) {
	    					retValue.max = d;
	    				}
	    				if (retValue.min == Float.MIN_VALUE || retValue.min > d) {
	    					retValue.min = d;
	    				}
	    			}
	    		}
    		}
		}
		return retValue;
	}

	final ArrayList getTags() {
		ArrayList retValue = null;
        // Returns null, not an empty list, when there are no series or no series has a non-empty
        // buffer.
        if (series == null || series.size() == 0) {
        	return null;
        }
	    for (int c = 0; c < series.size(); c++) {
			ArrayList elements;
    		ChartSeries s = (ChartSeries)series.get(c);
    		if ((elements = s.getBuffer()) != null && elements.size() > 0) {
    			if (retValue == null) {
    				retValue = new ArrayList();
    			}
    			for (int i = 0; i < elements.size(); i++) {
    				String content = (String)elements.get(i);
					// Buffer entries are cast to String. Entries of one character or fewer are
					// dropped.
					if (content == null || content.length() <= 1) {
						continue;
					}
    				// A slash-separated entry is split into its parts and empty parts are dropped,
    				// so "a/b//c" adds a, b and c.
    				if ((content.indexOf("/") != -1)) {
    					String[] split = content.split("/");
    					if (split != null && split.length > 0) {
    						for (int h = 0; h < split.length; h++) {
    							String e = split[h];
    							if (e != null && e.length() > 0) {
    								retValue.add(e);
    							}
    						}

    					}
    				} else {
    					retValue.add(content);
    				}
    			}
    		}
        }
        return retValue;
	}

	//-------------------------------------------------------------------------
	// DEBUG
	//-------------------------------------------------------------------------

    @Override
    public final String toString() {
    	if (series != null && series.size() > 0) {
    		// Uses the first series' title; an empty chart prints as an empty string.
    		return ((ChartSeries)series.get(0)).buildTitle();
    	}
    	return "";
    }

    @Override
    public final Object clone() {
    	// Builds the copy through copy() rather than Object.clone, so no Cloneable contract is
    	// involved and copy()'s rules on which fields carry over apply.
    	return this.copy();
    }
}
