package unnamed;

import java.util.ArrayList;

/**
 * Oscillator over count bars scaled to -100..100, with upper and lower levels drawn by the legend
 * panel.
 */
final class CmoIndicator extends ChartSeries {

	float upperLevel = 50F;
	float lowerLevel = -50F;

	CmoIndicator ( ) {
		super ( );
		init ( 14 );
	}

	/**
	 * Same pair layout as toString writes: key then value from index 2, with unknown keys ignored.
	 */
	CmoIndicator ( String streamValue ) {
		super ( );
		int i;
		String[] substrings;
		init ( 14 );
		substrings = MovingAverages.splitFields ( streamValue );
		if ( substrings == null || substrings.length <= 0 )
			return; // substrings
		for ( i = 2; i < substrings.length - 1; i += 2 ) {
			if ( substrings[i].equals ( "1" ) ) {
				count = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "2" ) ) {
				upperLevel = MovingAverages.getFloat ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "3" ) ) {
				lowerLevel = MovingAverages.getFloat ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "4" ) ) {
				setColor ( 0, MovingAverages.getColor ( substrings[i + 1] ) );
			} else if ( substrings[i].equals ( "5" ) ) {
				setColor ( 1, MovingAverages.getColor ( substrings[i + 1] ) );
			} else if ( substrings[i].equals ( "6" ) ) {
				lineStyle = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "7" ) ) {
				lineWidth = MovingAverages.getInteger ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "8" ) ) {
				locked = MovingAverages.getBoolean ( substrings[i + 1] );
			} else if ( substrings[i].equals ( "30" ) ) {
				group = MovingAverages.getInteger ( substrings[i + 1] );
			}
		} // for i
	}

	private void init ( int period ) {
		count = 14;
		factor = 45;
		allocateColors ( 2 );
	}

	/* ------------------------------------------------------------------- */

	@Override
	public final String toString ( ) {
		StringBuffer result = new StringBuffer ( );
		if ( source == null ) {
			source = new ThemeColors ( );
		}
		// fields
		MovingAverages.appendIntField ( result, 0, MovingAverages.codeToIndex ( factor ), -1 );
		// Keys must match the stream constructor, and the color slots must match load.
		MovingAverages.appendIntField ( result, 1, count, 14 );
		MovingAverages.appendPercentField ( result, 2, upperLevel, 50F );
		MovingAverages.appendPercentField ( result, 3, lowerLevel, -50F );
		MovingAverages.appendColorField ( result, 4, getColor ( 0 ), source.infoColor );
		MovingAverages.appendColorField ( result, 5, getColor ( 1 ), source.greenShade );
		MovingAverages.appendIntField ( result, 6, lineStyle, 0 );
		MovingAverages.appendIntField ( result, 7, lineWidth, 0 );
		MovingAverages.appendBooleanField ( result, 8, locked, false );
		MovingAverages.appendIntField ( result, 30, group, 0 );
		return result.toString ( );
	}

	@Override
	final void load ( ThemeColors source, boolean forceLoad ) {
		this.source = source;
		putColor ( 0, this.source.infoColor, forceLoad );
		putColor ( 1, this.source.greenShade, forceLoad );
	}

	final float getUpperLevel ( ) { return upperLevel; }

	final float getLowerLevel ( ) { return lowerLevel; }

	@Override
	public final ChartSeries newInstance ( ) {
		CmoIndicator clone = new CmoIndicator ( );
		clone.count = count;
		clone.lowerLevel = lowerLevel;
		clone.upperLevel = upperLevel;
		clone.lineStyle = lineStyle;
		clone.lineWidth = lineWidth;
		clone.locked = locked;
		clone.currentIndex = currentIndex;
		clone.group = group;
		copyColorsTo ( clone );
		return clone;
	}

	/* ------------------------------------------------------------------- */

	@Override
	final String buildTitle() {
		String type = "";
		if ( selected ) {
			type = " Histograma";
		}
		return String.format ( "CMO%s (%d)", type, count );
	}

	@Override
	final String getLabelAt ( int decimalPlaces ) {
		String result = buildTitle();
		if ( floatData != null && floatData.length > 0 && floatData[0].length > offset ) {
			float value = floatData[0][floatData[0].length - 1];
			String format = "%s - [%,.*f]";
			result = String.format ( format.replace ( "*", String.format ( "%d", decimalPlaces ) ), result, value );
		}
		return result;
	}

	@Override
	final boolean isOverlay ( ) { return true; }

	@Override
	final boolean[] getFlags ( ) {
		// One flag per slot, true where the value is non-negative. Without data, the flags already
		// held are returned.
		if ( floatData != null ) {
			int i;
			flags = new boolean[floatData[0].length];
			for ( i = 0; i < flags.length; i++ ) {
				flags[i] = floatData[0][i] >= 0;
			}
		}
		return flags;
	}

	@Override
	final void setFloatValues ( float[] values ) { }

	@Override
	final void setDoubleValues ( double[] values ) { }

	@Override
	final void setValueList ( ArrayList dateList ) {
		floatData = null;
		doubleData = null;
		// The first count+1 slots are treated as warm-up and are neither plotted nor labelled.
		offset = count + 1;
		if ( dateList == null || dateList.size() == 0 )
			return;
		int dates = dateList.size();
		floatData = new float[1][dates];
		int period = count;
		float[] data = floatData[0];
		int frame = period;
		int dateN = dates - 1;
		ArrayList dataList = dateList;
		if ( dataList != null && dateN < dataList.size() ) {
			int j;
			float up, dw;
			TradeRecord current, previous;
			// Slot k covers bars k-count+1..k. Gains sum into up and losses into dw, giving
			// 100*(up-dw)/(up+dw). E.g. up 6 and dw 2 give 50. Slots below count stay 0.
			for ( int k = frame; k <= dateN; k++ ) {
				up = 0;
				dw = 0;
				for ( j = k - frame + 1; j >= 0 && j <= k; j++ ) {
					current = ( TradeRecord ) dataList.get ( j );
					previous = current;
					// delta is each bar's finalCapital minus that same bar's previousFinal.
					float delta = current.finalCapital - previous.previousFinal;
					if ( delta >= 0 ) {
						up += Math.abs ( delta );
					} else {
						dw += Math.abs ( delta );
					}
				} // for j
				float div = up + dw;
				// A window with no movement yields 0 instead of dividing by zero.
				if ( div == 0 ) div = 1;
				data[k] = 100F * ( up - dw ) / div;
			} // for k
		}
	}

	@Override
	final ArrayList computeValues ( int index, int offset ) {
		ArrayList result = new ArrayList ( );
		if ( chart != null && floatData != null && floatData.length > 0 && index >= this.offset && index < floatData[0].length ) {
			double maxValue = 0;
			if ( chart != null ) {
				maxValue = chart.maxValue;
			}
			result.add ( new PlotPoint ( floatData[0][index], maxValue, colors[0], chart.valueToCoord ( floatData[0][index] ), source.labelColor, offset ) );
		}
		return result;
	}

	@Override
	final IndicatorOptionsPanel createLegend ( boolean titleViewable ) {
		return new OscillatorLevelsPanel ( this, titleViewable );
	}

}
