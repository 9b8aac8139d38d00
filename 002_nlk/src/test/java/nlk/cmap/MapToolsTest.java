/*
 * Drives the running map editor with real mouse and key input from the shared robot, then checks
 * the map model behind it: layout, navigation box, find, merge, nested nodes, annotations,
 * comments and Back/Forward between map windows. The statically imported cmc is the map component
 * every helper reads, and some tests reassign it when they move to another window, so the tests
 * after them work on the window left in front. The program starts once for the class, and each
 * test clears the map and places concepts at offsets from cmc's screen corner. Readers such as
 * entities, positions and selectedAt copy model state on the event thread and return sorted
 * strings, so the checks compare plain text.
 */
package nlk.cmap;

import static nlk.cmap.MapEditorTest.addConcept;
import static nlk.cmap.MapEditorTest.all;
import static nlk.cmap.MapEditorTest.awaitChange;
import static nlk.cmap.MapEditorTest.clear;
import static nlk.cmap.MapEditorTest.click;
import static nlk.cmap.MapEditorTest.cmc;
import static nlk.cmap.MapEditorTest.find;
import static nlk.cmap.MapEditorTest.keys;
import static nlk.cmap.MapEditorTest.labels;
import static nlk.cmap.MapEditorTest.placed;
import static nlk.cmap.MapEditorTest.press;
import static nlk.cmap.MapEditorTest.robot;
import static nlk.cmap.MapEditorTest.sortedLabels;
import static nlk.cmap.MapEditorTest.tipped;
import static nlk.cmap.MapSaveExportTest.choose;
import static nlk.cmap.MapSaveExportTest.closeAndReopen;
import static nlk.cmap.MapSaveExportTest.dialog;
import static nlk.cmap.MapSaveExportTest.frame;
import static nlk.cmap.MapSaveExportTest.frameOf;
import static nlk.cmap.MapSaveExportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.PostItNote;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.basic.Main;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.navtool.CMapContextView;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.xml.XMLExportImportTest;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * The tools of the map window (autolayout, navigation tool, find, merge, nested nodes, annotations,
 * comments, history), used through its menus, mouse and keys in the program as a user starts it.
 */
public class MapToolsTest
{
	/** The program is started as a user starts it; the Views window opens the first map window. */
	@Rule
	public org.junit.rules.TestRule onceMore = MapEditorTest.onceMore();

	/**
	 * Starts the program once for the whole class; every test then works in the map window it
	 * opened.
	 */
	@BeforeClass
	public static void openNewMap() throws Exception
	{
		MapSaveExportTest.startProgram("maptools");
	}

	/** Each test starts from an empty map. */
	@Before
	public void emptyMap() throws Exception
	{
		// Clearing before each test rather than after means a test that failed halfway still
		// leaves the next one an empty map.
		clear();
	}

	@Test
	public void autolayoutFromTheFormatMenuMovesTheNodesAndUndoPutsThemBack() throws Exception
	{
		// The concepts stand far apart, so the layout has to move at least one of them and the
		// position strings must differ.
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		addConcept(p.x + 600, p.y + 120, KeyEvent.VK_B);
		addConcept(p.x + 300, p.y + 300, KeyEvent.VK_C);
		String before = positions();
		choose(frameOf(cmc), "Format", "Autolayout...");
		pressIn("Autolayout", "OK");
		assertNotEquals(before, positions());
		// the map is drawn anew: where b stood is blank now
		BufferedImage shot = robot.createScreenCapture(new Rectangle(p.x + 590, p.y + 110, 20, 20));
		// Every pixel of the 20x20 square around b's old place (offsets 590 to 610 and 110 to 130)
		// must be opaque white, so the old drawing was erased and not only the model changed.
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				assertEquals(0xffffffff, shot.getRGB(x, y));
		// The click on empty space gives the map the focus, so Ctrl+Z reaches its undo; the 1500
		// ms pause lets the undo finish before the positions are read.
		click(p.x + 700, p.y + 500);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		robot.delay(1500);
		assertEquals(before, positions());
	}

	@Test
	public void draggingTheNavigationToolsBoxScrollsTheMap() throws Exception
	{
		Window wnd = SwingUtilities.getWindowAncestor(cmc);
		// At 450x350 the map no longer fits in its window, so the navigation box has room to move;
		// 800x600 is put back at the end.
		SwingUtilities.invokeAndWait(() -> wnd.setSize(450, 350));
		robot.delay(1000);
		choose(frameOf(cmc), "Window", "Show Navigation Tool");
		Window nav = waitFor(() -> dialog("Cmap Navigation - " + frameOf(cmc).getTitle()));
		// without a window manager, the size the program gives the packed dialog off the event thread can be lost (seen: 14x14)
		SwingUtilities.invokeAndWait(() -> nav.setSize(Math.max(nav.getWidth(), 140), Math.max(nav.getHeight(), 140)));
		CMapContextView view = all(placed(nav), CMapContextView.class).get(0);
		Point q = view.getLocationOnScreen();
		// start holds the view position before any drag, so a drag that took effect can be told
		// from one that was lost.
		Point viewed = cmc.getContainingScrollPane().getViewport().getViewPosition(), start = viewed;
		for (int k = 0; k < 3 && viewed.equals(start); k++) // a drag can go by while the map is busy
		{
			robot.mouseMove(q.x + 10, q.y + 10);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// Ten steps of 4 pixels move the mouse 40 pixels right and down, so the box is dragged
			// in small moves rather than one jump.
			for (int i = 1; i <= 10; i++)
				robot.mouseMove(q.x + 10 + 4 * i, q.y + 10 + 4 * i);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			// If the view position read back still equals start, the loop tries the drag again, up
			// to three times in all.
			viewed = (Point) awaitChange(start, () -> cmc.getContainingScrollPane().getViewport().getViewPosition());
		}
		// The dialog is closed and the window size restored before the assertion, so a failure
		// still leaves later tests a normal window.
		SwingUtilities.invokeAndWait(() -> nav.dispatchEvent(new WindowEvent(nav, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> wnd.setSize(800, 600));
		robot.delay(1000);
		// The drag went right and down, so the view must have moved past 100 both ways.
		assertTrue(viewed.toString(), viewed.x > 100 && viewed.y > 100);
	}

	@Test
	public void findAllSelectsEveryMatchAndFindNextStepsThroughThem() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		addConcept(p.x + 300, p.y + 100, KeyEvent.VK_B);
		addConcept(p.x + 500, p.y + 100, KeyEvent.VK_A);
		click(p.x + 700, p.y + 500);
		// Ctrl+F opens the Find dialog with its field focused, so the next key types the search
		// text "a".
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_F);
		robot.delay(1500);
		keys(KeyEvent.VK_A);
		pressIn("Find", "Find All");
		// The expected label@x strings match the offsets where the two a concepts were placed,
		// sorted so that selection order does not matter.
		assertEquals("[a@100, a@500]", selectedAt());
		pressIn("Find", "Find Next");
		assertEquals("[a@500]", selectedAt());
		pressIn("Find", "Find Next");   // wraps round to the first
		assertEquals("[a@100]", selectedAt());
		pressIn("Find", "Cancel");
	}

	@Test
	public void mergeNodesJoinsTheConceptsOfTheSameLabel() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		addConcept(p.x + 300, p.y + 100, KeyEvent.VK_B);
		addConcept(p.x + 500, p.y + 100, KeyEvent.VK_A);
		// The click on empty space leaves nothing selected when Merge Nodes runs.
		click(p.x + 700, p.y + 500);
		choose(frameOf(cmc), "Tools", "Merge Nodes...");
		pressIn("Merge Nodes", "OK");
		// Two a concepts and one b become the labels a and b, so the two a's are now one node.
		assertEquals("[a, b]", sortedLabels());
	}

	@Test
	public void aNestedNodeOpensAndClosesWithItsButtonAndTakesANewConceptInside() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 200, p.y + 150, KeyEvent.VK_S);
		addConcept(p.x + 220, p.y + 170, KeyEvent.VK_U);
		// u goes into s, as the editor puts a concept made inside a nested node
		CMapAddNodeToBigNodeEvt nest = new CMapAddNodeToBigNodeEvt(Core.getInstance().getModule("nlk.cmap.CMapEditMod"));
		// The event carries the map component, the node to move (u) and the nested node that takes
		// it (s).
		nest._cmapComp = cmc;
		nest._ge = node("u");
		nest._geBigNode = node("s");
		Core.getInstance().postModuleEvt(nest);
		robot.delay(1000);
		// Right after nesting, s is closed and u is hidden inside it.
		assertEquals("[false, false]", "[" + node("s").isExpanded() + ", " + node("u").isVisible() + "]");
		clickButtonOf(node("s"));
		assertEquals("[true, true]", "[" + node("s").isExpanded() + ", " + node("u").isVisible() + "]");
		// a double-click inside the open nested node, off u, makes a concept in it
		Rectangle big = node("s").getBigNodeBounds(cmc.getDrawingContext());
		// The point lies 4 px inside the left edge and 5 px above the bottom of the open s. It is
		// converted from map to component coordinates, then offset by p to reach the screen.
		Point in = cmc.MapToComponent(new Point(big.x + 4, big.y + big.height - 5));
		robot.mouseMove(p.x + in.x, p.y + in.y);
		// Two press/release pairs with no pause between them make a double-click.
		for (int i = 0; i < 2; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.delay(1500);
		keys(KeyEvent.VK_X);
		// Clicking elsewhere ends the label edit, so the new node gets the label x.
		click(p.x + 600, p.y + 450);
		assertEquals("s", node("x").getNodeRef().getParentBigNodeRef().getLabel());
		clickButtonOf(node("s"));
		assertEquals("[false, false, false]", "[" + node("s").isExpanded() + ", " + node("u").isVisible() + ", " + node("x").isVisible() + "]");
	}

	static GraphicalNode node(String label) throws Exception
	{
		// With two nodes of one label, the first in the map's enumeration order is returned; null
		// if none matches.
		for (Object ge : entities())
			if (ge instanceof GraphicalNode && label.equals(((GraphicalNode) ge).getNodeLabel()))
				return (GraphicalNode) ge;
		return null;
	}

	/** Clicks the open/close button drawn at the side of a nested node. */
	static void clickButtonOf(GraphicalNode n) throws Exception
	{
		// getTrans for the drawing context gives a Hashtable whose BIG_NODE_BTN_BNDS entry is the
		// button's rectangle in map coordinates; its centre is converted and clicked.
		Rectangle r = (Rectangle) ((Hashtable) n.getTrans(cmc.getDrawingContext())).get(GraphicalNode.BIG_NODE_BTN_BNDS);
		Point b = cmc.MapToComponent(new Point(r.x + r.width / 2, r.y + r.height / 2));
		Point p = cmc.getLocationOnScreen();
		click(p.x + b.x, p.y + b.y);
	}

	@Test
	public void anAnnotationKeepsTheTextTypedIntoItsNoteAndItsAuthorAndIsSavedWithTheMap() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		PostItNote note = annotateConceptA();
		// The annotation's text is read from its entity in the model, not from the note window.
		AnnotateEntity ae = (AnnotateEntity) annotation().getEntityRef();
		assertEquals("hi", ae.getAnnotationText());
		assertEquals("Note by Ann Tester", ae.getAuthorText());
		note.dispose();
		// the note is stored with the map, in its own part, and read back with it
		saveAs("noted");
		closeAndReopen(frameOf(cmc), "noted");
		assertEquals("hi", ((AnnotateEntity) annotation().getEntityRef()).getAnnotationText());
	}

	/** Chooses Tools > Annotate on concept a and types "hi" into the note that opens. */
	static PostItNote annotateConceptA() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		// Clicking at (100, 100) selects concept a, so Annotate acts on it.
		click(p.x + 100, p.y + 100);
		choose(frameOf(cmc), "Tools", "Annotate");
		PostItNote note = waitFor(() -> shownNote());
		Rectangle b = placed(note).getBounds();
		// Clicking the middle of the note focuses its text, so the typed keys go into it.
		click(b.x + b.width / 2, b.y + b.height / 2);
		keys(KeyEvent.VK_H);
		keys(KeyEvent.VK_I);
		click(p.x + 600, p.y + 450);   // the note loses the focus: its text goes to the map
		return note;
	}

	static AnnotateGraphicalEntity annotation() throws Exception
	{
		// Returns the first annotation found, or null; the tests make only one per map.
		for (Object ge : entities())
			if (ge instanceof AnnotateGraphicalEntity)
				return (AnnotateGraphicalEntity) ge;
		return null;
	}

	static PostItNote shownNote()
	{
		// Hidden windows are skipped, so a note disposed earlier is not returned.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof PostItNote)
				return (PostItNote) w;
		return null;
	}

	@Test
	public void anAnnotationIsSeenOnTheMapOpensOnADoubleClickAndItsNoteCloses() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		PostItNote note = annotateConceptA();
		// the note's minimize button can be seen and pressed; the annotation stays on the map
		AbstractButton minimize = waitFor(() -> {
			// The first button with an icon that has been laid out (non-zero width) is taken as
			// the minimize button.
			for (AbstractButton b : all(placed(note), AbstractButton.class))
				if (b.getIcon() != null && b.getWidth() > 0)
					return b;
			return null;
		});
		assertTrue(minimize.getSize().toString(), minimize.getWidth() >= 12 && minimize.getHeight() >= 12);
		press(minimize);
		// waitFor stops on a non-null value, so this gives null while the note shows and "" once
		// it is gone.
		waitFor(() -> note.isShowing() ? null : "");
		AnnotateGraphicalEntity age = annotation();
		// BOUNDING_SHAPE holds the annotation's shape on the map; its bounds must be at least
		// 16x16 to be seen, and its centre is the double-click target.
		java.awt.geom.Rectangle2D r = ((java.awt.Shape) ((Hashtable) age.getTrans(cmc.getDrawingContext()))
				.get(AnnotateGraphicalEntity.BOUNDING_SHAPE)).getBounds2D();
		assertTrue(r.toString(), r.getWidth() >= 16 && r.getHeight() >= 16);
		Point at = cmc.MapToComponent(new Point((int) r.getCenterX(), (int) r.getCenterY()));
		robot.mouseMove(p.x + at.x, p.y + at.y);
		for (int i = 0; i < 2; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		PostItNote again = waitFor(() -> shownNote());
		List<AbstractButton> buttons = all(placed(again), AbstractButton.class);
		// The last button in the reopened note is pressed, and the test then waits until the note
		// is no longer showing.
		press(buttons.get(buttons.size() - 1));
		waitFor(() -> again.isShowing() ? null : "");
	}

	@Test
	public void anAnnotatedMapWithACommentExportedAsXcmIsImportedWithTheAnnotationInItsPlace() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		commentOnConceptA();
		annotateConceptA().dispose();
		AnnotateGraphicalEntity note = annotation();
		// The note's map position is kept to compare with the one read back after the import.
		String place = note.getX() + "," + note.getY();
		JMenuItem export = XMLExportImportTest.menuItem(((JFrame) frameOf(cmc)).getJMenuBar(), "File", "Export Cmap As", "Cmap as XML...");
		// invokeLater leaves the test thread free to find and fill the file chooser that the menu
		// item opens.
		SwingUtilities.invokeLater(() -> export.doClick());
		JFileChooser fc = XMLExportImportTest.chooser();
		// a name of its own: the window of an earlier try may still be open
		File xcm = new File(Files.createTempDirectory("xcm").toFile(), "noted" + System.nanoTime() + ".xml");
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(xcm);
			fc.approveSelection();
		});
		XMLExportImportTest.closeMessage(); // done
		// cmc now points at the map window the import opened, so the helpers and later tests read
		// that map.
		MapEditorTest.cmc = XMLExportImportTest.importIntoMapWindow((JFrame) frame("Views"), xcm);
		note = waitFor(() -> annotation());
		// Text and position are joined in one string, so a failure shows both.
		assertEquals("hi at " + place, ((AnnotateEntity) note.getEntityRef()).getAnnotationText() + " at " + note.getX() + "," + note.getY());
		assertEquals("[a]", sortedLabels());
	}

	/** Chooses Tools > Comment... on concept a and types "wet" there. */
	static void commentOnConceptA() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		click(p.x + 100, p.y + 100);
		choose(frameOf(cmc), "Tools", "Comment...");
		// The Comment dialog's first text area is clicked 20 px in and 10 px down to focus it
		// before typing.
		JTextArea shown = all(placed(waitFor(() -> dialog("Comment"))), JTextArea.class).get(0);
		Point t = shown.getLocationOnScreen();
		click(t.x + 20, t.y + 10);
		for (int k : new int[] { KeyEvent.VK_W, KeyEvent.VK_E, KeyEvent.VK_T })
			keys(k);
		pressIn("Comment", "OK");
	}

	@Test
	public void aCommentOnAConceptIsShownWhenTheMouseIsOverIt() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_A);
		commentOnConceptA();
		// The mouse moves away first and then back onto the concept, so its tooltip is asked for
		// anew.
		robot.mouseMove(p.x + 300, p.y + 300);
		robot.delay(500);
		robot.mouseMove(p.x + 101, p.y + 101);
		robot.delay(1000);
		assertEquals("<HTML> wet </HTML>", cmc.getToolTipText());
	}

	@Test
	public void backAndForwardBetweenTwoMapsOpenedFromTheViewsWindow() throws Exception
	{
		Point p = cmc.getLocationOnScreen();
		addConcept(p.x + 100, p.y + 100, KeyEvent.VK_O);
		saveAs("one");
		closeAndReopen(frameOf(cmc), "one");
		Frame one = frame("one");
		choose(frameOf(cmc), "File", "New Cmap");
		Frame two = waitFor(() -> frame("Untitled 2"));
		// The new window becomes cmc, so addConcept and saveAs act on map two.
		MapEditorTest.cmc = find(two);
		p = cmc.getLocationOnScreen();
		addConcept(p.x + 300, p.y + 300, KeyEvent.VK_T);
		saveAs("two");
		closeAndReopen(two, "two");
		two = frame("two");
		// In two, Back is enabled and Forward is not; navigation gives only the open start of a
		// list.
		assertEquals("[true, false, ", navigation(two));
		// Back shows map one in front of two, Forward two again
		pressTool(two, "Back to the previous map");
		// After Back, two's Forward is enabled, one's concept is seen on the screen and two's is
		// covered.
		assertEquals("[true, true, false]", forward(two) + shownInFront(one, two));
		pressTool(one, "Forward to the next map");
		// After Forward from one, one's Forward is disabled, one's concept is covered and two's is
		// seen.
		assertEquals("[false, false, true]", forward(one) + shownInFront(one, two));
		// a map closed is shown again by Back
		Frame closing = one;
		SwingUtilities.invokeAndWait(() -> closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
		robot.delay(1000);
		pressTool(two, "Back to the previous map");
		one = waitFor(() -> frame("one"));
		assertEquals("[o]", labelsIn(one).toString());
		// Map one stays open as cmc, and two is disposed, so later tests start from a single map
		// window.
		MapEditorTest.cmc = find(one);
		two.dispose();
	}

	/** whether map one's concept (at 100, 100) and map two's (at 300, 300) are seen on the screen */
	static String shownInFront(Frame one, Frame two)
	{
		boolean[] seen = new boolean[2];
		for (int i = 0; i < 2; i++)
		{
			// For i = 0 the square at (90, 90) of one's map is taken, and for i = 1 the square 200
			// px further, at (290, 290) of two's. The capture is of the screen, so it shows
			// whichever window is in front there.
			Point p = find(i == 0 ? one : two).getLocationOnScreen();
			BufferedImage shot = robot.createScreenCapture(new Rectangle(p.x + 90 + 200 * i, p.y + 90 + 200 * i, 20, 20));
			for (int x = 0; x < 20; x++)
				for (int y = 0; y < 20; y++)
					seen[i] |= (shot.getRGB(x, y) & 0xff) < 128;
		}
		return seen[0] + ", " + seen[1] + "]";
	}

	/** File > Save Cmap As... into My Cmaps under the name. */
	static void saveAs(String name) throws Exception
	{
		choose(frameOf(cmc), "File", "Save Cmap As...");
		JDialog dlg = (JDialog) waitFor(() -> dialog("Save Cmap As"));
		// The name goes into the dialog's first text field, and the default button saves; the
		// title then changing to the name marks the save as done.
		SwingUtilities.invokeAndWait(() -> all(dlg, JTextField.class).get(0).setText(name));
		SwingUtilities.invokeAndWait(() -> dlg.getRootPane().getDefaultButton().doClick());
		Frame wnd = frameOf(cmc);
		waitFor(() -> name.equals(wnd.getTitle()) ? "" : null);
	}

	/** whether the Back and Forward buttons of the map window are enabled, an open list */
	static String navigation(Frame wnd)
	{
		return "[" + tipped(wnd, "Back to the previous map").isEnabled() + ", "
			+ tipped(wnd, "Forward to the next map").isEnabled() + ", ";
	}

	/** whether the Forward button of the map window is enabled, an open list */
	static String forward(Frame wnd)
	{
		return "[" + tipped(wnd, "Forward to the next map").isEnabled() + ", ";
	}

	/** Clicks the tool bar button of the window that has the tool tip. */
	static void pressTool(Frame wnd, String tip) throws Exception
	{
		press(tipped(wnd, tip));
		robot.delay(1000);
	}

	static List<String> labelsIn(Frame wnd) throws Exception
	{
		// labels() reads cmc, so cmc is switched to the window's map for the call and put back in
		// finally, even if the call throws.
		CMapComponent shown = cmc;
		MapEditorTest.cmc = find(wnd);
		try
		{
			return labels();
		}
		finally
		{
			MapEditorTest.cmc = shown;
		}
	}

	/** Clicks the button of the dialog. */
	static void pressIn(String dialog, String button) throws Exception
	{
		// The first button whose text matches exactly is pressed, followed by a 1 s pause; with no
		// such button an AssertionError names it.
		for (AbstractButton b : all(placed(waitFor(() -> dialog(dialog))), AbstractButton.class))
			if (button.equals(b.getText()))
			{
				press(b);
				robot.delay(1000);
				return;
			}
		throw new AssertionError("no button " + button);
	}

	static List<Object> entities() throws Exception
	{
		List<Object> found = new ArrayList<>();
		// The enumeration is read on the event thread into a list, so the test thread works on a
		// copy the map cannot change.
		SwingUtilities.invokeAndWait(() -> {
			for (Enumeration en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
				found.add(en.nextElement());
		});
		return found;
	}

	/** label@x,y of each node, sorted */
	static String positions() throws Exception
	{
		List<String> found = new ArrayList<>();
		for (Object ge : entities())
			if (ge instanceof GraphicalNode)
				found.add(((GraphicalNode) ge).getNodeLabel() + "@" + ((GraphicalNode) ge).getX() + "," + ((GraphicalNode) ge).getY());
		// Sorting makes the string independent of the enumeration order, so before and after can
		// be compared.
		Collections.sort(found);
		return found.toString();
	}

	/** label@x of each selected node, sorted */
	static String selectedAt() throws Exception
	{
		List<String> found = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Enumeration en = cmc.getSelectedGraphicalEntitys(); en.hasMoreElements();)
			{
				// The cast requires that only nodes are selected, as they are in the find test.
				GraphicalNode n = (GraphicalNode) en.nextElement();
				found.add(n.getNodeLabel() + "@" + n.getX());
			}
		});
		Collections.sort(found);
		return found.toString();
	}
}
