package unnamed;

import java.util.ArrayList;

// ------------------------------------------------------------------------------------------------
/** A label for the chart combo box with indicators. */
final class IndicatorLabel implements Comparable
	{
	/** The chart specification defining the label. */
	ChartSpec source;
	/** Cached text for the component. */
	private String cachedText = null;
	
	IndicatorLabel(ChartSpec source)
		{
		this.source = source;
		}
	
	/** Returns a user label for an indicator. */
	static String resolveName(ChartSpec indicator)
		{
		// A non-empty note skips the lookup, and every path below stores its result in note.
		if (indicator.note != null && indicator.note.length() > 0)
			return indicator.note;
		ArrayList<IndicatorConfig> templates = DataStore.getCategories();
		if (templates != null && templates.size() > 0)
			{
			for (int idx = 0; idx < templates.size(); idx++)
				{
				IndicatorConfig template = templates.get(idx);
				// The key is built once, as sequence followed by each entry's text, and is kept in
				// comment for later calls.
				if (indicator.comment == null)
					{
					StringBuffer sb = new StringBuffer(128);
					sb.append(indicator.sequence);
					if (indicator.entries != null && indicator.entries.size() > 0)
						for (int y = 0; y < indicator.entries.size(); y++)
							sb.append(indicator.entries.get(y).toString());
					indicator.comment = sb.toString();
					}
				// The first template with the same encoding supplies the label.
				if (indicator.comment.equals(template.getEncoded()))
					return indicator.note = template.label;
				}
			}
		// Fall back to the indicator's own description.
		return indicator.note = indicator.describe();
		}
	
	/** Returns a label for a Java combo box. */
	public final String toString()
		{
		// Built once, so later changes to source do not alter the cached text.
		if (cachedText == null)
			{
			if (source != null)
				cachedText = String.format("%s - %s", source.name, 
					resolveName(source));
			else cachedText = "";
			}
		return cachedText;
		}
	
	/** Returns a value indicating if the objects are the same entity. */
	public final boolean equals(Object obj)
		{
		if (obj == null) return false;
		if (toString().equals(obj.toString())) return true;
		return false;
		}
	
	/** Returns a hash code consistent with equals. */
	public final int hashCode()
		{
		return toString().hashCode();
		}
	
	/** Compares the objects for ordering purpose. */
	public final int compareTo(Object other)
		{
		return toString().compareToIgnoreCase(((IndicatorLabel)other).toString());
		}
	}
// ------------------------------------------------------------------------------------------------
