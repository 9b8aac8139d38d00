/*
 * Drives the running program through its own windows and checks four things: a concept map
 * survives Save Cmap As and Save, image export writes a picture, print preview and printing lay
 * the map out on the expected pages, and Edit menu styles and properties are applied and kept.
 * startProgram starts the program on a daemon thread and puts the first map canvas and a Robot
 * into MapEditorTest's static fields, which every helper then reads; closeAndReopen replaces that
 * canvas after each reopen. open draws one shared map, so tests see whatever earlier tests left on
 * it. Every window, dialog and menu lookup goes through waitFor, since the program shows them
 * asynchronously.
 */
package nlk.cmap;

import static nlk.cmap.MapEditorTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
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
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import core.base.CoreImp;
import core.base.Module;
import core.util.EventSynchronizer;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ResourceInfo;
import nlk.basic.Main;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

/**
 * Saving a map into My Cmaps and opening it again, exporting it as an image, its print preview and
 * printing it, from the map window's File menu; its styles and properties from the Edit menu. The program is started as a user starts it; its
 * Views window opens the first map window when a folder is selected, and the map is drawn there
 * with MapEditorTest's mouse and key helpers.
 */
public class MapSaveExportTest
{
	/**
	 * The Views window's My Cmaps tree, set by startProgram and searched by closeAndReopen for a
	 * saved map by its name.
	 */
	static JTree tree;
	/** the home folder of the user running the tests, where cups-pdf writes */
	static String home = System.getProperty("user.home");

	/**
	 * Starts the program as a user starts it, with a new home folder, and takes the map window
	 * "Untitled 1" that its Views window opens when My Cmaps is selected.
	 */
	static void startProgram(String prefix) throws Exception
	{
		// Skipped rather than failed without a display, since Robot input and showing windows both
		// need one.
		Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
		// Each run gets its own empty home folder; the home field was read at class load before
		// this line, so print still looks in the earlier folder's PDF directory.
		System.setProperty("user.home", Files.createTempDirectory(prefix).toFile().getPath());
		CMapSettings.getCMapSettings().put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
		// Main runs on its own thread so this thread can go on driving the windows; as a daemon it
		// does not keep the JVM alive once the tests end.
		Thread main = new Thread(() -> {
			try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
		});
		main.setDaemon(true);
		main.start();
		Frame views = waitFor(() -> frame("Views"));
		// The Views window may hold several trees; only the showing one rooted at My Cmaps is
		// taken.
		tree = waitFor(() -> {
			for (JTree t : all(views, JTree.class))
				if ("My Cmaps".equals(t.getModel().getRoot().toString()) && t.isShowing())
					return t;
			return null;
		});
		Thread.sleep(3000);
		// Clearing first makes selecting row 0 a real change even if it was already selected,
		// because JTree reports only changes to its selection listeners; that change is what opens
		// "Untitled 1".
		SwingUtilities.invokeAndWait(() -> tree.clearSelection());
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
		// The MapEditorTest helpers act on this canvas and this robot from here on.
		MapEditorTest.cmc = MapEditorTest.find(waitFor(() -> frame("Untitled 1")));
		MapEditorTest.robot = new Robot();
		// The robot waits 60 ms after each event it generates, giving the program time to handle
		// one before the next.
		MapEditorTest.robot.setAutoDelay(60);
	}

	@Rule
	public org.junit.rules.TestRule onceMore = MapEditorTest.onceMore();

	@BeforeClass
	public static void open() throws Exception
	{
		startProgram("mapsave");

		// two concepts linked through a linking phrase, dragged from the first one's mini bar
		Point p = MapEditorTest.cmc.getLocationOnScreen();
		// Concepts labelled w and s, 180 pixels apart vertically at x 100 of the canvas.
		MapEditorTest.addConcept(p.x + 100, p.y + 80, KeyEvent.VK_W);
		MapEditorTest.addConcept(p.x + 100, p.y + 260, KeyEvent.VK_S);
		// Selecting the first concept shows its mini bar, whose bounds are read on the event
		// thread.
		MapEditorTest.click(p.x + 100, p.y + 80);
		Rectangle bar = new Rectangle();
		SwingUtilities.invokeAndWait(() -> bar.setBounds(MapEditorTest.cmc.miniBarBounds()));
		Robot robot = MapEditorTest.robot;
		robot.mouseMove(p.x + bar.x + bar.width / 2, p.y + bar.y + bar.height / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The drag moves in 20-pixel steps from the bar down to the second concept at y 260; if
		// bar.y were 100 the moves would be 100, 120, ..., 240 before the release.
		for (int y = bar.y; y < 260; y += 20)
			robot.mouseMove(p.x + 100, p.y + y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(1500);
		// Clicks well away from both concepts after the link is made.
		MapEditorTest.click(p.x + 400, p.y + 350);
	}

	@Test
	public void saveAsIntoMyCmapsCloseReopenThenSaveAgain() throws Exception
	{
		// Five entities are drawn once open has built the map; describe keeps them sorted for
		// comparison.
		assertEquals(5, MapEditorTest.count());
		List<String> drawn = describe();
		Frame wnd = frameOf(MapEditorTest.cmc);
		choose(wnd, "File", "Save Cmap As...");
		JDialog dlg = (JDialog) waitFor(() -> dialog("Save Cmap As"));
		// The name goes into the dialog's first text field, then the default button saves as Enter
		// would.
		SwingUtilities.invokeAndWait(() -> all(dlg, JTextField.class).get(0).setText("water"));
		SwingUtilities.invokeAndWait(() -> dlg.getRootPane().getDefaultButton().doClick());
		// The window's title becoming the name marks the save as done.
		waitFor(() -> "water".equals(wnd.getTitle()) ? "" : null);
		closeAndReopen(wnd, "water");
		assertEquals(drawn, describe());

		// the other modules ask for a stored map without naming a part, and get the map too
		CoreImp core = (CoreImp) CoreImp.getCore();
		Module m = core.getModule("nlk.basic.BasicMod");
		ResourceInfo ri = MapEditorTest.cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		EventSynchronizer sync = new EventSynchronizer(core, m);
		sync.addEventToPost(new GetResourceReaderEvt(m, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", null));
		sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		assertEquals(2, ((ConceptMap) ((GetResourceReaderRepEvt) sync.getReplyEvent())._resourceReader.readResource()).getNumConcepts());

		// once saved, Save writes the map where it is without asking
		Point p = MapEditorTest.cmc.getLocationOnScreen();
		// A third concept, r, makes the map differ from what was stored.
		MapEditorTest.addConcept(p.x + 300, p.y + 80, KeyEvent.VK_R);
		drawn = describe();
		File stored = new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "My Cmaps" + File.separator + "water.cmap");
		long saved = stored.lastModified();
		// One second passes so the next write gets a later modification time even where file times
		// are kept to whole seconds.
		Thread.sleep(1000);
		choose(frameOf(MapEditorTest.cmc), "File", "Save Cmap");
		// Save shows no dialog, so only the file's newer time shows it has been written.
		waitFor(() -> stored.lastModified() > saved ? "" : null);
		Thread.sleep(1000);
		closeAndReopen(frameOf(MapEditorTest.cmc), "water");
		assertEquals(drawn, describe());
		// Five entities from open plus the concept r.
		assertEquals(6, MapEditorTest.count());
	}

	@Test
	public void exportImageWritesThePicture() throws Exception
	{
		choose(frameOf(MapEditorTest.cmc), "File", "Image...");
		// The chooser and the later message share this title, so the chooser is told apart by
		// containing a JFileChooser.
		JFileChooser chooser = waitFor(() -> {
			Dialog d = dialog("Export Cmap as Image");
			return d == null || all(d, JFileChooser.class).isEmpty() ? null : all(d, JFileChooser.class).get(0);
		});
		File out = new File(Files.createTempDirectory("export").toFile(), "map.png");
		SwingUtilities.invokeAndWait(() -> {
			// Picks the filter whose description mentions PNG; if several do, the last one wins.
			for (FileFilter f : chooser.getChoosableFileFilters())
				if (f.getDescription().contains("PNG"))
					chooser.setFileFilter(f);
			chooser.setSelectedFile(out);
			chooser.approveSelection();
		});
		// the program tells when the image is written
		JDialog done = (JDialog) waitFor(() -> {
			Dialog d = dialog("Export Cmap as Image");
			return d != null && all(d, JFileChooser.class).isEmpty() ? d : null;
		});
		// Its first button dismisses it.
		SwingUtilities.invokeAndWait(() -> all(done, AbstractButton.class).get(0).doClick());
		try (ImageInputStream in = ImageIO.createImageInputStream(out))
		{
			// The format is read from the file's bytes, not from its name.
			assertEquals("png", ImageIO.getImageReaders(in).next().getFormatName().toLowerCase());
		}
		// More than 50 pixels darker than r+g+b of 200 means the map was drawn into the image.
		assertTrue("nothing drawn", darkPixels(ImageIO.read(out)) > 50);
	}

	@Test
	public void printPreviewShowsThePageWithTheMap() throws Exception
	{
		choose(frameOf(MapEditorTest.cmc), "File", "Print Preview...");
		CMapPrintPreviewDLG dlg = (CMapPrintPreviewDLG) waitFor(() -> dialog("Print Preview"));
		Thread.sleep(1000);
		Component pane = all(dlg, CMapPrintPreviewDLG.CMapPrintPreviewPane.class).get(0);
		BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints the pane as drawn at the default setting, before the page counts are changed.
		SwingUtilities.invokeAndWait(() -> pane.paint(img.getGraphics()));
		// Recorded now but asserted last, so Cancel runs before any assertion can fail and leave
		// the dialog open.
		String pages = dlg.getPagesWide() + " x " + dlg.getPagesHigh() + " pages";
		// 2 x 1 pages, then 2 x 2: half the pane's height left of its centre lies on the wide sheet, beside the narrow one,
		// and shows the pane's background once only the 2 x 2 sheet is drawn
		SwingUtilities.invokeAndWait(() -> dlg.jtfWide.setValue(2));
		waitFor(() -> dlg.getPagesWide() == 2 ? dlg : null);
		SwingUtilities.invokeAndWait(() -> dlg.jtfHigh.setValue(2));
		Point side = pane.getLocationOnScreen();
		// At pane centre height, half a height left of centre: a 600 by 400 pane gives x 100, y
		// 200.
		side.translate(pane.getWidth() / 2 - pane.getHeight() / 2, pane.getHeight() / 2);
		// Read from the screen, so it shows what the dialog displays after both changes.
		Object shown = MapEditorTest.awaitValue(pane.getBackground(), () -> MapEditorTest.robot.getPixelColor(side.x, side.y));
		SwingUtilities.invokeAndWait(() -> button(dlg, "Cancel").doClick());
		assertEquals("beside the sheet of 2 x 2 pages", pane.getBackground(), shown);
		assertTrue("no map on the page", darkPixels(img) > 20);
		assertEquals("1 x 1 pages", pages);
	}

	@Test
	public void printWritesTheMapThatFitsOnOnePageToTheFilePrinter() throws Exception
	{
		// The print dialog must offer the range 1 to 1 for this map.
		PDDocument pdf = print(frameOf(MapEditorTest.cmc), "1 to 1");
		try
		{
			assertEquals(1, pdf.getNumberOfPages());
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.contains("w") && text.contains("s") && text.contains("????"));
		}
		finally
		{
			pdf.close();
		}
	}

	@Test
	public void aWideMapSetToTwoByTwoInThePreviewPrintsEachCornerOnItsPage() throws Exception
	{
		// New Cmap opens another window; it is the first showing frame besides this one that holds
		// a canvas.
		Frame first = frameOf(MapEditorTest.cmc);
		choose(first, "File", "New Cmap");
		Frame wide = waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f != first && f.isShowing() && MapEditorTest.find(f) != null)
					return f;
			return null;
		});
		MapEditorTest.placed(wide);
		// a label at each corner of a map twice as wide as it is high
		Point p = MapEditorTest.find(wide).getLocationOnScreen();
		// Labels a to d, 350 pixels apart across and 170 down, so the map is about twice as wide
		// as it is high.
		MapEditorTest.addConcept(p.x + 100, p.y + 80, KeyEvent.VK_A);
		MapEditorTest.addConcept(p.x + 450, p.y + 80, KeyEvent.VK_B);
		MapEditorTest.addConcept(p.x + 100, p.y + 250, KeyEvent.VK_C);
		MapEditorTest.addConcept(p.x + 450, p.y + 250, KeyEvent.VK_D);
		try
		{
			// the preview scales the map to fit the four pages and centres it: a row of labels on each row of pages
			pagesInPreview(wide, 2, 2);
			PDDocument pdf = print(wide, "1 to 4");
			try
			{
				assertEquals(4, pdf.getNumberOfPages());
				PDFTextStripper page = new PDFTextStripper();
				// Page n must hold only the nth letter of abcd: page 1 a, page 2 b, page 3 c, page
				// 4 d, so pages run row by row, left to right.
				for (int n = 1; n <= 4; n++)
				{
					page.setStartPage(n);
					page.setEndPage(n);
					assertEquals("page " + n, "abcd".substring(n - 1, n), page.getText(pdf).trim());
				}
			}
			finally
			{
				pdf.close();
			}
		}
		finally
		{
			// Runs even when an assertion failed, setting 1 x 1 again before the window is closed.
			pagesInPreview(wide, 1, 1);
			SwingUtilities.invokeAndWait(() -> wide.dispatchEvent(new WindowEvent(wide, WindowEvent.WINDOW_CLOSING)));
			// The map was never saved, so closing asks Save Changes, and No discards it.
			MapEditorTest.pressUntilClosed(waitFor(() -> dialog("Save Changes")), "No");
		}
	}

	/** Sets the pages wide and high in File > Print Preview..., and OK once the preview has drawn them. */
	static void pagesInPreview(Frame wnd, int wide, int high) throws Exception
	{
		choose(wnd, "File", "Print Preview...");
		CMapPrintPreviewDLG dlg = (CMapPrintPreviewDLG) waitFor(() -> dialog("Print Preview"));
		SwingUtilities.invokeAndWait(() -> {
			dlg.jtfWide.setValue(wide);
			dlg.jtfHigh.setValue(high);
		});
		// OK is pressed only once the dialog reports both new counts.
		waitFor(() -> dlg.getPagesWide() == wide && dlg.getPagesHigh() == high ? dlg : null);
		SwingUtilities.invokeAndWait(() -> button(dlg, "OK").doClick());
	}

	/** File > Print... to the PDF printer of cups-pdf, which writes into ~/PDF: the file written, once the dialog has offered those pages. */
	static PDDocument print(Frame wnd, String pages) throws Exception
	{
		// Skipped rather than failed when no print service is installed.
		Assume.assumeTrue("needs a printer (cups-pdf)", PrinterJob.lookupPrintServices().length > 0);
		File pdfs = new File(home, "PDF");
		// Names already present, so the new PDF is the one not in this list.
		List<String> before = pdfs.exists() ? Arrays.asList(pdfs.list()) : new ArrayList<>();
		choose(wnd, "File", "Print...");
		JDialog dlg = (JDialog) waitFor(() -> dialog("Print"));
		List<JFormattedTextField> range = all(dlg, JFormattedTextField.class);
		String offered = range.get(0).getText() + " to " + range.get(1).getText();
		// Print only if the offered range matches, otherwise Cancel; the dialog is closed either
		// way before the assertion runs.
		SwingUtilities.invokeAndWait(() -> button(dlg, pages.equals(offered) ? "Print" : "Cancel").doClick());
		assertEquals(pages, offered);
		// the new file, once its pages can be read
		return waitFor(() -> {
			for (File f : pdfs.exists() ? pdfs.listFiles() : new File[0])
				if (!before.contains(f.getName()))
				{
					PDDocument pdf = null;
					try
					{
						pdf = PDDocument.load(f);
						new PDFTextStripper().getText(pdf);
						return pdf;
					}
					catch (Exception notYet)
					{
						if (pdf != null)
							pdf.close();
					}
				}
			return null;
		});
	}

	@Test
	public void stylesChosenInEditStylesAreDrawnAndKeptAfterSaveAndReopen() throws Exception
	{
		Point p = MapEditorTest.cmc.getLocationOnScreen();
		// Selects concept w so the styles dialog edits it.
		MapEditorTest.click(p.x + 100, p.y + 80);
		choose(frameOf(MapEditorTest.cmc), "Edit", "Styles...");
		JDialog dlg = (JDialog) MapEditorTest.placed(waitFor(() -> dialog("Editing Styles")));
		JTable table = all(dlg, JTable.class).get(0);
		// a double-click on the font size lets it be typed, one on the fill colour opens the colour chooser
		MapEditorTest.robot.delay(1000);
		// Control A selects the current size so typing 2 then 0 replaces it with 20, and Enter
		// commits it.
		doubleClick(table, GraphicalConcept.CONCEPT_TEXT_FONT_SIZE);
		MapEditorTest.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		MapEditorTest.keys(KeyEvent.VK_2);
		MapEditorTest.keys(KeyEvent.VK_0);
		MapEditorTest.keys(KeyEvent.VK_ENTER);
		doubleClick(table, GraphicalConcept.CONCEPT_BACKGROUND_COLOR);
		MapEditorTest.chooseColour();
		MapEditorTest.pressUntilClosed(dlg, "OK");
		// The fill expected before the edit; awaitChange waits for the style to differ from it.
		ExtColor before = new ExtColor(237, 244, 246);
		Object colour = MapEditorTest.awaitChange(before, () -> MapEditorTest.style(MapEditorTest.concept("w"), "background.color"));
		assertNotEquals(before, colour);
		// The first pass checks the map as edited, the second the same map after saving as styled
		// and reopening.
		for (int i = 0; i < 2; i++)
		{
			assertEquals(20, MapEditorTest.awaitValue(20, () -> MapEditorTest.style(MapEditorTest.concept("w"), "text.font.size")));
			assertEquals(colour, MapEditorTest.style(MapEditorTest.concept("w"), "background.color"));
			// A 40 by 20 box inside concept w, from x 80 to 119 and y 70 to 89; more than 200 of
			// its 800 pixels must exactly match the chosen colour.
			BufferedImage shot = MapEditorTest.robot.createScreenCapture(new Rectangle(p.x + 80, p.y + 70, 40, 20));
			int filled = 0;
			for (int x = 0; x < 40; x++)
				for (int y = 0; y < 20; y++)
					filled += shot.getRGB(x, y) == ((Color) colour).getRGB() ? 1 : 0;
			assertTrue("fill not drawn: " + filled, filled > 200);
			if (i == 0)
			{
				MapToolsTest.saveAs("styled");
				closeAndReopen(frameOf(MapEditorTest.cmc), "styled");
			}
		}

		// Properties... edits the map's own properties
		choose(frameOf(MapEditorTest.cmc), "Edit", "Properties...");
		// The Properties dialog is found as the active EditLinkDialog, not by its title.
		Window props = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.isActive() && w instanceof EditLinkDialog)
					return w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> all(props, JTextArea.class).get(0).setText("a styled map"));
		MapEditorTest.pressUntilClosed(props, "OK");
		// The text typed is the description kept in the map's resource info.
		assertEquals("a styled map", MapEditorTest.cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceDescription());
	}

	/** Double-clicks the value of the style in the styles dialog's table. */
	static void doubleClick(JTable table, String key) throws Exception
	{
		// Waits until the table lists the key in column 0; column 1 holds its value.
		int row = waitFor(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (key.equals(table.getValueAt(r, 0)))
					return r;
			return null;
		});
		Rectangle cell = table.getCellRect(row, 1, true);
		// The cell's rectangle is in table coordinates and stays valid after scrolling; only the
		// table's screen position changes, so that is read afterwards.
		SwingUtilities.invokeAndWait(() -> table.scrollRectToVisible(cell));   // as the user scrolls to it
		Point t = table.getLocationOnScreen();
		MapEditorTest.robot.mouseMove(t.x + cell.x + cell.width / 2, t.y + cell.y + cell.height / 2);
		// Two quick press and release pairs make a double click.
		for (int i = 0; i < 2; i++)
		{
			MapEditorTest.robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			MapEditorTest.robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		MapEditorTest.robot.delay(1000);
	}

	/** Kind, place, text and style of everything drawn. */
	static List<String> describe() throws Exception
	{
		List<String> found = new ArrayList<>();
		// Read on the event thread so the program cannot change the entities while they are
		// listed.
		SwingUtilities.invokeAndWait(() -> {
			for (Enumeration en = MapEditorTest.cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
			{
				GraphicalEntity ge = (GraphicalEntity) en.nextElement();
				StringBuilder sb = new StringBuilder(ge.getClass().getSimpleName());
				if (ge instanceof GraphicalNode)
				{
					GraphicalNode n = (GraphicalNode) ge;
					sb.append(' ').append(n.getNodeLabel()).append(" at ").append(n.getX()).append(',').append(n.getY());
				}
				for (String key : ge.getStyleSheetKeys())
					sb.append(' ').append(key).append('=').append(ge.getStyleSheet() == null ? null : ge.getStyleSheet().get(key));
				found.add(sb.toString());
			}
		});
		// Sorted so the order in which entities are enumerated does not matter when two
		// descriptions are compared.
		java.util.Collections.sort(found);
		return found;
	}

	/** Closes the map window, refreshes My Cmaps in the Views window and double-clicks the map. */
	static void closeAndReopen(Frame wnd, String name) throws Exception
	{
		// A closing event, as the window's close button sends.
		SwingUtilities.invokeAndWait(() -> wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> wnd.isShowing() ? null : "");
		// Refresh makes a newly saved map appear in the tree.
		SwingUtilities.invokeAndWait(() -> button(frame("Views"), "Refresh").doClick());
		int row = waitFor(() -> {
			// Expanded on every try, since the refresh may rebuild the tree.
			SwingUtilities.invokeAndWait(() -> tree.expandRow(0));
			for (int r = 0; r < tree.getRowCount(); r++)
				if (name.equals(tree.getPathForRow(r).getLastPathComponent().toString()))
					return r;
			return null;
		});
		Rectangle b = tree.getRowBounds(row);
		Point t = tree.getLocationOnScreen();
		// Ten pixels into the row, on the start of the map's entry.
		MapEditorTest.robot.mouseMove(t.x + b.x + 10, t.y + b.y + b.height / 2);
		for (int i = 0; i < 2; i++)
		{
			MapEditorTest.robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			MapEditorTest.robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		// The reopened window is titled with the map's name; its canvas replaces the one closed.
		MapEditorTest.cmc = MapEditorTest.find(waitFor(() -> frame(name)));
		Thread.sleep(1000);
	}

	static int darkPixels(BufferedImage img)
	{
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
			{
				Color c = new Color(img.getRGB(x, y));
				// Counts a pixel when its red, green and blue add up to under 200: (60, 60, 60)
				// sums to 180 and counts, (100, 100, 100) sums to 300 and does not.
				n += c.getRed() + c.getGreen() + c.getBlue() < 200 ? 1 : 0;
			}
		return n;
	}

	static Frame frameOf(Component c)
	{
		// Assumes the component sits in a Frame.
		return (Frame) SwingUtilities.getWindowAncestor(c);
	}

	static Frame frame(String title)
	{
		// Null when no showing frame has exactly this title, so waitFor keeps polling.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return f;
		return null;
	}

	static Dialog dialog(String title)
	{
		// A dialog must also be active, so one left showing behind another does not match.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.isActive() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	/** Chooses the item, found in the menu or its sub menus, as a click on it does. */
	static void choose(Frame wnd, String menu, String item) throws Exception
	{
		// Waits until the item exists and is enabled.
		AbstractButton found = waitFor(() -> {
			JMenuBar bar = ((JFrame) wnd).getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i) != null && menu.equals(bar.getMenu(i).getText()))
				{
					AbstractButton b = item(bar.getMenu(i), item);
					return b != null && b.isEnabled() ? b : null;
				}
			return null;
		});
		// invokeLater, because the click may open a modal dialog that would block this thread
		// until it closed.
		SwingUtilities.invokeLater(() -> found.doClick());
	}

	static AbstractButton item(JMenu m, String text)
	{
		// Depth first: an item of this menu is checked before the sub menu at its position is
		// searched.
		for (int j = 0; j < m.getItemCount(); j++)
		{
			if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
				return m.getItem(j);
			if (m.getItem(j) instanceof JMenu && item((JMenu) m.getItem(j), text) != null)
				return item((JMenu) m.getItem(j), text);
		}
		return null;
	}

	static <T> T waitFor(Callable<T> c) throws Exception
	{
		// 300 tries 100 ms apart, about 30 seconds plus the calls' own time; null means not yet.
		for (int i = 0; i < 300; i++)
		{
			T t = c.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static AbstractButton button(Container c, String text)
	{
		// The first button anywhere in the container with exactly this text, or null.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}
}
