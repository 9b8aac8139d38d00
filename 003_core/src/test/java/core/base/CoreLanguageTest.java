/*
 * Checks module string lookup from a language file, and I18N falling back from a locale bundle to
 * the base bundle and then to the key.
 */
package core.base;

import static org.junit.Assert.*;

import core.exception.KeyNotFoundXcp;
import core.util.I18N;

import java.util.Locale;

import org.junit.Test;

public class CoreLanguageTest
{
	@Test
	public void moduleStringsComeFromItsLanFile() throws Exception
	{
		TestMod.Settings settings = new TestMod.Settings();
		settings.put("language", "English");
		CoreImp core = TestMod.start(new Class[]{TestMod.ModA.class, TestMod.ModB.class}, new Class[0], settings);
		Module a = core.getModule(TestMod.ModA.class.getName());

		assertEquals("Hello, world", core.getString(a, "Greeting"));
		assertEquals("Good bye", core.getString(a, "Farewell"));
		// A key missing from the file comes back as itself or as the given default, while
		// getStringExact throws instead.
		assertEquals("Ignored", core.getString(a, "Ignored"));
		assertEquals("default", core.getStringDefault(a, "Ignored", "default"));
		try{
			core.getStringExact(a, "Ignored");
			fail("a key after the end of the file was found");
		}catch(KeyNotFoundXcp expected){ }
	}

	@Test
	public void i18nFallsBackToTheBaseBundleThenToTheKey() throws Exception
	{
		Locale saved = Locale.getDefault();
		try{
			I18N.setLocale("it");
			I18N i18n = new I18N(new TestMod.ModA());
			assertEquals("Ciao", i18n.getString("Greeting"));
			assertEquals("Only in the base bundle", i18n.getString("Only"));
			assertEquals("Missing", i18n.getString("Missing"));
		}finally{
			Locale.setDefault(saved);
		}
	}
}
