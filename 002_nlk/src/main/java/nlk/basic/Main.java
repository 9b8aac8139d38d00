/*
 * Gives a new CoreImp the settings, then each class named in MODULES and each class named in
 * WINDOWS that can be loaded, in list order. It then closes window registration and creates the
 * modules.
 */
package nlk.basic;

import core.base.CoreImp;

import nlk.util.CMapSettings;

/**
 * Starts the program: the Core gets the settings, every module and window class of this build,
 * and then opens the Views window through the modules. A class not in the build is skipped.
 */
public class Main
{
	static final String[] MODULES = {
		"nlk.basic.BasicMod", "nlk.profile.ProfileMod", "nlk.locale.LocaleMod",
		"nlk.resourceManager.ResourceManagerMod", "nlk.placeManager.PlaceManagerMod",
		"nlk.resourceLockMod.ResourceLockMod", "nlk.folderBrowser.FolderBrowserMod",
		"nlk.resourceViewerFactory.ResourceViewerFactoryMod", "nlk.resourceViewers.DefaultResourceViewerMod",
		"nlk.cmap.CMapRenderMod", "nlk.cmap.CMapViewerMod", "nlk.cmap.CMapEditMod",
		"nlk.styleSheets.StyleSheetMod", "nlk.autolayout.AutolayoutMod", "nlk.navtool.CMapNavToolMod",
		"nlk.findTool.FindToolMod", "nlk.annotate.AnnotateMod", "nlk.comment.CommentMod", "nlk.history.HistoryMod",
		"nlk.importResource.ImportResourceMod", "nlk.linkvalidator.LinkValidatorMod", "nlk.indexer.IndexerMod",
		"nlk.indexer.SearchMod", "nlk.htmlexport.HTMLExportMod", "nlk.xml.XMLMod", "nlk.spchker.SpchkMod",
		"nlk.SynchCollabMod.CollaborationMod", "nlk.autosave.AutoSaveMod", "nlk.help.HelpMod",
		"nlk.netConfig.NetConfigMod", "nlk.dtclient.DTClientMod" };

	static final String[] WINDOWS = {
		"nlk.folderBrowser.FolderBrowserWnd", "nlk.cmap.CMapWnd", "nlk.resourceViewers.ResourceWnd",
		"nlk.resourceViewers.GenericResWnd", "nlk.linkvalidator.LinkValidatorWnd",
		"nlk.dtclient.gui.windows.ComposeMessageWnd", "nlk.dtclient.gui.windows.DTWnd", "nlk.help.HelpWnd" };

	public static void main(String[] args) throws Exception
	{
		CoreImp core = new CoreImp();
		core.setAppSettings(CMapSettings.getCMapSettings());
		// A name that cannot be loaded is reported on standard output and left out, and the
		// remaining names are still registered.
		for (int i = 0; i < MODULES.length; i++)
		{
			Class c = load(MODULES[i]);
			if (c != null)
				core.addModuleClass(c);
		}
		for (int i = 0; i < WINDOWS.length; i++)
		{
			Class c = load(WINDOWS[i]);
			if (c != null)
				core.addCoreWndClass(c);
		}
		// Called after all window classes are added and before the modules are created.
		core.finalizeWndClassRegistration();
		core.instantiateModules();
	}

	private static Class load(String name)
	{
		try
		{
			// Only ClassNotFoundException is caught; any other failure while loading or
			// initializing the class leaves main.
			return Class.forName(name);
		}
		catch (ClassNotFoundException xcp)
		{
			System.out.println("Not in this build: " + name);
			return null;
		}
	}
}
