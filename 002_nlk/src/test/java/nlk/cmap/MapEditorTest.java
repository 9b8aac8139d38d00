package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreImp;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.EventSynchronizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * The map editor driven with the mouse and keys, in a map window opened the way File > New Cmap
 * of the Views window opens it. Until the Views window is in the build, its window and popup
 * types are registered here and its selected folder is the top of My Cmaps.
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
		final ResourceInfo myCmaps = new FolderFetcher(core, basic).getLocalInfo();
		core.registerForModuleEvt(basic, new GetSelectedViewNodeEvt(), new Object() {
			public void answer(GetSelectedViewNodeEvt e) throws Exception {
				GetSelectedViewNodeRepEvt r = new GetSelectedViewNodeRepEvt(basic);
				r._serverId = myCmaps.getCachedServerId();
				r._folderId = r._resourceId = myCmaps.getResourceId();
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
		clear();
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

	@Test
	public void controlPointsReverseAndNewConceptFromThePopups() throws Exception
	{
		Point p = aLinkedToB();
		GraphicalConnection c = connectionFrom("a");

		// a control point where the connection was right-clicked, then one between it and "a"
		Point mid = onScreen(c, 0.5);
		popup(mid.x, mid.y, "Add Control Point");
		assertEquals(1, controlPoints(c).size());
		Point quarter = onScreen(c, 0.25);
		popup(quarter.x, quarter.y, "Add Control Point");
		List<ExtPoint> two = controlPoints(c);
		assertEquals(2, two.size());
		assertEquals(quarter.y - p.y, two.get(0).y, 2);

		// the one right-clicked goes, the other stays
		popup(quarter.x, quarter.y, "Remove Control Point");
		assertEquals(Arrays.asList(two.get(1)), controlPoints(c));

		popup(mid.x, mid.y, "Reverse Connection");
		assertEquals("a", c.getSecondGraphicalNodeRef().getNodeLabel());
		assertTrue(c.getFirstGraphicalNodeRef() instanceof GraphicalLinkingPhrase);

		popup(p.x + 500, p.y + 250, "New Concept");
		assertEquals(3, labels().size());
	}

	@Test
	public void selectLassoCutCopyPasteUndoAndRedoFromTheEditMenu() throws Exception
	{
		Point p = aLinkedToB();
		String[][] kinds = { { "Select Concepts", "[Concept, Concept]" }, { "Select Linking Phrases", "[LinkingPhrase]" },
			{ "Select Connections", "[Connection, Connection]" }, { "Select All", "[Concept, Concept, Connection, Connection, LinkingPhrase]" } };
		for (String[] kind : kinds)
		{
			click(p.x + 600, p.y + 450);
			menu("Edit", kind[0]);
			assertEquals(kind[0], kind[1], selected());
		}

		// a lasso drawn round "a" selects it alone
		click(p.x + 600, p.y + 450);
		menu("Edit", "Lasso Selection");
		robot.mouseMove(p.x + 240, p.y + 100);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 24; i++)
			robot.mouseMove(p.x + 200 + (int) (40 * Math.cos(i * Math.PI / 12)), p.y + 100 + (int) (40 * Math.sin(i * Math.PI / 12)));
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1000);
		menu("Edit", "Lasso Selection");
		assertEquals("[Concept]", selected());

		menu("Edit", "Copy");
		click(p.x + 500, p.y + 250);
		menu("Edit", "Paste");
		assertEquals("[a, a, b]", sortedLabels());
		menu("Edit", "Undo");
		assertEquals("[a, b]", sortedLabels());
		menu("Edit", "Redo");
		assertEquals("[a, a, b]", sortedLabels());

		// cutting the concepts takes their connections along; undo and redo, then paste them back
		click(p.x + 600, p.y + 450);
		menu("Edit", "Select Concepts");
		menu("Edit", "Cut");
		assertEquals(1, count());
		menu("Edit", "Undo");
		assertEquals(6, count());
		menu("Edit", "Redo");
		assertEquals(1, count());
		menu("Edit", "Paste");
		assertEquals("[a, a, b]", sortedLabels());
	}

	@Test
	public void stylePaletteChangeCaseAndDefaultStylesFromTheFormatMenu() throws Exception
	{
		clear();
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 150, p.y + 100, KeyEvent.VK_A);
		addConcept(p.x + 150, p.y + 350, KeyEvent.VK_B);
		link(p.x + 150, p.y + 100, p.x + 150, p.y + 350);
		GraphicalConcept a = concept("a"), b = concept("b");
		Callable<Object> onlyA = () -> {
			List<Object> s = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> s.addAll(Collections.list(cmc.getSelectedGraphicalEntitys())));
			return s.equals(Arrays.asList(a));
		};
		assertEquals(true, clickUntil(p.x + 150, p.y + 100, true, onlyA));
		Window palette = stylePalette();
		try
		{
			palette(palette, a, b);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> palette.setVisible(false));
		}

		click(p.x + 150, p.y + 350);
		menu("Format", "Change Case", "UPPERCASE");
		assertEquals("[B, a]", sortedLabels());

		// defaults that came with the map give way to the program's own
		StyleSheet defaults = cmc.getGraphicalConceptMapRef().getStyleSheet();
		defaults.put(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE, Integer.valueOf(30));
		menu("Format", "Reset Default Styles");
		assertEquals(12, defaults.get(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE));
	}

	/** The palette's tabs, used on the concepts a and b and the connection from a. */
	private static void palette(Window palette, GraphicalConcept a, GraphicalConcept b) throws Exception
	{
		Point p = cmc.getLocationOnScreen();

		// the font tab (a failed run may have left another one shown) shows the selection's size;
		// a size typed there goes to the selection
		tab(palette, "Font");
		JComboBox size = (JComboBox) tipped(palette, "Font size");
		assertEquals("12", size.getSelectedItem());
		Point s = size.getLocationOnScreen();
		Component editor = size.getEditor().getEditorComponent();
		for (int i = 0; i < 3 && !editor.isFocusOwner(); i++)
			click(s.x + 10, s.y + size.getHeight() / 2);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		keys(KeyEvent.VK_2);
		keys(KeyEvent.VK_0);
		keys(KeyEvent.VK_ENTER);
		robot.delay(1000);
		assertEquals(20, awaitValue(20, () -> style(a, "text.font.size")));
		assertEquals("12", clickUntil(p.x + 150, p.y + 350, "12", () -> size.getSelectedItem()));
		assertEquals("20", clickUntil(p.x + 150, p.y + 100, "20", () -> size.getSelectedItem()));
		press(tipped(palette, "Bold"));
		assertEquals(Font.BOLD, awaitValue(Font.BOLD, () -> style(a, "text.font.style")));

		// object tab: fill colour and shape
		tab(palette, "Object");
		Object before = style(a, "background.color");
		press(tipped(palette, "Fill colour"));
		chooseColour();
		assertNotEquals(before, awaitChange(before, () -> style(a, "background.color")));
		press(tipped(palette, "Shape"));
		choose(2);
		assertEquals(3, awaitValue(3, () -> style(a, "border.shape")));
		assertEquals(2, style(b, "border.shape"));

		// line tab: the connection's thickness
		GraphicalConnection c = connectionFrom("a");
		Point on = onScreen(c, 0.5);
		click(on.x, on.y);
		tab(palette, "Line");
		press(tipped(palette, "Line thickness"));
		choose(3);
		assertEquals(4, awaitValue(4, () -> style(c, "line.thickness")));

		// map tab: the map's background colour
		click(p.x + 600, p.y + 450);
		tab(palette, "Cmap");
		String mapColour = "nlk.base.graphicalconceptmap.background.color";
		Callable<Object> map = () -> cmc.getGraphicalConceptMapRef().getStyleSheet().get(mapColour);
		before = map.call();
		Object after = before;
		for (int i = 0; i < 3 && java.util.Objects.equals(before, after); i++) // the click on the map may still be on its way
		{
			click(p.x + 600, p.y + 450);
			press(tipped(palette, "Background colour"));
			chooseColour();
			after = awaitChange(before, map);
		}
		assertNotEquals(before, after);
	}

	@Test
	public void backgroundImageAddedRepositionedChangedAndRemoved() throws Exception
	{
		clear();
		store("meadow", Color.GREEN);
		store("sky", Color.BLUE);
		Point p = cmc.getLocationOnScreen();
		StyleSheet map = cmc.getGraphicalConceptMapRef().getStyleSheet();
		String bg = "nlk.base.graphicalconceptmap.background.bitmap";
		menu("Format", "Background", "Add");
		openFromMyCmaps("meadow");
		assertEquals(Color.GREEN.getRGB(), awaitValue(Color.GREEN.getRGB(), () -> map.get(bg) == null ? null : colourOf(map.get(bg))));
		assertEquals(60, map.get(bg + ".x2"));

		// dragged by 100, 50 and accepted from the popup
		menu("Format", "Background", "Reposition");
		robot.mouseMove(p.x + 20, p.y + 20);
		robot.mouseMove(p.x + 30, p.y + 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(p.x + 30 + i * 10, p.y + 20 + i * 5);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		popup(p.x + 300, p.y + 300, "Accept Position");
		assertEquals(Arrays.asList(100, 50, 160, 90),
			Arrays.asList(map.get(bg + ".x1"), map.get(bg + ".y1"), map.get(bg + ".x2"), map.get(bg + ".y2")));

		menu("Format", "Background", "Change");
		openFromMyCmaps("sky");
		assertEquals(Color.BLUE.getRGB(), awaitValue(Color.BLUE.getRGB(), () -> map.get(bg) == null ? null : colourOf(map.get(bg))));

		menu("Format", "Background", "Remove");
		assertNull(map.get(bg));
		assertEquals(1, map.get(bg + ".draw_mode"));
	}

	@Test
	public void backgroundImageDialogOfThePaletteCancelledLeavesTheMap() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		StyleSheet map = cmc.getGraphicalConceptMapRef().getStyleSheet();
		String mode = "nlk.base.graphicalconceptmap.background.bitmap.draw_mode";
		map.put(mode, Integer.valueOf(1)); // as a removed image leaves it
		click(p.x + 600, p.y + 450);
		Window palette = stylePalette();
		try
		{
			tab(palette, "Cmap");
			press(tipped(palette, "Set background image"));
			pressUntilClosed(placed(showing("OpenDialog")), "Cancel");
			robot.delay(1000);
			assertEquals(1, map.get(mode));
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> palette.setVisible(false));
		}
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

	/** Selects everything with the keys and deletes it. */
	static void clear() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		click(p.x + 700, p.y + 470);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		keys(KeyEvent.VK_DELETE);
		robot.delay(1000);
	}

	/** Clears the map, then draws concept "a" linked to "b" below it; the map's place on the screen. */
	static Point aLinkedToB() throws Exception
	{
		clear();
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 200, p.y + 100, KeyEvent.VK_A);
		addConcept(p.x + 200, p.y + 400, KeyEvent.VK_B);
		link(p.x + 200, p.y + 100, p.x + 200, p.y + 400);
		return p;
	}

	/** Drags from the mini bar of the concept at (x1, y1) to the one at (x2, y2). */
	static void link(int x1, int y1, int x2, int y2) throws Exception
	{
		Point bar = new Point();
		for (int i = 0; i < 5 && bar.x == 0; i++) // a click can go by unselected while the map is busy
		{
			click(x1, y1);
			SwingUtilities.invokeAndWait(() -> {
				java.awt.Rectangle r = cmc.miniBarBounds();
				Point c = cmc.getLocationOnScreen();
				if (r != null)
					bar.setLocation(c.x + r.x + r.width / 2, c.y + r.y + r.height / 2);
			});
		}
		robot.mouseMove(bar.x, bar.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(bar.x + (x2 - bar.x) * i / 10, bar.y + (y2 - bar.y) * i / 10);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1500);
		click(x2 + 400, y2 + 50);
	}

	/** Right-clicks there and chooses the item of the popup that opens. */
	static void popup(int x, int y, String item) throws Exception
	{
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		robot.delay(1000);
		JPopupMenu menu = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (JPopupMenu m : all(w, JPopupMenu.class))
					if (m.isShowing())
						return m;
			return null;
		});
		for (JMenuItem mi : all(menu, JMenuItem.class))
			if (item.equals(mi.getText()))
				press(mi);
	}

	/** Opens the menus of the map window's menu bar along the path and chooses its last item. */
	static void menu(String... path) throws Exception
	{
		JMenuBar bar = ((javax.swing.JFrame) SwingUtilities.getWindowAncestor(cmc)).getJMenuBar();
		MenuElement at = bar;
		for (String name : path)
			for (MenuElement e : (at instanceof JMenu ? ((JMenu) at).getPopupMenu() : at).getSubElements())
				if (e instanceof JMenuItem && ((JMenuItem) e).getText().startsWith(name))
				{
					press((JMenuItem) e);
					at = e;
					break;
				}
	}

	/** Presses the mouse button on the middle of the component. */
	static void press(Component c) throws Exception
	{
		Point s = c.getLocationOnScreen();
		click(s.x + c.getWidth() / 2, s.y + c.getHeight() / 2);
	}

	/** Chooses the item of the popup shown by one of the palette's picker buttons. */
	static void choose(int index) throws Exception
	{
		JPopupMenu menu = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (JPopupMenu m : all(w, JPopupMenu.class))
					if (m.isShowing())
						return m;
			return null;
		});
		press(menu.getComponent(index));
	}

	/** Picks a swatch of the colour chooser that is open and presses its OK. */
	static void chooseColour() throws Exception
	{
		JColorChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (JColorChooser c : all(w, JColorChooser.class))
					if (c.isShowing())
						return c;
			return null;
		});
		Window dialog = SwingUtilities.getWindowAncestor(chooser);
		waitFor(() -> dialog.isFocused() ? dialog : null); // a click before the dialog is up goes to the window below
		placed(dialog);
		Component swatches = all(chooser, JPanel.class).stream().filter(c -> c.getClass().getName().contains("MainSwatchPanel")).findFirst().get();
		Color first = chooser.getColor();
		for (int i = 0; i < 3 && first.equals(chooser.getColor()); i++)
		{
			Point w = swatches.getLocationOnScreen();
			click(w.x + 40, w.y + 30);
		}
		pressUntilClosed(dialog, "OK");
	}

	/** Waits for the showing window of that class. */
	static Window showing(String simpleName) throws Exception
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getSimpleName().equals(simpleName))
					return w;
			return null;
		});
	}

	/** Opens the style palette (Format > Style Palette) over the map's window. */
	static Window stylePalette() throws Exception
	{
		menu("Format", "Style Palette");
		Window palette = showing("StylePalette");
		// without a window manager, the place the program gives the packed palette (centred on the map's window) can go
		// back to 0,0 (seen), where it covers concept a
		SwingUtilities.invokeAndWait(() -> palette.setLocationRelativeTo(SwingUtilities.getWindowAncestor(cmc)));
		return placed(palette);
	}

	/**
	 * Puts the window on the screen where it says it is: without a window manager a window shown
	 * off the event thread may be drawn at another place than its bounds tell (the bounds of a colour chooser
	 * shown from the palette were seen at 0,0 while it was drawn at 7,48).
	 */
	static Window placed(Window w) throws Exception
	{
		Point at = w.getLocation();
		SwingUtilities.invokeAndWait(() -> w.setLocation(at.x + 1, at.y));
		robot.delay(200);
		SwingUtilities.invokeAndWait(() -> w.setLocation(at));
		robot.delay(500);
		return w;
	}

	/** Shows the palette's tab of that title. */
	static void tab(Window palette, String title) throws Exception
	{
		JTabbedPane tabs = all(palette, JTabbedPane.class).get(0);
		int i = tabs.indexOfTab(title);
		for (int k = 0; k < 3 && tabs.getSelectedIndex() != i; k++) // a window shown again may not take the first click
		{
			java.awt.Rectangle r = tabs.getBoundsAt(i);
			Point s = tabs.getLocationOnScreen();
			click(s.x + r.x + r.width / 2, s.y + r.y + r.height / 2);
		}
	}

	/** The component with that tool tip. */
	static JComponent tipped(Container c, String tip)
	{
		for (JComponent j : all(c, JComponent.class))
			if (tip.equals(j.getToolTipText()) && j.isShowing())
				return j;
		return null;
	}

	/** The style, as the map draws it, named by its short name. */
	static Object style(GraphicalEntity ge, String name) throws Exception
	{
		Object[] v = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			String type = ge.getClass().getName().toLowerCase();
			v[0] = cmc.getDrawingContext().get(type + "." + name, ge.getStyleSheet());
		});
		return v[0];
	}

	static List<ExtPoint> controlPoints(GraphicalConnection c)
	{
		return Collections.list(c.getControlPointRefs());
	}

	/** The point on the screen at that share of the way along the connection's straight line. */
	static Point onScreen(GraphicalConnection c, double share) throws Exception
	{
		Point at = new Point();
		SwingUtilities.invokeAndWait(() -> {
			Vector pts = c.getAllCtrlPts(cmc.getDrawingContext(), null);
			java.awt.geom.Point2D a = (java.awt.geom.Point2D) pts.firstElement(), b = (java.awt.geom.Point2D) pts.lastElement();
			Point m = cmc.MapToComponent(new Point((int) Math.round(a.getX() + (b.getX() - a.getX()) * share),
				(int) Math.round(a.getY() + (b.getY() - a.getY()) * share)));
			Point s = cmc.getLocationOnScreen();
			at.setLocation(s.x + m.x, s.y + m.y);
		});
		return at;
	}

	static GraphicalConnection connectionFrom(String label) throws Exception
	{
		for (Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
		{
			Object ge = en.nextElement();
			if (ge instanceof GraphicalConnection && label.equals(((GraphicalConnection) ge).getFirstGraphicalNodeRef().getNodeLabel()))
				return (GraphicalConnection) ge;
		}
		return null;
	}

	static GraphicalConcept concept(String label) throws Exception
	{
		for (Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
		{
			Object ge = en.nextElement();
			if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getNodeLabel()))
				return (GraphicalConcept) ge;
		}
		return null;
	}

	/** The kinds of the selected entities, sorted. */
	static String selected() throws Exception
	{
		List<String> kinds = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Enumeration en = cmc.getSelectedGraphicalEntitys(); en.hasMoreElements();)
				kinds.add(en.nextElement().getClass().getSimpleName().replace("Graphical", ""));
		});
		Collections.sort(kinds);
		return kinds.toString();
	}

	static String sortedLabels() throws Exception
	{
		List<String> l = labels();
		Collections.sort(l);
		return l.toString();
	}

	/** Stores a small image of that colour at the top of My Cmaps, as an imported file is kept. */
	static void store(String name, Color colour) throws Exception
	{
		File f = File.createTempFile(name, ".png");
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 60, 40);
		ImageIO.write(img, "png", f);
		Core core = CoreImp.getCore();
		Module m = core.getModule("nlk.basic.BasicMod");
		ResourceInfo local = new FolderFetcher(core, m).getLocalInfo();
		EventSynchronizer sync = new EventSynchronizer(core, m);
		sync.addEventToPost(new SaveResourceEvt(m, local.getCachedServerId(), local.getResourceId(),
			new ResourceInfo(name, "", "ann", "ann", new MIMEType("image", "png")), "guest", "guest", f.toURI().toURL(), null));
		sync.addExpectedReplyEvent(new SaveResourceRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
	}

	/** Chooses the resource of that name in the open dialog that shows My Cmaps, and OK. */
	static void openFromMyCmaps(String name) throws Exception
	{
		Window dlg = placed(showing("OpenDialog"));
		JList list = all(dlg, JList.class).get(0);
		Integer at = waitFor(() -> { // the folder's entries come from its server after the dialog shows
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (name.equals(((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)).getText()))
					return i;
			return null;
		});
		java.awt.Rectangle r = list.getCellBounds(at, at);
		for (int i = 0; i < 3 && list.getSelectedIndex() != at; i++)
		{
			Point s = list.getLocationOnScreen();
			click(s.x + r.x + 10, s.y + r.y + r.height / 2);
		}
		pressUntilClosed(dlg, "OK");
	}

	/** Presses the button of that text until its window closes. */
	static void pressUntilClosed(Window w, String text) throws Exception
	{
		for (int i = 0; i < 3 && w.isShowing(); i++)
			for (JButton b : all(w, JButton.class))
				if (text.equals(b.getText()) && b.isShowing())
					press(b);
	}

	@Rule
	public TestRule onceMore = onceMore();

	/** Runs a failed test once more: the desktop may have lost one of its clicks or keys. */
	public static TestRule onceMore()
	{
		return (base, description) -> new Statement() {
			public void evaluate() throws Throwable
			{
				try
				{
					base.evaluate();
				}
				catch (org.junit.internal.AssumptionViolatedException skipped)
				{
					throw skipped;
				}
				catch (Throwable failed)
				{
					failed.printStackTrace();
					base.evaluate();
				}
			}
		};
	}

	/** Closes the dialogs and menus a failed step left open, so that the next test finds the map window free. */
	@After
	public void closeWhatIsLeftOpen() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog)
					w.setVisible(false);
		});
	}

	/** The colour in the middle of the icon. */
	static int colourOf(Object icon)
	{
		Icon i = (Icon) icon;
		BufferedImage img = new BufferedImage(i.getIconWidth(), i.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		i.paintIcon(null, img.getGraphics(), 0, 0);
		return img.getRGB(i.getIconWidth() / 2, i.getIconHeight() / 2);
	}

	/** The value, once it equals the one expected or after ten seconds. */
	static Object awaitValue(Object expected, Callable<Object> what) throws Exception
	{
		Object v = what.call();
		for (int i = 0; i < 100 && !expected.equals(v); i++, v = what.call())
			Thread.sleep(100);
		return v;
	}

	/** Clicks there until the value is the one expected (a click can go by while the map is busy); the value. */
	static Object clickUntil(int x, int y, Object expected, Callable<Object> what) throws Exception
	{
		Object v = null;
		for (int i = 0; i < 3 && !expected.equals(v); i++)
		{
			click(x, y);
			v = awaitValue(expected, what);
		}
		return v;
	}

	/** The value, once it differs from the one before or after ten seconds. */
	static Object awaitChange(Object before, Callable<Object> what) throws Exception
	{
		Object v = what.call();
		for (int i = 0; i < 100 && (v == null ? before == null : v.equals(before)); i++, v = what.call())
			Thread.sleep(100);
		return v;
	}

	static <T> T waitFor(Callable<T> what) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			T t = what.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		return null;
	}

	static <T> List<T> all(Container c, Class<T> kind)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (kind.isInstance(child))
				found.add(kind.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, kind));
		}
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
