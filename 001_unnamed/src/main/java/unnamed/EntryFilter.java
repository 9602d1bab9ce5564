/*
 * Decides whether an Asset passes a set of criteria: an enabled kind, substring matches on sector,
 * subsector and segment, membership of its code in a named group from AssetCatalog, an exact lot
 * size, and a substring of its toString text. The settings live in mutable fields with plain
 * getters and setters. Each call to matches reads them fresh, so a setter call affects the next
 * match.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

class EntryFilter {
    /**
     * Empty strings turn the matching filters off; every kind switch starts enabled, and kind 7
     * has no switch.
     */
    String text = "";
    String category = "";
    String tagFilter = "";
    String nameFilter = "";
    String valueFilter = "";
    int level = 0;
    boolean showType1 = true;
    boolean showType2 = true;
    boolean showType3 = true;
    boolean showType4 = true;
    boolean showType5 = true;
    boolean showType6 = true;
    boolean showType8 = true;

    /**
     * Starts from true and only ever sets false, so an asset passes when no check rejects it; a
     * null asset returns false before any field is read.
     */
    boolean matches(Asset asset0) {
    boolean result = true;
    Asset a = asset0;
    
    // kind 7 never matches; any other kind must be one of the enabled ones
    if (
        (a == null) 
        || (a.kind == 7)
        || !((showType1 && (a.kind == 1))
        || (showType2 && (a.kind == 2))
        || (showType3 && (a.kind == 3))
        || (showType4 && (a.kind == 4))
        || (showType5 && (a.kind == 5))
        || (showType6 && (a.kind == 6))
        || (showType8 && (a.kind == 8)))
    ) {
    result = false;
    } 
    else {	

    // the first failing filter skips the remaining ones
    if (tagFilter.length() > 0 && a.sector.indexOf(tagFilter) == -1)
            result = false;

    else if (nameFilter.length() > 0 && a.subsector.indexOf(nameFilter) == -1)
            result = false;

    else if (valueFilter.length() > 0 && a.segment.indexOf(valueFilter) == -1)
            result = false;

    else if (category.length() > 0) {
        // A missing group table or an unknown category name leaves the asset accepted; only a
        // known category whose member list lacks a.code rejects it.
        Hashtable groups = AssetCatalog.getGroups();
        if (groups != null)
            if (groups.containsKey(category)) {
                ArrayList members = (ArrayList) groups.get(category);
                if (! members.contains(a.code))
                    result = false;
            }
        }

    // Runs after the chain whatever its outcome, and a level of 0 or less turns it off; with level
    // 100, an asset whose getLotSize() is 50 is rejected.
    if (level > 0) {
        if (level != a.getLotSize())
            result = false;
        }

        // A null or empty text passes every asset; otherwise the text must occur in a.toString(),
        // matched case-sensitively.
        if (text != null && text.length() > 0) {
    if ( a.toString().indexOf(text) == -1 ) {
    result = false;
    }
        }
        
    }

    return result;
    }

    
    String getText() {
    	return text;
    }
    
    void setText(String value) {
    	text = value;
    }
    
	String getCategory() {
		return category;
	}

	void setCategory(String value) {
		category = value;
	}
	
    String getTagFilter() {
    	return tagFilter;
    }
    
    void setTagFilter(String value) {
    	tagFilter = value;
    }

    String getNameFilter() {
    	return nameFilter;
    }
    
    void setNameFilter(String value) {
    	nameFilter = value;
    }

    String getValueFilter() {
    	return valueFilter;
    }
    
    void setValueFilter(String value) {
    	valueFilter = value;
    }
    
    int getLevel() {
        return level;
    }
    
    void setLevel(int value) {
        level = value;
    }

    boolean isShowType1() {
    return showType1;
    }
    
    void setShowType1(boolean value) {
    showType1 = value;
    }

    boolean isShowType2() {
    return showType2;
    }
    
    void setShowType2(boolean value) {
    showType2 = value;
    }

    boolean isShowType3() {
    return showType3;
    }
    
    void setShowType3(boolean value) {
    showType3 = value;
    }

    boolean isShowType4() {
    return showType4;
    }
    
    void setShowType4(boolean value) {
    showType4 = value;
    }

    boolean isShowType5() {
    return showType5;
    }
    
    void setShowType5(boolean value) {
    showType5 = value;
    }

    boolean isShowType6() {
    return showType6;
    }
    
    void setShowType6(boolean value) {
    showType6 = value;
    }

    boolean isShowType8() {
    return showType8;
    }
    
    void setShowType8(boolean value) {
    showType8 = value;
    }

}
