/*
 * Holds one rule for coloring chart columns and round-trips it through a '{'-separated string. The
 * string constructor reads positional fields 0 to 23, and serialize writes them back in the same
 * order, packing legend items into field 20 as '}'-terminated entries. resolveColor picks a
 * column's color by type: type 0 uses per-item boolean masks, type 2 uses a two-row mask grid, and
 * types 3 and 4 use trades and assets from an owning group or plot. equals and hashCode compare
 * the label-free serialized form, cached on first use, while toString and compareTo include the
 * label. setType clears the fields the chosen type does not use.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * An annotation that colors chart columns.
 *
 * It is read from and written to a string of '{'-separated fields; its legend
 * items are stored in one of those fields, each one followed by '}'.
 */
final class Annotation implements Comparable {
    String label = "";

    /**
     * Selects the branch in resolveColor, hasMatchingItem, hasSplitItem, setType and collectKeys;
     * values other than 0 to 4 match no branch in those methods.
     */
    int type = 0;
    /**
     * A non-zero scope makes hasMatchingItem require index, or an item's index, to equal the
     * series count.
     */
    int scope = 0;
    /**
     * A value of 1 makes collectKeys ask categories for double keys.
     */
    int mode = 0;
    int rowStart = 0;
    int rowEnd = 0;
    int colStart = 0;
    int colEnd = 0;

    /**
     * Bounds are serialized multiplied by 10000 and rounded, so only four decimal places survive a
     * round trip.
     */
    float lowerBound = 0;
    float upperBound = 0;

    String primaryKey = "";
    String secondaryKey = "";
    /**
     * Null matches every trade symbol in resolveColor; this field is neither serialized nor
     * copied.
     */
    String seriesName = null;
    int repeat = 0;
    /**
     * Compared with the column type in resolveColor for types 2 to 4; setType(0) and setType(1)
     * reset it to 0, not to this initial 1.
     */
    int valueType = 1;
    int index = 0;
    int subIndex = 0;

    float offsetX = 0;
    float offsetY = 0;

    Color fillColor = null;
    Color altColor = null;
    /**
     * Contrast variants of fillColor and altColor, derived on the first non-normal lookup.
     */
    private Color cachedFill = null;
    private Color cachedAlt = null;

    String refKey = null;
    /**
     * In resolveColor a group owner takes precedence over a plot owner; neither link is serialized
     * or copied.
     */
    TradeStatistics ownerGroup = null;
    TradeSummary2 ownerPlot = null;
    boolean showLabels = false;
    boolean showBorder = false;

    ArrayList items = null;

    /**
     * Set on the first equals or hashCode call and never cleared, so fields changed afterwards do
     * not alter equality or the hash.
     */
    private String cachedKey = null;
    double[][] weightGrid = null;
    /**
     * Row 0 marks which columns are colored, and row 1 picks fillColor (true) or altColor (false)
     * for the same column; row 1 must be at least as long as row 0.
     */
    boolean[][] maskGrid = null;
    int extra = 0;

    Annotation() {
    }

    /**
     * Fields are positional; the first field that fails to parse ends parsing, leaving it and all
     * later fields at their defaults.
     */
    Annotation(String str) {
        try {
            if(str == null) return;
            String fields[];
            // '{' is rewritten to '@' before splitting, so an '@' already in the text also
            // separates fields.
            str = str.replace("{", "@");
            // split drops trailing empty strings; serialize always ends with a '0' or '1' flag, so
            // the last field is kept.
            fields = str.split("@");
            if(fields == null) return;

            if(fields.length > 0) label = UiUtils.decode(fields[0]);
            if(fields.length > 1) type = Integer.parseInt(fields[1]);
            if(fields.length > 2) scope = Integer.parseInt(fields[2]);
            if(fields.length > 3) mode = Integer.parseInt(fields[3]);
            if(fields.length > 4) rowStart = Integer.parseInt(fields[4]);
            if(fields.length > 5) rowEnd = Integer.parseInt(fields[5]);
            if(fields.length > 6) colStart = Integer.parseInt(fields[6]);
            if(fields.length > 7) colEnd = Integer.parseInt(fields[7]);
            if(fields.length > 8) lowerBound = parseScaled(fields[8]);
            if(fields.length > 9) upperBound = parseScaled(fields[9]);
            if(fields.length > 10) primaryKey = UiUtils.decode(fields[10]);
            if(fields.length > 11) secondaryKey = UiUtils.decode(fields[11]);
            if(fields.length > 12) repeat = Integer.parseInt(fields[12]);
            if(fields.length > 13) valueType = Integer.parseInt(fields[13]);
            if(fields.length > 14) index = Integer.parseInt(fields[14]);
            if(fields.length > 15) subIndex = Integer.parseInt(fields[15]);

            if(fields.length > 16) offsetX = MovingAverages.getFloat(fields[16]);
            if(fields.length > 17) offsetY = MovingAverages.getFloat(fields[17]);
            if(fields.length > 18) fillColor = MovingAverages.getColor(fields[18]);
            if(fields.length > 19) altColor = MovingAverages.getColor(fields[19]);

            if(fields.length > 20) {
                String elems[];
                // Each legend entry ends with '}', so the trailing empty piece is dropped; an
                // empty field 20 still yields an empty, non-null list.
                elems = fields[20].replace("}", "@").split("@");
                if(elems != null && elems.length > 0) {
                    // items stays null when field 20 is absent. Type 0 lookups below treat
                    // a null list as empty.
                    items = new ArrayList(elems.length);
                    for(int i = 0; i < elems.length; i++) {
                        if(elems[i] != null && elems[i].length() > 0) items.add(new LegendItem(elems[i]));
                    }
                }
            }

            if(fields.length > 21) refKey = UiUtils.decode(fields[21]);
            // Flags are true only when the field starts with '1'.
            if(fields.length > 22) showLabels = (fields[22].length() > 0 && fields[22].charAt(0) == '1');
            if(fields.length <= 23) return;
            showBorder = (fields[23].length() > 0 && fields[23].charAt(0) == '1');
        } catch(Exception ignored) {
        }
    }

    /**
     * Asks for the normal color with no subIndex filter (-1).
     */
    final Color resolveColor(int colType, int colIndex, ArrayList bars, boolean plotEntry) {
        return resolveColor(colType, colIndex, true, -1, bars, plotEntry);
    }

    /**
     * Returns null when nothing matches, and always for type 1 or any type outside 0, 2, 3 and 4.
     */
    final Color resolveColor(int colType, int colIndex, boolean normalColor, int subIndex, ArrayList bars, boolean plotEntry) {
        Color retCol = null;
        if(type == 0) {
            boolean anyMatch = false;

            // Items are tried in list order, and the first whose type, subIndex and mask all match
            // wins; a colIndex outside an item's mask counts as no match.
            for(int i = 0; items != null && i < items.size() && retCol == null; i++) {
                LegendItem it = (LegendItem)items.get(i);
                if(it.type != colType) continue;
                if(subIndex != -1 && it.subIndex != subIndex) continue;

                if(it.mask != null && colIndex >= 0 && colIndex < it.mask.length) anyMatch = it.mask[colIndex];
                else anyMatch = false;
                if(!anyMatch) continue;

                if(normalColor) retCol = it.color;
                else {
                    // The contrast color is built once per item: a color with luminance below 0.5
                    // gets getLightColor, any other gets darken, and the result stays in
                    // lightColor.
                    if(it.lightColor == null && it.color != null) {
                        if(UiUtils.luminance(it.color) < 0.5f) it.lightColor = UiUtils.getLightColor(it.color);
                        else it.lightColor = UiUtils.darken(it.color);
                    }
                    retCol = it.lightColor;
                }
            }
        } else if(type == 2) {
            // Example: with maskGrid[0][5] true and maskGrid[1][5] false, column 5 gets altColor;
            // colIndex is bounds-checked against row 0 only.
            if(valueType == colType && maskGrid != null && colIndex >= 0 && colIndex < maskGrid[0].length && maskGrid[0][colIndex]) {
                if(normalColor) retCol = (maskGrid[1][colIndex]) ? fillColor : altColor;
                else retCol = (maskGrid[1][colIndex]) ? getLightFill() : getLightAlt();
            }
        } else if(type == 3 || type == 4) {
            if(valueType == colType) {
                boolean trueDate = false;
                ArrayList tradeRef = null;
                ArrayList hitsRef = null;

                // Only a group owner with plotEntry set asks the trades for true-date bar indices.
                if(ownerGroup != null) {
                    if(plotEntry) trueDate = true;
                    tradeRef = ownerGroup.trades;
                    hitsRef = ownerGroup.assets;
                } else if(ownerPlot != null) {
                    tradeRef = ownerPlot.trades;
                    hitsRef = ownerPlot.assets;
                }

                if(tradeRef != null && tradeRef.size() > 0) {
                    // Trades are scanned from last to first, so the latest trade covering colIndex
                    // decides; the column must lie between the exit and entry bar indices, both
                    // inclusive.
                    for(int i = tradeRef.size() - 1; i >= 0 && retCol == null; i--) {
                        Trade2 tr = (Trade2)tradeRef.get(i);
                        if(seriesName != null && !seriesName.equals(tr.symbol)) continue;
                        if(colIndex >= tr.findExitBarIndex(bars, trueDate) && colIndex <= tr.findEntryBarIndex(bars, trueDate)) {
                            // A profit or loss of exactly 0 counts as a gain and takes fillColor.
                            if(normalColor) retCol = (tr.getProfitLoss() >= 0) ? fillColor : altColor;
                            else retCol = (tr.getProfitLoss() >= 0) ? getLightFill() : getLightAlt();
                        }
                    }
                }

                // Assets are checked only when no trade matched; they are scanned first to last
                // and match any column at or after their exit bar index.
                if(retCol == null && hitsRef != null && hitsRef.size() > 0) {
                    for(int i = 0; i < hitsRef.size() && retCol == null; i++) {
                        Trade2 tr = (Trade2)hitsRef.get(i);
                        if(seriesName != null && !seriesName.equals(tr.symbol)) continue;
                        if(colIndex >= tr.findExitBarIndex(bars, false)) {
                            if(normalColor) retCol = (tr.getProfitLoss() >= 0) ? fillColor : altColor;
                            else retCol = (tr.getProfitLoss() >= 0) ? getLightFill() : getLightAlt();
                        }
                    }
                }
            }
        }
        return retCol;
    }

    /**
     * Returns true directly for types 2 to 4 whose valueType is 0 or 2 and whose scope is 0 or
     * whose index equals seriesCount; any other non-zero type returns false. Type 0 is true when
     * some item has type 0 or 2 and, under a non-zero scope, an index equal to seriesCount.
     * Example: type 2 with valueType 1 gives false.
     */
    final boolean hasMatchingItem(int seriesCount) {
        boolean inScope = false;
        if(!(type == 2 || type == 3 || type == 4) || (valueType != 0 && valueType != 2) || (scope != 0 && index != seriesCount)) {
            if(type != 0) return false;
            boolean anyMatch = false;
            for(int i = 0; items != null && i < items.size() && !anyMatch; i++) {
                LegendItem it = (LegendItem)items.get(i);
                if(!(it.type == 0 || it.type == 2)) continue;
                if(scope != 0 && it.index != seriesCount) continue;
                anyMatch = true;
            }
            inScope = anyMatch;
        } else {
            inScope = true;
        }
        return inScope;
    }

    /**
     * True for types 2 to 4 with valueType 3, or for type 0 when any item has type 3; false
     * otherwise.
     */
    final boolean hasSplitItem() {
        if(!(type == 2 || type == 3 || type == 4) || valueType != 3) {
            if(type != 0) return false;
            boolean anyMatch = false;
            for(int t = 0; items != null && t < items.size() && !anyMatch; t++) {
                LegendItem it = (LegendItem)items.get(t);
                if(it.type != 3) continue;
                anyMatch = true;
            }
            return anyMatch;
        }
        return true;
    }

    /**
     * Type 0 keeps items, label, scope and mode; type 1 keeps rows, columns, bounds and colors;
     * type 2 keeps keys, repeat, valueType, indexes, offsets and colors; types 3 and 4 keep
     * valueType, indexes, colors, refKey and flags. Any other value only changes type.
     */
    final void setType(int sel) {
        type = sel;
        if(type == 0) {
            rowStart = 0;
            rowEnd = 0;
            colStart = 0;
            colEnd = 0;
            lowerBound = 0;
            upperBound = 0;
            primaryKey = "";
            secondaryKey = "";
            repeat = 0;
            valueType = 0;
            index = 0;
            subIndex = 0;
            offsetX = 0;
            offsetY = 0;
            fillColor = null;
            altColor = null;
            refKey = null;
            showLabels = false;
            showBorder = false;
        } else if(type == 1) {
            items = null;
            primaryKey = "";
            secondaryKey = "";
            repeat = 0;
            valueType = 0;
            index = 0;
            subIndex = 0;
            offsetX = 0;
            offsetY = 0;
            refKey = null;
            showLabels = false;
            showBorder = false;
        } else if(type == 2) {
            items = null;
            rowStart = 0;
            rowEnd = 0;
            colStart = 0;
            colEnd = 0;
            lowerBound = 0;
            upperBound = 0;
            refKey = null;
            showLabels = false;
            showBorder = false;
        } else if(type == 3 || type == 4) {
            items = null;
            primaryKey = "";
            secondaryKey = "";
            repeat = 0;
            offsetX = 0;
            offsetY = 0;
            rowStart = 0;
            rowEnd = 0;
            colStart = 0;
            colEnd = 0;
            lowerBound = 0;
            upperBound = 0;
        }
    }

    /**
     * Negative input is clamped to 0, so setIndex(-1) stores 0.
     */
    final void setIndex(int idx) {
        if(idx >= 0) {
            index = idx;
        } else {
            index = 0;
        }
    }

    final void setSubIndex(int idx) {
        if(idx >= 0) {
            subIndex = idx;
        } else {
            subIndex = 0;
        }
    }

    /**
     * Null while fillColor is null; otherwise built once with the same luminance rule used for a
     * legend item's lightColor.
     */
    private Color getLightFill() {
        if(cachedFill == null && fillColor != null) {
            if(UiUtils.luminance(fillColor) < 0.5f) cachedFill = UiUtils.getLightColor(fillColor);
            else cachedFill = UiUtils.darken(fillColor);
        }
        return cachedFill;
    }

    private Color getLightAlt() {
        if(cachedAlt == null && altColor != null) {
            if(UiUtils.luminance(altColor) < 0.5f) cachedAlt = UiUtils.getLightColor(altColor);
            else cachedAlt = UiUtils.darken(altColor);
        }
        return cachedAlt;
    }

    /**
     * Unions the keys of the categories this annotation refers to; type 3 always asks for double
     * keys, whatever mode is. Type 0 returns null when items is null or empty, types 1 and 4 and
     * any other value return null, and types 2 and 3 always return a set, possibly empty.
     */
    final HashSet collectKeys() {
        HashSet set = null;
        boolean doubleKey = (mode == 1);
        if(type == 0) {
            if(items != null && items.size() > 0) {
                set = new HashSet();
                for(int i = 0; i < items.size(); i++) {
                    LegendItem it = (LegendItem)items.get(i);
                    
                    // Items whose name has no category, or whose category yields no keys, are
                    // skipped.
                    IndicatorConfig cat = DataStore.findCategory(it.name);
                    if(cat == null) continue;
                    
                    HashSet found = cat.collectKeys(doubleKey);
                    if(found == null || found.size() <= 0) continue;
                    
                    set.addAll(found);
                }
            }
        } else if(type == 2) {
            set = new HashSet();
            
            IndicatorConfig c1 = DataStore.findCategory(primaryKey);
            IndicatorConfig c2 = DataStore.findCategory(secondaryKey);
            
            HashSet k1 = (c1 == null) ? null : c1.collectKeys(doubleKey);
            HashSet k2 = (c2 == null) ? null : c2.collectKeys(doubleKey);
            
            if(k1 != null && k1.size() > 0) set.addAll(k1);
            if(k2 != null && k2.size() > 0) set.addAll(k2);
        } else if(type == 3) {
            set = new HashSet();
            
            // Keys come through the profile named by refKey, from its entry and exit setups; a
            // missing profile leaves the set empty.
            Profile ch = IndicatorRegistry.get(refKey);
            if(ch != null) {
                IndicatorConfig c1 = DataStore.findCategory(ch.entrySetup);
                IndicatorConfig c2 = DataStore.findCategory(ch.exitSetup);
                
                HashSet k1 = (c1 == null) ? null : c1.collectKeys(true);
                HashSet k2 = (c2 == null) ? null : c2.collectKeys(true);
                
                if(k1 != null && k1.size() > 0) set.addAll(k1);
                if(k2 != null && k2.size() > 0) set.addAll(k2);
            }
        }
        return set;
    }

    /**
     * Deep-copies items through LegendItem.copy and shares the immutable Color objects;
     * seriesName, owner links, grids, extra and caches are not carried over, and an empty items
     * list becomes null in the copy.
     */
    public final Annotation copy() {
        Annotation tmp = new Annotation();
        tmp.label = label;
        tmp.type = type;
        tmp.valueType = valueType;
        tmp.subIndex = subIndex;
        tmp.scope = scope;
        tmp.mode = mode;
        tmp.repeat = repeat;
        tmp.offsetX = offsetX;
        tmp.offsetY = offsetY;
        tmp.index = index;

        tmp.secondaryKey = secondaryKey;
        tmp.primaryKey = primaryKey;

        tmp.rowStart = rowStart;
        tmp.rowEnd = rowEnd;
        tmp.colStart = colStart;
        tmp.colEnd = colEnd;

        tmp.lowerBound = lowerBound;
        tmp.upperBound = upperBound;

        tmp.refKey = refKey;
        tmp.showLabels = showLabels;
        tmp.showBorder = showBorder;

        tmp.fillColor = fillColor;
        tmp.altColor = altColor;

        if(items == null || items.size() <= 0) return tmp;
        tmp.items = new ArrayList(items.size());

        for(int i = 0; i < items.size(); i++) {
            tmp.items.add(((LegendItem)items.get(i)).copy());
        }
        return tmp;
    }

    // Serialized form without the label, computed once.
    private String getCacheKey() {
        if(cachedKey == null) cachedKey = serialize(false);
        return cachedKey;
    }

    @Override
    public final String toString() {
        // Includes the label, so annotations that are equal can still print differently.
        return serialize(true);
    }

    @Override
    public final int compareTo(Object st) {
        // Orders by the full serialized text, rebuilt on every call; two annotations that differ
        // only in label compare non-zero yet are equal.
        Annotation m = (Annotation)st;
        String lhs = toString();
        String rhs = m.toString();
        return lhs.compareTo(rhs);
    }

    @Override
    public final boolean equals(Object obj) {
        if(obj != null && obj instanceof Annotation) {
            // Both sides use the label-free cached form, as hashCode does, so the two stay
            // consistent.
            String lhs = getCacheKey();
            String rhs = ((Annotation)obj).getCacheKey();
            return lhs.equals(rhs);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getCacheKey().hashCode();
    }

    /**
     * Writes fields in the order the string constructor reads them; without the label every field
     * shifts down by one, which is why that form serves only as the cache key.
     */
    private String serialize(boolean includeLabel) {
        StringBuffer temp = new StringBuffer(128);
        if(includeLabel) {
            temp.append(UiUtils.encode(label));
            temp.append("{");
        }
        temp.append(type);
        temp.append("{");
        temp.append(scope);
        temp.append("{");
        temp.append(mode);
        temp.append("{");
        temp.append(rowStart);
        temp.append("{");
        temp.append(rowEnd);
        temp.append("{");
        temp.append(colStart);
        temp.append("{");
        temp.append(colEnd);
        temp.append("{");
        // Bounds are multiplied by 10000 and rounded to a whole number, with 'n' for '-'; example:
        // -1.25 becomes "n12500", which parseScaled turns back into -1.25.
        temp.append(String.format("%1.0f", lowerBound * 10000).replace("-", "n"));
        temp.append("{");
        temp.append(String.format("%1.0f", upperBound * 10000).replace("-", "n"));
        temp.append("{");
        temp.append(UiUtils.encode(primaryKey));
        temp.append("{");
        temp.append(UiUtils.encode(secondaryKey));
        temp.append("{");
        temp.append(repeat);
        temp.append("{");
        temp.append(valueType);
        temp.append("{");
        temp.append(index);
        temp.append("{");
        temp.append(subIndex);
        temp.append("{");
        // Offsets use a factor of 100 instead; example: 0.5 becomes "50".
        temp.append(String.format("%1.0f", offsetX * 100).replace("-", "n"));
        temp.append("{");
        temp.append(String.format("%1.0f", offsetY * 100).replace("-", "n"));
        temp.append("{");
        // Colors are written as six hex digits RRGGBB, dropping alpha, or as an empty field when
        // null; example: (255, 128, 0) gives "FF8000".
        if(fillColor != null) temp.append(String.format("%02X%02X%02X", fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue()));
        temp.append("{");
        if(altColor != null) temp.append(String.format("%02X%02X%02X", altColor.getRed(), altColor.getGreen(), altColor.getBlue()));
        temp.append("{");
        // Each legend entry is followed by '}', matching the split in the constructor.
        if(items != null && items.size() > 0) {
            for(int i = 0; i < items.size(); i++) {
                LegendItem it = (LegendItem)items.get(i);
                temp.append(it.toString());
                temp.append("}");
            }
        }
        temp.append("{");
        temp.append(UiUtils.encode(refKey));
        temp.append("{");
        if(showLabels) temp.append("1");
        else temp.append("0");
        temp.append("{");
        if(showBorder) temp.append("1");
        else temp.append("0");
        return temp.toString();
    }

    // Values are stored multiplied by 10000, with 'n' in place of the minus sign.
    private static float parseScaled(String token) {
        // Stays 0 for null, empty or unparseable input.
        float out = 0f;
        try {
            if(token != null && token.length() > 0) {
                if(token.contains("n")) token = token.replace("n", "-");
                out = Float.parseFloat(token);
                out /= 10000f;
            }
        } catch(Exception ignored) {
        }
        return out;
    }

    static int countRows(ChartSeries ind) {
        // Column count of a series: the size of its value list, else the length of the first row
        // of its float data, else of its double data; 0 when ind is null or has none of the three,
        // and the arrays must have at least one row.
        int maxLen = 0;
        if(ind != null) {
            if(ind.getValues() != null) maxLen = ind.getValues().size();
            else if(ind.getFloatData() != null) maxLen = ind.getFloatData()[0].length;
            else if(ind.getDoubleData() != null) maxLen = ind.getDoubleData()[0].length;
        }
        return maxLen;
    }

    static void fillValues(ChartSeries ind, int echoIndex, double[] buf) {
        // Copies one line of ind into buf, one value per column: columns past buf.length are
        // dropped, and buf entries past the data keep their old values. For a value list,
        // echoIndex 0 to 4 picks finalCapital, initialCapital, open, close or getMidpoint, and any
        // other value writes nothing; for arrays, mapIndex turns echoIndex into a row, and a row
        // out of range writes nothing.
        if(ind != null) {
            if(ind.getValues() != null) {
                ArrayList series = ind.getValues();
                for(int k = 0; k < series.size(); k++) {
                    if(k >= buf.length) continue;
                    TradeRecord bti = (TradeRecord)series.get(k);
                    if(echoIndex == 0) buf[k] = bti.finalCapital;
                    else if(echoIndex == 1) buf[k] = bti.initialCapital;
                    else if(echoIndex == 2) buf[k] = bti.open;
                    else if(echoIndex == 3) buf[k] = bti.close;
                    else if(echoIndex == 4) buf[k] = bti.getMidpoint();
                }
            } else if(ind.getFloatData() != null) {
                float[][] data = ind.getFloatData();
                int row = ind.mapIndex(echoIndex);
                if(row >= 0 && row < data.length) {
                    for(int k = 0; k < data[row].length; k++) {
                        if(k >= buf.length) continue;
                        buf[k] = data[row][k];
                    }
                }
            } else if(ind.getDoubleData() != null) {
                double[][] data = ind.getDoubleData();
                int row = ind.mapIndex(echoIndex);
                if(row >= 0 && row < data.length) {
                    for(int k = 0; k < data[row].length; k++) {
                        if(k >= buf.length) continue;
                        buf[k] = data[row][k];
                    }
                }
            }
        }
    }

    @Override
    public final Object clone() {
        // Returns copy(), so a clone follows copy's rules for items and unserialized fields.
        return copy();
    }
}
