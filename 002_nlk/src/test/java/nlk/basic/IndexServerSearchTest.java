package nlk.basic;

import static nlk.basic.ViewsFoldersTest.*;
import static nlk.basic.ViewsWindowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.SearchFrame;
import nlk.resio.StorageAndServersTest;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The resource server and the index server started from their mains in README's order, and the
 * program from its Main searching, through the index server, the maps saved on the resource
 * server before it was stopped and started again.
 * The tests run in the order of their names: the server is stopped in the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IndexServerSearchTest
{
	/**
	 * README: the resource server looks index servers up every 10 minutes once it found one; with the
	 * feed's timeout README sets (5 minutes), its index reaches the index server within the first.
	 */
	static final long FIRST_FEED = 10 * 60 * 1000;

	static long started;
	static boolean fed;
	static Process indexServer;
	static SearchFrame frame;
	static String sub;
	static final UserInfo ADMIN = new UserInfo("Admin", "Example Org", "admin@example.org", "admin", "admin");

	@BeforeClass
	public static void startServersAndProgram() throws Exception
	{
		File server = StorageAndServersTest.serverFolder();
		Files.write(new File(server, "serverconfig.txt").toPath(), "sendtoindexserver.timeout=5\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
		resourceServer = StorageAndServersTest.startResourceServer(server);

		home = Files.createTempDirectory("search").toFile();
		System.setProperty("user.home", home.getPath());
		settings = CMapSettings.getCMapSettings();
		Assume.assumeTrue(settings.getWorkingDirectory().startsWith(home.getPath()));
		settings.put("userInfo", ADMIN);
		startProgram("Views", "My Cmaps");
		// admin saves a map in the server's top folder, one in its folder Sub and one in its folder
		// Closed, which guest may not read
		Object place = sharedPlace();
		Object folder = folderIn(place, "Sub");
		sub = ((nlk.folderBrowser.FolderNode) folder).getResourceInfo().getResourceId().toString();
		Object closed = folderIn(place, "Closed");
		setGuestPermission(closed, "Read", "read", false);
		// the save dialog of a map new in the server's top opens at Places: the server is opened with a double click
		javax.swing.JDialog dlg = saveDialog(newMap(place));
		javax.swing.JList list = all(dlg, javax.swing.JList.class).get(0);
		// the places come after the dialog shows, a loading entry before them
		waitFor(() -> list.getModel().getSize() > 0 && list.getModel().getElementAt(0) instanceof nlk.util.resourceChoosers.ViewEntry ? "" : null);
		onEdt(() -> {
			list.setSelectedIndex(0);
			java.awt.Rectangle r = list.getCellBounds(0, 0);
			list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false,
				java.awt.event.MouseEvent.BUTTON1));
		});
		waitFor(() -> button(dlg, "Save").isEnabled() ? "" : null);
		name(dlg, "quokka top");
		saveNew(newMap(folder), "quokka sub");
		saveNew(newMap(closed), "quokka closed");
		waitFor(() -> child(place, "quokka top"));
		waitFor(() -> child(folder, "quokka sub"));
		waitFor(() -> child(closed, "quokka closed"));

		// the resource server stopped and started again, its index current, then the index server
		// beside it, set up as README says
		ViewsWindowTest.stopResourceServer();
		started = System.currentTimeMillis();
		resourceServer = StorageAndServersTest.startResourceServer(server);
		File is = Files.createTempDirectory("indexserver").toFile();
		String config = new String(Files.readAllBytes(new File("indexserver/indexserverconfig.txt").toPath()), "UTF-8");
		Files.write(new File(is, "indexserverconfig.txt").toPath(), (config.replace("use.slp=false", "use.slp=true") + "server.imap.port=5144\n").getBytes("UTF-8"));
		String slp = new String(Files.readAllBytes(new File("slp.conf").toPath()), "UTF-8");
		Files.write(new File(is, "slp.conf").toPath(), slp.replaceAll("(?m)^net.slp.port=.*$", "net.slp.port=14429").getBytes("UTF-8"));
		File log = new File(is, "server.log");
		indexServer = StorageAndServersTest.startJava(is, log, "nlk.IndexServer.IndexServerRHShell", "indexserverconfig.txt");
		waitFor(() -> new String(Files.readAllBytes(log.toPath())).contains("Successfully registered") ? "" : null);

		ISRHClient isc = new ISRHClient(new ServerInfo("Index Server", "ExampleOrg", "localhost", "127.0.0.1", 4457,
			"54:INDEXSERVER:1", new Vector(), "indexer"));
		while (!fed && System.currentTimeMillis() < started + FIRST_FEED)
		{
			isc.init();
			if (isc.connected() && isc.indexContainsList().contains("53aRESOURCESERVERa1"))
				fed = true;
			Thread.sleep(5000);
		}
		frame = openSearch();
		onEdt(() -> {
			frame._rp._cmapCheckBox.setSelected(false);
			frame._rp._placesCheckBox.setSelected(true);
			frame._rp._webCheckBox.setSelected(false);
		});
	}

	@AfterClass
	public static void stop() throws Exception
	{
		if (frame != null)
			onEdt(() -> frame.dispose());
		ViewsWindowTest.stopResourceServer();
		if (indexServer != null)
			indexServer.destroyForcibly().waitFor();
	}

	@Test
	public void feedArrivesWithinTheFirstLookupInterval() throws Exception
	{
		assertTrue("no feed within " + FIRST_FEED / 1000 + " s", fed);
	}

	@Test
	public void mapOfAFolderGuestMayNotReadIsListedToAdminAndNotToGuest() throws Exception
	{
		assertEquals("[quokka closed, quokka sub, quokka top]", sorted(search(frame, "quokka", "quokka closed")));
		settings.put("userInfo", new UserInfo("Guest", "Example Org", "guest@example.org", "guest", "guest"));
		try
		{
			assertEquals("[quokka sub, quokka top]", sorted(search(frame, "quokka", "quokka top")));
		}
		finally
		{
			settings.put("userInfo", ADMIN);
		}
	}

	@Test
	public void mapOfTheRunningServerIsListedOnce() throws Exception
	{
		assertEquals("[quokka closed, quokka sub, quokka top]", sorted(search(frame, "quokka", "quokka closed")));
	}

	@Test
	public void withTheServerStoppedTopAndSubFolderMapsAreFoundThroughTheIndexServer() throws Exception
	{
		ViewsWindowTest.stopResourceServer();
		assertEquals("[quokka closed, quokka sub, quokka top]", sorted(search(frame, "quokka", "quokka closed")));
		// restricted to the server's folder Sub, as Restrict with the folder added sets it
		onEdt(() -> {
			frame._rp._folderRestriction.add(sub);
			frame._rp._serverRestriction.add("53:RESOURCESERVER:1");
			frame._rp._placesRestriction = true;
			frame._rp.restrictSearchButton.setSelected(true);
		});
		assertEquals("[quokka sub]", sorted(search(frame, "quokka", "quokka sub")));
	}

	static String sorted(java.util.List<String> names)
	{
		java.util.Collections.sort(names);
		return names.toString();
	}
}
