package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Display settings for an indicator: one threshold color rule, a value-to-color map, two line
 * colors and flags, and numeric parameters. toString and parse pack these to and from a string.
 */
final class IndicatorStyle
{	
    // Attributes:
    private ArrayList values = null;    
    /**
     * -1 disables the threshold rule.
     */
    int threshold = -1;
    /**
     * Comparison code as listed above parse; 5 is greater-than-or-equal.
     */
    int comparison = 5;
    Color ruleColor = null;
    Hashtable colorByValue = null;
    
    boolean showFirst = true;
    boolean showSecond = true;
    /**
     * parse restores these same defaults when a line color fails to load.
     */
    Color firstColor = new Color(89, 205, 255);
    Color secondColor = new Color(255, 200, 108);
    
    int period = 1;
    boolean enabled = false;
    boolean reversed = false;
    
    /**
     * Not reset by parse, so a string without a mask keeps the previous one. The same holds for
     * offset, reversed and extraA to extraC.
     */
    boolean[] mask = null;
    int offset = 0;
    
    int extraA = 0;
    int extraB = 0;
    int extraC = 0;
    
    // Create an empty style instance:
    IndicatorStyle()
    {
    } // end constructor
    
    // Create an empty style instance and initialize it from parsing:
    IndicatorStyle(String symbol)
    {
        // parse swallows errors, so a bad string can leave a partly filled style.
        this.parse(symbol);
    } // end constructor
    
    // Properties:
    
    // Get the mask array:
    final boolean[] getMask()
    {
        return this.mask;
    } // end method
    
    // Get or set a list of indicator values:
    final ArrayList getValues()
    {
        // Created on demand so callers can add values directly.
        if  (this.values == null)
            this.values = new ArrayList();
        return this.values;
    } // end method
    
    final void setValues(ArrayList values)
    {
        if (this.values != null && this.values != values)
            this.values.clear();
        // The given list is copied; a null or empty list sets the values to null.
        if (values != null && values.size() > 0)
            this.values = new ArrayList(values);
        else
            this.values = null;
    } // end method
    
    final int getValueCount()
    {
        if (this.values != null)
            return this.values.size();
        return 0;
    } // end method
    
    // Get the "show first" flag -- show or hide line 1:
    final boolean isShowFirst()
    {
        return this.showFirst;
    } // end method
    
    // Get the "show second" flag -- show or hide line 2:
    final boolean isShowSecond()
    {
        return this.showSecond;
    } // end method
    
    // Get the color of line 1:
    final Color getFirstColor()
    {
        return this.firstColor;
    } // end method
    
    // Get the color of line 2:
    final Color getSecondColor()
    {
        return this.secondColor;
    } // end method
    
    // Get the map of values to colors:
    final Hashtable getColorByValue()
    {
        if (this.colorByValue == null)
            this.colorByValue = new Hashtable();
        return this.colorByValue;
    } // end method

    // Get the offset parameter:
    final int getOffset()
    {
        return this.offset;
    } // end method
    
    // Retrieve a color by value:
    final Color getMappedColor(int value)
    {
        Color rule = null;        
        // Returns null when the map is empty or has no entry for the value.
        if (this.colorByValue != null && this.colorByValue.size() > 0)
        {
            // Check for an explicit color map entry providing this value:
            Integer key = new Integer(value);
            if (this.colorByValue.containsKey(key))
                rule = (Color)this.colorByValue.get(key);     
        } // end if        
        return rule;         
    } // end method
    
    // Get the color of a matching rule, or null:
    final Color getRuleColor(int value)
    {
        Color rule = null;
        // A value of -1 never matches, nor does a comparison code outside 0 to 5.
        if (this.threshold != -1 && this.ruleColor != null && value != -1)
        {
            // Check equality:
            if (this.comparison == 0)
            {
                if (value == this.threshold)
                    rule = this.ruleColor;
            } // end if
            
            // Check inequality:
            else if (this.comparison == 1)
            {
                if (value != this.threshold)
                    rule = this.ruleColor;
            } // end if
            
            // Check less-than:
            else if (this.comparison == 2)
            {
                if (value < this.threshold)
                    rule = this.ruleColor;
            } // end if
            
            // Check greater-than:
            else if (this.comparison == 3)
            {
                if (value > this.threshold)
                    rule = this.ruleColor;
            } // end if
            
            // Check less-than-or-equal:
            else if (this.comparison == 4)
            {
                if (value <= this.threshold)
                    rule = this.ruleColor;
            } // end if
            
            // Check greater-than-or-equal:
            else if (this.comparison == 5)
            {
                if (value >= this.threshold)
                    rule = this.ruleColor;
            } // end if
        } // end if
        return rule;
    } // end method
    
    // Determine if the rules have been defined:
    final boolean hasColorRules()
    {
        boolean has = false;
        // Either a non-empty map or a complete threshold rule counts.
        if (this.colorByValue != null && this.colorByValue.size() > 0)
            has = true;
        else if (this.threshold != -1 && this.ruleColor != null)
            has = true;
        return has;
    } // end method
    
    // Serialization:
    
    // Create a parameter string for this style:
    public final String toString()
    {        
        // With default settings the output is "@@11-59CDFF-FFC86C-0-1--0-0-0--0-0". Numbers are
        // written as they are, so a negative one adds a '-' and shifts every later field when
        // parsed.
        StringBuffer buffer = new StringBuffer(1024);
        
        // Value rule:
        if (this.threshold != -1 && this.ruleColor != null)
        {
            // Written only when both threshold and color are set; otherwise the section stays
            // empty.
            buffer.append(this.threshold);
            buffer.append("-");
            buffer.append(this.comparison);
            buffer.append("-");
            // Six hex digits RRGGBB; for example, Color(89, 205, 255) gives 59CDFF.
            buffer.append(String.format("%02X%02X%02X", 
                    this.ruleColor.getRed(), this.ruleColor.getGreen(), this.ruleColor.getBlue()));
        } // end if
        buffer.append("@");
        
        // Color map:
        if (this.colorByValue != null && this.colorByValue.size() > 0)
        {
            // Sort keys for the dump:
            ArrayList keys = new ArrayList(this.colorByValue.keySet());
            // Keys are sorted so equal maps give equal strings.
            Collections.sort(keys);
            
            // Serialize:
            for (int i = 0; i < keys.size(); i++)
            {
                Integer key = (Integer)keys.get(i);
                Color value = (Color)this.colorByValue.get(key);
                if (i > 0)
                    buffer.append("-");                
                buffer.append(key.intValue());
                buffer.append("-");
                buffer.append(String.format("%02X%02X%02X", value.getRed(), value.getGreen(), value.getBlue()));
            } // end for
            keys.clear();
        } // end if
        buffer.append("@");
        
        // Line display flags:
        if (this.showFirst)
            buffer.append("1");
        else
            buffer.append("0");
        
        if (this.showSecond)
            buffer.append("1");
        else
            buffer.append("0");
        buffer.append("-");
        
        // Line colors -- first color:
        if (this.firstColor != null)
            buffer.append(String.format("%02X%02X%02X", 
                    this.firstColor.getRed(), this.firstColor.getGreen(), this.firstColor.getBlue()));
        buffer.append("-");
        
        // Line colors -- second color:
        if (this.secondColor != null)
            buffer.append(String.format("%02X%02X%02X", 
                    this.secondColor.getRed(), this.secondColor.getGreen(), this.secondColor.getBlue()));
        buffer.append("-");
        
        // Enabled flag and period value:
        if (this.enabled)
            buffer.append("1");
        else
            buffer.append("0");
        buffer.append("-");
        buffer.append(this.period);
        buffer.append("-");
        
        // Indicator values:
        if (this.values != null && this.values.size() > 0)
        {
            // Sorts the stored list in place, so the values stay sorted after serialization;
            // entries must be Integer.
            Collections.sort(this.values);
            for (int i = 0; i < this.values.size(); i++)
            {
                Integer value = (Integer)this.values.get(i);
                if (i > 0)
                    buffer.append("*");
                buffer.append(value.intValue());
            } // end for
        } // end if
        buffer.append("-");
        
        // Parameter A:
        buffer.append(this.extraA);
        buffer.append("-");
        
        // Parameter B:
        buffer.append(this.extraB);
        buffer.append("-");
        
        // Parameter C:
        buffer.append(this.extraC);
        buffer.append("-");
        
        // Mask values:
        if (this.mask != null && this.mask.length > 0)
        {
            for (int i = 0; i < this.mask.length; i++)
            {
                if (this.mask[i])
                    buffer.append("1");
                else
                    buffer.append("0");
            } // end for
        } // end if
        buffer.append("-");
        
        // Reversed flag:
        if (this.reversed)
            buffer.append("1");
        else
            buffer.append("0");
        buffer.append("-");
        
        // Series offset:
        buffer.append(this.offset);
        
        // Return the final style definition string:
        return buffer.toString();
    } // end method
    
    /* Parser - populate the indicator settings from a packed string.
     * The data string has three sections separated by '@':
     * 
     * - threshold-comparison-color:
     *  - comparison: 0 == 'equal to', 1 == 'not equal to',
     *     2 == 'less-than', 3 == 'greater-than',
     *     4 == 'less-than-or-equal-to', 5 == 'greater-than-or-equal-to'
     *         
     * - value-color-value-color-...: explicit colors for indicator values
     * 
     * - flags-color1-color2-enabled-period-values-A-B-C-mask-reversed-offset:
     *  - flags: two characters {0,1} for showing line 1 and line 2
     *  - values: integer list delimited by '*'
     *  - mask: one character {0,1} per entry
     *  
     * Errors are ignored.
     */
    final void parse(String constraint)
    {
        // Any exception stops parsing. Fields already parsed keep their new values, later ones
        // keep their reset or earlier values, and the color fallback at the end is skipped.
        try
        {
            // Initialize the objects:
            if (this.colorByValue != null)
                this.colorByValue.clear();
            else
                this.colorByValue = new Hashtable();
            if (this.values != null)
                this.values.clear();
            else
                this.values = new ArrayList();

            // Reset to defaults:
            this.enabled = false;
            this.period = 1;
            // Only these fields and the two collections are reset. The line colors, mask,
            // reversed, offset and extraA to extraC keep their prior values unless the string sets
            // them.
            this.threshold = -1;
            this.comparison = 5;
            this.ruleColor = null;
            this.showFirst = true;
            this.showSecond = true;
            
            String[] settings = null;
            if (constraint != null && constraint.length() > 0)
            {
                // Update the current settings with a dump:
                settings = constraint.split("@");
                if (settings != null)
                {
                    String[] parameters = null;
                    
                    // Indicator value threshold and comparison rule:
                    if (settings.length > 0 && settings[0] != null && settings[0].length() > 0)
                    {
                        parameters = settings[0].split("-");
                        // With fewer than three fields the rule stays disabled.
                        if (parameters != null && parameters.length >= 3)
                        {
                            this.threshold = Integer.parseInt(parameters[0]);
                            this.comparison = Integer.parseInt(parameters[1]);
                            this.ruleColor = MovingAverages.getColor(parameters[2]);
                        } // end if
                    } // end if
                    
                    // Color map entries:
                    if (settings.length >= 2 && settings[1] != null && settings[1].length() > 0)
                    {
                        parameters = settings[1].split("-");
                        // Entries come in value and color pairs. A trailing value without a color,
                        // or a color that fails to parse, is skipped.
                        for (int i = 0; i < parameters.length; i += 2)
                        {                            
                            Integer value = new Integer(Integer.parseInt(parameters[i]));                                
                            if (i + 1 < parameters.length)
                            {
                                // Parse the color hex value:
                                Color color = MovingAverages.getColor(parameters[i + 1]);
                                if (color != null)
                                    this.colorByValue.put(value, color);
                            } // end if
                        } // end for
                    } // end if
                    
                    // Plot flags and colors:
                    if (settings.length >= 3 && settings[2] != null && settings[2].length() > 0)
                    {
                        parameters = settings[2].split("-");
                        // With fewer than five fields the whole section is skipped.
                        if (parameters != null && parameters.length >= 5)
                        {
                            // Visibility flags:
                            if (parameters[0].length() >= 2)
                            {
                                // Any character other than '1' hides the line.
                                if (parameters[0].charAt(0) == '1')
                                    this.showFirst = true;
                                else
                                    this.showFirst = false;
                                
                                if (parameters[0].charAt(1) == '1')
                                    this.showSecond = true;
                                else
                                    this.showSecond = false;
                            } // end if
                            
                            // First and second colors:
                            this.firstColor = MovingAverages.getColor(parameters[1]);
                            this.secondColor = MovingAverages.getColor(parameters[2]);
                            
                            // Enabled flag and period:
                            if (parameters[3].charAt(0) == '1')
                                this.enabled = true;
                            else
                                this.enabled = false;
                            // Fields past the fifth are optional and read only when present.
                            this.period = Integer.parseInt(parameters[4]);
                            
                            // Indicator values list:
                            if (parameters.length >= 6)
                            {
                                // After the outer split, parameters[5] holds no '-', so this
                                // splits on '*'. Empty entries, as in an empty list, are skipped.
                                String[] list = parameters[5].replace("*", "-").split("-");
                                if (list != null && list.length > 0)
                                {
                                    for (int i = 0; i < list.length; i++)
                                    {
                                        if (list[i] != null && list[i].length() > 0)
                                            this.values.add(new Integer(list[i]));
                                    } // end for
                                } // end if
                            } // end if

                            // Param A:
                            if (parameters.length >= 7)
                                this.extraA = Integer.parseInt(parameters[6]);

                            // Param B:
                            if (parameters.length >= 8)
                                this.extraB = Integer.parseInt(parameters[7]);

                            // Param C:
                            if (parameters.length >= 9)
                                this.extraC = Integer.parseInt(parameters[8]);

                            // Mask parameters:
                            String flags = null;
                            if (parameters.length >= 10)
                            {
                                flags = parameters[9];
                                if (flags != null && flags.length() > 0)
                                {
                                    // One mask entry per character of the field.
                                    this.mask = new boolean[flags.length()];
                                    for (int i = 0; i < flags.length(); i++)
                                    {
                                        // Any character other than '0' sets the entry.
                                        if (flags.charAt(i) == '0')
                                            this.mask[i] = false;
                                        else
                                            this.mask[i] = true;  
                                    } // end for
                                } // end if
                            } // end if
                            
                            // Reverse values flag:
                            if (parameters.length >= 11)
                            {
                                if (parameters[10].charAt(0) == '1')
                                    this.reversed = true;
                                else
                                    this.reversed = false;
                            } // end if
                            
                            // Series offset:
                            if (parameters.length >= 12)
                                this.offset = Integer.parseInt(parameters[11]);                            
                        } // end if
                    } // end if
                } // end if
            } // end if
            
            // Reset colors if they are invalid:
            if (this.firstColor == null)
                this.firstColor = new Color(89, 205, 255);
            // Fall back to the defaults when getColor gave null for a line color.
            if (this.secondColor == null)
                this.secondColor = new Color(255, 200, 108);
        } // end try
        catch (Exception e)
        {   
            // Exception - ignore errors:
        } // end catch
    } // end method
    
} // end class
