/*
 * Starts the program once for the whole class, in a new temporary home, and drives it through the
 * Views window as a user would: menu items and buttons clicked, dialogs found by title, tree nodes
 * selected and robot clicks in map windows. Results are checked in the windows that open, in the
 * log written by the test browser, or by reading the top of My Cmaps back through FolderFetcher.
 * Every test shares the static home, views and tree and runs in the same program, so what one test
 * stores stays there for the tests after it. Resources are stored either through the Add dialogs
 * or by posting SaveResourceEvt to the resource manager directly. waitFor polls for up to a
 * minute, onEdt runs code on the event thread and waits for it, and click posts its click without
 * waiting.
 */
package nlk.importResource;

import static nlk.xml.XMLExportImportTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import core.base.CoreImp;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.basic.Main;
import nlk.resourceViewers.ResourceViewersTest;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.resourceViewers.movieViewer.GenericMovieViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.FolderEntry;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * The program started as a user starts it, in a fresh home folder: files and a web address added
 * to My Cmaps from the Views window, opened in their viewers, and the links of a map validated.
 */
public class ResourcesInViewsTest
{
	/**
	 * shared by all tests; the files to add are written at its top, and the program's settings are
	 * kept under it
	 */
	static File home;
	static JFrame views;
	static JTree tree;

	@Rule
	public org.junit.rules.TestRule onceMore = nlk.cmap.MapEditorTest.onceMore();

	@BeforeClass
	public static void start() throws Exception
	{
		// the class is skipped, not failed, when the folder browser or the resource manager is not
		// on the class path
		for (String c : new String[] { "nlk.folderBrowser.FolderBrowserMod", "nlk.resourceManager.ResourceManagerMod" })
			Assume.assumeTrue(c, inBuild(c));
		home = Files.createTempDirectory("resources").toFile();
		// user.home is set before the settings are fetched; the next Assume skips the class when
		// the working directory is not under this home, so nothing is written outside the
		// temporary folder
		System.setProperty("user.home", home.getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		Assume.assumeTrue(settings.getWorkingDirectory().startsWith(home.getPath()));
		settings.put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
		// the files the user adds, on the desktop the add dialog opens at
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", new File(home, "photo.png"));
		write("notes.txt", "Plants need light.");
		write("paper.pdf", "%PDF-1.1\n%%EOF\n");
		write("page.html", "<html><body>Botany</body></html>");
		// a ten-frame 16×16 movie made by ResourceViewersTest.movie
		Files.write(new File(home, "clip.avi").toPath(), ResourceViewersTest.movie(16, 16, 10));
		// Main.main runs on a daemon thread, so it cannot keep the JVM running after the tests;
		// its exceptions are printed, not thrown
		Thread main = new Thread(() -> {
			try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
		});
		main.setDaemon(true);
		main.start();
		views = waitFor(() -> (JFrame) frame("Views"));
		// the My Cmaps tree that shows root handles is the one taken
		tree = waitFor(() -> {
			for (JTree t : all(views, JTree.class))
				if ("My Cmaps".equals(t.getModel().getRoot().toString()) && t.isShowing() && t.getShowsRootHandles())
					return t;
			return null;
		});
	}

	@Test
	public void addStoresFilesWithTheirTypeAndIconAndADoubleClickShowsThemInTheirViewers() throws Exception
	{
		// each row holds the file name and the expected MIME type; the resource's name is the file
		// name up to its first dot
		String[][] kinds = { { "photo.png", "image/x-png" }, { "notes.txt", "text/plain" }, { "paper.pdf", "application/pdf" },
			{ "page.html", "text/html" }, { "clip.avi", "video/x-msvideo" } };
		for (String[] kind : kinds) {
			// the root is selected first, so Add stores at the top of My Cmaps, the only folder
			// that info searches
			selectRoot();
			click(item("File", "Add..."));
			JDialog add = waitFor(() -> (JDialog) window("Add Resources"));
			pick(add, "Desktop", kind[0]);
			click(button(add, "Add"));
			// the properties of the new resource, as the file gives them
			JDialog props = waitFor(() -> (JDialog) window(w -> button(w, "OK") != null && w != add));
			click(button(props, "OK"));
			// waits until the folder listing has the new resource before the next file is added
			waitFor(() -> info(kind[0].substring(0, kind[0].indexOf('.'))));
		}
		for (String[] kind : kinds) {
			ResourceInfo ri = info(kind[0].substring(0, kind[0].indexOf('.')));
			assertEquals(kind[1], ri.getResourceMIMETypeRef().toString());
			assertNotNull(IconMapper.getResourceIcon(ri));
		}

		// a double-click shows the text and the image in viewer windows of their own
		open("notes");
		JFrame text = waitFor(() -> (JFrame) frame("notes"));
		assertEquals("Plants need light.", all(text, JTextArea.class).get(0).getText());
		open("photo");
		JFrame image = waitFor(() -> (JFrame) frame("photo"));
		assertEquals(1, all(image, ImageViewerComponent.class).size());
		// a web page goes to the external browser: the tests' "mozilla" (src/test/bin) notes where it was sent
		open("page");
		File log = new File("target/browser.log");
		// the home path is new on each run, so only a line written for this run's file can match,
		// even if the log holds older lines
		waitFor(() -> {
			if (log.exists())
				for (String line : Files.readAllLines(log.toPath()))
					if (line.contains(home.getPath()) && line.contains("page.html"))
						return line;
			return null;
		});
	}

	@Test
	public void externalLinkIsStoredAsAnAliasThatOpensItsTarget() throws Exception
	{
		// goes through the same add steps, but with External link chosen in the properties; the
		// resource is then stored with the alias type and still opens its target's text
		write("summary.txt", "Leaves make food.");
		selectRoot();
		click(item("File", "Add..."));
		JDialog add = waitFor(() -> (JDialog) window("Add Resources"));
		pick(add, "Desktop", "summary.txt");
		click(button(add, "Add"));
		JDialog props = waitFor(() -> (JDialog) window(w -> button(w, "External link") != null && w != add));
		onEdt(() -> button(props, "External link").setSelected(true));
		click(button(props, "OK"));
		ResourceInfo alias = waitFor(() -> info("summary"));
		assertEquals("x-nlk-alias/x-storable", alias.getResourceMIMETypeRef().toString());
		open("summary");
		JFrame text = waitFor(() -> (JFrame) frame("summary"));
		assertEquals("Leaves make food.", all(text, JTextArea.class).get(0).getText());
	}

	@Test
	public void resourcesLinkedToAConceptInTheMapWindowOpenFromItsResourceMenu() throws Exception
	{
		write("glossary.txt", "Leaf: where food is made.");
		// stored straight from its file URL through the resource manager, not through the Add
		// dialog
		save(new File(home, "glossary.txt").toURI().toURL(), new ResourceInfo("glossary", "", "ann", "ann", new MIMEType("text", "plain")));
		waitFor(() -> info("glossary"));
		// the first selection in the Views window may open an empty map by itself: the newest map is the one used
		select("glossary");
		click(item(views, "File", "New Cmap"));
		// waits for a first Untitled window, then two seconds more, so that a second one opened by
		// the selection can show; the highest-numbered one is then used
		waitFor(() -> untitled().isEmpty() ? null : "");
		Thread.sleep(2000);
		JFrame map = (JFrame) untitled().get(untitled().size() - 1);
		onEdt(() -> map.toFront());
		CMapComponent cmc = waitFor(() -> all(map, CMapComponent.class).isEmpty() ? null : all(map, CMapComponent.class).get(0));
		Robot robot = new Robot();
		robot.setAutoDelay(60);
		Point p = waitFor(() -> cmc.isShowing() ? cmc.getLocationOnScreen() : null);
		// a concept typed in where the user double-clicks, then selected with a click
		robot.mouseMove(p.x + 200, p.y + 150);
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.delay(1500);
		for (int key : new int[] { KeyEvent.VK_L, KeyEvent.VK_E, KeyEvent.VK_A, KeyEvent.VK_F }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// the click away from the concept comes first, then the one on it
		robotClick(robot, p.x + 400, p.y + 350);
		robotClick(robot, p.x + 200, p.y + 150);
		// the item is polled until it is enabled, which happens only once the concept is selected
		click(waitFor(() -> item(map, "Edit", "Add & Edit Links to Resources...").isEnabled() ? item(map, "Edit", "Add & Edit Links to Resources...") : null));
		JDialog dlg = waitFor(() -> (JDialog) window(w -> ((JDialog) w).getTitle().startsWith("Add & Edit Links")));
		pick(dlg, "My Cmaps", "glossary");
		click(button(dlg, "Add to List"));
		javax.swing.JTable table = all(dlg, javax.swing.JTable.class).get(0);
		// the table must list the one resource added before Update is pressed
		waitFor(() -> table.getRowCount() == 1 ? "" : null);
		click(button(dlg, "Update"));
		// the concept shows its resource group; a click on it lists the resource, choosing it opens it
		GraphicalResourceGroup grg = waitFor(() -> {
			for (java.util.Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();) {
				Object ge = en.nextElement();
				if (ge instanceof GraphicalConcept && ((GraphicalConcept) ge).getNodeRef().getResourceGroupRefs().hasMoreElements())
					return (GraphicalResourceGroup) ((ResourceGroup) ((GraphicalConcept) ge).getNodeRef().getResourceGroupRefs().nextElement())
						.getGraphicalRepRef(cmc.getGraphicalConceptMapRef().getId());
			}
			return null;
		});
		Point icon = new Point();
		// the group's bounds are in map coordinates; their centre goes through MapToComponent and
		// is added below to the component's place on screen
		onEdt(() -> {
			java.awt.Rectangle r = grg.getBounds(cmc.getDrawingContext());
			icon.setLocation(cmc.MapToComponent(new Point(r.x + r.width / 2, r.y + r.height / 2)));
		});
		robotClick(robot, p.x + 400, p.y + 350);
		robotClick(robot, p.x + icon.x, p.y + icon.y);
		// the list of resources is found as any showing window that holds a menu item labelled
		// glossary
		AbstractButton glossary = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && button(w, "glossary") instanceof javax.swing.JMenuItem)
					return button(w, "glossary");
			return null;
		});
		click(glossary);
		JFrame text = waitFor(() -> (JFrame) frame("glossary"));
		assertEquals("Leaf: where food is made.", all(text, JTextArea.class).get(0).getText());
	}

	/**
	 * the one-second pause after each click gives the map time to react before the next step
	 */
	private static void robotClick(Robot robot, int x, int y)
	{
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1000);
	}

	@Test
	public void preferencesHaveTheNetworkPage() throws Exception
	{
		click(item("Edit", "Preferences..."));
		JDialog prefs = waitFor(() -> (JDialog) window("Preferences"));
		javax.swing.JTabbedPane tabs = all(prefs, javax.swing.JTabbedPane.class).get(0);
		// indexOfTab gives -1 when no tab has that title
		assertTrue(tabs.indexOfTab("Network") >= 0);
		click(button(prefs, "Cancel"));
	}

	@Test
	public void addUrlStoresTheWebAddress() throws Exception
	{
		selectRoot();
		click(item("File", "Add URL..."));
		JDialog dlg = waitFor(() -> (JDialog) window("Add URL"));
		onEdt(() -> {
			all(dlg, JTextField.class).get(0).setText("Botany");
			// field 0 takes the title and field 1 the address, in the order that all finds them
			all(dlg, JTextField.class).get(1).setText("www.example.org/botany");
		});
		click(button(dlg, "OK"));
		ResourceInfo ri = waitFor(() -> info("Botany"));
		// a web address is stored with the text/x-url type
		assertEquals("text/x-url", ri.getResourceMIMETypeRef().toString());
	}

	@Test
	public void validateLinksFixesAMovedResourceAndReportsADeadWebPage() throws Exception
	{
		Assume.assumeTrue(inBuild("nlk.linkvalidator.LinkValidatorMod"));
		// the web: a page that is not there
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		web.start();
		try {
			ResourceInfo local = fetcher().getLocalInfo();
			// the server and project ids of the top of My Cmaps, used below to read the saved map
			// back
			ObjectId sid = local.getCachedServerId(), pid = local.getCachedProjectId();
			write("rules.txt", "Water every day.");
			save(new File(home, "rules.txt").toURI().toURL(), new ResourceInfo("rules", "", "ann", "ann", new MIMEType("text", "plain")));
			// a URL file pointing at the local web server, stored as a text/x-url resource named
			// Garden
			File url = SysUtils.createTempURLFile("Garden", "http://127.0.0.1:" + web.getAddress().getPort() + "/garden.html");
			save(url.toURI().toURL(), new ResourceInfo("Garden", "", "ann", "ann", new MIMEType("text", "x-url")));
			ResourceInfo garden = waitFor(() -> info("Garden"));

			// a map whose concept links to "rules" where it no longer is, and to the web page
			ResourceInfo mapInfo = saveMapLinkingTo("Plants", local.getResourceId(), "rules", new ObjectId(), garden);

			select("Plants");
			String report = validateLinks();
			JDialog done = waitFor(() -> (JDialog) window("Link validation"));
			// one link fixed (rules) and one left broken (Garden)
			assertTrue(report, report.contains("Links fixed: 1"));
			assertTrue(report, report.contains("Broken links left: 1"));
			click(button(done, "OK"));
			// the web page is left for the user, in the window of broken links
			JFrame broken = waitFor(() -> (JFrame) frame("Broken links"));
			javax.swing.JTable table = all(broken, javax.swing.JTable.class).get(0);
			waitFor(() -> table.getRowCount() > 0 ? "" : null);
			assertEquals(1, table.getRowCount());
			// the broken-links table gives the resource name in column 2
			assertEquals("Garden", table.getValueAt(0, 2));
			// the saved map points at where "rules" is now
			ResourceInfo rules = info("rules");
			ConceptMap saved = (ConceptMap) fetcher().getResourceReader(sid, pid, mapInfo.getResourceId()).readResource();
			Concept c = (Concept) saved.getConceptRefs().nextElement();
			ResourceGroup group = (ResourceGroup) c.getResourceGroupRefs().nextElement();
			boolean fixed = false;
			// the link counts as fixed only when a link named rules now carries the id that the
			// stored rules resource has
			for (java.util.Enumeration e = group.getResourceLinkRefs(); e.hasMoreElements();) {
				ResourceLink rl = (ResourceLink) e.nextElement();
				fixed |= "rules".equals(rl.getResourceName()) && rules.getResourceId().equals(rl.getResourceReferenceRef().getResourceId());
			}
			assertTrue(fixed);
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void validateLinksOnAFolderFixesTheMapsInIt() throws Exception
	{
		Assume.assumeTrue(inBuild("nlk.linkvalidator.LinkValidatorMod"));
		selectRoot();
		// the folder made by the New Folder button is found by its name at the top of My Cmaps
		click(button(views, "New Folder"));
		ResourceInfo folder = waitFor(() -> info("New Folder"));
		write("seeds.txt", "Sow in spring.");
		ResourceInfo seeds = new ResourceInfo("seeds", "", "ann", "ann", new MIMEType("text", "plain"));
		// the text and the map are both stored in the new folder, the map linking to the text by
		// name under a fresh id
		save(new File(home, "seeds.txt").toURI().toURL(), seeds, folder.getResourceId());
		// a map in the folder links to "seeds" in the folder where it no longer is
		ResourceInfo mapInfo = saveMapLinkingTo("Sowing", folder.getResourceId(), "seeds", new ObjectId(), null);
		select("New Folder");
		String report = validateLinks();
		assertTrue(report, report.contains("Links fixed: 1"));
		// the progress window named the map it checked
		boolean checking = false;
		for (Frame f : Frame.getFrames())
			if (f instanceof nlk.linkvalidator.ProgressWindow)
				for (javax.swing.JLabel l : all(f, javax.swing.JLabel.class))
					checking |= "Checking map: ".equals(l.getText());
		assertTrue(checking);
		click(button((JDialog) window("Link validation"), "OK"));
		// read back with the folder's server id and with the folder itself as project
		ConceptMap saved = (ConceptMap) fetcher().getResourceReader(folder.getCachedServerId(), folder.getResourceId(), mapInfo.getResourceId()).readResource();
		ResourceGroup group = (ResourceGroup) ((Concept) saved.getConceptRefs().nextElement()).getResourceGroupRefs().nextElement();
		ResourceLink rl = (ResourceLink) group.getResourceLinkRefs().nextElement();
		assertEquals(seeds.getResourceId(), rl.getResourceReferenceRef().getResourceId());
	}

	@Test
	public void moviesPlayInTheirWindows() throws Exception
	{
		// each row holds the file name, the MIME subtype of the video, and the pixel format and
		// codec passed to the encoder
		String[][] movies = { { "clip1.avi", "x-msvideo", "bgr24", "rawvideo" }, { "clip2.mov", "quicktime", "rgb24", "rawvideo" },
			{ "clip3.mpg", "mpeg", "yuv420p", "mpeg1video" } };
		for (String[] movie : movies) {
			File file = new File(home, movie[0]);
			// a ten-second 64×48 test pattern at 25 frames a second is written over any earlier
			// file (-y); the test stops if the encoder exits with anything but 0
			Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=25:duration=10",
				"-pix_fmt", movie[2], "-c:v", movie[3], file.getPath()).inheritIO().start();
			assertEquals(movie[0], 0, ffmpeg.waitFor());
			String name = movie[0].substring(0, movie[0].indexOf('.'));
			save(file.toURI().toURL(), new ResourceInfo(name, "", "ann", "ann", new MIMEType("video", movie[1])));
			open(name);
			JFrame window = waitFor(() -> (JFrame) frame(name));
			Component picture = waitFor(() -> all(window, GenericMovieViewer.class).isEmpty() ? null : all(window, GenericMovieViewer.class).get(0));
			Robot robot = new Robot();
			// the picture changes while the movie plays
			waitFor(() -> {
				java.awt.Rectangle r = new java.awt.Rectangle(picture.getLocationOnScreen(), picture.getSize());
				BufferedImage before = robot.createScreenCapture(r);
				Thread.sleep(700);
				BufferedImage after = robot.createScreenCapture(r);
				for (int x = 0; x < r.width; x++)
					for (int y = 0; y < r.height; y++)
						if (before.getRGB(x, y) != after.getRGB(x, y))
							return "";
				return null;
			});
			// the GenericResWnd whose frame is this window is destroyed through the core before
			// the next movie opens
			for (java.util.Enumeration e = CoreImp.getCore().getAllWndInstances("GenericResWnd"); e.hasMoreElements();) {
				core.base.CoreWnd w = (core.base.CoreWnd) e.nextElement();
				if (w.getFrame() == window)
					CoreImp.getCore().destroyWnd(w);
			}
		}
	}

	@Test
	public void localPageAndPdfReachTheBrowserAsOneArgument() throws Exception
	{
		write("leaflet.html", "<html><body>Roots</body></html>");
		write("report.pdf", "%PDF-1.1\n%%EOF\n");
		save(new File(home, "leaflet.html").toURI().toURL(), new ResourceInfo("leaflet", "", "ann", "ann", new MIMEType("text", "html")));
		save(new File(home, "report.pdf").toURI().toURL(), new ResourceInfo("report", "", "ann", "ann", new MIMEType("application", "pdf")));
		File log = new File("target/browser.log");
		for (String file : new String[] { "leaflet.html", "report.pdf" }) {
			// the log is not cleared, so each argument of every line is searched
			open(file.substring(0, file.indexOf('.')));
			// the test's browser writes its arguments apart by tabs: one names the file in My Cmaps
			waitFor(() -> {
				if (log.exists())
					for (String line : Files.readAllLines(log.toPath()))
						for (String arg : line.split("\t"))
							if (arg.contains("My Cmaps") && arg.endsWith(file + ",new-window)")
								&& new File(arg.substring(arg.indexOf(":") + 1, arg.lastIndexOf(','))).isFile())
								return arg;
				return null;
			});
		}
	}

	@Test
	public void fixOffersTheMovedFileAndAcceptRelinksIt() throws Exception
	{
		Assume.assumeTrue(inBuild("nlk.linkvalidator.LinkValidatorMod"));
		ResourceInfo local = fetcher().getLocalInfo();
		ObjectId sid = local.getCachedServerId(), top = local.getResourceId();
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		// the Soils folder is made by posting CreateFolderEvt directly, not through the Views
		// window
		ResourceInfo soils = ((CreateFolderRepEvt) post(new CreateFolderEvt(m, sid, top, "Soils", "", "ann", "ann", null, "guest", "guest", null),
			new CreateFolderRepEvt()))._resourceInfo;
		// the map links "loam" at the top, where it no longer is; the text is now in the folder
		write("loam.txt", "Loam holds water.");
		save(new File(home, "loam.txt").toURI().toURL(), new ResourceInfo("loam", "", "ann", "ann", new MIMEType("text", "plain")), soils.getResourceId());
		ResourceInfo mapInfo = saveMapLinkingTo("Digging", top, "loam", new ObjectId(), null);
		// Broken links windows left open are closed first, so the window waited for below is the
		// one from this validation
		closeBrokenLinks();
		select("Digging");
		// Search only fixes nothing, so the moved text is counted as not fixed
		String report = validateLinks("Search only");
		assertTrue(report, report.contains("Broken links not fixed: 1"));
		click(button((JDialog) window("Link validation"), "OK"));
		JFrame broken = waitFor(() -> (JFrame) frame("Broken links"));
		javax.swing.JTable links = all(broken, javax.swing.JTable.class).get(0);
		waitFor(() -> links.getRowCount() == 1 ? "" : null);
		// the one broken link is selected before Fix..., which offers replacements: name in column
		// 1, a path ending in Soils/ in column 2
		onEdt(() -> links.setRowSelectionInterval(0, 0));
		click(button(broken, "Fix..."));
		JDialog chooser = waitFor(() -> (JDialog) window("Try to fix broken resource"));
		javax.swing.JTable replacements = all(chooser, javax.swing.JTable.class).get(0);
		assertEquals("loam", replacements.getValueAt(0, 1));
		assertTrue(String.valueOf(replacements.getValueAt(0, 2)), String.valueOf(replacements.getValueAt(0, 2)).endsWith("Soils/"));
		click(button(chooser, "Accept"));
		// once the replacement is accepted, the link leaves the table
		waitFor(() -> links.getRowCount() == 0 ? "" : null);
		ConceptMap saved = (ConceptMap) fetcher().getResourceReader(sid, top, mapInfo.getResourceId()).readResource();
		ResourceLink rl = (ResourceLink) ((ResourceGroup) ((Concept) saved.getConceptRefs().nextElement()).getResourceGroupRefs().nextElement())
			.getResourceLinkRefs().nextElement();
		// the link's project id is now the Soils folder, where the text is stored
		assertEquals(soils.getResourceId(), rl.getResourceReferenceRef().getProjectId());
		closeBrokenLinks();
		select("Digging");
		// a second validation of the same map finds nothing left to fix
		report = validateLinks("Search only");
		assertTrue(report, report.contains("Broken links not fixed: 0"));
		click(button((JDialog) window("Link validation"), "OK"));
	}

	@Test
	public void validateLinksOnTheTopNodeChecksItsMaps() throws Exception
	{
		Assume.assumeTrue(inBuild("nlk.linkvalidator.LinkValidatorMod"));
		ResourceInfo local = fetcher().getLocalInfo();
		saveMapLinkingTo("Weeding", local.getResourceId(), "hoe", new ObjectId(), null);
		// selecting Weeding makes Refresh show the new map before the root is selected for the
		// validation
		select("Weeding");
		selectRoot();
		String report = validateLinks("Search only");
		// (?s) lets .* span line breaks; a count of at least one is checked, since maps stored by
		// other tests can add to it
		assertTrue(report, report.matches("(?s).*Maps checked: [1-9].*"));
		assertTrue(report, report.matches("(?s).*Broken links not fixed: [1-9].*"));
		click(button((JDialog) window("Link validation"), "OK"));
		// the window shows before it is given its links: closed once it has them
		JFrame broken = waitFor(() -> (JFrame) frame("Broken links"));
		waitFor(() -> all(broken, javax.swing.JTable.class).get(0).getRowCount() > 0 ? "" : null);
		closeBrokenLinks();
	}

	// ------------------------------------------------------------------------

	private static FolderFetcher fetcher() throws Exception
	{
		// a new fetcher over BasicMod on each call
		return new FolderFetcher(CoreImp.getCore(), CoreImp.getCore().getModule("nlk.basic.BasicMod"));
	}

	/**
	 * Saves in the folder a map whose one concept links to the text of this name and resource id at
	 * the top of My Cmaps and, when given, to the web address.
	 */
	private static ResourceInfo saveMapLinkingTo(String name, ObjectId folderId, String text, ObjectId textId, ResourceInfo web) throws Exception
	{
		ResourceInfo local = fetcher().getLocalInfo();
		ObjectId sid = local.getCachedServerId(), pid = local.getCachedProjectId();
		ConceptMap map = new ConceptMap();
		new GraphicalConceptMap(map);
		Concept plants = new Concept("plants");
		map.addConceptRef(plants);
		ResourceGroup rg = new ResourceGroup();
		plants.addResourceGroupRef(rg);
		rg.addResourceLinkRef(new ResourceLink(new ResourceReference(sid, pid, textId), text, "", text,
			new MIMEType("text", "plain"), new Vector()));
		if (web != null)
			rg.addResourceLinkRef(new ResourceLink(new ResourceReference(sid, pid, web.getResourceId()), "Garden", "",
				"Garden", new MIMEType("text", "x-url"), new Vector()));
		ResourceInfo mapInfo = new ResourceInfo(name, "", "ann", "ann", new MIMEType("x-cmap", "x-storable"));
		// the map takes its info's resource id, and the info caches the map, before the map is
		// stored
		map.setIdToNewId(mapInfo.getResourceId());
		map.setResourceInfoRef(mapInfo);
		mapInfo.cacheResourceRef(map);
		save(map, mapInfo, folderId);
		return mapInfo;
	}

	/** Tools > Validate links on what the Views window has selected, Search and fix: the report */
	private static String validateLinks() throws Exception
	{
		return validateLinks("Search and fix");
	}

	/** Tools > Validate links on what the Views window has selected, then the button given: the report */
	private static String validateLinks(String how) throws Exception
	{
		// the item is polled until enabled, which depends on what the Views window has selected
		click(waitFor(() -> item("Tools", "Validate links...").isEnabled() ? item("Tools", "Validate links...") : null));
		AbstractButton choice = waitFor(() -> {
			Window w = window("Validate links");
			return w == null ? null : button(w, how);
		});
		// the option pane clears its value when it is told it was shown: the click comes after that
		onEdt(() -> {});
		click(choice);
		JDialog done = waitFor(() -> (JDialog) window("Link validation"));
		// the report is read from the first text area if the dialog has one, otherwise from its
		// labels, one per line
		return all(done, javax.swing.JTextArea.class).isEmpty() ? text(done) : all(done, javax.swing.JTextArea.class).get(0).getText();
	}

	/** closes the windows of broken links that earlier runs left open */
	private static void closeBrokenLinks() throws Exception
	{
		for (Frame f : Frame.getFrames())
			if ("Broken links".equals(f.getTitle()))
				onEdt(() -> f.dispose());
	}

	/** stores the file or map at the top of My Cmaps, through the resource manager */
	private static void save(Object what, ResourceInfo ri) throws Exception
	{
		save(what, ri, fetcher().getLocalInfo().getResourceId());
	}

	/** stores the file or map in the folder, through the resource manager */
	private static void save(Object what, ResourceInfo ri, ObjectId folderId) throws Exception
	{
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		ResourceInfo local = fetcher().getLocalInfo();
		// a URL is stored as the file it points at; anything else is cast to Resource, so any
		// other type throws ClassCastException
		SaveResourceEvt evt = what instanceof URL
			? new SaveResourceEvt(m, local.getCachedServerId(), folderId, ri, "guest", "guest", (URL) what, null)
			: new SaveResourceEvt(m, local.getCachedServerId(), folderId, ri, "guest", "guest", (Resource) what, null);
		SaveResourceRepEvt rep = (SaveResourceRepEvt) post(evt, new SaveResourceRepEvt());
		// a failed save is rethrown, so the test stops at the save and not at a later wait
		if (rep._exception != null)
			throw rep._exception;
	}

	private static String text(Container c)
	{
		StringBuffer sb = new StringBuffer();
		for (javax.swing.JLabel l : all(c, javax.swing.JLabel.class))
			sb.append(l.getText()).append('\n');
		return sb.toString();
	}

	private static void write(String name, String text) throws Exception
	{
		FileWriter w = new FileWriter(new File(home, name));
		w.write(text);
		w.close();
	}

	/** the resource of this name in the top of My Cmaps, or null */
	private static ResourceInfo info(String name) throws Exception
	{
		FolderFetcher fetcher = fetcher();
		ResourceInfo local = fetcher.getLocalInfo();
		// only the top folder's contents are listed, so resources in subfolders are not found; the
		// first resource with the name wins
		Vector toc = fetcher.getFolderTOC(local.getCachedServerId(), local.getCachedProjectId(), "guest", "guest", null);
		for (Object o : toc)
			if (name.equals(((ResourceInfo) o).getResourceName()))
				return (ResourceInfo) o;
		return null;
	}

	/** a double-click on the resource of this name in the Views window */
	private static void open(String name) throws Exception
	{
		// the one-second pause lets the tree settle after the selection before the node's bounds
		// are read
		select(name);
		Thread.sleep(1000);
		java.awt.Rectangle r = new java.awt.Rectangle();
		onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				if (name.equals(root.getChildAt(i).toString())) {
					TreePath path = new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath());
					tree.scrollPathToVisible(path);
					// if no child has the name, r stays empty and the click goes to the tree's
					// corner
					r.setBounds(tree.getPathBounds(path));
				}
		});
		// the double-click given to the tree itself: a window that an earlier test
		// left over the Views window would take the robot's
		onEdt(() -> tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 2, false, java.awt.event.MouseEvent.BUTTON1)));
	}

	/** selects the resource of this name at the top of My Cmaps, once Refresh shows it */
	private static void select(String name) throws Exception
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		selectRoot();
		// Refresh reloads the top folder so that a resource stored since the last reload shows
		click(button(views, "Refresh"));
		// the folder may reload after the selection and replace the node: selected again until it stays
		waitFor(() -> {
			DefaultMutableTreeNode node = null;
			for (int i = 0; i < root.getChildCount(); i++)
				if (name.equals(root.getChildAt(i).toString()))
					node = (DefaultMutableTreeNode) root.getChildAt(i);
			// compared by identity: a reloaded folder holds new node objects, so a selection of
			// the old node no longer counts
			if (node != null && tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() == node)
				return "";
			if (node != null) {
				TreePath path = new TreePath(node.getPath());
				onEdt(() -> tree.setSelectionPath(path));
			}
			Thread.sleep(500);
			return null;
		});
	}

	private static void selectRoot() throws Exception
	{
		onEdt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) tree.getModel().getRoot()).getPath())));
	}

	/** shows the place given in the dialog's chooser, then picks the entry of this name */
	private static void pick(JDialog dlg, String place, String name) throws Exception
	{
		// every button whose tool tip names the place is clicked
		for (AbstractButton b : all(dlg, AbstractButton.class))
			if (place.equals(b.getToolTipText()))
				onEdt(() -> b.doClick());
		JList list = all(dlg, JList.class).get(0);
		// waits until the place's listing holds a FolderEntry with this name, then selects it on
		// the event thread
		waitFor(() -> entry(list, name) >= 0 ? "" : null);
		onEdt(() -> list.setSelectedIndex(entry(list, name)));
	}

	private static int entry(JList list, String name)
	{
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i) instanceof FolderEntry
				&& name.equals(((FolderEntry) list.getModel().getElementAt(i)).getName()))
				return i;
		return -1;
	}

	private static boolean inBuild(String className)
	{
		try {
			// the class is loaded without being initialised, only to learn whether it is there
			Class.forName(className, false, ResourcesInViewsTest.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException x) {
			return false;
		}
	}

	private static void click(AbstractButton b) throws Exception
	{
		assertNotNull(b);
		// the button's text is the failure message, so a greyed-out item is named when the test
		// fails
		assertTrue(b.getText(), b.isEnabled());
		// invokeLater, so a modal dialog opened by the click cannot block the test thread
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	private static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	private static AbstractButton item(String menu, String text)
	{
		return item(views, menu, text);
	}

	/**
	 * only the direct items of the named menu are searched, not those of its submenus; null
	 * entries are skipped
	 */
	private static AbstractButton item(JFrame frame, String menu, String text)
	{
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (menu.equals(bar.getMenu(i).getText()))
				for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
					if (bar.getMenu(i).getItem(j) != null && text.equals(bar.getMenu(i).getItem(j).getText()))
						return bar.getMenu(i).getItem(j);
		return null;
	}

	private static Frame frame(String title)
	{
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return f;
		return null;
	}

	/** the map windows, oldest first */
	private static List<Frame> untitled()
	{
		List<Frame> maps = new ArrayList<>();
		// numbering stops at the first missing title, so if Untitled 1 is closed the later windows
		// are not listed
		for (int i = 1; frame("Untitled " + i) != null; i++)
			maps.add(frame("Untitled " + i));
		return maps;
	}

	private static Window window(String title)
	{
		// the cast holds because the other window method checks for a JDialog before it tests the
		// predicate
		return window(w -> title.equals(((JDialog) w).getTitle()));
	}

	private static Window window(java.util.function.Predicate<Window> which)
	{
		// only dialogs that are both showing and active count, so a dialog behind another one is
		// not found
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && w.isActive() && which.test(w))
				return w;
		return null;
	}

	private static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			// a menu's items are not among its components, so they are added apart; only its own
			// items, not those of its submenus
			if (child instanceof JMenu)
				for (Component sub : ((JMenu) child).getMenuComponents())
					if (type.isInstance(sub))
						found.add(type.cast(sub));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static void onEdt(Runnable r) throws Exception
	{
		// waits for the code to finish; must be called from a thread other than the event thread
		SwingUtilities.invokeAndWait(r);
	}

	/** polls until the value is not null, for at most a minute */
	private static <T> T waitFor(Callable<T> value) throws Exception
	{
		// 600 tries, 100 ms apart, make the minute
		for (int i = 0; i < 600; i++) {
			T t = value.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
