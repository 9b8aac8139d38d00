/*
 * When started, runs the module's properties handler on its own thread with a new BaseEvt; any
 * exception it throws is printed and the thread ends.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class MyKeyEditPropertiesThread extends Thread
{
	MyKeyEditPropertiesThread(FolderBrowserMod.MyKeyListener mkl)
	{
		listener = mkl;
	}

	@Override
	public void run()
	{
		try
		{
			listener.mod.handleEditProperties(new BaseEvt());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private final FolderBrowserMod.MyKeyListener listener;
}
