package nlk.cmap;

import static org.junit.Assert.assertEquals;

import core.base.Core;
import core.base.CoreImp;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;

import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map editor driven with the mouse and keys, in a map window opened the way File > New Cmap
 * of the Views window opens it. Until the Views window is in the build, its window and popup
 * types are registered here and its selected folder is the top one.
 */
public class MapEditorTest
{
	static final String[] MODULES = { "nlk.basic.BasicMod", "nlk.profile.ProfileMod", "nlk.locale.LocaleMod",
		"nlk.resourceManager.ResourceManagerMod", "nlk.placeManager.PlaceManagerMod",
		"nlk.resourceViewerFactory.ResourceViewerFactoryMod", "nlk.cmap.CMapRenderMod", "nlk.cmap.CMapViewerMod",
		"nlk.cmap.CMapEditMod", "nlk.styleSheets.StyleSheetMod" };

	static CMapComponent cmc;
	static Robot robot;

	/** The Views window's type, registered only while the real window is not in the build. */
	public static class ViewsWndType extends CoreWnd
	{
		public ViewsWndType(Core core) { super(core); }
		public static String getStaticWndType() { return "FolderBrowserWnd"; }
		public String getContainerType() { return "FolderBrowserWnd"; }
	}

	@BeforeClass
	public static void openNewMap() throws Exception
	{
		Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
		File home = Files.createTempDirectory("mapeditor").toFile();
		System.setProperty("user.home", home.getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
		CoreImp core = new CoreImp();
		core.setAppSettings(settings);
		for (String m : MODULES)
			core.addModuleClass(Class.forName(m));
		core.addCoreWndClass(CMapWnd.class);
		core.addCoreWndClass(ViewsWndType.class);
		core.finalizeWndClassRegistration();
		core.registerPopupType("FolderBrowserWndPopup");
		core.instantiateModules();
		final Module basic = core.getModule("nlk.basic.BasicMod");
		core.registerForModuleEvt(basic, new GetSelectedViewNodeEvt(), new Object() {
			public void answer(GetSelectedViewNodeEvt e) throws Exception {
				GetSelectedViewNodeRepEvt r = new GetSelectedViewNodeRepEvt(basic);
				r._folderId = r._serverId = r._resourceId = new ObjectId("0");
				r._isFolder = true;
				e.reply(r);
			}
		}, "answer", 17);
		((CMapEditMod) core.getModule("nlk.cmap.CMapEditMod"))
			.handleFBMenuItemChosenEvents(new MenuItemChosenEvt("File/NewMap", null));
		for (int i = 0; i < 300 && cmc == null; i++)
		{
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "Untitled 1".equals(f.getTitle()))
					cmc = find(f);
		}
		robot = new Robot();
		robot.setAutoDelay(60);
	}

	@Test
	public void conceptsTheirTextAndALinkDrawnWithMouseAndKeys() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		robot.mouseMove(p.x + 200, p.y + 150);
		for (int i = 0; i < 2; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.delay(1500);
		for (int key : new int[] { KeyEvent.VK_R, KeyEvent.VK_A, KeyEvent.VK_I, KeyEvent.VK_X, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_N })
		{
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		robot.mouseMove(p.x + 400, p.y + 350);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1000);
		assertEquals("[rain]", labels().toString());

		// a second concept, then a drag from the first one's mini bar to it links them
		addConcept(p.x + 200, p.y + 300, KeyEvent.VK_S);
		click(p.x + 200, p.y + 150);
		Point bar = new Point();
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = cmc.miniBarBounds();
			bar.setLocation(r.x + r.width / 2, r.y + r.height / 2);
		});
		robot.mouseMove(p.x + bar.x, p.y + bar.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int y = bar.y; y < 300; y += 20)
			robot.mouseMove(p.x + 200, p.y + y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1500);
		// concept, linking phrase, concept: two connections
		int connections = 0, phrases = 0;
		for (Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
		{
			Object ge = en.nextElement();
			connections += ge instanceof nlk.base.GraphicalConnection ? 1 : 0;
			phrases += ge instanceof nlk.base.GraphicalLinkingPhrase ? 1 : 0;
		}
		assertEquals(2, connections);
		assertEquals(1, phrases);
		assertEquals(2, labels().size());
	}

	@Test
	public void selectAllDeleteAndUndoWithKeys() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 400, p.y + 100, KeyEvent.VK_T);
		int before = count();
		click(p.x + 500, p.y + 350);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		keys(KeyEvent.VK_DELETE);
		robot.delay(1000);
		assertEquals(0, count());
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		robot.delay(1000);
		assertEquals(before, count());
	}

	/** Presses the keys together, then releases them. */
	static void keys(int... codes)
	{
		for (int k : codes)
			robot.keyPress(k);
		for (int i = codes.length - 1; i >= 0; i--)
			robot.keyRelease(codes[i]);
	}

	static int count() throws Exception
	{
		int[] n = { 0 };
		SwingUtilities.invokeAndWait(() -> {
			for (Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements(); en.nextElement())
				n[0]++;
		});
		return n[0];
	}

	static void addConcept(int x, int y, int key)
	{
		robot.mouseMove(x, y);
		for (int i = 0; i < 2; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.delay(1500);
		robot.keyPress(key);
		robot.keyRelease(key);
		click(x + 200, y + 150);
	}

	static void click(int x, int y)
	{
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1000);
	}

	static List<String> labels() throws Exception
	{
		List<String> found = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
			{
				Object ge = en.nextElement();
				if (ge instanceof GraphicalConcept)
					found.add(((GraphicalConcept) ge).getNodeLabel());
			}
		});
		return found;
	}

	static CMapComponent find(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof CMapComponent)
				return (CMapComponent) child;
			if (child instanceof Container && find((Container) child) != null)
				return find((Container) child);
		}
		return null;
	}
}
