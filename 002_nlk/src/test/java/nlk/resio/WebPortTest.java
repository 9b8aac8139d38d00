/*
 * Starts a resource server process and the program once for all tests, then stores three files and
 * a map named Plants in the server's top folder; the map's first concept links to the stored text.
 * The tests drive the Views window and map windows with Swing events and a Robot, and check the
 * results on screen, on disk and over HTTP on port 8001. The static fields hold the shared state,
 * and the helpers at the end find Shared Places, its server entries and their double-clicks.
 * Addresses sent to the browser are read back from target/browser.log by browsed, and the restart
 * test replaces the process held in server, which stop destroys.
 */
package nlk.resio;

import static nlk.basic.ViewsWindowTest.all;
import static nlk.basic.ViewsWindowTest.frame;
import static nlk.xml.XMLExportImportTest.find;
import static nlk.xml.XMLExportImportTest.post;
import static nlk.xml.XMLExportImportTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.CoreImp;
import core.base.Module;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.ServerId;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.xml.XMLExportImportTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * The resource server's web port, from the program's start against the server started from its
 * main: resources of a server folder opened in the program, a server map's web page, copies,
 * queries and unknown tokens.
 */
public class WebPortTest
{
	/**
	 * Kept so the restart test can start the new server process on the same storage.
	 */
	static File serverFolder;
	/**
	 * Replaced when the server restarts, so stop always destroys the last process started.
	 */
	static Process server;
	static JFrame views;
	/**
	 * The server id used for every request this class sends.
	 */
	static ServerId sid = new ServerId("53:RESOURCESERVER:1");
	/**
	 * The server's top folder, read in start; save and the TOC lookups need it.
	 */
	static ObjectId root;
	/**
	 * A temporary directory; save resolves its file names against it.
	 */
	static File files;
	/**
	 * Bytes of the 120 by 90 image saved as photo.png; the copy test compares a pasted file with
	 * them, and the background test checks the width of 120.
	 */
	static byte[] png;
	/**
	 * The map saved as Plants; the query test looks for its resource id in answers.
	 */
	static ConceptMap map;

	@Rule
	public org.junit.rules.TestRule onceMore = nlk.cmap.MapEditorTest.onceMore();

	@BeforeClass
	public static void start() throws Exception
	{
		serverFolder = StorageAndServersTest.serverFolder();
		server = StorageAndServersTest.startResourceServer(serverFolder);
		views = XMLExportImportTest.startProgram();
		// the server's administrator adds the files to its top folder
		CMapSettings.getCMapSettings().putTransient("userInfo", new UserInfo("Admin", "", "", "admin", "admin"));
		files = Files.createTempDirectory("files").toFile();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A blank image encoded as PNG in memory, so the same bytes can be kept in png and written
		// to photo.png.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", bos);
		png = bos.toByteArray();
		Files.write(new File(files, "photo.png").toPath(), png);
		Files.write(new File(files, "notes.txt").toPath(), "Plants need light.".getBytes("UTF-8"));
		Files.write(new File(files, "page.html").toPath(), "<html><body>Botany</body></html>".getBytes("UTF-8"));
		// Polled until the server answers with its top folder, because the process may not listen
		// yet; every save below needs this id.
		root = waitFor(() -> new RawClient(CMapSettings.getCMapSettings()).getRootFolderId(sid, "guest", "guest", null, null));
		save("photo", "image/x-png", "photo.png");
		save("notes", "text/plain", "notes.txt");
		save("page", "text/html", "page.html");
		// The map holds the words plants and water, which the query and web page tests look for.
		map = XMLExportImportTest.plantsNeedWater();
		// one of its concepts links to the server's text
		ObjectId notes = null;
		// Finds the id of the stored text by its name in the top folder's list; if no entry is
		// named notes, the link below gets a null id.
		for (Object o : new FolderFetcher(CoreImp.getCore(), CoreImp.getCore().getModule("nlk.basic.BasicMod"))
				.getFolderTOC(sid, root, "guest", "guest", null))
			if ("notes".equals(((ResourceInfo) o).getResourceName()))
				notes = ((ResourceInfo) o).getResourceId();
		// The first concept of the enumeration takes the resource group.
		Concept linked = (Concept) map.getConceptRefs().nextElement();
		ResourceGroup rg = new ResourceGroup();
		linked.addResourceGroupRef(rg);
		// The link points at the text by server, folder and id, with the text/plain type.
		ResourceLink rl = new ResourceLink(new ResourceReference(sid, root, notes), "notes", "", "notes",
			new MIMEType("text", "plain"), new Vector());
		rg.addResourceLinkRef(rl);
		// The group and link get graphical reps on the map's selected graphical rep; the resource
		// menu test finds the group's rep under the map's id to locate its icon.
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, (GraphicalNode) linked.getSelectedGraphicalRepRef());
		rg.addGraphicalRepRef((nlk.base.GraphicalContainer) map.getSelectedGraphicalRepRef(), grg);
		rl.addGraphicalRepRef((nlk.base.GraphicalContainer) map.getSelectedGraphicalRepRef(), new GraphicalResourceLink(rl, grg, rl.getCachedResourceMIMEType()));
		// Name and type are the ones the query and restart tests match: Plants and
		// x-cmap/x-storable.
		ResourceInfo ri = new ResourceInfo(map, "Plants", "", "admin", "admin", new MIMEType("x-cmap", "x-storable"));
		map.setResourceInfoRef(ri);
		// The map object itself is posted as the content, unlike save, which posts a file's URL;
		// an exception carried by the reply is rethrown.
		SaveResourceRepEvt rep = (SaveResourceRepEvt) post(new SaveResourceEvt(CoreImp.getCore().getModule("nlk.basic.BasicMod"),
			sid, root, ri, "guest", "guest", map, null), new SaveResourceRepEvt());
		if (rep._exception != null)
			throw rep._exception;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// server is null if start failed before the process began; the wait is capped at 30
		// seconds.
		if (server != null)
			server.destroyForcibly().waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void serverImageTextAndPageOpenByDoubleClick() throws Exception
	{
		// The text opens in a window titled notes whose text area holds the file's words.
		doubleClick(serverEntry("notes"));
		JFrame text = waitFor(() -> (JFrame) frame("notes"));
		assertEquals("Plants need light.", find(text, JTextArea.class).getText());
		doubleClick(serverEntry("photo"));
		JFrame image = waitFor(() -> (JFrame) frame("photo"));
		assertTrue(find(image, ImageViewerComponent.class) != null);
		// Deleted before the page's double-click, so browsed reads only the address this click
		// writes; the page's bytes are then fetched from that address.
		File log = new File("target/browser.log");
		log.delete();
		doubleClick(serverEntry("page"));
		assertEquals("<html><body>Botany</body></html>", new String(get(browsed(log)), "UTF-8"));
	}

	/** The concept's resource menu in the window of the server's map: its link to the server's text opens the text. */
	@Test
	public void serverTextOpensFromAConceptsResourceMenu() throws Exception
	{
		// Closes any notes window left by another test, then waits until none shows, so the window
		// found after the menu click is the new one.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && "notes".equals(f.getTitle()))
				SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new java.awt.event.WindowEvent(f, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> frame("notes") == null ? "" : null);
		nlk.util.CMapComponent cmc = find(openMap("Plants"), nlk.util.CMapComponent.class);
		// the middle of the resource icon, once the map is drawn; pressed until its menu shows
		java.awt.Point icon = new java.awt.Point();
		// Polled until the map is drawn: a concept with a resource group gives its group's bounds,
		// whose centre goes from map to component coordinates and then to the screen by adding the
		// component's screen position; bounds at x=100, y=40, width 20, height 16 give the map
		// point (110, 48).
		waitFor(() -> {
			for (java.util.Enumeration e = cmc.getAllGraphicalEntitys(); e.hasMoreElements();) {
				Object ge = e.nextElement();
				java.awt.Rectangle r = ge instanceof nlk.base.GraphicalConcept && ((nlk.base.GraphicalConcept) ge).getNodeRef().getResourceGroupRefs().hasMoreElements()
					? ((GraphicalResourceGroup) ((ResourceGroup) ((nlk.base.GraphicalConcept) ge).getNodeRef().getResourceGroupRefs().nextElement())
						.getGraphicalRepRef(cmc.getGraphicalConceptMapRef().getId())).getBounds(cmc.getDrawingContext()) : null;
				if (r != null && r.width > 0) {
					icon.setLocation(cmc.MapToComponent(new java.awt.Point(r.x + r.width / 2, r.y + r.height / 2)));
					icon.translate(cmc.getLocationOnScreen().x, cmc.getLocationOnScreen().y);
				}
			}
			return icon.x > 0 ? icon : null;
		});
		java.awt.Robot robot = new java.awt.Robot();
		javax.swing.JMenuItem item = null;
		// Up to five clicks with a 2 second pause each; after each one every window is searched
		// for a showing item named notes, and finding it ends the loop.
		for (int i = 0; i < 5 && item == null; i++) {
			robot.mouseMove(icon.x, icon.y);
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(2000);
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (javax.swing.JMenuItem mi : all(w, javax.swing.JMenuItem.class))
					if (mi.isShowing() && "notes".equals(mi.getText()))
						item = mi;
		}
		assertTrue("no resource menu", item != null);
		javax.swing.JMenuItem notes = item;
		// Clicked later on the event thread, so this thread is free to wait for the text window.
		SwingUtilities.invokeLater(() -> notes.doClick());
		JFrame text = waitFor(() -> (JFrame) frame("notes"));
		assertEquals("Plants need light.", find(text, JTextArea.class).getText());
	}

	/** Format > Background > Add... in a new map's window, choosing the server's image under Places: the map shows it. */
	@Test
	public void serverImageAsMapBackgroundShows() throws Exception
	{
		// The frames before New Cmap, so the new map window is the showing frame outside this set
		// that holds a map component.
		java.util.Set<Frame> before = new java.util.HashSet<>(java.util.Arrays.asList(Frame.getFrames()));
		SwingUtilities.invokeLater(() -> XMLExportImportTest.menuItem(views.getJMenuBar(), "File", "New Cmap").doClick());
		JFrame wnd = waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (!before.contains(f) && f.isShowing() && find(f, nlk.util.CMapComponent.class) != null)
					return (JFrame) f;
			return null;
		});
		// Retried until Format holds a Background submenu with an item whose text starts with Add.
		javax.swing.JMenuItem add = waitFor(() -> {
			javax.swing.JMenu format = (javax.swing.JMenu) XMLExportImportTest.menuItem(wnd.getJMenuBar(), "Format");
			for (java.awt.Component c : format.getMenuComponents())
				if (c instanceof javax.swing.JMenu && ((javax.swing.JMenu) c).getText().startsWith("Background"))
					for (java.awt.Component i : ((javax.swing.JMenu) c).getMenuComponents())
						if (i instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) i).getText().startsWith("Add"))
							return (javax.swing.JMenuItem) i;
			return null;
		});
		SwingUtilities.invokeLater(() -> add.doClick());
		// The dialog is the showing, active window whose class is named OpenDialog.
		java.awt.Window dlg = waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w.isActive() && w.getClass().getSimpleName().equals("OpenDialog"))
					return w;
			return null;
		});
		// The Places button is found by its tooltip.
		for (javax.swing.JButton b : all(dlg, javax.swing.JButton.class))
			if ("Places".equals(b.getToolTipText()))
				SwingUtilities.invokeAndWait(() -> b.doClick());
		javax.swing.JList list = all(dlg, javax.swing.JList.class).get(0);
		// Each name is polled until the list holds it; Resource Server is selected and
		// double-clicked to open it, then photo is selected in the list it fills.
		for (String name : new String[] { "Resource Server", "photo" }) {
			int at = waitFor(() -> {
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (name.equals(((nlk.util.resourceChoosers.FolderEntry) list.getModel().getElementAt(i)).getName()))
						return i;
				return null;
			});
			SwingUtilities.invokeAndWait(() -> {
				list.setSelectedIndex(at);
				if (name.startsWith("Resource"))
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			});
		}
		// Clicked later, so the test thread goes on to poll the map's style sheet.
		for (javax.swing.JButton b : all(dlg, javax.swing.JButton.class))
			if ("OK".equals(b.getText()))
				SwingUtilities.invokeLater(() -> b.doClick());
		nlk.base.StyleSheet style = find(wnd, nlk.util.CMapComponent.class).getGraphicalConceptMapRef().getStyleSheet();
		// Polled until the background bitmap is set; a width of 120 shows it is the stored image.
		javax.swing.Icon bg = waitFor(() -> (javax.swing.Icon) style.get("nlk.base.graphicalconceptmap.background.bitmap"));
		assertEquals(120, bg.getIconWidth());
	}

	/** File > View Web Page in the window of the server's map: its page, and the image and logo that the page shows. */
	@Test
	public void viewWebPageOfServerMapShowsPageWithImageAndLogo() throws Exception
	{
		JFrame wnd = openMap("Plants");
		// Deleted so browsed reads only the address that View Web Page sends.
		File log = new File("target/browser.log");
		log.delete();
		javax.swing.JMenuItem view = waitFor(() -> {
			javax.swing.JMenuItem i = XMLExportImportTest.menuItem(wnd.getJMenuBar(), "File", "View Web Page");
			return i != null && i.isEnabled() ? i : null;
		});
		SwingUtilities.invokeLater(() -> view.doClick());
		URL page = new URL(browsed(log));
		// Read as ISO-8859-1, which maps every byte to a character, so the bytes decode whatever
		// the page's encoding.
		String html = new String(get(page.toString()), "ISO-8859-1");
		assertTrue(html, html.contains("plants") && html.contains("water"));
		// Each SRC attribute's value, with leading spaces skipped, is resolved against the page's
		// address and must decode as an image wider than one pixel; exactly two are expected.
		java.util.regex.Matcher src = java.util.regex.Pattern.compile("SRC=\"\\s*([^\"\\s]+)").matcher(html);
		int images = 0;
		while (src.find()) {
			BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(get(new URL(page, src.group(1)).toString())));
			assertTrue(src.group(1), img != null && img.getWidth() > 1);
			images++;
		}
		assertEquals(2, images);
	}

	/** Edit > Copy of the server's image in Shared Places, Edit > Paste into My Cmaps: the same bytes. */
	@Test
	public void serverImageCopiedIntoMyCmapsKeepsItsBytes() throws Exception
	{
		Object photo = serverEntry("photo");
		JTree places = sharedPlaces();
		// Selects the photo node under Shared Places before Copy acts on the selection.
		SwingUtilities.invokeAndWait(() -> places.setSelectionPath(new TreePath(((javax.swing.tree.DefaultMutableTreeNode) photo).getPath())));
		SwingUtilities.invokeAndWait(() -> XMLExportImportTest.menuItem(views.getJMenuBar(), "Edit", "Copy").doClick());
		// Switches the Views window to My Cmaps, whose tree has that root label.
		viewButton("My");
		JTree mine = waitFor(() -> {
			for (JTree t : all(views, JTree.class))
				if (t.isShowing() && "My Cmaps".equals(t.getModel().getRoot().toString()))
					return t;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> mine.setSelectionRow(0));
		SwingUtilities.invokeLater(() -> XMLExportImportTest.menuItem(views.getJMenuBar(), "Edit", "Paste").doClick());
		// The paste lands in this folder; the wait ends once a file starting with photo has the
		// image's length, then its bytes are compared.
		File myCmaps = new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "My Cmaps");
		File copy = waitFor(() -> {
			File[] found = myCmaps.listFiles((d, n) -> n.startsWith("photo"));
			return found != null && found.length > 0 && found[0].length() == png.length ? found[0] : null;
		});
		assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
	}

	/** GET /servlet/QueryServlet?query=water (and +concepts:water) on the web port: the count, then the server's map that holds the word. */
	@Test
	public void queryOnTheWebPortListsTheServersMatchingMap() throws Exception
	{
		String rid = map.getResourceInfoRef().getResourceId().toString();
		// Polled until an answer holds the map's id, then its count and its type and name fields
		// are checked.
		String answer = waitFor(() -> {
			String a = new String(get("http://127.0.0.1:8001/servlet/QueryServlet?query=water"), "UTF-8");
			return a.contains(rid) ? a : null;
		});
		assertTrue(answer, answer.startsWith("1,") && answer.contains(",x-cmap/x-storable,Plants,"));
		// a required term on the concepts field finds it too
		String required = new String(get("http://127.0.0.1:8001/servlet/QueryServlet?query=%2Bconcepts:water"), "UTF-8");
		assertTrue(required, required.startsWith("1,") && required.contains(rid));
		// an answer that holds an accented name with a comma comes whole, in its nine fields, to the path at its end
		Files.write(new File(files, "cafe.txt").toPath(), "Sunflowers face the light.".getBytes("UTF-8"));
		// The name has an accent and a comma, to check the answer's fields stay apart.
		ResourceInfo cafe = save("Caf\u00e9, bar", "text/plain", "cafe.txt");
		try {
			String accented = waitFor(() -> {
				String a = new String(get("http://127.0.0.1:8001/servlet/QueryServlet?query=sunflowers"), "UTF-8");
				return a.contains(",Caf\u00e9") ? a : null;
			});
			// Ten pieces: the count plus nine fields, so the name's comma did not split a field;
			// the path at the end shows the comma as a space.
			assertEquals(accented, 10, accented.split(",").length);
			assertTrue(accented, accented.endsWith(",ExampleOrg,/Caf\u00e9  bar"));
			// the size sent ahead of the answer counts its bytes
			byte[] sized = get("http://127.0.0.1:8001/servlet/QueryServlet?query=sunflowers&returnfilesize=1");
			// ByteBuffer reads the first four bytes as a big-endian int; an answer of 54 bytes
			// arrives as 58 bytes headed by 54.
			assertEquals(sized.length - 4, java.nio.ByteBuffer.wrap(sized).getInt());
		} finally {
			// Removed in finally, so the extra entry does not stay in the top folder after this
			// test.
			new RawClient(CMapSettings.getCMapSettings()).deleteResourceFromFolder(sid, root, cafe.getResourceId(), "guest", "guest", null, null);
		}
	}

	/** A read token that the server never gave out: an HTTP error at once. */
	@Test
	public void unknownTokenGetsAnHttpError() throws Exception
	{
		// A new ObjectId is a token the server never gave out; the read timeout keeps the test
		// from hanging if no answer comes.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8001/servlet/SBReadResourceServlet?tokenId="
			+ new ObjectId()).openConnection();
		c.setReadTimeout(10000);
		assertEquals(404, c.getResponseCode());
	}

	/** The resource server restarted from its main: the map saved before still opens in a map window. */
	@Test
	public void mapSavedBeforeARestartStillOpensAsAMap() throws Exception
	{
		// Closes every Plants window and waits until none shows, so the window opened after the
		// restart is a new one.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().contains("Plants"))
				SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new java.awt.event.WindowEvent(f, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> openMapWindow("Plants") == null ? "" : null);
		server.destroyForcibly().waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
		server = StorageAndServersTest.startResourceServer(serverFolder);
		// the server lists it under its name and type again, and the Views window opens it as a map
		boolean listed = false;
		// listed turns true when any entry has both the name Plants and the map's type.
		for (Object o : new FolderFetcher(CoreImp.getCore(), CoreImp.getCore().getModule("nlk.basic.BasicMod"))
				.getFolderTOC(sid, root, "guest", "guest", null))
			listed |= "Plants".equals(((ResourceInfo) o).getResourceName())
				&& "x-cmap/x-storable".equals(((ResourceInfo) o).getResourceMIMETypeRef().toString());
		assertTrue(listed);
		// Refreshed so the tree reloads the restarted server's folder before the double-click.
		refresh();
		assertTrue(openMap("Plants") != null);
	}

	// ------------------------------------------------------------------------

	/** The map of this name in the server's top folder, opened by a double-click in Shared Places; its window. */
	static JFrame openMap(String name) throws Exception
	{
		doubleClick(serverEntry(name));
		return waitFor(() -> openMapWindow(name));
	}

	/**
	 * The first showing frame whose title contains the name and that holds a map component, or
	 * null; used both to wait for a window and to wait until none is left.
	 */
	static JFrame openMapWindow(String name)
	{
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().contains(name) && find(f, nlk.util.CMapComponent.class) != null)
				return (JFrame) f;
		return null;
	}

	/** Stores the file in the server's top folder through the program's resource manager. */
	static ResourceInfo save(String name, String type, String file) throws Exception
	{
		// The file is posted as a file URL under files, under the admin name; the same
		// ResourceInfo is returned, and the query test deletes by its resource id.
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		ResourceInfo ri = new ResourceInfo(name, "", "admin", "admin", new MIMEType(type));
		SaveResourceRepEvt rep = (SaveResourceRepEvt) post(new SaveResourceEvt(m, sid, root, ri, "guest", "guest",
			new File(files, file).toURI().toURL(), null), new SaveResourceRepEvt());
		if (rep._exception != null)
			throw rep._exception;
		return ri;
	}

	/** The address the tests' browser was sent to ("mozilla -remote openURL(address,new-window)"). */
	static String browsed(File log) throws Exception
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("http[^,)\\s]*").matcher(
			waitFor(() -> log.exists() ? new String(Files.readAllBytes(log.toPath())) : null));
		assertTrue(m.find());
		return m.group();
	}

	/** The bytes the URL answers with. */
	static byte[] get(String url) throws Exception
	{
		// Any status other than 200 fails with the URL as message; the body is read one byte at a
		// time until the stream ends.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setReadTimeout(30000);
		assertEquals(url, 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			bos.write(b);
		return bos.toByteArray();
	}

	/** Presses the view button of the Views window that holds this text. */
	static void viewButton(String text) throws Exception
	{
		// The button is the parent of a label with this text when the parent has mouse listeners;
		// entered, pressed and released are sent to it in order on the event thread.
		for (javax.swing.JLabel l : all(views, javax.swing.JLabel.class))
			if (text.equals(l.getText()) && l.getParent().getMouseListeners().length > 0)
				SwingUtilities.invokeAndWait(() -> {
					for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
						l.getParent().dispatchEvent(new MouseEvent(l.getParent(), id, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
				});
	}

	/** The tree of the Views window's Shared Places, shown. */
	static JTree sharedPlaces() throws Exception
	{
		viewButton("Shared");
		// Polled until a showing tree has the root label Places.
		return waitFor(() -> {
			for (JTree t : all(views, JTree.class))
				if (t.isShowing() && "Places".equals(t.getModel().getRoot().toString()))
					return t;
			return null;
		});
	}

	/** The entry of this name in the server's top folder under Shared Places, selected and Refreshed until it shows. */
	static Object serverEntry(String name) throws Exception
	{
		JTree places = sharedPlaces();
		// The server's node under the root of Shared Places, polled until present.
		Object top = waitFor(() -> child(places.getModel(), places.getModel().getRoot(), "Resource Server"));
		// A one-element array, since the lambda cannot change a local; Refresh runs on the first
		// poll and every twentieth after (polls 0, 20, 40) while the entry is missing.
		int[] polls = { 0 };
		return waitFor(() -> {
			Object entry = child(places.getModel(), top, name);
			if (entry == null && polls[0]++ % 20 == 0)
				refresh();
			return entry;
		});
	}

	/** View > Refresh with the server selected under Shared Places. */
	static void refresh() throws Exception
	{
		JTree places = sharedPlaces();
		Object top = waitFor(() -> child(places.getModel(), places.getModel().getRoot(), "Resource Server"));
		// The server node must be selected for View > Refresh to reload it.
		SwingUtilities.invokeAndWait(() -> places.setSelectionPath(new TreePath(((javax.swing.tree.DefaultMutableTreeNode) top).getPath())));
		javax.swing.JMenuItem refresh = XMLExportImportTest.menuItem(views.getJMenuBar(), "View", "Refresh");
		// Clicked later and not waited for; callers poll for what it brings.
		SwingUtilities.invokeLater(() -> refresh.doClick());
	}

	/**
	 * A linear scan by each child's toString; the first match, or null when none or when the
	 * parent has no children.
	 */
	static Object child(TreeModel model, Object parent, String label)
	{
		for (int i = 0; i < model.getChildCount(parent); i++)
			if (label.equals(model.getChild(parent, i).toString()))
				return model.getChild(parent, i);
		return null;
	}

	static void doubleClick(Object node) throws Exception
	{
		// Expands the node's parents and selects it, then sends one click event with a click count
		// of 2, five pixels inside its row, which the tree takes as a double-click.
		JTree tree = sharedPlaces();
		SwingUtilities.invokeAndWait(() -> {
			TreePath p = new TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath());
			tree.makeVisible(p);
			tree.setSelectionPath(p);
			java.awt.Rectangle r = tree.getPathBounds(p);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		});
	}
}
