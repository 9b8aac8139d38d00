/*
 * When started, runs the module's cut handler on its own thread with a new BaseEvt, reached
 * through the key listener.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class MyKeyEditCutThread extends Thread
{
	MyKeyEditCutThread(FolderBrowserMod.MyKeyListener mkl)
	{
		listener = mkl;
	}

	@Override
	public void run()
	{
		listener.mod.handleEditCut(new BaseEvt());
	}

	private final FolderBrowserMod.MyKeyListener listener;
}
