/*
 * Holds one legend entry of an annotation. Name, type, color, index and subIndex round-trip
 * through a '<'-separated string, while mask and lightColor are runtime state read by
 * Annotation.resolveColor, which also fills lightColor on demand.
 */
package unnamed;

import java.awt.Color;

/**
 * A colored legend entry of an annotation, read from and written to
 * a string of '<'-separated fields.
 */
final class LegendItem {
    int type = 1;
    int subIndex = 0;
    int index = 0;
    String name = "";
    Color color = null;
    Color lightColor = null;
    boolean[] mask = null;

    LegendItem() {
    }

    LegendItem(String legend) {
        // Fields are positional; a field that fails to parse ends parsing, leaving it and later
        // fields at their defaults, so type stays 1 when absent.
        try {
            if(legend == null) return;
            String entries[];
            entries = legend.split("<");
            if(entries == null) return;

            if(entries.length > 0) name = UiUtils.decode(entries[0]);
            if(entries.length > 1) type = Integer.parseInt(entries[1]);
            if(entries.length > 2) color = MovingAverages.getColor(entries[2]);
            if(entries.length > 3) index = Integer.parseInt(entries[3]);
            if(entries.length <= 4) return;
            subIndex = Integer.parseInt(entries[4]);
        } catch(Exception ignored) {
        }
    }

    public final LegendItem copy() {
        // mask and lightColor are not copied, so the copy matches no column in resolveColor until
        // a mask is set.
        LegendItem tmp = new LegendItem();
        tmp.type = type;
        tmp.subIndex = subIndex;
        tmp.name = name;
        tmp.color = color;
        tmp.index = index;
        return tmp;
    }

    @Override
    public final String toString() {
        // Writes fields in the constructor's order; a null color becomes an empty field, any other
        // color RRGGBB hex.
        StringBuffer temp = new StringBuffer(128);
        temp.append(UiUtils.encode(name));
        temp.append("<");
        temp.append(type);
        temp.append("<");
        if(color != null) temp.append(String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()));
        temp.append("<");
        temp.append(index);
        temp.append("<");
        temp.append(subIndex);
        return temp.toString();
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
