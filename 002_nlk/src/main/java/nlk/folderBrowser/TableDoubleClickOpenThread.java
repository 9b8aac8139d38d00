/*
 * When started, runs the module's file-open handler on its own thread with a new BaseEvt, reached
 * through the listener; any exception it throws is printed.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class TableDoubleClickOpenThread extends Thread
{
	TableDoubleClickOpenThread(TableDoubleClickListener td)
	{
		listener = td;
	}

	@Override
	public void run()
	{
		try
		{
			listener.mod.handleFileOpen(new BaseEvt());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private final TableDoubleClickListener listener;
}
