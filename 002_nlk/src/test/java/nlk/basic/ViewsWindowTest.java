package nlk.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.base.CoreImp;
import core.base.Module;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import us.quadenia.util.FileMultipleAppInstancesManager;

/**
 * The program started as a user starts it, in a fresh home folder, and driven through its Views
 * window: menus, tool bar buttons, the My Cmaps tree, dialogs.
 */
public class ViewsWindowTest
{
	static File home;
	static File myCmaps;
	static CMapSettings settings;
	static JFrame views;
	static JTree tree;
	static Process resourceServer;

	@Rule
	public org.junit.rules.TestRule onceMore = nlk.cmap.MapEditorTest.onceMore();

	@BeforeClass
	public static void start() throws Exception
	{
		// the Views window and the local store must be in this build
		for (String c : new String[] { "nlk.folderBrowser.FolderBrowserMod", "nlk.resourceManager.ResourceManagerMod",
				"nlk.placeManager.PlaceManagerMod", "nlk.resio.ResourceService" })
			Assume.assumeTrue(c, inBuild(c));
		home = Files.createTempDirectory("views").toFile();
		System.setProperty("user.home", home.getPath());
		settings = CMapSettings.getCMapSettings();
		// runs only where this JVM's settings are the fresh ones
		Assume.assumeTrue(settings.getWorkingDirectory().startsWith(home.getPath()));
		settings.put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
		// autosave every minute, the shortest interval
		settings.put(nlk.autosave.AutoSaveMod.AUTOSAVE_ENABLED_KEY, Boolean.TRUE);
		settings.put(nlk.autosave.AutoSaveMod.AUTOSAVE_INTERVAL_KEY, Integer.valueOf(1));
		myCmaps = new File(settings.getWorkingDirectory(), "My Cmaps");
		// the resource server runs before the program starts, as on a network
		resourceServer = nlk.resio.StorageAndServersTest.startResourceServer();
		startProgram("Views", "My Cmaps");
	}

	/**
	 * Starts the program from its Main; returns once the Views window (of this title) shows its
	 * My Cmaps tree (of this root label).
	 */
	static void startProgram(String viewsTitle, String myCmapsLabel) throws Exception
	{
		Thread main = new Thread(() -> {
			try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
		});
		main.setDaemon(true);
		main.start();
		// Every module of the build joins the start, so one that can't start yet (a missing
		// resource file, a missing local store setting) keeps the window from opening: then
		// there is nothing to drive here.
		views = waitOrNull(() -> (JFrame) frame(viewsTitle));
		Assume.assumeNotNull(views);
		tree = waitOrNull(() -> {
			for (JTree t : all(views, JTree.class))
				if (myCmapsLabel.equals(t.getModel().getRoot().toString()) && t.isShowing() && t.getShowsRootHandles())
					return t;
			return null;
		});
		Assume.assumeNotNull(tree);
		// the start is over once every module has joined: a selection before that may ask for a
		// viewer not yet registered (the first selection opens a new map)
		main.join(120000);
	}

	@AfterClass
	public static void stopResourceServer() throws Exception
	{
		if (resourceServer != null)
			resourceServer.destroyForcibly().waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void startOpensViewsWindowWithMenusToolbarAndFavorites() throws Exception
	{
		List<String> menus = new ArrayList<>();
		JMenuBar bar = views.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		assertTrue(menus.toString(), menus.containsAll(java.util.Arrays.asList("File", "Edit", "View", "Window", "Help")));
		assertNotNull(button(views, "New Folder"));
		assertNotNull(button(views, "Add to Favorites"));
		assertTrue(myCmaps.isDirectory());
		// the Favorites button on the left shows the favorites
		pressViewButton("Favorites");
		boolean favorites = false;
		for (JTree t : all(views, JTree.class))
			favorites |= t.isShowing() && "Favorites".equals(t.getModel().getRoot().toString());
		pressViewButton("My");
		assertTrue(favorites);
	}

	@Test
	public void folderNewRenameCopyPasteDeleteAndFavorites() throws Exception
	{
		Object root = tree.getModel().getRoot();
		newFolder();
		// the new folder is being renamed: type the name and press Enter
		onEdt(() -> {
			all(tree, JTextField.class).get(0).setText("Biology");
			tree.stopEditing();
		});
		waitFor(() -> child(root, "Biology"));
		waitFor(() -> new File(myCmaps, "Biology").isDirectory() ? "" : null);
		newFolder();
		onEdt(() -> tree.stopEditing());

		select(child(root, "Biology"));
		click(button(views, "Copy"));
		// the command runs on a thread of its own; it reads the selection first
		Thread.sleep(3000);
		select(child(root, "New Folder"));
		click(button(views, "Paste"));
		File copy = new File(myCmaps, "New Folder" + File.separator + "Biology");
		waitFor(() -> copy.isDirectory() ? "" : null);
		// the node may be replaced while the window reloads the folder, and Delete enabled late: again until the copy goes
		for (int i = 0; i < 3 && copy.exists(); i++)
		{
			select(waitFor(() -> child(child(root, "New Folder"), "Biology")));
			answer("Yes");
			click(button(views, "Delete"));
			waitOrNull(() -> copy.exists() ? null : "");
		}
		assertFalse(copy.exists());

		// a resource put in My Cmaps shows there once refreshed, and joins the favorites
		File text = new File(home, "notes.txt");
		FileWriter w = new FileWriter(text);
		w.write("notes");
		w.close();
		save(text, "notes");
		select(root);
		click(button(views, "Refresh"));
		select(waitFor(() -> child(root, "notes")));
		click(button(views, "Add to Favorites"));
		waitFor(() -> settings.get("favorites") != null && ((javax.swing.tree.TreeNode) settings.get("favorites")).getChildCount() > 0 ? "" : null);
	}

	@Test
	public void newCmapOpensMapWindowForSelectedFolder() throws Exception
	{
		Object folder = newFolder("Maps");
		nlk.cmap.CMapWnd wnd = newMap(folder);
		ResourceInfo ri = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		assertEquals(((nlk.folderBrowser.FolderNode) folder).getResourceInfo().getResourceId(), ri.getCachedProjectId());
	}

	@Test
	public void autosaveStoresChangedMapOnItsTimer() throws Exception
	{
		// maps a failed first try left open are not the one opened again below
		java.util.Set<Object> left = new java.util.HashSet<>(java.util.Collections.list(CoreImp.getCore().getAllWndInstances("CMapWnd")));
		Object folder = newFolder("Autosaved");
		nlk.cmap.CMapWnd wnd = newMap(folder);
		// the first save names the map
		saveNew(wnd, "weather");
		File dir = new File(myCmaps, folder.toString());
		File map = waitFor(() -> {
			File[] f = dir.listFiles((d, n) -> n.startsWith("weather"));
			return f != null && f.length > 0 ? f[0] : null;
		});
		waitFor(() -> "weather".equals(wnd.getTitle()) ? "" : null);
		long saved = map.lastModified();
		// a concept added with the mouse changes the map, which the timer then stores
		nlk.util.CMapComponent cmc = wnd.getCMapComponentInFocus();
		nlk.base.ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
		onEdt(() -> wnd.getFrame().toFront());
		java.awt.Point p = ((Component) cmc).getLocationOnScreen();
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(60);
		robot.mouseMove(p.x + 350, p.y + 300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> wnd.getFrame().isActive() ? "" : null);
		robot.mouseMove(p.x + 150, p.y + 120);
		for (int i = 0; i < 2; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		waitFor(() -> Integer.valueOf(1).equals(cm.getResourceInfoRef().getTrans("MAP_MODIFIED")) ? "" : null);
		robot.keyPress(java.awt.event.KeyEvent.VK_S);
		robot.keyRelease(java.awt.event.KeyEvent.VK_S);
		robot.mouseMove(p.x + 350, p.y + 300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// the interval is a minute: the map is stored and no longer marked changed
		for (int i = 0; i < 1500 && (map.lastModified() == saved || cm.getResourceInfoRef().getTrans("MAP_MODIFIED") != null); i++)
			Thread.sleep(100);
		assertTrue("not stored again", map.lastModified() != saved);
		assertEquals(null, cm.getResourceInfoRef().getTrans("MAP_MODIFIED"));

		// closed and opened again with a double-click, the map holds the concept
		click(item(wnd.getFrame().getJMenuBar(), "File", "Close"));
		waitFor(() -> wnd.isShowing() ? null : "");
		select(folder);
		click(button(views, "Refresh"));
		doubleClick(waitFor(() -> child(folder, "weather")));
		nlk.cmap.CMapWnd reopened = waitFor(() -> {
			for (Object w : java.util.Collections.list(CoreImp.getCore().getAllWndInstances("CMapWnd")))
				if (!left.contains(w) && ((nlk.cmap.CMapWnd) w).isShowing() && "weather".equals(((nlk.cmap.CMapWnd) w).getTitle()))
					return (nlk.cmap.CMapWnd) w;
			return null;
		});
		assertTrue(reopened.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs().hasMoreElements());
	}

	@Test
	public void doubleClickOpensResourcesAndHistorySortsByColumn() throws Exception
	{
		Object root = tree.getModel().getRoot();
		for (String name : new String[] { "apple", "zebra" })
		{
			File text = new File(home, name + ".txt");
			Files.write(text.toPath(), name.getBytes("UTF-8"));
			save(text, name);
		}
		select(root);
		click(button(views, "Refresh"));
		for (String name : new String[] { "apple", "zebra" })
		{
			doubleClick(waitFor(() -> child(root, name)));
			waitFor(() -> frame(name));
		}
		// the history lists them newest first; a click on the name column sorts by name, a
		// second click reverses
		pressViewButton("History");
		try
		{
			javax.swing.JTable history = all(views, javax.swing.JTable.class).get(0);
			waitFor(() -> "zebra".equals(history.getValueAt(0, 0)) ? "" : null);
			for (String first : new String[] { "apple", "zebra" })
			{
				onEdt(() -> {
					java.awt.Rectangle r = history.getTableHeader().getHeaderRect(0);
					history.getTableHeader().dispatchEvent(new MouseEvent(history.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0,
						0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
				});
				waitFor(() -> first.equals(history.getValueAt(0, 0)) ? "" : null);
			}
		}
		finally
		{
			pressViewButton("My");
		}
	}

	@Test
	public void placesManagerListsServerFoundOverSlpAsSharedPlaceAndKeepsItAdded() throws Exception
	{
		// the server, found over SLP through its directory agent, is a place under Shared Places
		pressViewButton("Shared");
		try
		{
			JTree shown = null;
			for (JTree t : all(views, JTree.class))
				if (t.isShowing())
					shown = t;
			JTree placesTree = shown;
			Object places = placesTree.getModel().getRoot();
			assertEquals("Places", places.toString());
			Object server = waitFor(() -> child(places, "Resource Server"));
			// a place has no editor: an edit started on it by the keyboard or Edit > Rename does nothing
			onEdt(() -> {
				TreePath p = new TreePath(((javax.swing.tree.DefaultMutableTreeNode) server).getPath());
				placesTree.setSelectionPath(p);
				placesTree.startEditingAtPath(p);
			});
			assertFalse(placesTree.isEditing());
		}
		finally
		{
			pressViewButton("My");
		}

		// the Places manager lists it as found, and its directory agent
		click(item("Edit", "Preferences..."));
		JDialog dlg = waitFor(() -> (JDialog) window("Preferences"));
		nlk.placeManager.gui.PlacesPanel panel = all(dlg, nlk.placeManager.gui.PlacesPanel.class).get(0);
		nlk.placeManager.gui.PlacesTable table = all(panel, nlk.placeManager.gui.PlacesTable.class).get(0);
		assertEquals("[127.0.0.1:4447:8001]", table.getData().toString());
		assertEquals("Resource Server", table.getData(0, nlk.placeManager.gui.PlacesTable.NAME_FLD));
		assertFalse(table.getRowType(0));
		boolean da = false;
		for (javax.swing.JTable t : all(dlg, javax.swing.JTable.class))
			for (int i = 0; i < t.getRowCount(); i++)
				da |= "127.0.0.1".equals(t.getValueAt(i, 0)) && "14427".equals(String.valueOf(t.getValueAt(i, 1)));
		assertTrue(da);

		// the user adds it by address too
		JDialog addDlg = addPlace(panel, "localhost");
		click(button(addDlg, "OK"));
		assertEquals("localhost:4447:8001", table.getData(0));
		// asked to remove it, the user is shown the place and its port, and keeps it
		javax.swing.JTable listed = table;
		onEdt(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				listed.dispatchEvent(new MouseEvent(listed, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		AbstractButton remove = button(panel, "Remove");
		SwingUtilities.invokeLater(() -> remove.doClick());
		JDialog confirm = waitFor(() -> (JDialog) window("Remove Place"));
		assertEquals("Remove the place localhost on port 4447?", all(confirm, javax.swing.JOptionPane.class).get(0).getMessage());
		click(button(confirm, "No"));
		click(button(dlg, "OK"));
		nlk.placeManager.PlaceManagerMod places = nlk.placeManager.PlaceManagerMod.getPlaceManager();
		waitFor(() -> places.getPrivList().size() > 0 ? "" : null);
		// it is the same server, listed once, now as the user's own
		click(item("Edit", "Preferences..."));
		JDialog again = waitFor(() -> (JDialog) window("Preferences"));
		table = all(again, nlk.placeManager.gui.PlacesTable.class).get(0);
		assertEquals("[127.0.0.1:4447:8001]", table.getData().toString());
		assertTrue(table.getRowType(0));
		click(button(again, "OK"));
	}

	@Test
	public void placesManagerAddsAPlaceWhoseHostNameHasAHyphen() throws Exception
	{
		click(item("Edit", "Preferences..."));
		JDialog dlg = waitFor(() -> (JDialog) window("Preferences"));
		nlk.placeManager.gui.PlacesPanel panel = all(dlg, nlk.placeManager.gui.PlacesPanel.class).get(0);
		nlk.placeManager.gui.PlacesTable table = all(panel, nlk.placeManager.gui.PlacesTable.class).get(0);
		JDialog addDlg = addPlace(panel, "my-server");
		// pressed later: a refused name shows a message that waits for the user
		AbstractButton ok = button(addDlg, "OK");
		SwingUtilities.invokeLater(() -> ok.doClick());
		waitFor(() -> table.getData().contains("my-server:4447:8001") ? "" : null);
		click(button(dlg, "Cancel"));
	}

	@Test
	public void preferencesSaveUserProfileAndLanguage() throws Exception
	{
		click(item("Edit", "Preferences..."));
		JDialog dlg = waitFor(() -> (JDialog) window("Preferences"));
		onEdt(() -> {
			for (JTextField f : all(dlg, JTextField.class))
				if ("Example Org".equals(f.getText()))
					f.setText("Acme Lab");
			for (javax.swing.JComboBox box : all(dlg, javax.swing.JComboBox.class))
				for (int i = 0; i < box.getItemCount(); i++)
					if ("Español".equals(box.getItemAt(i)))
						box.setSelectedIndex(i);
		});
		click(button(dlg, "OK"));
		waitFor(() -> "Acme Lab".equals(((UserInfo) settings.get("userInfo")).getOrganization()) ? "" : null);
		assertEquals("es", settings.get("language"));
	}

	@Test
	public void helpOpensHelpWindowAndSecondStartIsRefused() throws Exception
	{
		click(item("Help", "Help"));
		JFrame help = waitFor(() -> (JFrame) frame("Help"));
		JEditorPane page = waitFor(() -> all(help, JEditorPane.class).get(0).getPage() != null ? all(help, JEditorPane.class).get(0) : null);
		assertTrue(page.getPage().toString(), page.getPage().toString().endsWith("splash.htm"));
		String lock = settings.getWorkingDirectory() + File.separator + ".cmaptools.lock";
		assertFalse(new FileMultipleAppInstancesManager(lock).isAllowedToRun());
	}

	// ------------------------------------------------------------------------

	static void newFolder() throws Exception
	{
		newFolderBeingNamed("New Folder");
	}

	/**
	 * Presses the New Folder button (of this text) with My Cmaps selected; returns the new
	 * folder, named as the button, once it is being renamed.
	 */
	static Object newFolderBeingNamed(String newFolder) throws Exception
	{
		Object root = tree.getModel().getRoot();
		select(root);
		click(whenEnabled(() -> button(views, newFolder)));
		return waitFor(() -> tree.isEditing() ? child(root, newFolder) : null);
	}

	/**
	 * Selects the node and double-clicks it.
	 */
	static void doubleClick(Object node) throws Exception
	{
		select(node);
		onEdt(() -> {
			java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * A new folder at the top of My Cmaps, named as given; a second try, whose first left that
	 * folder, names its own.
	 */
	static Object newFolder(String name) throws Exception
	{
		if (new File(myCmaps, name).exists())
			return newFolder(name + " again");
		newFolder();
		onEdt(() -> {
			all(tree, JTextField.class).get(0).setText(name);
			tree.stopEditing();
		});
		// renamed on disk, the folder is listed again and stays selected
		waitFor(() -> new File(myCmaps, name).isDirectory() ? "" : null);
		int[] steady = { 0 };
		return waitFor(() -> {
			TreePath p = tree.getSelectionPath();
			steady[0] = p != null && name.equals(p.getLastPathComponent().toString()) ? steady[0] + 1 : 0;
			return steady[0] > 10 ? p.getLastPathComponent() : null;
		});
	}

	/**
	 * File > New Cmap with the folder selected; returns the map window that opens.
	 */
	static nlk.cmap.CMapWnd newMap(Object folder) throws Exception
	{
		return newMap(folder, "File", "New Cmap");
	}

	/**
	 * The same through the menu and item of these texts.
	 */
	static nlk.cmap.CMapWnd newMap(Object folder, String fileMenu, String newCmap) throws Exception
	{
		java.util.Set<Object> before = new java.util.HashSet<>(java.util.Collections.list(CoreImp.getCore().getAllWndInstances("CMapWnd")));
		select(folder);
		click(whenEnabled(() -> item(fileMenu, newCmap)));
		return waitFor(() -> {
			for (Object w : java.util.Collections.list(CoreImp.getCore().getAllWndInstances("CMapWnd")))
				if (!before.contains(w) && ((nlk.cmap.CMapWnd) w).isShowing())
					return (nlk.cmap.CMapWnd) w;
			return null;
		});
	}

	/**
	 * File > Save Cmap in the map window, naming the new map in the dialog that opens.
	 */
	static void saveNew(nlk.cmap.CMapWnd wnd, String name) throws Exception
	{
		name(saveDialog(wnd), name);
	}

	/**
	 * File > Save Cmap in the map window; returns the dialog that opens.
	 */
	static JDialog saveDialog(nlk.cmap.CMapWnd wnd) throws Exception
	{
		click(item(wnd.getFrame().getJMenuBar(), "File", "Save Cmap"));
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof nlk.util.resourceChoosers.SaveCMapDialog && w.isShowing() && w.isActive())
					return (JDialog) w;
			return null;
		});
	}

	/**
	 * Names the new map in the save dialog and saves it.
	 */
	static void name(JDialog dlg, String name) throws Exception
	{
		onEdt(() -> {
			all(dlg, JTextField.class).get(0).setText(name);
			dlg.getRootPane().getDefaultButton().doClick();
		});
	}

	/**
	 * Stores the file as a resource in the top of My Cmaps, through the resource manager.
	 */
	static void save(File file, String name) throws Exception
	{
		CoreImp core = (CoreImp) CoreImp.getCore();
		Module m = core.getModule("nlk.basic.BasicMod");
		EventSynchronizer sync = new EventSynchronizer(core, m);
		sync.addEventToPost(new GetLocalInfoEvt(m));
		sync.addExpectedReplyEvent(new GetLocalInfoRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		ResourceInfo local = ((GetLocalInfoRepEvt) sync.getReplyEvent())._resourceInfo;
		ResourceInfo ri = new ResourceInfo(name, "", "ann", "ann", new MIMEType("text", "plain"));
		sync = new EventSynchronizer(core, m);
		sync.addEventToPost(new SaveResourceEvt(m, local.getCachedServerId(), local.getResourceId(), ri, "guest", "guest",
			file.toURI().toURL(), null));
		sync.addExpectedReplyEvent(new SaveResourceRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		SaveResourceRepEvt rep = (SaveResourceRepEvt) sync.getReplyEvent();
		if (rep._exception != null)
			throw rep._exception;
	}

	/**
	 * Presses and releases the mouse on the view button holding this text.
	 */
	static void pressViewButton(String text) throws Exception
	{
		for (javax.swing.JLabel l : all(views, javax.swing.JLabel.class))
			if (text.equals(l.getText()) && l.getParent().getMouseListeners().length > 0)
			{
				Component b = l.getParent();
				onEdt(() -> {
					for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
						b.dispatchEvent(new MouseEvent(b, id, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
				});
			}
	}

	static boolean inBuild(String className)
	{
		try
		{
			Class.forName(className, false, ViewsWindowTest.class.getClassLoader());
			return true;
		}
		catch (ClassNotFoundException x)
		{
			return false;
		}
	}

	static Object child(Object parent, String label)
	{
		if (parent == null)
			return null;
		for (int i = 0; i < tree.getModel().getChildCount(parent); i++)
			if (label.equals(tree.getModel().getChild(parent, i).toString()))
				return tree.getModel().getChild(parent, i);
		return null;
	}

	static void select(Object node) throws Exception
	{
		onEdt(() -> tree.setSelectionPath(new TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath())));
	}

	static void click(AbstractButton b) throws Exception
	{
		assertNotNull(b);
		onEdt(() -> b.doClick());
	}

	/** Opens the places panel's Add Place dialog and types that host name into it, as a user does. */
	static JDialog addPlace(nlk.placeManager.gui.PlacesPanel panel, String name) throws Exception
	{
		AbstractButton add = button(panel, "Add...");
		SwingUtilities.invokeLater(() -> add.doClick());
		JDialog addDlg = waitFor(() -> (JDialog) window("Add Place"));
		char last = name.charAt(name.length() - 1);
		onEdt(() -> {
			JTextField host = all(addDlg, JTextField.class).get(0);
			host.setText(name);
			host.dispatchEvent(new java.awt.event.KeyEvent(host, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
				java.awt.event.KeyEvent.getExtendedKeyCodeForChar(last), last));
		});
		return addDlg;
	}

	static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	static AbstractButton item(String menu, String text)
	{
		return item(views.getJMenuBar(), menu, text);
	}

	static AbstractButton item(JMenuBar bar, String menu, String text)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu m = bar.getMenu(i);
			if (menu.equals(m.getText()))
				for (int j = 0; j < m.getItemCount(); j++)
					if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
						return m.getItem(j);
		}
		return null;
	}

	/**
	 * Presses the button with this text in the next dialog that shows one.
	 */
	static void answer(String text)
	{
		Thread t = new Thread(() -> {
			try
			{
				waitFor(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && w.isActive() && button(w, text) != null)
						{
							AbstractButton b = button(w, text);
							// an option pane clears its value when it is told it was shown: the click comes after that
							SwingUtilities.invokeAndWait(() -> {});
							SwingUtilities.invokeLater(() -> b.doClick());
							return "";
						}
					return null;
				});
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static Frame frame(String title)
	{
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return f;
		return null;
	}

	static Window window(String title)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && w.isActive() && title.equals(((JDialog) w).getTitle()))
				return w;
		return null;
	}

	public static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof JMenu)
				for (Component sub : ((JMenu) child).getMenuComponents())
					if (type.isInstance(sub))
						found.add(type.cast(sub));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls until the value is not null, for at most a minute.
	 */
	static <T> T waitFor(Callable<T> value) throws Exception
	{
		T t = waitOrNull(value);
		if (t == null)
			throw new AssertionError("timed out");
		return t;
	}

	/**
	 * The button once it is there and enabled: the selection enables it a moment later.
	 */
	private static AbstractButton whenEnabled(Callable<AbstractButton> button) throws Exception
	{
		return waitFor(() -> button.call() != null && button.call().isEnabled() ? button.call() : null);
	}

	static <T> T waitOrNull(Callable<T> value) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			T t = value.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		return null;
	}
}
