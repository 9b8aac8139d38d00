/*
 * Tests two paths of the import module: createIdentity, which turns a file entry into a
 * ResourceIdentity whose MIME type, label, URL and group come from the loaded mappings, and the OK
 * handling of URLDialog. The modal dialog is shown on a thread of its own. The test thread fills
 * its fields and presses OK on the event thread, then polls the open windows for the message that
 * comes back. The private helpers walk the component tree depth first to find text fields in
 * order, the OK button and dialogs by title.
 */
package nlk.importResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.util.IconMapper;
import nlk.util.JarMappingsLoader;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

import org.junit.Test;

/**
 * Files picked in the add dialog become resources with the MIME type, group and icon of their
 * kind; a URL is asked for in the URL dialog.
 */
public class ImportResourceTest
{
	@Test
	public void pickedFilesGetTheirTypeGroupAndIcon() throws Exception
	{
		// as BasicMod loads the mappings at start
		JarMappingsLoader mappings = new JarMappingsLoader("mappings.txt");
		// both mappers are loaded from the same mappings before createIdentity is called, since
		// the type and group lookups below read them
		IconMapper.load(mappings, false);
		MIMETypeFileInfoMapper.load(mappings, false);
		File dir = Files.createTempDirectory("add").toFile();
		// each row holds the file name, the MIME type expected as its string and the user-friendly
		// group name expected
		String[][] kinds = {
			{ "photo.jpg", "image/jpeg", "Images" }, { "notes.txt", "text/plain", "Text" },
			{ "paper.pdf", "application/pdf", "Text" }, { "page.html", "text/html", "Web Pages" },
			{ "clip.mov", "video/quicktime", "Media" } };
		for (String[] kind : kinds) {
			File file = new File(dir, kind[0]);
			// the file is left empty, so the type found for it cannot come from its content
			file.createNewFile();
			ResourceIdentity ri = ImportResourceMod.createIdentity(new FileSystemEntry(file, null), "", null, false, null);
			assertEquals(kind[1], ri._resourceInfo.getResourceMIMETypeRef().toString());
			// the name loses its extension
			assertEquals(kind[0].substring(0, kind[0].indexOf('.')), ri._label);
			// the file's own file: URL is expected, with the file name as the failure message
			assertEquals(kind[0], file.toURI().toURL(), ri._url);
			assertEquals(kind[2], IconMapper.getUserFriendlyName(ri._rgStr));
			assertNotNull(IconMapper.getAssociatedIcon(ri._resourceInfo.getResourceMIMETypeRef()));
		}
	}

	@Test
	public void urlDialogRefusesAnEmptyUrlAndCompletesOneWithoutScheme() throws Exception
	{
		URLDialog dlg = new URLDialog();
		// as ImportResourceMod shows it
		dlg.setModal(true);
		int[] result = { -1 };
		// showDlg blocks until the modal dialog closes, so it runs on its own thread and leaves
		// its return code in the one-element array, where the test thread reads it after join
		Thread shown = new Thread(() -> result[0] = dlg.showDlg());
		shown.start();
		waitUntil(() -> dlg.isShowing() && dlg.isActive());
		// field 0 is the title and field 1 the address, in the depth-first order that collect
		// finds them
		SwingUtilities.invokeAndWait(() -> field(dlg, 0).setText("Botany"));
		clickOk(dlg);
		// the empty address is refused with a message, and the dialog stays
		JDialog message = waitFor("Invalid input");
		SwingUtilities.invokeAndWait(() -> message.dispose());
		assertTrue(dlg.isShowing());
		SwingUtilities.invokeAndWait(() -> field(dlg, 1).setText("www.example.org/plants"));
		clickOk(dlg);
		// join waits ten seconds at most; if the dialog is still open, result stays -1 and the
		// next assertion fails
		shown.join(10000);
		assertEquals(URLDialog.OK_SELECTED, result[0]);
		assertEquals("http://www.example.org/plants", dlg.getURL());
		assertEquals("Botany", dlg.getURLTitle());
	}

	private static JTextField field(java.awt.Container c, int n)
	{
		java.util.List<JTextField> fields = new java.util.ArrayList<>();
		collect(c, fields);
		return fields.get(n);
	}

	private static void collect(java.awt.Container c, java.util.List<JTextField> fields)
	{
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTextField)
				fields.add((JTextField) child);
			if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, fields);
		}
	}

	private static void clickOk(java.awt.Container c) throws Exception
	{
		// invokeLater returns at once, so a modal message opened by the click cannot hold up the
		// test thread
		SwingUtilities.invokeLater(() -> find(c).doClick());
	}

	private static JButton find(java.awt.Container c)
	{
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JButton && "OK".equals(((JButton) child).getText()))
				return (JButton) child;
			if (child instanceof java.awt.Container) {
				JButton b = find((java.awt.Container) child);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * polls 100 times, 100 ms apart, for a showing and active dialog of this title, then fails
	 */
	private static JDialog waitFor(String title) throws Exception
	{
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w.isActive() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception
	{
		// the condition is checked once more after the loop, so a success on the last wait still
		// passes
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
