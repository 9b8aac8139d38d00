package nlk.basic;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.Timer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * For the tests that click with java.awt.Robot at places computed from a window's bounds: without
 * a window manager, a window packed at 0,0 and then moved before it is shown can be drawn where it
 * was moved while its bounds go back to 0,0 (a colour chooser was seen drawn at 7,48 with bounds at
 * 0,0), so the clicks miss it. Each window that opens is moved by a pixel and back, at once and
 * half a second later, which puts it where its bounds say. (surefire's listener for 002_nlk)
 */
public class WindowsWhereDrawn extends RunListener
{
	public void testRunStarted(Description description)
	{
		if (GraphicsEnvironment.isHeadless())
			return;
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() != WindowEvent.WINDOW_OPENED)
				return;
			Window w = ((WindowEvent) e).getWindow();
			nudge(w);
			Timer later = new Timer(500, t -> nudge(w));
			later.setRepeats(false);
			later.start();
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	static void nudge(Window w)
	{
		if (!w.isShowing())
			return;
		Point at = w.getLocation();
		w.setLocation(at.x + 1, at.y);
		w.setLocation(at);
	}
}
