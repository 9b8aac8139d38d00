/*
 * Checks four things about settings for a working directory. They start at their defaults with no
 * file written, and the first change writes the file. A new instance reads the file back, except
 * transient values. An unreadable file leaves the defaults and is replaced on the next write.
 */
package nlk.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.base.ObjectId;

/** Job 7: the user's settings file is created, read and written. */
public class CMapSettingsTest
{
	/**
	 * Gives each test a fresh folder, removed afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingsAreKeptInTheWorkingDirectory() throws Exception
	{
		String wd = new File(tmp.getRoot(), "cmaptools").getPath();
		CMapSettings s = new CMapSettings(wd);
		assertEquals(new File(wd).getAbsolutePath(), s.getWorkingDirectory());
		assertEquals("en", s.get("language"));
		assertEquals("127.0.0.1", s.get("server.hostname"));
		File file = new File(wd, CMapSettings.SETTINGS_FILE_NAME);
		// Defaults alone write no file.
		assertFalse(file.exists());

		s.put("language", "fr");
		s.put("userInfo", new UserInfo("Ann", "IHMC", "ann@example.org", "ann", "secret"));
		s.setBool("nav.activated", false);
		s.putTransient("client.id", new ObjectId());
		assertTrue(file.exists());

		CMapSettings read = new CMapSettings(wd);
		assertEquals("fr", read.get("language"));
		assertEquals("ann", ((UserInfo) read.get("userInfo")).getAccount());
		assertEquals(Boolean.FALSE, read.get("nav.activated"));
		// putTransient keeps the value out of the file.
		assertNull(read.get("client.id"));

		read.remove("language");
		// Removing a key is written too, so a fresh read falls back to the default.
		assertEquals("en", new CMapSettings(wd).get("language"));
	}

	@Test
	public void anUnreadableFileLeavesTheDefaults() throws Exception
	{
		File wd = tmp.newFolder("broken");
		FileOutputStream out = new FileOutputStream(new File(wd, CMapSettings.SETTINGS_FILE_NAME));
		out.write("not settings".getBytes());
		out.close();
		CMapSettings s = new CMapSettings(wd.getPath());
		assertEquals("en", s.get("language"));
		s.put("language", "de");
		// The write after the failed read replaces the unreadable file.
		assertEquals("de", new CMapSettings(wd.getPath()).get("language"));
	}
}
