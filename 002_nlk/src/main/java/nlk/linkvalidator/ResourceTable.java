package nlk.linkvalidator;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The table of candidate resources in the link chooser; its cells are not edited.
 */
public class ResourceTable extends JTable {

    public ResourceTable(RLinkChooser chooser, TableModel model) {
        super(model);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
