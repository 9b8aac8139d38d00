package nlk.linkvalidator;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the name or location of a candidate resource in the link chooser's table, with the whole
 * text as its tooltip.
 */
public class TextCellRenderer extends DefaultTableCellRenderer {

    public TextCellRenderer(RLinkChooser chooser) {
    }

    protected void setValue(Object value) {
        super.setValue(value);
        setToolTipText(value == null ? null : value.toString());
    }
}
