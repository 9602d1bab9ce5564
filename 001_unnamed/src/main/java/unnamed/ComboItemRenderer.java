/*
 * Popup list renderer that keeps the standard combo box cell look but prefixes one space to the
 * text of each non-null value; a null value keeps the superclass text.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class ComboItemRenderer extends BasicComboBoxRenderer {

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
            this.setText(new StringBuilder(" ").append(value.toString()).toString());
        }

        return this;
    }
}
