/*
 * On a double click on a table with at least one selected row, starts a
 * TableDoubleClickOpenThread; single clicks and empty selections do nothing.
 */
package nlk.folderBrowser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class TableDoubleClickListener extends MouseAdapter
{
	TableDoubleClickListener(FolderBrowserMod mod)
	{
		this.mod = mod;
	}
	  
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// getClickCount counts rapid successive clicks, so a triple click opens as well.
		if(e.getClickCount() >= 2)
		{
			JTable table = (JTable)e.getSource();

			if(table.getSelectedRowCount() <= 0)
				return;

			// open the selection off the event thread
			TableDoubleClickOpenThread td = new TableDoubleClickOpenThread(this);
			td.start();
		}
	}
	
	final FolderBrowserMod mod;
}
