/*
 * When started, runs the module's file-open handler on its own thread with a new BaseEvt, reached
 * through the mouse listener; any exception it throws is printed.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class FavoritesTreeMouseFileOpenThread extends Thread
{
	FavoritesTreeMouseFileOpenThread(FolderBrowserMod.FavoritesTreeMouseListener ftml)
	{
		listener = ftml;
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

	private final FolderBrowserMod.FavoritesTreeMouseListener listener;
}
