/*
 * When started, runs the module's cut handler on its own thread with a new BaseEvt, reaching the
 * module through the key listener.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class FavoritesTreeKeyCutThread extends Thread
{
	FavoritesTreeKeyCutThread(FolderBrowserMod.FavoritesTreeKeyListener ftkl)
	{
		listener = ftkl;
	}

	@Override
	public void run()
	{
		listener.mod.handleEditCut(new BaseEvt());
	}

	private final FolderBrowserMod.FavoritesTreeKeyListener listener;
}
