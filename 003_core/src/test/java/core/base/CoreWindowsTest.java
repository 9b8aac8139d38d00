/*
 * Drives one test window and one module through menus, popups, view events and closing, then
 * checks how application menus are shared by two modules. TestWnd gives the window a Main area
 * with a TestView, and MenuMod adds its menus and handlers in the module phases. After each click
 * or post the test reads the shared log.
 */
package core.base;

import static org.junit.Assert.*;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.PopupOpeningEvt;
import core.event.ViewEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleXcp;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CoreWindowsTest
{
	/** Its own class, so that the handlers of a view type and of a view are kept apart. */
	public static class ClickEvt extends ViewEvt { }

	public static class TestWnd extends CoreWnd
	{
		public TestWnd(Core core) { super(core); }
		public static String getStaticWndType() { return "TestWnd"; }
		public String getContainerType() { return "TestWnd"; }
		/**
		 * Ties the TestView view type to TestWnd, so that init can add it to the Main area.
		 */
		public static void registerViewTypes(Core core) throws Exception { core.registerViewType("TestWnd", "TestView"); }
		public void init(boolean visible)
		{
			addViewArea("Main");
			// init cannot throw checked exceptions, so a failure to add the view type is rethrown
			// unchecked.
			try{ addViewType("Main", "TestView"); }catch(Exception e){ throw new RuntimeException(e); }
			super.init(visible);
		}
	}

	/** Adds the menus, popup and handlers the way a module does in its phases. */
	public static class MenuMod extends TestMod
	{
		public boolean allowClose;

		public void registerPopupTypes() { _core.registerPopupType("TestPopup"); }

		public void addMenus() throws Exception
		{
			_core.addApplicationMenu(this, "WFile", new MenuParams("File", 100));
			_core.addWndMenuItem(this, "TestWnd", "WFile/Open", new MenuItemParams("Open", 10));
			_core.addPopupMenuItem(this, "TestPopup", "Copy", new MenuItemParams("Copy", 1));
		}

		public void addEvtHandlers() throws Exception
		{
			_core.registerForWndMenuItemEvt(this, "TestWnd", "WFile/Open", new MenuItemChosenEvt(), this, "handle", 0);
			_core.registerForPopupMenuItemEvt(this, "TestPopup", "Copy", new MenuItemChosenEvt(), this, "handle", 0);
			_core.registerForPopupEvt(this, "TestPopup", new PopupOpeningEvt(), this, "handle", 0);
			_core.registerForWndEvt(this, "TestWnd", new WndCreatedEvt(), this, "handle", 0);
			_core.registerForViewEvt(this, "TestWnd", "TestView", new ClickEvt(), this, "handle", 0);
			_core.registerForWndEvt(this, "TestWnd", new WndClosedEvt(), this, "handle", 0);
			_core.registerForWindowClosePolling(this, "TestWnd", this, "mayClose");
			// Voting false makes the Open item start disabled until a vote for it turns true, as
			// the test checks.
			_core.registerForWndMenuItemEnableVoting(this, "TestWnd", "WFile/Open", false);
		}

		/**
		 * Polled when the window is asked to close; false keeps it open, and destroyWnd then
		 * returns false.
		 */
		public Boolean mayClose(CoreWnd wnd) { return Boolean.valueOf(allowClose); }
	}

	private static void click(final JMenuItem item) throws Exception
	{
		// invokeAndWait returns only after the click has run on the event dispatch thread, so the
		// asserts that follow see what it logged.
		SwingUtilities.invokeAndWait(new Runnable(){ public void run() { item.doClick(0); } });
	}

	@Test
	public void menusPopupsVotesAndClosing() throws Exception
	{
		CoreImp core = TestMod.start(new Class[]{MenuMod.class}, new Class[]{TestWnd.class}, new TestMod.Settings());
		MenuMod mod = (MenuMod)core.getModule(MenuMod.class.getName());

		CoreWnd wnd = core.createWnd("TestWnd");
		assertEquals(Arrays.asList(new String[]{"MenuMod:WndCreatedEvt"}), TestMod.LOG);
		JMenu file = wnd.getFrame().getJMenuBar().getMenu(0);
		assertEquals("File", file.getText());
		JMenuItem open = file.getItem(0);
		assertFalse(open.isEnabled());
		// A true vote from the same module that voted false is enough to enable the item here.
		wnd.setMenuItemEnableVote(mod, "WFile/Open", true);
		assertTrue(open.isEnabled());

		TestMod.LOG.clear();
		click(open);
		assertEquals(Arrays.asList(new String[]{"MenuMod:MenuItemChosenEvt WFile/Open"}), TestMod.LOG);
		// A chosen window menu item reports the window itself as its container.
		assertSame(wnd, ((MenuItemEvt)mod.last).menuContainer);

		TestMod.LOG.clear();
		CoreView view = wnd.getViewInFocus();
		// A handler on this one view comes on top of the handler on the TestView type, so one post
		// logs ClickEvt twice.
		core.registerForViewEvt(mod, wnd, view, new ClickEvt(), mod, "handle", 0);
		core.postViewEvt(wnd, view, new ClickEvt());
		assertEquals(Arrays.asList(new String[]{"MenuMod:ClickEvt", "MenuMod:ClickEvt"}), TestMod.LOG);

		TestMod.LOG.clear();
		CorePopup popup = core.createPopup(wnd, null, "TestPopup", wnd.getContentPane());
		popup.show(wnd.getContentPane(), 5, 5);
		// Showing the popup posted PopupOpeningEvt, and clicking Copy now posts MenuItemChosenEvt
		// with the popup as its container.
		click((JMenuItem)popup.getComponent(0));
		assertEquals(Arrays.asList(new String[]{"MenuMod:PopupOpeningEvt", "MenuMod:MenuItemChosenEvt Copy"}), TestMod.LOG);
		assertSame(popup, ((MenuItemEvt)mod.last).menuContainer);

		TestMod.LOG.clear();
		Component pane = wnd.getContentPane();
		core.registerComponentForPopup(wnd, view, pane, new PopupChooser(){
			public String getPopupType(CoreWnd w, CoreView v, Component c) { return "TestPopup"; } });
		// An Alt+left click on a component registered for popups must not open one, so nothing is
		// logged.
		pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, InputEvent.ALT_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertTrue("an Alt+left click opened the popup", TestMod.LOG.isEmpty());

		TestMod.LOG.clear();
		// mayClose returns false, so destroyWnd refuses and the window stays listed; only once
		// allowClose is set does it close and post WndClosedEvt.
		assertFalse(core.destroyWnd(wnd));
		assertTrue(core.getAllWndInstances("TestWnd").hasMoreElements());
		mod.allowClose = true;
		assertTrue(core.destroyWnd(wnd));
		assertFalse(core.getAllWndInstances("TestWnd").hasMoreElements());
		assertEquals(Arrays.asList(new String[]{"MenuMod:WndClosedEvt"}), TestMod.LOG);
	}

	@Test
	public void anApplicationMenuIsSharedOnlyWithEqualParams() throws Exception
	{
		CoreImp core = TestMod.start(new Class[]{TestMod.ModA.class, TestMod.ModB.class}, new Class[0], new TestMod.Settings());
		Module a = core.getModule(TestMod.ModA.class.getName());
		Module b = core.getModule(TestMod.ModB.class.getName());
		// The test treats RTools and rtools as one menu: ModB may share it when the params are
		// equal, but adding RTools again counts as a second add, and its later removal of RTools
		// succeeds.
		core.addApplicationMenu(a, "RTools", new MenuParams("Tools", 5));
		core.addApplicationMenu(b, "rtools", new MenuParams("Tools", 5));
		try{
			core.addApplicationMenu(b, "RTools", new MenuParams("Tools", 5));
			fail("a module added the same menu twice");
		}catch(InvalidMenuXcp expected){ }
		try{
			core.addApplicationMenu(a, "RTools", new MenuParams("Tools", 6));
			fail("the menu was added again with other params");
		}catch(InvalidMenuXcp expected){ }
		core.removeApplicationMenu(a, "RTools");
		try{
			// A second removal by the same module fails with InvalidModuleXcp, since a no longer
			// holds the menu, while b's own removal still works.
			core.removeApplicationMenu(a, "RTools");
			fail("a module removed a menu it no longer holds");
		}catch(InvalidModuleXcp expected){ }
		core.removeApplicationMenu(b, "RTools");
	}
}
