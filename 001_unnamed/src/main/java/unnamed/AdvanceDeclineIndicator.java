package unnamed;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Bar series for one symbol's advance/decline figures. Its data comes from the history cache under
 * the symbol plus "ADVDEC", not from the chart's own bars.
 */
final class AdvanceDeclineIndicator extends ChartSeries {

	/* ------------------------------------------------------------------- */

	/**
	 * Initializes a newly created <CODE>AdvanceDeclineIndicator</CODE> object.
	 */
	AdvanceDeclineIndicator ( ) {
		super ( );
		init ( );
	}

	/**
	 * Reads the form written by toString. Pairs run key then value from index 2, a trailing key
	 * with no value is skipped by the loop bound, and unknown keys are ignored.
	 */
	AdvanceDeclineIndicator ( String streamValue ) {
		super ( );
		int i;
		String[] substrings;
		// Defaults are set before parsing so fields absent from the stream keep them.
		init ( );
		substrings = MovingAverages.splitFields ( streamValue );
		if ( substrings == null || substrings.length <= 0 )
			return; // substrings
		for ( i = 2; i < substrings.length - 1; i += 2 ) {
			if ( substrings[i].equals ( "1" ) )
				symbol = MovingAverages.getString ( substrings[i + 1] );
			else if ( substrings[i].equals ( "2" ) )
				setColor ( 0, MovingAverages.getColor ( substrings[i + 1] ) );
			else if ( substrings[i].equals ( "3" ) )
				setColor ( 1, MovingAverages.getColor ( substrings[i + 1] ) );
			else if ( substrings[i].equals ( "4" ) )
				setColor ( 2, MovingAverages.getColor ( substrings[i + 1] ) );
			else if ( substrings[i].equals ( "5" ) )
				setColor ( 3, MovingAverages.getColor ( substrings[i + 1] ) );
			else if ( substrings[i].equals ( "6" ) )
				lineStyle = MovingAverages.getInteger ( substrings[i + 1] );
			else if ( substrings[i].equals ( "7" ) )
				lineWidth = MovingAverages.getInteger ( substrings[i + 1] );
			else if ( substrings[i].equals ( "8" ) )
				selected = MovingAverages.getBoolean ( substrings[i + 1] );
			else if ( substrings[i].equals ( "9" ) )
				pointSize = MovingAverages.getInteger ( substrings[i + 1] );
			else if ( substrings[i].equals ( "30" ) )
				group = MovingAverages.getInteger ( substrings[i + 1] );
		} // for i
	}

	private void init ( ) {
		factor = 95;
		allocateColors ( 4 );
	}

	/* ------------------------------------------------------------------- */

	String symbol = "IBOV";

	/* ------------------------------------------------------------------- */

	@Override
	public final String toString ( ) {
		StringBuffer result = new StringBuffer ( );
		// The theme is created on first use here so the color fields below can read its slots.
		if ( source == null ) {
			source = new ThemeColors ( );
		}
		// fields
		MovingAverages.appendIntField ( result, 0, MovingAverages.codeToIndex ( factor ), -1 );
		// Field keys must match the ones the stream constructor parses, and the color slots must
		// match those assigned by load.
		MovingAverages.appendStringField ( result, 1, symbol, null );
		MovingAverages.appendColorField ( result, 2, getColor ( 0 ), source.infoColor );
		MovingAverages.appendColorField ( result, 3, getColor ( 1 ), source.tealTwo );
		MovingAverages.appendColorField ( result, 4, getColor ( 2 ), source.redFour );
		MovingAverages.appendColorField ( result, 5, getColor ( 3 ), source.greenThree );
		MovingAverages.appendIntField ( result, 6, lineStyle, 0 );
		MovingAverages.appendIntField ( result, 7, lineWidth, 0 );
		MovingAverages.appendBooleanField ( result, 8, selected, false );
		MovingAverages.appendIntField ( result, 9, pointSize, 0 );
		MovingAverages.appendIntField ( result, 30, group, 0 );
		return result.toString ( );
	}

	@Override
	final void load ( ThemeColors source, boolean forceLoad ) {
		this.source = source;
		putColor ( 0, this.source.infoColor, forceLoad );
		putColor ( 1, this.source.tealTwo, forceLoad );
		putColor ( 2, this.source.redFour, forceLoad );
		putColor ( 3, this.source.greenThree, forceLoad );
	}

	@Override
	public final ChartSeries newInstance ( ) {
		AdvanceDeclineIndicator clone = new AdvanceDeclineIndicator ( );
		clone.symbol = symbol; // string
		clone.selected = selected; // histogram
		clone.lineStyle = lineStyle; // integer
		clone.lineWidth = lineWidth; // integer
		clone.pointSize = pointSize; // integer
		clone.currentIndex = currentIndex;
		clone.group = group; // integer
		copyColorsTo ( clone );
		return clone;
	}

	@Override
	final boolean isBar() { return true; }

	/* ------------------------------------------------------------------- */

	@Override
	final ArrayList getBuffer ( ) {
		ArrayList result = null;
		// Null when no symbol is set. Otherwise a single cache key, e.g. "IBOV" gives
		// "IBOVADVDEC".
		if ( symbol != null && symbol.length() > 0 ) {
			result = new ArrayList<> ( 1 );
			result.add ( String.format ( "%sADVDEC", symbol ) );
		}
		return result;
	}

	@Override
	final String buildTitle ( ) {
		String result = null;
		String type = "Climax";
		Asset asset = AssetCatalog.getItem ( symbol );
		if ( selected ) { type += " Histograma"; }
		if ( asset != null ) {
			// Kind 4 assets show their code. Others show the text after the first ": " of their
			// toString, or no suffix if there is none.
			if ( asset.kind == 4 ) {
				result = asset.code;
			} else {
				String buffer = asset.toString();
				int index = buffer.indexOf ( ": " );
				if ( index != -1 ) {
					result = buffer.substring ( index + 2 );
				}
			}
		}
		if ( result != null ) {
			result = String.format ( "%s (%s)", type, result );
		} else {
			result = type;
		}
		return result;
	}

	@Override
	final String getLabelAt ( int decimalPlaces ) {
		String result = buildTitle();
		// The last value is appended only once the data is longer than offset.
		if ( floatData != null && floatData[0].length > offset ) {
			String format = "%s - [%,.*f]";
			result = String.format( format.replace ( "*", String.format ( "%d", decimalPlaces ) ), result, floatData[0][floatData[0].length - 1] );
		}
		return result;
	}

	@Override
	final boolean isWeighted ( ) { return true; }

	/**
	 * Values come only from setValueList, so direct value setters have no effect.
	 */
	@Override
	final void setFloatValues ( float[] values ) { }

	@Override
	final void setDoubleValues ( double[] values ) { }

	@Override
	final void setValueList ( ArrayList dateList ) {
		// Every call starts from empty data; a null or empty date list leaves floatData null.
		floatData = null;
		doubleData = null;
		offset = 0;
		if ( dateList == null || dateList.size() == 0 )
			return;
		floatData = new float[1][dateList.size()];
		ArrayList buffer = HistoryCache.getBars ( String.format ( "%sADVDEC", symbol ), type, index );
		float[] data = floatData[0];
		ArrayList dataList = buffer;
		if ( dateList != null && dataList != null && dateList.size() != 0 && dataList.size() != 0 && data.length == dateList.size() ) {
			// Any exception stops filling, and slots not yet reached keep Float.MIN_VALUE.
			try {
				int i = 0;
				int j = 0;
				// Float.MIN_VALUE marks chart bars that get no cache value.
				for ( int k = 0; k < data.length; k++ )
					data[k] = Float.MIN_VALUE;
				// positionar no preço que confere
				while ( i + 1 < dateList.size() && j + 0 < dataList.size() && ( ( TradeRecord ) dateList.get ( i + 1 ) ).date.getTimeInMillis() <= ( ( TradeRecord ) dataList.get ( j + 0 ) ).date.getTimeInMillis() )
					i++;
				// With the loop above, this aligns the two lists. Chart bar i is the last one
				// dated at or before the first cache bar, and j is the last cache bar dated at or
				// before chart bar i.
				while ( j + 1 < dataList.size() && i + 0 < dateList.size() && ( ( TradeRecord ) dataList.get ( j + 1 ) ).date.getTimeInMillis() <= ( ( TradeRecord ) dateList.get ( i + 0 ) ).date.getTimeInMillis() )
					j++;
				while ( i < dateList.size() ) {
					TradeRecord selectedBar = ( TradeRecord ) dataList.get ( j + 0 );
					// extra is truncated to int, and values over 100000 turn negative, e.g. 100250
					// becomes -250.
					int adj = ( int ) selectedBar.extra;
					// values above 100000 are mapped below zero
					if ( adj > 100000 ) adj = 100000 - adj;
					data[i] = ( float ) adj;
					i++;
					// Each later chart bar takes the latest cache bar dated at or before it, so
					// gaps in the cache repeat the previous value.
					while ( j + 1 < dataList.size() && i + 0 < dateList.size() && ( ( TradeRecord ) dataList.get ( j + 1 ) ).date.getTimeInMillis() <= ( ( TradeRecord ) dateList.get ( i + 0 ) ).date.getTimeInMillis() )
						j++;
				} // for i
			} catch ( Exception e ) { return; }
		}
	}

	@Override
	final ArrayList computeValues ( int index, int offset ) {
		ArrayList result = new ArrayList();
		// Indexes below offset or past the data plot nothing.
		if ( chart != null && floatData != null && index >= super.offset && index < floatData[0].length ) {
			double maxValue = 0;
			if ( chart != null )
				maxValue = chart.maxValue;
			// Histogram mode colors non-negative values with color 1 and negative ones with color
			// 2; line mode always uses color 0.
			if ( selected ) {
				Color color;
				if ( floatData[0][index] >= 0 )
					color = getColor ( 1 );
				else
					color = getColor ( 2 );
				result.add ( new PlotPoint ( floatData[0][index], maxValue, color, chart.valueToCoord ( floatData[0][index] ), source.labelColor, offset ) );
			} else {
				result.add ( new PlotPoint ( floatData[0][index], maxValue, getColor ( 0 ), chart.valueToCoord ( floatData[0][index] ), source.labelColor, offset ) );
			}
		}
		return result;
	}

	@Override
	final IndicatorOptionsPanel createLegend ( boolean titleViewable ) {
		return new HistogramPanel ( this, titleViewable );
	}

}
