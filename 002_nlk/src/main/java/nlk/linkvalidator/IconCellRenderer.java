/*
 * Draws an icon-valued table cell as a centred icon with no text.
 */
package nlk.linkvalidator;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the icon of a candidate resource, centred, in the link chooser's table.
 */
public class IconCellRenderer extends DefaultTableCellRenderer {

    public IconCellRenderer(RLinkChooser chooser) {
        setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Passing null as the value lets the superclass set the selection colours and focus border
        // without text. A value that is not an Icon leaves the cell blank.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        setIcon(value instanceof Icon ? (Icon) value : null);
        return this;
    }
}
