/*
 * Holds one chart's display settings and converts them to and from one text string. toString
 * writes three '@'-separated sections: an optional period start, length and base color;
 * index-color pairs sorted by index; and a '-'-separated configuration of mode, '*'-joined
 * indexes, interval, visibility flag, line color, fill color and offset. parseSettings first
 * resets the colors, indexes, mode and period, then reads the same layout and decodes colors with
 * MovingAverages.getColor. The getters hand out the live index list and color map, creating them
 * on first use.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

final class ChartStyle
{
	/**
	 * parseSettings keeps the current value when the string has no interval, and does the same for
	 * visible and offset.
	 */
	int interval = 5000;
	boolean visible = true;
	
	/**
	 * -1 means no period; toString writes the period section only when this is set and baseColor
	 * is not null.
	 */
	int periodStart = -1;
	int periodLength = 5;
	
	Color baseColor = null;
	/**
	 * Maps an Integer index to a Color; the keys must be Integers, because toString casts them
	 * while sorting and writing.
	 */
	Hashtable colorsByIndex = null;
	
	int mode = 1;
	
	/**
	 * Null and empty both mean no indexes.
	 */
	private ArrayList indexes = null;
	
	Color lineColor = null;
	Color fillColor = null;
	
	int offset = 0;
	
	ChartStyle()
	{
	}
	
	ChartStyle(String settings)
	{
		this.parseSettings(settings);
	}
	
	final Color getLineColor()
	{
		return this.lineColor;
	}
	
	final Color getFillColor()
	{
		return this.fillColor;
	}
	
	final boolean isVisible()
	{
		return this.visible;
	}
	
	/**
	 * Returns the live list and creates it on the first call, so callers can add to it directly.
	 */
	final ArrayList getIndexes()
	{
		if (this.indexes == null)
		{
			this.indexes = new ArrayList();
		}
		
		return this.indexes;
	}
	
	final void setIndexes(ArrayList indexes)
	{
		// The old list is cleared first unless it is the one passed in, so a list earlier returned by getIndexes is emptied too.
		if (this.indexes != null && this.indexes != indexes)
		{
			this.indexes.clear();
		}
		
		// The stored list is a copy, and null or empty input leaves the field null rather than an
		// empty list.
		if (indexes != null && indexes.size() > 0)
		{
			this.indexes = new ArrayList(indexes);
		}
		else
		{
			this.indexes = null;
		}
	}

	final int getIndexCount()
	{
		if (this.indexes != null)
		{
			return this.indexes.size();
		}
		
		return 0;
	}
	
	final Hashtable getColorMap()
	{
		if (this.colorsByIndex == null)
		{
			this.colorsByIndex = new Hashtable();
		}
		
		return this.colorsByIndex;
	}
	
	final int getOffset()
	{
		return this.offset;
	}
	
	/**
	 * True when there is at least one indexed color or a complete period; mode, indexes and the
	 * other settings do not count.
	 */
	final boolean hasContent()
	{
		boolean hasCont = false;
		
		if (this.colorsByIndex != null && this.colorsByIndex.size() > 0)
		{
			hasCont = true;
		}
		else if (this.periodStart != -1 && this.baseColor != null)
		{
			hasCont = true;
		}
		
		return (hasCont);
	}

	// Format: start-length-color@index-color-...@mode-indexes-interval-visible-lineColor-fillColor-offset
	@Override
	public final String toString()
	{
		StringBuffer buffer = new StringBuffer(1024);
		
		if (this.periodStart != -1 && this.baseColor != null)
		{
			buffer.append(this.periodStart);
			buffer.append("-");
			buffer.append(this.periodLength);
			buffer.append("-");
			// Each channel becomes two upper-case hex digits; for example red 255, green 128, blue
			// 0 gives FF8000.
			buffer.append(String.format("%02X%02X%02X", this.baseColor.getRed(), this.baseColor.getGreen(), this.baseColor.getBlue()));
		}
		
		// Both '@' separators are always written so the sections keep their positions; a default
		// style gives "@@1--5000-1---0".
		buffer.append("@");
		
		if (this.colorsByIndex != null && this.colorsByIndex.size() > 0)
		{
			ArrayList cKeys = new ArrayList(this.colorsByIndex.keySet());
			Collections.sort(cKeys);
			
			for (int i = 0; i < cKeys.size(); i++)
			{
				Integer index = (Integer) cKeys.get(i);
				Color color = (Color) this.colorsByIndex.get(index);
				
				if (i > 0) buffer.append("-");
				
				buffer.append(index.intValue());
				buffer.append("-");
				buffer.append(String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()));
			}
			
			cKeys.clear();
		}
		
		buffer.append("@");
		buffer.append(this.mode);
		buffer.append("-");
		
		if (this.indexes != null && this.indexes.size() > 0)
		{
			// Sorts the stored list in place, so calling toString reorders it.
			Collections.sort(this.indexes);
			for (int i = 0; i < this.indexes.size(); i++)
			{
				if (i > 0) buffer.append("*");
				buffer.append(((Integer) this.indexes.get(i)).intValue());
			}
		}
		
		buffer.append("-");
		buffer.append(this.interval);
		buffer.append("-");
		
		if (this.visible == true)
		{
			buffer.append("1");
		}
		else
		{
			buffer.append("0");
		}
			
		buffer.append("-");
		if (this.lineColor != null)
		{
			buffer.append(String.format("%02X%02X%02X", this.lineColor.getRed(), this.lineColor.getGreen(), this.lineColor.getBlue()));
		}
		
		buffer.append("-");
		if (this.fillColor != null)
		{
			buffer.append(String.format("%02X%02X%02X", this.fillColor.getRed(), this.fillColor.getGreen(), this.fillColor.getBlue()));
		}
		
		buffer.append("-");
		buffer.append(this.offset);
		
		return buffer.toString();
	}
	
	final void parseSettings(String settings)
	{
		// Any exception ends parsing where it occurs; fields set so far keep their new values, and
		// the rest keep their reset or earlier values.
		try
		{
			if (this.colorsByIndex != null)
			{
				this.colorsByIndex.clear();
			}
			else
			{
				this.colorsByIndex = new Hashtable();
			}
			
			if (this.indexes != null)
			{
				this.indexes.clear();
			}
			else
			{
				this.indexes = new ArrayList();
			}
		
			this.mode = 1;
			this.periodStart = -1;
			this.periodLength = 5;
			this.baseColor = null;
			
			this.lineColor = null;
			this.fillColor = null;
			
			// Null or empty input leaves the reset state: no period, colors or indexes, and mode
			// 1.
			if (settings == null || settings.length() <= 0) return;
			// String.split drops trailing empty parts, so "3-5-FF0000" alone yields one section
			// and the later sections are skipped.
			String[] dRanges = settings.split("@");
			if (dRanges != null)
			{
				if (dRanges.length > 0 && dRanges[0] != null && dRanges[0].length() > 0)
				{
					String[] dRange = dRanges[0].split("-");
					if (dRange != null && dRange.length >= 3)
					{
						this.periodStart = Integer.parseInt(dRange[0]);
						this.periodLength = Integer.parseInt(dRange[1]);
						this.baseColor = MovingAverages.getColor(dRange[2]);
					}
				}
				
				if (dRanges.length >= 2 && dRanges[1] != null && dRanges[1].length() > 0)
				{
					String[] cRanges = dRanges[1].split("-");
					// Reads index and color pairs; a trailing index without a color adds nothing,
					// and neither does a color for which getColor returns null.
					for (int i = 0; i < cRanges.length; i = i + 2)
					{
						Integer index = new Integer(Integer.parseInt(cRanges[i]));
						
						Color color;
						if ((i+1) < cRanges.length && (color = MovingAverages.getColor(cRanges[i+1])) != null)
						{
							this.colorsByIndex.put(index, color);
						}
					}
				}
				
				if (dRanges.length >= 3 && dRanges[2] != null && dRanges[2].length() > 0)
				{
					String[] conf = dRanges[2].split("-");
					if (conf != null && conf.length > 0)
					{
						this.mode = Integer.parseInt(conf[0]);
						
						if (conf.length >= 2)
						{
							// indexes are joined with '*' inside a '-' separated field
							String[] items = conf[1].replace("*", "-").split("-");
							if (items != null && items.length > 0)
							{
								for (int i = 0; i < items.length; i++)
								{
									if (items[i] != null && items[i].length() > 0)
									{
										this.indexes.add(new Integer(items[i]));
									}
								}
							}
						}
						
						if (conf.length >= 3)
						{
							this.interval = Integer.parseInt(conf[2]);
						}
						
						if (conf.length >= 4)
						{
							// Only the first character is checked: '1' means visible and anything
							// else means hidden.
							if (conf[3].charAt(0)=='1')
							{
								this.visible = true;
							}
							else
							{
								this.visible = false;
							}
						}
						
						if (conf.length >= 5)
						{
							this.lineColor = MovingAverages.getColor(conf[4]);
						}
						
						if (conf.length >= 6)
						{
							this.fillColor = MovingAverages.getColor(conf[5]);
						}
						
						if (conf.length >= 7)
						{
							this.offset = Integer.parseInt(conf[6]);
						}
					}
				}
			}
		}
		catch (Exception ignored)
		{
		}
	}
}
