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
import nlk.util.UserInfo;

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
		// the command reads the selection on a thread of its own: the view changes once it is done
		javax.swing.tree.TreeNode entry = waitFor(() -> {
			javax.swing.tree.TreeNode r = (javax.swing.tree.TreeNode) settings.get("favorites");
			for (int i = 0; r != null && i < r.getChildCount(); i++)
				if ("Trips".equals(r.getChildAt(i).toString()))
					return r.getChildAt(i);
			return null;
		});
		pressViewButton("Favorites");
		try
		{
			JTree favorites = waitFor(() -> {
				for (JTree t : all(views, JTree.class))
					if (t.isShowing() && "Favorites".equals(t.getModel().getRoot().toString()))
						return t;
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
	public void folderPropertiesKnowledgeModelBoxTickedWithTheMouseGivesThatType() throws Exception
	{
		Object reef = newFolder("Reef");
		select(reef);
		click(button(views, "Properties"));
		nlk.util.resourceChoosers.EditLinkDialog dlg = waitFor(() -> (nlk.util.resourceChoosers.EditLinkDialog) window("Edit folder properties"));
		javax.swing.JCheckBox box = waitFor(() -> {
			for (javax.swing.JCheckBox b : all(dlg, javax.swing.JCheckBox.class))
				if (b.isShowing() && b.getText().isEmpty())
					return b;
			return null;
		});
		// the mouse passes over the box, then ticks it
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(60);
		java.awt.Point p = box.getLocationOnScreen();
		robot.mouseMove(p.x + box.getWidth() / 2, p.y + box.getHeight() / 2);
		waitFor(() -> box.getModel().isRollover() ? "" : null);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> box.isSelected() && !box.getModel().isArmed() ? "" : null);
		click(button(dlg, "OK"));
		assertEquals("x-nlk-project/x-nlk-knowledgemodel", dlg.getInput()._resourceMIMEType);
	}

	@Test
	public void adminGivesGuestWriteInPermissionsAndTakesItBack() throws Exception
	{
		settings.put("userInfo", new UserInfo("Admin", "Example Org", "admin@example.org", "admin", "admin"));
		JTree myCmaps = tree;
		try
		{
			Object shared = folderIn(sharedPlace(), "Shared");

			setGuestPermission(shared, "Write resources", "add_modify_delete_resources", true);
			guestSaves("allowed");
			setGuestPermission(shared, "Write resources", "add_modify_delete_resources", false);
			guestSaves("refused");
			select(shared);
			click(button(views, "Refresh"));
			waitFor(() -> child(shared, "allowed"));
			assertEquals(null, child(shared, "refused"));
		}
		finally
		{
			tree = myCmaps;
			pressViewButton("My");
		}
	}

	/** New Folder in the place of the places' tree, named as given; returns it once listed. */
	static Object folderIn(Object place, String name) throws Exception
	{
		// a second try finds the folder made: the server would refuse the name, in a modal
		// message that takes the mouse from every other window of the program
		if (child(place, name) == null)
		{
			select(place);
			click(button(views, "New Folder"));
			waitFor(() -> tree.isEditing() ? child(place, "New Folder") : null);
			// renamed, the folder shows its name, then the program selects it again: a folder
			// selected before that would lose its selection
			java.util.concurrent.CountDownLatch reselected = new java.util.concurrent.CountDownLatch(1);
			javax.swing.event.TreeSelectionListener listener = e -> {
				if (e.isAddedPath() && name.equals(e.getPath().getLastPathComponent().toString()))
					reselected.countDown();
			};
			onEdt(() -> {
				tree.addTreeSelectionListener(listener);
				all(tree, javax.swing.JTextField.class).get(0).setText(name);
				tree.stopEditing();
			});
			waitFor(() -> reselected.getCount() == 0 ? "" : null);
			onEdt(() -> tree.removeTreeSelectionListener(listener));
		}
		return waitFor(() -> child(place, name));
	}

	/** The resource server under Shared Places, shown by its view button; tree is then the places' tree. */
	static Object sharedPlace() throws Exception
	{
		pressViewButton("Shared");
		tree = waitFor(() -> {
			for (JTree t : all(views, JTree.class))
				if (t.isShowing() && "Places".equals(t.getModel().getRoot().toString()))
					return t;
			return null;
		});
		return waitFor(() -> child(tree.getModel().getRoot(), "Resource Server"));
	}

	/** Guest's program, in a JVM of its own (main below), saves a map of this name into the folder Shared. */
	static void guestSaves(String name) throws Exception
	{
		File log = File.createTempFile(name, ".log", home);
		Process guest = nlk.resio.StorageAndServersTest.startJava(new File("."), log, ViewsFoldersTest.class.getName(), name);
		try
		{
			assertTrue("guest did not finish, see " + log, guest.waitFor(5, java.util.concurrent.TimeUnit.MINUTES));
			assertEquals("see " + log, 0, guest.exitValue());
		}
		finally
		{
			guest.destroyForcibly();
		}
	}

	/**
	 * Guest's program, started from nlk.basic.Main with the guest account: saves a new map of the
	 * name given into Shared on the resource server, and sees it listed there, or, for "refused",
	 * is refused: the program asks for another account, then tells the map can't be written there
	 * and offers the save dialog again, which guest cancels.
	 */
	public static void main(String[] args)
	{
		new WindowsWhereDrawn().testRunStarted(null); // a program of its own, outside surefire's listener
		try
		{
			System.setProperty("slp.conf.path", new File("slp.conf").getAbsolutePath());
			System.setProperty("user.home", Files.createTempDirectory("guest").toFile().getPath());
			nlk.util.CMapSettings.getCMapSettings().put("userInfo", new UserInfo("Guest", "Example Org", "guest@example.org", "guest", "guest"));
			ViewsWindowTest.startProgram("Views", "My Cmaps");
			Object place = sharedPlace();
			Object shared = waitFor(() -> {
				select(place);
				click(button(views, "Refresh"));
				Thread.sleep(1000);
				return child(place, "Shared");
			});
			saveNew(newMap(shared), args[0]);
			if (args[0].equals("refused"))
			{
				click(button(waitFor(() -> (JDialog) window("Account and Password")), "Cancel"));
				later(button(waitFor(() -> (JDialog) window("Cmap in Use")), "OK"));
				later(button(waitFor(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof nlk.util.resourceChoosers.SaveCMapDialog && w.isShowing() && w.isActive())
							return (JDialog) w;
					return null;
				}), "Cancel"));
			}
			else
				waitFor(() -> child(shared, args[0]));
			System.exit(0);
		}
		catch (Throwable x)
		{
			x.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Edit > Properties of the folder, Permissions..., and the guest entry of this folder given or
	 * denied the permission of that box; done once Permissions shows it stored.
	 */
	static void setGuestPermission(Object folder, String box, String permission, boolean given) throws Exception
	{
		JDialog properties = openProperties(folder);
		JDialog acl = openPermissions(properties, folder);
		javax.swing.JTable table = table(acl);
		onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++)
				if ("guest".equals(table.getValueAt(i, 0)))
					table.setRowSelectionInterval(i, i);
		});
		later(waitFor(() -> {
			for (javax.swing.AbstractButton b : all(acl, javax.swing.AbstractButton.class))
				if (b.isShowing() && "Edit".equals(b.getText()))
					return b;
			return null;
		}));
		JDialog entry = waitFor(() -> (JDialog) window("Edit ACL entry"));
		onEdt(() -> {
			if (button(entry, box).isSelected() != given)
				button(entry, box).doClick();
		});
		click(button(entry, "OK"));
		// each dialog hands its result on once it has returned
		waitFor(() -> guestHas(table, permission) == given ? "" : null);
		click(button(acl, "OK"));
		java.lang.reflect.Field taken = nlk.util.resourceChoosers.EditLinkDialog.class.getDeclaredField("_projectAclInfo");
		taken.setAccessible(true);
		waitFor(() -> taken.get(properties) == ((nlk.util.resourceChoosers.ACLDialog) acl).getResult() ? "" : null);
		click(button(properties, "OK"));
		waitFor(() -> {
			JDialog again = openProperties(folder);
			JDialog shown = openPermissions(again, folder);
			boolean stored = guestHas(table(shown), permission) == given;
			click(button(shown, "Cancel"));
			click(button(again, "Cancel"));
			waitFor(() -> again.isShowing() ? null : "");
			return stored ? "" : null;
		});
	}

	static JDialog openProperties(Object folder) throws Exception
	{
		select(folder);
		click(button(views, "Properties"));
		return waitFor(() -> (JDialog) window("Edit folder properties"));
	}

	static JDialog openPermissions(JDialog properties, Object folder) throws Exception
	{
		later(button(properties, "Permissions..."));
		return waitFor(() -> (JDialog) window("Permissions of " + folder));
	}

	static javax.swing.JTable table(JDialog acl) throws Exception
	{
		return waitFor(() -> {
			for (javax.swing.JTable t : all(acl, javax.swing.JTable.class))
				if (t.isShowing())
					return t;
			return null;
		});
	}

	static boolean guestHas(javax.swing.JTable table, String permission)
	{
		for (int i = 0; i < table.getRowCount(); i++)
			if ("guest".equals(table.getValueAt(i, 0)))
				return ((java.util.Vector) table.getValueAt(i, 1)).contains(permission);
		return false;
	}

	static void later(javax.swing.AbstractButton b)
	{
		assertTrue(b != null);
		javax.swing.SwingUtilities.invokeLater(() -> b.doClick());
	}

	@Test
	public void showOptionsOpensTheOptionsAndASearchRestrictedToAFolderFindsOnlyWhatIsInIt() throws Exception
	{
		Object root = tree.getModel().getRoot();
		// as above, a second try finds them made
		Object ice = child(root, "Ice") != null ? child(root, "Ice") : newFolder("Ice");
		if (child(ice, "glacier north") == null)
		{
			saveNew(newMap(ice), "glacier north");
			saveNew(newMap(root), "glacier south");
		}
		waitFor(() -> child(ice, "glacier north"));
		waitFor(() -> child(root, "glacier south"));
		nlk.indexer.SearchFrame frame = openSearch();
		try
		{
			// a fresh home has no stored query: Go with the field left empty starts no search
			click(button(frame, "Go"));
			nlk.indexer.RestrictPanel options = all(frame, nlk.indexer.RestrictPanel.class).get(0);
			javax.swing.JLabel show = waitFor(() -> {
				for (javax.swing.JLabel l : all(frame, javax.swing.JLabel.class))
					if (l.isShowing() && l.getIcon() != null && l.getMouseListeners().length > 0)
						return l;
				return null;
			});
			assertTrue(show.getSize().toString(), show.getWidth() >= 16 && show.getHeight() >= 16);
			java.awt.Robot robot = new java.awt.Robot();
			onEdt(() -> frame.toFront());
			// shown to Swing a moment before the display maps it: a click before goes to what is below
			waitFor(() -> frame.isFocused() ? "" : null);
			java.awt.Point p = show.getLocationOnScreen();
			robot.mouseMove(p.x + show.getWidth() / 2, p.y + show.getHeight() / 2);
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			waitFor(() -> options.isShowing() ? "" : null);

			// Restrict, Add... the folder Ice, and a search of a word in both maps
			click(button(options, "Restrict"));
			later(button(options, "Add..."));
			JDialog pick = waitFor(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof nlk.util.resourceChoosers.OpenMultipleDialog && w.isShowing() && w.isActive())
						return (JDialog) w;
				return null;
			});
			javax.swing.JList list = all(pick, javax.swing.JList.class).get(0);
			int i = waitFor(() -> {
				for (int j = 0; j < list.getModel().getSize(); j++)
					if ("Ice".equals(((nlk.util.resourceChoosers.FolderEntry) list.getModel().getElementAt(j)).getName()))
						return j;
				return null;
			});
			onEdt(() -> list.setSelectedIndex(i));
			click(button(pick, "OK"));
			waitFor(() -> options._ltm.getRowCount() == 1 ? "" : null);
			java.util.List<String> found = search(frame, "glacier", "glacier north");
			assertTrue(found.toString(), !found.contains("glacier south"));
		}
		finally
		{
			onEdt(() -> frame.dispose());
		}
	}

	/** Search > Cmaps and Resources... in the Views window; returns the search window that opens. */
	static nlk.indexer.SearchFrame openSearch() throws Exception
	{
		javax.swing.JMenu search = waitFor(() -> {
			for (javax.swing.JMenu m : all(views.getJMenuBar(), javax.swing.JMenu.class))
				if ("Search".equals(m.getText()))
					return m;
			return null;
		});
		later(waitFor(() -> {
			for (int i = 0; i < search.getItemCount(); i++)
				if (search.getItem(i) != null && "Cmaps and Resources...".equals(search.getItem(i).getText()))
					return search.getItem(i);
			return null;
		}));
		return waitFor(() -> {
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f instanceof nlk.indexer.SearchFrame && f.isShowing())
					return (nlk.indexer.SearchFrame) f;
			return null;
		});
	}

	/** The query typed in the search window and Go; returns the names of the hits once the search is over and they hold the one awaited. */
	static java.util.List<String> search(nlk.indexer.SearchFrame frame, String query, String awaited) throws Exception
	{
		Object before = frame._sp._hitsTable.getModel();
		onEdt(() -> all(frame, javax.swing.JComboBox.class).get(0).setSelectedItem(query));
		click(button(frame, "Go"));
		// over once the new search has its table and its progress bar stops
		javax.swing.JProgressBar progress = all(frame, javax.swing.JProgressBar.class).get(0);
		waitOrNull(() -> frame._sp._hitsTable.getModel() != before && !progress.isIndeterminate() ? "" : null);
		return waitFor(() -> {
			java.util.List<String> names = new java.util.ArrayList<>();
			javax.swing.table.TableModel hits = frame._sp._hitsTable.getModel();
			for (int j = 0; hits instanceof nlk.indexer.ResultTableModel && j < hits.getRowCount(); j++)
				names.add(((nlk.indexer.ResultTableModel) hits).getResult(j).getName());
			return names.contains(awaited) ? names : null;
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
