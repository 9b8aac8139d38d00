/*
 * Drives the spelling checker through its dialog from the test thread. run() starts a check on a
 * thread of its own and polls until the dialog shows. It then reads the word shown, clicks the
 * answer listed for that word, and waits for the dialog to close before looking again. The first
 * test builds a map in memory and exercises replace, ignore, ignore-all, the option that passes
 * words in capitals, and cancel. The second starts the whole program, imports an XML map and uses
 * the Tools menu of its map window, with helpers from XMLExportImportTest.
 */
package nlk.spchker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static nlk.xml.XMLExportImportTest.menuItem;
import static nlk.xml.XMLExportImportTest.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.util.CMapComponent;

import org.junit.Assume;
import org.junit.Test;

/**
 * Job 4: Tools > Spelling walks the concepts and linking phrases of a map, with the shipped
 * dictionary; a misspelt word is shown with suggestions and is replaced, ignored or ignored in
 * the rest of the check, and the options pass words in capitals.
 */
public class SpellingTest
{
	@Test
	public void misspeltLabelsAreFoundWithSuggestionsReplacedAndIgnored() throws Exception
	{
		// The check opens dialogs, so the test is skipped where there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		Concept plants = new Concept("green plants");
		// The word zqxv appears twice so that ignore_all can be seen to pass the second one too.
		Concept water = new Concept("watr and sunlight NASA");
		Concept xyz = new Concept("zqxv zqxv");
		LinkingPhrase needs = new LinkingPhrase("neeed");
		for (Concept c : new Concept[] { plants, water, xyz }) {
			cmap.addConceptRef(c);
			c.addGraphicalRepRef(gcm, new GraphicalConcept(c));
		}
		cmap.addLinkingPhraseRef(needs);
		needs.addGraphicalRepRef(gcm, new GraphicalLinkingPhrase(needs));
		SpchkMod mod = new SpchkMod();
		// no dictionary in that folder: the one that ships is taken
		Spchker sp = mod._SPCHK = new Spchker("no-such-dir", "no-such-dir", mod);
		// A dictionary is loaded even though the folder given does not exist.
		assertTrue(Arrays.asList(sp.suggestions("watr")).contains("water"));

		Vector v = new Vector();
		v.addElement(new SpchkableCMapWrapper(new CMapComponent(gcm), mod));
		// The check blocks while its dialog is up, so run() performs it on another thread and
		// answers from here.
		java.util.List<String> seen = run(sp, () -> { sp.check(v); return null; }, new String[][] {
			{ "watr", "replace", "water" }, { "zqxv", "ignore_all", null }, { "neeed", "replace", "need" } });
		// Three words are shown, not five: ignore_all passes the second zqxv, and the capitals
		// option passes NASA.
		assertEquals(3, seen.size());
		assertEquals("water and sunlight NASA", water.getLabel());
		assertEquals("zqxv zqxv", xyz.getLabel());
		assertEquals("need", needs.getLabel());
		assertEquals("green plants", plants.getLabel());
		// Only the two replacements, watr and neeed, count; ignoring changes nothing.
		assertEquals(2, sp.numChanges());

		// once the options no longer pass capitals, NASA is found; cancel stops the check
		OptionsDialog opts = new OptionsDialog(null, sp);
		// The options dialog is changed and closed on the Swing thread.
		SwingUtilities.invokeAndWait(() -> {
			opts._upper.setSelected(false);
			find(opts, "OK").doClick();
		});
		// With capitals no longer passed, NASA is shown and cancel stops the check. The zqxv row
		// answers that word should it come first.
		assertTrue(run(sp, () -> { sp.check(v); return null; }, new String[][] { { "NASA", "cancel", null }, { "zqxv", "ignore", null } }).contains("NASA"));
		// The count holds none of the earlier check's 2 changes.
		assertEquals(0, sp.numChanges());
	}

	/**
	 * Tools > Spelling... in the window of a map (imported from XML in the Views window): the
	 * misspelt concept is corrected in the map shown; Tools > Spelling Options... opens the options.
	 */
	@Test
	public void toolsSpellingInMapWindowCorrectsTheMap() throws Exception
	{
		ConceptMap cmap = nlk.xml.XMLExportImportTest.plantsNeedWater();
		Concept water = null;
		for (java.util.Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			if (c.getLabel().equals("water")) water = c;
		}
		// The map has one misspelt word, so the check shows exactly one word.
		water.setLabel("watr");
		File f = nlk.xml.XMLExportImportTest.writeXcm(cmap, "plants.xml");
		JFrame views = nlk.xml.XMLExportImportTest.startProgram();
		CMapComponent cmc = nlk.xml.XMLExportImportTest.importIntoMapWindow(views, f);
		SpchkMod mod = (SpchkMod) core.base.CoreImp.getCore().getModule("nlk.spchker.SpchkMod");
		// The module sets up its checker after start-up, so the test polls for it.
		Spchker sp = waitFor(() -> mod._SPCHK);
		Thread.sleep(500);
		JFrame wnd = (JFrame) SwingUtilities.getWindowAncestor(cmc);
		JMenuItem spelling = menuItem(wnd.getJMenuBar(), "Tools", "Spelling...");
		java.util.List<String> seen = run(sp, () -> {
			// The click is queued rather than waited for, because the check it starts waits on the
			// dialog that run() answers.
			SwingUtilities.invokeLater(() -> spelling.doClick());
			// Waiting for _checking to turn true and then false ensures the check is over before
			// this callable returns.
			waitFor(() -> sp._checking ? "" : null);
			waitFor(() -> sp._checking ? null : "");
			return null;
		}, new String[][] { { "watr", "replace", "water" } });
		assertEquals("[watr]", seen.toString());
		java.util.List<String> labels = new java.util.ArrayList<>();
		for (java.util.Enumeration e = cmc.getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs(); e.hasMoreElements();)
			labels.add(((Concept) e.nextElement()).getLabel());
		assertTrue(labels.toString(), labels.contains("water") && labels.contains("plants"));

		JMenuItem options = menuItem(wnd.getJMenuBar(), "Tools", "Spelling Options...");
		SwingUtilities.invokeLater(() -> options.doClick());
		// Only a showing, active OptionsDialog is taken, so it has the focus before its box is
		// changed.
		JDialog opts = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof OptionsDialog && w.isShowing() && w.isActive()) return (JDialog) w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			((OptionsDialog) opts)._upper.setSelected(false);
			find(opts, "OK").doClick();
		});
		// Unticking the box and pressing OK sets the checker's _ignoreUpper to false.
		assertTrue(!sp._ignoreUpper);
	}

	/**
	 * Runs a check, answering each word shown with the row {word, button, suggestion to pick} that
	 * names it; gives back the words shown, in order.
	 */
	private static java.util.List<String> run(Spchker sp, Callable<Void> check, String[][] answers) throws Exception
	{
		java.util.List<String> seen = new java.util.ArrayList<>();
		Thread t = new Thread(() -> {
			// A failure inside the check is printed rather than thrown, so the test fails only
			// through the asserts here.
			try { check.call(); } catch (Exception x) { x.printStackTrace(); }
		});
		t.start();
		// Polls every 100 ms until the check's thread ends.
		while (t.isAlive()) {
			Thread.sleep(100);
			// Waits until the dialog shows and has the focus, so a click is not lost on a dialog
			// that is still opening.
			if (!sp._dialog.isShowing() || !sp._dialog.isActive())
				continue;
			String word = sp._wordLbl.getText();
			seen.add(word);
			String[] row = null;
			for (String[] a : answers)
				if (a[0].equals(word)) row = a;
			// A word with no row fails the test, with the word as the message.
			assertTrue(word, row != null);
			String[] r = row;
			// The suggestion is picked and the button clicked on the Swing thread. The assert
			// there confirms the suggestion was in the list.
			SwingUtilities.invokeAndWait(() -> {
				if (r[2] != null) {
					JList list = sp._suggestions;
					list.setSelectedValue(r[2], false);
					assertEquals(r[2], list.getSelectedValue());
				}
				find(sp._dialog, r[1]).doClick();
			});
			// Waits up to 50 * 20 = 1000 ms for the dialog to close, so the same word is not read
			// and answered twice.
			for (int i = 0; i < 50 && sp._dialog.isShowing(); i++)
				Thread.sleep(20);
		}
		return seen;
	}

	private static AbstractButton find(Container c, String name)
	{
		// Searches depth-first by component name or button text, returning the first match, or
		// null if there is none.
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && (name.equals(k.getName()) || name.equals(((AbstractButton) k).getText())))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = find((Container) k, name);
				if (b != null) return b;
			}
		}
		return null;
	}
}
