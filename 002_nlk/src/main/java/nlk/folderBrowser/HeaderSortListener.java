package nlk.folderBrowser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class HeaderSortListener extends MouseAdapter
{
	HeaderSortListener(FolderBrowserMod fbm)
	{
		mod = fbm;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		JTableHeader header = (JTableHeader)e.getSource();
		// The table's model must be a HistoryTableModel. The view column index goes to sort as is,
		// including -1 when the click is outside every column.
		JTable table = header.getTable();
		// The index of the column whose header was clicked
		int vColIndex = table.columnAtPoint(e.getPoint());
		// Get a ref to the TableSorter
		FolderBrowserMod.HistoryTableModel tableModel = (FolderBrowserMod.HistoryTableModel)table.getModel();
		// Sort
		tableModel.sort(vColIndex);
	}

	private final FolderBrowserMod mod;
}
