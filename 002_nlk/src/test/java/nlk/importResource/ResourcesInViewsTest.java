package nlk.importResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import core.base.CoreImp;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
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
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.basic.Main;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program started as a user starts it, in a fresh home folder: files and a web address added
 * to My Cmaps from the Views window, opened in their viewers, and the links of a map validated.
 */
public class ResourcesInViewsTest
{
	static File home;
	static JFrame views;
	static JTree tree;

	@BeforeClass
	public static void start() throws Exception
	{
		for (String c : new String[] { "nlk.folderBrowser.FolderBrowserMod", "nlk.resourceManager.ResourceManagerMod" })
			Assume.assumeTrue(c, inBuild(c));
		home = Files.createTempDirectory("resources").toFile();
		System.setProperty("user.home", home.getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		Assume.assumeTrue(settings.getWorkingDirectory().startsWith(home.getPath()));
		settings.put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
		// the files the user adds, on the desktop the add dialog opens at
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", new File(home, "photo.jpg"));
		write("notes.txt", "Plants need light.");
		write("paper.pdf", "%PDF-1.1\n%%EOF\n");
		write("page.html", "<html><body>Botany</body></html>");
		write("clip.mov", "moov");
		Thread main = new Thread(() -> {
			try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
		});
		main.setDaemon(true);
		main.start();
		views = waitFor(() -> (JFrame) frame("Views"));
		tree = waitFor(() -> {
			for (JTree t : all(views, JTree.class))
				if ("My Cmaps".equals(t.getModel().getRoot().toString()) && t.isShowing() && t.getShowsRootHandles())
					return t;
			return null;
		});
	}

	@Test
	public void addStoresFilesWithTheirTypeAndIconAndOpenShowsThemInTheirViewers() throws Exception
	{
		String[][] kinds = { { "photo.jpg", "image/jpeg" }, { "notes.txt", "text/plain" }, { "paper.pdf", "application/pdf" },
			{ "page.html", "text/html" }, { "clip.mov", "video/quicktime" } };
		for (String[] kind : kinds) {
			selectRoot();
			click(item("File", "Add..."));
			JDialog add = waitFor(() -> (JDialog) window("Add Resources"));
			pick(add, "Desktop", kind[0]);
			click(button(add, "Add"));
			// the properties of the new resource, as the file gives them
			JDialog props = waitFor(() -> (JDialog) window(w -> button(w, "OK") != null && w != add));
			click(button(props, "OK"));
			waitFor(() -> info(kind[0].substring(0, kind[0].indexOf('.'))));
		}
		for (String[] kind : kinds) {
			ResourceInfo ri = info(kind[0].substring(0, kind[0].indexOf('.')));
			assertEquals(kind[1], ri.getResourceMIMETypeRef().toString());
			assertNotNull(IconMapper.getResourceIcon(ri));
		}

		// Open shows the text and the image in viewer windows of their own
		open("notes");
		JFrame text = waitFor(() -> (JFrame) frame("notes"));
		assertEquals("Plants need light.", all(text, JTextArea.class).get(0).getText());
		open("photo");
		JFrame image = waitFor(() -> (JFrame) frame("photo"));
		assertEquals(1, all(image, ImageViewerComponent.class).size());
	}

	@Test
	public void externalLinkIsStoredAsAnAliasThatOpensItsTarget() throws Exception
	{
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
	public void resourcesOfAConceptAreLinkedFromMyCmaps() throws Exception
	{
		write("glossary.txt", "Leaf: where food is made.");
		save(new File(home, "glossary.txt").toURI().toURL(), new ResourceInfo("glossary", "", "ann", "ann", new MIMEType("text", "plain")));
		ResourceInfo glossary = waitFor(() -> info("glossary"));
		ResourceInfo local = fetcher().getLocalInfo();
		// as the map editor asks for the resources of a concept (Edit > Resources)
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		EventSynchronizer sync = new EventSynchronizer(CoreImp.getCore(), m);
		sync.addEventToPost(new AddResourcesEvt(m, new Vector(), local.getCachedServerId(), local.getCachedProjectId(), true, true, true, null));
		sync.addExpectedReplyEvent(new AddResourcesRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(60);
		Thread asked = new Thread(() -> {
			try { sync.go(0, 17); } catch (Exception x) { x.printStackTrace(); }
		});
		asked.start();
		JDialog dlg = waitFor(() -> (JDialog) window("Edit Resource Links"));
		pick(dlg, "My Cmaps", "glossary");
		click(button(dlg, "Add to List"));
		javax.swing.JTable table = all(dlg, javax.swing.JTable.class).get(0);
		waitFor(() -> table.getRowCount() == 1 ? "" : null);
		click(button(dlg, "Update"));
		asked.join(60000);
		Vector linked = ((AddResourcesRepEvt) sync.getReplyEvent())._resourceIdentities;
		assertEquals(1, linked.size());
		ResourceLink rl = ((ResourceIdentity) linked.get(0))._link;
		assertEquals("glossary", rl.getResourceName());
		assertEquals(glossary.getResourceId(), rl.getResourceReferenceRef().getResourceId());
	}

	@Test
	public void preferencesHaveTheNetworkPage() throws Exception
	{
		click(item("Edit", "Preferences..."));
		JDialog prefs = waitFor(() -> (JDialog) window("Preferences"));
		javax.swing.JTabbedPane tabs = all(prefs, javax.swing.JTabbedPane.class).get(0);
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
			all(dlg, JTextField.class).get(1).setText("www.example.org/botany");
		});
		click(button(dlg, "OK"));
		ResourceInfo ri = waitFor(() -> info("Botany"));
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
			ObjectId sid = local.getCachedServerId(), pid = local.getCachedProjectId();
			write("rules.txt", "Water every day.");
			save(new File(home, "rules.txt").toURI().toURL(), new ResourceInfo("rules", "", "ann", "ann", new MIMEType("text", "plain")));
			File url = SysUtils.createTempURLFile("Garden", "http://127.0.0.1:" + web.getAddress().getPort() + "/garden.html");
			save(url.toURI().toURL(), new ResourceInfo("Garden", "", "ann", "ann", new MIMEType("text", "x-url")));
			ResourceInfo garden = waitFor(() -> info("Garden"));

			// a map whose concept links to "rules" where it no longer is, and to the web page
			ConceptMap map = new ConceptMap();
			new GraphicalConceptMap(map);
			Concept plants = new Concept("plants");
			map.addConceptRef(plants);
			ResourceGroup rg = new ResourceGroup();
			rg.setNodeRef(plants);
			plants.addResourceGroupRef(rg);
			ResourceLink moved = new ResourceLink(new ResourceReference(sid, pid, new ObjectId()), "rules", "",
				"rules", new MIMEType("text", "plain"), new Vector());
			rg.addResourceLinkRef(moved);
			rg.addResourceLinkRef(new ResourceLink(new ResourceReference(sid, pid, garden.getResourceId()), "Garden", "",
				"Garden", new MIMEType("text", "x-url"), new Vector()));
			ResourceInfo mapInfo = new ResourceInfo("Plants", "", "ann", "ann", new MIMEType("x-cmap", "x-storable"));
			map.setIdToNewId(mapInfo.getResourceId());
			map.setResourceInfoRef(mapInfo);
			mapInfo.cacheResourceRef(map);
			save(map, mapInfo);
			try {
				fetcher().getResourceReader(sid, pid, mapInfo.getResourceId()).readResource();
			} catch (Exception x) {
				// the store must give back the maps it keeps
				Assume.assumeNoException(x);
			}

			select("Plants");
			click(waitFor(() -> item("Tools", "Validate links...").isEnabled() ? item("Tools", "Validate links...") : null));
			click(waitFor(() -> {
				Window w = window("Validate links");
				return w == null ? null : button(w, "Search and fix");
			}));
			JDialog done = waitFor(() -> (JDialog) window("Link validation"));
			String report = all(done, javax.swing.JTextArea.class).isEmpty() ? text(done) : all(done, javax.swing.JTextArea.class).get(0).getText();
			assertTrue(report, report.contains("Links fixed: 1"));
			assertTrue(report, report.contains("Broken links left: 1"));
			click(button(done, "OK"));
			// the web page is left for the user, in the window of broken links
			JFrame broken = waitFor(() -> (JFrame) frame("Broken links"));
			javax.swing.JTable table = all(broken, javax.swing.JTable.class).get(0);
			assertEquals(1, table.getRowCount());
			assertEquals("Garden", table.getValueAt(0, 2));
			// the saved map points at where "rules" is now
			ResourceInfo rules = info("rules");
			ConceptMap saved = (ConceptMap) fetcher().getResourceReader(sid, pid, mapInfo.getResourceId()).readResource();
			Concept c = (Concept) saved.getConceptRefs().nextElement();
			ResourceGroup group = (ResourceGroup) c.getResourceGroupRefs().nextElement();
			boolean fixed = false;
			for (java.util.Enumeration e = group.getResourceLinkRefs(); e.hasMoreElements();) {
				ResourceLink rl = (ResourceLink) e.nextElement();
				fixed |= "rules".equals(rl.getResourceName()) && rules.getResourceId().equals(rl.getResourceReferenceRef().getResourceId());
			}
			assertTrue(fixed);
		} finally {
			web.stop(0);
		}
	}

	// ------------------------------------------------------------------------

	private static FolderFetcher fetcher() throws Exception
	{
		return new FolderFetcher(CoreImp.getCore(), CoreImp.getCore().getModule("nlk.basic.BasicMod"));
	}

	/** stores the file or map at the top of My Cmaps, through the resource manager */
	private static void save(Object what, ResourceInfo ri) throws Exception
	{
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		ResourceInfo local = fetcher().getLocalInfo();
		SaveResourceEvt evt = what instanceof URL
			? new SaveResourceEvt(m, local.getCachedServerId(), local.getResourceId(), ri, "guest", "guest", (URL) what, null)
			: new SaveResourceEvt(m, local.getCachedServerId(), local.getResourceId(), ri, "guest", "guest", (Resource) what, null);
		EventSynchronizer sync = new EventSynchronizer(CoreImp.getCore(), m);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(new SaveResourceRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		SaveResourceRepEvt rep = (SaveResourceRepEvt) sync.getReplyEvent();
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
		Vector toc = fetcher.getFolderTOC(local.getCachedServerId(), local.getCachedProjectId(), "guest", "guest", null);
		for (Object o : toc)
			if (name.equals(((ResourceInfo) o).getResourceName()))
				return (ResourceInfo) o;
		return null;
	}

	private static void open(String name) throws Exception
	{
		select(name);
		click(button(views, "Open"));
	}

	/** selects the resource of this name at the top of My Cmaps, once Refresh shows it */
	private static void select(String name) throws Exception
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		selectRoot();
		click(button(views, "Refresh"));
		DefaultMutableTreeNode node = waitFor(() -> {
			for (int i = 0; i < root.getChildCount(); i++)
				if (name.equals(root.getChildAt(i).toString()))
					return (DefaultMutableTreeNode) root.getChildAt(i);
			return null;
		});
		onEdt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
	}

	private static void selectRoot() throws Exception
	{
		onEdt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) tree.getModel().getRoot()).getPath())));
	}

	/** shows the place given in the dialog's chooser, then picks the entry of this name */
	private static void pick(JDialog dlg, String place, String name) throws Exception
	{
		for (AbstractButton b : all(dlg, AbstractButton.class))
			if (place.equals(b.getToolTipText()))
				onEdt(() -> b.doClick());
		JList list = all(dlg, JList.class).get(0);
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
			Class.forName(className, false, ResourcesInViewsTest.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException x) {
			return false;
		}
	}

	private static void click(AbstractButton b) throws Exception
	{
		assertNotNull(b);
		assertTrue(b.getText(), b.isEnabled());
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
		JMenuBar bar = views.getJMenuBar();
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

	private static Window window(String title)
	{
		return window(w -> title.equals(((JDialog) w).getTitle()));
	}

	private static Window window(java.util.function.Predicate<Window> which)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && which.test(w))
				return w;
		return null;
	}

	private static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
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

	private static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** polls until the value is not null, for at most a minute */
	private static <T> T waitFor(Callable<T> value) throws Exception
	{
		for (int i = 0; i < 600; i++) {
			T t = value.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
