/*
 * When started, runs the module's paste handler on its own thread with a new BaseEvt; any
 * exception it throws is printed and the thread ends.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class FavoritesTreeKeyPasteThread extends Thread
{
	FavoritesTreeKeyPasteThread(FolderBrowserMod.FavoritesTreeKeyListener ftkl)
	{
		listener = ftkl;
	}

	@Override
	public void run()
	{
		try
		{
			listener.mod.handleEditPaste(new BaseEvt());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private final FolderBrowserMod.FavoritesTreeKeyListener listener;
}
