package nlk.basic;

import static nlk.basic.ViewsWindowTest.all;
import static nlk.basic.ViewsWindowTest.button;
import static nlk.basic.ViewsWindowTest.click;
import static nlk.basic.ViewsWindowTest.item;
import static nlk.basic.ViewsWindowTest.onEdt;
import static nlk.basic.ViewsWindowTest.waitFor;
import static nlk.basic.ViewsWindowTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.Test;

/**
 * The language chosen in Edit > Preferences is the program's language from its next start: each
 * start runs in a process of its own (see main), in the same home folder.
 */
public class LanguagesTest
{
	/**
	 * Per language: its code, its name in the language list, then the texts of the Views window
	 * (title, My Cmaps, Edit and View menus, New Folder), of Preferences (item, title, language
	 * tab, OK) and of the map window (File menu, New Cmap, Format menu, Save Cmap).
	 */
	static final String[][] TEXTS = {
		{ "en", "English", "Views", "My Cmaps", "Edit", "View", "New Folder", "Preferences...", "Preferences", "Language", "OK",
			"File", "New Cmap", "Format", "Save Cmap" },
		{ "it", "Italiano", "Viste", "Le mie Cmap", "Modifica", "Visualizza", "Nuova cartella", "Preferenze...", "Preferenze", "Lingua", "OK",
			"File", "Nuova Cmap", "Formato", "Salva Cmap" },
		{ "pt", "Português", "Visões", "Meus Cmaps", "Editar", "Exibir", "Nova pasta", "Preferências...", "Preferências", "Idioma", "OK",
			"Arquivo", "Novo Cmap", "Formatar", "Salvar Cmap" },
		{ "es", "Español", "Vistas", "Mis Cmaps", "Edición", "Ver", "Nueva carpeta", "Preferencias...", "Preferencias", "Idioma", "Aceptar",
			"Archivo", "Nuevo Cmap", "Formato", "Guardar Cmap" } };

	@Test
	public void chosenLanguageShowsInWindowsMenusAndDialogsAfterRestart() throws Exception
	{
		File home = Files.createTempDirectory("languages").toFile();
		// English first; each start chooses the next language, and English again at the end
		int[] order = { 0, 1, 2, 3, 0 };
		for (int i = 0; i < order.length; i++)
			start(home, TEXTS[order[i]], i + 1 < order.length ? TEXTS[order[i + 1]][1] : null);
	}

	/** Starts the program in its own process; it must read in this language and choose the next. */
	private static void start(File home, String[] texts, String next) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (arg.startsWith("-Xbootclasspath"))
				cmd.add(arg);
		cmd.add("-Duser.home=" + home);
		cmd.add("-Dslp.conf.path=" + new File("slp.conf").getAbsolutePath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(LanguagesTest.class.getName());
		cmd.add(texts[0]);
		if (next != null)
			cmd.add(next);
		File log = new File(home, texts[0] + ".log");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		if (!p.waitFor(5, TimeUnit.MINUTES))
			p.destroyForcibly().waitFor();
		String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertEquals(texts[1] + ": " + out.substring(Math.max(0, out.length() - 3000)), 0, p.exitValue());
	}

	/**
	 * One start of the program: args are the code of the language it must read in, and the name
	 * of the language to choose in Preferences before it exits.
	 */
	public static void main(String[] args)
	{
		int status = 1;
		new WindowsWhereDrawn().testRunStarted(null); // a program of its own, outside surefire's listener
		try
		{
			String[] t = language(0, args[0]);
			CMapSettings settings = CMapSettings.getCMapSettings();
			settings.put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
			ViewsWindowTest.startProgram(t[2], t[3]);
			JMenuBar bar = ViewsWindowTest.views.getJMenuBar();
			assertNotNull(item(bar, t[4], t[7]));
			assertTrue(t[5], menus(bar).contains(t[5]));
			// New Folder names the new folder in the language
			Object folder = ViewsWindowTest.newFolderBeingNamed(t[6]);
			onEdt(() -> ViewsWindowTest.tree.stopEditing());
			// the map window's menus
			nlk.cmap.CMapWnd map = ViewsWindowTest.newMap(folder, t[11], t[12]);
			// the modules' menus may join the window a moment after it shows
			JMenuBar mapBar = waitFor(() -> menus(map.getFrame().getJMenuBar()).contains(t[13]) ? map.getFrame().getJMenuBar() : null);
			assertNotNull(t[14], item(mapBar, t[11], t[14]));
			// Preferences, where the next language is chosen
			click(item(bar, t[4], t[7]));
			JDialog dlg = waitFor(() -> (JDialog) window(t[8]));
			List<String> tabs = new ArrayList<String>();
			for (JTabbedPane tp : all(dlg, JTabbedPane.class))
				for (int i = 0; i < tp.getTabCount(); i++)
					tabs.add(tp.getTitleAt(i));
			assertTrue(tabs.toString(), tabs.contains(t[9]));
			if (args.length > 1)
			{
				JComboBox<?> languages = all(all(dlg, nlk.locale.LanguagePanel.class).get(0), JComboBox.class).get(0);
				SwingUtilities.invokeLater(() -> languages.setSelectedItem(args[1]));
				waitFor(() -> args[1].equals(languages.getSelectedItem()) ? "" : null);
			}
			click(button(dlg, t[10]));
			if (args.length > 1)
			{
				waitFor(() -> language(1, args[1])[0].equals(settings.get("language")) ? "" : null);
			}
			status = 0;
		}
		catch (Throwable x)
		{
			x.printStackTrace();
		}
		System.exit(status);
	}

	/** The row of TEXTS holding this value in this column. */
	private static String[] language(int column, String value)
	{
		for (String[] l : TEXTS)
			if (l[column].equals(value))
				return l;
		return null;
	}

	private static List<String> menus(JMenuBar bar)
	{
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		return menus;
	}
}
