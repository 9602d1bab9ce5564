package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Plots several symbols as percent change from the first visible bar, one color slot per symbol.
 * Symbol 0 is replaced by the chart's label on every data load.
 */
final class ComparisonIndicator extends ChartSeries {

	int chartType = 4;

	private int endIndex2 = 0;
	private int startIndex2 = 0;

	int shift = 0;

	boolean smoothed = false;

	MovingAverageType maType = MovingAverageType.Exponencial;

	private ArrayList symbols = new ArrayList ( );

	private Hashtable seriesData = null;

	ComparisonIndicator ( ) { super ( );
		init();
	}

	ComparisonIndicator ( String streamValue ) { super ( );
		int i;
		String[] substrings;
		init();
		substrings = MovingAverages.splitFields ( streamValue );
		if ( substrings == null || substrings.length <= 0 ) {
			return;
		} // substrings

		for ( i = 2; i < substrings.length - 1; i += 2 ) {
			if ( substrings[i].equals ( "1" ) ) {
				chartType = MovingAverages.getInteger ( substrings[i + 1] );
				// The stream stores the type in another base; toString writes it back through
				// fromCodeOffsetTwo.
				chartType = MovingAverages.toOneBased ( chartType );
			} else if ( substrings[i].equals ( "2" ) ) {
				smoothed = MovingAverages.getBoolean ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "3" ) ) {
				count = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "4" ) ) {
				maType = MovingAverages.toMovingAverageType ( MovingAverages.getInteger ( substrings[i + 1] ) );
			} else if ( substrings[i].equals ( "5" ) ) {
				lineStyle = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "6" ) ) {
				lineWidth = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "7" ) ) {
				shift = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "8" ) ) {
				pointSize = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "9" ) ) {
                try {
					// Value is symbol@color pairs joined by "@". Colors are reallocated to one per
					// full pair, an odd trailing element is dropped, and on an exception the
					// symbols read so far are kept.
					String[] elems = MovingAverages.getString(substrings[i + 1]).split("@");
					if(elems != null && elems.length > 0) {
						symbols.clear();
						allocateColors(elems.length / 2);
						int k = 0;
						for (int j = 0; j < elems.length - 1; j += 2) {
							symbols.add(elems[j]);
							setColor(k, MovingAverages.getColor(elems[j + 1]));
							k++;
						}
					}
				} catch (Exception e) { }
			} else if ( substrings[i].equals ( "30" ) ) {
				group = MovingAverages.getInteger ( substrings[i + 1] );
			}
		} // for i
	}

	private void init ( ) {
		factor = 76;
		pointSize = 2;
		count = 5;
		// Slot 0 always exists so setValueList can overwrite it with the chart label.
		symbols.add("*");
		allocateColors(1);
	}

	/* ------------------------------------------------------------------- */

	@Override
	public final String toString ( ) {
		StringBuffer result = new StringBuffer ( );
		StringBuffer symbols = new StringBuffer ( );
		if ( source == null ) {
			source = new ThemeColors ( );
		}
		// fields
		MovingAverages.appendIntField ( result, 0, MovingAverages.codeToIndex ( factor ), -1 );
		MovingAverages.appendIntField ( result, 1, MovingAverages.toZeroBased ( chartType ), 3 );
		MovingAverages.appendBooleanField ( result, 2, smoothed, false );
		MovingAverages.appendIntField ( result, 3, count, 5 );
		MovingAverages.appendIntField ( result, 4, MovingAverages.fromMovingAverageType ( maType ), 1 );
		MovingAverages.appendIntField ( result, 5, lineStyle, 0 );
		MovingAverages.appendIntField ( result, 6, lineWidth, 0 );
		MovingAverages.appendIntField ( result, 7, shift, 0 );
		MovingAverages.appendIntField ( result, 8, pointSize, 2 );
		if(this.symbols != null && this.symbols.size() > 0) {
			// Only symbols that have a color slot are written, each as symbol@color@. Java's split
			// drops the trailing empty element when this is read back.
			for(int i = 0, _size = Math.min(this.symbols.size(), getColorCount()); i < _size; i++) {
				symbols.append(this.symbols.get(i));
				symbols.append("@");
				symbols.append(MovingAverages.formatColorHex(getColor(i))); symbols.append("@");
			}
		}
		MovingAverages.appendStringField(result, 9, symbols.toString(), "");
		MovingAverages.appendIntField ( result, 30, group, 0 );
		return result.toString ( );
	}

	@Override
	final void load ( ThemeColors source, boolean forceLoad ) {
		this.source = source;
		if ( this.source != null ) {
			for ( int i = 0; i < this.getColorCount(); i++ ) {
				// Colors cycle through five theme slots, so symbol 5 reuses symbol 0's slot.
				if ( i % 5 == 0 ) {
					putColor ( i, this.source.dangerColor, forceLoad );
				} else if ( i % 5 == 1 ) {
					putColor ( i, this.source.infoColor, forceLoad );
				} else if ( i % 5 == 2 ) {
					putColor ( i, this.source.noticeColor, forceLoad );
				} else if ( i % 5 == 3 ) {
					putColor ( i, this.source.violetAccent, forceLoad );
				} else if ( i % 5 == 4 ) {
					putColor ( i, this.source.orangeAccent, forceLoad );
				}
			}
		}
	}

	@Override
	public final ChartSeries newInstance ( ) {
		ComparisonIndicator clone = new ComparisonIndicator ( );
		clone.chartType = chartType;
		clone.smoothed = smoothed;
		clone.count = count;
		clone.maType = maType;
		clone.lineStyle = lineStyle;
		clone.lineWidth = lineWidth;
		clone.shift = shift;
		clone.pointSize = pointSize;
		// The list is shared with the clone, not copied.
		clone.symbols = symbols;
		clone.group = group;
		copyColorsTo ( clone );
		return clone;
	}

	/* ------------------------------------------------------------------- */

	final void setSymbols ( ArrayList syms ) {
		// Existing colors are kept for surviving indexes, and new indexes take the five-slot
		// cycle. A shorter list truncates the colors. A null or empty list replaces the symbols
		// but leaves the colors unchanged.
		symbols = syms;
		if ( symbols != null && symbols.size() > 0 ) {
			Color[] newColors = new Color[symbols.size()];
			for ( int i = 0; i < newColors.length; i++) {
				if ( i < colors.length ) {
					newColors[i] = colors[i];
				}
			}
			ThemeColors source = this.source;
			if ( source == null )
				source = new ThemeColors();
			for ( int i = colors.length; i < newColors.length; i++ ) {
				if ( i % 5 == 0 ) {
					newColors[i] = source.dangerColor;
				} else if ( i % 5 == 1 ) {
					newColors[i] = source.infoColor;
				} else if ( i % 5 == 2 ) {
					newColors[i] = source.noticeColor;
				} else if ( i % 5 == 3 ) {
					newColors[i] = source.violetAccent;
				} else if ( i % 5 == 4 ) {
					newColors[i] = source.orangeAccent;
				}
			}
			colors = newColors;
		}
	}

	@Override
	final ArrayList getBuffer ( ) {
		ArrayList result = null;
		if ( symbols != null && symbols.size() > 0 ) {
			result = new ArrayList ( symbols.size() );
			result.addAll ( symbols );
		}
		return result;
	}

	@Override
	final String buildTitle ( ) {
		String result = "Comparação";
		if ( chartType == 6 ) {
			result += " Heikin-Ashi";
			if ( smoothed ) {
				result += " Suavizado";
			}
		} else if ( chartType == 7 ) {
			result += " Histograma";
		}
		return result;
	}

	@Override
	final String getLabelAt ( int decimalPlaces ) {
		int startIndex = this.startIndex2;
		// findMarker's end index is exclusive, hence the -1.
		int endIndex = this.endIndex2 - 1;
		String result = buildTitle();
		ArrayList dataList;
		if ( seriesData != null && symbols != null && startIndex >= 0 && endIndex >= 0 ) {
			StringBuffer buffer2;
			buffer2 = new StringBuffer ( result );
			String format = "[%s  %,.*f  %,.*f%s]  ";
			format = format.replace ( "*", String.format ( "%d", decimalPlaces ) );
			for ( int i = 0; i < symbols.size(); i++ ) {
				String symbol = ( String ) symbols.get ( i );
				dataList = getSeriesData ( symbol );
				if ( dataList != null && dataList.size() > 0 && startIndex < dataList.size() && endIndex < dataList.size() ) {
					// Percent change from start to end close, e.g. 110 over 100 gives 10%. A first
					// value of zero or less shows 0.
					float base = ( ( TradeRecord ) dataList.get ( endIndex ) ).finalCapital;
					float first = ( ( TradeRecord ) dataList.get ( startIndex ) ).finalCapital;
					float value = 0;
					if ( first > 0 ) {
						value = ( ( base / first ) - 1F ) * 100F;
					}
					if ( i == 0 ) {
						buffer2.append ( " - " );
					}
					buffer2.append ( String.format ( format, symbol, base, value, "%" ) );
				}
			}
			result = buffer2.toString();
		}
		return result;
	}

	@Override
	final boolean isLine ( ) { return true; }

	@Override
	final HitArea findMarker ( int startIndex, int endIndex ) {
		int max, min;

		// Saved for getLabelAt and computeValues, which measure change from this visible start.
		this.endIndex2 = endIndex;
		this.startIndex2 = startIndex;
		// Float.MIN_VALUE means no value seen yet.
		double minimum = Float.MIN_VALUE;
		double maximum = Float.MIN_VALUE;
		if ( this.seriesData != null && this.seriesData.size() > 0 ) {
			Enumeration iterator = this.seriesData.keys ( );
			while ( iterator.hasMoreElements ( ) ) {
				String key = ( String ) iterator.nextElement ( );
				ArrayList series = ( ArrayList ) seriesData.get ( key );
				// extrair intervalo visível
				if ( series != null && series.size() > 0 ) {
					boolean detect = true;
					float high = 0;
					// The end index is exclusive and clipped to the series length.
					int _size = Math.min ( series.size ( ), endIndex );
					for ( int j = Math.max ( 0, startIndex ); j < _size; j++ ) {
						float point1 = 0;
						float point2 = 0;
						TradeRecord current = ( TradeRecord ) series.get ( j );
						// the first visible bar is the base of the percentages
						if ( detect ) {
							detect = false;
							high = current.finalCapital;
						}
						if ( high > 0 ) {
							// Maximum is taken from opens and minimum from closes, both relative
							// to the first visible close.
							point1 = ( ( current.open / high ) - 1 ) * 100F;
							point2 = ( ( current.close / high ) - 1 ) * 100F;
						}
						if ( maximum == Float.MIN_VALUE || maximum < point1 ) {
							maximum = point1;
							setEndIndex ( j );
						}
						if ( minimum == Float.MIN_VALUE || minimum > point2 ) {
							minimum = point2;
							setStartIndex ( j );
						}
					} // for j
				} // series
			} // while iterator
		}
		if ( maximum != Float.MIN_VALUE && minimum != Float.MIN_VALUE ) {
			double absMaximum = Math.abs ( maximum );
			double absMinimum = Math.abs ( minimum );
			// Rounding is applied only when both extremes exceed 0.5 percent in size.
			if ( absMaximum > 0.5 && absMinimum > 0.5 ) {
				max = ( int ) maximum;
				min = ( int ) minimum;
				double step = Math.abs ( absMaximum - absMinimum );
				step = Chart.niceStep ( step );
				// if one of the values is too small to be plotted on chart using the calculated step
				if ( step > absMaximum || step > absMinimum ) {
					step = Chart.niceStep ( Math.min ( absMaximum, absMinimum ) );
				}
				// high value
				if ( maximum / ( step * 10 ) != max / ( int ) ( step * 10 ) ) {
					double temp = maximum;
					maximum = ( int ) ( maximum / step ) * step;
					if ( maximum < temp ) {
						maximum = ( ( ( int ) ( temp / step ) ) + 1 ) * step;
					}
				}
				// low value
				if ( minimum / ( step * 10 ) != min / ( int ) ( step * 10 ) ) {
					double temp = minimum;
					minimum = ( int ) ( minimum / step ) * step;
					if ( minimum > temp ) {
						minimum = ( ( ( int ) ( temp / step ) ) - 1 ) * step;
					}
				}
			}
		}
		HitArea result = new HitArea();
		result.max = maximum;
		result.min = minimum;
		return result;
	}

	/* ------------------------------------------------------------------- */

	private ArrayList getSeriesData ( String symbol ) {
		ArrayList result = null;
		if ( seriesData != null && seriesData.containsKey ( symbol ) ) {
			result = ( ArrayList ) seriesData.get ( symbol );
		}
		return result;
	}

	final void setData ( String symbol ) {
		values = getSeriesData ( symbol );
	}

	@Override
	final void setFloatValues ( float[] values ) { }

	@Override
	final void setDoubleValues ( double[] values ) { }

	@Override
	final void setValueList ( ArrayList list ) {
		values = null;
		floatData = null;
		doubleData = null;
		if ( list == null || list.size() == 0 )
			return;
		// backup data
		ArrayList copy = new ArrayList ( list.size ( ) );
		copy.addAll ( list );
		// clear current data
		if ( seriesData != null && seriesData.size ( ) > 0 ) {
			// Old series lists are cleared in place, so any list taken earlier through setData or
			// getSeriesData empties too.
			for ( Object key : seriesData.keySet ( ) ) {
				( ( ArrayList ) seriesData.get ( key ) ).clear ( );
			}
			seriesData.clear ( );
		}
		// build relative series using history source
		TimeFrame frame = TimeFrame.Diario;
		int groupId = 0;
		if ( getChart ( ) != null ) {
			frame = getChart ( ).period;
			groupId = getChart ( ).groupId;
		}
		// Symbol 0 always follows the chart's current label.
		if ( symbols == null ) {
			symbols = new ArrayList ( );
		}
		if ( symbols.isEmpty ( ) ) {
			symbols.add ( label );
		} else {
			symbols.set ( 0, label );
		}
		seriesData = HistoryCache.buildRelativeTable ( copy, symbols, frame, groupId );
		// apply moving average to series data
		if ( chartType == 6 ) {
			for ( int i = 0; i < symbols.size ( ); i++ ) {
				String symbol = ( String ) symbols.get ( i );
				ArrayList data = ( ArrayList ) seriesData.get ( symbol );
				data = MovingAverages.buildSmoothedBars ( data, smoothed, maType, count );
				seriesData.put ( symbol, data );
			}
		}
	}

	@Override
	final ArrayList computeValues ( int index, int offset ) {
		ArrayList result = new ArrayList ( );
		// Each symbol yields one point: percent change from startIndex2 to index, colored by that
		// symbol's slot.
		if ( chart != null && seriesData != null && symbols != null && startIndex2 >= 0 && index >= 0 ) {
			for ( int j = 0; j < symbols.size ( ); j++ ) {
				String symbol = ( String ) symbols.get ( j );
				ArrayList data = getSeriesData ( symbol );
				if ( data != null && data.size ( ) > 0 && startIndex2 < data.size ( ) && index < data.size ( ) ) {
					float value = 0;
					TradeRecord current = ( TradeRecord ) data.get ( index );
					float base = current.finalCapital;
					current = ( TradeRecord ) data.get ( startIndex2 );
					float first = current.finalCapital;
					if ( first > 0 )
						value = ( ( base / first ) - 1F ) * 100F;
					// plot value
					result.add ( new PlotPoint ( value, chart.maxValue, getColor ( j ), chart.valueToCoord ( value ), source.labelColor, offset ) );
				} // series
			} // for j
		} // preconditions
		return result;
	}

	@Override
	final IndicatorOptionsPanel createLegend ( boolean titleViewable ) {
		return new SeriesSettingsPanel ( this, titleViewable );
	}

}
