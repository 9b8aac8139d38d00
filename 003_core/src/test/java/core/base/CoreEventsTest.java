/*
 * Checks module event delivery on a core started with ModA and ModB: interceptors ending delivery
 * or being bypassed, posting to one module directly, replies carrying the chain of the event they
 * answer, and a throwing handler not stopping the others.
 */
package core.base;

import static org.junit.Assert.*;

import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class CoreEventsTest
{
	public static class PingEvt extends ModuleEvt { public PingEvt(Module m) { super(m); } }

	public static class PongEvt extends ModuleEvt { public PongEvt(Module m) { super(m); } }

	/** Replies to every ping with a pong, or fails. */
	public static class Responder
	{
		public boolean fail;
		public void onPing(PingEvt evt) throws Exception
		{
			if(fail) throw new IllegalStateException("responder failed");
			// The pong is replied in ModB's name, so ModB joins the module chain that the pong
			// carries.
			evt.reply(new PongEvt(core.getModule(TestMod.ModB.class.getName())));
		}
		CoreImp core;
	}

	private CoreImp core;
	private TestMod a, b;

	@Before
	public void start() throws Exception
	{
		core = TestMod.start(new Class[]{TestMod.ModA.class, TestMod.ModB.class}, new Class[0], new TestMod.Settings());
		a = (TestMod)core.getModule(TestMod.ModA.class.getName());
		b = (TestMod)core.getModule(TestMod.ModB.class.getName());
	}

	@Test
	public void interceptorEndsDeliveryUnlessBypassed() throws Exception
	{
		core.registerForModuleEvt(a, new PingEvt(null), a, "handle", 0);
		core.registerInterceptorForModuleEvt(b, new PingEvt(null), b, "handle", 0);
		core.registerForAllModuleEvts(a, a, "handle", 0);

		// The interceptor on b takes the ping and delivery stops there, so neither of a's handlers
		// logs anything.
		core.postModuleEvt(new PingEvt(a));
		assertEquals(Arrays.asList(new String[]{"ModB:PingEvt"}), TestMod.LOG);

		TestMod.LOG.clear();
		// Bypassing skips b and reaches both a's handler for PingEvt and its handler for all
		// module events, hence the two entries.
		core.postModuleEvtBypassInterceptors(new PingEvt(a));
		assertEquals(Arrays.asList(new String[]{"ModA:PingEvt", "ModA:PingEvt"}), TestMod.LOG);

		TestMod.LOG.clear();
		core.postModuleEvtToModule(b, new PingEvt(a));
		assertEquals(Arrays.asList(new String[]{"ModB:PingEvt"}), TestMod.LOG);

		// Removing b's interceptor through the plain unregister call lets an ordinary post reach
		// a's two handlers again.
		core.unregisterForModuleEvt(new PingEvt(null), b, "handle");
		TestMod.LOG.clear();
		core.postModuleEvt(new PingEvt(a));
		assertEquals(Arrays.asList(new String[]{"ModA:PingEvt", "ModA:PingEvt"}), TestMod.LOG);
	}

	@Test
	public void replyCarriesTheOriginatingChain() throws Exception
	{
		Responder responder = new Responder();
		responder.core = core;
		core.registerForModuleEvt(b, new PingEvt(null), responder, "onPing", 0);
		core.registerForModuleEvt(a, new PongEvt(null), a, "handle", 0);

		PingEvt ping = new PingEvt(a);
		core.postModuleEvt(ping);

		// a's handler is the one that receives the pong, so a.last holds it.
		PongEvt pong = (PongEvt)a.last;
		assertSame(ping, pong.getOriginatingEvt());
		assertSame(a, pong.getOriginatingModule());
		assertTrue(pong.amIInModuleChain(b));
		assertSame(ping, pong.getEvtsIPosted(a).nextElement());
	}

	@Test
	public void failingHandlerDoesNotStopTheOthers() throws Exception
	{
		Responder responder = new Responder();
		responder.fail = true;
		core.registerForModuleEvt(b, new PingEvt(null), responder, "onPing", 0);
		core.registerForModuleEvt(a, new PingEvt(null), a, "handle", 0);
		// The post still throws EvtHandlersFailedXcp, but only after a's handler has run, as the
		// log check below shows.
		try{
			core.postModuleEvt(new PingEvt(a));
			fail("the failure was not reported");
		}catch(EvtHandlersFailedXcp expected){
		}
		assertEquals(Arrays.asList(new String[]{"ModA:PingEvt"}), TestMod.LOG);
	}
}
