package nlk.basic;

import static nlk.basic.ViewsWindowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.CoreImp;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import nlk.base.ResourceInfo;
import nlk.folderBrowser.FolderBrowserWnd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * The Views window's folders, driven from the program's start: a saved map in its folder,
 * Refresh on the top node, a folder among the favorites, a resource's properties, and the view
 * bar with icons only.
 */
public class ViewsFoldersTest
{
	@Rule
	public org.junit.rules.TestRule onceMore = nlk.cmap.MapEditorTest.onceMore();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		ViewsWindowTest.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		ViewsWindowTest.stopResourceServer();
	}

	@Test
	public void savedMapShowsInItsFolderAndRefreshOnTopListsNewFile() throws Exception
	{
		Object root = tree.getModel().getRoot();
		Object lakes = newFolder("Lakes");
		nlk.cmap.CMapWnd top = newMap(root);
		saveNew(top, "river");
		waitFor(() -> child(root, "river"));
		nlk.cmap.CMapWnd inFolder = newMap(lakes);
		saveNew(inFolder, "pond");
		waitFor(() -> child(lakes, "pond"));

		Files.write(new File(myCmaps, "tides.txt").toPath(), "tides".getBytes("UTF-8"));
		select(root);
		click(item("View", "Refresh"));
		waitFor(() -> child(root, "tides"));
	}

	@Test
	public void folderAddedToFavoritesOpensFromFavorites() throws Exception
	{
		Object trips = newFolder("Trips");
		select(trips);
		click(button(views, "Add to Favorites"));
		pressViewButton("Favorites");
		try
		{
			JTree favorites = waitFor(() -> {
				for (JTree t : all(views, JTree.class))
					if (t.isShowing() && "Favorites".equals(t.getModel().getRoot().toString()))
						return t;
				return null;
			});
			Object entry = waitFor(() -> {
				Object r = favorites.getModel().getRoot();
				for (int i = 0; i < favorites.getModel().getChildCount(r); i++)
					if ("Trips".equals(favorites.getModel().getChild(r, i).toString()))
						return favorites.getModel().getChild(r, i);
				return null;
			});
			onEdt(() -> favorites.setSelectionPath(new TreePath(((javax.swing.tree.DefaultMutableTreeNode) entry).getPath())));
			click(button(views, "Open"));
			waitFor(() -> {
				for (Object w : java.util.Collections.list(CoreImp.getCore().getAllWndInstances("FolderBrowserWnd")))
				{
					JTree t = ((FolderBrowserWnd) w).getTree(0);
					if (((FolderBrowserWnd) w).getFrame() != views && ((FolderBrowserWnd) w).isShowing() && t != null && "Trips".equals(t.getModel().getRoot().toString()))
						return w;
				}
				return null;
			});
		}
		finally
		{
			pressViewButton("My");
		}
	}

	@Test
	public void resourcePropertiesChangeDescriptionAndKeepIt() throws Exception
	{
		Object root = tree.getModel().getRoot();
		File text = new File(home, "clouds.txt");
		Files.write(text.toPath(), "clouds".getBytes("UTF-8"));
		save(text, "clouds");
		select(root);
		click(button(views, "Refresh"));
		select(waitFor(() -> child(root, "clouds")));
		click(button(views, "Properties"));
		JDialog dlg = waitFor(() -> (JDialog) window("Edit resource properties"));
		onEdt(() -> all(dlg, JTextArea.class).get(0).setText("white and grey"));
		click(button(dlg, "OK"));
		// listed again from the store, the resource has the new description
		waitFor(() -> {
			Object node = child(root, "clouds");
			ResourceInfo ri = node == null ? null : ((nlk.folderBrowser.ResourceNode) node).getResourceInfo();
			return ri != null && "white and grey".equals(ri.getResourceDescription()) ? "" : null;
		});
	}

	@Test
	public void iconsOnlyViewButtonsCanBeClickedAndSwitchTheView() throws Exception
	{
		FolderBrowserWnd wnd = (FolderBrowserWnd) CoreImp.getCore().getAllWndInstances("FolderBrowserWnd").nextElement();
		onEdt(() -> wnd.setIconsOnly(true));
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(60);
		try
		{
			// the four view buttons of the icon bar, top to bottom: My Cmaps, Shared Places, History, Favorites
			java.util.List<Component> buttons = waitFor(() -> {
				java.util.List<Component> b = new java.util.ArrayList<>();
				for (javax.swing.JPanel p : all(views, javax.swing.JPanel.class))
					if (p.getClass().getSimpleName().equals("MyRolloverButton") && p.isShowing())
						b.add(p);
				return b.size() == 4 ? b : null;
			});
			int[] order = { 1, 2, 3, 0 };
			for (int i : order)
			{
				Component b = buttons.get(i);
				assertTrue(b.getSize().toString(), b.getWidth() >= 16 && b.getHeight() >= 16);
				Object before = wnd.getComponentShowing();
				onEdt(() -> wnd.toFront());
				java.awt.Point p = b.getLocationOnScreen();
				robot.mouseMove(p.x + b.getWidth() / 2, p.y + b.getHeight() / 2);
				robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
				waitFor(() -> wnd.getComponentShowing() != before ? "" : null);
			}
			assertEquals(tree, wnd.getComponentShowing());
		}
		finally
		{
			onEdt(() -> wnd.setIconsOnly(false));
		}
	}
}
