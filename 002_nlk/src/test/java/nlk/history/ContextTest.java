package nlk.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import nlk.event.history.ContextTouchedEvt;

import org.junit.Test;

/**
 * History back and forward between maps (job 6): the context the navigation bars move in and
 * listen to.
 */
public class ContextTest
{
	@Test
	public void backForwardAndANewVisitDropTheForwardHistory()
	{
		Context c = new Context(3);
		final Vector touches = new Vector();
		c.addListener(new ContextListener()
		{
			public void contextTouched(ContextTouchedEvt evt)
			{
				touches.addElement(evt);
			}
		});
		c.forwardIn("a");
		c.forwardIn("b");
		c.forwardIn("c");
		c.backIn();
		c.backIn();
		assertEquals("a", c.current());
		ContextTouchedEvt back = (ContextTouchedEvt)touches.lastElement();
		assertTrue(back.isBack());
		assertEquals(0, back.getNow());
		c.forwardIn();
		assertEquals("b", c.current());
		assertFalse(c.noForward());
		c.forwardIn("d");
		assertTrue(c.noForward());
		assertEquals(2, c.lastIndexOf("d"));
		assertEquals(-1, c.lastIndexOf("c"));
		// at most three entries are kept, the oldest going first
		c.forwardIn("e");
		assertEquals(-1, c.lastIndexOf("a"));
		assertEquals(2, c.getNow());
	}
}
