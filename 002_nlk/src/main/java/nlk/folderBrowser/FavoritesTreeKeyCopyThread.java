/*
 * When started, runs the module's copy handler on its own thread with a new BaseEvt, reaching the
 * module through the key listener.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;

class FavoritesTreeKeyCopyThread extends Thread
{
	FavoritesTreeKeyCopyThread(FolderBrowserMod.FavoritesTreeKeyListener ftkl)
	{
		listener = ftkl;
	}

	@Override
	public void run()
	{
		listener.mod.handleEditCopy(new BaseEvt());
	}

	private final FolderBrowserMod.FavoritesTreeKeyListener listener;
}
