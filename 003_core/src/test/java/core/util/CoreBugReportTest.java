/*
 * Drives real Swing windows and a local SMTP server. The first test starts a Core with ModA and
 * reports a bug for it. It then finds the bug report dialog by polling the open windows, clicks
 * its buttons on the event thread, and checks the mail GreenMail receives. The second test checks
 * that the splash window appears and is hidden and disposed by a mouse press.
 */
package core.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import core.base.CoreImp;
import core.base.Module;
import core.base.TestMod;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class CoreBugReportTest
{
	private static Window waitForWindow(Class type, String title) throws Exception
	{
		// Up to 100 polls 100 ms apart, about ten seconds, before giving up with null.
		for(int i = 0; i < 100; i++, Thread.sleep(100)){
			Window[] windows = Window.getWindows();
			for(int w = 0; w < windows.length; w++){
				// A title is compared only by casting to JDialog, so pass a title only when type
				// is JDialog.
				if(type.isInstance(windows[w]) && windows[w].isShowing() &&
						(title == null || title.equals(((JDialog)windows[w]).getTitle()))){
					return windows[w];
				}
			}
		}
		return null;
	}

	/**
	 * Searches depth-first through nested containers and returns the first button whose text
	 * matches exactly, or null.
	 */
	private static AbstractButton find(Container c, String text)
	{
		Component[] children = c.getComponents();
		for(int i = 0; i < children.length; i++){
			if(children[i] instanceof AbstractButton && text.equals(((AbstractButton)children[i]).getText())){
				return (AbstractButton)children[i];
			}
			if(children[i] instanceof Container){
				AbstractButton b = find((Container)children[i], text);
				if(b != null) return b;
			}
		}
		return null;
	}

	private static void click(final AbstractButton b) throws Exception
	{
		// invokeAndWait runs the click on the event thread and returns only after its listeners
		// have run; doClick(0) presses without a delay.
		SwingUtilities.invokeAndWait(new Runnable(){ public void run() { b.doClick(0); } });
	}

	@Test
	public void bugReportIsMailedToTheModuleAuthor() throws Exception
	{
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		try{
			mail.start();
		}catch(RuntimeException portTaken){
			// Binding port 25 can fail without privileges or when it is in use; Assume then marks
			// the test as skipped instead of failed.
			Assume.assumeNoException("the SMTP port of this machine cannot be opened", portTaken);
		}
		try{
			CoreImp core = TestMod.start(new Class[]{TestMod.ModA.class}, new Class[0], new TestMod.Settings());
			Module a = core.getModule(TestMod.ModA.class.getName());
			core.reportBug(a, "it broke", new IllegalStateException("boom"));

			JDialog form = (JDialog)waitForWindow(JDialog.class, "Bug Report Form");
			assertNotNull("no bug report form", form);
			click(find(form.getContentPane(), "Notify developer via E-mail"));
			click(find(form.getContentPane(), "Continue"));

			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage msg = mail.getReceivedMessages()[0];
			// The recipient is the value ModA's getAuthorAddress returns, and the subject carries
			// the module name.
			assertEquals("author@example.org", msg.getAllRecipients()[0].toString());
			assertEquals("Error in module ModA", msg.getSubject());
			String body = (String)msg.getContent();
			assertTrue(body, body.startsWith("it broke") && body.indexOf("IllegalStateException: boom") > 0);
		}finally{
			// Runs even when an assertion fails, so the port is released for later runs.
			mail.stop();
		}
	}

	@Test
	public void splashShowsItsImageUntilPressed() throws Exception
	{
		Splash splash = new Splash(Splash.class.getResource("splash.jpg"));
		JWindow w = (JWindow)waitForWindow(JWindow.class, null);
		assertNotNull("no splash window", w);
		assertEquals(400, w.getWidth());
		assertTrue(splash.isVisible());
		// A null event is enough here; pressing hides the splash and disposes its window, so it is
		// no longer displayable.
		splash.mousePressed(null);
		assertFalse(splash.isVisible());
		assertFalse(w.isDisplayable());
	}
}
