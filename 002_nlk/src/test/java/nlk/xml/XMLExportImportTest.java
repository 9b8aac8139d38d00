package nlk.xml;

import static org.junit.Assert.assertEquals;

import core.base.CoreImp;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.xcm.XCMConceptMapMarshaller;
import nlk.util.xml.xtm.XTMConceptMapMarshaller;

import org.junit.Assume;
import org.junit.Test;

/**
 * Job 3: a map exported to an XML file, as XCM and as XTM with the handler XMLMod's export gives
 * the marshallers, comes back through XMLMod's import (XTM tried first, then XCM) with the same
 * concepts and propositions.
 */
public class XMLExportImportTest
{
	@Test
	public void mapExportedAsXcmAndXtmImportsBackEqual() throws Exception
	{
		ConceptMap cmap = plantsNeedWater();
		File dir = Files.createTempDirectory("xml").toFile();
		XMLMod mod = new XMLMod();
		for (boolean xtm : new boolean[] { false, true }) {
			File f = new File(dir, xtm ? "plants-xtm.xml" : "plants-xcm.xml");
			XMLResourceHandler h = new XMLResourceHandler(null, mod, f.getParent(), f.getName(), xtm);
			ConceptMapMarshaller cmm = xtm ? new XTMConceptMapMarshaller(h) : new XCMConceptMapMarshaller(h);
			FileOutputStream fos = new FileOutputStream(f);
			cmm.marshall(cmap, fos);
			fos.close();
			ConceptMap back = mod.loadMapFromFile(f);
			assertEquals(f.getName(), propositions(cmap), propositions(back));
			assertEquals(2, back.getNumConcepts());
			assertEquals(1, back.getNumLinkingPhrases());
		}
	}

	/**
	 * File > Import > Cmap from XML... in the Views window shows the file's map in a map window;
	 * saved from there into My Cmaps it is stored equal; File > Export Cmap As > Cmap as XML...
	 * there, as XTM, writes the same map again.
	 */
	@Test
	public void xmlFileImportedFromViewsWindowAndExportedFromMapWindow() throws Exception
	{
		ConceptMap cmap = plantsNeedWater();
		File f = writeXcm(cmap, "plants.xml");
		JFrame views = startProgram();
		CMapComponent cmc = importIntoMapWindow(views, f);
		assertEquals(propositions(cmap), propositions(cmc.getGraphicalConceptMapRef().getConceptMapRef()));
		assertEquals(2, cmc.getGraphicalConceptMapRef().getConceptMapRef().getNumConcepts());

		JFrame wnd = (JFrame) SwingUtilities.getWindowAncestor(cmc);
		JMenuItem save = menuItem(wnd.getJMenuBar(), "File", "Save Cmap As...");
		SwingUtilities.invokeLater(() -> save.doClick());
		JDialog dlg = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w.isActive() && "Save Cmap As".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			find(dlg, javax.swing.JTextField.class).setText("imported");
			dlg.getRootPane().getDefaultButton().doClick();
		});
		waitFor(() -> "imported".equals(wnd.getTitle()) ? "" : null);
		ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		Module m = CoreImp.getCore().getModule("nlk.basic.BasicMod");
		ResourceReader stored = ((GetResourceReaderRepEvt) post(new GetResourceReaderEvt(m, ri.getCachedServerId(),
			ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", null), new GetResourceReaderRepEvt()))._resourceReader;
		assertEquals(propositions(cmap), propositions((ConceptMap) stored.readResource()));

		JMenuItem export = menuItem(wnd.getJMenuBar(), "File", "Export Cmap As", "Cmap as XML...");
		SwingUtilities.invokeLater(() -> export.doClick());
		JFileChooser fc = chooser();
		File xtm = new File(f.getParent(), "again.xml");
		SwingUtilities.invokeAndWait(() -> {
			for (javax.swing.filechooser.FileFilter ff : fc.getChoosableFileFilters())
				if (ff.getDescription().startsWith("XTM"))
					fc.setFileFilter(ff);
			fc.setSelectedFile(xtm);
			fc.approveSelection();
		});
		closeMessage(); // XTM keeps no layout
		closeMessage(); // done
		assertEquals(propositions(cmap), propositions(new XMLMod().loadMapFromFile(xtm)));
	}

	/** Posts the event through the program's core; gives back the reply. */
	public static ModuleEvt post(ModuleEvt evt, ModuleEvt reply) throws Exception
	{
		EventSynchronizer sync = new EventSynchronizer(CoreImp.getCore(), CoreImp.getCore().getModule("nlk.basic.BasicMod"));
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(reply);
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		return sync.getReplyEvent();
	}

	/** Closes the next message shown. */
	public static void closeMessage() throws Exception
	{
		JDialog d = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w.isActive() && find((JDialog) w, javax.swing.JOptionPane.class) != null)
					return (JDialog) w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> d.dispose());
		waitFor(() -> d.isShowing() ? null : "");
	}

	/** The map in an XCM file of this name in a new folder. */
	public static File writeXcm(ConceptMap cmap, String name) throws Exception
	{
		File f = new File(Files.createTempDirectory("xml").toFile(), name);
		FileOutputStream fos = new FileOutputStream(f);
		new XCMConceptMapMarshaller(new XMLResourceHandler(null, new XMLMod(), f.getParent(), f.getName(), false)).marshall(cmap, fos);
		fos.close();
		return f;
	}

	/** concepts "plants" and "water" joined by "need" */
	public static ConceptMap plantsNeedWater() throws Exception
	{
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		Node plants = add(cmap, gcm, new Concept("plants"), 50);
		Node need = add(cmap, gcm, new LinkingPhrase("need"), 150);
		Node water = add(cmap, gcm, new Concept("water"), 250);
		connect(cmap, gcm, plants, need);
		connect(cmap, gcm, need, water);
		return cmap;
	}

	static JFrame views;

	/**
	 * Starts the program as a user does, in a fresh home folder, once in this JVM; gives back its
	 * Views window.
	 */
	public static synchronized JFrame startProgram() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		if (views != null)
			return views;
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		CMapSettings.getCMapSettings().put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
		Thread main = new Thread(() -> {
			try { nlk.basic.Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
		});
		main.setDaemon(true);
		main.start();
		// the start returns once every module has started
		main.join(120000);
		JFrame v = waitFor(() -> {
			for (Frame fr : Frame.getFrames())
				if (fr.isShowing() && "Views".equals(fr.getTitle()))
					return (JFrame) fr;
			return null;
		});
		return views = v;
	}

	/** Imports the XML file from the Views window, choosing it in the file dialog; gives back the map shown. */
	public static CMapComponent importIntoMapWindow(JFrame views, File f) throws Exception
	{
		JMenuItem item = waitFor(() -> menuItem(views.getJMenuBar(), "File", "Import", "Cmap from XML..."));
		SwingUtilities.invokeLater(() -> item.doClick());
		JFileChooser fc = chooser();
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		String name = f.getName().substring(0, f.getName().lastIndexOf('.'));
		return waitFor(() -> {
			for (Frame fr : Frame.getFrames()) {
				CMapComponent c = fr.isShowing() && fr.getTitle().contains(name) ? find(fr, CMapComponent.class) : null;
				if (c != null && c.getGraphicalConceptMapRef() != null)
					return c;
			}
			return null;
		});
	}

	/**
	 * The file dialog that shows next, once it has the focus: a modal dialog that the program shows
	 * off the event thread and that is closed as soon as it shows may stay open with its caller
	 * blocked.
	 */
	public static JFileChooser chooser() throws Exception
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w.isActive() && find((JDialog) w, JFileChooser.class) != null)
					return find((JDialog) w, JFileChooser.class);
			return null;
		});
	}

	/** The menu item at the end of the path of texts, or null. */
	public static JMenuItem menuItem(MenuElement m, String... path)
	{
		for (MenuElement e : m.getSubElements()) {
			if (e instanceof JMenuItem && !path[0].equals(((JMenuItem) e).getText()))
				continue;
			if (!(e instanceof JMenuItem))
				return menuItem(e, path);
			return path.length == 1 ? (JMenuItem) e : menuItem(e, java.util.Arrays.copyOfRange(path, 1, path.length));
		}
		return null;
	}

	public static <T> T find(Container c, Class<T> type)
	{
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Polls until the value is not null, for at most a minute. */
	public static <T> T waitFor(Callable<T> value) throws Exception
	{
		for (int i = 0; i < 600; i++) {
			T t = value.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static Node add(ConceptMap cmap, GraphicalConceptMap gcm, Node n, int x) throws Exception
	{
		GraphicalNode gn;
		if (n instanceof Concept) {
			cmap.addConceptRef((Concept) n);
			gn = new GraphicalConcept((Concept) n);
		} else {
			cmap.addLinkingPhraseRef((LinkingPhrase) n);
			gn = new GraphicalLinkingPhrase((LinkingPhrase) n);
		}
		gn.setX(x);
		gn.setY(50);
		gn.setGraphicalConceptMapRef(gcm);
		n.addGraphicalRepRef(gcm, gn);
		return n;
	}

	private static void connect(ConceptMap cmap, GraphicalConceptMap gcm, Node from, Node to) throws Exception
	{
		Connection c = new Connection(from, to, cmap);
		cmap.addConnectionRef(c);
		from.addOutgoingConnectionRef(c);
		to.addIncomingConnectionRef(c);
		GraphicalConnection gc = new GraphicalConnection(c);
		gc.setFirstGraphicalNodeRef((GraphicalNode) from.getSelectedGraphicalRepRef());
		gc.setSecondGraphicalNodeRef((GraphicalNode) to.getSelectedGraphicalRepRef());
		c.addGraphicalRepRef(gcm, gc);
	}

	/** "concept linking-phrase concept" for each proposition, sorted. */
	public static TreeSet<String> propositions(ConceptMap cmap)
	{
		TreeSet<String> res = new TreeSet<>();
		for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();) {
			LinkingPhrase lp = (LinkingPhrase) e.nextElement();
			for (Enumeration in = lp.getIncomingConnectionRefs(); in.hasMoreElements();)
				for (Enumeration out = lp.getOutgoingConnectionRefs(); out.hasMoreElements();)
					res.add(((Connection) in.nextElement()).getFirstNodeRef().getLabel() + " " + lp.getLabel() + " "
						+ ((Connection) out.nextElement()).getSecondNodeRef().getLabel());
		}
		return res;
	}
}
