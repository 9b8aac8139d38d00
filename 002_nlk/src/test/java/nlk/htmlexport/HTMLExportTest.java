package nlk.htmlexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.base.CoreImp;
import core.base.Module;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.ClientWriter;
import nlk.resio.RawClient;
import nlk.resio.StorageAndServersTest;
import nlk.resio.WriteToken;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.xml.XMLExportImportTest;

import org.junit.Test;

/**
 * Job 1: a map exported as a web page, in the steps HTMLExportMgr takes for each map of a folder:
 * its JPEG image, its image map, its meta tags and the HTML page that joins them.
 */
public class HTMLExportTest
{
	@Test
	public void mapBecomesPageWithImageAndImageMap() throws Exception
	{
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		String[] labels = { "plants", "water" };
		for (int i = 0; i < labels.length; i++) {
			Concept c = new Concept(labels[i]);
			cmap.addConceptRef(c);
			GraphicalConcept g = new GraphicalConcept(c);
			g.setX(50 + 200 * i);
			g.setY(40 + 100 * i);
			g.setGraphicalConceptMapRef(gcm);
			c.addGraphicalRepRef(gcm, g);
		}
		ResourceInfo info = new ResourceInfo(cmap, "Plants", "", "", "", new MIMEType("x-cmap", "x-storable"));
		info.setNewResourceId(new ObjectId());
		cmap.setResourceInfoRef(info);
		CMapComponent cmc = new CMapComponent(gcm);
		cmc.setSize(400, 300);
		File dir = Files.createTempDirectory("web").toFile();

		HTMLExportMod mod = new HTMLExportMod();
		HTMLExportMod._i18n = new core.util.I18N("nlk.htmlexport.encodings.Resources");
		HTMLJob job = new HTMLJob(cmc);
		job.defaultExportDirectory = dir.getPath();
		mod.writeJPEG(job, cmc);
		mod.getImageMap(job, cmc);
		mod.getHtmlMetaTags(job);
		assertTrue(mod.writeHTML(job));

		assertTrue(ImageIO.read(new File(dir, "Plants.jpg")).getWidth() == 400);
		String page = new String(Files.readAllBytes(new File(dir, "Plants.html").toPath()), "ISO-8859-1");
		assertTrue(page, page.contains("<img USEMAP=\"#Plants\"") && page.contains("SRC=\"Plants.jpg\""));
		assertTrue(page, page.contains("<map name=\"Plants\">") && page.contains("function popUpEvt"));
		assertTrue(page, page.contains("KEYWORDS") && page.contains("plants") && page.contains("water"));
		// a page that can't be written, in a folder that is not there, is not taken as written
		job.fileName = new File(dir, "gone" + File.separator + "Plants").getPath();
		assertFalse(mod.writeHTML(job));
	}

	/**
	 * File > Export Folder as Web Page... in the Views window, with a folder of My Cmaps selected
	 * that holds a map: the map's page and image are written to the directory chosen.
	 */
	@Test
	public void folderExportedFromViewsWindow() throws Exception
	{
		JFrame views = XMLExportImportTest.startProgram();
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		ResourceInfo local = new FolderFetcher(CoreImp.getCore(), m).getLocalInfo();
		ResourceInfo folder = ((CreateFolderRepEvt) XMLExportImportTest.post(new CreateFolderEvt(m, local.getCachedServerId(),
			local.getResourceId(), "Biology", "", "ann", "ann", null, "guest", "guest", null), new CreateFolderRepEvt()))._resourceInfo;
		ConceptMap cmap = XMLExportImportTest.plantsNeedWater();
		ResourceInfo ri = new ResourceInfo(cmap, "Plants", "", "ann", "ann", new MIMEType("x-cmap", "x-storable"));
		cmap.setResourceInfoRef(ri);
		SaveResourceRepEvt saved = (SaveResourceRepEvt) XMLExportImportTest.post(new SaveResourceEvt(m, folder.getCachedServerId(),
			folder.getResourceId(), ri, "guest", "guest", cmap, null), new SaveResourceRepEvt());
		assertTrue(String.valueOf(saved._exception), saved._exception == null);

		JTree tree = XMLExportImportTest.waitFor(() -> {
			JTree t = XMLExportImportTest.find(views, JTree.class);
			return t != null && t.isShowing() && "My Cmaps".equals(t.getModel().getRoot().toString()) ? t : null;
		});
		DefaultMutableTreeNode biology = XMLExportImportTest.waitFor(() -> {
			Object root = tree.getModel().getRoot();
			for (int i = 0; i < tree.getModel().getChildCount(root); i++)
				if ("Biology".equals(tree.getModel().getChild(root, i).toString()))
					return (DefaultMutableTreeNode) tree.getModel().getChild(root, i);
			SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
			JMenuItem refresh = XMLExportImportTest.menuItem(views.getJMenuBar(), "View", "Refresh");
			if (refresh != null)
				SwingUtilities.invokeAndWait(() -> refresh.doClick());
			Thread.sleep(500);
			return null;
		});
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(biology.getPath())));
		JMenuItem export = XMLExportImportTest.waitFor(() -> {
			JMenuItem i = XMLExportImportTest.menuItem(views.getJMenuBar(), "File", "Export Folder as Web Page...");
			return i != null && i.isEnabled() ? i : null;
		});
		SwingUtilities.invokeLater(() -> export.doClick());
		File dir = Files.createTempDirectory("webfolder").toFile();
		JFileChooser fc = XMLExportImportTest.chooser();
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(dir);
			fc.approveSelection();
		});
		File html = new File(dir, "Plants.html");
		XMLExportImportTest.waitFor(() -> html.exists() && new File(dir, "Plants.jpg").exists() ? "" : null);
		Thread.sleep(1000);
		String page = new String(Files.readAllBytes(html.toPath()), "ISO-8859-1");
		assertTrue(page, page.contains("<map name=\"Plants\">") && page.contains("water"));
	}

	/** File > Export > Web Page... in a map window: the page and image under the name chosen. */
	@Test
	public void mapWindowExportsWebPage() throws Exception
	{
		File f = XMLExportImportTest.writeXcm(XMLExportImportTest.plantsNeedWater(), "cycle.xml");
		CMapComponent cmc = XMLExportImportTest.importIntoMapWindow(XMLExportImportTest.startProgram(), f);
		JFrame wnd = (JFrame) SwingUtilities.getWindowAncestor(cmc);
		JMenuItem export = XMLExportImportTest.menuItem(wnd.getJMenuBar(), "File", "Export Cmap As", "Web Page...");
		SwingUtilities.invokeLater(() -> export.doClick());
		JFileChooser fc = XMLExportImportTest.chooser();
		File dir = Files.createTempDirectory("webmap").toFile();
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(new File(dir, "water.html"));
			fc.approveSelection();
		});
		XMLExportImportTest.closeMessage(); // the export is done
		assertTrue(ImageIO.read(new File(dir, "water.jpg")) != null);
		String page = new String(Files.readAllBytes(new File(dir, "water.html").toPath()), "ISO-8859-1");
		assertTrue(page, page.contains("SRC=\"water.jpg\"") && page.contains("plants need water"));
	}

	/**
	 * File > View Web Page in the window of a map kept on the resource server: the web browser
	 * (the "mozilla" on the path; in the tests src/test/bin/mozilla, which records its
	 * arguments) is asked for the map's page on the server's web port. With a second server map
	 * open, the first window, activated again, shows its own Web Page field and View again, its
	 * other toolbar items where they were.
	 */
	@Test
	public void viewWebPageOfServerMapOpensItInBrowser() throws Exception
	{
		File log = new File("target/browser.log");
		log.delete();
		Process server = StorageAndServersTest.startResourceServer();
		try {
			XMLExportImportTest.startProgram();
			CMapSettings settings = CMapSettings.getCMapSettings();
			// the resource server as a place of the program, as found over SLP
			Hashtable properties = new Hashtable();
			properties.put("webserverPortNumber", "8001");
			ServerId sid = new ServerId("53:RESOURCESERVER:1");
			ServerList.getServerList().put(sid, new ServerInfo("Resource Server", "Resource Server", "127.0.0.1", "127.0.0.1",
				4447, sid.toString(), new Vector(), "cmapV3", properties), false);
			// maps saved by the server's administrator in its top folder
			settings.putTransient("userInfo", new UserInfo("Admin", "", "", "admin", "admin"));
			RawClient client = new RawClient(settings);
			ObjectId root = client.getRootFolderId(sid, "guest", "guest", null, null);
			String name = "Plants " + System.currentTimeMillis();
			HTMLExportMod mod = (HTMLExportMod) CoreImp.getCore().getModule("nlk.htmlexport.HTMLExportMod");
			ObjectId id = saveAndOpen(client, sid, root, name);
			JFrame wnd = mapWindow(name);
			JToolBar bar = XMLExportImportTest.waitFor(() -> webPageIn(mod, wnd, id) ? (JToolBar) mod._tURL.getParent() : null);
			List<Component> items = Arrays.asList(bar.getComponents());
			ObjectId other = saveAndOpen(client, sid, root, name + " too");
			JFrame otherWnd = mapWindow(name + " too");
			XMLExportImportTest.waitFor(() -> webPageIn(mod, otherWnd, other) ? "" : null);

			SwingUtilities.invokeAndWait(() -> wnd.toFront());
			Point p = XMLExportImportTest.find(wnd, CMapComponent.class).getLocationOnScreen();
			Robot robot = new Robot();
			robot.mouseMove(p.x + 300, p.y + 250);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			XMLExportImportTest.waitFor(() -> webPageIn(mod, wnd, id) ? "" : null);
			assertEquals(items, Arrays.asList(bar.getComponents()));
			JMenuItem view = XMLExportImportTest.waitFor(() -> {
				JMenuItem i = XMLExportImportTest.menuItem(wnd.getJMenuBar(), "File", "View Web Page");
				return i != null && i.isEnabled() ? i : null;
			});
			SwingUtilities.invokeLater(() -> view.doClick());
			String url = XMLExportImportTest.waitFor(() -> log.exists() ? new String(Files.readAllBytes(log.toPath())) : null);
			assertTrue(url, url.contains("http://127.0.0.1:8001/servlet/SBReadResourceServlet?rid=" + id + "&partName=htmltext"));
		} finally {
			server.destroy();
		}
	}

	/** Saves a map of that name into the server's folder and opens it in a map window, as the Views window opens a resource: its id. */
	static ObjectId saveAndOpen(RawClient client, ServerId sid, ObjectId root, String name) throws Exception
	{
		ConceptMap cmap = XMLExportImportTest.plantsNeedWater();
		ResourceInfo ri = new ResourceInfo(cmap, name, "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		cmap.setResourceInfoRef(ri);
		WriteToken token = client.beginWritingResource(sid, root, ri, "guest", "guest", null, null);
		new ClientWriter(token, sid, "cmap", "x-cmap/x-storable", ri).writeResource(cmap);
		ResourceInfo saved = client.doneWritingResource(sid, token, new Hashtable());
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(m);
		show.resReader = ((GetResourceReaderRepEvt) XMLExportImportTest.post(new GetResourceReaderEvt(m, sid, root, saved.getResourceId(),
			"guest", "guest", null), new GetResourceReaderRepEvt()))._resourceReader;
		show.viewHints = "FolderBrowser";
		CoreImp.getCore().postModuleEvt(show);
		return saved.getResourceId();
	}

	static JFrame mapWindow(String name) throws Exception
	{
		return XMLExportImportTest.waitFor(() -> {
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals(name) && XMLExportImportTest.find(f, CMapComponent.class) != null)
					return (JFrame) f;
			return null;
		});
	}

	/** Whether the window's toolbar shows the Web Page field with the address of the map. */
	static boolean webPageIn(HTMLExportMod mod, JFrame wnd, ObjectId id) throws Exception
	{
		boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> shown[0] = SwingUtilities.getWindowAncestor(mod._tURL) == wnd
			&& mod._tURL.getText().contains("rid=" + id + "&partName=htmltext"));
		return shown[0];
	}
}
