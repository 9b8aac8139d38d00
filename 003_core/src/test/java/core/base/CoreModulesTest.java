/*
 * Checks the module lifecycle: each initialization phase runs for every module before the next
 * phase starts, then CoreInitCompletedEvt reaches each module, and terminate asks every module
 * before any cleanup.
 */
package core.base;

import static org.junit.Assert.*;

import core.exception.DuplicateModuleNameXcp;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class CoreModulesTest
{
	private CoreImp newCore() throws Exception
	{
		CoreImp core = new CoreImp();
		core.setAppSettings(new TestMod.Settings());
		core.addModuleClass(TestMod.ModA.class);
		core.addModuleClass(TestMod.ModB.class);
		try{
			core.addModuleClass(TestMod.ModADup.class);
			fail("a second module named ModA was added");
		}catch(DuplicateModuleNameXcp expected){ }
		// Window class registration is closed before the modules are instantiated, and the log is
		// cleared so it holds only the phases.
		core.finalizeWndClassRegistration();
		TestMod.LOG.clear();
		core.instantiateModules();
		return core;
	}

	/**
	 * refuseTerminate is static, so it is reset here to keep a refusal from leaking into the next
	 * test.
	 */
	@After
	public void reset() { TestMod.refuseTerminate = false; }

	@Test
	public void modulesRunEachPhaseInOrderThenTerminate() throws Exception
	{
		CoreImp core = newCore();
		String[] phases = {"initialize", "registerDSTypes", "registerPopupTypes", "addMenus", "addEvtHandlers",
			"addDSInstances", "getFromCore", "initCompleted"};
		java.util.Vector expected = new java.util.Vector();
		for(int i = 0; i < phases.length; i++){
			expected.add("ModA." + phases[i]);
			expected.add("ModB." + phases[i]);
		}
		expected.add("ModA:CoreInitCompletedEvt");
		expected.add("ModB:CoreInitCompletedEvt");
		assertEquals(expected, TestMod.LOG);
		assertEquals(Arrays.asList(new String[]{TestMod.ModA.class.getName(), TestMod.ModB.class.getName()}),
			Arrays.asList(core.getModuleList()));

		TestMod.LOG.clear();
		// NoExit turns the exit at the end of terminate into a SecurityException, so the test
		// survives to read the log.
		System.setSecurityManager(new TestMod.NoExit());
		try{
			core.terminate();
			fail("terminate did not exit");
		}catch(SecurityException exited){
		}finally{
			System.setSecurityManager(null);
		}
		assertEquals(Arrays.asList(new String[]{"ModA.okToTerminate", "ModB.okToTerminate", "ModA.preliminaryCleanup",
			"ModB.preliminaryCleanup", "ModA.finalCleanup", "ModB.finalCleanup"}), TestMod.LOG);
	}

	@Test
	public void aModuleRefusingStopsTerminateBeforeAnyCleanup() throws Exception
	{
		CoreImp core = newCore();
		TestMod.refuseTerminate = true;
		TestMod.LOG.clear();
		// When a module refuses, terminate returns without cleanup and without exiting, so no
		// security manager is needed.
		core.terminate();
		assertEquals(Arrays.asList(new String[]{"ModA.okToTerminate", "ModB.okToTerminate"}), TestMod.LOG);
	}
}
