/*
 * Walks one data structure through create, write lock, read locks, unlocks and destroy, checking
 * which requests are refused and the exact events a handler on the type receives.
 */
package core.base;

import static org.junit.Assert.*;

import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class CoreDataStructTest
{
	@Test
	public void createLockUnlockDestroyWithTheirEvents() throws Exception
	{
		CoreImp core = TestMod.start(new Class[]{TestMod.ModA.class, TestMod.ModB.class}, new Class[0], new TestMod.Settings());
		TestMod a = (TestMod)core.getModule(TestMod.ModA.class.getName());
		TestMod b = (TestMod)core.getModule(TestMod.ModB.class.getName());
		core.registerDSType("Notes", "java.util.Vector");
		// Because b registers for the base DataStructEvt, it receives every subclass posted for
		// the Notes type, as the expected log shows.
		core.registerForDataStructEvt(b, "Notes", new DataStructEvt(), b, "handle", 0);

		CoreDSHandle handle = core.createDS("Notes");
		// Mode 1 is the write lock here, and it returns the structure itself, which the later read
		// locks hand back as the same object.
		Vector notes = (Vector)core.lockDS(handle, a, 1, 0);
		try{
			core.lockDS(handle, b, 0, 50);
			fail("read lock granted during a write lock");
		}catch(DSLockFailedXcp expected){ }
		try{
			core.destroyDS(b, handle);
			fail("destroyed without the write lock");
		}catch(DSNotWLockedByModuleXcp expected){ }
		notes.addElement("first");
		// Unlocking with an event posts that event, so the log holds DataStructModifiedEvt here,
		// while the unlocks below that pass null post DataStructUnlockedEvt.
		core.unlockDS(handle, notes, a, new DataStructModifiedEvt());

		assertSame(notes, core.lockDS(handle, a, 0, 0));
		assertSame(notes, core.lockDS(handle, b, 0, 0));
		core.unlockDS(handle, null, b, null);
		try{
			core.unlockDS(handle, null, b, null);
			fail("unlocked a lock not held");
		}catch(InvalidDSOwnerXcp expected){ }
		core.unlockDS(handle, null, a, null);
		try{
			core.lockDS(handle, a, 2, 0);
			fail("lock mode 2 accepted");
		}catch(InvalidDSLockModeXcp expected){ }

		// Destroying needs the write lock, so a takes it again first; none of the refused requests
		// above added anything to the log.
		core.lockDS(handle, a, 1, 0);
		core.destroyDS(a, handle);
		assertFalse(core.getDSHandles("Notes").hasMoreElements());
		assertEquals(Arrays.asList(new String[]{"ModB:DataStructCreatedEvt", "ModB:DataStructModifiedEvt",
			"ModB:DataStructUnlockedEvt", "ModB:DataStructUnlockedEvt", "ModB:DataStructDestroyedEvt"}), TestMod.LOG);
		assertSame(handle, ((DataStructEvt)b.last)._dsHandle);
	}
}
