/*
 * When started, runs the module's copy handler on its own thread with a new BaseEvt, reached
 * through the key listener.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class MyKeyEditCopyThread extends Thread
{
	MyKeyEditCopyThread(FolderBrowserMod.MyKeyListener mkl)
	{
		listener = mkl;
	}

	@Override
	public void run()
	{
		listener.mod.handleEditCopy(new BaseEvt());
	}

	private final FolderBrowserMod.MyKeyListener listener;
}
