/*
 * When started, runs the module's file-open handler on its own thread with a new BaseEvt; any
 * exception it throws is printed and the thread ends.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class MyKeyFileOpenThread extends Thread
{
	MyKeyFileOpenThread(FolderBrowserMod.MyKeyListener mkl)
	{
		listener = mkl;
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

	private final FolderBrowserMod.MyKeyListener listener;
}
