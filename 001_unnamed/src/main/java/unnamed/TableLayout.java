/*
 * Keeps the adjustable layout of a 49-column table: whether each column is shown, its width and
 * display order, the sort column and direction, six extra flags, two small numbers, and a map from
 * string keys to string lists. The no-argument constructor sets fixed defaults. The string
 * constructor starts from the same defaults and overwrites whatever it can read from the
 * '@'-separated text that toString writes, so the two form a save and restore pair. Accessors
 * return visibility, widths and order as fresh arrays indexed by column, and a cached bit mask
 * packs part of the visibility flags. Static parallel arrays supply header and description text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SortOrder;

/**
 * Each column's state lives in its own numbered field rather than in an array, so every method
 * that covers all columns spells out 49 cases. Adding a column means adding a field to each group
 * and a case to every such method, both constructors, the parser and toString, and extending both
 * static string arrays in step.
 */
final class TableLayout
{
    /**
     * Visibility of column N, where N is the index into columnHeaders. It is written as character
     * N of the first serialized field, '1' for shown and '0' for hidden. By default columns 0 to 3
     * and 5 to 8 are shown and the rest are hidden.
     */
    boolean columnVisible0;
    boolean columnVisible1;
    boolean columnVisible2;
    boolean columnVisible3;
    boolean columnVisible4;
    boolean columnVisible5;
    boolean columnVisible6;
    boolean columnVisible7;
    boolean columnVisible8;
    boolean columnVisible9;
    boolean columnVisible10;
    boolean columnVisible11;
    boolean columnVisible12;
    boolean columnVisible13;
    boolean columnVisible14;
    boolean columnVisible15;
    boolean columnVisible16;
    boolean columnVisible17;
    boolean columnVisible18;
    boolean columnVisible19;
    boolean columnVisible20;
    boolean columnVisible21;
    boolean columnVisible22;
    boolean columnVisible23;
    boolean columnVisible24;
    boolean columnVisible25;
    boolean columnVisible26;
    boolean columnVisible27;
    boolean columnVisible28;
    boolean columnVisible29;
    boolean columnVisible30;
    boolean columnVisible31;
    boolean columnVisible32;
    boolean columnVisible33;
    boolean columnVisible34;
    boolean columnVisible35;
    boolean columnVisible36;
    boolean columnVisible37;
    boolean columnVisible38;
    boolean columnVisible39;
    boolean columnVisible40;
    boolean columnVisible41;
    boolean columnVisible42;
    boolean columnVisible43;
    boolean columnVisible44;
    boolean columnVisible45;
    boolean columnVisible46;
    boolean columnVisible47;
    boolean columnVisible48;
    /**
     * Six flags that this class uses only for defaults and serialization. They occupy characters
     * 52 to 57 of the first field in order, and all start true.
     */
    boolean auxFlag0;
    boolean auxFlag1;
    boolean auxFlag2;
    boolean auxFlag3;
    boolean auxFlag4;
    boolean auxFlag5;
    /**
     * Width of column N. It is kept while the column is hidden, so the column comes back at the
     * same width when shown again. It is serialized as fields 2 to 50, so column N's width is
     * field N + 2.
     */
    int columnWidth0;
    int columnWidth1;
    int columnWidth2;
    int columnWidth3;
    int columnWidth4;
    int columnWidth5;
    int columnWidth6;
    int columnWidth7;
    int columnWidth8;
    int columnWidth9;
    int columnWidth10;
    int columnWidth11;
    int columnWidth12;
    int columnWidth13;
    int columnWidth14;
    int columnWidth15;
    int columnWidth16;
    int columnWidth17;
    int columnWidth18;
    int columnWidth19;
    int columnWidth20;
    int columnWidth21;
    int columnWidth22;
    int columnWidth23;
    int columnWidth24;
    int columnWidth25;
    int columnWidth26;
    int columnWidth27;
    int columnWidth28;
    int columnWidth29;
    int columnWidth30;
    int columnWidth31;
    int columnWidth32;
    int columnWidth33;
    int columnWidth34;
    int columnWidth35;
    int columnWidth36;
    int columnWidth37;
    int columnWidth38;
    int columnWidth39;
    int columnWidth40;
    int columnWidth41;
    int columnWidth42;
    int columnWidth43;
    int columnWidth44;
    int columnWidth45;
    int columnWidth46;
    int columnWidth47;
    int columnWidth48;
    /**
     * Display-order values, private because they are stored under a permutation. Array position 3
     * maps to columnOrder6, 4 to columnOrder8, 5 to columnOrder7, 6 to columnOrder4, 7 to
     * columnOrder5 and 8 to columnOrder3; every other position maps to the field with the same
     * number. The parser, toString, getColumnOrder and setColumnOrder all use this mapping, so any
     * change must be made in all four, or saved orders are read back scrambled.
     */
    private int columnOrder0;
    private int columnOrder1;
    private int columnOrder2;
    private int columnOrder3;
    private int columnOrder4;
    private int columnOrder5;
    private int columnOrder6;
    private int columnOrder7;
    private int columnOrder8;
    private int columnOrder9;
    private int columnOrder10;
    private int columnOrder11;
    private int columnOrder12;
    private int columnOrder13;
    private int columnOrder14;
    private int columnOrder15;
    private int columnOrder16;
    private int columnOrder17;
    private int columnOrder18;
    private int columnOrder19;
    private int columnOrder20;
    private int columnOrder21;
    private int columnOrder22;
    private int columnOrder23;
    private int columnOrder24;
    private int columnOrder25;
    private int columnOrder26;
    private int columnOrder27;
    private int columnOrder28;
    private int columnOrder29;
    private int columnOrder30;
    private int columnOrder31;
    private int columnOrder32;
    private int columnOrder33;
    private int columnOrder34;
    private int columnOrder35;
    private int columnOrder36;
    private int columnOrder37;
    private int columnOrder38;
    private int columnOrder39;
    private int columnOrder40;
    private int columnOrder41;
    private int columnOrder42;
    private int columnOrder43;
    private int columnOrder44;
    private int columnOrder45;
    private int columnOrder46;
    private int columnOrder47;
    private int columnOrder48;
    /**
     * Overall table width, serialized as field 1 and settable through setTableWidth. It is stored
     * on its own and is not computed from the column widths.
     */
    int tableWidth;
    /**
     * Reference width. It is never serialized and no method here changes it, so a restored layout
     * still reports the constructor value of 545 through getDefaultTableWidth.
     */
    int defaultTableWidth;
    /**
     * Cache for getVisibilityMask, where Integer.MIN_VALUE means not yet computed. A real mask
     * uses at most the low 21 bits and is never negative, so it cannot collide with the sentinel.
     */
    int cachedFlagMask;
    /**
     * Single number written as character 58 of the first field. The parser reads exactly one
     * character there, so round trips hold for values 0 to 9.
     */
    int extraDigit;
    /**
     * Number written with %02d as characters 59 and 60 of the first field and read back from those
     * two characters. Values from 0 to 99 keep the field at that fixed width. It is returned by
     * getExtraValue.
     */
    int extraValue;
    /**
     * Number of columns, set from columnHeaders.length, which is 49, in both constructors. It
     * sizes the arrays the getters return and is the exact length setColumnOrder requires.
     */
    int columnCount;
    /**
     * Index of the sort column, written as two zero-padded digits at characters 49 and 50 of the
     * first field; for example, 7 becomes "07".
     */
    int sortColumnIndex;
    /**
     * False when no sort applies. It is serialized as 'X' at character 51 in place of the
     * direction letter, so sortOrder is not saved while this is false.
     */
    boolean sortActive;
    /**
     * Sort direction. When sortActive is true it is written as 'A' for ascending and as 'D'
     * otherwise.
     */
    SortOrder sortOrder;
    /**
     * Map from String key to ArrayList of String entries. In this class only the string
     * constructor fills it, and only when the input has more than 100 fields; otherwise it stays
     * null. toString casts keys and values to those types, so anything stored here must match
     * them.
     */
    Hashtable keyedLists;
    /**
     * Reverse lookup from header text to Integer column index, shared by all instances. It is null
     * until indexOfColumnHeader first needs it.
     */
    private static Hashtable indexByName;
    /**
     * Header text per column, indexed like the numbered fields. Its length fixes columnCount for
     * every instance.
     */
    private static String[] columnHeaders;
    /**
     * Longer description per column, parallel to columnHeaders and of the same length.
     */
    private static String[] columnDescriptions;
    
    /**
     * Builds the default layout without reading saved text. The string constructor repeats these
     * same assignments before it parses.
     */
    TableLayout() {
        // With these flags and the widths below, countVisibleColumns returns 8 and getVisibleWidth
        // returns 68+45+65+87+55+62+62+70 = 514.
        this.columnVisible0 = true;
        this.columnVisible1 = true;
        this.columnVisible2 = true;
        this.columnVisible3 = true;
        this.columnVisible4 = false;
        this.columnVisible5 = true;
        this.columnVisible6 = true;
        this.columnVisible7 = true;
        this.columnVisible8 = true;
        this.columnVisible9 = false;
        this.columnVisible10 = false;
        this.columnVisible11 = false;
        this.columnVisible12 = false;
        this.columnVisible13 = false;
        this.columnVisible14 = false;
        this.columnVisible15 = false;
        this.columnVisible16 = false;
        this.columnVisible17 = false;
        this.columnVisible18 = false;
        this.columnVisible19 = false;
        this.columnVisible20 = false;
        this.columnVisible21 = false;
        this.columnVisible22 = false;
        this.columnVisible23 = false;
        this.columnVisible24 = false;
        this.columnVisible25 = false;
        this.columnVisible26 = false;
        this.columnVisible27 = false;
        this.columnVisible28 = false;
        this.columnVisible29 = false;
        this.columnVisible30 = false;
        this.columnVisible31 = false;
        this.columnVisible32 = false;
        this.columnVisible33 = false;
        this.columnVisible34 = false;
        this.columnVisible35 = false;
        this.columnVisible36 = false;
        this.columnVisible37 = false;
        this.columnVisible38 = false;
        this.columnVisible39 = false;
        this.columnVisible40 = false;
        this.columnVisible41 = false;
        this.columnVisible42 = false;
        this.columnVisible43 = false;
        this.columnVisible44 = false;
        this.columnVisible45 = false;
        this.columnVisible46 = false;
        this.columnVisible47 = false;
        this.columnVisible48 = false;
        this.auxFlag0 = true;
        this.auxFlag1 = true;
        this.auxFlag2 = true;
        this.auxFlag3 = true;
        this.auxFlag4 = true;
        this.auxFlag5 = true;
        // Default widths per column; columns 11 to 14 are the widest at 200 each.
        this.columnWidth0 = 68;
        this.columnWidth1 = 45;
        this.columnWidth2 = 65;
        this.columnWidth3 = 87;
        this.columnWidth4 = 70;
        this.columnWidth5 = 55;
        this.columnWidth6 = 62;
        this.columnWidth7 = 62;
        this.columnWidth8 = 70;
        this.columnWidth9 = 85;
        this.columnWidth10 = 78;
        this.columnWidth11 = 200;
        this.columnWidth12 = 200;
        this.columnWidth13 = 200;
        this.columnWidth14 = 200;
        this.columnWidth15 = 80;
        this.columnWidth16 = 70;
        this.columnWidth17 = 70;
        this.columnWidth18 = 70;
        this.columnWidth19 = 94;
        this.columnWidth20 = 100;
        this.columnWidth21 = 100;
        this.columnWidth22 = 100;
        this.columnWidth23 = 100;
        this.columnWidth24 = 90;
        this.columnWidth25 = 90;
        this.columnWidth26 = 150;
        this.columnWidth27 = 150;
        this.columnWidth28 = 150;
        this.columnWidth29 = 150;
        this.columnWidth30 = 65;
        this.columnWidth31 = 120;
        this.columnWidth32 = 120;
        this.columnWidth33 = 80;
        this.columnWidth34 = 80;
        this.columnWidth35 = 120;
        this.columnWidth36 = 100;
        this.columnWidth37 = 100;
        this.columnWidth38 = 100;
        this.columnWidth39 = 80;
        this.columnWidth40 = 90;
        this.columnWidth41 = 100;
        this.columnWidth42 = 100;
        this.columnWidth43 = 80;
        this.columnWidth44 = 110;
        this.columnWidth45 = 90;
        this.columnWidth46 = 90;
        this.columnWidth47 = 95;
        this.columnWidth48 = 100;
        // Identity values: field K holds K. Read through the permuted mapping, getColumnOrder then
        // returns 0, 1, 2, 6, 8, 7, 4, 5, 3, 9, 10 and so on up to 48.
        this.columnOrder0 = 0;
        this.columnOrder1 = 1;
        this.columnOrder2 = 2;
        this.columnOrder3 = 3;
        this.columnOrder4 = 4;
        this.columnOrder5 = 5;
        this.columnOrder6 = 6;
        this.columnOrder7 = 7;
        this.columnOrder8 = 8;
        this.columnOrder9 = 9;
        this.columnOrder10 = 10;
        this.columnOrder11 = 11;
        this.columnOrder12 = 12;
        this.columnOrder13 = 13;
        this.columnOrder14 = 14;
        this.columnOrder15 = 15;
        this.columnOrder16 = 16;
        this.columnOrder17 = 17;
        this.columnOrder18 = 18;
        this.columnOrder19 = 19;
        this.columnOrder20 = 20;
        this.columnOrder21 = 21;
        this.columnOrder22 = 22;
        this.columnOrder23 = 23;
        this.columnOrder24 = 24;
        this.columnOrder25 = 25;
        this.columnOrder26 = 26;
        this.columnOrder27 = 27;
        this.columnOrder28 = 28;
        this.columnOrder29 = 29;
        this.columnOrder30 = 30;
        this.columnOrder31 = 31;
        this.columnOrder32 = 32;
        this.columnOrder33 = 33;
        this.columnOrder34 = 34;
        this.columnOrder35 = 35;
        this.columnOrder36 = 36;
        this.columnOrder37 = 37;
        this.columnOrder38 = 38;
        this.columnOrder39 = 39;
        this.columnOrder40 = 40;
        this.columnOrder41 = 41;
        this.columnOrder42 = 42;
        this.columnOrder43 = 43;
        this.columnOrder44 = 44;
        this.columnOrder45 = 45;
        this.columnOrder46 = 46;
        this.columnOrder47 = 47;
        this.columnOrder48 = 48;
        // Both widths start at 545, and only tableWidth can later be set or restored.
        this.tableWidth = 545;
        this.defaultTableWidth = 545;
        // Marks the visibility mask as not yet computed, so the first getVisibilityMask call
        // builds it from the flags set above.
        this.cachedFlagMask = Integer.MIN_VALUE;
        this.extraDigit = 0;
        this.extraValue = 0;
        this.columnCount = 0;
        this.sortColumnIndex = 0;
        // Sorting starts active and ascending on column 0, which toString writes as "00A".
        this.sortActive = true;
        this.sortOrder = SortOrder.ASCENDING;
        this.keyedLists = null;
        // The static initializer has run before any constructor executes, so columnHeaders is
        // non-null here and columnCount becomes 49.
        this.columnCount = TableLayout.columnHeaders.length;
    }
    
    /**
     * Restores a layout from the '@'-separated form written by toString():
     * a flag string, the table width, the column widths, the column order
     * and then any keyed lists (encoded key, count, entries).
     */
    TableLayout(final String s) {
        // These defaults repeat the no-argument constructor field for field. Any value that the
        // input lacks, or that fails to parse, keeps its default here, so the two lists must
        // change together.
        this.columnVisible0 = true;
        this.columnVisible1 = true;
        this.columnVisible2 = true;
        this.columnVisible3 = true;
        this.columnVisible4 = false;
        this.columnVisible5 = true;
        this.columnVisible6 = true;
        this.columnVisible7 = true;
        this.columnVisible8 = true;
        this.columnVisible9 = false;
        this.columnVisible10 = false;
        this.columnVisible11 = false;
        this.columnVisible12 = false;
        this.columnVisible13 = false;
        this.columnVisible14 = false;
        this.columnVisible15 = false;
        this.columnVisible16 = false;
        this.columnVisible17 = false;
        this.columnVisible18 = false;
        this.columnVisible19 = false;
        this.columnVisible20 = false;
        this.columnVisible21 = false;
        this.columnVisible22 = false;
        this.columnVisible23 = false;
        this.columnVisible24 = false;
        this.columnVisible25 = false;
        this.columnVisible26 = false;
        this.columnVisible27 = false;
        this.columnVisible28 = false;
        this.columnVisible29 = false;
        this.columnVisible30 = false;
        this.columnVisible31 = false;
        this.columnVisible32 = false;
        this.columnVisible33 = false;
        this.columnVisible34 = false;
        this.columnVisible35 = false;
        this.columnVisible36 = false;
        this.columnVisible37 = false;
        this.columnVisible38 = false;
        this.columnVisible39 = false;
        this.columnVisible40 = false;
        this.columnVisible41 = false;
        this.columnVisible42 = false;
        this.columnVisible43 = false;
        this.columnVisible44 = false;
        this.columnVisible45 = false;
        this.columnVisible46 = false;
        this.columnVisible47 = false;
        this.columnVisible48 = false;
        this.auxFlag0 = true;
        this.auxFlag1 = true;
        this.auxFlag2 = true;
        this.auxFlag3 = true;
        this.auxFlag4 = true;
        this.auxFlag5 = true;
        this.columnWidth0 = 68;
        this.columnWidth1 = 45;
        this.columnWidth2 = 65;
        this.columnWidth3 = 87;
        this.columnWidth4 = 70;
        this.columnWidth5 = 55;
        this.columnWidth6 = 62;
        this.columnWidth7 = 62;
        this.columnWidth8 = 70;
        this.columnWidth9 = 85;
        this.columnWidth10 = 78;
        this.columnWidth11 = 200;
        this.columnWidth12 = 200;
        this.columnWidth13 = 200;
        this.columnWidth14 = 200;
        this.columnWidth15 = 80;
        this.columnWidth16 = 70;
        this.columnWidth17 = 70;
        this.columnWidth18 = 70;
        this.columnWidth19 = 94;
        this.columnWidth20 = 100;
        this.columnWidth21 = 100;
        this.columnWidth22 = 100;
        this.columnWidth23 = 100;
        this.columnWidth24 = 90;
        this.columnWidth25 = 90;
        this.columnWidth26 = 150;
        this.columnWidth27 = 150;
        this.columnWidth28 = 150;
        this.columnWidth29 = 150;
        this.columnWidth30 = 65;
        this.columnWidth31 = 120;
        this.columnWidth32 = 120;
        this.columnWidth33 = 80;
        this.columnWidth34 = 80;
        this.columnWidth35 = 120;
        this.columnWidth36 = 100;
        this.columnWidth37 = 100;
        this.columnWidth38 = 100;
        this.columnWidth39 = 80;
        this.columnWidth40 = 90;
        this.columnWidth41 = 100;
        this.columnWidth42 = 100;
        this.columnWidth43 = 80;
        this.columnWidth44 = 110;
        this.columnWidth45 = 90;
        this.columnWidth46 = 90;
        this.columnWidth47 = 95;
        this.columnWidth48 = 100;
        this.columnOrder0 = 0;
        this.columnOrder1 = 1;
        this.columnOrder2 = 2;
        this.columnOrder3 = 3;
        this.columnOrder4 = 4;
        this.columnOrder5 = 5;
        this.columnOrder6 = 6;
        this.columnOrder7 = 7;
        this.columnOrder8 = 8;
        this.columnOrder9 = 9;
        this.columnOrder10 = 10;
        this.columnOrder11 = 11;
        this.columnOrder12 = 12;
        this.columnOrder13 = 13;
        this.columnOrder14 = 14;
        this.columnOrder15 = 15;
        this.columnOrder16 = 16;
        this.columnOrder17 = 17;
        this.columnOrder18 = 18;
        this.columnOrder19 = 19;
        this.columnOrder20 = 20;
        this.columnOrder21 = 21;
        this.columnOrder22 = 22;
        this.columnOrder23 = 23;
        this.columnOrder24 = 24;
        this.columnOrder25 = 25;
        this.columnOrder26 = 26;
        this.columnOrder27 = 27;
        this.columnOrder28 = 28;
        this.columnOrder29 = 29;
        this.columnOrder30 = 30;
        this.columnOrder31 = 31;
        this.columnOrder32 = 32;
        this.columnOrder33 = 33;
        this.columnOrder34 = 34;
        this.columnOrder35 = 35;
        this.columnOrder36 = 36;
        this.columnOrder37 = 37;
        this.columnOrder38 = 38;
        this.columnOrder39 = 39;
        this.columnOrder40 = 40;
        this.columnOrder41 = 41;
        this.columnOrder42 = 42;
        this.columnOrder43 = 43;
        this.columnOrder44 = 44;
        this.columnOrder45 = 45;
        this.columnOrder46 = 46;
        this.columnOrder47 = 47;
        this.columnOrder48 = 48;
        this.tableWidth = 545;
        this.defaultTableWidth = 545;
        this.cachedFlagMask = Integer.MIN_VALUE;
        this.extraDigit = 0;
        this.extraValue = 0;
        this.columnCount = 0;
        this.sortColumnIndex = 0;
        this.sortActive = true;
        this.sortOrder = SortOrder.ASCENDING;
        this.keyedLists = null;
        // One try covers the whole parse. The first exception from parseInt, charAt or an index
        // past the end of split stops parsing silently. Every field assigned before it keeps its
        // new value, the rest keep their defaults, and the object stays usable either way.
        try {
            // Assigned before parsing because the visibility test below compares the flag field's
            // length against it.
            this.columnCount = TableLayout.columnHeaders.length;
            String[] split;
            // String.split drops trailing empty strings, so an empty list entry at the very end of
            // the text is lost. An empty input gives one empty field, which fails every length
            // test below and leaves all defaults in place.
            if (s != null && (split = s.split("@")) != null) {
                if (split.length > 0) {
                    // Visibility is read only when the flag field has at least 49 characters; a
                    // shorter field leaves every visibility default unchanged.
                    if (split[0].length() >= this.columnCount) {
                        // Only the character '1' means shown; '0' and any other character mean
                        // hidden.
                        if (split[0].charAt(0) == '1') {
                            this.columnVisible0 = true;
                        }
                        else {
                            this.columnVisible0 = false;
                        }
                        if (split[0].charAt(1) == '1') {
                            this.columnVisible1 = true;
                        }
                        else {
                            this.columnVisible1 = false;
                        }
                        if (split[0].charAt(2) == '1') {
                            this.columnVisible2 = true;
                        }
                        else {
                            this.columnVisible2 = false;
                        }
                        if (split[0].charAt(3) == '1') {
                            this.columnVisible3 = true;
                        }
                        else {
                            this.columnVisible3 = false;
                        }
                        if (split[0].charAt(4) == '1') {
                            this.columnVisible4 = true;
                        }
                        else {
                            this.columnVisible4 = false;
                        }
                        if (split[0].charAt(5) == '1') {
                            this.columnVisible5 = true;
                        }
                        else {
                            this.columnVisible5 = false;
                        }
                        if (split[0].charAt(6) == '1') {
                            this.columnVisible6 = true;
                        }
                        else {
                            this.columnVisible6 = false;
                        }
                        if (split[0].charAt(7) == '1') {
                            this.columnVisible7 = true;
                        }
                        else {
                            this.columnVisible7 = false;
                        }
                        if (split[0].charAt(8) == '1') {
                            this.columnVisible8 = true;
                        }
                        else {
                            this.columnVisible8 = false;
                        }
                        if (split[0].charAt(9) == '1') {
                            this.columnVisible9 = true;
                        }
                        else {
                            this.columnVisible9 = false;
                        }
                        if (split[0].charAt(10) == '1') {
                            this.columnVisible10 = true;
                        }
                        else {
                            this.columnVisible10 = false;
                        }
                        if (split[0].charAt(11) == '1') {
                            this.columnVisible11 = true;
                        }
                        else {
                            this.columnVisible11 = false;
                        }
                        if (split[0].charAt(12) == '1') {
                            this.columnVisible12 = true;
                        }
                        else {
                            this.columnVisible12 = false;
                        }
                        if (split[0].charAt(13) == '1') {
                            this.columnVisible13 = true;
                        }
                        else {
                            this.columnVisible13 = false;
                        }
                        if (split[0].charAt(14) == '1') {
                            this.columnVisible14 = true;
                        }
                        else {
                            this.columnVisible14 = false;
                        }
                        if (split[0].charAt(15) == '1') {
                            this.columnVisible15 = true;
                        }
                        else {
                            this.columnVisible15 = false;
                        }
                        if (split[0].charAt(16) == '1') {
                            this.columnVisible16 = true;
                        }
                        else {
                            this.columnVisible16 = false;
                        }
                        if (split[0].charAt(17) == '1') {
                            this.columnVisible17 = true;
                        }
                        else {
                            this.columnVisible17 = false;
                        }
                        if (split[0].charAt(18) == '1') {
                            this.columnVisible18 = true;
                        }
                        else {
                            this.columnVisible18 = false;
                        }
                        if (split[0].charAt(19) == '1') {
                            this.columnVisible19 = true;
                        }
                        else {
                            this.columnVisible19 = false;
                        }
                        if (split[0].charAt(20) == '1') {
                            this.columnVisible20 = true;
                        }
                        else {
                            this.columnVisible20 = false;
                        }
                        if (split[0].charAt(21) == '1') {
                            this.columnVisible21 = true;
                        }
                        else {
                            this.columnVisible21 = false;
                        }
                        if (split[0].charAt(22) == '1') {
                            this.columnVisible22 = true;
                        }
                        else {
                            this.columnVisible22 = false;
                        }
                        if (split[0].charAt(23) == '1') {
                            this.columnVisible23 = true;
                        }
                        else {
                            this.columnVisible23 = false;
                        }
                        if (split[0].charAt(24) == '1') {
                            this.columnVisible24 = true;
                        }
                        else {
                            this.columnVisible24 = false;
                        }
                        if (split[0].charAt(25) == '1') {
                            this.columnVisible25 = true;
                        }
                        else {
                            this.columnVisible25 = false;
                        }
                        if (split[0].charAt(26) == '1') {
                            this.columnVisible26 = true;
                        }
                        else {
                            this.columnVisible26 = false;
                        }
                        if (split[0].charAt(27) == '1') {
                            this.columnVisible27 = true;
                        }
                        else {
                            this.columnVisible27 = false;
                        }
                        if (split[0].charAt(28) == '1') {
                            this.columnVisible28 = true;
                        }
                        else {
                            this.columnVisible28 = false;
                        }
                        if (split[0].charAt(29) == '1') {
                            this.columnVisible29 = true;
                        }
                        else {
                            this.columnVisible29 = false;
                        }
                        if (split[0].charAt(30) == '1') {
                            this.columnVisible30 = true;
                        }
                        else {
                            this.columnVisible30 = false;
                        }
                        if (split[0].charAt(31) == '1') {
                            this.columnVisible31 = true;
                        }
                        else {
                            this.columnVisible31 = false;
                        }
                        if (split[0].charAt(32) == '1') {
                            this.columnVisible32 = true;
                        }
                        else {
                            this.columnVisible32 = false;
                        }
                        if (split[0].charAt(33) == '1') {
                            this.columnVisible33 = true;
                        }
                        else {
                            this.columnVisible33 = false;
                        }
                        if (split[0].charAt(34) == '1') {
                            this.columnVisible34 = true;
                        }
                        else {
                            this.columnVisible34 = false;
                        }
                        if (split[0].charAt(35) == '1') {
                            this.columnVisible35 = true;
                        }
                        else {
                            this.columnVisible35 = false;
                        }
                        if (split[0].charAt(36) == '1') {
                            this.columnVisible36 = true;
                        }
                        else {
                            this.columnVisible36 = false;
                        }
                        if (split[0].charAt(37) == '1') {
                            this.columnVisible37 = true;
                        }
                        else {
                            this.columnVisible37 = false;
                        }
                        if (split[0].charAt(38) == '1') {
                            this.columnVisible38 = true;
                        }
                        else {
                            this.columnVisible38 = false;
                        }
                        if (split[0].charAt(39) == '1') {
                            this.columnVisible39 = true;
                        }
                        else {
                            this.columnVisible39 = false;
                        }
                        if (split[0].charAt(40) == '1') {
                            this.columnVisible40 = true;
                        }
                        else {
                            this.columnVisible40 = false;
                        }
                        if (split[0].charAt(41) == '1') {
                            this.columnVisible41 = true;
                        }
                        else {
                            this.columnVisible41 = false;
                        }
                        if (split[0].charAt(42) == '1') {
                            this.columnVisible42 = true;
                        }
                        else {
                            this.columnVisible42 = false;
                        }
                        if (split[0].charAt(43) == '1') {
                            this.columnVisible43 = true;
                        }
                        else {
                            this.columnVisible43 = false;
                        }
                        if (split[0].charAt(44) == '1') {
                            this.columnVisible44 = true;
                        }
                        else {
                            this.columnVisible44 = false;
                        }
                        if (split[0].charAt(45) == '1') {
                            this.columnVisible45 = true;
                        }
                        else {
                            this.columnVisible45 = false;
                        }
                        if (split[0].charAt(46) == '1') {
                            this.columnVisible46 = true;
                        }
                        else {
                            this.columnVisible46 = false;
                        }
                        if (split[0].charAt(47) == '1') {
                            this.columnVisible47 = true;
                        }
                        else {
                            this.columnVisible47 = false;
                        }
                        if (split[0].charAt(48) == '1') {
                            this.columnVisible48 = true;
                        }
                        else {
                            this.columnVisible48 = false;
                        }
                    }
                    // Characters 49 to 57 (sort index, sort letter and six flags) are read only
                    // when the flag field reaches 58 characters. The default toString output is 61
                    // characters long: the 49 visibility digits followed by "00A111111000".
                    if (split[0].length() >= 58) {
                        // Reads the two digits at positions 49 and 50. A non-digit throws
                        // NumberFormatException, which ends the whole parse, so widths, order and
                        // lists are then not read.
                        this.sortColumnIndex = Integer.parseInt(split[0].substring(49, 51));
                        // 'X' turns sorting off and leaves sortOrder at its default. 'A' gives
                        // ascending, and any other character gives descending.
                        if (split[0].charAt(51) == 'X') {
                            this.sortActive = false;
                        }
                        else {
                            this.sortActive = true;
                            if (split[0].charAt(51) == 'A') {
                                this.sortOrder = SortOrder.ASCENDING;
                            }
                            else {
                                this.sortOrder = SortOrder.DESCENDING;
                            }
                        }
                        // Characters 52 to 57 set auxFlag0 to auxFlag5 in order, again with only
                        // '1' meaning true.
                        if (split[0].charAt(52) == '1') {
                            this.auxFlag0 = true;
                        }
                        else {
                            this.auxFlag0 = false;
                        }
                        if (split[0].charAt(53) == '1') {
                            this.auxFlag1 = true;
                        }
                        else {
                            this.auxFlag1 = false;
                        }
                        if (split[0].charAt(54) == '1') {
                            this.auxFlag2 = true;
                        }
                        else {
                            this.auxFlag2 = false;
                        }
                        if (split[0].charAt(55) == '1') {
                            this.auxFlag3 = true;
                        }
                        else {
                            this.auxFlag3 = false;
                        }
                        if (split[0].charAt(56) == '1') {
                            this.auxFlag4 = true;
                        }
                        else {
                            this.auxFlag4 = false;
                        }
                        if (split[0].charAt(57) == '1') {
                            this.auxFlag5 = true;
                        }
                        else {
                            this.auxFlag5 = false;
                        }
                        // The trailing digit and the two-digit number are optional, so a flag
                        // field of 58 to 60 characters keeps both at 0.
                        if (split[0].length() >= 61) {
                            // Has its own try so that a malformed tail only zeroes these two
                            // values instead of aborting the parse of widths, order and lists.
                            try {
                                this.extraDigit = Integer.parseInt(split[0].substring(58, 59));
                                this.extraValue = Integer.parseInt(split[0].substring(59, 61));
                            }
                            catch (Exception ex) {
                                // Both values are reset together, so a valid digit followed by an
                                // invalid number still yields 0 for the digit.
                                this.extraDigit = 0;
                                this.extraValue = 0;
                            }
                        }
                    }
                }
                // Field 1 is the table width and fields 2 to 50 are the 49 column widths, with
                // column N at field N + 2. parseInt accepts a leading minus sign, and values are
                // stored without range checks.
                if (split.length >= 29) {
                    this.tableWidth = Integer.parseInt(split[1]);
                    this.columnWidth0 = Integer.parseInt(split[2]);
                    this.columnWidth1 = Integer.parseInt(split[3]);
                    this.columnWidth2 = Integer.parseInt(split[4]);
                    this.columnWidth3 = Integer.parseInt(split[5]);
                    this.columnWidth4 = Integer.parseInt(split[6]);
                    this.columnWidth5 = Integer.parseInt(split[7]);
                    this.columnWidth6 = Integer.parseInt(split[8]);
                    this.columnWidth7 = Integer.parseInt(split[9]);
                    this.columnWidth8 = Integer.parseInt(split[10]);
                    this.columnWidth9 = Integer.parseInt(split[11]);
                    this.columnWidth10 = Integer.parseInt(split[12]);
                    this.columnWidth11 = Integer.parseInt(split[13]);
                    this.columnWidth12 = Integer.parseInt(split[14]);
                    this.columnWidth13 = Integer.parseInt(split[15]);
                    this.columnWidth14 = Integer.parseInt(split[16]);
                    this.columnWidth15 = Integer.parseInt(split[17]);
                    this.columnWidth16 = Integer.parseInt(split[18]);
                    this.columnWidth17 = Integer.parseInt(split[19]);
                    this.columnWidth18 = Integer.parseInt(split[20]);
                    this.columnWidth19 = Integer.parseInt(split[21]);
                    this.columnWidth20 = Integer.parseInt(split[22]);
                    this.columnWidth21 = Integer.parseInt(split[23]);
                    this.columnWidth22 = Integer.parseInt(split[24]);
                    this.columnWidth23 = Integer.parseInt(split[25]);
                    this.columnWidth24 = Integer.parseInt(split[26]);
                    this.columnWidth25 = Integer.parseInt(split[27]);
                    this.columnWidth26 = Integer.parseInt(split[28]);
                    this.columnWidth27 = Integer.parseInt(split[29]);
                    this.columnWidth28 = Integer.parseInt(split[30]);
                    this.columnWidth29 = Integer.parseInt(split[31]);
                    this.columnWidth30 = Integer.parseInt(split[32]);
                    this.columnWidth31 = Integer.parseInt(split[33]);
                    this.columnWidth32 = Integer.parseInt(split[34]);
                    this.columnWidth33 = Integer.parseInt(split[35]);
                    this.columnWidth34 = Integer.parseInt(split[36]);
                    this.columnWidth35 = Integer.parseInt(split[37]);
                    this.columnWidth36 = Integer.parseInt(split[38]);
                    this.columnWidth37 = Integer.parseInt(split[39]);
                    this.columnWidth38 = Integer.parseInt(split[40]);
                    this.columnWidth39 = Integer.parseInt(split[41]);
                    this.columnWidth40 = Integer.parseInt(split[42]);
                    this.columnWidth41 = Integer.parseInt(split[43]);
                    this.columnWidth42 = Integer.parseInt(split[44]);
                    this.columnWidth43 = Integer.parseInt(split[45]);
                    this.columnWidth44 = Integer.parseInt(split[46]);
                    this.columnWidth45 = Integer.parseInt(split[47]);
                    this.columnWidth46 = Integer.parseInt(split[48]);
                    this.columnWidth47 = Integer.parseInt(split[49]);
                    this.columnWidth48 = Integer.parseInt(split[50]);
                }
                // Fields 51 to 99 hold the order array exactly as getColumnOrder returns it. Field
                // 51 + i is array position i, stored into the numbered field that the permutation
                // assigns to that position.
                if (split.length >= 51) {
                    this.columnOrder0 = Integer.parseInt(split[51]);
                    this.columnOrder1 = Integer.parseInt(split[52]);
                    this.columnOrder2 = Integer.parseInt(split[53]);
                    // Position 3 goes to columnOrder6, matching getColumnOrder, setColumnOrder and
                    // toString. Positions 3 to 8 are the only ones not stored under their own
                    // number.
                    this.columnOrder6 = Integer.parseInt(split[54]);
                    this.columnOrder8 = Integer.parseInt(split[55]);
                    this.columnOrder7 = Integer.parseInt(split[56]);
                    this.columnOrder4 = Integer.parseInt(split[57]);
                    this.columnOrder5 = Integer.parseInt(split[58]);
                    this.columnOrder3 = Integer.parseInt(split[59]);
                    this.columnOrder9 = Integer.parseInt(split[60]);
                    this.columnOrder10 = Integer.parseInt(split[61]);
                    this.columnOrder11 = Integer.parseInt(split[62]);
                    this.columnOrder12 = Integer.parseInt(split[63]);
                    this.columnOrder13 = Integer.parseInt(split[64]);
                    this.columnOrder14 = Integer.parseInt(split[65]);
                    this.columnOrder15 = Integer.parseInt(split[66]);
                    this.columnOrder16 = Integer.parseInt(split[67]);
                    this.columnOrder17 = Integer.parseInt(split[68]);
                    this.columnOrder18 = Integer.parseInt(split[69]);
                    this.columnOrder19 = Integer.parseInt(split[70]);
                    this.columnOrder20 = Integer.parseInt(split[71]);
                    this.columnOrder21 = Integer.parseInt(split[72]);
                    this.columnOrder22 = Integer.parseInt(split[73]);
                    this.columnOrder23 = Integer.parseInt(split[74]);
                    this.columnOrder24 = Integer.parseInt(split[75]);
                    this.columnOrder25 = Integer.parseInt(split[76]);
                    this.columnOrder26 = Integer.parseInt(split[77]);
                    this.columnOrder27 = Integer.parseInt(split[78]);
                    this.columnOrder28 = Integer.parseInt(split[79]);
                    this.columnOrder29 = Integer.parseInt(split[80]);
                    this.columnOrder30 = Integer.parseInt(split[81]);
                    this.columnOrder31 = Integer.parseInt(split[82]);
                    this.columnOrder32 = Integer.parseInt(split[83]);
                    this.columnOrder33 = Integer.parseInt(split[84]);
                    this.columnOrder34 = Integer.parseInt(split[85]);
                    this.columnOrder35 = Integer.parseInt(split[86]);
                    this.columnOrder36 = Integer.parseInt(split[87]);
                    this.columnOrder37 = Integer.parseInt(split[88]);
                    this.columnOrder38 = Integer.parseInt(split[89]);
                    this.columnOrder39 = Integer.parseInt(split[90]);
                    this.columnOrder40 = Integer.parseInt(split[91]);
                    this.columnOrder41 = Integer.parseInt(split[92]);
                    this.columnOrder42 = Integer.parseInt(split[93]);
                    this.columnOrder43 = Integer.parseInt(split[94]);
                    this.columnOrder44 = Integer.parseInt(split[95]);
                    this.columnOrder45 = Integer.parseInt(split[96]);
                    this.columnOrder46 = Integer.parseInt(split[97]);
                    this.columnOrder47 = Integer.parseInt(split[98]);
                    this.columnOrder48 = Integer.parseInt(split[99]);
                }
                // Anything after field 99 is a series of groups: an encoded key, an entry count,
                // then that many raw entries. The map is created whenever such fields exist, even
                // if every group is later dropped, while input without them leaves keyedLists
                // null.
                if (split.length > 100) {
                    // Field 100 is the first key.
                    int n = 100;
                    this.keyedLists = new Hashtable();
                    // A group needs at least a key and a count, so a lone trailing key with
                    // nothing after it is ignored.
                    while (n + 1 < split.length) {
                        // Keys are written through UiUtils.encode and read through UiUtils.decode.
                        // List entries are not encoded.
                        final String key = UiUtils.decode(split[n]);
                        ++n;
                        int count;
                        try {
                            // A count that is not a number becomes 0. The group then gets an empty
                            // list, and the next field is read as the following key.
                            count = Integer.parseInt(split[n]);
                        }
                        catch (Exception ex) {
                            count = 0;
                        }
                        ++n;
                        final ArrayList list = new ArrayList<String>();
                        // Reading stops at the last field even when fewer than count entries
                        // remain, which gives a shorter list; a negative count reads none. For
                        // example, fields "K", "2", "a", "b" store [a, b] under whatever
                        // UiUtils.decode returns for "K", and n ends on the field after "b".
                        for (int i = 0; i < count && n < split.length; ++i, ++n) {
                            list.add(split[n]);
                        }
                        // Keys for which AssetCatalog.getItem returns non-null are dropped along
                        // with their entries. For a repeated key the later entry replaces the
                        // earlier one.
                        if (AssetCatalog.getItem(key) == null) {
                            this.keyedLists.put(key, list);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns the shared static array itself, so a caller writing into it changes the headers seen
     * by every instance.
     */
    static String[] getColumnHeaders() {
        return TableLayout.columnHeaders;
    }
    
    /**
     * Returns the shared static description array itself, not a copy.
     */
    static String[] getColumnDescriptions() {
        return TableLayout.columnDescriptions;
    }
    
    /**
     * Returns null instead of throwing for an index below 0 or at or beyond the 49 headers.
     */
    static String getColumnHeader(final int n) {
        String s = null;
        if (n >= 0 && n < TableLayout.columnHeaders.length) {
            s = TableLayout.columnHeaders[n];
        }
        return s;
    }
    
    /**
     * Bounds are checked against the description array's own length; out-of-range indexes give
     * null.
     */
    static String getColumnDescription(final int n) {
        String s = null;
        if (n >= 0 && n < TableLayout.columnDescriptions.length) {
            s = TableLayout.columnDescriptions[n];
        }
        return s;
    }
    
    /**
     * Maps exact, case-sensitive header text to its column index: "%" gives 1 and "Ativo" gives 0.
     * Null, empty or unknown text gives -1.
     */
    static int indexOfColumnHeader(final String s) {
        int intValue = -1;
        if (s != null && s.length() > 0) {
            // Built once, on the first call with non-empty text, from the header array as it is at
            // that moment; the map is not rebuilt afterwards.
            if (TableLayout.indexByName == null) {
                TableLayout.indexByName = new Hashtable(TableLayout.columnHeaders.length);
                for (int i = 0; i < TableLayout.columnHeaders.length; ++i) {
                    // Each index is autoboxed to Integer. If two headers were equal the later
                    // index would win, but the current 49 headers are all distinct.
                    TableLayout.indexByName.put(TableLayout.columnHeaders[i], i);
                }
            }
            Integer n = null;
            // An unknown header leaves n null, so the method returns -1.
            if (TableLayout.indexByName.containsKey(s)) {
                n = (Integer) TableLayout.indexByName.get(s);
            }
            if (n != null) {
                intValue = n;
            }
        }
        return intValue;
    }
    
    /**
     * Counts the shown columns one flag at a time: 8 with the defaults, 0 when all are hidden, and
     * at most 49.
     */
    final int countVisibleColumns() {
        int n = 0;
        if (this.columnVisible0) {
            ++n;
        }
        if (this.columnVisible1) {
            ++n;
        }
        if (this.columnVisible2) {
            ++n;
        }
        if (this.columnVisible3) {
            ++n;
        }
        if (this.columnVisible4) {
            ++n;
        }
        if (this.columnVisible5) {
            ++n;
        }
        if (this.columnVisible6) {
            ++n;
        }
        if (this.columnVisible7) {
            ++n;
        }
        if (this.columnVisible8) {
            ++n;
        }
        if (this.columnVisible9) {
            ++n;
        }
        if (this.columnVisible10) {
            ++n;
        }
        if (this.columnVisible11) {
            ++n;
        }
        if (this.columnVisible12) {
            ++n;
        }
        if (this.columnVisible13) {
            ++n;
        }
        if (this.columnVisible14) {
            ++n;
        }
        if (this.columnVisible15) {
            ++n;
        }
        if (this.columnVisible16) {
            ++n;
        }
        if (this.columnVisible17) {
            ++n;
        }
        if (this.columnVisible18) {
            ++n;
        }
        if (this.columnVisible19) {
            ++n;
        }
        if (this.columnVisible20) {
            ++n;
        }
        if (this.columnVisible21) {
            ++n;
        }
        if (this.columnVisible22) {
            ++n;
        }
        if (this.columnVisible23) {
            ++n;
        }
        if (this.columnVisible24) {
            ++n;
        }
        if (this.columnVisible25) {
            ++n;
        }
        if (this.columnVisible26) {
            ++n;
        }
        if (this.columnVisible27) {
            ++n;
        }
        if (this.columnVisible28) {
            ++n;
        }
        if (this.columnVisible29) {
            ++n;
        }
        if (this.columnVisible30) {
            ++n;
        }
        if (this.columnVisible31) {
            ++n;
        }
        if (this.columnVisible32) {
            ++n;
        }
        if (this.columnVisible33) {
            ++n;
        }
        if (this.columnVisible34) {
            ++n;
        }
        if (this.columnVisible35) {
            ++n;
        }
        if (this.columnVisible36) {
            ++n;
        }
        if (this.columnVisible37) {
            ++n;
        }
        if (this.columnVisible38) {
            ++n;
        }
        if (this.columnVisible39) {
            ++n;
        }
        if (this.columnVisible40) {
            ++n;
        }
        if (this.columnVisible41) {
            ++n;
        }
        if (this.columnVisible42) {
            ++n;
        }
        if (this.columnVisible43) {
            ++n;
        }
        if (this.columnVisible44) {
            ++n;
        }
        if (this.columnVisible45) {
            ++n;
        }
        if (this.columnVisible46) {
            ++n;
        }
        if (this.columnVisible47) {
            ++n;
        }
        if (this.columnVisible48) {
            ++n;
        }
        return n;
    }
    
    // Bit mask of selected visible columns; computed once and then cached.
    final int getVisibilityMask() {
        // Returns the stored value once computed. Within this class only the constructors set the
        // sentinel, so the mask reflects the flags as they stood at the first call unless
        // cachedFlagMask is set back to Integer.MIN_VALUE.
        if (this.cachedFlagMask != Integer.MIN_VALUE) {
            return this.cachedFlagMask;
        }
        // Columns 21 to 29 take bits 0 to 8 in column order. For example, columns 21 and 23 shown
        // give 1 | 4 = 5.
        int n = 0;
        if (this.columnVisible21) {
            n = 1;
        }
        if (this.columnVisible22) {
            n |= 0x2;
        }
        if (this.columnVisible23) {
            n |= 0x4;
        }
        if (this.columnVisible24) {
            n |= 0x8;
        }
        if (this.columnVisible25) {
            n |= 0x10;
        }
        if (this.columnVisible26) {
            n |= 0x20;
        }
        if (this.columnVisible27) {
            n |= 0x40;
        }
        if (this.columnVisible28) {
            n |= 0x80;
        }
        if (this.columnVisible29) {
            n |= 0x100;
        }
        // From here the bit order no longer follows column numbers: columns 37, 38, 35, 39, 40,
        // 42, 41, 46, 47, 44, 45 and 43 take bits 9 to 20 in that sequence. Columns 0 to 20, 30 to
        // 34, 36 and 48 never contribute. Column 35 shown alone gives 0x800 = 2048.
        if (this.columnVisible37) {
            n |= 0x200;
        }
        if (this.columnVisible38) {
            n |= 0x400;
        }
        if (this.columnVisible35) {
            n |= 0x800;
        }
        if (this.columnVisible39) {
            n |= 0x1000;
        }
        if (this.columnVisible40) {
            n |= 0x2000;
        }
        if (this.columnVisible42) {
            n |= 0x4000;
        }
        if (this.columnVisible41) {
            n |= 0x8000;
        }
        if (this.columnVisible46) {
            n |= 0x10000;
        }
        if (this.columnVisible47) {
            n |= 0x20000;
        }
        if (this.columnVisible44) {
            n |= 0x40000;
        }
        if (this.columnVisible45) {
            n |= 0x80000;
        }
        if (this.columnVisible43) {
            n |= 0x100000;
        }
        // With the default flags every column listed above is hidden, so the first call stores and
        // returns 0.
        this.cachedFlagMask = n;
        return n;
    }
    
    /**
     * Returns the stored index whether or not sortActive is set.
     */
    final int getSortColumnIndex() {
        return this.sortColumnIndex;
    }
    
    /**
     * Returns the stored direction even while sortActive is false; toString does not save it in
     * that case.
     */
    final SortOrder getSortOrder() {
        return this.sortOrder;
    }
    
    /**
     * Stores the width without checking it; toString writes it back as field 1.
     */
    final void setTableWidth(final int tableWidth) {
        this.tableWidth = tableWidth;
    }
    
    final int getTableWidth() {
        return this.tableWidth;
    }
    
    /**
     * Both constructors set 545 and no method here changes it.
     */
    final int getDefaultTableWidth() {
        return this.defaultTableWidth;
    }
    
    /**
     * Returns the value read from characters 59 and 60 of the flag field, or 0 when that tail was
     * missing or invalid.
     */
    final int getExtraValue() {
        return this.extraValue;
    }
    
    /**
     * Copies the flags into a new array of length columnCount, with element N for column N;
     * changes to the result do not affect the layout.
     */
    final boolean[] getColumnVisibility() {
        final boolean[] array = new boolean[this.columnCount];
        array[0] = this.columnVisible0;
        array[1] = this.columnVisible1;
        array[2] = this.columnVisible2;
        array[3] = this.columnVisible3;
        array[4] = this.columnVisible4;
        array[5] = this.columnVisible5;
        array[6] = this.columnVisible6;
        array[7] = this.columnVisible7;
        array[8] = this.columnVisible8;
        array[9] = this.columnVisible9;
        array[10] = this.columnVisible10;
        array[11] = this.columnVisible11;
        array[12] = this.columnVisible12;
        array[13] = this.columnVisible13;
        array[14] = this.columnVisible14;
        array[15] = this.columnVisible15;
        array[16] = this.columnVisible16;
        array[17] = this.columnVisible17;
        array[18] = this.columnVisible18;
        array[19] = this.columnVisible19;
        array[20] = this.columnVisible20;
        array[21] = this.columnVisible21;
        array[22] = this.columnVisible22;
        array[23] = this.columnVisible23;
        array[24] = this.columnVisible24;
        array[25] = this.columnVisible25;
        array[26] = this.columnVisible26;
        array[27] = this.columnVisible27;
        array[28] = this.columnVisible28;
        array[29] = this.columnVisible29;
        array[30] = this.columnVisible30;
        array[31] = this.columnVisible31;
        array[32] = this.columnVisible32;
        array[33] = this.columnVisible33;
        array[34] = this.columnVisible34;
        array[35] = this.columnVisible35;
        array[36] = this.columnVisible36;
        array[37] = this.columnVisible37;
        array[38] = this.columnVisible38;
        array[39] = this.columnVisible39;
        array[40] = this.columnVisible40;
        array[41] = this.columnVisible41;
        array[42] = this.columnVisible42;
        array[43] = this.columnVisible43;
        array[44] = this.columnVisible44;
        array[45] = this.columnVisible45;
        array[46] = this.columnVisible46;
        array[47] = this.columnVisible47;
        array[48] = this.columnVisible48;
        return array;
    }
    
    /**
     * Copies the widths in the same way, including those of hidden columns.
     */
    final int[] getColumnWidths() {
        final int[] array = new int[this.columnCount];
        array[0] = this.columnWidth0;
        array[1] = this.columnWidth1;
        array[2] = this.columnWidth2;
        array[3] = this.columnWidth3;
        array[4] = this.columnWidth4;
        array[5] = this.columnWidth5;
        array[6] = this.columnWidth6;
        array[7] = this.columnWidth7;
        array[8] = this.columnWidth8;
        array[9] = this.columnWidth9;
        array[10] = this.columnWidth10;
        array[11] = this.columnWidth11;
        array[12] = this.columnWidth12;
        array[13] = this.columnWidth13;
        array[14] = this.columnWidth14;
        array[15] = this.columnWidth15;
        array[16] = this.columnWidth16;
        array[17] = this.columnWidth17;
        array[18] = this.columnWidth18;
        array[19] = this.columnWidth19;
        array[20] = this.columnWidth20;
        array[21] = this.columnWidth21;
        array[22] = this.columnWidth22;
        array[23] = this.columnWidth23;
        array[24] = this.columnWidth24;
        array[25] = this.columnWidth25;
        array[26] = this.columnWidth26;
        array[27] = this.columnWidth27;
        array[28] = this.columnWidth28;
        array[29] = this.columnWidth29;
        array[30] = this.columnWidth30;
        array[31] = this.columnWidth31;
        array[32] = this.columnWidth32;
        array[33] = this.columnWidth33;
        array[34] = this.columnWidth34;
        array[35] = this.columnWidth35;
        array[36] = this.columnWidth36;
        array[37] = this.columnWidth37;
        array[38] = this.columnWidth38;
        array[39] = this.columnWidth39;
        array[40] = this.columnWidth40;
        array[41] = this.columnWidth41;
        array[42] = this.columnWidth42;
        array[43] = this.columnWidth43;
        array[44] = this.columnWidth44;
        array[45] = this.columnWidth45;
        array[46] = this.columnWidth46;
        array[47] = this.columnWidth47;
        array[48] = this.columnWidth48;
        return array;
    }
    
    /**
     * Builds the order array through the permutation, so positions 3 to 8 read columnOrder6, 8, 7,
     * 4, 5 and 3. Because setColumnOrder stores each position into the same field this method
     * reads it from, storing an array and reading it back gives the identical array.
     */
    final int[] getColumnOrder() {
        final int[] array = new int[this.columnCount];
        array[0] = this.columnOrder0;
        array[1] = this.columnOrder1;
        array[2] = this.columnOrder2;
        array[3] = this.columnOrder6;
        array[4] = this.columnOrder8;
        array[5] = this.columnOrder7;
        array[6] = this.columnOrder4;
        array[7] = this.columnOrder5;
        array[8] = this.columnOrder3;
        array[9] = this.columnOrder9;
        array[10] = this.columnOrder10;
        array[11] = this.columnOrder11;
        array[12] = this.columnOrder12;
        array[13] = this.columnOrder13;
        array[14] = this.columnOrder14;
        array[15] = this.columnOrder15;
        array[16] = this.columnOrder16;
        array[17] = this.columnOrder17;
        array[18] = this.columnOrder18;
        array[19] = this.columnOrder19;
        array[20] = this.columnOrder20;
        array[21] = this.columnOrder21;
        array[22] = this.columnOrder22;
        array[23] = this.columnOrder23;
        array[24] = this.columnOrder24;
        array[25] = this.columnOrder25;
        array[26] = this.columnOrder26;
        array[27] = this.columnOrder27;
        array[28] = this.columnOrder28;
        array[29] = this.columnOrder29;
        array[30] = this.columnOrder30;
        array[31] = this.columnOrder31;
        array[32] = this.columnOrder32;
        array[33] = this.columnOrder33;
        array[34] = this.columnOrder34;
        array[35] = this.columnOrder35;
        array[36] = this.columnOrder36;
        array[37] = this.columnOrder37;
        array[38] = this.columnOrder38;
        array[39] = this.columnOrder39;
        array[40] = this.columnOrder40;
        array[41] = this.columnOrder41;
        array[42] = this.columnOrder42;
        array[43] = this.columnOrder43;
        array[44] = this.columnOrder44;
        array[45] = this.columnOrder45;
        array[46] = this.columnOrder46;
        array[47] = this.columnOrder47;
        array[48] = this.columnOrder48;
        return array;
    }
    
    /**
     * Silently ignores null or an array whose length is not columnCount. Values are stored as
     * given, with no check that they form a permutation of 0 to 48.
     */
    final void setColumnOrder(final int[] array) {
        if (array != null && array.length == this.columnCount) {
            this.columnOrder0 = array[0];
            this.columnOrder1 = array[1];
            this.columnOrder2 = array[2];
            // Mirrors getColumnOrder: position 3 goes to columnOrder6, 4 to columnOrder8, and so
            // on, which keeps the saved order and the returned array consistent.
            this.columnOrder6 = array[3];
            this.columnOrder8 = array[4];
            this.columnOrder7 = array[5];
            this.columnOrder4 = array[6];
            this.columnOrder5 = array[7];
            this.columnOrder3 = array[8];
            this.columnOrder9 = array[9];
            this.columnOrder10 = array[10];
            this.columnOrder11 = array[11];
            this.columnOrder12 = array[12];
            this.columnOrder13 = array[13];
            this.columnOrder14 = array[14];
            this.columnOrder15 = array[15];
            this.columnOrder16 = array[16];
            this.columnOrder17 = array[17];
            this.columnOrder18 = array[18];
            this.columnOrder19 = array[19];
            this.columnOrder20 = array[20];
            this.columnOrder21 = array[21];
            this.columnOrder22 = array[22];
            this.columnOrder23 = array[23];
            this.columnOrder24 = array[24];
            this.columnOrder25 = array[25];
            this.columnOrder26 = array[26];
            this.columnOrder27 = array[27];
            this.columnOrder28 = array[28];
            this.columnOrder29 = array[29];
            this.columnOrder30 = array[30];
            this.columnOrder31 = array[31];
            this.columnOrder32 = array[32];
            this.columnOrder33 = array[33];
            this.columnOrder34 = array[34];
            this.columnOrder35 = array[35];
            this.columnOrder36 = array[36];
            this.columnOrder37 = array[37];
            this.columnOrder38 = array[38];
            this.columnOrder39 = array[39];
            this.columnOrder40 = array[40];
            this.columnOrder41 = array[41];
            this.columnOrder42 = array[42];
            this.columnOrder43 = array[43];
            this.columnOrder44 = array[44];
            this.columnOrder45 = array[45];
            this.columnOrder46 = array[46];
            this.columnOrder47 = array[47];
            this.columnOrder48 = array[48];
        }
    }
    
    /**
     * Sums the widths of shown columns only, leaving out the stored widths of hidden ones; the
     * defaults give 514.
     */
    final int getVisibleWidth() {
        int n = 0;
        if (this.columnVisible0) {
            n += this.columnWidth0;
        }
        if (this.columnVisible1) {
            n += this.columnWidth1;
        }
        if (this.columnVisible2) {
            n += this.columnWidth2;
        }
        if (this.columnVisible3) {
            n += this.columnWidth3;
        }
        if (this.columnVisible4) {
            n += this.columnWidth4;
        }
        if (this.columnVisible5) {
            n += this.columnWidth5;
        }
        if (this.columnVisible6) {
            n += this.columnWidth6;
        }
        if (this.columnVisible7) {
            n += this.columnWidth7;
        }
        if (this.columnVisible8) {
            n += this.columnWidth8;
        }
        if (this.columnVisible9) {
            n += this.columnWidth9;
        }
        if (this.columnVisible10) {
            n += this.columnWidth10;
        }
        if (this.columnVisible11) {
            n += this.columnWidth11;
        }
        if (this.columnVisible12) {
            n += this.columnWidth12;
        }
        if (this.columnVisible13) {
            n += this.columnWidth13;
        }
        if (this.columnVisible14) {
            n += this.columnWidth14;
        }
        if (this.columnVisible15) {
            n += this.columnWidth15;
        }
        if (this.columnVisible16) {
            n += this.columnWidth16;
        }
        if (this.columnVisible17) {
            n += this.columnWidth17;
        }
        if (this.columnVisible18) {
            n += this.columnWidth18;
        }
        if (this.columnVisible19) {
            n += this.columnWidth19;
        }
        if (this.columnVisible20) {
            n += this.columnWidth20;
        }
        if (this.columnVisible21) {
            n += this.columnWidth21;
        }
        if (this.columnVisible22) {
            n += this.columnWidth22;
        }
        if (this.columnVisible23) {
            n += this.columnWidth23;
        }
        if (this.columnVisible24) {
            n += this.columnWidth24;
        }
        if (this.columnVisible25) {
            n += this.columnWidth25;
        }
        if (this.columnVisible26) {
            n += this.columnWidth26;
        }
        if (this.columnVisible27) {
            n += this.columnWidth27;
        }
        if (this.columnVisible28) {
            n += this.columnWidth28;
        }
        if (this.columnVisible29) {
            n += this.columnWidth29;
        }
        if (this.columnVisible30) {
            n += this.columnWidth30;
        }
        if (this.columnVisible31) {
            n += this.columnWidth31;
        }
        if (this.columnVisible32) {
            n += this.columnWidth32;
        }
        if (this.columnVisible33) {
            n += this.columnWidth33;
        }
        if (this.columnVisible34) {
            n += this.columnWidth34;
        }
        if (this.columnVisible35) {
            n += this.columnWidth35;
        }
        if (this.columnVisible36) {
            n += this.columnWidth36;
        }
        if (this.columnVisible37) {
            n += this.columnWidth37;
        }
        if (this.columnVisible38) {
            n += this.columnWidth38;
        }
        if (this.columnVisible39) {
            n += this.columnWidth39;
        }
        if (this.columnVisible40) {
            n += this.columnWidth40;
        }
        if (this.columnVisible41) {
            n += this.columnWidth41;
        }
        if (this.columnVisible42) {
            n += this.columnWidth42;
        }
        if (this.columnVisible43) {
            n += this.columnWidth43;
        }
        if (this.columnVisible44) {
            n += this.columnWidth44;
        }
        if (this.columnVisible45) {
            n += this.columnWidth45;
        }
        if (this.columnVisible46) {
            n += this.columnWidth46;
        }
        if (this.columnVisible47) {
            n += this.columnWidth47;
        }
        if (this.columnVisible48) {
            n += this.columnWidth48;
        }
        return n;
    }
    
    /**
     * Writes the layout that the string constructor reads, joined by '@'. Field 0 is the flag
     * field, 61 characters for values in their normal ranges. Field 1 is the table width, fields 2
     * to 50 the widths, fields 51 to 99 the order, and any keyed-list groups follow. Without keyed
     * lists the result has exactly 100 fields.
     */
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        // Characters 0 to 48 hold one '1' or '0' per column, in column order.
        if (this.columnVisible0) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible1) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible2) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible3) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible4) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible5) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible6) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible7) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible8) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible9) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible10) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible11) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible12) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible13) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible14) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible15) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible16) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible17) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible18) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible19) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible20) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible21) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible22) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible23) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible24) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible25) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible26) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible27) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible28) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible29) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible30) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible31) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible32) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible33) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible34) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible35) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible36) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible37) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible38) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible39) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible40) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible41) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible42) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible43) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible44) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible45) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible46) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible47) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.columnVisible48) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        // The sort index is padded to two digits at characters 49 and 50. Indexes 0 to 99 keep
        // that fixed width, which the parser relies on to find every later character.
        sb.append(String.format("%02d", this.sortColumnIndex));
        // Writes one character at position 51: 'X' when sorting is off, otherwise 'A' for
        // ascending or 'D' for any other direction.
        if (!this.sortActive) {
            sb.append("X");
        }
        else if (this.sortOrder == SortOrder.ASCENDING) {
            sb.append("A");
        }
        else {
            sb.append("D");
        }
        // Characters 52 to 57 hold the six extra flags.
        if (this.auxFlag0) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.auxFlag1) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.auxFlag2) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.auxFlag3) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.auxFlag4) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        if (this.auxFlag5) {
            sb.append("1");
        }
        else {
            sb.append("0");
        }
        // Writes extraDigit, then extraValue padded to two digits. With values 0 to 9 and 0 to 99
        // they fill characters 58 to 60, exactly where the parser reads them.
        sb.append(this.extraDigit);
        sb.append(String.format("%02d", this.extraValue));
        // Field 1; the flag field ends here without a trailing separator.
        sb.append("@").append(this.tableWidth);
        // Fields 2 to 50, one per column in column order, hidden columns included.
        sb.append("@").append(this.columnWidth0);
        sb.append("@").append(this.columnWidth1);
        sb.append("@").append(this.columnWidth2);
        sb.append("@").append(this.columnWidth3);
        sb.append("@").append(this.columnWidth4);
        sb.append("@").append(this.columnWidth5);
        sb.append("@").append(this.columnWidth6);
        sb.append("@").append(this.columnWidth7);
        sb.append("@").append(this.columnWidth8);
        sb.append("@").append(this.columnWidth9);
        sb.append("@").append(this.columnWidth10);
        sb.append("@").append(this.columnWidth11);
        sb.append("@").append(this.columnWidth12);
        sb.append("@").append(this.columnWidth13);
        sb.append("@").append(this.columnWidth14);
        sb.append("@").append(this.columnWidth15);
        sb.append("@").append(this.columnWidth16);
        sb.append("@").append(this.columnWidth17);
        sb.append("@").append(this.columnWidth18);
        sb.append("@").append(this.columnWidth19);
        sb.append("@").append(this.columnWidth20);
        sb.append("@").append(this.columnWidth21);
        sb.append("@").append(this.columnWidth22);
        sb.append("@").append(this.columnWidth23);
        sb.append("@").append(this.columnWidth24);
        sb.append("@").append(this.columnWidth25);
        sb.append("@").append(this.columnWidth26);
        sb.append("@").append(this.columnWidth27);
        sb.append("@").append(this.columnWidth28);
        sb.append("@").append(this.columnWidth29);
        sb.append("@").append(this.columnWidth30);
        sb.append("@").append(this.columnWidth31);
        sb.append("@").append(this.columnWidth32);
        sb.append("@").append(this.columnWidth33);
        sb.append("@").append(this.columnWidth34);
        sb.append("@").append(this.columnWidth35);
        sb.append("@").append(this.columnWidth36);
        sb.append("@").append(this.columnWidth37);
        sb.append("@").append(this.columnWidth38);
        sb.append("@").append(this.columnWidth39);
        sb.append("@").append(this.columnWidth40);
        sb.append("@").append(this.columnWidth41);
        sb.append("@").append(this.columnWidth42);
        sb.append("@").append(this.columnWidth43);
        sb.append("@").append(this.columnWidth44);
        sb.append("@").append(this.columnWidth45);
        sb.append("@").append(this.columnWidth46);
        sb.append("@").append(this.columnWidth47);
        sb.append("@").append(this.columnWidth48);
        // Fields 51 to 99 follow getColumnOrder's array order, which is why the numbered fields
        // appear here in permuted sequence.
        sb.append("@").append(this.columnOrder0);
        sb.append("@").append(this.columnOrder1);
        sb.append("@").append(this.columnOrder2);
        sb.append("@").append(this.columnOrder6);
        sb.append("@").append(this.columnOrder8);
        sb.append("@").append(this.columnOrder7);
        sb.append("@").append(this.columnOrder4);
        sb.append("@").append(this.columnOrder5);
        sb.append("@").append(this.columnOrder3);
        sb.append("@").append(this.columnOrder9);
        sb.append("@").append(this.columnOrder10);
        sb.append("@").append(this.columnOrder11);
        sb.append("@").append(this.columnOrder12);
        sb.append("@").append(this.columnOrder13);
        sb.append("@").append(this.columnOrder14);
        sb.append("@").append(this.columnOrder15);
        sb.append("@").append(this.columnOrder16);
        sb.append("@").append(this.columnOrder17);
        sb.append("@").append(this.columnOrder18);
        sb.append("@").append(this.columnOrder19);
        sb.append("@").append(this.columnOrder20);
        sb.append("@").append(this.columnOrder21);
        sb.append("@").append(this.columnOrder22);
        sb.append("@").append(this.columnOrder23);
        sb.append("@").append(this.columnOrder24);
        sb.append("@").append(this.columnOrder25);
        sb.append("@").append(this.columnOrder26);
        sb.append("@").append(this.columnOrder27);
        sb.append("@").append(this.columnOrder28);
        sb.append("@").append(this.columnOrder29);
        sb.append("@").append(this.columnOrder30);
        sb.append("@").append(this.columnOrder31);
        sb.append("@").append(this.columnOrder32);
        sb.append("@").append(this.columnOrder33);
        sb.append("@").append(this.columnOrder34);
        sb.append("@").append(this.columnOrder35);
        sb.append("@").append(this.columnOrder36);
        sb.append("@").append(this.columnOrder37);
        sb.append("@").append(this.columnOrder38);
        sb.append("@").append(this.columnOrder39);
        sb.append("@").append(this.columnOrder40);
        sb.append("@").append(this.columnOrder41);
        sb.append("@").append(this.columnOrder42);
        sb.append("@").append(this.columnOrder43);
        sb.append("@").append(this.columnOrder44);
        sb.append("@").append(this.columnOrder45);
        sb.append("@").append(this.columnOrder46);
        sb.append("@").append(this.columnOrder47);
        sb.append("@").append(this.columnOrder48);
        // Groups are appended only when the map holds entries. For a null or empty map nothing is
        // written, and reading the result back leaves keyedLists null rather than empty.
        if (this.keyedLists != null && this.keyedLists.size() > 0) {
            final ArrayList<String> list = new ArrayList<String>(this.keyedLists.size());
            final Enumeration keys = this.keyedLists.keys();
            while (keys.hasMoreElements()) {
                list.add((String) keys.nextElement());
            }
            // Sorting the keys case-insensitively keeps the output independent of Hashtable
            // iteration order, except among keys that differ only in case.
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < list.size(); ++i) {
                final String s = list.get(i);
                // Each value must be an ArrayList; any other type throws ClassCastException here
                // and aborts toString.
                final ArrayList<String> entries = (ArrayList<String>) this.keyedLists.get(s);
                // Writes the key and then the entry count, which the parser uses to find where the
                // next key begins.
                sb.append("@").append(UiUtils.encode(s));
                sb.append("@").append(entries.size());
                for (int j = 0; j < entries.size(); ++j) {
                    // Entries are written raw, so they must not contain '@': the parser splits on
                    // it, and an extra field would shift every later group. An empty entry at the
                    // very end is also dropped on reading.
                    sb.append("@").append(entries.get(j));
                }
            }
        }
        return sb.toString();
    }
    
    static {
        // Runs once at class initialization, before any constructor or static method uses these
        // arrays. The header lookup starts null and is built on demand.
        TableLayout.indexByName = null;
        // 49 header strings. Index N matches the numbered fields and the saved text positions, so
        // inserting or reordering an entry changes how every saved layout is interpreted.
        TableLayout.columnHeaders = new String[] { "Ativo", "%", "Pre\u00e7o", "Volume", "Data", "Hora", "M\u00e1ximo", "M\u00ednimo", "Abertura", "Fech. ant.", "Neg\u00f3cios", "Descri\u00e7\u00e3o", "Setor", "Subsetor", "Segmento", "% semana", "% m\u00eas", "% ano", "M\u00e9dio", "Volume proj.", "Qtde. total", "Qtde. compra", "Qtde. venda", "Qtde. \u00faltimo", "Of. compra", "Of. venda", "Corretora of. compra", "Corretora of. venda", "Corretora compra", "Corretora venda", "Lote", "Pa\u00eds", "Regi\u00e3o", "Data mod.", "Hora mod.", "Fase", "Total pap\u00e9is", "Pre\u00e7o te\u00f3rico", "Qtde. te\u00f3rica", "Estado", "Tipo op\u00e7\u00e3o", "Pre\u00e7o exerc\u00edcio", "Contratos", "Data venc.", "Dias \u00fateis venc.", "Dias venc.", "Ajuste", "Ajuste ant.", "T\u00e9rmino leil\u00e3o" };
        // Descriptions in the same order and count as the headers; getColumnDescription indexes
        // this array directly.
        TableLayout.columnDescriptions = new String[] { "C\u00f3digo do ativo", "Varia\u00e7\u00e3o percentual no dia", "Pre\u00e7o do \u00faltimo neg\u00f3cio", "Volume financeiro", "Data do \u00faltimo neg\u00f3cio", "Hora do \u00faltimo neg\u00f3cio", "Pre\u00e7o m\u00e1ximo", "Pre\u00e7o m\u00ednimo", "Pre\u00e7o de abertura", "Fechamento anterior", "N\u00famero de neg\u00f3cios", "Descri\u00e7\u00e3o do ativo", "Classifica\u00e7\u00e3o da empresa, 1o. n\u00edvel", "Classifica\u00e7\u00e3o da empresa, 2o. n\u00edvel", "Classifica\u00e7\u00e3o da empresa, 3o. n\u00edvel", "Varia\u00e7\u00e3o percentual na semana", "Varia\u00e7\u00e3o percentual no m\u00eas", "Varia\u00e7\u00e3o percentual no ano", "Pre\u00e7o m\u00e9dio", "Volume financeiro projetado", "Qtde. total", "Qtde. da melhor oferta de compra", "Qtde. da melhor oferta de venda", "Qtde. do \u00faltimo neg\u00f3cio", "Melhor oferta de compra", "Melhor oferta de venda", "Corretora da melhor oferta de compra", "Corretora da melhor oferta de venda", "Corretora que realizou \u00faltima compra", "Corretora que realizou \u00faltima venda", "Lote padr\u00e3o", "Pa\u00eds de origem do ativo", "Regi\u00e3o geogr\u00e1fica do ativo", "Data da \u00faltima modifica\u00e7\u00e3o", "Hora da \u00faltima modifica\u00e7\u00e3o", "Fase do mercado", "N\u00famero total de pap\u00e9is", "Pre\u00e7o te\u00f3rico do leil\u00e3o", "Quantidade te\u00f3rica do leil\u00e3o", "Estado atual do ativo", "Tipo da op\u00e7\u00e3o", "Pre\u00e7o de exerc\u00edcio", "Contratos abertos", "Data do vencimento", "N\u00famero de dias \u00fateis at\u00e9 o vencimento", "N\u00famero de dias para o vencimento", "Ajuste do dia", "Ajuste do dia anterior", "Hor\u00e1rio programado para t\u00e9rmino do leil\u00e3o" };
    }
}
